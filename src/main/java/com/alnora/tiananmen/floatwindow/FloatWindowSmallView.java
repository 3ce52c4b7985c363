/*
 * A clickable text label, styled from app resources, that swaps itself for the play list window
 * through MyWindowManager when tapped.
 */
package com.alnora.tiananmen.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnora.tiananmen.R;

/**
 * The small floating window: a label that opens the play list when tapped.
 */
public class FloatWindowSmallView extends TextView {

	public FloatWindowSmallView(final Context context) {
		super(context);
		// Converts 12 dp to pixels: at density 2.0 the padding is 24 px on every side, and the
		// cast drops any fraction.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setText(R.string.float_window_small);
		setTextColor(context.getResources().getColor(R.color.float_window_small_text));
		setBackgroundColor(context.getResources().getColor(R.color.float_window_small_bg));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MyWindowManager.changeBigWindow(context);
			}
		});
	}
}
