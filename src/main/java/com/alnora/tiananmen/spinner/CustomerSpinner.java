/*
 * Holds only a static chosen-row index and two one-method callbacks, each handed the index of the
 * row chosen or deleted.
 */
package com.alnora.tiananmen.spinner;

/**
 * The footprint view's choice of line: the row chosen, and what a screen that offers the choice
 * is told when a row is chosen or deleted.
 */
public class CustomerSpinner {

	// the row chosen; a screen that lists the rows sets it when it opens
	public static int currentIndex = 0;

	public interface OnSpinnerChangedListener {
		void onSpinnerChanged(int index);
	}

	public interface OnDeleteListener {
		void onDelete(int index);
	}
}
