/*
 * Binds a list of review rows, each a map of string-keyed fields, to list item views. It sizes
 * each cover image to the screen width and loads it through the shared ImageLoader. getView fills
 * a new or recycled item through its ViewHolder and attaches click handlers. The like icon toggles
 * the row's liked state locally and, when the network is available, starts a DoLike task; the like
 * and comment areas open SalonComment, and the whole item opens FindYingping, each passing the
 * row's tid. Like toggles write isliked and liketimes back into mList, so a redrawn row shows the
 * new state.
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
import com.mp.fanpian.right.FindYingping;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class YingpingListAdapter extends BaseAdapter{

	private LayoutInflater 			mInflater;
	/**
	 * Public so the owning screen can replace or extend the rows; getView reads every field from
	 * here by position.
	 */
	public List<Map<String, Object>> mList;
	private Context context;	
	private CommonUtil commonUtil;
	private ImageLoader imageLoader;
	/**
	 * Screen width in pixels, read once in the constructor and used as the width of every cover
	 * image.
	 */
	private int width = 0;
	private int height = 0;
	private JSONParser jp;
	/**
	 * Sent with every like or unlike request made by DoLike.
	 */
	private String formhash = "";
	
	/**
	 * The context is cast to Activity to read the display metrics, so it must be an Activity. A
	 * null or empty list is swapped for a new ArrayList, so getCount returns 0; a non-empty list
	 * is kept as the same reference, not copied.
	 */
	public YingpingListAdapter(Context context,List<Map<String, Object>> pList,String formhash)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash = formhash;
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		imageLoader = ImageLoader.getInstance();
    	DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		if(pList!=null && pList.size()>0)
		{
			mList = pList;
		}
		else 
		{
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
		// The row position doubles as its id.
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;  
		// A new view is inflated and its children looked up once; a recycled view reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) 
		{  
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.yingping_list_item, null);
			holder.yingping_list_item_like_layout = (LinearLayout)convertView.findViewById(R.id.yingping_list_item_like_layout);
			holder.yingping_list_item_comment_layout = (LinearLayout)convertView.findViewById(R.id.yingping_list_item_comment_layout);
			holder.yingping_list_item_image = (ImageView)convertView.findViewById(R.id.yingping_list_item_image);
			holder.yingping_list_item_like_image = (ImageView)convertView.findViewById(R.id.yingping_list_item_like_image);
			holder.yingping_list_item_comment_image = (ImageView)convertView.findViewById(R.id.yingping_list_item_comment_image);
			
			holder.yingping_list_item_title = (TextView)convertView.findViewById(R.id.yingping_list_item_title);
			holder.yingping_list_item_desc = (TextView)convertView.findViewById(R.id.yingping_list_item_desc);
			holder.yingping_list_item_like_count = (TextView)convertView.findViewById(R.id.yingping_list_item_like_count);
			holder.yingping_list_item_comment_count = (TextView)convertView.findViewById(R.id.yingping_list_item_comment_count);
			convertView.setTag(holder);  
		}  
		else 
		{  
			holder = (ViewHolder) convertView.getTag();  
		}  
		
		
		
		// 图片尺寸计算
		if(!mList.get(position).get("width").toString().equals(""))
		{
			// Reached only when the width field is non-empty. The image spans the screen width,
			// and its height keeps the source ratio with integer division: for a 1080-pixel screen
			// and a 600x400 image, the height is 1080*400/600 = 720. When width is empty, the
			// layout params keep whatever size they already had.
			int iWidth = Integer.parseInt(mList.get(position).get("width").toString());
			int iHeight = Integer.parseInt(mList.get(position).get("height").toString());
			ViewGroup.LayoutParams linearParams = holder.yingping_list_item_image.getLayoutParams();
			linearParams.width = width;
			linearParams.height = width*iHeight/iWidth;
		}
		
		// The placeholder goes in first so that a recycled view does not show the previous row's
		// picture while the new one loads.
		holder.yingping_list_item_image.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(mList.get(position).get("image").toString(), holder.yingping_list_item_image, true);
		// Subject and intro may carry markup, so they pass through Html.fromHtml before display.
		holder.yingping_list_item_title.setText(Html.fromHtml(mList.get(position).get("subject").toString()));
		holder.yingping_list_item_desc.setText(Html.fromHtml(mList.get(position).get("intro").toString()));
		holder.yingping_list_item_like_count.setText(mList.get(position).get("liketimes").toString());
		holder.yingping_list_item_comment_count.setText(mList.get(position).get("replies").toString());
		
		// The icon's tag mirrors isliked, so the click handler reads the current state from the
		// view rather than from the map.
		if(mList.get(position).get("isliked").toString().equals("1"))
		{
			holder.yingping_list_item_like_image.setImageResource(R.drawable.salon_liked);
			holder.yingping_list_item_like_image.setTag("1");
		}
		else 
		{
			holder.yingping_list_item_like_image.setImageResource(R.drawable.salon_like);
			holder.yingping_list_item_like_image.setTag("0");
		}
		
		// 喜欢
		holder.yingping_list_item_like_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty stored uid means no user is logged in, so the click opens Login and
				// changes nothing.
				SharedPreferences userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				String myuid = userinfo.getString("uid", "");
				if(myuid.equals(""))
				{
					context.startActivity(new Intent(context,Login.class));
				}
				else 
				{
					// Unlike branch, taken when the row is currently liked. For example, liketimes
					// "5" becomes 4 on screen and in the map. DoLike gets "1", which sends
					// op=unlike.
					if(holder.yingping_list_item_like_image.getTag().toString().equals("1"))
					{
						holder.yingping_list_item_like_image.setImageResource(R.drawable.salon_like);
						holder.yingping_list_item_like_image.setTag("0");
						int likeCount = Integer.parseInt(mList.get(position).get("liketimes").toString())-1;
						holder.yingping_list_item_like_count.setText(likeCount+"");
						mList.get(position).put("isliked", "0");
						mList.get(position).put("liketimes",likeCount+"");
						// Offline, the icon, count and map still change but no request is sent.
						if(commonUtil.isNetworkAvailable())
						{
							new DoLike("1",mList.get(position).get("tid").toString()).execute();
						}
					}
					else 
					{
						// Like branch: the count goes up by one and DoLike gets "0", which sends
						// op=like.
						holder.yingping_list_item_like_image.setImageResource(R.drawable.salon_liked);
						holder.yingping_list_item_like_image.setTag("1");
						int likeCount = Integer.parseInt(mList.get(position).get("liketimes").toString())+1;
						holder.yingping_list_item_like_count.setText(likeCount+"");
						mList.get(position).put("isliked", "1");
						mList.get(position).put("liketimes",likeCount+"");
						if(commonUtil.isNetworkAvailable())
						{
							new DoLike("0",mList.get(position).get("tid").toString()).execute();
						}
					}
				}
			}
		});
		
		
		// 喜欢
		holder.yingping_list_item_like_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The like-count area also opens the comment screen for this row's tid, exactly as
				// the comment area and comment icon do.
				Intent salonComment = new Intent(context,SalonComment.class);
				salonComment.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(salonComment);
			}
		});
		
		// 评论
		holder.yingping_list_item_comment_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent salonComment = new Intent(context,SalonComment.class);
				salonComment.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(salonComment);
			}
		});
		
		
		
		holder.yingping_list_item_comment_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent salonComment = new Intent(context,SalonComment.class);
				salonComment.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(salonComment);
			}
		});
		
		
		// 点击
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping anywhere else on the item opens the detail screen for this tid.
				Intent findYingping = new Intent(context,FindYingping.class);
				findYingping.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(findYingping);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 缓存ViewHolder提高性能
	 *
	 */
	public final class ViewHolder {  
		private LinearLayout yingping_list_item_like_layout;
		private LinearLayout yingping_list_item_comment_layout;
		private ImageView yingping_list_item_image;
		private ImageView yingping_list_item_like_image;
		private ImageView yingping_list_item_comment_image;
		private TextView yingping_list_item_title;
		private TextView yingping_list_item_desc;
		private TextView yingping_list_item_like_count;
		private TextView yingping_list_item_comment_count;
	}
	
	
	/**
	 * Sends a like or unlike GET for one thread. state holds the row's state before the click: "0"
	 * selects op=like, and any other value selects op=unlike. The response is ignored, so a failed
	 * request leaves the already-toggled UI as it is.
	 */
	class DoLike extends AsyncTask<String, String, String> {
		
		String state = "";
		String tid = "";
		
		public DoLike(String state,String tid)
		{
			this.state = state;
			this.tid = tid;
		}
		protected String doInBackground(String... args) 
		{	
			 // 要上传的参数
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        
	        String GetDataUrl = "";
	        if(state.equals("0"))
	        {
	        	GetDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=like&tid="
	        				 +tid+"&formhash="+formhash+"&androidflag=1";
	        }
	        else 
	        {
	        	GetDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=unlike&tid="
		        				 +tid+"&formhash="+formhash+"&androidflag=1";
	        }
	       
			// params stays empty; tid, formhash and the flag all travel in the query string.
			jp.makeHttpRequest(GetDataUrl, "GET", params);
			
			return null;
		}
	}
}
