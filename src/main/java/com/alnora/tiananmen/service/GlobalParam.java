/*
 * Holds the app's shared state in a singleton built on first use. The first getInstance() reads
 * the pack's spot file, then the user spot file if it exists, then the saved properties file,
 * which gives point tags their saved speech times and the map settings their saved values. Spots
 * and point tags stay in memory, and every lookup scans the spot list from the start. Routes are
 * parsed anew on each request, the user spot file is rewritten whenever a user spot is saved, and
 * marker files and shared preferences are read from disk on each call.
 */
package com.alnora.tiananmen.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.Spotindex;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.Route;
import com.alnora.tiananmen.happytour.utils.RouterSaxHandler;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.rangeaudio.PointTag;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

/**
 * App-wide state: the pack's spots and point tags, loaded once, the routes, the last location fix
 * and the play state.
 */
public class GlobalParam {

	private static final String TAG = "GlobalParam";

	// spot lists: every spot, or the regular spots (types below 300), or one type's spots
	public static final int ALL_SPOTS = 0;
	/**
	 * getSpotPlaces checks 0 before any type match, so 0 always means every spot; 1000 selects
	 * types below 300, and also any spot whose type is 1000 itself.
	 */
	public static final int REGULAR_SPOTS = 1000;

	private static GlobalParam instance;

	// version of the pack's texts: "1" is the English version
	public static String AppVersionCode = "";

	/**
	 * One shared instance; setState is synchronized on it.
	 */
	public static PlayLock playLock = new PlayLock();

	/**
	 * Filled by loadSpots in file order, pack spots first; saveUserSpot replaces or appends. The
	 * first element decides checkSpotIsChina.
	 */
	private ArrayList<SpotPlace> spotList = new ArrayList<SpotPlace>();

	// one point tag per spot with recorded narration
	public ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

	// last location fix; timer 0 while there is none
	private double lastLat = 0.0;
	private double lastLng = 0.0;
	private long lastTimer = 0;

	/**
	 * Narration state: 1 playing, 2 paused, 3 stopped, 4 about to start.
	 */
	public static class PlayLock {
		/**
		 * Starts at 0, which none of the listed states names, until setState is called.
		 */
		private int state = 0;

		public synchronized void setState(int state) {
			this.state = state;
		}
	}

	public static synchronized GlobalParam getInstance() {
		if (instance == null) {
			instance = new GlobalParam();
			// The order matters: pack spots load before user spots, and loadObjectData must run
			// after both, since it restores times only for point tags that already exist.
			instance.loadSpots(DefinitionAdv.SUMMERPALACE_SPOTS_FILE);
			if (new File(DefinitionAdv.SUMMERPALACE_USERSPOTS_FILE).exists()) {
				instance.loadSpots(DefinitionAdv.SUMMERPALACE_USERSPOTS_FILE);
			}
			instance.loadObjectData();
		}
		return instance;
	}

	// spots of a spot list (the pack's, the user's): <Spot> elements as SpotPlace.getXML() writes them
	private void loadSpots(String file) {
		try {
			// A parse error inside the loop ends the whole file: spots before the bad element stay
			// loaded, and the ones after it are lost.
			NodeList nodes = FileHandler.parseByTag(file, "Spot");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				SpotPlace spot = new SpotPlace();
				spot.setName(text(e, "name", ""));
				spot.setFoldername(text(e, "folder", ""));
				spot.setLon(Double.parseDouble(text(e, "longitude", "0")));
				spot.setLat(Double.parseDouble(text(e, "latitude", "0")));
				spot.setRadius(Double.parseDouble(text(e, "radius", "0")));
				spot.setGrade(text(e, "grade", ""));
				// A missing element falls back to its default, e.g. a spot without <type> gets
				// type 1 and a missing coordinate becomes 0.
				spot.setType(Integer.parseInt(text(e, "type", "1")));
				spot.setWithtext(text(e, "text", "1"));
				spot.setWithaudio(text(e, "audio", "1"));
				spot.setUserspot("1".equals(text(e, "userspot", "0")));
				spot.setScore(Double.parseDouble(text(e, "score", "0")));
				spot.setSmallpicname(text(e, "smallpic", ""));
				spotList.add(spot);
				// A point tag is made only when the spot's audio file exists at load time; an
				// audio file added later gets no tag until the next load.
				if (new File(spot.getSpotAudioPath()).exists()) {
					pointTagList.add(new PointTag(spot.getFoldername(), spot.getSpotAudioPath(), spot.getName()));
				}
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot load spots: " + e);
		}
	}

	private static String text(Element e, String tag, String def) {
		NodeList nodes = e.getElementsByTagName(tag);
		// Takes the trimmed text of the first descendant with this tag.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : def;
	}

	// a new list of every spot (0), the regular spots (1000) or the spots of a type
	public ArrayList<SpotPlace> getSpotPlaces(int id) {
		ArrayList<SpotPlace> list = new ArrayList<SpotPlace>();
		for (SpotPlace spot : spotList) {
			// For id 1000 a spot of type 250 matches and one of type 300 does not; for id 5 only
			// spots of type 5 match. The returned list is new, but the spots are the shared ones.
			if (id == ALL_SPOTS || (id == REGULAR_SPOTS && spot.getType() < 300) || spot.getType() == id) {
				list.add(spot);
			}
		}
		return list;
	}

	public SpotPlace getSpotPlaceForId(String id) {
		for (SpotPlace spot : spotList) {
			// Folder names are compared ignoring case, and the first match wins when two spots
			// share one.
			if (spot.getFoldername().equalsIgnoreCase(id)) {
				return spot;
			}
		}
		return null;
	}

	// the spot of this name (a tour line's stop), null if none
	public SpotPlace getSpotPlaceForName(String name) {
		for (SpotPlace spot : spotList) {
			// Unlike the folder and audio lookups, names are compared case-sensitively.
			if (spot.getName().equals(name)) {
				return spot;
			}
		}
		return null;
	}

	// the spot whose recorded narration is at this path
	public SpotPlace getSpotPlaceForUrl(String url) {
		for (SpotPlace spot : spotList) {
			if (spot.getSpotAudioPath().equalsIgnoreCase(url)) {
				return spot;
			}
		}
		return null;
	}

	// true when the pack has recorded narration ("live voice") for a spot
	public boolean isLiveVoice() {
		return !pointTagList.isEmpty();
	}

	public PointTag getPointTag(String id) {
		for (PointTag pt : pointTagList) {
			if (pt.getFoldername().equalsIgnoreCase(id)) {
				return pt;
			}
		}
		return null;
	}

	// keeps the point tags' recorded speech times for the next start
	public void SaveObjectData() {
		// Only tags whose total time was recorded are written, keyed "sumtimer.<folder>"; the tour
		// line and map settings are always written.
		Properties data = new Properties();
		for (PointTag pt : pointTagList) {
			if (pt.isStopSumTimer()) {
				data.setProperty("sumtimer." + pt.getFoldername(), String.valueOf(pt.getPlaySumTimer()));
			}
		}
		data.setProperty("tourline", String.valueOf(lastTourLineIndex));
		data.setProperty("mapcache", String.valueOf(setCache));
		data.setProperty("mapzoom", String.valueOf(lastMapZoom));
		data.setProperty("mapuselat", String.valueOf(lastUseLat));
		data.setProperty("mapuselng", String.valueOf(lastUseLng));
		try {
			// The file is rewritten whole; a failed write is only logged, and the values in memory
			// are kept.
			OutputStream out = new FileOutputStream(DefinitionAdv.GLOBAL_PARAM_FILE);
			try {
				data.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot save " + DefinitionAdv.GLOBAL_PARAM_FILE + ": " + e);
		}
	}

	// nothing to read before the first save
	private void loadObjectData() {
		File file = new File(DefinitionAdv.GLOBAL_PARAM_FILE);
		if (!file.exists()) {
			return;
		}
		Properties data = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				data.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// When reading fails, data stays empty or partly read, and every value below falls
			// back to its default.
			GenUtil.print(TAG, "cannot load " + file + ": " + e);
		}
		for (PointTag pt : pointTagList) {
			String sumTimer = data.getProperty("sumtimer." + pt.getFoldername());
			if (sumTimer != null) {
				pt.setPlaySumTimer(Integer.parseInt(sumTimer));
				// A restored time also sets stopSumTimer, so the total is not recorded again and
				// is written again by the next save.
				pt.setStopSumTimer(true);
			}
		}
		// The defaults equal the field initialisers, e.g. tour line -1 and zoom 17.
		lastTourLineIndex = Integer.parseInt(data.getProperty("tourline", "-1"));
		setCache = Boolean.parseBoolean(data.getProperty("mapcache", "false"));
		lastMapZoom = Float.parseFloat(data.getProperty("mapzoom", "17"));
		lastUseLat = Double.parseDouble(data.getProperty("mapuselat", "0"));
		lastUseLng = Double.parseDouble(data.getProperty("mapuselng", "0"));
	}

	public double getLastLat() {
		return lastLat;
	}

	public double getLastLng() {
		return lastLng;
	}

	// when the last fix arrived (DateUtil.getMillis()), 0 while there is none
	public long getLastTimer() {
		return lastTimer;
	}

	// a new fix: its position and when it arrived
	public void setLastLocation(double lat, double lng, long timer) {
		lastLat = lat;
		lastLng = lng;
		lastTimer = timer;
	}

	// the last fix, null while there is none
	public static GeoCoordinate getLastCoord() {
		GlobalParam gp = getInstance();
		// A timer of 0 counts as no fix; the accuracy is whatever setLastAccuracy stored last.
		return gp.lastTimer == 0 ? null : new GeoCoordinate(gp.lastLat, gp.lastLng, gp.lastAccuracy);
	}

	// footprint points are filtered while the filter marker file exists
	public static boolean getTourFilterMarkerStatus() {
		return new File(DefinitionAdv.TOUR_FILTER_MARKER).exists();
	}

	/**
	 * Builds a new handler and parses the routes file on every call, so getRouteList and
	 * getRouteListNew each read the file; an error is logged and the handler is returned with
	 * whatever it collected.
	 */
	private static RouterSaxHandler parseRoutes() {
		RouterSaxHandler handler = new RouterSaxHandler();
		try {
			// no routes when the file is missing
			handler.startDocument();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new File(DefinitionAdv.SUMMERPALACE_ROUTES_FILE), handler);
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot load routes: " + e);
		}
		return handler;
	}

	// routes as lists of spot names
	public static List<List<String>> getRouteList() {
		return parseRoutes().getRouter();
	}

	public static List<Route> getRouteListNew() {
		return parseRoutes().getRouterNew();
	}

	// User spots: added and edited on the guide map, saved in the user spots file

	/**
	 * Puts the user spot in the spot list, in place of the one with its folder name, and saves
	 * every user spot.
	 */
	public synchronized void saveUserSpot(SpotPlace spot) {
		spot.setUserspot(true);
		int i = 0;
		// A linear search by folder name that ignores case; i ends at size() when no spot matches.
		while (i < spotList.size() && !spotList.get(i).getFoldername().equalsIgnoreCase(spot.getFoldername())) {
			i++;
		}
		if (i < spotList.size()) {
			// Replacing keeps the spot's place in the list, so a replaced first spot still decides
			// checkSpotIsChina.
			spotList.set(i, spot);
		} else {
			spotList.add(spot);
		}
		// The whole user spot file is rebuilt in list order from every spot marked as a user spot,
		// including those loaded from that file at start.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<Spots>\r\n");
		for (SpotPlace s : spotList) {
			if (s.getUserspot()) {
				xml.append(s.getXML());
			}
		}
		xml.append("</Spots>\r\n");
		try {
			FileUtil.createFile(DefinitionAdv.SUMMERPALACE_USERSPOTS_FILE, xml.toString());
		} catch (IOException e) {
			GenUtil.print(TAG, "cannot save user spots: " + e);
		}
	}

	// Tour line maps: the chosen line, the start prompt's marker, the chosen spot types

	// the tour line chosen last, an index into getRouteListNew(); -1 while none was chosen
	private int lastTourLineIndex = -1;

	public int getLastTourLineIndex() {
		return lastTourLineIndex;
	}

	public void setLastTourLineIndex(int index) {
		lastTourLineIndex = index;
	}

	// the tour line map's start prompt is due while its marker file is in the footprint folder
	// (as the guide map's welcome); false then
	public static boolean getTourAutoPlayMarkerStatus() {
		// Returns true while the marker file is absent.
		return !new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").exists();
	}

	// the spot types chosen for the map (preferences "cheselected": type id -> chosen), in id
	// order, as {"Info":[{"id":"1"},{"id":"2"}]}
	public static String getSpotTypeJson() {
		Map<String, ?> chosen = MyApp.getInstance()
				.getSharedPreferences(SPOT_TYPE_SELECTED_PREF, Context.MODE_PRIVATE).getAll();
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<String, ?> e : chosen.entrySet()) {
			// Only entries stored as Boolean true count; the keys are the type ids that
			// spotTypeSelected writes as strings.
			if (Boolean.TRUE.equals(e.getValue())) {
				ids.add(Integer.valueOf(e.getKey()));
			}
		}
		// Sorted as numbers, so "10" comes after "2", not before it as it would when sorted as
		// strings.
		Collections.sort(ids);
		StringBuilder info = new StringBuilder();
		for (Integer id : ids) {
			// A comma goes before every id except the first; with nothing chosen the result is
			// {"Info":[]}.
			info.append(info.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\"}");
		}
		return "{\"Info\":[" + info + "]}";
	}

	// ---- the guide map

	// set once the guide map's page has said it has loaded
	public static boolean webviewLoadFinish = false;

	// true while a phone call is on: no location prompts are played then
	public static boolean isCallPhoneStatus = false;

	// the spot types shown on the guide map: SharedPreferences of this name, type id -> shown
	public static final String SPOT_TYPE_SELECTED_PREF = "cheselected";

	// accuracy of the last fix in metres
	private int lastAccuracy = 0;

	// how the last fix was got: 0 none, 1 network, 2 GPS (1 and 2 are usable positions)
	private int lastLocationType = 0;

	public int getLastAccuracy() {
		return lastAccuracy;
	}

	public void setLastAccuracy(int accuracy) {
		lastAccuracy = accuracy;
	}

	public int getLastLocationType() {
		return lastLocationType;
	}

	public void setLastLocationType(int type) {
		lastLocationType = type;
	}

	// shows or hides a spot type on the guide map
	public static void spotTypeSelected(Spotindex type, boolean selected) {
		SharedPreferences preferences = MyApp.getInstance().getSharedPreferences(SPOT_TYPE_SELECTED_PREF,
				Context.MODE_PRIVATE);
		// The key is the type id as a string, which getSpotTypeJson parses back; commit() writes
		// the change synchronously.
		preferences.edit().putBoolean(type.getId() + "", selected).commit();
	}

	// the welcome sound is due while its marker file is in the footprint folder; false then
	public static boolean getTourWelcomeMarkerStatus() {
		// Returns true while the marker file is absent.
		return !new File(DefinitionAdv.getFootfolder() + "TourWelcomeMarker.c").exists();
	}

	// footprint points are marked filtered while the guide map is open
	public static void createTourFilterMarker() {
		File marker = new File(DefinitionAdv.TOUR_FILTER_MARKER);
		try {
			// Parent folders are made first; an existing marker is left alone, because
			// createNewFile then does nothing.
			marker.getParentFile().mkdirs();
			marker.createNewFile();
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot create " + marker + ": " + e);
		}
	}

	public static void deleteTourFilterMarker() {
		// Deleting a marker that does not exist just returns false, and that result is ignored.
		new File(DefinitionAdv.TOUR_FILTER_MARKER).delete();
	}

	// ---- the SDK guide map: the map kept as it was left, the type chooser

	// the map's zoom and centre (as the GPS gives it) when the SDK guide map was left; setCache
	// once they are kept (saved by SaveObjectData)
	private boolean setCache = false;
	private float lastMapZoom = 17.0f;
	private double lastUseLat = 0.0;
	private double lastUseLng = 0.0;

	public boolean isSetCache() {
		return setCache;
	}

	public void setSetCache(boolean setCache) {
		this.setCache = setCache;
	}

	public float getLastMapZoom() {
		return lastMapZoom;
	}

	public void setLastMapZoom(float zoom) {
		lastMapZoom = zoom;
	}

	public double getLastUseLat() {
		return lastUseLat;
	}

	public void setLastUseLat(double lat) {
		lastUseLat = lat;
	}

	public double getLastUseLng() {
		return lastUseLng;
	}

	public void setLastUseLng(double lng) {
		lastUseLng = lng;
	}

	// the spot types the SDK guide map's type chooser lists: those the pack has spots of, in the
	// pack's type order
	public static ArrayList<Spotindex> getDisplaySpotindex() {
		ArrayList<Spotindex> list = new ArrayList<Spotindex>();
		SpotIndexForTypeSeriable types = SpotIndexForTypeSeriable.getInstance();
		for (int i = 0; i < types.getmSpotindexSize(); i++) {
			// A type is listed when at least one spot has it; the order follows the type list, not
			// the spot list.
			if (!getInstance().getSpotPlaces(types.getSpotindex(i).getId()).isEmpty()) {
				list.add(types.getSpotindex(i));
			}
		}
		return list;
	}

	// ---- the map layer: which map

	/**
	 * Whether the spots lie in China, where the map of China (AMap) is shown: the pack's first spot
	 * decides; a pack without spots goes by the last fix; with neither, whenUnknown is the answer.
	 */
	public boolean checkSpotIsChina(boolean whenUnknown) {
		// Only the first spot is tested, e.g. a pack whose first spot lies at 39.9 N, 116.4 E
		// counts as China whatever its other spots are.
		if (!spotList.isEmpty()) {
			return GeoCoordinate.isInsideChina(spotList.get(0).getLat(), spotList.get(0).getLon());
		}
		if (lastTimer != 0) {
			return GeoCoordinate.isInsideChina(lastLat, lastLng);
		}
		return whenUnknown;
	}

	// China when nothing tells
	public boolean checkSpotIsChina() {
		return checkSpotIsChina(true);
	}
}
