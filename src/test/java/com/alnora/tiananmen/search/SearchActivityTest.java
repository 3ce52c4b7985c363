/*
 * Drives SearchActivity through its text field and two list views. open() starts it with extras,
 * and type() sets the query and waits for the delayed background search. shown() reads every
 * adapter row, and pick() clicks a result row. After a pick, the tests read the started or
 * returned intent and poll the recent-searches file. The activity field is shared by these helpers
 * and is set by open() or directly by the executor test.
 */
package com.alnora.tiananmen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.tiananmen.DetailSpotTestActivity;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.TestPack;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.SpotPlace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Job 4: search the pack's spots by name, pinyin or initials; keep the last five picked searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Holds the picked searches joined by "|||", newest first, as the tests write and expect it,
	 * e.g. "tam|||a|||b|||c|||d".
	 */
	private static final String RECENT = DefinitionAdv.SUMMERPALACE_PATH + "recentsearch.xml";

	private SearchActivity activity;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	private void open(boolean forguid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("spinnerindex", 0);
		// Decides what a pick does: false starts the detail activity, true sets a result (2002)
		// and finishes, as the tests below expect.
		intent.putExtra("forguid", forguid);
		activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	// types the text and waits for the search, which runs 500 ms after it on another thread
	private void type(String text) throws Exception {
		((EditText) activity.findViewById(R.id.ev_title)).setText(text);
		ShadowLooper.idleMainLooper();
		// The first idle runs the text change; then up to 250 sleeps of 20 ms (a 5 s cap, well
		// past the 500 ms delay) wait until the search posts work back to the main looper, which
		// the last idle runs. Empty text skips the wait.
		for (int i = 0; i < 250 && text.length() > 0 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private List<String> shown(int id) {
		List<String> texts = new ArrayList<String>();
		ListView list = list(id);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row through the adapter with no recycled view rather than reading
			// laid-out children, so every row counts, whether or not it is on screen; each row
			// must hold an itemText TextView.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(R.id.itemText)).getText().toString());
		}
		return texts;
	}

	private void pick(int position) {
		ListView list = list(R.id.searchresult_list);
		// The row's position is passed as its id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private String recentFile(String expected) throws Exception {
		String text = null;
		// Retries up to 250 times at 20 ms, so a write that lands after the pick is still seen; it
		// returns the last text read, or null if the file never appeared, so a failing assert
		// shows what was there.
		for (int i = 0; i < 250 && !expected.equals(text); i++) {
			Thread.sleep(20);
			text = new File(RECENT).exists() ? FileUtil.readTxt(RECENT, "utf-8") : null;
		}
		return text;
	}

	@Test
	public void findsByNamePinyinOrInitialsAndOpensPickedSpot() throws Exception {
		open(false);
		type("人民");
		// Results come in pack order: the monument (tam02) before the hall (tam03).
		assertEquals(Arrays.asList("人民英雄纪念碑", "人民大会堂"), shown(R.id.searchresult_list));
		type("tiananmen");
		assertEquals(Arrays.asList("天安门城楼"), shown(R.id.searchresult_list));
		// GjBwG is the initials of the museum's pinyin, Guo Jia Bo Wu Guan, in mixed case, so
		// matching ignores case.
		type("GjBwG");
		assertEquals(Arrays.asList("国家博物馆"), shown(R.id.searchresult_list));
		assertEquals(View.GONE, activity.findViewById(R.id.noresult).getVisibility());

		pick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailSpotTestActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tam04", ((SpotPlace) next.getSerializableExtra("spotplace")).getFoldername());
		// listposi is the spot's place in the full spot list (3 for tam04), not its row 0 in the
		// results.
		assertEquals(3, next.getIntExtra("listposi", -1));
		// Building the detail page from the intent checks that the serialized spot carries enough
		// to show its name.
		DetailSpotTestActivity detail = Robolectric.buildActivity(DetailSpotTestActivity.class, next)
				.setup().get();
		assertEquals("国家博物馆", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
		// What is saved is the text typed, not the name of the spot picked.
		assertEquals("GjBwG", recentFile("GjBwG"));
	}

	@Test
	public void noResultAndTheLastFivePickedSearchesNewestFirst() throws Exception {
		// Five entries exist before the page opens and are shown in file order.
		FileUtil.createFile(RECENT, "a|||b|||c|||d|||e", "utf-8");
		open(false);
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shown(R.id.search_list));

		type("xyz");
		assertEquals(0, shown(R.id.searchresult_list).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noresult).getVisibility());

		type("tam");
		pick(0);
		// The new search goes first and the oldest, "e", drops off, keeping five.
		assertEquals("tam|||a|||b|||c|||d", recentFile("tam|||a|||b|||c|||d"));
		// Empty text skips the wait in type() and brings back the recent list, now with the new
		// entry.
		type("");
		assertEquals(View.GONE, activity.findViewById(R.id.noresult).getVisibility());
		assertEquals(View.VISIBLE, list(R.id.search_list).getVisibility());
		assertEquals(Arrays.asList("tam", "a", "b", "c", "d"), shown(R.id.search_list));
	}

	@Test
	public void forGuidReturnsPickedSpotToCaller() throws Exception {
		open(true);
		type("rmdht");
		pick(0);
		assertEquals(2002, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("tam03", ((SpotPlace) result.getSerializableExtra("spotplace")).getFoldername());
		assertTrue(activity.isFinishing());
		assertEquals("rmdht", recentFile("rmdht"));
	}

	@Test
	public void aPickedSpotWhoseNameEndsAnEarlierOneIsTheOneReturned() throws Exception {
		File spots = new File(DefinitionAdv.SUMMERPALACE_SPOTS_FILE);
		String xml = new String(Files.readAllBytes(spots.toPath()), "UTF-8");
		// Renaming the museum to 纪念碑 makes it the end of the monument's name, so both match the
		// query, and the second row must still resolve to tam04 at 3.
		Files.write(spots.toPath(), xml.replace("<name>国家博物馆</name>", "<name>纪念碑</name>").getBytes("UTF-8"));
		open(true);
		type("纪念碑");
		assertEquals(Arrays.asList("人民英雄纪念碑", "纪念碑"), shown(R.id.searchresult_list));
		pick(1);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("tam04", ((SpotPlace) result.getSerializableExtra("spotplace")).getFoldername());
		assertEquals(3, result.getIntExtra("listposi", -1));
	}

	@Test
	public void cuttingTheFifthSearchLeavesAnEntryItBeginsWhole() throws Exception {
		// "tian" begins "tiananmen"; as fifth entry it is dropped whole, and "tiananmen" stays
		// intact.
		FileUtil.createFile(RECENT, "x|||tiananmen|||c|||d|||tian", "utf-8");
		open(false);
		type("tam");
		pick(0);
		assertEquals("tam|||x|||tiananmen|||c|||d", recentFile("tam|||x|||tiananmen|||c|||d"));
	}

	@Test
	public void closingThePageEndsItsSearchThreads() throws Exception {
		// Built without an intent, so the activity runs without any of open()'s extras.
		ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class).setup();
		activity = page.get();
		type("tam");
		page.pause().stop().destroy();
		// Reads the private pool by name, so renaming scheduledExecutor breaks this test with
		// NoSuchFieldException; awaitTermination is true only if destroy shut the pool down and
		// its tasks ended within 5 s.
		Field pool = SearchActivity.class.getDeclaredField("scheduledExecutor");
		pool.setAccessible(true);
		assertTrue(((ExecutorService) pool.get(activity)).awaitTermination(5, TimeUnit.SECONDS));
	}
}
