/*
 * Posts the trimmed feedback text to the server in a background DoFeedBack task. The task first
 * fetches a formhash from the app-version endpoint when the field holds none, then sends formhash,
 * message, device id, versionName and a submit flag; the server's data.result decides the outcome,
 * and "1" closes the screen. The sending flag, set in onPreExecute and cleared in onPostExecute,
 * makes taps during a running post do nothing. No network before the request, or a null response
 * during it, leads to CommonUtil.setNetworkMethod.
 */
package com.mp.fanpian.set;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings → 意见反馈: a text field whose content is posted to the server.
 */
public class FeedBackActivity extends SwipeBackActivity {
	private ImageView feedback_back;
	private EditText feedback_content;
	private TextView feedback_submit;
	/**
	 * Built in a field initializer with this, before onCreate runs; it is used only for
	 * isNetworkAvailable at click time.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	/**
	 * Empty means not fetched yet; once a task stores it, later submits from this screen skip the
	 * version request.
	 */
	private String formhash = "";
	/**
	 * Read and written only on the UI thread: in the click handler and in the task's pre- and
	 * post-execute callbacks.
	 */
	private boolean sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.feedback);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		feedback_back = (ImageView) findViewById(R.id.feedback_back);
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		feedback_submit = (TextView) findViewById(R.id.feedback_submit);
		feedback_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.hiddenSoftKeyBoard(feedback_content);
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		feedback_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sending) {
					return;
				}
				// Whitespace-only input counts as empty, and the same trimmed text is what gets
				// sent.
				if (feedback_content.getText().toString().trim().equals("")) {
					ToastUtil.show(FeedBackActivity.this, "请输入反馈内容");
				} else if (commonUtil.isNetworkAvailable()) {
					new DoFeedBack().execute(feedback_content.getText().toString().trim());
				} else {
					CommonUtil.setNetworkMethod(FeedBackActivity.this);
				}
			}
		});
	}

	/**
	 * Supplies the "version" parameter; an unknown package gives "".
	 */
	private String versionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Returns data.result, or "" when the request or parsing fails. Net tells a null response (no
	 * connection) apart from a reply the code could not parse; both leave result other than "1".
	 */
	class DoFeedBack extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sending = true;
		}

		@Override
		protected String doInBackground(String... args) {
			String result = "";
			try {
				// the formhash comes with the version answer, as on the other settings screens
				if (formhash.equals("")) {
					JSONObject json = jp.makeHttpRequest(CommonUtil.SERVER_IP + "api/appversion/android.php?androidflag=1",
							"GET", new ArrayList<NameValuePair>());
					if (json == null) {
						Net = false;
						return result;
					}
					// If data or formhash is missing, the JSONException skips to the catch,
					// formhash stays "", and the next submit fetches it again; the user sees the
					// failure toast.
					formhash = json.getJSONObject("data").getString("formhash");
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("formhash", formhash));
				params.add(new BasicNameValuePair("message", args[0]));
				// A null device id is sent as an empty value rather than as the text "null".
				params.add(new BasicNameValuePair("deviceid", MyApplication.deviceid == null ? "" : MyApplication.deviceid));
				params.add(new BasicNameValuePair("version", versionName()));
				params.add(new BasicNameValuePair("feedbacksubmit", "1"));
				JSONObject json = jp.makeHttpRequest(CommonUtil.SERVER_IP + "forum.php?mod=feedback&androidflag=1", "POST", params);
				if (json == null) {
					Net = false;
				} else {
					result = json.getJSONObject("data").getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sending = false;
			// Net is checked first because result is "" both on a lost connection and on a parse
			// failure, and only the former should open the network settings prompt.
			if (!Net) {
				CommonUtil.setNetworkMethod(FeedBackActivity.this);
			} else if (result.equals("1")) {
				ToastUtil.show(FeedBackActivity.this, "反馈成功，感谢您的意见");
				CommonUtil.hiddenSoftKeyBoard(feedback_content);
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			} else {
				ToastUtil.show(FeedBackActivity.this, "反馈失败，请稍后再试");
			}
		}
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
