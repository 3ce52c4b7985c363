/*
 * Lets the user name and type a spot of their own, save it, and hand it back to the caller.
 * onCreate asks getSpot for the spot to edit and closes at once on null. Otherwise it fills the
 * name box, the type spinner and the position text from that spot. Subclasses override getSpot,
 * getTitleRes and getReturnCode. The save button runs save, which builds a fresh SpotPlace from
 * mSpotPlace plus the cleaned name and the spinner's type, stores it through GlobalParam, and
 * finishes with getReturnCode() as the result code.
 */
package com.alnora.tiananmen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.Spotindex;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.ui.StatusBarTint;

import java.util.ArrayList;

/**
 * Adds a spot of the user's own at the last location fix (without one, at the centre of the
 * pack's spots): a name and one of the spot types listed in the type choosers. It is saved with
 * the user spots (GlobalParam.saveUserSpot) and goes back to the guide map as
 * ADDSPOTMAP_RETURN with its map JSON ("jsondata") and its "type".
 */
public class AddNewSpotActivity extends BaseActivity {

	/**
	 * Result code that setResult gets from this screen; a subclass returns its own code from
	 * getReturnCode instead.
	 */
	public static final int ADDSPOTMAP_RETURN = 1007;

	protected SpotPlace mSpotPlace;
	private EditText nameText;
	private Spinner typeSpinner;
	/**
	 * Type entries in the same order as the spinner rows, so save can index this list with a
	 * spinner position.
	 */
	private ArrayList<Spotindex> types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSpot can be overridden, and a null from it closes the screen before any view is
		// built.
		mSpotPlace = getSpot();
		if (mSpotPlace == null) {
			finish();
			return;
		}
		StatusBarTint.tintActivity(this);
		setTitle(getTitleRes());
		setContentView(R.layout.user_spot_edit);

		// The instance is fetched before the type index is read; its return value is not kept.
		SpotTypeClass.getInstance();
		types = SpotIndexForTypeSeriable.getInstance().getSpotIndexs(false);
		ArrayList<String> names = new ArrayList<String>();
		// Stays 0 (the first type) when no entry matches the spot's type. For example, ids 3, 5, 7
		// and a spot of type 5 give 1, because the index is taken before the name is added.
		int selected = 0;
		for (Spotindex type : types) {
			if (type.getId() == mSpotPlace.getType()) {
				selected = names.size();
			}
			names.add(type.getName());
		}
		typeSpinner = (Spinner) findViewById(R.id.user_spot_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setSelection(selected);

		nameText = (EditText) findViewById(R.id.user_spot_name);
		nameText.setText(mSpotPlace.getName());
		((TextView) findViewById(R.id.user_spot_position)).setText(getString(R.string.user_spot_position,
				mSpotPlace.getLat(), mSpotPlace.getLon()));
		findViewById(R.id.user_spot_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	protected int getTitleRes() {
		return R.string.user_spot_add_title;
	}

	protected int getReturnCode() {
		return ADDSPOTMAP_RETURN;
	}

	// the spot to edit: a new one, at the last fix or else the centre of the pack's spots
	protected SpotPlace getSpot() {
		SpotPlace spot = new SpotPlace();
		// A folder name built from the current milliseconds gives each new user spot a distinct
		// folder, and the edit screen later looks the spot up by that value.
		spot.setFoldername("user" + DateUtil.getMillis());
		spot.setWithtext("0");
		spot.setWithaudio("0");
		GlobalParam gp = GlobalParam.getInstance();
		if (GlobalParam.getLastCoord() != null) {
			spot.setLat(gp.getLastLat());
			spot.setLon(gp.getLastLng());
		} else {
			ArrayList<SpotPlace> spots = gp.getSpotPlaces(GlobalParam.ALL_SPOTS);
			// Averages all the spots' coordinates; for example, spots at (39.90, 116.39) and
			// (39.92, 116.41) give (39.91, 116.40).
			double lat = 0, lon = 0;
			for (SpotPlace s : spots) {
				lat += s.getLat();
				lon += s.getLon();
			}
			// With no spots, nothing is divided and the new spot's position is left as SpotPlace
			// sets it.
			if (spots.size() > 0) {
				spot.setLat(lat / spots.size());
				spot.setLon(lon / spots.size());
			}
		}
		return spot;
	}

	private void save() {
		// The spot files take the name unescaped: markup and quote characters go.
		String name = nameText.getText().toString().replaceAll("[<>&\"'\\\\]", "").trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.user_spot_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// a new object, so that the name's pinyin is worked out afresh
		SpotPlace spot = new SpotPlace();
		spot.setName(name);
		spot.setFoldername(mSpotPlace.getFoldername());
		spot.setLat(mSpotPlace.getLat());
		spot.setLon(mSpotPlace.getLon());
		spot.setRadius(mSpotPlace.getRadius());
		spot.setGrade(mSpotPlace.getGrade());
		spot.setWithtext(mSpotPlace.getWithtext());
		spot.setWithaudio(mSpotPlace.getWithaudio());
		spot.setType(mSpotPlace.getType());
		// A position outside the list, such as -1 when nothing is selected, keeps the type copied
		// from mSpotPlace.
		int position = typeSpinner.getSelectedItemPosition();
		if (position >= 0 && position < types.size()) {
			spot.setType(types.get(position).getId());
		}
		GlobalParam.getInstance().saveUserSpot(spot);

		Bundle bundle = new Bundle();
		// The caller reads "jsondata" and "type" from the result's extras.
		bundle.putString("jsondata", spot.getJson());
		bundle.putInt("type", spot.getType());
		Intent data = new Intent();
		data.putExtras(bundle);
		setResult(getReturnCode(), data);
		finish();
		// Called after finish so that the exit transition replaces the default one.
		exitActivityAnimation();
	}
}
