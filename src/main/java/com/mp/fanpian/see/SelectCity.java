/*
 * Builds a two-level province and city picker from the provcity endpoint. GetProvince fills the
 * group lists once at start, and each GetCity fills one province's child lists the first time its
 * group is tapped. The five group-indexed lists are rebuilt together, so any index gives a
 * matching name, id, city list and loading flag. A TextWatcher swaps the picker for a one-row
 * search list and starts a SearchCity on each edit; a reply is dropped unless it still matches the
 * box. The header row, a city row and a search row all end in selectCity, which stores the name
 * and id and finishes.
 */
package com.mp.fanpian.see;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 选择城市
/**
 * Picks the city: provinces in an expandable list whose cities load when a province is opened,
 * the located city on top, and a search by name. The choice is written to the prefs
 * "selectcity" (city, cityid), which the screens that started this one read when they resume.
 */
public class SelectCity extends SwipeBackActivity {

	private TextView select_city_cancel, select_city_text_cancel, select_city_mycity;
	private EditText select_city_search_edit;
	private View select_city_otherlayout;
	private ListView select_city_search_citylist;
	private ExpandableListView city_listview;
	private EasyProgress citylist_pro;

	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);
	private ExpandableAdapter adapter;

	/** Province names and ids; cities of each province by index, empty until loaded. */
	private List<String> groupArray = new ArrayList<String>();
	/**
	 * Province ids, sent as the cityid parameter of the level=2 request in GetCity.
	 */
	private List<String> groupIds = new ArrayList<String>();
	private List<List<String>> childArray = new ArrayList<List<String>>();
	private List<List<String>> childIds = new ArrayList<List<String>>();
	/**
	 * True while a GetCity for that province is in flight, so repeated taps on an empty province
	 * start only one request.
	 */
	private List<Boolean> childLoading = new ArrayList<Boolean>();

	/** The search result shown in select_city_search_citylist. */
	private List<String> searchNames = new ArrayList<String>();
	/**
	 * Holds at most one id, parallel to searchNames; it stays empty when the search found nothing.
	 */
	private List<String> searchIds = new ArrayList<String>();

	/**
	 * These return the live lists themselves, so callers see later changes made by the tasks.
	 */
	public List<String> getGroupArray() {
		return groupArray;
	}

	public List<List<String>> getChildArray() {
		return childArray;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.select_city);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network the province list is never requested, and nothing in this class asks
		// for it again later.
		if (commonUtil.isNetworkAvailable()) {
			new GetProvince().execute();
		} else {
			citylist_pro.setVisibility(View.GONE);
			CommonUtil.setNetworkMethod(this);
		}
	}

	private void initAttr() {
		select_city_cancel = (TextView) findViewById(R.id.select_city_cancel);
		select_city_text_cancel = (TextView) findViewById(R.id.select_city_text_cancel);
		select_city_search_edit = (EditText) findViewById(R.id.select_city_search_edit);
		select_city_otherlayout = findViewById(R.id.select_city_otherlayout);
		select_city_search_citylist = (ListView) findViewById(R.id.select_city_search_citylist);
		city_listview = (ExpandableListView) findViewById(R.id.city_listview);
		citylist_pro = (EasyProgress) findViewById(R.id.citylist_pro);

		// 定位城市
		View header = LayoutInflater.from(this).inflate(R.layout.select_city_header, null);
		select_city_mycity = (TextView) header.findViewById(R.id.select_city_mycity);
		// The located name is read only here; nothing in this class updates the text if location
		// finishes later.
		if (MyApplication.cityname == null || MyApplication.cityname.equals("")) {
			select_city_mycity.setText("定位中…");
		} else {
			select_city_mycity.setText(MyApplication.cityname);
		}
		select_city_mycity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while no city id is known does nothing, so the placeholder text can't be
				// chosen.
				if (MyApplication.cityid != null && !MyApplication.cityid.equals("")) {
					selectCity(MyApplication.cityname, MyApplication.cityid);
				}
			}
		});
		city_listview.addHeaderView(header);
		city_listview.setGroupIndicator(null);
		adapter = new ExpandableAdapter(this);
		city_listview.setAdapter(adapter);
		city_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A province's cities are loaded the first time it is opened.
				if (childArray.get(groupPosition).size() == 0 && !childLoading.get(groupPosition)
						&& commonUtil.isNetworkAvailable()) {
					// The flag is set before the task starts, so a second tap during the request
					// is ignored.
					childLoading.set(groupPosition, true);
					new GetCity(groupPosition).execute();
				}
				// Returning false lets the list expand the group itself; it opens empty and fills
				// when GetCity calls notifyDataSetChanged.
				return false;
			}
		});
		city_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// GetCity appends childArray and childIds together, so the same indices give a
				// matching name and id.
				selectCity(childArray.get(groupPosition).get(childPosition), childIds.get(groupPosition).get(childPosition));
				return true;
			}
		});

		select_city_search_citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "not found" row has no city behind it.
				if (position < searchNames.size()) {
					selectCity(searchNames.get(position), searchIds.get(position));
				}
			}
		});

		select_city_search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed so a key of only spaces counts as empty and brings the picker back;
				// SearchCity later compares against the same trimmed text.
				String key = s.toString().trim();
				if (key.equals("")) {
					select_city_search_citylist.setVisibility(View.GONE);
					select_city_otherlayout.setVisibility(View.VISIBLE);
				} else {
					select_city_otherlayout.setVisibility(View.GONE);
					select_city_search_citylist.setVisibility(View.VISIBLE);
					// One SearchCity starts per edit, so typing "abc" starts three requests;
					// replies for "a" and "ab" are discarded in onPostExecute.
					if (commonUtil.isNetworkAvailable()) {
						new SearchCity(key).execute();
					}
				}
			}
		});

		select_city_text_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty key, which hides the
				// search list and shows the picker again.
				select_city_search_edit.setText("");
				CommonUtil.hiddenSoftKeyBoard(select_city_search_edit);
			}
		});

		select_city_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}

	/** Keeps the choice for the screens that read "selectcity", and closes. */
	private void selectCity(String city, String cityid) {
		// commit writes synchronously, so the values are saved before this activity finishes.
		SharedPreferences.Editor editor = getSharedPreferences("selectcity", MODE_PRIVATE).edit();
		editor.putString("city", city);
		editor.putString("cityid", cityid);
		editor.commit();
		finish();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	/** Reads data.list[]{id, name} of a provcity reply into the two lists. */
	private boolean readList(JSONObject json, List<String> names, List<String> ids) {
		// A missing data or list key, or a bad row, stops the loop, and rows read before it stay
		// in the lists.
		try {
			JSONArray list = json.getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				// The id is added before the name, so a row without a name leaves ids one longer
				// and makes the result false.
				ids.add(c.getString("id"));
				names.add(c.getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return names.size() == ids.size();
	}

	// 省份
	class GetProvince extends AsyncTask<String, String, String> {
		/**
		 * False only when the request returned no JSON; a reply that doesn't parse still counts as
		 * reached and just yields fewer rows.
		 */
		boolean Net = true;
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "community.php?mod=search&op=provcity&level=1&androidflag=1";
			// Runs on the background thread; names and ids belong to the task, so the shared lists
			// are only touched in onPostExecute on the main thread.
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				readList(json, names, ids);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			citylist_pro.setVisibility(View.GONE);
			if (!Net) {
				CommonUtil.setNetworkMethod(SelectCity.this);
				return;
			}
			// All five lists are cleared and refilled together; with 3 provinces each list ends
			// with 3 entries, the child lists empty and the flags false.
			groupArray.clear();
			groupIds.clear();
			childArray.clear();
			childIds.clear();
			childLoading.clear();
			for (int i = 0; i < names.size(); i++) {
				groupArray.add(names.get(i));
				groupIds.add(ids.get(i));
				childArray.add(new ArrayList<String>());
				childIds.add(new ArrayList<String>());
				childLoading.add(false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	// 省份下的城市
	class GetCity extends AsyncTask<String, String, String> {
		boolean Net = true;
		int group;
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		GetCity(int group) {
			this.group = group;
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The id of the province tapped is sent as cityid.
			String url = CommonUtil.SERVER_IP + "community.php?mod=search&op=provcity&level=2&cityid=" + groupIds.get(group) + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				readList(json, names, ids);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			// Cleared before the network check, so after a failed load the province's list is
			// still empty and tapping it again retries.
			childLoading.set(group, false);
			if (!Net) {
				CommonUtil.setNetworkMethod(SelectCity.this);
				return;
			}
			// Added to the lists made in GetProvince; a load starts only while the list is empty
			// and no load is running, so a province is not filled twice.
			childArray.get(group).addAll(names);
			childIds.get(group).addAll(ids);
			adapter.notifyDataSetChanged();
		}
	}

	// 搜索城市
	class SearchCity extends AsyncTask<String, String, String> {
		boolean Net = true;
		String key;
		String id = "", name = "";

		SearchCity(String key) {
			this.key = key;
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// If UTF-8 were unsupported the raw key is sent; Java always supports UTF-8, so "new
			// york" goes out as "new+york".
			String searchkey = key;
			try {
				searchkey = URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = CommonUtil.SERVER_IP + "community.php?mod=search&op=searchcity&searchkey=" + searchkey + "&androidflag=1&cityonly=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					// Only one city is read from data.cityinfo, so the result list never shows
					// more than one row.
					JSONObject cityinfo = json.getJSONObject("data").getJSONObject("cityinfo");
					id = cityinfo.getString("id");
					name = cityinfo.getString("name");
				} catch (JSONException e) {
					// No city matches.
					id = "";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			// A later keystroke has made this answer stale.
			if (!key.equals(select_city_search_edit.getText().toString().trim())) {
				return;
			}
			// A failed request returns before the lists are cleared, so the previous rows stay on
			// screen.
			if (!Net) {
				CommonUtil.setNetworkMethod(SelectCity.this);
				return;
			}
			// searchNames and searchIds are filled only here, in step with rows; the not-found row
			// goes only into rows, so its position 0 fails the click listener's size check.
			searchNames.clear();
			searchIds.clear();
			List<String> rows = new ArrayList<String>();
			if (!id.equals("")) {
				searchNames.add(name);
				searchIds.add(id);
				rows.add(name);
			} else {
				rows.add("没有找到“" + key + "”");
			}
			select_city_search_citylist.setAdapter(new ArrayAdapter<String>(SelectCity.this,
					R.layout.citylist_item, R.id.citylist_item_text, rows));
		}
	}
}
