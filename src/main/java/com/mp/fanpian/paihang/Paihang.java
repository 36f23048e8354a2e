/*
 * Shows a ranking screen with three swipeable lists for one content category, chosen by the
 * "title" intent extra, whose request URLs differ only in the rtype value week, month or all. Each
 * list has its own page counter, next-page flag, adapter and AsyncTask class. onCreate finds the
 * views, builds the URL prefixes, then starts a page-1 load for every list when the network is up.
 * Tab taps and swipes both update selector, which onRefresh and onLoadMore read to choose which
 * task to start. Each task parses one JSON page into row maps on a background thread, then on the
 * UI thread either replaces or extends its adapter's list. onResume copies like and reply changes
 * that other screens leave in MyApplication statics into the visible list, and reloads all three
 * lists when the stored uid has changed.
 */
package com.mp.fanpian.paihang;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three lists register this activity as their refresh and load-more listener, so one pair of
 * callbacks serves every tab and routes by selector.
 */
public class Paihang extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private ImageView paihang_back;// 返回按钮
	private TextView paihang_title;// 标题
	private ViewPager viewPager;// viewPager
	private List<View> listViews;// view数组
	private DragListViewNoFooter content_listview;
	private DragListViewNoFooter content_listview1;
	private DragListViewNoFooter content_listview3;

	private RelativeLayout paihang_title_layout, paihang_pro;
	private TextView paihang_t1, paihang_t2, paihang_t3;
	private EasyProgress paihang_progress;
	private TextView paihang_nodata;
	/**
	 * Built by the field initializer, so it exists before onCreate runs; here it is used only for
	 * the isNetworkAvailable checks.
	 */
	private CommonUtil commonUtil = new CommonUtil(Paihang.this);

	/**
	 * Mode codes handed to the tasks and only compared with ==: DRAG_INDEX (1) reloads page 1 and
	 * replaces the list, DRAG_MORE (2) fetches the following page and appends it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * One-based page counters for the first, second and third list, changed by the tasks on their
	 * background threads and set back when a request fails.
	 */
	private int page = 1;
	private int page1 = 1;
	private int page3 = 1;

	private IndexFind2Adapter indexFind2Adapter, indexFind2Adapter1,
			indexFind2Adapter3;
	private JSONParser jp;
	/**
	 * nextpage values hold the server's next-page field as text, and "0" marks the last page.
	 * formhash is shared by all three tasks, so it holds whichever page was parsed last, and it
	 * reaches an adapter only when that adapter is first built. uid holds the account id that
	 * onResume compares against.
	 */
	private String nextpage = "0", nextpage1 = "0", nextpage3 = "0",
			formhash = "", uid = "";
	private int currIndex = 0;
	/**
	 * Index of the list that refresh and load-more act on: 0 is the first list, 1 the second, and
	 * any other value the third.
	 */
	private int selector = 0;
	/**
	 * Each URL ends in "page=" and the task appends its counter, so url1 with page 3 asks for
	 * page=3 of the week ranking.
	 */
	private String title = "", url1 = "", url2 = "", url3 = "";
	/**
	 * Published to MyApplication.followImageView in initAttr and unpublished in onDestroy.
	 */
	private ImageView paihang_followed;

	/**
	 * Read from the "night" preferences in initAttr; it picks the grey used for tabs that are not
	 * selected.
	 */
	private boolean night = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(Paihang.this);
		setContentView(R.layout.paihang);
		
		// Entry animation; the back button and onBackPressed play the mirrored pair on exit.
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(Paihang.this);

		// initAttr must run first: initViewPager attaches a click listener to
		// paihang_title_layout, which is looked up only in initAttr, and it would be null
		// otherwise.
		initAttr();

		initViewPager();

		// With no network nothing loads here, and the lists stay empty until the user pulls to
		// refresh.
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_INDEX).execute();
			new GetMovieData1(DRAG_INDEX).execute();
			new GetMovieData3(DRAG_INDEX).execute();
		}

	}

	private void initViewPager() {
		// Snapshot of the logged-in uid; onResume compares it with the stored value to notice a
		// login or logout.
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");

		paihang_title = (TextView) findViewById(R.id.paihang_title);
		
		paihang_t1 = (TextView) findViewById(R.id.paihang_t1);
		paihang_t2 = (TextView) findViewById(R.id.paihang_t2);
		paihang_t3 = (TextView) findViewById(R.id.paihang_t3);

		viewPager = (ViewPager) findViewById(R.id.paihang_viewPager);
		title = getIntent().getStringExtra("title");
		paihang_title.setText(title);

		// Eight titles are recognised, and each sets three URLs for one endpoint; the tasks test
		// the same title again to choose the row format.
		if (title.equals("短片")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadvideoranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadvideoranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadvideoranking&rtype=all&androidflag=1&page=";
		} else if (title.equals("影单")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&op=recommendranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&op=recommendranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&op=recommendranking&rtype=all&androidflag=1&page=";
		} else if (title.equals("电影原声")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadmusicranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadmusicranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadmusicranking&rtype=all&androidflag=1&page=";
		} else if (title.equals("影评")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=acinecismranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=acinecismranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=acinecismranking&rtype=all&androidflag=1&page=";
		} else if (title.equals("画报")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadgalleryranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadgalleryranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadgalleryranking&rtype=all&androidflag=1&page=";
		} else if (title.equals("杂粮")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadarticleranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadarticleranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadarticleranking&rtype=all&androidflag=1&page=";
		} else if (title.equals("经典台词")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=movielinesranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=movielinesranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=movielinesranking&rtype=all&androidflag=1&page=";
		} else if (title.equals("电影片段")) {
			url1 = CommonUtil.SERVER_IP
					+ "forum.php?mod=movieclipranking&rtype=week&androidflag=1&page=";
			url2 = CommonUtil.SERVER_IP
					+ "forum.php?mod=movieclipranking&rtype=month&androidflag=1&page=";
			url3 = CommonUtil.SERVER_IP
					+ "forum.php?mod=movieclipranking&rtype=all&androidflag=1&page=";
		}else {
			// finish() only schedules the close and does not leave this method, so the pages below
			// are still built.
			Toast.makeText(Paihang.this, "暂无排行", Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.left_to_center,
					R.anim.center_to_right);
		}

		// 往View数组中添加数据
		listViews = new ArrayList<View>();
		// Each page is inflated from its own layout with its own list id, and each list reports
		// refresh and load-more to this activity.
		View indexfind = LayoutInflater.from(Paihang.this).inflate(
				R.layout.cotent, null);
		content_listview = (DragListViewNoFooter) indexfind
				.findViewById(R.id.content_listview);
		content_listview.setOnRefreshListener(this);

		View indexfind1 = LayoutInflater.from(Paihang.this).inflate(
				R.layout.cotent1, null);
		content_listview1 = (DragListViewNoFooter) indexfind1
				.findViewById(R.id.content_listview1);
		content_listview1.setOnRefreshListener(this);

		View indexfind3 = LayoutInflater.from(Paihang.this).inflate(
				R.layout.cotent3, null);
		content_listview3 = (DragListViewNoFooter) indexfind3
				.findViewById(R.id.content_listview3);
		content_listview3.setOnRefreshListener(this);

		// Order matters: positions 0, 1 and 2 must match url1/url2/url3, paihang_t1/t2/t3, the
		// DoClick indices and the selector values.
		listViews.add(indexfind);
		listViews.add(indexfind1);
		listViews.add(indexfind3);

		// Each tab label passes its page position, which DoClick shows and copies into selector.
		paihang_t1.setOnClickListener(new DoClick(0));
		paihang_t2.setOnClickListener(new DoClick(1));
		paihang_t3.setOnClickListener(new DoClick(2));

		// The page-change listener keeps tab colours and selector in step when the user swipes
		// instead of tapping.
		viewPager.setAdapter(new pagerAdapter(listViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// 处理标题栏点击
		paihang_title_layout.setOnClickListener(new View.OnClickListener() {
			// Tapping the title bar scrolls the visible page's list back to its first row; the
			// count check skips lists with no rows.
			public void onClick(View v) {
				if (viewPager.getCurrentItem() == 0) {
					if (content_listview.getCount() > 0) {
						content_listview.setSelection(0);
					}
				} else if (viewPager.getCurrentItem() == 1) {
					if (content_listview1.getCount() > 0) {
						content_listview1.setSelection(0);
					}
				} else if (viewPager.getCurrentItem() == 2) {
					if (content_listview3.getCount() > 0) {
						content_listview3.setSelection(0);
					}
				}
			}
		});
	}
	private void initAttr() {
		// Night mode is stored in its own preferences file, separate from "userinfo".
		SharedPreferences sp5=getSharedPreferences("night", MODE_PRIVATE);
		night=sp5.getBoolean("night", false);
		
		paihang_back = (ImageView) findViewById(R.id.paihang_back);
		paihang_pro = (RelativeLayout) findViewById(R.id.paihang_pro);
		paihang_progress = (EasyProgress) findViewById(R.id.paihang_progress);
		paihang_title_layout = (RelativeLayout) findViewById(R.id.paihang_title_layout);
		
		paihang_nodata = (TextView) findViewById(R.id.paihang_nodata);
		
		paihang_followed = (ImageView) findViewById(R.id.paihang_followed);
		// Exposes this screen's follow icon through a static so other code can reach it; onDestroy
		// clears the static only if it still points at this view.
		MyApplication.followImageView = paihang_followed;

		paihang_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Analytics event for the on-screen back button before the activity closes.
				ZhugeSDK.getInstance().onEvent(Paihang.this, "V3.1_上映页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	/**
	 * super finishes the activity; the transition is set afterwards so the exit slides right,
	 * mirroring the entry.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(Paihang.this, "V3.1_上映页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	/**
	 * Applies changes made on a detail screen opened from a row: only the visible page's adapter
	 * is updated, at that adapter's own clickPosition, and "-1" (or -1) in the MyApplication
	 * statics means nothing is pending.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (viewPager.getCurrentItem() == 0) {
			if (indexFind2Adapter != null) {
				// Example: if clickisLiked is not "-1" and clickCount is 12, the clicked row gets
				// isliked set to that value and liketimes 12, and both statics go back to "-1"/-1
				// so a later resume does not apply them again.
				if (!MyApplication.clickisLiked.equals("-1")) {
					indexFind2Adapter.mList.get(
							indexFind2Adapter.clickPosition).put("isliked",
							MyApplication.clickisLiked);
					indexFind2Adapter.mList.get(
							indexFind2Adapter.clickPosition).put("liketimes",
							MyApplication.clickCount);
					indexFind2Adapter.notifyDataSetChanged();

					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}
				// deleteComment carries the new replies value for the clicked row; it is reset to
				// "-1" after use.
				if (!MyApplication.deleteComment.equals("-1")) {
					indexFind2Adapter.mList.get(
							indexFind2Adapter.clickPosition).put("replies",
							MyApplication.deleteComment);
					indexFind2Adapter.notifyDataSetChanged();

					MyApplication.deleteComment = "-1";
				}
				// 有点击电影原声Item跳回
				if (title.equals("电影原声")) {
					// Redraws the music list on every return, even when no like or reply change is
					// pending.
					indexFind2Adapter.notifyDataSetChanged();
				}
				// Cleared whether or not a change was applied, so stale values do not reach the
				// next resume.
				MyApplication.clickPosition = -1;// 点击在adapter中对应的item位置值
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
			}
		} else if (viewPager.getCurrentItem() == 1) {
			if (indexFind2Adapter1 != null) {
				if (!MyApplication.clickisLiked.equals("-1")) {
					indexFind2Adapter1.mList.get(indexFind2Adapter1.clickPosition)
							.put("isliked", MyApplication.clickisLiked);
					indexFind2Adapter1.mList.get(indexFind2Adapter1.clickPosition)
							.put("liketimes", MyApplication.clickCount);
					indexFind2Adapter1.notifyDataSetChanged();

					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}
				if (!MyApplication.deleteComment.equals("-1")) {
					indexFind2Adapter1.mList.get(indexFind2Adapter1.clickPosition)
							.put("replies", MyApplication.deleteComment);
					indexFind2Adapter1.notifyDataSetChanged();

					MyApplication.deleteComment = "-1";
				}
				if (title.equals("电影原声")) {
					indexFind2Adapter1.notifyDataSetChanged();
				}
				MyApplication.clickPosition = -1;// 点击在adapter中对应的item位置值
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
			}
		} else {
			if (indexFind2Adapter3 != null) {
				if (!MyApplication.clickisLiked.equals("-1")) {
					indexFind2Adapter3.mList.get(indexFind2Adapter3.clickPosition)
							.put("isliked", MyApplication.clickisLiked);
					indexFind2Adapter3.mList.get(indexFind2Adapter3.clickPosition)
							.put("liketimes", MyApplication.clickCount);
					indexFind2Adapter3.notifyDataSetChanged();

					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}
				if (!MyApplication.deleteComment.equals("-1")) {
					indexFind2Adapter3.mList.get(indexFind2Adapter3.clickPosition)
							.put("replies", MyApplication.deleteComment);
					indexFind2Adapter3.notifyDataSetChanged();

					MyApplication.deleteComment = "-1";
				}
				if (title.equals("电影原声")) {
					indexFind2Adapter3.notifyDataSetChanged();
				}
				MyApplication.clickPosition = -1;// 点击在adapter中对应的item位置值
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
			}
		}
		// A different stored uid means the account changed while away, so all three lists reload
		// from page 1 and the snapshot is updated first so this runs once.
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		if (!uid.equals(sp.getString("uid", ""))) {
			uid = sp.getString("uid", "");
			if (commonUtil.isNetworkAvailable()) {
				new GetMovieData(DRAG_INDEX).execute();
				new GetMovieData1(DRAG_INDEX).execute();
				new GetMovieData3(DRAG_INDEX).execute();
			}
		}

		// Umeng session tracking is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 点击按钮响应事件
	 */
	class DoClick implements View.OnClickListener {

		/**
		 * Page position this tab label shows: 0, 1 or 2.
		 */
		int index = 0;

		public DoClick(int index) {
			super();
			this.index = index;
		}

		/**
		 * Colours are set after setCurrentItem because a page change fires onPageSelected, which
		 * also sets them. Setting them here last keeps the night grey when night is on.
		 */
		public void onClick(View v) {
			// The newly shown list's adapter is notified only once it exists, that is after its
			// first successful load.
			viewPager.setCurrentItem(index);
			if (index == 0) {
				if(night){
					paihang_t2.setTextColor(Color.parseColor("#e4e4e4"));
					paihang_t3.setTextColor(Color.parseColor("#e4e4e4"));
				}else{
					paihang_t2.setTextColor(Color.parseColor("#666666"));
					paihang_t3.setTextColor(Color.parseColor("#666666"));
				}				
				paihang_t1.setTextColor(Color.parseColor("#b92a25"));
				if(indexFind2Adapter != null)
				indexFind2Adapter.notifyDataSetChanged();
			} else if (index == 1) {
				if(night){
					paihang_t1.setTextColor(Color.parseColor("#e4e4e4"));
					paihang_t3.setTextColor(Color.parseColor("#e4e4e4"));
				}else{
					paihang_t1.setTextColor(Color.parseColor("#666666"));
					paihang_t3.setTextColor(Color.parseColor("#666666"));
				}
				paihang_t2.setTextColor(Color.parseColor("#b92a25"));
				if(indexFind2Adapter1 != null)
				indexFind2Adapter1.notifyDataSetChanged();
			} else {
				if(night){
					paihang_t1.setTextColor(Color.parseColor("#e4e4e4"));
					paihang_t2.setTextColor(Color.parseColor("#e4e4e4"));
				}else{
					paihang_t1.setTextColor(Color.parseColor("#666666"));
					paihang_t2.setTextColor(Color.parseColor("#666666"));
				}
				paihang_t3.setTextColor(Color.parseColor("#b92a25"));
				if(indexFind2Adapter3 != null)
				indexFind2Adapter3.notifyDataSetChanged();
			}

			// Also set in onPageSelected; setting it here covers a tap on the tab already shown,
			// where setCurrentItem fires no page change.
			selector = index;
		}
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Left empty; the interface requires these callbacks.
		 */
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps tab colours and selector in step when the user swipes. It uses the night grey for
		 * inactive tabs when night is on.
		 */
		public void onPageSelected(int arg0) {

			// Only positions 0 to 2 exist; each case highlights its label, greys the other two and
			// points selector at that list.
			switch (arg0) {
			case 0:
				paihang_t1.setTextColor(Color.parseColor("#b92a25"));
				paihang_t2.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				paihang_t3.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				
				selector = 0;
				if(indexFind2Adapter != null)
				indexFind2Adapter.notifyDataSetChanged();
				break;
			case 1:
				paihang_t1.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				paihang_t2.setTextColor(Color.parseColor("#b92a25"));
				paihang_t3.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				
				selector = 1;
				if(indexFind2Adapter1 != null)
				indexFind2Adapter1.notifyDataSetChanged();
				break;
			case 2:
				paihang_t1.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				paihang_t2.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				paihang_t3.setTextColor(Color.parseColor("#b92a25"));

				selector = 2;
				if(indexFind2Adapter3 != null)
				indexFind2Adapter3.notifyDataSetChanged();
				break;
			}
			// Records the last selected page position.
			currIndex = arg0;
		}

	}

	/**
	 * PagerAdapter
	 * 
	 */
	class pagerAdapter extends PagerAdapter {
		/**
		 * Holds the same list object built in initViewPager, not a copy.
		 */
		private List<View> mlistView;

		public pagerAdapter(List<View> listViews) {
			super();
			this.mlistView = listViews;
		}

		public int getCount() {
			// Always 3 here, one page per time range.
			return mlistView.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the prebuilt views themselves, so a page matches its key only by identity.
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt page instead of inflating a new one, so each list keeps its adapter
		 * and rows when the pager drops and re-adds it.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistView.get(position), 0);
			return mlistView.get(position);
		}

		/**
		 * Detaches the view but keeps it in mlistView for the next instantiateItem.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistView.get(position));
		}
	}

	/**
	 * While offline it only ends the refresh. Otherwise it reloads page 1 of the selected tab.
	 */
	public void onRefresh() {
		// Offline, onRefreshComplete ends the pull so the header does not spin forever.
		if (selector == 0){
			if (commonUtil.isNetworkAvailable())
				new GetMovieData(DRAG_INDEX).execute();
			else
				content_listview.onRefreshComplete();
		}
			
		else if (selector == 1){
			if (commonUtil.isNetworkAvailable())
				new GetMovieData1(DRAG_INDEX).execute();
			else
				content_listview1.onRefreshComplete();
		} 
		else{
			if (commonUtil.isNetworkAvailable())
				new GetMovieData3(DRAG_INDEX).execute();
			else
				content_listview3.onRefreshComplete();
		}
			
	}

	/**
	 * While offline it only ends the load-more. Otherwise it fetches the next page of the selected tab.
	 */
	public void onLoadMore() {
		// false to onLoadMoreComplete ends the loading state without the no-more-data prompt, so
		// the user can try again.
		if (selector == 0){
			if (commonUtil.isNetworkAvailable())
				new GetMovieData(DRAG_MORE).execute();
			else
				content_listview.onLoadMoreComplete(false);
		}
			
		else if (selector == 1){
			if (commonUtil.isNetworkAvailable())
				new GetMovieData1(DRAG_MORE).execute();
			else
				content_listview1.onLoadMoreComplete(false);
		}
			
		else{
			if (commonUtil.isNetworkAvailable())
				new GetMovieData3(DRAG_MORE).execute();
			else
				content_listview3.onLoadMoreComplete(false);
		}
			
	}

	/**
	 * Loads the first list (url1, page, nextpage, indexFind2Adapter, content_listview). Each
	 * instance runs once; the result is always null, and the outcome travels in Net and mapList to
	 * onPostExecute.
	 */
	class GetMovieData extends AsyncTask<String, String, String> {

		private int index;
		/**
		 * Stays true unless the response is null or a JSON read throws; onPostExecute branches on
		 * it.
		 */
		boolean Net = true;
		// Page held before this request, restored when the request fails.
		private int prevPage;
		// This task's own rows, so overlapping tasks never share one list.
		private List<Map<String, Object>> mapList;

		public GetMovieData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {// 请求网络数据处理
			// DRAG_INDEX restarts at page 1 and DRAG_MORE asks for the next page. The counter
			// changes before the request is made, and a failed request sets it back.
			prevPage = page;
			// Example: page is 3 and DRAG_MORE arrives, so prevPage becomes 3, page becomes 4 and
			// url1 + 4 is requested; on failure page goes back to 3.
			if (index == DRAG_INDEX)
				page = 1;
			else
				page++;
			mapList = new ArrayList<Map<String, Object>>();
			// No body parameters; everything the GET needs is in the URL query.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = url1 + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null result from makeHttpRequest counts as a network failure.
			if (json == null) {
				Net = false;
			} else {
				JSONObject data;
				try {
					data = json.getJSONObject("data");
					// get().toString() accepts a numeric or text nextpage, so 0 and "0" both end
					// paging.
					nextpage = data.get("nextpage").toString();
					// Written into the field shared by all three tasks.
					formhash = data.getString("formhash");

					// A missing data, nextpage, formhash or list key throws into the catch below,
					// failing the whole page.
					JSONArray list = data.getJSONArray("list");

					// Row keys depend on the category; a title outside the eight known ones leaves
					// each row an empty map, which is still added.
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Article rows carry width and height along with the common thread fields.
						if (title.equals("杂粮")) {
							map.put("type", "threadarticle");
							// get throws JSONException on a missing key, so one bad item drops
							// every row of this page.
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							// image arrives as a server-relative path; a value "x.jpg" becomes
							// SERVER_IP + "x.jpg".
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("影评")) {
							map.put("type", "acinecism");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("画报")) {
							// Gallery rows carry imagecount and a joined imageurl instead of width
							// and height.
							map.put("type", "threadgallery");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));

							map.put("intro", c.get("intro"));
							map.put("imagecount", c.get("imagecount"));
							JSONArray imagelist = c.getJSONArray("imagelist");
							String imageUrl = "";
							// Builds a comma-terminated list: entries "a" and "b" give
							// SERVER_IP+"a," then SERVER_IP+"b,", leaving a trailing comma; an
							// empty imagelist gives "".
							for (int j = 0; j < imagelist.length(); j++) {
								imageUrl += CommonUtil.SERVER_IP
										+ imagelist.getJSONObject(j).getString(
												"url") + ",";
							}
							map.put("imageurl", imageUrl);

							map.put("movietid", c.get("movietid"));
						} else if (title.equals("经典台词")) {
							map.put("type", "movielines");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("电影原声")) {
							// Music rows add musicurl and carry no width or height.
							map.put("type", "threadmusic");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("musicurl", c.get("musicurl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("短片")) {
							// Video rows add videourl plus width and height; clip rows below have
							// the same keys under another type.
							map.put("type", "threadvideo");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("videourl", c.get("videourl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("电影片段")) {
							map.put("type", "movieclip");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("videourl", c.get("videourl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("影单")) {
							// Collection rows use ctid, name, threadnum and desc in place of tid
							// and the author fields.
							map.put("type", "collection");
							map.put("ctid", c.get("ctid"));
							map.put("name", c.get("name"));
							map.put("threadnum", c.get("threadnum"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("desc", c.get("desc"));
						}

						mapList.add(map);
					}
				} catch (JSONException e) {
					// Malformed JSON counts as a failed request.
					e.printStackTrace();
					// Rows parsed before the error are dropped, because the failure branch of
					// onPostExecute never reads mapList.
					Net = false;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The shared spinner is hidden by whichever of the three tasks finishes first,
			// whatever the outcome.
			paihang_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {

					// The empty-state label is shared by all three pages, so the last refresh to
					// finish decides whether it shows.
					if (mapList.size() == 0) {
						paihang_nodata.setVisibility(View.VISIBLE);
					} else {
						paihang_nodata.setVisibility(View.GONE);
					}

					// The loading overlay fades out on the first successful refresh; the
					// visibility check makes later refreshes skip the animation.
					if (paihang_pro.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								Paihang.this, R.anim.alpha_have_none);
						paihang_pro.setAnimation(animation);
						paihang_pro.startAnimation(animation);
						paihang_pro.setVisibility(View.GONE);
					}
					// The adapter is created lazily on the first successful refresh; later
					// refreshes swap in this task's new list and notify.
					if (indexFind2Adapter == null) {
						indexFind2Adapter = new IndexFind2Adapter(
								Paihang.this, mapList, formhash, "", "", "排行页");
						// 绑定自定义Adapter
						content_listview.setAdapter(indexFind2Adapter);
					} else {
						indexFind2Adapter.mList = mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}

					content_listview.onRefreshComplete();// 通知下数据已经加载完成
					// "0" means the server has no further page, so the list shows its end state;
					// anything else leaves load-more open.
					if (nextpage.equals("0")) {
						content_listview.onLoadMoreComplete(true);
					} else {
						content_listview.onLoadMoreComplete(false);
					}
				} else {
					// 每次加载后把新的数据陆续添加到数组中，然后刷新
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					// The next-page value from this response alone decides whether more pages
					// remain.
					if (nextpage.equals("0")) {
						content_listview.onLoadMoreComplete(true);// 通知上拉加载完毕，并带有没有更多数据提示
					} else {
						content_listview.onLoadMoreComplete(false);// 通知上拉加载完毕
					}
				}

			} else {
				// On failed requests the list state is left as it was, the page goes back to the
				// one held before, the list is ready for another pull, and the network prompt
				// from CommonUtil is shown.
				page = prevPage;
				if (index == DRAG_INDEX)
					content_listview.onRefreshComplete();
				content_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(Paihang.this);
			}

		}
	}

	/**
	 * Loads the second list with url2, page1, nextpage1, indexFind2Adapter1 and content_listview1,
	 * following the same steps as GetMovieData.
	 */
	class GetMovieData1 extends AsyncTask<String, String, String> {

		private int index;
		boolean Net = true;
		// Page held before this request, restored when the request fails.
		private int prevPage;
		// This task's own rows, so overlapping tasks never share one list.
		private List<Map<String, Object>> mapList1;

		public GetMovieData1(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {// 请求网络数据处理
			// Example: page1 is 2 and a refresh runs, so prevPage is 2 and page1 becomes 1; on
			// failure page1 returns to 2.
			prevPage = page1;
			if (index == DRAG_INDEX)
				page1 = 1;
			else
				page1++;
			mapList1 = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// url2 + page1 asks for the month ranking at that page.
			String GetDataUrl = url2 + page1;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				JSONObject data;
				try {
					data = json.getJSONObject("data");
					// formhash is read before nextpage here; either key missing throws into the
					// catch.
					formhash = data.getString("formhash");
					// getString turns a numeric nextpage into text, so the "0" check below works
					// for numbers too.
					nextpage1 = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");

					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Same per-category row formats as in GetMovieData.
						if (title.equals("杂粮")) {
							map.put("type", "threadarticle");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("影评")) {
							map.put("type", "acinecism");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("画报")) {
							map.put("type", "threadgallery");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));

							map.put("intro", c.get("intro"));
							map.put("imagecount", c.get("imagecount"));
							JSONArray imagelist = c.getJSONArray("imagelist");
							String imageUrl = "";
							for (int j = 0; j < imagelist.length(); j++) {
								imageUrl += CommonUtil.SERVER_IP
										+ imagelist.getJSONObject(j).getString(
												"url") + ",";
							}
							map.put("imageurl", imageUrl);

							map.put("movietid", c.get("movietid"));
						} else if (title.equals("经典台词")) {
							map.put("type", "movielines");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("电影原声")) {
							map.put("type", "threadmusic");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("musicurl", c.get("musicurl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("短片")) {
							map.put("type", "threadvideo");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("videourl", c.get("videourl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("电影片段")) {
							map.put("type", "movieclip");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("videourl", c.get("videourl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("影单")) {
							map.put("type", "collection");
							map.put("ctid", c.get("ctid"));
							map.put("name", c.get("name"));
							map.put("threadnum", c.get("threadnum"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("desc", c.get("desc"));
						}
						// An unmatched title still adds an empty map per item.
						mapList1.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSON error fails the whole page and its rows are discarded.
					Net = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the shared spinner on either outcome.
			paihang_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {

					// The empty-state label reflects this page's result and can override another
					// page's.
					if (mapList1.size() == 0) {
						paihang_nodata.setVisibility(View.VISIBLE);
					} else {
						paihang_nodata.setVisibility(View.GONE);
					}

					if (paihang_pro.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								Paihang.this, R.anim.alpha_have_none);
						paihang_pro.setAnimation(animation);
						paihang_pro.startAnimation(animation);
						paihang_pro.setVisibility(View.GONE);
					}
					// The first successful refresh builds the adapter; later ones replace its
					// list.
					if (indexFind2Adapter1 == null) {
						indexFind2Adapter1 = new IndexFind2Adapter(
								Paihang.this, mapList1, formhash, "", "", "排行页");
						// 绑定自定义Adapter
						content_listview1.setAdapter(indexFind2Adapter1);
					} else {
						indexFind2Adapter1.mList = mapList1;
						indexFind2Adapter1.notifyDataSetChanged();
					}

					content_listview1.onRefreshComplete();// 通知下数据已经加载完成
					// "0" shows the end-of-list state; other values keep load-more active.
					if (nextpage1.equals("0")) {
						content_listview1.onLoadMoreComplete(true);
					} else {
						content_listview1.onLoadMoreComplete(false);
					}
				} else {
					// 每次加载后把新的数据陆续添加到数组中，然后刷新
					indexFind2Adapter1.mList.addAll(mapList1);
					indexFind2Adapter1.notifyDataSetChanged();
					// Only the next-page value of this response counts.
					if (nextpage1.equals("0")) {
						content_listview1.onLoadMoreComplete(true);// 通知上拉加载完毕，并带有没有更多数据提示
					} else {
						content_listview1.onLoadMoreComplete(false);// 通知上拉加载完毕
					}
				}

			} else {
				// Puts the counter back so the next attempt asks for the same page again.
				page1 = prevPage;
				if (index == DRAG_INDEX)
					content_listview1.onRefreshComplete();
				content_listview1.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(Paihang.this);
			}

		}
	}

	/**
	 * Loads the third list with url3, page3, nextpage3, indexFind2Adapter3 and content_listview3,
	 * following the same steps as GetMovieData.
	 */
	class GetMovieData3 extends AsyncTask<String, String, String> {

		private int index;
		boolean Net = true;
		// Page held before this request, restored when the request fails.
		private int prevPage;
		// This task's own rows, so overlapping tasks never share one list.
		private List<Map<String, Object>> mapList3;

		public GetMovieData3(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {// 请求网络数据处理
			// Example: page3 is 1 and DRAG_MORE runs, so page3 becomes 2 and url3 + 2 is
			// requested; on failure page3 returns to 1.
			prevPage = page3;
			if (index == DRAG_INDEX)
				page3 = 1;
			else
				page3++;
			mapList3 = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// url3 + page3 asks for the all-time ranking at that page.
			String GetDataUrl = url3 + page3;

			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				JSONObject data;
				try {
					data = json.getJSONObject("data");
					// Overwrites the shared formhash too.
					formhash = data.getString("formhash");
					// getString gives text even for a numeric value, matching the "0" comparison
					// below.
					nextpage3 = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");

					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Same per-category row formats as the other two tasks.
						if (title.equals("杂粮")) {
							map.put("type", "threadarticle");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("影评")) {
							map.put("type", "acinecism");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("画报")) {
							map.put("type", "threadgallery");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));

							map.put("intro", c.get("intro"));
							map.put("imagecount", c.get("imagecount"));
							JSONArray imagelist = c.getJSONArray("imagelist");
							String imageUrl = "";
							for (int j = 0; j < imagelist.length(); j++) {
								imageUrl += CommonUtil.SERVER_IP
										+ imagelist.getJSONObject(j).getString(
												"url") + ",";
							}
							map.put("imageurl", imageUrl);

							map.put("movietid", c.get("movietid"));
						} else if (title.equals("经典台词")) {
							map.put("type", "movielines");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("电影原声")) {
							map.put("type", "threadmusic");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("musicurl", c.get("musicurl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("短片")) {
							map.put("type", "threadvideo");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("videourl", c.get("videourl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("电影片段")) {
							map.put("type", "movieclip");
							map.put("tid", c.get("tid"));
							map.put("authorid", c.get("authorid"));
							map.put("author", c.get("author"));
							map.put("dateline", c.get("dateline"));
							map.put("subject", c.get("subject"));
							map.put("replies", c.get("replies"));
							map.put("liketimes", c.get("liketimes"));
							map.put("special", c.get("special"));
							map.put("isliked", c.get("isliked"));
							map.put("width", c.get("width"));
							map.put("height", c.get("height"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("intro", c.get("intro"));
							map.put("videourl", c.get("videourl"));
							map.put("movietid", c.get("movietid"));
						} else if (title.equals("影单")) {
							map.put("type", "collection");
							map.put("ctid", c.get("ctid"));
							map.put("name", c.get("name"));
							map.put("threadnum", c.get("threadnum"));
							map.put("image",
									CommonUtil.SERVER_IP + c.get("image"));
							map.put("desc", c.get("desc"));
						}
						// Every list item adds a map, even an empty one for an unmatched title.
						mapList3.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error marks the whole request failed; partial rows are dropped.
					Net = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the shared spinner on either outcome.
			paihang_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {

					// This page's row count alone decides the shared empty-state label.
					if (mapList3.size() == 0) {
						paihang_nodata.setVisibility(View.VISIBLE);
					} else {
						paihang_nodata.setVisibility(View.GONE);
					}

					if (paihang_pro.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								Paihang.this, R.anim.alpha_have_none);
						paihang_pro.setAnimation(animation);
						paihang_pro.startAnimation(animation);
						paihang_pro.setVisibility(View.GONE);
					}
					// Lazy adapter creation on first success; later refreshes replace the list
					// reference.
					if (indexFind2Adapter3 == null) {
						indexFind2Adapter3 = new IndexFind2Adapter(
								Paihang.this, mapList3, formhash, "", "", "排行页");
						// 绑定自定义Adapter
						content_listview3.setAdapter(indexFind2Adapter3);
					} else {
						indexFind2Adapter3.mList = mapList3;
						indexFind2Adapter3.notifyDataSetChanged();
					}

					content_listview3.onRefreshComplete();// 通知下数据已经加载完成
					// "0" ends paging for this list.
					if (nextpage3.equals("0")) {
						content_listview3.onLoadMoreComplete(true);
					} else {
						content_listview3.onLoadMoreComplete(false);
					}
				} else {
					// 每次加载后把新的数据陆续添加到数组中，然后刷新
					indexFind2Adapter3.mList.addAll(mapList3);
					indexFind2Adapter3.notifyDataSetChanged();
					// The next-page value of this response alone decides the end state.
					if (nextpage3.equals("0")) {
						content_listview3.onLoadMoreComplete(true);// 通知上拉加载完毕，并带有没有更多数据提示
					} else {
						content_listview3.onLoadMoreComplete(false);// 通知上拉加载完毕
					}
				}

			} else {
				// Page counter is restored so a retry repeats the failed page.
				page3 = prevPage;
				if (index == DRAG_INDEX)
					content_listview3.onRefreshComplete();
				content_listview3.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(Paihang.this);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still holds this screen's icon, so a newer screen that
		// replaced it is left alone.
		if (MyApplication.followImageView == paihang_followed)
			MyApplication.followImageView = null;
		// Hides the spinner if it is still showing when the activity is destroyed.
		if (paihang_progress != null
				&& paihang_progress.getVisibility() == View.VISIBLE)
			paihang_progress.setVisibility(View.GONE);
	}
}
