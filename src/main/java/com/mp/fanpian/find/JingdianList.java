/*
 * Shows a pull-to-refresh list of classic movie lines that are loaded page by page from the
 * server's movielines endpoint. onCreate, onRefresh and a uid change seen in onResume each start a
 * GetJingdianData task in DRAG_INDEX mode, which reloads page 1. onLoadMore starts one in
 * DRAG_MORE mode, which fetches the next page. The task parses rows into maps in the background,
 * then either replaces or appends the adapter's list on the UI thread, and it shares page,
 * nextpage and formhash with the activity. onResume also copies the like state of the last tapped
 * row back from values held in MyApplication.
 */
package com.mp.fanpian.find;

import android.content.Intent;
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

public class JingdianList extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	
	private ImageView yingping_list_back;
	private ImageView yingping_list_paihang;
	private DragListViewNoFooter yingping_list_listview;
	private TextView yingping_list_title;
	private RelativeLayout yingping_list_pro;
	private EasyProgress yingping_list_progress;
	private RelativeLayout yingping_list_title_layout;
	
	
	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);
	
	/**
	 * The two modes passed to GetJingdianData: DRAG_INDEX resets to page 1 and replaces the rows,
	 * DRAG_MORE asks for the following page and appends.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Last page requested, counted from 1.
	 */
	private int page = 1;
	
	private IndexFind2Adapter indexFind2Adapter;
	/**
	 * Uid the rows were last loaded for. onResume compares it with the stored uid to detect
	 * a login or logout.
	 */
	private String uid = "";
	/**
	 * Value of data.nextpage from the last readable response; "0" means no further page exists.
	 */
	private String nextpage = "";
	/**
	 * Form token from the last readable response; only a newly created adapter receives it.
	 */
	private String formhash = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		this.setContentView(R.layout.yingping_list);
		this.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// With no network nothing loads here, and onResume will not reload either, because uid has
		// just been read and still matches; only a pull-to-refresh or a uid change fills the list.
		if(commonUtil.isNetworkAvailable()){
			new GetJingdianData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		uid = this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");

		yingping_list_listview = (DragListViewNoFooter) this.findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		
		yingping_list_paihang = (ImageView) this.findViewById(R.id.yingping_list_paihang);
		// The ranking button is hidden by default in the shared layout and is shown for this
		// screen; it opens Paihang with the same title.
		yingping_list_paihang.setVisibility(View.VISIBLE);
		
		yingping_list_back = (ImageView) this.findViewById(R.id.yingping_list_back);
		yingping_list_title = (TextView) this.findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("经典台词");
		
		yingping_list_pro = (RelativeLayout) findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress)findViewById(R.id.yingping_list_progress);
		
		yingping_list_title_layout = (RelativeLayout) this.findViewById(R.id.yingping_list_title_layout);
		// Tapping the title bar scrolls the list back to the first row.
		yingping_list_title_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				yingping_list_listview.smoothScrollToPosition(0); 
			}
		});
		
		yingping_list_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(JingdianList.this,"V3.1_台词页点击退出按钮");
				JingdianList.this.finish();
				JingdianList.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
			}
			
		});
		
		yingping_list_paihang.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JingdianList.this,Paihang.class);
				intent.putExtra("title", "经典台词");
				JingdianList.this.startActivity(intent);
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this,"V3.1_台词页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
	}

	/**
	 * One page request. index decides whether page resets to 1 and the rows replace the list, or
	 * page advances and the rows are appended.
	 */
	class GetJingdianData extends AsyncTask<String, String, String>{
		
		private int index;
		/**
		 * Stays true unless the response is null or its JSON cannot be read; onPostExecute
		 * branches on it.
		 */
		boolean Net = true;
		private List<Map<String,Object>> mapList;
		// Page held before this request, restored when the request fails.
		private int prevPage;
		
		public GetJingdianData(int pindex){
			index = pindex;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			prevPage = page;
			// For example, with page at 2, DRAG_MORE requests page 3, while DRAG_INDEX requests
			// page 1.
			if(index == DRAG_INDEX){
				page = 1;
			}else{
				page++;
			}
			mapList = new ArrayList<Map<String,Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=movielines&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null response or data that cannot be read counts as a failure.
			if(json == null){
				Net = false;
			}else{
				try {
					JSONObject data = json.getJSONObject("data");
					// get().toString() turns the value into text whether the server sends a number
					// or a string, so the later comparison with "0" works for both.
					nextpage = data.get("nextpage").toString();
					formhash = data.getString("formhash");
					JSONArray list = data.getJSONArray("list");
					for(int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						// Each row is tagged with type "movielines", and the image path is
						// prefixed with SERVER_IP so it becomes a full URL.
						map.put("type", "movielines");
						map.put("tid", c.get("tid"));
						map.put("authorid", c.get("authorid"));
						map.put("author", c.get("author"));
						map.put("dateline", c.get("dateline"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("special", c.get("special"));
						map.put("isliked", c.get("isliked"));
						map.put("image", CommonUtil.SERVER_IP+c.get("image"));
						map.put("intro", c.get("intro"));
						map.put("movietid", c.get("movietid"));
						mapList.add(map);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Net = false;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The first-load spinner is hidden whatever the outcome.
			yingping_list_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){
					// The first successful reload fades out the loading layout and fades in the
					// list; later reloads skip both, because the visibilities have already
					// changed.
					if(yingping_list_pro.getVisibility() == View.VISIBLE){
						Animation a = AnimationUtils.loadAnimation(JingdianList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(a);
						yingping_list_pro.startAnimation(a);
						yingping_list_pro.setVisibility(View.GONE);
					}

					if(yingping_list_listview.getVisibility() == View.GONE){
						Animation a = AnimationUtils.loadAnimation(JingdianList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(a);
						yingping_list_listview.startAnimation(a);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is built once, with the formhash of the first successful
					// response. Later reloads only swap its mList, so its form token is not
					// refreshed.
					if(indexFind2Adapter == null){
						indexFind2Adapter = new IndexFind2Adapter(JingdianList.this,mapList,formhash,"","","台词页");
						yingping_list_listview.setAdapter(indexFind2Adapter);
					}else{
						indexFind2Adapter.mList = mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// true is passed only when the server reports nextpage "0"; otherwise the list
					// may ask for more again.
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}else{
					// Appends the new rows after the current ones without rebuilding the adapter.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// Restore the page held before the request so the next load-more asks for the same
				// page again. For example, after a failed request for page 3, page goes back to 2.
				page = prevPage;
				// On failure the refresh indicator (reload only) and the load-more indicator are
				// both ended, so the list can be pulled again.
				if(index == DRAG_INDEX){
					yingping_list_listview.onRefreshComplete();
				}
				yingping_list_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(JingdianList.this);
			}
		}
		
	}

	@Override
	public void onResume() {
		// A different uid than the rows were loaded for means a login or logout happened
		// elsewhere, so the whole list is reloaded for the new user.
		String id = this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		if(!uid.equals(id)){
			if(commonUtil.isNetworkAvailable()){
				uid = id;
				new GetJingdianData(DRAG_INDEX).execute();
			}
		}else{
			// When the value left in MyApplication.clickisLiked is not "-1", the row at
			// clickPosition takes that like state and count. Both markers are then reset to -1, so
			// the change is applied only once.
			if(indexFind2Adapter != null){
				if(!MyApplication.clickisLiked.equals("-1")){
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked", MyApplication.clickisLiked);
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes", MyApplication.clickCount);
					indexFind2Adapter.notifyDataSetChanged();
					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}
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
		// Offline, the refresh indicator is closed at once so the list does not stay in the
		// refreshing state.
		if(commonUtil.isNetworkAvailable()){
			new GetJingdianData(DRAG_INDEX).execute();
		}else{
			yingping_list_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		// Offline, the load-more indicator is ended with false, so more pages can still be
		// requested later.
		if(commonUtil.isNetworkAvailable()){
			new GetJingdianData(DRAG_MORE).execute();
		}else{
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the spinner if it is still visible when the activity is destroyed.
		if(yingping_list_progress != null && yingping_list_progress.getVisibility() == View.VISIBLE){
			yingping_list_progress.setVisibility(View.GONE);
		}
	}
	
}
