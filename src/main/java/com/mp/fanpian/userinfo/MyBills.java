/*
 * Shows the account's bills as a paged, pull-to-refresh list. onCreate and the list's refresh and
 * load-more callbacks each start a GetShowData task, which fetches one page of JSON in the
 * background and turns its list into row maps. onPostExecute then either puts a new MyBillsAdapter
 * on the list (refresh) or appends to the existing adapter's mList (load more). It also uses the
 * server's nextpage flag to choose the argument passed to onLoadMoreComplete. The page counter,
 * nextpage and formhash are activity fields that every task writes, and a task undoes its page
 * step when its request fails.
 */
package com.mp.fanpian.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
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

/**
 * 我的账单
 */
public class MyBills extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private DragListViewNoFooter my_bills_listview;
	private ImageView my_bills_back;
	private MyBillsAdapter myBillsAdapter;
	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(MyBills.this);
	/**
	 * Task modes: DRAG_INDEX reloads from page 1, DRAG_MORE asks for the page after the current
	 * one.
	 */
	private int DRAG_INDEX = 1, DRAG_MORE = 2;
	private RelativeLayout my_bills_pro;
	private EasyProgress my_bills_progress;
	/**
	 * Page of the last successful fetch; a task changes it before the request and restores it on
	 * failure.
	 */
	private int page = 1;
	private TextView my_bills_nodata;
	/**
	 * Both are overwritten from each parsed response; nextpage "0" picks the true argument to
	 * onLoadMoreComplete.
	 */
	private String nextpage = "", formhash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_bills);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(MyBills.this);
		initAttr();
		// Offline, no task starts here, so nothing loads until a refresh is pulled.
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initAttr() {
		my_bills_listview = (DragListViewNoFooter) findViewById(R.id.my_bills_listview);// 列表
		my_bills_listview.setOnRefreshListener(this);

		my_bills_back = (ImageView) findViewById(R.id.my_bills_back);
		my_bills_pro = (RelativeLayout) findViewById(R.id.my_bills_pro);
		my_bills_progress = (EasyProgress) findViewById(R.id.my_bills_progress);
		my_bills_nodata = (TextView) findViewById(R.id.my_bills_nodata);// 无数据
		my_bills_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
			new GetShowData(DRAG_INDEX).execute();

		} else {
			// Ends the pull state at once when offline, since no task will do it.
			my_bills_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			// Passes false, the same value the success path uses when nextpage is not "0".
			my_bills_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (my_bills_progress != null) {
			if (my_bills_progress.getVisibility() == View.VISIBLE) {
				my_bills_progress.setVisibility(View.GONE);
			}
		}
	}

	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String, Object>> mapList;
		/**
		 * Cleared when no usable response came back; onPostExecute picks its branch on it.
		 */
		boolean Net = true;

		public GetShowData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Example: at page 3 a load more requests page 4, and if that fails page goes back to
			// 3, so the next attempt asks for page 4 again.
			final int oldPage = page;
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page += 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetUrl = CommonUtil.SERVER_IP + "home.php?mod=space&do="
					+ "threadmoviespaceowneraccount&from=space&androidflag=1&"
					+ "page=" + page;
			JSONObject json = jp.makeHttpRequest(GetUrl, "GET", params);
			if (json == null) {
				Net = false;
				page = oldPage;
			} else {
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
						map.put("movietid", c.get("movietid"));
						map.put("movietitle", c.get("movietitle"));
						map.put("movieactivitydateline",
								c.get("movieactivitydateline"));
						map.put("movieactivitystarttime",
								c.get("movieactivitystarttime"));
						map.put("movieactivityprice",
								c.get("movieactivityprice"));
						map.put("countthreadmacoupon",
								c.get("countthreadmacoupon"));
						map.put("countaccountall", c.get("countaccountall"));
						mapList.add(map);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error after some rows were added still counts as success, so those
					// rows are shown and the page step is kept; only an error before the first row
					// is treated like no response.
					if (mapList.isEmpty()) {
						Net = false;
						page = oldPage;
					}
				}
			}
			// Results reach onPostExecute through mapList and Net, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			my_bills_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// A refresh replaces all earlier pages with this one, and an empty first page
					// shows the no-data text.
					if (mapList.size() == 0) {
						my_bills_nodata.setVisibility(View.VISIBLE);
					} else {
						my_bills_nodata.setVisibility(View.GONE);
					}
					my_bills_pro.setVisibility(View.GONE);
					myBillsAdapter = new MyBillsAdapter(MyBills.this, mapList);
					my_bills_listview.setAdapter(myBillsAdapter);
					my_bills_listview.onRefreshComplete();
					// Compared as a string; any other value, including the initial empty string,
					// takes the false branch.
					if (nextpage.equals("0")) {
						my_bills_listview.onLoadMoreComplete(true);
					} else {
						my_bills_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appends to the list of the adapter made by the last refresh, keeping earlier
					// pages on screen.
					myBillsAdapter.mList.addAll(mapList);
					myBillsAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						my_bills_listview.onLoadMoreComplete(true);
					} else {
						my_bills_listview.onLoadMoreComplete(false);
					}
				}

			} else {
				// Without a response, the list's rows are left as is, its refresh or load-more is
				// ended and CommonUtil.setNetworkMethod is called.
				if (index == DRAG_INDEX) {
					my_bills_listview.onRefreshComplete();
				} else {
					my_bills_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MyBills.this);
			}

		}
	}
}
