/*
 * Shows one paged list of the user's activity orders inside a MyViewing tab, loading pages from
 * the URL received in the "url" extra. onCreate loads page 1 when the network is available, and
 * the list's refresh and load-more callbacks start GetShowData with DRAG_INDEX or DRAG_MORE. The
 * task shares the page, nextpage and formhash fields with the activity. It moves page in the
 * background and parses each list entry into a map. Its onPostExecute either rebuilds the adapter
 * for a refresh or appends to the existing adapter for a load-more. Each started task ends by
 * calling onRefreshComplete or onLoadMoreComplete on the list.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.DragListViewNoFooter.OnRefreshLoadingMoreListener;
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

public class MyViewingContent extends Activity implements
		OnRefreshLoadingMoreListener {
	CommonUtil commonUtil = new CommonUtil(this);
	private DragListViewNoFooter mvc_listview;
	private RelativeLayout mvc_pro;
	private EasyProgress mvc_progress;
	private TextView mvc_nodata;
	/**
	 * DRAG_INDEX and DRAG_MORE tag a GetShowData run as a refresh or a load-more; page holds the
	 * last page requested and starts at 1.
	 */
	private int DRAG_INDEX = 1, DRAG_MORE = 2, page = 1;
	private String url = "", nextpage = "", formhash = "";
	private MyViewingContentAdapter myViewingContentAdapter;
	private JSONParser jp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_viewing_content);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		// Without the extra, url stays "", and requests go to just "&page=N".
		if (getIntent().getStringExtra("url") != null)
			url = getIntent().getStringExtra("url");
		mvc_listview = (DragListViewNoFooter) findViewById(R.id.mvc_listview);
		// This activity receives onRefresh and onLoadMore from the list.
		mvc_listview.setOnRefreshListener(MyViewingContent.this);
		mvc_pro = (RelativeLayout) findViewById(R.id.mvc_pro);
		mvc_progress = (EasyProgress) findViewById(R.id.mvc_progress);
		mvc_nodata = (TextView) findViewById(R.id.mvc_nodata);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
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
			// Offline, the refresh gesture is ended at once and no request is made.
			mvc_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			// Offline, the load-more is ended at once with false and no request is made.
			mvc_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is destroyed.
		if (mvc_progress != null && mvc_progress.getVisibility() == View.VISIBLE)
			mvc_progress.setVisibility(View.GONE);
	}

	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		boolean Net = true;
		private List<Map<String, Object>> mapList;

		public GetShowData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// A refresh resets page to 1, while a load-more advances it before the request, for
			// example from 2 to 3; the rollback below undoes this when the page yields no rows.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page += 1;
			}
			// A new list is made on each run, so onPostExecute sees only this page's rows.
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetUrl = url + "&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetUrl, "GET", params);
			if (json == null) {
				Net = false;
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
						map.put("displayorder", c.get("displayorder"));
						map.put("subject", c.get("subject"));
						map.put("city", c.get("city"));
						// The image value is stored with SERVER_IP prefixed.
						map.put("image", CommonUtil.SERVER_IP + c.get("image"));
						map.put("moviespacetitle", c.get("moviespacetitle"));
						map.put("movieactivitystarttime",
								c.get("movieactivitystarttime"));
						map.put("movieactivityspacetype",
								c.get("movieactivityspacetype"));

						JSONArray relatemovies = c
								.getJSONArray("relatemovies");
						// Only the first related movie's itemtitle is kept. An empty relatemovies
						// array throws a JSONException, which ends the loop but keeps the rows
						// parsed before that entry.
						JSONObject obj = relatemovies.getJSONObject(0);
						map.put("moviename", obj.get("itemtitle"));

						map.put("orderstatus", c.get("orderstatus"));
						// For the list whose URL contains "past", each row's orderstatus is set to
						// "4", whatever the server sent.
						if (url.indexOf("past") != -1) {
							map.put("orderstatus", "4");
						}
						map.put("orderid", c.get("orderid"));
						map.put("movieactivityprice",
								c.get("movieactivityprice"));
						map.put("expired", c.get("expired"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A load-more that yields no rows (empty page, no reply, or a parse error before the
			// first row) moves page back, for example from 3 to 2, so the next load-more asks for
			// page 3 again.
			if (index == DRAG_MORE && mapList.isEmpty()) {
				page -= 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mvc_progress.setVisibility(View.GONE);
			if (Net) {
				// A refresh builds a new adapter over this page's rows, replacing whatever was
				// shown.
				if (index == DRAG_INDEX) {
					if (mapList.size() == 0) {
						mvc_nodata.setVisibility(View.VISIBLE);
					} else {
						mvc_nodata.setVisibility(View.GONE);
					}
					mvc_pro.setVisibility(View.GONE);
					myViewingContentAdapter = new MyViewingContentAdapter(
							MyViewingContent.this, mapList);
					mvc_listview.setAdapter(myViewingContentAdapter);
					mvc_listview.onRefreshComplete();
					// When nextpage is "0", true is passed to onLoadMoreComplete; any other value
					// passes false.
					if (nextpage.equals("0")) {
						mvc_listview.onLoadMoreComplete(true);
					} else {
						mvc_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appending needs myViewingContentAdapter, which is assigned only in the
					// refresh branch. mList is the adapter's backing list, so notifyDataSetChanged
					// redraws the list with the added rows.
					myViewingContentAdapter.mList.addAll(mapList);
					myViewingContentAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						mvc_listview.onLoadMoreComplete(true);
					} else {
						mvc_listview.onLoadMoreComplete(false);
					}
				}

			} else {
				// Without a reply, only the gesture that started this run is ended, and then
				// CommonUtil.setNetworkMethod is called. A load-more has already had page rolled
				// back, because mapList is empty.
				if (index == DRAG_INDEX) {
					mvc_listview.onRefreshComplete();
				} else {
					mvc_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MyViewingContent.this);
			}
		}

	}

}
