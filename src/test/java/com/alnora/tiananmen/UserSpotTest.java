/*
 * Adds and edits the user's own spots through AddNewSpotActivity and AddNewSpotForJustActivity. It
 * checks the JSON they return and what GlobalParam, the shared singleton holding the pack's spots,
 * loads afterwards. save fills the name and type fields, presses save and parses the "jsondata"
 * extra. reload drops the singleton so the spot is read back from the pack.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job 6: the user's own spots, added and edited from the guide map, kept in the pack. */
@RunWith(RobolectricTestRunner.class)
public class UserSpotTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	/**
	 * Asserts the expected result code and that the bundle's int "type" matches the type inside
	 * the JSON.
	 */
	private static JSONObject save(AddNewSpotActivity a, String name, int type, int code) throws Exception {
		((EditText) a.findViewById(R.id.user_spot_name)).setText(name);
		((Spinner) a.findViewById(R.id.user_spot_type)).setSelection(type);
		a.findViewById(R.id.user_spot_save).performClick();
		assertEquals(code, shadowOf(a).getResultCode());
		Bundle b = shadowOf(a).getResultIntent().getExtras();
		JSONObject json = new JSONObject(b.getString("jsondata"));
		assertEquals(json.getInt("type"), b.getInt("type"));
		return json;
	}

	private static SpotPlace reload(String id) throws Exception {
		// Clearing the static "instance" field makes getInstance build a new GlobalParam, which
		// reads the spots again from disk instead of from memory.
		TestPack.reset(GlobalParam.class, "instance");
		return GlobalParam.getInstance().getSpotPlaceForId(id);
	}

	@Test
	public void addsASpotAtTheLastFixThatSurvivesAReload() throws Exception {
		// The last fix is 39.91, 116.4; the position label prints it with six decimals.
		GlobalParam.getInstance().setLastLocation(39.91, 116.4, 1000L);
		AddNewSpotActivity a = Robolectric.buildActivity(AddNewSpotActivity.class).setup().get();
		assertEquals("Position: 39.910000, 116.400000",
				((TextView) a.findViewById(R.id.user_spot_position)).getText().toString());
		// Spinner index 1 is saved as type 2, angle brackets are dropped from the name, and IsUser
		// is 1.
		JSONObject json = save(a, "My <bench>", 1, 1007);
		assertEquals("My bench", json.getString("name"));
		assertEquals(2, json.getInt("type"));
		assertEquals(1, json.getInt("IsUser"));
		assertEquals(39.91, json.getDouble("lat"), 1e-9);

		SpotPlace spot = reload(json.getString("id"));
		assertEquals("My bench", spot.getName());
		assertTrue(spot.getUserspot());
		assertEquals(116.4, spot.getLon(), 1e-9);
		assertTrue(GlobalParam.getInstance().getSpotPlaces(2).contains(spot));
	}

	private AddNewSpotForJustActivity edit(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewSpotForJustActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("spotId", id);
		intent.putExtras(bundle);
		return Robolectric.buildActivity(AddNewSpotForJustActivity.class, intent).setup().get();
	}

	@Test
	public void editsOnlyUserSpotsInPlace() throws Exception {
		// Sums the latitudes of all the pack's spots: with no fix, the new spot's latitude is this
		// sum divided by the number of spots.
		ArrayList<SpotPlace> pack = GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
		double lat = 0;
		for (SpotPlace s : pack) {
			lat += s.getLat();
		}
		// without a fix the spot goes to the centre of the pack's spots
		JSONObject added = save(Robolectric.buildActivity(AddNewSpotActivity.class).setup().get(), "Kiosk", 0, 1007);
		assertEquals(lat / pack.size(), added.getDouble("lat"), 1e-9);
		String id = added.getString("id");

		// edit passes the spot id as the Serializable extra "spotId".
		AddNewSpotForJustActivity a = edit(id);
		assertEquals("Kiosk", ((EditText) a.findViewById(R.id.user_spot_name)).getText().toString());
		// Editing returns code 1021 rather than 1007 and keeps the same id, so the spot changes in
		// place.
		JSONObject json = save(a, "Tea kiosk", 1, 1021);
		assertEquals(id, json.getString("id"));
		assertEquals("Tea kiosk", reload(id).getName());
		assertEquals(2, reload(id).getType());
		// Only the first add grows the list: the edit leaves the count at the old size plus one.
		assertEquals(pack.size() + 1, GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS).size());

		// tam01 comes from the pack rather than from the user, so the edit screen finishes at
		// once.
		assertTrue(edit("tam01").isFinishing());
	}
}
