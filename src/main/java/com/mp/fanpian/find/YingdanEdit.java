/*
 * Lets the user edit or delete one collection, identified by the "ctid" intent extra. On create,
 * if the network is available, GetHidden loads the current title, description and a formhash from
 * the edit endpoint and fills the two text fields. DoSubmit posts the edited fields and
 * DoDeleteMyCreate posts to the remove endpoint, and both send that stored formhash, so until
 * GetHidden succeeds they send an empty one. Either task, when the server answers "1", sets result
 * code 223 with a "title" extra and finishes. The delete popup is kept in a field so the delete
 * task can close it.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YingdanEdit extends SwipeBackActivity {
	/**
	 * Built as a field initializer with this activity, before onCreate runs; it is used for every
	 * network check on this screen.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;

	private ImageView yingdan_edit_back;
	private TextView yingdan_edit_submit;
	private TextView yingdan_edit_delete;
	private EditText yingdan_edit_title;
	private EditText yingdan_edit_message;
	private RelativeLayout yingdan_edit_pro;
	private EasyProgress yingdan_edit_progress;
	private PopupWindow deletePop;

	/**
	 * These start as "" so GetHidden's onPostExecute can call setText and title.length() even when
	 * the fetch or the parse fails.
	 */
	private String ctid = "";
	private String formhash = "";
	private String title = "";
	private String desc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingdan_edit);

		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(YingdanEdit.this);
		initAttr();
		// Without a network the fields stay empty and formhash stays "", which later submits and
		// deletes will send as is.
		if (commonUtil.isNetworkAvailable()) {
			new GetHidden().execute();
		}
	}

	private void initAttr() {
		// getStringExtra returns null when the extra is absent, which replaces the "" default and
		// is then concatenated into every request URL.
		ctid = getIntent().getStringExtra("ctid");
		yingdan_edit_back = (ImageView) findViewById(R.id.yingdan_edit_back);
		yingdan_edit_submit = (TextView) findViewById(R.id.yingdan_edit_submit);
		yingdan_edit_delete = (TextView) findViewById(R.id.yingdan_edit_delete);
		yingdan_edit_title = (EditText) findViewById(R.id.yingdan_edit_title);
		yingdan_edit_message = (EditText) findViewById(R.id.yingdan_edit_message);
		yingdan_edit_pro = (RelativeLayout) findViewById(R.id.yingdan_edit_pro);
		yingdan_edit_progress = (EasyProgress) findViewById(R.id.yingdan_edit_progress);

		yingdan_edit_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		// 点击提交按钮
		yingdan_edit_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commonUtil.isNetworkAvailable()) {
					// 验证标题是否填写
					if (yingdan_edit_title.getText().toString().trim()
							.equals("")) {
						Toast.makeText(YingdanEdit.this, "请填写影单标题",
								Toast.LENGTH_SHORT).show();
					} else {
						new DoSubmit().execute();
					}
				}
			}
		});
		yingdan_edit_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeletePop();
			}
		});
	}

	/**
	 * 删除影单弹窗
	 */
	private void showDeletePop() {
		final View menu = LayoutInflater.from(YingdanEdit.this).inflate(
				R.layout.my_yingdan_delete, null);
		// Created non-focusable, then made focusable just below, before it is shown.
		final PopupWindow pop = new PopupWindow(menu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// 设置弹窗动画
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		// 设置可获得焦点
		pop.setFocusable(true);
		// 设置弹窗外可点击
		pop.setOutsideTouchable(true);
		// 设置可触摸弹出框以外的区域
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Anchored at 0,0 on the decor view with MATCH_PARENT size, so the popup covers the whole
		// window.
		pop.showAtLocation(YingdanEdit.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		// Replaced on each call; only the most recently shown popup can be dismissed by
		// DoDeleteMyCreate.
		deletePop = pop;

		RelativeLayout my_yingdan_delete_layout_bg = (RelativeLayout) menu
				.findViewById(R.id.my_yingdan_delete_layout_bg);
		my_yingdan_delete_layout_bg.startAnimation(AnimationUtils
				.loadAnimation(YingdanEdit.this, R.anim.alpha_find_pop_bg));
		LinearLayout my_yingdan_delete_content_layout = (LinearLayout) menu
				.findViewById(R.id.my_yingdan_delete_content_layout);
		TextView my_yingdan_delete_cancel = (TextView) menu
				.findViewById(R.id.my_yingdan_delete_cancel);
		TextView my_yingdan_delete_submit = (TextView) menu
				.findViewById(R.id.my_yingdan_delete_submit);

		// Registering a listener makes the content clickable, so a tap on it is consumed there and
		// does not reach the background view that dismisses the popup.
		my_yingdan_delete_content_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		my_yingdan_delete_layout_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		my_yingdan_delete_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// The popup is not dismissed here. On success it is dismissed as the activity finishes,
		// and on failure it stays open for another try.
		my_yingdan_delete_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commonUtil.isNetworkAvailable()) {
					// Each tap starts its own removal request, since the popup stays open while a
					// request runs.
					new DoDeleteMyCreate().execute();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress view is hidden so it does not keep running after the screen is gone.
		if (yingdan_edit_progress != null
				&& yingdan_edit_progress.getVisibility() == View.VISIBLE) {
			yingdan_edit_progress.setVisibility(View.GONE);
		}
	}

	class GetHidden extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=edit&ctid="
					+ ctid + "&androidflag=1";
			// A null reply means the request failed; all three fields then keep their previous
			// values.
			JSONObject json_friend = jp.makeHttpRequest(url, "GET", pairs);
			if (json_friend == null) {
				return null;
			}
			JSONObject jsonData;
			// Keys are read in order, so a missing "title" leaves formhash set but title and desc
			// unchanged.
			try {
				jsonData = json_friend.getJSONObject("data");
				formhash = jsonData.getString("formhash");
				title = jsonData.getString("title");
				desc = jsonData.getString("desc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs after success or failure alike; on failure the fields are filled with "" and
			// the cursor goes to position 0.
			yingdan_edit_progress.setVisibility(View.GONE);
			if (yingdan_edit_pro.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(
						YingdanEdit.this, R.anim.alpha_have_none);
				yingdan_edit_pro.setAnimation(animation);
				yingdan_edit_pro.startAnimation(animation);
				yingdan_edit_pro.setVisibility(View.GONE);
			}
			yingdan_edit_title.setText(title);
			// Puts the cursor after the last character of the loaded title.
			yingdan_edit_title.setSelection(title.length());
			yingdan_edit_message.setText(desc);
		}
	}

	class DoSubmit extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("formhash", formhash));
			pairs.add(new BasicNameValuePair("ctid", ctid));
			pairs.add(new BasicNameValuePair("title", yingdan_edit_title
					.getText().toString()));
			pairs.add(new BasicNameValuePair("desc", yingdan_edit_message
					.getText().toString()));
			pairs.add(new BasicNameValuePair("submitcollection", "1"));
			pairs.add(new BasicNameValuePair("collectionsubmit", "1"));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=edit&ctid="
					+ ctid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", pairs);
			// Starting at "" keeps the equals call in onPostExecute safe when the request fails;
			// any reply other than "1" does nothing visible.
			String result = "";
			if (json == null) {
				return result;
			}
			try {
				JSONObject jsonObject = json.getJSONObject("data");
				result = jsonObject.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("1")) {
				Toast.makeText(YingdanEdit.this, "修改成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.putExtra("title", yingdan_edit_title.getText().toString());
				// The caller gets the title as sent, e.g. "My films" after an edit; a delete
				// reuses code 223 with an empty title.
				setResult(223, intent);
				finish();
			}
		}
	}

	class DoDeleteMyCreate extends AsyncTask<String, String, String> {
		/**
		 * Set to false only when no JSON reply arrived, which separates a network failure from a
		 * rejection by the server.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... param) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("formhash", formhash));
			pairs.add(new BasicNameValuePair("ctid", ctid));
			// Stays null only when Net is false, and onPostExecute checks Net before calling
			// equals on it.
			String htmlString = null;
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=remove&ctid="
					+ ctid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", pairs);
			if (json == null) {
				Net = false;
			} else {
				htmlString = "";
				try {
					JSONObject jsonData = json.getJSONObject("data");
					// get plus toString accepts "result" as either a number or a string, e.g. 1
					// becomes "1".
					Object obj = jsonData.get("result");
					String result = obj.toString();
					htmlString = result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return htmlString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (result.equals("1")) {
					Toast.makeText(YingdanEdit.this, "已删除", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					intent.putExtra("title", "");
					setResult(223, intent);
					// The popup is closed before finish so it does not outlive the activity
					// window.
					if (deletePop != null && deletePop.isShowing()) {
						deletePop.dismiss();
					}
					finish();
				} else {
					Toast.makeText(YingdanEdit.this, "删除失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Called only when no reply came back at all.
				CommonUtil.setNetworkMethod(YingdanEdit.this);
			}
		}
	}
}
