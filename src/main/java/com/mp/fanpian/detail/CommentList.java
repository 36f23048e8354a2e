/*
 * Shows the discussion of one movie thread as a paged list and lets a signed-in user post a reply,
 * a score, or both. GetDetailData fetches a page of the thread. Page 1's first entry is kept as
 * the thread's own post and every later entry becomes a row. Once the first page is in, GetHidden
 * and GetScore run for a signed-in user and fill the reply-form and previous-score fields that
 * DoComment and the rating bar later read. Load-more appends further pages. A reply that succeeds
 * is appended locally and counted, so those rows can be removed before the next server page is
 * appended.
 */
package com.mp.fanpian.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoRefresh;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.ToastUtil;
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
 * Registering as the list's listener makes DragListViewNoRefresh call onLoadMore when the user
 * asks for more rows.
 */
public class CommentList extends SwipeBackActivity implements
		DragListViewNoRefresh.OnRefreshLoadingMoreListener {
	private ImageView comment_list_back;
	private TextView comment_list_title;
	private RelativeLayout comment_list_pro;
	private EasyProgress comment_list_progress;
	private ImageView comment_list_image;
	private TextView comment_list_nodata;
	private RatingBar comment_list_comment_star;
	private TextView comment_list_comment_score;
	private LinearLayout comment_list_outside_layout;
	private DragListViewNoRefresh comment_list_listview;
	/**
	 * Rows parsed from the most recently fetched page. Each GetDetailData run assigns a fresh
	 * list, and the first page's list is handed to the adapter.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private EditText comment_list_comment_content;
	private Button comment_list_comment_post;
	private LinearLayout comment_list_bottom;
	private RelativeLayout comment_list_bottom_comment;
	private DetailAdapter detailAdapter;
	/**
	 * Server page last requested. It is reset to 1 for the first page, incremented for load-more,
	 * and stepped back when a load-more fails.
	 */
	private int page = 1;
	/**
	 * DRAG_INDEX and DRAG_MORE are the two modes GetDetailData accepts: reload the first page, or
	 * append the next one.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private String uid = "";
	private String username = "";
	/**
	 * Server paging flag. "0" makes the list report that there is nothing more to load.
	 */
	private String nextpage = "";
	/**
	 * Set only for a score sent without text. DoScoreSubmit shows its success toast and hides the
	 * keyboard only while this is true.
	 */
	private boolean isScore = false;

	/**
	 * Form token set by the thread fetch and refreshed by GetHidden. It is sent with every score
	 * and reply post and is also given to DetailAdapter.
	 */
	private String formhash = "";
	private String oldscore = "";
	private String replies = "";
	private String views = "";
	private String liketimes = "";
	private String isliked = "";
	private String fid = "";
	private String tid = "";
	private String authorid = "";
	private String author = "";
	private String authorimage = "";
	private String dateline = "";
	private String subject = "";
	private String title = "";
	private String original_title = "";
	private String image = "";
	private String directors = "";
	private String casts = "";
	private String trailerurl = "";
	private String message = "";
	/**
	 * Ids of the thread's own post, taken from page 1. GetHidden and DoComment build their URLs
	 * from them.
	 */
	private String first_pid = "";
	private String first_tid = "";
	private String first_fid = "";

	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(CommentList.this);

	private View comment_title_layout2_view;
	private TextView comment_close;
	private TextView comment_title;
	private View comment_title_layout1;
	private View comment_title_layout2;

	// 评论时
	private boolean returnState = false;
	/**
	 * Number of locally appended reply rows sitting at the tail of the adapter's list.
	 */
	private int returnCommentCount = 0;
	/**
	 * The fields from posttime to reppost hold reply-form values filled by GetHidden and sent back
	 * unchanged by DoComment.
	 */
	private String pid = "";
	private String posttime = "";
	private String noticeauthor = "";
	private String noticetrimstr = "";
	private String noticeauthormsg = "";
	private String reppid = "";
	private String reppost = "";

	/**
	 * Sets the content view, then picks the open animation and title bar from the "from" extra,
	 * then binds views and starts the first-page fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(CommentList.this);
		CommonUtil.getNight(CommentList.this);
		setContentView(R.layout.comment);
		jp = new JSONParser(CommentList.this);
		comment_title_layout2 = findViewById(R.id.comment_title_layout2);
		comment_title_layout2_view = findViewById(R.id.comment_title_layout2_view);
		comment_close = (TextView) findViewById(R.id.comment_close);
		comment_title = (TextView) findViewById(R.id.comment_title);

		comment_title_layout1 = findViewById(R.id.comment_title_layout1);

		// With a "from" extra the screen opens with a vertical-style animation and a second title
		// bar whose title ends with that extra. Every exit path repeats this same check so the
		// close animation matches the open one.
		if (getIntent().getStringExtra("from") != null) {
			overridePendingTransition(R.anim.anim_index_comment_open,
					R.anim.alpha_have_have);
			comment_title_layout2.setVisibility(View.VISIBLE);
			comment_title.setText("评论"
					+ "-"
					+ getIntent().getStringExtra("from").toString());
			comment_title_layout2_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
					overridePendingTransition(R.anim.alpha_have_have,
							R.anim.anim_index_comment_close);
				}
			});

			comment_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
					overridePendingTransition(R.anim.alpha_have_have,
							R.anim.anim_index_comment_close);
				}
			});

		} else {
			overridePendingTransition(R.anim.right_to_center,
					R.anim.center_to_left);

			comment_title_layout1.setVisibility(View.VISIBLE);
		}
		// initAttr must run before the fetch: it copies the "tid" extra that the fetch URL is
		// built from.
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetDetailData(DRAG_INDEX).execute();
		}

	}

	/**
	 * Reads the stored login, binds the views, and wires the post button, bottom bar, back button
	 * and rating bar.
	 */
	@SuppressLint("NewApi")
	private void initAttr() {
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		// Without a "tid" extra tid stays empty until the server's value replaces it in
		// GetDetailData.
		if (getIntent().getStringExtra("tid") != null) {
			tid = getIntent().getStringExtra("tid");
		}

		comment_list_back = (ImageView) findViewById(R.id.comment_list_back);
		comment_list_title = (TextView) findViewById(R.id.comment_list_title);
		comment_list_pro = (RelativeLayout) findViewById(R.id.comment_list_pro);
		comment_list_progress = (EasyProgress) findViewById(R.id.comment_list_progress);
		comment_list_image = (ImageView) findViewById(R.id.comment_list_image);
		comment_list_nodata = (TextView) findViewById(R.id.comment_list_nodata);
		comment_list_comment_star = (RatingBar) findViewById(R.id.comment_list_comment_star);
		comment_list_comment_score = (TextView) findViewById(R.id.comment_list_comment_score);
		comment_list_listview = (DragListViewNoRefresh) findViewById(R.id.comment_list_listview);
		comment_list_listview.setOnRefreshListener(this);

		comment_list_outside_layout = (LinearLayout) findViewById(R.id.comment_list_outside_layout);

		View bai_view = LayoutInflater.from(CommentList.this).inflate(
				R.layout.bai_view, null);
		// Appends a fixed footer view below the rows.
		comment_list_listview.addFooterView(bai_view);

		comment_list_comment_content = (EditText) findViewById(R.id.comment_list_comment_content);
		comment_list_comment_post = (Button) findViewById(R.id.comment_list_comment_post);

		comment_list_bottom = (LinearLayout) findViewById(R.id.comment_list_bottom);
		comment_list_bottom_comment = (RelativeLayout) findViewById(R.id.comment_list_bottom_comment);

		// A "showkey" extra opens the keyboard as soon as the screen is built.
		if (getIntent().getStringExtra("showkey") != null) {
			CommonUtil.showSoftKeyBoard(comment_list_comment_content);
		}

		// The login check is repeated at click time because the user may have signed in or out
		// since the screen was built. A signed-out user goes to Login instead of posting.
		comment_list_comment_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = getSharedPreferences("userinfo",
						MODE_PRIVATE);
				String k = sp.getString("uid", "");
				if (k.equals("")) {
					startActivity(new Intent(CommentList.this, Login.class));
				} else {
					if (comment_list_comment_content.getText().toString()
							.trim().equals("")) {
						// The score label reads like "8分". Stripping the suffix gives "8", and "0"
						// or an empty string means no score was chosen, so an empty text with no
						// score only shows a hint.
						if (comment_list_comment_score.getText().toString()
								.replace("分", "").equals("0")
								|| comment_list_comment_score.getText()
										.toString().replace("分", "")
										.equals("")) {
							ToastUtil.show(CommentList.this, "请输入内容和分数进行评论和评分");
						} else {
							// Empty text with a score sends a score-only post, and isScore lets
							// DoScoreSubmit confirm it.
							isScore = true;
							if (commonUtil.isNetworkAvailable()) {
								new DoScoreSubmit().execute();
							}

							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("是否评分", "是");
								eventObject.put("是否输入内容", "否");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// 网络检测
						if (commonUtil.isNetworkAvailable()) {
							JSONObject eventObject = new JSONObject();
							boolean scoreSent = false;

							// With text present, a score is sent alongside the reply only when one
							// was chosen. scoreSent records whether it was sent, for the analytics
							// event.
							if ((!comment_list_comment_score.getText()
									.toString().replace("分", "").equals("0"))
									&& (!comment_list_comment_score.getText()
											.toString().replace("分", "").equals(""))) {
								if (commonUtil.isNetworkAvailable()) {
									new DoScoreSubmit().execute();
									scoreSent = true;
								}
							}

							// The reply is sent whether or not a score went with it. The two posts
							// run as separate tasks with no order between them.
							if (commonUtil.isNetworkAvailable()) {
								new DoComment().execute();
							}

							try {
								if (scoreSent) {
									eventObject.put("是否评分", "是");
								} else {
									eventObject.put("是否评分", "否");
								}
								eventObject.put("是否输入内容", "是");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Reports the send click with whether a score was sent; the text flag
							// is always set here.
							ZhugeSDK.getInstance().onEvent(CommentList.this,
									"V3.1_影片评论页点击发送按钮", eventObject);

						}

					}
				}
			}
		});
		SharedPreferences sp_login = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		String uid_login = sp_login.getString("uid", "");
		// A signed-out user sees the collapsed prompt. A signed-in user with a "part" extra gets
		// the input bar at once, with the keyboard unless "noinput" is given.
		if (uid_login.equals("")) {
			comment_list_bottom_comment.setVisibility(View.VISIBLE);
		} else {
			if (getIntent().getStringExtra("part") != null) {
				comment_list_bottom_comment.setVisibility(View.GONE);
				comment_list_bottom.setVisibility(View.VISIBLE);
				comment_list_comment_content.setFocusable(true);
				comment_list_comment_content.requestFocus();
				if (getIntent().getStringExtra("noinput") == null) {
					CommonUtil.showSoftKeyBoard(comment_list_comment_content);
				}
			} else {
				comment_list_bottom_comment.setVisibility(View.VISIBLE);
			}

		}

		comment_list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ZhugeSDK.getInstance().onEvent(CommentList.this,
						"V3.1_影片评论页点击退出按钮");

				// Sets MyApplication.isList before leaving, just as the system back path does.
				MyApplication.isList = true;

				finish();

				// Uses the close animation that matches the open animation chosen in onCreate.
				if (getIntent().getStringExtra("from") != null) {
					overridePendingTransition(R.anim.alpha_have_have,
							R.anim.anim_index_comment_close);
				} else {
					overridePendingTransition(R.anim.left_to_center,
							R.anim.center_to_right);
				}

			}
		});

		comment_list_comment_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Converts half-star steps to a score out of ten. For example, 3.5 stars gives
				// (int)7.0 = 7 and the label "7分". GetScore reverses this by halving.
				int score = (int) (2 * rating);

				comment_list_comment_score.setText(String.valueOf(score) + "分");

			}
		});

	}

	/**
	 * The system back path sends its own analytics event, then picks the matching close animation
	 * from the same "from" check.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(CommentList.this, "V3.1_影片评论页点击系统退出按钮"
				);

		MyApplication.isList = true;

		if (getIntent().getStringExtra("from") != null) {
			overridePendingTransition(R.anim.alpha_have_have,
					R.anim.anim_index_comment_close);
		} else {
			overridePendingTransition(R.anim.left_to_center,
					R.anim.center_to_right);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored uid that differs from the one last seen means the login changed, for example
		// after returning from Login. The name is reloaded so locally appended replies carry it,
		// and the reply-form fields are fetched again.
		String s = getSharedPreferences("userinfo", MODE_PRIVATE).getString(
				"uid", "");
		if (!s.equals(uid)) {
			uid = s;
			username = getSharedPreferences("userinfo", MODE_PRIVATE)
					.getString("username", "");
			if (commonUtil.isNetworkAvailable()) {
				new GetHidden().execute();
			}
		}
		MobclickAgent.onResume(this);

		ZhugeSDK.getInstance().init(this);
	}

	/**
	 * Runs only after a first page succeeds. It sets the title from the fetched subject and shows
	 * the empty-state text when page 1 held nothing but the thread's own post.
	 */
	private void initHeaderData() {
		comment_list_title.setText("讨论" + "-" + subject);

		// Tapping the collapsed prompt swaps in the input bar for a signed-in user, or opens Login
		// otherwise.
		comment_list_bottom_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = getSharedPreferences("userinfo",
						MODE_PRIVATE);
				String k = sp.getString("uid", "");
				if (k.equals("")) {
					startActivity(new Intent(CommentList.this, Login.class));
				} else {
					comment_list_bottom_comment.setVisibility(View.GONE);
					comment_list_bottom.setVisibility(View.VISIBLE);
					comment_list_comment_content.setFocusable(true);
					comment_list_comment_content.requestFocus();
					CommonUtil.showSoftKeyBoard(comment_list_comment_content);
				}
			}
		});

		if (mapList.size() == 0) {
			comment_list_nodata.setVisibility(View.VISIBLE);
		} else {
			comment_list_nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches one page of the thread. It updates the shared header fields and ids, and fills
	 * mapList with reply rows.
	 */
	class GetDetailData extends AsyncTask<String, String, String> {
		private int index;
		/**
		 * False only when the request returned no JSON. A parse failure leaves it true.
		 */
		boolean Net = true;

		public GetDetailData(int i) {
			index = i;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The page is adjusted before the request. For example, after page 2 a load-more asks
			// for page 3, and a reload always asks for page 1.
			if (index == DRAG_INDEX) {

				page = 1;

			} else {
				page = page + 1;
			}
			// Starts a fresh list so mapList holds only this page's rows.
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=viewthread&tid=" + tid + "&androidflag=1"
					+ "&page=" + page;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
				Net = false;
			else {

				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");

					replies = data.getString("replies");
					views = data.getString("views");
					liketimes = data.getString("liketimes");
					isliked = data.getString("isliked");
					fid = data.getString("fid");
					tid = data.getString("tid");
					authorid = data.getString("authorid");
					authorimage = commonUtil
							.getImageUrl(authorid, "middle");
					author = data.getString("author");
					dateline = data.getString("dateline");
					subject = data.getString("subject");

					JSONArray details = data.getJSONArray("details");
					for (int i = 0; i < details.length(); i++) {
						JSONObject d = details.getJSONObject(i);
						// the first entry of the first page is the thread's own post
						if (page == 1 && i == 0) {
							message = d.getString("message");
							first_pid = d.getString("pid");
							first_tid = d.getString("tid");
							first_fid = d.getString("fid");
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("from", "comment");
							map.put("message", d.get("message"));
							map.put("author", d.get("author"));
							map.put("dateline", d.get("dateline"));
							map.put("authorid", d.get("authorid"));
							map.put("authorimage", commonUtil
									.getImageUrl(d.get("authorid").toString(),"middle"));
							map.put("pid", d.get("pid"));
							map.put("tid", d.get("tid"));
							map.put("fid", d.get("fid"));
							map.put("liketimes", d.get("liketimes"));
							map.put("isliked", d.get("isliked"));
							map.put("commentcount", d.get("commentcount"));
							mapList.add(map);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (index == DRAG_MORE && mapList.isEmpty()) {
						page = page - 1;
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			comment_list_progress.setVisibility(View.GONE);
			if (Net) {
				// GetHidden and GetScore start only after page 1 because their URLs use first_fid,
				// first_tid, first_pid and tid, which this task has just set.
				if (index == DRAG_INDEX) {
					if (!getSharedPreferences("userinfo", MODE_PRIVATE)
							.getString("uid", "").equals("")) {
						if (commonUtil.isNetworkAvailable()) {
							new GetHidden().execute();
						}
						new GetScore().execute();
					}
					initHeaderData();
					// The fade from the progress layout to the list happens only while the
					// progress layout is still visible, which is the first time through.
					if (comment_list_pro.getVisibility() == View.VISIBLE) {
						Animation a = AnimationUtils.loadAnimation(
								CommentList.this, R.anim.alpha_have_none);
						comment_list_pro.setAnimation(a);
						comment_list_pro.startAnimation(a);
						comment_list_pro.setVisibility(View.GONE);
					}
					if (comment_list_listview.getVisibility() == View.GONE) {
						Animation a = AnimationUtils.loadAnimation(
								CommentList.this, R.anim.alpha_none_have);
						comment_list_listview.setAnimation(a);
						comment_list_listview.startAnimation(a);
						comment_list_listview.setVisibility(View.VISIBLE);
					}

					// A new adapter replaces whatever the list showed, including locally appended
					// replies, with this page's rows.
					detailAdapter = new DetailAdapter(CommentList.this, mapList,
							formhash, "comment");
					comment_list_listview.setAdapter(detailAdapter);

					comment_list_listview.onRefreshComplete();
					// Passes true only when the server's nextpage is "0".
					if (nextpage.equals("0")) {
						comment_list_listview.onLoadMoreComplete(true);
					} else {
						comment_list_listview.onLoadMoreComplete(false);
					}
				} else {

					// drop locally appended comments before adding the next page
					if (returnCommentCount > 0) {
						// For example, with two local replies the last two rows are removed and
						// the counter returns to 0, then the new page is appended.
						for (int i = 0; i < returnCommentCount; i++) {
							detailAdapter.mList.remove(detailAdapter.mList
									.size() - 1);
						}
						returnCommentCount = 0;
					}

					detailAdapter.mList.addAll(mapList);
					detailAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						comment_list_listview.onLoadMoreComplete(true);
					} else {
						comment_list_listview.onLoadMoreComplete(false);
					}
				}

			} else {
				// A failed load-more undoes the page increment. A failed first load changes
				// nothing in the list, and both cases go to CommonUtil.setNetworkMethod.
				if (index == DRAG_MORE) {
					page = page - 1;
					comment_list_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(CommentList.this);
			}
		}
	}

	/**
	 * The first request after a local reply is absorbed. returnState is cleared and the list is
	 * told it is complete without a fetch. Offline, the list is told it is complete but not at the
	 * end.
	 */
	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			if (returnState) {
				returnState = false;
				if (nextpage.equals("0")) {
					comment_list_listview.onLoadMoreComplete(true);
				} else {
					comment_list_listview.onLoadMoreComplete(false);
				}
			} else {
				new GetDetailData(DRAG_MORE).execute();
			}
		} else {
			comment_list_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the screen goes away.
		if (comment_list_progress != null) {
			if (comment_list_progress.getVisibility() == View.VISIBLE) {
				comment_list_progress.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Posts the score label's number without its suffix, with tid and formhash. It returns the
	 * server's "result" string, or an empty string if that field is missing.
	 */
	class DoScoreSubmit extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("movierating",
					comment_list_comment_score.getText().toString()
							.replace("分", "")));
			params.add(new BasicNameValuePair("threadmovieratingsubmit", "1"));

			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadmovieratingcp&tid=" + tid
					+ "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				String result = "";
				try {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("result");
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
				// "1" gives a toast only for a score-only post. When the score went along with a
				// reply, success stays silent and isScore is left as it was. Negative codes each
				// show their own message, and other values show nothing.
				if (isScore && result.equals("1")) {
					Toast.makeText(CommentList.this, "评分成功", Toast.LENGTH_SHORT)
							.show();
					isScore = false;
					CommonUtil.hiddenSoftKeyBoard(comment_list_comment_content);
				} else if (result.equals("-1")) {
					Toast.makeText(CommentList.this, "当前用户未登录",
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("-2")) {
					Toast.makeText(CommentList.this, "用户提交评分范围错误",
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("-3")) {
					Toast.makeText(CommentList.this, "电影主题ID对应的数据为空",
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("-9")) {
					Toast.makeText(CommentList.this, "评分参数错误",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				CommonUtil.setNetworkMethod(CommentList.this);
			}
		}
	}

	/**
	 * Posts a reply under a modal progress dialog. It sends the form fields from GetHidden, the
	 * thread's first-post ids and the trimmed text.
	 */
	class DoComment extends AsyncTask<String, String, String> {
		ProgressDialog pd;
		boolean Net = true;
		private String returnPid = "";
		private String returnId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CommentList.this);
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("posttime", posttime));
			params.add(new BasicNameValuePair("noticeauthor", noticeauthor));
			params.add(new BasicNameValuePair("noticetrimstr", noticetrimstr));
			params.add(new BasicNameValuePair("noticeauthormsg", noticeauthormsg));
			params.add(new BasicNameValuePair("reppid", reppid));
			params.add(new BasicNameValuePair("reppost", reppost));
			params.add(new BasicNameValuePair("fid", first_fid));
			params.add(new BasicNameValuePair("tid", first_tid));
			params.add(new BasicNameValuePair("message",
					comment_list_comment_content.getText().toString().trim()));

			String url_post = (CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=reply&fid=" + first_fid
					+ "&tid=" + first_tid
					+ "&replysubmit=yes" + "&androidflag=1");

			JSONObject json = jp.makeHttpRequest(url_post, "POST", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				String result = "";
				try {
					JSONObject data = json.getJSONObject("data");
					// If "success" parses but "pid" does not, the result is kept and the appended
					// row gets an empty pid.
					result = data.get("success").toString();
					returnPid = data.getString("pid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				// Any result other than "1", including the empty string left by a failed parse,
				// is a refused reply. Only a missing response brings the network prompt.
				if (result.equals("1")) {
					// The row is built locally from the typed text and the cached uid and
					// username. It shows a fixed "just now" dateline and zero counts rather than
					// refetching the page.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("from", "comment");
					map.put("message", comment_list_comment_content.getText()
							.toString());
					map.put("author", username);
					map.put("dateline", "1秒前");
					map.put("authorid", uid);
					map.put("authorimage", commonUtil
							.getImageUrl(uid,"middle"));
					map.put("pid", returnPid);
					map.put("tid", first_tid);
					map.put("fid", first_fid);
					map.put("liketimes", "0");
					map.put("isliked", "0");
					map.put("commentcount", "0");
					detailAdapter.mList.add(map);
					detailAdapter.notifyDataSetChanged();
					// Counts the row so the next appended page removes it, and makes the next
					// onLoadMore skip its fetch.
					returnCommentCount = returnCommentCount + 1;
					returnState = true;

					comment_list_listview.smoothScrollToPosition(detailAdapter.mList.size()
							 + 1);
					// The input is cleared only after the row has copied its text.
					comment_list_comment_content.setText("");
					comment_list_nodata.setVisibility(View.GONE);
					CommonUtil.hiddenSoftKeyBoard(comment_list_comment_content);
				}

				else {
					Toast.makeText(CommentList.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				CommonUtil.setNetworkMethod(CommentList.this);
			}
		}
	}

	/**
	 * Fetches the reply form for the thread's first post and refreshes formhash. It has no
	 * onPostExecute, so a failure is silent and the fields keep their previous values.
	 */
	class GetHidden extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=reply&fid=" + first_fid
					+ "&tid=" + first_tid + "&reppost=" + first_pid
					+ "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
				Net = false;
			else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					posttime = data.getString("posttime");
					noticeauthor = data.getString("noticeauthor");
					noticetrimstr = data.getString("noticetrimstr");
					noticeauthormsg = data.getString("noticeauthormsg");
					reppid = data.getString("reppid");
					reppost = data.getString("reppost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	/**
	 * Reads the user's previous score for the thread from the same endpoint that DoScoreSubmit
	 * posts to.
	 */
	class GetScore extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadmovieratingcp&tid=" + tid
					+ "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null)
				Net = false;
			else {
				try {
					JSONObject data = json.getJSONObject("data");
					oldscore = data.getString("scoreold");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// "0" or empty leaves the bar untouched. A value such as "8" sets 4 stars and the
				// label "8分".
				if (oldscore.equals("0") || oldscore.equals("")) {

				} else {
					float star = Float.parseFloat(oldscore);
					comment_list_comment_star.setRating(star / 2);
					comment_list_comment_score.setText(oldscore + "分");

				}
			} else {
				CommonUtil.setNetworkMethod(CommentList.this);
			}
		}
	}

}
