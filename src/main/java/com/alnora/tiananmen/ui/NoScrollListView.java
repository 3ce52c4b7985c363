/*
 * Makes a ListView report the full height of its rows by replacing the parent's height limit, so
 * the enclosing scroll view does all the scrolling.
 */
package com.alnora.tiananmen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that is as high as all its rows and does not scroll itself, for a list inside a
 * MyScrollView.
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the largest height a measure spec can carry: every row is measured
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// The width spec passes through unchanged. With AT_MOST, the list stops at its content
		// height instead of taking the whole limit.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
