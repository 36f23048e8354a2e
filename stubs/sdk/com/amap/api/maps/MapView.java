/*
 * Stand-in for the amap map SDK's map view: the map renderer can't be had, so this is a plain
 * View that keeps its AMap (markers, camera centre and zoom), draws the placed markers as dots
 * around the camera centre on a blank background, and reports taps as points to the map's click
 * listener. The lifecycle calls only save and restore the camera.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {

	private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
	private static final String KEY_LNG = "com.amap.api.maps.MapView.lng";
	private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";
	/** Size of the whole world in pixels at zoom 0 (web Mercator tiles). */
	private static final double TILE = 256.0;

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		setClickable(true);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	/** Restores the camera saved by onSaveInstanceState. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
			map.target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
			map.zoom = savedInstanceState.getFloat(KEY_ZOOM, map.zoom);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null && map.target != null) {
			outState.putDouble(KEY_LAT, map.target.latitude);
			outState.putDouble(KEY_LNG, map.target.longitude);
			outState.putFloat(KEY_ZOOM, map.zoom);
		}
	}

	public AMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		LatLng centre = centre();
		double cx = worldX(centre.longitude);
		double cy = worldY(centre.latitude);
		float radius = 8 * getResources().getDisplayMetrics().density;
		for (Marker marker : map.markers) {
			LatLng p = marker.getPosition();
			if (p == null) {
				continue;
			}
			float x = (float) (getWidth() / 2.0 + worldX(p.longitude) - cx);
			float y = (float) (getHeight() / 2.0 + worldY(p.latitude) - cy);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0x7B, 0x1F, 0xE0));
			canvas.drawCircle(x, y, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 4);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(x, y, radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			LatLng centre = centre();
			double wx = worldX(centre.longitude) + event.getX() - getWidth() / 2.0;
			double wy = worldY(centre.latitude) + event.getY() - getHeight() / 2.0;
			LatLng point = new LatLng(latitude(wy), longitude(wx));
			performClick();
			if (map.clickListener != null) {
				map.clickListener.onMapClick(point);
			}
		}
		return true;
	}

	/** The camera centre, or the first placed marker, or 0,0. */
	private LatLng centre() {
		if (map.target != null) {
			return map.target;
		}
		for (Marker marker : map.markers) {
			if (marker.getPosition() != null) {
				return marker.getPosition();
			}
		}
		return new LatLng(0, 0);
	}

	private double worldSize() {
		return TILE * Math.pow(2, map.zoom);
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize();
	}

	private double worldY(double latitude) {
		double lat = Math.max(-85.05, Math.min(85.05, latitude));
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
	}

	private double longitude(double x) {
		return x / worldSize() * 360.0 - 180.0;
	}

	private double latitude(double y) {
		double n = Math.PI * (1 - 2 * y / worldSize());
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
}
