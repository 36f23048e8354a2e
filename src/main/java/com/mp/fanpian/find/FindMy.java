/*
 * Shows the signed-in user's profile header (avatar, name, gender icon, intro, want and watched
 * counts) above a list view, with header cells that open other screens or the login screen. The
 * user id and name come from the "userinfo" shared preferences; onResume and invisibleOnScreen
 * compare the stored id with the cached field and redraw the header when it differs, then refresh
 * profile details in the background. The AsyncTask inner classes write activity fields on a worker
 * thread, and onPostExecute reads them on the UI thread. The create dialog posts the formhash last
 * stored by GetFindMyData, and a successful create reloads the first page of that list.
 */
package com.mp.fanpian.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.salon.MySalonBack;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.userinfo.MyComments2;
import com.mp.fanpian.userinfo.MyLikes2;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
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

public class FindMy extends Activity {
	private JSONParser jp;

	private LinearLayout find_my_header_myyingdan;
	private LinearLayout find_my_header_salon;
	private LinearLayout find_my_header_cache;
	private LinearLayout find_my_header_set;
	private LinearLayout find_my_header_liked;

	private View header;
	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageLoader imageLoader;
	private ListView find_my_listview;
	/**
	 * Starts as the adapter's backing list; each GetFindMyData run replaces this field with a
	 * fresh list holding only the page it fetched, so after a load it is no longer the adapter's
	 * list object.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private FindMyAdapter findMyAdapter;

	/**
	 * Current page of the collection list; DRAG_INDEX makes GetFindMyData reset it to 1, and any
	 * other index (DRAG_MORE) advances it by one and appends.
	 */
	private int page = 1;
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;

	/**
	 * Filled from the collection response; formhash is handed to a newly built adapter and sent
	 * back with the create request.
	 */
	private String nextpage = "0";
	private String follownum = "";
	private String collectupdatenum = "";
	private String createnum = "";
	private String formhash = "";

	private ImageView find_my_header_photo;
	private TextView find_my_header_name;
	private TextView find_my_header_intro;
	private ImageView find_my_header_sex;
	private RelativeLayout find_my_header_want;
	private RelativeLayout find_my_header_looked;
	private RelativeLayout find_my_header_photo_layout;
	private TextView find_my_header_want_count;
	private TextView find_my_header_looked_count;

	/**
	 * An empty uid means no stored user; several header cells test for it and open Login instead
	 * of their own screen.
	 */
	private String uid = "";
	private String username = "";
	/**
	 * Set by GetMyInfo and passed on as the "mynumber" extra; they stay empty until that task has
	 * finished once.
	 */
	private String countthreadlike = "";
	private String countreply = "";
	private String intro = "";
	private String gender = "";

	/**
	 * Lets a tap on the cache cell start DownLoadActivity only once until onResume or
	 * invisibleOnScreen sets it back to true, so quick repeated taps do not stack screens.
	 */
	boolean cacheClickState = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.find_my);

		jp = new JSONParser(this);

		// Must run before setAdapter below: it looks up the list view and adds the header to it,
		// and ListView only accepts header views before an adapter is set on older platform
		// versions.
		initAttr();
		// Built with an empty formhash; GetFindMyData swaps in rows later without rebuilding the
		// adapter, since findMyAdapter is no longer null.
		findMyAdapter = new FindMyAdapter(this, mapList, "");
		find_my_listview.setAdapter(findMyAdapter);
	}

	/**
	 * Order matters: the list view must be found before initHeader adds the header to it, and
	 * initHeaderData needs the header views that initHeader looks up.
	 */
	private void initAttr() {
		imageLoader = ImageLoader.getInstance();
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		find_my_listview = (ListView) findViewById(R.id.find_my_listview);
		initHeader();
		initHeaderData();
	}

	private void initHeader() {
		// Inflated with no parent because ListView.addHeaderView attaches it below.
		header = LayoutInflater.from(this).inflate(R.layout.find_my_header,
				null);
		find_my_header_photo_layout = (RelativeLayout) header
				.findViewById(R.id.find_my_header_photo_layout);
		find_my_header_photo = (ImageView) header
				.findViewById(R.id.find_my_header_photo);
		find_my_header_sex = (ImageView) header
				.findViewById(R.id.find_my_header_sex);
		find_my_header_name = (TextView) header
				.findViewById(R.id.find_my_header_name);
		find_my_header_intro = (TextView) header
				.findViewById(R.id.find_my_header_intro);
		find_my_header_want = (RelativeLayout) header
				.findViewById(R.id.find_my_header_want);
		find_my_header_want_count = (TextView) header
				.findViewById(R.id.find_my_header_want_count);
		find_my_header_looked_count = (TextView) header
				.findViewById(R.id.find_my_header_looked_count);
		find_my_header_looked = (RelativeLayout) header
				.findViewById(R.id.find_my_header_looked);

		find_my_header_salon=(LinearLayout) header.findViewById(R.id.find_my_header_salon);
		find_my_header_myyingdan = (LinearLayout) header
				.findViewById(R.id.find_my_header_myyingdan);
		find_my_header_cache = (LinearLayout) header
				.findViewById(R.id.find_my_header_cache);
		find_my_header_liked = (LinearLayout) header
				.findViewById(R.id.find_my_header_liked);
		find_my_header_set = (LinearLayout) header
				.findViewById(R.id.find_my_header_set);

		// Each cell gets its own DoClickListener instance; the listener switches on the view id,
		// so the shared code routes every tap.
		find_my_header_want.setOnClickListener(new DoClickListener());
		find_my_header_looked.setOnClickListener(new DoClickListener());
		find_my_header_salon.setOnClickListener(new DoClickListener());
		find_my_header_myyingdan.setOnClickListener(new DoClickListener());
		find_my_header_cache.setOnClickListener(new DoClickListener());
		find_my_header_liked.setOnClickListener(new DoClickListener());
		find_my_header_photo_layout.setOnClickListener(new DoClickListener());
		find_my_header_set.setOnClickListener(new DoClickListener());

		find_my_listview.addHeaderView(header);
	}

	protected void onResume() {
		super.onResume();
		cacheClickState=true;
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Detects a login or logout done elsewhere: for example the field holds "" and the
		// preferences now hold a user id, so the name and avatar are redrawn.
		if (!uid.equals(sp.getString("uid", ""))) {
			uid = sp.getString("uid", "");
			username = sp.getString("username", "");
			initHeaderData();
		}
		// Only a signed-in user gets an avatar load and a profile fetch; without a network the
		// task is not started, so no error prompt appears on resume.
		if (!uid.equals("")) {
			imageLoader.loadImage(commonUtil.getImageUrl(uid, "middle"),
					find_my_header_photo, true);
			if (commonUtil.isNetworkAvailable())
				new GetMyInfo().execute();
		}
	}
	
	/**
	 * Same refresh as onResume, but the avatar is reloaded only when the stored user changed.
	 */
	public void invisibleOnScreen(){
		cacheClickState=true;
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		if (!uid.equals(sp.getString("uid", ""))) {
			uid = sp.getString("uid", "");
			username = sp.getString("username", "");
			initHeaderData();
		}
		if (!uid.equals("")){
			if (commonUtil.isNetworkAvailable())
				new GetMyInfo().execute();
		}
	}

	/**
	 * Signed out, it clears both counts, shows the default avatar and a login prompt as the name,
	 * and hides the intro and gender icon; signed in, it shows the stored username and the avatar,
	 * while intro and gender text wait for GetMyInfo.
	 */
	private void initHeaderData() {
		if (uid.equals("")) {
			find_my_header_want_count.setText("");
			find_my_header_looked_count.setText("");
			find_my_header_photo.setImageResource(R.drawable.noavatar_small);
			find_my_header_name.setText("登录/注册");
			find_my_header_intro.setVisibility(View.GONE);
			find_my_header_sex.setVisibility(View.GONE);
		} else {
			// The placeholder is set only when the view's tag does not equal this user's avatar
			// URL, so an avatar already shown for the same user is not blanked while loadImage
			// runs.
			if (find_my_header_photo.getTag() == null
					|| !find_my_header_photo.getTag().toString()
							.equals(commonUtil.getImageUrl(uid, "middle"))) {
				find_my_header_photo
						.setImageResource(R.drawable.noavatar_small);
			}
			imageLoader.loadImage(commonUtil.getImageUrl(uid, "middle"),
					find_my_header_photo, true);
			find_my_header_name.setText(username);
			find_my_header_intro.setVisibility(View.VISIBLE);
			find_my_header_sex.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void showCreatePop() {
		RelativeLayout find_my_create_layout;
		EditText find_my_create_edit;
		TextView find_my_create_cancel;
		TextView find_my_create_submit;

		View menu = LayoutInflater.from(this).inflate(
				R.layout.find_my_create_pop, null);
		AlertDialog.Builder builder;
		AlertDialog dialog;
		builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog, which is why a tap on its outer
		// layout can act as a dismiss.
		dialog.setView(menu, 0, 0, 0, 0);
		dialog.show();

		find_my_create_layout = (RelativeLayout) menu
				.findViewById(R.id.find_my_create_layout);
		find_my_create_cancel = (TextView) menu
				.findViewById(R.id.find_my_create_cancel);
		find_my_create_submit = (TextView) menu
				.findViewById(R.id.find_my_create_submit);
		find_my_create_edit = (EditText) menu
				.findViewById(R.id.find_my_create_edit);

		CommonUtil.showSoftKeyBoard(find_my_create_edit);

		find_my_create_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		find_my_create_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(FindMy.this,
						"V3.1_点击取消创建影单按钮");
				dialog.dismiss();
			}
		});
		find_my_create_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank check uses the trimmed text, so "   " shows a toast and leaves the dialog
				// open, but a valid name is logged and sent untrimmed.
				if (find_my_create_edit.getText().toString().trim().equals("")) {
					Toast.makeText(FindMy.this, "请输入影单名称", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject eventObject=new JSONObject();							
					try {
						eventObject.put("影单名称", find_my_create_edit.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(FindMy.this,
							"V3.1_点击确定按钮",eventObject);
					// The dialog closes even when there is no network, in which case nothing is
					// created and no message is shown.
					if (commonUtil.isNetworkAvailable())
						new DoCreate(find_my_create_edit.getText().toString())
								.execute();
					dialog.dismiss();
				}
			}
		});
	}

	class DoClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Cells that test uid send a signed-out user to Login; the want, settings and cache
			// cells open their screens without that check.
			switch (v.getId()) {
			case R.id.find_my_header_photo_layout:
				if (uid.equals("")) {
					Intent userIntent = new Intent(FindMy.this, Login.class);
					startActivity(userIntent);
				} else {
					Intent infoIntent = new Intent(FindMy.this, FindMyInfo.class);
					startActivity(infoIntent);
				}

				break;
			case R.id.find_my_header_want:
				ZhugeSDK.getInstance().onEvent(FindMy.this,
						"V3.1_我的页点击想看按钮");
				Intent likeIntent = new Intent(FindMy.this,
						MyLikes2.class);
				// Carries whatever count GetMyInfo last stored, which is "" if it has not
				// completed yet.
				likeIntent.putExtra("mynumber", countthreadlike);
				startActivity(likeIntent);
				break;
			case R.id.find_my_header_looked:
				ZhugeSDK.getInstance().onEvent(FindMy.this,
						"V3.1_我的页点击看过按钮");
				Intent commentsIntent;
				if (uid.equals("")) {
					commentsIntent = new Intent(FindMy.this, Login.class);
				} else {
					commentsIntent = new Intent(FindMy.this,
							MyComments2.class);
					commentsIntent.putExtra("mynumber", countreply);
				}
				startActivity(commentsIntent);
				break;
			case R.id.find_my_header_liked:
				Intent likedIntent;
				if (uid.equals("")) {
					likedIntent = new Intent(FindMy.this, Login.class);
				} else {
					likedIntent = new Intent(FindMy.this, FindMyLikes.class);
				}
				startActivity(likedIntent);
				break;
			case R.id.find_my_header_set:
				Intent intent=new Intent(FindMy.this,SetFunctionActivity.class);
				startActivity(intent);
				break;
			case R.id.find_my_header_cache:
				// Cleared before starting the screen, so the second tap of a double tap falls
				// through to the break.
				if(cacheClickState){
					cacheClickState=false;
					ZhugeSDK.getInstance().onEvent(FindMy.this,
							"V3.1_我的页点击我的缓存cell");
					Intent cacheIntent = new Intent(FindMy.this,DownLoadActivity.class);
					startActivity(cacheIntent);
				}
				
				break;
			case R.id.find_my_header_myyingdan:
				ZhugeSDK.getInstance().onEvent(FindMy.this,
						"V3.1_我的页点击我的影单cell");
				Intent myyingdanIntent;
				if (uid.equals("")) {
					myyingdanIntent = new Intent(FindMy.this, Login.class);
				} else {
					myyingdanIntent = new Intent(FindMy.this,
							FindMyYingdan.class);
				}
				startActivity(myyingdanIntent);
				break;
			case R.id.find_my_header_salon:
				ZhugeSDK.getInstance().onEvent(FindMy.this,
						"V3.1_我的页点击我的沙龙cell");
				Intent salonIntent;
				if (uid.equals("")) {
					salonIntent = new Intent(FindMy.this, Login.class);
				} else {
					salonIntent = new Intent(FindMy.this,
							MySalonBack.class);
				}
				startActivity(salonIntent);
				break;
			default:
				break;
			}
		}
	}

	// get my collection data
	class GetFindMyData extends AsyncTask<String, String, String> {
		boolean Net = true;
		private int index = 0;

		public GetFindMyData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// Example: after a refresh page is 1; a DRAG_MORE task makes it 2 and requests
			// "...&page=2".
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			// A fresh list per run means the append path adds only this page's rows, and the
			// refresh path replaces the adapter's rows outright.
			mapList = new ArrayList<Map<String, Object>>();

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String url = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=collection&type=create&androidflag=1&page="
					+ page;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			// A null response leaves mapList empty; onPostExecute does not read Net, so a refresh
			// then shows an empty list and an append adds nothing.
			if (json == null) {
				Net = false;
			} else {
				try {
					// getString throws when a key is missing; the catch ends parsing there,
					// keeping the rows already added and any header values read before the
					// failure.
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					follownum = data.getString("follownum");
					createnum = data.getString("createnum");
					collectupdatenum = data.getString("collectupdatenum");

					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", c.getString("ctid"));
						map.put("name", c.getString("name"));
						// The response gives a relative image path, so the server root is
						// prefixed.
						map.put("image",
								(CommonUtil.SERVER_IP + c.getString("image")));
						map.put("updatenum", c.getString("updatenum"));
						map.put("threadnum", c.getString("threadnum"));
						map.put("follownum", c.getString("follownum"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A refresh also redraws the header before replacing the rows; the append path uses
			// the adapter created in onCreate.
			if (index == DRAG_INDEX) {
				initHeaderData();
				if (findMyAdapter == null) {
					findMyAdapter = new FindMyAdapter(FindMy.this, mapList,
							formhash);
					find_my_listview.setAdapter(findMyAdapter);
				} else {
					findMyAdapter.mList = mapList;
					findMyAdapter.notifyDataSetChanged();
				}
			} else {
				findMyAdapter.mList.addAll(mapList);
				findMyAdapter.notifyDataSetChanged();
			}
		}
	}

	// do create
	class DoCreate extends AsyncTask<String, String, String> {
		private boolean Net = true;
		private String title = "";
		private String ctid = "";

		public DoCreate(String title) {
			this.title = title;
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("collectionsubmit", "1"));
			params.add(new BasicNameValuePair("submitcollection", "1"));
			params.add(new BasicNameValuePair("formhash", formhash));

			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=add&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);

			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// Reading result through get().toString() accepts either a number 1 or the
					// string "1"; any other value leaves ctid empty, which onPostExecute reports
					// as a failed create.
					if (data.get("result").toString().equals("1")) {
						ctid = data.getString("ctid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Net is false only when the request returned nothing; a parse error keeps Net true
			// with an empty ctid, so it shows the failure toast instead of the network handler.
			if (Net) {
				if (ctid.equals("")) {
					Toast.makeText(FindMy.this, "创建失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FindMy.this, "创建成功", Toast.LENGTH_SHORT).show();
					// A successful create reloads page 1 so the new list appears, and only when
					// the network is still available.
					if (commonUtil.isNetworkAvailable())
						new GetFindMyData(DRAG_INDEX).execute();
				}
			} else
				CommonUtil.setNetworkMethod(FindMy.this);
		}
	}

	// get my info index
	class GetMyInfo extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String url = CommonUtil.SERVER_IP
					+ "home.php?mod=space&do=profile&from=space&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// get().toString() accepts numeric or string counts; if a later key is
					// missing, the fields read before it are updated and the rest keep their
					// previous values.
					countthreadlike = data.get("countthreadlike").toString();
					countreply = data.get("countreply").toString();
					JSONObject profile = data.getJSONObject("profile");
					JSONObject bio = profile.getJSONObject("bio");
					intro = bio.getString("value");
					JSONObject genderO = profile.getJSONObject("gender");
					gender = genderO.getString("value");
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
				find_my_header_want_count.setText(countthreadlike);
				find_my_header_looked_count.setText(countreply);

				// The gender value is compared with the words for male and female; any other
				// value, including "", clears the icon with resource 0.
				if (gender.equals("男"))
					find_my_header_sex.setImageResource(R.drawable.sex_boy);
				else if (gender.equals("女"))
					find_my_header_sex.setImageResource(R.drawable.sex_girl);
				else
					find_my_header_sex.setImageResource(0);

				// An empty intro hides the line; otherwise the text is rendered through
				// Html.fromHtml, so markup in the bio shows formatted.
				if (intro.equals(""))
					find_my_header_intro.setVisibility(View.GONE);
				else {
					find_my_header_intro.setVisibility(View.VISIBLE);
					find_my_header_intro.setText(Html.fromHtml(intro));
				}
			} else
				CommonUtil.setNetworkMethod(FindMy.this);
		}
	}

	// get my intro
	class GetMyIntro extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String url = CommonUtil.SERVER_IP
					+ "home.php?mod=spacecp&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					gender = data.getString("gender");
					intro = data.getString("bio");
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
				if (intro.equals(""))
					find_my_header_intro.setVisibility(View.GONE);
				else {
					find_my_header_intro.setVisibility(View.VISIBLE);
					find_my_header_intro.setText(Html.fromHtml(intro));
				}
				if (gender.equals("1"))
					find_my_header_sex.setImageResource(R.drawable.sex_boy);
				else if (gender.equals("2"))
					find_my_header_sex.setImageResource(R.drawable.sex_girl);
				else
					find_my_header_sex.setImageResource(0);
			} else
				CommonUtil.setNetworkMethod(FindMy.this);
		}
	}
}
