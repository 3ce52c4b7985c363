package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.image.ImageDownLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image of a pager page that is kept in a local file and fetched from the content server
 * when that file is missing.
 */
public class UrlImageView extends ImageView {

	private static final String TAG = "UrlImageView";

	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image of localPath. A missing file is first fetched from url into localPath on a
	 * background thread; the default picture shows until it is there, or if the fetch fails.
	 */
	public void setUrl(final String url, final String localPath) {
		if (new File(localPath).exists()) {
			show(localPath);
			return;
		}
		setImageResource(R.drawable.defaultpicture);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (download(url, localPath)) {
					post(new Runnable() {
						@Override
						public void run() {
							show(localPath);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Shows the image of a local file, the default picture while it cannot be decoded; the title
	 * describes it.
	 */
	public void setlocal(String localPath, String title) {
		setContentDescription(title);
		setImageResource(R.drawable.defaultpicture);
		show(localPath);
	}

	private void show(String path) {
		Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	// fetches url into a temporary file renamed to path when complete, so a broken fetch leaves
	// no file behind
	private static boolean download(String url, String path) {
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					GenUtil.print(TAG, "cannot fetch " + url + ": " + conn.getResponseCode());
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot fetch " + url + ": " + e);
			tmp.delete();
			return false;
		}
	}
}
