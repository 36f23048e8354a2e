/*
 * Shows the detail screen of one screening activity, picked by the "tid" intent extra: a list
 * header with the film, venue, time, price, description and joiners, then a paged list of replies.
 * onCreate wires the views through initAttr and initHeader, then GetDetailData fetches the thread
 * JSON off the UI thread and copies it into this activity's string fields and reply list.
 * onPostExecute then either rebuilds the header and adapter (page-1 load) or appends to the
 * existing adapter (load more). initHeaderData only reads those fields, so it has to run after a
 * page-1 fetch. onResume fetches page 1 again after the edit or order screens set refereState, and
 * whenever MyApplication.orderstatus is not "-1".
 */
package com.mp.fanpian.see;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.createactivity.CreateActivity;
import com.mp.fanpian.detail.DetailAdapter;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoRefresh;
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
 * The list view calls onLoadMore when the user reaches its end, and that starts a DRAG_MORE fetch
 * of the next reply page.
 */
public class SeeDetail extends SwipeBackActivity implements DragListViewNoRefresh.OnRefreshLoadingMoreListener {

	private DragListViewNoRefresh see_detail_listview;// 列表控件
	private RelativeLayout see_detail_pro;// 进度条布局
	private EasyProgress see_detail_progresss;// 进度动画

	private LinearLayout see_detail_bottom_layout;// 底部布局
	private RelativeLayout see_detail_say;// 评论布局
	private TextView see_detail_get;// 底部参加按钮
	private ColorStateList getDefaultTextColors;// 参加按钮原始文字颜色
	/**
	 * Captured once in initAttr so each initHeaderData run can restore the join button before it
	 * may grey it out. Only the ConstantState is kept, so newDrawable gives a fresh background
	 * instance on every reset.
	 */
	private Drawable.ConstantState getDefaultBackground;// 参加按钮原始背景



	private CommonUtil commonUtil = new CommonUtil(SeeDetail.this);
	private ImageView see_detail_back;// 后退
	private TextView see_detail_title;// 标题

	private ImageView see_detail_share;// 分享
	/**
	 * Starts as the intent extra and is overwritten with the server's tid after each parse. Later
	 * requests, the share link and the intents started from this screen all use it.
	 */
	private String tid = "";// 该影迷活动ID
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();// 评论列表
	private List<Map<String, Object>> likeList = new ArrayList<Map<String, Object>>();// 喜欢列表

	/**
	 * 1-based reply page. DRAG_INDEX loads reset it to 1, DRAG_MORE loads increment it, and it is
	 * rolled back when a request or parse fails.
	 */
	private int page = 1;// 分页

	private RelativeLayout sdh_movie_layout;// 电影布局
	private TextView sdh_title;// 标题
	private TextView sdh_content;// 内容
	private TextView sdh_content1;// 内容
	private LinearLayout sdh_content_layout;// 内容布局
	private ImageView sdh_content_image;// 显示内容图片
	private RatingBar sdh_star;// 评分
	private TextView sdh_score;// 评分
	private TextView sdh_time;// 时间
	private TextView sdh_movie_timelong;// 电影时长
	private LinearLayout sdh_movie_timelong_layout;// 电影时长布局
	private TextView sdh_price;// 价格
	private LinearLayout sdh_price_layout;// 价格布局
	private TextView sdh_nosay;// 暂时无评论的布局

	private LinearLayout sdh_get_pserson_phone_layout;// 查看其他人联系方式的布局
	private ImageView sdh_image;// 电影图片
	private ImageView sdh_image_bg;// 电影图片背景
	private ImageView sdh_space_image;// 地址图片
	private LinearLayout sdh_get_person;// 参加的人
	private TextView sdh_noget;// 暂时没有人参加的布局
	private TextView sdh_movie_title;// 电影名称
	private TextView sdh_movie_type;// 电影类型
	private TextView sdh_space_title;// 场地名称
	private TextView sdh_space_addr;// 地址
	private RelativeLayout sdh_addr_layout;// 地址布局
	private LinearLayout sdh_movie_content_layout;// 电影简介布局
	private TextView sdh_movie_content1;// 电影简介内容
	private TextView sdh_movie_content2;// 电影简介内容
	private ImageView sdh_movie_content_image;// 显示电影简介图片

	private TextView see_detail_bottom_shenhe;// 底部审核状态
	private TextView see_detail_edit;// 编辑按钮

	/**
	 * Static, so every SeeDetail instance shares these. The latest load overwrites them, and the
	 * load-more path appends to this screen's own listAdapter.
	 */
	public static DetailAdapter detailAdapter;
	private DetailAdapter listAdapter;
	/**
	 * Set from the server's nextpage on each parse. "0" means there are no more reply pages.
	 */
	public static String nextpage = "";

	/**
	 * Every field from here down is assigned in GetDetailData.doInBackground. The empty defaults
	 * matter because a partial parse still reaches initHeaderData, and its equals and length calls
	 * would throw on null.
	 */
	private String formhash = "";
	private String replies = "";
	private String displayorder = "";
	private String expired = "";
	private String views = "";
	private String liketimes = "";
	private String isliked = "";
	private String joinname = "";
	private String joinid = "";
	private String fid = "";
	private String authorid = "";
	private String author = "";
	private String authorimage = "";
	private String dateline = "";
	private String subject = "";

	private String image = "";
	private String movieactivityaddress = "";
	private String mapapimark = "";
	private String movieactivitystarttime = "";
	private String moviespacetitle = "";
	private String movieactivityendtime = "";
	private String movieactivitytelephone = "";
	private String movieactivityprice = "";
	private String movieactivitynummax = "";
	private String movieactivitynumber = "";
	private String movieactivitynumremain = "";

	private String moviename = "";
	private String movieid = "";
	private String first_tid = "";
	private String first_fid = "";
	private String first_pid = "";
	private String message = "";
	private String moviespacetid = "";
	private String orderstatus = "";
	private String orderid = "";
	/**
	 * One map per joined user, with keys "join_name" and "join_id". It is replaced wholesale on
	 * each parse.
	 */
	private List<Map<String, String>> joinUsers = new ArrayList<Map<String, String>>();
	private String title = "";
	private String itemgenres = "";
	private String itemratingaverage = "";
	private String spaceimage = "";
	private String itemsummary = "";
	private String itemruntime = "";
	private String movieactivityspacetype = "";
	private String noticeid = "";
	private String noticetype = "";
	/**
	 * Set when CreateActivity or SeeCreateOrderAndPay is launched. onResume clears it and fetches
	 * page 1 again, so changes made on those screens show up.
	 */
	private boolean refereState = false;

	/**
	 * Mode passed to GetDetailData: DRAG_INDEX (1) refetches page 1 and rebuilds the header,
	 * DRAG_MORE (2) appends the next page.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;

	private JSONParser jp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(SeeDetail.this);

		setContentView(R.layout.see_detail);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		// Created before the first GetDetailData is started; every later fetch reuses this one
		// parser.
		jp = new JSONParser(SeeDetail.this);
		initAttr();
		// Without a network nothing is fetched here, and the loading overlay stays until a later
		// onResume load succeeds.
		if (commonUtil.isNetworkAvailable()) {
			new GetDetailData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		tid = getIntent().getStringExtra("tid");
		// noticeid and noticetype are read only when noticeid is present. Otherwise they stay
		// empty and go into every request's query string as empty values.
		if (getIntent().getStringExtra("noticeid") != null) {
			noticeid = getIntent().getStringExtra("noticeid");
			noticetype = getIntent().getStringExtra("noticetype");
		}
		see_detail_listview = (DragListViewNoRefresh) findViewById(R.id.see_detail_listview);
		see_detail_listview.setOnRefreshListener(this);
		see_detail_pro = (RelativeLayout) findViewById(R.id.see_detail_pro);
		see_detail_progresss = (EasyProgress) findViewById(R.id.see_detail_progresss);

		see_detail_bottom_layout = (LinearLayout) findViewById(R.id.see_detail_bottom_layout);
		see_detail_say = (RelativeLayout) findViewById(R.id.see_detail_say);
		see_detail_get = (TextView) findViewById(R.id.see_detail_get);
		// The button's layout defaults are saved before initHeaderData ever changes its colours.
		getDefaultTextColors = see_detail_get.getTextColors();
		Drawable getBackground = see_detail_get.getBackground();
		getDefaultBackground = getBackground == null ? null : getBackground.getConstantState();
		see_detail_back = (ImageView) findViewById(R.id.see_detail_back);
		see_detail_title = (TextView) findViewById(R.id.see_detail_title);
		see_detail_share = (ImageView) findViewById(R.id.see_detail_share);
		see_detail_bottom_shenhe = (TextView) findViewById(R.id.see_detail_bottom_shenhe);
		see_detail_edit = (TextView) findViewById(R.id.see_detail_edit);

		see_detail_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});

		see_detail_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share text is built from the fields at click time, so a tap before the first
				// load finishes uses the empty defaults.
				new SharePopup(SeeDetail.this, "观影活动", "一起去"
						+ moviespacetitle + "看《" + title + "》吧！ 时间："
						+ movieactivitystarttime + " 地址：" + movieactivityaddress,
						image, CommonUtil.SERVER_IP
								+ "forum.php?mod=viewthread&tid=" + tid);
			}
		});

		// Needs see_detail_listview to be found already, because the header is attached to it.
		initHeader();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	/**
	 * Inflates the header once, caches its views, and adds it to the list before onPostExecute
	 * sets any adapter. initHeaderData later refills these same views on each page-1 load.
	 */
	private void initHeader() {
		View header = LayoutInflater.from(SeeDetail.this).inflate(
				R.layout.see_detail_header, null);
		sdh_addr_layout = (RelativeLayout) header
				.findViewById(R.id.sdh_addr_layout);
		sdh_movie_layout = (RelativeLayout) header
				.findViewById(R.id.sdh_movie_layout);
		sdh_title = (TextView) header.findViewById(R.id.sdh_title);
		sdh_content = (TextView) header.findViewById(R.id.sdh_content);
		sdh_content_layout = (LinearLayout) header
				.findViewById(R.id.sdh_content_layout);
		sdh_content_image = (ImageView) header
				.findViewById(R.id.sdh_content_image);
		sdh_content1 = (TextView) header.findViewById(R.id.sdh_content1);
		sdh_time = (TextView) header.findViewById(R.id.sdh_time);
		sdh_movie_timelong = (TextView) header
				.findViewById(R.id.sdh_movie_timelong);
		sdh_movie_timelong_layout = (LinearLayout) header
				.findViewById(R.id.sdh_movie_timelong_layout);
		sdh_price = (TextView) header.findViewById(R.id.sdh_price);
		sdh_price_layout = (LinearLayout) header
				.findViewById(R.id.sdh_price_layout);
		sdh_get_pserson_phone_layout = (LinearLayout) header
				.findViewById(R.id.sdh_get_pserson_phone_layout);
		sdh_nosay = (TextView) header.findViewById(R.id.sdh_nosay);

		sdh_image = (ImageView) header.findViewById(R.id.sdh_image);
		sdh_image_bg = (ImageView) header.findViewById(R.id.sdh_image_bg);
		sdh_space_image = (ImageView) header.findViewById(R.id.sdh_space_image);
		sdh_get_person = (LinearLayout) header
				.findViewById(R.id.sdh_get_person);
		sdh_noget = (TextView) header.findViewById(R.id.sdh_noget);
		sdh_score = (TextView) header.findViewById(R.id.sdh_score);

		sdh_movie_title = (TextView) header.findViewById(R.id.sdh_movie_title);
		sdh_movie_type = (TextView) header.findViewById(R.id.sdh_movie_type);
		sdh_star = (RatingBar) header.findViewById(R.id.sdh_star);
		sdh_space_title = (TextView) header.findViewById(R.id.sdh_space_title);
		sdh_space_addr = (TextView) header.findViewById(R.id.sdh_space_addr);
		sdh_movie_content_layout = (LinearLayout) header
				.findViewById(R.id.sdh_movie_content_layout);
		sdh_movie_content1 = (TextView) header
				.findViewById(R.id.sdh_movie_content1);
		sdh_movie_content2 = (TextView) header
				.findViewById(R.id.sdh_movie_content2);
		sdh_movie_content_image = (ImageView) header
				.findViewById(R.id.sdh_movie_content_image);
		see_detail_listview.addHeaderView(header);
	}

	/**
	 * Pushes the parsed fields into the header and the bottom bar. It runs on each page-1 load,
	 * including after a parse that stopped early. Click listeners are set again on each run and
	 * replace the earlier ones.
	 */
	private void initHeaderData() {
		// On page 1, mapList holds only the replies after the main post, so an empty list means
		// nobody has replied yet.
		if (mapList.size() == 0) {
			sdh_nosay.setVisibility(View.VISIBLE);
		} else {
			sdh_nosay.setVisibility(View.GONE);
		}
		// displayorder "-2" or "-3" hides the join bar and share, shows the status label, and
		// offers an edit button that opens CreateActivity with fromTid. The edit button sets
		// refereState so the screen reloads on return. Only "-3" replaces the label text.
		if (displayorder.equals("-2")) {
			see_detail_bottom_shenhe.setVisibility(View.VISIBLE);
			see_detail_bottom_layout.setVisibility(View.GONE);
			see_detail_share.setVisibility(View.GONE);
			see_detail_edit.setVisibility(View.VISIBLE);
			see_detail_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SeeDetail.this,
							CreateActivity.class);
					intent.putExtra("fromTid", tid);
					refereState = true;
					startActivity(intent);
				}
			});
		} else if (displayorder.equals("-3")) {
			see_detail_bottom_shenhe.setVisibility(View.VISIBLE);
			see_detail_bottom_shenhe.setText("审核未通过");
			see_detail_bottom_layout.setVisibility(View.GONE);
			see_detail_share.setVisibility(View.GONE);
			see_detail_edit.setVisibility(View.VISIBLE);
			see_detail_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SeeDetail.this,
							CreateActivity.class);
					intent.putExtra("fromTid", tid);
					refereState = true;
					startActivity(intent);
				}
			});
		} else {
			see_detail_bottom_shenhe.setVisibility(View.GONE);
			see_detail_bottom_layout.setVisibility(View.VISIBLE);
			see_detail_edit.setVisibility(View.GONE);
			see_detail_share.setVisibility(View.VISIBLE);
		}

		// The score is on a 10-point scale and the bar shows half of it: "8.6" gives 4.3 stars. An
		// empty score leaves the label as just 分 and the bar at zero.
		sdh_score.setText(itemratingaverage + "分");
		if (!itemratingaverage.equals("")) {
			float star = Float.parseFloat(itemratingaverage);
			sdh_star.setRating(star / 2);
		} else {
			sdh_star.setRating(0);
		}
		see_detail_title.setText("观影 - " + title);
		sdh_content.setText(Html.fromHtml(message));
		sdh_content_layout.setVisibility(View.VISIBLE);
		// The length is counted on the raw HTML, tags included. A 120-character message shows its
		// first 50 characters plus "..." in sdh_content, while sdh_content1 keeps the full text.
		// The layout tag "0" means collapsed and "1" means expanded.
		if (message.length() > 50) {
			sdh_content.setText(Html.fromHtml(message.substring(0, 50)) + "...");
			sdh_content_image.setVisibility(View.VISIBLE);
			sdh_content_layout.setTag("0");
			sdh_content_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (sdh_content_layout.getTag().equals("0")) {
						sdh_content_layout.setTag("1");
						sdh_content.setVisibility(View.GONE);
						sdh_content1.setVisibility(View.VISIBLE);
						sdh_content_image.setImageResource(R.drawable.up1);
					} else {
						sdh_content_layout.setTag("0");
						sdh_content.setVisibility(View.VISIBLE);
						sdh_content1.setVisibility(View.GONE);
						sdh_content_image.setImageResource(R.drawable.down1);

					}
				}
			});

		} else {
			// A non-empty message of up to 50 characters is shown in full with no toggle arrow; an
			// empty one hides the whole description block.
			if (message.equals("")) {
				sdh_content_layout.setVisibility(View.GONE);
			}
			sdh_content_image.setVisibility(View.GONE);
		}
		sdh_content1.setText(Html.fromHtml(message));
		sdh_movie_title.setText(title);
		sdh_movie_type.setText(itemgenres);
		sdh_space_image.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(spaceimage, sdh_space_image, true);
		sdh_space_title.setText(Html.fromHtml(moviespacetitle));
		sdh_space_addr.setText(Html.fromHtml(movieactivityaddress));
		sdh_movie_content1.setText(Html.fromHtml(itemsummary));
		sdh_movie_content2.setText(Html.fromHtml(itemsummary));
		// The film summary uses the same tag toggle between two views holding the same text, and
		// it is attached whatever the summary's length.
		sdh_movie_content_layout.setTag("0");
		sdh_movie_content_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sdh_movie_content_layout.getTag().equals("0")) {
					sdh_movie_content_layout.setTag("1");
					sdh_movie_content1.setVisibility(View.GONE);
					sdh_movie_content2.setVisibility(View.VISIBLE);
					sdh_movie_content_image.setImageResource(R.drawable.up1);
				} else {
					sdh_movie_content_layout.setTag("0");
					sdh_movie_content1.setVisibility(View.VISIBLE);
					sdh_movie_content2.setVisibility(View.GONE);
					sdh_movie_content_image.setImageResource(R.drawable.down1);

				}
			}
		});

		sdh_time.setText(movieactivitystarttime);
		sdh_movie_timelong.setText(itemruntime + "分");
		// The runtime row appears only when the runtime is neither empty nor "0".
		if ((!itemruntime.equals("")) && (!itemruntime.equals("0"))) {
			sdh_movie_timelong_layout.setVisibility(View.VISIBLE);
		} else {
			sdh_movie_timelong_layout.setVisibility(View.GONE);
		}
		// The contact-list entry appears only when the stored login uid is non-empty and equals
		// the activity's authorid.
		if (authorid.equals(getSharedPreferences("userinfo", MODE_PRIVATE)
				.getString("uid", ""))
				&& (!authorid.equals(""))) {

			sdh_get_pserson_phone_layout.setVisibility(View.VISIBLE);
			sdh_get_pserson_phone_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SeeDetail.this,
							SeeOtherPersonPhone.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
			});
		} else {
			sdh_get_pserson_phone_layout.setVisibility(View.GONE);
		}
		// Restores the default colours before the branches below, so a reload after a sold-out or
		// ended state does not keep the grey styling.
		see_detail_get.setTextColor(getDefaultTextColors);
		see_detail_get.setBackgroundDrawable(getDefaultBackground == null ? null : getDefaultBackground.newDrawable());
		// Space type "0" means the activity is held at a listed venue. The price and venue image
		// are shown, and the address opens MovieSpaceDetail. Any other type hides them, and the
		// address opens SeeMap with mapapimark.
		if (movieactivityspacetype.equals("0")) {
			sdh_price_layout.setVisibility(View.VISIBLE);
			sdh_space_image.setVisibility(View.VISIBLE);
			sdh_addr_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SeeDetail.this,
							MovieSpaceDetail.class);
					intent.putExtra("tid", moviespacetid);
					startActivity(intent);
				}
			});
			// With no order, the checks run in order: no seats left shows sold out, then expired
			// shows ended, and otherwise a buy button appears. Sold out therefore wins over
			// expired.
			if (orderstatus.equals("0"))// 没有下单
			{
				if (movieactivitynumremain.equals("0"))// 如果没有剩余了
				{
					see_detail_get.setText("已售完");
					see_detail_get.setTextColor(Color.parseColor("#ffffff"));
					see_detail_get.setBackgroundColor(Color.parseColor("#d5d5d5"));
				} else {
					if (expired.equals("1"))// 如果过期
					{
						see_detail_get.setText("已结束");
						see_detail_get.setTextColor(Color.parseColor("#ffffff"));
						see_detail_get.setBackgroundColor(Color.parseColor("#d5d5d5"));
					} else {
						see_detail_get.setText("购票");
						see_detail_get.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// expired is read at click time, so a reload that marks the
								// activity expired takes effect without rebinding the listener.
								if (expired.equals("1"))// 如果过期
								{
									Toast.makeText(SeeDetail.this, "很抱歉，该观影已过期",
											Toast.LENGTH_SHORT).show();
								} else {
									// Users with no stored uid are sent to Login instead of the
									// order screen.
									if (getSharedPreferences("userinfo",
											MODE_PRIVATE).getString("uid", "")
											.equals("")) {
										startActivity(new Intent(
												SeeDetail.this, Login.class));
									} else {
										Intent intent = new Intent(
												SeeDetail.this,
												SeeCreateOrder.class);
										intent.putExtra("tid", tid);
										startActivity(intent);
									}
								}
							}
						});
					}
				}
			} else// 去支付
			{
				// Any orderstatus other than "0" at a venue means an order already exists, so the
				// button opens payment for that orderid.
				see_detail_get.setText("去支付");
				see_detail_get.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SeeDetail.this,
								SeeOrderPay.class);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
					}
				});
			}
		} else {
			sdh_price_layout.setVisibility(View.GONE);
			sdh_space_image.setVisibility(View.GONE);
			sdh_addr_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SeeDetail.this, SeeMap.class);
					intent.putExtra("mapmark", mapapimark);
					startActivity(intent);
				}
			});
			if (orderstatus.equals("0"))// 没有下单
			{
				if (movieactivitynumremain.equals("0"))// 如果没有剩余了
				{
					see_detail_get.setText("已售完");
					see_detail_get.setTextColor(Color.parseColor("#ffffff"));
					see_detail_get.setBackgroundColor(Color.parseColor("#d5d5d5"));
				} else {
					if (expired.equals("1"))// 如果过期
					{
						see_detail_get.setText("已结束");
						see_detail_get.setTextColor(Color.parseColor("#ffffff"));
						see_detail_get.setBackgroundColor(Color.parseColor("#d5d5d5"));
					} else {
						see_detail_get.setText("购票");
						see_detail_get.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (expired.equals("1"))// 如果过期
								{
									Toast.makeText(SeeDetail.this, "很抱歉，该观影已过期",
											Toast.LENGTH_SHORT).show();
								} else {
									if (getSharedPreferences("userinfo",
											MODE_PRIVATE).getString("uid", "")
											.equals("")) {
										startActivity(new Intent(
												SeeDetail.this, Login.class));
									} else {
										// Flagged so that coming back from SeeCreateOrderAndPay
										// fetches page 1 again and picks up the new orderstatus.
										refereState = true;
										Intent intent = new Intent(
												SeeDetail.this,
												SeeCreateOrderAndPay.class);
										intent.putExtra("tid", tid);
										intent.putExtra("image", image);
										intent.putExtra("moviescore",
												itemratingaverage);
										startActivity(intent);
									}
								}
							}
						});
					}
				}
			} else// 已参加
			{
				// Outside venues an existing order means the user has joined, so the listener is
				// removed and the button is greyed.
				see_detail_get.setText("已参加");
				see_detail_get.setOnClickListener(null);
				see_detail_get.setTextColor(Color.parseColor("#ffffff"));
				see_detail_get.setBackgroundColor(Color.parseColor("#d5d5d5"));
			}
		}
		// "0" or "0.00" parse to 0 and show 免费, "25" shows "25元", and an empty price leaves the
		// label blank.
		if (!movieactivityprice.equals("")) {
			float prices = Float.parseFloat(movieactivityprice);
			if (prices == 0) {
				sdh_price.setText("免费");
			} else {
				sdh_price.setText(movieactivityprice + "元");
			}
		} else {
			sdh_price.setText("");
		}
		sdh_image.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(image, sdh_image, true);
		sdh_movie_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SeeDetail.this, DetailMain.class);
				// movieid comes from the first entry of relatemovies.
				intent.putExtra("tid", movieid);
				startActivity(intent);
			}
		});

		see_detail_say.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getSharedPreferences("userinfo", MODE_PRIVATE).getString(
						"uid", "").equals("")) {
					startActivity(new Intent(SeeDetail.this, Login.class));
				} else {
					// A comment targets the main post, using the tid, fid and pid taken from the
					// first details entry of page 1.
					Intent intent = new Intent(SeeDetail.this, SeeComment.class);
					intent.putExtra("tid", first_tid);
					intent.putExtra("fid", first_fid);
					intent.putExtra("pid", first_pid);
					startActivity(intent);
				}
			}
		});

		// Cleared first so that reloads do not stack duplicate avatars.
		sdh_get_person.removeAllViews();
		if (joinUsers.size() == 0) {
			sdh_noget.setVisibility(View.VISIBLE);
		} else {

			sdh_noget.setVisibility(View.GONE);
			for (int i = 0; i < joinUsers.size(); i++) {
				View view = LayoutInflater.from(SeeDetail.this).inflate(
						R.layout.movie_join_users, null);
				ImageView movie_join_users_image = (ImageView) view
						.findViewById(R.id.movie_join_users_image);
				movie_join_users_image.setImageResource(R.drawable.noavatar_small);
				// Each avatar shows the placeholder until the loader fills in the uid's "middle"
				// image URL.
				ImageLoader.getInstance().loadImage(
						commonUtil.getImageUrl(joinUsers.get(i).get("join_id"),
								"middle"), movie_join_users_image, true);
				// Each listener captures its own index so it opens the profile of the user it
				// belongs to.
				final int position = i;
				movie_join_users_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SeeDetail.this,
								FindOther.class);
						intent.putExtra("uid", joinUsers.get(position).get(
								"join_id"));
						intent.putExtra("username", joinUsers.get(position)
								.get("join_name"));
						startActivity(intent);
					}
				});
				sdh_get_person.addView(view);
			}
		}
	}

	/**
	 * doInBackground fetches one page and writes this activity's fields directly from the worker
	 * thread, and onPostExecute then updates the views. The result is "" unless parsing failed and
	 * the server's data.success could be read.
	 */
	class GetDetailData extends AsyncTask<String, String, String> {
		private int index;
		/**
		 * False only when the HTTP helper returned null. It tells onPostExecute to skip every view
		 * update except the load-more reset.
		 */
		boolean Net = true;

		public GetDetailData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... params) {
			// Saved so a null response can undo the page change: on page 2 a load more moves to 3,
			// and a failure puts it back to 2.
			final int oldPage = page;
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			// Fresh lists for each request, so mapList holds only this page's replies, which
			// DRAG_MORE then appends to the adapter.
			mapList = new ArrayList<Map<String, Object>>();
			likeList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> par = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=viewthread&tid=" + tid + "&noticeid="
					+ noticeid + "&noticetype=" + noticetype
					+ "&androidflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(url, "GET", par);
			String success = "";
			if (json == null) {
				Net = false;
				page = oldPage;
			} else {
				// Keys are read one after another, so a missing key jumps to the catch and leaves
				// every later field with its previous or default value.
				try {
					JSONObject detail = json.getJSONObject("data");
					formhash = detail.getString("formhash");
					nextpage = detail.getString("nextpage");
					replies = detail.getString("replies");
					views = detail.getString("views");
					liketimes = detail.getString("liketimes");
					isliked = detail.getString("isliked");
					fid = detail.getString("fid");
					// The server's tid replaces the intent value for all later use.
					tid = detail.getString("tid");
					authorid = detail.getString("authorid");
					authorimage = commonUtil.getImageUrl(authorid, "middle");
					author = detail.getString("author");
					dateline = detail.getString("dateline");
					subject = detail.getString("subject");
					displayorder = detail.getString("displayorder");
					expired = detail.getString("expired");

					JSONObject moviedata = detail.getJSONObject("moviedata");
					title = moviedata.getString("title");
					itemgenres = moviedata.getString("itemgenres");
					itemruntime = moviedata.getString("itemruntime");
					itemratingaverage = moviedata.getString("itemratingaverage");
					itemsummary = moviedata.getString("itemsummary");

					JSONObject movieactivitydata = detail
							.getJSONObject("movieactivitydata");
					// The server returns image paths that are prefixed with SERVER_IP here to form
					// full URLs.
					image = CommonUtil.SERVER_IP
							+ movieactivitydata.getString("image");
					movieactivityaddress = movieactivitydata
							.getString("movieactivityaddress");
					mapapimark = movieactivitydata.getString("mapapimark");
					movieactivitystarttime = movieactivitydata
							.getString("movieactivitystarttime");
					moviespacetitle = movieactivitydata
							.getString("moviespacetitle");
					moviespacetid = movieactivitydata
							.getString("moviespacetid");
					movieactivitytelephone = movieactivitydata
							.getString("movieactivitytelephone");
					movieactivityprice = movieactivitydata
							.getString("movieactivityprice");
					JSONObject moviespaceimage = movieactivitydata
							.getJSONObject("moviespaceimage");
					spaceimage = CommonUtil.SERVER_IP
							+ moviespaceimage.getString("image");
					movieactivitynummax = movieactivitydata
							.getString("movieactivitynummax");
					movieactivitynumber = movieactivitydata
							.getString("movieactivitynumber");
					movieactivitynumremain = movieactivitydata
							.getString("movieactivitynumremain");

					JSONArray relatemovies = movieactivitydata
							.getJSONArray("relatemovies");
					// An empty relatemovies array makes getJSONObject(0) throw, which stops the
					// parse at this point.
					moviename = relatemovies.getJSONObject(0)
							.getString("itemtitle");
					movieid = relatemovies.getJSONObject(0).getString("tid");

					JSONArray movieactivityusers = movieactivitydata
							.getJSONArray("movieactivityusers");
					joinUsers = new ArrayList<Map<String, String>>();
					for (int i = 0; i < movieactivityusers.length(); i++) {
						JSONObject userObj = movieactivityusers
								.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("join_name", userObj.getString("username"));
						map.put("join_id", userObj.getString("uid"));
						joinUsers.add(map);
					}
					// Liker uid and username maps are collected into likeList.
					JSONArray likes = detail.getJSONArray("threadlikers");
					for (int j = 0; j < likes.length(); j++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject likeobj = likes.getJSONObject(j);
						map.put("uid", likeobj.get("uid"));
						map.put("username", likeobj.get("username"));
						likeList.add(map);
					}
					movieactivityspacetype = movieactivitydata.getString("movieactivityspacetype");

					JSONObject myactivitystatus = detail.getJSONObject("myactivitystatus");
					orderstatus = myactivitystatus.getString("orderstatus");
					orderid = myactivitystatus.getString("orderid");

					JSONArray details = detail.getJSONArray("details");
					for (int k = 0; k < details.length(); k++) {
						JSONObject dataobj = details.getJSONObject(k);
						// On page 1 the first details entry is the main post: its message becomes
						// the description and its ids are kept for commenting. Every other entry
						// becomes a reply row, so 11 entries on page 1 give 10 rows, and 10
						// entries on page 2 give 10 rows.
						if (page == 1 && k == 0) {
							message = dataobj.getString("message");
							first_pid = dataobj.getString("pid");
							first_tid = dataobj.getString("tid");
							first_fid = dataobj.getString("fid");
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("message", dataobj.get("message"));
							map.put("author", dataobj.get("author"));
							map.put("dateline", dataobj.get("dateline"));
							map.put("authorid", dataobj.get("authorid"));
							map.put("authorimage", commonUtil.getImageUrl(dataobj.get("authorid")
											.toString(), "middle"));
							map.put("pid", dataobj.get("pid"));
							map.put("tid", dataobj.get("tid"));
							map.put("fid", dataobj.get("fid"));
							map.put("commentcount", dataobj.get("commentcount"));
							mapList.add(map);

						}

					}
				} catch (JSONException e) {
					// A load more that failed before any reply was parsed steps page back, so the
					// next attempt asks for the same page again.
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page--;
					}
					// data.success is read only on a failed parse; its "-1" tells onPostExecute
					// the activity was cancelled. If it cannot be read either, the result stays
					// "".
					try {
						JSONObject detail = json.getJSONObject("data");
						success = detail.getString("success");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress animation is hidden on every outcome, success or not.
			see_detail_progresss.setVisibility(View.GONE);
			if (Net) {
				// "-1" closes the screen with a toast; any other result continues with whatever
				// fields were parsed.
				if (result.equals("-1")) {
					Toast.makeText(SeeDetail.this, "该活动已取消", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.left_to_center,
							R.anim.center_to_right);
				} else {
					if (index == DRAG_INDEX) {

						initHeaderData();
						// The overlay fades out and the list fades in only on the first successful
						// load; later reloads find them already hidden or shown.
						if (see_detail_pro.getVisibility() == View.VISIBLE) {
							Animation panimation = AnimationUtils
									.loadAnimation(SeeDetail.this,
											R.anim.alpha_have_none);
							see_detail_pro.setAnimation(panimation);
							see_detail_pro.startAnimation(panimation);
							see_detail_pro.setVisibility(View.GONE);
						}
						if (see_detail_listview.getVisibility() == View.GONE) {
							Animation alanimation = AnimationUtils
									.loadAnimation(SeeDetail.this,
											R.anim.alpha_none_have);
							see_detail_listview.setAnimation(alanimation);
							see_detail_listview.startAnimation(alanimation);
							see_detail_listview.setVisibility(View.VISIBLE);
						}
						// Page-1 replies replace the list content with a new adapter, which also
						// becomes the shared static one.
						listAdapter = new DetailAdapter(SeeDetail.this,
								mapList, formhash, "see");
						detailAdapter = listAdapter;
						see_detail_listview.setAdapter(listAdapter);
						see_detail_listview.onRefreshComplete();
						// 判断是否还有下一页
						if (nextpage.equals("0")) {
							see_detail_listview.onLoadMoreComplete(true);
						} else {
							see_detail_listview.onLoadMoreComplete(false);
						}
					} else {
						// Load-more relies on listAdapter already existing from an earlier
						// page-1 load.
						listAdapter.mList.addAll(mapList);
						listAdapter.notifyDataSetChanged();
						// 判断是否还有下一页
						if (nextpage.equals("0")) {
							see_detail_listview.onLoadMoreComplete(true);
						} else {
							see_detail_listview.onLoadMoreComplete(false);
						}
					}
				}
			} else {
				// On a failed request the load-more footer is reset so the user can retry.
				// setNetworkMethod is called for both modes.
				if (index == DRAG_MORE) {
					see_detail_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(SeeDetail.this);
			}
		}
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// When offline, the footer is reset straight away and no request is made.
		if (commonUtil.isNetworkAvailable()) {
			new GetDetailData(DRAG_MORE).execute();
		} else {
			see_detail_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Cleared before fetching so each return from the edit or order screens triggers only one
		// reload.
		if (refereState) {
			refereState = false;
			if (commonUtil.isNetworkAvailable()) {
				new GetDetailData(DRAG_INDEX).execute();
			}
		}

		// onResume also runs right after onCreate, so when MyApplication.orderstatus is not "-1"
		// this starts a page-1 fetch alongside the one from onCreate. With refereState also set,
		// two fetches start here.
		if (!MyApplication.orderstatus.equals("-1")) {
			if (commonUtil.isNetworkAvailable()) {
				new GetDetailData(DRAG_INDEX).execute();
			}
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Only hides the progress view; the activity's other state is left as it is.
		if (see_detail_progresss != null) {
			if (see_detail_progresss.getVisibility() == View.VISIBLE) {
				see_detail_progresss.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics session for this screen opens and
		// closes with it.
		MobclickAgent.onPause(this);
	}
}
