/*
 * Copies the WeChat account name, read from the set_weixin_account string each time the copy
 * button is pressed, to the clipboard as plain text labelled "weixin", then confirms with a toast
 * naming it. The back arrow and the system back key both close with the reverse slide animation,
 * and resume and pause are reported to the analytics agent.
 */
package com.mp.fanpian.set;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings → 关注微信: shows how to follow the WeChat account; the button copies its name.
 */
public class AddWeiXin extends SwipeBackActivity {
	private ImageView weixin_detail_back;
	private TextView weixin_detail_copy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.add_weixin);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		weixin_detail_back = (ImageView) findViewById(R.id.weixin_detail_back);
		weixin_detail_copy = (TextView) findViewById(R.id.weixin_detail_copy);
		weixin_detail_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		weixin_detail_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Read on each click rather than stored; the same string goes into both the clip
				// and the toast, so the two always agree.
				String account = getString(R.string.set_weixin_account);
				cmb.setPrimaryClip(ClipData.newPlainText("weixin", account));
				ToastUtil.show(AddWeiXin.this, "公众号“" + account + "”已复制到剪贴板");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the screen; the following override replaces the default
		// exit animation with the reverse slide.
		super.onBackPressed();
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
