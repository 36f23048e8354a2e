package com.mp.fanpian.left;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本周主打适配器
 *
 */
public class HostAdapter extends BaseAdapter {
	/**
	 * Never null after construction: a null or empty list passed in is replaced by a new
	 * ArrayList.
	 */
	public List<Map<String, Object>> mList; // mList数组存放从服务端获取到的数据
	private Context context;
	private LayoutInflater mInflater;
	private CommonUtil commonUtil;
	private ImageLoader imageLoader;

	public HostAdapter(Context context, List<Map<String, Object>> pList) {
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

		// Child views are looked up only on a fresh inflate; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.host_item, null);

			viewHolder.host_item_number = (TextView) convertView
					.findViewById(R.id.host_item_number);
			viewHolder.host_item_name = (TextView) convertView
					.findViewById(R.id.host_item_name);
			viewHolder.host_item_content = (TextView) convertView
					.findViewById(R.id.host_item_content);
			viewHolder.host_item_comment = (TextView) convertView
					.findViewById(R.id.host_item_comment);
			viewHolder.host_item_image = (ImageView) convertView
					.findViewById(R.id.host_item_image);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The rank is position + 1, padded to two digits for the first nine rows: position 0 shows
		// "01", 8 shows "09", 9 shows "10".
		if (position < 9) {
			viewHolder.host_item_number.setText("0" + (position + 1));
		} else {
			viewHolder.host_item_number.setText((position + 1) + "");
		}
		// Each row map must hold subject, original_title, message, image and tid, since the values
		// are read with toString.
		viewHolder.host_item_name.setText(mList.get(position).get("subject")
				.toString());
		viewHolder.host_item_content.setText(mList.get(position)
				.get("original_title").toString());
		viewHolder.host_item_comment.setText(mList.get(position).get("message")
				.toString());
		// The placeholder is shown until the async load replaces it, so a recycled row never shows
		// the previous row's picture.
		viewHolder.host_item_image.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				viewHolder.host_item_image, true);// 开启异步线程加载图片

		// The listener is set again on each bind so it captures this row's position; tid is read
		// from mList at tap time.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(context, DetailMain.class);
				it.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(it);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView host_item_number;
		public TextView host_item_name;
		public TextView host_item_content;
		public TextView host_item_comment;
		public ImageView host_item_image;
	}
}
