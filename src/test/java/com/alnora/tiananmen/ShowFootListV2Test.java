/*
 * Drives the second footprint list screen against lines saved for today and a local content server
 * with a share server attached, which gives the screen a shared list to fetch. Each test first
 * saves lines through line(), may push one to the share server through share(), then opens
 * ShowFootListV2_bak and reads rows by inflating them straight from the adapters. The shared list
 * fills after the screen is up, so every read of it waits in TestPack.until while the main looper
 * is idled. setUp wipes the pack and the share store, so no line or share survives from one test
 * to the next.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.trace.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import stubs.server.*;

/** Job 12, the second footprint list: local lines, the lines shared to the share server, delete, open, next. */
@RunWith(RobolectricTestRunner.class)
public class ShowFootListV2Test {

	/**
	 * Fixed start time of every saved line; the photo is stamped T + 1 and its file is named after
	 * that stamp.
	 */
	private static final long T = 1700000000000L;
	private ContentServer server;
	private TraceLine a, b;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
		server = new ContentServer(new File("stubs/pack"));
		File store = new File(DefinitionAdv.SD_PATH, "share");
		TestPack.delete(store);
		new ShareServer(server, store);
		server.proxyAll();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// a saved line of today, from 39.9 N north to lat, in the given seconds; a photo at its end if asked
	private static TraceLine line(String title, double lat, long seconds, boolean photo) throws Exception {
		TraceLine l = new TraceLine();
		// The new line is appended to today's list before the points are added, so both points
		// land in it; pointList.get(1) below relies on that.
		TraceCollection.getInstance().getTraceInfoForDay().lineList.add(l);
		TraceCollection.addTracePoint(T, 39.9, 116.397, 5, 1.0);
		// For "Morning walk" the end is 0.01 degree north and 3725 s later, which the list shows
		// as 1.11km and 1.0h; for "Evening walk" start and end coincide, giving 0m over 65 s.
		TraceCollection.addTracePoint(T + seconds * 1000, lat, 116.397, 5, 1.0);
		l.setLineTitle(title);
		if (photo) {
			// A type 0 action on the end point, with its picture copied into the line's folder as
			// (T + 1).jpg, is what gives the row a cover instead of the default picture.
			TraceAction act = new TraceAction();
			act.setType(0);
			act.setTimeStamp(T + 1);
			l.pointList.get(1).actionList.add(act);
			Files.copy(new File("stubs/pack/tiananmen/yhy_spots/thumb/tam01_1.jpg").toPath(),
					new File(DefinitionAdv.getTraceLineFilder(l) + (T + 1) + ".jpg").toPath());
		}
		l.saveConfigData();
		Thread.sleep(5);
		return l;
	}

	private void twoLines() throws Exception {
		a = line("Morning walk", 39.91, 3725, true);
		b = line("Evening walk", 39.9, 65, false);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView list(ShowFootListV2_bak l, int id) {
		return (ListView) l.findViewById(id);
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static boolean cover(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_ico)).getDrawable()).getCreatedFromResId() != R.drawable.defaultpicture;
	}

	// shares the line as the footprint view does (Wi-Fi), until the share sheet opens
	private static void share(int poi) throws Exception {
		TestPack.network(ConnectivityManager.TYPE_WIFI);
		ShowFootPrint fp = Robolectric.buildActivity(ShowFootPrint.class, new Intent().putExtra("poi", poi)).setup().get();
		fp.findViewById(R.id.sharebt).performClick();
		// The wait ends once the footprint view starts any activity, which is taken as the share
		// being done; it gives up after about five seconds.
		TestPack.until(() -> shadowOf(fp).peekNextStartedActivity() != null);
	}

	// the footprint view opened by a tap on the list's row
	private static ShowFootPrint tap(ShowFootListV2_bak l, ListView lv, int i) {
		shadowOf(lv).performItemClick(i);
		Intent open = shadowOf(l).getNextStartedActivity();
		assertEquals(ShowFootPrint.class.getName(), open.getComponent().getClassName());
		// Local rows (lv_guides) open with type 0, shared rows with type 1, and neither passes a
		// "poi" index.
		assertEquals(lv.getId() == R.id.lv_guides ? 0 : 1, open.getIntExtra("type", -1));
		assertFalse(open.hasExtra("poi"));
		return Robolectric.buildActivity(ShowFootPrint.class, open).setup().get();
	}

	private static String title(ShowFootPrint fp) {
		return ((TextView) fp.findViewById(R.id.txt_title)).getText().toString();
	}

	@Test
	public void listsLocalAndSharedLinesOpensTheTappedOneAndGoesOnToTheMap() throws Exception {
		twoLines();
		share(0);
		ShowFootListV2_bak l = Robolectric.buildActivity(ShowFootListV2_bak.class).setup().get();
		ListView local = list(l, R.id.lv_guides), shared = list(l, R.id.lv_guides2);
		assertEquals(2, local.getAdapter().getCount());
		View r0 = row(local, 0), r1 = row(local, 1);
		assertEquals("Morning walk 1.11km 1.0h Tiananmen Square", text(r0, R.id.tv_spot_tile) + " " + text(r0, R.id.tv_spot_distance)
				+ " " + text(r0, R.id.tv_spot_time) + " " + text(r0, R.id.footplacename));
		assertEquals("Evening walk 0m 1.0min", text(r1, R.id.tv_spot_tile) + " " + text(r1, R.id.tv_spot_distance) + " " + text(r1, R.id.tv_spot_time));
		assertTrue(text(r0, R.id.systime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Only the first line was saved with a photo, so only its row has a cover.
		assertTrue(cover(r0));
		assertFalse(cover(r1));

		// The shared list arrives from the server after the screen is up, hence the wait; the one
		// shared line is the one pushed by share(0).
		TestPack.until(() -> shared.getAdapter() != null && shared.getAdapter().getCount() == 1);
		View s0 = row(shared, 0);
		assertEquals("Morning walk 1.11km 1.0h", text(s0, R.id.tv_spot_tile) + " " + text(s0, R.id.tv_spot_distance) + " " + text(s0, R.id.tv_spot_time));
		// The shared row's cover also arrives late, so it gets its own wait.
		TestPack.until(() -> cover(s0));
		assertTrue(new File(DefinitionAdv.getNetworkFootPath()).exists());

		ShowFootPrint fp = tap(l, local, 1);
		assertEquals(b.getTraceLineMd5(), fp.getTraceLine().getTraceLineMd5());
		assertEquals("Evening walk", title(fp));
		// The shared row opens a line with the same md5 as the local "Morning walk".
		fp = tap(l, shared, 0);
		assertEquals(a.getTraceLineMd5(), fp.getTraceLine().getTraceLineMd5());
		assertEquals("Morning walk", title(fp));

		l.findViewById(R.id.foenext).performClick();
		assertEquals(NewGuidMapActivity_SdkMap.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertTrue(l.isFinishing());
	}

	@Test
	public void longPressDeletesTheLineWhoseSharedCopyStillOpens() throws Exception {
		twoLines();
		share(0);
		ShowFootListV2_bak l = Robolectric.buildActivity(ShowFootListV2_bak.class).setup().get();
		ListView local = list(l, R.id.lv_guides), shared = list(l, R.id.lv_guides2);
		TestPack.until(() -> shared.getAdapter() != null && shared.getAdapter().getCount() == 1);
		String dir = DefinitionAdv.getTraceLineFilder(a);

		// A long press on row 0, the morning line, asks for confirmation; the view is null since
		// the listener is called directly.
		local.getOnItemLongClickListener().onItemLongClick(local, null, 0, 0);
		assertEquals("Delete this footprint?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		assertEquals(2, local.getAdapter().getCount());
		local.getOnItemLongClickListener().onItemLongClick(local, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertFalse(new File(dir).exists());
		assertEquals(1, local.getAdapter().getCount());
		assertEquals("Evening walk", text(row(local, 0), R.id.tv_spot_tile));

		ShowFootPrint fp = tap(l, shared, 0);
		assertEquals(a.getTraceLineMd5(), fp.getTraceLine().getTraceLineMd5());
		assertEquals("Morning walk", title(fp));
		assertEquals(2, fp.getTraceLine().pointList.size());
	}

	// a cache of one line, "Old walk", written the given hours ago
	private static void cache(double hours) throws Exception {
		File f = new File(DefinitionAdv.getNetworkFootPath());
		Files.write(f.toPath(), ("[{\"id\":\"0a1b\",\"title\":\"Old walk\",\"trace\":{\"Info\":[{\"id\":\"" + T
				+ "\",\"lat\":39.9,\"lng\":116.39}]},\"foot\":{\"Info\":[]}}]").getBytes());
		// The age is set by backdating the file's modification time: 4.9 hours is 17640000 ms ago,
		// 5.1 hours is 18360000 ms ago.
		f.setLastModified(System.currentTimeMillis() - (long) (hours * 3600000));
	}

	// the shared list once it is shown
	private static ListView shared() throws Exception {
		ListView lv = list(Robolectric.buildActivity(ShowFootListV2_bak.class).setup().get(), R.id.lv_guides2);
		TestPack.until(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void sharedLinesAreCachedForFiveHoursAndKeptWhileTheServerIsDown() throws Exception {
		// The server holds no shared lines in this test, so a row titled "Old walk" can only come
		// from the cache.
		cache(4.9);
		assertEquals("Old walk", text(row(shared(), 0), R.id.tv_spot_tile));
		// Past five hours the list comes from the server, whose empty share store gives no rows.
		cache(5.1);
		assertEquals(0, shared().getAdapter().getCount());
		cache(5.1);
		// With the server stopped the fetch fails, and the stale cache is shown rather than an
		// empty list.
		server.stop();
		server.proxyAll();
		assertEquals("Old walk", text(row(shared(), 0), R.id.tv_spot_tile));
	}
}
