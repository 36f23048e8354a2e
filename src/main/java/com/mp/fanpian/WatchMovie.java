/*
 * Loads the first page of four movie feeds in a background task. Once every feed has arrived, it
 * adds one titled row per feed, in the order of SECTIONS. Each row is a grid of at most CELLS
 * movies. Tapping a movie opens DetailMain with its tid, and the row's more button opens
 * WatchMovieList with the section's key. Loading is all or nothing: if any request returns no
 * JSON, no row is shown and the network prompt appears instead.
 */
package com.mp.fanpian;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab C of the home screen: four movie sections (in cinemas, coming soon, free to watch, worth
 * watching), each a row of three cells from the first page of its feed, with a "more" button
 * that opens the whole feed in WatchMovieList.
 */
public class WatchMovie extends Activity {

	/* the "from" key of WatchMovieList, the section's name and its feed */
	private static final String[][] SECTIONS = {
			{ "beingon", "影院热映", "forum.php?mod=movie&type=1&androidflag=1" },
			{ "upcoming", "即将上映", "forum.php?mod=movie&type=2&androidflag=1" },
			{ "watchfree", "免费观看", "forum.php?mod=moviespecialtopic&type=watchfree&androidflag=1" },
			{ "worthwatch", "值得观看", "forum.php?mod=moviespecialtopic&type=worthwatch&androidflag=1" } };
	/**
	 * Caps each section at its feed's first three entries; a feed with fewer entries gives fewer
	 * cells.
	 */
	private static final int CELLS = 3;

	private LinearLayout watch_movie_layout;
	private EasyProgress watch_movie_progress;
	private CommonUtil commonUtil;
	private JSONParser jp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.watch_movie);
		jp = new JSONParser(this);
		commonUtil = new CommonUtil(this);

		watch_movie_layout = (LinearLayout) findViewById(R.id.watch_movie_layout);
		watch_movie_progress = (EasyProgress) findViewById(R.id.watch_movie_progress);

		// The task starts only when a network is available; otherwise the spinner is hidden at
		// once and the network prompt is shown.
		if (commonUtil.isNetworkAvailable()) {
			new GetWatchData().execute();
		} else {
			watch_movie_progress.setVisibility(View.GONE);
			CommonUtil.setNetworkMethod(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Inflates with the layout's params but without attaching, then appends, so sections appear in
	 * the order this method is called.
	 */
	private void addSection(final String[] section, final List<Map<String, String>> cells) {
		View out = LayoutInflater.from(this).inflate(R.layout.watch_movie_out, watch_movie_layout, false);
		TextView watch_movie_out_name = (TextView) out.findViewById(R.id.watch_movie_out_name);
		TextView watch_movie_out_more = (TextView) out.findViewById(R.id.watch_movie_out_more);
		GridView watch_movie_out_listview = (GridView) out.findViewById(R.id.watch_movie_out_listview);

		watch_movie_out_name.setText(section[1]);
		watch_movie_out_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WatchMovie.this, WatchMovieList.class);
				intent.putExtra("from", section[0]);
				startActivity(intent);
			}
		});
		watch_movie_out_listview.setAdapter(new WatchMovieInAdapter(this, cells));
		watch_movie_out_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WatchMovie.this, DetailMain.class);
				// position indexes the same cells list the adapter was built from, so the tapped
				// cell and its tid match.
				intent.putExtra("tid", cells.get(position).get("tid"));
				startActivity(intent);
			}
		});
		watch_movie_layout.addView(out);
	}

	/*
	 * 取四个栏目第一页的影片
	 */
	class GetWatchData extends AsyncTask<String, String, String> {
		/**
		 * Set to false in the background when a request returns null, and read on the UI thread in
		 * onPostExecute, which runs after doInBackground.
		 */
		boolean Net = true;
		/**
		 * Holds one list of cell maps per section, added in SECTIONS order so that index i belongs
		 * to SECTIONS[i].
		 */
		private List<List<Map<String, String>>> sections = new ArrayList<List<Map<String, String>>>();

		@Override
		protected String doInBackground(String... args) {
			for (String[] section : SECTIONS) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Requests run one after another, each for page 1 of the section's feed.
				JSONObject json = jp.makeHttpRequest(CommonUtil.SERVER_IP + section[2] + "&page=1", "GET", params);
				if (json == null) {
					Net = false;
					return null;
				}
				List<Map<String, String>> cells = new ArrayList<Map<String, String>>();
				// A malformed entry ends the section at the cells read so far; the list is still
				// added below, which keeps the indices aligned with SECTIONS.
				try {
					JSONArray list = json.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < list.length() && i < CELLS; i++) {
						JSONObject c = list.getJSONObject(i);
						JSONObject moviedata = c.getJSONObject("moviedata");
						Map<String, String> map = new HashMap<String, String>();
						map.put("tid", c.getString("tid"));
						map.put("subject", c.getString("subject"));
						// The feed gives an image path relative to the server, so SERVER_IP is
						// prefixed to make a full address.
						map.put("image", CommonUtil.SERVER_IP + moviedata.getString("image"));
						map.put("itemratingaverage", moviedata.getString("itemratingaverage"));
						cells.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sections.add(cells);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			watch_movie_progress.setVisibility(View.GONE);
			if (Net) {
				// Reached only when every request returned JSON, so sections holds one list per
				// section.
				for (int i = 0; i < SECTIONS.length; i++) {
					addSection(SECTIONS[i], sections.get(i));
				}
			} else {
				CommonUtil.setNetworkMethod(WatchMovie.this);
			}
		}
	}
}
