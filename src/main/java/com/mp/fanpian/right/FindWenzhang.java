/*
 * Shows one forum thread: the thread page loads into a bridged WebView while a background task
 * fetches the same thread as JSON and fills the native header, related-movie card, source link and
 * the like, comment and collect bar. The thread id comes from the "tid" extra, or otherwise from
 * MyApplication.activityId. GetWenzhang writes its results into the activity's string fields on a
 * worker thread, and onPostExecute reads them on the UI thread. Likes flip the UI at once and are
 * then sent by DoLike. Coming back from the comment or collect screens, or with a different
 * logged-in uid, triggers a refetch, and scrolling hides or shows the bottom bar.
 */
package com.mp.fanpian.right;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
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
import com.mp.fanpian.jsbridge.BridgeHandler;
import com.mp.fanpian.jsbridge.BridgeWebView;
import com.mp.fanpian.jsbridge.CallBackFunction;
import com.mp.fanpian.salon.SalonComment;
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
 * @function：杂粮详情页
 */
@SuppressLint("NewApi")
public class FindWenzhang extends SwipeBackActivity implements
		MyScrollViewBottomListener 
{

	private ImageView find_wenzhang_back;
	/**
	 * Thread id used in every URL here and passed to every screen this one opens; initAttr sets it
	 * before any request is made.
	 */
	private String tid = "";
	private BridgeWebView find_wenzhang_webview;
	private JSONParser jp;
	/**
	 * Uid stored when the activity was created; onResume compares it with the saved uid to spot a
	 * change of login.
	 */
	private String uid = "";
	/**
	 * Absolute URLs of the post's images, filled by GetWenzhang; null until the first successful
	 * parse, so the bridge handler ignores image taps that come earlier.
	 */
	private String[] imageUrls;
	private ImageView find_wenzhang_share;
	private TextView find_wenzhang_title;
	private TextView find_wenzhang_from;
	private RelativeLayout find_wenzhang_pro;
	private EasyProgress find_wenzhang_progress;
	private LinearLayout find_wenzhang_movie_layout;
	private ImageView find_wenzhang_movie_image;
	private TextView find_wenzhang_movie_title;
	private TextView find_wenzhang_movie_score;
	private TextView find_wenzhang_movie_intro;
	private ImageView find_wenzhang_share2;
	private LinearLayout find_wenzhang_text_layout;
	private TextView find_wenzhang_like_count;
	private TextView find_wenzhang_comment_count;
	private ImageView find_wenzhang_like_image;
	private ImageView find_wenzhang_comment_image;
	private ImageView find_wenzhang_add_image;
	private TextView find_wenzhang_add_count;
	private RelativeLayout find_wenzhang_bottom_layout;
	private MyScrollViewBottom find_wenzhang_scroll;
	/**
	 * Built at field initialization with the activity as its context; used for network checks and
	 * the image browser.
	 */
	private CommonUtil commonUtil=new CommonUtil(this);
	/**
	 * Attachment id and path pairs, one per attachment; every fetch appends to the list.
	 */
	private List<Map<String, String>> aidList = new ArrayList<Map<String,String>>();
	/**
	 * Text and quote segments produced by getSameCount, in the order they appear in the post.
	 */
	private List<Map<String,String>> textList=new ArrayList<Map<String,String>>();
	/**
	 * Token taken from the thread reply and added to like and unlike URLs; it stays empty until a
	 * fetch succeeds.
	 */
	private String formhash="";
	private String replies="";
	private String liketimes="";
	private String isliked="";
	private String fid="";
	private String authorid="";
	private String author="";
	private String subject="";
	private String image="";
	private String width="";
	private String height="";
	private String intro="";
	private String message="";
	private String pid="";
	private String fromtitle="";
	private String fromurl="";
	private String movietitle="";
	private String movieimage="";
	private String movietid="";
	private String moviescore="";
	private String movieintro="";
	private String collections="";
	/**
	 * Set just before the comment or collect screen opens; onResume clears it and refetches once,
	 * so counts changed on those screens show up here.
	 */
	private boolean Refere=false;
	private LinearLayout find_wenzhang_return_layout;
	private boolean firstTouch=true;
	private float startY=0;
	private boolean firstLoad=true;
	/**
	 * Cursor used by getSameCount: the end of the quote just consumed, or the length of the last
	 * plain segment.
	 */
	int cultposition=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.find_wenzhang);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp=new JSONParser(this);
		// Must run before loadUrl, because it resolves tid and looks up the WebView.
		initAttr();
		// With no network neither the page nor the data is requested, so none of the click
		// listeners set in onPostExecute are bound.
		if (commonUtil.isNetworkAvailable()) 
		{
			// The saved night preference picks the page URL; night mode only adds nightmode=1 to
			// the same query.
			SharedPreferences sharedDLT = getSharedPreferences("night", Context.MODE_PRIVATE);
			boolean night_mode = sharedDLT.getBoolean("night", false);
			if(night_mode)
			{
				find_wenzhang_webview.loadUrl(CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid+"&mobile=2&webviewflag=1&webviewversion=2&nightmode=1");	
				
			}else{
				find_wenzhang_webview.loadUrl(CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid+"&mobile=2&webviewflag=1&webviewversion=2");
			}
			// The JSON fetch runs alongside the WebView load; each fills a different part of the
			// screen.
			new GetWenzhang().execute();
		}
	}

	/**
	 * @function：初始化控件
	*/
	@SuppressLint("NewApi")
	private void initAttr() 
	{
		// The "tid" extra takes priority over the app-wide activityId.
		if(getIntent().getStringExtra("tid")!=null){
			tid=getIntent().getStringExtra("tid");
		}else{
			// finish only schedules the close, so the rest of setup still runs, here with an empty
			// tid.
			if (MyApplication.activityId.equals("")) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
			tid=MyApplication.activityId;
		}
		SharedPreferences sharedDLT = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid = sharedDLT.getString("uid", "");
		find_wenzhang_back=(ImageView) findViewById(R.id.find_wenzhang_back);
		find_wenzhang_webview=(BridgeWebView) findViewById(R.id.find_wenzhang_webview);
		find_wenzhang_share=(ImageView) findViewById(R.id.find_wenzhang_share);
		find_wenzhang_title=(TextView) findViewById(R.id.find_wenzhang_title);
		find_wenzhang_from=(TextView) findViewById(R.id.find_wenzhang_from);
		find_wenzhang_pro=(RelativeLayout) findViewById(R.id.find_wenzhang_pro);
		find_wenzhang_progress=(EasyProgress) findViewById(R.id.find_wenzhang_progress);
		find_wenzhang_movie_layout=(LinearLayout) findViewById(R.id.find_wenzhang_movie_layout);
		find_wenzhang_movie_image=(ImageView) findViewById(R.id.find_wenzhang_movie_image);
		find_wenzhang_movie_title=(TextView) findViewById(R.id.find_wenzhang_movie_title);
		find_wenzhang_movie_score=(TextView) findViewById(R.id.find_wenzhang_movie_score);
		find_wenzhang_movie_intro=(TextView) findViewById(R.id.find_wenzhang_movie_intro);
		find_wenzhang_share2=(ImageView) findViewById(R.id.find_wenzhang_share2);
		find_wenzhang_text_layout=(LinearLayout) findViewById(R.id.find_wenzhang_text_layout);
		find_wenzhang_like_count=(TextView) findViewById(R.id.find_wenzhang_like_count);
		find_wenzhang_comment_count=(TextView) findViewById(R.id.find_wenzhang_comment_count);
		find_wenzhang_like_image=(ImageView) findViewById(R.id.find_wenzhang_like_image);
		find_wenzhang_comment_image=(ImageView) findViewById(R.id.find_wenzhang_comment_image);
		find_wenzhang_add_image=(ImageView) findViewById(R.id.find_wenzhang_add_image);
		find_wenzhang_add_count=(TextView) findViewById(R.id.find_wenzhang_add_count);
		find_wenzhang_bottom_layout=(RelativeLayout) findViewById(R.id.find_wenzhang_bottom_layout);
		find_wenzhang_scroll=(MyScrollViewBottom) findViewById(R.id.find_wenzhang_scroll);
		// Tag "1" means the bottom bar is shown and "0" means it is hidden; onScrollChanged reads
		// and flips this tag.
		find_wenzhang_bottom_layout.setTag("1");
		find_wenzhang_scroll.setScrollViewListener(this);
		find_wenzhang_return_layout=(LinearLayout) findViewById(R.id.find_wenzhang_return_layout);
		// The chrome client below hides the loading overlay once the page passes half progress.
		find_wenzhang_webview.setWebChromeClient(new WebChromeClient());
		// Page script sends JSON whose key "0" holds an array with the tapped image index first.
		// For example {"0":[2]} opens the image browser at imageUrls[2].
		find_wenzhang_webview.setDefaultHandler(new BridgeHandler(){
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					JSONObject obj=new JSONObject(data);
					int position = Integer.parseInt(obj.getJSONArray("0").get(0).toString());
					if(imageUrls!=null)
					{
						commonUtil.imageBrower(position, imageUrls);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
		find_wenzhang_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened without a tid extra and with the app not started: IndexTab is started
				// before this screen closes, so leaving lands on the main tabs.
				if(getIntent().getStringExtra("tid")==null){
					if(!MyApplication.appStart){
						//启动IndexTab
						Intent in=new Intent(FindWenzhang.this,IndexTab.class);
						startActivity(in);
					}
				}
				ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击退出按钮");
				FindWenzhang.this.finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity first; then it does the same IndexTab launch, event and exit
		// animation as the back button.
		super.onBackPressed();
		if(getIntent().getStringExtra("tid")==null){
			if(!MyApplication.appStart){
				//启动IndexTab
				Intent in=new Intent(FindWenzhang.this,IndexTab.class);
				startActivity(in);
			}
		}
		ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * @function：去掉引用，整理数据
	*/
	private void getSameCount()
	{
		// Splits message into textList segments. Flag "0" is plain text and flag "1" is a quote
		// block rewritten as an indented span. Each pass consumes message and recurses once per
		// quote, and the list always ends with a plain segment, which is empty when the text ends
		// with a quote. Example: "ab<blockquote>引用:x</blockquote>cd" gives "ab"/0,
		// "<span>&emsp;&emsp;x</span>"/1, "cd"/0.
		if(message.indexOf("<blockquote>引用:")!=-1)
		{
			// Plain text before the first quote marker.
			String substring = message.substring(0, message.indexOf("<blockquote>引用:"));
			Map<String, String> map=new HashMap<String, String>();
			map.put("text",substring);
			map.put("flag","0");
			cultposition=substring.length();
			textList.add(map);
			
			// The 13 added is the length of "</blockquote>", so the slice runs from the marker
			// through the end of its closing tag.
			String substring1 = message.substring(cultposition, message.indexOf("</blockquote>", cultposition)+13);
			Map<String, String> map1=new HashMap<String, String>();
			substring1=substring1.replace("<blockquote>引用:", "<span>&emsp;&emsp;").replace("</blockquote>", "</span>");
			map1.put("text",substring1);
			map1.put("flag","1");
			cultposition=message.indexOf("</blockquote>", cultposition)+13;
			textList.add(map1);
			
			// message is cut down to what follows the quote; once this returns, message holds only
			// the last plain segment, not the whole post.
			message=message.substring(cultposition,message.length());
			// Each quote adds one level of recursion. A post with three quotes gives four calls
			// and seven segments.
			getSameCount();
		}else
		{
			Map<String, String> map=new HashMap<String, String>();
			map.put("text",message);
			map.put("flag","0");
			cultposition=message.length();
			textList.add(map);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pairs with onPause, so the WebView resumes its page work here.
		find_wenzhang_webview.onResume();
		SharedPreferences sharedDLT = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String myid = sharedDLT.getString("uid", "");
		// A different login means isliked and formhash may not match the current user, so the
		// thread is fetched again.
		if(!uid.equals(myid)){
			if (commonUtil.isNetworkAvailable()) {
				new GetWenzhang().execute();
			}
		}
		if(Refere)
		{
			// Cleared before fetching, so one return from a comment or collect screen gives
			// exactly one refetch.
			Refere=false;
			if (commonUtil.isNetworkAvailable()) {
				new GetWenzhang().execute();
			}
		}
		
		// Analytics session tracking for this screen.
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		find_wenzhang_webview.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Hides the progress view if it is still showing when the activity goes away.
		if(find_wenzhang_progress != null && find_wenzhang_progress.getVisibility()==View.VISIBLE){
			find_wenzhang_progress.setVisibility(View.GONE);
		}
		// Releases the WebView once the activity is destroyed.
		if(find_wenzhang_webview != null)
			find_wenzhang_webview.destroy();
	}
	
	 private class WebChromeClient extends android.webkit.WebChromeClient {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The visibility check makes the hide run once, the first time progress passes 50;
				// later progress updates skip it.
				if(newProgress>50&&find_wenzhang_pro.getVisibility()==View.VISIBLE)
				{
					find_wenzhang_pro.setVisibility(View.GONE);
					find_wenzhang_progress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
	 }

	/* (non-Javadoc)
	 * @see com.mp.fanpian.utils.MyScrollViewBottomListener#onScrollChanged(com.mp.fanpian.utils.MyScrollViewBottom, int, int, int, int)
	 */
	@Override
	public void onScrollChanged(MyScrollViewBottom scrollView, int x, int y,
			int oldx, int oldy) 
	{
		// A larger scroll offset means the content moves up, which hides the bar. Smaller or equal
		// offsets take the show branch.
		if(y>oldy)
		{
			if(find_wenzhang_bottom_layout.getTag().toString().equals("1"))
			{
				// The tag flips before the animation starts, so later scroll events during the
				// slide do not start it again.
				find_wenzhang_bottom_layout.setTag("0");
				Animation anim=AnimationUtils.loadAnimation(this, R.anim.center_to_bottom);
				find_wenzhang_bottom_layout.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) 
					{}
					
					@Override
					public void onAnimationRepeat(Animation animation) 
					{}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Set to GONE only when the slide ends, so the bar stays visible while it
						// animates out.
						find_wenzhang_bottom_layout.setVisibility(View.GONE);
					}
				});
			}
		}else
		{
			if(find_wenzhang_bottom_layout.getTag().toString().equals("0"))
			{
				find_wenzhang_bottom_layout.setTag("1");
				Animation anim=AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
				find_wenzhang_bottom_layout.startAnimation(anim);
				find_wenzhang_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
		
		//滚到底部时也展示出来
		View view= scrollView.getChildAt(scrollView.getChildCount() - 1);
        int bottom=view.getBottom();
        // Zero when the last child's bottom lines up with the bottom of the viewport. For example
        // a bottom of 2400 with height 800 and scrollY 1600 gives 0.
        if((bottom-(scrollView.getHeight()+scrollView.getScrollY()))==0)
        {
        	if(find_wenzhang_bottom_layout.getTag().toString().equals("0"))
        	{
        		find_wenzhang_bottom_layout.setTag("1");
        		Animation anim=AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
        		find_wenzhang_bottom_layout.startAnimation(anim);
        		find_wenzhang_bottom_layout.setVisibility(View.VISIBLE);
        	}
        }
	}
	/*
	 * @function:赞帖子
	 */
	class DoLike extends AsyncTask<String, String, String>
	{
		String state="";
		String tid="";
		
		public DoLike(String state,String tid)
		{
			this.state=state;
			this.tid=tid;
		}

		@Override
		protected String doInBackground(String... params) 
		{
			List<NameValuePair> datas = new ArrayList<NameValuePair>();
			String url;
			// State "0" sends a like and any other value sends an unlike. The click handler passes
			// "1" to unlike.
			if(state.equals("0"))
			{
				url = CommonUtil.SERVER_IP+ "forum.php?mod=threadlikecp"+ "&op=like&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}else
			{
				url = CommonUtil.SERVER_IP+ "forum.php?mod=threadlikecp"+ "&op=unlike&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}
			// The reply is ignored; the caller has already updated the icon, the count and
			// MyApplication's static fields.
			jp.makeHttpRequest(url, "GET", datas);
			return null;
		}
	}
	/*
	 * @function:获取帖子数据
	 */
	class GetWenzhang extends AsyncTask<String, String, String> 
	{
		/**
		 * Net becomes false when no JSON came back or when it lacks a field that the page reads,
		 * so onPostExecute shows the network prompt instead of a half-filled page.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... params)
		{
			List<NameValuePair> datas = new ArrayList<NameValuePair>();
			// The androidflag=1 form of the thread URL is read as JSON; the WebView loads the page
			// form.
			String url = CommonUtil.SERVER_IP+ "forum.php?mod=viewthread"+ "&tid="+tid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", datas);
			if (null == json) 
			{
				Net = false;
			} else 
			{
				try 
				{
					// Any missing field throws JSONException, which sets Net false. Fields
					// assigned before the failing one keep their new values.
					JSONObject jb=json.getJSONObject("data");
					formhash=jb.getString("formhash");
					replies=jb.getString("replies");
					liketimes=jb.getString("liketimes");
					isliked=jb.getString("isliked");
					fid=jb.getString("fid");
					authorid=jb.getString("authorid");
					author=jb.getString("author");
					subject=jb.getString("subject");
					collections=jb.getString("collections");
					
					JSONArray imageUrlArr = jb.getJSONArray("webviewimagesinpost");
					// A new array is built on each fetch; relative paths in the reply get the
					// server prefix.
					imageUrls = new String[imageUrlArr.length()];
					for(int i = 0; i < imageUrlArr.length(); i++){
						JSONObject c = imageUrlArr.getJSONObject(i);
						imageUrls[i]=CommonUtil.SERVER_IP+c.getString("url");
					}
					
					JSONObject threadarticledata=jb.getJSONObject("threadarticledata");
					image=CommonUtil.SERVER_IP+threadarticledata.getString("image");
					width=threadarticledata.getString("width");
					height=threadarticledata.getString("height");
					intro=threadarticledata.getString("intro");
					fromtitle=threadarticledata.getString("fromtitle");
					fromurl=threadarticledata.getString("fromurl");
					
					JSONArray jbArr=jb.getJSONArray("details");
					// Only the first entry of details is read; its message and pid fill the page.
					JSONObject jb0=jbArr.getJSONObject(0);
					message=jb0.getString("message");
					pid=jb0.getString("pid");
					
					JSONArray attachments=jb0.getJSONArray("attachments");
					if(attachments!=null&&attachments.length()>0)
					{
						for(int i=0;i<attachments.length();i++)
						{
							JSONObject jb1=attachments.getJSONObject(i);
							String attachment=jb1.getString("attachment");
							String aid=jb1.getString("aid");
							// Attachments already referenced in the message by aid are not
							// appended again. Only unreferenced ones get an img tag after a line
							// break.
							if (message.indexOf("aid="+aid) == -1)
							{
								message += "<br/><img src=\"data/attachment/forum/"+ attachment + "\" />";
							}
				            Map<String, String> aidMap = new HashMap<String, String>();
				            aidMap.put("aid",aid);
			                aidMap.put("atta","data/attachment/forum/" + attachment);
			                aidList.add(aidMap);
						}
					}
					// Runs after attachments are appended, so appended images land in the last
					// plain segment.
					getSameCount();
					
					//判断是否有关联影片specialrelatedmoviedata
					if(!jb.get("specialrelatedmoviedata").toString().equals("[]")){
						JSONObject specialrelatedmoviedata=jb.getJSONObject("specialrelatedmoviedata");
						movietitle=specialrelatedmoviedata.getString("title");
						movieimage=CommonUtil.SERVER_IP+specialrelatedmoviedata.getString("image");
						movietid=specialrelatedmoviedata.getString("tid");
						moviescore=specialrelatedmoviedata.getString("itemratingaverage");
						movieintro=specialrelatedmoviedata.getString("message");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Click listeners are bound only after a fetch that returned all its data. Until then, share,
			// like, comment and add do nothing.
			if (Net) 
			{
				/*为分享赋值*/
				find_wenzhang_share2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						JSONObject eventObject = new JSONObject();
			        	try {
			        		eventObject.put("杂粮名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击分享按钮", eventObject);
						// The shared link is the thread URL without androidflag, the same page the
						// WebView shows.
						new SharePopup(FindWenzhang.this, subject, intro, image, CommonUtil.SERVER_IP+ "forum.php?mod=viewthread"+ "&tid="+tid);
					}
				});
				find_wenzhang_share.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						new FindPop(FindWenzhang.this, "0", "", formhash, "", tid, subject, intro, image, "", null, 0,"");
					}
				});
				
				find_wenzhang_title.setText("杂粮");
				// The movie card appears only when the reply supplied a title; otherwise the
				// layout is hidden.
				if(!movietitle.equals(""))
				{
					find_wenzhang_movie_layout.setVisibility(View.VISIBLE);
					find_wenzhang_movie_title.setText(movietitle);//标题
					find_wenzhang_movie_score.setText(moviescore); //评分
					find_wenzhang_movie_intro.setText(movieintro);//介绍
					// A score of exactly "0" hides the score text.
					if(moviescore.equals("0"))
					{
						find_wenzhang_movie_score.setVisibility(View.GONE);
					}
					// The placeholder is set only when the view's tag differs from this image URL,
					// so a refetch of the same movie does not blank the picture.
					if(find_wenzhang_movie_image.getTag()==null||!find_wenzhang_movie_image.getTag().toString().equals(movieimage))
					{
						find_wenzhang_movie_image.setImageResource(R.drawable.empty_photo);
					}
					ImageLoader.getInstance().loadImage(movieimage, find_wenzhang_movie_image,true);
					find_wenzhang_movie_layout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							JSONObject eventObject = new JSONObject();
				        	try {
				        		eventObject.put("片名", movietitle);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击底部片源按钮", eventObject);
							Intent intent=new Intent(FindWenzhang.this, DetailMain.class);
							intent.putExtra("tid",movietid);
							intent.putExtra("indexfind","11");
							startActivity(intent);
						}
					});
				}else{
					find_wenzhang_movie_layout.setVisibility(View.GONE);
				}
				
				//底部来源
				if(!fromtitle.equals(""))
				{
					find_wenzhang_from.setVisibility(View.VISIBLE);
					// The source title is shown in a colored font through Html.fromHtml.
					find_wenzhang_from.setText(Html.fromHtml("来源 ："+"  <font color=\'#b92a25\'>"+fromtitle+"</font>"));
					find_wenzhang_from.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							JSONObject eventObject = new JSONObject();
				        	try {
				        		eventObject.put("来源名称", fromtitle);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击底部来源按钮", eventObject);
							Intent in=new Intent(FindWenzhang.this,ShowMovie.class);
							in.putExtra("url", fromurl);
							in.putExtra("title",fromtitle);
							startActivity(in);
						}
					});
				}else{
					find_wenzhang_from.setVisibility(View.GONE);
				}
				
				find_wenzhang_like_count.setText(liketimes);
				find_wenzhang_comment_count.setText(replies+"条评论");
				find_wenzhang_add_count.setText(collections);
				// The like icon's tag mirrors the server's isliked. The click handler reads the
				// tag, so local toggles work without a refetch.
				if(isliked.equals("1"))
				{
					find_wenzhang_like_image.setImageResource(R.drawable.salon_liked);
					find_wenzhang_like_image.setTag("1");
				}else{
					find_wenzhang_like_image.setImageResource(R.drawable.salon_like);
					find_wenzhang_like_image.setTag("0");
				}
				
				find_wenzhang_like_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The uid is read at click time, not from the field; with no login the
						// Login screen opens and nothing is toggled.
						SharedPreferences sharedDLT = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						String userid = sharedDLT.getString("uid", "");//uid
						if(userid.equals(""))
						{
							startActivity(new Intent(FindWenzhang.this,Login.class));
						}else
						{
							// With no network the handler shows the network prompt and changes
							// nothing.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(FindWenzhang.this);
								return;
							}
							String isLike=find_wenzhang_like_image.getTag().toString();
							if(isLike.equals("1"))
							{
								JSONObject eventObject = new JSONObject();
					        	try {
					        		eventObject.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击赞按钮", eventObject);
								find_wenzhang_like_image.setImageResource(R.drawable.salon_like);
								find_wenzhang_like_image.setTag("0");
								// The new count is parsed from the text view. For example "12"
								// while liked becomes 11, and it is also stored in MyApplication's
								// static fields.
								int liketimes=Integer.parseInt(find_wenzhang_like_count.getText().toString())-1;
								find_wenzhang_like_count.setText(liketimes+"");
								MyApplication.clickCount=liketimes;
								MyApplication.clickisLiked="0";
								if (commonUtil.isNetworkAvailable()) {
									// "1" tells DoLike to unlike.
									new DoLike("1",tid).execute();
								}
							}else
							{
								JSONObject eventObject = new JSONObject();
					        	try {
					        		eventObject.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击赞按钮", eventObject);
								find_wenzhang_like_image.setImageResource(R.drawable.salon_liked);
								find_wenzhang_like_image.setTag("1");
								int liketimes=Integer.parseInt(find_wenzhang_like_count.getText().toString())+1;
								find_wenzhang_like_count.setText(liketimes+"");
								MyApplication.clickCount=liketimes;
								MyApplication.clickisLiked="1";
								if (commonUtil.isNetworkAvailable()) {
									// "0" tells DoLike to like.
									new DoLike("0",tid).execute();
								}
							}
						}
					}
				});
				
				find_wenzhang_return_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击评论按钮");
						// Flags a refetch for onResume, so the comment count is reloaded after the
						// comment screen closes.
						Refere=true;
						Intent intent=new Intent(FindWenzhang.this,SalonComment.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
				
				find_wenzhang_comment_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击评论按钮");
						Refere=true;
						Intent intent=new Intent(FindWenzhang.this,SalonComment.class);
						intent.putExtra("tid", tid);
						// Same launch as the return layout, plus an empty "showkey" extra.
						intent.putExtra("showkey", "");
						startActivity(intent);
					}
				});
				
				find_wenzhang_add_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						JSONObject eventObject = new JSONObject();
			        	try {
			        		eventObject.put("杂粮名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindWenzhang.this, "V3.1_杂粮详情页点击加入影单按钮", eventObject);
						// Flags a refetch for onResume, so the collection count is reloaded after
						// the collect screen closes.
						Refere=true;
						Intent intent=new Intent(FindWenzhang.this,JoinTheYingdan.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
				if(firstLoad)
				{
					firstLoad=false;
				}
				
			} else 
			{
				// This is reached when the request returned no JSON or a reply that lacks a field.
				CommonUtil.setNetworkMethod(FindWenzhang.this);
			}
		}
	}
}
