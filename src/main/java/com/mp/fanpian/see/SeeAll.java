/*
 * Shows a pull-to-refresh list of movie activities for the current city, fetched page by page from
 * the server's movieactivity endpoint. onCreate, onRefresh and onLoadMore each start a
 * GetMovieData task when a network is available. The task parses one page into row maps in the
 * background, and its onPostExecute hands them to a SeeAllAdapter, replacing the adapter's list on
 * refresh and appending to it on load-more. The task writes the shared page counter and the
 * nextpage value, and the list uses nextpage to decide whether it still offers load-more. Without
 * a network, the pending refresh or load-more is closed at once so the list stops waiting.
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

public class SeeAll extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	
	private DragListViewNoFooter see_all_listview;
	private SeeAllAdapter seeAllAdapter;
	private ImageView see_all_back;
	private RelativeLayout see_all_pro;
	private EasyProgress see_all_progress;
	private CommonUtil commonUtil=new CommonUtil(this);
	/**
	 * Modes passed to GetMovieData: DRAG_INDEX reloads from page 1 and replaces the list, and
	 * DRAG_MORE fetches the next page and appends it.
	 */
	private int DRAG_INDEX=1,DRAG_MORE=2;
	/**
	 * Page last requested; the task moves it before each request and restores it if the request
	 * fails, so a failed load-more retries the same page.
	 */
	private int page=1;
	private List<Map<String, Object>> mapList=new ArrayList<Map<String, Object>>();
	private JSONParser jp;
	/**
	 * nextpage comes from each response, and the string "0" tells the list there is no further
	 * page; formhash is also stored from each response.
	 */
	private String nextpage="",formhash="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		CommonUtil.getNight(this);
		setContentView(R.layout.see_all);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp=new JSONParser(this);
		initAttr();
		// The first page is requested only when a network is available; otherwise nothing loads
		// until the user pulls to refresh.
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		see_all_listview=(DragListViewNoFooter) findViewById(R.id.see_all_listview);
		see_all_listview.setOnRefreshListener(this);
		see_all_back=(ImageView) findViewById(R.id.see_all_back);
		see_all_pro=(RelativeLayout) findViewById(R.id.see_all_pro);
		see_all_progress=(EasyProgress) findViewById(R.id.see_all_progress);
		// The back arrow and the system back both play the reverse of the entry animation, so the
		// screen slides out to the right.
		see_all_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	 
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_INDEX).execute();
		}else{
			// Closing the refresh at once stops the header from spinning when no request was sent.
			see_all_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_MORE).execute();
		}else{
			// false keeps load-more enabled, because no page was fetched that could show the list
			// has ended.
			see_all_listview.onLoadMoreComplete(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(see_all_progress!=null && see_all_progress.getVisibility()==View.VISIBLE){
			see_all_progress.setVisibility(View.GONE);
		}
	}
	/**
	 * Fetches one page in the background and shows it on the UI thread; index chooses between
	 * refresh and load-more.
	 */
	class GetMovieData extends AsyncTask<String, String, String>{
		/**
		 * Cleared only when the request returns no JSON, which onPostExecute treats as a network
		 * failure.
		 */
		boolean Net=true;
		private int index;
		/**
		 * Rows parsed from this page; mapList is also pointed at this list, so mapList holds only
		 * the latest page, not the whole list.
		 */
		private List<Map<String, Object>> rows;
		public GetMovieData(int i){
			index=i;
		}
		@Override
		protected String doInBackground(String... args) {
			// Kept so the counter can be put back on failure; for example, at page 3 a failed
			// load-more moves page to 4 and then back to 3.
			final int oldPage=page;
			if(index==DRAG_INDEX){
				page=1;
			}else{
				page++;
			}
			mapList=rows=new ArrayList<Map<String,Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl=CommonUtil.SERVER_IP+"forum.php?mod=movieactivity&cityid="+MyApplication.cityid+"&androidflag=1&page="+page;
			JSONObject json=jp.makeHttpRequest(GetDataUrl, "GET", params);
			if(json==null){
				Net=false;
				page=oldPage;
			}else{
				try {
					JSONObject dataObj = json.getJSONObject("data");
					// get().toString() lets either a numeric or a string nextpage be compared with
					// "0" later.
					nextpage=dataObj.get("nextpage").toString();
					formhash=dataObj.getString("formhash");
					JSONArray dataArr=dataObj.getJSONArray("list");
					for(int j=0;j<dataArr.length();j++){
						try {
						JSONObject objt=dataArr.getJSONObject(j);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("tid", objt.get("tid"));
						map.put("authorid", objt.get("authorid"));
						map.put("author", objt.get("author"));
						map.put("dateline", objt.get("dateline"));
						map.put("subject", objt.get("subject"));
						map.put("replies", objt.get("replies"));
						map.put("image", CommonUtil.SERVER_IP+objt.get("image"));
						map.put("movieactivityaddress",objt.get("movieactivityaddress"));
						map.put("mapapimark", objt.get("mapapimark"));
						map.put("movieactivitystarttime", objt.get("movieactivitystarttime"));
						map.put("movieactivityendtime", objt.get("movieactivityendtime"));
						map.put("movieactivitytelephone", objt.get("movieactivitytelephone"));
						map.put("movieactivityprice", objt.get("movieactivityprice"));
						// Only the first related movie is kept. An empty relatemovies array throws
						// JSONException, which skips this row and keeps the others.
						JSONArray relatemovies=objt.getJSONArray("relatemovies");
						map.put("moviename", relatemovies.getJSONObject(0).get("itemtitle"));
						map.put("movieid", relatemovies.getJSONObject(0).get("tid"));
						rows.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If a load-more response has no readable data block, the increment is undone;
					// Net stays true, so onPostExecute still appends the empty row list.
					if(index==DRAG_MORE&&rows.isEmpty()){
						page--;
					}
				}
			}
			return null;
		}
		
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The progress view is hidden whatever the outcome.
			see_all_progress.setVisibility(View.GONE);
			if(Net){
				if(index==DRAG_INDEX){
					// The first successful refresh fades out the loading panel and fades in the
					// list; later refreshes skip both steps because the visibilities have already
					// changed.
					if(see_all_pro.getVisibility()==View.VISIBLE){
						Animation hide_anim=AnimationUtils.loadAnimation(SeeAll.this, R.anim.alpha_have_none);
						see_all_pro.setAnimation(hide_anim);
						see_all_pro.startAnimation(hide_anim);
						see_all_pro.setVisibility(View.GONE);
					}
					if(see_all_listview.getVisibility()==View.GONE){
						Animation show_anim=AnimationUtils.loadAnimation(SeeAll.this, R.anim.alpha_none_have);
						see_all_listview.setAnimation(show_anim);
						see_all_listview.startAnimation(show_anim);
						see_all_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is created on the first refresh; after that, its list is
					// replaced with the new page, which drops any pages appended earlier.
					if(seeAllAdapter==null){
						seeAllAdapter=new SeeAllAdapter(SeeAll.this, rows);
						see_all_listview.setAdapter(seeAllAdapter);
					}else{
						seeAllAdapter.mList=rows;
						seeAllAdapter.notifyDataSetChanged();
					}
					see_all_listview.onRefreshComplete();
					// A nextpage of "0" marks the last page, and passing true makes the list stop
					// offering load-more.
					if(nextpage.equals("0")){
						see_all_listview.onLoadMoreComplete(true);
					}else{
						see_all_listview.onLoadMoreComplete(false);
					}
				}else{
					// Appends to the adapter's own list, which after a non-empty refresh is the
					// rows object of that earlier task.
					seeAllAdapter.mList.addAll(rows);
					seeAllAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						see_all_listview.onLoadMoreComplete(true);
					}else{
						see_all_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// On a failed request, CommonUtil.setNetworkMethod is called and whichever list
				// operation was running is closed.
				CommonUtil.setNetworkMethod(SeeAll.this);
				if(index==DRAG_INDEX){
					see_all_listview.onRefreshComplete();
				}else{
					see_all_listview.onLoadMoreComplete(false);
				}
			}
		}
	}
}
