/*
 * Shows two tabs that each host the Showing activity, told apart only by the "type" extra ("on"
 * for the first tab, "host" for the second). It slides in from the right and slides back out on
 * both the system back key and the on-screen back button. The follow icon is published through the
 * static MyApplication.followImageView so other code can reach it. onDestroy withdraws it only
 * while it is still this screen's icon.
 */
package com.mp.fanpian.left;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.MyApplication;

@SuppressWarnings("deprecation")
public class LeftGoOn extends TabActivity {
	private TabHost tabHost;
	private ImageView left_goon_back,left_goon_followed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check_Night
		CommonUtil.getNight(this);
		setContentView(R.layout.left_goon);
		// The enter pair is applied right after the layout is set; both exit paths play the
		// mirrored pair.
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		initAttr();
	}
	/**
	 * First-tab indicator from the left-styled tab layout; createMddView is the same for the
	 * right-styled one.
	 */
	private View createHdView(String text) {
		View view = View.inflate(this, R.layout.tabstyle_left, null);

		TextView style_left_title = (TextView) view.findViewById(R.id.style_left_title);
		style_left_title.setText(text);
		
		return view;
	}
	
	private View createMddView(String text) {
		View view = View.inflate(this, R.layout.tabstyle_right, null);

		TextView style_right_title = (TextView) view.findViewById(R.id.style_right_title);
		style_right_title.setText(text);
		
		return view;
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	@Override
	protected void onDestroy() {
		// A later instance may already have replaced the static reference, and only this screen's
		// own icon is cleared, so that newer reference survives.
		if (MyApplication.followImageView == left_goon_followed) {
			MyApplication.followImageView = null;
		}
		super.onDestroy();
	}
	private void initAttr() {
		// getTabHost depends on the layout from setContentView, so initAttr must run after it in
		// onCreate.
		tabHost = getTabHost();
		
		Intent intent_hd = new Intent(this, Showing.class);
		intent_hd.putExtra("type", "on");
		
		Intent intent_mdd = new Intent(this, Showing.class);
		intent_mdd.putExtra("type", "host");
		
		tabHost.addTab(tabHost.newTabSpec("tabA").setIndicator(createHdView("正在上映")).setContent(intent_hd));
		tabHost.addTab(tabHost.newTabSpec("tabB").setIndicator(createMddView("即将上映")).setContent(intent_mdd));
		left_goon_back = (ImageView) findViewById(R.id.left_goon_back);
		left_goon_followed = (ImageView) findViewById(R.id.left_goon_followed);
		// Reset in onDestroy.
		MyApplication.followImageView = left_goon_followed;
		left_goon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
}
