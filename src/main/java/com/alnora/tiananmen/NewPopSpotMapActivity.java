/*
 * Lists the tour spots of one type as a distance-sorted list. Each row shows a compass arrow
 * turned by the phone's orientation, a distance label and an auto-play label. Picking a row either
 * returns the spot's folder name to the calling screen (online mode) or opens the detail screen
 * (offline mode). Orientation-sensor events re-sort the list and redraw it at most every 300 ms. A
 * timer checks the last GPS timestamp each second and starts a GPS test thread once that timestamp
 * is older than 10 s. A type spinner swaps in another spot list, and the static helpers turn two
 * coordinates into a clockwise bearing from north.
 */
package com.alnora.tiananmen;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.Spotindex;
import com.alnora.tiananmen.floatwindow.FloatWindowService;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.OtherUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.image.RoundedImageView;
import com.alnora.tiananmen.search.SearchActivity;
import com.alnora.tiananmen.service.GenLocation;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.GpsTestRunnable;
import com.alnora.tiananmen.spinner.SpinnerOnlyForSelect;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.ui.StatusBarTint;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is also the spinner's change listener, but only while resumed: onResume attaches it
 * and onPause detaches it.
 */
public class NewPopSpotMapActivity extends BaseActivity implements SpinnerOnlyForSelect.OnSpinnerChangedListener{

	private ListView lvSpot;

	
	/**
	 * Message codes for the handler; only GETGPSJUDGE is handled by the handler shown here.
	 */
	public static final int UPDATE_LISTVIEW = 1001;
	public static final int LOADERROR_LISTVIEW = 1002;
	public static final int LOADEND_LISTVIEW = 1003;
	public static final int SHOWLOAD = 1004;
	public static final int UNSHOWLOAD = 1005;
	public static final int GETGPSJUDGE =1006;
	/**
	 * DETAIL_REQUEST is the request code for the search screen; onActivityResult acts only when
	 * that screen answers with DETAIL_RETURN.
	 */
	public static final int DETAIL_REQUEST = 2001;
	public static final int DETAIL_RETURN = 2002;
	public static final int SEARCH_RETURN = 2003;



	private static final String TAG = "NewPopSpotMapActivity";

	private ArrayList<SpotPlace> listSpot; 
	private SpotAdapter adapter;


	private ILoadListData loadListData;
	private Handler handler;
	private int iTotals ;
	private int iCurrent ;


	/**
	 * Time of the last sensor-driven refresh, used to throttle re-sorting and redrawing to one
	 * pass per 300 ms.
	 */
	private Date date = new Date();
	
	String strTitleName = "";
	
	/**
	 * Delay in milliseconds that LoadRunnable sleeps before reporting a load result.
	 */
	private int iSleep = 3000;
	
	private SensorManager mSensorManager;
    private Sensor mSensor;
    SpotPlace curSpotPlace;
	AnimationDrawable animationDrawable;
	private ActionBar actionBar;
	private ImageButton menu_back,menu_coordinate;
	private long lastTimer;
	private boolean isOnline;
	private int intent_type;
	/**
	 * Posts a bare message code to the handlers Handler; the timer task uses this to move the GPS
	 * check from the timer thread to the main thread.
	 */
	private void sendMessage(int id) {
		Message msg = handlers.obtainMessage();
		msg.what = id;
		handlers.sendMessage(msg);
	}

	/**
	 * Ignores messages once the activity is finishing, so a late timer tick does nothing after
	 * finish().
	 */
	Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(!isFinishing()) {
				switch (msg.what) {
				case GETGPSJUDGE:
					GlobalParam mGlobalParam = GlobalParam.getInstance();
					 lastTimer = mGlobalParam.getLastTimer();
					// Example: if the last GPS timestamp is 12000 ms old, 12000 > 10000, so the
					// timer is cancelled and one GpsTestRunnable thread starts. A cancelled Timer
					// cannot be scheduled again, so this check runs at most once per activity.
					if(DateUtil.getMillis()-lastTimer>10000){
						timer.cancel();

						
						new Thread(new GpsTestRunnable(2,
								handlers)).start();
					}
					break;
				default:
					break;
				}
		}
			
		}

	};
	 /**
	  * Created with the activity and cancelled either by the stale-GPS check or in onDestroy.
	  */
	 Timer timer = new Timer();
	
@Override
protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  initActionBar();

	// Missing extra counts as online; only an explicit false starts the floating window service.
	isOnline = getIntent().getBooleanExtra("isonline", true);
	if(isOnline == false){
		MyApp.getInstance().startFloatWindowService();
	}

	Log.e("isOnline",""+isOnline);

	DefinitionAdv.forinit();
  setContentView(R.layout.pop_spot_map);


  
	 menu_coordinate = (ImageButton) actionBar.getCustomView()
			  .findViewById(R.id.menu_coordinate);
		menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		// Back button in the action bar: hands the currently selected type id back to the caller
		// with result code 1004, the same result the hardware back key produces.
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = getIntent();
		    	if (intent != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", intent_type);
					intent.putExtras(bundle);
					setResult(1004, intent);
		    	
				} else {
					GenUtil.print(TAG, "intent is null");
				}
				finish();
			}
		});
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		 SpotTypeClass.getInstance();
		 // The first list shown is always type 1, whatever the spinner later selects.
		 listSpot = mGlobalParam.getSpotPlaces(1);
		 
		 spinnerindex = 0;
		 
		 // Collects each spot's longitude and latitude as strings into lon and lat, in list order.
		 for (int i = 0; i < listSpot.size(); i++) {
			 curSpotPlace = listSpot.get(i);
			 lon.add(curSpotPlace.getLon() + "");
			 lat.add(curSpotPlace.getLat() + "");
		 }
		 		 // Distances are refreshed and the list sorted only after a first location fix;
		 		 // before that the list keeps GlobalParam's order.
		 		 if (listSpot != null 
						&& GenLocation.isFirstLocation 
						) { 
						
							for (int i = 0; i < listSpot.size(); i++) 
							{
								SpotPlace currSpotPlace = listSpot.get(i);
								currSpotPlace.updateDistance();
							} 
							// 按照距离排序
							Collections.sort(listSpot, new Sort());
				 }
		 mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);   
	     // Uses the orientation sensor, whose first value is taken as the compass azimuth in
	     // degrees in onSensorChanged.
	     mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		  initView();
		  TimerTask task = new TimerTask() {   
	            @Override
				public void run() {
	            	sendMessage(GETGPSJUDGE);
	            }     
	        };

	    // First check after 100 ms, then one every 1000 ms.
	    timer.schedule(task, 100, 1000);
	        
	        // Opens the search screen for all types; its answer comes back through
	        // onActivityResult under DETAIL_REQUEST.
	        menu_coordinate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Intent _intent = new Intent( NewPopSpotMapActivity.this ,
							SearchActivity.class);
					Bundle _bundle = new Bundle();
						_bundle.putInt("type", 0);
						_bundle.putInt("spinnerindex", 0);
						_bundle.putBoolean("forguid", true);
						_intent.putExtras(_bundle);
						startActivityForResult(_intent, DETAIL_REQUEST);
						startActivityAnimation();		
				}
			});
		  
	
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DETAIL_REQUEST:
			GenUtil.print(TAG, "onActivityResult resultCode is " + resultCode
					+ " DETAIL_RETURN = " + DETAIL_RETURN);
			// Only a DETAIL_RETURN result is forwarded. A null spot still finishes the activity,
			// with an empty result string.
			if (DETAIL_RETURN == resultCode) {
				GenUtil.print(TAG, "inside ");
				Bundle b = data.getExtras();
				b.getInt("type");
				b.getString("id");
				SpotPlace mSpotPlace = (SpotPlace) b
						.getSerializable("spotplace");
				if (mSpotPlace != null) {
					GenUtil.print(TAG,
							"mSpotPlace.getFoldername() = "
									+ mSpotPlace.getFoldername());
					GenUtil.print(TAG,
							"mSpotPlace.getName() = " + mSpotPlace.getName());

				}

				CallBackGuid(mSpotPlace);

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Ends this screen and returns the spot's folder name under "result" with result code 722.
	 * When the spot is null, an empty string is returned.
	 */
	private void CallBackGuid(SpotPlace mSpotPlace) {
		Intent intent = new Intent();
		String result = "";
		if(mSpotPlace!=null){
			result = mSpotPlace.getFoldername() ;
		}
		Bundle bundle = new Bundle();	
        bundle.putString("result",result);		
		intent.putExtras(bundle);
		setResult(722, intent);
		finish();
	}
	SpinnerOnlyForSelect spinner;

	ArrayList<String> spinnerList = new ArrayList<String>();
 int spinnerindex;
	private ArrayAdapter<String> adapterss;
	/**
	 * Holds the Spotindex for each name in spinnerList, in the same order, so a spinner position
	 * maps straight to its type.
	 */
	ArrayList<Spotindex> spinnerListindex = new ArrayList<Spotindex>();

	/**
	 * Replaces the shown list with the spots of the chosen type, sorted by distance. It also
	 * stores that type id in intent_type, so the back paths report it, and in spinnerindex, which
	 * the item click uses.
	 */
	@Override
	public void onSpinnerChanged(int index) {
		Spotindex mSpotindex = spinnerListindex.get(index);
		intent_type =  mSpotindex.getId();
		if(listSpot!=null){
			listSpot.clear();
			listSpot = null;
		}
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		spinnerindex = mSpotindex.getId();
		listSpot = mGlobalParam.getSpotPlaces(mSpotindex.getId());
		if(listSpot!=null){
			Collections.sort(listSpot, new Sort());
		}
	adapter.notifyDataSetChanged();
	}

	List<String> lon = new ArrayList<String>();
	List<String> lat = new ArrayList<String>();


	protected void initView() {
		 // Resets the shared static spinner selection to the first entry each time this screen
		 // builds its views.
		 SpinnerOnlyForSelect.currentIndex = 0;
		lvSpot = (ListView) findViewById(R.id.lv_spots);
		lvSpot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adaptView, View view,
					int iIndex, long lindex) {
				// Finds the clicked spot's position in the unsorted list for the current type by
				// matching folder names without regard to case. If no name matches, index stays 0.
				SpotPlace mSpotPlace = (SpotPlace) getElement(iIndex);

				List<SpotPlace> typeSpots = GlobalParam.getInstance()
						.getSpotPlaces(spinnerindex);
				int index = 0;
				for (int i = 0; i < typeSpots.size(); i++) {
					if (typeSpots.get(i).getFoldername()
							.equalsIgnoreCase(mSpotPlace.getFoldername())) {
						index = i;
						break;
					}
				}
				// Online: hand the spot back to the caller. Offline: open the detail screen with
				// the type and the position found above.
				if(isOnline){
					CallBackGuid(mSpotPlace);
				}else{
					Log.e("test", "insert offline action here");
					Bundle bundle = new Bundle();
					bundle.putInt("spinnerindex", spinnerindex);
					bundle.putInt("listposi", index);
					bundle.putBoolean("forguid", false);
					bundle.putBoolean("forsearch", false);

					Intent localIntent = new Intent(NewPopSpotMapActivity.this,
							DetailSpotTestActivity.class);
					localIntent.putExtras(bundle);
					startActivity(localIntent);
				}

			}
		});

		adapter = new SpotAdapter();
		lvSpot.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		initDataList();
		
		spinner = (SpinnerOnlyForSelect) actionBar.getCustomView().findViewById(R.id.spinner);
		
		// Posted so the action bar's custom view has been laid out; before layout getHeight
		// returns 0.
		actionBar.getCustomView().post(new Runnable() {
			@Override
			public void run() {
				spinner.setHeight(actionBar.getCustomView().getHeight());
			}
		});
		spinner.setList(spinnerList);
		// Centres each spinner entry and shows it as white text of size 20.
		adapterss = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerList) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				((TextView) v).setGravity(Gravity.CENTER);
				((TextView) v).setTextSize(20);// 设置大小
				((TextView) v).setTextColor(getResources().getColor(
						R.color.white));// 设置颜色

				return v;
			}
		};
		spinner.setAdapter(adapterss);
	}

	/**
	 * Rebuilds the spinner names and their Spotindex list together. Only types whose attraction
	 * flag is below 200 are included, keeping both lists the same length and order.
	 */
	private void initDataList() {
		spinnerList.clear();
		spinnerListindex.clear();
		
		 SpotTypeClass.getInstance();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable
				.getInstance();
		for (int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++) {
			Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
				if (mSpotindex.getAttractionflag() < 200) {
					spinnerList.add(mSpotindex.getName());
					spinnerListindex.add(mSpotindex);
				}

		}
	}

	private void resetView()
	{
		GenUtil.print(TAG, "349");
		adapter.notifyDataSetChanged();
		 
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Returns 0 for a null or empty list, so the adapter draws no rows.
	 */
	private int getSize() {
		return (listSpot != null && listSpot.size() > 0) ? listSpot.size() : 0;
	}

	// 得到最新的需要更新的景点，据此可更新ListView相关内容
	private Object getElement(int index) {
		// Returns null for a null list or an index outside 0 to size-1, instead of throwing.
		return (listSpot != null && index >= 0 && index < listSpot.size()) ? listSpot
				.get(index) : null;
	}
	
	/**
	 * Caches one row's views so a recycled row skips its findViewById calls.
	 */
	public class ViewHolder {		
		private RoundedImageView ivIco;
		private TextView tvTitle;
		AdvViewSM vView;
		private TextView spot_distance;
		private TextView spot_autoplay;
	}
	

	/**
	 * Rows are built from listSpot through getElement, so any change to that list shows up on the
	 * next notify or invalidate.
	 */
	public class SpotAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ViewHolder holder;
		 /**
		  * Audio path that RingPlayer is playing, or empty. getCount refreshes it and getView
		  * compares it with each spot's audio path.
		  */
		 private String strAudio = "";
		
		/**
		 * When RingPlayer reports state 1, its current path is saved as playing; any other state
		 * clears it.
		 */
		@Override
		public int getCount() {
			 RingPlayer mRingPlayer = RingPlayer.getShareRingPlayer();
			 if(mRingPlayer.state() == 1)
			 {
				 strAudio = mRingPlayer.currentPlayPath;
			 }
			 else
			 {
				 strAudio = "";
			 }
			return getSize();
		}

		@Override
		public Object getItem(int index) {
			return getElement(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		
			// A new row is inflated only when there is no recycled view. Its compass view is sized
			// to DefinitionAdv.iCompassSize square once, at creation.
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				holder = new ViewHolder();				
				convertView = inflater.inflate(R.layout.new_spot_map_item, null);
				holder.ivIco = (RoundedImageView)convertView.findViewById(R.id.iv_ico);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_spot_tile);
				holder.spot_distance = (TextView)convertView.findViewById(R.id.spot_distance);
				holder.spot_autoplay = (TextView)convertView.findViewById(R.id.spot_autoplay);
				
				holder.vView =  (AdvViewSM)convertView.findViewById(R.id.v_view);

			 holder.vView.getLayoutParams().height = DefinitionAdv.iCompassSize;
			 holder.vView.getLayoutParams().width  = DefinitionAdv.iCompassSize;
						holder.vView.initMe(DefinitionAdv.iCompassSize, DefinitionAdv.iCompassSize);
						System.out.println("DefinitionAdv.iCompassSize:"+DefinitionAdv.iCompassSize);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			
			SpotPlace info = (SpotPlace) getElement(position);
			ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			
			// The cached bitmap is tried only when the icon file exists. When the file is missing
			// or no bitmap comes back, the default picture is shown.
			String iconPath = info.getSpotIconPath();
			Bitmap bmp = null;
			if(FileUtil.fileExist(iconPath))
			{
				bmp = mImageDownLoader.showCacheBitmap(iconPath);
			}
			if(bmp!=null)
			{
			    holder.ivIco.setImageBitmap(bmp);
			}
			else
			{
				holder.ivIco.setImageDrawable(getResources().getDrawable(R.drawable.defaultpicture));
			}
			holder.tvTitle.setText(info.getDebugName()+info.getName());
			boolean bAudioPlaying = false;
			if(strAudio.equals(info.getSpotAudioPath()))
			{
				bAudioPlaying = true;
			}
			 // The arrow angle is the spot's bearing minus the compass azimuth, wrapped into 0 to
			 // 359. Example: bearing 30 and azimuth 300 give -270, which becomes 90.
			 int iAngle = directionAngle(info);
			 int iAngleRelative = iAngle;
				iAngleRelative -= iAngleCompass;

				if (iAngleRelative < 0) {
					iAngleRelative += 360;
				}
					holder.vView.setAngle(iAngleRelative);
					holder.vView.invalidate();
			// A distance of 0 or below shows the loading-location text in place of a formatted
			// distance.
			int dis =  info.getToDist();
			
			if (dis > 0) {
				String strDistance = OtherUtil.FormatDistance(dis);
				holder.spot_distance.setText(strDistance);
			} else {
				holder.spot_distance.setText(getString(R.string.tv_load_location));
			}
			
			// The auto-play label shows only when the distance is within
			// FloatWindowService.setplayRadio and the spot's audio flag is non-zero. It reads
			// "playing" when this spot's audio is the current one. A non-numeric flag makes
			// parseInt throw NumberFormatException.
			if(
					dis <= FloatWindowService.setplayRadio&&
					Integer.parseInt(info.getWithaudio()) != 0)
			{
				if(bAudioPlaying)
			{
					holder.spot_autoplay.setText(getString(R.string.current_paly_info));
			}
				else
			{
				holder.spot_autoplay.setText(getString(R.string.auto_play_info));		
			}
				holder.spot_autoplay.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.spot_autoplay.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	/**
	 * Splits the path into an east-west leg along lat2, signed negative when lng2 is west of lng1,
	 * and a north-south leg along lng2, signed negative when lat2 is south of lat1. Both legs are
	 * in metres from Location.distanceBetween, and getAngle turns them into a bearing.
	 */
	public static int  directionAngle(double lat1, double lng1, double lat2, double lng2) {
		int iAngle = 0;

		double dDistantceXAxis = 0, dDistantceYAxis = 0;

		float[] results1 = new float[1];
		double xLongCurr, yLanCurr, xLongDest, yLanDest;

	
			// East-west leg: from lng1 to lng2, with both ends on latitude lat2.
			xLongCurr = lng1;
			yLanCurr = lat2;
			xLongDest = lng2;
			yLanDest = lat2;
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest,
					results1);
			dDistantceXAxis = results1[0];
			if (xLongDest < xLongCurr)
				dDistantceXAxis = -dDistantceXAxis;

			// North-south leg: from lat1 to lat2, with both ends on longitude lng2.
			xLongCurr = lng2;
			yLanCurr = lat1;
			xLongDest = lng2;
			yLanDest = lat2;
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest,
					results1);
			dDistantceYAxis = results1[0];
			if (yLanDest < yLanCurr)
				dDistantceYAxis = -dDistantceYAxis;

			iAngle = (int) getAngle(dDistantceXAxis, dDistantceYAxis);

		return iAngle;

	}
//获取当前位置到景点位置的带方向的角度
	public static int  directionAngle(SpotPlace currSpotPlace) {
		// Returns 0 until a first location fix exists. After that it measures from GlobalParam's
		// last known longitude and latitude to the spot.
		int iAngle = 0;
		if(GenLocation.isFirstLocation)
		{
			GlobalParam gp = GlobalParam.getInstance(); 

			double dDistantceXAxis = 0, dDistantceYAxis = 0;

			float[] results1 = new float[1];
			double xLongCurr, yLanCurr, xLongDest, yLanDest;


			// The east-west leg runs along the spot's latitude and the north-south leg along the
			// spot's longitude, with the same signs as the coordinate overload.
			double xCurrValue = gp.getLastLng();
			double yCurrValue = gp.getLastLat();
			
			xLongCurr = xCurrValue;
			yLanCurr = currSpotPlace.getLat();
			xLongDest = currSpotPlace.getLon();
			yLanDest = currSpotPlace.getLat();
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest, results1);
			dDistantceXAxis = results1[0];
			if (xLongDest < xLongCurr)
				dDistantceXAxis = -dDistantceXAxis;

			xLongCurr = currSpotPlace.getLon();
			yLanCurr = yCurrValue;
			xLongDest = currSpotPlace.getLon();
			yLanDest = currSpotPlace.getLat();
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest,
					results1);
			dDistantceYAxis = results1[0];
			if (yLanDest < yLanCurr)
				dDistantceYAxis = -dDistantceYAxis;

			iAngle = (int) getAngle(dDistantceXAxis, dDistantceYAxis);
		}
		
		return iAngle;
	}
//获取指定位置到景点位置的带方向的角度
	public static int  directionAngle(Location currlocation, SpotPlace currSpotPlace) {
		// Same legs as the GlobalParam version, but measured from the given Location. A null
		// location gives 0.
		int iAngle = 0;
		
		// Only currlocation is null-checked; currSpotPlace is used directly.
		if(currlocation != null)
		{

			double dDistantceXAxis = 0, dDistantceYAxis = 0;

			float[] results1 = new float[1];
			double xLongCurr, yLanCurr, xLongDest, yLanDest;


			double xCurrValue = currlocation.getLongitude();
			double yCurrValue = currlocation.getLatitude();
			
			xLongCurr = xCurrValue;
			yLanCurr = currSpotPlace.getLat();
			xLongDest = currSpotPlace.getLon();
			yLanDest = currSpotPlace.getLat();
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest, results1);
			dDistantceXAxis = results1[0];
			if (xLongDest < xLongCurr)
				dDistantceXAxis = -dDistantceXAxis;

			xLongCurr = currSpotPlace.getLon();
			yLanCurr = yCurrValue;
			xLongDest = currSpotPlace.getLon();
			yLanDest = currSpotPlace.getLat();
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest, results1);
			dDistantceYAxis = results1[0];
			if (yLanDest < yLanCurr)
				dDistantceYAxis = -dDistantceYAxis;

			iAngle = (int) getAngle(dDistantceXAxis, dDistantceYAxis);
		}
		
		return iAngle;
	}
//获取指定位置到景点位置的带方向的角度
	public static String directionAngleString(Location currlocation, SpotPlace currSpotPlace) {
		// Returns an empty string for a null location; otherwise it returns a debug text with both
		// legs and the bearing.
		int iAngle = 0;
		String strRet = "";
		if(currlocation != null)
		{

			double dDistantceXAxis = 0, dDistantceYAxis = 0;

			float[] results1 = new float[1];
			double xLongCurr, yLanCurr, xLongDest, yLanDest;


			double xCurrValue = currlocation.getLongitude();
			double yCurrValue = currlocation.getLatitude();
			
			xLongCurr = xCurrValue;
			yLanCurr = yCurrValue;
			xLongDest = currSpotPlace.getLon();
			yLanDest = currSpotPlace.getLat();
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest, results1);
			dDistantceXAxis = results1[0];
			if (xLongDest < xLongCurr)
				dDistantceXAxis = -dDistantceXAxis;

			xLongCurr = currSpotPlace.getLon();
			yLanCurr = yCurrValue;
			xLongDest = currSpotPlace.getLon();
			yLanDest = currSpotPlace.getLat();
			Location.distanceBetween(yLanCurr, xLongCurr, yLanDest, xLongDest, results1);
			dDistantceYAxis = results1[0];
			if (yLanDest < yLanCurr)
				dDistantceYAxis = -dDistantceYAxis;

			iAngle = (int) getAngle(dDistantceXAxis, dDistantceYAxis);

			 // Example output: "dX=120 dY=-50 ang=112", with the metre values cut to whole
			 // numbers.
			 strRet = "dX=" + (int)dDistantceXAxis + " dY=" + (int)dDistantceYAxis + " ang=" + iAngle;
		}
		
		
		return strRet;
	}

	/**
	 * Returns a bearing in degrees, clockwise from north, where dX is metres east and dY is metres
	 * north.
	 */
	public static  double getAngle(double dX, double dY)
	{
		double iRet = 0;
		
		// No north-south leg: the point is due east (90) when dX is 0 or more, otherwise due west
		// (270).
		if(dY == 0.00f)
		{
			if (dX >= 0.00f) iRet = 90.00f;
			else iRet = 270.00f;
		}
		else 
		{
			// Reference angle from the north-south axis, converted to degrees with 3.14159 as pi.
			double iAngle = Math.abs(Math.atan(Math.abs(dX/dY))*180.0/3.14159);
			
			// Places the angle by quadrant. Example: dX=100, dY=100 gives 45; dX=-100, dY=100
			// gives 315; dX=100, dY=-100 gives 135.
			if (dX >= 0.00f && dY > 0.00f) iRet = 0.00f + iAngle;
			else if (dX >= 0.00f && dY < 0.00f) iRet = 180.00f - iAngle;
			else if (dX < 0.00f && dY < 0.00f) iRet = 180.00f + iAngle;
			else if (dX < 0.00f && dY > 0.00f) iRet = 360.00f - iAngle;
		}
		
		return iRet;
	}
	
	/**
	 * Latest compass azimuth in whole degrees, written by the sensor listener and read by getView.
	 */
	private int iAngleCompass = 0;
	
	 /**
	  * Stops the GPS polling timer so no tick posts to the handler after destroy.
	  */
	 @Override  
     public void onDestroy() {  
			timer.cancel();
			super.onDestroy(); 
     }
	
	 /**
	  * Refreshes rows, registers the orientation listener and attaches the spinner listener;
	  * onPause undoes both registrations.
	  */
	 @Override  
     public void onResume() {  
		super.onResume(); 
		MobclickAgent.onResume(this);
		resetView();  
       /* 注册 方向感应器 */            
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);   

        if (this.spinner != null) {
           this.spinner.setOnSpinnerChangedListener(this);
		}
		
     }  
    
     @Override  
     protected void onPause() {
    		super.onPause();
    		MobclickAgent.onPause(this);
    		mSensorManager.unregisterListener(mListener, mSensor);  
    		if (this.spinner != null) {
    	           this.spinner.setOnSpinnerChangedListener(null);
    		}
     }  
     
     /**
      * The back key returns the selected type with result 1004, like the action-bar back button,
      * then still passes the key on to the superclass.
      */
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent intent = getIntent();
	    	if (intent != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", intent_type);
				intent.putExtras(bundle);
				setResult(1004, intent);
			    finish();
			} else {
				GenUtil.print(TAG, "intent is null");
				finish();
			}
			
			exitActivityAnimation();
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	 /**
     * 传感器监听器，主要用于处理手机朝向
     */
    private SensorEventListener mListener = new SensorEventListener() {  
		// No accuracy handling; only the azimuth value is used.
		@Override  
		public void onAccuracyChanged(Sensor sensor, int accuracy) {  
		}  

		@Override
		public void onSensorChanged(SensorEvent event) {
			
			// The azimuth is stored on every event, even when the refresh below is skipped.
			iAngleCompass = (int)event.values[0]; 	
			
			int iTimeDelay = 300;
			
			Date dCurrDate = new Date();
			
			long iTimeGap = (dCurrDate.getTime() - date.getTime());
			
			// At most one refresh per 300 ms: recompute distances, re-sort once a location fix
			// exists, and redraw the rows so arrows follow the new azimuth.
			if (iTimeGap > iTimeDelay)
			{
				if (listSpot != null 
						&& GenLocation.isFirstLocation 
						) { 
									for (int i = 0; i < listSpot.size(); i++) 
									{
										SpotPlace currSpotPlace = listSpot.get(i);
										currSpotPlace.updateDistance();
									} 
									// 按照距离排序
									Collections.sort(listSpot, new Sort());
						}
			
				lvSpot.invalidateViews();

				date = new Date();
			}			
		}  
	};
	
	private void initActionBar() {
		StatusBarTint.tintActivity(this);

		actionBar = getActionBar();
	 	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM );//设置显示自定义的view
	 	 
		actionBar.setCustomView(R.layout.actionbar_spinner);

		
	}
	/**
	 * Sorts spots by ascending getToDist. Two spots that both have distance 0 compare equal, and a
	 * spot at 0 sorts before any spot with a positive distance.
	 */
	class Sort implements Comparator<SpotPlace> {

		public int compare(SpotPlace sp1, SpotPlace sp2) {
			int iRet = 0;
			
			// Both distances are copied into floats before comparing.
			if(sp1.getToDist()!=0||sp2.getToDist()!=0)
			{
			float[] results1 = new float[1];
			results1[0] = sp1.getToDist();
			
			float[] results2 = new float[1];
			results2[0] = sp2.getToDist();
			// Example: sp1 at 120 and sp2 at 80 give 80 - 120 < 0, so 1 is returned and sp1 goes
			// after sp2.
			if (results2[0] - results1[0] > 0) {
				iRet = -1;
			} else if (results2[0] - results1[0] < 0) {
				iRet = 1;
			}
			}

			return iRet;
		}
	}
	
	/**
	 * Simulates a delayed load. isloading is true only while sleeping; afterwards it either
	 * reports the end of the list or hands back the next row count.
	 */
	class LoadRunnable implements Runnable{
		private boolean isloading = false;
		public boolean isLoading(){
			return isloading;
		}
		@Override
		public void run() {
			isloading = true;
			try{
				// An interrupt cuts the sleep short, but the end-of-list check below still runs.
				Thread.sleep(iSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally{
				isloading = false;
			}
			if(listSpot != null){
				// When the next page would reach or pass the list size, LOADEND_LISTVIEW is sent.
				// Otherwise the new count goes to loadListData.
				if(iCurrent + iTotals >= listSpot.size()){
					Message msg = handler.obtainMessage();
					msg.what = LOADEND_LISTVIEW ;
					msg.sendToTarget();
				} else {
					// Only reached when iCurrent + iTotals is below the size, so i is that sum.
					// Example: 10 + 10 with 25 spots gives 20.
					int i =iCurrent + iTotals < listSpot.size()?iCurrent + iTotals:listSpot.size();
					loadListData.onLoadDataComplete(i);
				}
			}
		}
	}
	/**
	 * Callback for LoadRunnable: onLoadDataComplete receives the new total row count.
	 */
	interface ILoadListData{
		void onLoadDataComplete(int iTotal);
		void onLoadDataError(String strErrorMsg);
	}
}
