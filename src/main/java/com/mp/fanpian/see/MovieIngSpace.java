/*
 * Shows a pull-to-refresh, load-more list of items related to the thread whose tid arrives in the
 * launching intent, fetched from the server one page at a time. onCreate, onRefresh and onLoadMore
 * each start a GetActivityData task when the network is available. The task builds the request
 * from tid, the city and coordinates held in MyApplication, and the page counter, then parses the
 * rows off the UI thread. onPostExecute either replaces the adapter's list (refresh) or appends to
 * it (load more), and uses the server's nextpage value to tell the list view whether more pages
 * exist. page and nextpage are activity fields shared by every task run.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieIngSpace extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	private JSONParser jp;
	/**
	 * Built while the activity object is constructed, with this activity as its context; here it
	 * is used for the network check before each request.
	 */
	private CommonUtil commonUtil=new CommonUtil(this);
	private DragListViewNoFooter movie_ing_listview;
	private MovieIngSpaceAdapter movieIngSpaceAdapter;
	/**
	 * Request kinds passed to GetActivityData: DRAG_INDEX reloads from page 1 and replaces the
	 * list, DRAG_MORE asks for the next page and appends to it.
	 */
	private int DRAG_INDEX=0x01,DRAG_MORE=0x02;
	private ImageView movie_ing_back;
	private TextView movie_ing_title;
	private RelativeLayout movie_ing_pro;
	private EasyProgress movie_ing_progress;
	/**
	 * Page of the last request; changed inside doInBackground on a worker thread and read again by
	 * the next task.
	 */
	private int page=1;
	
	/**
	 * nextpage is overwritten by each parsed response; the text "0" means no further page, which
	 * turns load-more off.
	 */
	private String nextpage="",formhash="";
	
	/**
	 * Read from the launching intent in initAttr and put into every request URL.
	 */
	private String tid="";
	private String movietitle="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.movie_ing);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// With no network the first load is skipped, so only a later pull-to-refresh can fill the
		// list.
		if(commonUtil.isNetworkAvailable()){
			new GetActivityData(DRAG_INDEX).execute();
		}
	}
	private void initAttr() {
		tid=this.getIntent().getStringExtra("tid");
		movietitle=this.getIntent().getStringExtra("title");
		movie_ing_listview=(DragListViewNoFooter) findViewById(R.id.movie_ing_listview);
		// Registers this activity so the list view calls onRefresh and onLoadMore on its gestures.
		movie_ing_listview.setOnRefreshListener(this);
		movie_ing_back=(ImageView) findViewById(R.id.movie_ing_back);
		movie_ing_title=(TextView) findViewById(R.id.movie_ing_title);
		movie_ing_pro=(RelativeLayout) findViewById(R.id.movie_ing_pro);
		movie_ing_progress=(EasyProgress) findViewById(R.id.movie_ing_progress);
		
		movie_ing_title.setText(movietitle);
		movie_ing_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onRefresh() {
		if(commonUtil.isNetworkAvailable()){
			new GetActivityData(DRAG_INDEX).execute();
		}else{
			// Ends the refresh state even though no request is made, so the list view can take the
			// next pull.
			movie_ing_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetActivityData(DRAG_MORE).execute();
		}else{
			// false keeps load-more available for another attempt, the same value used when the
			// server reports more pages.
			movie_ing_listview.onLoadMoreComplete(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading indicator if it is still showing when the activity ends.
		if(movie_ing_progress!=null&&movie_ing_progress.getVisibility()==View.VISIBLE){
			movie_ing_progress.setVisibility(View.GONE);
		}
	}
	/**
	 * One page request: doInBackground fetches and parses into mapList, and onPostExecute applies
	 * the result to the list on the UI thread according to index.
	 */
	class GetActivityData extends AsyncTask<String, String, String>{
		/**
		 * Set to false only when the request returns no JSON at all; a response that fails to
		 * parse still counts as reached.
		 */
		boolean Net=true;
		private int index=DRAG_INDEX;
		private List<Map<String, Object>> mapList;
		public GetActivityData(int index){
			this.index=index;
		}
		@Override
		protected String doInBackground(String... params) {
			// Kept so a failed request can restore page. Example: page 2, load-more sets it to 3,
			// the response is null, and page goes back to 2.
			final int oldPage=page;
			if(index==DRAG_INDEX){
				page=1;
			}else{
				page++;
			}
			mapList=new ArrayList<Map<String,Object>>();
			List<NameValuePair> parames=new ArrayList<NameValuePair>();
			String url= CommonUtil.SERVER_IP+"forum.php?mod=moviespace&ac=movierelated&tid="+tid+"&cityid="+MyApplication.cityid+"&longitude="+MyApplication.mybig+"&latitude="+MyApplication.mysmall+"&orderby=near&androidflag=1&page="+page;
			JSONObject json=jp.makeHttpRequest(url, "GET", parames);
			if(json==null){
				Net=false;
				page=oldPage;
			}else{
				try {
					JSONObject data=json.getJSONObject("data");
					nextpage=data.getString("nextpage");
					formhash=data.getString("formhash");
					JSONArray jarray=data.getJSONArray("list");
					for(int i=0;i<jarray.length();i++){
						JSONObject obj=jarray.getJSONObject(i);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("tid", obj.get("tid"));
						map.put("subject", obj.get("subject"));
						// The server root is prepended to the returned image value to form the
						// address the adapter loads.
						map.put("image", CommonUtil.SERVER_IP+obj.get("image"));
						map.put("moviespaceaddress", obj.get("moviespaceaddress"));
						map.put("distance", obj.get("distance"));
						// Row text shown by the adapter: address and distance joined by three
						// spaces.
						map.put("message", obj.get("moviespaceaddress")+"   "+obj.get("distance"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Rows parsed before the error stay in mapList and are still shown, since Net
					// stays true. Only a load-more that parsed no rows steps page back; nextpage
					// keeps its earlier value if it was not read.
					if(index==DRAG_MORE&&mapList.isEmpty()){
						page--;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hidden on every result, success or failure.
			movie_ing_progress.setVisibility(View.GONE);
			if(Net){
				if(index==DRAG_INDEX){
					
					// The loading overlay fades out and the list fades in only the first time they
					// are in those states; later refreshes skip both animations.
					if(movie_ing_pro.getVisibility()==View.VISIBLE){
						Animation fadeOut=AnimationUtils.loadAnimation(MovieIngSpace.this, R.anim.alpha_have_none);
						movie_ing_pro.setAnimation(fadeOut);
						movie_ing_pro.startAnimation(fadeOut);
						movie_ing_pro.setVisibility(View.GONE);
					}
					if(movie_ing_listview.getVisibility()==View.GONE){
						Animation fadeIn=AnimationUtils.loadAnimation(MovieIngSpace.this, R.anim.alpha_none_have);
						movie_ing_listview.setAnimation(fadeIn);
						movie_ing_listview.startAnimation(fadeIn);
						movie_ing_listview.setVisibility(View.VISIBLE);
					}
					// The first successful refresh creates the adapter; later ones hand it the new
					// list and redraw.
					if(movieIngSpaceAdapter==null){
						movieIngSpaceAdapter=new MovieIngSpaceAdapter(MovieIngSpace.this, mapList);
						movie_ing_listview.setAdapter(movieIngSpaceAdapter);
					}else{
						movieIngSpaceAdapter.mList=mapList;
						movieIngSpaceAdapter.notifyDataSetChanged();
					}
					movie_ing_listview.onRefreshComplete();
					// A last page disables load-more; any other nextpage value leaves it enabled.
					if(nextpage.equals("0")){
						movie_ing_listview.onLoadMoreComplete(true);
					}else{
						movie_ing_listview.onLoadMoreComplete(false);
					}
				}else{
					// Load-more keeps the shown rows and adds the new page after them.
					movieIngSpaceAdapter.mList.addAll(mapList);
					movieIngSpaceAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						movie_ing_listview.onLoadMoreComplete(true);
					}else{
						movie_ing_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// Failure path: after CommonUtil.setNetworkMethod, the pending refresh or
				// load-more state is closed for whichever kind of request this was.
				CommonUtil.setNetworkMethod(MovieIngSpace.this);
				if(index==DRAG_INDEX){
					movie_ing_listview.onRefreshComplete();
				}else{
					movie_ing_listview.onLoadMoreComplete(false);
				}
			}
		}
	}
}
