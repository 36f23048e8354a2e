/*
 * Shows a user's profile and, when it is the logged-in user's own, lets them edit gender, city,
 * birthday, bio and avatar. Setup picks a mode from the "uid" extra: the own profile loads through
 * GetMyInfo, and any other uid loads read-only through GetOtherInfo. Both loaders write into the
 * shared string fields and then the views. DoSubmit reads the edited views back, and uploadFiles
 * sends the cropped avatar; both reuse the formhash that GetMyInfo stores. The avatar path goes
 * picker or camera, then crop to the temp file from UploadImageUtils, then onActivityResult, then
 * the upload.
 */
package com.mp.fanpian.find;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.see.SelectCity;
import com.mp.fanpian.utils.BirthdayUtils;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.PersistentCookieStore;
import com.mp.fanpian.utils.ToastUtil;
import com.mp.fanpian.utils.UploadImageUtils;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is spread across the fields and the tags on the sex and birthday views. Each
 * AsyncTask reads or writes those fields without locking, and relies on its onPostExecute running
 * on the UI thread after doInBackground has finished.
 */
public class FindMyInfo extends SwipeBackActivity{

	private ImageView find_my_info_back,find_my_info_photo,find_my_info_photo_camera;
	private TextView find_my_info_title,find_my_info_submit,find_my_info_name,find_my_info_sex,find_my_info_city,find_my_info_birthday;
	private EditText find_my_info_intro;
	private LinearLayout find_my_info_sex_layout,find_my_info_city_layout,find_my_info_birthday_layout;
	private ImageView find_my_info_sex_right,find_my_info_city_right,find_my_info_birthday_right;
	private JSONParser jp;
	private PersistentCookieStore myCookieStore;
	private MyApplication myApplication;
	/**
	 * Token from the GetMyInfo response. DoSubmit and uploadFiles both send it, so it stays ""
	 * when that load has not run or has failed.
	 */
	private String formhash = "";
	/**
	 * Filled by GetMyInfo for the own profile or by GetOtherInfo for another user. onResume also
	 * overwrites yunprovince and yunprovid when a new city is stored.
	 */
	private String gender  = "";
	private String yuncounid = "";
	private String yuncountry = "";
	private String yunprovid = "";
	private String yunprovince = "";
	private String birthyear = "";
	private String birthmonth = "";
	private String birthday = "";
	private String bio = "";
	private String uid = "";
	private String username = "";
	private String birthStr = "";
	/**
	 * The profile being shown. Edit handlers compare it with uid, and they act only when the two
	 * are equal.
	 */
	private String intentUid = "";
	private String intentUsername = "";
	
	private ImageLoader imageLoader;
	private CommonUtil commonUtil;
	/**
	 * Request codes that onActivityResult switches on: camera capture, album pick and crop result.
	 */
	private static final int RESULT_PHOTO_CROP_PATH = 301;
	private static final int RESULT_ALBUM_CROP_PATH = 302;
	private static final int RESULT_CAMERA_CROP_PATH_RESULT = 303;
	/**
	 * Last decoded avatar. It is kept across crops, so a crop that yields no new bitmap leaves the
	 * previous one in place.
	 */
	private Bitmap lastPhoto;
	private UploadImageUtils uiu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.find_my_info);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		initAttr();
	}
	
	private void initAttr(){
		myApplication = (MyApplication) getApplication();
		myCookieStore = myApplication.getCookies();
		uiu = new UploadImageUtils();
		// Logged-in user's id and name, or "" when none is stored.
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		jp = new JSONParser(this);
		commonUtil = new CommonUtil(this);
		imageLoader = ImageLoader.getInstance();
		find_my_info_back = (ImageView) findViewById(R.id.find_my_info_back);
		find_my_info_photo = (ImageView) findViewById(R.id.find_my_info_photo);
		find_my_info_photo_camera = (ImageView) findViewById(R.id.find_my_info_photo_camera);
		find_my_info_title = (TextView) findViewById(R.id.find_my_info_title);
		find_my_info_submit = (TextView) findViewById(R.id.find_my_info_submit);
		find_my_info_name = (TextView) findViewById(R.id.find_my_info_name);
		find_my_info_sex = (TextView) findViewById(R.id.find_my_info_sex);
		// An empty tag keeps getTag().toString() from throwing in the birthday dialog and in
		// DoSubmit before any value is chosen.
		find_my_info_sex.setTag("");
		find_my_info_city = (TextView) findViewById(R.id.find_my_info_city);
		find_my_info_birthday = (TextView) findViewById(R.id.find_my_info_birthday);
		find_my_info_birthday.setTag("");
		find_my_info_intro = (EditText) findViewById(R.id.find_my_info_intro);
		find_my_info_sex_layout = (LinearLayout) findViewById(R.id.find_my_info_sex_layout);
		find_my_info_city_layout = (LinearLayout) findViewById(R.id.find_my_info_city_layout);
		find_my_info_birthday_layout = (LinearLayout) findViewById(R.id.find_my_info_birthday_layout);
		find_my_info_birthday_right = (ImageView) findViewById(R.id.find_my_info_birthday_right);
		find_my_info_sex_right = (ImageView) findViewById(R.id.find_my_info_sex_right);
		find_my_info_city_right = (ImageView) findViewById(R.id.find_my_info_city_right);
		// A missing extra, or one equal to the own uid, selects edit mode. Any other uid selects
		// read-only mode, which hides the submit button, the arrows and the camera badge and
		// disables the bio field.
		if(getIntent().getStringExtra("uid")!=null){
			if(getIntent().getStringExtra("uid").equals(uid)){
				intentUid = uid;
				intentUsername = username;
				// Without a network no load is started, and the views keep their layout defaults.
				if(commonUtil.isNetworkAvailable()){
					new GetMyInfo().execute();
				}
			}else{
				intentUid = getIntent().getStringExtra("uid");
				intentUsername = getIntent().getStringExtra("username");
				find_my_info_title.setText("个人资料");
				find_my_info_submit.setVisibility(View.GONE);
				find_my_info_intro.setEnabled(false);
				find_my_info_birthday_right.setVisibility(View.GONE);
				find_my_info_sex_right.setVisibility(View.GONE);
				find_my_info_city_right.setVisibility(View.GONE);
				find_my_info_photo_camera.setVisibility(View.GONE);
				if(commonUtil.isNetworkAvailable()){
					new GetOtherInfo().execute();
				}
			}
		}else{
			intentUid = uid;
			intentUsername = username;
			if(commonUtil.isNetworkAvailable()){
				new GetMyInfo().execute();
			}
		}
		find_my_info_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		// The avatar is loaded before the info request returns, from the URL derived from
		// intentUid.
		imageLoader.loadImage(commonUtil.getImageUrl(intentUid,"middle"),find_my_info_photo,true);
		find_my_info_name.setText(intentUsername);
		find_my_info_birthday_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// This handler and the city, sex and photo handlers each check this guard, so
				// nothing opens on someone else's profile.
				if(uid.equals(intentUid)){
					// The dialog is seeded with the current tag, which is "" or a string like
					// "1990年5月3日".
					BirthdayUtils dateTimePicKDialog= new  BirthdayUtils(FindMyInfo.this,find_my_info_birthday.getTag().toString());
					dateTimePicKDialog.dateTimePicKDialog(find_my_info_birthday).setOnDismissListener(new OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							// After dismissal the label is copied from the tag only when the tag
							// is non-empty, so an unset birthday keeps its previous text.
							if(!find_my_info_birthday.getTag().toString().equals("")){
								String dateTag = find_my_info_birthday.getTag().toString();
								find_my_info_birthday.setText(dateTag);
							}
						}
						
					});
				}
			}
			
		});
		
		find_my_info_city_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(uid.equals(intentUid)){
					startActivity(new Intent(FindMyInfo.this,SelectCity.class));
				}
			}
			
		});
		find_my_info_sex_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(uid.equals(intentUid)){
					showPop();
				}
			}
			
		});
		find_my_info_photo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(uid.equals(intentUid)){
					showUploadPop();
				}else{
					// For another user, the large image opens only when the middle-size avatar is
					// already in the disk cache, found by the MD5 of its URL.
					String imagePath = commonUtil.getImageUrl(intentUid,"middle");
					String cachePath = imageLoader.md5(imagePath);
					File file = imageLoader.getDiskCacheDir(FindMyInfo.this, cachePath);
					if(file.exists()){
						commonUtil.imageBrower(0, new String[]{commonUtil.getImageUrl(intentUid,"big")});
					}
				}
			}
			
		});
		find_my_info_submit
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With no network the tap does nothing and shows no message.
						if (commonUtil.isNetworkAvailable()) {
							new DoSubmit().execute();
						}
					}

				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("selectcity", MODE_PRIVATE);
		// Picks up the city saved under the "selectcity" preferences on every return to this
		// screen. It applies only a non-empty city that differs from the one shown, and it also
		// replaces yunprovid, which DoSubmit sends.
		if (!sp.getString("city", "").equals(yunprovince)&&!sp.getString("city", "").equals("")) {
			yunprovince = sp.getString("city", "");
			yunprovid = sp.getString("cityid", "");
			find_my_info_city.setText(yunprovince);
		}
	}

	private void showPop(){
		View menu = LayoutInflater.from(this).inflate(R.layout.find_my_info_sex_pop, null);
		// Full-screen popup whose backdrop is part of the inflated layout.
		final PopupWindow pop = new PopupWindow(menu,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// A non-null background is what lets PopupWindow dismiss on outside touches on older
		// Android releases.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(FindMyInfo.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		RelativeLayout find_sex_layout = (RelativeLayout) menu.findViewById(R.id.find_sex_layout);
		TextView find_sex_men = (TextView) menu.findViewById(R.id.find_sex_men);
		TextView find_sex_women = (TextView) menu.findViewById(R.id.find_sex_women);
		TextView find_sex_no = (TextView) menu.findViewById(R.id.find_sex_no);
		RelativeLayout find_sex_bg = (RelativeLayout) menu.findViewById(R.id.find_sex_bg);
		find_sex_bg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_find_pop_bg));
		// Tapping the surrounding layout closes the popup without changing the choice.
		find_sex_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		find_sex_men.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				find_my_info_sex.setText("男");
				// Each option stores its gender code in the tag: 1, 2 or 3. DoSubmit sends that
				// tag.
				find_my_info_sex.setTag("1");
				pop.dismiss();
			}
			
		});
		find_sex_women.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				find_my_info_sex.setText("女");
				find_my_info_sex.setTag("2");
				pop.dismiss();
			}
			
		});
		find_sex_no.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				find_my_info_sex.setText("保密");
				find_my_info_sex.setTag("3");
				pop.dismiss();
			}
			
		});
	}
	
	private void showUploadPop() {
		View menu = LayoutInflater.from(this).inflate(R.layout.upload_userphoto_menu, null);
		final PopupWindow pop = new PopupWindow(menu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		pop.setFocusable(true);
		pop.showAtLocation(menu, Gravity.BOTTOM, 0, 0);
		TextView native_image = (TextView) menu.findViewById(R.id.native_image);
		TextView photo_image = (TextView) menu.findViewById(R.id.photo_image);
		TextView cancel_image = (TextView) menu.findViewById(R.id.cancel_image);
		native_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takeAlbumCropPath();
				pop.dismiss();
			}
		});
		photo_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhotoCropPath();
				pop.dismiss();
			}
		});
		cancel_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	
	private void takeAlbumCropPath() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// The literal 302 equals RESULT_ALBUM_CROP_PATH, so the album result reaches that case.
		startActivityForResult(intent, 302);
	}

	private void takePhotoCropPath() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to the temp file rather than returning it in the
		// intent. The RESULT_PHOTO_CROP_PATH case then crops that same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uiu.getTempFile()));
		startActivityForResult(intent, RESULT_PHOTO_CROP_PATH);
	}
	
	/**
	 * Asks the system crop activity for a square 700x700 JPEG written over the temp file. Because
	 * of that, the input file and the output file can be the same path.
	 */
	public void cropImg(Uri uri){
		File tempFile = uiu.getTempFile();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri,"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 700);
		intent.putExtra("outputY", 700);
		// With return-data false the cropped bitmap is not placed in the result intent, and it has
		// to be read from the temp file.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, RESULT_CAMERA_CROP_PATH_RESULT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed picker, camera or crop leaves the photo and the temp file
		// untouched.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case RESULT_PHOTO_CROP_PATH:
			// 拍照改变系统默认输出方式，文件保存地址为tempFile
			File tempFile = uiu.getTempFile();
			cropImg(Uri.fromFile(tempFile));
			break;
		case RESULT_ALBUM_CROP_PATH:
			// An empty path means no file could be resolved, and the crop is skipped.
			String picPath = uiu.parsePicturePath(FindMyInfo.this, data.getData());
			if (picPath.equals("")) {
				break;
			}
			File file = new File(picPath);
			Uri u = Uri.fromFile(file);
			cropImg(u);
			break;
		case RESULT_CAMERA_CROP_PATH_RESULT:
			// With extras present or no intent, the crop output is decoded from the temp file and
			// reduced by setScaleBitmap with factor 2. Otherwise the returned data URI is used.
			if (data == null || data.getExtras() != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(uiu.getTempFile().getAbsolutePath(), null);
				if (bitmap != null) {
					lastPhoto = uiu.setScaleBitmap(bitmap,2);
				}
			}else{
				if (data.getData() != null) {
				    try {
						lastPhoto = MediaStore.Images.Media.getBitmap(
								getContentResolver(), data.getData());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}  
				}  
			}
			// The bitmap is shown at once. The upload then sends the temp file, not this scaled
			// bitmap.
			if(lastPhoto!=null){
				find_my_info_photo.setImageBitmap(lastPhoto);
				if(commonUtil.isNetworkAvailable()){
					new uploadFiles().execute();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * Loads the own editable profile along with the formhash needed for saving.
	 */
	class GetMyInfo extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"home.php?mod=spacecp&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			// A null result means no usable response. onPostExecute then shows the network prompt
			// instead of filling the views.
			if(json==null){
				Net = false;
			}else{
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					gender = data.getString("gender");
					yuncounid = data.getString("yuncounid");
					yuncountry = data.getString("yuncountry");
					yunprovid = data.getString("yunprovid");
					yunprovince = data.getString("yunprovince");
					birthyear = data.getString("birthyear");
					birthmonth = data.getString("birthmonth");
					birthday = data.getString("birthday");
					bio = data.getString("bio");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				// The tag is the code DoSubmit sends back: "1", "2", or "3" for 保密 (gender "0").
				if(gender.equals("1")){
					find_my_info_sex.setText("男");
					find_my_info_sex.setTag("1");
				}else if(gender.equals("2")){
					find_my_info_sex.setText("女");
					find_my_info_sex.setTag("2");
				}else{
					find_my_info_sex.setText("保密");
					find_my_info_sex.setTag("3");
				}
				find_my_info_city.setText(yunprovince);
				// The text and the tag get the same form, for example "1990年5月3日". DoSubmit later
				// parses that form back from the text.
				if(!birthyear.equals("")){
					find_my_info_birthday.setText(birthyear+"年"+birthmonth+"月"+birthday+"日");
					find_my_info_birthday.setTag(birthyear+"年"+birthmonth+"月"+birthday+"日");
				}
				find_my_info_intro.setText(bio);
			}else{
				CommonUtil.setNetworkMethod(FindMyInfo.this);
			}
		}
	}
	
	/**
	 * Loads another user's profile. Every field arrives as a display string under "value".
	 */
	class GetOtherInfo extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"home.php?mod=space&do=profile&from=space&androidflag=1&uid="+intentUid;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net = false;
			}else{
				try {
					JSONObject data = json.getJSONObject("data");
					JSONObject profile = data.getJSONObject("profile");
					JSONObject bioO = profile.getJSONObject("bio");
					JSONObject genderO = profile.getJSONObject("gender");
					JSONObject yunplace = profile.getJSONObject("yunplace");
					JSONObject birth = profile.getJSONObject("birth");
					bio = bioO.getString("value");
					gender = genderO.getString("value");
					yunprovince = yunplace.getString("value");
					birthStr = birth.getString("value");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				if(!gender.equals("")){
					// The gender value is shown exactly as the server sends it. Empty fields fall
					// back to placeholder text.
					find_my_info_sex.setText(gender);
				}else{
					find_my_info_sex.setText("保密");
				}
				if(!yunprovince.equals("")){
					find_my_info_city.setText(yunprovince);
				}else{
					find_my_info_city.setText("未填写");
				}
				
				if(!birthStr.equals("")){
					find_my_info_birthday.setText(birthStr);
				}else{
					find_my_info_birthday.setText("未填写");
				}
				
				if(!bio.equals("")){
					find_my_info_intro.setText(bio);
				}else{
					find_my_info_intro.setText("未填写");
				}
				
			}else{
				CommonUtil.setNetworkMethod(FindMyInfo.this);
			}
		}
	}
	
	/**
	 * Posts the edited profile. Gender comes from the sex tag, and the birthday comes from the
	 * label text, not from its tag.
	 */
	class DoSubmit extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("profilesubmit", "1"));
			params.add(new BasicNameValuePair("gender", find_my_info_sex.getTag().toString()));
			params.add(new BasicNameValuePair("yunprovid", yunprovid));
			// Only text containing 年 is parsed. For example, "1990年5月3日" gives year "1990", month
			// "5" and day "3". Text without it, such as an unset label, sends three empty values.
			if(find_my_info_birthday.getText().toString().contains("年")){
				String date = find_my_info_birthday.getText().toString();
				String year = date.substring(0, date.indexOf("年"));
				String month = date.substring(date.indexOf("年")+1, date.indexOf("月"));
				String day = date.substring(date.indexOf("月")+1, date.indexOf("日"));
				// Single digits are zero-padded, so "5" and "3" become "05" and "03".
				if(month.length()==1){
					month = "0"+month;
				}
				if(day.length()==1){
					day = "0"+day;
				}
				params.add(new BasicNameValuePair("birthyear", year));
				params.add(new BasicNameValuePair("birthmonth", month));
				params.add(new BasicNameValuePair("birthday", day));
			}else{
				params.add(new BasicNameValuePair("birthyear", ""));
				params.add(new BasicNameValuePair("birthmonth", ""));
				params.add(new BasicNameValuePair("birthday", ""));
			}
			params.add(new BasicNameValuePair("bio", find_my_info_intro.getText().toString()));
			String url = CommonUtil.SERVER_IP+"home.php?mod=spacecp&ac=profile&op=base&androidflag=1";
			// The response's content is ignored. Only a missing response keeps the screen open,
			// with the edits, and shows the network prompt.
			if(jp.makeHttpRequest(url, "POST", params)==null){
				Net = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}else{
				CommonUtil.setNetworkMethod(FindMyInfo.this);
			}
		}
	}
	
	/**
	 * Uploads the cropped temp file through a raw HttpURLConnection and sends the session cookies
	 * by hand. Net becomes false on any exception.
	 */
	class uploadFiles extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			try{
				String boundary = "*****";
				// Uses the formhash loaded by GetMyInfo.
				URL url = new URL(CommonUtil.SERVER_IP+"forum.php?mod=uploadphoto_android&formhash="+formhash);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				// The boundary appears only in this header. The body written below is the file's
				// raw bytes, with no multipart framing.
				con.setRequestProperty("enctype", "multipart/form-data;boundary="+boundary);
				List<Cookie> cookies = myCookieStore.getCookies();
		        StringBuffer sb = new StringBuffer();
		        // Builds the header as "name=value;" pairs, for example "a=1;b=2;". Cookies with
		        // an empty name or value are skipped.
		        for (int i = 0; i < cookies.size(); i++) {
		            Cookie cookie = cookies.get(i);
		            String cookieName = cookie.getName();
		            String cookieValue = cookie.getValue();
		            if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
		                sb.append(cookieName + "=");
		                sb.append(cookieValue + ";");
		            }
		        }
		        con.setRequestProperty("Cookie", sb.toString());
		        DataOutputStream ds = null;
		        FileInputStream fStream = null;
		        InputStream is = null;
		        try{
		        // Copies the temp file to the request body in 1 KB chunks.
		        ds = new DataOutputStream(con.getOutputStream());
		        fStream =  new FileInputStream(uiu.getTempFile());
		        int bufferSize = 1024;
		        byte[] buffer = new byte[bufferSize];
		        int length = -1;  
	            while((length = fStream.read(buffer)) != -1){  
	                ds.write(buffer, 0, length);  
	            }
	            fStream.close();  
	            ds.flush();
	            is = con.getInputStream();
				int ch;  
	            StringBuffer b =new StringBuffer();  
	            while( ( ch = is.read() ) != -1 ){  
	                b.append((char)ch);  
	            }
	            ds.close();
	            return null;
		        }finally{
		        	// Runs on both success and failure: closes each stream that was opened and
		        	// drops the connection.
		        	UploadImageUtils.closeQuietly(fStream);
		        	UploadImageUtils.closeQuietly(ds);
		        	UploadImageUtils.closeQuietly(is);
		        	con.disconnect();
		        }
			}catch(Exception e){
				Net = false;
			}
			return null;
			}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Removes our own avatar from the disk and memory caches, both keyed by its URL, so
			// the next load fetches it again. This runs even if the upload failed. The temp file
			// is then deleted, and a failed upload is reported.
			String imagePath = commonUtil.getImageUrl(uid, "middle");
			String cachePath = imageLoader.md5(imagePath);
			File file = imageLoader.getDiskCacheDir(FindMyInfo.this, cachePath);
			if(file.exists()){
				file.delete();
			}
			// Removes the same URL from the in-memory LRU cache, so the disk-cache deletion above
			// alone does not leave a stale bitmap in use.
			if(imageLoader.getBitmapFromLruCache(imagePath)!=null){
				imageLoader.mLruCache.remove(imagePath);
			}
			File tfile = uiu.getTempFile();
			// The temp file is deleted whatever the result, so a later upload needs a new crop.
			tfile.delete();
			if(!Net){
				ToastUtil.show(FindMyInfo.this, "头像上传失败，请稍后再试");
			}
		}
	}
}
