/*
 * Shows one user's salons in two tabs: the ones the user attends and the ones the user follows.
 * The user id comes from the "uid" intent extra if present, otherwise from the private "userinfo"
 * preferences. The choice also sets a prefix shared by the title and both tab labels. Each tab
 * hosts a MySalonContent activity whose "url" extra differs only in its type parameter. Entry and
 * exit use paired slide animations, and resume and pause are reported to MobclickAgent.
 */
package com.mp.fanpian.salon;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;

public class MySalon extends TabActivity {

	private TabHost tabHost;
	private CommonUtil commonUtil = new CommonUtil(this);
	private TextView my_salon_title;
	private ImageView my_salon_back, my_salon_right;

	private JSONParser jp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_salon);
		// Called right after setContentView so the new screen slides in from the right while the
		// previous one leaves to the left.
		this.overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);

		jp = new JSONParser(this);
		initAttr();
	}

	/**
	 * Builds a custom tab indicator by inflating the tabwidget layout and setting its label, used
	 * once for each tab.
	 */
	private View createView(String text) {
		View view = View.inflate(this, R.layout.my_viewing_tabwidget, null);
		TextView tv_title = (TextView) view
				.findViewById(R.id.my_viewing_tabwidget_text);
		tv_title.setText(text);
		return view;
	}

	private void initAttr() {

		tabHost = this.getTabHost();
		my_salon_title = (TextView) findViewById(R.id.my_salon_title);

		// With no extra and no stored "uid", uid is the empty string and both URLs are sent with
		// an empty uid parameter.
		String uid;
		String tiTle = "";
		if (this.getIntent().getStringExtra("uid") != null) {
			uid = this.getIntent().getStringExtra("uid");
			tiTle = "TA";
			my_salon_title.setText(tiTle+"的沙龙");

		} else {
			SharedPreferences sp = this.getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			uid = sp.getString("uid", "");
			tiTle = "我";
			my_salon_title.setText(tiTle+"的沙龙");

		}

		// Both URLs share the same uid; the first uses type=attend and the second type=follow.
		Intent i1 = new Intent(this, MySalonContent.class);
		String url1 = CommonUtil.SERVER_IP
				+ "home.php?mod=space&uid="+uid+"&do=channel&type=attend&androidflag=1";
		i1.putExtra("url", url1);

		Intent i2 = new Intent(this, MySalonContent.class);
		String url2 = CommonUtil.SERVER_IP
				+ "home.php?mod=space&uid="+uid+"&do=channel&type=follow&androidflag=1";
		i2.putExtra("url", url2);

		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(createView(tiTle+"参与的")).setContent(i1));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(createView(tiTle+"关注的")).setContent(i2));
		// Alpha 150 of 255 keeps the tab area partly transparent.
		tabHost.setBackgroundColor(Color.argb(150, 22, 70, 150));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if(tabId.equals("tab1")){
				}
			}

		});

		my_salon_back = (ImageView) findViewById(R.id.my_salon_back);

		// Closes the screen with the same reverse slide used by onBackPressed.
		my_salon_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);

			}
		});
}

	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);

	};
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs to match the activity lifecycle.
		MobclickAgent.onResume(this);

	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
