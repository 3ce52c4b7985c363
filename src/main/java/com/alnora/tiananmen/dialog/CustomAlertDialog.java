/*
 * Builds a two-button dialog from a layout and offers setters for its icon, message, button texts
 * and click listeners. Both constructors load the layout and bind the views, then give each button
 * a listener that only dismisses the dialog. A caller's listener replaces that default rather than
 * adding to it.
 */
package com.alnora.tiananmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.tiananmen.R;

/**
 * The app's confirm dialog: icon, title, message and two buttons; a button without a listener
 * closes the dialog.
 */
public class CustomAlertDialog extends Dialog {

	protected ImageView mIcon;
	protected TextView mMessage;
	protected Button mPositive;
	protected Button mNegative;

	public CustomAlertDialog(Context context) {
		this(context, R.layout.custom_alert_dialog);
	}

	// a layout with the same ids and more
	protected CustomAlertDialog(Context context, int layoutId) {
		super(context);
		// The content view must be set before the findViewById calls, which search it. A layout
		// lacking dialog_positive or dialog_negative makes the setOnClickListener calls below fail
		// with a NullPointerException.
		setContentView(layoutId);
		mIcon = (ImageView) findViewById(R.id.dialog_icon);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		mPositive = (Button) findViewById(R.id.dialog_positive);
		mNegative = (Button) findViewById(R.id.dialog_negative);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		mPositive.setOnClickListener(dismiss);
		mNegative.setOnClickListener(dismiss);
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setPositiveName(int resId) {
		mPositive.setText(resId);
	}

	public void setPositiveName(String name) {
		mPositive.setText(name);
	}

	public void setNegativeName(int resId) {
		mNegative.setText(resId);
	}

	public void setNegativeName(String name) {
		mNegative.setText(name);
	}

	/**
	 * This replaces the default dismissing listener, so a listener that should also close the
	 * dialog has to call dismiss() itself.
	 */
	public void setPositiveClickListener(View.OnClickListener listener) {
		mPositive.setOnClickListener(listener);
	}

	public void setNegativeClickListener(View.OnClickListener listener) {
		mNegative.setOnClickListener(listener);
	}
}
