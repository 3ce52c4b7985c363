/*
 * Adds a check box to the base confirm dialog and lets the caller read it, listen to its clicks
 * and switch the cancel button on or off.
 */
package com.alnora.tiananmen.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.alnora.tiananmen.R;

/**
 * CustomAlertDialog with a "don't remind me again" check box.
 */
public class CustomAlterDialogforcheck extends CustomAlertDialog {

	private CheckBox mCheck;

	public CustomAlterDialogforcheck(Context context) {
		super(context, R.layout.dialog_forcheck);
		// This runs after the base constructor has set the dialog_forcheck layout, so that layout
		// must hold dialog_check as well as the base dialog's ids.
		mCheck = (CheckBox) findViewById(R.id.dialog_check);
	}

	// called after each click on the check box, which has already toggled
	public void setCheckClickListener(View.OnClickListener listener) {
		mCheck.setOnClickListener(listener);
	}

	public boolean ischeck() {
		return mCheck.isChecked();
	}

	// enables or disables the negative (cancel) button
	public void cancelclickable(boolean clickable) {
		mNegative.setEnabled(clickable);
	}
}
