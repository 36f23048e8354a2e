/*
 * Binds each row map to a recycled list row, showing its subject, its movie activity start time
 * and its movie title. Tapping a row opens ValidateTicket with that row's tid as a string extra.
 * The backing list is public so the activity can append later pages to it and then call
 * notifyDataSetChanged.
 */
package com.mp.fanpian.userinfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.fanpian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySpaceMovieAdapter extends BaseAdapter {
	/**
	 * 我参与的（发起的）电影活动适配器
	 */
	private LayoutInflater mInflater;
	public List<Map<String, Object>> mList;
	private Context context;

	public MySpaceMovieAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// Null or empty input gets a fresh list, so mList is never null and appends from the
		// activity always have a list to land in.
		if (pList != null && pList.size() > 0) {
			this.mList = pList;
		} else {
			this.mList = new ArrayList<Map<String, Object>>();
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
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its three TextViews are cached in a ViewHolder set as the
		// tag. Recycled rows fetch that holder and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_space_movie_item, null);
			holder.my_space_movie_item_title = (TextView) convertView
					.findViewById(R.id.my_space_movie_item_title);
			holder.my_space_movie_item_time = (TextView) convertView
					.findViewById(R.id.my_space_movie_item_time);
			holder.my_space_movie_item_movie = (TextView) convertView
					.findViewById(R.id.my_space_movie_item_movie);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.my_space_movie_item_title.setText(mList.get(position)
				.get("subject").toString());
		holder.my_space_movie_item_time.setText(mList.get(position)
				.get("movieactivitystarttime").toString());
		holder.my_space_movie_item_movie.setText(mList.get(position)
				.get("movietitle").toString());
		// The listener is rebound on every call, so a recycled row opens the tid of the position
		// it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ValidateTicket.class);
				intent.putExtra("tid", mList.get(position).get("tid")
						.toString());
				context.startActivity(intent);
			}

		});
		return convertView;
	}

	/**
	 * Caches the three TextViews found in one inflated row.
	 */
	public final class ViewHolder {
		TextView my_space_movie_item_title;
		TextView my_space_movie_item_time;
		TextView my_space_movie_item_movie;
	}
}
