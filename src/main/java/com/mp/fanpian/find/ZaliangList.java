/*
 * Shows the 杂粮 list screen. GetYingpingData fetches paged threadarticle rows from the forum server
 * and hands them to an IndexFind2Adapter on a pull-to-refresh list. A refresh task resets page to
 * 1 and replaces the adapter's rows; a load-more task advances page and appends. page, nextpage
 * and formhash are activity fields shared by all tasks and written from the background thread.
 * onResume reloads when the stored uid changed, and otherwise copies a pending like change from
 * MyApplication into the clicked row.
 */
package com.mp.fanpian.find;

import android.content.Context;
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

public class ZaliangList extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	private ImageView yingping_list_back;
	private ImageView yingping_list_paihang;
	private TextView yingping_list_title;
	private DragListViewNoFooter yingping_list_listview;
	private RelativeLayout yingping_list_pro;
	private EasyProgress yingping_list_progress;
	private RelativeLayout yingping_list_title_layout;
	
	/**
	 * Built in a field initializer, with this activity as its context, before onCreate runs.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);	
	/**
	 * DRAG_INDEX and DRAG_MORE tell a GetYingpingData task whether it is a refresh or a load-more.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Number of the page most recently requested, starting at 1.
	 */
	private int page = 1;
	
	private JSONParser jp;
	private String uid ="";
	/**
	 * Server paging flag; "0" marks the last page.
	 */
	private String nextpage = "";
	private String formhash = "";
	private IndexFind2Adapter indexFind2Adapter;
	private String ismymoviespace = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingping_list);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		
		jp = new JSONParser(this);
		initAttr();
		
		// Offline, no task starts here, and the adapter stays null until a later task succeeds.
		if(commonUtil.isNetworkAvailable())
		{
			new GetYingpingData(DRAG_INDEX).execute();
		}
	}
	
	
	/**
	 * 初始化属性
	 * */
	private void initAttr()
	{
		SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Remembered so that onResume can detect a login change.
		uid = userinfo.getString("uid", "");
		
		yingping_list_listview = (DragListViewNoFooter)findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		yingping_list_back = (ImageView)findViewById(R.id.yingping_list_back);
		yingping_list_paihang = (ImageView)findViewById(R.id.yingping_list_paihang);
		yingping_list_paihang.setVisibility(View.VISIBLE);
		yingping_list_title = (TextView)findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("杂粮");
		yingping_list_pro = (RelativeLayout)findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress)findViewById(R.id.yingping_list_progress);
		
		yingping_list_title_layout = (RelativeLayout)findViewById(R.id.yingping_list_title_layout);
		yingping_list_title_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title bar scrolls the list back to the top.
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		
		
		yingping_list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(ZaliangList.this, "V3.1_杂粮页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		yingping_list_paihang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent paihang = new Intent(ZaliangList.this,Paihang.class);
				paihang.putExtra("title", "杂粮");
				startActivity(paihang);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the exit event is logged and the reverse slide
		// transition is played.
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_杂粮页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	@Override
	public void onResume() 
	{
		String myuid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		// A stored uid that differs from the one the rows were loaded for means the login changed.
		// The page is reloaded because isliked depends on the user.
		if(!uid.equals(myuid)) 
		{
			if(commonUtil.isNetworkAvailable()) 
			{
				// uid is updated only when a reload actually starts, so an offline resume still
				// sees the mismatch on the next resume.
				uid = myuid;
				new GetYingpingData(DRAG_INDEX).execute();
			}
		}
		else
		{
			// A clickisLiked of "-1" means nothing is pending. Otherwise the stored liked state
			// and count are written into the row at clickPosition, then reset to -1 so they are
			// applied only once.
			if(indexFind2Adapter != null && !MyApplication.clickisLiked.equals("-1"))
			{
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked", MyApplication.clickisLiked);
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes", MyApplication.clickCount);
				indexFind2Adapter.notifyDataSetChanged();
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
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
	
	/**
	 * listview 下拉刷新监听回调
	 * */
    public void onRefresh() {
    	// Without network, onRefreshComplete is still called so the pull indicator stops.
    	if(commonUtil.isNetworkAvailable()) 
		{
			new GetYingpingData(DRAG_INDEX).execute();
		}
		else
		{
			yingping_list_listview.onRefreshComplete();
		}
	}

	/**
	 * listview 上拉加载更多监听回调
	 * */
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()) 
		{
			new GetYingpingData(DRAG_MORE).execute();
		}
		else
		{
			// Offline load-more ends with false.
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}

	class GetYingpingData extends AsyncTask<String, String, String> {
		
		/**
		 * Set to false on a null response or a parse error; onPostExecute branches on it.
		 */
		boolean Net = true;
		private int index;
		/**
		 * The page value before this task changed it, restored if a refresh fails.
		 */
		private int lastPage;
		// This task's own rows, so overlapping tasks never share one list.
		private List<Map<String, Object>> mapList;
		
		public GetYingpingData(int index) 
		{
			this.index = index;
		}
		
		protected String doInBackground(String... args) 
		{	
			// page changes before the request: from page 3, a refresh asks for page 1 and a
			// load-more asks for page 4.
			lastPage = page;
			if(index == DRAG_INDEX)
			{
				page = 1;
			}
			else 
			{
				page = page + 1;
			}
			
			mapList = new ArrayList<Map<String,Object>>();
			
			 // 要上传的参数
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        String GetDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=threadarticle&androidflag=1&page="+page;
	       
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json != null) 
			{
				try {
					JSONObject data = json.getJSONObject("data");
					// Every successful response overwrites nextpage and formhash, load-more
					// responses included.
					nextpage = data.get("nextpage").toString();
					formhash = data.getString("formhash");
					JSONArray list = data.getJSONArray("list");
					// If a JSONException stops the loop partway, the rows parsed so far stay in
					// mapList, but Net is false, so onPostExecute does not show them.
					for (int i = 0; i < list.length(); i++) 
					{
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", "threadarticle");
						map.put("tid", c.get("tid"));
						map.put("authorid", c.get("authorid"));
						map.put("author", c.get("author"));
						map.put("dateline", c.get("dateline"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("special", c.get("special"));
						map.put("isliked", c.get("isliked"));
						map.put("width", c.get("width"));
						map.put("height", c.get("height"));
						// The relative image path becomes an absolute URL by prefixing SERVER_IP.
						map.put("image", CommonUtil.SERVER_IP + c.get("image"));
						map.put("intro", c.get("intro"));
						map.put("movietid", c.get("movietid"));
						mapList.add(map);
					}
				}
				catch (JSONException e) 
				{
					Net = false;
					e.printStackTrace();
				}
			}
			else 
			{
				// A null response counts as a network failure.
				Net = false;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden whatever the outcome.
			yingping_list_progress.setVisibility(View.GONE);
			
			if(Net)
			{
				if(index == DRAG_INDEX)
				{
					// Only the first successful refresh fades out the loading layout and fades in
					// the list; later ones find the visibilities already switched.
					if(yingping_list_pro.getVisibility() == View.VISIBLE)
					{
						Animation a = AnimationUtils.loadAnimation(ZaliangList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(a);
						yingping_list_pro.startAnimation(a);
						yingping_list_pro.setVisibility(View.GONE);
					}
					
					if(yingping_list_listview.getVisibility() == View.GONE)
					{
						Animation b = AnimationUtils.loadAnimation(ZaliangList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(b);
						yingping_list_listview.startAnimation(b);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					
					// The adapter is created once. Later refreshes replace its list with this
					// task's rows.
					if(indexFind2Adapter == null)
					{
						// The adapter gets the formhash from this first response, together with
						// the label 杂粮页.
						indexFind2Adapter = new IndexFind2Adapter(ZaliangList.this, mapList, formhash,"","","杂粮页");
						yingping_list_listview.setAdapter(indexFind2Adapter);
					}
					else 
					{
						indexFind2Adapter.mList = mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					
					// true is passed only when the server reports nextpage "0".
					if(nextpage.equals("0"))
					{
						yingping_list_listview.onLoadMoreComplete(true);
					}
					else 
					{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
				else 
				{
					// Load-more rows are appended to the adapter's existing list.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					
					if(nextpage.equals("0"))
					{
						yingping_list_listview.onLoadMoreComplete(true);
					}
					else 
					{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			}
			else 
			{
				// Failure rollback. A refresh restores lastPage, and a load-more steps back one
				// page if page is above 1: a failed request for page 4 leaves page at 3.
				if(index == DRAG_INDEX)
				{
					page = lastPage;
				}
				else if(page>1)
				{
					page = page-1;
				}
				
				yingping_list_listview.onLoadMoreComplete(false);
				if(index == DRAG_INDEX)
				{
					yingping_list_listview.onRefreshComplete();
				}
				// Both pending list states are cleared first, then the activity is passed to
				// CommonUtil.setNetworkMethod.
				CommonUtil.setNetworkMethod(ZaliangList.this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is destroyed.
		if(yingping_list_progress != null && yingping_list_progress.getVisibility() == View.VISIBLE)
		{
			yingping_list_progress.setVisibility(View.GONE);
		}
	}
}
