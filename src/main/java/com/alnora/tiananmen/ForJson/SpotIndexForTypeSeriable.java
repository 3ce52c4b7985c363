/*
 * Keeps the pack's spot types in one process-wide list, filled by SpotTypeClass, and answers
 * lookups over that list by type id and by the chooser flag.
 */
package com.alnora.tiananmen.ForJson;

import java.util.ArrayList;

/**
 * Every spot type of the pack, filled by SpotTypeClass.
 */
public class SpotIndexForTypeSeriable {

	private static SpotIndexForTypeSeriable instance;

	ArrayList<Spotindex> mSpotindex = new ArrayList<Spotindex>();

	public static synchronized SpotIndexForTypeSeriable getInstance() {
		if (instance == null) {
			instance = new SpotIndexForTypeSeriable();
		}
		return instance;
	}

	public int getmSpotindexSize() {
		return mSpotindex.size();
	}

	public Spotindex getSpotindex(int i) {
		return mSpotindex.get(i);
	}

	// marker icon of the type, "" for an unknown type
	public String getSpotTypeMarkerIcon(int type) {
		// Linear search; when ids repeat, the first entry in load order wins.
		for (Spotindex index : mSpotindex) {
			if (index.getId() == type) {
				return index.getMarker();
			}
		}
		return "";
	}

	// every type (all), or only the types listed in the choosers (attractionflag below 200)
	public ArrayList<Spotindex> getSpotIndexs(boolean all) {
		// A new list on each call, but it holds the same Spotindex objects, so setChecked on one
		// of them also shows in mSpotindex.
		ArrayList<Spotindex> list = new ArrayList<Spotindex>();
		for (Spotindex index : mSpotindex) {
			if (all || index.getAttractionflag() < 200) {
				list.add(index);
			}
		}
		return list;
	}
}
