/*
 * Renders the launcher screen at 360x640 dp hdpi and dumps it in two forms. One is every visible,
 * non-empty text, walked depth-first through the decor view and any dialog still showing. The
 * other is a PNG drawn from the same decor view after the main looper has idled.
 */
package com.alnora.tiananmen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Boots the app under Robolectric, the host here (README, "Start"): installs the sample pack
 * (stubs/pack) in the root folder, starts MyApp and the launcher screen as Android does, prints
 * the texts on screen and saves a picture of the home screen in target/start/home.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

	@Test
	public void start() throws Exception {
		TestPack.install();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		AudioTourTestActivity home = Robolectric.buildActivity(AudioTourTestActivity.class, launcher).setup().get();
		// Idled once, so work posted during start-up has run before the screen is read.
		ShadowLooper.idleMainLooper();

		View screen = home.getWindow().getDecorView();
		printTexts("home", screen);
		// Only the latest dialog is printed, and only while it still shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			printTexts("dialog", dialog.getWindow().getDecorView());
		}

		// The bitmap takes the decor view's laid-out size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/start/home.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture of the home screen: " + png.getAbsolutePath());
	}

	private static void printTexts(String where, View view) {
		// A view that is invisible or gone is skipped with its whole subtree, so the texts of
		// hidden children are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels are printed as well; empty
		// texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(where + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(where, group.getChildAt(i));
			}
		}
	}
}
