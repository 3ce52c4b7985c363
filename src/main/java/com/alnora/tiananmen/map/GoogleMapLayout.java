/*
 * Adapts Google's map to the shared map layout. The constructor routes map taps and marker taps
 * into the base class's handlers, and each overridden method turns a base-class request into the
 * matching GoogleMap call. Shapes go back as untyped handles, and every method that takes one
 * casts it back to the GoogleMap type it was made as. No touch listener is set here; touches
 * arrive through MySupportMapFragment.TouchView.addListener.
 */
package com.alnora.tiananmen.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * The map layer on Google Maps, the map shown outside China. Drags come from the touch view of the
 * map's fragment (MySupportMapFragment.mTouchView), which the screen gives this layout to.
 */
public class GoogleMapLayout extends AbstractMapLayout {

	/**
	 * The one map every call goes to; it is set once in the constructor.
	 */
	private GoogleMap gMap;

	public GoogleMapLayout(GoogleMap gMap, Context context) {
		super(context);
		this.gMap = gMap;
		// Only the fact of the tap is passed on; its latitude and longitude are dropped.
		gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(double latitude, double longitude) {
				onMapTapped();
			}
		});
		gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(GoogleMap.Marker marker) {
				// The tag set in addMarker is passed on, so the base class gets back its own data
				// object.
				onMarkerTapped(marker.getTag());
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		// Runs after both listeners are set, so taps can already be handled when onMapLoaded
		// starts.
		onMapLoaded();
	}

	@Override
	protected Object addMarker(double lat, double lng, String title, int icon, Object data) {
		GoogleMap.Marker marker = gMap.addMarker(lat, lng, title, icon);
		// The tag is the link from a tapped marker back to the caller's data.
		marker.setTag(data);
		return marker;
	}

	@Override
	protected void setMarkerIcon(Object marker, int icon) {
		((GoogleMap.Marker) marker).setIcon(icon);
	}

	@Override
	protected void setMarkerPosition(Object marker, double lat, double lng) {
		((GoogleMap.Marker) marker).setPosition(lat, lng);
	}

	@Override
	protected void setMarkerRotation(Object marker, float angle) {
		((GoogleMap.Marker) marker).setRotation(angle);
	}

	@Override
	protected void removeMarker(Object marker) {
		((GoogleMap.Marker) marker).remove();
	}

	@Override
	protected Object addLine(List<double[]> points, int color) {
		return gMap.addPolyline(points, color);
	}

	@Override
	protected void setLinePoints(Object line, List<double[]> points) {
		((GoogleMap.Polyline) line).setPoints(points);
	}

	@Override
	protected void removeLine(Object line) {
		((GoogleMap.Polyline) line).remove();
	}

	@Override
	protected Object addCircle(double lat, double lng, double radius) {
		return gMap.addCircle(lat, lng, radius);
	}

	@Override
	protected void setCircle(Object circle, double lat, double lng, double radius) {
		((GoogleMap.Circle) circle).setCenter(lat, lng);
		((GoogleMap.Circle) circle).setRadius(radius);
	}

	@Override
	protected void moveCamera(double lat, double lng, float zoom) {
		gMap.moveCamera(lat, lng, zoom);
	}

	@Override
	protected double[] getCamera() {
		// The order is latitude, longitude, zoom, the same layout as the AMap version, so callers
		// can read either one alike.
		return new double[] { gMap.getCameraLatitude(), gMap.getCameraLongitude(), gMap.getCameraZoom() };
	}

	@Override
	protected void clearMap() {
		gMap.clear();
	}
}
