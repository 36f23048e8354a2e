/*
 * Binds the salon maps built by MySalonContent to list rows showing an icon, a name and a
 * participant count, and a tap on a row opens SalonDetail for that salon. Rows reuse their views
 * through a ViewHolder. The list is public so the activity can append pages and then call
 * notifyDataSetChanged.
 */
package com.mp.fanpian.salon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySalonContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Each map must hold "icon", "name", "threadnum" and "ctid", since getView and the click
	 * handler call toString on those values.
	 */
	public List<Map<String, Object>> mList;
	private ImageLoader imagePhoto;
	private Context context;

	public MySalonContentAdapter(Context context, List<Map<String, Object>> pList) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		imagePhoto = ImageLoader.getInstance();
		// A null or empty argument is replaced by a new list owned by the adapter, so getCount
		// returns 0 instead of failing.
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_salon_content_item, null);
			holder.my_salon_content_item_image = (ImageView) convertView.findViewById(R.id.my_salon_content_item_image);
			holder.my_salon_content_item_title = (TextView) convertView.findViewById(R.id.my_salon_content_item_title);
			holder.salon_detail_header_count = (TextView) convertView.findViewById(R.id.salon_detail_header_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set only when the image view's tag differs from this row's icon URL.
		// A recycled row that already shows the same icon is therefore not blanked before
		// loadImage runs. The tag is not set anywhere in this class.
		if (holder.my_salon_content_item_image.getTag() == null || !holder.my_salon_content_item_image.getTag().toString().equals(mList.get(position).get("icon").toString())) {
			holder.my_salon_content_item_image.setImageResource(R.drawable.empty_photo);
		}
		imagePhoto.loadImage(mList.get(position).get("icon").toString(), holder.my_salon_content_item_image, true);
		holder.my_salon_content_item_title.setText(mList.get(position).get("name").toString());
		// threadnum is shown with the "人参与" suffix, so a value of 5 reads "5人参与".
		holder.salon_detail_header_count.setText(mList.get(position).get("threadnum").toString() + "人参与");

		// A new listener is attached on every bind, so a recycled row opens the salon at its
		// current position and not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("沙龙名称", mList.get(position).get("name").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each tap records an analytics event carrying the salon name, then opens
				// SalonDetail with that salon's ctid.
				ZhugeSDK.getInstance().onEvent(context, "V3.1_我的沙龙页点击沙龙cell", eventObject);
				Intent intent = new Intent(context, SalonDetail.class);
				intent.putExtra("ctid", mList.get(position).get("ctid").toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		ImageView my_salon_content_item_image;
		TextView my_salon_content_item_title;
		TextView salon_detail_header_count;
	}
}
