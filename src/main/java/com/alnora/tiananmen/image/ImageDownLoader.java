/*
 * Keeps decoded bitmaps in a process-wide LruCache sized to an eighth of the heap, with each
 * bitmap weighed in kilobytes. Full-size images are cached under their path and scaled ones under
 * the path plus the requested size, so both forms of one file can be cached side by side.
 */
package com.alnora.tiananmen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

/**
 * Shared memory cache of decoded images, keyed by their file path.
 */
public class ImageDownLoader {

	private static ImageDownLoader instance;

	private LruCache<String, Bitmap> mMemoryCache;

	private ImageDownLoader() {
		// an eighth of the heap, counted in KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times the height is the pixel data in bytes, divided by 1024 to
				// match the KB budget.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageDownLoader getShareImageDownLoader() {
		if (instance == null) {
			instance = new ImageDownLoader();
		}
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced, and a null bitmap from a failed decode is not
		// cached, so a file that fails is decoded again on each request.
		if (key != null && bitmap != null && mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	// the cached image of a file, decoded and cached on first use; null if it cannot be decoded
	public Bitmap showCacheBitmap(String path) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			addBitmapToMemoryCache(path, bitmap);
		}
		return bitmap;
	}

	// the image of a file scaled down by a power of two while it stays at least size x size
	public Bitmap showCacheFromBigBitmap(String path, int size) {
		return showCacheFromBigBitmap(path, size, size);
	}

	// ---- the second footprint list (ShowFootListV2_bak) ----

	// the image of a file scaled down by a power of two while it stays at least width x height
	public Bitmap showCacheFromBigBitmap(String path, int width, int height) {
		// Worked: "/a.jpg" at 1080 by 1080 is cached under "/a.jpg#1080x1080".
		String key = path + "#" + width + "x" + height;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the image size is read and no pixels are
			// allocated.
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Worked: a 4000 x 3000 file at 1080 x 1080 still gives 2000 x 1500 at half size, so
			// the sample becomes 2; a quarter would give 1000 x 750, which is too small, so it
			// stops and the result is about 2000 x 1500.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, options);
			addBitmapToMemoryCache(key, bitmap);
		}
		return bitmap;
	}
}
