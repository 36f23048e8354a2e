/*
 * Shows a pull-to-refresh, paged list of film reviews fetched from the server and drawn by
 * IndexFind2Adapter. onCreate, onRefresh and a uid change seen in onResume start GetYingpingData
 * with DRAG_INDEX, which resets page to 1 and replaces the adapter's rows; onLoadMore starts it
 * with DRAG_MORE, which moves to the next page and appends. The task parses data.list into maps on
 * a worker thread, storing nextpage and formhash in fields, and on failure restores the page it
 * held before. onResume also copies a like state held in MyApplication onto the row at the
 * adapter's clickPosition.
 */
package com.mp.fanpian.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class YingpingList extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	/**
	 * Built during field initialisation from this activity, before onCreate runs; used here for
	 * network checks.
	 */
	private CommonUtil commonUtil= new CommonUtil(YingpingList.this);
	private ImageView yingping_list_back;
	private TextView yingping_list_title;
	private ImageView yingping_list_paihang;
	private DragListViewNoFooter yingping_list_listview;
	private EasyProgress yingping_list_progress;
	private RelativeLayout yingping_list_pro;
	private RelativeLayout yingping_list_title_layout;
	private JSONParser jp;
	/**
	 * GetYingpingData compares its index only against DRAG_INDEX, so any other value, such as
	 * DRAG_MORE, means load the next page.
	 */
	private int DRAG_INDEX=1;
	private int DRAG_MORE=2;
	/**
	 * Current page; changed in doInBackground and set back to its earlier value in onPostExecute
	 * when a request fails.
	 */
	private int page=1;
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Read from the "userinfo" preferences in initAttr; onResume compares it with the stored value
	 * to notice a different user.
	 */
	private String uid = "";
	/**
	 * Taken from the last successful response; "0" means there is no further page.
	 */
	private String nextpage = "";
	/**
	 * Taken from the last response and passed to the adapter when it is first created.
	 */
	private String formhash="";
	/**
	 * Stays null until the first successful refresh; onResume checks for null before touching it.
	 */
	private IndexFind2Adapter indexFind2Adapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingping_list);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp=new JSONParser(YingpingList.this);
		initAttr();
		// Without a network no request is made here and the list stays as laid out.
		if (commonUtil.isNetworkAvailable())
		{
			new GetYingpingData(DRAG_INDEX).execute();
		}
	}
	
	private void initAttr() {
		// The uid is read before the first onResume, which therefore finds it unchanged and does
		// not start a second load.
		SharedPreferences mShare = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid=mShare.getString("uid", "");
		yingping_list_listview = (DragListViewNoFooter) findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		yingping_list_back=(ImageView)findViewById(R.id.yingping_list_back);
		yingping_list_title=(TextView)findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("影评");
		yingping_list_paihang=(ImageView)findViewById(R.id.yingping_list_paihang);
		yingping_list_paihang.setVisibility(View.VISIBLE);
		yingping_list_pro=(RelativeLayout)findViewById(R.id.yingping_list_pro);
		yingping_list_progress=(EasyProgress)findViewById(R.id.yingping_list_progress);
		yingping_list_title_layout=(RelativeLayout)findViewById(R.id.yingping_list_title_layout);

		yingping_list_title_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title bar scrolls the list back to its first row.
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		yingping_list_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(YingpingList.this, "V3.1_影评页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		yingping_list_paihang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(YingpingList.this, Paihang.class); 
				mIntent.putExtra("title", "影评");
				startActivity(mIntent);
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_影评页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}
	
	@Override
	public void onResume() {
		// A stored uid different from the held one means another user; the list is reloaded from
		// page 1.
		SharedPreferences mShare = getSharedPreferences("userinfo", MODE_PRIVATE);
		String tpuid=mShare.getString("uid", "");
		if(!uid.equals(tpuid))
		{
			uid=tpuid;
			if (commonUtil.isNetworkAvailable())
			{
				new GetYingpingData(DRAG_INDEX).execute();
			}
		}else
		{
			// Apply a like change made on the detail page to the clicked row
			if(indexFind2Adapter!=null&&!MyApplication.clickisLiked.equals("-1"))
			{
				// "-1" in clickisLiked means no pending change; both fields are reset afterwards
				// so the same change is applied only once.
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked", MyApplication.clickisLiked);
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes", MyApplication.clickCount);
				indexFind2Adapter.notifyDataSetChanged();
				MyApplication.clickisLiked="-1";
				MyApplication.clickCount=-1;
			}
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
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_INDEX).execute();
		} else {
			// Without a network the refresh header is closed at once instead of waiting for a
			// request.
			yingping_list_listview.onRefreshComplete();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity goes away.
		if(yingping_list_progress!=null&&yingping_list_progress.getVisibility()==View.VISIBLE)
		{
			yingping_list_progress.setVisibility(View.GONE);
		}
	}
	
	
	class GetYingpingData extends AsyncTask<String, String, String> {

		/**
		 * Set to false when the response is null or its JSON cannot be read; onPostExecute uses it
		 * to choose between showing rows and restoring the page.
		 */
		boolean Net=true;
		private int index;
		/**
		 * Rows from this request only; a refresh shows them in place of the old list, a load-more
		 * appends them.
		 */
		private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Page held before this request, restored when the request fails.
		private int prevPage;
		public GetYingpingData(int index) {
			this.index = index;
		}
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... args) {	
			// Runs on a worker thread and changes the activity's page field: page 2 becomes 3 with
			// DRAG_MORE, or 1 with DRAG_INDEX, and prevPage keeps 2.
			prevPage=page;
			if (index == DRAG_INDEX)
			{
				page =1;
			} else {
				page++;
			}
			// mapList is pointed at this request's row list.
			mapList=rows;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP+ "forum.php?mod=acinecism&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
            if(json==null)
            {
            	Net=false;
            }else
            {
				// A JSONException counts as a failure, like a null response.
				try {
					JSONObject tpJson = json.getJSONObject("data");
					// Read with toString so a numeric or string value both become text to compare
					// with "0".
					nextpage=tpJson.get("nextpage").toString();
					formhash=tpJson.getString("formhash");
					JSONArray list=tpJson.getJSONArray("list");
					for(int i=0;i<list.length();i++)
					{
						JSONObject strind = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Every row is marked with type "acinecism", the same value as the mod
						// parameter of the request.
						map.put("type", "acinecism");
						map.put("tid", strind.get("tid"));
						map.put("authorid", strind.get("authorid"));
						map.put("author", strind.get("author"));
						map.put("dateline", strind.get("dateline"));
						map.put("subject", strind.get("subject"));
						map.put("replies", strind.get("replies"));
						map.put("liketimes", strind.get("liketimes"));
						map.put("special", strind.get("special"));
						map.put("isliked", strind.get("isliked"));
						map.put("width", strind.get("width"));
						map.put("height", strind.get("height"));
						// The image value is a path joined onto SERVER_IP.
						map.put("image", CommonUtil.SERVER_IP+strind.get("image"));
						map.put("intro", strind.get("intro"));
						map.put("movietid", strind.get("movietid"));
						
						rows.add(map);
						
					}
					
				} catch (JSONException e) {
					// Rows parsed before the exception stay in rows but are not shown, because Net
					// is now false.
					e.printStackTrace();
					Net=false;
				}
            }
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden whether the request succeeded or not.
			yingping_list_progress.setVisibility(View.GONE);
			if(Net)
			{
				if (index == DRAG_INDEX)
				{
					// Only the first successful refresh fades the loading layout out and the list
					// in; later refreshes find the visibilities already changed and skip this.
					if(yingping_list_pro.getVisibility()==View.VISIBLE)
					{
						Animation mHideAnimation=AnimationUtils.loadAnimation(YingpingList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(mHideAnimation);
						yingping_list_pro.startAnimation(mHideAnimation);
						yingping_list_pro.setVisibility(View.GONE);	
					}
					if(yingping_list_listview.getVisibility()==View.GONE)
					{
						Animation mShowAnimation=AnimationUtils.loadAnimation(YingpingList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(mShowAnimation);
						yingping_list_listview.startAnimation(mShowAnimation);
						yingping_list_listview.setVisibility(View.VISIBLE);	
					}
					
					// The adapter is created once with this request's rows and formhash; later
					// refreshes swap its mList for the new rows.
					if(indexFind2Adapter==null)
					{
						indexFind2Adapter = new IndexFind2Adapter(YingpingList.this, rows,formhash,"","","影评页");
						yingping_list_listview.setAdapter(indexFind2Adapter);	
					}else 
					{
						indexFind2Adapter.mList=rows;
						indexFind2Adapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// Passing true tells the list the last page is reached when nextpage is "0";
					// any other value keeps load-more open.
					if(nextpage.equals("0"))
					{
						yingping_list_listview.onLoadMoreComplete(true);
					}else
					{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				} else {
					// A load-more adds this page's rows after the ones already shown.
					indexFind2Adapter.mList.addAll(rows);
					indexFind2Adapter.notifyDataSetChanged();
					if(nextpage.equals("0"))
					{
						yingping_list_listview.onLoadMoreComplete(true);
					}else
					{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			}else
			{
				// Restore the page held before the request, for example 3 back to 2 after a failed
				// load-more.
				page=prevPage;
				// A failed refresh also closes the refresh header; both kinds close load-more with
				// false before CommonUtil.setNetworkMethod is called.
				if (index == DRAG_INDEX)
				{
					yingping_list_listview.onRefreshComplete();
				}
				yingping_list_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(YingpingList.this);
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		// Load-more starts a request only with a network; otherwise the footer is closed with
		// false right away.
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_MORE).execute();
		} else {
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}
}
