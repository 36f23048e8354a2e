/*
 * Binds each followed-collection map built by MyYingdan to a row showing its cover, name and post
 * count, and opens MyFollowYingdan for that collection on tap. The list is public so the activity
 * can replace it on refresh or append to it on load-more, calling notifyDataSetChanged afterwards.
 * Rows are recycled through a ViewHolder stored as the row view's tag.
 */
package com.mp.fanpian.find;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyYingdanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Public so MyYingdan can swap or extend it. Every map must hold ctid, name, image and
	 * threadnum, or the toString calls in getView throw.
	 */
	public List<Map<String, Object>> mList;
	private String formhash;
	private CommonUtil commonUtil;
	private JSONParser jp;
	private String username = "";
	private ImageLoader imageLoader;

	public MyYingdanAdapter(Context context, List<Map<String, Object>> pList,
			String formhash) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash = formhash;
		this.commonUtil = new CommonUtil(context);
		this.jp = new JSONParser(context);
		imageLoader = ImageLoader.getInstance();
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		username = sp.getString("username", "");
		// A null or empty input list is replaced with a fresh one, so later addAll calls have a
		// list to extend; in that case the caller's list is not the one shown.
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
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across refreshes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no recycled view is given; otherwise the holder saved in its
		// tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_yingdan_item, null);
			holder.my_yingdan_item_image = (ImageView) convertView
					.findViewById(R.id.my_yingdan_item_image);
			holder.my_yingdan_item_text = (TextView) convertView
					.findViewById(R.id.my_yingdan_item_text);
			holder.my_yingdan_item_count = (TextView) convertView
					.findViewById(R.id.my_yingdan_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is shown unless the image view's tag already equals this row's URL, so a
		// recycled row does not keep another collection's cover while the new one loads.
		if (holder.my_yingdan_item_image.getTag() == null
				|| !holder.my_yingdan_item_image.getTag().toString()
						.equals(mList.get(position).get("image").toString())) {
			holder.my_yingdan_item_image
					.setImageResource(R.drawable.empty_photo);
		}
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				holder.my_yingdan_item_image, true);
		// The name is parsed as HTML, so entities or tags in it render as formatted text; the
		// count gets 条内容 appended.
		holder.my_yingdan_item_text.setText(Html.fromHtml(mList.get(position)
				.get("name").toString()));
		holder.my_yingdan_item_count.setText(Html.fromHtml(mList.get(position)
				.get("threadnum").toString() + "条内容"));
		// A new listener is set each time the row is bound, so it uses the position of the current
		// item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The collection name goes with the analytics event; a JSON error only drops that
				// property.
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("影单名称", mList.get(position).get("name")
							.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context,
						"V3.1_我关注的影单页点击影单cell", eventObject);
				// MyFollowYingdan receives the collection's name as both title and desc.
				Intent intent = new Intent(context, MyFollowYingdan.class);
				intent.putExtra("ctid", mList.get(position).get("ctid")
						.toString());
				intent.putExtra("title", mList.get(position).get("name")
						.toString());
				intent.putExtra("desc", mList.get(position).get("name")
						.toString());
				intent.putExtra("image", mList.get(position).get("image")
						.toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		private ImageView my_yingdan_item_image;
		private TextView my_yingdan_item_text;
		private TextView my_yingdan_item_count;
	}
}
