/*
 * Stand-in for the amap search SDK's POI search answer: one page of POIs and the query that
 * asked for them (the same object, so callers can tell answers to older queries apart).
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	final int pageCount;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.pageCount = pageCount;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	/** The POIs of the query's page, nearest first; empty when none match. */
	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
