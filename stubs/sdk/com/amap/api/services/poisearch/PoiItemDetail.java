/*
 * Stand-in for the amap search SDK's POI details: the POI with its group-buy and discount
 * offers, of which the places file has none.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiItemDetail extends PoiItem {

	private final List<Groupbuy> groupbuys = new ArrayList<Groupbuy>();
	private final List<Discount> discounts = new ArrayList<Discount>();

	PoiItemDetail(PoiItem item) {
		super(item.getTitle(), item.getSnippet(), item.getLatLonPoint(), item.getTypeDes(), item.getTel());
	}

	public List<Groupbuy> getGroupbuys() {
		return groupbuys;
	}

	public List<Discount> getDiscounts() {
		return discounts;
	}
}
