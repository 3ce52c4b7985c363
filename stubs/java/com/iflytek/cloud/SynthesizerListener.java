package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for iFlytek's SynthesizerListener (MSC speech SDK), which this project cannot have:
 * the callbacks of one utterance, on the main thread. Progress is in percent of the text;
 * beginPos and endPos are the characters being spoken.
 */
public interface SynthesizerListener {

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	// error is null when the text was spoken to its end
	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
