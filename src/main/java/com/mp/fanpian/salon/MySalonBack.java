/*
 * Shows two paged lists of salons for one user: those the user takes part in and those the user
 * follows, with a header tab for each. onCreate lays out the screen, picks the user id and builds
 * both pages. It then starts a GetMovieData task for the first list and a GetMovieData1 task for
 * the second. Each task fetches one page of JSON, turns each entry into a map, and in
 * onPostExecute either replaces its list (refresh) or appends to it (load more). The selector
 * field, set by tab clicks and page swipes, decides which list a pull-to-refresh or load-more acts
 * on, and page and page1 track the last page fetched for each list.
 */
package com.mp.fanpian.salon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.find.SalonList;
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
 * 我关注的和参与的沙龙滑动适配
 */
public class MySalonBack extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	/**
	 * Pull-to-refresh list for the first page (salons taken part in); content_listview1 holds the
	 * second page (salons followed).
	 */
	private DragListViewNoFooter content_listview;
	private DragListViewNoFooter content_listview1;
	
	/**
	 * Each adapter is created on its list's first successful refresh and reused afterwards by
	 * swapping its mList.
	 */
	private MySalonContentAdapter mySalonContentAdapter;
	private MySalonContentAdapter mySalonContentAdapter1;
	private CommonUtil commonUtil = new CommonUtil(MySalonBack.this);
	private JSONParser jp;
	/**
	 * Request modes passed to the fetch tasks: DRAG_INDEX restarts at page 1 and replaces the
	 * list, DRAG_MORE fetches the next page and appends to it.
	 */
	private int DRAG_INDEX = 1, DRAG_MORE = 2;
	/**
	 * Last page number requested for each list; it is raised before a request and lowered again
	 * when the request fails.
	 */
	private int page = 1;
	private int page1 = 1;
	/**
	 * Holds only the rows of the most recent response for its list, because each task replaces it
	 * before parsing; the accumulated rows live in the adapter.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();
	/**
	 * The server's nextpage value for each list; "0" means there are no further pages, which
	 * switches off load-more.
	 */
	private String nextpage = "";
	private String nextpage1 = "";
	private String formhash = "";
	private String uid = "";
	private ViewPager viewPager;
	private List<View> listViews;
	private int currIndex = 0;
	/**
	 * Index of the tab that onRefresh and onLoadMore act on: 0 for the first list, 1 for the
	 * second.
	 */
	private int selector = 0;
	/**
	 * Night-mode flag read in initAttr; it picks the grey used for the unselected tab label.
	 */
	private boolean night = false;
	
	private ImageView goon_movie_back;
	private TextView goon_movie_title;
	private RelativeLayout goon_movie_pro;
	private EasyProgress goon_move_progress;
	private TextView goon_movie_t1;
	private TextView goon_movie_t2;
	private TextView goon_movie_nodata;
	private ImageView goon_movie_followed;
	private RelativeLayout goon_movie_title_layout;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.goon_movie);  
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);//转场动画  
		jp = new JSONParser(MySalonBack.this);
		// initAttr must run before initViewPager, because initViewPager attaches a listener to
		// goon_movie_title_layout, which only initAttr looks up.
		initAttr();
		initViewPager();
		// With no network no task starts, and both lists stay empty until a refresh.
		if (commonUtil.isNetworkAvailable()) {
			new GetMovieData(DRAG_INDEX).execute();
			new GetMovieData1(DRAG_INDEX).execute();
		}
	}
    
    /**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		goon_movie_title = (TextView) findViewById(R.id.goon_movie_title);
		goon_movie_t1 = (TextView) findViewById(R.id.goon_movie_t1);
		goon_movie_t2 = (TextView) findViewById(R.id.goon_movie_t2);
		String start = "";
		// A uid extra means another user's salons, labelled "TA"; otherwise the signed-in user's
		// uid comes from the "userinfo" preferences and is "" if none is stored.
		if (getIntent().getStringExtra("uid") != null) {
			uid = getIntent().getStringExtra("uid");
			start = "TA";
			goon_movie_title.setText("TA的沙龙");
		} else {
			uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
			start = "我";
			goon_movie_title.setText("我的沙龙");
		}
		goon_movie_t1.setText(start + "参与的");
		goon_movie_t2.setText(start + "关注的");
		
		viewPager = (ViewPager) findViewById(R.id.goon_movie_viewPager);
		listViews = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Both pages are inflated once here and kept in listViews; the pager adapter only attaches
		// and detaches these same views.
		View view0 = layoutInflater.inflate(R.layout.cotent, null);
		content_listview = (DragListViewNoFooter) view0
				.findViewById(R.id.content_listview);
		// Both lists report to this activity; onRefresh and onLoadMore use selector, not the list
		// that called them, to pick which one to reload.
		content_listview.setOnRefreshListener(this);
		View view1 = layoutInflater.inflate(R.layout.cotent1, null);
		content_listview1 = (DragListViewNoFooter) view1
				.findViewById(R.id.content_listview1);
		content_listview1.setOnRefreshListener(this);
		listViews.add(view0);
		listViews.add(view1);
		goon_movie_t1.setOnClickListener(new DoClick(0));
		goon_movie_t2.setOnClickListener(new DoClick(1));
		viewPager.setAdapter(new pagerAdapter(listViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		// Tapping the title bar scrolls the visible list back to its first row.
		goon_movie_title_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//点击回到顶部
				if(viewPager.getCurrentItem()==0){
					// setSelection is skipped when the list has no rows.
					if(content_listview.getCount() > 0){
						content_listview.setSelection(0);
					}
				}else if(viewPager.getCurrentItem()==1){
					if(content_listview1.getCount() > 0){
						content_listview1.setSelection(0);
					}
				}
			}
		});
	}
	/**
	 * 初始化变量
	 */
	private void initAttr() {
		// Night mode is read from its own "night" preferences file, separate from "userinfo".
		SharedPreferences settings = getSharedPreferences("night", MODE_PRIVATE);
		night = settings.getBoolean("night", false);
		
		goon_movie_back = (ImageView) findViewById(R.id.goon_movie_back);
		goon_movie_pro = (RelativeLayout) findViewById(R.id.goon_movie_pro);
		goon_move_progress = (EasyProgress) findViewById(R.id.goon_move_progress);
		goon_movie_title_layout = (RelativeLayout) findViewById(R.id.goon_movie_title_layout);
		goon_movie_nodata = (TextView) findViewById(R.id.goon_movie_nodata);
		goon_movie_followed = (ImageView) findViewById(R.id.goon_movie_followed);
		// Publishes the follow icon through a static field so other code can reach it; onDestroy
		// clears it again.
		MyApplication.followImageView = goon_movie_followed;
		
		goon_movie_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//我的沙龙页 点击退出按钮
				ZhugeSDK.getInstance().onEvent(MySalonBack.this,
						"V3.1_我的沙龙页点击退出按钮");
				MySalonBack.this.finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);//转场动画 
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, so the analytics event and exit transition
		// follow the finish.
		super.onBackPressed();
		//我的沙龙页 点击系统退出按钮
		ZhugeSDK.getInstance().onEvent(MySalonBack.this,
				"V3.1_我的沙龙页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);//转场动画 
	}
	
	// 页卡切换监听器
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Swiping sets the tab colors and selector just as DoClick does, and also shows or
			// hides the no-data hint for the newly visible list.
			switch (arg0) {
			case 0:
				goon_movie_t1.setTextColor(Color.parseColor("#b92a25"));
				goon_movie_t2.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				selector = 0;
				if(mapList.size()==0){
					goon_movie_nodata.setVisibility(View.VISIBLE);
					// The hint's link opens SalonList so the user can find salons to join.
					goon_movie_nodata.setText(Html.fromHtml("还没有参与任何沙龙？" + " <font color='#b92a25'>" + "去看看？" + "</font> "));
					goon_movie_nodata.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(MySalonBack.this, SalonList.class));
						}
					});
				}else{
					goon_movie_nodata.setVisibility(View.GONE);
				}
				break;
			case 1:
				goon_movie_t1.setTextColor(Color.parseColor(night ? "#e4e4e4" : "#666666"));
				goon_movie_t2.setTextColor(Color.parseColor("#b92a25"));
				selector = 1;
				if(mapList1.size()==0){
					goon_movie_nodata.setVisibility(View.VISIBLE);
					goon_movie_nodata.setText(Html.fromHtml("还没有关注任何沙龙？" + " <font color='#b92a25'>" + "去看看？" + "</font> "));
					goon_movie_nodata.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(MySalonBack.this, SalonList.class));
						}
					});
				}else{
					goon_movie_nodata.setVisibility(View.GONE);
				}
				break;
			}
			currIndex = arg0;
		}
	}

	/**
	 * Click handler for the two tab labels; index 0 selects the first list and 1 the second.
	 */
	class DoClick implements View.OnClickListener {
		int index = 0;
		public DoClick(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// When the page actually changes, this also fires onPageSelected, which repeats the
			// color change and updates the no-data hint; this handler adds the analytics events.
			viewPager.setCurrentItem(index);
			if (index == 0) {
				goon_movie_t1.setTextColor(Color.parseColor("#b92a25"));
				if (night) {
					goon_movie_t2.setTextColor(Color.parseColor("#e4e4e4"));
				} else {
					goon_movie_t2.setTextColor(Color.parseColor("#666666"));
				}
				//我的沙龙页 点击我参与的按钮
				ZhugeSDK.getInstance().onEvent(MySalonBack.this,
						"V3.1_我的沙龙页点击我参与的按钮");
			} else {
				if (night) {
					goon_movie_t1.setTextColor(Color.parseColor("#e4e4e4"));
				} else {
					goon_movie_t1.setTextColor(Color.parseColor("#666666"));
				}
				goon_movie_t2.setTextColor(Color.parseColor("#b92a25"));
				//我的沙龙页 点击我关注的按钮
				ZhugeSDK.getInstance().onEvent(MySalonBack.this,
						"V3.1_我的沙龙页点击我关注的按钮");
			}
			// selector is set here as well, so refresh and load-more follow the clicked tab even
			// when the page did not change.
			selector = index;
		}
	}

	/**
	 * Adapter over a fixed list of prebuilt views; each view also serves as its page's key object.
	 */
	class pagerAdapter extends PagerAdapter {
		private List<View> mlistView;

		public pagerAdapter(List<View> mlistView) {
			this.mlistView = mlistView;
		}

		public int getCount() {
			return mlistView.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity compare is enough because instantiateItem returns the very View it adds.
			return arg0 == arg1;
		}

		/**
		 * Adds the stored view instead of creating one, so the same list and its adapter are
		 * reused each time the page is shown.
		 */
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mlistView.get(position), 0);
			return mlistView.get(position);
		}

		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mlistView.get(position));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//init ZhugeSDK
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
	@Override
	public void onRefresh() {
		// Without network the list is told the refresh is complete right away, so it leaves the
		// refreshing state.
		if (selector==0) {
			if (commonUtil.isNetworkAvailable()) {
				new GetMovieData(DRAG_INDEX).execute();
			} else {
				content_listview.onRefreshComplete();
			}
		} else {
			if (commonUtil.isNetworkAvailable()) {
				new GetMovieData1(DRAG_INDEX).execute();
			} else {
				content_listview1.onRefreshComplete();
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		// Without network onLoadMoreComplete(false) ends the load but keeps load-more enabled, so
		// the user can try again.
		if (selector==0) {
			if (commonUtil.isNetworkAvailable()) {
				new GetMovieData(DRAG_MORE).execute();
			} else {
				content_listview.onLoadMoreComplete(false);
			}
		} else {
			if (commonUtil.isNetworkAvailable()) {
				new GetMovieData1(DRAG_MORE).execute();
			} else {
				content_listview1.onLoadMoreComplete(false);
			}
		}
	}
		
    /** 
     * 参与沙龙
     */ 
    class GetMovieData extends AsyncTask<String, String, String> {
		/**
		 * Fetch mode, either DRAG_INDEX or DRAG_MORE.
		 */
		private int index;
		/**
		 * Set to false when the request returns no JSON; onPostExecute then rolls back the page
		 * and calls CommonUtil.setNetworkMethod.
		 */
		boolean Net = true;
		public GetMovieData(int i) {
			index = i;
		}
		@Override
		protected String doInBackground(String... arg0) {
			// The page is adjusted before the request: a refresh resets it to 1, a load-more
			// raises it by one, for example from 2 to 3.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			// A fresh list per request, so mapList holds only this response's rows; the DRAG_MORE
			// branch of onPostExecute appends them to the adapter's list.
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// type=attend selects salons the user takes part in; GetMovieData1 sends type=follow
			// instead.
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&uid=" + uid
					+ "&do=channel&type=attend&androidflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject jsondata = json.getJSONObject("data");
					// formhash is written by both tasks, so whichever finishes parsing last sets
					// its value.
					formhash = jsondata.getString("formhash");
					// nextpage is kept as text and compared with "0" in onPostExecute.
					nextpage = jsondata.getString("nextpage");// 0表示没有更多
					JSONArray blogs = jsondata.getJSONArray("list");
					for (int i = 0; i < blogs.length(); i++) {
						JSONObject c = blogs.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", c.get("ctid"));
						map.put("name", c.get("name"));
						map.put("threadnum", c.get("threadnum"));
						map.put("follownum", c.get("follownum"));
						map.put("desc", c.get("desc"));
						map.put("founderuid", c.get("founderuid"));
						// founderimage is a URL built from the founder's uid at "middle" size;
						// icon is the server's path prefixed with SERVER_IP.
						map.put("founderimage", commonUtil.getImageUrl(c.get("founderuid").toString(),"middle"));
						map.put("founderusername", c.get("founderusername"));
						map.put("icon", CommonUtil.SERVER_IP + c.get("icon"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error during load-more with no rows read undoes the page increase,
					// e.g. 3 back to 2, so the next load-more asks for page 3 again; rows parsed
					// before the error are kept.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page--;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the shared progress view; both tasks do this, so the first one to finish hides
			// it.
			goon_move_progress.setVisibility(View.GONE);
			if (Net) {
				// A refresh replaces the list contents; a load-more appends to them.
				if (index == DRAG_INDEX) {
					if(mapList.size()==0){
						goon_movie_nodata.setVisibility(View.VISIBLE);
						goon_movie_nodata.setText(Html.fromHtml("还没有参与任何沙龙？" + " <font color='#b92a25'>" + "去看看？" + "</font> "));
						goon_movie_nodata.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MySalonBack.this, SalonList.class));
							}
						});
					}else{
						goon_movie_nodata.setVisibility(View.GONE);
						// The list fades in only while it is still hidden, i.e. the first time it
						// gets rows.
						if (content_listview.getVisibility() == View.GONE) {
							Animation animation = AnimationUtils
									.loadAnimation(MySalonBack.this,
											R.anim.alpha_none_have);
							content_listview.setAnimation(animation);
							content_listview.startAnimation(animation);
							content_listview.setVisibility(View.VISIBLE);
						}
					}
					
					if (goon_movie_pro.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(MySalonBack.this, 
								R.anim.alpha_have_none);
						goon_movie_pro.setAnimation(animation);
						goon_movie_pro.startAnimation(animation);
						goon_movie_pro.setVisibility(View.GONE);
					}
					// The first result creates the adapter around mapList; later refreshes hand
					// the existing adapter the new mapList.
					if (mySalonContentAdapter == null) {
						mySalonContentAdapter = new MySalonContentAdapter(MySalonBack.this, mapList);
						content_listview.setAdapter(mySalonContentAdapter);
					} else {
						mySalonContentAdapter.mList = mapList;
						mySalonContentAdapter.notifyDataSetChanged();
					}
					content_listview.onRefreshComplete();
					// "0" from the server tells the list there are no more pages; any other value
					// keeps load-more on.
					if (nextpage.equals("0")) {
						content_listview.onLoadMoreComplete(true);
					} else {
						content_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more relies on the adapter made by an earlier successful refresh; this
					// page's rows are appended to its list.
					mySalonContentAdapter.mList.addAll(mapList);
					mySalonContentAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						content_listview.onLoadMoreComplete(true);
					} else {
						content_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// A failed request rolls back the page increase, e.g. 4 to 3; a failed refresh is
				// already at 1 and stays there.
				if (page > 1) {
					page--;
				}
				if (index == DRAG_INDEX) {
					content_listview.onRefreshComplete();
				}
				content_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(MySalonBack.this);
			}
		}
	}
    
    /** 
     * 关注沙龙
     */ 
    class GetMovieData1 extends AsyncTask<String, String, String> {
		private int index;
		boolean Net = true;
		public GetMovieData1(int i) {
			index = i;
		}
		@Override
		protected String doInBackground(String... arg0) {
			// The same paging rules as GetMovieData, applied to page1, mapList1 and nextpage1.
			if (index == DRAG_INDEX) {
				page1 = 1;
			} else {
				page1++;
			}
			mapList1 = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=space&uid=" + uid
					+ "&do=channel&type=follow&androidflag=1&page=" + page1;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject jsondata = json.getJSONObject("data");
					formhash = jsondata.getString("formhash");
					nextpage1 = jsondata.getString("nextpage");// 0表示没有更多
					JSONArray blogs = jsondata.getJSONArray("list");
					for (int i = 0; i < blogs.length(); i++) {
						JSONObject c = blogs.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", c.get("ctid"));
						map.put("name", c.get("name"));
						map.put("threadnum", c.get("threadnum"));
						map.put("follownum", c.get("follownum"));
						map.put("desc", c.get("desc"));
						map.put("founderuid", c.get("founderuid"));
						map.put("founderimage", commonUtil.getImageUrl(c.get("founderuid").toString(),"middle"));
						map.put("founderusername", c.get("founderusername"));
						map.put("icon", CommonUtil.SERVER_IP + c.get("icon"));
						mapList1.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (index == DRAG_MORE && mapList1.isEmpty()) {
						page1--;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			goon_move_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// Unlike the first list, an empty refresh here leaves the no-data hint
					// unchanged; the hint for this list is set only by onPageSelected.
					if (mapList1.size() > 0) {
						if (content_listview1.getVisibility() == View.GONE) {
							Animation animation = AnimationUtils
									.loadAnimation(MySalonBack.this,
											R.anim.alpha_none_have);
							content_listview1.setAnimation(animation);
							content_listview1.startAnimation(animation);
							content_listview1.setVisibility(View.VISIBLE);
						}
					}
					if (goon_movie_pro.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(MySalonBack.this,
								R.anim.alpha_have_none);
						goon_movie_pro.setAnimation(animation);
						goon_movie_pro.startAnimation(animation);
						goon_movie_pro.setVisibility(View.GONE);
					}
					if (mySalonContentAdapter1 == null) {
						mySalonContentAdapter1 = new MySalonContentAdapter(
								MySalonBack.this, mapList1);
						content_listview1.setAdapter(mySalonContentAdapter1);
					} else {
						mySalonContentAdapter1.mList = mapList1;
						mySalonContentAdapter1.notifyDataSetChanged();
					}
					content_listview1.onRefreshComplete();
					if (nextpage1.equals("0")) {
						content_listview1.onLoadMoreComplete(true);
					} else {
						content_listview1.onLoadMoreComplete(false);
					}
				} else {
					mySalonContentAdapter1.mList.addAll(mapList1);
					mySalonContentAdapter1.notifyDataSetChanged();
					if (nextpage1.equals("0")) {
						content_listview1.onLoadMoreComplete(true);
					} else {
						content_listview1.onLoadMoreComplete(false);
					}
				}
			} else {
				if (page1 > 1) {
					page1--;
				}
				if (index == DRAG_INDEX) {
					content_listview1.onRefreshComplete();
				}
				content_listview1.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(MySalonBack.this);
			}
		}
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clears the static icon only if it still points at this screen's view, so an icon set
    	// later by another screen is left in place.
    	if(MyApplication.followImageView == goon_movie_followed){
    		MyApplication.followImageView = null;
    	}
    	// Hides the progress view if neither task has done so yet.
    	if(goon_move_progress != null && goon_move_progress.getVisibility()==View.VISIBLE){
    		goon_move_progress.setVisibility(View.GONE);
    	}
    }
}
