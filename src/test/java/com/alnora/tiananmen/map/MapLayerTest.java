/*
 * Checks GaodeMapLayout and GeoCoordinate against an AMap that records markers, polylines, circles
 * and the camera. Host stands in for the screen that owns the map: it answers IMapAction with
 * fixed settings and records the clicked object, the footAnimEvent codes and the last sendMapParam
 * values. Each test builds a layout and idles the main looper once, after which the map has
 * reported loading and the layout has drawn.
 */
package com.alnora.tiananmen.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.alnora.tiananmen.R;
import com.alnora.tiananmen.TestPack;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.trace.TraceLine;
import com.amap.api.maps.AMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the maps rest on: which map and where it draws, the spots' markers, the tour line. */
@RunWith(RobolectricTestRunner.class)
public class MapLayerTest {

	// a screen showing the map: all spots, the tour line it is given
	static class Host extends ContextWrapper implements IMapAction {
		/**
		 * Spot names for the tour line; null unless a test sets it.
		 */
		List<String> route;
		/**
		 * Returned by isMarkerClick; clearing it stops taps on markers from reaching markerClick.
		 */
		boolean markerClicks = true;
		Object clicked;
		List<Integer> events = new ArrayList<Integer>();
		/**
		 * Zoom, latitude and longitude from the last sendMapParam call.
		 */
		double[] param;

		Host() {
			super(RuntimeEnvironment.getApplication());
		}

		public GeoCoordinate getLastCoord() { return null; }
		public float getMapZoom() { return 17f; }
		public boolean isCache() { return false; }
		public String getCacheParam() { return null; }
		public String getSelectSpotId() { return null; }
		public boolean isLineAnimate() { return false; }
		public boolean isShowSpot() { return true; }
		public int getInitMapType() { return 100; }
		public boolean btnChange(boolean status) { return false; }
		public List<String> getCurrentRouteList() { return route; }
		public boolean isDrawTourLine() { return true; }
		public TraceLine getTraceLine() { return null; }
		public void sendMapParam(float zoom, double lat, double lng) { param = new double[] { zoom, lat, lng }; }
		public void sendMapCenter(double lat, double lng) { }
		public void mapOnClick() { }
		public void markerClick(Object obj) { clicked = obj; }
		public boolean isSnapsshot() { return false; }
		public int getTemplateType() { return 1; }
		public boolean isMarkerClick() { return markerClicks; }
		public void RangeChange(boolean status) { }
		public void footAnimEvent(int eventCode) { events.add(eventCode); }
	}

	private final AMap map = new AMap();
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	private AMap.Marker marker(String title) {
		for (AMap.Marker m : map.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void chinaOffsetAndTheChinaCheck() throws Exception {
		// A point in China is shifted, by about -0.0021 in latitude and +0.0043 in longitude here,
		// while a point outside it is returned unchanged, hence the zero tolerance.
		GeoCoordinate c = GeoCoordinate.autoConvertCoord(31.1774276, 121.5272106);
		assertEquals(31.17530398364597, c.getLatitude(), 1e-9);
		assertEquals(121.531541859215, c.getLongitude(), 1e-9);
		c = GeoCoordinate.autoConvertCoord(48.8584, 2.2945);
		assertEquals(48.8584, c.getLatitude(), 0);
		assertEquals(2.2945, c.getLongitude(), 0);

		// The pack's spots lie in China.
		assertTrue(GlobalParam.getInstance().checkSpotIsChina(false));
		// no spots: the last fix tells; with no fix either, the caller's answer
		Files.write(new File(DefinitionAdv.SUMMERPALACE_SPOTS_FILE).toPath(), "<Spots/>".getBytes("UTF-8"));
		TestPack.reset(GlobalParam.class, "instance");
		GlobalParam gp = GlobalParam.getInstance();
		assertFalse(gp.checkSpotIsChina(false));
		assertTrue(gp.checkSpotIsChina());
		gp.setLastLocation(48.8584, 2.2945, 1000);
		assertFalse(gp.checkSpotIsChina());
	}

	@Test
	public void spotsShowByTypeAndATapSelectsAndPassesTheSpot() {
		// Storing false under key "2" in "cheselected" hides that spot type, so only 3 markers are
		// drawn and 国家博物馆 (tam04) is left out.
		RuntimeEnvironment.getApplication().getSharedPreferences("cheselected", 0).edit().putBoolean("2", false)
				.commit();
		GaodeMapLayout layout = new GaodeMapLayout(map, host);
		ShadowLooper.idleMainLooper(); // the map tells it has loaded
		assertEquals(3, map.getMapScreenMarkers().size());
		assertNull(marker("国家博物馆"));
		assertEquals(R.drawable.map_spot_facility, marker("Toilet").getIcon());
		assertEquals(Arrays.asList(1999), host.events);

		// A tap passes the marker's SpotPlace to markerClick and gives the marker the selected
		// icon.
		map.clickMarker(marker("天安门城楼"));
		assertEquals("tam01", ((SpotPlace) host.clicked).getFoldername());
		assertEquals(R.drawable.map_spot_selected, marker("天安门城楼").getIcon());
		// a spot of a hidden type shows when selected
		layout.selectPoi("tam04");
		assertEquals(R.drawable.map_spot_selected, marker("国家博物馆").getIcon());
		assertEquals(R.drawable.map_spot_normal, marker("天安门城楼").getIcon());

		host.markerClicks = false;
		host.clicked = null;
		map.clickMarker(marker("天安门城楼"));
		assertNull(host.clicked);
	}

	@Test
	public void theTourLineAnimationHaltsAtEachSpotAndEnds() {
		host.route = Arrays.asList("天安门城楼", "人民英雄纪念碑", "人民大会堂");
		GaodeMapLayout layout = new GaodeMapLayout(map, host);
		ShadowLooper.idleMainLooper(); // the map tells it has loaded
		// The route's three spot names become three polyline points.
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		layout.initMaplineAnim(4);
		// One stop index for each route spot, starting at 0; jumping forward and back moves
		// between these stops.
		List<Integer> stops = layout.mMapLineAnim.getLinePointIndex();
		assertEquals(3, stops.size());
		assertEquals(0, (int) stops.get(0));
		layout.mMapLineAnim.jumpToNextForApp();
		assertEquals(stops.get(1), (Integer) layout.mMapLineAnim.getSpotIndex());
		layout.mMapLineAnim.jumpToLastForApp();
		assertEquals(0, layout.mMapLineAnim.getSpotIndex());

		host.events.clear();
		layout.startLineAnimateForApp();
		// A minute of looper time runs the animation to the last stop: the event codes begin with
		// 1, end with 3 and include 2 twice.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals(stops.get(2), (Integer) layout.mMapLineAnim.getSpotIndex());
		assertEquals(Arrays.asList(1, 3), Arrays.asList(host.events.get(0), host.events.get(host.events.size() - 1)));
		assertEquals(2, Collections.frequency(host.events, 2));
		// The camera ends on the last route spot's converted coordinate, so the expected latitude
		// is converted too.
		GeoCoordinate hall = GeoCoordinate.autoConvertCoord(39.903347, 116.393735);
		assertEquals(hall.getLatitude(), map.getCameraLatitude(), 1e-9);
	}

	@Test
	public void myPositionAndTheCameraGoBackAsGpsPoints() {
		GaodeMapLayout layout = new GaodeMapLayout(map, host);
		ShadowLooper.idleMainLooper(); // the map tells it has loaded
		// The accuracy circle takes the radius of 25, and the position marker, the one with an
		// empty title, takes the angle from setMyAngle.
		layout.initLatlng(39.9087, 116.3975, 25);
		assertEquals(25, map.getCircles().get(0).getRadius(), 0);
		layout.setMyAngle(90);
		assertEquals(90, marker("").getRotateAngle(), 0);

		GlobalParam.getInstance().setLastLocation(39.9087, 116.3975, 1000);
		layout.changePoint(104);
		// getLastMapParam sends zoom, latitude and longitude back through sendMapParam, and they
		// match the fix within 1e-6, so the layout undoes the China shift before reporting.
		layout.getLastMapParam();
		assertEquals(39.9087, host.param[1], 1e-6);
		assertEquals(116.3975, host.param[2], 1e-6);
	}
}
