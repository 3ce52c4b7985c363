/*
 * Runs the app's home screen. onCreate picks the speech playback mode, parses the main resource
 * JSON into MainResourceInfo, fills the top image carousel and the entry grid, and starts location
 * and a compass aimed at the average of the regular spots. On a network status of 1 it compares
 * the remote pack's Content-Length with the size saved after the last full download, and offers a
 * re-download when they differ. A download runs on its own thread and polls MultiDownloadNew,
 * posting progress to handlerRes. On completion, UpPackZipTask unpacks the pack, writes the
 * installed-marker file and sends what=100, which closes the progress dialog. bDownload is shared
 * between the UI and the download thread, and currrentItem is shared by the pager adapter, the
 * listeners and the handlerss handler.
 */
package com.alnora.tiananmen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.tiananmen.ForJson.DataTag;
import com.alnora.tiananmen.ForJson.JsonFDate;
import com.alnora.tiananmen.ForJson.MainResourceInfo;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.TopDataTag;
import com.alnora.tiananmen.curtain.LoopViewPager;
import com.alnora.tiananmen.dialog.CustomAlertDialog;
import com.alnora.tiananmen.dialog.CustomAlterDialogforcheck;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.map.utils.GeoUtils;
import com.alnora.tiananmen.happytour.utils.CompassTool;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.MultiDownloadNew;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.happytour.utils.ZipUtil_data_custom;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.image.WallpaperUtil;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.FirstDisplayFragment;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.IconPageIndicator;
import com.alnora.tiananmen.popbook.yeexm.recommended.indicator.IconPagerAdapter;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.webview.CusGridView;
import com.alnora.tiananmen.webview.ScenicMainAdapter;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements page-change and pre-draw callbacks itself. Its own onPageSelected only records the
 * page in currrentItem, and its own onPreDraw returns false.
 */
public class AudioTourTestActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,OnPreDrawListener{

	LoopViewPager viewPager;
	
    ImageView user_icon;
    TextView  picintrod;
	private ScenicMainAdapter scenicAdp;
	/**
	 * Becomes true after the first pre-draw pass, so frame3's size is copied into DefinitionAdv
	 * only once.
	 */
	boolean hasMeasured=false;
	/**
	 * Mirrors "needtodialog" in "first_pref". The update dialog's checkbox writes false there,
	 * which stops the Wi-Fi update check in onCreate from running.
	 */
	private boolean needtodialog=true;
	Dialog fordownremind=null;
	Dialog infoDialog;
	/*--------------setting-----------------*/
	public static String PreferencesfirstKey = "FirstDownMenu";
    /**
     * Set true on first launch and saved under PreferencesfirstKey, so later launches take the
     * non-first branch in onCreate.
     */
    public static boolean FirstEnter;
	/**
	 * Number of top images per carousel page. getCount and getItem divide and multiply by it, so
	 * with 1 each image gets its own page.
	 */
	private static final int PAGE_NUM = 1;
	public static final int BEDIN = 1001;
	public static int iSeq = 0;
	public static int iSeqRoute = 0;
	
	Dialog gpsAlertDialog;
	public static final int SHOWLOAD=1010;
	public static final int UNSHOWLOAD=1011;
	public static final int CHECKGPS=1012;
	public static boolean isChooseNet=false;//是否选择在线
	public static boolean lastChooseStatus=false;
	private AlertDialog dlgs;
	/* ----------------gps 硬检索------------ */
	public static boolean isOpenGpsDlg = false;
	private CompassTool compass;
	
	/* ----------------知景------------ */
	Button btn_startGuider;
	/* ----------------------------- */
	
	ApkXFInstaller apkInstaller;
	
	
	private IconPageIndicator mLargeIndicator;
	private HomeDisplayFragmentAdapter mLargePagerAdapter;
	
	
	@SuppressLint("Recycle")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage);	
		GlobalParam.AppVersionCode = FileHandler.parseByTagSingle(DefinitionAdv.SUMMERPALACE_BRIEF_PATH
				+ DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE, "version");
		//科大讯飞初始化
		SpeechUtility.createUtility(AudioTourTestActivity.this,"appid="+ DefinitionAdv.XunFeiAppId);
		apkInstaller=new ApkXFInstaller(this);
		//如果为首次进入，则弹出选择播报音的方式
		if(!PreferencesUtils.getBoolean(AudioTourTestActivity.this, PreferencesfirstKey)){
			FirstEnter = true;
			PreferencesUtils.putBoolean(AudioTourTestActivity.this,PreferencesfirstKey, FirstEnter);
			//判断使用何种播报方式
			if(!GlobalParam.getInstance().isLiveVoice()&&SpeechUtility.getUtility().checkServiceInstalled()){
				Log.e("test", "直接选择为本地离线播报 ");
				PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 1);
			}else{
				PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 3);
				apkInstaller.initDialog();
			}
		}else {//非首次进入
			// On later launches a saved choice of 1 falls back to 3 when the local speech service
			// is no longer installed, so playback does not depend on a missing service.
			if(PreferencesUtils.getInt(ApkXFInstaller.PreferencesKey)==1){
				if(!SpeechUtility.getUtility().checkServiceInstalled()){//本地播报服务已不存在时重置播报方式
					PreferencesUtils.putInt(ApkXFInstaller.PreferencesKey, 3);
				}
			}
		}
		
		ll_main_guide=(LinearLayout) findViewById(R.id.ll_main_guide);
		ll_main_guide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startGuide();
			}
		});
		
		DefinitionAdv.forauthorandsecence();
		user_icon=(ImageView) findViewById(R.id.user_icon);
		picintrod=(TextView) findViewById(R.id.picintrod);

		ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		// The author bitmap is scaled to 120x120 and cached under SUMMERPALACE_AUTHOR_ICO. It is
		// set on user_icon only when scaling produced a bitmap.
		Bitmap bmpTmp = DefinitionAdv.makeAuthorPic(this);
		Bitmap bmp = WallpaperUtil.ScaleBitmap(bmpTmp, 120, 120);//作者头像缓存
		mImageDownLoader.addBitmapToMemoryCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bmp);
		if(bmp != null){
			user_icon.setImageBitmap(bmp);	
		}
		user_icon.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Bundle bundleLocal = new Bundle();
				Intent intent = new Intent(AudioTourTestActivity.this, AuthorInformation.class);
			    // Passes the first top image to the author screen, so it needs listTopImage to be
			    // non-empty; with no top entries get(0) throws IndexOutOfBoundsException.
			    bundleLocal.putString("img", listTopImage.get(0));
				intent.putExtras(bundleLocal);
				startActivity(intent);
				startActivityAnimation();
			}
			
		});
		
		
		final LinearLayout frame3=(LinearLayout) findViewById(R.id.frame3);
		ViewTreeObserver vto = frame3.getViewTreeObserver();
		// The listener is never removed, so it runs before every draw, but only the first pass
		// stores frame3's measured size. Returning true lets each drawing pass go ahead.
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(!hasMeasured) {
					int height = frame3.getMeasuredHeight();
					int width = frame3.getMeasuredWidth();
					DefinitionAdv.spotshowimgHeight=height;
					DefinitionAdv.spotshowimgwidth=width;
					hasMeasured=true;
				}
			return true;
			}
		});
		DefinitionAdv.forinit();
		
		GlobalParam.getRouteList();
		
		txt_title=(TextView) findViewById(R.id.txt_title);
		txt_title.setText(DefinitionAdv.sScenicName);
		setting=(ImageButton) findViewById(R.id.setting);
		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AudioTourTestActivity.this,AudioTourSetActivity.class);
				startActivity(intent);
				startActivityAnimation();
			}
		});
		viewPager=(LoopViewPager) findViewById(R.id.vppic);
		viewPager.setScrollDurationFactor(2);
		gridScenicMain=(CusGridView) findViewById(R.id.gv_scenic_main);
		// Must run before the loop below: it fills MainResourceInfo from JSON when either of its
		// lists is empty. If that parse fails, both lists stay empty and the loop adds nothing.
		initmainsourse();
		MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
		listTopImage.clear();
		listToptext.clear();
		// Builds two parallel lists from the top entries, so image i and text i belong together.
		// The carousel adapter and MyPageChangeListener both index them with the same number.
		for(int i=0;i < MainResourceInfo.getInstance().getmTopDataTagSize();i++){
			TopDataTag mTopDataTag=mMainResourceInfo.getTopDataTag(i);
			listTopImage.add(mTopDataTag.getImg());
			listToptext.add(mTopDataTag.getText_introduce());
		}
		/*----------知景*------------*/
		btn_startGuider = (Button) findViewById(R.id.but_guider);
		btn_startGuider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startGuide();
			}
			
		});
		
		
		
		/*-----------------------*/
		scenicAdp = new ScenicMainAdapter(this, gridScenicMain);
		gridScenicMain.setAdapter(scenicAdp);
		gridScenicMain.setFocusable (false);
		gridScenicMain.setOnItemClickListener(new OnItemClickListener() {
				
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
				ArrayList<DataTag> listMain = mMainResourceInfo.mDataTag;
                Log.v("test","position = " + position);
				// The entry's activity string picks the target, compared ignoring case. Three
				// names map to fixed classes, and "ShowFootPrint_SdkMap" opens ShowFootListV2_bak
				// without the title extra. Any other string is used as a simple class name under
				// com.alnora.tiananmen, so an unknown name makes startActivity throw
				// ActivityNotFoundException.
				String strActivity = listMain.get(position).getActivity();
                Log.v("test","strActivity = " + strActivity);
				String strTitle = listMain.get(position).getTitle();
				Bundle bundleLocal = new Bundle();
			    bundleLocal.putString("title", strTitle);
				if(strActivity.equalsIgnoreCase("SpotActivity")){
					Intent spotIntent = new Intent(AudioTourTestActivity.this,SpotActivityTest.class);
					spotIntent.putExtras(bundleLocal);						
					startActivity(spotIntent);
					startActivityAnimation();
				}else if(strActivity.equalsIgnoreCase("NewGuidMapActivity")){
					Intent intent = new Intent(AudioTourTestActivity.this, NewGuidMapActivity.class);
					intent.putExtras(bundleLocal);
					startActivity(intent);
					startActivityAnimation();
				}else if(strActivity.equalsIgnoreCase("ShowFootPrint_SdkMap")){
				     Intent intent = new Intent(AudioTourTestActivity.this, ShowFootListV2_bak.class);
					startActivity(intent);
					startActivityAnimation();
				}
				else{
					Intent intent = new Intent();
					intent.putExtras(bundleLocal);	
					intent.setClassName(AudioTourTestActivity.this, "com.alnora.tiananmen." + strActivity);
					startActivity(intent);
					startActivityAnimation();
				}				
			}
		});
		// 1 is the same network status that startGuide treats as going straight to the online map.
		if(MyApp.checkNetworkStatus()==1){//wifi环境下检测资源
			SharedPreferences preferences = getSharedPreferences("first_pref",MODE_PRIVATE);
    	     needtodialog=preferences.getBoolean("needtodialog", true);
    	     // "datas" holds the pack's byte size saved after a complete download (see
    	     // downloadPack). It is 0 when no full download has been recorded, and then no remote
    	     // check is made.
    	     final float datasize=(float) preferences.getLong("datas", 0);
			 System.out.println("needtodialog:"+needtodialog);
			// With no installed-marker file, only the appear-this-time flag is cleared. The remote
			// size check runs only when the marker exists and a size was saved.
			if(needtodialog&&DefinitionAdv.isAppearthistime()&&!FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE_OFFLINE)){
				DefinitionAdv.setAppearthistime(false);
			}else if(needtodialog&&DefinitionAdv.isAppearthistime()&&FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE_OFFLINE)&&datasize!=0.0){
				// The HTTP request runs on a separate thread because Android rejects network I/O
				// on the main thread. The dialog is then posted back with runOnUiThread.
				new Thread(
						new Runnable() {
				     
							@Override
							public void run() {
						     String strURL = DefinitionAdv.BASE_URL+DefinitionAdv.SUMMERPALACE_NAME+DefinitionAdv.DOWNLOAD_PACK;
						     URL aURL;
							try {
								aURL = new URL(strURL);
								HttpURLConnection conn=(HttpURLConnection) aURL.openConnection();
								// Asking for identity encoding keeps the server from compressing
								// the response, so Content-Length is the pack's raw byte count and
								// comparable with the saved size.
								conn.setRequestProperty("Accept-Encoding", "identity");
								conn.setConnectTimeout(5000);
								conn.setReadTimeout(5000);
		                        conn.connect();
		                        float totalLen=conn.getContentLength();
		                        conn.disconnect();
		                        // getContentLength returns -1 when the length is unknown, which
		                        // never equals a positive saved size. So an unknown length is
		                        // treated as changed, "dataupdate" is set true and the update
		                        // dialog opens with up=1.
		                        if(totalLen!=datasize)
		                        {
		                        	  SharedPreferences preferences = getSharedPreferences("first_pref",MODE_PRIVATE); 
			          	  			  SharedPreferences.Editor editor = preferences.edit();
			          	  			  editor.putBoolean("dataupdate", true);	 
			          	  			  editor.commit();
			          	  			  runOnUiThread(new Runnable() {
			          	  				  @Override
			          	  				  public void run() {
			          	  					  fordownload(R.string.updatedate, 1);
			          	  				  }
			          	  			  });
		                        }
		                        else
		                        {
		                        	  SharedPreferences preferences = getSharedPreferences("first_pref",MODE_PRIVATE); 
			          	  			  SharedPreferences.Editor editor = preferences.edit();
			          	  			  editor.putBoolean("dataupdate", false);	 
			          	  			  editor.commit();
		                        }
		                        
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
			}
		}
		// Created on the main thread, so messages from the download thread and the unzip task are
		// handled there. msg.what is a percentage and msg.obj the text to show. 100 closes the
		// progress dialog and clears bDownload; the bar and text are still updated afterwards.
		handlerRes = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!isFinishing()){
					if(msg.what==100){
						dlgs.cancel();
						bDownload = false;
					}
	
					progress_horizontal_color.setProgress(msg.what);
					txt_download_desc.setText((String)msg.obj);
				}
			}
		};

		// Bound to the pager in onResume, after the adapter exists.
		mLargeIndicator = (IconPageIndicator)findViewById(R.id.page_indicator_other);

		MyApp.getInstance().startFloatWindowService();
		 /* ----------知景/硬检索 ------------ */
		MyApp.getInstance().startBaiduLocation();
		// The compass shows direction and distance text toward the spot from getAvgSpot. That spot
		// is null when there are no regular spots.
		compass = new CompassTool(this);
		compass.arrowView = (ImageView) findViewById(R.id.main_image_arrow);
		compass.txSpotdistance = (TextView) findViewById(R.id.txt_desc);
		String strTemplate = getResources().getString(R.string.startguider_desc);
		compass.setTxtTemplate(strTemplate);
		compass.setSpotPlace(getAvgSpot());
		Log.v("mingtest","compass set");
		compass.start();
	}

	/**
	 * Opens the online map screen with an empty title. startGuide uses this path for network
	 * status 1, or when the flow-reminder dialog's positive button is pressed.
	 */
	private void gotoMapGuide() {
		String strTitle = "";
		Bundle bundleLocal = new Bundle();
	    bundleLocal.putString("title", strTitle);
		Intent intent = new Intent(AudioTourTestActivity.this, NewGuidMapActivity_SdkMap.class);
		intent.putExtras(bundleLocal);
		startActivity(intent);
		startActivityAnimation();
	}
	
	CustomAlertDialog openGpsDialog;
	/**
	 * Replaces any earlier GPS dialog. The positive button opens the location settings with
	 * request code 102. onActivityResult then opens the map if GPS is now on, or shows this dialog
	 * again, until the user enables GPS or cancels.
	 */
	private void startOpenGpsDialog(){
		if (openGpsDialog != null) {
			openGpsDialog.dismiss();
		}
		openGpsDialog = new CustomAlertDialog(AudioTourTestActivity.this);
		openGpsDialog.setIcon(R.drawable.icon);
		String strTitle = getResources().getString(R.string.txt_warning_title);
		String t1 = getResources().getString(R.string.tv_open_gps_info);
		Log.v("test","t1 " + t1);
		String positiveName = getResources().getString(R.string.btn_gps_open);
		String negativeName = getResources().getString(R.string.btn_cancel);
		openGpsDialog.setTitle(strTitle);
		openGpsDialog.setMessage(t1);
		openGpsDialog.setPositiveName(positiveName);
		openGpsDialog.setNegativeName(negativeName);
		openGpsDialog.setPositiveClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(
						new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS),
								102);
			}
		});
		openGpsDialog.setNegativeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openGpsDialog.dismiss();
			}
		});
		if (!isFinishing()) {
			openGpsDialog.show();
		}
	}
	
	/**
	 * Branches on network status. 0 asks to enter offline mode. 1 goes straight to the online map.
	 * Any other value shows a flow reminder whose positive button continues online and whose
	 * negative button enters offline mode. Both offline routes first require GPS and open
	 * NewPopSpotMapActivity with isonline=false.
	 */
	private void startGuide() {
		int networkStatus = MyApp.checkNetworkStatus();
		if(networkStatus == 0) {
			popInfoDialog(R.string.txt_offline_mode,R.string.tv_infomation);
			mInfoDialog.setPositiveName(R.string.tv_enter);
			mInfoDialog.setNegativeName(R.string.btn_cancel);
			mInfoDialog.setPositiveClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!GeoUtils.gpsIsOpen()) {
						startOpenGpsDialog();
					} else {
						Intent intent = new Intent(AudioTourTestActivity.this, NewPopSpotMapActivity.class);
						intent.putExtra("isonline", false);
						startActivity(intent);
					}
				}
			});
			mInfoDialog.setNegativeClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoDialog.dismiss();
				}
			});
			if (!isFinishing()) {
				mInfoDialog.show();
			}
		} else if (networkStatus == 1) {
			gotoMapGuide();
		} else {
			popInfoDialog(R.string.txt_3G_offline_mode,R.string.tv_flow_reminder);
			mInfoDialog.setPositiveName(R.string.txt_offline_dialog_cancel);
			mInfoDialog.setNegativeName(R.string.txt_offline_dialog_ok);
			mInfoDialog.setPositiveClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoDialog.dismiss();
					gotoMapGuide();
				}
			});
			mInfoDialog.setNegativeClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!GeoUtils.gpsIsOpen()) {
						startOpenGpsDialog();
					} else {
						Intent intent = new Intent(AudioTourTestActivity.this, NewPopSpotMapActivity.class);
						intent.putExtra("isonline", false);
						startActivity(intent);
					}
				}
			});
			if (!isFinishing()) {
				mInfoDialog.show();
			}
		}
	}
	
	/**
	 * Arithmetic mean of the regular spots' coordinates. For example, (116.39, 39.90) and (116.41,
	 * 39.92) average to (116.40, 39.91). An empty list returns null instead of dividing by zero.
	 */
	private SpotPlace getAvgSpot() {
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		SpotTypeClass.getInstance();
		ArrayList<SpotPlace> listSpot = mGlobalParam.getSpotPlaces(GlobalParam.REGULAR_SPOTS);
		double dLong = 0,dLat = 0;
		int iSize = listSpot.size();
		for(int i = 0; i < iSize; i++) {
			dLong += listSpot.get(i).getLon();
			dLat += listSpot.get(i).getLat();
		}
		SpotPlace spAvg = new SpotPlace();
		if(iSize>0){
			spAvg.setLon(dLong/iSize);
			spAvg.setLat(dLat/iSize);
			spAvg.setName("averagespot");
		}else{
			spAvg = null;
		}
		
		return spAvg;
		
	}
	AlertDialog localAlertDialog;
	Window localWindow;
	public static String strEncode  = "UTF-8"; 
	/**
	 * Does work only when MainResourceInfo's entry list or top list is empty, so the call in
	 * onResume does nothing once both are filled. It removes any jsoninfo file, then reads and
	 * parses the two JSON files named by string resources. An IOException is only logged.
	 */
	private void initmainsourse(){
		if(MainResourceInfo.getInstance().getmDataTagSize()==0||MainResourceInfo.getInstance().getmTopDataTagSize()==0){
			if(new File(DefinitionAdv.getMainResourcefolder()+"/jsoninfo").exists()){
				FileUtil.delFile(DefinitionAdv.getMainResourcefolder()+"/jsoninfo");
			}
			try {
				String jsname=getResources().getString(R.string.mainindex);
				String jsnametop=getResources().getString(R.string.mainindextop);
				String data=FileUtil.readTxt(DefinitionAdv.getMainResourcefolder()+File.separator+jsname,"utf-8");
				String datatop=FileUtil.readTxt(DefinitionAdv.getMainResourcefolder()+File.separator+jsnametop,"utf-8");
				Log.v("dadddd", data);
				JsonFDate.JXJsonmain(data);
				JsonFDate.JXJsonmaintop(datatop);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
		if(SpeechUtility.getUtility().checkServiceInstalled()&&ApkXFInstaller.INSTALLE_APK){
			apkInstaller.dialogSetOk();
			 ApkXFInstaller.INSTALLE_APK=false;
		}else if(ApkXFInstaller.INSTALLE_APK){
			ApkXFInstaller.CHOOSE=3;
			apkInstaller.dialogSetOk();
			 ApkXFInstaller.INSTALLE_APK=false;
		}
		
		initmainsourse();
		  // A new adapter is built on every resume from the current listTopImage, so its page
		  // count follows the top entries parsed by then.
		  mLargePagerAdapter = new HomeDisplayFragmentAdapter(listTopImage ,PAGE_NUM,R.layout.fragment_large_home_display);
		  viewPager.setAdapter(mLargePagerAdapter);

		  mLargeIndicator.setOnPageChangeListener(new MyPageChangeListener());

          // Returning false leaves the touch event unconsumed, so the pager still handles swipes
          // itself.
          viewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});      
       

		  // The indicator is attached after the adapter is set, and page 0 is marked selected so
		  // the first dot and text start in sync.
		  mLargeIndicator.setViewPager(viewPager);
          mLargeIndicator.onPageSelected(0);
         
		//响应前页面调整设置
		String path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
		File file = new File(path);
		// The settings icon shows the home_setting_nm image when the on-site folder holds any
		// entry, and home_setting when it is empty.
		if (file.exists() && file.isDirectory()) {
			Log.v("file.list()","file.list():"+file.list().length);
			if(file.list().length>0){

				setting.setImageResource(R.drawable.home_setting_nm);
			}else{

				setting.setImageResource(R.drawable.home_setting);

			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent;
		switch (requestCode) {
		case 102:
			if(GeoUtils.gpsIsOpen(this)){
				intent = new Intent(AudioTourTestActivity.this, NewPopSpotMapActivity.class);
				intent.putExtra("isonline", false);
				startActivity(intent);
			}else{
				startOpenGpsDialog();
			}
			break;
		default:
			break;
		}
	}


	CusGridView gridScenicMain;
	int needup;
	private CustomAlterDialogforcheck mInfoDialogforcheck;
	private void dismissInfoDialogforcheck() {
		if (mInfoDialogforcheck != null) {
			mInfoDialogforcheck.dismiss();
		}
	}
	/**
	 * Shows the download prompt with message titleid. Each checkbox click writes "needtodialog":
	 * checked stores false, which disables the onCreate update check, and unchecked stores true.
	 * The positive button opens the progress dialog before starting the download thread, so
	 * bDownload is already true when downloadPack starts polling.
	 */
	private void fordownload(int titleid,final int up)
	{
		dismissInfoDialogforcheck();
		mInfoDialogforcheck = new CustomAlterDialogforcheck(AudioTourTestActivity.this);
		String t1 = getResources().getString(titleid);
		Log.v("test","t1 " + t1);
		mInfoDialogforcheck.setIcon(R.drawable.icon);
		mInfoDialogforcheck.setCanceledOnTouchOutside(false);
		mInfoDialogforcheck.setMessage(t1);
		mInfoDialogforcheck.setPositiveName(R.string.gotodownload);
		mInfoDialogforcheck.setNegativeName(R.string.saylater);
		mInfoDialogforcheck.setCheckClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mInfoDialogforcheck.ischeck())
				{
					 SharedPreferences preferences = getSharedPreferences("first_pref",MODE_PRIVATE); 
					  SharedPreferences.Editor editor = preferences.edit();
					  editor.putBoolean("needtodialog", false);
					  editor.commit();
				}else
				{
					SharedPreferences preferences = getSharedPreferences("first_pref",MODE_PRIVATE); 
					  SharedPreferences.Editor editor = preferences.edit();
					  editor.putBoolean("needtodialog", true);
					  editor.commit();
				}
			}
		});
		mInfoDialogforcheck.setPositiveClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				showDownloadDialog();
				new Thread(
						new Runnable() {
							
							@Override
							public void run() {
								needup=up;
								downloadPack();
							}
						}).start();
				mInfoDialogforcheck.dismiss();
			}
		});
		mInfoDialogforcheck.setNegativeClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mInfoDialogforcheck.dismiss();
			}
		});
		if(!isFinishing())
		{
			mInfoDialogforcheck.show();
			
		}
	}
	
	// the progress of the pack's download, then of its unpacking (handlerRes); canceldown stops the download
	private void showDownloadDialog() {
		// Must be true before downloadPack's loop first reads it, or the download would be stopped
		// at once. The cancel button sets it false, and the polling thread calls stopRun within
		// about 500 ms.
		bDownload = true;
		dlgs = new AlertDialog.Builder(this).create();
		// Not cancelable by back or outside touch, so the download can only be stopped through
		// canceldown.
		dlgs.setCancelable(false);
		dlgs.show();
		localWindow = dlgs.getWindow();
		localWindow.setContentView(R.layout.dialogfordownload);
		progress_horizontal_color = (ProgressBar) localWindow.findViewById(R.id.progress_horizontal_color);
		txt_download_desc = (TextView) localWindow.findViewById(R.id.txt_download_desc);
		canceldown = (Button) localWindow.findViewById(R.id.canceldown);
		canceldown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bDownload = false;
				dlgs.cancel();
			}
		});
	}

	// runs on its own thread: downloads the pack into the temp folder; once whole, its size is kept as
	// "datas" and it is unpacked into the root
	private void downloadPack() {
		String strURL = DefinitionAdv.BASE_URL + DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.DOWNLOAD_PACK;
		MultiDownloadNew download = new MultiDownloadNew(5, strURL,
				DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.DOWNLOAD_PACK, DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		download.start();
		// Polls every 500 ms while the download thread is alive. Progress sent to the handler is
		// capped at 99, because what=100 closes the dialog and must come only after unpacking. The
		// text still shows the uncapped percent.
		while (download.isAlive()) {
			if (!bDownload) {
				download.stopRun();
			}
			int percent = download.getPercntInt();
			handlerRes.obtainMessage(Math.min(percent, 99),
					getString(R.string.DOWNLOAD_MESSAGE_PATTERN, percent, download.getSpeed())).sendToTarget();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A cancelled or incomplete download saves nothing and does not unpack. The saved total
		// size is what the onCreate check compares Content-Length against. Unpacking is started
		// through runOnUiThread because AsyncTask must be executed from the main thread.
		if (bDownload && download.getPercntInt() == 100) {
			SharedPreferences.Editor editor = getSharedPreferences("first_pref", MODE_PRIVATE).edit();
			editor.putLong("datas", download.getFileTotalSize());
			editor.commit();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startUnPack();
				}
			});
		}
	}

	/*-----------新首页轮播-----------*/
	class HomeDisplayFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter, OnPageChangeListener {

		private final ArrayList<String> adSource;
		private final int dataSize;
		private final int pageNum;
		private final int layoutId;


		/**
		 * 虚拟位置转换成真实索引
		 *
		 * @param position 虚拟位置
		 * @return 实际数据索引
		 */
		int toRealPosition(int position) {
			// Maps a looped pager position to a data page with an offset of one. With 4 pages,
			// position 0 gives (0-1)%4 = -1, corrected to 3; position 1 gives 0; position 5 gives
			// 0. Java's % keeps the sign of the dividend, hence the fix for negatives.
			int realCount = getRealCount();
			if (realCount == 0) {
				return 0;
			}
			int realPosition = (position - 1) % realCount;
			if (realPosition < 0) {
				realPosition += realCount;
			}
			return realPosition;
		}

		public HomeDisplayFragmentAdapter(ArrayList<String> source, int num, int id) {
			super(getSupportFragmentManager());
			adSource = source;
			dataSize = source.size();
			pageNum = num;
			layoutId = id;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position above 0 also stores position-1 in the shared currrentItem, which
			// handlerss later passes to setCurrentItem.
			if (position > 0) {
				currrentItem = position - 1;
			}

			int pos = toRealPosition(position);

			Fragment fragment = new FirstDisplayFragment();
			Bundle args = new Bundle();
			args.putInt("layout_res", layoutId);
			args.putBoolean("key_boolean", true);
			int localRealPos = pageNum;
			Log.v("remain","position:"+pos);
			// Start index and count for this page. With dataSize 5 and pageNum 2, page 2 starts at
			// 4 and holds min(2, 5-4) = 1 image. Paths get the main resource folder as prefix, and
			// the titles come from the matching index of listToptext.
			int realPos = pos * localRealPos;
			Log.v("remain","realPos:"+realPos);
			int remain = dataSize - realPos;
			Log.v("remain","remain:"+remain);
			if (remain >= localRealPos) {
				remain = localRealPos;
			}
			String[] localPaths = new String[remain];
			String[] titleArray = new String[remain];
			for (int i = realPos, j = 0; (i < realPos + remain); i++, j++) {
				if(i<adSource.size()){
					Log.v("j","j:"+j+";i:"+i);
					localPaths[j] = DefinitionAdv.getMainResourcefolder()+"/"+listTopImage.get(i);
					titleArray[j] = listToptext.get(i);
				}
			}
			args.putInt("key_start_index", realPos);
			args.putStringArray("key_local_paths", localPaths);
			args.putStringArray("key_title", titleArray);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Ceiling division of items by page size: 5 items at 2 per page gives 2 + 1 = 3 pages.
			return dataSize / pageNum + ((dataSize % pageNum == 0) ? 0 : 1);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter is notified of
			// a change.
			return POSITION_NONE;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currrentItem = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public int getIconResId(int index) {
			// Every indicator dot uses the same selector; the selected state picks its look.
			return R.drawable.circle_indicator_selector;
		}

		/**
		 * 获取数据源总页数
		 * @return         总页数
		 */
		@Override
		public int getRealCount() {
			return dataSize / pageNum + ((dataSize % pageNum == 0) ? 0 : 1);
		}

	}

	
	/*---------------------*/
	
	
	
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Sets the caption from listToptext at the selected index. With one image per page,
			// the page index equals the text index.
			currrentItem = position;
			picintrod.setText(listToptext.get(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Needs two back presses within 3000 ms to exit. The first press shows a toast and records
	    // the time. exitTime starts at 0, so the first press always lands here. The second press
	    // quits the app, finishes the activity and ends the process.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
	        if ((System.currentTimeMillis() - exitTime) > 3000) {
	            Toast.makeText(getApplicationContext(),getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
	            exitTime = System.currentTimeMillis();
	        } else {
				MyApp.getInstance().quitApplication();
	            finish();
				System.exit(0);
	        }
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	private void startUnPack()
	{
		UpPackZipTask task = new UpPackZipTask(); 
        // Parameters in the order UpPackZipTask reads them: target folder, zip path, and the
        // directory filter "all".
        Object[] arrObjects ={DefinitionAdv.AUDIOTOUR_PATH,DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.DOWNLOAD_PACK,"all"};	         
        task.execute(arrObjects);      
	}
	/**
	 * Creates or deletes the installed-marker file. onCreate runs the remote size check only while
	 * this file exists.
	 */
	private void checked(Boolean bChecked)
	{
		if(bChecked)
		{
			// 记录实地导览数据已下载安装的标志文件
			try {
				FileUtil.createFile(DefinitionAdv.INSTALLED_FILE_OFFLINE, "installation done");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			FileUtil.delFile(DefinitionAdv.INSTALLED_FILE_OFFLINE);
		}
	}
	/**
	 * Unpacks on a background thread and reports progress through handlerRes with the unpack
	 * message pattern. Only a successful unzip writes the marker and deletes the zip. what=100 is
	 * sent whether or not an exception occurred, so the progress dialog always closes.
	 */
	class UpPackZipTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			
			String saveFilepath = (String) params[0];				
			String zipFilepath = (String) params[1];
			String dirFilter = (String) params[2];
			try {

				ZipUtil_data_custom.unZipFile(saveFilepath, zipFilepath, dirFilter, handlerRes, getResources().getString(R.string.UNPACK_MESSAGE_PATTERN));
				checked(true);
				FileUtil.delFile(zipFilepath);
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			Message msgMessage=new Message();
			msgMessage.what=100;
			handlerRes.sendMessage(msgMessage);
			return true;
		}
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Ends the whole process whenever this activity is destroyed.
	    System.exit(0);
	}
	//取消对话框
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	private CustomAlertDialog mInfoDialog;
	/**
	 * Builds the dialog with title and message but does not show it. Callers add the buttons and
	 * listeners, then call show. Any earlier dialog is dismissed first.
	 */
	public void popInfoDialog(int contextId,int titleResId) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(AudioTourTestActivity.this);
		mInfoDialog.setTitle(getResources().getString(titleResId));
		String t1 = getResources().getString(contextId);
		Log.v("test","t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
	}
	
	/*--------------新首页轮播-------------*/
    private int currrentItem=0;
    /**
     * Moves the pager to currrentItem on the main thread, so a Runnable on another thread such as
     * ViewpagerTask can change the page. It does nothing once the activity is finishing.
     */
    private Handler handlerss=new Handler(){ 
    	@Override
    	public void handleMessage(Message msg) {
    		if (isFinishing()) {
                return;
             }
	    		viewPager.setCurrentItem(currrentItem);
    	}
    };
	private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();
	ArrayList<String> listTopImage=new ArrayList<String>();
	ArrayList<String> listToptext=new ArrayList<String>();
	ProgressBar progress_horizontal_color;
	TextView txt_download_desc,txt_title;
	LinearLayout ll_main_guide;
	Button  canceldown;
	ImageButton setting;
	/**
	 * Written by the UI thread and read by the download thread. volatile makes each write visible
	 * to the polling loop on its next pass.
	 */
	private volatile Boolean bDownload=false;
	private long exitTime=0L;
	Handler handlerRes;

	    /**
	     * 当ViewPager中页面的状态发生改变时调用
	     **/
	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }

	    /**
	     * 当前页面被滑动时调用
	     **/
	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    }

	    /**
	     * 当新的页面被选中时调用
	     **/
	    @Override
	    public void onPageSelected(int position) { 
	    	currrentItem = position;
	    }
	    
	    class ViewpagerTask implements Runnable{
			@Override
			public void run() {
				// Advances the carousel index and wraps at the end. With 3 images, index 2 goes to
				// 0, and indexes 0 and 1 go up by one. It then asks handlerss to show that page.
				if(currrentItem+1 > listTopImage.size()-1){
					currrentItem = 0;
				}else{
					currrentItem++;
				}
				handlerss.sendEmptyMessage(0);
			}
		}
	    
	    @Override
	    public void onPause() {
	      super.onPause();
	      MobclickAgent.onPause(this);
	    }

		@Override
		public boolean onPreDraw() {
			// Returning false cancels the drawing pass of any view tree this listener is added to.
			return false;
		}
}
