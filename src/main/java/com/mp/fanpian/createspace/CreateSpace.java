/*
 * Builds and submits a form for creating a new space post or editing an existing one, with a pager
 * of attached images. Form values live in public static fields that onResume renders and DoSubmit
 * posts. Editing, chosen by a "tid" intent extra, chains GetPid into GetOldData to load the post
 * and its server images. New images come back as paths in Bimp.drr; loading decodes them into
 * Bimp.bmp on a worker thread and signals handler to rebuild the pager. On submit, each local
 * image is uploaded and its returned aid added to attachnew, and then the thread is posted.
 */
package com.mp.fanpian.createspace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.createactivity.CreateActivity;
import com.mp.fanpian.uploadimage.Bimp;
import com.mp.fanpian.uploadimage.FileUtils;
import com.mp.fanpian.uploadimage.TestPicActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * Pager pages are always ordered server images first, from imageList, then local bitmaps from
 * Bimp.bmp; the delete handler relies on this order to map a page index back to its source list.
 */
public class CreateSpace extends Activity{
	private CommonUtil commonUtil = new CommonUtil(this);
	// TopBar
	private ImageView cs_back;
	private TextView cs_submit;
	private TextView cs_top_title;
	private TextView cs_image_count;
	// Image
	private ImageView cs_image;
	private ImageView cs_image_bottom;
	private ImageView cs_image_delete;
	private ViewPager cs_viewpager;
	// Title
	private RelativeLayout cs_title_layout;
	private TextView cs_title;
	private ImageView cs_title_select;
	// Addr
	private RelativeLayout cs_addr_layout;
	private TextView cs_addr;
	private ImageView cs_addr_select;
	// RongLiang
	private RelativeLayout cs_rongliang_layout;
	private TextView cs_rongliang;
	private ImageView cs_rongliang_select;
	// SheBei
	private RelativeLayout cs_shebei_layout;
	private TextView cs_shebei;
	private ImageView cs_shebei_select;
	// Time
	private RelativeLayout cs_time_layout;
	private TextView cs_time;
	private ImageView cs_time_select;
	// Price
	private RelativeLayout cs_price_layout;
	private TextView cs_price;
	private ImageView cs_price_select;
	// Phone
	private RelativeLayout cs_phone_layout;
	private TextView cs_phone;
	private ImageView cs_phone_select;
	// Power
	private RelativeLayout cs_power_layout;
	private TextView cs_power;
	private ImageView cs_power_select;
	/**
	 * These values are static, so they outlive this instance and are readable from any class;
	 * initData clears them on every create, and onResume shows whatever they hold when this screen
	 * comes back to the front.
	 */
	public static String title = "";
	public static String addrcity = "";
	public static String addrposition = "";
	public static String addrpositionid = "";
	public static String addrdetail = "";
	public static String addrmark = "";
	public static String rongliang = "";
	public static String shebei = "";
	public static String price = "";
	public static String phone = "";
	public static String power = "";
	public static String starttime = "";
	public static String startfen = "00";
	public static String endtime = "";
	public static String endfen = "00";
	private String uid = "";
	private String username = "";
	/**
	 * Raw trimmed body returned by the first upload request, forwarded as the "attachment"
	 * parameter of the second.
	 */
	private String attachment = "";
	/**
	 * Comma-terminated list of attachment ids to send with the post, such as "12,15,20,"; server
	 * ids are added by GetOldData and new ones by uploadFiles.
	 */
	private String attachnew = "";
	/**
	 * Reassigned on every rebuild, so page listeners always read the size of the current list
	 * through the field rather than a captured copy.
	 */
	private List<View> listViews = new ArrayList<View>();
	@SuppressWarnings("unused")
	private MyPageAdapter2 adapter;

	private String actionUrl = CommonUtil.SERVER_IP
			+ "misc.php?mod=uploadandroid";
	private JSONParser jp;
	/**
	 * Overwritten in DoSubmit with the saved copy of each image just before uploadFiles reads it.
	 */
	private String uploadFile = Environment.getDataDirectory()+"/data/com.mp.fanpian/temp.jpg";
	private int aid = 0;
	/**
	 * Index of the page last selected; updated only by the page change listeners and used to
	 * restore the position after a delete.
	 */
	private int currentImage = 0;
	private String formhash = "";
	private String posttime = "";
	private String createspaceTid = "";
	private String fromTid = "";
	private String reppost = "";
	private String pid = "";
	private String fid = "";

	/**
	 * One map per server image with keys "aid" and "image" (the full URL); filled only when
	 * editing.
	 */
	private List<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
	/**
	 * Comma-terminated aids of server images removed in the pager; after a successful submit they
	 * are sent to DeleteServicePic.
	 */
	private String deleteAids = "";
	/**
	 * Set by uploadFiles on a failed request and checked by DoSubmit after each upload so the
	 * submit stops at the first failure.
	 */
	private boolean uploadFailed = false;

	private static final int TAKE_PICTURE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Initialises the screen and then chooses edit or create mode from the "tid" extra.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonUtil.getNight(CreateSpace.this);
		setContentView(R.layout.create_space);
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Edit mode: the pid must be fetched first because GetOldData needs fid, tid and pid
		// together to load the post.
		if (getIntent().getStringExtra("tid") != null) {
			cs_top_title.setText("编辑空间");
			fromTid = getIntent().getStringExtra("tid").toString();
			new GetPid().execute();
		} else {
			// Create mode needs formhash, posttime and fid from GetHidden; if the network is down
			// now, DoSubmit fetches them itself before posting.
			if (commonUtil.isNetworkAvailable()) {
				new GetHidden().execute();
			}
		}
	}

	/**
	 * Resets shared image state and the form fields before binding views, so nothing left from an
	 * earlier screen leaks into this one.
	 */
	private void initAttr() {
		// Cap checked by onActivityResult before a camera path is added to Bimp.drr.
		MyApplication.uploadImageCount = 100;
		Bimp.bmp.clear();
		Bimp.drr.clear();
		// Bimp.max counts how many entries of Bimp.drr have already been decoded into Bimp.bmp;
		// loading resumes from this index.
		Bimp.max = 0;
		FileUtils.deleteDir();
		initData();
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		cs_back = (ImageView) findViewById(R.id.cs_back);
		cs_top_title = (TextView) findViewById(R.id.cs_top_title);
		// Image
		cs_image = (ImageView) findViewById(R.id.cs_image);
		cs_image_bottom = (ImageView) findViewById(R.id.cs_image_bottom);
		cs_image_delete = (ImageView) findViewById(R.id.cs_image_delete);
		// Normal
		cs_submit = (TextView) findViewById(R.id.cs_submit);
		cs_image_count = (TextView) findViewById(R.id.cs_image_count);
		cs_viewpager = (ViewPager) findViewById(R.id.cs_viewpager);
		// Item
		cs_title_layout = (RelativeLayout) findViewById(R.id.cs_title_layout);
		cs_addr_layout = (RelativeLayout) findViewById(R.id.cs_addr_layout);
		cs_rongliang_layout = (RelativeLayout) findViewById(R.id.cs_rongliang_layout);
		cs_shebei_layout = (RelativeLayout) findViewById(R.id.cs_shebei_layout);
		cs_time_layout = (RelativeLayout) findViewById(R.id.cs_time_layout);
		cs_price_layout = (RelativeLayout) findViewById(R.id.cs_price_layout);
		cs_phone_layout = (RelativeLayout) findViewById(R.id.cs_phone_layout);
		cs_power_layout = (RelativeLayout) findViewById(R.id.cs_power_layout);
		cs_back.setOnClickListener(new DoClickEvent());
		cs_title_layout.setOnClickListener(new DoClickEvent());
		cs_addr_layout.setOnClickListener(new DoClickEvent());
		cs_rongliang_layout.setOnClickListener(new DoClickEvent());
		cs_shebei_layout.setOnClickListener(new DoClickEvent());
		cs_time_layout.setOnClickListener(new DoClickEvent());
		cs_price_layout.setOnClickListener(new DoClickEvent());
		cs_phone_layout.setOnClickListener(new DoClickEvent());
		cs_power_layout.setOnClickListener(new DoClickEvent());
		cs_submit.setOnClickListener(new DoClickEvent());
		// Select
		cs_title = (TextView) findViewById(R.id.cs_title);
		cs_addr = (TextView) findViewById(R.id.cs_addr);
		cs_rongliang = (TextView) findViewById(R.id.cs_rongliang);
		cs_shebei = (TextView) findViewById(R.id.cs_shebei);
		cs_time = (TextView) findViewById(R.id.cs_time);
		cs_price = (TextView) findViewById(R.id.cs_price);
		cs_phone = (TextView) findViewById(R.id.cs_phone);
		cs_power = (TextView) findViewById(R.id.cs_power);
		// Arrow
		cs_title_select = (ImageView) findViewById(R.id.cs_title_select);
		cs_addr_select = (ImageView) findViewById(R.id.cs_addr_select);
		cs_rongliang_select = (ImageView) findViewById(R.id.cs_rongliang_select);
		cs_shebei_select = (ImageView) findViewById(R.id.cs_shebei_select);
		cs_time_select = (ImageView) findViewById(R.id.cs_time_select);
		cs_price_select = (ImageView) findViewById(R.id.cs_price_select);
		cs_phone_select = (ImageView) findViewById(R.id.cs_phone_select);
		cs_power_select = (ImageView) findViewById(R.id.cs_power_select);
		initImage();
	}

	/**
	 * Restores the defaults declared on the fields, with both minute fields back to "00".
	 */
	private void initData() {
		title = "";
		addrcity = "";
		addrposition = "";
		addrpositionid = "";
		addrdetail = "";
		addrmark = "";
		rongliang = "";
		shebei = "";
		price = "";
		phone = "";
		power = "";
		starttime = "";
		startfen = "00";
		endtime = "";
		endfen = "00";
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	/**
	 * Marks each filled field with the create_on icon; the address row is keyed on addrdetail but
	 * shows city, district and detail joined together.
	 */
	protected void onResume() {
		super.onResume();
		if (!title.equals("")) {
			cs_title.setText(title);
			cs_title_select.setImageResource(R.drawable.create_on);
		}
		if (!addrdetail.equals("")) {
			cs_addr.setText(addrcity + addrposition + addrdetail);
			cs_addr_select.setImageResource(R.drawable.create_on);
		}
		if (!rongliang.equals("")) {
			cs_rongliang.setText(rongliang + "人");
			cs_rongliang_select.setImageResource(R.drawable.create_on);
		}
		if (!shebei.equals("")) {
			cs_shebei.setText(shebei);
			cs_shebei_select.setImageResource(R.drawable.create_on);
		}
		if (!phone.equals("")) {
			cs_phone.setText(phone);
			cs_phone_select.setImageResource(R.drawable.create_on);
		}
	}

	@SuppressWarnings("deprecation")
	private void initImage() {
		// Both the empty placeholder and the bottom button open the picture picker; chosen paths
		// come back through onRestart and loading.
		cs_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CreateSpace.this,TestPicActivity.class);
				startActivity(intent);
			}
		});
		cs_image_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CreateSpace.this,TestPicActivity.class);
				startActivity(intent);
			}
		});
		// Deletes the image on the current page; a tag on the view marks a server image (its aid),
		// while no tag marks a local bitmap.
		cs_image_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listViews != null && currentImage<listViews.size()) {
					// Server image: its aid is queued for deletion on the server after a
					// successful submit, and it is dropped from attachnew so the post no longer
					// lists it.
					if(listViews.get(cs_viewpager.getCurrentItem()).getTag()!=null){
						deleteAids += listViews.get(cs_viewpager.getCurrentItem()).getTag().toString()+",";
						if(listViews.size()>1){
							// Removes one id by wrapping it in commas: with attachnew "12,15,20,"
							// and aid 15, ",12,15,20," becomes ",12,20," and the leading comma is
							// cut, giving "12,20,".
							attachnew = (","+attachnew).replace(","+listViews.get(cs_viewpager.getCurrentItem()).getTag().toString()+",",",").substring(1);
							// Pages 0 to imageList.size()-1 are the server images, so the current
							// item is also its index in imageList.
							imageList.remove(cs_viewpager.getCurrentItem());
							// The pager is rebuilt from scratch in the fixed order, server images
							// then local bitmaps, instead of removing a single view.
							listViews = new ArrayList<View>();
							for(int i=0;i<imageList.size();i++){
								initListViews(imageList.get(i).get("image").toString(),imageList.get(i).get("aid").toString(),i);
							}
							for(int i=0;i<Bimp.bmp.size();i++){
								initListViews(Bimp.bmp.get(i),i);
							}
							adapter = new MyPageAdapter2(listViews); 
							cs_viewpager.setAdapter(adapter);
							cs_image_count.setText("1"+"/"+listViews.size());
							if(currentImage+1 > listViews.size()) {
								cs_image_count.setText(listViews.size()+"/"+listViews.size());
							}else {
								cs_image_count.setText(((currentImage+1)+"/"+listViews.size()));
							}
							cs_viewpager.setCurrentItem(currentImage);
							cs_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
					        	public void onPageSelected(int arg0) {
					        		currentImage = arg0;
					        		cs_image_count.setText(((arg0+1)+"/"+listViews.size()));
					        	}
					        	public void onPageScrolled(int arg0, float arg1,
					        			int arg2) {}
					        	public void onPageScrollStateChanged(int arg0) {}
							});
						}else if(listViews.size()==1){
							cs_image_delete.setVisibility(View.GONE);
							cs_image_count.setVisibility(View.GONE);
							cs_image_bottom.setVisibility(View.GONE);
							cs_image.setVisibility(View.VISIBLE);
							attachnew = "";
							imageList = new ArrayList<Map<String, String>>();
							listViews = new ArrayList<View>();
							adapter = new MyPageAdapter2(listViews); 
							cs_viewpager.setAdapter(adapter);
						}
					}else{
						// Local image: local pages start after the server pages, so its index in
						// Bimp is the current item minus imageList.size().
						if(listViews.size()>1){
							// With 2 server images and the pager on item 3, entry 1 is removed
							// from both Bimp.bmp and Bimp.drr, and Bimp.max drops by one so they
							// stay aligned.
							Bimp.bmp.remove(cs_viewpager.getCurrentItem()-imageList.size());
							Bimp.drr.remove(cs_viewpager.getCurrentItem()-imageList.size());
							Bimp.max -= 1;
							listViews = new ArrayList<View>();
							for(int i=0;i<imageList.size();i++){
								initListViews(imageList.get(i).get("image").toString(),imageList.get(i).get("aid").toString(),i);
							}
							for(int i=0;i<Bimp.bmp.size();i++){
								initListViews(Bimp.bmp.get(i),i);
							}
							adapter = new MyPageAdapter2(listViews); 
							cs_viewpager.setAdapter(adapter);
							cs_image_count.setText("1"+"/"+listViews.size());
							// This counter uses only the local bitmap count, but it is replaced by
							// the listViews-based text at the common block below.
							if(currentImage+1 > Bimp.bmp.size()) {
								cs_image_count.setText(Bimp.bmp.size()+"/"+Bimp.bmp.size());
							}else {
								cs_image_count.setText(((currentImage+1)+"/"+Bimp.bmp.size()));
							}
							cs_viewpager.setCurrentItem(currentImage);
							cs_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
					        	public void onPageSelected(int arg0) {
					        		currentImage = arg0;
					        		cs_image_count.setText(((arg0+1)+"/"+listViews.size()));
					        	}
					        	public void onPageScrolled(int arg0, float arg1,
					        			int arg2) {}
					        	public void onPageScrollStateChanged(int arg0) {}
							});
						}else if(listViews.size()==1){
							cs_image_delete.setVisibility(View.GONE);
							cs_image_count.setVisibility(View.GONE);
							cs_image_bottom.setVisibility(View.GONE);
							cs_image.setVisibility(View.VISIBLE);
							Bimp.bmp.clear();
							Bimp.drr.clear();
							Bimp.max -= 1;
							listViews = new ArrayList<View>();
							adapter = new MyPageAdapter2(listViews); 
							cs_viewpager.setAdapter(adapter);
						}
					}
					// Shared by both branches: clamps the counter so that deleting the last page
					// shows, for example, "2/2" rather than "3/2".
					if(currentImage+1 > listViews.size()) {
						cs_image_count.setText(listViews.size()+"/"+listViews.size());
					}else {
						cs_image_count.setText(((currentImage+1)+"/"+listViews.size()));
					}
					cs_viewpager.setCurrentItem(currentImage);
					cs_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			        	public void onPageSelected(int arg0) {
			        		currentImage = arg0;
			        		cs_image_count.setText(((arg0+1)+"/"+listViews.size()));
			        	}
			        	public void onPageScrolled(int arg0, float arg1,
			        			int arg2) {}
			        	public void onPageScrollStateChanged(int arg0) {}
					});
				}
			}
		});
	}
	
	/**
	 * Adds a page for a local bitmap with no tag, which is how the delete handler tells it from a
	 * server image; a null bitmap adds nothing.
	 */
	private void initListViews(Bitmap bm,int flag) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		if (bm != null) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.empty_photo);
			img.setScaleType(ScaleType.CENTER_CROP);
			img.setImageBitmap(bm);
			img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			img.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			listViews.add(img);
		}
	}

	/**
	 * Adds a page for a server image; the placeholder drawable shows until ImageLoader fills the
	 * view from the URL.
	 */
	private void initListViews(String image,String aid,int flag) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.empty_photo);
		img.setScaleType(ScaleType.CENTER_CROP);
		// The aid tag identifies this page as a server image and gives the id to queue for
		// deletion.
		img.setTag(aid);
		ImageLoader.getInstance().loadImage(image, img, true);
		img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		img.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		listViews.add(img);
	}
	
	/**
	 * Uploads one image in two requests: the bytes of uploadFile go to the uploadandroid endpoint,
	 * and the response is passed with name, width and size to the swfupload endpoint, which
	 * returns the new aid. On success the aid is appended to attachnew; on any failed request
	 * uploadFailed is set and attachnew is left alone.
	 */
	private void uploadFiles(String filename,String width) {
		int size;
		HttpURLConnection httpURLConnection = null;
		try {
			// The formhash fetched by GetHidden or GetOldData goes in the query, and the stored
			// session cookie is sent with it.
			URL uploadUrl = new URL(CommonUtil.SERVER_IP+"misc.php?mod=uploadandroid"+
					"&formhash="+formhash);
			httpURLConnection = (HttpURLConnection) uploadUrl
					.openConnection();
			httpURLConnection.setDoInput(true);// 允许输入流
			httpURLConnection.setDoOutput(true);// 允许输出流
			httpURLConnection.setUseCaches(false);// 不允许使用缓存
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");// 使用KeepAlive模式
			httpURLConnection.setRequestProperty("Charset", "UTF-8");

			// 请求正文信息
			String BOUNDARY = "*****"; // 定义数据分隔符
			httpURLConnection.setRequestProperty("enctype","multipart/form-data;boundary="+BOUNDARY);
			httpURLConnection.setRequestProperty("Cookie", getCookie2());
			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
			// The body is the raw bytes of the file, copied in 1024-byte chunks; no part headers
			// or boundary lines are written around it.
			FileInputStream fStream = new FileInputStream(uploadFile);
			try {
			// Taken before reading and sent later as filesize.
			size = fStream.available();

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				// 将数据写入DataOutputStream中
				dos.write(buffer, 0, length);
			}
			
			} finally {
				fStream.close();
			}
			dos.flush();
			// The response is read one byte at a time and each byte is cast to a char.
			InputStream is = httpURLConnection.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			attachment = b.toString().trim();
			dos.close();
		} catch (Exception e) {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			uploadFailed = true;
			return;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("filename",filename+".jpg"));
		params.add(new BasicNameValuePair("width",width));
		params.add(new BasicNameValuePair("filesize",size+""));
		params.add(new BasicNameValuePair("attachment",attachment));
		String url = CommonUtil.SERVER_IP+"misc.php?mod=swfupload&operation=upload&type=image&inajax=yes&infloat=yes&simple=2"+
				"&androidflag=1"+"&uid="+uid+"&fid=43";
		// A null reply counts as a failed upload; a reply without "aid" is only logged, and
		// nothing is added to attachnew.
		JSONObject json = jp.makeHttpRequest(url, "POST", params);
		if (json == null) {
			uploadFailed = true;
			return;
		}
		try {
			aid = json.getInt("aid");
			attachnew += aid+",";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the contents of the app-private file cookie.txt, or an empty string when it is
	 * missing or unreadable.
	 */
	private String getCookie2() {
		try {
			InputStream is = this.openFileInput("cookie.txt");
			return readInputStream(is);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the stream to the end, closes it, and decodes the bytes with the platform default
	 * charset.
	 */
	private String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		while ((len = is.read(buff)) > 0) {
			bos.write(buff, 0, len);
		}
		bos.flush();
		is.close();
		bos.close();
		return bos.toString();
	}
	
	/**
	 * One listener class for the back and submit buttons and the field rows, dispatching on the
	 * view id; each row opens its own editing screen.
	 */
	class DoClickEvent implements View.OnClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cs_back:
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
				break;
			case R.id.cs_submit:
				// Submit goes ahead only with a network connection and a form that passes
				// volidate.
				if (commonUtil.isNetworkAvailable()) {
					if (volidate() == true) {
						new DoSubmit().execute();
					}
				}
				break;
			case R.id.cs_title_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpaceTitle.class));
				break;
			case R.id.cs_addr_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpaceAddr.class));
				break;
			case R.id.cs_rongliang_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpaceRongLiang.class));
				break;
			case R.id.cs_shebei_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpaceSheBei.class));
				break;
			case R.id.cs_time_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpaceTime.class));
				break;
			case R.id.cs_price_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpacePrice.class));
				break;
			case R.id.cs_phone_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpacePhone.class));
				break;
			case R.id.cs_power_layout:
				startActivity(new Intent(CreateSpace.this,CreateSpacePower.class));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Checks the required values in a fixed order and toasts only the first one missing; time,
	 * price and power are not checked.
	 */
	private boolean volidate() {
		if (title.equals("")) {
			Toast.makeText(CreateSpace.this, "请填写空间名称", Toast.LENGTH_SHORT).show();
			return false;
		} else if (addrcity.equals("")) {
			Toast.makeText(CreateSpace.this, "请填写空间位置", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (addrmark.equals("")) {
			Toast.makeText(CreateSpace.this, "请选择空间坐标", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (rongliang.equals("")) {
			Toast.makeText(CreateSpace.this, "请填写空间容量", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (shebei.equals("")) {
			Toast.makeText(CreateSpace.this, "请填写观影设备", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (addrpositionid.equals("")) {
			Toast.makeText(CreateSpace.this, "请重新选择所在区域", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (phone.equals("")) {
			Toast.makeText(CreateSpace.this, "请填写联系电话", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (Bimp.drr.size() == 0 && imageList.size()==0) {
			Toast.makeText(CreateSpace.this, "请添加空间图片", Toast.LENGTH_SHORT)
			.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Fetches formhash, posttime and fid for a new post; on a JSON error the fields keep their
	 * previous values. DoSubmit also calls doInBackground directly on its own worker thread.
	 */
	class GetHidden extends AsyncTask<String, String, String> {
		boolean Net = true;
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=newthread&fid=43&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			}else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					posttime = data.getString("posttime");
					fid = data.getString("fid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	/**
	 * Looks up the pid and fid of the post being edited.
	 */
	class GetPid extends AsyncTask<String, String, String> {
		boolean Net = true;
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"misc.php?mod=getthreaddata&tid="+fromTid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			}else {
				try {
					JSONObject data = json.getJSONObject("data");
					pid = data.getString("pid");
					fid = data.getString("fid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		/**
		 * An empty pid means the post could not be loaded, so the screen closes; a null reply
		 * opens the network settings prompt instead.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (!pid.equals("")) {
					new GetOldData().execute();
				}else {
					Toast.makeText(CreateSpace.this, "获取编辑数据失败，请重新获取", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
				}
			}else {
				commonUtil.setNetworkMethod(CreateSpace.this);
			}
		}
	}

	
	/**
	 * Loads the post being edited into the static form fields, and loads its images into imageList
	 * with their aids in attachnew.
	 */
	class GetOldData extends AsyncTask<String, String, String> {
		boolean Net = true;
		private ProgressDialog pd;
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CreateSpace.this);
			pd.setMessage("获取数据...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=edit&fid="+fid+"&tid="+fromTid+"&pid="+pid+"&page=1&nodeletereply=1&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			}else {
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					posttime = data.getString("posttime");
					fid = data.getString("fid");
					title = data.getString("subject");
					shebei = data.getString("moviespaceequipment");
					rongliang = data.getString("moviespacenummax");
					phone = data.getString("moviespacetelephone");
					addrmark = data.getString("moviespacemapapimark");
					addrcity = data.getString("yuncity");
					addrpositionid = data.getString("yundistid");
					addrposition = data.getString("yundistrict");
					addrdetail = data.getString("moviespaceaddress");
					// Each server image adds its aid to attachnew, so an unchanged edit sends the
					// same attachments back.
					JSONArray reppostArray = data.getJSONArray("imagelist");
					for(int i=0; i < reppostArray.length(); i++){
						JSONObject c = reppostArray.getJSONObject(i);
						attachnew += c.getString("aid").toString()+",";
						Map<String,String> map = new HashMap<String,String>();
						map.put("aid", c.getString("aid").toString());
						map.put("image", CommonUtil.SERVER_IP+c.getString("url"));
						imageList.add(map);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				// Builds the pager only from server images, since local bitmaps were cleared in
				// initAttr.
				if(imageList.size()>0){
					cs_image.setVisibility(View.GONE);
					cs_image_bottom.setVisibility(View.VISIBLE);
					cs_image_delete.setVisibility(View.VISIBLE);
					cs_image_count.setVisibility(View.VISIBLE);
					// Setting the list to null lets the first initListViews call create a fresh
					// one.
					listViews = null;
					for(int i=0;i<imageList.size();i++){
						initListViews(imageList.get(i).get("image").toString(),imageList.get(i).get("aid").toString(),i);
					}
					adapter = new MyPageAdapter2(listViews); 
					cs_viewpager.setAdapter(adapter);
					cs_image_count.setText("1"+"/"+listViews.size());
					currentImage = 0;
					cs_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			        	public void onPageSelected(int arg0) {
			        		currentImage = arg0;
			        		cs_image_count.setText(((arg0+1)+"/"+listViews.size()));
			        	}
			        	public void onPageScrolled(int arg0, float arg1,
			        			int arg2) {}
			        	public void onPageScrollStateChanged(int arg0) {}
					});
				}else {
					cs_image.setVisibility(View.VISIBLE);
					cs_image_bottom.setVisibility(View.GONE);
					cs_image_delete.setVisibility(View.GONE);
					cs_image_count.setVisibility(View.GONE);
				}
				if (!title.equals("")) {
					cs_title.setText(title);
					cs_title_select.setImageResource(R.drawable.create_on);
				}
				if (!addrdetail.equals("")) {
					cs_addr.setText(addrcity + addrposition + addrdetail);
					cs_addr_select.setImageResource(R.drawable.create_on);
				}
				if (!rongliang.equals("")) {
					cs_rongliang.setText(rongliang + "人");
					cs_rongliang_select.setImageResource(R.drawable.create_on);
				}
				if (!shebei.equals("")) {
					cs_shebei.setText(shebei);
					cs_shebei_select.setImageResource(R.drawable.create_on);
				}
				if (!phone.equals("")) {
					cs_phone.setText(phone);
					cs_phone_select.setImageResource(R.drawable.create_on);
				}
			}else {
				commonUtil.setNetworkMethod(CreateSpace.this);
			}
		}
	}
	
	/**
	 * Asks the server to delete the queued aids of the edited post; the whole comma-terminated
	 * deleteAids string goes in a single aids[] parameter.
	 */
	class DeleteServicePic extends AsyncTask<String, String, String> {
		boolean Net = true;
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=ajax&androidflag=1"+
					"&action=deleteattach"+
					"&inajax=yes"+
					"&uid="+uid+
					"&aids[]="+deleteAids+
					"&tid="+fromTid+
					"&pid="+pid;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			}
			return null;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Toast.makeText(CreateSpace.this, deleteAids, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uploads every local image, then posts either a new thread or an edit, and reports the
	 * result; a null result from doInBackground means the request got no reply.
	 */
	class DoSubmit extends AsyncTask<String, String, String> {
		boolean Net = true;
		ProgressDialog pd;
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CreateSpace.this);
			pd.setMessage("提交中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		protected String doInBackground(String... args) {
			List<String> list = new ArrayList<String>();
			// Create mode with no formhash yet: runs the GetHidden fetch inline on this worker
			// thread before posting.
			if (formhash.equals("") && getIntent().getStringExtra("tid") == null) {
				new GetHidden().doInBackground();
			}
			uploadFailed = false;
			// Snapshot taken so that if an upload fails midway, aids already added by this run are
			// dropped and a later retry uploads everything again.
			String oldAttachnew = attachnew;
			/** 服务上传图片 **/
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// Base name of the picked path, such as "abc" from ".../abc.jpg", which is the
				// name loading passed to FileUtils.saveBitmap.
				String Str = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1,Bimp.drr.get(i).lastIndexOf("."));
				uploadFile = FileUtils.SDPATH + Str + ".JPEG";
				Bitmap myBitmap = BitmapFactory.decodeFile(uploadFile);
				// A saved copy that cannot be decoded is skipped and not uploaded.
				if (myBitmap == null) {
					continue;
				}
				String picWidth = myBitmap.getWidth()+"";
				uploadFiles(Str,picWidth);
				// Returning an empty result makes onPostExecute show the failure toast.
				if (uploadFailed) {
					attachnew = oldAttachnew;
					return "";
				}
				String newStr = FileUtils.SDPATH + Str + ".JPEG";
				list.add(newStr);
			}
			// The local copies are deleted once every upload has succeeded.
			FileUtils.deleteDir();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash",formhash));
			params.add(new BasicNameValuePair("posttime",posttime));
			params.add(new BasicNameValuePair("fid",fid));
			params.add(new BasicNameValuePair("subject",title));
			params.add(new BasicNameValuePair("message",title));
			params.add(new BasicNameValuePair("moviespaceequipment",shebei));
			params.add(new BasicNameValuePair("moviespacenummax",rongliang));
			params.add(new BasicNameValuePair("moviespacetelephone",phone));
			params.add(new BasicNameValuePair("moviespacemapapimark",addrmark));
			params.add(new BasicNameValuePair("yuncityid",MyApplication.cityid));
			params.add(new BasicNameValuePair("yundistid",addrpositionid));
			params.add(new BasicNameValuePair("moviespaceaddress",addrdetail));
			// Drops the trailing comma, so "12,20," is sent as "12,20".
			if(!attachnew.equals("") && attachnew.charAt(attachnew.length()-1)==','){
				attachnew = attachnew.substring(0,attachnew.length()-1);
			}
			params.add(new BasicNameValuePair("attachnew_android",attachnew));
			String url;
			// Edit mode adds the thread and post ids and posts to the edit endpoint; create mode
			// posts a new thread to the fixed forum id 43.
			if(getIntent().getStringExtra("tid")!=null){
				params.add(new BasicNameValuePair("newthfid",fid));
				params.add(new BasicNameValuePair("delattachop","0"));
				params.add(new BasicNameValuePair("tid",fromTid));
				params.add(new BasicNameValuePair("pid",pid));
				params.add(new BasicNameValuePair("page","1"));
				url= CommonUtil.SERVER_IP+""+
						"forum.php?mod=post&action=edit&editsubmit=yes&fromapp=1&androidflag=1";
			}else{
				url= CommonUtil.SERVER_IP+"forum.php?mod=post&androidflag=1&action=newthread&topicsubmit=yes&fid=43";
			}
			// Both "subject" and "message" carry the title.
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String success = null;
			if (json == null) {
				Net = false;
			}else {
				// Any reply sets success to at least an empty string; only "1" counts as success,
				// and then the new thread id is kept.
				success = "";
				try {
					JSONObject data = json.getJSONObject("data");
					success = data.getString("success");
					if(success.equals("1")){
						createspaceTid = data.getString("tid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return success;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				// Server deletions are only sent after the post itself is accepted, so a failed
				// submit leaves the server images in place.
				if (result.equals("1")) {
					if (!deleteAids.equals("")) {
						new DeleteServicePic().execute();
					}
					// When opened from CreateActivity, the new space's id, title and rongliang are
					// written into its static fields before this screen closes.
					if(getIntent().getStringExtra("from")!=null 
							&& getIntent().getStringExtra("from").equals("createactivity")){
						CreateActivity.spaceid=createspaceTid;
						CreateActivity.spacename=title;
						CreateActivity.spaceperson=rongliang;
					}
					Toast.makeText(CreateSpace.this, "发布成功,请耐心等待审核", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
				} else {
					Toast.makeText(CreateSpace.this, "发布失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				commonUtil.setNetworkMethod(CreateSpace.this);
			}
		}
	}
	/**
	 * Runs on the main thread; message 1 comes from loading once every pending path has been
	 * decoded.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rebuilds the pager from server images and local bitmaps and resets the counter
				// to the first page, or shows the placeholder when there are none.
				if(imageList.size()>0 || Bimp.bmp.size()>0){
					cs_image.setVisibility(View.GONE);
					cs_image_bottom.setVisibility(View.VISIBLE);
					cs_image_delete.setVisibility(View.VISIBLE);
					cs_image_count.setVisibility(View.VISIBLE);
					listViews = new ArrayList<View>();
					for(int i=0;i<imageList.size();i++){
						initListViews(imageList.get(i).get("image").toString(),imageList.get(i).get("aid").toString(),i);
					}
					for(int i=0;i<Bimp.bmp.size();i++){
						initListViews(Bimp.bmp.get(i),i);
					}
					adapter = new MyPageAdapter2(listViews); 
					cs_viewpager.setAdapter(adapter);
					cs_image_count.setText("1"+"/"+listViews.size());
					currentImage = 0;
					cs_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			        	public void onPageSelected(int arg0) {
			        		currentImage = arg0;
			        		cs_image_count.setText(((arg0+1)+"/"+listViews.size()));
			        	}
			        	public void onPageScrolled(int arg0, float arg1,
			        			int arg2) {}
			        	public void onPageScrollStateChanged(int arg0) {}
					});
				}else {
					cs_image.setVisibility(View.VISIBLE);
					cs_image_bottom.setVisibility(View.GONE);
					cs_image_delete.setVisibility(View.GONE);
					cs_image_count.setVisibility(View.GONE);
				}
				break;
			case 3:
				Toast.makeText(CreateSpace.this, "无法获取当前图片路径", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Decodes each path in Bimp.drr from index Bimp.max up, keeping Bimp.bmp aligned with
	 * Bimp.drr, and then posts message 1 to handler.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				// Ends when every path has been handled: with three paths and max at 1, paths 1
				// and 2 are decoded and max reaches 3.
				while (Bimp.max != Bimp.drr.size()) {
					try {
						// A successful decode saves a copy under the path's base name, which
						// DoSubmit later reads back, and advances max.
						String path = Bimp.drr.get(Bimp.max);
						Bitmap bm = Bimp.revitionImageSize(path);
						if (bm != null) {
							Bimp.bmp.add(bm);
							String newStr = path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;
						}else {
							// A path that fails to decode is removed rather than skipped, so the
							// next path moves to the same index and max stays put.
							Bimp.drr.remove(Bimp.max);
						}
					} catch (IOException e) {
						e.printStackTrace();
						// On an I/O error, a bitmap added for this index is removed together with
						// its path, keeping both lists the same length.
						if (Bimp.bmp.size() > Bimp.max) {
							Bimp.bmp.remove(Bimp.max);
						}
						Bimp.drr.remove(Bimp.max);
					}
				}
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}
	
	/**
	 * Coming back from the picker or the camera restarts the activity, so new paths are decoded
	 * here.
	 */
	protected void onRestart() {
		loading();
		super.onRestart();
	}

	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final int NONE = 0;
	private String path = "";

	@SuppressLint("SdCardPath")
	@SuppressWarnings("deprecation")
	public void photo() {
		// The photo is written to a file named from the current time; its path is kept in path
		// because the camera result carries no image data.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/fanpian/ImgCach/", String.valueOf(System
				.currentTimeMillis())
				+ ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Records the camera photo path in Bimp.drr; it is decoded by loading when the activity
	 * restarts.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE equals Activity.RESULT_CANCELED, so a cancelled request is ignored.
		if (resultCode == NONE)
			return;
		// The camera may return null data when an output file was given, so only TAKE_PICTURE is
		// let through without data.
		if (data == null && requestCode != TAKE_PICTURE) {
			return;
		}
		switch (requestCode) {
		case TAKE_PICTURE:
			// The path is added only while fewer than uploadImageCount paths are queued.
			if (Bimp.drr.size() < MyApplication.uploadImageCount && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pager adapter over a fixed list of page views; getCount returns the size taken when the list
	 * was set, not the list's live size.
	 */
	class MyPageAdapter2 extends PagerAdapter {
		public List<View> listViews;
		public int size;
		private int mChildCount = 0;
		public MyPageAdapter2(List<View> listViews) {
			if(listViews==null){
				this.listViews = new ArrayList<View>();
			}else{
				this.listViews = listViews;
			}
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(List<View> listViews) {
			if(listViews==null){
				this.listViews = new ArrayList<View>();
			}else{
				this.listViews = listViews;
			}
			size = listViews == null ? 0 : listViews.size();
		}
		@Override
		public int getCount() {
			return size;
		}
		
		/**
		 * After notifyDataSetChanged, reports POSITION_NONE once for each page counted at that
		 * time, so the pager drops and reloads those pages.
		 */
		public int getItemPosition(Object object) {   
		    if ( mChildCount > 0) {
		    	mChildCount --;
		        return POSITION_NONE;
		    }
		    return super.getItemPosition(object);
	    } 

		public void notifyDataSetChanged() {   
	        mChildCount = getCount();   
	        super.notifyDataSetChanged();   
	    }   
		
		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(listViews.get(position % size));
		}
		@Override
		public void finishUpdate(View view) {
		}
		/**
		 * Adds the page view to the pager and returns the view itself as the key, which
		 * isViewFromObject compares by identity; an exception from addView is ignored.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			try {
				((ViewPager) view).addView(listViews.get(position % size), 0);
			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}
	}
}
