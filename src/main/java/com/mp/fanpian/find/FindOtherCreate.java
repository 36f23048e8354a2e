/*
 * Shows the collections a given user has created as a paged pull-to-refresh list. A refresh
 * (DRAG_INDEX) resets page to 1 and replaces the adapter's rows, while load-more (DRAG_MORE)
 * advances page and appends rows. The activity fields page, nextpage and formhash are shared:
 * GetYingpingData writes them in doInBackground and reads them in onPostExecute. The server's
 * nextpage value "0" marks the last page, and the list is told so after every successful load.
 */
package com.mp.fanpian.find;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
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

public class FindOtherCreate extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	
	private ImageView yingping_list_back;
	private TextView yingping_list_title;

	private DragListViewNoFooter yingping_list_listview;
	private RelativeLayout yingping_list_pro;
	private EasyProgress yingping_list_progress;
	private LinearLayout yingping_list_nodata_layout;
	private TextView yingping_list_nodata;

	private JSONParser jp;
	private MyYingdanAdapter myYingdanAdapter;
	private CommonUtil commonUtil = new CommonUtil(this);
	
	/**
	 * These are the mode codes for GetYingpingData, where DRAG_INDEX means first load or refresh
	 * and any other value means load-more.
	 */
	private int DRAG_INDEX =1;
	private int DRAG_MORE = 2;
	
	/**
	 * Holds the last page requested, and it is stepped back when a load-more fails so that the
	 * same page is asked for again.
	 */
	private int page=1;
	
	private String uid="";
	private String nextpage="";
	private String formhash="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonUtil.getNight(this);
		setContentView(R.layout.yingping_list);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if(commonUtil.isNetworkAvailable()){
			new GetYingpingData(DRAG_INDEX).execute();
		}
	}
	
	private void initAttr() {
		// Without a uid extra the field stays "" and the request is sent with an empty uid.
		if(getIntent().getStringExtra("uid")!=null){
			uid = getIntent().getStringExtra("uid");
		}
		yingping_list_listview = (DragListViewNoFooter)findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		yingping_list_back = (ImageView)findViewById(R.id.yingping_list_back);
		yingping_list_title = (TextView)findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("TA创建的影单");
		yingping_list_pro = (RelativeLayout)findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress)findViewById(R.id.yingping_list_progress);
		yingping_list_nodata_layout = (LinearLayout)findViewById(R.id.yingping_list_nodata_layout);
		yingping_list_nodata = (TextView)findViewById(R.id.yingping_list_nodata);
		
		yingping_list_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
	
	class GetYingpingData extends AsyncTask<String, String, String>{
		boolean Net = true;
		/**
		 * Each task builds its own fresh list, which becomes the adapter's list on refresh or is
		 * appended to it on load-more.
		 */
		private List<Map<String, Object>> mapList;
		
		private int index=1;
		public GetYingpingData(int index) {
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(index==DRAG_INDEX){
				page = 1;
			}else{
				// Trace of page: it is 2 after one load-more, and the next load-more makes it 3.
				// If that request fails, page drops back to 2, so the retry requests 3 again.
				page++;
			}
			mapList = new ArrayList<Map<String,Object>>();
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=collection&type=create&androidflag=1&uid="+uid+"&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params1);
			if(json==null){
				Net = false;
				if(index!=DRAG_INDEX){
					page--;
				}
			}else{
				try{
					JSONObject dataObject = json.getJSONObject("data");
					// Using get().toString() accepts nextpage whether the server sends a number or
					// a string.
					nextpage = dataObject.get("nextpage").toString();
					
					formhash = dataObject.getString("formhash");
					
					JSONArray listArray = dataObject.getJSONArray("list");
					for(int i=0;i<listArray.length();i++){
						JSONObject listObject = listArray.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("ctid", listObject.getString("ctid"));
						map.put("name", listObject.getString("name"));
						// The image path from the server is relative, so it is prefixed with
						// SERVER_IP.
						map.put("image", CommonUtil.SERVER_IP+listObject.getString("image"));
						map.put("updatenum", listObject.getString("updatenum"));
						map.put("threadnum", listObject.getString("threadnum"));
						map.put("follownum", listObject.getString("follownum"));
						mapList.add(map);
					}
				}catch(JSONException e){
					e.printStackTrace();
					if(index!=DRAG_INDEX){
						page--;
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The progress view is hidden whatever the outcome.
			yingping_list_progress.setVisibility(View.GONE);
			
			if(Net){
				if(index==DRAG_INDEX){
					if(mapList.size()==0){
						yingping_list_nodata_layout.setVisibility(View.VISIBLE);
						yingping_list_nodata.setText(Html.fromHtml("TA的影单暂时还是空的"));
					}else{
						yingping_list_nodata_layout.setVisibility(View.GONE);
					}
					
					// The loading overlay fades out and the list fades in only on the first
					// successful load. Later refreshes find the visibilities already switched and
					// skip both animations.
					if(yingping_list_pro.getVisibility()==View.VISIBLE){
						Animation alpha = AnimationUtils.loadAnimation(FindOtherCreate.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(alpha);
						yingping_list_pro.startAnimation(alpha);
	        			yingping_list_pro.setVisibility(View.GONE);
	        		}
	        		if(yingping_list_listview.getVisibility()==View.GONE){
	        			Animation alpha = AnimationUtils.loadAnimation(FindOtherCreate.this, R.anim.alpha_none_have);
	        			yingping_list_listview.setAnimation(alpha);
	        			yingping_list_listview.startAnimation(alpha);
	        			yingping_list_listview.setVisibility(View.VISIBLE);
	        		}
					
					// The adapter is created once, with the formhash from the first response, and
					// later refreshes only swap its row list.
					if(myYingdanAdapter==null){
						myYingdanAdapter = new MyYingdanAdapter(FindOtherCreate.this, mapList,formhash);
						yingping_list_listview.setAdapter(myYingdanAdapter);
					}else{
						myYingdanAdapter.mList = mapList;
						myYingdanAdapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// nextpage "0" marks the last page, so the list is told whether more pages
					// exist.
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}else{
					// Load-more rows are added after the existing rows instead of replacing them.
					myYingdanAdapter.mList.addAll(mapList);
					myYingdanAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// On failure both the refresh and the load-more states are ended, since either
				// gesture may have started this task.
				yingping_list_listview.onRefreshComplete();
				yingping_list_listview.onLoadMoreComplete(false);
				commonUtil.setNetworkMethod(FindOtherCreate.this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause called in pairs to track sessions for this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Without a network no task is started, and the refresh indicator is closed at once so it
		// does not keep spinning.
		if(commonUtil.isNetworkAvailable()){
			new GetYingpingData(DRAG_INDEX).execute();
		}else{
			yingping_list_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetYingpingData(DRAG_MORE).execute();
		}else{
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(yingping_list_progress!=null){
    		if(yingping_list_progress.getVisibility()==View.VISIBLE){
    			yingping_list_progress.setVisibility(View.GONE);
    		}
    	}
	}
}
