/*
 * Turns an arrow view toward a chosen spot and writes the distance to it into a text view. After
 * start(), every location broadcast and every orientation sensor change calls update. update reads
 * the last coordinate from GlobalParam, measures the distance and bearing to the spot, and
 * subtracts the phone's heading from that bearing.
 */
package com.alnora.tiananmen.happytour.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;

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

	// shows the distance in metres, for example "350m" or "1.2km", in the text template when set
	public void setDistance(int metres) {
		String distance = OtherUtil.FormatDistance(metres);
		txSpotdistance.setText(txtTemplate == null ? distance : String.format(txtTemplate, distance));
	}

	// ---- following the spot by itself (start) ----

	private String txtTemplate;
	private SpotPlace spotPlace;

	// degrees clockwise from north that the top of the screen faces
	private float heading = 0;

	// the distance text: a template whose %s is the distance
	public void setTxtTemplate(String template) {
		txtTemplate = template;
	}

	// the spot to point at; null points nowhere
	public void setSpotPlace(SpotPlace spot) {
		spotPlace = spot;
	}

	// from now on follows the location fixes (the broadcast named after the package) and the
	// phone's heading
	public void start() {
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				update();
			}
		}, new IntentFilter(context.getPackageName()));
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			sm.registerListener(new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// values[0] of the orientation sensor is the azimuth, in degrees clockwise
					// from north.
					heading = event.values[0];
					update();
				}

				@Override
				public void onAccuracyChanged(Sensor s, int accuracy) {
				}
			}, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		// Draws once straight away, so the arrow and distance show before any broadcast or sensor
		// change arrives.
		update();
	}

	// points at the spot and shows the distance to it, once there is a fix
	private void update() {
		GeoCoordinate here = GlobalParam.getLastCoord();
		if (spotPlace == null || here == null) {
			return;
		}
		float[] results = new float[2];
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), spotPlace.getLat(), spotPlace.getLon(), results);
		// results[0] is the distance in metres and results[1] the initial bearing in degrees from
		// north. Subtracting the heading turns it into screen degrees: bearing 90 with heading 30
		// gives 60, and a negative result such as -40 still rotates correctly.
		adjustArrow(Math.round(results[1] - heading));
		setDistance(Math.round(results[0]));
	}
}
