/*
 * Shows one collection, identified by ctid, as a pull-to-refresh list that loads more pages on
 * demand, with a header title, share button, follow controls and a bottom bar that leads to
 * comments. onCreate reads the user ID and the ctid (from the intent, else from
 * MyApplication.activityId) and starts GetShowData for page 1. That task parses the server JSON
 * into row maps and header fields; its onPostExecute either builds a new IndexFind2Adapter and
 * wires the header through initHeaderData, or appends rows for later pages. The fields page,
 * nextpage, isfollowed, ismycreated and commentnum are shared by the touch listener, the click
 * handlers and both tasks. Follow clicks change their own icons at once and start DoShowingFollow,
 * which changes isfollowed only after the server confirms.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.userinfo.Login;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh and load-more callbacks, so DragListViewNoFooter calls onRefresh
 * and onLoadMore on this activity directly.
 */
public class MyFollowYingdan extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {

	private RelativeLayout showing_pro;
	private EasyProgress showing_progress;
	private ImageView showing_share;
	private ImageView showing_back;
	private ImageView showing_follow;
	private ImageView showing_followed;
	private RelativeLayout showing_share2;
	private LinearLayout showing_bottom_layout;
	private RelativeLayout showing_title_layout;
	private TextView showing_title;
	private TextView showing_follow_text;
	private DragListViewNoFooter showing_listview;
	private RelativeLayout showing_bottom_follow;
	private RelativeLayout showing_bottom_comment;
	private ImageView showing_bottom_follow_image;
	private TextView showing_bottom_follow_text;
	private TextView showing_bottom_comment_count;

	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Mode codes passed to GetShowData: DRAG_INDEX reloads from page 1 and replaces the adapter,
	 * DRAG_MORE fetches the next page and appends to it.
	 */
	private int DRAG_INDEX = 1, DRAG_MORE = 2;
	/**
	 * Last page requested. It is advanced in doInBackground before the request and stepped back in
	 * onPostExecute on failure, so a failed load-more retries the same page.
	 */
	private int page = 1;
	/**
	 * Server's nextpage value. "0" means no further page: the footer view is shown, load-more is
	 * told there is no more data, and the bottom bar may reappear at the list end.
	 */
	private String nextpage = "1";
	/**
	 * Filled from each response and handed to the adapter when it is built.
	 */
	private String formhash = "";
	private String type = "1";
	private String ctid = "";
	private String title = "";
	private String isfollowed = "";// 0为否,1为是
	private String desc = "";
	private String image = "";
	private String ismycreated = "";// 0为否,1为是
	/**
	 * Shown in the bottom bar and sent to the comment page as cCount; replaced when that page
	 * returns a new cCount.
	 */
	private String commentnum = "";

	/**
	 * Null until the first successful page-1 load, which is why onResume checks it before use.
	 */
	private IndexFind2Adapter indexFind2Adapter;

	private JSONParser jp;

	/**
	 * Inner view of the list footer, visible only when nextpage is "0".
	 */
	private View my_follow_yingdan_footer_view_view;

	/**
	 * Empty means not logged in; follow clicks then open Login, and onResume compares this value
	 * with the stored one to detect a login change.
	 */
	private String uid = "";

	private boolean firstTouch = true;// 判断事件起始位置
	/**
	 * Y of the first MOVE event in the current gesture; reset to 0 on UP or CANCEL.
	 */
	private float firstY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否是夜间
		CommonUtil.getNight(MyFollowYingdan.this);
		setContentView(R.layout.showing);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		// jp is created before initAttr because initAttr may start GetShowData, whose
		// doInBackground calls it.
		jp = new JSONParser(this);
		initAttr();
	}

	/**
	 * Binds the views, picks the ctid and starts the first load. Comment and list-touch listeners
	 * are set here; header and follow listeners wait for server data in initHeaderData.
	 */
	private void initAttr() {
		// 获取用户ID
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		// 获取控件
		showing_listview = (DragListViewNoFooter) findViewById(R.id.showing_listview);
		showing_listview.setOnRefreshListener(this);// 设置监听器
		// initFooter uses showing_listview, so it has to run after the list view has been found.
		initFooter();// 初始化FootView
		showing_pro = (RelativeLayout) findViewById(R.id.showing_pro);
		showing_progress = (EasyProgress) findViewById(R.id.showing_progress);
		showing_title_layout = (RelativeLayout) findViewById(R.id.showing_title_layout);
		showing_share = (ImageView) findViewById(R.id.showing_share);
		showing_back = (ImageView) findViewById(R.id.showing_back);
		showing_title = (TextView) findViewById(R.id.showing_title);
		showing_followed = (ImageView) findViewById(R.id.showing_followed);
		showing_share2 = (RelativeLayout) findViewById(R.id.showing_share2);
		showing_follow = (ImageView) findViewById(R.id.showing_follow);
		showing_follow_text = (TextView) findViewById(R.id.showing_follow_text);
		showing_bottom_layout = (LinearLayout) findViewById(R.id.showing_bottom_layout);
		showing_bottom_follow = (RelativeLayout) findViewById(R.id.showing_bottom_follow);
		showing_bottom_comment = (RelativeLayout) findViewById(R.id.showing_bottom_comment);
		showing_bottom_follow_image = (ImageView) findViewById(R.id.showing_bottom_follow_image);
		showing_bottom_follow_text = (TextView) findViewById(R.id.showing_bottom_follow_text);
		showing_bottom_comment_count = (TextView) findViewById(R.id.showing_bottom_comment_count);
		// 显示底部栏
		showing_bottom_layout.setVisibility(View.VISIBLE);
		// ctid优先取自Intent,否则取活动ID
		if (getIntent().getStringExtra("ctid") != null) {
			ctid = getIntent().getStringExtra("ctid");
		} else {
			// 活动跳转至此
			if (MyApplication.activityId.equals("")) {
				// With no ctid extra and an empty MyApplication.activityId there is no collection
				// to load, so the activity closes with the back transition.
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
			ctid = MyApplication.activityId;
		}
		// Without network no request is made and the loading overlays are hidden; the list stays
		// empty until a pull-to-refresh succeeds.
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();// 获取展示数据
		} else {
			showing_pro.setVisibility(View.GONE);
			showing_progress.setVisibility(View.GONE);
		}
		showing_bottom_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current comment count goes to YingdanComment as cCount; onActivityResult
				// reads an updated cCount back under result code 565.
				Intent i = new Intent(MyFollowYingdan.this, YingdanComment.class);
				i.putExtra("ctid", ctid);
				i.putExtra("cCount", commentnum);
				startActivityForResult(i, 565);
			}
		});
		// 滑动事件监听
		showing_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// The starting point is taken on the first MOVE rather than on DOWN, whose
					// case does nothing, so distance is measured from where movement began.
					if (firstTouch) {
						firstTouch = false;
						firstY = ev.getY();
					}
					// 判断是否为最后一个item
					if (showing_listview.getLastVisiblePosition() != showing_listview
							.getCount() - 1) {
						// 向上滑
						if (ev.getY() - firstY > 30) {
							if (showing_bottom_layout.getVisibility() == View.GONE) {
								Animation anim = AnimationUtils
										.loadAnimation(MyFollowYingdan.this,
												R.anim.bottom_to_center);
								showing_bottom_layout.startAnimation(anim);
								showing_bottom_layout
										.setVisibility(View.VISIBLE);
							}
						}
						// 向下滑
						else if (ev.getY() - firstY < -30) {
							// Finger has moved more than 30 pixels up, e.g. 500 to 460 gives -40 <
							// -30, so a visible bar slides out.
							if (showing_bottom_layout.getVisibility() == View.VISIBLE) {
								Animation anim = AnimationUtils
										.loadAnimation(MyFollowYingdan.this,
												R.anim.center_to_bottom);
								showing_bottom_layout.startAnimation(anim);
								anim.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation arg0) {
									}

									@Override
									public void onAnimationRepeat(
											Animation arg0) {
									}

									@Override
									public void onAnimationEnd(Animation arg0) {
										// GONE is set only when the slide-out ends, so the
										// animation is seen; until then the bar still counts as
										// VISIBLE.
										showing_bottom_layout
												.setVisibility(View.GONE);
									}
								});
							}
						}
					} else {
						// 滑到底部且没有更多数据时显示底部栏
						if (showing_bottom_layout.getVisibility() == View.GONE) {
							// At the end of the list the bar returns only when nextpage is "0",
							// meaning no further page will load below it.
							if (nextpage.equals("0")) {
								Animation anim = AnimationUtils
										.loadAnimation(MyFollowYingdan.this,
												R.anim.bottom_to_center);
								showing_bottom_layout.startAnimation(anim);
								showing_bottom_layout
										.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Resetting here lets the next gesture record a fresh starting Y.
					firstY = 0;
					firstTouch = true;
					break;
				}
				/**
				 * 返回false才能实现正常的滑动功能,返回true会屏蔽点击等事件
				 */
				return false;
			}
		});
	}

	/**
	 * Inflates the footer once and keeps its inner view, which GetShowData.onPostExecute shows or
	 * hides according to nextpage. The footer is added before any adapter is set, which older
	 * ListView versions require.
	 */
	private void initFooter() {
		View footer = LayoutInflater.from(this).inflate(
				R.layout.my_follow_yingdan_footer_view,
				null);
		my_follow_yingdan_footer_view_view = footer
				.findViewById(R.id.my_follow_yingdan_footer_view_view);
		showing_listview.addFooterView(footer);// 为listview增加footerview
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When opened without a ctid extra (so through MyApplication.activityId) and
		// MyApplication.appStart is false, IndexTab is started as this page leaves; the header
		// back button applies the same rule.
		if (getIntent().getStringExtra("ctid") == null) {
			if (!MyApplication.appStart) {
				Intent i = new Intent(MyFollowYingdan.this, IndexTab.class);
				startActivity(i);
			}
		}
		ZhugeSDK.getInstance().onEvent(this, "V3.1_点击系统退出影单详情页按钮");
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	/**
	 * Runs after each successful page-1 load, once GetShowData has filled title, desc, image,
	 * isfollowed, ismycreated and commentnum. Each run sets the listeners again, replacing the
	 * earlier ones.
	 */
	private void initHeaderData() {
		if (!title.equals("")) {
			showing_title_layout.setVisibility(View.VISIBLE);// 显示标题
		}
		// An empty description is replaced before the share listener reads desc.
		if (desc.equals("")) {
			desc = "来自翻片Android客户端";
		}
		showing_title.setText(title);
		showing_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getIntent().getStringExtra("ctid") == null) {
					if (!MyApplication.appStart) {
						Intent i = new Intent(MyFollowYingdan.this,
								IndexTab.class);
						startActivity(i);
					}
				}
				ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
						"V3.1_点击退出影单详情页按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		showing_share2.setVisibility(View.VISIBLE);// 显示分享
		showing_share2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The share link is built from SERVER_IP and ctid; the title is passed with "###"
				// appended.
				new SharePopup(MyFollowYingdan.this, title + "###", desc, image,
						CommonUtil.SERVER_IP
								+ "forum.php?mod=collection&action=view&isfrommobile=1&ctid="
								+ ctid);
			}
		});
		showing_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The icon shows the opposite of isfollowed before any request is sent. isfollowed
				// itself changes only when DoShowingFollow succeeds, so a second click before then
				// still reads the old state.
				if (isfollowed.equals("0")) {
					showing_follow.setImageResource(R.drawable.followed_yingdan);
				} else {
					showing_follow.setImageResource(R.drawable.follow_yingdan);
				}
				if (commonUtil.isNetworkAvailable()) {
					new DoShowingFollow().execute();
				}
			}
		});
		// Collections the user created hide the bottom follow button.
		if (ismycreated.equals("1")) {
			showing_bottom_follow.setVisibility(View.GONE);
		}
		showing_bottom_comment_count.setText(commentnum);
		// 底部关注点击事件
		showing_bottom_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Not logged in: Login opens, and when the user comes back with a new uid,
				// onResume reloads the list.
				if (uid.equals("")) {
					Intent i = new Intent(MyFollowYingdan.this, Login.class);
					startActivity(i);
				} else {
					// The button switches to the new state at once and the analytics event records
					// the intended action. DoShowingFollow takes its op from isfollowed at
					// creation, which still holds the old value: with isfollowed "1", the button
					// shows 关注 and the task sends op=unfo.
					if (isfollowed.equals("1")) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("操作结果", "取消关注");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
								"V3.1_影单详情页点击关注按钮", eventObject);
						showing_bottom_follow_image
								.setImageResource(R.drawable.yingdanfollow);
						showing_bottom_follow_text.setText("关注");
					} else {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("操作结果", "关注");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
								"V3.1_影单详情页点击关注按钮", eventObject);
						showing_bottom_follow_image
								.setImageResource(R.drawable.yingdanfollowed);
						showing_bottom_follow_text.setText("已关注");
					}
					if (commonUtil.isNetworkAvailable()) {
						new DoShowingFollow().execute();
					}
				}
			}
		});
		// 点击关注
		showing_follow_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same flow as the bottom button, but this header button shows the state through
				// its text and background instead of an icon.
				if (uid.equals("")) {
					Intent i = new Intent(MyFollowYingdan.this, Login.class);
					startActivity(i);
				} else {
					if (isfollowed.equals("1")) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("操作结果", "取消关注");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
								"V3.1_影单详情页点击关注按钮", eventObject);
						showing_follow_text.setText("+关注");
						showing_follow_text
								.setBackgroundResource(R.drawable.follow_bg_red);
					} else {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("操作结果", "关注");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
								"V3.1_影单详情页点击关注按钮", eventObject);
						showing_follow_text.setText("已关注");
						showing_follow_text
								.setBackgroundResource(R.drawable.follow_bg_gary);
					}
					if (commonUtil.isNetworkAvailable()) {
						new DoShowingFollow().execute();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		if (uid.equals(sp.getString("uid", ""))) {
			if (indexFind2Adapter != null) {
				// "-1" marks nothing to apply. A like change wins: when clickisLiked is set,
				// clickIsseen is not applied on the same resume. Example: clickisLiked "1" and
				// clickCount 12 give the row isliked "1" and liketimes "12".
				if (!MyApplication.clickisLiked.equals("-1")) {
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
							.put("isliked", String.valueOf(MyApplication.clickisLiked));
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
							.put("liketimes", String.valueOf(MyApplication.clickCount));
				} else if (!MyApplication.clickIsseen.equals("-1")) {
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
							.put("isseen", MyApplication.clickIsseen);
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition)
							.put("scoreold", MyApplication.clickScore);
				}
				// The values go back to their sentinels on every resume that finds an adapter, so
				// each change is applied once; notifyDataSetChanged then redraws the rows.
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
				MyApplication.clickIsseen = "-1";
				MyApplication.clickScore = "0";
				indexFind2Adapter.notifyDataSetChanged();
			}
		} else {
			// 登陆有变化
			uid = sp.getString("uid", "");
			if (commonUtil.isNetworkAvailable()) {
				new GetShowData(DRAG_INDEX).execute();// 获取展示数据
			}
		}
		// Analytics session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this); // 友盟
		// 诸葛IO
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is keyed on resultCode, not requestCode, so any screen returning 88 or 565
		// takes these branches.
		switch (resultCode) {
		// Result 88 marks the clicked row as seen and stores the returned score; the score stays
		// "" when no data comes back.
		case 88:
			String score = "";
			if (data != null) {
				score = data.getStringExtra("score");
			}
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put(
					"isseen", "1");
			indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put(
					"scoreold", score);
			indexFind2Adapter.notifyDataSetChanged();
			break;
		case 565:
			// 从评论页跳回来
			if (data != null && data.getStringExtra("cCount") != null) {
				commentnum = data.getStringExtra("cCount");
				showing_bottom_comment_count.setText(commentnum);
			}
			break;
		}
	}

	@SuppressWarnings("unused")
	private void showShowingPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.showing_pop,
				null);
		final PopupWindow pop = new PopupWindow(view, -1, -1, false);
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(MyFollowYingdan.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		RelativeLayout showing_pop_layout = (RelativeLayout) view
				.findViewById(R.id.showing_pop_layout);
		RelativeLayout showing_pop_layout_bg = (RelativeLayout) view
				.findViewById(R.id.showing_pop_layout_bg);
		TextView showing_pop_follow = (TextView) view
				.findViewById(R.id.showing_pop_follow);
		TextView showing_pop_share = (TextView) view
				.findViewById(R.id.showing_pop_share);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.alpha_find_pop_bg);
		showing_pop_layout_bg.startAnimation(anim);
		if (isfollowed.equals("1")) {
			showing_pop_follow.setText("取消关注");
		} else {
			showing_pop_follow.setText("关注");
		}
		showing_pop_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		showing_pop_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the header buttons, this path changes no icons: it only logs and sends
				// the request. The popup is dismissed in every case, including the Login branch.
				if (uid.equals("")) {
					Intent i = new Intent(MyFollowYingdan.this, Login.class);
					startActivity(i);
				} else {
					if (isfollowed.equals("1")) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("操作结果", "取消关注");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
								"V3.1_更多页点击关注按钮", eventObject);
					} else {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("操作结果", "关注");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
								"V3.1_更多页点击关注按钮", eventObject);
					}
					if (commonUtil.isNetworkAvailable()) {
						new DoShowingFollow().execute();
					}
				}
				pop.dismiss();
			}
		});
		showing_pop_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The analytics event carries the collection title before the share popup opens
				// with the same link as the header share button.
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("内容标题", title);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(MyFollowYingdan.this,
						"V3.1_更多页点击分享按钮", eventObject);
				new SharePopup(MyFollowYingdan.this, title + "###", desc, image,
						CommonUtil.SERVER_IP
								+ "forum.php?mod=collection&action=view&isfrommobile=1&ctid="
								+ ctid);
				pop.dismiss();
			}
		});
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		} else {
			showing_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			showing_listview.onLoadMoreComplete(false);
		}
	}

	// 获取展示数据
	class GetShowData extends AsyncTask<String, String, String> {
		/**
		 * Set to false on a null response or a JSON error; onPostExecute then steps page back and
		 * shows a toast instead of touching the adapter.
		 */
		boolean Net = true;
		private int index;
		/**
		 * Rows parsed from this response, one map per list entry.
		 */
		private List<Map<String, Object>> mapList;

		public GetShowData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0) {

			// page is changed here, before the request: DRAG_INDEX resets it to 1, DRAG_MORE adds
			// one, e.g. 2 becomes 3.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 获取服务器数据
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=view&ctid=" + ctid
					+ "&v=2&androidflag=1&page=" + page;
			// A GET with ctid and page in the query string; params stays empty.
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				// A JSON parse error also clears Net (see the catch below), so a partial mapList
				// is not shown as a successful page.
				Net = false;
			} else {
				try {
					// Header fields are overwritten by every page, load-more included, so they
					// reflect the latest response.
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					title = data.getString("name");
					desc = data.getString("desc");
					image = CommonUtil.SERVER_IP + data.getString("image");
					// Follow state, ownership and comment count are read only when ctid is
					// non-empty; otherwise they keep their previous values.
					if (!ctid.equals("")) {
						isfollowed = data.getString("isfollowed");
						ismycreated = data.getString("ismycreated");
						commentnum = data.getString("commentnum");
					}
					JSONArray list = data.getJSONArray("list");
					// An empty list array yields an empty mapList, which still counts as a
					// success.
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						// Each map keeps the item type, and the keys that follow depend on it. An
						// unrecognised type leaves a map holding only "type", which is still
						// added.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", c.get("type"));
						JSONObject itemdata = c.getJSONObject("itemdata");
						if (c.getString("type").equals("threadarticle")) {// 如果为文章帖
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
							// Image paths from the server are relative; each branch prefixes
							// SERVER_IP the same way.
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("acinecism")) {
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
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("threadgallery")) {// 如果为图集帖
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("imagecount", itemdata.get("imagecount"));
							// Gallery URLs are joined into one string with a trailing comma:
							// entries a.jpg and b.jpg give SERVER_IP+a.jpg,SERVER_IP+b.jpg,
							// followed by a final comma.
							JSONArray imagelist = itemdata
									.getJSONArray("imagelist");
							String imageUrl = "";
							for (int j = 0; j < imagelist.length(); j++) {
								imageUrl = imageUrl + CommonUtil.SERVER_IP
										+ imagelist.getJSONObject(j).getString(
												"url") + ",";
							}
							map.put("imageurl", imageUrl);
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("movielines")) {// 如果为台词
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("threadmusic")) {// 如果为音乐帖
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("musicurl", itemdata.get("musicurl"));
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("threadvideo")
								|| c.getString("type").equals("movieclip")) {// 如果为视频帖
							// threadvideo and movieclip share this branch, which adds width,
							// height and videourl to the common post fields.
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
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("videourl", itemdata.get("videourl"));
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("collection")) {// 如果为影单
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
							map.put("desc", itemdata.get("desc"));
						} else if (c.getString("type").equals("channel")) {// 如果为频道
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("desc", itemdata.get("desc"));
							map.put("image", CommonUtil.SERVER_IP
									+ itemdata.get("image"));
						} else if (c.getString("type").equals("movie")) {// 如果为电影
							// Movie rows store intro under "message" and take image, title and
							// rating fields from the nested moviedata object. isseen and scoreold
							// are the keys that onResume and onActivityResult later overwrite.
							map.put("tid", itemdata.get("tid"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("author", itemdata.get("author"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("special", itemdata.get("special"));
							map.put("message", itemdata.get("intro"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("isseen", itemdata.get("isseen"));
							map.put("scoreold", itemdata.get("scoreold"));
							JSONObject moviedata = itemdata
									.getJSONObject("moviedata");
							map.put("image", CommonUtil.SERVER_IP
									+ moviedata.get("image"));
							map.put("title", moviedata.get("title"));
							map.put("original_title",
									moviedata.get("original_title"));
							map.put("pubdate", moviedata.get("pubdate"));
							map.put("itemratingaverage",
									moviedata.get("itemratingaverage"));
							map.put("itemratingcount",
									moviedata.get("itemratingcount"));
							map.put("itemsummary", moviedata.get("itemsummary"));
							map.put("itemruntime", moviedata.get("itemruntime"));
							map.put("directors", moviedata.get("directors"));
							map.put("casts", moviedata.get("casts"));
							map.put("trailerurl", moviedata.get("trailerurl"));
							map.put("movietid", itemdata.get("movietid"));
						}
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showing_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// initHeaderData runs here, after this response has filled the header fields
					// it reads.
					initHeaderData();
					showing_pro.setVisibility(View.GONE);
					if (isfollowed.equals("1")) {
						showing_bottom_follow_image
								.setImageResource(R.drawable.yingdanfollowed);
						showing_bottom_follow_text.setText("已关注");
					} else {
						showing_bottom_follow_image
								.setImageResource(R.drawable.yingdanfollow);
						showing_bottom_follow_text.setText("关注");
					}
					// A page-1 load builds a new adapter over mapList, dropping any rows loaded
					// earlier together with the old adapter's clicked-row state.
					indexFind2Adapter = new IndexFind2Adapter(
							MyFollowYingdan.this, mapList, formhash, "",
							ctid, "影单详情页");
					showing_listview.setAdapter(indexFind2Adapter);
					showing_listview.onRefreshComplete();// 告诉组件下拉刷新已经完成
					// nextpage "0": the list is told there is no more data and the footer is
					// shown; any other value leaves load-more open.
					if (nextpage.equals("0")) {
						showing_listview.onLoadMoreComplete(true);// 告诉组件加载更多已经完成，没有更多数据
						my_follow_yingdan_footer_view_view
								.setVisibility(View.VISIBLE);
					} else {
						showing_listview.onLoadMoreComplete(false);// 告诉组件加载更多已经完成，还有更多数据
						my_follow_yingdan_footer_view_view
								.setVisibility(View.GONE);
					}
				} else {
					// Later pages are appended to the existing adapter's mList instead of
					// replacing it.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						showing_listview.onLoadMoreComplete(true);// 告诉组件加载更多已经完成，没有更多数据
						my_follow_yingdan_footer_view_view
								.setVisibility(View.VISIBLE);
					} else {
						showing_listview.onLoadMoreComplete(false);// 告诉组件加载更多已经完成，还有更多数据
						my_follow_yingdan_footer_view_view
								.setVisibility(View.GONE);
					}
				}
			} else {
				// A failed load-more undoes the increment: page 3 failing returns to 2, and the
				// next load-more asks for 3 again. After a failed refresh page is already 1 and
				// stays there.
				if (page > 1) {
					page--;
				}
				showing_pro.setVisibility(View.GONE);
				// Both indicators are stopped, and onLoadMoreComplete(false) keeps load-more
				// available for a retry.
				if (showing_listview != null) {
					if (index == DRAG_INDEX) {
						showing_listview.onRefreshComplete();
					}
					showing_listview.onLoadMoreComplete(false);// 告诉组件加载更多已经完成，还有更多数据
				}
				Toast.makeText(MyFollowYingdan.this, "网络连接异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends follow or unfollow for ctid, chosen by isfollowed when the task is created. A null
	 * response opens the network settings prompt, and any result other than "1" (including ""
	 * after a parse error) shows 操作失败.
	 */
	class DoShowingFollow extends AsyncTask<String, String, String> {
		/**
		 * Cleared only on a null response; a parse error leaves it true and returns "".
		 */
		boolean Net = true;
		private final boolean unfollow = isfollowed.equals("1");

		@Override
		protected String doInBackground(String... arg0) {
			// 获取参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// ctid is sent both as a POST parameter and in the query string.
			params.add(new BasicNameValuePair("ctid", ctid));
			// 获取URL
			String url;
			if (unfollow) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=collection&action=follow&op=unfo&androidflag=1&ctid="
						+ ctid;
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=collection&action=follow&op=follow&androidflag=1&ctid="
						+ ctid;
			}
			// 获取json
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				String result = "";
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// isfollowed is set from the request that was sent, and only on a confirmed "1".
				// The icons and texts changed by the click handlers are not touched here.
				if (result.equals("1")) {
					if (unfollow) {
						Toast.makeText(MyFollowYingdan.this, "已取消",
								Toast.LENGTH_SHORT).show();
						isfollowed = "0";
					} else {
						Toast.makeText(MyFollowYingdan.this, "已关注",
								Toast.LENGTH_SHORT).show();
						isfollowed = "1";
					}
				} else {
					Toast.makeText(MyFollowYingdan.this, "操作失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				CommonUtil.setNetworkMethod(MyFollowYingdan.this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟统计
	}

	@Override
	protected void onDestroy() {
		// Hides a progress view that may still be visible when the activity is destroyed.
		super.onDestroy();
		// 隐藏仍在显示的进度条
		if (showing_progress != null) {
			if (showing_progress.getVisibility() == View.VISIBLE) {
				showing_progress.setVisibility(View.GONE);
			}
		}
	}

}
