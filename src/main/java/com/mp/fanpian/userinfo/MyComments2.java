/*
 * Shows a paged grid of reply records under the title "看过", for the signed-in user or for another
 * user whose uid comes in the intent. onCreate sets up the views through initAttr and initFooter,
 * then, when the network is up, starts GetFormhash and then GetShowData(DRAG_INDEX). The scroll
 * callbacks track the last visible position; when scrolling stops at the end and the server
 * reported more pages, a DRAG_MORE task appends the next page. GetShowData parses a page into
 * mapList off the UI thread, and onPostExecute either builds a new MyComment2Adapter or appends to
 * its list. The fields page, nextpage, formhash and shareImage are shared between these tasks and
 * the UI thread.
 */
package com.mp.fanpian.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.GridViewWithHeaderAndFooter;
import com.mp.fanpian.utils.JSONParser;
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

public class MyComments2 extends SwipeBackActivity implements OnScrollListener {
	
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	
	/**
	 * Mode codes passed to GetShowData: DRAG_INDEX resets page to 1 and replaces the adapter,
	 * DRAG_MORE increments page and appends to the existing adapter.
	 */
	private int DRAG_INDEX = 1;//首次加载
	private int DRAG_MORE = 2;//加载更多
	/**
	 * Current page number; it is changed in doInBackground before the request and stepped back in
	 * onPostExecute when the load fails.
	 */
	private int page = 1;
	private EasyProgress my_like2_progress;
	private LinearLayout my_likes2_nodata_layout;
	private RelativeLayout my_likes2_title_layout;
	private TextView my_likes2_nodata;
	private RelativeLayout my_likes2_pro;
	private TextView my_likes2_title;
	private ImageView my_likes2_back;
	private ImageView my_likes2_share;
	private TextView my_likes2_controll;
	
	private GridViewWithHeaderAndFooter my_likes2_gridview;
	private MyComment2Adapter myCommentAdapter;
	
	/**
	 * Reassigned to a fresh list by every GetShowData run, so it holds only the latest page; the
	 * first page's list becomes the adapter's data, and later pages are copied into the adapter's
	 * mList.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Server flag: "1" allows loading more and "0" marks the last page; while it is empty, no
	 * load-more can start.
	 */
	private String nextpage = "";
	private String formhash = "";
	private String uid = "";
	private String fromuid = "";
	private String shareImage = "";
	
	//footer
	private View my_likes2_footer_view;//footer
	private TextView my_likes_footer_text;
	/**
	 * Cleared just before a load-more task starts and set back in onPostExecute, so repeated idle
	 * scroll events at the end start only one request at a time.
	 */
	private boolean nextpageTag = true;
	
	/**
	 * One past the last visible position, compared with the adapter count (footer included) to
	 * detect the end of the grid.
	 */
	private int lastItemIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.my_likes2);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetFormhash().execute();
			new GetShowData(DRAG_INDEX).execute();
		}

	}
	
	private void initAttr() {
		// Empty when the "userinfo" preferences hold no uid; GetShowData then fetches nothing
		// unless fromuid is set.
		uid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
		if (getIntent().getStringExtra("uid") != null){
			fromuid = getIntent().getStringExtra("uid");
		}
		// May be null when the extra is absent; GetFormhash replaces it if the server response
		// parses.
		formhash = getIntent().getStringExtra("formhash");
		my_likes2_gridview = (GridViewWithHeaderAndFooter) findViewById(R.id.my_likes2_gridview);
		my_likes2_gridview.setOnScrollListener(this);
		initFooter();
		my_likes2_back = (ImageView) findViewById(R.id.my_likes2_back);
		my_likes2_pro = (RelativeLayout) findViewById(R.id.my_likes2_pro);
		my_like2_progress = (EasyProgress) findViewById(R.id.my_like2_progress);
		my_likes2_nodata = (TextView) findViewById(R.id.my_likes2_nodata);
		my_likes2_nodata_layout = (LinearLayout) findViewById(R.id.my_likes2_nodata_layout);
		my_likes2_title = (TextView) findViewById(R.id.my_likes2_title);
		my_likes2_title.setText("看过");
		my_likes2_share = (ImageView) findViewById(R.id.my_likes2_share);
		my_likes2_controll = (TextView) findViewById(R.id.my_likes2_controll);
		my_likes2_title_layout = (RelativeLayout) findViewById(R.id.my_likes2_title_layout);
		my_likes2_title_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				my_likes2_gridview.smoothScrollToPosition(0);
			}
		});
		//controll管理按钮动作
		my_likes2_controll.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The adapter exists only after the first page has loaded, so taps before then do
				// nothing; each tap flips the adapter's edit flag and redraws the grid.
				if (myCommentAdapter != null){
					if (myCommentAdapter.controllState){
						my_likes2_controll.setText("管理");
						myCommentAdapter.controllState = false;
						myCommentAdapter.notifyDataSetChanged();
					}else {
						my_likes2_controll.setText("完成");
						myCommentAdapter.controllState = true;
						myCommentAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		//点击返回键
		my_likes2_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(MyComments2.this, "V3.1_看过页点击退出按钮");
				MyComments2.this.finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
	}
	
	private void initFooter() {
		// The footer has two parts: my_likes_footer_view is shown when there are no more pages,
		// and my_likes_footer_text is shown otherwise.
		View footer = LayoutInflater.from(this).inflate(R.layout.my_likes_footer, null);
		my_likes2_footer_view = footer.findViewById(R.id.my_likes_footer_view);
		my_likes_footer_text = (TextView) footer.findViewById(R.id.my_likes_footer_text);
		my_likes2_gridview.addFooterView(footer);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity first; the event and the exit animation
		// follow.
		ZhugeSDK.getInstance().onEvent(MyComments2.this, "V3.1_看过页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Fetches the app version endpoint and stores data.formhash in the activity; on a null
	 * response or a parse error, formhash keeps its earlier value.
	 */
	class GetFormhash extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String url = CommonUtil.SERVER_IP + "api/appversion/android.php?androidflag=1";

			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 0 and visibleItemCount 6 give 6, which matches getCount when
		// five rows plus the footer are all on screen.
		lastItemIndex = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only once scrolling has stopped, and only when the last visible position equals
		// the item count, so the footer must be in view.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == view.getCount()) {
			if (nextpage.equals("1") && nextpageTag) {
				if (commonUtil.isNetworkAvailable()) {
					nextpageTag = false;
					new GetShowData(DRAG_MORE).execute();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is destroyed.
		if (my_like2_progress != null && my_like2_progress.getVisibility() == View.VISIBLE){
			my_like2_progress.setVisibility(View.GONE);
		}
		
	}
	
	class GetShowData extends AsyncTask<String, String, String> {
		boolean Net = true;
		private int index;
		public GetShowData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// Runs on the background thread, so page is updated before the URL below is built.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			
			mapList = new ArrayList<Map<String, Object>>();
			String GetDataUrl = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// An empty fromuid selects the signed-in user's own records with no uid parameter;
			// otherwise the other user's uid is added to the query.
			if (fromuid.equals("")) {//我自己的记录
				GetDataUrl = CommonUtil.SERVER_IP
						+ "home.php?mod=space&do=threadreply&from=space&androidflag=1&page=" + page;
			} else {//其他的记录
				GetDataUrl = CommonUtil.SERVER_IP
						+ "home.php?mod=space&do=threadreply&from=space&androidflag=1&uid=" + fromuid
				        + "&page=" + page;
			}
			// With neither id set, no request is made and Net stays true, so a first load shows
			// the no-data message.
			if (!uid.equals("") || !fromuid.equals("")) {

				JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);

				if (json == null) {
					Net = false;
				} else {
					try {
						JSONObject data = json.getJSONObject("data");
						nextpage = data.getString("nextpage");

						JSONArray list = data.getJSONArray("list");

						for (int i = 0; i < list.length(); i++) {
							JSONObject c = list.getJSONObject(i);

							Map<String, Object> map = new HashMap<String, Object>();

							map.put("from", "comment");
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
							// Replies longer than 30 characters are cut to their first 30 plus
							// "...": a 45-character reply becomes 33 characters. A missing key in
							// any row throws JSONException and fails the whole page.
							if (c.get("replycontent").toString().length() > 30) {
								map.put("replycontent", c.get("replycontent").toString().substring(0, 30) + "...");
							} else {
								map.put("replycontent", c.get("replycontent"));
							}
							map.put("movierating", c.get("movierating"));

							JSONObject moviedata = c.getJSONObject("moviedata");
							// Only the first row of page 1 sets the image used by the share popup.
							if (page == 1 && i == 0) {//分享用的图片
								shareImage = CommonUtil.SERVER_IP + moviedata.get("image");
							}
							map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
							map.put("title", moviedata.get("title"));
							map.put("original_title", moviedata.get("original_title"));
							map.put("pubdate", moviedata.get("pubdate"));
							map.put("itemratingaverage", moviedata.get("itemratingaverage"));
							map.put("itemratingcount", moviedata.get("itemratingcount"));
							map.put("itemsummary", moviedata.get("itemsummary"));
							map.put("itemruntime", moviedata.get("itemruntime"));
							map.put("directors", moviedata.get("directors"));// 导演
							map.put("casts", moviedata.get("casts"));// 演员
							map.put("trailerurl", moviedata.get("trailerurl"));

							mapList.add(map);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Marks the page as failed so that onPostExecute steps page back and shows
						// the network prompt.
						Net = false;
					}

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// Reset on every outcome, so a failed load-more does not block later attempts.
			nextpageTag = true;
			my_like2_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					if (mapList.size() == 0) {
						my_likes2_share.setVisibility(View.GONE);
						my_likes2_controll.setVisibility(View.GONE);
						// Own records: fromuid is empty or equals the signed-in uid. Only then
						// does tapping the message open ScrollPage.
						if (fromuid.equals("") || fromuid.equals(uid)) {
							my_likes2_nodata.setText(Html.fromHtml("你还没有看过的记录"));
							my_likes2_nodata.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivity(new Intent(MyComments2.this, ScrollPage.class));
								}
							});
						}else{
							my_likes2_nodata.setText("TA还没有看过的电影记录");
						}
						my_likes2_nodata_layout.setVisibility(View.VISIBLE);
					} else {
						if (fromuid.equals("")||fromuid.equals(uid)){
							my_likes2_controll.setVisibility(View.VISIBLE);
						}else {
							my_likes2_controll.setVisibility(View.GONE);
						}
						my_likes2_nodata_layout.setVisibility(View.GONE);
						my_likes2_share.setVisibility(View.VISIBLE);
						my_likes2_share.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The mynumber extra takes priority; otherwise henumber and
								// username build the text about another user. With neither extra,
								// the tap does nothing.
								if (getIntent().getStringExtra("mynumber") != null) {
									String mynumber = getIntent().getStringExtra("mynumber");
									new SharePopup(MyComments2.this, "我看过的电影", "这是我看过的" + mynumber + "部电影，拿去不谢。", shareImage, CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&uid="+uid);
								}else if(getIntent().getStringExtra("henumber") != null) {
									String henumber = getIntent().getStringExtra("henumber");
									String hename = getIntent().getStringExtra("username");
									new SharePopup(MyComments2.this, hename+"看过的电影", "这是"+ hename +"看过的" + henumber + "部电影，拿去不谢。", shareImage, CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&uid="+fromuid);
								}
							}
						});
					}
					
					my_likes2_pro.setVisibility(View.GONE);
					
					// A first load always replaces the adapter, discarding any earlier rows; the
					// grid reference is set after setAdapter.
					myCommentAdapter = new MyComment2Adapter(MyComments2.this, mapList, formhash, true, false);
					my_likes2_gridview.setAdapter(myCommentAdapter);
					myCommentAdapter.gridview = my_likes2_gridview;
					// nextpage "0" shows the end-of-list view; any other value shows the footer
					// text.
					if (nextpage.equals("0")){
						my_likes2_footer_view.setVisibility(View.VISIBLE);
						my_likes_footer_text.setVisibility(View.GONE);
					}else {
						my_likes2_footer_view.setVisibility(View.GONE);
						my_likes_footer_text.setVisibility(View.VISIBLE);
					}
					
				} else {
					
					// Appends the new page to the adapter's own list rather than replacing it,
					// then redraws.
					myCommentAdapter.mList.addAll(mapList);
					myCommentAdapter.gridview = my_likes2_gridview;
					myCommentAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")){
						my_likes2_footer_view.setVisibility(View.VISIBLE);
						my_likes_footer_text.setVisibility(View.GONE);
					}else {
						my_likes2_footer_view.setVisibility(View.GONE);
						my_likes_footer_text.setVisibility(View.VISIBLE);
					}
					
				}

			} else {

				// Rolls back the increment from doInBackground so the next attempt requests the
				// same page; page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				CommonUtil.setNetworkMethod(MyComments2.this);

			}
		}
	}

}
