/*
 * Shows one salon post as a list header above its paged comment replies, and lets the user like
 * the post or reply to it. onCreate calls initAttr, which reads the intent extras and binds the
 * views. If the network is up, onCreate then starts a GetSalonCommentListData task. That task
 * fills the shared string fields (author, message, fid, formhash, first_pid, like state) off the
 * UI thread, and onPostExecute then draws the header through initHeaderData and fills the adapter.
 * onLoadMore appends later pages. The header's like button and the send button read those same
 * fields, so both act on whatever the latest response stored.
 */
package com.mp.fanpian.salon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoRefresh;
import com.mp.fanpian.utils.DragListViewNoRefresh.OnRefreshLoadingMoreListener;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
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
 * Implements OnRefreshLoadingMoreListener so that the DragListViewNoRefresh calls onLoadMore on
 * this activity when the user scrolls to the end of the list.
 */
public class SalonCommentList extends SwipeBackActivity implements
		OnRefreshLoadingMoreListener {

	/**
	 * Created when the field is initialised, before onCreate runs. It serves the network checks
	 * and builds avatar URLs from a user id.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);

	private DragListViewNoRefresh salon_comment_list_listview;
	private ImageView salon_comment_list_back;
	private RelativeLayout salon_comment_list_pro;
	private EasyProgress salon_comment_list_progress;

	private RelativeLayout salon_comment_list_bottom_layout;
	private RelativeLayout salon_comment_list_say_layout;
	private TextView salon_comment_list_say_submit;
	private EditText salon_comment_list_say_edit;
	private LinearLayout salon_comment_list_outside_layout;
	private TextView salon_comment_list_title;

	private RelativeLayout salon_comment_list_header_alltalk;
	private TextView salon_comment_list_header_alltalktext;

	private ImageView salon_comment_list_header_photo;
	private TextView salon_comment_list_header_author;
	private TextView salon_comment_list_header_time;
	private TextView salon_comment_list_header_message;
	private LinearLayout salon_comment_list_header_liked_layout;
	private ImageView salon_comment_list_header_liked_image;
	private TextView salon_comment_list_header_liked_text;

	/**
	 * Mode codes passed to GetSalonCommentListData: DRAG_INDEX reloads from page 1 and replaces
	 * the list, while DRAG_MORE fetches the next page and appends it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Current page. The background task changes it before each request and steps it back when a
	 * load-more fails.
	 */
	private int page = 1;
	/**
	 * Replaced by a fresh list on every fetch, so it only ever holds the rows of the latest page.
	 * Each map is one comment keyed by id, tid, pid, authorid, authorphoto, author, dateline,
	 * comment, ruid and rusername.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private SalonCommentListAdapter salonCommentListAdapter;

	/**
	 * These start as "" so they can be concatenated into URLs before any response arrives. tid,
	 * first_pid, time, noticeid and noticetype come from the intent, and most of the others are
	 * overwritten from each response's "data" object.
	 */
	private String tid = "";
	private String nextpage = "";
	private String formhash = "";
	private String fid = "";
	/**
	 * The post's own pid. It goes into the list URL and the like URL, and each response replaces
	 * it with the server's "pid".
	 */
	private String first_pid = "";
	private String author = "";
	private String time = "";
	private String authorid = "";
	private String message = "";
	private String noticeid = "";
	private String noticetype = "";
	private String isliked = "";
	private String liketimes = "";

	/**
	 * Reply target sent with a new comment. Tapping the header, or opening with an unrecognised
	 * "from" extra, points it at the post with ruid "0".
	 */
	String pid = "";
	String ruid = "";

	private JSONParser jp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so that it takes effect before the layout is inflated.
		CommonUtil.getNight(this);
		setContentView(R.layout.salon_comment_list);
		this.overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);

		jp = new JSONParser(this);

		initAttr();

		// Without a network connection no request is made, so the header and the list are never
		// filled.
		if (commonUtil.isNetworkAvailable()) {
			new GetSalonCommentListData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		// The "time" extra is only read when a "pid" extra is present, and "noticetype" only when
		// "noticeid" is present. Otherwise those fields stay "".
		tid = getIntent().getStringExtra("tid");
		if (getIntent().getStringExtra("pid") != null) {
			first_pid = getIntent().getStringExtra("pid");
			time = getIntent().getStringExtra("time");
		}
		if (getIntent().getStringExtra("noticeid") != null) {
			noticeid = getIntent().getStringExtra("noticeid");
			noticetype = getIntent().getStringExtra("noticetype");
		}

		salon_comment_list_listview = (DragListViewNoRefresh) this
				.findViewById(R.id.salon_comment_list_listview);
		salon_comment_list_listview.setOnRefreshListener(this);
		salon_comment_list_back = (ImageView) this
				.findViewById(R.id.salon_comment_list_back);
		salon_comment_list_pro = (RelativeLayout) this
				.findViewById(R.id.salon_comment_list_pro);
		salon_comment_list_progress = (EasyProgress) this
				.findViewById(R.id.salon_comment_list_progress);

		salon_comment_list_bottom_layout = (RelativeLayout) this
				.findViewById(R.id.salon_comment_list_bottom_layout);
		salon_comment_list_say_layout = (RelativeLayout) this
				.findViewById(R.id.salon_comment_list_say_layout);
		salon_comment_list_say_submit = (TextView) this
				.findViewById(R.id.salon_comment_list_say_submit);
		salon_comment_list_say_edit = (EditText) this
				.findViewById(R.id.salon_comment_list_say_edit);
		salon_comment_list_outside_layout = (LinearLayout) this
				.findViewById(R.id.salon_comment_list_outside_layout);

		salon_comment_list_title = (TextView) this
				.findViewById(R.id.salon_comment_list_title);
		// Must run after the list view has been found, because initHeader adds its header view to
		// that list.
		this.initHeader();

		salon_comment_list_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				SalonCommentList.this.overridePendingTransition(
						R.anim.left_to_center, R.anim.center_to_right);
			}
		});

		// Input that is blank after trimming only shows a toast. Otherwise a SalonDoComment is
		// built, and not stored, from tid, the fid of the last response, and the pid/ruid of the
		// last chosen reply target. The keyboard is then hidden.
		salon_comment_list_say_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (salon_comment_list_say_edit.getText().toString().trim()
						.equals("")) {
					Toast.makeText(SalonCommentList.this, "请输入内容后进行发送 ",
							Toast.LENGTH_SHORT).show();
				} else {
					new SalonDoComment(4, SalonCommentList.this, tid, fid, pid,
							ruid, "", salon_comment_list_say_edit.getText()
									.toString());
					CommonUtil.hiddenSoftKeyBoard(salon_comment_list_say_edit);
				}
			}
		});

		// Show the input bar while the soft keyboard is open, hide it otherwise
		salon_comment_list_outside_layout
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new OnGlobalLayoutListener() {
							public void onGlobalLayout() {

								// Root height minus this layout's height is taken as the keyboard
								// height. For example, 1920 − 1100 = 820 > 100 shows the input
								// bar, while equal heights give 0 and hide it. The visibility
								// checks stop every layout pass from toggling the bar and calling
								// showSoftKeyBoard again.
								int heightDiff = salon_comment_list_outside_layout
										.getRootView().getHeight()
										- salon_comment_list_outside_layout
												.getHeight();
								if (heightDiff > 100) {
									if (salon_comment_list_bottom_layout
											.getVisibility() == View.GONE) {
										salon_comment_list_bottom_layout
												.setVisibility(View.VISIBLE);
										salon_comment_list_say_edit
												.setFocusable(true);
										salon_comment_list_say_edit
												.requestFocus();
										CommonUtil
												.showSoftKeyBoard(salon_comment_list_say_edit);
									}
								} else {
									if (salon_comment_list_bottom_layout
											.getVisibility() == View.VISIBLE) {
										salon_comment_list_bottom_layout
												.setVisibility(View.GONE);
									}
								}
							}
						});
	}

	private void initHeader() {
		// The header is inflated without a parent and added as a list header, so it scrolls with
		// the comments and sits before the adapter's rows.
		View salon_comment_list_header = LayoutInflater.from(this).inflate(
				R.layout.salon_comment_list_header, null);

		salon_comment_list_header_alltalk = (RelativeLayout) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_alltalk);
		salon_comment_list_header_alltalktext = (TextView) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_alltalktext);
		salon_comment_list_header_photo = (ImageView) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_photo);
		salon_comment_list_header_author = (TextView) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_author);
		salon_comment_list_header_time = (TextView) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_time);
		salon_comment_list_header_message = (TextView) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_message);
		salon_comment_list_header_liked_layout = (LinearLayout) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_liked_layout);
		salon_comment_list_header_liked_image = (ImageView) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_liked_image);
		salon_comment_list_header_liked_text = (TextView) salon_comment_list_header
				.findViewById(R.id.salon_comment_list_header_liked_text);

		salon_comment_list_listview.addHeaderView(salon_comment_list_header);

		// Tapping the header aims the reply at the post itself, with pid set to first_pid and ruid
		// to "0". The hint uses the author from the latest response.
		salon_comment_list_header.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				salon_comment_list_say_edit.setText("");
				salon_comment_list_say_edit.setHint("回复" + author);
				salon_comment_list_say_edit.setFocusable(true);
				salon_comment_list_say_edit.requestFocus();
				CommonUtil.showSoftKeyBoard(salon_comment_list_say_edit);

				pid = first_pid;
				ruid = "0";
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	/**
	 * Runs on the UI thread after each successful first-page load, so the listeners below are
	 * attached again on each reload. The placeholder avatar is shown until the loader replaces it.
	 */
	private void initHeaderData() {
		salon_comment_list_header_photo
				.setImageResource(R.drawable.noavatar_small);
		ImageLoader.getInstance().loadImage(
				commonUtil.getImageUrl(authorid, "middle"),
				salon_comment_list_header_photo, true);
		salon_comment_list_header_author.setText(author);
		salon_comment_list_header_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(SalonCommentList.this,
						FindOther.class);
				mIntent.putExtra("uid", authorid);
				mIntent.putExtra("username", author);
				startActivity(mIntent);
			}
		});

		// The "from" extra picks the header mode. "movienotice" shows the all-talk row linking to
		// the detail CommentList with noinput "1". "other" shows it with new text, linking to
		// SalonComment. Any other value sets the title to the author and opens the keyboard aimed
		// at the post. With no extra, none of these apply.
		if (getIntent().getStringExtra("from") != null) {
			if (getIntent().getStringExtra("from").equals("movienotice")) {
				salon_comment_list_header_alltalk.setVisibility(View.VISIBLE);
				salon_comment_list_header_alltalk
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent mIntent = new Intent(
										SalonCommentList.this,
										com.mp.fanpian.detail.CommentList.class);
								mIntent.putExtra("tid", tid);
								mIntent.putExtra("noinput", "1");
								startActivity(mIntent);
							}
						});
			} else if (getIntent().getStringExtra("from").equals("other")) {
				salon_comment_list_header_alltalk.setVisibility(View.VISIBLE);
				salon_comment_list_header_alltalktext.setText("查看所有评论");
				salon_comment_list_header_alltalk
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent mIntent = new Intent(
										SalonCommentList.this,
										com.mp.fanpian.salon.SalonComment.class);
								mIntent.putExtra("tid", tid);
								startActivity(mIntent);
							}
						});
			} else {
				salon_comment_list_title.setText(author);
				salon_comment_list_say_edit.setText("");
				salon_comment_list_say_edit.setHint("回复" + author);
				salon_comment_list_say_edit.setFocusable(true);
				salon_comment_list_say_edit.requestFocus();
				CommonUtil.showSoftKeyBoard(salon_comment_list_say_edit);

				pid = first_pid;
				ruid = "0";
			}
		}

		// time is only ever set from the intent, so without a "pid" extra this renders the empty
		// string.
		salon_comment_list_header_time.setText(Html.fromHtml(time));
		salon_comment_list_header_message.setText(Html.fromHtml(message));
		// The view's tag mirrors the liked state ("1" or "0"), and the click handler below reads
		// the tag rather than isliked.
		if (isliked.equals("1")) {
			salon_comment_list_header_liked_image
					.setImageResource(R.drawable.comment_liked);
			salon_comment_list_header_liked_image.setTag("1");
		} else {
			salon_comment_list_header_liked_image
					.setImageResource(R.drawable.comment_like);
			salon_comment_list_header_liked_image.setTag("0");
		}
		// A count of "0" is hidden rather than shown.
		if (liketimes.equals("0")) {
			salon_comment_list_header_liked_text.setText("0");
			salon_comment_list_header_liked_text.setVisibility(View.GONE);
		} else {
			salon_comment_list_header_liked_text.setText(liketimes);
			salon_comment_list_header_liked_text.setVisibility(View.VISIBLE);
		}
		// A user with no stored uid in the "userinfo" preferences is sent to Login instead. When
		// offline, the handler only prompts for network settings and changes nothing. Otherwise it
		// flips the tag, the icon and the displayed count, working from the count text on screen
		// rather than from the last server value.
		salon_comment_list_header_liked_layout
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SharedPreferences sharedPreferences = SalonCommentList.this
								.getSharedPreferences("userinfo",
										Context.MODE_PRIVATE);
						String userId = sharedPreferences.getString("uid", "");
						if (userId.equals("")) {
							Intent mIntent = new Intent(SalonCommentList.this,
									Login.class);
							startActivity(mIntent);
						} else {
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(SalonCommentList.this);
								return;
							}
							liketimes = salon_comment_list_header_liked_text
									.getText().toString();
							if (salon_comment_list_header_liked_image.getTag()
									.toString().equals("0")) {
								salon_comment_list_header_liked_image
										.setTag("1");
								salon_comment_list_header_liked_image
										.setImageResource(R.drawable.comment_liked);
								// The count changes only when the text is all digits. For example,
								// "5" becomes "6" here, and un-liking from "1" gives "0", which
								// hides the count.
								if (liketimes.matches("[0-9]+")) {
									liketimes = (Integer.parseInt(liketimes) + 1)
											+ "";
									if ("0".equals(liketimes)) {
										salon_comment_list_header_liked_text
												.setText("0");
										salon_comment_list_header_liked_text
												.setVisibility(View.GONE);
									} else {
										salon_comment_list_header_liked_text
												.setText(liketimes);
										salon_comment_list_header_liked_text
												.setVisibility(View.VISIBLE);
									}
								}
								// The icon and count change at once, and the request's reply is
								// never checked.
								if (commonUtil.isNetworkAvailable()) {
									// "0" makes DoCommentLike send a like request, and "1" an
									// unlike request.
									new DoCommentLike().execute("0");
								}
							} else {
								salon_comment_list_header_liked_image
										.setTag("0");
								salon_comment_list_header_liked_image
										.setImageResource(R.drawable.comment_like);
								if (liketimes.matches("[0-9]+")) {
									liketimes = (Integer.parseInt(liketimes) - 1)
											+ "";
									if ("0".equals(liketimes)) {
										salon_comment_list_header_liked_text
												.setText("0");
										salon_comment_list_header_liked_text
												.setVisibility(View.GONE);
									} else {
										salon_comment_list_header_liked_text
												.setText(liketimes);
										salon_comment_list_header_liked_text
												.setVisibility(View.VISIBLE);
									}
								}
								if (commonUtil.isNetworkAvailable()) {
									new DoCommentLike().execute("1");
								}
							}
						}
					}
				});
	}

	/**
	 * Reports the page's resume to Umeng analytics, paired with the report in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Net becomes false only when no JSON comes back at all. index holds the DRAG_INDEX or
	 * DRAG_MORE mode this run was started with.
	 */
	class GetSalonCommentListData extends AsyncTask<String, String, String> {

		boolean Net = true;
		private int index;

		public GetSalonCommentListData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {

			// page is a field of the activity changed on the background thread. For example, a
			// load-more after page 2 requests page 3.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			// A new list for each run lets onPostExecute append just this page's rows on
			// load-more.
			mapList = new ArrayList<Map<String, Object>>();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP
					+ "forum.php?mod=misc&action=commentlist&tid=" + tid
					+ "&pid=" + first_pid + "&noticeid=" + noticeid
					+ "&noticetype=" + noticetype + "&androidflag=1&page="
					+ page;

			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// On a failed load-more the page is rolled back. For example, a failure on page 3
			// resets page to 2, so the next scroll asks for page 3 again.
			if (json == null) {
				Net = false;
				if (index != DRAG_INDEX) {
					page--;
				}
			} else {
				try {
					// The header fields are overwritten from every page, load-more pages included,
					// so like and reply requests always use the newest formhash and fid.
					JSONObject d = json.getJSONObject("data");
					// Read with get().toString() so that both a numeric and a string "nextpage"
					// are accepted.
					nextpage = d.get("nextpage").toString();
					formhash = d.getString("formhash");
					fid = d.getString("fid");
					first_pid = d.getString("pid");
					author = d.getString("author");
					authorid = d.getString("authorid");
					message = d.getString("message");
					isliked = d.getString("isliked");
					liketimes = d.getString("liketimes");

					JSONArray jsonarray = d.getJSONArray("list");
					for (int t = 0; t < jsonarray.length(); t++) {
						JSONObject mJSONObject = jsonarray.getJSONObject(t);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", mJSONObject.get("id"));
						map.put("tid", mJSONObject.get("tid"));
						map.put("pid", mJSONObject.get("pid"));
						map.put("authorid", mJSONObject.get("authorid"));
						map.put("authorphoto", commonUtil.getImageUrl(
								mJSONObject.getString("authorid"), "middle"));
						map.put("author", mJSONObject.get("author"));
						map.put("dateline", mJSONObject.get("dateline"));
						map.put("comment", mJSONObject.get("comment"));
						map.put("ruid", mJSONObject.get("ruid"));
						map.put("rusername", mJSONObject.get("rusername"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (index != DRAG_INDEX && mapList.isEmpty()) {
						page--;
					}
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden whether the request succeeded or not.
			salon_comment_list_progress.setVisibility(View.GONE);
			if (Net) {
				// On a first-page load the loading panel fades out and the list fades in, each
				// only once. The adapter is created once from the formhash, pid and ruid values
				// current at that moment, and later reloads just swap its list.
				if (index == DRAG_INDEX) {
					initHeaderData();
					if (salon_comment_list_pro.getVisibility() == View.VISIBLE) {
						Animation am = AnimationUtils.loadAnimation(
								SalonCommentList.this, R.anim.alpha_have_none);
						salon_comment_list_pro.setAnimation(am);
						salon_comment_list_pro.startAnimation(am);
						salon_comment_list_pro.setVisibility(View.GONE);
					}
					if (salon_comment_list_listview.getVisibility() == View.GONE) {
						Animation am = AnimationUtils.loadAnimation(
								SalonCommentList.this, R.anim.alpha_none_have);
						salon_comment_list_listview.setAnimation(am);
						salon_comment_list_listview.startAnimation(am);
						salon_comment_list_listview.setVisibility(View.VISIBLE);
					}
					if (salonCommentListAdapter == null) {
						salonCommentListAdapter = new SalonCommentListAdapter(
								SalonCommentList.this, mapList, formhash,
								salon_comment_list_say_edit, pid, ruid);
						salon_comment_list_listview
								.setAdapter(salonCommentListAdapter);
					} else {
						salonCommentListAdapter.mList = mapList;
						salonCommentListAdapter.notifyDataSetChanged();
					}

					salon_comment_list_listview.onRefreshComplete();
					// A nextpage of "0" means there are no more pages, so load-more is reported as
					// finished with true.
					if (nextpage.equals("0")) {
						salon_comment_list_listview.onLoadMoreComplete(true);
					} else {
						salon_comment_list_listview.onLoadMoreComplete(false);
					}
				} else {
					// Load-more appends this page's rows to the adapter's existing list.
					salonCommentListAdapter.mList.addAll(mapList);
					salonCommentListAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						salon_comment_list_listview.onLoadMoreComplete(true);
					} else {
						salon_comment_list_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// Only a failed load-more needs its footer reset. Every failure leads to the
				// network-settings prompt.
				if (index != DRAG_INDEX) {
					salon_comment_list_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(SalonCommentList.this);
			}
		}
	}

	/**
	 * Called by the list at its end. When offline it completes the load at once with false, so the
	 * footer does not stay in a loading state.
	 */
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetSalonCommentListData(DRAG_MORE).execute();
		} else {
			salon_comment_list_listview.onLoadMoreComplete(false);
		}
	}

	/**
	 * Sends one like or unlike request for first_pid using the latest formhash. The response is
	 * not read, so the header keeps whatever state the click handler already drew.
	 */
	class DoCommentLike extends AsyncTask<String, String, String> {

		boolean Net = true;
		boolean Liked = false;

		@Override
		protected String doInBackground(String... args) {
			// An argument of "1" means the post was liked before the click, so an unlike request
			// is sent; any other value sends a like request.
			if (args[0].equals("1")) {
				Liked = true;
			} else {
				Liked = false;
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String Url = "";
			if (Liked) {
				Url = CommonUtil.SERVER_IP
						+ "forum.php?mod=postlikecp&op=unlike&pid=" + first_pid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				Url = CommonUtil.SERVER_IP
						+ "forum.php?mod=postlikecp&op=like&pid=" + first_pid
						+ "&formhash=" + formhash + "&androidflag=1";
			}

			jp.makeHttpRequest(Url, "GET", params);
			return null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is destroyed.
		if (salon_comment_list_progress != null) {
			if (salon_comment_list_progress.getVisibility() == View.VISIBLE) {
				salon_comment_list_progress.setVisibility(View.GONE);
			}
		}
	}
}
