/*
 * Binds the row maps built by MySpace and MySpaceFollow to list items. Each item shows an image, a
 * subject and an address, and a click opens MovieSpaceDetail for the row's tid. mList is public
 * because the activities append or remove rows directly and then call notifyDataSetChanged. Rows
 * tagged "myfollow" also save their position in the "followstate" preferences before opening, for
 * MySpaceFollow.onResume to read.
 */
package com.mp.fanpian.userinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.see.MovieSpaceDetail;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//自定义适配器类  
public class MySpaceAdapter extends BaseAdapter{   
   
	private LayoutInflater mInflater;   
	public List<Map<String, Object>> mList; 
	private Context context;
	 
	public MySpaceAdapter(Context context, List<Map<String, Object>> pList){   
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// A null or empty argument gets a new private list; a non-empty list is kept as given, so
		// the caller and the adapter share that same list.
		if(pList!=null && pList.size()>0)
			mList = pList;
		else{
			mList = new ArrayList<Map<String,Object>>();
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
		// Ids are just positions, so they change when a row above is removed.
		return position;   
	}   
		
	
	@Override   
	public View getView(final int position, View convertView, ViewGroup parent) { 
		
		ViewHolder holder = null;      
		// A recycled row reuses the holder stored in its tag and skips inflating and the
		// findViewById lookups.
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_space_item, null);  
			holder.my_space_item_image = (ImageView)convertView.findViewById(R.id.my_space_item_image);
			holder.my_space_item_text = (TextView)convertView.findViewById(R.id.my_space_item_text);
			holder.my_space_item_text2 = (TextView)convertView.findViewById(R.id.my_space_item_text2);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// The placeholder is set before the load starts, so a recycled row doesn't briefly show
		// the previous row's picture.
		holder.my_space_item_image.setImageResource(R.drawable.empty_photo);
		//图片
		ImageLoader.getInstance().loadImage(mList.get(position).get("image").toString(), holder.my_space_item_image, true);
		// displayorder "-2" and "-3" append one of two review-status labels to the subject; any
		// other value, including the "0" set by MySpaceFollow, shows the plain subject.
		if(mList.get(position).get("displayorder").toString().equals("-2"))
			holder.my_space_item_text.setText(mList.get(position).get("subject").toString()+" (审核中)");
		else if(mList.get(position).get("displayorder").toString().equals("-3"))
			holder.my_space_item_text.setText(mList.get(position).get("subject").toString()+" (审核未通过)");
		else
			holder.my_space_item_text.setText(mList.get(position).get("subject").toString());
		holder.my_space_item_text2.setText(mList.get(position).get("moviespaceaddress").toString());
		// A new listener is attached on every bind and captures this call's position, which
		// replaces the one from the view's last use.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MovieSpaceDetail.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				//取消关注要清掉关注列表
				if(mList.get(position).get("from").toString().equals("myfollow")){
					SharedPreferences sp = context.getSharedPreferences("followstate", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("position", position);
					edit.putBoolean("state", false);
					edit.commit();
				}
				context.startActivity(intent);
			}
		});
		
	   return convertView;   
	}
	
	public final class ViewHolder{    	
		ImageView my_space_item_image;
		TextView my_space_item_text;
		TextView my_space_item_text2;
	} 
	
	
	
}
