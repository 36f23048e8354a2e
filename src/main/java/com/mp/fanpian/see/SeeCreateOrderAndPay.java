/*
 * Joins a movie event by placing a zero-price order over forum.php's threadorder endpoint in three
 * server round trips. On creation, GetHidden fetches the form hash and event details into activity
 * fields and fills the form, or closes the screen when the server returns an error code. Tapping
 * submit checks the phone number, then DoSubmit posts the order and keeps the returned orderid,
 * and on success chains DoZeroPay, which settles that order and opens MyTicket. Each task reads
 * fields written by the one before it: formhash comes from GetHidden and orderid from DoSubmit.
 */
package com.mp.fanpian.see;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.MyTicket;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeCreateOrderAndPay extends SwipeBackActivity {
	
	private CommonUtil commonUtil = new CommonUtil(SeeCreateOrderAndPay.this);
	
	/**
	 * Shared state between the tasks: tid, image and moviescore come from the launching intent,
	 * GetHidden fills formhash and the display fields, and DoSubmit fills orderid, so later tasks
	 * read these fields instead of receiving values.
	 */
	private String tid = "",formhash = "",moviescore = "",image = "",movietitle = "",movieactivitystarttime ="",moviespacetitle ="",buyerphone = "",orderid = "";
	private ImageView scop_back,scop_movie_image,scop_phone_cancel;
	private TextView scop_movie_title,scop_movie_score,scop_movie_time,scop_space_name,scop_submit;
	private RatingBar scop_movie_star;
	private EditText scop_phone;
	private RelativeLayout scop_pro;
	private EasyProgress scop_progress;
	
	private JSONParser jp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.see_create_order_pay);
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network the fetch never starts, so the form stays unfilled and formhash stays
		// empty.
		if(commonUtil.isNetworkAvailable()){
			new GetHidden().execute();
		}
	}
	
	private void initAttr(){
		tid = getIntent().getStringExtra("tid");
		image = getIntent().getStringExtra("image");
		moviescore = getIntent().getStringExtra("moviescore");
		scop_back = (ImageView)findViewById(R.id.scop_back);
		scop_movie_image = (ImageView)findViewById(R.id.scop_movie_image);
		scop_phone_cancel = (ImageView)findViewById(R.id.scop_phone_cancel);
		scop_movie_title = (TextView)findViewById(R.id.scop_movie_title);
		scop_movie_score = (TextView)findViewById(R.id.scop_movie_score);
		scop_movie_time = (TextView)findViewById(R.id.scop_movie_time);
		scop_space_name = (TextView)findViewById(R.id.scop_space_name);
		scop_submit = (TextView)findViewById(R.id.scop_submit);
		scop_movie_star = (RatingBar)findViewById(R.id.scop_movie_star);
		scop_phone = (EditText)findViewById(R.id.scop_phone);
		scop_pro = (RelativeLayout)findViewById(R.id.scop_pro);
		scop_progress = (EasyProgress)findViewById(R.id.scop_progress);
		
		scop_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
		scop_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scop_phone.setCursorVisible(true);
			}
		});
		
		scop_phone_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scop_phone.setText("");
				scop_phone.setCursorVisible(true);
				CommonUtil.showSoftKeyBoard(scop_phone);
			}
		});
		
		// Both the network check and the phone check must pass before an order is posted; a failed
		// phone check shows its own toast.
		scop_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(commonUtil.isNetworkAvailable()){
					if(isMobileNO()){
						new DoSubmit().execute();
					}
				}
			}
		});
	}
	
	/**
	 * Accepts exactly 11 digits starting with 1, because matches() must cover the whole string:
	 * "13812345678" passes, while "1381234567" and " 13812345678" fail since the text is not
	 * trimmed for matching. Blank and non-matching input show the same toast and both return
	 * false.
	 */
	private boolean isMobileNO() {
		String mobiles = scop_phone.getText().toString();
        String telRegex = "[1][0123456789]\\d{9}";
        if (mobiles.trim().equals(""))
        		Toast.makeText(SeeCreateOrderAndPay.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
        else if(mobiles.matches(telRegex))
        		return true;
        else Toast.makeText(SeeCreateOrderAndPay.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Creates the order; Net records whether any response arrived, so onPostExecute can tell a
	 * dropped connection from a rejected order.
	 */
	class DoSubmit extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args){
			JSONObject json = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash",formhash));
			params.add(new BasicNameValuePair("tid",tid));
			// One unit at zero price and zero extra charge, which is why the follow-up pay call in
			// DoZeroPay sends no amount.
			params.add(new BasicNameValuePair("unitprice", "0"));
			params.add(new BasicNameValuePair("unitcount", "1"));
			params.add(new BasicNameValuePair("extprice", "0"));
			SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			// Buyer name comes from the saved login preferences, or an empty string if none is
			// stored.
			params.add(new BasicNameValuePair("buyername",sp.getString("username", "")));
			params.add(new BasicNameValuePair("buyerphone",scop_phone.getText().toString()));
			params.add(new BasicNameValuePair("ordercreatesubmit","1"));
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadorder&tid=" + tid + "&androidflag=1";
			json = jp.makeHttpRequest(url, "POST", params);
			if(json == null) {
				Net = false;
				return null;
			}
			try {
				JSONObject datas = json.getJSONObject("data");
				// orderid is set only when result is "1"; any other result or a missing key leaves
				// the field unchanged, and the method returns it either way.
				if(datas.getString("result").equals("1")){
					orderid = datas.getString("orderid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return orderid;
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(Net){
				// result is non-null here because Net is true; an empty orderid means the server
				// did not create the order.
				if(!result.equals("")){
					// Chained only after the order exists, because DoZeroPay reads the orderid
					// field set above.
					new DoZeroPay().execute();
				}
				else{
					Toast.makeText(SeeCreateOrderAndPay.this,"参加失败", Toast.LENGTH_SHORT).show();
				}
			}else
				CommonUtil.setNetworkMethod(SeeCreateOrderAndPay.this);
		}
		
	}
	
	/**
	 * Settles the new order with paytype 1, reusing formhash from GetHidden and orderid from
	 * DoSubmit.
	 */
	class DoZeroPay extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args){
			JSONObject json = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash",formhash));
			params.add(new BasicNameValuePair("orderid",orderid));
			params.add(new BasicNameValuePair("paytype","1"));
			params.add(new BasicNameValuePair("ordereditsubmit","1"));
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadorder&op=edit&from=orderpay&orderid=" + orderid + "&androidflag=1";
			json = jp.makeHttpRequest(url, "POST", params);
			if(json == null) {
				Net = false;
				return null;
			}
			String dopayresult = "";
			try {
				// If data or result is missing, dopayresult stays empty and onPostExecute shows
				// the failure toast.
				dopayresult = json.getJSONObject("data").getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dopayresult;
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(Net){
				if(result.equals("1")){
					// Records success in the application-wide orderstatus field before opening the
					// ticket screen with the same orderid.
					MyApplication.orderstatus = "1";
					Toast.makeText(SeeCreateOrderAndPay.this,"已参加", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(SeeCreateOrderAndPay.this,MyTicket.class);
					intent.putExtra("orderid", orderid);
					startActivity(intent);
					// Closing this screen keeps Back from returning to the already submitted form.
					finish();
				}
				else{
					Toast.makeText(SeeCreateOrderAndPay.this,"参加失败", Toast.LENGTH_SHORT).show();
				}
			}else
				CommonUtil.setNetworkMethod(SeeCreateOrderAndPay.this);
		}
	}
	
	/**
	 * Loads the order form: the GET answers with either the order details under data or only an
	 * error code in data.result.
	 */
	class GetHidden extends AsyncTask<String, String, String>{
		boolean Net = true;
		
		@Override
		protected String doInBackground(String... args){
			
			JSONObject json = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadorder&tid=" + tid + "&androidflag=1";
			json = jp.makeHttpRequest(url, "GET", params);
			if(json == null) { 
				Net = false;
				return null;
			}
			String result = "";
			try {
				JSONObject orderinfo = json.getJSONObject("data");
				formhash = orderinfo.getString("formhash");
				movietitle = orderinfo.getString("movietitle");
				movieactivitystarttime = orderinfo.getString("movieactivitystarttime");
				moviespacetitle = orderinfo.getString("moviespacetitle");
				buyerphone = orderinfo.getString("buyerphone");
			} catch (JSONException e) {
				// No order info: the server sent an error code instead
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return result;
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// The spinner is hidden for every outcome, including the no-network branch.
			scop_progress.setVisibility(View.GONE);
			if(Net){
				// Any non-empty code closes the screen; codes other than the five listed close it
				// with no message.
				if(!result.equals("")){
					if(result.equals("-1")){
						Toast.makeText(SeeCreateOrderAndPay.this, "当前用户未登录",Toast.LENGTH_SHORT).show();
					}
					else if(result.equals("-2")){
						Toast.makeText(SeeCreateOrderAndPay.this, "观影发起人本人不能下订单",Toast.LENGTH_SHORT).show();
					}
					else if(result.equals("-3")){
						Toast.makeText(SeeCreateOrderAndPay.this, "已经下过订单",Toast.LENGTH_SHORT).show();
					}
					else if(result.equals("-5")){
						Toast.makeText(SeeCreateOrderAndPay.this, "观影预定时间已过期",Toast.LENGTH_SHORT).show();
					}
					else if(result.equals("-6")){
						Toast.makeText(SeeCreateOrderAndPay.this, "观影名额已满",Toast.LENGTH_SHORT).show();
					}
					finish();
				}else{
					scop_pro.setVisibility(View.GONE);
					scop_movie_title.setText(movietitle);
					scop_movie_time.setText(movieactivitystarttime);
					scop_space_name.setText(moviespacetitle);
					scop_phone.setText(buyerphone);
					// Shows the placeholder first so the async image load replaces it rather than
					// leaving a stale picture.
					scop_movie_image.setImageResource(R.drawable.empty_photo);
					ImageLoader.getInstance().loadImage(image, scop_movie_image,true);
					scop_movie_score.setText(moviescore + "分");
					// Halves the score for the star bar, for example "8.6" becomes 4.3 stars; an
					// empty score shows 0 stars.
					if(!moviescore.equals("")){
						float fscore = Float.parseFloat(moviescore);
						scop_movie_star.setRating(fscore/2);
					}else{
						scop_movie_star.setRating(0);
					}
				}
			}else
				CommonUtil.setNetworkMethod(SeeCreateOrderAndPay.this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view on teardown if it is still showing.
		if(scop_progress != null){
			if(scop_progress.getVisibility() == View.VISIBLE){
				scop_progress.setVisibility(View.GONE);
			}
		}
	}
}
