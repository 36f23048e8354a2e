package com.mp.fanpian;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.find.SalonList;
import com.mp.fanpian.right.IndexFind;
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.service.UpdateService;
import com.mp.fanpian.userinfo.MyNotice;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexTab extends TabActivity implements AMapLocationListener,Runnable {
	private TabHost tabHost;
	
	private long m_exitTime = 0L;
	
	private LinearLayout index_tab_home;
	private LinearLayout index_tab_salon;
	private LinearLayout index_tab_movie;
	private LinearLayout index_tab_notice;
	private LinearLayout index_tab_my;
	
	private ImageView index_tab_home_image;
	private ImageView index_tab_salon_image;
	private ImageView index_tab_movie_image;
	private ImageView index_tab_notice_image;
	private ImageView index_tab_my_image;
	private ImageView index_tab_notice_new;
	
	private TextView index_tab_home_text;
	private TextView index_tab_salon_text;
	private TextView index_tab_movie_text;
	private TextView index_tab_notice_text;
	private TextView index_tab_my_text;
	
	private boolean night = false;
	private String uid = "";
	private String username = "";
	
	private JSONParser jp;
	
	private CommonUtil commonUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.getNight(IndexTab.this);
		setContentView(R.layout.index_tab);
		
		MyApplication.appStart = true;
		jp = new JSONParser(IndexTab.this);
		commonUtil = new CommonUtil(IndexTab.this);
		
		/*
		 * 利用高德进行定位
		 */
    	aMapLocManager = LocationManagerProxy.getInstance(this);
    	aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
    	
    	/*
    	 * 12秒后，如果高德获取不到地理位置，则读取上次保存的位置信息
    	 */
    	handler.postDelayed(this, 12 * 1000);
				
		tabHost = this.getTabHost();
		Intent tabFind = new Intent(IndexTab.this, IndexFind.class);
		Intent tabSalon = new Intent(IndexTab.this, SalonList.class);
		Intent tabMovie = new Intent(IndexTab.this, WatchMovie.class);
		Intent tabNotice = new Intent(IndexTab.this, MyNotice.class);
		Intent tabMy = new Intent(IndexTab.this, FindMy.class);
		tabHost.addTab(tabHost.newTabSpec("A").setContent(tabFind).setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("B").setContent(tabSalon).setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("C").setContent(tabMovie).setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("D").setContent(tabNotice).setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("E").setContent(tabMy).setIndicator(""));
		
		initAttr();
		
		/*
		 * 判断网络状态
		 */
		if(commonUtil.isNetworkAvailable()) {
			
			/*
			 *获取当前版本号
			 */
			new GetVersion().execute();
			
			/*
			 * 获取未读消息条数
			 */
			if(!uid.equals("")) {
				new GetNoticeCount().execute();
			}
		}
        
        /*
         * 赋值IndexTab
         */
        MyApplication.indexActivity = IndexTab.this;
	}
	
	private void initAttr() {
		PushAgent mPushAgent = PushAgent.getInstance(IndexTab.this);
		mPushAgent.onAppStart();
		System.out.println("========" + UmengRegistrar.getRegistrationId(IndexTab.this));
		
		SharedPreferences sp = IndexTab.this.getSharedPreferences("userinfo", MODE_PRIVATE);
    	uid = sp.getString("uid", "");
    	username = sp.getString("username", "");
		
		SharedPreferences spNight = getSharedPreferences("night", MODE_PRIVATE);
		night = spNight.getBoolean("night", false);
		
		index_tab_home = (LinearLayout) findViewById(R.id.index_tab_home);
		index_tab_salon = (LinearLayout) findViewById(R.id.index_tab_salon);
		index_tab_movie = (LinearLayout) findViewById(R.id.index_tab_movie);
		index_tab_notice = (LinearLayout) findViewById(R.id.index_tab_notice);
		index_tab_my = (LinearLayout) findViewById(R.id.index_tab_my);

		
		index_tab_home_image = (ImageView) findViewById(R.id.index_tab_home_image);
		index_tab_salon_image = (ImageView) findViewById(R.id.index_tab_salon_image);
		index_tab_movie_image = (ImageView) findViewById(R.id.index_tab_movie_image);
		index_tab_notice_image = (ImageView) findViewById(R.id.index_tab_notice_image);
		index_tab_my_image = (ImageView) findViewById(R.id.index_tab_my_image);
		
		index_tab_home_text = (TextView) findViewById(R.id.index_tab_home_text);
		index_tab_salon_text = (TextView) findViewById(R.id.index_tab_salon_text);
		index_tab_movie_text = (TextView) findViewById(R.id.index_tab_movie_text);
		index_tab_notice_text = (TextView) findViewById(R.id.index_tab_notice_text);
		index_tab_my_text = (TextView) findViewById(R.id.index_tab_my_text);
		
		index_tab_notice_new = (ImageView) findViewById(R.id.index_tab_notice_new);
		
		index_tab_home.setOnClickListener(new DoClickListener());
		index_tab_salon.setOnClickListener(new DoClickListener());
		index_tab_movie.setOnClickListener(new DoClickListener());
		index_tab_notice.setOnClickListener(new DoClickListener());
		index_tab_my.setOnClickListener(new DoClickListener());
		
		if(night) {
			index_tab_home_image.setImageResource(R.drawable.page_home3);
			index_tab_home_text.setTextColor(Color.parseColor("#e4e4e4"));
		}
		
		/*
		 * 昼夜模式切换，获取到切换的标志，直接跳转到“我”
		 */
		if(spNight.getBoolean("nightchange", false)) {
			SharedPreferences.Editor editor = spNight.edit();
			editor.putBoolean("nightchange", false);
			editor.commit();
			tabHost.setCurrentTab(4);
			index_tab_home_text.setTextColor(Color.parseColor("#888888"));
			index_tab_salon_text.setTextColor(Color.parseColor("#888888"));
			index_tab_movie_text.setTextColor(Color.parseColor("#888888"));
			index_tab_notice_text.setTextColor(Color.parseColor("#888888"));
			if(night) {
				index_tab_my_text.setTextColor(Color.parseColor("#e4e4e4"));
			} else {
				index_tab_my_text.setTextColor(Color.parseColor("#444444"));
			}
			
			index_tab_home_image.setImageResource(R.drawable.page_home1);
			index_tab_salon_image.setImageResource(R.drawable.page_salon1);
			index_tab_movie_image.setImageResource(R.drawable.page_moviesee1);
			index_tab_notice_image.setImageResource(R.drawable.page_notice1);
			index_tab_my_image.setImageResource(R.drawable.page_my2);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断连续两次按下时间差
			if (System.currentTimeMillis() - m_exitTime > 2000) {
				Toast.makeText(IndexTab.this, "再按一次退出 翻片", Toast.LENGTH_SHORT).show();
				m_exitTime = System.currentTimeMillis();
			} else {
				if(!MyApplication.musicUrl.equals("")) {
					MyApplication.startMusic = 0;
					MyApplication.musicUrl = "";
					MyApplication.musicTid = "";
					MyApplication.musicImage = null;
					Intent intent = new Intent(IndexTab.this, MusicService.class);
					stopService(intent);
				}
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void showUpdateDialog() {
		View inputServer = LayoutInflater.from(IndexTab.this).inflate(R.layout.exit, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(IndexTab.this);
		final AlertDialog dialogExit = dialog.create();
		dialogExit.setView(inputServer, 0, 0, 0, 0);
		dialogExit.show();
		
		TextView exit_title = (TextView) inputServer.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputServer.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputServer.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputServer.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("翻片");
		exit_message.setText("发现有新版本，是否更新？");
		my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogExit.dismiss();
			}
		});
		my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(IndexTab.this, UpdateService.class);
				updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
				updateIntent.setAction("com.mp.service.UpdateService");
				startService(updateIntent);
				dialogExit.dismiss();
			}
		});
	}
	
	class DoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_tab_home:
				tabHost.setCurrentTab(0);
				index_tab_salon_text.setTextColor(Color.parseColor("#888888"));
				index_tab_movie_text.setTextColor(Color.parseColor("#888888"));
				index_tab_notice_text.setTextColor(Color.parseColor("#888888"));
				index_tab_my_text.setTextColor(Color.parseColor("#888888"));
				
				if(night) {
					index_tab_home_image.setImageResource(R.drawable.page_home3);
					index_tab_home_text.setTextColor(Color.parseColor("#e4e4e4"));
				} else {
					index_tab_home_image.setImageResource(R.drawable.page_home2);
					index_tab_home_text.setTextColor(Color.parseColor("#444444"));
				}
				
				index_tab_salon_image.setImageResource(R.drawable.page_salon1);
				index_tab_movie_image.setImageResource(R.drawable.page_moviesee1);
				index_tab_notice_image.setImageResource(R.drawable.page_notice1);
				index_tab_my_image.setImageResource(R.drawable.page_my1);
				break;
			case R.id.index_tab_salon:
				tabHost.setCurrentTab(1);
				index_tab_home_text.setTextColor(Color.parseColor("#888888"));
				index_tab_movie_text.setTextColor(Color.parseColor("#888888"));
				index_tab_notice_text.setTextColor(Color.parseColor("#888888"));
				index_tab_my_text.setTextColor(Color.parseColor("#888888"));
				if(night) {
					index_tab_salon_text.setTextColor(Color.parseColor("#e4e4e4"));
				} else {
					index_tab_salon_text.setTextColor(Color.parseColor("#444444"));
				}
				
				index_tab_home_image.setImageResource(R.drawable.page_home1);
				index_tab_salon_image.setImageResource(R.drawable.page_salon2);
				index_tab_movie_image.setImageResource(R.drawable.page_moviesee1);
				index_tab_notice_image.setImageResource(R.drawable.page_notice1);
				index_tab_my_image.setImageResource(R.drawable.page_my1);
				break;
			case R.id.index_tab_movie:
				tabHost.setCurrentTab(2);
				index_tab_home_text.setTextColor(Color.parseColor("#888888"));
				index_tab_salon_text.setTextColor(Color.parseColor("#888888"));
				index_tab_notice_text.setTextColor(Color.parseColor("#888888"));
				index_tab_my_text.setTextColor(Color.parseColor("#888888"));
				
				index_tab_home_image.setImageResource(R.drawable.page_home1);
				index_tab_salon_image.setImageResource(R.drawable.page_salon1);
				if(night) {
					index_tab_movie_image.setImageResource(R.drawable.page_moviesee3);
					index_tab_movie_text.setTextColor(Color.parseColor("#e4e4e4"));
				} else {
					index_tab_movie_image.setImageResource(R.drawable.page_moviesee2);
					index_tab_movie_text.setTextColor(Color.parseColor("#444444"));
				}

				index_tab_notice_image.setImageResource(R.drawable.page_notice1);
				index_tab_my_image.setImageResource(R.drawable.page_my1);
				break;
			case R.id.index_tab_notice:
				tabHost.setCurrentTab(3);
				index_tab_home_text.setTextColor(Color.parseColor("#888888"));
				index_tab_salon_text.setTextColor(Color.parseColor("#888888"));
				index_tab_movie_text.setTextColor(Color.parseColor("#888888"));
				index_tab_my_text.setTextColor(Color.parseColor("#888888"));
				if(night) {
					index_tab_notice_text.setTextColor(Color.parseColor("#e4e4e4"));
				} else {
					index_tab_notice_text.setTextColor(Color.parseColor("#444444"));
				}
				
				index_tab_home_image.setImageResource(R.drawable.page_home1);
				index_tab_salon_image.setImageResource(R.drawable.page_salon1);
				index_tab_movie_image.setImageResource(R.drawable.page_moviesee1);
				index_tab_notice_image.setImageResource(R.drawable.page_notice2);
				index_tab_my_image.setImageResource(R.drawable.page_my1);
				
				if(index_tab_notice_new.getVisibility() == View.VISIBLE) {
					index_tab_notice_new.setVisibility(View.GONE);
					MyNotice myNotice = (MyNotice) getCurrentActivity();
					if(myNotice != null) {
						myNotice.Refere();
					}
				}
				break;
			case R.id.index_tab_my:
				tabHost.setCurrentTab(4);
				index_tab_home_text.setTextColor(Color.parseColor("#888888"));
				index_tab_salon_text.setTextColor(Color.parseColor("#888888"));
				index_tab_movie_text.setTextColor(Color.parseColor("#888888"));
				index_tab_notice_text.setTextColor(Color.parseColor("#888888"));
				if(night) {
					index_tab_my_text.setTextColor(Color.parseColor("#e4e4e4"));
				} else {
					index_tab_my_text.setTextColor(Color.parseColor("#444444"));
				}
										
				index_tab_home_image.setImageResource(R.drawable.page_home1);
				index_tab_salon_image.setImageResource(R.drawable.page_salon1);
				index_tab_movie_image.setImageResource(R.drawable.page_moviesee1);
				index_tab_notice_image.setImageResource(R.drawable.page_notice1);
				index_tab_my_image.setImageResource(R.drawable.page_my2);
				break;
			}
		}
	}
	
	/*
	 * 检查版本
	 */
	class GetVersion extends AsyncTask<String, String, String> {
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "api/appversion/android.php?androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String version = null;
			if (json == null) {
				Net = false;
			} else {
				version = "";
				try {
					JSONObject user = json.getJSONObject("data");
					version = user.getString("version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return version;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net) {
				boolean flag = result.matches("[0-9]+");
				if(flag) {
					int sVersion = Integer.parseInt(result);
					if(MyApplication.localVersion < sVersion) {
						showUpdateDialog();
					}
				}
			} else {
				CommonUtil.setNetworkMethod(IndexTab.this);
			}
		}
	}
	
	class GetNoticeCount extends AsyncTask<String, String, String> {
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "api/appxq/myprompt.php?op=get&v=2";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String count = null;
			if (json == null) {
				Net = false;
			} else {
				count = "";
				try {
					JSONObject temp = json.getJSONObject("data");
					count = temp.get("countnewnotice").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return count;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net) {
				if(result != null) {
					if(result.equals("0") || result.equals("")) {
						index_tab_notice_new.setVisibility(View.GONE);
					} else {
						index_tab_notice_new.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/*
	 * 高德地图
	 */
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	
	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	private void stopLocation(){
		if(aMapLocManager != null){
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}
	
	/**
	 * 位置变化时，保存到share里面
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			this.aMapLocation = location;// 判断超时机制
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			
			/*
			 * 根据判断如果高德城市有就则得到高德中的城市
			 */
			if(!"".equals(location.getCity())) {
				MyApplication.cityname = location.getCity().replace("市", "");
			} else if(!"".equals(location.getProvince())) {
				/*
				 * 高德城市没有时，使用省份（直辖市）名称
				 */
				MyApplication.cityname = location.getProvince().replace("市", "");
			}
			
			if(commonUtil.isNetworkAvailable()) {
				new GetCityData().execute(MyApplication.cityname);
			}
			
			MyApplication.mysmall = geoLat;
			MyApplication.mybig = geoLng;
			MyApplication.mydistrict = location.getDistrict();
			
			SharedPreferences sp = getSharedPreferences("myPositionInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date(System.currentTimeMillis());
			editor.putString("date", sdf.format(date));
			editor.putString("small", MyApplication.mysmall + "");
			editor.putString("big", MyApplication.mybig + "");
			editor.putString("addr", desc);
			editor.putString("cityname", MyApplication.cityname);
			editor.putString("district", location.getDistrict());
			editor.commit();
			stopLocation();// 停止定位
		}
	}

	/**
	 * postDelayed之后仍未返回aMapLocation时，使用上次保存的位置信息
	 */
	@Override
	public void run() {
		if (aMapLocation == null) {
			SharedPreferences sp = getSharedPreferences("myPositionInfo", MODE_PRIVATE);
			MyApplication.mysmall = Double.parseDouble(sp.getString("small",
					"0.0"));
			MyApplication.mybig = Double.parseDouble(sp.getString("big",
					"0.0"));
			MyApplication.cityid = sp.getString("cityid", "45052");
			MyApplication.cityname = sp.getString("cityname", "北京");
			MyApplication.mydistrict = sp.getString("district", "--");
			stopLocation();// 销毁掉定位
		}
	}
	
	class GetCityData extends AsyncTask<String, String, String> {
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "community.php?mod=search&op=searchcity&searchkey=" + args[0] + "&androidflag=1&cityonly=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					JSONObject cityinfo = data.getJSONObject("cityinfo");
					String id = cityinfo.getString("id");
					MyApplication.cityid = id;
					
					SharedPreferences sp = getSharedPreferences("myPositionInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("cityid", MyApplication.cityid);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
