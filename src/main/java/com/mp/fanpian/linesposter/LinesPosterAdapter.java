/*
 * Binds each row map from LinesPoster to a grid cell that shows the row's "image" URL. getView
 * reuses cells through a ViewHolder kept in the view's tag, and sets the image height once from
 * the screen width when a cell is first inflated. A cell gets one of nine placeholder drawables,
 * picked by position, before ImageLoader loads the URL into it. Tapping a cell opens that single
 * image in the image browser via CommonUtil. The list is public because the activity appends new
 * pages to it and then calls notifyDataSetChanged.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinesPosterAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * A null or empty list passed to the constructor is replaced by a new list, so later appends
	 * go into that list, not the caller's.
	 */
	public List<Map<String, String>> mList;
	private ImageLoader imageLoader;
	private int width = 0;
	private CommonUtil commonUtil;
	@SuppressWarnings("deprecation")
	public LinesPosterAdapter(Context c, List<Map<String, String>> pList) {
		mInflater = LayoutInflater.from(c);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, read once and used to size each cell's image height.
		width = dm.widthPixels;
		imageLoader = ImageLoader.getInstance();
		commonUtil = new CommonUtil(c);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_likes2_item, null);
			holder.my_likes2_item_image = (ImageView)convertView.findViewById(R.id.my_likes2_item_image);
			holder.my_likes2_item_delete = (ImageView)convertView.findViewById(R.id.my_likes2_item_delete);
			ViewGroup.LayoutParams para = holder.my_likes2_item_image.getLayoutParams();
			// Example: a 1080-pixel-wide screen gives an image height of 520; only newly inflated
			// cells are sized, and recycled cells keep that height.
			para.height = width / 2 - 20;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is skipped when the image view's tag already equals this row's URL, so
		// the cell keeps its current picture; this adapter never sets that tag itself.
		if (holder.my_likes2_item_image.getTag() == null
				|| !holder.my_likes2_item_image.getTag().toString()
						.equals(mList.get(position).get("image").toString())) {
			// Positions are non-negative, so position % 9 runs from 0 to 8; for example, position
			// 10 gets b2.
			switch (position % 9) {
			case 0:
				holder.my_likes2_item_image.setImageResource(R.drawable.b1);
				break;
			case 1:
				holder.my_likes2_item_image.setImageResource(R.drawable.b2);
				break;
			case 2:
				holder.my_likes2_item_image.setImageResource(R.drawable.b3);
				break;
			case 3:
				holder.my_likes2_item_image.setImageResource(R.drawable.b4);
				break;
			case 4:
				holder.my_likes2_item_image.setImageResource(R.drawable.b5);
				break;
			case 5:
				holder.my_likes2_item_image.setImageResource(R.drawable.b6);
				break;
			case 6:
				holder.my_likes2_item_image.setImageResource(R.drawable.b7);
				break;
			case 7:
				holder.my_likes2_item_image.setImageResource(R.drawable.b8);
				break;
			case 8:
				holder.my_likes2_item_image.setImageResource(R.drawable.b9);
				break;
			default:
				holder.my_likes2_item_image.setImageResource(R.drawable.empty_photo);
			}
		}
		this.imageLoader.loadImage(
				mList.get(position).get("image").toString(),
				holder.my_likes2_item_image, true);
		
		// The listener is replaced on every bind, so a recycled cell opens the image of the row it
		// now shows, as index 0 of a one-element array.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonUtil.imageBrower(0, new String[]{mList.get(position).get("image")
						.toString()});
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView my_likes2_item_image;
		public ImageView my_likes2_item_delete;
	}
}
