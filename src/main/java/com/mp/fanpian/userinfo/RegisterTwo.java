/*
 * Shows the code-entry step for a phone number passed in through the intent, together with the
 * formhash and smscode it arrived with. A 60-second MyCount timer keeps the resend button disabled
 * and shows the seconds left. Resending runs GetCode, which replaces smscode and increments the
 * shared MyApplication.code_count on success, and is refused once that count reaches 4. Typing
 * exactly four characters that equal smscode opens RegisterThree straight away. A server rejection
 * finishes the screen, onResume closes it once a uid is stored, and onDestroy stops the timer.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTwo extends Activity {
	private Button register_two_back;
	private EditText register_two_code;
	private Button register_two_getcode;
	private String phone = "";
	private String formhash = "";
	private String smscode = "";
	private JSONParser jp;
	private TextView register_two_phone;
	private MyCount mc;
	private CommonUtil commonUtil = new CommonUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.register_two);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
	}

	private void initAttr() {
		// Phone, formhash and smscode all come from the launching intent; GetCode later reuses the
		// first two and may overwrite smscode.
		phone = getIntent().getStringExtra("phone");
		formhash = getIntent().getStringExtra("formhash");
		smscode = getIntent().getStringExtra("smscode");
		register_two_back = (Button) findViewById(R.id.register_two_back);
		register_two_getcode = (Button) findViewById(R.id.register_two_getcode);
		register_two_phone = (TextView) findViewById(R.id.register_two_phone);
		register_two_code = (EditText) findViewById(R.id.register_two_code);
		// Controls alignment only; the second watcher added below does the code check, and both
		// run on every edit.
		register_two_code.addTextChangedListener(new TextWatcher() {
			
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
				if (!register_two_code.getText().toString().equals("")) {
					register_two_code.setGravity(Gravity.CENTER_HORIZONTAL);
				} else {
					register_two_code.setGravity(Gravity.LEFT);
				}
			}
		});
		// The number is shown with the +86 prefix.
		register_two_phone.setText("+86 " + phone);
		// The button starts disabled and only MyCount.onFinish enables it again, after 60000 ms
		// with 1000 ms ticks.
		register_two_getcode.setEnabled(false);
		mc = new MyCount(1000 * 60, 1000);
		mc.start();
		register_two_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		register_two_getcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonUtil.isNetworkAvailable()) {
					// Clearing the field stops the old code from matching by accident; the timer
					// restarts before the limit check, so it runs even when the request is
					// refused.
					register_two_code.setText("");
					register_two_getcode.setEnabled(false);
					mc = new MyCount(1000 * 60, 1000);
					mc.start();
					// code_count rises only on a "1" reply, so at most four successful sends are
					// allowed while the static count lasts.
					if (MyApplication.code_count < 4) {
						new GetCode().execute();
					} else {
						Toast.makeText(RegisterTwo.this,
								"验证码获取次数过多，请一小时后重试", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		register_two_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Up to three characters nothing happens; exactly four are compared with smscode;
				// five or more show the too-long toast. Example: "1234" matching opens
				// RegisterThree, "12345" shows the toast.
				if (register_two_code.getText().toString().trim().length() > 3) {
					if (register_two_code.getText().toString().trim().length() == 4) {
						if (smscode.equals(register_two_code.getText()
								.toString().trim())) {
							Intent intent = new Intent(RegisterTwo.this,
									RegisterThree.class);
							intent.putExtra("phone", phone);
							startActivity(intent);
						} else {
							Toast.makeText(RegisterTwo.this,
									"验证码不正确", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(RegisterTwo.this,
								"验证码过长！", Toast.LENGTH_SHORT)
								.show();
					}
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

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Date date = new Date(millisUntilFinished);
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
			sdf.format(date);
			// Integer division drops the fraction, so 42700 ms remaining shows 42.
			register_two_getcode.setText("" + millisUntilFinished / 1000 + "秒后可重发");
		}

		@Override
		public void onFinish() {
			// Re-enables resending and restores the button label.
			register_two_getcode.setEnabled(true);
			register_two_getcode.setText("获取验证码");
		}
	}

	class GetCode extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			// 建立参数list
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("mobilenumber", phone));
			String url = CommonUtil.SERVER_IP
					+ "misc.php?mod=mobileverify&op=v2&getmobilesubmit=1&submitgetmobile=1&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				result = null;
			} else {
				try {

					JSONObject jsonObject = json.getJSONObject("data");

					result = jsonObject.getString("result");
					if (jsonObject.getString("result").equals("1")) {
						// A new code replaces the old one, so only the latest code matches.
						smscode = jsonObject.getString("smscode");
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
				if (result.equals("1")) {
					// The static counter is shared across the app and checked by the resend click
					// handler.
					MyApplication.code_count += 1;
					Toast.makeText(RegisterTwo.this, "短信发送成功", Toast.LENGTH_SHORT)
							.show();
				} else if (result.equals("0")) {
					Toast.makeText(RegisterTwo.this, "短信发送失败", Toast.LENGTH_SHORT)
							.show();
					// Any rejection from the server closes the screen; only a network failure
					// keeps it open.
					finish();
				} else if (result.equals("-1")) {
					Toast.makeText(RegisterTwo.this, "该手机号码已经注册过", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (result.equals("-2")) {
					Toast.makeText(RegisterTwo.this, "手机号码不合法", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					Toast.makeText(RegisterTwo.this, "短信发送失败", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				Toast.makeText(RegisterTwo.this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences preferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", "");
		// Same rule as the first step: a stored uid closes this screen.
		if (!uid.equals("")) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the latest timer stops onTick and onFinish from updating the button after the
		// activity is destroyed.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}
}
