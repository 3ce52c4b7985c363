/*
 * Builds the narration-mode picker and stores the choice in preferences. initDialog always lists
 * local and cloud speech, and adds recorded audio only when the pack has it. A parallel list maps
 * the picked row back to its mode number. Picking local speech without the service opens the
 * installer address and raises INSTALLE_APK instead of storing. Any other pick goes to
 * dialogSetOk, which saves CHOOSE and tells the narration service to change mode.
 */
package com.alnora.tiananmen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.service.GlobalParam;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;

/**
 * The narration mode setting and the installer of the local speech service.
 * PreferencesKey is the settings key of the mode: 1 local speech, 2 recorded audio,
 * 3 cloud speech (0 when never chosen: cloud speech too).
 */
public class ApkXFInstaller {

	private static final String TAG = "ApkXFInstaller";

	public static String PreferencesKey = "xf_play_mode";

	// the mode chosen in the dialog, stored by dialogSetOk()
	public static int CHOOSE = 3;

	// set while the speech service's installer runs; the home page stores the choice on return
	public static boolean INSTALLE_APK = false;

	// where the local speech service's installer is fetched
	public static String SERVICE_URL = DefinitionAdv.BASE_URL + "speechservice.apk";

	private final Context mContext;

	public ApkXFInstaller(Context context) {
		mContext = context;
	}

	/**
	 * Gives false both when no speech utility exists yet and when the service is absent.
	 */
	public static boolean serviceInstalled() {
		SpeechUtility utility = SpeechUtility.getUtility();
		return utility != null && utility.checkServiceInstalled();
	}

	/**
	 * Asks how to narrate: local speech, recorded audio (when the pack has recorded narration) or
	 * cloud speech. Local speech without the speech service installed starts its installer first.
	 */
	public void initDialog() {
		// Rows and modes are filled side by side, so row "which" maps to modes.get(which); for
		// example, without recorded audio, row 1 is cloud speech, mode 3.
		final ArrayList<Integer> modes = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		modes.add(1);
		names.add(mContext.getString(serviceInstalled() ? R.string.xf_mode_local : R.string.xf_mode_local_install));
		if (GlobalParam.getInstance().isLiveVoice()) {
			modes.add(2);
			names.add(mContext.getString(R.string.xf_mode_audio));
		}
		modes.add(3);
		names.add(mContext.getString(R.string.xf_mode_cloud));
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.xf_mode_title)
				.setCancelable(false)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// CHOOSE is static, so the picked mode is still there for a later
						// dialogSetOk after the installer returns.
						CHOOSE = modes.get(which);
						if (CHOOSE == 1 && !serviceInstalled()) {
							installService();
						} else {
							dialogSetOk();
						}
					}
				})
				.show();
	}

	private void installService() {
		GenUtil.print(TAG, "installing the speech service from " + SERVICE_URL);
		INSTALLE_APK = true;
		// Hands the download address to whatever app handles ACTION_VIEW for it.
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVICE_URL)));
	}

	// stores the chosen mode (the dialog closes itself on a pick)
	public void dialogSetOk() {
		PreferencesUtils.putInt(PreferencesKey, CHOOSE);
		// Called only after the new mode is stored.
		MyApp.getInstance().getTtsServcie().changePlayMode();
	}
}
