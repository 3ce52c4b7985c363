/*
 * Holds every footprint line, grouped into days in one static list that all callers share. The
 * first getInstance scans the footstep folder, reads each subfolder's saved line, files it under
 * the day of its timer, and then sorts the days. After that, GPS fixes from addTracePoint go onto
 * the last line of today's day. Screens address lines as flat rows, counted over days and then
 * lines, and lines shared to the server are read from a cached JSON file that startLoadTrace
 * refreshes in the background.
 */
package com.alnora.tiananmen.trace;

import android.content.ContentValues;
import android.content.Intent;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.service.GlobalParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceCollection implements Serializable {

	private static final long serialVersionUID = 6793416945168746119L;
	private static String TAG = "TraceCollection";
	/**
	 * Here it only builds the logged path; readConfigData is given the folder itself.
	 */
	public static final String cfgName = "TraceCollection";

	/**
	 * Null until the first getInstance, and afterwards the folder of the latest call.
	 */
	private static String strFootFolderPath;
	
	/**
	 * Only the first-load scan runs under the class lock; lookups that add days, getAllTraceLine's
	 * removals and getLineRow's additions change this list without it.
	 */
	public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();

	private static TraceCollection instance;

	public static final String TextTitleTag = "TextTitleTag";
	public static final String DayTitleTag = "DayTitleTag";
	public static final String LineIndexTag = "LineIndexTag";

	// The collection of the footstep folder, which is created when missing (the scan needs it).
	public static TraceCollection getInstance() {
		// The mkdirs result is ignored: a folder that already exists is fine, and one that cannot
		// be made leaves listFiles returning null.
		new File(DefinitionAdv.getFootfolder()).mkdirs();
		return getInstance(DefinitionAdv.getFootfolder());
	}

	/**
	 * Stores the folder path on every call, but the folders are scanned only when the instance is
	 * first created. Later calls only replace the path that addTracePoint passes back in.
	 */
	public static TraceCollection getInstance(String strFootFolderPathIn) {

		synchronized (TraceCollection.class) {

			strFootFolderPath = strFootFolderPathIn;

			if (instance == null) {

				// Assigned before the scan because the scan files lines through
				// instance.getTraceInfoForDay.
				instance = new TraceCollection();

				File dir = new File(strFootFolderPath);
				File[] file = dir.listFiles();

				TraceLine mTraceLine = null;
				// null when the folder is missing or cannot be listed: no saved lines then
				for (int i = 0; file != null && i < file.length; i++) {

					// Plain files in the folder are ignored; every subfolder is tried as a saved
					// line.
					if (file[i].isDirectory()) {

						String cfgPath = file[i].getAbsolutePath()
								+ File.separator + cfgName;

						GenUtil.print(TAG, "cfgPath " + cfgPath);
						
						// A folder whose config cannot be read is skipped, so one bad folder does
						// not stop the others from loading.
						try {
							mTraceLine = TraceLine
									.readConfigData(file[i].getAbsolutePath());
						} catch (Exception e) {
							// 无法读取配置的目录跳过
							mTraceLine = null;
						}

						if (mTraceLine != null) {
							// Loaded lines are grouped by the day of their own timer. A day entry
							// is created when none exists yet.
							TraceDay mTraceDay = instance
									.getTraceInfoForDay(mTraceLine.getTimer());
							mTraceDay.lineList.add(mTraceLine);
						}
						
					}

				}

				// Sorted only once, after loading. Days created later are appended at the end and
				// never re-sorted.
				Collections.sort(dayList);

			}
		}

		return instance;
	}

	// 添加轨迹

	public static void addTracePoint(long timer, double lat, double lng, int accuracy, double speed) {
		// The filter flag is read from GlobalParam at the moment each point arrives.
		addTracePoint(timer, lat, lng, GlobalParam.getTourFilterMarkerStatus(),
				accuracy, speed);
	}

	public static void addTracePoint(long timer, double lat, double lng,
			boolean isFilter, int accuracy, double speed) {
		
		// Drops a point when either coordinate prints as "0.0". A value of -0.0 prints as "-0.0"
		// and is kept.
		if(!(lat+"").equalsIgnoreCase("0.0") && !(lng+"").equalsIgnoreCase("0.0"))
		{
		
		TracePoint tracepoi = new TracePoint(timer, lat, lng, isFilter,accuracy,speed);

		// the footstep folder while no collection was asked for yet
		TraceCollection mTraceCollection = strFootFolderPath == null ? getInstance()
				: getInstance(strFootFolderPath);

		// The point goes to the line for today's date by the current clock, not the date of its
		// own timer.
		TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay()
				.getLastTraceLineOrCreate();

		mTraceLine.AddTracePoint(tracepoi);
		
		}

	}

	/**
	 * Formats the current time with DateUtil.dateFormatter (yyyy-MM-dd, device time zone) and
	 * creates the day if it is missing.
	 */
	public TraceDay getTraceInfoForDay() {
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(System
				.currentTimeMillis())));
	}

	public TraceDay getTraceInfoForDay(long timer) {
		return getTraceInfoForDay(DateUtil.dateFormatter
				.format(new Date(timer)));
	}

	/**
	 * The title match ignores case. A missing day is created and appended, so this lookup also
	 * adds an empty day.
	 */
	public TraceDay getTraceInfoForDay(String dayTitle) {
		TraceDay mTraceDay = null;
		for (int i = 0; i < dayList.size(); i++) {

			if (dayList.get(i).getDayTitle().equalsIgnoreCase(dayTitle)) {
				mTraceDay = dayList.get(i);
				break;
			}

		}

		if (mTraceDay == null) {
			mTraceDay = new TraceDay();
			mTraceDay.setDayTitle(dayTitle);
			// Appended, so getLastTraceDay returns the day added most recently, which can be an
			// md5-titled day from getLineRow rather than the latest date.
			dayList.add(mTraceDay);
		}

		return mTraceDay;
	}

	/**
	 * Returns null while no day exists.
	 */
	public TraceDay getLastTraceDay() {
		TraceDay lastDay = null;
		if (dayList.size() > 0) {
			lastDay = dayList.get(dayList.size() - 1);
		}
		return lastDay;
	}
	
	
	
 public List<ContentValues> getContentValues(){
	 
	
	List<ContentValues> list = new ArrayList<ContentValues>(); 
	 
	 for(int i=0;i<dayList.size();i++)
	 {
		 TraceDay mTraceDay = dayList.get(i);
		 list.addAll(mTraceDay.getContentValues());
	 }
	 
	 
	 return list;
	 
 }
 
 	

	// ---- the second footprint list (ShowFootListV2_bak): all local lines, the network lines ----

	// the share server's list of the lines shared to it
	public static String NETWORK_LINES_URL = "http://share.example/Share/list";

	/**
	 * The lines saved on disk, in row order (getContentValues); a new list on each call. A line
	 * whose folder is gone (deleted) is first taken off its day.
	 */
	public List<TraceLine> getAllTraceLine() {
		List<TraceLine> list = new ArrayList<TraceLine>();
		for (int i = 0; i < dayList.size(); i++) {
			List<TraceLine> lines = dayList.get(i).lineList;
			// Walked from the end so that a removal does not shift the lines still to be checked.
			for (int j = lines.size() - 1; j >= 0; j--) {
				// Only lines with points are checked for a folder. A line without points stays in
				// its day but is left out of the result, so positions here match rows only while
				// every line has points.
				if (lines.get(j).pointList.size() > 0
						&& !new File(DefinitionAdv.getTraceLineFilder(lines.get(j))).isDirectory()) {
					lines.remove(j);
				}
			}
			for (TraceLine line : lines) {
				if (line.pointList.size() > 0) {
					list.add(line);
				}
			}
		}
		return list;
	}

	/**
	 * The lines of the share server's list as startLoadTrace() last cached it (newest first), with
	 * their points and actions; empty while nothing was cached.
	 */
	public List<TraceLine> getNetworkTraceLines() {
		List<TraceLine> list = new ArrayList<TraceLine>();
		File cache = new File(DefinitionAdv.getNetworkFootPath());
		if (!cache.exists()) {
			return list;
		}
		// Any parse failure ends the whole read: the lines finished before it are returned, and
		// this line and later ones are lost.
		try {
			JSONArray lines = new JSONArray(FileUtil.readTxt(cache.getPath(), "utf-8"));
			for (int i = 0; i < lines.length(); i++) {
				JSONObject lineJson = lines.getJSONObject(i);
				// id is required, while a missing title becomes the empty string.
				NetworkTraceLine line = new NetworkTraceLine(lineJson.getString("id"), lineJson.optString("title"));
				JSONArray points = lineJson.getJSONObject("trace").getJSONArray("Info");
				for (int j = 0; j < points.length(); j++) {
					JSONObject pointJson = points.getJSONObject(j);
					// Network points carry no filter flag, accuracy or speed, so these are set to
					// false, 0 and 0.
					line.pointList.add(new TracePoint(pointJson.getLong("id"), pointJson.getDouble("lat"), pointJson.getDouble("lng"),
							false, 0, 0));
				}
				JSONArray actions = lineJson.getJSONObject("foot").getJSONArray("Info");
				for (int j = 0; j < actions.length(); j++) {
					JSONObject actionJson = actions.getJSONObject(j);
					// An action is attached to the point with the same time stamp; an action
					// naming no point is skipped.
					TracePoint point = line.getTracePointForTimerId(actionJson.getLong("point"));
					if (point == null) {
						continue;
					}
					TraceAction action = new TraceAction();
					action.setType(actionJson.getInt("type"));
					action.setTimeStamp(actionJson.getLong("id"));
					action.setActionNote(actionJson.optString("note"));
					point.actionList.add(action);
					// The first photo in list order becomes the cover, named by its time stamp, so
					// action 123 gives 123.jpg.
					if (action.getType() == TraceAction.TYPE_PHOTO && line.getFrontCoverName() == null) {
						line.setCover(action.getTimeStamp() + ".jpg");
					}
				}
				list.add(line);
			}
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot read the network lines: " + e);
		}
		return list;
	}

	/**
	 * Fetches the share server's list of lines into the cache (DefinitionAdv.getNetworkFootPath())
	 * on a thread of its own, then tells the screens with the web-interface broadcast of type
	 * 1013; when the server cannot be reached the cache stays as it was.
	 */
	public static void startLoadTrace() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// downloadFile's result is only logged. The broadcast below goes out either way,
				// so receivers re-read the cache rather than trust that it changed.
				boolean loaded = FileUtil.downloadFile(NETWORK_LINES_URL, DefinitionAdv.getNetworkFootPath());
				GenUtil.print(TAG, "network lines loaded: " + loaded);
				Intent intent = new Intent("WEB_INTERFACE_EVNET");
				intent.putExtra("WEBINFTERFACE_TYPE", 1013);
				MyApp.getInstance().sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * The row (getContentValues) of the line with this md5, -1 if none. A network line (type 1)
	 * without a local line of that md5 is first put in a day of its own, titled by the md5 (it is
	 * not saved), so that the screens that show rows can show it.
	 */
	public int getLineRow(int type, String md5) {
		int row = 0;
		for (TraceDay day : dayList) {
			for (TraceLine line : day.lineList) {
				if (line.getTraceLineMd5().equals(md5)) {
					return row;
				}
				row++;
			}
		}
		if (type == 1) {
			for (TraceLine line : getNetworkTraceLines()) {
				if (line.getTraceLineMd5().equals(md5)) {
					// The md5 doubles as the day title, so the new day holds only this line, and
					// being appended last it gets the highest row.
					getTraceInfoForDay(md5).lineList.add(line);
					// Recomputed with type 0, which now finds the added line and cannot recurse
					// again; a second call with the same md5 also finds it locally.
					return getLineRow(0, md5);
				}
			}
		}
		return -1;
	}
}
