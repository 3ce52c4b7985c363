/*
 * A plain serialisable record of one action: its type, its time stamp, its note text and the place
 * it was made.
 */
package com.alnora.tiananmen.trace;

import java.io.Serializable;

/**
 * A note, photo or voice recording attached to a point of a trace line. Its time stamp is its id
 * and names its file in the line's folder (DefinitionAdv.getTraceLineFilder): "<timeStamp>.jpg"
 * for a photo, "<timeStamp>.amr" for a recording. Saved with the line.
 */
public class TraceAction implements Serializable {

	/**
	 * Kept fixed so that actions saved inside lines keep deserialising.
	 */
	private static final long serialVersionUID = 1L;

	// action types
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_RECORD = 1;
	public static final int TYPE_NOTE = 2;

	/**
	 * Defaults to a note with an empty text, so an action whose type is never set counts as a
	 * note.
	 */
	private int type = TYPE_NOTE;
	/**
	 * 0 until set; since the stamp is the file name, two actions of one line need different
	 * stamps.
	 */
	private long timeStamp;
	// the note, or a photo's caption
	private String actionNote = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getActionNote() {
		return actionNote;
	}

	public void setActionNote(String actionNote) {
		this.actionNote = actionNote;
	}

	// ---- where the action was made (set by the SDK guide map)

	private double lat;
	private double lng;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
