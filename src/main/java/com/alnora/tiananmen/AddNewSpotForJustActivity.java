/*
 * Reuses the add-spot screen to edit a user spot that already exists. Only the title, the result
 * code and the source of the spot differ. getSpot returns null for a missing or non-user spot,
 * which makes the base onCreate finish before any view is built.
 */
package com.alnora.tiananmen;

import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;

/**
 * Edits the name and type of the user spot "spotId" (its folder name) and returns it as
 * JUSTSPOTEDIT_RETURN with "jsondata" and "type". Only user spots can be edited: for any other id
 * the screen closes at once.
 */
public class AddNewSpotForJustActivity extends AddNewSpotActivity {

	private static final String TAG = "AddNewSpotForJustActivity";

	public static final int JUSTSPOTEDIT_RETURN = 1021;

	@Override
	protected int getTitleRes() {
		return R.string.user_spot_edit_title;
	}

	@Override
	protected int getReturnCode() {
		return JUSTSPOTEDIT_RETURN;
	}

	@Override
	protected SpotPlace getSpot() {
		// Assumes the intent carries extras; the id is read as a Serializable and cast to String.
		String id = (String) getIntent().getExtras().getSerializable("spotId");
		SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForId(id);
		if (spot == null || !spot.getUserspot()) {
			GenUtil.print(TAG, "not a user spot: " + id);
			return null;
		}
		return spot;
	}
}
