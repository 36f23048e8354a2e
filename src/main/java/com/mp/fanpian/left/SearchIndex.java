/*
 * Search landing screen: a text box that opens SearchMovie on the keyboard's search action, plus
 * two grids of movie tags and countries fetched from the server. On create, if the network is up,
 * GetSearchData fetches a formhash and both lists in the background. Its onPostExecute then binds
 * the lists to the grids through TagsAdapter. formhash is shared state: GetSearchData writes it,
 * GetFormhash rewrites it when invisibleOnScreen sees a different stored uid, and searches pass it
 * to SearchMovie. Most clicks also record analytics events.
 */
package com.mp.fanpian.left;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchIndex extends Activity {
	/**
	 * Built with this during field initialisation, before onCreate runs; here it serves only for
	 * network checks.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private GridView index_left_tags_gridview,index_left_countrys_gridview;
	private EditText index_left_search_edit;
	private TextView index_left_cancel;
	private ImageView index_left_text_cancel;
	private RelativeLayout index_left_edit_layout;
	private JSONParser jp;
	
	private List<Map<String, String>> tagsList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> countrysList = new ArrayList<Map<String,String>>();
	/**
	 * formhash stays "" until a fetch succeeds, and a search started before that passes "". uid is
	 * the user id seen at the last check.
	 */
	private String formhash = "",uid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check_Night
		CommonUtil.getNight(this);
		setContentView(R.layout.search_index);
		overridePendingTransition(R.anim.alpha_none_have, R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
		// When offline at startup nothing is fetched and the grids get no adapters; nothing in
		// this class retries the full fetch.
		if (commonUtil.isNetworkAvailable()) {
			new GetSearchData().execute();
		}
	}
	
	private void initAttr(){
		// Recording the current uid now means invisibleOnScreen refetches only after the stored
		// user changes.
		SharedPreferences uidinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid = uidinfo.getString("uid", "");
		index_left_search_edit = (EditText) findViewById(R.id.index_left_search_edit);
		index_left_cancel = (TextView) findViewById(R.id.index_left_cancel);
		index_left_text_cancel = (ImageView) findViewById(R.id.index_left_text_cancel);
		index_left_tags_gridview =(GridView)findViewById(R.id.index_left_tags_gridview);
		index_left_countrys_gridview =(GridView)findViewById(R.id.index_left_countrys_gridview);
		index_left_edit_layout =(RelativeLayout)findViewById(R.id.index_left_edit_layout);
		SharedPreferences sharedPreferences = getSharedPreferences("night",
				Context.MODE_PRIVATE);
		// Defaults to false when the preference was never written, so the light background is
		// used.
		boolean night = sharedPreferences.getBoolean("night", false);
		if (night) {
			index_left_edit_layout.setBackgroundResource(R.drawable.bg_404040_radiu5);
		}else{
			index_left_edit_layout.setBackgroundResource(R.drawable.bg_e5e5e5_radiu5);
		}
		index_left_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.alpha_have_have, R.anim.alpha_have_none);
				ZhugeSDK.getInstance().onEvent(SearchIndex.this, "V3.1_搜索分类页点击退出按钮");
			}
		});
		index_left_text_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(SearchIndex.this, "V3.1_搜索页点击searchBar取消按钮");
				index_left_search_edit.setText("");
				index_left_text_cancel.setVisibility(View.GONE);
				CommonUtil.hiddenSoftKeyBoard(index_left_search_edit);
			}
		});
		index_left_search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Trimming makes whitespace-only text count as empty, so "   " keeps the clear
				// icon hidden.
				if (index_left_search_edit.getText().toString().trim().equals("")) {
					index_left_text_cancel.setVisibility(View.GONE);
				}else{
					index_left_text_cancel.setVisibility(View.VISIBLE);
				}
			}
		});
		index_left_search_edit.setOnEditorActionListener(new DoSearchLinear());
	}
	
	/**
	 * Compares the stored uid with the last one seen. For example, a change from "" to "42" after
	 * login starts GetFormhash, and a second call still seeing "42" does nothing. uid is updated
	 * before the network check, so a change seen while offline is not retried.
	 */
	public void invisibleOnScreen(){
		SharedPreferences uidinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String my_uid = uidinfo.getString("uid", "");
		if (!my_uid.equals(uid)) {
			uid = my_uid;
			if (commonUtil.isNetworkAvailable()) {
				new GetFormhash().execute();
			}
		}
	}
	
	/**
	 * true shows the keyboard for the search box, false hides it.
	 */
	public void SoftState(boolean boo){
		if (boo) {
			CommonUtil.showSoftKeyBoard(index_left_search_edit);
		}else{
			CommonUtil.hiddenSoftKeyBoard(index_left_search_edit);
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_have_have, R.anim.alpha_have_none);
		ZhugeSDK.getInstance().onEvent(SearchIndex.this, "V3.1_搜索分类页点击系统退出按钮");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
		// Clearing the query on every resume leaves an empty box after returning from SearchMovie;
		// the watcher then hides the clear icon as well.
		if (index_left_search_edit != null) {
			index_left_search_edit.setText("");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class DoSearchLinear implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView arg0, int id, KeyEvent arg2) {
				// Only the search action is handled, yet true is returned for every action, so
				// others are consumed too. Blank input shows a toast; when offline nothing happens
				// and no message is shown.
				if (id == EditorInfo.IME_ACTION_SEARCH) {
					if (index_left_search_edit.getText().toString().trim().equals("")) {
						Toast.makeText(SearchIndex.this, "请输入内容进行搜索", Toast.LENGTH_SHORT).show();
					}else{
						if (commonUtil.isNetworkAvailable()) {
							JSONObject properties = new JSONObject();
							try {
								properties.put("搜索的电影名", index_left_search_edit.getText().toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(SearchIndex.this, "V3.1_搜索页点击键盘上搜索按钮", properties);
							Intent intent = new Intent(SearchIndex.this, SearchMovie.class);
							// May still be "" if no fetch has succeeded yet.
							intent.putExtra("formhash", formhash);
							intent.putExtra("message", index_left_search_edit.getText().toString());
							startActivity(intent);
						}
					}
				}
			return true;
		}
		
	}
	
	/**
	 * Refreshes only formhash, read from data.formhash, and makes no change to the UI. A malformed
	 * response keeps the previous value.
	 */
	class GetFormhash extends AsyncTask<String,String,String>{
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "api/appversion/android.php?androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			}else{
				try {
					JSONObject c = json.getJSONObject("data");
					formhash = c.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
	}
	
	class GetSearchData extends AsyncTask<String,String,String>{
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The response must carry data.formhash, data.movietags and data.movietagcountrys,
			// each array holding objects with id and name.
			String GetDataUrl = CommonUtil.SERVER_IP + "search.php?mod=forum&androidflag=1";
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if (json == null) {
				Net = false;
			}else{
				try {
					// A JSONException partway through keeps the entries parsed so far. For
					// example, if movietagcountrys is missing, the tags are still bound and the
					// country grid stays empty, because Net remains true.
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					JSONArray movietags = data.getJSONArray("movietags");
					for (int i = 0; i < movietags.length(); i++) {
						JSONObject c = movietags.getJSONObject(i);
						Map<String, String> tags = new HashMap<String, String>();
						tags.put("id", c.getString("id"));
						tags.put("name", c.getString("name"));
						tagsList.add(tags);
					}
					JSONArray movietagcountrys = data.getJSONArray("movietagcountrys");
					for (int i = 0; i < movietagcountrys.length(); i++) {
						JSONObject c = movietagcountrys.getJSONObject(i);
						Map<String, String> countrys = new HashMap<String, String>();
						countrys.put("id", c.getString("id"));
						countrys.put("name", c.getString("name"));
						countrysList.add(countrys);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Net is false only when makeHttpRequest returned null; in that case
			// CommonUtil.setNetworkMethod handles it.
			if (Net) {
				// The adapters wrap the activity's own lists.
				TagsAdapter ta1 = new TagsAdapter(tagsList);
				index_left_tags_gridview.setAdapter(ta1);
				TagsAdapter ta2 = new TagsAdapter(countrysList);
				index_left_countrys_gridview.setAdapter(ta2);
			}else{
				CommonUtil.setNetworkMethod(SearchIndex.this);
			}
		}
		
	}
	
	/**
	 * Maps a list of id/name maps onto grid cells; a null list is replaced with an empty one,
	 * which gives zero cells.
	 */
	private class TagsAdapter extends BaseAdapter{
		private List<Map<String, String>> mList = null;
		
		public TagsAdapter(List<Map<String, String>> pList){
			if (pList == null) {
				mList = new ArrayList<Map<String, String>>();
			}else{
				mList = pList;
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// A recycled cell reuses the TextView cached in its tag instead of calling
			// findViewById again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchIndex.this).inflate(R.layout.index_left_gridview_item, null);
				holder.ilgi_text = (TextView)convertView.findViewById(R.id.ilgi_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// Cells past the end of this list stay blank and inert
			if (position+1 > mList.size()) {
				holder.ilgi_text.setText("");
				holder.ilgi_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
					}
				});
			}else{
				// position is final, so each listener reads its own row and opens TypeSearch with
				// that row's id and name.
				holder.ilgi_text.setText(mList.get(position).get("name"));
				holder.ilgi_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						JSONObject properties = new JSONObject();
						try {
							properties.put("类型名称", mList.get(position).get("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(SearchIndex.this, "V3.1_搜索页点击分类按钮", properties);
						Intent intent = new Intent(SearchIndex.this, TypeSearch.class);
						intent.putExtra("id", mList.get(position).get("id"));
						intent.putExtra("name", mList.get(position).get("name"));
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		private final class ViewHolder{
			private TextView ilgi_text;
		}
	}
}
