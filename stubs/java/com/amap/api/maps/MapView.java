package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for AMap's (Gaode) MapView, which this project cannot have: an empty view holding its
 * map object. As with the SDK, the screen forwards its saved state to onCreate and
 * onSaveInstanceState; the camera is what is kept. The screen also forwards onResume, onPause and
 * onDestroy, which start, stop and release the SDK's rendering; here they only set the state.
 */
public class MapView extends FrameLayout {

	private static final String CAMERA_KEY = "com.amap.api.maps.camera";

	private final AMap map = new AMap();

	// "created", then "resumed", "paused" or "destroyed" as the screen forwards its lifecycle
	private String state = "created";

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
		if (camera != null) {
			map.moveCamera(camera[0], camera[1], (float) camera[2]);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putDoubleArray(CAMERA_KEY, new double[] { map.getCameraLatitude(), map.getCameraLongitude(),
				map.getCameraZoom() });
	}

	public void onResume() {
		state = "resumed";
	}

	public void onPause() {
		state = "paused";
	}

	public void onDestroy() {
		state = "destroyed";
	}

	public String getState() {
		return state;
	}

	// the map takes every touch, as the real one does, and tells its touch listener
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		map.touch(event);
		return true;
	}

	public AMap getMap() {
		return map;
	}
}
