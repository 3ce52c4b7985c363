package com.iflytek.cloud;

/**
 * Stand-in for iFlytek's InitListener (MSC speech SDK), which this project cannot have:
 * told the result code (0 = success) once a synthesizer is ready.
 */
public interface InitListener {

	void onInit(int code);
}
