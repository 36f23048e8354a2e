/*
 * Stand-in for the amap map SDK's marker: a point on the stand-in MapView, which draws it as a
 * dot once it has a position.
 */
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

	final MarkerOptions options;
	private final View mapView;
	private LatLng position;

	/** Made by AMap.addMarker; mapView is the view that draws it. */
	public Marker(MarkerOptions options, View mapView) {
		this.options = options;
		this.mapView = mapView;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		if (mapView != null) {
			mapView.postInvalidate();
		}
	}

	/** Where the marker is, null until it is placed. */
	public LatLng getPosition() {
		return position;
	}
}
