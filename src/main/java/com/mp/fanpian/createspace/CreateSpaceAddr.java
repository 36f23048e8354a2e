/*
 * Lets the user pick a district and type a street address, reading and writing the result through
 * static CreateSpace fields. onCreate fills the form from those fields or from MyApplication's
 * current district, then, if online, GetPosition loads the district list for MyApplication.cityid
 * in the background and may preselect an id. Tapping the district row opens a dropdown whose
 * Adapter reads mapList, and picking a row sets the shown name and positionid. Submit and the map
 * link both copy city, district, id and detail back to CreateSpace; only submit requires a
 * non-blank detail.
 */
package com.mp.fanpian.createspace;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSpaceAddr extends Activity {
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
	/**
	 * Id of the chosen district; it stays empty until restored, preselected by GetPosition or
	 * picked from the dropdown, and is copied as is to CreateSpace.addrpositionid.
	 */
	private String positionid = "";
	private ImageView cs_addr_back;
	private TextView cs_addr_submit;
	private TextView cs_addr_cityname;
	private TextView cs_addr_position;
	private TextView cs_addr_domap;
	private PopupWindow pop;
	private Adapter adapter;
	private EditText cs_addr_detail;
	private RelativeLayout cs_addr_position_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.create_space_addr);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		jp = new JSONParser(this);
		initAttr();
		if (commonUtil.isNetworkAvailable()) {
			new GetPosition().execute();
		}
	}

	private void initAttr() {
		cs_addr_back = (ImageView) findViewById(R.id.cs_addr_back);
		cs_addr_submit = (TextView) findViewById(R.id.cs_addr_submit);
		cs_addr_cityname = (TextView) findViewById(R.id.cs_addr_cityname);
		cs_addr_position = (TextView) findViewById(R.id.cs_addr_position);
		cs_addr_domap = (TextView) findViewById(R.id.cs_addr_domap);
		cs_addr_detail = (EditText) findViewById(R.id.cs_addr_detail);
		cs_addr_position_layout = (RelativeLayout) findViewById(R.id.cs_addr_position_layout);

		cs_addr_cityname.setText(MyApplication.cityname);
		// An empty saved detail is taken as no earlier entry, so only the district name is
		// prefilled from the current location and positionid stays empty for GetPosition to fill;
		// otherwise the saved id, district and detail are all restored.
		if (CreateSpace.addrdetail.equals("")) {
			cs_addr_position.setText(MyApplication.mydistrict);
		} else {
			positionid = CreateSpace.addrpositionid;
			cs_addr_position.setText(CreateSpace.addrposition);
			cs_addr_detail.setText(CreateSpace.addrdetail);
			cs_addr_detail.setSelection(cs_addr_detail.getText().toString().length());
		}

		cs_addr_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CreateSpaceAddr.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		cs_addr_position_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPositionPop();
			}
		});
		cs_addr_domap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the form as it stands, even with an empty detail, then closes this screen
				// and opens the map picker in its place, so leaving the map does not return here.
				CreateSpace.addrcity = cs_addr_cityname.getText().toString();
				CreateSpace.addrposition = cs_addr_position.getText().toString();
				CreateSpace.addrpositionid = positionid;
				CreateSpace.addrdetail = cs_addr_detail.getText().toString();
				finish();
				startActivity(new Intent(CreateSpaceAddr.this, CreateSpaceMap.class));
			}
		});
		cs_addr_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed here, so a detail of only spaces is refused with a toast and nothing is
				// saved.
				if (cs_addr_detail.getText().toString().trim().equals("")) {
					Toast.makeText(CreateSpaceAddr.this, "请填写具体地点后进行提交", Toast.LENGTH_SHORT).show();
				} else {
					CreateSpace.addrcity = cs_addr_cityname.getText().toString();
					CreateSpace.addrposition = cs_addr_position.getText().toString();
					CreateSpace.addrpositionid = positionid;
					CreateSpace.addrdetail = cs_addr_detail.getText().toString();
					finish();
					CreateSpaceAddr.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void showPositionPop() {
		View menu = LayoutInflater.from(this).inflate(R.layout.create_space_addr_list, null);
		// Matches the dropdown width to the row it hangs from; a new window and adapter are made
		// on each tap, and the list shows whatever mapList holds, which is empty if GetPosition
		// has not finished.
		pop = new PopupWindow(menu, cs_addr_position_layout.getWidth(), LayoutParams.WRAP_CONTENT, false);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.show_pop_anim);
		pop.showAsDropDown(cs_addr_position_layout, 0, 0);
		ListView csal_listview = (ListView) menu.findViewById(R.id.csal_listview);
		adapter = new Adapter();
		csal_listview.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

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
		public View getView(final int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CreateSpaceAddr.this).inflate(R.layout.create_space_addr_list_item, null);
				holder.csali_text = (TextView) convertView.findViewById(R.id.csali_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.csali_text.setText(mapList.get(position).get("name"));

			// The listener captures this call's position, so a recycled row reports the entry it
			// was last bound to.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cs_addr_position.setText(mapList.get(position).get("name"));
					// The id is lower-cased before it is kept, while an id preselected in
					// GetPosition is kept as received.
					positionid = mapList.get(position).get("id").toLowerCase();

					pop.dismiss();
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			TextView csali_text;
		}
	}

	class GetPosition extends AsyncTask<String, String, String> {
		boolean Net = true;
		/**
		 * Captured when the task is constructed in onCreate, after initAttr, so it holds the
		 * restored id, or an empty string if the form started fresh.
		 */
		String restoredId = positionid;
		/**
		 * Rows are built into this list off the main thread and only handed to mapList in
		 * onPostExecute.
		 */
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "community.php?mod=search&op=provcity" + "&level=3" + "&cityid=" + MyApplication.cityid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			// A null reply is treated as no network; a JSON error instead keeps the rows parsed
			// before it, and no network notice is shown.
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONArray list = json.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", c.getString("id"));
						map.put("name", c.getString("name"));
						// When no id was restored, preselects the id of any district whose name appears inside mydistrict.
						// If several names match, the last one in the list wins.
						if (restoredId.equals("") && MyApplication.mydistrict.indexOf(c.getString("name")) != -1) {
							positionid = c.getString("id");
						}
						rows.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The swap happens here on the main thread; notifying is needed only if a dropdown is
			// already open, since one opened later reads mapList afresh.
			mapList = rows;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (!Net) {
				CommonUtil.setNetworkMethod(CreateSpaceAddr.this);
			}
		}
	}

}
