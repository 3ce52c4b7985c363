/*
 * Shows a tour route as an animated map in a WebView and plays it stop by stop, driving the page's
 * script object lineTest through javascript: URLs. The user can also pick another route from a
 * dialog. onCreate finds the views and reads the saved route index from GlobalParam. initView then
 * builds the stop list and wires the buttons, and reloadTourLine resets the page and playback
 * state. The page calls back through WebAppInterface, exposed as "Android", to fetch route and
 * spot JSON, start audio and report the current stop or animation end, which updates
 * currentFootIndex and the prev/next buttons. Audio-end events from the shared RingPlayer and the
 * TTS service are passed back to the page as autoPlayFinish; both listeners are added in onCreate
 * and removed in onDestroy.
 */
package com.alnora.tiananmen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.Route;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.happytour.utils.ToJudgeLanguage;
import com.alnora.tiananmen.service.AsyncWebView;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.TourWebAppInterface;
import com.alnora.tiananmen.tts.TtsServcie;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the shared RingPlayer and the app's TTS service so that the end of
 * playback or speech reaches audioStopPlay.
 */
public class TourLineMapActivity_SdkMap extends BaseActivity implements RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener {
    private static boolean isFirst = true;
    private String TAG = TourLineMapActivity_SdkMap.class.getSimpleName();
    AsyncWebView mAsyncWebView;
    WebView contentWebView;
    RelativeLayout load;
    RelativeLayout btn_layout_top;
    RelativeLayout botton_bt;
    ImageButton menu_back;
    ImageButton ib_setselect;
    ImageView forplay;
    ImageView forplay_next;
    ImageView forplay_last;
    ImageView guidicom;
    /**
     * True while auto-play is running. btnPlayEvent flips it, and footAnimFinish forces it true
     * just before calling btnPlayEvent.
     */
    boolean animalopen = false;
    /**
     * Returned to the page by getDefType; nothing in this class changes it from 1.
     */
    int spottype = 1;
    /**
     * Stop positions 0..n-1 of the selected route; playLastSpot, playNextSpot and
     * footIndexChangeEvent search this list.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    /**
     * Stop the map is on. changePointPlay sets it at once, and the page sets it later through
     * sendPlayFootIndex.
     */
    int currentFootIndex = 0;
    int selectTourLineIndex = 0;
    private List<Route> routeList = null;
    private AlertDialog dlgs;
    ListView listview;
    private TextView tvTitle;
    /**
     * Index of the selected route in routeList. It holds -1 only until onCreate replaces it.
     */
    int lastTourLine = -1;
    /**
     * Stays false through the first reloadTourLine until its last step, so the destroyTourLine
     * inside that call sends no stop command to the page.
     */
    private boolean isInit = false;
    /**
     * Duration in milliseconds of both fades started when the WebView finishes loading.
     */
    protected int loadHideAnimTimer = 3000;
    /**
     * Audio path last handed to the page by audioStart. audioStopPlay compares it against the TTS
     * service's current spot.
     */
    private String currentPlayUrl = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the removeListener calls in onDestroy; without them onOnlinePlayStop
        // and onSpeakStop would never reach this screen.
        RingPlayer.getShareRingPlayer().addListener(this);
        MyApp.getInstance().getTtsServcie().addListener(this);
        DefinitionAdv.forinit();
        setContentView(R.layout.tourline);


        // A saved index of -1 means no route was chosen before, so the first route (index 0) is
        // selected.
        if (GlobalParam.getInstance().getLastTourLineIndex() != -1) {
            lastTourLine = GlobalParam.getInstance().getLastTourLineIndex();
        } else {
            lastTourLine = 0;
        }
        Bundle bundle = getIntent().getExtras();
        String strTitle = "";
        // Without extras the title stays the empty string.
        if (bundle != null) {
            strTitle = bundle.getString("title");
        }
        tvTitle = (TextView) findViewById(R.id.txt_title);
        tvTitle.setText(strTitle);
        load = (RelativeLayout) findViewById(R.id.load);
        ib_setselect = (ImageButton) findViewById(R.id.ib_setselect);
        btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);
        botton_bt = (RelativeLayout) findViewById(R.id.botton_bt);
        guidicom = (ImageView) findViewById(R.id.guidicom);
        // The result of ToJudgeLanguage picks the _cn note drawable when true and the _en one
        // otherwise.
        if (ToJudgeLanguage.ToJudge(MyApp.getInstance()) == true) {
            guidicom.setBackgroundResource(R.drawable.map_note_cn);
        } else {
            guidicom.setBackgroundResource(R.drawable.map_note_en);
        }

        // Must run after the views above are found, because reloadTourLine reaches load, botton_bt
        // and guidicom through initWebview.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        // Pauses audio and stops the page animation before the listeners are removed, so no late
        // callback from this screen's playback arrives afterwards.
        destroyTourLine();
        RingPlayer.getShareRingPlayer().removeListener(TourLineMapActivity_SdkMap.this);
        MyApp.getInstance().getTtsServcie().removeListener(TourLineMapActivity_SdkMap.this);
        MyApp.getInstance().getTtsServcie().clearManualPlay();
        super.onDestroy();
    }

    private void destroyTourLine() {
        // Only play mode 0 is paused here; in any other mode the player keeps running after the
        // screen closes.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().pausePlayback();
        }
        if (contentWebView != null && isInit) {
            contentWebView.loadUrl("javascript:lineTest.autoAnimateStop()");
        }
    }

    /**
     * Fills currentFootIndexList with 0..n-1, where n is the stop count of the selected route
     * (lastTourLine). If the route list is null or empty it returns early and keeps the previous
     * entries.
     */
    private void initFootIndexList() {
        int index = lastTourLine;
        GenUtil.print(TAG, "index " + index);

        routeList = GlobalParam.getRouteListNew();
        if (routeList == null || routeList.size() < 1) {
            return;
        }
        // Only an index inside 0..size-1 goes on. For example, lastTourLine 3 with three routes
        // returns and leaves currentFootIndexList as it was.
        if (index >= 0 && index <= routeList.size() - 1) ;
        else {
            return;
        }
        if (routeList.size() == 0) return;
        // Only the number of stop names matters here, plus logging; a route with five names yields
        // [0, 1, 2, 3, 4].
        List<String> spotNames = routeList.get(index).getList();
        // Cleared before refilling so that switching routes does not append the new stops after
        // the old ones.
        currentFootIndexList.clear();
        for (int i = 0; i < spotNames.size(); i++) {
            GenUtil.print(TAG, "" + spotNames.get(i));
            currentFootIndexList.add(i);
        }
    }

    private void initView() {
        // Loads routeList first, because the select button's click handler passes that field to
        // the dialog.
        initFootIndexList();
        menu_back = (ImageButton) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before exitActivityAnimation so the exit transition applies to this
                // closing activity.
                TourLineMapActivity_SdkMap.this.finish();
                TourLineMapActivity_SdkMap.this.exitActivityAnimation();
            }
        });
        forplay = (ImageView) findViewById(R.id.forplay);
        forplay.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           btnPlayEvent();

                                       }
                                   }
        );
        forplay_next = (ImageView) findViewById(R.id.forplay_next);
        forplay_next.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                playNextSpot();
                                            }
                                        }
        );
        forplay_last = (ImageView) findViewById(R.id.forplay_last);
        forplay_last.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                playLastSpot();
                                            }
                                        }
        );

        ib_setselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_setdialog(routeList);
            }
        });
        // First load of the page; the same method runs again whenever another route is picked.
        reloadTourLine();
    }

    private void reloadTourLine() {
        // Every reload starts back at the first stop.
        currentFootIndex = 0;
        // Creates the WebView on the first call only; later calls just reset the URL and the
        // load-end listener.
        initWebview();
        destroyTourLine();
        // Prev/next stay disabled until the page reports a stop through sendPlayFootIndex.
        banBtnStatus();
        animalopen = false;
        forplay.setBackgroundResource(R.drawable.re_play);
        analgoStart();
        isInit = true;
    }

    @SuppressLint("NewApi")
    private void select_setdialog(List<Route> routes) {
        // Returns without building anything once the activity is finishing, so no dialog is
        // attached to a closing window.
        if (TourLineMapActivity_SdkMap.this.isFinishing()) return;

        LayoutInflater inflater = LayoutInflater.from(MyApp.getInstance());
        View view = inflater.inflate(R.layout.linelistchoice, null);

        listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
        String strChar = "\u221A";
        String strCharEmpty = " ";
        // Rewrites the names in this screen's Route objects. Every check mark and the single
        // trailing space of an earlier opening are stripped; spaces inside the name stay. Then a
        // check mark is added to the lastTourLine entry and a single space to the others, so
        // repeated openings do not stack markers.
        for (int i = 0; i < routes.size(); i++) {
            String name = routes.get(i).getName();
            name = name.replace(strChar, "");
            if (name.endsWith(strCharEmpty)) {
                name = name.substring(0, name.length() - 1);
            }
            if (i == lastTourLine) {
                name += strChar;
            } else {
                name += strCharEmpty;
            }
            routes.get(i).setName(name);
        }
        // The adapter gets the same Route objects whose names were just rewritten, so the markers
        // appear in the rows.
        ListviewAdapterforset adapters = new ListviewAdapterforset(MyApp.getInstance(), routes);
        listview.setAdapter(adapters);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Dismissed first; tapping the route already selected only closes the dialog.
                dlgs.dismiss();
                if (position != lastTourLine) {
                    // Saved so that GlobalParam remembers the choice; the adapter also highlights
                    // rows by this saved index.
                    GlobalParam.getInstance().setLastTourLineIndex(position);
                    GlobalParam.getInstance().SaveObjectData();
                    // reloadTourLine resets the page and currentFootIndex before lastTourLine
                    // changes, and initFootIndexList then rebuilds the stops for the new position.
                    reloadTourLine();
                    lastTourLine = position;
                    initFootIndexList();
                }
            }
        });
        dlgs = new android.app.AlertDialog.Builder(this, R.style.dialog).create();
        dlgs.setCanceledOnTouchOutside(true);
        // Shown before its window attributes are read and changed below.
        dlgs.show();
        android.view.WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
        // w and h are the display size in pixels; density converts the dp amounts in the position
        // formulas into pixels.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics metrice = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrice);
        float density = metrice.density;
        dlgs.getWindow();

        WindowManager.LayoutParams lay = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window dialogWindow = dlgs.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager systemService = (WindowManager) MyApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        GenUtil.print("importent", "ib_setselect.getWidth():" + ib_setselect.getWidth());
        GenUtil.print("importent", "listview.getWidth():" + listview.getWidth());
        GenUtil.print("importent", "w:" + w);
        // Half the screen width minus half the button width minus 70 dp and 4 dp. Example: w 1080,
        // button 120 px, density 3 gives 540 - 60 - 210 - 12 = 258.
        lp.x = (int) (w / 2 - ib_setselect.getWidth() / 2 - (140 * density / 2) - (8 * density / 2));
        GenUtil.print("importent", "sssss:" + (int) (w / 2 - ib_setselect.getWidth() / 2 - (70 * density / 2) - (8 * density / 2)));
        // The integer part routes*41/2 is computed first. Example: 4 routes give 82, times 3/2 is
        // 123; with a 150 px bar, a 72 px status bar and h 1920, y = 150 + 72 + 123 - 960 = -615.
        lp.y = (int) (btn_layout_top.getHeight() + DefinitionAdv.getStatusBarHeight(MyApp.getInstance()) + (routes.size() * 41 / 2) * density / 2 - h / 2);
        GenUtil.print("weizhidian", "y:" + (int) ((btn_layout_top.getHeight() + DefinitionAdv.getStatusBarHeight(MyApp.getInstance()) + (routes.size() * listview.getHeight() / 2)) * density / 2 - h / 2));
        GenUtil.print("weizhidian", "height1:" + listview.getHeight() + ";" + "btn_layout_top.getHeight()2:" + btn_layout_top.getHeight());
        dialogWindow.setAttributes(lp);


        // The list view is added only after the dialog is shown, using the attributes object read
        // right after show as its layout params.
        dlgs.addContentView(view, localLayoutParams);
    }

    private String analgoNoPlay() {
        // The path is returned even when the file is missing, so the page always gets a string
        // while nothing is played.
        String strAudio = DefinitionAdv.getResourcefolder() + File.separator + "raw" + "/" + "analog_no_player.mp3";
        File f = new File(strAudio);
        if (f.exists()) {
            RingPlayer.getShareRingPlayer().onlinePaly(strAudio, DefinitionAdv.sScenicName, 0);
        }
        return strAudio;
    }

    private void analgoStart() {
        // Runs only while GlobalParam reports the marker status as false: it plays the start sound
        // if present and then deletes the marker file.
        if (!GlobalParam.getTourAutoPlayMarkerStatus()) {
            String strAudio = DefinitionAdv.getResourcefolder() + File.separator + "raw" + "/" + "analog_start.mp3";
            File f = new File(strAudio);
            if (f.exists()) {
                RingPlayer.getShareRingPlayer().onlinePaly(strAudio, DefinitionAdv.sScenicName, 0);
            }

            String path = DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c";
            if (new File(path).exists()) {
                try {
                    // A failed delete is printed and ignored, so loading the route still goes on.
                    new File(path).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Scans from the end for the largest stop below the current one. With [0..4] and current 3
     * this gives 2; from stop 0 nothing matches and index stays 0.
     */
    private void playLastSpot() {
        int index = 0;
        for (int i = currentFootIndexList.size() - 1; i >= 0; i--) {
            if (currentFootIndexList.get(i) < currentFootIndex) {
                index = currentFootIndexList.get(i);
                break;
            }
        }
        changePointPlay(currentFootIndex, index);
    }

    /**
     * Takes the first stop above the current one. With [0..4], current 1 gives 2; from stop 4
     * nothing matches, so index stays 0 and the map goes back to the start.
     */
    private void playNextSpot() {
        int index = 0;
        for (int i = 0; i < currentFootIndexList.size(); i++) {
            if (currentFootIndexList.get(i) > currentFootIndex) {
                index = currentFootIndexList.get(i);
                break;
            }
        }
        changePointPlay(currentFootIndex, index);
    }

    /**
     * Stops the running animation, records the new stop at once, and 400 ms later asks the page to
     * move from start to stop.
     */
    private void changePointPlay(final int start, final int stop) {
        if (contentWebView != null) {
            contentWebView.post(new Runnable() {
                @Override
                public void run() {
                    contentWebView.loadUrl("javascript:lineTest.autoAnimateStop()");
                }
            });
        }
        // Set before the delay, so a second tap within the 400 ms computes its target from the new
        // stop.
        currentFootIndex = stop;
        new Handler().postDelayed(new Runnable() {//延迟400毫秒后再调用lineTest.changePointPlay(start,stop)
            @Override
            public void run() {
                if (contentWebView != null) {
                    contentWebView.post(new Runnable() {
                        @Override
                        public void run() {

                            contentWebView.loadUrl("javascript:lineTest.changePointPlay(" + start + "," + stop + ")");
                        }
                    });
                }
                // Pauses only a player in mode 0 whose state is 1; any other state is left alone.
                if (RingPlayer.getShareRingPlayer().getPlayMode() == 0 && RingPlayer.getShareRingPlayer().state() == 1) {
                    RingPlayer.getShareRingPlayer().pausePlayback();
                }
            }
        }, 400);

        // Disabled until the page reports the reached stop, after which footIndexChangeEvent
        // enables them again.
        banBtnStatus();
    }

    private void banBtnStatus() {
        forplay_last.setEnabled(false);
        forplay_last.setBackgroundResource(R.drawable.re_last_disable);
        forplay_next.setEnabled(false);
        forplay_next.setBackgroundResource(R.drawable.re_next_disable);
    }

    private void footIndexChangeEvent() {
        // With fewer than two stops there is nowhere to step, so both buttons are hidden rather
        // than disabled.
        if (currentFootIndexList.size() < 2) {
            forplay_last.setVisibility(View.GONE);
            forplay_next.setVisibility(View.GONE);
        } else {
            forplay_last.setVisibility(View.VISIBLE);
            forplay_next.setVisibility(View.VISIBLE);
            // Prev is enabled only when a stop lies below the current one. For [0, 1, 2], current
            // 0 disables prev; current 2 disables next at the check below.
            if (currentFootIndexList.get(0) >= currentFootIndex) {
                forplay_last.setEnabled(false);
                forplay_last.setBackgroundResource(R.drawable.re_last_disable);
            } else {
                forplay_last.setEnabled(true);
                forplay_last.setBackgroundResource(R.drawable.re_last);
            }
            if (currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex) {
                forplay_next.setEnabled(false);
                forplay_next.setBackgroundResource(R.drawable.re_next_disable);
            } else {
                forplay_next.setEnabled(true);
                forplay_next.setBackgroundResource(R.drawable.re_next);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        String rooturl = DefinitionAdv.getResourcefolder() + DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;
        if (contentWebView == null) {
            mAsyncWebView = (AsyncWebView) findViewById(R.id.webview);
            contentWebView = new WebView(this);
            // The name "Android" is the object the page's script uses to reach the
            // @JavascriptInterface methods of WebAppInterface.
            contentWebView.addJavascriptInterface(new WebAppInterface(), "Android");
            WebSettings ws = contentWebView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);//开启DOMstorage api功能
            ws.setDatabaseEnabled(true);   //开启database storage api功能
            contentWebView.getSettings().setSupportZoom(false);
            contentWebView.getSettings().setBuiltInZoomControls(true);
            mAsyncWebView.addSubView(contentWebView);
            contentWebView.loadUrl(rooturl);
        }

        mAsyncWebView.setUrl("file:///" + rooturl, false);
        // Replaced on every reload, so only the newest listener runs when loading ends.
        mAsyncWebView.setOnWebViewLoadEndListener(new AsyncWebView.OnWebViewLoadEndListener() {
            @Override
            public void OnEnd() {
                // animation fades the bottom bar and guide image in from 0 to 1, while animations
                // fades the load overlay out. Both last loadHideAnimTimer ms, and fill-after keeps
                // their end state.
                Animation animation = new AlphaAnimation(0, 1);
                Animation animations = new AlphaAnimation(1, 0);
                animations.setDuration(loadHideAnimTimer);//设置动画持续时间
                animations.setFillAfter(true);
                animation.setDuration(loadHideAnimTimer);//设置动画持续时间
                animation.setFillAfter(true);
                load.startAnimation(animations);
                botton_bt.setVisibility(View.VISIBLE);
                guidicom.setVisibility(View.VISIBLE);
                botton_bt.startAnimation(animation);
                guidicom.startAnimation(animation);
                // Attached to the fade-in; since both fades last equally long, the overlay is
                // removed from layout once it has faded out.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        load.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void btnPlayEvent() {
        // Both branches start with prev/next disabled; the page re-enables them through
        // sendPlayFootIndex.
        banBtnStatus();
        // Running: stop the page animation, pause speech and show the play icon. Stopped: mark
        // running and step to the next stop, which wraps to 0 from the last one.
        if (animalopen) {
            animalopen = false;
            if (contentWebView != null) {
                contentWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentWebView.loadUrl("javascript:lineTest.autoAnimateStop()");
                    }
                });
            }
            MyApp.getInstance().getTtsServcie().pauseSpeak();
            forplay.setBackgroundResource(R.drawable.re_play);
        } else {
            animalopen = true;
            playNextSpot();
            forplay.setBackgroundResource(R.drawable.re_pause);
        }
    }

    public String getCurrentFootJson() {
        // Always the same JSON with an empty Info array.
        return "{\"Info\":[]}";
    }

    /**
     * The page calls these methods from a WebView background thread rather than the UI thread.
     * Those that touch views or activity state hand the work to runOnUiThread.
     */
    public class WebAppInterface {


        @JavascriptInterface
        public void jsPrint(String info) {
        }

        @JavascriptInterface
        public void pageLoadFinish() {
            // The AsyncWebView call is made on the UI thread because it belongs to the view
            // hierarchy.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAsyncWebView.webviewLoadFinish();
                }
            });
        }

        @JavascriptInterface
        public String getSpotTypeSelectedJson() {
            return GlobalParam.getSpotTypeJson();
        }

        /**
         * @description 开始播放语音
         */
        @JavascriptInterface
        public String audioStart(String spotId, boolean isCurrent) {
            /*保存web页面正在播放的语音，当播放结束的时候，需要告诉webview播放结束了*/
            currentPlayUrl = TourWebAppInterface.spotAudioPlay(spotId, isCurrent, 0f);
            // The same string is what audioStopPlay later compares against the spot audio path.
            return currentPlayUrl;
        }

        @JavascriptInterface
        public int getDefType() {
            return spottype;
        }

        /**
         * @description 获取景点信息
         */
        @JavascriptInterface
        public String getSpotInfo() {
            return TourWebAppInterface.getTourLineSpotInfo();
        }

        @JavascriptInterface
        public int getTemplateType() {
            // Always reports template type 3 to the page.
            return 3;
        }

        @JavascriptInterface
        public void sendPlayFootStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void sendPlayFootIndex(int index) {
            GenUtil.print(TAG, "sendPlayFootIndex " + index);
            // Written on the UI thread, where changePointPlay writes the same field, together
            // with the UI update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentFootIndex = index;
                    footIndexChangeEvent();
                }
            });
        }

        /**
         * @description 获取当前的路线信息
         */
        @JavascriptInterface
        public String getCurrentRouteJson() {
            return TourWebAppInterface.getTourLineJson();
        }

        @JavascriptInterface
        public String getLastTracePoint() {
            return "{\"lat\":\"t\",\"lng\":\"t\"}";
        }

        @JavascriptInterface
        public String getSpotImageList(String id) {
            // Case-insensitive match on folder name, first hit wins. An unknown id yields the JSON
            // with an empty Info array.
            ArrayList<SpotPlace> places = GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
            for (int i = 0; i < places.size(); i++) {
                if (places.get(i).getFoldername().equalsIgnoreCase(id)) {
                    return places.get(i).getImageListJson();
                }
            }
            return "{\"Info\":[]}";
        }

        @JavascriptInterface
        public void footAnimStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps prev/next disabled while the page animates between stops.
                    banBtnStatus();
                }
            });
        }

        @JavascriptInterface
        public void footAnimFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Forcing true makes btnPlayEvent take its stop branch. So when the page's
                    // animation ends, it sends autoAnimateStop, pauses speech, shows the play icon
                    // and sets animalopen back to false.
                    animalopen = true;
                    btnPlayEvent();
                }
            });
        }

        @SuppressLint("DefaultLocale")
        @JavascriptInterface
        public void imageStart(String id) {
            TourWebAppInterface.spotImageBrowse(id);
        }

        @JavascriptInterface
        public String startAnalgoNoPlay() {//返回播放的路径
            // Returns the path whether or not the file existed and was played.
            return analgoNoPlay();
        }

        @JavascriptInterface
        public boolean isFullTourLine() {
            // The four boolean methods from here to footMode always answer true.
            return true;
        }

        @JavascriptInterface
        public boolean isTourLineAnimate() {
            return true;
        }

        @JavascriptInterface
        public void imgClick(String spotId) {

        }

        @JavascriptInterface
        public boolean isDrawTourLine() {
            return true;
        }

        @JavascriptInterface
        public boolean footMode() {
            return true;
        }

        @JavascriptInterface
        public String getSpotAudioPath(String spotId) {
            // For a known spot it returns the local brief audio path when that file exists, else
            // the same file under BASE_URL. An unknown id returns an empty string.
            ArrayList<SpotPlace> places = GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
            for (int i = 0; i < places.size(); i++) {
                if (places.get(i).getFoldername().equalsIgnoreCase(spotId)) {

                    String path = DefinitionAdv.SUMMERPALACE_SPOT_PATH + spotId + "/" + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;

                    File f = new File(path);

                    if (!f.exists()) {
                        path = DefinitionAdv.BASE_URL + DefinitionAdv.SUMMERPALACE_SPOT_NAME + spotId + "/" + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
                    }
                    return path;
                }
            }


            return "";
        }

    }

    @Override
    public void onStateChanged(int state) {

    }


    @Override
    public void onPauseEvent(String url, float percentage) {

    }

    @Override
    public void onStartOnlinePlay(String url) {

    }

    @Override
    public void onOnlinePlayStop() {
        // Only acted on outside TTS mode; in TTS mode the end arrives through onSpeakStop instead.
        if (!MyApp.getInstance().getTtsServcie().IsTTSMode) {
            audioStopPlay();
        }
    }

    @Override
    public void onError(int what) {

    }

    private void audioStopPlay() {
        if (contentWebView != null) {
            // The spot is looked up by the TTS service's current spotId. If the lookup returns
            // null, or the spot's audio path does not match currentPlayUrl ignoring case, the page
            // is not told.
            SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(MyApp.getInstance().getTtsServcie().spotId);
            if (mSpotPlace != null && currentPlayUrl.equalsIgnoreCase(mSpotPlace.getSpotAudioPath())) {
                // Captured now so the posted runnable sends the URL that matched, even if
                // audioStart changes currentPlayUrl before it runs.
                final String postUrl = currentPlayUrl;
                contentWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentWebView.loadUrl("javascript:lineTest.autoPlayFinish('" + postUrl + "')");
                    }
                });
            }
        }
    }

    @Override
    public void onSpeakStop() {
        // Speech end takes the same path as online audio end, with the same URL match.
        audioStopPlay();
    }

    @Override
    public void onSpeakStart() {

    }

    @Override
    public void onSpeakPause() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onSpeakProgress(int percent) {

    }


    /**
     * Holds the same list the dialog renamed, so each row shows its name with the marker appended.
     */
    public class ListviewAdapterforset extends BaseAdapter {

        List<Route> routeList;
        private Context context;

        public ListviewAdapterforset(Context context, List<Route> routeList) {

            this.context = context;
            this.routeList = routeList;

        }

        public int getCount() {

            return routeList.size();

        }

        public Object getItem(int position) {
            GenUtil.print(TAG, "getItem " + position);
            // getItem and getItemId both return the position, not the Route.
            return position;
        }

        public long getItemId(int position) {
            GenUtil.print(TAG, "getItemId " + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewhoder;
            GenUtil.print("list", "list.size():" + routeList.size() + ";" + "arg1:" + convertView);
            // A row is inflated only when there is none to reuse; a recycled row brings its
            // ViewHolder back through the tag.
            if (convertView == null && routeList.size() != 0) {
                viewhoder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);
                viewhoder.itemText = (TextView) convertView.findViewById(R.id.itemText);
                viewhoder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);
                convertView.setTag(viewhoder);
            } else {
                viewhoder = (ViewHolder) convertView.getTag();

            }

            String info =
                    routeList.get(position).getName();

            viewhoder.itemText.setText(info);
            // Every row is first reset to the press colour, because recycled rows may carry the
            // highlight from another position.
            viewhoder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_colorpress));
            // Highlights by GlobalParam's saved index, not lastTourLine. When nothing was saved
            // (-1), no row is highlighted even though route 0 gets the check mark.
            if (GlobalParam.getInstance().getLastTourLineIndex() == position) {
                viewhoder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView itemText;
            public RelativeLayout bgcolor;

        }

    }
}
