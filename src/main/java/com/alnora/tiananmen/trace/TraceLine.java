/*
 * Keeps one recorded walk as an ordered list of location points, each carrying its notes, photos
 * and recordings, and stores the whole object graph with Java serialization in a folder named
 * after the start time in milliseconds. Every change path ends in saveConfigData, which rewrites
 * the full file: adding a point, adding or removing an action, and importing camera photos.
 * readConfigData is the only way back from disk. The distance total is cached together with the
 * point count it was measured over, so getSumDist measures again only when that count differs.
 */
package com.alnora.tiananmen.trace;

import android.location.Location;

import com.alnora.tiananmen.camera.CameraLib;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One recorded trace line. It is saved whole (Java serialization) to the file
 * TraceCollection.cfgName in its own folder below the footstep folder; the folder is named after
 * the line's start time.
 */
public class TraceLine implements Serializable {

	/**
	 * Kept at 1 so that lines saved earlier keep deserializing; a different value makes
	 * readConfigData fail with InvalidClassException for every stored line.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not written into the saved file.
	 */
	private static String TAG = "TraceLine";

	/**
	 * Public and changed directly by callers. Append order is what getSumDist, getSumTimer and
	 * getNewLastTracePoint rely on when they take the first and last entries.
	 */
	public ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();

	// Start time: its day groups the line, its value names the line's folder.
	private long timer;
	/**
	 * Starts as the start time formatted as yyyy-MM-dd HH:mm:ss; setLineTitle can replace it with
	 * any text.
	 */
	private String lineTitle;

	public TraceLine() {
		// Set only here and never reassigned, so every later save writes to the same folder.
		timer = System.currentTimeMillis();
		// No time zone is set on the formatter, so the title uses the device's default zone.
		// Locale.US keeps the digits Western whatever the device language.
		lineTitle = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timer));
	}

	public long getTimer() {
		return timer;
	}

	public String getLineTitle() {
		return lineTitle;
	}

	public void AddTracePoint(TracePoint point) {
		pointList.add(point);
		// Every added point rewrites the whole file, so each save costs more as the line grows.
		saveConfigData();
	}

	public void saveConfigData() {
		// The milliseconds are appended directly to the footstep folder string, with no separator
		// added here.
		File folder = new File(DefinitionAdv.getFootfolder() + timer);
		// The result of mkdirs is ignored; it is also false when the folder already exists, and a
		// real failure surfaces as the IOException below.
		folder.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder,
				TraceCollection.cfgName)))) {
			// Writes this line with all its points and their actions. Every non-static field goes
			// in, including the cached distance and its point count.
			out.writeObject(this);
		} catch (IOException e) {
			// Only logged, so the caller gets no signal that the line was not stored.
			GenUtil.print(TAG, "saveConfigData " + e);
		}
	}

	/**
	 * Reads the line saved in the folder; throws when its config cannot be read.
	 */
	public static TraceLine readConfigData(String folderPath) throws IOException, ClassNotFoundException {
		// A separator is added here, so folderPath is passed without a trailing one.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(folderPath + File.separator
				+ TraceCollection.cfgName))) {
			// A file holding some other serialized type fails this cast with ClassCastException,
			// which is not among the declared exceptions.
			return (TraceLine) in.readObject();
		}
	}

	// Actions: notes, photos and recordings attached to the line's points, saved with the line

	// an action shares the line's last point when their times are at most this far apart
	private static final long ACTION_POINT_MAX_GAP = 2 * 60 * 1000;

	/**
	 * The line's last point when its time is within ACTION_POINT_MAX_GAP of the given time, else
	 * null: the caller then makes a point for the action.
	 */
	public TracePoint getNewLastTracePoint(long time) {
		// An empty line has no point to share, so the caller always makes a new one.
		if (pointList.size() == 0) {
			return null;
		}
		TracePoint last = pointList.get(pointList.size() - 1);
		// Math.abs also accepts actions earlier than the point. Example: last point at 1000000 ms
		// and action at 1060000 gives a gap of 60000, within the 120000 limit, so the point is
		// returned; an action at 1300000 gives 300000 and null.
		return Math.abs(time - last.getTimeStamp()) <= ACTION_POINT_MAX_GAP ? last : null;
	}

	// Saves the line; the point made for an action is saved with it once it is in pointList.
	public void savePointData(TracePoint point) {
		saveConfigData();
	}

	// Saves the line with the action that was added to its point at the given time.
	public void saveActionData(long pointTimer, TraceAction action) {
		saveConfigData();
	}

	public void saveAllActionData() {
		// Removals do not save by themselves; this full rewrite stores them.
		saveConfigData();
	}

	// the action with this id (time stamp) on any point, else null
	public TraceAction getTracePointForgetAction(long actionId) {
		// Searches every action on every point in order. Ids are time stamps, so when two actions
		// share a millisecond the first one found wins.
		for (TracePoint point : pointList) {
			for (TraceAction action : point.actionList) {
				if (action.getTimeStamp() == actionId) {
					return action;
				}
			}
		}
		return null;
	}

	// Takes the action with this id off its point and deletes its photo or recording; the caller saves.
	public void getTracePointremoveAction(long actionId) {
		for (TracePoint point : pointList) {
			for (int i = 0; i < point.actionList.size(); i++) {
				TraceAction action = point.actionList.get(i);
				if (action.getTimeStamp() == actionId) {
					// Removing inside the index loop skips nothing, because the method returns
					// right after.
					point.actionList.remove(i);
					// The media file is named after the action id: id 1300000 gives 1300000.jpg
					// for a photo or 1300000.amr for a recording. Notes have no file to delete.
					String file = DefinitionAdv.getTraceLineFilder(this) + actionId;
					if (action.getType() == TraceAction.TYPE_PHOTO) {
						new File(file + ".jpg").delete();
					} else if (action.getType() == TraceAction.TYPE_RECORD) {
						new File(file + ".amr").delete();
					}
					// Stops at the first match, so an action with the same id on a later point
					// stays.
					return;
				}
			}
		}
	}

	/**
	 * Adds the camera's photos that CameraLib.getCameraImages found as photo actions: each one not
	 * on the line yet (its id is the file's time) is copied into the line's folder and attached to
	 * the point nearest in time. True when one was added; the line is then saved.
	 */
	public boolean traceImageAddEvent() {
		boolean added = false;
		// CameraLib.cameraImages is static and must be filled by CameraLib.getCameraImages before
		// this call, as the tests do.
		for (String path : CameraLib.cameraImages) {
			// The file's modification time becomes both the action id and the copied file's name,
			// so the same photo always maps to the same id.
			long id = new File(path).lastModified();
			// Skipping ids already present is what makes a repeated call add nothing.
			if (pointList.size() == 0 || getTracePointForgetAction(id) != null) {
				continue;
			}
			try {
				// The photo is copied before any action is made, so a failed copy leaves the line
				// unchanged.
				FileUtil.copyFile(path, DefinitionAdv.getTraceLineFilder(this) + id + ".jpg");
			} catch (IOException e) {
				GenUtil.print(TAG, "traceImageAddEvent " + e);
				continue;
			}
			TracePoint nearest = pointList.get(0);
			for (TracePoint point : pointList) {
				// Strict < keeps the earlier point on a tie. Example: with points at 1000000 and
				// 2000000, a photo at 1900000 is 900000 and 100000 away, so the second point gets
				// it.
				if (Math.abs(point.getTimeStamp() - id) < Math.abs(nearest.getTimeStamp() - id)) {
					nearest = point;
				}
			}
			TraceAction action = new TraceAction();
			action.setType(TraceAction.TYPE_PHOTO);
			action.setTimeStamp(id);
			nearest.AddTraceAction(action);
			added = true;
		}
		if (added) {
			// Saved once after the loop rather than once per photo.
			saveConfigData();
		}
		return added;
	}

	// ---- the footprint list and view (ShowFootList, ShowFootPrint) ----

	// when the line was last changed or shared; a rename sets 0
	private long lastUpdateTimer;
	// length of the line in metres, measured over distPoints points
	private float sumDist;
	/**
	 * Starts at 0, which matches an empty list, so an empty line returns 0 metres without
	 * measuring.
	 */
	private int distPoints;

	public void setLineTitle(String title) {
		lineTitle = title;
	}

	public void setLastUpdateTimer(long t) {
		lastUpdateTimer = t;
	}

	// the line's start time, shown in the list
	public long getdaytime() {
		return timer;
	}

	public int size() {
		return pointList.size();
	}

	// null past the end
	public TracePoint getTracePoint(int index) {
		// Bounds are checked here, unlike TracePoint.getTraceAction, which throws.
		return index >= 0 && index < pointList.size() ? pointList.get(index) : null;
	}

	// the line's id on the share server: MD5 of its start time, in hex
	public String getTraceLineMd5() {
		try {
			// Hashes the decimal text of timer, so the id depends only on the start time and stays
			// the same after edits. The 16-byte MD5 digest becomes 32 hex characters.
			byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(timer).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// & 0xff turns the signed byte into 0..255, so negative bytes print as two digits:
				// -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Falls back to the plain millisecond text when MD5 or UTF-8 is unavailable, so
			// callers never get null.
			return String.valueOf(timer);
		}
	}

	// metres along the points; measured again when points were added since
	public float getSumDist() {
		// Example: a total measured over 2 points has distPoints 2; after a third point is added,
		// 3 differs from 2 and the line is measured again.
		if (distPoints != pointList.size()) {
			resetLineDist();
		}
		return sumDist;
	}

	// measures the line again from its points
	public void resetLineDist() {
		float dist = 0;
		// distanceBetween writes the metres into leg[0]; one array is reused for every leg.
		float[] leg = new float[1];
		// Starting at 1 measures each leg from the previous point, so a line with zero or one
		// point measures 0.
		for (int i = 1; i < pointList.size(); i++) {
			TracePoint a = pointList.get(i - 1);
			TracePoint b = pointList.get(i);
			Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), leg);
			dist += leg[0];
		}
		sumDist = dist;
		distPoints = pointList.size();
	}

	// milliseconds from the first point to the last
	public long getSumTimer() {
		if (pointList.size() < 2) {
			return 0;
		}
		// Takes the last point as the latest. Points at 1000000 and 2000000 give 1000000 ms.
		return pointList.get(pointList.size() - 1).getTimeStamp() - pointList.get(0).getTimeStamp();
	}

	// the point with this time stamp, or null
	public TracePoint getTracePointForTimerId(long id) {
		for (TracePoint p : pointList) {
			if (p.getTimeStamp() == id) {
				return p;
			}
		}
		return null;
	}

	// the action with this one's id on any point is replaced by it; the caller saves
	public void updateAction(TraceAction action) {
		for (TracePoint point : pointList) {
			for (int i = 0; i < point.actionList.size(); i++) {
				// The loop continues after a match, so every action with this id on every point is
				// replaced by the same object.
				if (point.actionList.get(i).getTimeStamp() == action.getTimeStamp()) {
					point.actionList.set(i, action);
				}
			}
		}
	}

	// ---- the second footprint list (ShowFootListV2_bak) ----

	// the cover picture: the first photo in the line's folder, or null
	public String getFrontCoverName() {
		// The folder is looked at on each call, so adding or deleting a photo changes the cover
		// without saving the line.
		return FileHandler.getImagePathFromSD(DefinitionAdv.getTraceLineFilder(this));
	}

	// a local line's cover is on disk: it has no URL
	public String getFrontCoverUrl() {
		return null;
	}
}
