/*
 * Resizes a bitmap to an exact width and height with filtering, ignoring its aspect ratio, and
 * passes null through.
 */
package com.alnora.tiananmen.image;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for pictures shown at a fixed size.
 */
public class WallpaperUtil {

	// the bitmap scaled (filtered) to width x height pixels; null for no bitmap
	public static Bitmap ScaleBitmap(Bitmap bmp, int width, int height) {
		if (bmp == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}
