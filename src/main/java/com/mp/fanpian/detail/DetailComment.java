/*
 * Posts a reply to a thread post in two steps. GetHiddenData stores tid, fid and pid and fetches
 * the reply form's hidden values (formhash, posttime, notice fields, reppid, reppost) into fields.
 * DoCommentSubmit then posts those fields with the message text. Both tasks share the fields and
 * nothing makes the submit wait for the fetch, so a submit sent before the fetch finishes carries
 * the empty-string defaults.
 */
package com.mp.fanpian.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailComment{
	
	private Context context;
	
	private JSONParser jp;
	
	private CommonUtil commonUtil;
	
	private String tid = "";
	private String fid = "";
	private String pid = "";
	private String formhash = "";
	private String posttime = "";
	private String noticeauthor = "";
	private String noticetrimstr = "";
	private String noticeauthormsg = "";
	private String reppid = "";
	private String reppost = "";
	private String message = "";
	
	public DetailComment(Context context) {
		this.context = context;
		jp = new JSONParser(context);
		commonUtil = new CommonUtil(context);
	}
	
	/**
	 * Stores the target ids and starts the fetch. Without network nothing is fetched, and the
	 * hidden fields keep their previous values.
	 */
	public void GetHiddenData(String tid, String fid, String pid) {
		this.tid = tid;
		this.fid = fid;
		this.pid = pid;
		if(commonUtil.isNetworkAvailable()) {
			new GetHidden().execute();
		}
	}
	
	/**
	 * Keeps the message for DoComment. Without network nothing is sent and no message is shown.
	 */
	public void DoCommentSubmit(String message) {
		this.message = message;
		if(commonUtil.isNetworkAvailable()) {
			new DoComment().execute();
		}
	}
	
	class GetHidden extends AsyncTask<String, String, String> {
		
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=reply&fid="+fid+"&tid="+tid+"&reppost="+pid+"&androidflag=1";
			
			JSONObject object = jp.makeHttpRequest(url, "GET", params);
			
			// A missing key stops at that key: fields assigned before it keep the new values, and
			// later ones keep their old ones.
			if(object == null) {
				Net = false;
			}else {
				try {
					JSONObject Data = object.getJSONObject("data");
					formhash = Data.getString("formhash");
					posttime = Data.getString("posttime");
					noticeauthor = Data.getString("noticeauthor");
					noticetrimstr = Data.getString("noticetrimstr");
					noticeauthormsg = Data.getString("noticeauthormsg");
					reppid = Data.getString("reppid");
					reppost = Data.getString("reppost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// Always returns null, because the results live in the shared fields and no
			// onPostExecute is defined.
			return null;
		}
		
	}
	
	class DoComment extends AsyncTask<String, String, String> {

		ProgressDialog pd;
		
		boolean Net = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog ignores outside touches and is dismissed in onPostExecute
			// whatever the outcome.
			pd = new ProgressDialog(context);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("发布中...");
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("posttime", posttime));
			params.add(new BasicNameValuePair("noticeauthor", noticeauthor));
			params.add(new BasicNameValuePair("noticetrimstr", noticetrimstr));
			params.add(new BasicNameValuePair("noticeauthormsg", noticeauthormsg));
			params.add(new BasicNameValuePair("reppid", reppid));
			params.add(new BasicNameValuePair("reppost", reppost));
			params.add(new BasicNameValuePair("fid", fid));
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("message", message));
			
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=reply&fid="+fid+"&tid="+tid+"&replysubmit=yes&androidflag=1";
			
			JSONObject object = jp.makeHttpRequest(url, "POST", params);
			
			String result = null;
			
			if(object == null) {
				Net = false;
			}else {
				result = "";
				try {
					// get plus toString turns any JSON type into a string, and only "1" counts as
					// success.
					result = object.getJSONObject("data").get("success").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if(Net) {
				if(result.equals("1")) {
					Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
