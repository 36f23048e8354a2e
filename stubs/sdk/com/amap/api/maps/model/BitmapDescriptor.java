/*
 * Stand-in for the amap map SDK's marker image: here only the hue of a default marker, since
 * the stand-in map draws its markers as dots.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
