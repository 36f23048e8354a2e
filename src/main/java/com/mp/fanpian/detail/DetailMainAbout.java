/*
 * Shows content linked to one movie, identified by the tid extra, across seven tabs: all,
 * yingping, zaliang, huabao, duanpian, yinyue and taici. Each tab has its own pull-to-refresh
 * list, adapter, item list, page counter, nextpage marker and first-load flag. DoClickListener
 * restyles the tab strip, shows one list and starts a GetData refresh the first time a tab is
 * opened; the lists' refresh and load-more callbacks start GetData for the selected tab. GetData
 * fixes its tab when created, fetches one page off the main thread, turns the JSON items into
 * maps, and on the UI thread replaces or appends to that tab's adapter data.
 */
package com.mp.fanpian.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All seven lists report their pull and load-more gestures to this activity's onRefresh and
 * onLoadMore, which act on the tab recorded in selected rather than on the list that fired.
 */
public class DetailMainAbout extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {

	/**
	 * dma_title shows a single title line; dma_title2 and dma_title2_other show title and original
	 * title together; dma_nodata carries the empty message of the tab in view.
	 */
	private TextView dma_title,dma_nodata,dma_title2,dma_title2_other;//影片名称
	private ImageView dma_back;//返回
	/**
	 * Tab labels of the strip; the chosen one gets the follow_bg_red drawable and the others a
	 * plain colour background.
	 */
	private TextView dma_all,dma_yingping,dma_zaliang,dma_huabao,dma_duanpian,dma_yinyue,
			dma_taici;
	/**
	 * Made visible only when original_title is non-empty and differs from title.
	 */
	private LinearLayout dma_title2_layout;
	
	/**
	 * One list per tab; a tab click leaves exactly one of them VISIBLE and sets the other six to
	 * GONE.
	 */
	private DragListViewNoFooter dma_all_listview,dma_yingping_listview,dma_zaliang_listview,
			dma_huabao_listview,dma_duanpian_listview,dma_yinyue_listview,dma_taici_listview;
	/**
	 * Each adapter stays null until its tab's first successful refresh in onPostExecute creates it
	 * and attaches it to that tab's list.
	 */
	private IndexFind2Adapter allAdapter,yingpingAdapter,zaliangAdapter,huabaoAdapter,
			duanpianAdapter,yinyueAdapter,taiciAdapter;
	
	/**
	 * Built in a field initializer with the activity as context, so it exists before onCreate
	 * runs.
	 */
	private CommonUtil commonUtil = new CommonUtil(DetailMainAbout.this);
	
	//进度传递相关属性
	private RelativeLayout dma_pro;
	/**
	 * Hidden at the start of every onPostExecute, whatever the outcome, while dma_pro is faded out
	 * only after a successful refresh.
	 */
	private EasyProgress dma_progress;
	
	//网络获取数据相关属性
	private String tid = "";
	/**
	 * Read from the intent; an empty value keeps the single-line title, and a different value is
	 * rendered through Html.fromHtml, so markup in it is interpreted.
	 */
	private String original_title = "";
	private String title = "";
	/**
	 * Each first flag starts true and is cleared only by a successful refresh of its tab; while
	 * true, a tab click starts a refresh and onPreExecute shows the loading overlay.
	 */
	private boolean firstAll = true;
	private boolean firstYingping = true;
	private boolean firstZaliang = true;
	private boolean firstHuabao = true;
	private boolean firstDuanpian = true;
	private boolean firstYinyue = true;
	private boolean firstTaici = true;
	/**
	 * One of the keys all, yingping, zaliang, huabao, duanpian, yinyue or taici; listViewOf reads
	 * it and each GetData copies it when constructed.
	 */
	private String selected = "all";//已选择的加载内容（默认全部）
	/**
	 * Each tab list holds only the items parsed by that tab's latest request, because
	 * doInBackground assigns a new list before every request.
	 */
	private List<Map<String,Object>> allList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> yingpingList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> zaliangList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> huabaoList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> duanpianList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> yinyueList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> taiciList = new ArrayList<Map<String,Object>>();
	/**
	 * Shared by all tabs: every successful response overwrites it, and an adapter receives the
	 * value current at the moment it is created.
	 */
	private String formhash = "";
	/**
	 * Per-tab nextpage strings from the last response; the value "0" makes onPostExecute call
	 * onLoadMoreComplete(true), any other value false.
	 */
	private String allnextpage = "";
	private String yingpingnextpage = "";
	private String zaliangnextpage = "";
	private String huabaonextpage = "";
	private String duanpiannextpage = "";
	private String yinyuenextpage = "";
	private String taicinextpage = "";
	//区分获取数据是刷新(1)还是加载更多(2)
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	/**
	 * Page last requested per tab, starting at 1; a refresh resets it to 1 and a load-more
	 * advances it by one, stepping back when nothing usable arrives.
	 */
	private int allpage = 1;
	private int yingpingpage = 1;
	private int zaliangpage = 1;
	private int huabaopage = 1;
	private int duanpianpage = 1;
	private int yinyuepage = 1;
	private int taicipage = 1;
	
	/**
	 * Created in onCreate before the first GetData, and used from GetData's background thread.
	 */
	private JSONParser jp;
	
	//选择transform按钮相关属性
	private HorizontalScrollView detail_main_about_scrollview;
	/**
	 * Stays 0 until the first global layout pass reports the scroll view's width.
	 */
	private int hScrollViewWidth = 0;//单个HorizontalScrollView的宽度
	
	
	/**
	 * Order matters here: the layout must be set before initAttr looks up views, and jp must exist
	 * before any GetData runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.getNight(DetailMainAbout.this);
		
		setContentView(R.layout.detail_main_about);
		// Enter animation for this screen; the reverse pair is applied both by the back arrow and
		// by onBackPressed.
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		
		//JSONParser
		jp = new JSONParser(DetailMainAbout.this);
		
		initAttr();
		
		//重要方法，只有检查到有网络才会进行获取服务器数据
		if(commonUtil.isNetworkAvailable()){
			// This first request loads the all tab, since selected starts as all and GetData
			// copies it now.
			new GetData(DRAG_INDEX).execute();
		}
	}
	
	/**
	 * 初始化属性
	 */
	private void initAttr(){
		Intent intent = getIntent();
		// tid becomes the movietid query value of every request; title and original_title must
		// both be supplied, because the code below calls equals on them.
		tid = intent.getStringExtra("tid");
		original_title = intent.getStringExtra("original_title");
		title = intent.getStringExtra("title");
		
		dma_back = (ImageView) findViewById(R.id.dma_back);
		dma_title = (TextView) findViewById(R.id.dma_title);
		dma_title2 = (TextView) findViewById(R.id.dma_title2);
		dma_title2_other = (TextView) findViewById(R.id.dma_title2_other);
		dma_nodata = (TextView) findViewById(R.id.dma_nodata);
		detail_main_about_scrollview = (HorizontalScrollView) findViewById(R.id.detail_main_about_scrollview);
		dma_all = (TextView) findViewById(R.id.dma_all);
		dma_yingping = (TextView) findViewById(R.id.dma_yingping);
		dma_zaliang = (TextView) findViewById(R.id.dma_zaliang);
		dma_huabao = (TextView) findViewById(R.id.dma_huabao);
		dma_duanpian = (TextView) findViewById(R.id.dma_duanpian);
		dma_yinyue = (TextView) findViewById(R.id.dma_yinyue);
		dma_taici = (TextView) findViewById(R.id.dma_taici);
		dma_title2_layout = (LinearLayout) findViewById(R.id.dma_title2_layout);
		
		dma_pro = (RelativeLayout) findViewById(R.id.dma_pro);
		dma_progress = (EasyProgress) findViewById(R.id.dma_progress);
		
		//关于影片DragListView
		dma_all_listview = (DragListViewNoFooter) findViewById(R.id.dma_all_listview);
		// The same listener for every list; which list is refreshed is decided by selected when
		// GetData is constructed, not by which list was pulled.
		dma_all_listview.setOnRefreshListener(this);
		dma_yingping_listview = (DragListViewNoFooter) findViewById(R.id.dma_yingping_listview);
		dma_yingping_listview.setOnRefreshListener(this);
		dma_zaliang_listview = (DragListViewNoFooter) findViewById(R.id.dma_zaliang_listview);
		dma_zaliang_listview.setOnRefreshListener(this);
		dma_huabao_listview = (DragListViewNoFooter) findViewById(R.id.dma_huabao_listview);
		dma_huabao_listview.setOnRefreshListener(this);
		dma_duanpian_listview = (DragListViewNoFooter) findViewById(R.id.dma_duanpian_listview);
		dma_duanpian_listview.setOnRefreshListener(this);
		dma_yinyue_listview = (DragListViewNoFooter) findViewById(R.id.dma_yinyue_listview);
		dma_yinyue_listview.setOnRefreshListener(this);
		dma_taici_listview = (DragListViewNoFooter) findViewById(R.id.dma_taici_listview);
		dma_taici_listview.setOnRefreshListener(this);
		
		//点击事件处理
		dma_all.setOnClickListener(new DoClickListener());
		// A separate DoClickListener per tab; they hold no state, so each behaves the same and
		// dispatches on the clicked view's id.
		dma_yingping.setOnClickListener(new DoClickListener());
		dma_zaliang.setOnClickListener(new DoClickListener());
		dma_huabao.setOnClickListener(new DoClickListener());
		dma_duanpian.setOnClickListener(new DoClickListener());
		dma_yinyue.setOnClickListener(new DoClickListener());
		dma_taici.setOnClickListener(new DoClickListener());
		
		//实际用户交互处理及样式适配
		if(original_title.equals("")){
			dma_title.setText(title);
			dma_title.setVisibility(View.VISIBLE);
		}else{
			if(title.equals(original_title)){
				dma_title.setText(title);
				dma_title.setVisibility(View.VISIBLE);
			}else{
				dma_title2_layout.setVisibility(View.VISIBLE);
				dma_title2.setText(title);
				dma_title2_other.setText(Html.fromHtml(original_title));
			}
		}
		
		// Mirrors onBackPressed: finish the activity, then replace the default exit transition
		// with the reverse of the enter pair.
		dma_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		detail_main_about_scrollview.setSmoothScrollingEnabled(true);
		//用于获取hScrollViewWidth长度（在各个View的OnClick事件中会用到这个长度）
		//获取宽度时必须要让视图绘制完后才能执行此操作，而onCreate中是没有绘制完视图的，此时获取不到（getWidth() 为0），所以要使用ViewTreeObserver进行监听
		ViewTreeObserver vto = detail_main_about_scrollview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                		//移除GlobalOnLayoutListener防止事件的多次调用消耗资源
                        detail_main_about_scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Until this runs hScrollViewWidth is 0, so a click on duanpian, yinyue or
                        // taici before the first layout scrolls the strip to its left edge.
                        hScrollViewWidth = detail_main_about_scrollview.getWidth();
                }
        });
		
	}

	//返回时使用退出动画
	@Override
	public void onBackPressed() {
		// The transition override has to follow finishing, so it replaces the default exit
		// animation of this activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	/**
	 * 监听网络相应下拉刷新组件
	 */
	@Override
	public void onRefresh() {
		// Offline, the gesture is still completed on the selected tab's list, without any request
		// being made.
		if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
		else listViewOf(selected).onRefreshComplete();
	}
	
	/**
	 * 监听网络相应上拉加载更多组件
	 */
	@Override
	public void onLoadMore() {
		// Offline, load-more completes with false, the same value onPostExecute passes when a
		// request returns nothing.
		if(commonUtil.isNetworkAvailable()) new GetData(DRAG_MORE).execute();
		else listViewOf(selected).onLoadMoreComplete(false);
	}
	
	/**
	 * Maps a tab key to its list; all, and any key not listed, return the all list.
	 */
	private DragListViewNoFooter listViewOf(String tab){
		if(tab.equals("yingping")) return dma_yingping_listview;
		if(tab.equals("zaliang")) return dma_zaliang_listview;
		if(tab.equals("huabao")) return dma_huabao_listview;
		if(tab.equals("duanpian")) return dma_duanpian_listview;
		if(tab.equals("yinyue")) return dma_yinyue_listview;
		if(tab.equals("taici")) return dma_taici_listview;
		return dma_all_listview;
	}
	
	//回收资源
	@Override
	protected void onDestroy() {
		// Hides the progress view if it is still showing when the activity is destroyed.
		super.onDestroy();
		if( dma_progress != null){
			if(dma_progress.getVisibility() == View.VISIBLE)	dma_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 分类标签点击事件处理类
	 */
	class DoClickListener implements View.OnClickListener{
		/**
		 * Every case follows the same steps: scroll the strip, highlight the clicked tab and reset
		 * the other six, show only that tab's list, store its key in selected, start a first
		 * refresh if the tab has never loaded, then set dma_nodata from the data already held.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			// Dispatch is on the view id; each of the seven tab ids has its own case.
			switch (view.getId()) {
			case R.id.dma_all:
				// The first four tabs scroll the strip back to x 0 and keep the current y.
				detail_main_about_scrollview.smoothScrollTo(0, detail_main_about_scrollview.getScrollY());
				
				// The clicked tab takes findtab_textcolor text on the red drawable; the others
				// take index_text_color text on a findtab_textcolor background.
				dma_all.setTextColor(getResources().getColor(R.color.findtab_textcolor));
				dma_all.setBackgroundResource(R.drawable.follow_bg_red);
				dma_yingping.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yingping.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_zaliang.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_zaliang.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_huabao.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_huabao.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_duanpian.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_duanpian.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yinyue.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yinyue.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_taici.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_taici.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				
				// Only the all list remains visible; the other six are GONE and take no space.
				dma_all_listview.setVisibility(View.VISIBLE);
				dma_yingping_listview.setVisibility(View.GONE);
				dma_zaliang_listview.setVisibility(View.GONE);
				dma_huabao_listview.setVisibility(View.GONE);
				dma_duanpian_listview.setVisibility(View.GONE);
				dma_yinyue_listview.setVisibility(View.GONE);
				dma_taici_listview.setVisibility(View.GONE);
				
				// selected must be set before GetData is constructed, because the task copies it
				// in its field initializer.
				selected = "all";
				// A tab whose first load failed keeps firstAll true, so every later click while
				// online retries the refresh.
				if (firstAll){
					if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
				}
				// After a load-more allList holds only the last page while the adapter's list
				// holds every page, so the adapter's list is checked once an adapter exists; if a
				// request is still running, onPostExecute updates this message when it finishes.
				if(allAdapter == null ? allList.size() == 0 : allAdapter.mList.size() == 0){
					dma_nodata.setVisibility(View.VISIBLE);
					dma_nodata.setText("暂无相关内容");
				}else{
					dma_nodata.setVisibility(View.GONE);
				}
				break;
			// Same steps as the all case, for the yingping tab.
			case R.id.dma_yingping:
				detail_main_about_scrollview.smoothScrollTo(0, detail_main_about_scrollview.getScrollY());
				
				dma_yingping.setTextColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yingping.setBackgroundResource(R.drawable.follow_bg_red);
				dma_all.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_all.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_zaliang.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_zaliang.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_huabao.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_huabao.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_duanpian.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_duanpian.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yinyue.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yinyue.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_taici.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_taici.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				
				dma_all_listview.setVisibility(View.GONE);
				dma_yingping_listview.setVisibility(View.VISIBLE);
				dma_zaliang_listview.setVisibility(View.GONE);
				dma_huabao_listview.setVisibility(View.GONE);
				dma_duanpian_listview.setVisibility(View.GONE);
				dma_yinyue_listview.setVisibility(View.GONE);
				dma_taici_listview.setVisibility(View.GONE);
				
				selected = "yingping";
				if (firstYingping){
					if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
				}
				// The empty check reads yingpingList, the items of the latest yingping fetch; a
				// request started just above may still change it.
				if(yingpingList.size() == 0){
					dma_nodata.setVisibility(View.VISIBLE);
					dma_nodata.setText("暂无相关影评");
				}else{
					dma_nodata.setVisibility(View.GONE);
				}
				break;
			// Same steps for the zaliang tab; its strip position is again the left edge.
			case R.id.dma_zaliang:
				detail_main_about_scrollview.smoothScrollTo(0, detail_main_about_scrollview.getScrollY());
				
				dma_zaliang.setTextColor(getResources().getColor(R.color.findtab_textcolor));
				dma_zaliang.setBackgroundResource(R.drawable.follow_bg_red);
				dma_yingping.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yingping.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_all.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_all.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_huabao.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_huabao.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_duanpian.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_duanpian.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yinyue.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yinyue.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_taici.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_taici.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				
				dma_all_listview.setVisibility(View.GONE);
				dma_yingping_listview.setVisibility(View.GONE);
				dma_zaliang_listview.setVisibility(View.VISIBLE);
				dma_huabao_listview.setVisibility(View.GONE);
				dma_duanpian_listview.setVisibility(View.GONE);
				dma_yinyue_listview.setVisibility(View.GONE);
				dma_taici_listview.setVisibility(View.GONE);
				
				// Stored before the request below so the task picks up zaliang as its tab.
				selected = "zaliang";
				if (firstZaliang){
					if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
				}
				// dma_nodata is shared by all tabs, so each click rewrites both its visibility and
				// its text.
				if(zaliangList.size() == 0){
					dma_nodata.setVisibility(View.VISIBLE);
					dma_nodata.setText("暂无相关杂粮");
				}else{
					dma_nodata.setVisibility(View.GONE);
				}
				break;
			// Same steps for the huabao tab, the last of the four tabs that scroll the strip to x
			// 0.
			case R.id.dma_huabao:
				detail_main_about_scrollview.smoothScrollTo(0, detail_main_about_scrollview.getScrollY());
				
				dma_huabao.setTextColor(getResources().getColor(R.color.findtab_textcolor));
				dma_huabao.setBackgroundResource(R.drawable.follow_bg_red);
				dma_yingping.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yingping.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_zaliang.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_zaliang.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_all.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_all.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_duanpian.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_duanpian.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yinyue.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yinyue.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_taici.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_taici.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				
				dma_all_listview.setVisibility(View.GONE);
				dma_yingping_listview.setVisibility(View.GONE);
				dma_zaliang_listview.setVisibility(View.GONE);
				dma_huabao_listview.setVisibility(View.VISIBLE);
				dma_duanpian_listview.setVisibility(View.GONE);
				dma_yinyue_listview.setVisibility(View.GONE);
				dma_taici_listview.setVisibility(View.GONE);
				
				selected = "huabao";
				// firstHuabao is cleared only in onPostExecute, so two quick clicks before the
				// first response can start two refreshes of this tab.
				if (firstHuabao){
					if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
				}
				if(huabaoList.size() == 0){
					dma_nodata.setVisibility(View.VISIBLE);
					dma_nodata.setText("暂无相关画报");
				}else{
					dma_nodata.setVisibility(View.GONE);
				}
				break;
			// duanpian and the two tabs after it scroll the strip right by hScrollViewWidth,
			// bringing its right-hand tabs into view.
			case R.id.dma_duanpian:
				detail_main_about_scrollview.smoothScrollTo(hScrollViewWidth, detail_main_about_scrollview.getScrollY());
				
				dma_duanpian.setTextColor(getResources().getColor(R.color.findtab_textcolor));
				dma_duanpian.setBackgroundResource(R.drawable.follow_bg_red);
				dma_yingping.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yingping.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_zaliang.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_zaliang.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_huabao.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_huabao.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_all.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_all.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yinyue.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yinyue.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_taici.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_taici.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				
				dma_all_listview.setVisibility(View.GONE);
				dma_yingping_listview.setVisibility(View.GONE);
				dma_zaliang_listview.setVisibility(View.GONE);
				dma_huabao_listview.setVisibility(View.GONE);
				dma_duanpian_listview.setVisibility(View.VISIBLE);
				dma_yinyue_listview.setVisibility(View.GONE);
				dma_taici_listview.setVisibility(View.GONE);
				
				// The key stored here also decides which list onRefresh and onLoadMore complete
				// when offline.
				selected = "duanpian";
				if (firstDuanpian){
					if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
				}
				if(duanpianList.size() == 0){
					dma_nodata.setVisibility(View.VISIBLE);
					dma_nodata.setText("暂无相关短片");
				}else{
					dma_nodata.setVisibility(View.GONE);
				}
				break;
			// Same steps for the yinyue tab, scrolling right as for duanpian.
			case R.id.dma_yinyue:
				detail_main_about_scrollview.smoothScrollTo(hScrollViewWidth, detail_main_about_scrollview.getScrollY());
				
				dma_yinyue.setTextColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yinyue.setBackgroundResource(R.drawable.follow_bg_red);
				dma_yingping.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yingping.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_zaliang.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_zaliang.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_huabao.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_huabao.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_duanpian.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_duanpian.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_all.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_all.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_taici.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_taici.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				
				dma_all_listview.setVisibility(View.GONE);
				dma_yingping_listview.setVisibility(View.GONE);
				dma_zaliang_listview.setVisibility(View.GONE);
				dma_huabao_listview.setVisibility(View.GONE);
				dma_duanpian_listview.setVisibility(View.GONE);
				dma_yinyue_listview.setVisibility(View.VISIBLE);
				dma_taici_listview.setVisibility(View.GONE);
				
				selected = "yinyue";
				if (firstYinyue){
					if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
				}
				// With data held, the message is hidden; with none, the yinyue text is shown until
				// a response says otherwise.
				if(yinyueList.size() == 0){
					dma_nodata.setVisibility(View.VISIBLE);
					dma_nodata.setText("暂无相关原声");
				}else{
					dma_nodata.setVisibility(View.GONE);
				}
				break;
			// Same steps for the taici tab, the last tab of the strip.
			case R.id.dma_taici:
				detail_main_about_scrollview.smoothScrollTo(hScrollViewWidth, detail_main_about_scrollview.getScrollY());
				
				dma_taici.setTextColor(getResources().getColor(R.color.findtab_textcolor));
				dma_taici.setBackgroundResource(R.drawable.follow_bg_red);
				dma_yingping.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yingping.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_zaliang.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_zaliang.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_huabao.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_huabao.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_duanpian.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_duanpian.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_yinyue.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_yinyue.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				dma_all.setTextColor(getResources().getColor(R.color.index_text_color));
				dma_all.setBackgroundColor(getResources().getColor(R.color.findtab_textcolor));
				
				dma_all_listview.setVisibility(View.GONE);
				dma_yingping_listview.setVisibility(View.GONE);
				dma_zaliang_listview.setVisibility(View.GONE);
				dma_huabao_listview.setVisibility(View.GONE);
				dma_duanpian_listview.setVisibility(View.GONE);
				dma_yinyue_listview.setVisibility(View.GONE);
				dma_taici_listview.setVisibility(View.VISIBLE);
				
				selected = "taici";
				if (firstTaici){
					if(commonUtil.isNetworkAvailable()) new GetData(DRAG_INDEX).execute();
				}
				if(taiciList.size() == 0){
					dma_nodata.setVisibility(View.VISIBLE);
					dma_nodata.setText("暂无相关台词");
				}else{
					dma_nodata.setVisibility(View.GONE);
				}
				break;

			// Ids not listed leave the screen unchanged.
			default:
				break;
			}
		}
	}
	
	/**
	 * 网络获取各项数据
	 */
	class GetData extends AsyncTask<String, String, String>{
		/**
		 * DRAG_INDEX for a refresh or DRAG_MORE for a load-more, set once by the constructor and
		 * read in every step.
		 */
		int index;
		/**
		 * Cleared in doInBackground only when no JSON came back; a JSON parse error leaves it
		 * true, so onPostExecute shows whatever items were parsed before the error.
		 */
		boolean Net = true;
		/**
		 * The tab this task loads, taken from the activity when the task is created.
		 */
		String selected = DetailMainAbout.this.selected;
		/**
		 * The tab is fixed by the selected field initializer, so a task cannot be pointed at
		 * another tab after construction.
		 */
		public GetData(int i) {
			index = i;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(selected.equals("all") && firstAll){
				dma_pro.setVisibility(View.VISIBLE);
				dma_progress.setVisibility(View.VISIBLE);
			}else if(selected.equals("yingping") && firstYingping){
				dma_pro.setVisibility(View.VISIBLE);
				dma_progress.setVisibility(View.VISIBLE);
			}else if(selected.equals("zaliang") && firstZaliang){
				dma_pro.setVisibility(View.VISIBLE);
				dma_progress.setVisibility(View.VISIBLE);
			}else if(selected.equals("huabao") && firstHuabao){
				dma_pro.setVisibility(View.VISIBLE);
				dma_progress.setVisibility(View.VISIBLE);
			}else if(selected.equals("duanpian") && firstDuanpian){
				dma_pro.setVisibility(View.VISIBLE);
				dma_progress.setVisibility(View.VISIBLE);
			}else if(selected.equals("yinyue") && firstYinyue){
				dma_pro.setVisibility(View.VISIBLE);
				dma_progress.setVisibility(View.VISIBLE);
			}else if(selected.equals("taici") && firstTaici){
				dma_pro.setVisibility(View.VISIBLE);
				dma_progress.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Always returns null; results travel through the activity fields (the tab's list, page
		 * counter, nextpage, formhash) and through Net.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			JSONObject json = null;
			// The tab is the one captured in selected when the task was created, and onPostExecute
			// uses the same value. The request and the list that receives the results stay with
			// that tab even if another tab is chosen meanwhile.
			if (selected.equals("all")) {
				if(index == DRAG_INDEX){
					// A refresh restarts at page 1, and a load-more increments before the request.
					// For example, a refresh followed by two load-mores requests pages 1, 2 and 3.
					// If a load-more gets no response, the counter is stepped back.
					allpage = 1;
				}else{
					allpage++;
				}
				// Replacing the list rather than clearing it leaves the adapter's current list
				// untouched, so a load-more can append this page to it later.
				allList = new ArrayList<Map<String,Object>>();
				// No form parameters are sent; the whole query, including the page number, is in
				// the GET URL.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The all tab uses mod moviecontents; each other tab differs only in its mod value
				// and page counter.
				String urlStr = CommonUtil.SERVER_IP+"forum.php?mod=moviecontents&movietid="+tid+"&androidflag=1&page="+allpage;
				json = jp.makeHttpRequest(urlStr, "GET", params);
				if(json == null && index == DRAG_MORE) allpage--;
			}else if (selected.equals("yingping")) {
				// Same paging for yingping, requested with mod acinecism.
				if(index == DRAG_INDEX){
					yingpingpage = 1;
				}else{
					yingpingpage++;
				}
				yingpingList = new ArrayList<Map<String,Object>>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String urlStr = CommonUtil.SERVER_IP+"forum.php?mod=acinecism&movietid="+tid+"&androidflag=1&page="+yingpingpage;
				json = jp.makeHttpRequest(urlStr, "GET", params);
				if(json == null && index == DRAG_MORE) yingpingpage--;
			}else if (selected.equals("zaliang")) {
				// Same paging for zaliang, requested with mod threadarticle.
				if(index == DRAG_INDEX){
					zaliangpage = 1;
				}else{
					zaliangpage++;
				}
				zaliangList = new ArrayList<Map<String,Object>>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String urlStr = CommonUtil.SERVER_IP+"forum.php?mod=threadarticle&movietid="+tid+"&androidflag=1&page="+zaliangpage;
				json = jp.makeHttpRequest(urlStr, "GET", params);
				if(json == null && index == DRAG_MORE) zaliangpage--;
			}else if (selected.equals("huabao")) {
				// Same paging for huabao, requested with mod threadgallery.
				if(index == DRAG_INDEX){
					huabaopage = 1;
				}else{
					huabaopage++;
				}
				huabaoList = new ArrayList<Map<String,Object>>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String urlStr = CommonUtil.SERVER_IP+"forum.php?mod=threadgallery&movietid="+tid+"&androidflag=1&page="+huabaopage;
				json = jp.makeHttpRequest(urlStr, "GET", params);
				if(json == null && index == DRAG_MORE) huabaopage--;
			}else if (selected.equals("duanpian")) {
				// Same paging for duanpian, requested with mod threadvideo.
				if(index == DRAG_INDEX){
					duanpianpage = 1;
				}else{
					duanpianpage++;
				}
				duanpianList = new ArrayList<Map<String,Object>>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String urlStr = CommonUtil.SERVER_IP+"forum.php?mod=threadvideo&movietid="+tid+"&androidflag=1&page="+duanpianpage;
				json = jp.makeHttpRequest(urlStr, "GET", params);
				if(json == null && index == DRAG_MORE) duanpianpage--;
			}else if (selected.equals("yinyue")) {
				// Same paging for yinyue, requested with mod threadmusic.
				if(index == DRAG_INDEX){
					yinyuepage = 1;
				}else{
					yinyuepage++;
				}
				yinyueList = new ArrayList<Map<String,Object>>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String urlStr = CommonUtil.SERVER_IP+"forum.php?mod=threadmusic&movietid="+tid+"&androidflag=1&page="+yinyuepage;
				json = jp.makeHttpRequest(urlStr, "GET", params);
				if(json == null && index == DRAG_MORE) yinyuepage--;
			}else if (selected.equals("taici")) {
				// Same paging for taici, requested with mod movielines; a key outside the seven
				// would send no request and leave json null.
				if(index == DRAG_INDEX){
					taicipage = 1;
				}else{
					taicipage++;
				}
				taiciList = new ArrayList<Map<String,Object>>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String urlStr = CommonUtil.SERVER_IP+"forum.php?mod=movielines&movietid="+tid+"&androidflag=1&page="+taicipage;
				json = jp.makeHttpRequest(urlStr, "GET", params);
				if(json == null && index == DRAG_MORE) taicipage--;
			}
			// A null response ends the work here; a refresh keeps page 1, and the step back for a
			// load-more was already made above.
			if(json == null){
				Net = false;//未获取到网络服务器返回数据
			}else{
				try {
					// The response must carry data with formhash, nextpage and list; org.json
					// throws JSONException for a missing key, which abandons the rest of the page.
					JSONObject data = json.getJSONObject("data");
					// Overwrites the shared formhash, whichever tab made the request.
					formhash = data.getString("formhash");
					
					// Only the captured tab's nextpage changes, so other tabs keep the value from
					// their own last response.
					if(selected.equals("all")){
						allnextpage = data.getString("nextpage");
					}else if(selected.equals("yingping")){
						yingpingnextpage = data.getString("nextpage");
					}else if(selected.equals("zaliang")){
						zaliangnextpage = data.getString("nextpage");
					}else if(selected.equals("huabao")){
						huabaonextpage = data.getString("nextpage");
					}else if(selected.equals("duanpian")){
						duanpiannextpage = data.getString("nextpage");
					}else if(selected.equals("yinyue")){
						yinyuenextpage = data.getString("nextpage");
					}else if(selected.equals("taici")){
						taicinextpage = data.getString("nextpage");
					}
					
					// Items are parsed in response order and appended one by one, so an error part
					// way keeps the items before it.
					JSONArray list = data.getJSONArray("list");
					for(int i = 0; i < list.length(); i++){
						JSONObject c = list.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						
						// The type is copied for every item; a type not matched below leaves a map
						// holding only type.
						map.put("type", c.get("type"));
						JSONObject itemdata = c.getJSONObject("itemdata");
						// threadarticle items keep the post fields plus width and height; get
						// throws for any missing field.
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
							// Image paths arrive relative and are prefixed with SERVER_IP, as are
							// all image and gallery URLs below.
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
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
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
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
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("imagecount", itemdata.get("imagecount"));
							JSONArray imagelist = itemdata.getJSONArray("imagelist");
							// Example: imagelist urls a and b give "SERVER_IPa,SERVER_IPb," with a
							// trailing comma; an empty imagelist gives "".
							String imageUrl = "";
							for(int w = 0; w < imagelist.length(); w++){
								JSONObject cc = imagelist.getJSONObject(w);
								imageUrl += CommonUtil.SERVER_IP+cc.getString("url") + ",";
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
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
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
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro", itemdata.get("intro"));
							map.put("musicurl", itemdata.get("musicurl"));
							map.put("movietid", itemdata.get("movietid"));
						}else if(c.getString("type").equals("threadvideo")){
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
							map.put("movietid", itemdata.get("movietid"));
						}else if(c.getString("type").equals("collection")){
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("desc", itemdata.get("desc"));
						}else if(c.getString("type").equals("channel")){
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("desc", itemdata.get("desc"));
							map.put("image", CommonUtil.SERVER_IP+itemdata.get("image"));
						}else if(c.getString("type").equals("movie")){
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
							map.put("image", CommonUtil.SERVER_IP+moviedata.get("image"));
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
						
						// The item goes to the list of this task's tab.
						if(selected.equals("all")){
							allList.add(map);
						}else if(selected.equals("yingping")){
							yingpingList.add(map);
						}else if(selected.equals("zaliang")){
							zaliangList.add(map);
						}else if(selected.equals("huabao")){
							huabaoList.add(map);
						}else if(selected.equals("duanpian")){
							duanpianList.add(map);
						}else if(selected.equals("yinyue")){
							yinyueList.add(map);
						}else if(selected.equals("taici")){
							taiciList.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Example: a load-more that moved the page from 2 to 3 and failed before any
					// item was added returns to 2; if some items were added, the page stays 3 and
					// they are still shown.
					if(index == DRAG_MORE && selected.equals("all") && allList.isEmpty()) allpage--;
					if(index == DRAG_MORE && selected.equals("yingping") && yingpingList.isEmpty()) yingpingpage--;
					if(index == DRAG_MORE && selected.equals("zaliang") && zaliangList.isEmpty()) zaliangpage--;
					if(index == DRAG_MORE && selected.equals("huabao") && huabaoList.isEmpty()) huabaopage--;
					if(index == DRAG_MORE && selected.equals("duanpian") && duanpianList.isEmpty()) duanpianpage--;
					if(index == DRAG_MORE && selected.equals("yinyue") && yinyueList.isEmpty()) yinyuepage--;
					if(index == DRAG_MORE && selected.equals("taici") && taiciList.isEmpty()) taicipage--;
				}
			}
			// Nothing is returned; onPostExecute reads the fields set above.
			return null;
		}
		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			
			// Hidden in every outcome, so a load-more or refresh never leaves it spinning.
			dma_progress.setVisibility(View.GONE);
			
			if(Net == true){
				// Each of the seven branches below repeats the same refresh and load-more handling
				// for its own tab.
				if(selected.equals("all")){
					if(index == DRAG_INDEX){
						// Cleared only here, after a successful refresh, so a failed first load
						// keeps the overlay and retry behaviour for the next click.
						if(firstAll){
							firstAll = false;
						}
						
						// A late response for a tab no longer in view must not change the message
						// shown for the current tab.
						if(DetailMainAbout.this.selected.equals(selected) && allList.size() == 0){
							dma_nodata.setVisibility(View.VISIBLE);
							dma_nodata.setText("暂无相关内容");
						}else if(DetailMainAbout.this.selected.equals(selected)){
							dma_nodata.setVisibility(View.GONE);
						}
						
						// The overlay is shared, so the first tab to finish a refresh fades it out
						// even if another tab's first load is still running.
						if(dma_pro.getVisibility() == View.VISIBLE){
							//淡出并隐藏加载进度组件
							Animation hideAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_have_none);
							dma_pro.setAnimation(hideAnim);
							dma_pro.startAnimation(hideAnim);
							dma_pro.setVisibility(View.GONE);
							dma_progress.setVisibility(View.GONE);
						}
						
						// A tab click already makes its list visible, so this fade-in runs only if
						// the list is still GONE at this point and its tab is still the one chosen.
						if(dma_all_listview.getVisibility() == View.GONE && DetailMainAbout.this.selected.equals(selected)){
							Animation showAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_none_have);
							dma_all_listview.setAnimation(showAnim);
							dma_all_listview.startAnimation(showAnim);
							dma_all_listview.setVisibility(View.VISIBLE);
						}
						
						// The first successful refresh creates the adapter; after that the adapter
						// is reused and only its data changes.
						if(allAdapter == null){
							allAdapter = new IndexFind2Adapter(DetailMainAbout.this, allList,formhash,"IndexFind","","电影相关内容页");
							dma_all_listview.setAdapter(allAdapter);
						}else{
							// A refresh replaces the adapter's list with this single page,
							// dropping pages added by earlier load-mores.
							allAdapter.mList = allList;
							allAdapter.notifyDataSetChanged();
						}
						
						//下拉刷新
						dma_all_listview.onRefreshComplete();
						//上拉加载更多
						if(allnextpage.equals("0")){
							dma_all_listview.onLoadMoreComplete(true);
						}else{
							dma_all_listview.onLoadMoreComplete(false);
						}
					}else{
						// Load-more appends this page to the adapter's list; example: a refresh of
						// 10 items and then a load-more of 10 leave 20 in the adapter and 10 in
						// allList.
						allAdapter.mList.addAll(allList);
						allAdapter.notifyDataSetChanged();
						
						if(allnextpage.equals("0")){
							dma_all_listview.onLoadMoreComplete(true);
						}else{
							dma_all_listview.onLoadMoreComplete(false);
						}
					}
				}else if(selected.equals("yingping")){
					// yingping branch: same handling as all, using yingpingList, yingpingAdapter
					// and yingpingnextpage.
					if(index == DRAG_INDEX){
						if(firstYingping){
							firstYingping = false;
						}
						
						if(DetailMainAbout.this.selected.equals(selected) && yingpingList.size() == 0){
							dma_nodata.setVisibility(View.VISIBLE);
							dma_nodata.setText("暂无相关影评");
						}else if(DetailMainAbout.this.selected.equals(selected)){
							dma_nodata.setVisibility(View.GONE);
						}
						
						if(dma_pro.getVisibility() == View.VISIBLE){
							//淡出并隐藏加载进度组件
							Animation hideAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_have_none);
							dma_pro.setAnimation(hideAnim);
							dma_pro.startAnimation(hideAnim);
							dma_pro.setVisibility(View.GONE);
							dma_progress.setVisibility(View.GONE);
						}
						
						if(dma_yingping_listview.getVisibility() == View.GONE && DetailMainAbout.this.selected.equals(selected)){
							Animation showAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_none_have);
							dma_yingping_listview.setAnimation(showAnim);
							dma_yingping_listview.startAnimation(showAnim);
							dma_yingping_listview.setVisibility(View.VISIBLE);
						}
						
						if(yingpingAdapter == null){
							// Apart from the all adapter, which passes IndexFind, each tab passes
							// an empty fourth argument.
							yingpingAdapter = new IndexFind2Adapter(DetailMainAbout.this, yingpingList,formhash,"","","电影相关内容页");
							dma_yingping_listview.setAdapter(yingpingAdapter);
						}else{
							yingpingAdapter.mList = yingpingList;
							yingpingAdapter.notifyDataSetChanged();
						}
						
						//下拉刷新
						dma_yingping_listview.onRefreshComplete();
						//上拉加载更多
						if(yingpingnextpage.equals("0")){
							dma_yingping_listview.onLoadMoreComplete(true);
						}else{
							dma_yingping_listview.onLoadMoreComplete(false);
						}
					}else{
						// Appends the new yingping page to the adapter's accumulated list.
						yingpingAdapter.mList.addAll(yingpingList);
						yingpingAdapter.notifyDataSetChanged();
						
						if(yingpingnextpage.equals("0")){
							dma_yingping_listview.onLoadMoreComplete(true);
						}else{
							dma_yingping_listview.onLoadMoreComplete(false);
						}
					}
				}else if(selected.equals("zaliang")){
					// zaliang branch: same handling with zaliangList, zaliangAdapter and
					// zaliangnextpage.
					if(index == DRAG_INDEX){
						if(firstZaliang){
							firstZaliang = false;
						}
						
						if(DetailMainAbout.this.selected.equals(selected) && zaliangList.size() == 0){
							dma_nodata.setVisibility(View.VISIBLE);
							dma_nodata.setText("暂无相关杂粮");
						}else if(DetailMainAbout.this.selected.equals(selected)){
							dma_nodata.setVisibility(View.GONE);
						}
						
						if(dma_pro.getVisibility() == View.VISIBLE){
							//淡出并隐藏加载进度组件
							Animation hideAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_have_none);
							dma_pro.setAnimation(hideAnim);
							dma_pro.startAnimation(hideAnim);
							dma_pro.setVisibility(View.GONE);
							dma_progress.setVisibility(View.GONE);
						}
						
						if(dma_zaliang_listview.getVisibility() == View.GONE && DetailMainAbout.this.selected.equals(selected)){
							Animation showAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_none_have);
							dma_zaliang_listview.setAnimation(showAnim);
							dma_zaliang_listview.startAnimation(showAnim);
							dma_zaliang_listview.setVisibility(View.VISIBLE);
						}
						
						if(zaliangAdapter == null){
							zaliangAdapter = new IndexFind2Adapter(DetailMainAbout.this, zaliangList,formhash,"","","电影相关内容页");
							dma_zaliang_listview.setAdapter(zaliangAdapter);
						}else{
							zaliangAdapter.mList = zaliangList;
							zaliangAdapter.notifyDataSetChanged();
						}
						
						//下拉刷新
						dma_zaliang_listview.onRefreshComplete();
						//上拉加载更多
						if(zaliangnextpage.equals("0")){
							dma_zaliang_listview.onLoadMoreComplete(true);
						}else{
							dma_zaliang_listview.onLoadMoreComplete(false);
						}
					}else{
						// Appends the new zaliang page to the adapter's accumulated list.
						zaliangAdapter.mList.addAll(zaliangList);
						zaliangAdapter.notifyDataSetChanged();
						
						if(zaliangnextpage.equals("0")){
							dma_zaliang_listview.onLoadMoreComplete(true);
						}else{
							dma_zaliang_listview.onLoadMoreComplete(false);
						}
					}
				}else if(selected.equals("huabao")){
					// huabao branch: same handling with huabaoList, huabaoAdapter and
					// huabaonextpage.
					if(index == DRAG_INDEX){
						if(firstHuabao){
							firstHuabao = false;
						}
						
						if(DetailMainAbout.this.selected.equals(selected) && huabaoList.size() == 0){
							dma_nodata.setVisibility(View.VISIBLE);
							dma_nodata.setText("暂无相关画报");
						}else if(DetailMainAbout.this.selected.equals(selected)){
							dma_nodata.setVisibility(View.GONE);
						}
						
						if(dma_pro.getVisibility() == View.VISIBLE){
							//淡出并隐藏加载进度组件
							Animation hideAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_have_none);
							dma_pro.setAnimation(hideAnim);
							dma_pro.startAnimation(hideAnim);
							dma_pro.setVisibility(View.GONE);
							dma_progress.setVisibility(View.GONE);
						}
						
						if(dma_huabao_listview.getVisibility() == View.GONE && DetailMainAbout.this.selected.equals(selected)){
							Animation showAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_none_have);
							dma_huabao_listview.setAnimation(showAnim);
							dma_huabao_listview.startAnimation(showAnim);
							dma_huabao_listview.setVisibility(View.VISIBLE);
						}
						
						if(huabaoAdapter == null){
							huabaoAdapter = new IndexFind2Adapter(DetailMainAbout.this, huabaoList,formhash,"","","电影相关内容页");
							dma_huabao_listview.setAdapter(huabaoAdapter);
						}else{
							huabaoAdapter.mList = huabaoList;
							huabaoAdapter.notifyDataSetChanged();
						}
						
						//下拉刷新
						dma_huabao_listview.onRefreshComplete();
						//上拉加载更多
						if(huabaonextpage.equals("0")){
							dma_huabao_listview.onLoadMoreComplete(true);
						}else{
							dma_huabao_listview.onLoadMoreComplete(false);
						}
					}else{
						// Appends the new huabao page to the adapter's accumulated list.
						huabaoAdapter.mList.addAll(huabaoList);
						huabaoAdapter.notifyDataSetChanged();
						
						if(huabaonextpage.equals("0")){
							dma_huabao_listview.onLoadMoreComplete(true);
						}else{
							dma_huabao_listview.onLoadMoreComplete(false);
						}
					}
				}else if(selected.equals("duanpian")){
					// duanpian branch: same handling with duanpianList, duanpianAdapter and
					// duanpiannextpage.
					if(index == DRAG_INDEX){
						if(firstDuanpian){
							firstDuanpian = false;
						}
						
						if(DetailMainAbout.this.selected.equals(selected) && duanpianList.size() == 0){
							dma_nodata.setVisibility(View.VISIBLE);
							dma_nodata.setText("暂无相关短片");
						}else if(DetailMainAbout.this.selected.equals(selected)){
							dma_nodata.setVisibility(View.GONE);
						}
						
						if(dma_pro.getVisibility() == View.VISIBLE){
							//淡出并隐藏加载进度组件
							Animation hideAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_have_none);
							dma_pro.setAnimation(hideAnim);
							dma_pro.startAnimation(hideAnim);
							dma_pro.setVisibility(View.GONE);
							dma_progress.setVisibility(View.GONE);
						}
						
						if(dma_duanpian_listview.getVisibility() == View.GONE && DetailMainAbout.this.selected.equals(selected)){
							Animation showAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_none_have);
							dma_duanpian_listview.setAnimation(showAnim);
							dma_duanpian_listview.startAnimation(showAnim);
							dma_duanpian_listview.setVisibility(View.VISIBLE);
						}
						
						if(duanpianAdapter == null){
							duanpianAdapter = new IndexFind2Adapter(DetailMainAbout.this, duanpianList,formhash,"","","电影相关内容页");
							dma_duanpian_listview.setAdapter(duanpianAdapter);
						}else{
							duanpianAdapter.mList = duanpianList;
							duanpianAdapter.notifyDataSetChanged();
						}
						
						//下拉刷新
						dma_duanpian_listview.onRefreshComplete();
						//上拉加载更多
						if(duanpiannextpage.equals("0")){
							dma_duanpian_listview.onLoadMoreComplete(true);
						}else{
							dma_duanpian_listview.onLoadMoreComplete(false);
						}
					}else{
						// Appends the new duanpian page to the adapter's accumulated list.
						duanpianAdapter.mList.addAll(duanpianList);
						duanpianAdapter.notifyDataSetChanged();
						
						if(duanpiannextpage.equals("0")){
							dma_duanpian_listview.onLoadMoreComplete(true);
						}else{
							dma_duanpian_listview.onLoadMoreComplete(false);
						}
					}
				}else if(selected.equals("yinyue")){
					// yinyue branch: same handling with yinyueList, yinyueAdapter and
					// yinyuenextpage.
					if(index == DRAG_INDEX){
						if(firstYinyue){
							firstYinyue = false;
						}
						
						if(DetailMainAbout.this.selected.equals(selected) && yinyueList.size() == 0){
							dma_nodata.setVisibility(View.VISIBLE);
							dma_nodata.setText("暂无相关原声");
						}else if(DetailMainAbout.this.selected.equals(selected)){
							dma_nodata.setVisibility(View.GONE);
						}
						
						if(dma_pro.getVisibility() == View.VISIBLE){
							//淡出并隐藏加载进度组件
							Animation hideAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_have_none);
							dma_pro.setAnimation(hideAnim);
							dma_pro.startAnimation(hideAnim);
							dma_pro.setVisibility(View.GONE);
							dma_progress.setVisibility(View.GONE);
						}
						
						if(dma_yinyue_listview.getVisibility() == View.GONE && DetailMainAbout.this.selected.equals(selected)){
							Animation showAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_none_have);
							dma_yinyue_listview.setAnimation(showAnim);
							dma_yinyue_listview.startAnimation(showAnim);
							dma_yinyue_listview.setVisibility(View.VISIBLE);
						}
						
						if(yinyueAdapter == null){
							yinyueAdapter = new IndexFind2Adapter(DetailMainAbout.this, yinyueList,formhash,"","","电影相关内容页");
							dma_yinyue_listview.setAdapter(yinyueAdapter);
						}else{
							yinyueAdapter.mList = yinyueList;
							yinyueAdapter.notifyDataSetChanged();
						}
						
						//下拉刷新
						dma_yinyue_listview.onRefreshComplete();
						//上拉加载更多
						if(yinyuenextpage.equals("0")){
							dma_yinyue_listview.onLoadMoreComplete(true);
						}else{
							dma_yinyue_listview.onLoadMoreComplete(false);
						}
					}else{
						// Appends the new yinyue page to the adapter's accumulated list.
						yinyueAdapter.mList.addAll(yinyueList);
						yinyueAdapter.notifyDataSetChanged();
						
						if(yinyuenextpage.equals("0")){
							dma_yinyue_listview.onLoadMoreComplete(true);
						}else{
							dma_yinyue_listview.onLoadMoreComplete(false);
						}
					}
					
					
				}else if(selected.equals("taici")){
					// taici branch: same handling with taiciList, taiciAdapter and taicinextpage.
					if(index == DRAG_INDEX){
						if(firstTaici){
							firstTaici = false;
						}
						
						if(DetailMainAbout.this.selected.equals(selected) && taiciList.size() == 0){
							dma_nodata.setVisibility(View.VISIBLE);
							dma_nodata.setText("暂无相关台词");
						}else if(DetailMainAbout.this.selected.equals(selected)){
							dma_nodata.setVisibility(View.GONE);
						}
						
						if(dma_pro.getVisibility() == View.VISIBLE){
							//淡出并隐藏加载进度组件
							Animation hideAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_have_none);
							dma_pro.setAnimation(hideAnim);
							dma_pro.startAnimation(hideAnim);
							dma_pro.setVisibility(View.GONE);
							dma_progress.setVisibility(View.GONE);
						}
						
						if(dma_taici_listview.getVisibility() == View.GONE && DetailMainAbout.this.selected.equals(selected)){
							Animation showAnim = AnimationUtils.loadAnimation(DetailMainAbout.this, R.anim.alpha_none_have);
							dma_taici_listview.setAnimation(showAnim);
							dma_taici_listview.startAnimation(showAnim);
							dma_taici_listview.setVisibility(View.VISIBLE);
						}
						
						if(taiciAdapter == null){
							taiciAdapter = new IndexFind2Adapter(DetailMainAbout.this, taiciList,formhash,"","","电影相关内容页");
							dma_taici_listview.setAdapter(taiciAdapter);
						}else{
							taiciAdapter.mList = taiciList;
							taiciAdapter.notifyDataSetChanged();
						}
						
						//下拉刷新
						dma_taici_listview.onRefreshComplete();
						//上拉加载更多
						if(taicinextpage.equals("0")){
							dma_taici_listview.onLoadMoreComplete(true);
						}else{
							dma_taici_listview.onLoadMoreComplete(false);
						}
					}else{
						// Appends the new taici page to the adapter's accumulated list.
						taiciAdapter.mList.addAll(taiciList);
						taiciAdapter.notifyDataSetChanged();
						
						if(taicinextpage.equals("0")){
							dma_taici_listview.onLoadMoreComplete(true);
						}else{
							dma_taici_listview.onLoadMoreComplete(false);
						}
					}
				}
				
			}else{
				// No response: the overlay is hidden without a fade, and the first flag stays set
				// so the tab retries later.
				dma_pro.setVisibility(View.GONE);
				// Both gestures are completed on the captured tab's list, since either a refresh
				// or a load-more may have started this task.
				DragListViewNoFooter listView = listViewOf(selected);
				listView.onRefreshComplete();
				listView.onLoadMoreComplete(false);
				// Called on every request that returns nothing, whichever tab it served.
				CommonUtil.setNetworkMethod(DetailMainAbout.this);
			}
		}
	}
	

}
