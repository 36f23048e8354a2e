/*
 * Shows a paged list of collections fetched from the forum server's collection channel, in a list
 * that loads more pages on demand and has a back button. onCreate wires the views and, if the
 * network is up, starts a GetSalonPastData task for page 1. The list's load-more callback starts
 * another task for the next page. Each task fills the shared page, mapList, formhash and nextpage
 * fields in the background. onPostExecute then either replaces the adapter's list (first load) or
 * appends to it, and reports to the list whether more pages remain.
 */
package com.mp.fanpian.salon;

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
import com.mp.fanpian.utils.DragListViewNoRefresh;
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

public class SalonPast extends SwipeBackActivity implements
		DragListViewNoRefresh.OnRefreshLoadingMoreListener {

	private ImageView salon_past_back;
	private DragListViewNoRefresh salon_past_listview;
	private RelativeLayout salon_past_pro;
	private CommonUtil commonUtil = new CommonUtil(this);
	private EasyProgress salon_past_progress;
	private SalonPastAdapter salonPastAdapter;
	private JSONParser jp;

	/**
	 * Task modes: DRAG_INDEX loads page 1 and replaces the list, while DRAG_MORE loads the next
	 * page and appends it.
	 */
	private int DRAG_INDEX = 1, DRAG_MORE = 2;
	/**
	 * Page last requested; a DRAG_MORE task bumps it before its request and rolls it back if that
	 * request fails.
	 */
	private int page = 1;

	/**
	 * Entries parsed by the latest task; it is recreated per task, then either handed to the
	 * adapter or appended to the adapter's list.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

	/**
	 * nextpage is copied from the response; the string "0" is the only value that makes
	 * onPostExecute pass true to onLoadMoreComplete.
	 */
	private String formhash = "", nextpage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.salon_past);
		// Slide-in animation pair; the back button and onBackPressed play the reverse pair on
		// exit.
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// When offline, no request is made on open and no task runs.
		if (commonUtil.isNetworkAvailable()) {
			new GetSalonPastData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		salon_past_back = (ImageView) findViewById(R.id.salon_past_back);
		salon_past_listview = (DragListViewNoRefresh) findViewById(R.id.salon_past_listview);
		// This activity receives the list's load-more callback through onLoadMore.
		salon_past_listview.setOnRefreshListener(this);
		salon_past_pro = (RelativeLayout) findViewById(R.id.salon_past_pro);
		salon_past_progress = (EasyProgress) findViewById(R.id.salon_past_progress);
		salon_past_back.setOnClickListener(new View.OnClickListener() {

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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLoadMore() {
		// Offline, the list's load-more state is ended with false instead of starting a request.
		if (commonUtil.isNetworkAvailable()) {
			new GetSalonPastData(DRAG_MORE).execute();
		} else {
			salon_past_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the activity is destroyed.
		if (salon_past_progress != null
				&& salon_past_progress.getVisibility() == View.VISIBLE)
			salon_past_progress.setVisibility(View.GONE);
	}

	class GetSalonPastData extends AsyncTask<String, String, String> {
		/**
		 * Cleared only when the HTTP request returns null; a JSON parse error leaves it true, so
		 * onPostExecute still shows whatever entries were parsed.
		 */
		boolean Net = true;
		private int index;

		public GetSalonPastData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Example: the first DRAG_MORE after the initial load moves page from 1 to 2, and a
			// DRAG_INDEX task resets it to 1.
			if (index == DRAG_INDEX)
				page = 1;
			else
				page++;
			// A new list per task, so the list an earlier task gave to the adapter is not changed
			// while this one is parsed.
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&op=channel&androidflag=1&page="
					+ page;
			// params is empty; the page number travels in the query string of the GET URL.
			JSONObject json = jp.makeHttpRequest(GetUrl, "GET", params);

			if (json == null) {
				Net = false;
				// Rolls back the increment so the next load-more asks for the same page again.
				if (index == DRAG_MORE)
					page--;
			} else {
				try {
					JSONObject JSONBODY = json.getJSONObject("data");
					formhash = JSONBODY.getString("formhash");
					nextpage = JSONBODY.getString("nextpage");
					JSONArray menber = JSONBODY.getJSONArray("list");
					for (int i = 0; i < menber.length(); i++) {
						JSONObject tmp = menber.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", tmp.get("ctid"));
						map.put("name", tmp.get("name"));
						map.put("threadnum", tmp.get("threadnum"));
						map.put("follownum", tmp.get("follownum"));
						map.put("desc", tmp.get("desc"));
						map.put("founderuid", tmp.get("founderuid"));
						// The avatar URL is built from the founder uid at "middle" size by
						// CommonUtil.getImageUrl.
						map.put("founderimage", commonUtil.getImageUrl(
								tmp.get("founderuid").toString(), "middle"));
						map.put("founderusername", tmp.get("founderusername"));
						// The icon value is prefixed with SERVER_IP to form the full image URL.
						map.put("icon", CommonUtil.SERVER_IP
								+ tmp.get("icon").toString());
						// the first entry of the first page is left out
						if (!(page == 1 && i == 0))
							mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The page is rolled back only if nothing was parsed before the error; partial
					// results keep the new page number.
					if (index == DRAG_MORE && mapList.isEmpty())
						page--;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden whatever the outcome.
			salon_past_progress.setVisibility(View.GONE);
			if (Net) {
				// First load: fades out the loading layout and fades in the list if they are in
				// their initial states, then creates the adapter or swaps its list.
				if (index == DRAG_INDEX) {
					if (salon_past_pro.getVisibility() == View.VISIBLE) {
						Animation alphaAnimation = AnimationUtils
								.loadAnimation(SalonPast.this,
										R.anim.alpha_have_none);
						salon_past_pro.setAnimation(alphaAnimation);
						salon_past_pro.startAnimation(alphaAnimation);
						salon_past_pro.setVisibility(View.GONE);
					}
					if (salon_past_listview.getVisibility() == View.GONE) {
						Animation alphaAnimation = AnimationUtils
								.loadAnimation(SalonPast.this,
										R.anim.alpha_none_have);
						salon_past_listview.setAnimation(alphaAnimation);
						salon_past_listview.startAnimation(alphaAnimation);
						salon_past_listview.setVisibility(View.VISIBLE);
					}
					if (salonPastAdapter == null) {
						salonPastAdapter = new SalonPastAdapter(SalonPast.this,
								mapList);
						salon_past_listview.setAdapter(salonPastAdapter);
					} else {
						// Swaps the reference rather than copying, so later DRAG_MORE results are
						// appended to this same mapList object.
						salonPastAdapter.mList = mapList;
						salonPastAdapter.notifyDataSetChanged();
					}
					salon_past_listview.onRefreshComplete();
					if (nextpage.equals("0"))
						salon_past_listview.onLoadMoreComplete(true);
					else
						salon_past_listview.onLoadMoreComplete(false);
				} else {
					// Appends the new page to the adapter's list; this needs the adapter to have
					// been created by an earlier DRAG_INDEX task.
					salonPastAdapter.mList.addAll(mapList);
					salonPastAdapter.notifyDataSetChanged();
					if (nextpage.equals("0"))
						salon_past_listview.onLoadMoreComplete(true);
					else
						salon_past_listview.onLoadMoreComplete(false);
				}
			} else {
				if (index == DRAG_MORE)
					salon_past_listview.onLoadMoreComplete(false);
				// After a failed request a DRAG_INDEX load leaves the list as it was; in both
				// modes CommonUtil.setNetworkMethod is called with this activity.
				CommonUtil.setNetworkMethod(SalonPast.this);
			}
		}

	}
}
