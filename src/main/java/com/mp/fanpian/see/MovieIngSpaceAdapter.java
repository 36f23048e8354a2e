/*
 * Binds each row map built by MovieIngSpace's task to a row with an image, subject and message,
 * and opens MovieSpaceDetail with the row's tid when tapped. The rows live in the public mList,
 * which the activity replaces or appends to before calling notifyDataSetChanged, so getCount,
 * getItem and getView all read it at call time.
 */
package com.mp.fanpian.see;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @category 活动适配器
 *
 */
public class MovieIngSpaceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
	private Context context;
	/*作为全局变量以方便使用*/
	public List<Map<String, Object>> mList;
	//定义一个ImageLoader
	private ImageLoader imageLoader;
	/*构造函数*/
	public MovieIngSpaceAdapter(Context context,List<Map<String, Object>> pList) {
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
		// Shared loader instance used for every row's image.
		imageLoader = ImageLoader.getInstance();
		// A null or empty list is replaced by a new ArrayList, so mList is never null after
		// construction; a non-empty list is kept by reference, so changes made to it later show in
		// the adapter.
		if(pList==null||pList.size()<=0){
			mList=new ArrayList<Map<String,Object>>();
		}else{
			mList=pList;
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
		// The row position serves as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		/*如果缓存convertView为空，则需要创建View*/
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.see_activity_item, null );
			//初始化布局信息
			holder.see_activity_item_image=(ImageView) convertView.findViewById(R.id.see_activity_item_image);
			holder.see_activity_item_title =(TextView) convertView.findViewById(R.id.see_activity_item_title);
			holder.see_activity_item_message = (TextView) convertView.findViewById(R.id.see_activity_item_message);
			/*将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag*/
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder goes in first because a recycled row would otherwise show the previous
		// row's image until the new one loads.
		holder.see_activity_item_image.setImageResource(R.drawable.empty_photo);
		// Each map must hold non-null image, subject and message values; a missing key makes
		// toString throw.
		imageLoader.loadImage(mList.get(position).get("image").toString(), holder.see_activity_item_image,true);
		holder.see_activity_item_title.setText(mList.get(position).get("subject").toString());
		holder.see_activity_item_message.setText(mList.get(position).get("message").toString());
		// Set on every bind because a recycled row now stands for a different position; the click
		// reads the tid from mList at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, MovieSpaceDetail.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/*存放控件*/
	public final class ViewHolder{
		//活动图片
		ImageView see_activity_item_image;
		//活动标题
		TextView see_activity_item_title;
		//活动内容
		TextView see_activity_item_message;
	}
}
