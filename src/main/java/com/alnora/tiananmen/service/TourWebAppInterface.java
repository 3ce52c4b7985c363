/*
 * Connects the map pages to the app's spots, tour lines, footprints and narration. Instance
 * methods are called from page script and answer with JSON strings or flags, while the static
 * helpers serve the screens directly. Both read spots and routes from GlobalParam and start
 * playback through MyApp's TtsServcie or the shared RingPlayer. Replies to the screen go only by
 * broadcast, and the spot waiting to play lives in MyApp.readypath.
 */
package com.alnora.tiananmen.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alnora.tiananmen.AlbumView;
import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.Spotindex;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.floatwindow.FloatWindowService;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.Route;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.trace.TracePoint;
import com.alnora.tiananmen.tts.TtsServcie;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The map pages' JavaScript bridge ("Android"), and the play state that the pages and the
 * screens share.
 */
public class TourWebAppInterface {

	private static final String TAG = "TourWebAppInterface";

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
		// A negative last index, meaning none was chosen, falls back to the first route, so -1
		// shows route 0.
		int index = Math.max(GlobalParam.getInstance().getLastTourLineIndex(), 0);
		// An index past the end, which includes every index when there are no routes, yields an
		// empty title and list.
		if (index >= routes.size()) {
			return "{\"title\":\"\",\"Info\":[]}";
		}
		Route route = routes.get(index);
		StringBuilder info = new StringBuilder();
		for (String stop : route.getList()) {
			// Names are trimmed before the lookup, so a stop written with spaces around it still
			// finds its spot.
			SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForName(stop.trim());
			if (spot != null) {
				// A comma goes before every item but the first, which is known by the builder
				// still being empty.
				info.append(info.length() == 0 ? "" : ",").append(spot.getJson());
			}
		}
		// Only the title is escaped with JSONObject.quote; the Info items are pasted in as
		// getJson() returns them.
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
		// The activity is started from the application context rather than from an Activity, which
		// Android allows only with FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApp.getInstance().startActivity(intent);
	}

	// ---- the footprint view (ShowFootPrint) ----

	// plays (play set) the line's recording <id>.amr from its start, by hand, or stops it
	public static void footAudioPlay(String id, TraceLine line, boolean play) {
		if (play) {
			// The file is the line's folder plus id and .amr, the name a TraceAction recording
			// uses, so id 123 plays <folder>123.amr.
			RingPlayer.getShareRingPlayer().onlinePaly(DefinitionAdv.getTraceLineFilder(line) + id + ".amr",
					line.getLineTitle(), 0);
		} else {
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
	}

	// ---- the guide map page (NewGuidMapActivity). The page calls these on a background thread;
	// what it tells the screen goes as a WEB_INTERFACE_EVNET broadcast with WEBINFTERFACE_TYPE:
	// 1002 loaded, 1003 asks for GPS, 1006 auto-play started (APP_AUTO_PLAY_TAG spot id), 1008
	// marker clicked (MARKER_CLICK_ID_TAG spot id), 1011 a spot waits to be played next.

	// how the page shows the spots: 0 dense (names of the selected and playing spots only), 1
	// comfortable (every name)
	private int spottype;

	public TourWebAppInterface(int spottype) {
		this.spottype = spottype;
	}

	private static void sendEvent(Intent intent) {
		MyApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * Every page event uses the same action and differs only in the type extra, so a receiver
	 * filters on this action and switches on the type.
	 */
	private static Intent event(int type) {
		Intent intent = new Intent("WEB_INTERFACE_EVNET");
		intent.putExtra("WEBINFTERFACE_TYPE", type);
		return intent;
	}

	@JavascriptInterface
	public void pageLoadFinish() {
		// The flag is set before the broadcast, so a receiver handling 1002 already sees the page
		// as loaded.
		GlobalParam.webviewLoadFinish = true;
		sendEvent(event(1002));
	}

	@JavascriptInterface
	public int getDefType() {
		return spottype;
	}

	/**
	 * The spots to draw, as a JSON array of SpotPlace.getJson() objects: those of the types
	 * checked in the type chooser, and always those of types that the chooser does not list.
	 */
	@JavascriptInterface
	public String getSpotJson() {
		SpotTypeClass.getInstance();
		List<Spotindex> types = SpotIndexForTypeSeriable.getInstance().getSpotIndexs(true);
		// One boolean per spot type, keyed by the type id as text; a type never stored reads
		// false, so it stays hidden until it is checked.
		SharedPreferences selected = MyApp.getInstance().getSharedPreferences(
				GlobalParam.SPOT_TYPE_SELECTED_PREF, Context.MODE_PRIVATE);
		StringBuilder json = new StringBuilder("[");
		for (SpotPlace spot : GlobalParam.getInstance().getSpotPlaces(0)) {
			boolean shown = true;
			for (Spotindex type : types) {
				if (type.getId() == spot.getType()) {
					int flag = type.getAttractionflag();
					// A flag in 200..299 shows the type whatever the preference says: flag 250 is
					// drawn with its box unchecked, while flag 100 is drawn only when checked. The
					// loop does not stop at a match, so when two entries share an id the last one
					// decides.
					shown = (flag >= 200 && flag < 300) || selected.getBoolean(type.getId() + "", false);
				}
			}
			if (shown) {
				// The builder starts with "[", so a length above 1 means an item is already
				// written.
				json.append(json.length() > 1 ? "," : "").append(spot.getJson());
			}
		}
		return json.append("]").toString();
	}

	/**
	 * The tour line chosen in the route dialog: {"index", "name", "spots": [{"id", "name", "lat",
	 * "lng"}]}, index -1 with no spots when none is chosen. Stops not among the spots are left out.
	 */
	@JavascriptInterface
	public String getCurrentTourLine() {
		// The object is filled only by the final put, so an exception anywhere before it returns
		// {} instead of an object with index -1.
		JSONObject line = new JSONObject();
		try {
			int index = GlobalParam.getInstance().getLastTourLineIndex();
			List<Route> routes = GlobalParam.getRouteListNew();
			JSONArray spots = new JSONArray();
			String name = "";
			if (index >= 0 && index < routes.size()) {
				name = routes.get(index).getName();
				for (String spotName : routes.get(index).getList()) {
					SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForName(spotName);
					if (spot != null) {
						spots.put(new JSONObject().put("id", spot.getFoldername()).put("name", spot.getName())
								.put("lat", spot.getLat()).put("lng", spot.getLon()));
					}
				}
			} else {
				// Any out-of-range stored index, not only a negative one, is reported as -1.
				index = -1;
			}
			line.put("index", index).put("name", name).put("spots", spots);
		} catch (Exception e) {
			GenUtil.print(TAG, "getCurrentTourLine " + e);
		}
		return line.toString();
	}

	/**
	 * Today's footprint: the points of the last line, [{"id" (its time), "lat", "lng"}].
	 */
	@JavascriptInterface
	public String getTraceJson() {
		JSONArray points = new JSONArray();
		// getTraceInfoForDay() adds an empty day for today when none exists, so this read can grow
		// the collection.
		TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLine();
		try {
			if (line != null) {
				for (TracePoint point : line.pointList) {
					points.put(new JSONObject().put("id", point.getTimeStamp()).put("lat", point.getLatitude())
							.put("lng", point.getLongitude()));
				}
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "getTraceJson " + e);
		}
		return points.toString();
	}

	// metres within which the page auto-plays a spot
	@JavascriptInterface
	public int getAutoPlayRadius() {
		return FloatWindowService.setplayRadio;
	}

	@JavascriptInterface
	public void markerClick(String id) {
		Intent intent = event(1008);
		intent.putExtra("MARKER_CLICK_ID_TAG", id);
		sendEvent(intent);
	}

	@JavascriptInterface
	public void openGps() {
		sendEvent(event(1003));
	}

	/**
	 * The page is in the spot's range. The spot plays (as an automatic play) unless another is
	 * playing: then it waits as MyApp's ready spot and false tells the page to ask again later.
	 */
	@JavascriptInterface
	public boolean autoPlay(String id) {
		SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForId(id);
		if (spot == null) {
			return false;
		}
		MyApp app = MyApp.getInstance();
		TtsServcie tts = app.getTtsServcie();
		// Either engine counts as busy: the TTS in its playing state or the RingPlayer in state 1.
		boolean playing = tts.getState() == TtsServcie.PLAYING_STATE || RingPlayer.getShareRingPlayer().state() == 1;
		// The same spot already playing is left running and reported as played. equalsIgnoreCase
		// returns false on a null spotId, so nothing matches before a first play.
		if (playing && id.equalsIgnoreCase(tts.spotId)) {
			return true;
		}
		if (playing) {
			// The spot's name, not its id, is kept, and each later busy call overwrites it, so
			// only the latest spot waits.
			app.readypath = spot.getName();
			sendEvent(event(1011));
			return false;
		}
		app.readypath = "";
		tts.chooseStartPaly(spot, 0.0f, 1);
		Intent intent = event(1006);
		intent.putExtra("APP_AUTO_PLAY_TAG", spot.getFoldername());
		sendEvent(intent);
		return true;
	}

	/**
	 * Plays the spot's narration by hand (from percent 0..1 of it when that spot is paused), or
	 * pauses the narration playing. Returns the spot's audio path when it plays, else "".
	 */
	public static String spotAudioPlay(String spotId, boolean play, float percent) {
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		if (!play) {
			// Pausing is asked only while something plays, and pauseSpeak is the call in either
			// case, also when it is the RingPlayer that is busy.
			if (tts.getState() == TtsServcie.PLAYING_STATE || RingPlayer.getShareRingPlayer().state() == 1) {
				tts.pauseSpeak();
			}
			return "";
		}
		SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForId(spotId);
		if (spot == null) {
			return "";
		}
		// Resumes only when all three hold: percent above 0, the same spot, and the TTS paused.
		// With spot A paused, (A, 0.4) resumes at 0.4, (B, 0.4) starts B at 0.4, and (A, 0) starts
		// A afresh.
		if (percent > 0 && spotId.equalsIgnoreCase(tts.spotId) && tts.getState() == TtsServcie.PLAYING_PAUSED_STATE) {
			tts.resumeSpeak(percent);
		} else {
			tts.chooseStartPaly(spot, percent, 0);
		}
		return spot.getSpotAudioPath();
	}
}
