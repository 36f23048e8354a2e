/*
 * Runs the registration screen. On open it fetches the register form from the server: the hidden
 * values formhash, referer and regsubmit, and the parameter names to use for username, password,
 * password2 and email. It stores them in fields. When the register button is pressed, the input is
 * checked locally and DoRegister posts the typed values under those server-given names. On success
 * it saves uid and username to the "userinfo" preferences. GetNoLoginData then asks whether this
 * device id holds favourites saved before login. If so, showAddDialog offers to merge or clear
 * them. Every branch after a successful registration ends by finishing the activity.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
	private ImageView register_back;
	private EditText register_username;
	private EditText register_userpass;
	private EditText register_userpass2;
	private EditText register_useremail;
	private Button register_dologin;
	private Button do_register;
	private JSONParser jp;
	/**
	 * Created during field initialisation with this activity as its context; here it is used only
	 * for the network-availability checks.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	// 以下字段名由服务器下发，作为注册表单的参数名
	private String formhash="";
	private String referer="";
	private String regsubmit="";
	/**
	 * Until GetHiddenData fills it, username stays "", and DoRegister treats that as "form not
	 * fetched yet". After a successful registration it is overwritten with the account's real
	 * username.
	 */
	private String username="";
	private String password="";
	private String password2="";
	private String email="";
	/**
	 * success and uid are written by DoRegister on its worker thread and read in its
	 * onPostExecute. uid starts as "0"; after a failed registration it holds the server's negative
	 * error code.
	 */
	private String success="";
	private String uid="0";
	private ImageView regisger_set;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.register);
		overridePendingTransition(R.anim.bottom_to_center, R.anim.alpha_have_have);
		// jp must exist before initAttr runs, because initAttr may start GetHiddenData, which
		// calls jp on a background thread.
		jp = new JSONParser(this);
		initAttr();
	}
	//初始化各个控件
	private void initAttr()
	{
		register_back = (ImageView) findViewById(R.id.register_back);
		register_username = (EditText) findViewById(R.id.register_username);
		register_userpass = (EditText) findViewById(R.id.register_userpass);
		register_userpass2 = (EditText) findViewById(R.id.register_userpass2);
		register_useremail = (EditText) findViewById(R.id.register_useremail);
		register_username.setHintTextColor(Color.parseColor("#cccccc"));
		register_userpass.setHintTextColor(Color.parseColor("#cccccc"));
		register_userpass2.setHintTextColor(Color.parseColor("#cccccc"));
		register_useremail.setHintTextColor(Color.parseColor("#cccccc"));
		do_register = (Button) findViewById(R.id.do_register);
		register_dologin = (Button) findViewById(R.id.register_dologin);
		regisger_set = (ImageView) findViewById(R.id.regisger_set);
		register_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
			}
		});
		regisger_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//设置
				startActivity(new Intent(Register.this,SetFunctionActivity.class));
			}
		});
		do_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When offline the click does nothing and shows no message.
				if(commonUtil.isNetworkAvailable())
				{
					if(doVolidate())//对用户名、密码及确认密码进行过滤
					{
						new DoRegister().execute();
					}
				}
			}


		});
		register_dologin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Register.this, com.mp.fanpian.userinfo.Login.class));
				// Finishing right after starting Login removes this screen from the back stack, so
				// Back from Login does not return here.
				Register.this.finish();
				overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
			}
		});
		// Prefetches the form data. If the device is offline now, DoRegister fetches it itself
		// before posting.
		if(commonUtil.isNetworkAvailable())
		{
			new GetHiddenData().execute();
		}

	}

	/**
	 * 用户名、密码、确认密码过滤
	 */
	private boolean doVolidate() {
		String rn = register_username.getText().toString();
		String rp = register_userpass.getText().toString();
		String rp2 = register_userpass2.getText().toString();
		// matches() must cover the whole string, so "12345" is rejected as digits-only while
		// "abc123" passes this test.
		boolean result = rn.matches("[0-9]+");
		if(result){
			Toast.makeText(getApplicationContext(), "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7eaf\u6570\u5b57\u7ec4\u5408\uff01",Toast.LENGTH_SHORT).show();
			return false;
		}
		// Accepts lengths 2 to 15 inclusive: "a" is rejected, "ab" passes.
		if(rn.length()<2 || rn.length()>15){
			Toast.makeText(getApplicationContext(), "\u7528\u6237\u540d\u53ea\u80fd\u57283-15\u4e2a\u5b57\u7b26\u4e4b\u95f4\uff01",Toast.LENGTH_SHORT).show();
			return false;
		}
		// Only emptiness is checked for the password, and the email is not checked at all here.
		// Email problems come back from the server as codes -4 to -6.
		if(rp.equals("")){
			Toast.makeText(getApplicationContext(), "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!rp.equals(rp2)){
			Toast.makeText(getApplicationContext(), "\u5bc6\u7801\u4e0e\u786e\u8ba4\u5bc6\u7801\u4e0d\u76f8\u540c\uff01",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
	}
	//注册成功后询问是否合并收藏的影片
	public void showAddDialog() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		// Reuses the layout of the exit prompt; its title, message and button texts are replaced
		// below.
		final View inputDialog = inflater.inflate(R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		// Outside taps are ignored, so the user must pick one of the two buttons, and each of them
		// ends the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 控件赋值

		TextView exit_title = (TextView) inputDialog
				.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog
				.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("\u767b\u5f55\u63d0\u9192");
		exit_message.setText("\u60a8\u5728\u672a\u767b\u5f55\u7684\u72b6\u6001\u4e0b\u6709\u6536\u85cf\u5f71\u7247\uff0c\u662f\u5426\u5c06\u6536\u85cf\u7684\u7535\u5f71\u5408\u5e76\u5230\u5f53\u524d\u767b\u5f55\u8d26\u6237\u4e2d\uff1f");
		my_list_detail_detele_cancel.setText("\u5220\u9664");
		my_list_detail_detele_cancel.setTextColor(Color.parseColor("#ff9999"));
		my_list_detail_detele_ok.setText("\u5408\u5e76");
		my_list_detail_detele_ok.setTextColor(Color.parseColor("#ff9999"));
		my_list_detail_detele_cancel
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除服务器中未登陆帐号的收藏数据
						if(commonUtil.isNetworkAvailable()){
							new DoClear().execute();
						}else
						{
							finish();
						}
						// The dialog closes at once, while a started DoClear or DoAdd still
						// finishes the activity when it completes.
						dialog.dismiss();
					}
				});
		my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 合并
						if(commonUtil.isNetworkAvailable()){
							new DoAdd().execute();
						}else
						{
							finish();
						}
						dialog.dismiss();
					}
				});
	}
	//未登陆数据删除
	class DoClear extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			String res="";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadlikedatamerge&op=clear&androidflag=1&deviceid="+MyApplication.deviceid;// подключение к url
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
			{
				Net = false;
				res = null;
			}else
			{
				try {
					JSONObject data = json.getJSONObject("data");
					res = data.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return res;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			finish();
		}
		
	}
	//将未登陆收藏数据组合进登陆帐号用户中
	class DoAdd extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			String res="";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadlikedatamerge&op=merge&androidflag=1&deviceid="+MyApplication.deviceid;// подключение к url
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
			{
				Net = false;
				res = null;
			}else
			{
				try {
					JSONObject data = json.getJSONObject("data");
					res = data.getString("result");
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
				if(result.equals("1"))
				{
					Toast.makeText(Register.this, "\u5408\u5e76\u6210\u529f", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				Toast.makeText(Register.this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
		
	}
	//注册事件
	class DoRegister extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// If the prefetch has not filled the field names, this runs GetHiddenData's fetch
			// synchronously on this worker thread. If username is still empty afterwards, the
			// attempt is reported as a network failure and nothing is posted.
			if(username.equals(""))
			{
				new GetHiddenData().doInBackground();
				if(username.equals(""))
				{
					Net = false;
					return null;
				}
			}
			// The key of each pair is the name sent by the server and the value is the user's
			// input. For example, if the server named the field "abc", this sends abc=<typed
			// name>.
			params.add(new BasicNameValuePair(username, register_username.getText().toString()));
			params.add(new BasicNameValuePair(password, register_userpass.getText().toString()));
			params.add(new BasicNameValuePair(password2, register_userpass2.getText().toString()));
			params.add(new BasicNameValuePair(email, register_useremail.getText().toString()));
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("referer", referer));
			params.add(new BasicNameValuePair("regsubmit", regsubmit));
			params.add(new BasicNameValuePair("deviceid", MyApplication.deviceid));
			String url = CommonUtil.SERVER_IP
					+ "member.php?mod=register&androidflag=1&mobile=0";// подключение к url
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null)
			{
				Net = false;
			}else
			{
				try {
					JSONObject data = json.getJSONObject("data");
					success = data.getString("success");

					// On "1" the real uid and username are taken from data.userinfo. Otherwise
					// data.uid carries the error code that the switch in onPostExecute maps to a
					// message.
					if(success.equals("1"))
					{
						JSONObject userinfo = data.getJSONObject("userinfo");
						uid = userinfo.getString("uid");
						username = userinfo.getString("username");
					} else{
						uid= data.getString("uid");
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net)
			{
				if(success.equals("1"))//注册成功后保存用户名和uid和登录一样
				{
					ToastUtil.show(Register.this, "\u6ce8\u518c\u6210\u529f");
					// These are the same preferences file and uid key that RegisterOne.onResume
					// reads to close itself once someone is logged in.
					SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("uid", uid);
					edit.putString("username", username);
					edit.commit();
					// The activity is not closed here; GetNoLoginData decides whether to show the
					// merge dialog or to finish.
					new GetNoLoginData().execute();

				}else
				{
					// 注册失败时uid为错误码
					switch(Integer.parseInt(uid))
					{
					// Codes -1 to -6 each show their own toast; any other code shows nothing. For
					// example, uid "-3" reaches case -3.
					case -1:
						Toast.makeText(getApplicationContext(), "\u7528\u6237\u540d\u5305\u542b\u654f\u611f\u5b57\u7b26",Toast.LENGTH_SHORT).show();
						break;
					case -2:
						Toast.makeText(getApplicationContext(), "\u7528\u6237\u540d\u5305\u542b\u88ab\u7cfb\u7edf\u5c4f\u853d\u7684\u5b57\u7b26",Toast.LENGTH_SHORT).show();
						break;
					case -3:
						Toast.makeText(getApplicationContext(), "\u8be5\u7528\u6237\u540d\u5df2\u88ab\u6ce8\u518c",Toast.LENGTH_SHORT).show();
						break;
					case -4:
						Toast.makeText(getApplicationContext(), "Email \u5730\u5740\u65e0\u6548",Toast.LENGTH_SHORT).show();
						break;
					case -5:
						Toast.makeText(getApplicationContext(), "\u62b1\u6b49\uff0cEmail \u5305\u542b\u4e0d\u53ef\u4f7f\u7528\u7684\u90ae\u7bb1\u57df\u540d",Toast.LENGTH_SHORT).show();
						break;
					case -6:
						Toast.makeText(getApplicationContext(), "\u8be5 Email \u5730\u5740\u5df2\u88ab\u6ce8\u518c",Toast.LENGTH_SHORT).show();
						break;
					}
				}	

			}else
			{
				Toast.makeText(Register.this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();
			}
		}

	}
	//登陆后未登陆进行过收藏数据询问是否合并
	class GetNoLoginData extends AsyncTask<String, String, String>
	{
		boolean Net=true;
		int count = 0;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadlikelist_deviceid&androidflag=1&deviceid="+MyApplication.deviceid;// подключение к url
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
			{
				Net = false;
			}else
			{
				try {
					JSONObject data = json.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					count = list.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net)
			{
				// For example, a list with 2 entries opens the merge dialog, while an empty list
				// closes the screen.
				if(count!=0){
					showAddDialog();
				}else
				{
					finish();
				}
			}else
			{
				Toast.makeText(Register.this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
	/**
	 * Fetches the register form and copies seven strings into the activity fields. There is no
	 * onPostExecute, so its only effect is those fields. It runs either through execute() or by a
	 * direct doInBackground call from DoRegister.
	 */
	class GetHiddenData extends AsyncTask<String, String, String>
	{
		boolean Net=true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "member.php?mod=register&androidflag=1";// подключение к url
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
			{
				Net = false;
			}else
			{
				try {
					JSONObject data = json.getJSONObject("data");
					// The keys are read in order, and a missing key stops at that point. The
					// values read before it stay set, and a missing username leaves it "", which
					// DoRegister then treats as failure.
					formhash = data.getString("formhash");
					referer = data.getString("referer");
					regsubmit = data.getString("regsubmit");
					username = data.getString("username");
					password = data.getString("password");
					password2 = data.getString("password2");
					email = data.getString("email");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

}
