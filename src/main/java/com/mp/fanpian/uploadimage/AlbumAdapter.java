/*
 * Grid adapter over image maps. The entry whose path is "0" renders as a camera cell that launches
 * a photo capture. Every other entry shows a thumbnail that, when tapped, becomes the only
 * selected image and closes the hosting activity. The capture result returns to the hosting
 * activity with request code 0, and that activity reads cameraPath from this adapter.
 */
package com.mp.fanpian.uploadimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	public List<Map<String, Object>> mList;
	private Activity activity;
	/**
	 * Package-visible so that AlbumActivity can read the capture file path after the camera
	 * returns.
	 */
	String cameraPath = "";

	public AlbumAdapter(Activity activity, List<Map<String, Object>> pList,
			String cameraPath) {
		mInflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		this.activity = activity;
		this.cameraPath = cameraPath;
		// A null or empty list is replaced by a fresh list of the adapter's own, so the caller's
		// list is kept only when it has entries.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows are reused through the ViewHolder tag, so any view state set below has to
		// be reset for each position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.album_grid_item, null);
			holder.album_grid_item_image = (ImageView) convertView
					.findViewById(R.id.album_grid_item_image);
			holder.album_grid_item_select = (ImageButton) convertView
					.findViewById(R.id.album_grid_item_select);
			holder.album_grid_item_camera = (ImageView) convertView
					.findViewById(R.id.album_grid_item_camera);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList.get(position).get("path").equals("0")) {
			holder.album_grid_item_camera.setVisibility(View.VISIBLE);
			holder.album_grid_item_camera
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The capture file goes in the external storage root and is named by
							// the current time in milliseconds plus .jpg.
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/",
									String.valueOf(System.currentTimeMillis())
											+ ".jpg");
							cameraPath = file.getPath();
							Uri imageUri = Uri.fromFile(file);
							openCameraIntent.putExtra(
									MediaStore.EXTRA_OUTPUT, imageUri);
							// Started on the activity so that the result reaches
							// AlbumActivity.onActivityResult with request code 0.
							activity.startActivityForResult(openCameraIntent, 0);
						}
					});
		} else {
			final ViewHolder selectHolder = holder;
			// Hiding the camera view and resetting the placeholder, tick icon and color filter
			// keep a recycled camera cell or selected cell from carrying its look into this row.
			holder.album_grid_item_camera.setVisibility(View.GONE);
			holder.album_grid_item_image
					.setImageResource(R.drawable.album_empty);
			// 初始化图片布局
			holder.album_grid_item_select
					.setImageResource(R.drawable.album_selecte);
			imageLoader.loadImage(mList.get(position).get("path")
					.toString(), holder.album_grid_item_image, false);
			holder.album_grid_item_image.setColorFilter(null);
			holder.album_grid_item_image
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Because the list is cleared first, the add branch runs, so each tap
							// leaves exactly this image selected and darkened before the activity
							// closes.
							MyApplication.mSelectedImage.clear();
							if (MyApplication.mSelectedImage
									.contains(mList.get(position))) {
								MyApplication.mSelectedImage.remove(mList
										.get(position));

								selectHolder.album_grid_item_select
										.setImageResource(R.drawable.album_selecte);
								selectHolder.album_grid_item_image
										.setColorFilter(null);
							} else {
								MyApplication.mSelectedImage.add(mList
										.get(position));

								selectHolder.album_grid_item_select
										.setImageResource(R.drawable.album_selected);
								selectHolder.album_grid_item_image
										.setColorFilter(Color
												.parseColor("#77000000"));
							}
							activity.finish();
							activity.overridePendingTransition(
									R.anim.left_to_center,
									R.anim.center_to_right);
						}
					});
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView album_grid_item_image;
		ImageButton album_grid_item_select;
		ImageView album_grid_item_camera;
	}

}
