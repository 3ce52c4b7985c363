/*
 * Reads the spot-type file once, when getInstance first builds the singleton, and appends one
 * Spotindex per array object to SpotIndexForTypeSeriable. It also resets which types the guide map
 * shows, both in the saved preferences and on the loaded objects.
 */
package com.alnora.tiananmen.ForJson;

import android.content.Context;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.service.GlobalParam;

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
			// A missing file or text that is not an array throws and ends loading here; "id" is
			// required, so an object without it stops the loop, and the entries added before it
			// stay in the list.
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

	// no type is shown on the guide map any more
	public void resetallwebckeckstatiu() {
		// commit writes synchronously, and clear drops every key of that preference file, not only
		// the known type ids.
		MyApp.getInstance().getSharedPreferences(GlobalParam.SPOT_TYPE_SELECTED_PREF, Context.MODE_PRIVATE)
				.edit().clear().commit();
		SpotIndexForTypeSeriable types = SpotIndexForTypeSeriable.getInstance();
		for (int i = 0; i < types.getmSpotindexSize(); i++) {
			types.getSpotindex(i).setChecked(false);
		}
	}
}
