/*
 * Shows one tourist spot on a map together with a playback panel for its audio guide and a
 * pull-down curtain holding the spot's brief text and an image pager. onCreate picks the map
 * provider, which also sets the layout, then binds views, reads the spot id and type from the
 * intent, and posts an update message whose handler fills the panel through showPlayWindow. The
 * map wrapper is built lazily 400 ms after onResume from whichever map object was prepared. Audio
 * progress is polled every 400 ms by a self-reposting runnable while the panel's playing flag is
 * set. Broadcasts with action "WEB_INTERFACE_EVNET" are relayed through the same handler to start
 * or stop the map layout's automatic playback.
 */
package com.alnora.tiananmen;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.Spotindex;
import com.alnora.tiananmen.curtain.CustomView;
import com.alnora.tiananmen.curtain.CustomView.onStatusListener;
import com.alnora.tiananmen.curtain.MoveTextView;
import com.alnora.tiananmen.happytour.utils.AudioUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.map.GaodeMapLayout;
import com.alnora.tiananmen.map.GoogleMapLayout;
import com.alnora.tiananmen.map.IMapAction;
import com.alnora.tiananmen.map.IMapLayout;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.HomeDisplayFragment;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.IconPageIndicator;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.IconPagerAdapter;
import com.alnora.tiananmen.rangeprogress.TasksCompletedView;
import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.TourWebAppInterface;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.ui.StatusBarTint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the shared RingPlayer so the panel follows the player, and answers IMapAction queries
 * so the map layout can read its initial center, zoom and selected spot from this activity.
 */
public class SingleSpotWebActivity extends BaseFragmentActivity implements RingPlayer.OnStateChangedListener, IMapAction {

	private String TAG = SingleSpotWebActivity.class.getSimpleName();
	/**
	 * Image file names parsed from the current spot's XML; imageStart and showPlayWindow replace
	 * it, and the pager adapter reads entries from it by index. Being static, it is shared by
	 * every instance of the activity.
	 */
	private static ArrayList<String> list;
	public static String lastTitle = "";

	Button btn_rg_play;
	TasksCompletedView mTasksView;
	MoveTextView play_spotname;
	TextView play_spotdistance;
	TextView play_audiotime;
	TextView play_spottext;

	private ImageButton menu_back;
	private ImageButton map_setall;
	private ImageButton map_setfood;
	private ImageButton map_setspot;
	private ImageButton map_settolite;
	private ImageButton map_settraffic;
	LinearLayout bt_left;
	LinearLayout bt_center;
	LinearLayout mainone;
	ScrollView mscrollview;
	CustomView mainview;
	AdvViewSM v_view;
	LinearLayout showtop_spotdisplay;
	LinearLayout showttwo_spotdisplay;
	LinearLayout sets;
	View view_mask;
	ImageView[] ib;
	ImageView imageview;
	TextView[] tx;
	/**
	 * The integer in each message's what field is passed to v_view as its angle, then the view is
	 * redrawn; messages are dropped once the activity is finishing.
	 */
	private Handler handlerv_view;

	ViewPager mLargeViewPager;
	private HomeDisplayFragmentAdapter mLargePagerAdapter;
	IconPageIndicator mLargeIndicator;

	Button arrow_takeicon;
	LinearLayout playbtn_toback;
	private ImageButton menu_web_set;

	// map
	private IMapLayout mapLayout;
	/**
	 * Only one map backend is set up: mapView and aMap for AMap, gMap for Google Maps. That is why
	 * the lifecycle methods check mapView for null.
	 */
	private com.amap.api.maps.MapView mapView;
	private com.amap.api.maps.AMap aMap;
	private GoogleMap gMap;
	private boolean isChina;
	/**
	 * Spot id taken from the intent extra "id". It is copied to spotId for the first panel update
	 * and returned to JavaScript and to the map as the selected spot.
	 */
	String searchId = null;
	Boolean choiceall = false;
	ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();

	String rooturl;
	/**
	 * Taken from the intent extra "type"; JavaScript reads it back through getDefType and
	 * getSpotTypeSelectedJson.
	 */
	int spottype;
	String url;
	String searchname;
	int scroll_width;

	int scrwidth;
	int scrcontainsize;
	int view_width;
	int view_widthss;
	int mview_height;

	private int downX;
	private int upX;
	/**
	 * Height of the scroll view, measured after layout. The curtain is closed when mainview is
	 * scrolled to this value and open when it is scrolled to 0.
	 */
	private int curtainHeigh = 0;
	private boolean isOpen = false;
	private int downY = 0;
	/**
	 * Raw-y drag state for the rope handle: scrollY is moveY minus downY, so it is negative for an
	 * upward drag and positive for a downward one.
	 */
	private int moveY = 0;
	private int scrollY = 0;
	private int upY = 0;
	/**
	 * Durations in milliseconds for the curtain close and open animations.
	 */
	private int upDuration = 1000;
	private int downDuration = 1000;
	private int currrentItem = 0;
	ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();

	String spotId = "";

	protected MediaPlayer mMediaPlayer;
	protected final Handler mHandler = new Handler();
	/**
	 * Reposted by updateSeekBar every 400 ms. Clearing topaudioplay stops the chain at its next
	 * run, and removeCallbacks cancels a pending run.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {

		@Override
		public void run() {
			if (topaudioplay) {
				updateSeekBar();
			}
		}
	};

	/**
	 * The map wrapper is created 400 ms later and only once, because of the null check. Until then
	 * mapLayout is null, so every caller tests it before use.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RingPlayer.getShareRingPlayer().addListener(this);
		if (mapView != null) {
			mapView.onResume();
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mapLayout == null) {
					if (isChina) {
						mapLayout = new GaodeMapLayout(aMap,
								SingleSpotWebActivity.this);
					} else {
						mapLayout = new GoogleMapLayout(gMap,
								SingleSpotWebActivity.this);
					}
				}
			}
		}, 400);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the listener added in onResume, so player callbacks only reach a visible
		// activity.
		RingPlayer.getShareRingPlayer().removeListener(this);
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * Inflates the layout for the chosen provider, so it must run before any findViewById; it sets
	 * the isChina field and also returns true for the AMap path. The choice comes from
	 * GlobalParam.checkSpotIsChina(false).
	 */
	private boolean checkIsChina(Bundle savedInstanceState) {
		boolean bChina = true;
		// 地图初始化
		GlobalParam gp = GlobalParam.getInstance();
		double lat = gp.getLastLat();
		double lng = gp.getLastLng();

		// When either last coordinate is 0 or debug mode is on, the first spot's coordinates are
		// used instead; an empty spot list leaves them unchanged.
		if (lat == 0 || lng == 0 || DefinitionAdv.bDebug) {
			ArrayList<SpotPlace> spotList = GlobalParam.getInstance()
					.getSpotPlaces(GlobalParam.ALL_SPOTS);
			if (spotList.size() > 0) {
				lat = spotList.get(0).getLat();
				lng = spotList.get(0).getLon();
			}
		}
		isChina = GlobalParam.getInstance().checkSpotIsChina(false);

		Log.e("test", isChina + "");
		if (isChina) {
			// 设置地图
			setContentView(R.layout.singlewebspot_amap);
			mapView = (com.amap.api.maps.MapView) findViewById(R.id.amap);
			// An AMap MapView must receive onCreate with the saved state before its map is
			// fetched; onResume, onPause and onDestroy are forwarded in the same way.
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			// Gestures (rotation included) and the compass are enabled, while the my-location
			// button and zoom controls are hidden. The Google branch below applies the same
			// settings.
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(true);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setRotateGesturesEnabled(true);
			uiSettings.setZoomControlsEnabled(false);
		} else {
			// google map
			setContentView(R.layout.singlewebspot_gmap);
			gMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.gmap)).getMap();
			com.google.android.gms.maps.UiSettings uiSettings = gMap
					.getUiSettings();
			uiSettings.setAllGesturesEnabled(true);
			uiSettings.setCompassEnabled(true);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setRotateGesturesEnabled(true);
			uiSettings.setZoomControlsEnabled(false);
			bChina = false;
		}
		return bChina;
	}

	public class WebAppInterface {

		@JavascriptInterface
		public void jsPrint(String info) {
		}

		@JavascriptInterface
		public String getSpotTypeSelectedJson() {
			// 筛选
			return "{\"Info\":[{\"id\":\"" + spottype + "\"}]}";
		}

		@JavascriptInterface
		public void pointFunction(double poi) {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void markerClick(String id) {

		}

		/**
		 * 原生js方法，js初始化完毕后，应调用此方法
		 */
		@JavascriptInterface
		public void pageLoadFinish() {

			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}

		/**
		 * 获得从哪个页面跳转至此
		 * 
		 * @return
		 */
		@JavascriptInterface
		public int getDefType() {
			return spottype;
		}

		@JavascriptInterface
		public void loadFinish() {

			runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
				}

			});
		}

		/**
		 * Finds the first place whose folder name equals id, ignoring case, and stores its parsed
		 * image list in the static list. It then opens AlbumView at index 0 with the local image
		 * directory and the remote image root. If no place matches, nothing happens.
		 */
		@JavascriptInterface
		public void imageStart(final String id) {
			// 点击跳到其他activity

			runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
					for (int i = 0; i < places.size(); i++) {
						if (places.get(i).getFoldername()
								.equalsIgnoreCase(id)) {

							list = FileHandler.parseImages(places.get(i)
									.getSpotXmlPath(), "");
							GenUtil.print(TAG, "js调用返回的是什么:" + id);
							Intent intents = new Intent(SingleSpotWebActivity.this,
									AlbumView.class);
							intents.putExtra("cur_index", 0);
							intents.putExtra("cur_imgdir",
									DefinitionAdv.SUMMERPALACE_PATH + DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
							intents.putExtra("cur_imgroot",
									DefinitionAdv.BASE_URL+DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
							intents.putStringArrayListExtra("cur_list", list);
							startActivity(intents);
							break;
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void audioStart(String id, boolean status) {
			// Starts or stops the spot's audio according to status, always from offset 0.
			TourWebAppInterface.spotAudioPlay(id, status, 0.0f);
		}

		@JavascriptInterface
		public String getSpotInfo() {
			return getSpotInfos();
		}

		@JavascriptInterface
		public String getSearchId() {
			return searchId;
		}

		@JavascriptInterface
		public int getTemplateType() {
			return 0;
		}
	}

	/**
	 * Splits adSource into pages of pageNum entries, one HomeDisplayFragment per page, each
	 * carrying local thumbnail paths and download URLs. Because getItemPosition returns
	 * POSITION_NONE, notifyDataSetChanged rebuilds every page.
	 */
	class HomeDisplayFragmentAdapter extends FragmentStatePagerAdapter
			implements IconPagerAdapter {

		/**
		 * Captured once in the constructor, so later changes to the list's size do not change the
		 * page count.
		 */
		private final int dataSize;
		private final int pageNum;

		private final ArrayList<String> adSource;
		private final int layoutId;

		public HomeDisplayFragmentAdapter(ArrayList<String> adSource, int num,
				int layoutId) {
			super(getSupportFragmentManager());
			this.adSource = adSource;
			this.dataSize = adSource.size();
			this.pageNum = num;
			this.layoutId = layoutId;
		}

		@Override
		public Fragment getItem(int position) {
			if (position > 0) {
				currrentItem = position - 1;
			}
			// Reads mSpotPlace, so a spot must be selected before pages are created;
			// showPlayWindow assigns it before building the adapter.
			Fragment fragment = new HomeDisplayFragment(mSpotPlace.getFoldername());
			Bundle args = new Bundle();
			args.putInt("layout_res", layoutId);
			int len = 0;
			// The page starts at position * pageNum, and its length is clipped to what remains.
			// For example, with dataSize 5, pageNum 2 and position 2, realPos is 4, remainSpace is
			// 1 and len is 1.
			int realPos = position * pageNum;
			len = pageNum;

			int remainSpace = dataSize - realPos;
			if (remainSpace < len) {
				len = remainSpace;
			}
			String[] downPaths = new String[len];
			String[] listPaths = new String[len];
			String[] titlePaths = new String[len];

			for (int i = realPos, j = 0; i < realPos + len; i++, j++) {
				if (i < adSource.size()) {
					// Names come from the static list, which showPlayWindow sets to the same list
					// it passes as adSource. titlePaths is never filled, so it holds len nulls.
					listPaths[j] =DefinitionAdv.SUMMERPALACE_PATH + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + list.get(i);
					downPaths[j] = DefinitionAdv.BASE_URL  + DefinitionAdv.SUMMERPALACE_NAME+ DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + list.get(i);
				}
			}

			args.putInt("key_start_index", realPos);
			args.putStringArray("key_local_paths", listPaths);
			args.putStringArray("key_down_paths", downPaths);
			args.putStringArray("key_title", titlePaths);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Ceiling division: with dataSize 5 and pageNum 2, the result is 2 + 1 = 3 pages.
			// pageNum must be positive.
			return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getIconResId(int index) {
			return R.drawable.circle_indicator_selector;
		}

		@Override
		public int getRealCount() {
			return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
		}
	}

	/**
	 * Order matters here. checkIsChina sets the content view, so initview must come after it, and
	 * initAnim must run before the queued update shows the panel. The update is sent as a message,
	 * so showPlayWindow runs after onCreate returns.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionbar();
		startRoute();

		DefinitionAdv.forinit();

		initAnim();
		isChina = checkIsChina(savedInstanceState);
		initview();

		menu_web_set = (ImageButton) findViewById(R.id.menu_web_set);

		// Without extras, searchId stays null. The panel lookup then matches no place and the
		// panel is left unfilled.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchname = bundle.getString("name");
			searchId = bundle.getString("id");
			spottype = bundle.getInt("type");
		}
		Log.e("test", "singlespot onCreate searchId " + searchId);

		SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
		mSpotTypeClass.resetallwebckeckstatiu();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		scrwidth = metric.widthPixels; // 屏幕宽度（像素）
		// 获得景点信息
		places = GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
		GenUtil.print(TAG, places.size() + "");

		mNetworkStateReceiver = new NetworkStateReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here for connectivity changes and unregistered in onDestroy.
		registerReceiver(mNetworkStateReceiver, filter);

		registerBoradcastReceiver();
		spotId = searchId;
		sendMessage(updateui);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initview() {

		mMediaPlayer = new MediaPlayer();
		DisplayMetrics metric = new DisplayMetrics();
		bt_left = (LinearLayout) findViewById(R.id.bt_left);
		showtop_spotdisplay = (LinearLayout) findViewById(R.id.showtop_spotdisplay);
		showttwo_spotdisplay = (LinearLayout) findViewById(R.id.showttwo_spotdisplay);

		btn_rg_play = (Button) findViewById(R.id.btn_rg_play);

		// Toggles playback of the panel's spot. Starting sets topaudioplay before updateSeekBar so
		// that the polling chain keeps running, and tells the map layout which spot is playing.
		// Stopping cancels the pending poll.
		btn_rg_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (topaudioplay == false) {
					TourWebAppInterface.spotAudioPlay(topplayedid, true, 0f);
					btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
					topaudioplay = true;
					updateSeekBar();
					if (mapLayout != null){
						mapLayout.autoPlayChange(topplayedid);
					}
				} else {
					GenUtil.print(TAG, "spotAudioPlay  " + topplayedid);
					TourWebAppInterface.spotAudioPlay(topplayedid, false, 0f);
					btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					topaudioplay = false;
					mHandler.removeCallbacks(mUpdateSeekBar);
				}
			}
		});

		mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view);

		play_spotname = (MoveTextView) findViewById(R.id.play_spotname);
		play_spotdistance = (TextView) findViewById(R.id.play_spotdistance);
		play_audiotime = (TextView) findViewById(R.id.play_audiotime);
		bt_center = (LinearLayout) findViewById(R.id.bt_center);
		mainone = (LinearLayout) findViewById(R.id.mainone);

		mscrollview = (ScrollView) findViewById(R.id.scrollview);

		mainview = (CustomView) findViewById(R.id.mainview);
		v_view = (AdvViewSM) findViewById(R.id.v_view);// 指示灯
		v_view.initMe(getResources().getDimensionPixelSize(R.dimen.guidscener), getResources().getDimensionPixelSize(R.dimen.guidscener));
		mLargeViewPager = (ViewPager) findViewById(R.id.vppic);
		mLargeIndicator = (IconPageIndicator) findViewById(R.id.page_indicator_other);
		play_spottext = (TextView) findViewById(R.id.play_spottext);
		arrow_takeicon = (Button) findViewById(R.id.arrow_takeicon);
		view_mask = findViewById(R.id.view_mask);
		// Tapping the mask closes the curtain only while it is open; the status listener below
		// shows the mask on onShow and hides it on onDismiss.
		view_mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpen == true) {
					onRopeClick();
				}
			}
		});
		mainview.setOnStatusListener(new onStatusListener() {

			@Override
			public void onShow() {
				view_mask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss() {
				view_mask.setVisibility(View.GONE);
			}
		});
		// A touch is treated as a tap when the up x is within 100 px of the down x; for example,
		// down at 40 and up at 120 differ by 80, so an open curtain closes. Events other than down
		// and up are not consumed.
		play_spottext.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = (int) event.getX();
					if (Math.abs(upX - downX) <=100) {
						if(isOpen == true){
							onRopeClick();
						}
					}
				} else {
					return false;
				}
				return true;
			}
		});
		playbtn_toback = (LinearLayout) findViewById(R.id.playbtn_toback);
		playbtn_toback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 显示收起
				onRopeClick();
			}
		});
		handlerv_view = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing()){
					int fAngle = msg.what;
					v_view.setAngle(fAngle);
					v_view.invalidate();
				}
			}
		};
		mview_height = metric.heightPixels - 48 - 115 - 10
				- DefinitionAdv.getStatusBarHeight(MyApp.getInstance());
		GenUtil.print(TAG, "mview_height:" + showtop_spotdisplay.getHeight());
		// Posted so that the height is read after layout. Scrolling mainview by the full height
		// starts the curtain in its closed position, matching isOpen == false.
		mscrollview.post(new Runnable() {
			@Override
			public void run() {
				curtainHeigh = mscrollview.getHeight();
				GenUtil.print(TAG, "curtainHeigh= " + curtainHeigh);
				mainview.scrollTo(0, curtainHeigh);
			}
		});
		// Drags the curtain with the finger; all events are ignored while the static isMove flag
		// is true. A release within 10 px of the press counts as a click and breaks before
		// changed(), since onRopeClick already calls it. Otherwise the curtain snaps according to
		// direction and half the height: with curtainHeigh 800, a 500 px downward drag exceeds 400
		// and opens it.
		playbtn_toback.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isMove==false){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = (int) event.getRawY();
					@SuppressWarnings("unused")
					int diff = downY - (int) event.getX();
					return true;
				case MotionEvent.ACTION_UP:
					upY = (int) event.getRawY();
					// 没有滑动，直接点击
					if (Math.abs(upY - downY) < 10) {
						onRopeClick();
						break;
					} else {
						// 上滑
						if (downY > upY) {
							if (isOpen == true) {
								if (Math.abs(scrollY) > curtainHeigh / 2) {
									// Passes the current scroll and the remaining distance to
									// curtainHeigh, so the curtain finishes closing from wherever
									// the drag left it.
									mainview.startMoveAnim(mainview.getScrollY(),
											curtainHeigh - mainview.getScrollY(),
											upDuration);
									isOpen = false;
								} else {
									mainview.startMoveAnim(mainview.getScrollY(),
											-mainview.getScrollY(), upDuration);
									isOpen = true;
								}
							}
							// 下滑
						} else {
							if (scrollY > curtainHeigh / 2) {
								mainview.startMoveAnim(mainview.getScrollY(),
										-mainview.getScrollY(), upDuration);
								isOpen = true;
							} else {
								mainview.startMoveAnim(mainview.getScrollY(),
										curtainHeigh - mainview.getScrollY(),
										upDuration);
								isOpen = false;
							}
						}
					}
					mainview.changed(isOpen);
					break;
				// While moving, an upward drag scrolls an open curtain by the drag distance, and a
				// downward drag lowers a closed curtain by curtainHeigh - scrollY.
				case MotionEvent.ACTION_MOVE:
					moveY = (int) event.getRawY();
					scrollY = moveY - downY;
					if (scrollY < 0) {
						if (isOpen == true
								&& Math.abs(scrollY) <= mscrollview.getBottom()
										- 0) {
							mainview.scrollTo(0, -scrollY);
						}
					} else {
						if (isOpen == false && scrollY <= curtainHeigh) {
							mainview.scrollTo(0, curtainHeigh - scrollY);
						}
					}
					break;
				}
				}
				// Only ACTION_DOWN is consumed; up and move events return false.
				return false;
			}
		});
	}

	String topplayedid;
	/**
	 * True while the panel considers its audio playing; it keeps the seek-bar runnable reposting.
	 */
	boolean topaudioplay;

	SpotPlace mSpotPlace;

	/**
	 * Called when the player starts another spot's audio. The name is set after layout, with the
	 * view's width and a height of 25 dp (50 * density / 2, which is 50 px at density 2). The
	 * total duration is shown only when getWithaudio() is "1".
	 */
	public void toplayreset(SpotPlace mSpotPlaces) {
		mSpotPlace = mSpotPlaces;
		btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		play_spotname.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics metrice = new DisplayMetrics();
				Display display = getWindowManager().getDefaultDisplay();
				display.getMetrics(metrice);
				float density = metrice.density;
				play_spotname.setText(mSpotPlace.getName(), play_spotname.getWidth(), (int) (50 *density / 2));
			}
		});
		if (mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {
			audiodirection = AudioUtil.getAudioDuration(mSpotPlace
					.getSpotAudioPath());
			playtotaltime = AudioUtil.getDurationFormat(audiodirection);
			play_audiotime.setText(playtotaltime);
			play_audiotime.setTextColor(getResources().getColor(
					R.color.transparent));
		}
	}

	/**
	 * Reads duration, progress and formatted time only while the player state is 1; in any other
	 * state only the button icon is set. It always schedules the next poll 400 ms later.
	 */
	protected void updateSeekBar() {
		if (RingPlayer.getShareRingPlayer().state() == 1) {
			mTasksView.setAllProgress(RingPlayer.getShareRingPlayer().Duration());
			mTasksView.setProgress(RingPlayer.getShareRingPlayer().progress());
			play_audiotime.setText(RingPlayer.getShareRingPlayer().progressformation());

		} else {
			btn_rg_play
					.setBackgroundResource(R.drawable.xml_btn_re_pause);
		}
		mHandler.postDelayed(mUpdateSeekBar, 400);
	}

	/**
	 * Keeps only spot indices whose attraction flag is below 200, after clearing earlier results.
	 */
	private void inittyselsct() {
		webtypeselectlist.clear();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable
				.getInstance();

		for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
			if (mSpotIndexForTypeSeriable.getSpotindex(i).getAttractionflag() < 200)
				webtypeselectlist.add(mSpotIndexForTypeSeriable.getSpotindex(i));
		}
	}

	Animation animShowtop;
	int audiodirection;
	String playtotaltime;

	/**
	 * Points the panel at spotId. With autoplay it only starts polling and shows the pause icon;
	 * without it, it stops that spot's audio and resets progress. It then reveals the panel and
	 * fills the name, duration, text and images from the first place whose folder name matches.
	 */
	private void showPlayWindow(String spotId, boolean autoplay) {
		topaudioplay = false;
		topplayedid = spotId;
		if (autoplay == true) {
			updateSeekBar();
			topaudioplay = true;
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
		}else{
			TourWebAppInterface.spotAudioPlay(topplayedid, false, 0f);
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
			mTasksView.setProgress(0);
		}
		TopSPotDisplayStatusChange(true);
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		// This local list shadows the field and is fetched fresh from GlobalParam.
		ArrayList<SpotPlace> places = mGlobalParam.getSpotPlaces(GlobalParam.ALL_SPOTS);
		for (int i = 0; i < places.size(); i++) {
			if (places.get(i).getFoldername().equalsIgnoreCase(spotId)) {
				mSpotPlace = places.get(i);
				play_spotname.post(new Runnable() {
					@Override
					public void run() {
						// A width of 0 means play_spotname has not been measured yet, so the text
						// is set again after bt_left's next layout pass.
						if (play_spotname.getWidth()!=0) {
							DisplayMetrics metrice = new DisplayMetrics();
							Display display = getWindowManager().getDefaultDisplay();
							display.getMetrics(metrice);
							float density = metrice.density;
							play_spotname.setText(mSpotPlace.getName(), play_spotname.getWidth(), (int) (50 * density / 2));
						}else{
							bt_left.post(new Runnable() {
								@Override
								public void run() {
									DisplayMetrics metrice = new DisplayMetrics();
									Display display = getWindowManager().getDefaultDisplay();
									display.getMetrics(metrice);
									float density = metrice.density;
									play_spotname.setText(mSpotPlace.getName(), play_spotname.getWidth(), (int) (50 *density / 2));
								}
							});
						}
					}
				});
				if (mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {
					btn_rg_play.setEnabled(true);
					audiodirection = AudioUtil.getAudioDuration(mSpotPlace
							.getSpotAudioPath());
					playtotaltime = AudioUtil.getDurationFormat(audiodirection);
					play_audiotime.setText(playtotaltime);
					play_audiotime
							.setTextColor(getResources().getColor(R.color.transparent));
				} else {
					btn_rg_play.setEnabled(false);
					play_audiotime
							.setText(getResources().getString(R.string.noaudio));
					play_audiotime.setTextColor(getResources().getColor(R.color.huise));
					play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
				}
				String text = FileHandler.getFileContent(mSpotPlace
						.getSpotBriefPath());
				play_spottext.setText(text);
				list = FileHandler.parseImages(mSpotPlace.getSpotXmlPath(), "");
				// One image per page. setViewPager ties the indicator's dots to the new adapter,
				// and the pager returns to the first image.
				mLargePagerAdapter = new HomeDisplayFragmentAdapter(list, 1,
						R.layout.fragment_large_home_display);
				mLargeViewPager.setAdapter(mLargePagerAdapter);
				mLargePagerAdapter.notifyDataSetChanged();
				mLargeIndicator.setViewPager(mLargeViewPager);
				mLargeIndicator.notifyDataSetChanged();
				mLargeViewPager.setCurrentItem(0);
			}
		}
	}

	/**
	 * With true, the panel runs its slide-in animation and a queued message makes the panel and
	 * curtain visible. With false, the playback state is reset: play icon, zero progress, total
	 * time text and no polling.
	 */
	private void TopSPotDisplayStatusChange(boolean status) {
		Log.v("TopSPotDisplayStatusChange", "mm" + status);

		if (status) {
			// 显示
			topvisable = true;
			showtop_spotdisplay.startAnimation(animShowtop);
			sendMessage(CHANGEBUTTONSTATIU);
			btn_rg_play.setClickable(true);
		} else {
			// 隐藏
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
			// 设置时间为0
			mTasksView.setProgress(0);
			play_audiotime.setText(playtotaltime);
			topaudioplay = false;
			mHandler.removeCallbacks(mUpdateSeekBar);
		}
	}

	/**
	 * 展开或收起幕布
	 */
	public void onRopeClick() {
		GenUtil.print(TAG, "isOpen:" + isOpen);
		if (isOpen) {
			mainview.startMoveAnim(0, curtainHeigh, upDuration);
		} else {
			mainview.startMoveAnim(curtainHeigh, -curtainHeigh, downDuration);
		}
		isOpen = !isOpen;
		mainview.changed(isOpen);
	}

	private void initAnim() {
		animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		// Lasts 1500 ms, and fill-after keeps the panel at its final position.
		animShowtop.setDuration(1500);
		animShowtop.setFillAfter(true);
	}

	/**
	 * When true, the rope handle's touch listener ignores every event. Being static, it applies to
	 * every instance.
	 */
	public static boolean isMove = false;

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are removed here. The second is wrapped so that a
		// failure does not skip the map and handler cleanup.
		unregisterReceiver(mNetworkStateReceiver);
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The map wrapper is cleared, and the map view and the seek-bar runnable released, before
		// super.onDestroy while the activity is still intact.
		if (mapLayout != null){
			mapLayout.clear();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		mHandler.removeCallbacks(mUpdateSeekBar);
		super.onDestroy();
	}

	/**
	 * Message codes for this activity's handler; 1006 and 1007 are used as literals by both the
	 * broadcast receiver and the handler.
	 */
	public static final int CHANGEBUTTONSTATIU = 1017;
	public static final int updateui = 1018;
	Boolean topvisable = false;

	/**
	 * Joins each place's JSON with commas. Two places a and b give {"Info":[a,b],"InfoLen":2}, and
	 * no places give {"Info":[],"InfoLen":0}.
	 */
	public String getSpotInfos() {
		String json = "";
		for (int i = 0; i < places.size(); i++) {
			SpotPlace mSpotPlace = places.get(i);
			String onjs = mSpotPlace.getJson();
			if (i == 0) {
				json = onjs;
			} else {
				json += "," + onjs;
			}
		}
		return "{\"Info\":[" + json + "],\"InfoLen\":"
				+ places.size() + "}";
	}

	private int tag = 1;

	/**
	 * Queues the code on the handler, so the work runs later on the main thread, even when the
	 * call comes from a receiver.
	 */
	private void sendMessage(int id) {

		@SuppressWarnings("deprecation")
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);

	}

	/**
	 * Set by the broadcast receiver just before message 1006, which passes it to autoPlayChange.
	 */
	private String currentPlayId = "";
	private int curPos = -1;

	/**
	 * Messages that arrive after finish() are ignored, because the views they touch may no longer
	 * be usable.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()){
				switch (msg.what) {
				case CHANGEBUTTONSTATIU:
					showtop_spotdisplay.setVisibility(View.VISIBLE);
					mainview.setVisibility(View.VISIBLE);
					break;

				/**
				 * 更新UI
				 */
				case updateui:
					showPlayWindow(spotId, false);
					break;
				/**
				 * 开始自动播放
				 */
				case 1006:
					autoPlayChange(currentPlayId);
					break;
				/**
				 * 停止自动播放
				 */
				case 1007:
					if (mapLayout != null){
						mapLayout.audioStop();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Back key presses go through quit so that the result code is set before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The custom layout replaces the whole action bar; its back button leaves through quit as
	 * well.
	 */
	@SuppressLint("InflateParams")
	private void initActionbar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = this.getActionBar();
		// 让自定义View替换整个ActionBar。
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);

		menu_back = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.menu_back);
		menu_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});

		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		txt_title.setText(getString(R.string.spotmap));
	}

	private void startRoute() {
	}

	private void endRoute() {
	}

	/**
	 * Returns result code 20 with an empty intent, then finishes and plays the exit animation.
	 */
	private void quit() {
		endRoute();

		Intent data = new Intent();
		setResult(20, data);
		finish();
		exitActivityAnimation();
	}

	@Override
	public void onStateChanged(int state) {
	}

	/**
	 * In play mode 1, the panel switches to the first spot whose audio path matches fn, ignoring
	 * case, and shows the pause icon.
	 */
	@Override
	public void onStartOnlinePlay(String fn) {
		int playMode = RingPlayer.getShareRingPlayer().getPlayMode();
		if (playMode == 1) {
			ArrayList<SpotPlace> spotPlaces = GlobalParam.getInstance()
					.getSpotPlaces(GlobalParam.ALL_SPOTS);
			for (int i = 0; i < spotPlaces.size(); i++) {
				if (spotPlaces.get(i).getSpotAudioPath()
						.equalsIgnoreCase(fn)) {
					this.toplayreset(spotPlaces.get(i));
					btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
					break;
				}
			}
		}
	}

	@Override
	public void onPauseEvent(String fn, float offsetPercent) {
	}

	/**
	 * Resets the panel only if it thought it was playing, so a stop does not redraw a panel that
	 * is already idle.
	 */
	@Override
	public void onOnlinePlayStop() {
		if (topaudioplay) {
			TopSPotDisplayStatusChange(false);
		}
	}

	/**
	 * The map centers on the selected spot's coordinates after conversion by autoConvertCoord. It
	 * returns null when there is no id or the id is unknown.
	 */
	@Override
	public GeoCoordinate getLastCoord() {
		// 根据当前传入id获取景点的坐标
		if (searchId != null) {
			SpotPlace sp = GlobalParam.getInstance()
					.getSpotPlaceForId(searchId);
			if (sp != null) {
				return GeoCoordinate.autoConvertCoord(sp.getLat(),
						sp.getLon());
			}
		}
		return null;
	}

	@Override
	public float getMapZoom() {
		return 17.0f;
	}

	@Override
	public boolean isCache() {
		return false;
	}

	@Override
	public String getCacheParam() {
		return null;
	}

	@Override
	public String getSelectSpotId() {
		return searchId;
	}

	@Override
	public boolean isLineAnimate() {
		return false;
	}

	@Override
	public boolean isShowSpot() {
		return true;
	}

	@Override
	public int getInitMapType() {
		return 101;
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean btnChange(boolean isLocation) {
		return false;
	}

	/**
	 * 根据id，自动播放相应的音频
	 */
	private void autoPlayChange(String id) {
		if (mapLayout != null) {
			mapLayout.autoPlayChange(id);
		}
	}

	NetworkStateReceiver mNetworkStateReceiver;

	/**
	 * On every connectivity change, it shows a long toast when the app reports no network.
	 */
	public class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int laststatus = MyApp.getInstance().networkStatus;
			if (MyApp.getInstance().getNetworkStatus() == false) {
				Toast.makeText(getApplicationContext(),
						R.string.txt_network_status_info, Toast.LENGTH_LONG)
						.show();
			}
			GenUtil.print(TAG,"网络状态改变  " + MyApp.getInstance().networkStatus);
		}
	}

	/**
	 * Acts only on the "WEB_INTERFACE_EVNET" action. Type 1006 stores the spot id and then queues
	 * the start; type 1007 queues the stop. The default type 1 and any other type are ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
				int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
				switch (type) {
				case 1006:
					currentPlayId = intent
							.getStringExtra("APP_AUTO_PLAY_TAG");
					sendMessage(1006);
					break;
				case 1007:
					sendMessage(1007);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Registers two actions, but onReceive acts only on "WEB_INTERFACE_EVNET"; broadcasts with the
	 * package-name action are ignored.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		// 注册广播
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * This activity gives the map no route list, tour line, trace line, snapshot or cache, and
	 * ignores map clicks and map parameter updates, while still enabling marker clicks.
	 */
	@Override
	public List<String> getCurrentRouteList() {
		return null;
	}

	@Override
	public boolean isDrawTourLine() {
		return false;
	}

	@Override
	public TraceLine getTraceLine() {
		return null;
	}

	@Override
	public void sendMapParam(float zoom, double lat, double lng) {

	}

	@Override
	public void sendMapCenter(double lat, double lon) {

	}

	@Override
	public void mapOnClick() {

	}

	@Override
	public void markerClick(Object obj) {
	}

	@Override
	public boolean isSnapsshot() {
		return false;
	}

	@Override
	public int getTemplateType() {
		return 0;
	}

	@Override
	public boolean isMarkerClick() {
		return true;
	}

    @Override
    public void RangeChange(boolean isshow) {
    }

	@Override
	public void footAnimEvent(int eventCode) {
		
	}

	@Override
	public void onError(int error) {
		
	}
}
