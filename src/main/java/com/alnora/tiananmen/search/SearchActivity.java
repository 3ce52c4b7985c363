/*
 * Runs a spot-search page: typed text is matched, after a 500 ms pause, against a spot list taken
 * from GlobalParam, and an empty box shows up to five recent searches read from a text file. Each
 * keystroke goes through the TextWatcher, which stores the newest text in currentSearchTip and
 * schedules a SearchTipThread. That task posts to MyHandler only if its text is still current, and
 * the handler refills searchresult on the main thread. Picking a result saves the typed text on a
 * background thread, then either returns the spot to the caller or opens the detail page. The two
 * adapters draw lists that the activity owns and edits in place.
 */
package com.alnora.tiananmen.search;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.tiananmen.DetailSpotTestActivity;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.ui.StatusBarTint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 景点搜索页面
 */
public class SearchActivity extends Activity {
	/* 返回详细内容界面意图标识 */
	public static final int DETAIL_REQUEST = 1001;
	private ListView search_list;
	private ImageButton menu_back;
	private EditText ev_title;
	private ImageView search;
	private ArrayList<SpotPlace> listSpot;// 所有景点数据
	/**
	 * Index in listSpot of the last picked result, sent to the next page as listposi.
	 */
	private int iIndex;// 景点在列表中的位置
	private ListviewAdapterforset historyAdapter;
	private ListView searchresult_list;
	private ListviewAdapterresult resultAdapter;
	private TextView noresult;
	/**
	 * Scratch copy of the history file text, overwritten by each read in getrecentsearch and
	 * saverecentsearch.
	 */
	private String context;

	/**
	 * Every keystroke adds one delayed task to this pool of ten threads, shut down with the page.
	 */
	private ScheduledExecutorService scheduledExecutor = Executors
			.newScheduledThreadPool(10);
	/**
	 * History is one text with entries joined by |||, newest first because new entries are
	 * prepended.
	 */
	private String searchsavepath = DefinitionAdv.SUMMERPALACE_PATH
			+ "recentsearch.xml";
	/**
	 * Cap on stored history entries; at the cap saverecentsearch drops the fifth entry before
	 * adding a new one.
	 */
	private int recentseanum = 5;
	/**
	 * Shared with historyAdapter, so after setup it is cleared and refilled rather than replaced.
	 */
	private ArrayList<String> adapterlist = new ArrayList<String>();
	/**
	 * Shared with resultAdapter; MyHandler refills it in place.
	 */
	private ArrayList<SpotPlace> searchresult = new ArrayList<SpotPlace>();
	/**
	 * Newest non-empty query, or null when the box is empty; read from executor threads by
	 * SearchTipThread and from a background thread by saverecentsearch.
	 */
	private String currentSearchTip;
	private InputMethodManager inputMethodManager;
	private MyHandler handler;
	/**
	 * A value of 1 searches only the regular spots; any other value, including 0 when no extras
	 * are passed, searches all spots.
	 */
	private int rangesearchtype;// 搜索范围类型
	/**
	 * Passed on unchanged to the detail page or to the caller.
	 */
	private int spinnerindex;
	private boolean forguid;// 为 true 时把选中的景点作为结果返回，否则打开详情页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.search);
		handler = new MyHandler();
		/* 获取跳转过来所带的参数 */
		Bundle bundle = SearchActivity.this.getIntent().getExtras();
		if (bundle != null) {
			rangesearchtype = bundle.getInt("type");
			spinnerindex = bundle.getInt("spinnerindex");
			forguid = bundle.getBoolean("forguid");
		}
		noresult = (TextView) findViewById(R.id.noresult);
		/* 读取所有景点记录 */
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		SpotTypeClass.getInstance();
		// If GlobalParam has no list for the chosen range, listSpot stays this empty list and
		// every search shows the no-result text.
		listSpot = new ArrayList<SpotPlace>();
		listSpot.clear();
		if (rangesearchtype == 1) {
			if (mGlobalParam.getSpotPlaces(GlobalParam.REGULAR_SPOTS) != null) {
				listSpot = mGlobalParam.getSpotPlaces(GlobalParam.REGULAR_SPOTS);
			}
		} else {
			if (mGlobalParam.getSpotPlaces(GlobalParam.ALL_SPOTS) != null) {
				listSpot = mGlobalParam.getSpotPlaces(GlobalParam.ALL_SPOTS);
			}
		}

		ev_title = ((EditText) findViewById(R.id.ev_title));
		ev_title.addTextChangedListener(watcher);
		search = (ImageView) findViewById(R.id.search);
		// The search icon works as a clear button; clearing the text fires the watcher, which
		// brings the history list back.
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ev_title.setText("");
			}
		});
		searchresult_list = ((ListView) findViewById(R.id.searchresult_list));
		search_list = ((ListView) findViewById(R.id.search_list));
		if (getrecentsearch() != null) {
			adapterlist = getrecentsearch();
		}
		// The adapter keeps a reference to searchresult itself, so in-place edits show after
		// notifyDataSetChanged.
		resultAdapter = new ListviewAdapterresult(MyApp.getInstance(),
				searchresult);
		searchresult_list.setAdapter(resultAdapter);

		searchresult_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The file write runs off the main thread; it saves currentSearchTip, the typed
				// text, not the picked spot's name.
				new Thread(new Runnable() {
					@Override
					public void run() {
						saverecentsearch();
					}
				}).start();
				SpotPlace mSpotPlace = null;
				// The position handed on is the picked spot's place in the full list, which
				// holds every result.
				for (int i = 0; i < listSpot.size(); i++) {
					mSpotPlace = listSpot.get(i);
					if (mSpotPlace == searchresult.get(position)) {
						iIndex = i;
						break;
					}
				}
				Log.v("mingming", "listSpot.size() = " + listSpot.size() + " "
						+ iIndex);
				Bundle bundle = new Bundle();
				bundle.putInt("spinnerindex", spinnerindex);
				bundle.putInt("listposi", iIndex);
				bundle.putBoolean("forguid", forguid);
				bundle.putBoolean("forsearch", true);
				bundle.putSerializable("spotplace", mSpotPlace);
				Log.e("test", forguid + "");
				// Returns the pick to the activity that opened this page by putting the extras on
				// its launch intent with the DETAIL_RETURN code.
				if (forguid) {
					bundle.putSerializable("list", null);
					Log.v("mingming", "DETAIL_REQUEST called");
					Intent intent = getIntent();
					if (intent != null) {
						intent.putExtras(bundle);
						setResult(DetailSpotTestActivity.DETAIL_RETURN, intent);
						finish();
					}

				} else {
					Intent localIntent = new Intent(SearchActivity.this,
							DetailSpotTestActivity.class);
					localIntent.putExtras(bundle);
					startActivity(localIntent);
				}
			}
		});
		historyAdapter = new ListviewAdapterforset(MyApp.getInstance(), adapterlist);
		search_list.setAdapter(historyAdapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the text fires afterTextChanged, which runs the search for the picked
				// history entry.
				ev_title.setText(adapterlist.get(position));
			}
		});
		// Shows the keyboard on entry and resizes the layout so the lists stay above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * 功能：actionbar标题栏返回初始化。
	 * 
	 * @param 无
	 * @return 无
	 */
	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);
		menu_back = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		txt_title.setText(getString(R.string.search_spot));
	}

	/**
	 * 功能：回调函数。
	 * 
	 * @param requestCode
	 *            表明是哪个跳转意图
	 * @param resultCode
	 *            表明由哪个页面返回来
	 * @param data
	 *            返回的意图里所带数据
	 * @return 无
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Passes the type and id chosen on the detail page on to this page's caller with the same
		// result code, then closes this page too.
		case DETAIL_REQUEST:
			/* 从详细页面返回 */
			if (DetailSpotTestActivity.DETAIL_RETURN == resultCode) {
				Bundle resultBundle = data.getExtras();
				int type = resultBundle.getInt("type");
				String id = resultBundle.getString("id");
				Intent intent = getIntent();
				if (intent != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", type);
					bundle.putString("id", id);
					intent.putExtras(bundle);
					setResult(DetailSpotTestActivity.DETAIL_RETURN, intent);
				}
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Delayed search tasks still pending are discarded, so none can post to the handler after
		// the page is gone.
		scheduledExecutor.shutdownNow();
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String newText = ev_title.getText().toString();
			if (newText == null || newText.length() <= 0) {
				// a search still waiting for its 500 ms is dropped
				currentSearchTip = null;
				noresult.setVisibility(View.GONE);
				searchresult_list.setVisibility(View.GONE);
				search_list.setVisibility(View.VISIBLE);
				// History is reread from the file each time the box is cleared, so an entry saved
				// by a result click appears.
				adapterlist.clear();
				if (getrecentsearch() != null) {
					adapterlist.addAll(getrecentsearch());
				}
				historyAdapter.notifyDataSetChanged();
				search.setVisibility(View.GONE);
			} else {
				search_list.setVisibility(View.GONE);
				searchresult_list.setVisibility(View.VISIBLE);
				// Set before scheduling, so any older task still waiting sees a different text and
				// stops. Example: typing "a" then "ab" within 500 ms schedules two tasks; the
				// first finds "ab" current and does nothing, and only the second posts.
				currentSearchTip = newText;
				showSearchTip(newText);
				search.setVisibility(View.VISIBLE);
			}
		}
	};

	public void showSearchTip(String newText) {
		// No earlier task is cancelled here; stale ones are filtered out in SearchTipThread.run.
		schedule(new SearchTipThread(newText), 500);
	}

	/**
	 * 功能：开启新线程
	 * 
	 * @param command
	 *            新开启的线程
	 * @param delayTimeMills
	 *            延迟开始的时间
	 * @return 由Executors.newScheduledThreadPool创建的ScheduledFuture对象
	 */
	public ScheduledFuture<?> schedule(Runnable command, long delayTimeMills) {
		return scheduledExecutor.schedule(command, delayTimeMills,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * @return 搜索历史
	 */
	public ArrayList<String> getrecentsearch() {
		// Returns null when the file is missing or its text splits into no entries, for example a
		// file holding only |||; onCreate and the watcher treat null as no history.
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(searchsavepath);
		if (file.exists()) {

			try {
				context = FileUtil.readTxt(searchsavepath, "utf-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Example: "e|||d|||c" splits into three entries, newest first.
			String[] re_setag = context.split("\\|\\|\\|");
			if (re_setag.length != 0) {
				for (int i = 0; i < re_setag.length; i++) {
					// The pattern removes every whitespace character, so an entry "Long Hall" is
					// returned as "LongHall".
					Pattern p = Pattern.compile("\\s*|\t|\r|\n");
					Matcher m = p.matcher(re_setag[i]);
					list.add(m.replaceAll(""));
				}
			} else {
				list = null;
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * 功能：保存搜索记录
	 * 
	 * @param 无
	 * @return 无
	 */
	public void saverecentsearch() {
		File file = new File(searchsavepath);
		if (file.exists()) {

			try {
				context = FileUtil.readTxt(searchsavepath, "utf-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] toptag = context.split("\\|\\|\\|");
			// An entry is skipped if it is already one of the entries.
			if (toptag.length < recentseanum
					&& !Arrays.asList(toptag).contains(currentSearchTip)) {
				// Below the cap, the new text is just prepended to the stored text.
				context = currentSearchTip + "|||" + context;
				try {
					FileUtil.createFile(searchsavepath, context, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!Arrays.asList(toptag).contains(currentSearchTip)) {

				// Example: with "e|||d|||c|||b|||a" stored and tip "f", the regex deletes "|||a"
				// (the fifth entry, matched only when a separator or the end follows it) and
				// writes "f|||e|||d|||c|||b".
				context = currentSearchTip
						+ "|||"
						+ context.replaceAll("\\|\\|\\|"
								+ Pattern.quote(toptag[recentseanum - 1]) + "(?=\\|\\|\\||$)", "");

				try {
					FileUtil.createFile(searchsavepath, context, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// A first save writes only the tip with its whitespace removed, or an empty text when
			// no tip is set.
			String dest = "";
			if (currentSearchTip != null) {
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(currentSearchTip);
				dest = m.replaceAll("");
			}

			try {
				FileUtil.createFile(searchsavepath, dest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on an executor thread after the delay and hands the text to MyHandler, so filtering and
	 * list updates happen on the main thread.
	 */
	class SearchTipThread implements Runnable {
		String newText;

		public SearchTipThread(String newText) {
			this.newText = newText;
		}

		@Override
		public void run() {
			// Stale tasks end here. currentSearchTip holds the newest non-empty text (null once the
			// box is cleared), so an older text no longer equals it and is dropped.
			if (newText != null && newText.equals(currentSearchTip)) {
				Message msgMessage = new Message();
				// 1 is the only code MyHandler acts on.
				msgMessage.what = 1;
				msgMessage.obj = newText;
				handler.sendMessage(msgMessage);
			}
		}
	}

	/**
	 * Shows the name of each spot in the list it was given. getItem returns the position, not the
	 * spot, so the click handler reads searchresult directly.
	 */
	public class ListviewAdapterresult extends BaseAdapter {
		public class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}

		private Context context;
		ArrayList<SpotPlace> spotList = new ArrayList<SpotPlace>();

		public ListviewAdapterresult(Context context,
				ArrayList<SpotPlace> spotList) {
			this.context = context;
			this.spotList = spotList;

		}

		@Override
		public int getCount() {
			return spotList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if ((convertView == null) && spotList.size() != 0) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.searchitem, null);
				viewHolder.itemText = (TextView) convertView
						.findViewById(R.id.itemText);

				convertView.setTag(viewHolder);
			} else {
				// Recycled rows reuse the ViewHolder kept in the view's tag instead of looking up
				// the text view again.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			/* 显示景点名称 */
			viewHolder.itemText.setText(spotList.get(position).getName());
			return convertView;

		}
	}

	/**
	 * Same row layout and recycling as the result adapter, but each row shows one history string.
	 */
	public class ListviewAdapterforset extends BaseAdapter {
		public class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}

		private Context context;
		ArrayList<String> historyList = new ArrayList<String>();

		public ListviewAdapterforset(Context context,
				ArrayList<String> historyList) {
			this.context = context;
			this.historyList = historyList;

		}

		@Override
		public int getCount() {
			return historyList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if ((convertView == null) && historyList.size() != 0) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.searchitem, null);
				viewHolder.itemText = (TextView) convertView
						.findViewById(R.id.itemText);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			/* 显示搜索历史 */
			viewHolder.itemText.setText(historyList.get(position));
			return convertView;

		}
	}

	/**
	 * Created in onCreate, so its messages run on the main thread, where the views and
	 * searchresult are changed.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String mtext = (String) msg.obj;
				// Only the query is uppercased; spot names are compared as stored. A spot matches
				// if its name contains the query, if the query contains its name (so "XY Hall
				// gate" finds "XY Hall"), or if the text from getPinYinName or getPinHeadName
				// contains the query.
				String text = mtext.toUpperCase();
				// Cleared and refilled in place for the same reason: resultAdapter shares this
				// list.
				searchresult.clear();
				for (int i = 0; i < listSpot.size(); i++) {
					SpotPlace mSpotPlace = listSpot.get(i);
					if (mSpotPlace.getName().contains(text)
							|| text.contains(mSpotPlace.getName())
							|| mSpotPlace.getPinYinName().contains(text)
							|| mSpotPlace.getPinHeadName().contains(text)) {
						searchresult.add(mSpotPlace);
					}
					resultAdapter.notifyDataSetChanged();
				}
				// With no matches the no-result text is shown above the emptied result list.
				if (searchresult.size() == 0) {
					noresult.setVisibility(View.VISIBLE);
				} else {
					noresult.setVisibility(View.GONE);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 功能：隐藏输入法
	 * 
	 * @param 无
	 * @return 无
	 */
	private void hideSoftInput() {
		// Does nothing unless inputMethodManager is set and some view holds focus.
		if (inputMethodManager != null) {
			View v = getCurrentFocus();
			if (v != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				ev_title.clearFocus();
			}
		}
	}

}
