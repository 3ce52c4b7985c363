package com.amap.api.maps;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's (Gaode) map controller, which this project cannot have. It draws nothing: it
 * keeps what is set on it (markers, lines, circles, camera) so that it can be read back,
 * and passes taps and touches to its listeners as the real map does when the user touches it
 * (clickMap, clickMarker; touches come from the map view).
 */
public class AMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(double latitude, double longitude);
	}

	public interface OnMarkerClickListener {
		// true when the tap was handled
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	/** A marker: position, title, icon (a drawable id), rotation and an object of the caller's. */
	public class Marker {
		private double latitude;
		private double longitude;
		private String title;
		private int icon;
		private float rotateAngle;
		private Object object;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setPosition(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public String getTitle() {
			return title;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public float getRotateAngle() {
			return rotateAngle;
		}

		public void setRotateAngle(float rotateAngle) {
			this.rotateAngle = rotateAngle;
		}

		public Object getObject() {
			return object;
		}

		public void setObject(Object object) {
			this.object = object;
		}

		public void remove() {
			markers.remove(this);
		}
	}

	/** A line through points given as {latitude, longitude}. */
	public class Polyline {
		private List<double[]> points;
		private int color;

		public List<double[]> getPoints() {
			return points;
		}

		public void setPoints(List<double[]> points) {
			this.points = new ArrayList<double[]>(points);
		}

		public int getColor() {
			return color;
		}

		public void remove() {
			polylines.remove(this);
		}
	}

	/** A circle: centre and radius in metres. */
	public class Circle {
		private double latitude;
		private double longitude;
		private double radius;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public double getRadius() {
			return radius;
		}

		public void setCenter(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public void setRadius(double radius) {
			this.radius = radius;
		}

		public void remove() {
			circles.remove(this);
		}
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private double cameraLatitude;
	private double cameraLongitude;
	private float cameraZoom = 10f;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapTouchListener mapTouchListener;

	// the stand-in draws no tiles, so the map type changes nothing
	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(double latitude, double longitude, String title, int icon) {
		Marker marker = new Marker();
		marker.setPosition(latitude, longitude);
		marker.title = title;
		marker.icon = icon;
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(List<double[]> points, int color) {
		Polyline line = new Polyline();
		line.setPoints(points);
		line.color = color;
		polylines.add(line);
		return line;
	}

	public Circle addCircle(double latitude, double longitude, double radius) {
		Circle circle = new Circle();
		circle.setCenter(latitude, longitude);
		circle.radius = radius;
		circles.add(circle);
		return circle;
	}

	// the markers, lines and circles on the map, in the order they were added
	public List<Marker> getMapScreenMarkers() {
		// Gives every marker added, whether or not it is within the camera's view, unlike AMap,
		// where this gives only the markers on screen.
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	// zoom levels run from 3 (the world) to 20 (a street)
	public void moveCamera(double latitude, double longitude, float zoom) {
		cameraLatitude = latitude;
		cameraLongitude = longitude;
		cameraZoom = Math.max(3f, Math.min(20f, zoom));
	}

	public double getCameraLatitude() {
		return cameraLatitude;
	}

	public double getCameraLongitude() {
		return cameraLongitude;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	// removes every marker, line and circle
	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	// every touch on the map view, taps and drags
	void touch(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
	}

	// the user taps the map at this point
	public void clickMap(double latitude, double longitude) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latitude, longitude);
		}
	}

	// the user taps this marker
	public void clickMarker(Marker marker) {
		if (markerClickListener != null) {
			// The listener's answer is ignored; in AMap a false return lets the map go on with its
			// default handling of the tap.
			markerClickListener.onMarkerClick(marker);
		}
	}
}
