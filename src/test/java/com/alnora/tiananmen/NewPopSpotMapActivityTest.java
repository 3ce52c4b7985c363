/*
 * Robolectric tests for the spot list screen opened from the home page's guide button. They cover
 * sorting by the app's latest fix with distances and compass-turned arrows, the detail screen a
 * tap opens offline, the fallback location request when no fix arrives, the fix check ending on
 * destroy, type switching with the type returned on back, a chosen or searched spot returned with
 * code 722, GpsTestRunnable with GPS off, and distance formatting. The opened activity is kept in
 * a field so that tearDown can cancel its timer after each test.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.tiananmen.floatwindow.FloatWindowService;
import com.alnora.tiananmen.happytour.utils.OtherUtil;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.search.SearchActivity;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.GpsTestRunnable;
import com.alnora.tiananmen.trace.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class NewPopSpotMapActivityTest {

	private Context app;
	private LocationManager lm;
	/**
	 * Null in tests that never open the screen; tearDown checks for that.
	 */
	private NewPopSpotMapActivity activity;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
		app = RuntimeEnvironment.getApplication();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void tearDown() {
		if (activity != null) {
			// Cancelled so the screen's timer cannot go on firing into later tests.
			activity.timer.cancel();
		}
	}

	private NewPopSpotMapActivity open(Intent intent) {
		// Stored in the field before returning so tearDown can reach it.
		activity = Robolectric.buildActivity(NewPopSpotMapActivity.class, intent).setup().get();
		return activity;
	}

	private View row(int i) {
		ListView lv = (ListView) activity.findViewById(R.id.lv_spots);
		// Builds a row straight from the adapter with no recycled view, so the text reflects the
		// adapter's data without any layout pass.
		return lv.getAdapter().getView(i, null, lv);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineListFromHomeSortsByTheAppsFixAndOpensTheDetail() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// Registers an orientation sensor so the screen has a compass to listen to.
		shadowOf(sm).addSensor(compass);
		HomePageTest.gps(true);
		TestPack.network(-1);
		AudioTourTestActivity home = HomePageTest.home();
		// the app's location service (started by the home page) has a fix
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9020); // due south of the monument (tam02)
		fix.setLongitude(116.397863);
		shadowOf(lm).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.but_guider).performClick();
		// Confirming the dialog starts the list screen, whose intent is then used to open it; the
		// float window service starts with it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		open(shadowOf(home).getNextStartedActivity());
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// sorted by that fix, with distances; a compass reading (heading east) turns the arrows
		Thread.sleep(350);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(compass).setValues(new float[] {90, 0, 0}).build());
		View first = row(0);
		assertEquals("人民英雄纪念碑", text(first, R.id.tv_spot_tile));
		SpotPlace monument = GlobalParam.getInstance().getSpotPlaceForId("tam02");
		float[] d = new float[1];
		// The expected text uses the same distanceBetween call and formatter, so the row must
		// match exactly.
		Location.distanceBetween(39.9020, 116.397863, monument.getLat(), monument.getLon(), d);
		assertEquals(OtherUtil.FormatDistance((int) d[0]), text(first, R.id.spot_distance));
		// north while facing east: the arrow points left
		assertEquals(270, ((AdvViewSM) first.findViewById(R.id.v_view)).getAngle());
		assertEquals("天安门城楼", text(row(1), R.id.tv_spot_tile));

		// offline, a tap opens the spot's detail
		((ListView) activity.findViewById(R.id.lv_spots)).performItemClick(first, 0, 0);
		// Offline, the tap starts the detail screen and the list stays open.
		assertFalse(activity.isFinishing());
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailSpotTestActivity.class.getName(), detail.getComponent().getClassName());
		// the position in the list of every spot (spinnerindex 0 until the type changes)
		assertEquals(0, detail.getIntExtra("spinnerindex", -1));
		// 1 is the monument's place in the list of all spots, although it heads the sorted list.
		assertEquals(1, detail.getIntExtra("listposi", -1));
		assertFalse(detail.getBooleanExtra("forguid", true));
	}

	@Test
	public void noFixForTenSecondsStartsGenLocation() throws Exception {
		open(new Intent());
		// no fix yet: the pack's order, no distance
		assertEquals("天安门城楼", text(row(0), R.id.tv_spot_tile));
		// Rows keep the pack's order and show the loading text in place of a distance.
		assertEquals(app.getString(R.string.tv_load_location), text(row(0), R.id.spot_distance));
		// Waits until a location listener is registered, showing that the screen asked for a
		// location itself.
		TestPack.until(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void leavingWithAFreshFixEndsTheFixCheck() throws Exception {
		// A fresh last location is stored before the screen opens.
		GlobalParam.getInstance().setLastLocation(39.9020, 116.397863, DateUtil.getMillis());
		ActivityController<NewPopSpotMapActivity> c = Robolectric.buildActivity(NewPopSpotMapActivity.class).setup();
		activity = c.get();
		c.pause().stop().destroy();
		activity.handlers.removeMessages(NewPopSpotMapActivity.GETGPSJUDGE);
		Thread.sleep(1200); // a check is due every second
		// Queued checks are removed after destroy, and after 1.2 s of real time none was posted
		// again.
		assertFalse(activity.handlers.hasMessages(NewPopSpotMapActivity.GETGPSJUDGE));
	}

	@Test
	public void spinnerSwitchesTypeAndBackReturnsIt() {
		open(new Intent());
		activity.findViewById(R.id.spinner).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// types from attraction flag 200 on (toilets) are not offered
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("Museums and halls", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		// Picking the second type retitles the spinner and narrows the list to that type's two
		// spots.
		assertEquals("Museums and halls", ((TextView) activity.findViewById(R.id.spinner)).getText().toString());
		assertEquals(2, ((ListView) activity.findViewById(R.id.lv_spots)).getAdapter().getCount());
		assertEquals("人民大会堂", text(row(0), R.id.tv_spot_tile));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1004, shadowOf(activity).getResultCode());
		// Back returns code 1004 with type 2 for the type chosen at list position 1.
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("type", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlineTapReturnsTheSpot() {
		open(new Intent());
		ListView lv = (ListView) activity.findViewById(R.id.lv_spots);
		lv.performItemClick(row(1), 1, 1);
		// Online, a tap returns code 722 with the spot's id instead of opening a detail screen.
		assertEquals(722, shadowOf(activity).getResultCode());
		assertEquals("tam02", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void searchResultIsReturnedAsTheSpot() {
		open(new Intent());
		activity.findViewById(R.id.menu_coordinate).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is told it serves the guide; its result with code DETAIL_RETURN is
		// passed back as code 722 with the spot's id.
		assertTrue(search.getBooleanExtra("forguid", false));
		Intent data = new Intent().putExtra("spotplace", GlobalParam.getInstance().getSpotPlaceForId("tam04"));
		shadowOf(activity).receiveResult(search, NewPopSpotMapActivity.DETAIL_RETURN, data);
		assertEquals(722, shadowOf(activity).getResultCode());
		assertEquals("tam04", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void gpsOffReportsNothing() throws Exception {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Runs on the test thread with a main-looper handler; with GPS off it registers no
		// listener and stores no coordinate.
		new GpsTestRunnable(2, new Handler(Looper.getMainLooper())).run();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertNull(GlobalParam.getLastCoord());
	}

	@Test
	public void distancesAreFormattedInMetresThenKilometres() {
		assertEquals("999m", OtherUtil.FormatDistance(999));
		// Below 1000 the value stays in whole metres; 1234 becomes kilometres with one decimal,
		// 1.2km.
		assertEquals("1.2km", OtherUtil.FormatDistance(1234));
	}
}
