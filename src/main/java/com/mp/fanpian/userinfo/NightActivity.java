/*
 * Shows the night layout with a fade, then finishes itself after 1000 ms with a fade out.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.mp.fanpian.R;

/**
 * 淡入显示一秒后自动关闭的过渡页面，期间屏蔽按键
 */
public class NightActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.night);
		overridePendingTransition(R.anim.alpha_none_have, R.anim.alpha_have_have);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				NightActivity.this.finish();
				overridePendingTransition(R.anim.alpha_have_have, R.anim.alpha_have_none);
			}
		}, 1000);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes every key event, including Back, until the timer finishes the
		// activity.
		return true;
	}
}
