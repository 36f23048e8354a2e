/*
 * Shows the paged comment list of one item, identified by the intent's ctid, and lets the
 * signed-in user post to it. GetCommentData fetches a page into the list, DoComment posts a
 * comment and appends it locally, and DoReturnComment posts a reply to the comment in cid and then
 * reloads page 1. All three are AsyncTasks that share this activity's fields, such as the page
 * counters, nextpage, formhash, ctid and cid. Comments appended locally are counted so that the
 * next load-more can drop them before appending the server's page. When the page is opened from a
 * notice, loading starts at the notice's page, refresh walks back toward page 1 and load-more
 * walks forward, until a post clears noticeid and plain paging from page 1 takes over.
 */
package com.mp.fanpian.find;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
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

//影单评论列表页面
public class YingdanComment extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {
	private CommonUtil commonUtil = new CommonUtil(YingdanComment.this);
	private DragListViewNoFooter yingdan_comment_listview;
	/**
	 * Mode passed to GetCommentData: DRAG_INDEX reloads the list or steps to an earlier page, and
	 * DRAG_MORE fetches the following page.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private JSONParser jp;
	/**
	 * Page asked for by the latest GetCommentData. It is written on the background thread, so
	 * onPostExecute reads the task's own copy, loadedPage.
	 */
	private int page = 1;
	/**
	 * In notice mode, the first load selects list position pageselection - 1.
	 */
	private int pageselection = 0;
	/**
	 * In notice mode, onepage is the lowest page loaded so far and twopage the highest. Both start
	 * at the notice's page.
	 */
	private int onepage = 1;
	private int twopage = 2;
	private YingdanCommentAdapter yingdanCommentAdapter;
	private ImageView yingdan_comment_back;
	private RelativeLayout yingdan_comment_pro;
	private EasyProgress yingdan_comment_progress;
	private LinearLayout yingdan_comment_nodata_layout;
	private String uid = "";
	private String username = "";
	// 通知所需传递参数
	private String noticeid = "";
	private String noticetype = "";

	/**
	 * The server's nextpage flag from the latest load. "0" marks the last page and ends load-more.
	 */
	private String nextpage = "";
	/**
	 * formhash from the latest successful load, sent with each post. It stays empty until a load
	 * succeeds.
	 */
	private String formhash = "";
	private String ismymoviespace = "";
	private LinearLayout comment_list_bottom;
	private EditText comment_list_comment_content;
	private Button comment_list_comment_post;
	/**
	 * ctid given by the intent. DoReturnComment sets ctid back to it after posting.
	 */
	private String firstCtid = "";
	private String ctid = "";
	/**
	 * Comment being replied to. When it is non-empty, sending posts a reply instead of a new
	 * comment.
	 */
	private String cid = "";
	/**
	 * True until the first notice-mode load completes, so that load keeps the intent's page
	 * unchanged.
	 */
	private boolean firstLoad = true;
	/**
	 * firstTouch and firstY hold where the current drag started, for showing or hiding the input
	 * bar.
	 */
	private boolean firstTouch = true;
	private float firstY = 0;
	private String cCount = "";
	/**
	 * Comments appended locally since the list was last filled from the server. The next load-more
	 * removes that many rows from the end.
	 */
	public int returnCommentCount = 0;
	/**
	 * Set after a local append. The next onLoadMore consumes it without making a request.
	 */
	private boolean returnState = false;
	/**
	 * firstPage1 is set once page 1 has been loaded in notice mode, which stops further
	 * prepending. firstTop then stops the selection from moving after a refresh.
	 */
	private boolean firstPage1 = false;
	private boolean firstTop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取当前的昼夜模式
		CommonUtil.getNight(this);
		setContentView(R.layout.yingdan_comment);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetCommentData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {

		// An empty uid means nobody is signed in, so sending opens Login. onResume reloads the
		// list once the stored uid changes.
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		username = getSharedPreferences("userinfo", MODE_PRIVATE).getString("username", "");

		firstCtid = ctid = getIntent().getStringExtra("ctid");
		// A noticeid means the page came from a notice. page and pageselection must then be
		// numeric strings, or parseInt throws. For page "3", page, onepage and twopage all start
		// at 3.
		if (getIntent().getStringExtra("noticeid") != null) {
			noticeid = getIntent().getStringExtra("noticeid");
			noticetype = getIntent().getStringExtra("noticetype");
			page = Integer.parseInt(getIntent().getStringExtra("page"));
			twopage = page;
			onepage = page;
			pageselection = Integer.parseInt(getIntent().getStringExtra("pageselection"));
		}
		if (getIntent().getStringExtra("cCount") != null) {
			cCount = getIntent().getStringExtra("cCount");
		}

		yingdan_comment_listview = (DragListViewNoFooter) findViewById(R.id.yingdan_comment_listview);
		yingdan_comment_listview.setOnRefreshListener(this);
		yingdan_comment_back = (ImageView) findViewById(R.id.yingdan_comment_back);
		yingdan_comment_pro = (RelativeLayout) findViewById(R.id.yingdan_comment_pro);
		yingdan_comment_progress = (EasyProgress) findViewById(R.id.yingdan_comment_progress);
		yingdan_comment_nodata_layout = (LinearLayout) findViewById(R.id.yingdan_comment_nodata_layout);

		comment_list_bottom = (LinearLayout) findViewById(R.id.comment_list_bottom);
		comment_list_comment_content = (EditText) findViewById(R.id.comment_list_comment_content);
		comment_list_comment_post = (Button) findViewById(R.id.comment_list_comment_post);

		// The keyboard's send action repeats the post button's checks. Returning false leaves the
		// default editor handling in place.
		comment_list_comment_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (uid.equals("")) {
						startActivity(new Intent(YingdanComment.this, Login.class));
					} else if (comment_list_comment_content.getText().toString().trim().equals("")) {
						Toast.makeText(YingdanComment.this, "请输入内容后进行评论", Toast.LENGTH_SHORT).show();
					} else {
						// Posting leaves notice mode. With noticeid empty, later loads page from 1
						// and send an empty noticeid to the server.
						noticeid = "";
						if (cid.equals("")) {
							if (commonUtil.isNetworkAvailable()) {
								new DoComment().execute();
							}
						} else {
							if (commonUtil.isNetworkAvailable()) {
								new DoReturnComment().execute();
							}
						}
					}
				}
				return false;
			}
		});

		yingdan_comment_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});

		comment_list_comment_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (uid.equals("")) {
					startActivity(new Intent(YingdanComment.this, Login.class));
				} else if (comment_list_comment_content.getText().toString().trim().equals("")) {
					Toast.makeText(YingdanComment.this, "请输入内容后进行评论", Toast.LENGTH_SHORT).show();
				} else {
					noticeid = "";
					if (cid.equals("")) {
						if (commonUtil.isNetworkAvailable()) {
							new DoComment().execute();
						}
					} else {
						if (commonUtil.isNetworkAvailable()) {
							new DoReturnComment().execute();
						}
					}
				}
			}
		});

		// A drag down of more than 30 pixels shows the input bar, and a drag up of more than 30
		// hides it. The start point comes from the first move event, since down events are not
		// handled.
		yingdan_comment_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (firstTouch) {
						firstTouch = false;
						firstY = event.getY();
					}
					if (event.getY() - firstY > 30) {
						if (comment_list_bottom.getVisibility() == View.GONE) {
							Animation bottom_in = AnimationUtils.loadAnimation(YingdanComment.this, R.anim.bottom_to_center);
							comment_list_bottom.startAnimation(bottom_in);
							comment_list_bottom.setVisibility(View.VISIBLE);
						}
					} else if (event.getY() - firstY < -30) {
						if (comment_list_bottom.getVisibility() == View.VISIBLE) {
							Animation bottom_out = AnimationUtils.loadAnimation(YingdanComment.this, R.anim.center_to_bottom);
							comment_list_bottom.startAnimation(bottom_out);
							// The bar becomes GONE only when the slide-out ends, so it stays
							// visible while it animates.
							bottom_out.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									comment_list_bottom.setVisibility(View.GONE);
								}
							});
						}
					}
					break;
				// Lifting or cancelling clears the start point, so the next drag measures from its
				// own first move.
				case MotionEvent.ACTION_UP:
					firstY = 0;
					firstTouch = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					firstY = 0;
					firstTouch = true;
					break;

				}
				// Returning false lets the list keep its own scrolling and pull handling.
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回新增评论时，动态更新数据
		if (resultCode == 566 && data != null) {
			try {
				// The extra "jb" holds one comment as JSON with the same keys the list loader
				// reads. A missing key or bad JSON throws JSONException, and then nothing is
				// added.
				JSONObject jb = new JSONObject(data.getStringExtra("jb"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cid", jb.get("cid"));
				map.put("ctid", jb.get("ctid"));
				map.put("authorid", jb.get("authorid"));
				map.put("name", jb.get("name"));
				map.put("author", jb.get("author"));
				map.put("message", jb.get("message"));
				map.put("dateline", jb.get("dateline"));
				map.put("isliked", jb.get("isliked"));
				map.put("liketimes", jb.get("liketimes"));
				map.put("mcid", jb.get("mcid"));
				map.put("rcid", jb.get("rcid"));
				map.put("ruid", jb.get("ruid"));
				map.put("rusername", jb.get("rusername"));
				map.put("rmessage", jb.get("rmessage"));
				// This needs an adapter, that is, a load must already have created one.
				yingdanCommentAdapter.mList.add(map);
				yingdanCommentAdapter.notifyDataSetChanged();
				if (yingdan_comment_nodata_layout.getVisibility() == View.VISIBLE) {
					yingdan_comment_nodata_layout.setVisibility(View.GONE);
				}
				// The comment is counted as local, so the next load-more drops it before appending
				// the server's page.
				returnCommentCount++;
				returnState = true;
				yingdan_comment_listview.smoothScrollToPosition(yingdanCommentAdapter.mList.size() + 1);

				// cCount is only tracked when the caller passed it. Each new comment raises the
				// adapter's count (which its deletes lower) by one, for example "12" becomes "13",
				// and result 565 sends it back. A non-numeric value throws.
				if (!cCount.equals("")) {
					cCount = yingdanCommentAdapter.cCount = Integer.parseInt(yingdanCommentAdapter.cCount) + 1 + "";
					Intent intent = new Intent();
					intent.putExtra("cCount", cCount);
					YingdanComment.this.setResult(565, intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		// A login or logout on another screen changes the stored uid, and the list is then
		// reloaded from page 1. Right after onCreate the uids match, so no second load starts.
		String tempuid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		if (!uid.equals(tempuid)) {
			uid = tempuid;
			username = getSharedPreferences("userinfo", MODE_PRIVATE).getString("username", "");
			if (commonUtil.isNetworkAvailable()) {
				new GetCommentData(DRAG_INDEX).execute();
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new GetCommentData(DRAG_INDEX).execute();
		} else {
			yingdan_comment_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			// A load-more right after a local append is ended using the last nextpage, without a
			// request. The flag is cleared so the next load-more fetches.
			if (returnState) {
				returnState = false;
				if (nextpage.equals("0")) {
					yingdan_comment_listview.onLoadMoreComplete(true);
				} else {
					yingdan_comment_listview.onLoadMoreComplete(false);
				}
			} else {
				new GetCommentData(DRAG_MORE).execute();
			}
		} else {
			yingdan_comment_listview.onLoadMoreComplete(false);
		}
	}

	class GetCommentData extends AsyncTask<String, String, String> {
		private int index;
		/**
		 * Net becomes false when the request returns no JSON. onPostExecute then only resets the
		 * list's loading states.
		 */
		boolean Net = true;
		private List<Map<String, Object>> mapList;
		/**
		 * The task's own copy of page, since the field can change before onPostExecute runs.
		 */
		private int loadedPage;

		public GetCommentData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... params) {
			// In notice mode after the first load, refresh steps onepage down to no less than 1,
			// and load-more steps twopage up. For a notice on page 3, refreshes ask for 2, 1, 1
			// and load-mores ask for 4, 5. Outside notice mode, refresh asks for page 1 and
			// load-more for page + 1.
			if (!noticeid.equals("")) {
				if (!firstLoad) {
					if (index == DRAG_INDEX) {
						if (onepage > 1) {
							onepage--;
						} else {
							onepage = 1;
						}
						page = onepage;
					} else {
						twopage++;
						page = twopage;
					}
				}
			} else {
				if (index == DRAG_INDEX) {
					page = 1;
				} else {
					page++;
				}
			}
			loadedPage = page;
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> param = new ArrayList<NameValuePair>();

			String GetDataUrl = "";
			GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=view&op=comment&ctid=" + ctid + "&androidflag=1&noticeid=" + noticeid + "&noticetype=" + noticetype + "&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", param);
			// A failed load-more undoes its page step, so the same page is asked for again. A
			// refresh keeps its step.
			if (json == null) {
				Net = false;
				if (index == DRAG_MORE && noticeid.equals("")) {
					page--;
				} else if (index == DRAG_MORE) {
					twopage--;
				}
				return null;
			} else {
				// result stays empty for a normal page. It carries data.result only when the page
				// could not be parsed, and "-1" closes the screen as a deleted item.
				String result = "";
				try {
					JSONObject datajson = json.getJSONObject("data");
					nextpage = datajson.get("nextpage").toString();
					formhash = datajson.getString("formhash");
					JSONArray listjsonarray = datajson.getJSONArray("list");
					for (int i = 0; i < listjsonarray.length(); i++) {
						JSONObject jb = listjsonarray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();

						map.put("cid", jb.get("cid"));
						map.put("ctid", jb.get("ctid"));
						map.put("authorid", jb.get("authorid"));
						map.put("name", jb.get("name"));
						map.put("author", jb.get("author"));
						map.put("message", jb.get("message"));
						map.put("dateline", jb.get("dateline"));
						map.put("isliked", jb.get("isliked"));
						map.put("liketimes", jb.get("liketimes"));
						map.put("mcid", jb.get("mcid"));
						map.put("rcid", jb.get("rcid"));
						map.put("ruid", jb.get("ruid"));
						map.put("rusername", jb.get("rusername"));
						map.put("rmessage", jb.get("rmessage"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					// Only a load-more that produced no items is undone. Items parsed before the
					// failure are still shown.
					if (index == DRAG_MORE && mapList.isEmpty() && noticeid.equals("")) {
						page--;
					} else if (index == DRAG_MORE && mapList.isEmpty()) {
						twopage--;
					}
					try {
						result = json.getJSONObject("data").getString("result");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			yingdan_comment_progress.setVisibility(View.GONE);
			if (Net) {
				// A "-1" result closes the page, but the rest of this method still runs on the
				// closing activity.
				if (result.equals("-1")) {
					Toast.makeText(YingdanComment.this, "该影单已删除", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}

				if (index == DRAG_INDEX) {
					// On a refresh, an empty page shows the no-data layout. On the first success
					// the loading overlay fades out and the list fades in.
					if (mapList.size() == 0) {
						yingdan_comment_nodata_layout.setVisibility(View.VISIBLE);
					} else {
						yingdan_comment_nodata_layout.setVisibility(View.GONE);
					}
					if (yingdan_comment_pro.getVisibility() == View.VISIBLE) {
						Animation have_none = AnimationUtils.loadAnimation(YingdanComment.this, R.anim.alpha_have_none);
						yingdan_comment_pro.setAnimation(have_none);
						yingdan_comment_pro.startAnimation(have_none);
						yingdan_comment_pro.setVisibility(View.GONE);
					}
					if (yingdan_comment_listview.getVisibility() == View.GONE) {
						Animation none_have = AnimationUtils.loadAnimation(YingdanComment.this, R.anim.alpha_none_have);
						yingdan_comment_listview.setAnimation(none_have);
						yingdan_comment_listview.startAnimation(none_have);
						yingdan_comment_listview.setVisibility(View.VISIBLE);
					}
					// In notice mode with a list already shown, a refresh carries an earlier page.
					// It goes in front of the current rows, but only before page 1 has been
					// reached and only when nextpage is "1". In all other cases a new adapter
					// replaces the whole list.
					if (yingdanCommentAdapter != null && !noticeid.equals("")) {
						if (!noticeid.equals("")) {
							if (!firstPage1) {
								if (nextpage.equals("1")) {
									yingdanCommentAdapter.mList.addAll(0, mapList);
								}
							}
							// Reaching page 1 stops further prepending, since onepage cannot go
							// lower.
							if (loadedPage == 1) {
								firstPage1 = true;
							}
						} else {
							yingdanCommentAdapter.mList = mapList;
						}
						yingdanCommentAdapter.notifyDataSetChanged();
					} else {
						// The adapter's count is kept over the intent's value once an adapter
						// exists.
						yingdanCommentAdapter = new YingdanCommentAdapter(YingdanComment.this, mapList, formhash, yingdanCommentAdapter == null ? cCount : yingdanCommentAdapter.cCount);
						yingdan_comment_listview.setAdapter(yingdanCommentAdapter);
						// The comments added locally went with the old list.
						returnCommentCount = 0;
					}
					yingdan_comment_listview.onRefreshComplete();
					// nextpage "0" closes load-more, and any other value leaves it open.
					if (nextpage.equals("0")) {
						yingdan_comment_listview.onLoadMoreComplete(true);
					} else {
						yingdan_comment_listview.onLoadMoreComplete(false);
					}
					if (!noticeid.equals("")) {
						// The first notice-mode load selects the row given by the notice. If that
						// load was page 1, no later refresh moves the selection.
						if (firstLoad) {
							firstLoad = false;
							if (loadedPage == 1) {
								firstPage1 = true;
								firstTop = true;
							}
							yingdan_comment_listview.setSelection(pageselection - 1);
						} else {
							// Until page 1 has been shown, each refresh selects the position equal
							// to the number of rows on screen, instead of leaving the view at the
							// prepended top.
							if (!firstTop) {
								yingdan_comment_listview.setSelection(yingdan_comment_listview.getChildCount());
							}
							if (firstPage1) {
								firstTop = true;
							}
						}
					}
				} else {
					// Locally appended comments are removed from the end first. With two added,
					// the last two rows are removed, and then the new page is appended.
					if (returnCommentCount > 0) {
						for (int i = 0; i < returnCommentCount; i++) {
							yingdanCommentAdapter.mList.remove(yingdanCommentAdapter.mList.size() - 1);
						}
						returnCommentCount = 0;
					}
					yingdanCommentAdapter.mList.addAll(mapList);
					yingdanCommentAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						yingdan_comment_listview.onLoadMoreComplete(true);
					} else {
						yingdan_comment_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// Both pull states are reset so the list can be pulled again, and
				// CommonUtil.setNetworkMethod handles the missing response.
				yingdan_comment_listview.onRefreshComplete();
				yingdan_comment_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(YingdanComment.this);
			}
		}
	}

	class DoReturnComment extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("formhash", formhash));
			param.add(new BasicNameValuePair("ctid", ctid));
			param.add(new BasicNameValuePair("rcid", cid));
			param.add(new BasicNameValuePair("message", comment_list_comment_content.getText().toString()));
			String UrlString = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=comment&op=add&ctid=" + ctid + "&rcid=" + cid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(UrlString, "POST", param);
			// An empty string stands for no response. The JSON parse in onPostExecute then fails,
			// and the reply counts as not sent.
			return json == null ? "" : json.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// ctid and cid are reset whatever the outcome, so the next send posts a plain comment
			// to the original item.
			ctid = firstCtid;
			cid = "";
			boolean success = false;
			try {
				success = new JSONObject(result).getJSONObject("data").getString("result").equals("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The count rises only when data.result is "1", in the same way as for result 566.
			if (success && !cCount.equals("")) {
				cCount = yingdanCommentAdapter.cCount = Integer.parseInt(yingdanCommentAdapter.cCount) + 1 + "";
				Intent intent = new Intent();
				intent.putExtra("cCount", cCount);
				YingdanComment.this.setResult(565, intent);
			}
			comment_list_comment_content.setText("");
			comment_list_comment_content.setHint("说说你的看法");
			CommonUtil.hiddenSoftKeyBoard(comment_list_comment_content);

			// The reply is not appended locally. Page 1 is loaded instead, which replaces the
			// adapter and sets returnCommentCount back to 0.
			if (commonUtil.isNetworkAvailable()) {
				new GetCommentData(DRAG_INDEX).execute();
			}
		}
	}

	class DoComment extends AsyncTask<String, String, String> {
		private ProgressDialog pd;
		private String returnCid = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Outside taps do not dismiss the dialog while the post runs.
			pd = new ProgressDialog(YingdanComment.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("评论中...");
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("formhash", formhash));
			param.add(new BasicNameValuePair("ctid", ctid));
			param.add(new BasicNameValuePair("message", comment_list_comment_content.getText().toString()));
			String UrlString = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=comment&op=add&ctid=" + ctid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(UrlString, "POST", param);
			// result stays empty when no response came or data.result could not be read, and
			// onPostExecute then reports failure. returnCid stays empty if only cid is missing.
			String result = "";
			if (json == null) {
				return result;
			}
			try {
				JSONObject datajson = json.getJSONObject("data");
				result = datajson.getString("result");
				returnCid = datajson.getString("cid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Only "1" counts as success. The comment is then added to the list from local data
			// with a "1秒前" time, and the page is not reloaded unless no list was loaded yet.
			if (result.equals("1")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cid", returnCid);
				map.put("ctid", ctid);
				map.put("authorid", uid);
				map.put("name", "");
				map.put("author", username);
				map.put("message", comment_list_comment_content.getText().toString());
				map.put("dateline", "1秒前");
				map.put("isliked", "0");
				map.put("liketimes", "0");
				map.put("mcid", "");
				map.put("rcid", "");
				map.put("ruid", "");
				map.put("rusername", "");
				map.put("rmessage", "");
				// With no list yet (the first load failed), the list is loaded now, this comment with it.
				if (yingdanCommentAdapter == null) {
					yingdanCommentAdapter = new YingdanCommentAdapter(YingdanComment.this, null, formhash, cCount);
					new GetCommentData(DRAG_INDEX).execute();
				}
				yingdanCommentAdapter.mList.add(map);
				yingdanCommentAdapter.notifyDataSetChanged();
				// The comment is counted as local for the next load-more, and returnState lets
				// that load-more end without a request.
				returnCommentCount++;
				returnState = true;
				yingdan_comment_listview.smoothScrollToPosition(yingdanCommentAdapter.mList.size() + 1);

				comment_list_comment_content.setText("");
				CommonUtil.hiddenSoftKeyBoard(comment_list_comment_content);

				if (!cCount.equals("")) {
					// The same count update as for result 566, applied after a successful post.
					cCount = yingdanCommentAdapter.cCount = Integer.parseInt(yingdanCommentAdapter.cCount) + 1 + "";
					Intent intent = new Intent();
					intent.putExtra("cCount", cCount);
					YingdanComment.this.setResult(565, intent);
				}

				if (yingdan_comment_nodata_layout.getVisibility() == View.VISIBLE) {
					yingdan_comment_nodata_layout.setVisibility(View.GONE);
				}

			} else {
				// On failure the typed text stays in the box for another try.
				Toast.makeText(YingdanComment.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the page is destroyed.
		if (yingdan_comment_progress != null && yingdan_comment_progress.getVisibility() == View.VISIBLE) {
			yingdan_comment_progress.setVisibility(View.GONE);
		}
	}
}
