/*
 * Checks the radio button of the stored narration mode, and writes a new mode back whenever the
 * check changes, then tells the narration service to change mode. Buttons for unavailable modes
 * are disabled, but a stored value still checks them.
 */
package com.alnora.tiananmen;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnora.tiananmen.service.GlobalParam;

/**
 * Settings: the narration mode, the one chosen on first run (ApkXFInstaller.PreferencesKey).
 * Local speech can be chosen only with the speech service installed, recorded audio only when
 * the pack has recorded narration.
 */
public class AudioTourSetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiotourset);
		RadioGroup group = (RadioGroup) findViewById(R.id.rg_mode);
		findViewById(R.id.rb_mode_local).setEnabled(ApkXFInstaller.serviceInstalled());
		findViewById(R.id.rb_mode_audio).setEnabled(GlobalParam.getInstance().isLiveVoice());
		// Stored values 1 and 2 check their own buttons; 3, 0 (never chosen) and any other value
		// show cloud speech.
		switch (PreferencesUtils.getInt(this, ApkXFInstaller.PreferencesKey)) {
		case 1:
			group.check(R.id.rb_mode_local);
			break;
		case 2:
			group.check(R.id.rb_mode_audio);
			break;
		default:
			group.check(R.id.rb_mode_cloud);
			break;
		}
		// Set only after the first check, so showing the stored mode does not write it back.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Local gives 1 and audio gives 2; any other checked id counts as cloud, 3.
				int mode = checkedId == R.id.rb_mode_local ? 1 : checkedId == R.id.rb_mode_audio ? 2 : 3;
				PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, mode);
				MyApp.getInstance().getTtsServcie().changePlayMode();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitActivityAnimation();
	}
}
