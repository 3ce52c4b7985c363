/*
 * Holds a static check that every file in a list exists in one folder; the class adds nothing to
 * Activity.
 */
package com.alnora.tiananmen;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

/**
 * The scenic area's brief; only its check of the brief's images is used.
 */
public class BriefActivity extends Activity {

	// true when every file of the list is in the folder
	public static boolean isFilesExist(String dir, ArrayList<String> names) {
		for (String name : names) {
			// Each name is appended to dir as is, so dir must end with a separator; an empty list
			// gives true.
			if (!new File(dir + name).exists()) {
				return false;
			}
		}
		return true;
	}
}
