/*
 * Holds one menu entry's click id, title and drawable resource id, fixed at construction and read
 * back through getters.
 */
package com.alnora.tiananmen.happytour.utils;

/**
 * One entry of the guide map's "more" menu: the id its click switches on, its title and its
 * icon (a drawable resource).
 */
public class IconIndex {

	private int id;
	private String name;
	private int icon;

	public IconIndex(int id, String name, int icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
