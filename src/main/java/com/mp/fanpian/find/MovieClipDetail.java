/*
 * Shows one movie-clip thread: it fetches the thread by its tid, fills the page with the clip's
 * cover, text, source link, related movie and like, comment and collection counts, and wires the
 * buttons that play, cache, share, like, comment on or collect the clip. onCreate reads the tid
 * through initAttr and starts GetWenzhang. Its background step parses the reply into the
 * activity's string fields, and its onPostExecute reads those fields to build the views. DoLike
 * sends a like or unlike request with the formhash that GetWenzhang stored, so it relies on a load
 * having finished first. onResume may reload the thread, and onScrollChanged hides or shows the
 * bottom bar as the page scrolls.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.mp.fanpian.right.DoSave;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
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

public class MovieClipDetail extends SwipeBackActivity implements MyScrollViewBottomListener{

	private ImageView find_dianying_back,find_dianying_share,find_dianying_cache,find_dianying_share2;
	private TextView find_dianying_title,find_dianying_text,find_dianying_subject,find_dianying_from;
	private LinearLayout find_dianying_return_layout;
	private ImageView find_dianying_image,find_dianying_start,find_dianying_movie_image;
	private LinearLayout find_dianying_movie_layout;
	private TextView find_dianying_movie_title,find_dianying_movie_score,find_dianying_movie_intro;
	private TextView find_dianying_like_count,find_dianying_comment_count,find_dianying_add_count;
	private ImageView find_dianying_like_image,find_dianying_comment_image,find_dianying_add_image;

	private MyScrollViewBottom find_dianying_scroll;
	private RelativeLayout find_dianying_bottom_layout;
	
	private JSONParser jp;

	/**
	 * tid names the thread to load and comes from the intent extra or MyApplication.activityId;
	 * uid is the saved user id read once in initAttr and compared in onResume.
	 */
	private String tid = "",uid="";
	private CommonUtil commonUtil=new CommonUtil(this);
	/**
	 * aidList receives the aid and forum path of each attachment while parsing; textList receives
	 * the text pieces built by getSameCount, flagged "0" for plain text and "1" for quoted text.
	 */
	private List<Map<String, String>> aidList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> textList = new ArrayList<Map<String, String>>();

	/**
	 * Written by GetWenzhang.doInBackground and read by onPostExecute and the click handlers;
	 * formhash is also sent with every like request. They are not cleared between loads, so a
	 * later reply that skips a block leaves the earlier values in place.
	 */
	private String formhash = "",replies="",liketimes="",isliked="",fid="",authorid="",author="",subject="",collections="";
	private String image = "",width = "",height = "",intro = "",message="",pid="",videourl="",fromtitle="",fromurl="";
	private String movietitle = "",movieimage="",movietid="",moviescore="",movieintro="";
	/**
	 * Set when the comment or collect screens are opened, so onResume fetches the thread once more
	 * on return and then clears it.
	 */
	private boolean Refere = false;
	private boolean firstTouch = true;
	private float startY = 0;
	/**
	 * The body text is set only on the first successful load; reloads from onResume refresh counts
	 * and buttons but leave the text as first shown.
	 */
	private boolean firstLoad = true;
	/**
	 * The part of message before the first inline image, built by getMessage and shown as HTML.
	 */
	String msg = "";
	/**
	 * Running offset used by getSameCount while cutting message into pieces.
	 */
	int cultposition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.find_dianying);
		this.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		
		// jp must exist before any GetWenzhang or DoLike runs, since both make their requests
		// through it.
		jp = new JSONParser(this);
		initAttr();
		
		// With no network nothing is fetched here, and the views keep their layout defaults.
		if (commonUtil.isNetworkAvailable()) {
			new GetWenzhang().execute();
		}
	}
	
	/**
	 * Reads the thread id and the saved user id, finds every view and hooks the back button. A tid
	 * extra takes priority; without one the id comes from MyApplication.activityId, and if that is
	 * empty finish is requested before the empty id is copied into tid.
	 */
	private void initAttr() {
		if(getIntent().getStringExtra("tid") != null){
			tid = getIntent().getStringExtra("tid");
		}else{
			if(MyApplication.activityId.equals("")){
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
			}
			tid = MyApplication.activityId;
		}
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid",
				"");

		find_dianying_back=(ImageView) findViewById(R.id.find_dianying_back);
		find_dianying_share=(ImageView) findViewById(R.id.find_dianying_share);
		find_dianying_cache=(ImageView) findViewById(R.id.find_dianying_cache);
		find_dianying_share2=(ImageView) findViewById(R.id.find_dianying_share2);
		find_dianying_title=(TextView) findViewById(R.id.find_dianying_title);
		find_dianying_title.setText("电影片段");
		find_dianying_text=(TextView) findViewById(R.id.find_dianying_text);
		find_dianying_subject=(TextView) findViewById(R.id.find_dianying_subject);
		find_dianying_subject.setVisibility(View.VISIBLE);
		find_dianying_return_layout=(LinearLayout) findViewById(R.id.find_dianying_return_layout);
		find_dianying_image=(ImageView) findViewById(R.id.find_dianying_image);
		find_dianying_start=(ImageView) findViewById(R.id.find_dianying_start);
		find_dianying_movie_layout=(LinearLayout) findViewById(R.id.find_dianying_movie_layout);
		find_dianying_movie_image=(ImageView) findViewById(R.id.find_dianying_movie_image);
		find_dianying_movie_title=(TextView) findViewById(R.id.find_dianying_movie_title);
		find_dianying_movie_score=(TextView) findViewById(R.id.find_dianying_movie_score);
		find_dianying_movie_intro=(TextView) findViewById(R.id.find_dianying_movie_intro);
		find_dianying_from=(TextView) findViewById(R.id.find_dianying_from);
		find_dianying_like_count=(TextView) findViewById(R.id.find_dianying_like_count);
		find_dianying_comment_count=(TextView) findViewById(R.id.find_dianying_comment_count);
		find_dianying_add_count=(TextView) findViewById(R.id.find_dianying_add_count);
		find_dianying_like_image=(ImageView) findViewById(R.id.find_dianying_like_image);
		find_dianying_comment_image=(ImageView) findViewById(R.id.find_dianying_comment_image);
		find_dianying_add_image=(ImageView) findViewById(R.id.find_dianying_add_image);
		find_dianying_scroll=(MyScrollViewBottom) findViewById(R.id.find_dianying_scroll);
		find_dianying_bottom_layout=(RelativeLayout) findViewById(R.id.find_dianying_bottom_layout);
		// The bar's tag tracks its state, "1" shown and "0" hidden, so onScrollChanged starts each
		// slide animation only once per change.
		find_dianying_bottom_layout.setTag("1");
		find_dianying_scroll.setScrollViewListener(this);
		
		find_dianying_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no tid extra and MyApplication.appStart false, IndexTab is started before
				// this screen closes; with a tid extra the screen simply finishes.
				if(getIntent().getStringExtra("tid") == null && !MyApplication.appStart){
					Intent intent = new Intent(MovieClipDetail.this,IndexTab.class);
					startActivity(intent);
				}
				ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Applies the same IndexTab rule as the back button, after the default back handling, and
		// logs a different analytics event.
		super.onBackPressed();
		if(getIntent().getStringExtra("tid") == null && !MyApplication.appStart){
			Intent intent = new Intent(MovieClipDetail.this,IndexTab.class);
			startActivity(intent);
		}
		ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
	}
	
	/**
	 * Loads the thread off the UI thread and builds the page on it. Each run overwrites the shared
	 * fields and appends its attachments to aidList again.
	 */
	class GetWenzhang extends AsyncTask<String, String, String> {
		/**
		 * Starts true on each instance and drops to false when there is no reply or the reply
		 * cannot be parsed.
		 */
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=viewthread&tid=" + tid
					+ "&androidflag=1";
			// The parameter list is empty; the tid travels in the query string of the GET request.
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json == null){
				// Net is false when no response came back. A JSONException, a reply that lacks a
				// field, sets it false too, so onPostExecute shows the network prompt instead of
				// a half-filled page.
				Net = false;
			}else{
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					replies = data.getString("replies");
					liketimes = data.getString("liketimes");
					isliked = data.getString("isliked");
					fid = data.getString("fid");
					authorid = data.getString("authorid");
					author = data.getString("author");
					subject = data.getString("subject");
					collections = data.getString("collections");
					JSONObject movieclipdata = data.getJSONObject("movieclipdata");
					// The cover is stored as a full URL by prefixing SERVER_IP, as is the related
					// movie's image further down; the video and source URLs are kept as sent.
					image = CommonUtil.SERVER_IP + movieclipdata.getString("image");
					width = movieclipdata.getString("width");
					height = movieclipdata.getString("height");
					intro = movieclipdata.getString("intro");
					videourl = movieclipdata.getString("videourl");
					fromtitle = movieclipdata.getString("fromtitle");
					fromurl = movieclipdata.getString("fromurl");
					// Only the first element of details supplies message and pid; an empty array
					// throws and turns Net off.
					JSONArray details = data.getJSONArray("details");
					JSONObject detail0 = details.getJSONObject(0);
					message = detail0.getString("message");
					// The quote marker becomes a cult tag opened by a quote mark and an em space,
					// and each closing blockquote becomes a closing cult tag; replace changes
					// every occurrence.
					if(message.indexOf("<blockquote>引用:") != -1){
						message = message.replace("<blockquote>引用:", "<cult>“&emsp;");
						message = message.replace("</blockquote>", "</cult>");
					}
					pid = detail0.getString("pid");
					JSONArray attachments = detail0.getJSONArray("attachments");
					if(attachments != null && attachments.length() > 0){
						for(int j=0;j<attachments.length();j++){
							JSONObject attachmentObject = attachments.getJSONObject(j);
							String attachment = attachmentObject.getString("attachment");
							String aid = attachmentObject.getString("aid");
							// An attachment whose "aid=" reference already appears in message is
							// left where it is; any other is appended as an img tag for its forum
							// path after a line break.
							if(message.indexOf("aid="+aid) == -1)
								message += "<br/><img src=\"data/attachment/forum/" + attachment + "\" />";
							// Each attachment goes into aidList whether or not it was appended.
							Map<String, String> aidMap = new HashMap<String, String>();
							aidMap.put("aid", aid);
							aidMap.put("atta", "data/attachment/forum/" + attachment);
							aidList.add(aidMap);
						}
					}
					// getMessage runs after the attachments are appended, so msg stops before the
					// first image, inline or appended.
					getMessage();
					// An empty JSON array here means there is no related movie, and the movie
					// fields are left alone; anything else is read as an object, which avoids
					// getJSONObject throwing on the array.
					if(!(data.get("specialrelatedmoviedata").toString().equals("[]"))){
						JSONObject specialrelatedmoviedata = data.getJSONObject("specialrelatedmoviedata");
						movietitle = specialrelatedmoviedata.getString("title");
						movieimage = CommonUtil.SERVER_IP + specialrelatedmoviedata.getString("image");
						movietid = specialrelatedmoviedata.getString("tid");
						moviescore = specialrelatedmoviedata.getString("itemratingaverage");
						movieintro = specialrelatedmoviedata.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// Listeners are bound again on every successful load, each replacing the one set
			// before.
			if(Net){
				find_dianying_cache.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                JSONObject properties = new JSONObject();
		                try {
							properties.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击缓存按钮",properties);
						// The cache button hands the video URL, cover URL and subject to DoSave.
						new DoSave(MovieClipDetail.this, videourl, image,subject);
					}
				});
				find_dianying_share2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                JSONObject properties = new JSONObject();
		                try {
							properties.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击分享按钮",properties);
						// The share popup gets the subject, intro, cover and the thread's web
						// address built from tid.
						final SharePopup sp=new SharePopup(MovieClipDetail.this, subject, intro, image, CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid=" + tid);
					}
				});
				find_dianying_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The top share button opens FindPop for a "threadvideo" item, passing
						// formhash, tid, subject, intro, cover and video URL.
						FindPop myPop = new FindPop(
								MovieClipDetail.this, "0",
								"threadvideo", formhash, "",
								tid, subject, intro, image, "",
								null, 0, videourl);
					}
				});
				find_dianying_subject.setText(subject);
				// The related-movie card appears only when a title was parsed; a score of "0"
				// hides just the score.
				if(!movietitle.equals("")){
					find_dianying_movie_layout.setVisibility(View.VISIBLE);
					find_dianying_movie_title.setText(movietitle);
					find_dianying_movie_score.setText(moviescore);
					if(moviescore.equals("0")){
						find_dianying_movie_score.setVisibility(View.GONE);
					}
					find_dianying_movie_intro.setText(movieintro);
					find_dianying_movie_image.setImageResource(R.drawable.empty_photo);
					ImageLoader.getInstance().loadImage(movieimage, find_dianying_movie_image, true);
					// Tapping the card opens DetailMain for the related movie's tid with indexfind
					// set to "11".
					find_dianying_movie_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
				            intent.putExtra("tid", movietid);
				            intent.putExtra("indexfind", "11");
				            intent.setClass(MovieClipDetail.this, DetailMain.class);
				            startActivity(intent);
						}
					});
				}else{
					find_dianying_movie_layout.setVisibility(View.GONE);
				}
				
				if(!fromtitle.equals("")){
					find_dianying_from.setVisibility(View.VISIBLE);
					// The source line shows fromtitle in red, and tapping it opens ShowMovie with
					// fromurl and that title.
					find_dianying_from.setText(Html.fromHtml("来源 ：  <font color='#b92a25'>"+fromtitle+"</font>"));
					find_dianying_from.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(MovieClipDetail.this, ShowMovie.class);
							intent.putExtra("url", fromurl);
							intent.putExtra("title", fromtitle);
							startActivity(intent);
						}
					});
				}else{
					find_dianying_from.setVisibility(View.GONE);
				}

				
				// The screen width in pixels is used below to size the cover.
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int wwidth = metric.widthPixels;
				int heightPixels = metric.heightPixels;

				// The cover is stretched to the screen width and its height scaled to keep the
				// aspect ratio with integer division: a 640x360 image on a 1080-pixel screen gets
				// height 360*1080/640 = 607.
				if (!width.equals("")) {
					int picWidth = Integer.parseInt(width);
					int picHeight = Integer.parseInt(height);
					ViewGroup.LayoutParams params = find_dianying_image.getLayoutParams();
					params.width = wwidth;
					params.height = (picHeight * wwidth) / picWidth;
				}
				
				// The placeholder is shown only while the view carries no tag; the loader then
				// fetches the cover into it.
				if (find_dianying_image.getTag() == null) {
					find_dianying_image.setImageResource(R.drawable.empty_photo);
				}
				ImageLoader.getInstance().loadImage(image, find_dianying_image, true);
				
				find_dianying_start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                JSONObject properties = new JSONObject();
		                try {
							properties.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击播放短片按钮",properties);
						// The player receives the video URL, subject, tid, intro, cover and the
						// label "短片" for its analytics.
						Intent intent = new Intent(MovieClipDetail.this,VideoViewActivity2.class);
						intent.putExtra("url", videourl);
						intent.putExtra("name", subject);
						intent.putExtra("zhuge", "短片");
						intent.putExtra("tid", tid);
						intent.putExtra("intro", intro);
						intent.putExtra("image", image);
						startActivity(intent);
					}
				});
				find_dianying_like_count.setText(liketimes);
				find_dianying_comment_count.setText(replies + "条评论");
				find_dianying_add_count.setText(collections);
				// isliked "1" means the user has liked the thread; the image tag mirrors that
				// state for the click handler below.
				if(isliked.equals("1")){
					find_dianying_like_image.setImageResource(R.drawable.salon_liked);
					find_dianying_like_image.setTag("1");
				}else{
					find_dianying_like_image.setImageResource(R.drawable.salon_like);
					find_dianying_like_image.setTag("0");
				}
				find_dianying_like_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid",
								"");
						if (uid.equals("")) {
							startActivity(new Intent(MovieClipDetail.this,
									Login.class));
						} else {
							// The like image's tag holds the current state, "1" liked and "0" not.
							// Offline, the network prompt opens and nothing changes; otherwise the
							// view and count change at once and the server is told.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(MovieClipDetail.this);
								return;
							}
							if(find_dianying_like_image.getTag().toString().equals("1")){
				                JSONObject properties = new JSONObject();
				                try {
									properties.put("片名", subject);
									properties.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击赞按钮",properties);
								find_dianying_like_image.setImageResource(R.drawable.salon_like);
								find_dianying_like_image.setTag("0");
								// The new count is derived from the displayed number, so "5"
								// becomes 4, and it is stored with the new state in
								// MyApplication.clickCount and clickisLiked.
								int count = Integer.parseInt(find_dianying_like_count.getText().toString())-1;
								find_dianying_like_count.setText(count + "");
								MyApplication.clickCount = count;
								MyApplication.clickisLiked = "0";
								if (commonUtil.isNetworkAvailable()) {
									// DoLike is given the state before the tap: "1", already
									// liked, sends an unlike, and "0" sends a like.
									new DoLike("1",tid).execute();
								}
							}else{
				                JSONObject properties = new JSONObject();
				                try {
									properties.put("片名", subject);
									properties.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击赞按钮",properties);
								find_dianying_like_image.setImageResource(R.drawable.salon_liked);
								find_dianying_like_image.setTag("1");
								int count = Integer.parseInt(find_dianying_like_count.getText().toString())+1;
								find_dianying_like_count.setText(count + "");
								MyApplication.clickCount = count;
								MyApplication.clickisLiked = "1";
								if (commonUtil.isNetworkAvailable()) {
									new DoLike("0",tid).execute();
								}
							}
						}
					}
				});
				// The return layout and the comment image both open SalonComment for this tid;
				// only the image also passes an empty showkey.
				find_dianying_return_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                JSONObject properties = new JSONObject();
		                try {
							properties.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击评论按钮",properties);
						Refere = true;
						Intent intent = new Intent(MovieClipDetail.this,SalonComment.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
				find_dianying_comment_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                JSONObject properties = new JSONObject();
		                try {
							properties.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击评论按钮",properties);
						Refere = true;
						Intent intent = new Intent(MovieClipDetail.this,SalonComment.class);
						intent.putExtra("tid", tid);
						intent.putExtra("showkey", "");
						startActivity(intent);
					}
				});
				find_dianying_add_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                JSONObject properties = new JSONObject();
		                try {
							properties.put("片名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(MovieClipDetail.this, "V3.1_电影片段详情页点击加入影单按钮",properties);
						Refere = true;
						// Opens JoinTheYingdan for this tid; Refere is set first so the collection
						// count is fetched again on return.
						Intent intent = new Intent(MovieClipDetail.this,JoinTheYingdan.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
				if(firstLoad){
					firstLoad = false;
					find_dianying_text.setText(Html.fromHtml(msg));
				}
			}else{
				// When the load failed, the network prompt is shown and the views stay as they
				// were.
				CommonUtil.setNetworkMethod(MovieClipDetail.this);
			}
		}

	}

	/**
	 * Sends a like or unlike for one thread and ignores the reply, so the change already made on
	 * screen stands whatever the server answers.
	 */
	class DoLike extends AsyncTask<String, String, String> {

		/**
		 * state "0" asks for a like and any other value for an unlike; this tid shadows the
		 * activity's field.
		 */
		String state="",tid="";
		public DoLike(String state, String tid) {
			this.state=state;
			this.tid=tid;
		}

		protected String doInBackground(final String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String url="";
			if(state.equals("0")){
				// formhash is read from the activity when the request is built, so it is whatever
				// the latest load stored.
				url = CommonUtil.SERVER_IP+ "forum.php?mod=threadlikecp&op=like&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}else{
				url = CommonUtil.SERVER_IP+ "forum.php?mod=threadlikecp&op=unlike&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}
			// getting JSON string from URL
			jp.makeHttpRequest(url, "GET", params);
			return null;
		}
	}
	
	/**
	 * Cuts message at the first "<img src=" so msg holds only the text before any image; with no
	 * image msg is the whole message. Example: "abc<br/><img src=..." gives "abc<br/>".
	 */
	private void getMessage(){
		if(message.contains("<img src=")){
			msg = message.substring(0, message.indexOf("<img src="));
		}else{
			msg = message;
		}
	}
	
	/**
	 * Splits message into plain and quoted pieces, recursing once per quote block. Each round adds
	 * the text before the quote marker with flag "0", then the quote through its closing tag, 13
	 * being the length of "</blockquote>", with the marker swapped for a span and two em spaces,
	 * flag "1". It then drops everything up to that point and repeats; the remainder becomes the
	 * last plain piece, so message is consumed.
	 */
	private void getSameCount(){//引用，个人说
		if(message.indexOf("<blockquote>引用:") != - 1){
			String str = message.substring(cultposition, message.indexOf("<blockquote>引用:"));
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("text", str);
			map1.put("flag", "0");
			cultposition = str.length();
			textList.add(map1);
			String str2 = message.substring(cultposition, message.indexOf("</blockquote>") + 13);
			Map<String, String> map2 = new HashMap<String, String>();
			str2 = str2.replace("<blockquote>引用:", "<span>&emsp;&emsp;");
			str2 = str2.replace("</blockquote>", "</span>");
			map2.put("text", str2);
			map2.put("flag", "1");
			cultposition = message.indexOf("</blockquote>") + 13;
			textList.add(map2);
			message = message.substring(cultposition,message.length());
			getSameCount();
		}else{
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("text", message);
			map1.put("flag", "0");
			cultposition = message.length();
			textList.add(map1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String myid = getSharedPreferences("userinfo", MODE_PRIVATE)
				.getString("uid", "");
		// If the saved user id no longer matches the one read in initAttr, the thread is fetched
		// again; uid is not updated here, so the check repeats on later resumes.
		if (!uid.equals(myid)) {
			if (commonUtil.isNetworkAvailable()) {
				new GetWenzhang().execute();
			}
		}
		// This reload is separate from the one above, so both conditions together start two loads.
		if (Refere) {
			Refere = false;
			if (commonUtil.isNetworkAvailable()) {
				new GetWenzhang().execute();
			}
		}
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}
	
	@Override
	public void onScrollChanged(MyScrollViewBottom scrollView, int x, int y,
			int oldx, int oldy) {
		if(y > oldy){
			if(find_dianying_bottom_layout.getTag().toString().equals("1")){
				find_dianying_bottom_layout.setTag("0");
				Animation a = AnimationUtils.loadAnimation(MovieClipDetail.this,
						R.anim.center_to_bottom);
				find_dianying_bottom_layout.startAnimation(a);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						find_dianying_bottom_layout.setVisibility(View.GONE);
					}
				});
			}
		}else{
			if(find_dianying_bottom_layout.getTag().toString().equals("0")){
				find_dianying_bottom_layout.setTag("1");
				Animation a = AnimationUtils.loadAnimation(MovieClipDetail.this,
						R.anim.bottom_to_center);
				find_dianying_bottom_layout.startAnimation(a);
				find_dianying_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		
        // d is the gap between the content's bottom and the visible bottom edge: content bottom
        // 2400, view height 1800 and scrollY 600 give 0, which means the end is reached and the
        // bar is shown even while scrolling down.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);  
        int d = view.getBottom();  
        d -= (scrollView.getHeight() + scrollView.getScrollY());  
        if(d == 0){
			if(find_dianying_bottom_layout.getTag().toString().equals("0")){
				find_dianying_bottom_layout.setTag("1");
				Animation a = AnimationUtils.loadAnimation(MovieClipDetail.this,
						R.anim.bottom_to_center);
				find_dianying_bottom_layout.startAnimation(a);
				find_dianying_bottom_layout.setVisibility(View.VISIBLE);
			}
        }
	}
}
