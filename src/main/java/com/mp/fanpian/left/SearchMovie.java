/*
 * Runs a movie-post search screen: the typed query is posted to the server's search endpoint, and
 * the parsed results fill a pull-to-refresh list through ShowingAdapter. The IME search key,
 * pull-down refresh, load-more and an incoming "message" extra all start a DoSearch task. When
 * that extra arrives without a formhash, GetFormhash fetches one first and then runs the search.
 * The activity and its tasks share page, formhash and showingAdapter. In onResume, likes, seen
 * marks and reply counts changed on a detail screen are copied back into the list through static
 * fields on MyApplication.
 */
package com.mp.fanpian.left;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the list's refresh listener in initAttr, so DragListViewNoFooter calls onRefresh
 * and onLoadMore on the UI thread.
 */
public class SearchMovie extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	private TextView search_movie_back;//取消按钮
	private EditText search_movie_edit;//搜索输入框
	private ImageView search_movie_cancel;//取消
	private DragListViewNoFooter search_movie_listview;
	private ShowingAdapter showingAdapter;
	private TextView search_movie_nodata;//没有数据
	private RelativeLayout search_movie_pro;//进度
	private EasyProgress search_movie_progress;//菊花
	
	/**
	 * Passed to DoSearch to choose between reloading from page 1 and replacing the adapter, or
	 * fetching the next page and appending it.
	 */
	private int DRAG_INDEX = 1;//下拉刷新标示
	private int DRAG_MORE = 2;//加载更多
	/**
	 * Shared by every DoSearch run. It is changed in doInBackground before the request and stepped
	 * back when a request fails.
	 */
	private int page = 1;//第几页
	private String nextpage = "1";//判断是否有下一页
	/**
	 * Sent with every search request and replaced by the value in each successful response, or by
	 * the one GetFormhash fetches.
	 */
	private String formhash = "";//formhash
	private CommonUtil commonUtil;
	private JSONParser jp;
	/**
	 * A snapshot of the logged-in account, compared in onResume to detect that the user has
	 * switched accounts.
	 */
	private String uid = "";//uid
	private boolean night = false;
	private RelativeLayout search_movie_edit_layout;
	private ImageView search_movie_followed;//我关注的电影
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(SearchMovie.this);
		setContentView(R.layout.search_movie);
		//进入动画
		overridePendingTransition(R.anim.alpha_none_have, R.anim.alpha_have_have);
		initAttr();
	}

	//初始化控件
	private void initAttr(){
		
		night = SearchMovie.this.getSharedPreferences("night", MODE_PRIVATE).getBoolean("night", false);
		jp = new JSONParser(SearchMovie.this);
		commonUtil = new CommonUtil(SearchMovie.this);
		//获取formhash值
		if(SearchMovie.this.getIntent().getStringExtra("formhash") != null){
			formhash = SearchMovie.this.getIntent().getStringExtra("formhash");
		}
		
		//自己的uid
		SharedPreferences sp = SearchMovie.this.getSharedPreferences("userinfo",MODE_PRIVATE);
		uid = sp.getString("uid", "");
		
		search_movie_listview = (DragListViewNoFooter) findViewById(R.id.search_movie_listview);
		search_movie_listview.setOnRefreshListener(this);
		search_movie_pro = (RelativeLayout) findViewById(R.id.search_movie_pro);
		search_movie_progress = (EasyProgress) findViewById(R.id.search_movie_progress);
		search_movie_back = (TextView) findViewById(R.id.search_movie_back);
		search_movie_edit = (EditText) findViewById(R.id.search_movie_edit);
		search_movie_cancel = (ImageView) findViewById(R.id.search_movie_cancel);
		search_movie_nodata = (TextView) findViewById(R.id.search_movie_nodata);
		search_movie_edit_layout = (RelativeLayout) findViewById(R.id.search_movie_edit_layout);
		search_movie_followed = (ImageView) findViewById(R.id.search_movie_followed);
		
		// Publishes this screen's followed icon through MyApplication; onDestroy clears it only if
		// it still points here.
		MyApplication.followImageView = search_movie_followed;
		//夜间
		boolean night = getSharedPreferences("night", MODE_PRIVATE).getBoolean("night", false);
		if(night){
			search_movie_edit_layout.setBackgroundResource(R.drawable.bg_404040_radiu5);
		} else {
			search_movie_edit_layout.setBackgroundResource(R.drawable.bg_e5e5e5_radiu5);
		}
		
		search_movie_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(SearchMovie.this, "V3.1_搜索列表点击退出按钮");
				SearchMovie.this.finish();
				overridePendingTransition(R.anim.alpha_have_have, R.anim.alpha_have_none);
			}
		});
		
		//搜索
		search_movie_edit.setOnEditorActionListener(new EditGoSearch());
		search_movie_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search_movie_edit.setCursorVisible(true);//再次点击显示光标
			}
		});
		//监听内容改变
		search_movie_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Because of trim(), text made only of spaces also hides the clear icon.
				if(search_movie_edit.getText().toString().trim().equals("")){
					if(search_movie_cancel.getVisibility() == View.VISIBLE){
						search_movie_cancel.setVisibility(View.GONE);
					}
				} else {
					if(search_movie_cancel.getVisibility() == View.GONE){
						search_movie_cancel.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		search_movie_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting empty text fires afterTextChanged, which hides the clear icon itself.
				search_movie_edit.setText("");//clear
				//点击取消键时，弹出输入法
				CommonUtil.showSoftKeyBoard(search_movie_edit);
			}
		});
		
		//根据传入的内容先搜索一次
		String key = SearchMovie.this.getIntent().getStringExtra("message");
		// With no network nothing is searched, but the text stays in the box. The cursor is moved
		// after the text. With no formhash, GetFormhash runs first and starts the search from its
		// onPostExecute.
		if(key != null){
			search_movie_edit.setText(key);
			search_movie_edit.setSelection(search_movie_edit.getText().toString().length());
			search_movie_cancel.setVisibility(View.VISIBLE);
			if(formhash.equals("")){
				//没有formhash
				if(commonUtil.isNetworkAvailable())
					new GetFormhash().execute();
			} else {
				if(commonUtil.isNetworkAvailable())
					new DoSearch(DRAG_INDEX).execute();
			}
		}
	}
	
	//退出
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(SearchMovie.this, "V3.1_搜索列表点击退出按钮");
		overridePendingTransition(R.anim.alpha_have_have, R.anim.alpha_have_none);
	}
	
	//再次进来刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String score = "";
		// Result code 88 marks the last clicked row as seen. When data is null the stored score
		// stays "". This relies on the adapter existing and on clickPosition indexing into its
		// list.
		switch (resultCode) {
		case 88://看过，回传
			if(data != null){
				score = data.getStringExtra("score");
			}
			
			showingAdapter.mList.get(showingAdapter.clickPosition).put("isseen", "1");
			showingAdapter.mList.get(showingAdapter.clickPosition).put("scoreold", score);
			showingAdapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.followImageView = search_movie_followed;
		
		//喜欢、看过重置了adapter
		if(showingAdapter != null){
			MyApplication.showingAdapter = showingAdapter;
			//如果用户在详情页点击了喜欢、看过或撤销
			if(MyApplication.clickPosition == -1 || showingAdapter.mList.size() <= MyApplication.clickPosition){
				//重置
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
				MyApplication.clickPosition = -1;
				MyApplication.clickIsseen = "-1";
				MyApplication.clickScore = "-1";
			} else {
				
				//喜欢，撤销喜欢
				if(!MyApplication.clickisLiked.equals("-1")){
					Map<String, Object> map = showingAdapter.mList.get(MyApplication.clickPosition);
					map.put("isliked", MyApplication.clickisLiked);//是否喜欢，回传
					map.put("liketimes", String.valueOf(MyApplication.clickCount));//喜欢数，回传
					showingAdapter.mList.set(MyApplication.clickPosition, map);
					showingAdapter.notifyDataSetChanged();
					MyApplication.clickisLiked = "-1";
					MyApplication.clickCount = -1;
				}
				
				//看过，撤销看过
				if(!MyApplication.clickIsseen.equals("-1")){
					//回传看过与否
					showingAdapter.mList.get(MyApplication.clickPosition).put("isseen", MyApplication.clickIsseen);
					showingAdapter.mList.get(MyApplication.clickPosition).put("scoreold", MyApplication.clickScore);//看过后的分值
					showingAdapter.notifyDataSetChanged();
					MyApplication.clickIsseen = "-1";
					MyApplication.clickScore = "-1";
				}
				
				//评论数
				if(!MyApplication.deleteComment.equals("-1")){
					showingAdapter.mList.get(MyApplication.clickPosition).put("replies", MyApplication.deleteComment);//评论数
					showingAdapter.notifyDataSetChanged();
					MyApplication.deleteComment = "-1";
				}
				
				//重置-1
				MyApplication.clickPosition = -1;
				MyApplication.clickisLiked = "-1";
				MyApplication.clickCount = -1;
			}
		}
				
		//判断是否刷新：当前登陆的账号是不是前一个登陆的账号
		SharedPreferences sp = SearchMovie.this.getSharedPreferences("userinfo",MODE_PRIVATE);
		// On the first resume uid still equals what initAttr read, so no search runs. After an
		// account switch, page 1 is reloaded so per-user fields such as isliked reflect the new
		// account.
		if(!uid.equals(sp.getString("uid", ""))){
			uid = sp.getString("uid", "");
			//更新数据
			if(commonUtil.isNetworkAvailable())
				new DoSearch(DRAG_INDEX).execute();
		}
		
		// 友盟统计
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(SearchMovie.this);
	}
	
	//下拉刷新数据
	@Override
	public void onRefresh() {
		// Without network the refresh header is closed at once, so the list does not stay in its
		// loading state.
		if(commonUtil.isNetworkAvailable())
			new DoSearch(DRAG_INDEX).execute();
		else
			search_movie_listview.onRefreshComplete();
	}
	
	//加载更多
	@Override
	public void onLoadMore() {
		// Passing false on failure leaves load-more available for another try.
		if(commonUtil.isNetworkAvailable())
			new DoSearch(DRAG_MORE).execute();
		else
			search_movie_listview.onLoadMoreComplete(false);
	}

	//千万别忘了销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another screen may have replaced the static reference since, so it is cleared only when
		// it is still this screen's view.
		if(MyApplication.followImageView == search_movie_followed){
			MyApplication.followImageView = null;
		}
		if(search_movie_progress != null && search_movie_progress.getVisibility() == View.VISIBLE){
			search_movie_progress.setVisibility(View.GONE);
		}
	}
	
	//监听搜索
	class EditGoSearch implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
			// Only the IME search action starts a search, but true is returned for every action,
			// so all of them are consumed.
			if(arg1 == EditorInfo.IME_ACTION_SEARCH){
				//去搜索
				if(search_movie_edit.getText().toString().trim().equals("")){
					Toast.makeText(SearchMovie.this, "请输入内容进行搜索", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("搜索的电影名", search_movie_edit.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(SearchMovie.this, "V3.1_点击键盘上搜索按钮", eventObject);
					// The overlay and spinner are hidden again in DoSearch.onPostExecute, or right
					// away below when there is no network.
					search_movie_pro.setVisibility(View.VISIBLE);
					search_movie_progress.setVisibility(View.VISIBLE);
					//隐藏输入法
					CommonUtil.hiddenSoftKeyBoard(search_movie_edit);
					//去搜索
					if(commonUtil.isNetworkAvailable())
						new DoSearch(DRAG_INDEX).execute();
					else {
						search_movie_pro.setVisibility(View.GONE);
						search_movie_progress.setVisibility(View.GONE);
					}
				}
			}
			return true;
		}
	}
	
	//搜索
	class DoSearch extends AsyncTask<String, String, String>{
		
		private int index;
		private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		/**
		 * This task's own next-page flag, filled from the response. "0" means the server has no
		 * further page.
		 */
		private String nextpage = "1";
		//网络否
		boolean Net = true;
		//根据index判断是刷新还是加载更多
		public DoSearch(int index) {
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			// page changes on the worker thread. A refresh sets it to 1, and each load-more adds
			// one, so after two load-mores it is 3.
			if(index == DRAG_INDEX){
				page = 1;
			} else {
				page = page + 1;
			}
			
			mapList = new ArrayList<Map<String,Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The query is read from the edit box when the task runs, so a refresh or load-more
			// uses whatever text is there now, not the text of the first search.
			params.add(new BasicNameValuePair("srchtxt",search_movie_edit.getText().toString()));
			String GetDataUrl = CommonUtil.SERVER_IP + "search.php?mod=forum&formhash=" + formhash + "&searchsubmit=true&androidflag=1&page=" + page;
			// 获取数据
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "POST", params);
			// 为空
			if(json == null){
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// Each response carries a fresh formhash, and the next request uses it.
					formhash = data.getString("formhash");
					nextpage = data.getString("nextpage");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tid", c.get("tid"));//话题id
						map.put("subject", c.get("subject"));//话题标题
						map.put("replies", c.get("replies"));//回复数
						map.put("liketimes", c.get("liketimes"));//喜欢数
						map.put("collections", c.get("collections"));//收藏数
						map.put("author", c.get("author"));//发表人昵称
						map.put("authorid", c.get("authorid"));//发表人id
						map.put("dateline", c.get("dateline"));//发表时间
						map.put("special", c.get("special"));//特殊
						map.put("message", c.get("message"));//电影短评
						map.put("isliked", c.get("isliked"));//是否喜欢
						//看过
						map.put("isseen", c.get("isseen"));
						//看过后的分值
						map.put("scoreold", c.get("scoreold"));
						
						// A missing moviedata object or field throws JSONException and stops the
						// loop. Rows already added stay in mapList and are still shown.
						JSONObject moviedata = c.getJSONObject("moviedata");
						// The server returns a relative image path, so SERVER_IP is prefixed to
						// it.
						map.put("image", CommonUtil.SERVER_IP + moviedata.get("image"));//封面
						map.put("title", moviedata.get("title"));//标题
						map.put("original_title", moviedata.get("original_title"));//原名
						map.put("pubdate", moviedata.get("pubdate"));//上映日期
						map.put("itemratingaverage", moviedata.get("itemratingaverage"));//分数
						map.put("itemratingcount", moviedata.get("itemratingcount"));//评分人数
						map.put("itemsummary", moviedata.get("itemsummary"));//简介
						map.put("itemruntime", moviedata.get("itemruntime"));//片长
						map.put("directors", moviedata.get("directors"));//导演
						map.put("casts", moviedata.get("casts"));//主演
						map.put("trailerurl", moviedata.get("trailerurl"));//预告片链接
						map.put("movieshowflag", moviedata.get("movieshowflag"));//是否有电影
						map.put("movieshowurl", moviedata.get("movieshowurl"));//电影链接
						map.put("isonline", moviedata.get("isonline"));//是否在线选座
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed load-more that parsed no rows steps page back, so the next
					// load-more asks for the same page again. If some rows were parsed, the page
					// counts as loaded.
					if(index == DRAG_MORE && mapList.isEmpty()){
						page = page - 1;
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			search_movie_progress.setVisibility(View.GONE);
			if(Net){
				// A refresh always builds a new adapter, even for an empty result, and registers
				// it in MyApplication so the detail screens update this list.
				if(index == DRAG_INDEX){
					search_movie_pro.setVisibility(View.GONE);
					if(mapList.size() == 0)
						search_movie_nodata.setVisibility(View.VISIBLE);
					else
						search_movie_nodata.setVisibility(View.GONE);
					/* 传参初始化适配器 */
					showingAdapter = new ShowingAdapter(SearchMovie.this, mapList,formhash, "搜索列表页");
					search_movie_listview.setAdapter(showingAdapter);
					MyApplication.showingAdapter = showingAdapter;
					//刷新完成
					search_movie_listview.onRefreshComplete();
					// true is passed when the server reports nextpage "0", and false in every
					// other case.
					if(nextpage.equals("0")){//等于0，没有下一页
						search_movie_listview.onLoadMoreComplete(true);
					} else {
						search_movie_listview.onLoadMoreComplete(false);
					}
				} else {
					// Appending assumes that an earlier refresh already created showingAdapter.
					showingAdapter.mList.addAll(mapList);
					showingAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){//等于0，没有下一页
						search_movie_listview.onLoadMoreComplete(true);
					} else {
						search_movie_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// This undoes the page step of a failed request. A load-more that moved page from
				// 2 to 3 returns it to 2. A refresh left page at 1, so it stays 1.
				if(page > 1){
					page = page - 1;
				}
				// Only a refresh opened the header, so only a refresh closes it. The footer is
				// reset in both cases.
				if(index == DRAG_INDEX){
					search_movie_listview.onRefreshComplete();
				}
				search_movie_listview.onLoadMoreComplete(false);
				//网络错误
				CommonUtil.setNetworkMethod(SearchMovie.this);
			}
		}
	}
	
	//获取formhash
	class GetFormhash extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//里面包含formhash
			String url = CommonUtil.SERVER_IP + "api/appversion/android.php?androidflag=1";
			// 获取数据
			JSONObject object = new JSONParser(SearchMovie.this).makeHttpRequest(url, "GET", params);
			// On a null response formhash keeps its old value, yet onPostExecute still starts the
			// search.
			if(object == null){
				return null;
			}
			try {
				JSONObject data = object.getJSONObject("data");
				formhash = data.getString("formhash");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The search starts whether or not a formhash was obtained, so it may go out with an
			// empty one.
			new DoSearch(DRAG_INDEX).execute();
		}
	}
}
