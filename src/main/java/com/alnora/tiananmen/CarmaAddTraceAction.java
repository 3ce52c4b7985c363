/*
 * Shows a photo just taken, sized to the screen width, with a caption box, and always ends through
 * back. Saving copies the file into the trace line folder, then builds a photo TraceAction stamped
 * with picId and the trimmed caption, and returns it. A failed copy shows a message and keeps the
 * screen open. Discard and the back key both open a confirm dialog, and confirming returns with no
 * action. onDestroy recycles the decoded bitmap.
 */
package com.alnora.tiananmen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnora.tiananmen.camera.CameraLib;
import com.alnora.tiananmen.dialog.CustomAlertDialog;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.ui.StatusBarTint;

import java.io.File;
import java.io.IOException;

/**
 * The photo just taken ("picpath", its id "picId": the camera file's time) with a caption box.
 * Saving copies it into the current trace line's folder as "<picId>.jpg" and returns the photo
 * action (CAMERA_REQUESTONE_RETURN, "action"); discarding asks first and returns no action. Either
 * way "dialogshowed" tells whether the discard dialog was shown meanwhile.
 */
public class CarmaAddTraceAction extends BaseActivity {

	private static final String TAG = "CarmaAddTraceAction";

	public static final int CAMERA_REQUESTONE_RETURN = 1052;

	private String picPath;
	private long picId;
	private EditText noteText;
	private Bitmap photo;
	/**
	 * Set as soon as the discard dialog opens, even if the user then cancels, and sent back with
	 * either result.
	 */
	private boolean dialogShowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTint.tintActivity(this);
		setTitle(R.string.trace_photo_title);
		setContentView(R.layout.trace_photo_add);
		Bundle bundle = getIntent().getExtras();
		picPath = bundle.getString("picpath");
		picId = bundle.getLong("picId");

		int size = getResources().getDisplayMetrics().widthPixels;
		// size, the screen width in pixels, is passed for both size arguments; a null bitmap falls
		// back to the default picture.
		photo = CameraLib.zoomBitmapForUri(Uri.fromFile(new File(picPath)), 0, size, size, 0);
		ImageView image = (ImageView) findViewById(R.id.trace_photo_image);
		if (photo != null) {
			image.setImageBitmap(photo);
		} else {
			image.setImageResource(R.drawable.defaultpicture);
		}
		noteText = (EditText) findViewById(R.id.trace_photo_note);
		findViewById(R.id.trace_photo_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.trace_photo_discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askDiscard();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (photo != null) {
			// Frees the bitmap's pixels when the screen goes; the field is cleared so it is never
			// recycled twice.
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key does not finish directly but goes through the same confirm dialog.
		askDiscard();
	}

	private void save() {
		try {
			// The copy is named after picId, the same value set as the action's time stamp, so the
			// two can be matched; for example, picId 12345 gives 12345.jpg.
			FileUtil.copyFile(picPath, DefinitionAdv.getTraceLineFilder() + picId + ".jpg");
		} catch (IOException e) {
			GenUtil.print(TAG, "save " + e);
			Toast.makeText(this, R.string.trace_photo_save_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		TraceAction action = new TraceAction();
		action.setType(TraceAction.TYPE_PHOTO);
		action.setTimeStamp(picId);
		action.setActionNote(noteText.getText().toString().trim());
		back(action);
	}

	private void askDiscard() {
		dialogShowed = true;
		final CustomAlertDialog dialog = new CustomAlertDialog(this);
		dialog.setIcon(R.drawable.icon);
		dialog.setMessage(getString(R.string.trace_photo_discard_ask));
		dialog.setPositiveName(R.string.btn_ok);
		dialog.setNegativeName(R.string.btn_cancel);
		dialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button gets a listener here.
				dialog.dismiss();
				back(null);
			}
		});
		dialog.show();
	}

	private void back(TraceAction action) {
		Intent data = new Intent();
		if (action != null) {
			data.putExtra("action", action);
		}
		data.putExtra("dialogshowed", dialogShowed);
		// Save and discard use the same result code; the caller tells them apart by whether
		// "action" is present.
		setResult(CAMERA_REQUESTONE_RETURN, data);
		finish();
		exitActivityAnimation();
	}
}
