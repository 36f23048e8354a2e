/*
 * Hosts five child activities inside one pager, switched by a bottom tab bar, and gathers startup
 * data for the app. onCreate starts each child through a LocalActivityManager under the ids "A" to
 * "E" and hands their window views to MyPageAdapter. Lifecycle calls are passed on to that
 * manager. onCreate also asks for location updates and posts a 12-second timeout check (run), and
 * when online it starts background tasks for the server version and the unread notice count. A
 * location fix or the timeout fills the MyApplication position fields. The fix also saves them to
 * "myPositionInfo", and GetCityData later adds a city id there.
 */
package com.mp.fanpian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mp.fanpian.utils.ViewPagerNoScorll;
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

/**
 * Implements the location listener to receive fixes, and Runnable so the activity itself can be
 * posted to handler as the location timeout check.
 */
public class IndexPage extends Activity implements AMapLocationListener,Runnable {

	private LinearLayout index_page_home;
	private LinearLayout index_page_salon;
	private LinearLayout index_page_movie;
	private LinearLayout index_page_notice;
	private LinearLayout index_page_my;
	private ImageView index_page_home_image;
	private ImageView index_page_salon_image;
	private ImageView index_page_movie_image;
	private ImageView index_page_notice_image;
	private ImageView index_page_my_image;
	private TextView index_page_home_text;
	private TextView index_page_salon_text;
	private TextView index_page_movie_text;
	private TextView index_page_notice_text;
	private TextView index_page_my_text;
	/**
	 * Unread badge on the notice tab; GetNoticeCount shows or hides it, and opening the notice tab
	 * hides it.
	 */
	private ImageView index_page_notice_new;

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows the toast, since the current time minus 0 is far above 2000.
	 */
	private long m_exitTime = 0;

	/**
	 * Owns the five embedded child activities; their ids "A" to "E" are the keys later passed to
	 * getActivity.
	 */
	private LocalActivityManager manager = null;

	/**
	 * List order is the tab order: index 0 to 4 matches the setCurrentItem values in
	 * DoClickListener and the getCurrentItem checks in onResume.
	 */
	private List<View> listViews;
	private ViewPagerNoScorll pager = null;
	private CommonUtil commonUtil = new CommonUtil(IndexPage.this);

	private JSONParser jp;
	/**
	 * Stays empty when "userinfo" has no uid; onCreate then skips the notice count request.
	 */
	private String uid = "";
	private String username = "";
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Stays null until the first non-null fix; run() treats null as a timed-out request.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	/**
	 * Created on the UI thread, so the delayed run() also executes there and can touch activity
	 * state.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.index_page);
		jp = new JSONParser(IndexPage.this);
		// Must run before the network check below, because it loads uid from preferences. The
		// location request after it stops itself in onLocationChanged after the first fix, or in
		// run() after 12 seconds without one.
		initAttr();

		// 开始定位
		// 初始化定位
		aMapLocManager = LocationManagerProxy.getInstance(IndexPage.this);
		// 每2秒定位一次，位置变化超过10米时更新
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, IndexPage.this);
		// 用于判断定位是否超时
		handler.postDelayed(this, 12000);

		pager = (ViewPagerNoScorll) findViewById(R.id.index_page_viewpager);
		listViews = new ArrayList<View>();
		// dispatchCreate must come before any startActivity so the children can restore their
		// state from savedInstanceState.
		manager = new LocalActivityManager(IndexPage.this, true);
		manager.dispatchCreate(savedInstanceState);
		Intent firstIntent = new Intent(IndexPage.this, IndexFind.class);
		// The child is started at once, so all five pages exist before the adapter is set and none
		// is created lazily on scroll.
		listViews.add(getView("A", firstIntent));

		Intent salonIntent = new Intent(IndexPage.this, SalonList.class);
		listViews.add(getView("B", salonIntent));

		Intent movieIntent = new Intent(IndexPage.this, WatchMovie.class);
		listViews.add(getView("C", movieIntent));

		Intent noticeIntent = new Intent(IndexPage.this, MyNotice.class);
		listViews.add(getView("D", noticeIntent));

		Intent myIntent = new Intent(IndexPage.this, FindMy.class);
		listViews.add(getView("E", myIntent));

		pager.setAdapter(new MyPageAdapter(listViews));

		// Page changes do nothing here; tab colors and icons change only in DoClickListener.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		// The version check runs whenever the network is up; the notice count also needs a
		// logged-in uid.
		if (commonUtil.isNetworkAvailable()) {
			new GetVersion().execute();
			if (!uid.equals("")) {
				new GetNoticeCount().execute();
			}
		} 
	}

	/**
	 * Reads the stored login, looks up the tab bar views and attaches click handlers; missing
	 * preference keys give empty strings.
	 */
	private void initAttr() {

		// umeng消息推送
		PushAgent.getInstance(IndexPage.this).onAppStart();
		// Prints the push registration id to standard output.
		System.out.println("========" + UmengRegistrar.getRegistrationId(this));
		
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");

		index_page_home = (LinearLayout) findViewById(R.id.index_page_home);
		index_page_salon = (LinearLayout) findViewById(R.id.index_page_salon);
		index_page_movie = (LinearLayout) findViewById(R.id.index_page_movie);
		index_page_notice = (LinearLayout) findViewById(R.id.index_page_notice);
		index_page_my = (LinearLayout) findViewById(R.id.index_page_my);

		index_page_home_image = (ImageView) findViewById(R.id.index_page_home_image);
		index_page_salon_image = (ImageView) findViewById(R.id.index_page_salon_image);
		index_page_movie_image = (ImageView) findViewById(R.id.index_page_movie_image);
		index_page_notice_image = (ImageView) findViewById(R.id.index_page_notice_image);
		index_page_my_image = (ImageView) findViewById(R.id.index_page_my_image);

		index_page_home_text = (TextView) findViewById(R.id.index_page_home_text);
		index_page_salon_text = (TextView) findViewById(R.id.index_page_salon_text);
		index_page_movie_text = (TextView) findViewById(R.id.index_page_movie_text);
		index_page_notice_text = (TextView) findViewById(R.id.index_page_notice_text);
		index_page_my_text = (TextView) findViewById(R.id.index_page_my_text);
		
		index_page_notice_new = (ImageView) findViewById(R.id.index_page_notice_new);

		// Each tab gets its own stateless listener; all of them dispatch on the clicked view's id.
		index_page_home.setOnClickListener(new DoClickListener());
		index_page_salon.setOnClickListener(new DoClickListener());
		index_page_movie.setOnClickListener(new DoClickListener());
		index_page_notice.setOnClickListener(new DoClickListener());
		index_page_my.setOnClickListener(new DoClickListener());

	}

	/**
	 * Resumes the children, then refreshes the page on show. On index 3 it calls ChangeRefere on
	 * the notice child, and on index 4 it calls invisibleOnScreen on the "E" child.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();

		//消息页面在这里刷新
		if (pager != null) {
			if (pager.getCurrentItem() == 3) {
				Activity activityD = manager.getActivity("D");
				// The instanceof check also covers a null activity or a different class under id
				// "D", so the cast cannot fail.
				if (activityD != null && activityD instanceof MyNotice) {
					((MyNotice)activityD).ChangeRefere();
				}	
			} else if (pager.getCurrentItem() == 4) {
				//要闭幕“爱影”页面的所有贴图动画资源
				Activity activityE=manager.getActivity("E");
				if(activityE!=null&& activityE instanceof FindMy){
					((FindMy)activityE).invisibleOnScreen();
				}
			}
		}
	}

	/**
	 * Starts the child under the given id and returns the decor view of its window, which the
	 * pager shows as a plain view.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Pager adapter over views built beforehand. Pages are only added to or removed from the pager
	 * as they come into range; they are never recreated.
	 */
	private class MyPageAdapter extends PagerAdapter {

		private List<View> list;

		private MyPageAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Only detaches the view; the child activity behind it keeps running under the
			// manager.
			pViewPager.removeView(list.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			// Returns the view itself as the page key, which is what isViewFromObject compares
			// against.
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Identity check; it works only because instantiateItem returns the view itself.
			return v == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the child activities, passing whether the host is finishing, before the
		// analytics data is flushed.
		manager.dispatchDestroy(isFinishing());
		// 在主程序退出时执行
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two presses within 2000 ms exit. Example: a press at 5000 with m_exitTime 0 gives
			// 5000 > 2000, so the toast shows and m_exitTime becomes 5000. A press at 6500 gives
			// 1500, which is not above 2000, so the app exits. A press at 8000 instead would show
			// the toast again.
			if ((System.currentTimeMillis() - m_exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出 翻片", Toast.LENGTH_SHORT).show();
				m_exitTime = System.currentTimeMillis();
			} else {
				//点退出要关闭背景音乐
				if (!MyApplication.musicUrl.equals("")) {
					// Clears all shared music fields before stopping MusicService. This runs only
					// when a music url is set.
					MyApplication.startMusic = 0;
					MyApplication.musicUrl = "";
					MyApplication.musicTid = "";
					MyApplication.musicImage = null;
					stopService(new Intent(this, MusicService.class));
				}
				finish();
				// Ends the whole process after finishing, so services and static MyApplication
				// state go away too.
				System.exit(0);
			}
			// Consumes every back key-down, so the default back handling never closes this
			// activity.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Each case moves the pager to its page and repaints all five tabs: the chosen tab gets the
	 * "2" drawable and the first color, and every other tab gets the "1" drawable and the shared
	 * second color.
	 */
	class DoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_page_home:
				pager.setCurrentItem(0);

				index_page_home_text.setTextColor(Color.parseColor("#b92a25"));
				index_page_salon_text.setTextColor(Color.parseColor("#888888"));
				index_page_movie_text.setTextColor(Color.parseColor("#888888"));
				index_page_notice_text
						.setTextColor(Color.parseColor("#888888"));
				index_page_my_text.setTextColor(Color.parseColor("#888888"));

				index_page_home_image
						.setImageResource(R.drawable.page_home2);
				index_page_salon_image
						.setImageResource(R.drawable.page_salon1);
				index_page_movie_image
						.setImageResource(R.drawable.page_moviesee1);
				index_page_notice_image
						.setImageResource(R.drawable.page_notice1);
				index_page_my_image.setImageResource(R.drawable.page_my1);

				index_page_home_image.setColorFilter(Color
						.parseColor("#b92a25"));
				index_page_salon_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_movie_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_notice_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_my_image
						.setColorFilter(Color.parseColor("#888888"));

				break;
			case R.id.index_page_salon:
				pager.setCurrentItem(1);

				index_page_home_text.setTextColor(Color.parseColor("#888888"));
				index_page_salon_text.setTextColor(Color.parseColor("#b92a25"));
				index_page_movie_text.setTextColor(Color.parseColor("#888888"));
				index_page_notice_text
						.setTextColor(Color.parseColor("#888888"));
				index_page_my_text.setTextColor(Color.parseColor("#888888"));

				index_page_home_image
						.setImageResource(R.drawable.page_home1);
				index_page_salon_image
						.setImageResource(R.drawable.page_salon2);
				index_page_movie_image
						.setImageResource(R.drawable.page_moviesee1);
				index_page_notice_image
						.setImageResource(R.drawable.page_notice1);
				index_page_my_image.setImageResource(R.drawable.page_my1);

				index_page_home_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_salon_image.setColorFilter(Color
						.parseColor("#b92a25"));
				index_page_movie_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_notice_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_my_image
						.setColorFilter(Color.parseColor("#888888"));

				break;
			case R.id.index_page_movie:
				pager.setCurrentItem(2);

				index_page_home_text.setTextColor(Color.parseColor("#888888"));
				index_page_salon_text.setTextColor(Color.parseColor("#888888"));
				index_page_movie_text.setTextColor(Color.parseColor("#b92a25"));
				index_page_notice_text
						.setTextColor(Color.parseColor("#888888"));
				index_page_my_text.setTextColor(Color.parseColor("#888888"));

				index_page_home_image
						.setImageResource(R.drawable.page_home1);
				index_page_salon_image
						.setImageResource(R.drawable.page_salon1);
				index_page_movie_image
						.setImageResource(R.drawable.page_moviesee2);
				index_page_notice_image
						.setImageResource(R.drawable.page_notice1);
				index_page_my_image.setImageResource(R.drawable.page_my1);

				index_page_home_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_salon_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_movie_image.setColorFilter(Color
						.parseColor("#b92a25"));
				index_page_notice_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_my_image
						.setColorFilter(Color.parseColor("#888888"));
				break;
			case R.id.index_page_notice:
				pager.setCurrentItem(3);

				index_page_home_text.setTextColor(Color.parseColor("#888888"));
				index_page_salon_text.setTextColor(Color.parseColor("#888888"));
				index_page_movie_text.setTextColor(Color.parseColor("#888888"));
				index_page_notice_text
						.setTextColor(Color.parseColor("#b92a25"));
				index_page_my_text.setTextColor(Color.parseColor("#888888"));

				index_page_home_image
						.setImageResource(R.drawable.page_home1);
				index_page_salon_image
						.setImageResource(R.drawable.page_salon1);
				index_page_movie_image
						.setImageResource(R.drawable.page_moviesee1);
				index_page_notice_image
						.setImageResource(R.drawable.page_notice2);
				index_page_my_image.setImageResource(R.drawable.page_my1);

				index_page_home_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_salon_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_movie_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_notice_image.setColorFilter(Color
						.parseColor("#b92a25"));
				index_page_my_image
						.setColorFilter(Color.parseColor("#888888"));
				
				//刷新通知页面
				Activity activityD = manager.getActivity("D");
				if (activityD != null && activityD instanceof MyNotice) {
					((MyNotice)activityD).ChangeRefere();
				}
				//通知数量图标
				if (index_page_notice_new.getVisibility() == View.VISIBLE) {
					index_page_notice_new.setVisibility(View.GONE);
					//获取通知数据
					if (activityD != null && activityD instanceof MyNotice) {
						((MyNotice)activityD).Refere();
					}
				}
				break;
			case R.id.index_page_my:
				pager.setCurrentItem(4);

				index_page_home_text.setTextColor(Color.parseColor("#888888"));
				index_page_salon_text.setTextColor(Color.parseColor("#888888"));
				index_page_movie_text.setTextColor(Color.parseColor("#888888"));
				index_page_notice_text
						.setTextColor(Color.parseColor("#888888"));
				index_page_my_text.setTextColor(Color.parseColor("#b92a25"));

				index_page_home_image
						.setImageResource(R.drawable.page_home1);
				index_page_salon_image
						.setImageResource(R.drawable.page_salon1);
				index_page_movie_image
						.setImageResource(R.drawable.page_moviesee1);
				index_page_notice_image
						.setImageResource(R.drawable.page_notice1);
				index_page_my_image.setImageResource(R.drawable.page_my2);

				index_page_home_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_salon_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_movie_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_notice_image.setColorFilter(Color
						.parseColor("#888888"));
				index_page_my_image.setColorFilter(Color.parseColor("#b92a25"));
				//闭幕“爱影”页面的所有贴图动画资源
				Activity activityE=manager.getActivity("E");
				if(activityE!=null&& activityE instanceof FindMy){
					((FindMy)activityE).invisibleOnScreen();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a custom dialog that reuses the exit layout with new title and message text. Cancel
	 * only closes it; confirm starts UpdateService with the app name and closes it.
	 */
	public void showUpdateDialog() {
		LayoutInflater factory = LayoutInflater.from(IndexPage.this);
		final View inputDialog = factory.inflate(R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		// Zero spacing so the inflated layout fills the dialog frame.
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();

		TextView exit_title = (TextView) inputDialog
				.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog
				.findViewById(R.id.exit_message);

		TextView my_list_detail_detele_cancel = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_ok);

		exit_title.setText("翻片");
		exit_message.setText("发现有新版本，是否更新？");

		my_list_detail_detele_cancel
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

		my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 准备更新应用程序
				Intent updateIntent = new Intent(IndexPage.this,
						UpdateService.class);
				updateIntent.putExtra(
						"app_name",
						IndexPage.this.getResources().getString(
								R.string.app_name));
				// Sets an explicit action on the service intent in addition to the component
				// class.
				updateIntent.setAction("com.mp.service.UpdateService");
				startService(updateIntent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Fetches the server's app version. Net becomes false only when the request returns no JSON. A
	 * missing field gives an empty string, which onPostExecute ignores.
	 */
	class GetVersion extends AsyncTask<String, String, String> {
		boolean Net = true;

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "api/appversion/android.php?androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
				return null;
			}
			String version = "";
			try {
				version = json.getJSONObject("data").getString("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return version;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// Only all-digit strings are compared, so "" or "1.2" never show the dialog.
				// Example: "12" parses to 12 and shows the dialog when localVersion is 11.
				boolean rn = result.matches("[0-9]+");
				if (rn) {
					int sVersion = Integer.parseInt(result);
					if (MyApplication.localVersion < sVersion) {
						showUpdateDialog();
					}
				}
			} else {
				// Reached only when the request returned no JSON at all.
				CommonUtil.setNetworkMethod(IndexPage.this);
			}
		}
	}

	/**
	 * Fetches the unread notice count and toggles the tab badge. The value is read with
	 * get(...).toString(), so a number or a string from the server both work.
	 */
	class GetNoticeCount extends AsyncTask<String, String, String> {
		boolean Net = true;

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "api/appxq/myprompt.php?op=get&v=2";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
				return null;
			}
			String countnewnotice = "";
			try {
				countnewnotice = json.getJSONObject("data").get("countnewnotice").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return countnewnotice;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (result == null){
                    return;
                }
				// "0" or an empty string, the latter from a missing field, hides the badge; any
				// other value shows it.
				if (result.equals("0") || result.equals("")) {
					index_page_notice_new.setVisibility(View.GONE);
				}else {
					index_page_notice_new.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop on every pause, and the children are paused after that.
		stopLocation();
		manager.dispatchPause(isFinishing());
		MobclickAgent.onPause(this);
	}

	/**
	 * Can be called many times: after the first call the field is null and the null check skips
	 * the provider calls.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(IndexPage.this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Handles the first non-null fix. It stores the position in MyApplication and
	 * "myPositionInfo", starts the city id lookup, then stops updates.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Setting this marks the request as answered, so the later run() keeps these values.
			aMapLocation = location;// 判断超时机制

			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			String cityCode = "";
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			
			// City is preferred and province is the fallback, with every 市 character removed. If
			// both are empty, the previous cityname stays and is still sent to GetCityData.
			if (!"".equals(location.getCity())) {
				MyApplication.cityname = location.getCity().replace("市", "");
			} else if (!"".equals(location.getProvince())) {
				MyApplication.cityname = location.getProvince().replace("市", "");
			}
			
			if (commonUtil.isNetworkAvailable()) {
				new GetCityData().execute(MyApplication.cityname);
			}
			// 记录经纬度
			MyApplication.mysmall = geoLat;
			MyApplication.mybig = geoLng;
			MyApplication.mydistrict = location.getDistrict();

			// 保存定位信息
			SharedPreferences sp = getSharedPreferences("myPositionInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// The date is saved in yyyyMMdd form, alongside the position fields.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date(System.currentTimeMillis());

			edit.putString("date", sdf.format(date));
			// Coordinates are stored as strings; run() reads them back with Double.parseDouble.
			edit.putString("small", MyApplication.mysmall + "");
			edit.putString("big", MyApplication.mybig + "");
			edit.putString("addr", desc);
			edit.putString("cityname", MyApplication.cityname);
			edit.putString("district", location.getDistrict());// 区域
			edit.commit();

			stopLocation();
		}
	}
	
	// 定位超时处理
	@Override
	public void run() {
		// 如果是null 则定位超时
		if (aMapLocation == null) {
			// Timeout path: with no fix in 12 seconds, the last saved position is loaded into
			// MyApplication. The literal defaults are used when nothing has been saved yet.
			SharedPreferences sp0 = getSharedPreferences("myPositionInfo", Context.MODE_PRIVATE);
			MyApplication.mysmall = Double.parseDouble(sp0.getString("small", "0"));
			MyApplication.mybig = Double.parseDouble(sp0.getString("big", "0"));
			MyApplication.cityid = sp0.getString("cityid", "45052");
			MyApplication.cityname = sp0.getString("cityname", "北京");
			MyApplication.mydistrict = sp0.getString("district", "--");
			
			// Stops the request here so no fix can arrive after the fallback values were set.
			stopLocation();
		}
	}

	/**
	 * Looks up the city id for the given city name. On success it writes MyApplication.cityid and
	 * saves it to "myPositionInfo", from the background thread. It always returns null, so
	 * onPostExecute has nothing to do.
	 */
	class GetCityData extends AsyncTask<String, String, String> {

		boolean Net = true;
		
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The city name from onLocationChanged is placed straight into the query string as
			// searchkey.
			String url = CommonUtil.SERVER_IP + "community.php?mod=search&op=searchcity&searchkey=" + arg0[0] + "&androidflag=1&cityonly=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			if (json == null) {
				Net = false;
				return null;
			}
			try {
				String cityId = json.getJSONObject("data").getJSONObject("cityinfo").getString("id");
				MyApplication.cityid = cityId;

				SharedPreferences sp = getSharedPreferences("myPositionInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("cityid", MyApplication.cityid);
				edit.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
}
