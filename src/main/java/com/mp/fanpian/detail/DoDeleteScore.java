/*
 * Background task that asks the server to delete the rating for one tid, posting formhash and tid
 * through the given JSONParser. doInBackground ignores its arguments and always returns null. The
 * response, if any, is only printed.
 */
package com.mp.fanpian.detail;

import android.os.AsyncTask;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DoDeleteScore extends AsyncTask<String, String, String> {

	private String tid = "";
	private String formhash = "";
	private JSONParser jp;

	public DoDeleteScore(JSONParser jp, String tid, String formhash) {
		super();
		this.jp = jp;
		this.tid = tid;
		this.formhash = formhash;
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		params2.add(new BasicNameValuePair("formhash", formhash));
		params2.add(new BasicNameValuePair("tid", tid));
		params2.add(new BasicNameValuePair("threadmovieratingsubmit", "1"));
		// tid is sent both in the query string and in the POST body.
		String url = CommonUtil.SERVER_IP + "forum.php?mod=threadmovieratingcp&tid=" + tid + "&op=delete&androidflag=1";
		JSONObject js = jp.makeHttpRequest(url, "POST", params2);
		if (js != null) {
			System.out.println(js.toString());
		}
		return null;
	}
}
