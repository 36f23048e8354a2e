/*
 * Shows one post, identified by tid, as a square image with a title, an intro text, a like count
 * and a comment count. The tid comes from the "tid" extra, or else from MyApplication.activityId.
 * When the intent also carries "formhash", the screen is filled at once from the extras. GetTaici
 * then fetches the thread and stores its fields in the activity's strings. On success it refreshes
 * the like state and counts and attaches the like, comment and more listeners, so those taps do
 * nothing until a fetch succeeds. Liking updates the screen at once, and DoLike sends the like or
 * unlike request in the background.
 */
package com.mp.fanpian.right;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.find.FindPop;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindTaici extends SwipeBackActivity {

	private ImageView find_taici_image;
	private ImageView find_taici_like_image;
	private LinearLayout find_taici_like_layout;
	private LinearLayout find_taici_comment_layout;
	private LinearLayout find_taici_more;
	private TextView find_taici_like_count;
	private TextView find_taici_comment_count;
	private TextView find_taici_desc;
	private TextView find_taici_title;
	private RelativeLayout find_taici_layout_out;
	private LinearLayout find_taici_layout;
	private RelativeLayout find_taici_image_layout;
	private View find_taici_view;
	
	/**
	 * Holds the signed-in user id read when the screen opens; onResume compares the stored id
	 * against it to decide whether to refetch.
	 */
	private String tid = "";
	private String uid = "";

	/**
	 * Post fields filled from intent extras or by GetTaici, then passed on to FindPop; formhash
	 * also goes into every like request.
	 */
	private String formhash = "";
	private String subject = "";
	private String intro = "";
	private String isliked = "";
	private String image = "";
	private String movietid = "";
	private String liketimes = "";
	private String replies = "";
	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.find_taici);
		overridePendingTransition(R.anim.alpha_none_have,
				R.anim.alpha_have_have);

		jp = new JSONParser(this);

		initAttr();

		// Without a network the post isn't fetched here, so the listeners stay unset unless a
		// later onResume fetch succeeds.
		if (commonUtil.isNetworkAvailable()) {
			new GetTaici().execute();
		}

	}

	private void initAttr() {

		Intent intent = getIntent();
		
		// Prefers the tid extra. Without it, the id comes from MyApplication.activityId, and an
		// empty value finishes the activity.
		if (getIntent().getStringExtra("tid") != null) {
			tid = getIntent().getStringExtra("tid");
		} else {
			if (MyApplication.activityId.equals("")) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
			tid = MyApplication.activityId;
		}

		SharedPreferences settings = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		uid = settings.getString("uid", "");
		
		find_taici_image = (ImageView) findViewById(R.id.find_taici_image);
		find_taici_like_image = (ImageView) findViewById(R.id.find_taici_like_image);
		find_taici_like_layout = (LinearLayout) findViewById(R.id.find_taici_like_layout);
		find_taici_comment_layout = (LinearLayout) findViewById(R.id.find_taici_comment_layout);
		find_taici_more = (LinearLayout) findViewById(R.id.find_taici_more);
		find_taici_desc = (TextView) findViewById(R.id.find_taici_desc);
		find_taici_desc.setMovementMethod(new ScrollingMovementMethod());
		find_taici_title = (TextView) findViewById(R.id.find_taici_title);
		find_taici_layout_out = (RelativeLayout) findViewById(R.id.find_taici_layout_out);
		find_taici_layout = (LinearLayout) findViewById(R.id.find_taici_layout);
		find_taici_image_layout = (RelativeLayout) findViewById(R.id.find_taici_image_layout);
		find_taici_view = findViewById(R.id.find_taici_view);

		find_taici_like_count = (TextView) findViewById(R.id.find_taici_like_count);
		find_taici_comment_count = (TextView) findViewById(R.id.find_taici_comment_count);

		// Both the image area and the overlay view become squares of screen width, e.g. 1080 by
		// 1080 on a display 1080 pixels wide.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		ViewGroup.LayoutParams lp = find_taici_image_layout.getLayoutParams();
		lp.width = mScreenWidth;
		lp.height = mScreenWidth;
		
		
		ViewGroup.LayoutParams lp2 = find_taici_view.getLayoutParams();
		lp2.width = mScreenWidth;
		lp2.height = mScreenWidth;

		find_taici_layout_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the screen was opened without a tid extra while MyApplication.appStart is
				// false, closing it launches IndexTab so the main screen comes up.
				if (getIntent().getStringExtra("tid") == null && !MyApplication.appStart) {
					Intent mainIntent = new Intent(FindTaici.this, IndexTab.class);
					startActivity(mainIntent);
				}
				finish();
				overridePendingTransition(R.anim.alpha_have_have,
						R.anim.alpha_have_none);
			}
		});

		// A "formhash" extra marks a caller that already has the post data. The image, title,
		// intro and like state are shown before any fetch, and GetTaici later leaves the image,
		// title and intro alone.
		if (intent.getStringExtra("formhash") != null) {
			formhash = intent.getStringExtra("formhash");
			subject = intent.getStringExtra("subject");
			intro = intent.getStringExtra("intro");
			isliked = intent.getStringExtra("isliked");
			liketimes = intent.getStringExtra("liketimes");
			replies = intent.getStringExtra("replies");
			image = intent.getStringExtra("image");
			
			find_taici_image.setImageResource(R.drawable.empty_photo);
			ImageLoader.getInstance().loadImage(image, find_taici_image,
					true);
			find_taici_title.setText(Html.fromHtml("— — " + subject));
			find_taici_desc.setText(intro);
			

			// The like icon's tag records the current state as "1" or "0"; the like handler reads
			// it to decide which way to toggle.
			if (isliked.equals("1")) {
				find_taici_like_image.setImageResource(R.drawable.salon_liked_bai);
				find_taici_like_image.setTag("1");
			} else {
				find_taici_like_image.setImageResource(R.drawable.salon_like_bai);
				find_taici_like_image.setTag("0");
			}

			find_taici_like_count.setText(liketimes);
			find_taici_comment_count.setText(replies);
		}
		
		
	}

	@Override
	public void onBackPressed() {
		// Applies the same return-to-IndexTab rule as the outside tap, after the default back
		// handling has finished the activity.
		super.onBackPressed();
		if (getIntent().getStringExtra("tid") == null && !MyApplication.appStart) {
			Intent mainIntent = new Intent(FindTaici.this, IndexTab.class);
			startActivity(mainIntent);
		}
		overridePendingTransition(R.anim.alpha_have_have, R.anim.alpha_have_none);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		String myid = settings.getString("uid", "");
		// Refetches only when the stored uid differs from the one read at creation, as after
		// logging in or out elsewhere.
		if (!uid.equals(myid)) {
			if (commonUtil.isNetworkAvailable()) {
				new GetTaici().execute();
			}
		}
	}

	/**
	 * Net is false when no response arrives or when the reply lacks a field. The related movie
	 * comes as "[]" when there is none, and then movietid keeps its earlier value.
	 */
	class GetTaici extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... params) {
			// Building Parameters
			List<NameValuePair> paramsx = new ArrayList<NameValuePair>();
			// A plain GET with the tid and androidflag in the query; paramsx stays empty.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid="
					+ tid + "&androidflag=1";

			JSONObject json = jp.makeHttpRequest(url, "GET", paramsx);
			if (json == null) {
				Net = false;
			} else {
				try {
					// Fields are read in order. A JSONException partway through leaves the earlier
					// fields overwritten and the later ones at their old values, while Net turns
					// false.
					JSONObject data = json.getJSONObject("data");

					formhash = data.getString("formhash");
					isliked = data.getString("isliked");
					subject = data.getString("subject");
					liketimes = data.getString("liketimes");
					replies = data.getString("replies");

					JSONArray details = data.getJSONArray("details");
					// The intro is the first details entry's message; an empty details array
					// throws and counts as a failed fetch.
					JSONObject detailsdata = details.getJSONObject(0);
					intro = detailsdata.getString("message");

					JSONObject moviedata = data
							.getJSONObject("movielinesdata");
					// The image path in the reply is joined to SERVER_IP to form the URL the
					// loader uses.
					image = CommonUtil.SERVER_IP + moviedata.getString("image");
					
					if (!data.get("specialrelatedmoviedata").toString().equals("[]")) {
						JSONObject specialrelatedmoviedata = data
								.getJSONObject("specialrelatedmoviedata");
						movietid  = specialrelatedmoviedata.getString("tid");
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
			if (Net) {
				// With no formhash extra nothing has been shown yet, so the image, title and intro
				// come from the reply. The intro is parsed as HTML here, unlike the plain text set
				// from extras.
				if (getIntent().getStringExtra("formhash") == null) {
					ImageLoader.getInstance().loadImage(image,
							find_taici_image, true);
					find_taici_title.setText(Html.fromHtml("— — " + subject));
					find_taici_desc.setText(Html.fromHtml(intro));
				}
				if (isliked.equals("1")) {
					find_taici_like_image.setImageResource(R.drawable.salon_liked_bai);
					find_taici_like_image.setTag("1");
				} else {
					find_taici_like_image.setImageResource(R.drawable.salon_like_bai);
					find_taici_like_image.setTag("0");
				}

				find_taici_like_count.setText(liketimes);
				find_taici_comment_count.setText(replies);

				// Handlers are attached only after a successful fetch, so formhash and the other
				// fields hold the reply's values when they run.
				find_taici_like_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences settings = getSharedPreferences(
								"userinfo", Activity.MODE_PRIVATE);
						String myid = settings.getString("uid", "");
						if (myid.equals("")) {
							startActivity(new Intent(FindTaici.this,
									Login.class));
						} else {
							// When offline, the tap opens the network prompt and leaves the icon
							// and count unchanged.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(FindTaici.this);
								return;
							}
							// Tag "1" means the post is currently liked, so this branch unlikes
							// it. The displayed count is parsed and lowered, e.g. "12" becomes 11,
							// and the new count and state are copied to MyApplication.
							if (find_taici_like_image.getTag().toString().equals("1")) {
								find_taici_like_image
										.setImageResource(R.drawable.salon_like_bai);
								find_taici_like_image.setTag("0");
								int count = Integer
										.parseInt(find_taici_like_count
												.getText().toString()) - 1;
								find_taici_like_count
										.setText(count + "");
								MyApplication.clickCount = count;
								MyApplication.clickisLiked = "0";
								if (commonUtil.isNetworkAvailable()) {
									// DoLike takes "1" to send unlike and "0" to send like, the
									// reverse of the tag values.
									new DoLike("1", tid)
											.execute();
								}
							} else {
								find_taici_like_image
										.setImageResource(R.drawable.salon_liked_bai);
								find_taici_like_image.setTag("1");
								int count = Integer
										.parseInt(find_taici_like_count
												.getText().toString()) + 1;
								find_taici_like_count
										.setText(count + "");
								MyApplication.clickCount = count;
								MyApplication.clickisLiked = "1";
								if (commonUtil.isNetworkAvailable()) {
									new DoLike("0", tid)
											.execute();
								}
							}
						}
					}
				});

				find_taici_comment_layout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent inviteIntent = new Intent(FindTaici.this,
										SalonComment.class);
								inviteIntent.putExtra("tid", tid);
								startActivity(inviteIntent);
							}
						});

				find_taici_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// movietid stays empty unless a reply has named a related movie.
						new FindPop(FindTaici.this, movietid, "taici",
								formhash, "", tid, subject, intro, image, "",
								null, 0, "");

					}
				});
			} else {
				// A failed or unparsable fetch shows the network prompt and attaches no listeners.
				CommonUtil.setNetworkMethod(FindTaici.this);
			}
		}

	}

	/**
	 * Sends a like or unlike for a thread and ignores the reply, so the change already made on
	 * screen stays even if the request fails.
	 */
	class DoLike extends AsyncTask<String, String, String> {
		String state = "";
		/**
		 * Shadows the activity's tid with the value passed in; formhash is still read from the
		 * activity.
		 */
		String tid = "";

		public DoLike(String state, String tid) {
			this.state = state;
			this.tid = tid;
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> paramsx = new ArrayList<NameValuePair>();
			String url = "";
			// State "0" picks op=like and any other value picks op=unlike; both carry the
			// activity's formhash.
			if (state.equals("0")) {
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
			jp.makeHttpRequest(url, "GET", paramsx);
			return null;
		}
	}
}
