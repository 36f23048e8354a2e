/*
 * Reads every image row from MediaStore in a background GetBuckets task, groups the rows by bucket
 * id into ImageBucket lists, and swaps the list into the grid when the task finishes. One
 * GridAdapter serves both levels: openBucket decides whether cells are buckets or the open
 * bucket's pictures, and showBucket and onBackPressed move between the levels. toggle keeps each
 * ImageItem.isSelected flag in step with the picked list and enforces the cap counted together
 * with the static Bimp.drr. The done button merges picked into Bimp.drr only when it is pressed;
 * back or cancel closes without touching it.
 */
package com.mp.fanpian.uploadimage;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-photo picker started by CreateSpace (no extras, no result). It shows the device's image
 * buckets from MediaStore (cover, name, count); tapping one shows its pictures to tick. "完成"
 * appends the ticked paths to Bimp.drr, never more than MyApplication.uploadImageCount paths in
 * all, and closes; CreateSpace.onRestart() then decodes them. Pictures already in Bimp.drr show
 * ticked and cannot be picked twice.
 */
public class TestPicActivity extends Activity {
	private TextView xiangce_cancle;
	private TextView image_bucket_title;
	private TextView bt;
	private GridView image_bucket_grid;
	private ImageLoader imageLoader;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/** The bucket whose pictures are shown, or null while the buckets are shown. */
	private ImageBucket openBucket;
	/** Paths ticked here, in tick order. */
	private List<String> picked = new ArrayList<String>();
	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.activity_image_bucket);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		xiangce_cancle = (TextView) findViewById(R.id.xiangce_cancle);
		image_bucket_title = (TextView) findViewById(R.id.image_bucket_title);
		bt = (TextView) findViewById(R.id.bt);
		image_bucket_grid = (GridView) findViewById(R.id.image_bucket_grid);
		adapter = new GridAdapter();
		image_bucket_grid.setAdapter(adapter);
		image_bucket_grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position means a bucket when none is open and an entry of the open bucket's
				// imageList otherwise, matching what the adapter is showing at that moment.
				if (openBucket == null) {
					showBucket(buckets.get(position));
				} else {
					toggle(openBucket.imageList.get(position));
				}
			}
		});
		xiangce_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cap and duplicates are re-checked while merging. With a cap of 9, 7 paths
				// already in drr and 3 picked, only the first 2 picked paths are added.
				for (String path : picked) {
					if (Bimp.drr.size() < MyApplication.uploadImageCount && !Bimp.drr.contains(path)) {
						Bimp.drr.add(path);
					}
				}
				close();
			}
		});
		updateDone();
		// The grid starts empty and fills when GetBuckets reaches onPostExecute.
		new GetBuckets().execute();
	}

	/** Groups the device's pictures, newest first, by MediaStore bucket. */
	class GetBuckets extends AsyncTask<String, String, String> {
		List<ImageBucket> found = new ArrayList<ImageBucket>();

		protected String doInBackground(String... args) {
			// A LinkedHashMap keeps buckets in the order their first row appears. Rows come newest
			// first by DATE_ADDED, so the bucket holding the newest picture comes first, and each
			// imageList starts with that bucket's newest picture, which serves as its cover.
			Map<String, ImageBucket> byId = new LinkedHashMap<String, ImageBucket>();
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
								MediaStore.Images.Media.BUCKET_ID,
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
						null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				while (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(1);
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(2);
					String bucketName = cursor.getString(3);
					// All rows without a bucket id share the "" key. The bucket's name comes from
					// whichever row created it, and falls back to "其他" only when that row's name
					// is null.
					if (bucketId == null) {
						bucketId = "";
					}
					ImageBucket bucket = byId.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName == null ? "其他" : bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						byId.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(0);
					item.imagePath = path;
					// Pictures already in Bimp.drr start ticked; toggle refuses them, so they stay
					// ticked.
					item.isSelected = Bimp.drr.contains(path);
					bucket.imageList.add(item);
					bucket.count++;
				}
			} catch (RuntimeException e) {
				// No readable media store (e.g. the permission is missing): no buckets.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// found is filled off the UI thread and swapped into buckets only in onPostExecute, so
			// the adapter never reads a half-built list.
			found.addAll(byId.values());
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			buckets = found;
			adapter.notifyDataSetChanged();
			if (buckets.isEmpty()) {
				Toast.makeText(TestPicActivity.this, "暂无图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showBucket(ImageBucket bucket) {
		openBucket = bucket;
		// Passing null returns to the bucket level and resets the title to "相册".
		image_bucket_title.setText(bucket == null ? "相册" : bucket.bucketName);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top, because the old scroll position belongs to the other level.
		image_bucket_grid.setSelection(0);
	}

	private void toggle(ImageItem item) {
		// This check runs before the isSelected branch: such items load ticked, so without it a
		// tap would untick them and do nothing else.
		if (Bimp.drr.contains(item.imagePath)) {
			Toast.makeText(this, "该图片已添加", Toast.LENGTH_SHORT).show();
			return;
		}
		if (item.isSelected) {
			item.isSelected = false;
			picked.remove(item.imagePath);
		} else {
			// The cap counts paths already in drr plus ticks made here. With a cap of 9, 6 in drr
			// and 3 ticked, 6 + 3 ≥ 9 refuses a fourth tick. Unticking is never capped.
			if (Bimp.drr.size() + picked.size() >= MyApplication.uploadImageCount) {
				Toast.makeText(this, "最多选择" + MyApplication.uploadImageCount + "张图片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			item.isSelected = true;
			picked.add(item.imagePath);
		}
		adapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		bt.setText(picked.isEmpty() ? "完成" : "完成(" + picked.size() + ")");
	}

	private void close() {
		finish();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	/** Back from a bucket's pictures returns to the buckets; back from the buckets closes. */
	@Override
	public void onBackPressed() {
		if (openBucket != null) {
			showBucket(null);
		} else {
			close();
		}
	}

	/** Cells of buckets (cover, name, count) or, with a bucket open, of its pictures (tick). */
	class GridAdapter extends BaseAdapter {
		public int getCount() {
			// The count follows openBucket, so calling notifyDataSetChanged after changing
			// openBucket swaps the whole grid.
			return openBucket == null ? buckets.size() : openBucket.imageList.size();
		}

		public Object getItem(int position) {
			return openBucket == null ? buckets.get(position) : openBucket.imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(TestPicActivity.this).inflate(
						R.layout.item_image_bucket, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image_bucket_item_image);
				holder.select = (ImageView) convertView.findViewById(R.id.image_bucket_item_select);
				holder.info = convertView.findViewById(R.id.image_bucket_item_info);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path;
			// Recycled cells may still show another cell's picture, so the placeholder goes in
			// before the asynchronous load.
			holder.image.setImageResource(R.drawable.album_empty);
			if (openBucket == null) {
				ImageBucket bucket = buckets.get(position);
				// Each bucket holds at least one item, because a bucket is created only together
				// with the row that is then added to it, so get(0) always exists.
				path = bucket.imageList.get(0).imagePath;
				holder.info.setVisibility(View.VISIBLE);
				holder.select.setVisibility(View.GONE);
				holder.name.setText(bucket.bucketName);
				holder.count.setText("(" + bucket.count + ")");
				// Clears any dimming a recycled cell kept from a ticked picture.
				holder.image.setColorFilter(null);
			} else {
				ImageItem item = openBucket.imageList.get(position);
				path = item.imagePath;
				holder.info.setVisibility(View.GONE);
				holder.select.setVisibility(View.VISIBLE);
				holder.select.setImageResource(item.isSelected ? R.drawable.album_selected
						: R.drawable.album_selecte);
				if (item.isSelected) {
					// Ticked pictures are dimmed with a translucent black filter; unticked ones
					// have the filter cleared for the same recycling reason.
					holder.image.setColorFilter(Color.parseColor("#77000000"));
				} else {
					holder.image.setColorFilter(null);
				}
			}
			imageLoader.loadImage(path, holder.image, false);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView image;
		ImageView select;
		View info;
		TextView name;
		TextView count;
	}
}
