/*
 * Opens a swipe-back page whose content is a MyScrollView for the "tid" from the intent; onDestroy
 * cancels that scroll view's tasks. The page refuses to open when external storage has under 2 MB
 * free. The back button and system back both finish with slide transitions and log an analytics
 * event. onResume and onPause report to analytics.
 */
package com.mp.fanpian.detail;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.picwall.MyScrollView;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

public class DetailStill extends SwipeBackActivity {
	private CommonUtil commonUtil = new CommonUtil(this);
	private MyScrollView my_scroll_view;
	private String tid = "";
	private JSONParser jp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (freeSpaceOnSd() < 2) {
			Toast.makeText(this, "您的手机内存不足，无法打开此页面", Toast.LENGTH_SHORT).show();
			finish();
		}
		CommonUtil.getNight(this);
		setContentView(R.layout.detail_still);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		this.tid = getIntent().getStringExtra("tid");
		ImageView detail_still_back = (ImageView) findViewById(R.id.detail_still_back);
		my_scroll_view = (MyScrollView) findViewById(R.id.my_scroll_view);
		my_scroll_view.setTid(this.tid);
		detail_still_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(DetailStill.this, "V3.1_剧照页点击退出按钮");
				DetailStill.this.finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the scroll view's pending tasks so that they stop once the page is gone.
		if (my_scroll_view != null) {
			my_scroll_view.cancelAllTasks();
		}
	}

	// Free space on external storage, in MB
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Both factors are cast to double before multiplying so that large block counts cannot
		// overflow int. For example, 1000 blocks of 4096 bytes give 4,096,000 / 1,048,576 ≈ 3.9,
		// which is returned as 3.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / (1024 * 1024);
		return (int) sdFreeMB;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_剧照页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
