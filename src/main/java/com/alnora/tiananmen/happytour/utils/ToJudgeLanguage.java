/*
 * Checks the locale of the current resource configuration: only the language code "zh" counts,
 * whatever the region or script, and a null locale counts as not Chinese.
 */
package com.alnora.tiananmen.happytour.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Tells whether the screens show Chinese: callers pick their *_cn or *_en art by it.
 */
public class ToJudgeLanguage {

	// true when the language of the app's configuration is Chinese
	public static boolean ToJudge(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "zh".equals(locale.getLanguage());
	}
}
