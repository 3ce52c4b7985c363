/*
 * Stands in for a prompt sound without playing any audio. startTtsSound posts one Runnable on the
 * main looper; it clears mPlaying and calls the listener. The other methods remove or repost that
 * Runnable. mPlaying records that an end is still owed, so restartTtsSound reposts only after a
 * start that has neither ended nor been stopped.
 */
package com.alnora.tiananmen.tts;

import android.os.Handler;
import android.os.Looper;

/**
 * The short prompt played before speech. The project has no prompt sound, so the prompt is
 * silent: startTtsSound() tells the listener at once (posted on the main looper) that it has
 * ended; pauseTtsSound() holds that news, restartTtsSound() sends it on and stopTtsSound()
 * drops it.
 */
public class TtsSound {

	public interface OnTtsSoundChangedListener {
		void onTtsSoundPlayStop();
	}

	private final OnTtsSoundChangedListener mListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// started and its end not told yet
	private boolean mPlaying = false;

	private final Runnable mPlayEnd = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mListener.onTtsSoundPlayStop();
		}
	};

	public TtsSound(OnTtsSoundChangedListener listener) {
		mListener = listener;
	}

	public void startTtsSound() {
		// Removing first means that several starts in a row give a single callback.
		mHandler.removeCallbacks(mPlayEnd);
		mPlaying = true;
		mHandler.post(mPlayEnd);
	}

	public void pauseTtsSound() {
		// mPlaying stays set, so restartTtsSound knows an end is still owed.
		mHandler.removeCallbacks(mPlayEnd);
	}

	public void restartTtsSound() {
		if (mPlaying) {
			mHandler.removeCallbacks(mPlayEnd);
			mHandler.post(mPlayEnd);
		}
	}

	public void stopTtsSound() {
		mHandler.removeCallbacks(mPlayEnd);
		mPlaying = false;
	}
}
