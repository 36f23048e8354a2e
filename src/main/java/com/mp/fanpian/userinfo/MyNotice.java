/*
 * Shows the signed-in user's notices in a pull-to-refresh list, or a login prompt that opens Login
 * when the "uid" stored in the "userinfo" preferences is empty. Each load runs a GetShowData task
 * that requests one page of notices from the server, turns every JSON item into a map and returns
 * the results through the activity's fields. In onPostExecute, a refresh replaces the adapter,
 * while a load-more appends to the adapter's list. onResume and ChangeRefere compare the stored
 * uid with the cached one and reload only when it changed.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

//提醒
public class MyNotice extends Activity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {
	private CommonUtil commonUtil = new CommonUtil(MyNotice.this);

	private DragListViewNoFooter my_notice_listview;

	private RelativeLayout my_notice_pro;
	private EasyProgress my_notice_progress;
	private LinearLayout my_notice_nodata_layout;
	private TextView my_notice_nologin;

	private MyNoticeAdapter myNoticeAdapter;

	/**
	 * A task built with DRAG_INDEX restarts at page 1. One built with DRAG_MORE asks for the page
	 * after the current one.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Set on the background thread in doInBackground and moved back in onPostExecute when a
	 * request fails.
	 */
	private int page = 1;// 页数

	/**
	 * The server sends "0" when no further page exists. That makes the list report that loading
	 * more has finished for good.
	 */
	private String nextpage = "";
	/**
	 * Taken from the latest response and handed to each new adapter.
	 */
	private String formhash = "";
	private String uid = "";

	private JSONParser jp;
	/**
	 * Written by the background task and read in onPostExecute, so it always reflects the most
	 * recent request.
	 */
	private boolean Net = true;// 判断网络请求是否成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(MyNotice.this);
		setContentView(R.layout.my_notice);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);

		jp = new JSONParser(MyNotice.this);

		initAttr();

		// Only valid after initAttr has read uid from preferences.
		if (uid.equals("")) {
			my_notice_nologin.setVisibility(View.VISIBLE);
			my_notice_pro.setVisibility(View.GONE);
			my_notice_progress.setVisibility(View.GONE);
		} else {
			if (commonUtil.isNetworkAvailable()) {
				//下拉获取数据
				new GetShowData(DRAG_INDEX).execute();
			}
		}
	}

	private void initAttr() {
		SharedPreferences userInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = userInfo.getString("uid", "");
		my_notice_nologin = (TextView) findViewById(R.id.my_notice_nologin);
		// Renders the login/register part of the prompt in a different colour through its font
		// tag.
		my_notice_nologin.setText(Html
				.fromHtml("请<font color='#b92a25'> 登录/注册 </font>后查看提醒"));
		my_notice_listview = (DragListViewNoFooter) findViewById(R.id.my_notice_listview);
		my_notice_listview.setOnRefreshListener(this);
		my_notice_pro = (RelativeLayout) findViewById(R.id.my_notice_pro);
		my_notice_progress = (EasyProgress) findViewById(R.id.my_notice_progress);
		my_notice_nodata_layout = (LinearLayout) findViewById(R.id.my_notice_nodata_layout);
		my_notice_nologin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(MyNotice.this, Login.class);
				startActivity(it);
			}
		});
	}

	/**
	 * Same check as onResume: nothing reloads unless the stored uid differs from the cached one.
	 * Logging out hides the list, and logging in shows it and fetches page 1.
	 */
	public void ChangeRefere() {
		SharedPreferences userInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		if (!uid.equals(userInfo.getString("uid", ""))) {
			uid = userInfo.getString("uid", "");

			if (uid.equals("")) {
				my_notice_nologin.setVisibility(View.VISIBLE);
				my_notice_listview.setVisibility(View.GONE);
			} else {
				my_notice_nologin.setVisibility(View.GONE);
				my_notice_listview.setVisibility(View.VISIBLE);
				if (commonUtil.isNetworkAvailable()) {
					new GetShowData(DRAG_INDEX).execute();
				}
			}

		}

	}

	/**
	 * Unlike ChangeRefere, this reloads page 1 whenever any user is signed in, changed or not.
	 */
	public void Refere() {
		if (!uid.equals("")) {
			if (commonUtil.isNetworkAvailable()) {
				new GetShowData(DRAG_INDEX).execute();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences userInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Catches a login or logout made while away, for example after returning from Login. An
		// unchanged uid leaves the list as it is.
		if (!uid.equals(userInfo.getString("uid", ""))) {
			uid = userInfo.getString("uid", "");

			if (uid.equals("")) {
				my_notice_nologin.setVisibility(View.VISIBLE);
				my_notice_listview.setVisibility(View.GONE);
			} else {
				my_notice_nologin.setVisibility(View.GONE);
				my_notice_listview.setVisibility(View.VISIBLE);
				if (commonUtil.isNetworkAvailable()) {
					new GetShowData(DRAG_INDEX).execute();
				}
			}

		}
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		} else {
			// No task will run to end the refresh, so the refresh state is closed here.
			my_notice_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			my_notice_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (my_notice_progress != null
				&& my_notice_progress.getVisibility() == View.VISIBLE) {
			my_notice_progress.setVisibility(View.GONE);
		}
	}

	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String, Object>> mapList;

		public GetShowData(int index) {
			this.index = index;
		}

		protected String doInBackground(String... args) {
			// After two load-mores, page is 3. A pull-to-refresh sets it back to 1.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page = page + 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=notice&androidflag=1&new=-1&page="
					+ page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null response is treated as a network failure. The parsing below is skipped and
			// mapList stays empty.
			if (json == null) {
				Net = false;
			} else {
				Net = true;
				try {
					// A missing key throws JSONException, which is caught. Net stays true, and
					// mapList keeps the items added before the failure; for example, a bad item at
					// index 2 leaves two items.
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Values are stored as raw JSON objects under the server's own key names,
						// which the adapter reads back by the same keys.
						map.put("id", item.get("id"));
						map.put("type", item.get("type"));
						map.put("new", item.get("new"));
						map.put("author", item.get("author"));
						map.put("authorid", item.get("authorid"));
						map.put("tid", item.get("tid"));
						map.put("subject", item.get("subject"));
						map.put("reason", item.get("reason"));
						map.put("pid", item.get("pid"));
						map.put("channelid", item.get("channelid"));
						map.put("channelname", item.get("channelname"));
						map.put("datelineapp", item.get("datelineapp"));
						map.put("pcmtfirst", item.get("pcmtfirst"));
						map.put("special", item.get("special"));
						map.put("specialname", item.get("specialname"));
						map.put("ctid", item.get("ctid"));
						map.put("collectionname", item.get("collectionname"));
						map.put("cid", item.get("cid"));
						map.put("cmtpage", item.get("cmtpage"));
						map.put("cmtpostion", item.get("cmtpostion"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The result is unused; everything is passed back through mapList and the activity
			// fields.
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Hidden on every outcome, success or failure.
			my_notice_progress.setVisibility(View.GONE);
			if (Net) {
				// A refresh builds a new adapter over only the fetched page. An empty page shows
				// the no-data layout instead.
				if (index == DRAG_INDEX) {
					if (mapList.size() == 0) {
						my_notice_nodata_layout.setVisibility(View.VISIBLE);
					} else {
						my_notice_nodata_layout.setVisibility(View.GONE);
					}

					my_notice_pro.setVisibility(View.GONE);
					myNoticeAdapter = new MyNoticeAdapter(MyNotice.this,
							mapList, formhash);
					if (my_notice_listview.getVisibility() == View.GONE) {
						my_notice_listview.setVisibility(View.VISIBLE);
					}
					my_notice_listview.setAdapter(myNoticeAdapter);
					my_notice_listview.onRefreshComplete();
					if (nextpage.equals("0")) {
						my_notice_listview.onLoadMoreComplete(true);
					} else {
						my_notice_listview.onLoadMoreComplete(false);
					}
				} else {
					// myNoticeAdapter is assigned only in the refresh branch, so a load-more page
					// is appended to the list from the last refresh.
					myNoticeAdapter.mList.addAll(mapList);
					myNoticeAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						my_notice_listview.onLoadMoreComplete(true);
					} else {
						my_notice_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// Undoes the increment so the next load-more asks for the same page again. For
				// example, page 2 fails, page drops back to 1, and the next attempt requests 2
				// again. A failed refresh leaves page at 1.
				if (page > 1) {
					page = page - 1;
				}
				if (index == DRAG_INDEX) {
					my_notice_listview.onRefreshComplete();
				}
				my_notice_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(MyNotice.this);
			}

		}
	}
}
