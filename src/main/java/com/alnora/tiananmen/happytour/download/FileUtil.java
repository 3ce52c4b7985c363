/*
 * Wraps java.io file work: writing and reading whole text files, copying streams and files,
 * deleting folder trees, and an HTTP download. Every stream goes through copy, which reads to the
 * end in 8 KB chunks and closes both sides. Callers therefore pass freshly opened streams and do
 * not close them again.
 */
package com.alnora.tiananmen.happytour.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static file operations on text files.
 */
public class FileUtil {

	public static boolean fileExist(String path) {
		return new File(path).exists();
	}

	// writes the text as UTF-8, replacing the file
	public static void createFile(String path, String text) throws IOException {
		createFile(path, text, "utf-8");
	}

	public static void createFile(String path, String text, String encoding) throws IOException {
		File file = new File(path);
		// Parent folders are created first so that opening the stream does not fail for a new
		// path. An existing file is truncated.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(encoding));
		} finally {
			out.close();
		}
	}

	public static String readTxt(String path, String encoding) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The whole file is held in memory and then decoded with the given charset name. An
		// unknown name throws UnsupportedEncodingException, which is an IOException.
		copy(new FileInputStream(path), buf);
		return buf.toString(encoding);
	}

	// copies a file, creating the target's folder
	public static void copyFile(String from, String to) throws IOException {
		File file = new File(to);
		file.getParentFile().mkdirs();
		copy(new FileInputStream(from), new FileOutputStream(file));
	}

	// copies the stream to the end and closes both
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	// ---- the footprint list and view (ShowFootList, ShowFootPrint) ----

	// deletes the folder with all it holds
	public static void delFolder(String path) {
		File f = new File(path);
		// listFiles gives null for a plain file or a missing path, so recursion stops there and
		// the path itself is deleted. Children go first because File.delete removes only empty
		// folders.
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				delFolder(child.getPath());
			}
		}
		f.delete();
	}

	// ---- the second footprint list (ShowFootListV2_bak): network lines and their covers ----

	/**
	 * Fetches the URL (HTTP GET) into the file, through a temporary file beside it, so that a
	 * failed download leaves the file as it was. Blocks: call it off the main thread.
	 */
	public static boolean downloadFile(String url, String path) {
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The old file is deleted only after the whole body has reached the temp file. The
			// result is whether the rename succeeded.
			copy(conn.getInputStream(), new FileOutputStream(tmp));
			file.delete();
			return tmp.renameTo(file);
		} catch (IOException e) {
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// ---- the home page ----

	// deletes the file (a folder with all it holds)
	public static void delFile(String path) {
		delFolder(path);
	}
}
