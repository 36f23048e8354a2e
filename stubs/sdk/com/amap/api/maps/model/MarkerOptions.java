/*
 * Stand-in for the amap map SDK's marker options: the anchor and the image of a new marker.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	float anchorU = 0.5f;
	float anchorV = 1.0f;
	BitmapDescriptor icon;

	/** The point of the image (fractions of its width and height) that sits on the position. */
	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
