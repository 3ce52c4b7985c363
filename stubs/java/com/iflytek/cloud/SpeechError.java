package com.iflytek.cloud;

/**
 * Stand-in for iFlytek's SpeechError (MSC speech SDK), which this project cannot have:
 * an error code given to SynthesizerListener.onCompleted.
 */
public class SpeechError {

	private final int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
