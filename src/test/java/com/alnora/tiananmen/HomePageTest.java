/*
 * Checks the home screen as a user meets it on the installed sample pack, through Robolectric. It
 * covers the grid and carousel taps, the compass, the network- and GPS-dependent guide start, the
 * first-run speech-mode choice and the settings, the author page and the back key. It also checks
 * the rules underneath: the JSON index parsers, the carousel adapter's position wrap, fragment
 * reuse on resume, the pack update download and the zip unpacking with progress messages. setUp
 * gives every test Wi-Fi, GPS on and INSTALLE_APK false. home() marks the first-run choice as
 * made, so only tests that skip it see the mode dialog. Download tests start a throttled
 * ContentServer, which stopServer stops.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnora.tiananmen.ForJson.JsonFDate;
import com.alnora.tiananmen.ForJson.MainResourceInfo;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.ZipUtil_data_custom;
import com.alnora.tiananmen.tts.TtsServcie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job 1 (home page), 14 (mode choice), 17 (author) as a new user meets them on the sample pack,
 * then the rules they rest on: the index files, the carousel's positions; unpacking (job 18).
 * The home page ends the process when destroyed: the tests never destroy it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
		// Reset before each test; localSpeechWithoutServiceEndsAsCloud expects it to stay false.
		ApkXFInstaller.INSTALLE_APK = false;
		TestPack.network(ConnectivityManager.TYPE_WIFI);
		// GPS is on by default; startGuideByNetwork switches it off and on.
		gps(true);
	}

	static Object service(String name) {
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	static void gps(boolean on) {
		shadowOf((LocationManager) service(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	// a returning user: the first-run choice was made
	static AudioTourTestActivity home() {
		// With this flag stored the first-run dialog is skipped;
		// firstRunChoiceIsKeptForNarrationAndSettings builds without it and gets the three-item
		// choice.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), AudioTourTestActivity.PreferencesfirstKey, true);
		return Robolectric.buildActivity(AudioTourTestActivity.class).setup().get();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String started(Activity a) {
		// The class name relative to the package, such as ".NewGuidMapActivity".
		return next(a).getComponent().getShortClassName();
	}

	// the nearby list, offline: a tap there opens the spot's detail
	static void offlineList(Activity a) {
		Intent in = next(a);
		assertEquals(".NewPopSpotMapActivity", in.getComponent().getShortClassName());
		// The extra defaults to true here, so the assertion needs the app to set it to false
		// explicitly.
		assertFalse(in.getBooleanExtra("isonline", true));
	}

	static int mode() {
		// In these tests, item 1 of the first-run choice stores 2 and the cloud radio button
		// stores 3.
		return PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey);
	}

	// the carousel page showing this caption
	static View page(View v, String caption) {
		// A depth-first search through child views by content description; it returns null when no
		// view matches.
		if (caption.equals(v.getContentDescription())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = page(((ViewGroup) v).getChildAt(i), caption);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void homeShowsPackAndGridOpensScreens() {
		AudioTourTestActivity a = home();
		assertEquals("Tiananmen Square", text(a.findViewById(R.id.txt_title)));
		assertEquals("Tiananmen Square, the heart of Beijing", text(a.findViewById(R.id.picintrod)));
		assertEquals(120, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.user_icon)).getDrawable()).getBitmap().getWidth());
		GridView grid = (GridView) a.findViewById(R.id.gv_scenic_main);
		// The screens in grid order; the last gets no "title" extra, while the others get their
		// cell's caption.
		String[] screens = {".SpotActivityTest", ".NewGuidMapActivity", ".NewPopSpotMapActivity", ".TourLineActivity",
				".TravelGuideActivity", ".ShowFootListV2_bak"};
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("Spots", text(grid.getAdapter().getView(0, null, grid)));
		for (int i = 0; i < 6; i++) {
			String title = text(grid.getAdapter().getView(i, null, grid));
			grid.performItemClick(null, i, i);
			Intent in = next(a);
			assertEquals(screens[i], in.getComponent().getShortClassName());
			assertEquals(i == 5 ? null : title, in.getStringExtra("title"));
		}
	}

	@Test
	public void locationFixPointsCompassAtSpotsCentre() {
		AudioTourTestActivity a = home();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.904741);
		fix.setLongitude(116.387614);
		shadowOf((LocationManager) service(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// The fix is 855m from the spots' centre, and the arrow turns 90 degrees, give or take 1.
		assertEquals(90, a.findViewById(R.id.main_image_arrow).getRotation(), 1);
		assertEquals("Centre of the sights: 855m away", text(a.findViewById(R.id.txt_desc)));
	}

	@Test
	public void carouselTapOpensAddressOrScreen() {
		AudioTourTestActivity a = home();
		View pager = a.findViewById(R.id.vppic);
		page(pager, "Tiananmen Square, the heart of Beijing").performClick();
		assertEquals("http://tour.example/tiananmen/main/about.html", next(a).getDataString());
		page(pager, "The Monument to the People's Heroes").performClick();
		Intent in = next(a);
		assertEquals(".DetailSpotTestActivity", in.getComponent().getShortClassName());
		// Tapping a spot's page opens the spot's detail with spinnerindex 1000 and the page's list
		// position.
		assertEquals(1000, in.getIntExtra("spinnerindex", 0));
		assertEquals(1, in.getIntExtra("listposi", -1));
		// the copy before the first page shows the last one
		page(pager, "Travel guides for a day on the square").performClick();
		in = next(a);
		assertEquals(".TravelGuideActivity", in.getComponent().getShortClassName());
		// A page that opens a screen gets no list position.
		assertFalse(in.hasExtra("listposi"));
	}

	@Test
	public void startGuideByNetwork() {
		AudioTourTestActivity a = home();
		View start = a.findViewById(R.id.but_guider);
		start.performClick();
		// On Wi-Fi the online map opens at once, with no dialog.
		assertEquals(".NewGuidMapActivity_SdkMap", started(a));

		TestPack.network(-1);
		start.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.txt_offline_mode), text(d.findViewById(R.id.dialog_message)));
		// Offline, confirming the dialog opens the nearby list in offline mode.
		d.findViewById(R.id.dialog_positive).performClick();
		offlineList(a);
		gps(false);
		// With GPS off, the same button now asks to open the GPS settings instead.
		d.findViewById(R.id.dialog_positive).performClick();
		Dialog g = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.tv_open_gps_info), text(g.findViewById(R.id.dialog_message)));
		g.findViewById(R.id.dialog_positive).performClick();
		Intent settings = next(a);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		gps(true);
		// The result code is RESULT_CANCELED, yet the list opens, because GPS is now on.
		shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
		offlineList(a);

		TestPack.network(ConnectivityManager.TYPE_MOBILE);
		a.findViewById(R.id.ll_main_guide).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.txt_3G_offline_mode), text(d.findViewById(R.id.dialog_message)));
		// On mobile data the negative button picks the offline list, and the positive the online
		// map.
		d.findViewById(R.id.dialog_negative).performClick();
		offlineList(a);
		d.findViewById(R.id.dialog_positive).performClick();
		assertEquals(".NewGuidMapActivity_SdkMap", started(a));
	}

	@Test
	public void firstRunChoiceIsKeptForNarrationAndSettings() {
		AudioTourTestActivity a = Robolectric.buildActivity(AudioTourTestActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Built without the first-run flag, the speech-mode choice appears with three items.
		assertEquals(3, d.getListView().getCount());
		// the app's narration is already there (the floating list, over the dialog, uses it)
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		shadowOf(d).clickOnItem(1);
		assertFalse(d.isShowing());
		assertEquals(2, mode());
		// narration now plays the recorded voice
		assertFalse(tts.IsTTSMode);
		// With the recorded voice chosen, narrating tam01 plays its brief.mp3 through the shared
		// RingPlayer.
		tts.chooseStartPaly("tam01", 0, 0);
		assertTrue(RingPlayer.getShareRingPlayer().currentPlayPath.endsWith("tam01/brief.mp3"));
		// Stopped so the player is not left playing for the later steps.
		RingPlayer.getShareRingPlayer().stopPlayback();

		a.findViewById(R.id.setting).performClick();
		Activity set = Robolectric.buildActivity(AudioTourSetActivity.class, next(a)).setup().get();
		RadioGroup modes = (RadioGroup) set.findViewById(R.id.rg_mode);
		// The settings screen shows the stored mode 2 as the audio button; checking cloud stores 3
		// and turns TTS on at once.
		assertEquals(R.id.rb_mode_audio, modes.getCheckedRadioButtonId());
		modes.check(R.id.rb_mode_cloud);
		assertEquals(3, mode());
		assertTrue(tts.IsTTSMode);
		// a later start asks no more
		Robolectric.buildActivity(AudioTourTestActivity.class).setup();
		// No new alert dialog was made, so the newest one is still d.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void localSpeechWithoutServiceEndsAsCloud() {
		ActivityController<AudioTourTestActivity> c = Robolectric.buildActivity(AudioTourTestActivity.class).setup();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Local speech first opens the service's download address.
		assertEquals(ApkXFInstaller.SERVICE_URL, next(c.get()).getDataString());
		// On resume no service is installed, since INSTALLE_APK stays false, so the dialog closes
		// and mode 3, cloud speech, is stored.
		c.pause().resume();
		assertFalse(ApkXFInstaller.INSTALLE_APK);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(3, mode());
		// a stored local speech without the service becomes cloud speech on the next start
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 1);
		home();
		assertEquals(3, mode());
	}

	@Test
	public void authorIconOpensAuthor_backOnceHints() {
		AudioTourTestActivity a = home();
		a.findViewById(R.id.user_icon).performClick();
		Intent in = next(a);
		// The icon's intent names the image file the author page shows.
		assertEquals("top_square.png", in.getStringExtra("img"));
		Activity author = Robolectric.buildActivity(AuthorInformation.class, in).setup().get();
		assertTrue(text(author.findViewById(R.id.tv_author_text)).startsWith("Lin Wei has guided"));

		// Back is consumed: one press only shows the exit hint and does not finish the activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(a.getString(R.string.app_exit_info), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	private ContentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static SharedPreferences first() {
		// The "first_pref" store: "datas" holds the pack size last downloaded and "dataupdate" the
		// update flag.
		return RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0);
	}

	// the pack installed, an older size kept, on Wi-Fi: the home page offers the update, "go to
	// download" shows its progress dialog
	private Dialog downloadStarted(int bytesPerSecond) throws Exception {
		server = new ContentServer(new File("stubs/pack"));
		// The download rate; the finishing test passes 0 and the cancel test 50.
		server.setBytesPerSecond(bytesPerSecond);
		server.proxyAll();
		new File(DefinitionAdv.INSTALLED_FILE_OFFLINE).createNewFile();
		// A stored size of 1 differs from the pack's length, so the installed pack looks out of
		// date and an update is offered.
		first().edit().putLong("datas", 1).commit();
		DefinitionAdv.setAppearthistime(true);
		AudioTourTestActivity a = home();
		// The offer comes after a background check, so the test waits for a dialog to exist.
		TestPack.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.updatedate), text(offer.findViewById(R.id.dialog_message)));
		offer.findViewById(R.id.dialog_positive).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.findViewById(R.id.progress_horizontal_color).isShown());
		return progress;
	}

	static String brief() throws Exception {
		// tam02's brief text, whose downloaded version ends with a sentence the stub pack's copy
		// lacks.
		return new String(Files.readAllBytes(new File(DefinitionAdv.SUMMERPALACE_SPOT_PATH + "tam02/brief.txt").toPath()), "UTF-8");
	}

	@Test
	public void changedPackIsOfferedOnWifiDownloadedAndUnpacked() throws Exception {
		Dialog progress = downloadStarted(0);
		TestPack.until(() -> !progress.isShowing());
		assertTrue(brief().endsWith("finished in 1958.\n"));
		assertTrue(new File(DefinitionAdv.INSTALLED_FILE_OFFLINE).exists());
		// The downloaded zip is removed from the temp folder after unpacking, and "datas" now
		// holds its length.
		assertFalse(new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.DOWNLOAD_PACK).exists());
		assertEquals(new File("stubs/pack/tiananmen/pack.zip").length(), first().getLong("datas", 0));

		// the next start finds the pack as downloaded: no offer
		home();
		// The next start clears "dataupdate" and shows no new dialog: the latest is still the old
		// progress dialog.
		TestPack.until(() -> !first().getBoolean("dataupdate", true));
		ShadowLooper.idleMainLooper();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancelledDownloadUnpacksNothing() throws Exception {
		Dialog progress = downloadStarted(50);  // each part would take about 1 s
		progress.findViewById(R.id.canceldown).performClick();
		// Cancel hides the progress at once.
		assertFalse(progress.isShowing());
		// Longer than the remaining parts would take; still nothing is unpacked, and "datas" keeps
		// 1.
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertFalse(brief().contains("1958"));
		assertEquals(1, first().getLong("datas", 0));
	}

	// the rules the home page rests on

	@Test
	public void indexesReplaceTheirList_malformedOrMissingLeaveItEmpty() {
		MainResourceInfo info = MainResourceInfo.getInstance();
		JsonFDate.JXJsonmain("[{\"title\": \"Spots\", \"activity\": \"SpotActivity\"}]");
		// Each parse replaces the list instead of adding to it, so two one-item arrays leave one
		// item.
		JsonFDate.JXJsonmain("[{\"title\": \"Map\", \"activity\": \"NewGuidMapActivity\"}]");
		assertEquals(1, info.getmDataTagSize());
		JsonFDate.JXJsonmaintop("[{\"img\": \"a.png\", \"intentdata\": true}]");
		assertTrue(info.getTopDataTag(0).isIntentdata());
		// An object instead of an array, or a top entry without "img", leaves the list empty.
		JsonFDate.JXJsonmain("{\"title\": \"Spots\"}");
		JsonFDate.JXJsonmaintop("[{\"text_introduce\": \"no image\"}]");
		assertEquals(0, info.getmDataTagSize() + info.getmTopDataTagSize());

		new File(DefinitionAdv.getMainResourcefolder(), "mainindex.json").delete();
		// Only create(): a missing mainindex.json gives an empty grid without an error.
		AudioTourTestActivity a = Robolectric.buildActivity(AudioTourTestActivity.class).create().get();
		assertEquals(0, ((GridView) a.findViewById(R.id.gv_scenic_main)).getAdapter().getCount());
	}

	@Test
	public void carouselPositionsWrapToPages() {
		AudioTourTestActivity a = Robolectric.buildActivity(AudioTourTestActivity.class).create().get();
		AudioTourTestActivity.HomeDisplayFragmentAdapter adapter = a.new HomeDisplayFragmentAdapter(a.listTopImage, 1,
				R.layout.fragment_large_home_display);
		// Position 0 is the copy of the last page (3), position 1 the first page (0), and position
		// 5 wraps back to the first.
		assertEquals(3, adapter.toRealPosition(0));
		assertEquals(0, adapter.toRealPosition(1));
		assertEquals(0, adapter.toRealPosition(5));
		Bundle args = adapter.getItem(0).getArguments();
		// The fragment for position 0 starts at page 3, and its first local path is top_guides.png
		// in the main resource folder.
		assertEquals(3, args.getInt("key_start_index"));
		assertEquals(DefinitionAdv.getMainResourcefolder() + "/top_guides.png", args.getStringArray("key_local_paths")[0]);
	}

	// the carousel's pages that the fragment manager holds
	static int carouselPages(AudioTourTestActivity a) {
		StringWriter dump = new StringWriter();
		// The fragment manager's dump is the only view of its added fragments used here.
		a.getSupportFragmentManager().dump("", null, new PrintWriter(dump), null);
		String added = dump.toString().substring(dump.toString().indexOf("Added Fragments:"));
		// Counts "FirstDisplayFragment{" after the "Added Fragments:" header; with limit -1 a
		// trailing match still splits, so the count is the pieces minus one.
		return added.split("FirstDisplayFragment\\{", -1).length - 1;
	}

	@Test
	public void resumingReplacesTheCarouselsPages_aRebuiltPageStillOpensItsAddress() {
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), AudioTourTestActivity.PreferencesfirstKey, true);
		ActivityController<AudioTourTestActivity> c = Robolectric.buildActivity(AudioTourTestActivity.class).setup();
		AudioTourTestActivity a = c.get();
		int pages = carouselPages(a);
		c.pause().resume().pause().resume();
		// Two pause/resume cycles leave the same count, so pages are replaced rather than piled
		// up.
		assertEquals(pages, carouselPages(a));

		// a page whose view is rebuilt, the fragment kept
		Fragment f = a.new HomeDisplayFragmentAdapter(a.listTopImage, 1, R.layout.fragment_large_home_display).getItem(1);
		FragmentManager fm = a.getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, f).commit();
		fm.executePendingTransactions();
		// Detach then attach rebuilds the page's view while keeping the same fragment and its
		// arguments.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		page(f.getView(), "Tiananmen Square, the heart of Beijing").performClick();
		assertEquals("http://tour.example/tiananmen/main/about.html", next(a).getDataString());
	}

	@Test
	public void unpackTakesOneFolderOrAll_withProgress() throws Exception {
		String root = DefinitionAdv.AUDIOTOUR_PATH;
		File zip = new File(root, "pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Four one-byte entries: two under "tiananmen", one in another folder and one at the root.
		for (String name : new String[] {"tiananmen/a.txt", "tiananmen/main/b.json", "other/c.txt", "d.txt"}) {
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
		}
		out.close();
		ArrayList<String> got = new ArrayList<String>();
		// Collects each message as "what obj" on the main looper; the idle below delivers them.
		Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + m.obj));
		// Only the "tiananmen" entries are unpacked: 1 of 2 gives 50 and "1/2", then 100 and
		// "2/2".
		ZipUtil_data_custom.unZipFile(root + "one", zip.getPath(), "tiananmen", handler, "%1$d/%2$d");
		// "all" takes all four entries: 25, 50, 75 and 100 percent, with the counts filled into
		// the format.
		ZipUtil_data_custom.unZipFile(root + "all", zip.getPath(), "all", handler, "%1$d/%2$d");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("50 1/2", "100 2/2", "25 1/4", "50 2/4", "75 3/4", "100 4/4"), got);
		assertTrue(new File(root + "one/tiananmen/main/b.json").exists());
		assertFalse(new File(root + "one/other").exists() || new File(root + "one/d.txt").exists());
		assertTrue(new File(root + "all/other/c.txt").exists() && new File(root + "all/d.txt").exists());
	}
}
