/*
 * Shows one recorded footprint line in two WebViews: webditu draws and animates the route on a map
 * page, and webfootrecord, hosted in an AsyncWebView inside a sliding drawer, lists the line's
 * photos, audio and notes. Which line is shown depends only on currentDayIndex, a row index into
 * dataList, which holds copies of TraceCollection's rows; getTraceLine, getCurrentFootJson,
 * getCurrentFootLineJson and getCurrentTitle all resolve through that index and fall back to
 * defaults when it is out of range. Each page calls back through a WebAppInterface registered as
 * "Android", and Java drives the pages by loading "javascript:" URLs. Sharing runs on a worker
 * thread that uploads the line's media and an offline script, reporting progress to the UI thread
 * through handlerup. Note edits and deletions change the TraceLine, save it, then update the
 * pages.
 */
package com.alnora.tiananmen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alnora.tiananmen.camera.CameraLib;
import com.alnora.tiananmen.dialog.CustomAlertDialog;
import com.alnora.tiananmen.forshare.ShareClient;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.map.utils.GeoUtils;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.onekeyshare.OnekeyShare;
import com.alnora.tiananmen.service.AsyncWebView;
import com.alnora.tiananmen.service.LocalLocationService;
import com.alnora.tiananmen.service.TourWebAppInterface;
import com.alnora.tiananmen.spinner.CustomerSpinner;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceDay;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.trace.TracePoint;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The RingPlayer callbacks let the end of audio playback reset the pages' audio state; the
 * CustomerSpinner callbacks switch the shown line when a row is selected or deleted.
 */
public class ShowFootPrint extends BaseActivity implements
		RingPlayer.OnStateChangedListener, CustomerSpinner.OnSpinnerChangedListener,
		CustomerSpinner.OnDeleteListener {
	/**
	 * Returned unchanged to the pages through WebAppInterface.getDefType.
	 */
	String TAG = "ShowFootPrint";
	int spottype = 11;
	int selectpoi;
	ImageButton menu_back;
	ImageButton sharebt;
	WebView webditu;
	AsyncWebView mAsyncWebView;
	WebView webfootrecord;
	private SlidingDrawer slidingDrawer;
	RelativeLayout ifempty;
	AlertDialog AlertDialog;
	/**
	 * Row in dataList whose line is shown; it can be negative when onCreate finds no matching
	 * line, and every reader checks it against the list size first.
	 */
	int currentDayIndex = 0;
	private ArrayAdapter<String> adapter;
	Button foenext;
	/**
	 * Copies of TraceCollection's rows; each row carries DayTitleTag, LineIndexTag and
	 * TextTitleTag, and is refilled by initDataList, deleteFiles and forsuredelete.
	 */
	private List<ContentValues> dataList = new ArrayList<ContentValues>();
	RelativeLayout handle;

	AnimationDrawable animationDrawable;

	Dialog infoDialog;

	/**
	 * True while the map's auto-play animation runs; btnPlayEvent toggles it, and the page's
	 * sendPlayFootStop and footAnimFinish callbacks reset it.
	 */
	boolean animalopen = false;

	// 返回当前轨迹的索引
	ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
	/**
	 * currentFootIndex is the point the map now shows, and currentFootIndexList the point indexes
	 * of the line's stops. The next and previous searches take the first list entry above, or the
	 * last below, currentFootIndex, so they treat the list as ascending. getCurrentFootLineJson
	 * replaces the list and resets the index to 0; changePoint, changePointPlay and
	 * sendPlayFootIndex move the index.
	 */
	int currentFootIndex = 0;
	ImageView forplay;
	ImageView forplay_last;
	ImageView forplay_next;
	ImageButton btn_next;
	ImageButton btn_last;
	ImageButton ib_delete;
	TextView txt_title;

	String topname;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefinitionAdv.forinit();
		setContentView(R.layout.showfoot);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		txt_title = (TextView) findViewById(R.id.txt_title);
		// Extras give the row ("poi") and title ("linename") directly, unless a "type" key says
		// the caller sent a line type and md5 instead.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			currentDayIndex = bundle.getInt("poi");
			topname = bundle.getString("linename");
			// ShowFootListV2_bak passes the line's type and md5 ("linename") in place of its row and title
			if (bundle.containsKey("type")) {
				// getLineRow returns a negative row when no line matches; the title then becomes
				// empty, and every later lookup through currentDayIndex falls back to its default.
				currentDayIndex = TraceCollection.getInstance().getLineRow(bundle.getInt("type"), topname);
				topname = currentDayIndex < 0 ? "" : TraceCollection.getInstance().getContentValues()
						.get(currentDayIndex).getAsString(TraceCollection.TextTitleTag);
			}
			txt_title.setText(topname);
		}

		sharebt = (ImageButton) findViewById(R.id.sharebt);
		handle = (RelativeLayout) findViewById(R.id.handle);
		ifempty = (RelativeLayout) findViewById(R.id.ifempty);
		Log.v(TAG, "start footprint");
		// Messages 0 and 1 both open NewGuidMapActivity and close this screen, and 3 reloads both
		// pages; the isFinishing check keeps a late message from starting an activity after this
		// one has closed. onActivityResult is the only shown sender, with message 0.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				if (isFinishing())
					return;
				switch (msg.what) {
				case 0:
					Intent intent = new Intent(ShowFootPrint.this,
							NewGuidMapActivity.class);
					startActivity(intent);
					finish();
					startActivityAnimation();
					break;
				case 1:
					Intent intent1 = new Intent(ShowFootPrint.this,
							NewGuidMapActivity.class);

					startActivity(intent1);
					finish();
					startActivityAnimation();
					break;
				case 3:
					changeTraceDay();
					break;
				}
			}
		};

		foenext = (Button) findViewById(R.id.foenext);
		foenext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The reminder defaults to on; with a network open and the reminder on, the user
				// must confirm in forgprsremind before the map screen opens, otherwise it opens at
				// once.
				Boolean statiu = getSharedPreferences("ifremind", Context.MODE_PRIVATE)
						.getBoolean("remind_gprs", true);
				if (GeoUtils.netIsOpen(ShowFootPrint.this) && statiu) {
					forgprsremind();
				} else {
					Intent intent = new Intent(ShowFootPrint.this,
							NewGuidMapActivity.class);
					startActivity(intent);
					finish();
					startActivityAnimation();
				}

			}
		});

		// The drawer holds the record page; initView keeps it hidden until the AsyncWebView
		// reports its load has ended, then fades it in.
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		slidingDrawer
				.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
					@Override
					public void onScrollEnded() {
					}

					@Override
					public void onScrollStarted() {
					}
				});
		// draweropen is written here and in the close listener, following the drawer's state.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// Code when the OnDrawer is opened

				draweropen = true;
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// Code when the OnDrawer is closed

				draweropen = false;
			}
		});

		forplay = (ImageView) findViewById(R.id.forplay);
		forplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnPlayEvent();
			}
		});

		forplay_next = (ImageView) findViewById(R.id.forplay_next);
		forplay_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Takes the first stop above the current point, falling back to 0. Example: list
				// [0, 3, 7] with current 3 gives 7; with current 7 nothing is larger, so the map
				// goes back to point 0.
				int index = 0;
				for (int i = 0; i < currentFootIndexList.size(); i++) {
					if (currentFootIndexList.get(i) > currentFootIndex) {
						index = currentFootIndexList.get(i);
						break;
					}
				}
				changePoint(index);
			}
		});
		forplay_last = (ImageView) findViewById(R.id.forplay_last);
		forplay_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Scans from the end for the last stop below the current point. Example: list [0,
				// 3, 7] with current 7 gives 3; with current 0 nothing is smaller and index stays
				// 0.
				int index = 0;
				for (int i = currentFootIndexList.size() - 1; i >= 0; i--) {
					if (currentFootIndexList.get(i) < currentFootIndex) {
						index = currentFootIndexList.get(i);
						break;
					}
				}
				changePoint(index);
			}
		});
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});
		sharebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// shareurl is cleared first, so showShare only ever receives a link set by the
				// upload run that this click starts.
				shareurl = "";
				TraceLine mTraceLine = getTraceLine();
				mTraceLine.getTimer();
				String onlyid = mTraceLine.getTraceLineMd5();
				long maxlinetime = checkmaxtime();
				// Status 1 shares at once, status 2 asks for confirmation first through
				// nowifiifwork, and any other value only shows the network toast.
				int iNet = MyApp.checkNetworkStatus(ShowFootPrint.this);
				if (iNet == 1) {
					share(onlyid, maxlinetime);
				} else if (iNet == 2) {
					nowifiifwork(onlyid, maxlinetime);
				} else {
					Toast.makeText(ShowFootPrint.this,
							R.string.txt_network_status_info, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// initView wires the WebViews and loads both pages; it needs currentDayIndex from the
		// extras above to already be set.
		initView();

		ib_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletes the whole line on the current row, not a single action.
				deleteFiles(currentDayIndex);
			}
		});
	}

	/**
	 * Shared by deleteFiles, nowifiifwork and forsuredelete; each dismisses the previous dialog
	 * first, so at most one of them is on screen.
	 */
	private CustomAlertDialog mInfoDialog;

	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
	}

	/**
	 * Refreshes dataList, then asks for confirmation. On OK it resolves the row at position to its
	 * day and line index, lets the TraceDay drop the line, and deletes the folder path it returns
	 * under the footstep root; a failed folder delete is printed and ignored, and the activity
	 * closes either way.
	 */
	private void deleteFiles(final int position) {

		dataList.clear();
		dataList.addAll(TraceCollection.getInstance().getContentValues());
		System.out.println("dataList.size()127:" + dataList.size());

		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootPrint.this);
		String t1 = getResources().getString(R.string.del_item);

		GenUtil.print(TAG, "t1 " + t1);

		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no rows left nothing is deleted, but the dialog still closes the screen.
				if (dataList.size() > 0) {
					ContentValues cv = dataList.get(position);
					String day = cv.getAsString("DayTitleTag");
					TraceDay mTraceDay = TraceCollection.getInstance()
							.getTraceInfoForDay(day);
					int index = cv.getAsInteger("LineIndexTag");
					System.out.println("删除的某一天的足迹：" + index);
					// deletedayline returns the line's folder path relative to
					// SUMMERPALACE_FOOTSTEP_PATH, which is why the two are joined before deletion.
					String path = mTraceDay.deletedayline(index);
					try {
						FileUtil.delFolder(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH+path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mInfoDialog.dismiss();
				finish();
				exitActivityAnimation();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.show();
	}

	/**
	 * Returns the latest action timestamp over all points of the current line, or 0 when it has no
	 * actions. Example: actions stamped 5, 12 and 9 give 12.
	 */
	private long checkmaxtime() {
		long maxtime = 0;
		TraceLine mTraceLine = getTraceLine();
		int licount = mTraceLine.size();
		for (int i = 0; i < licount; i++) {
			TracePoint mTracePoint = mTraceLine.getTracePoint(i);
			int account = mTracePoint.getsize();
			for (int j = 0; j < account; j++) {
				TraceAction mTraceAction = mTracePoint.getTraceAction(j);
				if (maxtime < mTraceAction.getTimeStamp()) {
					maxtime = mTraceAction.getTimeStamp();
				}
			}
		}
		return maxtime;
	}

	/**
	 * Asks before sharing without a status-1 connection; OK passes the same id and time to share,
	 * Cancel only closes the dialog.
	 */
	private void nowifiifwork(final String onid, final long maxtime) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootPrint.this);
		String t1 = getResources().getString(R.string.nowifi_ifshare);

		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
				share(onid, maxtime);
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		// Showing a dialog for a finishing activity would fail, so it is skipped then.
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}

	/**
	 * Path of the line's first photo, filled by getallactionnamejson and used as the share image;
	 * each share run resets it to empty first.
	 */
	String showdisplaypath = "";
	/**
	 * Fade-in time, in milliseconds, of the drawer once the record page has loaded.
	 */
	protected int loadHideAnimTimer = 3000;

	/**
	 * Runs the upload off the UI thread in a fixed order: reset state, open the progress dialog,
	 * build the list of media names, ask the server which files it needs, upload those, send the
	 * offline script, and on success open the share sheet. Every UI change goes through
	 * sendMessage, so this thread never touches views itself.
	 */
	private void share(final String onlyid, final long maxetime) {
		sharebecancel = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				showdisplaypath = "";
				baseUrl = "";
				shareTitle = "";
				// handlerup handles messages in the order sent, so BeginUpdate creates upingname
				// before the UPDATATEXT that follows writes to it.
				sendMessage(BeginUpdate);
				updataList.clear();
				sendMessage(UPDATATEXT);

				// 保存Json
				String json = getallactionnamejson(onlyid);

				try {
					// 写数据
					FileUtil.createFile(DefinitionAdv.SD_PATH + "lvyoujson.xml",
							json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				baseUrl = "http://share.example/Share/" + onlyid;

				shareTitle = getCurrentTitle();
				GenUtil.print(TAG, "json:" + json + ";shareTitle:" + shareTitle);
				// 配置地址
				String judgeurl = "http://share.example/Share/judge";
				// The server's reply lists the files to upload; getallUploaddata parses it into
				// updataList and returns false when it cannot, which ends the run with a failure
				// toast.
				String responsedata = ShareClient.Uploadjson(judgeurl, json);
				String setindexurl = "http://share.example/Share/setid?id="
						+ onlyid;
				String uploadurl = "http://share.example/Share/upload";
				// 获取包含要上传文件地址的json
				if (!getallUploaddata(responsedata)) {
					dlgs.cancel();
					sendMessage(SHAREFAL);
					return;
				}
				// 要上传的文件数
				int updatasize = updataList.size();
				if (updatasize > 0) {
					for (int i = 0; i < updatasize; i++) {
						// sharebecancel is set by the dialog's cancel button, and is checked
						// before each file, so a cancel stops further uploads but not the file in
						// progress.
						if (sharebecancel) {
							break;
						}
						String path = updataList.get(i);
						// Progress text as position over total, e.g. "1/3" before the first of
						// three files.
						displaytext = (i + 1) + "/" + updatasize;
						sendMessage(UPDATATEXT);
						File file = new File(path);
						ShareClient.uploadFile(file, uploadurl);
					}
				}

				// 发送数据给服务器
				String responsetest = ShareClient.SetIndex(setindexurl,
						getOfflineJs());

				// A null reply from SetIndex counts as failure.
				if (responsetest != null) {
					// The reply must begin with "success"; an index of 0 is the only accepted
					// case, so "ok success" or "-1" both fail.
					if (responsetest.indexOf("success") != 0) {
						dlgs.cancel();
						sendMessage(SHAREFAL);
					} else {
						shareurl = "http://share.example/Share/z?id=" + onlyid;
						// After a cancel the link is still built, but the share sheet is not
						// opened.
						if (!sharebecancel) {
							sendMessage(SHARE);
						}
						dlgs.cancel();
					}
				} else {
					dlgs.cancel();
					sendMessage(SHAREFAL);
				}

			}
		}).start();
	}

	/**
	 * what codes for handlerup; they are kept apart from the 0, 1 and 3 used by handler.
	 */
	public static final int BeginUpdate = 1001;
	public static final int UPDATATEXT = 1002;
	public static final int SHARE = 1003;
	public static final int SHAREFAL = 1053;
	AlertDialog gpsfalseDialog;
	private AlertDialog dlgs;
	String displaytext;
	TextView upingname;
	Window localWindow;
	String shareTitle = "";

	String baseUrl = "";

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there; the
	 * share worker posts to it through sendMessage. The isFinishing check drops messages that
	 * arrive after the screen closes.
	 */
	Handler handlerup = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing())
				return;
			switch (msg.what) {
			case BeginUpdate:
				// The progress dialog cannot be closed by back or by an outside touch, so the
				// cancel button, which also raises sharebecancel, is the only way out before the
				// run ends.
				dlgs = new AlertDialog.Builder(ShowFootPrint.this).create();
				dlgs.setCanceledOnTouchOutside(false);
				dlgs.setCancelable(false);
				// 显示对话框
				dlgs.show();

				localWindow = dlgs.getWindow();
				WindowManager.LayoutParams layoutParams = dlgs.getWindow().getAttributes();
				layoutParams.dimAmount = 0.8f;
				localWindow.setAttributes(layoutParams);

				localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				localWindow.setContentView(R.layout.share_line_dialog);
				localWindow.findViewById(R.id.progress);
				upingname = (TextView) localWindow.findViewById(R.id.upingname);
				Button cancel = (Button) localWindow.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sharebecancel = true;
						dlgs.cancel();
					}
				});
				break;
			case UPDATATEXT:
				upingname.setText(displaytext);
				break;
			case SHARE:
				showShare(shareurl);
				break;
			case SHAREFAL:
				Toast.makeText(ShowFootPrint.this,
						getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	String shareurl;
	boolean draweropen;
	private List<String> updataList = new ArrayList<String>();
	boolean sharebecancel;

	/**
	 * Marks the line's last update time as now and opens the share sheet with the link as title
	 * URL, text, URL, comment and site URL; the title falls back to the share string when the line
	 * has none, and the image is the first photo path, empty when the line has no photo.
	 */
	private void showShare(String url) {
		ShareSDK.initSDK(this);

		TraceLine mTraceLine = getTraceLine();
		mTraceLine.setLastUpdateTimer(DateUtil.getMillis());

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// title标题
		if (shareTitle.length() < 1) {
			shareTitle = getString(R.string.share);
		}
		oks.setTitle(shareTitle);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(url);
		// imagePath是图片的本地路径
		oks.setImagePath(showdisplaypath);
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment(url);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);

		GenUtil.print(TAG, "imagePath " + showdisplaypath + " url " + url + " "
				+ getString(R.string.share) + " " + baseUrl + "/"
				+ showdisplaypath);
	}

	/**
	 * Fills updataList from the server's reply through JXJson.
	 */
	private boolean getallUploaddata(String json) {
		return JXJson(json);
	}

	// false when the answer is missing or cannot be read
	public boolean JXJson(String jsonData) {
		// Expects an array of objects whose values are all strings; only "name" values are used. A
		// name is kept only when it resolves inside the line's folder and contains "jpg" or "amr",
		// and is stored as folder plus name. Example: "100.jpg" becomes the line folder plus
		// "100.jpg", while "../x.jpg" is skipped. A null reply, a non-string value or a broken
		// structure throws and returns false.
		try {
			JsonReader jsonread = new JsonReader(new StringReader(jsonData));
			jsonread.beginArray();
			while (jsonread.hasNext()) {
				jsonread.beginObject();
				while (jsonread.hasNext()) {
					String key = jsonread.nextName();
					String value = jsonread.nextString();
					if (key.equals("name")) {
						String folder = DefinitionAdv
								.getTraceLineFilder(getTraceLine());
						// continue moves to the next key, so a name outside the folder is dropped
						// without ending the parse.
						if (!isInsideFolder(folder, value)) {
							continue;
						}
						if (value.contains("jpg")) {
							updataList.add(folder + value);
						} else if (value.contains("amr")) {
							updataList.add(folder + value);
						}
					}
				}
				jsonread.endObject();
			}
			jsonread.endArray();
			return true;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			return false;
		}
	}

	/**
	 * Compares canonical paths, so "." and ".." segments in name are resolved before the check.
	 * Example: folder "/sd/line" and name "../other/1.jpg" give "/sd/other/1.jpg", which does not
	 * start with "/sd/line/", so it is rejected. A path that cannot be resolved counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String basePath = new File(folder).getCanonicalPath();
			// Adding the separator keeps a sibling folder such as "/sd/line2" from matching the
			// base "/sd/line".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// name is joined to folder by plain string concatenation, the same way JXJson builds
			// the upload path, so the check covers exactly the path that will be uploaded.
			String targetPath = new File(folder + name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds a JSON array with one {"id","name"} object for every action of every point in the
	 * current line: photos are named timestamp.jpg and recordings timestamp.amr. It also records
	 * the first photo's full path in showdisplaypath for the share image.
	 */
	private String getallactionnamejson(String onlyid) {
		TraceLine mTraceLine = getTraceLine();
		int licount = mTraceLine.size();
		String json = "";
		for (int i = 0; i < licount; i++) {
			TracePoint mTracePoint = mTraceLine.getTracePoint(i);
			int account = mTracePoint.getsize();
			for (int j = 0; j < account; j++) {
				TraceAction mTraceAction = mTracePoint.getTraceAction(j);
				String name = null;
				// type 0: photo, type 1: audio
				if (mTraceAction.getType() == TraceAction.TYPE_PHOTO) {
					// The name is the action's timestamp, so the same value finds the file in the
					// line folder and matches the ids used by the pages.
					name = mTraceAction.getTimeStamp() + ".jpg";
					if (showdisplaypath.equals("")) {
						showdisplaypath = DefinitionAdv.getTraceLineFilder(getTraceLine())
								+ name;
					}
				} else if (mTraceAction.getType() == TraceAction.TYPE_RECORD) {
					name = mTraceAction.getTimeStamp() + ".amr";
				}
				json += ",{\"id\":\"" + onlyid + "\",\"name\":\"" + name + "\"}";

			}
		}
		// Each entry was added with a leading comma; removing the first comma leaves a valid list.
		// Example: ",{a},{b}" becomes "[{a},{b}]", and with no actions the result is "[]".
		if (json.length() > 1) {
			json = json.replaceFirst(",", "");
		}
		return "[" + json + "]";

	}

	/**
	 * The only way the worker thread reaches the UI: it posts a bare what code to handlerup.
	 */
	private void sendMessage(int what) {
		Message message = handlerup.obtainMessage();
		message.what = what;
		handlerup.sendMessage(message);
	}

	/**
	 * With fewer than two stops both arrows are hidden; otherwise "last" is enabled only when the
	 * first stop lies below the current point, and "next" only when the last stop lies above it.
	 * Example: stops [0, 3, 7] at point 0 disable "last" and enable "next".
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

			if (currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex) {
				forplay_next.setEnabled(false);
				forplay_next.setBackgroundResource(R.drawable.re_next_disable);
			} else {
				forplay_next.setEnabled(true);
				forplay_next.setBackgroundResource(R.drawable.re_next);
			}
		}
	}

	/**
	 * Stops any running animation, then moves the map to point index.
	 */
	private void changePoint(final int index) {
		if (webditu != null) {
			webditu.post(new Runnable() {
				@Override
				public void run() {
					webditu.loadUrl("javascript:lineTest.autoAnimateStop()");
				}
			});
		}
		currentFootIndex = index;
		// The stop is posted at once and the jump only after 400 ms, so the page receives
		// autoAnimateStop before changePoint; currentFootIndex is already updated so the arrows
		// reflect the target straight away.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (webditu != null) {
					webditu.post(new Runnable() {
						@Override
						public void run() {
							webditu.loadUrl("javascript:lineTest.changePoint("
									+ index + ")");
						}
					});
				}
			}
		}, 400);
		footIndexChangeEvent();
	}

	/**
	 * Disables both arrows, then toggles playback: stopping resets the play icon, starting
	 * animates from the current point to the next stop.
	 */
	private void btnPlayEvent() {
		banBtnStatus();
		if (animalopen) {
			animalopen = false;
			if (webditu != null) {
				webditu.post(new Runnable() {
					@Override
					public void run() {
						webditu.loadUrl("javascript:lineTest.autoAnimateStop()");
					}
				});
			}
			forplay.setBackgroundResource(R.drawable.re_play);
		} else {
			animalopen = true;
			playNextSpot();
			forplay.setBackgroundResource(R.drawable.re_pause);
		}
	}

	/**
	 * Starts the animation held by forplay's image; the cast needs R.anim.interpretationanimal to
	 * inflate to an AnimationDrawable.
	 */
	private void Interpretationopen() {
		forplay.setImageResource(R.anim.interpretationanimal);
		forplay.setScaleType(ImageView.ScaleType.FIT_XY);
		animationDrawable = (AnimationDrawable) forplay.getDrawable();
		animationDrawable.start();

	}

	/**
	 * Stops only an animation that Interpretationopen started.
	 */
	private void Interpretationclose() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	/**
	 * Reminder dialog shown before the map screen opens on a mobile connection; OK closes it and
	 * moves to NewGuidMapActivity, closing this screen, while Cancel only closes the dialog.
	 */
	private void forgprsremind() {
		RelativeLayout viewgprs = (RelativeLayout) LayoutInflater
				.from(ShowFootPrint.this).inflate(R.layout.guidfootnotoopen,
						null);
		RelativeLayout layout = (RelativeLayout) viewgprs
				.findViewById(R.id.dialog_view);

		// The layout is taken from the inflated root and set with full-size parameters so the
		// dialog fills its window.
		infoDialog = new Dialog(ShowFootPrint.this, R.style.loading_dialog);
		// 加载布局
		infoDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		Window window = infoDialog.getWindow();
		// 设置窗口出现以及退出效果
		window.setWindowAnimations(R.style.AnimationDialog);
		// 运行
		infoDialog.show();
		TextView contitle = (TextView) window.findViewById(R.id.contitle);
		contitle.setText(getResources().getString(R.string.yidongwangluo));
		// 取消按钮操作
		Button canceldown = (Button) window.findViewById(R.id.btn_cancel);
		canceldown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				infoDialog.cancel();
			}
		});
		// 确定按钮操作
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		btn_ok.setText(getResources().getString(R.string.goontakephoto));
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				infoDialog.cancel();
				Intent intent = new Intent(ShowFootPrint.this,
						NewGuidMapActivity.class);

				startActivity(intent);
				finish();
				startActivityAnimation();

			}
		});
	}

	/**
	 * Rebuilds the rows after a spinner row is removed; when the removed row was the shown one,
	 * the screen moves to the row before it, or to row 1 when the first row was removed.
	 */
	@Override
	public void onDelete(int index) {
		initDataList();
		adapter.notifyDataSetChanged();
		if (currentDayIndex == index) {
			if (index > 0) {
				currentDayIndex = currentDayIndex - 1;
				changeButtonStatus();
				changeTraceDay();
			} else {
				currentDayIndex = index + 1;
				changeButtonStatus();
				changeTraceDay();
			}
		}
	}

	/**
	 * Shows the line of the selected row and reloads both pages.
	 */
	@Override
	public void onSpinnerChanged(int index) {
		currentDayIndex = index;
		changeButtonStatus();
		changeTraceDay();
	}

	private void changeButtonStatus() {
	}

	/**
	 * Same search as the "last" arrow, but animates from the current point to the target through
	 * changePointPlay instead of jumping.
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
	 * Same search as the "next" arrow; when no later stop exists the target is 0.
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
	 * Stops any animation, sets currentFootIndex to stop, and 400 ms later asks the map to animate
	 * from start to stop. It then pauses the shared RingPlayer when its play mode is 0 and its
	 * state is 1.
	 */
	private void changePointPlay(final int start, final int stop) {
		if (webditu != null) {
			webditu.post(new Runnable() {
				@Override
				public void run() {
					webditu.loadUrl("javascript:lineTest.autoAnimateStop()");
				}
			});
		}

		currentFootIndex = stop;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (webditu != null) {
					webditu.post(new Runnable() {
						@Override
						public void run() {
							webditu.loadUrl("javascript:lineTest.changePointPlay("
									+ start + "," + stop + ")");
						}
					});
				}

				if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
					if (RingPlayer.getShareRingPlayer().state() == 1) {
						RingPlayer.getShareRingPlayer().pausePlayback();
					}
				}
			}
		}, 400);
		// The arrows stay disabled during the animation; the page's sendPlayFootIndex callback
		// enables them again through footIndexChangeEvent.
		banBtnStatus();
	}

	/**
	 * Disables both arrows and shows their disabled images.
	 */
	private void banBtnStatus() {
		forplay_last.setEnabled(false);
		forplay_last.setBackgroundResource(R.drawable.re_last_disable);
		forplay_next.setEnabled(false);
		forplay_next.setBackgroundResource(R.drawable.re_next_disable);
	}

	/**
	 * Hides the step buttons, fills the rows, wires both WebViews and loads their pages. webditu
	 * loads the offline map page, and webfootrecord is created in code and placed inside the
	 * AsyncWebView, which loads foot.html. The end of that load fades the drawer in.
	 */
	public void initView() {
		btn_last = (ImageButton) findViewById(R.id.btn_last);
		btn_last.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playLastSpot();
			}
		});
		btn_last.setVisibility(View.GONE);

		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playNextSpot();
			}
		});
		btn_next.setVisibility(View.GONE);

		initDataList();
		// The spinner starts on the last row, or 0 when there are no rows. Example: three rows
		// give 2.
		int cout = spinnerList.size() - 1;
		if (cout < 0)
			cout = 0;
		CustomerSpinner.currentIndex = cout;

		webditu = (WebView) findViewById(R.id.webditu);

		mAsyncWebView = (AsyncWebView) findViewById(R.id.webfootrecord);
		mAsyncWebView
				.setOnWebViewLoadEndListener(new AsyncWebView.OnWebViewLoadEndListener() {
					@Override
					public void OnEnd() {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						alphaAnimation.setDuration(loadHideAnimTimer);
						alphaAnimation.setFillAfter(true);
						slidingDrawer.setVisibility(View.VISIBLE);
						slidingDrawer.startAnimation(alphaAnimation);
						alphaAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
									}
								});

					}
				});

		// webfootrecord is not in the layout; addSubView places it inside mAsyncWebView below.
		webfootrecord = new WebView(ShowFootPrint.this);

		webditu.addJavascriptInterface(new WebAppInterface(), "Android");
		WebSettings ws = webditu.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		webditu.getSettings().setSupportZoom(false);
		webditu.getSettings().setBuiltInZoomControls(true);
		// Every geolocation request from the map page is granted, without being remembered.
		webditu.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				callback.invoke(origin, true, false);
			}
		});

		String rooturl = DefinitionAdv.getResourcefolder()
				+ DefinitionAdv.SUMMERPALACE_SPOT_WEBOFFLINE;
		webditu.loadUrl("file:///" + rooturl);

		webfootrecord.addJavascriptInterface(new WebAppInterface(), "Android");
		WebSettings wss = webfootrecord.getSettings();
		wss.setJavaScriptEnabled(true);
		wss.setDomStorageEnabled(true);
		wss.setDatabaseEnabled(true);
		webfootrecord.getSettings().setSupportZoom(false);
		webfootrecord.getSettings().setBuiltInZoomControls(true);

		mAsyncWebView.addSubView(webfootrecord);
		mAsyncWebView.setUrl("file:///" + DefinitionAdv.getResourcefolder()
				+ File.separator + "foot.html", true);

		// Resets the distance kept by the current line before the pages draw it; skipped when no
		// line matches.
		TraceLine mTraceLine = getTraceLine();
		if (mTraceLine != null) {
			mTraceLine.resetLineDist();
		}

		// Reloads the record page and redraws the map for the current row.
		changeTraceDay();
	}

	/**
	 * Registers for RingPlayer events only while visible; onPause removes the same listener.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		RingPlayer.getShareRingPlayer().addListener(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Play mode 0 playback is stopped when the screen leaves the foreground.
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
		RingPlayer.getShareRingPlayer().removeListener(this);
	};

	/**
	 * Stops the map animation and clears both WebViews' caches and the manual TTS play before the
	 * activity is torn down.
	 */
	protected void onDestroy() {
		if (webditu != null) {
			webditu.post(new Runnable() {
				@Override
				public void run() {
					webditu.loadUrl("javascript:lineTest.autoAnimateStop()");
				}
			});
		}

		LocalLocationService.ClearCacheForWebView(webditu);
		LocalLocationService.ClearCacheForWebView(webfootrecord);
		MyApp.getInstance().getTtsServcie().clearManualPlay();
		super.onDestroy();
	}

	/**
	 * Row titles in the same order as dataList, so both share indexes after initDataList.
	 */
	ArrayList<String> spinnerList = new ArrayList<String>();

	/**
	 * Refills dataList and spinnerList together from TraceCollection, keeping their indexes
	 * aligned.
	 */
	private void initDataList() {
		Log.v(TAG, "initDataList()");
		dataList.clear();
		spinnerList.clear();
		dataList.addAll(TraceCollection.getInstance().getContentValues());
		for (int i = 0; i < dataList.size(); i++) {
			spinnerList.add(dataList.get(i).getAsString("TextTitleTag"));
		}
		Log.v(TAG, "initDataList() spinnerList = " + spinnerList.size());
	}

	/**
	 * Returns the current line's JSON for the map page, or {"Info":[]} when the row is out of
	 * range. As a side effect it replaces currentFootIndexList with the line's stop indexes and
	 * resets currentFootIndex to 0, so every call starts playback from the first point.
	 */
	public String getCurrentFootLineJson() {
		String dayJson = "{\"Info\":[]}";
		if (currentDayIndex < dataList.size() && currentDayIndex >= 0) {
			ContentValues cv = dataList.get(currentDayIndex);
			String day = cv.getAsString("DayTitleTag");
			TraceDay mTraceDay = TraceCollection.getInstance()
					.getTraceInfoForDay(day);
			int index = cv.getAsInteger("LineIndexTag");

			currentFootIndexList.clear();
			// 返回轨迹的索引
			currentFootIndexList = mTraceDay.getDayForLinePointIndex(index);
			currentFootIndex = 0;

			dayJson = mTraceDay.getDayJson(index);
		}
		return dayJson;
	}

	/**
	 * Returns the current line's foot JSON for the record page, or {"Info":[]} when the row is out
	 * of range; unlike getCurrentFootLineJson it changes no state.
	 */
	public String getCurrentFootJson() {
		String lineFootJson = "{\"Info\":[]}";
		if (currentDayIndex < dataList.size() && currentDayIndex >= 0) {
			ContentValues cv = dataList.get(currentDayIndex);
			String day = cv.getAsString("DayTitleTag");
			TraceDay mTraceDay = TraceCollection.getInstance()
					.getTraceInfoForDay(day);
			int index = cv.getAsInteger("LineIndexTag");
			lineFootJson = mTraceDay.getLineFootJson(index);
		}

		return lineFootJson;
	}

	/**
	 * Passes to the current line's traceImageAddEvent when a line is shown; the returned flag is
	 * not acted on.
	 */
	private void traceImageAddEvent() {
		TraceLine mTraceLine = getTraceLine();
		if (mTraceLine != null) {
			if (mTraceLine.traceImageAddEvent()) {
			}
		}

	}

	/**
	 * Called from forsuredelete's worker thread, so both page calls are posted to the views'
	 * thread: the record page removes the entry and the map redraws.
	 */
	private void deleteDom(final String type, final String id) {
		if (webfootrecord != null) {
			webfootrecord.post(new Runnable() {
				@Override
				public void run() {
					webfootrecord.loadUrl("javascript:deleteClick('" + type
							+ "','" + id + "')");
				}
			});
		}

		if (webditu != null) {
			webditu.post(new Runnable() {
				@Override
				public void run() {
					webditu.loadUrl("javascript:redrawCurrentFoot()");
				}
			});
		}
	}

	/**
	 * Runs on the UI thread from the note dialog; only the note is escaped before it goes into the
	 * quoted JavaScript call.
	 */
	private void editDom(final String type, final String id, final String note) {
		if (webfootrecord != null) {
			webfootrecord.loadUrl("javascript:editClick('" + type + "','" + id
					+ "','" + escapeJs(note) + "')");
		}

	}

	// Escapes text placed inside a single-quoted JavaScript string literal
	private static String escapeJs(String text) {
		// A null text stays null, so string concatenation by the caller writes the word null into
		// the script.
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again. Example: it's becomes it\'s, and a line break becomes \n.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Of the RingPlayer callbacks, only onOnlinePlayStop acts.
	 */
	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onPauseEvent(String path, float position) {
	}

	@Override
	public void onStartOnlinePlay(String path) {
	}

	/**
	 * When playback ends, both pages are told through audioStopPlay.
	 */
	@Override
	public void onOnlinePlayStop() {
		audioStopPlay();
	}

	@Override
	public void onError(int error) {
	}

	/**
	 * Tells both pages that audio stopped, and the map also which path finished; the path is read
	 * when the posted code runs, not when it is posted.
	 */
	private void audioStopPlay() {
		if (webfootrecord != null) {
			webfootrecord.post(new Runnable() {
				@Override
				public void run() {
					webfootrecord.loadUrl("javascript:audioStop()");
				}
			});

		}

		if (webditu != null) {
			webditu.post(new Runnable() {
				@Override
				public void run() {
					webditu.loadUrl("javascript:audioStop()");
					webditu.loadUrl("javascript:lineTest.autoPlayFinish('"
							+ RingPlayer.getShareRingPlayer().currentPlayPath
							+ "')");
				}
			});

		}
	}

	/**
	 * Reloads the record page from file after clearing its cache, and asks the map to redraw, so
	 * both show the row now in currentDayIndex. Both calls are posted, which also lets it run from
	 * the handler.
	 */
	private void changeTraceDay() {
		if (webfootrecord != null) {
			LocalLocationService.ClearCacheForWebView(webfootrecord);
			webfootrecord.post(new Runnable() {
				@Override
				public void run() {
					webfootrecord.loadUrl("file:///"
							+ DefinitionAdv.getResourcefolder()
							+ File.separator + "foot.html");
				}
			});
		}

		if (webditu != null) {
			LocalLocationService.ClearCacheForWebView(webditu);
			webditu.post(new Runnable() {
				@Override
				public void run() {
					webditu.loadUrl("javascript:redrawCurrentFoot()");
				}
			});
		}
	}

	/**
	 * Builds a script that defines ft.getTraceTitle, ft.getCurrentFoot, ft.getTitleIcon, the myMd5
	 * variable and window.Android.getTraceInfo, each returning fixed values of the current line in
	 * place of the live interface calls. It is sent to the server by share's worker thread;
	 * calling getCurrentFootLineJson there also resets currentFootIndex and its list.
	 */
	private String getOfflineJs() {
		String info = "var ft = {};" + System.getProperty("line.separator")
				+ "ft.getTraceTitle=function(){return '" + escapeJs(getCurrentTitle())
				+ "'} ";
		info = info + System.getProperty("line.separator")
				+ "ft.getCurrentFoot=function(){return '"
				+ escapeJs(getCurrentFootJson()) + "'}";
		info = info + System.getProperty("line.separator")
				+ "ft.getTitleIcon=function(){return '"
				+ MyApp.getInstance().getPackageName() + ".png'}";
		// The md5 is put into the script unescaped; the other values pass through escapeJs because
		// they sit inside single-quoted literals.
		info = info + System.getProperty("line.separator") + " var myMd5='"
				+ getTraceLine().getTraceLineMd5() + "';"
				+ System.getProperty("line.separator");
		return info + "window.Android.getTraceInfo=function(){return '"
				+ escapeJs(getCurrentFootLineJson()) + "';}"
				+ System.getProperty("line.separator");
	}

	public class WebAppInterface {

		@JavascriptInterface
		public void jsPrint(String info) {
			GenUtil.print(TAG, "****jsPrint " + info);
		}

		@JavascriptInterface
		public boolean isLineAnimate() {
			return true;
		}

		@JavascriptInterface
		public void pointFunction(final double poi) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}

		/**
		 * Returns spottype, 11.
		 */
		@JavascriptInterface
		public int getDefType() {
			return spottype;
		}

		@JavascriptInterface
		public int getTemplateType() {
			return 3;
		}

		@JavascriptInterface
		public String getCurrentFoot() {
			return getCurrentFootJson();
		}

		/**
		 * Building the line JSON resets currentFootIndex to 0, so the "last" arrow is disabled on
		 * the UI thread to match.
		 */
		@JavascriptInterface
		public String getTraceInfo() {
			String info = getCurrentFootLineJson();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					forplay_last.setEnabled(false);
					forplay_last.setBackgroundResource(R.drawable.re_last_disable);
				}
			});

			return info;
		}

		/**
		 * The page reports that auto-play ended; the play icon and animalopen return to the
		 * stopped state.
		 */
		@JavascriptInterface
		public void sendPlayFootStop() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					animalopen = false;
					forplay.setBackgroundResource(R.drawable.re_play);
				}
			});
		}

		/**
		 * The index is stored on the bridge thread, and the arrows are then updated on the UI
		 * thread from it.
		 */
		@JavascriptInterface
		public void sendPlayFootIndex(int index) {
			currentFootIndex = index;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					footIndexChangeEvent();
				}
			});
		}

		@JavascriptInterface
		public String getLastTracePoint() {
			return "{\"lat\":\"" + "t" + "\",\"lng\":\"" + "t" + "\"}";
		}

		/**
		 * The arrows are disabled while the page animates a segment.
		 */
		@JavascriptInterface
		public void footAnimStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					banBtnStatus();
				}
			});
		}

		/**
		 * Setting animalopen to true before btnPlayEvent makes it take its stop branch, so a
		 * finished animation resets the play icon.
		 */
		@JavascriptInterface
		public void footAnimFinish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					animalopen = true;
					btnPlayEvent();
				}
			});

		}

		@JavascriptInterface
		public String getTraceTitle() {
			return getCurrentTitle();
		}

		/**
		 * Opens the album on the clicked photo: it collects every photo name of the line in order
		 * and takes the position of the one whose timestamp equals clickId. Example: photos 100,
		 * 200 and 300 with click "200" give position 1; no match leaves position 0. clickId must
		 * be a decimal number or Long.valueOf throws.
		 */
		@JavascriptInterface
		public void traceImgClick(String id, String clickId) {
			TraceLine mTraceLine = getTraceLine();
			if (mTraceLine != null) {
				Long.valueOf(id);
				Long tmpClickId = Long.valueOf(clickId);
				int po = 0;
				ArrayList<String> imgList = new ArrayList<String>();
				for (int m = 0; m < mTraceLine.pointList.size(); m++) {
					GenUtil.print(TAG, "mTraceLine.pointList.size():"
							+ mTraceLine.pointList.size());
					TracePoint mTracePoint = mTraceLine.getTracePoint(m);
					if (mTracePoint != null) {
						for (int i = 0; i < mTracePoint.actionList.size(); i++) {
							GenUtil.print(
									TAG,
									"mTracePoint.actionList.get(i).getType() "
											+ mTracePoint.actionList.get(i)
													.getType());
							if (mTracePoint.actionList.get(i).getType() == TraceAction.TYPE_PHOTO) {
								imgList.add(mTracePoint.actionList.get(i)
										.getTimeStamp() + ".jpg");
								if (mTracePoint.actionList.get(i).getTimeStamp() == tmpClickId) {
									po = imgList.size() - 1;
								}
							}

						}
					}
				}
				// The album gets the line folder as image directory and the bare file names as the
				// list.
				Intent intents = new Intent(ShowFootPrint.this,
						AlbumView.class);
				intents.putExtra("cur_index", po);
				intents.putExtra("cur_imgdir",
						DefinitionAdv.getTraceLineFilder(getTraceLine()));
				intents.putExtra("cur_imgroot", "");
				intents.putStringArrayListExtra("cur_list", imgList);
				startActivity(intents);

			}
		}

		@JavascriptInterface
		public void titleClick() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					traceLineTitleEdit();
				}
			});
		}

		/**
		 * With at least two points, scans camera images taken between the first and last point
		 * timestamps and then lets the line add them; it returns true in all cases.
		 */
		@JavascriptInterface
		public boolean footMode() {
			TraceLine mTraceLine = getTraceLine();
			if (mTraceLine.pointList.size() > 1) {
				long startTimer = mTraceLine.pointList.get(0).getTimeStamp();
				long stopTimer = mTraceLine.pointList
						.get(mTraceLine.pointList.size() - 1).getTimeStamp();
				CameraLib.getCameraImages(startTimer, stopTimer);
				traceImageAddEvent();
			}

			return true;
		}

		/**
		 * Wraps the point's image list as {"Info":[...]}; with no line or no point for id, the
		 * list is empty, giving {"Info":[]}.
		 */
		@JavascriptInterface
		public String getTracePointImageList(long id) {
			String info = "";
			TraceLine mTraceLine = getTraceLine();
			if (mTraceLine != null) {
				TracePoint mPt = mTraceLine.getTracePointForTimerId(id);
				if (mPt != null) {
					info = mPt.getImageListJson(mTraceLine.getTraceLineMd5());
				}
			}
			return "{\"Info\":[" + info + "]}";
		}

		/**
		 * Opens the album only when id.jpg exists in the line folder; the position is the last
		 * photo name that contains id.
		 */
		@JavascriptInterface
		public void imgClick(String id) {
			GenUtil.print(TAG, "imgClick:" + id);
			ArrayList<String> imgList = new ArrayList<String>();
			String path = id + ".jpg";
			int posi = 0;
			String tFilder = DefinitionAdv.getTraceLineFilder(getTraceLine());
			if ((new File(tFilder + path)).exists()) {
				TraceLine mTraceLine = getTraceLine();
				GenUtil.print(TAG, "==" + mTraceLine.pointList.size());
				if (imgList.size() == 0) {
					for (int m = 0; m < mTraceLine.pointList.size(); m++) {
						TracePoint mTracePoint = mTraceLine.pointList.get(m);
						GenUtil.print(TAG,
								"=sss=" + mTracePoint.actionList.size());
						for (int i = 0; i < mTracePoint.actionList.size(); i++) {
							GenUtil.print(TAG,
									"=mmmm="
											+ mTracePoint.actionList.get(i)
													.getType());
							if (mTracePoint.actionList.get(i).getType() == TraceAction.TYPE_PHOTO) {
								imgList.add(mTracePoint.actionList.get(i)
										.getTimeStamp() + ".jpg");
								GenUtil.print(
										TAG,
										"if=="
												+ mTracePoint.actionList.get(i)
														.getTimeStamp()
												+ "=="
												+ Long.valueOf(id));
								GenUtil.print(
										TAG,
										"if=="
												+ (mTracePoint.actionList.get(i)
														.getTimeStamp() == Long
														.valueOf(id)));
							}

						}
					}
				}

				for (int i = 0; i < imgList.size(); i++) {
					if (imgList.get(i).contains(id)) {
						posi = i;
					}
				}
				GenUtil.print(TAG, "posi:" + posi);
				Intent intents = new Intent(ShowFootPrint.this,
						AlbumView.class);
				intents.putExtra("cur_index", posi);
				intents.putExtra("cur_imgdir", tFilder);
				intents.putExtra("cur_imgroot", "");
				intents.putStringArrayListExtra("cur_list", imgList);
				startActivity(intents);
			}
		}

		/**
		 * Playback itself is handled by TourWebAppInterface.footAudioPlay for the current line.
		 */
		@JavascriptInterface
		public void traceAudioClick(String clickId, boolean status) {
			TourWebAppInterface.footAudioPlay(clickId, getTraceLine(), status);
		}

		/**
		 * Asks for confirmation on the UI thread before the action is removed.
		 */
		@JavascriptInterface
		public void deleteClick(final String type, final String id) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					forsuredelete(type, id);
				}
			});
		}

		@JavascriptInterface
		public void isFootDp() {

		}

		@JavascriptInterface
		public void shareClick(final String type, final String id) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}

		/**
		 * Opens the note editor on the UI thread for the action with this id.
		 */
		@JavascriptInterface
		public void editClick(final String type, final String id) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialogforgetnotes(type, id);
				}
			});
		}

		/**
		 * Audio files sit in the line folder, named by id with ".amr".
		 */
		@JavascriptInterface
		public String getTraceAudioPath(String id) {
			return DefinitionAdv.getTraceLineFilder(getTraceLine()) + id
					+ ".amr";
		}
	}

	/**
	 * Returns the current row's title, or "" when the row is out of range.
	 */
	@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
	private String getCurrentTitle() {
		String info = "";
		if (currentDayIndex < spinnerList.size() && currentDayIndex >= 0) {

			info = dataList.get(currentDayIndex).getAsString("TextTitleTag");
		}
		return info;
	}

	/**
	 * Stores a new title in the row and the line, saves the line's config, tells the record page,
	 * then rebuilds the rows and a spinner adapter whose items use white text. Nothing happens
	 * when the row is out of range.
	 */
	@SuppressWarnings("rawtypes")
	private void setCurrentTitle(String title) {
		if (currentDayIndex < spinnerList.size() && currentDayIndex >= 0) {
			dataList.get(currentDayIndex).put("TextTitleTag", title);
			TraceLine mTraceLine = getTraceLine();
			if (mTraceLine != null) {
				mTraceLine.setLineTitle(title);
				// The last update time is set to 0 here, while showShare and note edits set it to
				// now.
				mTraceLine.setLastUpdateTimer(0);
				mTraceLine.saveConfigData();
			}

			if (webfootrecord != null) {
				webfootrecord.loadUrl("javascript:editTitleClick('" + escapeJs(title)
						+ "')");
			}

			initDataList();
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, spinnerList) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTextColor(getResources().getColor(
							R.color.white));
					return v;
				}
			};
		}

	}

	/**
	 * Resolves the current row to its line through the row's day and line index; returns null when
	 * the row, the day or the line index is missing or out of range.
	 */
	public TraceLine getTraceLine() {
		if (currentDayIndex < dataList.size() && currentDayIndex >= 0) {
			ContentValues cv = dataList.get(currentDayIndex);
			String day = cv.getAsString("DayTitleTag");
			TraceDay mTraceDay = TraceCollection.getInstance()
					.getTraceInfoForDay(day);
			if (mTraceDay != null) {
				int index = cv.getAsInteger("LineIndexTag");
				GenUtil.print(TAG, "getTraceLine day " + day + " index "
						+ index);
				if ((index >= 0) && (index < mTraceDay.lineList.size())) {
					return mTraceDay.lineList.get(index);
				}
			}
		}
		return null;
	}

	EditText not_text;

	/**
	 * Dialog for renaming the line, prefilled with the current title; OK saves through
	 * setCurrentTitle.
	 */
	private void traceLineTitleEdit() {
		gpsfalseDialog = new AlertDialog.Builder(ShowFootPrint.this).create();
		// An AlertDialog builds its own content when first shown, so the custom layout is set
		// after show() to replace it.
		gpsfalseDialog.show();
		Window localWindow = gpsfalseDialog.getWindow();
		localWindow.setContentView(R.layout.dialog_for_edit_note);
		// AlertDialog sets this flag when its own view has no text field; clearing it lets the
		// EditText in the custom layout open the soft keyboard.
		gpsfalseDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		TextView forguid = (TextView) localWindow.findViewById(R.id.forguid);
		if (forguid != null) {
			forguid.setText(getString(R.string.trace_line_edit));
		}
		not_text = (EditText) localWindow.findViewById(R.id.not_text);
		not_text.setFocusable(true);
		not_text.setText(getCurrentTitle());

		// OKbutton
		Button btn_ok = (Button) localWindow.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTitle(not_text.getText().toString());
				gpsfalseDialog.cancel();
			}
		});

		// Cancelbutton
		Button btn_cancel = (Button) localWindow.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gpsfalseDialog.cancel();
			}
		});

	}

	/**
	 * Note editor for one action; edids must parse as a long and is the action's timestamp id.
	 */
	private void Dialogforgetnotes(final String edtype, final String edids) {

		gpsfalseDialog = new AlertDialog.Builder(ShowFootPrint.this).create();
		gpsfalseDialog.show();

		Window localWindow = gpsfalseDialog.getWindow();
		localWindow.setContentView(R.layout.dialog_for_edit_note);

		gpsfalseDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		not_text = (EditText) localWindow.findViewById(R.id.not_text);
		not_text.setFocusable(true);
		TraceLine mTraceLine = getTraceLine();
		if (mTraceLine != null) {
			// The field starts empty when no line or action matches.
			TraceAction mTraceAction = mTraceLine
					.getTracePointForgetAction(Long.parseLong(edids));
			if (mTraceAction != null) {
				not_text.setText(mTraceAction.getActionNote());
			}
		}

		// OKbutton
		Button btn_ok = (Button) localWindow.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String notcontext = not_text.getText().toString();
				GenUtil.print(TAG, "****notcontext " + notcontext);
				// The page gets line breaks as <br>, while the stored note keeps them as typed.
				editDom(edtype, edids, notcontext.replace("\n", "<br>"));
				TraceLine mTraceLine = getTraceLine();
				if (mTraceLine != null) {
					TraceAction mTraceAction = mTraceLine
							.getTracePointForgetAction(Long.parseLong(edids));
					if (mTraceAction != null) {
						mTraceAction.setActionNote(notcontext);
					}

					mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
					mTraceLine.saveAllActionData();
				}
				gpsfalseDialog.cancel();
			}
		});

		// Cancelbutton
		Button btn_cancel = (Button) localWindow.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gpsfalseDialog.cancel();
			}
		});

	}

	/**
	 * Request 102 only continues to the map screen when GPS is on once the user returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GenUtil.print(TAG, "requestCode " + requestCode + " resultCode "
				+ resultCode);
		switch (requestCode) {
		case 102: {
			if (GeoUtils.gpsIsOpen(this)) {
				Message msg = handler.obtainMessage(0);
				msg.sendToTarget();
			}
			break;
		}
		}

	}

	/**
	 * Set in onCreate, before anything can post to it.
	 */
	private Handler handler;

	/**
	 * Confirmation before removing one action of the current line.
	 */
	private void forsuredelete(final String editTypes, final String ids) {

		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootPrint.this);
		String t1 = getResources().getString(R.string.suretodelete);
		GenUtil.print(TAG, "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.btn_cancel);

		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
				// Removing the action and saving run on a worker thread; deleteDom posts the page
				// updates itself.
				new Thread(new Runnable() {
					@Override
					public void run() {
						TraceLine mTraceLine = getTraceLine();
						if (mTraceLine != null) {
							mTraceLine.getTracePointremoveAction(Long
									.parseLong(ids));
							mTraceLine
									.setLastUpdateTimer(DateUtil.getMillis());
							mTraceLine.saveAllActionData();
						}
						deleteDom(editTypes, ids);

						// dataList is refilled on the UI thread, which reads it
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dataList.clear();
								dataList.addAll(TraceCollection.getInstance()
										.getContentValues());
								// With no rows left the screen has nothing to show, so it closes.
								if (dataList.size() == 0) {

									finish();
									exitActivityAnimation();
								}
							}
						});
					}
				}).start();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}

}
