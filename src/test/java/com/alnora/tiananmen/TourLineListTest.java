/*
 * Opens the tour line list on the sample pack and on hand-written routes files, reading rows by
 * inflating them from the adapter. It checks that a tap saves the chosen line index where a fresh
 * GlobalParam finds it again before the line's map opens.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.service.GlobalParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** Job 9 (list): the pack's tour lines, numbered, stops joined by " --> "; a tap opens the line's map. */
@RunWith(RobolectricTestRunner.class)
public class TourLineListTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	private static TourLineActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourLineActivity.class).putExtra("title", "Tour lines");
		return Robolectric.buildActivity(TourLineActivity.class, intent).setup().get();
	}

	private static String row(ListView lv, int position, int id) {
		// A fresh row is built on every call, so each text read inflates its own row.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsLinesTapStoresTheLineAndOpensItsMapBackGoesHome() throws Exception {
		TourLineActivity a = open();
		assertEquals("Tour lines", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.lv_around);
		// The pack's routes give two lines, numbered from 1 in the row names.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Line 1", row(lv, 0, R.id.tv_line_name));
		assertEquals("天安门城楼 --> 人民英雄纪念碑 --> 人民大会堂", row(lv, 0, R.id.tv_line_title));
		assertEquals("Line 2", row(lv, 1, R.id.tv_line_name));
		assertEquals("国家博物馆 --> 人民英雄纪念碑", row(lv, 1, R.id.tv_line_title));

		// Position 1 is the second line; the row view is built only to be passed as the clicked
		// view.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TourLineMapActivity.class.getName(), next.getComponent().getClassName());
		// kept for the next start too
		TestPack.reset(GlobalParam.class, "instance");
		assertEquals(1, GlobalParam.getInstance().getLastTourLineIndex());

		a.findViewById(R.id.menu_back).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(AudioTourTestActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.anim.push_right_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_right_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
		assertTrue(a.isFinishing());
	}

	@Test
	public void lineWithOneStopHasNoArrow_emptyLineIsBlank_noRoutesFileNoRows() throws Exception {
		FileWriter w = new FileWriter(DefinitionAdv.SUMMERPALACE_ROUTES_FILE);
		// Overwrites the pack's routes file: a one-stop route shows just its stop with no arrow,
		// and an empty route shows an empty title, yet both still get rows.
		w.write("<routes><route title=\"a\"><spot>天安门城楼</spot></route><route title=\"b\"></route></routes>");
		w.close();
		ListView lv = (ListView) open().findViewById(R.id.lv_around);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("天安门城楼", row(lv, 0, R.id.tv_line_title));
		assertEquals("", row(lv, 1, R.id.tv_line_title));

		// Without a routes file the list is empty rather than failing.
		new File(DefinitionAdv.SUMMERPALACE_ROUTES_FILE).delete();
		lv = (ListView) open().findViewById(R.id.lv_around);
		assertEquals(0, lv.getAdapter().getCount());
	}
}
