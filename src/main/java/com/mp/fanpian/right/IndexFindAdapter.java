/*
 * Binds a list of item maps to full-width rows that show a picture, a name and a description, and
 * opens MyFollowYingdan for the tapped row. Each map must hold "image", "name" and "desc", plus
 * "ctid" for the click, because every value is read with toString and a missing key throws
 * NullPointerException. The context must be an Activity, because getView casts it to read the
 * screen width.
 */
package com.mp.fanpian.right;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexFindAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	public List<Map<String, Object>> mList;
	private Context context;
	private CommonUtil commonUtil;

	public IndexFindAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		commonUtil = new CommonUtil(context);
		// A null or empty list is replaced by a fresh ArrayList, so later additions to the
		// caller's own list never reach this adapter; in that case callers have to add through the
		// public mList.
		if (null != pList && pList.size() > 0) {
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.index_find_item, null);
			holder.index_find_item_image = (ImageView) convertView.findViewById(R.id.index_find_item_image);
			holder.index_find_item_title = (TextView) convertView
					.findViewById(R.id.index_find_item_title);
			holder.index_find_item_desc = (TextView) convertView
					.findViewById(R.id.index_find_item_desc);
			holder.index_find_item_content_layout = (RelativeLayout) convertView.findViewById(R.id.index_find_item_content_layout);
			//设置Item高度
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Sizes are computed once per inflated row from the display width in pixels. With a
			// width of 1080 the image becomes 1080 by 648 (three fifths) and the content layout is
			// at least 432 tall (two fifths). Integer division rounds down first, so a width of
			// 1084 gives 216 * 3 = 648.
			int winWidth = dm.widthPixels;
			ViewGroup.LayoutParams param = holder.index_find_item_image.getLayoutParams();
			param.width = winWidth;
			param.height = ((winWidth / 5) * 3);
			holder.index_find_item_content_layout.setMinimumHeight((winWidth / 5) * 2);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set before loading, so a recycled row does not keep showing the
		// previous item's picture while the new one loads.
		holder.index_find_item_image.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(mList.get(position).get("image").toString(), holder.index_find_item_image, true);
		holder.index_find_item_title.setText(mList.get(position).get("name").toString());
		holder.index_find_item_desc.setText(mList.get(position).get("desc").toString());

		// The listener is replaced on every bind, so a recycled row always opens the item at its
		// current position and not the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, MyFollowYingdan.class);
				intent.putExtra("ctid", mList.get(position).get("ctid").toString());
				intent.putExtra("title", mList.get(position).get("name").toString());
				intent.putExtra("desc", mList.get(position).get("desc").toString());
				intent.putExtra("image", mList.get(position).get("image").toString());
				intent.putExtra("from", "影单详情页");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView index_find_item_image;
		public TextView index_find_item_title;
		public TextView index_find_item_desc;
		public RelativeLayout index_find_item_content_layout;
	}

}
