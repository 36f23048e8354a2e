/*
 * Stand-in for the amap location SDK's fix: an android Location with the province, city and
 * district of the nearest place in the places file; its extras hold "desc" (that place's full
 * address) and "citycode".
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.Places;

public class AMapLocation extends Location {

	private String province = "";
	private String city = "";
	private String district = "";

	AMapLocation(Location location) {
		super(location);
		Places.Place place = Places.nearest(location.getLatitude(), location.getLongitude());
		Bundle extras = new Bundle();
		if (location.getExtras() != null) {
			extras.putAll(location.getExtras());
		}
		extras.putString("desc", "");
		extras.putString("citycode", "");
		if (place != null) {
			province = place.province;
			city = place.city;
			district = place.district;
			extras.putString("desc", place.formatAddress());
			extras.putString("citycode", place.citycode);
		}
		setExtras(extras);
	}

	/** E.g. "北京市"; "" when unknown. */
	public String getProvince() {
		return province;
	}

	/** E.g. "北京市" (callers drop the "市"); "" when unknown. */
	public String getCity() {
		return city;
	}

	/** E.g. "朝阳区"; "" when unknown. */
	public String getDistrict() {
		return district;
	}
}
