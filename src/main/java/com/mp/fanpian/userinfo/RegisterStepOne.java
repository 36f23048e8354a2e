/*
 * Runs the first step of phone-number registration. When the network is available, onCreate starts
 * GetHiddenData, which fetches a formhash token. The get-code button checks the phone with
 * isMobileNO and then runs GetCode, which posts the formhash and number and stores the returned
 * smscode together with the number it was sent for. The submit button opens RegisterThree only
 * when volidate finds that the typed number and code match those stored values. formhash, smscode
 * and smsphone are written by the background tasks and read by the click handlers, and onResume
 * closes the screen once a uid exists in the "userinfo" preferences.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStepOne extends Activity {

	private ImageView register_step_one_back;
	private EditText register_step_one_phone;
	private EditText register_step_one_code;
	private TextView register_step_one_getcode;
	private TextView register_step_one_submit;
	private TextView register_step_one_login;
	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Stays empty until GetHiddenData parses a token; GetCode posts whatever value is here, and
	 * GetHiddenData.onPostExecute treats empty as a failed fetch.
	 */
	private String formhash = "";
	/**
	 * smscode and smsphone are set together, and only when the server answers result "1"; volidate
	 * needs both.
	 */
	private String smscode = "";
	private String smsphone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.register_step_one);
		overridePendingTransition(R.anim.bottom_to_center, R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
		// When offline no token is fetched, so formhash stays empty for any later code request.
		if (commonUtil.isNetworkAvailable()) {
			new GetHiddenData().execute();
		}
	}

	private void initAttr() {
		register_step_one_back = (ImageView) findViewById(R.id.register_step_one_back);
		register_step_one_phone = (EditText) findViewById(R.id.register_step_one_phone);
		register_step_one_code = (EditText) findViewById(R.id.register_step_one_code);
		register_step_one_getcode = (TextView) findViewById(R.id.register_step_one_getcode);
		register_step_one_submit = (TextView) findViewById(R.id.register_step_one_submit);
		register_step_one_login = (TextView) findViewById(R.id.register_step_one_login);
		register_step_one_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterStepOne.this,Login.class);
				// Tags the Login intent with this screen as its origin.
				intent.putExtra("from", "register");
				startActivity(intent);
			}
		});
		register_step_one_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// The exit animation reverses the one set in onCreate (bottom_to_center on entry,
				// center_to_bottom on exit).
				overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
			}
		});
		register_step_one_getcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A code request is sent only when online and the number passes isMobileNO, which
				// shows its own toast on failure.
				if (commonUtil.isNetworkAvailable()) {
					if (isMobileNO()) {
						new GetCode().execute();
					}
				}
			}
		});
		register_step_one_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field is left-aligned and filled text is centred; the code field below
				// uses the same rule.
				if (register_step_one_phone.getText().toString().equals("")) {
					register_step_one_phone.setGravity(Gravity.LEFT);
				} else {
					register_step_one_phone.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}
			}
		});
		register_step_one_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (register_step_one_code.getText().toString().equals("")) {
					register_step_one_code.setGravity(Gravity.LEFT);
				} else {
					register_step_one_code.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}
			}
		});
		register_step_one_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// volidate shows the reason for any failure itself, so this only forwards the
				// trimmed number.
				if (volidate()) {
					Intent intent = new Intent(RegisterStepOne.this,RegisterThree.class);
					intent.putExtra("phone", register_step_one_phone.getText().toString().trim());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Checks run in order: number format, then whether a code was received, then whether the
	 * number is unchanged since the request, then whether the code matches. Example: if a code was
	 * sent for 13800000000 and the field now reads 13900000000, the call returns false with the
	 * mismatch toast even when the typed code is right.
	 */
	private boolean volidate() {
		boolean b = false;
		if (isMobileNO()) {
			if (smscode.equals("")) {
				Toast.makeText(this, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
			} else if (!smsphone.equals(register_step_one_phone.getText().toString().trim())) {
				Toast.makeText(this, "手机号码与获取验证码的号码不一致，请重新获取", Toast.LENGTH_SHORT).show();
			} else if (smscode.equals(register_step_one_code.getText().toString().trim())) {
				b = true;
			} else {
				Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
			}
		}
		return b;
	}

	private boolean isMobileNO() {
		boolean b = false;
		String mobiles = register_step_one_phone.getText()
				.toString();
		// A 1, then any digit, then nine more digits, so 11 digits in all; matches() must cover
		// the whole string.
		String telRegex = "[1][0123456789]\\d{9}";
		// Emptiness is tested on the trimmed text but the regex runs on the raw text, so "
		// 13800000000" with a leading space is rejected.
		if (mobiles.trim().equals("")) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		} else if (mobiles.matches(telRegex)) {
			b = true;
		} else {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	class GetHiddenData extends AsyncTask<String, String, String> {
		/**
		 * Set to false only when the parser returns null, which separates a network failure from a
		 * reply that lacks the field.
		 */
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			// 建立参数list
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 得到json对象
			String url = CommonUtil.SERVER_IP+"member.php?mod=register&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject jsonObject = json.getJSONObject("data");
					// On a JSONException formhash keeps its old value, normally empty, and
					// onPostExecute then shows the fetch-failure toast.
					formhash = jsonObject.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground and reports only failures; a successful fetch
		 * is silent.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!Net) {
				Toast.makeText(RegisterStepOne.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			} else if (formhash.equals("")) {
				Toast.makeText(RegisterStepOne.this, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class GetCode extends AsyncTask<String, String, String> {
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			// 建立参数list
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash",formhash));
			// The number is read when the request runs, so it is the value that will be tied to
			// the returned code.
			String mobile = register_step_one_phone.getText().toString();
			params.add(new BasicNameValuePair("mobilenumber", mobile));
			String url = CommonUtil.SERVER_IP+"misc.php?mod=mobileverify&op=v2&getmobilesubmit=1&submitgetmobile=1&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				result = null;
			} else {
				try {

					JSONObject jsonObject = json.getJSONObject("data");
					// result is kept as a string and decoded in onPostExecute; if parsing throws,
					// it stays "" and falls to the generic failure branch.
					result = jsonObject.getString("result");
					if (jsonObject.getString("result").equals("1")) {
						smscode = jsonObject.getString("smscode");
						// Stored trimmed so volidate can compare it with the trimmed field text.
						smsphone = mobile.trim();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// "1" means sent, "0" failed, "-1" already registered and "-2" invalid number; any
				// other value shows the failure message.
				if (result.equals("1")) {
					Toast.makeText(RegisterStepOne.this, "验证码已发送到手机 "+register_step_one_phone.getText().toString(), Toast.LENGTH_SHORT).show();
				} else if (result.equals("0")) {
					Toast.makeText(RegisterStepOne.this, "短信发送失败", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-1")) {
					Toast.makeText(RegisterStepOne.this, "该手机号码已经注册过", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-2")) {
					Toast.makeText(RegisterStepOne.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegisterStepOne.this, "短信发送失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterStepOne.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences preferences = getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", "");
		// A stored uid means a user is logged in, so returning here after logging in or
		// registering closes this screen.
		if (!uid.equals("")) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key plays the same exit animation as the back button.
		overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
	}
}
