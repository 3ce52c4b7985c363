/*
 * Keeps each floating window in a static field that is null while that window is not shown, and
 * adds or removes its view through the system WindowManager. The change methods remove one window
 * before creating the other, so at most one is up after either runs. FloatWindowService starts
 * with the small one and removes both when it ends.
 */
package com.alnora.tiananmen.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.alnora.tiananmen.MyApp;

/**
 * Shows the floating windows over other apps through Android's WindowManager, one at a time: the
 * small window, which opens the big one when tapped, and the big one, the play list of the point
 * tags.
 */
public class MyWindowManager {

	private static FloatWindowSmallView smallWindow;

	private static FloatWindowPlayListView bigWindow;

	private static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	// a window over other apps; the type for that depends on the Android version
	private static WindowManager.LayoutParams newParams(int width, int height, int flags) {
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		return new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
	}

	// touches beside the small window go to the app below; it takes no keys
	public static void createSmallWindow(Context context) {
		// The null check stops a second call from adding the same view again, which WindowManager
		// rejects with an exception.
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			WindowManager.LayoutParams lp = newParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			getWindowManager(context).addView(smallWindow, lp);
		}
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			getWindowManager(context).removeView(smallWindow);
			// Clearing the field after removal lets isWindowShowing report false and lets
			// createSmallWindow build a fresh view next time.
			smallWindow = null;
		}
	}

	// the lower half of the screen; it takes the keys, so that back shrinks it
	public static void createBigWindow(Context context) {
		if (bigWindow == null) {
			bigWindow = new FloatWindowPlayListView(context);
			// The height is half the display height in pixels, so 1920 gives 960. Without
			// FLAG_NOT_FOCUSABLE this window takes focus, unlike the small one.
			WindowManager.LayoutParams lp = newParams(WindowManager.LayoutParams.MATCH_PARENT,
					context.getResources().getDisplayMetrics().heightPixels / 2,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			lp.gravity = Gravity.BOTTOM;
			getWindowManager(context).addView(bigWindow, lp);
		}
	}

	// the list stops listening to the players before it goes
	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			bigWindow.clearListener();
			getWindowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	// opens the play list in place of the small window
	public static void changeBigWindow(Context context) {
		removeSmallWindow(context);
		createBigWindow(context);
	}

	// closes the play list, back to the small window
	public static void changeSmallWindow() {
		// Takes no argument and uses the application context, so it can be called from code that
		// holds no Context.
		Context context = MyApp.getInstance();
		removeBigWindow(context);
		createSmallWindow(context);
	}

	public static boolean isWindowShowing() {
		return smallWindow != null || bigWindow != null;
	}
}
