package com.alnora.tiananmen.ForJson;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the pack's spot types (a JSON array of {id, name, attractionflag, marker}) into
 * SpotIndexForTypeSeriable, once.
 */
public class SpotTypeClass {

	private static final String TAG = "SpotTypeClass";

	private static SpotTypeClass instance;

	public static synchronized SpotTypeClass getInstance() {
		if (instance == null) {
			instance = new SpotTypeClass();
		}
		return instance;
	}

	private SpotTypeClass() {
		SpotIndexForTypeSeriable types = SpotIndexForTypeSeriable.getInstance();
		types.mSpotindex.clear();
		try {
			JSONArray array = new JSONArray(FileHandler.getFileContent(DefinitionAdv.SUMMERPALACE_SPOTTYPE_FILE));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				types.mSpotindex.add(new Spotindex(o.getInt("id"), o.optString("name"),
						o.optInt("attractionflag"), o.optString("marker")));
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "no spot types: " + e);
		}
	}
}
