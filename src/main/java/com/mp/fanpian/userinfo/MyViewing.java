/*
 * Hosts a tabbed screen whose tabs each run MyViewingContent with a server list URL passed in the
 * "url" extra, plus a back button and a right-hand button that opens MySpaceMovie. onCreate
 * applies the night setting, sets the layout, builds the tabs and buttons in initAttr, and starts
 * GetMyViewingData only when the network is available. That task fetches the user's
 * published-activity list in the background, and the number of entries decides whether the right
 * button is shown. initAttr must run before the task, because the task's result is applied to
 * my_viewing_right, which initAttr binds.
 */
package com.mp.fanpian.userinfo;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyViewing extends TabActivity {
	CommonUtil commonUtil = new CommonUtil(this);
	private ImageView my_viewing_back, my_viewing_right;
	private TabHost tabHost;
	private JSONParser jp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_viewing);
		overridePendingTransition(R.anim.bottom_to_center,
				R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetMyViewingData().execute();
		}
	}

	/**
	 * Builds a tab indicator from the my_viewing_tabwidget layout with the given title as its
	 * text; each call inflates a new view, since a view can have only one parent.
	 */
	private View createView(String title) {
		View view = View.inflate(MyViewing.this, R.layout.my_viewing_tabwidget,
				null);
		TextView tv_title = (TextView) view
				.findViewById(R.id.my_viewing_tabwidget_text);
		tv_title.setText(title);
		return view;
	}

	@SuppressWarnings("deprecation")
	private void initAttr() {
		// getTabHost needs the content view set in onCreate, so initAttr must run after
		// setContentView.
		tabHost = getTabHost();
		Intent intent1 = new Intent(MyViewing.this, MyViewingContent.class);
		String url1 = CommonUtil.SERVER_IP
				+ "home.php?mod=space&do=threadactivityorder&view=me&from=space&androidflag=1";
		intent1.putExtra("url", url1);
		Intent intent2 = new Intent(MyViewing.this, MyViewingContent.class);
		String url2 = CommonUtil.SERVER_IP
				+ "home.php?mod=space&do=threadactivityorder&view=me&from=space&type=mypublish&androidflag=1";
		intent2.putExtra("url", url2);
		Intent intent3 = new Intent(MyViewing.this, MyViewingContent.class);
		String url3 = CommonUtil.SERVER_IP
				+ "home.php?mod=space&do=threadactivityorder&view=me&from=space&type=myjoin&androidflag=1";
		intent3.putExtra("url", url3);
		Intent intent4 = new Intent(MyViewing.this, MyViewingContent.class);
		String url4 = CommonUtil.SERVER_IP
				+ "home.php?mod=space&do=threadactivityorder&view=me&from=space&type=past&androidflag=1";
		intent4.putExtra("url", url4);
		// Tabs appear in addTab order, so tab1 ("参加的", loading the myjoin URL from intent3) is
		// shown first and tab2 ("发起的") loads the mypublish URL from intent2.
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(createView("参加的")).setContent(intent3));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(createView("发起的")).setContent(intent2));
		tabHost.setBackgroundColor(Color.argb(150, 22, 70, 150));
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("tab1")) {
				} else {
				}
			}
		});
		my_viewing_back = (ImageView) findViewById(R.id.my_viewing_back);
		my_viewing_right = (ImageView) findViewById(R.id.my_viewing_right);
		my_viewing_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish comes before overridePendingTransition so that this pair of animations
				// replaces the default one for the close.
				finish();
				overridePendingTransition(R.anim.alpha_have_have,
						R.anim.center_to_bottom);
			}
		});
		my_viewing_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyViewing.this, MySpaceMovie.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation pair as the back button, so both ways out look alike.
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_have_have,
				R.anim.center_to_bottom);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking: onResume and onPause are called as a pair for this activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Counts the entries the server lists for the user's published activities and turns that count
	 * into the visibility of the right button; Net records whether any JSON came back, is set in
	 * doInBackground and is read in onPostExecute.
	 */
	class GetMyViewingData extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=threadactivitymypublish&from=space&androidflag=1";
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// The count defaults to "0", so a reply that lacks data or list (a JSONException)
			// hides the right button instead of failing.
			String myupdate = "0";
			if (json == null) {
				Net = false;
				// A null result only happens together with Net set to false, so onPostExecute
				// never calls equals on null.
				myupdate = null;
				return myupdate;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					// For example, a list of 3 entries yields "3" and makes the button visible.
					myupdate = list.length() + "";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return myupdate;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (result.equals("0")) {
					my_viewing_right.setVisibility(View.GONE);
				} else {
					my_viewing_right.setVisibility(View.VISIBLE);
				}
			} else {
				// With no reply, the button keeps the visibility set by its layout, and
				// CommonUtil.setNetworkMethod is called instead.
				CommonUtil.setNetworkMethod(MyViewing.this);
			}
		}

	}

}
