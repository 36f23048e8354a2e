/*
 * Acts as a navigation screen with three image tiles, buttons for settings and for the user's page
 * or login, and a search box. When the screen is created with network available, and on any resume
 * where the stored uid differs from the one read at creation, GetLeftData fetches a formhash and
 * three tile image URLs; its onPostExecute then loads the images through the shared ImageLoader.
 * The most recent formhash is passed on to the My and SearchMovie screens. GetSearchData fills the
 * tag and country lists behind two GridViews, and each TagsAdapter cell opens TypeSearch for its
 * entry.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.see.SeeAllMovie;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.userinfo.My;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexLeft extends Activity{

	private CommonUtil commonUtil = new CommonUtil(this);
	
	private ImageView index_left_back, index_left_set, index_left_myinfo, index_left_red_search, index_left_text_cancel;
	private RelativeLayout index_left_search, index_left_goon, index_left_host, index_left_activity;
	private ImageView index_left_goon_image, index_left_host_image, index_left_activity_image;
	private EditText index_left_search_edit;
	private TextView index_left_cancel;
	private LinearLayout index_left_one_layout, index_left_two_layout;
	private GridView index_left_tags_gridview, index_left_countrys_gridview;
	
	/**
	 * GetSearchData appends to these lists on each run, and the TagsAdapters hold references to
	 * the same list objects.
	 */
	private List<Map<String, String>> tagsList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> countrysList = new ArrayList<Map<String, String>>();
	/**
	 * Token from the latest successful server response, forwarded to My and SearchMovie; it stays
	 * empty until GetLeftData parses one.
	 */
	private String formhash = "";
	private JSONParser jp;
	/**
	 * Full tile image URLs, built by GetLeftData as SERVER_IP plus the path the server returns.
	 */
	private String image_nowplaying = "";
	private String image_liketimes = "";
	private String image_movieactivity = "";
	private ImageLoader imageLoader;
	
	/**
	 * User id read from the "userinfo" preferences at creation; onResume compares the current
	 * stored id against it to detect a login or logout.
	 */
	private String uid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.index_left);
		// Called right after setContentView, so it sets the animation used while this screen
		// enters.
		overridePendingTransition(R.anim.bottom_to_center, R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
		// With no network nothing is fetched, and the tiles keep the images set in the layout.
		if(commonUtil.isNetworkAvailable()){
			new GetLeftData().execute();
		}
	}
	
	private void initAttr() {
		imageLoader = ImageLoader.getInstance();
		SharedPreferences sp = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		index_left_back = (ImageView)findViewById(R.id.index_left_back);
		index_left_set = (ImageView)findViewById(R.id.index_left_set);
		index_left_myinfo = (ImageView)findViewById(R.id.index_left_myinfo);
		index_left_search = (RelativeLayout)findViewById(R.id.index_left_search);
		index_left_goon = (RelativeLayout)findViewById(R.id.index_left_goon);
		index_left_host = (RelativeLayout)findViewById(R.id.index_left_host);
		index_left_activity = (RelativeLayout)findViewById(R.id.index_left_activity);
		index_left_goon_image = (ImageView)findViewById(R.id.index_left_goon_image);
		index_left_host_image = (ImageView)findViewById(R.id.index_left_host_image);
		index_left_activity_image = (ImageView)findViewById(R.id.index_left_activity_image);
		index_left_search_edit = (EditText)findViewById(R.id.index_left_search_edit);
		index_left_cancel = (TextView)findViewById(R.id.index_left_cancel);
		index_left_red_search = (ImageView)findViewById(R.id.index_left_red_search);
		index_left_text_cancel = (ImageView)findViewById(R.id.index_left_text_cancel);
		index_left_search_edit.setCursorVisible(true);
		
		index_left_one_layout = (LinearLayout)findViewById(R.id.index_left_one_layout);
		index_left_two_layout = (LinearLayout)findViewById(R.id.index_left_two_layout);
		index_left_tags_gridview = (GridView)findViewById(R.id.index_left_tags_gridview);
		index_left_countrys_gridview = (GridView)findViewById(R.id.index_left_countrys_gridview);
		
		index_left_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		index_left_red_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexLeft.this,SearchIndex.class));
			}
		});
		
		index_left_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverses the search mode: it animates the search bar and the second layout out,
				// shows the first layout again and hides the keyboard.
				Animation anim = AnimationUtils.loadAnimation(IndexLeft.this, R.anim.center_to_right);
				index_left_search.startAnimation(anim);
				index_left_search.setVisibility(View.GONE);
				Animation showAnim = AnimationUtils.loadAnimation(IndexLeft.this, R.anim.alpha_have_none);
				index_left_two_layout.startAnimation(showAnim);
				index_left_two_layout.setVisibility(View.GONE);
				index_left_one_layout.setVisibility(View.VISIBLE);
				CommonUtil.hiddenSoftKeyBoard(index_left_search_edit);
			}
		});
		
		index_left_text_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which hides the clear icon by the
				// same rule.
				index_left_search_edit.setText("");
				index_left_text_cancel.setVisibility(View.GONE);
				CommonUtil.hiddenSoftKeyBoard(index_left_search_edit);
			}
		});
		
		index_left_search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only for text that is non-empty after trimming; for
				// example, "  " counts as empty and hides it.
				if(index_left_search_edit.getText().toString().trim().equals("")){
					index_left_text_cancel.setVisibility(View.GONE);
				}
				else{
					index_left_text_cancel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		index_left_search_edit.setOnEditorActionListener(new DoSearchLinear());
		
		index_left_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexLeft.this, SetFunctionActivity.class));
			}
		});
		
		index_left_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		index_left_myinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read fresh on every click, so a login made elsewhere takes effect
				// without restarting this screen; an empty uid sends the user to Login.
				SharedPreferences sp = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
				if(sp.getString("uid", "").equals("")){
					startActivity(new Intent(IndexLeft.this, Login.class));
				}
				else{
					Intent intent = new Intent(IndexLeft.this, My.class);
					intent.putExtra("formhash", formhash);
					startActivity(intent);
				}
			}
		});
		
		index_left_goon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexLeft.this, GoonMovie.class));
			}
		});
		
		index_left_host.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexLeft.this, ChosenMovie.class));
			}
		});
		
		index_left_activity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexLeft.this,SeeAllMovie.class));
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		String nowid = sp.getString("uid", "");
		// uid is not reassigned here, so each resume compares against the id from creation; for
		// example, after a login on the Login screen, the returning resume sees a new id and
		// fetches again.
		if(!nowid.equals(uid)){
			new GetLeftData().execute();
		}
		// Paired with MobclickAgent.onPause in onPause so the Umeng analytics session follows this
		// screen's visibility.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class DoSearchLinear implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search IME action is acted on, yet the method returns true for every
			// action, so all editor actions are consumed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				// An empty or blank query only shows a toast, and with no network nothing happens
				// at all.
				if(index_left_search_edit.getText().toString().trim().equals("")){
					Toast.makeText(IndexLeft.this, "请输入内容进行搜索", Toast.LENGTH_SHORT).show();
				}
				else{
					if(commonUtil.isNetworkAvailable()){
						// The intent takes the query before setText("") clears the box; reversing
						// these steps would send an empty message.
						Intent intent = new Intent(IndexLeft.this,SearchMovie.class);
						intent.putExtra("formhash", formhash);
						intent.putExtra("message", index_left_search_edit.getText().toString());
						index_left_search_edit.setText("");
						index_left_search.setVisibility(View.GONE);
						Animation showAnim = AnimationUtils.loadAnimation(IndexLeft.this, R.anim.alpha_have_none);
						index_left_two_layout.startAnimation(showAnim);
						index_left_two_layout.setVisibility(View.GONE);
						index_left_one_layout.setVisibility(View.VISIBLE);
						CommonUtil.hiddenSoftKeyBoard(index_left_search_edit);
						startActivity(intent);
					}
				}
			}
			return true;
		}
	}
	
	class GetLeftData extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP + "forum.php?mod=movieexplorer&androidflag=1";
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params1);
			if(json == null){
				Net = false;
			}
			else{
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					image_nowplaying = CommonUtil.SERVER_IP + data.getString("image_nowplaying");
					image_liketimes = CommonUtil.SERVER_IP + data.getString("image_liketimes");
					// A JSONException after formhash leaves the later URLs at their previous
					// values, but Net stays true, so onPostExecute still loads them.
					image_movieactivity = CommonUtil.SERVER_IP + data.getString("image_movieactivity");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				// The placeholder is set first so each tile shows the empty photo until the loader
				// fills it.
				index_left_goon_image.setImageResource(R.drawable.empty_photo);
				index_left_host_image.setImageResource(R.drawable.empty_photo);
				index_left_activity_image.setImageResource(R.drawable.empty_photo);
				imageLoader.loadImage(image_nowplaying, index_left_goon_image, true);
				imageLoader.loadImage(image_liketimes, index_left_host_image, true);
				imageLoader.loadImage(image_movieactivity, index_left_activity_image, true);
			}
			else{
				CommonUtil.setNetworkMethod(IndexLeft.this);
			}
		}
	}
	
	class GetSearchData extends AsyncTask<String, String, String>{
		boolean Net = true;
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			String GetDataUrl = CommonUtil.SERVER_IP + "search.php?mod=forum&androidflag=1";
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params1);
			if(json == null){
				Net = false;
			}
			else{
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");
					// A missing "movietagcountrys" array throws after the tags are added, so the
					// tags grid still fills while the countries grid stays empty.
					JSONArray movietags = data.getJSONArray("movietags");
					for(int i = 0; i < movietags.length(); i++){
						JSONObject c = movietags.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", c.getString("id"));
						map.put("name", c.getString("name"));
						tagsList.add(map);
					}
					JSONArray movietagcountrys = data.getJSONArray("movietagcountrys");
					for(int i= 0; i < movietagcountrys.length(); i++){
						JSONObject c = movietagcountrys.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", c.getString("id"));
						map.put("name", c.getString("name"));
						countrysList.add(map);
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
			if(Net){
				// Each adapter wraps its list directly, so the grids reflect whatever
				// GetSearchData has appended by that time.
				TagsAdapter ta1 = new TagsAdapter(tagsList);
				index_left_tags_gridview.setAdapter(ta1);
				TagsAdapter ta2 = new TagsAdapter(countrysList);
				index_left_countrys_gridview.setAdapter(ta2);
			}
			else{
				CommonUtil.setNetworkMethod(IndexLeft.this);
			}
		}
	}
	
	private class TagsAdapter extends BaseAdapter {
		
		private List<Map<String, String>> mList = null;
		
		public TagsAdapter(List<Map<String, String>> pList) {
            // A null list is replaced by an empty one, so the size checks in getCount, getItem and
            // getView never see null.
            if (pList == null) {
                mList = new ArrayList<Map<String, String>>();
            } else {
                mList = pList;
            }
        }
		
		// both grids are sized by the longer of the tags list and mList; cells past mList stay blank
		public int getCount() {
			return Math.max(tagsList.size(), mList.size());
		}
		
		public Object getItem(int position) {
			// Padding positions past mList, which getCount can include, return null.
			return position < mList.size() ? mList.get(position) : null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder ;
			if(convertView==null){
				holder = new ViewHolder();
				// A layout is inflated only when no recycled view is offered, and the holder
				// stored in its tag lets recycled cells skip findViewById.
				convertView=LayoutInflater.from(IndexLeft.this).inflate(R.layout.index_left_gridview_item, null);
				holder.ilgi_text=(TextView)convertView.findViewById(R.id.ilgi_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// position+1 > size is the same as position >= size. Such a blank cell gets a no-op
			// listener so a recycled view cannot keep the click action of a real item.
			if(position+1 > mList.size()){
				holder.ilgi_text.setText("");
				holder.ilgi_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			else{
				holder.ilgi_text.setText(mList.get(position).get("name"));
				holder.ilgi_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// TypeSearch receives the id and name of the tapped entry, both read from
						// mList at click time.
						Intent intent = new Intent(IndexLeft.this, TypeSearch.class);
						intent.putExtra("id", mList.get(position).get("id"));
						intent.putExtra("name", mList.get(position).get("name"));
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		
		private final class ViewHolder {
			private TextView ilgi_text;
		}
	}
}
