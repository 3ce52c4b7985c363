/*
 * Gathers the app's paths, server address, screen sizes and a few run-wide flags as public static
 * fields and helpers. The paths are plain strings built once when the class loads, in declaration
 * order, so each derived value must be declared after the values it uses. Assigning a new value to
 * a base field such as AUDIOTOUR_PATH later does not change the paths already built from it. Names
 * without a folder part are file names that callers join to a folder.
 */
package com.alnora.tiananmen.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceLine;

import java.io.File;

/**
 * Every path of the content pack: one root folder on external storage (AUDIOTOUR_PATH) with the
 * scenic area's pack below it (SUMMERPALACE_PATH); the *_PATH constants ending in "_PATH" that
 * name a sub-folder relative to the pack are joined by the callers. BASE_URL is the content
 * server, which serves the same layout.
 */
public class DefinitionAdv {

	/**
	 * getExternalStorageDirectory is read once at class load, and every absolute path below starts
	 * with it.
	 */
	public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	// root folder of the app on external storage
	public static String AUDIOTOUR_PATH = SD_PATH + "audiotour/";

	// the scenic area's pack: folder name below the root and on the content server
	public static String SUMMERPALACE_NAME = "tiananmen/";
	/**
	 * This is the storage root plus "audiotour/tiananmen/", and the spot, route and guide files
	 * below are named relative to it.
	 */
	public static String SUMMERPALACE_PATH = AUDIOTOUR_PATH + SUMMERPALACE_NAME;

	public static String BASE_URL = "http://tour.example/";

	// spot list, spot types and routes of the pack
	public static String SUMMERPALACE_SPOTS_FILE = SUMMERPALACE_PATH + "spots.xml";
	public static String SUMMERPALACE_SPOTTYPE_FILE = SUMMERPALACE_PATH + "spottype.json";
	public static String SUMMERPALACE_ROUTES_FILE = SUMMERPALACE_PATH + "routes.xml";

	// travel guides: the guide list, each guide's file and its icon in guide_icons/
	public static String SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + "guides/";
	public static String SUMMERPALACE_GUIDE_FILE = "guides.json";

	// one folder per spot: brief, TTS brief, image list and recorded audio
	public static String SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "spots/";
	/**
	 * Built from AUDIOTOUR_PATH plus the pack name, so it lies inside the pack folder at the root
	 * plus "audiotour/tiananmen/spots/". The four file names below are joined to a spot's own
	 * folder under it.
	 */
	public static String SUMMERPALACE_SPOT_PATH = AUDIOTOUR_PATH + SUMMERPALACE_SPOT_NAME;
	public static String SUMMERPALACE_SPOT_BRIEF_FILE = "brief.txt";
	public static String SUMMERPALACE_SPOT_TTS_BRIEF_FILE = "ttsbrief.txt";
	public static String SUMMERPALACE_SPOT_IMAGES_FILE = "images.xml";
	public static String SUMMERPALACE_SPOT_BRIEF_AUDIO = "brief.mp3";

	// image folders, relative to the pack
	public static String SUMMERPALACE_SPOT_THUMB_PATH = "yhy_spots/thumb/";
	public static String SUMMERPALACE_SPOT_SMALL_PATH = "yhy_spots/small/";

	// photos taken on site, one folder per spot name
	public static String SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "onsite/";

	// recorded footprints, one folder per line
	public static String SUMMERPALACE_FOOTSTEP_PATH = AUDIOTOUR_PATH + "footstep/";

	// while this file exists, footprint points are marked as filtered
	public static String TOUR_FILTER_MARKER = AUDIOTOUR_PATH + "tourfilter";

	// what GlobalParam.SaveObjectData keeps between runs
	public static String GLOBAL_PARAM_FILE = AUDIOTOUR_PATH + "globalparam.properties";

	// sizes in pixels for the screen's density, set by forinit(): direction arrows, list icons
	public static int iCompassSize = 48;
	public static int iConSize = 96;

	// size in pixels of a spot's image in the spot lists, set by the screen that shows them
	public static int spotshowimgwidth = 0;
	/**
	 * Both are 0 until a screen sets them, so code reading them earlier gets zero sizes.
	 */
	public static int spotshowimgHeight = 0;

	public static void forinit() {
		float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
		// Until forinit runs, the fields keep 48 and 96, the values for density 1.5. At density 2
		// they become 64 and 128, and the cast drops fractions, so 1.33 gives 42 and 85.
		iCompassSize = (int) (32 * density);
		iConSize = (int) (64 * density);
	}

	public static String getAudioSavePath() {
		// Recorded spot audio goes under the spot folders' root.
		return SUMMERPALACE_SPOT_PATH;
	}

	public static String getFootfolder() {
		return SUMMERPALACE_FOOTSTEP_PATH;
	}

	// Footprint actions and user spots

	// spots the user added on the map: <Spots> of <Spot> elements like the spot list's, userspot 1
	public static String SUMMERPALACE_USERSPOTS_FILE = SUMMERPALACE_PATH + "userspots.xml";

	// folder of a line's photos (<id>.jpg) and recordings (<id>.amr): the folder it is saved in
	public static String getTraceLineFilder(TraceLine line) {
		// The line's timer names its folder, so a timer of 1000 gives the footstep path plus
		// "1000/".
		return getFootfolder() + line.getTimer() + "/";
	}

	// folder of the line that actions are added to now (today's last line), created when missing
	public static String getTraceLineFilder() {
		// Through getLastTraceLineOrCreate this may add a line to today's data. mkdirs does
		// nothing when the folder already exists.
		String folder = getTraceLineFilder(TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate());
		new File(folder).mkdirs();
		return folder;
	}

	// Tour line maps and image pager pages

	// folder of the album images, relative to the pack: the spots' images (SpotPlace's large
	// images are there too)
	public static String SUMMERPALACE_SPOT_IMAGE_PATH = "yhy_spots/thumb/";

	// ---- the footprint list and view (ShowFootList, ShowFootPrint) ----

	// the scenic area's name, read by forauthorandsecence()
	public static String sScenicName = "";

	// a sample footprint page on the content server, opened in the browser
	public static String simplefootshare = BASE_URL + SUMMERPALACE_NAME + "footsample.html";

	// reads the scenic area's name from the pack's scenic.xml (<name>); keeps the name it has when none is there
	public static void forauthorandsecence() {
		String name = FileHandler.parseByTagSingle(SUMMERPALACE_PATH + "scenic.xml", "name");
		if (name.length() > 0) {
			sScenicName = name;
		}
	}

	// ---- the guide map

	// debugging entries in the menus
	public static boolean bDebug = false;

	// the guide map's pages below the resource folder: offline (no network, or asked for) and
	// online
	public static String SUMMERPALACE_SPOT_WEBOFFLINE = "/guidemap_offline.html";
	public static String SUMMERPALACE_SPOT_WEBWELLFILL = "/guidemap_online.html";

	// files being made: a recording, a photo (its name there)
	public static String SUMMERPALACE_TEMP_PATH = AUDIOTOUR_PATH + "temp/";
	/**
	 * Only a file name, which callers join to SUMMERPALACE_TEMP_PATH.
	 */
	public static String SUMMERPALACE_CAMERA_TMP = "camera.jpg";

	// a photo for the footprint is not sampled down below this many pixels on its shorter side
	public static int iFootStepMin = 480;

	// the pack's web pages and sounds (raw/), without a closing separator
	public static String getResourcefolder() {
		// Has no closing separator, so names joined to it start with one, as the guide map pages
		// "/guidemap_offline.html" and "/guidemap_online.html" do.
		return SUMMERPALACE_PATH + "resource";
	}

	// the pack's main resources: the home page's indexes and carousel pictures, the spot-type
	// icons of the map's type chooser (webicon/)
	public static String getMainResourcefolder() {
		return SUMMERPALACE_PATH + "main";
	}

	// height of the status bar in pixels, 0 when the system has none
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system defines no such dimension, and that gives 0
		// here.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	// ---- the SDK guide map

	// SharedPreferences of settings such as "spotreminder" (1: add or edit a spot without asking)
	public static String strCommonPref = "commonpref";

	// ---- the second footprint list (ShowFootListV2_bak) ----

	// width / height of a footprint's cover picture
	public static double dRatio = 16.0 / 9.0;

	// the author's picture in the pack (optional)
	public static String SUMMERPALACE_AUTHOR_ICO = SUMMERPALACE_PATH + "author.png";

	public static int getScreenWidth() {
		return MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	// where the lines loaded from the share server are cached (TraceCollection.startLoadTrace)
	public static String getNetworkFootPath() {
		// An absolute file path under the root folder, beside the footstep folder rather than
		// inside the pack.
		return AUDIOTOUR_PATH + "networkfoot.json";
	}

	// the author's picture, or the app icon when the pack has none
	public static Bitmap makeAuthorPic(Context context) {
		// decodeFile returns null when the file is missing or cannot be decoded, and that falls
		// back to the bundled icon.
		Bitmap bmp = BitmapFactory.decodeFile(SUMMERPALACE_AUTHOR_ICO);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		}
		return bmp;
	}

	// ---- the home page (AudioTourTestActivity) ----

	// the scenic area's brief: its image list (images.xml, which also holds the pack's <version>:
	// "1" for the English version) and its images in thumb/
	public static String SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "brief/";
	/**
	 * Built like SUMMERPALACE_SPOT_PATH, so it is the brief/ folder inside the pack. images.xml
	 * and thumb/ below are joined to it.
	 */
	public static String SUMMERPALACE_BRIEF_PATH = AUDIOTOUR_PATH + SUMMERPALACE_BRIEF_NAME;
	public static String SUMMERPALACE_BRIEF_IMAGES_FILE = "images.xml";
	public static String THUMB_PATH = "thumb/";

	// the author's text, shown with the author's picture (AuthorInformation)
	public static String SUMMERPALACE_AUTHOR_INFO = SUMMERPALACE_PATH + "author.txt";

	// the app's id at the iFlytek speech service
	public static String XunFeiAppId = "5a1b2c3d";

	// the whole pack as one zip on the content server, and the marker written once it is unpacked
	public static String DOWNLOAD_PACK = "pack.zip";
	public static String INSTALLED_FILE_OFFLINE = AUDIOTOUR_PATH + "installed_offline";

	// the home page checks for a newer pack once per run
	private static boolean appearthistime = true;

	public static boolean isAppearthistime() {
		// The flag lives only in memory, so it is true again in every new process.
		return appearthistime;
	}

	public static void setAppearthistime(boolean appear) {
		appearthistime = appear;
	}
}
