/*
 * Drives TravelGuideActivity under Robolectric against the pack that TestPack.install() lays down
 * before each test. It checks the guide list built from the pack's guide file and what a tap on
 * its first row does under each network type. Every test sets the network through TestPack.network
 * before it builds the activity. The mobile-data test also follows the "wifiremind" flag in the
 * "first_pref" shared preferences, which the reminder dialog's check box writes.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * Job 10: the travel guides of the pack, opened on Wi-Fi, after the reminder on mobile data, or
 * not at all offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TravelGuideTest {

	/**
	 * Path of the guide list file, joined from the pack's report folder and the guide file name;
	 * the last test deletes it and then rewrites it.
	 */
	private static final String LIST = DefinitionAdv.SUMMERPALACE_REPORT_PATH + DefinitionAdv.SUMMERPALACE_GUIDE_FILE;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_guides);
	}

	/**
	 * Clicks the first row with no row view and id 0, so the activity's item listener receives
	 * position 0 just as it would from a user's tap.
	 */
	private static void tap(Activity a) {
		list(a).performItemClick(null, 0, 0);
	}

	@Test
	public void showsAndOpensGuideOnWifi() {
		TestPack.network(ConnectivityManager.TYPE_WIFI);
		// setup() runs the activity through create, start and resume, so the list adapter is
		// already filled when the activity is returned.
		TravelGuideActivity a = Robolectric.buildActivity(TravelGuideActivity.class).setup().get();
		ListView lv = list(a);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.ifempty).getVisibility());
		// Passing a null convertView makes the adapter inflate a fresh row, so its fields can be
		// read without laying out the list.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Half a day on the square", ((TextView) row.findViewById(R.id.tv_spot_tile)).getText().toString());
		TextView author = (TextView) row.findViewById(R.id.tv_spot_author);
		assertEquals("A. Walker", author.getText().toString());
		assertEquals(View.VISIBLE, author.getVisibility());
		assertEquals("FromtheGateofHeavenlyPeacetotheMonumentandtheGreatHall.",
				((TextView) row.findViewById(R.id.tv_spot_small_tile)).getText().toString());
		// getCreatedFromResId records the resource a drawable was made from, so a value other than
		// defaultpicture means the row shows the pack's own thumbnail.
		assertNotEquals(R.drawable.defaultpicture, shadowOf(((ImageView) row.findViewById(R.id.iv_ico))
				.getDrawable()).getCreatedFromResId());

		tap(a);
		// The intent the tap fired is popped here and fed to buildActivity, which shows that the
		// detail screen takes its title and text only from that intent's extras.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailGuideActivity.class.getName(), next.getComponent().getClassName());
		DetailGuideActivity d = Robolectric.buildActivity(DetailGuideActivity.class, next).setup().get();
		assertEquals("Half a day on the square", d.getTitle().toString());
		assertTrue(((TextView) d.findViewById(R.id.tv_guide_text)).getText().toString()
				.contains("Start at the Gate of Heavenly Peace"));
	}

	@Test
	public void remindsOnMobileDataUntilTheBoxIsTicked() {
		TestPack.network(ConnectivityManager.TYPE_MOBILE);
		TravelGuideActivity a = Robolectric.buildActivity(TravelGuideActivity.class).setup().get();
		tap(a);
		// On mobile data the tap only raises the reminder dialog and starts nothing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.title_wifi_disconnect),
				shadowOf(dialog).getTitle().toString());

		View box = dialog.findViewById(R.id.dialog_check);
		View cancel = dialog.findViewById(R.id.dialog_negative);
		// The three clicks tick, untick and tick the box again, so the box ends ticked before
		// positive is pressed.
		box.performClick();
		// A ticked box stores true and disables cancel.
		assertTrue(a.getSharedPreferences("first_pref", 0).getBoolean("wifiremind", false));
		assertFalse(cancel.isEnabled());
		box.performClick();
		// The default here is true, so the assertion passes only if false was actually written.
		assertFalse(a.getSharedPreferences("first_pref", 0).getBoolean("wifiremind", true));
		assertTrue(cancel.isEnabled());
		box.performClick();

		// Positive closes the dialog and then starts the detail screen with the "guide_file"
		// extra.
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("square.txt", shadowOf(a).getNextStartedActivity().getStringExtra("guide_file"));

		// the ticked box is kept: the next tap opens the guide without asking
		tap(a);
		// assertSame holds only if no new dialog was made, so the stored flag lets the tap skip
		// the reminder.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("Half a day on the square", shadowOf(a).getNextStartedActivity().getStringExtra("guide_name"));
	}

	@Test
	public void offlineOnlyToasts() {
		// The network type -1 puts the test offline: the tap only toasts and starts no activity.
		TestPack.network(-1);
		TravelGuideActivity a = Robolectric.buildActivity(TravelGuideActivity.class).setup().get();
		tap(a);
		assertEquals(a.getString(R.string.data_disconnect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void noListShowsEmptyView_missingIconShowsDefault() throws Exception {
		// With the list file gone the adapter is empty, so the ifempty view shows instead of the
		// list.
		new File(LIST).delete();
		TravelGuideActivity a = Robolectric.buildActivity(TravelGuideActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ifempty).getVisibility());
		assertEquals(0, list(a).getAdapter().getCount());

		FileWriter w = new FileWriter(LIST);
		// This guide has only a name and a thumb the pack cannot supply, so its summary reads as
		// an empty string and its icon falls back to defaultpicture.
		w.write("[{\"name\": \"No icon\", \"thumb\": \"none.png\"}]");
		w.close();
		// The activity is rebuilt so that it reads the rewritten file.
		a = Robolectric.buildActivity(TravelGuideActivity.class).setup().get();
		ListView lv = list(a);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_spot_small_tile)).getText().toString());
		assertEquals(R.drawable.defaultpicture, shadowOf(((ImageView) row.findViewById(R.id.iv_ico))
				.getDrawable()).getCreatedFromResId());
	}
}
