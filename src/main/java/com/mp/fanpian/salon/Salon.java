/*
 * Shows one featured salon fetched from the collection channel endpoint, using only the first
 * entry of the response list. GetSalon fills the string fields in the background, and
 * onPostExecute copies them into the views and attaches the follow, body and share click handlers.
 * Follow taps change the icon, tag and count at once, then send a SalonFollow task with the
 * current formhash. The follow image's tag ("1" for followed, "0" for not) holds the shown state.
 * onResume updates that state from MyApplication.salonFollowState after a return from SalonDetail,
 * and reloads the salon when the stored uid has changed.
 */
package com.mp.fanpian.salon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Salon extends SwipeBackActivity {

	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageView salon_back;
	private ImageView salon_image;
	private ImageView salon_follow_image;
	private TextView salon_past;
	private TextView salon_title;
	private TextView salon_author;
	private TextView salon_message;
	private TextView salon_follow_count;
	private TextView salon_part_count;
	private LinearLayout salon_follow_layout;
	private LinearLayout salon_part_layout;
	private RelativeLayout salon_pro;
	private EasyProgress salon_progress;
	private RelativeLayout salon_body_layout;
	private JSONParser jp;
	private ImageView salon_share;

	/**
	 * Read from each response and passed to every SalonFollow request made from this screen.
	 */
	private String formhash = "";
	private String ctid = "";
	private String name = "";
	private String threadnum = "";
	private String follownum = "";
	private String desc = "";
	private String founderuid = "";
	private String founderusername = "";
	private String issue = "";
	private String isfollowed = "";
	private String icon = "";
	/**
	 * The uid seen at the last load. onResume compares it with the stored value to detect a login
	 * or logout and fetch again.
	 */
	private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.salon);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetSalon().execute();
		}

	}

	private void initAttr() {
		// Read from the "userinfo" preferences, with an empty string when no uid is stored.
		uid = this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		salon_back = (ImageView) findViewById(R.id.salon_back);
		salon_image = (ImageView) findViewById(R.id.salon_image);
		salon_follow_image = (ImageView) findViewById(R.id.salon_follow_image);
		salon_past = (TextView) findViewById(R.id.salon_past);
		salon_title = (TextView) findViewById(R.id.salon_title);
		salon_author = (TextView) findViewById(R.id.salon_author);
		salon_message = (TextView) findViewById(R.id.salon_message);
		salon_follow_count = (TextView) findViewById(R.id.salon_follow_count);
		salon_part_count = (TextView) findViewById(R.id.salon_part_count);
		salon_follow_layout = (LinearLayout) findViewById(R.id.salon_follow_layout);
		salon_part_layout = (LinearLayout) findViewById(R.id.salon_part_layout);
		salon_pro = (RelativeLayout) findViewById(R.id.salon_pro);
		salon_progress = (EasyProgress) findViewById(R.id.salon_progress);
		salon_body_layout = (RelativeLayout) findViewById(R.id.salon_body_layout);
		salon_share = (ImageView) findViewById(R.id.salon_share);

		salon_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});

		salon_past.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Salon.this, SalonPast.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// fromSalon is set when SalonDetail is opened from this screen. salonFollowState carries
		// the follow state back from there, and "-1" is treated as nothing to apply.
		if (MyApplication.fromSalon) {
			if (!MyApplication.salonFollowState.equals("-1")) {
				// The change is applied only when the shown state differs, so the count moves
				// once. For example, with tag "0", state "1" and count 12, the count becomes 13.
				if (!salon_follow_image.getTag().toString().equals(MyApplication.salonFollowState)) {
					if (MyApplication.salonFollowState.equals("1")) {
						salon_follow_image.setImageResource(R.drawable.salon_followed);
						salon_follow_image.setTag("1");
						int a = Integer.parseInt(salon_follow_count.getText().toString()) + 1;
						salon_follow_count.setText(a + "");
					} else {
						salon_follow_image.setImageResource(R.drawable.salon_follow);
						salon_follow_image.setTag("0");
						int a = Integer.parseInt(salon_follow_count.getText().toString()) - 1;
						salon_follow_count.setText(a + "");
					}
				}
				// This is reset to "-1" so the same change is not applied again on the next
				// resume.
				MyApplication.salonFollowState = "-1";
			}
			MyApplication.fromSalon = false;
		}

		String uid_temp = this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		// A changed uid, for example after logging in through the follow button, triggers a fresh
		// load so isfollowed matches the current user. uid is updated only when a request actually
		// starts, so when offline the check repeats on the next resume.
		if (!uid.equals(uid_temp)) {
			if (commonUtil.isNetworkAvailable()) {
				uid = this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
				new GetSalon().execute();
			}
		}

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (salon_progress != null) {
			if (salon_progress.getVisibility() == View.VISIBLE) {
				salon_progress.setVisibility(View.GONE);
			}
		}
	}

	class GetSalon extends AsyncTask<String, String, String> {

		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only the first entry of this endpoint's salon list is used.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=collection&op=channel&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					// An empty list throws here. The fields keep their previous values, initially
					// "", and onPostExecute treats it like a failed request.
					JSONObject detail = data.getJSONArray("list").getJSONObject(0);
					ctid = detail.getString("ctid");
					name = detail.getString("name");
					threadnum = detail.getString("threadnum");
					follownum = detail.getString("follownum");
					desc = detail.getString("desc");
					founderuid = detail.getString("founderuid");
					founderusername = detail.getString("founderusername");
					issue = detail.getString("issue");
					isfollowed = detail.getString("isfollowed");
					icon = CommonUtil.SERVER_IP + detail.getString("icon");
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is handled like a network failure, so the views are left
					// unfilled and setNetworkMethod is called.
					Net = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is hidden whatever the outcome, but the salon_pro cover is removed only
			// after a successful load.
			salon_progress.setVisibility(View.GONE);
			if (Net) {
				salon_pro.setVisibility(View.GONE);
				// The placeholder is shown first, then replaced by the image loaded from the icon
				// URL.
				salon_image.setImageResource(R.drawable.empty_photo);
				ImageLoader.getInstance().loadImage(icon, salon_image, true);
				salon_title.setText(name);
				salon_author.setText(founderusername);
				salon_message.setText(desc);
				salon_follow_count.setText(follownum);
				salon_part_count.setText(threadnum);
				// The tag mirrors isfollowed so the click handler and onResume can read the follow
				// state without another request.
				if (isfollowed.equals("1")) {
					salon_follow_image.setImageResource(R.drawable.salon_followed);
					salon_follow_image.setTag("1");
				} else {
					salon_follow_image.setImageResource(R.drawable.salon_follow);
					salon_follow_image.setTag("0");
				}
				salon_follow_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The uid is read again at click time, so a login made after the load
						// counts. An empty uid opens Login and does not toggle the follow state.
						String uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
						if (uid.equals("")) {
							startActivity(new Intent(Salon.this, Login.class));
						} else {
							// If followed, this branch unfollows and sends "1" as SalonFollow's
							// second argument; the other branch follows and sends "0". The count
							// changes before the request returns, for example from 12 to 11.
							if (salon_follow_image.getTag().toString().equals("1")) {
								salon_follow_image.setImageResource(R.drawable.salon_follow);
								salon_follow_image.setTag("0");
								int a = Integer.parseInt(salon_follow_count.getText().toString()) - 1;
								salon_follow_count.setText(a + "");
								SalonFollow salonFollow = new SalonFollow(Salon.this, "1", ctid, formhash);
								salonFollow.execute();
							} else {
								salon_follow_image.setImageResource(R.drawable.salon_followed);
								salon_follow_image.setTag("1");
								int a = Integer.parseInt(salon_follow_count.getText().toString()) + 1;
								salon_follow_count.setText(a + "");
								SalonFollow salonFollow = new SalonFollow(Salon.this, "0", ctid, formhash);
								salonFollow.execute();
							}
						}
					}
				});

				salon_body_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This flag tells onResume that a follow state coming back from
						// SalonDetail may need to be applied.
						MyApplication.fromSalon = true;
						Intent intent = new Intent(Salon.this, SalonDetail.class);
						intent.putExtra("ctid", ctid);
						startActivity(intent);
					}
				});

				salon_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The share popup receives the name, the description, the icon URL and a
						// view URL built from ctid.
						new SharePopup(Salon.this, name, desc, icon, CommonUtil.SERVER_IP + "forum.php?mod=collection&action=view&ctid=" + ctid);
					}
				});
			} else {
				CommonUtil.setNetworkMethod(Salon.this);
			}
		}
	}
}
