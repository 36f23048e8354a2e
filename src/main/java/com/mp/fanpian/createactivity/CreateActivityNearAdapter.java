/*
 * Binds each nearby-cinema map to a row showing its subject, distance and address, and hands the
 * tapped cinema back to CreateActivity. Tapping a row writes the cinema's tid and subject into
 * CreateActivity's static fields and finishes the hosting screen, so context must be an Activity.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.fanpian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateActivityNearAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Public so CreateActivityNear can replace or extend it directly and then call
	 * notifyDataSetChanged.
	 */
	public List<Map<String, Object>> mList;
	private Context context;
	public CreateActivityNearAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// A null or empty list is replaced by a new empty list, so getCount never works on null. A
		// non-empty list is kept by reference and shared with the caller.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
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
		// Rows are recycled: the holder keeps the three TextViews so a reused row skips the
		// findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.create_activity_near_item, null);
			holder.cani_title = (TextView) convertView.findViewById(R.id.cani_title);
			holder.cani_distance = (TextView) convertView.findViewById(R.id.cani_distance);
			holder.cani_addr = (TextView) convertView.findViewById(R.id.cani_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cani_title.setText(mList.get(position).get("subject").toString());
		holder.cani_distance.setText(mList.get(position).get("distance").toString());
		holder.cani_addr.setText(mList.get(position).get("moviespaceaddress").toString());
		// A new listener is set on every bind, so a recycled row picks the position it currently
		// shows rather than the one it was first built for.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CreateActivity.spaceid = mList.get(position).get("tid").toString();
				CreateActivity.spacename = mList.get(position).get("subject").toString();
				// CreateActivity.spaceperson is set to the fixed string "500", whichever cinema is
				// chosen.
				CreateActivity.spaceperson = "500";
				((Activity)context).finish();
				((Activity)context).overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		TextView cani_title;
		TextView cani_distance;
		TextView cani_addr;
	}
}
