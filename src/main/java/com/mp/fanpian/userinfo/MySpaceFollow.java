/*
 * Shows the movie spaces the user follows, reusing the my_space layout with its empty-state panel
 * reworded and its create and intro views hidden. The flow matches MySpace: onCreate and the
 * list's refresh and load-more callbacks run GetShowData, which fetches one page from the follow
 * endpoint and either replaces or extends MySpaceAdapter. The page, nextpage and Net fields are
 * shared by all tasks. A failed load-more hands its page back so the next attempt repeats it.
 * onResume reads the "followstate" preferences written by the adapter and removes one row when
 * they ask for it.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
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

public class MySpaceFollow extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	private DragListViewNoFooter my_space_listview;
	private MySpaceAdapter mySpaceAdapter;
	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageView my_space_back;
	private ImageView my_space_qrcode;
	private RelativeLayout my_space_pro;
	private LinearLayout my_space_nodata;
	private EasyProgress my_space_progress;
	private TextView nodata_create;
	private TextView nodata_text;
	private TextView nodata_intro;
	private JSONParser jp;
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private int page = 1;
	private String nextpage = "";
	private String formhash = "";
	private String uid = "";
	/**
	 * Kept on the activity rather than the task, so each run sets it explicitly before
	 * onPostExecute reads it.
	 */
	private boolean Net = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_space);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if(commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_INDEX).execute();
	}
	
	private void initAttr(){
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		my_space_listview = (DragListViewNoFooter) findViewById(R.id.my_space_listview);
		my_space_listview.setOnRefreshListener(this);
		my_space_back = (ImageView) findViewById(R.id.my_space_back);
		my_space_qrcode = (ImageView) findViewById(R.id.my_space_qrcode);
		my_space_pro = (RelativeLayout) findViewById(R.id.my_space_pro);
		my_space_progress = (EasyProgress) findViewById(R.id.my_space_progress);
		my_space_nodata = (LinearLayout) findViewById(R.id.my_space_nodata);
		nodata_text = (TextView) findViewById(R.id.nodata_text);
		nodata_create = (TextView) findViewById(R.id.nodata_create);
		nodata_intro = (TextView) findViewById(R.id.nodata_intro);
		// The shared layout's create and intro views don't apply to followed spaces, so only the
		// reworded message stays in the empty-state panel.
		nodata_create.setVisibility(View.GONE);
		nodata_intro.setVisibility(View.GONE);
		nodata_text.setText("您还没有关注的观影空间哦");
		my_space_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();				
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		my_space_qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySpaceFollow.this, MySpaceMovie.class));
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
	    // The adapter is null until the first refresh result arrives, so there is nothing to
	    // remove before that.
	    if(mySpaceAdapter != null){
		    SharedPreferences sp = getSharedPreferences("followstate", Activity.MODE_PRIVATE);
			if(sp.getBoolean("state", false)){
			    // A missing position key returns -1 and skips the removal, so the later defaults
			    // of 100 and 0 only apply when the key exists. For example, position 3 with 5 rows
			    // removes row 3 and leaves 4.
			    if(sp.getInt("position", -1) != -1){
					if(sp.getInt("position", 100) < mySpaceAdapter.mList.size()){
						//刷新关注列表
						mySpaceAdapter.mList.remove(sp.getInt("position", 0));
						mySpaceAdapter.notifyDataSetChanged();
						SharedPreferences.Editor edit = sp.edit();
						// Clearing both keys stops the same row from being removed again on the
						// next resume; an out-of-range position leaves them in place.
						edit.clear().commit();
					}
				}
			}
	    }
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
		private List<Map<String, Object>> mapList;
		
		public GetShowData(int index) {
			this.index = index;	
		}
		
		@Override
		protected String doInBackground(String... args) {
			if(index==DRAG_INDEX){
				page=1;
			}
			else{				
				page+=1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();			
			String GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadmoviespacefollow&view=me&from=space&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if(json == null){
				Net = false;
				// A null response on load-more returns the page, for example from 3 back to 2, so
				// the next scroll retries it.
				if(index != DRAG_INDEX){
					page -= 1;
				}
			}
			else{				
				// Reset on success, because a failure from an earlier task would otherwise still
				// be stored in the field.
				Net = true;
				try {
					
					// A missing key throws JSONException and stops parsing. After a refresh, rows
					// added before the failure are still shown; a failed load-more is retried later.
					JSONObject jsondata = json.getJSONObject("data");
					formhash = jsondata.getString("formhash");
					nextpage = jsondata.getString("nextpage");
					JSONArray list = jsondata.getJSONArray("list");					
					for(int i=0; i < list.length(); i++)
					{
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// "myfollow" makes the adapter save this row's position to "followstate"
						// when it is clicked.
						map.put("from", "myfollow");
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("moviespaceaddress", c.get("moviespaceaddress"));
						map.put("image", CommonUtil.SERVER_IP+c.get("image"));
						// Fixed at "0" so the adapter always shows the plain subject with no
						// review label.
						map.put("displayorder", "0");
						mapList.add(map);						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					if(index != DRAG_INDEX){
						page -= 1;
						// For load-more, any partial rows are discarded and the page is returned,
						// so nothing is appended and the retry asks for the same page.
						mapList = new ArrayList<Map<String, Object>>();
					}
				}					
			}
			return null;
		}

		@Override 
		protected void onPostExecute(String result) {		
			super.onPostExecute(result);
			my_space_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){					
					//拉取最新后判断是否有数据
					if(mapList.size()==0){
						//显示无数据提示
						my_space_nodata.setVisibility(View.VISIBLE);
						
					}
					else{						
						my_space_nodata.setVisibility(View.GONE);					
					}
					my_space_pro.setVisibility(View.GONE);
					// A refresh replaces the adapter with only this page's rows, dropping any
					// pages loaded earlier.
					mySpaceAdapter = new MySpaceAdapter(MySpaceFollow.this, mapList);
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
					// Appends to the adapter's list; after a failed parse this is the empty list
					// set above, so nothing changes.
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
				// On network failure only the active indicator is closed, and the rows already
				// shown stay as they are.
				if(index == DRAG_INDEX){
					my_space_listview.onRefreshComplete();
				}else{
					my_space_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MySpaceFollow.this);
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
			// Hides the progress view if it is still showing when the activity is destroyed.
			my_space_progress.setVisibility(View.GONE);
		}
	}
}
