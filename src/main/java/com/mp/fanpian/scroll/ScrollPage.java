/*
 * Shows a vertically paged feed of movie entries in a VerticalViewPager backed by MyPagerAdapter
 * and the static list. Newly fetched pages are inserted at the front of that list and visit
 * history is appended at the end. Loading is a chain of AsyncTasks. GetIndexData(1) fetches the
 * first page of new items. Then either GetNativeData (no uid, history kept in SharedPreferences)
 * or GetIndexData(3) (logged in, server history) builds the adapter and starts the pager near
 * position 10005 so it can move to lower positions. From then on onPageSelected loads further
 * pages (2 for newer items, 4 for more history), records each newly reached lowest position as a
 * visit, and keeps the title in step, while a touch listener drives a pull-down overlay on the
 * front page.
 */
package com.mp.fanpian.scroll;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollPage extends SwipeBackActivity {
	private VerticalViewPager mViewPager;
	private ImageView scroll_page_left_menu, scroll_page_right_menu, scroll_page_back, scroll_page_type;
	/**
	 * Public static so code outside this activity can reach the follow indicator. onResume
	 * reassigns it, and onDestroy clears it only while it still belongs to this instance.
	 */
	public static ImageView scroll_page_followed;
	private EasyProgress scroll_page_progress;
	private TextView scroll_page_title, scroll_page_first_notice;
	/**
	 * totalSize is both the position a logged-in load starts the pager at and the adapter's item
	 * count. It grows by the size of each history page. windowHeight sets the pull-down threshold
	 * in the touch listener.
	 */
	private int windowHeight, totalSize = 10005;
	private Animation anim, proanim;
	/**
	 * Pull-down overlay. Its tag carries the last position reported by onPageScrolled, which the
	 * touch listener compares with frontPosition to know the front page is showing.
	 */
	public static View scroll_page_view;
	public static TextView scroll_page_textView;
	private RelativeLayout scroll_page_pro;
	/**
	 * startY is the Y of the first move event of the current gesture. firstTouch marks that it
	 * still has to be captured, and ACTION_UP resets both.
	 */
	private float startY = 0;
	boolean firstTouch = true;
	/**
	 * Stays 0 until onPageSelected has faded in the page above the starting one; after that it is
	 * 1 and selects the first pull-down branch of the touch listener.
	 */
	private int firstDownState = 0;
	private float YScroll = 0;
	private MyPagerAdapter myPagerAdapter;
	/**
	 * True right after the user reaches a new lowest position. GetIndexData shows the loading
	 * overlay for kinds 1 and 2 only while it is set.
	 */
	private boolean proState = false;
	/**
	 * Last selected position, compared with each new one to tell which way the user paged.
	 */
	private int io_position = 10004;
	private JSONParser jsonParser;
	/**
	 * TopCount comes from the "count" key of the "topcount" preferences. scrollTopPosition is
	 * recorded in onPageSelected only while TopCount is below 2.
	 */
	private int TopCount = 0, scrollTopPosition = 0;
	private boolean endTop = false;
	/**
	 * Page counters for the new-items feed and the logged-out history feed. Each is incremented
	 * before it is put into a URL, so the first request asks for page 1.
	 */
	private int newPage = 0, oldPage = 0;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * nextpage and oldnextpage hold the server's nextpage values for the new and history feeds,
	 * and "0" stops further loading. lastdateline is the cursor for the logged-in history feed.
	 */
	private String uid = "", nextpage = "", oldnextpage = "", lastdateline = "0", newUrl = "", oldUrl = "";
	/**
	 * Single backing list shared with the adapter. New pages go in at index 0 and history goes at
	 * the end. Each entry's "b" flag is "0" for new items and "1" for history.
	 */
	public static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Item handed to the next AddNative, which copies the reference when it is constructed.
	 */
	private Map<String, Object> currentMap = new HashMap<String, Object>();
	/**
	 * Comma-terminated list of movie tids already taken from local history, for example "12,34,".
	 */
	private String sameString = "";
	/**
	 * list_position indexes the current entry in list. frontPosition is the smallest position seen
	 * by onPageScrolled, and proPosition is the smallest position selected. initData1 resets all
	 * three because static values survive earlier instances of this screen.
	 */
	public static int list_position = 0, frontPosition = 10005, proPosition = 10004;
	/**
	 * Size of list after the first new page. Its last item, at firstListSize - 1, is reported as
	 * visited once the adapter is built.
	 */
	private int firstListSize = 0, otherListSize = 0;
	/**
	 * Set when a non-empty uid appears after a login elsewhere. The next logged-in history request
	 * then estimates its page from nologinSee instead of using lastdateline.
	 */
	private boolean LoginInFlag = false;
	/**
	 * Ensures DoSubmit is started at most once for each instance of this screen.
	 */
	private boolean tagsSubmitted = false;
	/**
	 * Count of locally stored visits. GetNativeData sets it from the stored array length, and each
	 * AddNative adds one.
	 */
	private int nologinSee = 0;
	/**
	 * Token refreshed from most responses. It is appended to the visit requests and posted by
	 * DoSubmit.
	 */
	public static String formhash = "";
	private boolean firstCome = true;
	/**
	 * scrollPosition is the list index used for the title and the analytics events. It moves by
	 * one per page change and jumps from 1 to 11. mostSmallPosition keeps its lowest value, with 2
	 * stored as 10, and DoGetFontData uses it to decide how many front entries to replace.
	 */
	int scrollPosition = 8;
	int mostSmallPosition = 8;
	/**
	 * When true on resume, the first new page is fetched again by DoGetFontData. onResume clears
	 * the flag before starting the task, so each setting triggers one reload.
	 */
	public static boolean TypeSelect = false;
	/**
	 * Fresh first page collected by DoGetFontData before it is copied into the adapter's list.
	 */
	List<Map<String, Object>> fontList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.scroll_page);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jsonParser = new JSONParser(this);
		// When "scoreState" is unset, the flag is stored and the local visit history under
		// "oldData" is wiped. This happens only once, so GetNativeData later starts from an empty
		// array.
		SharedPreferences spversion = getSharedPreferences("spversion", Context.MODE_PRIVATE);
		if (!spversion.getBoolean("scoreState", false)) {
			Editor edit = spversion.edit();
			edit.putBoolean("scoreState", true);
			edit.commit();
			SharedPreferences spoldData = getSharedPreferences("oldData", Context.MODE_PRIVATE);
			spoldData.edit().clear().commit();
		}
		// initAttr must run first. It builds the feed URLs and finds the views, including
		// scroll_page_view, which initData1 tags and shows before the first load.
		initAttr();
		initData1();
		initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_影库页点击系统退出按钮");
		// Set after super so this transition replaces the default one for the finishing activity.
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 88 carries a new rating for the item at MyApplication.clickPosition. The
		// item is marked seen with the returned score (empty when no data came back), the adapter
		// refreshes, and the shared click state is reset so onResume does not apply it a second
		// time.
		if (resultCode == 88) {
			String score = "";
			if (data != null)
				score = data.getStringExtra("score");
			myPagerAdapter.list.get(MyApplication.clickPosition).put("isseen", "1");
			myPagerAdapter.list.get(MyApplication.clickPosition).put("scoreold", score);
			myPagerAdapter.notifyDataSetChanged();
			myPagerAdapter.changeScore("1", score);
			MyApplication.clickIsseen = "-1";
			MyApplication.clickScore = "0";
		}
	}

	private void initAttr() {
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		// Without a uid both feed URLs carry the device id and are paged by number. With a uid the
		// new-items URL has no device id, and the history URL ends in lastdateline.
		if (uid.equals("")) {
			newUrl = CommonUtil.SERVER_IP + "forum.php?mod=allthreadtovisit&orderbynew=1&androidflag=1&deviceid=" + MyApplication.deviceid + "&page=";
			oldUrl = CommonUtil.SERVER_IP + "forum.php?mod=threadvisitlist_deviceid&androidflag=1&deviceid=" + MyApplication.deviceid + "&page=";
		} else {
			newUrl = CommonUtil.SERVER_IP + "forum.php?mod=allthreadtovisit&orderbynew=1&androidflag=1&page=";
			oldUrl = CommonUtil.SERVER_IP + "home.php?mod=space&do=threadvisit&from=homepage&androidflag=1&lastdateline=";
		}
		// Read once here. Later drags are measured against this value divided by 2.5.
		windowHeight = GetWindowHeight();
		anim = AnimationUtils.loadAnimation(ScrollPage.this, R.anim.alpha_index_none_have);
		proanim = AnimationUtils.loadAnimation(ScrollPage.this, R.anim.alpha_none_have);
		mViewPager = (VerticalViewPager) findViewById(R.id.scroll_page_verticalviewpager);
		scroll_page_view = findViewById(R.id.scroll_page_view);
		scroll_page_textView = (TextView) findViewById(R.id.scroll_page_textView);
		scroll_page_pro = (RelativeLayout) findViewById(R.id.scroll_page_pro);
		scroll_page_progress = (EasyProgress) findViewById(R.id.scroll_page_progress);
		scroll_page_left_menu = (ImageView) findViewById(R.id.scroll_page_left_menu);
		scroll_page_right_menu = (ImageView) findViewById(R.id.scroll_page_right_menu);
		scroll_page_back = (ImageView) findViewById(R.id.scroll_page_back);
		scroll_page_title = (TextView) findViewById(R.id.scroll_page_title);
		scroll_page_first_notice = (TextView) findViewById(R.id.scroll_page_first_notice);
		scroll_page_type = (ImageView) findViewById(R.id.scroll_page_type);
		//first notice
		SharedPreferences firstNotice = getSharedPreferences("firstnotice", Context.MODE_PRIVATE);
		// The notice plays only once. The "first" key is written before the animation starts, and
		// the down animation shows the notice at its start and hides it again at its end.
		String firstString = firstNotice.getString("first", "");
		if (firstString.equals("")) {
			Editor fEditor = firstNotice.edit();
			fEditor.putString("first", "no");
			fEditor.commit();
			final Animation down = AnimationUtils.loadAnimation(this, R.anim.translate_first_down);
			Animation up = AnimationUtils.loadAnimation(this, R.anim.translate_first_up);
			scroll_page_first_notice.startAnimation(down);
			down.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					scroll_page_first_notice.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					scroll_page_first_notice.setVisibility(View.GONE);

				}
			});
			up.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}
		scroll_page_followed = (ImageView) findViewById(R.id.scroll_page_followed);
		scroll_page_left_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		scroll_page_right_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		scroll_page_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Closing through this button uses the same exit transition as the system back
				// key.
				ZhugeSDK.getInstance().onEvent(ScrollPage.this, "V3.1_影库页点击退出按钮");
				ScrollPage.this.finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		scroll_page_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(ScrollPage.this, "V3.1_影库页点击类型设置按钮");
				// The type settings screen requires a login, so users without a uid go to Login
				// instead.
				if (uid.equals("")) {
					startActivity(new Intent(ScrollPage.this, Login.class));
				} else
					startActivity(new Intent(ScrollPage.this, ScrollPageType.class));
			}
		});
		// Setting a listener makes the loading overlay clickable, so taps on it are consumed
		// instead of reaching the views underneath.
		scroll_page_pro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared views are released at destroy, so this screen takes them back when shown.
		scroll_page_view = findViewById(R.id.scroll_page_view);
		scroll_page_textView = (TextView) findViewById(R.id.scroll_page_textView);
		scroll_page_followed = (ImageView) findViewById(R.id.scroll_page_followed);
		// A stored uid that differs from the one in use means a login or logout happened
		// elsewhere. A non-empty new uid sets LoginInFlag, and formhash is fetched again.
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String myid = sp.getString("uid", "");
		if (!myid.equals(uid)) {
			uid = sp.getString("uid", "");
			if (!uid.equals(""))
				LoginInFlag = true;
			if (commonUtil.isNetworkAvailable())
				new IndexFormhashData().execute();
		}
		if (TypeSelect) {
			TypeSelect = false;
			if (commonUtil.isNetworkAvailable())
				new DoGetFontData().execute();
		}
		// Applies a rating change made on another screen and passed through MyApplication. When
		// there is no adapter or the stored index is past the end of the list, all the shared
		// click state is reset to -1 instead.
		if (myPagerAdapter != null && myPagerAdapter.list.size() > MyApplication.clickPosition) {
			if (!MyApplication.clickIsseen.equals("-1")) {
				myPagerAdapter.list.get(MyApplication.clickPosition).put("isseen", MyApplication.clickIsseen);
				myPagerAdapter.list.get(MyApplication.clickPosition).put("scoreold", MyApplication.clickScore);
				myPagerAdapter.notifyDataSetChanged();
				myPagerAdapter.changeScore(MyApplication.clickIsseen, MyApplication.clickScore);
				MyApplication.clickIsseen = "-1";
				MyApplication.clickScore = "-1";
			}
		} else {
			MyApplication.clickisLiked = "-1";
			MyApplication.clickCount = -1;
			MyApplication.clickPosition = -1;
			MyApplication.clickIsseen = "-1";
			MyApplication.clickScore = "-1";
		}
		if (MyApplication.IndexLikeImage != null)
			MyApplication.IndexLikeImage = null;
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	private void initData1() {
		list_position = 0;
		frontPosition = 10005;
		proPosition = 10004;
		// The tag 10005 matches the reset frontPosition, so the touch listener treats the starting
		// page as the front page.
		scroll_page_view.setTag(10005);
		list.clear();
		scroll_page_view.setVisibility(View.VISIBLE);
		SharedPreferences spIndex = getSharedPreferences("topcount", Context.MODE_PRIVATE);
		TopCount = spIndex.getInt("count", 0);
		// Without a network the loading overlay is shown and no request is made, so the adapter is
		// not built until a later load succeeds.
		if (commonUtil.isNetworkAvailable()) {
			new GetIndexData(1).execute();
		} else {
			scroll_page_pro.startAnimation(proanim);
			scroll_page_pro.setVisibility(View.VISIBLE);
			scroll_page_progress.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		mViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A lower position than the previous one means the user paged toward the front.
				// scrollPosition drops by one and that entry's title is logged, except that 1 logs
				// index 11. Example: from 8, this move gives 7 and logs the title of entry 7.
				if (io_position > position) {
					io_position = position;
					scrollPosition--;
					JSONObject eventObject = new JSONObject();
					try {
						if (scrollPosition == 1) {
							eventObject.put("翻出的电影名称", list.get(11).get("title").toString());
						} else {
							eventObject.put("翻出的电影名称", list.get(scrollPosition).get("title").toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(ScrollPage.this, "V3.1_影库页下翻操作", eventObject);
				} else {
					// Otherwise scrollPosition rises by one, and the title at the new index is
					// printed and logged.
					io_position = position;
					scrollPosition++;
					System.out.println("=====" + list.get(scrollPosition).toString());
					JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("翻出的电影名称", list.get(scrollPosition).get("title").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(ScrollPage.this, "V3.1_影库页上翻操作", eventObject);
				}
				// Wraps 1 to 11 so the title lookup below reads index 11.
				if (scrollPosition == 1) {
					scrollPosition = 11;
				}
				// Tracks the lowest scrollPosition reached, storing 2 as 10. Example: after moves
				// to 7 and then 6, mostSmallPosition is 6.
				if (scrollPosition < mostSmallPosition) {
					mostSmallPosition = scrollPosition;
					if (mostSmallPosition == 2)
						mostSmallPosition = 10;
				}
				scroll_page_title.setText(list.get(scrollPosition).get("title").toString());
				if (mViewPager.getChildCount() > 1) {
					// Fades in the page above the starting one the first time it is the second
					// child, but only while the current item's "b" is still "0". Setting
					// firstDownState and marking "b" as "1" stop this from repeating.
					if (mViewPager.getChildAt(1).getTag() != null && mViewPager.getChildAt(1).getTag().toString().equals("" + (proPosition - 1)) && firstDownState == 0 && list.get(list_position).get("b").toString().equals("0")) {
						firstDownState = 1;
						if (mViewPager.getChildAt(1).getVisibility() == View.GONE) {
							mViewPager.getChildAt(1).startAnimation(proanim);
							mViewPager.getChildAt(1).setVisibility(View.VISIBLE);
							list.get(list_position).put("b", "1");
						}
					}
					// Back at the lowest position after endTop was set, the pager's ScrollState
					// flag is set.
					if (position == proPosition && endTop) {
						mViewPager.ScrollState = true;
					}
					// A position lower than any selected before updates proPosition and records a
					// visit. The item's list index comes from the index_list_position tag of the
					// pager's child at index 2, or at index 1 when there is no third child.
					if (proPosition > position) {
						proPosition = position;
						proState = true;
						if (commonUtil.isNetworkAvailable()) {
							// Without a uid, currentMap is set first because AddNative copies it
							// at construction. The item is then stored locally and reported with
							// the device id. With a uid it is reported by AddLoginYes only.
							if (uid.equals("")) {
								if (mViewPager.getChildAt(2) != null) {
									currentMap = list.get((Integer) mViewPager.getChildAt(2).getTag(R.id.index_list_position));
									new AddNative().execute();
									new AddLoginNo().execute(list.get((Integer) mViewPager.getChildAt(2).getTag(R.id.index_list_position)).get("tid").toString(), list.get((Integer) mViewPager.getChildAt(2).getTag(R.id.index_list_position)).get("idtype").toString());
								} else {
									currentMap = list.get((Integer) mViewPager.getChildAt(1).getTag(R.id.index_list_position));
									new AddNative().execute();
									new AddLoginNo().execute(list.get((Integer) mViewPager.getChildAt(1).getTag(R.id.index_list_position)).get("tid").toString(), list.get((Integer) mViewPager.getChildAt(1).getTag(R.id.index_list_position)).get("idtype").toString());
								}
							} else {
								if (mViewPager.getChildAt(2) != null)
									new AddLoginYes().execute(list.get((Integer) mViewPager.getChildAt(2).getTag(R.id.index_list_position)).get("tid").toString(), list.get((Integer) mViewPager.getChildAt(2).getTag(R.id.index_list_position)).get("idtype").toString());
								else
									new AddLoginYes().execute(list.get((Integer) mViewPager.getChildAt(1).getTag(R.id.index_list_position)).get("tid").toString(), list.get((Integer) mViewPager.getChildAt(1).getTag(R.id.index_list_position)).get("idtype").toString());
							}
						}
					} else {
						proState = false;
						// While TopCount is below 2, a position more than 3 above proPosition is
						// kept. Example: proPosition 10000 and position 10004 store 10004, while
						// 10003 stores nothing.
						if (TopCount < 2) {
							if (position - proPosition > 3) {
								scrollTopPosition = position;
							}
						}
					}

					// Two positions before totalSize, the next history page is requested for
					// logged-in users unless the server reported oldnextpage "0". GetIndexData(4)
					// then raises totalSize so paging can continue. Example: totalSize 10025
					// triggers at 10023.
					if (position == (totalSize - 2)) {
						if (commonUtil.isNetworkAvailable()) {
							if (!uid.equals("")) {
								if (!oldnextpage.equals("0"))
									new GetIndexData(4).execute();
							}
						} else {
							scroll_page_pro.startAnimation(proanim);
							scroll_page_pro.setVisibility(View.VISIBLE);
							scroll_page_progress.setVisibility(View.VISIBLE);
						}
					}
					// The same history request is made when list_position is second to last in
					// list. Without a network only the overlay is shown.
					if (list_position == list.size() - 2) {
						if (commonUtil.isNetworkAvailable()) {
							if (!uid.equals("")) {
								if (!oldnextpage.equals("0"))
									new GetIndexData(4).execute();
							}
						} else {
							scroll_page_pro.startAnimation(proanim);
							scroll_page_pro.setVisibility(View.VISIBLE);
							scroll_page_progress.setVisibility(View.VISIBLE);
						}
					} else if (list_position == 2) {
						if (commonUtil.isNetworkAvailable())
							new GetIndexData(2).execute();
						else {
							scroll_page_pro.startAnimation(proanim);
							scroll_page_pro.setVisibility(View.VISIBLE);
							scroll_page_progress.setVisibility(View.VISIBLE);
						}
					} else if ((list_position == 1) && nextpage.equals("0")) {
						endTop = true;
						mViewPager.ScrollState = true;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Tags the overlay with the position being scrolled. frontPosition keeps the
				// smallest such position, which the touch listener compares against.
				scroll_page_view.setTag(position);
				if (frontPosition > position)
					frontPosition = position;

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is the idle state, so the overlay is hidden once a scroll settles.
				if (state == 0 && scroll_page_view.getVisibility() == View.VISIBLE) {
					scroll_page_view.setVisibility(View.GONE);
				}
			}
		});
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						/**
						 * 手在屏幕上滑动移动的处理
						 */
						if (firstTouch) {
							firstTouch = false;
							startY = event.getY();
						}
						// A downward drag on the front page, while the current item still has "b"
						// of "0" after the first fade-in, moves the text hint by a third of the
						// drag. The overlay fades in once the drag passes windowHeight / 2.5.
						// Example: windowHeight 1800 gives a 720 px threshold, and a 300 px drag
						// moves the text 100 px.
						if (event.getY() > startY) {
							if (scroll_page_view.getTag().toString().equals(frontPosition + "")
									&& list.get(list_position).get("b").toString().equals("0")
									&& firstDownState != 0) {
								YScroll = event.getY() - startY;
								if (YScroll > windowHeight / 2.5) {
									if (scroll_page_view.getVisibility() == View.GONE) {
										scroll_page_view.startAnimation(anim);
										scroll_page_view.setVisibility(View.VISIBLE);
									}
								} else {
									if (scroll_page_textView.getVisibility() == View.GONE)
										scroll_page_textView.setVisibility(View.VISIBLE);
									ViewHelper.setTranslationY(scroll_page_textView, YScroll / 3);
									if (scroll_page_view.getVisibility() == View.VISIBLE)
										scroll_page_view.setVisibility(View.GONE);
								}
							} else if (firstDownState == 0
									&& scroll_page_view.getTag().toString().equals(frontPosition + "")
									&& frontPosition == proPosition - 1) {
								// The same behavior applies before the first fade-in, when the
								// front position is exactly one above proPosition.
								YScroll = event.getY() - startY;
								if (YScroll > windowHeight / 2.5) {
									if (scroll_page_view.getVisibility() == View.GONE) {
										scroll_page_view.startAnimation(anim);
										scroll_page_view.setVisibility(View.VISIBLE);
									}
								} else {
									if (scroll_page_textView.getVisibility() == View.GONE)
										scroll_page_textView.setVisibility(View.VISIBLE);
									ViewHelper.setTranslationY(scroll_page_textView, YScroll / 3);
									if (scroll_page_view.getVisibility() == View.VISIBLE)
										scroll_page_view.setVisibility(View.GONE);
								}
							}
						} else {
							// Any upward movement hides both the overlay and the text hint.
							if (scroll_page_view.getVisibility() == View.VISIBLE)
								scroll_page_view.setVisibility(View.GONE);
							if (scroll_page_textView.getVisibility() == View.VISIBLE) {
								scroll_page_textView.setVisibility(View.GONE);
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						/**
						 * 手指离开后重置起点
						 */
						startY = 0;
						firstTouch = true;
						break;
				}
				// Returning false leaves the event to the pager, so paging keeps working while the
				// hint moves.
				return false;
			}
		});
	}

	/**
	 * 获取可用窗口的高度
	 */
	private int GetWindowHeight() {
		// Subtracts the status bar height, taken as the top of the visible display frame, from the
		// display height. Example: a 1920 px display and a 72 px status bar give 1848.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int WindowHeight = dm.heightPixels;
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int StatusBarHeight = rect.top;
		WindowHeight = WindowHeight - StatusBarHeight;
		return WindowHeight;
	}

	/**
	 * Repeats the login check from onResume without touching the views or the click state, and
	 * also drops MyApplication.IndexLikeImage.
	 */
	public void invisibleOnScreen() {
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String myid = sp.getString("uid", "");
		if (!myid.equals(uid)) {
			uid = sp.getString("uid", "");
			if (!uid.equals(""))
				LoginInFlag = true;
			if (commonUtil.isNetworkAvailable())
				new IndexFormhashData().execute();
		}
		if (MyApplication.IndexLikeImage != null)
			MyApplication.IndexLikeImage = null;
	}

	/**
	 * Fetches a fresh formhash and hands it to the adapter. A null response calls
	 * CommonUtil.setNetworkMethod instead. A JSON error leaves formhash unchanged but still counts
	 * as success.
	 */
	class GetFormhash extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=edit&op=create&androidflag=1";
			JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (Net) {
				myPagerAdapter.formhash = formhash;
			} else
				CommonUtil.setNetworkMethod(ScrollPage.this);
		}
	}

	/**
	 * Posts the current formhash, the fixed tag id list "1,2,3" and the submit flag. The parsed
	 * result string is not checked: any non-null response starts GetIndexData(1) again, and
	 * because newPage was already incremented that request uses the next page number.
	 */
	class DoSubmit extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("movietagidsstr", "1,2,3"));
			params.add(new BasicNameValuePair("setmovietagidsubmit", "1"));
			String url = CommonUtil.SERVER_IP + "forum.php?mod=setmovietagidscp&androidflag=1";
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				String returnString = "";
				try {
					JSONObject data = json.getJSONObject("data");
					returnString = data.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return returnString;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (Net) {
				new GetIndexData(1).execute();
			} else
				CommonUtil.setNetworkMethod(ScrollPage.this);
		}
	}

	/**
	 * Refreshes formhash from the explorer endpoint, keeping the old value on a null response or a
	 * JSON error. The adapter receives it only if it already exists.
	 */
	class IndexFormhashData extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "forum.php?mod=movieexplorer&androidflag=1";
			JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
			if (json != null) {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (myPagerAdapter != null)
				myPagerAdapter.formhash = formhash;
		}
	}

	/**
	 * One loader for four kinds of request: 1 is the first page of new items, 2 a further page of
	 * new items, 3 the first history page and 4 further history pages. The kind decides the URL,
	 * how entries are parsed, where they go in list and what runs next.
	 */
	class GetIndexData extends AsyncTask<String, String, String> {
		boolean Net = true;
		/**
		 * oneListSize starts from otherListSize and is replaced by the page length once the
		 * response is parsed. loaded collects the parsed entries off the UI thread until
		 * onPostExecute.
		 */
		int index = 1, oneListSize = otherListSize;
		List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();

		public GetIndexData(int index) {
			super();
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay is shown only for new-item loads started while proState is true.
			if (index == 1 || index == 2) {
				if(proState){
					scroll_page_pro.startAnimation(proanim);
					scroll_page_pro.setVisibility(View.VISIBLE);
					scroll_page_progress.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url;
			if (index == 3 || index == 4) {
				//================old
				if (uid.equals("")) {
					oldPage++;
					url = oldUrl + oldPage;
				} else {
					if (LoginInFlag) {
						LoginInFlag = false;
						// Example: nologinSee 45 gives getMyInt(45, 20) = 3. Twenty or fewer local
						// visits keep page 2.
						int thisPage = 2;
						if (nologinSee > 20)
							thisPage = getMyInt(nologinSee, 20);
						url = CommonUtil.SERVER_IP + "home.php?mod=space&do=threadvisit&from=homepage&v=2&androidflag=1&lastdateline=&page=" + thisPage;
					} else
						url = CommonUtil.SERVER_IP + "home.php?mod=space&do=threadvisit&from=homepage&v=2&androidflag=1&lastdateline=" + lastdateline;
				}
			} else {
				// New-item pages are numbered by newPage, which counts up on every request of kind
				// 1 or 2.
				newPage++;
				url = newUrl + newPage;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// formhash is refreshed from every parsed response. Logged-in history
					// responses also advance lastdateline and oldnextpage, and all others update
					// nextpage.
					formhash = data.getString("formhash");
					if ((index == 3 || index == 4) && !uid.equals("")) {
						lastdateline = data.getString("lastdateline");
						oldnextpage = data.getString("nextpage");
					} else
						nextpage = data.getString("nextpage");
					JSONArray datalist = data.getJSONArray("list");
					// Set to the full array length before any entry is parsed, so it still holds
					// that length if a later entry fails to parse.
					oneListSize = datalist.length();
					for (int i = 0; i < datalist.length(); i++) {
						JSONObject c = datalist.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Logged-in history entries wrap their fields in "contentdata" and come in
						// four idtypes. An unknown idtype leaves the map holding only "b".
						// New-item entries are movies with their fields at the top level.
						if ((index == 3 || index == 4) && !uid.equals("")) {
							if (c.getString("idtype").equals("collection")) {
								JSONObject contentdata = c.getJSONObject("contentdata");
								map.put("idtype", "collection");
								map.put("tid", contentdata.get("ctid"));
								map.put("name", contentdata.get("name"));
								map.put("threadnum", contentdata.get("threadnum"));
								map.put("desc", contentdata.get("desc"));
								// Image paths are made absolute by prefixing SERVER_IP. The
								// channel kind takes its image from "icon" instead.
								map.put("image", CommonUtil.SERVER_IP + contentdata.get("image"));
							} else if (c.getString("idtype").equals("movieactivity")) {
								JSONObject contentdata = c.getJSONObject("contentdata");
								map.put("idtype", "movieactivity");
								map.put("tid", contentdata.get("tid"));
								map.put("authorid", contentdata.get("authorid"));
								map.put("author", contentdata.get("author"));
								map.put("dateline", contentdata.get("dateline"));
								map.put("subject", contentdata.get("subject"));
								map.put("replies", contentdata.get("replies"));
								map.put("special", contentdata.get("special"));
								map.put("city", contentdata.get("city"));
								map.put("moviespacetitle", contentdata.get("moviespacetitle"));
								map.put("moviespacetid", contentdata.get("moviespacetid"));
								map.put("movieactivityaddress", contentdata.get("movieactivityaddress"));
								map.put("movieactivitystarttime", contentdata.get("movieactivitystarttime"));
								map.put("movieactivityintro", contentdata.get("movieactivityintro"));
								map.put("image", CommonUtil.SERVER_IP + contentdata.get("image"));
								JSONObject myactivitystatus = contentdata.getJSONObject("myactivitystatus");
								map.put("orderstatus", myactivitystatus.get("orderstatus"));
								map.put("orderid", myactivitystatus.get("orderid"));
								JSONObject relatemovies = contentdata.getJSONObject("relatemovies");
								map.put("itemtid", relatemovies.get("tid"));
								map.put("itemtitle", relatemovies.get("itemtitle"));
							} else if (c.getString("idtype").equals("channel")) {
								JSONObject contentdata = c.getJSONObject("contentdata");
								map.put("idtype", "channel");
								map.put("tid", contentdata.get("ctid"));
								map.put("name", contentdata.get("name"));
								map.put("threadnum", contentdata.get("threadnum"));
								map.put("follownum", contentdata.get("follownum"));
								map.put("desc", contentdata.get("desc"));
								map.put("founderuid", contentdata.get("founderuid"));
								map.put("founderusername", contentdata.get("founderusername"));
								map.put("issue", contentdata.get("issue"));
								map.put("isfollowed", contentdata.get("isfollowed"));
								map.put("image", CommonUtil.SERVER_IP + contentdata.get("icon"));
							} else if (c.getString("idtype").equals("movie")) {
								JSONObject contentdata = c.getJSONObject("contentdata");
								map.put("idtype", "movie");
								map.put("tid", contentdata.get("tid"));
								map.put("subject", contentdata.get("subject"));
								map.put("replies", contentdata.get("replies"));
								map.put("liketimes", contentdata.get("liketimes"));
								map.put("collections", contentdata.get("collections"));
								map.put("author", contentdata.get("author"));
								map.put("authorid", contentdata.get("authorid"));
								map.put("dateline", contentdata.get("dateline"));
								map.put("special", contentdata.get("special"));
								map.put("message", contentdata.get("message"));
								map.put("isseen", contentdata.get("isseen"));
								map.put("scoreold", contentdata.get("scoreold"));
								JSONObject moviedata = contentdata.getJSONObject("moviedata");
								map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
								map.put("title", moviedata.get("title"));
								map.put("original_title", moviedata.get("original_title"));
								map.put("pubdate", moviedata.get("pubdate"));
								map.put("itemratingaverage", moviedata.get("itemratingaverage"));
								map.put("itemratingcount", moviedata.get("itemratingcount"));
								map.put("itemsummary", moviedata.get("itemsummary"));
								map.put("itemruntime", moviedata.get("itemruntime"));
								map.put("directors", moviedata.get("directors"));
								map.put("casts", moviedata.get("casts"));
								map.put("isliked", contentdata.get("isliked"));
								map.put("trailerurl", moviedata.get("trailerurl"));
								map.put("movieshowflag", moviedata.get("movieshowflag"));
								map.put("movieshowurl", moviedata.get("movieshowurl"));
								map.put("isonline", moviedata.get("isonline"));
							}
						} else {
							map.put("idtype", "movie");
							map.put("tid", c.get("tid"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("collections", c.get("collections"));
							map.put("author", c.get("author"));
							map.put("authorid", c.get("authorid"));
							map.put("dateline", c.get("dateline"));
							map.put("special", c.get("special"));
							map.put("message", c.get("message"));
							map.put("isseen", c.get("isseen"));
							map.put("scoreold", c.get("scoreold"));
							JSONObject moviedata = c.getJSONObject("moviedata");
							map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
							map.put("title", moviedata.get("title"));
							map.put("original_title", moviedata.get("original_title"));
							map.put("pubdate", moviedata.get("pubdate"));
							map.put("itemratingaverage", moviedata.get("itemratingaverage"));
							map.put("itemratingcount", moviedata.get("itemratingcount"));
							map.put("itemsummary", moviedata.get("itemsummary"));
							map.put("itemruntime", moviedata.get("itemruntime"));
							map.put("directors", moviedata.get("directors"));
							map.put("casts", moviedata.get("casts"));
							map.put("isliked", c.get("isliked"));
							map.put("trailerurl", moviedata.get("trailerurl"));
							map.put("movieshowflag", moviedata.get("movieshowflag"));
							map.put("movieshowurl", moviedata.get("movieshowurl"));
							map.put("isonline", moviedata.get("isonline"));
						}
						// History entries (index 3 or 4) are later appended with "b" of "1". Newer
						// entries are later inserted at the front, so a page of n items fills indices 0 to n-1
						// in server order and pushes older entries back. Example: 10 new items on
						// top of 20 existing ones put the old index 0 at 10. The "b" flag decides
						// whether the pull-down overlay applies.
						if (index == 3 || index == 4) {
							map.put("b", "1");
							loaded.add(map);
						} else {
							map.put("b", "0");
							loaded.add(map);
						}
					}
				} catch (JSONException e) {
					// A JSON error stops parsing. Entries added to loaded before it are kept and
					// still reach list.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (Net) {
				// History pages are appended and new pages prepended. If parsing failed early,
				// loaded is empty and list is left as it was.
				if (index == 3 || index == 4)
					list.addAll(loaded);
				else
					list.addAll(0, loaded);
				if (index == 1) {
					// An empty list after the first page starts the tag submission described
					// above.
					if (list.size() == 0) {
						// An empty first page makes DoSubmit post a fixed tag id list once and then
						// reload page 1.
						if (!tagsSubmitted) {
							tagsSubmitted = true;
							new DoSubmit().execute();
						}
					} else {
						// With items present, logged-out users continue with local history.
						// Logged-in users load server history and report the last new item as
						// visited.
						firstListSize = list.size();
						if (uid.equals("")) {
							new GetNativeData().execute();
						} else {
							new GetIndexData(3).execute();
							new AddLoginYes().execute(list.get(list.size() - 1).get("tid").toString(), list.get(list.size() - 1).get("idtype").toString());
						}
					}
				} else if (index == 2) {
					// Prepending oneListSize items moves every older entry down by that many, so
					// list_position is shifted to stay on the same entry. Example: list_position 2
					// and a page of 10 give 12.
					list_position = list_position + oneListSize;
					scroll_page_pro.setVisibility(View.GONE);
					scroll_page_progress.setVisibility(View.GONE);
				} else if (index == 3) {
					// list_position becomes the last new item, just before the history. Example:
					// 10 new and 20 history items give 30 - 20 - 1 = 9. The adapter starts at
					// totalSize, and totalSize then grows by the history size so the pager can
					// reach it.
					list_position = (list.size() - oneListSize) - 1;
					myPagerAdapter = new MyPagerAdapter(totalSize, list, ScrollPage.this, formhash);
					mViewPager.setAdapter(myPagerAdapter);
					mViewPager.setCurrentItem(totalSize);
					totalSize = totalSize + oneListSize;
					myPagerAdapter.totalSize = totalSize;
					scroll_page_pro.setVisibility(View.GONE);
					scroll_page_progress.setVisibility(View.GONE);
					// Falls back to 10 when no first page was recorded, so firstListSize - 1 stays
					// a usable index for the visit report.
					if (firstListSize == 0)
						firstListSize = 10;
				} else if (index == 4) {
					// Grows the adapter's item count by the new history page, and the same value
					// becomes the next threshold used in onPageSelected.
					totalSize = totalSize + oneListSize;
					myPagerAdapter.totalSize = totalSize;
					scroll_page_pro.setVisibility(View.GONE);
					scroll_page_progress.setVisibility(View.GONE);
				}
			} else
				CommonUtil.setNetworkMethod(ScrollPage.this);
		}
	}

	class AddLoginYes extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Reports a visit for tid arg0[0] of idtype arg0[1] with the current formhash. The
			// response is ignored.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadvisitcp&op=visit&tid=" + arg0[0] + "&idtype=" + arg0[1] + "&formhash=" + formhash + "&androidflag=1";
			jsonParser.makeHttpRequest(url, "GET", params);
			return null;
		}
	}

	class AddLoginNo extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Device-id variant of the visit report, used when no uid is set. The response is
			// ignored.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadvisitcp_deviceid&op=visit&tid=" + arg0[0] + "&idtype=" + arg0[1] + "&formhash=" + formhash + "&androidflag=1&deviceid=" + MyApplication.deviceid;
			jsonParser.makeHttpRequest(url, "GET", params);
			return null;
		}
	}

	class AddNative extends AsyncTask<String, String, String> {
		Map<String, Object> entryMap = currentMap;

		@Override
		protected String doInBackground(String... arg0) {
			// currentMap is captured when this task is created, so it must be assigned before
			// that. Each visit is appended to the JSON array under "od", and the count feeds the
			// page estimate after a login.
			nologinSee++;
			SharedPreferences sp = getSharedPreferences("oldData", Context.MODE_PRIVATE);
			// A missing "od" key starts from an empty array. Each map value is stored as is, and
			// the whole array is written back with commit.
			String oldData = sp.getString("od", new JSONArray().toString());
			try {
				JSONArray datalist = new JSONArray(oldData);
				JSONObject json = new JSONObject();
				for (Entry<String, Object> entry : entryMap.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
				datalist.put(json);
				Editor editor = sp.edit();
				editor.putString("od", datalist.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class GetNativeData extends AsyncTask<String, String, String> {
		/**
		 * Counts only movie entries, since they are the only ones appended to list.
		 */
		private int NativeCount = 0;

		@Override
		protected String doInBackground(String... arg0) {
			SharedPreferences sp = getSharedPreferences("oldData", Context.MODE_PRIVATE);
			String oldData = sp.getString("od", "[]");
			try {
				// nextpage "0" tells onPageSelected that no newer pages exist, so endTop is set
				// when list_position reaches 1.
				nextpage = "0";
				JSONArray datalist = new JSONArray(oldData);
				// nologinSee restarts from the stored count, and AddNative increments it from
				// there.
				nologinSee = datalist.length();
				// Walks the stored array from the last entry back, so the most recent visit is
				// appended first.
				for (int i = datalist.length() - 1; i >= 0; i--) {
					JSONObject c = datalist.getJSONObject(i);
					// Both sides are wrapped in commas so only whole tids match. Example:
					// sameString "12,34," becomes ",12,34,", so tid 34 matches ",34," while tid 4
					// does not.
					if (("," + sameString).indexOf("," + c.getString("tid").toString() + ",") == -1) {
						Map<String, Object> map = new HashMap<String, Object>();
						if (c.get("idtype").toString().equals("collection")) {
							map.put("idtype", "collection");
							map.put("tid", c.get("tid"));
							map.put("name", c.get("name"));
							map.put("threadnum", c.get("threadnum"));
							map.put("desc", c.get("desc"));
							map.put("image", c.get("image"));
							map.put("b", "1");
						} else if (c.get("idtype").toString().equals("movieactivity")) {
							map.put("idtype", "movieactivity");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("special", c.get("special"));
							map.put("city", c.get("city"));
							map.put("moviespacetitle", c.get("moviespacetitle"));
							map.put("moviespacetid", c.get("moviespacetid"));
							map.put("movieactivityaddress", c.get("movieactivityaddress"));
							map.put("movieactivitystarttime", c.get("movieactivitystarttime"));
							map.put("movieactivityintro", c.get("movieactivityintro"));
							map.put("image", c.get("image"));
							map.put("orderstatus", c.get("orderstatus"));
							map.put("orderid", c.get("orderid"));
							map.put("itemtid", c.get("itemtid"));
							map.put("itemtitle", c.get("itemtitle"));
							map.put("b", "1");
						} else if (c.get("idtype").toString().equals("channel")) {
							map.put("idtype", "channel");
							map.put("tid", c.get("tid"));
							map.put("name", c.get("name"));
							map.put("threadnum", c.get("threadnum"));
							map.put("follownum", c.get("follownum"));
							map.put("desc", c.get("desc"));
							map.put("founderuid", c.get("founderuid"));
							map.put("founderusername", c.get("founderusername"));
							map.put("issue", c.get("issue"));
							map.put("isfollowed", c.get("isfollowed"));
							map.put("image", c.get("image"));
							map.put("b", "1");
						} else {
							// Only movie entries are counted, remembered in sameString and
							// appended to list.
							NativeCount++;
							sameString = sameString + c.getString("tid").toString() + ",";
							map.put("idtype", "movie");
							map.put("tid", c.get("tid"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("collections", c.get("collections"));
							map.put("author", c.get("author"));
							map.put("authorid", c.get("authorid"));
							map.put("dateline", c.get("dateline"));
							map.put("special", c.get("special"));
							map.put("message", c.get("message"));
							map.put("isliked", c.get("isliked"));
							map.put("isseen", c.get("isseen"));
							map.put("scoreold", c.get("scoreold"));
							map.put("image", c.get("image"));
							map.put("title", c.get("title"));
							map.put("original_title", c.get("original_title"));
							map.put("pubdate", c.get("pubdate"));
							map.put("itemratingaverage", c.get("itemratingaverage"));
							map.put("itemratingcount", c.get("itemratingcount"));
							map.put("itemsummary", c.get("itemsummary"));
							map.put("itemruntime", c.get("itemruntime"));
							map.put("directors", c.get("directors"));
							map.put("casts", c.get("casts"));
							map.put("trailerurl", c.get("trailerurl"));
							map.put("movieshowflag", c.get("movieshowflag"));
							map.put("movieshowurl", c.get("movieshowurl"));
							map.put("isonline", c.get("isonline"));
							map.put("b", "1");
							list.add(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Example: firstListSize 10 and 5 local movies give a list size of 15, list_position 9
			// and totalSize 10010. The pager starts at 10004 here, not at totalSize.
			list_position = list.size() - NativeCount - 1;
			totalSize = totalSize + NativeCount;
			myPagerAdapter = new MyPagerAdapter(totalSize, list, ScrollPage.this, formhash);
			mViewPager.setAdapter(myPagerAdapter);
			mViewPager.setCurrentItem(10004);
			scroll_page_pro.setVisibility(View.GONE);
			scroll_page_progress.setVisibility(View.GONE);
			// The last new item, at firstListSize - 1, is reported as visited. With no uid it is
			// also stored locally through currentMap.
			if (list.size() > 0) {
				if (uid.equals("")) {
					currentMap = list.get(firstListSize - 1);
					new AddNative().execute();
					new AddLoginNo().execute(list.get(firstListSize - 1).get("tid").toString(), list.get(firstListSize - 1).get("idtype").toString());
				} else {
					new AddLoginYes().execute(list.get(firstListSize - 1).get("tid").toString(), list.get(firstListSize - 1).get("idtype").toString());
				}
			}
		}
	}

	class DoGetFontData extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			// Refetches the first new-items page after a type change. newPage is reset to 1, so
			// the next GetIndexData(2) asks for page 2.
			fontList = new ArrayList<Map<String, Object>>();
			String url;
			newPage = 1;
			url = newUrl + newPage;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray datalist = data.getJSONArray("list");
					for (int i = 0; i < datalist.length(); i++) {
						JSONObject c = datalist.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();

						map.put("idtype", "movie");
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("collections", c.get("collections"));
						map.put("author", c.get("author"));
						map.put("authorid", c.get("authorid"));
						map.put("dateline", c.get("dateline"));
						map.put("special", c.get("special"));
						map.put("message", c.get("message"));
						map.put("isseen", c.get("isseen"));
						map.put("scoreold", c.get("scoreold"));
						//=======================movie data
						JSONObject moviedata = c.getJSONObject("moviedata");
						map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
						map.put("title", moviedata.get("title"));
						map.put("original_title", moviedata.get("original_title"));
						map.put("pubdate", moviedata.get("pubdate"));
						map.put("itemratingaverage", moviedata.get("itemratingaverage"));
						map.put("itemratingcount", moviedata.get("itemratingcount"));
						map.put("itemsummary", moviedata.get("itemsummary"));
						map.put("itemruntime", moviedata.get("itemruntime"));
						map.put("directors", moviedata.get("directors"));
						map.put("casts", moviedata.get("casts"));
						map.put("isliked", c.get("isliked"));
						map.put("trailerurl", moviedata.get("trailerurl"));
						map.put("movieshowflag", moviedata.get("movieshowflag"));
						map.put("movieshowurl", moviedata.get("movieshowurl"));
						map.put("isonline", moviedata.get("isonline"));

						// Entries are marked as new items, like those from GetIndexData kinds 1
						// and 2.
						map.put("b", "0");
						fontList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Swaps the first mostSmallPosition - 1 entries of the adapter list for the freshly
			// loaded ones. Each entry is removed and re-inserted at the same index, so the list
			// size and the later entries stay put. Example: mostSmallPosition 8 replaces indices 0
			// through 6. If fontList holds fewer entries, only that many are replaced.
			if (Net) {
				for (int i = 0; i < mostSmallPosition - 1 && i < fontList.size(); i++) {
					myPagerAdapter.list.remove(i);
					myPagerAdapter.list.add(i, fontList.get(i));
				}
				// The adapter is only refreshed after a successful request.
				myPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	private int getMyInt(int nologinSee, int per) {
		// Ceiling division for a positive per. The double quotient exceeds the integer quotient
		// only when there is a remainder. Example: 45 / 20 is 2.25, which is more than 2, giving
		// 3, while 40 / 20 gives 2.
		if (((double) nologinSee / per) > (nologinSee / per)) {
			return nologinSee / per + 1;
		} else {
			return nologinSee / per;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading overlay if it is still showing when the screen is destroyed.
		if (scroll_page_pro != null && scroll_page_pro.getVisibility() == View.VISIBLE)
			scroll_page_pro.setVisibility(View.GONE);
		// The static views are cleared only while they still belong to this activity. If another
		// instance has already claimed them in onResume, its references are left alone.
		if (scroll_page_view == findViewById(R.id.scroll_page_view)) {
			scroll_page_view = null;
			scroll_page_textView = null;
			scroll_page_followed = null;
		}
	}
}
