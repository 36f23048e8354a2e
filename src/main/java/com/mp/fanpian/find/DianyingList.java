/*
 * Shows a paged, pull-to-refresh list of soundtrack threads fetched from the forum server.
 * onCreate builds the views and starts the first load. Pull-down (onRefresh) and reaching the end
 * (onLoadMore) start GetDianyingData with DRAG_INDEX or DRAG_MORE. The task fetches one page in
 * the background, then on the UI thread either replaces the adapter's rows or appends to them, and
 * tells the list view whether more pages remain. The page counter, formhash and adapter are shared
 * by the activity and every task, and onResume copies like changes left in MyApplication back into
 * the clicked row.
 */
package com.mp.fanpian.find;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.paihang.Paihang;
import com.mp.fanpian.right.FindYinyue;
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

public class DianyingList extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {
	private ImageView yingping_list_back;
	private ImageView yingping_list_music;
	private TextView yingping_list_title;
	private DragListViewNoFooter yingping_list_listview;
	private RelativeLayout yingping_list_pro;
	private EasyProgress yingping_list_progress;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Mode codes passed to GetDianyingData: 1 reloads from page 1 and replaces the rows, 2
	 * requests the next page and appends its rows.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private RelativeLayout yingping_list_title_layout;
	/**
	 * Last page requested. Each task's doInBackground writes it, and onPostExecute puts the old
	 * value back when the request fails.
	 */
	private int page = 1;
	private IndexFind2Adapter indexFind2Adapter;
	private JSONParser jp;
	private String uid = "";
	private String nextpage = "";
	/**
	 * Token from the latest parsed response. It is passed to the adapter when the adapter is first
	 * created.
	 */
	private String formhash = "";
	private ImageView yingping_list_paihang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingping_list);
		// 设置进入本Activity时候的切换动画
		this.overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);

		jp = new JSONParser(this);
		this.initAttr();
		// Without a network no first page is requested here; a later pull-down, or a changed uid
		// seen in onResume, starts the load instead.
		if (commonUtil.isNetworkAvailable()) {
			new GetDianyingData(DRAG_INDEX).execute();
		}

	}

	private void initAttr() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE); // 私有数据
		// The uid read here is compared in onResume to notice a login or logout that happened
		// while this screen was hidden.
		uid = sharedPreferences.getString("uid", "");
		yingping_list_listview = (DragListViewNoFooter) this
				.findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);

		yingping_list_back = (ImageView) this
				.findViewById(R.id.yingping_list_back);
		yingping_list_music = (ImageView) this
				.findViewById(R.id.yingping_list_music);
		yingping_list_paihang = (ImageView) this
				.findViewById(R.id.yingping_list_paihang);
		yingping_list_paihang.setVisibility(View.VISIBLE);

		// Stores this screen's music icon in the shared MyApplication field, which onResume also
		// sets and animates.
		MyApplication.musicImage = yingping_list_music;

		yingping_list_title = (TextView) this
				.findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("电影原声");

		yingping_list_pro = (RelativeLayout) this
				.findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress) this
				.findViewById(R.id.yingping_list_progress);
		yingping_list_title_layout = (RelativeLayout) this
				.findViewById(R.id.yingping_list_title_layout);
		yingping_list_title_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title bar scrolls the list back to its first row.
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		yingping_list_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(DianyingList.this,
						"V3.1_电影原声页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		yingping_list_music.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player screen opens only when MyApplication.musicTid holds a thread id; with
				// an empty id the tap does nothing.
				if (!MyApplication.musicTid.equals("")) {
					Intent intent = new Intent(DianyingList.this,
							FindYinyue.class);
					intent.putExtra("tid", MyApplication.musicTid);
					intent.putExtra("zhuge", "电影原声页");
					startActivity(intent);
				}
			}
		});
		yingping_list_paihang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DianyingList.this, Paihang.class);
				intent.putExtra("title", "电影原声");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The exit event is logged and the closing animation set after the default back handling
		// has finished the activity.
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(DianyingList.this,
				"V3.1_电影原声页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	public void onResume() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE); // 私有数据
		String uid_now = sharedPreferences.getString("uid", "");
		// Reload from page 1 only when the stored uid differs from the one last read and
		// the network is up.
		if (!uid.equals(uid_now) && commonUtil.isNetworkAvailable()) {
			uid = uid_now;
			new GetDianyingData(DRAG_INDEX).execute();
		}
		if (indexFind2Adapter != null) {
			// A value other than "-1" is a liked flag left in MyApplication for the row at the
			// adapter's clickPosition. That flag and clickCount are copied into that row, and both
			// are then reset so the same change is applied only once.
			if (!MyApplication.clickisLiked.equals("-1")) {
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
						.put("isliked", MyApplication.clickisLiked);
				indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
						.put("liketimes", MyApplication.clickCount);

				indexFind2Adapter.notifyDataSetChanged();
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
			}
		}
		if (yingping_list_music != null) {
			MyApplication.musicImage = yingping_list_music;
			// When startMusic is 1 the icon is shown spinning about its centre, one turn per 5000
			// ms at constant speed, repeated 1000 times; otherwise it is hidden and its animation
			// cleared.
			if (MyApplication.startMusic == 1) {
				MyApplication.musicImage.setVisibility(View.VISIBLE);
				RotateAnimation ra = new RotateAnimation(0f, 360f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(5000);
				ra.setRepeatCount(1000);
				ra.setInterpolator(new LinearInterpolator());
				MyApplication.musicImage.startAnimation(ra);
			} else {
				MyApplication.musicImage.setVisibility(View.GONE);
				MyApplication.musicImage.clearAnimation();
			}
			if (indexFind2Adapter != null) {
				indexFind2Adapter.notifyDataSetChanged();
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
		// Without a network the pull-down indicator is closed at once, so it does not keep
		// spinning.
		if (commonUtil.isNetworkAvailable()) {
			new GetDianyingData(DRAG_INDEX).execute();
		} else {
			yingping_list_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetDianyingData(DRAG_MORE).execute();
		} else {
			// Without a network the load-more state is closed with false, so later load-more calls
			// can still follow.
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}

	/**
	 * Fetches one page of soundtrack threads. The index chooses between reload and append. Net is
	 * false when the request returned null or its data could not be read.
	 */
	class GetDianyingData extends AsyncTask<String, String, String> {

		private int index;
		boolean Net = true;
		/**
		 * Rows parsed from this response only; onPostExecute either installs them as the whole
		 * list or appends them.
		 */
		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		/**
		 * Next-page marker from this response; it shadows the activity field of the same name, and
		 * onPostExecute reads this one.
		 */
		private String nextpage = "";
		// Page held before this request, restored when the request fails.
		private int prevPage;

		public GetDianyingData(int index) {
			this.index = index;
		}

		@SuppressWarnings("static-access")
		protected String doInBackground(String... args) {
			// The page is set before the request is built. A reload always asks for page 1, and a
			// load-more advances by one. A failed request is rolled back in onPostExecute.
			prevPage = page;
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page = page + 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadmusic&androidflag=1&page=" + page;
			// Blocking request made on the background thread. A null result marks the task as
			// failed, and no rows are parsed.
			JSONObject json0 = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json0 == null) {
				Net = false;
			} else {
				try {
					JSONObject jsonJSONObject = json0.getJSONObject("data");
					// get().toString() turns a numeric or text value into a string, so the later
					// comparison with "0" works for either.
					nextpage = jsonJSONObject.get("nextpage").toString();
					// formhash is written to the activity field before the list is read, so it
					// changes even when a later key in the same response is missing.
					formhash = jsonJSONObject.getString("formhash");
					JSONArray jsonArray = jsonJSONObject.getJSONArray("list");
					Map<String, Object> map = null;
					JSONObject json = null;
					// Each element becomes one map holding the fields a row needs. type is fixed
					// to threadmusic, and the image path is made a full address by putting
					// SERVER_IP in front.
					for (int i = 0; i < jsonArray.length(); i++) {
						json = jsonArray.getJSONObject(i);
						map = new HashMap<String, Object>();

						map.put("type", "threadmusic");
						map.put("tid", json.get("tid"));
						map.put("authorid", json.get("authorid"));
						map.put("author", json.get("author"));
						map.put("dateline", json.get("dateline"));
						map.put("subject", json.get("subject"));
						map.put("replies", json.get("replies"));
						map.put("liketimes", json.get("liketimes"));
						map.put("special", json.get("special"));
						map.put("isliked", json.get("isliked"));
						map.put("image", CommonUtil.SERVER_IP
								+ json.get("image"));
						map.put("intro", json.get("intro"));
						map.put("musicurl", json.get("musicurl"));
						map.put("movietid", json.get("movietid"));

						mapList.add(map);
					}

				} catch (JSONException e) {
					// A missing key or a wrong type stops the parse and marks the whole page
					// failed. Rows parsed before the error are dropped, because onPostExecute
					// ignores mapList when Net is false.
					e.printStackTrace();
					Net = false;
				}
			}
			return null;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The first-load progress view is hidden whatever the outcome.
			yingping_list_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// On the first successful reload the placeholder fades out and the list fades
					// in; later reloads skip both because the visibilities are already set.
					if (yingping_list_pro.getVisibility() == View.VISIBLE) {
						Animation mHiddenAction = AnimationUtils.loadAnimation(
								DianyingList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(mHiddenAction);
						yingping_list_pro.startAnimation(mHiddenAction);
						yingping_list_pro.setVisibility(View.GONE);
					}

					if (yingping_list_listview.getVisibility() == View.GONE) {
						Animation mShowAction = AnimationUtils.loadAnimation(
								DianyingList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(mShowAction);
						yingping_list_listview.startAnimation(mShowAction);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}

					// The adapter is created once, with the first page and the formhash of that
					// response. Later reloads only swap its list, so the formhash passed in stays
					// the one from the first load.
					if (indexFind2Adapter == null) {
						indexFind2Adapter = new IndexFind2Adapter(
								DianyingList.this, mapList, formhash, "", "",
								"电影原声页");
						yingping_list_listview.setAdapter(indexFind2Adapter);
					} else {
						indexFind2Adapter.mList = mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}

					yingping_list_listview.onRefreshComplete();
					// A nextpage of "0" is taken to mean no further pages and is passed to
					// onLoadMoreComplete as true; any other value passes false.
					if (nextpage.equals("0")) {
						yingping_list_listview.onLoadMoreComplete(true);
					} else {
						yingping_list_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more relies on the adapter that an earlier successful reload created;
					// the new rows are added after the existing ones.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						yingping_list_listview.onLoadMoreComplete(true);
					} else {
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// After a failed request the page counter goes back to the page held before it, so
				// the next load-more asks for the same page again.
				page = prevPage;
				// Only a reload has a pull-down indicator to close. The load-more state is reset
				// in both cases, and the network settings prompt opens.
				if (index == DRAG_INDEX) {
					yingping_list_listview.onRefreshComplete();
				}
				yingping_list_listview.onLoadMoreComplete(false);
				commonUtil.setNetworkMethod(DianyingList.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is destroyed.
		if (yingping_list_progress != null) {
			if (yingping_list_progress.getVisibility() == View.VISIBLE) {
				yingping_list_progress.setVisibility(View.GONE);
			}
		}
	}
}
