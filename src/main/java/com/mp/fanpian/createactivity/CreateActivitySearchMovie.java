/*
 * Lets the user pick a movie for a new activity: with an empty search box it shows a hot-movie
 * list, and with text it shows server search results. GetHidden and DoSearch both fetch JSON off
 * the UI thread and fill their own results list. In onPostExecute each one replaces the shared
 * mapList field and sets a new Adapter on the list view. Text changes and the keyboard search key
 * start these tasks only when the network is available. Tapping a row writes the movie's tid and
 * isonline into CreateActivity's static fields and closes this screen.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class CreateActivitySearchMovie extends Activity{

	/**
	 * Built from this activity instance; its isNetworkAvailable check gates every request started
	 * in this screen.
	 */
	private CommonUtil commonUtil=new CommonUtil(CreateActivitySearchMovie.this);
	
	private EditText casm_edit;
	private JSONParser jp;
	private TextView casm_cancel,casm_hot,casm_nodata;
	private ImageView casm_text_cancel;
	private ListView casm_listview;
	
	/**
	 * Rows read by Adapter; each map holds tid, subject, itemyear, pubdate, itemratingaverage and
	 * isonline strings. Tasks never add to this list directly; they swap in a freshly filled list
	 * when they finish.
	 */
	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so it runs before the layout is inflated.
		CommonUtil.getNight(this);
		setContentView(R.layout.create_activity_search_movie);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// On first show the box is empty, so the hot list is loaded; offline, nothing is requested
		// and the list stays empty.
		if (commonUtil.isNetworkAvailable()) {
			new GetHidden().execute();
		}
	}

	private void initAttr() {
		casm_edit = (EditText) findViewById(R.id.casm_edit);
		casm_cancel = (TextView) findViewById(R.id.casm_cancel);
		casm_hot = (TextView) findViewById(R.id.casm_hot);
		casm_nodata = (TextView) findViewById(R.id.casm_nodata);
		casm_text_cancel = (ImageView) findViewById(R.id.casm_text_cancel);
		casm_listview = (ListView) findViewById(R.id.casm_listview);
		
		casm_edit.setOnEditorActionListener(new EditGoSearch());
		// Tapping the box shows the cursor and hides the hot-list label, ready for typing.
		casm_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				casm_edit.setCursorVisible(true);
				casm_hot.setVisibility(View.GONE);
			}
		});
		
		// Cancel closes the screen without touching CreateActivity's fields, using the reverse
		// slide animation.
		casm_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateActivitySearchMovie.this.finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
		
		casm_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			// Runs after every edit, so each keystroke starts a new request: an empty or
			// whitespace-only box reloads the hot list, and anything else searches. Tasks are not
			// cancelled, so whichever finishes last decides what the list shows. The clear icon is
			// visible only while there is text.
			@Override
			public void afterTextChanged(Editable s) {
				if (casm_edit.getText().toString().trim().equals("")) {
					if (commonUtil.isNetworkAvailable()) {
						new GetHidden().execute();
					}
					if (casm_text_cancel.getVisibility()==View.VISIBLE){
						casm_text_cancel.setVisibility(View.GONE);
					}
				}else {
					if (commonUtil.isNetworkAvailable()) {
						new DoSearch().execute();
					}
					if (casm_text_cancel.getVisibility()==View.GONE){
						casm_text_cancel.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		casm_text_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateActivitySearchMovie.this.finish();
			}
		});
		
		// Clearing the text fires afterTextChanged with an empty box, which reloads the hot list
		// and hides this icon; the keyboard is then shown again.
		casm_text_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				casm_edit.setText("");
				CommonUtil.showSoftKeyBoard(casm_edit);
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}
	
	/**
	 * Handles the keyboard's search key. Empty input reloads the hot list and shows its label
	 * again; otherwise the keyboard is hidden before searching. It returns true for every action,
	 * so the editor's default handling never runs.
	 */
	class EditGoSearch implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (casm_edit.getText().toString().trim().equals("")) {
					if (commonUtil.isNetworkAvailable()) {
						new GetHidden().execute();
					}
					casm_hot.setVisibility(View.VISIBLE);
				}else {
					CommonUtil.hiddenSoftKeyBoard(casm_edit);
					if (commonUtil.isNetworkAvailable()) {
						new DoSearch().execute();
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Reads the activity's mapList field on each call, so it shows whatever list the last finished
	 * task stored there.
	 */
	class Adapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CreateActivitySearchMovie.this).inflate(R.layout.create_activity_search_movie_item, null);
				holder.casmi_text = (TextView)convertView.findViewById(R.id.casmi_text);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Row text is the subject followed by the year in brackets; e.g. subject "Heat" and
			// itemyear "1995" give "Heat(1995)".
			holder.casmi_text.setText(mapList.get(position).get("subject")+"("+mapList.get(position).get("itemyear")+")");
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The pick is returned through CreateActivity's static tid and isonline fields
					// rather than through a result intent.
					CreateActivity.tid = mapList.get(position).get("tid").toString();
					CreateActivity.isonline = mapList.get(position).get("isonline").toString();
					CreateActivitySearchMovie.this.finish();
					overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
				}
			});
			return convertView;
		}
		
		private final class ViewHolder{
			TextView casmi_text;
		}
		
	}
	
	/**
	 * Loads the hot-movie list. Net stays true unless the request returns null; results is filled
	 * on the background thread and read in onPostExecute.
	 */
	class GetHidden extends AsyncTask<String, String, String>{
		boolean Net = true;
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		@Override
		protected String doInBackground(String... args) {
			// The local name shadows the activity's field, so parsing fills this task's results
			// and the screen's list is untouched until onPostExecute.
			List<Map<String, String>> mapList = results;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=threadmoviehot&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			}else {
				// A JSONException stops the loop but keeps the rows parsed so far, and Net stays
				// true, so those rows are still shown.
				try {
					JSONObject data = json.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("tid", c.getString("tid"));
						map.put("subject", c.getString("subject"));
						JSONObject moviedata = c.getJSONObject("moviedata");
						map.put("itemyear", moviedata.getString("itemyear"));
						map.put("pubdate", moviedata.getString("pubdate"));
						map.put("itemratingaverage", moviedata.getString("itemratingaverage"));
						map.put("isonline", moviedata.getString("isonline"));
						mapList.add(map);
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
			// On success the list is swapped and a new Adapter is set, and an empty list shows the
			// no-data label. A null response leaves the old rows in place and calls
			// setNetworkMethod instead.
			if (Net) {
				mapList = results;
				if (mapList.size()==0) {
					casm_nodata.setVisibility(View.VISIBLE);
				}else {
					casm_nodata.setVisibility(View.GONE);
				}
				Adapter adapter = new Adapter();
				casm_listview.setAdapter(adapter);
			}else {
				CommonUtil.setNetworkMethod(CreateActivitySearchMovie.this);
			}
		}
	}
	
	/**
	 * Same flow as GetHidden but against the search endpoint; the parsing and display steps are
	 * identical.
	 */
	class DoSearch extends AsyncTask<String, String, String>{
		boolean Net = true;
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		@Override
		protected String doInBackground(String... params) {
			List<Map<String, String>> mapList = results;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The search text from the box is taken when the task runs and is appended to the URL
			// in encoded form.
			String url = CommonUtil.SERVER_IP+"forum.php?mod=threadmovie_search&op=search&searchkey="+Uri.encode(casm_edit.getText().toString())+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", nvps);
			if (json == null) {
				Net = false;
			}else {
				try {
					JSONObject data = json.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("tid", c.getString("tid"));
						map.put("subject", c.getString("subject"));
						JSONObject moviedata = c.getJSONObject("moviedata");
						map.put("itemyear", moviedata.getString("itemyear"));
						map.put("pubdate", moviedata.getString("pubdate"));
						map.put("itemratingaverage", moviedata.getString("itemratingaverage"));
						map.put("isonline", moviedata.getString("isonline"));
						mapList.add(map);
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
			if (Net) {
				mapList = results;
				if (mapList.size()==0) {
					casm_nodata.setVisibility(View.VISIBLE);
				}else {
					casm_nodata.setVisibility(View.GONE);
				}
				Adapter adapter = new Adapter();
				casm_listview.setAdapter(adapter);
			}else {
				CommonUtil.setNetworkMethod(CreateActivitySearchMovie.this);
			}
		}
	}


}
