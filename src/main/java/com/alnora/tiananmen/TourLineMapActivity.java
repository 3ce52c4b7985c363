/*
 * Shows one tour route as an animated map in a WebView and lets the user step between its spots,
 * start or stop the animation, and switch routes from a dialog. The page calls the activity
 * through the WebAppInterface bridge registered as "Android", and the activity drives the page by
 * loading javascript: URLs on its lineTest object. currentFootIndex, currentFootIndexList and
 * animalopen are shared by both sides: the step buttons and changePointPlay write the index, the
 * page reports it back through sendPlayFootIndex, and footIndexChangeEvent re-enables the buttons
 * from it. RingPlayer and TTS stop callbacks tell the page when the current spot's audio has
 * finished.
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
 * Registers with RingPlayer and the TTS service in onCreate and removes itself in onDestroy; of
 * the listener callbacks, only onOnlinePlayStop and onSpeakStop do any work.
 */
public class TourLineMapActivity extends BaseActivity  implements RingPlayer.OnStateChangedListener,TtsServcie.OnTtsStateChangedListener{
    private String TAG = "TourLineMapActivity";
    ImageButton menu_back;
    WebView contentWebView;
    RelativeLayout load;
    AsyncWebView mAsyncWebView;
    /**
     * True while the route animation runs; btnPlayEvent flips it, and footAnimFinish forces it to
     * true so that the flip lands in the stop branch.
     */
    boolean animalopen = false;
    /**
     * Handed to the page unchanged by getDefType.
     */
    int spottype = 1;
    /**
     * Holds the spot positions 0..n-1 of the selected route in ascending order; playLastSpot and
     * playNextSpot search it for the neighbours of currentFootIndex.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<>();
    /**
     * Position of the spot the animation is on, written by changePointPlay, reloadTourLine and
     * sendPlayFootIndex.
     */
    int currentFootIndex = 0;

    ImageView forplay, forplay_next, forplay_last,guidicom;

    RelativeLayout btn_layout_top,botton_bt;
    ListView listview;
    private AlertDialog dlgs;
    int selectTourLineIndex = 0;
    private TextView tvTitle;
    ImageButton ib_setselect;

    private List<Route> routeList = null;
    /**
     * Index of the selected route in routeList; onCreate fills it from GlobalParam and uses 0 when
     * no index has been stored.
     */
    int lastTourLine = -1;
    private static boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each addListener here is matched by a removeListener in onDestroy, so callbacks stop
        // once the activity is gone.
        RingPlayer.getShareRingPlayer().addListener(this);
        MyApp.getInstance().getTtsServcie().addListener(this);
        DefinitionAdv.forinit();
        setContentView(R.layout.tourline);
        // A stored value of -1 means no route has been chosen yet, so the first route is used.
        if (GlobalParam.getInstance().getLastTourLineIndex() != -1) {
            lastTourLine = GlobalParam.getInstance().getLastTourLineIndex();
        } else {
            lastTourLine = 0;
        }
        // Without extras, or without a "title" entry, the title view gets the empty string or null
        // from getString.
        Bundle bundle = getIntent().getExtras();
        String strTitle = "";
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
        // Picks the map legend image by the language check, Chinese variant when it returns true.
        if(ToJudgeLanguage.ToJudge(MyApp.getInstance())){
            guidicom.setBackgroundResource(R.drawable.map_note_cn);
        }else {
            guidicom.setBackgroundResource(R.drawable.map_note_en);

        }
        // initView runs last because the listeners and initWebview use the views found above.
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

    /**
     * Stops the route animation and playback before the listeners are removed, then clears any
     * manual TTS play.
     */
    protected void onDestroy() {
        destroyTourLine();
        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsServcie().removeListener(this);
        MyApp.getInstance().getTtsServcie().clearManualPlay();
        super.onDestroy();
    }

    private void destroyTourLine() {
        // Playback is paused only in play mode 0; other modes keep playing after the map closes.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().pausePlayback();
        }
        // isInit keeps the stop call from being sent during the first reloadTourLine, before the
        // page has been set up.
        if(contentWebView!=null && isInit) {
            contentWebView.loadUrl("javascript:lineTest.autoAnimateStop()");
        }
    }

    /**
     * Fills the list with 0..n-1, one entry per name in the selected route (lastTourLine). For
     * example, four names give [0,1,2,3]. A null or empty route list returns early and leaves the previous list
     * unchanged.
     */
    private void initFootIndexList() {
        int index = lastTourLine;
        GenUtil.print(TAG, "index " + index);
        routeList = GlobalParam.getRouteListNew();
        if (routeList == null || routeList.size() < 1) {
            return;
        }
        // An index outside the list, such as 5 with three routes, empties the list, and
        // footIndexChangeEvent then hides both step buttons.
        if (index<0 || index>routeList.size()-1 || routeList.size()==0) {
            currentFootIndexList.clear();
            return;
        }
        List<String> spotNames = routeList.get(index).getList();
        currentFootIndexList.clear();
        for (int i = 0; i < spotNames.size(); i++) {
            GenUtil.print(TAG, "" + spotNames.get(i));
            currentFootIndexList.add(i);
        }
    }


    /**
     * 初始化界面
     */
    private void initView() {
        // Loads routeList here, which the route dialog opened by ib_setselect reads.
        initFootIndexList();
        menu_back = (ImageButton) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TourLineMapActivity.this.finish();
                exitActivityAnimation();
            }
        });
        forplay = (ImageView) findViewById(R.id.forplay);
        forplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlayEvent();
            }
        });
        forplay_next = (ImageView) findViewById(R.id.forplay_next);
        forplay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextSpot();
            }
        });
        forplay_last = (ImageView) findViewById(R.id.forplay_last);
        forplay_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playLastSpot();
            }
        });

        // The dialog works on the routeList loaded by the last initFootIndexList call.
        ib_setselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_setdialog(routeList);
            }
        });
        reloadTourLine();
    }

    /**
     * Resets the map to the start of the route: index 0, step buttons disabled and play icon shown
     * until the page reports a position.
     */
    private void reloadTourLine() {
        currentFootIndex = 0;
        initWebview();
        destroyTourLine();
        // 禁用按钮
        banBtnStatus();
        animalopen = false;
        forplay.setBackgroundResource(R.drawable.re_play);
        analgoStart();
        // Set last, so the destroyTourLine call above skips the page stop on the first run but
        // sends it on every later reload.
        isInit = true;
    }

    @SuppressLint("NewApi")
    private void select_setdialog(List<Route> routes) {
        // Avoids showing a dialog over an activity that is closing.
        if (!isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(MyApp.getInstance());
            View view = inflater.inflate(R.layout.linelistchoice,
                    null);
            listview = (ListView) view.findViewById(R.id.formcustomspinner_list);

            String strChar = "\u221A";

            String strCharEmpty = " ";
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
                // The marked name is written back into the Route object, which is why an old mark
                // or trailing space is stripped before a new one is added.
                routes.get(i).setName(name);
            }
            ListviewAdapterforset adapters = new ListviewAdapterforset(MyApp.getInstance(), routes);
            listview.setAdapter(adapters);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    dlgs.dismiss();
                    // Picking the route that is already selected only closes the dialog.
                    if (position != lastTourLine) {
                        GlobalParam.getInstance().setLastTourLineIndex(position);
                        // Saves the choice so the next onCreate starts on this route.
                        GlobalParam.getInstance().SaveObjectData();
                        // reloadTourLine does not read lastTourLine, so it can run before the
                        // index is updated; the step list is then rebuilt for the new route.
                        reloadTourLine();
                        lastTourLine = position;
                        initFootIndexList();
                    }

                }
            });

            dlgs = new AlertDialog.Builder(this, R.style.dialog).create();
            dlgs.setCanceledOnTouchOutside(true);

            // The dialog is shown first and positioned afterwards by the setAttributes call below.
            dlgs.show();
            WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
            int w = getWindowManager().getDefaultDisplay().getWidth();
            int h = getWindowManager().getDefaultDisplay().getHeight();
            DisplayMetrics metrice = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrice);
            float density = metrice.density;

            Window mWindow = dlgs.getWindow();
            WindowManager.LayoutParams wrapParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Window dialogWindow = dlgs.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager m = (WindowManager) MyApp.getInstance().getSystemService(
                    Context.WINDOW_SERVICE);
            GenUtil.print("importent", "ib_setselect.getWidth():"
                    + ib_setselect.getWidth());
            GenUtil.print("importent", "listview.getWidth():"+listview.getWidth());
            GenUtil.print("importent", "w:" + w);
            // Offset from the centre, moving the dialog left of the selector; with w 1080, a 120
            // px button and density 3 the value is 540-60-210-12 = 258.
            lp.x = (int) (w/2-ib_setselect.getWidth()/2-140*density/2-8*density/2);
            GenUtil.print("importent", "sssss:" + (int)(w/2-ib_setselect.getWidth()/2-70*density/2-8*density/2));
            // routes.size()*41/2 uses integer division before density is applied; with 4 routes,
            // density 3, a 150 px bar, a 72 px status bar and h 1920 this gives 150+72+123-960 =
            // -615.
            lp.y = (int) (btn_layout_top.getHeight() + DefinitionAdv.getStatusBarHeight(MyApp.getInstance())
                    + (routes.size() * 41 / 2 * density /2)
                    - h / 2);

            GenUtil.print("weizhidian", "y:"
                    + (int) ((btn_layout_top.getHeight() + DefinitionAdv.getStatusBarHeight(MyApp.getInstance()) + (routes.size() * listview.getHeight() / 2)) * density /2- h / 2));
            GenUtil.print("weizhidian","height1:"+listview.getHeight()+";btn_layout_top.getHeight()2:"+btn_layout_top.getHeight());
            // Applies the x and y offsets to the already visible dialog window.
            dialogWindow.setAttributes(lp);
            // The route list view is added as content only after the window has been positioned.
            dlgs.addContentView(view, localLayoutParams);
        }
    }

    /**
     * Plays the "no player" prompt if the file exists and returns its path to the page either way.
     */
    private String analgoNoPlay() {
        String strAudio = DefinitionAdv.getResourcefolder() + File.separator + "raw/analog_no_player.mp3";
        File f = new File(strAudio);
        if (f.exists()) {
            RingPlayer.getShareRingPlayer().onlinePaly(strAudio, DefinitionAdv.sScenicName, 0);
        }
        return strAudio;
    }

    /**
     * Runs only while the auto play marker status is false; it plays the start prompt and then
     * removes the marker file.
     */
    private void analgoStart() {
        if (GlobalParam.getTourAutoPlayMarkerStatus() == false) {
            String strAudio = DefinitionAdv.getResourcefolder() + File.separator + "raw/analog_start.mp3";
            File f = new File(strAudio);
            if (f.exists()) {
                RingPlayer.getShareRingPlayer().onlinePaly(strAudio, DefinitionAdv.sScenicName, 0);
            }
            // The marker file sits in the foot folder; a failed delete is logged and otherwise
            // ignored.
            String path = DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c";
            if(new File(path).exists()) {
                try {
                    new File(path).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 播放上一个景点
    private void playLastSpot() {
        // Searches from the end for the closest smaller index; with [0,1,2,3] and index 2 it goes
        // to 1, and from index 0 it stays at 0.
        int start = currentFootIndex;
        int stop = 0;
        for (int i = currentFootIndexList.size() - 1; i >= 0; i--) {
            if (currentFootIndexList.get(i) < currentFootIndex) {
                stop = currentFootIndexList.get(i);
                break;
            }
        }
        changePointPlay(start, stop);
    }

    // 播放下一个景点
    private void playNextSpot() {
        int start = currentFootIndex;
        int stop = 0;
        // Finds the first larger index; with [0,1,2,3] and index 1 it goes to 2, but from index 3
        // nothing is larger, so stop stays 0 and the route jumps back to its start.
        for (int i = 0; i < currentFootIndexList.size(); i++) {
            if (currentFootIndexList.get(i) > currentFootIndex) {
                stop = currentFootIndexList.get(i);
                break;
            }
        }
        changePointPlay(start, stop);
    }

    /**
     * Stops the page animation, waits 400 ms, then asks the page to move from start to stop; the
     * step buttons stay disabled until the page reports the new position.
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

        // Updated at once, so a second tap inside the 400 ms delay steps from the new position and
        // not the old one.
        currentFootIndex = stop;
        // The Handler is created on the calling thread; both callers, the click listeners and
        // footAnimFinish, run on the UI thread.
        new Handler().postDelayed(new Runnable() {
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
                // Pauses the current track in play mode 0 when its state is 1, so audio for the
                // old spot does not overlap the move.
                if (RingPlayer.getShareRingPlayer().getPlayMode() == 0
                        && RingPlayer.getShareRingPlayer().state() == 1) {
                    RingPlayer.getShareRingPlayer().pausePlayback();
                }
            }
        }, 400);
        // 禁用按钮
        banBtnStatus();
    }

    /**
     * Disables both step buttons and shows their grey images; the play button is left alone.
     */
    private void banBtnStatus() {
        forplay_last.setEnabled(false);
        forplay_last.setBackgroundResource(R.drawable.re_last_disable);
        forplay_next.setEnabled(false);
        forplay_next.setBackgroundResource(R.drawable.re_next_disable);
    }

    /**
     * With [0,1,2,3] and index 0 only next is enabled, with index 3 only last is enabled, and a
     * route with under two spots hides both buttons.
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
            }else{
                forplay_last.setEnabled(true);
                forplay_last.setBackgroundResource(R.drawable.re_last);
            }
            if(currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex) {
                forplay_next.setEnabled(false);
                forplay_next.setBackgroundResource(R.drawable.re_next_disable);
            } else {
                forplay_next.setEnabled(true);
                forplay_next.setBackgroundResource(R.drawable.re_next);
            }
        }
    }


    /**
     * 初始化webview
     */
    private void initWebview() {
        String rooturl = DefinitionAdv.getResourcefolder() + DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;
        // The WebView and its bridge are created once; later reloads reuse them and only reset the
        // AsyncWebView URL and its load-end listener.
        if (contentWebView==null) {
            mAsyncWebView = (AsyncWebView) findViewById(R.id.webview);
            contentWebView = new WebView(this);
            // The page reaches WebAppInterface as the JavaScript object "Android".
            contentWebView.addJavascriptInterface(new WebAppInterface(), "Android");
            WebSettings ws = contentWebView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setDatabaseEnabled(true);
            contentWebView.getSettings().setSupportZoom(false);
            contentWebView.getSettings().setBuiltInZoomControls(true);
            mAsyncWebView.addSubView(contentWebView);
            contentWebView.loadUrl(rooturl);
        }
        mAsyncWebView.setUrl("file:///" + rooturl, false);
        // Each reload installs a fresh listener that fades the load overlay out and the bottom bar
        // and legend in, both over loadHideAnimTimer.
        mAsyncWebView.setOnWebViewLoadEndListener(new AsyncWebView.OnWebViewLoadEndListener() {
            @Override
            public void OnEnd() {
                Animation animation = new AlphaAnimation(0, 1);
                Animation animations = new AlphaAnimation(1, 0);
                animations.setDuration(loadHideAnimTimer);
                animations.setFillAfter(true);
                animation.setDuration(loadHideAnimTimer);
                animation.setFillAfter(true);
                load.startAnimation(animations);
                botton_bt.setVisibility(View.VISIBLE);
                guidicom.setVisibility(View.VISIBLE);
                botton_bt.startAnimation(animation);
                guidicom.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation startedAnimation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation repeatedAnimation) {
                    }

                    // The overlay is removed only when the fade-in ends, so its fade-out can
                    // finish first.
                    public void onAnimationEnd(Animation animation) {
                        load.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Duration in milliseconds of the load overlay fade-out and the bottom bar fade-in.
     */
    protected int loadHideAnimTimer = 3000;

    /**
     * Toggles the animation: stopping sends autoAnimateStop and pauses TTS, while starting sets
     * animalopen and steps to the next spot through playNextSpot.
     */
    private void btnPlayEvent() {
        banBtnStatus();
        if (animalopen == true) {
            animalopen = false;
            if (contentWebView != null) {
                contentWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        contentWebView.loadUrl("javascript:lineTest.autoAnimateStop()");
                    }
                });
            }
            // Pauses any spoken narration together with the map animation.
            MyApp.getInstance().getTtsServcie().pauseSpeak();
            forplay.setBackgroundResource(R.drawable.re_play);
        } else {
            animalopen = true;
            // Starting means stepping to the next spot, so from the last spot it wraps back to
            // index 0.
            playNextSpot();
            forplay.setBackgroundResource(R.drawable.re_pause);
        }
    }

    /**
     * 当前选择线路的JSON字符串
     *
     * @return
     */
    public String getCurrentFootJson() {
        return "{\"Info\":[]}";
    }


    /**
     * The page calls these methods on a WebView worker thread, so any that touch views hand the
     * work to runOnUiThread.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void jsPrint(String info) {
        }


        // 网页加载完成
        @JavascriptInterface
        public void pageLoadFinish() {
            // Tells the AsyncWebView the page has loaded, which leads to the OnEnd fade set up in
            // initWebview.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAsyncWebView.webviewLoadFinish();
                }
            });
        }

        /**
         * 展示类型（密集型 舒适型）
         *
         * @return
         */
        @JavascriptInterface
        public String getSpotTypeSelectedJson() {
            return GlobalParam.getSpotTypeJson();
        }

        /**
         * 模板类型  0.default 1.规范基本版 2.规范经典版 3.展示所有景点版
         *
         * @return
         */
        @JavascriptInterface
        public int getTemplateType() {
            return 3;
        }

        /**
         * 点击景点播放音频
         *
         * @param id
         * @param isplay
         * @return
         */
        @JavascriptInterface
        public String audioStart(String id, boolean isplay) {
            // Stores the returned URL so audioStopPlay can check that a finished track belongs to
            // this spot.
            currentPlayUrl = TourWebAppInterface.spotAudioPlay(id, isplay, 0);
            return currentPlayUrl;
        }

        /**
         * 展示类型 0 密集型 1舒适型
         *
         * @return
         */
        @JavascriptInterface
        public int getDefType() {
            return spottype;
        }

        @JavascriptInterface
        public String getSpotInfo() {
            return TourWebAppInterface.getTourLineSpotInfo();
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
        public void sendPlayFootIndex(final int index) {
            GenUtil.print(TAG, "sendPlayFootIndex " + index);
            // The index is written on the UI thread, as the step buttons write it, and the buttons
            // are updated there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentFootIndex = index;
                    footIndexChangeEvent();
                }
            });
        }

        /**
         * 漫游线路的JSON字符串
         *
         * @return
         */
        @JavascriptInterface
        public String getCurrentRouteJson() {
            return TourWebAppInterface.getTourLineJson();
        }

        @JavascriptInterface
        public String getSpotAudioPath(String folderName) {
            // Matches the folder name against every spot ignoring case and answers for the first
            // match only.
            ArrayList<SpotPlace> mapLists = GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
            for (int i = 0; i < mapLists.size(); i++) {
                if (mapLists.get(i).getFoldername().equalsIgnoreCase(folderName)) {
                    String path =  DefinitionAdv.SUMMERPALACE_SPOT_PATH + folderName + "/" + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
                    File f = new File(path);
                    if (f.exists()) {
                        return path;
                    } else {
                        // When the local brief audio file is missing, a remote URL built from
                        // BASE_URL is returned in its place.
                        return  DefinitionAdv.BASE_URL + DefinitionAdv.SUMMERPALACE_SPOT_NAME + folderName+ "/"+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
                    }
                }
            }
            // A folder name no spot matches gives an empty string.
            return "";
        }

        @JavascriptInterface
        public String getLastTracePoint() {
            // Returns fixed JSON with both lat and lng set to "t".
            return "{\"lat\":\"t\",\"lng\":\"t\"}";
        }

        @JavascriptInterface
        public String getSpotImageList(String folderName) {
            ArrayList<SpotPlace> mapLists = GlobalParam.getInstance().getSpotPlaces(GlobalParam.ALL_SPOTS);
            for (int i = 0; i < mapLists.size(); i++) {
                if (mapLists.get(i).getFoldername().equalsIgnoreCase(folderName)) {
                    // The first case-insensitive folder match supplies the image list; no match
                    // gives an empty Info array.
                    return mapLists.get(i).getImageListJson();
                }
            }
            return "{\"Info\":[]}";
        }

        @JavascriptInterface
        public void imgClick(String folderName) {

        }

        @JavascriptInterface
        public void imageStart(String id) {
            TourWebAppInterface.spotImageBrowse(id);
        }

        @JavascriptInterface
        public void footAnimStart() {
            // Locks the step buttons while the page is animating a move.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banBtnStatus();
                }
            });

        }

        @JavascriptInterface
        public void footAnimFinish() {
            // Setting animalopen to true first makes btnPlayEvent take its stop branch, returning
            // the controls to the play state.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animalopen = true;
                    btnPlayEvent();
                }
            });

        }

        /**
         * 开始播放无解说提示语音
         *
         * @return
         */
        @JavascriptInterface
        public String startAnalgoNoPlay() {
            // Returns the prompt path even when the file was missing and nothing was played.
            return analgoNoPlay();
        }

        @JavascriptInterface
        public boolean isFullTourLine() {
            // This and the three flags below answer true on every call.
            return true;
        }

        @JavascriptInterface
        public boolean isTourLineAnimate() {
            return true;
        }

        @JavascriptInterface
        public boolean isDrawTourLine() {
            return true;
        }

        @JavascriptInterface
        public boolean footMode() {
            return true;
        }
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onPauseEvent(String audioPath, float seekPos) {

    }

    @Override
    public void onStartOnlinePlay(String strTitle) {

    }

    @Override
    public void onOnlinePlayStop() {
        // In TTS mode the finish is reported through onSpeakStop, so it is skipped here.
        if(!MyApp.getInstance().getTtsServcie().IsTTSMode) {
            audioStopPlay();
        }
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Looks up the spot the TTS service last handled and tells the page its audio finished when
     * that spot's audio path equals currentPlayUrl, ignoring case.
     */
    private void audioStopPlay() {
        if(contentWebView!=null) {
            SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(MyApp.getInstance().getTtsServcie().spotId);
            if (mSpotPlace != null) {
                if(currentPlayUrl.equalsIgnoreCase(mSpotPlace.getSpotAudioPath())) {
                    final String postUrl = currentPlayUrl;
                    contentWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is put inside single quotes in the JavaScript call, so the
                            // page gets it back as a string argument.
                            contentWebView.loadUrl("javascript:lineTest.autoPlayFinish('" + postUrl + "')");
                        }
                    });
                }
            }
        }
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
    public void onSpeakProgress(int progress) {

    }

    @Override
    public void onSpeakStop() {
        audioStopPlay();
    }

    /**
     * Last audio URL returned to the page by audioStart; it stays empty until the page requests
     * audio.
     */
    private String currentPlayUrl = "";

    /**
     * False until the first reloadTourLine completes; destroyTourLine checks it before talking to
     * the page.
     */
    private boolean isInit = false;

    /**
     * Shows route names in the selection dialog and highlights the row saved in GlobalParam.
     */
    public class ListviewAdapterforset extends BaseAdapter {
        private Context context;
        List<Route> routeList;

        public ListviewAdapterforset(Context context, List<Route> routeLists) {
            this.context = context;
            routeList = routeLists;
        }

        @Override
        public int getCount() {
            return routeList.size();
        }

        @Override
        public Object getItem(int position) {
            GenUtil.print(TAG, "getItem " + position);
            // Returns the row position itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            GenUtil.print(TAG, "getItemId " + position);
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            GenUtil.print("list", "list.size():" + routeList.size() + ";arg1:" + convertView);
            // A new row view and holder are made only when no recycled view is passed in; recycled
            // rows reuse the holder stored as their tag.
            if (convertView == null && routeList.size() != 0) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
                viewHolder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String info = routeList.get(position).getName();
            viewHolder.itemText.setText(info);

            // Every row is first set to the normal colour, because a recycled view may still carry
            // the highlight from an earlier position.
            viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_colorpress));

            // Compares against the saved index in GlobalParam, not the activity's lastTourLine
            // field.
            if (GlobalParam.getInstance().getLastTourLineIndex() == position) {
                viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
            }

            return convertView;

        }

        public class ViewHolder {
            public RelativeLayout bgcolor;
            public TextView itemText;
        }

    }


}
