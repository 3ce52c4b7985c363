/*
 * Reads the pack's text files: plain UTF-8 text, XML elements by tag name, an image list as
 * prefixed names, and the JSON guide list as SpotGuide objects, plus a lookup of a folder's first
 * picture. Every reader except parseByTag catches its own failure, logs it through GenUtil and
 * returns an empty value, so callers get "" or an empty list rather than an exception. parseByTag
 * is the shared XML step that parseByTagSingle and parseImages build on, and parseGuidesInfo
 * builds on getFileContent.
 */
package com.alnora.tiananmen.happytour.utils;

import com.alnora.tiananmen.happytour.download.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * File and XML helpers for the pack's text files.
 */
public class FileHandler {

	private static final String TAG = "FileHandler";

	// whole file as UTF-8 text, "" when it cannot be read
	public static String getFileContent(String path) {
		try {
			return FileUtil.readTxt(path, "utf-8");
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot read " + path);
			return "";
		}
	}

	// every element with the tag, in document order
	public static NodeList parseByTag(String path, String tag) throws Exception {
		// Parses the whole file into a new DOM on every call, so each lookup reads the file again;
		// a missing file or malformed XML throws to the caller.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(path)).getElementsByTagName(tag);
	}

	// text of the first element with the tag, "" if none
	public static String parseByTagSingle(String path, String tag) {
		try {
			NodeList nodes = parseByTag(path, tag);
			if (nodes.getLength() > 0) {
				// Only the first match counts, with the whitespace around its text trimmed.
				return nodes.item(0).getTextContent().trim();
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot parse " + path);
		}
		return "";
	}

	// the <image> names of an image list file, each behind the given folder prefix
	public static ArrayList<String> parseImages(String path, String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			NodeList nodes = parseByTag(path, "image");
			for (int i = 0; i < nodes.getLength(); i++) {
				// The prefix is joined as it is, so it must end with its own separator: prefix
				// "img/" and <image>a.jpg</image> give "img/a.jpg".
				list.add(prefix + nodes.item(i).getTextContent().trim());
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot parse " + path);
		}
		return list;
	}

	// the guide list file: a JSON array of {"name", "author", "note", "thumb", "file"}; empty when
	// the file cannot be read
	public static List<SpotGuide> parseGuidesInfo(String path) {
		List<SpotGuide> list = new ArrayList<SpotGuide>();
		try {
			// An unreadable file gives "", which JSONArray rejects, so that case ends in the catch
			// with an empty list; a failure partway through keeps the guides added before it.
			JSONArray array = new JSONArray(getFileContent(path));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// optString gives "" for a missing key, so a guide with absent fields is still
				// added.
				list.add(new SpotGuide(o.optString("name"), o.optString("author"), o.optString("note"),
						o.optString("thumb"), o.optString("file")));
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot parse " + path);
		}
		return list;
	}

	// ---- the footprint list (ShowFootList) ----

	// the first image (.jpg or .png, by name) in the folder, or null if it has none
	public static String getImagePathFromSD(String folder) {
		String[] names = new File(folder).list();
		if (names == null) {
			return null;
		}
		// File.list returns names in no set order, so sorting makes the pick repeatable; the sort
		// is case-sensitive, so "B.png" comes before "a.jpg".
		Arrays.sort(names);
		for (String name : names) {
			// Locale.US keeps the extension test the same whatever the device language.
			String lower = name.toLowerCase(Locale.US);
			if (lower.endsWith(".jpg") || lower.endsWith(".png")) {
				return new File(folder, name).getPath();
			}
		}
		return null;
	}
}
