/*
 * Adds the thread tid to the collection ctid, or removes it, as soon as the object is constructed.
 * The constructor reads the "0"/"1" tag on the row icon: "0" starts add, and any other tag starts
 * Delete. When either task gets a result of "1", it flips the tag and image and finishes the
 * context, which must therefore be an Activity. A null response goes to
 * CommonUtil.setNetworkMethod; any other result does nothing visible.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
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

/**
 * @ClassName: JoinTheYingdanMethod
 * @Description: 加入影单方法
 * 
 */
public class JoinTheYingdanMethod {
	private JSONParser jp;
	private CommonUtil commonUtil;
	private Context context;
	private ImageView image;
	private String formhash;
	private String tid;
	private String ctid;

	public JoinTheYingdanMethod(Context context, ImageView image,
			String formhash, String tid, String ctid) {
		this.context = context;
		this.image = image;
		this.formhash = formhash;
		this.tid = tid;
		this.ctid = ctid;
		jp = new JSONParser(context);
		commonUtil = new CommonUtil(context);
		// Nothing is sent when the network check fails, and the caller gets no signal.
		// image.getTag() must be set before this runs, as the adapter does on every bind.
		if (commonUtil.isNetworkAvailable()) {
			if (image.getTag().equals("0")) {
				new add().execute();
			} else {
				new Delete().execute();
			}
		}
	}

	/**
	 * POSTs formhash, tid, ctid and the addthread flags to the same addthread URL that Gethidden
	 * reads with GET; result stays "" when the data or result field is missing.
	 */
	class add extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... param) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("ctid", ctid));
			params.add(new BasicNameValuePair("addthread", "1"));
			params.add(new BasicNameValuePair("submitaddthread", "1"));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=addthread&tid="
					+ tid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (Net) {
				if (file_url.equals("1")) {
					// Tag and image are kept in step, so the next constructor call on this icon
					// picks Delete.
					image.setTag("1");
					image.setImageResource(R.drawable.join_board1);
					Toast.makeText(context, "已加入影单", Toast.LENGTH_SHORT)
							.show();
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(
							R.anim.alpha_have_have, R.anim.center_to_bottom);
				}
			} else {
				CommonUtil.setNetworkMethod(context);
			}
		}

	}

	/**
	 * Removes the thread: tid travels as the delthread value rather than as a tid field, and the
	 * collection is given by ctid.
	 */
	class Delete extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... param) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("ctid", ctid));
			params.add(new BasicNameValuePair("delthread", tid));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=delthread&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			if (Net) {
				// Only "1" counts as success; for any other result the task shows nothing and the
				// screen stays open.
				if (file_url.equals("1")) {
					image.setTag("0");
					image.setImageResource(R.drawable.join_board);
					Toast.makeText(context, "已取消", Toast.LENGTH_SHORT).show();
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(
							R.anim.alpha_have_have, R.anim.center_to_bottom);
				}
			} else {
				CommonUtil.setNetworkMethod(context);
			}
		}

	}
}
