/*
 * Stand-in for the amap search SDK's geocoder, a small replacement over the places file:
 * reverse geocoding answers the full address of the place nearest to the point. The answer
 * comes on the main thread after the call returns, with rCode 0 (success); with no places at
 * all the address is null.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;

public class GeocodeSearch {

	/** Coordinates of the amap kind (the only kind the places file has). */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Looks up the address of the query's point; the listener is told later. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		String address = null;
		if (query != null && query.point != null) {
			Places.Place place = Places.nearest(query.point.getLatitude(), query.point.getLongitude());
			if (place != null) {
				address = place.formatAddress();
			}
		}
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(address));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
