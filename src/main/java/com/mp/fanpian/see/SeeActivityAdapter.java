/*
 * Binds the activity rows built by GetActivityData to list items that show a thumbnail, a title
 * and a message line, using the row map's image, subject, message and tid keys. Item views are
 * recycled through a ViewHolder stored as the view's tag, and a tap opens SeeDetail with the row's
 * tid. mList is public so SeeActivity can replace or extend it before calling
 * notifyDataSetChanged.
 */
package com.mp.fanpian.see;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeeActivityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<Map<String, Object>> mList;
	private Context context;

	public SeeActivityAdapter(Context context, List<Map<String, Object>> pList) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		// A null or empty argument becomes a new empty list, so getCount never sees null, and a
		// non-empty list is kept by reference.
		if (pList != null && pList.size() > 0) {
			this.mList = pList;
		} else {
			this.mList = new ArrayList<Map<String, Object>>();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.see_activity_item, null);
			holder.see_activity_item_image = (ImageView) convertView
					.findViewById(R.id.see_activity_item_image);
			holder.see_activity_item_title = (TextView) convertView
					.findViewById(R.id.see_activity_item_title);
			holder.see_activity_item_message = (TextView) convertView
					.findViewById(R.id.see_activity_item_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set first so a recycled view does not show the previous row's image
		// while the loader fetches the new one.
		holder.see_activity_item_image.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(
				mList.get(position).get("image").toString(),
				holder.see_activity_item_image, true);
		holder.see_activity_item_title.setText(mList.get(position).get("subject").toString());
		holder.see_activity_item_message.setText(mList.get(position).get("message").toString());
		// A new listener is attached on each bind and captures the current position, so a recycled
		// view opens the row it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toSeeDetail = new Intent(context,SeeDetail.class);
				toSeeDetail.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(toSeeDetail);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		ImageView see_activity_item_image;
		TextView see_activity_item_title;
		TextView see_activity_item_message;
	}

}
