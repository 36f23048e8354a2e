/*
 * Lets the user write a reply to a thread identified by the "tid", "fid" and "pid" intent extras.
 * On creation GetHidden requests the forum's reply form and stores its hidden values (formhash,
 * posttime, the notice fields, reppid, reppost) in the activity's fields. The submit button then
 * runs DoComment, which posts those values with the typed message. On success the screen closes.
 * Only when SeeDetail.nextpage is "0" is the new reply first appended to SeeDetail's static
 * adapter, so the two activities share that static state.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeComment extends Activity {
	
	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageView see_comment_back;
	private TextView see_comment_submit;
	private EditText see_comment_edit;
	/**
	 * The reply form values start empty and are filled only by a GetHidden response that parses.
	 */
	private String tid="", fid="", pid="", formhash="", posttime="", noticeauthor="", noticetrimstr="",
			noticeauthormsg="", reppid="", reppost="", message="";
	private JSONParser jp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(SeeComment.this);
		setContentView(R.layout.see_comment);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network the form values are not loaded and stay empty.
		if(commonUtil.isNetworkAvailable()){
			new GetHidden().execute();
		}
	}
	
	private void initAttr(){
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		pid = intent.getStringExtra("pid");
		
		see_comment_back = (ImageView) findViewById(R.id.see_comment_back);
		see_comment_submit = (TextView) findViewById(R.id.see_comment_submit);
		see_comment_edit = (EditText) findViewById(R.id.see_comment_edit);
		
		see_comment_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		see_comment_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network a tap does nothing; blank or whitespace-only text shows a
				// prompt instead of posting.
				if(commonUtil.isNetworkAvailable()){
					if (see_comment_edit.getText().toString().trim().equals("")) {
						ToastUtil.show(SeeComment.this, "请输入评论内容后再进行提交");
					}else {
						new DoComment().execute();
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * A failed load shows a message in onPostExecute. A submit before it finishes
	 * posts the initial empty values.
	 */
	class GetHidden extends AsyncTask<String, String, String> {
        boolean Net = true;
        /**
         * Marks a response that arrived but lacked one of the expected keys; fields read before
         * the missing key keep their new values.
         */
        boolean failed = false;

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            // Requests the reply form for tid in fid, with pid sent as reppost.
            String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply" + "&fid=" + fid + "&tid=" + tid + "&reppost=" + pid+"&androidflag=1";
            JSONObject json = jp.makeHttpRequest(url, "GET", params2);
            if (json == null) {
                Net = false;
            } else {
                try {
                    JSONObject data = json.getJSONObject("data");
                    formhash = data.getString("formhash");
                    posttime = data.getString("posttime");
                    noticeauthor = data.getString("noticeauthor");
                    noticetrimstr = data.getString("noticetrimstr");
                    noticeauthormsg = data.getString("noticeauthormsg");
                    reppid = data.getString("reppid");
                    reppost = data.getString("reppost");
                } catch (JSONException e) {
                    failed = true;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!Net) {
                CommonUtil.setNetworkMethod(SeeComment.this);
            } else if (failed) {
                ToastUtil.show(SeeComment.this, "加载失败");
            }
        }
    }

    class DoComment extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean Net = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SeeComment.this);
            pd.setMessage("发布中...");
            // Touches outside the dialog do not dismiss it while the post is in flight.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            params2.add(new BasicNameValuePair("formhash", formhash));
            params2.add(new BasicNameValuePair("posttime", posttime));
            params2.add(new BasicNameValuePair("noticeauthor", noticeauthor));
            params2.add(new BasicNameValuePair("noticetrimstr", noticetrimstr));
            params2.add(new BasicNameValuePair("noticeauthormsg", noticeauthormsg));
            params2.add(new BasicNameValuePair("reppid", reppid));
            params2.add(new BasicNameValuePair("reppost", reppost));
            params2.add(new BasicNameValuePair("fid", fid));
            params2.add(new BasicNameValuePair("tid", tid));
            // The message is read from the edit text when the task runs in the background.
            params2.add(new BasicNameValuePair("message", see_comment_edit.getText().toString()));
            // fid and tid are sent both in the URL and in the POST body, while replysubmit=yes is
            // in the URL only.
            String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&fid=" + fid + "&tid=" + tid + "&replysubmit=yes&androidflag=1";
            JSONObject json = jp.makeHttpRequest(url, "POST", params2);
            // resulf stays "" when data or success is missing, and onPostExecute treats that as a
            // failure. It is null only when Net is false, and onPostExecute checks Net before
            // calling equals.
            String resulf = "";
            if (json == null) {
                Net = false;
                resulf = null;
            } else {
                try {
                    JSONObject data = json.getJSONObject("data");
                    resulf = data.get("success").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return resulf;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before branching, so it closes on success, failure and
            // network error alike.
            pd.dismiss();
            if (Net) {
	            // Only a success value of "1" counts; "0" or "" shows the failure toast and leaves
	            // the screen open.
	            if(result.equals("1")){
	            	ToastUtil.show(SeeComment.this, "发布成功");
	            	// The new reply is added to SeeDetail's list only when its nextpage is "0";
	            	// otherwise that list is left unchanged.
	            	if (SeeDetail.nextpage.equals("0")) {
	            		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
						// The local entry takes the username and uid saved in the "userinfo"
						// preferences, using "" when either is missing, and a fixed text for
						// dateline.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("message", see_comment_edit.getText().toString());
						map.put("author", sp.getString("username", ""));
						map.put("dateline", "刚刚");
						map.put("authorimage", commonUtil.getImageUrl(sp.getString("uid", ""),"middle"));
						SeeDetail.detailAdapter.mList.add(map);
						SeeDetail.detailAdapter.notifyDataSetChanged();
					}
		        	// finish runs after every success, whether or not SeeDetail's list was
		        	// updated.
		        	finish();
	            }else{
	            	ToastUtil.show(SeeComment.this, "发布失败");
	            }
			}else{
				// A null response hands off to CommonUtil.setNetworkMethod and leaves the screen
				// open with the typed text kept for another try.
				CommonUtil.setNetworkMethod(SeeComment.this);
			}
        }
    }
}
