/*
 * Shows the activities linked to one movie, which arrives by the tid and title Intent extras,
 * under a header of rows that link to a show page and to two related lists. onCreate builds the
 * views and adds the header. When the network is up, it then starts two background tasks.
 * GetNearData fills the header fields and then calls initHeaderData, and GetActivityData fetches a
 * page of activities and hands it to SeeActivityAdapter. The list's refresh and load-more
 * callbacks rerun GetActivityData with DRAG_INDEX or DRAG_MORE, and the page and nextpage fields
 * carry the paging state between runs.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.createactivity.CreateActivity;
import com.mp.fanpian.detail.ShowMovie;
import com.mp.fanpian.userinfo.Login;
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

public class SeeActivity extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	private CommonUtil commonUtil=new CommonUtil(this);
	private DragListViewNoFooter see_activity_listview;
	private ImageView see_activity_back;
	private TextView see_activity_title;
	private RelativeLayout see_activity_create;
	private RelativeLayout see_activity_pro;
	private EasyProgress see_activity_progress;
	
	/**
	 * DRAG_INDEX and DRAG_MORE tag a GetActivityData run as a full reload or an appended page, and
	 * page holds the last page number requested, counting from 1.
	 */
	private int DRAG_INDEX=1;
	private int DRAG_MORE=2;
	private int page=1;
	private SeeActivityAdapter seeActivityAdapter;
	/**
	 * The server's nextpage flag is read after each successful list fetch, and "0" marks the last
	 * page, which makes the list close load-more.
	 */
	private String nextpage="0";
	private JSONParser jp;
	private String formhash="";
	private String tid = "";//电影tid
	private String movietitle = "";//电影title
	
	/**
	 * Header fields are written by GetNearData off the UI thread and read by initHeaderData, and
	 * these defaults hide all three header rows.
	 */
	private String movieshowflag="";
	private String movieshowurl="";
	private String relatedmovieactivitycount="0";
	private String relatedmoviespacecount="0";
	private RelativeLayout see_activity_header_showmovie;
	private RelativeLayout see_activity_header_see;
	private RelativeLayout see_activity_header_space;
	private TextView see_activity_header_seecount;
	private TextView see_activity_header_spacecount;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		this.setContentView(R.layout.see_activity);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp=new JSONParser(this);
		initAttr();
		// With no network neither task runs, so the list stays empty and the header rows keep the
		// visibility set in the layout until a later refresh succeeds.
		if (commonUtil.isNetworkAvailable()) {
			new GetNearData().execute();
			new GetActivityData(DRAG_INDEX).execute();
		}
	}

	private void initAttr(){
		// The tid goes into both request URLs and is passed on to CreateActivity, MovieIng and
		// MovieIngSpace, while the title fills the top bar and the header targets.
		tid = getIntent().getStringExtra("tid");
		movietitle = getIntent().getStringExtra("title");
		see_activity_listview = (DragListViewNoFooter) findViewById(R.id.see_activity_listview);
		see_activity_listview.setOnRefreshListener(this);
		see_activity_back = (ImageView) findViewById(R.id.see_activity_back);
		see_activity_title = (TextView)findViewById(R.id.see_activity_title);
		see_activity_create = (RelativeLayout)findViewById(R.id.see_activity_create);
		see_activity_pro = (RelativeLayout)findViewById(R.id.see_activity_pro);
		see_activity_progress = (EasyProgress)findViewById(R.id.see_activity_progress);
		
		see_activity_title.setText(movietitle);
		see_activity_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		see_activity_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user counts as logged in only when the "userinfo" preferences hold a non-empty
				// uid, and otherwise Login opens instead of CreateActivity.
				SharedPreferences share = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
				String uid = share.getString("uid", "");
				if(uid.equals("")){
					startActivity(new Intent(SeeActivity.this,Login.class));
				}else{
					Intent toCreate = new Intent(SeeActivity.this, CreateActivity.class);
					toCreate.putExtra("tid", tid);
					startActivity(toCreate);
				}
			}
		});
		// initHeader must run after the list view has been found, because it adds the inflated
		// header to that list.
		initHeader();
	}
	private void initHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.see_activity_header, null);
		see_activity_header_showmovie = (RelativeLayout) headerView.findViewById(R.id.see_activity_header_showmovie);
		see_activity_header_see = (RelativeLayout) headerView.findViewById(R.id.see_activity_header_see);
		see_activity_header_space = (RelativeLayout) headerView.findViewById(R.id.see_activity_header_space);
		see_activity_header_seecount = (TextView) headerView.findViewById(R.id.see_activity_header_seecount);
		see_activity_header_spacecount = (TextView) headerView.findViewById(R.id.see_activity_header_spacecount);
		// The header is added here, before GetActivityData ever calls setAdapter, which keeps the
		// order that older ListView versions require.
		see_activity_listview.addHeaderView(headerView);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the entry transition set in onCreate.
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	/**
	 * Each header row shows only when its field allows it: showmovie needs "1", and the count rows
	 * need anything but "0". If GetNearData failed, the fields keep their initial values,
	 * so all three rows hide.
	 */
	private void initHeaderData() {
		if(movieshowflag.equals("1")){
			see_activity_header_showmovie.setVisibility(View.VISIBLE);
			see_activity_header_showmovie.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toShowMovie = new Intent(SeeActivity.this, ShowMovie.class);
					toShowMovie.putExtra("url", movieshowurl);
					toShowMovie.putExtra("title", movietitle);
					startActivity(toShowMovie);
				}
			});
		}else{
			see_activity_header_showmovie.setVisibility(View.GONE);
		}
		if(!relatedmovieactivitycount.equals("0")){
			see_activity_header_see.setVisibility(View.VISIBLE);
			see_activity_header_seecount.setText(relatedmovieactivitycount);
			see_activity_header_see.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toMovieIng = new Intent(SeeActivity.this,MovieIng.class);
					toMovieIng.putExtra("tid", tid);
					toMovieIng.putExtra("title", movietitle);
					startActivity(toMovieIng);
				}
			});
		}else{
			see_activity_header_see.setVisibility(View.GONE);
		}
		if(!relatedmoviespacecount.equals("0")){
			see_activity_header_space.setVisibility(View.VISIBLE);
			see_activity_header_spacecount.setText(relatedmoviespacecount);
			see_activity_header_space.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toMovieIngSpace = new Intent(SeeActivity.this,MovieIngSpace.class);
					toMovieIngSpace.putExtra("tid", tid);
					toMovieIngSpace.putExtra("title", movietitle);
					startActivity(toMovieIngSpace);
				}
			});
		}else{
			see_activity_header_space.setVisibility(View.GONE);
		}
		
	}
	
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Without a network the refresh indicator is closed at once, so the list does not stay in
		// its refreshing state.
		if (commonUtil.isNetworkAvailable()) {
			new GetActivityData(DRAG_INDEX).execute();
		} else {
			see_activity_listview.onRefreshComplete();
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetActivityData(DRAG_MORE).execute();
		} else {
			// false is the same value passed when the server reports a further page, so the user
			// can try load-more again.
			see_activity_listview.onLoadMoreComplete(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (see_activity_progress != null && see_activity_progress.getVisibility() == View.VISIBLE) {
			see_activity_progress.setVisibility(View.GONE);
		}
	}
	// 获取活动列表（刷新或加载更多）
	class GetActivityData extends AsyncTask<String, String, String> {
		/**
		 * Net turns false only when the HTTP request returns null, and JSON errors leave it true,
		 * so onPostExecute still treats them as a successful run.
		 */
		boolean Net = true;
		private int index;
		/**
		 * mapList holds only this run's rows: a refresh replaces the adapter's list with it, and a
		 * load-more appends it.
		 */
		private List<Map<String, Object>> mapList;

		public GetActivityData(int index) {
			this.index = index;
		}

		/**
		 * Runs off the UI thread but writes the shared page field and its own mapList.
		 */
		protected String doInBackground(String... arg0) {
			// Example: after pages 1 and 2 have loaded, a load-more requests page 3, while a
			// refresh resets to page 1.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request asks for near ordering with MyApplication's city and coordinate fields
			// plus the current page number.
			String url=CommonUtil.SERVER_IP+"forum.php?mod=movieactivity&tid="+tid+"&cityid="+MyApplication.cityid+"&longitude="+ MyApplication.mybig+"&latitude="+ MyApplication.mysmall+"&orderby=near&androidflag=1"+"&page="+page;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			try {
				if (json == null) {
					this.Net = false;
					// A failed load-more undoes its increment so a retry asks for the same page:
					// if page 3 fails, page returns to 2 and the next load-more requests 3 again.
					if (index == DRAG_MORE) {
						page--;
					}
				} else {
					JSONArray list = json.getJSONObject("data").getJSONArray("list");
					for(int i=0;i<list.length();i++){
						// This inner catch skips only the malformed item, so one bad entry does
						// not drop the rest of the page.
						try {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("image", CommonUtil.SERVER_IP+c.get("image"));
						map.put("moviespacetitle", c.get("moviespacetitle"));
						map.put("movieactivitystarttime", c.get("movieactivitystarttime"));
						JSONArray relatemovies = c.getJSONArray("relatemovies");
						// Only the first related movie is used, and the message joins its title in
						// 《》, the space title and the start time with " · ".
						map.put("moviename",relatemovies.getJSONObject(0).getString("itemtitle"));
						map.put("movieid", relatemovies.getJSONObject(0).getString("tid"));
						map.put("message","《"+relatemovies.getJSONObject(0).getString("itemtitle")+"》 · "+c.get("moviespacetitle")+" · "+c.get("movieactivitystarttime"));
						mapList.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// nextpage is read after the loop, so if data or list is missing the outer
					// catch runs and nextpage keeps its previous value.
					nextpage = json.getJSONObject("data").getString("nextpage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// page is rolled back only when no row was parsed; rows that did parse are still
				// shown, so their page stays counted.
				if (index == DRAG_MORE && mapList.isEmpty()) {
					page--;
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			see_activity_progress.setVisibility(View.GONE);
			if (this.Net) {
				if (index == DRAG_INDEX) {
					// The first successful refresh fades out the loading overlay and fades in the
					// list, and later refreshes skip both because the visibility has already
					// changed.
					if (see_activity_pro.getVisibility() == View.VISIBLE) {
						Animation aa = AnimationUtils.loadAnimation(SeeActivity.this, R.anim.alpha_have_none);
						see_activity_pro.setAnimation(aa);
						see_activity_pro.startAnimation(aa);
						see_activity_pro.setVisibility(View.GONE);
					}
					if(see_activity_listview.getVisibility()==View.GONE){
						Animation aa = AnimationUtils.loadAnimation(SeeActivity.this, R.anim.alpha_none_have);
						see_activity_listview.setAnimation(aa);
						see_activity_listview.startAnimation(aa);
						see_activity_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is created on the first successful refresh, and later refreshes
					// swap its list in place.
					if(seeActivityAdapter==null){
						seeActivityAdapter=new SeeActivityAdapter(SeeActivity.this,mapList);
						see_activity_listview.setAdapter(seeActivityAdapter);
					}else{
						seeActivityAdapter.mList = mapList;
						seeActivityAdapter.notifyDataSetChanged();
					}
					see_activity_listview.onRefreshComplete();
					if (nextpage.equals("0")) {//判断是否有下一页
						see_activity_listview.onLoadMoreComplete(true);
					} else {
						see_activity_listview.onLoadMoreComplete(false);
					}
				} else {
					// This branch needs the seeActivityAdapter set by an earlier successful
					// refresh.
					seeActivityAdapter.mList.addAll(mapList);
					seeActivityAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {//判断是否有下一页
						see_activity_listview.onLoadMoreComplete(true);
					} else {
						see_activity_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				if (index == DRAG_INDEX) {
					see_activity_listview.onRefreshComplete();
				} else {
					see_activity_listview.onLoadMoreComplete(false);
				}
				// On a null response the matching indicator is closed before
				// CommonUtil.setNetworkMethod is called.
				CommonUtil.setNetworkMethod(SeeActivity.this);
			}
		}
	}
	// 获取头部电影信息
		class GetNearData extends AsyncTask<String, String, String> {

			boolean Net = true;

			protected String doInBackground(String... arg0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The header request uses the same tid and city, plus whatever page value is
				// current when it runs.
				String GetDataUrl = CommonUtil.SERVER_IP 
						+ "forum.php?mod=viewthread_movieactivity&tid="+tid
						+"&cityid="+MyApplication.cityid
						+ "&androidflag=1"+"&page="+page;
				JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
				try {
					if (json == null) {
						Net = false;
					} else {
						JSONObject data = json.getJSONObject("data");
						movieshowflag = data.getString("movieshowflag");
						movieshowurl = data.getString("movieshowurl");
						relatedmovieactivitycount = data.getString("relatedmovieactivitycount");
						relatedmoviespacecount = data.getString("relatedmoviespacecount");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				initHeaderData();
			}
		}
}
