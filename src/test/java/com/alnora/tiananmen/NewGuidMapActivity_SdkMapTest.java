/*
 * Robolectric tests that drive the guide map screen from start to finish. They cover a tour on the
 * China map with markers, audio and route replay; the Google map that opens when the spots lie
 * outside China and reopens its last camera; location tips; adding spots and notes; type
 * filtering; teardown while playing; the record button; and the China rectangles. The helpers fake
 * the timing the screen needs: open() lets the delayed map layout run, and fix() spaces GPS fixes
 * past the one-second request interval. State is read back through the shared singletons
 * GlobalParam, TraceCollection and RingPlayer, so tests reset GlobalParam when they need a fresh
 * load.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.Rectangle;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.trace.TracePoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Job 7: the guide map on a map SDK, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class NewGuidMapActivity_SdkMapTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the pack that TestPack.install
		// provides; the spot ids such as "tam01" used below are looked up in it.
		TestPack.install();
	}

	private static LocationManager lm() {
		// Fetched from the application on each call, so the shadow acts on the same system service
		// the activity registers its listeners with.
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	// a GPS fix, a second after the last one (the location service asks for one a second)
	private static void fix(double lat, double lng, float accuracy) {
		// Idling 1100 ms rather than 1000 puts each fix strictly past the previous one's interval,
		// and it also runs any main-thread tasks that fall due in that time.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		// Both the wall clock and elapsed realtime are stamped, so an age check on either clock
		// sees a fix made just now.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm()).simulateLocation(l);
		// Listeners run on the main looper, so this idle lets the screen handle the fix before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static NewGuidMapActivity_SdkMap open() {
		NewGuidMapActivity_SdkMap a = Robolectric.buildActivity(NewGuidMapActivity_SdkMap.class).setup().get();
		// the map layout comes 400 ms after the screen shows
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return a;
	}

	private static void click(NewGuidMapActivity_SdkMap a, int id) {
		// Fails the test if the control is disabled, so a click never passes on a button the user
		// could not press.
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void more(NewGuidMapActivity_SdkMap a, int row) {
		((ListView) a.findViewById(R.id.icon_spinner_list)).performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
	}

	private static TraceLine line() {
		// Today's last trace line, created if absent; notes and the footprint extra are checked
		// against it.
		return TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate();
	}

	private static Intent note(NewGuidMapActivity_SdkMap a, String text) {
		a.findViewById(R.id.imageview_plus).performClick();
		ShadowLooper.idleMainLooper();
		((ViewGroup) a.findViewById(R.id.menus_wrapper)).getChildAt(0).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		TraceAction action = new TraceAction();
		action.setTimeStamp(System.currentTimeMillis());
		action.setActionNote(text);
		shadowOf(a).receiveResult(started, 2000, new Intent().putExtra("action", action));
		return started;
	}

	@Test
	public void aVisitorFollowsATourLineListensAndTakesNotes() {
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		String audio = GlobalParam.getInstance().getSpotPlaceForId("tam01").getSpotAudioPath();
		// Registers a 4000 ms clip for the first spot's audio, so after 5 s of idling playback has
		// ended and the time shows 00:04.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
		GlobalParam.getInstance().setLastTourLineIndex(0); // chosen in the tour line list
		NewGuidMapActivity_SdkMap a = open();
		AMap map = ((MapView) a.findViewById(R.id.amap)).getMap();
		// Five spot markers appear; the fifth carries the facility icon, and the single polyline
		// is the chosen tour line.
		assertEquals(5, map.getMapScreenMarkers().size());
		AMap.Marker gate = map.getMapScreenMarkers().get(0);
		assertEquals(R.drawable.map_spot_facility, map.getMapScreenMarkers().get(4).getIcon());
		assertEquals(1, map.getPolylines().size());

		// A fix with 8 m accuracy draws one accuracy circle and reveals the plus button.
		fix(39.9087, 116.3975, 8);
		assertEquals(1, map.getCircles().size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageview_plus).getVisibility());

		map.clickMarker(gate);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, a.findViewById(R.id.showtop_spotdisplay).getVisibility());
		assertEquals("天安门城楼", ((TextView) a.findViewById(R.id.play_spotname)).getText().toString());
		click(a, R.id.btn_rg_play);
		// Playing sets the shared player to state 1 and swaps the tapped marker to the playing
		// icon.
		assertEquals(1, RingPlayer.getShareRingPlayer().state());
		assertEquals(R.drawable.map_spot_playing, gate.getIcon());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(a.topaudioplay);
		assertEquals("00:04", ((TextView) a.findViewById(R.id.play_audiotime)).getText().toString());

		// the controls came with the map; the play window hides 6 s after the last touch
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_fullmap).getVisibility());
		// Zeroing the last-touch time makes the last touch look long past, so the CHECKGPS pass
		// applies the 6 s rule and hides the play window.
		a.lastUserTouchTimer = 0;
		a.handler.sendEmptyMessage(NewGuidMapActivity_SdkMap.CHECKGPS);
		ShadowLooper.idleMainLooper();
		click(a, R.id.btn_play_route);
		assertEquals(View.VISIBLE, a.findViewById(R.id.route_layout).getVisibility());
		// The replay stops at the indices 0, 62 and 98 of the trace; play runs to the next stop,
		// 62, and "next" jumps to 98, the last stop, which disables it.
		assertEquals("[0, 62, 98]", a.currentFootIndexList.toString());
		click(a, R.id.forplay);
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS); // 4 points of 10 m each 100 ms
		assertEquals(62, a.currentFootIndex);
		click(a, R.id.forplay_next);
		assertEquals(98, a.currentFootIndex);
		assertFalse(a.findViewById(R.id.forplay_next).isEnabled());
		click(a, R.id.menu_back);
		assertEquals(View.GONE, a.findViewById(R.id.route_layout).getVisibility());

		assertEquals(NoteAddTraceAction.class.getName(), note(a, "red walls").getComponent().getClassName());
		TracePoint last = line().pointList.get(line().pointList.size() - 1);
		assertEquals("red walls", last.actionList.get(0).getActionNote());
		// The second polyline is the visitor's own trace, with one vertex per trace point, so the
		// point added by the note is drawn.
		assertEquals(line().pointList.size(), map.getPolylines().get(1).getPoints().size());

		more(a, 2);
		Intent foot = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowFootPrint.class.getName(), foot.getComponent().getClassName());
		// The footprint screen gets the line's md5 as "linename".
		assertEquals(line().getTraceLineMd5(), foot.getStringExtra("linename"));
	}

	@Test
	public void outsideChinaGoogleMapOpensWhereItWasLeft() throws Exception {
		File spots = new File(DefinitionAdv.SUMMERPALACE_SPOTS_FILE);
		String xml = new String(Files.readAllBytes(spots.toPath()), "UTF-8");
		// Rewrites every coordinate starting 116. or 39. to 2. or 48., moving all spots outside
		// the China rectangles so the screen builds a Google map.
		Files.write(spots.toPath(), xml.replace(">116.", ">2.").replace(">39.", ">48.").getBytes("UTF-8"));
		// Clears the GlobalParam singleton so it reloads the rewritten spot file.
		TestPack.reset(GlobalParam.class, "instance");
		GlobalParam.getInstance().setLastTourLineIndex(1);
		NewGuidMapActivity_SdkMap a = open();
		assertEquals(1, GlobalParam.getInstance().getLastTourLineIndex()); // the spinner keeps it
		// No China map view exists; the map lives in the gmap fragment instead.
		assertNull(a.findViewById(R.id.amap));
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		assertEquals(5, map.getMarkers().size());
		fix(48.85, 2.29, 10);
		map.moveCamera(48.9, 2.4, 16f);
		// A back press, down then up, finishes the screen after the camera was moved to 48.9, 2.4
		// at zoom 16.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		TestPack.reset(GlobalParam.class, "instance"); // as a new start
		map = ((SupportMapFragment) open().getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		// The camera comes back exactly, although GlobalParam was cleared, so it is kept beyond
		// that singleton.
		assertEquals(48.9, map.getCameraLatitude(), 1e-9);
		assertEquals(2.4, map.getCameraLongitude(), 1e-9);
		assertEquals(16f, map.getCameraZoom(), 0);
	}

	@Test
	public void locationTipsFollowTheFixesAndGps() {
		NewGuidMapActivity_SdkMap a = open();
		ViewGroup tips = (ViewGroup) a.findViewById(R.id.ll_exception);
		fix(39.9087, 116.3975, 150);
		a.handler.sendEmptyMessage(NewGuidMapActivity_SdkMap.CHECKGPS); // the 1.5 s check
		ShadowLooper.idleMainLooper();
		// A 150 m fix makes the check show the accuracy tip with that number in metres.
		assertEquals("Accuracy now: 150 m", ((TextView) tips.findViewById(R.id.tv_ac)).getText().toString());

		fix(39.9087, 116.3975, 10);
		a.handler.sendEmptyMessage(NewGuidMapActivity_SdkMap.CHECKGPS);
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		// A 10 m fix shows the success text; 3 s later every tip view is removed.
		assertEquals(a.getString(R.string.get_gps_ok_text), ((TextView) tips.findViewById(R.id.tv_gpserror)).getText().toString());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(0, tips.getChildCount());

		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.handler.sendEmptyMessage(NewGuidMapActivity_SdkMap.CHECKGPS);
		ShadowLooper.idleMainLooper();
		tips.findViewById(R.id.btn_setgps).performClick();
		// With GPS off, the tip's button opens the settings for a result; turning GPS back on
		// before returning clears the tips.
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(a).receiveResult(settings, 0, null);
		assertEquals(0, tips.getChildCount());
	}

	@Test
	public void withoutAFixNoSpotIsAddedButNotesAreKept() {
		NewGuidMapActivity_SdkMap a = open();
		more(a, 1);
		// Without a fix, the add-spot row starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		note(a, "no sky");
		// The note is still stored, as the first action of the first trace point.
		assertEquals("no sky", line().pointList.get(0).actionList.get(0).getActionNote());

		// with a fix: asked until "do not ask again" is ticked
		fix(39.9087, 116.3975, 8);
		more(a, 1);
		// Ticking the box in the dialog before going on stops the dialog, so the second request
		// starts the add-spot screen at once.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gotoaddnew).performClick();
		assertEquals(AddNewSpotActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		more(a, 1);
		assertEquals(AddNewSpotActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTypeChooserListsTheTypesWithSpotsAndHidesMarkers() {
		NewGuidMapActivity_SdkMap a = open();
		more(a, 3);
		GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gd_spots);
		// The grid offers only the three types that have spots; choosing the third hides its one
		// marker, leaving four of five.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2); // toilets
		assertEquals(4, ((MapView) a.findViewById(R.id.amap)).getMap().getMapScreenMarkers().size());
	}

	@Test
	public void theChinaMapViewFollowsTheScreenAndLeavingWhilePlayingEndsTheProgressUpdates() {
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		String audio = GlobalParam.getInstance().getSpotPlaceForId("tam01").getSpotAudioPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ActivityController<NewGuidMapActivity_SdkMap> c = Robolectric.buildActivity(NewGuidMapActivity_SdkMap.class).setup();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		NewGuidMapActivity_SdkMap a = c.get();
		// The returned view's state is checked after the activity is destroyed.
		MapView view = SingleSpotWebActivityTest.followingMapView(c);

		view.getMap().clickMarker(view.getMap().getMapScreenMarkers().get(0));
		ShadowLooper.idleMainLooper();
		click(a, R.id.btn_rg_play);
		// The flag is true while the clip plays, which keeps progress updates scheduled until
		// teardown.
		assertTrue(a.topaudioplay);
		c.pause().stop().destroy();
		assertEquals("destroyed", view.getState());
		// After destroy no seek-bar update is still queued on mHandler.
		assertFalse(a.mHandler.hasCallbacks(a.mUpdateSeekBar));
	}

	@Test
	public void aQuickReleaseOfTheRecordButtonTakesNoMicrophone() throws Exception {
		NewGuidMapActivity_SdkMap a = open();
		a.findViewById(R.id.imageview_plus).performClick();
		ShadowLooper.idleMainLooper();
		((ViewGroup) a.findViewById(R.id.menus_wrapper)).getChildAt(2).performClick();
		View button = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.restart);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// An immediate down-then-up on the button leaves no recorder on the screen.
		assertNull(NewGuidMapActivityTest.recorder(a));
	}

	@Test
	public void chinaIsTheMainlandRectangles() {
		// Only the first point, in Beijing, lies inside the rectangles; the island, the southern
		// neighbour and Paris do not.
		assertTrue(Rectangle.IsInsideChina(new GeoCoordinate(39.9, 116.4)));
		assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(25.03, 121.56))); // Taipei
		assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(21.03, 105.85))); // Hanoi
		assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(48.85, 2.35)));
	}
}
