/*
 * Shows a list of movie entries fetched page by page from the server, with pull-to-refresh and
 * load-more. Without a "ctid" extra the list is picked by the "type" extra; with one it shows a
 * single collection, and the title bar adds a back button, a title and, when "desc" is also
 * present, share and follow controls. GetShowData fetches one page in the background and then
 * either rebuilds the adapter (refresh) or appends to it (load more), keeping the page counter,
 * the nextpage flag and the follow state in fields. DoShowingFollow sends a follow or unfollow
 * request chosen from isfollowed, and showFollowState redraws the follow controls from that value
 * afterwards. Changes made on other screens reach the list through static fields on MyApplication,
 * which onResume applies to the clicked row and then resets to "-1".
 */
package com.mp.fanpian.left;

import static com.mp.fanpian.utils.CommonUtil.SERVER_IP;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.DragListViewNoFooter.OnRefreshLoadingMoreListener;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh and load-more listener, so the list view itself calls onRefresh
 * and onLoadMore.
 */
public class Showing extends SwipeBackActivity implements OnRefreshLoadingMoreListener{

	private JSONParser jp;
	private CommonUtil commonUtil=new CommonUtil(Showing.this);
	private DragListViewNoFooter showing_listview;
	private EasyProgress showing_progress;
	private ShowingAdapter showingAdapter;
	private ImageView showing_back,showing_follow,showing_followed;
	private RelativeLayout showing_pro,showing_share2,showing_title_layout;
	private TextView showing_title,showing_follow_text;
	/**
	 * Mode codes passed to GetShowData: DRAG_INDEX reloads from page 1 and replaces the adapter,
	 * DRAG_MORE fetches the next page and appends it.
	 */
	private int DRAG_INDEX=1,DRAG_MORE=2;
	/**
	 * Last requested page. It is set to 1 on refresh and incremented on load more, then stepped
	 * back when a load-more request fails so the same page is asked for again.
	 */
	private int page=1;
	/**
	 * nextpage is the server's flag, where "0" marks the last page; formhash comes from each
	 * response and is handed to the adapter.
	 */
	private String nextpage="1",formhash="";
	/**
	 * isfollowed is "1" when the user follows the collection; an empty uid means not logged in;
	 * from names the calling screen and selects the analytics events.
	 */
	private String type="1",ctid="",title="",isfollowed="",uid="",from="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(Showing.this);
		setContentView(R.layout.showing);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp=new JSONParser(Showing.this);
		initAttr();
	}

	private void initAttr() {
		//初始化属性
		if (getIntent().getStringExtra("type")!=null) {
			String travelType_id=getIntent().getStringExtra("type");
			if (travelType_id.equals("on")) {
				type="1";
			}else{
				type="2";
			}
		}
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		// An empty uid makes every follow tap open Login instead of sending a request.
		uid=sp.getString("uid", "");
		showing_listview=(DragListViewNoFooter) findViewById(R.id.showing_listview);
		showing_listview.setOnRefreshListener(this);
		showing_pro=(RelativeLayout) findViewById(R.id.showing_pro);
		showing_progress=(EasyProgress) findViewById(R.id.showing_progress);
		showing_title_layout=(RelativeLayout) findViewById(R.id.showing_title_layout);
		showing_title_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showing_listview.smoothScrollToPosition(0);
			}
		});
		showing_share2=(RelativeLayout) findViewById(R.id.showing_share2);
		showing_follow=(ImageView) findViewById(R.id.showing_follow);
		showing_follow_text=(TextView) findViewById(R.id.showing_follow_text);
		showing_back=(ImageView) findViewById(R.id.showing_back);
		showing_title=(TextView) findViewById(R.id.showing_title);
		showing_followed=(ImageView) findViewById(R.id.showing_followed);
		// Puts this screen's followed icon in a shared static slot. onResume puts it there again
		// so the screen in front owns the slot, and onDestroy clears the slot only if it still
		// points here.
		MyApplication.followImageView=showing_followed;
		//详情程序自带返回和分享和关注
		if (getIntent().getStringExtra("ctid")!=null) {
			ctid=getIntent().getStringExtra("ctid");
			if (getIntent().getStringExtra("from")!=null) {
				from=getIntent().getStringExtra("from");
			}
			showing_title_layout.setVisibility(View.VISIBLE);
			showing_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//////////////从影单详情点击返回按钮//////////////
					if (from.equals("影单详情页")) {
						ZhugeSDK.getInstance().onEvent(Showing.this, "V3.1_点击退出影单详情页按钮");
					}else if (from.equals("影单页")) {
						ZhugeSDK.getInstance().onEvent(Showing.this, "V3.1_影单页点击退出按钮");
					}
					finish();
					overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}
			});
			//添加desc参数的影单详情页
			if (getIntent().getStringExtra("desc")!=null) {
				showing_share2.setVisibility(View.VISIBLE);
				showing_follow_text.setVisibility(View.VISIBLE);
				showing_share2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//分享
						new SharePopup(Showing.this,""+title+"###",getIntent().getStringExtra("desc"),getIntent().getStringExtra("image"),SERVER_IP+"forum.php?mod=collection&action=view&isfrommobile=1&ctid="+ctid);
					}
				});
				showing_follow_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//关注或取消关注
						if (uid.equals("")) {
							//跳转登录页面
							Intent intent=new Intent(Showing.this,Login.class);
							startActivity(intent);
						}else {
							// Any value other than "1", including the empty value before the first
							// load, takes the follow display branch.
							if (!isfollowed.equals("1")) {
								//////////////影单关注//////////////
								////埋点////
								JSONObject user = new JSONObject();
				        		try {
									user.put("影单名称", title);
									user.put("操作结果", "关注");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (from.equals("影单详情页")) {
									ZhugeSDK.getInstance().onEvent(Showing.this, "V3.1_"+from+"点击关注按钮", user);
								}else {
				        			ZhugeSDK.getInstance().onEvent(Showing.this, "V3.1_"+from+"点击关注按钮", user);
									
								}
								// The icon and label change before the request so the tap shows at
								// once. isfollowed itself changes only when DoShowingFollow
								// succeeds, and showFollowState then redraws from it, which undoes
								// this change if the request fails.
								showing_follow.setImageResource(R.drawable.followed_yingdan);
								showing_follow_text.setText("已关注");
								showing_follow_text.setBackgroundResource(R.drawable.follow_bg_gary);
							}else{
								//////////////影单取消关注//////////////
								////埋点////
								JSONObject user = new JSONObject();
				        		try {
									user.put("影单名称", title);
									user.put("操作结果", "取消关注");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (from.equals("影单详情页")) {
									ZhugeSDK.getInstance().onEvent(Showing.this, "V3.1_"+from+"点击关注按钮", user);
								}else {
				        			ZhugeSDK.getInstance().onEvent(Showing.this, "V3.1_"+from+"点击关注按钮", user);
									
								}
								showing_follow.setImageResource(R.drawable.follow_yingdan);
								showing_follow_text.setText("+关注");
								showing_follow_text.setBackgroundResource(R.drawable.follow_bg_red);
							}
							// When offline, no request is sent, and showFollowState redraws
							// straight away from the unchanged isfollowed, reverting the
							// optimistic change above.
							if (commonUtil.isNetworkAvailable()) {
								new DoShowingFollow().execute();
							}else{
								showFollowState();
							}
						}
					}
				});
				showing_follow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//关注或取消关注
						if (uid.equals("")) {
							//跳转登录页面
							Intent intent=new Intent(Showing.this,Login.class);
							startActivity(intent);
						}else {
							// Same optimistic toggle as the text button, but without the analytics
							// event.
							if (!isfollowed.equals("1")) {
								showing_follow.setImageResource(R.drawable.followed_yingdan);
								showing_follow_text.setText("已关注");
								showing_follow_text.setBackgroundResource(R.drawable.follow_bg_gary);
							}else{
								showing_follow.setImageResource(R.drawable.follow_yingdan);
								showing_follow_text.setText("+关注");
								showing_follow_text.setBackgroundResource(R.drawable.follow_bg_red);
							}
							if (commonUtil.isNetworkAvailable()) {
								new DoShowingFollow().execute();
							}else{
								showFollowState();
							}
						}
					}
				});
			}
		}
		//判断网络再做操作
		if (commonUtil.isNetworkAvailable()) {
			// The first load runs in refresh mode. When offline, the loading views are hidden and
			// no adapter is created, so showingAdapter stays null.
			new GetShowData(DRAG_INDEX).execute();
		}else {
			showing_pro.setVisibility(View.GONE);
			showing_progress.setVisibility(View.GONE);
		}
	}
	//系统返回键退出时记录埋点
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit event depends on from; any other source logs nothing.
		if (from.equals("影单详情页")) {
			ZhugeSDK.getInstance().onEvent(this, "V3.1_点击系统退出影单详情页按钮");
		}else if (from.equals("影单页")) {
			ZhugeSDK.getInstance().onEvent(Showing.this, "V3.1_影单页点击系统退出按钮");
		}
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	//详情页返回时刷新当前adapter中数据（看过标识与评分）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 88 is handled. It marks the row at the adapter's clickPosition as seen
		// and stores the returned score, which is an empty string when no data Intent comes back.
		switch (resultCode) {
		case 88:
			String score="";
			if (data!=null) {
				score=data.getStringExtra("score");
			}
			showingAdapter.mList.get(showingAdapter.clickPosition).put("isseen", "1");
			showingAdapter.mList.get(showingAdapter.clickPosition).put("scoreold", score);
			showingAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.followImageView=showing_followed;
		if (showingAdapter!=null) {
			MyApplication.showingAdapter=showingAdapter;
			// A detail screen leaves pending changes in MyApplication statics, where "-1" means
			// nothing is pending. They are applied only when clickPosition is a valid index into
			// the current list.
			if (MyApplication.clickPosition!=-1
			&&showingAdapter.mList.size()>MyApplication.clickPosition) {
				//刷新喜欢和点赞数量
				if (!MyApplication.clickisLiked.equals("-1")
				&&showingAdapter.mList.size()>MyApplication.clickPosition) {
					// Example: clickPosition 3, clickisLiked "1" and clickCount 12 set row 3's
					// isliked to "1" and liketimes to "12".
					Map<String, Object> map=showingAdapter.mList.get(MyApplication.clickPosition);
					map.put("isliked", MyApplication.clickisLiked);
					map.put("liketimes", MyApplication.clickCount+"");
					showingAdapter.mList.set(MyApplication.clickPosition, map);
					showingAdapter.notifyDataSetChanged();
					MyApplication.clickisLiked="-1";
					MyApplication.clickCount=-1;
				}
				//看过
				if (!MyApplication.clickIsseen.equals("-1")) {
					showingAdapter.mList.get(MyApplication.clickPosition).put("isseen", MyApplication.clickIsseen);
					showingAdapter.mList.get(MyApplication.clickPosition).put("scoreold", MyApplication.clickScore);
					showingAdapter.notifyDataSetChanged();
					MyApplication.clickIsseen="-1";
					MyApplication.clickScore="-1";
				}
				//删除评论
				if (!MyApplication.deleteComment.equals("-1")
						&&showingAdapter.mList.size()>MyApplication.clickPosition) {
					showingAdapter.mList.get(MyApplication.clickPosition).put("replies", MyApplication.deleteComment);
					showingAdapter.notifyDataSetChanged();
					MyApplication.deleteComment="-1";
				}
				// Position and like values are reset after applying, so a later resume does not
				// apply them a second time.
				MyApplication.clickPosition=-1;
				MyApplication.clickisLiked="-1";
				MyApplication.clickCount=-1;
			}else{
				// Without a valid position, every pending value is discarded.
				MyApplication.clickisLiked="-1";
				MyApplication.clickCount=-1;
				MyApplication.clickPosition=-1;
				MyApplication.clickIsseen="-1";
				MyApplication.clickScore="-1";
				MyApplication.deleteComment="-1";
			}
		}
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		// A changed uid, for example after logging in from a follow tap, triggers a reload from
		// page 1 so the per-user fields match the new account. On the first resume, uid still
		// equals the value read in initAttr, so no second load starts.
		if (!uid.equals(sp.getString("uid", ""))) {
			uid=sp.getString("uid", "");
			if (commonUtil.isNetworkAvailable()) {
				new GetShowData(DRAG_INDEX).execute();
			}
		}
		
		// 友盟统计反馈使用时长
		MobclickAgent.onResume(this);
		//诸葛IO
	  	ZhugeSDK.getInstance().init(this);
	}

//弹出关注与分享菜单
	private void showShowingPop() {
		// Builds a full-screen popup with a follow entry and a share entry; tapping the outer
		// layout closes it. The follow label reflects isfollowed. Unlike the title-bar buttons,
		// this follow entry changes no icon before its request; the redraw happens in
		// DoShowingFollow.
		final View menu;
		LayoutInflater layoutInflater;
		layoutInflater = LayoutInflater.from(Showing.this);
		menu = layoutInflater.inflate(R.layout.showing_pop, null);
		final PopupWindow pop = new PopupWindow(menu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(Showing.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		RelativeLayout showing_pop_layout=(RelativeLayout) menu.findViewById(R.id.showing_pop_layout);
		RelativeLayout showing_pop_layout_bg=(RelativeLayout) menu.findViewById(R.id.showing_pop_layout_bg);
		TextView showing_pop_follow=(TextView) menu.findViewById(R.id.showing_pop_follow);
		TextView showing_pop_share=(TextView) menu.findViewById(R.id.showing_pop_share);
		showing_pop_layout_bg.startAnimation(AnimationUtils.loadAnimation(Showing.this, R.anim.alpha_find_pop_bg));
		if (isfollowed.equals("1")) {
			showing_pop_follow.setText("取消关注");
		}else{
			showing_pop_follow.setText("关注");
		}
		showing_pop_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		showing_pop_follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关注或取消关注
				if (uid.equals("")) {
					//跳转登录页面
					Intent intent=new Intent(Showing.this,Login.class);
					startActivity(intent);
				}else {
					// When offline, the popup just closes without sending a request.
					if (commonUtil.isNetworkAvailable()) {
						new DoShowingFollow().execute();
					}
				}
				pop.dismiss();
			}
		});
		showing_pop_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享
				new SharePopup(Showing.this,""+title+"###",getIntent().getStringExtra("desc"),getIntent().getStringExtra("image"),SERVER_IP+"forum.php?mod=collection&action=view&isfrommobile=1&ctid="+ctid);
				pop.dismiss();
			}
		});
	}
	
//自定义拖动刷新接口
	@Override
	public void onRefresh() {
		// When offline, the pull indicator is closed at once so it does not keep spinning.
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_INDEX).execute();
		}else {
			showing_listview.onRefreshComplete();
		}
	}
	
	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetShowData(DRAG_MORE).execute();
		}else {
			// Passing false keeps load-more available, so the user can try again once back online.
			showing_listview.onLoadMoreComplete(false);
		}
	}
	
//////////////////////////////////////——————————进程事务——————————////////////////////////////////////////
	//求看列表请求进程
	class GetShowData extends AsyncTask<String, String, String>{
		/**
		 * Net turns false only when the request returns no JSON. A JSONException keeps it true, so
		 * rows parsed before the error are still shown.
		 */
		boolean Net=true;
		private int index;
		private List<Map<String, Object>> mapList;
		
		public GetShowData(int index){
			this.index=index;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			// The page counter changes before the URL is built. A refresh always asks for page 1;
			// a load more after page 2 asks for page 3.
			if (index==DRAG_INDEX) {
				page=1;
			}else {
				page++;
			}
			mapList=new ArrayList<Map<String,Object>>();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl;
			// Without ctid, the list for type is requested; with ctid, the collection's entries
			// are requested. Example: ctid "", type "2", page 3 gives
			// mod=movie&type=2&androidflag=1&page=3.
			if (ctid.equals("")) {
				GetDataUrl=SERVER_IP+"forum.php?mod=movie&type="+type+"&androidflag=1&page="+page;
			}else {
				GetDataUrl=SERVER_IP+"forum.php?mod=collection&action=view&ctid="+ctid+"&androidflag=1&page="+page;
			}
			JSONObject json=jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json==null) {
				Net=false;
			}else {
				try {
					JSONObject data=json.getJSONObject("data");
					formhash=data.getString("formhash");
					nextpage=data.getString("nextpage");
					// isfollowed and title are read only for a collection, so they keep their
					// earlier values in the type list.
					if (!ctid.equals("")) {
						isfollowed=data.getString("isfollowed");
						title=data.getString("name");
					}
					JSONArray list=data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c=list.getJSONObject(i);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("tid", c.get("tid"));
						map.put("subject", c.get("subject"));
						map.put("replies", c.get("replies"));
						map.put("liketimes", c.get("liketimes"));
						map.put("collections", c.get("collections"));
						map.put("author", c.get("author"));
						map.put("authorid", c.get("authorid"));
						map.put("dateline", c.get("dateline"));
						map.put("special", c.get("special"));
						map.put("message", c.get("message"));
						map.put("isliked", c.get("isliked"));
						map.put("isseen", c.get("isseen"));
						map.put("scoreold", c.get("scoreold"));
						JSONObject moviedata=c.getJSONObject("moviedata");
						// The image path from the server is made absolute by putting SERVER_IP in
						// front of it.
						map.put("image", SERVER_IP+moviedata.get("image"));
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
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If a load more failed before any row was parsed, page is stepped back so the
					// next attempt fetches the same page; onPostExecute then appends an empty
					// list.
					if (index==DRAG_MORE && mapList.isEmpty()) {
						page--;
					}
				}
			}
			return null;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showing_progress.setVisibility(View.GONE);
			if (Net) {
				// A refresh replaces the adapter with a new one, registers it in MyApplication and
				// redraws the follow state. The title is set only when a ctid extra exists.
				if (index==DRAG_INDEX) {
					showing_pro.setVisibility(View.GONE);
					//求看页适配器
					showFollowState();
					if (getIntent().getStringExtra("ctid")!=null) {
						showing_title.setText(title);
					}
					showingAdapter=new ShowingAdapter(Showing.this, mapList,formhash,from);
					showing_listview.setAdapter(showingAdapter);
					MyApplication.showingAdapter=showingAdapter;
					showing_listview.onRefreshComplete();
					// The list's load-more state gets true when nextpage is "0", the last-page
					// marker, and false otherwise.
					if (nextpage.equals("0")) {
						showing_listview.onLoadMoreComplete(true);
					}else{
						showing_listview.onLoadMoreComplete(false);
					}
				}else {
					// Appending uses the adapter created by an earlier refresh.
					showingAdapter.mList.addAll(mapList);
					showingAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						showing_listview.onLoadMoreComplete(true);
					}else{
						showing_listview.onLoadMoreComplete(false);
					}
				}
			}else {
				// With no response, a load more steps page back so that page is retried, and a
				// refresh closes its pull indicator. Both cases reset the load-more state and show
				// a network toast.
				if (index==DRAG_MORE) {
					page--;
				}else {
					showing_listview.onRefreshComplete();
				}
				showing_listview.onLoadMoreComplete(false);
				Toast.makeText(Showing.this, "网络连接异常", Toast.LENGTH_SHORT).show();;
			}
		}
	}
	//影单页面关注或取消关注请求进程
	class DoShowingFollow extends AsyncTask<String, String, String>{
		/**
		 * Net turns false only when no JSON comes back; a parse error is reported through an empty
		 * result instead.
		 */
		boolean Net=true;
		
		@Override
		protected String doInBackground(String... urls) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ctid", ctid));
			String Url;
			// The operation is chosen from isfollowed before it changes: "1" sends op=unfo, and
			// any other value sends op=follow. ctid goes both in the query and as a POST field.
			if (isfollowed.equals("1")) {
				Url=SERVER_IP+"forum.php?mod=collection&action=follow&op=unfo&androidflag=1&ctid="+ctid;
			}else{
				Url=SERVER_IP+"forum.php?mod=collection&action=follow&op=follow&androidflag=1&ctid="+ctid;
			}
			JSONObject json=jp.makeHttpRequest(Url, "POST", params);
			if (json==null) {
				//网络不好
				Net=false;
				return null;
			}else {
				// result stays an empty string when data or result is missing, and onPostExecute
				// treats that as failure.
				String result="";
				try {
					JSONObject data=json.getJSONObject("data");
					result=data.getString("result");
					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
        		//网络通畅
        		if(result.equals("1")){
        			if (isfollowed.equals("1")) {
        				Toast.makeText(Showing.this, "已取消关注", Toast.LENGTH_SHORT).show();
        				isfollowed="0";
        			}else{
        				Toast.makeText(Showing.this, "已关注", Toast.LENGTH_SHORT).show();
        				isfollowed="1";
        			}
        		}else{
        			Toast.makeText(Showing.this, "操作失败", Toast.LENGTH_SHORT).show();
        		}
			}else {
				// With no response, CommonUtil.setNetworkMethod is called and isfollowed is left
				// as it was.
				CommonUtil.setNetworkMethod(Showing.this);
			}
			// The redraw runs in every case, so after a failure the icon changed by the click
			// handlers goes back to the real state.
			showFollowState();
		}
	}
	/**
	 * This is the single mapping from isfollowed to the follow icon, label and background. "1"
	 * shows the followed state; any other value, including empty, shows "+关注".
	 */
	private void showFollowState() {
		if (isfollowed.equals("1")) {
			showing_follow.setImageResource(R.drawable.followed_yingdan);
			showing_follow_text.setText("已关注");
			showing_follow_text.setBackgroundResource(R.drawable.follow_bg_gary);
		}else{
			showing_follow.setImageResource(R.drawable.follow_yingdan);
			showing_follow_text.setText("+关注");
			showing_follow_text.setBackgroundResource(R.drawable.follow_bg_red);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计反馈使用时长
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another Showing screen may have taken the slot since this one registered. Clearing the
		// slot only when it still holds this view leaves that screen's reference in place.
		if (MyApplication.followImageView==showing_followed) {
			MyApplication.followImageView=null;
		}
		if (showing_progress!=null&&showing_progress.getVisibility()==View.VISIBLE) {
			showing_progress.setVisibility(View.GONE);
		}
	}
}
