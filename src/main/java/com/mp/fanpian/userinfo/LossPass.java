/*
 * Resets a password in two server steps that share one formhash, which loadFormhash fetches on
 * first need from the lostpasswd page. GetCode posts the phone number to the SMS endpoint and, on
 * "1", starts a 60-second countdown on the code button. DoReset posts phone, code and new
 * password, and maps the server's result code to a toast, closing on "1". Each task sets busy in
 * onPreExecute and clears it in onPostExecute, so the click handlers start nothing while a request
 * runs. onDestroy cancels any countdown.
 */
package com.mp.fanpian.userinfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码 (from Login): the account's phone gets an SMS code; phone + code + a new password reset
 * the password on the server, which checks the code.
 */
public class LossPass extends SwipeBackActivity {
	private ImageView losspass_back;
	private EditText losspass_phone, losspass_code, losspass_password;
	private TextView losspass_getcode, losspass_submit;
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	private String formhash = "";
	private CountDownTimer timer;
	private boolean busy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.losspass);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		losspass_back = (ImageView) findViewById(R.id.losspass_back);
		losspass_phone = (EditText) findViewById(R.id.losspass_phone);
		losspass_code = (EditText) findViewById(R.id.losspass_code);
		losspass_password = (EditText) findViewById(R.id.losspass_password);
		losspass_getcode = (TextView) findViewById(R.id.losspass_getcode);
		losspass_submit = (TextView) findViewById(R.id.losspass_submit);
		losspass_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		losspass_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Conditions are evaluated left to right. When busy or offline, nothing happens
				// and no toast appears; only then does isMobileNO run and show its own toast on a
				// bad number.
				if (!busy && commonUtil.isNetworkAvailable() && isMobileNO()) {
					new GetCode().execute(phone());
				}
			}
		});
		losspass_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!busy && commonUtil.isNetworkAvailable() && validate()) {
					CommonUtil.hiddenSoftKeyBoard(losspass_password);
					// The password is passed untrimmed, unlike phone and code, so spaces count
					// toward the six characters and are sent as typed.
					new DoReset().execute(phone(), losspass_code.getText().toString().trim(),
							losspass_password.getText().toString());
				}
			}
		});
	}

	private String phone() {
		return losspass_phone.getText().toString().trim();
	}

	private boolean isMobileNO() {
		// The trimmed text must be 11 digits starting with 1. "13800000000" matches, while a
		// 10-digit number or one with a leading "+86" fails.
		if (phone().matches("[1][0123456789]\\d{9}")) {
			return true;
		}
		ToastUtil.show(this, "手机号码不正确");
		return false;
	}

	/**
	 * The checks run in order (phone, code, password length) and stop at the first failure, so at
	 * most one toast appears.
	 */
	private boolean validate() {
		if (!isMobileNO()) {
			return false;
		}
		if (losspass_code.getText().toString().trim().equals("")) {
			ToastUtil.show(this, "请输入验证码");
			return false;
		}
		// The length is measured untrimmed: "abc12" (5 characters) is refused, while "abc12 "
		// passes.
		if (losspass_password.getText().toString().length() < 6) {
			ToastUtil.show(this, "密码至少6位");
			return false;
		}
		return true;
	}

	/* the form's formhash, asked for once (in the background) */
	private boolean loadFormhash() throws JSONException {
		if (formhash.equals("")) {
			JSONObject json = jp.makeHttpRequest(CommonUtil.SERVER_IP + "member.php?mod=lostpasswd&androidflag=1",
					"GET", new ArrayList<NameValuePair>());
			if (json == null) {
				// Returns false only on a null response. A reply without data or formhash throws
				// JSONException to the caller, whose catch leaves Net true and result "", which
				// ends in the generic failure toast.
				return false;
			}
			formhash = json.getJSONObject("data").getString("formhash");
		}
		return true;
	}

	/* 60 s before another code can be asked for */
	private void startTimer() {
		// Disabled until onFinish, so the button cannot ask for another code during the countdown.
		losspass_getcode.setEnabled(false);
		// Ticks once a second for 60 s; the label uses integer seconds, e.g. 42,500 ms left shows
		// "42秒后重发".
		timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				losspass_getcode.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				losspass_getcode.setEnabled(true);
				losspass_getcode.setText("获取验证码");
			}
		}.start();
	}

	class GetCode extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			busy = true;
		}

		@Override
		protected String doInBackground(String... args) {
			String result = "";
			try {
				if (!loadFormhash()) {
					Net = false;
					return result;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("formhash", formhash));
				params.add(new BasicNameValuePair("mobilenumber", args[0]));
				String url = CommonUtil.SERVER_IP
						+ "misc.php?mod=mobileverify&op=lostpasswd&getmobilesubmit=1&submitgetmobile=1&androidflag=1";
				JSONObject json = jp.makeHttpRequest(url, "POST", params);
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
			busy = false;
			if (!Net) {
				ToastUtil.show(LossPass.this, "网络连接异常");
			} else if (result.equals("1")) {
				// phone() is read again here, so the toast shows what the field holds now, which
				// differs from the number sent if it was edited in the meantime.
				ToastUtil.show(LossPass.this, "验证码已发送到手机 " + phone());
				startTimer();
			} else if (result.equals("-1")) {
				ToastUtil.show(LossPass.this, "该手机号码尚未注册");
			} else if (result.equals("-2")) {
				ToastUtil.show(LossPass.this, "手机号码不合法");
			} else {
				ToastUtil.show(LossPass.this, "短信发送失败");
			}
		}
	}

	class DoReset extends AsyncTask<String, String, String> {
		boolean Net = true;
		/**
		 * Filled from the reply's optional username; stays "" when the server sends none.
		 */
		String username = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			busy = true;
		}

		@Override
		protected String doInBackground(String... args) {
			String result = "";
			try {
				if (!loadFormhash()) {
					Net = false;
					return result;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("formhash", formhash));
				params.add(new BasicNameValuePair("mobilenumber", args[0]));
				params.add(new BasicNameValuePair("smscode", args[1]));
				params.add(new BasicNameValuePair("password", args[2]));
				String url = CommonUtil.SERVER_IP + "member.php?mod=lostpasswd&op=mobile&lostpwsubmit=yes&androidflag=1";
				JSONObject json = jp.makeHttpRequest(url, "POST", params);
				if (json == null) {
					Net = false;
				} else {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("result");
					// optString keeps a missing username from throwing and discarding a result
					// that was already read.
					username = data.optString("username", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			busy = false;
			if (!Net) {
				ToastUtil.show(LossPass.this, "网络连接异常");
			} else if (result.equals("1")) {
				ToastUtil.show(LossPass.this, username.equals("") ? "密码已重置，请用新密码登录"
						: "密码已重置，用户名：" + username + "，请用新密码登录");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			} else if (result.equals("-1")) {
				ToastUtil.show(LossPass.this, "验证码不正确或已过期");
			} else if (result.equals("-2")) {
				ToastUtil.show(LossPass.this, "该手机号码尚未注册");
			} else if (result.equals("-3")) {
				ToastUtil.show(LossPass.this, "密码不合法，请换一个");
			} else {
				ToastUtil.show(LossPass.this, "重置失败，请稍后再试");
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after a successful code request; cancelling it stops onTick and
		// onFinish from touching the button after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
