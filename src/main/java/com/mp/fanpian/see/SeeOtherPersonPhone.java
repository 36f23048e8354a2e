/*
 * Lists, page by page, the uid, username and phone of each entry the server returns for one thread
 * id, with pull-to-refresh and load more. initAttr reads the thread id from the launching intent's
 * "tid" extra, and it must run before any fetch because every request URL embeds that id. Refresh
 * and load more each run a GetData task, which moves the shared page counter off the UI thread and
 * reduces each JSON item to three keys. On the UI thread, the task then replaces or extends the
 * adapter's list and passes the nextpage value to the list view.
 */
package com.mp.fanpian.see;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class SeeOtherPersonPhone extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {
	private SeeOtherPersonPhoneAdapter seeOtherPersonPhoneAdapter;

	private CommonUtil commonUtil = new CommonUtil(this);

	private DragListViewNoFooter sopp_listview;

	private ImageView sopp_back;

	private EasyProgress soop_progress;

	private RelativeLayout sopp_pro;

	private JSONParser jp;

	/**
	 * Mode flags for GetData: DRAG_INDEX reloads from page 1 and replaces the rows, while
	 * DRAG_MORE fetches the next page and appends it.
	 */
	private int DRAG_INDEX = 1;

	private int DRAG_MORE = 2;

	/**
	 * Page of the latest request; GetData moves it before fetching and moves it back when the
	 * fetch yields nothing usable.
	 */
	private int page = 1;


	/**
	 * A missing extra leaves this null, and string concatenation then puts the text null into the
	 * request URL.
	 */
	private String tid = "";

	/**
	 * Read with optString, so a response without nextpage leaves it empty, which counts like any
	 * value other than "0".
	 */
	private String nextpage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.see_other_person_phone);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();

		// With no network, nothing loads at launch until the user pulls to refresh.
		if (commonUtil.isNetworkAvailable()) {
			new GetData(DRAG_INDEX).execute();
		}
	}

	// 初始化布局
	private void initAttr() {

		tid = getIntent().getStringExtra("tid");

		sopp_listview = (DragListViewNoFooter) findViewById(R.id.sopp_listview);
		sopp_listview.setOnRefreshListener(this);

		sopp_back = (ImageView) findViewById(R.id.sopp_back);
		sopp_pro = (RelativeLayout) findViewById(R.id.sopp_pro);
		soop_progress = (EasyProgress) findViewById(R.id.soop_progress);

		sopp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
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

	class GetData extends AsyncTask<String, String, String> {

		/**
		 * Set to false only when makeHttpRequest returns null.
		 */
		boolean Net = true;

		private int index;

		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

		public GetData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// Example: with page at 4, a load more sets 5; a null response puts back 4, and so
			// does a parse error that occurs before any row was read.
			final int oldPage = page;
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page = page + 1;
			}

			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=viewthread_movieactivityusers&tid=" + tid + "&androidflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
				page = oldPage;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					nextpage = data.optString("nextpage");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject lists = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Only uid, username and phone are kept, and JSONObject.get throws for a
						// missing key, so every stored row holds all three, which the adapter
						// depends on.
						map.put("uid", lists.get("uid"));
						map.put("username", lists.get("username"));
						map.put("phone", lists.get("phone"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Steps back only for a load more with no rows read; if some rows were parsed
					// they are shown and page stays advanced. Net stays true, so an empty load
					// more still reaches the append branch.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page = page - 1;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The progress view is hidden after every fetch, whether it succeeded or failed.
			soop_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					int size = mapList.size();
					// The placeholder fades out and the list fades in only the first time their
					// visibility changes.
					if (sopp_pro.getVisibility() == View.VISIBLE) {
						Animation proAnim = AnimationUtils.loadAnimation(SeeOtherPersonPhone.this, R.anim.alpha_have_none);
						sopp_pro.setAnimation(proAnim);
						sopp_pro.startAnimation(proAnim);
						sopp_pro.setVisibility(View.GONE);
					}
					if (sopp_listview.getVisibility() == View.GONE) {
						Animation listAnim = AnimationUtils.loadAnimation(SeeOtherPersonPhone.this, R.anim.alpha_none_have);
						sopp_listview.setAnimation(listAnim);
						sopp_listview.startAnimation(listAnim);
						sopp_listview.setVisibility(View.VISIBLE);
					}

					// The first successful refresh creates the adapter; later refreshes replace
					// its list rather than adding to it.
					if (seeOtherPersonPhoneAdapter == null) {
						seeOtherPersonPhoneAdapter = new SeeOtherPersonPhoneAdapter(SeeOtherPersonPhone.this, mapList);
						sopp_listview.setAdapter(seeOtherPersonPhoneAdapter);
					} else {
						seeOtherPersonPhoneAdapter.mList = mapList;
						seeOtherPersonPhoneAdapter.notifyDataSetChanged();
					}

					sopp_listview.onRefreshComplete();
					// A nextpage of "0" passes true to onLoadMoreComplete, and any other value,
					// including an empty one, passes false.
					if (nextpage.equals("0")) {
						sopp_listview.onLoadMoreComplete(true);
					} else {
						sopp_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appends to the existing adapter, so load more expects a successful refresh
					// to have created it first.
					seeOtherPersonPhoneAdapter.mList.addAll(mapList);
					seeOtherPersonPhoneAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						sopp_listview.onLoadMoreComplete(true);
					} else {
						sopp_listview.onLoadMoreComplete(false);
					}
				}

			} else {
				// On a null response only the indicator for the running mode is closed; the rows
				// already shown stay.
				if (index == DRAG_INDEX) {
					sopp_listview.onRefreshComplete();
				} else {
					sopp_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(SeeOtherPersonPhone.this);
			}

		}
	}

	@Override
	public void onRefresh() {
		// When offline, the indicator closes at once with no request, and page is left unchanged.
		if (commonUtil.isNetworkAvailable()) {
			new GetData(DRAG_INDEX).execute();
		} else {
			sopp_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetData(DRAG_MORE).execute();
		} else {
			sopp_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the activity is destroyed.
		if (soop_progress != null && soop_progress.getVisibility() == View.VISIBLE) {
			soop_progress.setVisibility(View.GONE);
		}
	}

}
