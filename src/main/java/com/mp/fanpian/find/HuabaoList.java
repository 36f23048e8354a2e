/*
 * Shows a paged feed of picture threads loaded from the server's threadgallery endpoint in a
 * pull-to-refresh list. onCreate, pull-to-refresh and onResume (when the stored uid changed) start
 * GetHuabaoData with DRAG_INDEX, which asks for page 1 and replaces the adapter's rows; onLoadMore
 * starts it with DRAG_MORE, which asks for the next page and appends. The task and the activity
 * share page, nextpage and formhash. A nextpage of "0" tells the list there is nothing more to
 * load. onResume also copies a like state, left in MyApplication by another screen, into the row
 * the adapter last recorded as clicked.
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

/**
 * Registered as the list's listener in initAttr, so DragListViewNoFooter calls onRefresh and
 * onLoadMore on pull and on reaching the end.
 */
public class HuabaoList extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	
	private DragListViewNoFooter yingping_list_listview;
	private ImageView yingping_list_back,yingping_list_paihang;
	private RelativeLayout yingping_list_pro;
	private TextView yingping_list_title;
	private EasyProgress yingping_list_progress;
	
	private RelativeLayout yingping_list_title_layout;
	
	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);
	private IndexFind2Adapter indexFind2Adapter;
	
	/**
	 * Mode tags for GetHuabaoData: DRAG_INDEX reloads from page 1 and replaces the rows, DRAG_MORE
	 * fetches page+1 and appends.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Last page requested, 1-based: a DRAG_MORE from page 2 asks for page 3, and if that fails it
	 * goes back to 2.
	 */
	private int page = 1;
	
	
	private String tid = "";
	/**
	 * Copied as text from data.nextpage of the last response; "0" marks the last page.
	 */
	private String nextpage = "";
	/**
	 * Token from the last response, handed to the adapter only when the adapter is first built.
	 */
	private String formhash = "";
	private String ismymoviespace = "";
	
	/**
	 * User id the rows were last loaded for; onResume compares it with the stored one to
	 * tell whether the login changed.
	 */
	private String uid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.getNight(HuabaoList.this);
		
		setContentView(R.layout.yingping_list);
		
		overridePendingTransition( R.anim.right_to_center, R.anim.center_to_left);
		
		jp = new JSONParser(HuabaoList.this);
		initAttr();
		
		// Offline, nothing is fetched here; a later pull-to-refresh, or a resume after a uid
		// change, can start the first load.
		if(commonUtil.isNetworkAvailable()){
			new GetHuabaoData(DRAG_INDEX).execute();
		
		}
	}
	
	private void initAttr(){
		
		// Read before any load so that the onResume that follows onCreate sees the same uid and
		// does not start a second load on top of the one onCreate started.
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		
		yingping_list_listview = (DragListViewNoFooter) findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		yingping_list_back = (ImageView) findViewById(R.id.yingping_list_back);
		yingping_list_paihang = (ImageView) findViewById(R.id.yingping_list_paihang);
		yingping_list_paihang.setVisibility(View.VISIBLE);
		yingping_list_title = (TextView) findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("画报");
		yingping_list_pro = (RelativeLayout) findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress) findViewById(R.id.yingping_list_progress);
		
		yingping_list_title_layout = (RelativeLayout) findViewById(R.id.yingping_list_title_layout);
		
		// Tapping the title bar scrolls the list back to the first row.
		yingping_list_title_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		
		yingping_list_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(HuabaoList.this, "V3.1_画报页点击退出按钮");
				
				// overridePendingTransition must come right after finish for the reverse slide to
				// replace the default exit animation.
				finish();
				overridePendingTransition( R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		yingping_list_paihang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Opens the ranking screen with this page's title string as the "title" extra.
				Intent intent = new Intent(HuabaoList.this,Paihang.class);
				intent.putExtra("title", "画报");
				startActivity(intent);
			}
		});
	}

	
	@Override
	public void onBackPressed() {
		
		ZhugeSDK.getInstance().onEvent(HuabaoList.this, "V3.1_画报页点击系统退出按钮");
		
		super.onBackPressed();
		
		// Same reverse slide as the back button, applied after the system back has finished the
		// activity.
		overridePendingTransition( R.anim.left_to_center, R.anim.center_to_right);
	}
	
	@Override
	public void onResume() {
		String newuid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		// A different uid means the login changed since the rows were loaded, so the list reloads
		// from page 1. uid is updated only when the reload can start, so a resume while offline
		// tries again next time.
		if(!uid.equals(newuid)){
			if(commonUtil.isNetworkAvailable()){
				uid = newuid;
				new GetHuabaoData(DRAG_INDEX).execute();
			}
		}else{
			// "-1" in MyApplication.clickisLiked means no pending change; any other value is
			// written with clickCount into the row at clickPosition, then both are reset to -1 so
			// the change is applied only once.
			if(null!=indexFind2Adapter&&!MyApplication.clickisLiked.equals("-1")){

				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked", MyApplication.clickisLiked);
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes", MyApplication.clickCount);
				indexFind2Adapter.notifyDataSetChanged();
				
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
			}
		}
		super.onResume();
		
		// Analytics session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Fetches one page. Net becomes false when the parser returns null or the data cannot be
	 * read.
	 */
	class GetHuabaoData extends AsyncTask<String, String, String>{
		private int index;
		boolean Net = true;
		// Page held before this request, restored when the request fails.
		private int prevPage;
		// This task's own rows, so overlapping tasks never share one list.
		private List<Map<String, Object>> mapList;
		public GetHuabaoData(int index){
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			prevPage = page;
			if(index==DRAG_INDEX){
				page = 1;
			}else{
				page++;
			}
			mapList = new ArrayList<Map<String,Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			
			// The page number is the only query value that changes between requests; params stays
			// empty because the request is a GET.
			String GetDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=threadgallery&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET",params);
			
			// A null result means the request failed, and onPostExecute takes the failure branch.
			if(null==json){
				Net = false;
			}else{
				int data_length = 0;
				try {
					JSONObject data =json.getJSONObject("data");
					// get(...).toString() accepts nextpage as either a JSON number or a string, so
					// the later comparison with "0" works for both.
					nextpage = data.get("nextpage").toString();
					formhash = data.getString("formhash");
					JSONArray feed = data.getJSONArray("list");
					data_length = feed.length();
					
					for (int i = 0; i < data_length; i++) {
						JSONObject c = feed.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", "threadgallery");
						map.put("tid", c.get("tid"));
						map.put("authorid", c.get("authorid"));
						map.put("author", c.get("author"));
						map.put("dateline", c.get("dateline"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("special", c.get("special"));
						map.put("isliked", c.get("isliked"));
						// The server gives relative paths, so SERVER_IP is prefixed to the cover
						// and to every gallery image.
						map.put("image", CommonUtil.SERVER_IP+c.get("image"));
						map.put("intro", c.get("intro"));
						map.put("imagecount", c.get("imagecount"));
						JSONArray array = c.getJSONArray("imagelist");
						// Each URL is followed by a comma, e.g. two images give "IP+u1,IP+u2,",
						// and readers split the string on commas.
						String imageurl = "";
						for (int j = 0; j < array.length(); j++) {
							imageurl+=CommonUtil.SERVER_IP+array.getJSONObject(j).getString("url")+",";
						}
						map.put("imageurl", imageurl);
						map.put("movietid", c.get("movietid"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress indicator is hidden on both success and failure.
			yingping_list_progress.setVisibility(View.GONE);
			if(Net){
				if(index==DRAG_INDEX){
					// Only the first successful load fades the loading layout out and the list in;
					// later loads find them already switched.
					if(yingping_list_pro.getVisibility()==View.VISIBLE){
						Animation a = AnimationUtils.loadAnimation(HuabaoList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(a);
						yingping_list_pro.startAnimation(a);
						yingping_list_pro.setVisibility(View.GONE);
					}
					if(yingping_list_listview.getVisibility()==View.GONE){
						Animation b = AnimationUtils.loadAnimation(HuabaoList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(b);
						yingping_list_listview.startAnimation(b);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					// The first success builds the adapter with formhash; later refreshes swap in
					// this task's list, and the adapter keeps its original formhash.
					if(null==indexFind2Adapter){
						indexFind2Adapter = new IndexFind2Adapter(HuabaoList.this, mapList, formhash,"","","画报页");
						yingping_list_listview.setAdapter(indexFind2Adapter);
					}else{
						indexFind2Adapter.mList = mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// Passes true when nextpage is "0", the server's last-page marker, and false
					// otherwise.
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else
						yingping_list_listview.onLoadMoreComplete(false);
				}else{
					// Relies on an earlier successful DRAG_INDEX load having created
					// indexFind2Adapter.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else
						yingping_list_listview.onLoadMoreComplete(false);
				}
			}else{
				// Restores the page held before this request so a retry asks for the same page.
				page = prevPage;
				// Ends the load-more state on every failure, and the refresh state only when this
				// was a refresh.
				yingping_list_listview.onLoadMoreComplete(false);
				if(index==DRAG_INDEX)
					yingping_list_listview.onRefreshComplete();
				CommonUtil.setNetworkMethod(HuabaoList.this);
			}
		}
	}

	@Override
	public void onRefresh() {
		if(commonUtil.isNetworkAvailable()){
			new GetHuabaoData(DRAG_INDEX).execute();
		}else{
			// Offline, the refresh ends at once so the pull header does not stay open.
			yingping_list_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetHuabaoData(DRAG_MORE).execute();
		}else{
			// Offline, load-more ends at once with false, so the list can ask again.
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is destroyed.
		if(null!=yingping_list_progress&&yingping_list_progress.getVisibility()==View.VISIBLE){
			yingping_list_progress.setVisibility(View.GONE);
		}
	}
}
