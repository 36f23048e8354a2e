/*
 * Lists the movie spaces returned by the server in a pull-to-refresh list, so one can be chosen
 * for a new activity or a new space created. GetShowData fetches one page of JSON and filters it.
 * On refresh (DRAG_INDEX) it replaces the adapter; on load-more (DRAG_MORE) it appends to it. The
 * page counter, nextpage and Net are shared activity fields written on the background thread and
 * read in onPostExecute. The list calls onRefresh and onLoadMore, which start a task when the
 * network is available and otherwise end the list's pending state at once.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.createspace.CreateSpace;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.DragListViewNoFooter.OnRefreshLoadingMoreListener;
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

public class CreateActivitySpace extends Activity implements OnRefreshLoadingMoreListener{

	private CommonUtil commonUtil = new CommonUtil(
			CreateActivitySpace.this);
	
	/**
	 * Task modes: DRAG_INDEX restarts at page 1 and rebuilds the adapter, while DRAG_MORE asks for
	 * the next page and appends.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Page last requested. It is changed before the request and rolled back on failure, so after a
	 * refresh, one load-more and then a failed load-more it is 2 again.
	 */
	private int page = 1;
	
	private JSONParser jp;
	
	private ImageView cas_back;
	private DragListViewNoFooter cas_listview;
	private CreateActivitySpaceAdapter createActivitySpaceAdapter;

	private RelativeLayout cas_pro;
	private EasyProgress cas_progress;
	private TextView cas_nodata,cas_create;
	/**
	 * Set from each response; "0" makes onPostExecute pass true to onLoadMoreComplete.
	 */
	private String nextpage = "";
	private String formhash = "";
	private String uid = "";
	
	/**
	 * Net is a field of the activity and tells whether the latest request got a response.
	 */
	private boolean Net = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.create_activity_space);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		SharedPreferences userinfo = getSharedPreferences("userinfo", CreateActivitySpace.this.MODE_PRIVATE);
		uid = userinfo.getString("uid", "");
		
		cas_listview = (DragListViewNoFooter) findViewById(R.id.cas_listview);
		cas_listview.setOnRefreshListener(this);
		cas_back = (ImageView) findViewById(R.id.cas_back);
		cas_pro = (RelativeLayout) findViewById(R.id.cas_pro);
		cas_progress = (EasyProgress) findViewById(R.id.cas_progress);
		cas_nodata = (TextView) findViewById(R.id.cas_nodata);
		cas_create = (TextView) findViewById(R.id.cas_create);
		cas_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateActivitySpace.this.finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
		cas_create.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens CreateSpace tagged with from=createactivity and closes this list, so
				// leaving CreateSpace does not return here.
				Intent intent = new Intent(CreateActivitySpace.this,CreateSpace.class);
				intent.putExtra("from", "createactivity");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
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
	
	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String, Object>> mapList;

		public GetShowData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			
			// page is updated here on the background thread, before the URL is built from it.
			if (index == DRAG_INDEX) {
				page = 1;
			}else {
				page ++;
			}

			mapList = new ArrayList<Map<String, Object>>();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadmoviespace&view=me&from=space&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null response marks the network as failed. For load-more the page is stepped back
			// so the next attempt asks for the same page; e.g. a failing request for page 3
			// returns page to 2.
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE) {
					page --;
				}
			} else {
				Net = true;
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Values are kept as the raw JSON objects; the adapter converts them with
						// toString.
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						// Image paths are prefixed with the server address to form the URL the
						// adapter loads.
						map.put("image", CommonUtil.SERVER_IP+c.get("image"));
						map.put("moviespaceaddress", c.get("moviespaceaddress"));
						map.put("moviespacenummax", c.get("moviespacenummax"));
						map.put("displayorder", c.get("displayorder"));
						// only spaces with displayorder "0" are listed
						if (c.get("displayorder").toString().equals("0")) {
							mapList.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse error, the page stays advanced if some rows were parsed,
					// because those rows are still appended. With no rows parsed, it is stepped
					// back as on a failed request.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page --;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The first-load spinner is hidden whatever the outcome.
			cas_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					if (mapList.size() == 0) {
						cas_nodata.setVisibility(View.VISIBLE);
					}else {
						cas_nodata.setVisibility(View.GONE);
					}
					cas_pro.setVisibility(View.GONE);
					// On refresh a new adapter replaces the old rows; this path also handles the
					// first load.
					createActivitySpaceAdapter = new CreateActivitySpaceAdapter(CreateActivitySpace.this, mapList);
					cas_listview.setAdapter(createActivitySpaceAdapter);
					cas_listview.onRefreshComplete();
					if (nextpage.equals("0")) {
						cas_listview.onLoadMoreComplete(true);
					}else {
						cas_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more appends this page's rows to the adapter's list in place and
					// redraws.
					createActivitySpaceAdapter.mList.addAll(mapList);
					createActivitySpaceAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						cas_listview.onLoadMoreComplete(true);
					}else {
						cas_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// On failure only the pending refresh or load-more state is ended; the rows
				// already shown stay.
				CommonUtil.setNetworkMethod(CreateActivitySpace.this);
				if (index == DRAG_INDEX) {
					cas_listview.onRefreshComplete();
				} else {
					cas_listview.onLoadMoreComplete(false);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		} else {
			cas_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			cas_listview.onLoadMoreComplete(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cas_progress != null){
			if(cas_progress.getVisibility() == View.VISIBLE){
				cas_progress.setVisibility(View.GONE);
			}
		}	
	}

}
