/*
 * Shows a paged, pull-to-refresh list of salons loaded from the URL passed in the "url" extra,
 * adding "&page=N" to each request. onCreate, onRefresh and onLoadMore each start a GetMySalonData
 * task. DRAG_INDEX resets to page 1 and replaces the adapter, while DRAG_MORE moves to the next
 * page and appends to the existing adapter's list. The activity fields page, nextpage and formhash
 * are written by the background task and read when the results are posted. A "nextpage" of "0"
 * tells the list there is nothing more to load, and an empty first page shows a prompt that opens
 * SalonList.
 */
package com.mp.fanpian.salon;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.find.SalonList;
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
 * 我参与或关注的沙龙列表
 */
public class MySalonContent extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private CommonUtil commonUtil = new CommonUtil(this);
	private DragListViewNoFooter mvc_listview;
	private MySalonContentAdapter mySalonContentAdapter;
	private RelativeLayout mvc_pro;
	private EasyProgress mvc_progress;
	private TextView mvc_nodata;
	private LinearLayout mvc_nodata_layout;
	/**
	 * DRAG_INDEX and DRAG_MORE are the two modes handed to GetMySalonData: 1 reloads from the
	 * first page, 2 fetches the following page.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private JSONParser jp;
	/**
	 * Current page number, changed by the background task: refresh sets it to 1, and load-more
	 * adds one and rolls it back if that request brings nothing.
	 */
	private int page = 1;
	/**
	 * The base URL must already carry a query string, because "&page=N" is appended to it
	 * directly. It is also searched for "attend" to pick the empty-list wording.
	 */
	private String url = "";
	/**
	 * Taken from the response's "nextpage"; the value "0" marks the last page.
	 */
	private String nextpage = "";
	private String formhash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_viewing_content);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// When offline, nothing is requested here, and a later pull-to-refresh is what retries.
		if (commonUtil.isNetworkAvailable()) {
			new GetMySalonData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		if (getIntent().getStringExtra("url") != null) {
			url = getIntent().getStringExtra("url");
		}
		mvc_listview = (DragListViewNoFooter) findViewById(R.id.mvc_listview);
		mvc_listview.setOnRefreshListener(this);
		mvc_pro = (RelativeLayout) findViewById(R.id.mvc_pro);
		mvc_progress = (EasyProgress) findViewById(R.id.mvc_progress);
		mvc_nodata = (TextView) findViewById(R.id.mvc_nodata);
		mvc_nodata_layout = (LinearLayout) findViewById(R.id.mvc_nodata_layout);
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
			new GetMySalonData(DRAG_INDEX).execute();
		} else {
			// No task will run, so the refresh indicator is closed here directly.
			mvc_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetMySalonData(DRAG_MORE).execute();
		} else {
			// Ending with false, as for a page that is not the last, leaves load-more open for
			// another try.
			mvc_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mvc_progress != null) {
			if (mvc_progress.getVisibility() == View.VISIBLE) {
				mvc_progress.setVisibility(View.GONE);
			}
		}
	}

	class GetMySalonData extends AsyncTask<String, String, String> {

		private int index = 1;
		private List<Map<String, Object>> mapList;
		boolean Net = true;

		public GetMySalonData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// Refresh always restarts at page 1, and load-more steps forward, for example from
			// page 2 to 3.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page += 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetUrl = url + "&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetUrl, "GET", params);
			// A null response means the request failed, and load-more undoes its increment so the
			// same page is asked for again next time (for example, 3 back to 2).
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE) {
					page -= 1;
				}
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", c.get("ctid"));
						map.put("name", c.get("name"));
						map.put("threadnum", c.get("threadnum"));
						map.put("follownum", c.get("follownum"));
						map.put("desc", c.get("desc"));
						map.put("founderuid", c.get("founderuid"));
						map.put("founderimage", commonUtil.getImageUrl(c.get("founderuid").toString(), "middle"));
						map.put("founderusername", c.get("founderusername"));
						// The icon path in the response is relative, so the server address is
						// prefixed to it.
						map.put("icon", CommonUtil.SERVER_IP + c.get("icon"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On load-more, a parse error that produced no rows rolls the page back. If
					// some rows were parsed before the error, the page stays advanced and those
					// rows are still posted, because Net remains true.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page -= 1;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mvc_progress.setVisibility(View.GONE);
			// Net is false only when no response arrived at all, so parse errors still take this
			// branch with whatever rows were collected.
			if (Net) {
				if (index == DRAG_INDEX) {
					if (mapList.size() == 0) {
						mvc_nodata_layout.setVisibility(View.VISIBLE);
						// The URL picks the empty-state wording: "attend" means joined salons, and
						// any other URL means followed salons.
						if (url.indexOf("attend") != -1) {
							mvc_nodata.setText(Html.fromHtml("还没有参与任何沙龙？ <font color='#b92a25'>去看看？</font> "));
						} else {
							mvc_nodata.setText(Html.fromHtml("还没有关注任何沙龙？ <font color='#b92a25'>去看看？</font> "));
						}
						mvc_nodata.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(MySalonContent.this, SalonList.class));
							}
						});
					} else {
						mvc_nodata_layout.setVisibility(View.GONE);
					}
					mvc_pro.setVisibility(View.GONE);
					// Refresh wraps the fresh list in a new adapter, which drops all earlier
					// pages.
					mySalonContentAdapter = new MySalonContentAdapter(MySalonContent.this, mapList);
					mvc_listview.setAdapter(mySalonContentAdapter);
					mvc_listview.onRefreshComplete();
					// When nextpage is "0", the last page has been reached, so load-more is ended
					// with true.
					if (nextpage.equals("0")) {
						mvc_listview.onLoadMoreComplete(true);
					} else {
						mvc_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more adds to the adapter's public list in place, so a refresh must have
					// created mySalonContentAdapter first.
					mySalonContentAdapter.mList.addAll(mapList);
					mySalonContentAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						mvc_listview.onLoadMoreComplete(true);
					} else {
						mvc_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				if (index == DRAG_INDEX) {
					mvc_listview.onRefreshComplete();
				} else {
					mvc_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MySalonContent.this);
			}
		}
	}
}
