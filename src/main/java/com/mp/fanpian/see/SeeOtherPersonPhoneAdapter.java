/*
 * Binds each row map from SeeOtherPersonPhone to a list item that shows an avatar loaded by uid,
 * the username and the phone. The activity replaces or extends the public mList and then calls
 * notifyDataSetChanged. getView reads each position from that list and reuses item views through a
 * ViewHolder.
 */
package com.mp.fanpian.see;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeeOtherPersonPhoneAdapter extends BaseAdapter {

	public List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imageLoader;
	private CommonUtil commonUtil;

	public SeeOtherPersonPhoneAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		commonUtil = new CommonUtil(context);

		// A null or empty input list is replaced by a new empty list, so mList is never null and
		// getCount works before any data arrives.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.see_other_person_phone_item, null);
			holder.soppi_photo = (ImageView) convertView.findViewById(R.id.soppi_photo);
			holder.soppi_name = (TextView) convertView.findViewById(R.id.soppi_name);
			holder.soppi_phone = (TextView) convertView.findViewById(R.id.soppi_phone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The default avatar is set before each load, so a recycled row does not show the previous
		// user's picture while the new one loads.
		holder.soppi_photo.setImageResource(R.drawable.noavatar_small);
		// uid, username and phone are read with toString, so each row must hold all three with
		// non-null values.
		imageLoader.loadImage(commonUtil.getImageUrl(mList.get(position).get("uid").toString(), "middle"), holder.soppi_photo, true);
		holder.soppi_name.setText(mList.get(position).get("username").toString());
		holder.soppi_phone.setText(mList.get(position).get("phone").toString());

		return convertView;
	}

	public final class ViewHolder {
		ImageView soppi_photo;
		TextView soppi_name;
		TextView soppi_phone;
	}

}
