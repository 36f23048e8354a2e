/*
 * Stand-in for the amap search SDK's point of interest: one place of the places file as a POI
 * search answers it (title = name, snippet = street address, type, phone).
 */
package com.amap.api.services.core;

public class PoiItem {

	private final String title;
	private final String snippet;
	private final LatLonPoint latLonPoint;
	private final String typeDes;
	private final String tel;

	/** Made by the POI search from a place. */
	public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String typeDes, String tel) {
		this.title = title;
		this.snippet = snippet;
		this.latLonPoint = latLonPoint;
		this.typeDes = typeDes;
		this.tel = tel;
	}

	public String getTitle() {
		return title;
	}

	/** The street address. */
	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	/** The kind of place, e.g. "电影院". */
	public String getTypeDes() {
		return typeDes;
	}

	public String getTel() {
		return tel;
	}

	@Override
	public String toString() {
		return title;
	}
}
