package com.amap.api.maps;

/**
 * Stand-in for AMap's (Gaode) UiSettings, which this project cannot have: the map stand-in
 * has no gestures or controls, so the settings change nothing.
 */
public class UiSettings {

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
