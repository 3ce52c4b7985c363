package com.alnora.tiananmen.trace;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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

	private static final long serialVersionUID = 1L;
	private static String TAG = "TraceLine";

	public ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();

	// Start time: its day groups the line, its value names the line's folder.
	private long timer;
	private String lineTitle;

	public TraceLine() {
		timer = System.currentTimeMillis();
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
		saveConfigData();
	}

	public void saveConfigData() {
		File folder = new File(DefinitionAdv.getFootfolder() + timer);
		folder.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder,
				TraceCollection.cfgName)))) {
			out.writeObject(this);
		} catch (IOException e) {
			GenUtil.print(TAG, "saveConfigData " + e);
		}
	}

	/**
	 * Reads the line saved in the folder; throws when its config cannot be read.
	 */
	public static TraceLine readConfigData(String folderPath) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(folderPath + File.separator
				+ TraceCollection.cfgName))) {
			return (TraceLine) in.readObject();
		}
	}

}
