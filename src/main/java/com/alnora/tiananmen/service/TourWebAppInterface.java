package com.alnora.tiananmen.service;

import android.content.Intent;
import android.os.Bundle;

import com.alnora.tiananmen.AlbumView;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.Route;
import com.alnora.tiananmen.happytour.utils.SpotPlace;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map pages' JavaScript bridge ("Android"), and the play state that the pages and the
 * screens share.
 */
public class TourWebAppInterface {

	// the part of the current narration played, 0..1, where it goes on after a pause
	private static float percentage = 0.0f;

	public static float getPercentage() {
		return percentage;
	}

	public static void setPercentage(float p) {
		percentage = p;
	}

	// tour line pages

	/**
	 * The tour line chosen last (the first while none was chosen) as {"title":..., "Info":[...]},
	 * its stops' spots in order as SpotPlace.getJson() writes them; a stop naming no spot is left
	 * out.
	 */
	public static String getTourLineJson() {
		List<Route> routes = GlobalParam.getRouteListNew();
		int index = Math.max(GlobalParam.getInstance().getLastTourLineIndex(), 0);
		if (index >= routes.size()) {
			return "{\"title\":\"\",\"Info\":[]}";
		}
		Route route = routes.get(index);
		ArrayList<SpotPlace> spots = GlobalParam.getInstance().getSpotPlaces(0);
		StringBuilder info = new StringBuilder();
		for (String stop : route.getList()) {
			for (SpotPlace spot : spots) {
				if (spot.getName().equals(stop.trim())) {
					info.append(info.length() == 0 ? "" : ",").append(spot.getJson());
					break;
				}
			}
		}
		return "{\"title\":" + JSONObject.quote(route.getName()) + ",\"Info\":[" + info + "]}";
	}

	// every spot of the pack, for the page's markers, as {"Info":[...]}
	public static String getTourLineSpotInfo() {
		StringBuilder info = new StringBuilder();
		for (SpotPlace spot : GlobalParam.getInstance().getSpotPlaces(0)) {
			info.append(info.length() == 0 ? "" : ",").append(spot.getJson());
		}
		return "{\"Info\":[" + info + "]}";
	}

	// opens the album of the spot's images (local thumbnails, else fetched from the content
	// server); an unknown spot does nothing
	public static void spotImageBrowse(String id) {
		SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForId(id);
		if (spot == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("cur_index", 0);
		bundle.putString("cur_imgdir", DefinitionAdv.SUMMERPALACE_PATH + DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
		bundle.putString("cur_imgroot", DefinitionAdv.BASE_URL + DefinitionAdv.SUMMERPALACE_NAME
				+ DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
		bundle.putString("cur_name", spot.getFoldername());
		bundle.putStringArrayList("cur_list", spot.getSpotImageList());
		Intent intent = new Intent(MyApp.getInstance(), AlbumView.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApp.getInstance().startActivity(intent);
	}
}
