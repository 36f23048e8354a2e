/*
 * Hosts three tabs that each run SeeAllMovieNew with a different movieactivity query URL for the
 * chosen city: newest, nearest and within the week. initAttr takes the city from the "selectcity"
 * preferences and falls back to MyApplication's city when no name is stored. It then builds the
 * URLs and the tabs once, so the city stays fixed while this screen is open. The screen enters and
 * exits with matching vertical slide animations.
 */
package com.mp.fanpian.see;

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
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 约片
 * 
 */
@SuppressWarnings("deprecation")
public class SeeAllMovie2 extends TabActivity {
	private TabHost tabHost;
	private ImageView my_viewing_back;
	private String currCity="";
	private String currCityid="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_viewing);
		overridePendingTransition(R.anim.bottom_to_center,R.anim.alpha_have_have);
		initAttr();
	}
	private View createView(String title) {
		View view = View.inflate(this, R.layout.my_viewing_tabwidget, null);
		TextView tv_title = (TextView) view.findViewById(R.id.my_viewing_tabwidget_text);
		tv_title.setText(title);
		return view;
	}
	private void initAttr() {
		// When a city name is stored, both values come from preferences; a missing stored cityid
		// defaults to "", because currCityid is still empty at this point.
		SharedPreferences sp=getSharedPreferences("selectcity", MODE_PRIVATE);
		if(sp.getString("city", "").equals("")){
			currCity=MyApplication.cityname;
			currCityid=MyApplication.cityid;
		}else{
			currCity=sp.getString("city", "");
			currCityid=sp.getString("cityid", currCityid);
		}
		tabHost = getTabHost();
		Intent tab1 = new Intent(this, SeeAllMovieNew.class);
		tab1.putExtra("url", CommonUtil.SERVER_IP+"forum.php?mod=movieactivity&cityid="+currCityid+"&androidflag=1");
		Intent tab2 = new Intent(this, SeeAllMovieNew.class);
		// The nearest tab passes MyApplication.mybig as longitude and mysmall as latitude, with
		// orderby=near.
		tab2.putExtra("url", CommonUtil.SERVER_IP+"forum.php?mod=movieactivity&cityid="+currCityid+"&longitude="+MyApplication.mybig+"&latitude="+MyApplication.mysmall+"&orderby=near&androidflag=1");
		Intent tab3 = new Intent(this, SeeAllMovieNew.class);
		// datesel=week limits the third tab's query to the week.
		tab3.putExtra("url", CommonUtil.SERVER_IP+"forum.php?mod=movieactivity&cityid="+currCityid+"&datesel=week&androidflag=1");
		// Tab labels are 最新发起 (newest), 离我最近 (nearest to me) and 最近一周 (this past week); each tab
		// runs as its own SeeAllMovieNew activity.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView("最新发起")).setContent(tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView("离我最近")).setContent(tab2));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(createView("最近一周")).setContent(tab3));
		// An alpha of 150 out of 255 makes the tab host background a partly transparent blue.
		tabHost.setBackgroundColor(Color.argb(150, 22, 70, 150));
		my_viewing_back = (ImageView) findViewById(R.id.my_viewing_back);
		my_viewing_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				// The closing animation mirrors the bottom_to_center entry, and onBackPressed uses
				// the same pair so both ways out look alike.
				overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
			}
		});
	}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
    }
	/*
	 * 友盟统计 启动器
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
