/*
 * Shows a reply box under another user's comment and posts the reply in two network steps. Tapping
 * submit with non-blank text runs GetHidden3, which fetches the comment form data (formhash plus
 * the target thread, post and user ids) into the activity's fields. Only when that fetch succeeds
 * does it start DoSubmit3, which posts the text with those fields. One ProgressDialog spans both
 * tasks: the first task creates it, and whichever step ends the flow dismisses it. On success the
 * new comment goes back to the caller as a JSON string and the screen closes; tapping the backdrop
 * or hiding the keyboard also closes it.
 */
package com.mp.fanpian.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailComment2Return extends Activity {
	/**
	 * Built when the fields are initialized, with the activity as context; used for the network
	 * check and avatar URLs.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	
	private JSONParser jp;
	
	private RelativeLayout ycr_layout;
	private EditText ycr_edit;
	private TextView ycr_submit;
	private ImageView ycr_photo;
	private TextView ycr_old_message;
	private RelativeLayout ycr_pro;
	private EasyProgress ycr_progress;
	
	/**
	 * The reply target ids arrive as intent extras in initAttr. GetHidden3 then overwrites tid,
	 * rpid, ruid and rusername with the server's values, so the submit uses those.
	 */
	private String tid = "";
	private String rpid = "";
	private String ruid = "";
	private String rusername = "";
	private String rmessage = "";
	private String rcid = "";
	private String uid = "";
	private String username = "";
	/**
	 * Stays true until the keyboard is first seen open, so the layout passes before the keyboard
	 * appears do not close the screen.
	 */
	private boolean InputState = true;
	private ProgressDialog pd;
	
	/**
	 * Filled by GetHidden3 and sent by DoSubmit3; it stays empty until the first fetch succeeds.
	 */
	private String formhash = "";
	private String posttime = "";
	private String noticeauthor = "";
	private String noticetrimstr = "";
	private String noticeauthormsg = "";
	private String reppid = "";
	private String reppost = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.getNight(this);
		
		setContentView(R.layout.yingdan_comment_return);
		
		overridePendingTransition(R.anim.anim_detail_main_open, R.anim.alpha_have_have);
		
		jp = new JSONParser(this);
		
		initAttr();
	}
	
	/**
	 * getStringExtra returns null for a missing extra, and string concatenation would then put
	 * "null" into the request URLs.
	 */
	private void initAttr(){
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		rpid = intent.getStringExtra("rpid");
		ruid = intent.getStringExtra("ruid");
		rcid = intent.getStringExtra("rcid");
		rusername = intent.getStringExtra("rusername");
		rmessage = intent.getStringExtra("rmessage");
		uid = intent.getStringExtra("uid");
		username = intent.getStringExtra("username");
		
		ycr_layout = (RelativeLayout)findViewById(R.id.ycr_layout);
		ycr_edit = (EditText)findViewById(R.id.ycr_edit);
		ycr_submit = (TextView)findViewById(R.id.ycr_submit);
		ycr_photo = (ImageView)findViewById(R.id.ycr_photo);
		ycr_old_message = (TextView)findViewById(R.id.ycr_old_message);
		ycr_pro = (RelativeLayout)findViewById(R.id.ycr_pro);
		ycr_progress = (EasyProgress)findViewById(R.id.ycr_progress);
		ycr_progress.setVisibility(View.GONE);
		
		// A placeholder avatar is shown until the loader fills in the replied-to user's image.
		ycr_photo.setImageResource(R.drawable.noavatar_small);
		ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(ruid, "middle"), ycr_photo, true);
		ycr_old_message.setText(rmessage);
		ycr_edit.setHint("回复 " + rusername);
		ycr_edit.setHintTextColor(Color.parseColor("#cccccc"));
		
		ycr_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Input that is only whitespace counts as empty and just shows a toast. When the
				// network check fails, no task starts.
				if( ycr_edit.getText().toString().trim().equals("") ){
					Toast.makeText(getApplicationContext(), "请输入内容后进行回复", Toast.LENGTH_SHORT).show();
				}else{
					if( commonUtil.isNetworkAvailable() ){
						new GetHidden3().execute();
					}
				}
			}
		});
		
		ycr_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Close once the soft keyboard has been shown and then hidden again
		ycr_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A gap of more than 100 pixels between the root height and the layout height is
				// taken to mean the keyboard is open. For example, a root of 1920 and a layout of
				// 1100 give 820, so InputState goes false; a later layout with a gap of 100 or
				// less then finishes the activity.
				if( ycr_layout.getRootView().getHeight() - ycr_layout.getHeight() > 100 ){
					InputState = false;
				}else{
					if(!InputState){
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * First step: a GET for the comment form data. Its onPostExecute either chains to DoSubmit3 or
	 * ends the flow.
	 */
	class GetHidden3 extends AsyncTask<String, String, String> {
		boolean Net = true;
		boolean Parsed = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is made for each submit and kept in the activity field so that
			// DoSubmit3 and onDestroy can dismiss it.
			pd = new ProgressDialog(DetailComment2Return.this);
            pd.setCanceledOnTouchOutside(false);
   		 	pd.setMessage("回复中...");
   		 	pd.show();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String url = CommonUtil.SERVER_IP + "forum.php?mod=misc&action=comment&tid=" + tid + "&pid=" + rpid + "&ruid=" + ruid + "&androidflag=1";
			JSONObject jb = jp.makeHttpRequest(url, "GET", params);
			// Net is false only when no JSON comes back. A JSONException clears Parsed, so no
			// submit is sent with the earlier field values.
			if( jb == null ){
				Net = false;
			}else{
				try {
					JSONObject data = jb.getJSONObject("data");
					formhash = data.getString("formhash");
					tid = data.getString("tid");
					rpid = data.getString("pid");
					ruid = data.getString("ruid");
					rusername = data.getString("rusername");
				} catch (JSONException e) {
					Parsed = false;
					e.printStackTrace();
				}
			}
					
			return null;
		}
		
		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			// Both flags must hold. Otherwise the dialog is closed here, because DoSubmit3 will
			// not run: no response opens the network settings helper, and a parse failure shows a
			// failure toast.
			if( Net && Parsed ){
				new DoSubmit3().execute();
			}else{
				 pd.dismiss();
				 if( !Net ){
					 CommonUtil.setNetworkMethod(DetailComment2Return.this);
				 }else{
					 Toast.makeText(DetailComment2Return.this, "回复失败", Toast.LENGTH_SHORT).show();
				 }
			}
		}
	}
	
	/**
	 * Second step: POSTs the reply with the fetched formhash and ids, and returns the server's
	 * success string.
	 */
	class DoSubmit3 extends AsyncTask<String, String, String> {
		boolean Net = true;
		private String returnPid = "";
		private String returnId = "";
		
		@Override
		protected String doInBackground(String... arg0) {
			// Stays empty when there is no response or the data lacks success, so onPostExecute
			// reports failure.
			String success = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("pid", rpid));
			params.add(new BasicNameValuePair("tid", tid));
			// The text is read from the EditText at send time, on the background thread.
			params.add(new BasicNameValuePair("message", ycr_edit.getText().toString()));
			
			params.add(new BasicNameValuePair("ruid", ruid));
			params.add(new BasicNameValuePair("rusername", rusername));
			params.add(new BasicNameValuePair("rcid", rcid));
			
			String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&comment=yes&tid=" + tid + "&pid=" + rpid + "&commentsubmit=yes&infloat=yes&androidflag=1";
			JSONObject jb = jp.makeHttpRequest(url, "POST", params);
			if( jb == null ){
				Net = false;
			}else{
				try {
					JSONObject data = jb.getJSONObject("data");
					success = data.getString("success");
					
					returnPid = data.getString("pid");
					returnId = data.getString("id");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(String success) {
			super.onPostExecute(success);
			pd.dismiss();
			if( Net ){
				// Only the exact string "1" counts as success.
				if( success.equals("1") ){
					Toast.makeText(DetailComment2Return.this, "回复成功", Toast.LENGTH_SHORT).show();
					
					// Builds the new comment from local values plus the server's new pid and id,
					// so the caller can show it without reloading.
					JSONObject jb = new JSONObject();
					try {
					    jb.put("id", returnId); // post ID
					    jb.put("tid", tid);// 文章 ID 
					    jb.put("pid", returnPid); // 楼层 ID
					    jb.put("authorid", uid);// 自己ID
					    jb.put("authorphoto", commonUtil.getImageUrl(uid, "middle"));// 自己头像
					    jb.put("author", username);// 自己昵称
					    jb.put("dateline", "1秒前"); // 回复时间
					    jb.put("message", ycr_edit.getText().toString()); // 回复的内容
					    jb.put("rcid", rcid); // 原被回复的ID
					    jb.put("ruid", ruid); // 原来楼层发言人ID
					    jb.put("rusername", rusername); // 原楼层发言昵称
					    jb.put("rmessage", rmessage);// 原楼层发言内容
					} catch (JSONException e) {
					    e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.putExtra("jb", jb.toString());
					// Result code 182 carries the JSON string in the extra "jb"; the caller must
					// check for this code.
					DetailComment2Return.this.setResult(182, intent);
					
					finish();
				}else{
					Toast.makeText(DetailComment2Return.this, "回复失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(DetailComment2Return.this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing when the activity goes away during a request, for
		// example after a backdrop tap while submitting.
		if( pd != null && pd.isShowing() ){
			pd.dismiss();
		}
		if( ycr_progress != null ){
			if( ycr_progress.getVisibility() == View.VISIBLE ){
				ycr_progress.setVisibility(View.GONE);
			}
		}
	}
}
