/*
 * Shows a paged list of movie activities related to one thread, with the tid and title taken from
 * the launching intent. GetActivityData sends a GET with the tid, the city and coordinates from
 * MyApplication and the page number, parses each list entry into a map and hands the maps to
 * SeeActivityAdapter. A refresh (DRAG_INDEX) resets page to 1 and replaces the adapter's list; a
 * load-more (DRAG_MORE) moves to the next page and appends. page, nextpage and formhash are shared
 * fields written on the background thread and read after it.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieIng extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{

	private DragListViewNoFooter movie_ing_listview;
	private ImageView movie_ing_back;
	private TextView movie_ing_title;
	private RelativeLayout movie_ing_pro;
	private EasyProgress movie_ing_progress;
	private SeeActivityAdapter seeActivityAdapter;
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jsonParser;

	/**
	 * Mode codes passed to GetActivityData: DRAG_INDEX reloads from page 1, and DRAG_MORE fetches
	 * the next page.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;

	/**
	 * The last page requested; each task updates it and rolls it back on failure.
	 */
	private int page = 1;



	/**
	 * nextpage keeps the flag from the latest response; "0" is passed to onLoadMoreComplete as
	 * true, and any other value as false.
	 */
	private String nextpage = "" , formhash = "";
	
	private String tid = "";
	private String movietitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonUtil.getNight(MovieIng.this);
		setContentView(R.layout.movie_ing);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		jsonParser = new JSONParser(MovieIng.this);

		initAttr();

		if(commonUtil.isNetworkAvailable()){
			new GetActivityData(DRAG_INDEX).execute();
		}

	}

	private void initAttr() {
		// Both values come from intent extras; a missing tid is joined into the URL as the text
		// "null".
		tid = getIntent().getStringExtra("tid");
		movietitle = getIntent().getStringExtra("title");
		movie_ing_listview = (DragListViewNoFooter) findViewById(R.id.movie_ing_listview);
		movie_ing_listview.setOnRefreshListener(this);

		movie_ing_back = (ImageView) findViewById(R.id.movie_ing_back);
		movie_ing_title = (TextView) findViewById(R.id.movie_ing_title);

		movie_ing_pro = (RelativeLayout) findViewById(R.id.movie_ing_pro);
		movie_ing_progress = (EasyProgress) findViewById(R.id.movie_ing_progress);
		
		movie_ing_title.setText(movietitle);

		movie_ing_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Without a network the list is still told the refresh is complete, so it is not left
		// waiting.
		if(commonUtil.isNetworkAvailable()){
			new GetActivityData(DRAG_INDEX).execute();
		}else{
			movie_ing_listview.onRefreshComplete();
		}
	}
	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetActivityData(DRAG_MORE).execute();
		}else{
			movie_ing_listview.onLoadMoreComplete(false);
		}
	}

	class GetActivityData extends AsyncTask<String, String, String> {
		private int index;
		private List<Map<String,Object>> mapList;
		boolean	 Net 		= true;

		public GetActivityData(int index){
			this.index = index;
		}

		@Override
		protected String doInBackground(String... args) {
			// oldPage lets a failed request restore page so the next load-more asks for the same
			// page again; for example, page 3 becomes 4 on load-more, and a null response puts it
			// back to 3.
			final int oldPage = page;
			if(index == DRAG_INDEX){
				page = 1;
			}else if(index == DRAG_MORE){
				page ++;
			}

			// A fresh list for each task: a refresh makes it the adapter's list, and a load-more
			// appends it.
			mapList = new ArrayList<Map<String,Object>>();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// longitude takes mybig and latitude takes mysmall; the values are appended as they
			// are, without URL encoding.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=movieactivity&ac=movierelated&tid="+ tid + "&cityid="+ MyApplication.cityid +"&longitude="+MyApplication.mybig+"&latitude="+MyApplication.mysmall+"&orderby=near&androidflag=1&page="+page;


			
			JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

			if (json == null) {  
				Net = false;
				page = oldPage;
			} else {
				try {

					JSONObject data = json.getJSONObject("data");
					nextpage = data.getString("nextpage");
					formhash = data.getString("formhash");
					JSONArray list = data.getJSONArray("list");


					for(int i = 0 ; i < list.length() ; i ++){
						// The inner try drops only the entry whose fields fail to read, so the
						// rest of the page is still parsed.
						try {
						JSONObject json2 = list.getJSONObject(i);


						Map<String,Object> useMap1 = new HashMap<String, Object>();

						useMap1.put("tid", json2.get("tid"));
						useMap1.put("subject", json2.get("subject"));
						// The image path gets SERVER_IP in front, which turns a relative path from
						// the server into a full URL.
						useMap1.put("image", CommonUtil.SERVER_IP + json2.get("image"));
						useMap1.put("moviespacetitle", json2.get("moviespacetitle"));
						useMap1.put("movieactivitystarttime", json2.get("movieactivitystarttime"));

						JSONArray relatemovies = json2.getJSONArray("relatemovies");
						// Only the first related movie is kept. An empty relatemovies array throws
						// here and skips this row; the other rows are kept.
						useMap1.put("moviename", relatemovies.getJSONObject(0).getString("itemtitle"));
						useMap1.put("movieid", relatemovies.getJSONObject(0).getString("tid"));
						
						// The subtitle joins the venue title and the start time with a middle dot.
						useMap1.put("message", json2.get("moviespacetitle") + " · " + json2.get("movieactivitystarttime"));

						mapList.add(useMap1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If data or its list cannot be read during a load-more and no rows were
					// parsed, page steps back so the same page is requested next time; Net stays
					// true, so an empty append still runs.
					if(index == DRAG_MORE && mapList.isEmpty()){
						page--;
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);

			// The progress view is hidden after every outcome, success or failure.
			movie_ing_progress.setVisibility(View.GONE);

			if(Net){

				if(index == DRAG_INDEX){
					// The placeholder fades out and the list fades in only while the placeholder
					// is still visible and the list still gone.
					if(movie_ing_pro.getVisibility() == View.VISIBLE){
						Animation animation = AnimationUtils.loadAnimation(MovieIng.this, R.anim.alpha_have_none);
						movie_ing_pro.setAnimation(animation);
						movie_ing_pro.startAnimation(animation);
						movie_ing_pro.setVisibility(View.GONE);
					}

					if(movie_ing_listview.getVisibility() == View.GONE){
						Animation animation = AnimationUtils.loadAnimation(MovieIng.this, R.anim.alpha_none_have);
						movie_ing_listview.setAnimation(animation);
						movie_ing_listview.startAnimation(animation);
						movie_ing_listview.setVisibility(View.VISIBLE);
					}

					// The adapter is created on the first successful refresh; later refreshes swap
					// its mList instead of setting a new adapter.
					if(seeActivityAdapter == null){
						seeActivityAdapter = new SeeActivityAdapter(MovieIng.this, mapList);
						movie_ing_listview.setAdapter(seeActivityAdapter);
					}else{
						seeActivityAdapter.mList = mapList;
						seeActivityAdapter.notifyDataSetChanged();
					}

					movie_ing_listview.onRefreshComplete();

					if(nextpage.equals("0")){
						movie_ing_listview.onLoadMoreComplete(true);
					}else{
						movie_ing_listview.onLoadMoreComplete(false);
					}
				}else if(index == DRAG_MORE){
					// Relies on an earlier successful refresh having created seeActivityAdapter.
					seeActivityAdapter.mList.addAll(mapList);
					seeActivityAdapter.notifyDataSetChanged();

					if(nextpage.equals("0")){
						movie_ing_listview.onLoadMoreComplete(true);
					}else{
						movie_ing_listview.onLoadMoreComplete(false);
					}
				}

			}else{
				// On failure only the indicator for the mode that ran is closed, and then the
				// network prompt is shown.
				if(index == DRAG_INDEX){
					movie_ing_listview.onRefreshComplete();
				}else{
					movie_ing_listview.onLoadMoreComplete(false);
				}
				CommonUtil.setNetworkMethod(MovieIng.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(movie_ing_progress != null){
			if(movie_ing_progress.getVisibility() == View.VISIBLE){
				movie_ing_progress.setVisibility(View.GONE);
			}
		}
	}


}
