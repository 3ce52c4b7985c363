/*
 * Drives the offline tour-line map page through the JavaScript bridge that the activity registers
 * as "Android". Its methods are called by reflection as the page's script would call them, and the
 * javascript: URLs the activity loads into the WebView are read back. The stored line index picks
 * the route, so open() saves it before the screen starts. Two tests run once for each of the two
 * activity classes and reset the pack by hand between them. Narration uses the shadow media player
 * with registered lengths, and idling the looper past those lengths completes playback.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.service.GlobalParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.ContentServer;

/** Job 9: the stored tour line on the offline map page; steps between its stops, narration, switching lines. */
@RunWith(RobolectricTestRunner.class)
public class TourLineMapActivityTest {

	/**
	 * The offline page in the pack's resource folder, which every screen here loads first.
	 */
	private static final String PAGE = "file:///" + DefinitionAdv.getResourcefolder() + DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	// the line stored as TourLineActivity stores it, then the map screen
	private static Activity open(Class<? extends Activity> c, int line) {
		GlobalParam.getInstance().setLastTourLineIndex(line);
		GlobalParam.getInstance().SaveObjectData();
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static WebView web(Activity a) {
		// The WebView is the first child of the webview container, not the container itself.
		return (WebView) ((ViewGroup) a.findViewById(R.id.webview)).getChildAt(0);
	}

	// a bridge call as the page's script makes it
	private static Object call(Activity a, String name, Object... args) throws Exception {
		// Invokes the first public method with that name, whatever its parameter types, so
		// overloaded bridge methods are not told apart; an unknown name throws
		// NoSuchMethodException.
		Object bridge = shadowOf(web(a)).getJavascriptInterface("Android");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	// the title and stop ids of the line the page draws
	private static String line(Activity a) throws Exception {
		// The route JSON's title followed by the "id" of each entry in its "Info" array, joined by
		// spaces, e.g. "Museum line tam04 tam02".
		JSONObject json = new JSONObject((String) call(a, "getCurrentRouteJson"));
		JSONArray stops = json.getJSONArray("Info");
		String s = json.getString("title");
		for (int i = 0; i < stops.length(); i++) {
			s += " " + stops.getJSONObject(i).getString("id");
		}
		return s;
	}

	// the page reports stop index; the step buttons' states
	private static String reportStop(Activity a, int index) throws Exception {
		call(a, "sendPlayFootIndex", index);
		// Read as "last next", e.g. "false true" at the first stop.
		return a.findViewById(R.id.forplay_last).isEnabled() + " " + a.findViewById(R.id.forplay_next).isEnabled();
	}

	@Test
	public void storedLineLoadsAndStepsBetweenItsStops() throws Exception {
		for (Class<? extends Activity> c : new Class[] {TourLineMapActivity.class, TourLineMapActivity_SdkMap.class}) {
			// Called again because @Before runs once per test, and each activity class needs a
			// fresh pack.
			setUp();
			Activity a = open(c, 1);
			assertEquals(PAGE, shadowOf(web(a)).getLastLoadedUrl());
			assertEquals("Museum line tam04 tam02", line(a));
			// getSpotInfo lists all 5 spots, not just the line's stops.
			assertEquals(5, new JSONObject((String) call(a, "getSpotInfo")).getJSONArray("Info").length());

			call(a, "pageLoadFinish");
			// The bar with the step buttons shows once the page reports it has loaded.
			assertTrue(a.findViewById(R.id.botton_bt).isShown());
			assertEquals("false true", reportStop(a, 0));
			a.findViewById(R.id.forplay_next).performClick();
			// The step reaches the page after a delay, which the 400 ms idle covers; its two
			// arguments are the stop left and the stop reached.
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
			assertEquals("javascript:lineTest.changePointPlay(0,1)", shadowOf(web(a)).getLastLoadedUrl());
			// the last of the line's two stops
			assertEquals("true false", reportStop(a, 1));
			a.findViewById(R.id.forplay_last).performClick();
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
			assertEquals("javascript:lineTest.changePointPlay(1,0)", shadowOf(web(a)).getLastLoadedUrl());
		}
	}

	@Test
	public void stopNarratesItsRecordingElseTheContentServersFile() throws Exception {
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		// the start prompt, due once by its marker
		File marker = new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
		File prompt = new File(DefinitionAdv.getResourcefolder() + "/raw/analog_start.mp3");
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		prompt.getParentFile().mkdirs();
		Files.copy(new File("stubs/pack/tiananmen/spots/tam01/brief.mp3").toPath(), prompt.toPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prompt.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		// The prompt plays on opening, and the marker is then deleted.
		Activity a = open(TourLineMapActivity.class, 0);
		assertEquals(prompt.getPath(), RingPlayer.getShareRingPlayer().currentPlayPath);
		assertFalse(marker.exists());
		String path = GlobalParam.getInstance().getSpotPlaceForId("tam01").getSpotAudioPath();
		// While the spot's recording is on disk, the bridge hands back its local path.
		assertEquals(path, call(a, "getSpotAudioPath", "tam01"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
		assertEquals(path, call(a, "audioStart", "tam01", true));
		// Five seconds outlasts the 4000 ms recording, so the page is told that playback finished,
		// with the path as argument.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("javascript:lineTest.autoPlayFinish('" + path + "')", shadowOf(web(a)).getLastLoadedUrl());

		new File(path).delete();
		// With the file gone, the bridge falls back to a URL on the content server, and an unknown
		// spot id gets an empty string.
		String url = (String) call(a, "getSpotAudioPath", "tam01");
		assertEquals("http://tour.example/tiananmen/spots/tam01/brief.mp3", url);
		assertEquals("", call(a, "getSpotAudioPath", "nosuchspot"));
		// The URL is checked by downloading it through a content server on the same pack; the byte
		// count that Files.copy returns must equal the pack file's length.
		ContentServer server = new ContentServer(new File("stubs/pack"));
		server.proxyAll();
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(new File("stubs/pack/tiananmen/spots/tam01/brief.mp3").length(), Files.copy(in, new File(path).toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void lineListSwitchesLines() throws Exception {
		for (Class<? extends Activity> c : new Class[] {TourLineMapActivity.class, TourLineMapActivity_SdkMap.class}) {
			setUp();
			// none chosen yet: the first line
			Activity a = open(c, -1);
			assertEquals("Classic line tam01 tam02 tam03", line(a));
			a.findViewById(R.id.ib_setselect).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			ListView list = (ListView) dialog.findViewById(R.id.formcustomspinner_list);

			final List<String> loads = new ArrayList<String>();
			// The first load's page callbacks run on the screen's own client before a recording
			// client replaces it, so only loads after the switch are collected.
			shadowOf(web(a)).performSuccessfulPageLoadClientCallbacks();
			web(a).setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					loads.add(url);
				}
			});
			// Row 1 of the dialog is the second line, "Museum line".
			list.performItemClick(null, 1, 1);
			assertFalse(dialog.isShowing());
			ShadowLooper.idleMainLooper();
			// the page is loaded again and draws the new line
			assertTrue(loads.toString(), loads.contains(PAGE));
			assertEquals("Museum line tam04 tam02", line(a));
			// Stop 1 is the last of the line's two stops, so only the back step is enabled.
			assertEquals("true false", reportStop(a, 1));
			// kept for the next start
			TestPack.reset(GlobalParam.class, "instance");
			assertEquals(1, GlobalParam.getInstance().getLastTourLineIndex());
		}
	}

	@Test
	public void pageImageOpensTheSpotsAlbumAndTypesAreTheChosenOnes() throws Exception {
		// Type choices are read from the "cheselected" preferences by type id; only those set to
		// true appear, so "2" is left out.
		RuntimeEnvironment.getApplication().getSharedPreferences("cheselected", 0).edit()
				.putBoolean("300", true).putBoolean("2", false).putBoolean("1", true).commit();
		Activity a = open(TourLineMapActivity.class, 0);
		assertEquals("{\"Info\":[{\"id\":\"1\"},{\"id\":\"300\"}]}", call(a, "getSpotTypeSelectedJson"));

		call(a, "imageStart", "tam02");
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlbumView.class.getName(), album.getComponent().getClassName());
		assertEquals("tam02", album.getStringExtra("cur_name"));
	}
}
