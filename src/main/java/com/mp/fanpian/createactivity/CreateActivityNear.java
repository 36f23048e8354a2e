/*
 * Shows a paged list of nearby private cinemas fetched from the server, ordered by distance from
 * the city and coordinates held in MyApplication. When the network is available, the first page
 * loads in onCreate. Pull-to-refresh reloads page 1 and load-more asks for the next page, both
 * through GetMovieData. That task moves the shared page counter in the background, parses each
 * entry into a map, and on the UI thread either replaces or appends the adapter's list. The
 * server's nextpage value decides whether the list is told that the last page has been reached.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.DragListViewNoFooter.OnRefreshLoadingMoreListener;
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

public class CreateActivityNear extends Activity implements
		OnRefreshLoadingMoreListener {
	/** 返回按钮 **/
	private ImageView can_back;
	/** 附近私影院 **/
	private DragListViewNoFooter can_listview;
	private CreateActivityNearAdapter createActivityNearAdapter;
	/** 进度条 **/
	private RelativeLayout can_pro;
	private EasyProgress can_progress;
	/** 网络判断 **/
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	/**
	 * These are tags passed to GetMovieData to tell a reload from an append. page is the last page
	 * requested, and nextpage is the server's flag from the latest successful parse.
	 */
	private int DRAG_INDEX = 1, DRAG_MORE = 2;
	private int page = 1;
	private String nextpage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置日夜间模式背景
		CommonUtil.getNight(this);
		setContentView(R.layout.create_activity_near);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network no request is sent on create, and the list stays as the layout left
		// it.
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		can_listview = (DragListViewNoFooter) findViewById(R.id.can_listview);
		can_listview.setOnRefreshListener(CreateActivityNear.this);
		can_back = (ImageView) findViewById(R.id.can_back);
		can_pro = (RelativeLayout) findViewById(R.id.can_pro);
		can_progress = (EasyProgress) findViewById(R.id.can_progress);
		can_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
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
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_INDEX).execute();
		} else {
			// The pull gesture is still ended with onRefreshComplete even though nothing was
			// fetched.
			can_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_MORE).execute();
		} else {
			// Passes false, the value used whenever nextpage is not "0", so the list is not
			// flagged as having reached its last page.
			can_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (can_progress != null && can_progress.getVisibility() == View.VISIBLE) {
			can_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取附近私影院列表
	 */
	class GetMovieData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String, Object>> mapList;
		/**
		 * Set to false only when the request returns null. A JSON parse error leaves it true, so
		 * onPostExecute still shows whatever entries were parsed before the error.
		 */
		boolean Net = true;

		public GetMovieData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// page belongs to the activity and is changed here on the background thread before the
			// URL is built. A refresh resets it to 1 and a load-more advances it, so after one
			// refresh and two load-mores the request asks for page 3.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page = page + 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Longitude and latitude come from MyApplication.mybig and MyApplication.mysmall, and
			// orderby=near requests distance order.
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=moviespace&moviespacetype=1&cityid="
					+ MyApplication.cityid
					+ "&longitude="
					+ MyApplication.mybig
					+ "&latitude="
					+ MyApplication.mysmall + "&orderby=near&androidflag=1&page="
					+ page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
				// Rolls back the increment so the next load-more asks for the same page again; a
				// refresh needs no rollback because it always restarts at 1.
				if (index == DRAG_MORE) {
					page = page - 1;
				}
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// nextpage is kept as a string and compared with "0" in onPostExecute to
					// detect the last page.
					nextpage = data.get("nextpage").toString();
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Each map carries the keys tid, subject, moviespaceaddress and distance
						// that CreateActivityNearAdapter reads. A missing key throws JSONException
						// and ends the loop at that entry.
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("moviespaceaddress",
								c.get("moviespaceaddress"));
						map.put("distance", c.get("distance"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The page is rolled back only when nothing was parsed. If some rows were
					// added before the error, they are shown and that page counts as loaded.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page = page - 1;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			can_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					if (can_pro.getVisibility() == View.VISIBLE) {
						Animation alphaa = AnimationUtils.loadAnimation(
								CreateActivityNear.this,
								R.anim.alpha_have_none);
						can_pro.setAnimation(alphaa);
						can_pro.startAnimation(alphaa);
						can_pro.setVisibility(View.GONE);
					}
					if (can_listview.getVisibility() == View.GONE) {
						Animation alphaaa = AnimationUtils.loadAnimation(
								CreateActivityNear.this,
								R.anim.alpha_none_have);
						can_listview.setAnimation(alphaaa);
						can_listview.startAnimation(alphaaa);
						can_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is built on the first successful reload. Later reloads replace
					// its list with the fresh one instead of appending.
					if (createActivityNearAdapter == null) {
						createActivityNearAdapter = new CreateActivityNearAdapter(
								CreateActivityNear.this, mapList);
						can_listview.setAdapter(createActivityNearAdapter);
					} else {
						createActivityNearAdapter.mList = mapList;
						createActivityNearAdapter.notifyDataSetChanged();
					}
					can_listview.onRefreshComplete();
					if (nextpage.equals("0")) {
						can_listview.onLoadMoreComplete(true);
					} else {
						can_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more appends to the adapter's existing list, so it relies on an earlier
					// reload having created the adapter.
					createActivityNearAdapter.mList.addAll(mapList);
					createActivityNearAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						can_listview.onLoadMoreComplete(true);
					} else {
						can_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// After a failed request CommonUtil.setNetworkMethod is called, and only the
				// gesture that started this task is ended.
				CommonUtil.setNetworkMethod(CreateActivityNear.this);
				if (index == DRAG_INDEX) {
					can_listview.onRefreshComplete();
				} else {
					can_listview.onLoadMoreComplete(false);
				}
			}
		}
	}
}
