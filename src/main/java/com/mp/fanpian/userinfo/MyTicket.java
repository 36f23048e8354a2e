/*
 * Lists the tickets of one order in a pull-to-refresh list, loaded page by page from the server.
 * The order id arrives in the "orderid" intent extra. onCreate, onRefresh and onLoadMore each
 * start a GetShowData task. Its doInBackground adjusts the shared page counter and parses the
 * response into row maps. Its onPostExecute replaces MyTicketAdapter on a refresh or appends to it
 * on a load-more, and uses nextpage to decide what to pass to onLoadMoreComplete. The page
 * counter, nextpage and formhash live on the activity, while each task keeps its own network flag.
 */
package com.mp.fanpian.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class MyTicket extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageView my_ticket_back;
	private TextView my_ticket_nodata;
	private EasyProgress my_ticket_progress;
	private RelativeLayout my_ticket_pro;
	private DragListViewNoFooter my_ticket_listview;
	private MyTicketAdapter myTicketAdapter;
	private JSONParser jp;
	/**
	 * DRAG_INDEX marks a refresh (page 1, new adapter). DRAG_MORE marks a load-more (next page,
	 * rows appended).
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private int page = 1;
	/**
	 * Read once in initAttr and sent with every page request.
	 */
	private String orderid="";
	private String nextpage="";
	private String formhash="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_ticket);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		orderid=getIntent().getStringExtra("orderid");
		my_ticket_listview = (DragListViewNoFooter) findViewById(R.id.my_ticket_listview);
		my_ticket_listview.setOnRefreshListener(this);
		my_ticket_back = (ImageView) findViewById(R.id.my_ticket_back);
		my_ticket_pro = (RelativeLayout) findViewById(R.id.my_ticket_pro);
		my_ticket_progress = (EasyProgress) findViewById(R.id.my_ticket_progress);
		my_ticket_nodata = (TextView) findViewById(R.id.my_ticket_nodata);
		my_ticket_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyTicket.this.finish();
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

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		} else {
			// No task will run, so the refresh gesture is ended here.
			my_ticket_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			// Ends the load-more gesture with false, as the failure branch of onPostExecute does.
			my_ticket_listview.onLoadMoreComplete(false);
		}
	}

	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String, Object>> mapList;

		public GetShowData(int index) {
			this.index = index;
		}

		/**
		 * Each task starts with this true, and only a null response sets it false. A parse error
		 * leaves it true, so the rows parsed so far are shown.
		 */
		boolean Net = true;

		protected String doInBackground(String... aurl) {
			// Example: after a refresh page is 1, and a load-more asks for page 2. If that
			// load-more returns null, page goes back to 1 so the next load-more retries page 2.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page = page + 1;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The URL carries both the order id and the current page.
			String GetUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=movieactivitycoupon&orderid="+orderid+"&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetUrl, "GET",
					params);
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE) {
					page = page - 1;
				}
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");
					// Each entry becomes a map of eight fields. A JSONException ends the loop but
					// keeps the maps already added.
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("movietid", c.get("movietid"));
						map.put("movietitle", c.get("movietitle"));
						map.put("moviespacetid", c.get("moviespacetid"));
						map.put("moviespacetitle", c.get("moviespacetitle"));
						map.put("movieactivitystarttime", c.get("movieactivitystarttime"));// 电影活动时间
						map.put("couponid", c.get("couponid"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			// Runs on the UI thread. The progress view is hidden whatever the outcome.
			my_ticket_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// An empty first page shows the no-data label and still installs an empty
					// adapter.
					if (mapList.size() == 0) {
						my_ticket_nodata.setVisibility(View.VISIBLE);
					} else {
						my_ticket_nodata.setVisibility(View.GONE);
					}
					my_ticket_pro.setVisibility(View.GONE);
					// A fresh adapter replaces the old one, dropping rows from earlier pages.
					myTicketAdapter = new MyTicketAdapter(
							MyTicket.this, mapList);
					my_ticket_listview.setAdapter(myTicketAdapter);
					my_ticket_listview.onRefreshComplete();
					// A nextpage of "0" passes true to onLoadMoreComplete; any other value passes
					// false.
					if(nextpage.equals("0")){
						my_ticket_listview.onLoadMoreComplete(true);
					}else{
						my_ticket_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appends to the adapter's public list and notifies. This relies on an earlier
					// refresh having created myTicketAdapter.
					myTicketAdapter.mList.addAll(mapList);
					myTicketAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						my_ticket_listview.onLoadMoreComplete(true);
					}else{
						my_ticket_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// Ends the gesture that started the task, then hands this activity to
				// CommonUtil.setNetworkMethod.
				if (index == DRAG_INDEX) {
					my_ticket_listview.onRefreshComplete();
				} else {
					my_ticket_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MyTicket.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the activity is destroyed.
		if(my_ticket_progress!=null){
			if(my_ticket_progress.getVisibility()==View.VISIBLE){
				my_ticket_progress.setVisibility(View.GONE);
			}
		}
	}

}
