/*
 * Shows a scrollable list of posts tied to one movie, fetched page by page from the forum server
 * and filtered by a content kind. onCreate reads the movie from the Intent, sets the header and
 * starts a first-page GetData. GetData builds the request from the static aboutId, tid and
 * allpage, sorts the returned items into per-kind buckets and joins them. Its onPostExecute then
 * either replaces or extends the adapter's list. The kind counts from the first reply become
 * jsonArray, which the type icon hands to DetailMainAboutType. When the activity comes back with a
 * different aboutId, onResume reloads from page one.
 */
package com.mp.fanpian.detail;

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
import com.mp.fanpian.back.SwipeBackActivity;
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

public class DetailMainAbout3 extends SwipeBackActivity implements
		DragListViewNoFooter.OnRefreshLoadingMoreListener {
	/**
	 * Per-kind counts as strings from the reply's typecount; "0" means the kind has no posts.
	 * threadarticle staying "" is what marks typecount as not yet read.
	 */
	private String tid = "", original_title = "", title = "", threadarticle = "",
			acinecism = "", threadgallery = "",movielines = "",
			threadmusic = "",threadvideo = "";
	/**
	 * True until a first-page load succeeds, and set back to true when the kind changes; only
	 * while it is true does onPreExecute show the loading overlay.
	 */
	private boolean firstAll = true;
	private TextView dma2_title, dma2_title2,// 后显示
			dma2_title2_other, dma2_nodata;
	private LinearLayout dma2_title2_layout;
	private ImageView dma2_back, dma2_type;
	private RelativeLayout dma2_pro;
	private EasyProgress dma2_progress;
	private DragListViewNoFooter dma2_all_listview;
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	/**
	 * The per-kind buckets are replaced with new lists at the start of every GetData run, so each
	 * holds only the current page's items of that kind.
	 */
	private List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>(),//最终集合
			yingpingList = new ArrayList<Map<String, Object>>(),//影评
			zaliangList = new ArrayList<Map<String, Object>>(),//杂粮
			huabaoList = new ArrayList<Map<String, Object>>(),//画报
			duanpianList = new ArrayList<Map<String, Object>>(),//短片
			yinyueList = new ArrayList<Map<String, Object>>(),//音乐
			taiciList = new ArrayList<Map<String, Object>>();//台词
	/**
	 * formhash is handed to the adapter when it is first created; allnextpage is the server's
	 * next-page marker, where "0" leads to onLoadMoreComplete(true).
	 */
	private String formhash = "", allnextpage = "";
	private DetailMainAbout3Adapter detailMainAbout3Adapter;
	/**
	 * GetData modes: DRAG_INDEX loads page one and replaces the list, while DRAG_MORE loads
	 * allpage + 1 and appends to it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private int allpage = 1;
	//影片观点
	private JSONArray jsonArray = new JSONArray();
	/**
	 * aboutId is the mod value sent in the request URL; DetailMainAboutType sets it to the picked
	 * kind. aid is the id the current list was loaded with. onResume compares the two.
	 */
	static String aboutId = "moviecontents";
	private String aboutName = "全部";
	private String aid = "moviecontents";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so it runs before the layout is inflated.
		CommonUtil.getNight(this);
		setContentView(R.layout.detail_main_about2);

		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		jp = new JSONParser(this);

		initAttr();
		// Without a network no request is made, and the list keeps whatever visibility the layout
		// gives it.
		if (commonUtil.isNetworkAvailable())
			new GetData(DRAG_INDEX).execute();
	}

	private void initAttr() {
		tid = getIntent().getStringExtra("tid");
		original_title = getIntent().getStringExtra("original_title");
		title = getIntent().getStringExtra("title");

		// aboutId is static, so it is reset here so a kind picked in an earlier instance does not
		// carry over. Because aid starts as "moviecontents" as well, the onResume that follows
		// onCreate sees no change and does not start a second fetch.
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
		
		dma2_type=(ImageView)findViewById(R.id.dma2_type);

		dma2_all_listview = (DragListViewNoFooter) findViewById(R.id.dma2_all_listview);
		dma2_all_listview.setOnRefreshListener(this);
		// 标题动态设置
		if (original_title == null || original_title.equals("")) {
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

		dma2_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The exit animation is set after finish() so it applies to this close, the same
				// as in onBackPressed.
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the type icon, which the click handler switches to detail_type just before it
		// opens the picker.
		dma2_type.setImageResource(R.drawable.detail_typed);
		// A different kind is reloaded from page one; firstAll is set to true again so the overlay
		// covers the old list while the load runs.
		if (!aid.equals(aboutId)) {
			aid = aboutId;
			firstAll = true;
			if (commonUtil.isNetworkAvailable())
				new GetData(DRAG_INDEX).execute();
		}
	}

	/**
	 * Runs one page request. index chooses between replace and append, and Net turns false only
	 * when the HTTP call returns null. Its own allList holds this page's items in display order.
	 */
	class GetData extends AsyncTask<String, String, String> {
		int index;
		boolean Net = true;
		List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();

		public GetData(int index) {
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (firstAll) {
				dma2_pro.setVisibility(View.VISIBLE);
				dma2_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// allpage moves before the request and moves back on failure. For example, after page
			// 1 a load-more asks for page 2; if that fails allpage returns to 1, so the next
			// load-more asks for page 2 again.
			if (index == DRAG_INDEX) {
				allpage = 1;
			} else {
				allpage++;
			}
			allList = new ArrayList<Map<String, Object>>();
			yingpingList = new ArrayList<Map<String, Object>>();//影评
			zaliangList = new ArrayList<Map<String, Object>>();//杂粮
			huabaoList = new ArrayList<Map<String, Object>>();//画报
			duanpianList = new ArrayList<Map<String, Object>>();//短片
			yinyueList = new ArrayList<Map<String, Object>>();//音乐
			taiciList = new ArrayList<Map<String, Object>>();//台词

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// For example, with aboutId "acinecism", tid "123" and allpage 2, the path is
			// forum.php?mod=acinecism&movietid=123&androidflag=1&page=2, appended to SERVER_IP.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=" + aboutId
					+ "&movietid=" + tid + "&androidflag=1&page=" + allpage;

			JSONObject json = jp.makeHttpRequest(url, "GET", nameValuePairs);
			// A null reply means no data at all; onPostExecute then skips the list update and only
			// ends the refresh or load-more state.
			if (json == null) {
				Net = false;
				if (index != DRAG_INDEX)
					allpage--;
				return null;
			}
			try {
				JSONObject Data = json.getJSONObject("data");
				formhash = Data.getString("formhash");
				allnextpage = Data.getString("nextpage");

				// typecount is read only while threadarticle is still empty. Because getJSONArray
				// appends to the field, reading it again would duplicate the picker entries.
				if (threadarticle.equals("")) {
					JSONObject typecount = Data.getJSONObject("typecount");
					threadarticle = typecount.getString("threadarticle");
					acinecism = typecount.getString("acinecism");
					threadgallery = typecount.getString("threadgallery");
					movielines = typecount.getString("movielines");
					threadmusic = typecount.getString("threadmusic");
					threadvideo = typecount.getString("threadvideo");
				
					jsonArray=getJSONArray();
				}

				JSONArray array = Data.getJSONArray("list");
				// Each item is sorted by its "type" into one bucket. Its fields are copied from
				// itemdata as they are, with relative image paths prefixed by SERVER_IP.
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", c.get("type"));

					JSONObject itemdata = c.getJSONObject("itemdata");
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
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
						map.put("intro", itemdata.get("intro"));
						map.put("movietid", itemdata.get("movietid"));
						// typename is the label stored with the item; the gallery kind is stored
						// as "图集" here but is named "画报" in the picker entries.
						map.put("typename", "杂粮");
						zaliangList.add(map);
					} else if (c.getString("type").equals("acinecism")) {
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
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
						map.put("intro", itemdata.get("intro"));
						map.put("movietid", itemdata.get("movietid"));
						map.put("typename", "影评");
						yingpingList.add(map);

					} else if (c.getString("type").equals("threadgallery")) {
						map.put("tid", itemdata.get("tid"));
						map.put("authorid", itemdata.get("authorid"));
						map.put("author", itemdata.get("author"));
						map.put("dateline", itemdata.get("dateline"));
						map.put("subject", itemdata.get("subject"));
						map.put("replies", itemdata.get("replies"));
						map.put("liketimes", itemdata.get("liketimes"));
						map.put("special", itemdata.get("special"));
						map.put("isliked", itemdata.get("isliked"));
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
						map.put("intro", itemdata.get("intro"));
						map.put("imagecount", itemdata.get("imagecount"));
						
						// The gallery's image URLs are joined with a trailing comma; two paths a
						// and b give SERVER_IP+"a,"+SERVER_IP+"b,".
						String imageurl = "";
						JSONArray array_image = itemdata.getJSONArray("imagelist");
						for (int j = 0; j < array_image.length(); j++) {
							String url_image = array_image.getJSONObject(j)
									.getString("url");
							imageurl = imageurl + CommonUtil.SERVER_IP + url_image
									+ ",";
						}
						
						map.put("imageurl", imageurl);
						map.put("movietid", itemdata.get("movietid"));
						map.put("typename", "图集");
						huabaoList.add(map);

					} else if (c.getString("type").equals("movielines")) {
						map.put("tid", itemdata.get("tid"));
						map.put("authorid", itemdata.get("authorid"));
						map.put("author", itemdata.get("author"));
						map.put("dateline", itemdata.get("dateline"));
						map.put("subject", itemdata.get("subject"));
						map.put("replies", itemdata.get("replies"));
						map.put("liketimes", itemdata.get("liketimes"));
						map.put("special", itemdata.get("special"));
						map.put("isliked", itemdata.get("isliked"));
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
						map.put("intro", itemdata.get("intro"));
						map.put("movietid", itemdata.get("movietid"));
						map.put("typename", "经典台词");
						taiciList.add(map);

					} else if (c.getString("type").equals("threadmusic")) {
						map.put("tid", itemdata.get("tid"));
						map.put("authorid", itemdata.get("authorid"));
						map.put("author", itemdata.get("author"));
						map.put("dateline", itemdata.get("dateline"));
						map.put("subject", itemdata.get("subject"));
						map.put("replies", itemdata.get("replies"));
						map.put("liketimes", itemdata.get("liketimes"));
						map.put("special", itemdata.get("special"));
						map.put("isliked", itemdata.get("isliked"));
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
						map.put("intro", itemdata.get("intro"));					
						map.put("musicurl", itemdata.get("musicurl"));
						map.put("movietid", itemdata.get("movietid"));
						map.put("typename", "电影原声");
						yinyueList.add(map);

					} else if (c.getString("type").equals("threadvideo")
							|| c.getString("type").equals("movieclip")) {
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
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
						map.put("intro", itemdata.get("intro"));					
						map.put("videourl", itemdata.get("videourl"));
						map.put("movietid", itemdata.get("movietid"));
						map.put("typename", "短片");
						duanpianList.add(map);
					}else if (c.getString("type").equals("collection")) {
						map.put("ctid", itemdata.get("ctid"));//专辑id
						map.put("name", itemdata.get("name"));//专辑名称
						map.put("threadnum", itemdata.get("threadnum"));//个数
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
						map.put("desc", itemdata.get("desc"));//描述
					}else if (c.getString("type").equals("channel")) {
						map.put("ctid", itemdata.get("ctid"));
						map.put("name", itemdata.get("name"));
						map.put("threadnum", itemdata.get("threadnum"));
						map.put("desc", itemdata.get("desc"));
						map.put("image", CommonUtil.SERVER_IP
								+ itemdata.get("image"));
					}else if (c.getString("type").equals("movie")) {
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

						JSONObject moviedata = itemdata
								.getJSONObject("moviedata");
						map.put("image", CommonUtil.SERVER_IP
								+ moviedata.get("image"));
						map.put("title", moviedata.get("title"));
						map.put("original_title",
								moviedata.get("original_title"));
						map.put("pubdate", moviedata.get("pubdate"));
						map.put("itemratingaverage",
								moviedata.get("itemratingaverage"));
						map.put("itemratingcount",
								moviedata.get("itemratingcount"));
						map.put("itemsummary", moviedata.get("itemsummary"));
						map.put("itemruntime", moviedata.get("itemruntime"));
						map.put("directors", moviedata.get("directors"));
						map.put("casts", moviedata.get("casts"));
						
						map.put("trailerurl", moviedata.get("trailerurl"));
						map.put("movietid", itemdata.get("movietid"));
					}

				}
				// The joined order is fixed by kind and ignores the server's order. A reply of
				// [gallery, review] is shown as review, then gallery, and items of one kind keep
				// their relative order.
				allList.addAll(yingpingList);
				allList.addAll(zaliangList);
				allList.addAll(huabaoList);
				allList.addAll(duanpianList);
				allList.addAll(yinyueList);
				allList.addAll(taiciList);
			} catch (JSONException e) {
				e.printStackTrace();
				if (index != DRAG_INDEX)
					allpage--;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The spinner is hidden in every case, including failure; the overlay behind it is
			// handled separately below.
			dma2_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					// The picker listener is set again after each successful first page, and it
					// passes the picker list as a JSON string extra.
					dma2_type.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dma2_type.setImageResource(R.drawable.detail_type);
							Intent intent = new Intent(DetailMainAbout3.this,
									DetailMainAboutType.class);
							intent.putExtra("jsonArray", jsonArray.toString());
							startActivity(intent);
						}
					});
					
					if (firstAll) {// 首次初始化
						firstAll = false;
					}

					// This is only decided on first-page loads; an empty load-more page leaves the
					// message as it was.
					if (allList.size() == 0) {
						dma2_nodata.setVisibility(View.VISIBLE);
						dma2_nodata.setText("暂无相关内容");
					} else {
						dma2_nodata.setVisibility(View.GONE);
					}

					// The overlay fades out only when it was showing, which is on first loads and
					// after a kind change; a pull-to-refresh leaves the list in place with no
					// fade.
					if (dma2_pro.getVisibility() == View.VISIBLE) {
						Animation a2 = AnimationUtils.loadAnimation(
								DetailMainAbout3.this, R.anim.alpha_have_none);
						dma2_pro.setAnimation(a2);
						dma2_pro.startAnimation(a2);
						dma2_pro.setVisibility(View.GONE);
						dma2_progress.setVisibility(View.GONE);
					}
					if (dma2_all_listview.getVisibility() == View.GONE) {
						Animation a2 = AnimationUtils.loadAnimation(
								DetailMainAbout3.this, R.anim.alpha_none_have);
						dma2_all_listview.setAnimation(a2);
						dma2_all_listview.startAnimation(a2);
						dma2_all_listview.setVisibility(View.VISIBLE);
					}

					// The adapter is created once with formhash. Later first-page loads swap in
					// the new list, so the formhash the adapter holds stays the one from its first
					// load.
					if (detailMainAbout3Adapter == null) {
						detailMainAbout3Adapter = new DetailMainAbout3Adapter(
								DetailMainAbout3.this, allList, formhash);
						dma2_all_listview.setAdapter(detailMainAbout3Adapter);
					} else {
						detailMainAbout3Adapter.mList = allList;
						detailMainAbout3Adapter.notifyDataSetChanged();
					}
					dma2_all_listview.onRefreshComplete();
					// Passes true when the server reports nextpage "0" and false otherwise, after
					// the refresh state has been ended.
					if (allnextpage.equals("0")) {
						dma2_all_listview.onLoadMoreComplete(true);
					} else {
						dma2_all_listview.onLoadMoreComplete(false);
					}
				} else {
					// Relies on the adapter made by an earlier first-page load, since load-more is
					// only reached from a list that is already showing.
					detailMainAbout3Adapter.mList.addAll(allList);
					detailMainAbout3Adapter.notifyDataSetChanged();

					if (allnextpage.equals("0")) {
						dma2_all_listview.onLoadMoreComplete(true);
					} else {
						dma2_all_listview.onLoadMoreComplete(false);
					}
				}
			} else {
				// When the request returned nothing, the list is left as it was, shown in place of
				// the overlay, and its refresh or load-more state is ended.
				dma2_pro.setVisibility(View.GONE);
				dma2_all_listview.setVisibility(View.VISIBLE);
				CommonUtil.setNetworkMethod(DetailMainAbout3.this);
				if (index == DRAG_INDEX) {
					dma2_all_listview.onRefreshComplete();
				} else {
					dma2_all_listview.onLoadMoreComplete(false);
				}
			}
		}
	}

	//按各类内容数量生成影片观点的分类列表
	private JSONArray getJSONArray() {
		// Appends one entry for each kind whose count is not "0", in the fixed order review,
		// article, gallery, video, music, lines. Each id equals the server's type and mod name.
		// For example, acinecism "3" with every other count "0" gives
		// [{"name":"影评","id":"acinecism"}]. Each entry is written with put, so a JSONException
		// stops the remaining entries, and whatever was appended so far is still returned.
		JSONObject jsonObject;
		try {
			
			if (!acinecism.equals("0")) {
				jsonObject = new JSONObject();
				jsonObject.put("name", "影评");
				jsonObject.put("id", "acinecism");
				jsonArray.put(jsonObject);
			}
			if (!threadarticle.equals("0")) {
				jsonObject = new JSONObject();
				jsonObject.put("name", "杂粮");
				jsonObject.put("id", "threadarticle");
				jsonArray.put(jsonObject);
			}
			if (!threadgallery.equals("0")) {
				jsonObject = new JSONObject();
				jsonObject.put("name", "画报");
				jsonObject.put("id", "threadgallery");
				jsonArray.put(jsonObject);
			}
			if (!threadvideo.equals("0")) {
				jsonObject = new JSONObject();
				jsonObject.put("name", "短片");
				jsonObject.put("id", "threadvideo");
				jsonArray.put(jsonObject);
			}
			if (!threadmusic.equals("0")) {
				jsonObject = new JSONObject();
				jsonObject.put("name", "电影原声");
				jsonObject.put("id", "threadmusic");
				jsonArray.put(jsonObject);
			}
			if (!movielines.equals("0")) {
				jsonObject = new JSONObject();
				jsonObject.put("name", "经典台词");
				jsonObject.put("id", "movielines");
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	@Override
	public void onRefresh() {
		// Without a network the pull gesture is ended at once, so the header does not stay in its
		// loading state.
		if (commonUtil.isNetworkAvailable())
			new GetData(DRAG_INDEX).execute();
		else
			dma2_all_listview.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		// false is passed here, as on a failed page, rather than true, which is the value given
		// for the last page.
		if (commonUtil.isNetworkAvailable())
			new GetData(DRAG_MORE).execute();
		else
			dma2_all_listview.onLoadMoreComplete(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the spinner if a load was still running when the activity was destroyed.
		if (dma2_progress != null && dma2_progress.getVisibility() == View.VISIBLE)
			dma2_progress.setVisibility(View.GONE);
	}

}
