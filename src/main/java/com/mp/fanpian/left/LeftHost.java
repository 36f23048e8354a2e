/*
 * Tab screen that reuses the left_goon layout with two tabs, each backed by its own activity:
 * ChosenMovie in the first and HostMovie in the second. It plays no custom transitions and
 * registers no follow icon. The back button simply finishes the screen.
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

@SuppressWarnings("deprecation")
public class LeftHost extends TabActivity {
	private TabHost tabHost;
	private ImageView left_goon_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check_Night
		CommonUtil.getNight(this);
		setContentView(R.layout.left_goon);
		initAttr();
	}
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

	/**
	 * Must run after setContentView, because getTabHost looks up the tab host in that layout.
	 */
	private void initAttr() {
		tabHost = getTabHost();
		
		Intent intent_hd = new Intent(this, ChosenMovie.class);
		
		Intent intent_mdd = new Intent(this, HostMovie.class);
		
		tabHost.addTab(tabHost.newTabSpec("tabA").setIndicator(createHdView("精选推荐")).setContent(intent_hd));
		tabHost.addTab(tabHost.newTabSpec("tabB").setIndicator(createMddView("热门影片")).setContent(intent_mdd));
		// The left_goon layout also has a follow icon, but this screen never looks it up.
		left_goon_back = (ImageView) findViewById(R.id.left_goon_back);
		left_goon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// No overridePendingTransition here, so the platform's default exit animation
				// plays.
				finish();
			}
		});
	}
}
