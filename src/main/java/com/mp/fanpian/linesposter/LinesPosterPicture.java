/*
 * Shows a grid of poster pictures fetched page by page from the server's JSON list and lets the
 * user pick one into a large preview image owned by the parent activity. onCreate builds the grid
 * and starts a first-page GetPicture if the network is up. The scroll callbacks start the next
 * page when scrolling stops at the end of the grid and the server has reported more data.
 * GetPicture parses each page into mapList in the background, then onPostExecute either creates
 * the adapter for page one or appends the page to it. The shared fields page, nextpage, mapList,
 * initImage and loading carry state between these steps.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.GridViewWithHeaderAndFooter;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧照
 * 
 */
public class LinesPosterPicture extends Activity implements AbsListView.OnScrollListener {

	private GridViewWithHeaderAndFooter lines_poster_picture_gridview;
	private LinesPosterPictureAdapter linesPosterPictureAdapter;
	private JSONParser jp;
	/**
	 * Current page number: reset to 1 for the first load, incremented for each further load, and
	 * stepped back when a further load fails.
	 */
	private int page = 1;// 默认第一页
	/**
	 * Copied from the server response; only "1" lets onScrollStateChanged request another page.
	 */
	private String nextpage = "0"; // 0为无数据了，1表示下一页还有数据
	/**
	 * Replaced by a new list on every task run, so it holds only the latest page's entries.
	 */
	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>(); // 图片列表
	private CommonUtil commonUtil;
	private ImageView create_lines_poster_image;
	private ImageLoader imageLoader;
	/**
	 * Full URL of the first real image on page one; while it stays empty, the large preview is not
	 * loaded.
	 */
	private String initImage = "";
	private int lastItemIndex = 0;
	/**
	 * Set before a next-page request and cleared in onPostExecute, so a second scroll stop cannot
	 * start a parallel load.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.lines_poster_picture);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetPicture(1).execute();
		}
	}

	/**
	 * 初始化属性
	 */
	private void initAttr() {
		jp = new JSONParser(LinesPosterPicture.this);
		commonUtil = new CommonUtil(LinesPosterPicture.this);
		imageLoader = ImageLoader.getInstance();
		// Looked up in the parent activity's layout, so this screen must run embedded in the
		// activity that owns the large preview.
		create_lines_poster_image = (ImageView) getParent().findViewById(R.id.create_lines_poster_image);
		lines_poster_picture_gridview = (GridViewWithHeaderAndFooter) this.findViewById(R.id.lines_poster_picture_gridview);
		lines_poster_picture_gridview.setOnScrollListener(this);
		// 初始化头部
		initHeader();
	}

	/**
	 * 初始化头部
	 */
	private void initHeader() {
		View header = LayoutInflater.from(this).inflate(
				R.layout.lines_poster_picture_header, null);
		lines_poster_picture_gridview.addHeaderView(header);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItemIndex表示可见的最后一个Item之后的位置
		lastItemIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastItemIndex == view.getCount()
				&& nextpage.equals("1") && !loading) {
			if (commonUtil.isNetworkAvailable()) {
				loading = true;
				new GetPicture(2).execute();
			}
		}
	}

	/**
	 * 获取图片
	 * 
	 */
	class GetPicture extends AsyncTask<String, String, String> {
		/**
		 * Becomes false when the request returns no JSON; onPostExecute then shows the network
		 * prompt instead of touching the grid.
		 */
		private boolean Net = true;
		/**
		 * 1 means a first load that rebuilds the adapter; any other value means appending the next
		 * page.
		 */
		private int index = 0;

		public GetPicture(int type) {
			index = type;
		}

		protected String doInBackground(String... args) {
			String url = "";
			if (index == 1) {
				page = 1;
			} else {
				page++;
			}
			mapList = new ArrayList<Map<String, String>>();
			// 建立参数列表
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadlinesposterselect&type=poster&androidflag=1&page="
					+ page;
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (null == json) {// 无网络
				Net = false;
				// Rolls back the increment so the next scroll retries the same page.
				if (index != 1) page--;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					nextpage = data.getString("nextpage");
					JSONArray jSONArray = data.getJSONArray("list");
					for (int i = 0; i < jSONArray.length(); i++) {
						// On page one, a placeholder entry whose fields are all "0" is put before
						// the first item. For example, 5 items become 6 entries, and the adapter
						// draws the placeholder as the camera tile.
						if(i==0&&page==1){
							Map<String, String> mapEntity = new HashMap<String, String>();
							mapEntity.put("picid", "0");
							mapEntity.put("movietid", "0");
							mapEntity.put("imagethumb", "0");
							mapEntity.put("image", "0");
							mapEntity.put("height","0");
							mapEntity.put("width","0");
							mapList.add(mapEntity);
						}
						JSONObject c = jSONArray.getJSONObject(i);
						Map<String, String> mapEntity = new HashMap<String, String>();
						mapEntity.put("picid", c.getString("picid"));
						mapEntity.put("movietid", c.getString("movietid"));
						// Thumbnail and image paths become absolute URLs by prefixing the server
						// address.
						mapEntity.put("imagethumb", CommonUtil.SERVER_IP + c.getString("imagethumb"));
						mapEntity.put("image", CommonUtil.SERVER_IP + c.getString("image"));
						mapEntity.put("height",c.getString("height"));
						mapEntity.put("width",c.getString("width"));
						if(i==0&&page==1){
							initImage = CommonUtil.SERVER_IP + c.getString("image");
						}
						mapList.add(mapEntity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A later page that fails to parse is dropped and its page number rolled back,
					// but Net stays true. On page one, any entries parsed before the error are
					// kept.
					if (index != 1) { page--; mapList.clear(); }
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared on both success and failure so that scrolling can trigger another attempt.
			loading = false;
			if (Net) {
				if (index == 1) {
					//设置最上面一个大图
					if(!initImage.equals("")){
						imageLoader.loadImage(initImage,create_lines_poster_image,true);
					}
					linesPosterPictureAdapter = new LinesPosterPictureAdapter(LinesPosterPicture.this,mapList,create_lines_poster_image);
					lines_poster_picture_gridview.setAdapter(linesPosterPictureAdapter);
				} else {
					// Appends straight into the adapter's public list, then refreshes the grid.
					linesPosterPictureAdapter.mList.addAll(mapList);
					linesPosterPictureAdapter.notifyDataSetChanged();
				}
			} else {
				CommonUtil.setNetworkMethod(LinesPosterPicture.this);
			}
		}
	}
}
