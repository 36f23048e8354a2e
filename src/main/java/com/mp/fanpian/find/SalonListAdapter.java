/*
 * Binds the salon maps built by SalonList's GetSalonData to list rows showing an icon, the name
 * and a count, and opens SalonDetail for a tapped row. mList is public so the activity can replace
 * it on refresh or append to it on load more before calling notifyDataSetChanged. Rows are
 * recycled through ViewHolder tags, and icons load through the shared ImageLoader.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.salon.SalonDetail;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonListAdapter extends BaseAdapter {

	/**
	 * Each map must hold non-null icon, name, threadnum and ctid values, since getView and the
	 * click handler call toString on them.
	 */
	public List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context context;
	private CommonUtil commonUtil;
	private JSONParser jp;
	private ImageLoader imageLoader;
	private int width = 0;
	private int height = 0;
	/**
	 * Token from the activity, placed in the like and unlike URLs built by DoLike.
	 */
	private String formhash;
	private String from = "";
	
	/**
	 * context must be an Activity, because it is cast to read the display metrics. A null or empty
	 * pList is replaced by a new list, so mList is never null; a non-empty list is kept by
	 * reference.
	 */
	public SalonListAdapter(Context context, List<Map<String,Object>> pList, String formhash, String from) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash = formhash;
		this.from = from;
		this.commonUtil = new CommonUtil(context);
		this.jp = new JSONParser(context);
		this.imageLoader = ImageLoader.getInstance();
		
		DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);	
        width = dm.widthPixels;
        height = dm.heightPixels;
		
		if(pList != null && pList.size() > 0){
			mList = pList;
		}else{
			mList = new ArrayList<Map<String,Object>>();
		}
	}

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in, and its views are cached in a
        // ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.salon_list_item, null);
            
            holder.salon_list_item_image = (ImageView)convertView.findViewById(R.id.salon_list_item_image);
            
            holder.salon_list_item_title = (TextView)convertView.findViewById(R.id.salon_list_item_title);
            holder.salon_list_item_count = (TextView)convertView.findViewById(R.id.salon_list_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // placeholder image cycles through nine backgrounds until the icon is loaded
        if(holder.salon_list_item_image.getTag()==null||!holder.salon_list_item_image.getTag().toString().equals(mList.get(position).get("icon").toString())){
        	switch (position%9) {
			case 0: holder.salon_list_item_image.setImageResource(R.drawable.b1); break;
			case 1: holder.salon_list_item_image.setImageResource(R.drawable.b2); break;
			case 2: holder.salon_list_item_image.setImageResource(R.drawable.b3); break;
			case 3: holder.salon_list_item_image.setImageResource(R.drawable.b4); break;
			case 4: holder.salon_list_item_image.setImageResource(R.drawable.b5); break;
			case 5: holder.salon_list_item_image.setImageResource(R.drawable.b6); break;
			case 6: holder.salon_list_item_image.setImageResource(R.drawable.b7); break;
			case 7: holder.salon_list_item_image.setImageResource(R.drawable.b8); break;
			case 8: holder.salon_list_item_image.setImageResource(R.drawable.b9); break;
			default: holder.salon_list_item_image.setImageResource(R.drawable.empty_photo); break;
        	}
        }

        imageLoader.loadImage(mList.get(position).get("icon").toString(), holder.salon_list_item_image, true);
        holder.salon_list_item_title.setText(Html.fromHtml(mList.get(position).get("name").toString()));
        // threadnum is inserted into the count text.
        holder.salon_list_item_count.setText(Html.fromHtml("已有"+mList.get(position).get("threadnum").toString()+"人参加"));
        
        // A new listener is set on every bind so a recycled view opens the salon at its current
        // position; the event name includes the from label given to the constructor.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("沙龙名", mList.get(position).get("name").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击沙龙cell", json);
				Intent i = new Intent(context,SalonDetail.class);
				i.putExtra("ctid", mList.get(position).get("ctid").toString());
				context.startActivity(i);
			}
		});
        
        return convertView;
    }

    public final class ViewHolder {

        private TextView salon_list_item_title;
        private TextView salon_list_item_count;
        private ImageView salon_list_item_image;
        
    }

    /**
     * Sends a like request for thread tid when state is "0" and an unlike request for any other
     * state, both using formhash; the response is ignored.
     */
    class DoLike extends AsyncTask<String, String, String>{
		
		String state = "";
		String tid = "";
		public DoLike(String state, String tid) {
			this.state = state;
			this.tid = tid;
		}
		@Override
		protected String doInBackground(String... arg) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			StringBuilder stringBuilder = new StringBuilder();
			if(state.equals("0")){
				stringBuilder.append(CommonUtil.SERVER_IP).append("forum.php?mod=threadlikecp&op=like&tid=").append(tid).append("&formhash=").append(formhash).append("&androidflag=1");
			}else{
				stringBuilder.append(CommonUtil.SERVER_IP).append("forum.php?mod=threadlikecp&op=unlike&tid=").append(tid).append("&formhash=").append(formhash).append("&androidflag=1");
			}
			jp.makeHttpRequest(stringBuilder.toString(), "GET", params);
			
			return null;
		}
 		
 	}
}
