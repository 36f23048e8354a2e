/*
 * Shows one music thread chosen by a tid. onCreate reads the tid and binds the views, then
 * GetYinyue fetches the thread JSON off the main thread and stores its values in the activity's
 * string fields. Its onPostExecute fills the screen and attaches click handlers, which read those
 * same fields at click time. Playback state is kept in MyApplication (musicUrl, startMusic,
 * musicTid) and passed to MusicService through intents. The comment and add-to-list buttons set
 * Refere so that onResume fetches the thread again on return, and scroll changes slide the bottom
 * bar out or back in, with its "1"/"0" tag tracking whether it is shown.
 */
package com.mp.fanpian.right;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.MyScrollViewBottom;
import com.mp.fanpian.utils.MyScrollViewBottomListener;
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

/**
 * Implements MyScrollViewBottomListener so the custom scroll view reports every scroll change to
 * onScrollChanged.
 */
public class FindYinyue extends SwipeBackActivity implements MyScrollViewBottomListener{

	private ImageView find_yinyue_back,find_yinyue_share,find_yinyue_image
	,find_yinyue_start,find_yinyue_bg_image,find_yinyue_share2,find_yinyue_cache,
	find_yinyue_like_image,find_yinyue_comment_image,find_yinyue_movie_image,find_yinyue_add_image;
	private TextView find_yinyue_title,find_yinyue_text,find_yinyue_movie_title
	,find_yinyue_movie_score,find_yinyue_movie_intro,find_yinyue_from,
	find_yinyue_like_count,find_yinyue_comment_count,find_yinyue_add_count;
	/**
	 * tid picks the thread that every request uses; uid is the login id read at start, which
	 * onResume compares against the stored value to detect a login or logout made elsewhere.
	 */
	private String tid="",uid="";
	private RelativeLayout find_yinyue_pro,find_yinyue_bottom_layout;
	private EasyProgress find_yinyue_progress;
	private LinearLayout find_yinyue_movie_layout,find_yinyue_return_layout;
	private CommonUtil commonUtil=new CommonUtil(this);
	/**
	 * Each fetch appends one map per attachment of the first post, with key aid and the forum
	 * attachment path under key atta.
	 */
	private List<Map<String, String>> aidList=new ArrayList<Map<String,String>>();
	/**
	 * Filled by GetYinyue from the thread JSON; the empty defaults matter for movietitle and
	 * fromtitle, whose emptiness hides the related-movie card and the source line.
	 */
	private String formhash="",replies="",liketimes="",isliked="",fid="",authorid="",author="",
	subject="",image="",width="",height="",intro="",message="",pid="",movietitle="",movieimage=""
	,movietid="",musicurl="",fromtitle="",fromurl="",moviescore="",movieintro="",collections="";
	/**
	 * Refere requests one refetch from onResume after the comment or add-to-list screen; firstLoad
	 * lets only the first successful fetch set the text, images, movie card and source line, so
	 * later fetches refresh just the counts, like state and handlers.
	 */
	private boolean Refere=false,firstTouch=true,firstLoad=true;
	private MyScrollViewBottom find_yinyue_scroll;
	private float startY=0;
	private JSONParser jp;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonUtil.getNight(this);
		setContentView(R.layout.find_yinyue);
		// Slides this screen in from the right; both exit paths use the reverse pair of
		// animations.
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		// jp must exist before any task runs, because GetYinyue and DoLike both send their
		// requests through it.
		jp=new JSONParser(this);
		initAttr();
		// Offline, no fetch starts and the screen keeps its initial layout; onResume can still
		// fetch later when uid changes or Refere is set.
		if(commonUtil.isNetworkAvailable()){
			
			new GetYinyue().execute();
		}
		
	}
	
	private void initAttr(){
		
		imageLoader=ImageLoader.getInstance();

		// A tid extra takes priority; without it the thread comes from MyApplication.activityId.
		if (getIntent().getStringExtra("tid")!=null) {

			tid= getIntent().getStringExtra("tid");
		}else {
			
			// finish() does not return early, so with an empty activityId the rest of initAttr
			// still runs and tid becomes the empty string.
			if (MyApplication.activityId.equals("")) {
				
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
			tid=MyApplication.activityId;
		}
		// uid is captured once here, as the baseline onResume compares against.
		SharedPreferences preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
		uid=preferences.getString("uid", "");

		find_yinyue_back=(ImageView)findViewById(R.id.find_yinyue_back);
		find_yinyue_share=(ImageView)findViewById(R.id.find_yinyue_share);
		find_yinyue_title=(TextView)findViewById(R.id.find_yinyue_title);
		find_yinyue_text=(TextView)findViewById(R.id.find_yinyue_text);
		find_yinyue_pro=(RelativeLayout)findViewById(R.id.find_yinyue_pro);
		find_yinyue_progress=(EasyProgress)findViewById(R.id.find_yinyue_progress);
		find_yinyue_movie_layout=(LinearLayout)findViewById(R.id.find_yinyue_movie_layout);
		find_yinyue_return_layout=(LinearLayout)findViewById(R.id.find_yinyue_return_layout);
		find_yinyue_movie_image=(ImageView)findViewById(R.id.find_yinyue_movie_image);
		find_yinyue_movie_title=(TextView)findViewById(R.id.find_yinyue_movie_title);
		find_yinyue_movie_score=(TextView)findViewById(R.id.find_yinyue_movie_score);
		find_yinyue_movie_intro=(TextView)findViewById(R.id.find_yinyue_movie_intro);
		find_yinyue_from=(TextView)findViewById(R.id.find_yinyue_from);
		find_yinyue_share2=(ImageView)findViewById(R.id.find_yinyue_share2);
		find_yinyue_cache=(ImageView)findViewById(R.id.find_yinyue_cache);
		find_yinyue_like_count=(TextView)findViewById(R.id.find_yinyue_like_count);
		find_yinyue_comment_count=(TextView)findViewById(R.id.find_yinyue_comment_count);
		find_yinyue_like_image=(ImageView)findViewById(R.id.find_yinyue_like_image);
		find_yinyue_comment_image=(ImageView)findViewById(R.id.find_yinyue_comment_image);
		find_yinyue_image=(ImageView)findViewById(R.id.find_yinyue_image);
		find_yinyue_start=(ImageView)findViewById(R.id.find_yinyue_start);
		find_yinyue_bg_image=(ImageView)findViewById(R.id.find_yinyue_bg_image);
		
		find_yinyue_scroll=(MyScrollViewBottom)findViewById(R.id.find_yinyue_scroll);
		find_yinyue_scroll.setScrollViewListener(this);
		find_yinyue_bottom_layout=(RelativeLayout)findViewById(R.id.find_yinyue_bottom_layout);
		// Tag "1" marks the bar as shown; onScrollChanged switches it to "0" when hiding, so each
		// slide animation starts only once per direction.
		find_yinyue_bottom_layout.setTag("1");
		
		find_yinyue_add_count=(TextView)findViewById(R.id.find_yinyue_add_count); 
		find_yinyue_add_image=(ImageView)findViewById(R.id.find_yinyue_add_image);
		
		
		find_yinyue_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no tid extra and MyApplication.appStart false, IndexTab is started before
				// this activity finishes, so the user lands on the main tabs.
				if (getIntent().getStringExtra("tid")==null && !MyApplication.appStart) {

					Intent intent=new Intent(FindYinyue.this, IndexTab.class);
					startActivity(intent);
				}
				
				// The zhuge extra chooses the exit event: the matching value logs the
				// current-music-page event, any other value logs nothing, and no extra at all logs
				// the soundtrack-detail event.
				if (getIntent().getStringExtra("zhuge")!=null) {
					//当前音乐页
					if (getIntent().getStringExtra("zhuge").equals("电影原声页")) {
						ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_当前音乐页点击退出按钮");
					}
				}else {
					//电影原声详情页
					ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_电影原声详情页点击退出按钮");
				}
				FindYinyue.this.finish();
				FindYinyue.this.overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});


	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, but finishing completes after this method
		// returns, so the IndexTab start, event and transition below still take effect.
		super.onBackPressed();
		if (getIntent().getStringExtra("tid")==null && !MyApplication.appStart) {

			Intent intent=new Intent(FindYinyue.this, IndexTab.class);
			startActivity(intent);
		}
		
		
		// Same choice of event as the back button, with the system-back event names.
		if (getIntent().getStringExtra("zhuge")!=null) {
			//当前音乐页
			if (getIntent().getStringExtra("zhuge").equals("电影原声页")) {
				ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_当前音乐页点击系统退出按钮");
			}
		}else {
			//电影原声详情页
			ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_电影原声详情页点击系统退出按钮");
		}
		FindYinyue.this.overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A uid different from the startup value means the user logged in or out while away, so
		// the thread is fetched again to refresh values such as isliked.
		SharedPreferences preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
		String myid=preferences.getString("uid", "");
		if (!uid.equals(myid)) {
			
			if(commonUtil.isNetworkAvailable()){
				
				new GetYinyue().execute();
			}
		}
		
		// Refere is cleared before fetching so each return from the comment or add-to-list screen
		// causes one refetch.
		if(Refere){
			Refere=false;
			if(commonUtil.isNetworkAvailable()){
				
				new GetYinyue().execute();
			}
		}
		MobclickAgent.onResume(FindYinyue.this);
		ZhugeSDK.getInstance().init(this);
	}
	
	/**
	 * Fetches the thread for tid in the background and writes the results into the activity's
	 * fields. Net becomes false when no JSON came back or when the reply lacks a field.
	 */
	class GetYinyue extends AsyncTask<String, String, String>{
		
		boolean Net=true;

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			// Everything travels in the GET query string, so the parameter list stays empty;
			// androidflag=1 is sent with every request in this class.
			String url=CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid
					+"&androidflag=1";
			JSONObject jsonObject=jp.makeHttpRequest(url, "GET", nameValuePairs);
			if (jsonObject==null) {
				Net=false;
				return null;
			}
			// A JSONException partway through leaves the later fields at their previous values,
			// so it sets Net false and onPostExecute shows the network prompt instead.
			try {
				JSONObject jsonData=jsonObject.getJSONObject("data");
				formhash=jsonData.getString("formhash");
				replies=jsonData.getString("replies");
				liketimes=jsonData.getString("liketimes");
				isliked=jsonData.getString("isliked");
				fid=jsonData.getString("fid");
				authorid=jsonData.getString("authorid");
				author=jsonData.getString("author");
				subject=jsonData.getString("subject");
				collections=jsonData.getString("collections");
				
				JSONObject jsonThreadMusic=jsonData.getJSONObject("threadmusicdata");
				// image, and below movieimage, arrive as relative paths and get SERVER_IP
				// prefixed; musicurl and fromurl are kept as sent.
				image=CommonUtil.SERVER_IP+jsonThreadMusic.getString("image");
				musicurl=jsonThreadMusic.getString("musicurl");
				intro=jsonThreadMusic.getString("intro");
				fromtitle=jsonThreadMusic.getString("fromtitle");
				fromurl=jsonThreadMusic.getString("fromurl");
				
				JSONArray jsonDetail=jsonData.getJSONArray("details");
				// Only the first entry of details is read, as the opening post; an empty array
				// throws JSONException and Net becomes false.
				JSONObject jsondetail0=jsonDetail.getJSONObject(0);
				message=jsondetail0.getString("message");
				pid=jsondetail0.getString("pid");
				
				JSONArray jsonAttachment=jsondetail0.getJSONArray("attachments");
				if (jsonAttachment!=null && jsonAttachment.length()>0) {
					
					for (int j = 0; j < jsonAttachment.length(); j++) {
						JSONObject jsonObject2=jsonAttachment.getJSONObject(j);
						String atta=jsonObject2.getString("attachment");
						String aid=jsonObject2.getString("aid");
						// An attachment whose aid already appears in the message stays where it
						// is; any other is appended as an img tag, e.g. aid 12 with no "aid=12" in
						// the text adds a line break and an img pointing at data/attachment/forum/
						// plus its path.
						if ((message.indexOf("aid="+aid))==-1) {
							// 不包含aid
							message=message+"<br/><img src=\"data/attachment/forum/"+atta+"\" />";
						}
						Map<String, String> map=new HashMap<String, String>();
						map.put("aid", aid);
						map.put("atta", "data/attachment/forum/"+atta);
						aidList.add(map);
					}
				}

				// An empty JSON array in place of an object means no related movie; testing the
				// raw text first avoids getJSONObject on an array, which would throw. When
				// skipped, the movie fields keep their earlier values, empty on the first fetch.
				if (!jsonData.get("specialrelatedmoviedata").toString().equals("[]")) {
					
					JSONObject jsonSpecial=jsonData.getJSONObject("specialrelatedmoviedata");
					movietitle=jsonSpecial.getString("title");
					movieimage=CommonUtil.SERVER_IP+jsonSpecial.getString("image");
					movietid=jsonSpecial.getString("tid");
					moviescore=jsonSpecial.getString("itemratingaverage");
					movieintro=jsonSpecial.getString("message");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Net=false;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is hidden whether or not the fetch worked.
			find_yinyue_progress.setVisibility(View.GONE);
			if(Net){
				
				// Handlers are attached only after a successful fetch, so before that these
				// buttons do nothing; every fetch replaces them, and they read the fields when
				// clicked.
				find_yinyue_share2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JSONObject properties2 = new JSONObject();
						try {
							properties2.put("电影原声名", FindYinyue.this.subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindYinyue.this, 
								"V3.1_电影原声详情页点击分享按钮", properties2);
						new SharePopup(FindYinyue.this, subject, intro, image, 
								CommonUtil.SERVER_IP+
								"forum.php?mod=viewthread&tid="+tid);
					}
				});
				
				find_yinyue_cache.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JSONObject properties1 = new JSONObject();
						try {
							properties1.put("电影原声 名", FindYinyue.this.subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindYinyue.this, 
								"V3.1_电影原声详情页点击缓存按钮", properties1);
						// DoSave is given the music URL, cover image and title from the last
						// fetch.
						new DoSave(FindYinyue.this, musicurl,image,subject);
					}
				});
				
				find_yinyue_share.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new FindPop(FindYinyue.this, "0", "threadmusic", formhash, "", 
								tid, subject, intro, image, "", null, 0,musicurl);
					}
				});
				
				find_yinyue_pro.setVisibility(View.GONE);
				find_yinyue_title.setText(subject);
				
				// The cover spins only when the shared player holds this thread's URL and
				// startMusic is 1; otherwise the start icon shows and any spin is cleared, so the
				// screen matches playback started from another screen.
				if (MyApplication.musicUrl.equals(musicurl) && MyApplication.startMusic==1) {
					
					find_yinyue_start.setImageResource(R.drawable.music_pause);
					// 旋转
					RotateAnimation rotateAnimation=new RotateAnimation(0, 359
							,RotateAnimation.RELATIVE_TO_SELF, 0.5f
							,RotateAnimation.RELATIVE_TO_SELF,0.5f);
					// One turn takes 10000 ms, repeats without end and uses a linear interpolator
					// for constant speed, pivoting on the view's centre (0.5, 0.5).
					rotateAnimation.setDuration(10000);
					rotateAnimation.setRepeatCount(Animation.INFINITE);
					rotateAnimation.setInterpolator(new LinearInterpolator());
					find_yinyue_image.startAnimation(rotateAnimation);
				}else {
					
					find_yinyue_start.setImageResource(R.drawable.music_start);
					find_yinyue_image.clearAnimation();
				}
				find_yinyue_start.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same URL toggles: startMusic 0 becomes 1 and the intent carries
						// playing=false, while 1 becomes 0 with playing=true, so the extra reports
						// the state before the click.
						if (MyApplication.musicUrl.equals(musicurl)) {
							
							Intent intent=new Intent(FindYinyue.this,MusicService.class);
							if (MyApplication.startMusic==0) {
								
								MyApplication.startMusic=1;
								intent.putExtra("playing", false);
								intent.putExtra("name", subject);
								find_yinyue_start.setImageResource(R.drawable.music_pause);
								// 旋转
								RotateAnimation rotateAnimation=new RotateAnimation(0, 360
										,RotateAnimation.RELATIVE_TO_SELF, 0.5f
										,RotateAnimation.RELATIVE_TO_SELF,0.5f);
								rotateAnimation.setDuration(10000);
								rotateAnimation.setRepeatCount(Animation.INFINITE);
								rotateAnimation.setInterpolator(new LinearInterpolator());
								find_yinyue_image.startAnimation(rotateAnimation);
								
								JSONObject properties2 = new JSONObject();
								try {
									properties2.put("电影原声名", FindYinyue.this.subject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindYinyue.this, 
										"V3.1_电影原声详情页点击播放按钮", properties2);
							}else {
								
								MyApplication.startMusic=0;
								intent.putExtra("playing", true);
								intent.putExtra("name", subject);
								find_yinyue_start.setImageResource(R.drawable.music_start);

								find_yinyue_image.clearAnimation();
							}
							startService(intent);
						}else {
							
							// For a different URL the shared fields are set before startService,
							// since the intent itself carries only playing and name; the service
							// is stopped first and then started again.
							MyApplication.musicUrl=musicurl;
							MyApplication.startMusic=1;
							MyApplication.musicTid=tid;
							Intent intent=new Intent(FindYinyue.this,MusicService.class);
							stopService(intent);
							
							intent.putExtra("playing", false);
							intent.putExtra("name", subject);

							startService(intent);
							
							find_yinyue_start.setImageResource(R.drawable.music_pause);
							// 旋转
							RotateAnimation rotateAnimation=new RotateAnimation(0, 360
									,RotateAnimation.RELATIVE_TO_SELF, 0.5f
									,RotateAnimation.RELATIVE_TO_SELF,0.5f);
							rotateAnimation.setDuration(10000);
							rotateAnimation.setRepeatCount(Animation.INFINITE);
							rotateAnimation.setInterpolator(new LinearInterpolator());
							find_yinyue_image.startAnimation(rotateAnimation);
							
							JSONObject properties2 = new JSONObject();
							try {
								properties2.put("电影原声名", FindYinyue.this.subject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindYinyue.this, 
									"V3.1_电影原声详情页点击播放按钮", properties2);
						}

					}
				});

				find_yinyue_like_count.setText(liketimes);
				// replies gets a text suffix, but the like count text stays a bare number, because
				// the like handler parses it back with Integer.parseInt.
				find_yinyue_comment_count.setText(replies+"条评论");
				find_yinyue_add_count.setText(collections);
				
				// The tag, "1" liked or "0" not, is what the click handler reads from then on,
				// rather than isliked.
				if (isliked.equals("1")) {
					find_yinyue_like_image.setImageResource(R.drawable.salon_liked);
					find_yinyue_like_image.setTag("1");
				}else {
					find_yinyue_like_image.setImageResource(R.drawable.salon_like);
					find_yinyue_like_image.setTag("0");
				}
				
				find_yinyue_like_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
						String myId=preferences.getString("uid", "");
						// An empty uid means no one is logged in, so Login opens and the like
						// state is left unchanged.
						if (myId.equals("")) {
							
							startActivity(new Intent(FindYinyue.this, Login.class));
						}else {
							
							if (find_yinyue_like_image.getTag().toString().equals("1")) {
								
								JSONObject properties2 = new JSONObject();
								try {
									properties2.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_电影原声详情页点击赞按钮",properties2);
								find_yinyue_like_image.setImageResource(R.drawable.salon_like);
								find_yinyue_like_image.setTag("0");
								
								// The count changes locally before any request, e.g. 5 becomes 4,
								// and is copied to MyApplication.clickCount and clickisLiked;
								// DoLike gets "1" for unlike, and offline no request is sent
								// although the icon and count still change.
								int count=Integer.parseInt(find_yinyue_like_count.getText().toString())-1;
								find_yinyue_like_count.setText(count+"");
								
								MyApplication.clickCount=count;
								MyApplication.clickisLiked="0";
								if(commonUtil.isNetworkAvailable()){
									
									new DoLike("1", tid).execute();
								}
							}else {
								
								JSONObject properties2 = new JSONObject();
								try {
									properties2.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_电影原声详情页点击赞按钮",properties2);
								find_yinyue_like_image.setImageResource(R.drawable.salon_liked);
								find_yinyue_like_image.setTag("1");
								
								// Like path, e.g. 5 becomes 6; DoLike gets "0", which selects
								// op=like.
								int count=Integer.parseInt(find_yinyue_like_count.getText().toString())+1;
								find_yinyue_like_count.setText(count+"");
								
								MyApplication.clickCount=count;
								MyApplication.clickisLiked="1";
								if(commonUtil.isNetworkAvailable()){
									
									new DoLike("0", tid).execute();
								}
							}
						}
						
					}
				});
				find_yinyue_return_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_电影原声详情页点击评论按钮");
						
						// Refere makes onResume refetch when the comment screen returns, which
						// refreshes replies and the other counts.
						Refere=true;
						Intent intent=new Intent(FindYinyue.this, SalonComment.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					
					}
				});
				find_yinyue_comment_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_电影原声详情页点击评论按钮");
						
						Refere=true;
						Intent intent=new Intent(FindYinyue.this, SalonComment.class);
						intent.putExtra("tid", tid);
						// This entry also passes an empty showkey extra, which the comment entry
						// above does not.
						intent.putExtra("showkey", "");
						startActivity(intent);
					}
				});
				
				find_yinyue_add_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JSONObject properties2 = new JSONObject();
						try {
							properties2.put("电影原声名", FindYinyue.this.subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindYinyue.this, 
								"V3.1_电影原声详情页点击加入影单按钮", properties2);
						
						// Set so that returning from JoinTheYingdan refetches and updates the
						// collections count.
						Refere=true;
						Intent intent=new Intent(FindYinyue.this, JoinTheYingdan.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
				
				if (firstLoad) {
					firstLoad=false;
					
					// Everything from the first inline image on is dropped, including the tags
					// appended for attachments above, e.g. "Hi<img src=...>" renders as "Hi".
					if (message.contains("<img src=")) {
						message=message.substring(0,message.indexOf("<img src="));
					}
					find_yinyue_text.setText(Html.fromHtml(message));
					
					find_yinyue_image.setImageResource(R.drawable.empty_photo);
					// A placeholder shows until ImageLoader delivers the cover.
					imageLoader.loadImage(image, find_yinyue_image, true);
					
					// The blurred background reads the cover straight from ImageLoader's disk
					// cache, keyed by the md5 of its URL; if that file is not cached yet,
					// decodeFile returns null and that null is what fastblur receives.
					String filepath=imageLoader.getDiskCacheDir(FindYinyue.this,imageLoader.md5(image)).toString();
					if (filepath == null || filepath.equals("")) {
					} else {
						Bitmap original=BitmapFactory.decodeFile(filepath);
						Bitmap blurBitmap=commonUtil.fastblur(original, 100);
						find_yinyue_bg_image.setImageBitmap(blurBitmap);
					}
				
					// An empty movietitle means no related movie, so the card is hidden.
					if (!movietitle.equals("")) {
						find_yinyue_movie_layout.setVisibility(View.VISIBLE);
						find_yinyue_movie_title.setText(movietitle);
						find_yinyue_movie_score.setText(moviescore);
						find_yinyue_movie_intro.setText(movieintro);
						
						// Only the exact string "0" hides the score; a value like "0.0" still
						// shows.
						if (moviescore.equals("0")) {
							find_yinyue_movie_score.setVisibility(View.GONE);
						}
						
						find_yinyue_movie_image.setImageResource(R.drawable.empty_photo);
						imageLoader.loadImage(movieimage, find_yinyue_movie_image, true);
						
						find_yinyue_movie_layout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(FindYinyue.this, DetailMain.class);
								intent.putExtra("tid",movietid);
								intent.putExtra("indexfind", "11");
								startActivity(intent);
							}
						});
					}else{
						find_yinyue_movie_layout.setVisibility(View.GONE);
					}
					
					if (!fromtitle.equals("")) {
						find_yinyue_from.setVisibility(View.VISIBLE);
						// Rendered as HTML so the title appears inside a coloured font span after
						// the label.
						find_yinyue_from.setText(Html.fromHtml("来源 ：  <font color='#b92a25'>"+fromtitle + "</font>"));
						find_yinyue_from.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(FindYinyue.this, ShowMovie.class);
								intent.putExtra("url", fromurl);
								intent.putExtra("title", fromtitle);
								startActivity(intent);
							}
						});
					}else {
						find_yinyue_from.setVisibility(View.GONE);
					}
					
					// Logged once, on the first successful load, and only when opened with the
					// matching zhuge value.
					if (getIntent().getStringExtra("zhuge")!=null) {
						if (getIntent().getStringExtra("zhuge").equals("电影原声页")) {
							JSONObject properties1 = new JSONObject();
							try {
								properties1.put("电影原声名", FindYinyue.this.subject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindYinyue.this, "V3.1_电影原声页点击当前音乐按钮",properties1);
						}
					}
					
					
				}
				
			}else {
				// No response, or a reply that lacks a field, came back, so
				// CommonUtil.setNetworkMethod is called and the screen is left as it was.
				CommonUtil.setNetworkMethod(FindYinyue.this);
			}
		}
	}
	
	/**
	 * Sends a like request for state "0" and an unlike for any other state, using the formhash
	 * from the last fetch; the reply is not read, so a failed request does not undo the local icon
	 * and count.
	 */
	class DoLike extends AsyncTask<String, String, String>{
		
		String state="",tid="";
		
		public DoLike(String state,String tid){
			this.state=state;
			this.tid=tid;
		}
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			String url="";
			if (state.equals("0")) {
				
				url=CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=like&tid="
						+tid+"&formhash="+formhash+"&androidflag=1";
			}else {
				
				url=CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=unlike&tid="
						+tid+"&formhash="+formhash+"&androidflag=1";
			}
			jp.makeHttpRequest(url, "GET", nameValuePairs);
			return null;
		}
	}

	@Override
	public void onScrollChanged(MyScrollViewBottom scrollView, int x, int y,
			int oldx, int oldy) {
		// A downward scroll (y above oldy) hides the bar and any other change shows it; the tag
		// flips before the animation, so repeated scroll events start each animation only once.
		if (y > oldy) {
			if (find_yinyue_bottom_layout.getTag().toString().equals("1")) {
				
				find_yinyue_bottom_layout.setTag("0");
				Animation anim = AnimationUtils.loadAnimation(
						FindYinyue.this, R.anim.center_to_bottom);
				find_yinyue_bottom_layout.startAnimation(anim);
				
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						// GONE is set only when the slide-out ends, so the bar stays visible while
						// it moves.
						find_yinyue_bottom_layout.setVisibility(View.GONE);
					}
				});
			}
		} else {

			if (find_yinyue_bottom_layout.getTag().toString().equals("0")) {
				find_yinyue_bottom_layout.setTag("1");
				Animation anim = AnimationUtils.loadAnimation(
						FindYinyue.this, R.anim.bottom_to_center);
				find_yinyue_bottom_layout.startAnimation(anim);
				// Made visible at once because the slide-in animation needs the view shown.
				find_yinyue_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		// diff is the gap between the content's bottom and the visible bottom, e.g. child bottom
		// 2000, height 800 and scrollY 1200 give 0, so at the very end the bar returns even if a
		// downward scroll has just hidden it.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
				.getScrollY()));// 调整到底部
		if (diff == 0) {
			
			if (find_yinyue_bottom_layout.getTag().toString().equals("0")) {
				find_yinyue_bottom_layout.setTag("1");
				Animation anim = AnimationUtils.loadAnimation(
						FindYinyue.this, R.anim.bottom_to_center);
				find_yinyue_bottom_layout.startAnimation(anim);
				find_yinyue_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the spinner if it is still showing when the activity is destroyed, such as when
		// the fetch never finished.
		if (find_yinyue_progress!=null && find_yinyue_progress.getVisibility()==View.VISIBLE) {
			find_yinyue_progress.setVisibility(View.GONE);
		}

	}
}
