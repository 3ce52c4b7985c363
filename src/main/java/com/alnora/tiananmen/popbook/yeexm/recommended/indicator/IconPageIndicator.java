/*
 * Shows one icon per page of a ViewPager and marks the current page's icon as selected.
 * setViewPager makes this view the pager's page listener and builds the icons. Page events are
 * then handled here first and forwarded to mListener. notifyDataSetChanged reads mViewPager
 * without checking it, so setViewPager must have run before it is called.
 */
package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons under a pager, one per page (IconPagerAdapter), the current page's selected.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mIconsLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIconsLayout = new LinearLayout(context);
		mIconsLayout.setGravity(Gravity.CENTER);
		// Icons sit in one centred row that can grow wider than the screen, scrolled by this view.
		addView(mIconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager != view) {
			if (mViewPager != null) {
				// The old pager stops reporting to this indicator. Since the pager keeps a single
				// listener, setting this one also replaces any listener that pager had before.
				mViewPager.setOnPageChangeListener(null);
			}
			mViewPager = view;
			view.setOnPageChangeListener(this);
		}
		// The icons are rebuilt even when the same pager is passed again, so this call also
		// refreshes the row.
		notifyDataSetChanged();
	}

	// told of the pager's page changes after the indicator
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	// one icon per page of the adapter again
	public void notifyDataSetChanged() {
		mIconsLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// An adapter that is not an IconPagerAdapter leaves the row empty.
		if (adapter instanceof IconPagerAdapter) {
			IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
			int padding = (int) (4 * getResources().getDisplayMetrics().density);
			// getRealCount, not the pager's page count, sets how many icons appear, so a looping
			// pager with many pages still shows one icon per real page.
			for (int i = 0; i < iconAdapter.getRealCount(); i++) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(iconAdapter.getIconResId(i));
				icon.setPadding(padding, 0, padding, 0);
				mIconsLayout.addView(icon);
			}
		}
		// Reselects after a rebuild. This also forwards onPageSelected to mListener, so a listener
		// hears of the current page on every refresh.
		onPageSelected(mViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	// selects the icon of the page (of the real pages, for a looping pager)
	@Override
	public void onPageSelected(int position) {
		int count = mIconsLayout.getChildCount();
		// Maps the pager position onto the icons. For example, 3 icons and position 7 select icon
		// 1. An empty row avoids a modulo by zero.
		int selected = count == 0 ? 0 : position % count;
		for (int i = 0; i < count; i++) {
			mIconsLayout.getChildAt(i).setSelected(i == selected);
		}
		if (mListener != null) {
			// The listener gets the raw pager position, not the icon index.
			mListener.onPageSelected(position);
		}
	}
}
