/*
 * Shows a paged grid of the threads a user has liked, each row joined with its movie data, loaded
 * page by page from the server. The inner GetShowData task builds the request URL in the
 * background, parses one page into mapList, and then, on the UI thread, either creates a new
 * adapter for the first page or appends the rows to the existing adapter. The scroll callbacks
 * start the next page only when the grid stops at its last item, the server has reported more
 * pages and no load-more task is running. The task and the activity share page, mapList, nextpage,
 * formhash, shareImage and nextpageTag, which the background step writes and onPostExecute then
 * reads.
 */
package com.mp.fanpian.userinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.GridViewWithHeaderAndFooter;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikes2 extends SwipeBackActivity implements OnScrollListener{
	
	private ImageView my_likes2_back,my_likes2_share;
	private TextView my_likes2_controll,my_likes2_nodata;
	private LinearLayout my_likes2_nodata_layout;
	private View my_likes_footer_view;
    private TextView my_likes_footer_text;
    private RelativeLayout my_likes2_pro,my_likes2_title_layout;
	private EasyProgress my_like2_progress;
	private CommonUtil commonUtil=new CommonUtil(this);
	private JSONParser jp;
	private GridViewWithHeaderAndFooter my_likes2_gridview;
	/**
	 * DRAG_INDEX asks for page 1 and a fresh adapter, while DRAG_MORE asks for the following page
	 * and appends it to the adapter already set.
	 */
	private int DRAG_INDEX=1,DRAG_MORE=2;
	/**
	 * Reset to 1 by a DRAG_INDEX load, raised by one for each DRAG_MORE load, and lowered again
	 * when a load gets no response.
	 */
	private int page=1;
	/**
	 * Holds only the rows of the most recently fetched page, because doInBackground replaces it on
	 * every run.
	 */
	private List<Map<String,Object>> mapList=new ArrayList<Map<String,Object>>();
	/**
	 * nextpage is the server's flag, and "1" means another page exists. fromuid stays empty unless
	 * the intent carries a uid. shareImage comes from the first row of page 1.
	 */
	private String nextpage="",formhash="",uid="",fromuid="",shareImage="";
	/**
	 * Cleared when a DRAG_MORE task starts and set again in onPostExecute, so at most one
	 * load-more request runs at a time.
	 */
	private boolean nextpageTag=true;
	private int lastItemIndex=0;
	private MyLikes2Adapter myLikesAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(MyLikes2.this);
		setContentView(R.layout.my_likes2);
		this.overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp=new JSONParser(this);
		initAttr();
		// Without a network, no task starts and the page stays unloaded.
		if (commonUtil.isNetworkAvailable()==true) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}
	private void initAttr(){
		SharedPreferences sharedPreferences=this.getSharedPreferences("userinfo", MODE_PRIVATE);
		uid=sharedPreferences.getString("uid", "");
		if(this.getIntent().getStringExtra("uid")!=null){
			fromuid = this.getIntent().getStringExtra("uid");
		}
		my_likes2_gridview=(GridViewWithHeaderAndFooter)findViewById(R.id.my_likes2_gridview);
		my_likes2_gridview.setOnScrollListener(this);
		initFooter();
		my_likes2_back=(ImageView)findViewById(R.id.my_likes2_back);
		my_likes2_pro=(RelativeLayout)findViewById(R.id.my_likes2_pro);
		my_like2_progress=(EasyProgress)findViewById(R.id.my_like2_progress);
		my_likes2_controll=(TextView)findViewById(R.id.my_likes2_controll);
		my_likes2_nodata=(TextView)findViewById(R.id.my_likes2_nodata);
		my_likes2_nodata_layout=(LinearLayout)findViewById(R.id.my_likes2_nodata_layout);
		my_likes2_share=(ImageView)findViewById(R.id.my_likes2_share);
		my_likes2_title_layout=(RelativeLayout)findViewById(R.id.my_likes2_title_layout);
		// Tapping the title bar scrolls the grid back to its first row.
		my_likes2_title_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				my_likes2_gridview.smoothScrollToPosition(0);
			}
		});
		my_likes2_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(MyLikes2.this, "V3.1_想看页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
				
			}
		});
	}
	private void initFooter(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View footer = inflater.inflate(R.layout.my_likes_footer, null);
		my_likes_footer_view=footer.findViewById(R.id.my_likes_footer_view);
		my_likes_footer_text=(TextView)footer.findViewById(R.id.my_likes_footer_text);
		my_likes_footer_text.setTag("0");
		// The footer is attached here, before GetShowData sets any adapter on the grid.
		my_likes2_gridview.addFooterView(footer);
	}
	public void onBackPressed(){
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_想看页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this); 
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Marks the position just past the last visible row; for example, first 6 plus 8 visible
		// gives 14, which matches getCount() when the grid holds 14 items and its end is on
		// screen.
		lastItemIndex=firstVisibleItem+visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
		// Load-more is checked only once scrolling comes to rest, and only when the end is
		// visible, nextpage is "1" and no other load is running.
		if(lastItemIndex==arg0.getCount() && nextpage.equals("1") && nextpageTag==true){
			if (commonUtil.isNetworkAvailable()==true) {
				// Cleared before execute, so later idle events cannot start a second task for the
				// same page.
				nextpageTag=false;
				new GetShowData(DRAG_MORE).execute();				
			}
		}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(my_like2_progress!=null && my_like2_progress.getVisibility() == View.VISIBLE){
			my_like2_progress.setVisibility(View.GONE);
		}
	}
	class GetShowData extends AsyncTask<String, String, String> {
		/**
		 * Set to false only when the HTTP request returns null, which sends onPostExecute into its
		 * failure branch.
		 */
		boolean Net=true;
		private int index;
		public GetShowData(int index){
			this.index=index;
		}
		@Override
		protected String doInBackground(String... params) {
			String Url;
			// page is changed on the background thread before the URL is built; a DRAG_MORE load
			// after page 1 requests page 2.
			if(index==DRAG_INDEX){
				page=1;
			}else{
				page++;
			}
			// A new list for each run means a DRAG_MORE load hands over only the new page's rows
			// for appending.
			mapList=new ArrayList<Map<String,Object>>();
            List<NameValuePair> MyParam = new ArrayList<NameValuePair>();
            // With no fromuid, a non-empty uid picks the user's own space and an empty uid falls
            // back to the device-id list; a fromuid picks that user's space. Every URL ends with
            // the page number.
            if(fromuid.equals("")){
            	if(!uid.equals("")){
            		Url=CommonUtil.SERVER_IP+"home.php?mod=space&do=threadlike&from=space&androidflag=1&page="+page;
            	}else{
            		Url=CommonUtil.SERVER_IP+"forum.php?mod=threadlikelist_deviceid&androidflag=1&deviceid="+MyApplication.deviceid+"&page="+page;
            	}
            }else{
            	Url=CommonUtil.SERVER_IP+"home.php?mod=space&uid="+fromuid+"&do=threadlike&from=space&androidflag=1&page="+page;
            }
            // All parameters are in the GET URL, so the parameter list stays empty.
            JSONObject json = jp.makeHttpRequest(Url,"GET", MyParam);
            if(json==null){
            	Net=false;
            }else{
            	try {
					JSONObject data=json.getJSONObject("data");
					// formhash and nextpage are overwritten by every page, so the values from the
					// last response win.
					formhash=data.getString("formhash");
					nextpage=data.getString("nextpage");
					JSONArray jsons=data.getJSONArray("list");
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject c = jsons.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("collections",c.get("collections"));
						map.put("author", c.get("author"));
						map.put("authorid", c.get("authorid"));
						map.put("dateline", c.get("dateline"));
						map.put("special", c.get("special"));
						map.put("message", c.get("message"));
						map.put("isliked", c.get("isliked"));
						JSONObject moviedata=c.getJSONObject("moviedata");
						// Only the first row of page 1 supplies the image that the share popup
						// uses.
						if(page==1 && i==0){
							shareImage=CommonUtil.SERVER_IP+moviedata.get("image");
						}
						map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
						map.put("title", moviedata.get("title"));
						map.put("original_title", moviedata.get("original_title"));
						map.put("pubdate", moviedata.get("pubdate"));
						map.put("itemratingaverage", moviedata.get("itemratingaverage"));
						map.put("itemratingcount", moviedata.get("itemratingcount"));
						map.put("itemsummary", moviedata.get("itemsummary"));
						map.put("itemruntime", moviedata.get("itemruntime"));
						map.put("directors", moviedata.get("directors"));
						map.put("casts", moviedata.get("casts"));
						map.put("trailerurl", moviedata.get("trailerurl"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
			return null;
		}
      @Override
      protected void onPostExecute(String result) {
          super.onPostExecute(result);
          // Allows load-more again, whether or not this load succeeded.
          nextpageTag=true;
          my_like2_progress.setVisibility(View.GONE);
          if(Net==true){
          // The first-page branch rebuilds the empty state, share button, manage button and
          // adapter.
          if(index==DRAG_INDEX){
	          boolean deleteState=false;
	          if(mapList.size()==0){
		    	my_likes2_share.setVisibility(View.GONE);
	    		// The user's own list, meaning no fromuid or a fromuid equal to uid, gets a
	    		// tappable prompt that opens ScrollPage; another user's list gets plain text.
	    		if(fromuid.equals("") ||fromuid.equals(uid)){
	    			my_likes2_nodata.setText(Html.fromHtml("你还没有想看的电影？<font color='#b92a25'> 点击这里</font> 发现更多精彩"));
	    			my_likes2_nodata.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(MyLikes2.this,ScrollPage.class));
						}
					});
	    		}else{
	    			my_likes2_nodata.setText("TA还没有想看的电影");
	    		}
	    		my_likes2_nodata_layout.setVisibility(View.VISIBLE);
	    		my_likes2_controll.setVisibility(View.GONE);
	    	  }else{
	    		my_likes2_share.setVisibility(View.VISIBLE);
	    	    my_likes2_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							// The share text depends on the intent extras: "mynumber" for the
							// user's own list, otherwise "henumber" with "username". When neither
							// extra is present, the tap does nothing.
							if(MyLikes2.this.getIntent().getStringExtra("mynumber")!=null){
								String mynumber=MyLikes2.this.getIntent().getStringExtra("mynumber");
								new SharePopup(MyLikes2.this, "我想看的电影", "这是我想看的"+mynumber+"部电影，拿去不谢。", shareImage, CommonUtil.SERVER_IP+"home.php?mod=space&uid="+uid+"&do=threadlike&from=space");
							}else if(MyLikes2.this.getIntent().getStringExtra("henumber")!=null){
								String henumber=MyLikes2.this.getIntent().getStringExtra("henumber");
								String hename=MyLikes2.this.getIntent().getStringExtra("username");
								new SharePopup(MyLikes2.this, hename+"想看的电影", "这是"+hename+"想看的"+henumber+"部电影，拿去不谢。", shareImage, CommonUtil.SERVER_IP+"home.php?mod=space&uid="+fromuid+"&do=threadlike&from=space");
							}
					}
				});
	    		// The manage button appears only when no fromuid was given; deleteState is true
	    		// only for another user's list and is passed to the adapter.
	    		if(fromuid.equals("")){
	    			my_likes2_controll.setVisibility(View.VISIBLE);
		    		deleteState=false;
	    		}else{
	    			deleteState=true;
	    			my_likes2_controll.setVisibility(View.GONE);
	    		}
	    		my_likes2_nodata_layout.setVisibility(View.GONE);
	    		my_likes2_controll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap flips the adapter's controllFlag and swaps the button label
						// between its two texts, then redraws the grid.
						if(myLikesAdapter!=null){
						if(myLikesAdapter.controllFlag){
							myLikesAdapter.controllFlag=false;
							my_likes2_controll.setText("管理");
							ZhugeSDK.getInstance().onEvent(MyLikes2.this, "V3.1_想看页点击完成按钮");
						}else{
							myLikesAdapter.controllFlag=true;
							my_likes2_controll.setText("完成");
							ZhugeSDK.getInstance().onEvent(MyLikes2.this, "V3.1_想看页点击管理按钮");
						}
						}
						myLikesAdapter.notifyDataSetChanged();
					}
				});
	    	  }
	          my_likes2_pro.setVisibility(View.GONE);
	          // The adapter is built from page 1's list; later pages are appended to its mList.
	          myLikesAdapter=new MyLikes2Adapter(MyLikes2.this, mapList,formhash,deleteState,false);
	          my_likes2_gridview.setAdapter(myLikesAdapter);
	          myLikesAdapter.gridview=my_likes2_gridview;
	          // The footer text shows while more pages exist; the footer view shows once the last
	          // page has loaded.
	          if (nextpage.equals("1")) {
	        	  my_likes_footer_text.setVisibility(View.VISIBLE);
	        	  my_likes_footer_view.setVisibility(View.GONE);
					}else{
						my_likes_footer_text.setVisibility(View.GONE);
						my_likes_footer_view.setVisibility(View.VISIBLE);
					}
          }else{
        	  // Appends only the newly fetched page, because mapList was replaced at the start of
        	  // this run.
        	  myLikesAdapter.mList.addAll(mapList);
        	  myLikesAdapter.notifyDataSetChanged();
        	  myLikesAdapter.gridview=my_likes2_gridview;
        	  if (nextpage.equals("1")) {
	        	  my_likes_footer_text.setVisibility(View.VISIBLE);
	        	  my_likes_footer_view.setVisibility(View.GONE);
					}else{
						my_likes_footer_text.setVisibility(View.GONE);
						my_likes_footer_view.setVisibility(View.VISIBLE);
					}
          }
         }else{
            	// Undoes the increment made in doInBackground, so a failed page 2 brings page back
            	// to 1 and the next DRAG_MORE asks for page 2 again; page 1 is never lowered.
            	if(page>1){
            		page--;
            	}
            	CommonUtil.setNetworkMethod(MyLikes2.this);
            }
      }
	}
}
