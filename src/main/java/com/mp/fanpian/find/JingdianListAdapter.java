/*
 * Binds rows of classic movie lines, each a map with image, subject, intro, liketimes, replies,
 * isliked and tid, to jingdian_list_item views and handles taps on them. Inflated views are reused
 * through a ViewHolder kept in the view's tag. Tapping the like icon flips the like state and
 * count at once, both on screen and in the row's map, then DoLike sends a like or unlike request
 * in the background without reading the reply. The other taps open SalonComment or FindTaici with
 * the row's tid.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.right.FindTaici;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class JingdianListAdapter extends BaseAdapter{
    private LayoutInflater mInflater;  
    private JSONParser jp;
    private int width = 0;
    private int height = 0;
    private ImageLoader imageLoader;
    /**
     * Sent with every like or unlike request; it is fixed when the adapter is constructed.
     */
    private String formhash;
    
    /**
     * Public so callers can replace or extend it; the constructor never leaves it null, because a
     * null or empty input list is replaced by a new ArrayList.
     */
    public List<Map<String,Object>> mList;
    private Context context;
    private CommonUtil commonUtil;
    
    public JingdianListAdapter(Context context,List<Map<String,Object>> pList,String pformhash){  
         mInflater = LayoutInflater.from(context);   
         this.context = context;
         this.formhash = pformhash;
         commonUtil = new CommonUtil(context);
         jp = new JSONParser(context);
         imageLoader = ImageLoader.getInstance();
         DisplayMetrics dm = new DisplayMetrics();  
         ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
         width = dm.widthPixels;
         height = dm.heightPixels;
         if(pList != null && pList.size()>0){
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
         // The row position doubles as the item id.
         return position;  
    }

    public View getView(final int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder;  
		// A ViewHolder is created only when a new view is inflated, then stored as its tag; a
		// recycled view gets its holder back from the tag.
		if (convertView == null) {     
            holder=new ViewHolder();    
            convertView = mInflater.inflate(R.layout.jingdian_list_item, null);   
            
            holder.jingdian_list_item_like_layout = (LinearLayout)convertView.findViewById(R.id.jingdian_list_item_like_layout);
            holder.jingdian_list_item_comment_layout = (LinearLayout)convertView.findViewById(R.id.jingdian_list_item_comment_layout);
            holder.jingdian_list_item_image = (ImageView)convertView.findViewById(R.id.jingdian_list_item_image);
            holder.jingdian_list_item_like_image = (ImageView)convertView.findViewById(R.id.jingdian_list_item_like_image);
            holder.jingdian_list_item_comment_image = (ImageView)convertView.findViewById(R.id.jingdian_list_item_comment_image);
            
            holder.jingdian_list_item_desc = (TextView) convertView.findViewById(R.id.jingdian_list_item_desc);
            holder.jingdian_list_item_title = (TextView) convertView.findViewById(R.id.jingdian_list_item_title);
            holder.jingdian_list_item_like_count = (TextView) convertView.findViewById(R.id.jingdian_list_item_like_count);
            holder.jingdian_list_item_comment_count = (TextView) convertView.findViewById(R.id.jingdian_list_item_comment_count);
            convertView.setTag(holder);    
        }else {     
            holder = (ViewHolder)convertView.getTag();    
        }  
		
		// The placeholder is set first, so a recycled view does not show the previous row's
		// picture while the new one loads.
		holder.jingdian_list_item_image.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(mList.get(position).get("image").toString(), holder.jingdian_list_item_image,true);
		
		// The subject is prefixed with two dashes, and both the title and the intro are parsed as
		// HTML.
		holder.jingdian_list_item_title.setText(Html.fromHtml("— — "+mList.get(position).get("subject").toString()));
		holder.jingdian_list_item_desc.setText(Html.fromHtml(mList.get(position).get("intro").toString()));
		
		
		holder.jingdian_list_item_like_count.setText(mList.get(position).get("liketimes").toString());
		holder.jingdian_list_item_comment_count.setText(mList.get(position).get("replies").toString());
		// The icon's tag mirrors isliked as "1" or "0"; the click handler reads the tag rather
		// than the map.
		if(mList.get(position).get("isliked").toString().equals("1")){
			holder.jingdian_list_item_like_image.setImageResource(R.drawable.salon_liked);
			holder.jingdian_list_item_like_image.setTag("1");
		}else{
			holder.jingdian_list_item_like_image.setImageResource(R.drawable.salon_like);
			holder.jingdian_list_item_like_image.setTag("0");
		}
		// Listeners are attached again on every bind, so each one captures the position of the row
		// currently shown.
		holder.jingdian_list_item_like_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPre = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				String uid = sharedPre.getString("uid", "");
				// An empty stored uid means no user is logged in, so the login screen opens and
				// nothing changes.
				if(uid.equals("")){
					context.startActivity(new Intent(context,Login.class));
				}else{
					if(holder.jingdian_list_item_like_image.getTag().toString().equals("1")){
						holder.jingdian_list_item_like_image.setImageResource(R.drawable.salon_like);
						holder.jingdian_list_item_like_image.setTag("0");
						// For example, with liketimes "5" and the row liked, the count shows 4,
						// "4" is stored back as a String, and DoLike("1") sends unlike. parseInt
						// throws NumberFormatException if liketimes is not an integer.
						int like = Integer.parseInt(mList.get(position).get("liketimes").toString())-1;
						holder.jingdian_list_item_like_count.setText(like+"");
						
						mList.get(position).put("isliked", "0");
						mList.get(position).put("liketimes", like+"");
						// Offline, no request is sent, but the local change stays in the view and
						// the map.
						if(commonUtil.isNetworkAvailable()){
							new DoLike("1",mList.get(position).get("tid").toString()).execute();
						}
					}else{
						holder.jingdian_list_item_like_image.setImageResource(R.drawable.salon_liked);
						holder.jingdian_list_item_like_image.setTag("1");
						int like = Integer.parseInt(mList.get(position).get("liketimes").toString())+1;
						holder.jingdian_list_item_like_count.setText(like+"");
						
						mList.get(position).put("isliked", "1");
						mList.get(position).put("liketimes", like+"");
						if(commonUtil.isNetworkAvailable()){
							new DoLike("0",mList.get(position).get("tid").toString()).execute();
						}
					}
				}
			}
		});
		// Both the like area and the comment area open SalonComment for the row's tid.
		holder.jingdian_list_item_like_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SalonComment.class);
				intent.putExtra("tid",  mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		holder.jingdian_list_item_comment_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SalonComment.class);
				intent.putExtra("tid",  mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		holder.jingdian_list_item_comment_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SalonComment.class);
				intent.putExtra("tid",  mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		// Tapping anywhere else on the row opens FindTaici for its tid.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FindTaici.class);
				intent.putExtra("tid",  mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
			
		});
        return convertView;  
   }   
   public final class ViewHolder{
	   private LinearLayout jingdian_list_item_like_layout;
	   private LinearLayout jingdian_list_item_comment_layout;
	   private ImageView jingdian_list_item_image;
	   private ImageView jingdian_list_item_like_image;
	   private ImageView jingdian_list_item_comment_image;
	   
	   private TextView jingdian_list_item_title;
	   private TextView jingdian_list_item_desc;
	   
	   private TextView jingdian_list_item_like_count;
	   private TextView jingdian_list_item_comment_count;
   }
   
    /**
     * state "0" sends op=like and any other value sends op=unlike; the request carries the
     * adapter's formhash.
     */
    class DoLike extends AsyncTask<String, String, String>{
    	String state = "";
    	String tid = "";
    	public DoLike(String pstate,String ptid){
    		state = pstate;
    		tid = ptid;
    	}
		@Override
		protected String doInBackground(String... args0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";
			if(state.equals("0")){
				url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=like&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}else{
				url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=unlike&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}
			// The response is discarded, so a failed request leaves the local like state changed.
			jp.makeHttpRequest(url, "GET", params);
			return null;
		}
    }
}
