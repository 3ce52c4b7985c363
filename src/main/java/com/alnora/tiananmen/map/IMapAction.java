/*
 * Contract between a map layout and the screen hosting it. The getters supply the starting camera
 * and the view to open on, which spots, tour line and footprint line to draw, and whether marker
 * taps are passed on. The void methods report back camera values, map moves, taps and animation
 * events.
 */
package com.alnora.tiananmen.map;

import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.trace.TraceLine;

import java.util.List;

/**
 * What a map layout asks of the screen that shows it, and tells it. Coordinates the screen gives
 * (getLastCoord) are already map coordinates; those it is sent are as the GPS gives them.
 */
public interface IMapAction {

	// where the camera starts, at getMapZoom(); null when the screen has no such point
	GeoCoordinate getLastCoord();

	/**
	 * The zoom level that goes with getLastCoord() for the starting camera.
	 */
	float getMapZoom();

	// true when getLastCoord() is a map centre kept from before, which the camera starts at
	boolean isCache();

	String getCacheParam();

	// the spot whose marker starts selected, or null
	String getSelectSpotId();

	boolean isLineAnimate();

	// whether the spots have markers
	boolean isShowSpot();

	// the first view: 100 all spots, 101 getLastCoord(), 102 the tour line, 104 my position
	int getInitMapType();

	/**
	 * Takes a status flag and answers with a flag of its own.
	 */
	boolean btnChange(boolean status);

	// the names of the spots of the tour line, in order, or null
	List<String> getCurrentRouteList();

	boolean isDrawTourLine();

	// the footprint line drawn on the map, or null
	TraceLine getTraceLine();

	// the camera, answering AbstractMapLayout.getLastMapParam()
	void sendMapParam(float zoom, double lat, double lng);

	// the map centre after the user moved the map
	void sendMapCenter(double lat, double lng);

	// a tap on the map outside the markers
	void mapOnClick();

	// a tap on a spot's marker: the SpotPlace
	void markerClick(Object obj);

	boolean isSnapsshot();

	int getTemplateType();

	// whether taps on markers are passed on
	boolean isMarkerClick();

	/**
	 * Called with a status flag; nothing is returned.
	 */
	void RangeChange(boolean status);

	// the line animation and the map tell: 1 it moves, 2 it is at a stop (getSpotIndex), 3 it
	// reached the end, 4 the user drags the map, 1999 the map is ready
	void footAnimEvent(int eventCode);
}
