package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.service.AsyncWebView;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.LocalLocationService;
import com.alnora.tiananmen.service.TourWebAppInterface;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TracePoint;
import com.alnora.tiananmen.tts.TtsServcie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewGuidMapActivityTest {

	private ActivityController<NewGuidMapActivity> controller;
	private NewGuidMapActivity activity;
	private WebView web;
	private TourWebAppInterface bridge;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(NewGuidMapActivity.class, intent).setup();
		activity = controller.get();
		web = (WebView) ((AsyncWebView) activity.findViewById(R.id.webview)).getChildAt(0);
		bridge = (TourWebAppInterface) shadowOf(web).getJavascriptInterface("Android");
	}

	private String url() {
		return shadowOf(web).getLastLoadedUrl();
	}

	// a GPS fix, told to the app's listeners; the main looper runs until the page has it
	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(12);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		for (int i = 0; i < 100 && !url().startsWith("javascript:initMyLocation"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	// clicks a row of the latest dialog's list or grid
	private void pick(int listId, int position) {
		((AbsListView) ShadowAlertDialog.getLatestDialog().findViewById(listId)).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void loadsOfflineOrOnlinePageWithTheBridge() {
		open(new Intent());
		assertTrue(url().endsWith("/tiananmen/resource/guidemap_online.html"));
		controller.pause().stop().destroy();
		open(new Intent().putExtra("IsOffline", true));
		assertTrue(url().endsWith("/guidemap_offline.html"));
		controller.pause().stop().destroy();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(new Intent());
		assertTrue(url().endsWith("/guidemap_offline.html"));
	}

	@Test
	public void pageGetsSpotsOfTheCheckedTypesAndTheTypeDialogFiltersThem() {
		open(new Intent());
		assertTrue(bridge.getSpotJson().matches(".*\"tam01\".*\"tam03\".*\"wc01\".*"));
		activity.findViewById(R.id.ib_setselect).performClick();
		pick(R.id.formcustomspinner_list, 2);
		pick(R.id.gd_spots, 1);
		assertEquals("javascript:spotTypeChange()", url());
		String spots = bridge.getSpotJson();
		assertTrue(spots.contains("\"tam01\"") && spots.contains("\"wc01\"") && !spots.contains("\"tam03\""));
	}

	@Test
	public void routeDialogListsTheRoutesAndSendsTheChosenOne() {
		open(new Intent());
		activity.findViewById(R.id.ib_setselect).performClick();
		pick(R.id.formcustomspinner_list, 0);
		assertEquals(3, ((AbsListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list)).getAdapter().getCount());
		pick(R.id.formcustomspinner_list, 1);
		assertEquals(1, GlobalParam.getInstance().getLastTourLineIndex());
		assertEquals("javascript:resetTourLineForApp(false)", url());
		assertTrue(bridge.getCurrentTourLine().matches(
				"\\{\"index\":1,\"name\":\"Museum line\",\"spots\":\\[\\{\"id\":\"tam04\".*\\{\"id\":\"tam02\".*"));
	}

	@Test
	public void markerClickOpensThePlayWindowWhosePlayButtonNarrates() {
		open(new Intent());
		bridge.markerClick("tam01");
		ShadowLooper.idleMainLooper();
		assertTrue(activity.findViewById(R.id.showtop_spotdisplay).isShown());
		assertEquals("天安门城楼", ((TextView) activity.findViewById(R.id.play_spotname)).getText().toString());
		activity.findViewById(R.id.btn_rg_play).performClick();
		ShadowLooper.idleMainLooper();
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		assertEquals("tam01", tts.spotId);
		assertEquals(TtsServcie.PLAYING_STATE, tts.getState());
		// leaving while it plays ends the play window's progress updates
		controller.pause().stop().destroy();
		controller = null;
		assertFalse(activity.mHandler.hasCallbacks(activity.mUpdateSeekBar));
	}

	@Test
	public void locationFixGoesToThePageAndTodaysFootprint() {
		open(new Intent());
		fix(39.903177, 116.397863);
		assertEquals("javascript:initMyLocation(39.903177,116.397863,12)", url());
		ShadowLooper.idleMainLooper();
		TracePoint p = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLine().pointList.get(0);
		assertEquals("javascript:addTracePointObjectWithApp(" + p.getTimeStamp() + ",39.903177,116.397863)", url());
		assertTrue(bridge.getTraceJson().contains("\"lat\":39.903177"));

		// a spot picked in the nearby list is selected on the page
		activity.findViewById(R.id.menu_web_set).performClick();
		shadowOf(activity).receiveResult(started(), NewGuidMapActivity.SPOT_LIST_REQUEST, new Intent().putExtra("result", "tam03"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("javascript:selectPoi('tam03')", url());
	}

	@Test
	public void noteCameraAndRecordingBecomeActionsOfTheLastPoint() throws Exception {
		open(new Intent());
		fix(39.908692, 116.397477);
		ShadowLooper.idleMainLooper();
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menus_wrapper);
		menu.getChildAt(0).performClick();
		shadowOf(activity).receiveResult(started(), NewGuidMapActivity.NOTE_REQUESTONE_RETURN, action(2));
		assertTrue(url().startsWith("javascript:changeTracePoint('{\\u0022id\\u0022:"));

		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "camera";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		menu.getChildAt(1).performClick();
		Intent camera = started();
		FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(activity).receiveResult(started(), NewGuidMapActivity.CAMERA_REQUESTONE_RETURN, action(0));

		menu.getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(MyApp.getInstance().recordingMode);
		Dialog d = ShadowAlertDialog.getLatestDialog();
		// let go at once: too short, and the microphone is not taken
		d.findViewById(R.id.restart).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		d.findViewById(R.id.restart).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(recorder(activity));
		d.findViewById(R.id.restart).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1300);
		ShadowLooper.idleMainLooper();
		d.findViewById(R.id.restart).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		new FileOutputStream(DefinitionAdv.SUMMERPALACE_TEMP_PATH + "recaudio_").close(); // what the microphone recorded
		d.findViewById(R.id.ok_save).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(MyApp.getInstance().recordingMode);

		TracePoint p = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLine().pointList.get(0);
		assertEquals(3, p.actionList.size());
		assertEquals(1, p.actionList.get(2).getType());
		assertTrue(new File(DefinitionAdv.getTraceLineFilder() + p.actionList.get(2).getTimeStamp() + ".amr").exists());
	}

	static Object recorder(Activity a) throws Exception {
		Field f = a.getClass().getDeclaredField("mMediaRecorder");
		f.setAccessible(true);
		return f.get(a);
	}

	// the device's media store: a scanned file keeps its file Uri
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static Intent action(int type) {
		TraceAction a = new TraceAction();
		a.setType(type);
		a.setTimeStamp(System.currentTimeMillis());
		return new Intent().putExtra("action", a);
	}

	@Test
	public void addedAndEditedSpotsGoToThePage() {
		open(new Intent());
		fix(39.908692, 116.397477);
		activity.findViewById(R.id.foredit).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.gotoaddnew).performClick();
		String json = "{\"name\":\"Tian'an Gate\",\"id\":\"u1\",\"type\":2}";
		Intent data = new Intent().putExtra("jsondata", json).putExtra("type", 2);
		shadowOf(activity).receiveResult(started(), NewGuidMapActivity.ADDSPOTMAP_RETURN, data);
		// the JSON as one script string: its quotes escaped
		assertEquals("javascript:changeSpotPoint('" + json.replace("\"", "\\u0022").replace("'", "\\u0027") + "')", url());

		activity.onActivityResult(NewGuidMapActivity.ADDSPOTSELECT_REQUEST, NewGuidMapActivity.ADDSPOTSELECT_RETURN,
				new Intent().putExtra("spot", GlobalParam.getInstance().getSpotPlaceForId("tam02")));
		shadowOf(activity).receiveResult(started(), NewGuidMapActivity.JUSTSPOTEDIT_RETURN, data);
		assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sceneAreaAndDirectionFollowTheLastFix() {
		assertFalse(LocalLocationService.getSceneArea());
		GlobalParam gp = GlobalParam.getInstance();
		gp.setLastLocation(39.908692, 116.387477, 1);
		assertTrue(LocalLocationService.getSceneArea()); // 850 m west of tam01
		assertEquals(90, LocalLocationService.directionAngle(gp.getSpotPlaceForId("tam01")));
		gp.setLastLocation(39.908692, 116.377477, 3);
		assertFalse(LocalLocationService.getSceneArea()); // 1.7 km west
	}

	@Test
	public void autoPlayWaitsWhileAnotherSpotPlaysAndManualPauseResumes() {
		TourWebAppInterface bridge = new TourWebAppInterface(1);
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		assertTrue(bridge.autoPlay("tam01"));
		ShadowLooper.idleMainLooper();
		assertEquals(TtsServcie.PLAYING_STATE, tts.getState());
		assertEquals(1, tts.getPlayMode());
		assertFalse(bridge.autoPlay("tam02"));
		assertEquals("人民英雄纪念碑", MyApp.getInstance().getReadypath());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("tam01", sent.get(sent.size() - 2).getStringExtra("APP_AUTO_PLAY_TAG"));
		assertEquals(1011, sent.get(sent.size() - 1).getIntExtra("WEBINFTERFACE_TYPE", 0));

		TourWebAppInterface.spotAudioPlay("tam01", false, 0);
		assertEquals(TtsServcie.PLAYING_PAUSED_STATE, tts.getState());
		TourWebAppInterface.spotAudioPlay("tam01", true, 0.5f);
		assertEquals(TtsServcie.PLAYING_STATE, tts.getState());
		assertEquals("tam01", tts.spotId);
	}
}
