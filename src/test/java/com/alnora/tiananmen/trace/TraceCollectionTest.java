/*
 * Records fixes through TraceCollection's static addTracePoint and reads them back from the foot
 * folder, grouped by day into rows. restart() drops what is in memory, so later reads must come
 * from saved files. savedLine() sets a line's private timer by reflection to a past day before
 * adding a point, so that line is saved under that day. Row order and line indexes follow day,
 * then time within the day.
 */
package com.alnora.tiananmen.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.alnora.tiananmen.TestPack;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceCollectionTest {

	/**
	 * Formatted with the same DateUtil formatter that the rows use for DayTitleTag, so the two
	 * strings compare equal.
	 */
	private static final String TODAY = DateUtil.dateFormatter.format(new Date());

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	// what a restart of the app forgets
	private static void restart() throws Exception {
		TestPack.forgetTraces();
	}

	// a line saved earlier, on the given day at noon
	private static void savedLine(String day, int minute) throws Exception {
		TraceLine line = new TraceLine();
		Field timer = TraceLine.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Midnight of the day as the formatter parses it, plus noon and the minute offset: for
		// minute 30 that adds (720 + 30) × 60000 = 45,000,000 ms.
		timer.set(line, DateUtil.dateFormatter.parse(day).getTime() + (12 * 60 + minute) * 60000L);
		line.AddTracePoint(new TracePoint(1L, 39.9, 116.39, false, 5, 1.0));
	}

	@Test
	public void fixesBecomeTodaysFootprintAfterARestart() throws Exception {
		TraceCollection.getInstance();
		TraceCollection.addTracePoint(1000L, 39.9087, 116.3975, 8, 1.2);
		TraceCollection.addTracePoint(2000L, 39.9088, 116.3976, 8, 1.3);
		restart();
		List<ContentValues> rows = TraceCollection.getInstance().getContentValues();
		assertEquals(1, rows.size());
		assertEquals(TODAY, rows.get(0).getAsString(TraceCollection.DayTitleTag));
		// Both fixes of this session land in the day's first line.
		assertEquals(2, TraceCollection.getInstance().getTraceInfoForDay().lineList.get(0).pointList.size());
	}

	@Test
	public void aFolderThatCannotBeListedHasNoLinesAndAFirstFixStillAdds() throws Exception {
		// A folder that does not exist yields no rows instead of an error.
		assertEquals(0, TraceCollection.getInstance(DefinitionAdv.getFootfolder() + "none/").getContentValues().size());
		restart();
		// getInstance(path) left that missing folder in the static field; the test resets it
		// before the next add, which must then save exactly one line.
		TestPack.reset(TraceCollection.class, "strFootFolderPath");
		TraceCollection.addTracePoint(1L, 39.9, 116.39, 5, 1.0);
		assertEquals(1, TraceCollection.getInstance().getContentValues().size());
	}

	@Test
	public void zeroCoordinatesAreDroppedAndTheLineIsSaved() {
		TraceCollection c = TraceCollection.getInstance();
		TraceCollection.addTracePoint(1L, 0.0, 116.39, false, 5, 1.0);
		TraceCollection.addTracePoint(2L, 39.9, 0.0, false, 5, 1.0);
		TraceCollection.addTracePoint(3L, 39.9, -0.0, false, 5, 1.0);
		TraceCollection.addTracePoint(4L, 39.9, 116.39, true, 5, 1.0);
		TraceLine line = c.getTraceInfoForDay().getLastTraceLineOrCreate();
		assertEquals(2, line.pointList.size());
		// A line is saved in a folder named after its timer, holding a file named cfgName.
		assertTrue(new File(DefinitionAdv.getFootfolder() + line.getTimer(), TraceCollection.cfgName).exists());
	}

	@Test
	public void readsSavedLinesByDaySkippingUnreadableFolders() throws Exception {
		TraceCollection.getInstance();
		savedLine("2020-01-02", 0);
		savedLine("2020-01-02", 30);
		TraceCollection.addTracePoint(1L, 39.9, 116.39, 5, 1.0);
		new File(DefinitionAdv.getFootfolder() + "empty").mkdirs();
		// An empty folder and one whose cfg holds text that is not a line must both be skipped
		// when lines are read back.
		new File(DefinitionAdv.getFootfolder() + "broken").mkdirs();
		FileWriter w = new FileWriter(DefinitionAdv.getFootfolder() + "broken/" + TraceCollection.cfgName);
		w.write("not a line");
		w.close();
		restart();

		List<ContentValues> rows = TraceCollection.getInstance().getContentValues();
		// Three rows: two lines from 2020-01-02 and today's, with nothing from the empty or broken
		// folders.
		assertEquals(3, rows.size());
		String[] days = { "2020-01-02", "2020-01-02", TODAY };
		// LineIndexTag counts from 0 again on each day, so the two old lines are 0 and 1 and
		// today's is 0.
		int[] index = { 0, 1, 0 };
		for (int i = 0; i < 3; i++) {
			assertEquals(days[i], rows.get(i).getAsString(TraceCollection.DayTitleTag));
			assertEquals(index[i], (int) rows.get(i).getAsInteger(TraceCollection.LineIndexTag));
		}
		TraceDay day = TraceCollection.getInstance().getTraceInfoForDay("2020-01-02");
		// A row's TextTitleTag is the title of the line at that row's day and index.
		assertEquals(day.lineList.get(1).getLineTitle(), rows.get(1).getAsString(TraceCollection.TextTitleTag));
	}
}
