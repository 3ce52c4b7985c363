/*
 * Adapts the AMap map to the shared map layout. The constructor routes AMap's map taps, marker
 * taps and raw touches into the base class's handlers, and each overridden method turns a
 * base-class request into the matching AMap call. Markers, lines and circles go back to the base
 * class as untyped handles. Every method that takes a handle casts it back to the AMap type it was
 * made as, so only handles this class returned may be passed in.
 */
package com.alnora.tiananmen.map;

import android.content.Context;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;

import java.util.List;

/**
 * The map layer on AMap (Gaode), the map shown in China. Drags come from the map's touch listener.
 */
public class GaodeMapLayout extends AbstractMapLayout {

	/**
	 * The one map every call goes to; it is set once in the constructor.
	 */
	private AMap aMap;

	public GaodeMapLayout(AMap aMap, Context context) {
		super(context);
		this.aMap = aMap;
		// The tap position is dropped; only the fact that a tap happened is passed on.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(double latitude, double longitude) {
				onMapTapped();
			}
		});
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(AMap.Marker marker) {
				// What goes on is the data that addMarker stored on the marker, not the marker
				// itself.
				onMarkerTapped(marker.getObject());
				// Returning true tells AMap the tap is handled.
				return true;
			}
		});
		// Every raw touch goes to onMapTouch here; the Google layout gets its touches from the
		// fragment's wrapping view instead.
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				onMapTouch(event);
			}
		});
		// Called last, so all three listeners are in place before onMapLoaded runs.
		onMapLoaded();
	}

	@Override
	protected Object addMarker(double lat, double lng, String title, int icon, Object data) {
		AMap.Marker marker = aMap.addMarker(lat, lng, title, icon);
		// The caller's data rides on the marker so that the click listener can hand it back later.
		marker.setObject(data);
		return marker;
	}

	@Override
	protected void setMarkerIcon(Object marker, int icon) {
		((AMap.Marker) marker).setIcon(icon);
	}

	@Override
	protected void setMarkerPosition(Object marker, double lat, double lng) {
		((AMap.Marker) marker).setPosition(lat, lng);
	}

	@Override
	protected void setMarkerRotation(Object marker, float angle) {
		((AMap.Marker) marker).setRotateAngle(angle);
	}

	@Override
	protected void removeMarker(Object marker) {
		((AMap.Marker) marker).remove();
	}

	@Override
	protected Object addLine(List<double[]> points, int color) {
		return aMap.addPolyline(points, color);
	}

	@Override
	protected void setLinePoints(Object line, List<double[]> points) {
		((AMap.Polyline) line).setPoints(points);
	}

	@Override
	protected void removeLine(Object line) {
		((AMap.Polyline) line).remove();
	}

	@Override
	protected Object addCircle(double lat, double lng, double radius) {
		return aMap.addCircle(lat, lng, radius);
	}

	@Override
	protected void setCircle(Object circle, double lat, double lng, double radius) {
		((AMap.Circle) circle).setCenter(lat, lng);
		((AMap.Circle) circle).setRadius(radius);
	}

	@Override
	protected void moveCamera(double lat, double lng, float zoom) {
		aMap.moveCamera(lat, lng, zoom);
	}

	@Override
	protected double[] getCamera() {
		// The order is latitude, longitude, zoom, and the float zoom widens to double.
		return new double[] { aMap.getCameraLatitude(), aMap.getCameraLongitude(), aMap.getCameraZoom() };
	}

	@Override
	protected void clearMap() {
		aMap.clear();
	}
}
