/*
 * Binds the bill row maps built by MyBills to my_bills_item views: each row shows the start time,
 * the subject with the movie title, and a ticket line of count, unit price and total. mList is
 * public so the activity can append a later page and then call notifyDataSetChanged. Rows are read
 * by key, so each map is expected to hold movieactivitystarttime, subject, movietitle,
 * countthreadmacoupon, movieactivityprice and countaccountall.
 */
package com.mp.fanpian.userinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.fanpian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBillsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public List<Map<String, Object>> mList;

	public MyBillsAdapter(Context context, List<Map<String, Object>> pList) {

		mInflater = LayoutInflater.from(context);

		// A non-empty list is kept by reference, so the activity's later appends change the rows
		// shown; a null or empty list is swapped for a new one.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>(); // 传入数据为空时使用空列表
		}
	}

	@Override
	public int getCount() {
		return mList.size(); // 返回条数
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new views are inflated and have their three TextViews looked up; recycled views get
		// them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_bills_item, null);
			holder.my_bills_item_time = (TextView) convertView
					.findViewById(R.id.my_bills_item_time);
			holder.my_bills_item_content = (TextView) convertView
					.findViewById(R.id.my_bills_item_content);
			holder.my_bills_item_detail = (TextView) convertView
					.findViewById(R.id.my_bills_item_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.my_bills_item_time.setText(mList.get(position)
				.get("movieactivitystarttime").toString());
		holder.my_bills_item_content.setText(mList.get(position).get("subject")
				.toString()
				+ " — — 《"
				+ mList.get(position).get("movietitle").toString() + "》");
		// The total is the server's countaccountall, not computed here from count times price;
		// e.g. count 2, price 30 reads 观影票2张  每张30元  共 followed by that total and 元.
		holder.my_bills_item_detail.setText("观影票"
				+ mList.get(position).get("countthreadmacoupon").toString()
				+ "张  每张"
				+ mList.get(position).get("movieactivityprice").toString()
				+ "元  共"
				+ mList.get(position).get("countaccountall").toString() + "元");
		return convertView;
	}

	private final class ViewHolder {
		TextView my_bills_item_time, my_bills_item_content,
				my_bills_item_detail;

	}
}
