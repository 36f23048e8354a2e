/*
 * Shows one short-video post. It takes the post id from the launching intent or from
 * MyApplication.activityId, fetches the thread JSON in the background with GetWenzhang, and then
 * in onPostExecute fills in the title, the cover sized to the screen width, the body text, the
 * related movie card, the source link and the like, comment and collection counts, and attaches
 * every button's listener. Parsed values live in the activity's String fields: doInBackground
 * writes them and onPostExecute and the click handlers read them, so a handler always sees
 * whatever the latest load stored. A like tap updates the icon and count at once and sends the
 * request through DoLike, which reuses the formhash from the last load. onResume reloads when the
 * stored uid differs or when Refere was set on the way to the comment or playlist screens, and
 * onScrollChanged slides the bottom bar away or back depending on scroll direction and on reaching
 * the end.
 */
package com.mp.fanpian.right;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.ShowMovie;
import com.mp.fanpian.find.FindPop;
import com.mp.fanpian.find.JoinTheYingdan;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.MyScrollViewBottom;
import com.mp.fanpian.utils.MyScrollViewBottomListener;
import com.mp.fanpian.utils.imageloader.ImageLoader;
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
 * Registered with the scroll view in initAttr so that onScrollChanged can hide and show the bottom
 * action bar; the swipe-back behaviour comes from the parent class.
 */
public class FindDianying extends SwipeBackActivity implements MyScrollViewBottomListener {

	private ImageView find_dianying_back, find_dianying_share,
			find_dianying_share2, find_dianying_image, find_dianying_start,
			find_dianying_cache;
	private TextView find_dianying_title, find_dianying_text,
			find_dianying_movie_title, find_dianying_movie_score,
			find_dianying_movie_intro, find_dianying_from;
	private LinearLayout find_dianying_return_layout, find_dianying_movie_layout;
	private ImageView find_dianying_movie_image;
	private TextView find_dianying_like_count, find_dianying_comment_count,
			find_dianying_add_count;
	private MyScrollViewBottom find_dianying_scroll;
	private ImageView find_dianying_like_image, find_dianying_comment_image,
			find_dianying_add_image;
	private RelativeLayout find_dianying_bottom_layout;
	private JSONParser jp;
	/**
	 * tid selects the thread for every request and every screen launched from here; uid is the
	 * logged-in id read once in initAttr and compared in onResume to notice that the user changed.
	 */
	private String tid = "", uid = "";
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * One map per attachment of the first post, holding its aid and relative path; entries are
	 * added on every load and nothing here removes them.
	 */
	private List<Map<String, String>> aidList = new ArrayList<Map<String, String>>();
	/**
	 * Segments built by getSameCount, each with a text and a flag of "0" for plain text or "1" for
	 * a quote.
	 */
	private List<Map<String, String>> textList = new ArrayList<Map<String, String>>();
	/**
	 * Values copied out of the thread JSON by GetWenzhang; formhash is reused by DoLike, and width
	 * and fromtitle are tested against the empty string in onPostExecute to decide what to show.
	 */
	private String formhash = "", replies = "", liketimes = "", isliked = "",
			fid = "", authorid = "", author = "", subject = "", image = "",
			width = "", height = "", intro = "", message = "", pid = "",
			videourl = "", fromtitle = "", fromurl = "";
	/**
	 * Related-movie card data; while movietitle is empty the card stays hidden.
	 */
	private String movietitle = "", movieimage = "", movietid = "",
			moviescore = "", movieintro = "", collections = "";
	/**
	 * Set just before opening the comment or playlist screens so that onResume reloads the thread
	 * on return, and cleared there.
	 */
	private boolean Refere = false;

	private boolean firstTouch = true;
	private float startY = 0;
	/**
	 * Lets only the first successful load set the body text.
	 */
	private boolean firstLoad = true;
	/**
	 * Body HTML up to the first image tag, filled by getMessage and shown in find_dianying_text.
	 */
	String msg = "";
	int cultposition = 0;// 开始引用内容的位置 0开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(FindDianying.this);
		setContentView(R.layout.find_dianying);
		// Pairs with the reverse animation used on every exit path.
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network nothing is fetched, and since the listeners are attached in
		// onPostExecute, only the back button responds until a load succeeds.
		if (commonUtil.isNetworkAvailable()) {
			new GetWenzhang().execute();
		}
	}

	private void initAttr() {
		// An explicit tid extra wins; without one the id comes from MyApplication.activityId, and
		// the back handlers then open IndexTab first when MyApplication.appStart is false.
		if (getIntent().getStringExtra("tid") != null) {
			tid = getIntent().getStringExtra("tid");
		} else {
			// finish() only marks the activity to close; the rest of this method still runs, so
			// the views below are bound and tid takes the empty id.
			if (MyApplication.activityId.equals("")) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
			tid = MyApplication.activityId;
		}
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		find_dianying_back = (ImageView) findViewById(R.id.find_dianying_back);
		find_dianying_share = (ImageView) findViewById(R.id.find_dianying_share);
		find_dianying_cache = (ImageView) findViewById(R.id.find_dianying_cache);
		find_dianying_share2 = (ImageView) findViewById(R.id.find_dianying_share2);
		find_dianying_title = (TextView) findViewById(R.id.find_dianying_title);
		find_dianying_text = (TextView) findViewById(R.id.find_dianying_text);
		find_dianying_return_layout = (LinearLayout) findViewById(R.id.find_dianying_return_layout);
		find_dianying_image = (ImageView) findViewById(R.id.find_dianying_image);
		find_dianying_start = (ImageView) findViewById(R.id.find_dianying_start);
		find_dianying_movie_layout = (LinearLayout) findViewById(R.id.find_dianying_movie_layout);
		find_dianying_movie_image = (ImageView) findViewById(R.id.find_dianying_movie_image);
		find_dianying_movie_title = (TextView) findViewById(R.id.find_dianying_movie_title);
		find_dianying_movie_score = (TextView) findViewById(R.id.find_dianying_movie_score);
		find_dianying_movie_intro = (TextView) findViewById(R.id.find_dianying_movie_intro);
		find_dianying_from = (TextView) findViewById(R.id.find_dianying_from);
		find_dianying_like_count = (TextView) findViewById(R.id.find_dianying_like_count);
		find_dianying_comment_count = (TextView) findViewById(R.id.find_dianying_comment_count);
		find_dianying_add_count = (TextView) findViewById(R.id.find_dianying_add_count);
		find_dianying_like_image = (ImageView) findViewById(R.id.find_dianying_like_image);
		find_dianying_comment_image = (ImageView) findViewById(R.id.find_dianying_comment_image);
		find_dianying_add_image = (ImageView) findViewById(R.id.find_dianying_add_image);
		find_dianying_scroll = (MyScrollViewBottom) findViewById(R.id.find_dianying_scroll);
		find_dianying_bottom_layout = (RelativeLayout) findViewById(R.id.find_dianying_bottom_layout);
		// The tag doubles as the bar's state, "1" shown and "0" hidden; onScrollChanged flips it
		// before animating so that further scroll events in the same direction don't restart the
		// animation.
		find_dianying_bottom_layout.setTag("1"); // 底部栏显示中
		find_dianying_scroll.setScrollViewListener(this);
		find_dianying_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same rule as onBackPressed: IndexTab is launched underneath before finishing
				// only when the page was opened without a tid extra and MyApplication.appStart is
				// false.
				if (getIntent().getStringExtra("tid") == null
						&& !MyApplication.appStart) {
					// 应用未启动时先打开首页
					Intent intent = new Intent(FindDianying.this, IndexTab.class);
					startActivity(intent);
				}
				ZhugeSDK.getInstance()
						.onEvent(FindDianying.this, "V3.1_短片详情页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes this activity, so the IndexTab launch and the
		// exit animation below run while it is closing.
		super.onBackPressed();
		if (getIntent().getStringExtra("tid") == null && !MyApplication.appStart) {
			// 应用未启动时先打开首页
			Intent intent = new Intent(FindDianying.this, IndexTab.class);
			startActivity(intent);
		}
		ZhugeSDK.getInstance()
				.onEvent(FindDianying.this, "V3.1_短片详情页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);

	}

	private void getMessage() {
		// Example: "hi<br/><img src='a'/>more" gives msg "hi<br/>"; only the first image tag
		// counts, and everything after it is cut.
		if (message.contains("<img src=")) {
			msg = message.substring(0, message.indexOf("<img src="));
		} else {
			msg = message;
		}
	}

	/**
	 * Splits message into segments in textList: flag "0" for plain text and flag "1" for a quote
	 * turned into a span, then recurses on the remainder. For example,
	 * "ab<blockquote>引用:q</blockquote>cd" gives "ab" (0), "<span>&emsp;&emsp;q</span>" (1), then
	 * "cd" (0). textList is never cleared here, so repeated calls append.
	 */
	private void getSameCount() {
		// Only the first quote is handled per call; the message is then cut after its closing tag
		// and the recursion handles the rest.
		if (message.indexOf("<blockquote>引用:") != -1) {
			// 未引用内容
			String str = message.substring(cultposition,
					message.indexOf("<blockquote>引用:"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", str);
			map.put("flag", "0");
			cultposition = str.length();// 下次开始的位置
			textList.add(map);
			// 引用内容
			String str2 = message.substring(
					cultposition,
					message.indexOf("</blockquote>")
							+ "</blockquote>".length());
			Map<String, String> map2 = new HashMap<String, String>();
			str2 = str2.replace("<blockquote>引用:", "<span>&emsp;&emsp;")
					.replace("</blockquote>", "</span>");
			map2.put("text", str2);
			map2.put("flag", "1");
			cultposition = message.indexOf("</blockquote>")
					+ "</blockquote>".length();
			textList.add(map2);
			// Cutting message to the part after the first closing tag shrinks the input, so the
			// recursion ends once no quote opener remains; the field itself is changed, not a
			// copy.
			message = message.substring(cultposition, message.length());
			getSameCount();
		} else {
			// 不存在引用内容的
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", message);
			map.put("flag", "0");
			cultposition = message.length();// 下次开始的位置
			textList.add(map);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so that a login or logout on another screen leads to a fresh
		// load.
		String myid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		if (!uid.equals(myid)) {// 登录用户变了
			// 重新刷新
			if (commonUtil.isNetworkAvailable()) {
				new GetWenzhang().execute();
			}
		}
		if (Refere) {// 从评论或加入影单页返回
			// Cleared before loading so that later resumes without another visit to those screens
			// don't reload again.
			Refere = false;
			if (commonUtil.isNetworkAvailable()) {
				new GetWenzhang().execute();
			}
		}
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onScrollChanged(MyScrollViewBottom scrollView, int x, int y,
			int oldx, int oldy) {
		// y greater than oldy means the content moved up as the user reads further down; the tag
		// checks make each direction animate once per change.
		if (y > oldy) {
			// 往上滑动
			if (find_dianying_bottom_layout.getTag().toString().equals("1")) {
				find_dianying_bottom_layout.setTag("0");
				final Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.center_to_bottom);
				find_dianying_bottom_layout.startAnimation(anim);
				// The view becomes GONE only when the slide-out ends, so it stays drawn while the
				// animation runs.
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						find_dianying_bottom_layout.setVisibility(View.GONE);
					}
				});
			}
		} else {
			// 往下滑动
			if (find_dianying_bottom_layout.getTag().toString().equals("0")) {
				find_dianying_bottom_layout.setTag("1");
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.bottom_to_center);
				find_dianying_bottom_layout.startAnimation(anim);
				// Made visible right away so the slide-in animation has something to draw.
				find_dianying_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		// The last child's bottom minus the viewport height and scroll offset is the content left
		// below the view. Example: bottom 2000, height 800, scrollY 1200 gives 0, so the bar comes
		// back at the end even if the last move was upward.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int d = view.getBottom();
		d -= (scrollView.getHeight() + scrollView.getScrollY());
		if (d == 0) {// 滑到底部时显示
			if (find_dianying_bottom_layout.getTag().toString().equals("0")) {
				find_dianying_bottom_layout.setTag("1");
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.bottom_to_center);
				find_dianying_bottom_layout.startAnimation(anim);
				find_dianying_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	// 获取内容
	class GetWenzhang extends AsyncTask<String, String, String> {

		/**
		 * Cleared when the request returns nothing or an expected key is missing; onPostExecute
		 * then shows the network prompt and leaves the page as it was.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// tid is read when the task runs, not when it is created; params stays empty because
			// the query is built into the GET URL.
			final String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=viewthread&tid=" + tid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					// These fields are written from the background thread; AsyncTask runs
					// onPostExecute on the UI thread only after this method returns, which is when
					// they are read.
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					replies = data.getString("replies");
					liketimes = data.getString("liketimes");
					isliked = data.getString("isliked");
					fid = data.getString("fid");
					authorid = data.getString("authorid");
					author = data.getString("author");
					subject = data.getString("subject");
					collections = data.getString("collections");
					JSONObject threadvideodata = data
							.getJSONObject("threadvideodata");
					// The server sends a relative path, made absolute here; the movie image below
					// is handled the same way.
					image = CommonUtil.SERVER_IP
							+ threadvideodata.getString("image");
					width = threadvideodata.getString("width");
					height = threadvideodata.getString("height");
					intro = threadvideodata.getString("intro");
					videourl = threadvideodata.getString("videourl");
					fromtitle = threadvideodata.getString("fromtitle");
					fromurl = threadvideodata.getString("fromurl");
					JSONArray array = data.getJSONArray("details");
					// Only the first entry of "details" is read. An empty array throws a
					// JSONException, like any missing key, and that sets Net false, so
					// onPostExecute shows the network prompt instead of a half-filled page.
					JSONObject detail0 = array.getJSONObject(0);
					message = detail0.getString("message");
					// Quote markup is rewritten to a cult element that opens with a Chinese quote
					// mark and an em space before the text is stored.
					if (message.indexOf("<blockquote>引用:") != -1) {
						message = message.replace("<blockquote>引用:", "<cult>“&emsp;");
						message = message.replace("</blockquote>", "</cult>");
					}
					pid = detail0.getString("pid");
					JSONArray attachments = detail0.getJSONArray("attachments");
					if (attachments != null && attachments.length() > 0) {
						for (int j = 0; j < attachments.length(); j++) {
							JSONObject jb = attachments.getJSONObject(j);
							String attachment = jb.getString("attachment");
							String aid = jb.getString("aid");
							// Example: aid 5 with attachment 'a/b.jpg' and no 'aid=5' in the body
							// appends a line break and an image tag for
							// data/attachment/forum/a/b.jpg; because getMessage stops at the first
							// image tag, such appended images never reach the displayed text.
							if (message.indexOf("aid=" + aid) == -1) {
								// 没有包含在内容里面的
								message = message
										+ "<br/><img src=\"data/attachment/forum/"
										+ attachment + "\" />";
							}
							// Every attachment is recorded in aidList, whether or not the body
							// refers to it.
							Map<String, String> aidMap = new HashMap<String, String>();
							aidMap.put("aid", aid);
							aidMap.put("atta", "data/attachment/forum/"
									+ attachment);
							aidList.add(aidMap);
						}
					}
					// msg becomes the text before the first image tag. If the message has no image
					// tag, msg becomes the whole message.
					getMessage();
					// 适用影片
					if (!data.get("specialrelatedmoviedata").toString()
							.equals("[]")) {
						// 不为空时
						JSONObject specialrelatedmoviedata = data
								.getJSONObject("specialrelatedmoviedata");
						// Reached only when specialrelatedmoviedata is not the empty array "[]"
						// and is read as an object; when it is skipped, the movie fields keep
						// whatever the previous load stored.
						movietitle = specialrelatedmoviedata.getString("title");
						movieimage = CommonUtil.SERVER_IP
								+ specialrelatedmoviedata.getString("image");
						movietid = specialrelatedmoviedata.getString("tid");
						moviescore = specialrelatedmoviedata
								.getString("itemratingaverage");
						movieintro = specialrelatedmoviedata
								.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			// The result is unused; outcomes travel through the activity fields and Net.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// All listeners are attached only after a successful load, so until then the share,
			// cache, like, comment and playlist buttons do nothing.
			if (Net) {
				find_dianying_cache.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						ZhugeSDK.getInstance().onEvent(FindDianying.this,
								"V3.1_短片详情页点击缓存按钮", eventObject);
						// Hands the video URL, cover and title to DoSave; no reference to the
						// object is kept.
						new DoSave(FindDianying.this, videourl,image, subject);
					}
				});
				find_dianying_share2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindDianying.this,
								"V3.1_短片详情页点击分享按钮", eventObject);
						// The shared link points to the web page of this thread, built from tid.
						new SharePopup(
								FindDianying.this,
								subject,
								intro,
								image,
								CommonUtil.SERVER_IP
										+ "forum.php?mod=viewthread&tid=" + tid);
					}
				});
				find_dianying_share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new FindPop(FindDianying.this, "0", "threadvideo", formhash,
								"", tid, subject, intro, image, "",
								null, 0, videourl);
					}
				});
				find_dianying_title.setText(subject);
				// The card shows only when the related movie has a title; a score of exactly "0"
				// hides the score line, while a value such as "7.5" is shown as given.
				if (!movietitle.equals("")) {
					find_dianying_movie_layout.setVisibility(View.VISIBLE);
					find_dianying_movie_title.setText(movietitle);
					find_dianying_movie_score.setText(moviescore);
					if (moviescore.equals("0")) {
						find_dianying_movie_score.setVisibility(View.GONE);
					}
					find_dianying_movie_intro.setText(movieintro);
					find_dianying_movie_image
							.setImageResource(R.drawable.empty_photo);
					ImageLoader.getInstance().loadImage(movieimage,
							find_dianying_movie_image, true);
					find_dianying_movie_layout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											FindDianying.this, DetailMain.class);
									intent.putExtra("tid", movietid);
									intent.putExtra("indexfind", "11");
									startActivity(intent);
								}
							});
				} else {
					find_dianying_movie_layout.setVisibility(View.GONE);
				}
				// The source line appears only with a non-empty fromtitle, and tapping it opens
				// fromurl in ShowMovie.
				if (!fromtitle.equals("")) {
					find_dianying_from.setVisibility(View.VISIBLE);
					find_dianying_from.setText(Html
							.fromHtml("来源 ：  <font color='#b92a25'>" + fromtitle
									+ "</font>"));
					find_dianying_from.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(FindDianying.this,
									ShowMovie.class);
							intent.putExtra("url", fromurl);
							intent.putExtra("title", fromtitle);
							startActivity(intent);
						}
					});
				} else {
					find_dianying_from.setVisibility(View.GONE);
				}

				// The cover is sized to the full screen width at the video's aspect ratio.
				// Example: screen 1080 px and video 640x360 give 1080*360/640 = 607 px after
				// integer division; multiplying first keeps that precision.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int wwidth = dm.widthPixels;
				int hheight = dm.heightPixels;
				if (!width.equals("")) {
					int p_width = Integer.parseInt(width);
					int p_height = Integer.parseInt(height);

					ViewGroup.LayoutParams params = find_dianying_image.getLayoutParams();
					params.width = wwidth;
					params.height = wwidth * p_height / p_width;
				}
				// The placeholder is set only while the view has no tag, so a reload doesn't blank
				// a cover that already carries one.
				if (find_dianying_image.getTag() == null) {
					find_dianying_image.setImageResource(R.drawable.empty_photo);
				}
				ImageLoader.getInstance().loadImage(image, find_dianying_image,
						true);
				find_dianying_start.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindDianying.this,
								"V3.1_短片详情页点击播放短片按钮", eventObject);
						Intent intent = new Intent(FindDianying.this,
								VideoViewActivity2.class);
						intent.putExtra("url", videourl);
						intent.putExtra("name", subject);
						intent.putExtra("zhuge", "短片");
						intent.putExtra("tid", tid);
						intent.putExtra("intro", intro);
						intent.putExtra("image", image);
						startActivity(intent);
					}
				});
				// The like count text set here is what the like handler later parses as an
				// integer.
				find_dianying_like_count.setText(liketimes);
				find_dianying_comment_count.setText(replies + "条评论");
				find_dianying_add_count.setText(collections);
				// The icon's tag mirrors isliked, and the click handler reads this tag, not the
				// isliked field.
				if (isliked.equals("1")) {
					find_dianying_like_image
							.setImageResource(R.drawable.salon_liked);
					find_dianying_like_image.setTag("1");
				} else {
					find_dianying_like_image
							.setImageResource(R.drawable.salon_like);
					find_dianying_like_image.setTag("0");
				}
				find_dianying_like_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Login is checked at click time from preferences rather than from uid, so
						// a login made after this page opened still counts.
						String myuid = getSharedPreferences("userinfo", MODE_PRIVATE)
								.getString("uid", "");
						if (myuid.equals("")) {
							// 返回登录页面
							Intent intent = new Intent(FindDianying.this,
									Login.class);
							startActivity(intent);
						} else {
							// An offline tap changes nothing: the prompt is shown and the icon,
							// tag and count stay as they were.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(FindDianying.this);
								return;
							}
							if (find_dianying_like_image.getTag().toString()
									.equals("1")) {
								JSONObject eventObject = new JSONObject();
								try {
									
										eventObject.put("片名", subject);
										eventObject.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK
										.getInstance()
										.onEvent(FindDianying.this,
												"V3.1_短片详情页点击赞按钮",eventObject);
								find_dianying_like_image
										.setImageResource(R.drawable.salon_like);

								find_dianying_like_image.setTag("0");
								// The new count comes from the text on screen, not from liketimes.
								// Example: "12" becomes 11, which is also stored in
								// MyApplication.clickCount with clickisLiked "0".
								int a = Integer
										.parseInt(find_dianying_like_count
												.getText().toString()) - 1;
								find_dianying_like_count.setText(a + "");
								MyApplication.clickCount = a;
								MyApplication.clickisLiked = "0";
								if (commonUtil.isNetworkAvailable()) {
									// "1" asks DoLike to unlike and "0" to like.
									new DoLike("1", tid).execute();
								}
							} else {
								JSONObject eventObject = new JSONObject();
								try {
									
										eventObject.put("片名", subject);
										eventObject.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK
										.getInstance()
										.onEvent(FindDianying.this,
												"V3.1_短片详情页点击赞按钮",eventObject);
								find_dianying_like_image
										.setImageResource(R.drawable.salon_liked);
								find_dianying_like_image.setTag("1");
								// Example: "12" becomes 13, stored with clickisLiked "1". The
								// request's reply is not read, so the count shown stays this local
								// figure until the next reload.
								int a = Integer
										.parseInt(find_dianying_like_count
												.getText().toString()) + 1;
								find_dianying_like_count.setText(a + "");
								MyApplication.clickCount = a;
								MyApplication.clickisLiked = "1";
								if (commonUtil.isNetworkAvailable()) {
									new DoLike("0", tid).execute();
								}
							}
						}
					}
				});
				find_dianying_return_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {

								JSONObject eventObject = new JSONObject();
				

								try {
									eventObject.put("片名", subject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(
										FindDianying.this, "V3.1_短片详情页点击评论按钮",
										eventObject);
								// Set before leaving so that onResume reloads the thread when this
								// screen is shown again.
								Refere = true;
								Intent intent = new Intent(FindDianying.this,
										SalonComment.class);
								intent.putExtra("tid", tid);
								startActivity(intent);
							}
						});
				// Same as the comment row above, except that the comment screen also gets an empty
				// showkey extra.
				find_dianying_comment_image
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								JSONObject eventObject = new JSONObject();
								
								try {
									eventObject.put("片名", subject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(
										FindDianying.this, "V3.1_短片详情页点击评论按钮",
										eventObject);
								Refere = true;
								Intent intent = new Intent(FindDianying.this,
										SalonComment.class);
								intent.putExtra("tid", tid);
								intent.putExtra("showkey", "");
								startActivity(intent);
							}
						});
				find_dianying_add_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						JSONObject eventObject = new JSONObject();
					

						try {
							eventObject.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindDianying.this,
								"V3.1_短片详情页点击加入影单按钮", eventObject);
						// Also marks the page for reload so the collection count is fetched again
						// on return.
						Refere = true;
						Intent intent = new Intent(FindDianying.this,
								JoinTheYingdan.class);

						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
				// Only the first successful load sets the body text; reloads from onResume refresh
				// counts and listeners but leave the text as first shown, even though msg is
				// recomputed.
				if (firstLoad) {
					firstLoad = false;
					find_dianying_text.setText(Html.fromHtml(msg));
					
				}
			} else {
				// Reached when the request returned nothing or the JSON lacked a key.
				CommonUtil.setNetworkMethod(FindDianying.this);
			}
		}
	}

	// 自己的赞
	class DoLike extends AsyncTask<String, String, String> {
		/**
		 * This tid shadows the activity's field; state "0" means like and any other value means
		 * unlike.
		 */
		String state = "", tid = "";

		public DoLike(String state, String tid) {
			this.state = state;
			this.tid = tid;
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";
			// Both URLs carry the formhash stored by the last GetWenzhang run.
			if (state.equals("0")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
			// The response is discarded; the click handler has already updated the icon and count.
			jp.makeHttpRequest(url, "GET", params);
			return null;
		}
	}
}
