/*
 * Shows one collection (a "影单", identified by ctid) as a pull-to-refresh list. Each page is
 * fetched from the forum collection view and turned into row maps that IndexFind2Adapter displays.
 * GetData either refreshes, which resets page to 1 and replaces the rows, or loads more, which
 * increments page and appends rows; a nextpage of "0" tells the list there is nothing further. A
 * bottom bar that slides in and out with drag direction opens the comment and edit screens for a
 * result, and those results update the comment count or the title, or close this screen. onResume
 * refetches when the stored login uid has changed; otherwise it copies like/seen changes, parked
 * in MyApplication statics by other screens, into the last clicked row.
 */
package com.mp.fanpian.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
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
 * 		我创建的影单
 *
 */
public class MyCreateYingdan extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	/**
	 * Bound to this activity; every fetch path checks isNetworkAvailable on it before starting a
	 * GetData task.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	
	private LinearLayout yingping_list_bottom_layout,yingping_list_nodata_layout;
	private RelativeLayout yingping_list_bottom_comment,yingping_list_bottom_edit,yingping_list_pro;
	private TextView yingping_list_title,yingping_list_nodata,yingdancomment_count;
	private ImageView yingping_list_back,yingping_list_more,yingping_list_more2;
	
	/**
	 * Mode flags passed to GetData: DRAG_INDEX (1) reloads from page 1 and replaces the rows,
	 * DRAG_MORE (2) fetches the next page and appends its rows.
	 */
	private int DRAG_INDEX = 1,DRAG_MORE = 2;
	/**
	 * Shared by all GetData tasks and changed inside doInBackground: set to 1 on refresh,
	 * incremented on load-more, and decremented again when a load-more fails.
	 */
	private int page = 1;
	
	private DragListViewNoFooter yingping_list_listview;
	
	/**
	 * uid and username come from the "userinfo" preferences and ctid from the launching intent;
	 * formhash, nextpage, title, ismycreated and commentnum are overwritten by each parsed server
	 * response, and commentnum also by the comment screen's result.
	 */
	private String uid = "",username = "",nextpage = "",formhash = "",title = "",ctid = "",ismycreated = "",commentnum = "";
	private JSONParser jp;
	private EasyProgress yingping_list_progress;
	
	private IndexFind2Adapter indexFind2Adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingping_list);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		
		jp = new JSONParser(this);
		
		initAttr();
		// The first load runs only when the network is available; otherwise nothing is fetched
		// until the user pulls to refresh.
		if(commonUtil.isNetworkAvailable()){
			new GetData(DRAG_INDEX).execute();
		}
	}
	
	private void initAttr() {
		// This uid is the baseline that onResume compares against to notice that the logged-in
		// user has changed.
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		username = getSharedPreferences("userinfo", MODE_PRIVATE).getString("username", "");
		// ctid is used in the fetch URL, in the comment and edit intents and in the share link.
		ctid = getIntent().getStringExtra("ctid");
		
		//下拉刷新view
		yingping_list_listview = (DragListViewNoFooter) findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		
		yingping_list_back = (ImageView) findViewById(R.id.yingping_list_back);
		yingping_list_more = (ImageView) findViewById(R.id.yingping_list_more);
		yingping_list_more2 = (ImageView) findViewById(R.id.yingping_list_more2);
		yingping_list_more2.setVisibility(View.VISIBLE);
		yingping_list_title = (TextView) findViewById(R.id.yingping_list_title);
		yingping_list_pro = (RelativeLayout) findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress) findViewById(R.id.yingping_list_progress);
		yingping_list_nodata_layout = (LinearLayout) findViewById(R.id.yingping_list_nodata_layout);
		yingping_list_nodata = (TextView) findViewById(R.id.yingping_list_nodata);
		yingping_list_bottom_layout = (LinearLayout) findViewById(R.id.yingping_list_bottom_layout);
		yingping_list_bottom_comment = (RelativeLayout) findViewById(R.id.yingping_list_bottom_comment);
		yingping_list_bottom_edit = (RelativeLayout) findViewById(R.id.yingping_list_bottom_edit);
		yingdancomment_count = (TextView) findViewById(R.id.yingdancomment_count);
		
		// The bar starts visible, so the first upward drag can hide it.
		yingping_list_bottom_layout.setVisibility(View.VISIBLE);
		
		//返回按钮
		yingping_list_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(MyCreateYingdan.this, "V3.1_我创建的影单页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		//评论按钮
		yingping_list_bottom_comment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Hands over the current commentnum; the comment screen answers with result code
				// 565, which onActivityResult handles.
				Intent i = new Intent(MyCreateYingdan.this,YingdanComment.class);
				i.putExtra("ctid", ctid);
				i.putExtra("cCount", commentnum);
				startActivityForResult(i, 565);
			}
		});
		
		//编辑
		yingping_list_bottom_edit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The edit screen answers with result code 223, which carries the possibly changed
				// title.
				Intent i = new Intent(MyCreateYingdan.this,YingdanEdit.class);
				i.putExtra("ctid", ctid);
				startActivityForResult(i, 223);
			}
		});
		
		//listview滑动监听器
		yingping_list_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Takes the Y of the first MOVE in a gesture as the baseline. Moving more than 30
				// px below it shows the bar and more than 30 px above it hides the bar: with a
				// baseline of 400, y=440 shows the bar and y=360 hides it. UP and CANCEL reset the
				// baseline for the next gesture.
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					firstY = 0.0f;
					firstTouch = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					firstY = 0.0f;
					firstTouch = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(firstTouch){
						firstTouch = false;
						firstY = event.getY();
					}
					if(event.getY() - firstY > 30){
						// 显示弹窗
						if(yingping_list_bottom_layout.getVisibility() == View.GONE){
							Animation animation = AnimationUtils.loadAnimation(MyCreateYingdan.this, R.anim.bottom_to_center);
							yingping_list_bottom_layout.startAnimation(animation);
							yingping_list_bottom_layout.setVisibility(View.VISIBLE);
						}
					}else if(event.getY() - firstY < -30){
						// 隐藏弹窗
						if(yingping_list_bottom_layout.getVisibility() == View.VISIBLE){
							Animation animation = AnimationUtils.loadAnimation(MyCreateYingdan.this, R.anim.center_to_bottom);
							yingping_list_bottom_layout.startAnimation(animation);
							
							// The bar is set to GONE only when the slide-out animation ends, so
							// the animation plays before the bar disappears.
							animation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									yingping_list_bottom_layout.setVisibility(View.GONE);
								}
							});
						}
					}
					break;
				}
				// Returning false leaves the event to the list, so scrolling and pull-to-refresh
				// still work.
				return false;
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The analytics event is sent after super.onBackPressed has already started finishing the
		// activity.
		ZhugeSDK.getInstance().onEvent(this, "V3.1_我创建的影单页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * Touch-listener state: firstY is the drag baseline and firstTouch marks that the next MOVE
	 * should capture a new baseline.
	 */
	private float firstY = 0.0f;
	private boolean firstTouch = true;
	
	@Override
	public void onResume() {
		
		//判断是否已登录 || 该条收藏并未登录之前创建
		String nowUserid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		// uid was captured in initAttr. A different stored uid means the login changed since the
		// last fetch, so the list is fetched again.
		if(!uid.equals(nowUserid)){
			
			// uid is updated only when a fetch is actually started, so an offline resume leaves
			// the mismatch in place and the next resume tries again.
			if(commonUtil.isNetworkAvailable()){
				new GetData(DRAG_INDEX).execute();
				uid = nowUserid;
			}
		}else{
			
			if(indexFind2Adapter!=null){
				// Other screens leave a change for the row at clickPosition in MyApplication
				// statics, with "-1" meaning no change. A like change takes precedence over a
				// seen/score change. All four values are then reset, so each change is applied
				// once.
				if(!MyApplication.clickisLiked.equals("-1")){
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked", MyApplication.clickisLiked+"");
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes", MyApplication.clickCount+"");
				}else if(!MyApplication.clickIsseen.equals("-1")){
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isseen", MyApplication.clickIsseen);
					indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("scoreold", MyApplication.clickScore);
				}
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
				MyApplication.clickIsseen = "-1";
				MyApplication.clickScore = "0";
				
				indexFind2Adapter.notifyDataSetChanged();
			}
		}
		
		// super.onResume and the analytics calls run after the row patch or refetch has been set
		// up.
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The branch is chosen by resultCode, not requestCode: 565 is the comment screen returning
		// cCount, and 223 is the edit screen returning title.
		if(resultCode == 565){
			if(data!=null&&data.getStringExtra("cCount")!=null){
				
				commentnum = data.getStringExtra("cCount");
				yingdancomment_count.setText(commentnum);
			}
		}else if(resultCode == 223){
			
			if(data!=null){
				
				String title = data.getStringExtra("title");
				// An empty returned title closes this screen with the back animation; any other
				// title replaces the header text.
				if(title.equals("")){
					this.finish();
					overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}else{
					yingping_list_title.setText(title);
				}
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// When offline, the refresh state is ended at once so the pull header does not keep
		// waiting.
		if(commonUtil.isNetworkAvailable()){
			new GetData(DRAG_INDEX).execute();
		}else{
			yingping_list_listview.onRefreshComplete();
		}
	}
	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetData(DRAG_MORE).execute();
		}else{
			// Passes false when offline, the same flag that onPostExecute uses when nextpage is
			// not "0".
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The progress view is hidden if it is still showing when the activity is destroyed.
		if(yingping_list_progress!=null && yingping_list_progress.getVisibility()==View.VISIBLE){
			yingping_list_progress.setVisibility(View.GONE);
		}
	}
	
	//异步获取列表数据
	class GetData extends AsyncTask<String, String, String>{
		/**
		 * index holds DRAG_INDEX or DRAG_MORE; Net becomes false only when the request returns
		 * null.
		 */
		private int index = 0;
		boolean Net = true;
		/**
		 * Holds only this task's rows; onPostExecute either installs this list as the adapter's
		 * list or appends it there.
		 */
		private List<Map<String, Object>> mapList;
		public GetData(int index){
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			
			// page is changed here, on the worker thread, before the request is built from it.
			if(index==DRAG_INDEX){
				page = 1;
			}else{
				page ++;
			}
			
			mapList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// For example, ctid=12 on a second load-more gives SERVER_IP +
			// "forum.php?mod=collection&action=view&ctid=12&v=2&androidflag=1&page=2".
			String GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=collection&action=view&ctid="+ctid+"&v=2&androidflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			// A null response is the only case treated as a network failure; onPostExecute then
			// opens the network prompt and ends the loading state without changing the rows.
			if(json==null){
				Net = false;
				// Undoes the increment, so the next load-more asks for the same page again.
				if(index==DRAG_MORE){
					page --;
				}
			}else{
				try {
					// The header fields are read before the list, so if any of them is missing the
					// JSONException skips the whole page.
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					title = data.getString("name");
					ismycreated = data.getString("ismycreated");
					commentnum = data.getString("commentnum");
					
					JSONArray list = data.getJSONArray("list");
					// Each item becomes a map holding "type" plus fields chosen by that type, with
					// image paths prefixed by SERVER_IP. An item of an unmatched type is still
					// added, with only its type.
					for(int i=0; i<list.length(); i++){
						JSONObject c = list.getJSONObject(i);
						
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
							map.put("movietid", itemdata.get("movietid"));
							
						}else if(c.getString("type").equals("acinecism")){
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
							map.put("movietid", itemdata.get("movietid"));
							
						}else if(c.getString("type").equals("threadgallery")){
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
							
							// Joins the gallery URLs with a trailing comma: urls a and b give
							// SERVER_IP+"a," + SERVER_IP+"b,".
							JSONArray imagelist = itemdata.getJSONArray("imagelist");
							String imageUrl = "";
							for(int j=0; j<imagelist.length(); j++){
								imageUrl += CommonUtil.SERVER_IP + imagelist.getJSONObject(j).getString("url") + ",";
							}
							map.put("imageurl", imageUrl);
							map.put("movietid", itemdata.get("movietid"));
							
						}else if(c.getString("type").equals("movielines")){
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
							map.put("movietid", itemdata.get("movietid"));
							
						}else if(c.getString("type").equals("threadmusic")){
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
							map.put("movietid", itemdata.get("movietid"));
							
						}else if(c.getString("type").equals("threadvideo") || c.getString("type").equals("movieclip")){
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
							map.put("movietid", itemdata.get("movietid"));
							
						}else if(c.getString("type").equals("collection")){
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("desc", itemdata.get("desc"));
							
						}else if(c.getString("type").equals("channel")){
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("desc", itemdata.get("desc"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							
						}else if(c.getString("type").equals("movie")){
							// Movie rows store intro under "message", and take image and film
							// details from the nested moviedata object.
							map.put("tid", itemdata.get("tid"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("author", itemdata.get("author"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("special", itemdata.get("special"));
							map.put("message", itemdata.get("intro"));
							map.put("isliked", itemdata.get("isliked"));
							map.put("isseen", itemdata.get("isseen"));
							map.put("scoreold", itemdata.get("scoreold"));
							
							JSONObject moviedata = itemdata.getJSONObject("moviedata");
							
							map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));
							map.put("title", moviedata.get("title"));
							map.put("original_title", moviedata.get("original_title"));
							map.put("pubdate", moviedata.get("pubdate"));
							map.put("itemratingaverage", moviedata.get("itemratingaverage"));
							map.put("itemratingcount", moviedata.get("itemratingcount"));
							map.put("itemsummary", moviedata.get("itemsummary"));
							map.put("itemruntime", moviedata.get("itemruntime"));
							map.put("directors", moviedata.get("directors"));
							map.put("casts", moviedata.get("casts"));
							map.put("trailerurl", moviedata.get("trailerurl"));
							map.put("movietid", itemdata.get("movietid"));
						}
						
						mapList.add(map);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException partway through keeps the rows parsed so far, and Net stays
					// true so they are shown. page is rolled back only for a load-more that
					// produced no rows.
					if(index==DRAG_MORE && mapList.isEmpty()){
						page --;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The progress view is hidden on every outcome, success or failure.
			yingping_list_progress.setVisibility(View.GONE);
			if(Net){
				if(index==DRAG_INDEX){
					
					// Only a refresh updates the header title, the comment count and the share
					// action, from the fields that doInBackground parsed.
					yingping_list_title.setText(title);
					yingdancomment_count.setText(commentnum);
					
					yingping_list_more2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The share popup uses the collection name as title, username + "的影单"
							// as text, and a collection view link built from ctid.
							new SharePopup(MyCreateYingdan.this,title,username+"的影单",CommonUtil.SHARE_IMAGE,CommonUtil.SERVER_IP+"forum.php?mod=collection&action=view&v=2&ctid="+ctid);
						}
					});
					
					// An empty first page shows the empty-state message; any rows hide it again.
					if(mapList.size()==0){
						
						yingping_list_nodata_layout.setVisibility(View.VISIBLE);
						yingping_list_nodata.setText(Html.fromHtml("该影单还是空的，赶快去发现更多内容吧"));
						
					}else{
						yingping_list_nodata_layout.setVisibility(View.GONE);
					}
					
					// The first successful refresh fades out the loading overlay and fades in the
					// list; later refreshes find both already switched and skip this.
					if(yingping_list_pro.getVisibility()==View.VISIBLE){
						Animation animation = AnimationUtils.loadAnimation(MyCreateYingdan.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(animation);
						yingping_list_pro.startAnimation(animation);
						yingping_list_pro.setVisibility(View.GONE);
					}
					if(yingping_list_listview.getVisibility()==View.GONE){
						Animation animation = AnimationUtils.loadAnimation(MyCreateYingdan.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(animation);
						yingping_list_listview.startAnimation(animation);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					
					// The adapter is created on the first successful refresh. Later refreshes
					// replace its mList, so rows appended from later pages are dropped.
					if(indexFind2Adapter==null){
						indexFind2Adapter = new IndexFind2Adapter(MyCreateYingdan.this, mapList, formhash, "MyCreateYingdan",ctid,"我创建的影单页");
						yingping_list_listview.setAdapter(indexFind2Adapter);
					}else{
						indexFind2Adapter.mList = mapList;
						indexFind2Adapter.notifyDataSetChanged();
					}
					
					yingping_list_listview.onRefreshComplete();
					
					// nextpage "0" passes true to tell the list there are no more pages; anything
					// else keeps loading more enabled.
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
					
				}else{
					
					// Appends to the list that the adapter already holds, which exists only after
					// an earlier successful refresh.
					indexFind2Adapter.mList.addAll(mapList);
					indexFind2Adapter.notifyDataSetChanged();
					
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
				
			}else{
				// On failure, only the loading state this task started is ended; the rows stay as
				// they were.
				if(index==DRAG_INDEX){
					yingping_list_listview.onRefreshComplete();
				}else{
					yingping_list_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MyCreateYingdan.this);
			}
		}
	}
}
