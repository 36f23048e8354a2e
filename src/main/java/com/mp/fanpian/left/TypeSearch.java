/*
 * Shows a paged list of threads for one tag or type, whose id and title arrive as the "id" and
 * "name" intent extras. GetShowData fetches one page off the main thread: mode DRAG_INDEX reloads
 * page 1 and installs a fresh ShowingAdapter, and mode DRAG_MORE fetches the page after `page` and
 * appends its rows. Pull-to-refresh and load-more callbacks from the list, startup, and a change
 * of logged-in uid all start these tasks. Other screens hand back likes, seen state, scores and
 * reply counts through static fields on MyApplication. onResume applies them to the row at
 * MyApplication.clickPosition and then resets them to "-1".
 */
package com.mp.fanpian.left;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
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
 * Registers itself as the list's refresh and load-more listener, so the list's pull and
 * scroll-to-end gestures arrive as onRefresh and onLoadMore.
 */
public class TypeSearch extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private RelativeLayout showing_pro;
	private EasyProgress showing_progress;
	private DragListViewNoFooter showing_listview;
	private ImageView showing_back, showing_followed;
	private TextView showing_title, showing_follow_text;
	private RelativeLayout showing_title_layout, showing_share2;

	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);

	/**
	 * Mode tags passed to GetShowData: DRAG_INDEX restarts from page 1 and replaces the adapter;
	 * DRAG_MORE requests page + 1 and appends.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;

	/**
	 * page is the last page applied to the list. nextpage is the server's flag, where "0" means no
	 * further pages. formhash is the server value handed to each new adapter.
	 */
	private int page = 1;
	private String nextpage = "1", formhash = "";
	/**
	 * Reassigned to each batch's rows in onPostExecute, so after a load-more it holds only that
	 * batch and not the whole list.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<>();
	private String ctid = "";
	private String title = "";
	private String uid = "";
	private String typeid = "";

	private ShowingAdapter showingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);

		setContentView(R.layout.showing);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		// Must be created before initAttr, because initAttr may start a GetShowData task at once
		// and that task calls jp.
		jp = new JSONParser(this);

		initAttr();
	}

	private void initAttr() {
		typeid = this.getIntent().getStringExtra("id");
		title = this.getIntent().getStringExtra("name");
		// Kept so onResume can detect a login or logout made on another screen and reload.
		uid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(
				"uid", "");
		showing_listview = (DragListViewNoFooter) findViewById(R.id.showing_listview);
		showing_listview.setOnRefreshListener(this);
		showing_pro = (RelativeLayout) findViewById(R.id.showing_pro);
		showing_progress = (EasyProgress) findViewById(R.id.showing_progress);
		showing_back = (ImageView) findViewById(R.id.showing_back);
		showing_title = (TextView) findViewById(R.id.showing_title);
		showing_title.setText(title);

		showing_title_layout = (RelativeLayout) findViewById(R.id.showing_title_layout);
		showing_title_layout.setVisibility(View.VISIBLE);
		showing_followed = (ImageView) findViewById(R.id.showing_followed);
		showing_follow_text = (TextView) findViewById(R.id.showing_follow_text);
		showing_share2 = (RelativeLayout) findViewById(R.id.showing_share2);
		showing_follow_text.setVisibility(View.GONE);
		showing_share2.setVisibility(View.GONE);

		// Publishes this screen's follow icon in a static field; onResume sets it again because
		// another screen may have replaced it.
		MyApplication.followImageView = showing_followed;

		showing_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(TypeSearch.this, "V3.1_搜索分类页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});

		// With no network the loading overlay and spinner are hidden and the list stays empty
		// until the user pulls to refresh.
		if (commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_INDEX).execute();
		else {
			showing_pro.setVisibility(View.GONE);
			showing_progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(TypeSearch.this, "V3.1_搜索分类页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 88 is handled; it marks the row at the adapter's clickPosition as seen
		// and stores the returned score.
		switch (resultCode) {
		case 88:
			// Stays "" when no result intent comes back, so the row gets an empty score but is
			// still marked seen.
			String score = "";
			if (data != null) {
				score = data.getStringExtra("score");
			}
			showingAdapter.mList.get(showingAdapter.clickPosition).put(
					"isseen", "1");
			showingAdapter.mList.get(showingAdapter.clickPosition).put(
					"scoreold", score);
			showingAdapter.notifyDataSetChanged();

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.followImageView = showing_followed;
		if (showingAdapter != null) {
			MyApplication.showingAdapter = showingAdapter;
			// clickPosition -1 means nothing is pending. The size check skips a stale position,
			// for example position 12 after a refresh left only 10 rows.
			if (MyApplication.clickPosition != -1
					&& showingAdapter.mList.size() > MyApplication.clickPosition) {
				if (!MyApplication.clickisLiked.equals("-1")
						&& showingAdapter.mList.size() > MyApplication.clickPosition) {
					Map<String, Object> map = showingAdapter.mList
							.get(MyApplication.clickPosition);
					map.put("isliked", MyApplication.clickisLiked);
					map.put("liketimes", MyApplication.clickCount + "");
					showingAdapter.mList.set(MyApplication.clickPosition, map);
					showingAdapter.notifyDataSetChanged();
					// Resets the like values to their "-1" and -1 sentinels so the same change is
					// not applied again on the next resume.
					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}
				if (!MyApplication.clickIsseen.equals("-1")) {
					showingAdapter.mList.get(MyApplication.clickPosition).put(
							"isseen", MyApplication.clickIsseen);
					showingAdapter.mList.get(MyApplication.clickPosition).put(
							"scoreold", MyApplication.clickScore);
					showingAdapter.notifyDataSetChanged();
					MyApplication.clickIsseen = "-1";
					MyApplication.clickScore = "-1";
				}

				if (!MyApplication.deleteComment.equals("-1")
						&& showingAdapter.mList.size() > MyApplication.clickPosition) {
					showingAdapter.mList.get(MyApplication.clickPosition).put(
							"replies", MyApplication.deleteComment);
					showingAdapter.notifyDataSetChanged();
					MyApplication.deleteComment = "-1";
				}

				// Clears the pending position and like values whether or not any of the three
				// updates ran.
				MyApplication.clickPosition = -1;
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
			} else {
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
				MyApplication.clickPosition = -1;
				MyApplication.clickIsseen = "-1";
				MyApplication.clickScore = "-1";
			}

		}

		SharedPreferences sp = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		// On the first resume uid was just read from the same preferences in initAttr, so this
		// normally fetches nothing. It reloads page 1 only after the stored uid has changed.
		if (!uid.equals(sp.getString("uid", ""))) {
			uid = sp.getString("uid", "");
			if (commonUtil.isNetworkAvailable())
				new GetShowData(DRAG_INDEX).execute();
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onRefresh() {
		// With no network the refresh header is closed at once so the list does not stay in its
		// refreshing state.
		if (commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_INDEX).execute();
		else
			showing_listview.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		// Offline, load-more is closed with false, the same flag used when more pages remain.
		if (commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_MORE).execute();
		else
			showing_listview.onLoadMoreComplete(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static icon only if it still points at this screen's view, so a registration
		// made by a newer screen is left alone.
		if (MyApplication.followImageView == showing_followed)
			MyApplication.followImageView = null;
		if (showing_progress != null && showing_progress.getVisibility() == View.VISIBLE)
			showing_progress.setVisibility(View.GONE);
	}

	class GetShowData extends AsyncTask<String, String, String> {
		boolean Net = true;
		private int index;
		private int requestPage;
		private List<Map<String, Object>> rows;

		/**
		 * The page is fixed when the task is built. With page = 3, DRAG_MORE requests page 4 and
		 * DRAG_INDEX requests page 1.
		 */
		public GetShowData(int index) {
			this.index = index;
			if (index == DRAG_INDEX) {
				requestPage = 1;
			} else
				requestPage = page + 1;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Runs on the worker thread. The page was chosen when the task was created; the shared
			// counter and list change only in onPostExecute after a successful request.

			rows = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// GET request for one page of threads under typeid; params stays empty because all
			// arguments are in the query string.
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadbytag&id=" + typeid + "&androidflag=1"
					+ "&page=" + requestPage;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null response is treated as a network failure: onPostExecute then leaves page and
			// the list untouched.
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// Written on the worker thread and read in onPostExecute; a later key failing
					// leaves these new values in place.
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");

					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("collections", c.get("collections"));
						map.put("author", c.get("author"));
						map.put("authorid", c.get("authorid"));
						map.put("dateline", c.get("dateline"));
						map.put("special", c.get("special"));
						map.put("message", c.get("message"));
						map.put("isliked", c.get("isliked"));
						map.put("isseen", c.get("isseen"));
						map.put("scoreold", c.get("scoreold"));

						JSONObject moviedata = c.getJSONObject("moviedata");
						// The server sends a relative image path, so SERVER_IP is prefixed to make
						// it a full URL.
						map.put("image",
								CommonUtil.SERVER_IP + moviedata.get("image"));
						map.put("title", moviedata.get("title"));
						map.put("original_title",
								moviedata.get("original_title"));
						map.put("pubdate", moviedata.get("pubdate"));
						map.put("itemratingaverage",
								moviedata.get("itemratingaverage"));
						map.put("itemratingcount",
								moviedata.get("itemratingcount"));
						map.put("itemsummary", moviedata.get("itemsummary"));
						map.put("itemruntime", moviedata.get("itemruntime"));
						map.put("directors", moviedata.get("directors"));
						map.put("casts", moviedata.get("casts"));
						map.put("trailerurl", moviedata.get("trailerurl"));
						rows.add(map);
					}

				} catch (JSONException e) {
					// Rows parsed before the error stay in rows and are shown. nextpage and
					// formhash keep whatever they held before the failing key was read.
					e.printStackTrace();
					// If a load-more parse fails before any row is read, requestPage drops back to
					// page. For example page = 2 requests 3, falls back to 2, and onPostExecute
					// keeps page at 2 while appending nothing.
					if (index == DRAG_MORE && rows.isEmpty()) {
						requestPage--;
					}
				}
			}

			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showing_progress.setVisibility(View.GONE);
			if (Net) {
				// Reached even after a parse error, because Net stays true in that case; page and
				// the list then take whatever rows were parsed.
				page = requestPage;
				mapList = rows;
				if (index == DRAG_INDEX) {
					showing_pro.setVisibility(View.GONE);
					// Each refresh builds a new adapter, and the static reference is updated so
					// other screens act on the adapter the list now shows.
					showingAdapter = new ShowingAdapter(TypeSearch.this,
							mapList, formhash, "搜索列表页");
					showing_listview.setAdapter(showingAdapter);
					MyApplication.showingAdapter = showingAdapter;
					showing_listview.onRefreshComplete();
					// Passes true to the list only when the server reports nextpage as "0", and
					// false otherwise.
					if (nextpage.equals("0"))
						showing_listview.onLoadMoreComplete(true);
					else
						showing_listview.onLoadMoreComplete(false);
				} else {
					// Appends to the adapter's own list; mapList here is only the new batch.
					showingAdapter.mList.addAll(mapList);
					showingAdapter.notifyDataSetChanged();
					if (nextpage.equals("0"))
						showing_listview.onLoadMoreComplete(true);
					else
						showing_listview.onLoadMoreComplete(false);
				}
			} else {
				// The page counter advances only on success, so a failed request is retried with
				// the same page.
				if (index == DRAG_INDEX) {
					showing_pro.setVisibility(View.GONE);
					showing_listview.onRefreshComplete();
				}
				// Called for both modes so a failed load-more can be retried from the list.
				showing_listview.onLoadMoreComplete(false);
				Toast.makeText(TypeSearch.this, "网络连接异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
