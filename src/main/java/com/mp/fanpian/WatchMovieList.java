/*
 * Activity that lists one category of movie posts from the forum server in a pull-to-refresh list
 * backed by ShowingAdapter. The category comes from the intent's "from" extra. GetMovieData in
 * refresh mode reloads page 1 and replaces the rows; it is started from onCreate, onRefresh and
 * onResume when the stored uid has changed. onLoadMore starts it in append mode, which requests
 * the next page and adds its rows. The background step writes page, formhash and nextpage, and
 * onPostExecute then reads them on the UI thread. onResume and onActivityResult patch single rows
 * with edits made on other screens, passed through static fields of MyApplication.
 */
package com.mp.fanpian;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.left.ShowingAdapter;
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

public class WatchMovieList extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	
	private DragListViewNoFooter watch_movie_list_listview;
	private RelativeLayout watch_movie_list_pro;
	private ImageView watch_movie_list_back,watch_movie_list_followed;
	private TextView watch_movie_list_nodata,watch_movie_list_title;
	private EasyProgress goon_move_progress;
	private RelativeLayout watch_movie_list_title_layout;
	
	/**
	 * Mode codes passed to GetMovieData: DRAG_INDEX reloads from page 1 and replaces the rows,
	 * while DRAG_MORE requests the following page and appends its rows.
	 */
	private int DRAG_INDEX = 1,DRAG_MORE = 2;
	/**
	 * One-based number of the last page requested; it changes before the request is sent and is
	 * rolled back when no response comes.
	 */
	private int page = 1;
	
	private CommonUtil commonUtil;
	
	private ShowingAdapter showingAdapter;

	
	/**
	 * Both are taken from the latest response: nextpage decides what onLoadMoreComplete receives,
	 * and formhash is passed to ShowingAdapter when the adapter is created.
	 */
	private String nextpage = "";
	private String formhash = "";
	private String uid = "";
	private JSONParser jp;
	private String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.watch_movie_list);
		this.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		commonUtil = new CommonUtil(this);
		initAttr();
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_INDEX).execute();
		}
	}
	
	private void initAttr() {
		

		// The stored uid is kept so that onResume can detect a change and reload the list.
		SharedPreferences spf = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = spf.getString("uid", "");
		
		goon_move_progress = (EasyProgress)findViewById(R.id.goon_move_progress);
		watch_movie_list_listview = (DragListViewNoFooter)findViewById(R.id.watch_movie_list_listview);
		watch_movie_list_listview.setOnRefreshListener(this);
		
		watch_movie_list_title = (TextView)findViewById(R.id.watch_movie_list_title);
		watch_movie_list_back = (ImageView)findViewById(R.id.watch_movie_list_back);
		watch_movie_list_pro = (RelativeLayout)findViewById(R.id.watch_movie_list_pro);
		watch_movie_list_title_layout = (RelativeLayout)findViewById(R.id.watch_movie_list_title_layout);
		
		watch_movie_list_nodata = (TextView)findViewById(R.id.watch_movie_list_nodata);
		
		watch_movie_list_followed = (ImageView)findViewById(R.id.watch_movie_list_followed);
		// Registers this screen's follow icon in a static field; onResume registers it again, and
		// onDestroy clears it only if it still holds this icon.
		MyApplication.followImageView = watch_movie_list_followed;
		
		watch_movie_list_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		// Tapping the title bar jumps the list back to its first row; nothing happens when the
		// list is empty.
		watch_movie_list_title_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(watch_movie_list_listview.getCount() > 0){
					watch_movie_list_listview.setSelection(0);
				}
			}
		});
		
		// Picks the endpoint and title. Four known values each select a list type, and any other
		// value falls back to the same endpoint and title as "worthwatch".
		String from = getIntent().getStringExtra("from");

		if(from.equals("beingon")){
			url = CommonUtil.SERVER_IP+"forum.php?mod=movie&type=1&androidflag=1";
			watch_movie_list_title.setText("影院热映");
		}else if(from.equals("upcoming")){
			url = CommonUtil.SERVER_IP+"forum.php?mod=movie&type=2&androidflag=1";
			watch_movie_list_title.setText("即将上映");
		}else if(from.equals("watchfree")){
			watch_movie_list_title.setText("免费观看");
			url = CommonUtil.SERVER_IP+"forum.php?mod=moviespecialtopic&type=watchfree&androidflag=1";
		}else if(from.equals("worthwatch")){
			watch_movie_list_title.setText("值得观看");
			url = CommonUtil.SERVER_IP+"forum.php?mod=moviespecialtopic&type=worthwatch&androidflag=1";
		}else{
			watch_movie_list_title.setText("值得观看");
			url = CommonUtil.SERVER_IP+"forum.php?mod=moviespecialtopic&type=worthwatch&androidflag=1";
		}
	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every return, so that after another screen has set the static field it
		// points here again.
		MyApplication.followImageView = watch_movie_list_followed;
		MobclickAgent.onResume(this);
		
		// Applies edits that other screens left in MyApplication static fields, keyed by
		// clickPosition; "-1" means nothing is pending. Like and seen/score changes are applied
		// independently of each other.
		if(showingAdapter != null){
			// Exposes the current adapter to other screens through MyApplication.
			MyApplication.showingAdapter = showingAdapter;
			// Edits are applied only when a position is set and still lies inside the list.
			// Otherwise every like and seen/score value is discarded: clickPosition 12 with 10
			// rows clears them without touching any row.
			if(MyApplication.clickPosition != -1 && 
					showingAdapter.mList.size() > MyApplication.clickPosition){
				if(!MyApplication.clickisLiked.equals("-1")){
					if(showingAdapter.mList.size() > MyApplication.clickPosition){
						Map<String, Object> changeMap = showingAdapter.mList.get(MyApplication.clickPosition);
						// The like state and the new count are written as strings into the same
						// row map, then the list is redrawn and the like fields are reset to -1.
						changeMap.put("isliked", MyApplication.clickisLiked);
						changeMap.put("liketimes", MyApplication.clickCount+"");
						showingAdapter.mList.set(MyApplication.clickPosition, changeMap);
						showingAdapter.notifyDataSetChanged();
						MyApplication.clickisLiked = "-1";
						MyApplication.clickCount = -1;
					}
				}
				// A seen/score change is applied on its own, whether or not a like change was
				// pending.
				if(!MyApplication.clickIsseen.equals("-1")){
					showingAdapter.mList.get(MyApplication.clickPosition).put("isseen", MyApplication.clickIsseen);
					showingAdapter.mList.get(MyApplication.clickPosition).put("scoreold", MyApplication.clickScore);
					showingAdapter.notifyDataSetChanged();
					MyApplication.clickIsseen = "-1";
					MyApplication.clickScore = "-1";
				}
				
				// A comment-count update is applied in addition to the changes above.
				if(!MyApplication.deleteComment.equals("-1") && 
						showingAdapter.mList.size() > MyApplication.clickPosition){
					showingAdapter.mList.get(MyApplication.clickPosition).put("replies", MyApplication.deleteComment);
					showingAdapter.notifyDataSetChanged();
					MyApplication.deleteComment = "-1";
				}
				// The position and like fields are reset whether or not anything was applied, so
				// the same edit is not applied again on the next resume.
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
		
		
		SharedPreferences spf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// A stored uid that differs from the one last seen is saved and triggers a reload from
		// page 1.
		if(!uid.equals(spf.getString("uid", ""))){
			uid = spf.getString("uid", "");
			if(commonUtil.isNetworkAvailable()){
				new GetMovieData(DRAG_INDEX).execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 88 is handled. It marks the row at the adapter's clickPosition as seen
		// and stores the returned score, or an empty string when no Intent came back, so the
		// adapter must already exist.
		switch (resultCode)
		{
 		case 88:
 			
 			String score = "";
 			if(data != null){
 				score = data.getStringExtra("score");
 			}
			showingAdapter.mList.get(showingAdapter.clickPosition).put("isseen", "1");
			showingAdapter.mList.get(showingAdapter.clickPosition).put("scoreold", score);
			showingAdapter.notifyDataSetChanged();
			
 			break;

		default:
			break;

		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	//刷新
	@Override
	public void onRefresh() {
		// Without a network the refresh is ended at once, so the list leaves its refreshing state.
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_INDEX).execute();
		}else{
			watch_movie_list_listview.onRefreshComplete();
		}
	}
	//加载更多
	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetMovieData(DRAG_MORE).execute();
		}else{
			// Ends load-more with false, the same value passed when nextpage is not "0".
			watch_movie_list_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(goon_move_progress != null && goon_move_progress.getVisibility() == View.VISIBLE){
			goon_move_progress.setVisibility(View.GONE);
		}
		// Cleared only while the static field still holds this screen's icon, so a reference set
		// by another screen is left alone.
		if(MyApplication.followImageView == watch_movie_list_followed){
			MyApplication.followImageView = null;
		}
	}

	/**
	 * Runs one page request. doInBackground moves page and parses rows into mapList off the UI
	 * thread, and onPostExecute updates the views. Net becomes false only when the parser returns
	 * no JSON object.
	 */
	class GetMovieData extends AsyncTask<String, String, String>{
		boolean Net = true;
		private int index;
		private int prevPage;
		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		
		public GetMovieData(int index){
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			
			// prevPage lets onPostExecute undo the page change when no response arrives: in append
			// mode page 3 becomes 4 and is set back to 3.
			prevPage = page;
			if(index == DRAG_INDEX){
				page = 1;
			}else{
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The page number is appended to the category URL; params stays empty, so the query
			// string carries everything.
			String GetDataUrl = url+"&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if(json == null){
				Net = false;
				return null;
			}
			try {
				JSONObject data = json.getJSONObject("data");
				formhash = data.getString("formhash");
				nextpage = data.getString("nextpage");
				// Each entry becomes one map of its post fields plus the fields of its nested
				// moviedata object. The image path is prefixed with the server address so the
				// adapter can load it as a full URL.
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
					map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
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
			}catch (JSONException e) {
				e.printStackTrace();
				// A parse error keeps the rows read before it, and Net stays true, so those rows
				// are still shown. In append mode with no rows read, page is stepped back so the
				// next load-more asks for the same page again.
				if(index == DRAG_MORE && mapList.isEmpty()){
					page--;
				}
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			goon_move_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){
					
					// After a refresh, the empty-text view is shown only when the page had no
					// rows.
					if(mapList.size() == 0){
						watch_movie_list_nodata.setVisibility(View.VISIBLE);
					}else{
						watch_movie_list_nodata.setVisibility(View.GONE);
					}
					
					
					// On the first successful refresh the loading panel fades out and the hidden
					// list fades in; later refreshes find them already switched and skip both
					// animations.
					if(watch_movie_list_pro.getVisibility() == View.VISIBLE){
						Animation pro_alpha_have_none = AnimationUtils.loadAnimation(WatchMovieList.this, R.anim.alpha_have_none);
						watch_movie_list_pro.setAnimation(pro_alpha_have_none);
						watch_movie_list_pro.startAnimation(pro_alpha_have_none);
						watch_movie_list_pro.setVisibility(View.GONE);
					}
					
					if(watch_movie_list_listview.getVisibility() == View.GONE){
						Animation list_alpha_none_have = AnimationUtils.loadAnimation(WatchMovieList.this, R.anim.alpha_none_have);
						watch_movie_list_listview.setAnimation(list_alpha_none_have);
						watch_movie_list_listview.startAnimation(list_alpha_none_have);
						watch_movie_list_listview.setVisibility(View.VISIBLE);
					}
					
					// The adapter is created once, with the first page's formhash; later refreshes
					// replace its list object and redraw it.
					if(showingAdapter == null){
						showingAdapter = new ShowingAdapter(WatchMovieList.this, mapList, formhash, "上映页");
						watch_movie_list_listview.setAdapter(showingAdapter);
					}else{
						showingAdapter.mList = mapList;
						showingAdapter.notifyDataSetChanged();
					}
					
					watch_movie_list_listview.onRefreshComplete();
					
					// onLoadMoreComplete gets true when nextpage is "0" and false otherwise.
					if(nextpage.equals("0")){
						watch_movie_list_listview.onLoadMoreComplete(true);
					}else{
						watch_movie_list_listview.onLoadMoreComplete(false);
					}
				}else{
					// Append mode adds the new rows after the existing ones and relies on an
					// adapter created by an earlier refresh.
					showingAdapter.mList.addAll(mapList);
					showingAdapter.notifyDataSetChanged();
					
					if(nextpage.equals("0")){
						watch_movie_list_listview.onLoadMoreComplete(true);
					}else{
						watch_movie_list_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// A failed request restores the page number that was current before it.
				page = prevPage;
				// A failed refresh also ends the refresh state; load-more is ended in either mode
				// before the network prompt.
				if(index == DRAG_INDEX){
					watch_movie_list_listview.onRefreshComplete();
				}
				watch_movie_list_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(WatchMovieList.this);
			}
		}
	}
}
