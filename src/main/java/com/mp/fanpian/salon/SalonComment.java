/*
 * Shows one forum thread as a list: the opening post fills a header view, and the replies are rows
 * that load one page at a time. From here the user can like, reply to, share, delete or report the
 * thread. GetSalonCommentData fetches a page into the shared fields and mapList, and onPostExecute
 * pushes them into the header and the SalonCommentAdapter. A reply is two chained tasks:
 * GetHidden1 loads the reply-form fields for the post in pid, and only then does DoSubmit1 post
 * the text and append a local row. Locally appended rows are counted in returnCommentCount so the
 * next page load can drop them before appending server rows.
 */
package com.mp.fanpian.salon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.LikesUser;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoRefresh;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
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

public class SalonComment extends SwipeBackActivity implements DragListViewNoRefresh.OnRefreshLoadingMoreListener 
{
	private ProgressDialog pd;
	
	/**
	 * Created in onCreate before any task runs; every background task sends its requests through
	 * this parser.
	 */
	private JSONParser jp;
	
	private CommonUtil commonUtil = new CommonUtil(SalonComment.this);
	
	private DragListViewNoRefresh salon_comment_listview;
	
	private SalonCommentAdapter salonCommentAdapter;
	
	/**
	 * Mode passed to GetSalonCommentData: DRAG_INDEX reloads from page 1 and rebuilds the header,
	 * while DRAG_MORE (below) appends the next page.
	 */
	private int DRAG_INDEX = 1;
	
	private int DRAG_MORE = 2;
	
	/**
	 * Last page requested. GetSalonCommentData changes it before sending the request and steps it
	 * back by one when a DRAG_MORE load fails.
	 */
	private int page = 1;
	
	/**
	 * Rebuilt from the "threadlikers" array on every load, one uid/username map per liker.
	 */
	private List<Map<String, String>> likeList = new ArrayList<Map<String, String>>();
	
	/**
	 * Rows parsed by the latest fetch. On page 1 it never holds the opening post. The field is
	 * replaced by a new list on each fetch, and on DRAG_INDEX that list becomes the adapter's
	 * mList.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	
	private TextView salon_comment_title;

	private ImageView salon_comment_back;
	
	private ImageView salon_comment_more;
	
	private String tid = "";
	
	/**
	 * Paging flag from the server; the value "0" makes every completion path call
	 * onLoadMoreComplete(true).
	 */
	private String nextpage = "";
	
	/**
	 * Token taken from the thread load and refreshed by GetHidden1; the like, delete and reply
	 * requests all send it.
	 */
	private String formhash = "";
	
	private String liketimes = "";
	
	private String fid = "";
	
	// 点击指定回复
	private String pid = "";
	
	private String ruid = "";
	
	/**
	 * The fields from here to subject describe the opening post and thread totals, and are
	 * overwritten by each GetSalonCommentData response.
	 */
	private String rpid = "";
	
	private String rusername = "";
	
	private String replies = "";
	
	private String isliked = "";
	
	private String authorid = "";
	
	private String author = "";
	
	private String dateline = "";
	
	private String subject = "";
	
	private String message = "";
	
	/**
	 * Pid of the first entry on page 1. Opening the input box or finishing the first load copies
	 * it into pid, so a plain reply targets the opening post.
	 */
	private String first_pid = "";
	
	private String uid = "";
	
	private String username = "";
	
	private String noticetype = "";
	
	private String noticeid = "";
	
	/**
	 * Absolute URL of the opening post's first attachment, or empty when it has none. pwidth and
	 * pheight are that attachment's size, kept as strings.
	 */
	private String image = "";
	
	private String pwidth = "";
	
	private String pheight = "";
	
	private int state = 1;
	
	/**
	 * Number of rows appended locally (DoSubmit1 or onActivityResult) since the last server load;
	 * a DRAG_MORE load removes that many rows from the end of the list.
	 */
	private int returnCommentCount = 0;
	
	// 当有评论返回时
	private boolean returnState = false;
	
	// 分享信息
	private String scname = "";
	private String scdesc = "";
	private String scicon = "";
	private String scctid = "";
	
	/**
	 * True until the first successful DRAG_INDEX load; initHeaderData uses it to set the reply
	 * target and, if requested, open the keyboard only once.
	 */
	private boolean firstLoad = true;
	
	// 点击评论后
	private String posttime = "";
	private String noticeauthor = "";
	private String noticetrimstr = "";
	private String noticeauthormsg = "";
	private String reppid = "";
	private String reppost = "";
	
	///////////////////头部控件//////////////////////////
	
	private LinearLayout salon_comment_header_topmessage;
	
	private RelativeLayout salon_comment_header_like_layout;
	
	private TextView salon_comment_header_like_count;
	
	private EasyProgress salon_comment_progress;
	
	private LinearLayout salon_comment_header_nodata;
	
	private LinearLayout salon_comment_header_title_like_layout;
	
	private ImageView salon_comment_header_photo;
	
	private ImageView salon_comment_header_title_like_image;
	
	private TextView salon_comment_header_author;
	
	private TextView salon_comment_header_time;
	
	private ImageView salon_comment_header_image;
	
	private TextView salon_comment_header_message;
	
	private TextView salon_comment_header_title_like_count;
	
	private TextView salon_comment_header_title_comment_count;
	
	private RelativeLayout salon_comment_header_alltalk;
	
	//////////////////////////////////////////////	
	
	private RelativeLayout salon_comment_say_layout;
	
	private EditText salon_comment_say_edit;
	
	private TextView salon_comment_say_submit;
	
	private RelativeLayout salon_comment_say_text;
	
	private RelativeLayout salon_comment_bottom_layout;
	
	private LinearLayout salon_comment_outside_layout;
	
	private RelativeLayout salon_comment_pro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Called before setContentView, so whatever it applies to the activity is in place before
		// the layout is inflated.
		CommonUtil.getNight(SalonComment.this);
		
		setContentView(R.layout.salon_comment);
		
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		
		jp = new JSONParser(SalonComment.this);
		
		initAttr();
		
		if (commonUtil.isNetworkAvailable()) 
		{
			new GetSalonCommentData(DRAG_INDEX).execute();
		}
	}
	
	/**
	 * Reads the launch extras and the stored login, finds the views and wires the back, input,
	 * submit and keyboard listeners, then builds the list header. The share extras are read only
	 * when "name" is present, and the notice extras only when "noticetype" is present; otherwise
	 * they stay empty and go into the request URL as empty values.
	 */
	private void initAttr()
	{
		if (getIntent().getStringExtra("name") != null) 
		{
			scname = getIntent().getStringExtra("name");
			scdesc = getIntent().getStringExtra("desc");
			scicon = getIntent().getStringExtra("icon");
			scctid = getIntent().getStringExtra("ctid");
		}
		
		tid = getIntent().getStringExtra("tid");

		uid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
		
		username = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
		
		if (getIntent().getStringExtra("noticetype") != null) 
		{
			noticetype = getIntent().getStringExtra("noticetype");
			noticeid = getIntent().getStringExtra("noticeid");
		}
		
		salon_comment_listview = (DragListViewNoRefresh) findViewById(R.id.salon_comment_listview);
		salon_comment_listview.setOnRefreshListener(SalonComment.this);
		
		salon_comment_back = (ImageView) findViewById(R.id.salon_comment_back);
		salon_comment_more = (ImageView) findViewById(R.id.salon_comment_more);
		
		salon_comment_pro = (RelativeLayout) findViewById(R.id.salon_comment_pro);
		salon_comment_progress = (EasyProgress) findViewById(R.id.salon_comment_progress);
		
		salon_comment_bottom_layout = (RelativeLayout) findViewById(R.id.salon_comment_bottom_layout);
		
		salon_comment_say_layout = (RelativeLayout) findViewById(R.id.salon_comment_say_layout);
		
		salon_comment_say_submit = (TextView) findViewById(R.id.salon_comment_say_submit);
		salon_comment_title = (TextView) findViewById(R.id.salon_comment_title);
		
		salon_comment_say_text = (RelativeLayout) findViewById(R.id.salon_comment_say_text);
		salon_comment_say_edit = (EditText) findViewById(R.id.salon_comment_say_edit);
		
		salon_comment_outside_layout = (LinearLayout) findViewById(R.id.salon_comment_outside_layout);
		
		salon_comment_back.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_内容评论页点击退出按钮");
				
				SalonComment.this.finish();
				SalonComment.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		// Tapping the placeholder swaps it for the edit box, clears any old text and shows the
		// keyboard.
		salon_comment_say_text.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_内容评论页点击我来说说按钮");
				
				salon_comment_say_text.setVisibility(View.GONE);
				
				salon_comment_say_edit.setText("");
				salon_comment_say_edit.setHint("我来说说");
				salon_comment_say_edit.setFocusable(true);
				salon_comment_say_edit.requestFocus();
				CommonUtil.showSoftKeyBoard(salon_comment_say_edit);
				
				// Makes a reply typed from the bottom bar go to the opening post rather than to a
				// previously chosen target.
				pid = first_pid;
				state = 1;
			}
		});
		
		// With no stored uid, the user is sent to Login. Blank or whitespace-only text shows a
		// toast. Otherwise GetHidden1 runs, and it starts DoSubmit1 itself once the form fields
		// arrive.
		salon_comment_say_submit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (uid.equals("")) 
				{
					startActivity(new Intent(SalonComment.this, Login.class));
				}
				else 
				{
					if (salon_comment_say_edit.getText().toString().trim().equals("")) 
					{
						Toast.makeText(SalonComment.this, "请输入内容后进行发送 ", Toast.LENGTH_SHORT).show();
					}
					else 
					{
						
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("发送内容", salon_comment_say_edit.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_内容评论页点击发送按钮", eventObject);
						
						if (commonUtil.isNetworkAvailable()) 
						{
							new GetHidden1().execute();
						}
					}
				}
			}
		});
		
		// Detects the soft keyboard from layout changes and keeps the placeholder bar and the edit
		// box in step with it.
		salon_comment_outside_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			@Override
			public void onGlobalLayout() 
			{
				// A gap of more than 100 pixels between the root view height and this layout's
				// height counts as the keyboard being open. For example, a root of 1920 and a
				// layout of 1100 leave 820, so the placeholder is hidden and the edit box gets
				// focus. When the gap closes, the placeholder shows again.
				if((salon_comment_outside_layout.getRootView().getHeight() - salon_comment_outside_layout.getHeight()) > 100)
				{
					if (salon_comment_say_text.getVisibility() == View.VISIBLE) 
					{
						salon_comment_say_text.setVisibility(View.GONE);
						salon_comment_say_edit.setFocusable(true);
						salon_comment_say_edit.requestFocus();
						CommonUtil.showSoftKeyBoard(salon_comment_say_edit);
					}
				}
				else 
				{
					if (salon_comment_say_text.getVisibility() == View.GONE) 
					{
						salon_comment_say_text.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		initHeader();
	}
	
	/**
	 * Inflates the header once and adds it to the list. It is added here, before any adapter is
	 * set in GetSalonCommentData or DoSubmit1, because older ListView versions reject
	 * addHeaderView after setAdapter. The "from" extra picks the layout: "salon" shows the top
	 * message and the more button, plus a SalonDetail link when noticeid is set; "movie" shows a
	 * DetailMain link. Any other value, or no value, shows neither.
	 */
	private void initHeader()
	{
		View view = LayoutInflater.from(SalonComment.this).inflate(R.layout.salon_comment_header, null);
		
		salon_comment_header_topmessage = (LinearLayout) view.findViewById(R.id.salon_comment_header_topmessage);
		salon_comment_header_like_layout = (RelativeLayout) view.findViewById(R.id.salon_comment_header_like_layout);
		salon_comment_header_like_count = (TextView) view.findViewById(R.id.salon_comment_header_like_count);
		salon_comment_header_nodata = (LinearLayout) view.findViewById(R.id.salon_comment_header_nodata);
		
		salon_comment_header_title_like_layout = (LinearLayout) view.findViewById(R.id.salon_comment_header_title_like_layout);
		salon_comment_header_photo = (ImageView) view.findViewById(R.id.salon_comment_header_photo);
		salon_comment_header_title_like_image = (ImageView) view.findViewById(R.id.salon_comment_header_title_like_image);
		salon_comment_header_author = (TextView) view.findViewById(R.id.salon_comment_header_author);
		salon_comment_header_time = (TextView) view.findViewById(R.id.salon_comment_header_time);
		salon_comment_header_image = (ImageView) view.findViewById(R.id.salon_comment_header_image);
		salon_comment_header_message = (TextView) view.findViewById(R.id.salon_comment_header_message);
		salon_comment_header_title_like_count = (TextView) view.findViewById(R.id.salon_comment_header_title_like_count);
		salon_comment_header_title_comment_count = (TextView) view.findViewById(R.id.salon_comment_header_title_comment_count);
		
		salon_comment_header_alltalk = (RelativeLayout) view.findViewById(R.id.salon_comment_header_alltalk);
		
		if (getIntent().getStringExtra("from") != null) 
		{
			if (getIntent().getStringExtra("from").equals("salon")) 
			{
				salon_comment_header_topmessage.setVisibility(View.VISIBLE);
				
				salon_comment_more.setVisibility(View.VISIBLE);
				
				if (!noticeid.equals("")) 
				{
					salon_comment_header_alltalk.setVisibility(View.VISIBLE);
					
					salon_comment_header_alltalk.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(SalonComment.this, SalonDetail.class);
							intent.putExtra("ctid", getIntent().getStringExtra("ctid"));
							intent.putExtra("noticetype", noticetype);
							intent.putExtra("noticeid", noticeid);
							startActivity(intent);
						}
					});
				}
			}
			else if (getIntent().getStringExtra("from").equals("movie")) 
			{
				salon_comment_header_alltalk.setVisibility(View.VISIBLE);
				
				salon_comment_header_alltalk.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(SalonComment.this, DetailMain.class);
						intent.putExtra("tid", getIntent().getStringExtra("tid"));
						intent.putExtra("noticetype", noticetype);
						intent.putExtra("noticeid", noticeid);
						startActivity(intent);
					}
				});
			}
		}
		
		salon_comment_listview.addHeaderView(view);
	}
	
	/**
	 * super.onBackPressed finishes the activity first, and the exit animation set afterwards
	 * replaces the default transition.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

		ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_内容评论页点击系统退出按钮");
		
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * Runs after each successful DRAG_INDEX load and copies the shared thread fields into the
	 * header views. The click listeners are set again on every refresh, each replacing the
	 * previous one.
	 */
	private void initHeaderData()
	{
		// mapList excludes the opening post, so a thread with no replies shows the empty-state
		// view.
		if (mapList.size() == 0) 
		{
			salon_comment_header_nodata.setVisibility(View.VISIBLE);
		}
		else 
		{
			salon_comment_header_nodata.setVisibility(View.GONE);
		}
		
		if (firstLoad) 
		{
			firstLoad = false;
			
			pid = first_pid;
			state = 1;
			
			// A non-null "showkey" extra opens the input box and keyboard on the first load only.
			if (getIntent().getStringExtra("showkey") != null) 
			{
				salon_comment_say_text.setVisibility(View.GONE);
				
				salon_comment_say_edit.setText("");
				salon_comment_say_edit.setHint("我来说说");
				salon_comment_say_edit.setFocusable(true);
				salon_comment_say_edit.requestFocus();
				CommonUtil.showSoftKeyBoard(salon_comment_say_edit);
				
				pid = first_pid;
				
				state = 1;
			}
		}
		
		salon_comment_header_photo.setImageResource(R.drawable.noavatar_small);
		ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(authorid, "middle"), salon_comment_header_photo, true);
		
		salon_comment_header_author.setText(author);
		salon_comment_header_time.setText(Html.fromHtml(dateline));
		
		// Only threads opened from "salon" change the title and show the attachment image; for
		// other sources the image view keeps its layout default.
		if (getIntent().getStringExtra("from") != null) 
		{
			if (getIntent().getStringExtra("from").equals("salon")) 
			{
				if (getIntent().getStringExtra("title") != null) 
				{
					salon_comment_title.setText(getIntent().getStringExtra("title"));
				}
				
				if (image.equals("")) 
				{
					salon_comment_header_image.setVisibility(View.GONE);
				}
				else 
				{
					salon_comment_header_image.setVisibility(View.VISIBLE);
					
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					
					// Scales the image to the screen width minus 40 pixels while keeping the
					// attachment's aspect ratio. For example, a 1080-pixel-wide screen and an
					// 800×600 attachment give a width of 1040 and a height of 1040 × 600 / 800 =
					// 780. Multiplying before dividing keeps the integer result exact to the
					// pixel.
					if (!pwidth.equals("")) 
					{
						int realwidth = Integer.parseInt(pwidth);
						int realheight = Integer.parseInt(pheight);
						
						ViewGroup.LayoutParams params = salon_comment_header_image.getLayoutParams();
						params.width = width - 40;
						params.height = (width - 40) * realheight / realwidth;
					}
					
					salon_comment_header_image.setImageResource(R.drawable.empty_photo);
					ImageLoader.getInstance().loadImage(image, salon_comment_header_image, true);
					
					salon_comment_header_image.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							commonUtil.imageBrower(0, new String[]{image});
						}
					});
					
					// When an image exists and the message is exactly this fixed text, the message
					// is cleared so only the image shows.
					if (message.equals("上传图片")) 
					{
						message = "";
					}
				}
			}
		}
		
		salon_comment_header_message.setText(Html.fromHtml(message));
		
		if (isliked.equals("1"))
		{
			salon_comment_header_title_like_image.setImageResource(R.drawable.comment_liked);
		}
		else 
		{
			salon_comment_header_title_like_image.setImageResource(R.drawable.comment_like);
		}
		salon_comment_header_title_like_count.setText(liketimes);
		salon_comment_header_title_comment_count.setText(replies);
		
		// Liking needs both network and a stored uid. Without a uid the user is sent to Login, and
		// without network the tap does nothing.
		salon_comment_header_title_like_layout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (commonUtil.isNetworkAvailable()) 
				{
					if (uid.equals("")) 
					{
						startActivity(new Intent(SalonComment.this, Login.class));
					}
					else 
					{
						new CommentDoLike().execute();
					}
				}
			}
		});
		
		// CommentDoLike later reads the number back from the title count view and rebuilds this
		// text from it.
		salon_comment_header_like_count.setText(liketimes + "人赞过");
		
		salon_comment_header_like_layout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_内容评论页点击赞过的人cell");
				
				Intent intent = new Intent(SalonComment.this, LikesUser.class);
				intent.putExtra("tid", tid);
				intent.putExtra("title", "赞过的人");
				
				startActivity(intent);
			}
		});
		
		salon_comment_more.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showMoreDialog();
			}
		});
	}
	
	/**
	 * When the stored uid differs from the one held here, for example after returning from Login,
	 * the thread is fetched again under the new login.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		String myid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
		
		if (!uid.equals(myid)) 
		{
			uid = myid;

			username = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
			
			if (commonUtil.isNetworkAvailable()) 
			{
				new GetSalonCommentData(DRAG_INDEX).execute();
			}
		}
		
		MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	/**
	 * A result code of 18 with a JSON string in the "jb" extra adds one comment row, counted as
	 * local exactly like a row added by DoSubmit1. A missing key throws a JSONException, and then
	 * nothing is added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 18 && data != null) 
		{
			JSONObject jb;
			try {
				jb = new JSONObject(data.getStringExtra("jb"));
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("message", jb.get("message"));
				map.put("author", jb.get("author"));
				map.put("dateline", jb.get("dateline"));
				map.put("authorid", jb.get("authorid"));
				map.put("authorphoto", jb.get("authorphoto"));
				map.put("pid", jb.get("pid"));
				map.put("tid", jb.get("tid"));
				map.put("fid", jb.get("fid"));
				map.put("isliked", jb.get("isliked"));
				map.put("liketimes", jb.get("liketimes"));
				map.put("rpid", jb.get("rpid"));
				map.put("ruid", jb.get("ruid"));
				map.put("rusername", jb.get("rusername"));
				map.put("rmessage", jb.get("rmessage"));
				map.put("commentcount", jb.get("commentcount"));
				
				salonCommentAdapter.mList.add(map);
				salonCommentAdapter.notifyDataSetChanged();
				
				if (salon_comment_header_nodata.getVisibility() == View.VISIBLE) 
				{
					salon_comment_header_nodata.setVisibility(View.GONE);
				}
				
				returnCommentCount = returnCommentCount + 1;
				
				returnState = true;
				
				// Positions count the header view at 0, so the target is taken one past the row
				// count to reach the end of the list.
				salon_comment_listview.smoothScrollToPosition(salonCommentAdapter.mList.size()+1);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Right after a local comment, one load-more call is answered from nextpage without fetching,
	 * and returnState is cleared. The following call fetches the next page.
	 */
	@Override
	public void onLoadMore() 
	{
		if (returnState) 
		{
			returnState = false;
			
			if (nextpage.equals("0")) 
			{
				salon_comment_listview.onLoadMoreComplete(true);
			}
			else 
			{
				salon_comment_listview.onLoadMoreComplete(false);
			}
		}
		else 
		{
			new GetSalonCommentData(DRAG_MORE).execute();
		}
	}

	
	
	/**
	 * 
	 * 异步获取数据
	 */
	class GetSalonCommentData extends AsyncTask<String, String, String>
	{
		/**
		 * False only when the parser returned no JSON. A response that fails to parse leaves it
		 * true, so whatever was parsed before the error is still shown.
		 */
		boolean Net = true;
		
		private int index = 0;
		
		public GetSalonCommentData(int index)
		{
			this.index = index;
		}
		
		
		@Override
		protected String doInBackground(String... arg0) 
		{
			// The page number changes before the request, so a failed DRAG_MORE must undo the
			// increment (see the catch block and onPostExecute).
			if (index == DRAG_INDEX) 
			{
				page = 1;
			}
			else 
			{
				page = page + 1;
			}
			
			mapList = new ArrayList<Map<String,Object>>();
			likeList = new ArrayList<Map<String,String>>();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid=" + tid + "&androidflag=1&noticeid=" + noticeid + "&noticetype=" + noticetype + "&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			
			if (json == null)
			{
				Net = false;
			}
			else 
			{
				try 
				{
					JSONObject data = json.getJSONObject("data");
					
					// Read with get().toString(), so both a numeric and a string value compare
					// correctly against "0".
					nextpage = data.get("nextpage").toString();
					
					formhash = data.getString("formhash");
					liketimes = data.getString("liketimes");
					fid = data.getString("fid");
					replies = data.getString("replies");
					isliked = data.getString("isliked");
					authorid = data.getString("authorid");
					author = data.getString("author");
					dateline = data.getString("dateline");
					subject = data.getString("subject");
					
					JSONArray threadlikers = data.getJSONArray("threadlikers");
					
					for (int i = 0; i < threadlikers.length(); i++)
					{
						JSONObject c = threadlikers.getJSONObject(i);
						
						Map<String, String> map = new HashMap<String, String>();
						
						map.put("uid", c.getString("uid"));
						map.put("username", c.getString("username"));
						
						likeList.add(map);
					}
					
					JSONArray details = data.getJSONArray("details");
				
					for (int i = 0; i < details.length(); i++) 
					{
						JSONObject c = details.getJSONObject(i);
						
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("message", c.get("message"));
						map.put("author", c.get("author"));
						map.put("dateline", c.get("dateline"));
						map.put("authorid", c.get("authorid"));
						map.put("authorphoto", commonUtil.getImageUrl(c.getString("authorid"), "middle"));
						map.put("pid", c.get("pid"));
						map.put("tid", c.get("tid"));
						map.put("fid", c.get("fid"));
						map.put("isliked", c.get("isliked"));
						map.put("liketimes", c.get("liketimes"));
						map.put("rpid", c.get("rpid"));
						map.put("ruid", c.get("ruid"));
						map.put("rusername", c.get("rusername"));
						map.put("rmessage", c.get("rmessage"));
						map.put("commentcount", c.get("commentcount"));
						
						// The first entry of page 1 is the opening post. It sets first_pid,
						// message and the image fields instead of becoming a row, so on page 2 and
						// later every entry becomes a row.
						if (page == 1 && i == 0) 
						{
							first_pid = c.getString("pid");
							
							message = c.getString("message");
							
							// An empty attachment list is detected by its JSON text "[]", and only
							// the first attachment is used. When there is none, pwidth and pheight
							// keep their old values, but the empty image hides the view anyway.
							if (!c.get("attachments").toString().equals("[]")) 
							{
								JSONObject Object0 = c.getJSONArray("attachments").getJSONObject(0);
								
								image = CommonUtil.SERVER_IP + Object0.getString("url");
								
								pwidth = Object0.getString("width");
								
								pheight = Object0.getString("height");
							}
							else 
							{
								image = "";
							}
						}
						else 
						{
							mapList.add(map);
						}
					}
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					// The page is stepped back only when nothing was parsed, so a partly parsed
					// page still counts as loaded.
					if (index == DRAG_MORE && mapList.isEmpty()) 
					{
						page = page - 1;
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// The progress view is hidden on success and failure alike.
			salon_comment_progress.setVisibility(View.GONE);
			
			if (Net) 
			{
				// A reload fades out the loading cover and fades in the list the first time, then
				// swaps the adapter data and resets the paging footer.
				if (index == DRAG_INDEX) 
				{
					initHeaderData();
					
					if (salon_comment_pro.getVisibility() == View.VISIBLE) 
					{
						Animation animation = AnimationUtils.loadAnimation(SalonComment.this, R.anim.alpha_have_none);
						salon_comment_pro.setAnimation(animation);
						salon_comment_pro.startAnimation(animation);
						salon_comment_pro.setVisibility(View.GONE);
					}
					
					if (salon_comment_listview.getVisibility() == View.GONE) 
					{
						Animation animation = AnimationUtils.loadAnimation(SalonComment.this, R.anim.alpha_none_have);
						salon_comment_listview.setAnimation(animation);
						salon_comment_listview.startAnimation(animation);
						salon_comment_listview.setVisibility(View.VISIBLE);
					}
					
					// The adapter is created once, with the formhash of the first load, or of the
					// reply form when a comment was posted before any load succeeded. Later
					// refreshes only replace mList.
					if (salonCommentAdapter == null) 
					{
						salonCommentAdapter = new SalonCommentAdapter(SalonComment.this, mapList, formhash);
						salon_comment_listview.setAdapter(salonCommentAdapter);
					}
					else 
					{
						salonCommentAdapter.mList = mapList;
						salonCommentAdapter.notifyDataSetChanged();
						// The fresh list holds no locally appended rows, so the local count starts
						// again at zero.
						returnCommentCount = 0;
					}
					
					salon_comment_listview.onRefreshComplete();
					
					if (nextpage.equals("0")) 
					{
						salon_comment_listview.onLoadMoreComplete(true);
					}
					else 
					{
						salon_comment_listview.onLoadMoreComplete(false);
					}
				}
				else 
				{
					// Local rows sit at the end of mList, so the loop pops them before the server
					// page is appended. For example, 20 server rows plus 2 local ones (22) shrink
					// back to 20, and then the next page's rows are added.
					if (returnCommentCount > 0) 
					{
						for (int i = 0; i < returnCommentCount; i++) 
						{
							salonCommentAdapter.mList.remove(salonCommentAdapter.mList.size() - 1);
						}
						returnCommentCount = 0;
					}
					
					salonCommentAdapter.mList.addAll(mapList);
					salonCommentAdapter.notifyDataSetChanged();
					
					if (nextpage.equals("0")) 
					{
						salon_comment_listview.onLoadMoreComplete(true);
					}
					else 
					{
						salon_comment_listview.onLoadMoreComplete(false);
					}
				}
			}
			else 
			{
				// On a network failure only a DRAG_MORE load steps the page back and reopens the
				// footer. A failed reload leaves the list as it was.
				if (index == DRAG_MORE) 
				{
					page = page - 1;
					salon_comment_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(SalonComment.this);
			}
		}
	}
	
	
	/**
	 *  异步处理 点赞
	 */
	class CommentDoLike extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0) 
		{
			String url = "";
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			if (isliked.equals("0")) 
			{
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp&op=like&tid=" + tid + "&formhash=" + formhash + "&androidflag=1";
			}
			else 
			{
				url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikecp&op=unlike&tid=" + tid + "&formhash=" + formhash + "&androidflag=1";
			}
			
			jp.makeHttpRequest(url, "GET", params);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if (isliked.equals("1")) 
			{
				isliked = "0";
				// The count is parsed from the view's own text, so it tracks earlier taps without
				// a reload. For example, "12" while liked becomes "11" and the icon switches to
				// the unliked image.
				salon_comment_header_title_like_count.setText(Integer.parseInt(salon_comment_header_title_like_count.getText().toString()) - 1 + "");
				salon_comment_header_title_like_image.setImageResource(R.drawable.comment_like);
			}
			else 
			{
				isliked = "1";
				salon_comment_header_title_like_count.setText(Integer.parseInt(salon_comment_header_title_like_count.getText().toString()) + 1 + "");
				salon_comment_header_title_like_image.setImageResource(R.drawable.comment_liked);
			}
			
			salon_comment_header_like_count.setText(salon_comment_header_title_like_count.getText().toString() + "人赞过");
		}
	}
	
	/**
	 * 
	 * 异步处理 删除
	 */
	class DoDelete extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("submitdelete", "1"));
			
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threaddeletecp&op=delete&tid=" + tid + "&formhash=" + formhash + "&androidflag=1&submitdelete=1";
			jp.makeHttpRequest(url, "POST", params);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 
	 * 异步处理 举报
	 */
	class DoReport extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("reportsubmit", "true"));
			params.add(new BasicNameValuePair("rtype", "thread"));
			params.add(new BasicNameValuePair("rid", tid));
			params.add(new BasicNameValuePair("fid", "45"));
			params.add(new BasicNameValuePair("message", "垃圾信息"));
			
			String url = CommonUtil.SERVER_IP + "misc.php?mod=reportapp&androidflag=1";
			jp.makeHttpRequest(url, "POST", params);
			return null;
		}
	}
	
	
	///////////////////////////////////////////////////////////////异步提交/////////////////////////////////////////
	/**
	 * 
	 * 提交评论方法一
	 */
	class DoSubmit1 extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		
		private String returnPid = "";
		
		@Override
		protected String doInBackground(String... arg0) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("posttime", posttime));
			params.add(new BasicNameValuePair("noticeauthor", noticeauthor));
			params.add(new BasicNameValuePair("noticetrimstr", noticetrimstr));
			params.add(new BasicNameValuePair("noticeauthormsg", noticeauthormsg));
			params.add(new BasicNameValuePair("reppid", reppid));
			params.add(new BasicNameValuePair("reppost", reppost));
			params.add(new BasicNameValuePair("fid", fid));
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("message", salon_comment_say_edit.getText().toString()));
			
			String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&fid=" + fid + "&tid=" + tid + "&replysubmit=yes&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) 
			{
				Net = false;
				return null;
			}
			else 
			{
				String reStr = "";
				
				try {
					JSONObject data = json.getJSONObject("data");
					// The return value is the server's "success" string. It stays empty when the
					// data is missing, which leads to the failure toast.
					reStr = data.getString("success");
					
					returnPid = data.getString("pid");
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				return reStr;
			}
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// Closes the dialog that GetHidden1 opened, on every outcome.
			pd.dismiss();
			
			if (Net) 
			{
				if (result.equals("1")) 
				{
					CommonUtil.hiddenSoftKeyBoard(salon_comment_say_edit);
					
					// 本地自增
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("message", salon_comment_say_edit.getText().toString());
					map.put("author", username);
					map.put("dateline", "1秒前");
					map.put("authorid", uid);
					map.put("authorphoto", commonUtil.getImageUrl(uid, "middle"));
					map.put("pid", returnPid);
					map.put("tid", tid);
					map.put("fid", fid);
					map.put("isliked", "0");
					map.put("liketimes", "0");
					map.put("rpid", "");
					map.put("ruid", "");
					map.put("rusername", "");
					map.put("rmessage", "");
					map.put("commentcount", "0");
					
					// With no list yet (the first load failed), the list is made here and the post
					// is loaded now, this comment with it.
					if (salonCommentAdapter == null) 
					{
						salonCommentAdapter = new SalonCommentAdapter(SalonComment.this, null, formhash);
						salon_comment_listview.setAdapter(salonCommentAdapter);
						new GetSalonCommentData(DRAG_INDEX).execute();
					}
					
					salonCommentAdapter.mList.add(map);
					salonCommentAdapter.notifyDataSetChanged();
					
					// Setting returnState makes the next onLoadMore skip one fetch, and
					// returnCommentCount lets a later page load remove this row before appending
					// server rows.
					returnCommentCount = returnCommentCount + 1;
					
					returnState = true;
					
					if (salon_comment_header_nodata.getVisibility() == View.VISIBLE) 
					{
						salon_comment_header_nodata.setVisibility(View.GONE);
					}
					
					salon_comment_listview.smoothScrollToPosition(salonCommentAdapter.mList.size()+1);
				}
				else 
				{
					Toast.makeText(SalonComment.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
			else 
			{
				CommonUtil.setNetworkMethod(SalonComment.this);
			}
		}
	}
	
	
	/**
	 * 
	 * 评论方式一
	 */
	class GetHidden1 extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			pd = new ProgressDialog(SalonComment.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("评论中...");
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			// reppost carries pid, which is first_pid unless something else has changed it, so the
			// form is fetched for that post.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&fid=" + fid + "&tid=" + tid + "&reppost=" + pid + "&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "GET", param);
			
			if (json == null)
			{
				Net = false;
			}
			else
			{
				try 
				{
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					posttime = data.getString("posttime");
					noticeauthor = data.getString("noticeauthor");
					noticetrimstr = data.getString("noticetrimstr");
					noticeauthormsg = data.getString("noticeauthormsg");
					reppid = data.getString("reppid");
					reppost = data.getString("reppost");
				} 
				catch (JSONException e) 
				{
					// A parse error leaves Net true, so DoSubmit1 still runs with the form values
					// kept from an earlier call.
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			if (Net) 
			{
				new DoSubmit1().execute();
			}
			else 
			{
				pd.dismiss();
				CommonUtil.setNetworkMethod(SalonComment.this);
			}
		}
	}
	
	
	
	
	/*
	 * 
	 * 菜单
	 */
	private void showMoreDialog()
	{
		// Full-screen popup menu. A background drawable is set so that touches outside and the
		// back key can dismiss it.
		View view = LayoutInflater.from(SalonComment.this).inflate(R.layout.salon_menu, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(SalonComment.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		
		RelativeLayout salon_menu_outside = (RelativeLayout) view.findViewById(R.id.salon_menu_outside);
		RelativeLayout salon_menu_bg = (RelativeLayout) view.findViewById(R.id.salon_menu_bg);
		
		TextView salon_menu_share = (TextView) view.findViewById(R.id.salon_menu_share);
		TextView salon_menu_delete = (TextView) view.findViewById(R.id.salon_menu_delete);
		TextView salon_menu_report = (TextView) view.findViewById(R.id.salon_menu_report);
		TextView salon_menu_cancel = (TextView) view.findViewById(R.id.salon_menu_cancel);
		
		salon_menu_bg.startAnimation(AnimationUtils.loadAnimation(SalonComment.this, R.anim.alpha_find_pop_bg));
		
		// Delete is offered only when the stored uid matches the opening post's authorid; everyone
		// else sees Report instead.
		if (getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals(authorid)) 
		{
			salon_menu_delete.setVisibility(View.VISIBLE);
			salon_menu_report.setVisibility(View.GONE);
		}
		else 
		{
			salon_menu_delete.setVisibility(View.GONE);
			salon_menu_report.setVisibility(View.VISIBLE);
		}
		
		salon_menu_outside.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pop.dismiss();
			}
		});
		
		salon_menu_share.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pop.dismiss();
				
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("内容标题", scname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_更多页点击分享按钮", eventObject);
				
				// The shared link is built from the "ctid" extra. Without the "name" extra, every
				// share field is empty.
				new SharePopup(SalonComment.this, scname, scdesc, scicon, CommonUtil.SERVER_IP + "forum.php?mod=collection&action=view&ctid=" + scctid);
			}
		});
		
		salon_menu_delete.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_更多页点击删除按钮");
				
				ShowDeleteDialog();
				pop.dismiss();
			}
		});
		
		salon_menu_report.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ZhugeSDK.getInstance().onEvent(SalonComment.this, "V3.1_更多页点击举报按钮");
				
				ShowReportDialog();
				pop.dismiss();
			}
		});
		
		salon_menu_cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pop.dismiss();
			}
		});
	}
	
	/**
	 * Confirmation dialog built on the shared "exit" layout. Confirming with network sets result
	 * 333 for the caller, finishes with the back animation and then starts DoDelete. Without
	 * network it only closes the dialog.
	 */
	private void ShowDeleteDialog()
	{
		View inputDialog = LayoutInflater.from(SalonComment.this).inflate(R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();

		TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);

		exit_title.setText("提示");
		exit_message.setText("确定要删除发言？");

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (commonUtil.isNetworkAvailable()) 
				{
					setResult(333);
					Toast.makeText(SalonComment.this, "已删除", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
					
					new DoDelete().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Same dialog layout as the delete confirmation. The success toast shows before the network
	 * check, and DoReport runs only when the network is up.
	 */
	private void ShowReportDialog()
	{
		View inputDialog = LayoutInflater.from(SalonComment.this).inflate(R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();

		TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);

		exit_title.setText("提示");
		exit_message.setText("确定要举报此条目？");

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Toast.makeText(SalonComment.this, "举报成功！", Toast.LENGTH_SHORT).show();
				if (commonUtil.isNetworkAvailable()) 
				{
					new DoReport().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Hides the progress view if it is still showing when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if (salon_comment_progress != null) 
		{
			if (salon_comment_progress.getVisibility() == View.VISIBLE) 
			{
				salon_comment_progress.setVisibility(View.GONE);
			}
		}
	}
}
