/*
 * Serializable value of one spot type, built by SpotTypeClass from the type file; only the checked
 * flag changes after construction.
 */
package com.alnora.tiananmen.ForJson;

import java.io.Serializable;

/**
 * One spot type: id, name, attractionflag (below 200 listed in the type choosers), the marker icon
 * that the map shows for its spots.
 */
public class Spotindex implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int attractionflag;
	private String marker;

	public Spotindex(int id, String name, int attractionflag, String marker) {
		this.id = id;
		this.name = name;
		this.attractionflag = attractionflag;
		this.marker = marker;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getAttractionflag() {
		return attractionflag;
	}

	public String getMarker() {
		return marker;
	}

	// shown on the guide map
	private boolean checked = false;

	/**
	 * SpotTypeClass.resetallwebckeckstatiu sets this to false on every type, together with
	 * clearing the saved selection.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	// icons of the type in the guide map's type chooser, below DefinitionAdv.getMainResourcefolder()
	public String getSpot_icon_web() {
		// The paths are relative and built from the id alone, so type 7 gives "webicon/7.png" and
		// "webicon/7_select.png".
		return "webicon/" + id + ".png";
	}

	public String getSpot_icon_web_select() {
		return "webicon/" + id + "_select.png";
	}
}
