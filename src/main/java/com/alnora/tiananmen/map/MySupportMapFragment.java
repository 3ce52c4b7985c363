/*
 * Wraps Google's map view in a FrameLayout that copies every touch to the registered map layouts
 * before the map handles it. This is how a GoogleMapLayout learns of drags. mTouchView exists only
 * after onCreateView has run, so listeners can be added only after that.
 */
package com.alnora.tiananmen.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's map fragment with its map wrapped in a view that passes every touch on to the map
 * layouts given to it (Google's map tells taps, not drags).
 */
public class MySupportMapFragment extends SupportMapFragment {

	// made with the fragment's view
	public TouchView mTouchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field stays null until this runs, so callers must wait for the fragment's view
		// before calling addListener.
		mTouchView = new TouchView(getActivity());
		// The map view built by the base fragment becomes the only child of the wrapper.
		mTouchView.addView(super.onCreateView(inflater, container, savedInstanceState));
		return mTouchView;
	}

	public class TouchView extends FrameLayout {

		/**
		 * Nothing ever removes a layout, and a layout added twice receives each event twice.
		 */
		private List<AbstractMapLayout> listeners = new ArrayList<AbstractMapLayout>();

		public TouchView(Context context) {
			super(context);
		}

		public void addListener(AbstractMapLayout layout) {
			listeners.add(layout);
		}

		// the map takes every touch, as the real one does
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			for (AbstractMapLayout layout : listeners) {
				layout.onMapTouch(event);
			}
			// The map still gets the event after the listeners do. Returning true whatever the map
			// answered keeps the rest of the gesture coming to this view.
			super.dispatchTouchEvent(event);
			return true;
		}
	}
}
