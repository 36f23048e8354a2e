/*
 * Hosts two tabs, each running its own activity under a custom indicator view. MySpace runs with
 * type "on" under a left-styled indicator, and MySpaceFollow runs with type "host" under a
 * right-styled one. A back image finishes the activity with the same exit animation pair that
 * onBackPressed uses, and a bottom TextView opens MyBills. That TextView is also kept in a public
 * static field, which onDestroy clears only while it still belongs to this instance.
 */
package com.mp.fanpian.userinfo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpaceTab extends TabActivity {
	private CommonUtil commonUtil = new CommonUtil(this);
	private TabHost tabHost;
	private ImageView my_space_tab_back;
	/**
	 * Public and static, so it is reachable without a reference to this instance; it points
	 * at this activity's view until the activity is destroyed.
	 */
	public static TextView my_space_tab_bottom;
	private JSONParser jp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_space_tab);
		overridePendingTransition(R.anim.bottom_to_center,
				R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
	}

	/******* 自定义tab的布局 ******/
	private View createHdView(String str) { // 定义左边tab标题
		// Inflates the left-hand indicator layout and sets its title text. createMddView does the
		// same with the right-hand layout, which gives the two tabs different looks.
		View view = View.inflate(this, R.layout.tabstyle_left, null);
		TextView tv = (TextView) view.findViewById(R.id.style_left_title);
		tv.setText(str);
		return view;
	}

	private View createMddView(String str) {// 定义右边tab标题
		View view = View.inflate(this, R.layout.tabstyle_right, null);
		TextView tv = (TextView) view.findViewById(R.id.style_right_title);
		tv.setText(str);
		return view;
	}

	private void initAttr() {
		// Tabs appear in addTab order: tabA first, tabB second.
		tabHost = getTabHost();
		Intent intent_A = new Intent(this, MySpace.class);
		intent_A.putExtra("type", "on");
		Intent intent_B = new Intent(this, MySpaceFollow.class);
		intent_B.putExtra("type", "host");
		tabHost.addTab(tabHost
				.newTabSpec("tabA")
				.setIndicator(createHdView("我创建的"))
				.setContent(intent_A));
		tabHost.addTab(tabHost
				.newTabSpec("tabB")
				.setIndicator(createMddView("我关注的"))
				.setContent(intent_B));
		my_space_tab_back = (ImageView) findViewById(R.id.my_space_tab_back);
		// Assigning the static field replaces any reference another instance left there.
		my_space_tab_bottom = (TextView) findViewById(R.id.my_space_tab_bottom);
		my_space_tab_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MySpaceTab.this.finish();
				overridePendingTransition(R.anim.alpha_have_have,
						R.anim.center_to_bottom);
			}
		});
		my_space_tab_bottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MySpaceTab.this, MyBills.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_have_have,
				R.anim.center_to_bottom);
	}

	@Override
	protected void onDestroy() {
		// Compares the view's Context with this instance. An instance destroyed after a newer one
		// has reassigned the field therefore leaves the newer view in place. The field is cleared
		// before super.onDestroy runs.
		if (my_space_tab_bottom != null
				&& my_space_tab_bottom.getContext() == this) {
			my_space_tab_bottom = null;
		}
		super.onDestroy();
	}

	class GetShowData extends AsyncTask<String, String, String> {
		private boolean Net = true;
		private int index;

		public GetShowData(int index) {
			this.index = index;
		}

		protected String doInBackground(String... aurl) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=" + "threadactivitymymoviespace"
					+ "&from=space" + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					json.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			if (!Net) {
				CommonUtil.setNetworkMethod(MySpaceTab.this);
			}
		}
	}
}
