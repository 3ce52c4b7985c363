/*
 * Selects the narration mode by writing ApkXFInstaller.PreferencesKey before fetching the app's
 * TtsServcie. Mode 2 plays recorded audio through the shared RingPlayer, with a length given to
 * Robolectric's ShadowMediaPlayer. Modes 1 and 3 speak the spot's TTS brief through the
 * synthesizer. Virtual time is advanced with ShadowLooper. Events records the service's listener
 * calls, and a wrapper around mTtsListener records what the synthesizer reports.
 */
package com.alnora.tiananmen.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alnora.tiananmen.ApkXFInstaller;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.PreferencesUtils;
import com.alnora.tiananmen.TestPack;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TtsServcieRulesTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty event list.
	 */
	private final NarrationTest.Events events = new NarrationTest.Events();

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	private TtsServcie service(int mode) {
		// Written before the service is fetched and before any call on it, so the mode is set
		// before the service is used.
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, mode);
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		tts.addListener(events);
		return tts;
	}

	// --- mode 2: recorded audio through RingPlayer

	@Test
	public void mode2PlaysRecordedAudioOfSpotWithAudio() {
		TtsServcie tts = service(2);
		String path = GlobalParam.getInstance().getSpotPlaceForId("tam01").getSpotAudioPath();
		// Gives Robolectric's fake player a 4000 ms length and no preparation delay for this file,
		// so it can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
		RingPlayer player = RingPlayer.getShareRingPlayer();

		tts.chooseStartPaly("tam01", 0, 1);
		assertFalse(tts.IsTTSMode);
		assertEquals(1, player.state());
		assertEquals(path, player.currentPlayPath);
		assertEquals(1, player.getPlayMode());

		// After 1 s of a 4000 ms file, the progress is 1000 / 4000 = 0.25.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tts.pauseSpeak();
		assertEquals(2, player.state());
		assertEquals(0.25f, tts.playProgress(), 0.01f);
		// Resuming at 0.5 seeks to 2000 ms, so the progress reads 0.5.
		tts.resumeSpeak(0.5f);
		ShadowLooper.idleMainLooper();
		assertEquals(1, player.state());
		assertEquals(0.5f, tts.playProgress(), 0.01f);
		// 3 more seconds passes the remaining 2000 ms, so the player ends in state 3.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(3, player.state());
	}

	@Test
	public void mode2DoesNothingForSpotWithoutAudio() {
		TtsServcie tts = service(2);
		// tam02 has no recorded audio, so mode 2 starts nothing and tells listeners nothing.
		tts.chooseStartPaly("tam02", 0, 0);
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertEquals(0, RingPlayer.getShareRingPlayer().state());
		assertEquals("", RingPlayer.getShareRingPlayer().currentPlayPath);
		assertTrue(events.isEmpty());
	}

	// --- modes 1 and 3: the spot's TTS brief through the synthesizer

	// mode 3 itself takes the path of NarrationTest (an unset mode is spoken as 3)
	@Test
	public void mode1FallsBackTo3WithoutLocalService() {
		// The synthesizer needs the utility created first; without a local service the stored mode
		// ends as 3.
		SpeechUtility.createUtility(MyApp.getInstance(), "appid=test"); // as the launcher does
		assertSpeaksTtsBrief(service(1));
		assertEquals(3, PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey));
	}

	private void assertSpeaksTtsBrief(TtsServcie tts) {
		final List<String> heard = new ArrayList<String>();
		final SynthesizerListener real = tts.mTtsListener;
		// Wraps the service's own listener and passes every call on, so the service still sees
		// each callback; the wrapper must be in place before chooseStartPaly.
		tts.mTtsListener = new SynthesizerListener() {
			public void onSpeakBegin() { heard.add("begin"); real.onSpeakBegin(); }
			public void onSpeakPaused() { real.onSpeakPaused(); }
			public void onSpeakResumed() { real.onSpeakResumed(); }
			public void onBufferProgress(int p, int b, int e, String i) { real.onBufferProgress(p, b, e, i); }
			public void onSpeakProgress(int p, int b, int e) { heard.add(p + "% to " + e); real.onSpeakProgress(p, b, e); }
			public void onCompleted(SpeechError error) { heard.add("completed"); real.onCompleted(error); }
			public void onEvent(int t, int a, int b, Bundle o) { real.onEvent(t, a, b, o); }
		};
		SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForId("tam01");
		String text = spot.getSpotTtsBriefContext();
		assertTrue(text.contains("gate of heavenly peace"));

		tts.chooseStartPaly(spot, 0, 0);
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);

		assertEquals("begin", heard.get(0));
		// The last progress call ends at the whole text: a brief of 120 characters gives "100% to
		// 120".
		assertEquals("100% to " + text.length(), heard.get(heard.size() - 2));
		assertEquals("completed", heard.get(heard.size() - 1));
		assertEquals("start", events.get(0));
		assertEquals("stop", events.get(events.size() - 1));
	}

	// --- listeners and the error path

	@Test
	public void listenersAreToldStartProgressPauseResumeStop() {
		TtsServcie tts = service(3);
		tts.chooseStartPaly("tam01", 0, 0);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		tts.pauseSpeak();
		int size = events.size();
		// While paused, 60 s of looper time must add no events.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(size, events.size());
		tts.resumeSpeak(0);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		tts.stopSpeak();
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);

		// resumeSpeak tells onSpeakStart again
		List<String> kinds = new ArrayList<String>();
		for (String e : events) {
			String kind = e.split(" ")[0];
			// Collapses runs of the same kind: start, progress 10, progress 20, pause becomes
			// start, progress, pause.
			if (kinds.isEmpty() || !kinds.get(kinds.size() - 1).equals(kind)) {
				kinds.add(kind);
			}
		}
		assertEquals("[start, progress, pause, start, progress, stop]", kinds.toString());
		assertEquals(TtsServcie.PLAYING_STOP_STATE, tts.getState());
	}

	@Test
	public void emptyTextTakesErrorPath() {
		TtsServcie tts = service(3);
		// Empty text gives only a stop event and sets the app's mStopUiUpdate flag.
		tts.startSpeak("");
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertEquals("[stop]", events.toString());
		assertTrue(MyApp.getInstance().mStopUiUpdate);
		assertEquals(TtsServcie.PLAYING_STOP_STATE, tts.getState());
	}

	@Test
	public void synthesisErrorEndsTheSpeech() {
		TtsServcie tts = service(3);
		tts.chooseStartPaly("tam01", 0, 0);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(TtsServcie.PLAYING_STATE, tts.getState());
		// Calling onCompleted with an error directly stops the service at once, without advancing
		// the looper.
		tts.mTtsListener.onCompleted(new SpeechError(20001));
		assertEquals(TtsServcie.PLAYING_STOP_STATE, tts.getState());
		assertEquals("stop", events.get(events.size() - 1));
	}
}
