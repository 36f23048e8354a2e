/*
 * Shows the collections (影单) a user follows: the current user's, or another user's when the
 * launching Intent carries a uid extra. Loading runs through GetYingpingData, which starts on
 * create, on pull-to-refresh and on load-more. It fetches one page in the background, and its UI
 * half either replaces the adapter's list and the header counter or appends to the list. The
 * shared page field tracks the last page requested, and nextpage from the response decides whether
 * more can be loaded. Opening the latest-updates header sets refereState, so returning here clears
 * the update count on the server and reloads page 1.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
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

public class MyYingdan extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private MyYingdanAdapter myYingdanAdapter;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Mode flags for GetYingpingData: 1 restarts from page 1 and replaces the list, 2 fetches the
	 * following page and appends it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Number of the last page requested; the background task writes it and rolls it back when a
	 * load-more fails.
	 */
	private int page = 1;
	private ImageView my_yingdan_back;
	private JSONParser jp;
	private DragListViewNoFooter my_yingdan_listview;
	private LinearLayout my_yingdan_nodata_layout;
	private TextView my_yingdan_nodata;
	/**
	 * Stays empty unless the Intent supplies a uid, and is sent as-is in the list URL.
	 */
	private String uid = "";
	/**
	 * Raw nextpage value from the last response; the code treats "0" as meaning no further page
	 * exists.
	 */
	private String nextpage = "";
	private String formhash = "";
	private String follownum = "";
	private String collectupdatenum = "";
	private TextView my_yingdan_header_text;
	private TextView my_yingdan_title;
	/**
	 * Set when the header opens MyYingdanRefere, so onResume can tell it is returning from there.
	 */
	private boolean refereState = false;
	private RelativeLayout my_yingdan_pro;
	private EasyProgress my_yingdan_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_yingdan);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// With no network the first page is not requested at all, so the screen stays as the
		// layout first shows it.
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		my_yingdan_listview = (DragListViewNoFooter) findViewById(R.id.my_yingdan_listview);
		my_yingdan_listview.setOnRefreshListener(this);
		initHeader();
		my_yingdan_back = (ImageView) findViewById(R.id.my_yingdan_back);
		my_yingdan_title = (TextView) findViewById(R.id.my_yingdan_title);
		my_yingdan_nodata_layout = (LinearLayout) findViewById(R.id.my_yingdan_nodata_layout);
		my_yingdan_nodata = (TextView) findViewById(R.id.my_yingdan_nodata);
		// A uid extra means another user's list, so the title uses TA instead of 我; the
		// empty-state text later makes the same choice.
		if (getIntent().getStringExtra("uid") != null) {
			uid = getIntent().getStringExtra("uid");
			my_yingdan_title.setText("TA关注的影单");
		} else {
			my_yingdan_title.setText("我关注的影单");
		}
		my_yingdan_pro = (RelativeLayout) findViewById(R.id.my_yingdan_pro);
		my_yingdan_progress = (EasyProgress) findViewById(R.id.my_yingdan_progress);
		my_yingdan_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(MyYingdan.this, "V3.1_我关注的影单页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	// 初始化header
	private void initHeader() {
		// The header is added here, before the first load calls setAdapter, which older ListView
		// versions require for header views.
		View header = LayoutInflater.from(this).inflate(
				R.layout.my_yingdan_header, null);
		my_yingdan_header_text = (TextView) header
				.findViewById(R.id.my_yingdan_header_text);
		my_yingdan_listview.addHeaderView(header);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_我关注的影单页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	// 给header 上的数据设置
	private void initHeaderData() {
		// Called only after a successful first-page load, since collectupdatenum comes from that
		// response.
		my_yingdan_header_text.setText("最新更新  " + collectupdatenum);
		my_yingdan_header_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(MyYingdan.this,
						"V3.1_我关注的影单页点击最新更新cell");
				refereState = true;
				startActivity(new Intent(MyYingdan.this, MyYingdanRefere.class));
			}
		});
	}

	@Override
	public void onResume() {
		// Runs only on return from MyYingdanRefere. The flag is cleared first so a later resume
		// does not repeat this, then the server count is cleared and page 1 is reloaded. Both
		// tasks start together, with no ordering between them.
		if (refereState) {
			refereState = false;
			if (commonUtil.isNetworkAvailable()) {
				new DoClearRefere().execute();
				new GetYingpingData(DRAG_INDEX).execute();
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_INDEX).execute();
		} else {
			// Without a network the refresh is still ended, so the list leaves its refreshing
			// state.
			my_yingdan_listview.onRefreshComplete();
		}

	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetYingpingData(DRAG_MORE).execute();
		} else {
			// Ends the load-more state when offline; false is the value the code uses when the
			// last page has not been reached.
			my_yingdan_listview.onLoadMoreComplete(false);
		}
	}

	/**
	 * Asks the server to clear the updated-collections count; the response is not read.
	 */
	class DoClearRefere extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=followthreadlast&op=clear&androidflag=1";
			@SuppressWarnings("unused")
			JSONObject json = jp.makeHttpRequest(url, "GET", params2);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The header is set to 0 once the request returns, whether or not it succeeded, since
			// the result is not checked.
			collectupdatenum = "0";
			my_yingdan_header_text.setText("最新更新  " + collectupdatenum);
		}
	}

	class GetYingpingData extends AsyncTask<String, String, String> {
		/**
		 * Becomes false only when the request returns null; a JSON parse error still leaves it
		 * true.
		 */
		boolean Net = true;
		private int index;
		private List<Map<String, Object>> mapList;

		public GetYingpingData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... params) {
			// Example: after pages 1 and 2 are loaded, load-more raises page to 3; a refresh
			// resets it to 1.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=collection&type=follow&androidflag=1&uid="
					+ uid + "&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params2);
			// A null response counts as a network failure. For load-more, page goes back (3 to 2
			// in the example above), so the next attempt asks for the same page again.
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE) {
					page--;
				}
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// nextpage is read with get().toString(), so it works whether the server sends
					// a number or a string.
					nextpage = data.get("nextpage").toString();
					formhash = data.getString("formhash");
					follownum = data.getString("follownum");
					collectupdatenum = data.getString("collectupdatenum");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", item.getString("ctid"));
						map.put("name", item.getString("name"));
						// The image path from the server is made absolute by prefixing SERVER_IP.
						map.put("image", CommonUtil.SERVER_IP
								+ item.getString("image"));
						map.put("updatenum", item.getString("updatenum"));
						map.put("threadnum", item.getString("threadnum"));
						map.put("follownum", item.getString("follownum"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Page is rolled back only if no item was parsed; if some were, they are kept
					// and the page counts as loaded.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page--;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is hidden whatever the outcome.
			my_yingdan_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					initHeaderData();
					// On the first successful load, the full-screen loading panel fades out and
					// the list fades in; later refreshes find them already switched and skip the
					// animations.
					if (my_yingdan_pro.getVisibility() == View.VISIBLE) {
						Animation myAnimation_Alpha = AnimationUtils
								.loadAnimation(MyYingdan.this,
										R.anim.alpha_have_none);
						my_yingdan_pro.setAnimation(myAnimation_Alpha);
						my_yingdan_pro.startAnimation(myAnimation_Alpha);
						my_yingdan_pro.setVisibility(View.GONE);
					}
					if (my_yingdan_listview.getVisibility() == View.GONE) {
						Animation myAnimation_Alpha = AnimationUtils
								.loadAnimation(MyYingdan.this,
										R.anim.alpha_none_have);
						my_yingdan_listview.setAnimation(myAnimation_Alpha);
						my_yingdan_listview.startAnimation(myAnimation_Alpha);
						my_yingdan_listview.setVisibility(View.VISIBLE);
					}
					if (mapList.size() == 0) {
						my_yingdan_nodata_layout.setVisibility(View.VISIBLE);
						// Only the empty state for the user's own list gets a tappable link to
						// YingdanList.
						if (getIntent().getStringExtra("uid") != null) {
							uid = getIntent().getStringExtra("uid");
							my_yingdan_title.setText("TA关注的影单");
							my_yingdan_nodata.setText("TA还没有关注的影单");
						} else {
							my_yingdan_title.setText("我关注的影单");
							my_yingdan_nodata
									.setText(Html
											.fromHtml("还没有关注的影单？ <font color='#b92a25'>点击这里</font> 去发现更多有趣的内容"));
							my_yingdan_nodata
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													MyYingdan.this,
													YingdanList.class));
										}
									});
						}
					} else {
						my_yingdan_nodata_layout.setVisibility(View.GONE);
					}
					// The adapter is built once, with the formhash of the first response. Later
					// refreshes swap its list in place, so that formhash stays as first received.
					if (myYingdanAdapter == null) {
						myYingdanAdapter = new MyYingdanAdapter(MyYingdan.this,
								mapList, formhash);
						my_yingdan_listview.setAdapter(myYingdanAdapter);
					} else {
						myYingdanAdapter.mList = mapList;
						myYingdanAdapter.notifyDataSetChanged();
					}
					my_yingdan_listview.onRefreshComplete();
					// onLoadMoreComplete gets true only when nextpage is "0", i.e. the server
					// reports this as the last page.
					if (nextpage.equals("0")) {
						my_yingdan_listview.onLoadMoreComplete(true);
					} else {
						my_yingdan_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more appends to the adapter's current list, so it needs the adapter
					// created by an earlier first-page load.
					myYingdanAdapter.mList.addAll(mapList);
					myYingdanAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						my_yingdan_listview.onLoadMoreComplete(true);
					} else {
						my_yingdan_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// This branch does not check which mode the task ran in, so both the refresh and
				// the load-more states are closed.
				my_yingdan_listview.onRefreshComplete();
				my_yingdan_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(MyYingdan.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (my_yingdan_progress != null) {
			if (my_yingdan_progress.getVisibility() == View.VISIBLE) {
				my_yingdan_progress.setVisibility(View.GONE);
			}
		}
	}
}
