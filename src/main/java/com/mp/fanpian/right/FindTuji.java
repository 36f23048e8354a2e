/*
 * Shows one picture-story thread and lets the user like it, comment on it, share it and add it to
 * a list. onCreate reads the thread id, then GetTuji fetches the thread JSON off the UI thread and
 * copies its values into the activity's string fields. getSameCount splits the message body into
 * text segments, and onPostExecute binds the views and click handlers from those fields. A like
 * tap updates the count on screen at once and fires DoLike to tell the server. onResume fetches
 * again when the stored login has changed or when Refere was set by opening comments or the list
 * screen.
 */
package com.mp.fanpian.right;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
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
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MTagHandler;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.MyScrollViewBottom;
import com.mp.fanpian.utils.MyScrollViewBottomListener;
import com.mp.fanpian.utils.URLImageGetter;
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

public class FindTuji extends SwipeBackActivity implements MyScrollViewBottomListener {
	/**
	 * Created in onCreate before any task runs. GetTuji and DoLike both send their requests
	 * through it.
	 */
	private JSONParser jp;
	/**
	 * Comes from the "tid" intent extra, or else from MyApplication.activityId. It is used in
	 * every request URL and passed to each child activity.
	 */
	private String tid = "";
	/**
	 * Snapshot of the logged-in user id taken in initAttr, or "" when nobody is logged in.
	 * onResume compares it with the current preference to decide whether to fetch again.
	 */
	private String uid = "";
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * One map per attachment, with keys "aid" and "atta", the latter a path under
	 * data/attachment/forum/. URLImageGetter and MTagHandler read it to resolve the images in the
	 * body HTML.
	 */
	private List<Map<String, String>> aidList = new ArrayList<Map<String, String>>();

	// 控件
	private ImageView find_tuji_back, find_tuji_share, find_tuji_share2;
	private TextView find_tuji_title;
	private LinearLayout find_tuji_text_layout;
	private LinearLayout find_tuji_return_layout;
	private RelativeLayout find_tuji_pro;
	private EasyProgress find_tuji_progress;
	private LinearLayout find_tuji_movie_layout;
	private ImageView find_tuji_movie_image;
	private TextView find_tuji_movie_title, find_tuji_movie_score,
			find_tuji_movie_intro;
	private TextView find_tuji_add_count, find_tuji_from;

	private MyScrollViewBottom find_tuji_scroll;
	private RelativeLayout find_tuji_bottom_layout;
	private TextView find_tuji_like_count, find_tuji_comment_count;
	private ImageView find_tuji_like_image, find_tuji_comment_image,
			find_tuji_add_image;
	private URLImageGetter ReviewImgGetter;
	/**
	 * Body segments with keys "text" and "flag", where "0" is plain HTML and "1" is a quote.
	 * getSameCount builds it, and onPostExecute renders it only on the first load.
	 */
	private List<Map<String, String>> textList = new ArrayList<Map<String, String>>();

	/**
	 * Taken from the thread reply and appended to the like and unlike URLs in DoLike.
	 */
	private String formhash = "";
	private String replies = "";
	private String liketimes = "";

	private String isliked = "";
	private String fid = "";
	private String authorid = "";
	private String author = "";
	private String subject = "";
	private String image = "";
	private String width = "";
	private String height = "";
	private String intro = "";
	private String message = "";
	private String pid = "";
	private String fromtitle = "";
	private String fromurl = "";

	private String movietitle = "";
	private String movieimage = "";
	private String movietid = "";
	private String moviescore = "";
	private String movieintro = "";
	private String collections = "";

	/**
	 * Set when the user opens comments or the list screen. onResume clears it and fetches again,
	 * so the counts reflect what was done there.
	 */
	private boolean Refere = false;

	private boolean firstTouch = true;
	private float startY = 0.0f;

	/**
	 * Keeps the body views from being added twice. Later fetches only refresh counts and handlers,
	 * so paragraphs do not pile up in find_tuji_text_layout.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_tuji);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		jp = new JSONParser(this);
		initAttr();
		// Without a network no request is made here. The progress view then stays up until some
		// later fetch finishes.
		if (commonUtil.isNetworkAvailable()) {
			new GetTuji().execute();
		}
	}

	// 事先控件
	private void initAttr() {
		// An explicit extra wins. Without one, the id set at application level is used instead.
		if (this.getIntent().getStringExtra("tid") != null) {
			tid = this.getIntent().getStringExtra("tid");
		} else {
			if (MyApplication.activityId.equals("")) {
				// finish() does not end this method. tid is still assigned and the rest of the
				// view setup still runs.
				this.finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
			tid = MyApplication.activityId;
		}

		SharedPreferences pref = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = pref.getString("uid", "");

		find_tuji_back = (ImageView) this.findViewById(R.id.find_tuji_back);
		find_tuji_share = (ImageView) this.findViewById(R.id.find_tuji_share);
		find_tuji_share2 = (ImageView) this.findViewById(R.id.find_tuji_share2);
		find_tuji_title = (TextView) this.findViewById(R.id.find_tuji_title);
		find_tuji_text_layout = (LinearLayout) this
				.findViewById(R.id.find_tuji_text_layout);
		find_tuji_return_layout = (LinearLayout) this
				.findViewById(R.id.find_tuji_return_layout);
		find_tuji_pro = (RelativeLayout) findViewById(R.id.find_tuji_pro);
		find_tuji_progress = (EasyProgress) findViewById(R.id.find_tuji_progress);
		find_tuji_movie_layout = (LinearLayout) findViewById(R.id.find_tuji_movie_layout);
		find_tuji_movie_image = (ImageView) findViewById(R.id.find_tuji_movie_image);
		find_tuji_movie_title = (TextView) findViewById(R.id.find_tuji_movie_title);
		find_tuji_movie_score = (TextView) findViewById(R.id.find_tuji_movie_score);
		find_tuji_movie_intro = (TextView) findViewById(R.id.find_tuji_movie_intro);
		find_tuji_add_count = (TextView) this
				.findViewById(R.id.find_tuji_add_count);
		find_tuji_from = (TextView) this.findViewById(R.id.find_tuji_from);

		find_tuji_scroll = (MyScrollViewBottom) this
				.findViewById(R.id.find_tuji_scroll);
		find_tuji_scroll.setScrollViewListener(this);
		find_tuji_bottom_layout = (RelativeLayout) this
				.findViewById(R.id.find_tuji_bottom_layout);
		// Tag "1" means the bottom bar is shown or showing, and "0" means it is hidden.
		// onScrollChanged reads this tag because the visibility only changes when the hide
		// animation ends.
		find_tuji_bottom_layout.setTag("1");
		find_tuji_like_count = (TextView) this
				.findViewById(R.id.find_tuji_like_count);
		find_tuji_comment_count = (TextView) this
				.findViewById(R.id.find_tuji_comment_count);
		find_tuji_like_image = (ImageView) this
				.findViewById(R.id.find_tuji_like_image);
		find_tuji_comment_image = (ImageView) this
				.findViewById(R.id.find_tuji_comment_image);
		find_tuji_add_image = (ImageView) this
				.findViewById(R.id.find_tuji_add_image);

		find_tuji_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When the screen was opened without a tid extra and the app was not already
				// started, IndexTab is opened so leaving does not exit the app.
				if (FindTuji.this.getIntent().getStringExtra("tid") == null) {
					if (!MyApplication.appStart) {
						Intent intent = new Intent(FindTuji.this,
								IndexTab.class);
						startActivity(intent);
					}
				}
				// Zhuge
				ZhugeSDK.getInstance().onEvent(FindTuji.this, "V3.1_画报详情页点击退出按钮");
				FindTuji.this.finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	/**
	 * Same exit rules as the back arrow. super.onBackPressed finishes the activity first, and the
	 * transition override then applies to that finish.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (FindTuji.this.getIntent().getStringExtra("tid") == null) {
			if (!MyApplication.appStart) {
				Intent intent = new Intent(FindTuji.this, IndexTab.class);
				startActivity(intent);
			}
		}
		// Zhuge
		ZhugeSDK.getInstance().onEvent(FindTuji.this, "V3.1_画报详情页点击退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	int cultposition = 0;

	/**
	 * Splits message into alternating plain and quote segments, recursing on the rest after each
	 * quote. For example, on a first call with cultposition 0 and the message
	 * "A<blockquote>引用:B</blockquote>C", it adds "A" with flag "0" and
	 * "<span>&emsp;&emsp;B</span>" with flag "1". It then trims message to "C" and recurses, and
	 * the else branch adds "C" with flag "0". As called from GetTuji, the marker has already been
	 * rewritten to <cult>, so the whole message becomes one flag "0" segment.
	 */
	private void getSameCount() {
		if (message.indexOf("<blockquote>引用:") != -1) {
			String str = message.substring(cultposition,
					message.indexOf("<blockquote>引用:"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", str);
			map.put("flag", "0");
			cultposition = str.length();
			textList.add(map);
			String str2 = message
					.substring(cultposition, message
							.indexOf("</blockquote>") + 13);
			map = new HashMap<String, String>();
			str2 = str2.replace("<blockquote>引用:", "<span>&emsp;&emsp;")
					.replace("</blockquote>", "</span>");
			map.put("text", str2);
			map.put("flag", "1");
			// 13 is the length of "</blockquote>", so this index points just past the closing tag.
			cultposition = message.indexOf("</blockquote>") + 13;
			textList.add(map);
			message = message.substring(cultposition, message.length());
			getSameCount();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", message);
			map.put("flag", "0");
			cultposition = message.length();
			textList.add(map);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (find_tuji_progress != null) {
			if (find_tuji_progress.getVisibility() == View.VISIBLE) {
				find_tuji_progress.setVisibility(View.GONE);
			}
		}

		// Only the getter made for the last plain segment is still referenced, because
		// onPostExecute reassigns it for each segment.
		if (ReviewImgGetter != null) {
			ReviewImgGetter.cleanBitmapList();
		}
	}

	protected void onResume() {
		super.onResume();

		SharedPreferences pref = getSharedPreferences("userinfo", MODE_PRIVATE);
		String myid = pref.getString("uid", "");
		// A different uid means the user logged in or out elsewhere. The page is fetched again so
		// isliked matches that account.
		if (!uid.equals(myid) && commonUtil.isNetworkAvailable()) {
			new GetTuji().execute();
		}

		if (Refere) {
			Refere = false;
			if (commonUtil.isNetworkAvailable()) {
				new GetTuji().execute();
			}
		}
		// 友盟统计开始
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	// 监听
	@Override
	public void onScrollChanged(MyScrollViewBottom scrollView, int x, int y,
			int oldx, int oldy) {
		// The scroll offset grows as the user swipes the content upward, reading further down. The
		// bar is hidden then and shown again when scrolling back.
		if (y > oldy) {
			// 向下滑动
			if (find_tuji_bottom_layout.getTag().toString().equals("1")) {
				// The tag flips before the animation starts, so the stream of scroll events during
				// one gesture starts the animation only once.
				find_tuji_bottom_layout.setTag("0");
				Animation anim = AnimationUtils.loadAnimation(FindTuji.this,
						R.anim.center_to_bottom);
				find_tuji_bottom_layout.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Hiding at the end of the animation lets the slide-out play before the
						// bar leaves the layout.
						find_tuji_bottom_layout.setVisibility(View.GONE);
					}
				});
			}
		} else {
			// 向上滑动
			if (find_tuji_bottom_layout.getTag().toString().equals("0")) {
				find_tuji_bottom_layout.setTag("1");
				Animation anim = AnimationUtils.loadAnimation(FindTuji.this,
						R.anim.bottom_to_center);
				find_tuji_bottom_layout.startAnimation(anim);
				// Made visible at once so the slide-in animation is seen.
				find_tuji_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		// 判断是否在底部，如果在底部显示，如果不在底部不显示
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		// d is the last child's bottom minus the viewport's bottom edge. For example, a bottom of
		// 2000, a height of 800 and scrollY 1200 give d = 0. At the end of the content the bar
		// reappears even after a downward scroll.
		int d = view.getBottom();
		d -= (scrollView.getHeight() + scrollView.getScrollY());
		if (d == 0 && find_tuji_bottom_layout.getTag().toString().equals("0")) {
			find_tuji_bottom_layout.setTag("1");
			Animation anim = AnimationUtils.loadAnimation(FindTuji.this,
					R.anim.bottom_to_center);
			find_tuji_bottom_layout.startAnimation(anim);
			find_tuji_bottom_layout.setVisibility(View.VISIBLE);
		}
	}

	class GetTuji extends AsyncTask<String, String, String> {

		/**
		 * Net turns false when no JSON came back at all, or when a JSONException shows the reply
		 * lacks a field. onPostExecute then shows the network prompt instead of a half-filled
		 * page.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// params stays empty because the query string carries the thread id.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid="
					+ tid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			// Net turns false when no JSON came back at all, and when a JSONException shows that
			// the reply lacks a field, so the network prompt shows instead of a half-filled page.
			if (json == null) {
				Net = false;
			} else {
				try {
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

					JSONObject threadgallerydata = data
							.getJSONObject("threadgallerydata");

					image = CommonUtil.SERVER_IP
							+ threadgallerydata.getString("image");
					intro = threadgallerydata.getString("intro");

					fromtitle = threadgallerydata.getString("fromtitle");
					fromurl = threadgallerydata.getString("fromurl");

					JSONArray details = data.getJSONArray("details");
					// Only the first post is shown. Its message, pid and attachments feed the
					// body.
					JSONObject detail0 = details.getJSONObject(0);
					message = detail0.getString("message");
					if (message.indexOf("<blockquote>引用:") != -1) {
						// Every quote marker becomes a <cult> tag, which MTagHandler handles when
						// the plain segment is rendered.
						message = message.replace("<blockquote>引用:",
								"<cult>“&emsp;");
						message = message.replace("</blockquote>", "</cult>");
					}
					pid = detail0.getString("pid");

					/** 获取图片 START */
					JSONArray attachments = detail0.getJSONArray("attachments");
					// Each fetch appends to aidList, and the list is shared with the image getters
					// by reference.
					if (attachments != null && attachments.length() > 0) {
						for (int j = 0; j < attachments.length(); j++) {
							JSONObject jb = attachments.getJSONObject(j);
							String attachment = jb.getString("attachment");
							String aid = jb.getString("aid");
							Map<String, String> aidMap = new HashMap<String, String>();
							aidMap.put("aid", aid);
							aidMap.put("atta", "data/attachment/forum/"
									+ attachment);
							aidList.add(aidMap);
						}
					}
					/** 获取图片 END */
					getSameCount();

					// The server sends "[]" when there is no related movie. Calling getJSONObject
					// on that array would throw and set Net to false, so the raw text is checked
					// first.
					if (!data.get("specialrelatedmoviedata").toString()
							.equals("[]")) {
						JSONObject specialrelatedmoviedata = data
								.getJSONObject("specialrelatedmoviedata");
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

			// Results travel through the activity's fields, not through the return value.
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is hidden whether or not the fetch succeeded.
			find_tuji_progress.setVisibility(View.GONE);
			if (Net) {
				find_tuji_share2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Zhuge
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("画报名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindTuji.this,
								"V3.1_画报详情页点击分享按钮", eventObject);
						// The shared link rebuilds the thread URL from tid and uses the cover
						// image and intro from the reply.
						new SharePopup(FindTuji.this, subject, intro,
								image,
								CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid="+tid);
					}
				});

				find_tuji_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new FindPop(FindTuji.this, "0", "", formhash, "", tid,
								subject, intro, image, "", null, 0, "");
					}
				});
				// find_tuji_pro is hidden only on success. After a failure it stays over the
				// content while the network prompt shows.
				find_tuji_pro.setVisibility(View.GONE);
				find_tuji_title.setText("画报");
				// movietitle stays "" when the reply had no related movie, and then the movie row
				// is hidden.
				if (!movietitle.equals("")) {
					find_tuji_movie_layout.setVisibility(View.VISIBLE);
					find_tuji_movie_title.setText(movietitle);
					find_tuji_movie_score.setText(moviescore);
					find_tuji_movie_intro.setText(movieintro);
					// A score of "0" is hidden rather than shown as zero.
					if (moviescore.equals("0")) {
						find_tuji_movie_score.setVisibility(View.GONE);
					}
					// The placeholder shows until ImageLoader finishes loading movieimage.
					find_tuji_movie_image
							.setImageResource(R.drawable.empty_photo);
					ImageLoader.getInstance().loadImage(movieimage,
							find_tuji_movie_image, true);
					find_tuji_movie_layout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Zhuge
									JSONObject eventObject = new JSONObject();
									try {
										eventObject.put("来源名称",
												movietitle);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(
											FindTuji.this,
											"V3.1_画报详情页点击底部片源按钮", eventObject);
									Intent intent = new Intent(FindTuji.this,
											DetailMain.class);
									intent.putExtra("tid", movietid);
									intent.putExtra("indexfind", "11");
									startActivity(intent);
								}
							});
				} else {
					find_tuji_movie_layout.setVisibility(View.GONE);
				}

				// The source row appears only when the reply named a source. Tapping it opens
				// fromurl in ShowMovie.
				if (!fromtitle.equals("")) {
					find_tuji_from.setVisibility(View.VISIBLE);
					find_tuji_from.setText(Html
							.fromHtml("来源 ：  <font color='#b92a25'>" + fromtitle
									+ "</font>"));

					find_tuji_from.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("来源名称", fromtitle);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindTuji.this,
									"V3.1_画报详情页点击底部来源按钮", eventObject);
							Intent intent = new Intent(FindTuji.this,
									ShowMovie.class);
							intent.putExtra("url", fromurl);
							intent.putExtra("title", fromtitle);
							startActivity(intent);
						}
					});

				} else {
					find_tuji_from.setVisibility(View.GONE);
				}
				find_tuji_like_count.setText(liketimes);
				find_tuji_comment_count.setText(replies + "条评论");
				find_tuji_add_count.setText(collections);
				// Only "1" counts as liked. Any other value shows the not-liked image.
				if (isliked.equals("1")) {
					find_tuji_like_image.setImageResource(R.drawable.salon_liked);
					find_tuji_like_image.setTag("1");
				} else {
					find_tuji_like_image.setImageResource(R.drawable.salon_like);
					find_tuji_like_image.setTag("0");
				}
				find_tuji_like_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SharedPreferences pref = getSharedPreferences(
								"userinfo", MODE_PRIVATE);
						String tuid = pref.getString("uid", "");
						// Liking needs a login, so a user without a stored uid is sent to Login
						// instead.
						if (tuid.equals("")) {
							Intent intent = new Intent(FindTuji.this,
									Login.class);
							startActivity(intent);
						} else {
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(FindTuji.this);
								return;
							}
							// The tag, not isliked, holds the current state, so repeated taps keep
							// toggling without a new fetch.
							if (find_tuji_like_image.getTag().toString()
									.equals("1")) {
								// Zhuge
								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindTuji.this,
										"V3.1_画报详情页点击赞按钮", eventObject);

								find_tuji_like_image
										.setImageResource(R.drawable.salon_like);
								find_tuji_like_image.setTag("0");
								// The new count comes from the text on screen, which started as
								// liketimes. Text that is not an integer would throw
								// NumberFormatException here.
								int a = Integer.parseInt(find_tuji_like_count
										.getText().toString()) - 1;
								find_tuji_like_count.setText(a + "");
								// 传递给首页
								MyApplication.clickCount = a;
								MyApplication.clickisLiked = "0";
								if (commonUtil.isNetworkAvailable()) {
									// State "1" makes DoLike send op=unlike. The screen was
									// already updated, and the server's reply is not checked.
									new DoLike("1", tid).execute();
								}
							} else {
								// Zhuge
								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindTuji.this,
										"V3.1_画报详情页点击赞按钮", eventObject);
								find_tuji_like_image
										.setImageResource(R.drawable.salon_liked);
								find_tuji_like_image.setTag("1");
								int a = Integer.parseInt(find_tuji_like_count
										.getText().toString()) + 1;
								find_tuji_like_count.setText(a + "");
								// 传递给首页
								MyApplication.clickCount = a;
								MyApplication.clickisLiked = "1";
								if (commonUtil.isNetworkAvailable()) {
									// State "0" makes DoLike send op=like.
									new DoLike("0", tid).execute();
								}
							}
						}
					}
				});
				find_tuji_return_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Zhuge
						ZhugeSDK.getInstance().onEvent(FindTuji.this,
								"V3.1_画报详情页点击评论按钮");
						// Both comment entry points set Refere, so returning from SalonComment
						// fetches the thread again and refreshes replies.
						Refere = true;
						Intent intent = new Intent(FindTuji.this,
								SalonComment.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
				find_tuji_comment_image
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Zhuge
								ZhugeSDK.getInstance().onEvent(FindTuji.this,
										"V3.1_画报详情页点击评论按钮");
								Refere = true;
								Intent intent = new Intent(FindTuji.this,
										SalonComment.class);
								// The comment image adds a "showkey" extra, which the return
								// layout leaves out.
								intent.putExtra("showkey", "");
								intent.putExtra("tid", tid);
								startActivity(intent);
							}
						});
				find_tuji_add_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Zhuge
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("画报名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindTuji.this,
								"V3.1_画报详情页点击加入影单按钮", eventObject);
						Refere = true;
						Intent intent = new Intent(FindTuji.this,
								JoinTheYingdan.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});

				// Body views are built once. On later fetches the fields are refreshed, but
				// textList keeps growing and is not rendered again.
				if (firstLoad) {
					firstLoad = false;
					for (int i = 0; i < textList.size(); i++) {
						if (textList.get(i).get("flag").equals("0")) {
							TextView textView = (TextView) LayoutInflater.from(
									FindTuji.this).inflate(
									R.layout.wenzhang_text_putong, null);
							// Each plain segment gets its own getter bound to its TextView, so
							// loaded images redraw in the right view.
							ReviewImgGetter = new URLImageGetter(FindTuji.this,
									textView, aidList);
							textView.setClickable(true);
							textView.setMovementMethod(LinkMovementMethod
									.getInstance());

							textView.setText(Html.fromHtml(
									textList.get(i).get("text"),
									ReviewImgGetter,
									new MTagHandler(FindTuji.this, aidList)));
							find_tuji_text_layout.addView(textView);
						} else {
							View view = LayoutInflater.from(FindTuji.this)
									.inflate(R.layout.wenzhang_text_yinyong, null);
							TextView wenzhang_text_yinyong_text = (TextView) view
									.findViewById(R.id.wenzhang_text_yinyong_text);
							// Quote segments are rendered without an image getter or tag handler.
							wenzhang_text_yinyong_text.setText(Html
									.fromHtml(textList.get(i).get("text")));
							find_tuji_text_layout.addView(view);
						}
					}
				}
			} else {
				CommonUtil.setNetworkMethod(FindTuji.this);
			}
		}
	}

	/**
	 * Sends one like or unlike request for a thread. State "0" means like, and any other value
	 * means unlike, and the reply is discarded.
	 */
	class DoLike extends AsyncTask<String, String, String> {

		String state = "";
		String tid = "";

		public DoLike(String state, String tid) {
			this.state = state;
			// This tid shadows the activity's field. The outer formhash is still read when the
			// task runs.
			this.tid = tid;
		}

		@Override
		protected String doInBackground(String... arg0) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";
			if (state.equals("0")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}

			jp.makeHttpRequest(url, "GET", params);

			return null;
		}

	}
}
