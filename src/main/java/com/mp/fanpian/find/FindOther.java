/*
 * Shows another user's profile page. onCreate takes the uid from the launching intent, binds the
 * views and, if a network is available, starts GetOtherData. GetOtherData fetches the profile JSON
 * off the UI thread and copies each value into the activity's String fields. Its onPostExecute
 * then fills the views from those fields. DoOtherClick reads the same fields to open other
 * screens, passing uid, username and some counts, so taps made before the fetch finishes send the
 * initial empty strings.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.salon.MySalonBack;
import com.mp.fanpian.userinfo.MyComments2;
import com.mp.fanpian.userinfo.MyLikes2;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindOther extends SwipeBackActivity {
	
	/**
	 * Shared helper for night mode, network checks, avatar URLs, the image browser and the
	 * no-network prompt.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageLoader imageLoader;
	
	private ImageView find_other_back;
	private RelativeLayout find_other_photo_layout;
	private ImageView find_other_photo;
	private TextView find_other_name;
	
	private TextView find_other_salon_count;
	private TextView find_other_follow_count;
	private TextView find_other_create_count;
	private TextView find_other_want_count;
	private TextView find_other_looked_count;
	
	private RelativeLayout find_other_want;
	private RelativeLayout find_other_looked;
	private RelativeLayout find_other_salon_layout;
	private RelativeLayout find_other_follow_layout;
	private RelativeLayout find_other_create_layout;
	private RelativeLayout find_other_likes_layout;
	
	private TextView find_other_likes_count;
	private ImageView find_other_sex;//男女
	private TextView find_other_intro;//个人简介  如果有个人简介再显示出来
	
	private JSONParser jp;
	
	/**
	 * Profile values are kept as strings and start as "", so the click handler and onPostExecute
	 * can read them before any data arrives. doInBackground writes them on the worker thread, and
	 * the UI thread reads them afterwards.
	 */
	private String uid="";
	private String formhash="";
	private String username="";
	private String self="";
	private String iscontenteditor="";
	private String countthreadlike="";
	private String countreply="";
	private String countchannelfollow="";
	private String countchannelattend="";
	private String countcollectionfollow="";
	private String countcollectioncreate="";
	private String countcontestlike="";
	private String intro="";
	private String gender="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonUtil.getNight(this);
		setContentView(R.layout.find_other);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// With no network the task never runs, so the views keep their layout defaults and every
		// field stays "".
		if(commonUtil.isNetworkAvailable()){
			new GetOtherData().execute();
		}
	}
	
	private void initAttr() {
		// This first uid comes only from the intent, and a successful fetch overwrites it with the
		// server's uid.
		uid = getIntent().getStringExtra("uid");
		imageLoader = ImageLoader.getInstance();
		find_other_back = (ImageView)findViewById(R.id.find_other_back);
		find_other_photo_layout = (RelativeLayout)findViewById(R.id.find_other_photo_layout);
		find_other_photo = (ImageView)findViewById(R.id.find_other_photo);
		find_other_name = (TextView)findViewById(R.id.find_other_name);
		find_other_salon_count = (TextView)findViewById(R.id.find_other_salon_count);
		find_other_follow_count = (TextView)findViewById(R.id.find_other_follow_count);
		find_other_create_count = (TextView)findViewById(R.id.find_other_create_count);
		find_other_want_count = (TextView)findViewById(R.id.find_other_want_count);
		find_other_looked_count = (TextView)findViewById(R.id.find_other_looked_count);
		
		find_other_want = (RelativeLayout)findViewById(R.id.find_other_want);
		find_other_looked = (RelativeLayout)findViewById(R.id.find_other_looked);
		find_other_salon_layout = (RelativeLayout)findViewById(R.id.find_other_salon_layout);
		find_other_follow_layout = (RelativeLayout)findViewById(R.id.find_other_follow_layout);
		find_other_create_layout = (RelativeLayout)findViewById(R.id.find_other_create_layout);
		find_other_likes_layout = (RelativeLayout)findViewById(R.id.find_other_likes_layout);
		find_other_likes_count = (TextView)findViewById(R.id.find_other_likes_count);
		find_other_sex = (ImageView)findViewById(R.id.find_other_sex);
		find_other_intro = (TextView)findViewById(R.id.find_other_intro);
		
		// Every clickable view gets its own DoOtherClick instance, which holds no state and
		// dispatches on the view id, so sharing one instance would behave the same.
		find_other_photo.setOnClickListener(new DoOtherClick());
		find_other_back.setOnClickListener(new DoOtherClick());
		find_other_want.setOnClickListener(new DoOtherClick());
		find_other_looked.setOnClickListener(new DoOtherClick());
		find_other_salon_layout.setOnClickListener(new DoOtherClick());
		find_other_follow_layout.setOnClickListener(new DoOtherClick());
		find_other_create_layout.setOnClickListener(new DoOtherClick());
		find_other_likes_layout.setOnClickListener(new DoOtherClick());
		find_other_photo_layout.setOnClickListener(new DoOtherClick());
	}
	
	/**
	 * Routes each tap by view id to a finish, a photo preview or another screen, always passing
	 * the current uid.
	 */
	class DoOtherClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_other_back:
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				break;
			// username is "" until GetOtherData has filled it.
			case R.id.find_other_photo_layout:
				Intent InfoIntent = new Intent(FindOther.this,FindMyInfo.class);
				InfoIntent.putExtra("uid", uid);
				InfoIntent.putExtra("username", username);
				startActivity(InfoIntent);
				break;
			// Opens the big avatar only if the middle-size avatar file exists in the disk cache,
			// found by the URL's imageLoader.md5 key. Until that image has been cached, tapping
			// the photo does nothing.
			case R.id.find_other_photo:
				String imagePath = commonUtil.getImageUrl(uid, "middle");
				String key = imageLoader.md5(imagePath);
				File bitmapFile = imageLoader.getDiskCacheDir(FindOther.this, key);
				if (bitmapFile.exists()) {
					commonUtil.imageBrower(0, new String[]{commonUtil.getImageUrl(uid, "big")});
				}
				break;
			// henumber carries the raw count string from the profile response, or "" before it
			// loads.
			case R.id.find_other_want:
				Intent likeIntent = new Intent(FindOther.this,MyLikes2.class);
				likeIntent.putExtra("uid", uid);
				likeIntent.putExtra("username", username);
				likeIntent.putExtra("henumber", countthreadlike);
				startActivity(likeIntent);
				break;
			case R.id.find_other_looked:
				Intent commentIntent = new Intent(FindOther.this,MyComments2.class);
				commentIntent.putExtra("uid", uid);
				commentIntent.putExtra("username", username);
				commentIntent.putExtra("henumber", countreply);
				startActivity(commentIntent);
				break;
			case R.id.find_other_salon_layout:
				Intent salonIntent = new Intent(FindOther.this,MySalonBack.class);
				salonIntent.putExtra("uid", uid);
				startActivity(salonIntent);
				break;
			case R.id.find_other_likes_layout:
				Intent likedIntent = new Intent(FindOther.this,FindMyLikes.class);
				likedIntent.putExtra("uid", uid);
				startActivity(likedIntent);
				break;
			case R.id.find_other_follow_layout:
				Intent yingdanIntent = new Intent(FindOther.this,MyYingdan.class);
				yingdanIntent.putExtra("uid", uid);
				startActivity(yingdanIntent);
				break;
			case R.id.find_other_create_layout:
				Intent othercreateIntent = new Intent(FindOther.this,FindOtherCreate.class);
				othercreateIntent.putExtra("uid", uid);
				startActivity(othercreateIntent);
				break;
			default:
				break;
			}
		}
    }
	
	/**
	 * Loads the profile once, and Net records whether the request returned any JSON at all.
	 */
	class GetOtherData extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// All arguments go in the query string, so the params list sent with the GET stays
			// empty.
			String GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=profile&uid="+uid+"&from=space&androidflag=1";
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null response means the request failed, and onPostExecute then shows the network
			// prompt instead of filling the views.
			if(json==null){
				Net = false;
			}else{
				// Each getString throws JSONException on a missing key, which ends the block at
				// that key. Fields after it keep their earlier values, and Net stays true, so
				// whatever was read is still rendered.
				try{
					JSONObject arrayData = json.getJSONObject("data");
					formhash = arrayData.getString("formhash");
					// The server's uid replaces the intent's value and is used by later clicks and
					// the avatar URL.
					uid = arrayData.getString("uid");
					username = arrayData.getString("username");
					self = arrayData.getString("self");
					iscontenteditor = arrayData.getString("iscontenteditor");
					countthreadlike = arrayData.getString("countthreadlike");
					countreply = arrayData.getString("countreply");
					countchannelfollow = arrayData.getString("countchannelfollow");
					countchannelattend = arrayData.getString("countchannelattend");
					countcollectionfollow = arrayData.getString("countcollectionfollow");
					countcollectioncreate = arrayData.getString("countcollectioncreate");
					countcontestlike = arrayData.getString("countcontestlike");
					
					JSONObject profile = arrayData.getJSONObject("profile");
					JSONObject bio = profile.getJSONObject("bio");
					intro = bio.getString("value");
					JSONObject genderj = profile.getJSONObject("gender");
					gender = genderj.getString("value");
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
	        
			// The return value is unused, because results reach onPostExecute through the activity
			// fields.
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

			if(Net){
				// The placeholder is set first so it shows until loadImage delivers the
				// middle-size avatar.
				find_other_photo.setImageResource(R.drawable.noavatar_small);
				imageLoader.loadImage(commonUtil.getImageUrl(uid, "middle"), find_other_photo, true);
				find_other_name.setText(username);
				find_other_want_count.setText(countthreadlike);
				find_other_looked_count.setText(countreply);
				// The salon count is the sum of the followed and attended channel counts. For
				// example, "3" and "4" display 7. The sum is skipped while either is "", and a
				// non-numeric value would make Integer.parseInt throw.
				if(!countchannelfollow.equals("") && !countchannelattend.equals("")){
					find_other_salon_count.setText((Integer.parseInt(countchannelfollow)+Integer.parseInt(countchannelattend))+"");
				}
				find_other_follow_count.setText(countcollectionfollow);
				find_other_create_count.setText(countcollectioncreate);
				find_other_likes_count.setText(countcontestlike);
				// Only the two literal gender values pick an icon, and any other value, including
				// "", clears the image with resource 0.
				if(gender.equals("男")){
					find_other_sex.setImageResource(R.drawable.sex_boy);
				}else if(gender.equals("女")){
					find_other_sex.setImageResource(R.drawable.sex_girl);
				}else{
					find_other_sex.setImageResource(0);
				}
				// An empty bio hides the intro view entirely, while any other bio is rendered as
				// HTML.
				if(intro.equals("")){
					find_other_intro.setVisibility(View.GONE);
				}else{
					find_other_intro.setVisibility(View.VISIBLE);
					find_other_intro.setText(Html.fromHtml(intro));
				}
			}else{
				commonUtil.setNetworkMethod(FindOther.this);
			}
		}
		
	}
	
	@Override
    public void onBackPressed() {
    	// The slide-back animation is set after super.onBackPressed so it applies to this
    	// activity's closing transition.
    	super.onBackPressed();
    	overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }
}
