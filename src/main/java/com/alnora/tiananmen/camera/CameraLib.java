/*
 * Drives photo capture and preparation for the footprint. An instance builds the camera intent
 * with a time-named target file in DCIM/Camera and keeps its Uri; after the result it reads the
 * EXIF orientation into rotateXDegrees. For that, startCameraIntent and onCameraIntentResult must
 * be called on the same instance. The static methods decode a photo turned and scaled down, save a
 * bitmap as JPEG, and gather the camera folder's photos by file time into the shared cameraImages
 * list.
 */
package com.alnora.tiananmen.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alnora.tiananmen.happytour.utils.GenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Photos for the footprint: the camera app takes them into the camera folder (so a photo's file
 * time is its id, also when CameraLib.getCameraImages finds it again later), they are turned and
 * scaled for the trace line, and the camera folder's photos of a time span are collected.
 */
public class CameraLib {

	private static final String TAG = "CameraLib";

	// the camera photos that the last getCameraImages found, for TraceLine.traceImageAddEvent
	public static ArrayList<String> cameraImages = new ArrayList<String>();

	// the photo being taken, and how far it must be turned to stand upright
	public Uri photoUri;
	public int rotateXDegrees;

	private static File getCameraFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
	}

	/**
	 * The camera app's intent, taking the photo into a new file of the camera folder (photoUri);
	 * null when no camera app is installed.
	 */
	public Intent startCameraIntent(Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			GenUtil.print(TAG, "no camera app");
			return null;
		}
		File folder = getCameraFolder();
		folder.mkdirs();
		// Named by the current local time to the second, in the pattern yyyyMMdd_HHmmss.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		photoUri = Uri.fromFile(new File(folder, name));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		return intent;
	}

	/**
	 * Takes the camera app's result: the photo (the returned Uri when none was asked for) and its
	 * turn from the EXIF orientation.
	 */
	public void onCameraIntentResult(Context context, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (photoUri == null && data != null) {
			photoUri = data.getData();
		}
		// Reset first, so a missing or unreadable EXIF leaves the photo unturned at 0 degrees.
		rotateXDegrees = 0;
		if (photoUri != null) {
			try {
				int orientation = new ExifInterface(photoUri.getPath()).getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					rotateXDegrees = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					rotateXDegrees = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					rotateXDegrees = 270;
				}
			} catch (IOException e) {
				GenUtil.print(TAG, "no EXIF: " + e);
			}
		}
	}

	/**
	 * The photo's file, turned by rotate degrees and scaled down to fit maxWidth x maxHeight; while
	 * decoding it is sampled down by halves, but not below minSize on its shorter side. Null when
	 * the file cannot be decoded.
	 */
	public static Bitmap zoomBitmapForUri(Uri uri, int rotate, int maxWidth, int maxHeight, int minSize) {
		if (uri == null) {
			return null;
		}
		String path = uri.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only decode: it fills outWidth and outHeight without allocating pixels; a file
		// that is not an image leaves them non-positive.
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		int sample = 1;
		// Halves while one side still reaches twice its limit and the shorter side keeps at least
		// minSize. For 4000x3000 with limits 800x600 and minSize 400, sample goes 1, 2, 4 and
		// stops because 4000/8 = 500 and 3000/8 = 375 are below the limits, so the decode is
		// 1000x750.
		while ((width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight)
				&& Math.min(width, height) / (sample * 2) >= minSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Never enlarges; in the example, min(800/1000, 600/750) = 0.8 gives 800x600. The fit is
		// computed on the unturned image, so after a 90 or 270 turn the width and height swap.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f || rotate % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postRotate(rotate);
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap can hand back its source unchanged, so the source is recycled only when
			// a new bitmap was made.
			if (turned != bitmap) {
				bitmap.recycle();
			}
			bitmap = turned;
		}
		return bitmap;
	}

	// saves the bitmap as a JPEG file, creating its folder
	public static void savaBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 of 100; the finally block closes the stream even when compress
				// throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			GenUtil.print(TAG, "savaBitmap " + e);
		}
	}

	// collects the camera folder's photos whose file time lies from startTimer to stopTimer
	public static void getCameraImages(long startTimer, long stopTimer) {
		ArrayList<String> list = new ArrayList<String>();
		// Null when the folder is missing or unreadable, which yields an empty result.
		File[] files = getCameraFolder().listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase(Locale.US);
				long time = file.lastModified();
				// Both ends are inclusive, and the extension test ignores case, so ".JPG" files
				// count too.
				if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")) && time >= startTimer
						&& time <= stopTimer) {
					list.add(file.getAbsolutePath());
				}
			}
		}
		// Replaces the shared list instead of changing it, so a caller still holding the old list
		// keeps its contents.
		cameraImages = list;
	}
}
