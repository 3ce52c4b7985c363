/*
 * A plain ScrollView subclass with the three standard constructors, so layouts can inflate it; it
 * adds no behaviour.
 */
package com.alnora.tiananmen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the second footprint list: it scrolls both lists (NoScrollListView) as one
 * page.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
