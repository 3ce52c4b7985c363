/*
 * A Button that acts as a chooser: each tap opens a dark dialog over the entries, and a pick
 * stores its position in the static currentIndex, shows the entry as the button text and calls the
 * listener. Because currentIndex is static, setList on any instance shows the last pick made in
 * any spinner of this kind.
 */
package com.alnora.tiananmen.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;

/**
 * Button that shows the chosen entry of a list; a tap opens the list, and choosing an entry shows
 * it and tells the listener its position.
 */
public class SpinnerOnlyForSelect extends Button implements View.OnClickListener {

	// position of the chosen entry, shared by every spinner of this kind
	public static int currentIndex = 0;

	/**
	 * Empty until setList, so a tap before it opens an empty dialog.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private OnSpinnerChangedListener mListener;

	public interface OnSpinnerChangedListener {
		void onSpinnerChanged(int index);
	}

	public SpinnerOnlyForSelect(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SpinnerOnlyForSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	// the entries; the button shows the one at currentIndex
	public void setList(ArrayList<String> list) {
		mList = list;
		// An index outside the list leaves the text as it was, for example currentIndex 3 with two
		// entries.
		if (currentIndex >= 0 && currentIndex < mList.size()) {
			setText(mList.get(currentIndex));
		}
	}

	// the adapter that draws the entries in the open list
	public void setAdapter(ArrayAdapter<String> adapter) {
		mAdapter = adapter;
	}

	// null stops the telling
	public void setOnSpinnerChangedListener(OnSpinnerChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mAdapter == null) {
			// Made once, on the first tap, over the list set at that moment, so call setList first
			// or give an adapter with setAdapter.
			mAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mList);
		}
		new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK)
				.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentIndex = which;
						setText(mList.get(which));
						if (mListener != null) {
							mListener.onSpinnerChanged(which);
						}
					}
				}).show();
	}
}
