/*
 * Shows a pull-to-refresh, load-more list of related items for the thread tid given in the
 * launching intent, each row carrying a subject, image and rating average. onCreate, onRefresh and
 * onLoadMore start a GetMovieData task when the network is available. The task requests one page,
 * parses its rows into maps off the UI thread, and onPostExecute swaps them into MovieKuAdapter on
 * refresh or appends them on load-more. The activity fields page and nextpage carry paging state
 * from one task run to the next, and a nextpage of "0" ends load-more.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieKu extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	private TextView movie_ku_title;
	private ImageView movie_ku_back;
	private DragListViewNoFooter movie_ku_listview;
	private RelativeLayout movie_ku_pro;
	private EasyProgress movie_ku_progress;
	private MovieKuAdapter movieKuAdapter;
	private JSONParser jp;
	/**
	 * Built during construction with this activity as context; used for the network check before
	 * each request.
	 */
	private CommonUtil commonUtil=new CommonUtil(this);
	/**
	 * DRAG_INDEX starts over at page 1 and replaces the rows; DRAG_MORE asks for the following
	 * page and adds to them.
	 */
	private int DRAG_INDEX=0x01,DRAG_MORE=0x02;
	
	/**
	 * Shared by every GetMovieData run and updated on its worker thread.
	 */
	private int page=1;
	
	
	/**
	 * Taken from the launching intent in initAttr and sent with every page request.
	 */
	private String tid="";
	/**
	 * Text of the last parsed nextpage value; "0" switches load-more off.
	 */
	private String nextpage="";
	private String formhash="";
	
	private String ismymoviespace="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.movie_ku);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network no first load happens; the user must pull to refresh later.
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_INDEX).execute();
		}
	}
	private void initAttr() {
		tid=this.getIntent().getStringExtra("tid");
		movie_ku_listview=(DragListViewNoFooter) findViewById(R.id.movie_ku_listview);
		// Makes the list view call back onRefresh and onLoadMore on this activity.
		movie_ku_listview.setOnRefreshListener(this);
		movie_ku_back=(ImageView) findViewById(R.id.movie_ku_back);
		movie_ku_title=(TextView) findViewById(R.id.movie_ku_title);
		movie_ku_pro=(RelativeLayout) findViewById(R.id.movie_ku_pro);
		movie_ku_progress=(EasyProgress) findViewById(R.id.movie_ku_progress);
		movie_ku_back.setOnClickListener(new View.OnClickListener() {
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
			new GetMovieData(DRAG_INDEX).execute();
		}else{
			// Closes the refresh gesture even though nothing is fetched, so the list view is ready
			// for the next one.
			movie_ku_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_MORE).execute();
		}else{
			// false leaves load-more enabled so the user can try again.
			movie_ku_listview.onLoadMoreComplete(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading indicator if it is still visible when the activity is torn down.
		if(movie_ku_progress!=null&&movie_ku_progress.getVisibility()==View.VISIBLE){
			movie_ku_progress.setVisibility(View.GONE);
		}
	}
	/**
	 * One page fetch: doInBackground requests and parses into mapList, and onPostExecute updates
	 * the list on the UI thread, replacing or appending by index.
	 */
	class GetMovieData extends AsyncTask<String, String, String>{
		/**
		 * Becomes false only when the request yields no JSON; a parse error still takes the
		 * success path with whatever rows were read.
		 */
		boolean Net=true;
		private int index=DRAG_INDEX;
		private List<Map<String, Object>> mapList;
		public GetMovieData(int index){
			this.index=index;
		}
		@Override
		protected String doInBackground(String... params) {
			// Saved so a request with no response can put page back.
			final int oldPage=page;
			if(index==DRAG_INDEX){
				page=1;
			}else{
				page++;
			}
			mapList=new ArrayList<Map<String,Object>>();
			List<NameValuePair> parames=new ArrayList<NameValuePair>();
			// page is set before the request. A refresh followed by two load-mores requests pages
			// 1, 2 and 3. A request with no response puts page back to its value before the
			// request, and a load-more that parsed no rows steps page back, so the next load-more
			// asks for the page after the rows already shown.
			String GetDataUrl= CommonUtil.SERVER_IP+"forum.php?mod=viewthread_moviespacerelatedmovies&tid="+tid+"&androidflag=1&page="+page;
			JSONObject json=jp.makeHttpRequest(GetDataUrl, "GET", parames);
			if(json==null){
				Net=false;
				page=oldPage;
			}else{
				try {
					JSONObject data=json.getJSONObject("data");
					// get(...).toString() turns a numeric or string nextpage into text, so the "0"
					// checks work for either form.
					nextpage=data.get("nextpage").toString();
					
					ismymoviespace=data.getString("ismymoviespace");
					
					JSONArray jarray=data.getJSONArray("list");
					for(int i=0;i<jarray.length();i++){
						JSONObject obj=jarray.getJSONObject(i);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("tid", obj.get("tid"));
						map.put("subject", obj.get("subject"));
						// Rating and image come from a nested moviedata object; if it is missing,
						// the loop stops with the rows read so far.
						JSONObject moviedata=obj.getJSONObject("moviedata");
						map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
						map.put("itemratingaverage", moviedata.get("itemratingaverage"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Rows parsed before the error are kept; nextpage keeps its earlier value if
					// it was not yet read.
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
			// Hidden whatever the outcome.
			movie_ku_progress.setVisibility(View.GONE);
			if(Net){
				if(index==DRAG_INDEX){
					int size=mapList.size();
					
					// The overlay fade-out and the list fade-in run only while those views are
					// still in their initial states, so later refreshes skip them.
					if(movie_ku_pro.getVisibility()==View.VISIBLE){
						Animation fadeOut=AnimationUtils.loadAnimation(MovieKu.this, R.anim.alpha_have_none);
						movie_ku_pro.setAnimation(fadeOut);
						movie_ku_pro.startAnimation(fadeOut);
						movie_ku_pro.setVisibility(View.GONE);
					}
					if(movie_ku_listview.getVisibility()==View.GONE){
						Animation fadeIn=AnimationUtils.loadAnimation(MovieKu.this, R.anim.alpha_none_have);
						movie_ku_listview.setAnimation(fadeIn);
						movie_ku_listview.startAnimation(fadeIn);
						movie_ku_listview.setVisibility(View.VISIBLE);
					}
					// The first successful refresh creates the adapter; after that the new rows
					// replace the adapter's list and the view redraws.
					if(movieKuAdapter==null){
						movieKuAdapter=new MovieKuAdapter(MovieKu.this, mapList);
						movie_ku_listview.setAdapter(movieKuAdapter);
					}else{
						movieKuAdapter.mList=mapList;
						movieKuAdapter.notifyDataSetChanged();
					}
					movie_ku_listview.onRefreshComplete();
					// A last page turns load-more off; any other nextpage value leaves it on.
					if(nextpage.equals("0")){
						movie_ku_listview.onLoadMoreComplete(true);
					}else{
						movie_ku_listview.onLoadMoreComplete(false);
					}
				}else{
					// Adds the new page below the rows already shown.
					movieKuAdapter.mList.addAll(mapList);
					movieKuAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						movie_ku_listview.onLoadMoreComplete(true);
					}else{
						movie_ku_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// On a failed request, after CommonUtil.setNetworkMethod, only the gesture
				// matching index is closed.
				CommonUtil.setNetworkMethod(MovieKu.this);
				if(index==DRAG_INDEX){
					movie_ku_listview.onRefreshComplete();
				}else{
					movie_ku_listview.onLoadMoreComplete(false);
				}
			}
		}
	}
}
