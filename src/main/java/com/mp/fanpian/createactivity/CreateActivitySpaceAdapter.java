/*
 * Shows movie-space rows (image, title, address) for CreateActivitySpace and reports the tapped
 * one back. The list is public so the owning activity can append pages and then call
 * notifyDataSetChanged. A tap writes the space's tid, subject and moviespacenummax into
 * CreateActivity's static fields and finishes the hosting activity.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.content.Context;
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

public class CreateActivitySpaceAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	public List<Map<String, Object>> mList;

	public CreateActivitySpaceAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// A null or empty list is replaced by a new empty one, so mList is never null and later
		// addAll calls work; a non-empty list is kept by reference, not copied.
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.create_activity_space_item, null);
			holder.casi_image = (ImageView)convertView.findViewById(R.id.casi_image);
			holder.casi_title = (TextView)convertView.findViewById(R.id.casi_title);
			holder.casi_addr = (TextView)convertView.findViewById(R.id.casi_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set first so a recycled row does not show the previous row's image
		// while the new one loads.
		holder.casi_image.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(mList.get(position).get("image").toString(), holder.casi_image, true);
		
		holder.casi_title.setText(mList.get(position).get("subject").toString());
		holder.casi_addr.setText(mList.get(position).get("moviespaceaddress").toString());
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// moviespacenummax is passed on as spaceperson. The context is then cast to
				// Activity, so this adapter must be created with an Activity.
				CreateActivity.spaceid = mList.get(position).get("tid").toString();
				CreateActivity.spacename = mList.get(position).get("subject").toString();
				CreateActivity.spaceperson = mList.get(position).get("moviespacenummax").toString();
				((Activity)context).finish();
				((Activity)context).overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
		
		return convertView;
	}
	
	public final class ViewHolder{
		ImageView casi_image;
		TextView casi_title,casi_addr;
	}
	
}
