/*
 * Lets the user write a note and hands it back to the calling screen as a TraceAction of type
 * note, stamped with the moment of saving. The caller must check for result code
 * NOTE_REQUESTONE_RETURN rather than RESULT_OK and then read the "action" extra. Leaving with back
 * returns no such result.
 */
package com.alnora.tiananmen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.ui.StatusBarTint;

/**
 * A note for the footprint: the text written here goes back to the guide map as a note action of
 * this moment (result NOTE_REQUESTONE_RETURN with the TraceAction as "action"), which attaches it
 * to the trace line.
 */
public class NoteAddTraceAction extends BaseActivity {

	public static final int NOTE_REQUESTONE_RETURN = 2000;

	private EditText noteText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTint.tintActivity(this);
		setTitle(R.string.trace_note_title);
		setContentView(R.layout.trace_note_add);
		noteText = (EditText) findViewById(R.id.trace_note_text);
		findViewById(R.id.trace_note_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String note = noteText.getText().toString().trim();
		// Text that is empty after trim, such as only spaces, is refused with a toast, and the
		// screen stays open.
		if (note.length() == 0) {
			Toast.makeText(this, R.string.trace_note_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		TraceAction action = new TraceAction();
		action.setType(TraceAction.TYPE_NOTE);
		// The time is taken when the note is saved, not when the screen opened.
		action.setTimeStamp(DateUtil.getMillis());
		action.setActionNote(note);
		Intent data = new Intent();
		data.putExtra("action", action);
		setResult(NOTE_REQUESTONE_RETURN, data);
		finish();
		exitActivityAnimation();
	}
}
