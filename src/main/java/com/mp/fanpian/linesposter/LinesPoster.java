/*
 * Shows a paged grid of line-poster images loaded as JSON from the forum server, with a footer
 * line that shows when more pages exist and a bottom bar that opens poster creation or login.
 * onCreate builds the views and, when the network is up, runs GetLinesPoster(1) to load the first
 * page. Stopping a scroll at the end of the grid runs another GetLinesPoster that appends the next
 * page, but only while the server's nextpage flag is "1". The task writes the shared page,
 * formhash and nextpage fields from its background thread; onPostExecute then either replaces the
 * adapter or appends to its list, and shows a network prompt on failure.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.GridViewWithHeaderAndFooter;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinesPoster extends Activity implements AbsListView.OnScrollListener {
	private CommonUtil commonUtil;
	private GridViewWithHeaderAndFooter lines_poster_gridview;// 数据列表
	private LinesPosterAdapter linesPosterAdapter;// 数据适配器
	private String formhash = "";
	/**
	 * Copied from each response: "1" allows a scroll to fetch another page and "0" hides the
	 * footer text; it stays empty until a response arrives, so no paging can start before then.
	 */
	private String nextpage = "";
	/**
	 * 1-based page sent in the request URL; a first-page load resets it to 1, a later load raises
	 * it first and lowers it again if that load fails.
	 */
	private int page = 1;

	private ImageView lines_poster_back;
	private RelativeLayout lines_poster_bottom_layout;
	private TextView loding_more_text;

	private EasyProgress lines_poster_progress;

	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();// 获取的数据列表
	private JSONParser jp;
	private String uid = "";

	/**
	 * One past the last visible position; onScroll keeps it current so that onScrollStateChanged
	 * can tell when the end of the grid is showing.
	 */
	private int lastItemIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(LinesPoster.this);
		setContentView(R.layout.lines_poster);
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
		initAttr();
		// With no network, no first page is requested, and scrolling cannot fetch either because
		// nextpage is still empty.
		if (commonUtil.isNetworkAvailable()) {
			new GetLinesPoster(1).execute();
		}
	}

	private void initAttr() {
		jp = new JSONParser(LinesPoster.this);
		commonUtil = new CommonUtil(LinesPoster.this);
		lines_poster_back = (ImageView) findViewById(R.id.lines_poster_back);
		lines_poster_progress = (EasyProgress) findViewById(R.id.lines_poster_progress);
		lines_poster_bottom_layout = (RelativeLayout) findViewById(R.id.lines_poster_bottom_layout);
		lines_poster_gridview = (GridViewWithHeaderAndFooter) findViewById(R.id.lines_poster_gridview);
		lines_poster_gridview.setOnScrollListener(this);
		initFooter();
		
		lines_poster_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
		lines_poster_bottom_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Read fresh on every tap, so a login finished after this screen opened is seen;
				// an empty uid sends the user to Login instead of CreateLinesPoster.
				uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString(
						"uid", "");
				if(uid.equals("")) {
					Intent intent = new Intent(LinesPoster.this, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LinesPoster.this, CreateLinesPoster.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The footer is added once, before onPostExecute first calls setAdapter.
	 */
	private void initFooter () {
		View footer = LayoutInflater.from(LinesPoster.this).inflate(
				R.layout.loding_more, null);
		loding_more_text = (TextView)footer.findViewById(R.id.loding_more_text);
		lines_poster_gridview.addFooterView(footer);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}
	
	/**
	 * An index of 1 loads the first page and replaces the grid's contents; any other index fetches
	 * the next page and appends it.
	 */
	class GetLinesPoster extends AsyncTask<String, String, String> {
		private int index;
		/**
		 * Set false when the request returns null or a field is missing from the JSON;
		 * onPostExecute uses it to choose between showing rows and the network prompt.
		 */
		private boolean Net = true;
		private List<Map<String, String>> rows;

		public GetLinesPoster(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// Example: with page at 3, a later-page task requests page 4; if that fails, page goes
			// back to 3, so the next scroll asks for page 4 again.
			if (index == 1) {
				page = 1;
			} else {
				page = page + 1;
			}
			rows = new ArrayList<Map<String, String>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=linesposter&androidflag=1&page="
					+ page;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject obj = json.getJSONObject("data");
					// These two fields are stored before the list is parsed, so a bad list item
					// discards the rows but keeps this response's formhash and nextpage.
					formhash = obj.getString("formhash");
					nextpage = obj.getString("nextpage");
					JSONArray jsonArray = obj.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("tid", c.getString("tid"));
						map.put("authorid", c.getString("authorid"));
						map.put("author", c.getString("author"));
						map.put("dateline", c.getString("dateline"));
						map.put("subject", c.getString("subject"));
						map.put("replies", c.getString("replies"));
						map.put("liketimes", c.getString("liketimes"));
						map.put("special", c.getString("special"));
						map.put("isliked", c.getString("isliked"));
						map.put("movietid", c.getString("movietid"));
						// Image paths are joined to the server base here, so the adapter and the
						// image browser both get a full URL.
						map.put("image", CommonUtil.SERVER_IP + c.getString("image"));
						map.put("width", c.getString("width"));
						map.put("height", c.getString("height"));
						rows.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			// A failed first page needs no rollback because page was reset to 1 rather than
			// raised.
			if (!Net && index != 1) {
				page = page - 1;
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String success) {
			super.onPostExecute(success);
			if (Net) {
				if (index == 1) {
					if (lines_poster_progress.getVisibility() == View.VISIBLE) {
						lines_poster_progress.setVisibility(View.GONE);
					}
					// Each first-page load builds a new adapter over the fresh rows, discarding
					// what was shown before.
					linesPosterAdapter = new LinesPosterAdapter(LinesPoster.this, rows);
					lines_poster_gridview.setAdapter(linesPosterAdapter);
					
					if(nextpage.equals("0")) {
						loding_more_text.setVisibility(View.GONE);
					} else {
						loding_more_text.setVisibility(View.VISIBLE);
					}
				} else {
					// Appends straight into the adapter's public list, so it relies on an adapter
					// made by an earlier successful first-page load.
					linesPosterAdapter.mList.addAll(rows);
					linesPosterAdapter.notifyDataSetChanged();
					
					if(nextpage.equals("0")) {
						loding_more_text.setVisibility(View.GONE);
					} else {
						loding_more_text.setVisibility(View.VISIBLE);
					}
				}
			} else {
				CommonUtil.setNetworkMethod(LinesPoster.this);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible item 12 with 6 items visible gives 18.
		lastItemIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with a count of 18 and lastItemIndex 18, an idle scroll state triggers the
		// next-page fetch.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastItemIndex == view.getCount()) {
			if (nextpage.equals("1")) {
				if (commonUtil.isNetworkAvailable()) {
					new GetLinesPoster(2).execute();
				}
			}
		}
	}

}
