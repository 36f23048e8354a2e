/*
 * Sends one GET that follows or unfollows a forum collection, choosing the operation from state;
 * the constructor only stores its inputs and the caller must call execute.
 */
package com.mp.fanpian.salon;

import android.content.Context;
import android.os.AsyncTask;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SalonFollow extends AsyncTask<String, String, String> {

	private JSONParser jp;
	private String state = "0";// 为1的时候是已收藏，点击时发起取消请求
	private String ctid = "";
	private String formhash = "";

	public SalonFollow(Context context, String state, String ctid,
			String formhash) {
		jp = new JSONParser(context);
		this.state = state;
		this.ctid = ctid;
		this.formhash = formhash;
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		String json;
		// Any state other than "0", not just "1", selects the op=unfo URL.
		if (state.equals("0"))
			json = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=follow&op=follow&ctid="
					+ ctid + "&androidflag=1";
		else
			json = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=follow&op=unfo&ctid="
					+ ctid + "&androidflag=1";
		// The returned JSON is discarded and null is returned, so the caller learns nothing of the
		// result.
		jp.makeHttpRequest(json, "GET", p);
		return null;
	}
}
