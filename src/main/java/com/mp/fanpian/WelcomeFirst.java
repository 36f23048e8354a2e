/*
 * Welcome screen with a single text view. Tapping the text opens Index and then finishes this
 * activity, so pressing Back from Index does not come back here.
 */
package com.mp.fanpian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mp.fanpian.utils.CommonUtil;

public class WelcomeFirst extends Activity{
	
	private TextView welcome_first_text;
	private boolean flag = true;
	private int y0 = 0,y1 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.welcome_first);
		welcome_first_text = (TextView) findViewById(R.id.welcome_first_text);
		welcome_first_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(WelcomeFirst.this,Index.class));
				finish();
			}
		});
	}
	
}
