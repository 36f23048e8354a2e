/*
 * Background task that switches the like state of one thread, using the like icon and count views
 * of the row it was given. The TextView's tag holds the current state: "0" means not liked and
 * sends a like, any other value sends the undo. An empty stored uid selects the device-id request
 * carrying MyApplication.deviceid; otherwise the account request is used. When data.result is "1",
 * onPostExecute flips the icon, tag and count and records the new state and count in
 * MyApplication. If MyApplication.isList is set, it also writes them into the clicked row of the
 * shared ShowingAdapter.
 */
package com.mp.fanpian.left;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DoLike extends AsyncTask<String, String, String> {

	private Context context;
	private String formhash;
	private String tid;
	private TextView textView;
	private ImageView imageView;
	/**
	 * Becomes false only when the request returns no JSON; onPostExecute then shows a network
	 * error toast.
	 */
	boolean Net = true;

	private String uid = "";
	/**
	 * Captured when the task is created, not when it finishes.
	 */
	private ShowingAdapter showingAdapter = MyApplication.showingAdapter;

	public DoLike(Context context, ImageView imageView, TextView textView,
			String tid, String formhash) {
		this.context = context;
		this.formhash = formhash;
		this.tid = tid;
		this.textView = textView;
		this.imageView = imageView;

		SharedPreferences userinfoPre = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		// Read once, when the task is built, from the "userinfo" preferences. "" selects the
		// device-id endpoints.
		uid = userinfoPre.getString("uid", "");
	}

	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		String url = null;
		// The tag must be set before execute: "0" means the thread is not yet liked.
		if (textView.getTag().toString().equals("0")) {
			if (uid.equals("")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp_deviceid&op=like&tid="
						+ tid + "&formhash=" + formhash + "&androidflag=1&deviceid="+MyApplication.deviceid;
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
		} else {
			if (uid.equals("")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp_deviceid&op=unlike&tid="
						+ tid + "&formhash=" + formhash + "&androidflag=1&deviceid="+MyApplication.deviceid;
			} else {
				// The account undo sends op=shield, while the device-id undo sends op=unlike.
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=shield&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
		}

		JSONParser jp = new JSONParser(context);
		JSONObject json = jp.makeHttpRequest(url, "GET", formparams);

		if (json == null) {
			Net = false;
			return null;
		} else {
			// flag stays "" when data or result is missing; onPostExecute then changes nothing.
			String flag = "";
			try {
				JSONObject data = json.getJSONObject("data");
				flag = data.get("result").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return flag;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (Net) {
			if (result.equals("1")) {
				if (textView.getTag().toString().equals("0")) {
					imageView.setImageResource(R.drawable.followed);
					textView.setTag("1");
					
					MyApplication.clickisLiked = "1";
					
					// An empty count is treated as 0, so the first like shows 1.
					if (textView.getText().toString().equals("")) {
						textView.setText("0");
					}
					// Also stored in MyApplication.clickCount so the list sync below writes the
					// same number.
					MyApplication.clickCount = Integer.parseInt(textView.getText().toString()) + 1;
					textView.setText(MyApplication.clickCount+"");
				} else {
					imageView.setImageResource(R.drawable.index_follow);
					textView.setTag("0");
					
					MyApplication.clickisLiked = "0";
					
					// An empty count is treated as 1, so the undo shows 0.
					if (textView.getText().toString().equals("")) {
						textView.setText("1");
					}
					MyApplication.clickCount = Integer.parseInt(textView.getText().toString()) - 1;
					textView.setText(MyApplication.clickCount+"");
				}
				if (MyApplication.isList) {
					if (showingAdapter != null) {
						// Syncs only when a row was recorded (not -1) and that row still exists,
						// e.g. position 5 needs at least 6 items.
						if (MyApplication.clickPosition != -1) {
							if (showingAdapter.mList.size() > MyApplication.clickPosition) {
								MyApplication.showingAdapter = showingAdapter;
								
								Map<String, Object> map = new HashMap<String, Object>();
								map = showingAdapter.mList
										.get(MyApplication.clickPosition);
								
								// The map taken from the list is that row's own entry; set writes
								// it back and notifyDataSetChanged redraws the row.
								map.put("isliked", MyApplication.clickisLiked);
								map.put("liketimes", MyApplication.clickCount);
								showingAdapter.mList.set(MyApplication.clickPosition, map);
								
								showingAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		} else {
			Toast.makeText(context,"网络连接异常" , Toast.LENGTH_SHORT).show();
		}
	}
}
