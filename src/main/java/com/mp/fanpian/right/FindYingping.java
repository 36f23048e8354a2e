/*
 * Shows one film review thread. onCreate reads the thread id, loads the thread's web page into a
 * BridgeWebView and starts GetYingping. GetYingping fetches the same thread as JSON in the
 * background and fills the shared String fields: formhash, counts, message, related movie and
 * source. Its onPostExecute binds those fields to the native header and bottom bar and sets the
 * click listeners for share, like, comment, add-to-list, movie and source. A like click updates
 * the views at once and sends DoLike with the formhash from the last fetch. onResume fetches again
 * after login changes or on return from a comment or list screen, and scrolling slides the bottom
 * bar in and out.
 */
package com.mp.fanpian.right;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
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
 * The class registers itself with the scroll view in initAttr, so the scroll view calls its
 * onScrollChanged.
 */
@SuppressLint("NewApi")
public class FindYingping extends SwipeBackActivity implements MyScrollViewBottomListener {
	private ImageView find_yingping_back;
	private ImageView find_yingping_share;
	private ImageView find_yingping_share2;
	private TextView find_yingping_title;
	private LinearLayout find_yingpin_movie_layout;
	private ImageView find_yingping_movie_image;
	private TextView find_yingping_movie_title;
	private TextView find_yingping_movie_score;
	private TextView find_yingping_movie_intro;
	private RelativeLayout find_yingping_pro;
	private EasyProgress find_yingping_progress;
	private TextView find_yingping_from;
	private LinearLayout find_yingping_text_layout;
	private LinearLayout find_yingping_return_layout;
	private TextView find_yingping_like_count;
	private TextView find_yingping_comment_count;
	private ImageView find_yingping_like_image;
	private ImageView find_yingping_comment_image;
	private MyScrollViewBottom find_yingping_scroll;
	
	private RelativeLayout find_yingping_bottom_layout;
	private TextView find_yingping_add_count;
	private ImageView find_yingping_add_image;
	private BridgeWebView find_yingping_webview;
	
	/**
	 * Thread id used in every request URL; it comes from the "tid" intent extra, or else from
	 * MyApplication.activityId.
	 */
	private String tid="";
	/**
	 * Logged-in uid read once in initAttr; onResume compares it with the stored uid to decide
	 * whether to fetch again.
	 */
	private String uid="";
	private JSONParser jp;//初始化json
	private CommonUtil commonUtil = new CommonUtil(this);//初始化工具类
	/**
	 * One map per post attachment, with keys "aid" and "atta" (the relative attachment path),
	 * added by GetYingping.
	 */
	private List<Map<String, String>> aidList = new ArrayList<Map<String,String>>();//用于存放aid
	/**
	 * Filled by getSameCount; each map has "text" and "flag", where "0" marks plain text and "1"
	 * marks a quote.
	 */
	private List<Map<String, String>> textList = new ArrayList<Map<String,String>>();//用于存放带引用部分的文本
	/**
	 * Absolute URLs of the post's images; it stays null until a fetch has parsed them, so image
	 * taps from the page do nothing before that.
	 */
	private String[] imageUrls;
	/**
	 * Token from the thread reply that DoLike appends to the like and unlike URLs.
	 */
	private String formhash="";
	/**
	 * replies, liketimes and collections are shown as the server sends them; isliked is "1" when
	 * the user has already liked the thread.
	 */
	private String replies="";
	private String liketimes="";
	private String isliked="";
	private String fid="";
	private String authorid="";
	private String author="";
	private String subject="";
	private String image="";
	private String width="",height="",intro="",message="";
	private String pid="",movietitle="",movieimage="",movietid="",fromtitle="",fromurl="",moviescore="",movieintro="";
	private String collections="";
	/**
	 * Set when the comment or add-to-list screen is opened, so onResume fetches the counts once
	 * more and then clears it.
	 */
	private boolean Refere=false;
	
	
	private boolean firstTouch = true;
	private float startY = 0;
	/**
	 * Cleared after the first successful bind in onPostExecute.
	 */
	private boolean firstLoad = true;
	/**
	 * Start index that getSameCount reads from message; it is a field, so it keeps its value from
	 * one call to the next.
	 */
	int cultposition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*初始化白天黑夜模式*/
		CommonUtil.getNight(this);

		setContentView(R.layout.find_yingping);
		// The entry animation pairs with the left_to_center/center_to_right exit used on back and
		// finish.
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		// Must run before the load below, because it sets tid and binds find_yingping_webview.
		initAttr();
		// Offline, neither the page nor the JSON is requested, and no prompt is shown here.
		if (commonUtil.isNetworkAvailable()) {
			//当前是否为夜间模式
			if (getSharedPreferences("night", MODE_PRIVATE).getBoolean("night", false)) {
				find_yingping_webview.loadUrl(CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid+"&mobile=2&webviewflag=1&webviewversion=2&nightmode=1");
			}else{
				find_yingping_webview.loadUrl(CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid+"&mobile=2&webviewflag=1&webviewversion=2");
			}
			// The page only draws the post body; this separate JSON request feeds the native
			// header, counts and buttons.
			new GetYingping().execute();
		}
	}
	/**
	 * 初始化控件
	 */
	private void initAttr() {
		// A launch without the "tid" extra falls back to the id kept in MyApplication.activityId.
		if (getIntent().getStringExtra("tid")!=null) {
			tid=getIntent().getStringExtra("tid");
		}else{
			if (MyApplication.activityId.equals("")) {
				// finish() does not stop this method, so the view binding below still runs, with
				// tid set to the empty activityId.
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
			tid=MyApplication.activityId;
		}
		uid=getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		find_yingping_back=(ImageView) findViewById(R.id.find_yingping_back);
		find_yingping_share=(ImageView) findViewById(R.id.find_yingping_share);
		find_yingping_share2=(ImageView) findViewById(R.id.find_yingping_share2);
		find_yingping_title=(TextView) findViewById(R.id.find_yingping_title);
		find_yingping_text_layout=(LinearLayout) findViewById(R.id.find_yingping_text_layout);
		find_yingpin_movie_layout=(LinearLayout) findViewById(R.id.find_yingpin_movie_layout);
		find_yingping_movie_image=(ImageView) findViewById(R.id.find_yingping_movie_image);
		find_yingping_movie_title=(TextView) findViewById(R.id.find_yingping_movie_title);
		find_yingping_movie_score=(TextView) findViewById(R.id.find_yingping_movie_score);
		find_yingping_movie_intro=(TextView) findViewById(R.id.find_yingping_movie_intro);
		find_yingping_pro=(RelativeLayout) findViewById(R.id.find_yingping_pro);
		find_yingping_progress = (EasyProgress) findViewById(R.id.find_yingping_progress);
		find_yingping_from=(TextView) findViewById(R.id.find_yingping_from);
		find_yingping_return_layout=(LinearLayout) findViewById(R.id.find_yingping_return_layout);
		find_yingping_like_count=(TextView) findViewById(R.id.find_yingping_like_count);
		find_yingping_comment_count=(TextView) findViewById(R.id.find_yingping_comment_count);
		find_yingping_like_image=(ImageView) findViewById(R.id.find_yingping_like_image);
		find_yingping_comment_image=(ImageView) findViewById(R.id.find_yingping_comment_image);
		find_yingping_scroll=(MyScrollViewBottom) findViewById(R.id.find_yingping_scroll);
		find_yingping_scroll.setScrollViewListener(this);
		find_yingping_bottom_layout=(RelativeLayout) findViewById(R.id.find_yingping_bottom_layout);
		find_yingping_bottom_layout.setTag("1");
		find_yingping_add_count=(TextView) findViewById(R.id.find_yingping_add_count);
		find_yingping_add_image=(ImageView) findViewById(R.id.find_yingping_add_image);
		
		find_yingping_webview=(BridgeWebView) findViewById(R.id.find_yingping_webview);
		// The black background shows until the page draws its own.
		find_yingping_webview.setBackgroundColor(Color.parseColor("#000000")); 
		// The inner WebChromeClient hides the loading overlays once the page is past half loaded.
		find_yingping_webview.setWebChromeClient(new WebChromeClient());
		find_yingping_webview.setDefaultHandler(new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
					try {
						// The page sends JSON whose key "0" holds an array; its first element is
						// the tapped image's index, so {"0":[2]} opens the viewer at imageUrls[2].
						int position = Integer.parseInt(new JSONObject(data).getJSONArray("0").get(0).toString());
						//显示大图
						if (imageUrls!=null) {
							commonUtil.imageBrower(position, imageUrls);
						}
					} catch (JSONException e) {
						// Malformed bridge data is logged and ignored; no image opens.
						e.printStackTrace();
					}
					
			}
		});
		find_yingping_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens IndexTab first when the screen was reached without a "tid" extra and
				// MyApplication.appStart is false, so closing it leaves the user on the main
				// screen.
				if(getIntent().getStringExtra("tid")==null&&!MyApplication.appStart){
					Intent back = new Intent(FindYingping.this, IndexTab.class);
					startActivity(back);
				}
				ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity first; the IndexTab check and exit animation still run
		// afterwards.
		super.onBackPressed();
		if(getIntent().getStringExtra("tid")==null&&!MyApplication.appStart){
			Intent back = new Intent(FindYingping.this, IndexTab.class);
			startActivity(back);
		}
		ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	/**
	 * 解析引用
	 */
	private void getSameCount(){
		
		// Splits message at each quote block into textList entries: text before the quote gets
		// flag "0", the quote itself gets flag "1", then the method recurses on the rest. The last
		// plain tail is added by the else branch. With cultposition 0 and message
		// "ab<blockquote>引用:x</blockquote>cd", the entries are "ab", then
		// "<span>&emsp;&emsp;x</span>", then "cd".
		if (message.indexOf("<blockquote>引用:")!=-1) {
			String str = message.substring(cultposition, message.indexOf("<blockquote>引用:"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", str);
			map.put("flag", "0");
			// Equals the opening tag's index only when cultposition started at 0.
			cultposition = str.length();
			textList.add(map);
			
			// 13 is the length of "</blockquote>", so the slice ends just after the closing tag.
			String str2 = message.substring(cultposition, message.indexOf("</blockquote>")+13);
			Map<String, String> map2 = new HashMap<String, String>();
			// The quote marker becomes a span with two em-space indents.
			str2 = str2.replace("<blockquote>引用:", "<span>&emsp;&emsp;").replace("</blockquote>", "</span>");
			map2.put("text", str2);
			map2.put("flag", "1");
			cultposition = message.indexOf("</blockquote>") + 13;
			textList.add(map2);
			// message is cut to what follows this quote, so the recursive call searches only the
			// remainder.
			message = message.substring(cultposition, message.length());
			getSameCount();
			
		}else{
			// GetYingping rewrites every blockquote marker to cult tags before it calls this
			// method, so on that path only this branch runs and the whole message becomes one "0"
			// entry.
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", message);
			map.put("flag", "0");
			cultposition = message.length();
			textList.add(map);
		}
	}
		
		
		
		
		
	
	
	/**
	 * 获取影评数据
	 * 
	 */
	class GetYingping extends AsyncTask<String, String, String> {
		/**
		 * Read by onPostExecute on the main thread after doInBackground has set it.
		 */
		boolean Net=true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// androidflag=1 asks for the JSON form of the thread that the web view shows as HTML;
			// the request has no extra parameters.
			String url = CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			// Net turns false when there is no response at all, and when a JSONException in the try
			// block shows that the reply lacks a field, so onPostExecute shows the network prompt
			// instead of a half-filled page.
			if (json==null) {
				Net = false;
			}else{
				try {
					// Each getString or getJSONObject throws when its key is missing, which ends
					// parsing and sets Net to false.
					JSONObject data = json.getJSONObject("data");
					formhash=data.getString("formhash");
					replies=data.getString("replies");
					liketimes=data.getString("liketimes");
					isliked=data.getString("isliked");
					
					fid=data.getString("fid");
					authorid=data.getString("authorid");
					author=data.getString("author");
					subject=data.getString("subject");
					collections=data.getString("collections");
					
					JSONArray webviewimagesinpost = data.getJSONArray("webviewimagesinpost");
					// Each relative url gets SERVER_IP in front, so "data/a.jpg" becomes
					// SERVER_IP+"data/a.jpg", in the page's image order, which the bridge index
					// relies on.
					imageUrls = new String[webviewimagesinpost.length()];
					for (int i = 0; i < webviewimagesinpost.length(); i++) {
						JSONObject c = webviewimagesinpost.getJSONObject(i);
						imageUrls[i] = CommonUtil.SERVER_IP + c.getString("url");
					}
					
					
					
					JSONObject acinecismdata = data.getJSONObject("acinecismdata");
					image=CommonUtil.SERVER_IP+acinecismdata.getString("image");
					intro=acinecismdata.getString("intro");
					fromtitle=acinecismdata.getString("fromtitle");
					fromurl=acinecismdata.getString("fromurl");
					
					JSONArray details = data.getJSONArray("details");
					// Only the first detail, the review post itself, is used; an empty details
					// array throws and sets Net to false.
					JSONObject detail0 = details.getJSONObject(0);
					message=detail0.getString("message");
					// Quote blocks are rewritten to cult tags with an opening quote mark and an em
					// space.
					if (message.indexOf("<blockquote>引用:")!=-1) {
						message = message.replace("<blockquote>引用:", "<cult>“&emsp;");
						message = message.replace("</blockquote>", "</cult>");
					}
					pid=detail0.getString("pid");
					JSONArray attachments = detail0.getJSONArray("attachments");
					// org.json throws instead of returning null, so only the length check matters
					// here.
					if(attachments != null && attachments.length() > 0) {
						for (int i = 0; i< attachments.length(); i++) {
							JSONObject jb = attachments.getJSONObject(i);
							String attachment = jb.getString("attachment");
							String aid = jb.getString("aid");
							// An attachment whose "aid=<aid>" is not in the message is appended as
							// an image after a line break; for example, aid 17 not mentioned adds
							// <br/><img src="data/attachment/forum/..."/>.
							if (message.indexOf("aid="+aid)==-1) {
								message = message+"<br/><img src=\"data/attachment/forum/"+attachment+"\" />";
							}
							Map<String, String> aidMap = new HashMap<String, String>();
							aidMap.put("aid", aid);
							aidMap.put("atta", "data/attachment/forum/"+attachment);
							aidList.add(aidMap);
						}
					}
					// Runs after the attachment images are appended, so they end up in the last
					// textList entry.
					getSameCount();
					// The server sends an empty array "[]" when no movie is linked; then the movie
					// fields keep their previous values, which are empty on the first fetch.
					if (!data.get("specialrelatedmoviedata").toString().equals("[]")) {
						JSONObject specialrelatedmoviedata = data.getJSONObject("specialrelatedmoviedata");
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// Listeners are set again after each successful fetch, replacing the earlier ones,
				// so they close over the newest fields.
				find_yingping_share2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("影评名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击分享按钮", eventObject);
						// Shares the thread's web URL along with the subject, intro and cover
						// image parsed above.
						new SharePopup(FindYingping.this, subject, intro, image, CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid);
					}
				});
				find_yingping_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new FindPop(FindYingping.this, "0", "", formhash, "", tid, subject, intro, image, "",null,0,"");
					}
				});
				find_yingping_title.setText("影评");
				// An empty movie title hides the whole movie block.
				if (!movietitle.equals("")) {
					find_yingpin_movie_layout.setVisibility(View.VISIBLE);
					find_yingping_movie_title.setText(movietitle);
					find_yingping_movie_score.setText(moviescore);
					// A score of "0" hides the score.
					if (moviescore.equals("0")) {
						find_yingping_movie_score.setVisibility(View.GONE);
					}
					find_yingping_movie_intro.setText(movieintro);
					// The placeholder is set unless the view's tag already equals movieimage.
					if (find_yingping_movie_image.getTag()==null||!find_yingping_movie_image.getTag().toString().equals(movieimage)) {
						find_yingping_movie_image.setImageResource(R.drawable.empty_photo);
					}
					ImageLoader.getInstance().loadImage(movieimage, find_yingping_movie_image, true);
					find_yingpin_movie_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("片名", movietitle);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击底部片源按钮", eventObject);
							Intent movieintent = new Intent(FindYingping.this, DetailMain.class);
							movieintent.putExtra("tid", movietid);
							movieintent.putExtra("indexfind", "11");
							startActivity(movieintent);
						}
					});
				}else{
					find_yingpin_movie_layout.setVisibility(View.GONE);
				}
				if (!fromtitle.equals("")) {
					find_yingping_from.setVisibility(View.VISIBLE);
					// The source title is shown in red through Html.fromHtml after a "来源" label.
					find_yingping_from.setText(Html.fromHtml("来源 ："+"  <font color='#b92a25'>"+fromtitle+"</font>"));
					find_yingping_from.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("来源名称", fromtitle);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击底部来源按钮", eventObject);
							Intent sourceintent = new Intent(FindYingping.this, ShowMovie.class);
							sourceintent.putExtra("url", fromurl);
							sourceintent.putExtra("title", fromtitle);
							startActivity(sourceintent);
						}
					});
				}else{
					find_yingping_from.setVisibility(View.GONE);
				}
				
				find_yingping_like_count.setText(liketimes);
				find_yingping_comment_count.setText(replies+"条评论");
				find_yingping_add_count.setText(collections);
				//是否已赞
				if (isliked.equals("1")) {
					find_yingping_like_image.setImageResource(R.drawable.salon_liked);
					find_yingping_like_image.setTag("1");
				}else{
					find_yingping_like_image.setImageResource(R.drawable.salon_like);
					find_yingping_like_image.setTag("0");
				}
				find_yingping_like_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The login check reads the stored uid at click time, not the uid field.
						if (getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "").equals("")) {
							startActivity(new Intent(FindYingping.this,Login.class));
						}else{
							// The like button tag records the state: "1" means liked. The icon,
							// tag and count are changed at once, before any request is sent.
							// Offline, the network prompt opens and nothing changes.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(FindYingping.this);
								return;
							}
							if (find_yingping_like_image.getTag().toString().equals("1")) {
								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击赞按钮", eventObject);
								
								find_yingping_like_image.setImageResource(R.drawable.salon_like);
								find_yingping_like_image.setTag("0");
								// The new count comes from the shown text, so "12" becomes 11; a
								// non-numeric label would make parseInt throw.
								int a = Integer.parseInt(find_yingping_like_count.getText().toString())-1;
								find_yingping_like_count.setText(a+"");
								// The new count and state are copied into MyApplication statics.
								MyApplication.clickCount=a;
								MyApplication.clickisLiked="0";
								if (commonUtil.isNetworkAvailable()) {
									// DoLike's state is the state before the click: "1" sends
									// unlike and "0" sends like.
									new DoLike("1", tid).execute();
								}
							}else{
								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击赞按钮", eventObject);
								find_yingping_like_image.setImageResource(R.drawable.salon_liked);
								find_yingping_like_image.setTag("1");
								int a = Integer.parseInt(find_yingping_like_count.getText().toString())+1;
								find_yingping_like_count.setText(a+"");
								MyApplication.clickCount=a;
								MyApplication.clickisLiked="1";
								if (commonUtil.isNetworkAvailable()) {
									new DoLike("0", tid).execute();
								}
							}
						}
					}
				});
				find_yingping_return_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击评论按钮");
						// Marks that counts may change, so onResume fetches the thread again on
						// return.
						Refere=true;
						Intent comment = new Intent(FindYingping.this, SalonComment.class);
						comment.putExtra("tid", tid);
						startActivity(comment);
					}
				});
				find_yingping_comment_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击评论按钮");
						Refere=true;
						Intent comment = new Intent(FindYingping.this, SalonComment.class);
						comment.putExtra("tid", tid);
						// Differs from the listener above only by the empty "showkey" extra.
						comment.putExtra("showkey", "");
						startActivity(comment);
					}
				});
				find_yingping_add_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("影评名", subject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(FindYingping.this, "V3.1_影评详情页点击加入影单按钮", eventObject);
						// The add-to-list screen can change collections, so a refetch is requested
						// on return.
						Refere=true;
						Intent slowlyintent = new Intent(FindYingping.this, JoinTheYingdan.class);
						slowlyintent.putExtra("tid", tid);
						startActivity(slowlyintent);
					}
				});
				
				if (firstLoad) {
					firstLoad = false;
				}
			}else{
				// A missing or incomplete reply leaves the header unbound and opens the network
				// prompt.
				CommonUtil.setNetworkMethod(FindYingping.this);
			}
		}
	}
	private class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Both overlays hide once progress passes 50: 51 hides them, while 50 leaves them
			// shown.
			if (newProgress > 50) {
				if (find_yingping_pro.getVisibility()==View.VISIBLE) {
					find_yingping_pro.setVisibility(View.GONE);
				}
				find_yingping_progress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause, so the web view's work stops while the screen is hidden.
		find_yingping_webview.onResume();
		String myid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		// When the uid read in initAttr differs from the stored one, GetYingping starts so isliked
		// and formhash match the current user.
		if (!uid.equals(myid)) {
			if (commonUtil.isNetworkAvailable()) {
				new GetYingping().execute();
			}
		}
		// If this and the uid check above both hold, two GetYingping tasks start.
		if (Refere) {
			Refere=false;
			if (commonUtil.isNetworkAvailable()) {
				new GetYingping().execute();
			}
		}
		//友盟统计
		MobclickAgent.onResume(this);
		// ZhugeSDK is initialised on each resume, before any click can send its events.
		ZhugeSDK.getInstance().init(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		find_yingping_webview.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the activity is destroyed.
		if (find_yingping_progress != null && find_yingping_progress.getVisibility() == View.VISIBLE) {
			find_yingping_progress.setVisibility(View.GONE);
		}
		if (find_yingping_webview != null) {
			// Frees the web view's resources when the activity is destroyed.
			find_yingping_webview.destroy();
		}
	}
	/**
	 * 点赞的异步类
	 * @param state
	 * @param tid
	 */
	class DoLike extends AsyncTask<String, String, String> {
		/**
		 * state "0" requests a like and any other value an unlike; tid is passed in rather than
		 * read from the outer field.
		 */
		public DoLike(String state, String tid) {
			this.state = state;
			this.tid = tid;
		}
		String state="";
		String tid="";
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";
			if (state.equals("0")) {
				url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=like&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}else{
				url = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=unlike&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}
			// The reply is ignored; the like count and icon were already changed, and a failed
			// request is not reported or rolled back.
			jp.makeHttpRequest(url, "GET", params);
			return null;
		}
	}
	// 向下滑动时隐藏底部栏，向上滑动或滑到底部时显示
	@Override
	public void onScrollChanged(MyScrollViewBottom scrollView, int x, int y, int oldx, int oldy) {

		// A larger y means the user is scrolling down through the content, which hides the bar.
		if (y > oldy) 

		{
			// VisibilityState makes each hide or show animation run once per direction change.
			if(VisibilityState == true){
			VisibilityState = false;
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.center_to_bottom);
			find_yingping_bottom_layout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			// GONE is set only when the slide-out ends, so the animation stays visible while it
			// runs.
			find_yingping_bottom_layout.setVisibility(View.GONE);
			}
			});
			}
			
			} else  

			{
				if (VisibilityState == false) {
					VisibilityState = true;
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
					find_yingping_bottom_layout.startAnimation(animation);
					// The bar is made visible at once so the slide-in is drawn.
					find_yingping_bottom_layout.setVisibility(View.VISIBLE);
				}
		
			}
			// The distance to the bottom is the last child's bottom minus the visible height plus
			// scroll offset; for example, 2000 - (800 + 1200) = 0 means the end is reached.
			View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
			int d = view.getBottom();
			d -= (scrollView.getHeight() + scrollView.getScrollY());
			if(d == 0)
			{
				// At the very bottom a hidden bar slides back in.
				if(VisibilityState == false){
					VisibilityState = false;
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_center);
					find_yingping_bottom_layout.startAnimation(animation);
					find_yingping_bottom_layout.setVisibility(View.VISIBLE);
					}

			}
		} 
	/**
	 * True while the bottom bar is shown or sliding in; it starts true because the bar is visible
	 * when the page opens.
	 */
	private boolean VisibilityState = true;
	
	
}
