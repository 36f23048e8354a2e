/*
 * Shows one movie thread: its header (title, poster, trailer, rating, facts, summary, stills,
 * first related item), up to four replies in a list, and a footer of collections that include the
 * movie. onCreate calls initAttr, which finds the views, reads tid and builds the list header,
 * then runs GetDetailData. That task parses the server JSON into the activity's fields on a
 * background thread; its onPostExecute calls initHeaderData, sets or refreshes the DetailAdapter,
 * and on the first load adds footers through initFooterData. Click listeners read those shared
 * fields when tapped, so a later reload or GetFormhash run changes what they send. Follow,
 * unfollow and score actions hand off to DoLike, DoDeleteScore and DoDetailFollow.
 */
package com.mp.fanpian.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.find.JoinTheYingdan;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.left.DoLike;
import com.mp.fanpian.right.FindDianying;
import com.mp.fanpian.right.FindHuabao;
import com.mp.fanpian.right.FindTaici;
import com.mp.fanpian.right.FindWenzhang;
import com.mp.fanpian.right.FindYingping;
import com.mp.fanpian.right.FindYinyue;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.see.VideoViewActivity2;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps page state in fields instead of passing it between methods: the background task writes
 * them and the UI methods and listeners read them afterwards.
 */
public class DetailMain extends SwipeBackActivity {
	/**
	 * Created on the first successful load and reused after that, so reloads only swap in a new
	 * row list and formhash.
	 */
	private DetailAdapter detailAdapter;
	private DetailComment detailComment;
	private ImageView detail_main_back,detail_main_add,detail_main_share2;
	private TextView detail_main_title2_other,detail_main_title,detail_main_title2;
	private LinearLayout detail_main_title2_layout;
	private RelativeLayout detail_main_pro;
	private EasyProgress detail_main_progress;
	private ListView detail_main_listview;

	/**
	 * Reply rows for the adapter. Each GetDetailData run replaces this with a new list, and the
	 * adapter is then given the new reference.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Users from the response's threadlikers array, each stored as a uid and username pair; it is
	 * rebuilt on every load.
	 */
	private List<Map<String, Object>> likeList = new ArrayList<Map<String, Object>>();
	/**
	 * Collections containing this movie, stored as string maps. initFooterData turns them into
	 * footer rows, and their "ctid" values feed DoDetailFollow and MyFollowYingdan.
	 */
	private List<Map<String, String>> yingdanList = new ArrayList<Map<String, String>>();
	/**
	 * Related items of mixed type. Only entry 0 is ever shown or opened from the header.
	 */
	private List<Map<String, Object>> allcontentList = new ArrayList<Map<String, Object>>();
	/**
	 * Total related-content count as sent by the server. The exact string "1" makes the header
	 * open that one item directly instead of the list screen.
	 */
	private String movieallcontentscount = "";
	/**
	 * GetDetailData resets page to 1 when built with DRAG_INDEX. Any other index, such as
	 * DRAG_MORE, advances page by one before the request.
	 */
	private int page = 1,DRAG_INDEX = 1,DRAG_MORE = 2;
	private JSONParser jp;
	/**
	 * All of these default to "" so the equals checks in listeners and in initHeaderData cannot
	 * hit null before or between loads.
	 */
	private String uid = "",noticetype = "",noticeid = "",formhash = "",replies = "",views = "";
	private String liketimes = "",isliked = "",fid = "",tid = "",authorid = "",author = "";
	private String authorimage = "",dateline = "",subject = "",title = "",original_title = "";
	private String directors = "",casts = "",trailerurl = "",message = "",first_pid = "";
	private String first_tid = "",first_fid = "",pubdate = "",movieshowflag = "",movieshowurl = "";
	private String isonline = "",itemratingaverage = "",itemratingcount = "",itemsummary = "";
	private String image = "",itemruntime = "";
	/**
	 * isseen "1" puts the follow button into its seen state. scoreold is the user's earlier score
	 * and is parsed as an int when it is shown.
	 */
	private String isseen="",scoreold="";
	private Animation followAnim;
	private ImageLoader imageLoader;
	private JSONArray threadlikers;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * mListSize is the number of details entries read, capped at 5. detailSize is the uncapped
	 * count and decides whether the more button is added.
	 */
	private int mListSize = 0,detailSize = 0;
	/**
	 * firstLoad limits footer insertion to the first successful load. night picks the header
	 * button backgrounds.
	 */
	private boolean firstLoad = true,night = false;
	private ImageView detail_main_header_about_taici,detail_main_header_about_music,detail_main_header_about_image,detail_main_header_intro_image,detail_main_header_image1,detail_main_header_image2,detail_main_header_image3,detail_main_header_image4,detail_main_header_doscore_image,detail_main_header_follow_image,detail_main_header_movie_image,detail_main_header_movie_start;
	private RelativeLayout detail_main_header_image_layout,detail_main_header_doscore,detail_main_header_follow_layout;
	/**
	 * Still image URLs, already prefixed with the server address. Only the first four are drawn,
	 * into image1 to image4.
	 */
	private String[] images;
	private TextView detail_main_more_btn_textView;
	private View detail_main_header_havedata,detail_main_header_score_view,detail_main_more_btn;
	private TextView detail_main_header_time,detail_main_header_partcomment,detail_main_header_comment_title;
	private TextView detail_main_header_director,detail_main_header_staring,detail_main_header_intro,detail_main_header_follow_text,detail_main_header_like_count;
	private TextView detail_main_header_duration,detail_main_header_score,detail_main_header_score_count,detail_main_header_content;
	private TextView detail_main_header_about_title,detail_main_header_about_intro,detail_main_header_aobut_count,detail_main_header_doscore_text,detail_main_header_intro1;
	private RatingBar detail_main_header_star;
	private LinearLayout detail_main_header_layout,detail_main_header_showmovie,detail_main_header_about,detail_main_header_staring_layout,detail_main_header_director_layout,detail_main_header_duration_layout,detail_main_header_time_layout,detail_main_header_score_layout,detail_main_header_nodata,detail_main_header_intro_layout,detail_main_header_juzhao_layout;
	/**
	 * ctid holds the last tapped collection id. isfollowed records that collection's follow state,
	 * read before the tap and updated again when DoDetailFollow succeeds.
	 */
	private String ctid = "",isfollowed="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so whatever it applies is in place when the layout is
		// inflated.
		CommonUtil.getNight(this);
		setContentView(R.layout.detail_main); 
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		detailComment = new DetailComment(this);
		imageLoader = ImageLoader.getInstance();
		// Must run before the task starts: it sets tid, which the request URL uses, and it
		// attaches the list header that initHeaderData later fills.
		initAttr();
		// With no network no request is sent, and the progress view stays up until a later reload
		// from onResume.
		if(commonUtil.isNetworkAvailable()){
			new GetDetailData(DRAG_INDEX).execute();
		}
	} 

	@SuppressLint("NewApi")
	private void initAttr() {
		// Read once here; initHeader uses it to choose the day or night backgrounds for the follow
		// and score buttons.
		night = getSharedPreferences("night", MODE_PRIVATE).getBoolean("night", false);
		MyApplication.isList = false;
		detailAdapter = null;
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		// A tid extra takes priority. Otherwise the id comes from MyApplication.activityId.
		if(getIntent().getStringExtra("tid")!=null){
			tid = getIntent().getStringExtra("tid");
		}
		else{
			// finish() only schedules the close. This method keeps going, sets tid to the empty id
			// and still builds the views.
			if(MyApplication.activityId.equals("")){
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
			tid = MyApplication.activityId;
		}
		// When the page is opened from a notice, both values are sent in the detail request URL.
		// Otherwise they stay "" and the URL carries empty parameters.
		if(getIntent().getStringExtra("noticeid")!=null){
			noticeid = getIntent().getStringExtra("noticeid");
			noticetype  = getIntent().getStringExtra("noticetype");
		}
		detail_main_back = (ImageView) findViewById(R.id.detail_main_back);
		detail_main_title = (TextView) findViewById(R.id.detail_main_title);
		detail_main_title2_layout = (LinearLayout) findViewById(R.id.detail_main_title2_layout);
		detail_main_title2 = (TextView) findViewById(R.id.detail_main_title2);
		detail_main_title2_other = (TextView) findViewById(R.id.detail_main_title2_other);
		detail_main_share2 = (ImageView) findViewById(R.id.detail_main_share2);
		detail_main_add = (ImageView) findViewById(R.id.detail_main_add);
		detail_main_pro = (RelativeLayout) findViewById(R.id.detail_main_pro);
		detail_main_progress = (EasyProgress) findViewById(R.id.detail_main_progress);
		detail_main_listview = (ListView) findViewById(R.id.detail_main_listview);
		
		detail_main_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Opened without a tid extra while MyApplication.appStart is false, there is no
				// screen below this one, so IndexTab is started before closing.
				if (getIntent().getStringExtra("tid") == null && !MyApplication.appStart) {
					Intent intent = new Intent(DetailMain.this, IndexTab.class);
					startActivity(intent);
				}
				ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击退出按钮");
				// Lets the calling list know the user came back from a detail page.
				MyApplication.isList = true;
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		// Runs after detail_main_listview is found, because initHeader adds its header view to
		// that list.
		initHeader();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing while the activity is torn down.
		if(detail_main_progress!=null)
			if(detail_main_progress.getVisibility()==View.VISIBLE)
				detail_main_progress.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Same exit steps as the back arrow: analytics event, isList flag, and IndexTab when there
		// is no caller. super.onBackPressed() has already finished the activity.
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击退出按钮");
		MyApplication.isList = true;
		if (getIntent().getStringExtra("tid") == null && !MyApplication.appStart) {
			Intent intent = new Intent(DetailMain.this, IndexTab.class);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The stored uid differs from the one held here when the user logged in on another screen.
		// A new formhash is then fetched for that session. A logout, where the stored uid is
		// empty, triggers nothing.
		String myid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		if(!myid.equals("")&&!uid.equals(myid)){
			uid = myid;
			if(commonUtil.isNetworkAvailable()){
				new GetFormhash().execute();
			}
		}
		// The CommentRefere flag is consumed once: cleared first, then page 1 is reloaded, so the
		// reply list and count reflect a comment posted elsewhere.
		if(MyApplication.CommentRefere){
			MyApplication.CommentRefere = false;
			if(commonUtil.isNetworkAvailable()){
				new GetDetailData(DRAG_INDEX).execute();
			}
		}
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	private void initHeader() {
		// The header is inflated without a parent. Its views are kept in fields so initHeaderData
		// can refill them after every load.
		View header = LayoutInflater.from(this).inflate(R.layout.detail_main_header, null);
		detail_main_header_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_layout);
		detail_main_header_showmovie = (LinearLayout) header.findViewById(R.id.detail_main_header_showmovie);
		detail_main_header_time = (TextView) header.findViewById(R.id.detail_main_header_time);
		detail_main_header_director = (TextView) header.findViewById(R.id.detail_main_header_director);
		detail_main_header_staring = (TextView) header.findViewById(R.id.detail_main_header_staring);
		detail_main_header_content = (TextView) header.findViewById(R.id.detail_main_header_content);
		detail_main_header_image_layout = (RelativeLayout) header.findViewById(R.id.detail_main_header_image_layout);
		detail_main_header_movie_image = (ImageView) header.findViewById(R.id.detail_main_header_movie_image);
		detail_main_header_movie_start = (ImageView) header.findViewById(R.id.detail_main_header_movie_start);
		detail_main_header_nodata = (LinearLayout) header.findViewById(R.id.detail_main_header_nodata);
		detail_main_header_havedata = header.findViewById(R.id.detail_main_header_havedata);
		detail_main_header_partcomment = (TextView) header.findViewById(R.id.detail_main_header_partcomment);
		detail_main_header_comment_title = (TextView) header.findViewById(R.id.detail_main_header_comment_title);
		detail_main_header_follow_layout = (RelativeLayout) header.findViewById(R.id.detail_main_header_follow_layout);
		detail_main_header_follow_image = (ImageView) header.findViewById(R.id.detail_main_header_follow_image);
		detail_main_header_follow_text = (TextView) header.findViewById(R.id.detail_main_header_follow_text);
		detail_main_header_like_count = (TextView) header.findViewById(R.id.detail_main_header_like_count);
		detail_main_header_doscore = (RelativeLayout) header.findViewById(R.id.detail_main_header_doscore);
		detail_main_header_doscore_image = (ImageView) header.findViewById(R.id.detail_main_header_doscore_image);
		detail_main_header_doscore_text = (TextView) header.findViewById(R.id.detail_main_header_doscore_text);
		detail_main_header_score = (TextView) header.findViewById(R.id.detail_main_header_score);
		detail_main_header_score_count = (TextView) header.findViewById(R.id.detail_main_header_score_count);
		detail_main_header_duration = (TextView) header.findViewById(R.id.detail_main_header_duration);
		detail_main_header_star = (RatingBar) header.findViewById(R.id.detail_main_header_star);
		detail_main_header_score_view = header.findViewById(R.id.detail_main_header_score_view);
		detail_main_header_intro_image = (ImageView) header.findViewById(R.id.detail_main_header_intro_image);
		detail_main_header_intro_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_intro_layout);
		detail_main_header_juzhao_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_juzhao_layout);
		detail_main_header_image1 = (ImageView) header.findViewById(R.id.detail_main_header_image1);
		detail_main_header_image2 = (ImageView) header.findViewById(R.id.detail_main_header_image2);
		detail_main_header_image3 = (ImageView) header.findViewById(R.id.detail_main_header_image3);
		detail_main_header_image4 = (ImageView) header.findViewById(R.id.detail_main_header_image4);
		detail_main_header_score_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_score_layout);
		detail_main_header_time_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_time_layout);
		detail_main_header_duration_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_duration_layout);
		detail_main_header_director_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_director_layout);
		detail_main_header_staring_layout = (LinearLayout) header.findViewById(R.id.detail_main_header_staring_layout);
		detail_main_header_intro = (TextView) header.findViewById(R.id.detail_main_header_intro);
		detail_main_header_intro1 = (TextView) header.findViewById(R.id.detail_main_header_intro1);
		// Tag "0" means the short summary is showing. The intro layout listener switches between
		// "0" and "1".
		detail_main_header_intro_layout.setTag("0");
		detail_main_header_about = (LinearLayout) header.findViewById(R.id.detail_main_header_about);
		detail_main_header_aobut_count = (TextView) header.findViewById(R.id.detail_main_header_aobut_count);
		detail_main_header_about_title = (TextView) header.findViewById(R.id.detail_main_header_about_title);
		detail_main_header_about_intro = (TextView) header.findViewById(R.id.detail_main_header_about_intro);
		detail_main_header_about_image = (ImageView) header.findViewById(R.id.detail_main_header_about_image);
		detail_main_header_about_taici = (ImageView) header.findViewById(R.id.detail_main_header_about_taici);
		detail_main_header_about_music = (ImageView) header.findViewById(R.id.detail_main_header_about_music);
		if(night){
			detail_main_header_follow_layout.setBackgroundResource(R.drawable.btn_detail_see_night);
			detail_main_header_doscore.setBackgroundResource(R.drawable.btn_detail_see_night);
		}else{
			detail_main_header_follow_layout.setBackgroundResource(R.drawable.btn_detail_see);
			detail_main_header_doscore.setBackgroundResource(R.drawable.btn_detail_see);
		}
		
		// Taps on the score area and on the header background close the page, just like the back
		// arrow.
		detail_main_header_score_view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击空白处退出");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		detail_main_header_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击空白处退出");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		// Does nothing unless the last load set movieshowflag to "1"; the URL and title are read
		// when tapped.
		detail_main_header_showmovie.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(movieshowflag.equals("1")){
					Intent intent = new Intent(DetailMain.this,ShowMovie.class);
					intent.putExtra("url", movieshowurl);
					intent.putExtra("title", subject);
					intent.putExtra("from", "电影详情页");
					startActivity(intent);
				}
			}
		});
		// Added before any adapter is set; older Android versions reject addHeaderView after
		// setAdapter.
		detail_main_listview.addHeaderView(header);
	}
	

	private void initHeaderData() {
		// Only entry 0 of the related content is shown. An intro longer than 30 characters is cut
		// in place in the list: a 45-character intro becomes its first 30 characters plus "...",
		// 33 in all.
		if(allcontentList.size()>0){
			if(allcontentList.get(0).get("intro")!=null&&allcontentList.get(0).get("intro").toString().length()>30)
				allcontentList.get(0).put("intro", allcontentList.get(0).get("intro").toString().substring(0, 30)+"...");
			detail_main_header_about.setVisibility(View.VISIBLE);
			detail_main_header_aobut_count.setText("相关内容  ( "+movieallcontentscount+" )");
			// setOnClickListener replaces the earlier listener, so re-registering on every reload
			// leaves exactly one active handler.
			detail_main_header_about.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Any count other than "1" opens the full related-content screen for this tid.
					// With exactly one item, the item's own screen is picked by its type string.
					if(!movieallcontentscount.equals("1")){
						Intent intent = new Intent(DetailMain.this,DetailMainAbout3.class);
						intent.putExtra("tid", tid);
						intent.putExtra("title", title);
						intent.putExtra("original_title", original_title);
						startActivity(intent);
					}
					else{
						// Types with no branch here, such as collection, channel or movieclip,
						// make the single-item tap do nothing.
						if(allcontentList.get(0).get("type").toString().equals("threadarticle")){//文章
							Intent intent = new Intent(DetailMain.this,FindWenzhang.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
	    	        		startActivity(intent);
	    	        	}
	    	        	else if(allcontentList.get(0).get("type").toString().equals("acinecism")){//影评
	    	        		Intent intent = new Intent(DetailMain.this,FindYingping.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
	    	        		startActivity(intent);
	    	        	}
	    	        	else if(allcontentList.get(0).get("type").toString().equals("threadgallery")){//画报
	    	        		Intent intent = new Intent(DetailMain.this,FindHuabao.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
	    	        		startActivity(intent);
	    	        	}
	    	        	else if(allcontentList.get(0).get("type").toString().equals("threadmusic")){//音乐
	    	        		Intent intent = new Intent(DetailMain.this,FindYinyue.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
	    	        		startActivity(intent);
	    	        	}
	    	        	else if(allcontentList.get(0).get("type").toString().equals("movielines")){//台词
	    	        		// Line items carry extra data because that screen is given the text,
	    	        		// image, like state and formhash directly, not just a tid.
	    	        		Intent intent = new Intent(DetailMain.this,FindTaici.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							intent.putExtra("formhash", formhash);
							intent.putExtra("subject", allcontentList.get(0).get("subject").toString());
							intent.putExtra("intro", allcontentList.get(0).get("intro").toString());
							intent.putExtra("isliked", allcontentList.get(0).get("isliked").toString());
							intent.putExtra("image", allcontentList.get(0).get("image").toString());
	    	        		startActivity(intent);
	    	        	}
	    	        	else if(allcontentList.get(0).get("type").toString().equals("threadvideo")){//视频
	    	        		Intent intent = new Intent(DetailMain.this,FindDianying.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
	    	        		startActivity(intent);
	    	        	}
					
				}
				}
			});
			// The same type switch sets the header's preview. Music shows its cover image in place
			// of the intro, and lines hide the title. Other types show the title and intro.
			if(allcontentList.get(0).get("type").toString().equals("threadarticle")){//文章
				detail_main_header_about_image.setVisibility(View.GONE);
				detail_main_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				detail_main_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
			}
			else if(allcontentList.get(0).get("type").toString().equals("acinecism")){//影评
				detail_main_header_about_image.setVisibility(View.GONE);
				detail_main_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				detail_main_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
	        }
	        else if(allcontentList.get(0).get("type").toString().equals("threadgallery")){//画报
				detail_main_header_about_image.setVisibility(View.GONE);
				detail_main_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				detail_main_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
	        }
	        else if(allcontentList.get(0).get("type").toString().equals("threadmusic")){//音乐
				detail_main_header_about_image.setVisibility(View.GONE);
				detail_main_header_about_music.setVisibility(View.VISIBLE);
				detail_main_header_about_music.setImageResource(R.drawable.empty_photo);
				// The placeholder is set first so an old image does not show while the new one
				// loads.
				imageLoader.loadImage(allcontentList.get(0).get("image").toString(),detail_main_header_about_music, true);
				detail_main_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				detail_main_header_about_intro.setVisibility(View.GONE);
	        }
	        else if(allcontentList.get(0).get("type").toString().equals("movielines")){//台词
	        	detail_main_header_about_taici.setVisibility(View.VISIBLE);
				detail_main_header_about_image.setVisibility(View.GONE);
				detail_main_header_about_title.setVisibility(View.GONE);
				detail_main_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
	        }
	        else if(allcontentList.get(0).get("type").toString().equals("threadvideo")){//视频
				detail_main_header_about_image.setVisibility(View.GONE);
				detail_main_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				detail_main_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
	        } 
		}
		else{
			detail_main_header_about.setVisibility(View.GONE);
		}
		
		detail_main_header_partcomment.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("片名", subject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击参与讨论按钮",eventObject);
				Intent intent = new Intent(DetailMain.this,CommentList.class);
				intent.putExtra("tid", tid);
				intent.putExtra("part", "part");
				intent.putExtra("showkey", "");
				startActivity(intent);
			}
		});
		// replies is the thread reply count from the last load.
		detail_main_header_comment_title.setText("讨论  ( "+replies+" )");
		// Without a uid the user is sent to Login. Otherwise DoScore gets the first post's pid and
		// fid and the current formhash.
		detail_main_header_doscore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (uid.equals("")) {
					startActivity(new Intent(DetailMain.this, Login.class));
				} else {
					Intent intent = new Intent(DetailMain.this, DoScore.class);
					intent.putExtra("tid", tid);
					intent.putExtra("formhash", formhash);
					intent.putExtra("pid", first_pid);
					intent.putExtra("fid", first_fid);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			}
		});
		// Removes "<br />" before Html.fromHtml, so those break tags add no line breaks to the
		// post body.
		message = message.replaceAll("<br />", "");
		detail_main_header_content.setText(Html.fromHtml(message));
		if(image.equals(""))
			detail_main_header_movie_image.setVisibility(View.GONE);
		else{
			detail_main_header_movie_image.setVisibility(View.VISIBLE);
			imageLoader.loadImage(image,detail_main_header_movie_image, true);
		}
		// A trailerurl of "0" or "" means no trailer, and then no play listener is attached.
		if(!trailerurl.equals("0")&&!trailerurl.equals("")){
			detail_main_header_movie_start.setVisibility(View.VISIBLE);
			detail_main_header_image_layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("片名", subject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击播放预告片按钮",eventObject);
					Intent intent = new Intent(DetailMain.this,VideoViewActivity2.class);
					// The trailer screen gets the URL plus title, post text and poster for its own
					// display.
					intent.putExtra("url", trailerurl);
					intent.putExtra("name", title);
					intent.putExtra("zhuge", "预告片");
					intent.putExtra("tid", tid);
					intent.putExtra("intro", message);
					intent.putExtra("image", image);
					startActivity(intent);
				}
	       	});
		}
		
		
		// One title line when there is no original title or it matches the title. Otherwise the
		// two-line layout shows both, with the original title as HTML.
		if (original_title.equals("")) {
			detail_main_title.setText(title);
			detail_main_title.setVisibility(View.VISIBLE);
		} else if (title.equals(original_title)) {
			detail_main_title.setText(title);
			detail_main_title.setVisibility(View.VISIBLE);
		} else {
			detail_main_title2_layout.setVisibility(View.VISIBLE);
			detail_main_title2.setText(title);
			detail_main_title2_other.setText(Html.fromHtml(original_title));
		}
		detail_main_header_score.setText(itemratingaverage + "分");
		// The server average is on a ten-point scale and is halved for the five-star bar: "8.6"
		// gives 4.3 stars. A value that is not a number makes parseFloat throw.
		float star = 0f;
		if(!itemratingaverage.equals("")){
			star = Float.parseFloat(itemratingaverage);
			detail_main_header_star.setRating(star / 2);
		}
		else
			detail_main_header_star.setRating(0);
		detail_main_header_score_count.setText("（" + itemratingcount + "人评分）");
		detail_main_header_time.setText(pubdate);
		detail_main_header_duration.setText(itemruntime + "分钟");
		detail_main_header_director.setText(directors);
		detail_main_header_staring.setText(casts);
		detail_main_header_intro.setText(Html.fromHtml(itemsummary));
		detail_main_header_intro1.setText(Html.fromHtml(itemsummary));
		// An empty summary hides the whole summary block, toggle arrow included.
		if(itemsummary.equals(""))
			detail_main_header_intro_layout.setVisibility(View.GONE);
		if(movieshowflag.equals("1"))
			detail_main_header_showmovie.setVisibility(View.VISIBLE);
		else
			detail_main_header_showmovie.setVisibility(View.GONE);
		
		
		// images is still null if no load has parsed the stills. An empty array is used then, so
		// the length check below hides the stills row.
		if(images==null)
			images = new String[0];
		if(images.length==0)
			detail_main_header_juzhao_layout.setVisibility(View.GONE);
		else{
			detail_main_header_juzhao_layout.setVisibility(View.VISIBLE);
			detail_main_header_juzhao_layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击剧照区域");
					Intent intent = new Intent(DetailMain.this,DetailStill.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
	       	});
			// Loops over every URL but draws only indices 0 to 3. Each slot shows its own
			// placeholder until the image arrives.
			for(int i=0;i<images.length;i++){
				if(i==0){
					detail_main_header_image1.setImageResource(R.drawable.b1);
					imageLoader.loadImage(images[i], detail_main_header_image1, true);
				}
				else if(i==1){
					detail_main_header_image2.setImageResource(R.drawable.b2);
					imageLoader.loadImage(images[i], detail_main_header_image2, true);
				}
				else if(i==2){
					detail_main_header_image3.setImageResource(R.drawable.b3);
					imageLoader.loadImage(images[i], detail_main_header_image3, true);
				}
				else if(i==3){
					detail_main_header_image4.setImageResource(R.drawable.b4);
					imageLoader.loadImage(images[i], detail_main_header_image4, true);
				}
			}
		}
		// A missing or zero average, whether "0" or "0.0", hides the score row.
		if(star==0){
			detail_main_header_score_layout.setVisibility(View.GONE);
		}
		// "" and "0" both mean the server has no value, so the row for that fact is hidden.
		if(pubdate.equals("")||pubdate.equals("0")){
			detail_main_header_time_layout.setVisibility(View.GONE);
		}
		if(itemruntime.equals("")||itemruntime.equals("0")){
			detail_main_header_duration_layout.setVisibility(View.GONE);
		}
		if(directors.equals("")||directors.equals("0")){
			detail_main_header_director_layout.setVisibility(View.GONE);
		}
		if(casts.equals("")||casts.equals("0")){
			detail_main_header_staring_layout.setVisibility(View.GONE);
		}
		detail_main_header_intro_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击影片简介区域");
				// Tag "0" switches to the full summary with the up arrow and sets "1". Any other
				// tag switches back to the short one.
				if(detail_main_header_intro_layout.getTag().equals("0")){
					detail_main_header_intro_layout.setTag("1");
					detail_main_header_intro.setVisibility(View.GONE);
					detail_main_header_intro1.setVisibility(View.VISIBLE);
					detail_main_header_intro_image.setImageResource(R.drawable.up1);
				}
				else{
					detail_main_header_intro_layout.setTag("0");
					detail_main_header_intro.setVisibility(View.VISIBLE);
					detail_main_header_intro1.setVisibility(View.GONE);
					detail_main_header_intro_image.setImageResource(R.drawable.down1);
				}
			}
	   	});
		
		
		// For a seen movie, the like-count tag becomes "2", which the follow listener treats as
		// seen. The score button label follows scoreold: 8 shows the 8-point wording, while 0 or
		// any value above 10 resets the button to unrated.
		if(isseen.equals("1")){
			detail_main_header_like_count.setTag("2");
			detail_main_header_follow_image.setImageResource(R.drawable.followed);
			detail_main_header_follow_text.setText("看过");
			detail_main_header_doscore_image.setImageResource(R.drawable.star22);
			// scoreold must be an integer string here, or parseInt throws.
			int scores = Integer.parseInt(scoreold);
			if(scores == 10){
				detail_main_header_doscore_text.setText(scores+"分 完美");
			}
			else if (scores == 7) {
				detail_main_header_doscore_text.setText(scores+"分 还不错");
			}
			else if (scores == 8) {
				detail_main_header_doscore_text.setText(scores+"分 相当好");
			}
			else if (scores == 9) {
				detail_main_header_doscore_text.setText(scores+"分  棒极了");
			}
			else if (scores == 6) {
				detail_main_header_doscore_text.setText(scores+"分  一般般");
			}
			else if (scores == 5 || scores == 4 || scores == 3) {
				detail_main_header_doscore_text.setText(scores+"分  比较差");
			}
			else if (scores == 1 || scores == 2) {
				detail_main_header_doscore_text.setText(scores+"分  超级烂");
			}
			else {
				detail_main_header_doscore_image.setImageResource(R.drawable.detail_score);
				detail_main_header_doscore_text.setText("未评分");
			}
		}
		else{
			// Otherwise the tag holds isliked, "0" or "1", and the count shows liketimes.
			detail_main_header_like_count.setTag(isliked);
			detail_main_header_follow_text.setText("想看");
			detail_main_header_doscore_text.setText("看过");
			if(isliked.equals("0"))
				detail_main_header_follow_image.setImageResource(R.drawable.follow);
			else
				detail_main_header_follow_image.setImageResource(R.drawable.followed);
			detail_main_header_like_count.setText(liketimes);
			detail_main_header_like_count.setTag(isliked);
		}
		// The like-count tag chooses the action: "0" marks the movie as wanted, "2" (seen) asks
		// whether to remove the seen mark and score, and anything else cancels wanted. The list
		// screen's like image and MyApplication.clickisLiked are updated right away. Nothing
		// happens offline.
		detail_main_header_follow_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(commonUtil.isNetworkAvailable()){
					if(detail_main_header_like_count.getTag().equals("0")){
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("片名", subject);
							eventObject.put("操作结果", "想看");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击想看按钮",eventObject);
						detail_main_header_follow_image.setImageResource(R.drawable.followed);
						followAnim = AnimationUtils.loadAnimation(DetailMain.this,R.anim.anim_like);
						// IndexLikeImage is set by the list screen that opened this page. It is
						// only touched when present, and the ScrollPage row is updated only when
						// the scrollpage extra says the page came from there.
						if(MyApplication.IndexLikeImage!=null){
							MyApplication.IndexLikeImage.setImageResource(R.drawable.followed);
							MyApplication.IndexLikeImage.setTag("1");
							if(getIntent().getStringExtra("scrollpage")!=null){
			    		        // Requires a numeric position extra whenever scrollpage is
			    		        // present; otherwise parseInt throws.
			    		        int posi = Integer.parseInt(getIntent().getStringExtra("position"));
			    		        ScrollPage.list.get(posi).put("isliked", "1");
			    	        }
						}
						MyApplication.clickisLiked = "1";
					}
					else {
						if(detail_main_header_like_count.getTag().equals("2")){
							showDeleteScore();
							// Returns before DoLike, so a seen movie is changed only through the
							// dialog and DoDeleteScore.
							return;
						}
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("片名", subject);
							eventObject.put("操作结果", "取消想看");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击想看按钮",eventObject);
						detail_main_header_follow_image.setImageResource(R.drawable.follow);
						if(MyApplication.IndexLikeImage!=null){
							MyApplication.IndexLikeImage.setImageResource(R.drawable.index_follow);
							MyApplication.IndexLikeImage.setTag("0");
							if(getIntent().getStringExtra("scrollpage")!=null){
			    		        int posi = Integer.parseInt(getIntent().getStringExtra("position"));
			    		        ScrollPage.list.get(posi).put("isliked", "0");
			    	        }
						}
						MyApplication.clickisLiked = "0";
					}
					// DoLike gets a new ImageView that is not part of the screen, along with the
					// real like-count view, the tid and the formhash current at tap time.
					new DoLike(DetailMain.this,new ImageView(DetailMain.this),detail_main_header_like_count,tid,formhash).execute();
				}
			}
		});
		
		detail_main_share2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("片名", subject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击分享按钮",eventObject);
				// Shares the subject, post text and poster, with a link built from the server
				// address and tid.
				new SharePopup(DetailMain.this, subject, message, image, CommonUtil.SERVER_IP+ "forum.php?mod=viewthread&isfrommobile=1&tid="+ tid);
			}
		});
		detail_main_add.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("片名", subject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击加入影单按钮",eventObject);
				Intent intent = new Intent(DetailMain.this,JoinTheYingdan.class);
				intent.putExtra("tid", tid);
				startActivity(intent);
			}
		});
	}
	
	private void initFooterData() {
		// Runs once, from the first successful load. With no collections no footer is added.
		// Otherwise one footer holds one row per collection in yingdanList order.
		if(yingdanList.size()>0){
			View view = LayoutInflater.from(this).inflate(R.layout.detail_main_yingdan, null);
			LinearLayout detail_main_yingdan_layout = (LinearLayout) view.findViewById(R.id.detail_main_yingdan_layout);
			for(int i=0;i<yingdanList.size();i++){
				View item = LayoutInflater.from(this).inflate(R.layout.detail_main_yingdan_item, null);
				ImageView detail_main_yingdan_item_image = (ImageView) item.findViewById(R.id.detail_main_yingdan_item_image);
				TextView detail_main_yingdan_item_title = (TextView) item.findViewById(R.id.detail_main_yingdan_item_title);
				TextView detail_main_yingdan_item_count = (TextView) item.findViewById(R.id.detail_main_yingdan_item_count);
				final TextView detail_main_yingdan_item_follow = (TextView) item.findViewById(R.id.detail_main_yingdan_item_follow);
				
				detail_main_yingdan_item_image.setImageResource(R.drawable.empty_photo);
				imageLoader.loadImage(yingdanList.get(i).get("image"), detail_main_yingdan_item_image, true);
				detail_main_yingdan_item_title.setText(yingdanList.get(i).get("name"));
				detail_main_yingdan_item_count.setText(yingdanList.get(i).get("follownum")+" 关注");
				// Keeps a final copy of the loop index so the row listeners can look up their
				// collection when tapped.
				final int a = i;
				// Collections the user created show a fixed label and get no follow listener.
				if(yingdanList.get(i).get("ismycreated").equals("1")){
					detail_main_yingdan_item_follow.setText("我创的");
				}
				else{
					if(yingdanList.get(i).get("isfollowed").equals("1")){
						detail_main_yingdan_item_follow.setText("已关注");
						detail_main_yingdan_item_follow.setTag("1");
					}
					else{
						detail_main_yingdan_item_follow.setText("+关注");
						detail_main_yingdan_item_follow.setTag("0");
					}
					detail_main_yingdan_item_follow.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							if (uid.equals("")) {
								startActivity(new Intent(DetailMain.this, Login.class));
							} else {
								// The label and tag flip before the request. isfollowed keeps the
								// state from before the tap: "1" asks DoDetailFollow to unfollow,
								// "0" to follow.
								if(detail_main_yingdan_item_follow.getTag().toString().equals("1")){
									detail_main_yingdan_item_follow.setText("+关注");
									detail_main_yingdan_item_follow.setTag("0");
									isfollowed = "1";
								}
								else{
									detail_main_yingdan_item_follow.setText("已关注");
									detail_main_yingdan_item_follow.setTag("1");
									isfollowed = "0";
								}
								// ctid holds the most recently tapped collection. Each
								// DoDetailFollow keeps its own copy of it and of isfollowed.
								ctid = yingdanList.get(a).get("ctid");
								// Offline, the flipped label stays and no request is sent.
								if(commonUtil.isNetworkAvailable()){
									DoDetailFollow follow = new DoDetailFollow();
									follow.followCtid = ctid;
									follow.followed = isfollowed;
									follow.followView = detail_main_yingdan_item_follow;
									follow.execute();
								}
							}
						}
					});
				}
				// A tap elsewhere on the row opens that collection by its ctid.
				item.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(DetailMain.this,MyFollowYingdan.class);
						intent.putExtra("ctid", yingdanList.get(a).get("ctid"));
						startActivity(intent);
					}
		       	});
				detail_main_yingdan_layout.addView(item);
			}
			detail_main_listview.addFooterView(view);
		} 
	}
	
	
	 public  void showDeleteScore(){
	    	// Builds a confirm dialog from the exit layout and shows it before its text is set.
	    	// The views come straight from inputDialog, so the text can be set after show().
	    	View inputDialog = LayoutInflater.from(this).inflate(R.layout.exit, null);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(DetailMain.this);
	   	 	final AlertDialog dialog = builder.create();
	   	 	dialog.setView(inputDialog,0,0,0,0); 
	   	    dialog.show();
	       	TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
	       	TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
	       	TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
	       	TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);
	       	exit_title.setText("是否取消看过");
	       	exit_message.setText("若取消看过，您的评分也将被删除");
	       	    
	       	my_list_detail_detele_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
	       	});
	       	// Confirming restores the wanted state from isliked and resets the tag to isliked, so
	       	// the next follow tap follows the wanted path. The score button returns to its unrated
	       	// look before DoDeleteScore runs, and it is not restored if that request is skipped
	       	// offline.
	       	my_list_detail_detele_ok.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Marks the seen state as cleared so other screens can read it.
					MyApplication.clickIsseen = "0";
					if(isliked.equals("0"))
						detail_main_header_follow_image.setImageResource(R.drawable.follow);
					else
						detail_main_header_follow_image.setImageResource(R.drawable.followed);
					detail_main_header_like_count.setTag(isliked);
					detail_main_header_follow_text.setText("想看");
					detail_main_header_doscore_image.setImageResource(R.drawable.detail_score);
					detail_main_header_doscore_text.setText("看过");
					if(commonUtil.isNetworkAvailable()){
						new DoDeleteScore(jp,tid,formhash).execute();
					}
					dialog.dismiss();
				}
	       	});
	    }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Loads one page of the thread. doInBackground writes the shared fields and onPostExecute
	 * renders them. Built with DRAG_INDEX it reloads page 1 and rebuilds the header, list and
	 * footers.
	 */
	class GetDetailData extends AsyncTask<String, String, String> {
		private int index;
		/**
		 * Set to false when no JSON arrives, or when the reply cannot be parsed and has no success
		 * code either.
		 */
		boolean Net = true;

		public GetDetailData(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// page is changed on the background thread, before the URL is built from it.
			if (index == DRAG_INDEX) {
				page = 1;
			} else {
				page++;
			}
			// New lists here, so an adapter from an earlier load keeps its old rows until
			// onPostExecute hands it this one.
			mapList = new ArrayList<Map<String, Object>>();
			likeList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends the notice type and id with the tid and page, so a load opened from a notice
			// carries that notice's id.
			String url = CommonUtil.SERVER_IP+ "forum.php?mod=viewthread&tid="+ tid + "&v=2&androidflag=1&noticetype="+ noticetype + "&noticeid=" + noticeid + "&page=" + page;
			
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String result = "";
			if (json == null) {
				Net = false;
				result = null;
			} else {
				try {
					// Fields are read one by one. A JSONException partway leaves the earlier
					// fields with new values and the later ones as before.
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					replies = data.getString("replies");
					views = data.getString("views");
					liketimes = data.getString("liketimes");
					isliked = data.getString("isliked");
					fid = data.getString("fid");
					// tid is replaced by the server's value, which later requests and intents use.
					tid = data.getString("tid");
					authorid = data.getString("authorid");
					authorimage = commonUtil.getImageUrl(authorid, "middle");
					author = data.getString("author");
					dateline = data.getString("dateline");
					subject = data.getString("subject");
					isseen = data.getString("isseen");
					scoreold = data.getString("scoreold");
					threadlikers = data.getJSONArray("threadlikers");
					for (int i = 0; i < threadlikers.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject t = threadlikers.getJSONObject(i);
						map.put("uid", t.get("uid"));
						map.put("username", t.get("username"));
						likeList.add(map);
					}
					JSONObject moviedata = data.getJSONObject("moviedata");
					title = moviedata.getString("title");
					original_title = moviedata.getString("original_title");
					// The server sends relative image paths, so each one is prefixed with the
					// server address, as are stills and related images below.
					image = CommonUtil.SERVER_IP + moviedata.getString("image");
					directors = moviedata.getString("directors");
					casts = moviedata.getString("casts");
					trailerurl = moviedata.getString("trailerurl");
					pubdate = moviedata.getString("pubdate");
					movieshowflag = moviedata.getString("movieshowflag");
					movieshowurl = moviedata.getString("movieshowurl");
					isonline = moviedata.getString("isonline");
					itemratingaverage = moviedata.getString("itemratingaverage");
					itemratingcount = moviedata.getString("itemratingcount");
					itemsummary = moviedata.getString("itemsummary");
					itemruntime = moviedata.getString("itemruntime");
					
					JSONArray moviepicslist = data.getJSONArray("moviepicslist");
					images = new String[moviepicslist.length()];
					for(int i=0;i<moviepicslist.length();i++){
						JSONObject c = moviepicslist.getJSONObject(i);
						images[i] = CommonUtil.SERVER_IP + c.getString("image");
					}
					
					// At most five details are read. On page 1 entry 0 is the main post, whose
					// message and ids feed the header and DoScore. With 12 details: detailSize 12,
					// mListSize 5, four reply rows, and a more button.
					JSONArray details = data.getJSONArray("details");
					detailSize = details.length();
					if(details.length()>5)
						mListSize = 5;
					else
						mListSize = details.length();
					for (int i = 0; i < mListSize; i++) {
						JSONObject d = details.getJSONObject(i);
						if (page == 1 && i == 0) {
							message = d.getString("message");
							first_pid = d.getString("pid");
							first_tid = d.getString("tid");
							first_fid = d.getString("fid");
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("from", "detail");
							map.put("message", d.get("message"));
							map.put("author", d.get("author"));
							map.put("dateline", d.get("dateline"));
							map.put("authorid", d.get("authorid"));
							map.put("authorimage", commonUtil.getImageUrl(d.get("authorid").toString(), "middle"));
							map.put("pid", d.get("pid"));
							map.put("tid", d.get("tid"));
							map.put("fid", d.get("fid"));
							map.put("liketimes", d.get("liketimes"));
							map.put("isliked", d.get("isliked"));
							map.put("commentcount", d.get("commentcount"));
							mapList.add(map);
						}
					}
					// Each related item keeps its type plus that type's fields from itemdata. An
					// unknown type still adds a map holding only "type".
					allcontentList = new ArrayList<Map<String, Object>>();
					movieallcontentscount = data.getString("movieallcontentscount");
					JSONArray movieallcontentslist = data.getJSONArray("movieallcontentslist");
					for (int i = 0; i < movieallcontentslist.length(); i++) {
						JSONObject c = movieallcontentslist.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", c.get("type"));
						JSONObject itemdata = c.getJSONObject("itemdata");
						if(c.getString("type").equals("threadarticle")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("width", itemdata.get("width"));
							map.put("height", itemdata.get("height"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						}
						else if(c.getString("type").equals("acinecism")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("width", itemdata.get("width"));
							map.put("height", itemdata.get("height"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						}
						else if(c.getString("type").equals("threadgallery")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("imagecount", itemdata.get("imagecount"));
							JSONArray imagelist = itemdata.getJSONArray("imagelist");
							String imageUrl = "";
							// Gallery URLs are joined with a trailing comma: two images give
							// "url1,url2,".
							for(int j=0;j<imagelist.length();j++)
								imageUrl += CommonUtil.SERVER_IP + imagelist.getJSONObject(j).getString("url")+",";
							map.put("imageurl", imageUrl);
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						}
						else if(c.getString("type").equals("movielines")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						}
						else if(c.getString("type").equals("threadmusic")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("musicurl", itemdata.get("musicurl"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						}
						else if(c.getString("type").equals("threadvideo")||c.getString("type").equals("movieclip")){
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("width", itemdata.get("width"));
							map.put("height", itemdata.get("height"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("videourl", itemdata.get("videourl"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						}
						else if(c.getString("type").equals("collection")){//影单
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("desc", itemdata.get("desc"));
						}
						else if(c.getString("type").equals("channel")){//影单频道
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("desc", itemdata.get("desc"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
						}
						allcontentList.add(map);
					}
					
					
					// Collections are rebuilt as string maps, with the image path prefixed like
					// the others.
					yingdanList = new ArrayList<Map<String, String>>();
					JSONArray moviecollectionlist = data.getJSONArray("moviecollectionlist");
					for(int i=0;i<moviecollectionlist.length();i++){
						JSONObject c = moviecollectionlist.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ctid", c.getString("ctid"));
						map.put("name", c.getString("name"));
						map.put("follownum", c.getString("follownum"));
						map.put("isfollowed", c.getString("isfollowed"));
						map.put("ismycreated", c.getString("ismycreated"));
						map.put("image", CommonUtil.SERVER_IP + c.getString("image"));
						yingdanList.add(map);
					}
				} catch (JSONException e) {
					// A reply that fails full parsing may still carry data.success. That value
					// becomes the result, for example "-1" when the movie is gone.
					try {
						JSONObject data = json.getJSONObject("data");
						result = data.getString("success");
					} catch (JSONException e1) {
						// A reply that lacks a field and carries no success code fails like no
						// reply, instead of showing a half-filled page.
						e1.printStackTrace();
						Net = false;
					}
				}
			}
			// "" after a full parse, the success code after a partial one, or null when nothing
			// arrived.
			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden in every case, including failure.
			detail_main_progress.setVisibility(View.GONE);
			if (Net) {
				// result is null only when Net is false, so it is never null here. "-1" shows a
				// toast and closes the page.
				if(result.equals("-1")){
					Toast.makeText(DetailMain.this, "该影片已被删除", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}
				else if(index==DRAG_INDEX){
					initHeaderData();
					// The loading panel fades out and the list fades in, each only the first time,
					// while they are still in their initial visibility.
					if(detail_main_pro.getVisibility()==View.VISIBLE){
			           	Animation a = AnimationUtils.loadAnimation(DetailMain.this,R.anim.alpha_have_none);
						detail_main_pro.setAnimation(a);
						detail_main_pro.startAnimation(a);
						detail_main_pro.setVisibility(View.GONE);
			        }
					if(detail_main_listview.getVisibility()==View.GONE){
			           	Animation b = AnimationUtils.loadAnimation(DetailMain.this,R.anim.alpha_none_have);
						detail_main_listview.setAnimation(b);
						detail_main_listview.startAnimation(b);
						detail_main_listview.setVisibility(View.VISIBLE);
			        }
					// The existing adapter gets the new formhash and row list before
					// notifyDataSetChanged. On the first load an adapter is created and set
					// instead.
					if (detailAdapter != null) {
						detailAdapter.formhash = formhash;
						detailAdapter.mList = mapList;
						detailAdapter.notifyDataSetChanged();
					} else {
						detailAdapter = new DetailAdapter(DetailMain.this, mapList, formhash, "detail");
						detail_main_listview.setAdapter(detailAdapter);
					}
					
					// Inflated on every load but added as a footer only on the first.
					View gray_view = LayoutInflater.from(DetailMain.this).inflate(R.layout.gray_view, null);
					if(firstLoad)
						detail_main_listview.addFooterView(gray_view);
					// More than five details get a more button that opens the full comment list.
					// It is created and added once, and later loads only refresh its reply count.
					if(detailSize>5){
						if(detail_main_more_btn!=null)
							detail_main_more_btn_textView.setText("查看全部"+replies+"条讨论");
						else{	
							detail_main_more_btn = LayoutInflater.from(DetailMain.this).inflate(R.layout.detail_main_more_btn, null);
							detail_main_more_btn_textView = (TextView) detail_main_more_btn.findViewById(R.id.dmmb_textView);
							detail_main_more_btn_textView.setText("查看全部"+replies+"条讨论");
							detail_main_more_btn_textView.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									ZhugeSDK.getInstance().onEvent(DetailMain.this, "V3.1_影片详情页点击更多按钮");
									Intent intent = new Intent(DetailMain.this,CommentList.class);
									intent.putExtra("tid", tid);
									startActivity(intent);
								}
					       	});
							detail_main_listview.addFooterView(detail_main_more_btn);
						}
					}
					else{
						// On the first load, with no more button and no collections, a spacer
						// footer is added instead.
						if(firstLoad&&yingdanList.size()==0){
							View bai_view = LayoutInflater.from(DetailMain.this).inflate(R.layout.bai_view, null);
							detail_main_listview.addFooterView(bai_view);
						}
					}
					// firstLoad is cleared before initFooterData runs, so the collection footer is
					// built exactly once.
					if(firstLoad){
						firstLoad = false;
						initFooterData();
					}
				}
			} else {
				// A failed load shows a toast and keeps whatever was displayed before.
				Toast.makeText(DetailMain.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Fetches only the user's saved score for this tid and redraws the follow and score buttons
	 * from it, using isseen, isliked and liketimes from the last full load.
	 */
	class GetScore extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+ "forum.php?mod=threadmovieratingcp&tid="+ tid +"&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			// Stays "" if data.scoreold is missing, and then onPostExecute changes nothing.
			String result = "";
			if (json == null) {
				Net = false;
				result = null;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("scoreold");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// result is null only when Net is false, so the empty check never sees null.
				if(!result.equals("")){
					if(isseen.equals("1")){
						detail_main_header_like_count.setTag("2");
						detail_main_header_follow_image.setImageResource(R.drawable.followed);
						detail_main_header_follow_text.setText("看过");
						detail_main_header_doscore_image.setImageResource(R.drawable.star22);
						// Uses the same score-to-label mapping as initHeaderData: 1 to 10 get a
						// label, any other integer shows unrated, and non-numeric text throws.
						int scores = Integer.parseInt(result);
						if(scores == 10){
							detail_main_header_doscore_text.setText(scores+"分 完美");
						}
						else if (scores == 7) {
							detail_main_header_doscore_text.setText(scores+"分 还不错");
						}
						else if (scores == 8) {
							detail_main_header_doscore_text.setText(scores+"分 相当好");
						}
						else if (scores == 9) {
							detail_main_header_doscore_text.setText(scores+"分  棒极了");
						}
						else if (scores == 6) {
							detail_main_header_doscore_text.setText(scores+"分  一般般");
						}
						else if (scores == 5 || scores == 4 || scores == 3) {
							detail_main_header_doscore_text.setText(scores+"分  比较差");
						}
						else if (scores == 1 || scores == 2) {
							detail_main_header_doscore_text.setText(scores+"分  超级烂");
						}
						else {
							detail_main_header_doscore_image.setImageResource(R.drawable.detail_score);
							detail_main_header_doscore_text.setText("未评分");
						}
					}
					else{
						detail_main_header_follow_text.setText("想看");
						detail_main_header_doscore_text.setText("看过");
						if(isliked.equals("0"))
							detail_main_header_follow_image.setImageResource(R.drawable.follow);
						else
							detail_main_header_follow_image.setImageResource(R.drawable.followed);
						detail_main_header_like_count.setText(liketimes);
						detail_main_header_like_count.setTag(isliked);
					}
				}
			} else {
				// With no reply, the network settings prompt from CommonUtil is shown.
				CommonUtil.setNetworkMethod(DetailMain.this);
			}
		}
		
		
	}

	
	/**
	 * Reloads the formhash for the current login. There is no onPostExecute: the field simply
	 * changes, and listeners that read formhash at tap time use the new value.
	 */
	class GetFormhash extends AsyncTask<String, String, String> {
		boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "api/appxq/myprompt.php?op=get";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
			    	formhash = data.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Always returns null; Net is set but nothing reads it.
			return null;
		}
		
	}
	
	/**
	 * This task follows or unfollows the collection in followCtid. followCtid goes both in the URL
	 * and in the POST body. A "result" of "1" means success.
	 */
	class DoDetailFollow extends AsyncTask<String,String,String>{
		/**
		 * The caller sets followCtid, followed and followView before execute(). Copying them into
		 * the task keeps each request tied to the row that was tapped.
		 */
		boolean	Net = true;
		private String followCtid = "", followed = "";
		private TextView followView;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ctid", followCtid));
			String url = "";
			// followed "1" means the collection was followed before the tap, so the unfo operation
			// is sent. Any other value sends follow.
			if(followed.equals("1"))
				url =  CommonUtil.SERVER_IP+"forum.php?mod=collection&action=follow&op=unfo&androidflag=1&ctid="+followCtid;
			else
				url =  CommonUtil.SERVER_IP+"forum.php?mod=collection&action=follow&op=follow&androidflag=1&ctid="+followCtid;
			JSONObject json = jp.makeHttpRequest(url,"POST", params);
			// Left as "" if data.result is missing, which the "1" check then treats as a failure.
			String result = "";
			if (json == null) {
				Net = false;
				result = null;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// On success the shared isfollowed field is set to the new state and a confirming
				// toast appears.
				if(result.equals("1")){
					if(followed.equals("1")){
						Toast.makeText(DetailMain.this, "已取消", Toast.LENGTH_SHORT).show();
						isfollowed = "0";
					}
					else{
						Toast.makeText(DetailMain.this, "已关注", Toast.LENGTH_SHORT).show();
						isfollowed = "1";
					}
				}
				else{
					Toast.makeText(DetailMain.this, "操作失败", Toast.LENGTH_SHORT).show();
					if(followed.equals("1")){
						followView.setText("已关注");
						followView.setTag("1");
					}
					else{
						followView.setText("+关注");
						followView.setTag("0");
					}
				}
			} else {
				// With no reply the row keeps its flipped label, and the network settings prompt
				// is shown.
				CommonUtil.setNetworkMethod(DetailMain.this);
			}
		}
	}
}
