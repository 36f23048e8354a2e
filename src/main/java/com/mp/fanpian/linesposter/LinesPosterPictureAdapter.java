/*
 * Binds picture entries to grid cells. An entry whose image field is "0" is drawn as a camera tile
 * that opens AlbumActivity through the parent activity. Any other entry shows its thumbnail over
 * one of nine rotating placeholder drawables. Clicking a thumbnail loads its full image into the
 * shared large preview view. Cell height comes from the screen width read once in the constructor.
 * The owning activity appends further pages to mList directly.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mp.fanpian.R;
import com.mp.fanpian.uploadimage.AlbumActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 剧照
 * 
 */

public class LinesPosterPictureAdapter extends BaseAdapter {
	/**
	 * Public so the activity can append later pages and then call notifyDataSetChanged.
	 */
	public List<Map<String, String>> mList;
	private Context context;
	private LayoutInflater mInflater;
	private int width = 0;
	private CommonUtil commonUtil;
	private ImageView create_lines_poster_image;
	private ImageLoader imageLoader;

	/**
	 * The context must be an Activity, because it is cast both here for the display metrics and in
	 * the camera-tile click for getParent.
	 */
	public LinesPosterPictureAdapter(Context context,
			List<Map<String, String>> pList, ImageView create_lines_poster_image) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.create_lines_poster_image = create_lines_poster_image;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		imageLoader = ImageLoader.getInstance();
		commonUtil = new CommonUtil(context);
		// A non-empty list is used as given; a null or empty one is replaced by a fresh list, so
		// mList is never null.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, String>>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New cells are inflated once and their views cached in a ViewHolder tag; recycled cells
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lines_poster_picture_item, null);
			holder.lines_poster_picture_item_image = (ImageView) convertView.findViewById(R.id.lines_poster_picture_item_image);
			holder.lines_poster_picture_item_camera = (RelativeLayout) convertView.findViewById(R.id.lines_poster_picture_item_camera);
			ViewGroup.LayoutParams params = holder.lines_poster_picture_item_image.getLayoutParams();
			// Integer pixels: on a 1080-pixel-wide screen, 1080/4-16 = 254 for both the image and
			// the camera tile.
			params.height = width/4-16;
			params = holder.lines_poster_picture_item_camera.getLayoutParams();
			params.height = width/4-16;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList.get(position).get("image").equals("0")) {
			holder.lines_poster_picture_item_camera.setVisibility(View.VISIBLE);
			holder.lines_poster_picture_item_image.setVisibility(View.GONE);
			// Visibility and the click listener are set on every bind, because a recycled cell may
			// switch between camera tile and thumbnail.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,AlbumActivity.class);
					((Activity) context).getParent().startActivity(intent);
				}
			});
		} else {
			holder.lines_poster_picture_item_camera.setVisibility(View.GONE);
			holder.lines_poster_picture_item_image.setVisibility(View.VISIBLE);
			// A placeholder is drawn only when the image view's tag differs from this entry's
			// thumbnail URL; this adapter never sets that tag itself.
			if (holder.lines_poster_picture_item_image.getTag() == null
					|| !holder.lines_poster_picture_item_image.getTag()
							.toString().equals(mList.get(position).get("imagethumb").toString())) {
				// Cycles through nine placeholders by position; for example, position 10 gives
				// 10%9 = 1 and uses b2.
				switch (position%9) {
				case 0:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.lines_poster_picture_item_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.lines_poster_picture_item_image
					.setImageResource(R.drawable.empty_photo);
					break;
				}
			}
			// The thumbnail load is requested on every bind, whether or not a placeholder was just
			// set.
			imageLoader.loadImage(mList.get(position).get("imagethumb").toString(), holder.lines_poster_picture_item_image, true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.print("");
					// Uses the final position captured for this bind to load the full image, not
					// the thumbnail, into the parent's preview.
					imageLoader.loadImage(mList.get(position).get("image")
							.toString(), create_lines_poster_image, true);
				}
			});
		}
		return convertView;
	}

	private final class ViewHolder {
		private RelativeLayout lines_poster_picture_item_camera = null;
		private ImageView lines_poster_picture_item_image = null;
	}
}
