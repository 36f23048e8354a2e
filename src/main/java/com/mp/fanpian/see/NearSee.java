/*
 * Searches through the AMap POI service for cinemas within 10 km of a stored location and lists
 * them with name, distance and address. onCreate prepares the views and the centre point, then
 * starts an asynchronous search. onPoiSearched turns the returned POIs into string maps in
 * mapList, works out each one's great-circle distance from the centre, hides the progress views
 * and attaches a NearSeeAdapter over mapList. Errors and empty results end with a toast.
 */
package com.mp.fanpian.see;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearSee extends SwipeBackActivity implements OnPoiSearchListener {

	private ListView near_see_listview;
	private RelativeLayout near_see_pro;
	private EasyProgress near_see_progress;
	private ImageView near_see_back;

	private PoiResult poiResult;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private List<PoiItem> poiItems;
	private int currentPage = 0;
	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

	private LatLonPoint lp;
	/**
	 * Earth radius in metres; DistanceOfTwoPoints multiplies by it, so its results come out in
	 * metres.
	 */
	private double EARTH_RADIUS = 6378137.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.near_see);

		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		// initAttr must run before doSearchQuery because it sets lp, and the search is skipped
		// while lp is null.
		initAttr();

		doSearchQuery();
	}

	private void initAttr() {

		// MyApplication.mysmall and mybig are passed as latitude and longitude here, and in the
		// same order to DistanceOfTwoPoints.
		lp = new LatLonPoint(MyApplication.mysmall, MyApplication.mybig);

		near_see_listview = (ListView) findViewById(R.id.near_see_listview);
		near_see_back = (ImageView) findViewById(R.id.near_see_back);
		near_see_pro = (RelativeLayout) findViewById(R.id.near_see_pro);
		near_see_progress = (EasyProgress) findViewById(R.id.near_see_progress);

		near_see_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NearSee.this.finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
	}

	protected void doSearchQuery() {
		currentPage = 0;
		// Searches by the cinema category with an empty keyword and city, asking for the first
		// page of up to 100 results with no discount or group-buy filtering.
		query = new PoiSearch.Query("", "电影院", "");
		query.setPageSize(100);
		query.setPageNum(currentPage);
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// Limits results to a circle of radius 10000 m around lp; the answer arrives later
			// through onPoiSearched.
			poiSearch.setBound(new SearchBound(lp, 10000, true));
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only rCode 0 is treated as success; every other code ends in a toast, with the code
		// appended for all codes except 27 and 32.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				// A response that belongs to a query other than the current one is ignored, so a
				// stale result cannot fill the list.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					poiItems = poiResult.getPois();

					// Each POI becomes a map with name, addr, mapmark and juli, where juli is the
					// distance as text; mapList is appended to and never cleared here.
					if (poiItems != null && poiItems.size() > 0) {
						for (int i = 0; i < poiItems.size(); i++) {
							Map<String, String> mapData = new HashMap<String, String>();
							mapData.put("name", poiItems.get(i).getTitle());
							mapData.put("addr", poiItems.get(i).getSnippet());
							mapData.put("mapmark", poiItems.get(i)
									.getLatLonPoint().toString());
							mapData.put("juli", DistanceOfTwoPoints(
									MyApplication.mysmall,
									MyApplication.mybig,
									poiItems.get(i).getLatLonPoint()
											.getLatitude(), poiItems.get(i)
											.getLatLonPoint().getLongitude())
									+ "");
							mapList.add(mapData);
						}
					} else {
						ToastUtil.show(NearSee.this, "没有结果");
					}

					// The progress views are hidden and the list is shown even when no POIs came
					// back; in that case the adapter simply has no rows.
					near_see_pro.setVisibility(View.GONE);
					near_see_progress.setVisibility(View.GONE);
					near_see_listview.setVisibility(View.VISIBLE);

					NearSeeAdapter adapter = new NearSeeAdapter();
					near_see_listview.setAdapter(adapter);
				}
			} else {
				ToastUtil.show(NearSee.this, "没有结果");
			}
		} else if (rCode == 27) {
			ToastUtil.show(NearSee.this, "没有结果");
		} else if (rCode == 32) {
			ToastUtil.show(NearSee.this, "没有结果");
		} else {
			ToastUtil.show(NearSee.this, "没有结果" + rCode);

		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * Reads the enclosing activity's mapList directly and shows one row per map: the name, juli
	 * followed by " m", and addr after an address label.
	 */
	class NearSeeAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NearSee.this).inflate(
						R.layout.near_see_item, null);
				holder.near_see_item_title = (TextView) convertView
						.findViewById(R.id.near_see_item_title);
				holder.near_see_item_juli = (TextView) convertView
						.findViewById(R.id.near_see_item_juli);
				holder.near_see_item_addr = (TextView) convertView
						.findViewById(R.id.near_see_item_addr);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.near_see_item_title.setText(
					mapList.get(position).get("name").toString());
			holder.near_see_item_juli.setText(mapList.get(position)
					.get("juli").toString() + " m");
			holder.near_see_item_addr.setText("地址： "
					+ mapList.get(position).get("addr").toString());

			return convertView;
		}

		private final class ViewHolder {
			TextView near_see_item_title;
			TextView near_see_item_juli;
			TextView near_see_item_addr;
		}
	}

	/**
	 * Haversine great-circle distance between two latitude/longitude pairs given in degrees,
	 * scaled by EARTH_RADIUS to metres.
	 */
	public double DistanceOfTwoPoints(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double difference = radLat1 - radLat2;
		double mdifference = rad(lng1) - rad(lng2);
		double distance = 2 * Math.asin(Math.sqrt(Math.pow(
				Math.sin(difference / 2), 2)
				+ Math.cos(radLat1)
				* Math.cos(radLat2)
				* Math.pow(Math.sin(mdifference / 2), 2)));
		distance = distance * EARTH_RADIUS;
		// Math.round returns a long, and dividing it by the int 10000 truncates: 1234.56789 m
		// gives 12345679 / 10000 = 1234, which is returned as 1234.0 and shown as "1234.0 m".
		distance = Math.round(distance * 10000) / 10000;
		return distance;
	}

	/**
	 * Converts degrees to radians, e.g. 180 gives π.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity is destroyed.
		if (near_see_progress != null
				&& near_see_progress.getVisibility() == View.VISIBLE) {
			near_see_progress.setVisibility(View.GONE);
		}
	}
}
