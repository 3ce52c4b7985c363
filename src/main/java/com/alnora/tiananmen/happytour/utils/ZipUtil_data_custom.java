/*
 * Extracts the entries of a zip file into a target folder, either all of them or only one top
 * folder's, and reports progress through an Android Handler as it goes. The matching entries are
 * collected first so their total is known, then written one by one, and any entry whose path would
 * land outside the target folder is rejected.
 */
package com.alnora.tiananmen.happytour.utils;

import android.os.Handler;

import com.alnora.tiananmen.happytour.download.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded pack zip into a folder.
 */
public class ZipUtil_data_custom {

	private static final String TAG = "ZipUtil_data_custom";

	/**
	 * Unpacks the entries of zipFilepath below saveFilepath, keeping their paths: every entry when
	 * dirFilter is "all", else only those in the top folder named dirFilter. After each file the
	 * handler gets a message with the percentage done (below 100) as what and, as obj, the
	 * pattern formatted with the number of files done and their total; 100 comes last.
	 */
	public static void unZipFile(String saveFilepath, String zipFilepath, String dirFilter, Handler handler,
			String messagePattern) throws IOException {
		ZipFile zip = new ZipFile(zipFilepath);
		try {
			// The trailing slash keeps a filter "map" from also matching a sibling folder such as
			// "maps/".
			String folder = dirFilter.endsWith("/") ? dirFilter : dirFilter + "/";
			List<ZipEntry> entries = new ArrayList<ZipEntry>();
			Enumeration<? extends ZipEntry> all = zip.entries();
			while (all.hasMoreElements()) {
				ZipEntry entry = all.nextElement();
				if (dirFilter.equals("all") || entry.getName().startsWith(folder)) {
					entries.add(entry);
				}
			}
			// The canonical root with a separator appended lets the check below reject both "../"
			// escapes and sibling folders whose names start with the root's name.
			String root = new File(saveFilepath).getCanonicalPath() + File.separator;
			int total = entries.size();
			for (int i = 0; i < total; i++) {
				ZipEntry entry = entries.get(i);
				File file = new File(saveFilepath, entry.getName());
				// A rejected entry aborts the whole unpack with an IOException; files written
				// before it stay on disk.
				if (!file.getCanonicalPath().startsWith(root)) {
					throw new IOException("entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created because the zip may list a file before its folder
					// entry, or without one.
					file.getParentFile().mkdirs();
					FileUtil.copy(zip.getInputStream(entry), new FileOutputStream(file));
				}
				int done = i + 1;
				if (done < total) {
					// Worked: 3 of 8 done gives 3 * 100 / 8 = 37. The last file is skipped here so
					// that 100 is sent once, below; with no matching entries, only that final
					// message goes out.
					handler.obtainMessage(done * 100 / total, String.format(messagePattern, done, total))
							.sendToTarget();
				}
			}
			GenUtil.print(TAG, total + " entries unpacked into " + saveFilepath);
			handler.obtainMessage(100, String.format(messagePattern, total, total)).sendToTarget();
		} finally {
			// The finally block closes the zip both on success and on any failure.
			zip.close();
		}
	}
}
