/*
 * Stand-in for the amap map SDK's marker image factory: only the default marker of a hue.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** The default marker in a hue from 0 to 360. */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
