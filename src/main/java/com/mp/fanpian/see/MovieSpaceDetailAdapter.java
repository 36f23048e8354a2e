/*
 * Binds each map in a list to one row that shows a poster, the movie title and a line joining the
 * subject and the activity start time. Tapping a row opens SeeDetail with that row's tid. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.mp.fanpian.see;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MovieSpaceDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 获得LayoutInflater对象
	/**
	 * Entries are read by the keys movieimage, movietitle, subject, movieactivitystarttime and
	 * tid, and each value has toString called on it, so all of them must be non-null.
	 */
	public List<Map<String, Object>> mList; // 声明列表实体
	private Context context;

	public MovieSpaceDetailAdapter(Context context,
			List<Map<String, Object>> data) {

		mInflater = LayoutInflater.from(context); //获得LayoutInflater对象

		this.context = context;

		// A non-empty list is kept by reference, but an empty one is replaced by a private list,
		// so items added later to the caller's empty list are not seen by this adapter.
		if (data != null && data.size() > 0) {
			mList = data;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	// 返回当前对象
	public Object getItem(int position) {
		return mList.get(position);
	}

	// 返回当前对象的ID
	public long getItemId(int position) {
		return position;
	}

	// 渲染列表项
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) { // 判断列表项是否为空
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.movie_space_detail_item, null);
			
			holder.msdi_title = (TextView) convertView
					.findViewById(R.id.msdi_title);
			holder.msdi_message = (TextView) convertView
					.findViewById(R.id.msdi_message);
			holder.msdi_image = (ImageView) convertView
					.findViewById(R.id.msdi_image);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder goes in first so that a recycled row does not show the old poster while
		// the new one loads.
		holder.msdi_image.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(
				mList.get(position).get("movieimage").toString(),
				holder.msdi_image, true);

		holder.msdi_title.setText(mList.get(position).get("movietitle")
				.toString());
		// Builds a line such as "Screening · 19:30" by joining the subject and the start time with
		// a middle dot.
		holder.msdi_message.setText(mList.get(position).get("subject")
				.toString()
				+ " · "
				+ mList.get(position).get("movieactivitystarttime").toString());

		// A new listener replaces the old one on every bind, so a recycled view opens the tid of
		// its current position rather than that of an earlier one.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SeeDetail.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	// 列表项视图的持有类
	public final class ViewHolder {
		TextView msdi_title;
		TextView msdi_message;

		ImageView msdi_image;
		
	}
}
