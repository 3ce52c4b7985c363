/*
 * Holds a grid entry's title and the simple name of the screen it opens. Both are set once in the
 * constructor and only read afterwards.
 */
package com.alnora.tiananmen.ForJson;

/**
 * An entry of the home page's grid (the pack's main index): its title and the simple name of the
 * screen it opens.
 */
public class DataTag {

	private String title;
	private String activity;

	public DataTag(String title, String activity) {
		this.title = title;
		this.activity = activity;
	}

	public String getTitle() {
		return title;
	}

	public String getActivity() {
		return activity;
	}
}
