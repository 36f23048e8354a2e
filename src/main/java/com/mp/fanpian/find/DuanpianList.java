/*
 * Shows a paged list of short-video threads that GetDuanpian fetches from the server and hands to
 * an IndexFind2Adapter. The first load, a pull-to-refresh, or a uid change seen in onResume
 * requests page 1 and replaces the rows. Load-more requests the next page and appends its rows.
 * The task writes the activity fields page, nextpage and formhash, which onPostExecute reads;
 * nextpage "0" tells the list view that no pages remain. When the uid is unchanged, onResume
 * instead copies a pending like state from MyApplication into the clicked row.
 */
package com.mp.fanpian.find;

import android.content.Intent;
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
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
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

/**
 * 短片列表类
 */
public class DuanpianList extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {
	private ImageView yingping_list_back, yingping_list_paihang;
	private RelativeLayout yingping_list_pro, yingping_list_title_layout;
	private TextView yingping_list_title;
	private DragListViewNoFooter yingping_list_listview;
	private JSONParser jp;
	private IndexFind2Adapter indexFind2Adapter;
	private CommonUtil commonUtil = new CommonUtil(this);
	private EasyProgress yingping_list_progress;
	/**
	 * The two task modes: 1 requests page 1 and replaces the rows; 2 requests page + 1 and
	 * appends.
	 */
	private int DRAG_INDEX = 1, DRAG_MORE = 2;
	/**
	 * The page last requested. doInBackground moves it before the request, and onPostExecute puts
	 * it back on failure.
	 */
	private int page = 1;
	/**
	 * uid is the one the rows were last loaded for, compared in onResume to detect a login
	 * change. nextpage "0" means the server has no more pages. formhash comes from the last
	 * response and is handed to the adapter.
	 */
	private String uid = "", nextpage = "", formhash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingping_list);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Offline, nothing is requested here; a later pull-to-refresh or a uid change seen in
		// onResume starts the load.
		if (commonUtil.isNetworkAvailable()) {
			new GetDuanpian(DRAG_INDEX).execute();
		}
	}

	/**
	 * 控件相关属性配置
	 */
	private void initAttr() {
		// Reading uid here, before the first onResume, makes onResume see an equal value, so it
		// does not start a second page-1 request beside the one from onCreate.
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid",
				"");
		yingping_list_listview = (DragListViewNoFooter) findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		yingping_list_back = (ImageView) findViewById(R.id.yingping_list_back);
		yingping_list_title = (TextView) findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("短片");
		yingping_list_pro = (RelativeLayout) findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress) findViewById(R.id.yingping_list_progress);
		yingping_list_title_layout = (RelativeLayout) findViewById(R.id.yingping_list_title_layout);
		yingping_list_paihang = (ImageView) findViewById(R.id.yingping_list_paihang);
		yingping_list_paihang.setVisibility(View.VISIBLE);
		// Tapping the title bar scrolls the list back to its first row.
		yingping_list_title_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		yingping_list_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(DuanpianList.this, "V3.1_短片页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		// Opens Paihang with the title "短片" as an extra.
		yingping_list_paihang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DuanpianList.this, Paihang.class);
				intent.putExtra("title", "短片");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; the exit animation is then replaced, as the
		// back button does.
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_短片页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	@Override
	public void onResume() {
		String suid = getSharedPreferences("userinfo", MODE_PRIVATE)
				.getString("uid", "");
		// A stored uid that differs from the one the rows were loaded for reloads the first page.
		if (!uid.equals(suid)) {
			// Offline, uid is left unchanged, so the mismatch remains and the next onResume tries
			// the reload again.
			if (commonUtil.isNetworkAvailable()) {
				uid = suid;
				new GetDuanpian(DRAG_INDEX).execute();
			}
		} else {
			// "-1" in MyApplication.clickisLiked means nothing is pending. Otherwise both values
			// go into the row at clickPosition and are reset to -1, so they are applied only once.
			if (indexFind2Adapter != null
					&& !MyApplication.clickisLiked.equals("-1")) {
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
						.put("isliked", MyApplication.clickisLiked);
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
						.put("liketimes", MyApplication.clickCount);
				indexFind2Adapter.notifyDataSetChanged();
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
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
			new GetDuanpian(DRAG_INDEX).execute();
		} else {
			// Offline, the refresh ends at once without a request.
			yingping_list_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetDuanpian(DRAG_MORE).execute();
		} else {
			// Passing false, as on success with more pages, leaves load-more available for another
			// try.
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity goes away.
		if ((yingping_list_progress != null)
				&& (yingping_list_progress.getVisibility() == View.VISIBLE)) {
			yingping_list_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取短片线程
	 */
	class GetDuanpian extends AsyncTask<String, String, String> {
		/**
		 * Set to false when the response is null or its JSON cannot be read; onPostExecute then
		 * takes the failure branch and ignores mapList.
		 */
		boolean Net = true;
		private int index;
		// Page held before this request, restored when the request fails.
		private int prevPage;
		// This task's own rows, so overlapping tasks never share one list.
		private List<Map<String, Object>> mapList;

		public GetDuanpian(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Example: with page at 2, a load-more sets page to 3 and prevPage to 2; a refresh
			// sets page to 1.
			prevPage = page;
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page += 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadvideo&androidflag=1&page=" + page;
			// The parameter list stays empty; the page number travels in the URL query.
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// Every successful response overwrites these activity fields, so the most
					// recent reply decides the paging state.
					nextpage = data.get("nextpage").toString();
					formhash = data.getString("formhash");
					JSONArray ope_arr = data.getJSONArray("list");
					for (int y = 0; y < ope_arr.length(); y++) {
						JSONObject c = ope_arr.getJSONObject(y);
						Map<String, Object> map = new HashMap<String, Object>();

						map.put("type", "threadvideo");
						map.put("tid", c.get("tid"));
						map.put("authorid", c.get("authorid"));
						map.put("author", c.get("author"));
						map.put("dateline", c.get("dateline"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("special", c.get("special"));
						map.put("isliked", c.get("isliked"));
						map.put("width", c.get("width"));
						map.put("height", c.get("height"));
						// The server's image value is joined after SERVER_IP to form the URL the
						// list loads.
						map.put("image", CommonUtil.SERVER_IP + (c.get("image")));
						map.put("intro", c.get("intro"));
						map.put("videourl", c.get("videourl"));
						map.put("movietid", c.get("movietid"));

						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden on success and on failure alike.
			yingping_list_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// Only the first successful load finds the loading layout visible and the list
					// gone, so later refreshes skip both fades.
					if (yingping_list_pro.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								DuanpianList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(animation);
						yingping_list_pro.startAnimation(animation);
						yingping_list_pro.setVisibility(View.GONE);
					}
					if (yingping_list_listview.getVisibility() == View.GONE) {
						Animation animation = AnimationUtils.loadAnimation(
								DuanpianList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(animation);
						yingping_list_listview.startAnimation(animation);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					// The first success builds the adapter with this response's formhash. Later
					// refreshes only swap in this task's rows and redraw.
					if (indexFind2Adapter == null) {
						indexFind2Adapter = new IndexFind2Adapter(
								DuanpianList.this, mapList, formhash, "", "",
								"短片页");
						yingping_list_listview.setAdapter(indexFind2Adapter);
					} else {
						indexFind2Adapter.mList = mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// "0" tells the list view that no pages remain; any other value keeps
					// load-more enabled.
					if (nextpage.equals("0")) {
						yingping_list_listview.onLoadMoreComplete(true);
					} else {
						yingping_list_listview.onLoadMoreComplete(false);
					}
				} else {
					// Page 2 and later are appended to the rows already shown.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						yingping_list_listview.onLoadMoreComplete(true);
					} else {
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// Restores the page held before this request so the same page is asked for again.
				// For example, a failed request for page 3 leaves page at 2, and the next
				// load-more retries 3.
				page = prevPage;
				// Only a refresh has a header to close. The footer is reset with false, so
				// load-more can be retried, and setNetworkMethod is shown.
				if (index == DRAG_INDEX) {
					yingping_list_listview.onRefreshComplete();
				}
				yingping_list_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(DuanpianList.this);
			}
		}
	}
}
