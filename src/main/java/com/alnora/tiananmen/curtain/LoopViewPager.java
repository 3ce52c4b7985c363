/*
 * Wraps the caller's adapter in LoopPagerAdapterWrapper, which adds two positions when there are
 * at least two pages, and converts between pager positions and page indexes in both directions.
 * setCurrentItem adds 1, while getCurrentItem and the internal listener subtract it modulo the
 * page count. When a scroll settles on an end copy, the pager jumps without animation to the
 * matching page. mInternalListener filters and translates every page callback before passing it to
 * the caller's listener. Reflection swaps in DurationScroller so page changes can be slowed.
 */
package com.alnora.tiananmen.curtain;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.alnora.tiananmen.happytour.utils.GenUtil;

import java.lang.reflect.Field;

/**
 * A pager that loops: with more than one page, the adapter's n pages sit at pager positions 1..n,
 * with a copy of the last page at 0 and of the first at n + 1; settling on a copy jumps to its
 * page. The adapter is given the pager positions and maps them to its pages itself (position 1 is
 * its first page). The current item and the positions told to the page-change listener are page
 * indexes 0..n-1.
 */
public class LoopViewPager extends ViewPager {

	private static final String TAG = "LoopViewPager";

	private LoopPagerAdapterWrapper mWrapper;
	private OnPageChangeListener mOuterPageChangeListener;
	/**
	 * -1 means no page has been reported yet, so the first selection is always passed on.
	 */
	private int mLastRealPosition = -1;
	private DurationScroller mScroller;

	public LoopViewPager(Context context) {
		this(context, null);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mInternalListener is a field initializer and is already set here, since initializers run
		// right after super(); the overridden setOnPageChangeListener only stores the caller's
		// listener.
		super.setOnPageChangeListener(mInternalListener);
		try {
			// These are private ViewPager fields; if they are absent, the exception is only
			// printed, mScroller stays null and setScrollDurationFactor does nothing.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, mScroller);
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot set the scroller: " + e);
		}
	}

	// page changes are that many times slower
	public void setScrollDurationFactor(int factor) {
		if (mScroller != null) {
			mScroller.factor = factor;
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mWrapper = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
		mLastRealPosition = -1;
		super.setAdapter(mWrapper);
		if (mWrapper != null && mWrapper.isLooping()) {
			// Starts on position 1, the first real page, not on the copy at 0.
			super.setCurrentItem(1, false);
		}
	}

	@Override
	public PagerAdapter getAdapter() {
		return mWrapper == null ? null : mWrapper.mAdapter;
	}

	@Override
	public int getCurrentItem() {
		return toRealPosition(super.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// When looping, page index 0 maps to pager position 1; with fewer than two pages, the
		// index is the position.
		super.setCurrentItem(mWrapper != null && mWrapper.isLooping() ? item + 1 : item, smoothScroll);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterPageChangeListener = listener;
	}

	// the page index of a pager position
	private int toRealPosition(int position) {
		if (mWrapper == null || !mWrapper.isLooping()) {
			return position;
		}
		int realCount = mWrapper.mAdapter.getCount();
		// With 3 pages, position 0 gives (-1) % 3 = -1, corrected to 2; position 4 gives 3 % 3 =
		// 0; positions 1 to 3 give 0 to 2.
		int real = (position - 1) % realCount;
		return real < 0 ? real + realCount : real;
	}

	private final OnPageChangeListener mInternalListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			int real = toRealPosition(position);
			// Jumping from a copy to its page selects the same page index again, and this check
			// keeps it from being reported twice.
			if (real != mLastRealPosition) {
				mLastRealPosition = real;
				if (mOuterPageChangeListener != null) {
					mOuterPageChangeListener.onPageSelected(real);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// settled on a copy: show its page in place
			if (state == SCROLL_STATE_IDLE && mWrapper != null && mWrapper.isLooping()) {
				int position = LoopViewPager.super.getCurrentItem();
				// The copies are the first and last pager positions: with 3 pages, settling on 4
				// jumps to 1, and settling on 0 jumps to 3.
				if (position == 0 || position == mWrapper.getCount() - 1) {
					LoopViewPager.super.setCurrentItem(toRealPosition(position) + 1, false);
				}
			}
			// Told after the jump, so the caller's idle callback already sees the real page.
			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	// the adapter's pages with a copy at each end
	private static class LoopPagerAdapterWrapper extends PagerAdapter {

		final PagerAdapter mAdapter;

		LoopPagerAdapterWrapper(PagerAdapter adapter) {
			mAdapter = adapter;
		}

		boolean isLooping() {
			return mAdapter.getCount() > 1;
		}

		@Override
		public int getCount() {
			return isLooping() ? mAdapter.getCount() + 2 : mAdapter.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pager positions are passed on unchanged, so the wrapped adapter must itself map 0
			// and n + 1 to its last and first pages.
			return mAdapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mAdapter.destroyItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mAdapter.setPrimaryItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return mAdapter.getItemPosition(object);
		}

		@Override
		public Parcelable saveState() {
			return mAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			mAdapter.restoreState(state, loader);
		}
	}

	// a scroller whose scrolls take factor times as long
	private static class DurationScroller extends Scroller {

		double factor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// With factor 3, a 600 ms page change takes 1800 ms; the cast truncates.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
