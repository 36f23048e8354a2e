/*
 * Binds collection rows to a list, showing each name and an icon for whether the thread is already
 * in that collection. The icon's tag holds "0" or "1" as that state. Clicking a row passes the
 * icon, formhash, tid and the row's ctid to JoinTheYingdanMethod, which reads the tag to choose
 * add or remove.
 */
package com.mp.fanpian.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: JoinTheYingdanAdapter
 * @Description: 加入影单适配器
 * 
 */
public class JoinTheYingdanAdapter extends BaseAdapter {

	List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private String formhash;
	private String tid;
	private Context context;

	public JoinTheYingdanAdapter(Context context,
			List<Map<String, Object>> pList, String formhash, String tid) {
		mInflater = LayoutInflater.from(context);
		this.formhash = formhash;
		this.context = context;
		this.tid = tid;
		// A null or empty list is replaced by a fresh one, so getCount and getItem never work on
		// null.
		if (pList != null && 0 < pList.size()) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.join_the_yingdan_item,
					null);
			holder.join_the_yingdan_item_text = (TextView) convertView
					.findViewById(R.id.join_the_yingdan_item_text);
			holder.join_the_yingdan_item_image = (ImageView) convertView
					.findViewById(R.id.join_the_yingdan_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.join_the_yingdan_item_text.setText(mList.get(position)
				.get("name").toString());
		// Any iscollected other than "0", for example "1", shows join_board1 and sets the tag to
		// "1".
		if (mList.get(position).get("iscollected").toString().equals("0")) {
			holder.join_the_yingdan_item_image
					.setImageResource(R.drawable.join_board);
			holder.join_the_yingdan_item_image.setTag("0");
		} else {
			holder.join_the_yingdan_item_image
					.setImageResource(R.drawable.join_board1);
			holder.join_the_yingdan_item_image.setTag("1");
		}
		// A new listener is attached on each bind; it captures this position and holder, so a
		// recycled view always acts on the row it now shows.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(context,
						"V3.1_加入影单页点击影单名称cell");
				new JoinTheYingdanMethod(context,
						holder.join_the_yingdan_item_image, formhash, tid,
						mList.get(position).get("ctid").toString());
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView join_the_yingdan_item_text;
		public ImageView join_the_yingdan_item_image;
	}
}
