package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1 (home page), 14 (mode choice), 17 (author) as a new user meets them on the sample pack.
 * The home page quits the process when destroyed: the tests never destroy it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
		ApkXFInstaller.INSTALLE_APK = false;
		network(ConnectivityManager.TYPE_WIFI);
		gps(true);
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void gps(boolean on) {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	// a returning user: the first-run choice was made
	static AudioTourTestActivity home() {
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), AudioTourTestActivity.PreferencesfirstKey, true);
		return Robolectric.buildActivity(AudioTourTestActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	// the carousel page showing this caption
	static View page(ViewGroup v, String caption) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			View found = c instanceof ViewGroup ? page((ViewGroup) c, caption) : null;
			if (found != null) return found;
			if (caption.equals(c.getContentDescription())) return c;
		}
		return null;
	}

	@Test
	public void homeShowsPackAndGridOpensScreens() {
		AudioTourTestActivity a = home();
		assertEquals("Tiananmen Square", text(a, R.id.txt_title));
		assertEquals("Tiananmen Square, the heart of Beijing", text(a, R.id.picintrod));
		GridView grid = (GridView) a.findViewById(R.id.gv_scenic_main);
		assertEquals(6, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Spots", ((TextView) cell).getText().toString());

		String[] screens = {"SpotActivityTest", "NewGuidMapActivity", "NewPopSpotMapActivity", "TourLineActivity",
				"TravelGuideActivity", "ShowFootListV2_bak"};
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(cell, i, i);
			Intent in = next(a);
			assertEquals("com.alnora.tiananmen." + screens[i], in.getComponent().getClassName());
			assertEquals(i == 5 ? null : ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString(),
					in.getStringExtra("title"));
		}
	}

	@Test
	public void carouselTapOpensAddressOrScreen() {
		AudioTourTestActivity a = home();
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vppic);
		page(pager, "Tiananmen Square, the heart of Beijing").performClick();
		Intent in = next(a);
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals("http://tour.example/tiananmen/main/about.html", in.getDataString());

		page(pager, "The Monument to the People's Heroes").performClick();
		in = next(a);
		assertEquals(DetailSpotTestActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1000, in.getIntExtra("spinnerindex", 0));
		assertEquals(1, in.getIntExtra("listposi", -1));

		// the copy before the first page shows the last one
		page(pager, "Travel guides for a day on the square").performClick();
		in = next(a);
		assertEquals(TravelGuideActivity.class.getName(), in.getComponent().getClassName());
		assertFalse(in.hasExtra("listposi"));
	}

	@Test
	public void startGuideByNetwork() {
		AudioTourTestActivity a = home();
		View start = a.findViewById(R.id.but_guider);
		start.performClick();
		assertEquals(NewGuidMapActivity_SdkMap.class.getName(), next(a).getComponent().getClassName());

		network(-1);
		start.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.txt_offline_mode), text(d, R.id.dialog_message));
		click(d, R.id.dialog_positive);
		assertEquals(NewPopSpotMapActivity.class.getName(), next(a).getComponent().getClassName());

		gps(false);
		click(d, R.id.dialog_positive);
		Dialog g = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.tv_open_gps_info), text(g, R.id.dialog_message));
		click(g, R.id.dialog_positive);
		Intent settings = next(a);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		gps(true);
		shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(NewPopSpotMapActivity.class.getName(), next(a).getComponent().getClassName());

		network(ConnectivityManager.TYPE_MOBILE);
		a.findViewById(R.id.ll_main_guide).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.txt_3G_offline_mode), text(d, R.id.dialog_message));
		click(d, R.id.dialog_negative);
		assertEquals(NewPopSpotMapActivity.class.getName(), next(a).getComponent().getClassName());
		click(d, R.id.dialog_positive);
		assertFalse(d.isShowing());
		assertEquals(NewGuidMapActivity_SdkMap.class.getName(), next(a).getComponent().getClassName());
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunChoiceIsKeptForNarrationAndSettings() {
		AudioTourTestActivity a = Robolectric.buildActivity(AudioTourTestActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(3, PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey));
		assertEquals(3, d.getListView().getCount());
		shadowOf(d).clickOnItem(1);
		assertFalse(d.isShowing());
		assertEquals(2, PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey));

		// narration now plays the recorded voice
		MyApp.getInstance().getTtsServcie().chooseStartPaly("tam01", 0, 0);
		assertTrue(RingPlayer.getShareRingPlayer().currentPlayPath.endsWith("tam01/brief.mp3"));
		RingPlayer.getShareRingPlayer().stopPlayback();

		a.findViewById(R.id.setting).performClick();
		Intent in = next(a);
		assertEquals(AudioTourSetActivity.class.getName(), in.getComponent().getClassName());
		Activity set = Robolectric.buildActivity(AudioTourSetActivity.class, in).setup().get();
		RadioGroup modes = (RadioGroup) set.findViewById(R.id.rg_mode);
		assertEquals(R.id.rb_mode_audio, modes.getCheckedRadioButtonId());
		assertFalse(set.findViewById(R.id.rb_mode_local).isEnabled());
		modes.check(R.id.rb_mode_cloud);
		assertEquals(3, PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey));

		// a later start asks no more
		Robolectric.buildActivity(AudioTourTestActivity.class).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == d);
	}

	@Test
	public void localSpeechInstallsServiceAndFallsBackWithoutIt() {
		ActivityController<AudioTourTestActivity> c = Robolectric.buildActivity(AudioTourTestActivity.class).setup();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ApkXFInstaller.SERVICE_URL, next(c.get()).getDataString());
		assertTrue(ApkXFInstaller.INSTALLE_APK);
		c.pause().resume();
		assertFalse(ApkXFInstaller.INSTALLE_APK);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(3, PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey));

		// a stored local speech without the service becomes cloud speech on the next start
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 1);
		home();
		assertEquals(3, PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey));
	}

	@Test
	public void authorIconOpensAuthor_backOnceHints() {
		AudioTourTestActivity a = home();
		a.findViewById(R.id.user_icon).performClick();
		Intent in = next(a);
		assertEquals("top_square.png", in.getStringExtra("img"));
		Activity author = Robolectric.buildActivity(AuthorInformation.class, in).setup().get();
		assertTrue(text(author, R.id.tv_author_text).startsWith("Lin Wei has guided"));

		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(a.getString(R.string.app_exit_info), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
