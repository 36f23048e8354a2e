/*
 * Shows a pull-to-refresh list of forum threads ordered by like count, fetched one page at a time
 * from the server by a background GetHostData task through JSONParser. A refresh (DRAG_INDEX)
 * resets the page to 1 and builds a new HostAdapter, while a load-more (DRAG_MORE) raises the page
 * and appends rows to the existing adapter's list. The page counter, nextpage and formhash are
 * activity fields that every task shares: they are written in doInBackground and read in
 * onPostExecute. A nextpage of "0" tells the list view that no further pages remain.
 */
package com.mp.fanpian.left;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostMovie extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	
	private CommonUtil commonUtil = new CommonUtil(this);
	
	private JSONParser jp;
	
	private DragListViewNoFooter showing_listview;
	private RelativeLayout showing_pro;
	private EasyProgress showing_progress;
	private HostAdapter hostAdapter;
	
	/**
	 * These two values tag each GetHostData task as a refresh or a load-more, and the task
	 * branches on the tag in both its background and UI phases.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	
	/**
	 * Number of the last page requested: set to 1 by a refresh, raised by one for each load-more,
	 * and set back when that load-more yields nothing.
	 */
	private int page = 1;
	private String nextpage = "1";
	
	private String formhash = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.showing);
		
		jp = new JSONParser(this);
		
		initAttr();
	}
	
	private void initAttr() {
		showing_listview = (DragListViewNoFooter)findViewById(R.id.showing_listview);
		showing_listview.setOnRefreshListener(this);
		showing_pro = (RelativeLayout)findViewById(R.id.showing_pro);
		showing_progress = (EasyProgress)findViewById(R.id.showing_progress);
		
		// With no network no request is sent and both loading views are hidden, so the list stays
		// empty.
		if(commonUtil.isNetworkAvailable()){
			new GetHostData(DRAG_INDEX).execute();
		}
		else{
			showing_pro.setVisibility(View.GONE);
			showing_progress.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRefresh() {
		if(commonUtil.isNetworkAvailable()){
			new GetHostData(DRAG_INDEX).execute();
		}
		else{
			// No task will run to close this refresh, so it is closed here at once.
			showing_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetHostData(DRAG_MORE).execute();
		}
		else{
			// Passing false, as onPostExecute does when nextpage is not "0", leaves loading more
			// open for a later try.
			showing_listview.onLoadMoreComplete(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(showing_progress != null && showing_progress.getVisibility() == View.VISIBLE){
			showing_progress.setVisibility(View.GONE);
		}
	}
	
	class GetHostData extends AsyncTask<String, String, String>{
		
		/**
		 * Stays true unless the HTTP request returns null, and onPostExecute uses it to choose
		 * between showing rows and showing an error toast.
		 */
		boolean Net = true;
		private int index;
		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		
		public GetHostData(int index) {
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			// Example: after pages 1 and 2 have loaded, page is 2 and a load-more makes it 3; if
			// that request fails, page goes back to 2, so the next try asks for page 3 again.
			if(index == DRAG_INDEX){
				page = 1;
			}
			else{
				page++;
			}
			mapList = new ArrayList<Map<String,Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=allthread&orderbynew=1&order=liketimes&androidflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if(json == null){
				Net = false;
				if(index == DRAG_MORE){
					page--;
				}
			}
			else{
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");
					for(int i = 0; i < list.length(); i++){
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("collections", c.get("collections"));
						map.put("author", c.get("author"));
						map.put("authorid", c.get("authorid"));
						map.put("dateline", c.get("dateline"));
						map.put("special", c.get("special"));
						map.put("message", c.get("message"));
						map.put("isliked", c.get("isliked"));
						JSONObject moviedata = c.getJSONObject("moviedata");
						// The server sends a relative image path, which is prefixed with SERVER_IP
						// to form a full URL.
						map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
						map.put("directors", moviedata.get("directors"));
						map.put("casts", moviedata.get("casts"));
						map.put("trailerurl", moviedata.get("trailerurl"));
						map.put("original_title", moviedata.get("original_title"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Rows parsed before the error are still appended, so page stays advanced;
					// only a page that gave no rows is rolled back. Net remains true, so this case
					// is handled as a success.
					if(index == DRAG_MORE && mapList.isEmpty()){
						page--;
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showing_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){
					showing_pro.setVisibility(View.GONE);
					// A refresh replaces the adapter with one that holds only page 1 rows, which
					// drops any pages loaded earlier.
					hostAdapter = new HostAdapter(HostMovie.this, mapList);
					showing_listview.setAdapter(hostAdapter);
					showing_listview.onRefreshComplete();
					// nextpage keeps its previous value if parsing failed before it was read.
					if(nextpage.equals("0")){
						showing_listview.onLoadMoreComplete(true);
					}
					else{
						showing_listview.onLoadMoreComplete(false);
					}
				}
				else{
					// Appends straight into the adapter's list, so it relies on hostAdapter having
					// been created by an earlier refresh.
					hostAdapter.mList.addAll(mapList);
					hostAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						showing_listview.onLoadMoreComplete(true);
					}
					else{
						showing_listview.onLoadMoreComplete(false);
					}
				}
			}
			else{
				Toast.makeText(HostMovie.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				if(index == DRAG_INDEX){
					showing_listview.onRefreshComplete();
				}
				else{
					showing_listview.onLoadMoreComplete(false);
				}
			}
		}
	}
	
}
