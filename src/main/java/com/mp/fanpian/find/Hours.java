/*
 * Shows the single film the server currently offers as its 24-hour cinema pick. onCreate finds the
 * views and adds the list header, then, when a network is available, starts GetDetail, which
 * fetches one JSON reply on a background thread and fills the activity's string fields, the stills
 * array, the comment rows and the related-content list. Its onPostExecute then calls
 * initHeaderData, which copies those fields into the header and wires every header button, and
 * sets a DetailAdapter over the comments, adding a footer button when the reply held more than
 * five. The like button updates its icon and count at once and sends HoursDoLike in the
 * background, while the other buttons open screens such as CommentList, DetailStill and
 * VideoViewActivity2.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.detail.CommentList;
import com.mp.fanpian.detail.DetailAdapter;
import com.mp.fanpian.detail.DetailMainAbout3;
import com.mp.fanpian.detail.DetailStill;
import com.mp.fanpian.right.DoSave;
import com.mp.fanpian.right.FindDianying;
import com.mp.fanpian.right.FindHuabao;
import com.mp.fanpian.right.FindTaici;
import com.mp.fanpian.right.FindWenzhang;
import com.mp.fanpian.right.FindYingping;
import com.mp.fanpian.right.FindYinyue;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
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
 * Swipe-back activity whose page state lives in plain fields: GetDetail writes them off the main
 * thread and initHeaderData reads them later in onPostExecute, which AsyncTask runs only after
 * doInBackground has returned.
 */
public class Hours extends SwipeBackActivity {
	private CommonUtil commonUtil;// 工具类
	private JSONParser jp;// json解析类
	private ImageLoader imageLoader;// 图片加载类
	/**
	 * Shows the header inflated in initHeader above the comment rows of detailAdapter, plus the
	 * more button as a footer when the reply held over five comments.
	 */
	private ListView hours_listview;
	/**
	 * Both loading views are hidden in onPostExecute whether the load worked or not.
	 */
	private RelativeLayout hours_pro;
	private EasyProgress hours_progress;
	private DetailAdapter detailAdapter;
	/**
	 * Created at most once; a later successful load only retitles it, so the list never gains a
	 * second footer.
	 */
	private View detail_main_more_btn;// ListView更多按钮
	private TextView detail_main_more_btn_textView;// ListView更多按钮TextView

	// 数据
	private String tid = "";
	private String fid = "";
	/**
	 * Sent with every like request in HoursDoLike and handed to DetailAdapter and FindTaici; it
	 * stays empty until GetDetail parses it.
	 */
	private String formhash = "";
	private String nextpage = "";
	/**
	 * Reply total as the server's text, shown in the discussion title, the comment counter and the
	 * footer button.
	 */
	private String replies = "";
	/**
	 * Only seeds the like counter; later taps parse and rewrite the TextView, not this field.
	 */
	private String liketimes = "";
	private String collections = "";
	private String iscollected = "";
	/**
	 * "1" means the current user already liked the thread; any other value shows the unliked icon.
	 */
	private String isliked = "";

	private String title = "";
	private String image = "";
	private String directors = "";
	private String casts = "";
	private String trailerurl = "";
	private String pubdate = "";
	private String movieshowflag = "";
	private String movieshowurl = "";
	private String isonline = "";
	/**
	 * Score as text; empty leaves the rating bar at zero, otherwise the number is halved for the
	 * bar.
	 */
	private String itemratingaverage = "";
	private String itemratingcount = "";
	private String itemsummary = "";
	private String itemruntime = "";
	private String original_title = "";
	/**
	 * Text of the first comment, used as the intro for sharing and playback instead of as a list
	 * row.
	 */
	private String message = "";
	private String first_pid = "";
	private String first_tid = "";
	private String first_fid = "";
	/**
	 * Total number of related items as text; exactly "1" makes the related row open that item
	 * directly instead of DetailMainAbout3.
	 */
	private String movieallcontentscount = "";
	/**
	 * Video URL kept as received, while the poster URL below is prefixed with SERVER_IP.
	 */
	private String hours24cinemavideourl = "";
	private String hours24cinemaposterurl = "";
	/**
	 * Still URLs, each prefixed with SERVER_IP, one per entry of the server's stills array.
	 */
	private String[] images;// 剧照
	/**
	 * Stays at 1 in this class, so the first parsed comment always becomes message.
	 */
	private int page = 1;

	/**
	 * Comment rows handed to DetailAdapter; GetDetail appends the second to fifth comments here in
	 * server order.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();// 评论数据
	/**
	 * Related items, one map per server entry, each holding at least its type; GetDetail replaces
	 * the whole list on each run.
	 */
	private List<Map<String,Object>> allcontentList=new ArrayList<Map<String, Object>>();

	/**
	 * Top-bar buttons and the like, collection and comment controls come from the activity layout
	 * in initAttr, while the fields from hours_header_start onward come from the inflated list
	 * header in initHeader.
	 */
	private ImageView hours_header_back, hours_header_share,
			hours_header_cache;
	private LinearLayout hours_header_return_layout;
	private TextView hours_header_like_count, hours_header_add_count,
			hours_header_comment_count;
	private ImageView hours_header_like_image, hours_header_add_image,
			hours_header_comment_image, hours_header_start;
	private ImageView hours_header_image, hours_header_intro_image,
			hours_header_image1, hours_header_image2, hours_header_image3,
			hours_header_image4, hours_header_about_taici,
			hours_header_about_image, hours_header_about_music;

	private TextView hours_header_title, hours_header_longs,
			hours_header_ratingcount, hours_header_score, horus_header_director,
			horus_header_staring, hours_header_aobut_count,
			hours_header_about_title, hours_header_about_intro,
			hours_header_comment_title, hours_header_partcomment,
			hours_header_intro_1, hours_header_intro_2;
	private RatingBar hours_header_ratingbar;
	private LinearLayout hours_header_juzhao_layout, hours_header_about,
			hours_header_intro_layout;
	// 无数据界面
	private LinearLayout hours_header_nodata;
	private View hours_header_havedata;

	/**
	 * Without an available network GetDetail never starts, so the header stays as inflated and
	 * none of its buttons get listeners; only the system back key still works.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.hours);
		// Enter animation; finish and onBackPressed play the mirrored pair on the way out.
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);

		initAttr();

		if (commonUtil.isNetworkAvailable()) {
			new GetDetail().execute();
		}
	}

	/**
	 * Creates the helpers first because GetDetail and the click handlers use commonUtil, jp and
	 * imageLoader, then finds the activity-level views before initHeader, which needs
	 * hours_listview.
	 */
	private void initAttr() {
		commonUtil = new CommonUtil(this);
		jp = new JSONParser(this);
		imageLoader = ImageLoader.getInstance();

		hours_header_back = (ImageView) findViewById(R.id.hours_header_back);
		hours_header_share = (ImageView) findViewById(R.id.hours_header_share);
		hours_header_cache = (ImageView) findViewById(R.id.hours_header_cache);
		hours_header_return_layout = (LinearLayout) findViewById(R.id.hours_header_return_layout);
		hours_header_like_count = (TextView) findViewById(R.id.hours_header_like_count);
		hours_header_add_count = (TextView) findViewById(R.id.hours_header_add_count);
		hours_header_comment_count = (TextView) findViewById(R.id.hours_header_comment_count);
		hours_header_like_image = (ImageView) findViewById(R.id.hours_header_like_image);
		hours_header_add_image = (ImageView) findViewById(R.id.hours_header_add_image);
		hours_header_comment_image = (ImageView) findViewById(R.id.hours_header_comment_image);
		hours_listview = (ListView) findViewById(R.id.hours_listview);
		hours_pro = (RelativeLayout) findViewById(R.id.hours_pro);
		hours_progress = (EasyProgress) findViewById(R.id.hours_progress);

		initHeader();

	}

	/**
	 * Inflates hours_header with no parent and adds it to the ListView before any adapter is set,
	 * which older Android ListView versions require for addHeaderView.
	 */
	private void initHeader() {
		View header= LayoutInflater.from(this).inflate(R.layout.hours_header, null);
		hours_header_start = (ImageView) header.findViewById(R.id.hours_header_start);
		hours_header_image = (ImageView) header.findViewById(R.id.hours_header_image);
		hours_header_intro_image = (ImageView) header.findViewById(R.id.hours_header_intro_image);
		hours_header_image1 = (ImageView) header.findViewById(R.id.hours_header_image1);
		hours_header_image2 = (ImageView) header.findViewById(R.id.hours_header_image2);
		hours_header_image3 = (ImageView) header.findViewById(R.id.hours_header_image3);
		hours_header_image4 = (ImageView) header.findViewById(R.id.hours_header_image4);
		hours_header_about_taici = (ImageView) header.findViewById(R.id.hours_header_about_taici);
		hours_header_about_image = (ImageView) header.findViewById(R.id.hours_header_about_image);
		hours_header_about_music = (ImageView) header.findViewById(R.id.hours_header_about_music);
		hours_header_title = (TextView) header.findViewById(R.id.hours_header_title);
		hours_header_longs = (TextView) header.findViewById(R.id.hours_header_longs);
		hours_header_ratingcount = (TextView) header.findViewById(R.id.hours_header_ratingcount);
		hours_header_score = (TextView) header.findViewById(R.id.hours_header_score);
		horus_header_director = (TextView) header.findViewById(R.id.horus_header_director);
		horus_header_staring = (TextView) header.findViewById(R.id.horus_header_staring);
		hours_header_aobut_count = (TextView) header.findViewById(R.id.hours_header_aobut_count);
		hours_header_about_title = (TextView) header.findViewById(R.id.hours_header_about_title);
		hours_header_about_intro = (TextView) header.findViewById(R.id.hours_header_about_intro);
		hours_header_comment_title = (TextView) header.findViewById(R.id.hours_header_comment_title);
		hours_header_partcomment = (TextView) header.findViewById(R.id.hours_header_partcomment);
		hours_header_ratingbar = (RatingBar) header.findViewById(R.id.hours_header_ratingbar);
		hours_header_intro_layout = (LinearLayout) header.findViewById(R.id.hours_header_intro_layout);
		hours_header_intro_1 = (TextView) header.findViewById(R.id.hours_header_intro_1);
		hours_header_intro_2 = (TextView) header.findViewById(R.id.hours_header_intro_2);
		hours_header_juzhao_layout = (LinearLayout) header.findViewById(R.id.hours_header_juzhao_layout);
		hours_header_about = (LinearLayout) header.findViewById(R.id.hours_header_about);
		hours_header_nodata = (LinearLayout) header.findViewById(R.id.hours_header_nodata);
		hours_header_havedata = header.findViewById(R.id.hours_header_havedata);
		hours_listview.addHeaderView(header);
	}
	
	/**
	 * Runs only from onPostExecute when Net is true, so every field it reads holds the parsed
	 * server values; it fills the header and sets every header listener in one pass.
	 */
	private void initHeaderData() {
		//图片
		imageLoader.loadImage(hours24cinemaposterurl,hours_header_image,true);
		//影片信息
		hours_header_title.setText(Html.fromHtml(title));
		// Runtime in minutes inside parentheses, e.g. "120" shows as "(120分钟)".
		hours_header_longs.setText("("+itemruntime+"分钟)");
		if (!itemratingaverage.equals("")) {
			// The score is halved for the bar, e.g. "8.6" sets a rating of 4.3.
			float star=Float.parseFloat(itemratingaverage);
			hours_header_ratingbar.setRating(star/2.0f);
		}else {
			hours_header_ratingbar.setRating(0.0f);
		}
		hours_header_ratingcount.setText("（"+itemratingcount+"人评分）");
		hours_header_score.setText(itemratingaverage+"分");
		horus_header_director.setText(directors);
		horus_header_staring.setText(casts);
		hours_header_intro_1.setText(Html.fromHtml(itemsummary));
		hours_header_intro_2.setText(Html.fromHtml(itemsummary));
		// An empty summary hides the whole intro block, so its expand toggle cannot be reached.
		if (itemsummary.equals("")) {
			hours_header_intro_layout.setVisibility(View.GONE);
		}
		// Tag "0" means collapsed, with intro_1 and the down arrow shown; each tap flips to "1"
		// with intro_2 and the up arrow, and back. Both text views hold the same summary.
		hours_header_intro_layout.setTag("0");
		hours_header_intro_layout.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				if (hours_header_intro_layout.getTag().equals("0")) {
					hours_header_intro_layout.setTag("1");
					hours_header_intro_1.setVisibility(View.GONE);
					hours_header_intro_2.setVisibility(View.VISIBLE);
					hours_header_intro_image.setImageResource(R.drawable.up1);
				}else {
					hours_header_intro_layout.setTag("0");
					hours_header_intro_1.setVisibility(View.VISIBLE);
					hours_header_intro_2.setVisibility(View.GONE);
					hours_header_intro_image.setImageResource(R.drawable.down1);
				}
			}
		});
		//剧照
		if (images==null) {
			images=new String[0];
		}
		if (images.length==0) {
			hours_header_juzhao_layout.setVisibility(View.GONE);
		}else {
			hours_header_juzhao_layout.setVisibility(View.VISIBLE);
			hours_header_juzhao_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Hours.this,DetailStill.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				}
			});
			
			// Only the first four stills fill the four slots, so further URLs are not shown in the
			// header; each slot shows its placeholder drawable until the loader replaces it.
			for (int i = 0; i < images.length; i++) {
				if (i==0) {
					hours_header_image1.setImageResource(R.drawable.b1);
					imageLoader.loadImage(images[i],hours_header_image1,true);
				}else if (i==1) {
					hours_header_image2.setImageResource(R.drawable.b2);
					imageLoader.loadImage(images[i],hours_header_image2,true);
				}else if (i==2) {
					hours_header_image3.setImageResource(R.drawable.b3);
					imageLoader.loadImage(images[i],hours_header_image3,true);
				}else if (i==3) {
					hours_header_image4.setImageResource(R.drawable.b4);
					imageLoader.loadImage(images[i],hours_header_image4,true);
				}
			}
		}
		
		//相关内容
		
		if (allcontentList.size()>0) {
			// Shortens the stored intro in place, so later readers of this map, including the
			// FindTaici extras, get the cut text; e.g. a 45-character intro becomes its first 30
			// characters plus "...", 33 characters in all.
			if (allcontentList.get(0).get("intro")!=null&&allcontentList.get(0).get("intro").toString().length()>30) {
				allcontentList.get(0).put("intro", allcontentList.get(0).get("intro").toString().substring(0, 30)+"...");
			}
			hours_header_about.setVisibility(View.VISIBLE);
			hours_header_aobut_count.setText("相关内容  ( "+movieallcontentscount+" )");
			hours_header_about.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With exactly one related item the tap opens the screen for its type
					// directly; a type outside the seven handled below starts nothing.
					if (!movieallcontentscount.equals("1")) {
						Intent intent = new Intent(Hours.this,DetailMainAbout3.class);
						intent.putExtra("tid", tid);
						intent.putExtra("title", title);
						intent.putExtra("original_title", original_title);
						startActivity(intent);
					} else {
						if (allcontentList.get(0).get("type").toString().equals("threadarticle")) {
							// 文章
							Intent intent = new Intent(Hours.this,FindWenzhang.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							startActivity(intent);
						} else if(allcontentList.get(0).get("type").toString().equals("acinecism")) {
							// 影评
							Intent intent = new Intent(Hours.this,FindYingping.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							startActivity(intent);
						} else if(allcontentList.get(0).get("type").toString().equals("threadgallery")) {
							// 画报
							Intent intent = new Intent(Hours.this,FindHuabao.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							startActivity(intent);
						} else if(allcontentList.get(0).get("type").toString().equals("threadmusic")) {
							// 音乐
							Intent intent = new Intent(Hours.this,FindYinyue.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							startActivity(intent);
						} else if(allcontentList.get(0).get("type").toString().equals("movielines")) {
							// 台词
							Intent intent = new Intent(Hours.this,FindTaici.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							intent.putExtra("formhash", formhash);
							// Line items are the only type that passes subject, intro, isliked and
							// image along with tid, plus the page's formhash.
							intent.putExtra("subject", allcontentList.get(0).get("subject").toString());
							intent.putExtra("intro", allcontentList.get(0).get("intro").toString());
							intent.putExtra("isliked", allcontentList.get(0).get("isliked").toString());
							intent.putExtra("image", allcontentList.get(0).get("image").toString());
							startActivity(intent);
						} else if(allcontentList.get(0).get("type").toString().equals("threadvideo")) {
							// 电影视频
							Intent intent = new Intent(Hours.this,FindDianying.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							startActivity(intent);
						} else if(allcontentList.get(0).get("type").toString().equals("movieclip")) {
							// 精彩片段
							Intent intent = new Intent(Hours.this,MovieClipDetail.class);
							intent.putExtra("tid", allcontentList.get(0).get("tid").toString());
							startActivity(intent);
						}
					}
				}
			});
			
			// Fills the preview by type: articles, reviews, galleries, videos and clips show
			// subject and intro as HTML, music shows its image and subject, and lines show only
			// the intro beside the lines icon. Every branch hides the shared preview image;
			// collection and channel entries match no branch and keep the layout defaults.
			if (allcontentList.get(0).get("type").toString().equals("threadarticle")) {
				hours_header_about_image.setVisibility(View.GONE);
				hours_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				hours_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
			} else if(allcontentList.get(0).get("type").toString().equals("acinecism")) {
				hours_header_about_image.setVisibility(View.GONE);
				hours_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				hours_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
			} else if(allcontentList.get(0).get("type").toString().equals("threadgallery")) {
				hours_header_about_image.setVisibility(View.GONE);
				hours_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				hours_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
			} else if(allcontentList.get(0).get("type").toString().equals("threadmusic")) {
				hours_header_about_image.setVisibility(View.GONE);
				hours_header_about_music.setVisibility(View.VISIBLE);
				hours_header_about_music.setImageResource(R.drawable.empty_photo);
				imageLoader.loadImage(allcontentList.get(0).get("image").toString(),hours_header_about_music,true);
				hours_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				hours_header_about_intro.setVisibility(View.GONE);
			} else if(allcontentList.get(0).get("type").toString().equals("movielines")) {
				hours_header_about_taici.setVisibility(View.VISIBLE);
				hours_header_about_image.setVisibility(View.GONE);
				hours_header_about_title.setVisibility(View.GONE);
				hours_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
			} else if(allcontentList.get(0).get("type").toString().equals("threadvideo")||allcontentList.get(0).get("type").toString().equals("movieclip")) {
				hours_header_about_image.setVisibility(View.GONE);
				hours_header_about_title.setText(Html.fromHtml(allcontentList.get(0).get("subject").toString()));
				hours_header_about_intro.setText(Html.fromHtml(allcontentList.get(0).get("intro").toString()));
			}
		}else {
			hours_header_about.setVisibility(View.GONE);
		}
		
		//评论数量
		
		hours_header_partcomment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This and the comment icon open CommentList with "part" and an empty showkey; the
				// return row and the footer button pass tid only.
				Intent intent = new Intent(Hours.this,CommentList.class);
				intent.putExtra("tid", tid);
				intent.putExtra("part", "part");
				intent.putExtra("showkey", "");
				startActivity(intent);
			}
		});
		
		// Three places show the same reply total, all taken from the one replies string.
		hours_header_comment_title.setText("讨论  ( "+replies+" )");
		hours_header_like_count.setText(liketimes);
		hours_header_add_count.setText(collections);
		hours_header_comment_count.setText(replies+"条评论");
		
		// 判断是否已喜欢过，显示不同图标
		if (isliked.equals("1")) {
			hours_header_like_image
					.setImageResource(R.drawable.salon_liked);
			// The icon's tag, not the isliked field, is what the click handler reads from now on,
			// so the two can differ once the user taps.
			hours_header_like_image.setTag("1");
		} else {
			hours_header_like_image.setImageResource(R.drawable.salon_like);
			hours_header_like_image.setTag("0");
		}
		
		
		
		// 喜欢按钮
		hours_header_like_image
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 获取已保存的UID
						SharedPreferences userinfo = getSharedPreferences(
								"userinfo", MODE_PRIVATE);
						// uid comes from the "userinfo" preferences; empty means not logged in, so
						// the tap opens Login and leaves the icon and count unchanged.
						String uid = userinfo.getString("uid", "");
						// 如果用户未登录，弹出登陆界面
						if (uid.equals("")) {
							Intent intent = new Intent(Hours.this, Login.class);
							startActivity(intent);
						} else {
							// Offline taps only show the network prompt and return before the icon
							// or count changes.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(Hours.this);
								return;
							}
							// 判断是否已点击“喜欢”

							// 如果已喜欢过
							if (hours_header_like_image.getTag().toString()
									.equals("1")) {
								hours_header_like_image
										.setImageResource(R.drawable.salon_like);
								hours_header_like_image.setTag("0");

								// Works from the number shown rather than the liketimes field,
								// e.g. "13" becomes 12; this local shadows the field of the same
								// name.
								int liketimes = Integer
										.parseInt(hours_header_like_count
												.getText().toString()) - 1;
								hours_header_like_count.setText(liketimes + "");
								// 执行网络操作移除“喜欢”
								if (commonUtil.isNetworkAvailable()) {
									// The argument is the state before the tap: "1" (was liked)
									// asks the server to remove the like, "0" asks it to add one.
									// The icon and count have already changed by now.
									new HoursDoLike().execute("1");
								}
							} else {// 如果没有喜欢过
								hours_header_like_image
										.setImageResource(R.drawable.salon_liked);
								hours_header_like_image.setTag("1");

								// e.g. "12" becomes 13; the counter holds plain digits because it
								// is only set from liketimes and by these handlers.
								int liketimes = Integer
										.parseInt(hours_header_like_count
												.getText().toString()) + 1;
								hours_header_like_count.setText(liketimes + "");

								// 执行网络操作添加“喜欢”
								if (commonUtil.isNetworkAvailable()) {
									new HoursDoLike().execute("0");
								}
							}
						}

					}
				});
		hours_header_return_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the full comment list with only the thread id.
						Intent intent = new Intent(Hours.this, CommentList.class);
						intent.putExtra("tid", tid);
						startActivity(intent);
					}
				});
		
		hours_header_comment_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Hours.this, CommentList.class);
				intent.putExtra("tid", tid);
				intent.putExtra("part", "part");
				intent.putExtra("showkey", "");
				startActivity(intent);
			}
		});
		
		hours_header_add_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// JoinTheYingdan receives only the thread id.
				Intent intent = new Intent(Hours.this,JoinTheYingdan.class);
				intent.putExtra("tid", tid);
				startActivity(intent);
			}
		});
		
		hours_header_cache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// DoSave gets the 24-hour video URL together with the moviedata image, not the
				// 24-hour poster, and the title.
				new DoSave(Hours.this, hours24cinemavideourl, image, title);
			}
		});
		
		hours_header_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shares the title, the first comment's text, the poster URL and a thread link
				// built as SERVER_IP plus forum.php?mod=viewthread&tid= and the tid.
				new SharePopup(Hours.this, title, message,hours24cinemaposterurl, CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid);
			}
		});
		
		hours_header_start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Playback uses the 24-hour video URL and poster; the "zhuge" extra labels the
				// source as the 24-hour cinema.
				Intent intent = new Intent(Hours.this,VideoViewActivity2.class);
				intent.putExtra("url", hours24cinemavideourl);
				intent.putExtra("name", title);
				intent.putExtra("tid", tid);
				intent.putExtra("intro", message);
				intent.putExtra("image", hours24cinemaposterurl);
				intent.putExtra("zhuge", "24小时影院");
				startActivity(intent);
			}
		});
		
		hours_header_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// overridePendingTransition is called right after finish so the slide-out pair
				// applies to this close, the same pair onBackPressed uses.
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
	}

	/**
	 * Keeps the slide-out animation for the system back key as well.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}

	// 获取电影详情信息
	class GetDetail extends AsyncTask<String, String, String> {
		/**
		 * GetDetail loads the 24-hour cinema film in one GET: the thread fields, movie data,
		 * stills, up to five comments and the related-content list. Net is set false when the
		 * request returns null or when the reply lacks a field.
		 */
		private boolean Net = true;// 网络故障标记
		private int detailSize = 0;// 评论总条数

		/**
		 * Runs off the main thread and must not touch views; it writes the activity's fields for
		 * onPostExecute to read. The string passed on is always null, so success is carried by Net
		 * alone.
		 */
		@Override
		protected String doInBackground(String... arg0) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// All query values are in the URL itself, so params stays empty.
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=listhours24cinema&ac=getone&androidflag=1";

			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			// 网络故障
			if (json == null) {
				Net = false;
			} else {
				try {
					// Each getString, getJSONObject and getJSONArray below throws JSONException on
					// a missing key, which ends parsing and sets Net false; fields assigned before
					// that point keep their new values.
					JSONObject data = json.getJSONObject("data");

					tid = data.getString("tid");
					fid = data.getString("fid");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					replies = data.getString("replies");
					liketimes = data.getString("liketimes");
					collections = data.getString("collections");
					iscollected = data.getString("iscollected");
					isliked = data.getString("isliked");

					JSONObject moviedata = data.getJSONObject("moviedata");
					title = moviedata.getString("title");
					original_title = moviedata.getString("original_title");
					// Images, the poster and stills are relative paths made absolute with
					// SERVER_IP.
					image = CommonUtil.SERVER_IP + moviedata.getString("image");
					directors = moviedata.getString("directors");
					casts = moviedata.getString("casts");
					trailerurl = moviedata.getString("trailerurl");
					pubdate = moviedata.getString("pubdate");
					movieshowflag = moviedata.getString("movieshowflag");
					movieshowurl = moviedata.getString("movieshowurl");
					isonline = moviedata.getString("isonline");
					itemratingaverage = moviedata
							.getString("itemratingaverage");
					itemratingcount = moviedata.getString("itemratingcount");
					itemsummary = moviedata.getString("itemsummary");
					itemruntime = moviedata.getString("itemruntime");
					hours24cinemavideourl = data.getString("hours24cinemavideourl");
					hours24cinemaposterurl = CommonUtil.SERVER_IP+data.getString("hours24cinemaposterurl");

					// 获取剧照
					JSONArray moviepicslist = data.getJSONArray("moviepicslist");
					// Sized from the reply, so images.length equals the number of stills the
					// server sent, zero included.
					images = new String[moviepicslist.length()];
					for (int i = 0; i < moviepicslist.length(); i++) {
						JSONObject c = moviepicslist.getJSONObject(i);
						images[i] = CommonUtil.SERVER_IP + c.getString("image");
					}

					// 获取精彩评论
					JSONArray details = data.getJSONArray("details");
					// detailSize counts every returned comment while the loop reads at most five;
					// e.g. 12 comments give message from the first, four rows in mapList, and the
					// footer button in onPostExecute since 12 > 5.
					detailSize = details.length();

					for (int i = 0; i < details.length()&&i<5; i++) {
						JSONObject d = details.getJSONObject(i);

						// 第一条
						if (page == 1 && i == 0) {
							message = d.getString("message");
							first_pid = d.getString("pid");
							first_tid = d.getString("tid");
							first_fid = d.getString("fid");
						} else {// 其余评论
							// Rows are tagged from=detail and get an avatar URL that
							// CommonUtil.getImageUrl builds from authorid at size "middle".
							Map<String, Object> map = new HashMap<String, Object>();

							map.put("from", "detail");
							map.put("message", d.get("message"));
							map.put("author", d.get("author"));
							map.put("dateline", d.get("dateline"));
							map.put("authorid", d.get("authorid"));
							map.put("authorimage", commonUtil.getImageUrl(d
									.get("authorid").toString(), "middle"));
							map.put("pid", d.get("pid"));
							map.put("tid", d.get("tid"));
							map.put("fid", d.get("fid"));
							map.put("liketimes", d.get("liketimes"));
							map.put("isliked", d.get("isliked"));
							map.put("commentcount", d.get("commentcount"));

							mapList.add(map);
						}

					}
					
					// A fresh list replaces the previous one before filling, so each run starts
					// with no related items.
					allcontentList=new ArrayList<Map<String, Object>>();
					movieallcontentscount=data.getString("movieallcontentscount");
					JSONArray movieallcontentslist = data.getJSONArray("movieallcontentslist");
					// Every entry is added, even one whose type has no branch below, in which case
					// its map holds only type.
					for (int i = 0; i < movieallcontentslist.length(); i++) {
						JSONObject c = movieallcontentslist.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", c.get("type"));
						JSONObject itemdata=c.getJSONObject("itemdata");
						
						// Each type copies its own keys from itemdata; the header preview and
						// click handler read type, tid, subject, intro, isliked and image, so
						// those keys must be filled for the types they handle.
						if (c.getString("type").equals("threadarticle")) {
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
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						} else if(c.getString("type").equals("acinecism")) {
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
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						} else if(c.getString("type").equals("threadgallery")) {
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("imagecount", itemdata.get("imagecount"));
							// Gallery image URLs are joined into one string, each prefixed and
							// followed by a comma; e.g. two entries give
							// SERVER_IP+u1,SERVER_IP+u2, with a trailing comma.
							JSONArray imagelist=itemdata.getJSONArray("imagelist");
							String imageUrl="";
							for (int j = 0; j < imagelist.length(); j++) {
								imageUrl+=CommonUtil.SERVER_IP+imagelist.getJSONObject(j).getString("url")+",";
							}
							map.put("imageurl", imageUrl);
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						} else if(c.getString("type").equals("movielines")) {
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						} else if(c.getString("type").equals("threadmusic")) {
							map.put("tid", itemdata.get("tid"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("author", itemdata.get("author"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("special", itemdata.get("special"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("musicurl", itemdata.get("musicurl"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						} else if(c.getString("type").equals("threadvideo")||c.getString("type").equals("movieclip")) {
							//电影视频和视频精彩片段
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
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("videourl", itemdata.get("videourl"));
							map.put("message", itemdata.get("message"));
							map.put("movietid", itemdata.get("movietid"));
						} else if(c.getString("type").equals("collection")) {
							//专题
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("desc", itemdata.get("desc"));
						} else if(c.getString("type").equals("channel")) {
							//频道
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("desc", itemdata.get("desc"));
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
						}
						
						allcontentList.add(map);
					}
					
					// Reached only when every key parsed, so Net stays true.
					return null;
				} catch (JSONException e) {
					e.printStackTrace();
					Net = false;
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground; it always hides both loading views, then
		 * either builds the page or shows the network prompt.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			hours_progress.setVisibility(View.GONE);
			if (hours_pro.getVisibility() == View.VISIBLE) {
				hours_pro.setVisibility(View.GONE);
			}

			// Net is false when no JSON came back or when parsing threw partway, and then the
			// header is not built from the fields set before that point.
			if (Net) {
				initHeaderData();
				detailAdapter = new DetailAdapter(Hours.this, mapList,formhash, "24小时电影");
				hours_listview.setAdapter(detailAdapter);

				// The footer appears only when the reply held more than five comments, the most
				// the header list shows.
				if (detailSize > 5) {
					// An existing footer is only retitled, so repeated successful loads never add
					// a second one.
					if (null != detail_main_more_btn) {
						detail_main_more_btn_textView.setText("查看全部"+replies+"条讨论");
					} else {
						detail_main_more_btn = LayoutInflater.from(Hours.this).inflate(R.layout.detail_main_more_btn,null);
	
						detail_main_more_btn_textView = (TextView) detail_main_more_btn.findViewById(R.id.dmmb_textView);
						detail_main_more_btn_textView.setText("查看全部"+replies+"条讨论");
						detail_main_more_btn_textView.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								//添加诸葛统计事件
								ZhugeSDK.getInstance().onEvent(Hours.this, "V3.1_影片详情页点击更多按钮");
								
								Intent intent = new Intent(Hours.this,CommentList.class);
								intent.putExtra("tid", tid);
								startActivity(intent);
							}
						});
						// Added once; later loads reuse this view through the branch above.
						hours_listview.addFooterView(detail_main_more_btn);
					}
				}
			} else {
				// On failure only CommonUtil's network prompt is shown; the header stays as
				// inflated, without listeners.
				CommonUtil.setNetworkMethod(Hours.this);
			}
		}

	}

	// 执行“喜欢”或“不喜欢”
	class HoursDoLike extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Sends one like change for tid with formhash: "0" builds op=like and any other value
			// op=shield. The reply is not read, so the icon and count set by the click handler
			// stay as they are whatever the server answers.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";
			// 如果是添加喜欢
			if (arg0[0].equals("0")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				// 如果是删除喜欢
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=shield&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}

			jp.makeHttpRequest(url, "GET", params);

			return null;
		}

	}
	/**
	 * Hides the progress view if it is still showing when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (hours_progress!=null&&hours_progress.getVisibility()==View.VISIBLE) {
			hours_progress.setVisibility(View.GONE);
		}
	}

}
