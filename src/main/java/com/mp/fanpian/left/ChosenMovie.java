/*
 * Screen that lists recommended collections page by page in a list with pull-to-refresh. When the
 * network is up, onCreate builds the views and starts a first-page GetChosenData. A pull-down
 * starts another first-page load, and reaching the end starts a next-page load. Each task fetches
 * one page in the background and parses it into maps. In onPostExecute it either builds a new
 * adapter (first page) or appends to the existing one (later pages). page, nextpage and formhash
 * are activity fields shared by every task, so a next-page load depends on an earlier first-page
 * load having created chosenAdapter.
 */
package com.mp.fanpian.left;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewByChosenMovie;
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

/**
 * 精选(影单)
 *
 */
public class ChosenMovie extends SwipeBackActivity implements
		DragListViewByChosenMovie.OnRefreshLoadingMoreListener {
	private DragListViewByChosenMovie showing_listview;
	private RelativeLayout showing_pro;
	private EasyProgress showing_progress;
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;

	private RelativeLayout showing_title_layout;
	private TextView showing_title;
	private ImageView showing_back;

	/**
	 * Mode codes passed to GetChosenData: 1 resets to page 1 and replaces the list, 2 moves to the
	 * next page and appends.
	 */
	private int DRAG_INDEX = 1; // 第一次加载
	private int DRAG_MORE = 2; // 加载更多

	/**
	 * Number of the page last requested. Each task changes it on its background thread.
	 */
	private int page = 1;
	/**
	 * The server's nextpage value from the last parsed response. "0" tells the list there is
	 * nothing more to load.
	 */
	private String nextpage = "1";
	private String formhash = "";

	private ChosenAdapter chosenAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.chosen_movie);
		jp = new JSONParser(ChosenMovie.this);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		initAttr();
	}

	/**
	 * initAttr:得到所有控件实例，并为对应的变量赋值。
	 */
	private void initAttr() {

		showing_listview = (DragListViewByChosenMovie) findViewById(R.id.showing_listview);
		showing_listview.setOnRefreshListener(this);
		showing_pro = (RelativeLayout) findViewById(R.id.showing_pro);
		showing_progress = (EasyProgress) findViewById(R.id.showing_progress);

		showing_title_layout = (RelativeLayout) findViewById(R.id.showing_title_layout);
		showing_back = (ImageView) findViewById(R.id.showing_back);
		showing_title = (TextView) findViewById(R.id.showing_title);

		showing_title_layout.setVisibility(View.VISIBLE);
		showing_title.setText("精选");
		showing_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});

		// With no network, the loading views are hidden and nothing is fetched; the list stays
		// empty until a refresh succeeds.
		if (commonUtil.isNetworkAvailable()) {
			(new GetChosenData(DRAG_INDEX)).execute();
		} else {
			showing_pro.setVisibility(View.GONE);
			showing_progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			(new GetChosenData(DRAG_INDEX)).execute();
		} else {
			// With no network the refresh gesture ends at once, so the header does not keep
			// spinning.
			showing_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			(new GetChosenData(DRAG_MORE)).execute();
		} else {
			// Passing false ends the footer's loading state but still allows more loading, so the
			// user can try again.
			showing_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (showing_progress != null) {
			if (showing_progress.getVisibility() == View.VISIBLE) {
				showing_progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示列表数据
	 */
	class GetChosenData extends AsyncTask<String, String, String> {
		private int index;

		public GetChosenData(int index) {
			this.index = index;
		}

		boolean Net = true;

		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

		@Override
		protected String doInBackground(String... params) {
			// A refresh sets page to 1. A load-more increments page before the request is sent,
			// e.g. from 2 to 3.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection"
					+ "&op=recommend&androidflag=1&page=" + page;
			
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", formparams);
			// No JSON means the request failed. A load-more moves page back (3 back to 2) so a
			// retry asks for the same page.
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE) {
					page--;
				}
			} else {
				try {
					JSONObject jsonObject = json.getJSONObject("data");
					formhash = jsonObject.getString("formhash");

					nextpage = jsonObject.getString("nextpage");
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);

						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("ctid", c.get("ctid"));
						map.put("name", c.get("name"));
						map.put("threadnum", c.get("threadnum"));
						map.put("desc", c.get("desc"));
						// The image path is relative and is prefixed with SERVER_IP to form the
						// full URL that the adapter loads.
						map.put("image", CommonUtil.SERVER_IP + c.get("image"));
						
						mapList.add(map);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// page moves back only if no item was parsed. If some items were read before
					// the error, page keeps its value and those items are still shown.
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
			// The progress view is hidden whether or not the request succeeded.
			showing_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					showing_pro.setVisibility(View.GONE);

					// A first-page load always replaces the adapter; an empty mapList gives an
					// empty list.
					chosenAdapter = new ChosenAdapter(ChosenMovie.this,
							mapList);
					showing_listview.setAdapter(chosenAdapter);

					showing_listview.onRefreshComplete();
					if (nextpage.equals("0")) {
						showing_listview.onLoadMoreComplete(true);
					} else {
						showing_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appends straight into the adapter's public list. If mapList is empty after a
					// parse error, the list does not change.
					chosenAdapter.mList.addAll(mapList);

					chosenAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						showing_listview.onLoadMoreComplete(true);
					} else {
						showing_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				if (index == DRAG_INDEX) {
					showing_listview.onRefreshComplete();
				} else {
					showing_listview.onLoadMoreComplete(false);
				}
				// The refresh or load-more gesture is ended first, then
				// CommonUtil.setNetworkMethod is called with this activity.
				CommonUtil.setNetworkMethod(ChosenMovie.this);
			}
		}
	}

}
