package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (Android API v2), which this project cannot have: the map
 * stand-in has no gestures or controls, so the settings change nothing.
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
