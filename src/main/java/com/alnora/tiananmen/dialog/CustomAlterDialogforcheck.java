package com.alnora.tiananmen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.tiananmen.R;

/**
 * A dialog with an icon, a title, a message, a "don't remind me again" check box and two buttons
 * (positive and negative). The callers set the texts and the click listeners; the buttons do not
 * dismiss the dialog by themselves.
 */
public class CustomAlterDialogforcheck extends Dialog {

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMessage;
	private CheckBox mCheck;
	private Button mPositive;
	private Button mNegative;

	public CustomAlterDialogforcheck(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_forcheck);
		mIcon = (ImageView) findViewById(R.id.dialog_icon);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		mCheck = (CheckBox) findViewById(R.id.dialog_check);
		mPositive = (Button) findViewById(R.id.dialog_positive);
		mNegative = (Button) findViewById(R.id.dialog_negative);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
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

	public void setPositiveClickListener(View.OnClickListener listener) {
		mPositive.setOnClickListener(listener);
	}

	public void setNegativeClickListener(View.OnClickListener listener) {
		mNegative.setOnClickListener(listener);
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
