/*
 * Turns the pack's two home-page index texts, both JSON arrays of objects, into entries of the
 * shared MainResourceInfo. JXJsonmain fills the grid list and JXJsonmaintop fills the carousel
 * list. Each method empties its list first and then appends entries in array order, so every call
 * fully replaces the earlier result.
 */
package com.alnora.tiananmen.ForJson;

import com.alnora.tiananmen.happytour.utils.GenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsers of the pack's main and top index into MainResourceInfo. Each replaces its list; text
 * that is not a JSON array of objects leaves the list empty.
 */
public class JsonFDate {

	private static final String TAG = "JsonFDate";

	// the main index: [{"title", "activity"}, ...]
	public static void JXJsonmain(String data) {
		MainResourceInfo info = MainResourceInfo.getInstance();
		// Cleared first, so entries from an earlier index never mix with the new ones.
		info.mDataTag.clear();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				info.mDataTag.add(new DataTag(o.getString("title"), o.getString("activity")));
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "bad main index: " + e);
			// All or nothing: a missing "title" or "activity" in any object makes getString throw,
			// and the entries already added are dropped as well.
			info.mDataTag.clear();
		}
	}

	// the top index: [{"img", "text_introduce", "urltype", "url", "intentdata", "para"}, ...]
	public static void JXJsonmaintop(String data) {
		MainResourceInfo info = MainResourceInfo.getInstance();
		info.mTopDataTag.clear();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Only "img" is required; the other keys fall back to "" or false when absent.
				info.mTopDataTag.add(new TopDataTag(o.getString("img"), o.optString("text_introduce"),
						o.optString("urltype"), o.optString("url"), o.optBoolean("intentdata"),
						o.optString("para")));
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "bad top index: " + e);
			info.mTopDataTag.clear();
		}
	}
}
