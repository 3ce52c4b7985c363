/*
 * Starts narration of tam01 through the app's TtsServcie, then advances the main looper by ten
 * minutes of virtual time so that every scheduled step runs. The Events listener records each call
 * as a string in order, so the test can check the first and last events and the final progress,
 * state and spotId.
 */
package com.alnora.tiananmen.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.TestPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Job 14 from its start: the app's narration service tells a spot with speech (mode not yet
 * chosen: cloud speech) from start to end.
 */
@RunWith(RobolectricTestRunner.class)
public class NarrationTest {

	@Test
	public void narratesSpotFromStartToEnd() throws Exception {
		TestPack.install();
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		Events events = new Events();
		tts.addListener(events);

		tts.chooseStartPaly("tam01", 0, 0);
		// Ten minutes of looper time runs every task due in that span, enough for the whole
		// narration to finish.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);

		assertEquals("start", events.get(0));
		assertTrue(events.contains("progress 50"));
		assertEquals("stop", events.get(events.size() - 1));
		assertEquals(100.0f, tts.playProgress(), 0);
		assertEquals(TtsServcie.PLAYING_STOP_STATE, tts.getState());
		// The spot id is cleared to an empty string once narration stops.
		assertEquals("", tts.spotId);
	}

	/** What the service tells its listeners, in order. */
	static class Events extends ArrayList<String> implements TtsServcie.OnTtsStateChangedListener {
		public void onSpeakStart() { add("start"); }
		public void onSpeakProgress(int percent) { add("progress " + percent); }
		public void onSpeakResumed() { add("resumed"); }
		public void onSpeakPause() { add("pause"); }
		public void onSpeakStop() { add("stop"); }
	}
}
