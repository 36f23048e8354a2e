/*
 * Shows a paged list of content related to one movie, loaded from the server's forum.php with mod
 * set to the current category in aboutId. onCreate reads the movie extras, fills the header and
 * starts a GetData task for page 1; pull-to-refresh and load-more start further GetData tasks with
 * DRAG_INDEX or DRAG_MORE. Each task fetches one page off the UI thread and turns every list item
 * into a map keyed by its type. Back on the UI thread it either replaces the adapter's list or
 * appends to it. The first successful response also fills the category counts and builds
 * jsonArray, which the type button hands to DetailMainAboutType; onResume compares aboutId with
 * aid and reloads page 1 when the category changed.
 */
package com.mp.fanpian.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
 * 电影相关内容页面
 */
public class DetailMainAbout2 extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {
	//获取传递过来的编号
	private String tid = "";
	/**
	 * initAttr calls equals on original_title and title, so the launching intent is expected to
	 * carry both extras.
	 */
	private String original_title = "";
	private String title = "";
	
	/**
	 * The six count strings below start as "" and are filled from the response's typecount object;
	 * threadarticle still being "" is the test that typecount has not been read yet, and a value
	 * of "0" keeps that category out of jsonArray.
	 */
	private String threadarticle = "";//文章
	private String acinecism = "";//影评
	private String threadgallery = "";//画报
	private String movielines = "";//经典台词
	private String threadmusic = "";//电影原声
	private String threadvideo = "";//短片
	/**
	 * True until a page-1 load completes; while true, onPreExecute shows the full-screen progress
	 * overlay, and onResume sets it back to true when the category changes.
	 */
	private boolean firstAll = true;
	
	private DragListViewNoFooter dma2_all_listview;//相关视图数据
	private TextView dma2_nodata;
	private RelativeLayout dma2_pro ;//进度条外围布局
	private ImageView dma2_back;
	private TextView dma2_title;//标题
	private TextView dma2_title2;
	private TextView dma2_title2_other;//原名
	private LinearLayout dma2_title2_layout;//标题和原名布局
	private EasyProgress dma2_progress;//动画进度条
	private ImageView dma2_type;//分类按钮
	
	//工具类
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;// 联网类
	
	//相关列表 适配器
	private IndexFind2Adapter allAdapter;
	//formhash
	private String formhash = "";
	/**
	 * The server's nextpage value from the last response; "0" tells the list that no further page
	 * exists.
	 */
	private String allnextpage = "";
	/**
	 * DRAG_INDEX resets allpage to 1 and replaces the list; DRAG_MORE advances allpage and
	 * appends.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	//分页加载到哪一页
	private int allpage = 1;
	
	/**
	 * Category entries for the picker, each {name, id}; getJSONArray appends to this same array
	 * and runs only once per activity, while typecount is unread.
	 */
	private JSONArray jsonArray = new JSONArray();
	
	/**
	 * The mod value sent in the request URL; DetailMainAboutType sets it to the picked category.
	 */
	static String aboutId = "moviecontents";
	private String aboutName = "全部";
	
	/**
	 * The category the shown list was loaded for; it starts equal to aboutId's reset value, so the
	 * onResume that follows onCreate does not start a second load.
	 */
	private String aid = "moviecontents";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.detail_main_about2);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		tid = getIntent().getStringExtra("tid");
		original_title = getIntent().getStringExtra("original_title");
		title = getIntent().getStringExtra("title");
	
		// aboutId is static and outlives earlier instances of this screen, so it is reset here;
		// otherwise an old pick would be used by the first request while aid still says
		// "moviecontents".
		aboutId = "moviecontents";
		aboutName = "全部";
		dma2_back = (ImageView) findViewById(R.id.dma2_back);
		dma2_title = (TextView) findViewById(R.id.dma2_title);
		dma2_title2 = (TextView) findViewById(R.id.dma2_title2);
		dma2_title2_other = (TextView) findViewById(R.id.dma2_title2_other);
		dma2_nodata = (TextView) findViewById(R.id.dma2_nodata);
		dma2_title2_layout = (LinearLayout) findViewById(R.id.dma2_title2_layout);
		dma2_pro = (RelativeLayout) findViewById(R.id.dma2_pro);
		dma2_progress = (EasyProgress) findViewById(R.id.dma2_progress);
		dma2_type = (ImageView) findViewById(R.id.dma2_type);
		
		dma2_all_listview = (DragListViewNoFooter) findViewById(R.id.dma2_all_listview);
		dma2_all_listview.setOnRefreshListener(this);
		
		// An empty original title, or one equal to the title, gives a single title line; otherwise
		// the two-line layout shows the title and the original title, the latter rendered as HTML.
		if (original_title.equals("")) {
			dma2_title.setText(title);
			dma2_title.setVisibility(View.VISIBLE);
		} else {
			if (title.equals(original_title)) {
				dma2_title.setText(title);
				dma2_title.setVisibility(View.VISIBLE);
			} else {
				dma2_title2_layout.setVisibility(View.VISIBLE);
				dma2_title2.setText(title);
				dma2_title2_other.setText(Html.fromHtml(original_title));
			}
		}
		
		//返回按钮
		dma2_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
	}

	/**
	 * 系统自带的返回按钮
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	};

	@Override
	protected void onResume() {
		super.onResume();
		dma2_type.setImageResource(R.drawable.detail_typed);
		if (!aid.equals(aboutId)) {
			aid = aboutId;
			firstAll = true;
			if (commonUtil.isNetworkAvailable()) {
				new GetData(DRAG_INDEX).execute();
			}
		}
	};

	/**
	 * Appends one {name, id} per category whose count is not "0", in the order acinecism,
	 * threadarticle, threadgallery, threadvideo, threadmusic, movielines. Example: acinecism "5",
	 * threadgallery "2" and all others "0" give two entries, 影评 then 画报. If a put throws, entries
	 * already appended stay.
	 */
	private JSONArray getJSONArray() {
		try {
			if (! acinecism.equals("0")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", "影评");
				jsonObject.put("id", "acinecism");
				jsonArray.put(jsonObject);
			}
			if (! threadarticle.equals("0")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", "杂粮");
				jsonObject.put("id", "threadarticle");
				jsonArray.put(jsonObject);
			}
			if (! threadgallery.equals("0")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", "画报");
				jsonObject.put("id", "threadgallery");
				jsonArray.put(jsonObject);
			}
			
			if (! threadvideo.equals("0")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", "短片");
				jsonObject.put("id", "threadvideo");
				jsonArray.put(jsonObject);
			}
			
			if (! threadmusic.equals("0")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", "电影原声");
				jsonObject.put("id", "threadmusic");
				jsonArray.put(jsonObject);
			}
			
			if (! movielines.equals("0")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", "经典台词");
				jsonObject.put("id", "movielines");
				jsonArray.put(jsonObject);
			}
			
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jsonArray;
	}
	
	
	@Override
	public void onRefresh() {
		// Without a network the refresh header is closed at once; otherwise it would stay in its
		// refreshing state, since only GetData's onPostExecute closes it.
		if (commonUtil.isNetworkAvailable()) {
			new GetData(DRAG_INDEX).execute();
		} else {
			dma2_all_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new GetData(DRAG_MORE).execute();
		} else {
			// false is passed because nothing shows that the last page was reached; true is used
			// only when nextpage is "0".
			dma2_all_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dma2_progress != null && dma2_progress.getVisibility() == View.VISIBLE) {
			dma2_progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * One instance serves one request; Net turns false when the request returns null, and allList
	 * collects only the rows of this page.
	 */
	class GetData extends AsyncTask<String, String, String> {
		boolean Net = true;
		int index = 0;
		List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();

		public GetData (int index) {
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//等待加载
			if (firstAll) {
				dma2_pro.setVisibility(View.VISIBLE);
				dma2_progress.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Example: allpage is 3 and DRAG_MORE asks for page 4; if the request returns null,
		 * allpage drops back to 3 so the next load-more asks for 4 again. A JSONException also
		 * rolls the page back, but only when no row was parsed; rows parsed before the error are
		 * kept and delivered.
		 */
		protected String doInBackground(String... arg0) {
			if (index == DRAG_INDEX) {
				allpage = 1;
			} else {
				allpage += 1;
			}
			allList = new ArrayList<Map<String, Object>>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request reads aboutId at the moment it runs, not aid, e.g.
			// mod=moviecontents&movietid=<tid>&androidflag=1&page=1.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=" + aboutId + "&movietid=" + tid + "&androidflag=1&page=" + allpage;
			
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
				if (index != DRAG_INDEX) {
					allpage -= 1;
				}
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// formhash from the latest response is stored, but the adapter receives it
					// only once, when it is first created.
					formhash = data.getString("formhash");
					allnextpage = data.getString("nextpage");
					// typecount is read only on the first successful response, so later category
					// changes keep the same counts and picker entries.
					if (threadarticle.equals("")) {
						JSONObject typecount = data.getJSONObject("typecount");
						threadarticle = typecount.getString("threadarticle");
						acinecism = typecount.getString("acinecism");
						threadgallery = typecount.getString("threadgallery");
						movielines = typecount.getString("movielines");
						threadmusic = typecount.getString("threadmusic");
						threadvideo = typecount.getString("threadvideo");
						getJSONArray();
					}
					// Every row map gets "type" plus the fields for that type, with image paths
					// prefixed by SERVER_IP; a row of any other type still gets added, holding
					// "type" alone.
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", c.get("type"));
						JSONObject itemdata = c.getJSONObject("itemdata");
						if (c.getString("type").equals("threadarticle")) {
							//文章数据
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
						} else if (c.getString("type").equals("acinecism")) {
							//影评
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
						} else if (c.getString("type").equals("threadgallery")) {
							//画报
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
							// imageurl joins absolute URLs, each followed by a comma, e.g. urls
							// "a.jpg" and "b.jpg" give SERVER_IP+"a.jpg," followed by
							// SERVER_IP+"b.jpg,"; an empty imagelist gives "".
							JSONArray imagelist = itemdata.getJSONArray("imagelist");
							String imageUrl = "";
							for (int j = 0; j < imagelist.length(); j++) {
								imageUrl += CommonUtil.SERVER_IP + imagelist.getJSONObject(j).getString("url") + ",";
							}
							map.put("imageurl", imageUrl);
							
							map.put("movietid", itemdata.get("movietid"));
						} else if (c.getString("type").equals("movielines")) {
							//经典台词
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
						} else if (c.getString("type").equals("threadmusic")) {
							//电影原声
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
						} else if (c.getString("type").equals("threadvideo")) {
							//短片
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
						} else if (c.getString("type").equals("collection")) {
							//专栏
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
							map.put("desc", itemdata.get("desc"));
						} else if (c.getString("type").equals("channel")) {
								//栏目
							map.put("ctid", itemdata.get("ctid"));
							map.put("name", itemdata.get("name"));
							map.put("threadnum", itemdata.get("threadnum"));
							map.put("desc", itemdata.get("desc"));
							map.put("image", CommonUtil.SERVER_IP + itemdata.get("image"));
						} else if (c.getString("type").equals("movie")) {
							//电影
							map.put("tid", itemdata.get("tid"));
							map.put("subject", itemdata.get("subject"));
							map.put("replies", itemdata.get("replies"));
							map.put("liketimes", itemdata.get("liketimes"));
							map.put("author", itemdata.get("author"));
							map.put("authorid", itemdata.get("authorid"));
							map.put("dateline", itemdata.get("dateline"));
							map.put("special", itemdata.get("special"));
							// Movie rows store the intro under "message" and take image and film
							// details from the nested moviedata object.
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
						allList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (index != DRAG_INDEX && allList.isEmpty()) {
						allpage -= 1;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 取消等待加载进度条
			dma2_progress.setVisibility(View.GONE);
			if (Net) {
				//刷新
				if (index == DRAG_INDEX) {
					// The click handler is installed on each successful page-1 load, so the type
					// button does nothing until a first page arrives; it passes jsonArray to the
					// picker as a string extra named "jsonArray".
					dma2_type.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dma2_type.setImageResource(R.drawable.detail_type);
							Intent intent = new Intent(DetailMainAbout2.this, DetailMainAboutType.class);
							intent.putExtra("jsonArray", jsonArray.toString());
							startActivity(intent);
						}
					});
					
					if (firstAll) {
						firstAll = false;
					}
					// The empty-state text is decided only for page 1; an empty load-more page
					// leaves it unchanged.
					if (allList.size() == 0) {
						dma2_nodata.setVisibility(View.VISIBLE);
						dma2_nodata.setText("暂无相关内容");
					} else {
						dma2_nodata.setVisibility(View.GONE);
					}
					// The overlay is faded out only when it is showing, which happens on loads
					// started while firstAll was true.
					if (dma2_pro.getVisibility() == View.VISIBLE) {
						Animation a = AnimationUtils.loadAnimation(DetailMainAbout2.this, R.anim.alpha_have_none);
						dma2_pro.setAnimation(a);
						dma2_pro.startAnimation(a);
						dma2_pro.setVisibility(View.GONE);
						dma2_progress.setVisibility(View.GONE);
					}


					if (dma2_all_listview.getVisibility() == View.GONE) {
						Animation b = AnimationUtils.loadAnimation(DetailMainAbout2.this, R.anim.alpha_none_have);
						dma2_all_listview.setAnimation(b);
						dma2_all_listview.startAnimation(b);
						dma2_all_listview.setVisibility(View.VISIBLE);
					}
					//相关内容数据
					if (allAdapter == null) {
						allAdapter = new IndexFind2Adapter(DetailMainAbout2.this, allList, formhash, "IndexFind", "", "电影相关内容页");
						dma2_all_listview.setAdapter(allAdapter);
					} else {
						allAdapter.mList = allList;
						allAdapter.notifyDataSetChanged();
					}
					dma2_all_listview.onRefreshComplete();
					// nextpage "0" passes true so the list stops offering load-more; any other
					// value keeps it enabled.
					if (allnextpage.equals("0")) {
						dma2_all_listview.onLoadMoreComplete(true);
					} else {
						dma2_all_listview.onLoadMoreComplete(false);
					}
		
				} else {
					// A load-more page is appended to the adapter's existing list instead of
					// replacing it.
					allAdapter.mList.addAll(allList);
					allAdapter.notifyDataSetChanged();
					if (allnextpage.equals("0")) {
						dma2_all_listview.onLoadMoreComplete(true);
					} else {
						dma2_all_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// On a failed request the overlay is hidden, the list is shown, both refresh and
				// load-more states are ended, and control passes to CommonUtil.setNetworkMethod.
				dma2_pro.setVisibility(View.GONE);
				dma2_all_listview.setVisibility(View.VISIBLE);
				dma2_all_listview.onRefreshComplete();
				dma2_all_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(DetailMainAbout2.this);
			}
		}

	}
}
