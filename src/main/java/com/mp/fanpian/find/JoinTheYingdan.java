/*
 * Shows a screen where a logged-in user picks which collections the thread from the "tid" intent
 * extra belongs to, or creates a new collection. onCreate sends users with no stored uid to Login
 * and finishes. Otherwise initAttr wires the buttons and starts Gethidden, which GETs the thread's
 * subject, a formhash and the user's collections into mapList and binds them through
 * JoinTheYingdanAdapter. The create dialog starts CreateList, which POSTs the title with the
 * formhash from the last Gethidden run and reruns Gethidden on success. Both tasks treat a null
 * response as no network and hand off to CommonUtil.setNetworkMethod.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;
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

/**
 * @ClassName: JoinTheYingdan
 * @Description: 加入影单
 * 
 */
public class JoinTheYingdan extends Activity {

	private ImageView join_the_yingdan_back;
	private TextView join_the_yingdan_name;
	private TextView join_the_yingdan_create;
	private ListView join_the_yingdan_listview;
	private TextView join_the_yingdan_nodata;

	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);

	/**
	 * formhash and subject stay empty strings until Gethidden parses a response; formhash is then
	 * reused by CreateList and passed to the adapter.
	 */
	private String tid = "";
	private String formhash = "";
	private String subject = "";

	private AlertDialog dialog;

	private EditText create_list_edit;

	/**
	 * Holds the rows of the list, each a map with ctid, name and iscollected; Gethidden replaces
	 * it with a new list on every run.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.join_the_yingdan);
		// An empty uid in the "userinfo" preferences is treated as logged out; the activity
		// finishes right after starting Login, so initAttr never runs and jp stays null in that
		// case.
		SharedPreferences share = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String uid = share.getString("uid", "");
		if (uid.equals("")) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			finish();
		} else {
			// Slide-in transition; the back button and onBackPressed use the matching reverse
			// pair.
			overridePendingTransition(R.anim.bottom_to_center,
					R.anim.alpha_have_have);
			jp = new JSONParser(this);
			initAttr();
		}
	}

	/**
	 * @Title: initAttr
	 * @Description: 初始化属性
	 * @return：void
	 */
	private void initAttr() {
		join_the_yingdan_back = (ImageView) this
				.findViewById(R.id.join_the_yingdan_back);
		join_the_yingdan_name = (TextView) this
				.findViewById(R.id.join_the_yingdan_name);
		join_the_yingdan_create = (TextView) this
				.findViewById(R.id.join_the_yingdan_create);
		join_the_yingdan_listview = (ListView) this
				.findViewById(R.id.join_the_yingdan_listview);
		join_the_yingdan_nodata = (TextView) this
				.findViewById(R.id.join_the_yingdan_nodata);
		// Read before Gethidden starts, since its request URL embeds it.
		tid = this.getIntent().getStringExtra("tid");
		join_the_yingdan_create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(JoinTheYingdan.this,
						"V3.1_加入影单页点击新建影单cell");
				showCreateDialog();
			}

		});
		join_the_yingdan_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(JoinTheYingdan.this,
						"V3.1_加入影单页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.alpha_have_have,
						R.anim.center_to_bottom);
			}

		});
		// The list loads only when this check passes; otherwise nothing is fetched or shown and no
		// retry is scheduled here.
		if (commonUtil.isNetworkAvailable()) {
			new Gethidden().execute();
		}
	}

	/**
	 * Mirrors the back-button handler: it logs its own event, then finishes with the slide-down
	 * transition.
	 */
	@Override
	public void onBackPressed() {
		ZhugeSDK.getInstance().onEvent(JoinTheYingdan.this,
				"V3.1_加入影单页点击系统退出按钮");
		finish();
		overridePendingTransition(R.anim.alpha_have_have,
				R.anim.center_to_bottom);
	}

	/**
	 * Builds a fresh dialog on each call and stores it in dialog so CreateList can dismiss it
	 * later; create_list_edit is also kept in a field because CreateList reads the title from it.
	 */
	public void showCreateDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.find_my_create_pop, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		dialog.setView(textEntryView, 0, 0, 0, 0);
		dialog.show();
		create_list_edit = (EditText) textEntryView
				.findViewById(R.id.find_my_create_edit);
		TextView find_my_create_cancel = (TextView) textEntryView
				.findViewById(R.id.find_my_create_cancel);
		TextView create_list_submit = (TextView) textEntryView
				.findViewById(R.id.find_my_create_submit);
		CommonUtil.showSoftKeyBoard(create_list_edit);
		find_my_create_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		create_list_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A name made only of spaces is rejected, but the untrimmed text is what gets
				// logged and posted.
				if (create_list_edit.getText().toString().trim().equals("")) {
					Toast.makeText(JoinTheYingdan.this, "请输入影单名称", Toast.LENGTH_SHORT).show();
				} else {
					// Event properties for the analytics call; JSONObject.put throws here only for
					// a null key or a non-finite number, so the catch just logs.
					JSONObject json = new JSONObject();
					try {
						json.put("影单名称", create_list_edit.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(JoinTheYingdan.this,
							"V3.1_加入影单页点击创建按钮",json);
					new CreateList().execute();
					// The dialog closes at once, before the request returns; a failed creation
					// only shows a toast and the typed name is not kept.
					dialog.dismiss();
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts a new collection title. result is data.result from the response, and "1" means
	 * created. A response without data or result leaves result as "" and counts as failure, while
	 * a null response sets Net to false.
	 */
	class CreateList extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... param) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("title", create_list_edit
					.getText().toString()));
			params.add(new BasicNameValuePair("collectionsubmit", "1"));
			params.add(new BasicNameValuePair("submitcollection", "1"));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=add&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (Net) {
				// On success the list is reloaded so the new collection appears; the reload again
				// depends on the network check.
				if (file_url.equals("1")) {
					dialog.dismiss();
					Toast.makeText(JoinTheYingdan.this, "创建成功！", Toast.LENGTH_SHORT)
							.show();
					if (commonUtil.isNetworkAvailable()) {
						new Gethidden().execute();
					}
				} else {
					Toast.makeText(JoinTheYingdan.this, "创建失败！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				CommonUtil.setNetworkMethod(JoinTheYingdan.this);
			}
		}

	}

	/**
	 * Loads the thread subject, formhash and the user's collections for tid. A JSONException
	 * partway through keeps the maps already added and any formhash or subject already read, and
	 * onPostExecute still treats the run as a success.
	 */
	class Gethidden extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... param) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Replaced rather than cleared, so an adapter from an earlier run keeps its own list
			// instance.
			mapList = new ArrayList<Map<String, Object>>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=addthread&tid="
					+ tid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.get("formhash").toString();
					subject = data.get("subject").toString();
					JSONArray collections = data.getJSONArray("collections");
					for (int i = 0; i < collections.length(); i++) {
						JSONObject jo = collections.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", jo.get("ctid"));
						map.put("name", jo.get("name"));
						map.put("iscollected", jo.get("iscollected"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (Net) {
				// The no-data label is toggled by row count. A new adapter is set each time,
				// carrying the current formhash and tid into every row's click handler.
				if(mapList.size()==0){
					join_the_yingdan_nodata.setVisibility(View.VISIBLE);
				}else{
					join_the_yingdan_nodata.setVisibility(View.GONE);
				}
				join_the_yingdan_name.setText(subject);
				JoinTheYingdanAdapter adapter = new JoinTheYingdanAdapter(
						JoinTheYingdan.this, mapList, formhash, tid);
				join_the_yingdan_listview.setAdapter(adapter);
			} else {
				CommonUtil.setNetworkMethod(JoinTheYingdan.this);
			}
		}
	}
}
