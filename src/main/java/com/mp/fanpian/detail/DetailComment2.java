/*
 * Shows one post with all of its comments, sends replies to it, and lets the user like or unlike
 * it. GetSalonCommentData fetches a page on a background thread and fills the shared string fields
 * and mapList. Its onPostExecute then fills the list header through initHeaderData and either
 * replaces the adapter's list (first page) or extends it (later pages). A reply is a two-step
 * chain: GetHidden3 refreshes formhash, tid, pid, ruid and rusername, and only when that request
 * returns does it start DoSubmit3, which posts the text and appends a local row. Locally appended
 * rows are counted in returnCommentCount so the next page load can remove them before it appends
 * server rows.
 */
package com.mp.fanpian.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoRefresh;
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
 * 全部评论
 *
 */
public class DetailComment2 extends SwipeBackActivity implements DragListViewNoRefresh.OnRefreshLoadingMoreListener {
	
	private CommonUtil commonUtil=new CommonUtil(DetailComment2.this);
	/**
	 * Created in onCreate before any task runs, and shared by every request this screen makes.
	 */
	private JSONParser jp;
	/**
	 * Created and shown by GetHidden3.onPreExecute, then dismissed either by GetHidden3 on a
	 * network failure or by DoSubmit3.onPostExecute. DoSubmit3 therefore must only be started from
	 * GetHidden3, or pd may not exist yet.
	 */
	private ProgressDialog pd;

	/**
	 * The two modes passed to GetSalonCommentData: DRAG_INDEX reloads page 1 and replaces the
	 * list, DRAG_MORE fetches the next page and appends it.
	 */
	private int DRAG_INDEX=1;
	private int DRAG_MORE=2;

	/**
	 * Incremented before a DRAG_MORE request is sent and decremented again when that request
	 * fails, so a retry asks for the same page.
	 */
	private int page=1;
	/**
	 * Replaced with a new list at the start of every fetch. After a first-page load it is the same
	 * object the adapter shows; after a later page it is only the batch that gets appended.
	 */
	private List<Map<String, Object>> mapList=new ArrayList<Map<String,Object>>();
	
	private EasyProgress detail_comment2_progress;
	private DragListViewNoRefresh detail_comment2_listview;
	private ImageView detail_comment2_back,detail_comment2_more;
	private RelativeLayout detail_comment2_bottom_layout;
	private RelativeLayout detail_comment2_pro;
	
	private RelativeLayout detail_comment2_say_layout;
	private TextView detail_comment2_say_submit;
	private TextView detail_comment2_title;
	private RelativeLayout detail_comment2_say_text;
	private EditText detail_comment2_say_edit;
	private LinearLayout detail_comment2_outside_layout;
	
	private DetailComment2Adapter detailComment2Adapter;
	
	/**
	 * nextpage is "0" on the last page. formhash comes from the latest server response and is sent
	 * with like and reply requests.
	 */
	private String tid="",nextpage="",formhash="";
	private String liketimes="";
	/**
	 * pid is the post a reply targets and ruid starts at "0". Both are overwritten by GetHidden3
	 * before every submit.
	 */
	private String fid="",pid="",ruid="0",rpid="",rusername="";
	private String replies="";
	private String isliked="";
	private String authorid="",author="",dateline="",subject="",message="";
	/**
	 * Starts as the intent's "pid" extra and is overwritten by the server's pid on each load. The
	 * like and unlike URLs use it.
	 */
	private String first_pid="";
	private String uid="",username="";
	private String noticetype="",noticeid="";
	private String image="",pwidth="",pheight="";
	/**
	 * 如果是0的话说明初始状态，如果大于0的话说明有更改过
	 */
	public int returnCommentCount=0;
	/**
	 * Set when a reply row is appended locally. The next onLoadMore call clears it and only
	 * updates the footer instead of fetching.
	 */
	private boolean returnState=false;
	
	private String posttime="";
	private String noticeauthor="";
	private String noticetrimstr="";//心语内容
	private String noticeauthormsg="";
	
	private String reppid="";//提醒对应的pid
	private String reppost="";//提醒中的回复框对应的pid
	private ImageView dc2h_photo,dc2h_liked_image;
	private TextView dc2h_author,dc2h_time,dc2h_message,dc2h_liked_text;
	private LinearLayout dc2h_liked_layout;
	private TextView dc2h_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which the layout needs in order to pick up the night
		// setting.
		CommonUtil.getNight(DetailComment2.this);
		setContentView(R.layout.detail_comment2);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp=new JSONParser(DetailComment2.this);
		initAttr();
		// Without a network the first page is never requested and the loading layer stays visible
		// until onResume triggers a reload.
		if(commonUtil.isNetworkAvailable()){
			new GetSalonCommentData(DRAG_INDEX).execute();
		}
	}
	
	/**
	 * Reads the intent extras and the stored login. noticetype and noticeid stay "" when the
	 * intent has no "noticetype", and are then sent as empty query parameters.
	 */
	private void initAttr(){
		tid=getIntent().getStringExtra("tid");
		first_pid=getIntent().getStringExtra("pid");
		uid=getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		username=getSharedPreferences("userinfo", MODE_PRIVATE).getString("username", "");
		if(getIntent().getStringExtra("noticetype")!=null){
			noticetype=getIntent().getStringExtra("noticetype");
			noticeid=getIntent().getStringExtra("noticeid");
		}
		
		detail_comment2_listview=(DragListViewNoRefresh)findViewById(R.id.detail_comment2_listview);
		detail_comment2_listview.setOnRefreshListener(DetailComment2.this);
		
		detail_comment2_back=(ImageView)findViewById(R.id.detail_comment2_back);
		detail_comment2_more=(ImageView)findViewById(R.id.detail_comment2_more);
		detail_comment2_pro=(RelativeLayout)findViewById(R.id.detail_comment2_pro);
		detail_comment2_progress=(EasyProgress)findViewById(R.id.detail_comment2_progress);
		detail_comment2_bottom_layout=(RelativeLayout)findViewById(R.id.detail_comment2_bottom_layout);
		
		detail_comment2_say_layout=(RelativeLayout)findViewById(R.id.detail_comment2_say_layout);
		detail_comment2_say_submit=(TextView)findViewById(R.id.detail_comment2_say_submit);
		detail_comment2_title=(TextView)findViewById(R.id.detail_comment2_title);
		detail_comment2_say_text=(RelativeLayout)findViewById(R.id.detail_comment2_say_text);
		detail_comment2_say_edit=(EditText)findViewById(R.id.detail_comment2_say_edit);
		detail_comment2_outside_layout=(LinearLayout)findViewById(R.id.detail_comment2_outside_layout);
		
		detail_comment2_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records an analytics event, then closes with the reverse slide animation so the
				// exit mirrors the entry transition set in onCreate.
				ZhugeSDK.getInstance().onEvent(DetailComment2.this, "V3.1_内容评论页点击退出按钮");
				DetailComment2.this.finish();
				DetailComment2.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);				
			}
		});
		
		// Tapping the placeholder swaps it for the edit box and resets pid to first_pid, so a new
		// reply targets the post itself and not whatever an earlier submit left in pid.
		detail_comment2_say_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(DetailComment2.this, "V3.1_内容评论页点击我来说说按钮");
				detail_comment2_say_text.setVisibility(View.GONE);
				detail_comment2_say_edit.setText("");
				detail_comment2_say_edit.setHint("我来说说");
				detail_comment2_say_edit.setFocusable(true);
				detail_comment2_say_edit.requestFocus();
				CommonUtil.showSoftKeyBoard(detail_comment2_say_edit);
				pid=first_pid;
			}
		});
		
		// The order of checks matters: a missing login opens Login before any text check, and text
		// that is blank after trimming is rejected without any request being sent.
		detail_comment2_say_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(uid.equals("")){
					startActivity(new Intent(DetailComment2.this,Login.class));
				}else if(detail_comment2_say_edit.getText().toString().trim().equals("")){
					Toast.makeText(DetailComment2.this, "请输入内容后进行发送 ", Toast.LENGTH_SHORT).show();
				}else {
					new GetHidden3().execute();
				}
			}
		});
		
		
		// Guesses whether the keyboard is open by comparing the root view height with this
		// layout's height. For example, a root of 1920 and a layout of 1200 gives 720, which is
		// more than 100, so the placeholder is hidden and the edit box focused. A difference of 0
		// shows the placeholder again. This runs on every layout pass.
		detail_comment2_outside_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int screenHeight=detail_comment2_outside_layout.getRootView().getHeight();
				int heightDifference=screenHeight-detail_comment2_outside_layout.getHeight();
				if(heightDifference>100){//软件盘弹起
					if(detail_comment2_say_text.getVisibility()==View.VISIBLE){
						detail_comment2_say_text.setVisibility(View.GONE);
						detail_comment2_say_edit.setFocusable(true);
						detail_comment2_say_edit.requestFocus();
						CommonUtil.showSoftKeyBoard(detail_comment2_say_edit);
					}
				}else{
					if(detail_comment2_say_text.getVisibility()==View.GONE){
						detail_comment2_say_text.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		initHeader();
	}
	
	
	/**
	 * Inflates the post header once and adds it to the list. Its views stay empty until
	 * initHeaderData runs after a first-page load. Because the header takes list position 0,
	 * scroll targets later use mList.size()+1.
	 */
	private void initHeader(){
		View comment2Header=LayoutInflater.from(DetailComment2.this).inflate(R.layout.detail_comment2_header, null);
		dc2h_photo=(ImageView)comment2Header.findViewById(R.id.dc2h_photo);
		dc2h_liked_image=(ImageView)comment2Header.findViewById(R.id.dc2h_liked_image);
		dc2h_author=(TextView)comment2Header.findViewById(R.id.dc2h_author);
		dc2h_time=(TextView)comment2Header.findViewById(R.id.dc2h_time);
		dc2h_message=(TextView)comment2Header.findViewById(R.id.dc2h_message);
		dc2h_liked_text=(TextView)comment2Header.findViewById(R.id.dc2h_liked_text);
		dc2h_liked_layout=(LinearLayout)comment2Header.findViewById(R.id.dc2h_liked_layout);
		dc2h_nodata=(TextView)comment2Header.findViewById(R.id.dc2h_nodata);
		detail_comment2_listview.addHeaderView(comment2Header);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(DetailComment2.this, "V3.1_内容评论页点击系统退出按钮");
		DetailComment2.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * Fills the header from the fields that the last first-page load set. An author that the
	 * response gives as the literal "null" is treated as a deleted post, and the screen is closed.
	 */
	private void initHeaderData(){
		if(author.equals("null")){
			Toast.makeText(DetailComment2.this, "该作者评论已删除", Toast.LENGTH_SHORT).show();
			finish();
			DetailComment2.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
		}
		// mapList here is the page just fetched, so the "no data" label reflects whether the first
		// page had any comments.
		if(mapList.size()==0){
			dc2h_nodata.setVisibility(View.VISIBLE);
		}else{
			dc2h_nodata.setVisibility(View.GONE);
		}
		// The default avatar is set first so that something is shown until the asynchronous load
		// replaces it.
		dc2h_photo.setImageResource(R.drawable.noavatar_small);
		ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(authorid, "middle"), dc2h_photo, true);
		dc2h_author.setText(author);
		
		//头像与姓名的点击事件
		dc2h_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(DetailComment2.this,FindOther.class);
				intent.putExtra("uid", authorid);
				intent.putExtra("username", author);
				startActivity(intent);
			}
		});
		dc2h_author.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(DetailComment2.this,FindOther.class);
				intent.putExtra("uid", authorid);
				intent.putExtra("username", author);
				startActivity(intent);
			}
		});
		
		dc2h_time.setText(Html.fromHtml(dateline));
		dc2h_message.setText(Html.fromHtml(message));
		// The tag records the current like state ("1" liked, "0" not). The click handler reads
		// this tag rather than isliked, so repeated taps keep toggling correctly.
		if(isliked.equals("1")){
			dc2h_liked_image.setImageResource(R.drawable.comment_liked);
			dc2h_liked_image.setTag("1");
		}else{
			dc2h_liked_image.setImageResource(R.drawable.comment_like);
			dc2h_liked_image.setTag("0");
		}
		// An empty or zero count is hidden, but its text is still set to "0" so the click handler
		// can parse it.
		if(liketimes.equals("") || liketimes.equals("0")){
			dc2h_liked_text.setVisibility(View.GONE);
			dc2h_liked_text.setText("0");
		}else{
			dc2h_liked_text.setVisibility(View.VISIBLE);
			dc2h_liked_text.setText(liketimes);
		}
		
		//喜欢事件
		dc2h_liked_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read fresh from preferences so that a login finished after the header was drawn
				// is seen here.
				String uid=getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
				if(uid.equals("")){
					startActivity(new Intent(DetailComment2.this,Login.class));
				}else{
					MyApplication.CommentRefere=true;
					liketimes=dc2h_liked_text.getText().toString();
					if(dc2h_liked_image.getTag().toString().equals("0")){
						//未点过赞
						dc2h_liked_image.setTag("1");
						dc2h_liked_image.setImageResource(R.drawable.comment_liked);
						if(liketimes.matches("[0-9]+")){
							liketimes=(Integer.parseInt(liketimes)+1)+"";
							if("0".equals(liketimes)){
								dc2h_liked_text.setText("0");
								dc2h_liked_text.setVisibility(View.GONE);
							}else{
								dc2h_liked_text.setText(liketimes);
								dc2h_liked_text.setVisibility(View.VISIBLE);
							}
						}
						if(commonUtil.isNetworkAvailable()){
							// "0" tells DoCommentLike that the post was not liked yet, so it calls
							// op=like.
							new DoCommentLike().execute("0");
						}
					}else{
						//点过赞
						dc2h_liked_image.setTag("0");
						dc2h_liked_image.setImageResource(R.drawable.comment_like);
						if(liketimes.matches("[0-9]+")){
							liketimes=(Integer.parseInt(liketimes)-1)+"";
							if("0".equals(liketimes)){
								dc2h_liked_text.setText("0");
								dc2h_liked_text.setVisibility(View.GONE);
							}else{
								dc2h_liked_text.setText(liketimes);
								dc2h_liked_text.setVisibility(View.VISIBLE);
							}
						}
						if(commonUtil.isNetworkAvailable()){
							// "1" tells DoCommentLike that the post was already liked, so it calls
							// op=unlike.
							new DoCommentLike().execute("1");
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// initAttr already stored the uid, so the first resume does not reload. The stored value
		// differs only when the login changed while this screen was covered, for example after
		// Login opened from a like or a reply. In that case the first page is fetched again so
		// isliked and formhash match the new user.
		String myid=getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		//如果不是初始登陆，说明跳过登录点击评论喜欢时，所以要刷新一次
		if(!uid.equals(myid)){
			uid=myid;
			username=getSharedPreferences("userinfo", MODE_PRIVATE).getString("username", "");
			if(commonUtil.isNetworkAvailable()){
				new GetSalonCommentData(DRAG_INDEX).execute();
			}
		}
		
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//接收跳转回来的数据
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 182 with data is handled. The "jb" extra must be a JSON string holding
		// every key read below; a missing key throws JSONException and the row is not added.
		if(resultCode==182 && data!=null){
			try {
				JSONObject jb=new JSONObject(data.getStringExtra("jb"));
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("id", jb.get("id"));
				map.put("tid", jb.get("tid"));
				map.put("pid", jb.get("pid"));
				map.put("authorid", jb.get("authorid"));
				map.put("authorphoto", jb.get("authorphoto"));
				map.put("author", jb.get("author"));
				map.put("dateline", jb.get("dateline"));
				map.put("message", jb.get("message"));
				map.put("rcid", jb.get("rcid"));
				map.put("ruid", jb.get("ruid"));
				map.put("rusername", jb.get("rusername"));
				map.put("rmessage", jb.get("rmessage"));
				
				MyApplication.CommentRefere=true;
				// The row is appended like a locally sent reply, so it is counted in
				// returnCommentCount and removed again when the next page is loaded.
				detailComment2Adapter.mList.add(map);
				detailComment2Adapter.notifyDataSetChanged();//刷新
				if(dc2h_nodata.getVisibility()==View.VISIBLE){
					dc2h_nodata.setVisibility(View.GONE);
				}
				returnCommentCount++;
				returnState=true;
				// The +1 accounts for the header row at position 0, so the scroll lands on the new
				// last row.
				detail_comment2_listview.smoothScrollToPosition(detailComment2Adapter.mList.size()+1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	//上拉加载更多事件
	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			// After a local reply the list already ends with that reply, so this call only resets
			// the footer: true when nextpage is "0", otherwise false. The flag is cleared, so the
			// next scroll to the bottom fetches normally.
			if(returnState){//如果在评论列表通过点击回复列表跳转回来，，在这个页面回复了，则列表的数据是通过点回复时可以得到的json数据填充的，那么底部加载更多要去判断是否还有数据，如果有则变色文字显示正在加载中，如果没有则变色文字显示已经是最后一页
				returnState=false;
				if(nextpage.equals("0")){
					detail_comment2_listview.onLoadMoreComplete(true);
				}else{
					detail_comment2_listview.onLoadMoreComplete(false);
				}
			}else{
				new GetSalonCommentData(DRAG_MORE).execute();
			}
		}else{
			// Without a network the footer is reset right away so it does not stay in the loading
			// state.
			detail_comment2_listview.onLoadMoreComplete(false);
		}
	}
	
	
	/**
	 * 获取列表
	 *
	 */
	class GetSalonCommentData extends AsyncTask<String, String, String>{
		boolean Net=true;
		private int index;
		public GetSalonCommentData(int index){
			this.index=index;
		}
		@Override
		protected String doInBackground(String... params) {
			// DRAG_INDEX resets to page 1; any other index advances, for example from page 2 to
			// page 3.
			if(index==DRAG_INDEX){
				//下拉刷新
				page=1;
			}else{
				page=page+1;
			}
			// A fresh list is used per request so that a DRAG_MORE batch is never the same object
			// as the list the adapter already holds.
			mapList=new ArrayList<Map<String,Object>>();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String GetDataUrl=CommonUtil.SERVER_IP+"forum.php?mod=misc&action=commentlist&tid="+tid+"&pid="+first_pid+"&noticeid="+noticeid+"&noticetype="+noticetype+"&androidflag=1&page="+page;
			
			JSONObject json=jp.makeHttpRequest(GetDataUrl, "GET", nameValuePairs);
			// A null response marks a network failure, which onPostExecute handles. The header
			// fields keep their old values.
			if(null==json){
				Net=false;
			}else{
				try {
					JSONObject data=json.getJSONObject("data");
					nextpage=data.get("nextpage").toString();
					formhash=data.getString("formhash");
					fid=data.getString("fid");
					// The server's pid replaces first_pid, and later like requests and new replies
					// use that value.
					first_pid=data.getString("pid");
					dateline=data.getString("dateline");
					author=data.getString("author");
					authorid=data.getString("authorid");
					message=data.getString("message");
					isliked=data.getString("isliked");
					liketimes=data.getString("liketimes");
					
					JSONArray commentList=data.getJSONArray("list");
					for(int i=0;i<commentList.length();i++){
						JSONObject thisCommment=commentList.getJSONObject(i);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("id", thisCommment.get("id"));
						map.put("tid", thisCommment.get("tid"));
						map.put("pid", thisCommment.get("pid"));
						map.put("authorid", thisCommment.get("authorid"));
						// The avatar URL is built from authorid instead of being read from the
						// response.
						map.put("authorphoto", commonUtil.getImageUrl(thisCommment.getString("authorid"), "middle"));
						map.put("author", thisCommment.get("author"));
						map.put("dateline", thisCommment.get("dateline"));
						// The server keys "comment" and "rcomment" are stored as "message" and
						// "rmessage". These are the same keys used by locally added rows, so the
						// adapter handles both kinds alike.
						map.put("message", thisCommment.get("comment"));
						map.put("rcid", thisCommment.get("rcid"));
						map.put("ruid", thisCommment.get("ruid"));
						map.put("rusername", thisCommment.get("rusername"));
						map.put("rmessage", thisCommment.get("rcomment"));
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure during a DRAG_MORE load with no rows read rolls page back,
					// for example from 3 to 2. Rows read before the failure are kept and still
					// appended.
					if(index==DRAG_MORE&&mapList.isEmpty()){
						page=page-1;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			detail_comment2_progress.setVisibility(View.GONE);
			if(Net){
				if(index==DRAG_INDEX){
					//下拉刷新事件
					initHeaderData();
					// The loading layer fades out and the list fades in only on the first
					// successful load; later reloads skip both animations because the visibility
					// has already changed.
					if(detail_comment2_pro.getVisibility()==View.VISIBLE){
						Animation alphaHide=AnimationUtils.loadAnimation(DetailComment2.this,R.anim.alpha_have_none);
						detail_comment2_pro.setAnimation(alphaHide);
						detail_comment2_pro.startAnimation(alphaHide);
						detail_comment2_pro.setVisibility(View.GONE);
					}
					if(detail_comment2_listview.getVisibility()==View.GONE){
						Animation alphaShow=AnimationUtils.loadAnimation(DetailComment2.this,R.anim.alpha_none_have);
						detail_comment2_listview.setAnimation(alphaShow);
						detail_comment2_listview.startAnimation(alphaShow);
						detail_comment2_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is created on the first load. Later reloads swap in the new
					// list, which drops any locally appended rows, so their count is reset to
					// zero.
					if(detailComment2Adapter==null){
						detailComment2Adapter=new DetailComment2Adapter(DetailComment2.this, mapList, formhash);
						detail_comment2_listview.setAdapter(detailComment2Adapter);
					}else{
						detailComment2Adapter.mList=mapList;
						detailComment2Adapter.notifyDataSetChanged();
						returnCommentCount=0;
					}
					detail_comment2_listview.onRefreshComplete();
					// The footer is told it has reached the end (true) only when nextpage is "0".
					if(nextpage.equals("0")){
						detail_comment2_listview.onLoadMoreComplete(true);
					}else{
						detail_comment2_listview.onLoadMoreComplete(false);
					}
				}else{
					//上拉加载事件
					if(returnCommentCount>0){
						for (int i=0;i<returnCommentCount;i++){
							//删除返回的评论
							detailComment2Adapter.mList.remove(detailComment2Adapter.mList.size()-1);
						}
						returnCommentCount=0;
					}
					detailComment2Adapter.mList.addAll(mapList);
					detailComment2Adapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						detail_comment2_listview.onLoadMoreComplete(true);
					}else{
						detail_comment2_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// Only a DRAG_MORE failure rolls page back and resets the footer. A failed first
				// load leaves page at 1 and the header empty; both cases call
				// CommonUtil.setNetworkMethod.
				if(index==DRAG_MORE){
					page=page-1;
					detail_comment2_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(DetailComment2.this);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(detail_comment2_progress!=null && detail_comment2_progress.getVisibility()==View.VISIBLE){
			detail_comment2_progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 点喜欢之后
	 *
	 */
	class DoCommentLike extends AsyncTask<String, String, String>{
		boolean Net=true;
		boolean Liked=false;
		@Override
		protected String doInBackground(String... params) {
			// The parameter is the state before the tap: "1" means liked, so the request unlikes;
			// any other value likes.
			if(params[0].equals("1")){
				//已赞
				Liked=true;
			}else{
				//未赞
				Liked=false;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String likeUrl="";
			if(Liked){
				//已经点过赞，则取消点赞
				likeUrl=CommonUtil.SERVER_IP+"forum.php?mod=postlikecp&op=unlike&pid="+first_pid+"&formhash="+formhash+"&androidflag=1";
			}else{
				//没有点过赞，则点赞
				likeUrl=CommonUtil.SERVER_IP+"forum.php?mod=postlikecp&op=like&pid="+first_pid+"&formhash="+formhash+"&androidflag=1";
			}
			jp.makeHttpRequest(likeUrl, "GET", nameValuePairs);
			return null;
		}
	}
	
	
	/**
	 * Posts the edit box text using the formhash, pid, tid, ruid and rusername that GetHidden3 has
	 * just refreshed. returnPid and returnId are the server's identifiers for the new reply.
	 */
	class DoSubmit3 extends AsyncTask<String, String, String>{
		boolean Net=true;
		private String returnPid="";
		private String returnId="";
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("formhash",formhash));
			nameValuePairs.add(new BasicNameValuePair("pid",pid));
			nameValuePairs.add(new BasicNameValuePair("tid",tid));
			nameValuePairs.add(new BasicNameValuePair("message",detail_comment2_say_edit.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("ruid",ruid));
			nameValuePairs.add(new BasicNameValuePair("rusername",rusername));
			
			String submitUrl=CommonUtil.SERVER_IP+"forum.php?mod=post&action=reply&comment=yes&tid="+tid+"&pid="+pid+"&commentsubmit=yes&infloat=yes&androidflag=1";
			
			JSONObject json=jp.makeHttpRequest(submitUrl, "POST", nameValuePairs);
			if(null==json){
				Net=false;
				return null;
			}else{
				// Stays "" if the response lacks a "data" object or any of the three keys, and
				// onPostExecute then reports a failure.
				String result="";
				try {
					JSONObject data=json.getJSONObject("data");
					result=data.getString("success");
					returnPid=data.getString("pid");
					returnId=data.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first so the dialog never stays open, whatever the outcome.
			pd.dismiss();
			if(Net){
				if(result.equals("1")){
					Toast.makeText(DetailComment2.this, "回复成功", Toast.LENGTH_SHORT).show();
					CommonUtil.hiddenSoftKeyBoard(detail_comment2_say_edit);
					
					/**
					 * returnCommentCount有两种情况，一种是在列表进入后，初始值为0，在底部点击回复后会变化，但是在上拉刷新事件中会从列表中删除因为回复而产生的+1这个数
					 * 第二种通过跳转页面过来，此时1是跳转页面进行回复了，初始为1，并且要显示在列表上；2是跳转页面为删除回复了，初始为0，因为之前跳转过来时，已经删除成功了，所以跳转回来后也不能对列表再进行删除
					 */
					Map<String,Object> map=new HashMap<String, Object>();
					// The row is built locally from the current user's uid and username with a
					// fixed "1秒前" dateline, instead of being reloaded, so it appears right away.
					// Its reply fields are empty because the row is a reply to the post itself.
					map.put("id", returnId);
					map.put("tid", tid);
					map.put("pid", returnPid);
					map.put("authorid", uid);
					map.put("authorphoto", commonUtil.getImageUrl(uid, "middle"));
					map.put("author", username);
					map.put("dateline", "1秒前");
					map.put("message", detail_comment2_say_edit.getText().toString());
					map.put("rcid", "");
					map.put("ruid", "");
					map.put("rusername", "");
					map.put("rmessage", "");
					
					// Covers a reply sent before any page has loaded: an adapter is created around
					// mapList so the row can be shown.
					if(detailComment2Adapter==null){
						detailComment2Adapter=new DetailComment2Adapter(DetailComment2.this, mapList, formhash);
						detail_comment2_listview.setAdapter(detailComment2Adapter);
					}
					detailComment2Adapter.mList.add(map);
					detailComment2Adapter.notifyDataSetChanged();//刷新
					// Counting the row lets the next page load remove it, and returnState makes
					// the next onLoadMore skip its fetch.
					returnCommentCount++;
					returnState=true;
					
					if(dc2h_nodata.getVisibility()==View.VISIBLE){
						dc2h_nodata.setVisibility(View.GONE);
					}
					//滚动到新添加的回复
					detail_comment2_listview.smoothScrollToPosition(detailComment2Adapter.mList.size()+1);
					
				}else{
					Toast.makeText(DetailComment2.this, "回复失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(DetailComment2.this);
			}
		}
	}
	
	
	/**
	 * Step one of sending a reply. It shows the progress dialog, asks the server for the current
	 * reply parameters for tid, pid and ruid, and stores the values it returns.
	 */
	class GetHidden3 extends AsyncTask<String, String, String>{
		boolean Net=true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(DetailComment2.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("回复中...");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Sends the current pid and ruid. On a parse error the old field values are kept and
			// the submit still goes ahead with them.
			String getCommentHiddens=CommonUtil.SERVER_IP+"forum.php?mod=misc&action=comment&tid="+tid+"&pid="+pid+"&ruid="+ruid+"&androidflag=1";
			
			JSONObject json=jp.makeHttpRequest(getCommentHiddens, "GET", nameValuePairs);
			if(null==json){
				Net=false;
				return null;
			}else{
				try {
					JSONObject data=json.getJSONObject("data");
					formhash=data.getString("formhash");
					tid=data.getString("tid");
					pid=data.getString("pid");
					ruid=data.getString("ruid");
					rusername=data.getString("rusername");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				// Because onPostExecute runs only after doInBackground has finished, DoSubmit3
				// always reads the refreshed fields. On failure the dialog is dismissed here,
				// since DoSubmit3 never runs.
				new DoSubmit3().execute();
			}else{
				pd.dismiss();
				CommonUtil.setNetworkMethod(DetailComment2.this);
			}
		}
	}
	
	
	
}
