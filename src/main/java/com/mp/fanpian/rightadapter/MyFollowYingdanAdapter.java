/*
 * Binds a list of movie maps to reusable rows of the my_follow_yingdan_item layout and wires each
 * row's buttons to network tasks, other screens and analytics events sent through ZhugeSDK.
 * getView reuses inflated rows through ViewHolder, fills them from string keys of the row's map,
 * and stores the want-to-see state in the tag of the like-count view. The like button's click
 * listener reads that tag to either toggle the state with DoLike or open the remove-seen dialog.
 * The clickPosition field is shared state: the listeners set it, and showDeleteScore then reads it
 * to find the row it acts on.
 */
package com.mp.fanpian.rightadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.DoDeleteScore;
import com.mp.fanpian.detail.DoScore;
import com.mp.fanpian.left.DoLike;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowYingdanAdapter extends BaseAdapter{
	private String from = "";
	private LayoutInflater mInflater;
	/**
	 * Rows rendered by the adapter; each map must hold every key that getView and the row click
	 * read, or toString on a missing key throws NullPointerException.
	 */
	public List<Map<String, Object>> mList;
	private int width = 0;
	private int height = 0;
	private Context context;
	private ImageLoader imageLoader;
	public String formhash;
	/**
	 * Index of the row last acted on through the remove-seen path, the rate button or a row click;
	 * showDeleteScore relies on it being set before it is called.
	 */
	public int clickPosition  = 0;
	private JSONParser jp;
	private CommonUtil commonUtil;
	private String ctid = "";
	private	String ZhugeName = "";
	private int progress  = 0;
	/**
	 * The context is cast to Activity to read display metrics and later to call
	 * startActivityForResult, so passing a non-Activity context throws ClassCastException. A null
	 * or empty pList is replaced by a new list, so items later added to that caller's empty list
	 * are not shown.
	 */
	public MyFollowYingdanAdapter(Context c,List<Map<String, Object>> pList,String _formhash,String _from,String mctid,String _ZhugeName){
		mInflater = LayoutInflater.from(c);
		context = c;
		formhash = _formhash;
		from = _from;
		ctid = mctid;
		ZhugeName = _ZhugeName;
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
        height = metric.heightPixels; // 屏幕高度（像素）
		if(pList == null || pList.size() <= 0){
			mList = new ArrayList<Map<String,Object>>();
		}else{
			mList = pList;
		}
	}
    
	
	/**
	 * Holds the child views looked up once when a row is inflated; it is stored as the row's tag
	 * so recycled rows skip the findViewById calls.
	 */
	public final class ViewHolder {
		public  ImageView mfyi_movie_image;
		public  ImageView mfyi_movie_movie_start;
		public TextView mfyi_movie_name;
		public TextView mfyi_movie_director;
		public TextView mfyi_movie_staring;
		public TextView mfyi_movie_content;
		public TextView mfyi_movie_comment_count;
		public TextView mfyi_movie_like_count;
		private LinearLayout mfyi_movie_share;
		private LinearLayout mfyi_movie_like_layout;
		private LinearLayout mfyi_movie_comment_layout;
		public TextView mfyi_movie_time;
		public TextView mfyi_movie_like_text;
		public  ImageView mfyi_movie_like_image;
		public ImageView mfyi_movie_comment_image;
		public TextView mfyi_movie_comment_text;
		public TextView mfyi_movie_time_title;
		public TextView mfyi_movie_director_title;
		public TextView mfyi_movie_staring_title;
	}


	public int getCount() {
		return mList.size();
	}


	public Object getItem(int arg0) {
		return mList.get(arg0);
	}


	/**
	 * Returns the position itself, so ids are not stable when the list changes order.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}


	/**
	 * Fills the row at position from mList.get(position) and reassigns every listener on each
	 * call. Recycled views keep the listeners and visibility of their previous row, which is why
	 * every branch below sets both.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_follow_yingdan_item, null);
			holder.mfyi_movie_image = (ImageView) convertView.findViewById(R.id.mfyi_movie_image);
			holder.mfyi_movie_movie_start = (ImageView) convertView.findViewById(R.id.mfyi_movie_movie_start);
			holder.mfyi_movie_like_image = (ImageView) convertView.findViewById(R.id.mfyi_movie_like_image);
			holder.mfyi_movie_name = (TextView) convertView.findViewById(R.id.mfyi_movie_name);
			holder.mfyi_movie_director = (TextView) convertView.findViewById(R.id.mfyi_movie_director);
			holder.mfyi_movie_staring = (TextView) convertView.findViewById(R.id.mfyi_movie_staring);
			holder.mfyi_movie_content = (TextView) convertView.findViewById(R.id.mfyi_movie_content);
			holder.mfyi_movie_comment_count = (TextView) convertView.findViewById(R.id.mfyi_movie_comment_count);
			holder.mfyi_movie_like_count = (TextView) convertView.findViewById(R.id.mfyi_movie_like_count);
			holder.mfyi_movie_share = (LinearLayout) convertView.findViewById(R.id.mfyi_movie_share);
			holder.mfyi_movie_like_layout = (LinearLayout) convertView.findViewById(R.id.mfyi_movie_like_layout);
			holder.mfyi_movie_comment_layout = (LinearLayout) convertView.findViewById(R.id.mfyi_movie_comment_layout);
			holder.mfyi_movie_time = (TextView) convertView.findViewById(R.id.mfyi_movie_time);
			holder.mfyi_movie_like_text = (TextView) convertView.findViewById(R.id.mfyi_movie_like_text);
			holder.mfyi_movie_comment_image = (ImageView) convertView.findViewById(R.id.mfyi_movie_comment_image);
			holder.mfyi_movie_comment_text = (TextView) convertView.findViewById(R.id.mfyi_movie_comment_text);
			holder.mfyi_movie_time_title = (TextView) convertView.findViewById(R.id.mfyi_movie_time_title);
			holder.mfyi_movie_director_title = (TextView) convertView.findViewById(R.id.mfyi_movie_director_title);
			holder.mfyi_movie_staring_title = (TextView) convertView.findViewById(R.id.mfyi_movie_staring_title);
			convertView.setTag(holder);
		}else{//convertView缓存视图
			holder = (ViewHolder)convertView.getTag();

		}
		// The placeholder is shown only when the view's tag is missing or differs from this row's
		// image URL, so a recycled view already showing the same image is not blanked before
		// loading.
		if(holder.mfyi_movie_image.getTag() == null || !holder.mfyi_movie_image.getTag().toString().equals(mList.get(position).get("image").toString())){
			holder.mfyi_movie_image.setImageResource(R.drawable.alpha0);
		}
		imageLoader.loadImage(mList.get(position).get("image").toString(), holder.mfyi_movie_image,true);
		// The like-count tag encodes the row state read by the like button: "2" seen, "1" wanted,
		// "0" neither. For a seen row, scoreold must parse as an integer or parseInt throws
		// NumberFormatException.
		if(mList.get(position).get("isseen").toString().equals("1")){
			//已看过
			int scores = Integer.parseInt(mList.get(position).get("scoreold").toString());
			holder.mfyi_movie_like_image.setImageResource(R.drawable.followed);
			holder.mfyi_movie_like_text.setText("看过");
			holder.mfyi_movie_like_count.setTag("2");
			holder.mfyi_movie_comment_image.setImageResource(R.drawable.star22);
			// Maps the score to a label, for example scoreold "4" gives "4分  比较差". Zero, negative
			// values and values above 10 fall through to the unrated grey icon.
			if(scores == 10){
				holder.mfyi_movie_comment_text.setText(scores+"分 完美");
			}else if(scores == 7){
				holder.mfyi_movie_comment_text.setText(scores+"分 还不错");
			}else if(scores == 8){
				holder.mfyi_movie_comment_text.setText(scores+"分 相当好");
			}else if(scores == 9){
				holder.mfyi_movie_comment_text.setText(scores+"分  棒极了");
			}else if(scores == 6){
				holder.mfyi_movie_comment_text.setText(scores+"分  一般般");
			}else if(scores == 5 || scores == 4 || scores == 3){
				holder.mfyi_movie_comment_text.setText(scores+"分  比较差");
			}else if(scores == 1 || scores == 2){
				holder.mfyi_movie_comment_text.setText(scores+"分  超级烂");
			}else {
				holder.mfyi_movie_comment_image.setImageResource(R.drawable.seed_gary);
				holder.mfyi_movie_comment_text.setText("未评分");
			}
			
		}
		else{
			// Only the exact string "0" counts as not wanted; any other value shows the followed
			// icon.
			if(mList.get(position).get("isliked").toString().equals("0")){
				holder.mfyi_movie_like_count.setTag("0");
				holder.mfyi_movie_like_image.setImageResource(R.drawable.index_follow);//未关注
			}else{
				holder.mfyi_movie_like_count.setTag("1");
				holder.mfyi_movie_like_image.setImageResource(R.drawable.followed);//已关注
			}
			holder.mfyi_movie_like_text.setText("想看");
			holder.mfyi_movie_comment_image.setImageResource(R.drawable.seed_gary);//未看过
			holder.mfyi_movie_comment_text.setText("看过");
			
		}
		
		holder.mfyi_movie_name.setText(mList.get(position).get("subject").toString());
		holder.mfyi_movie_content.setText(Html.fromHtml(mList.get(position).get("message").toString()));
		holder.mfyi_movie_comment_count.setText(mList.get(position).get("replies").toString());
		holder.mfyi_movie_like_count.setText(mList.get(position).get("liketimes").toString());
		
		// A pubdate of "" or "0" hides both the value and its title label; directors and casts
		// below follow the same rule.
		if(!mList.get(position).get("pubdate").toString().equals("") && !mList.get(position).get("pubdate").toString().equals("0")){
			holder.mfyi_movie_time.setVisibility(View.VISIBLE);
			holder.mfyi_movie_time_title.setVisibility(View.VISIBLE);
			holder.mfyi_movie_time.setText(Html.fromHtml(mList.get(position).get("pubdate").toString()));
		}else{
			holder.mfyi_movie_time.setVisibility(View.GONE);
			holder.mfyi_movie_time_title.setVisibility(View.GONE);
		}
		
		if(!mList.get(position).get("directors").toString().equals("") && !mList.get(position).get("directors").toString().equals("0")){
			holder.mfyi_movie_director.setVisibility(View.VISIBLE);
			holder.mfyi_movie_director_title.setVisibility(View.VISIBLE);
			holder.mfyi_movie_director.setText(mList.get(position).get("directors").toString());
		}else{
			holder.mfyi_movie_director.setVisibility(View.GONE);
			holder.mfyi_movie_director_title.setVisibility(View.GONE);
		}
		if(!mList.get(position).get("casts").toString().equals("") && !mList.get(position).get("casts").toString().equals("0")){
			holder.mfyi_movie_staring.setVisibility(View.VISIBLE);
			holder.mfyi_movie_staring_title.setVisibility(View.VISIBLE);
			holder.mfyi_movie_staring.setText(mList.get(position).get("casts").toString());
		}else{
			holder.mfyi_movie_staring.setVisibility(View.GONE);
			holder.mfyi_movie_staring_title.setVisibility(View.GONE);
		}
		
		// The tag is read at click time rather than bind time, so it reflects whatever DoLike or a
		// rebind last stored. A seen row opens the remove-seen dialog instead of toggling.
		holder.mfyi_movie_like_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(holder.mfyi_movie_like_count.getTag().toString().equals("2")){//当前已看
					clickPosition = position;
					showDeleteScore();
				}else{
					JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("类型", "电影");
						eventObject.put("名称", mList.get(position).get("subject").toString());
						if(holder.mfyi_movie_like_count.getTag().toString().equals("1")){
							eventObject.put("操作结果", "取消想看");
						}else{
							eventObject.put("操作结果", "想看");
						}
								
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The event is logged even when the network is unavailable, in which case no
					// DoLike task starts and the row stays unchanged.
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击想看按钮", eventObject);
					MyApplication.clickPosition = position;//点击position记录
					if(commonUtil.isNetworkAvailable()){
						// DoLike receives the image and count views of this row, so they are what
						// it can update.
						new DoLike(context,holder.mfyi_movie_like_image, holder.mfyi_movie_like_count, mList.get(position).get("tid").toString(),formhash).execute();
					}
				}
				
			}
			
		});
		// Opens the rating screen with request code 88; clickPosition is set first so the row can
		// be found when the result comes back.
		holder.mfyi_movie_comment_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("类型", "电影");
					eventObject.put("名称", mList.get(position).get("subject").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(ZhugeName.equals("推荐页")){
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击看过按钮", eventObject);
				}else{
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击看过按钮", eventObject);
				}
				clickPosition = position;//记录当前操作的item
				Intent intent = new Intent(context,DoScore.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				intent.putExtra("title", mList.get(position).get("subject").toString());
				intent.putExtra("formhash", formhash);
				((Activity) context).startActivityForResult(intent, 88);
			}
		});
		// A trailerurl of "0" means there is no trailer. Otherwise the play icon is shown and
		// tapping the poster opens the player, passing the row's title key as the name.
		if(!mList.get(position).get("trailerurl").toString().equals("0")){
			holder.mfyi_movie_movie_start.setVisibility(View.VISIBLE);
			holder.mfyi_movie_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("类型", "电影");
						eventObject.put("名称", mList.get(position).get("subject").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放预告片按钮", eventObject);
					Intent intent = new Intent(context,VideoViewActivity2.class);
					intent.putExtra("url", mList.get(position).get("trailerurl").toString());
					intent.putExtra("name", mList.get(position).get("title").toString());
					intent.putExtra("zhuge", "预告片");
					context.startActivity(intent);
				}
			});
			
		}else{
			holder.mfyi_movie_movie_start.setVisibility(View.GONE);
			// The empty listener replaces a trailer listener left on a recycled view, so tapping a
			// poster without a trailer does not play the previous row's trailer.
			holder.mfyi_movie_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
		}
		// The share button only logs an event; the event name differs when ZhugeName is "推荐页".
		holder.mfyi_movie_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("类型", "电影");
					eventObject.put("名称", mList.get(position).get("subject").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(ZhugeName.equals("推荐页")){
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
				}else{
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
				}
			}
		});
		// Tapping the row opens the detail screen, recording the position both here and in
		// MyApplication.clickPosition.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
				public void onClick(View arg0) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("类型", "电影");
					eventObject.put("名称", mList.get(position).get("title").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击影片cell", eventObject);
				clickPosition = position;
				MyApplication.clickPosition = position;//点击position记录
				Intent intent = new Intent(context,DetailMain.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				// The poster's on-screen position and size are measured at click time and sent
				// with the screen orientation, so DetailMain gets the poster's current bounds.
				int [] scr = new int[2];
				holder.mfyi_movie_image.getLocationOnScreen(scr);
				intent.putExtra("orientation",context.getResources().getConfiguration().orientation);
				intent.putExtra("left", scr[0]);
				intent.putExtra("top", scr[1]);
				intent.putExtra("width", holder.mfyi_movie_image.getWidth());
				intent.putExtra("height", holder.mfyi_movie_image.getHeight());
				intent.putExtra("imageUrl",mList.get(position).get("image").toString());
				intent.putExtra("original_title", mList.get(position).get("original_title").toString());
				intent.putExtra("title", mList.get(position).get("title").toString());
				intent.putExtra("itemratingaverage",mList.get(position).get("itemratingaverage").toString());
				intent.putExtra("itemratingcount",mList.get(position).get("itemratingcount").toString());
				intent.putExtra("pubdate", mList.get(position).get("pubdate").toString());
				intent.putExtra("itemruntime", mList.get(position).get("itemruntime").toString());
				intent.putExtra("directors", mList.get(position).get("directors").toString());
				intent.putExtra("casts", mList.get(position).get("casts").toString());
				intent.putExtra("itemsummary", mList.get(position).get("itemsummary").toString());
				intent.putExtra("message", mList.get(position).get("message").toString());
				intent.putExtra("isliked",mList.get(position).get("isliked").toString());
				context.startActivity(intent);
			}
		});
			
		return convertView;
	}
	/**
	 * Sends a like or unlike request for one thread, built from the adapter's formhash and the
	 * given tid. The server response is ignored and doInBackground returns null.
	 */
	class DoLikes extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 String url = "";
			 // Only state "0" sends like; any other value, including "", sends unlike.
			 if(state.equals("0")){//当前未like,点击喜欢
				 url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=like"
							+ "&tid="+tid+""
							+ "&formhash="+formhash+""
							+ "&androidflag=1";
			 }else{
				 url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=unlike"
							+ "&tid="+tid+""
							+ "&formhash="+formhash+""
							+ "&androidflag=1";
			 }
			 jp.makeHttpRequest(url, "GET", params);
			 return null;
		}
		/**
		 * State and tid are assigned in the constructor, so they are set before execute starts
		 * doInBackground.
		 */
		String state = "";
		String tid = "";
		public DoLikes(String mState, String mTid) {
			state = mState;
			tid = mTid;
		}
	}
	
	//取消看过确认框
	public void showDeleteScore(){
		View inputDialogView = LayoutInflater.from(context).inflate(R.layout.exit, null);
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		// Zero spacing lets the inflated exit layout fill the dialog.
		dialog.setView(inputDialogView, 0, 0, 0, 0);
		dialog.show();
		TextView exit_title = (TextView) inputDialogView.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialogView.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialogView.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialogView.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("是否取消看过");
		exit_message.setText("若取消看过，您的评分也将被删除");
		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When offline, OK just closes the dialog and the row keeps its seen state.
				if(!commonUtil.isNetworkAvailable()){
					dialog.dismiss();
					return;
				}
				//更改界面状态
				String currentrid = mList.get(clickPosition).get("tid").toString();//获取该项对应的tid
				mList.get(clickPosition).put("isseen", "0");
				mList.get(clickPosition).put("isliked", "0");
				MyFollowYingdanAdapter.this.notifyDataSetChanged();
				//提交到服务器删除评分
				if(commonUtil.isNetworkAvailable()){
					// DoDeleteScore receives the shared JSONParser along with the tid and
					// formhash.
					new DoDeleteScore(jp,currentrid,formhash).execute();
				}
				dialog.dismiss();
			}
		});
	}
}
