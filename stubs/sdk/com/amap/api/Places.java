/*
 * Stand-in for the amap location and search services' data: the places that the location,
 * reverse-geocoding and POI-search stand-ins answer from. They are read once from places.json,
 * a Java resource beside this class (class path /com/amap/api/places.json); when the class path
 * lacks it, the same file is read from stubs/sdk/com/amap/api/places.json under the working
 * directory (the project root in a Maven run).
 */
package com.amap.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

	/** Class path of the places file. */
	public static final String RESOURCE = "/com/amap/api/places.json";
	/** The same file relative to the project root, read when the class path lacks it. */
	public static final String FILE = "stubs/sdk/com/amap/api/places.json";

	private static final double EARTH_RADIUS = 6378137.0;

	private static List<Place> places;

	private Places() {
	}

	/** One place of the file. */
	public static final class Place {
		public final String name;
		public final String type;
		public final String address;
		public final String province;
		public final String city;
		public final String citycode;
		public final String district;
		public final String tel;
		public final double lat;
		public final double lng;

		Place(JSONObject o) {
			name = o.optString("name", "");
			type = o.optString("type", "");
			address = o.optString("address", "");
			city = o.optString("city", "");
			province = o.optString("province", city);
			citycode = o.optString("citycode", "");
			district = o.optString("district", "");
			tel = o.optString("tel", "");
			lat = o.optDouble("lat", 0);
			lng = o.optDouble("lng", 0);
		}

		/** The full address, e.g. "北京市朝阳区建国路88号" or "广东省广州市天河区天河路200号". */
		public String formatAddress() {
			StringBuilder sb = new StringBuilder();
			if (!province.equals(city)) {
				sb.append(province);
			}
			sb.append(city).append(district).append(address);
			return sb.toString();
		}

		@Override
		public String toString() {
			return name + " (" + type + ") " + formatAddress();
		}
	}

	/** All places in file order; an empty list when the file can't be read. */
	public static synchronized List<Place> all() {
		if (places == null) {
			places = Collections.unmodifiableList(load());
		}
		return places;
	}

	/** The place nearest to the point, or null when there are none. */
	public static Place nearest(double lat, double lng) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in metres between two points given in degrees. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat1 - radLat2;
		double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * Math.asin(Math.min(1.0, Math.sqrt(h))) * EARTH_RADIUS;
	}

	private static List<Place> load() {
		List<Place> list = new ArrayList<Place>();
		String text = read();
		if (text == null) {
			System.err.println("Places: " + RESOURCE + " not found on the class path nor at " + FILE);
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					list.add(new Place(o));
				}
			}
		} catch (JSONException e) {
			System.err.println("Places: bad " + RESOURCE + ": " + e.getMessage());
		}
		return list;
	}

	private static String read() {
		InputStream in = Places.class.getResourceAsStream(RESOURCE);
		try {
			if (in == null) {
				File file = new File(System.getProperty("user.dir", "."), FILE);
				if (!file.isFile()) {
					return null;
				}
				in = new FileInputStream(file);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
