/*
 * Runs the app's main screen by starting five child activities in a LocalActivityManager and
 * showing their windows as the pages of a ViewPager. Page 0 is settings, 1 is my page, 2 is
 * recommendations (the start page), 3 is find and 4 is search. A title bar with three tabs, an
 * avatar and a search button sits above the pager. Page selection recolors the tabs, shows or
 * hides the title, and tells the child activities to refresh or to toggle the soft keyboard;
 * dragging toward an edge page fades the title. On create, the activity checks the server version
 * and asks for one location fix, with a 12-second timer that falls back to the saved position. The
 * back key steps in from an edge page, or exits after two presses within 2 seconds.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.find.FindPage;
import com.mp.fanpian.left.SearchIndex;
import com.mp.fanpian.right.IndexFind;
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.service.UpdateService;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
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
 * posted as the location timeout check.
 */
public class IndexMain extends Activity implements AMapLocationListener,
		Runnable {
	//二次退出时间差
	private long m_exitTime = 0;
	
	/**
	 * Static, so the avatar view can be reached without a reference to this activity; initAttr
	 * loads the logged-in user's middle-size image into it.
	 */
	public static ImageView index_main_photo;
	private ImageView index_main_search;
	private TextView index_main_tuijian;
	private TextView index_main_my;
	private TextView index_main_find;
	private RelativeLayout index_main_title;
	
	/**
	 * Static and checked for null in onResume and dispatchKeyEvent before use.
	 */
	private static ViewPager pager = null;
	Context context = null;
	LocalActivityManager manager = null;
	/**
	 * Used for network availability checks, avatar URLs and nothing that needs the activity to be
	 * created yet.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Last login id read from the userinfo preferences; onResume and the page 1 handler compare it
	 * with the stored value to spot a change of user and refresh child pages.
	 */
	private String uid = "";
	/**
	 * Page that was showing when the avatar or search button was pressed, so the next swipe back
	 * from the edge page can return there; the default 2 is the recommendation page.
	 */
	private int currentIndex = 2;
	/**
	 * Set by the avatar and search buttons. When page 1 or 3 is next selected, the flag is cleared
	 * and the pager jumps to currentIndex instead of recoloring the tabs. Example: avatar pressed
	 * on page 3 goes to page 0, and swiping to page 1 then moves on to page 3, because 3 > 1.
	 */
	private boolean clickMenu = false;
	/**
	 * Last alpha given to the title while dragging between pages 0 and 1. Each new fade starts
	 * from it so the fade is continuous, and every page selection except 0 and 4 resets it to 1.
	 */
	private float initStartAlpha = 1.0f;
	/**
	 * Same as initStartAlpha, but for dragging between pages 3 and 4.
	 */
	private float initEndAlpha = 1.0f;
	/**
	 * Decor views of the hosted activities, in page order; the adapter reads this same list.
	 */
	List<View> listViews;
	private JSONParser jp;

	/**
	 * Set to null by stopLocation, which checks for null first, so stopping twice is harmless.
	 */
	private LocationManagerProxy aMapLocManager = null;

	/**
	 * Stays null until the first fix arrives; run() reads it to decide whether the 12-second
	 * timeout fell through.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	/**
	 * Created on the main thread, so the posted timeout check runs on the UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonUtil.getNight(IndexMain.this);
		
		setContentView(R.layout.index_main);
		// Stays true until onDestroy clears it.
		MyApplication.appStart = true;
		//获取JSONParser类
		jp = new JSONParser(IndexMain.this);
		
		//判断软件版本
		if(commonUtil.isNetworkAvailable()){
			// Only started when a network is available; the result is handled in
			// GetVersion.onPostExecute.
			new GetVersion().execute();
		}

		// Binds the title, tab and button views that the page listener below uses.
		initAttr();
		
		//获取定位信息
		aMapLocManager = LocationManagerProxy.getInstance(IndexMain.this);
		// Asks for updates every 2000 ms or 10 m; onLocationChanged stops them after the first
		// non-null fix, so at most one fix is stored.
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, this);
		// After 12000 ms, run() checks whether a fix arrived and loads the saved position if none
		// did.
		handler.postDelayed(this,12000);
		context = this;
		pager = (ViewPager) findViewById(R.id.index_main_viewpager);
		listViews = new ArrayList<View>();
		manager = new LocalActivityManager(this, true);
		// Forwards the saved state to the manager before any child activity is started below.
		manager.dispatchCreate(savedInstanceState);

		Intent itSettings = new Intent(context, SetFunctionActivity.class);
		// The order of insertion fixes the page indices: Z=0 settings, A=1 my, B=2
		// recommendations, C=3 find, D=4 search. The same id strings are the keys later passed to
		// manager.getActivity.
		listViews.add(getView("Z", itSettings));//设置

		Intent itFindMy = new Intent(context, FindMy.class);
		listViews.add(getView("A", itFindMy));//我的

		Intent itFindIndex = new Intent(context, IndexFind.class);
		listViews.add(getView("B", itFindIndex));//首页

		Intent itSearch = new Intent(context, FindPage.class);
		listViews.add(getView("C", itSearch));//发现

		Intent itMessage = new Intent(context, SearchIndex.class);
		listViews.add(getView("D", itMessage));//搜索

		pager.setAdapter(new MyPageAdapter(listViews));
		// The start page is set before the listener is attached, so this first selection runs none
		// of the handler's tab, analytics or keyboard code.
		pager.setCurrentItem(2);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int position) {
				// Page 0 hides the whole title bar and closes the search page's soft keyboard.
				if (position == 0) {
					//进入设置页
					ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_进入设置页");
					index_main_title.setVisibility(View.GONE);
					
					//退出软键盘搜索
					manager.getActivity("B");
					// Null when that child activity hasn't been started; the instanceof test also
					// rejects null.
					Activity activity = manager.getActivity("D");
					if(activity!=null &&  activity instanceof SearchIndex){
						((SearchIndex)activity).SoftState(false);
					}
					
				} else if (position == 1) {
					//进入我的页
					ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_进入我的页");
					
					//退出软键盘搜索
					Activity ac1 = manager.getActivity("D");
					if(ac1 != null && ac1 instanceof SearchIndex){
						((SearchIndex)ac1).SoftState(false);
					}
					// Leaving an edge page resets both fade start points, so the next drag starts
					// from full opacity.
					initStartAlpha = 1.0f;
					initEndAlpha = 1.0f;
					index_main_title.setVisibility(View.VISIBLE);
					// Returning from the settings page after the avatar button was pressed: resume
					// the page that was left. Otherwise mark the my tab as active.
					if (clickMenu) {
						clickMenu = false;
						if (currentIndex > 1) {
							pager.setCurrentItem(currentIndex);
						}
					} else {
						// "#b92a25" marks the active tab and "#666666" the inactive ones, here and
						// in every other tab recoloring.
						index_main_my.setTextColor(Color.parseColor("#b92a25"));
						index_main_tuijian.setTextColor(Color
								.parseColor("#666666"));
						index_main_find.setTextColor(Color
								.parseColor("#666666"));
					}
					
					SharedPreferences loginInfo = getSharedPreferences(
							"userinfo", Context.MODE_PRIVATE);
					// Reads the current login id; on a change, the stored uid is updated and the
					// my page is told to refresh.
					String myuid = loginInfo.getString("uid", "");
					if(uid != myuid){
						uid = myuid;
						Activity activity = manager.getActivity("A");
						if (activity!=null && activity instanceof FindMy) {
							((FindMy)activity).invisibleOnScreen();
						}
					}
				} else if (position == 2) {
					//进入推荐页
					ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_进入推荐页");
					Activity activity = manager.getActivity("D");
					if(activity!=null &&  activity instanceof SearchIndex){
						((SearchIndex)activity).SoftState(false);
					}
					initStartAlpha = 1.0f;
					initEndAlpha = 1.0f;
					index_main_title.setVisibility(View.VISIBLE);
					index_main_my.setTextColor(Color.parseColor("#666666"));
					index_main_tuijian.setTextColor(Color.parseColor("#b92a25"));
					index_main_find.setTextColor(Color.parseColor("#666666"));
					// When music is playing (startMusic is 1), the music icon is shown and spun
					// about its centre. Otherwise it is hidden and its spin is cleared.
					if(MyApplication.musicImage!=null){
						if(MyApplication.startMusic==1){
							MyApplication.musicImage
							.setVisibility(View.VISIBLE);
							RotateAnimation rotateAnimation2 = new RotateAnimation(0f, 360f,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							// One turn takes 5000 ms and repeats 1000 more times, so 1001 turns ×
							// 5 s keeps it spinning for about 5005 s.
							rotateAnimation2.setDuration(5000);
							rotateAnimation2.setRepeatCount(1000);
							rotateAnimation2.setInterpolator(new LinearInterpolator());
							MyApplication.musicImage.startAnimation(rotateAnimation2);
						}else{
							MyApplication.musicImage
							.setVisibility(View.GONE);
							MyApplication.musicImage.clearAnimation();
						}
					}
				} else if (position == 3) {
					//进入发现页
					ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_进入发现页");
					Activity activity = manager.getActivity("D");
					if(activity!=null &&  activity instanceof SearchIndex){
						((SearchIndex)activity).SoftState(false);
					}
					initStartAlpha = 1.0f;
					initEndAlpha = 1.0f;
					index_main_title.setVisibility(View.VISIBLE);
					// Mirror of the page 1 case: after the search button was pressed, return to
					// the page that was left when it is below 3.
					if (clickMenu) {
						clickMenu = false;
						if (currentIndex < 3) {
							pager.setCurrentItem(currentIndex);
						}
					} else {
						index_main_my.setTextColor(Color.parseColor("#666666"));
						index_main_tuijian.setTextColor(Color
								.parseColor("#666666"));
						index_main_find.setTextColor(Color.parseColor("#b92a25"));
					}
				} else if (position == 4) {
					
					//进入搜索页
					Activity activity = manager.getActivity("D");
					// Page 4 is the only page that opens the search keyboard; every other page
					// closes it.
					if(activity!=null &&  activity instanceof SearchIndex){
						((SearchIndex)activity).SoftState(true);
					}
					index_main_title.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				//滑动动画
				if (pager.getCurrentItem() < 2 && position == 0) {
					Animation myAlphaAnimation = new AlphaAnimation(
							initStartAlpha, offset);
					myAlphaAnimation.setDuration(50);
					index_main_title.startAnimation(myAlphaAnimation);
					initStartAlpha = offset;
				} else if (pager.getCurrentItem() > 2 && position == 3) {
					Animation myAlphaAnimation = new AlphaAnimation(initEndAlpha,
							1 - offset);
					myAlphaAnimation.setDuration(50);
					index_main_title.startAnimation(myAlphaAnimation);
					initEndAlpha = 1 - offset;
				}

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
	}

	
	/**
	 * 主界面初始化方法
	 */
	private void initAttr() {
		// 友盟服务
		PushAgent.getInstance(IndexMain.this).onAppStart();
		// Prints the push registration id to standard output.
		System.out.println("========"+UmengRegistrar.
				getRegistrationId(IndexMain.this));
		
		index_main_title = (RelativeLayout)findViewById(R.id.index_main_title);
		
		//个人头像 - 点击打开设置
		index_main_photo = (ImageView) findViewById(R.id.index_main_photo);
		
		//搜索按钮
		index_main_search = (ImageView) findViewById(R.id.index_main_search);

		// 我的界面
		index_main_my = (TextView) findViewById(R.id.index_main_my);
		// 推荐界面
		index_main_tuijian = (TextView) findViewById(R.id.index_main_tuijian);
		// 发现界面
		index_main_find = (TextView) findViewById(R.id.index_main_find);
		
		//判断用户登陆id
		SharedPreferences loginInfo = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Empty when no user is logged in; the avatar URL is still built from it.
		uid = loginInfo.getString("uid", "");
		
		ImageLoader.getInstance().loadImage(
				commonUtil.getImageUrl(uid, "middle"),
				index_main_photo,true);
		
		// One listener class serves all five views and picks its action by view id.
		index_main_photo.setOnClickListener(new DoClickListener());
		index_main_search.setOnClickListener(new DoClickListener());
		//我的界面被点击
		index_main_my.setOnClickListener(new DoClickListener());
		//推荐界面被点击
		index_main_tuijian.setOnClickListener(new DoClickListener());
		//发现界面被点击
		index_main_find.setOnClickListener(new DoClickListener());
	}

	//初始化主界面所有tab
	private View getView(String id, Intent intent) {
		// Starts the child activity under the given id, or reuses the one already started, and
		// returns its window's decor view as the page content.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Forwards the resume to the hosted activities, before their refresh methods are called
		// below.
		manager.dispatchResume();
		//判断登录用户是否变化
		SharedPreferences loginInfo = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String myid = loginInfo.getString("uid", "");
		// The logged-in user changed while away: refresh the settings, recommendation, search and
		// my pages. The find page (C) isn't touched in this path.
		if(!myid.equals(uid)){
			uid = myid;
			if (pager != null) {
				Activity activity = manager.getActivity("Z");
				if (activity!=null && activity instanceof SetFunctionActivity) {
					((SetFunctionActivity)activity).invisibleOnScreen();
				}
				pager.getCurrentItem();
				activity = manager.getActivity("B");
				if (activity!=null && activity instanceof IndexFind) {
					((IndexFind)activity).invisibleOnScreen();
				}
				activity = manager.getActivity("D");
				if (activity!=null && activity instanceof SearchIndex) {
					((SearchIndex)activity).invisibleOnScreen();
				}
				activity = manager.getActivity("A");
				if (activity!=null && activity instanceof FindMy) {
					((FindMy)activity).invisibleOnScreen();
				}
			}
		}else{
			// Same user: refresh only the current page if it is 0, 2 or 4, and always refresh the
			// my page.
			if (pager != null) {
				if (pager.getCurrentItem() == 0) {
					Activity activity = manager.getActivity("Z");
					if (activity!=null && activity instanceof SetFunctionActivity) {
						((SetFunctionActivity)activity).invisibleOnScreen();
					}
				} else if (pager.getCurrentItem() == 2) {
					pager.getCurrentItem();
					Activity activity = manager.getActivity("B");
					if (activity!=null && activity instanceof IndexFind) {
						((IndexFind)activity).invisibleOnScreen();
					}
				} else if (pager.getCurrentItem() == 4) {
					Activity activity = manager.getActivity("D");
					if (activity!=null && activity instanceof SearchIndex) {
						((SearchIndex)activity).invisibleOnScreen();
					}
				}
				Activity activity = manager.getActivity("A");
				if (activity!=null && activity instanceof FindMy) {
					((FindMy)activity).invisibleOnScreen();
				}
			}
		}
		
		// Same music icon logic as the page 2 selection, so the icon state matches playback after
		// returning from another screen.
		if(MyApplication.musicImage!=null){
			if(MyApplication.startMusic==1){
				MyApplication.musicImage
				.setVisibility(View.VISIBLE);
				RotateAnimation rotateAnimation2 = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation2.setDuration(5000);
				rotateAnimation2.setRepeatCount(1000);
				rotateAnimation2.setInterpolator(new LinearInterpolator());
				MyApplication.musicImage.startAnimation(rotateAnimation2);
			}else{
				MyApplication.musicImage
				.setVisibility(View.GONE);
				MyApplication.musicImage.clearAnimation();
			}
		}
		
		//友盟统计
		MobclickAgent.onResume(this);
		//诸葛统计
		ZhugeSDK.getInstance().init(getApplicationContext());
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes whether the activity is finishing, so the hosted activities are destroyed with
		// it.
		manager.dispatchDestroy(isFinishing());
		MyApplication.appStart = false;
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's ACTION_DOWN is handled here; every other event, including back's
		// ACTION_UP, goes to the default dispatch.
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (pager != null) {
				// From an edge page, back steps one page inward (0 to 1, 4 to 3) instead of
				// exiting.
				if (pager.getCurrentItem() == 0) {
					pager.setCurrentItem(1);
				} else if (pager.getCurrentItem() == 4) {
					pager.setCurrentItem(3);
				} else {
					// First press shows the toast and records the time; a second press within 2000
					// ms exits. Example: a press at 10000 ms then one at 11500 ms gives a gap of
					// 1500 ≤ 2000, so the app exits. m_exitTime starts at 0, so the very first
					// press always shows the toast.
					if ((System.currentTimeMillis() - m_exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
						Toast.makeText(IndexMain.this, "再按一次退出 翻片",
								Toast.LENGTH_SHORT).show();
						m_exitTime = System.currentTimeMillis(); // 更新mExitTime
  
					} else {
						// If a track is set, the shared music state is cleared and the music
						// service is stopped before exiting.
						if(!MyApplication.musicUrl.equals("")){
							MyApplication.startMusic=0;
							MyApplication.musicUrl = "";
							MyApplication.musicTid = "";
							MyApplication.musicImage = null;
							
							Intent musicIntent = new Intent(IndexMain.this,
									MusicService.class);
							stopService(musicIntent);
						}
						finish();
						// Ends the whole process right after finishing this activity.
						System.exit(0); // 否则退出程序
  
					}

				}
			} else {

				// Same double-press exit as above, used when the pager is null.
				if ((System.currentTimeMillis() - m_exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
					Toast.makeText(IndexMain.this, "再按一次退出 翻片",
							Toast.LENGTH_SHORT).show();
					m_exitTime = System.currentTimeMillis(); // 更新mExitTime

				} else {
					if(!MyApplication.musicUrl.equals("")){
						MyApplication.startMusic=0;
						MyApplication.musicUrl = "";
						MyApplication.musicTid = "";
						MyApplication.musicImage = null;
						
						Intent musicIntent = new Intent(IndexMain.this,
								MusicService.class);
						stopService(musicIntent);
					}
					
					finish();
					System.exit(0); // 否则退出程序

				}

			}
			// Consumes the back press, so the default back handling never runs.
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	/**********************************************处理点击事件**********************************************/
	class DoClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.index_main_photo:
				ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_推荐页点击设置按钮");
				// Remembers the page being left, so the next swipe back from page 0 returns here.
				currentIndex = pager.getCurrentItem();
				pager.setCurrentItem(0);
				clickMenu = true;
				index_main_title.setVisibility(View.GONE);
				break;
			case R.id.index_main_search:
				// Same as the avatar case, for page 4.
				currentIndex = pager.getCurrentItem();
				pager.setCurrentItem(4);
				clickMenu = true;
				index_main_title.setVisibility(View.GONE);
				break;
			case R.id.index_main_my:
				//点击我的
				ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_进入我的页");
				// The tab buttons set the colors directly as well, because onPageSelected skips
				// recoloring while clickMenu is set.
				index_main_title.setVisibility(View.VISIBLE);
				index_main_my.setTextColor(Color.parseColor("#b92a25"));
				index_main_tuijian.setTextColor(Color.parseColor("#666666"));
				index_main_find.setTextColor(Color.parseColor("#666666"));
				pager.setCurrentItem(1);
				break;
			case R.id.index_main_tuijian:
				//点击推荐
				ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_进入推荐页");
				index_main_title.setVisibility(View.VISIBLE);
				index_main_my.setTextColor(Color.parseColor("#666666"));
				index_main_tuijian.setTextColor(Color.parseColor("#b92a25"));
				index_main_find.setTextColor(Color.parseColor("#666666"));
				pager.setCurrentItem(2);
				break;
			case R.id.index_main_find:
				//点击发现
				ZhugeSDK.getInstance().onEvent(IndexMain.this, "V3.1_进入发现页");
				index_main_title.setVisibility(View.VISIBLE);
				index_main_my.setTextColor(Color.parseColor("#666666"));
				index_main_tuijian.setTextColor(Color.parseColor("#666666"));
				index_main_find.setTextColor(Color.parseColor("#b92a25"));
				pager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
		
	}

	/**********************************************升级包下载**********************************************/
	//设置更新界面
	public void showUpdateDialog() {

		// Reuses the exit layout as a yes/no dialog. The dialog is shown before its views are
		// looked up, and the view is set with zero padding.
		LayoutInflater factory = LayoutInflater.from(IndexMain.this);
		final View inputDialog = factory.inflate(R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(IndexMain.this);
		final AlertDialog dialog = builder.create();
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
		my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// OK starts the update service with the app name and action string as extras, then
				// closes the dialog; cancel only closes it.
				Intent updateIntent = new Intent(IndexMain.this,
						UpdateService.class);
				updateIntent.putExtra("app_name",
						getResources().getString(R.string.app_name));
				updateIntent.setAction("com.mp.service.UpdateService");
				startService(updateIntent);
				dialog.dismiss();
			}
		});
	}
	/********************定位上传经纬度**********************/
	/**
	 * 暂停定位
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Location isn't requested again in onResume. A fix must arrive before the first pause, or
		// run() falls back to the saved position.
		stopLocation();
		manager.dispatchPause(isFinishing());
		MobclickAgent.onPause(this);
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation(){
		// Removes this listener and releases the manager; the null check lets both the fix handler
		// and the timeout call this.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(IndexMain.this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}
	/**
	 * 定位sdk监听函数
	 */
	@Override
	public void onLocationChanged(Location aLocation) {
	}

	/**
	 * These platform listener callbacks are required by the interface and left empty; fixes arrive
	 * through the AMapLocation overload.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		
		if (location != null) {
			// Recording the fix makes the pending run() check skip its fallback.
			aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String address = "";

			Bundle bundle = location.getExtras();
			if (bundle != null) {
				bundle.getString("citycode");
				address = bundle.getString("desc");
			}
			//获取当前城市名称
			if (!"".equals(location.getCity())) {
				MyApplication.cityname = location.getCity()
						.replace("市","");
			} else if (!"".equals(location.getProvince())) {
				MyApplication.cityname = location.getProvince()
						.replace("市","");
			}
			// The city id lookup runs in the background and writes its result to MyApplication and
			// preferences when the response parses.
			if(commonUtil.isNetworkAvailable()){
				// 根据定位城市获取当前的城市id
				new GetCityData().execute(MyApplication.cityname);
			}
			// 保存经纬度和区县
			MyApplication.mysmall = geoLat;
			MyApplication.mybig = geoLng;
			MyApplication.mydistrict = location.getDistrict();
			SharedPreferences sp = getSharedPreferences("myPositionInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// An eight-digit year-month-day stamp of when this fix was saved.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date(System.currentTimeMillis());
			edit.putString("date", sdf.format(date));
			edit.putString("small", MyApplication.mysmall + "");
			edit.putString("big", MyApplication.mybig + "");
			edit.putString("addr", address);
			edit.putString("cityname", MyApplication.cityname);
			edit.putString("district", location.getDistrict());
			edit.commit();
			// Stops updates after the first usable fix.
			stopLocation();
		}
	}
	/**
	 * 设置超时
	 */
	@Override
	public void run() {
		// 判断定位是否超时
		if (aMapLocation == null) {
			// The timeout fired with no fix: load the position saved by an earlier fix and city
			// lookup. The defaults apply when nothing has been saved yet.
			SharedPreferences spl = getSharedPreferences("myPositionInfo", Context.MODE_PRIVATE);
			MyApplication.mysmall = Double.parseDouble(spl.getString("small","0.0"));
			MyApplication.mybig = Double.parseDouble(spl.getString("big","0.0"));
			MyApplication.cityid = spl.getString("cityid","45052");
			MyApplication.cityname = spl.getString("cityname","北京");
			MyApplication.mydistrict = spl.getString("district","--");
			// 关闭定位响应
			stopLocation();
		}
	}
	
	
	/*****	根据城市名称获取城市id	*****/
	class GetCityData extends AsyncTask<String, String, String> {
		boolean Net = true;
		
		@Override
		protected String doInBackground(String... args) {
			// 建立参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Searches cities by name, with the located city name as searchkey.
			String url = CommonUtil.SERVER_IP + "community.php?mod=search"
					+ "&op=searchcity" + "&searchkey="
					+ args[0] + "&androidflag=1&cityonly=1";
			// A null result means the request produced no JSON; nothing is stored in that case.
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					// Reads data.cityinfo.id and persists it under cityid, which run() reads on a
					// later start. If a key is missing, the exception is printed and the old
					// cityid stays.
					String tag = json.getJSONObject("data").getJSONObject(
							"cityinfo").getString("id");
					MyApplication.cityid = tag;
					SharedPreferences sp = getSharedPreferences("myPositionInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("cityid", MyApplication.cityid);
					edit.commit();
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
	/**********************************************java内部类**********************************************/

	private class MyPageAdapter extends PagerAdapter {
		/**
		 * The adapter holds the activity's own list of views; pages are attached and detached,
		 * never rebuilt.
		 */
		private List<View> list;

		private MyPageAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Detaches the page's view but keeps it in the list, so instantiateItem can attach the
			// same view again.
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
			// Attaches the stored view and returns the view itself as the page key, which
			// isViewFromObject compares by identity.
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	/*****	判断软件是否需要版本更新	*****/
	class GetVersion extends AsyncTask<String, String, String> {

		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			// 建立参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Asks the server for the current Android version number.
			String url = CommonUtil.SERVER_IP
					+ "api/appversion/android.php?androidflag=1";

			JSONObject json = jp.makeHttpRequest(url, "GET",
					params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				// Stays empty when data.version is missing; onPostExecute then rejects it with the
				// digits-only check.
				String version = "";
				try {
					version = json.getJSONObject("data").getString("version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return version;
			}
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// Net is false only when the request returned no JSON.
			if (Net) {
				// Only all-digit versions are compared. Example: "12" against localVersion 11
				// shows the update dialog, while "1.2" or an empty string fails the match and
				// nothing is shown.
				boolean rn = file_url.matches("[0-9]+");
				if (rn) {
					int sVersion = Integer.parseInt(file_url);
					if (MyApplication.localVersion < sVersion) {
						showUpdateDialog();
					}
				}
			} else {
				CommonUtil.setNetworkMethod(IndexMain.this);
			}
		}

	}
	
}
