/*
 * Runs the guide map screen on either an AMap MapView or a Google Maps fragment, chosen once in
 * onCreate. It also keeps a top play window for one spot, a compass arrow, bottom location tips
 * and a spring menu for notes, photos and voice recordings. Timer threads, the web-interface
 * broadcast receiver, location broadcasts and audio/TTS listeners feed the main-thread `handler`
 * through sendMessage, and fields such as currentClickMarkerId and currentPlayId are written just
 * before the matching message is sent. Map work goes through the AbstractMapLayout `mapLayout`,
 * built 400 ms after onResume if it is still null, so every use checks it for null. Note, photo
 * and recording results become TraceActions that addFootAction attaches to today's last trace line
 * and draws on the map.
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
import android.graphics.Paint;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.Spotindex;
import com.alnora.tiananmen.animaltwo.SpringAnimation;
import com.alnora.tiananmen.camera.CameraLib;
import com.alnora.tiananmen.dialog.CustomAlertDialog;
import com.alnora.tiananmen.floatwindow.FloatWindowService;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.map.utils.GeoUtils;
import com.alnora.tiananmen.happytour.utils.AudioUtil;
import com.alnora.tiananmen.happytour.utils.CompassTool;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.IconIndex;
import com.alnora.tiananmen.happytour.utils.OtherUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.RingPlayer.OnStateChangedListener;
import com.alnora.tiananmen.happytour.utils.Route;
import com.alnora.tiananmen.happytour.utils.SharedPrefUtil;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.image.RoundedImageView;
import com.alnora.tiananmen.map.AbstractMapLayout;
import com.alnora.tiananmen.map.GaodeMapLayout;
import com.alnora.tiananmen.map.GoogleMapLayout;
import com.alnora.tiananmen.map.IMapAction;
import com.alnora.tiananmen.map.MySupportMapFragment;
import com.alnora.tiananmen.service.GenLocation;
import com.alnora.tiananmen.service.GeoCoordinate;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.GpsTestRunnable;
import com.alnora.tiananmen.service.LocalLocationService;
import com.alnora.tiananmen.service.Rectangle;
import com.alnora.tiananmen.service.TourWebAppInterface;
import com.alnora.tiananmen.spinner.ListViewAdapter_iconlist;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceDay;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.trace.TracePoint;
import com.alnora.tiananmen.trace.TracePointFilter;
import com.alnora.tiananmen.tts.TtsServcie;
import com.alnora.tiananmen.tts.TtsServcie.OnTtsStateChangedListener;
import com.google.android.gms.maps.GoogleMap;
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
 * Acts as the IMapAction for its map layout: the layout reads the cached camera, the current route
 * and today's trace line through these methods, and reports marker clicks, map clicks and
 * route-animation events back through markerClick(Object), mapOnClick and footAnimEvent.
 */
public class NewGuidMapActivity_SdkMap extends BaseFragmentActivity implements OnClickListener, OnStateChangedListener, OnTtsStateChangedListener,
        IMapAction {
    private static final String TAG = "NewGuidMapActivity";
    /**
     * Request and result codes used by startActivityForResult and onActivityResult; several also
     * serve as `handler` message codes, for example ADDSPOTSELECT_REQUEST, which starts
     * markerClick() in the handler and also selects a branch in onActivityResult.
     */
    public static final int NEWSPOTMAP_REQUEST = 1003;// 建立新的标签用的请求标志
    public static final int NEWSPOTMAP_RETURNALL = 1004;// 建立新的标签放回所有数据信息
    public static final int NEWSPOTMAP_RETURNONLY = 1005;
    public static final int ADDSPOTMAP_REQUEST = 1006;// 手动添加新标签
    public static final int ADDSPOTMAP_RETURN = 1007;// 手动添加新标签
    public static final int ADDSPOTSELECT_REQUEST = 1008;// 手动添加新标签近距离选择或修改标志
    public static final int ADDSPOTSELECT_RETURN = 1009;// 手动添加新标签近距离选择或修改返回标志

    public static final int JUSTSPOTEDIT_REQUEST = 1020;// 手动添加新标签近距离选择或修改标志
    public static final int JUSTSPOTEDIT_RETURN = 1021;// 手动添加新标签近距离选择或修改返回标志

    public static final int UPDATENEXTPLAY = 2022;// 自动更新下一个播放语音点
    public static final int DETAIL_REQUEST = 2001;// 景点音频播放页面或桥封详细信息标志
    /**
     * Delay in ms before a spot picked in the spot list is opened and selected on the map, used in
     * the NEWSPOTMAP_REQUEST branch of onActivityResult.
     */
    private static final int MIN_INTERVAL_TIME = 1000;
    protected static final int SEEK_BAR_MAX = 100;

    public static final int CAMERA_REQUEST = 1001;// 拍照
    public static final int RECORD_REQUEST = 1002;// 录音点
    public static final int NOTE_REQUESTONE = 1999;// 添加tracaction标志
    public static final int NOTE_REQUESTONE_RETURN = 2000;// 添加tracaction标志
    public static final int RECORD_RETURN = 5881;// 录音追踪点
    public static final int CAMERA_REQUESTONE = 1051;
    public static final int CAMERA_REQUESTONE_RETURN = 1052;
    /**
     * SELECT_GPS_RETURN_TAG and UNSHOWLOAD share the value 1011, so a 1011 message reaches the
     * SELECT_GPS_RETURN_TAG case and refreshes lastLocationTimer.
     */
    public static final int SELECT_GPS_RETURN_TAG = 1011;
    public static final int UNSHOWLOAD = 1011;
    public static final int CHECKGPS = 1012;// 判断gps情况
    public static final int WEBTEFALSE = 1014;
    public static final int LOADEND_LISTVIEW = 1033;
    public static final int NOFOOTLINE = 3000;
    public static final int TOOSHORT = 1099;// 录制时间太短
    public static final int GETGPSJUDGE = 1066;// gps可用状态
    public static final int SPOT_LIST_REQUEST = 722;
    /**
     * Static, so it outlives this activity instance: once the delayed check in onCreate has opened
     * the GPS dialog, later instances in the same process skip that check.
     */
    public static boolean runGuideGPSCheckStatus = false;
    /**
     * Time of the last pass through the location-error block in gpsLocationOk; static, and also
     * stamped in onCreate when the welcome marker status is false.
     */
    static long lastLocationErrorPlayTimer = 0;
    public static int selectedlinpoint = 0;
    /**
     * isOpenGpsDlg is set on the first call of foropengps; afterwards the dialog is shown again
     * only inside the scene area, and there isOpenGpsDlgInSceneArea limits it to one showing until
     * onActivityResult clears it.
     */
    public static boolean isOpenGpsDlg = false;
    public static boolean isOpenGpsDlgInSceneArea = false;
    public static boolean isMove = false;
    public static String lastTitle = "";
    public static boolean dlgStatus = true;
    private CameraLib myCameraLib = null;
    private SensorManager manager;
    private SensorListener listener = new SensorListener();
    /**
     * currentDegree is the last heading passed to the map; tmpDegree holds the newest sensor
     * reading until the 100 ms throttle lets it through.
     */
    float currentDegree = 0f;
    float tmpDegree = 0f;
    boolean IsOffline = false;
    /**
     * Indices of line points from the map's route animation, filled in changeMapMode(true);
     * footIndexChangeEvent compares currentFootIndex against its first and last entries.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;
    /**
     * Time the sensor listener last processed an event; readings closer than 100 ms to it are
     * dropped.
     */
    private Date date = new Date();
    private CompassTool compass;
    Boolean btn_restartclickable = true;
    /**
     * Spot shown in the play window, replaced by showPlayWindow; it starts as an empty SpotPlace
     * instead of null, and the image click and spotEditor read it.
     */
    private SpotPlace spShow = new SpotPlace();
    int spottype = 1;
    private boolean currentWebBtnStatus = true;
    /**
     * currentPlayId, currentClickMarkerId and currentTracePointId are written by the broadcast
     * receiver or markerClick(Object) just before a message is sent; the handler reads them on the
     * main thread.
     */
    private String currentPlayId = "";
    private String currentClickMarkerId = "";
    private long currentTracePointId = 0;
    long judgetime = 10000;

    /**
     * 播放框无操作后自动隐藏的时间（毫秒）
     */
    long spot_top_dissmiss = 6 * 1000;
    /**
     * The location-error block in gpsLocationOk needs more than this many ms (10 s) since both the
     * last fix and the last pass through that block.
     */
    long location_error_time = 10 * 1000;
    private boolean buttonopen = false;

    /**
     * lastLocationTimer is the time of the last handled fix; lastUserTouchTimer drives the
     * play-window auto hide; popOpenGpsTimer throttles the open-GPS toast in CHECKGPS.
     */
    long lastLocationTimer = 0;
    long lastWebviewLoadFinishTimer = 0;
    long lastUserTouchTimer = 0;
    long popOpenGpsTimer = 0;

    int childCount;
    View childone;
    View childtwo;
    Boolean fortopmiss;
    TourWebAppInterface mTourWebAppInterface;
    public int playposition;
    Spinner spinner;
    RelativeLayout btn_layout_top;
    String topplayedid;
    MySupportMapFragment mMySupportMapFragment = null;
    List<String> lon = new ArrayList<String>();
    List<String> lat = new ArrayList<String>();
    Timer timers = new Timer();

    /**
     * Receives the tick count from startTimer every 100 ms during a recording and turns it into
     * elapsed ms: tick 25 gives record_mintag = 2500 and a display of FormatDuration_re(2).
     */
    Handler record_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The timer thread keeps sending until re_timer is cancelled, so ticks that arrive
            // after the activity starts finishing are dropped.
            if (NewGuidMapActivity_SdkMap.this.isFinishing()) {
                return;
            }
            int iTime = msg.what;
            record_mintag = iTimerUnit * iTime;
            String strMsg = OtherUtil.FormatDuration_re(iTimerUnit * iTime / 1000);
            re_time.setText(strMsg);

        }
    };

    /**
     * While true, CHECKGPS leaves the bottom tip alone. It is set when a bad fix turns good and
     * cleared by delayedHideBottom, about 1.5 s + 3 s later, so the success tip is not replaced
     * halfway.
     */
    private boolean bottomLayoutLock = false;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (NewGuidMapActivity_SdkMap.this.isFinishing()) {
                return;
            }
            // Codes with no case here fall to default and are dropped. Examples are UPDATENEXTPLAY,
            // ADDSPOTMAP_RETURN and NEWSPOTMAP_RETURNONLY from the broadcast receiver.
            switch (msg.what) {
                // Starts a GpsTestRunnable on a new thread and hands it this handler so its
                // outcome can come back as a message.
                case WEBTEFALSE:
                    new Thread(new GpsTestRunnable(2, handler)).start();
                    break;
                case CHECKGPS:
                    // CHECKGPS arrives every 1.5 s from the onResume timer. It updates the bottom
                    // tip, throttles the open-GPS toast and auto-hides the play window.
                    long timers = DateUtil.getMillis();
                    // A bad fix with no tip shown picks the open-GPS tip if GPS is off, or the
                    // accuracy tip otherwise. With a tip already shown, only an accuracy tip is
                    // refreshed with the new value; an open-GPS tip stays as it is.
                    if (bottomLayoutLock == false && FloatWindowService.isBadLocation()) {
                        if (ll_exception.getChildCount() < 1) {
                            if (!GeoUtils.gpsIsOpen()) {
                                showRequestOpenGPS();
                            } else {
                                showNeedGetHighAccuracyLoction(FloatWindowService.getBadAccuracy());
                            }
                        } else {
                            if (bottomLayoutType == BOTTOM_LAYOUT_BAD_LOCATION) {
                                showNeedGetHighAccuracyLoction(FloatWindowService.getBadAccuracy());
                            }
                        }
                    } else if (bottomLayoutLock == false) {
                        // 定位从差变到好,只需判断已经有了定位错误tip
                        if (ll_exception.getChildCount() > 0) {
                            // Locks the bottom area, clears the error tip, shows the success tip
                            // 1.5 s later, and delayedHideBottom removes it and unlocks after
                            // another 3 s.
                            bottomLayoutLock = true;
                            hideBottom();
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showGetLocationSuccess();
                                    delayedHideBottom();
                                }
                            }, 1500);
                        }
                    }

                    // The pop_gps_info toast needs GPS off inside the scene area, and
                    // popOpenGpsTimer is reset whenever that is not so. The condition must hold
                    // for over 60 s in a row before the first toast, then at most one toast per 60
                    // s.
                    if (!GeoUtils.gpsIsOpen() && LocalLocationService.getSceneArea()) {
                        if (timers - popOpenGpsTimer > 60 * 1000) {
                            Toast.makeText(NewGuidMapActivity_SdkMap.this, getResources().getString(R.string.pop_gps_info), Toast.LENGTH_SHORT).show();
                            updatePopGpsTimer();
                        }
                    } else {
                        updatePopGpsTimer();
                    }

                    if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                        // Hides the play window once it has gone untouched for longer than
                        // spot_top_dissmiss (6000 ms), unless isOpen is set or the record dialog
                        // is open. Its buttons stop taking clicks and the route button, spinner
                        // and close button that showPlayWindow disabled are enabled again.
                        if ((timers - lastUserTouchTimer) > spot_top_dissmiss && isOpen == false && dialogrecord == false) {
                            setControlStatus(showtop_spotdisplay, animHidetop, View.INVISIBLE);
                            btn_rg_play.setClickable(false);
                            imgView.setClickable(false);
                            tvEdit.setClickable(false);

                            if (btn_play_route.getVisibility() == View.VISIBLE) {
                                btn_play_route.setEnabled(true);
                            }
                            if (spinner.getVisibility() == View.VISIBLE) {
                                spinner.setEnabled(true);
                            }
                            if (menu_close.getVisibility() == View.VISIBLE) {
                                menu_close.setEnabled(true);
                            }
                        }
                    }
                    break;
                case NOFOOTLINE:
                    Toast.makeText(NewGuidMapActivity_SdkMap.this, getResources().getString(R.string.stillnofootresource), Toast.LENGTH_SHORT).show();
                    break;
                case TOOSHORT:
                    Toast.makeText(NewGuidMapActivity_SdkMap.this, getResources().getString(R.string.timetoshort), Toast.LENGTH_SHORT).show();
                    break;
                // Sent 1000 ms after a spot is picked from the spot list, after markerClick() has
                // opened it, so the map selects the same marker by id.
                case SPOT_LIST_REQUEST:
                    if (mapLayout != null) {
                        mapLayout.selectPoi(currentClickMarkerId);
                    }
                    break;
                case SELECT_GPS_RETURN_TAG:
                    // Copies the latest fix time from GlobalParam so the 10 s error window in
                    // gpsLocationOk counts from it.
                    lastLocationTimer = GlobalParam.getInstance().getLastTimer();
                    break;
                case ADDSPOTSELECT_REQUEST:
                    markerClick();
                    break;
                case ADDSPOTSELECT_RETURN:
                    addTracePoint();
                    break;
                case ADDSPOTMAP_REQUEST:
                    showPlayWindow(currentPlayId, true, true);
                    break;
                // A location-OK code from GenLocation goes through the same path as the
                // package-name broadcast.
                case GenLocation.LOCATION_OK:
                    gpsLocationOk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the play window for the marker in currentClickMarkerId without auto play. An unknown
     * id does nothing. A TTS narration playing in play mode 0 is paused first, and topplayedid
     * becomes the clicked id so the play button acts on it.
     */
    private void markerClick() {
        mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(currentClickMarkerId);
        if (mSpotPlace != null) {
            TtsServcie tts = MyApp.getInstance().getTtsServcie();
            if (tts.getState() == TtsServcie.PLAYING_STATE && tts.getPlayMode() == 0) {
                tts.pauseSpeak();
            }
            topplayedid = currentClickMarkerId;
            showPlayWindow(currentClickMarkerId, false, false);
        }
    }

    /**
     * Runs 3 s later on the main thread: clears FloatWindowService's location data, removes the
     * tip and releases bottomLayoutLock taken in CHECKGPS.
     */
    private void delayedHideBottom() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                FloatWindowService.clearLocationData();
                hideBottom();
                bottomLayoutLock = false;
            }
        }, 3000);

    }

    /**
     * Id 0 means the broadcast carried no ADD_TRACE_POINT_ID_TAG. Otherwise the point with that
     * timer id in today's last trace line is drawn, and an id with no match is ignored.
     */
    private void addTracePoint() {
        if (currentTracePointId != 0) {
            TracePoint tp = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLine().getTracePointForTimerId(currentTracePointId);
            if (tp != null) {
                if (mapLayout != null) {
                    mapLayout.addTracePointObjectWithApp(tp);
                }
            }
        }
    }

    /**
     * 景点数据重新整理
     */
    private void initSpotTypeData() {
        // Clears every type check, rebuilds webtypeselectlist, then checks and registers each
        // entry whose id matches a spot index with attraction flag 0 to 99 inclusive; a flag of
        // 100 or more leaves the entry unchecked.
        SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
        mSpotTypeClass.resetallwebckeckstatiu();// 重置为全部没有打勾
        initMarkerTypeSelected();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if (mSpotindex.getAttractionflag() >= 0 && mSpotindex.getAttractionflag() <= 99) {

                for (int m = 0; m < webtypeselectlist.size(); m++) {
                    if (webtypeselectlist.get(m).getId() == mSpotindex.getId()) {
                        webtypeselectlist.get(m).setChecked(true);
                        GlobalParam.spotTypeSelected(webtypeselectlist.get(m), true);
                    }
                }
            }
        }
    }

    /**
     * Tells the map that auto play now starts from the spot with this id; nothing happens while
     * the map layout is not yet built.
     */
    private void autoPlayChange(String id) {
        if (mapLayout != null) {
            mapLayout.autoPlayChange(id);
        }
    }

    /**
     * Shows the open-GPS dialog with a guard. Outside the scene area it can show once: the first
     * call sets isOpenGpsDlg and shows togetgps, and later calls return. Inside the area it shows
     * togetgps_msg once until onActivityResult clears isOpenGpsDlgInSceneArea after settings
     * return with GPS still off.
     */
    private void foropengps() {
        dismissInfoDialog();
        if (isOpenGpsDlg && !LocalLocationService.getSceneArea()) {
            return;
        }
        isOpenGpsDlg = true;
        if (isOpenGpsDlgInSceneArea) {
            return;
        }
        mInfoDialog = new CustomAlertDialog(NewGuidMapActivity_SdkMap.this);
        mInfoDialog.setIcon(R.drawable.icon);

        String strTitle = getResources().getString(R.string.txt_warning_title);
        String message = getResources().getString(R.string.togetgps);
        Log.v("test", "t1 " + message);
        String positiveName = getResources().getString(R.string.btn_gps_open);
        String negativeName = getResources().getString(R.string.btn_gps_notnow);

        if (LocalLocationService.getSceneArea()) {
            isOpenGpsDlgInSceneArea = true;
            message = getResources().getString(R.string.togetgps_msg);
        }
        mInfoDialog.setTitle(strTitle);
        mInfoDialog.setMessage(message);
        mInfoDialog.setPositiveName(positiveName);
        mInfoDialog.setNegativeName(negativeName);

        mInfoDialog.setPositiveClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The location settings screen is started with request code 102, so the return
                // lands in the 102 branch of onActivityResult, which re-checks GPS.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        NewGuidMapActivity_SdkMap.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                102);
                    }
                }).start();
            }
        });

        mInfoDialog.setNegativeClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity is skipped; the fields above are set either
        // way.
        if (!isFinishing()) {
            mInfoDialog.show();
        }

    }

    /**
     * Handles a new fix. It marks the location type as 2, which isLocation accepts, moves the
     * map's own-position marker, and shows the plus button once a fix time exists and the spring
     * menu is closed.
     */
    private void gpsLocationOk() {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        mGlobalParam.setLastLocationType(2);
        // 地图当前点更新位置
        if (mapLayout != null) {
            mapLayout.initLatlng(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(), mGlobalParam.getLastAccuracy());
        }
        if (mGlobalParam.getLastTimer() != 0 && buttonopen == false) {
            imageViewRB.setVisibility(View.VISIBLE);
        }

        long timers = DateUtil.getMillis();
        // Runs when over 10 s have passed since both the last fix and the last pass here, and
        // RingPlayer is not in state 1. It stamps the pass, and during a phone call or recording
        // it returns before lastLocationTimer moves. Example: last fix at 0 s, new fix at 12 s, no
        // pass in the last 10 s: the stamp becomes 12 s.
        if ((timers - lastLocationTimer) > location_error_time && (timers - lastLocationErrorPlayTimer) > location_error_time
                && RingPlayer.getShareRingPlayer().state() != 1) {
            lastLocationErrorPlayTimer = timers;

            if (GlobalParam.isCallPhoneStatus || MyApp.getInstance().recordingMode) {
                return;
            }
        }

        // Stores this fix's time; the next fix measures its 10 s error window from here.
        lastLocationTimer = mGlobalParam.getLastTimer();

    }

    /**
     * Back saves the map's last camera through getLastMapParam and clears the shared RingPlayer
     * before default handling closes the screen; other keys return false without reaching super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            GenUtil.print(TAG, "****获取最近一次地图范围...");
            if (mapLayout != null) {
                mapLayout.getLastMapParam();
            }

            RingPlayer.getShareRingPlayer().clear();
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics, the AMap MapView and both audio listeners follow the resume/pause pair;
        // each is undone in onPause.
        MobclickAgent.onResume(this);
        if (mapView != null) {
            mapView.onResume();
        }

        RingPlayer.getShareRingPlayer().addListener(this);
        MyApp.getInstance().getTtsServcie().addListener(this);

        // A new Timer each resume sends CHECKGPS after 100 ms and then every 1500 ms from its own
        // thread; sendMessage moves the work to the main thread, and onPause cancels the timer.
        TimerTask checkgps = new TimerTask() {
            @Override
            public void run() {
                sendMessage(CHECKGPS);
            }
        };
        timer = new Timer();
        timer.schedule(checkgps, 100, 1500);

        // The orientation sensor feeds compass and map heading at game rate; manager is assigned
        // in initView, which onCreate runs before the first onResume.
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

        // The map layout is built 400 ms after resume if it is still null, using whichever map
        // checkIsChina set up. The Google variant is also added as a listener on the fragment's
        // touch view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mapLayout == null) {
                    if (isChina) {
                        mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMap.this);
                    } else {
                        mapLayout = new GoogleMapLayout(gMap, NewGuidMapActivity_SdkMap.this);
                        mMySupportMapFragment.mTouchView.addListener(mapLayout);
                    }
                }

            }
        }, 400);
    }

    /**
     * Mirrors onResume: stops the CHECKGPS timer and sensor updates and removes both audio
     * listeners, so paused screens get no play callbacks.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mapView != null) {
            mapView.onPause();
        }
        if (timer != null) {
            timer.cancel();
        }

        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsServcie().removeListener(this);
        manager.unregisterListener(listener);

    }

    /**
     * Set once in onCreate; picks the AMap or Google layout here and in onResume, and whether
     * onSaveInstanceState forwards to the MapView.
     */
    private boolean isChina;

    /**
     * Chooses the map engine and loads its layout. GlobalParam.checkSpotIsChina decides unless
     * debug mode is on and the last fix has both coordinates non-zero, in which case
     * Rectangle.IsInsideChina tests that fix. Both branches call setContentView, so this must run
     * before any findViewById. Both maps get gestures on and rotation, compass, my-location button
     * and zoom controls off.
     */
    private boolean checkIsChina(Bundle savedInstanceState) {
        boolean isChina = false;
        GlobalParam gp = GlobalParam.getInstance();
        double latitude = gp.getLastLat();
        double longitude = gp.getLastLng();
        if (latitude == 0 || longitude == 0 || !DefinitionAdv.bDebug) {
            isChina = GlobalParam.getInstance().checkSpotIsChina();
        } else {
            final GeoCoordinate GeoCoord = new GeoCoordinate(latitude, longitude);
            isChina = Rectangle.IsInsideChina(GeoCoord);
        }

        Log.e("test", "isChina " + isChina);
        if (isChina) {
            setContentView(R.layout.new_guidmap_amap);
            mapView = (MapView) findViewById(R.id.amap);
            // The AMap MapView needs the lifecycle calls forwarded: onCreate here, then onResume,
            // onPause, onSaveInstanceState and onDestroy elsewhere in this class.
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);

            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
        } else {
            setContentView(R.layout.new_guidmap_gmap);
            mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
            gMap = mMySupportMapFragment.getMap();
            com.google.android.gms.maps.UiSettings uiSettings = gMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
        }
        return isChina;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().restartBaiduLocation();
        MyApp.getInstance().restartLocationService();
        // Starts the open-GPS toast window at creation, so CHECKGPS shows no toast in the first 60
        // s.
        updatePopGpsTimer();
        // 设置保持屏幕唤醒
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // -----------start floatWindow
        MyApp.getInstance().startFloatWindowService();

        // GlobalParam.createTourFilterMarker here is paired with deleteTourFilterMarker in
        // onDestroy.
        GlobalParam.createTourFilterMarker();
        initSpotTypeData();
        MyApp.isStartAutoPlay = true;
        MyApp.getInstance().getTtsServcie().init();

        // Must come before initView, since the layout it inflates holds every view initView looks
        // up.
        isChina = checkIsChina(savedInstanceState);
        DefinitionAdv.forinit();
        // When the welcome marker status is false, the location-error stamp starts now and the
        // TourWelcomeMarker.c file in the foot folder is deleted if it exists.
        if (!GlobalParam.getTourWelcomeMarkerStatus()) {
            lastLocationErrorPlayTimer = DateUtil.getMillis();
            String path = DefinitionAdv.getFootfolder() + "TourWelcomeMarker.c";
            if (new File(path).exists()) {
                try {
                    new File(path).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        lastWebviewLoadFinishTimer = DateUtil.getMillis();
        initAnim();
        Bundle bundle = this.getIntent().getExtras();
        // IsOffline defaults to false when the intent has no extras or no such key.
        if (bundle != null) {
            IsOffline = bundle.getBoolean("IsOffline", false);
        }
        initView();

        // 位置检查
        new Handler().postDelayed(new Runnable() {

            @SuppressLint("InlinedApi")
            @Override
            public void run() {
                // Six seconds after creation, if the screen is still open, the check has not yet
                // run in this process, and the user is in the scene area with GPS off, the
                // open-GPS dialog is shown once.
                if (!isFinishing() && !runGuideGPSCheckStatus) {

                    if (LocalLocationService.getSceneArea()) {
                        if (!GeoUtils.gpsIsOpen(NewGuidMapActivity_SdkMap.this)) {
                            runGuideGPSCheckStatus = true;
                            foropengps();
                        }
                    }
                }

            }
        }, 6 * 1000);

    }

    /**
     * Only the AMap MapView needs the state forwarded; the Google map is a fragment, and the
     * fragment manager saves fragment state itself.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isChina) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Reloads routeList from GlobalParam.getRouteListNew and returns the route names in the same
     * order, so spinner position i is route i. The clear() empties the old list object before the
     * field is replaced.
     */
    private List<String> getRouteList() {
        List<String> strArrRoute = new ArrayList<String>();
        routeList.clear();
        routeList = GlobalParam.getRouteListNew();
        for (int i = 0; i < routeList.size(); i++) {
            strArrRoute.add(routeList.get(i).getName());
        }

        return strArrRoute;
    }

    private void initView() {

        // menu_back and the other buttons share onclicklistener, which switches on view id.
        menu_back = (ImageView) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(onclicklistener);

        listViewIcon = (ListView) findViewById(R.id.icon_spinner_list);
        // Handles the more-menu row by the IconIndex id from getMoreArray: 1 opens the spot map
        // and 2 adds a spot, both needing a fix; 3 shows today's footprint; 4 opens the type
        // filter dialog.
        listViewIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adaptView, View view, int iIndex, long l_index) {

                int iconId = spinnerListIcon.get(iIndex).getId();
                switch (iconId) {
                    case 1:// 标签地图
                        if (isLocation()) {
                            Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, NewPopSpotMapActivity.class);
                            startActivityForResult(intent, NEWSPOTMAP_REQUEST);
                        } else {
                            locationErrorTip();
                        }
                        break;
                    case 2:// 增加标签
                        if (isLocation()) {
                            spotEditor(true);
                        } else {
                            locationErrorTip();
                        }

                        break;
                    case 3:// 最近轨迹
                        // Uses today's trace. If it is empty, or its newest entry's TextTitleTag
                        // matches no entry in the full collection (case-insensitive), NOFOOTLINE
                        // shows a toast. The early returns leave the list open.
                        TraceDay mTraceDay = TraceCollection.getInstance().getTraceInfoForDay(System.currentTimeMillis());
                        List<ContentValues> listVal = mTraceDay.getContentValues();
                        if (listVal.size() < 1) {
                            sendMessage(NOFOOTLINE);
                            return;
                        }

                        ContentValues mContentValues = listVal.get(listVal.size() - 1);
                        List<ContentValues> listAllVal = TraceCollection.getInstance().getContentValues();
                        String myTag = mContentValues.getAsString("TextTitleTag");
                        int index = -1;
                        for (int ii = 0; ii < listAllVal.size(); ii++) {
                            String titleTag = listAllVal.get(ii).getAsString("TextTitleTag");
                            if (myTag.equalsIgnoreCase(titleTag)) {
                                index = ii;
                                break;
                            }
                        }
                        if (index != -1) {
                            Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, ShowFootPrint.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            // ShowFootPrint gets type 0 and the MD5 name of today's last trace
                            // line, created if needed.
                            bundle.putString("linename", mTraceDay.getLastTraceLineOrCreate().getTraceLineMd5());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            startActivityAnimation();
                        } else {
                            sendMessage(NOFOOTLINE);
                            return;
                        }
                        break;
                    case 4:
                        typeselectdialog(webtypeselectlist);
                        break;
                }
                // Reached after cases 1, 2 and 4 and a found footprint; the list closes with no
                // animation.
                listViewIcon.setAnimation(null);
                listViewIcon.setVisibility(View.GONE);
            }
        });
        spinnerListIcon = getMoreArray();
        ListViewAdapter_iconlist adapter = new ListViewAdapter_iconlist(this, spinnerListIcon);
        listViewIcon.setAdapter(adapter);

        // A stored index of -1 means no route. The check below turns -1 or a value above the route
        // count into 0, so the spinner never gets a negative selection; with -1 stored, the first
        // route is shown and selecting it changes nothing, because position 0 equals lastTourLine.
        lastTourLine = GlobalParam.getInstance().getLastTourLineIndex();
        // 设置默认选项
        List<String> lString = getRouteList();

        if (lastTourLine < 0 || lastTourLine > lString.size()) {
            lastTourLine = 0;//默认选择0
        }

        // 绑定至数据
        spinner = (Spinner) findViewById(R.id.spinner);

        spinner.setAdapter(new ItemAdapter(this, lString));
        spinner.setSelection(lastTourLine);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // 选择时激发的事件
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {

                // Ignores reselecting the current item. Position equal to the route count stores
                // -1 (no route), any other position stores that index, and SaveObjectData persists
                // it; the map resets its tour line only if the stored index changed.
                if (position != lastTourLine) {// 下拉选择的位置和原选择不一致
                    boolean isReset = false;
                    if (GlobalParam.getInstance().getLastTourLineIndex() != position) {
                        isReset = true;
                    }
                    if (position == routeList.size()) {
                        GlobalParam.getInstance().setLastTourLineIndex(-1);
                    } else {
                        GlobalParam.getInstance().setLastTourLineIndex(position);
                    }
                    GlobalParam.getInstance().SaveObjectData();
                    if (isReset) {
                        if (mapLayout != null) {
                            mapLayout.resetTourLineForApp(false);
                        }
                    }
                    lastTourLine = position;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // 没有选择时的动作
                Toast.makeText(NewGuidMapActivity_SdkMap.this, "什么都没选中", Toast.LENGTH_SHORT).show();
            }
        });
        // CompassTool draws the arrow and distance in the play window; the sensor listener feeds
        // it.
        compass = new CompassTool(this);
        compass.arrowView = (ImageView) findViewById(R.id.main_image_arrow);
        compass.txSpotdistance = (TextView) findViewById(R.id.play_spotdistance);

        // 修改地址
        tvEdit = (TextView) findViewById(R.id.txspotedit);
        // setFlags replaces every other paint flag, including anti-aliasing.
        tvEdit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Opens the spot editor for the shown spot, but only while the play window is visible and
        // a fix exists; without a fix the centered error toast appears.
        tvEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("test", "txspotedit onClick");
                if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                    if (isLocation()){
                        spotEditor(false);
                    }else {
                        locationErrorTip();
                    }
                }
            }
        });

        imgView = (RoundedImageView) findViewById(R.id.imgTitle);// 景色图片
        // Opens the spot's detail page with a one-element list holding spShow, flagged for the
        // guide and not for search.
        imgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("test", "imgView onClick");
                if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("spinnerindex", 0);
                    bundle.putInt("listposi", 0);
                    bundle.putBoolean("forguid", true);
                    bundle.putBoolean("forsearch", false);
                    ArrayList<SpotPlace> listSpot = new ArrayList<SpotPlace>();
                    listSpot.add(spShow);
                    bundle.putSerializable("list", listSpot);
                    Intent localIntent = new Intent(NewGuidMapActivity_SdkMap.this, DetailSpotTestActivity.class);
                    localIntent.putExtras(bundle);
                    startActivity(localIntent);
                    startActivityAnimation();
                }
            }
        });
        showtop_spotdisplay = (RelativeLayout) findViewById(R.id.showtop_spotdisplay);// 播放页面

        relativelayout_menu = (RelativeLayout) findViewById(R.id.relativelayout_menu);
        // On ACTION_DOWN, closes the spring menu if it is open and hides the more-menu list if it
        // is showing; returning true then consumes the touch, while false lets it pass on to the
        // map.
        relativelayout_menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean status = false;
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        if (buttonopen == true) {
                            Log.e("test", "relativelayout_menu OnTouchListener " + buttonopen);
                            showLinearMenus();
                            status = true;
                        }
                        if (listViewIcon.isShown()) {
                            showOrHideButton();
                            status = true;
                        } else {
                            listViewIcon.setAnimation(null);
                        }
                        break;
                    default:
                        break;
                }
                Log.e("test", "status " + status);
                return status;
            }
        });

        Interpretation = (ImageView) findViewById(R.id.Interpretation);
        tosmall = (Button) findViewById(R.id.tosmall);
        playradio_name = (TextView) findViewById(R.id.playradio_name);
        playradio_time = (TextView) findViewById(R.id.playradio_time);
        for_daoyouyuying = (LinearLayout) findViewById(R.id.for_daoyouyuying);

        // Assigned here because onResume and onPause call manager without a null check.
        manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        imageViewRB = (ImageView) findViewById(R.id.imageview_plus);
        imageViewRB.setOnClickListener(onclicklistener);
        menusitems = (ViewGroup) findViewById(R.id.menus_wrapper);// 外面的线性CAMERA_REQUEST，NOTE一级菜单栏
        // Each spring-menu child gets a SpringMenuLauncher with its child index (0 note, 1 camera,
        // 2 record); they start unclickable while folded.
        for (int i = 0; i < menusitems.getChildCount(); i++) {
            menusitems.getChildAt(i).setOnClickListener(new SpringMenuLauncher(i));
            menusitems.getChildAt(i).setClickable(false);
        }

        btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);
        btn_fullmap = (ImageView) findViewById(R.id.btn_fullmap);
        btn_mylocation = (ImageView) findViewById(R.id.btn_mylocation);
        btn_play_route = (ImageButton) findViewById(R.id.btn_play_route);
        menu_close = (ImageButton) findViewById(R.id.menu_close);
        menu_close.setOnClickListener(onclicklistener);
        btn_more = (ImageView) findViewById(R.id.btn_more);

        btn_fullmap.setOnClickListener(onclicklistener);
        btn_mylocation.setOnClickListener(onclicklistener);
        btn_more.setOnClickListener(onclicklistener);
        btn_play_route.setOnClickListener(onclicklistener);

        route_layout = (RelativeLayout) findViewById(R.id.route_layout);
        layout_foot = (RelativeLayout) findViewById(R.id.layout_foot);
        forplay = (ImageView) findViewById(R.id.forplay);
        forplay_last = (ImageView) findViewById(R.id.forplay_last);
        forplay_next = (ImageView) findViewById(R.id.forplay_next);
        forplay.setOnClickListener(onclicklistener);
        forplay_last.setOnClickListener(onclicklistener);
        forplay_next.setOnClickListener(onclicklistener);
        ll_exception = (LinearLayout) findViewById(R.id.ll_exception);

        // 网络状态监听
        mNetworkStateReceiver = new NetworkStateReceiver();
        // Connectivity changes go to NetworkStateReceiver until onDestroy unregisters it;
        // registerBoradcastReceiver then adds the web-interface receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);

        registerBoradcastReceiver();
        // The plus button starts hidden; gpsLocationOk and the show/hide helpers make it visible
        // again.
        imageViewRB.setVisibility(View.GONE);
        // 语音解说界面，按钮变小同步显示
        tosmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // tosmall and Interpretation swap views: shrinking shows the small speaker icon
                // with its frame animation, and tapping it stops the animation and brings back the
                // full panel.
                Interpretation.setVisibility(View.VISIBLE);
                for_daoyouyuying.setVisibility(View.GONE);
                Interpretationopen();

            }
        });

        Interpretation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Interpretationclose();
                Interpretation.setVisibility(View.GONE);
                for_daoyouyuying.setVisibility(View.VISIBLE);
            }
        });

        // Starts the fix clock now, so gpsLocationOk measures its 10 s window from creation when
        // no fix has arrived yet.
        lastLocationTimer = DateUtil.getMillis();

        btn_rg_play = ((Button) findViewById(R.id.btn_rg_play));
        // Toggles audio for topplayedid while the play window is not GONE. Starting resumes from
        // TourWebAppInterface.getPercentage() if DialogForRecord paused it, or from 0, then starts
        // the seek loop and sets the auto-play start. Stopping stops the audio, shows the total
        // time, ends the loop and tells the map.
        btn_rg_play.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (showtop_spotdisplay.getVisibility() != View.GONE) {
                    updatetimer();

                    if (topaudioplay == false) {
                        setAudioTime("00:00", "00:00");
                        if (playtoppause == true) {
                            TourWebAppInterface.spotAudioPlay(topplayedid, true, TourWebAppInterface.getPercentage());
                            playtoppause = false;
                        } else {
                            TourWebAppInterface.spotAudioPlay(topplayedid, true, 0);
                        }
                        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
                        topaudioplay = true;
                        updateSeekBar();
                        // 暂停的时候id将成为起点
                        autoPlayChange(topplayedid);
                    } else {
                        TourWebAppInterface.spotAudioPlay(topplayedid, false, 0);
                        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
                        topaudioplay = false;
                        mHandler.removeCallbacks(mUpdateSeekBar);
                        setAudioTime(playtotaltime, "");
                        if (mapLayout != null) {
                            mapLayout.audioStop(topplayedid);
                        }
                    }
                }
            }
        });

        // 取景点名称和评分和图标
        play_spotname = ((TextView) findViewById(R.id.play_spotname));
        // These views are the play window's name, rating, time and layout parts, set by
        // showPlayWindow and toplayreset.
        bt_left = (RelativeLayout) findViewById(R.id.bt_left);
        main_frame3 = (RelativeLayout) findViewById(R.id.main_frame3);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        play_audiotime = (TextView) findViewById(R.id.play_audiotime);
        bt_center = (LinearLayout) findViewById(R.id.bt_center);

        Log.e("test", "guide map initview.");
        // Every screen starts with its map controls hidden; a map click runs showOrHideMapControl
        // to bring them back.
        hideMapEvent();
    }

    /**
     * Every play-window action refreshes this, so CHECKGPS waits another spot_top_dissmiss ms
     * before hiding it.
     */
    private void updatetimer() {
        lastUserTouchTimer = DateUtil.getMillis();
    }

    /**
     * Restarts the 60 s window before CHECKGPS may toast about GPS again.
     */
    private void updatePopGpsTimer() {
        popOpenGpsTimer = DateUtil.getMillis();
    }

    /**
     * true shows the play window with its animation; false leaves it up but resets it to
     * stopped: play icon, the spot's whole time, seek loop off.
     */
    private void TopSPotDisplayStatusChange(boolean status) {
        // A change of status counts as user activity and restarts the auto-hide countdown.
        updatetimer();
        if (status) {
            showtop_spotdisplay.startAnimation(animShowtop);
            showtop_spotdisplay.setVisibility(View.VISIBLE);
            btn_rg_play.setClickable(true);
        } else {
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            play_audiotime.setText(playtotaltime);
            topaudioplay = false;
            mHandler.removeCallbacks(mUpdateSeekBar);
        }
    }

    /**
     * Refreshes the play window for a spot whose playback started elsewhere (online play or TTS)
     * without touching playback. The name is set through the view's message queue. For spots whose
     * withaudio is "1", TTS mode shows 00:00 and file mode shows the audio file's formatted
     * duration, also saved in playtotaltime.
     */
    public void toplayreset(SpotPlace mSpotPlaces) {
        mSpotPlace = mSpotPlaces;
        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        play_spotname.post(new Runnable() {
            public void run() {
                play_spotname.setText(mSpotPlace.getName());
            }
        });

        if (mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {

            if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
                setAudioTime("00:00", "");
            } else {
                audiodirection = AudioUtil.getAudioDuration(mSpotPlace.getSpotAudioPath());

                playtotaltime = AudioUtil.getDurationFormat(audiodirection);
                setAudioTime(playtotaltime, "");
            }
            play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * One seek-bar tick. In RingPlayer state 1 it shows the progress and refreshes the idle time;
     * otherwise it only sets the pause icon. It then posts mUpdateSeekBar in 400 ms, which comes
     * back here only while topaudioplay is true, so the loop ends on the next tick after a stop or
     * at removeCallbacks.
     */
    protected void updateSeekBar() {
        if (RingPlayer.getShareRingPlayer().state() == 1) {
            updatetimer();
            setAudioTime(RingPlayer.getShareRingPlayer().getPlayProgress(), "");
        } else {
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }
        mHandler.postDelayed(mUpdateSeekBar, 400);
    }

    /**
     * mHandler runs only the seek-bar loop; stop paths call removeCallbacks on mUpdateSeekBar to
     * end it at once.
     */
    protected final Handler mHandler = new Handler();
    protected final Runnable mUpdateSeekBar = new Runnable() {

        public void run() {
            if (NewGuidMapActivity_SdkMap.this.topaudioplay) {
                // 更新
                updateSeekBar();
            }

        }
    };

    /**
     * Fills and opens the play window for spotId; an unknown id does nothing. isAutoPlay chooses
     * between stopping the spot's audio and starting the seek loop; the last flag is not read
     * here.
     */
    private void showPlayWindow(String spotId, boolean isAutoPlay, boolean shownextreadyplay) {
        spShow = GlobalParam.getInstance().getSpotPlaceForId(spotId);
        if (spShow == null) {
            return;
        }
        String iconPath = spShow.getSpotIconPath();
        Bitmap bmp = null;
        // The icon is read from the image cache only if its file exists; with no bitmap the image
        // view is hidden instead of left blank.
        if (FileUtil.fileExist(iconPath)) {
            bmp = mImageDownLoader.showCacheBitmap(iconPath);
        }
        if (bmp == null) {
            imgView.setImageBitmap(null);
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageBitmapAnim(bmp);
        }
        int type = spShow.getType();
        // Types 1 to 99 show a rating on a 0 to 100 score scaled to stars: score 90 gives 90 / 20
        // = 4.5.
        if (type > 0 && type < 100) {
            main_frame3.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            float fScore = (float) ((float) spShow.getScore() / 20.0);
            ratingBar.setRating(fScore);
        } else {
            main_frame3.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        }
        updatetimer();
        topaudioplay = false;
        topplayedid = spotId;
        // Without auto play and with TTS not speaking, the spot's audio is stopped and the play
        // icon shown. Otherwise the seek loop starts, the map's auto-play start moves to
        // currentPlayId (the id from the last 1006 broadcast or marker click, not spotId), and the
        // pause icon shows.
        if (isAutoPlay == false && MyApp.getInstance().getTtsServcie().getState() != TtsServcie.PLAYING_STATE) {
            TourWebAppInterface.spotAudioPlay(topplayedid, false, 0);
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            topaudioplay = false;

        } else {
            updateSeekBar();
            autoPlayChange(currentPlayId);
            topaudioplay = true;
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }
        // The slide-in animation runs only when the window was not visible, so switching spots in
        // an open window does not animate again.
        if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
            TopSPotDisplayStatusChange(true);
        }

        play_spotname.post(new Runnable() {
            public void run() {
                play_spotname.setText(spShow.getName());
            }
        });

        mSpotPlace = spShow;
        // In file mode a spot whose withaudio is not "1" gets a disabled play button, image and
        // edit link and the noaudio text. Otherwise these are enabled and the file's duration is
        // shown.
        if (!MyApp.getInstance().getTtsServcie().IsTTSMode && !mSpotPlace.getWithaudio().equalsIgnoreCase("1")) {

            btn_rg_play.setEnabled(false);
            btn_rg_play.setClickable(false);
            imgView.setClickable(false);
            tvEdit.setClickable(false);

            setAudioTime(getResources().getString(R.string.noaudio), "");
            play_audiotime.setTextColor(getResources().getColor(R.color.huise));
            play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
        } else {

            btn_rg_play.setEnabled(true);
            btn_rg_play.setClickable(true);
            imgView.setClickable(true);
            tvEdit.setClickable(true);

            audiodirection = AudioUtil.getAudioDuration(mSpotPlace.getSpotAudioPath());

            playtotaltime = AudioUtil.getDurationFormat(audiodirection);
            setAudioTime(playtotaltime, "");
            play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
        }

        updatetimer();

        // The route button, spinner and close button are disabled while the window is open; the
        // CHECKGPS auto hide enables them again.
        if (btn_play_route.getVisibility() == View.VISIBLE) {
            btn_play_route.setEnabled(false);
        }
        if (spinner.getVisibility() == View.VISIBLE) {
            spinner.setEnabled(false);
        }
        if (menu_close.getVisibility() == View.VISIBLE) {
            menu_close.setEnabled(false);
        }
    }

    /**
     * Listens for the web-interface action, read by its WEBINFTERFACE_TYPE extra, and for an
     * action equal to the package name, which carries new fixes; onDestroy unregisters it.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps each web-interface type to a handler message. Types that carry data save it in
            // a field first, so the handler reads it on the main thread. A missing type defaults
            // to 1, which no case matches.
            String action = intent.getAction();
            if (action.equals("WEB_INTERFACE_EVNET")) {
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                switch (type) {
                    case 1001:
                        sendMessage(SELECT_GPS_RETURN_TAG);
                        break;
                    case 1003:
                        if (!GeoUtils.gpsIsOpen(NewGuidMapActivity_SdkMap.this)) {
                            foropengps();
                        }
                        break;
                    case 1004:
                        sendMessage(WEBTEFALSE);
                        break;
                    case 1005:
                        boolean status = intent.getBooleanExtra("WEB_BTN_STATUS_CHANGE_TAG", true);
                        // Only a change of the web button status sends a message; repeated equal
                        // values are dropped.
                        if (status != currentWebBtnStatus) {
                            currentWebBtnStatus = status;
                            sendMessage(NEWSPOTMAP_RETURNONLY);
                        }
                        break;
                    case 1006:
                        currentPlayId = intent.getStringExtra("APP_AUTO_PLAY_TAG");
                        sendMessage(ADDSPOTMAP_REQUEST);
                        break;
                    case 1007:
                        sendMessage(ADDSPOTMAP_RETURN);
                        break;
                    case 1008:
                        currentClickMarkerId = intent.getStringExtra("MARKER_CLICK_ID_TAG");
                        sendMessage(ADDSPOTSELECT_REQUEST);
                        break;
                    case 1009:
                        currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0);
                        sendMessage(ADDSPOTSELECT_RETURN);
                        break;
                    case 1011:
                        sendMessage(UPDATENEXTPLAY);
                        break;
                    case 1012:
                        Log.e("test", "路线动画播放结束事件");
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
     * True only for location types 1 and 2; gpsLocationOk sets 2, and the add-spot, spot-map and
     * edit actions need this to be true.
     */
    private boolean isLocation() {
        GlobalParam gp = GlobalParam.getInstance();
        return gp.getLastLocationType() == 1 || gp.getLastLocationType() == 2;
    }

    private void locationErrorTip(){
        Toast toast = Toast.makeText(getApplicationContext(), "对不起，位置信息获取失败！", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Disables and greys both route-step buttons; footIndexChangeEvent enables them again when the
     * animation reports a new spot index.
     */
    private void banBtnStatus() {
        forplay_last.setEnabled(false);
        forplay_last.setBackgroundResource(R.drawable.re_last_disable);
        forplay_next.setEnabled(false);
        forplay_next.setBackgroundResource(R.drawable.re_next_disable);
    }

    /**
     * The interface method is empty; views use the onclicklistener field.
     */
    @Override
    public void onClick(View arg0) {
    }

    private OnClickListener onclicklistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks on views that are not VISIBLE are ignored, since several controls are only
            // hidden with INVISIBLE.
            if (v.getVisibility() == View.VISIBLE) {
                switch (v.getId()) {
                    case R.id.menu_back:
                        changeMapMode(false);
                        break;

                    case R.id.btn_more:
                        Log.e("test", "btn_more click");
                        btn_more.setAnimation(null);
                        showOrHideButton();
                        break;
                    // Saves the camera through getLastMapParam before finishing, as the back key
                    // does.
                    case R.id.menu_close:
                        if (mapLayout != null) {
                            mapLayout.getLastMapParam();
                        }
                        finish();
                        NewGuidMapActivity_SdkMap.this.exitActivityAnimation();
                        break;
                    case R.id.forplay:
                        btnPlayEvent();
                        break;
                    case R.id.forplay_next:
                        if (mapLayout != null) {
                            mapLayout.mMapLineAnim.jumpToNextForApp();
                        }
                        break;
                    case R.id.forplay_last:
                        if (mapLayout != null) {
                            mapLayout.mMapLineAnim.jumpToLastForApp();
                        }
                        break;
                    // Reloads the routes and opens the route picker on them.
                    case R.id.menu_route:
                        initRouteList();
                        selectline(routeList);
                        break;

                    case R.id.imageview_plus:
                        Log.e("test", "R.id.imageview_plus onClick ");
                        showLinearMenus();
                        break;
                    case R.id.btn_play_route:
                        if (mapLayout != null) {
                            mapLayout.chnageRouteLineCamera();
                        }
                        changeMapMode(true);
                        break;
                    // Same rule as getInitMapType: with a valid stored route index the map gets
                    // code 102, otherwise 100.
                    case R.id.btn_fullmap:
                        if (mapLayout != null) {
                            List<List<String>> routeList = GlobalParam.getRouteList();
                            int index = GlobalParam.getInstance().getLastTourLineIndex();
                            if (index >= 0 && index < routeList.size()) {
                                mapLayout.changePoint(102);
                            } else {
                                mapLayout.changePoint(100);
                            }
                        }
                        break;
                    case R.id.btn_mylocation:
                        if (mapLayout != null) {
                            mapLayout.changePoint(104);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * btn_fullmap's visibility stands for the whole control set: visible means shown, so the click
     * hides them all.
     */
    public void showOrHideMapControl() {
        if (btn_fullmap.getVisibility() == View.VISIBLE) {
            hideMapEvent();
        } else {
            showMapEvent();
        }
    }

    /**
     * Hides the map controls, but not while the route-animation panel is visible. The plus button
     * is shown at once. The route button and spinner are hidden and disabled only when a route is
     * selected; otherwise they keep their state.
     */
    private void hideMapEvent() {
        if (route_layout.getVisibility() != View.VISIBLE) {

            imageViewRB.setAnimation(null);
            imageViewRB.setVisibility(View.VISIBLE);

            menu_close.setEnabled(false);
            if (btn_fullmap.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_fullmap, animHidetop, View.INVISIBLE);
            }
            if (btn_mylocation.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_mylocation, animHidetop, View.INVISIBLE);
            }
            if (btn_more.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_more, animHidetop, View.INVISIBLE);
            }

            if (layout_foot.getVisibility() == View.VISIBLE) {

                setControlStatus(layout_foot, animHidetop, View.GONE);

            }

            if (btn_layout_top.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_layout_top, animHidetop, View.INVISIBLE);
            }

            List<String> routeList = getCurrentRouteList();
            if (routeList != null) {
                btn_play_route.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.INVISIBLE);

                btn_play_route.setEnabled(false);
                spinner.setEnabled(false);
            }
        }
    }

    /**
     * Shows the map controls, but not while the route-animation panel is visible. The route button
     * and spinner are shown and enabled when a route is selected and hidden and disabled when not;
     * the close button is enabled again.
     */
    private void showMapEvent() {

        if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
            showtop_spotdisplay.setAnimation(null);
        }
        if (route_layout.getVisibility() != View.VISIBLE) {
            if (btn_fullmap.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_fullmap, animShowtop, View.VISIBLE);
            }
            if (btn_mylocation.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_mylocation, animShowtop, View.VISIBLE);
            }
            if (btn_more.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_more, animShowtop, View.VISIBLE);
            }
            if (layout_foot.getVisibility() != View.VISIBLE) {
                setControlStatus(layout_foot, animShowtop, View.VISIBLE);
            }

            if (btn_layout_top.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_layout_top, animShowtop, View.VISIBLE);
            }

            imageViewRB.setVisibility(View.VISIBLE);

            List<String> routeList = getCurrentRouteList();
            if (routeList != null) {
                btn_play_route.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                btn_play_route.setEnabled(true);
                spinner.setEnabled(true);
            } else {
                btn_play_route.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.INVISIBLE);
                btn_play_route.setEnabled(false);
                spinner.setEnabled(false);
            }
            menu_close.setEnabled(true);
        }
    }

    /**
     * Runs the animation, sets the visibility and makes enabled follow it: enabled only when
     * VISIBLE. Nothing happens when view or animation is null.
     */
    private void setControlStatus(View view, Animation anim, int status) {
        if (view != null && anim != null) {
            view.startAnimation(anim);
            view.setVisibility(status);
            if (status == View.VISIBLE) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }
    }

    /**
     * true enters route-animation mode: normal controls slide out, the route panel with back,
     * previous, play and next slides in, and the map prepares line animation type 4 with its point
     * indices and a step index of 0. false clears the animation and restores the normal controls.
     */
    private void changeMapMode(boolean status) {
        if (status) {
            mapLayout.clearMapLineAnim();
            setControlStatus(btn_fullmap, animHidetop, View.INVISIBLE);
            setControlStatus(btn_mylocation, animHidetop, View.INVISIBLE);
            setControlStatus(btn_more, animHidetop, View.INVISIBLE);
            setControlStatus(btn_play_route, animHidetop, View.INVISIBLE);
            setControlStatus(spinner, animHidetop, View.INVISIBLE);
            setControlStatus(menu_close, animHidetop, View.INVISIBLE);
            setControlStatus(layout_foot, animHidetop, View.GONE);
            setControlStatus(route_layout, animShowtop, View.VISIBLE);
            setControlStatus(imageViewRB, animHidetop, View.INVISIBLE);
            forplay_last.startAnimation(animShowtop);
            forplay_last.setVisibility(View.VISIBLE);
            forplay_last.setClickable(true);
            forplay_next.startAnimation(animShowtop);
            forplay_next.setClickable(true);
            forplay_next.setVisibility(View.VISIBLE);

            forplay.startAnimation(animShowtop);
            forplay.setClickable(true);
            forplay.setVisibility(View.VISIBLE);

            menu_back.startAnimation(animShowtop);
            menu_back.setClickable(true);
            menu_back.setVisibility(View.VISIBLE);

            if (mapLayout != null) {
                mapLayout.initMaplineAnim(4);
                currentFootIndexList.clear();
                currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
                currentFootIndex = 0;
            }
        } else {
            if (mapLayout != null) {
                mapLayout.clearMapLineAnim();
            }
            setControlStatus(imageViewRB, animShowtop, View.VISIBLE);
            setControlStatus(btn_fullmap, animShowtop, View.VISIBLE);
            setControlStatus(btn_mylocation, animShowtop, View.VISIBLE);
            setControlStatus(btn_more, animShowtop, View.VISIBLE);
            setControlStatus(btn_play_route, animShowtop, View.VISIBLE);
            setControlStatus(spinner, animShowtop, View.VISIBLE);
            setControlStatus(menu_close, animShowtop, View.VISIBLE);
            setControlStatus(layout_foot, animShowtop, View.VISIBLE);
            setControlStatus(route_layout, animHidetop, View.GONE);
            forplay_last.startAnimation(animHidetop);
            forplay_last.setVisibility(View.GONE);
            forplay_last.setClickable(false);
            forplay_next.startAnimation(animHidetop);
            forplay_next.setClickable(false);
            forplay_next.setVisibility(View.GONE);

            forplay.startAnimation(animHidetop);
            forplay.setClickable(false);
            forplay.setVisibility(View.GONE);

            menu_back.startAnimation(animHidetop);
            menu_back.setClickable(false);
            menu_back.setVisibility(View.GONE);
        }
    }

    /**
     * Tracks whether the route animation is running; btnPlayEvent flips it and footAnimEvent case
     * 3 forces a stop through it.
     */
    boolean animalopen = false;

    /**
     * Starts or stops the route animation and swaps the play/pause icon. Previous and next are
     * disabled first and enabled again by the next spot-index event.
     */
    private void btnPlayEvent() {
        banBtnStatus();
        if (animalopen) {
            animalopen = false;
            if (mapLayout != null) {
                mapLayout.autoAnimateStop();
            }
            forplay.setBackgroundResource(R.drawable.re_play);
        } else {
            animalopen = true;
            if (mapLayout != null) {
                mapLayout.startLineAnimateForApp();
            }
            forplay.setBackgroundResource(R.drawable.re_pause);
        }

    }

    /**
     * isShown also needs every parent to be visible, so a hidden parent makes this show the list.
     */
    private void showOrHideButton() {
        if (listViewIcon.isShown()) {
            listViewIcon.setVisibility(View.GONE);
        } else {
            listViewIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts dp to pixels with rounding: 10 dp at density 1.33 gives 13.3 + 0.5 = 13.8, cast to
     * 13.
     */
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Route list behind the spinner and the route dialog; a position equal to its size is the
     * extra "no route" row, stored as -1.
     */
    List<Route> routeList = new ArrayList<Route>();
    ArrayList<String> routeListTitle = new ArrayList<String>();

    /**
     * Replaces routeList with GlobalParam's current list before the route dialog opens.
     */
    private void initRouteList() {
        routeList.clear();
        routeListTitle.clear();
        routeList = GlobalParam.getRouteListNew();
    }

    ArrayList<String> setlistname = new ArrayList<String>();

    /**
     * Fills the type filter from GlobalParam.getDisplaySpotindex. If that is empty, it falls back
     * to every spot index from getSpotIndexs(true) except attraction flags 200 to 299.
     */
    private void initMarkerTypeSelected() {
        webtypeselectlist.clear();
        webtypeselectlist.addAll(GlobalParam.getDisplaySpotindex());
        if (webtypeselectlist.size() < 1) {
            SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
            ArrayList<Spotindex> spotTypes = mSpotIndexForTypeSeriable.getSpotIndexs(true);
            for (int i = 0; i < spotTypes.size(); i++) {
                Spotindex mSpotindex = spotTypes.get(i);
                if (mSpotindex.getAttractionflag() < 200 || mSpotindex.getAttractionflag() >= 300) {
                    webtypeselectlist.add(mSpotindex);
                }
            }
        }
    }

    /**
     * Shared image downloader whose bitmap cache the play window icon uses.
     */
    ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
    GridView gridview;// 当前选中图标集合

    /**
     * Spot types shown in the filter dialog, set in initMarkerTypeSelected; onActivityResult
     * checks the type of a newly added or edited spot here.
     */
    ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();
    private AlertDialog dlgs;
    PhotoWallAdapter adapter;

    private void typeselectdialog(ArrayList<Spotindex> mspotindex) {
        // The dialog reads webtypeselectlist, not its argument, and a finishing activity gets no
        // dialog.
        if (isFinishing()) {
            return;
        }
        // 类别选择弹出框
        LayoutInflater mInflater = LayoutInflater.from(MyApp.getInstance());
        View view = mInflater.inflate(R.layout.web_type_select, null);

        gridview = (GridView) view.findViewById(R.id.gd_spots);
        adapter = new PhotoWallAdapter(this, gridview);
        gridview.setAdapter(adapter);

        // A grid tap flips one type. Its state is read from the "cheselected" preferences under
        // the type id, where a missing key counts as selected. The opposite value goes to
        // GlobalParam.spotTypeSelected and the entry, the map redraws its markers and the grid
        // repaints.
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
                boolean status;
                Spotindex mSpotindex = webtypeselectlist.get(position);
                if (preferences.getBoolean("" + mSpotindex.getId(), true)) {
                    status = false;
                    GlobalParam.spotTypeSelected(webtypeselectlist.get(position), status);
                } else {
                    status = true;
                    GlobalParam.spotTypeSelected(webtypeselectlist.get(position), status);
                }
                webtypeselectlist.get(position).setChecked(status);
                if (mapLayout != null) {
                    mapLayout.spotTypeChange();
                }

                adapter.notifyDataSetChanged();
            }
        });

        // The dialog is shown before its window attributes are read and the view added, so the
        // window exists; x and y of 0 place it at the default spot for its gravity.
        dlgs = new AlertDialog.Builder(this).create();
        dlgs.setCanceledOnTouchOutside(true);
        dlgs.show();
        WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
        Window dialogWindow = dlgs.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        dlgs.addContentView(view, localLayoutParams);
    }

    /**
     * 按类别加载gridview
     */
    public class PhotoWallAdapter extends BaseAdapter implements OnScrollListener {
        /**
         * Pb_Marker and Tv_Marker are not read in the adapter's shown methods; mFirstVisibleItem
         * and mVisibleItemCount hold the visible range for showImage.
         */
        final ImageDownLoader mImageDownLoader;
        final String Pb_Marker = "pb";
        final String Tv_Marker = "tv";
        private final GridView mGridView;
        private int mFirstVisibleItem;
        private int mVisibleItemCount;
        private boolean isFirstEnter = true;
        private final Context context;
        ArrayList<Spotindex> listSpot;
        AnimationDrawable animationDrawable;

        /**
         * Copies webtypeselectlist when built, so later changes to it show only in a new adapter;
         * it also becomes the grid's scroll listener.
         */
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

        /**
         * Picks each icon by the same "cheselected" rule as the click handler: selected types use
         * the select icon with transparent text, others the plain icon with grey text. The icon is
         * tagged with its path so showImage can find it by findViewWithTag.
         */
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
            String path;
            SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
            if (preferences.getBoolean("" + info.getId(), true)) {
                path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web_select();
                holder.type_text.setTextColor(getResources().getColor(R.color.transparent));
            } else {
                path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web();
                holder.type_text.setTextColor(getResources().getColor(R.color.huise));
            }
            holder.type_icon.setTag(path);
            holder.type_text.setText(info.getName());
            holder.type_icon.setImageBitmap(null);
            if (new File(path).exists()) {
                Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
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
            // 首次进入时onScrollStateChanged不会被调用，因此在这里加载首屏图片。
            if (isFirstEnter && visibleItemCount > 0) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
                isFirstEnter = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 仅当GridView静止时才加载图片
            if (scrollState == SCROLL_STATE_IDLE) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
            }
        }

        /**
         * For each visible position it rebuilds the icon path and finds the view tagged with it. A
         * cache hit sets the bitmap at once; on a miss it calls showCacheBitmap again if the file
         * exists, stores the result in the memory cache, and sets it when both view and bitmap
         * exist.
         */
        private void showImage(int firstVisibleItem, int visibleItemCount) {
            Bitmap bitmap = null;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {

                Spotindex info = listSpot.get(i);
                String path;
                SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
                if (preferences.getBoolean("" + info.getId(), true)) {
                    path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web_select();
                } else {
                    path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web();
                }
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);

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

    ListView listview;
    ListView listviewset;
    ListviewAdapter adapters;
    /**
     * -1 until selectline or initView copies the stored route index; a position equal to the route
     * count means "no route".
     */
    int lastTourLine = -1;// 最后一个路线
    final int TOUR_LINE_MARKER = 1010;
    final int TOUR_LINE_MARKER2 = 1011;
    final int TOUR_LINE_MARKER3 = 1012;
    final int TOUR_LINE_MARKER4 = 1013;
    final int TOUR_LINE_MARKER5 = 1014;

    /**
     * The current route is marked by rewriting Route names in place. Any old √ and the single
     * trailing space of an earlier open are stripped, then √ or a space is appended. Stripping
     * first keeps a single mark across repeated opens; inner spaces stay: "A B" becomes "A B√".
     */
    private void selectline(final List<Route> routeList) {
        // Read before the finishing check, so the stored index is copied even when no dialog
        // opens.
        lastTourLine = GlobalParam.getInstance().getLastTourLineIndex();
        if (isFinishing()) {
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(MyApp.getInstance());
        View view = mInflater.inflate(R.layout.linelistchoice, null);
        listview = (ListView) view.findViewById(R.id.formcustomspinner_list);

        String strChar = "√";
        String strCharEmpty = " ";

        // Each name loses any √ and one trailing space, then gets √ if it is the current route or
        // a space otherwise.
        for (int i = 0; i < routeList.size(); i++) {
            String name = routeList.get(i).getName();
            name = name.replace(strChar, "");
            if (name.endsWith(strCharEmpty)) {
                name = name.substring(0, name.length() - 1);
            }
            if (i == lastTourLine) {
                name = name + strChar;
            } else {
                name = name + strCharEmpty;
            }
            routeList.get(i).setName(name);
        }

        adapters = new ListviewAdapter(MyApp.getInstance(), routeList);
        listview.setAdapter(adapters);

        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Picking the current row only closes the dialog. Otherwise the last row (the
                // route count) stores -1 and any other row stores its index, the value is
                // persisted, and the map resets its tour line if the stored index changed.
                if (position != lastTourLine) {// 选择的位置和原选择不一致

                    boolean isReset = false;
                    if (GlobalParam.getInstance().getLastTourLineIndex() != position) {
                        isReset = true;
                    }
                    // Compares against the activity's routeList field, which the menu_route click
                    // fills before calling here.
                    if (position == NewGuidMapActivity_SdkMap.this.routeList.size()) {
                        GlobalParam.getInstance().setLastTourLineIndex(-1);
                    } else {
                        GlobalParam.getInstance().setLastTourLineIndex(position);
                    }
                    GlobalParam.getInstance().SaveObjectData();
                    if (isReset) {
                        if (mapLayout != null) {
                            mapLayout.resetTourLineForApp(false);
                        }
                    }
                    lastTourLine = position;
                    adapters.notifyDataSetChanged();

                }

                dlgs.dismiss();
            }
        });

        // Static copy of the highlighted row: the route count when no route is stored, otherwise
        // the stored index.
        if (GlobalParam.getInstance().getLastTourLineIndex() == -1) {
            selectedlinpoint = routeList.size();
        } else {
            selectedlinpoint = GlobalParam.getInstance().getLastTourLineIndex();
        }

        dlgs = new AlertDialog.Builder(this).create();
        dlgs.setCanceledOnTouchOutside(true);
        dlgs.show();
        WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
        Window dialogWindow = dlgs.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        dlgs.addContentView(view, localLayoutParams);
    }

    /**
     * Route rows plus one final row for "no route". The stored route gets spinner_color and the
     * rest spinner_colorpress; -1 highlights the last row.
     */
    public class ListviewAdapter extends BaseAdapter {
        public class ViewHolder {
            public TextView itemText;
            public RelativeLayout bgcolor;
        }

        List<Route> routeList;
        private Context context;

        public ListviewAdapter(final Context context, final List<Route> routeList) {
            this.context = context;
            this.routeList = routeList;
        }

        public int getCount() {
            return routeList.size() + 1;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int postion, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only with no view to reuse and a non-empty list; otherwise the
            // holder comes from the reused view's tag.
            if (convertView == null && routeList.size() != 0) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
                viewHolder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The row after the last route shows the no_tab_tour_line_item text.
            if (postion == routeList.size()) {
                String info = getString(R.string.no_tab_tour_line_item);
                viewHolder.itemText.setText(info);
            } else {
                String info = routeList.get(postion).getName();
                viewHolder.itemText.setText(info);
            }

            viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_colorpress));
            if (GlobalParam.getInstance().getLastTourLineIndex() == postion
                    || (GlobalParam.getInstance().getLastTourLineIndex() == -1 && postion == routeList.size())) {
                viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
            }
            return convertView;
        }

    }

    /**
     * Plain string list with the same row layout, every row in spinner_color and no extra row.
     */
    public class ListviewAdapterforset extends BaseAdapter {
        private Context context;
        ArrayList<String> routeList;
        public ListviewAdapterforset(final Context context, final ArrayList<String> routeList) {
            this.context = context;
            this.routeList = routeList;
        }
        public int getCount() {
            return routeList.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(final int postion, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null && routeList.size() != 0) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
                viewHolder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String info = routeList.get(postion);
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
     * Loads the slide-in and slide-out animations with an 800 ms duration; fillAfter keeps each
     * view at its end state. The same two objects are shared by every control.
     */
    private void initAnim() {
        animShowtop = AnimationUtils.loadAnimation(NewGuidMapActivity_SdkMap.this, R.anim.anim_in);
        animShowtop.setDuration(800);
        animShowtop.setFillAfter(true);

        animHidetop = AnimationUtils.loadAnimation(NewGuidMapActivity_SdkMap.this, R.anim.anim_out);
        animHidetop.setDuration(800);
        animHidetop.setFillAfter(true);
    }

    Animation animHidetop;
    Animation animShowtop;
    private ListView listViewIcon;

    ArrayList<IconIndex> spinnerListIcon;

    /**
     * Reads the status bar height by loading the framework's internal dimen class, reading the
     * field value as a resource id and resolving it in pixels; any failure is printed and 0
     * returned.
     */
    public static int getStatusBarHeight(Context context) {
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
     * Forwards heading changes to the map and, while the play window shows a spot, turns the arrow
     * toward it; events less than 100 ms after the last processed one are dropped.
     */
    private final class SensorListener implements SensorEventListener {
        int iTimeDelay = 100;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void onSensorChanged(SensorEvent event) {
            if (NewGuidMapActivity_SdkMap.this.isFinishing() || mapLayout == null) {
                return;
            }
            // For TYPE_ORIENTATION, values[0] is the azimuth in degrees, 0 to 360.
            tmpDegree = event.values[0];
            Date dCurrDate = new Date();
            long iTimeGap = dCurrDate.getTime() - date.getTime();
            if (iTimeGap > iTimeDelay) {
                if (tmpDegree != currentDegree) {
                    currentDegree = tmpDegree;
                    if (mapLayout != null) {
                        mapLayout.setMyAngle(currentDegree);
                    }
                    if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {

                        if (mSpotPlace != null) {

                            float[] mValues = event.values;
                            // The arrow angle is the bearing to the spot minus the heading,
                            // brought into 0 to 359: bearing 30, heading 300 gives -270 + 360 =
                            // 90.
                            int iAngle = LocalLocationService.directionAngle(mSpotPlace);

                            iAngle = (int) (iAngle - mValues[0]);
                            if (iAngle < 0) {
                                iAngle += 360;
                            }

                            compass.adjustArrow(iAngle);
                            if (mSpotPlace != null) {
                                int dis = mSpotPlace.getToDist();
                                compass.setDistance(dis);
                            }
                        }
                    }
                }
                // Reset after every processed event, even with no heading change, so the 100 ms
                // gap counts from here.
                date = new Date();
            }
        }
    }

    Dialog fDialog = null;

    // 自定义排序类
    class Sort implements Comparator<SpotPlace> {
        /**
         * Orders spots by ascending getToDist; two zero distances compare equal. Example: 120
         * against 80 gives 80 - 120 < 0, so 1, and 120 goes after 80.
         */
        public int compare(SpotPlace sp1, SpotPlace sp2) {

            if (sp1.getToDist() == 0 && sp2.getToDist() == 0) {
                return 0;
            }
            float[] results1 = {sp1.getToDist()};
            float[] results2 = {sp2.getToDist()};

            int result = 0;

            if ((results2[0] - results1[0]) > 0) {
                result = -1;
            } else if ((results2[0] - results1[0]) < 0) {
                result = 1;
            }

            return result;
        }
    }

    /**
     * Posted so the plus button's height is measured before the spring animation uses it. Closed
     * opens the menu and hides the plus button; open shrinks it and shows the button again.
     * buttonopen flips either way.
     */
    private void showLinearMenus() {
        Log.e("test", "showLinearMenus...");
        imageViewRB.post(new Runnable() {
            @Override
            public void run() {
                if (!buttonopen) {
                    imageViewRB.setVisibility(View.GONE);
                    SpringAnimation.startEnlargeAnimations(menusitems, imageViewRB.getHeight(), true);

                } else {
                    imageViewRB.setVisibility(View.VISIBLE);
                    SpringAnimation.startShrinkAnimations(menusitems, imageViewRB.getHeight());
                }
                buttonopen = !buttonopen;
                Log.e("test", "buttonopen " + buttonopen + "  " + imageViewRB.getVisibility());
            }
        });

    }

    /**
     * Spring-menu item by child index: 0 closes the menu and opens a note, 1 opens the camera, 2
     * closes the menu and opens the record dialog. Other indices do nothing.
     */
    private class SpringMenuLauncher implements OnClickListener {
        private int position;

        private SpringMenuLauncher(int pos) {
            position = pos;
        }

        public void onClick(View v) {
            Log.e("test", "SpringMenuLauncher onClick " + position);
            if (position == 0) {
                showLinearMenus();
                Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, NoteAddTraceAction.class);
                startActivityForResult(intent, NOTE_REQUESTONE);
            } else if (position == 1) {
                // myCameraLib keeps the camera helper so onActivityResult can read the photo; with
                // no camera intent, nothing starts but the menu still closes.
                System.gc();
                myCameraLib = new CameraLib();
                Intent intent = myCameraLib.startCameraIntent(NewGuidMapActivity_SdkMap.this);
                if (intent != null) {
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
                showLinearMenus();
            } else if (position == 2) {
                showLinearMenus();
                DialogForRecord();
            }
        }
    }


    // ========================拍照＋录音＋笔记部分代码============================================================================
    boolean playtoppause = false;

    /**
     * Opens the press-and-hold recording dialog. dialogrecord stops the play-window auto hide.
     * Playing spot audio is paused with its progress saved. Recording mode starts, and the temp
     * file recaudio_ in the temp folder is emptied. Touches outside do not close the dialog, and
     * resetall sets the start display.
     */
    private void DialogForRecord() {
        btn_restartclickable = true;
        dialogrecord = true;
        if (topaudioplay == true) {
            playtoppause = true;
            TourWebAppInterface.setPercentage(RingPlayer.getShareRingPlayer().playProgress());
            TourWebAppInterface.spotAudioPlay(topplayedid, false, 0);
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            topaudioplay = false;

            mHandler.removeCallbacks(mUpdateSeekBar);

        }
        MyApp.getInstance().startRecordingMode();

        strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
        path = new File(strFilePath);
        // The temp folder is created if missing, so MediaRecorder can write its output file there.
        path.getParentFile().mkdirs();
        if (path.exists()) {
            path.delete();
        }
        choiceDialog = new AlertDialog.Builder(this).create();
        choiceDialog.setCanceledOnTouchOutside(false);
        choiceDialog.show();
        Window localWindow = choiceDialog.getWindow();
        localWindow.setContentView(R.layout.dialogforrecord);
        choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        re_time = (TextView) localWindow.findViewById(R.id.re_time);// 计时

        btn_restart = (Button) localWindow.findViewById(R.id.restart);
        // Press starts a take and release ends it; btn_restartclickable lets one press run at a
        // time. Returning false leaves the event to the button's other handling.
        btn_restart.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Press: clears the previous take and elapsed time, shows the timer large
                        // and red, starts the recorder from a thread after a 1 s wait, and starts
                        // the 100 ms tick timer from 0 at once.
                        if (btn_restartclickable == true) {
                            btn_restartclickable = false;
                            isruning = false;
                            record_mintag = 0;
                            if (path.exists()) {
                                path.delete();
                            }
                            re_time.setTextColor(getResources().getColor(R.color.red));
                            re_time.setTextSize(getResources().getDimension(R.dimen.sildersizelarge));

                            GenUtil.print(TAG, "--->Recording started!");
                            thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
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
                        if (btn_restartclickable == false) {
                            // Release order is: stop the tick timer, end the recording thread (a
                            // release within its first second keeps it from starting the
                            // recorder), then stop the recorder if record() got it running. A
                            // total under 1000 ms (fewer than 10 ticks of 100 ms) counts as too
                            // short and resets the dialog.
                            re_timer.cancel();
                            thread.interrupt();
                            try {
                                thread.join();
                            } catch (InterruptedException e) {
                            }
                            if (isruning && mMediaRecorder != null) {
                                try {
                                    mMediaRecorder.stop();
                                    mMediaRecorder.release();
                                    mMediaRecorder = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // record_mintag counts from the press, including the 1 s before the
                            // recorder starts: a 1.5 s hold gives 1500, over the limit, with about
                            // 0.5 s of audio.
                            if (record_mintag < 1000) {
                                sendMessage(TOOSHORT);
                                resetall();
                            } else {
                                playbtn_nodisplay();
                            }
                            btn_restartclickable = true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        btn_play = (Button) localWindow.findViewById(R.id.btn_play);
        btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback of the take. playedSteps counts played 100 ms steps and restarts
                // from 0 on each play.
                record_appear = true;
                String time = OtherUtil.FormatDuration_re(record_mintag / 1000);
                // Stopping shows 00:00/total and pauses the shared RingPlayer. Starting plays the
                // temp file through RingPlayer under the btn_record title and starts runnableUi.
                if (playing) {
                    resetTime(time);
                    GenUtil.print("test", "停止播放");
                    playing = false;
                    NewGuidMapActivity_SdkMap.this.btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
                    RingPlayer.getShareRingPlayer().pausePlayback();
                } else {
                    playedSteps = 0;
                    playing = true;
                    NewGuidMapActivity_SdkMap.this.btn_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
                    RingPlayer.getShareRingPlayer().onlinePaly(strFilePath, getResources().getString(R.string.btn_record), 0);
                    handler_timeprogress.post(runnableUi);
                }
            }
        });
        ok_save = (Button) localWindow.findViewById(R.id.ok_save);
        // Save: resets the dialog, moves the take into the trace through recordsave, closes the
        // dialog and ends recording mode 2 s later. Clearing dialogrecord and refreshing the idle
        // time restarts the play-window countdown.
        ok_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetall();
                recordsave();
                record_appear = false;

                choiceDialog.cancel();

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
        cancel_save = (Button) localWindow.findViewById(R.id.cancel_save);
        // Drops the take only from the display and brings back the record button; the file stays
        // until the next press deletes it.
        cancel_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetall();
                playbtn_display();
            }
        });
        Button cancle = (Button) localWindow.findViewById(R.id.cancel);
        // Closes without saving and ends recording mode 2 s later, as save does.
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                record_appear = false;
                choiceDialog.cancel();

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
        resetall();
    }

    /**
     * Returns the dialog to idle: stops preview playback and its progress runnable, shows 00:00 in
     * normal size and color, and sets the play icon.
     */
    public void resetall() {
        playing = false;
        RingPlayer.getShareRingPlayer().pausePlayback();
        handler_timeprogress.removeCallbacks(runnableUi);
        re_time.setText("00:00");
        btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        re_time.setTextColor(getResources().getColor(R.color.transparent));
        re_time.setTextSize(getResources().getDimension(R.dimen.sildersize));
    }

    /**
     * Shows "00:00/" plus the take length and stops the progress runnable.
     */
    public void resetTime(String time) {
        re_time.setText("00:00/" + time);
        handler_timeprogress.removeCallbacks(runnableUi);
    }

    /**
     * Moves the temp take to the brief-audio path, then copies it into the trace line folder as
     * "<lastModified ms>.amr" and adds a TYPE_RECORD action with that same timestamp. A failed
     * copy is ignored; with no file at the target, nothing is added.
     */
    public void recordsave() {
        // 声音内部存放路径

        String strRecordPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        File file = new File(strRecordPath);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        fileRename(strFilePath, strRecordPath);

        // 写入Footer录音点
        File fRec = new File(strRecordPath);
        if (fRec.exists()) {
            long tmpTimer = fRec.lastModified();
            String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() + tmpTimer + ".amr";
            try {
                FileUtil.copyFile(strRecordPath, strCurRecorderFileDest);
            } catch (Exception e) {

            }
            TraceAction actions = new TraceAction();
            actions.setType(TraceAction.TYPE_RECORD);
            actions.setTimeStamp(tmpTimer);
            addFootAction(actions);
        }
    }

    /**
     * The renameTo result is ignored; recordsave's exists check on the target decides what
     * follows.
     */
    public void fileRename(String strIn, String strOut) {
        File fileIn = new File(strIn);
        File fileOut = new File(strOut);
        fileIn.renameTo(fileOut);
    }

    /*--program save button---*/
    public void playbtn_nodisplay() {
        btn_restart.setVisibility(View.GONE);
        btn_play.setVisibility(View.VISIBLE);
        ok_save.setVisibility(View.VISIBLE);
        cancel_save.setVisibility(View.VISIBLE);
    }

    /**
     * Back to record-only after a discard.
     */
    public void playbtn_display() {
        btn_restart.setVisibility(View.VISIBLE);
        btn_play.setVisibility(View.GONE);
        ok_save.setVisibility(View.GONE);
        cancel_save.setVisibility(View.GONE);
    }

    private String tempFName = "recaudio_";
    private MediaRecorder mMediaRecorder = null;
    private File path = null; // 录音文件保存目录
    private String strFilePath = "";
    int record_mintag;// 录音显示时间
    AlertDialog choiceDialog;
    TextView re_time;
    Button btn_restart;// 录音重新开始按钮
    Button ok_save;// 完成并保存
    Button cancel_save;
    Button btn_play;
    boolean playing = false;
    /**
     * Tick length in ms shared by the record timer, the elapsed display and the preview progress.
     */
    int iTimerUnit = 100;
    Timer re_timer;

    /**
     * One Timer per press, cancelled on release; the counter starts at 0 each time, so the display
     * restarts at 00:00.
     */
    public void startTimer() {
        re_timer = new Timer();
        re_timer.schedule(new TimerTask() {
            int i = 0;

            public void run() {
                Message msg = new Message();
                msg.what = i++;
                record_handler.sendMessage(msg);
            }
        }, 0, iTimerUnit); // 每0.1秒发送一个消息给主线程
    }

    Handler handler_timeprogress = new Handler();
    /**
     * Preview progress in 100 ms steps; reset to 0 on each play.
     */
    int playedSteps;
    boolean record_appear = false;
    private Thread thread;
    /**
     * Set by record() only after start() succeeds, so release stops the recorder only if it really
     * ran.
     */
    private boolean isruning = false;
    /**
     * True while the record dialog is open; CHECKGPS does not auto-hide the play window then.
     */
    boolean dialogrecord = false;
    /**
     * Advances playedSteps by one 100 ms step until it reaches the take length; a 2500 ms take
     * gives 25 steps. It keeps reposting after that until removeCallbacks stops it.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            String time = OtherUtil.FormatDuration_re(record_mintag / 1000);
            if (playedSteps < (record_mintag / iTimerUnit)) {
                playedSteps++;
                String progress = OtherUtil.FormatDuration_re(playedSteps * iTimerUnit / 1000);
                re_time.setText(progress + "/" + time);
            }
            handler_timeprogress.postDelayed(runnableUi, iTimerUnit);
        }
    };

    /**
     * Runs on the recording thread: stops any previous recorder, then records the mic in the
     * default format to the temp file. Any exception is printed and isruning stays false.
     */
    public void record() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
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

    EditText not_text;
    /**
     * True while the play window shows playing; the seek-bar loop continues only while it holds.
     */
    boolean topaudioplay;
    /**
     * Loads the frame animation into the speaker icon and starts it; Interpretationclose stops it
     * and restores the still image.
     */
    private void Interpretationopen() {
        Interpretation.setImageResource(R.anim.interpretationanimal);
        Interpretation.setScaleType(ScaleType.FIT_XY);// 设置拉伸样式
        animationDrawable_voic = (AnimationDrawable) Interpretation.getDrawable();
        animationDrawable_voic.start();
    }

    private void Interpretationclose() {
        Interpretation.setImageResource(R.drawable.voice_1);
        Interpretation.setScaleType(ScaleType.FIT_XY);// 设置拉伸样式
        if (animationDrawable_voic != null) {
            animationDrawable_voic.stop();
        }
    }

    ImageButton btn_play_route;
    ImageButton menu_close;
    private ViewGroup menusitems;
    ImageView btn_fullmap;
    ImageView btn_mylocation;
    RelativeLayout route_layout;
    RelativeLayout layout_foot;
    ImageView forplay;

    private boolean isOpen = false;
    /**
     * CHECKGPS timer, replaced on each resume and cancelled in onPause and onDestroy.
     */
    Timer timer;

    ImageView btn_more;
    private TextView tvEdit;
    Button btn_rg_play;// 语音解说重新播放按钮
    TextView play_audiotime;
    AnimationDrawable animationDrawable;
    AnimationDrawable animationDrawable_voic;
    LinearLayout bt_center;
    RelativeLayout bt_left;
    int audiodirection;
    SpotPlace mSpotPlace;
    SpotPlace curSpotPlace;
    ImageView menu_back;
    String playtotaltime;
    RelativeLayout showtop_spotdisplay;// 播放兰
    RelativeLayout main_frame3;
    TextView play_spotname;
    TextView playradio_name;
    TextView playradio_time;
    LinearLayout for_daoyouyuying;
    LinearLayout.LayoutParams paramone;
    LinearLayout.LayoutParams paramtwo;
    ImageView Interpretation;
    Button tosmall;
    NetworkStateReceiver mNetworkStateReceiver;
    RoundedImageView imgView; // 景色图片
    RatingBar ratingBar;
    RelativeLayout relativelayout_menu;

    /**
     * Shows a long toast on every connectivity broadcast for which MyApp reports no network.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int lastStatus = MyApp.getInstance().networkStatus;
            if (!MyApp.getInstance().getNetworkStatus()) {
                Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
            }
        }
    }

    private View view;
    ImageView forplay_last;
    ImageView forplay_next;

    private ImageView imageViewRB;

    private GoogleMap gMap;

    private AbstractMapLayout mapLayout;

    private MapView mapView;
    private AMap aMap;

    private CustomAlertDialog mInfoDialog;
    private LinearLayout ll_exception;
    /**
     * Tags which tip ll_exception holds; bottomLayoutType is -1 when it is empty.
     */
    private static int BOTTOM_LAYOUT_OPENGPS = 100;
    private static int BOTTOM_LAYOUT_LOCATION_SUCCESS = 101;
    private static int BOTTOM_LAYOUT_BAD_LOCATION = 102;

    /**
     * Attaches an action to today's last trace line, created if needed. With a last fix within
     * gpsAcValueGood, a new point at the action's time and that position is saved and added.
     * Otherwise getNewLastTracePoint is tried first, and only if it returns null is a point built
     * from the last coordinate or, lacking one, GlobalParam's cached position. The action takes
     * the point's position, is stored under the point's timestamp and drawn. Synchronized so calls
     * do not interleave.
     */
    private synchronized void addFootAction(TraceAction action) {
        if (action != null) {
            TraceCollection mTraceCollection = TraceCollection.getInstance();
            TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getLastTraceLineOrCreate();
            if (mTraceLine != null) {
                GlobalParam gp = GlobalParam.getInstance();
                TracePoint mTracePoint;
                GeoCoordinate coord = GlobalParam.getLastCoord();
                if (coord != null && coord.getAccuracy() <= TracePointFilter.gpsAcValueGood) {
                    Log.e("test", "addFootAction: " + coord.getLatitude() + " " + coord.getLongitude());
                    mTracePoint = new TracePoint(action.getTimeStamp(), coord.getLatitude(), coord.getLongitude(), coord.getAccuracy(), 0.01212);
                    action.setLat(mTracePoint.getLatitude());
                    action.setLng(mTracePoint.getLongitude());
                    mTraceLine.savePointData(mTracePoint);
                    mTraceLine.pointList.add(mTracePoint);
                } else {
                    mTracePoint = mTraceLine.getNewLastTracePoint(action.getTimeStamp());
                    if (mTracePoint == null) {
                        if (coord != null) {
                            MyApp.appendLogContext("新建足迹点：获取上一次位置：" + coord.getLatitude() + " " + coord.getLongitude());
                            mTracePoint = new TracePoint(action.getTimeStamp(), coord.getLatitude(), coord.getLongitude(), coord.getAccuracy(), 0.01212);
                        } else {
                            MyApp.appendLogContext("新建足迹点：获取Global缓存位置：" + gp.getLastLat() + " " + gp.getLastLng());
                            mTracePoint = new TracePoint(action.getTimeStamp(), gp.getLastLat(), gp.getLastLng(), gp.getLastAccuracy(), 0.01212);
                        }
                        mTraceLine.savePointData(mTracePoint);
                        mTraceLine.pointList.add(mTracePoint);
                    }
                    action.setLat(mTracePoint.getLatitude());
                    action.setLng(mTracePoint.getLongitude());
                }

                mTracePoint.AddTraceAction(action);
                mTraceLine.updateAction(action);
                mTraceLine.saveActionData(mTracePoint.getTimeStamp(), action);

                if (mapLayout != null) {
                    mapLayout.addTracePointObjectWithApp(mTracePoint);
                }
            }
        }
    }

    /**
     * Request 102 is the location settings screen, opened by the dialog and the tip button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:

                Log.e("test", "gpsIsOpen result " + bottomLayoutType + " " + GeoUtils.gpsIsOpen());
                // If the open-GPS tip is showing and GPS is now on, location data is cleared and
                // the tip removed.
                if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS && GeoUtils.gpsIsOpen() == true) {
                    FloatWindowService.clearLocationData();
                    hideBottom();
                }

                // GPS on restarts the location service and closes the dialog. GPS still off clears
                // the scene-area flag and asks again.
                if (GeoUtils.gpsIsOpen(this)) {
                    MyApp.getInstance().restartLocationService();// 如果已经打开gps,则起停一下服务
                    dismissInfoDialog();
                } else {
                    isOpenGpsDlgInSceneArea = false;
                    foropengps();
                }
                // fall through
            case CAMERA_REQUEST:
                // Reached after a camera request and after 102. It acts only on RESULT_OK with a
                // camera helper. The photo is scaled to fit 1440 by 1440, saved to the temp camera
                // file and passed to CarmaAddTraceAction with the original file's modification
                // time as picId; a null bitmap shows takephotofail.
                if (RESULT_OK == resultCode && myCameraLib != null) {
                    myCameraLib.onCameraIntentResult(this, resultCode, data);
                    if (myCameraLib.photoUri != null) {
                        Bitmap photo = CameraLib.zoomBitmapForUri(myCameraLib.photoUri, myCameraLib.rotateXDegrees, 1440, 1440, DefinitionAdv.iFootStepMin);
                        Log.e("test", "拍照文件路径: " + myCameraLib.photoUri.getPath());
                        String tmpsavepath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.SUMMERPALACE_CAMERA_TMP;
                        if (photo != null) {
                            CameraLib.savaBitmap(tmpsavepath, photo);
                            photo.recycle();
                            Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, CarmaAddTraceAction.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("picpath", tmpsavepath);
                            bundle.putLong("picId", new File(myCameraLib.photoUri.getPath()).lastModified());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, CAMERA_REQUESTONE);

                        } else {
                            Toast.makeText(this, getResources().getString(R.string.takephotofail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // A new spot returns its JSON and type id; that type is checked in the filter list so
            // its marker shows, and the JSON goes to the map.
            case ADDSPOTMAP_REQUEST:
                if (ADDSPOTMAP_RETURN == resultCode) {
                    Bundle b = data.getExtras();
                    String jsondata = b.getString("jsondata");
                    int type = b.getInt("type");
                    for (int m = 0; m < webtypeselectlist.size(); m++) {
                        if (webtypeselectlist.get(m).getId() == type) {
                            webtypeselectlist.get(m).setChecked(true);
                        }
                    }
                    changeSpotPoint(jsondata);
                }
                break;
            case NEWSPOTMAP_REQUEST:
                String result_value;
                // SPOT_LIST_REQUEST is returned together with the chosen spot id. After
                // MIN_INTERVAL_TIME (1000 ms) the window is shown and the marker selected by
                // folder name.
                if (SPOT_LIST_REQUEST == resultCode) {
                    result_value = data.getStringExtra("result");
                    SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(result_value);
                    if (mSpotPlace != null) {
                        currentClickMarkerId = mSpotPlace.getFoldername();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                markerClick();
                                sendMessage(SPOT_LIST_REQUEST);
                            }
                        }, MIN_INTERVAL_TIME);
                    }
                }
                break;

            // The spot chosen in the selector opens in the edit activity by its folder name, with
            // JUSTSPOTEDIT_REQUEST.
            case ADDSPOTSELECT_REQUEST:
                if (ADDSPOTSELECT_RETURN == resultCode) {
                    Bundle b = data.getExtras();
                    SpotPlace sp = null;
                    if (b != null) {
                        sp = (SpotPlace) b.getSerializable("spot");
                        GenUtil.print("json", "sp = " + sp.getJson());
                    }

                    // 跳转到修改页面，获取编辑数据
                    Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, AddNewSpotForJustActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("spotId", sp.getFoldername());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, JUSTSPOTEDIT_REQUEST);
                }
                break;
            // After an edit the type is checked, the map updates the spot from its JSON and a
            // modify_success toast appears.
            case JUSTSPOTEDIT_REQUEST:
                if (JUSTSPOTEDIT_RETURN == resultCode) {
                    Bundle b = data.getExtras();
                    String jsondata = b.getString("jsondata");
                    int type = b.getInt("type");
                    for (int m = 0; m < webtypeselectlist.size(); m++) {
                        if (webtypeselectlist.get(m).getId() == type) {
                            webtypeselectlist.get(m).setChecked(true);
                        }
                    }
                    changeSpotPoint(jsondata);
                    Toast.makeText(NewGuidMapActivity_SdkMap.this, getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                }
                break;
            // If the photo screen reports a dialog was shown while spot audio played, the play
            // window is reset to stopped; a returned action is added to the trace.
            case CAMERA_REQUESTONE:
                if (CAMERA_REQUESTONE_RETURN == resultCode) {
                    TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                    if (data.getBooleanExtra("dialogshowed", false)) {
                        if (topaudioplay == true) {
                            TopSPotDisplayStatusChange(false);
                        }
                    }
                    if (actions != null) {
                        addFootAction(actions);
                    }
                }
                break;
            // Same as recordsave, but the file comes from the rec_file extra and is only copied,
            // not moved.
            case RECORD_REQUEST:
                if (RECORD_RETURN == resultCode) {
                    String strRecfile = data.getStringExtra("rec_file");
                    File fRec = new File(strRecfile);
                    if (fRec.exists()) {
                        // 记录这个时间戳，
                        long tmpTimer = fRec.lastModified();
                        String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() + tmpTimer + ".amr";
                        try {
                            FileUtil.copyFile(strRecfile, strCurRecorderFileDest);
                        } catch (Exception e) {
                        }
                        TraceAction actions = new TraceAction();
                        actions.setType(TraceAction.TYPE_RECORD);
                        actions.setTimeStamp(tmpTimer);
                        addFootAction(actions);
                    }
                }

                break;
            // The note's action is added to the trace as returned.
            case NOTE_REQUESTONE:
                if (NOTE_REQUESTONE_RETURN == resultCode) {
                    TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                    addFootAction(actions);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Passes the spot JSON to the map; nothing happens before the map layout exists.
     */
    private void changeSpotPoint(String pointJson) {
        if (mapLayout != null) {
            mapLayout.changeSpotPoint(pointJson);
        }
    }

    // -----------------------------------------
    private int bottomLayoutType = -1;

    /**
     * Replaces any tip with the GPS error view and a button to location settings (request 102),
     * and sets bottomLayoutType so CHECKGPS and onActivityResult know which tip is up.
     */
    private void showRequestOpenGPS() {

        if (ll_exception != null) {
            ll_exception.removeAllViews();
            bottomLayoutType = BOTTOM_LAYOUT_OPENGPS;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
            tv_gpserror.setText(getString(R.string.request_open_gps_text));
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            btn_setgps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewGuidMapActivity_SdkMap.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
                }
            });

            ll_exception.addView(mainView);
        }
    }

    /**
     * Success tip: the settings button is removed, the text centered with 16 dp side margins, and
     * the tip removed 2 s later. The Timer thread sends to a Handler made here on the main thread,
     * so hideBottom runs there.
     */
    private void showGetLocationSuccess() {

        if (ll_exception != null) {
            ll_exception.removeAllViews();
            bottomLayoutType = BOTTOM_LAYOUT_LOCATION_SUCCESS;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            RelativeLayout rl_gpserror_bg = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
            tv_gpserror.setText(getString(R.string.get_gps_ok_text));
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            rl_gpserror_bg.removeView(btn_setgps);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
            lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0);
            tv_gpserror.setLayoutParams(lParams);
            tv_gpserror.setGravity(Gravity.CENTER);

            ll_exception.addView(mainView);
            Handler myHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case 1:
                            hideBottom();
                            break;
                    }
                }
            };
            TimerTask task = new TimerTask() {
                public void run() {
                    myHandler.sendEmptyMessage(1);
                }
            };
            Timer timer = new Timer();
            try {
                timer.schedule(task, 2000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accuracy tip with the button removed; the literal "%d" in the second string is replaced by
     * the meters value, so 85 yields the text with 85 in place of "%d".
     */
    private void showNeedGetHighAccuracyLoction(int meters) {

        if (ll_exception != null) {
            ll_exception.removeAllViews();
            bottomLayoutType = BOTTOM_LAYOUT_BAD_LOCATION;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            RelativeLayout rl_gpserror_bg = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
            TextView tv_ac = (TextView) mainView.findViewById(R.id.tv_ac);
            tv_ac.setVisibility(View.VISIBLE);
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            rl_gpserror_bg.removeView(btn_setgps);
            tv_gpserror.setText(getString(R.string.need_get_high_accuracy_location_text));
            String nowAc = getString(R.string.need_get_high_accuracy_location_text2).replace("%d", "" + meters);
            tv_ac.setText(nowAc);
            ll_exception.addView(mainView);
        }
    }

    /**
     * Empties the tip area and marks it empty with -1; errors from removeAllViews are ignored.
     */
    private void hideBottom() {
        if (this.ll_exception != null) {
            try {
                ll_exception.removeAllViews();
                bottomLayoutType = -1;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Undoes the onCreate and initView setup before super.onDestroy(): map layout and map view,
     * filter marker, both receivers, the CHECKGPS timer, the seek-bar runnable and any recorder.
     */
    @Override
    protected void onDestroy() {
        // Map layout and map view are released before the filter marker and the receivers.
        if (mapLayout != null) {
            mapLayout.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        GlobalParam.deleteTourFilterMarker();
        // Both receivers were registered in initView; only the web-interface one is unregistered
        // inside a try.
        unregisterReceiver(this.mNetworkStateReceiver);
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
        // Ends a running seek-bar loop; a recorder still open from the record dialog is stopped
        // and released.
        mHandler.removeCallbacks(mUpdateSeekBar);
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Copy of the add/edit choice for the select dialog's button listener, which runs later.
     */
    boolean bSetNewSpot = false;

    /**
     * With "spotreminder" set to 1 in the common preferences, goes straight to add
     * (AddNewSpotActivity) or edit the shown spot (AddNewSpotForJustActivity by spShow's folder
     * name). Otherwise the choice dialog opens.
     */
    private void spotEditor(boolean bNewSpot) {

        int iSet = new SharedPrefUtil(this.getApplicationContext(), DefinitionAdv.strCommonPref).getInt("spotreminder", 0);
        Log.v("mingcheck", "iSet = " + iSet);

        if (iSet == 1) {
            if (bNewSpot) {
                // 跳转到编辑标签界面
                Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, AddNewSpotActivity.class);
                startActivityForResult(intent, ADDSPOTMAP_REQUEST);
            } else {
                // 跳转到修改页面，获取编辑数据
                Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, AddNewSpotForJustActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("spotId", spShow.getFoldername());
                intent.putExtras(bundle);
                startActivityForResult(intent, JUSTSPOTEDIT_REQUEST);
            }


        } else {
            createSpotSelectDialog(bNewSpot);
        }
    }

    private CheckBox cBox;

    /**
     * Opens the add-or-edit choice. The button's text follows the mode. A ticked checkbox saves
     * "spotreminder" = 1 so later calls skip this dialog. cBox is looked up after the listener is
     * set, and read at click time.
     */
    private void createSpotSelectDialog(boolean bNewSpot) {
        choiceDialog = new AlertDialog.Builder(this).create();
        choiceDialog.show();
        Window localWindow = choiceDialog.getWindow();
        localWindow.setContentView(R.layout.dialogforselect);
        choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button gotoaddnew = (Button) localWindow.findViewById(R.id.gotoaddnew);
        bSetNewSpot = bNewSpot;
        if (bNewSpot) {
            gotoaddnew.setText(getResources().getString(R.string.addone));
        } else {
            gotoaddnew.setText(getResources().getString(R.string.editone));
        }
        gotoaddnew.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cBox.isChecked()) {
                    new SharedPrefUtil(getApplicationContext(), DefinitionAdv.strCommonPref).setInt("spotreminder", 1);
                }

                if (bSetNewSpot) {
                    Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, AddNewSpotActivity.class);
                    startActivityForResult(intent, ADDSPOTMAP_REQUEST);

                } else {
                    // 跳转到修改页面，获取编辑数据
                    Intent intent = new Intent(NewGuidMapActivity_SdkMap.this, AddNewSpotForJustActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("spotId", spShow.getFoldername());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, JUSTSPOTEDIT_REQUEST);
                }
                choiceDialog.cancel();
            }
        });
        cBox = (CheckBox) localWindow.findViewById(R.id.check);
        Button cancle = (Button) localWindow.findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                choiceDialog.cancel();
            }
        });

    }

    /**
     * Closes the GPS dialog if one was created.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onPauseEvent(String url, float percentage) {

    }

    /**
     * In RingPlayer play mode 1, a spot found by its audio URL is shown as playing, and the seek
     * loop starts after 400 ms.
     */
    @Override
    public void onStartOnlinePlay(String url) {
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
            SpotPlace sp = GlobalParam.getInstance().getSpotPlaceForUrl(url);
            if (sp != null) {
                toplayreset(sp);
                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
                topaudioplay = true;
                mHandler.postDelayed(mUpdateSeekBar, 400);
            }
        }
    }

    // 每次播放停止时进入此函数；IsTTSMode为true是tts解说，false是音频播放
    private void playStoping() {
        // Stopping counts as activity. If the play window was playing, the map is told and the
        // window reset to stopped. If the record preview was playing, its display returns to
        // 00:00/length.
        updatetimer();
        if (topaudioplay == true) {
            if (mapLayout != null) {
                mapLayout.audioStop(topplayedid);
            }
            TopSPotDisplayStatusChange(false);

        }
        if (record_appear && playing) {
            playing = false;
            String time = OtherUtil.FormatDuration_re(record_mintag / 1000);
            re_time.setText("00:00/" + time);
            handler_timeprogress.removeCallbacks(runnableUi);
            btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioTime(time, "");
        }
    }

    /**
     * onOnlinePlayStop handles stops in file mode and onSpeakStop in TTS mode, so one stop path
     * runs for the current mode.
     */
    @Override
    public void onOnlinePlayStop() {
        if (!MyApp.getInstance().getTtsServcie().IsTTSMode) {
            playStoping();
        }
    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onSpeakStop() {
        if (MyApp.getInstance().getTtsServcie().IsTTSMode) {
            playStoping();
        }
    }

    @Override
    public void onSpeakStart() {
        // Shows the spot TTS is speaking as playing; an unknown spot id changes nothing.
        SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(MyApp.getInstance().getTtsServcie().spotId);
        if (mSpotPlace != null) {
            toplayreset(mSpotPlace);
            topaudioplay = true;
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }

    }

    @Override
    public void onSpeakPause() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onSpeakProgress(int percent) {
        // Progress updates the time only when TTS speaks the spot shown in the play window
        // (case-insensitive id match), and counts as activity.
        if (MyApp.getInstance().getTtsServcie().spotId.equalsIgnoreCase(topplayedid)) {
            updatetimer();
            setAudioTime(MyApp.getInstance().getTtsServcie().getDisplayPlayTimer(), MyApp.getInstance().getTtsServcie().getDisplaySumPlayTimer());
        }
    }

    /**
     * Persists the map's zoom and center and sets the cache flag; getLastCoord and getMapZoom
     * return them while the flag is set.
     */
    @Override
    public void sendMapParam(float zoom, double lat, double lng) {
        GlobalParam gp = GlobalParam.getInstance();
        gp.setLastMapZoom(zoom);
        gp.setSetCache(true);
        gp.setLastUseLat(lat);
        gp.setLastUseLng(lng);
        gp.SaveObjectData();

    }

    @Override
    public boolean btnChange(boolean status) {
        return false;
    }

    @Override
    public boolean isCache() {
        return GlobalParam.getInstance().isSetCache();
    }

    @Override
    public String getCacheParam() {
        return null;
    }

    @Override
    public boolean isShowSpot() {
        return true;
    }

    @Override
    public void RangeChange(boolean status) {

    }

    /**
     * Returns the stored route's point list, or null for -1 or an index out of range.
     */
    @Override
    public List<String> getCurrentRouteList() {
        List<List<String>> routeList = GlobalParam.getRouteList();
        int index = GlobalParam.getInstance().getLastTourLineIndex();
        if (index >= 0 && index < routeList.size()) {
            return routeList.get(index);
        }
        return null;

    }

    @Override
    public boolean isDrawTourLine() {

        return true;
    }

    @Override
    public TraceLine getTraceLine() {

        return TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate();
    }

    @Override
    public String getSelectSpotId() {
        return null;
    }

    @Override
    public boolean isLineAnimate() {

        return false;
    }

    /**
     * A map marker tap sets both the play id and the clicked id to the spot's folder name, then
     * opens it like a broadcast click.
     */
    @Override
    public void markerClick(Object obj) {
        if (obj != null && (obj instanceof SpotPlace)) {
            SpotPlace sp = (SpotPlace) obj;
            currentPlayId = currentClickMarkerId = sp.getFoldername();

            markerClick();
        }

    }

    @Override
    public void sendMapCenter(double lat, double lng) {

    }

    /**
     * Initial map code: 102 with a valid stored route index, 100 otherwise.
     */
    @Override
    public int getInitMapType() {
        List<List<String>> routeList = GlobalParam.getRouteList();
        int index = GlobalParam.getInstance().getLastTourLineIndex();
        if (index >= 0 && index < routeList.size()) {
            return 102;
        }
        return 100;
    }

    /**
     * The cached center from sendMapParam, converted by GeoCoordinate.autoConvertCoord; null
     * without a cache.
     */
    @Override
    public GeoCoordinate getLastCoord() {
        GlobalParam gp = GlobalParam.getInstance();
        if (gp.isSetCache()) {
            return GeoCoordinate.autoConvertCoord(gp.getLastUseLat(), gp.getLastUseLng());
        }
        return null;
    }

    /**
     * Cached zoom, or 17 with no cache.
     */
    @Override
    public float getMapZoom() {
        GlobalParam gp = GlobalParam.getInstance();
        if (gp.isSetCache()) {
            return gp.getLastMapZoom();
        }
        return 17.0f;
    }

    @Override
    public int getTemplateType() {

        return 1;
    }

    @Override
    public void footAnimEvent(int eventCode) {
        footAnimEvent_Action(eventCode);
    }

    /**
     * Route-animation events from the map layout: 1 greys out previous/next, 2 reads the new spot
     * index and updates them, 3 stops the animation, 4 hides the controls. Cases 1 to 4 run
     * through runOnUiThread; 1999 calls showMapEvent directly, once per activity. Events before
     * the map layout exists are ignored.
     */
    public void footAnimEvent_Action(int eventCode) {
        if (mapLayout != null) {
            switch (eventCode) {
                case 1:
                    NewGuidMapActivity_SdkMap.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            banBtnStatus();
                        }
                    });

                    break;
                case 2:
                    currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
                    NewGuidMapActivity_SdkMap.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            footIndexChangeEvent();
                        }
                    });
                    break;
                case 3:
                    NewGuidMapActivity_SdkMap.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Setting animalopen to true first makes btnPlayEvent take its stop
                            // branch: it clears the flag, stops the map animation and shows the
                            // play icon.
                            animalopen = true;
                            banBtnStatus();
                            btnPlayEvent();
                        }
                    });
                    break;
                case 4:
                    NewGuidMapActivity_SdkMap.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideMapEvent();
                        }
                    });
                    break;
                case 1999:
                    if (isFirstFullMap == false) {
                        isFirstFullMap = true;
                        showMapEvent();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isFirstFullMap = false;

    /**
     * Map clicks may come off the main thread, so the control toggle is posted to it.
     */
    @Override
    public void mapOnClick() {
        NewGuidMapActivity_SdkMap.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showOrHideMapControl();
            }
        });

    }

    int tmp = 0;

    /**
     * Joins time and duration with a slash when a duration is given: "01:05" and "03:20" give
     * "01:05/03:20"; an empty duration gives the time alone.
     */
    private void setAudioTime(String strTime, String strDuration) {
        String timer = strTime;
        if (strDuration.length() > 0) {
            timer += "/" + strDuration;
        }
        play_audiotime.setText(timer);
    }

    /**
     * The handler was created with the activity on the main thread, so timer, recorder and
     * receiver code can call this and the work runs there.
     */
    private void sendMessage(int id) {
        Message msg = handler.obtainMessage();
        msg.what = id;
        handler.sendMessage(msg);
    }

    /**
     * Builds the four more-menu rows; their ids 1 to 4 are the cases in initView's item click
     * handler.
     */
    private ArrayList<IconIndex> getMoreArray() {
        ArrayList<IconIndex> spinnerListTmp = new ArrayList<IconIndex>();
        IconIndex mIconindex = new IconIndex(1, getResources().getString(R.string.txt_all_attractions), R.drawable.map_attractions_normal);
        spinnerListTmp.add(mIconindex);
        IconIndex mIconindex1 = new IconIndex(2, getResources().getString(R.string.txt_add_attraction), R.drawable.map_correction_normal);
        spinnerListTmp.add(mIconindex1);
        IconIndex mIconindex2 = new IconIndex(3, getResources().getString(R.string.txt_curr_track), R.drawable.map_footprints_normal);
        spinnerListTmp.add(mIconindex2);
        IconIndex mIconindex3 = new IconIndex(4, getResources().getString(R.string.txt_select_type), R.drawable.map_icon_normal);
        spinnerListTmp.add(mIconindex3);
        return spinnerListTmp;

    }

    /**
     * With fewer than two line points, both step buttons are hidden. Otherwise previous is enabled
     * only past the first index and next only before the last: with [3, 10, 18] and index 3,
     * previous is off and next on; at 18, next is off.
     */
    private void footIndexChangeEvent() {
        if (currentFootIndexList.size() < 2) {
            forplay_last.setVisibility(View.GONE);
            forplay_next.setVisibility(View.GONE);
        } else {
            forplay_last.setVisibility(View.VISIBLE);
            forplay_next.setVisibility(View.VISIBLE);
            if (currentFootIndexList.get(0) >= currentFootIndex) {
                forplay_last.setEnabled(false);
                forplay_last.setBackgroundResource(R.drawable.re_last_disable);
            } else {
                forplay_last.setEnabled(true);
                forplay_last.setBackgroundResource(R.drawable.re_last);
            }
            if (currentFootIndexList.get((currentFootIndexList.size() - 1)) <= currentFootIndex) {
                forplay_next.setEnabled(false);
                forplay_next.setBackgroundResource(R.drawable.re_next_disable);
            } else {
                forplay_next.setEnabled(true);
                forplay_next.setBackgroundResource(R.drawable.re_next);
            }
        }
    }

    @Override
    public boolean isSnapsshot() {
        return false;
    }

    @Override
    public boolean isMarkerClick() {
        return true;
    }

}
