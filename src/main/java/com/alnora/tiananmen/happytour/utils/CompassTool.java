package com.alnora.tiananmen.happytour.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Points an arrow at a spot and shows the distance to it. The caller sets arrowView and
 * txSpotdistance before use.
 */
public class CompassTool {

	private Context context;

	// the arrow; 0 degrees points to the top of the screen
	public ImageView arrowView;

	// the distance text
	public TextView txSpotdistance;

	public CompassTool(Context context) {
		this.context = context;
	}

	// turns the arrow to deg degrees clockwise from the top of the screen
	public void adjustArrow(int deg) {
		arrowView.setRotation(deg);
	}

	// shows the distance in metres, for example "350m" or "1.2km"
	public void setDistance(int metres) {
		txSpotdistance.setText(OtherUtil.FormatDistance(metres));
	}
}
