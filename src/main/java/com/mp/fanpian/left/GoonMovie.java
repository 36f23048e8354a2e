/*
 * Shows two paged lists of movie threads in a ViewPager, one per server list type (type=1 on tab
 * 0, type=2 on tab 1), and each tab has its own adapter, page counter and next-page flag. onCreate
 * builds the views and then starts one background fetch per tab. Pull-to-refresh and load-more go
 * to whichever tab `selector` marks. Each response is flattened into maps with fixed keys, which
 * replace the adapter list on a refresh or extend it on load-more, on the UI thread. On resume,
 * edits made on another screen and stashed in MyApplication static fields are written back into
 * the visible tab's row and the fields are reset, and a changed login uid reloads both tabs.
 */
package com.mp.fanpian.left;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.DragListViewNoFooter.OnRefreshLoadingMoreListener;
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
 * Acts as the single refresh/load-more listener for both list views, so every callback must look
 * at `selector` to know which tab's task to start.
 */
public class GoonMovie extends SwipeBackActivity implements OnRefreshLoadingMoreListener {
	private ImageView goon_movie_back;
	/**
	 * Index 0 and 1 of the pager views; both are inflated once in initViewPager and kept for the
	 * activity's life.
	 */
	private DragListViewNoFooter content_listview,content_listview1;
	//标识
	private int DRAG_INDEX = 1;
	/**
	 * Task mode flags: DRAG_INDEX resets the tab's page to 1 and replaces its list, DRAG_MORE
	 * advances the page and appends.
	 */
	private int DRAG_MORE = 2;
	//分页的page
	private int page = 1;
	/**
	 * Page counter for tab 1, kept apart from `page` so the two tabs paginate independently; both
	 * are changed inside doInBackground before the request is sent.
	 */
	private int page1 = 1;
	//网络的公共逻辑类
	private CommonUtil commonUtil;
	//解析json
	private JSONParser jp;
	private ShowingAdapter showingAdapter,showingAdapter1;
	/**
	 * Server "nextpage" value for tab 0; the string "0" is what makes onPostExecute pass true to
	 * onLoadMoreComplete.
	 */
	private String nextpage = "";
	private String nextpage1 = "";
	//登陆后的用户id
	private String uid = "";
	private ImageView goon_movie_followed;
	/**
	 * Shared by both tasks, so it holds whichever response was parsed last; it reaches an adapter
	 * only when that adapter is first created.
	 */
	private String formhash = "";
	private EasyProgress goon_move_progress;
	//加载条
	private RelativeLayout goon_movie_pro;
	private ViewPager viewPager;
	private List<View> listViews;
	private TextView goon_movie_t1;
	private TextView goon_movie_t2;
	private int currIndex = 0;
	private RelativeLayout goon_movie_title_layout;
	//当前选中的页面
	private int selector = 0;
	/**
	 * One empty-state label for both tabs; its visibility follows the most recent refresh of
	 * either tab, not the tab on screen.
	 */
	private TextView goon_movie_nodata;
	/**
	 * Read in initAttr and used only by DoClick to pick the inactive tab's text color.
	 */
	private boolean night = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.goon_movie);
		//界面进入的转场效果
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		//实例化jp和基础网络类
		jp = new JSONParser(this);
		commonUtil = new CommonUtil(this);
		//实例化控件
		initAttr();
		//viewpager的初始化
		initViewPager();
		// Offline at creation means no request starts here; later loads come from a user refresh
		// or from onResume noticing a uid change.
		if(commonUtil.isNetworkAvailable()){
			//获取数据并填充listview
			new GetMovieData(DRAG_INDEX).execute();
			new GetMovieData1(DRAG_INDEX).execute();
		}
	}

	/**
	 * Must run after initAttr, because the title-bar listener below is set on
	 * goon_movie_title_layout, which initAttr looks up. It also records the current uid so
	 * onResume can detect a login change.
	 */
	private void initViewPager() {
		uid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
		goon_move_progress = (EasyProgress) findViewById(R.id.goon_move_progress);
		goon_movie_t1 = (TextView) findViewById(R.id.goon_movie_t1);
		goon_movie_t2 = (TextView) findViewById(R.id.goon_movie_t2);
		viewPager = (ViewPager) findViewById(R.id.goon_movie_viewPager);
		listViews = new ArrayList<View>();
		LayoutInflater lIater = LayoutInflater.from(this);
		View contentView1 = lIater.inflate(R.layout.cotent, null);
		content_listview = (DragListViewNoFooter) contentView1.findViewById(R.id.content_listview);
		content_listview.setOnRefreshListener(this);
		View contentView2 = lIater.inflate(R.layout.cotent1, null);
		content_listview1 = (DragListViewNoFooter) contentView2.findViewById(R.id.content_listview1);
		content_listview1.setOnRefreshListener(this);
		listViews.add(contentView1);
		listViews.add(contentView2);
		goon_movie_t1.setOnClickListener(new DoClick(0));
		goon_movie_t2.setOnClickListener(new DoClick(1));
		viewPager.setAdapter(new pagerAdapter(listViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Tapping the title bar scrolls the visible tab's list back to its first row; the count
		// check skips setSelection on an empty list.
		goon_movie_title_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewPager.getCurrentItem() == 0){
					if(content_listview.getCount() > 0){
						content_listview.setSelection(0);
					}
				}else if(viewPager.getCurrentItem() == 1){
					if(content_listview1.getCount() > 0){
						content_listview1.setSelection(0);
					}
				}
			}
		});
	}

	/**
	 * 实例化控件
	 */
	private void initAttr() {
		night = getSharedPreferences("night", Context.MODE_PRIVATE).getBoolean("night", false);
		goon_movie_back = (ImageView) findViewById(R.id.goon_movie_back);
		goon_movie_pro = (RelativeLayout) findViewById(R.id.goon_movie_pro);
		goon_movie_title_layout = (RelativeLayout) findViewById(R.id.goon_movie_title_layout);
		goon_movie_nodata = (TextView) findViewById(R.id.goon_movie_nodata);
		goon_movie_followed = (ImageView) findViewById(R.id.goon_movie_followed);
		// Publishes this screen's follow icon through a static field; onResume sets it again and
		// onDestroy clears it only if it still points here, so a later screen that took it over
		// keeps it.
		MyApplication.followImageView = goon_movie_followed;
		goon_movie_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(GoonMovie.this, "V3.1_上映页点击退出按钮");

				GoonMovie.this.finish();
				// Called after finish so the exit uses the left-to-right animation pair instead of
				// the default.
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
	/**
	 * 监听点击返回按钮
	 */
	public void onBackPressed() {
		super.onBackPressed();
		// The event is logged after super.onBackPressed, which already finishes the activity; the
		// transition override still applies to that finish.
		ZhugeSDK.getInstance().onEvent(GoonMovie.this, "V3.1_上映页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-claims the static follow icon, since another screen may have set it while this one
		// was hidden.
		MyApplication.followImageView = goon_movie_followed;
		//友盟统计打开界面
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
		if(viewPager.getCurrentItem() == 0){
			if(showingAdapter != null){
				MyApplication.showingAdapter = showingAdapter;
				// Write-back needs a recorded position that is still inside the current list;
				// otherwise the else branch just resets the pending click fields.
				if(MyApplication.clickPosition != -1 && showingAdapter.mList.size()>MyApplication.clickPosition){
					//如果点过赞
					if(!MyApplication.clickisLiked.equals("-1")){
						// On this tab, like and seen updates are applied independently of each
						// other.
						if(showingAdapter.mList.size() > MyApplication.clickPosition){
							// Copies the like state and count from the other screen into the row;
							// clickCount is stored as a string to match how the other row fields
							// are read.
							Map<String, Object> map = showingAdapter.mList.get(MyApplication.clickPosition);
							map.put("isliked", MyApplication.clickisLiked);
							map.put("liketimes", MyApplication.clickCount+"");
							showingAdapter.mList.set(MyApplication.clickPosition, map);
							showingAdapter.notifyDataSetChanged();
							MyApplication.clickisLiked = "-1";
							MyApplication.clickCount = -1;
						}
					}
					//如果看过评价
					if(!MyApplication.clickIsseen.equals("-1")){
						// Marks the row as seen and stores the score the user gave, then resets
						// both fields so the same edit is not applied on a later resume.
						showingAdapter.mList.get(MyApplication.clickPosition).put("isseen", MyApplication.clickIsseen);
						showingAdapter.mList.get(MyApplication.clickPosition).put("scoreold", MyApplication.clickScore);
						showingAdapter.notifyDataSetChanged();
						MyApplication.clickIsseen = "-1";
						MyApplication.clickScore = "-1";
					}
					// A changed reply count is stored under "replies" for the row.
					if(!MyApplication.deleteComment.equals("-1") && showingAdapter.mList.size()>MyApplication.clickPosition){
						showingAdapter.mList.get(MyApplication.clickPosition).put("replies", MyApplication.deleteComment);
						showingAdapter.notifyDataSetChanged();
						MyApplication.deleteComment = "-1";
					}
					// Clears the position and like fields once the row is handled, whether or not
					// any of the branches above ran.
					MyApplication.clickPosition = -1;
					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}else{
					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
					MyApplication.clickPosition = -1;
					MyApplication.clickIsseen = "-1";
					MyApplication.clickScore = "-1";
				}
			}
		}else{
			// Same write-back for tab 1; here the size check and the like check share one
			// condition.
			if(showingAdapter1 != null){
				MyApplication.showingAdapter = showingAdapter1;
				if(MyApplication.clickPosition != -1 && showingAdapter1.mList.size()>MyApplication.clickPosition){
					//如果点过赞
					if(!MyApplication.clickisLiked.equals("-1") && showingAdapter1.mList.size()>MyApplication.clickPosition){
						Map<String, Object> map = showingAdapter1.mList.get(MyApplication.clickPosition);
						map.put("isliked", MyApplication.clickisLiked);
						map.put("liketimes", MyApplication.clickCount+"");
						showingAdapter1.mList.set(MyApplication.clickPosition, map);
						showingAdapter1.notifyDataSetChanged();
						MyApplication.clickisLiked = "-1";
						MyApplication.clickCount = -1;
					}
					//如果看过评价
					if(!MyApplication.clickIsseen.equals("-1")){
						showingAdapter1.mList.get(MyApplication.clickPosition).put("isseen", MyApplication.clickIsseen);
						showingAdapter1.mList.get(MyApplication.clickPosition).put("scoreold", MyApplication.clickScore);
						showingAdapter1.notifyDataSetChanged();
						MyApplication.clickIsseen = "-1";
						MyApplication.clickScore = "-1";
					}
					if(!MyApplication.deleteComment.equals("-1") && showingAdapter1.mList.size()>MyApplication.clickPosition){
						showingAdapter1.mList.get(MyApplication.clickPosition).put("replies", MyApplication.deleteComment);
						showingAdapter1.notifyDataSetChanged();
						MyApplication.deleteComment = "-1";
					}
					MyApplication.clickPosition = -1;
					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}else{
					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
					MyApplication.clickPosition = -1;
					MyApplication.clickIsseen = "-1";
					MyApplication.clickScore = "-1";
				}
			}
		}
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Comparing against the stored uid catches a login or logout done elsewhere, and then both
		// tabs reload from page 1 so per-user fields such as isliked and isseen are fetched again.
		if(!uid.equals(sp.getString("uid", ""))){
			uid = sp.getString("uid", "");
			if(commonUtil.isNetworkAvailable()){
				new GetMovieData(DRAG_INDEX).execute();
				new GetMovieData1(DRAG_INDEX).execute();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 88 is handled. It marks the row at the adapter's own clickPosition (not
		// MyApplication's) as seen and stores the returned score; with null data the score stays
		// an empty string.
		switch (resultCode) {
		case 88:
			//看过
			String score = "";
			if(viewPager.getCurrentItem() == 0){
				if(data != null){
					score = data.getStringExtra("score");
				}
				showingAdapter.mList.get(showingAdapter.clickPosition).put("isseen", "1");
				showingAdapter.mList.get(showingAdapter.clickPosition).put("scoreold", score);
				showingAdapter.notifyDataSetChanged();
			}else{
				if(data != null){
					score = data.getStringExtra("score");
				}
				showingAdapter1.mList.get(showingAdapter1.clickPosition).put("isseen", "1");
				showingAdapter1.mList.get(showingAdapter1.clickPosition).put("scoreold", score);
				showingAdapter1.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}


	public void onPause() {
		super.onPause();
		//友盟统计关闭界面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Routes the refresh to the tab in `selector`; offline, the spinner is closed at once so
		// the list does not stay in its refreshing state.
		if(selector == 0){
			if(commonUtil.isNetworkAvailable()){
				new GetMovieData(DRAG_INDEX).execute();
			}else{
				content_listview.onRefreshComplete();
			}
		}else{
			if(commonUtil.isNetworkAvailable()){
				new GetMovieData1(DRAG_INDEX).execute();
			}else{
				content_listview1.onRefreshComplete();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if(selector == 0){
			if(commonUtil.isNetworkAvailable()){
				new GetMovieData(DRAG_MORE).execute();
			}else{
				// Offline load-more ends with false, the value also used when the server reports
				// more pages.
				content_listview.onLoadMoreComplete(false);
			}
		}else{
			if(commonUtil.isNetworkAvailable()){
				new GetMovieData1(DRAG_MORE).execute();
			}else{
				content_listview1.onLoadMoreComplete(false);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is torn down.
		if(goon_move_progress != null)
			if(goon_move_progress.getVisibility() == View.VISIBLE)
				goon_move_progress.setVisibility(View.GONE);
		if(MyApplication.followImageView == goon_movie_followed)
			MyApplication.followImageView = null;
	}
	/**
	 * Loads tab 0 (server type=1) into `page`, `nextpage` and showingAdapter. Net turns false only
	 * when the request returns null.
	 */
	class GetMovieData extends AsyncTask<String, String, String> {
		private int index;
		boolean Net = true;
		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		public GetMovieData(int index) {
			this.index = index;
		}
		@Override
		protected String doInBackground(String... params) {
			// Example: after pages 1 and 2 are loaded, page is 2, a load-more raises it to 3 and
			// requests page=3, while a refresh forces it back to 1.
			if(index == DRAG_INDEX){
				page = 1;
			}else{
				page++;
			}
			// A fresh list for each run, so a refresh never carries rows over from an earlier
			// response.
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=movie&type=1&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params1);
			// A null response is treated as a network failure; the page is rolled back later in
			// onPostExecute, not here.
			if(json == null){
				Net = false;
				return null;
			}
			try {
				JSONObject data = json.getJSONObject("data");
				formhash = data.getString("formhash");
				nextpage = data.getString("nextpage");
				JSONArray list = data.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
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
					map.put("isseen", c.get("isseen"));
					map.put("scoreold", c.get("scoreold"));
					JSONObject moviedata = c.getJSONObject("moviedata");
					// The poster path from the server is made absolute by prefixing SERVER_IP.
					map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
					map.put("title", moviedata.get("title"));
					map.put("original_title", moviedata.get("original_title"));
					map.put("pubdate", moviedata.get("pubdate"));
					map.put("itemratingaverage", moviedata.get("itemratingaverage"));
					map.put("itemratingcount", moviedata.get("itemratingcount"));
					map.put("itemsummary", moviedata.get("itemsummary"));
					map.put("itemruntime", moviedata.get("itemruntime"));
					map.put("directors", moviedata.get("directors"));
					map.put("casts", moviedata.get("casts"));
					map.put("trailerurl", moviedata.get("trailerurl"));
					mapList.add(map);
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				if(index == DRAG_MORE && mapList.isEmpty())
					page--;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden on every outcome, success or failure.
			goon_move_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){
					// A refresh that yields zero rows shows the shared empty label; load-more
					// results never change it.
					if(mapList.size() == 0){
						goon_movie_nodata.setVisibility(View.VISIBLE);
					}else{
						goon_movie_nodata.setVisibility(View.GONE);
					}
					if(goon_movie_pro.getVisibility() == View.VISIBLE){
						Animation animation = AnimationUtils.loadAnimation(GoonMovie.this,R.anim.alpha_have_none);
						goon_movie_pro.setAnimation(animation);
						goon_movie_pro.startAnimation(animation);
						goon_movie_pro.setVisibility(View.GONE);
					}
					if(content_listview.getVisibility() == View.GONE){
						Animation animation = AnimationUtils.loadAnimation(GoonMovie.this,R.anim.alpha_none_have);
						content_listview.setAnimation(animation);
						content_listview.startAnimation(animation);
						content_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is created once with the formhash known at that moment; later
					// refreshes only swap its list, so it keeps that first formhash.
					if(showingAdapter == null){
						showingAdapter = new ShowingAdapter(GoonMovie.this,mapList,formhash,"上映页");
						content_listview.setAdapter(showingAdapter);
					}else{
						showingAdapter.mList = mapList;
						showingAdapter.notifyDataSetChanged();
					}
					content_listview.onRefreshComplete();
					if(nextpage.equals("0")){
						content_listview.onLoadMoreComplete(true);
					}else{
						content_listview.onLoadMoreComplete(false);
					}
				}else{
					// Load-more appends to the existing rows instead of replacing them.
					showingAdapter.mList.addAll(mapList);
					showingAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						content_listview.onLoadMoreComplete(true);
					}else{
						content_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// Undoes the page step taken in doInBackground. The page > 1 guard keeps a failed
				// refresh at 1, and a failed load-more from 2 to 3 goes back to 2.
				if(page > 1)
					page--;
				if(index == DRAG_INDEX)
					content_listview.onRefreshComplete();
				// Load-more is reset on every failure; the refresh spinner is closed only when
				// this run was a refresh.
				content_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(GoonMovie.this);
			}
		}
	}
	/**
	 * Mirror of GetMovieData for tab 1 (server type=2), using page1, nextpage1 and
	 * showingAdapter1, but writing the same shared formhash and empty-state label.
	 */
	class GetMovieData1 extends AsyncTask<String, String, String> {
		private int index;
		boolean Net = true;
		private List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();
		public GetMovieData1(int index) {
			this.index = index;
		}
		@Override
		protected String doInBackground(String... params) {
			if(index == DRAG_INDEX){
				page1 = 1;
			}else{
				page1++;
			}
			mapList1 = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=movie&type=2&androidflag=1&page="+page1;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params1);
			if(json == null){
				Net = false;
				return null;
			}
			try {
				JSONObject data = json.getJSONObject("data");
				formhash = data.getString("formhash");
				nextpage1 = data.getString("nextpage");
				JSONArray list = data.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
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
					map.put("isseen", c.get("isseen"));
					map.put("scoreold", c.get("scoreold"));
					JSONObject moviedata = c.getJSONObject("moviedata");
					map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
					map.put("title", moviedata.get("title"));
					map.put("original_title", moviedata.get("original_title"));
					map.put("pubdate", moviedata.get("pubdate"));
					map.put("itemratingaverage", moviedata.get("itemratingaverage"));
					map.put("itemratingcount", moviedata.get("itemratingcount"));
					map.put("itemsummary", moviedata.get("itemsummary"));
					map.put("itemruntime", moviedata.get("itemruntime"));
					map.put("directors", moviedata.get("directors"));
					map.put("casts", moviedata.get("casts"));
					map.put("trailerurl", moviedata.get("trailerurl"));
					mapList1.add(map);
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				// Same rollback rule as tab 0, applied to page1.
				if(index == DRAG_MORE && mapList1.isEmpty())
					page1--;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			goon_move_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){
					if(mapList1.size() == 0){
						goon_movie_nodata.setVisibility(View.VISIBLE);
					}else{
						goon_movie_nodata.setVisibility(View.GONE);
					}
					if(goon_movie_pro.getVisibility() == View.VISIBLE){
						Animation animation = AnimationUtils.loadAnimation(GoonMovie.this,R.anim.alpha_have_none);
						goon_movie_pro.setAnimation(animation);
						goon_movie_pro.startAnimation(animation);
						goon_movie_pro.setVisibility(View.GONE);
					}
					if(content_listview1.getVisibility() == View.GONE){
						Animation animation = AnimationUtils.loadAnimation(GoonMovie.this,R.anim.alpha_none_have);
						content_listview1.setAnimation(animation);
						content_listview1.startAnimation(animation);
						content_listview1.setVisibility(View.VISIBLE);
					}
					if(showingAdapter1 == null){
						// Created from the shared formhash, which may have been set by tab 0's
						// task if that one parsed last.
						showingAdapter1 = new ShowingAdapter(GoonMovie.this,mapList1,formhash,"上映页");
						content_listview1.setAdapter(showingAdapter1);
					}else{
						showingAdapter1.mList = mapList1;
						showingAdapter1.notifyDataSetChanged();
					}
					content_listview1.onRefreshComplete();
					if(nextpage1.equals("0")){
						content_listview1.onLoadMoreComplete(true);
					}else{
						content_listview1.onLoadMoreComplete(false);
					}
				}else{
					showingAdapter1.mList.addAll(mapList1);
					showingAdapter1.notifyDataSetChanged();
					if(nextpage1.equals("0")){
						content_listview1.onLoadMoreComplete(true);
					}else{
						content_listview1.onLoadMoreComplete(false);
					}
				}
			}else{
				// Rolls page1 back by one unless it is already 1.
				if(page1 > 1)
					page1--;
				if(index == DRAG_INDEX)
					content_listview1.onRefreshComplete();
				content_listview1.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(GoonMovie.this);
			}
		}
	}
	/**
	 * Serves the two pre-inflated content views. instantiateItem adds the view and returns it as
	 * the page key, and isViewFromObject matches by identity, so each key is the view itself.
	 */
	class pagerAdapter extends PagerAdapter{
		private List<View> mlistView;
		public pagerAdapter(List<View> mlistView) {
			this.mlistView = mlistView;
		}
		public int getCount() {
			return mlistView.size();
		}
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		/**
		 * Adds at child index 0; position picks which of the two stored views is attached.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistView.get(position), 0);
			return mlistView.get(position);
		}

		/**
		 * Detaches the view without discarding it, so it can be added again later with its list
		 * state kept.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistView.get(position));
		}
	}
	//监听页面变化
	class MyPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * Swiping keeps the tab colors and `selector` in step, so refresh and load-more go to the
		 * tab on screen. The inactive color here is the same in night mode.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				goon_movie_t1.setTextColor(Color.parseColor("#b92a25"));
				goon_movie_t2.setTextColor(Color.parseColor("#666666"));
				selector = 0;
				break;
			case 1:
				goon_movie_t1.setTextColor(Color.parseColor("#666666"));
				goon_movie_t2.setTextColor(Color.parseColor("#b92a25"));
				selector = 1;
				break;
			default:
				break;
			}
			currIndex = position;
		}
	}
	//自定义的点击事件
	class DoClick implements OnClickListener{
		int index;
		public DoClick(int index){
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			// If the page actually changes, setCurrentItem triggers onPageSelected before the
			// lines below, and the colors set here then replace the ones it set, picking a
			// night-aware inactive color.
			viewPager.setCurrentItem(index);
			if(index == 0){
				if(night){
					goon_movie_t2.setTextColor(Color.parseColor("#e4e4e4"));
				}else{
					goon_movie_t2.setTextColor(Color.parseColor("#666666"));
				}
				goon_movie_t1.setTextColor(Color.parseColor("#b92a25"));
				ZhugeSDK.getInstance().onEvent(GoonMovie.this, "V3.1_上映页点击正在上映按钮");

			}else{
				if(night){
					goon_movie_t1.setTextColor(Color.parseColor("#e4e4e4"));
				}else{
					goon_movie_t1.setTextColor(Color.parseColor("#666666"));
				}
				goon_movie_t2.setTextColor(Color.parseColor("#b92a25"));
				ZhugeSDK.getInstance().onEvent(GoonMovie.this, "V3.1_上映页点击即将上映按钮");
			}
			// Set here as well because tapping the tab that is already shown does not fire
			// onPageSelected.
			selector = index;
		}
	}
}
