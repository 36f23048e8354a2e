/*
 * Shows a profile screen with two pull-to-refresh lists, favorited movies and commented movies,
 * for the logged-in user, for a logged-out device, or for another user whose uid arrives in the
 * launching Intent. Setup runs as a chain: onCreate, then initAttr, initHeader, initHeader2 and
 * initHeaderData, which picks the avatar and title and starts GetShowData1 and GetShowData2. Those
 * tasks fetch JSON pages and write page counters, nextpage flags and formhash into activity
 * fields, then build or extend a MyPageListAdapter per list. On their own page a user can tap the
 * avatar to shoot or pick a photo, crop it to 200x200 and save it as JPEG, which the uploadFiles
 * task then POSTs with the cookie stored in cookie.txt. onResume rebuilds the header when the
 * stored uid changed, and drops a comment row that MyApplication marks as deleted.
 */
package com.mp.fanpian.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.utils.CircularImage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewByMyPage;
import com.mp.fanpian.utils.DragListViewByMyPage2;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imgloader.ImageFileCache;
import com.mp.fanpian.utils.imgloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的页面
 */

public class MyPageInfo extends Activity  implements
		 	    DragListViewByMyPage.OnRefreshLoadingMoreListener,
		 	    DragListViewByMyPage2.OnRefreshLoadingMoreListener
{
	private TextView my_page_info_title;
	private ImageView my_page_info_back,my_page_info_set;
	private DragListViewByMyPage my_page_info_listview1;
	private DragListViewByMyPage2 my_page_info_listview2;

	private RelativeLayout my_page_info_pro;
	/**
	 * Static, so it can be reached without an instance of this activity; each of its two tab
	 * labels hides the whole bar again once tapped.
	 */
	public static RelativeLayout my_page_info_hidden;
	/**
	 * Tab labels in the hidden bar; they mirror my_page_info_like and my_page_info_comment in the
	 * second list header, and every tab click recolours both sets together.
	 */
	private TextView my_page_info_hidden_like,my_page_info_hidden_comment;
	private View my_page_info_hidden_like_view,my_page_info_hidden_comment_view;
	
	private CircularImage my_page_info_userimage;
	private TextView my_page_info_username;
	private RelativeLayout my_page_info_nologin;
	private TextView my_page_info_resigter,my_page_info_login;
	private TextView my_page_info_like,my_page_info_comment;
	
	private View my_page_info_like_view,my_page_info_comment_view;
	/**
	 * Empty-list messages, one per list, each living in that list's own third header view.
	 */
	private TextView my_page_info_nodata13,my_page_info_nodata23;
	
	/**
	 * Both helpers are bound to this activity as their Context; jp performs the blocking GET calls
	 * inside the two fetch tasks.
	 */
	private CommonUtil commonUtil = new CommonUtil(MyPageInfo.this);
	private JSONParser jp = new JSONParser(MyPageInfo.this);
	/**
	 * Passed to GetShowData1 and GetShowData2: DRAG_INDEX resets the page counter to 1 and
	 * replaces the adapter, DRAG_MORE advances the counter and appends to the existing adapter.
	 */
	private int DRAG_INDEX = 1; // 下拉刷新
	private int DRAG_MORE = 2; // 加载更多
	/**
	 * Written in doInBackground and read again by the next task, so each counter holds the last
	 * page requested for its list.
	 */
	private int page1 = 1; // 收藏列表的页码
	private int page2 = 1; // 评论列表的页码
	/**
	 * Copies of the server's "nextpage" value; "0" tells the list that no further page exists, and
	 * it is also the value before any response arrives.
	 */
	private String nextpage1 = "0";
	private String nextpage2 = "0";
	/**
	 * Filled only from the favorites response; it goes into the avatar upload URL and into both
	 * adapters, and stays empty until that first response is parsed.
	 */
	private String formhash = "";
	
	private MyPageListAdapter myPageListAdapter1;
	private MyPageListAdapter myPageListAdapter2;
	
	/**
	 * Set from the Intent's "uid" extra; when empty the screen shows the stored user's own page
	 * or, if no one is logged in, the device's favorites.
	 */
	private String fromuid = "";// 要查看的用户的id
	private String fromusername = "";// 要查看的用户的名字
	private String username;// 当前登陆用户的名字
	private String type = "1";// 1 收藏 2评论
	/**
	 * Logged-in uid read from the "userinfo" preferences, empty when no one is logged in.
	 */
	private String uid = "";// 用户uid
	/**
	 * Uid seen when the header was last set up for the own page; onResume compares the stored uid
	 * against it to spot a login or logout.
	 */
	private String firstUid ="";
	
	private boolean firstLoadOne = true;
	private boolean firstLoadTwo = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// init must run before the layout is set so the StrictMode policies already cover the view
		// setup and the first loads; initAttr must run after setContentView because it looks up
		// views in that layout.
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.mypage_info);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		initAttr();
	}

	private void initAttr()
	{
		// Clears any leftover deletion flag so onResume does not remove a row from this fresh
		// comment list.
		MyApplication.deleteCommentState = false;
		my_page_info_back = (ImageView) findViewById(R.id.my_page_info_back);
		my_page_info_set = (ImageView) findViewById(R.id.my_page_info_set);
		my_page_info_title = (TextView) findViewById(R.id.my_page_info_title);
		
		my_page_info_pro =  (RelativeLayout) findViewById(R.id.my_page_info_pro);
		my_page_info_hidden =  (RelativeLayout) findViewById(R.id.my_page_info_hidden);
		my_page_info_hidden_like =(TextView) findViewById(R.id.my_page_info_hidden_like);
		my_page_info_hidden_comment =(TextView) findViewById(R.id.my_page_info_hidden_comment);
		my_page_info_hidden_like_view =findViewById(R.id.my_page_info_hidden_like_view);
		my_page_info_hidden_comment_view =findViewById(R.id.my_page_info_hidden_comment_view);
		
		my_page_info_listview1 = (DragListViewByMyPage) findViewById(R.id.my_page_info_listview1);
		my_page_info_listview2 = (DragListViewByMyPage2) findViewById(R.id.my_page_info_listview2);	
		
		// Each list reports refresh and load-more through its own listener interface, and this
		// activity implements both.
		my_page_info_listview1.setOnRefreshListener(this);
		my_page_info_listview2.setOnRefreshListener(this);
		
		my_page_info_listview1.setTag("1");
		my_page_info_listview2.setTag("0");
	
		my_page_info_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// Plays the reverse slide so leaving mirrors the entry animation set in onCreate.
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		my_page_info_set.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				startActivity(new Intent(MyPageInfo.this,SetFunctionActivity.class));
			}
		});
		
		// Continues the setup chain; the first data load starts at the end of initHeaderData.
		initHeader();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * The same two inflated header views are handed to both lists, so the fields set here refer to
	 * one set of widgets whichever list is currently visible.
	 */
	private void initHeader(){
		View header = LayoutInflater.from(MyPageInfo.this).inflate(R.layout.my_page_info_header, null);
		my_page_info_userimage=  (CircularImage)header.findViewById(R.id.my_page_info_userimage);
		my_page_info_username = (TextView) header.findViewById(R.id.my_page_info_username);
		my_page_info_nologin = (RelativeLayout) header.findViewById(R.id.my_page_info_nologin);
		my_page_info_resigter = (TextView) header.findViewById(R.id.my_page_info_resigter);
		my_page_info_login = (TextView) header.findViewById(R.id.my_page_info_login);
		
		View header2 = LayoutInflater.from(MyPageInfo.this).inflate(R.layout.my_page_info_header2, null);
		my_page_info_like = (TextView) header2.findViewById(R.id.my_page_info_like);
		my_page_info_comment = (TextView) header2.findViewById(R.id.my_page_info_comment);
		my_page_info_like_view = header2.findViewById(R.id.my_page_info_like_view);
		my_page_info_comment_view = header2.findViewById(R.id.my_page_info_comment_view);

		my_page_info_listview1.addHeaderView(header);
		my_page_info_listview1.addHeaderView(header2);
		my_page_info_listview2.addHeaderView(header);
		my_page_info_listview2.addHeaderView(header2);
		
		// Each list gets its own inflation of the third header, so the two empty-state messages
		// can differ and be shown or hidden independently.
		View header13 = LayoutInflater.from(MyPageInfo.this).inflate(R.layout.my_page_info_header3, null);
		my_page_info_nodata13 = (TextView)header13.findViewById(R.id.my_page_info_nodata);
		// Placeholder text until the first refresh of this list replaces it with a wording that
		// depends on whose page is shown.
		my_page_info_nodata13.setText("没有数据");
		my_page_info_listview1.addHeaderView(header13);
		
		View header23 = LayoutInflater.from(MyPageInfo.this).inflate(R.layout.my_page_info_header3, null);
		my_page_info_nodata23 = (TextView)header23.findViewById(R.id.my_page_info_nodata);
		my_page_info_nodata23.setText("没有数据");
		my_page_info_listview2.addHeaderView(header23);
		
		initHeader2();
	}
	
	/**
	 * Also called from onResume after a login or logout, so it re-reads preferences, re-registers
	 * every listener and, through initHeaderData, reloads both lists.
	 */
	private void initHeader2(){
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		username = sp.getString("username","");
		
		// A "uid" extra means another user's page was requested, so the settings button is hidden.
		if (getIntent().getStringExtra("uid") != null) {// 查看别人的页面
			fromuid = getIntent().getStringExtra("uid");
			fromusername = getIntent().getStringExtra("username");
			my_page_info_set.setVisibility(View.GONE);
		} else {
			// With no stored uid the header offers register and login buttons instead of a name,
			// and firstUid is cleared so a later login is noticed in onResume.
			if (uid.equals("")) {
				firstUid = "";
				my_page_info_nologin.setVisibility(View.VISIBLE);
				my_page_info_username.setVisibility(View.GONE);
				my_page_info_resigter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyPageInfo.this,RegisterOne.class));
					}
				});
				my_page_info_login.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyPageInfo.this, Login.class));
					}
				});
			} else {// 登陆了
				// Remembered so onResume can tell when the stored uid no longer matches this
				// header.
				firstUid = uid;
				my_page_info_nologin.setVisibility(View.GONE);
				my_page_info_username.setVisibility(View.VISIBLE);
			}
		}

		// All four tab listeners keep both label pairs and both underline pairs in step: the
		// chosen tab gets #ff6666 text and underline, the other gets #666666 text and a fully
		// transparent (#00000000) underline. Switching only swaps list visibility; nothing is
		// reloaded, because both lists were loaded at start.
		my_page_info_hidden_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "1";
				my_page_info_hidden_like.setTextColor(Color.parseColor("#ff6666"));
				my_page_info_hidden_comment.setTextColor(Color.parseColor("#666666"));
				my_page_info_like.setTextColor(Color.parseColor("#ff6666"));
				my_page_info_comment.setTextColor(Color.parseColor("#666666"));
				
				my_page_info_like_view.setBackgroundColor(Color.parseColor("#ff6666"));
				my_page_info_comment_view.setBackgroundColor(Color.parseColor("#00000000"));
				my_page_info_hidden_like_view.setBackgroundColor(Color.parseColor("#ff6666"));
				my_page_info_hidden_comment_view.setBackgroundColor(Color.parseColor("#00000000"));
				// The hidden-bar pair also hides the bar itself; the header pair below leaves the
				// bar as it is.
				my_page_info_hidden.setVisibility(View.GONE);
				
				my_page_info_listview1.setVisibility(View.VISIBLE);
				my_page_info_listview2.setVisibility(View.GONE);
			}
		});

		my_page_info_hidden_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "2";
				my_page_info_hidden_like.setTextColor(Color.parseColor("#666666"));
				my_page_info_hidden_comment.setTextColor(Color.parseColor("#ff6666"));
				my_page_info_like.setTextColor(Color.parseColor("#666666"));
				my_page_info_comment.setTextColor(Color.parseColor("#ff6666"));
				
				my_page_info_like_view.setBackgroundColor(Color.parseColor("#00000000"));
				my_page_info_comment_view.setBackgroundColor(Color.parseColor("#ff6666"));
				my_page_info_hidden_like_view.setBackgroundColor(Color.parseColor("#00000000"));
				my_page_info_hidden_comment_view.setBackgroundColor(Color.parseColor("#ff6666"));
				my_page_info_hidden.setVisibility(View.GONE);

				my_page_info_listview1.setVisibility(View.GONE);
				my_page_info_listview2.setVisibility(View.VISIBLE);
			}
		});

		// Same switch to favorites as the hidden-bar handler, minus hiding the hidden bar.
		my_page_info_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "1";
				my_page_info_hidden_like.setTextColor(Color.parseColor("#ff6666"));
				my_page_info_hidden_comment.setTextColor(Color.parseColor("#666666"));
				my_page_info_like.setTextColor(Color.parseColor("#ff6666"));
				my_page_info_comment.setTextColor(Color.parseColor("#666666"));
				
				my_page_info_like_view.setBackgroundColor(Color.parseColor("#ff6666"));
				my_page_info_comment_view.setBackgroundColor(Color.parseColor("#00000000"));
				my_page_info_hidden_like_view.setBackgroundColor(Color.parseColor("#ff6666"));
				my_page_info_hidden_comment_view.setBackgroundColor(Color.parseColor("#00000000"));
				
				my_page_info_listview1.setVisibility(View.VISIBLE);
				my_page_info_listview2.setVisibility(View.GONE);
			}
		});

		my_page_info_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "2";
				my_page_info_hidden_like.setTextColor(Color.parseColor("#666666"));
				my_page_info_hidden_comment.setTextColor(Color.parseColor("#ff6666"));
				my_page_info_like.setTextColor(Color.parseColor("#666666"));
				my_page_info_comment.setTextColor(Color.parseColor("#ff6666"));
				
				my_page_info_like_view.setBackgroundColor(Color.parseColor("#00000000"));
				my_page_info_comment_view.setBackgroundColor(Color.parseColor("#ff6666"));
				my_page_info_hidden_like_view.setBackgroundColor(Color.parseColor("#00000000"));
				my_page_info_hidden_comment_view.setBackgroundColor(Color.parseColor("#ff6666"));

				my_page_info_listview1.setVisibility(View.GONE);
				my_page_info_listview2.setVisibility(View.VISIBLE);
			}
		});
		
		initHeaderData();
	}
	
	@SuppressLint("NewApi")
	private void initHeaderData(){
		if(!fromuid.equals("") && uid.equals(fromuid)){// 查看自己的
			// The avatar URL is built from the uid with size "middle"; uploads delete the cached
			// file for this same URL so a later load fetches it again.
			ImageLoader.getInstance(MyPageInfo.this).addTask(commonUtil.getImageUrl(uid,"middle"), my_page_info_userimage);
			my_page_info_username.setText(username);
			my_page_info_title.setText("我");
			
			my_page_info_userimage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showUploadDialog();
				}
			});
		}else if(!fromuid.equals("") && !uid.equals(fromuid)){// 查看别人的
			ImageLoader.getInstance(MyPageInfo.this).addTask(commonUtil.getImageUrl(fromuid,"middle"), my_page_info_userimage);
			my_page_info_username.setText(fromusername);
			my_page_info_title.setText(fromusername);
			
			my_page_info_userimage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
				}
			});
		}else if (fromuid.equals("") && uid.equals("")){//没有登录
			my_page_info_userimage.setImageResource(R.drawable.noavatar_small);
			my_page_info_userimage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
				}
			});
		}else if (!fromuid.equals("") && uid.equals("")){// 没登录去查看别人的
			ImageLoader.getInstance(MyPageInfo.this).addTask(commonUtil.getImageUrl(fromuid,"middle"), my_page_info_userimage);
			my_page_info_username.setText(fromusername);
			my_page_info_title.setText(fromusername);
			
			my_page_info_userimage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
				}
			});
		}else if (fromuid.equals("") && !uid.equals("")){// 登录了查看自己
			ImageLoader.getInstance(MyPageInfo.this).addTask(commonUtil.getImageUrl(uid,"middle"), my_page_info_userimage);
			my_page_info_username.setText(username);
			my_page_info_title.setText("我");
			
			my_page_info_userimage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showUploadDialog();
				}
			});
		}

		// Both lists are requested together; with no network neither task starts, and the progress
		// view stays visible because only onPostExecute hides it.
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData1(DRAG_INDEX).execute();
			new GetShowData2(DRAG_INDEX).execute();
		}
	}
	
//---------------------------更换头像-------------------------------------------
	public static final int NONE = 0;
	/**
	 * Request codes for the avatar flow: camera capture, gallery pick and crop. NONE is compared
	 * against resultCode, where 0 is Activity.RESULT_CANCELED.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Cropped bitmap from the last crop result; it is shown on the avatar once an upload gets a
	 * reply.
	 */
	private Bitmap lastPhoto;
	/**
	 * Shows a full-screen popup with camera, gallery and cancel choices. Each button acts only
	 * while the popup is showing, dismissing it after starting its activity; otherwise it shows
	 * the popup again below the tapped view.
	 */
	private void showUploadDialog()
	{
		View menu = LayoutInflater.from(this).inflate(R.layout.upload_userphoto_menu, null);
		final PopupWindow pop = new PopupWindow(menu, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, false);
		// Focusable so the popup takes touch and key events ahead of the activity underneath.
		pop.setFocusable(true);
		pop.showAtLocation(menu, Gravity.BOTTOM, 0, 0);
		TextView native_image = (TextView) menu.findViewById(R.id.native_image);
		TextView photo_image = (TextView) menu.findViewById(R.id.photo_image);
		TextView cancel_image = (TextView) menu.findViewById(R.id.cancel_image);
		TextView menuTitle = (TextView) menu.findViewById(R.id.image_menu_title);

		// 图片功能的设置
		photo_image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (pop.isShowing())
				{
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to temp.jpg at the external storage root;
					// onActivityResult reads that same path for PHOTOHRAPH.
					intent2.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent2, PHOTOHRAPH);
					pop.dismiss();
				} else
				{
					pop.showAsDropDown(v);
				}
			}
		});
		native_image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (pop.isShowing())
				{
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					// Picks from the external image store, restricted to any image type.
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTOZOOM);
					pop.dismiss();
				} else
				{
					pop.showAsDropDown(v);
				}
			}
		});
		cancel_image.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pop.isShowing())
				{
					pop.dismiss();
				} else
				{
					pop.showAsDropDown(v);
				}

			}
		});
	}
	
	/**
	 * Internal-storage path where onActivityResult writes the cropped JPEG and where both upload
	 * paths read it back.
	 */
	private String uploadFile = Environment.getDataDirectory()+ "/data/com.mp.fanpian/"+ "temp.jpg";// 图片数据
	/**
	 * Posts the saved avatar file and, on a reply, removes the cached avatar and shows lastPhoto,
	 * all on the calling thread. Any exception only disconnects the connection, with no message to
	 * the user.
	 */
	private void uploadFiles(){
		HttpURLConnection con=null;
		try{
			// The body written below is the raw file bytes; the boundary appears only inside the
			// header value.
			String boundary = "*****";    

			/**构造url**/    
			URL url = new URL(CommonUtil.SERVER_IP+"forum.php?mod=uploadphoto_android&formhash="+formhash);    
			con = (HttpURLConnection)url.openConnection(); 

			con.setDoInput(true);    
			con.setDoOutput(true);    
			con.setUseCaches(false);    

			/**设置请求参数**/    
			con.setRequestMethod("POST");    
			con.setRequestProperty("Connection", "Keep-Alive");    
			con.setRequestProperty("Charset", "UTF-8");    
			con.setRequestProperty("enctype","multipart/form-data;boundary="+ boundary);

			// Session cookie text from cookie.txt, or an empty string when that file cannot be
			// read.
			con.setRequestProperty("Cookie", getCookie2());

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());    

			/**读取文件数据流**/    
			FileInputStream fStream = new FileInputStream(uploadFile);    
			// The finally block closes the file stream even if writing to the connection throws.
			try{

			/**设置每次写入DataOutputStream的数据量**/     
			int bufferSize = 1024;    
			byte[] buffer = new byte[bufferSize];     
			int length = -1;     

			/**从文件读取数据到缓冲区**/     
			while((length = fStream.read(buffer)) != -1){     
				/**将数据写入DataOutputStream**/     
				ds.write(buffer, 0, length);     
			}    

			}finally{
				/**关闭流**/
				fStream.close();
			}
			// Flushes buffered bytes to the connection before the response is requested.
			ds.flush();    

			/**从连接对象获得响应数据流,就是返回的数据**/    
			InputStream is = con.getInputStream();     
			StringBuffer b= new StringBuffer();

			int ch;    
			while( ( ch = is.read() ) != -1 )  {     
				b.append( (char)ch );    
		   }
			// The cache file name is derived from the same avatar URL that initHeaderData loads,
			// so deleting it forces a fresh download of the new picture.
			ImageFileCache cache = new ImageFileCache();
			String userImageUrl = commonUtil.getImageUrl(uid, "middle");
			String convertName = cache.convertUrlToFileName(userImageUrl);
			String path = Environment.getExternalStorageDirectory().getPath() + "/fanpian"+ "/ImgCach/" + convertName ;
//													sdcard/fanpian/ImgCach
			File file = new File(path);
			file.delete();
			my_page_info_userimage.setImageBitmap(lastPhoto);
			/**关闭dataOutputStream**/    
			ds.close();  
		}catch(Exception e){
			// On any failure the connection is dropped and the avatar stays unchanged.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH)
		{
			// 拍照的图片保存在根目录下
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			// This runs before the null-data check because the camera was given EXTRA_OUTPUT and
			// may return no Intent; the photo is read from the file instead.
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM)
		{
			// The picked image's URI comes back as the Intent's data.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT)
		{
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				// The crop was asked for return-data, so the cropped bitmap arrives in the "data"
				// extra.
				lastPhoto = (Bitmap) bundle.getParcelable("data");
				Bitmap photoBmp = (Bitmap) bundle.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG at quality 75; the bytes go to the same path that uploadFile names.
				lastPhoto.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				byte[] byteArray = stream.toByteArray();

				File file = new File(Environment.getDataDirectory()
						+ "/data/com.mp.fanpian/", "temp.jpg");
				
				try
				{
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bos.write(byteArray);
					if (stream != null)
					{
						stream.close();
					}
					// Closing the buffered stream flushes its bytes into the file, which must be
					// complete before the upload task reads it.
					if (bos != null)
					{
						bos.close();
					}
					if (fos != null)
					{
						fos.close();
					}
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Without a network the cropped file is kept but never sent, and the avatar on
				// screen stays as it was.
				if (commonUtil.isNetworkAvailable())
				{
					new uploadFiles().execute();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Starts a crop activity with a 1:1 aspect and a 200x200 output, asking for the result bitmap
	 * in the returned extras, where PHOTORESOULT handling reads it.
	 */
	public void startPhotoZoom(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Returns the whole of cookie.txt from the app's private files as the Cookie header value, or
	 * "" if the file is missing or reading fails.
	 */
	private String getCookie2(){
		try{
			InputStream is = openFileInput("cookie.txt");
			String data = readInputStream(is);
			return data;
		}catch(FileNotFoundException e1){
			e1.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns 0 or less, closes it, and decodes
	 * the bytes with the platform default charset.
	 */
	private String readInputStream(InputStream is)throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len = 0;
		while ((len = is.read(buff)) > 0)
		{
			bos.write(buff, 0, len);
		}
		bos.flush();
		is.close();
		bos.close();
		return bos.toString();
	}

	@SuppressLint("NewApi")
	private void init()
	{
		// The thread policy logs disk reads, disk writes and network access on the main thread;
		// the VM policy logs leaked SQLite objects and then ends the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
				.penaltyDeath().build());
	}

	/**
	 * Loads one page of the favorites list; index selects refresh (page 1, new adapter) or
	 * load-more (next page, appended).
	 */
	class GetShowData1 extends AsyncTask<String, String, String>
	{// 获取收藏数据
		private int index;
		private List<Map<String, Object>> mapList1;
		public GetShowData1(int index){
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			// Adjusted on the worker thread before the URL is built, so the request uses the new
			// value.
			if (index == DRAG_INDEX) {
				page1 = 1;
			} else {
				page1 += 1;
			}
			mapList1 = new ArrayList<Map<String, Object>>();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = "";

			// Own page when logged in uses the space favorites endpoint; own page when logged out
			// lists favorites by MyApplication.deviceid; another user's page adds that user's uid.
			if (fromuid.equals("")) {// 查看自己的
				if (!uid.equals("")) {// 登录了的
					GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadlike&from=space&androidflag=1&page="+ page1;
				}else{
					GetDataUrl = CommonUtil.SERVER_IP+"forum.php?mod=threadlikelist_deviceid&androidflag=1&deviceid="+MyApplication.deviceid+"&page="+page1;
				}
			} else {// 查看别人的
				GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&uid="+fromuid+"&do=threadlike&from=space&androidflag=1&page="+page1;
			}
			JSONObject object = jp.makeHttpRequest(GetDataUrl,"GET", params);
			try
			{
				// A null response is turned into a JSONException so it takes the same page
				// rollback path as a parse error.
				if (object == null) {
					throw new JSONException("no answer");
				}
				JSONObject data = object.getJSONObject("data");
				// formhash is refreshed only here, so the comment list's adapter gets whatever
				// value the favorites task last stored.
				formhash = data.getString("formhash");
				nextpage1 = data.getString("nextpage");
				JSONArray list = data.getJSONArray("list");

				for (int i = 0; i < list.length(); i++)
				{
					JSONObject c = list.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tid", c.get("tid"));
					map.put("subject", c.get("subject"));
					map.put("replies", c.get("replies"));
					map.put("liketimes", c.get("liketimes"));
					map.put("collections", c.get("collections"));
					map.put("author", c.get("author"));
					map.put("authorid", c.get("authorid"));
					map.put("dateline", c.get("dateline"));
					map.put("special", c.get("special"));
					map.put("message", c.get("message"));
					map.put("isliked", c.get("isliked"));

					// A missing field throws and ends the loop, but rows parsed earlier stay in
					// mapList1; for example, if the third item has no moviedata, the first two are
					// still shown.
					JSONObject moviedata = c.getJSONObject("moviedata");
					// The relative image path is prefixed with the server address to give a full
					// URL.
					map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
					map.put("directors", moviedata.get("directors"));
					map.put("casts", moviedata.get("casts"));
					map.put("trailerurl", moviedata.get("trailerurl"));

					mapList1.add(map);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				// Rolls the counter back only when a load-more got nothing: with page1 at 2,
				// load-more asks for 3, and if that fails page1 returns to 2 so the next attempt
				// asks for 3 again.
				if (index == DRAG_MORE && mapList1.isEmpty()) {
					page1 -= 1;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
            if (index == DRAG_INDEX) {
            	// The empty message uses first-person wording when fromuid is empty or equals the
            	// logged-in uid, and third-person wording otherwise.
            	if (mapList1.size() == 0){
            		if(fromuid.equals("") || (!fromuid.equals(""))&&fromuid.equals(uid)){
            			my_page_info_nodata13.setText("你还没有收藏过任何电影哦");
            		}else{
            			my_page_info_nodata13.setText("TA还没有收藏过任何电影哦");
            		}
            		my_page_info_nodata13.setVisibility(View.VISIBLE);
            	}else{
            		my_page_info_nodata13.setVisibility(View.GONE);
            	}
            	
            	// Whichever list finishes first hides the shared progress view.
            	my_page_info_pro.setVisibility(View.GONE);
            	
            	// The last argument is false here and true for the comment list.
            	myPageListAdapter1 = new MyPageListAdapter(MyPageInfo.this,mapList1,formhash,false);
            	my_page_info_listview1.setAdapter(myPageListAdapter1);

            	my_page_info_listview1.onRefreshComplete();
            	// "0" reports that loading is finished (true); any other value leaves load-more
            	// open.
            	if (nextpage1.equals("0")) {
            		my_page_info_listview1.onLoadMoreComplete(true);
            	} else {
            		my_page_info_listview1.onLoadMoreComplete(false);
            	}
            } else {
            	// Appending needs the adapter created by an earlier refresh of this list.
            	myPageListAdapter1.mList.addAll(mapList1);
            	myPageListAdapter1.notifyDataSetChanged();

            	if (nextpage1.equals("0")) {
            		my_page_info_listview1.onLoadMoreComplete(true);
            	} else {
            		my_page_info_listview1.onLoadMoreComplete(false);
            	}
            }
		}
	}
	
	/**
	 * Loads one page of the comments list in the same way as GetShowData1, but it leaves formhash
	 * alone and uses no device-id fallback.
	 */
	class GetShowData2 extends AsyncTask<String, String, String>
	{// 获取评论数据
		private int index;
		private List<Map<String, Object>> mapList2;

		public GetShowData2(int index)
		{
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			if (index == DRAG_INDEX) {
				page2 = 1;
			} else {
				page2 += 1;
			}
			mapList2 = new ArrayList<Map<String, Object>>();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl = "";
			// The own-page URL carries no uid, and the viewed user's uid is appended otherwise.
			if (fromuid.equals("")) {// 查看自己的
				GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&androidflag=1&page="
						+ page2;
			} else {// 查看别人的
				GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&androidflag=1&uid="
						+ fromuid+ "&page=" + page2;
			}
			// With no login and no viewed user no request is made, so mapList2 stays empty and the
			// refresh shows the empty message.
			if(!uid.equals("")||!fromuid.equals("")){
				JSONObject object = jp.makeHttpRequest(GetDataUrl, "GET", params);
				try
				{
					if (object == null) {
						throw new JSONException("no answer");
					}
					JSONObject data = object.getJSONObject("data");
					nextpage2 = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");

					for (int i = 0; i < list.length(); i++)
					{
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("collections", c.get("collections"));
						map.put("author", c.get("author"));
						map.put("authorid", c.get("authorid"));
						map.put("dateline", c.get("dateline"));
						map.put("special", c.get("special"));
						map.put("message", c.get("message"));
						map.put("isliked", c.get("isliked"));

						JSONObject moviedata = c.getJSONObject("moviedata");
						map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
						map.put("directors", moviedata.get("directors"));
						map.put("casts", moviedata.get("casts"));
						map.put("trailerurl", moviedata.get("trailerurl"));

						mapList2.add(map);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// Same rollback rule as the favorites list: only a load-more that parsed
					// nothing steps page2 back.
					if (index == DRAG_MORE && mapList2.isEmpty()) {
						page2 -= 1;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
            if (index == DRAG_INDEX) {
            	if (mapList2.size() == 0){
            		// Same first-person versus third-person choice as the favorites message.
            		if(fromuid.equals("") || (!fromuid.equals(""))&&fromuid.equals(uid)){
            			my_page_info_nodata23.setText("你还没有评论过任何电影哦");
            		}else{
            			my_page_info_nodata23.setText("TA还没有评论过任何电影哦");
            		}
            		my_page_info_nodata23.setVisibility(View.VISIBLE);
            	}else{
            		my_page_info_nodata23.setVisibility(View.GONE);
            	}
            	my_page_info_pro.setVisibility(View.GONE);
            	
            	// Passes the formhash stored by the favorites task at this moment.
            	myPageListAdapter2 = new MyPageListAdapter(MyPageInfo.this,mapList2,formhash,true);
            	my_page_info_listview2.setAdapter(myPageListAdapter2);
            	my_page_info_listview2.onRefreshComplete();
                // "0" closes load-more; any other value leaves it open.
                if (nextpage2.equals("0")) {
                	my_page_info_listview2.onLoadMoreComplete(true);
                } else {
                	my_page_info_listview2.onLoadMoreComplete(false);
                }
            } else {
            	// Appends to the adapter built by the last refresh of this list.
            	myPageListAdapter2.mList.addAll(mapList2);
            	myPageListAdapter2.notifyDataSetChanged();

                if(nextpage2.equals("0")){
                	my_page_info_listview2.onLoadMoreComplete(true);
                }else{
                	my_page_info_listview2.onLoadMoreComplete(false);
                }
            }
			
		}
	}

	/**
	 * Posts the saved avatar file off the main thread; doInBackground returns the reply text, or
	 * null after any exception.
	 */
	class uploadFiles extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String...arg0){
			HttpURLConnection con=null;
			try{
				String boundary = "*****";    

				/**构造url**/    
				URL url = new URL(CommonUtil.SERVER_IP+"forum.php?mod=uploadphoto_android&formhash="+formhash);    
				con = (HttpURLConnection)url.openConnection(); 

				con.setDoInput(true);    
				con.setDoOutput(true);    
				con.setUseCaches(false);    

				/**设置请求参数**/    
				con.setRequestMethod("POST");    
				con.setRequestProperty("Connection", "Keep-Alive");    
				con.setRequestProperty("Charset", "UTF-8");    
				con.setRequestProperty("enctype","multipart/form-data;boundary="+ boundary);
				
				con.setRequestProperty("Cookie", getCookie2());
				
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());    

				/**读取文件数据流**/    
				FileInputStream fStream = new FileInputStream(uploadFile);    
				try{

				/**设置每次写入DataOutputStream的数据量**/     
				int bufferSize = 1024;    
				byte[] buffer = new byte[bufferSize];     
				int length = -1;     

				/**从文件读取数据到缓冲区**/     
				while((length = fStream.read(buffer)) != -1){     
					/**将数据写入DataOutputStream**/     
					ds.write(buffer, 0, length);     
				}    

				}finally{
					/**关闭流**/
					fStream.close();
				}
				ds.flush();    

				/**从连接对象获得响应数据流,就是返回的数据**/    
				InputStream is = con.getInputStream();     
				StringBuffer b= new StringBuffer();

				int ch;    
				while( ( ch = is.read() ) != -1 )  {     
					b.append( (char)ch );    
			   }
				/**关闭dataOutputStream**/    
				ds.close();  
				// Any reply, even an empty string, is non-null and therefore counts as success in
				// onPostExecute.
				return b.toString();
			}catch(Exception e){
				if (con != null) {
					con.disconnect();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// null means the upload failed, so the cached avatar and the displayed image are left
			// alone.
			if (result == null) {
				return;
			}
			// Removes the cached avatar file for the current uid so the next load fetches the new
			// picture, then shows the cropped bitmap at once.
			ImageFileCache cache = new ImageFileCache();
			String userImageUrl = commonUtil.getImageUrl(uid, "middle");
			String convertName = cache.convertUrlToFileName(userImageUrl);
			String path = Environment.getExternalStorageDirectory().getPath() + "/fanpian"+ "/ImgCach/" + convertName ;
//									sdcard/fanpian/ImgCach
			File file = new File(path);
			file.delete();
			
			my_page_info_userimage.setImageBitmap(lastPhoto);
		}
	}													
	
	@Override
	protected void onResume()
	{
		// On the own page, a change in the stored uid rebuilds the header and reloads both lists;
		// for example, firstUid "" and then a login through Login stores "42", which differs, so
		// initHeader2 runs.
		super.onResume();
		
		if (fromuid.equals("")) {
			SharedPreferences sp = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
			String newUid = sp.getString("uid", "");
			if (!newUid.equals(firstUid)) {
				initHeader2();
			}
		}

		// Another screen sets this flag and an index into the comment adapter's list; -1 means no
		// row. The row is removed locally and the flag cleared so it is applied once.
		if (MyApplication.deleteCommentState
				&& MyApplication.clickPosition != -1) {
			myPageListAdapter2.mList.remove(MyApplication.clickPosition);
			myPageListAdapter2.notifyDataSetChanged();
			MyApplication.deleteCommentState = false;
		}
		
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onRefresh()
	{
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData1(DRAG_INDEX).execute();
		} else {
			my_page_info_listview1.onRefreshComplete();
		}
	}


	@Override
	public void onLoadMore()
	{
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData1(DRAG_MORE).execute();
		} else {
			my_page_info_listview1.onLoadMoreComplete(false);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Ends the analytics session started in onResume.
		MobclickAgent.onPause(MyPageInfo.this);
	}

	@Override
	public void onRefresh2()
	{
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData2(DRAG_INDEX).execute();
		} else {
			my_page_info_listview2.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore2()
	{
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData2(DRAG_MORE).execute();
		} else {
			my_page_info_listview2.onLoadMoreComplete(false);
		}
	}
}
