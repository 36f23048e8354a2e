/*
 * Posts a reply to a forum thread in two network steps that share this object's fields.
 * GetHiddenData stores the thread, forum and post ids, then fetches the reply form's hidden values
 * into the fields. DoCommentSubmit posts those values together with the message text. Each step
 * runs as its own AsyncTask and is silently skipped when no network is available, and nothing
 * orders the two tasks, so the submit sends whatever the hidden fields hold when it runs.
 */
package com.mp.fanpian.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentComment {

	private Context context;
	private JSONParser jp;
	private CommonUtil commonUtil;
	
	/**
	 * These hidden form values are filled by GetHidden and posted as they are by DoComment. They
	 * stay empty strings until a fetch succeeds.
	 */
	private String formhash = "";
	private String posttime = "";
	private String noticeauthor = "";
	private String noticetrimstr = "";
	private String noticeauthormsg = "";
	private String reppid = "";
	private String reppost = "";
	
	/**
	 * These ids are set by GetHiddenData and reused in both request URLs; message is set by
	 * DoCommentSubmit.
	 */
	private String tid = "";
	private String fid = "";
	private String pid = "";
	private String message = "";
	
	public CommentComment(Context context) {
		this.context = context; 
		jp = new JSONParser(context);
		commonUtil = new CommonUtil(context);
	}
	
	public void GetHiddenData(String tid, String fid, String pid) {
		this.tid = tid; this.fid = fid; this.pid = pid;
		if(commonUtil.isNetworkAvailable()) {
			new GetHidden().execute();
		}
	}

	public void DoCommentSubmit(String message) {
		this.message = message;
		if(commonUtil.isNetworkAvailable()) {
			new DoComment().execute();
		}
	}
	
	class DoComment extends AsyncTask<String, String, String> {
		
		/**
		 * Written on the background thread and read in onPostExecute after doInBackground has
		 * returned.
		 */
		boolean Net = true;
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		@Override
		protected String doInBackground(String... args) {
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
			
			// fid and tid are sent both in the query string and in the POST body.
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=reply&fid="+fid+"&tid="+
					tid+"&replysubmit=yes&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if(json==null) {
				Net = false;
				return null;
			}
			String result = "";
			try {
				JSONObject jsonObj = json.getJSONObject("data");
				// A missing data object or success key throws JSONException, which leaves result
				// as the empty string rather than null.
				result = jsonObj.get("success").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed whatever the result, and the returned success value is not
			// acted on otherwise.
			pd.dismiss();
			// Only a null response triggers setNetworkMethod; a server answer skips it.
			if(!Net) {
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
	
	// Loads the hidden form fields required for submitting a reply
	class GetHidden extends AsyncTask<String, String, String> {

		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The reppost parameter in this URL carries the pid passed to GetHiddenData.
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=reply&fid="+fid+"&tid="+
					tid+"&reppost="+pid+"&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null) {
				Net = false;
			} else {
				try {
					// Keys are read in order, so if one is missing, the fields before it keep
					// their new values and the ones after it keep their old values.
					JSONObject jsonObj = json.getJSONObject("data");
					formhash = jsonObj.getString("formhash");
					posttime = jsonObj.getString("posttime");
					noticeauthor = jsonObj.getString("noticeauthor");
					noticetrimstr = jsonObj.getString("noticetrimstr");
					noticeauthormsg = jsonObj.getString("noticeauthormsg");
					reppid = jsonObj.getString("reppid");
					reppost = jsonObj.getString("reppost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
		
	}
}
