/*
 * Immutable holder of one carousel entry; every field is set once in the constructor and read
 * through getters.
 */
package com.alnora.tiananmen.ForJson;

/**
 * An entry of the home page's carousel (the pack's top index): its image (a file in the main
 * resource folder) and caption, and what a tap opens: urltype "web" opens the address url (without
 * "http://") in the browser, "activity" the screen of that simple name; with intentdata set, that
 * screen gets the regular spot whose name ends with para.
 */
public class TopDataTag {

	private String img;
	private String text_introduce;
	private String urltype;
	private String url;
	private boolean intentdata;
	private String para;

	public TopDataTag(String img, String text_introduce, String urltype, String url, boolean intentdata,
			String para) {
		// When JsonFDate builds the entry, absent optional keys arrive as "" and intentdata as
		// false, so callers see empty strings rather than null for them.
		this.img = img;
		this.text_introduce = text_introduce;
		this.urltype = urltype;
		this.url = url;
		this.intentdata = intentdata;
		this.para = para;
	}

	public String getImg() {
		return img;
	}

	public String getText_introduce() {
		return text_introduce;
	}

	public String getUrltype() {
		return urltype;
	}

	public String getUrl() {
		return url;
	}

	public boolean isIntentdata() {
		return intentdata;
	}

	public String getPara() {
		return para;
	}
}
