/*
 * Lets the user mark a spot on an AMap map and stores it as "longitude,latitude" in
 * CreateSpace.addrmark. The map starts at MyApplication's saved coordinates; each tap updates
 * small (latitude) and big (longitude) and starts an asynchronous reverse geocode, and the marker
 * moves only when onRegeocodeSearched gets a usable result. The MapView is given onCreate,
 * onResume, onPause, onSaveInstanceState and onDestroy from the matching activity callbacks.
 */
package com.mp.fanpian.createspace;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.MyApplication;

public class CreateSpaceMap extends Activity implements OnMapClickListener, OnGeocodeSearchListener {

	private ImageView cs_map_back;
	private TextView cs_map_submit;
	private MapView cs_map_mapview;
	/**
	 * Latitude and longitude of the current pick, seeded from MyApplication and overwritten on
	 * each map tap; submit writes them even if no tap happened.
	 */
	private double small = MyApplication.mysmall;
	private double big = MyApplication.mybig;

	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	private LatLonPoint latLonPoint;
	private Marker regeoMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.create_space_map);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		initAttr();

		cs_map_mapview = (MapView) findViewById(R.id.cs_map_mapview);
		// The MapView gets its own onCreate before init() calls getMap().
		cs_map_mapview.onCreate(savedInstanceState);
		init();

		// The first reverse geocode uses the starting point, so the marker is placed there once
		// that lookup returns.
		latLonPoint = new LatLonPoint(MyApplication.mysmall, MyApplication.mybig);
		getAddress(latLonPoint);
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 15));
	}

	private void initAttr() {
		cs_map_back = (ImageView) findViewById(R.id.cs_map_back);
		cs_map_submit = (TextView) findViewById(R.id.cs_map_submit);

		cs_map_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CreateSpaceMap.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		cs_map_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Longitude goes first: with big at 120.1 and small at 30.2 the stored text is
				// "120.1,30.2".
				CreateSpace.addrmark = big + "," + small;
				finish();
				CreateSpaceMap.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	private void init() {
		// Guarded so the map, marker and geocoder are set up once per activity instance.
		if (aMap == null) {
			aMap = cs_map_mapview.getMap();
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker(270.0f)));
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
			setUpMap();
		}
	}
	
	private void setUpMap() {
		aMap.setOnMapClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cs_map_mapview.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cs_map_mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cs_map_mapview.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		cs_map_mapview.onSaveInstanceState(outState);
	}
	@Override
	public void onMapClick(LatLng latng) {
		small = latng.latitude;
		big = latng.longitude;
		// The field is replaced before the lookup, so the result callback places the marker at the
		// latest tap.
		latLonPoint = new LatLonPoint(small, big);
		getAddress(latLonPoint);
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// Asks for a reverse geocode within a radius of 10 in AMap coordinates; the answer arrives
		// later in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 reads the result, and even then a null result, address or formatted address
		// gives a toast instead of moving the marker; codes 27 and 32 have their own toasts and
		// any other code gets a general one.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				result.getRegeocodeAddress().getFormatAddress();
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
			} else {
				Toast.makeText(CreateSpaceMap.this, "没有数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(CreateSpaceMap.this, "网络错误", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(CreateSpaceMap.this, "没有数据", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(CreateSpaceMap.this, "数据错误", Toast.LENGTH_SHORT).show();
		}
	}

}
