/*
 * Shows one comment from a collection with its paged list of replies, and lets a logged-in user
 * reply or like/unlike it. onCreate reads cid/ctid from the intent and builds the header, then
 * GetDetailData fetches a page and fills both the header fields and the reply list. initHeaderData
 * binds those fields and wires the header's reply, like and submit buttons. DoComment posts a
 * reply and then reloads from page 1; DoYingdanLike sends like or unlike without reading the
 * answer. The tasks share formhash, page and the cid/ctid reply target through activity fields.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoRefresh;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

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
 * Implements the list's load-more callback so that scrolling to the end calls onLoadMore, which
 * fetches the next page.
 */
public class YingdanCommentDetail extends SwipeBackActivity implements DragListViewNoRefresh.OnRefreshLoadingMoreListener{

	private ImageView ycd_back;
	private TextView ycd_title;
	private TextView ycd_say_submit;
	/**
	 * Shared input box: the header click and the say bar focus it, and DoComment reads its text on
	 * a background thread.
	 */
	public EditText ycd_say_edit;
	private DragListViewNoRefresh ycd_listview;
	private RelativeLayout ycd_bottom_layout;
	private RelativeLayout ycd_say_layout;
	private RelativeLayout ycd_say_text;
	private RelativeLayout ycd_pro;
	private EasyProgress ycd_progress;
	
	//头部控件
	private ImageView ycdh_photo;
	private TextView ycdh_author;
	private TextView ycdh_time;
	private TextView ycdh_message;
	private ImageView ycdh_liked_image;
	private TextView ycdh_liked_text;
	private LinearLayout ycdh_liked_layout;
	private RelativeLayout ycdh_alltalk;
	
	private JSONParser jp;
	private YingdanCommentDetailAdapter yingdanCommentDetailAdapter;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Mode passed to GetDetailData: DRAG_INDEX resets to page 1 and replaces the list, while
	 * DRAG_MORE advances the page and appends to it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Current page, changed inside doInBackground before each request and decremented again when a
	 * load-more fails.
	 */
	private int page = 1;
	/**
	 * Set from the server's data.nextpage on each successful fetch; "0" makes the list report
	 * completion with true.
	 */
	private String nextpage = "";
	/**
	 * Taken from each successful fetch and sent with like and comment requests, so it stays empty
	 * until a fetch has succeeded.
	 */
	private String formhash = "";
	private String noticeid = "";
	private String noticetype = "";
	private String name = "";
	private String uid = "";
	private String username = "";
	private String message = "";
	private String dateline = "";
	private String loginUid = "";
	private String isliked = "";
	private String liketimes = "";
	/**
	 * Current reply target, sent by DoComment and also used in the detail URL; it is reset to
	 * firstCid/firstCtid after a reply or a header tap.
	 */
	private String cid = "";
	private String ctid = "";
	//第一次从intent中获得的cid、ctid不会变
	private String firstCid = "";
	private String firstCtid = "";
		
	/**
	 * Data is fetched only when the network is available; otherwise nothing loads here, and
	 * onResume reloads only when the login state has changed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.getNight(this);
		setContentView(R.layout.yingdan_comment_detail);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		
		jp = new JSONParser(this);
		
		initAttr();
		
		if(commonUtil.isNetworkAvailable()){
			new GetDetailData(DRAG_INDEX).execute();
		}
	}
	
	/**
	 * 初始化各个资源控件属性
	 */
	private void initAttr(){
		cid = getIntent().getStringExtra("cid");
		ctid = getIntent().getStringExtra("ctid");
		firstCid = cid;
		firstCtid = ctid;
		// An empty uid means logged out, which decides whether the tap-to-log-in bar or the input
		// layout is shown.
		loginUid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		ycd_back = (ImageView)findViewById(R.id.ycd_back);
		ycd_title = (TextView)findViewById(R.id.ycd_title);
		ycd_say_submit = (TextView)findViewById(R.id.ycd_say_submit);
		ycd_say_edit = (EditText)findViewById(R.id.ycd_say_edit);
		ycd_listview = (DragListViewNoRefresh)findViewById(R.id.ycd_listview);
		ycd_listview.setOnRefreshListener(this);
		ycd_bottom_layout = (RelativeLayout)findViewById(R.id.ycd_bottom_layout);
		ycd_say_layout = (RelativeLayout)findViewById(R.id.ycd_say_layout);
		ycd_say_text = (RelativeLayout)findViewById(R.id.ycd_say_text);
		ycd_pro = (RelativeLayout)findViewById(R.id.ycd_pro);
		ycd_progress = (EasyProgress)findViewById(R.id.ycd_progress);
		
		if(loginUid.equals("")){
			ycd_say_text.setVisibility(View.VISIBLE);
			ycd_say_layout.setVisibility(View.GONE);
		}else{
			ycd_say_text.setVisibility(View.GONE);
			ycd_say_layout.setVisibility(View.VISIBLE);
		}
		
		initHeader();
		
		ycd_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		// noticetype is read only when noticeid is present; otherwise both stay empty in the
		// detail URL.
		if(getIntent().getStringExtra("noticeid") != null){
			noticeid = getIntent().getStringExtra("noticeid");
			noticetype = getIntent().getStringExtra("noticetype");
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Same exit animation as the back button, so both exits look alike.
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	private void initHeader(){
		// The header is added in initAttr, before the adapter is set in GetDetailData, which
		// matches ListView's rule on older Android versions that headers be added before
		// setAdapter.
		View mHeader = LayoutInflater.from(this).inflate(R.layout.yingdan_comment_detail_header, null);
		ycdh_alltalk = (RelativeLayout)mHeader.findViewById(R.id.ycdh_alltalk);
		ycdh_photo = (ImageView)mHeader.findViewById(R.id.ycdh_photo);
		ycdh_author = (TextView)mHeader.findViewById(R.id.ycdh_author);
		ycdh_time = (TextView)mHeader.findViewById(R.id.ycdh_time);
		ycdh_message = (TextView)mHeader.findViewById(R.id.ycdh_message);
		ycdh_liked_layout = (LinearLayout)mHeader.findViewById(R.id.ycdh_liked_layout);
		ycdh_liked_image = (ImageView)mHeader.findViewById(R.id.ycdh_liked_image);
		ycdh_liked_text = (TextView)mHeader.findViewById(R.id.ycdh_liked_text);
		
		ycd_listview.addHeaderView(mHeader);
		// Tapping the header makes the top comment itself the reply target by restoring the
		// intent's cid/ctid, and clears any half-typed text.
		mHeader.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				if(loginUid.equals("")){
					startActivity(new Intent(YingdanCommentDetail.this, Login.class));
				}else{				
					ycd_say_edit.setText("");
					ycd_say_edit.setHint("回复"+username);
					ycd_say_edit.setFocusable(true);
					ycd_say_edit.requestFocus();
					CommonUtil.showSoftKeyBoard(ycd_say_edit);
					cid = firstCid;
					ctid = firstCtid;
				}
			}
		});
	}
	
	/**
	 * Runs after every DRAG_INDEX load. Each call sets new click listeners, which replace the
	 * earlier ones on the same views.
	 */
	private void initHeaderData(){
		// Resets to the placeholder before the asynchronous load, so a stale photo is not shown
		// while the new one loads.
		ycdh_photo.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(uid, "middle"), ycdh_photo, true);
		ycdh_author.setText(username);
		// dateline and message come from the server as HTML and are rendered through
		// Html.fromHtml.
		ycdh_time.setText(Html.fromHtml(dateline));
		ycdh_message.setText(Html.fromHtml(message));
		ycdh_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(YingdanCommentDetail.this, FindOther.class);
				intent.putExtra("uid", uid);
				intent.putExtra("username", username);
				startActivity(intent);
			}
		});
		
		ycd_title.setText(username);
		
		ycd_say_edit.setHint("回复"+username);
		
		ycd_say_text.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(loginUid.equals("")){
					startActivity(new Intent(YingdanCommentDetail.this, Login.class));
				}else{
					ycd_say_text.setVisibility(View.GONE);
					ycd_say_layout.setVisibility(View.VISIBLE);
					ycd_say_edit.setFocusable(true);
					ycd_say_edit.requestFocus();
					CommonUtil.showSoftKeyBoard(ycd_say_edit);
				}
			}
		});
		
		ycd_say_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text is trimmed first, so input of only spaces is rejected; when offline the tap
				// does nothing.
				if(ycd_say_edit.getText().toString().trim().equals("")){
					Toast.makeText(YingdanCommentDetail.this, "请输入内容后进行评论", Toast.LENGTH_SHORT).show();
				}else{
					if(commonUtil.isNetworkAvailable()){
						new DoComment().execute();
					}
				}
			}
		});
		
		// The view tag carries the like state, and the click handler reads the tag rather than
		// isliked.
		if(isliked.equals("1")){
			ycdh_liked_image.setImageResource(R.drawable.comment_liked);
			ycdh_liked_image.setTag("1");
		}else{
			ycdh_liked_image.setImageResource(R.drawable.comment_like);
			ycdh_liked_image.setTag("0");
		}
		// A zero count is kept in the text but hidden.
		if(liketimes.equals("0")){
			ycdh_liked_text.setText("0");
			ycdh_liked_text.setVisibility(View.GONE);
		}else{
			ycdh_liked_text.setText(liketimes);
			ycdh_liked_text.setVisibility(View.VISIBLE);
		}
		ycdh_liked_layout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				// Reads login state straight from preferences rather than from loginUid.
				if(getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "").equals("")){
					startActivity(new Intent(YingdanCommentDetail.this, Login.class));
				}else{				
					// The count is read back from the text view. Example: text "3", tag "0" gives
					// tag "1", text "4" and op=like. Text "1", tag "1" gives "0", hidden, and
					// op=unlike. Non-digit text leaves the count unchanged, but the icon and
					// request still toggle.
					liketimes = ycdh_liked_text.getText().toString();
					if(ycdh_liked_image.getTag().toString().equals("0")){
						ycdh_liked_image.setTag("1");
						ycdh_liked_image.setImageResource(R.drawable.comment_liked);
						if(liketimes.matches("[0-9]+")){
							liketimes = (Integer.parseInt(liketimes) + 1)+"";
							if("0".equals(liketimes)){
								ycdh_liked_text.setText("0");
								ycdh_liked_text.setVisibility(View.GONE);
							}else{
								ycdh_liked_text.setText(liketimes);
								ycdh_liked_text.setVisibility(View.VISIBLE);
							}
						}
						if(commonUtil.isNetworkAvailable()){
							// The argument is the inverse of the new tag: "0" sends like and "1"
							// sends unlike. The UI has already changed and is not rolled back if
							// the request fails.
							new DoYingdanLike().execute("0");
						}
					}else{
						ycdh_liked_image.setTag("0");
						ycdh_liked_image.setImageResource(R.drawable.comment_like);
						if(liketimes.matches("[0-9]+")){
							liketimes = (Integer.parseInt(liketimes) - 1)+"";
							if("0".equals(liketimes)){
								ycdh_liked_text.setText("0");
								ycdh_liked_text.setVisibility(View.GONE);
							}else{
								ycdh_liked_text.setText(liketimes);
								ycdh_liked_text.setVisibility(View.VISIBLE);
							}
						}
						if(commonUtil.isNetworkAvailable()){
							new DoYingdanLike().execute("1");
						}
					}
				}
			}
		});
	}
	
	/**
	 * 喜欢
	 */
	class DoYingdanLike extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// Chooses op=unlike for "1" and op=like for anything else. cid and formhash go in the
			// query string; the response is discarded and null returned.
			String url = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(arg0[0].equals("1")){
				url = CommonUtil.SERVER_IP + "forum.php?mod=collectioncmtlikecp&op=unlike&cid="+cid+"&formhash="+formhash+"&androidflag=1";
			}else{
				url = CommonUtil.SERVER_IP + "forum.php?mod=collectioncmtlikecp&op=like&cid="+cid+"&formhash="+formhash+"&androidflag=1";
			}
			jp.makeHttpRequest(url, "GET", params);
			
			return null;
		}
		
	}
	
	/**
	 * Posts the reply with formhash, ctid, rcid (the current cid) and message in the body, and
	 * repeats ctid/rcid in the URL.
	 */
	class DoComment extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("ctid", ctid));
			params.add(new BasicNameValuePair("rcid", cid));
			params.add(new BasicNameValuePair("message", ycd_say_edit.getText().toString()));
			
			String url = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=comment&op=add&ctid="+ctid+"&rcid="+cid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			
			// A null result signals that the request returned no JSON; any JSON answer, whatever
			// its content, counts as sent in onPostExecute.
			return json == null ? null : json.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no JSON answer the typed text and reply target are kept so the user can retry.
			if(result == null){
				Toast.makeText(YingdanCommentDetail.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Resets the reply target and clears the input once the server has answered, then
			// reloads from page 1 so the new reply shows.
			cid = firstCid;
			ctid = firstCtid;
			ycd_say_edit.setText("");
			CommonUtil.hiddenSoftKeyBoard(ycd_say_edit);
			if(commonUtil.isNetworkAvailable()){
				new GetDetailData(DRAG_INDEX).execute();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Reloads and switches the bottom bar only when the stored uid differs, for example after
		// returning from Login or after logging out elsewhere.
		String lid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		if(!lid.equals(loginUid)){
			loginUid = lid;
			if(loginUid.equals("")){
				ycd_say_text.setVisibility(View.VISIBLE);
				ycd_say_layout.setVisibility(View.GONE);
			}else{
				ycd_say_text.setVisibility(View.GONE);
				ycd_say_layout.setVisibility(View.VISIBLE);
			}
			if(commonUtil.isNetworkAvailable()){
				new GetDetailData(DRAG_INDEX).execute();
			}
		}
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetDetailData(DRAG_MORE).execute();
		}else{
			// Offline, the load-more state is closed at once with false, so the footer does not
			// wait.
			ycd_listview.onLoadMoreComplete(false);
		}
	}
	
	/**
	 * 异步请求评论详情及回复列表数据
	 *
	 */
	class GetDetailData extends AsyncTask<String, String, String>{

		private int index;
		private List<Map<String, Object>> mapList;
		/**
		 * Set false only when makeHttpRequest returns null; onPostExecute uses it to tell a
		 * network failure from a server answer.
		 */
		boolean Net = true;

		public GetDetailData(int index) {
			this.index =  index;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Example: after pages 1 and 2, a DRAG_MORE task requests page 3, and a DRAG_INDEX
			// task requests page 1 again.
			if(index == DRAG_INDEX){
				page = 1;
			}else{
				page++;
			}
			String result = "";
			String GetDataUrl;
			JSONObject json;
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=view&op=commentview&ctid="+ctid+"&cid="+cid+"&androidflag=1&noticeid="+noticeid+"&noticetype="+noticetype+"&androidflag=1&page="+page;
			json = jp.makeHttpRequest(GetDataUrl, "GET", param);
			if(json == null){
				Net = false;
			}else{
				try {
					JSONObject data = json.getJSONObject("data");
					// Read with get().toString(), so nextpage parses whether the server sends it
					// as a number or a string.
					nextpage = data.get("nextpage").toString();
					formhash = data.getString("formhash");
					name = data.getString("name");
					uid = data.getString("uid");
					username = data.getString("username");
					message = data.getString("message");
					dateline = data.getString("dateline");
					isliked = data.getString("isliked");
					liketimes = data.getString("liketimes");
					
					JSONArray list = data.getJSONArray("list");
					// Each reply row is copied into a map under the same key names; the adapter
					// receives these maps as its list.
					for (int i = 0; i < list.length(); i++) {
						JSONObject row = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cid", row.get("cid"));
						map.put("ctid", row.get("ctid"));
						map.put("name", row.get("name"));
						map.put("uid", row.get("uid"));
						map.put("username", row.get("username"));
						map.put("message", row.get("message"));
						map.put("dateline", row.get("dateline"));
						map.put("mcid", row.get("mcid"));
						map.put("rcid", row.get("rcid"));
						map.put("ruid", row.get("ruid"));
						map.put("rusername", row.get("rusername"));
						
						mapList.add(map);
					}
				} catch (JSONException e) {
					if(index != DRAG_INDEX && mapList.isEmpty()){
						page--;
					}
					try {
						JSONObject data = json.getJSONObject("data");
						result = data.getString("result");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			// Empty when parsing succeeded; otherwise holds data.result if present.
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ycd_progress.setVisibility(View.GONE);
			if(Net){
				// "-1" shows a deleted message and finishes the activity; the binding below still
				// runs.
				if(result.equals("-1")){
					Toast.makeText(YingdanCommentDetail.this, "该评论已删除", Toast.LENGTH_SHORT).show();
					YingdanCommentDetail.this.finish();
					YingdanCommentDetail.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}
				// A full reload rebinds the header, fades the loading cover out and the list in,
				// then creates the adapter or swaps in its list. formhash, cid and ctid reach the
				// adapter only when it is first created.
				if(index == DRAG_INDEX){
					initHeaderData();
					if(ycd_pro.getVisibility() == View.VISIBLE){						
						Animation hiddenAnim = AnimationUtils.loadAnimation(YingdanCommentDetail.this, R.anim.alpha_have_none);
						ycd_pro.setAnimation(hiddenAnim);
						ycd_pro.startAnimation(hiddenAnim);
						ycd_pro.setVisibility(View.GONE);
					}
					if(ycd_listview.getVisibility() == View.GONE){
						Animation showAnim = AnimationUtils.loadAnimation(YingdanCommentDetail.this, R.anim.alpha_none_have);
						ycd_listview.setAnimation(showAnim);
						ycd_listview.startAnimation(showAnim);
						ycd_listview.setVisibility(View.VISIBLE);
					}
					if(yingdanCommentDetailAdapter == null){
						yingdanCommentDetailAdapter = new YingdanCommentDetailAdapter(YingdanCommentDetail.this, mapList, formhash, cid, ctid);
						ycd_listview.setAdapter(yingdanCommentDetailAdapter);
					}else{
						yingdanCommentDetailAdapter.mList = mapList;
						yingdanCommentDetailAdapter.notifyDataSetChanged();
					}
					ycd_listview.onRefreshComplete();
					// Both branches report the load-more state from nextpage, so "0" passes true
					// and any other value passes false.
					if(nextpage.equals("0")){
						ycd_listview.onLoadMoreComplete(true);
					}else{
						ycd_listview.onLoadMoreComplete(false);
					}
				}else{
					// Load-more appends this page's rows to the adapter's existing list instead of
					// replacing it.
					yingdanCommentDetailAdapter.mList.addAll(mapList);
					yingdanCommentDetailAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						ycd_listview.onLoadMoreComplete(true);
					}else{
						ycd_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// With no JSON, a load-more moves the page back and reopens the footer; a full
				// reload changes neither. setNetworkMethod is called in both cases.
				if(index != DRAG_INDEX){
					page--;
					ycd_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(YingdanCommentDetail.this);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// On destroy, the progress view is hidden if it is still showing; the null check covers a
		// destroy that happens before initAttr has run.
		if(ycd_progress != null){
			if(ycd_progress.getVisibility() == View.VISIBLE){
				ycd_progress.setVisibility(View.GONE);
			}
		}
	}
}
