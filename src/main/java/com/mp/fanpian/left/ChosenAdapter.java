/*
 * Binds a list of collection records to list rows, each showing a cover image and a name. Each
 * row's image and the view that covers it are sized to the full screen width, with a height of
 * three eighths of that width. Tapping a row opens MyFollowYingdan and passes the row's ctid,
 * name, desc and image as extras. Rows are recycled through a ViewHolder kept in each view's tag.
 * mList is public so the owning screen can append pages and then call notifyDataSetChanged.
 */
package com.mp.fanpian.left;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 精选适配器
 *
 */
public class ChosenAdapter extends BaseAdapter {
	/**
	 * Never null after construction: a null or empty list from the constructor is replaced by a
	 * new ArrayList, so getCount returns 0. A non-empty list is kept by reference, so later
	 * changes to it show up here.
	 */
	public List<Map<String, Object>> mList; // mList数组存放从服务端获取到的数据
	private Context context;
	private LayoutInflater mInflater;
	private CommonUtil commonUtil;
	private ImageLoader imageLoader;

	public ChosenAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context); // 实例化Inflater对象
		this.context = context;
		commonUtil = new CommonUtil(context);
		imageLoader = ImageLoader.getInstance();
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Child views are looked up only when a fresh row is inflated; a recycled row reuses the
		// holder stored in its tag below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chosen_item, null);

			viewHolder.chosen_item_image = (ImageView) convertView
					.findViewById(R.id.chosen_item_image);
			viewHolder.chosen_item_text = (TextView) convertView
					.findViewById(R.id.chosen_item_text);
			viewHolder.chosen_item_view = convertView
					.findViewById(R.id.chosen_item_view);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The context is cast to Activity to read the display width, so this adapter must be built
		// with an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;

		ViewGroup.LayoutParams params = viewHolder.chosen_item_image
				.getLayoutParams();
		params.width = screenW;
		// The division runs before the multiply. A width of 1080 gives 135 * 3 = 405 px, and 1000
		// gives 125 * 3 = 375 px.
		params.height = screenW / 8 * 3;

		ViewGroup.LayoutParams params_v = viewHolder.chosen_item_view
				.getLayoutParams();
		params_v.width = screenW;
		params_v.height = screenW / 8 * 3;

		// The placeholder is set before the async load so a recycled row does not keep showing the
		// previous row's picture while loading.
		viewHolder.chosen_item_image.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				viewHolder.chosen_item_image, true);// 开启异步线程加载图片
		viewHolder.chosen_item_text.setText(mList.get(position).get("name")
				.toString());

		// The listener is set again on every bind so it captures this row's position; the extras
		// are read from mList when the tap happens.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, MyFollowYingdan.class);
				intent.putExtra("ctid", mList.get(position).get("ctid")
						.toString());
				intent.putExtra("title", mList.get(position).get("name")
						.toString());
				intent.putExtra("desc", mList.get(position).get("desc")
						.toString());
				intent.putExtra("image", mList.get(position).get("image")
						.toString());
				intent.putExtra("from", "影单详情页");
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public ImageView chosen_item_image;
		public TextView chosen_item_text;
		public View chosen_item_view;
	}

}
