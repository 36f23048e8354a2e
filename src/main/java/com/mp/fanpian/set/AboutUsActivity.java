/*
 * Shows the app name with the installed versionName and the versionCode, both read once in
 * onCreate from PackageManager for this package. The back arrow and the system back key both close
 * the screen with the reverse of the slide played on entry, and resume and pause are reported to
 * the analytics agent.
 */
package com.mp.fanpian.set;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings → 关于我们: the app's logo, name and installed version.
 */
public class AboutUsActivity extends SwipeBackActivity {
	private ImageView aboutus_back;
	private TextView version_text, about_version_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.aboutus);
		// Enter animation: this screen slides in from the right while the previous one slides
		// left; both exit paths below use the mirrored pair.
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		aboutus_back = (ImageView) findViewById(R.id.aboutus_back);
		version_text = (TextView) findViewById(R.id.version_text);
		about_version_code = (TextView) findViewById(R.id.about_version_code);
		aboutus_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		// Defaults kept when the lookup fails, so the labels still read the app name plus " V"
		// with no version, and "版本号：0".
		String versionName = "";
		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// A null versionName would otherwise be concatenated as the text "null" after " V".
			versionName = info.versionName == null ? "" : info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version_text.setText(getString(R.string.app_name) + " V" + versionName);
		about_version_code.setText("版本号：" + versionCode);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() finishes the screen; the override right after it swaps the default
		// exit animation for the reverse slide.
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
