/*
 * Shows a paged list of short video clips fetched from the server's movieclip endpoint, with
 * pull-to-refresh and load-more driven by the drag list's callbacks. onCreate and onRefresh start
 * a GetDuanpian task in refresh mode, which resets the shared page to 1 and replaces the adapter's
 * rows; onLoadMore starts one in append mode, which advances page and adds rows. Each response's
 * nextpage value decides whether the list reports that no pages remain. onResume either reloads
 * for a newly logged-in user or copies a pending like change from MyApplication into the clicked
 * row.
 */
package com.mp.fanpian.find;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.paihang.Paihang;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.DragListViewNoFooter.OnRefreshLoadingMoreListener;
import com.mp.fanpian.utils.EasyProgress;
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

	/**
	 * 电影片段(其实是短片)
	 */
public class MovieClip extends SwipeBackActivity implements OnRefreshLoadingMoreListener{
	
	private RelativeLayout yingping_list_pro;
	private EasyProgress yingping_list_progress;
	private DragListViewNoFooter yingping_list_listview;
	private ImageView yingping_list_back;
	private TextView yingping_list_title;
	private RelativeLayout yingping_list_title_layout;
	private ImageView yingping_list_paihang;
	
	private CommonUtil commonUtil=new CommonUtil(this);
	/**
	 * DRAG_INDEX selects refresh mode (page reset to 1, rows replaced); DRAG_MORE selects append
	 * mode (page advanced, rows added).
	 */
	private int DRAG_INDEX=1,DRAG_MORE=2;//刷新，加载更多
	private JSONParser jp;
	/**
	 * Last page requested; changed only in GetDuanpian.onPreExecute and rolled back there on
	 * failure.
	 */
	private int page=1;
	private String uid="",nextpage="",formhash="";
	/**
	 * Stays null until the first successful refresh, which is why onResume checks it before use.
	 */
	private IndexFind2Adapter indexFind2Adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingping_list);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp=new JSONParser(this);
		initAttr();		
		// With no network no task starts, so the progress view stays visible until a later refresh
		// succeeds or fails.
		if(commonUtil.isNetworkAvailable()){
			new GetDuanpian(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		// The uid read here is the baseline onResume compares against to detect a user switch.
		SharedPreferences userinfo=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid=userinfo.getString("uid","");
		
		yingping_list_listview=(DragListViewNoFooter) findViewById(R.id.yingping_list_listview);
		// Registers this activity so pulling down calls onRefresh and reaching the end calls
		// onLoadMore.
		yingping_list_listview.setOnRefreshListener(this);
		yingping_list_back=(ImageView) findViewById(R.id.yingping_list_back);
		yingping_list_title=(TextView) findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("电影片段");
		yingping_list_pro=(RelativeLayout) findViewById(R.id.yingping_list_pro);
		yingping_list_progress=(EasyProgress) findViewById(R.id.yingping_list_progress);
		yingping_list_title_layout=(RelativeLayout) findViewById(R.id.yingping_list_title_layout);
		yingping_list_paihang=(ImageView) findViewById(R.id.yingping_list_paihang);
		yingping_list_paihang.setVisibility(View.VISIBLE);
		// Tapping the title bar scrolls the list back to its first row.
		yingping_list_title_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		yingping_list_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//记录诸葛统计
				ZhugeSDK.getInstance().onEvent(MovieClip.this, "V3.1_短片页点击退出按钮");
				finish();
				// Called after finish so the exit uses the reverse slide animation.
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		yingping_list_paihang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens Paihang with a "title" extra equal to this screen's title.
				Intent Paihang=new Intent(MovieClip.this, Paihang.class);
				Paihang.putExtra("title", "电影片段");
				startActivity(Paihang);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//记录诸葛统计
		ZhugeSDK.getInstance().onEvent(this, "V3.1_短片页点击系统退出按钮");
		// Applied after super.onBackPressed finishes the activity, matching the back button's exit
		// animation.
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
		
	}
	
	@Override
	public  void onResume(){
		String nowUid=getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid","");
		// A different uid means like states may differ for the new user, so the whole list is
		// fetched again from page 1.
		if(!uid.equals(nowUid)){//换了用户登录，需刷新
			uid=nowUid;
			if(commonUtil.isNetworkAvailable()){
				new GetDuanpian(DRAG_INDEX).execute();
			}
		}else if(indexFind2Adapter!=null&&!MyApplication.clickisLiked.equals("-1")){
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked", MyApplication.clickisLiked);
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes", MyApplication.clickCount);
			indexFind2Adapter.notifyDataSetChanged();
			MyApplication.clickisLiked="-1";
			MyApplication.clickCount=-1;
		}
		super.onResume();
		MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onRefresh() {
		// Without network the refresh header is closed at once rather than left spinning.
		if(commonUtil.isNetworkAvailable())
			new GetDuanpian(DRAG_INDEX).execute();
		else
			yingping_list_listview.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetDuanpian(DRAG_MORE).execute();
		}else{
			// false keeps load-more available so the user can retry once the network returns.
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}
	
	/**
	 * 取得短片列表
	 */
	class GetDuanpian extends AsyncTask<String, String,String>{
		/**
		 * index holds the mode passed in; Net starts true and is cleared only when the request
		 * fails.
		 */
		private int index;boolean Net=true;
		// Each task keeps its own page, list and paging fields, so an overlapping task cannot
		// change them while this one is running.
		private int reqPage,prevPage;
		private List<Map<String,Object>> mapList;
		private String nextpage="",formhash="";
		public GetDuanpian(int index){
			this.index=index;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before any background work. For example, page 3 in append mode
			// gives prevPage 3, page 4 and reqPage 4; a failure puts page back to 3.
			prevPage=page;
			if(index==DRAG_INDEX) page=1;
			else page++;
			reqPage=page;
		}
		@Override
		protected String doInBackground(String... params) {
			
			mapList=new ArrayList<Map<String,Object>>();
			List<NameValuePair> nvp=new ArrayList<NameValuePair>();
			// Built from reqPage rather than page, so later changes to page do not alter this
			// request.
			String GetDataUrl=CommonUtil.SERVER_IP+"forum.php?mod=movieclip&androidflag=1&page="+reqPage;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", nvp);
			// A null response or a JSONException marks the request as failed.
			if(json==null)Net=false;
	        else{
		        try {
					JSONObject data=json.getJSONObject("data");
					// get().toString() turns a numeric or string nextpage into text; "0" is later
					// read as the last page.
					nextpage=data.get("nextpage").toString();
					formhash=data.getString("formhash");
					JSONArray ja=data.getJSONArray("list");
		        	for(int a=0;a<ja.length();a++){
		        		JSONObject d=ja.getJSONObject(a);
		        		Map<String, Object> map=new HashMap<String, Object>();
		        		map.put("type", "movieclip");
		        		map.put("tid", d.get("tid"));
		        		map.put("authorid", d.get("authorid"));
		        		map.put("author", d.get("author"));
		        		map.put("dateline", d.get("dateline"));
		        		map.put("subject", d.get("subject"));
		        		map.put("replies", d.get("replies"));
		        		map.put("liketimes", d.get("liketimes"));
		        		map.put("special", d.get("special"));
		        		map.put("isliked", d.get("isliked"));
		        		map.put("width", d.get("width"));
		        		map.put("height", d.get("height"));
		        		// The server returns a relative image path, so SERVER_IP is prefixed to
		        		// form the full address.
		        		map.put("image",CommonUtil.SERVER_IP+d.get("image"));
		        		map.put("intro", d.get("intro"));
		        		map.put("videourl", d.get("videourl"));
		        		map.put("movietid", d.get("movietid"));
		        		mapList.add(map);
		        	}
				} catch (JSONException e) {
					e.printStackTrace();
					Net=false;
				}
	        }
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hidden on both success and failure so the spinner never outlives the first request.
			yingping_list_progress.setVisibility(View.GONE);
			if(Net){
				if(index==DRAG_INDEX){
					// The loading layout fades out only while still visible, so later refreshes
					// skip the animation.
					if(yingping_list_pro.getVisibility()==View.VISIBLE){
						Animation anim=AnimationUtils.loadAnimation(MovieClip.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(anim);
						yingping_list_pro.startAnimation(anim);
						yingping_list_pro.setVisibility(View.GONE);
					}
					// The list fades in only the first time it leaves the GONE state.
					if(yingping_list_listview.getVisibility()==View.GONE){
						Animation anim=AnimationUtils.loadAnimation(MovieClip.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(anim);
						yingping_list_listview.startAnimation(anim);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					// The adapter receives the formhash of the first successful response; later
					// refreshes only replace mList.
					if(indexFind2Adapter==null){
						indexFind2Adapter=new IndexFind2Adapter(MovieClip.this,mapList,formhash,"","","短片页");
						yingping_list_listview.setAdapter(indexFind2Adapter);
					}else{
						indexFind2Adapter.mList=mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// A nextpage of "0" tells the list there is no more data; any other value
					// leaves load-more active.
					if(nextpage.equals("0")) yingping_list_listview.onLoadMoreComplete(true);
					else yingping_list_listview.onLoadMoreComplete(false);
				}else{
					// The new page's rows follow those already shown rather than replacing them.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					if(nextpage.equals("0")) yingping_list_listview.onLoadMoreComplete(true);
					else yingping_list_listview.onLoadMoreComplete(false);
				}
			}else{
				// Restores the page held before this request, so a retry asks for the same page.
				page=prevPage;
				// Only refresh mode has an open refresh header to close; both modes release the
				// load-more state.
				if(index==DRAG_INDEX) yingping_list_listview.onRefreshComplete();
				yingping_list_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(MovieClip.this);
			}
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides a progress view that is still showing when the activity is destroyed before any
		// task finishes.
		if(yingping_list_progress!=null&&yingping_list_progress.getVisibility()==View.VISIBLE)
			yingping_list_progress.setVisibility(View.GONE);
	}
	
}
