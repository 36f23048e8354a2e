/*
 * Shows a location passed in the intent on an AMap map and places a marker there once a
 * reverse-geocode lookup for that point succeeds. onCreate parses the coordinates, starts the
 * asynchronous lookup and moves the camera; the result arrives in onRegeocodeSearched, which
 * either places the marker or shows a toast. The MapView's lifecycle calls are forwarded from the
 * matching activity callbacks.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mp.fanpian.R;
import com.mp.fanpian.createspace.AMapUtil;
import com.mp.fanpian.utils.CommonUtil;

public class SeeMap extends Activity implements GeocodeSearch.OnGeocodeSearchListener{
	
	private MapView see_map_mapview;
	private AMap aMap;
	private LatLonPoint latLonPoint;
	private GeocodeSearch geocoderSearch;
	private Marker regeoMarker;

	private ImageView see_map_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.see_map);
		overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
		initAttr();
		see_map_mapview = (MapView)findViewById(R.id.see_map_mapview);
		// Forwarded before init() asks this view for its map.
		see_map_mapview.onCreate(savedInstanceState); 
		// init() creates aMap and geocoderSearch, so it must run before getAddress() and
		// animateCamera() below.
		init();
		// "mapmark" is "longitude,latitude"
		String mapapimark = getIntent().getStringExtra("mapmark");
		// Empty, "0" or "null" fall back to the point 0,0 so the split and parse below still find
		// two numbers.
		if(mapapimark.equals("") || mapapimark.equals("0") || mapapimark.equals("null"))
			mapapimark = "0,0";
		String[] strs = mapapimark.split(",");
		// LatLonPoint takes latitude first, hence index 1 before index 0: "116.39,39.91" gives
		// latitude 39.91 and longitude 116.39.
		Double small = Double.parseDouble(strs[1]);
		Double big = Double.parseDouble(strs[0]);

		latLonPoint = new LatLonPoint(small, big);
		getAddress(latLonPoint);

		// Centers at zoom level 15 right away, without waiting for the geocode result.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 15));
		
	}
	
	private void initAttr(){
		see_map_back = (ImageView)findViewById(R.id.see_map_back);
		see_map_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
			}
		});
	
	}

	@Override  
	public void onBackPressed() {  
		super.onBackPressed();  
		overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
	}
	private void init() {
		// The null check makes repeated calls no-ops, so only one marker and one search listener
		// are ever created.
		if (aMap == null) {
			aMap = see_map_mapview.getMap();
			// The marker is added with no position, anchored at its center with hue 270; it is
			// placed only in onRegeocodeSearched.
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(270)));
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		see_map_mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		see_map_mapview.onPause();
	}

	@Override  
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		see_map_mapview.onSaveInstanceState(outState);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		see_map_mapview.onDestroy();
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// Looks up addresses within 10 of the point using the AMAP coordinate system; the answer
		// comes back through onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a formatted address moves the marker; every other code or empty result
		// shows a toast and leaves the marker unplaced.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				result.getRegeocodeAddress()
						.getFormatAddress();
				// Uses the latLonPoint field set in onCreate, not a point taken from the result.
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
			} else {
				Toast.makeText(SeeMap.this, "没有数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(SeeMap.this, "网络错误", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(SeeMap.this, "没有数据", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(SeeMap.this,"数据错误", Toast.LENGTH_SHORT).show();
		}
	}
}
