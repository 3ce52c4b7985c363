/*
 * Each instance is a thread that downloads one slice of a file, so several can run side by side.
 * The owner reads getBytesum from another thread for progress, which is why the counter and the
 * stop flag are volatile. The loop caps every read at the bytes left in the range, so a part never
 * writes more than end - begin + 1 bytes even when the server sends more.
 */
package com.alnora.tiananmen.happytour.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One part of a MultiDownloadNew: fetches the inclusive byte range [begin, end] of a URL with an
 * HTTP Range request and writes it to its own temp file. getBytesum() tells how many bytes of the
 * range are in the file so far; runStop(true) makes the thread end after the current read.
 */
public class Download extends Thread {

	private static final String TAG = "Download";

	// 1-based part number, for the logs
	private int partIndex;

	// first and last byte of the range, both inclusive
	private long begin;
	private long end;

	private String strUrl;

	// temp file of this part
	private String strTmpFile;

	// bytes of the range written to the temp file so far
	private volatile long bytesum = 0;

	// set by runStop to cancel this part
	private volatile boolean stop = false;

	public Download(int partIndex, long begin, long end, String strUrl, String strTmpFile) {
		this.partIndex = partIndex;
		this.begin = begin;
		this.end = end;
		this.strUrl = strUrl;
		this.strTmpFile = strTmpFile;
	}

	@Override
	public void run() {
		// Both ends are inclusive: begin 0 and end 999 give 1000 bytes. An end below begin gives
		// zero or less, and the part leaves an empty file.
		long length = end - begin + 1;
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection con = null;
		try {
			// The file is created even for an empty range: Filecombine opens every part.
			fos = new FileOutputStream(strTmpFile);
			if (length <= 0) {
				return;
			}
			con = (HttpURLConnection) new URL(strUrl).openConnection();
			// The header uses the same inclusive form as HTTP, "bytes=0-999" for the first 1000
			// bytes.
			con.setRequestProperty("Range", "bytes=" + begin + "-" + end);
			int code = con.getResponseCode();
			// A server that ignores Range answers 200 with the whole file, which fits only the first part.
			if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && begin == 0)) {
				GenUtil.print(TAG, "part " + partIndex + ": HTTP " + code + " for " + strUrl);
				return;
			}
			is = con.getInputStream();
			byte[] buf = new byte[8192];
			int len;
			// Order matters: stop and the remaining count are checked before each read, so no read
			// starts once the range is full. The cap is at most 8192, so the int cast cannot
			// overflow. With begin 0, end 9999 and a 200 reply of 50000 bytes, the loop stops at
			// 10000.
			while (!stop && bytesum < length
					&& (len = is.read(buf, 0, (int) Math.min(buf.length, length - bytesum))) != -1) {
				// unbuffered write: the bytes are in the file once they are counted
				fos.write(buf, 0, len);
				bytesum += len;
			}
			if (stop) {
				GenUtil.print(TAG, "part " + partIndex + " stopped at " + bytesum + "/" + length);
				con.disconnect();
			}
		} catch (IOException e) {
			GenUtil.print(TAG, "part " + partIndex + " failed: " + e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				GenUtil.print(TAG, "part " + partIndex + " close failed: " + e);
			}
		}
	}

	// bytes of this part downloaded so far
	public long getBytesum() {
		return bytesum;
	}

	// true stops the download of this part
	public void runStop(boolean stop) {
		this.stop = stop;
	}

	// creates the directory and its parents if missing
	public static void folderExistOrCreate(String strDir) {
		File dir = new File(strDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
