/*
 * Runs the phone-number step of registration. It prefetches the server's formhash, then watches
 * the phone field. Once the trimmed text is exactly 11 characters and matches the mobile pattern,
 * GetCode posts the number with formhash to request an SMS code. On result "1" it opens
 * RegisterTwo with formhash, phone and the returned smscode. onResume closes this screen whenever
 * a uid is stored in the "userinfo" preferences.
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
import android.widget.Button;
import android.widget.EditText;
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

public class RegisterOne extends Activity {
	private EditText register_one_phone;
	private Button register_one_back;
	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Written by GetHiddenData on a worker thread, then read by GetCode on another worker thread
	 * and by its onPostExecute on the main thread; volatile makes each write visible to those
	 * readers.
	 */
	private volatile String formhash="";
	/**
	 * Set by GetCode only when the result is "1", then passed on to RegisterTwo.
	 */
	private String smscode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.register_one);
		overridePendingTransition(R.anim.bottom_to_center, R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
		// If offline at this point, GetCode fetches formhash itself when it is first needed.
		if(commonUtil.isNetworkAvailable())
		{
			new GetHiddenData().execute();
		}
		
	}
	private void initAttr()
	{
		register_one_back = (Button) findViewById(R.id.register_one_back);
		register_one_phone = (EditText) findViewById(R.id.register_one_phone);
		register_one_phone.addTextChangedListener(new TextWatcher() {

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
				if (!register_one_phone.getText().toString().equals("")) {
					register_one_phone
							.setGravity(Gravity.CENTER_HORIZONTAL);
				} else {
					register_one_phone
							.setGravity(Gravity.LEFT);
				}
				// 输入满11位时自动获取验证码
				if(register_one_phone.getText().toString().trim().length() > 10){
					if(register_one_phone.getText().toString().trim().length() == 11)
					{
						// isMobileNO tests the untrimmed text, so leading or trailing spaces make
						// it fail even when the trimmed length is 11.
						if(isMobileNO())
						{
							if(commonUtil.isNetworkAvailable())
							{
								new GetCode().execute();
							}
						}

					}else
					{
						Toast.makeText(RegisterOne.this, "\u624b\u673a\u53f7\u7801\u8fc7\u957f\uff01", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		register_one_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
	
	class GetCode extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			String res = "";
			// formhash is fetched synchronously only when it is empty, and the request below is
			// sent whatever that fetch produced.
			if (formhash.equals(""))
			{
				new GetHiddenData().doInBackground();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("mobilenumber", register_one_phone.getText().toString()));
			String url = CommonUtil.SERVER_IP
					+ "misc.php?mod=mobileverify&op=v2&getmobilesubmit=1&submitgetmobile=1&androidflag=1";// подключение к url
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) 
			{
				Net = false;
				res = null;
			}else
			{
				try {
					JSONObject data = json.getJSONObject("data");
					res = data.getString("result");
					if(data.getString("result").equals("1"))//短信发送成功
					{
						smscode = data.getString("smscode");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return res;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net)
			{
				// "1" opens RegisterTwo, "-1" and "-2" have their own messages, and "0" and any
				// other value both show the send-failed toast.
				if(result.equals("1"))//短信发送成功
				{
					Toast.makeText(RegisterOne.this, "\u77ed\u4fe1\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegisterOne.this, RegisterTwo.class);
					intent.putExtra("formhash", formhash);
					intent.putExtra("phone", register_one_phone.getText().toString().trim());
					intent.putExtra("smscode", smscode);
					startActivity(intent);
				}
				else if(result.equals("0"))//短信发送失败
				{
					Toast.makeText(RegisterOne.this, "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
				else if(result.equals("-1"))//手机号码已经注册过
				{
					Toast.makeText(RegisterOne.this, "\u8be5\u624b\u673a\u53f7\u7801\u5df2\u7ecf\u6ce8\u518c\u8fc7", Toast.LENGTH_SHORT).show();
				}
				else if(result.equals("-2"))//手机号码不合法
				{
					Toast.makeText(RegisterOne.this, "\u624b\u673a\u53f7\u7801\u4e0d\u5408\u6cd5", Toast.LENGTH_SHORT).show();
				}
				else{//短信发送失败
					Toast.makeText(RegisterOne.this, "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				Toast.makeText(RegisterOne.this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private boolean isMobileNO() {
		boolean result = false;
		String mobiles = register_one_phone.getText().toString();
		// Eleven digits with a leading 1: "13812345678" matches, while "23812345678" and
		// "1381234567" do not.
		String telRegex = "[1][0123456789]\\d{9}";// "[1]"代表第1位为数字1，"[0123456789]"代表第二位可以为0,1,2...9中的一个
														// "\\d{9}"代表后面还有9个0-9的数字
		if (mobiles.trim().equals("")) {
			Toast.makeText(this, "\u624b\u673a\u53f7\u7801\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
		} else if (mobiles.matches(telRegex)) {
			result = true;
		} else {
			Toast.makeText(this, "\u624b\u673a\u53f7\u7801\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	

	/**
	 * This runs on first display as well as on return, so an already logged-in user is sent
	 * straight back. After a registration that stores uid, returning here closes this step.
	 */
	protected void onResume() {
		super.onResume();
		// 已登录则关闭注册页
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		
		if(!uid.equals(""))
		{
			finish();
		}
	}
	/**
	 * Same request as Register's form fetch, but only formhash is kept; a missing key or no
	 * response leaves it unchanged.
	 */
	class GetHiddenData extends AsyncTask<String, String, String>
	{
		boolean Net=true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "member.php?mod=register&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
			{
				Net = false;
			}else
			{
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
	}

}
