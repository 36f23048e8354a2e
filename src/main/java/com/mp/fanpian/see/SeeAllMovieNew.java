/*
 * Shows a paged list of items fetched as JSON from the URL in the "url" intent extra, in a list
 * that supports both pull-to-refresh and load-more. onCreate, onRefresh and onLoadMore each start
 * a GetShowData task. In the background the task picks the page number, requests that page and
 * flattens each list item into a map. Its onPostExecute then either replaces the adapter (refresh)
 * or appends to it (load-more), and tells the list whether nextpage was "0". The page counter is
 * activity state that every task reads and changes.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class SeeAllMovieNew extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private CommonUtil commonUtil = new CommonUtil(this);
	private DragListViewNoFooter mvc_listview;
	private RelativeLayout mvc_pro;
	private EasyProgress mvc_progress;
	private TextView mvc_nodata;
	/**
	 * Mode codes passed to GetShowData: DRAG_INDEX reloads from page 1, and DRAG_MORE asks for the
	 * page after the current one.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Number of the last page requested; it is rolled back when a request fails, so the next
	 * load-more asks for the same page again.
	 */
	private int page = 1;
	private SeeAllAdapter seeAllAdapter;
	private JSONParser jp;
	/**
	 * url stays empty when the intent carries no "url" extra; nextpage and formhash are
	 * overwritten from each response that parses.
	 */
	private String url = "",nextpage="",formhash="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(SeeAllMovieNew.this);
		setContentView(R.layout.my_viewing_content);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network at creation no request is made, and the list is only filled by a later
		// pull-to-refresh.
		if(commonUtil.isNetworkAvailable()){
			new GetShowData(DRAG_INDEX).execute();
		}
	}

	private void initAttr(){
		if (getIntent().getStringExtra("url")!=null) {
			url = getIntent().getStringExtra("url");
		}
		mvc_listview = (DragListViewNoFooter) findViewById(R.id.mvc_listview);
		mvc_listview.setOnRefreshListener(this);
		mvc_pro = (RelativeLayout) findViewById(R.id.mvc_pro);
		mvc_progress = (EasyProgress) findViewById(R.id.mvc_progress);
		mvc_nodata = (TextView) findViewById(R.id.mvc_nodata);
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

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		if(commonUtil.isNetworkAvailable()){
			new GetShowData(DRAG_INDEX).execute();
		}else{
			// Ends the refresh the list has started, since no task will run to end it.
			mvc_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetShowData(DRAG_MORE).execute();
		}else{
			// Ends the pending load-more with false, just as a failed task would, instead of
			// starting a request.
			mvc_listview.onLoadMoreComplete(false);
		}
	}

	class GetShowData extends AsyncTask<String, String, String>{
		
  		private int index;
  		private List<Map<String, Object>> mapList;
  		boolean Net=true;
  		public GetShowData(int index){
  			this.index = index;
  		}

  		@Override
  		protected String doInBackground(String... params) {
  			// Kept so a failed request can restore the page: for example, page 3 becomes 4 on
  			// load-more, and a null response puts it back to 3.
  			final int oldPage = page;
  			if (index==DRAG_INDEX) {
  				page = 1;
  			}else {
  				page = page+1;
  			}
  			mapList = new ArrayList<Map<String, Object>>();
  			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
  			// The page number is appended with "&", so page 2 adds "&page=2" to url.
  			String GetUrl = url+"&page="+page;
  	  		JSONObject json = jp.makeHttpRequest(GetUrl, "GET", params2);
  	  		if(json == null){
  	  			Net = false;
  	  			page = oldPage;
  	  		}else{
  	  			try {
  	  				JSONObject data = json.getJSONObject("data");
  	  				nextpage = data.get("nextpage").toString();
  					formhash = data.getString("formhash");
  					JSONArray list = data.getJSONArray("list");
  	  				// A JSONException in an item skips that item; the others are kept and shown.
  	  				for (int i = 0; i < list.length(); i++) {
  	  					try {
  	  					JSONObject c = list.getJSONObject(i);
  	  					Map<String, Object> map = new HashMap<String, Object>();
  	  					map.put("tid", c.get("tid"));
  	  					map.put("authorid", c.get("authorid"));
  	  					map.put("author", c.get("author"));
  	  					map.put("dateline", c.get("dateline"));
  	  					map.put("subject", c.get("subject"));
  	  					map.put("replies", c.get("replies"));
  	  					map.put("image", CommonUtil.SERVER_IP+c.get("image"));
  	  					map.put("movieactivityaddress", c.get("movieactivityaddress"));
  	  					map.put("mapapimark", c.get("mapapimark"));
  	  					
  						JSONObject myactivitystatus = c.getJSONObject("myactivitystatus");
  						map.put("orderstatus", myactivitystatus.get("orderstatus"));
  						map.put("orderid", myactivitystatus.get("orderid"));
  						
  						map.put("movieactivitynumremain", c.get("movieactivitynumremain"));
  						map.put("movieactivitystarttime", c.get("movieactivitystarttime"));
  						map.put("moviespacetitle", c.get("moviespacetitle"));
  						map.put("movieactivitytelephone", c.get("movieactivitytelephone"));
  						map.put("movieactivityprice", c.get("movieactivityprice"));
  						JSONArray relatemovies = c.getJSONArray("relatemovies");
  						// Only the first related movie is used; an empty or missing relatemovies
  						// array throws and drops this item.
  						map.put("moviename", relatemovies.getJSONObject(0).get("itemtitle"));
  						map.put("movieid", relatemovies.getJSONObject(0).get("tid"));
  						mapList.add(map);
  	  					} catch (JSONException e) {
  	  						e.printStackTrace();
  	  					}
  				} 
  			} catch (JSONException e) {
  				e.printStackTrace();
  				// Reached only before any item is parsed (data, nextpage, formhash or list
  				// missing). For a load-more the increment is undone, for example page 4 back to 3;
  				// a refresh keeps page 1.
  				if (index==DRAG_MORE && mapList.isEmpty()) {
  					page = page-1;
  				}
  			}
  	  	}
  			return null;
  		}
  		
  		protected void onPostExecute(String result) {
  			super.onPostExecute(result);
  			mvc_progress.setVisibility(View.GONE);
  			if(Net){
  				if (index==DRAG_INDEX) {
  					// An empty result on a refresh shows the no-data text instead of an empty
  					// list.
  					if (mapList.size()==0) {
  						mvc_nodata.setVisibility(View.VISIBLE);
					}else {
						mvc_nodata.setVisibility(View.GONE);
					}
  					mvc_pro.setVisibility(View.GONE);
  					// A refresh builds a new adapter over the fetched maps, dropping any pages
  					// loaded before.
  					seeAllAdapter = new SeeAllAdapter(SeeAllMovieNew.this, mapList);
  					mvc_listview.setAdapter(seeAllAdapter);
  					mvc_listview.onRefreshComplete();
  					// A nextpage of "0" is passed to the list as true, and any other value as
  					// false.
  					if (nextpage.equals("0")) {
  						mvc_listview.onLoadMoreComplete(true);
					}else {
						mvc_listview.onLoadMoreComplete(false);
					}
  				}else {
  					// A load-more appends to the adapter made by an earlier refresh, so a refresh
  					// must have succeeded first.
  					seeAllAdapter.mList.addAll(mapList);
  					seeAllAdapter.notifyDataSetChanged();
  					if (nextpage.equals("0")) {
  						mvc_listview.onLoadMoreComplete(true);
					}else {
						mvc_listview.onLoadMoreComplete(false);
					}
				}
  			}else{
  				// On a null response the list's pending refresh or load-more is ended before the
  				// network handler is called.
  				if (index==DRAG_INDEX) {
  					mvc_listview.onRefreshComplete();
  				}else {
  					mvc_listview.onLoadMoreComplete(false);
  				}
  				CommonUtil.setNetworkMethod(SeeAllMovieNew.this);
  			}
  		}
  	}
  	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mvc_progress!=null && mvc_progress.getVisibility() == View.VISIBLE){
			mvc_progress.setVisibility(View.GONE);
		}
	}
	
}
