/*
 * Runs a login screen that posts a username and password to the forum server and saves the
 * signed-in user locally. When the screen is built, GetHiddenData fetches form tokens into
 * activity fields. The login button checks the inputs with doLoginVoid, then DoLogin posts those
 * tokens with the credentials. On success DoLogin saves uid, username and phone in the "userinfo"
 * preferences, identifies the user to Zhuge analytics, starts PostCity and postUmeng, and closes
 * the screen. The other tasks send merge, clear or list requests keyed by the device id, and some
 * of them empty the "oldData" preferences when the server answers "1".
 */
package com.mp.fanpian.userinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back button, the register button and system back each pair finish with the
 * left_to_center/center_to_right animation, which reverses the entry animation set in onCreate.
 */
public class Login extends SwipeBackActivity {
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Created only in onCreate's layout branch. Every task below calls it, so no task may start
	 * before that branch has run.
	 */
	private JSONParser jp;
	private ImageView login_back;
	private EditText login_username;
	private EditText login_userpass;
	private TextView login_getpass;
	private Button do_login;
	private Button login_doregister;
	
    /**
     * GetHiddenData fills these, and they are posted with every login and city update. They stay
     * empty until that response is stored, and DoLogin fetches them again if formhash is empty.
     */
    private String formhash = "";
    private String referer = "";
    private String loginhash = "";
    
	/**
	 * Written by DoLogin.doInBackground from the login response. A success value of "1" marks a
	 * valid login and is the only case in which the fields after it are filled.
	 */
	private String success = "";
    private String uid = "";
    private String username = "";
    private String phone = "";
    /**
     * Counts arrive as strings. Both "" and "0" mean there is nothing to merge.
     */
    private String countlikedata = "";
    private String countvisitdata = "";
    /**
     * Picked in DoLogin.onPostExecute, and the like count wins. For example, countlikedata "3"
     * with countvisitdata "5" selects the liked-films message.
     */
    private String showmessage = "";
	
	/**
	 * Without a "from" extra the activity opens RegisterStepOne and finishes at once, so in that
	 * case no layout, parser or listeners are set up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if(getIntent().getStringExtra("from")==null){
			startActivity(new Intent(this,RegisterStepOne.class));
			this.finish();
		}else{
			// Called before setContentView, so it runs before the layout is inflated.
			CommonUtil.getNight(this);		
			setContentView(R.layout.login);
			overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
			jp = new JSONParser(this);			
			initAttr();//初始化布局
		}
	}
	/**
	 * Binds the views, attaches every click and text listener, and then starts the token fetch.
	 */
	private void initAttr() {
		login_back = (ImageView) findViewById(R.id.login_back);
		login_username = (EditText) findViewById(R.id.login_username);
		login_userpass = (EditText) findViewById(R.id.login_userpass);		
		login_getpass = (TextView) findViewById(R.id.login_getpass);
		
        // Only the username field reacts. A non-empty value is centred, and clearing it returns
        // the alignment to the left.
        login_username.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            	if(!login_username.getText().toString().equals("")){
            		login_username.setGravity(Gravity.CENTER_HORIZONTAL);
            	}else{
            		login_username.setGravity(Gravity.LEFT);
            	}
            }       
        });
        
        login_username.setHintTextColor(Color.parseColor("#cccccc"));
        login_userpass.setHintTextColor(Color.parseColor("#cccccc"));
		
		do_login = (Button) findViewById(R.id.do_login);
		login_doregister = (Button) findViewById(R.id.login_doregister);
		
		login_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(getApplicationContext(), "V3.1_点击关闭登陆页按钮");
				Login.this.finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});	
		// No task starts when the network check fails or when either field is blank, so the button
		// is never disabled in those cases.
		do_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(getApplicationContext(), "V3.1_点击登录按钮");
				if(commonUtil.isNetworkAvailable()){
					if(doLoginVoid()){
						new DoLogin().execute();
					}
				}
			}
		});
		
		// Closes this screen only and opens nothing new, so the user lands on whatever activity
		// lies below.
		login_doregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		// LossPass is opened without finishing this screen, so Login stays underneath and is still
		// there on return.
		login_getpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(getApplicationContext(), "V3.1_点击忘记密码按钮");
				Intent intent = new Intent(Login.this,LossPass.class);
				startActivity(intent);
			}
		});
		// The form tokens are fetched here if the network is up when the screen is built, and
		// again by DoLogin if they are still missing.
		if(commonUtil.isNetworkAvailable()){
			new GetHiddenData().execute();
		}
	}
	/**
	 * Logs the event and applies the same exit animation as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		ZhugeSDK.getInstance().onEvent(getApplicationContext(), "V3.1_点击系统关闭登陆页按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	/**
	 * 效验表单
	 */
	private boolean doLoginVoid(){
		boolean doOrNo = true;
		if(login_username.getText().toString().trim().equals("") || login_userpass.getText().toString().trim().equals("")){
			doOrNo = false;
			ToastUtil.show(this, "用户名和密码都不能为空");
		}
		return doOrNo;
	}
	/**
	 * Starts both merge requests. Only DoAdd has a UI-thread step, and that step closes the
	 * screen.
	 */
	public void showAddDialog() {
		if(commonUtil.isNetworkAvailable()){
			new DoAdd1().execute();
			new DoAdd().execute();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The SDK is initialised on every resume, before any of the click handlers can log events.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Sends the merge request for the device's liked data. With no onPostExecute, neither the
	 * result nor Net is read after the request.
	 */
	class DoAdd1 extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikedatamerge&op=merge&androidflag=1&deviceid="+MyApplication.deviceid;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			// A null response from the parser marks a failed request, so the task returns null.
			if(json==null){
				Net = false;
				result = null;
			}else{
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
	/**
	 * Sends the merge request for the device's visit data. Whatever the outcome, onPostExecute
	 * closes the screen.
	 */
	class DoAdd extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=threadvisitdatamerge&op=merge&androidflag=1&deviceid="+MyApplication.deviceid;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net = false;
				result = null;
			}else{
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
	        	// After a parse error the result is still "", so the check is false and "oldData"
	        	// is kept.
	        	if(result.equals("1")){
	        		SharedPreferences user = getSharedPreferences("oldData", MODE_PRIVATE);
	        		SharedPreferences.Editor editor = user.edit();	        		
	        		editor.clear();	 
	        		editor.commit();       		
	        	}
			}
			Login.this.finish();
		}
	}
	/**
	 * Same request shape as DoAdd1, but with op=clear for the liked data.
	 */
	class DoClear1 extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikedatamerge&op=clear&androidflag=1&deviceid="+MyApplication.deviceid;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net = false;
				result = null;
			}else{
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			return result;
		}
	}
	/**
	 * Clears the device's visit data. A network failure shows a toast, and the screen closes in
	 * every case.
	 */
	class DoClear extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=threadvisitdatamerge&op=clear&androidflag=1&deviceid="+MyApplication.deviceid;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net = false;
				result = null;
			}else{
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
	        	if(result.equals("1")){	        		
	        		SharedPreferences user = getSharedPreferences("oldData", MODE_PRIVATE);
	        		SharedPreferences.Editor editor = user.edit();	        		
	        		editor.clear();	 
	        		editor.commit();
	        	}
			}else{	
				Toast.makeText(Login.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			Login.this.finish();
		}
	}
	/**
	 * Returns nothing; its output is the three token fields. initAttr runs it asynchronously, and
	 * DoLogin calls its doInBackground directly as a synchronous retry.
	 */
	class GetHiddenData extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "member.php?mod=register&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net = false;
			}else{
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					referer = data.getString("referer");
					loginhash = data.getString("loginhash");
				} catch (JSONException e) {
					// Resetting formhash makes DoLogin treat the tokens as missing. referer or
					// loginhash may keep values parsed before the error, but an empty formhash
					// blocks the login.
					formhash = "";
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	/**
	 * Posts the credentials and turns the response into one of three outcomes: a network error,
	 * wrong credentials, or a stored login.
	 */
	class DoLogin extends AsyncTask<String, String, String>{
		boolean Net = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button stops repeated submissions while a request is in flight. Both
			// failure branches restore the button, and success closes the screen.
			do_login.setText("登录中...");
			do_login.setEnabled(false);
		}
		@Override
		protected String doInBackground(String... params) {			
			// Calling doInBackground directly runs the token fetch on this worker thread and
			// blocks until it ends, so the check below sees its result.
			if(formhash.equals("")){
				new GetHiddenData().doInBackground();
			}
			// If the retry also leaves formhash empty, the login is reported as a network error
			// and the login post is never sent.
			if(formhash.equals("")){
				Net = false;
				return null;
			}
			List<NameValuePair> pararm = new ArrayList<NameValuePair>();
			pararm.add(new BasicNameValuePair("formhash", formhash));
			pararm.add(new BasicNameValuePair("referer", referer));
			pararm.add(new BasicNameValuePair("loginhash", loginhash));
			
			pararm.add(new BasicNameValuePair("loginsubmit", "yes"));
			pararm.add(new BasicNameValuePair("loginfield", "username"));
			// The credentials are posted exactly as typed; the trimming happens only inside
			// doLoginVoid's blank check.
			pararm.add(new BasicNameValuePair("username", login_username.getText().toString()));
			pararm.add(new BasicNameValuePair("password", login_userpass.getText().toString()));
			
			pararm.add(new BasicNameValuePair("deviceid", MyApplication.deviceid));
			// Sends the login as a POST request with the token fields, the credentials and the
			// device id as form parameters.
			String url = CommonUtil.SERVER_IP + "member.php?mod=logging&action=login&androidflag=1&regandlgn=regandlgn&mobile=0";
			JSONObject json = jp.makeHttpRequest(url, "POST", pararm);
			if(json==null){
				Net = false;
			}else{
				try {
					// These fields are written here on the background thread and read in
					// onPostExecute, which AsyncTask runs after this method returns. The other
					// fields are read only when success is "1". A parse error sets Net to false,
					// so nothing is stored.
					JSONObject data = json.getJSONObject("data");
					success = data.getString("success");
					if(success.equals("1")){
						uid = data.getString("uid");
						username = data.getString("username");
						phone = data.getString("phone");
						countlikedata = data.getString("countlikedata");
						countvisitdata = data.getString("countvisitdata");
					}
				} catch (JSONException e) {
					Net = false;
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Net false shows the network toast. A response with any success value other than "1"
			// is reported as a wrong username or password.
			if(Net){
				if(success.equals("1")){
					ToastUtil.show(Login.this, "登录成功");
				    JSONObject eventObject=new JSONObject();
				    try {
				    	eventObject.put("name", username);
				    	eventObject.put("uid", uid);
				    	eventObject.put("mobile", phone);
						// The avatar URL is built from the uid with the size "middle".
						eventObject.put("avatar", commonUtil.getImageUrl(uid, "middle"));					
					} catch (JSONException e) {
						e.printStackTrace();
					}				    
				    ZhugeSDK.getInstance().identify(getApplicationContext(), uid, eventObject);
					
					// PostCity reads the uid from these preferences. commit writes synchronously,
					// so the uid is stored before PostCity is started below.
					SharedPreferences user = getSharedPreferences("userinfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = user.edit();
	        		editor.putString("uid", uid);
	        		editor.putString("username", username);	
	        		editor.putString("phone", phone);
	        		editor.commit();
	        		
					// For example, countlikedata "0" with countvisitdata "2" skips the first
					// branch and selects the visited-films message. Two values of "0" leave the
					// message empty.
					if(!countlikedata.equals("") && !countlikedata.equals("0")){
						showmessage = "您在未登录的状态下有收藏影片，是否将收藏的电影合并到当前登录账户中？";
					}else if(!countvisitdata.equals("") && !countvisitdata.equals("0")){
						showmessage = "您在未登录的状态下有翻过的影片，是否将翻过的电影合并到当前登录账户中？";
					}else{
						showmessage = "";
					}
					// Both tasks are started before finish and keep a reference to Login.this, so
					// they keep running after the screen closes.
					new PostCity().execute();	
					new postUmeng().execute();
					Login.this.finish();
				}else{
					ToastUtil.show(Login.this, "用户名或密码错误");
					do_login.setEnabled(true);
					do_login.setText("登录");
				}
			}else{
				Toast.makeText(Login.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				do_login.setEnabled(true);
				do_login.setText("登录");
			}
		}
	}
	/**
	 * Updates the member's city. It reads the uid from "userinfo" and sends nothing when the uid
	 * is empty. The city id comes from the "selectcity" preferences, with MyApplication.cityid as
	 * the fallback, and formhash travels in the query string rather than the POST body.
	 */
	class PostCity extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pararm = new ArrayList<NameValuePair>();
			String uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
			if(!uid.equals("")){
		    	String url = CommonUtil.SERVER_IP + "home.php?mod=spacecp&ac=updatemember&cityid="
		    				+getSharedPreferences("selectcity", MODE_PRIVATE).getString("cityid", MyApplication.cityid)
		    				+"&formhash="+formhash+"&androidflag=1";
		    	JSONObject json = jp.makeHttpRequest(url, "POST", pararm);
		        if(json==null){
		            Net = false;
		        }
			}
			return null;
		}
	}
	/**
	 * Counts the entries in the device's visit list. The screen closes only when the request
	 * succeeded and the count is 0; a parse error leaves the count at 0 and also closes it.
	 */
	class GetNoLoginData extends AsyncTask<String, String, String>{
		boolean Net = true;
		int count = 0 ;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();		
			String url = CommonUtil.SERVER_IP+"forum.php?mod=threadvisitlist_deviceid&androidflag=1&deviceid="+MyApplication.deviceid;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net = false;
			}else{				
				try {
					JSONArray list = json.getJSONObject("data").getJSONArray("list");
					count = list.length();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				if(count==0){
					Login.this.finish();
				}
			}else{
				Toast.makeText(Login.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Posts this device's Umeng registration id with type "2". The response is not read.
	 */
	class postUmeng extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", UmengRegistrar.getRegistrationId(Login.this)));
			params.add(new BasicNameValuePair("type", "2"));
			params.add(new BasicNameValuePair("submit", "1"));
			String url = CommonUtil.SERVER_IP + "misc.php?mod=pushdevicetoken&do=addtoken"+"&action=submit&androidflag=1";
			jp.makeHttpRequest(url, "POST", params);
			return null;
		}
	}
}
