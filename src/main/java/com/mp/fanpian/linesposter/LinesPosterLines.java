/*
 * Shows a paged list of lines fetched from the server and lets the user pick one, or type their
 * own, as the poster text drawn into a layout owned by the parent activity. onCreate sets up a
 * list header that opens an editor and a footer that shows loading progress, then starts
 * GetLines(1). Scrolling to the bottom while idle starts GetLines(2) for the next page, but only
 * when the last response set nextpage to "1". GetLines fetches on a background thread and writes
 * page, nextpage and initText. Its onPostExecute either builds a new LinesPosterLinesAdapter or
 * appends rows to the adapter's mList, and all redrawing goes through the adapter's DoChangeLines.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinesPosterLines extends Activity implements AbsListView.OnScrollListener{

	private JSONParser jp;
	private CommonUtil commonUtil;
	private ListView lines_poster_lines_listview;
	private LinesPosterLinesAdapter linesAdapter;
	
	/**
	 * Last page requested: GetLines sets it to 1 for a first load, increments it for more, and
	 * rolls the increment back when the request fails.
	 */
	private int page = 1;
	private LayoutInflater mInflater;
	/**
	 * Server paging flag from the last response. It starts at "0", so no paging runs before the
	 * first load, and only "1" lets a scroll fetch more.
	 */
	private String nextpage = "0";
	private TextView loding_more_text;
	private List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
	
	/**
	 * The poster text container lives in the parent activity, and its tag chooses the drawing
	 * style in DoChangeLines.
	 */
	private RelativeLayout create_lines_poster_text_layout;
	/**
	 * Holds the first line of page 1; a non-empty value triggers the initial poster render.
	 */
	private String initText = "";
	/**
	 * One past the last visible list position, counting the header and footer, refreshed on every
	 * scroll callback.
	 */
	private int lastItemIndex = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(LinesPosterLines.this);
		setContentView(R.layout.lines_poster_lines);
		initAttr();
		// Without a network connection no fetch runs, so no adapter is ever set on the list.
		if (commonUtil.isNetworkAvailable()) {
			new GetLines(1).execute();
		}
	}
	
	private void initAttr(){
		jp = new JSONParser(LinesPosterLines.this);
		commonUtil = new CommonUtil(LinesPosterLines.this);
		mInflater = LayoutInflater.from(LinesPosterLines.this);
		// Looked up through getParent(), so this activity must run embedded in a parent activity
		// whose layout holds this view.
		create_lines_poster_text_layout = (RelativeLayout) getParent().findViewById(R.id.create_lines_poster_text_layout);
		lines_poster_lines_listview = (ListView) findViewById(R.id.lines_poster_lines_listview);
		lines_poster_lines_listview.setOnScrollListener(this);
		initHeader();
		initFooter();
	}
	
	private void initHeader(){
		View view = mInflater.inflate(R.layout.lines_poster_lines_header, null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinesCreate();
			}
		});
		lines_poster_lines_listview.addHeaderView(view);
	}
	
	private void initFooter(){
		View view = mInflater.inflate(R.layout.loding_more, null);
		loding_more_text = (TextView) view.findViewById(R.id.loding_more_text);
		lines_poster_lines_listview.addFooterView(view);
	}
	
	/**
	 * Swaps the poster area for an editor. Cancel redraws the current CreateLinesPoster.content,
	 * and submit redraws with the typed text. Both buttons go through linesAdapter, which exists
	 * only after the first GetLines has finished.
	 */
	private void LinesCreate(){
		create_lines_poster_text_layout.removeAllViews();
		View view = mInflater.inflate(R.layout.lines_poster_lines_create, null);
		TextView lines_poster_lines_create_cancel = (TextView) view.findViewById(R.id.lines_poster_lines_create_cancel);
		TextView lines_poster_lines_create_submit = (TextView) view.findViewById(R.id.lines_poster_lines_create_submit);
		final EditText lines_poster_lines_create_edit = (EditText) view.findViewById(R.id.lines_poster_lines_create_edit);
		lines_poster_lines_create_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linesAdapter.DoChangeLines(CreateLinesPoster.content);
			}
		});
		lines_poster_lines_create_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text that is empty after trimming only shows a toast and leaves the poster as it
				// is.
				if (lines_poster_lines_create_edit.getText().toString().trim().equals("")) {
					Toast.makeText(LinesPosterLines.this, "请输入台词内容", Toast.LENGTH_SHORT).show();
				}else {
					CommonUtil.hiddenSoftKeyBoard(lines_poster_lines_create_edit);
					linesAdapter.DoChangeLines(lines_poster_lines_create_edit.getText().toString());
				}
			}
		});
		create_lines_poster_text_layout.addView(view);
		// Focus is requested before the keyboard is shown, so the keyboard targets this field.
		lines_poster_lines_create_edit.setFocusable(true);
		CommonUtil.showSoftKeyBoard(lines_poster_lines_create_edit);
	}

	// index 1 loads the first page, any other index loads the next page
	class GetLines extends AsyncTask<String, String, String>{

		private int index;
		/**
		 * Becomes false when the request returns null; onPostExecute then calls
		 * CommonUtil.setNetworkMethod instead of touching the list.
		 */
		private boolean Net = true;
		/**
		 * Rows parsed by this task alone; they become the new adapter's list or are appended to
		 * the existing one.
		 */
		private List<Map<String, String>> mapList;
		public GetLines(int index) {
			this.index = index;
		}
		@Override
		protected String doInBackground(String... params) {
			// For example, with page 3 loaded, GetLines(2) moves to page 4 and a null response
			// moves it back to 3. A failed first load leaves page at 1.
			if (index == 1) {
				page = 1;
			}else {
				page ++;
			}
			mapList = new ArrayList<Map<String,String>>();
			List<NameValuePair> params12 = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadlinesposterselect&type=lines&androidflag=1&page=" + page;
			JSONObject json = jp.makeHttpRequest(url, "GET", params12);
			if (json == null) {
				Net = false;
				if (index != 1) {
					page --;
				}
			}else {
				try {
					JSONObject dataObject = json.getJSONObject("data");
					// A JSONException after this point keeps any rows already parsed, and Net
					// stays true, so a partial page is still shown.
					nextpage = dataObject.getString("nextpage");
					JSONArray listObjects = dataObject.getJSONArray("list");
					for (int i = 0; i < listObjects.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("text", listObjects.getString(i));
						map.put("select", "0");
						// Only the first row of page 1 starts selected, and its text becomes
						// initText for the first render.
						if (page == 1 && i == 0) {
							map.put("select", "1");
							initText = listObjects.getString(i);
						}
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Results reach onPostExecute through fields, not through the return value.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (index==1) {
					if (!initText.equals("")) {
						CreateLinesPoster.content = initText;
						// Tag "0" makes later DoChangeLines calls use the plain single-text style
						// that is inflated just below.
						create_lines_poster_text_layout.setTag("0");
						create_lines_poster_text_layout.removeAllViews();
						View view = mInflater.inflate(R.layout.font_00, null);
						TextView font_00_text = (TextView) view.findViewById(R.id.font_00_text);
						font_00_text.setText(CreateLinesPoster.content);
						create_lines_poster_text_layout.addView(view);
					}
					linesAdapter = new LinesPosterLinesAdapter(LinesPosterLines.this, mapList, create_lines_poster_text_layout);
					lines_poster_lines_listview.setAdapter(linesAdapter);
					
					if (nextpage.equals("0")) {
						loding_more_text.setVisibility(View.GONE);
					}else {
						loding_more_text.setVisibility(View.VISIBLE);
					}
				}else {
					// Appends in place to the adapter's public list; notifyDataSetChanged is
					// needed for the ListView to show the new rows.
					linesAdapter.mList.addAll(mapList);
					linesAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						loding_more_text.setVisibility(View.GONE);
					}else {
						loding_more_text.setVisibility(View.VISIBLE);
					}
				}
			}else {
				CommonUtil.setNetworkMethod(LinesPosterLines.this);
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible position of 16 with 6 visible rows gives 22.
		lastItemIndex = firstVisibleItem +visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// view.getCount() includes the header and footer, so with 20 rows the count is 22, and 16
		// + 6 = 22 means the footer is visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == view.getCount()) {
			if (nextpage.equals("1") && commonUtil.isNetworkAvailable()) {
				new GetLines(2).execute();
			}
		}
	}
	
}
