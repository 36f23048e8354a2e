/*
 * Stand-in for the amap search SDK's POI search, a small replacement over the places file.
 * A place matches when its name, type or address contains the keyword (empty = any), its type
 * or name contains one of the "|"-separated categories (empty = any), and it lies in the city
 * (empty = anywhere: "北京", "北京市" or the city code "010") and within the bound's radius of
 * its centre. Matches are sorted nearest first when the bound asks for it, then cut into pages
 * of the query's page size, numbered from 0. The answer comes on the main thread after the call
 * returns, with rCode 0 (success).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** What to look for: keyword, category and city, and which page of how many. */
	public static class Query {
		final String keyword;
		final String category;
		final String city;
		int pageSize = 20;
		int pageNum = 0;
		boolean limitDiscount;
		boolean limitGroupbuy;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword.trim();
			this.category = category == null ? "" : category.trim();
			this.city = city == null ? "" : city.trim();
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Pages count from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** Only places with a discount (the places file has none, so nothing would match). */
		public void setLimitDiscount(boolean limitDiscount) {
			this.limitDiscount = limitDiscount;
		}

		/** Only places with a group-buy offer (the places file has none, so nothing would match). */
		public void setLimitGroupbuy(boolean limitGroupbuy) {
			this.limitGroupbuy = limitGroupbuy;
		}
	}

	/** A circle around a point, radius in metres. */
	public static class SearchBound {
		final LatLonPoint centre;
		final int radius;
		final boolean distanceSort;

		public SearchBound(LatLonPoint centre, int radiusInMeters, boolean isDistanceSort) {
			this.centre = centre;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/** Runs the search; the listener is told later. */
	public void searchPOIAsyn() {
		final PoiResult result = search(query, bound);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	static PoiResult search(Query query, SearchBound bound) {
		final List<Places.Place> matches = new ArrayList<Places.Place>();
		final List<Double> distances = new ArrayList<Double>();
		if (query != null && !query.limitDiscount && !query.limitGroupbuy) {
			for (Places.Place place : Places.all()) {
				if (!matchesKeyword(place, query.keyword) || !matchesCategory(place, query.category)
						|| !matchesCity(place, query.city)) {
					continue;
				}
				double distance = 0;
				if (bound != null && bound.centre != null) {
					distance = Places.distance(bound.centre.getLatitude(), bound.centre.getLongitude(),
							place.lat, place.lng);
					if (distance > bound.radius) {
						continue;
					}
				}
				matches.add(place);
				distances.add(distance);
			}
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < matches.size(); i++) {
			order.add(i);
		}
		if (bound != null && bound.centre != null && bound.distanceSort) {
			Collections.sort(order, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					return Double.compare(distances.get(a), distances.get(b));
				}
			});
		}
		int pageSize = query == null || query.pageSize <= 0 ? 20 : query.pageSize;
		int pageNum = query == null ? 0 : Math.max(0, query.pageNum);
		int pageCount = (order.size() + pageSize - 1) / pageSize;
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		long start = (long) pageNum * pageSize;
		for (long i = start; i < order.size() && i < start + pageSize; i++) {
			Places.Place place = matches.get(order.get((int) i));
			page.add(new PoiItem(place.name, place.address, new LatLonPoint(place.lat, place.lng), place.type,
					place.tel));
		}
		return new PoiResult(query, page, pageCount);
	}

	private static boolean matchesKeyword(Places.Place place, String keyword) {
		return keyword.isEmpty() || place.name.contains(keyword) || place.type.contains(keyword)
				|| place.address.contains(keyword) || place.district.contains(keyword);
	}

	private static boolean matchesCategory(Places.Place place, String category) {
		if (category.isEmpty()) {
			return true;
		}
		for (String part : category.split("\\|")) {
			String c = part.trim();
			if (!c.isEmpty() && (place.type.contains(c) || place.name.contains(c))) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesCity(Places.Place place, String city) {
		if (city.isEmpty()) {
			return true;
		}
		String c = bare(city);
		return c.equals(bare(place.city)) || c.equals(bare(place.province)) || city.equals(place.citycode);
	}

	private static String bare(String name) {
		if (name.endsWith("市") || name.endsWith("省")) {
			return name.substring(0, name.length() - 1);
		}
		return name;
	}
}
