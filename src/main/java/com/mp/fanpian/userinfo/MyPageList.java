/*
 * Shows a paged list of threads fetched from the server, for either the current user or a given
 * user, with the list chosen by the intent's "type" extra. onCreate sets up the views and starts
 * the first load. The list's pull-to-refresh and load-more callbacks start a background
 * GetShowData task, whose index decides between rebuilding the list and appending to it. The
 * shared page counter is reset to 1 or advanced inside each task, so the page requested depends on
 * the order tasks run. Parsed rows become maps for MyPageListAdapter, and the server's nextpage
 * value decides whether more pages are offered.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListView;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageList extends Activity implements DragListView.OnRefreshLoadingMoreListener{
	
	private DragListView showing_listview;
	private MyPageListAdapter myPageListAdapter;
	private RelativeLayout showing_pro,showing_title_layout;
	private ImageView showing_back;
	private TextView showing_title;
	private JSONParser jp = new JSONParser(this);
	private CommonUtil commonUtil  = new CommonUtil(this);
	/**
	 * DRAG_INDEX and DRAG_MORE are the two task modes: a first or refreshed load that rebuilds the
	 * adapter, and a load-more that appends to it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Page number sent to the server, shared by all tasks and changed only in doInBackground.
	 */
	private int page = 1 ;
	private String nextpage = "1";
	private String formhash = "";
	private String type = "";
	private String fromuid = "";
	private String fromusername = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showing);
		
		initAttr();
	}
	
	private void initAttr() {
		// Without a type extra, type and fromuid stay empty, so the task requests the current
		// user's reply list.
		if(getIntent().getStringExtra("type")!=null){
			type =  getIntent().getStringExtra("type");
			fromuid = getIntent().getStringExtra("fromuid");
			fromusername = 	getIntent().getStringExtra("fromuid");
		
		}
		
		showing_listview = (DragListView) findViewById(R.id.showing_listview);
		showing_listview.setOnRefreshListener(this);
		showing_pro = (RelativeLayout) findViewById(R.id.showing_pro);
		showing_title_layout = (RelativeLayout) findViewById(R.id.showing_title_layout);
		showing_back = (ImageView) findViewById(R.id.showing_back);
		showing_title = (TextView) findViewById(R.id.showing_title);
		
		// Without network no task runs, so the progress view is hidden and the list is left
		// without an adapter.
		if(commonUtil.isNetworkAvailable()){
			new GetShowData(DRAG_INDEX).execute( );
		}else{
			showing_pro.setVisibility(View.GONE);
		}
		
		
	}
	

	@Override
	public void onRefresh() {
		if(commonUtil.isNetworkAvailable()){
			new GetShowData(DRAG_INDEX).execute( );
		}else{
			showing_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			// If no adapter exists yet, for example because the first load was skipped offline,
			// load-more does a full load instead, since appending needs an existing adapter.
			new GetShowData(myPageListAdapter == null ? DRAG_INDEX : DRAG_MORE).execute();
		}else{
			showing_listview.onLoadMoreComplete(false);
		}
		
	}
	
	
	class GetShowData extends AsyncTask<String,String, String>{
		
		private int index;
		private List<Map<String,Object>> mapList;
		private String formhash = "";
		private String nextpage = "1";
		
		
		public GetShowData(int i) {
			index = i;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Example: after a refresh page is 1, and two later load-more tasks request pages 2
			// and 3.
			if( index == DRAG_INDEX ){
				page = 1;
			}else{
				page++;
			}
			
			mapList  = new ArrayList<Map<String,Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>( );
			String GetDataUrl = "";
			// no uid: the current user's own lists; otherwise the lists of the given user
			if(fromuid.equals("")){
				if(type.equals("1")){
			    	GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadlike&from=space&androidflag=1&page="+page ;		
				}else if(type.equals("2")){
		    		GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=thread&view=me&from=space&androidflag=1&page="+page ;
		    	}else{
		    		GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=thread&view=me&from=space&type=reply&androidflag=1&page="+page;
		    	}
			}else{
				if(type.equals("1")){
			    	GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&uid="+fromuid+"&do=threadlike&from=space&androidflag=1&page="+page;		
				}else if(type.equals("2")){
		    		GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&uid="+fromuid+"&do=thread&view=me&from=space&androidflag=1&page="+page;
		    	}else{
		    		GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&uid="+fromuid+"&do=thread&view=me&from=space&type=reply&androidflag=1&page="+page;
		    	}
			}
			
			// All query values are in the URL, so the parameter list stays empty.
			JSONObject object =  jp.makeHttpRequest(GetDataUrl, "GET", params);
			
			try {
				JSONObject data = object.getJSONObject("data");
				formhash = data.getString("formhash");
				nextpage = data.getString("nextpage");
				JSONArray list = data.getJSONArray("list");
				for(int i =0 ; i<list.length();i++){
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
					// The server sends a relative image path, so it is prefixed with the server
					// address.
					map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
					map.put("directors", moviedata.get("directors"));
					map.put("casts", moviedata.get("casts"));
					map.put("trailerurl", moviedata.get("trailerurl"));
					
					mapList.add(map);
					
					
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A failed load-more that parsed no rows undoes the page increment, so the next
				// load-more asks for the same page again. A failure after some rows keeps the page
				// advanced.
				if(index == DRAG_MORE && mapList.isEmpty()){
					page--;
				}
			}
			
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(index == DRAG_INDEX){
				showing_pro.setVisibility(View.GONE);
				// Each full load builds a new adapter, so a refresh drops any pages appended
				// earlier.
				myPageListAdapter = new MyPageListAdapter(MyPageList.this, mapList , formhash,false);
				showing_listview.setAdapter(myPageListAdapter);
				showing_listview.onRefreshComplete();
				// A nextpage of "0" marks the last page, and true tells the list to stop offering
				// load-more. If parsing failed before nextpage was read, it stays "1" and
				// load-more remains available.
				if(nextpage.equals("0")){
					showing_listview.onLoadMoreComplete(true);
				}else{
					showing_listview.onLoadMoreComplete(false);
				}
				
			}else{
				// New rows go into the adapter's own list, and the notify call makes the view
				// redraw with them.
				myPageListAdapter.mList.addAll(mapList);
				myPageListAdapter.notifyDataSetChanged();
				if(nextpage.equals("0")){
					showing_listview.onLoadMoreComplete(true);
				}else{
					showing_listview.onLoadMoreComplete(false);
				}
				
			}
		}
		
	}

}
