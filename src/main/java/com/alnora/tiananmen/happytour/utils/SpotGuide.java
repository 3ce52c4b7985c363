/*
 * Immutable record of one guide from the guide list. FileHandler.parseGuidesInfo builds it from
 * the JSON fields name, author, note, thumb and file, and callers read them back through getters;
 * a field absent from the JSON holds an empty string.
 */
package com.alnora.tiananmen.happytour.utils;

/**
 * One travel guide of the pack's guide list: its name, author, a short note, the icon file name
 * (in guide_icons/) and the guide's own file, both relative to DefinitionAdv.SUMMERPALACE_REPORT_PATH.
 */
public class SpotGuide {

	private String name;
	private String author;
	private String note;
	private String thumb;
	private String file;

	public SpotGuide(String name, String author, String note, String thumb, String file) {
		this.name = name;
		this.author = author;
		this.note = note;
		this.thumb = thumb;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getNote() {
		return note;
	}

	public String getThumb() {
		return thumb;
	}

	public String getFile() {
		return file;
	}
}
