/*
 * Shows one spot's name, brief and image strip, and drives its narration from one button. findSpot
 * supplies the spot, and onCreate finishes at once when there is none. playClick reads playState,
 * then pauses, resumes or starts the spot. playState asks the TTS service in TTS mode, or the
 * shared RingPlayer otherwise, whether this spot is the one playing. The button label follows both
 * players through listeners that onCreate registers and onDestroy removes.
 */
package com.alnora.tiananmen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.tts.TtsServcie;
import com.alnora.tiananmen.ui.StatusBarTint;

import java.io.File;
import java.util.ArrayList;

/**
 * Detail of one spot: its name, images and brief, and a button that narrates it, pauses and
 * resumes. The spot is the "spotplace" extra (from the search), else position "listposi" in the
 * "list" extra or, without one, in GlobalParam.getSpotPlaces("spinnerindex"). With "forguid" a
 * button sends the spot back to the caller: result 2002 with its "type" and its folder as "id".
 */
public class DetailSpotTestActivity extends Activity implements
		TtsServcie.OnTtsStateChangedListener, RingPlayer.OnStateChangedListener {

	private static final String TAG = "DetailSpotTestActivity";

	// result code of a spot sent back to the caller
	public static final int DETAIL_RETURN = 2002;

	private SpotPlace mSpotPlace;
	private Button btnPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTint.tintActivity(this);
		setContentView(R.layout.detail_spot);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		mSpotPlace = findSpot(bundle);
		if (mSpotPlace == null) {
			GenUtil.print(TAG, "no spot at " + bundle.getInt("listposi"));
			finish();
			return;
		}
		((TextView) findViewById(R.id.detail_name)).setText(mSpotPlace.getName());
		((TextView) findViewById(R.id.detail_brief)).setText(mSpotPlace.getSpotContext());
		showImages();

		btnPlay = (Button) findViewById(R.id.detail_play);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playClick();
			}
		});
		if (bundle.getBoolean("forguid")) {
			Button btnGuide = (Button) findViewById(R.id.detail_guide);
			btnGuide.setVisibility(View.VISIBLE);
			btnGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					// The folder name is sent as the spot's id.
					data.putExtra("type", mSpotPlace.getType());
					data.putExtra("id", mSpotPlace.getFoldername());
					setResult(DETAIL_RETURN, data);
					finish();
				}
			});
		}
		// Both players are shared, so this screen registers with each to hear about narration it
		// did not start.
		MyApp.getInstance().getTtsServcie().addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		updatePlayButton();
	}

	@Override
	protected void onDestroy() {
		// Removed here so that the shared players stop calling back into a destroyed screen.
		MyApp.getInstance().getTtsServcie().removeListener(this);
		RingPlayer.getShareRingPlayer().removeListener(this);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private SpotPlace findSpot(Bundle bundle) {
		// A spot passed whole, as the search does, wins over any list and position.
		SpotPlace spot = (SpotPlace) bundle.getSerializable("spotplace");
		if (spot != null) {
			return spot;
		}
		ArrayList<SpotPlace> list = (ArrayList<SpotPlace>) bundle.getSerializable("list");
		if (list == null) {
			// Without a list, spinnerindex (0 when absent) picks which GlobalParam spot list to
			// use.
			list = GlobalParam.getInstance().getSpotPlaces(bundle.getInt("spinnerindex"));
		}
		int posi = bundle.getInt("listposi");
		// An out-of-range position gives null and closes the screen; for example, listposi 4 in a
		// list of 4.
		return posi >= 0 && posi < list.size() ? list.get(posi) : null;
	}

	// one image per entry of the spot's image list: names of its thumbnails, or paths of photos
	private void showImages() {
		LinearLayout images = (LinearLayout) findViewById(R.id.detail_images);
		// Thumbnails are 160 dp square; for example, at density 2.0 that is 320 px, with a 16 px
		// gap to the right of each one.
		int size = (int) (160 * getResources().getDisplayMetrics().density);
		for (String name : mSpotPlace.getSpotImageList()) {
			// An absolute path, such as a user photo, is used as is; any other name resolves under
			// the pack's spot thumbnail folder.
			String path = name.startsWith(File.separator) ? name : DefinitionAdv.SUMMERPALACE_PATH
					+ DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + name;
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheFromBigBitmap(path, size);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.defaultpicture);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 20;
			images.addView(image, params);
		}
	}

	// 1 while this spot is narrated, 2 while its narration is paused, else 0 or 3
	private int playState() {
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		if (tts.IsTTSMode) {
			// Narration of another spot counts as 0, so the button offers to play this one.
			return tts.spotId.equalsIgnoreCase(mSpotPlace.getFoldername()) ? tts.getState() : 0;
		}
		RingPlayer player = RingPlayer.getShareRingPlayer();
		// Recorded audio is matched by file path instead of by folder name.
		return player.currentPlayPath.equals(mSpotPlace.getSpotAudioPath()) ? player.state() : 0;
	}

	private void playClick() {
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		// RingPlayer's state is compared against TtsServcie's constants here too.
		switch (playState()) {
		case TtsServcie.PLAYING_STATE:
			tts.pauseSpeak();
			break;
		case TtsServcie.PLAYING_PAUSED_STATE:
			// 0: on from where it paused
			tts.resumeSpeak(0);
			break;
		default:
			// Any other state, including another spot playing, starts this spot, with both extra
			// arguments 0.
			tts.chooseStartPaly(mSpotPlace, 0, 0);
			break;
		}
		// Updated right away instead of waiting for a listener callback.
		updatePlayButton();
	}

	private void updatePlayButton() {
		switch (playState()) {
		case TtsServcie.PLAYING_STATE:
			btnPlay.setText(R.string.detail_pause);
			break;
		case TtsServcie.PLAYING_PAUSED_STATE:
			btnPlay.setText(R.string.detail_resume);
			break;
		default:
			btnPlay.setText(R.string.detail_play);
			break;
		}
	}

	// narration news, told on the main thread: the button follows it

	@Override
	public void onSpeakStart() {
		updatePlayButton();
	}

	@Override
	public void onSpeakProgress(int percent) {
	}

	@Override
	public void onSpeakResumed() {
		updatePlayButton();
	}

	@Override
	public void onSpeakPause() {
		updatePlayButton();
	}

	@Override
	public void onSpeakStop() {
		updatePlayButton();
	}

	@Override
	public void onStateChanged(int state) {
		updatePlayButton();
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onStartOnlinePlay(String path) {
	}

	@Override
	public void onOnlinePlayStop() {
	}

	@Override
	public void onPauseEvent(String path, float time) {
	}
}
