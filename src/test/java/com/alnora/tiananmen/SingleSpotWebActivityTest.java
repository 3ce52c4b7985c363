/*
 * Opens the single-spot map screen as the home carousel or a plain intent does, and checks the
 * marker, camera, play window and picture pager, playback of the spot's recording, and which map
 * library is chosen by where the spots lie. Every opening first registers the spot's audio with
 * Robolectric's shadow media player and sets the same preference, then idles the main looper past
 * the delayed map layout. The test that needs the activity controller repeats those steps inline.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Job 8: one spot on the map, with its play window and pictures; the map that fits the spots. */
@RunWith(RobolectricTestRunner.class)
public class SingleSpotWebActivityTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	private SingleSpotWebActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSpotWebActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", 1);
		return open(intent);
	}

	private SingleSpotWebActivity open(Intent intent) {
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		// The spot's audio path comes from the id extra; it is given a length of 4000 ms with no
		// preparation delay, so playback starts and ends on the shadow player's clock.
		String audio = GlobalParam.getInstance().getSpotPlaceForId(intent.getStringExtra("id")).getSpotAudioPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
		SingleSpotWebActivity a = Robolectric.buildActivity(SingleSpotWebActivity.class, intent).setup().get();
		// the map layout comes 400 ms after the screen shows
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return a;
	}

	@Test
	public void homeCarouselShowsTheSpotWithItsPlayWindowAndPicturesAndBackReturns20() {
		AudioTourTestActivity home = HomePageTest.home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vppic);
		// Page 2 of the home carousel is the one carrying the gate's map entry.
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		HomePageTest.page(pager, "The Gate of Heavenly Peace on the map").performClick();
		SingleSpotWebActivity a = open(shadowOf(home).getNextStartedActivity());
		AMap map = ((MapView) a.findViewById(R.id.amap)).getMap();
		AMap.Marker gate = null;
		// Markers are told apart by title; on arrival the gate's marker is the selected one.
		for (AMap.Marker m : map.getMapScreenMarkers()) {
			if ("天安门城楼".equals(m.getTitle())) {
				gate = m;
			}
		}
		assertEquals(R.drawable.map_spot_selected, gate.getIcon());
		// The camera is expected on the gate's coordinate as converted by autoConvertCoord, not on
		// the raw value.
		GeoCoordinate shown = GeoCoordinate.autoConvertCoord(39.908692, 116.397477);
		assertEquals(shown.getLatitude(), map.getCameraLatitude(), 1e-9);
		assertEquals(shown.getLongitude(), map.getCameraLongitude(), 1e-9);
		assertEquals(17f, map.getCameraZoom(), 0);

		assertEquals(View.VISIBLE, a.findViewById(R.id.showtop_spotdisplay).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.play_spottext)).getText().toString()
				.startsWith("The Gate of Heavenly Peace"));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vppic)).getAdapter().getCount());

		// the recorded narration plays; when it ends the window is reset
		a.findViewById(R.id.btn_rg_play).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("tam01", MyApp.getInstance().getTtsServcie().spotId);
		// RingPlayer state 1 and topaudioplay mark playback; meanwhile the marker switches to its
		// playing icon.
		assertEquals(1, RingPlayer.getShareRingPlayer().state());
		assertTrue(a.topaudioplay);
		assertEquals(R.drawable.map_spot_playing, gate.getIcon());
		// Five seconds outlasts the registered 4000 ms, so the completion has run by now.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(a.topaudioplay);

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(20, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	// the screen's China map view, seen to follow its resume and pause
	static MapView followingMapView(ActivityController<?> c) {
		MapView view = (MapView) c.get().findViewById(R.id.amap);
		assertEquals("resumed", view.getState());
		// Each state is read straight after the lifecycle call, so the view has to be switched in
		// step with the activity.
		c.pause();
		assertEquals("paused", view.getState());
		c.resume();
		assertEquals("resumed", view.getState());
		return view;
	}

	@Test
	public void theMapViewFollowsTheScreenAndLeavingWhilePlayingEndsTheProgressUpdates() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSpotWebActivity.class);
		intent.putExtra("id", "tam01");
		intent.putExtra("type", 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GlobalParam.getInstance().getSpotPlaceForId("tam01")
				.getSpotAudioPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		// Started through a controller rather than open(), so the test can drive pause, stop and
		// destroy itself.
		ActivityController<SingleSpotWebActivity> c = Robolectric.buildActivity(SingleSpotWebActivity.class, intent).setup();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		SingleSpotWebActivity a = c.get();
		MapView view = followingMapView(c);

		a.findViewById(R.id.btn_rg_play).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.topaudioplay);
		c.pause().stop().destroy();
		assertEquals("destroyed", view.getState());
		// After destroy, no mUpdateSeekBar callback may stay queued on mHandler.
		assertFalse(a.mHandler.hasCallbacks(a.mUpdateSeekBar));
	}

	@Test
	public void theSpotsPlacePicksTheMap() throws Exception {
		// in China: AMap, the spot where AMap draws it (offset)
		SingleSpotWebActivity a = open("tam02");
		assertNull(a.getSupportFragmentManager().findFragmentById(R.id.gmap));
		AMap amap = ((MapView) a.findViewById(R.id.amap)).getMap();
		// AMap's camera sits about 0.0014 north and 0.0062 east of the pack's raw coordinate,
		// checked within 0.0005.
		assertEquals(39.903177 + 0.0014, amap.getCameraLatitude(), 0.0005);
		assertEquals(116.397863 + 0.0062, amap.getCameraLongitude(), 0.0005);

		// the same pack moved to Paris: Google's map, the spot as is
		File spots = new File(DefinitionAdv.SUMMERPALACE_SPOTS_FILE);
		String xml = new String(Files.readAllBytes(spots.toPath()), "UTF-8");
		// Rewrites the numbers in the spots file: a value starting ">39." becomes ">48." and one
		// starting ">116." becomes ">2.", so 39.903177, 116.397863 turns into 48.903177, 2.397863.
		Files.write(spots.toPath(), xml.replace(">116.", ">2.").replace(">39.", ">48.").getBytes("UTF-8"));
		// GlobalParam is cleared so the rewritten file is read again by the next getInstance.
		TestPack.reset(GlobalParam.class, "instance");
		a = open("tam02");
		// Outside China the AMap view is not in the layout at all, and Google's map shows the raw
		// coordinate exactly, with one marker for each of the 5 spots.
		assertNull(a.findViewById(R.id.amap));
		GoogleMap gmap = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		assertEquals(48.903177, gmap.getCameraLatitude(), 1e-9);
		assertEquals(2.397863, gmap.getCameraLongitude(), 1e-9);
		assertEquals(5, gmap.getMarkers().size());
	}
}
