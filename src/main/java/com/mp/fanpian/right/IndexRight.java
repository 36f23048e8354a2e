/*
 * Provides a movie search screen for picking a film to recommend. On creation it applies the night
 * setting and wires the search box; when the network is up, it also starts GetHidden to fetch form
 * fields for forum 36. The keyboard's search action runs DoSearch, which posts the query page by
 * page. DoSearch either replaces the list adapter (refresh) or appends to it (load more), driven
 * by the DragListViewNoFooter callbacks. The page counter and the nextpage value are shared
 * between these tasks and the callbacks.
 */
package com.mp.fanpian.right;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexRight extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	private CommonUtil commonUtil=new CommonUtil(IndexRight.this);
	private DragListViewNoFooter search_movie_listview;
	private IndexRightAdapter indexRightAdapter;
	private JSONParser jp;
	/**
	 * Task mode codes: DRAG_INDEX starts from page one and builds a new adapter, while DRAG_MORE
	 * fetches the next page and appends it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private EasyProgress search_movie_progress;
	private int page = 1;//搜索到第几页
	/**
	 * Holds the server's nextpage value; "0" means there is no further page.
	 */
	private String nextpage = "0";//是否有下一页
	private RelativeLayout search_movie_pro;
	private Button search_movie_back;
	private EditText search_movie_edit;
	private ImageView search_movie_cancel;
	/**
	 * Filled by GetHidden. formhash is handed to each new IndexRightAdapter, so a search that
	 * completes before GetHidden passes on its initial value.
	 */
	private String formhash = "";
	private String posttime = "";
	private String fid = "";
	private String special = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(IndexRight.this);
		setContentView(R.layout.search_movie);
		
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetHidden().execute();
		}
	}
	
	private void initAttr(){
		jp = new JSONParser(this);
		search_movie_listview=(DragListViewNoFooter) findViewById(R.id.search_movie_listview);
		search_movie_listview.setOnRefreshListener(this);
		search_movie_pro = (RelativeLayout) findViewById(R.id.search_movie_pro);
		search_movie_progress = (EasyProgress) findViewById(R.id.search_movie_progress);
		search_movie_back = (Button)findViewById(R.id.search_movie_back);
		search_movie_edit = (EditText) findViewById(R.id.search_movie_edit);
		search_movie_cancel = (ImageView)findViewById(R.id.search_movie_cancel);
		
		
		
		search_movie_edit.setHint("输入你要推荐的电影名");
		search_movie_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IndexRight.this.finish();
			}
		});
		
		
		search_movie_edit.setOnEditorActionListener(new EditGoSearch());
		CommonUtil.showSoftKeyBoard(search_movie_edit);
		search_movie_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_movie_edit.setCursorVisible(true);// 再次点击显示光标
			}
		});
		
		search_movie_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the trimmed text is non-empty, so input of
				// spaces alone keeps it hidden.
				if (search_movie_edit.getText().toString().trim().equals("")) {
					if(search_movie_cancel.getVisibility() == View.VISIBLE){
						search_movie_cancel.setVisibility(View.GONE);
					}
				}else {
					if (search_movie_cancel.getVisibility() == View.GONE) {
						search_movie_cancel.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		search_movie_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_movie_edit.setText("");
				CommonUtil.showSoftKeyBoard(search_movie_edit);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		if (commonUtil.isNetworkAvailable()) {
			new DoSearch(DRAG_INDEX).execute();
		}else {
			search_movie_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if (commonUtil.isNetworkAvailable()) {
			new DoSearch(DRAG_MORE).execute();
		}else {
			search_movie_listview.onLoadMoreComplete(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics session covers only the time
		// this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Hides the spinner if it is still visible when the screen is destroyed.
		if (search_movie_progress != null) {
			if (search_movie_progress.getVisibility() == View.VISIBLE) {
				search_movie_progress.setVisibility(View.GONE);
			}
		}
			
	}
	
	class DoSearch extends AsyncTask<String,String,String>{

		private int index;
		private List<Map<String,Object>> mapList;
		private boolean Net = true;
		
		public DoSearch(int index) {
			this.index = index;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The page counter changes before the request: a refresh resets it to 1, and a load
			// more advances it, for example from 2 to 3.
			if (index == DRAG_INDEX) {
				page = 1;
			}else {
				page += 1;
			}
			mapList = new ArrayList<Map<String,Object>>();
			List<NameValuePair> params1=new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("searchkey", search_movie_edit.getText().toString()));
		    String GetDataUrl=CommonUtil.SERVER_IP+"forum.php?mod=getthreadmovie&action=search&androidflag=1&page="+page;
		    JSONObject json=jp.makeHttpRequest(GetDataUrl,"POST",params1);
		    // When no response arrives, a failed load more steps the page back (3 to 2) so the
		    // next attempt asks for the same page again; a refresh leaves it at 1.
		    if(json==null){
		    	Net = false;
		    	if (index != DRAG_INDEX) {
		    		page -= 1;
		    	}
		    }else{
		    	try {
					JSONObject data = json.getJSONObject("data");
					String result = data.getString("result");
					// A missing nextpage counts as "0". A result other than "1" leaves mapList
					// empty, so a refresh then shows an empty list.
					nextpage = data.optString("nextpage", "0");
					if (result.equals("1")) {
						JSONArray moviedata = data.getJSONArray("moviedata");
						for (int i = 0; i < moviedata.length(); i++) {
							JSONObject c = moviedata.getJSONObject(i);
							
							Map<String,Object> map=new HashMap<String,Object>();
							map.put("id", c.getString("id"));
							map.put("image", c.getString("image"));
							map.put("title", c.getString("title"));
							map.put("original_title", c.getString("original_title"));
							map.put("year", c.getString("year"));

							mapList.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse error the page is rolled back only if nothing was parsed, so
					// rows already added keep their page counted.
					if (index != DRAG_INDEX && mapList.isEmpty()) {
						page -= 1;
					}
				}
		    }
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			search_movie_progress.setVisibility(View.GONE);
			if (Net) {
				if (index == DRAG_INDEX) {
					search_movie_pro.setVisibility(View.GONE);
					// A refresh replaces the adapter, discarding earlier results, and hides the
					// search overlay. Load more instead appends to the existing adapter's public
					// list, so it relies on an earlier refresh having set indexRightAdapter.
					indexRightAdapter = new IndexRightAdapter(IndexRight.this, mapList,formhash);
					search_movie_listview.setAdapter(indexRightAdapter);
					search_movie_listview.onRefreshComplete();
					if (nextpage.equals("0")) {
						search_movie_listview.onLoadMoreComplete(true);
					}else {
						search_movie_listview.onLoadMoreComplete(false);
					}
				}else {
					indexRightAdapter.mList.addAll(mapList);
					indexRightAdapter.notifyDataSetChanged();
					if (nextpage.equals("0")) {
						search_movie_listview.onLoadMoreComplete(true);
					}else {
						search_movie_listview.onLoadMoreComplete(false);
					}
				}
			}else {
				if (index == DRAG_INDEX) {
					search_movie_listview.onRefreshComplete();
				}else {
					search_movie_listview.onLoadMoreComplete(false);
				}
				// Net is false only when no response arrived; the pending refresh or load more is
				// closed before CommonUtil.setNetworkMethod is called.
				CommonUtil.setNetworkMethod(IndexRight.this);
			}
		}
		
	}
	
	class EditGoSearch implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
			// Only the search action is handled, but true is returned for every action, so the
			// editor's default handling never runs.
			if (actionid == EditorInfo.IME_ACTION_SEARCH) {
				
				// Empty or space-only input shows a toast instead of searching. Otherwise the
				// overlay and spinner are shown and the keyboard is hidden before the task starts.
				if (search_movie_edit.getText().toString().trim().equals("")) {
					Toast.makeText(IndexRight.this, "请输入内容进行搜索", Toast.LENGTH_SHORT).show();
				}else {
					search_movie_pro.setVisibility(View.VISIBLE);
					search_movie_progress.setVisibility(View.VISIBLE);
					CommonUtil.hiddenSoftKeyBoard(search_movie_edit);
					if (commonUtil.isNetworkAvailable()) {
						new DoSearch(DRAG_INDEX).execute();
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Fetches formhash, posttime, fid and special for a new post in forum 36, using its own
	 * JSONParser. On a parse error the fields keep their previous values, and nothing is shown to
	 * the user.
	 */
	class GetHidden extends AsyncTask<String, String, String> {

		boolean Net = true;
		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> params1 = new ArrayList<NameValuePair>();

			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=newthread&fid=36&androidflag=1";

			JSONParser jp = new JSONParser(IndexRight.this);
			JSONObject json = jp.makeHttpRequest(url, "GET", params1);
			
			if (json == null) {
				Net = false;
			}else {
				
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					posttime = data.getString("posttime");
					fid = data.getString("fid");
					special = data.getString("special");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}
