package com.alnora.tiananmen.service;

import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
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
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

/**
 * App-wide state: the pack's spots and point tags, loaded once, the routes, the last location fix
 * and the play state.
 */
public class GlobalParam {

	private static final String TAG = "GlobalParam";

	// spot lists: every spot, or the regular spots (types below 300), or one type's spots
	public static final int ALL_SPOTS = 0;
	public static final int REGULAR_SPOTS = 1000;

	private static GlobalParam instance;

	// version of the pack's texts: "1" is the English version
	public static String AppVersionCode = "";

	public static PlayLock playLock = new PlayLock();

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
		private int state = 0;

		public synchronized void setState(int state) {
			this.state = state;
		}
	}

	public static synchronized GlobalParam getInstance() {
		if (instance == null) {
			instance = new GlobalParam();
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
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(file)).getElementsByTagName("Spot");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				SpotPlace spot = new SpotPlace();
				spot.setName(text(e, "name", ""));
				spot.setFoldername(text(e, "folder", ""));
				spot.setLon(Double.parseDouble(text(e, "longitude", "0")));
				spot.setLat(Double.parseDouble(text(e, "latitude", "0")));
				spot.setRadius(Double.parseDouble(text(e, "radius", "0")));
				spot.setGrade(text(e, "grade", ""));
				spot.setType(Integer.parseInt(text(e, "type", "1")));
				spot.setWithtext(text(e, "text", "1"));
				spot.setWithaudio(text(e, "audio", "1"));
				spot.setUserspot("1".equals(text(e, "userspot", "0")));
				spot.setScore(Double.parseDouble(text(e, "score", "0")));
				spot.setSmallpicname(text(e, "smallpic", ""));
				spotList.add(spot);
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
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : def;
	}

	// a new list of every spot (0), the regular spots (1000) or the spots of a type
	public ArrayList<SpotPlace> getSpotPlaces(int id) {
		ArrayList<SpotPlace> list = new ArrayList<SpotPlace>();
		for (SpotPlace spot : spotList) {
			if (id == ALL_SPOTS || (id == REGULAR_SPOTS && spot.getType() < 300) || spot.getType() == id) {
				list.add(spot);
			}
		}
		return list;
	}

	public SpotPlace getSpotPlaceForId(String id) {
		for (SpotPlace spot : spotList) {
			if (spot.getFoldername().equalsIgnoreCase(id)) {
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
		Properties data = new Properties();
		for (PointTag pt : pointTagList) {
			if (pt.isStopSumTimer()) {
				data.setProperty("sumtimer." + pt.getFoldername(), String.valueOf(pt.getPlaySumTimer()));
			}
		}
		try {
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
			GenUtil.print(TAG, "cannot load " + file + ": " + e);
		}
		for (PointTag pt : pointTagList) {
			String sumTimer = data.getProperty("sumtimer." + pt.getFoldername());
			if (sumTimer != null) {
				pt.setPlaySumTimer(Integer.parseInt(sumTimer));
				pt.setStopSumTimer(true);
			}
		}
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
		return gp.lastTimer == 0 ? null : new GeoCoordinate(gp.lastLat, gp.lastLng);
	}

	// footprint points are filtered while the filter marker file exists
	public static boolean getTourFilterMarkerStatus() {
		return new File(DefinitionAdv.TOUR_FILTER_MARKER).exists();
	}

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
		while (i < spotList.size() && !spotList.get(i).getFoldername().equalsIgnoreCase(spot.getFoldername())) {
			i++;
		}
		if (i < spotList.size()) {
			spotList.set(i, spot);
		} else {
			spotList.add(spot);
		}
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
}
