package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for iFlytek's SpeechSynthesizer (MSC speech SDK), which this project cannot have.
 * It makes no sound: startSpeaking() "speaks" the text by driving its SynthesizerListener on
 * the main looper, as the SDK does: onSpeakBegin, then onSpeakProgress in ten steps over the
 * text up to 100, then onCompleted(null). The pace follows the "speed" parameter (0..100,
 * 50 = about five characters a second). pauseSpeaking, resumeSpeaking and stopSpeaking hold,
 * go on with and drop that progress. One synthesizer per process, as in the SDK.
 */
public class SpeechSynthesizer {

	// start code of the stand-in for an empty text: nothing to speak
	private static final int ERROR_EMPTY_TEXT = 20009;

	private static final int STEPS = 10;

	private static SpeechSynthesizer synthesizer;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final HashMap<String, String> params = new HashMap<String, String>();

	// the utterance under way: null when none
	private String text;
	private SynthesizerListener listener;
	private boolean begun;
	private boolean paused;
	private int step;

	public static synchronized SpeechSynthesizer createSynthesizer(Context context,
			final InitListener initListener) {
		if (synthesizer == null) {
			synthesizer = new SpeechSynthesizer();
		}
		if (initListener != null) {
			synthesizer.handler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	// key "params" with null clears every parameter
	public boolean setParameter(String key, String value) {
		if (value == null) {
			if ("params".equals(key)) {
				params.clear();
			} else {
				params.remove(key);
			}
		} else {
			params.put(key, value);
		}
		return true;
	}

	// 0 when speaking has started; a new text ends the one under way
	public int startSpeaking(String text, SynthesizerListener listener) {
		stopSpeaking();
		if (text == null || text.length() == 0) {
			return ERROR_EMPTY_TEXT;
		}
		this.text = text;
		this.listener = listener;
		handler.post(tick);
		return 0;
	}

	public void pauseSpeaking() {
		if (listener != null && !paused) {
			paused = true;
			handler.removeCallbacks(tick);
			listener.onSpeakPaused();
		}
	}

	public void resumeSpeaking() {
		if (listener != null && paused) {
			paused = false;
			handler.postDelayed(tick, begun ? stepDelay() : 0);
			listener.onSpeakResumed();
		}
	}

	public void stopSpeaking() {
		handler.removeCallbacks(tick);
		text = null;
		listener = null;
		begun = false;
		paused = false;
		step = 0;
	}

	public boolean destroy() {
		stopSpeaking();
		synchronized (SpeechSynthesizer.class) {
			if (synthesizer == this) {
				synthesizer = null;
			}
		}
		return true;
	}

	private long stepDelay() {
		int speed = 50;
		try {
			speed = Math.max(1, Integer.parseInt(params.get("speed")));
		} catch (NumberFormatException e) {
			// not set: normal speed
		}
		// 200 ms a character at speed 50
		return text.length() * 200L * 50 / speed / STEPS;
	}

	// the next callback is posted before the listener runs, so that it may pause or stop
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			SynthesizerListener l = listener;
			if (!begun) {
				begun = true;
				handler.postDelayed(this, stepDelay());
				l.onSpeakBegin();
				return;
			}
			step++;
			int length = text.length();
			int percent = step * 100 / STEPS;
			int begin = length * (step - 1) / STEPS;
			int end = length * step / STEPS;
			if (step < STEPS) {
				handler.postDelayed(this, stepDelay());
				l.onSpeakProgress(percent, begin, end);
			} else {
				stopSpeaking();
				l.onSpeakProgress(percent, begin, end);
				l.onCompleted(null);
			}
		}
	};
}
