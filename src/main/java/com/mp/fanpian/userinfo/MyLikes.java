/*
 * Shows a paged list of liked movie threads. The list can belong to the signed-in user, to this
 * device when nobody is signed in, or to another user whose id arrives as the "uid" intent extra.
 * onCreate reads who is viewing, wires the views through initAttr and starts the first GetShowData
 * task; after that, pull-to-refresh and load-more callbacks start further tasks in DRAG_INDEX or
 * DRAG_MORE mode. Each task builds its URL from page and the ids, parses the JSON rows in the
 * background, and then either replaces the adapter or appends to it. The fields page, nextpage,
 * formhash and shareImage are shared between the task and the click handlers.
 */
package com.mp.fanpian.userinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.DragListViewNoFooter.OnRefreshLoadingMoreListener;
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
 * Acts as the list's own refresh/load-more listener, so the list starts every request after the
 * first one.
 */
public class MyLikes extends SwipeBackActivity implements
		OnRefreshLoadingMoreListener {
	private DragListViewNoFooter my_likes_listview;
	private ImageView my_likes_back;
	private RelativeLayout my_likes_pro;
	private EasyProgress my_likes_progress;
	private TextView my_likes_controll, my_likes_nodata;
	private LinearLayout my_likes_nodata_layout;
	private MyLikesAdapter myLikesAdapter;
	private ImageView my_likes_share;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Task modes: DRAG_INDEX resets page to 1 and rebuilds the adapter, while DRAG_MORE advances
	 * page and appends rows.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Last page requested, counted from 1. doInBackground changes it before building the URL and
	 * steps it back when a load-more gets nothing.
	 */
	private int page = 1;
	View my_likes_footer_view;
	/**
	 * Copied from the server's "nextpage" field; onPostExecute treats "0" as the last page.
	 */
	private String nextpage = "";
	private String formhash = "";
	/**
	 * uid is the signed-in id from preferences, or "" when signed out; fromuid stays "" unless
	 * another user's list was opened.
	 */
	private String uid = "";
	private String fromuid = "";
	private JSONParser jp;
	private RelativeLayout my_likes_title_layout;
	/**
	 * Set from the first row of page 1 and passed to the share popup.
	 */
	private String shareImage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(MyLikes.this);
		setContentView(R.layout.my_likes);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// The first page loads only when a connection is available; otherwise nothing is requested
		// until the user pulls to refresh.
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = userinfo.getString("uid", "");
		// Without this extra, fromuid stays "", and doInBackground then loads the viewer's own
		// list.
		if (getIntent().getStringExtra("uid") != null) {// 根据这个值来确定是否是"他想看的电影"
			fromuid = getIntent().getStringExtra("uid");
		}
		my_likes_listview = (DragListViewNoFooter) this
				.findViewById(R.id.my_likes_listview);
		my_likes_listview.setOnRefreshListener(this);
		// Must run after my_likes_listview is found, because it adds the footer to that list.
		initFooter();
		my_likes_back = (ImageView) this.findViewById(R.id.my_likes_back);

		my_likes_pro = (RelativeLayout) this.findViewById(R.id.my_likes_pro);
		my_likes_progress = (EasyProgress) this
				.findViewById(R.id.my_likes_progress);

		my_likes_controll = (TextView) this
				.findViewById(R.id.my_likes_controll);
		my_likes_nodata = (TextView) this.findViewById(R.id.my_likes_nodata);
		my_likes_nodata_layout = (LinearLayout) this
				.findViewById(R.id.my_likes_nodata_layout);
		my_likes_share = (ImageView) this.findViewById(R.id.my_likes_share);
		my_likes_title_layout = (RelativeLayout) this
				.findViewById(R.id.my_likes_title_layout);
		my_likes_title_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the title bar scrolls the list back to the first row.
				my_likes_listview.smoothScrollToPosition(0);
			}
		});
		my_likes_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(MyLikes.this,
						"V3.1_想看页点击退出按钮");
				finish();
				// 过渡动画
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	/**
	 * The footer is always attached; only its inner my_likes_footer_view is toggled, shown once
	 * the last page is reached.
	 */
	private void initFooter() {
		LayoutInflater inflater = LayoutInflater.from(MyLikes.this);
		View view = inflater.inflate(R.layout.my_likes_footer, null);
		my_likes_footer_view = view.findViewById(R.id.my_likes_footer_view);
		my_likes_listview.addFooterView(view);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(MyLikes.this, "V3.1_想看页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class GetShowData extends AsyncTask<String, String, String> {
		/**
		 * Set to false only when the request returns null; onPostExecute then ends the refresh or
		 * load-more and opens the network settings prompt, leaving the rows as they were.
		 */
		boolean Net = true;
		private int index = 0;
		private List<Map<String, Object>> mapList;

		public GetShowData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// A refresh restarts at page 1; a load-more increments first, so page 2 requests page
			// 3.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = "";
			// Own list while signed in uses the space URL; signed out it uses the device id;
			// another user's list puts fromuid in the URL.
			if (fromuid.equals("")) {// 如果是从"我想看的电影"点击进的
				if (!uid.equals("")) {// 已登录
					GetDataUrl = CommonUtil.SERVER_IP
							+ "home.php?mod=space&do=threadlike&from=space&androidflag=1&page="
							+ page;

				} else {
					GetDataUrl = CommonUtil.SERVER_IP
							+ "forum.php?mod=threadlikelist_deviceid&androidflag=1&deviceid="
							+ MyApplication.deviceid + "&page=" + page;
				}
			} else {// 如果是从"他想看的电影"点击进的
				GetDataUrl = CommonUtil.SERVER_IP + "home.php?mod=space&uid="
						+ fromuid
						+ "&do=threadlike&from=space&androidflag=1&page="
						+ page;
			}
			// 获取server响应
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// With no response, a load-more undoes its increment (3 back to 2), so the next
			// attempt asks for the same page.
			if (json == null) {
				Net = false;
				if (index != DRAG_INDEX) {
					page--;
				}
			} else {
				try {
					JSONObject Data = json.getJSONObject("data");
					// formhash and nextpage are overwritten by every successful response,
					// including load-mores.
					formhash = Data.getString("formhash");// 安全验证
					// 页码判断
					nextpage = Data.getString("nextpage");// 判断是否存在下一页
					JSONArray list = Data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						// 创建Map集合，以键值对的形式进行映射
						Map<String, Object> map = new HashMap<String, Object>();
						// Each row map copies the thread fields under the same keys the JSON uses,
						// with the movie fields flattened in below.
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
						// moviedata
						JSONObject moviedata = c.getJSONObject("moviedata");
						// Only the first row of page 1 sets the share image; the server path is
						// prefixed with SERVER_IP, as for every row image.
						if (page == 1 && i == 0) {
							shareImage = CommonUtil.SERVER_IP
									+ moviedata.get("image");
						}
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
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If parsing fails after some rows were read, those rows are kept and page
					// stays advanced; page steps back only when no row was read. Net stays true,
					// so the rows read are still shown.
					if (index != DRAG_INDEX && mapList.isEmpty()) {
						page--;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden whether the request succeeded or not.
			my_likes_progress.setVisibility(View.GONE);
			if (Net) {
				// 联网成功
				if (index == DRAG_INDEX) {// 刷新
					// Becomes true only for another user's non-empty list, and is passed to the
					// new adapter.
					boolean deleteState = false;
					if (mapList.size() == 0) {// 数据为空
						my_likes_share.setVisibility(View.GONE);
						// A different user's empty list gets a plain message. The viewer's own
						// list, including when fromuid equals uid, gets a tappable prompt that
						// opens ScrollPage.
						if (!fromuid.equals("") && !fromuid.equals(uid)) {// 如果打开的是"他这个人想看的电影"
							my_likes_nodata.setText("TA还没有想看的电影");
						} else {
							my_likes_nodata.setText(Html
									.fromHtml("你还没有想看的电影？<font color='#b92a25'> 点击这里</font> 发现更多精彩"));
							my_likes_nodata
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													MyLikes.this,
													ScrollPage.class));
										}
									});
						}
						my_likes_nodata_layout.setVisibility(View.VISIBLE);
						my_likes_controll.setVisibility(View.GONE);
					} else {// 数据非空
						my_likes_share.setVisibility(View.VISIBLE);
						my_likes_share.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The share text depends on which count extra was passed:
								// "mynumber" shares the viewer's list, "henumber" shares fromuid's
								// list with "username". If neither extra is present, the tap does
								// nothing.
								if (getIntent().getStringExtra("mynumber") != null) {
									String mynumber = getIntent().getStringExtra("mynumber");
									new SharePopup(
											MyLikes.this,
											"我想看的电影",
											"这是我想看的" + mynumber + "部电影，拿去不谢。",
											shareImage,
											CommonUtil.SERVER_IP
													+ "home.php?mod=space&uid="
													+ uid
													+ "&do=threadlike&from=space");
								} else if (getIntent().getStringExtra("henumber") != null) {
									String henumber = getIntent().getStringExtra("henumber");
									String hename = getIntent().getStringExtra("username");
									new SharePopup(
											MyLikes.this,
											hename+"想看的电影",
											"这是" + hename + "想看的" + henumber + "部电影，拿去不谢。",
											shareImage,
											CommonUtil.SERVER_IP
													+ "home.php?mod=space&uid="
													+ fromuid
													+ "&do=threadlike&from=space");
								}
							}
						});
						// The manage button shows only when fromuid is "", so opening one's own id
						// through the extra also hides it.
						if (fromuid.equals("")) {// 如果是我
							my_likes_controll.setVisibility(View.VISIBLE);
						} else {// 如果是别人
							my_likes_controll.setVisibility(View.GONE);
							deleteState = true;
						}
						my_likes_nodata_layout.setVisibility(View.GONE);
						my_likes_controll.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (myLikesAdapter != null) {
									// Toggles the adapter's controllFlag and swaps the button
									// label between the two states, then redraws the rows.
									if (myLikesAdapter.controllFlag) {// 完成
										myLikesAdapter.controllFlag = false;
										my_likes_controll.setText("管理");
										ZhugeSDK.getInstance().onEvent(MyLikes.this, "V3.1_想看页点击完成按钮");
									} else {// 管理
										myLikesAdapter.controllFlag = true;
										my_likes_controll.setText("完成");
										ZhugeSDK.getInstance().onEvent(MyLikes.this, "V3.1_想看页点击管理按钮");
									}
								}
								myLikesAdapter.notifyDataSetChanged();
							}
						});
					}
					my_likes_pro.setVisibility(View.GONE);
					// Every refresh builds a new adapter, dropping rows from earlier pages.
					myLikesAdapter = new MyLikesAdapter(MyLikes.this, mapList,
							formhash, deleteState,false);
					my_likes_listview.setAdapter(myLikesAdapter);
					my_likes_listview.onRefreshComplete();
					// -----判断页码
					if (nextpage.equals("0")) {
						my_likes_listview.onLoadMoreComplete(true);
						my_likes_footer_view.setVisibility(View.VISIBLE);
					} else {
						my_likes_listview.onLoadMoreComplete(false);
						my_likes_footer_view.setVisibility(View.GONE);
					}
				} else {// 加载更多
					// Appends straight into the adapter's mList, so it relies on an adapter
					// already made by an earlier refresh.
					myLikesAdapter.mList.addAll(mapList);
					myLikesAdapter.notifyDataSetChanged();
					// -----判断页码
					if (nextpage.equals("0")) {
						my_likes_listview.onLoadMoreComplete(true);
						my_likes_footer_view.setVisibility(View.VISIBLE);
					} else {
						my_likes_listview.onLoadMoreComplete(false);
						my_likes_footer_view.setVisibility(View.GONE);
					}
				}
			} else {
				// 网络不通
				if (index == DRAG_INDEX) {
					// The gesture in progress is ended so the list leaves its loading state before
					// the settings prompt opens.
					my_likes_listview.onRefreshComplete();
				} else {
					my_likes_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MyLikes.this);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Without a connection the refresh ends at once instead of waiting on a task.
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		} else {
			my_likes_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		// Likewise, load-more ends at once with false when offline.
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		} else {
			my_likes_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the screen is destroyed.
		if (my_likes_progress != null) {
			if (my_likes_progress.getVisibility() == View.VISIBLE) {
				my_likes_progress.setVisibility(View.GONE);
			}
		}
	}
}
