/*
 * Builds a recommendation feed: a pull-to-refresh list whose header holds an auto-advancing banner
 * pager with dot indicators and four shortcut buttons, under a title bar that slides in or out as
 * the user drags. GetChosenData fetches one page in the background. A refresh (DRAG_INDEX) resets
 * paging, rebuilds the banners and replaces the list adapter, while load-more (DRAG_MORE) appends
 * the next page. The fields page, nextpage, pdateline and formhash carry paging and request state
 * between tasks, and GetFormhash renews formhash when the stored user id changes. onResume and
 * invisibleOnScreen sync the music icon and apply like changes that other screens leave in
 * MyApplication.
 */
package com.mp.fanpian.right;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.find.DuanpianList;
import com.mp.fanpian.find.FindPage;
import com.mp.fanpian.find.MovieClipDetail;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.find.YingdanList;
import com.mp.fanpian.left.SearchIndex;
import com.mp.fanpian.salon.SalonDetail;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.see.SeeDetail;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooterByIndexFind;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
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
 * 推荐页：顶部广告滚动图、入口按钮和推荐列表，通过分页请求数据
 */
public class IndexFind extends Activity implements
		DragListViewNoFooterByIndexFind.OnRefreshLoadingMoreListener {

	/**
	 * Banner pager; initHeader sizes it to the screen width at a 2:1 ratio before the header is
	 * added.
	 */
	private ViewPager index_find_header_viewpager;
	private ImageView index_find_title_search;
	private ImageView index_find_music;
	/**
	 * Holds one dot view per banner, rebuilt by initHeaderData on every refresh.
	 */
	private LinearLayout index_find_header_point_group;

	/**
	 * Go-to-top button; its click handler scrolls the list up and slides the button out.
	 */
	private LinearLayout index_find_gotop;
	private RelativeLayout index_find_title_layout;
	
	private RelativeLayout index_find_header_yingku;
	private RelativeLayout index_find_header_see;
	private RelativeLayout index_find_header_salon;
	private RelativeLayout index_find_header_more;
	
	/**
	 * Retry text inside the no-network layer; its click listener is set again after each failed
	 * first-page load.
	 */
	private TextView index_find_refere;
	/**
	 * Feed list; this activity is its refresh and load-more listener.
	 */
	private DragListViewNoFooterByIndexFind index_find_listview;
	private EasyProgress index_find_progress;
	private RelativeLayout index_find_pro;
	/**
	 * No-network layer, shown when the first page cannot be loaded.
	 */
	private RelativeLayout index_find_nonet;

	// header滚动图指示小圆点的位置
	private int prePointPosition = 0;

	/**
	 * Set in initAttr and used by initHeaderData, so initAttr must run before any data arrives.
	 */
	private LayoutInflater inflater;

	// 列表header数据
	private List<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
	/**
	 * Banner page views; a new list is built on each refresh and wrapped in a new pager adapter.
	 */
	private List<View> imageViewList;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private CommonUtil commonUtil = new CommonUtil(IndexFind.this);

	/**
	 * Created in onCreate; both background tasks use it, so no task may start before onCreate
	 * assigns it.
	 */
	private JSONParser jp;

	/**
	 * Mode flags passed to GetChosenData: DRAG_INDEX reloads from page 1, DRAG_MORE requests the
	 * following page.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;

	/**
	 * Current page, changed on the background thread before each request and stepped back when a
	 * load fails. Example: at page 3 a load-more raises it to 4; if the response is null,
	 * onPostExecute returns it to 3.
	 */
	private int page = 1;
	/**
	 * Server's next-page value; "0" tells the list there is nothing more to load.
	 */
	private String nextpage = "1";
	/**
	 * Token from the latest feed or GetFormhash response; it goes to the list adapter and to the
	 * movielines screen.
	 */
	private String formhash = "";
	/**
	 * Taken from the page-1 response and sent with every later page; a refresh clears it so the
	 * server issues a new one.
	 */
	private String pdateline = "";

	private MyAdpater myAdapter;

	// 推荐列表 listview
	private IndexFind2Adapter indexFind2Adapter;

	/**
	 * Screen width in pixels, read in initHeader.
	 */
	private int width = 0;

	/**
	 * User id seen at the last check; onResume and invisibleOnScreen compare it with the stored
	 * one to spot a user switch.
	 */
	private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否使用夜间模式
		CommonUtil.getNight(IndexFind.this);
		// The layout must be set before initAttr, because initAttr looks up views in it.
		setContentView(R.layout.index_find);

		jp = new JSONParser(IndexFind.this);

		initAttr();

		// Without a network the first fetch is skipped and the no-network layer offers a retry.
		if (commonUtil.isNetworkAvailable()) {
			// 获取主页数据
			new GetChosenData(DRAG_INDEX).execute();

		} else {
			index_find_nonet.setVisibility(View.VISIBLE);

			index_find_refere.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The retry checks the network again; if it is still down, the click does
					// nothing and the layer stays.
					if (commonUtil.isNetworkAvailable()) {
						index_find_nonet.setVisibility(View.GONE);

						// 获取主页数据
						new GetChosenData(DRAG_INDEX).execute();
					}
				}
			});
		}
	}

	// 初始化控件
	private void initAttr() {
		inflater = LayoutInflater.from(this);

		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// An empty string means no user id is stored.
		uid = sp.getString("uid", "");

		index_find_title_layout = (RelativeLayout) findViewById(R.id.index_find_title_layout);

		index_find_listview = (DragListViewNoFooterByIndexFind) findViewById(R.id.index_find_listview);
		// The list calls onRefresh and onLoadMore on this activity.
		index_find_listview.setOnRefreshListener(IndexFind.this);

		index_find_pro = (RelativeLayout) findViewById(R.id.index_find_pro);
		index_find_progress = (EasyProgress) findViewById(R.id.index_find_progress);

		index_find_title_search = (ImageView) findViewById(R.id.index_find_title_search);
		index_find_music = (ImageView) findViewById(R.id.index_find_music);
		
		// Shared static reference to the music icon; onResume and invisibleOnScreen assign it
		// again so it points at this screen's icon.
		MyApplication.musicImage = index_find_music;
		
		index_find_gotop = (LinearLayout) findViewById(R.id.index_find_gotop);

		index_find_nonet = (RelativeLayout) findViewById(R.id.index_find_nonet);
		index_find_refere = (TextView) findViewById(R.id.index_find_refere);

		// An empty listener still makes the title bar clickable, so taps on it are consumed by the
		// bar.
		index_find_title_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		
		index_find_title_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到搜索界面
				Intent intent = new Intent(IndexFind.this, SearchIndex.class);
				startActivity(intent);
			}
		});
		
		index_find_music.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断tid是否为空，若不为空，进入音乐专辑
				if (!MyApplication.musicTid.equals("")) {
					// Opens the music screen for the track id held in MyApplication.musicTid.
					Intent intent = new Intent(IndexFind.this, FindYinyue.class);
					intent.putExtra("tid", MyApplication.musicTid);
					startActivity(intent);
				}
			}
		});

		index_find_gotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击返回顶部按钮");
				
				// Jumps to the first item after the headers, then smooth-scrolls to position 0 so
				// the headers show as well.
				index_find_listview.setSelectionAfterHeaderView();
				index_find_listview.smoothScrollToPosition(0);
				// The button slides out with an animation and is set GONE only when the animation
				// ends.
				if (index_find_gotop.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(
							IndexFind.this, R.anim.center_to_left);
					index_find_gotop.startAnimation(anim);

					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							index_find_gotop.setVisibility(View.GONE);
						}
					});
				}
			}

		});
		
		//软件顶部的title随listview滑动的弹进弹出效果
		index_find_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				// The title hides or shows from the vertical distance between the first MOVE of a
				// gesture and the current point. Example: start y 400, finger at 460 gives +60,
				// which is over 50, so the title shows; at 340 it gives -60, so the title hides.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// Both UP and CANCEL clear the start point so the next gesture measures from
					// its own first move.
					startY = 0;
					// 下次滑动重新记录起点
					firstTouch = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// 在触摸时第一次滑动
					if (firstTouch) {
						// Only the first MOVE of a gesture records startY.
						firstTouch = false;
						// 初始时的y坐标
						startY = ev.getY();
					}
					// 如果没有滑动到listview顶部
					if (index_find_listview.getFirstVisiblePosition() != 0) {
						// 手指向下滑动超过50时显示title，向上滑动超过50时隐藏title
						if (ev.getY() - startY > 50) {
							// 如果titlayout区域不可见则显示
							if (titleVisible == false) {
								// Setting the flag first keeps later MOVE events in the same
								// gesture from starting the slide-in again.
								titleVisible = true;
								Animation anim = AnimationUtils.loadAnimation(
										IndexFind.this, R.anim.top_to_center);
								index_find_title_layout.startAnimation(anim);
								// Made visible right away so the slide-in animation has something
								// to draw.
								index_find_title_layout.setVisibility(View.VISIBLE);
							}
						} else if (ev.getY() - startY < -50 && titleVisible) {
							// The flag flips at once, but the view stays visible until the
							// slide-out ends and sets it GONE.
							titleVisible = false;
							Animation anim = AnimationUtils.loadAnimation(
									IndexFind.this, R.anim.center_to_top);
							index_find_title_layout.startAnimation(anim);
							anim.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									index_find_title_layout.setVisibility(View.GONE);
								}
							});
						}
					} else {
						// While the first list row is on screen, the title is always forced back
						// to visible.
						if (!titleVisible) {
							titleVisible = true;
							Animation anim = AnimationUtils.loadAnimation(
									IndexFind.this, R.anim.top_to_center);
							index_find_title_layout.startAnimation(anim);
							index_find_title_layout.setVisibility(View.VISIBLE);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					startY = 0;
					firstTouch = true;
					break;
				default:
					break;
				}
				
				// Returns false so the list still gets the touch and keeps its own scrolling and
				// pull gestures.
				return false;
			}
		});

		// 添加空的header dip为50
		initHeader50();

		// Headers appear in the order they are added: the blank spacer first, then the list is set
		// up, then the banner header.
		index_find_listview.initDragListView(IndexFind.this);

		// 添加真实header 包括按钮 广告页
		initHeader();
	}

	private void initHeader50() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.index_find_header_view50, null);
		index_find_listview.addHeaderView(contentView);
	}
	
	/**
	 * y where the current gesture's first move happened; 0 between gestures.
	 */
	private float startY = 0;
	/**
	 * True until the first MOVE of a gesture records startY.
	 */
	private boolean firstTouch = true;
	/**
	 * True until initHeaderData sets up the pager listener and auto-scroll loop for the first
	 * time.
	 */
	private boolean firstLoad = true;
	/**
	 * Title state as last requested by the touch handler; it is not read back from the view.
	 */
	private boolean titleVisible = true;
	
	private void initHeader() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.index_find_header, null);
		index_find_header_viewpager = (ViewPager) contentView
				.findViewById(R.id.index_find_header_viewpager);
		index_find_header_point_group = (LinearLayout) contentView
				.findViewById(R.id.index_find_header_point_group);
		
		index_find_header_yingku = (RelativeLayout) contentView.findViewById(R.id.index_find_header_yingku);
		index_find_header_see = (RelativeLayout) contentView.findViewById(R.id.index_find_header_see);
		index_find_header_salon = (RelativeLayout) contentView.findViewById(R.id.index_find_header_salon);
		index_find_header_more = (RelativeLayout) contentView.findViewById(R.id.index_find_header_more);
		
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080-pixel-wide screen gives a 1080 by 540 banner.
		width = dm.widthPixels;

		ViewGroup.LayoutParams layoutParams = index_find_header_viewpager
				.getLayoutParams();
		// The params object is changed in place before the header is added to the list, so the
		// first layout uses this size.
		layoutParams.width = width;
		layoutParams.height = width / 2;

		// Each shortcut logs an analytics event and then opens its screen.
		index_find_header_yingku.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击影库按钮");
				Intent intent = new Intent(IndexFind.this,ScrollPage.class);
				startActivity(intent);
			}
		});
		index_find_header_see.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击短片按钮");
				Intent intent = new Intent(IndexFind.this,DuanpianList.class);
				startActivity(intent);
			}
		});
		index_find_header_salon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击影单按钮");
				Intent intent = new Intent(IndexFind.this,YingdanList.class);
				startActivity(intent);
			}
		});
		index_find_header_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击更多按钮");
				Intent intent = new Intent(IndexFind.this, FindPage.class);
				startActivity(intent);
			}
		});

		// Added after the spacer header, so the banner header sits below it.
		index_find_listview.addHeaderView(contentView);
	}

	// 首页获取数据的AsyncTask
	class GetChosenData extends AsyncTask<String, String, String> {
		/**
		 * Set false only when the response is null; a JSON error leaves it true, so rows parsed
		 * before the error are still shown.
		 */
		boolean Net = true;

		/**
		 * DRAG_INDEX or DRAG_MORE; it selects paging and how onPostExecute applies the result.
		 */
		private int index = -1;
		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		/**
		 * Filled on every request but used only by a refresh, which replaces imageList with it.
		 */
		private List<Map<String, String>> banners = new ArrayList<Map<String, String>>();

		public GetChosenData(int i) {
			this.index = i;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// page and pdateline are shared activity fields, changed here on the background
			// thread.
			if (index == DRAG_INDEX) {
				page = 1;
				pdateline = "";
			} else {
				page = page + 1;
			}

			// Each request starts with a fresh mapList; the banner list is renewed only by a
			// successful refresh. On load-more, mapList holds only the new page,
			// which onPostExecute appends to the adapter's list instead of replacing it.
			mapList = new ArrayList<Map<String, Object>>();

			// 做必须参数处理
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Example: page 2 with pdateline X requests "...&page=2&pdateline=X"; a refresh sends
			// page=1 and an empty pdateline.
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=movieexplorer&v=4&androidflag=1&page="
					+ page + "&pdateline=" + pdateline;

			// 传递JSON参数并获取response数据
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);

			// 返回没有数据
			if (json == null) {
				Net = false;
			} else {
				// 返回有数据
				try {
					JSONObject datal = json.getJSONObject("data");

					// Read before the lists, so a response missing these keys goes to the catch
					// with nothing parsed.
					formhash = datal.getString("formhash");
					nextpage = datal.getString("nextpage");
					
					// Only page 1 supplies pdateline, so later pages keep the value from the first
					// page.
					if (page == 1) {
						pdateline = datal.getString("pdateline");
					}

					// header滚动图的数据
					JSONArray explorerbannerlist = datal
							.getJSONArray("explorerbannerlist");
					// 循环存入广告页的数据
					for (int i = 0; i < explorerbannerlist.length(); i++) {
						JSONObject c = explorerbannerlist.getJSONObject(i);

						Map<String, String> map = new HashMap<String, String>();
						
						// Banner image paths come back relative and get SERVER_IP prefixed here.
						map.put("image", CommonUtil.SERVER_IP
								+ c.getString("image"));
						map.put("itemid", c.getString("itemid"));
						map.put("subject", c.getString("subject"));
						map.put("intro", c.getString("intro"));
						map.put("type", c.getString("type"));

						banners.add(map);
					}

					// 推荐列表的数据
					JSONArray list = datal.getJSONArray("list");
					// 循环存入数据
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						
						// The raw type is always stored; the other keys depend on it, and an
						// unrecognised type leaves a map holding only "type".
						map.put("type", c.get("type"));
						
						JSONObject itemdata = c.getJSONObject("itemdata");
						// Each recognised type copies its own set of itemdata fields; all image
						// paths are prefixed with SERVER_IP.
						if (c.getString("type").equals("threadarticle")) {
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							
							map.put("width", itemdata.get("width"));
							map.put("height", itemdata.get("height"));
							
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("acinecism")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							
							map.put("width", itemdata.get("width"));
							map.put("height", itemdata.get("height"));
							
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("threadgallery")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							
							map.put("imagecount", itemdata.get("imagecount"));
							
							// Gallery image URLs are joined into one comma-separated string with a
							// trailing comma. Example: urls a and b give "SERVER_IPa,SERVER_IPb,".
							JSONArray imagelist = itemdata.getJSONArray("imagelist");
							
							String imageUrl = "";
							
							for (int i1 = 0;i1< imagelist.length();i1++) {
								imageUrl = imageUrl+CommonUtil.SERVER_IP+imagelist.getJSONObject(i1).getString("url")+",";
							}
							
							map.put("imageurl", imageUrl);
							
							map.put("message", itemdata.get("message"));
							
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("movielines")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							
							map.put("message", itemdata.get("message"));
							
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("threadmusic")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							
							map.put("musicurl", itemdata.get("musicurl"));
							
							map.put("message", itemdata.get("message"));
							
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("threadvideo") || c.getString("type").equals("movieclip")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							
							map.put("width", itemdata.get("width"));
							map.put("height", itemdata.get("height"));
							
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							
							map.put("videourl", itemdata.get("videourl"));
							
							map.put("message", itemdata.get("message"));
							
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("collection")){
							// Collection and channel items use ctid and name in place of the
							// thread fields.
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("desc", itemdata.get("desc"));
						} else if (c.getString("type").equals("channel")){
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("desc", itemdata.get("desc"));
							
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
						}	

						// A map is added even when its type matched no branch.
						mapList.add(map);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					// The page is stepped back only when nothing was parsed; if the error comes
					// mid-list, the rows before it are kept and page stays advanced.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page--;
					}
				}
			}
			return null;
		}

		// 获取到数据后设置给listview
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

			// The progress view is hidden whether or not the load succeeded.
			index_find_progress.setVisibility(View.GONE);
			
			if (Net) {
				// 调用方法，展示文章列表
				if (index == DRAG_INDEX) {
					// Hides the first-load layer; it matters only on the first refresh.
					index_find_pro.setVisibility(View.GONE);
					
					// 初始化数据
					imageList = banners;
					// initHeaderData reads imageList, so the new banners must be assigned first.
					initHeaderData();
					// A refresh always builds a new adapter with the new rows and current formhash
					// instead of clearing the old one.
					indexFind2Adapter = new IndexFind2Adapter(IndexFind.this,	mapList, formhash, "IndexFind", "","推荐页");
					index_find_listview.setAdapter(indexFind2Adapter);

					// 关闭刷新View
					index_find_listview.onRefreshComplete();

					// "0" marks the end of the feed, so load-more is turned off; any other value
					// keeps it on.
					if (nextpage.equals("0")) {
						index_find_listview.onLoadMoreComplete(true);
					} else {
						index_find_listview.onLoadMoreComplete(false);
					}

				} else {
					// 如果是加载更多刷新的话，通知适配器更新下界面，并判断是否可以下拉加载
					indexFind2Adapter.mList.addAll(mapList);
					// Load-more appends the new page to the adapter's list and does not touch the
					// banners.
					indexFind2Adapter.notifyDataSetChanged();

					if (nextpage.equals("0")) {
						index_find_listview.onLoadMoreComplete(true);
					} else {
						index_find_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// 判断当前获取失败的页码是否为第一页，是第一页的话则显示无网络界面
				boolean failedFirstPage = page == 1;
				// failedFirstPage is taken before the decrement because a failed page 2 would
				// otherwise drop to 1 and look like a first-page failure. Example: page 2 fails,
				// failedFirstPage is false and page goes back to 1.
				if (page > 1) {
					page--;
				}

				// Hands the network failure to CommonUtil.setNetworkMethod.
				CommonUtil.setNetworkMethod(IndexFind.this);

				if (index_find_listview != null) {
					// Only a refresh has a refresh indicator to close; load-more state is ended in
					// both cases.
					if (index == DRAG_INDEX) {
						index_find_listview.onRefreshComplete();
					}
					index_find_listview.onLoadMoreComplete(false);
				}

				if (failedFirstPage) {
					// Only a failed request for page 1 shows the no-network layer and sets up its
					// retry button again.
					index_find_nonet.setVisibility(View.VISIBLE);

					index_find_refere.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (commonUtil.isNetworkAvailable()) {
								index_find_nonet.setVisibility(View.GONE);

								// 获取主页数据
								new GetChosenData(DRAG_INDEX).execute();
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Runs the same checks as invisibleOnScreen each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String sp_uid = sp.getString("uid", "");
		// 如果记录的uid和当前获取的uid不一样，说明当前不是同一用户，需重新获取formhash
		if (!sp_uid.equals(uid)) {
			uid = sp_uid;
			if (commonUtil.isNetworkAvailable()) {
				new GetFormhash().execute();
			}
		}
		
		if (index_find_music != null) {
			MyApplication.musicImage =  index_find_music;
			// startMusic equal to 1 shows the icon spinning; any other value hides it and stops
			// the spin.
			if (MyApplication.startMusic == 1) {
				MyApplication.musicImage.setVisibility(View.VISIBLE);

				RotateAnimation rotateAnimation2 = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// One turn every 5000 ms, run 1001 times in all, about 83 minutes of spinning.
				rotateAnimation2.setDuration(5000);
				rotateAnimation2.setRepeatCount(1000);
				rotateAnimation2.setInterpolator(new LinearInterpolator());
				MyApplication.musicImage.startAnimation(rotateAnimation2);
			} else {
				MyApplication.musicImage.setVisibility(View.GONE);
				MyApplication.musicImage.clearAnimation();
			}
			
			if (indexFind2Adapter != null) {
				// Redraws the rows so they reflect the current music state.
				indexFind2Adapter.notifyDataSetChanged();
			}
		}
		
		// "-1" means no pending like change; otherwise the row at clickPosition gets the like
		// state and count, and the values are reset so they apply only once.
		if (indexFind2Adapter != null && !MyApplication.clickisLiked.equals("-1")) {
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put(
							"isliked", MyApplication.clickisLiked);
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put(
							"liketimes", MyApplication.clickCount);
			indexFind2Adapter.notifyDataSetChanged();

			MyApplication.clickisLiked = "-1";
			MyApplication.clickCount = -1;
		}
	}

	/**
	 * Same user, music and like sync as onResume, public so other code can trigger it.
	 */
	public void invisibleOnScreen() {
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String sp_uid = sp.getString("uid", "");
		// 如果记录的uid和当前获取的uid不一样，说明当前不是同一用户，需重新获取formhash
		if (!sp_uid.equals(uid)) {
			uid = sp_uid;
			if (commonUtil.isNetworkAvailable()) {
				new GetFormhash().execute();
			}
		}
		
		if (index_find_music != null) {
			MyApplication.musicImage =  index_find_music;
			if (MyApplication.startMusic == 1) {
				MyApplication.musicImage.setVisibility(View.VISIBLE);

				RotateAnimation rotateAnimation2 = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation2.setDuration(5000);
				rotateAnimation2.setRepeatCount(1000);
				rotateAnimation2.setInterpolator(new LinearInterpolator());
				MyApplication.musicImage.startAnimation(rotateAnimation2);
			} else {
				MyApplication.musicImage.setVisibility(View.GONE);
				MyApplication.musicImage.clearAnimation();
			}
			
			if (indexFind2Adapter != null) {
				indexFind2Adapter.notifyDataSetChanged();
			}
		}
		
		if (indexFind2Adapter != null && !MyApplication.clickisLiked.equals("-1")) {
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put(
							"isliked", MyApplication.clickisLiked);
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put(
							"liketimes", MyApplication.clickCount);
			indexFind2Adapter.notifyDataSetChanged();

			MyApplication.clickisLiked = "-1";
			MyApplication.clickCount = -1;
		}
	}

	// 初始化header数据
	private void initHeaderData() {
		// Dots from the last refresh are removed before new ones are added, one per banner.
		index_find_header_point_group.removeAllViews();// 先清空
		
		imageViewList = new ArrayList<View>();
		ImageView imageView;
		LinearLayout point_view;

		for (int i = 0; i < imageList.size(); i++) {
			View view = inflater.inflate(R.layout.image, null);
			imageView = (ImageView) view.findViewById(R.id.image_view);
			
			// A placeholder is shown until the loader fills in the image; the tag holds the image
			// URL.
			imageView.setImageResource(R.drawable.empty_photo);
			
			// 以图片地址作为tag
			imageView.setTag(imageList.get(i).get("image").toString());
			// 图片的显示
			imageLoader.loadImage(imageList.get(i).get("image").toString(),
					imageView, true);

			// Final copy of the index for the click listener.
			final int posi = i;
			
			// imageview被点击以后的监听事件
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//type: threadarticle杂粮，threadgallery画报，threadmusic音乐，threadvideo短片，threadmovie电影，acinecism影评，movieactivity观影活动，movielines台词，channel沙龙，collection影单，movieclip电影片段
					JSONObject eventObject = new JSONObject();
					//执行点击后跳转
					if (imageList.get(posi).get("type").toString().toString().equals("threadmovie")) {
						try {
							eventObject.put("类型", "电影");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,DetailMain.class);
						// indexfind "11" is passed only on this path.
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						jumpintent.putExtra("indexfind", "11");
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("movieactivity")) {
						try {
							eventObject.put("类型", "观影活动");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,SeeDetail.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("channel")) {
						try {
							eventObject.put("类型", "沙龙");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,SalonDetail.class);
						// Channel and collection banners send itemid under the key ctid.
						jumpintent.putExtra("ctid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("collection")) {
						try {
							eventObject.put("类型", "影单");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,MyFollowYingdan.class);
						jumpintent.putExtra("ctid", imageList.get(posi).get("itemid").toString());
						jumpintent.putExtra("title", imageList.get(posi).get("subject").toString());
						jumpintent.putExtra("desc", imageList.get(posi).get("intro").toString());
						jumpintent.putExtra("image", imageList.get(posi).get("image").toString());
						jumpintent.putExtra("from", "影单详情页");
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("threadarticle")) {
						try {
							eventObject.put("类型", "杂粮");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,FindWenzhang.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("acinecism")) {
						try {
							eventObject.put("类型", "影评");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,FindYingping.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("threadgallery")) {
						try {
							eventObject.put("类型", "画报");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,FindHuabao.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("threadmusic")) {
						try {
							eventObject.put("类型", "音乐");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,FindYinyue.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("movielines")) {
						try {
							eventObject.put("类型", "台词");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,FindTaici.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						// The movielines screen gets the activity's current formhash, and isliked
						// is always "0".
						jumpintent.putExtra("formhash", formhash);
						jumpintent.putExtra("subject", imageList.get(posi).get("subject").toString());
						jumpintent.putExtra("intro", imageList.get(posi).get("intro").toString());
						jumpintent.putExtra("isliked", "0");
						jumpintent.putExtra("image", imageList.get(posi).get("image").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("threadvideo")) {
						try {
							eventObject.put("类型", "短片");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,FindDianying.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					} else if (imageList.get(posi).get("type").toString().toString().equals("movieclip")) {
						try {
							eventObject.put("类型", "电影片段");
							eventObject.put("名称", imageList.get(posi).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(IndexFind.this, "V3.1_推荐页点击banner", eventObject);
						Intent jumpintent = new Intent(IndexFind.this,MovieClipDetail.class);
						jumpintent.putExtra("tid", imageList.get(posi).get("itemid").toString());
						startActivity(jumpintent);
					}
				}
			});
			// Page views are collected in the same order as the dots so positions match.
			imageViewList.add(view);

			// 设置原点
			point_view = (LinearLayout) inflater.inflate(R.layout.point, null);

			// The first dot starts selected, matching setCurrentItem(0) below.
			if (i == 0) {
				// 设置第一个点是选中效果
				((ImageView) point_view.getChildAt(0))
						.setImageResource(R.drawable.bg_white_radius90);
			} else {
				((ImageView) point_view.getChildAt(0))
						.setImageResource(R.drawable.bg_white80_radius90);
			}

			index_find_header_point_group.addView(point_view);
		}

		// The page listener and auto-scroll loop are set up only once; later refreshes give the
		// pager a new adapter and reuse the loop, so repeated refreshes never queue extra timer messages.
		if (firstLoad) {
			firstLoad = false;
			myAdapter = new MyAdpater(imageViewList);
			index_find_header_viewpager.setAdapter(myAdapter);
			// The listener reads the imageList field when called, so it follows the banners of the
			// latest refresh.
			index_find_header_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// With one banner or none the dots are left as initHeaderData set them.
					if (imageList.size() > 1) {
						// 改变小圆点的选中状态
						for (int i = 0; i < index_find_header_point_group
								.getChildCount(); i++) {
							LinearLayout point = (LinearLayout) index_find_header_point_group
									.getChildAt(i);
							ImageView image = (ImageView) point.getChildAt(0);
							if (i == position) {
								image.setImageResource(R.drawable.bg_white_radius90);
							} else {
								image.setImageResource(R.drawable.bg_white80_radius90);
							}
						}

					} else {

					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// Starts the 3-second auto-advance loop; mHandler posts its own next message.
			mHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			myAdapter = new MyAdpater(imageViewList);
			index_find_header_viewpager.setAdapter(myAdapter);
		}
		// Each refresh starts the pager on its first banner.
		index_find_header_viewpager.setCurrentItem(0);
	}

	// 广告页展示adapter
	class MyAdpater extends PagerAdapter {
		/**
		 * Pages are views built ahead of time; instantiateItem adds the one at a position and
		 * destroyItem removes it.
		 */
		private List<View> list = null;

		public MyAdpater(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The pager's key object is the page view itself.
			return arg0 == arg1;
		}
	}

	// 广告页循环播放handler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Moves one page every 3000 ms and wraps from the last to the first. Example: with 3
			// banners it goes 0, 1, 2, 0. With one banner or none no further message is posted.
			if (imageList.size() > 1) {
				if (index_find_header_viewpager.getCurrentItem() == imageList
						.size() - 1) {
					index_find_header_viewpager.setCurrentItem(0, true);
				} else {
					index_find_header_viewpager
							.setCurrentItem(
									index_find_header_viewpager.getCurrentItem() + 1,
									true);
				}

				mHandler.sendEmptyMessageDelayed(0, 3000);
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops pending auto-advance messages so the handler does not move the pager after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		
		if (index_find_progress != null
				&& index_find_progress.getVisibility() == View.VISIBLE) {
			index_find_progress.setVisibility(View.GONE);
		}
	}

	// 加载更多的时候执行
	@Override
	public void onLoadMore() {
		// Without a network the load-more state is ended at once so the list does not stay
		// waiting.
		if (commonUtil.isNetworkAvailable()) {
			// 推荐列表加载更多数据
			new GetChosenData(DRAG_MORE).execute();
		} else {
			index_find_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	public void onRefresh() {
		// Without a network the pull-to-refresh indicator is closed without a request.
		if (commonUtil.isNetworkAvailable()) {
			// 推荐列表刷新数据
			new GetChosenData(DRAG_INDEX).execute();
		} else {
			index_find_listview.onRefreshComplete();
		}
	}

	// 首页获取用户信息formhash的AsyncTask
	class GetFormhash extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			// 做必须参数处理
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=create&androidflag=1";

			// 传递JSON参数并获取response数据
			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");

					// Written to the shared field, which later list refreshes and banner clicks
					// read.
					formhash = data.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		// 把新的formhash交给列表适配器
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

			// The adapter is null until the first refresh succeeds; the new value then stays only
			// in the field.
			if (indexFind2Adapter != null) {
				indexFind2Adapter.formhash = formhash;
			}
		}
	}
}
