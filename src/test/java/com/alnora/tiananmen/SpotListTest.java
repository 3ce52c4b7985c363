/*
 * Checks the spot list screen's staggered two-column cards and the extras it sends on to the
 * detail and search screens. It then lays out a MultiColumnListView by hand with fixed item
 * heights to trace where each item goes. Taps are made with raw touch events built by touch()
 * rather than performItemClick, so the list's own press, cancel and tap handling is what gets
 * tested.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.tiananmen.multilist.MultiColumnListView;
import com.alnora.tiananmen.multilist.ScaleImageView;
import com.alnora.tiananmen.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: the spot list, a two-column staggered list of cards; a tap opens the spot's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpotListTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	/**
	 * Builds a one-off event at the centre of at, in the coordinates of at's parent, which is v in
	 * every call here; the event is recycled after dispatch.
	 */
	private static void touch(View v, int action, View at) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String text(View card, int id) {
		// Trimmed, so the card texts compare without surrounding whitespace.
		return ((TextView) card.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void cardsOfTheRegularSpotsTapOpensDetailSearchOpensSearch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotActivityTest.class).putExtra("title", "Spots");
		SpotActivityTest a = Robolectric.buildActivity(SpotActivityTest.class, intent).setup().get();
		assertEquals("Spots", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.txt_title)).getText().toString());
		MultiColumnListView list = (MultiColumnListView) a.findViewById(R.id.list);
		assertEquals(4, list.getChildCount()); // the toilet (type 300) is no regular spot

		View gate = list.getChildAt(0), monument = list.getChildAt(1);
		assertEquals("天安门城楼", text(gate, R.id.news_title));
		assertEquals("The Gate of Heavenly Peace, built in 1420, is the front gate of the imperial city.", text(gate, R.id.news_context));
		// The ratings are expected at 95 / 20 = 4.75 and 90 / 20 = 4.5 stars, within 0.05.
		assertEquals(95 / 20f, ((RatingBar) gate.findViewById(R.id.ratingBar)).getRating(), 0.05);
		assertEquals("人民英雄纪念碑", text(monument, R.id.news_title));
		assertEquals(90 / 20f, ((RatingBar) monument.findViewById(R.id.ratingBar)).getRating(), 0.05);
		// no picture: the default one, square; a 64x48 picture keeps its proportions
		ScaleImageView none = (ScaleImageView) gate.findViewById(R.id.news_pic);
		ScaleImageView pic = (ScaleImageView) monument.findViewById(R.id.news_pic);
		assertEquals(R.drawable.defaultpicture, shadowOf(none.getDrawable()).getCreatedFromResId());
		assertEquals(none.getWidth(), none.getHeight());
		assertNotEquals(R.drawable.defaultpicture, shadowOf(pic.getDrawable()).getCreatedFromResId());
		// A 64x48 picture scales to the card width, so a card 160 px wide would be 120 px high;
		// integer division rounds down.
		assertEquals(pic.getWidth() * 48 / 64, pic.getHeight());
		// two columns side by side
		assertEquals(gate.getTop(), monument.getTop());
		assertEquals(gate.getWidth(), monument.getWidth());

		// A down and an up on the same card make a tap, and the list reports that card's position,
		// 1.
		touch(list, MotionEvent.ACTION_DOWN, monument);
		touch(list, MotionEvent.ACTION_UP, monument);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailSpotTestActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra defaults to 0 and getBooleanExtra to true here, so these checks pass only if
		// the extras were actually put.
		assertEquals(1000, next.getIntExtra("spinnerindex", 0));
		assertEquals(1, next.getIntExtra("listposi", -1));
		assertFalse(next.getBooleanExtra("forguid", true));
		assertFalse(next.getBooleanExtra("forsearch", true));
		DetailSpotTestActivity d = Robolectric.buildActivity(DetailSpotTestActivity.class, next).setup().get();
		assertEquals("人民英雄纪念碑", ((TextView) d.findViewById(R.id.detail_name)).getText().toString());

		a.getActionBar().getCustomView().findViewById(R.id.menu_coordinate).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals(1000, next.getIntExtra("spinnerindex", 0));
		assertFalse(next.getBooleanExtra("forguid", true));

		a.getActionBar().getCustomView().findViewById(R.id.menu_back).performClick();
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void eachItemGoesBelowTheShorterColumn_aDragIsNoTap() {
		SpotActivityTest a = Robolectric.buildActivity(SpotActivityTest.class).setup().get();
		// A list outside any screen layout, measured and laid out by hand at 304 px wide.
		MultiColumnListView list = new MultiColumnListView(a);
		final int[] heights = { 100, 50, 30, 80, 10 };
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return heights.length; }
			public Object getItem(int p) { return null; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View v, ViewGroup parent) {
				View item = new View(parent.getContext());
				// Each item's height is its minimum height, since nothing else sizes a plain View.
				item.setMinimumHeight(heights[p]);
				return item;
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(304, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		list.layout(0, 0, 304, list.getMeasuredHeight());
		// The column width is read from the first child; gap is whatever 304 px leaves between the
		// two columns.
		int w = list.getChildAt(0).getWidth(), gap = 304 - 2 * w;
		int[] lefts = { 0, w + gap, w + gap, w + gap, 0 };
		// Item 0 takes the left column on the 0/0 tie; item 1 goes right at 0; item 2 goes right,
		// since 50 < 100, at 50 + gap; item 3 goes right again, since 80 + gap < 100 when gap <
		// 20, at 80 + 2·gap; item 4 goes left, since 100 < 160 + 2·gap, at 100 + gap.
		int[] tops = { 0, 0, 50 + gap, 80 + 2 * gap, 100 + gap };
		for (int i = 0; i < heights.length; i++) {
			assertEquals(lefts[i], list.getChildAt(i).getLeft());
			assertEquals(tops[i], list.getChildAt(i).getTop());
		}
		// The taller column sets the height: the right column ends at 160 + 2·gap and the left at
		// 110 + gap.
		assertEquals(160 + 2 * gap, list.getMeasuredHeight());

		final int[] tapped = { -1 };
		list.setOnItemClickListener((parent, view, position, id) -> tapped[0] = position);
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(2));
		assertEquals(true, list.getChildAt(2).isPressed());
		touch(list, MotionEvent.ACTION_CANCEL, list.getChildAt(2)); // the ScrollView took the drag
		// A press on one item that is released over another is no tap, and it clears the pressed
		// state.
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(2));
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(3));
		assertEquals(-1, tapped[0]);
		assertFalse(list.getChildAt(2).isPressed());
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(3));
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(3));
		assertEquals(3, tapped[0]);
	}
}
