/*
 * Stand-in for the amap map SDK's map controller: keeps the markers, the camera centre and zoom
 * and the click listener of its MapView, which draws them and reports taps.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	/** Told the point of a tap on the map. */
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	/** Camera centre, null until the camera is moved. */
	LatLng target;
	float zoom = 10f;
	OnMapClickListener clickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, view);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	/** Moves the camera at once (there is no animation here). */
	public void animateCamera(CameraUpdate update) {
		if (update == null) {
			return;
		}
		if (update.target != null) {
			target = update.target;
		}
		zoom = Math.max(3f, Math.min(20f, update.zoom));
		view.postInvalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}
}
