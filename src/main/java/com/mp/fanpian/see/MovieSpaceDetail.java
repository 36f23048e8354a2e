/*
 * Shows the detail screen of one movie space identified by the "tid" intent extra.
 * GetMovieSpaceData fetches the thread JSON in the background and stores its values in this
 * activity's fields. Its onPostExecute then hands them to initHeaderData, which fills the header
 * views, the image pager and the map, and shows the activity list. The AMap view is created in
 * onCreate and receives the activity's lifecycle calls, and getAddress starts an asynchronous
 * reverse-geocode whose callback moves the single marker. SpaceFollow follows or unfollows through
 * a second request, and returning from the edit screen triggers a fresh fetch in onResume.
 */
package com.mp.fanpian.see;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.createactivity.CreateActivity;
import com.mp.fanpian.createspace.AMapUtil;
import com.mp.fanpian.createspace.CreateSpace;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ♣♣♣片场空间详情页面♣♣♣
 */
public class MovieSpaceDetail extends SwipeBackActivity implements OnGeocodeSearchListener{
	/**
	 * Helper bound to this activity, used for network checks, avatar URLs and the image browser.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private ListView msd_listview;
	/**
	 * DRAG_INDEX and DRAG_MORE are index values passed to GetMovieSpaceData. page is the page
	 * number sent in the request: it is reset to 1 for DRAG_INDEX and incremented for any other
	 * index.
	 */
	private int DRAG_INDEX = 1,DRAG_MORE = 2,page = 1;
	private JSONParser jp;
	/** 观影活动列表 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String,Object>>();
	/**
	 * tid goes into every request URL. formhash comes from the detail response and is sent by
	 * SpaceFollow, so a follow request made before the first load carries an empty value.
	 */
	private String tid = "",nextpage = "",formhash = "";
	private MovieSpaceDetailAdapter movieSpaceDetailAdapter;
	/** 返回 */
	private ImageView msd_back;
	/** 片场名称 */
	private TextView msd_name;
	/**三个按钮： 关注、编辑、举办活动*/ 
	private TextView msd_follow,msd_edit,msd_create_activity;
	/** 名称 */
	private String subject = "";
	/** 发布者 */
	private String author = "";
	/** 发布者id */
	private String authorid = "";
	/** 是否关注 1-已关注 */
	private String isfollow = "";
	/** 通过审核状态   -2审核中  -3审核未通过  */
	private String displayorder = "";
	/** 关联影片数量 */
	private String relatedmoviescount = "";
	//************************************ 以下为moviespacedata ***************************************
	/** 地址 */
	private String moviespaceaddress = "";
	/** 地图api标记 */
	private String mapapimark = "";
	/** 开始时间 */
	private String moviespacestarttime = "";
	/** 结束时间 */
	private String moviespaceendtime = "";
	/** 电话 */
	private String moviespacetelephone = "";
	/** 费用 */
	private String moviespaceprice = "";
	/** 最大容纳人数 */
	private String moviespacenummax = "";
	/** 设备名称 */
	private String moviespaceequipment = "";
	/**
	 * Overlay that covers the screen until the first successful load, then fades out.
	 */
	private RelativeLayout msd_pro;
	private EasyProgress msd_progress;
	//***************下面是HEADER******
	/** 轮播输图 */
	private RelativeLayout msd_image_layout;
	/** 查看全部影片 */
	private TextView msd_allmovie;
	/** 轮播 */
	private ViewPager msd_viewpager;
	/** 图片位置 */
	private TextView msd_image_count;
	/** 设备 */
	private TextView msd_devices;
	/** 最大容纳人数 */
	private TextView msd_capacity;
	/** 费用 */
	private TextView msd_price;
	/** 地址 */
	private TextView msd_addr;
	/** 地址点击 */
	private View msd_map_topview;
	/** 片场名称 */
	private TextView msd_space_name;
	/** 头像 */
	private ImageView msd_photo;
	/** 用户名 */
	private TextView msd_user_name;
	/** 关联影片标题 */
	private TextView msd_ku_title;
	/** 片场活动 */
	private TextView msd_activity;
	/** 关联影片数量 */
	private TextView msd_space_moviecount;
	/** 关联影片列表  */
	private LinearLayout msd_ku_layout;
	/** 关联影片图片  */
	private ImageView msd_ku_image1,msd_ku_image2,msd_ku_image3;
	/**高德地图*/
	private AMap aMap;
	private MapView msd_mapview;
	/**
	 * Single marker created in init and moved by each successful reverse-geocode.
	 */
	private Marker regeoMarker;
	/**
	 * Point most recently passed to getAddress; onRegeocodeSearched places the marker here rather
	 * than at a point taken from the result.
	 */
	private LatLonPoint latLonPoint;
	private GeocodeSearch geocoderSearch;
	/**
	 * images holds full pager picture URLs and is replaced by a new array on each fetch. kuImages
	 * holds at most three related-movie picture URLs.
	 */
	private String[] images = new String[]{},kuImages = new String[]{};
	/**
	 * Pager pages, rebuilt from images in initHeaderData. The list stays null when there are no
	 * images.
	 */
	private ArrayList<View> listViews = null; 
	private MyPageAdapter adapter;
	/** 来自通知 */
	private String uid = "",noticeid = "",noticetype = "";
	/** 编辑回来时刷新 */
	private boolean refereState = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.movie_space_detail);
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
		jp = new JSONParser(this);
		// initAttr looks up views in the inflated layout, so it must run after setContentView.
		initAttr();
		
		msd_mapview = (MapView)findViewById(R.id.msd_mapview);
		// The MapView needs onCreate with the saved state before init calls getMap.
		msd_mapview.onCreate(savedInstanceState);
		// init creates aMap, the marker and geocoderSearch. getAddress and animateCamera below
		// depend on them, so this order is required.
		init();

		// The map starts at a point built from MyApplication.mysmall and mybig at zoom 15 until
		// the space's own coordinates arrive.
		latLonPoint = new LatLonPoint(MyApplication.mysmall, MyApplication.mybig);
		getAddress(latLonPoint);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				AMapUtil.convertToLatLng(latLonPoint), 15));
		// 获取网络数据
		if (commonUtil.isNetworkAvailable()) {
			// The first load resets page to 1. Without a network no request is made and the
			// loading overlay stays visible.
			new GetMovieSpaceData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		tid = getIntent().getStringExtra("tid");
		// An empty uid means no user is logged in. initHeaderData compares uid with authorid to
		// decide whether the viewer owns the space.
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		// noticeid and noticetype stay empty unless a "noticeid" extra is present. Both are
		// appended to the detail URL either way.
		if(getIntent().getStringExtra("noticeid") != null){
			noticeid = getIntent().getStringExtra("noticeid");
			noticetype = getIntent().getStringExtra("noticetype");
		}
		msd_listview = (ListView)findViewById(R.id.msd_listview);
		msd_back = (ImageView) findViewById(R.id.msd_back);
		msd_name = (TextView) findViewById(R.id.msd_name);
		msd_create_activity = (TextView) findViewById(R.id.msd_create_activity);
		msd_follow = (TextView) findViewById(R.id.msd_follow);
		msd_edit = (TextView) findViewById(R.id.msd_edit);
		msd_pro = (RelativeLayout) findViewById(R.id.msd_pro);
		msd_progress = (EasyProgress) findViewById(R.id.msd_progress);
		msd_map_topview = findViewById(R.id.msd_map_topview);
		msd_addr = (TextView) findViewById(R.id.msd_addr);
		msd_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
		// The header views are part of the activity layout, so initHeader2 binds them with the
		// activity's own findViewById.
		initHeader2();
	}
	
	/**
	 * Binds the same fields as initHeader2, but from a separately inflated header layout that is
	 * added to the list as a header view.
	 */
	private void initHeader() {
		View header = LayoutInflater.from(this).inflate(R.layout.movie_space_detail_header, null);
		msd_image_layout = (RelativeLayout) header.findViewById(R.id.msd_image_layout);
		msd_allmovie = (TextView) header.findViewById(R.id.msd_allmovie);
		msd_viewpager = (ViewPager) header.findViewById(R.id.msd_viewpager);
		msd_image_count = (TextView) header.findViewById(R.id.msd_image_count);
		msd_devices = (TextView) header.findViewById(R.id.msd_devices);
		msd_capacity = (TextView) header.findViewById(R.id.msd_capacity);
		msd_price = (TextView) header.findViewById(R.id.msd_price);
		msd_space_name = (TextView) header.findViewById(R.id.msd_space_name);
		msd_photo = (ImageView) header.findViewById(R.id.msd_photo);
		msd_user_name = (TextView) header.findViewById(R.id.msd_user_name);
		msd_ku_title = (TextView) header.findViewById(R.id.msd_ku_title);
		msd_activity = (TextView) header.findViewById(R.id.msd_activity);
		msd_space_moviecount = (TextView) header.findViewById(R.id.msd_space_moviecount);
		msd_ku_layout = (LinearLayout) header.findViewById(R.id.msd_ku_layout);
		msd_ku_image1 = (ImageView) header.findViewById(R.id.msd_ku_image1);
		msd_ku_image2 = (ImageView) header.findViewById(R.id.msd_ku_image2);
		msd_ku_image3 = (ImageView) header.findViewById(R.id.msd_ku_image3);
		msd_listview.addHeaderView(header);
	}
	private void initHeader2() {
		msd_image_layout = (RelativeLayout) findViewById(R.id.msd_image_layout);
		msd_allmovie = (TextView) findViewById(R.id.msd_allmovie);
		msd_viewpager = (ViewPager) findViewById(R.id.msd_viewpager);
		msd_image_count = (TextView) findViewById(R.id.msd_image_count);
		msd_devices = (TextView) findViewById(R.id.msd_devices);
		msd_capacity = (TextView) findViewById(R.id.msd_capacity);
		msd_price = (TextView) findViewById(R.id.msd_price);
		msd_space_name = (TextView) findViewById(R.id.msd_space_name);
		msd_photo = (ImageView) findViewById(R.id.msd_photo);
		msd_user_name = (TextView) findViewById(R.id.msd_user_name);
		msd_ku_title = (TextView) findViewById(R.id.msd_ku_title);
		msd_activity = (TextView) findViewById(R.id.msd_activity);
		msd_space_moviecount = (TextView) findViewById(R.id.msd_space_moviecount);
		msd_ku_layout = (LinearLayout) findViewById(R.id.msd_ku_layout);
		msd_ku_image1 = (ImageView) findViewById(R.id.msd_ku_image1);
		msd_ku_image2 = (ImageView) findViewById(R.id.msd_ku_image2);
		msd_ku_image3 = (ImageView) findViewById(R.id.msd_ku_image3);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}
	/**
	 * Must run on the UI thread after GetMovieSpaceData has filled the fields. It runs again after
	 * every refresh, so it resets visibility, texts and listeners each time.
	 */
	private void initHeaderData() {
		if(isfollow.equals("1")){
			msd_follow.setText("取消关注");
		}else{
			msd_follow.setText("关注");
		}
		// Owner view: shows edit and create buttons and hides follow. Every other viewer,
		// including a logged-out one, gets the follow button only.
		if(!uid.equals("") && authorid.equals(uid)){ // 作者是自己
			msd_create_activity.setVisibility(View.VISIBLE);
			msd_follow.setVisibility(View.GONE);
			msd_edit.setVisibility(View.VISIBLE);
			msd_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MovieSpaceDetail.this,CreateSpace.class);
					intent.putExtra("tid", tid);
					refereState = true;
					startActivity(intent);
				}
			});
			// For status -2 or -3, the create button only shows the status text in grey and gets
			// no click listener in this call.
			if(displayorder.equals("-2")){
				msd_create_activity.setText("审核中");
				msd_create_activity.setBackgroundColor(Color.parseColor("#888888"));
			}else if(displayorder.equals("-3")){
				msd_create_activity.setText("审核未通过");
				msd_create_activity.setBackgroundColor(Color.parseColor("#888888"));
			}else{
				msd_create_activity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MovieSpaceDetail.this, CreateActivity.class);
						intent.putExtra("spaceid", tid);
						intent.putExtra("spacename", subject);
						intent.putExtra("spaceperson", moviespacenummax);
						startActivity(intent);
					}
				});
			}
		}else{
			msd_create_activity.setVisibility(View.GONE);
			msd_follow.setVisibility(View.VISIBLE);
			msd_edit.setVisibility(View.GONE);
			// Following requires login. Without a network the click does nothing.
			msd_follow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
					if(sp.getString("uid", "").equals("")){ // 判断是否登陆
						startActivity(new Intent(MovieSpaceDetail.this,Login.class));
					}else{
						if (commonUtil.isNetworkAvailable()) {
							new SpaceFollow().execute();
						}
					}
				}
			});
		}
		// The counter shows 1-based position over the total; e.g. the second of five pictures
		// reads 2/5.
		msd_image_count.setText("1/"+images.length);
		msd_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				msd_image_count.setText((position+1) + "/" + images.length);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Resetting to null makes initListViews start a new list, so pages from an earlier load
		// are dropped.
		listViews = null;
		for (int i = 0; i < images.length; i++) {
			initListViews(images[i], i);
		}
		adapter = new MyPageAdapter(listViews);
		msd_viewpager.setAdapter(adapter);
		
		msd_space_name.setText(subject);
		msd_photo.setImageResource(R.drawable.noavatar_small);
		// The avatar URL is derived from authorid; the placeholder set above shows until the
		// loader replaces it.
		ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(authorid, "middle"),msd_photo, true);
		msd_user_name.setText("东道主："+author);
		msd_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MovieSpaceDetail.this, FindOther.class);
				intent.putExtra("uid", authorid);
				intent.putExtra("username", author);
				startActivity(intent);
			}
		});
		
		// The related-movie section and the "all movies" link are hidden regardless of how many
		// kuImages were parsed.
		msd_ku_title.setVisibility(View.GONE);
		msd_ku_layout.setVisibility(View.GONE);
		msd_allmovie.setVisibility(View.GONE);
		
		msd_name.setText(subject);
		msd_devices.setText(moviespaceequipment);
		msd_space_moviecount.setText(relatedmoviescount+"部");
		msd_capacity.setText(moviespacenummax+"个");
		msd_price.setText(moviespaceprice+"元");
		msd_addr.setText(moviespaceaddress);
		
		msd_map_topview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Missing or placeholder coordinates fall back to "0,0". This also overwrites the
				// mapapimark field.
				if(mapapimark.equals("") || mapapimark.equals("0") || mapapimark.equals("null")){
					mapapimark = "0,0";
				}
				String[] strs = mapapimark.split(",");
				// mapapimark holds longitude first, so the parts are swapped for a geo URI that
				// wants latitude first. For example, "116.4,39.9" gives geo:39.9,116.4?q=<encoded
				// address>.
				Uri mUri = Uri.parse("geo:"+strs[1]+","+strs[0]+"?q="+Uri.encode(moviespaceaddress));
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(mIntent);
			}
		});
		// The map is hidden when there is no comma-separated coordinate pair.
		if(mapapimark.equals("") || mapapimark.indexOf(",") == -1){
			msd_mapview.setVisibility(View.GONE);
		}else{
			msd_mapview.setVisibility(View.VISIBLE);
			String[] latlon = mapapimark.split(",");
			// LatLonPoint takes latitude first, hence index 1 then 0. The field is replaced before
			// getAddress, so the marker lands on this point.
			latLonPoint = new LatLonPoint(Double.parseDouble(latlon[1]), Double.parseDouble(latlon[0]));
			getAddress(latLonPoint);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					AMapUtil.convertToLatLng(latLonPoint), 15));
		}
		
	}
	/**
	 * Builds one full-size, center-cropped page that shows a placeholder until the loader fills
	 * it. Clicking the page opens the image browser at that page's position.
	 */
	private void initListViews(final String imageUrl, final int position) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);// 构造ImageView对象
		img.setImageResource(R.drawable.empty_photo);
		img.setScaleType(ScaleType.CENTER_CROP);
	    ImageLoader.getInstance().loadImage(imageUrl,img, true);
		img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		final String[] pageImages = images;
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position indexes into the images array that was current when this page was built.
				commonUtil.imageBrower(position, pageImages);
			}
		});
		// 将图片对象加入到listView中
		listViews.add(img);
	}
	/**
	 * Pager adapter over a list of views. size is cached in the constructor and in setListViews,
	 * so later changes to the list are not counted until setListViews runs again.
	 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listViews;
		private int size;
		public MyPageAdapter(ArrayList<View> listViews) {// 初始化viewpager的时候给的一个页面
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}
		public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}
		@Override
		public int getCount() {// 返回数量
			return size;
		}
		/**
		 * POSITION_NONE makes the pager drop and re-instantiate every page whenever a data change
		 * is reported.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {// 销毁view对象
			((ViewPager) container).removeView(listViews.get(position % size));
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public Object instantiateItem(View container, int position) {// 返回view对象
			// Exceptions from addView are swallowed, and the same view is still returned as the
			// page key.
			try {
				((ViewPager) container).addView(listViews.get(position % size),
						0);
			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as its key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if a task left it showing.
		if(msd_progress != null && msd_progress.getVisibility() == View.VISIBLE){
			msd_progress.setVisibility(View.GONE);
		}
		// AMap's MapView has to receive destroy, resume, pause and save-state calls from its host
		// activity; they are forwarded here and below.
		msd_mapview.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// refereState is set when the edit screen is opened. It is cleared before refetching, so
		// each return reloads once; the first onResume after onCreate does not refetch.
		if(refereState){
			refereState = false;
			if (commonUtil.isNetworkAvailable()) {
				new GetMovieSpaceData(DRAG_INDEX).execute();
			}
		}
		msd_mapview.onResume();
		// Analytics session tracking is paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		msd_mapview.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check lets init run more than once without creating a second marker or search
		// object.
		if (aMap == null) {
			aMap = msd_mapview.getMap();
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker(270)));
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
	}
	/**
	 * 保存地图状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		msd_mapview.onSaveInstanceState(outState);
	}
	/**
	 * 发起逆地理编码请求
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The asynchronous result arrives in onRegeocodeSearched on this activity, which was
		// registered as the listener in init.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步地理编码请求
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
	/**
	 * 逆地理编码查询回调
	 * rCode：返回结果的响应码，0为成功
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a formatted address moves the marker. Codes 27 and 32 and all other
		// codes only show a toast.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress();
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
			} else {
				Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 设置listview根据内容高度
	 * @param list
	 */
	private void setListViewHeightBasedOnChildren(ListView list) {
		// Measures every row and sets the list height to their total plus the dividers between
		// rows, so all rows show at once. For example, three 100px rows with 2px dividers give 300
		// + 2*2 = 304.
		ListAdapter adapter = list.getAdapter(); 
       if (adapter == null) {
           return;
       }
       int totalHeight = 0;
       for (int i = 0; i < adapter.getCount(); i++) {
           View listItem = adapter.getView(i, null, list);
           // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so each row reports its
           // natural height.
           listItem.measure(0, 0); 
           totalHeight += listItem.getMeasuredHeight(); 
       }
       ViewGroup.LayoutParams params = list.getLayoutParams();
       params.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
       list.setLayoutParams(params);
	}
	/**
	 * 获取片场详情数据
	 */
	class GetMovieSpaceData extends AsyncTask<String, String, String>{
		/**
		 * Net is false when no JSON came back. The result is then null, which is why onPostExecute
		 * checks Net before using the result.
		 */
		boolean Net = true;
		private int index;
		public GetMovieSpaceData(int index){
			this.index = index;
		}
		@Override
		protected String doInBackground(String... params) {
			if(index == DRAG_INDEX){
				page = 1;
			}else{
				page++;
			}
			// A new list is created per fetch, so the adapter from the previous load keeps its own
			// list while parsing runs.
			mapList = new ArrayList<Map<String,Object>>();
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			// noticeid and noticetype are included even when empty; page comes from the counter
			// set just above.
			String GetDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid+"&noticeid="+noticeid+"&noticetype="+noticetype+"&androidflag=1&page="+page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", requestParams);
			if(json == null){
				Net = false;
				return null;
			}
			// state stays "" when the whole parse succeeds, which onPostExecute treats as a normal
			// load.
			String state = "";
			try {
				JSONObject data = json.getJSONObject("data");
				
				formhash = data.getString("formhash");
				nextpage = data.getString("nextpage_ma");
				subject = data.getString("subject");
				author = data.getString("author");
				authorid = data.getString("authorid");
				isfollow = data.getString("isfollow");
				displayorder = data.getString("displayorder");
				relatedmoviescount = data.getString("relatedmoviescount");
				
				JSONObject moviespacedata = data.getJSONObject("moviespacedata");
				moviespaceaddress = moviespacedata.getString("moviespaceaddress");
				mapapimark = moviespacedata.getString("mapapimark");
				moviespacestarttime = moviespacedata.getString("moviespacestarttime");
				moviespaceendtime = moviespacedata.getString("moviespaceendtime");
				moviespacetelephone = moviespacedata.getString("moviespacetelephone");
				moviespaceprice = moviespacedata.getString("moviespaceprice");
				moviespacenummax = moviespacedata.getString("moviespacenummax");
				moviespaceequipment = moviespacedata.getString("moviespaceequipment");
				
				// 关联影片列表
				JSONArray relatedmovieslist = data.getJSONArray("relatedmovieslist");
				// Only the first three related movies are kept; e.g. five entries give a kuImages
				// of length 3.
				int count = relatedmovieslist.length() > 3 ? 3:relatedmovieslist.length();
				kuImages = new String[count];
				for(int i=0; i<count; i++){
					JSONObject item = relatedmovieslist.getJSONObject(i);
					JSONObject moviedata = item.getJSONObject("moviedata");
					kuImages[i] = CommonUtil.SERVER_IP+moviedata.getString("image");
				}
				// 片场图片列表
				JSONArray imglistapp = data.getJSONArray("imglistapp");
				// Every picture URL is prefixed with the server address; an empty imglistapp
				// yields a zero-length array and no pager pages.
				images = new String[imglistapp.length()];
				for(int i=0; i<imglistapp.length(); i++){
					JSONObject item = imglistapp.getJSONObject(i);
					images[i] = CommonUtil.SERVER_IP+item.getString("url");
				}
				// 片场活动列表
				JSONArray movieactivitydata = data.getJSONArray("movieactivitydata");
				// Activity rows are appended to the fresh mapList; each map carries the keys the
				// list adapter reads.
				for(int i=0; i<movieactivitydata.length(); i++){
					JSONObject item = movieactivitydata.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tid", item.get("tid"));
					map.put("movietitle", item.get("movietitle"));
					map.put("subject", item.get("subject"));
					map.put("movieimage", CommonUtil.SERVER_IP+item.get("image"));
					map.put("movieactivitystarttime", item.get("movieactivitystarttime"));
					mapList.add(map);
				}
			} catch (JSONException e) {
				// If any key is missing, the "success" code is read instead. Fields parsed before
				// the failing key keep their new values.
				try {
					JSONObject data = json.getJSONObject("data");
					state = data.getString("success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return state;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			msd_progress.setVisibility(View.GONE);
			if (Net) {
				// "-1" means the space is closed, and the screen finishes with the back animation.
				if(result.equals("-1")){
					Toast.makeText(MovieSpaceDetail.this, "该空间已关闭", Toast.LENGTH_SHORT).show();
					MovieSpaceDetail.this.finish();
					MovieSpaceDetail.this.overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
				}else{
					initHeaderData();
					if(mapList.size() == 0){
						msd_activity.setText("此空间暂时没有观影");
						msd_activity.setTextColor(Color.parseColor("#888888"));
					}else{
						msd_activity.setText("正在进行中的观影");
						msd_activity.setTextColor(Color.parseColor("#666666"));
					}
					// The overlay fade-out and the list fade-in only happen on the first load,
					// while those views are still in their initial state.
					if(msd_pro.getVisibility() == View.VISIBLE){
						Animation fade_out = AnimationUtils.loadAnimation(MovieSpaceDetail.this, R.anim.alpha_have_none);
						msd_pro.setAnimation(fade_out);
						msd_pro.startAnimation(fade_out);
						msd_pro.setVisibility(View.GONE);
					}
					if(msd_listview.getVisibility() == View.GONE){
						Animation fade_in = AnimationUtils.loadAnimation(MovieSpaceDetail.this, R.anim.alpha_none_have);
						msd_listview.setAnimation(fade_in);
						msd_listview.startAnimation(fade_in);
						msd_listview.setVisibility(View.VISIBLE);
					}
					// A new adapter is set on each load. The height is recomputed afterwards,
					// because measuring needs the adapter attached.
					movieSpaceDetailAdapter = new MovieSpaceDetailAdapter(MovieSpaceDetail.this, mapList);
					msd_listview.setAdapter(movieSpaceDetailAdapter);
					setListViewHeightBasedOnChildren(msd_listview);
				}
			} else {
				CommonUtil.setNetworkMethod(MovieSpaceDetail.this);
			}
		}
	}
	/**
	 * 关注/取消关注
	 */
	class SpaceFollow extends AsyncTask<String, String, String>{
		private boolean Net = true;
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			String CheckDataUrl = "";
			// The operation is chosen from the button text, which initHeaderData sets from
			// isfollow and a successful reply flips.
			if(msd_follow.getText().toString().equals("关注")){ // 去执行关注操作
				CheckDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=threadmoviespacefollowcp&op=follow&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}else{ // 执行取消关注操作
				CheckDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=threadmoviespacefollowcp&op=unfollow&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}
			JSONObject json = jp.makeHttpRequest(CheckDataUrl, "GET", requestParams);
			if(json == null){
				Net = false;
				return null;
			}
			String state = "";
			try {
				JSONObject data = json.getJSONObject("data");
				// state stays "" if "result" is missing, and onPostExecute reports that as a
				// failure.
				state = data.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return state;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// Only "1" counts as success. The button text is flipped here so that the next
				// click sends the opposite operation.
				if(result.equals("1")){
					if(msd_follow.getText().toString().equals("关注")){ // 关注
						Toast.makeText(MovieSpaceDetail.this, "关注成功", Toast.LENGTH_SHORT).show();
						msd_follow.setText("取消关注");
						// Following stores false under "state" in the "followstate" preferences;
						// unfollowing stores true.
						SharedPreferences sp = getSharedPreferences("followstate", MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putBoolean("state", false);
						edit.commit();
					}else{ // 取消关注
						Toast.makeText(MovieSpaceDetail.this, "已取消关注", Toast.LENGTH_SHORT).show();
						msd_follow.setText("关注");
						SharedPreferences sp = getSharedPreferences("followstate", MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putBoolean("state", true);
						edit.commit();
					}
				}else{
					Toast.makeText(MovieSpaceDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				CommonUtil.setNetworkMethod(MovieSpaceDetail.this);
			}
		}
	}
}
