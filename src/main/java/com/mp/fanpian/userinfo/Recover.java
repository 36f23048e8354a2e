/*
 * An Android screen that loads a paged list of thread records from the server's threadshield
 * endpoint into a pull-to-refresh list, and lets the user clear them all. onCreate and onRefresh
 * start GetShowData in DRAG_INDEX mode, which resets to page 1 and replaces the adapter.
 * onLoadMore uses DRAG_MORE mode, which advances the page and appends to the current adapter's
 * list. Each successful load stores formhash, which DoClearRecover sends with its clear-all
 * request, so clearing relies on an earlier load. Both tasks set the shared Net flag in the
 * background so that onPostExecute knows whether the server answered.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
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
 * The list view calls back into onRefresh and onLoadMore, and this activity decides whether a
 * request is started.
 */
public class Recover extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	private DragListViewNoFooter recover_listview;
	private ImageView recover_back; 
	private RelativeLayout recover_pro;
	private EasyProgress recover_progress;
	private TextView recover_nodata;
	private TextView recover_clear;
	
	private MyPageListAdapter myPageListAdapter;
	
	/**
	 * DRAG_INDEX and DRAG_MORE are the two GetShowData modes: reload from the first page, or
	 * append the next page.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * The page counter is advanced before a load-more request and stepped back on failure, so a
	 * retry asks for the same page. For example, page 2 becomes 3, the response is null, and page
	 * returns to 2.
	 */
	private int page = 1;
	/**
	 * Holds the server's nextpage value from the last load, where "0" marks the end of the list.
	 */
	private String nextpage = "";
	/**
	 * Comes from the most recent successful GetShowData response and is appended to the clear-all
	 * URL.
	 */
	private String formhash = "";
	private String uid = "";
	
	/**
	 * Written on background threads and read in onPostExecute on the UI thread.
	 */
	private boolean Net = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.recover);
		overridePendingTransition(R.anim.bottom_to_center, R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
		// Without a network, no initial load runs and the list stays empty until the user pulls to
		// refresh.
		if ( commonUtil.isNetworkAvailable() ) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}
	private void initAttr() {
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		recover_listview = (DragListViewNoFooter) findViewById(R.id.recover_listview);
		recover_listview.setOnRefreshListener(this);
		recover_back = (ImageView) findViewById(R.id.recover_back);
		recover_pro = (RelativeLayout) findViewById(R.id.recover_pro);
		recover_progress = (EasyProgress) findViewById(R.id.recover_progress);
		recover_nodata = (TextView) findViewById(R.id.recover_nodata);
		recover_clear = (TextView) findViewById(R.id.recover_clear);
		recover_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
	}

	public void showClearDialog() {
		View inputDialog = LayoutInflater.from(this).inflate(
				R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();
		TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("提示");
		exit_message.setText("是否要清空浏览记录？");
		my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The clear request starts only when a network is available, but the dialog is dismissed
		// in either case.
		my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( commonUtil.isNetworkAvailable() ) {
					new DoClearRecover().execute();
				}
				dialog.dismiss();
			}
		});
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
		// Ends the refresh at once when offline, so the list's refresh state is still completed.
		if ( commonUtil.isNetworkAvailable() ) {
			new GetShowData(DRAG_INDEX).execute();
		} else {
			recover_listview.onRefreshComplete();
		}
	}
	
	@Override
	public void onLoadMore() {
		if ( commonUtil.isNetworkAvailable() ) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			recover_listview.onLoadMoreComplete(false);
		}
	}
	
	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String, Object>> mapList;
		public GetShowData(int index) {
			this.index = index;
		}
		protected String doInBackground(String... args) {
			Net = true;
			// page is computed inside doInBackground, so each task changes the shared counter off
			// the UI thread.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=threadshield&from=space&androidflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null response means the request failed. Only load-more rolls back its page
			// increment, because a refresh has already set page to 1.
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE) {
					page--;
				}
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Tags every entry with its source for MyPageListAdapter, next to the
						// thread and movie fields copied from the response.
						map.put("from", "recover");
						map.put("tid", item.get("tid"));
						map.put("subject", item.get("subject"));
						map.put("replies", item.get("replies"));
						map.put("liketimes", item.get("liketimes"));
						map.put("collections", item.get("collections"));
						map.put("author", item.get("author"));
						map.put("authorid", item.get("authorid"));
						map.put("dateline", item.get("dateline"));
						map.put("special", item.get("special"));
						map.put("message", item.get("message"));
						map.put("isliked", item.get("isliked"));
						JSONObject moviedata = item.getJSONObject("moviedata");
						// The image path in the response is relative, so SERVER_IP is prefixed to
						// it.
						map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
						map.put("directors", moviedata.get("directors"));
						map.put("casts", moviedata.get("casts"));
						map.put("trailerurl", moviedata.get("trailerurl"));
						mapList.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// The page is rolled back only if no item was parsed. If item 3 lacks
					// moviedata, items 1 and 2 stay in mapList, and page stays advanced because
					// part of that page is shown.
					if (index == DRAG_MORE && mapList.size() == 0) {
						page--;
					}
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden whatever the outcome, including a network failure.
			recover_progress.setVisibility(View.GONE);
			if ( Net ) {
				if (index == DRAG_INDEX) {
					// An empty first page shows the no-data text and hides the clear button, since
					// there is nothing to clear.
					if ( mapList.size() == 0 ) {
						recover_nodata.setVisibility(View.VISIBLE);
						recover_clear.setVisibility(View.GONE);
					} else {
						recover_nodata.setVisibility(View.GONE);
						recover_clear.setVisibility(View.VISIBLE);
						recover_clear.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showClearDialog();
							}
						});
					}
					recover_pro.setVisibility(View.GONE);
					// A refresh builds a new adapter from the first page, which drops any pages
					// appended earlier.
					myPageListAdapter = new MyPageListAdapter(Recover.this, mapList, formhash, false);
					recover_listview.setAdapter(myPageListAdapter);
					recover_listview.onRefreshComplete();
					// Passing true tells the list there is no more to load once the server reports
					// nextpage as "0".
					if (nextpage.equals("0")) {
						recover_listview.onLoadMoreComplete(true);
					} else {
						recover_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appending expects myPageListAdapter to exist from an earlier DRAG_INDEX
					// load.
					myPageListAdapter.mList.addAll(mapList);
					myPageListAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						recover_listview.onLoadMoreComplete(true);
					} else {
						recover_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// Reached only when the HTTP request returned null, not when parsing failed.
				CommonUtil.setNetworkMethod(Recover.this);
			}
		}
	}
	
	/**
	 * Sends one request to delete all records with the stored formhash, and reports success or
	 * failure in a toast.
	 */
	class DoClearRecover extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Recover.this);
			// Touches outside the progress dialog are ignored while the delete runs.
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("删除中...");
			pd.show();
		}

		protected String doInBackground(String... args) {
			// Stays "" if the response lacks data.result, and onPostExecute then treats it as a
			// failure.
			String result = "";
			Net = true;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadlikecp&op=shielddelete&ac=all&formhash=" + formhash
					+ "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
				result = null;
			} else {
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				// A result of "1" counts as success. The list is hidden and the no-data text shown
				// locally, without reloading from the server.
				if (result.equals("1")) {
					Toast.makeText(Recover.this, "删除完成", Toast.LENGTH_SHORT).show();
					recover_listview.setVisibility(View.GONE);
					recover_nodata.setVisibility(View.VISIBLE);
					recover_clear.setVisibility(View.GONE);
				} else {
					Toast.makeText(Recover.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				CommonUtil.setNetworkMethod(Recover.this);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible while the activity is destroyed.
		if (recover_progress != null) {
			if (recover_progress.getVisibility()==View.VISIBLE) {
				recover_progress.setVisibility(View.GONE);
			}
		}
	}
}
