/*
 * Shows a paged list of recommended collections with pull-to-refresh and load-more. onCreate,
 * onResume when the stored uid has changed, onRefresh and onLoadMore each start GetYingpingData,
 * passing DRAG_INDEX for a first page or DRAG_MORE for the next one. The task moves the shared
 * page counter in doInBackground, parses nextpage, formhash and the items into maps, and
 * onPostExecute either replaces the adapter's list or appends to it. On failure it steps page back
 * so the same page is requested again. A nextpage of "0" makes the task pass true to the list
 * view's onLoadMoreComplete.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.paihang.Paihang;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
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

public class YingdanList extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;

	private ImageView yingping_list_back;
	private TextView yingping_list_title;
	private ImageView yingping_list_paihang;
	private RelativeLayout yingping_list_pro;
	private RelativeLayout yingping_list_title_layout;
	private DragListViewNoFooter yingping_list_listview;
	private EasyProgress yingping_list_progress;
	private YingdanListAdapter yingdanListAdapter;

	/**
	 * Only compared with the task's index, to tell a first-page load from a next-page load.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Shared by every task and changed on the background thread; it always holds the last page
	 * requested.
	 */
	private int page = 1;
	private String uid = "";
	private String nextpage = "";
	private String formhash = "";
	private String ismymoviespace = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingping_list);

		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(YingdanList.this);

		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		SharedPreferences preferences = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		// Reading uid here means the onResume that follows onCreate sees no change and does not
		// start a second load.
		uid = preferences.getString("uid", "");

		yingping_list_listview = (DragListViewNoFooter) findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		yingping_list_back = (ImageView) findViewById(R.id.yingping_list_back);
		yingping_list_title = (TextView) findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("影单");
		yingping_list_paihang = (ImageView) findViewById(R.id.yingping_list_paihang);
		yingping_list_pro = (RelativeLayout) findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress) findViewById(R.id.yingping_list_progress);

		yingping_list_paihang.setVisibility(View.VISIBLE);

		yingping_list_title_layout = (RelativeLayout) findViewById(R.id.yingping_list_title_layout);
		yingping_list_title_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title bar scrolls the list back to the top.
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		yingping_list_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(YingdanList.this,
						"V3.1_影单页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		yingping_list_paihang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YingdanList.this, Paihang.class);
				intent.putExtra("title", "影单");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_影单页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	};

	@Override
	public void onResume() {
		SharedPreferences preferences = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		String userid = preferences.getString("uid", "");
		// A different stored uid, such as after a login or logout elsewhere, reloads the first
		// page.
		if (!uid.equals(userid)) {
			uid = userid;
			if (commonUtil.isNetworkAvailable()) {
				new GetYingpingData(DRAG_INDEX).execute();
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_INDEX).execute();
		} else {
			// With no network the refresh header is stopped at once, so it does not spin forever.
			yingping_list_listview.onRefreshComplete();
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_MORE).execute();
		} else {
			// Passing false leaves load-more open, so the user can try again.
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (yingping_list_progress != null
				&& yingping_list_progress.getVisibility() == View.VISIBLE) {
			yingping_list_progress.setVisibility(View.GONE);
		}
	}

	class GetYingpingData extends AsyncTask<String, String, String> {
		boolean Net = true;
		private int index;
		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

		public GetYingpingData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... param) {
			if (index == DRAG_INDEX) {
				// A refresh restarts at page 1; a load-more moves forward, e.g. from 2 to 3.
				page = 1;
			} else {
				page++;
			}
			// A new list on every run, so a task never carries items over from an earlier run.
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&op=recommend&androidflag=1&page="
					+ page;
			JSONObject json_friend = jp.makeHttpRequest(GetDataUrl, "GET",
					pairs);
			if (json_friend == null) {
				Net = false;
			} else {
				try {
					JSONObject jsonData = json_friend.getJSONObject("data");
					// get plus toString accepts a number or a string, e.g. 0 becomes "0".
					Object obj = jsonData.get("nextpage");
					nextpage = obj.toString();
					formhash = jsonData.getString("formhash");

					JSONArray itemData = jsonData.getJSONArray("list");
					for (int i = 0; i < itemData.length(); i++) {
						JSONObject jsonObject = itemData.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", jsonObject.get("ctid"));
						map.put("name", jsonObject.get("name"));
						map.put("threadnum", jsonObject.get("threadnum"));
						// The image path from the server is made absolute by prefixing SERVER_IP.
						map.put(
								"image",
								CommonUtil.SERVER_IP
										+ jsonObject.get("image"));
						map.put("desc", jsonObject.get("desc"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error counts as a failed request, so items parsed before the error
					// are not shown.
					Net = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			yingping_list_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					if (yingping_list_pro.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								YingdanList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(animation);
						yingping_list_pro.startAnimation(animation);
						yingping_list_pro.setVisibility(View.GONE);
					}
					if (yingping_list_listview.getVisibility() == View.GONE) {
						Animation animation = AnimationUtils.loadAnimation(
								YingdanList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(animation);
						yingping_list_listview.startAnimation(animation);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is built once, with the formhash of the first successful load;
					// later refreshes only swap its list.
					if (yingdanListAdapter == null) {
						yingdanListAdapter = new YingdanListAdapter(
								YingdanList.this, mapList, formhash);
						yingping_list_listview.setAdapter(yingdanListAdapter);
					} else {
						yingdanListAdapter.mList = mapList;
						yingdanListAdapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// true is passed only when the server reports nextpage "0", the last page.
					if (nextpage.equals("0")) {
						yingping_list_listview.onLoadMoreComplete(true);
					} else {
						yingping_list_listview.onLoadMoreComplete(false);
					}
				} else {
					// Next-page items are appended to the list the adapter already holds.
					yingdanListAdapter.mList.addAll(mapList);
					yingdanListAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						yingping_list_listview.onLoadMoreComplete(true);
					} else {
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// Undoes this task's increment: a failed load of page 3 sets page back to 2, while
				// a failed refresh leaves it at 1.
				if (page > 1) {
					page--;
				}
				if (index == DRAG_INDEX) {
					// Only a refresh started the header indicator, so only a refresh stops it; the
					// footer is always reset so loading can be retried.
					yingping_list_listview.onRefreshComplete();
				}
				yingping_list_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(YingdanList.this);
			}
		}
	}
}
