/*
 * Shows up to nine images from a URL array as square grid cells, each one third of the screen
 * width. Tapping a cell sends a Zhuge analytics event tagged with the poster name, choosing the
 * event name from the page label passed in. It then hands the tapped position and the whole array
 * to CommonUtil.imageBrower. The screen width is read once in the constructor, which is why the
 * context must be an Activity.
 */
package com.mp.fanpian.right;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexFindGridAdapter extends BaseAdapter{
	

	private Context context;
	private String[] files;// 这里是用于显示图片的
	private LayoutInflater mLayoutInflater;
	private CommonUtil commonUtil;
	private ImageLoader imageLoader;
	private String ZhugeName;
	private String HuabaoName;
	/**
	 * Fallback width, overwritten by the display width in the constructor.
	 */
	private int width = 100;
	
	public IndexFindGridAdapter(String[] files, Context context,String ZhugeName,String HuabaoName) {
		this.files = files;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.commonUtil = new CommonUtil(context);
		this.ZhugeName = ZhugeName;
		this.HuabaoName = HuabaoName;
		this.imageLoader = ImageLoader.getInstance();
		//设置Item高度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager()
				.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	@Override
	public int getCount() {
		// Caps the grid at nine cells. For example, 12 files give 9 cells, while a click still
		// passes all 12 to the image browser.
		return files.length<= 9 ? files.length
				: 9;
	}

	@Override
	public String getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		MyGridViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			// Inflating with the parent and false keeps the layout params from the item XML, which
			// the next lines resize.
			convertView = mLayoutInflater.inflate(R.layout.index_find_gridview_item, parent,
					false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.index_find_gridview_item_image);
			ViewGroup.LayoutParams param = viewHolder.imageView.getLayoutParams();
			// Cells are square: on a 1080-pixel-wide screen each image is 360 by 360.
			param.width = width / 3;
			param.height = param.width;
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		
		imageLoader.loadImage(getItem(position), viewHolder.imageView, true);
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//诸葛打点。
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("类型", "画报");
					eventObject.put("画报名", HuabaoName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// "推荐页" and any unlisted label put the page label inside the event name, while
				// "画报页" and "我创建的影单页" share one event name without it. A JSONException while
				// filling the properties is only printed, and the event is still sent.
				if (ZhugeName.equals("推荐页")) {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击画报cell图片", eventObject);
				}else if (ZhugeName.equals("画报页")) {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_点击画报cell图片", eventObject);
				}else if (ZhugeName.equals("我创建的影单页")) {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_点击画报cell图片", eventObject);
				}else {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击画报cell图片", eventObject);
				}
				commonUtil.imageBrower(position, files);
			}
		});
		return convertView;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
	}
}
