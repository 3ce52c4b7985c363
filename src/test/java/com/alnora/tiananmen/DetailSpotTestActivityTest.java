/*
 * Robolectric tests of the spot detail screen, opened through an Intent carrying a spinner index,
 * a list position, a guide flag and an optional list of spots. One test steps the text-to-speech
 * narration through play, pause, resume and its natural end by advancing the main looper's clock.
 * One switches the narration preference and checks the media player's path and state. One opens a
 * spot from a passed list, presses the guide button and checks the result sent back.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.tts.TtsServcie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Job 3: a spot's detail with its narration, and the spot sent back for the guide. */
@RunWith(RobolectricTestRunner.class)
public class DetailSpotTestActivityTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	private DetailSpotTestActivity open(int spinnerindex, int listposi, boolean forguid, ArrayList<SpotPlace> list) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSpotTestActivity.class);
		intent.putExtra("spinnerindex", spinnerindex);
		intent.putExtra("listposi", listposi);
		intent.putExtra("forguid", forguid);
		intent.putExtra("forsearch", false);
		intent.putExtra("list", list);
		// setup() creates, starts and resumes the activity, so its views are filled before the
		// assertions run.
		return Robolectric.buildActivity(DetailSpotTestActivity.class, intent).setup().get();
	}

	private static String text(DetailSpotTestActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSpotAndNarratesItWithPauseAndResume() {
		DetailSpotTestActivity a = open(1000, 0, false, null);
		assertEquals("天安门城楼", text(a, R.id.detail_name));
		assertTrue(text(a, R.id.detail_brief).startsWith("The Gate of Heavenly Peace"));
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.detail_images)).getChildCount());
		// With forguid false the guide button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.detail_guide).getVisibility());

		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		Button play = (Button) a.findViewById(R.id.detail_play);
		assertEquals("Play", play.getText().toString());
		play.performClick();
		// Idling the main looper runs the posted work before the service state is read.
		ShadowLooper.idleMainLooper();
		assertEquals("tam01", tts.spotId);
		assertEquals(TtsServcie.PLAYING_STATE, tts.getState());
		assertEquals("Pause", play.getText().toString());
		play.performClick();
		assertEquals(TtsServcie.PLAYING_PAUSED_STATE, tts.getState());
		assertEquals("Resume", play.getText().toString());
		play.performClick();
		assertEquals(TtsServcie.PLAYING_STATE, tts.getState());
		// Advancing the clock ten minutes lets the narration reach its end, after which the button
		// reads Play again.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertEquals(TtsServcie.PLAYING_STOP_STATE, tts.getState());
		assertEquals("Play", play.getText().toString());
	}

	@Test
	public void recordedAudioModePlaysAndPausesTheSpotsFile() {
		// Written before the screen opens, since the play button's path depends on this
		// preference.
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForId("tam01");
		// Registers the spot's file as 4000 ms long with no preparation delay, so the shadow
		// player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(spot.getSpotAudioPath()),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
		DetailSpotTestActivity a = open(0, 0, false, null);
		Button play = (Button) a.findViewById(R.id.detail_play);
		play.performClick();
		RingPlayer player = RingPlayer.getShareRingPlayer();
		assertEquals(spot.getSpotAudioPath(), player.currentPlayPath);
		assertEquals(1, player.state());
		assertEquals("Pause", play.getText().toString());
		play.performClick();
		assertEquals(2, player.state());
		assertEquals("Resume", play.getText().toString());
	}

	@Test
	public void spotFromListIsSentBackForTheGuide() {
		ArrayList<SpotPlace> list = new ArrayList<SpotPlace>();
		list.add(GlobalParam.getInstance().getSpotPlaceForId("tam03"));
		DetailSpotTestActivity a = open(0, 0, true, list);
		assertEquals("人民大会堂", text(a, R.id.detail_name));
		a.findViewById(R.id.detail_guide).performClick();
		// The result carries the spot id from the passed list, not one chosen by the spinner.
		assertEquals(2002, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(2, result.getIntExtra("type", 0));
		assertEquals("tam03", result.getStringExtra("id"));
		assertTrue(a.isFinishing());

		// With position 99 the screen is already finishing after setup.
		assertTrue(open(1000, 99, false, null).isFinishing());
	}
}
