/*
 * Drives the footprint list, a single footprint's screen and its sharing through Robolectric, on
 * trace data that twoLines builds for today. Each test clicks views, confirms dialogs with ok() or
 * calls the page's JavaScript bridge object directly. It then checks the started intents, the
 * files in the line's folder and the config read back by saved(). The share tests start a local
 * ContentServer wrapped by a ShareServer that stores what the app uploads. Background work is
 * awaited with TestPack.until, or by idling the main looper.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.service.AsyncWebView;
import com.alnora.tiananmen.trace.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import stubs.server.*;

/** Jobs 12 and 13: the footprint list, one footprint's view, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class FootprintTest {

	private static final long T = 1700000000000L, PHOTO = T + 500000, REC = T + 510000, NOTE = T + 520000;
	/**
	 * Set by twoLines; dir is this line's folder, which the delete tests expect to vanish.
	 */
	private TraceLine a;
	private String dir;
	/**
	 * Set only by shareServer, so tearDown stops a server only in the share tests.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	// line 0: 1.11 km in 10 minutes, a photo, a recording and a note at its end; line 1: one point
	private void twoLines() throws Exception {
		TraceCollection.getInstance();
		// 600000 ms apart is 10.0 min, and 0.010 degrees of latitude is about 1.11 km, the figures
		// the list row shows.
		TraceCollection.addTracePoint(T, 39.900, 116.397, 5, 1.0);
		TraceCollection.addTracePoint(T + 600000, 39.910, 116.397, 5, 1.0);
		a = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate();
		dir = DefinitionAdv.getTraceLineFilder(a);
		// Type 0 is the photo, 1 the recording and 2 the note; all three are attached to point 1,
		// the line's end, and only the note gets text.
		for (long id : new long[] { PHOTO, REC, NOTE }) {
			TraceAction act = new TraceAction();
			act.setType(id == PHOTO ? 0 : id == REC ? 1 : 2);
			act.setTimeStamp(id);
			act.setActionNote(id == NOTE ? "Flag raising" : "");
			a.pointList.get(1).actionList.add(act);
		}
		a.saveConfigData();
		// A real JPEG named after the photo action, so row 0 shows a thumbnail instead of the
		// default picture.
		Files.copy(new File("stubs/pack/tiananmen/yhy_spots/thumb/tam01_1.jpg").toPath(), new File(dir + PHOTO + ".jpg").toPath());
		// Just these bytes; the share test compares them with the uploaded copy.
		Files.write(new File(dir + REC + ".amr").toPath(), "#!AMR".getBytes());
		Thread.sleep(5);
		TraceCollection.getInstance().getTraceInfoForDay().lineList.add(new TraceLine());
		TraceCollection.addTracePoint(T + 900000, 39.91, 116.39, 5, 1.0);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int picture(View row) {
		// The resource id the row's drawable was created from, compared with
		// R.drawable.defaultpicture.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_ico)).getDrawable()).getCreatedFromResId();
	}

	private static void ok() {
		// Presses the positive button of the newest dialog, which confirms deletes and the
		// mobile-data share.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	private ShowFootPrint open() {
		// "poi" is the line's index in today's list; 0 is line a.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowFootPrint.class).putExtra("poi", 0).putExtra("linename", a.getLineTitle());
		return Robolectric.buildActivity(ShowFootPrint.class, i).setup().get();
	}

	@Test
	public void listShowsLinesDeletesOnLongPressAndOpensThem() throws Exception {
		twoLines();
		ShowFootList list = Robolectric.buildActivity(ShowFootList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_guides);
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv), row1 = lv.getAdapter().getView(1, null, lv);
		assertEquals(a.getLineTitle(), text(row, R.id.tv_spot_tile));
		assertTrue(text(row, R.id.systime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Row 0's distance and time, then row 1's distance: 0m for a single point.
		assertEquals("1.11km 10.0min 0m", text(row, R.id.tv_spot_distance) + " " + text(row, R.id.tv_spot_time) + " " + text(row1, R.id.tv_spot_distance));
		// FormatDuration_foot takes seconds: 3900 s, over an hour, shows in hours, while 90 s
		// shows as 1.5 minutes.
		assertEquals("1.0h 1.5min", list.FormatDuration_foot(3900) + " " + list.FormatDuration_foot(90));
		assertNotEquals(R.drawable.defaultpicture, picture(row));
		assertEquals(R.drawable.defaultpicture, picture(row1));

		// Tapping row 1 opens ShowFootPrint with the row's index as "poi".
		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowFootPrint.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("poi", -1));

		// A long press asks first; confirming drops the row and removes the line's whole folder.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		assertEquals("Delete this footprint?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		ok();
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(new File(dir).exists());

		list.findViewById(R.id.foenext).performClick();
		assertEquals(NewGuidMapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void noFootprintShowsTheEmptyViewAndTheSample() {
		ShowFootList list = Robolectric.buildActivity(ShowFootList.class).setup().get();
		// With no footprint, the empty view replaces the list.
		assertEquals(View.VISIBLE, list.findViewById(R.id.ifempty).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.lv_guides).getVisibility());
		list.findViewById(R.id.showsample).performClick();
		assertEquals(DefinitionAdv.simplefootshare, shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void footprintReplaysPlaysShowsRenamesEditsAndDeletes() throws Exception {
		twoLines();
		ShowFootPrint fp = open();
		// AsyncWebView holds the real WebView as its first child.
		WebView record = (WebView) ((AsyncWebView) fp.findViewById(R.id.webfootrecord)).getChildAt(0);
		assertEquals("file:///" + DefinitionAdv.getResourcefolder() + "/foot.html", shadowOf(record).getLastLoadedUrl());
		ShowFootPrint.WebAppInterface page = (ShowFootPrint.WebAppInterface) shadowOf((WebView) fp.findViewById(R.id.webditu)).getJavascriptInterface("Android");
		// "foot" follows each point's actions: 0 at the start and 3 at the end, where the photo,
		// recording and note sit.
		assertTrue(page.getTraceInfo().matches("\\{\"Info\":\\[\\{.*\"foot\":0\\},\\{.*\"foot\":3\\}\\]\\}"));
		assertTrue(page.getCurrentFoot().contains("\"note\":\"Flag raising\""));

		// Gives the shadow player a 4000 ms duration for this file so it can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + REC + ".amr"), new ShadowMediaPlayer.MediaInfo(4000, 0));
		page.traceAudioClick("" + REC, true);
		assertEquals(dir + REC + ".amr", RingPlayer.getShareRingPlayer().currentPlayPath);
		assertEquals(1, RingPlayer.getShareRingPlayer().state());

		page.imgClick("" + PHOTO);
		Intent album = shadowOf(fp).getNextStartedActivity();
		assertEquals(AlbumView.class.getName(), album.getComponent().getClassName());
		assertEquals(Arrays.asList(PHOTO + ".jpg"), album.getStringArrayListExtra("cur_list"));
		assertEquals(dir, album.getStringExtra("cur_imgdir"));
		// photos at two points: one album of both, at the tapped one
		TraceAction early = new TraceAction();
		early.setType(0);
		early.setTimeStamp(T + 1000);
		a.pointList.get(0).actionList.add(early);
		page.traceImgClick("" + PHOTO, "" + PHOTO);
		album = shadowOf(fp).getNextStartedActivity();
		assertEquals(Arrays.asList((T + 1000) + ".jpg", PHOTO + ".jpg"), album.getStringArrayListExtra("cur_list"));
		// Index 1 is the tapped photo's place among both, and only one activity is started.
		assertEquals(1, album.getIntExtra("cur_index", -1));
		assertNull(shadowOf(fp).getNextStartedActivity());
		// Removed so the later steps see the original three actions.
		a.pointList.get(0).actionList.remove(early);

		page.titleClick();
		edit("Morning walk");
		// Type "2" with the note's time edits that note; the dialog opens showing the old text.
		page.editClick("2", "" + NOTE);
		assertEquals("Flag raising", edit("Flag at dawn"));
		assertEquals("Morning walk", saved().getLineTitle());
		assertEquals("Flag at dawn", saved().getTracePointForgetAction(NOTE).getActionNote());

		// Type "0" with PHOTO deletes the photo action after a confirm. The save runs off the main
		// thread, so saved() is polled until the action is gone.
		page.deleteClick("0", "" + PHOTO);
		ShadowLooper.idleMainLooper();
		ok();
		TestPack.until(() -> {
			TraceLine line = saved();
			return line != null && line.getTracePointForgetAction(PHOTO) == null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(dir + PHOTO + ".jpg").exists());

		fp.findViewById(R.id.ib_delete).performClick();
		ok();
		assertFalse(new File(dir).exists());
		assertTrue(fp.isFinishing());
	}

	// the line as saved; null while being written
	private TraceLine saved() {
		try {
			// readConfigData may fail while the file is still being written; the null makes
			// TestPack.until try again.
			return TraceLine.readConfigData(dir);
		} catch (Exception e) {
			return null;
		}
	}

	// fills the open edit dialog and presses OK; the text it showed first
	private static String edit(String text) {
		// The click only posts the dialog; idling shows it before getLatestDialog is read.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText field = (EditText) d.findViewById(R.id.not_text);
		String before = field.getText().toString();
		field.setText(text);
		d.findViewById(R.id.btn_ok).performClick();
		return before;
	}

	private ShareServer shareServer(int delay) throws Exception {
		server = new ContentServer(new File("stubs/pack"));
		File store = new File(DefinitionAdv.SD_PATH, "share");
		// Cleared first so the store holds only what each test puts there.
		TestPack.delete(store);
		ShareServer share = new ShareServer(server, store);
		share.setDelay(delay);
		server.proxyAll();
		return share;
	}

	@Test
	public void shareOnMobileDataUploadsWhatTheServerLacksThenOpensTheShareSheet() throws Exception {
		twoLines();
		a.setLineTitle("Tom's walk");
		ShareServer share = shareServer(100);
		// The server already holds the photo, with other bytes. After sharing it still says
		// "kept", so only the missing recording was uploaded.
		Files.write(share.getFile(PHOTO + ".jpg").toPath(), "kept".getBytes());
		TestPack.network(ConnectivityManager.TYPE_MOBILE);
		ShowFootPrint fp = open();
		fp.findViewById(R.id.sharebt).performClick();
		ok();
		// The share runs in the background and ends by starting a chooser, whose EXTRA_INTENT is
		// the ACTION_SEND.
		TestPack.until(() -> shadowOf(fp).peekNextStartedActivity() != null);
		Intent send = shadowOf(fp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String url = "http://share.example/Share/z?id=" + a.getTraceLineMd5();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("#!AMR", new String(Files.readAllBytes(share.getFile(REC + ".amr").toPath())));
		assertEquals("kept", new String(Files.readAllBytes(share.getFile(PHOTO + ".jpg").toPath())));
		String page = new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The apostrophe in the title comes back escaped inside the served page's script, next to
		// the note.
		assertTrue(page.contains("return 'Tom\\'s walk'") && page.contains("Flag raising"));
	}

	@Test
	public void shareOfflineWarnsFailureToastsCancelStopsUploads() throws Exception {
		twoLines();
		// -1 means no network: only a toast, and nothing is started.
		TestPack.network(-1);
		ShowFootPrint fp = open();
		fp.findViewById(R.id.sharebt).performClick();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

		TestPack.network(ConnectivityManager.TYPE_WIFI);
		ShareServer share = shareServer(500);
		File line = share.getLine(a.getTraceLineMd5()), lines = line.getParentFile(), rec = share.getFile(REC + ".amr");
		TestPack.delete(lines);
		// A plain file where the lines folder should be, so storing the line fails and a "Share
		// failed" toast follows.
		Files.write(lines.toPath(), "setid cannot keep lines".getBytes());
		fp.findViewById(R.id.sharebt).performClick();
		TestPack.until(() -> "Share failed".equals(ShadowToast.getTextOfLatestToast()));

		lines.delete();
		lines.mkdirs();
		// The recording is removed so it must be uploaded again. The 500 delay keeps the dialog up
		// long enough to cancel.
		rec.delete();
		fp.findViewById(R.id.sharebt).performClick();
		TestPack.until(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// The line is stored first. After cancelling, no share sheet is started and the recording
		// never arrives.
		TestPack.until(() -> line.exists());
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(fp).getNextStartedActivity());
		assertFalse(rec.exists());
	}
}
