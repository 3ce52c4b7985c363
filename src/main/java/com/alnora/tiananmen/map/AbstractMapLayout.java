/*
 * Holds the map logic that does not depend on the map SDK: which spot markers exist and which icon
 * each shows, the user's position marker and accuracy circle, the tour and footprint lines, camera
 * moves, and a marker that walks the tour line. Subclasses supply the drawing as abstract methods
 * on opaque marker, line and circle objects, which this class only stores and hands back. Every
 * point is converted to map coordinates before drawing and converted back before it is reported to
 * the screen. Set-up runs in initMap, posted by onMapLoaded, and clear drops every drawn object so
 * that a later load can draw again.
 */
package com.alnora.tiananmen.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.trace.TracePoint;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map layer of both maps (AMap in China, Google elsewhere): the spots' markers, my position,
 * the tour line with its animation, the footprint line and the camera; taps and drags go to the
 * screen (IMapAction, the Context given). Points come as the GPS gives them (WGS-84) and are drawn
 * where the maps show them (GeoCoordinate.autoConvertCoord). A subclass draws on its map and calls
 * onMapLoaded() once it can.
 */
public abstract class AbstractMapLayout implements IMapLayout {

	private static final String TAG = "AbstractMapLayout";

	// zoom levels a camera over several points may take
	private static final float MIN_ZOOM = 3f;
	/**
	 * Bounds for the zoom that showPoints computes; its result is clamped into this range.
	 */
	private static final float MAX_ZOOM = 18f;

	protected Context mContext;
	protected IMapAction mAction;

	/**
	 * Public so the screen can drive the walker directly, for example through jumpToNextForApp.
	 */
	public MapLineAnim mMapLineAnim;

	// the spots with a marker, and their markers, by spot id in lower case
	private Map<String, SpotPlace> spots = new HashMap<String, SpotPlace>();
	/**
	 * Always has the same keys as spots: addSpotMarker fills both maps, and drawSpots and clear
	 * empty both.
	 */
	private Map<String, Object> spotMarkers = new HashMap<String, Object>();
	/**
	 * Spot ids are stored as given and compared through key(), so their case does not matter.
	 */
	private String selectedId;
	private String playingId;

	private Object myMarker;
	private Object myCircle;
	/**
	 * Kept so that a marker created by a later fix starts with the current heading.
	 */
	private float myAngle;

	// the tour line's spots and the footprint, as map points {lat, lng}
	private List<double[]> tourPoints = new ArrayList<double[]>();
	private Object tourLine;
	private List<double[]> tracePoints = new ArrayList<double[]>();
	private Object traceLine;

	/**
	 * Set on the first move of a touch, so a plain tap never sends a new centre.
	 */
	private boolean dragging;

	public AbstractMapLayout(Context context) {
		mContext = context;
		// The context must implement IMapAction; otherwise construction fails with a
		// ClassCastException.
		mAction = (IMapAction) context;
		mMapLineAnim = new MapLineAnim();
	}

	// ---- drawing on the map: the subclasses; a marker's data comes back in onMarkerTapped

	protected abstract Object addMarker(double lat, double lng, String title, int icon, Object data);

	protected abstract void setMarkerIcon(Object marker, int icon);

	protected abstract void setMarkerPosition(Object marker, double lat, double lng);

	protected abstract void setMarkerRotation(Object marker, float angle);

	protected abstract void removeMarker(Object marker);

	protected abstract Object addLine(List<double[]> points, int color);

	protected abstract void setLinePoints(Object line, List<double[]> points);

	protected abstract void removeLine(Object line);

	protected abstract Object addCircle(double lat, double lng, double radius);

	protected abstract void setCircle(Object circle, double lat, double lng, double radius);

	protected abstract void moveCamera(double lat, double lng, float zoom);

	// {lat, lng, zoom}
	protected abstract double[] getCamera();

	protected abstract void clearMap();

	// ---- what the map tells

	// the map has loaded: set up once the screen holds this layout, as a map SDK tells it later
	protected void onMapLoaded() {
		// Posting runs initMap on a later pass of the main loop, after the current call and any
		// subclass set-up have returned, and on the main thread whatever thread the map SDK called
		// from.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initMap();
			}
		});
	}

	/**
	 * Draws what the screen asks for and sets the first view: the kept centre when there is one,
	 * else the view of getInitMapType(). Then the screen is told the map is ready (1999).
	 */
	protected void initMap() {
		// Read before drawSpots, so the selected spot gets its marker and its icon even when its
		// type is hidden.
		selectedId = mAction.getSelectSpotId();
		drawSpots();
		resetTourLineForApp(false);
		TraceLine line = mAction.getTraceLine();
		if (line != null) {
			// The saved footprint is converted point by point; with no points no line is drawn
			// here, and addTracePointObjectWithApp creates it later.
			for (TracePoint tp : line.pointList) {
				tracePoints.add(mapPoint(tp.getLatitude(), tp.getLongitude()));
			}
			if (!tracePoints.isEmpty()) {
				traceLine = addLine(tracePoints, mContext.getResources().getColor(R.color.map_trace_line));
			}
		}
		// A kept position wins over the screen's start view only when the screen also reports a
		// cache.
		changePoint(mAction.isCache() && mAction.getLastCoord() != null ? 101 : mAction.getInitMapType());
		mAction.footAnimEvent(1999);
	}

	// a tap on a marker: a spot's marker is selected and passed on, if the screen wants taps
	protected void onMarkerTapped(Object data) {
		if (data instanceof SpotPlace && mAction.isMarkerClick()) {
			// Selecting first swaps the icons and moves the camera; only then is the screen told
			// of the tap.
			selectPoi(((SpotPlace) data).getFoldername());
			mAction.markerClick(data);
		}
	}

	protected void onMapTapped() {
		mAction.mapOnClick();
	}

	/**
	 * Every touch on the map: when the user starts dragging it the screen is told (4), and when the
	 * drag ends it gets the new centre.
	 */
	public void onMapTouch(MotionEvent event) {
		switch (event.getAction()) {
		// Every gesture begins with DOWN, which also resets a flag left set by a gesture that
		// never sent UP.
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = true;
				mAction.footAnimEvent(4);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				double[] camera = getCamera();
				// The camera centre is in map coordinates and is converted back to GPS before the
				// screen gets it.
				GeoCoordinate centre = gpsPoint(camera[0], camera[1]);
				mAction.sendMapCenter(centre.getLatitude(), centre.getLongitude());
			}
			break;
		default:
			break;
		}
	}

	// ---- the spots

	// the markers of the spots whose type is shown, and of the selected spot
	private void drawSpots() {
		// Every marker is removed first, so a redraw after a type change leaves no marker of a
		// hidden type.
		for (Object marker : spotMarkers.values()) {
			removeMarker(marker);
		}
		spotMarkers.clear();
		spots.clear();
		if (!mAction.isShowSpot()) {
			return;
		}
		SharedPreferences types = mContext.getSharedPreferences(GlobalParam.SPOT_TYPE_SELECTED_PREF, Context.MODE_PRIVATE);
		for (SpotPlace sp : GlobalParam.getInstance().getSpotPlaces(0)) {
			// Type flags are stored under the type number as a string key, and a type never set
			// counts as shown; the selected spot bypasses the filter.
			if (types.getBoolean("" + sp.getType(), true) || sp.getFoldername().equalsIgnoreCase(selectedId)) {
				addSpotMarker(sp, sp.getLat(), sp.getLon());
			}
		}
	}

	private void addSpotMarker(SpotPlace sp, double lat, double lng) {
		double[] p = mapPoint(lat, lng);
		String id = key(sp.getFoldername());
		spots.put(id, sp);
		// The SpotPlace becomes the marker's data, which onMarkerTapped receives back on a tap.
		spotMarkers.put(id, addMarker(p[0], p[1], sp.getName(), spotIcon(id), sp));
	}

	// narrated, selected, a facility (types from 300 on) or a spot
	private int spotIcon(String id) {
		// The order sets the priority: a spot that is both narrated and selected shows the playing
		// icon.
		if (id.equals(key(playingId))) {
			return R.drawable.map_spot_playing;
		}
		if (id.equals(key(selectedId))) {
			return R.drawable.map_spot_selected;
		}
		// Worked: types 300 and 301 get the facility icon, type 299 the normal one.
		if (spots.get(id).getType() >= 300) {
			return R.drawable.map_spot_facility;
		}
		return R.drawable.map_spot_normal;
	}

	private void updateSpotIcon(String spotId) {
		Object marker = spotMarkers.get(key(spotId));
		if (marker != null) {
			setMarkerIcon(marker, spotIcon(key(spotId)));
		}
	}

	// the camera goes to the spot, at the zoom it has
	private void showSpot(String spotId) {
		SpotPlace sp = spots.get(key(spotId));
		if (sp != null) {
			double[] p = mapPoint(sp.getLat(), sp.getLon());
			// Only the centre changes; the zoom read from the camera keeps the current one.
			moveCamera(p[0], p[1], (float) getCamera()[2]);
		}
	}

	// selects the spot's marker (shown even if its type is not) and goes to it
	public void selectPoi(String spotId) {
		String last = selectedId;
		// The new id is stored before the old marker is refreshed, so spotIcon no longer sees the
		// old spot as selected; that marker stays on the map even if its type is hidden, until
		// drawSpots runs again.
		selectedId = spotId;
		updateSpotIcon(last);
		SpotPlace sp = GlobalParam.getInstance().getSpotPlaceForId(spotId);
		// A spot of a hidden type gets its marker here, but only while spots are shown at all.
		if (!spotMarkers.containsKey(key(spotId)) && sp != null && mAction.isShowSpot()) {
			addSpotMarker(sp, sp.getLat(), sp.getLon());
		}
		updateSpotIcon(spotId);
		showSpot(spotId);
	}

	@Override
	public void autoPlayChange(String spotId) {
		String last = playingId;
		// As in selectPoi, the id changes before the old icon is refreshed; the camera then
		// follows the narrated spot.
		playingId = spotId;
		updateSpotIcon(last);
		updateSpotIcon(spotId);
		showSpot(spotId);
	}

	@Override
	public void audioStop() {
		String last = playingId;
		playingId = null;
		updateSpotIcon(last);
	}

	// the narration of this spot stopped
	public void audioStop(String spotId) {
		// Only the spot still marked as playing is cleared, so a late stop for an earlier spot
		// leaves the current one's icon alone.
		if (key(spotId).equals(key(playingId))) {
			audioStop();
		}
	}

	// the spot types shown changed
	public void spotTypeChange() {
		drawSpots();
	}

	/**
	 * A spot added or moved: its marker goes where the JSON says (SpotPlace.getJson(): id, name,
	 * lat, lng, type).
	 */
	public void changeSpotPoint(String pointJson) {
		try {
			JSONObject o = new JSONObject(pointJson);
			String id = o.getString("id");
			// A known spot keeps its own data; an unknown id gets a new SpotPlace with the JSON's
			// name and type, type 1 when the type is missing.
			SpotPlace sp = GlobalParam.getInstance().getSpotPlaceForId(id);
			if (sp == null) {
				sp = new SpotPlace();
				sp.setFoldername(id);
				sp.setName(o.optString("name"));
				sp.setType(o.optInt("type", 1));
			}
			// The old marker is removed first, so the spot ends with exactly one marker.
			Object old = spotMarkers.remove(key(id));
			if (old != null) {
				removeMarker(old);
			}
			// The marker goes to the JSON's lat and lng, not to the coordinates the SpotPlace
			// holds; a missing id, lat or lng throws and is only logged.
			addSpotMarker(sp, o.getDouble("lat"), o.getDouble("lng"));
		} catch (Exception e) {
			GenUtil.print(TAG, "changeSpotPoint " + pointJson + ": " + e);
		}
	}

	// ---- my position

	// a new fix: my marker, with a circle as large as its accuracy
	public void initLatlng(double lat, double lng, int accuracy) {
		double[] p = mapPoint(lat, lng);
		if (myMarker == null) {
			// A null data object makes onMarkerTapped ignore taps on this marker.
			myMarker = addMarker(p[0], p[1], "", R.drawable.map_my_location, null);
			myCircle = addCircle(p[0], p[1], accuracy);
		} else {
			setMarkerPosition(myMarker, p[0], p[1]);
			setCircle(myCircle, p[0], p[1], accuracy);
		}
		// Set on every fix, so a newly created marker picks up the last heading.
		setMarkerRotation(myMarker, myAngle);
	}

	// the heading, degrees from north: my marker turns with it
	public void setMyAngle(float angle) {
		myAngle = angle;
		if (myMarker != null) {
			setMarkerRotation(myMarker, angle);
		}
	}

	// ---- the lines

	/**
	 * Draws the screen's tour line again (getCurrentRouteList: spot names; names no spot has are
	 * left out); moveCamera shows it whole.
	 */
	public void resetTourLineForApp(boolean moveCamera) {
		if (tourLine != null) {
			removeLine(tourLine);
			tourLine = null;
		}
		// A new list is built each time; route names with no spot are skipped, so the line may
		// hold fewer points than the route has names.
		tourPoints = new ArrayList<double[]>();
		List<String> route = mAction.getCurrentRouteList();
		if (route != null) {
			for (String name : route) {
				SpotPlace sp = GlobalParam.getInstance().getSpotPlaceForName(name);
				if (sp != null) {
					tourPoints.add(mapPoint(sp.getLat(), sp.getLon()));
				}
			}
		}
		// A line needs two points; the points are kept for the camera and the walker even when no
		// line is drawn.
		if (mAction.isDrawTourLine() && tourPoints.size() > 1) {
			tourLine = addLine(tourPoints, mContext.getResources().getColor(R.color.map_tour_line));
		}
		if (moveCamera) {
			chnageRouteLineCamera();
		}
	}

	// a new point of the footprint line
	public void addTracePointObjectWithApp(TracePoint tp) {
		// The line is created with the first point and from then on updated with the whole list.
		tracePoints.add(mapPoint(tp.getLatitude(), tp.getLongitude()));
		if (traceLine == null) {
			traceLine = addLine(tracePoints, mContext.getResources().getColor(R.color.map_trace_line));
		} else {
			setLinePoints(traceLine, tracePoints);
		}
	}

	// ---- the camera

	public void chnageRouteLineCamera() {
		if (!tourPoints.isEmpty()) {
			showPoints(tourPoints);
		}
	}

	/**
	 * 100 all spots with a marker, 101 the screen's point (getLastCoord) at its zoom, 102 the tour
	 * line (all spots without one), 104 my last fix.
	 */
	public void changePoint(int type) {
		// 101 uses the screen's coordinate as given, with no conversion, while 104 converts the
		// fix first.
		if (type == 101) {
			GeoCoordinate c = mAction.getLastCoord();
			if (c != null) {
				moveCamera(c.getLatitude(), c.getLongitude(), mAction.getMapZoom());
			}
		} else if (type == 102 && !tourPoints.isEmpty()) {
			showPoints(tourPoints);
		} else if (type == 100 || type == 102) {
			// Reached for 100, and for 102 when the tour has no points, so 102 then shows every
			// spot that has a marker.
			List<double[]> points = new ArrayList<double[]>();
			for (SpotPlace sp : spots.values()) {
				points.add(mapPoint(sp.getLat(), sp.getLon()));
			}
			showPoints(points);
		} else if (type == 104) {
			GeoCoordinate fix = GlobalParam.getLastCoord();
			if (fix != null) {
				double[] p = mapPoint(fix.getLatitude(), fix.getLongitude());
				moveCamera(p[0], p[1], (float) getCamera()[2]);
			}
		}
	}

	// the camera over the points' box, as close as holds them all; one point at the screen's zoom
	private void showPoints(List<double[]> points) {
		if (points.isEmpty()) {
			return;
		}
		// The start values lie beyond every valid coordinate, so the first point sets all four
		// bounds.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (double[] p : points) {
			minLat = Math.min(minLat, p[0]);
			maxLat = Math.max(maxLat, p[0]);
			minLng = Math.min(minLng, p[1]);
			maxLng = Math.max(maxLng, p[1]);
		}
		double lat = (minLat + maxLat) / 2;
		// A degree of longitude shrinks with the cosine of the latitude, so the east-west extent
		// is scaled before comparing it with the north-south one. Worked: 0.03 degrees of
		// longitude at latitude 40 count as about 0.023.
		double span = Math.max(maxLat - minLat, (maxLng - minLng) * Math.cos(Math.toRadians(lat)));
		float zoom = mAction.getMapZoom();
		if (span > 0) {
			// a zoom level halves the degrees across the screen: 360 at level 0, one more level spare
			zoom = (float) (Math.log(360 / span) / Math.log(2)) - 1;
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		}
		moveCamera(lat, (minLng + maxLng) / 2, zoom);
	}

	// sends the camera to the screen: zoom and centre as the GPS gives it
	public void getLastMapParam() {
		double[] camera = getCamera();
		GeoCoordinate centre = gpsPoint(camera[0], camera[1]);
		mAction.sendMapParam((float) camera[2], centre.getLatitude(), centre.getLongitude());
	}

	// takes everything off the map
	@Override
	public void clear() {
		// The animation is cleared first, which removes its queued step and its walker marker
		// before the map is wiped.
		mMapLineAnim.clear();
		clearMap();
		spots.clear();
		spotMarkers.clear();
		myMarker = null;
		myCircle = null;
		tourLine = null;
		traceLine = null;
		// Tour points, the selection and the narrated spot are kept; only drawn objects and the
		// footprint are dropped, so initMap can draw everything again.
		tracePoints = new ArrayList<double[]>();
	}

	// ---- the line animation

	// a new animation along the tour line, moving speed points of 10 m each step
	public void initMaplineAnim(int speed) {
		mMapLineAnim.init(speed);
	}

	public void startLineAnimateForApp() {
		mMapLineAnim.start();
	}

	public void autoAnimateStop() {
		mMapLineAnim.stop();
	}

	public void clearMapLineAnim() {
		mMapLineAnim.clear();
	}

	/**
	 * A marker walking the tour line: the path has a point every 10 m or less, and a stop at each
	 * spot of the line (getLinePointIndex). Each 100 ms it moves speed points, halting on every
	 * stop it passes (the screen is told 2), and the camera follows; at the end it stops (3).
	 */
	public class MapLineAnim implements Runnable {

		/**
		 * The longest gap between neighbouring path points, in metres.
		 */
		private static final double STEP_METRES = 10;
		private static final long STEP_MILLIS = 100;

		private final Handler handler = new Handler(Looper.getMainLooper());
		private List<double[]> path = new ArrayList<double[]>();
		private ArrayList<Integer> stops = new ArrayList<Integer>();
		private int index = 0;
		private int speed = 1;
		private boolean running = false;
		private Object walker;

		void init(int speed) {
			// The previous walker and path are removed, so each init starts at index 0 with a new
			// stops list.
			clear();
			// A speed below 1 counts as 1, so every step moves the walker forward.
			this.speed = Math.max(1, speed);
			float[] metres = new float[1];
			for (int i = 0; i < tourPoints.size(); i++) {
				double[] to = tourPoints.get(i);
				if (i > 0) {
					double[] from = tourPoints.get(i - 1);
					// The distance is measured between map coordinates.
					Location.distanceBetween(from[0], from[1], to[0], to[1], metres);
					// Worked: a 25 m leg gives ceil(2.5) = 3 pieces and two points in between, at
					// one third and two thirds; a leg of 10 m or less adds none.
					int pieces = (int) Math.ceil(metres[0] / STEP_METRES);
					for (int k = 1; k < pieces; k++) {
						path.add(new double[] { from[0] + (to[0] - from[0]) * k / pieces,
								from[1] + (to[1] - from[1]) * k / pieces });
					}
				}
				// The stop index is taken before the spot is added, so it points at the spot
				// itself. Worked: with the 25 m leg above, the path is p0, two points in between,
				// p1, and stops is [0, 3].
				stops.add(path.size());
				path.add(to);
			}
			if (!path.isEmpty()) {
				// With no tour points there is no path and no walker, and start does nothing.
				walker = addMarker(path.get(0)[0], path.get(0)[1], "", R.drawable.map_line_walker, null);
			}
		}

		// the path indices of the stops; a new list for each animation
		public ArrayList<Integer> getLinePointIndex() {
			return stops;
		}

		// where the walker is on the path
		public int getSpotIndex() {
			return index;
		}

		public void jumpToNextForApp() {
			// A jump does not halt a running walk; it carries on from the new index.
			for (int stop : stops) {
				if (stop > index) {
					moveTo(stop);
					mAction.footAnimEvent(2);
					return;
				}
			}
		}

		public void jumpToLastForApp() {
			for (int i = stops.size() - 1; i >= 0; i--) {
				// Worked: with stops [0, 3, 10], index 5 goes back to 3, and index 3 goes back to
				// 0.
				if (stops.get(i) < index) {
					moveTo(stops.get(i));
					mAction.footAnimEvent(2);
					return;
				}
			}
		}

		// from where the walker is; from the start again once it was at the end
		void start() {
			if (path.isEmpty() || running) {
				return;
			}
			// An index on the last point means the walk has ended, so it starts over from the
			// first point.
			if (index >= path.size() - 1) {
				moveTo(0);
			}
			running = true;
			mAction.footAnimEvent(1);
			// The first step comes after one interval, not at once.
			handler.postDelayed(this, STEP_MILLIS);
		}

		void stop() {
			running = false;
			// Removing the callback drops a step already queued, and running false makes any step
			// that still runs return at once.
			handler.removeCallbacks(this);
		}

		void clear() {
			stop();
			if (walker != null) {
				removeMarker(walker);
				walker = null;
			}
			path = new ArrayList<double[]>();
			stops = new ArrayList<Integer>();
			index = 0;
		}

		@Override
		public void run() {
			if (!running) {
				return;
			}
			// Worked: stops [0, 3, 10], speed 5, 11 path points: from 0 the step is cut short at
			// stop 3, then goes from 3 to 8, then from 8 to 10, the last point, where the walk
			// ends and 3 is reported.
			int next = Math.min(index + speed, path.size() - 1);
			for (int stop : stops) {
				if (stop > index && stop <= next) {
					next = stop;
					break;
				}
			}
			moveTo(next);
			// A step can also land on a stop by speed alone, and that stop is reported as well.
			if (stops.contains(next)) {
				mAction.footAnimEvent(2);
			}
			if (next >= path.size() - 1) {
				running = false;
				mAction.footAnimEvent(3);
			} else {
				handler.postDelayed(this, STEP_MILLIS);
			}
		}

		private void moveTo(int i) {
			index = i;
			double[] p = path.get(i);
			setMarkerPosition(walker, p[0], p[1]);
			moveCamera(p[0], p[1], (float) getCamera()[2]);
		}
	}

	// ---- points

	private static String key(String spotId) {
		// Null becomes "", and lower case makes ids match whatever case callers use.
		return spotId == null ? "" : spotId.toLowerCase();
	}

	// where the map draws a GPS point
	private static double[] mapPoint(double lat, double lng) {
		GeoCoordinate c = GeoCoordinate.autoConvertCoord(lat, lng);
		return new double[] { c.getLatitude(), c.getLongitude() };
	}

	// the GPS point the map draws here: the offset is small and smooth, so one step back is metres
	// close
	private static GeoCoordinate gpsPoint(double lat, double lng) {
		GeoCoordinate c = GeoCoordinate.autoConvertCoord(lat, lng);
		// If converting adds an offset to a point, this subtracts the offset found at the map
		// point itself, so the error is only how much the offset changes across that short
		// distance.
		return new GeoCoordinate(2 * lat - c.getLatitude(), 2 * lng - c.getLongitude());
	}
}
