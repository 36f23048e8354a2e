/*
 * Activity screen that lists the user's created collections (影单), fetched from the server page by
 * page, with a header showing followed and created counts and a dialog for creating a new one.
 * onCreate and the list's refresh and load-more callbacks each start a GetFindMyData task: index 1
 * resets to page 1 and replaces the adapter's list, and any other index advances the page and
 * appends to it. The tasks share the activity's page, formhash, nextpage and count fields, which
 * the background step writes and onPostExecute reads. DoCreate posts the formhash stored by the
 * last successful fetch, and a successful create starts a fresh page-1 fetch.
 */
package com.mp.fanpian.find;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMyYingdan extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private ImageView find_my_yingdan_back;// 返回
	/**
	 * Set from the data object of each parsed fetch; sent back in create requests and handed to
	 * the adapter when it is built.
	 */
	private String formhash = "";// formhash
	/**
	 * "0" means the server has no further pages, which makes the list report load-more as
	 * finished.
	 */
	private String nextpage = "";// nextpage
	private String follownum = "";// follownum 我关注的影单数
	private String createnum = "";// createnum

	private EasyProgress find_my_yingdan_progress;// Progress;
	private DragListViewNoFooter find_my_yingdan_listview;// ListView; 我的影单

	private RelativeLayout find_my_yigndan_header_follow;// 我关注的
	private TextView find_my_yigndan_header_follow_count;// 我关注的-count
	private TextView find_my_yigndan_header_create_count;// 已创建-count
	private LinearLayout find_my_yigndan_header_create;

	/**
	 * Index-1 fetches reset this to 1, and load-more increments it before the request. A failed
	 * load-more decrements it back, so a retry asks for the same page: from page 2, load-more
	 * requests 3, and a null response returns it to 2.
	 */
	private int page = 1;// page
	private FindMyAdapter findMyAdapter;

	/**
	 * An empty uid is treated as not logged in, so the follow header opens Login instead of
	 * MyYingdan.
	 */
	private String uid = "";

	private JSONParser jp;// JSONParser
	private CommonUtil commonUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.find_my_yingdan);
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
		initAttr();
		// Without a network connection no fetch runs here, and the list stays unloaded until the
		// user triggers a refresh.
		if (commonUtil.isNetworkAvailable()) {
			new GetFindMyData(1).execute();
		}
	}

	private void initAttr() {
		jp = new JSONParser(FindMyYingdan.this);
		commonUtil=new CommonUtil(FindMyYingdan.this);
		// Read only once per activity instance, so logging in elsewhere is not reflected here
		// until the activity is created again.
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		find_my_yingdan_back = (ImageView) findViewById(R.id.find_my_yingdan_back);
		find_my_yingdan_listview = (DragListViewNoFooter) findViewById(R.id.find_my_yingdan_listview);
		find_my_yingdan_listview.setOnRefreshListener(FindMyYingdan.this);
		// The header is added here, before any adapter is set, because setAdapter is first called
		// in GetFindMyData.onPostExecute.
		initHeader();
		find_my_yingdan_progress = (EasyProgress) findViewById(R.id.find_my_yingdan_progress);

		find_my_yingdan_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
	}

	private void initHeader() {
		View view = LayoutInflater.from(FindMyYingdan.this).inflate(R.layout.find_my_yingdan_header, null);
		find_my_yigndan_header_follow = (RelativeLayout) view.findViewById(R.id.find_my_yigndan_header_follow);
		find_my_yigndan_header_follow_count = (TextView) view.findViewById(R.id.find_my_yigndan_header_follow_count);
		find_my_yigndan_header_create_count = (TextView) view.findViewById(R.id.find_my_yigndan_header_create_count);
		find_my_yigndan_header_create = (LinearLayout) view.findViewById(R.id.find_my_yigndan_header_create);
		find_my_yigndan_header_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Chooses the target screen from the uid cached in initAttr.
				if (uid.equals("")) {
					intent = new Intent(FindMyYingdan.this, Login.class);
				} else {
					intent = new Intent(FindMyYingdan.this, MyYingdan.class);
				}
				startActivity(intent);

			}
		});

		find_my_yigndan_header_create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCreatePop();
			}
		});
		find_my_yingdan_listview.addHeaderView(view);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}

	private void initHeaderData() {
		find_my_yigndan_header_follow_count.setText(follownum);
		find_my_yigndan_header_create_count.setText("已创建   " + createnum);
	}

	private void showCreatePop() {
		View menu = LayoutInflater.from(FindMyYingdan.this).inflate(R.layout.find_my_create_pop, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(FindMyYingdan.this);

		final AlertDialog dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog without the default padding.
		dialog.setView(menu, 0, 0, 0, 0);
		dialog.show();

		RelativeLayout find_my_create_layout = (RelativeLayout) menu.findViewById(R.id.find_my_create_layout);
		final EditText find_my_create_edit = (EditText) menu.findViewById(R.id.find_my_create_edit);
		TextView find_my_create_cancel = (TextView) menu.findViewById(R.id.find_my_create_cancel);
		TextView find_my_create_submit = (TextView) menu.findViewById(R.id.find_my_create_submit);
		CommonUtil.showSoftKeyBoard(find_my_create_edit);
		// The outer layout covers the area around the form, so a tap there dismisses the dialog
		// like an outside touch.
		find_my_create_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		find_my_create_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(FindMyYingdan.this, "V3.1_点击取消创建影单按钮");
				dialog.dismiss();
			}
		});
		find_my_create_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only names are rejected, but the untrimmed text is what gets logged
				// and submitted.
				if (find_my_create_edit.getText().toString().trim().equals("")) {
					Toast.makeText(FindMyYingdan.this, "请输入影单名称", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("影单名称", find_my_create_edit.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(FindMyYingdan.this, "V3.1_点击确定按钮", json);
					// Without a network connection nothing is sent and no message is shown, yet
					// the dialog is still dismissed below.
					if (commonUtil.isNetworkAvailable()) {
						new DoCreate(find_my_create_edit.getText().toString()).execute();
					}
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetFindMyData(1).execute();
		} else {
			// Ends the pull indicator immediately so it does not stay spinning when no task will
			// finish it.
			find_my_yingdan_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetFindMyData(2).execute();
		} else {
			// Passing false keeps load-more available, so the user can try again once connected.
			find_my_yingdan_listview.onLoadMoreComplete(false);
		}
	}

	class GetFindMyData extends AsyncTask<String, String, String> {

		/**
		 * Becomes false only when makeHttpRequest returns null. A JSON error leaves it true, so
		 * onPostExecute treats whatever rows were parsed before the error as a successful result.
		 */
		boolean Net = true;
		private int index;
		private List<Map<String, Object>> mapList;

		public GetFindMyData(int i) {
			index = i;
		}

		@Override
		protected String doInBackground(String... params) {
			// The shared page counter is changed on the background thread, so the value used for
			// the URL is fixed before the request is made.
			if (index == 1) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> INPs = new ArrayList<NameValuePair>();
			String url_login = CommonUtil.SERVER_IP + "home.php?mod=space&do=collection&type=create&androidflag=1&page="
					+ page;
			JSONObject json = jp.makeHttpRequest(url_login, "GET", INPs);
			if (json == null) {
				Net = false;
				if (index != 1) {
					page--;
				}
			} else {
				try {
					JSONObject dataObject = json.getJSONObject("data");
					// These activity fields are written on the background thread and read in
					// onPostExecute once the task completes.
					formhash = dataObject.getString("formhash");
					nextpage = dataObject.getString("nextpage");
					follownum = dataObject.getString("follownum");
					createnum = dataObject.getString("createnum");
					JSONArray listArray = dataObject.getJSONArray("list");
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject listObject = listArray.getJSONObject(i);
						Map<String, Object> listMap = new HashMap<String, Object>();
						listMap.put("ctid", listObject.getString("ctid"));
						listMap.put("name", listObject.getString("name"));
						// The server returns image paths without the host, so SERVER_IP is
						// prefixed to build a full address.
						listMap.put("image", CommonUtil.SERVER_IP + listObject.getString("image"));
						listMap.put("updatenum", listObject.getString("updatenum"));
						listMap.put("threadnum", listObject.getString("threadnum"));
						listMap.put("follownum", listObject.getString("follownum"));
						mapList.add(listMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure also rolls back a load-more page, matching the null-response
					// case above.
					if (index != 1) {
						page--;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			find_my_yingdan_progress.setVisibility(View.GONE);
			// 加动画
			if (find_my_yingdan_listview.getVisibility() == View.GONE) {
				Animation animation = AnimationUtils.loadAnimation(FindMyYingdan.this, R.anim.alpha_none_have);
				find_my_yingdan_listview.setAnimation(animation);
				find_my_yingdan_listview.startAnimation(animation);
				find_my_yingdan_listview.setVisibility(View.VISIBLE);
			}
			if (Net) {
				if (index == 1) {
					initHeaderData();
					// The adapter receives formhash only when it is constructed, so later values
					// fetched here do not reach it.
					if (findMyAdapter == null) {
						findMyAdapter = new FindMyAdapter(FindMyYingdan.this, mapList, formhash);
						find_my_yingdan_listview.setAdapter(findMyAdapter);
					} else {
						// Swapping in the new list drops rows from earlier pages, so a refresh
						// shows page 1 only.
						findMyAdapter.mList = mapList;
						findMyAdapter.notifyDataSetChanged();
					}
					find_my_yingdan_listview.onRefreshComplete();
					// 判断nextpage,nextpage:0表示已加载完毕
					if (nextpage.equals("0")) {
						find_my_yingdan_listview.onLoadMoreComplete(true);
					} else {
						find_my_yingdan_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more results are appended to the list of the adapter created by an
					// earlier index-1 fetch.
					findMyAdapter.mList.addAll(mapList);
					findMyAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						find_my_yingdan_listview.onLoadMoreComplete(true);
					} else {
						find_my_yingdan_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// On failure both indicators are ended, and false leaves load-more enabled so it
				// can be retried.
				find_my_yingdan_listview.onRefreshComplete();
				find_my_yingdan_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(FindMyYingdan.this);
			}
		}

	}

	// 创建影单
	class DoCreate extends AsyncTask<String, String, String> {
		private boolean Net = true;
		private String title = "";
		private String ctid = "";

		public DoCreate(String title) {
			this.title = title;
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> INPs = new ArrayList<NameValuePair>();
			INPs.add(new BasicNameValuePair("formhash", formhash));
			INPs.add(new BasicNameValuePair("title", title));
			INPs.add(new BasicNameValuePair("collectionsubmit", "1"));
			INPs.add(new BasicNameValuePair("submitcollection", "1"));
			INPs.add(new BasicNameValuePair("formhash", formhash));
			String taskURL = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=edit&op=add&androidflag=1";
			JSONObject json = jp.makeHttpRequest(taskURL, "POST", INPs);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject dataObject = json.getJSONObject("data");
					// Comparing the string form accepts the result whether the server sends it as
					// a number or as a string. ctid is only recorded on "1", so an empty ctid
					// below marks failure.
					if (dataObject.get("result").toString().equals("1")) {
						ctid = dataObject.getString("ctid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// An empty ctid covers both a non-"1" result and a response that failed to parse.
				if (ctid.equals("")) {
					Toast.makeText(FindMyYingdan.this, "创建失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FindMyYingdan.this, "创建成功", Toast.LENGTH_SHORT).show();
					if (commonUtil.isNetworkAvailable()) {
						// Reloading page 1 shows the new collection and the updated created count
						// in the header.
						new GetFindMyData(1).execute();
					}
				}
			} else {
				CommonUtil.setNetworkMethod(FindMyYingdan.this);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides a progress view still showing when the activity is destroyed.
		if (find_my_yingdan_progress != null && find_my_yingdan_progress.getVisibility() == View.VISIBLE) {
			find_my_yingdan_progress.setVisibility(View.GONE);
		}
	}
}
