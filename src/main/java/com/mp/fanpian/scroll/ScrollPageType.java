/*
 * Lets the user choose which movie types they want: it loads the tag list from the server and
 * posts back the chosen ids. onCreate reads the night flag and wires the buttons through initAttr,
 * then GetHidden fetches formhash and the tags into mapList and binds TagsAdapter to the grid.
 * Tapping a cell flips that tag's "ismy" between "1" and "0" and redraws the grid. Submit runs
 * volidate, which rebuilds movietagidsstr from the tags marked "1", and then DoSubmit posts it
 * with formhash. A result of "1" sets ScrollPage.TypeSelect and closes the page. DoSubmit sends
 * whatever formhash GetHidden stored, or the field's initial value if that load has not finished.
 */
package com.mp.fanpian.scroll;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollPageType extends SwipeBackActivity {

	private ImageView scroll_page_type_back;
	private TextView  scroll_page_type_submit;
	private GridView  scroll_page_type_gridview;
	
	private JSONParser jsonParser;
	/**
	 * Built during field setup with this activity and used only for the network checks made before
	 * each request.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	
	/**
	 * Token read by GetHidden from the response's data object and sent back unchanged by DoSubmit.
	 */
	private String formhash = "";
	/**
	 * Comma-joined ids of the tags marked "1", rebuilt by volidate on each submit click and then
	 * read by DoSubmit; for example, selected ids 3 and 7 give "3,7," with a trailing comma.
	 */
	private String movietagidsstr = "";
	
	/**
	 * One map per tag with string keys id, name and ismy. GetHidden fills it on the background
	 * thread; the adapter and volidate then read and change it on the UI thread.
	 */
	private List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
	
	private TagsAdapter tagsAdapter;
	
	/**
	 * Read from the "night" preferences in initAttr; it only changes the text colour of unselected
	 * cells.
	 */
	private boolean night = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.getNight(ScrollPageType.this);
		setContentView(R.layout.scroll_page_type);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		
		jsonParser = new JSONParser(ScrollPageType.this);
		
		initAttr();
		// Without a network the grid stays empty, and this page makes no further load attempt.
		if(commonUtil.isNetworkAvailable()){
			new GetHidden().execute();
		}
		
	}
	
	private void initAttr(){
		SharedPreferences preferences = getSharedPreferences("night", Context.MODE_PRIVATE);
		night = preferences.getBoolean("night", false);
		
		scroll_page_type_back = (ImageView) findViewById(R.id.scroll_page_type_back);
		scroll_page_type_submit = (TextView) findViewById(R.id.scroll_page_type_submit);
		scroll_page_type_gridview = (GridView) findViewById(R.id.scroll_page_type_gridview);
		
		scroll_page_type_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(ScrollPageType.this, "V3.1_类型设置页点击退出按钮");
				ScrollPageType.this.finish();
				ScrollPageType.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		scroll_page_type_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// volidate also rebuilds movietagidsstr, so it has to run before DoSubmit reads
				// that field.
				if(volidate()){
					if(commonUtil.isNetworkAvailable()){
						new DoSubmit().execute();
					}
				}else{
					Toast.makeText(ScrollPageType.this, "请至少选择一类电影", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Each call resets and rebuilds movietagidsstr and logs the names of the unselected tags to
	 * Zhuge, whether or not validation passes. For example, three tags with ismy 1, 0, 0 give
	 * tempcount 2, so the result stays true.
	 */
	private boolean volidate(){
		boolean result = true;
		
		movietagidsstr = "";
		int tempcount = 0;
		
		String moviesstr = "";

		for(int i = 0 ; i < mapList.size() ; i ++){
			if(mapList.get(i).get("ismy").equals("1")){
				movietagidsstr += mapList.get(i).get("id") + ",";
			}else{
				tempcount ++;
				moviesstr += mapList.get(i).get("name") + ",";
			}
		}
		
		// Fails only when there are tags and none of them is "1"; an empty list passes, so submit
		// can go ahead when no tags were loaded.
		if(mapList.size() != 0 && tempcount == mapList.size()){
			result = false;
		}
		
		// The event payload holds the comma-joined names of the tags the user left unselected.
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("选中的不想看的类型名称", moviesstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ZhugeSDK.getInstance().onEvent(this, "V3.1_类型设置页点击完成按钮", jsonObject);
		
		return result;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    ZhugeSDK.getInstance().init(this);
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		ZhugeSDK.getInstance().onEvent(this, "V3.1_类型设置页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
	/**
	 * Loads formhash and the tag list with a GET. A null response sets Net to false, so
	 * onPostExecute shows the network prompt instead of binding the adapter.
	 */
	class GetHidden extends AsyncTask<String, String, String> {

		boolean	 Net 		= true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "forum.php?mod=setmovietagidscp&androidflag=1";
			JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

			if (json == null) {  

				Net = false;
			} else {
				// A JSON error leaves Net true, so the adapter is still bound with any tags added
				// before the failing entry.
				try {
					JSONObject data = json.getJSONObject("data");
					formhash = data.getString("formhash");

					JSONArray movietags = data.getJSONArray("movietags");
					for(int i = 0 ; i < movietags.length() ; i ++){
						JSONObject obj = movietags.getJSONObject(i);
						
						Map<String,String> map = new HashMap<String, String>();
						// Values are stored as strings through toString, which is why ismy is
						// compared with the text "1" everywhere else.
						map.put("id", obj.get("id").toString());
						map.put("name", obj.get("name").toString());
						map.put("ismy", obj.get("ismy").toString());

						// Appends without clearing the list; GetHidden is started only from
						// onCreate.
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);

			if(Net){
				// This is the only place the adapter is created, and cell clicks use tagsAdapter
				// to redraw.
				tagsAdapter = new TagsAdapter();
				scroll_page_type_gridview.setAdapter(tagsAdapter);

			}else{
				CommonUtil.setNetworkMethod(ScrollPageType.this);
			}
		}
	}
	
	/**
	 * Posts formhash, movietagidsstr and a submit flag to the same endpoint GetHidden reads, and
	 * returns data.result.
	 */
	class DoSubmit extends AsyncTask<String, String, String> {

		boolean	 Net 		= true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("movietagidsstr", movietagidsstr));
			params.add(new BasicNameValuePair("setmovietagidsubmit", "1"));
			String url = CommonUtil.SERVER_IP + "forum.php?mod=setmovietagidscp&androidflag=1";
			JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

			// Stays "" when data or result is missing; onPostExecute treats that as not accepted
			// and leaves the page open.
			String result = "";

			if (json == null) {  

				Net = false;
				result = null;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					result = data.getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);

			if(Net){
				// str cannot be null here, because only the null-response branch returns null and
				// that branch also clears Net.
				if(str.equals("1")){
					

					// The static flag is set only when the server answers "1", just before the
					// page closes.
					ScrollPage.TypeSelect = true;
					
					ScrollPageType.this.finish();
					ScrollPageType.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}
			}else{
				CommonUtil.setNetworkMethod(ScrollPageType.this);
			}
		}
	}
	
	/**
	 * Counts and items come straight from mapList, so changing a map and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private class TagsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mapList.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Recycled cells are reused through a ViewHolder kept in the view's tag, so the text,
			// image and listener are set again below for the current position.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(ScrollPageType.this).inflate(R.layout.scroll_page_type_item,null);

				holder.scroll_page_type_item_layout = (LinearLayout) convertView.findViewById(R.id.scroll_page_type_item_layout);
				holder.scroll_page_type_item_name = (TextView) convertView.findViewById(R.id.scroll_page_type_item_name);
				holder.scroll_page_type_item_image = (ImageView) convertView.findViewById(R.id.scroll_page_type_item_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Positions past the end of mapList get a transparent image, blank text and a listener
			// that does nothing.
			if(position + 1 > mapList.size()){
				holder.scroll_page_type_item_image.setImageResource(R.drawable.alpha0);
				holder.scroll_page_type_item_name.setText("");
				holder.scroll_page_type_item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {

					}
				});
			}else{
				holder.scroll_page_type_item_name.setText(mapList.get(position).get("name"));
				
				if(mapList.get(position).get("ismy").equals("1")){
					holder.scroll_page_type_item_name.setTextColor(Color.parseColor("#666666"));
					holder.scroll_page_type_item_image.setImageResource(R.drawable.type_select);
				}else{
					if(night){
						holder.scroll_page_type_item_name.setTextColor(Color.parseColor("#e4e4e4"));
					}else{
						holder.scroll_page_type_item_name.setTextColor(Color.parseColor("#888888"));
					}
					holder.scroll_page_type_item_image.setImageResource(R.drawable.type_selected);
				}
				
				// The listener captures position, so a new one replaces it on every bind after
				// recycling; a tap flips ismy and redraws the whole grid.
				holder.scroll_page_type_item_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(mapList.get(position).get("ismy").equals("1")){
							mapList.get(position).put("ismy", "0");
						}else{
							mapList.get(position).put("ismy", "1");
						}
						tagsAdapter.notifyDataSetChanged();
					}
				});
			}
			
			return convertView;
		}

		private final class ViewHolder {
			private LinearLayout scroll_page_type_item_layout;
			private TextView scroll_page_type_item_name;
			private ImageView scroll_page_type_item_image;
		}
	}
}
