/*
 * Stand-in for the amap location SDK's listener: an android LocationListener that also receives
 * the fix with its city, district and address (see LocationManagerProxy).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
