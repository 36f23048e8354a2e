/*
 * An Android screen that shows a grid of entry tiles, each leading to a separate content screen.
 * onCreate inflates the layout, then initAttr finds each tile and attaches a click listener. The
 * listener maps the clicked view's id to an analytics event, which it records through ZhugeSDK,
 * and to a target activity, which it starts. Leaving, whether by the on-screen back icon or the
 * system back key, plays the reverse of the slide-in animation used on entry.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.linesposter.LinesPoster;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.utils.CommonUtil;
import com.zhuge.analysis.stat.ZhugeSDK;

public class FindPage extends SwipeBackActivity {

	/**
	 * Each of these is filled by initAttr and stays null until onCreate has called it.
	 */
	private ImageView find_page_back;
	private RelativeLayout find_page_movieclip,find_page_yingku,find_page_linesposter;
	private RelativeLayout find_page_duanpian,find_page_yingdan,find_page_yuansheng;
	private LinearLayout find_page_24,find_page_yingping,find_page_huabao;
	private LinearLayout find_page_zaliang,find_page_jingdian;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView, so it acts before the layout is inflated.
		CommonUtil.getNight(this);
		setContentView(R.layout.find_page);
		
		// 转场动画  
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
		// This must come after setContentView, because findViewById only finds the views once the
		// layout has been inflated. Before that, the lookups return null and the
		// setOnClickListener calls would throw.
		initAttr();
	}

	private void initAttr() {
		find_page_back=(ImageView)findViewById(R.id.find_page_back);
		find_page_movieclip=(RelativeLayout)findViewById(R.id.find_page_movieclip);
		find_page_yingku=(RelativeLayout)findViewById(R.id.find_page_yingku);
		find_page_yingping=(LinearLayout)findViewById(R.id.find_page_yingping);
		find_page_huabao=(LinearLayout)findViewById(R.id.find_page_huabao);
		find_page_zaliang=(LinearLayout)findViewById(R.id.find_page_zaliang);
		find_page_yuansheng=(RelativeLayout)findViewById(R.id.find_page_yuansheng);
		find_page_jingdian=(LinearLayout)findViewById(R.id.find_page_jingdian);
		find_page_linesposter=(RelativeLayout)findViewById(R.id.find_page_linesposter);
		find_page_duanpian=(RelativeLayout)findViewById(R.id.find_page_duanpian);
		find_page_yingdan=(RelativeLayout)findViewById(R.id.find_page_yingdan);
		find_page_yuansheng=(RelativeLayout)findViewById(R.id.find_page_yuansheng);
		find_page_24=(LinearLayout)findViewById(R.id.find_page_24);
		
		// Each view gets its own listener instance. The listener keeps no state and decides what
		// to do from the clicked view's id alone, so the instances all behave the same.
		find_page_back.setOnClickListener(new DoClickListener());
		find_page_movieclip.setOnClickListener(new DoClickListener());
		find_page_yingku.setOnClickListener(new DoClickListener());
		find_page_yingping.setOnClickListener(new DoClickListener());
		find_page_huabao.setOnClickListener(new DoClickListener());
		find_page_zaliang.setOnClickListener(new DoClickListener());
		find_page_yuansheng.setOnClickListener(new DoClickListener());
		find_page_jingdian.setOnClickListener(new DoClickListener());
		find_page_linesposter.setOnClickListener(new DoClickListener());
		find_page_duanpian.setOnClickListener(new DoClickListener());
		find_page_yingdan.setOnClickListener(new DoClickListener());
		find_page_yuansheng.setOnClickListener(new DoClickListener());
		find_page_24.setOnClickListener(new DoClickListener());
	}
	
	// 记录统计事件并打开对应的列表页
	class DoClickListener implements View.OnClickListener{

		/**
		 * It is a non-static inner class, so FindPage.this gives it the activity, which it needs
		 * both as the event context and as the Intent source.
		 */
		@Override
		public void onClick(View v) {
			// Each tile case records its event before starting the target activity, so the click
			// is counted even if the launch fails. An id with no matching case falls to default
			// and does nothing.
			switch (v.getId()) {
			case R.id.find_page_yingku:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击影库按钮");
				startActivity(new Intent(FindPage.this,ScrollPage.class));
				break;
			case R.id.find_page_duanpian:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击短片按钮");
				startActivity(new Intent(FindPage.this,DuanpianList.class));
				break;
			case R.id.find_page_yingdan:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击影单按钮");
				startActivity(new Intent(FindPage.this,YingdanList.class));
				break;
			case R.id.find_page_movieclip:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击电影片段按钮");
				startActivity(new Intent(FindPage.this,MovieClip.class));
				break;
			case R.id.find_page_yuansheng:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击电影原声按钮");
				startActivity(new Intent(FindPage.this,DianyingList.class));
				break;
			case R.id.find_page_zaliang :
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击杂粮cell");
				startActivity(new Intent(FindPage.this,ZaliangList.class));
				break;
				
			case R.id.find_page_huabao:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击画报cell");
				startActivity(new Intent(FindPage.this,HuabaoList.class));
				break;
			case R.id.find_page_jingdian:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击经典台词cell");
				startActivity(new Intent(FindPage.this,JingdianList.class));
				break;
			case R.id.find_page_linesposter:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击台词海报按钮");
				startActivity(new Intent(FindPage.this,LinesPoster.class));
				break;
			case R.id.find_page_24:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击24小时影院按钮");
				startActivity(new Intent(FindPage.this,Hours.class));
				break;
			case R.id.find_page_yingping:
				ZhugeSDK.getInstance().onEvent(FindPage.this, "V3.1_发现页点击影评cell");
				startActivity(new Intent(FindPage.this,YingpingList.class));
				break;
			// overridePendingTransition is called right after finish, so the reverse slide
			// replaces the default exit animation and mirrors the right-to-center entry set in
			// onCreate.
			case R.id.find_page_back:
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * The system back key goes through super.onBackPressed, which finishes the activity. The call
	 * after it then applies the same reverse slide as the back icon, so both ways out look alike.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}
	
}
