/*
 * Lists the image folders passed from AlbumActivity and returns the one the user taps. onCreate
 * parses the childArray extra into string maps holding a cover path, folder path, name and count.
 * ChildListAdapter shows each map as a thumbnail with "name (count)". A tap sends ppath and pname
 * back with result code 5 and finishes, while cancel and back just finish, which leaves the result
 * cancelled so AlbumActivity ignores it.
 */
package com.mp.fanpian.uploadimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListActivity extends Activity {

	private ListView album_list_listview;
	private TextView album_list_cancel;
	private ImageLoader imageLoader;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.album_list);
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
		imageLoader = ImageLoader.getInstance();
		album_list_listview = (ListView) findViewById(R.id.album_list_listview);
		album_list_cancel = (TextView) findViewById(R.id.album_list_cancel);
		album_list_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlbumListActivity.this.finish();
				AlbumListActivity.this.overridePendingTransition(
						R.anim.right_to_center, R.anim.center_to_left);
			}
		});
		try {
			String jsonArrayString = getIntent().getStringExtra("childArray");
			// Each row must have all four keys, and getString turns the numeric pcount of the
			// all-images row into text; on a parse error, the rows read before it are kept.
			JSONArray jsonArray = new JSONArray(jsonArrayString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject c = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("path", c.getString("path"));
				map.put("ppath", c.getString("ppath"));
				map.put("pname", c.getString("pname"));
				map.put("pcount", c.getString("pcount"));
				mList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ChildListAdapter childListAdapter = new ChildListAdapter();
		album_list_listview.setAdapter(childListAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
	}

	class ChildListAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AlbumListActivity.this)
						.inflate(R.layout.album_list_item, null);
				holder.album_list_item_image = (ImageView) convertView
						.findViewById(R.id.album_list_item_image);
				holder.album_list_item_text = (TextView) convertView
						.findViewById(R.id.album_list_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder is set first so that a recycled row starts blank rather than showing
			// the previous folder's cover.
			holder.album_list_item_image
					.setImageResource(R.drawable.album_list_empty);
			imageLoader.loadImage(mList.get(position)
					.get("path"), holder.album_list_item_image,
					false);
			// For example, a folder named Camera with 12 matching files reads "Camera (12)".
			holder.album_list_item_text.setText(String.valueOf(mList.get(position)
					.get("pname"))
					+ " ("
					+ mList.get(position).get("pcount")
					+ ")");
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(
							AlbumListActivity.this, AlbumActivity.class);
					intent.putExtra("ppath", mList.get(position)
							.get("ppath"));
					intent.putExtra("pname", mList.get(position)
							.get("pname"));
					// Result code 5 is what AlbumActivity handles under request 5; the all-images
					// row sends an empty ppath together with its fixed pname.
					AlbumListActivity.this.setResult(5, intent);
					AlbumListActivity.this.finish();
					AlbumListActivity.this.overridePendingTransition(
							R.anim.right_to_center, R.anim.center_to_left);
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			ImageView album_list_item_image;
			TextView album_list_item_text;
		}
	}
}
