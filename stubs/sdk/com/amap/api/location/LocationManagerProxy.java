/*
 * Stand-in for the amap location SDK's location manager: the device's location through
 * android.location.LocationManager. Each android fix is handed to the listener as an AMapLocation
 * that carries the city, district and address of the nearest place in the places file. Without
 * a usable provider or the location permission no fix ever arrives (the screens then fall back
 * to the saved position after their timeout).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	/** The provider name that means "any device provider". */
	private static final String LBS = "lbs";

	private LocationManager manager;
	private final Map<AMapLocationListener, List<Relay>> relays = new HashMap<AMapLocationListener, List<Relay>>();

	private LocationManagerProxy(Context context) {
		Context app = context.getApplicationContext();
		Object service = (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
		manager = service instanceof LocationManager ? (LocationManager) service : null;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Asks for fixes from the named provider ("lbs": GPS and network, whichever exist and are
	 * enabled) at most every minTime ms or minDistance metres, delivered on the main thread.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		if (manager == null || listener == null) {
			return;
		}
		removeUpdates(listener);
		List<String> wanted = new ArrayList<String>();
		if (provider == null || LBS.equals(provider)) {
			wanted.add(LocationManager.GPS_PROVIDER);
			wanted.add(LocationManager.NETWORK_PROVIDER);
		} else {
			wanted.add(provider);
		}
		List<Relay> list = new ArrayList<Relay>();
		for (String name : wanted) {
			try {
				if (!manager.getAllProviders().contains(name) || !manager.isProviderEnabled(name)) {
					continue;
				}
				Relay relay = new Relay(listener);
				manager.requestLocationUpdates(name, minTime, minDistance, relay, Looper.getMainLooper());
				list.add(relay);
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission for " + name);
			} catch (RuntimeException e) {
				Log.w(TAG, "provider " + name + " unusable: " + e);
			}
		}
		if (list.isEmpty()) {
			Log.w(TAG, "no usable location provider for " + provider);
		} else {
			relays.put(listener, list);
		}
	}

	/** Stops the fixes for this listener. */
	public void removeUpdates(AMapLocationListener listener) {
		List<Relay> list = relays.remove(listener);
		if (list == null) {
			return;
		}
		for (Relay relay : list) {
			relay.active = false;
			if (manager != null) {
				try {
					manager.removeUpdates(relay);
				} catch (RuntimeException e) {
					Log.w(TAG, "removeUpdates: " + e);
				}
			}
		}
	}

	/** Stops every request of this proxy; it is not used afterwards. */
	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(relays.keySet())) {
			removeUpdates(listener);
		}
		manager = null;
	}

	/** Turns the android callbacks of one provider into the amap listener's. */
	private static class Relay implements LocationListener {
		final AMapLocationListener target;
		boolean active = true;

		Relay(AMapLocationListener target) {
			this.target = target;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (active && location != null) {
				target.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (active) {
				target.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (active) {
				target.onProviderDisabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (active) {
				target.onStatusChanged(provider, status, extras);
			}
		}
	}
}
