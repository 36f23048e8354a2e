/*
 * Shows one gallery post, chosen by tid, as a scrolling list with a title header, a footer for the
 * source and a related movie, and a bottom bar for likes, comments and collecting. onCreate and
 * onResume start GetTuji, which fetches the thread on a background thread, stores its fields in
 * the activity, and has getContentList split the message into segments. Its onPostExecute then
 * updates the counts and like state on every load, but wires listeners and the adapter only on the
 * first successful load. A like click changes the bar at once and then sends DoLike. A return from
 * the comment or collect screens, or a change of logged-in uid, triggers a new fetch in onResume.
 */
package com.mp.fanpian.right;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.ShowMovie;
import com.mp.fanpian.find.FindPop;
import com.mp.fanpian.find.JoinTheYingdan;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindHuabao extends SwipeBackActivity {

	/**
	 * tid names the thread for every request; uid is the login id read at creation, which onResume
	 * compares with the stored one to detect a login change.
	 */
	private String  tid              = "",        uid             = "";
	private ListView  find_huabao_listview;
	private LinearLayout find_huabao_return_layout;
	private RelativeLayout find_huabao_pro,find_huabao_bottom_layout;
	private EasyProgress find_huabao_progress;
	private ImageView find_huabao_back,find_huabao_share,find_huabao_movie_image,find_huabao_like_image,find_huabao_comment_image,find_huabao_add_image,find_huabao_share2;
	private TextView find_huabao_title,find_huabao_header_title,find_huabao_from,find_huabao_movie_title,find_huabao_movie_score,find_huabao_movie_intro,find_huabao_like_count,find_huabao_comment_count,find_huabao_add_count;
	private LinearLayout find_huabao_movie_layout;
	private FindHuabaoAdapter findHuabaoAdapter;
	private JSONParser   jp;
	private CommonUtil   commonUtil    = new CommonUtil(this);
	/**
	 * aidList holds one map per attachment (aid, absolute url, display width and scaled height);
	 * contentList holds the typed segments for the adapter; GetTuji replaces both at the start of
	 * each run.
	 */
	private List<Map<String, String>>    aidList       = new ArrayList<Map<String, String>>(),contentList = new ArrayList<Map<String, String>>();
	/**
	 * Written by GetTuji.doInBackground and read in onPostExecute and the click listeners; they
	 * stay empty until a load succeeds, and an empty movietitle means the post has no related
	 * movie.
	 */
	private String       formhash      = "",        replies         = "",         liketimes      = "",isliked = "",
			fid           = "",        authorid        = "",         author         = "",         subject        = "",
			image         = "",        width           = "",         height         = "",         intro          = "",
			message       = "",        pid             = "",         fromtitle      = "",         fromurl        = "",
			movietitle    = "",        movieimage      = "",         movietid       = "",         moviescore     = "",
			movieintro    = "",        collections     = "";
	/**
	 * Refere is set when the user leaves for the comment or collect screens, so onResume reloads;
	 * firstTouch marks the first MOVE of a drag; firstLoad limits view binding to one time.
	 */
	private boolean Refere       = false , firstTouch = true , firstLoad;
	/**
	 * One absolute attachment URL per entry, in attachment order, passed to the adapter; the
	 * "posi" of an image segment indexes into it.
	 */
	private String[]     imageUrls;
	/**
	 * Y of the first MOVE in the current gesture; it is reset to 0 on UP or CANCEL.
	 */
	private float   startY        = 0 ;
	/**
	 * windowWidth is the display width in pixels that every attachment is scaled to; lastItemIndex
	 * is first visible row plus visible row count, kept by onScroll.
	 */
	private  int    windowWidth = 0 , windowHeight = 0 ,lastItemIndex=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.find_huabao);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		jp = new JSONParser(this);
		firstLoad = true;
		initAttr();

		// With no network no request is made and the layout stays as inflated, progress views
		// included.
		if (commonUtil.isNetworkAvailable()) {
			new GetTuji().execute();
		}
	}

	private void initAttr() {
		
		// An explicit "tid" extra wins; otherwise the id stored in MyApplication.activityId is
		// used, and the activity is finished when that id is empty.
		if(getIntent().getStringExtra("tid") != null){
			tid = getIntent().getStringExtra("tid");
        	
        }else{
        	if(MyApplication.activityId.equals("")){
    			finish();
    			overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    		}
        	tid = MyApplication.activityId;
        }
		SharedPreferences sharedpreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// This snapshot is what onResume compares against to decide whether a login or logout
		// happened while away.
		uid = sharedpreferences.getString("uid", "");

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// GetTuji uses windowWidth as the width of every image and scales the height by the same
		// ratio.
		windowWidth = metric.widthPixels;
		windowHeight = metric.heightPixels;

		find_huabao_back = ( ImageView ) findViewById(R.id.find_huabao_back);
		find_huabao_share = ( ImageView ) findViewById(R.id.find_huabao_share);
		find_huabao_share2 = ( ImageView ) findViewById(R.id.find_huabao_share2);
		find_huabao_title = ( TextView ) findViewById(R.id.find_huabao_title);
		find_huabao_return_layout = ( LinearLayout ) findViewById(R.id.find_huabao_return_layout);
		find_huabao_pro = ( RelativeLayout ) findViewById(R.id.find_huabao_pro);
		find_huabao_progress = ( EasyProgress ) findViewById(R.id.find_huabao_progress);
		find_huabao_add_count = ( TextView ) findViewById(R.id.find_huabao_add_count);
		find_huabao_bottom_layout = ( RelativeLayout ) findViewById(R.id.find_huabao_bottom_layout);
		find_huabao_bottom_layout.setTag("1");
		find_huabao_listview = ( ListView ) findViewById(R.id.find_huabao_listview);
		// Header and footer are added here, before onPostExecute calls setAdapter, so the list
		// shows them around the segments.
		initHeader();   //初始化头部ListView
		initFooter();   //初始化尾部listView
		find_huabao_like_count = ( TextView ) findViewById(R.id.find_huabao_like_count);
		find_huabao_comment_count = ( TextView ) findViewById(R.id.find_huabao_comment_count);

		find_huabao_like_image = ( ImageView ) findViewById(R.id.find_huabao_like_image);
		find_huabao_comment_image = ( ImageView ) findViewById(R.id.find_huabao_comment_image);
		find_huabao_add_image = ( ImageView ) findViewById(R.id.find_huabao_add_image);

		find_huabao_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			// When the screen was opened without a tid extra and MyApplication.appStart is false,
			// IndexTab is started before finishing, so a main screen opens behind it.
			if(getIntent().getStringExtra("tid") == null && !MyApplication.appStart){
				Intent intent = new Intent(FindHuabao.this,IndexTab.class);
				startActivity(intent);
			  }
			 ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击退出按钮");
				FindHuabao.this.finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});

		/**
		 * 监听列表的滑动，显示或隐藏底部栏
		 */
		find_huabao_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_MOVE:
						// The start point is taken at the first MOVE rather than at DOWN, and is
						// kept for the whole gesture.
						if( firstTouch ){
							firstTouch = false;
							startY = event.getY();
						}
						// The offset is measured from the gesture start, in pixels. For example, a
						// drag from y=400 to y=460 gives 60, which is over 50, so a hidden bar
						// slides in; a drag to y=330 gives -70, so a visible bar slides out.
						if (event.getY() - startY > 50) {           //向下滚动
							if(find_huabao_bottom_layout.getVisibility()==View.GONE ){
								Animation animation = AnimationUtils.loadAnimation(FindHuabao.this, R.anim.bottom_to_center);
								find_huabao_bottom_layout.startAnimation(animation);
								find_huabao_bottom_layout.setVisibility(View.VISIBLE);
							}
						} else if (event.getY() - startY < -50) {    //向上滚动
							if( find_huabao_bottom_layout.getVisibility()==View.VISIBLE ){
								Animation animation =
										AnimationUtils.loadAnimation(FindHuabao.this, R.anim.center_to_bottom);
								find_huabao_bottom_layout.startAnimation(animation);
								// The bar only becomes GONE when the slide-out ends, so the
								// animation plays on a still-visible view.
								animation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}
									@Override
									public void onAnimationRepeat(Animation animation) {

									}
									@Override
									public void onAnimationEnd(Animation animation) {
										find_huabao_bottom_layout.setVisibility(View.GONE);
									}
								});
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// Clearing both lets the next gesture take a fresh start point.
						startY = 0;
						firstTouch = true;
						break;
					case MotionEvent.ACTION_CANCEL:
						startY = 0;
						firstTouch = true;
						break;
				}
				// Returning false leaves the event to the ListView, so scrolling still works.
				return false;
			}
		});
		
		find_huabao_listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItemIndex equals getCount, which counts header
				// and footer, only when the last row is on screen, so stopping at the bottom
				// brings the bar back.
				if(scrollState == SCROLL_STATE_IDLE && lastItemIndex==view.getCount()){
					if(find_huabao_bottom_layout.getVisibility()==View.GONE ){
						Animation animation = AnimationUtils.loadAnimation(FindHuabao.this , R.anim.bottom_to_center);
						find_huabao_bottom_layout.startAnimation(animation);
						find_huabao_bottom_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, with row 5 first and 4 rows visible this gives 9, which matches
				// getCount only when the footer, the last row, is on screen.
				lastItemIndex = (firstVisibleItem + visibleItemCount);
			}
		});
				
	}
	
	/**
	 * The header only carries the post title, which is set on first load.
	 */
	private void initHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.find_huabao_header, null);
		find_huabao_header_title = ( TextView ) headerView.findViewById(R.id.find_huabao_header_title);
		find_huabao_listview.addHeaderView(headerView);
	}
	
	/**
	 * The footer holds the source line and the related-movie card; onPostExecute shows or hides
	 * each depending on whether the post has them.
	 */
	private void initFooter() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View footerView = inflater.inflate(R.layout.find_huabao_footer, null);
		find_huabao_from = ( TextView ) footerView.findViewById(R.id.find_huabao_from);
		find_huabao_movie_layout = ( LinearLayout ) footerView.findViewById(R.id.find_huabao_movie_layout);
		find_huabao_movie_image = ( ImageView ) footerView.findViewById(R.id.find_huabao_movie_image);
		find_huabao_movie_title = ( TextView ) footerView.findViewById(R.id.find_huabao_movie_title);
		find_huabao_movie_score = ( TextView ) footerView.findViewById(R.id.find_huabao_movie_score);
		find_huabao_movie_intro = ( TextView ) footerView.findViewById(R.id.find_huabao_movie_intro);
		find_huabao_listview.addFooterView(footerView);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first, then the same IndexTab rule as the back
		// button applies, and the exit animation is set last.
		super.onBackPressed();
		if(getIntent().getStringExtra("tid") == null && !MyApplication.appStart){
			Intent intent = new Intent(FindHuabao.this,IndexTab.class);
			startActivity(intent);
		}
		ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	/**
	 * Splits message into an ordered list of segments, each typed "text", "image" or "quote" and
	 * carrying content, id, width, height and posi. Each pass turns the text before the earliest
	 * tag into a text segment, then adds the tag itself, and cuts message past it, so the loop
	 * ends once no tag remains. Every "<a href=" needs a "/></a>" after it and every quote opener
	 * a "</blockquote>", or substring throws. message is consumed in the process, and a message
	 * with no tag at all yields a single text segment.
	 */
	private void getContentList() {

		do {

			// When both tag kinds remain, the one that appears first is processed in this pass,
			// which keeps the segments in document order.
			if( message.contains("<a href=") && message.contains("<blockquote>引用:")){
				if( message.indexOf("<a href=") > message.indexOf("<blockquote>引用:")){
					/**
					 * 如果<a>标签处于<blockquote>标签的后面
					 */
					String frontStr = message.substring(0, message.indexOf("<a href="));
					// Front text made only of whitespace and "<br />" is dropped. Otherwise one
					// leading and one trailing "<br />" are cut off, so "<br />Hi<br />" becomes
					// "Hi".
					if(!frontStr.trim().equals("") && !frontStr.trim()
							.replaceAll("<br />","").equals("")) {
						if( frontStr.trim().indexOf("<br />") == 0 )
							frontStr = frontStr.substring( frontStr.indexOf("<br />") + 6 , frontStr.length());
						if( frontStr.trim().lastIndexOf("<br />") != -1 && frontStr.trim().lastIndexOf("<br />") == frontStr.trim().length() - 6)
							frontStr = frontStr.substring( 0 , frontStr.lastIndexOf("<br />") );
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "text");
						map.put("content", frontStr);
						map.put("id", "");
						map.put("width", "0");
						map.put("height", "0");
						map.put("posi", "0");
						contentList.add(map);
					}
					String insertStr = message.substring(message.indexOf("<a href="), message.indexOf("/></a>") + 6);
					// The fixed offsets expect markup like aimg_12" src="data/a.jpg" alt=. The id
					// is the text from after "aimg_" to two characters before "src" ("12"), and
					// the url runs from five characters after "src" to two characters before
					// "alt=" ("data/a.jpg").
					String id = insertStr.substring(insertStr.indexOf("aimg_") + 5, insertStr.indexOf("src") - 2);
					String url = CommonUtil.SERVER_IP + insertStr.substring(insertStr.indexOf("src") + 5, insertStr.indexOf("alt=") - 2);

					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "image");
					map.put("content", url);
					map.put("id", id);

					// The segment takes its width, height and posi from the attachment with the
					// same aid; if none matches, the map has no width, height or posi keys.
					for(int j = 0; j < aidList.size(); j++){
						if(aidList.get(j).get("aid").toString().equals(id)){
							map.put("width", aidList.get(j).get("width").toString());
							map.put("height", aidList.get(j).get("height").toString());
							map.put("posi", j + "");
							break;
						}
					}

					contentList.add(map);

					// Cutting past "/></a>" makes the next pass find the next tag.
					message = message.substring(message.indexOf("/></a>") + 6, message.length());
				}else {
					String frontStr = message.substring(0, message.indexOf("<blockquote>引用:"));
					if( !frontStr.trim().equals("") && !frontStr.trim()
							.replaceAll("<br />","").equals("") ){
						if( frontStr.trim().indexOf("<br />") == 0 )
							frontStr = frontStr.substring( frontStr.indexOf("<br />") + 6 , frontStr.length());
						if( frontStr.trim().lastIndexOf("<br />") != -1 && frontStr.trim().lastIndexOf("<br />") == frontStr.trim().length() - 6)
							frontStr = frontStr.substring( 0 , frontStr.lastIndexOf("<br />") );
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "text");
						map.put("content", frontStr);
						map.put("id", "");
						map.put("width", "0");
						map.put("height", "0");
						map.put("posi", "0");
						contentList.add(map);
					}
					// The quote wrapper becomes a span that starts with two em spaces; the text
					// inside is kept.
					String insertStr = message.substring( message.indexOf("<blockquote>引用:") , message.indexOf("</blockquote>") + 13 )
							.replace("<blockquote>引用:" , "<span>&emsp;&emsp;").replace("</blockquote>" , "</span>");

					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "quote");
					map.put("content", insertStr);
					map.put("id", "");
					map.put("width", "0");
					map.put("height", "0");
					map.put("posi", "0");
					contentList.add(map);
					message = message.substring(message.indexOf("</blockquote>") + 13, message.length());
				}
			}else if( message.contains("<a href=")) {

				if( message.indexOf("<a href=") != -1 ){

					String frontStr = message.substring(0, message.indexOf("<a href="));
					if( !frontStr.trim().equals("") && !frontStr.trim()
							.replaceAll("<br />","").equals("") ){
						if( frontStr.trim().indexOf("<br />") == 0 )
							frontStr = frontStr.substring( frontStr.indexOf("<br />") + 6 , frontStr.length());
						if( frontStr.trim().lastIndexOf("<br />") != -1 && frontStr.trim().lastIndexOf("<br />") == frontStr.trim().length() - 6)
							frontStr = frontStr.substring( 0 , frontStr.lastIndexOf("<br />") );
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "text");
						map.put("content", frontStr);
						map.put("id", "");
						map.put("width", "");
						map.put("height", "");
						map.put("posi", "0");
						contentList.add(map);
					}
					// Same image extraction as above; the tag is assumed to end with "/></a>".
					String insertStr = message.substring(message.indexOf("<a href="), message.indexOf("/></a>") + 6);
					String id = insertStr.substring(insertStr.indexOf("aimg_") + 5, insertStr.indexOf("src") - 2);
					String url = CommonUtil.SERVER_IP + insertStr.substring(insertStr.indexOf("src") + 5, insertStr.indexOf("alt=") - 2);

					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "image");
					map.put("content", url);
					map.put("id", id);

					for(int j = 0; j < aidList.size(); j++){
						if(aidList.get(j).get("aid").toString().equals(id)){
							map.put("width", aidList.get(j).get("width").toString());
							map.put("height", aidList.get(j).get("height").toString());
							map.put("posi", j + "");
							break;
						}
					}

					contentList.add(map);
					message = message.substring(message.indexOf("/></a>") + 6, message.length());

				}

			}else if( message.contains("<blockquote>引用:")){

				String frontStr = message.substring(0, message.indexOf("<blockquote>引用:"));
				if( !frontStr.trim().equals("") && !frontStr.trim()
						.replaceAll("<br />","").equals("") ){
					if( frontStr.trim().indexOf("<br />") == 0 )
						frontStr = frontStr.substring( frontStr.indexOf("<br />") + 6 , frontStr.length());
					if( frontStr.trim().lastIndexOf("<br />") != -1 && frontStr.trim().lastIndexOf("<br />") == frontStr.trim().length() - 6)
						frontStr = frontStr.substring( 0 , frontStr.lastIndexOf("<br />") );
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "text");
					map.put("content", frontStr);
					map.put("id", "");
					map.put("width", "0");
					map.put("height", "0");
					map.put("posi", "0");
					contentList.add(map);
				}
				// Runs only when no "<a href=" remains, so the quote is the earliest tag.
				String insertStr = message.substring( message.indexOf("<blockquote>引用:") , message.indexOf("</blockquote>") + 13 )
						.replace("<blockquote>引用:" , "<span>&emsp;&emsp;").replace("</blockquote>" , "</span>");

				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "quote");
				map.put("content", insertStr);
				map.put("id", "");
				map.put("width", "0");
				map.put("height", "0");
				map.put("posi", "0");
				contentList.add(map);
				message = message.substring(message.indexOf("</blockquote>") + 13, message.length());
			}

			// Once the last tag is consumed (or when there was none), the remainder becomes the
			// final text segment, trimmed the same way, and the while condition then fails.
			if( !message.contains("<a href=") && !message.contains("<blockquote>引用:")){
				if( !message.trim().equals("") && !message.trim()
						.replaceAll("<br />","").equals("") ){
					if( message.trim().indexOf("<br />") == 0 )
						message = message.substring( message.indexOf("<br />") + 6 , message.length());
					if( message.trim().lastIndexOf("<br />") != -1 && message.trim().lastIndexOf("<br />") == message.trim().length() - 6)
						message = message.substring( 0 , message.lastIndexOf("<br />") );
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "text");
					map.put("content", message);
					map.put("id", "");
					map.put("width", "0");
					map.put("height", "0");
					map.put("posi", "0");
					contentList.add(map);
				}
			}

		} while (message.contains("<a href=") || message.contains("<blockquote>引用:"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A different stored uid means the user logged in or out elsewhere, so the page is fetched
		// again for that user's like state.
		SharedPreferences sharedpreferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		String myid = sharedpreferences.getString("uid", "");
		if( !uid.equals(myid)){
			if (commonUtil.isNetworkAvailable()) {
				new GetTuji().execute();
			}
		}
		
		// The flag is cleared before the fetch, so only the first resume after the comment or
		// collect screen reloads.
		if( Refere){
			Refere = false;
			if (commonUtil.isNetworkAvailable()) {
				new GetTuji().execute();
			}
		}

		MobclickAgent.onResume(this);		// 友盟
		ZhugeSDK.getInstance().init(this);  // 诸葛
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading indicator if it is still showing.
		if( find_huabao_progress!=null && find_huabao_progress.getVisibility()==View.VISIBLE){
			find_huabao_progress.setVisibility(View.GONE);
		}
	}

	class GetTuji extends AsyncTask<String, String, String> {
	    
		/**
		 * Cleared when the request returns nothing or the reply lacks a field; onPostExecute
		 * branches on it.
		 */
		boolean Net = true;
		
		@Override
		protected String doInBackground(String... args) {
			
			// The lists are rebuilt on every run, but onPostExecute hands them to a new adapter
			// only on the first load.
			contentList = new ArrayList<Map<String, String>>();
			aidList = new ArrayList<Map<String, String>>();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A plain GET for the thread, with no parameters beyond the query string.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid="+ tid +"&androidflag=1";

			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");

					// Each getString throws JSONException when its key is absent, which ends
					// parsing at the catch with Net false; fields read before that keep their new
					// values.
					formhash = data.getString("formhash");

					replies = data.getString("replies");

					liketimes = data.getString("liketimes");

					isliked = data.getString("isliked");

					fid = data.getString("fid");

					authorid = data.getString("authorid");

					author = data.getString("author");

					subject = data.getString("subject");

					collections = data.getString("collections");

					JSONObject threadgallerydata = data
							.getJSONObject("threadgallerydata");

					image = CommonUtil.SERVER_IP
							+ threadgallerydata.getString("image");

					intro = threadgallerydata.getString("intro");

					fromtitle = threadgallerydata.getString("fromtitle");

					fromurl = threadgallerydata.getString("fromurl");

					JSONObject detail0 = data.getJSONArray("details")
							.getJSONObject(0);

					message = detail0.getString("message");
					
					// Quote openers and closers become <cult> tags before getContentList runs, so
					// they reach it as part of the text segments rather than as quote tags.
					if( message.indexOf("<blockquote>引用:") != -1){
						message = message.replace( "<blockquote>引用:" , "<cult>“&emsp;" );
					    message = message.replace("</blockquote>", "</cult>");
					}
			  
					pid = detail0.getString("pid");

					JSONArray attachments = detail0
							.getJSONArray("attachments");

					// Sized to the attachment count, so its indexes line up with aidList.
					imageUrls = new String[attachments.length()];
					
					if( attachments != null && attachments.length() > 0) {
					    for(int j = 0; j < attachments.length(); j++){
						   JSONObject jb = attachments.getJSONObject(j);
						   
						   int picWidth = 0, picHeight = 0;
							
							Map<String, String> aidMap = new HashMap<String, String>();
							aidMap.put("aid", jb.getString("aid"));
							aidMap.put("url", CommonUtil.SERVER_IP + jb.getString("url"));
							
							picWidth = Integer.parseInt(jb.getString("width"));
							picHeight = Integer.parseInt(jb.getString("height"));
							
							aidMap.put("width", windowWidth + "");
							// Keeps the aspect ratio at full screen width using integer division.
							// For example, on a 1080-pixel screen a 600x400 picture gets height
							// 1080*400/600 = 720.
							aidMap.put("height", windowWidth * picHeight / picWidth + "");
							
							imageUrls[j] = CommonUtil.SERVER_IP + jb.getString("url");
							
							aidList.add(aidMap);
					    }
					}

					// Runs after aidList is filled, because image segments look up their size and
					// position there.
					getContentList();

					// The server sends "[]" when there is no related movie, so the movie fields
					// then keep their previous values, which start empty.
					if (data.get("specialrelatedmoviedata").toString().equals("[]")) {

					} else {
						JSONObject specialrelatedmoviedata = data
								.getJSONObject("specialrelatedmoviedata");

						movietitle = specialrelatedmoviedata.getString("title");

						movieimage = CommonUtil.SERVER_IP
								+ specialrelatedmoviedata.getString("image");

						movietid = specialrelatedmoviedata.getString("tid");

						moviescore = specialrelatedmoviedata
								.getString("itemratingaverage");

						movieintro = specialrelatedmoviedata
								.getString("message");
						

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			// The result travels through the activity fields, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

			// The progress view is hidden whether or not the load succeeded.
			find_huabao_progress.setVisibility(View.GONE);

			// Net is false when no JSON came back or when a JSONException showed that the reply
			// lacks a field, and then the views are left as they were.
			if (Net) {

				
								
				// Counts are bound on every successful load, so a reload after commenting or
				// collecting shows fresh numbers.
				find_huabao_like_count.setText(liketimes);
				find_huabao_comment_count.setText( replies + "条评论" );
				find_huabao_add_count.setText(collections);

				// The tag records the like state that the like click reads to decide between like
				// and unlike.
				if( isliked.equals("1")){
					find_huabao_like_image.setImageResource(R.drawable.salon_liked);
					find_huabao_like_image.setTag("1");
				}else{
					find_huabao_like_image.setImageResource(R.drawable.salon_like);
					find_huabao_like_image.setTag("0");
				}
				
				// Everything below runs once per activity; later loads only refresh the counts and
				// the like icon above.
				if( firstLoad ){
					
					firstLoad = false;

					find_huabao_share2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("画报名" , subject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击分享按钮", eventObject);
							// Shares the post title, intro and cover image, with a link built from
							// the same thread tid.
							new SharePopup( FindHuabao.this , subject ,intro ,image
									,CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid="+tid );
						}
					});
					
					find_huabao_share.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {

							new FindPop( FindHuabao.this , "0" , "" , formhash , "" , tid , subject ,intro ,image ,"" ,null ,0,"");
							
						}
					});

					// Hides this overlay only on the first successful load; after a failed first
					// load it stays visible.
					find_huabao_pro.setVisibility(View.GONE);
	
					find_huabao_title.setText("画报");
					
					find_huabao_header_title.setText(subject);
	
					if ( !movietitle.equals("") ) {
	
						find_huabao_movie_layout.setVisibility(View.VISIBLE);
	
						find_huabao_movie_title.setText(movietitle);
						find_huabao_movie_score.setText(moviescore);
						find_huabao_movie_intro.setText(movieintro);
	
						// A score of "0" hides the score view.
						if (moviescore.equals("0")) {
							find_huabao_movie_score.setVisibility(View.GONE);
						}
						
						// The placeholder is shown before loading when the view has no tag yet or
						// its tag already equals movieimage; ImageLoader then fetches the picture.
						if( find_huabao_movie_image.getTag() == null 
								|| find_huabao_movie_image.getTag().toString().equals(movieimage)){
							find_huabao_movie_image.setImageResource(R.drawable.empty_photo);
						}
						ImageLoader.getInstance().loadImage(movieimage, find_huabao_movie_image , true);
	
						find_huabao_movie_layout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("来源名称" , movietitle);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击底部片源按钮", eventObject);
								Intent intent = new Intent(FindHuabao.this,
										DetailMain.class);
								// Opens the movie's own page by its tid, with "indexfind" set to
								// "11".
								intent.putExtra("tid", movietid);
								intent.putExtra("indexfind", "11");
								startActivity(intent);
							}
						});
	
					} else {
						find_huabao_movie_layout.setVisibility(View.GONE);
					}
	
					if ( !fromtitle.equals("")) {
						find_huabao_from.setVisibility(View.VISIBLE);
						// Html.fromHtml renders the title in a red font after the label.
						find_huabao_from.setText(Html.fromHtml("来源 ：" + "  <font color='#b92a25'>"+fromtitle+"</font>"));
						find_huabao_from.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("来源名称" , fromtitle);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击底部来源按钮", eventObject);
								Intent intent = new Intent(FindHuabao.this,
										ShowMovie.class);
								intent.putExtra("url", fromurl);
								intent.putExtra("title", fromtitle);
								startActivity(intent);
							}
						});
					} else find_huabao_from.setVisibility(View.GONE);
	

					find_huabao_like_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferences sharedpreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							String myid = sharedpreferences.getString("uid", "");
							// Without a stored uid a like is not possible, so the login screen
							// opens instead.
							if (myid.equals("")) {
								startActivity(new Intent(FindHuabao.this, Login.class));
							} else {
								if (!commonUtil.isNetworkAvailable()) {
									CommonUtil.setNetworkMethod(FindHuabao.this);
									return;
								}
								// Tag "1" means currently liked, so this click unlikes.
								if (find_huabao_like_image.getTag().toString().equals("1")) {          //会取消赞

									JSONObject eventObject = new JSONObject();
									try {
										eventObject.put("操作结果" , "取消赞");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击赞按钮", eventObject);

									find_huabao_like_image.setImageResource(R.drawable.salon_like);
									find_huabao_like_image.setTag("0");
		
									// The new count comes from the displayed text, so "12" becomes
									// 11. It is also stored in MyApplication.clickCount and
									// clickisLiked.
									int likeCount = Integer.parseInt(find_huabao_like_count.getText().toString()) - 1;
									find_huabao_like_count.setText(likeCount + "");
									MyApplication.clickCount = likeCount;
									MyApplication.clickisLiked = "0";
		
									if (commonUtil.isNetworkAvailable()) {
										// State "1" asks DoLike for unlike; the UI has already
										// changed and no response is checked.
										new DoLike("1" , tid ).execute();
									}
								} else {
		
									JSONObject eventObject = new JSONObject();
									try {
										eventObject.put("操作结果" , "赞");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击赞按钮", eventObject);
									
									find_huabao_like_image.setImageResource(R.drawable.salon_liked);
									find_huabao_like_image.setTag("1");
		
									// Same bookkeeping as the unlike branch with +1, so "12"
									// becomes 13, followed by a "0" (like) request.
									int likeCount = Integer.parseInt(find_huabao_like_count.getText().toString()) + 1;
									find_huabao_like_count.setText(likeCount + "");
									
									MyApplication.clickCount = likeCount;
									MyApplication.clickisLiked = "1";
		
									if (commonUtil.isNetworkAvailable()) {
										new DoLike("0" , tid ).execute();
									}
								}
							}
						}
					});
	
					find_huabao_return_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击评论按钮");
							// Setting Refere makes onResume reload the counts after returning from
							// the comment screen.
							Refere = true;
							Intent intent = new Intent(FindHuabao.this , SalonComment.class);
							intent.putExtra("tid", tid);
							startActivity(intent);
						}
					});
					
					find_huabao_comment_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击评论按钮");
							Refere = true;
							Intent intent = new Intent(FindHuabao.this , SalonComment.class);
							intent.putExtra("showkey", "");
							intent.putExtra("tid", tid);
							startActivity(intent);
						}
					});
	
					find_huabao_add_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("画报名" , subject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindHuabao.this, "V3.1_画报详情页点击加入影单按钮", eventObject);
							Refere = true;
							Intent intent = new Intent(FindHuabao.this , JoinTheYingdan.class);
							intent.putExtra("tid", tid);
							startActivity(intent);
						}
					});

					// The adapter receives this load's segments and attachment URLs.
					findHuabaoAdapter = new FindHuabaoAdapter( FindHuabao.this , contentList , imageUrls );
					find_huabao_listview.setAdapter(findHuabaoAdapter);
	
				}

			} else {
				// On failure the network prompt is shown and the views are left as they were.
				CommonUtil.setNetworkMethod(FindHuabao.this);
			}
		}
	}

	/**
	 * Sends a like or unlike for a thread using the formhash from the last GetTuji load.
	 */
	class DoLike extends AsyncTask<String, String, String> {

		/**
		 * state "0" means like and any other value means unlike; this tid shadows the activity's
		 * field and is set through the constructor.
		 */
		String state = "" , tid = "" ;

		public DoLike(String str , String id ) {
			state = str;
			tid = id ;
		}

		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url;
			if (state.equals("0")) {

				// 赞
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid="
						+ tid + "&formhash="
						+ formhash + "&androidflag=1";

			} else {

				// 取消赞
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid="
						+ tid + "&formhash="
						+ formhash + "&androidflag=1";

			}

			// The response is discarded, and the task has no onPostExecute, so the count shown is
			// the locally adjusted one.
			jp.makeHttpRequest(url, "GET", params);

			return null;
		}

	}
}
