/*
 * Shows a QQ group number from the set_qq_group string resource and, on the add button, copies it
 * to the clipboard and fires an ACTION_VIEW intent whose mqqapi: URI ends with that number.
 * Whether any installed app answers that URI decides only the toast. The group field is read once
 * in onCreate and feeds the label, the clip and the URI alike.
 */
package com.mp.fanpian.set;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
 * Settings → 加入QQ群: shows the group's number; the button copies it and opens the group's card
 * in QQ when QQ is installed.
 */
public class AddQQ extends SwipeBackActivity {
	private ImageView add_qq_back;
	private TextView add_qq_add, add_qq_text;
	private String group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.add_qq);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		// Read before the listeners are set, so the label, the clip and the URI all use this one
		// value.
		group = getString(R.string.set_qq_group);
		add_qq_back = (ImageView) findViewById(R.id.add_qq_back);
		add_qq_add = (TextView) findViewById(R.id.add_qq_add);
		add_qq_text = (TextView) findViewById(R.id.add_qq_text);
		add_qq_text.setText("QQ群号：" + group);
		add_qq_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		add_qq_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The copy comes before startActivity, so the number is on the clipboard in both
				// branches below, including when nothing handles the URI.
				cmb.setPrimaryClip(ClipData.newPlainText("qq", group));
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin=" + group));
				try {
					startActivity(intent);
					ToastUtil.show(AddQQ.this, "群号已复制到剪贴板");
				} catch (ActivityNotFoundException e) {
					ToastUtil.show(AddQQ.this, "群号已复制，请打开QQ搜索群号加入");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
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
