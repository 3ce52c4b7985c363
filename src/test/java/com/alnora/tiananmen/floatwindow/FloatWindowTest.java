/*
 * Exercises the floating window pair kept by MyWindowManager. FloatWindowService puts up a small
 * window, a click on it swaps in the big window holding the play list, and the list's rows drive
 * the shared RingPlayer. setUp clears MyWindowManager's static smallWindow and bigWindow so no
 * window carries over between tests. It also gives tam01's audio a 4000 ms duration in
 * ShadowMediaPlayer, so playback advances only as the main looper is idled.
 */
package com.alnora.tiananmen.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.tiananmen.ApkXFInstaller;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.PreferencesUtils;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.TestPack;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.rangeaudio.PointTag;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.tts.TtsServcie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 15: the floating play list over other apps, from MyApp.startFloatWindowService(); the point
 * tag tam01 has a 4 s recording.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	/**
	 * The application singleton, through which the service is started and the window manager is
	 * reached.
	 */
	private final MyApp app = MyApp.getInstance();
	private String audio;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
		TestPack.reset(MyWindowManager.class, "smallWindow");
		TestPack.reset(MyWindowManager.class, "bigWindow");
		audio = GlobalParam.getInstance().getSpotPlaceForId("tam01").getSpotAudioPath();
		// MediaInfo(4000, 0) means a 4000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	private List<View> windows() {
		// The shadow window manager lists every view added as a window, so the number of open
		// floating windows can be counted.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private View only() {
		assertEquals(1, windows().size());
		// Asserts there is exactly one window, then idles the looper so posted layout and list
		// updates have run before the window is returned.
		ShadowLooper.idleMainLooper();
		return windows().get(0);
	}

	private TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void playsSpotFromFloatingList() throws Exception {
		// a second recorded spot
		String audio2 = GlobalParam.getInstance().getSpotPlaceForId("tam02").getSpotAudioPath();
		// Copying tam01's recording to tam02's audio path makes a second recorded spot; the
		// singleton is reset afterwards so it sees the new file.
		Files.copy(Paths.get(audio), Paths.get(audio2));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio2), new ShadowMediaPlayer.MediaInfo(4000, 0));
		TestPack.reset(GlobalParam.class, "instance");
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		app.startFloatWindowService();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
		// a second start leaves the one small window
		Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1).startCommand(0, 2);
		// Clicking the small window replaces it with the big one, which is why only() still finds
		// a single window.
		only().performClick();

		ListView list = (ListView) only().findViewById(R.id.lstPlayList);
		// One row for each recorded spot.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("天安门城楼", text(row, R.id.tvName).getText().toString());
		// The 4000 ms duration is shown as 00:04.
		assertEquals("00:04", text(row, R.id.tvTimer).getText().toString());
		list.performItemClick(row, 0, 0);
		RingPlayer player = RingPlayer.getShareRingPlayer();
		assertEquals(1, player.state());
		assertEquals(audio, player.currentPlayPath);
		View play = row.findViewById(R.id.btnPlay);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, text(row, R.id.tvTimer).getVisibility());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		SeekBar bar = (SeekBar) row.findViewById(R.id.play_seek_bar);
		// After 1000 ms of the 4000 ms clip the bar reads 25, i.e. a percentage.
		assertEquals(25, bar.getProgress());
		// tv_totaltime shows the elapsed time, 00:01 after one second.
		assertEquals("00:01", text(row, R.id.tv_totaltime).getText().toString());
		play.performClick();
		assertEquals(2, player.state());
		// The pause is mirrored in the first point tag's mState.
		assertEquals(2, GlobalParam.getInstance().pointTagList.get(0).mState);
		play.performClick();
		assertEquals(1, player.state());

		// another row while one plays: it plays, with its progress and pause controls
		View row2 = list.getChildAt(1);
		// Clicking a second row while the first plays moves the player to the new file, hides the
		// first row's controls and shows the second's.
		list.performItemClick(row2, 1, 1);
		assertEquals(audio2, player.currentPlayPath);
		assertEquals(1, player.state());
		assertEquals(View.GONE, row.findViewById(R.id.main_frame3).getVisibility());
		assertEquals(View.VISIBLE, row2.findViewById(R.id.main_frame3).getVisibility());
		assertEquals(View.VISIBLE, row2.findViewById(R.id.btnPlay).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		bar = (SeekBar) row2.findViewById(R.id.play_seek_bar);
		assertEquals(25, bar.getProgress());
		// Three more seconds reach the 4 s end: the player is in state 3, the controls hide and
		// the bar goes back to 0.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(3, player.state());
		assertEquals(View.GONE, row2.findViewById(R.id.main_frame3).getVisibility());
		assertEquals(0, bar.getProgress());

		// btnClose shrinks the list back to the small window.
		only().findViewById(R.id.btnClose).performClick();
		assertTrue(only() instanceof FloatWindowSmallView);
	}

	private View openList() {
		// Starts the service and clicks the small window so the list is open; returns the big
		// window.
		Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
		only().performClick();
		return only();
	}

	private View row(View window) {
		return ((ListView) window.findViewById(R.id.lstPlayList)).getChildAt(0);
	}

	@Test
	public void reopenedListGoesOnWithPausedSpot() {
		PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 2);
		View window = openList();
		((ListView) window.findViewById(R.id.lstPlayList)).performItemClick(row(window), 0, 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		row(window).findViewById(R.id.btnPlay).performClick();
		// only the release of back shrinks the list
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// ACTION_DOWN alone leaves the same big window in place.
		assertEquals(window, only());
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		only().performClick();

		// the row of the paused spot opens where it was, and goes on from there
		View row = row(only());
		// The reopened row keeps the paused position of 1 s out of 4 s, i.e. 25; one more second
		// of play gives 50.
		assertEquals(View.VISIBLE, row.findViewById(R.id.main_frame3).getVisibility());
		SeekBar bar = (SeekBar) row.findViewById(R.id.play_seek_bar);
		assertEquals(25, bar.getProgress());
		row.findViewById(R.id.btnPlay).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, RingPlayer.getShareRingPlayer().state());
		assertEquals(50, bar.getProgress());
	}

	@Test
	public void speechTimeOfSpotIsKeptForNextStart() throws Exception {
		View window = openList();
		((ListView) window.findViewById(R.id.lstPlayList)).performItemClick(row(window), 0, 0);
		// Clicking the row also hands tam01 to the app's TTS service.
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		assertEquals("tam01", tts.spotId);
		ShadowLooper.idleMainLooper();
		// the speech clock runs on the host's time: the speech began 75 s ago
		tts.setStartTime(System.currentTimeMillis() - 75000);
		// Ten minutes of looper time let the speech end; 75 s of it are recorded on the first
		// point tag.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		PointTag pt = GlobalParam.getInstance().pointTagList.get(0);
		assertEquals(75, pt.getPlaySumTimer());

		// a new start of the app reads the time back
		TestPack.reset(GlobalParam.class, "instance");
		only().findViewById(R.id.btnClose).performClick();
		only().performClick();
		pt = GlobalParam.getInstance().pointTagList.get(0);
		assertEquals(75, pt.getPlaySumTimer());
		assertTrue(pt.isStopSumTimer());
		assertEquals("01:15", text(row(only()), R.id.tvTimer).getText().toString());
	}
}
