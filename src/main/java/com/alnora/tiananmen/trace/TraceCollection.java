package com.alnora.tiananmen.trace;

import android.content.ContentValues;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceCollection implements Serializable {

	private static final long serialVersionUID = 6793416945168746119L;
	private static String TAG = "TraceCollection";
	public static final String cfgName = "TraceCollection";

	private static String strFootFolderPath;
	
	public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();

	private static TraceCollection instance;

	public static final String TextTitleTag = "TextTitleTag";
	public static final String DayTitleTag = "DayTitleTag";
	public static final String LineIndexTag = "LineIndexTag";

	// The collection of the footstep folder, which is created when missing (the scan needs it).
	public static TraceCollection getInstance() {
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

				instance = new TraceCollection();

				String footPath = strFootFolderPath;
				File dir = new File(footPath);
				File[] file = dir.listFiles();

				TraceLine mTraceLine = null;
				for (int i = 0; i < file.length; i++) {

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

	public static void addTracePoint(long timer, double lat, double lng, int ac, double speed) {
		addTracePoint(timer, lat, lng, GlobalParam.getTourFilterMarkerStatus(),
				ac, speed);
	}

	public static void addTracePoint(long timer, double lat, double lng,
			boolean isFilter, int ac, double speed) {
		
		// Drops a point when either coordinate prints as "0.0". A value of -0.0 prints as "-0.0"
		// and is kept.
		if(!(lat+"").equalsIgnoreCase("0.0") && !(lng+"").equalsIgnoreCase("0.0"))
		{
		
		TracePoint tracepoi = new TracePoint(timer, lat, lng, isFilter,ac,speed);

		TraceCollection mTraceCollection = getInstance(strFootFolderPath);

		// The point goes to the line for today's date by the current clock, not the date of its
		// own timer.
		TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay()
				.getLastTraceLineOrCreate();

		mTraceLine.AddTracePoint(tracepoi);
		
		}

	}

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
	public TraceDay getTraceInfoForDay(String d) {
		TraceDay mTraceDay = null;
		for (int i = 0; i < dayList.size(); i++) {

			if (dayList.get(i).getDayTitle().equalsIgnoreCase(d)) {
				mTraceDay = dayList.get(i);
				break;
			}

		}

		if (mTraceDay == null) {
			mTraceDay = new TraceDay();
			mTraceDay.setDayTitle(d);
			dayList.add(mTraceDay);
		}

		return mTraceDay;
	}

	/**
	 * Returns null while no day exists.
	 */
	public TraceDay getLastTraceDay() {
		TraceDay r = null;
		if (dayList.size() > 0) {
			r = dayList.get(dayList.size() - 1);
		}
		return r;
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
 
 	
}
