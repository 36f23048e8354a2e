/*
 * Shows the user's own movie spaces in a pull-to-refresh list that pages through the server on
 * demand. onCreate builds the views and, if the network is up, runs GetShowData in refresh mode.
 * After that, the list's onRefresh and onLoadMore callbacks start new tasks in refresh or
 * load-more mode. Each task fetches one page on a background thread and turns its rows into maps
 * with the keys MySpaceAdapter reads. Back on the main thread it either replaces the adapter or
 * appends to it. The page and nextpage fields are shared across tasks and decide which page is
 * requested and whether more can follow.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.createspace.CreateSpace;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpace extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	private DragListViewNoFooter my_space_listview;
	private MySpaceAdapter mySpaceAdapter;
	/**
	 * Built with the activity while its fields are set up; in this class it is used only for the
	 * network check before each request.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageView my_space_back;
	private ImageView my_space_qrcode;
	private RelativeLayout my_space_pro;
	private LinearLayout my_space_nodata;
	private EasyProgress my_space_progress;
	private JSONParser jp;
	/**
	 * DRAG_INDEX and DRAG_MORE are the two modes passed to GetShowData: refresh from page 1, or
	 * append the next page.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * One-based page number sent to the server, changed inside doInBackground on the worker
	 * thread. For example, from page 2 a load-more asks for 3, and a refresh goes back to 1.
	 */
	private int page = 1;
	/**
	 * The server's paging flag from the last response; "0" tells onPostExecute to report that no
	 * further page exists.
	 */
	private String nextpage = "";
	@SuppressWarnings("unused")
	private String formhash = "";
	private String uid = "";
	@SuppressWarnings("unused")
	private String mymovieactivitycount = "";
	private TextView nodata_create;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_space);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// With no network at start no request is made, so the list stays without an adapter until
		// a refresh callback runs a task.
		if(commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_INDEX).execute();
	}
	
	private void initAttr(){
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		my_space_listview = (DragListViewNoFooter) findViewById(R.id.my_space_listview);
		my_space_listview.setOnRefreshListener(this);
		//设置尾部开始创建按钮
		View view = LayoutInflater.from(this).inflate(R.layout.my_space_list_create, null);
		TextView mslc_create = (TextView) view.findViewById(R.id.mslc_create);
		mslc_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySpace.this, CreateSpace.class);
				startActivity(intent);
			}
		});
		my_space_listview.addFooterView(view);
		my_space_back = (ImageView) findViewById(R.id.my_space_back);
		my_space_qrcode = (ImageView) findViewById(R.id.my_space_qrcode);
		my_space_pro = (RelativeLayout) findViewById(R.id.my_space_pro);
		my_space_progress = (EasyProgress) findViewById(R.id.my_space_progress);
		my_space_nodata = (LinearLayout) findViewById(R.id.my_space_nodata);
		nodata_create = (TextView) findViewById(R.id.nodata_create);
		my_space_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();				
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		nodata_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySpace.this, CreateSpace.class);
				startActivity(intent);
			}
		});
		
		my_space_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySpace.this, MySpaceMovie.class));
			}
		});
	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	
    //异步任务类
	class GetShowData extends AsyncTask<String, String, String> {	
		private int index;
		/**
		 * Set per task, and false only when the request returned null; a JSON error still counts
		 * as reached.
		 */
		private boolean Net = true;
		private List<Map<String, Object>> mapList;
		
		public GetShowData(int index) {
			this.index = index;	
		}
		
		@Override
		protected String doInBackground(String... args) {
			// A refresh resets paging to 1; load-more advances the shared counter before the URL
			// is built, so the request below uses the new value.
			if(index==DRAG_INDEX){
				page=1;
			}
			else{				
				page+=1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();			
			String GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadmoviespace&view=me&from=space&androidflag=1&page="+page;
			// A null result is the only case treated as a network failure.
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if(json == null){
				Net = false;
			}
			else{				
				// A missing key throws and stops parsing, but rows already added stay in mapList.
				// If nothing was added, a load-more hands its page back through the check below.
				try {
					
					JSONObject jsondata = json.getJSONObject("data");
					formhash = jsondata.getString("formhash");
					nextpage = jsondata.getString("nextpage");
					mymovieactivitycount = jsondata.getString("mymovieactivitycount");
					JSONArray list = jsondata.getJSONArray("list");					
					for(int i=0; i < list.length(); i++)
					{
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// "myspace" tells the adapter not to write follow state when this row is
						// clicked.
						map.put("from", "myspace");
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("moviespaceaddress", c.get("moviespaceaddress"));
						// The server gives a relative image path, which is joined to SERVER_IP to
						// form the URL the adapter loads.
						map.put("image", CommonUtil.SERVER_IP+c.get("image"));
						// Kept as sent by the server; the adapter adds a status suffix to the
						// subject for values "-2" and "-3".
						map.put("displayorder", c.get("displayorder"));
						mapList.add(map);						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
			// A load-more that brought no rows gives its page back so the next attempt repeats it.
			if(index==DRAG_MORE && mapList.isEmpty()){
				page-=1;
			}
			return null;
		}

		@Override 
		protected void onPostExecute(String result) {		
			super.onPostExecute(result);
			// The progress view is hidden on every outcome, success or failure.
			my_space_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){					
					//拉取最新后判断是否有数据
					if(mapList.size()==0){
						//显示无数据提示
						my_space_nodata.setVisibility(View.VISIBLE);
						my_space_listview.setVisibility(View.GONE);
						//隐藏下方导航
						if(MySpaceTab.my_space_tab_bottom != null)
							MySpaceTab.my_space_tab_bottom.setVisibility(View.GONE);
					}
					else{						
						my_space_nodata.setVisibility(View.GONE);
						my_space_listview.setVisibility(View.VISIBLE);
						//显示下方导航
						if(MySpaceTab.my_space_tab_bottom != null)
							MySpaceTab.my_space_tab_bottom.setVisibility(View.VISIBLE);
					}
					my_space_pro.setVisibility(View.GONE);
					// A refresh builds a fresh adapter over just this page's rows, so rows from
					// earlier pages are dropped.
					mySpaceAdapter = new MySpaceAdapter(MySpace.this, mapList);
					my_space_listview.setAdapter(mySpaceAdapter);
					my_space_listview.onRefreshComplete();	
					//根据nextpage判断还能否上拉加载更多
					if(nextpage.equals("0")){
						my_space_listview.onLoadMoreComplete(true);
					}
					else
						my_space_listview.onLoadMoreComplete(false);
				}
				else{
					// Appends to the adapter's own list, which is the refresh page's list when
					// that page had rows.
					mySpaceAdapter.mList.addAll(mapList);
					mySpaceAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						my_space_listview.onLoadMoreComplete(true);
					}
					else
						my_space_listview.onLoadMoreComplete(false);
				}
			}
			else{
				// On failure only the active indicator is closed, and no rows change. A failed
				// load-more also returned its page above, so the next attempt asks for the same
				// page.
				if(index == DRAG_INDEX){
					my_space_listview.onRefreshComplete();
				}else{
					my_space_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MySpace.this);
			}
		}
	}

	@Override
	public void onRefresh() {
		if(commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_INDEX).execute();
		else
			my_space_listview.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_MORE).execute();
		else
			my_space_listview.onLoadMoreComplete(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放进度条
		if(my_space_progress != null && my_space_progress.getVisibility()== View.VISIBLE){
			my_space_progress.setVisibility(View.GONE);
		}
	}
}
