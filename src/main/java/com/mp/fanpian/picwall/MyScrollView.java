/*
 * LoadStills fetches the movie thread in the background and turns it into a list of picture URLs,
 * and showStills then adds one ImageView per URL to the two columns that clearWall built. setTid
 * must run clearWall before a new fetch starts, because showStills writes straight into the
 * columns array. The tasks list holds the fetches still pending. Each fetch removes itself when it
 * finishes. A null result from a fetch means the request failed and brings up the network prompt.
 * An empty result just leaves the wall empty.
 */
package com.mp.fanpian.picwall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The still wall of one movie: setTid fetches the movie thread
 * (forum.php?mod=viewthread&tid=T&v=2&androidflag=1&page=1, the request of the movie detail
 * screen) and lays the pictures of data.moviepicslist[].image (relative to
 * CommonUtil.SERVER_IP) out in two columns, left and right in turn. Tapping a
 * picture opens the picture pager at it. cancelAllTasks stops the fetch.
 */
public class MyScrollView extends ScrollView {
	private static final int COLUMNS = 2;
	/**
	 * Pending fetches, so that cancelAllTasks can reach them; each task removes itself in
	 * onPostExecute.
	 */
	private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>();
	private LinearLayout[] columns;
	/**
	 * The URL list shown last; every tap listener reads this field when the tap happens, not when
	 * it was set up.
	 */
	private String[] urls = new String[0];

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTid(String tid) {
		// A cancelled AsyncTask does not run onPostExecute, so a slow result for an older tid is
		// never added to the new wall.
		cancelAllTasks();
		clearWall();
		LoadStills task = new LoadStills();
		tasks.add(task);
		// A null tid is sent as an empty string, so the URL never carries the text "null".
		task.execute(tid == null ? "" : tid);
	}

	/** Stops the pending fetch; its result is then dropped. */
	public void cancelAllTasks() {
		for (AsyncTask<?, ?, ?> task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
	}

	private void clearWall() {
		Context context = getContext();
		LinearLayout row;
		// A ScrollView takes a single child, so the existing row is reused; anything else is
		// removed before a fresh row is added.
		if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
			row = (LinearLayout) getChildAt(0);
			row.removeAllViews();
		} else {
			removeAllViews();
			row = new LinearLayout(context);
			addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		row.setOrientation(LinearLayout.HORIZONTAL);
		columns = new LinearLayout[COLUMNS];
		for (int i = 0; i < COLUMNS; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 gives each column an equal share of the row.
			row.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private void showStills(String[] stills) {
		urls = stills;
		// 3dp in pixels, e.g. density 2 gives 6 px of padding on every side.
		int gap = (int) (3 * getResources().getDisplayMetrics().density);
		// Half the screen width, e.g. 1080 px gives 540, so the 4:3 minimum height below is 405
		// px.
		int columnWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		for (int i = 0; i < stills.length; i++) {
			final int position = i;
			ImageView image = new ImageView(getContext());
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setPadding(gap, gap, gap, gap);
			// Until a picture arrives it is given a 4:3 place.
			image.setMinimumHeight(columnWidth * 3 / 4);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new CommonUtil(getContext()).imageBrower(position, urls);
				}
			});
			// i % 2 sends pictures 0, 2, 4 to the left column and 1, 3, 5 to the right, whatever
			// their heights.
			columns[i % COLUMNS].addView(image, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageLoader.getInstance().loadImage(stills[i], image, true);
		}
	}

	private class LoadStills extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			String url = CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid=" + params[0]
					+ "&v=2&androidflag=1&page=1";
			JSONObject json = new JSONParser(getContext()).makeHttpRequest(url, "GET",
					new ArrayList<NameValuePair>());
			// A null return tells onPostExecute that the request failed.
			if (json == null) {
				return null;
			}
			JSONObject data = json.optJSONObject("data");
			JSONArray pics = data == null ? null : data.optJSONArray("moviepicslist");
			// No data object or no picture list is not treated as a failure: the wall stays empty.
			if (pics == null) {
				return new String[0];
			}
			List<String> stills = new ArrayList<String>();
			for (int i = 0; i < pics.length(); i++) {
				JSONObject pic = pics.optJSONObject(i);
				String image = pic == null ? "" : pic.optString("image", "");
				// Entries with no image are skipped, so positions index the filtered list that the
				// tap listener uses.
				if (image.length() > 0) {
					// Addresses that already start with "http" are kept; anything else is treated
					// as a path on the server.
					stills.add(image.startsWith("http") ? image : CommonUtil.SERVER_IP + image);
				}
			}
			return stills.toArray(new String[stills.size()]);
		}

		@Override
		protected void onPostExecute(String[] stills) {
			// Done tasks leave the list, so it only ever holds fetches that are still running.
			tasks.remove(this);
			if (stills == null) {
				CommonUtil.setNetworkMethod(getContext());
			} else {
				showStills(stills);
			}
		}
	}
}
