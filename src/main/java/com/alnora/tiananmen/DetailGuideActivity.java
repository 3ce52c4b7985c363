/*
 * Shows one travel guide. The guide_name extra becomes the title, and the text view is filled with
 * the file named by guide_file, read under the report path.
 */
package com.alnora.tiananmen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;

/**
 * One travel guide: its name as the title and the text of its file (extras guide_name and
 * guide_file, the file relative to DefinitionAdv.SUMMERPALACE_REPORT_PATH).
 */
public class DetailGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_guide);

		String name = getIntent().getStringExtra("guide_name");
		String file = getIntent().getStringExtra("guide_file");
		setTitle(name);
		TextView text = (TextView) findViewById(R.id.tv_guide_text);
		// The file name is appended straight to the report path, so guide_file must be relative to
		// it.
		text.setText(FileHandler.getFileContent(DefinitionAdv.SUMMERPALACE_REPORT_PATH + file));
	}
}
