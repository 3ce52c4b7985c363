/*
 * Hosts a web map inside a WebView together with a sliding spot panel, a direction-only panel, a
 * voice-recording dialog and several pickers. Events from the page arrive as "WEB_INTERFACE_EVNET"
 * broadcasts whose type codes are turned into handler messages by sendMessage, so all UI work and
 * every javascript: call back into the page runs on the main thread. A repeating timer posts
 * CHECKGPS to hide the spot panel after idle time, and the orientation sensor feeds compass
 * degrees to both the page and the arrow views. The fields topplayedid, topvisable, topaudioplay
 * and onlyshowadvvisable are shared by the handler, the player and TTS callbacks to decide which
 * panel shows and whether its audio plays. Results from the note, camera, record and spot screens
 * become trace actions or spot updates pushed to the page.
 */
package com.alnora.tiananmen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.Spotindex;
import com.alnora.tiananmen.animaltwo.SpringAnimation;
import com.alnora.tiananmen.camera.CameraLib;
import com.alnora.tiananmen.curtain.CustomView;
import com.alnora.tiananmen.curtain.MoveTextView;
import com.alnora.tiananmen.dialog.CustomAlertDialog;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.map.utils.GeoUtils;
import com.alnora.tiananmen.happytour.utils.AudioUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.OtherUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.Route;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.HomeDisplayFragment;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.IconPageIndicator;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.IconPagerAdapter;
import com.alnora.tiananmen.rangeprogress.TasksCompletedView;
import com.alnora.tiananmen.service.AsyncWebView;
import com.alnora.tiananmen.service.GenLocation;
import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.GpsTestRunnable;
import com.alnora.tiananmen.service.LocalLocationService;
import com.alnora.tiananmen.service.TourWebAppInterface;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceDay;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.trace.TracePoint;
import com.alnora.tiananmen.tts.TtsServcie;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the RingPlayer and TTS state listeners so the spot panel can follow playback started
 * elsewhere; both registrations are added in onResume and removed in onPause, so callbacks only
 * arrive while the activity is in the foreground.
 */
public class NewGuidMapActivity extends BaseFragmentActivity implements 
      View.OnClickListener,RingPlayer.OnStateChangedListener,TtsServcie.OnTtsStateChangedListener{
	private static final String TAG = "NewGuidMapActivity";
	/**
	 * Some of these constants are passed to startActivityForResult and some are sent as handler
	 * message codes, and a few (ADDSPOTMAP_REQUEST, SPOT_LIST_REQUEST, ADDSPOTSELECT_RETURN) serve
	 * in both roles; the two uses are matched in separate switches, onActivityResult and handler,
	 * so a new value only needs to be distinct within the switch it is added to.
	 */
	public static final int CAMERA_REQUEST = 1001;
	
	public static final int RECORD_REQUEST = 1002;
	public static final int RECORD_RETURN = 5881;
	
	public static final int DETAIL_REQUEST = 2001;
	
	/**
	 * NOTE_REQUESTONE is the request code and NOTE_REQUESTONE_RETURN the result code that
	 * onActivityResult requires before reading the "action" extra; the camera pair below follows
	 * the same pattern.
	 */
	public static final int NOTE_REQUESTONE = 1999;
	public static final int NOTE_REQUESTONE_RETURN = 2000;
	public static final int CAMERA_REQUESTONE = 1051;
	public static final int CAMERA_REQUESTONE_RETURN = 1052;
	/**
	 * Created fresh each time the camera menu item is tapped and read back in onActivityResult for
	 * the photo Uri and rotation, so it must survive until that result arrives.
	 */
	private CameraLib myCameraLib = null;
	
	
	public static final int UPDATENEXTPLAY = 2022;
	
	
	public static final int SPOT_LIST_REQUEST = 722;

	public static final int WEBTEFALSE = 1014;
	private  SensorManager manager;
	/**
	 * Registered for the orientation sensor in onResume and unregistered in onPause.
	 */
	private SensorListener listener = new SensorListener(); 
	/**
	 * currentDegree is the last heading sent to the page; tmpDegree is the newest sensor reading,
	 * compared against currentDegree so the page is only called when the heading changes.
	 */
	float currentDegree = 0.0f;
	float tmpDegree = 0.0f;
	public static final int TOOSHORT=1099;
	public static final int CHECKGPS=1012;
	public static final int UNSHOWLOAD=1011;
	
	public static final int JUSTSPOTEDIT_REQUEST=1020;
	public static final int JUSTSPOTEDIT_RETURN=1021;

	public static final int  NEWSPOTMAP_REQUEST=1003;
	public static final int NEWSPOTMAP_RETURNALL=1004;
	public static final int NEWSPOTMAP_RETURNONLY=1005;
	
	public static final int ADDSPOTMAP_REQUEST=1006;
	public static final int ADDSPOTMAP_RETURN=1007;
	
	public static final int ADDSPOTSELECT_REQUEST=1008;
	public static final int ADDSPOTSELECT_RETURN=1009;
	
	
	public static final int GETGPSJUDGE=1066;
	
	
	public static final int LOADEND_LISTVIEW=1033;
	
	public static final int NOFOOTLINE=3000;
	
	
	
	
	
	/**
	 * Read from the "IsOffline" intent extra in onCreate; when true webviewLoad loads the offline
	 * page even if the network is up.
	 */
	boolean IsOffline = false;
	
	
	
	ViewPager mLargeViewPager;
	
	
	/**
	 * Static image list of the spot currently shown in the panel; showPlayWindow replaces it and
	 * HomeDisplayFragmentAdapter.getItem reads paths from it, so it is shared by every instance of
	 * the activity.
	 */
	private static ArrayList<String> list;
	private HomeDisplayFragmentAdapter mLargePagerAdapter;
	IconPageIndicator mLargeIndicator;
	
	/**
	 * Index of the highlighted tour line; set to the list size when no line is chosen (stored
	 * index -1), which is the position of the extra "none" row.
	 */
	public static int selectedlinpoint=0;
	/**
	 * Static, so once foropengps has shown its dialog outside the scene area it is not shown again
	 * for the life of the process.
	 */
	public static boolean isOpenGpsDlg = false;
	/**
	 * Delay in ms before reacting to a spot picked from the spot list screen, giving the page time
	 * to be back in front before markerClick and selectPoi run.
	 */
	private static final int MIN_INTERVAL_TIME = 1000;
    /**
     * time of the last location error handling
     * unit: millisecond
     */
	static long lastLocationErrorPlayTimer=0;
	/**
	 * Set while the scene-area variant of the GPS dialog is up; reset only in onActivityResult
	 * after the settings screen returns, so the dialog is not stacked again meanwhile.
	 */
	public static boolean isOpenGpsDlgInSceneArea = false;
	public static boolean isMove = false;
	public static String lastTitle = "";
	public static boolean dlgStatus = true;
	/**
	 * Shared by the settings list, tour line and type selection dialogs; each new dialog
	 * overwrites it, and the item click handlers dismiss whatever it currently holds.
	 */
	private AlertDialog dlgs;
	RelativeLayout relativelayout_menu;
	private CustomAlertDialog mInfoDialog;
	ImageView Interpretation;
	private ImageView imageViewRB;
	LinearLayout for_daoyouyuying;
	
	
	
	ImageButton menu_back,ib_setselect;
	ImageButton menu_web_set;

	LinearLayout mainone,onlyshowadv;
	private WebView contentWebView=null;
	
	/**
	 * button status reported by the web page; a change is forwarded to the handler
	 */
	private boolean currentWebBtnStatus=true;
	
	/**auto Play call id*/
	private String currentPlayId="";
	/**the autoPlay show dialog id*/
	String topplayedid;
	/**single to Show dialog id*/
	private String currentClickMarkerId="";
	/**create tracepoint****/
	private long currentTracePointId=0;
	
	/**
	 * Replaced by initRouteList with the list from GlobalParam each time the route menu opens.
	 */
	List<Route> routeList = new ArrayList<Route>();
	
	
	/**
	 * Android sensor compass orientation auxiliary parameters
	 */
	private Date date = new Date();
	String playtotaltime;
	TextView playradio_name,playradio_time,re_time;
	Button btn_play,btn_restart,tosmall;
	Button ok_save,cancel_save;
	/**
	 * Pairs a restart button press with its release: cleared on ACTION_DOWN when recording starts
	 * and set again after ACTION_UP finishes, so a release without a matching press does nothing.
	 */
	Boolean btn_restartclickable=true;
	int scrwidth=0;
	SpotPlace mSpotPlace,curSpotPlace;
	ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();
	Boolean fortopmiss;
	AlertDialog gpsfalseDialog;
	EditText not_text;
	public int playposition;
	
	/**
	 * On back, asks the page to report its last map range and clears the shared player before the
	 * default back handling finishes the activity; any other key returns false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GenUtil.print(TAG, "****获取最近一次地图范围...");
			if (contentWebView != null) {
				contentWebView.loadUrl("javascript:getLastMapParam()");
			}
			RingPlayer.getShareRingPlayer().clear();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	
	/**
	 * The TimerTask runs on the timer thread, so it only posts CHECKGPS, which the handler then
	 * processes on the main thread; the first tick comes after 100 ms and then every 1500 ms. A
	 * new Timer is made on every resume because onPause cancels the old one and a cancelled Timer
	 * cannot be rescheduled.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		MyApp.getInstance().getTtsServcie().addListener(this);
		
		TimerTask checkgps = new TimerTask(){
			@Override
			public void run() {
				sendMessage(CHECKGPS);
			}
		};
		timer = new Timer();
		timer.schedule(checkgps, 100, 1500);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	

	/**
	 * show the pop up window for the clicked web map marker
	 */
	private void markerClick(){
		 // Resolves the marker id the page sent; an unknown id is ignored. Speech in play mode 0
		 // is paused first so the clicked spot does not talk over it.
		 mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(currentClickMarkerId);
		if (mSpotPlace != null) {
			TtsServcie tts=MyApp.getInstance().getTtsServcie();
			if (tts.getState()==TtsServcie.PLAYING_STATE&&tts.getPlayMode()==0)
				tts.pauseSpeak();
			
			// Clicking the marker already shown while its panel is visible returns early. Spots of
			// type 300 and above get only the direction panel; lower types hide that panel and
			// open the full play window. For example, a first click on a type 310 marker "A"
			// (topplayedid null) sets topplayedid to "A" and shows the direction panel.
			if (topplayedid!=null) {
				if (mSpotPlace.getType()>=300) {
					if (topplayedid.equals(currentClickMarkerId) && topvisable)
						return;
					topplayedid = currentClickMarkerId;
					onlyshowadv(true);

				} else {
					if (topplayedid.equals(currentClickMarkerId) && topvisable)
						return;
					if(onlyshowadvvisable) 
						onlyshowadv(false);
					showPlayWindow(currentClickMarkerId, false, false);
				}
			} else {
				if (mSpotPlace.getType()>=300) {
					topplayedid = currentClickMarkerId;
					onlyshowadv(true);
				} else {
					if(onlyshowadvvisable) 
						onlyshowadv(false);
					showPlayWindow(currentClickMarkerId, false, false);
				}

			}
		}
	}
	
	/**
	 * add the trace point created by the web map to the map
	 */
	private void addTracePoint(){
		 // An id of 0 means no point was sent; otherwise the point is looked up by its timer id in
		 // today's last trace line and its timestamp, latitude and longitude are passed to the
		 // page as bare numbers.
		 if (currentTracePointId!=0) {
				TracePoint tp = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLine().getTracePointForTimerId(currentTracePointId);
				if (tp != null) {
					double lat = tp.getLatitude();
					double lng = tp.getLongitude();
					long timeStamp = tp.getTimeStamp();
					if (contentWebView != null) {
						contentWebView.loadUrl("javascript:addTracePointObjectWithApp(" + timeStamp + "," + lat + "," + lng + ")");
					}
				}
		  }
	}
	private void autoPlayChange(final String id) {
		// Posting to the WebView lets this be called from any thread; the id is escaped so it
		// cannot break out of the quoted argument.
		if (contentWebView != null) {
			contentWebView.post(new Runnable() {
				@Override
				public void run() {
					contentWebView.loadUrl("javascript:autoPlayChange('" + escapeJsString(id) + "')");
				}
			});
		}
	}
	
	/**
	 * escape a value for use inside a quoted javascript string literal
	 */
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * ask the user to open gps
	 */
	private void foropengps(){
		// Any earlier dialog is dismissed first so only one is open. Outside the scene area the
		// dialog is shown at most once per process; inside it, it may be shown again, but
		// isOpenGpsDlgInSceneArea blocks a second copy until the settings screen returns.
		dismissInfoDialog();
		
		if (isOpenGpsDlg && LocalLocationService.getSceneArea() == false) {
			return;
		}
		isOpenGpsDlg = true;
		
		if (isOpenGpsDlgInSceneArea) {
			return;
		}
		mInfoDialog = new CustomAlertDialog(NewGuidMapActivity.this);
		mInfoDialog.setIcon(R.drawable.icon);
		
		String strTitle = getResources().getString(R.string.txt_warning_title);
		String message = getResources().getString(R.string.togetgps);
				Log.v("test","t1 "+message);
		String positiveName = getResources().getString(R.string.btn_gps_open);
		String negativeName = getResources().getString(R.string.btn_gps_notnow);
		// Inside the scene area the message differs, and declining finishes the activity, since
		// the guide there depends on location.
		if (LocalLocationService.getSceneArea()) {
			isOpenGpsDlgInSceneArea = true;
			message = getResources().getString(R.string.togetgps_msg);
		}
		mInfoDialog.setTitle(strTitle);
		mInfoDialog.setMessage(message);
		mInfoDialog.setPositiveName(positiveName);
		mInfoDialog.setNegativeName(negativeName);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen is launched with request code 102 so onActivityResult can
				// check whether GPS was turned on and ask again if not.
				new Thread(new Runnable() {
					@Override
					public void run() {
						startActivityForResult(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
					}
				}).start();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
				if (LocalLocationService.getSceneArea()) {
					NewGuidMapActivity.this.finish();
				}
			}
		});
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}
	 /**
	 * add gps info for web map
	 */
	private void gpsLocationOk()
	{
		// Marks the last location as type 2, which isLocation accepts, and shows the plus button
		// once a fix time exists, unless the spring menu is open.
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		mGlobalParam.setLastLocationType(2);
		
		if (mGlobalParam.getLastTimer() != 0 && !buttonopen) {
			imageViewRB.setVisibility(View.VISIBLE);
		}
		// If more than 10 s passed both since the previous fix and since the last error handling,
		// and the player state is not 1, the error time is stamped; during a phone call or
		// recording mode the method then returns without updating the map. Outside that window the
		// map is always updated.
		long timers = DateUtil.getMillis();
		if (timers - lastLocationTimer > location_error_time
				&& timers - lastLocationErrorPlayTimer > location_error_time
				&& RingPlayer.getShareRingPlayer().state() != 1) {
			lastLocationErrorPlayTimer = timers;
			
			if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode) {
				return ;
			}
		}
		// Passes latitude, longitude and accuracy to the page's initMyLocation; contentWebView is
		// created in initView, before the receiver that triggers this is registered.
		lastLocationTimer = mGlobalParam.getLastTimer();
		contentWebView.loadUrl("javascript:initMyLocation("+ mGlobalParam.getLastLat() + ","+ 
				mGlobalParam.getLastLng() + "," + mGlobalParam.getLastAccuracy() + ")");	
	}
	
	
	long lastLocationTimer = 0;
	long lastWebviewLoadFinishTimer = 0;
	long lastUserTouchTimer = 0;
	long judgetime = 10*1000;
	/**
	 * Idle time in ms after the last user touch before CHECKGPS hides the spot panel.
	 */
	long spot_top_dissmiss = 6*1000;
	/**
	 * Window in ms used by gpsLocationOk to decide a location error has lasted long enough to
	 * handle again.
	 */
	long location_error_time = 10*1000;
	
	/**
	 * Receives the tick count from startTimer as msg.what; each tick is iTimerUnit ms, so what 25
	 * gives record_mintag 2500 and a displayed duration of FormatDuration_re(2), the integer
	 * division dropping the half second.
	 */
	Handler record_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing()){
				int iTime  = msg.what;
				record_mintag = iTime*iTimerUnit;
				String strMsg = OtherUtil.FormatDuration_re(iTime*iTimerUnit/1000);
				re_time.setText(strMsg);
			}
		}
	};
	
	/**
	 * All UI and page calls triggered by broadcasts, timers and worker threads are funnelled here
	 * so they run on the main thread; messages arriving while the activity is finishing are
	 * dropped.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isFinishing()){
				int what = msg.what;
				switch (what) {
				case UPDATENEXTPLAY:
					// The label's width is known only after layout, so the text is set in a posted
					// Runnable; if the width is still 0 it waits one more pass by posting through
					// bt_left. The marquee height is 50*density/2, e.g. 75 px at density 3. An
					// empty ready path hides the label.
					if (play_spotname_ready != null) {
					play_spotname_ready.post(new Runnable() {
						
						@Override
						public void run() {
							if(play_spotname_ready.getWidth()!=0){
								DisplayMetrics metrice = new DisplayMetrics();
								Display localDisplay = getWindowManager().getDefaultDisplay();
								localDisplay.getMetrics(metrice);
								float density = metrice.density;
								if(!"".equals(MyApp.getInstance().getReadypath())){
									play_spotname_ready.setVisibility(View.VISIBLE);
									String sNedpaly = MyApp.getInstance().getReadypath();
									play_spotname_ready.setText(sNedpaly, play_spotname_ready.getWidth(), (int)(50*density/2));
								}else{
									play_spotname_ready.setVisibility(View.GONE);
								}
							}
							else {
								bt_left.post(new Runnable() {
									
									@Override
									public void run() {
										DisplayMetrics metrice = new DisplayMetrics();
										Display localDisplay = getWindowManager().getDefaultDisplay();
										localDisplay.getMetrics(metrice);
										float density = metrice.density;
										
										if(!"".equals(MyApp.getInstance().getReadypath())){
											play_spotname_ready.setVisibility(View.VISIBLE);
											String sNedpaly = MyApp.getInstance().getReadypath();
											play_spotname_ready.setText(sNedpaly, play_spotname_ready.getWidth(), (int)(50*density/2));
										}else{
											play_spotname_ready.setVisibility(View.GONE);
										}
										
									}
								});
							}
							
						}
					});
					}
					
					break;
				case SPOT_LIST_REQUEST:
					// Highlights on the page the spot chosen from the spot list screen.
					if (contentWebView!=null) {
						contentWebView.loadUrl("javascript:selectPoi('"+escapeJsString(currentClickMarkerId)+"')");
					}						
					break;
				case UNSHOWLOAD:
					// Syncing the fix time restarts the 10 s location error window in
					// gpsLocationOk.
					lastLocationTimer = GlobalParam.getInstance().getLastTimer();
					break;
				case ADDSPOTMAP_RETURN:
					// Stops page audio; if the shared player is still on the brief audio of the
					// spot in the panel, the panel is reset to its stopped state.
					if (contentWebView!=null) {
						contentWebView.loadUrl("javascript:audioStop()");
					}
					 // 判断是否播放 播放停止 结束
				     String strAudio =  DefinitionAdv.SUMMERPALACE_SPOT_PATH+topplayedid+"/" 
						     			+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
					 if(RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strAudio))
					 {
						TopSPotDisplayStatusChange(false);
					 }

					break;
				case ADDSPOTMAP_REQUEST:
					// Auto-play request from the page: the direction panel is hidden and the play
					// window opens in auto-play mode with the next-ready label shown.
					if(onlyshowadvvisable)onlyshowadv(false);
					showPlayWindow(currentPlayId, true,true);
					
					break;
				
				case ADDSPOTSELECT_REQUEST:
					markerClick();
					break;
				case ADDSPOTSELECT_RETURN:
					addTracePoint();
					
					break;
				case CHECKGPS:
					// While the page has not reported load finished, a log line is written at most
					// once every 10 s.
					long timers = DateUtil.getMillis();
					if(!GlobalParam.webviewLoadFinish){
						if(timers-lastWebviewLoadFinishTimer > 10000){
							lastWebviewLoadFinishTimer = DateUtil.getMillis();
							MyApp.appendLogContext("导游UI 重新加载 地图。。。。");
						}
					}
					
					// hide the spot panel after the user has been idle for a while
					if(timers - lastUserTouchTimer > spot_top_dissmiss && !topaudioplay && topvisable && !isOpen && !dialogrecord){
						mainview.setVisibility(View.INVISIBLE);
						topvisable = false;
						showtop_spotdisplay.startAnimation(animHidetop);
						showtop_spotdisplay.setVisibility(View.GONE);
						btn_rg_play.setClickable(false);
						play_spotname.mStopMarquee = true;
						play_spotname_ready.mStopMarquee = true;
					}
					break;
				case WEBTEFALSE:
					// GpsTestRunnable runs on its own thread and is given this handler so anything
					// it reports comes back as a message on the main thread.
					new Thread(new GpsTestRunnable(2, handler)).start();
					break;
				case GenLocation.LOCATION_OK:
					gpsLocationOk();
					break;
				case NOFOOTLINE:
					Toast.makeText(NewGuidMapActivity.this, getResources().getString(R.string.stillnofootresource), Toast.LENGTH_SHORT).show();
					break;
				case TOOSHORT:
					Toast.makeText(NewGuidMapActivity.this, getResources().getString(R.string.timetoshort), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	};

	List<String> lon = new ArrayList<String>();
	List<String> lat = new ArrayList<String>();
	/**
	 * timer is replaced in onResume and cancelled in onPause; timers is created here and only
	 * cancelled in onDestroy.
	 */
	Timer timer,timers = new Timer();
	int mview_height;

	LinearLayout bt_left,bt_center;
	MoveTextView play_spotname,play_spotname_ready;
	TextView play_spotdistance,play_audiotime,play_spottext;

	LinearLayout showtop_spotdisplay;
	LinearLayout showttwo_spotdisplay,line;
	View view_mask;
	ScrollView mscrollview;
	RelativeLayout Translucent,btn_layout_top;
	CustomView mainview;
	AdvViewSM v_view,onv_view;
	Button arrow_setback,arrow_takeicon;

	Animation animShow, animHide, animShowtop,animHidetop;
	View childone,childtwo;
	int childCount;
	/**
	 * Scroll offset at which the curtain is fully closed; measured from the scroll view after
	 * layout in initView, so it is 0 until then.
	 */
	private int curtainHeigh=0;
	private boolean isOpen=false;
	/**
	 * Touch coordinates shared by the text and arrow touch listeners; scrollY keeps the last drag
	 * distance so ACTION_UP can decide whether to open or close.
	 */
	private int downX, upX,downY, moveY, scrollY,upY;
	private int upDuration=1000,downDuration=1000;
	/**
	 * playtoppause is set when the record dialog paused spot audio, so the next play resumes from
	 * the saved percentage; onlyshowadvvisable tracks the direction-only panel.
	 */
	boolean playtoppause=false,onlyshowadvvisable=false;
	Boolean topvisable=false;
	protected final Handler mHandler = new Handler();
	LinearLayout.LayoutParams paramone,paramtwo;
	private Handler handlerv_view;
	
	/**
	 * Reschedules itself through updateSeekBar only while topaudioplay is true; clearing that flag
	 * and removing the callback both stop the loop.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {	
			if(topaudioplay){
				updateSeekBar();
			}
		}
	};
	
	private File path = null;
	private String strFilePath = "";
	private String tempFName = "recaudio_";
	private MediaRecorder mMediaRecorder = null;
	
	boolean playing=false,record_appear=false;
	/**
	 * True only after record() has started the recorder, so the release handler stops it only when
	 * it is actually running.
	 */
	private boolean isruning = false;
	private Thread thread ;
	Handler handler_timeprogress = new Handler();
	Timer re_timer;
	/**
	 * record_mintag is the recorded length in ms; playedSteps counts 100 ms steps of playback
	 * progress.
	 */
	int record_mintag,playedSteps;
	boolean dialogrecord=false;
	/**
	 * Every 100 ms advances the playback display by one step until it reaches
	 * record_mintag/iTimerUnit; for 2500 ms that is 25 steps, after which it keeps reposting
	 * without changing the text until resetall, resetTime or a playback stop removes it.
	 */
	Runnable runnableUi=new Runnable(){  
		    @Override  
		    public void run() {  
		    	String time =OtherUtil.FormatDuration_re(record_mintag/1000);
		    	if (playedSteps<record_mintag/iTimerUnit) {
		    		 playedSteps++;
		    		 String progress=OtherUtil.FormatDuration_re(playedSteps*iTimerUnit/1000);
		    		 re_time.setText(progress+"/"+time);
				}
		           handler_timeprogress.postDelayed(runnableUi, 100);  
		      }  
	};  
	/**
	 * Length in ms of one recording tick and one playback progress step.
	 */
	int iTimerUnit = 100;
	private  void dialogForRecord(){
		// Spot audio is paused first, saving its percentage, so nothing plays over the microphone;
		// recording mode is switched on before the dialog opens.
		btn_restartclickable=true;
		dialogrecord = true;
		// 保证此时不会播放语音
		if (topaudioplay) {
			playtoppause = true;						
			TourWebAppInterface.setPercentage(RingPlayer.getShareRingPlayer().playProgress());
			TourWebAppInterface.spotAudioPlay(topplayedid,false,0.0f);
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
			topaudioplay = false;
			mHandler.removeCallbacks(mUpdateSeekBar);
		}
		
		//调用 记录模式函数
		MyApp.getInstance().startRecordingMode();
		
		// The temp file is deleted so a stale take is never played or saved.
		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		path.getParentFile().mkdirs();
		//删除老数据
		if( path.exists()) { 
			path.delete();
		}
		// The content view is set after show(), once the dialog window exists; clearing
		// FLAG_ALT_FOCUSABLE_IM lets that window take soft keyboard input.
		choiceDialog= new AlertDialog.Builder(this).create();
		choiceDialog.setCanceledOnTouchOutside(false);
        choiceDialog.show();
		Window  localWindow = choiceDialog.getWindow();
		localWindow.setContentView(R.layout.dialogforrecord);
		choiceDialog.getWindow( ).clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		re_time = (TextView)localWindow.findViewById(R.id.re_time);

		btn_restart = (Button) localWindow.findViewById(R.id.restart);
		// Press-and-hold to record: the press deletes the previous take and starts the tick timer
		// right away, while the recorder starts only after a 1 s sleep on a worker thread; an
		// interrupt during that sleep ends the thread without recording.
		btn_restart.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (btn_restartclickable) {
						btn_restartclickable=false;
						isruning = false;
						
						record_mintag = 0;
						//删除老数据
						if( path.exists()) { 
							path.delete();
						}
						
						
						re_time.setTextColor(getResources().getColor(
								R.color.red));
						re_time.setTextSize(getResources().getDimension(
								R.dimen.sildersizelarge));

						GenUtil.print(TAG, "--->Recording started!");
						thread =new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000L);
								} catch (InterruptedException e) {
									return;
								}
								record();
							}
						});
						thread.start();
						startTimer();
					}
					break;
				case MotionEvent.ACTION_UP:
					// Release cancels the ticks, interrupts and joins the worker so record()
					// cannot start afterwards, and stops the recorder if it ran. Under 1000 ms
					// counts as too short: a 0.8 s hold gives about 8 ticks, record_mintag 800,
					// and a reset. Returning false leaves the event for other handlers.
					if (!btn_restartclickable) {
						re_timer.cancel();
						thread.interrupt();
						try {
							thread.join();
						} catch (InterruptedException e) {
						}
						if(isruning&&mMediaRecorder != null){
							try {
								mMediaRecorder.stop();
								mMediaRecorder.release();
								mMediaRecorder = null;
							} catch (Exception e) {
								
								e.printStackTrace();
							}
						}
						
						if (record_mintag<1000) {
							sendMessage(TOOSHORT);
							resetall();
						}else {
							playbtn_nodisplay();
						}
						btn_restartclickable=true;
					} 
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		btn_play = (Button) localWindow.findViewById(R.id.btn_play);
		// Toggles playback of the temp recording through the shared player; starting resets
		// playedSteps and restarts the progress Runnable, stopping shows the "00:00/total" text.
		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				record_appear=true;
				String time =OtherUtil.FormatDuration_re(record_mintag/1000);
				if(playing){
					resetTime(time);
					GenUtil.print("test", "停止播放");
					playing=false;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					RingPlayer.getShareRingPlayer().pausePlayback();
				}else{
					playedSteps=0;
					playing=true;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
					RingPlayer.getShareRingPlayer().onlinePaly(strFilePath,getResources().getString(R.string.btn_record),0);
					handler_timeprogress.post(runnableUi);
				}
			}
		});
		
		ok_save = (Button) localWindow.findViewById(R.id.ok_save);
		// Saves the take as a trace action, closes the dialog and leaves recording mode after 2 s;
		// updatetimer restarts the idle clock so the spot panel is not hidden immediately.
		ok_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetall();
				recordsave();
				record_appear=false;
				choiceDialog.cancel();
				// 此处延迟2s 为关闭record模式调用
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				dialogrecord = false;
				updatetimer();
			}
		});
		
		cancel_save= (Button) localWindow.findViewById(R.id.cancel_save);
		// Discards only the UI state and shows the restart button again; the temp file stays until
		// the next press deletes it.
		cancel_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetall();
				playbtn_display();
			}
		});
		// Closes without saving and leaves recording mode after the same 2 s delay.
		Button cancle = (Button) localWindow.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record_appear=false;
				choiceDialog.cancel();
				// 此处延迟2s 为关闭record模式调用
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MyApp.getInstance().stopRecordingMode();
					}
				}, 2000);
				dialogrecord = false;
				updatetimer();
			}
		});
		
		// Puts the dialog into its initial state.
		resetall();
	}
	
	/**
	 * reset the record dialog
	 */
	public void resetall(){
		// Pauses the shared player, which also stops any other audio it was playing.
		playing=false;
		RingPlayer.getShareRingPlayer().pausePlayback();
		handler_timeprogress.removeCallbacks(runnableUi);
		re_time.setText("00:00");
		btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		re_time.setTextColor(getResources().getColor(R.color.transparent));
		re_time.setTextSize(getResources().getDimension(
				R.dimen.sildersize));
	}
	/**
	 * reset the record playback time
	 */
	public void resetTime(String time){
		re_time.setText("00:00" + "/" + time);
		handler_timeprogress.removeCallbacks(runnableUi);
	}
	
	/**
	 * save the recording as a trace action
	 */
	public void recordsave(){
		// Renames the temp take to the brief audio name in the temp folder, then copies it into
		// the trace folder named by its modification time in ms plus ".amr"; a failed copy is
		// ignored. The action's timestamp uses that same time, so the action and its audio file
		// share one key.
		String strRecordPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH +
			DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		File file = new File(strRecordPath);
		if (!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		
		fileRename(strFilePath, strRecordPath);
		File fRec = new File(strRecordPath);
		if( fRec.exists() ) {
			//为录音添加轨迹
			long tmpTimer = fRec.lastModified();
			String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() + tmpTimer + ".amr";
			try {
				FileUtil.copyFile(strRecordPath, strCurRecorderFileDest);
			} catch (Exception e1) {
				
			}
			TraceAction actions = new TraceAction(); 
			actions.setType(TraceAction.TYPE_RECORD);//为录音
			actions.setTimeStamp(tmpTimer);
			addFootAction(actions);	
		}
	}

	/**
	 * The result of renameTo is not checked here; recordsave checks that the target exists
	 * afterwards.
	 */
	public void fileRename(String strIn, String strOut) {
		File fileIn = new File(strIn);
		File fileOut = new File(strOut);
		fileIn.renameTo(fileOut);
	}
	
	public void playbtn_nodisplay(){
		btn_restart.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
		ok_save.setVisibility(View.VISIBLE);
		cancel_save.setVisibility(View.VISIBLE);
	}
	
	public void playbtn_display(){
		btn_restart.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
		ok_save.setVisibility(View.GONE);
		cancel_save.setVisibility(View.GONE);
	}
	
	/**
	 * The counter starts at 0 and is sent at once, then every iTimerUnit ms, so after n ms about
	 * n/100 ticks have arrived.
	 */
	public void startTimer(){
		re_timer=new Timer();
		re_timer.schedule(new TimerTask() {
			int i = 0;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i++;
				record_handler.sendMessage(msg);
			}
		}, 0, iTimerUnit);
	}
	
	/**
	 * Runs on the worker thread; any recorder left from before is stopped first. Any exception is
	 * only printed, leaving isruning false so the release handler skips the stop.
	 */
	public void record(){
		try {
			if(mMediaRecorder!=null){
				mMediaRecorder.stop();
				mMediaRecorder.release();			
				mMediaRecorder=null;
			}
			
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(path.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		
			isruning = true;
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	Dialog fDialog = null;
	
	final int TOUR_LINE_MARKER = 1010;
	final int TOUR_LINE_MARKER2 = 1011;
	final int TOUR_LINE_MARKER3 = 1012;
	final int TOUR_LINE_MARKER4 = 1013;
	final int TOUR_LINE_MARKER5 = 1014;
	

	/**
	 * Swaps the image for the animation drawable and starts it; Interpretationclose restores the
	 * still image and stops it.
	 */
	private void Interpretationopen(){
		

		Interpretation.setImageResource(R.anim.interpretationanimal);  
		Interpretation.setScaleType(ImageView.ScaleType.FIT_XY);
		animationDrawable_voic = (AnimationDrawable) Interpretation.getDrawable();
		animationDrawable_voic.start();
		

	}
	
	private void Interpretationclose(){

		Interpretation.setImageResource(R.drawable.voice_1);
		Interpretation.setScaleType(ImageView.ScaleType.FIT_XY);
		if(animationDrawable_voic!=null)
		animationDrawable_voic.stop();
	}
	/**
	 * Synchronized because results and recording saves can add actions in turn. The action is
	 * attached to the trace point for its timestamp; if none exists, a new point is built from the
	 * last coordinate, or from GlobalParam's last fields when there is none, and saved.
	 */
	private synchronized void addFootAction(TraceAction action){
		if (action != null) {
			TraceCollection mTraceCollection = TraceCollection.getInstance();
			TraceDay mTraceDay = mTraceCollection.getTraceInfoForDay();
			TraceLine mTraceLine = mTraceDay.getLastTraceLineOrCreate();
			
			if (mTraceLine != null) {
				GlobalParam gp = GlobalParam.getInstance();
				TracePoint mTracePoint = mTraceLine.getNewLastTracePoint(action.getTimeStamp());
				//没有可用的轨迹点时按最后的定位新建一个
				if (mTracePoint == null) {
					GeoCoordinate coord=GlobalParam.getLastCoord();
					if (coord!=null) {
						mTracePoint = new TracePoint(action.getTimeStamp(), coord.getLatitude(), coord.getLongitude(),coord.getAccuracy(), 0.01212);
					}else
					mTracePoint = new TracePoint(action.getTimeStamp(), gp.getLastLat(), gp.getLastLng(),gp.getLastAccuracy(), 0.01212);
					mTraceLine.savePointData(mTracePoint);
					mTraceLine.pointList.add(mTracePoint);
				}
				// Both the action and the point are saved before the point's JSON is pushed to the
				// page, and places is refreshed so it reflects the change.
				mTracePoint.AddTraceAction(action);
				mTraceLine.saveActionData(mTracePoint.getTimeStamp(), action);
				
				String pointJson=mTracePoint.getJsonData();

				changeTracePoint(pointJson);
				places = GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
			}
		}
	}
	
	
	
	

	Button btn_rg_play;
	private TasksCompletedView mTasksView;
	int audiodirection;
	boolean topaudioplay;
	/**
	 * When the player state is 1, duration and progress are copied into the ring and time label;
	 * otherwise the pause background is shown. It always reposts mUpdateSeekBar after 400 ms, so
	 * the loop ends only through topaudioplay or removeCallbacks.
	 */
	protected void updateSeekBar() {
		if (RingPlayer.getShareRingPlayer().state() == 1) {
			mTasksView.setAllProgress(RingPlayer.getShareRingPlayer().Duration());
			mTasksView.setProgress(RingPlayer.getShareRingPlayer().progress());
			play_audiotime.setText(RingPlayer.getShareRingPlayer().progressformation());
		} else {
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
		}
		mHandler.postDelayed(mUpdateSeekBar, 400);
	}

	/**
	 * display dialog pop up window
	 * @param spotId
	 * @param isAutoPlay
	 * @param shownextreadyplay
	 */
	private void showPlayWindow(String spotId,boolean isAutoPlay,boolean shownextreadyplay){
		// Sets topplayedid to the spot shown. With isAutoPlay or speech already playing the
		// progress loop starts; otherwise the spot's audio is stopped and the ring reset. The
		// panel is revealed if hidden, then filled from the spot whose folder name matches spotId
		// ignoring case; with no match the panel shows but keeps its old content.
		play_spotname.mStopMarquee = false;
		play_spotname_ready.mStopMarquee = false;
				
		if(shownextreadyplay){
			play_spotname_ready.setVisibility(View.VISIBLE);
			
		}else{
			play_spotname_ready.setVisibility(View.GONE);
			
		}
		
		// Reports currentPlayId to the page, which may differ from spotId when the window opens
		// from a marker click.
		autoPlayChange(currentPlayId);
		
		updatetimer();
		topaudioplay = false;
		topplayedid = spotId;
		
		if(isAutoPlay||MyApp.getInstance().getTtsServcie().getState()==TtsServcie.PLAYING_STATE){
			updateSeekBar();
			topaudioplay = true;
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
		}else {
			
			TourWebAppInterface.spotAudioPlay(topplayedid,false,0.0f);
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
			topaudioplay = false;
			mTasksView.setProgress(0);
		}
		
		if (!topvisable) {
			TopSPotDisplayStatusChange(true);
		}
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		ArrayList<SpotPlace> places = mGlobalParam.getSpotPlaces(GlobalParam.ALL_SPOTS);
		for ( int i = 0; i < places.size(); i++) {
			
			if(places.get(i).getFoldername().equalsIgnoreCase(spotId)){
				
				mSpotPlace = places.get(i);
				// Names are set in posted Runnables because the marquee needs the view's measured
				// width; a width of 0 waits one more layout pass through bt_left.
				play_spotname.post(new Runnable() {
					
					@Override
					public void run() {
						if (play_spotname.getWidth()!=0) {
							DisplayMetrics metrice = new DisplayMetrics();
							Display localDisplay = getWindowManager().getDefaultDisplay();
							localDisplay.getMetrics(metrice);
							float density = metrice.density;
							play_spotname.setText(mSpotPlace.getName(), play_spotname.getWidth(), (int)(50*density/2));
						}
						else {
							bt_left.post(new Runnable() {
								
								@Override
								public void run() {
									DisplayMetrics metrice = new DisplayMetrics();
									Display localDisplay = getWindowManager().getDefaultDisplay();
									localDisplay.getMetrics(metrice);
									float density = metrice.density;
									play_spotname.setText(mSpotPlace.getName(), play_spotname.getWidth(), (int)(50*density/2));
									
								}
							});
						  }
						
					}
				});
				
				play_spotname_ready.post(new Runnable() {
					
					@Override
					public void run() {
						if(play_spotname_ready.getWidth()!=0){
							DisplayMetrics metrice = new DisplayMetrics();
							Display localDisplay = getWindowManager().getDefaultDisplay();
							localDisplay.getMetrics(metrice);
							float density = metrice.density;
							if (!"".equals(MyApp.getInstance().getReadypath())) {
								play_spotname_ready.setVisibility(View.VISIBLE);
								String sNedpaly=MyApp.getInstance().getReadypath();
								play_spotname_ready.setText(sNedpaly, play_spotname_ready.getWidth(), (int)(50*density/2));
							}else {
								play_spotname_ready.setVisibility(View.GONE);
							}
						}
						else {
							bt_left.post(new Runnable() {
								
								@Override
								public void run() {
									DisplayMetrics metrice = new DisplayMetrics();
									Display localDisplay = getWindowManager().getDefaultDisplay();
									localDisplay.getMetrics(metrice);
									float density = metrice.density;
									
									if(!"".equals(MyApp.getInstance().getReadypath())){
										play_spotname_ready.setVisibility(View.VISIBLE);
										String sNedpaly = MyApp.getInstance().getReadypath();
										play_spotname_ready.setText(sNedpaly, play_spotname_ready.getWidth(), (int)(50*density/2));
									}else{
										play_spotname_ready.setVisibility(View.GONE);
									}
								
								}
							});

						}
						
					}
				});
				

				// Without TTS mode, a spot whose withaudio flag is not "1" disables the play
				// button and shows the no-audio text; otherwise the total duration is read from
				// the audio file.
				if (!MyApp.getInstance().getTtsServcie().IsTTSMode&&!mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {
					btn_rg_play.setEnabled(false);
					play_audiotime.setText(getResources().getString(R.string.noaudio));
					play_audiotime.setTextColor(getResources().getColor(R.color.huise)); 
					play_audiotime.setTextColor(getResources().getColor(R.color.transparent)); 
				}
				else {
					btn_rg_play.setEnabled(true);
					audiodirection = AudioUtil.getAudioDuration(mSpotPlace.getSpotAudioPath());
					playtotaltime =AudioUtil.getDurationFormat(audiodirection);
					play_audiotime.setText(playtotaltime);
					play_audiotime.setTextColor(getResources().getColor(R.color.transparent)); 
				}
				
					play_spottext.setText(mSpotPlace.getSpotContext());
				
					// Replaces the static image list and builds a new pager adapter with one image
					// per page, then resets the indicator to the first page.
					list = mSpotPlace.getSpotImageList();
					for(int g=0;g<list.size();g++){
					}
					mLargePagerAdapter=new HomeDisplayFragmentAdapter(list,1,R.layout.fragment_large_home_display);
					mLargeViewPager.setAdapter(mLargePagerAdapter);
					mLargeIndicator.setViewPager(mLargeViewPager);
					mLargePagerAdapter.notifyDataSetChanged();
					mLargeIndicator.notifyDataSetChanged();
					mLargeViewPager.setCurrentItem(0);
			}
		}
		
		updatetimer();
	}
	
	/**
	 * Listens for page events and for the package-name action used for location updates; the
	 * receiver is unregistered in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * receives the events sent by the web map interface and the location updates
	 */
	private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver() {
		// Type codes in "WEBINFTERFACE_TYPE" map to handler messages; a missing extra defaults to
		// 1, which matches no case. Ids and the button status are stored in fields before the
		// message is sent, and the handler reads them later on the main thread.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("WEB_INTERFACE_EVNET")) {
				int type = intent.getIntExtra("WEBINFTERFACE_TYPE",1);
				switch (type) {
				case 1001:
					sendMessage(UNSHOWLOAD);
					break;
				case 1002:
					jsLoadFinish(3000);					
					break;
				case 1003:
					if(!GeoUtils.gpsIsOpen(NewGuidMapActivity.this)){
						foropengps();
					}
					break;
				case 1004:	
					sendMessage(WEBTEFALSE);
					break;
				case 1005:
					boolean status=intent.getBooleanExtra("WEB_BTN_STATUS_CHANGE_TAG", true);
					// Only a real change of the page's button status is forwarded, so repeated
					// reports of the same value send nothing.
					if (status!=currentWebBtnStatus) {
						currentWebBtnStatus=status;
						sendMessage(NEWSPOTMAP_RETURNONLY);	
					}
					break;
				case 1006:
					currentPlayId=intent.getStringExtra("APP_AUTO_PLAY_TAG");
					sendMessage(ADDSPOTMAP_REQUEST);
					break;
				case 1007:
					sendMessage(ADDSPOTMAP_RETURN);
					break;
					
				case 1008:
					currentClickMarkerId=intent.getStringExtra("MARKER_CLICK_ID_TAG");
					sendMessage(ADDSPOTSELECT_REQUEST);
					break;
				case 1009:
					currentTracePointId=intent.getLongExtra("ADD_TRACE_POINT_ID_TAG",0);
					sendMessage(ADDSPOTSELECT_RETURN);
					break;
					
				case 1011:
					sendMessage(UPDATENEXTPLAY);
					break;
				default:
					break;
				}
				
			} else if (action.equals(MyApp.getInstance().getPackageName())) {
				gpsLocationOk();
			}
		}
	};
	
	/**
	 * The map settings and edit buttons need a location of type 1 or 2 and show a toast otherwise.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_web_set:
				if(isLocation())
				{
					Intent intent = new Intent(NewGuidMapActivity.this, NewPopSpotMapActivity.class);
					startActivityForResult(intent, NEWSPOTMAP_REQUEST);
				}else {
					locationErrorTip();
					break;
				}
				
				break;
			
			case R.id.menu_route:
				initRouteList();
				selectline(routeList);
				break;
			case R.id.foredit:
				if(isLocation())
				{
					createSelectDialog();
				}else {
					locationErrorTip();
					break;
				}
				
				break;
			case R.id.ib_setselect:
				// Builds the settings list from resources; outside debug mode item 2 is removed,
				// which shifts later positions down by one, and select_setdialog shifts them back.
				String[] setArray = MyApp.getInstance().getResources().getStringArray(R.array.guid_set_array);
				setlistname.clear();
				for (int i = 0; i < setArray.length; i++) {
					setlistname.add(setArray[i]);
				}
				if (!DefinitionAdv.bDebug) {
					setlistname.remove(2);
				}
				select_setdialog(setlistname);
				break;
			}
		}
	};

	TourWebAppInterface mTourWebAppInterface;
	
	/**
	 * Cancels the check timer and drops player, TTS and sensor listeners so nothing updates the
	 * hidden activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(timer!=null){
			timer.cancel();
		}
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsServcie().removeListener(this);
		manager.unregisterListener(listener);
	}
	
	
	/**
	 * The first run of a tour (welcome status false) stamps the location error time, so no
	 * location error is handled for the next 10 s, plays welcome.mp3 if present and deletes the
	 * marker file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().getTtsServcie().init();
		DefinitionAdv.forinit();
		if (!GlobalParam.getTourWelcomeMarkerStatus()) {
			lastLocationErrorPlayTimer = DateUtil.getMillis();
			
			String strAudio = DefinitionAdv.getResourcefolder() + File.separator 
					+ "raw/welcome.mp3";
			File f = new File(strAudio);
			if (f.exists()) {
				GenUtil.print(TAG, "文件存在 " + strAudio);
				RingPlayer.getShareRingPlayer().onlinePaly(strAudio,
						DefinitionAdv.sScenicName, 
						0);
			} else {
				GenUtil.print(TAG, "文件不存在 " + strAudio);
			}
			
			String path = DefinitionAdv.getFootfolder()+"TourWelcomeMarker.c";
			File mFile = new File(path);
			if (mFile.exists()) {
				try {
					mFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Animations are loaded before the layout is set, and the layout before initView looks up
		// its views.
		MyApp.getInstance().startBaiduLocation();
		GlobalParam.createTourFilterMarker();	
		lastWebviewLoadFinishTimer = DateUtil.getMillis();
		initAnim();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.new_guidmap);
		
		Bundle bundle = null;
		if((bundle = getIntent().getExtras())!= null){
			IsOffline = bundle.getBoolean("IsOffline", false);
		}
		
		String strTitle = "";
		if(bundle != null)
		{
			strTitle = bundle.getString("title");
		}
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		if(strTitle != null && !strTitle.equals(""))
		{
			tvTitle.setText(strTitle);
		}
		
		Translucent = (RelativeLayout) findViewById(R.id.Translucent);
		initView();
	}
	
	/**
	 * 获取Web
	 * @return
	 */
	public WebView getWebView(){
		// JavaScript, DOM storage and database are enabled for the map page; every geolocation
		// prompt is granted without being remembered. The page reaches the app through the object
		// registered as "Android".
		WebView myWebView=new WebView(this);
		WebSettings ws=myWebView.getSettings();
    	ws.setJavaScriptEnabled(true);	
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		myWebView.getSettings().setSupportZoom(false);
		
		myWebView.setBackgroundColor(Color.parseColor("#e5e3df"));
		
		myWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				callback.invoke(origin, true, false);
			}
		});
		
		
		mTourWebAppInterface = new TourWebAppInterface(spottype);
		myWebView.addJavascriptInterface(mTourWebAppInterface, "Android");
		myWebView.getSettings().setBuiltInZoomControls(true);
		
		
		return myWebView;
	}
	
	/**
	 * Loads the offline page when there is no network or IsOffline is set (mode 2), otherwise the
	 * online page (mode 1), and records the mode in LocalLocationService.
	 */
	private void webviewLoad(){
		
		String rooturl = "";
		int mode = -1;
		if (!MyApp.getInstance().getNetworkStatus() || IsOffline){
			rooturl = DefinitionAdv.getResourcefolder() + DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;
			mode = 2;
		} else {
			rooturl = DefinitionAdv.getResourcefolder()	+ DefinitionAdv.SUMMERPALACE_SPOT_WEBWELLFILL;
			mode = 1;
		}
		
		mAsyncWebView.setUrl("file:///" + rooturl,true);
		LocalLocationService.lastWebViewMode = mode;
	}
	
	RelativeLayout playbtn_toback;
	
	AnimationDrawable animationDrawable;
	AnimationDrawable animationDrawable_voic;
	ImageButton foredit;
	AsyncWebView mAsyncWebView;
	NetworkStateReceiver mNetworkStateReceiver;
	/**
	 * Showing the direction-only panel also hides the full spot panel, with the same steps as the
	 * idle hide in CHECKGPS, so the two are never visible together.
	 */
	private void onlyshowadv(boolean visable){
		if (visable) {
			onlyshowadvvisable = true;
			onlyshowadv.setVisibility(View.VISIBLE);
			if ( topvisable) {
				mainview.setVisibility(View.INVISIBLE);
				topvisable = false;
				showtop_spotdisplay.startAnimation(animHidetop);
				showtop_spotdisplay.setVisibility(View.GONE);
				btn_rg_play.setClickable(false);
				play_spotname.mStopMarquee = true;
				play_spotname_ready.mStopMarquee = true;
			}
			
		}else {
			onlyshowadvvisable = false;
			onlyshowadv.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		// Wiring order matters: the web view is created and attached before the receivers are
		// registered, because page events call straight into contentWebView.
		onlyshowadv = (LinearLayout) findViewById(R.id.onlyshowadv);
		onv_view = (AdvViewSM)findViewById(R.id.onv_view);
		onv_view.initMe(this.getResources().getDimensionPixelSize(
				R.dimen.guidscener), this.getResources()
				.getDimensionPixelSize(R.dimen.guidscener));
		onplay_distance = (TextView) findViewById(R.id.onplay_distance);
		
		showtop_spotdisplay=(LinearLayout) findViewById(R.id.showtop_spotdisplay);
		showttwo_spotdisplay = (LinearLayout) findViewById(R.id.showttwo_spotdisplay);
		relativelayout_menu = (RelativeLayout) findViewById(R.id.relativelayout_menu);
		// Any touch on the menu area closes an open spring menu; returning false lets the touch
		// continue.
		relativelayout_menu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GenUtil.print("touch", event.getAction()+"");
				if(buttonopen){
					imageViewRB.performClick();
					
				}
				return false;
			}
		});
		Interpretation = (ImageView) findViewById(R.id.Interpretation);
		tosmall = (Button) findViewById(R.id.tosmall);
		playradio_name= (TextView) findViewById(R.id.playradio_name);
		playradio_time= (TextView) findViewById(R.id.playradio_time);
		for_daoyouyuying = (LinearLayout) findViewById(R.id.for_daoyouyuying);
		forrangeplay = (Button) findViewById(R.id.forrangeplay);
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		imageViewRB = (ImageView) findViewById(R.id.imageview_plus);
		imageViewRB.setOnClickListener(this);			
		menusitems = (ViewGroup) findViewById(R.id.menus_wrapper);
		// Each spring menu child gets a launcher for its index: 0 note, 1 camera, 2 recording.
		for (int i = 0; i < menusitems.getChildCount(); i++) {
			menusitems.getChildAt(i).setOnClickListener(new SpringMenuLauncher(i));
			menusitems.getChildAt(i).setClickable(false);
		}
		
		
		
		
		menu_route = (ImageButton) findViewById(R.id.menu_route);
		menu_route.setOnClickListener(onclicklistener);
		
		ib_setselect = (ImageButton) findViewById(R.id.ib_setselect);
		ib_setselect.setOnClickListener(onclicklistener);
		
		foredit = (ImageButton) findViewById(R.id.foredit);
		foredit.setOnClickListener(onclicklistener);
		menu_web_set=(ImageButton) findViewById(R.id.menu_web_set);
		menu_web_set.setOnClickListener(onclicklistener);
		
		
		btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);
		SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
		mSpotTypeClass.resetallwebckeckstatiu();
		
		
		inittyselsct();
		
		// Spot types whose attraction flag is between 0 and 99 are preselected and reported to
		// GlobalParam as selected.
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		for (int i = 0; i <	mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
			if (mSpotindex.getAttractionflag()>=0&&mSpotindex.getAttractionflag()<=99) {	
				for (int m = 0; m < webtypeselectlist.size(); m++) {
					if (webtypeselectlist.get(m).getId()==mSpotindex.getId()) {
						webtypeselectlist.get(m).setChecked(true);
						GlobalParam.spotTypeSelected(webtypeselectlist.get(m), true);
					}
				}
			}
			
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		scrwidth = metric.widthPixels;
		GlobalParam mGlobalParam=GlobalParam.getInstance();  
		places = mGlobalParam.getSpotPlaces(GlobalParam.ALL_SPOTS);
		
		GenUtil.print("得到的所有的大小是多少：", places.size()+"");
		mAsyncWebView = (AsyncWebView) findViewById(R.id.webview);
		
        contentWebView = getWebView();
		mAsyncWebView.addSubView(contentWebView);
		
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});
		
		// 网络状态变化
		mNetworkStateReceiver = new NetworkStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
		
		registerBoradcastReceiver();
		imageViewRB.setVisibility(View.GONE);
		
		tosmall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Interpretation.setVisibility(View.VISIBLE);
				for_daoyouyuying.setVisibility(View.GONE);
				Interpretationopen();
			}
		});
		
		Interpretation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Interpretationclose();
				Interpretation.setVisibility(View.GONE);
				for_daoyouyuying.setVisibility(View.VISIBLE);
			}
		});
		
		webviewLoad();
		lastLocationTimer = DateUtil.getMillis();//赋初值
		
		
		
		btn_rg_play = (Button) findViewById(R.id.btn_rg_play);
		mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view);
		
		// Toggles the spot audio: resumes from the saved percentage if the record dialog paused
		// it, otherwise starts from 0; stopping resets the ring and tells the page.
		btn_rg_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatetimer();
				if (!topaudioplay) {
					play_audiotime.setText("00:00");
					if (playtoppause) {
						TourWebAppInterface.spotAudioPlay(topplayedid,true,TourWebAppInterface.getPercentage());
						playtoppause = false;
					} else {
						TourWebAppInterface.spotAudioPlay(topplayedid,true,0.0f);
					}
					btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
					topaudioplay = true;
					updateSeekBar();
					autoPlayChange(topplayedid);
				}else {
					TourWebAppInterface.spotAudioPlay(topplayedid,false,0.0f);
					btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					topaudioplay = false;
					mHandler.removeCallbacks(mUpdateSeekBar);
					play_audiotime.setText(playtotaltime);
					mTasksView.setProgress(0);
					if(contentWebView!=null){
						contentWebView.loadUrl("javascript:autoPlayStop('"+escapeJsString(topplayedid)+"')");
					}
					
				}	
			}
		});
				
		
		play_spotname = (MoveTextView) findViewById(R.id.play_spotname);
		play_spotname_ready=(MoveTextView) findViewById(R.id.play_spotname_ready);
		bt_left = (LinearLayout) findViewById(R.id.bt_left);
		play_spotdistance = (TextView) findViewById(R.id.play_spotdistance);
		play_audiotime = (TextView) findViewById(R.id.play_audiotime);
		bt_center = (LinearLayout) findViewById(R.id.bt_center);
		mainone = (LinearLayout) findViewById(R.id.mainone);
		mscrollview = (ScrollView) findViewById(R.id.scrollview);
		mainview = (CustomView) findViewById(R.id.mainview);
		
		v_view = (AdvViewSM)findViewById(R.id.v_view);
		v_view.initMe(this.getResources().getDimensionPixelSize(
				R.dimen.guidscener), this.getResources()
				.getDimensionPixelSize(R.dimen.guidscener));
		
		mLargeViewPager = (ViewPager) findViewById(R.id.vppic);
		mLargeIndicator = (IconPageIndicator) findViewById(R.id.page_indicator_other);
		play_spottext = (TextView) findViewById(R.id.play_spottext);
		arrow_takeicon = (Button) findViewById(R.id.arrow_takeicon);
		arrow_setback = (Button) findViewById(R.id.arrow_setback);
		line = (LinearLayout) findViewById(R.id.line);
		
		view_mask = findViewById(R.id.view_mask);
		view_mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpen){
					onRopeClick();
				}
			}
		});
		mainview.setOnStatusListener(new CustomView.onStatusListener() {
			@Override
			public void onShow() {
				view_mask.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onDismiss() {
				view_mask.setVisibility(View.GONE);
			}
		});
		// A tap on the spot text, with under 100 px of horizontal movement, closes an open
		// curtain; down and up are consumed, other actions are not.
		play_spottext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updatetimer();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					updatetimer();
					downX = (int) event.getX(); // 获取点击事件的坐标
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = (int) event.getX();
					//计算x轴上滑动的距离
					if (Math.abs(upX-downX)<=100) {
						if (isOpen) {
							onRopeClick();
						}
					}
				} else {
					return false;
				}
				return true;
			}
		});
		
		arrow_takeicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			onRopeClick();			
			}
		});
		
		
		arrow_setback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 	mainview.setVisibility(View.INVISIBLE);
				topvisable = false;
				showtop_spotdisplay.startAnimation(animHidetop);
				showtop_spotdisplay.setVisibility(View.GONE);
				btn_rg_play.setClickable(false);
				play_spotname.mStopMarquee = true;
				play_spotname_ready.mStopMarquee = true;
			}
		});
		

		
		
		// Applies the compass angle from the sensor to whichever panel is visible, the
		// direction-only panel first.
		handlerv_view = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(!isFinishing()){
				int fAngle = msg.what;
				if(onlyshowadvvisable){
					onv_view.setAngle(fAngle);
					onv_view.invalidate();
				}else if (topvisable) {
					v_view.setAngle(fAngle);
					v_view.invalidate();
				}
				
				}
			}
		};
		
		// Fixed pixel amounts and the status bar are subtracted from the screen height; e.g. 1920
		// px with a 72 px status bar gives 1920-48-115-10-72 = 1675.
		mview_height = metric.heightPixels - 48 - 115 - 10 -DefinitionAdv.getStatusBarHeight(MyApp.getInstance());
		GenUtil.print(TAG, "mview_height:" + showtop_spotdisplay.getHeight());
		

		//滚动的高度
		childCount = mainview.getChildCount();
		childone = mainview.getChildAt(0);
		childtwo = mainview.getChildAt(1);
		// Height is read after layout and the curtain is scrolled to it, so the panel starts
		// closed.
		mscrollview.post(new Runnable() {
			
			@Override
			public void run() {
				curtainHeigh = mscrollview.getHeight();
				GenUtil.print(TAG, "curtainHeigh= " + curtainHeigh);
				mainview.scrollTo(0, curtainHeigh);
			}
		});
		// Drag handle for the curtain; the down event returns true so moves and the release are
		// delivered here.
		arrow_takeicon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updatetimer();
				if (!isMove) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downY = (int) event.getRawY();
						int diff = downY - (int)event.getX();
						return true;
					case MotionEvent.ACTION_UP:
						upY = (int) event.getRawY();
						//计算y轴上滑动的距离
						if (Math.abs(upY-downY)<10) {
							onRopeClick();
							break;
						}
						if (downY > upY) { //上拉关闭
							if (isOpen) {
								if (Math.abs(scrollY) > curtainHeigh / 2) {
									mainview.startMoveAnim(mainview.getScrollY(),curtainHeigh - mainview.getScrollY(), upDuration);
									isOpen = false;
									setbtnstatiu(isOpen);
								} else {
									mainview.startMoveAnim(mainview.getScrollY(),-mainview.getScrollY(),upDuration);
									isOpen = true;
									setbtnstatiu(isOpen);
								}
							}
						} else if (downY < upY) {//下拉打开
							if (scrollY > curtainHeigh / 2) {
								mainview.startMoveAnim(mainview.getScrollY(),-mainview.getScrollY(),upDuration);
								isOpen = true;
								setbtnstatiu(isOpen);
							} else {
								mainview.startMoveAnim(mainview.getScrollY(),curtainHeigh - mainview.getScrollY(), upDuration);
								isOpen = false;
								setbtnstatiu(isOpen);
							}
						}
						mainview.changed(isOpen);
					break;
					// While dragging the curtain follows the finger: upward only when open,
					// downward only when closed and within curtainHeigh.
					case MotionEvent.ACTION_MOVE:
						moveY = (int) event.getRawY();
						scrollY = moveY - downY; //獲取滑動的距離
						if (scrollY < 0) {
							if (isOpen&&Math.abs(scrollY)<=mscrollview.getBottom()-0) {
								mainview.scrollTo(0, -scrollY);
							}
						} else {
							if (!isOpen && scrollY <= curtainHeigh) {
								mainview.scrollTo(0, curtainHeigh-scrollY );
							}
						}
						break;
					default:
						break;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * open or close the curtain
	 */
	public void onRopeClick() {
		// startMoveAnim takes a start offset and a distance, as the drag code shows; open runs
		// from 0 by curtainHeigh to close, closed runs from curtainHeigh by -curtainHeigh to open.
		GenUtil.print(TAG, "isOpen:" + isOpen);
		if (isOpen) {
			mainview.startMoveAnim(0, curtainHeigh, upDuration);
		}else{
			mainview.startMoveAnim(curtainHeigh, -curtainHeigh, downDuration);
		}
		isOpen = !isOpen;
		setbtnstatiu(isOpen);
		mainview.changed(isOpen);
	}
	
	/**
	 * record the time of the last user interaction
	 */
	private void updatetimer(){  //更新时间
		// Every interaction with the panel calls this, restarting the idle time that CHECKGPS
		// measures.
		lastUserTouchTimer=DateUtil.getMillis();
	}
	
	/**
	 * Open hides the back arrow and divider and labels the handle to fold; closed does the
	 * reverse.
	 */
	public void setbtnstatiu(boolean status) {
		if (status) {
			line.setVisibility(View.GONE);
			arrow_setback.setVisibility(View.GONE);
			arrow_takeicon.setText(getResources().getString(R.string.putaway));
		}else {
			arrow_setback.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			arrow_takeicon.setText(getResources().getString(R.string.moretxt));
		}
	}
	
	
	/**
	 * Refreshes the panel for a spot whose playback started elsewhere: name, play background, and
	 * the time label, 00:00 under TTS or the file duration otherwise.
	 */
	public void toplayreset(final SpotPlace mSpotPlaces){
		
		mSpotPlace=mSpotPlaces;
		btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		play_spotname.post(new Runnable() {
			
			@Override
			public void run() {
				DisplayMetrics metrice = new DisplayMetrics();
				Display localDisplay = getWindowManager().getDefaultDisplay();
				localDisplay.getMetrics(metrice);
				float density = metrice.density;
				play_spotname.setText(mSpotPlace.getName(), play_spotname.getWidth(), (int)(50*density/2));
			}
		});
		
		

		if (mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {
			if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
				play_audiotime.setText("00:00");
			} else {
				audiodirection = AudioUtil.getAudioDuration(mSpotPlace.getSpotAudioPath());
				playtotaltime =AudioUtil.getDurationFormat(audiodirection);
				play_audiotime.setText(playtotaltime);
			}
			play_audiotime.setTextColor(getResources().getColor(R.color.transparent)); 
		}
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();

		switch (vid) {
		case R.id.imageview_plus:
			showLinearMenus();
			break;
		default:
			break;
		}

	}

    /**
     * Each menu item closes the spring menu and opens its feature; the camera intent may be null,
     * in which case nothing is started.
     */
    private class SpringMenuLauncher implements View.OnClickListener{
    	
    	private int position;
    	
    	private SpringMenuLauncher(int pos){
    		position = pos;
    	}
		@Override
		public void onClick(View v) {
			if(position == 0){
				showLinearMenus() ;
				Intent intent = new Intent(NewGuidMapActivity.this,NoteAddTraceAction.class);
				startActivityForResult(intent, NOTE_REQUESTONE);
			}else if(position == 1){
				myCameraLib= new CameraLib();
				Intent intent = myCameraLib.startCameraIntent(NewGuidMapActivity.this);
				if (intent!=null) {
					startActivityForResult(intent, CAMERA_REQUEST);
				}
				showLinearMenus();
			}else if(position == 2){
				showLinearMenus();
				dialogForRecord();
			}
		}
    	
    }

	AlertDialog choiceDialog;
	Dialog infoDialog;
	TextView onplay_distance;
	public Button forrangeplay;
	private void showLinearMenus(){
		// Posted so the button height is measured before the animation uses it; buttonopen flips
		// after each run.
		imageViewRB.post(new Runnable() {
			@Override
			public void run() {
				GenUtil.print(TAG, "buttonopen1490:" + buttonopen);
				if (!buttonopen) {
					imageViewRB.setVisibility(View.GONE);
					SpringAnimation.startEnlargeAnimations(menusitems,imageViewRB.getHeight(),true);
				} else {
					imageViewRB.setVisibility(View.VISIBLE);
					SpringAnimation.startShrinkAnimations(menusitems,imageViewRB.getHeight());
				}
				buttonopen = !buttonopen;	
			}
		});
	}

	
	private ViewGroup menusitems;
	
	int spottype=1;
	ArrayList<String> routeListTitle = new ArrayList<String>();
	ImageButton menu_route;
	ListView listview;
	GridView gridview;
	PhotoWallAdapter adapter;

	private void initRouteList(){
		// routeList is then replaced by GlobalParam's route list.
		routeList.clear();
		routeListTitle.clear();
		
		routeList = GlobalParam.getRouteListNew();
	}
	private boolean buttonopen = false;
	private void select_setdialog(final ArrayList<String> setNames) {
		// Positions above 1 are shifted up by one outside debug mode to undo the removed item, so
		// tapping index 2 there opens the type dialog (3). Position 4 finds today's last trace
		// entry in the overall list by its "TextTitleTag" and opens the footprint screen at that
		// index, or shows NOFOOTLINE when none exists.
		if (!isFinishing()) {
			View view = LayoutInflater.from(MyApp.getInstance().getApplicationContext()).inflate(R.layout.linelistchoice, null);
			listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
			ListviewAdapterforset adapters = new ListviewAdapterforset(MyApp.getInstance().getApplicationContext(), setNames);
			listview.setAdapter(adapters);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					dlgs.dismiss();
					if (!DefinitionAdv.bDebug&&position>1) {
						position++;
					}
					if (position == 0) {
						menu_route.performClick();
						
						

					} else if (position == 1) {
						
						menu_web_set.performClick();
					
					
					} else if (position == 2) {
						
						foredit.performClick();
						
					} else if (position == 3) {
						
						typeselectdialog(webtypeselectlist);
						
					}else if (position==4) {
						TraceDay mTraceDay = TraceCollection.getInstance().getTraceInfoForDay(System.currentTimeMillis());
						List<ContentValues> listVal=mTraceDay.getContentValues();
	
						if (listVal.size()>=1) {
							
							ContentValues mContentValues=listVal.get(listVal.size()-1);
							List<ContentValues> listAllVal=TraceCollection.getInstance().getContentValues();
							String myTag=mContentValues.getAsString("TextTitleTag");
							int index=-1;
							for (int i = 0; i < listAllVal.size(); i++) {
								String titleTag=listAllVal.get(i).getAsString("TextTitleTag");
								if (myTag.equalsIgnoreCase(titleTag)) {
									index=i;
									break;
								}
							}
							
							if (index!=-1) {
								Intent intent =new Intent(NewGuidMapActivity.this, ShowFootPrint.class);
								Bundle bundle =new Bundle();
								bundle.putInt("poi",index);
								bundle.putString("linename",mTraceDay.getDayTitle());
								intent.putExtras(bundle);
								startActivity(intent);
								startActivityAnimation();
							}else {
								sendMessage(NOFOOTLINE);
							}
						}else {
							sendMessage(NOFOOTLINE);
						}
					}
				}
			});
			
	      
		    if (GlobalParam.getInstance().getLastTourLineIndex() == -1) {
		    	selectedlinpoint = setNames.size();
			}else {
				selectedlinpoint = GlobalParam.getInstance().getLastTourLineIndex();
			}
			
		    dlgs = new AlertDialog.Builder(this, R.style.dialog).create();
			dlgs.setCanceledOnTouchOutside(true);
			dlgs.show();
			
			WindowManager.LayoutParams  localLayoutParams =dlgs.getWindow().getAttributes();
			
			DisplayMetrics metrice = new DisplayMetrics();
			Display localDisplay = getWindowManager().getDefaultDisplay();
			localDisplay.getMetrics(metrice);
			int w=metrice.widthPixels;
			int h=metrice.heightPixels;
			float density = metrice.density;
			Window dialogWindow = dlgs.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Places the dialog under the settings button: with width 1080, a 96 px button and
			// density 3, x is 540-48-210-12 = 270. For y, size*41/2 uses integer division first,
			// so 4 items give 82, times density/2 gives 123, then the bar and status heights are
			// added and half the screen height subtracted.
			lp.x=(int) (w/2-ib_setselect.getWidth()/2-140*density/2-8*density/2);
			lp.y=(int) (btn_layout_top.getHeight()+getStatusBarHeight(MyApp.getInstance())+ 
					setNames.size()*41/2*density/2-h/2); 
			dialogWindow.setAttributes(lp);
			dlgs.addContentView(view, localLayoutParams);

		}

	}
	
	
	/**所有的类型的集合*/
	ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();
	ArrayList<String> setlistname= new ArrayList<String>();
	
	/**
	 * collect the spot types selectable on the web map into webtypeselectlist,
	 * skipping attraction flags from 200 to 299
	 */
	private void inittyselsct(){
		webtypeselectlist.clear();
		ArrayList<Spotindex> spotTypes=SpotIndexForTypeSeriable.getInstance().getSpotIndexs(true);
		for (int i = 0; i < spotTypes.size(); i++) {
			Spotindex mSpotindex=spotTypes.get(i);
			if (mSpotindex.getAttractionflag()<200||mSpotindex.getAttractionflag()>=300) {
				webtypeselectlist.add(mSpotindex);
			} 
		}
	}

	/**
	 * show the spot type selection dialog
	 * @param mspotindex
	 */
	private void typeselectdialog(final ArrayList<Spotindex> mspotindex){
		if(!isFinishing()){
		// A tap reads the type's flag from the "cheselected" preferences, keyed by the type id,
		// and passes the opposite state to GlobalParam.spotTypeSelected, then tells the page to
		// refresh its markers.
		View view = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.web_type_select, null);
		gridview = (GridView) view.findViewById(R.id.gd_spots);
        adapter=new PhotoWallAdapter(this,gridview);
        gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SharedPreferences preferences= MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
				Spotindex mSpotindex=webtypeselectlist.get(position);
				boolean status;
				if (preferences.getBoolean(mSpotindex.getId()+"", false)) {
					status=false;
					GlobalParam.spotTypeSelected(webtypeselectlist.get(position), false);
				}else {
					status=true;
					GlobalParam.spotTypeSelected(webtypeselectlist.get(position), true);
				}
				webtypeselectlist.get(position).setChecked(status);
				contentWebView.loadUrl("javascript:spotTypeChange()");
				adapter.notifyDataSetChanged();
			}
		});
		
		dlgs = new AlertDialog.Builder(this).create();
		dlgs.setCanceledOnTouchOutside(true);
		dlgs.show();
		WindowManager.LayoutParams  localLayoutParams =dlgs.getWindow().getAttributes(); 
		Window dialogWindow = dlgs.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x=0 ;
		lp.y=0 ;
		dialogWindow.setAttributes(lp);
		dlgs.addContentView(view, localLayoutParams);
		}
	}

	/**
	 * Shows plain strings; getItem returns the position rather than the string.
	 */
	public class ListviewAdapterforset extends BaseAdapter {
		private Context context;
		ArrayList<String> routeList;

		public ListviewAdapterforset(Context context, ArrayList<String> routeList) {
			this.context = context;
			this.routeList = routeList;
		}

		@Override
		public int getCount() {
			return routeList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null && routeList.size() != 0) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);

				viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
				viewHolder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String info = routeList.get(position);

			viewHolder.itemText.setText(info);
			viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
			
			return convertView;
		}

		public class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}
	}

	
	/**
	 * Copies webtypeselectlist when built, so later changes to that list do not reach an existing
	 * adapter. Each icon view is tagged with its file path so showImage can find it with
	 * findViewWithTag; getView only uses cached bitmaps.
	 */
	public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		private final GridView mGridView;
		private final Context context;
		ArrayList<Spotindex> listSpot;
		final String Pb_Marker = "pb";
		final String Tv_Marker = "tv";
		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		private boolean isFirstEnter = true;
		final ImageDownLoader mImageDownLoader;
		AnimationDrawable animationDrawable;
		public PhotoWallAdapter(Context context, GridView mGridView) {

			this.context = context;
			this.mGridView = mGridView;
			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();	
			listSpot = new ArrayList<Spotindex>();
			listSpot.clear();
			listSpot.addAll(webtypeselectlist);			

			mGridView.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return listSpot.size();
		}

		@Override
		public Object getItem(int position) {
			return listSpot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.type_web_select, parent, false);
				holder = new ViewHolder();
				holder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
				holder.type_text = (TextView) convertView.findViewById(R.id.type_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Spotindex info = listSpot.get(position);
			String path=" ";
			SharedPreferences preferences= MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
			if (preferences.getBoolean(info.getId()+"", false)) {
				 path = DefinitionAdv.getMainResourcefolder()+"/"+info.getSpot_icon_web_select();
				 holder.type_text.setTextColor(getResources().getColor(R.color.transparent));
			}else {
				 path = DefinitionAdv.getMainResourcefolder()+"/"+info.getSpot_icon_web();
				 holder.type_text.setTextColor(getResources().getColor(R.color.huise));
			}
			holder.type_icon.setTag(path);
			holder.type_text.setText(info.getName());
			holder.type_icon.setImageBitmap(null);
			if (new File(path).exists()) {
				Bitmap  bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
				if (bitmap != null) {
					holder.type_icon.setImageBitmap(bitmap);
				}
			}
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;

			// The first scroll callback with visible items loads their icons once; after that
			// icons load only when scrolling stops.
			if (isFirstEnter && visibleItemCount > 0) {
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				showImage(mFirstVisibleItem, mVisibleItemCount);
			}
		}

		private void showImage(int firstVisibleItem, int visibleItemCount) {
			Bitmap bitmap = null;
			String path = "";
			// The path is rebuilt the same way as in getView so the tag lookup matches; a bitmap
			// is cached only after a miss.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				Spotindex info = listSpot.get(i);			
				SharedPreferences preferences= MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
				if (preferences.getBoolean(info.getId()+"", false)) {
					path = DefinitionAdv.getMainResourcefolder()+"/"+info.getSpot_icon_web_select();
				}else {
					path = DefinitionAdv.getMainResourcefolder()+"/"+info.getSpot_icon_web();
				}
				ImageView mImageView =	(ImageView) mGridView.findViewWithTag(path);	
				mImageView.setImageBitmap(null);	
				bitmap = mImageDownLoader.showCacheBitmap(path);
				if (bitmap == null) {
					if (FileUtil.fileExist(path)) {
						bitmap = mImageDownLoader.showCacheBitmap(path);
					}
					mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
					if (mImageView != null && bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					} 
				} else {
					mImageView.setImageBitmap(bitmap);
				}
			}
		}
		
		public final class ViewHolder {
			ImageView type_icon;
			TextView type_text;
		}
	}

	private void selectline(final List<Route> routes) {
		// Strips any earlier check mark and trailing space from each route name and appends a
		// check mark to the current line and a space to the rest, so repeated opens do not stack
		// marks: "Route A√" becomes "Route A" and then "Route A√" if still selected.
		lastTourLine =GlobalParam.getInstance().getLastTourLineIndex();
		if (!isFinishing()) {
			
		View view = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.linelistchoice, null);
		listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
		
		String strChar = "√";
		String strCharEmpty = " ";
		for(int i=0; i< routes.size(); i++){
			String name = routes.get(i).getName().replace(strChar, "");
			if (name.endsWith(strCharEmpty)) {
				name = name.substring(0, name.length() - 1);
			}
			if( i==lastTourLine ) {
				name += strChar;
			} else{
				name += strCharEmpty;
			}
			routes.get(i).setName(name);
		}
		adapters = new ListviewAdapter(MyApp.getInstance(), routes);		
		listview.setAdapter(adapters);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Tapping the current line only closes the dialog. The extra last row stores -1
				// for no line; the choice is saved, and the page resets its tour line only when
				// the stored index actually changed.
				if (position != lastTourLine) {
					boolean isReset;
					
					isReset = GlobalParam.getInstance().getLastTourLineIndex() != position;
					
					if(position == routeList.size() ){ //无
						GlobalParam.getInstance().setLastTourLineIndex( -1);
					}else{
						GlobalParam.getInstance().setLastTourLineIndex(position);
					}
					GlobalParam.getInstance().SaveObjectData();
					
					if (isReset && contentWebView != null) {
						contentWebView.loadUrl("javascript:resetTourLineForApp(false)");
					}
					
					lastTourLine = position;
					adapters.notifyDataSetChanged();
				}
				dlgs.dismiss();
			}
		});

		if (GlobalParam.getInstance().getLastTourLineIndex() == -1) {
			selectedlinpoint = routes.size();
		}else {
			selectedlinpoint = GlobalParam.getInstance().getLastTourLineIndex();
		}
		dlgs = new AlertDialog.Builder(this).create();
		dlgs.setCanceledOnTouchOutside(true);
		dlgs.show();
		
		WindowManager.LayoutParams  localLayoutParams =dlgs.getWindow().getAttributes(); 
		Window dialogWindow = dlgs.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dlgs.addContentView(view, localLayoutParams);
		
		}
	}
	/**
	 * Reads the status bar dimension through reflection on the internal resource class; any
	 * failure returns 0.
	 */
	public static  int getStatusBarHeight(Context context) {  
        int statusBarHeight = 0;  
        try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
            statusBarHeight = context.getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {
            e1.printStackTrace();  
        }  
        return statusBarHeight;  
    }  

	/**
	 * All four animations run 1500 ms and keep their final frame after ending.
	 */
	private void initAnim() {
		animShow = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		animShow.setDuration(1500);
		animShow.setFillAfter(true);
		animHide = AnimationUtils.loadAnimation(this, R.anim.anim_out);
		animHide.setDuration(1500);
		animHide.setFillAfter(true);
		animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		animShowtop.setDuration(1500);
		animShowtop.setFillAfter(true);
		animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
		animHidetop.setDuration(1500);
		animHidetop.setFillAfter(true);
	}
	/**
	 * show the top spot panel, or reset its playback state
	 */
	private void TopSPotDisplayStatusChange(boolean status){ 
		// true reveals the panel; false does not hide it but returns it to stopped, with play
		// icon, empty ring, total time and the progress loop removed.
		updatetimer();
		if (status) { 
			topvisable = true;
			showtop_spotdisplay.startAnimation(animShowtop);
			showtop_spotdisplay.setVisibility(View.VISIBLE);
			btn_rg_play.setClickable(true);
			mainview.setVisibility(View.VISIBLE);
		} else { 	 
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
			mTasksView.setProgress(0);
			play_audiotime.setText(playtotaltime);
			topaudioplay = false;
			mHandler.removeCallbacks(mUpdateSeekBar);
		}
	}
	
	
	private void jsLoadFinish(int timer) {
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(timer);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}
	
	
	
	ListviewAdapter adapters;
	
	int lastTourLine=-1;
	
	@Override
	protected void onDestroy() {
		GlobalParam.deleteTourFilterMarker();
		
		unregisterReceiver(mNetworkStateReceiver);
		LocalLocationService.ClearCacheForWebView(contentWebView);
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timers.cancel();
		mHandler.removeCallbacks(mUpdateSeekBar);
		
		try{
			if(mMediaRecorder != null){
				mMediaRecorder.stop();
				mMediaRecorder.release();			
				mMediaRecorder=null;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	
	private void createSelectDialog(){
		// The chosen screen returns with ADDSPOTMAP_REQUEST, handled in onActivityResult.
		choiceDialog = new AlertDialog.Builder(this).create();
        choiceDialog.show();
		Window  localWindow = choiceDialog.getWindow();
		localWindow.setContentView(R.layout.dialogforselect);
		choiceDialog.getWindow( ).clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button gotoaddnew=(Button) localWindow.findViewById(R.id.gotoaddnew);
		gotoaddnew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewGuidMapActivity.this, AddNewSpotActivity.class);
				startActivityForResult(intent, ADDSPOTMAP_REQUEST);
				
				choiceDialog.cancel();
			}
		});
		Button cancle = (Button) localWindow.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceDialog.cancel();
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 102:
			// After the settings screen, GPS on closes the dialog; otherwise the scene-area guard
			// is cleared so the question can be asked again.
			if (GeoUtils.gpsIsOpen(this)) {
				dismissInfoDialog();
				break;
			}
			isOpenGpsDlgInSceneArea = false;
			foropengps();
			break;
		case CAMERA_REQUEST: {
			// The photo is scaled into a 1440 by 1440 box, saved to the temp file and recycled;
			// the note screen receives that path and the original file's modification time as
			// "picId".
			if(resultCode == RESULT_OK && myCameraLib != null){
				myCameraLib.onCameraIntentResult(this, resultCode, data);
				
				Bitmap photo = CameraLib.zoomBitmapForUri(
						myCameraLib.photoUri, 
						myCameraLib.rotateXDegrees, 
						1440, 
						1440,
						DefinitionAdv.iFootStepMin);
				
				String tmpsavepath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.SUMMERPALACE_CAMERA_TMP; 
				
				if(photo != null){
					CameraLib.savaBitmap(tmpsavepath, photo);
					photo.recycle();
					
					Intent intent = new Intent(this,CarmaAddTraceAction.class);
					Bundle bundle = new Bundle();
					bundle.putString("picpath", tmpsavepath);
					bundle.putLong("picId", new File(myCameraLib.photoUri.getPath()).lastModified());
					intent.putExtras(bundle);
					startActivityForResult(intent, CAMERA_REQUESTONE);
				}else{
					Toast.makeText(NewGuidMapActivity.this,getResources().getString(R.string.takephotofail), Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		}
		case RECORD_REQUEST: {
			// Same steps as recordsave for a file named in "rec_file".
			if(RECORD_RETURN == resultCode){
				String strRecfile = data.getStringExtra("rec_file");
				File fRec = new File(strRecfile);
				if( fRec.exists() ) {
					//为录音添加轨迹
					long tmpTimer = fRec.lastModified();
					String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() + tmpTimer + ".amr";
					try {
						FileUtil.copyFile(strRecfile, strCurRecorderFileDest);
					} catch (Exception e1) {
						
					}
					TraceAction actions = new TraceAction(); 
					actions.setType(TraceAction.TYPE_RECORD);//为录音
					actions.setTimeStamp(tmpTimer);
					addFootAction(actions);
				}
				
			}
			break;
		}
		case NOTE_REQUESTONE: {
			if (NOTE_REQUESTONE_RETURN == resultCode) {
				TraceAction actions = (TraceAction)data.getSerializableExtra("action");
				addFootAction(actions);
			}
			break;
		}
		case CAMERA_REQUESTONE: {
			if (CAMERA_REQUESTONE_RETURN==resultCode) {
				TraceAction actions = (TraceAction)data.getSerializableExtra("action");
				boolean dialogshowed=data.getBooleanExtra("dialogshowed", false);
				// If the note screen showed a dialog while spot audio played, the panel is reset
				// to stopped.
				if (dialogshowed) {
					if (topaudioplay) {
					TopSPotDisplayStatusChange(false);
					}
				}
				if (actions!=null)
				addFootAction(actions);
			}
			break;	
		}
		case NEWSPOTMAP_REQUEST: {
			// The result code SPOT_LIST_REQUEST carries a spot id in "result"; after a 1 s delay
			// the spot opens as if its marker was clicked and is highlighted on the page.
			if (SPOT_LIST_REQUEST == resultCode) {
				String result_value = data.getStringExtra("result");
				SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(result_value);
				if (mSpotPlace != null) {
					currentClickMarkerId = mSpotPlace.getFoldername();
					handler.postDelayed(new Runnable() {				
						@Override
						public void run() {
							markerClick();
							sendMessage(SPOT_LIST_REQUEST);
						}
					},MIN_INTERVAL_TIME);
				}
			}
			break;
		}
		case JUSTSPOTEDIT_REQUEST: {
			// The spot's type is marked checked so the edited or new spot is listed as shown, then
			// its JSON is passed to the page.
			if (JUSTSPOTEDIT_RETURN == resultCode) {
				Bundle b = data.getExtras();
				String jsondata = b.getString("jsondata");
				int type=b.getInt("type");
				for (int m = 0; m < webtypeselectlist.size(); m++) {
					if (webtypeselectlist.get(m).getId()==type) {
						webtypeselectlist.get(m).setChecked(true);
					}
				}
				changeSpotPoint(jsondata);
				Toast.makeText(this, getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case ADDSPOTMAP_REQUEST: {
			if (ADDSPOTMAP_RETURN == resultCode) {
				//新添景点
				Bundle b = data.getExtras();
				String jsondata = b.getString("jsondata");
				int type=b.getInt("type");
				for (int m = 0; m < webtypeselectlist.size(); m++) {
					if (webtypeselectlist.get(m).getId()==type) {
						webtypeselectlist.get(m).setChecked(true);
					}
				}
				changeSpotPoint(jsondata); 
			}
			break;
		}
		case ADDSPOTSELECT_REQUEST: {
			// Opens the edit screen for the returned spot's folder name; its result comes back as
			// JUSTSPOTEDIT_REQUEST.
			if (ADDSPOTSELECT_RETURN == resultCode) {
				GenUtil.print("json", "haha");
				Bundle b = data.getExtras();
				SpotPlace sp = null;
				if (b != null) {
					sp = (SpotPlace) b.getSerializable("spot");
					GenUtil.print("json", "sp = " + sp.getJson());
				}
				Intent intent = new Intent(this, AddNewSpotForJustActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("spotId", sp.getFoldername());
				intent.putExtras(bundle);
				startActivityForResult(intent, JUSTSPOTEDIT_REQUEST);
			}
			break;
		}
		default:
			break;
		}
	}
	
	
	private void changeSelectSpotPoint() {
		if (contentWebView != null) {
			contentWebView.loadUrl("javascript:getSelectPoi()");
		}
	}
	
	/**
	 * JSON is escaped so quotes in it cannot close the argument; changeTracePoint does the same.
	 */
	private void changeSpotPoint(final String pointJson) {
		if (contentWebView != null) {
			contentWebView.loadUrl("javascript:changeSpotPoint('" + escapeJsString(pointJson) + "')");
		}
	}

	private void changeTracePoint(final String pointJson) {
		if (contentWebView != null) {
			contentWebView.loadUrl("javascript:changeTracePoint('" + escapeJsString(pointJson) + "')");
		}
	}

	/**
	 * 判断位置信息是否有效
	 * @return
	 */
	private boolean isLocation()
	{
		// Types 1 and 2 count as valid; gpsLocationOk sets type 2.
		GlobalParam gp = GlobalParam.getInstance();
		if(gp.getLastLocationType() == 1 || gp.getLastLocationType() == 2)
		{
			return true;
		}
		return false;
	}
	
	private void locationErrorTip()
	{
		Toast toast =  Toast.makeText(getApplicationContext(), "对不起，位置信息获取失败！", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	
	ListView listviewset;

	View view;
	/**
	 * Usable from timer and receiver threads; the handler runs the work on the main thread.
	 */
	private void sendMessage(int id) {
		Message msg = handler.obtainMessage();
		msg.what = id;
		handler.sendMessage(msg);
	}

	/**
	 * Posts to the WebView's thread so the sensor callback can call it directly.
	 */
	public static void SensorChange(final WebView webView, final float degree) {
		if (webView != null) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:SensorChange(" + degree + ")");
				}
			});
		}
	}

	/**
	 * Has one row more than the routes; the last row is the "no line" entry. The stored line, or
	 * the last row when it is -1, gets the highlight color.
	 */
	public class ListviewAdapter extends BaseAdapter {
		private Context context;
		List<Route> routeList;

		public ListviewAdapter(Context context, List<Route> routeList) {
			this.context = context;
			this.routeList = routeList;
			
		}


		@Override
		public int getCount() {
			return routeList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			GenUtil.print("list", "list.size():"  + routeList.size() + ";arg1:" + convertView);
			ViewHolder viewHolder = null;
			if (convertView == null && routeList.size() != 0) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);

				viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
				viewHolder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String info;
			
			if( position == routeList.size() ){
				info=getString(R.string.no_tab_tour_line_item);
				viewHolder.itemText.setText(info);
			}
			else
			{
				info = routeList.get(position).getName();

				viewHolder.itemText.setText(info);
			}
			
			viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_colorpress));

			if(GlobalParam.getInstance().getLastTourLineIndex() == position || 
					(GlobalParam.getInstance().getLastTourLineIndex() == -1 && position == routeList.size()) ){
				viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
			}
			
			return convertView;
		}
		public class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}
	}

	
	
	/**
	 * Only in play mode 1: the spot whose audio path matches url ignoring case fills the panel and
	 * shows as playing.
	 */
	@Override
	public void onStartOnlinePlay(String url) {
		if(RingPlayer.getShareRingPlayer().getPlayMode()==1){
			ArrayList<SpotPlace> places=GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
			for (int i = 0; i <places.size(); i++) {
				if (places.get(i).getSpotAudioPath().equalsIgnoreCase(url)){
				   toplayreset(places.get(i));
				   btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
				   topaudioplay=true;
				   return;
				}
			}
		}
	}
	
	
	@Override
	public void onStateChanged(int state) {
	
	}


	@Override
	public void onPauseEvent(String url, float percentage) {
	
	}


	/**
	 * Only for file playback; TTS stops are handled in onSpeakStop. It resets the spot panel, and
	 * if the record dialog was playing it resets that display too.
	 */
	@Override
	public void onOnlinePlayStop() {
		if (!MyApp.getInstance().getTtsServcie().IsTTSMode) {
			 if(topaudioplay){
					TopSPotDisplayStatusChange(false);
				 }
			 if( record_appear ){
				 if( playing ){
					playing=false;
					String time =OtherUtil.FormatDuration_re(record_mintag/1000);
					re_time.setText("00:00"+"/"+time);
					handler_timeprogress.removeCallbacks(runnableUi);
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					play_audiotime.setText(time);
				 }	
			 }
		}
	}
	
	
	@Override
	public void onError(int error) {
	
	}

	/**
	 * 1.改变状态
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onSpeakStop() {
		// TTS counterpart of onOnlinePlayStop, showing the total speech time instead of the
		// recording length.
		if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
			if (topaudioplay) {
				TopSPotDisplayStatusChange(false);
			}
			if (record_appear) {
				if (playing) {
					playing = false;
					String time = OtherUtil.FormatDuration_re(record_mintag / 1000);
					re_time.setText("00:00" + "/" + time);
					handler_timeprogress.removeCallbacks(runnableUi);
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					play_audiotime.setText(MyApp.getInstance().getTtsServcie().getDisplaySumPlayTimer());// 整个时间
				}
			}
		}
	}

	@Override
	public void onSpeakStart() {
		SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(
				MyApp.getInstance().getTtsServcie().spotId);
		if (mSpotPlace != null) {
			toplayreset(mSpotPlace);
			topaudioplay = true;
			btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onSpeakPause() {

	}

	@Override
	public void onSpeakResumed() {

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onSpeakProgress(int percent) {
		if (MyApp.getInstance().getTtsServcie().spotId
				.equalsIgnoreCase(topplayedid)) {
			mTasksView.setProgress(percent);
			play_audiotime
					.setText(MyApp.getInstance().getTtsServcie()
							.getDisplayPlayTimer());
		}
	}


	/**
	 * Splits the image list into pages of pageNum images; the page count rounds up, so 5 images at
	 * 2 per page give 3 pages, the last holding 1.
	 */
	class HomeDisplayFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter{

		private final int dataSize;
		private final ArrayList<String> adSource;
		private final int pageNum;
		private final int layoutId;

		public HomeDisplayFragmentAdapter(ArrayList<String> source, int num, int id) {
			super(getSupportFragmentManager());
			adSource = source;
			dataSize = source.size();
			pageNum = num;
			layoutId = id;
		}

		@Override
		public Fragment getItem(int position) {
			// For position 2 with 2 per page, realPos is 4 and remain 1. An existing local file is
			// used as both paths; otherwise the thumb path is used locally and for download.
			// Titles stay null, and paths are read from the static list, the same object passed as
			// the source.
			HomeDisplayFragment fragment =  new HomeDisplayFragment(mSpotPlace.getFoldername());
			Bundle args = new Bundle();
			args.putInt("layout_res", layoutId);

			int pageMaxNum = pageNum;
			int realPos = position * pageMaxNum;
			int remain = dataSize - realPos;
			if( remain >= pageMaxNum ){
				remain = pageMaxNum;
			}
			
			String[] downPaths = new String[remain];
			String[] localPaths = new String[remain];
			String[] titleArray = new String[remain];
					
			for(int i=realPos, j=0; i<realPos+remain; i++, j++){
				if(i<adSource.size())
				{
					if (new File(list.get(i)).exists()) {
						localPaths[j]=list.get(i);
						downPaths[j]=list.get(i);
					} else {						
						localPaths[j] = DefinitionAdv.SUMMERPALACE_PATH + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH
								+ list.get(i);
						
						downPaths[j] = DefinitionAdv.BASE_URL + DefinitionAdv.SUMMERPALACE_NAME 
								+ DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + list.get(i);
					}	
				}
			}
			args.putInt("key_start_index", realPos);
			args.putStringArray("key_local_paths", localPaths);
			args.putStringArray("key_down_paths", downPaths);
			args.putStringArray("key_title", titleArray);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return (dataSize / pageNum)
					+ (dataSize % pageNum == 0 ? 0 : 1);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so a new
			// spot's images replace the old ones.
			return POSITION_NONE;
		}

		@Override
		public int getIconResId(int index) {
			return R.drawable.circle_indicator_selector;
		}
		@Override
		public int getRealCount() {
			return (dataSize / pageNum)+ ( dataSize % pageNum==0 ?0:1);
		}
	}

	/**
	 * orders spots by ascending distance
	 */
	class Sort implements Comparator<SpotPlace> {
		/**
		 * Ascending by distance; two zero distances compare equal. With 120 and 80, 80 minus 120
		 * is negative, so the first spot is placed after the second.
		 */
		@Override
		public int compare(SpotPlace sp1, SpotPlace sp2) {
			int result = 0;
			if (sp1.getToDist() != 0 || sp2.getToDist() != 0) {
				float[] results1 = {sp1.getToDist()};
				float[] results2 = {sp2.getToDist()};
				if (results2[0] - results1[0] > 0.0f) {
					result = -1;
				} else if (results2[0] - results1[0] < 0.0f) {
					result = 1;
				}
			}
			return result;
		}
	}

	/**
	 * Only shows a toast when the network is down; the page is not reloaded.
	 */
	public class NetworkStateReceiver extends BroadcastReceiver {

		//处理网络状态变化；
		@Override
		public void onReceive(Context context, Intent intent) {
			int lastStatus = MyApp.getInstance().networkStatus;	
			
			//提示网络连接状态
			if(!MyApp.getInstance().getNetworkStatus()){
				Toast.makeText(NewGuidMapActivity.this.getApplicationContext(),
						R.string.txt_network_status_info,
						Toast.LENGTH_LONG ).show();					
			}
		}
    }

	private final class SensorListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events closer than 500 ms to the last handled one are dropped. A handled event
			// refreshes the distance labels and, when the heading changed, sends it to the page
			// and the arrow: a spot angle of 10 with the heading at 30 gives -20, wrapped to 340.
			tmpDegree = event.values[0];
			
			int iTimeDelay = 5*100;
			Date mCurrentTemp_date = new Date();
			long mCurrentTime = mCurrentTemp_date.getTime();
			long mLatTime = date.getTime();
			long mGapTime = mCurrentTime - mLatTime;
			if (mGapTime > iTimeDelay) {
				if (topvisable&&mSpotPlace!=null) {
					int  dis=mSpotPlace.getToDist();
					play_spotdistance.setText(OtherUtil.FormatDistance(dis));
				}
				
				if (onlyshowadvvisable&&mSpotPlace!=null) {
					int  dis=mSpotPlace.getToDist();
					onplay_distance.setText(OtherUtil.FormatDistance(dis));
				}
				
				if (tmpDegree != currentDegree) {
					currentDegree = tmpDegree;
					SensorChange(contentWebView, currentDegree);
					if(onlyshowadvvisable||topvisable){
						if (mSpotPlace != null) {
							float[] mValues=event.values;
							Message msg = new Message();
							int iAngle = LocalLocationService.directionAngle(mSpotPlace);
							GenUtil.print("NewGuidMapActivity", "sensorChanged north "+ event.values[0] + ", angle " + iAngle);
							iAngle -= mValues[0];
							if(iAngle < 0)
								iAngle += 360;
							msg.what = iAngle;
							handlerv_view.sendMessage(msg);	
						}
					}		
				}
				date = new Date();
			} 
		}
		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {

		}
	}
	
}
