/*
 * Shows the signed-in user's published movie activities in a pull-to-refresh list, loaded page by
 * page from the server's space endpoint. onCreate starts a GetShowData task, and so do the list's
 * refresh and load-more callbacks. Each task builds row maps off the UI thread. Its onPostExecute
 * then either installs a new adapter (refresh) or appends to the current one (load more). The page
 * counter, nextpage, formhash and Net live on the activity and are shared by every task run. With
 * no network at start no task runs, so the progress view stays visible until a later task
 * completes.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class MySpaceMovie extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {

	/**
	 * 我参与的（发起的）电影活动
	 */

	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageView my_space_movie_back;
	private TextView my_space_movie_nodata;
	private EasyProgress my_space_movie_progress;
	private RelativeLayout my_space_movie_pro;
	private DragListViewNoFooter my_space_movie_listview;
	private MySpaceMovieAdapter mySpaceMovieAdapter;
	private JSONParser jp;
	/**
	 * DRAG_INDEX marks a task as a refresh (page 1, new adapter). DRAG_MORE marks it as a
	 * load-more (next page, rows appended).
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Last page requested. A refresh resets it to 1, a load-more increments it, and it is rolled
	 * back when that load-more gets no response.
	 */
	private int page = 1;
	private String nextpage = "";
	private String formhash = "";
	private String uid = "";
	/**
	 * Shared by all task runs, so each task sets it explicitly before parsing rather than keeping
	 * a value left by an earlier failure.
	 */
	private boolean Net = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_space_movie);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		SharedPreferences sharedPre = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = sharedPre.getString("uid", "");
		my_space_movie_listview = (DragListViewNoFooter) findViewById(R.id.my_space_movie_listview);
		// Routes the list's onRefresh and onLoadMore callbacks to this activity.
		my_space_movie_listview.setOnRefreshListener(this);
		my_space_movie_back = (ImageView) findViewById(R.id.my_space_movie_back);
		my_space_movie_pro = (RelativeLayout) findViewById(R.id.my_space_movie_pro);
		my_space_movie_progress = (EasyProgress) findViewById(R.id.my_space_movie_progress);
		my_space_movie_nodata = (TextView) findViewById(R.id.my_space_movie_nodata);
		my_space_movie_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySpaceMovie.this.finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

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
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		} else {
			// No task will run, so the refresh gesture is ended here directly.
			my_space_movie_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			// Ends the load-more gesture with false, the same value the failure branch of
			// onPostExecute uses.
			my_space_movie_listview.onLoadMoreComplete(false);
		}
	}

	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String, Object>> mapList;

		public GetShowData(int index) {
			this.index = index;
		}

		/**
		 * Example: a refresh sets page to 1 and a load-more asks for page 2. If that load-more
		 * returns null, page drops back to 1, so the next load-more asks for page 2 again.
		 */
		protected String doInBackground(String... aurl) {
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page = page + 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=" + "threadactivitymypublish"
					+ "&from=space" + "&androidflag=1" + "&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null result from makeHttpRequest counts as a network failure. A JSONException
			// below leaves Net true, so any rows parsed before it are still shown.
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE) {
					page = page - 1;
				}
			} else {
				Net = true;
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
						// The server's image path is relative, so SERVER_IP is prepended.
						map.put("image",
								CommonUtil.SERVER_IP + c.get("image"));// 话题封面
						map.put("movietitle", c.get("movietitle"));
						map.put("movietid", c.get("movietid"));
						map.put("movieactivitystarttime",
								c.get("movieactivitystarttime"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground. The progress view is hidden in every
		 * outcome.
		 */
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			my_space_movie_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// An empty first page shows the no-data label but still installs an empty
					// adapter, which later load-mores append to.
					if (mapList.size() == 0) {
						my_space_movie_nodata.setVisibility(View.VISIBLE);
					} else {
						my_space_movie_nodata.setVisibility(View.GONE);
					}
					my_space_movie_pro.setVisibility(View.GONE);
					// A fresh adapter replaces the old one, dropping rows from earlier pages.
					mySpaceMovieAdapter = new MySpaceMovieAdapter(
							MySpaceMovie.this, mapList);
					my_space_movie_listview.setAdapter(mySpaceMovieAdapter);
					my_space_movie_listview.onRefreshComplete();
					// A nextpage of "0" from the server passes true to onLoadMoreComplete; any
					// other value passes false.
					if (nextpage.equals("0")) {
						my_space_movie_listview.onLoadMoreComplete(true);
					} else {
						my_space_movie_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appends to the adapter's public list and notifies, so the list grows without
					// a new adapter. This relies on an earlier refresh having set
					// mySpaceMovieAdapter.
					mySpaceMovieAdapter.mList.addAll(mapList);
					mySpaceMovieAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						my_space_movie_listview.onLoadMoreComplete(true);
					} else {
						my_space_movie_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				if (index == DRAG_INDEX) {
					my_space_movie_listview.onRefreshComplete();
				} else {
					my_space_movie_listview.onLoadMoreComplete(false);
				}
				// After ending whichever gesture started the task, hands this activity to
				// CommonUtil.setNetworkMethod.
				CommonUtil.setNetworkMethod(MySpaceMovie.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the activity is destroyed.
		if (my_space_movie_progress != null) {
			if (my_space_movie_progress.getVisibility() == View.VISIBLE) {
				my_space_movie_progress.setVisibility(View.GONE);
			}
		}
	}
}
