/*
 * Shows a pull-to-refresh, load-more list built page by page from JSON returned by the server's
 * home.php favorite-thread endpoint, and at start also fires an AMap POI search for a fixed
 * category within 2000 metres of a point taken from MyApplication. onCreate wires the list
 * callbacks to this activity, starts the POI search, then starts a first refresh if the network is
 * up. Refresh and load more each run a GetMovieData task, which moves the shared page counter in
 * the background. Back on the UI thread, the task replaces or extends the adapter's list and
 * passes the server's nextpage value on to the list view. The POI callbacks only inspect the
 * result, and they show a toast for failure codes.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.Discount;
import com.amap.api.services.poisearch.Groupbuy;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own list listener (refresh, load more) and its own POI search listener, so
 * every callback works on this instance's fields.
 */
public class SeeMovie extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener, PoiSearch.OnPoiSearchListener {

	private SeeMovieAdapter seeMovieAdapter;

	private CommonUtil commonUtil = new CommonUtil(this);

	private DragListViewNoFooter see_movie_listview;

	private ImageView see_movie_back;

	private TextView see_movie_title;

	private EasyProgress see_movie_progress;

	private RelativeLayout see_movie_pro;

	private JSONParser jp;

	/**
	 * Mode flags handed to GetMovieData: DRAG_INDEX resets to page 1 and replaces the rows, while
	 * DRAG_MORE requests the next page and appends it.
	 */
	private int DRAG_INDEX = 1;

	private int DRAG_MORE = 2;

	/**
	 * Page number of the latest request; it is set before the request and put back to its previous
	 * value when no JSON comes back, so a failed load more asks for the same page again.
	 */
	private int page = 1;


	/**
	 * The server's nextpage value from the last parsed response; it is compared with "0" after
	 * each successful fetch.
	 */
	private String nextpage = "";

	private String formhash = "";

	/**
	 * The search centre is built once, when the activity object is created, from
	 * MyApplication.mysmall and MyApplication.mybig as they are at that moment.
	 */
	private LatLonPoint lp = new LatLonPoint(MyApplication.mysmall, MyApplication.mybig);

	private PoiResult poiResult; // poi返回的结果

	/**
	 * Reset to 0 before each search, so the query asks for the first page of POI results.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数

	private PoiSearch.Query query;// Poi查询条件类

	private PoiSearch poiSearch;// POI搜索

	private List<PoiItem> poiItems;// poi数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.see_movie);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Runs before and apart from the network check below, so the POI search starts even when
		// the list request is skipped.
		doSearchQuery();

		// With no network, no task starts at launch, and the list is only filled by a later
		// pull-to-refresh.
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_INDEX).execute();
		}
	}

	// 初始化布局
	private void initAttr() {
		see_movie_listview = (DragListViewNoFooter) findViewById(R.id.see_movie_listview);
		see_movie_listview.setOnRefreshListener(this);

		see_movie_back = (ImageView) findViewById(R.id.see_movie_back);
		see_movie_title = (TextView) findViewById(R.id.see_movie_title);
		see_movie_pro = (RelativeLayout) findViewById(R.id.see_movie_pro);
		see_movie_progress = (EasyProgress) findViewById(R.id.see_movie_progress);

		see_movie_back.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * Fetches one page: index picks refresh or append mode, doInBackground builds mapList off the
	 * UI thread, and onPostExecute applies it to the list on the UI thread.
	 */
	class GetMovieData extends AsyncTask<String, String, String> {

		/**
		 * Set to false only when makeHttpRequest returns null; a JSON parse error leaves it true.
		 */
		boolean Net = true;

		private int index;
		private List<Map<String, Object>> mapList;

		public GetMovieData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// Example: with pages 1 and 2 shown, page is 2; a load more sets it to 3, and if no
			// JSON comes back it returns to 2, so the next load more asks for 3 again. A refresh
			// always sets 1.
			final int oldPage = page;
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page = page + 1;
			}

			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP + "home.php?mod=space&do=favorite&type=thread&appflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
				page = oldPage;
			} else {
				try {
					// Expects a data object holding nextpage and a list array; a missing key
					// throws JSONException and stops parsing at that point.
					JSONObject data = json.getJSONObject("data");
					nextpage = data.get("nextpage").toString();
					// Each item keeps all its keys, so the adapter finds its "subject" or "title".
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Iterator<String> keys = c.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							map.put(key, c.get(key));
						}
						mapList.add(map);
					}
				} catch (JSONException e) {
					// Items parsed before the exception stay in mapList and are still shown, since
					// Net is left true.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The progress view is hidden after every fetch, whether it succeeded or failed.
			see_movie_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					int size = mapList.size();
					// The placeholder fades out and the list fades in only the first time their
					// visibility changes; later refreshes skip both animations.
					if (see_movie_pro.getVisibility() == View.VISIBLE) {
						Animation proAnim = AnimationUtils.loadAnimation(SeeMovie.this, R.anim.alpha_have_none);
						see_movie_pro.setAnimation(proAnim);
						see_movie_pro.startAnimation(proAnim);
						see_movie_pro.setVisibility(View.GONE);
					}
					if (see_movie_listview.getVisibility() == View.GONE) {
						Animation listAnim = AnimationUtils.loadAnimation(SeeMovie.this, R.anim.alpha_none_have);
						see_movie_listview.setAnimation(listAnim);
						see_movie_listview.startAnimation(listAnim);
						see_movie_listview.setVisibility(View.VISIBLE);
					}

					// The first successful refresh creates the adapter with mapList; later
					// refreshes replace the adapter's list with the new page instead of adding to
					// it.
					if (seeMovieAdapter == null) {
						seeMovieAdapter = new SeeMovieAdapter(SeeMovie.this, mapList);
						see_movie_listview.setAdapter(seeMovieAdapter);
					} else {
						seeMovieAdapter.mList = mapList;
						seeMovieAdapter.notifyDataSetChanged();
					}

					see_movie_listview.onRefreshComplete();
					// A nextpage of "0" passes true to onLoadMoreComplete, and any other value
					// passes false; the append branch below makes the same check.
					if (nextpage.equals("0")) {
						see_movie_listview.onLoadMoreComplete(true);
					} else {
						see_movie_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appends the new page to the adapter's existing list, so load more expects
					// the adapter that a successful refresh created.
					seeMovieAdapter.mList.addAll(mapList);
					seeMovieAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						see_movie_listview.onLoadMoreComplete(true);
					} else {
						see_movie_listview.onLoadMoreComplete(false);
					}
				}

			} else {
				// On a null response only the indicator for the running mode is closed, and the
				// rows already shown are left as they were.
				if (index == DRAG_INDEX) {
					see_movie_listview.onRefreshComplete();
				} else {
					see_movie_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(SeeMovie.this);
			}

		}
	}

	@Override
	public void onRefresh() {
		// When offline, the refresh indicator is closed at once with no request, and page keeps
		// its value.
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_INDEX).execute();
		} else {
			see_movie_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_MORE).execute();
		} else {
			// Offline load more closes with false, the same value that a failed request passes.
			see_movie_listview.onLoadMoreComplete(false);
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		currentPage = 0;
		query = new PoiSearch.Query("", "影院", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		currentPage = 0;
		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));// 设置搜索区域为以lp点为圆心，其周围2000米范围
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
		// For code 0 with a result, the first detail of each non-empty group-buy or discount list
		// is appended after the snippet. If the result has neither list, a text of snippet, phone
		// and type is built instead. Codes 27 and 32 each have their own toast, and any other
		// non-zero code shows a general failure toast.
		if (rCode == 0) {
			if (result != null) {// 搜索poi的结果
				StringBuffer sb = new StringBuffer(result.getSnippet());
				if ((result.getGroupbuys() != null && result.getGroupbuys().size() > 0) || (result.getDiscounts() != null && result.getDiscounts().size() > 0)) {
					if (result.getGroupbuys() != null && result.getGroupbuys().size() > 0) {

						sb.append("\n团购：" + ((Groupbuy) result.getGroupbuys().get(0)).getDetail());

					}
					if (result.getDiscounts() != null && result.getDiscounts().size() > 0) {

						sb.append("\n优惠：" + ((Discount) result.getDiscounts().get(0)).getDetail());

					}
				} else {// 如果没有优惠信息、团购信息，则显示poi地址、电话、类型等信息
					StringBuffer s = new StringBuffer("地址：" + result.getSnippet() + "\n电话：" + result.getTel()
							+ "\n类型：" + result.getTypeDes());
				}

			}

		} else if (rCode == 27) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();

		} else if (rCode == 32) {
			Toast.makeText(this, "Key错误", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the activity is destroyed, for
		// example when the activity closes before the first fetch has finished.
		if (see_movie_progress != null && see_movie_progress.getVisibility() == View.VISIBLE) {
			see_movie_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Code 0 with both a result and its query shows no message; a null result or query shows a
		// no-results toast. The failure codes get the same toasts as in onPoiItemDetailSearched.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				result.getPois().size();// 取得第一页的poiitem数据，页数从数字0开始

			} else {
				Toast.makeText(this, "没有查询到结果", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "Key错误", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		}
	}

}
