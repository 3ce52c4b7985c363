/*
 * Plays the narration for a tour spot, either by synthesizing the spot's brief text with the
 * iFlytek synthesizer or by playing its recorded audio file through the shared RingPlayer. The
 * choice comes from the stored integer preference under ApkXFInstaller.PreferencesKey: 2 means the
 * audio file and any other value means synthesis. A start runs through chooseStartPaly, then
 * setParam and startSpeak, but startSpeak only starts the TtsSound; the synthesizer is started
 * from the onTtsSoundPlayStop callback. Synthesizer callbacks on mTtsListener feed the percent and
 * the elapsed and estimated total times, and each start, pause and stop event is mirrored into
 * mState, GlobalParam.playLock and the registered listeners.
 */
package com.alnora.tiananmen.tts;

import android.os.Bundle;
import android.util.Log;

import com.alnora.tiananmen.ApkXFInstaller;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.PreferencesUtils;
import com.alnora.tiananmen.happytour.utils.AudioUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.rangeaudio.PointTag;
import com.alnora.tiananmen.service.GlobalParam;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TtsServcie implements TtsSound.OnTtsSoundChangedListener {
	/**
	 * These are the values held in mState; IDLE holds only until the first start, pause or stop
	 * event, because no code sets it back.
	 */
	public static final int IDLE_STATE = 0;
	public static final int PLAYING_STATE = 1;
	public static final int PLAYING_PAUSED_STATE = 2;
	public static final int PLAYING_STOP_STATE = 3;

	/**
	 * chooseStartPaly picks the engine on each start, and setParam may switch it from local to
	 * cloud.
	 */
	private static String mEngineType = "local";

	public static String voicer = "xiaoyan"; // 中文发音人

	public static String enVoicer = "henry"; // 英文发音人

	private int mState = IDLE_STATE;

	private SpeechSynthesizer mSpeechSynthesizer = null;

	/**
	 * True unless the stored preference is 2; changePlayMode recomputes it.
	 */
	public boolean IsTTSMode = false;

	private TtsSound mTtsSound = null;

	/**
	 * Set by chooseStartPaly from the caller; clearManualPlay stops playback only while it is 0.
	 */
	private int playMode = 0;

	public TtsServcie() {
		// mState is still IDLE here, so changePlayMode skips stopSpeak, which would use mTtsSound
		// before it exists.
		changePlayMode();
		mTtsSound = new TtsSound(this);
	}
	
	/**
	 * Creates the synthesizer lazily on first use; being synchronized, two callers going through
	 * here cannot both create one.
	 */
	public synchronized SpeechSynthesizer getSpeechSynthesizer()
	{
		if(mSpeechSynthesizer==null)
		{
			init();
		}
		return mSpeechSynthesizer;
	}

	// 改变播放模式

	public void changePlayMode() {
		if (getState() == PLAYING_STATE) {
			stopSpeak();
		}
		IsTTSMode = IsXFPlay();
	}

	public InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	public void init() {
		if (mSpeechSynthesizer == null) {
			// 使用SpeechSynthesizer合成单例
			mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(MyApp
					.getInstance().getApplicationContext(), mTtsInitListener);
		}
	}

	public void SpeechDestroy() {

		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
			mSpeechSynthesizer.destroy();
			mSpeechSynthesizer = null;

		}
	}

	/**
	 * Returns false only for value 2, the recorded-audio mode.
	 */
	private boolean IsXFPlay() {
		boolean status = true;
		switch (PreferencesUtils.getInt(MyApp.getInstance()
				.getApplicationContext(), ApkXFInstaller.PreferencesKey)) {
		case 2:
			status = false;
			break;
		default:
			break;
		}

		return status;
	}

	public void chooseStartPaly(String spotId, float percentage, int playMode) {
		// If the lookup returns null, the overload below does nothing.
		SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(
				spotId);
		chooseStartPaly(mSpotPlace, percentage, playMode);
	}

	public void chooseStartPaly(SpotPlace mSpotPlace, float percentage,
			int playMode) {
		if (mSpotPlace != null) {

			setPlayMode(playMode);

			PointTag pt = GlobalParam.getInstance().getPointTag(
					mSpotPlace.getFoldername());
			// In audio-file mode this seeded total stays; in synthesis mode onSpeakBegin resets it
			// through initPlayTimer.
			if (pt != null) {
				playSumTimer = pt.getPlaySumTimer();
			}

			spotId = mSpotPlace.getFoldername();
			
			switch (PreferencesUtils.getInt(MyApp.getInstance()
					.getApplicationContext(), ApkXFInstaller.PreferencesKey)) {
			// Value 1 means local synthesis, but AppVersionCode "1" forces the cloud engine, which
			// setParam pairs with enVoicer.
			case 1:
				GlobalParam.playLock.setState(4);

				Log.e("test", "当前选择讯飞本地 "+GlobalParam.AppVersionCode);
				 if(GlobalParam.AppVersionCode.equalsIgnoreCase("1"))
				 {
					 mEngineType="cloud";
				 }else{
					 mEngineType="local";  
				 }
				 
					setParam();
					startSpeak(mSpotPlace.getSpotTtsBriefContext());
					
				break;
			case 2:
				// When the file is missing, nothing plays and no state or listener is touched.
				if (new File(mSpotPlace.getSpotAudioPath()).exists()) {
					GlobalParam.playLock.setState(4);
					RingPlayer.getShareRingPlayer().onlinePaly(
							mSpotPlace.getSpotAudioPath(),
							mSpotPlace.getName(), playMode);
				}
				break;
			
            // Any other value, including the 3 that setParam stores after the local check fails,
            // uses the cloud engine.
            default:
            	GlobalParam.playLock.setState(4);
				mEngineType="cloud";
				
				setParam();
				startSpeak(mSpotPlace.getSpotTtsBriefContext());
                break;
			}
		}
	}

	public float playProgress() {
		// In synthesis mode this is the last percent accepted by setPercent, which stays 0 until
		// the first progress callback.
		float result = 0.0f;
		switch (PreferencesUtils.getInt(MyApp.getInstance()
				.getApplicationContext(), ApkXFInstaller.PreferencesKey)) {
		case 2:
			result = RingPlayer.getShareRingPlayer().playProgress();
			break;
		default:
			result = percent;
			break;

		}
		return result;
	}

	public void stopSpeak() {

		Log.e("test", "TTS stopSpeak");
		// Listeners and mState learn of the stop before the player is stopped, and playLock is set
		// to 3 again afterwards.
		onSpeakStopEvent();
		switch (PreferencesUtils.getInt(
				MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PreferencesKey)) {
		case 2:
			RingPlayer.getShareRingPlayer().stopPlayback();
			break;
		default:

			// getSpeechSynthesizer creates a synthesizer if none exists, so this call can
			// instantiate one.
			if (getSpeechSynthesizer() != null) {
				getSpeechSynthesizer().stopSpeaking();
				mTtsSound.stopTtsSound();
			}
			break;

		}
		
		
		GlobalParam.playLock.setState(3);
	}

	public void pauseSpeak() {
		onSpeakPauseEvent();
		switch (PreferencesUtils.getInt(MyApp.getInstance()
				.getApplicationContext(), ApkXFInstaller.PreferencesKey)) {
		case 2:
			RingPlayer.getShareRingPlayer().pausePlayback();
			break;
		default:

			if (getSpeechSynthesizer() != null) {
				getSpeechSynthesizer().pauseSpeaking();
				mTtsSound.pauseTtsSound();
			}
			break;

		}
	}

	/**
	 * percentage matters only to the audio-file player; synthesis resumes from where the
	 * synthesizer paused.
	 */
	public void resumeSpeak(float percentage) {
		onSpeakStartEvent();
		switch (PreferencesUtils.getInt(MyApp.getInstance()
				.getApplicationContext(), ApkXFInstaller.PreferencesKey)) {
		case 2:
			RingPlayer.getShareRingPlayer().startPlayback(percentage);
			break;
		default:
			// Backdates the start time by the seconds already played, so setPercent keeps
			// measuring total elapsed time across the pause.
			resetStartTime();
			if (getSpeechSynthesizer() != null) {
				mTtsSound.restartTtsSound();
				getSpeechSynthesizer().resumeSpeaking();
			}
			break;

		}
	}

	private String playText = "";

	/**
	 * Empty text goes straight to the error path, and a null text throws NullPointerException;
	 * otherwise synthesis begins later, from onTtsSoundPlayStop.
	 */
	public void startSpeak(String text) {
		playText = text;
		if (playText.length() < 1) {

			speakPlayError();

		} else {
			mTtsSound.startTtsSound();
		}

	}

	/**
	 * Shared by empty text, a nonzero startSpeaking code and an onCompleted error: it clears
	 * notifications, halts UI updates and fires the stop event.
	 */
	private void speakPlayError() {
		MyApp.getInstance().clearAllNotify();
		MyApp.getInstance().mStopUiUpdate = true;
		onSpeakStopEvent();
		mTtsSound.stopTtsSound();
	}

	/**
	 * The last progress value of at least 1 that setPercent accepted.
	 */
	int percent = 0;

	/**
	 * Wall-clock milliseconds from which elapsed playback is measured.
	 */
	long startPlayTimer = 0;
	/**
	 * Estimated total length in seconds.
	 */
	public int playSumTimer = 0;
	/**
	 * Elapsed whole seconds.
	 */
	public int currentPlayTimer = 0;
	/**
	 * Counts refreshes of the total estimate in setPercent.
	 */
	public int analysisNum = 0;

	public SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

			Log.e("test", "TTS onSpeakBegin");
			// The clock and counters start when audio actually begins, not when startSpeaking was
			// called.
			setStartTime(System.currentTimeMillis());
			initPlayTimer();
			onSpeakStartEvent(); 
		}

		@Override
		public void onSpeakPaused() {
			Log.e("test", "TTS onSpeakPaused");
		}

		@Override
		public void onSpeakResumed() {
			Log.e("test", "TTS resumeSpeak");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			// 合成进度
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			setPercent(percent);
		}

		@Override
		public void onCompleted(SpeechError error) {
			 Log.e("test", "TTS onCompleted ");
			 
			 MyApp.getInstance().clearAllNotify();
			 
			 MyApp.getInstance().mStopUiUpdate = true;
			 
			// An error ends the speech as well: it takes the error path, which tells the stop.
			if (error == null) {
				onSpeakStopEvent();
				mTtsSound.stopTtsSound();
			} else if (error != null) {
				Log.e("test", "TTS onCompleted errorCode:" + error.getErrorCode());
				speakPlayError();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			// 会话中断时重新创建合成对象
			if (eventType == 21001) {
				mSpeechSynthesizer = null;
				init();
			}
		}
	};

	public int getPercent() {
		return percent;
	}

	/**
	 * With currentPlayTimer at 30, the start becomes now minus 30000 ms, so the next elapsed
	 * reading continues from 30 s.
	 */
	public void resetStartTime() {
		if (currentPlayTimer > 0) {
			startPlayTimer = System.currentTimeMillis() - currentPlayTimer
					* 1000;
		} else {
			startPlayTimer = System.currentTimeMillis();
		}
	}

	public void setStartTime(long t) {
		startPlayTimer = t;
	}

	private void initPlayTimer() {
		playSumTimer = 0;
		currentPlayTimer = 0;
		analysisNum = 0;
	}

	public int getPlaySumTimer() {
		return playSumTimer;
	}

	public int getCurrentPlayTimer() {
		return currentPlayTimer;
	}

	/**
	 * Falls back to "00:00" while no elapsed seconds are recorded.
	 */
	public String getDisplayPlayTimer() {
		if (currentPlayTimer > 0) {
			return AudioUtil.getDurationFormat(currentPlayTimer);
		} else {
			return "00:00";
		}
	}

	public String getDisplaySumPlayTimer() {
		if (playSumTimer > 0) {
			return AudioUtil.getDurationFormat(playSumTimer);
		} else {
			return "00:00";
		}
	}

	/**
	 * Progress below 1 is ignored. The total in seconds is elapsedMillis / p * 0.1, and the long
	 * division truncates before the float multiply; for example, 20000 ms at p = 10 gives 2000 *
	 * 0.1 = 200 s. The estimate is taken on the first progress and refreshed whenever p % 20
	 * exceeds analysisNum, which then rises by one: with analysisNum 0, p = 5 gives 5 > 0, so
	 * there is a refresh and analysisNum becomes 1.
	 */
	public void setPercent(int p) {

		if (p >= 1) {
			percent = p;
			onSpeakProgressEvent(p);

			long elapsedMillis = System.currentTimeMillis() - startPlayTimer;
			if (p > 0) {
				int sumTimer = (int) ((elapsedMillis / p) * 0.1f);
				if (playSumTimer < 1) {
					playSumTimer = sumTimer;
				}

				if (p % 20 > analysisNum) {
					playSumTimer = sumTimer;
					analysisNum = analysisNum + 1;
				}
				// For example, 20000 ms gives 20.
				currentPlayTimer = (int) (elapsedMillis / (1000));
			}

		}
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	/**
	 * Listeners in registration order; addListener keeps duplicates out, and the event loops skip
	 * null entries.
	 */
	private List<OnTtsStateChangedListener> listenList = new ArrayList<OnTtsStateChangedListener>();

	public interface OnTtsStateChangedListener {
		public void onSpeakStart();

		public void onSpeakProgress(int percent);

		public void onSpeakResumed();

		public void onSpeakPause();

		public void onSpeakStop();
	}

	/**
	 * Unlike the other event methods, this one is not synchronized.
	 */
	public void onSpeakProgressEvent(int percent) {
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakProgress(percent);
			}
		}
	}

	/**
	 * Also pauses the TtsSound; playLock 2 marks paused.
	 */
	public synchronized void onSpeakPauseEvent() {

		mTtsSound.pauseTtsSound();
		mState = PLAYING_PAUSED_STATE;
		
		GlobalParam.playLock.setState(2);
		
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakPause();
			}
		}
	}

	public String spotId = "";

	/**
	 * playLock 3 marks stopped, and spotId is logged and then cleared, so it names a spot only
	 * between a start and the next stop.
	 */
	public synchronized void onSpeakStopEvent() {
		Log.e("test", "onSpeakStopEvent "+spotId);
		mTtsSound.stopTtsSound();
		mState = PLAYING_STOP_STATE;
		
		GlobalParam.playLock.setState(3);
		
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakStop();
			}
		}
		spotId = "";
	}

	/**
	 * Called from onSpeakBegin and from resumeSpeak; playLock 1 marks playing.
	 */
	public synchronized void onSpeakStartEvent() {
		
		
		mState = PLAYING_STATE;
		
		GlobalParam.playLock.setState(1);
		
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onSpeakStart();
			}
		}

	}

	public synchronized void addListener(OnTtsStateChangedListener listen) {
		if (!listenList.contains(listen)) {
			listenList.add(listen);
		}
	}

	public synchronized void removeListener(OnTtsStateChangedListener listen) {
		if (listenList.contains(listen)) {
			listenList.remove(listen);
		}
	}

	/**
	 * Must run after mEngineType is set and before startSpeak, the order chooseStartPaly keeps.
	 */
	public void setParam() {

		// 清空参数
		getSpeechSynthesizer().setParameter("params", null);

		// 根据合成引擎设置相应参数
		if (mEngineType == "local" && !SpeechUtility.getUtility().checkServiceInstalled()) 
		  {
			
			            // Storing 3 sends later starts to the cloud branch of chooseStartPaly, and
			            // 3 still counts as synthesis everywhere else.
			            PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 3);
						mEngineType = "cloud";
						
		  }		
			
		// Cloud uses a voice picked by AppVersionCode and fixed speed, pitch and volume, with
		// stream type 3, which is Android's music stream.
		if (mEngineType.equals("cloud")) {
			getSpeechSynthesizer().setParameter("engine_type",
					"cloud");
			
			 if(GlobalParam.AppVersionCode.equalsIgnoreCase("1"))
			 {
				 Log.e("test", "英文版本设置在线发音人。");
				 getSpeechSynthesizer().setParameter("voice_name", enVoicer);
			 }else{
				 getSpeechSynthesizer().setParameter("voice_name", voicer);
			 }
			 
			 
			// 设置合成语速
			getSpeechSynthesizer().setParameter("speed", "35");
			// 设置合成音调
			getSpeechSynthesizer().setParameter("pitch", "40");
			// 设置合成音量
			getSpeechSynthesizer().setParameter("volume", "50");
			// 设置播放器音频流类型
			getSpeechSynthesizer().setParameter("stream_type", "3");

		} else {
			// The local engine gets an empty voice name and no speed, pitch or volume values.
			getSpeechSynthesizer().setParameter("engine_type",
					"local");

			getSpeechSynthesizer().setParameter("voice_name", "");

		}

	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * TtsSound calls this, and it is where synthesis of playText actually begins.
	 */
	@Override
	public void onTtsSoundPlayStop() {

		startSpeakEvent(); 

	}

	public void startSpeakEvent() {
		int code = getSpeechSynthesizer().startSpeaking(
				playText, mTtsListener);

		Log.e("test", "TTS startSpeak:"+playText+" code "+code);
		
		// A nonzero return code means the session did not start, so it takes the same error path
		// as empty text.
		if (code != 0) {
			speakPlayError();
		}
	}
	
	public void clearManualPlay() {
		if (getPlayMode() == 0) {
			// 当前播放的是手动播放切换播放模式，停止这个播放
			stopSpeak();
		}

	}

}
