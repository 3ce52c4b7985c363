/*
 * Sends data to the share server as HTTP POST requests. The JSON and index methods post UTF-8
 * text, and uploadFile builds a multipart/form-data body in memory around a file's bytes. All go
 * through post, which returns the response body decoded as UTF-8 on HTTP 200 and null on any other
 * status or exception, logging the reason.
 */
package com.alnora.tiananmen.forshare;

import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.GenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The share server's client: posts a footprint line's data and files (ShowFootPrint's share).
 * Each call blocks, so it runs off the main thread.
 */
public class ShareClient {

	private static final String TAG = "ShareClient";
	private static final String BOUNDARY = "----footprintshare7d91";

	// posts the JSON text; the server's answer, or null when it cannot be had
	public static String Uploadjson(String url, String json) {
		return post(url, "application/json; charset=utf-8", utf8(json));
	}

	// posts the line's page data; the server's answer ("success" when kept), or null
	public static String SetIndex(String url, String json) {
		return post(url, "text/plain; charset=utf-8", utf8(json));
	}

	// posts the file as the part "file" of a multipart/form-data form, under its own name
	public static void uploadFile(File file, String url) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is built in memory before sending, since post needs its exact length.
			// The file's bytes sit between the part headers and the closing boundary, which ends
			// with "--".
			body.write(utf8("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
			// copy closes both streams, but closing a ByteArrayOutputStream has no effect, so
			// toByteArray still works afterwards.
			FileUtil.copy(new FileInputStream(file), body);
			body.write(utf8("\r\n--" + BOUNDARY + "--\r\n"));
			String answer = post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
			GenUtil.print(TAG, "upload " + file.getName() + ": " + answer);
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot upload " + file + ": " + e);
		}
	}

	private static String post(String url, String type, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			// Fixed-length mode sends Content-Length from body.length and streams the body without
			// buffering it again. Writing a different number of bytes makes the request fail.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status but 200, including other 2xx codes, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				GenUtil.print(TAG, url + ": HTTP " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			FileUtil.copy(conn.getInputStream(), answer);
			return answer.toString("UTF-8");
		} catch (Exception e) {
			GenUtil.print(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
