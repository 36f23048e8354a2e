/*
 * Shows a full-screen grid of tags read from the "jsonArray" intent extra, with a fixed first
 * entry whose id is "moviecontents". onCreate builds tagsList before attaching TagsAdapter, which
 * reads that list by position. Choosing a tag writes its id into the static aboutId fields of
 * DetailMainAbout3 and DetailMainAbout2 and closes the screen. Tapping dmat_outside or pressing
 * back closes it without changing those fields. Every way out uses the same pair of fade
 * transitions.
 */
package com.mp.fanpian.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailMainAboutType extends Activity {
	private GridView dmat_gridview;
	private LinearLayout dmat_outside;
	/**
	 * Entries are maps with "id" and "name" keys, and index 0 is always the fixed entry.
	 */
	private List<Map<String, String>> tagsList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CommonUtil.getNight(this);
		setContentView(R.layout.detail_main_about_type);
		overridePendingTransition(R.anim.alpha_none_have,
				R.anim.alpha_have_none);
		dmat_gridview = (GridView) findViewById(R.id.dmat_gridview);
		dmat_outside = (LinearLayout) findViewById(R.id.dmat_outside);
		dmat_outside.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailMainAboutType.this.finish();
				DetailMainAboutType.this.overridePendingTransition(
						R.anim.alpha_have_have, R.anim.alpha_have_none);
			}
		});
		Map<String, String> all = new HashMap<String, String>();
		all.put("id", "moviecontents");
		all.put("name", "全部");
		tagsList.add(all);
		String jsonArray = getIntent().getStringExtra("jsonArray");
		// Each element must be an object with "id" and "name" readable as strings. A parse error
		// stops the loop but keeps the fixed entry and any tags already added, and the grid is
		// still shown.
		try {
			JSONArray ja = new JSONArray(jsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject c = ja.getJSONObject(i);
				Map<String, String> map = new HashMap<>();
				map.put("id", c.getString("id"));
				map.put("name", c.getString("name"));
				tagsList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TagsAdapter adapter = new TagsAdapter();
		dmat_gridview.setAdapter(adapter);
	}

	/**
	 * Holds no data of its own and reads tagsList directly, so the list is filled before
	 * setAdapter is called.
	 */
	private class TagsAdapter extends BaseAdapter {

		public int getCount() {
			return tagsList.size();
		}

		public Object getItem(int position) {
			return tagsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DetailMainAboutType.this).inflate(
						R.layout.detail_main_about_type_item, null);
				holder.dmat_item_text = (TextView) convertView
						.findViewById(R.id.dmat_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For a position past the list, the cell is blanked and given an empty listener. This
			// replaces any tag click left on a recycled view.
			if (position + 1 > tagsList.size()) {
				holder.dmat_item_text.setText("");
				holder.dmat_item_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				holder.dmat_item_text.setText(tagsList.get(position).get(
						"name"));
				// Picking a tag hands its id to DetailMainAbout3 and DetailMainAbout2, which reload
				// with it in onResume.
				holder.dmat_item_text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DetailMainAbout3.aboutId = tagsList.get(position).get("id");
						DetailMainAbout2.aboutId = tagsList.get(position).get("id");
						DetailMainAboutType.this.finish();
						DetailMainAboutType.this.overridePendingTransition(
								R.anim.alpha_have_have, R.anim.alpha_have_none);
					}
				});
			}
			return convertView;
		}

		private final class ViewHolder {
			private TextView dmat_item_text;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_have_have,
				R.anim.alpha_have_none);
	}
}
