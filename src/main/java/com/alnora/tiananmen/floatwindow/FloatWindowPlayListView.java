/*
 * Shows the shared list of point tags as a floating-window playlist and lets the user play, pause
 * and seek each entry's audio through either the shared RingPlayer or the TTS service, depending
 * on the TTS mode flag. Rows come from GlobalParam's pointTagList. Tapping a row collapses every
 * other row, expands that row's play button and seek bar, and starts or toggles playback. The view
 * tracks the expanded row in currentPlayViewPos, currentPlaySeekBar and currentPlayProgress, and
 * stores a per-tag mState that getView reads to pick the button icon: 1 is set when play starts, 2
 * on pause, 3 when TTS speech stops, and 0 otherwise. The constructor registers the view with both
 * players, so clearListener must be called before the view is discarded to unregister it and stop
 * the seek-bar polling.
 */
package com.alnora.tiananmen.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.utils.AudioUtil;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.image.RoundedImageView;
import com.alnora.tiananmen.rangeaudio.PointTag;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.TourWebAppInterface;
import com.alnora.tiananmen.tts.TtsServcie;

import java.io.File;
import java.util.ArrayList;

public class FloatWindowPlayListView extends LinearLayout implements RingPlayer.OnStateChangedListener,
		TtsServcie.OnTtsStateChangedListener {
	private String TAG = "FloatWindowPlayListView";
	Button btnClose;
	ListView listView;
	/**
	 * Tag placed on every row's play button in getView; buttonListener parses it back to choose
	 * the action.
	 */
	protected static final int TAG_PLAY = 1101;
	protected Animation animation_display;
	protected Animation animation_hide;
	protected int currentViewPos = -1;
	/**
	 * Adapter position of the expanded row, or -1 when no row is expanded; getView shows the play
	 * controls only for this position.
	 */
	protected int currentPlayViewPos = -1;
	protected int currentPlayProgress = 0; // 当前播放进度00-100
	/**
	 * Play button and seek bar of the expanded row; getView reassigns them on each bind because
	 * ListView recycles row views.
	 */
	protected View currentBtnPlay = null;
	protected SeekBar currentPlaySeekBar = null;
	/**
	 * Set to false by initView and to true by clearListener, so a pending mUpdateSeekBar run does
	 * nothing once the listeners are gone.
	 */
	protected boolean mStopUiUpdate = true;
	protected MediaPlayer mMediaPlayer;
	/**
	 * Elapsed and total time labels of the active row, set by a row click or a play-button click
	 * and then written by updateSeekBar and onSpeakProgress.
	 */
	TextView tvTimer = null;
	TextView tv_totaltime = null;
	protected int mFirstVisibleItem = 0; // 可见区域最上面的项
	/**
	 * Overwritten by onScroll and hideOtherPlayView; the starting value 6 and the reset value 5
	 * are only placeholders until then.
	 */
	protected int mVisibleItemCount = 6;

	FloatWindowListAdapter adapter = new FloatWindowListAdapter();
	/**
	 * Holds the same list object as GlobalParam's field as of the last reloadData, so mState
	 * changes made here are seen by everything else that reads that list.
	 */
	ArrayList<PointTag> pointTagList = null;

	/**
	 * Inflates the layout into this view, subscribes to both players and then loads the rows, so
	 * the listeners are live before the first bind.
	 */
	public FloatWindowPlayListView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_play_list, this);
		RingPlayer.getShareRingPlayer().addListener(this);
		MyApp.getInstance().getTtsServcie().addListener(this);
		initView();
	}

	/**
	 * Unsubscribes from both players and releases the MediaPlayer made in initView; call it only
	 * after initView has run.
	 */
	public void clearListener() {
		mStopUiUpdate = true;
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsServcie().removeListener(this);
		mMediaPlayer.release();
	}

	/**
	 * Moves and resizes the floating window; it expects WindowManager.LayoutParams and does
	 * nothing while no layout params are set.
	 */
	public void changeSize(int left, int top, int width, int height) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) this.getLayoutParams();
		if (lp != null) {
			lp.x = left;
			lp.y = top;
			lp.width = width;
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	public void initView() {
		mMediaPlayer = new MediaPlayer();
		mStopUiUpdate = false;
		animation_display = AnimationUtils.loadAnimation(MyApp.getInstance(), R.anim.view_display);
		animation_hide = AnimationUtils.loadAnimation(MyApp.getInstance(), R.anim.view_hide);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MyWindowManager.changeSmallWindow();
			}
		});
		listView = (ListView) findViewById(R.id.lstPlayList);
		// Clicking the row that is already active is ignored, so it neither restarts nor rewinds
		// playback; any other row has its seek bar zeroed and becomes the target of the clicked
		// views.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (view != null && currentPlayViewPos != position) {
					View btnPlay = view.findViewById(R.id.btnPlay);
					View main_frame3 = view.findViewById(R.id.main_frame3);
					View mtvTimer = view.findViewById(R.id.tvTimer);
					tv_totaltime = (TextView) view.findViewById(R.id.tv_totaltime);
					tvTimer = (TextView) mtvTimer;
					SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.play_seek_bar);
					mSeekBar.setProgress(0);
					mediaPlayerInPosition(position, btnPlay, main_frame3, mtvTimer, mSeekBar);
				}
			}
		});
		reloadData();
	}

	/**
	 * Resets the tracked row, recomputes each tag's mState from what the players report now, and
	 * sets the adapter again so every row is rebound from scratch.
	 */
	public void reloadData() {
		if (adapter == null) {
			adapter = new FloatWindowListAdapter();
		}
		pointTagList = GlobalParam.getInstance().pointTagList;
		initParam();
		initPointTagPlayStatus();
		adapter.changeList(pointTagList);
		listView.setAdapter(adapter);
	}

	private void initParam() {
		currentViewPos = -1;
		currentPlayViewPos = -1;
		currentPlayProgress = 0;
		currentBtnPlay = null;
		currentPlaySeekBar = null;
		mFirstVisibleItem = 0;
		mVisibleItemCount = 5;
	}

	/**
	 * In TTS mode a tag matches when its folder name equals the service's spotId; otherwise it
	 * matches when its audio path equals RingPlayer's current path. Only the RingPlayer branch
	 * restores the expanded row and progress, for example playProgress 0.37 gives 37, so in TTS
	 * mode no row reopens.
	 */
	public void initPointTagPlayStatus() {
		if (pointTagList != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag pt = pointTagList.get(i);
				if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
					if (pt.getFoldername().equalsIgnoreCase(MyApp.getInstance().getTtsServcie().spotId)) {
						pt.mState = MyApp.getInstance().getTtsServcie().getState();
					} else {
						pt.mState = 0;
					}
				} else {
					if (pt.getAudioPath().equalsIgnoreCase(RingPlayer.getShareRingPlayer().currentPlayPath)) {
						currentPlayViewPos = i;
						currentPlayProgress = (int) (RingPlayer.getShareRingPlayer().playProgress() * 100.0f);
						pt.mState = RingPlayer.getShareRingPlayer().state();
					} else {
						pt.mState = 0;
					}
				}
			}
		}
	}

	/**
	 * Reads GlobalParam's list directly and returns null for any index outside it, for example -1,
	 * so callers need no bounds checks.
	 */
	private Object getElement(int iIndex) {
		if (GlobalParam.getInstance().pointTagList != null && iIndex >= 0
				&& iIndex < GlobalParam.getInstance().pointTagList.size()) {
			return GlobalParam.getInstance().pointTagList.get(iIndex);
		} else {
			return null;
		}
	}

	/**
	 * Sets every tag except the given position to state 0; passing -1 clears them all.
	 */
	public void updateListPlayMode(int exceptionPosition) {
		for (int c = 0; c < GlobalParam.getInstance().pointTagList.size(); c++) {
			if (c != exceptionPosition) {
				GlobalParam.getInstance().pointTagList.get(c).mState = 0;
			}
		}
	}

	/**
	 * ListView holds views only for the rows on screen, so this loop walks those child views and
	 * collapses whichever has its play frame showing, whatever its position. The second loop then
	 * zeroes the mState of every tag except currentPosition, which keeps the state that getView
	 * uses for rows that are scrolled back in.
	 */
	private void hideOtherPlayView(int currentPosition) {
		mVisibleItemCount = listView.getChildCount();
		for (int i = 0; i < mVisibleItemCount; i++) {
			View vw = listView.getChildAt(i);
			if (vw != null){
				View mbtnTitle = vw.findViewById(R.id.btnPlay);
				View mtv_ringtime = vw.findViewById(R.id.tvTimer);
				View mmain_frame3 = vw.findViewById(R.id.main_frame3);
				SeekBar mSeekBar = (SeekBar) mmain_frame3.findViewById(R.id.play_seek_bar);
				if (mmain_frame3.getVisibility() == View.VISIBLE) {
					mbtnTitle.setVisibility(View.GONE);
					mmain_frame3.setVisibility(View.GONE);
					mbtnTitle.startAnimation(animation_hide);
					mmain_frame3.startAnimation(animation_hide);
					mSeekBar.setProgress(0);
					mtv_ringtime.setVisibility(View.VISIBLE);
					mtv_ringtime.startAnimation(animation_display);
					mSeekBar.setProgress(0);
				}
			}

		}
		if (pointTagList != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				if (i != currentPosition) {
					PointTag pt = pointTagList.get(i);
					pt.mState = 0;
				}
			}
		}

	}

	/**
	 * Collapses all rows first and only then expands the clicked one, because hideOtherPlayView
	 * would also hide the clicked row if it were already expanded. It then marks the tag as state
	 * 1 and plays it.
	 */
	private void mediaPlayerInPosition(int position, View btnPlay, View main_frame3, View tv_ringtime, SeekBar seekBar) {
		final PointTag pt = (PointTag) getElement(position);
		if (pt != null) {
			hideOtherPlayView(position);
			updateListPlayMode(position);
			pt.mState = 1;
			currentPlayProgress = 0;
			currentPlayViewPos = position;
			currentPlaySeekBar = seekBar;
			currentPlaySeekBar.setProgress(0);
			currentBtnPlay = btnPlay;
			btnPlay.startAnimation(animation_display);
			main_frame3.startAnimation(animation_display);
			tv_ringtime.setVisibility(View.GONE);
			tv_ringtime.startAnimation(animation_hide);
			btnPlay.setVisibility(View.VISIBLE);
			main_frame3.setVisibility(View.VISIBLE);
			if (btnPlay != null && main_frame3 != null) {
				playClickEvent(position, btnPlay);
			}
		}
	}

	/**
	 * Resolves the tag's audio path to a SpotPlace and toggles playback. In TTS mode the same spot
	 * pauses or resumes, and a different spot stops current speech and starts the new spot.
	 * Otherwise the same path on RingPlayer pauses or resumes, and any other path is started
	 * through the TTS service. The button shows btn_play while paused and btn_pause while playing.
	 */
	private void playClickEvent(int position, View btn_play) {
		String url = getObjectSavePath(position);
		SpotPlace curSpotPlace = GlobalParam.getInstance().getSpotPlaceForUrl(url);
		if (curSpotPlace != null) {
			// Sets state 1 before branching; the pause branches overwrite it with 2.
			setObjectState(position, 1);
			if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
				if (MyApp.getInstance().getTtsServcie().spotId.equalsIgnoreCase(curSpotPlace.getFoldername())) {
					if (MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE) {
						setObjectState(position, 2);
						btn_play.setBackgroundResource(R.drawable.btn_play);
						MyApp.getInstance().getTtsServcie().pauseSpeak();
					} else {
						btn_play.setBackgroundResource(R.drawable.btn_pause);
						MyApp.getInstance().getTtsServcie().resumeSpeak(currentPlayProgress / 100.0f);
					}
				} else {
					if (MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE) {
						MyApp.getInstance().getTtsServcie().pauseSpeak();
					}
					btn_play.setBackgroundResource(R.drawable.btn_pause);
					MyApp.getInstance().getTtsServcie()
							.chooseStartPaly(curSpotPlace, TourWebAppInterface.getPercentage(), 0);
				}
			} else {
				if (curSpotPlace != null
						&& RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(curSpotPlace
								.getSpotAudioPath())) {
					if (RingPlayer.getShareRingPlayer().state() == 1) {
						btn_play.setBackgroundResource(R.drawable.btn_play);
						setObjectState(position, 2);
						// Keeps the paused position, in the range 0 to 100, so the next resume can
						// start from it.
						currentPlayProgress = currentPlaySeekBar.getProgress();
						RingPlayer.getShareRingPlayer().pausePlayback();
					} else {
						btn_play.setBackgroundResource(R.drawable.btn_pause);
						RingPlayer.getShareRingPlayer().startPlayback(curSpotPlace.getSpotAudioPath(),
								curSpotPlace.getName(), currentPlayProgress / 100);
					}
				} else {
					btn_play.setBackgroundResource(R.drawable.btn_pause);
					MyApp.getInstance().getTtsServcie().chooseStartPaly(curSpotPlace, currentPlayProgress, 0);
				}
				// Only the RingPlayer path polls the seek bar; TTS progress arrives through
				// onSpeakProgress.
				mHandler.postDelayed(mUpdateSeekBar, 200);
			}
		}
	}

	public void setObjectState(int position, int state) {
		PointTag pt = (PointTag) getElement(position);
		if (pt != null) {
			pt.mState = state;
		}
	}

	/**
	 * Releasing the back key collapses to the small window and reports the event as not handled;
	 * the key-down and all other keys go to the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MyWindowManager.changeSmallWindow();
			result = false;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Row count comes from tagList, but items are fetched through getElement from GlobalParam's
	 * list; after reloadData both refer to the same list.
	 */
	public class FloatWindowListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		ArrayList<PointTag> tagList = null;
		final LayoutInflater inflater = LayoutInflater.from(MyApp.getInstance());

		public void changeList(ArrayList<PointTag> list) {
			GenUtil.print(TAG, "changeList " + list.size());
			tagList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tagList == null ? 0 : tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return FloatWindowPlayListView.this.getElement(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * A new listener is created on each bind, so a recycled row always carries its current
		 * position and holder rather than the ones from an earlier bind.
		 */
		class buttonListener implements OnClickListener {

			private ViewHolder viewHolder;
			private int position;

			public buttonListener(ViewHolder vh, int posi) {
				viewHolder = vh;
				position = posi;
			}

			@Override
			public void onClick(View view) {
				// The tag is the Integer TAG_PLAY set in getView, turned back into an int through
				// its string form.
				int tag = Integer.valueOf(view.getTag().toString());
				GenUtil.print(TAG, "tag = " + tag);
				switch (tag) {
				case TAG_PLAY:
					// Points the shared time labels at this row before playing so that progress
					// updates land on the row that was tapped.
					tvTimer = viewHolder.tvTimer;
					tv_totaltime = viewHolder.tv_totaltime;
					playerClick(position, viewHolder.btnPlay, viewHolder.main_frame3, viewHolder.play_seek_bar);
					break;
				}
			}

		}

		/**
		 * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
		 * findViewById lookups.
		 */
		public class ViewHolder {
			public RoundedImageView imgTitle;
			public Button btnPlay;
			public TextView tvName;
			public ImageView itempic;
			public TextView tvTimer;
			public SeekBar play_seek_bar;
			public RelativeLayout main_frame3;
			public TextView tv_totaltime;
		}

		/**
		 * Every branch below sets visibility explicitly, because a recycled view may still show
		 * another row's expanded controls.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			FloatWindowListAdapter.ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new FloatWindowListAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.float_window_play_list_item, null);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvTimer = (TextView) convertView.findViewById(R.id.tvTimer);
				viewHolder.tv_totaltime = (TextView) convertView.findViewById(R.id.tv_totaltime);
				viewHolder.imgTitle = (RoundedImageView) convertView.findViewById(R.id.imgTitle);
				viewHolder.btnPlay = (Button) convertView.findViewById(R.id.btnPlay);
				viewHolder.play_seek_bar = (SeekBar) convertView.findViewById(R.id.play_seek_bar);
				viewHolder.main_frame3 = (RelativeLayout) convertView.findViewById(R.id.main_frame3);
				viewHolder.btnPlay.setTag(TAG_PLAY);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FloatWindowListAdapter.ViewHolder) convertView.getTag();
			}
			PointTag pt = (PointTag) FloatWindowPlayListView.this.getElement(pos);
			if (pt != null) {
				SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(pt.getFoldername());
				if (mSpotPlace != null) {
					String iconPath = mSpotPlace.getSpotIconPath();
					ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
					Bitmap bmp;
					// Uses the cached spot icon when its file exists on disk, and the bundled
					// default icon otherwise.
					if (new File(iconPath).exists()) {
						bmp = mImageDownLoader.showCacheBitmap(iconPath);
					} else {
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_mp3);
					}
					viewHolder.imgTitle.setImageBitmap(bmp);
				}
				viewHolder.tvName.setText(pt.getPlayName());
				viewHolder.btnPlay.setOnClickListener(new buttonListener(viewHolder, pos));
				viewHolder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
				String strInfo = "";
				// In TTS mode the label shows the speaking time recorded by setTtsPlaySumTimer.
				// Otherwise the audio file's duration is read once and cached in iDuration, where
				// a value below 1 means it has not been read yet.
				if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
					strInfo = AudioUtil.getDurationFormat(pt.getPlaySumTimer());
				} else {
					if (pt.iDuration < 1) {
						pt.iDuration = AudioUtil.getAudioDuration(pt.getAudioPath());
					}
					strInfo = AudioUtil.getDurationFormat(pt.iDuration);
				}
				viewHolder.tvTimer.setText(strInfo);
				viewHolder.tv_totaltime.setText("00:00");
				// Rebinding the active row re-expands it and makes its recycled seek bar and
				// button the current ones again.
				if (currentPlayViewPos == pos) {
					viewHolder.main_frame3.setVisibility(View.VISIBLE);
					viewHolder.btnPlay.setVisibility(View.VISIBLE);
					viewHolder.tvTimer.setVisibility(View.GONE);
					if (pt.mState == 1) {
						viewHolder.btnPlay.setBackgroundResource(R.drawable.btn_pause);
					} else {
						viewHolder.btnPlay.setBackgroundResource(R.drawable.btn_play);
					}
					viewHolder.play_seek_bar.setProgress(currentPlayProgress);
					currentPlaySeekBar = viewHolder.play_seek_bar;
					currentBtnPlay = viewHolder.btnPlay;
					// While RingPlayer is not playing, this row's file is handed to RingPlayer
					// with setPlayFile; while it is playing, the polling loop is restarted on the
					// new seek bar.
					if (RingPlayer.getShareRingPlayer().state() != 1) {
						RingPlayer.getShareRingPlayer().setPlayFile(pt.getAudioPath());
					} else {
						updateSeekBar();
					}

				} else {
					viewHolder.play_seek_bar.setProgress(0);
					viewHolder.main_frame3.setVisibility(View.GONE);
					viewHolder.btnPlay.setVisibility(View.GONE);
					viewHolder.tvTimer.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * The play-button path does not collapse other rows or reset progress, so tapping the button
	 * on the active row toggles pause and resume.
	 */
	protected void playerClick(int position, View btnPlay, View main_frame3, SeekBar seekBar) {
		if (btnPlay != null && main_frame3 != null) {
			currentBtnPlay = btnPlay;
			currentPlayViewPos = position;
			currentPlaySeekBar = seekBar;
			playClickEvent(position, btnPlay);
		}
	}

	protected static final int SEEK_BAR_MAX = 100;
	/**
	 * Polling step posted on mHandler; each run continues only while updateSeekBar finds
	 * RingPlayer in state 1.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if (!mStopUiUpdate) {
				updateSeekBar();
			}
		}
	};

	/**
	 * Created without a Looper argument, so it posts to the thread that builds this view.
	 */
	protected final Handler mHandler = new Handler();
	/**
	 * Dragging pauses RingPlayer and marks the row as 2; releasing resumes at the thumb position
	 * as a fraction, for example progress 40 resumes at 0.4, and marks the row as 1 again.
	 * onProgressChanged tracks drag direction with a 5-step threshold: with mProgress at 20, a
	 * move to 26 counts as forward and stores 26, while a move to 14 counts as backward.
	 */
	protected final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private final int DELTA = 5;
		private int mProgress = 0;
		private boolean mPlayingAnimation = false;
		private boolean mForwardAnimation = true;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			RingPlayer.getShareRingPlayer().startPlayback(seekBar.getProgress() / 100.0f);
			setObjectState(currentPlayViewPos, 1);
			updateSeekBar();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			RingPlayer.getShareRingPlayer().pausePlayback();
			setObjectState(currentPlayViewPos, 2);
			mPlayingAnimation = false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				GenUtil.print(TAG, "onProgressChanged = " + progress);
				if (!mPlayingAnimation) {
					mForwardAnimation = true;
					mPlayingAnimation = true;
					mProgress = progress;
				}

				if (progress >= mProgress + DELTA) {
					if (!mForwardAnimation) {
						mForwardAnimation = true;
					}

					mProgress = progress;
				} else if (progress < mProgress - DELTA) {
					if (mForwardAnimation) {
						mForwardAnimation = false;
					}

					mProgress = progress;
				}
			}
		}
	};

	/**
	 * The seek bar is enabled only outside TTS mode. While RingPlayer is in state 1, each tick
	 * stores the bar's previous value, updates the elapsed label, sets the bar from playProgress
	 * scaled from 0..1 to 0..100 (0.25 gives 25) and schedules itself again in 50 ms. The loop
	 * stops once the state changes or no seek bar is tracked.
	 */
	protected void updateSeekBar() {
		if (currentPlaySeekBar != null) {
			if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
				currentPlaySeekBar.setEnabled(false);
			} else {
				currentPlaySeekBar.setEnabled(true);
			}
			if (RingPlayer.getShareRingPlayer().state() == 1) {
				currentPlayProgress = currentPlaySeekBar.getProgress();
				if (tv_totaltime != null) {
					tv_totaltime.setText(RingPlayer.getShareRingPlayer().getPlayProgress());
				}
				currentPlaySeekBar.setProgress((int) (RingPlayer.getShareRingPlayer().playProgress() * 100.0f));
				mHandler.postDelayed(mUpdateSeekBar, 50);
			}
		}
	}

	/**
	 * Returns -1 for a position that has no tag.
	 */
	public int getObjectState(int position) {
		PointTag pt = (PointTag) getElement(position);
		return pt != null ? pt.mState : -1;
	}

	/**
	 * Returns an empty string for a position that has no tag.
	 */
	public String getObjectSavePath(int position) {
		PointTag pt = (PointTag) getElement(position);
		return pt != null ? pt.getAudioPath() : "";
	}

	/**
	 * Acts only outside TTS mode: it clears the stopped path's state, collapses every visible row
	 * and forgets the active row.
	 */
	@Override
	public void onOnlinePlayStop() {
		if (!MyApp.getInstance().getTtsServcie().IsTTSMode) {
			stopPlayForPath(RingPlayer.getShareRingPlayer().currentPlayPath);
			hideOtherPlayView(-1);
			currentPlayProgress = 0;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
			initParam();
		}
	}

	@Override
	public void onError(int error) {

	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onPauseEvent(String path, float percent) {

	}

	/**
	 * Marks the tag being spoken as state 3 and records its total speaking time only on the first
	 * stop, saving the global data then. The loop stops at the first tag whose folder name
	 * matches.
	 */
	public void setTtsPlaySumTimer(int sumTimer) {
		if (pointTagList != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag pt = pointTagList.get(i);
				if (pt.getFoldername().equalsIgnoreCase(MyApp.getInstance().getTtsServcie().spotId)) {
					pt.mState = 3;
					if (!pt.isStopSumTimer()) {
						pt.setPlaySumTimer(sumTimer);
						pt.setStopSumTimer(true);
						GlobalParam.getInstance().SaveObjectData();
					}
					break;
				}
			}
		}
	}

	/**
	 * Marks the first tag with a matching path as playing and starts the polling loop for the
	 * tracked seek bar.
	 */
	public void startPlayForPath(String path) {
		if (pointTagList != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag pt = pointTagList.get(i);
				if (pt.getAudioPath().equalsIgnoreCase(path)) {
					pt.mState = 1;
					updateSeekBar();
					break;
				}
			}
		}

	}

	/**
	 * Case-insensitive path match; only the first matching tag is reset to state 0.
	 */
	public void stopPlayForPath(String path) {
		if (pointTagList != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag pt = pointTagList.get(i);
				if (pt.getAudioPath().equalsIgnoreCase(path)) {
					pt.mState = 0;
					break;
				}
			}
		}
	}

	// ////////////////TTS MODE/////////////////
	@Override
	public void onStartOnlinePlay(String url) {
		// Marks the tag whose audio path equals the streamed URL as playing.
		startPlayForPath(url);
	}

	@Override
	public void onSpeakStart() {
		// Maps the TTS service's spotId to its tag, then reuses the path-based marking.
		PointTag pt = GlobalParam.getInstance().getPointTag(MyApp.getInstance().getTtsServcie().spotId);
		if (pt != null) {
			startPlayForPath(pt.getAudioPath());
		}
	}

	@Override
	public void onSpeakPause() {
		
	}

	@Override
	public void onSpeakResumed() {
		
	}

	/**
	 * percent is already in the range 0 to 100, so it is written to the seek bar unchanged; the
	 * labels show the total and the current speaking times from the service.
	 */
	@Override
	public void onSpeakProgress(int percent) {
		if (currentPlaySeekBar != null) {
			currentPlaySeekBar.setProgress(percent);
			currentPlayProgress = percent;
			if (tvTimer != null) {
				tvTimer.setText(MyApp.getInstance().getTtsServcie().getDisplaySumPlayTimer());
			}
			if (tv_totaltime != null) {
				tv_totaltime.setText(MyApp.getInstance().getTtsServcie().getDisplayPlayTimer());
			}
		}
	}

	/**
	 * Records the total speaking time before the tag is reset, then clears progress, collapses
	 * every visible row and forgets the active row.
	 */
	@Override
	public void onSpeakStop() {
		setTtsPlaySumTimer(MyApp.getInstance().getTtsServcie().getCurrentPlayTimer());
		currentPlayProgress = 0;
		if (currentPlaySeekBar != null) {
			currentPlaySeekBar.setProgress(0);
		}
		PointTag pt = GlobalParam.getInstance().getPointTag(MyApp.getInstance().getTtsServcie().spotId);
		if (pt != null) {
			stopPlayForPath(pt.getAudioPath());
		}
		hideOtherPlayView(-1);
		initParam();
	}

	// ////////////////TTS MODE/////////////////
}
