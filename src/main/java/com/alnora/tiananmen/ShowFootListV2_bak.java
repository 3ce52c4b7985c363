/*
 * Shows the recorded footprint trace lines in two stacked lists: local lines from TraceCollection
 * and network lines. onCreate wires the views and listeners, then init fills the local list, or
 * shows a placeholder when TraceCollection has no content values. readNetworkFootline either shows
 * the cached network lines at once or starts a load. A broadcast of type 1013 is posted to the
 * handler, which rebuilds the network list. Both lists use the FootListAdapter, which formats each
 * row with FormatDistance and FormatDuration_foot; a long press on a local row asks for
 * confirmation, deletes that line's folder and rebuilds the local list.
 */
package com.alnora.tiananmen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.tiananmen.dialog.CustomAlertDialog;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.image.RoundedImageView;
import com.alnora.tiananmen.image.WallpaperUtil;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.ui.MyScrollView;
import com.alnora.tiananmen.ui.NoScrollListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShowFootListV2_bak extends BaseActivity {
	ImageButton menu_back;
	NoScrollListView lv_guides,lv_guides2;
	Button foenext;
	private CustomAlertDialog mInfoDialog;
	/**
	 * adapter shows localDataSource in lv_guides and networkAdapter shows networkDataSource in
	 * lv_guides2; each is replaced by a new instance whenever its data is reloaded.
	 */
	private FootListAdapter adapter,networkAdapter;
	Dialog gpsAlertDialog;
	/**
	 * Scaled once to 120x120 in onCreate, shared by the user icon of every row, and recycled in
	 * onDestroy.
	 */
	Bitmap autherBmp;
	RelativeLayout ifempty;
	private String TAG = "ShowFootListV2";
	MyScrollView scrollview;
	/**
	 * The adapters hold these lists by reference, and the click listeners index them by row
	 * position, so a list's contents must match what its adapter shows.
	 */
	private List<TraceLine> localDataSource = new ArrayList<TraceLine>();
	private List<TraceLine> networkDataSource = new ArrayList<TraceLine>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DefinitionAdv setup calls come before any of its values are read below.
        DefinitionAdv.forinit();
        DefinitionAdv.forauthorandsecence();
        
        setContentView(R.layout.showfootlistv2);
        // Registered at creation and unregistered in onDestroy, so reload broadcasts are received
        // for the whole life of the activity.
        registerBoradcastReceiver();
        
        ifempty = (RelativeLayout) findViewById(R.id.ifempty);
        
		float f_gap_footstep_common = getResources().getDimension(R.dimen.gap_footstep_common);
        // The block is the screen width minus one gap on each side, with the height taken from
        // dRatio. The cast applies to the gap before doubling: with a 1080 screen and a 30.6 gap
        // the width is 1080 - 30*2 = 1020, and a ratio of 1.5 gives a height of 680.
        int iBlockWidth = DefinitionAdv.getScreenWidth() - (int)f_gap_footstep_common*2;        
        int iBlockHeight = (int)(iBlockWidth/DefinitionAdv.dRatio); 
        @SuppressWarnings("unused")
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(iBlockWidth, iBlockHeight );
        param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        menu_back = (ImageButton) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowFootListV2_bak.this.finish();
				exitActivityAnimation();
			}
		});
        
        lv_guides = (NoScrollListView) findViewById(R.id.lv_guides);
        // A tap on a local row opens ShowFootPrint with type 0 and that line's md5 as "linename";
        // the network list below does the same with type 1.
        lv_guides.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShowFootListV2_bak.this, ShowFootPrint.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				bundle.putString("linename", localDataSource.get(position).getTraceLineMd5());
				intent.putExtras(bundle);
				startActivity(intent);
				startActivityAnimation();
			}
        
        });
        // Returning true consumes the long press, so no item click fires as well.
        lv_guides.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id) {
				deleteFiles(position);
				startActivityAnimation();
				return true;
			}
        });
        lv_guides2 = (NoScrollListView) findViewById(R.id.lv_guides2);
        lv_guides2.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShowFootListV2_bak.this, ShowFootPrint.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putString("linename", networkDataSource.get(position).getTraceLineMd5());
				intent.putExtras(bundle);
				startActivity(intent);
				startActivityAnimation();
			}
        
        }); 

        foenext = (Button)findViewById(R.id.foenext);
        // Finishing after starting the map activity means Back from the map does not return to
        // this list.
        foenext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowFootListV2_bak.this, NewGuidMapActivity_SdkMap.class);
				startActivity(intent);
				finish();
				startActivityAnimation();
			}
        });
        
        autherBmp = WallpaperUtil.ScaleBitmap(DefinitionAdv.makeAuthorPic(this), 120, 120);
        
        scrollview = (MyScrollView)findViewById(R.id.scrollview);
        init();
    }
 		
	/**
	 * The local list shows the ifempty view instead of an adapter when TraceCollection has no
	 * content values. The network list is read in both cases, so network lines can appear even
	 * when there are no local ones.
	 */
	private void init(){
	    //初始化数据 并通知系统数据发生变化刷新页面 
	    	if(TraceCollection.getInstance().getContentValues().size() == 0){
	    		lv_guides.setVisibility(View.GONE);
	    		ifempty.setVisibility(View.VISIBLE);
	    	}else{
	    		lv_guides.setVisibility(View.VISIBLE);
	    		ifempty.setVisibility(View.GONE);
	    		initDataList();
	    		adapter = new FootListAdapter(localDataSource, false);
	    		lv_guides.setAdapter(adapter);
	    	}
    	readNetworkFootline();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(autherBmp != null){
			autherBmp.recycle();
			autherBmp = null;
		}
		
		if(null != mBroadcastReceiver){
			// unregisterReceiver throws if the receiver is not registered; catching here keeps
			// onDestroy from failing.
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Called before each new dialog is built so that only one dialog is shown; the null check
     * covers the first call, when no dialog exists yet.
     */
    private void dismissInfoDialog() {
    	if (mInfoDialog != null) {
    		mInfoDialog.dismiss();
    	}
    }
    
    /**
     * 删除已下载的路线
     * @param position
     */
    private void deleteFiles(final int position){
    	// Refetched so that the long-pressed position is applied to the current trace lines when
    	// OK is pressed.
    	localDataSource = TraceCollection.getInstance().getAllTraceLine();
    	dismissInfoDialog();
      	mInfoDialog = new CustomAlertDialog(ShowFootListV2_bak.this);
		String t1 = getResources().getString(R.string.del_item);
		GenUtil.print(TAG, "t1 "+ t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Removes the folder named by the line's timer under the footstep path. A failure
				// is only printed, and the list is still reloaded and rebound below.
				TraceLine line = localDataSource.get(position);
				try {
					FileUtil.delFolder(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH + line.getTimer());
				} catch (Exception e) {
					e.printStackTrace();
				}
				initDataList();
				adapter = new FootListAdapter(localDataSource, false);
				lv_guides.setAdapter(adapter);
				adapter.notifyDataSetChanged();
		    	mInfoDialog.dismiss();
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
    
    @Override
    protected void onResume() {
		super.onResume();
		// The scroll view goes back to the top each time the activity resumes.
		scrollview.smoothScrollTo(0, 0);
		
	}
    
	/**
	 * The adapter is detached before the list is cleared, so the view never shows a list that
	 * shrank without notice. The same list object is refilled, and callers then create and bind a
	 * new adapter.
	 */
	private void initDataList(){
		// 断开适配器也可以清空数据
		if(lv_guides!=null)
			lv_guides.setAdapter(null);
		if(adapter!=null)
			adapter = null;
		localDataSource.clear();
		localDataSource.addAll(TraceCollection.getInstance().getAllTraceLine());
	}
	
	/**
	 * Follows the same detach-clear-refill pattern as initDataList, but also binds the new adapter
	 * here with dataType true, so rows without a cached cover are handed the cover URL.
	 */
	private void initNetworkData(){
		if(lv_guides2!=null)
			lv_guides2.setAdapter(null);
		if(networkAdapter!=null)
			networkAdapter = null;
		networkDataSource.clear();
		networkDataSource.addAll(TraceCollection.getInstance().getNetworkTraceLines());
		networkAdapter = new FootListAdapter(networkDataSource, true);
		lv_guides2.setAdapter(networkAdapter);
	}
	
	/**
     * 读取网络足迹信息
     */
    public void readNetworkFootline(){
    	// The network file counts as fresh when it was modified less than 18000000 ms (5 hours)
    	// ago. For example, a file written 3 hours ago gives 10800000, so the cached lines are
    	// shown. If the file is missing or 6 hours old, a load starts instead, and the network
    	// list stays empty until a type 1013 broadcast triggers initNetworkData.
    	boolean isLoad = true;
    	String path = DefinitionAdv.getNetworkFootPath();
    	File tmpFile =new File(path);
    	if(tmpFile.exists()){
    		long lDifferenceTime = System.currentTimeMillis() - tmpFile.lastModified();
    		// 本地缓存不超过5小时则直接使用
    		if(lDifferenceTime < 18000000L){
    			isLoad = false;
        	}
    	}
    	
    	if(isLoad){
    		TraceCollection.startLoadTrace();
    	}else{
    		initNetworkData();
    	}
    }

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The action string must match the sender's exactly, spelling included.
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/** 广播接收器 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1013 is handled; an intent without the extra defaults to 1 and is ignored.
			// The work is posted to the handler so that the list is rebuilt on the handler's
			// thread.
			if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
				int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
				switch (type) {

				case 1013:
					Message msg = handler.obtainMessage();
					msg.what = 1013;
					handler.sendMessage(msg);
					break;
				}
			}			
		}
	};
		
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skips rebuilding the list while the activity is closing.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1013:
				initNetworkData();
				break;
			}
		}
	};
	

	/**
	 * 将秒数格式化为时长文本
	 * @param iDuration
	 * @return
	 */

	public String FormatDuration_foot(int iDuration)
	{
		// Durations of an hour or more are shown in hours, shorter ones in minutes; for example,
		// 59 s gives iMinute 0 and 59/6 = 9, so "0.9" with the minute unit.
		String strDuration = "";
		// The digit after the dot is tenths of the unit: 3725 s (1 h, 2 min, 5 s) gives "1.0" plus
		// the hour unit, 90 s gives "1.5" plus the minute unit.
		int iHour = iDuration/3600;
		int iMinute = (iDuration % 3600)/60;
		int iSecond = iDuration % 60;
		
		if (iHour > 0)
		{
			strDuration = iHour +"."+ iMinute / 6+ getResources().getString(R.string.hour);
		}
		else
		{
			strDuration = iMinute +"."+iSecond / 6+getResources().getString(R.string.minute);
		}

		return strDuration;
	}
	
	public String FormatDistance(float fDistance)
	{
		String strDist = "";
		// "0.##" prints at most two decimals and drops trailing zeros. For example, 1234.5 becomes
		// 1.2345 and prints as "1.23" with the km unit, and 850 prints as "850" with the other
		// unit. Because the check comes before rounding, 999.999 stays in the lower unit and
		// prints as "1000".
		DecimalFormat tmpFormat = new DecimalFormat("0.##");
		
		float fResult = fDistance;

		if (fDistance >= 1000.0f)
		{
			fResult = fResult /1000.0f;
			strDist = tmpFormat.format(fResult)+ getResources().getString(R.string.spot_dist_km);
		}
		else
		{
			strDist = tmpFormat.format(fResult) + getResources().getString(R.string.spot_dist_mi);
		}

		return strDist;
	}
	
	/**
	 * Asks the user to turn on location. OK opens the system location settings with request code
	 * 102, and the dialog is only shown if the activity is not finishing.
	 */
	private void foropengps() {
    	//提示开启GPS定位并跳转到设置页
        dismissInfoDialog();         
      	mInfoDialog = new CustomAlertDialog(ShowFootListV2_bak.this);
		String t1 = getResources().getString(R.string.togetgps);
		GenUtil.print(TAG, "t1 "+ t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.btn_cancel);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
            	new Thread(new Runnable() {
        			public void run() {
        				startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
        						102);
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
		if (!ShowFootListV2_bak.this.isFinishing()) {
			mInfoDialog.show();
		}
	}
    
	
	/**
	 * Stored as the row view's tag so that recycled rows reuse their subviews instead of looking
	 * them up again.
	 */
	private class ViewHolder {
		private RoundedImageView mimageView;
		private TextView tvTitle, alltime, alldistance, systime, footplacename;
		private ImageView ivUser_icon;
		private RelativeLayout rl_image;

	}

	/**
	 * dataType true marks network lines, whose rows are given the cover URL when no cached cover
	 * bitmap is found.
	 */
	public class FootListAdapter extends BaseAdapter {
		final List<TraceLine> dataSource;
		final boolean dataType;
		public FootListAdapter(List<TraceLine> data, boolean type){
			dataSource = data;
			dataType = type;
		}
		@Override
		public int getCount() {
			// getCount returns 0 for a null list, getItem returns null for any position outside
			// the list, and getItemId is the position itself.
			return dataSource==null? 0 : dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return (dataSource != null && position >= 0 && position < dataSource.size()) ? dataSource.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The screen width and the height from dRatio are the target size for decoding the
			// cached cover bitmap.
			int width = DefinitionAdv.getScreenWidth();
			int height = (int)(width/DefinitionAdv.dRatio);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShowFootListV2_bak.this).inflate(
						R.layout.showfootlistitemv2, null);
				holder.mimageView = (RoundedImageView) convertView.findViewById(R.id.iv_ico);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_spot_tile);
				holder.alltime = (TextView) convertView.findViewById(R.id.tv_spot_time);
				holder.alldistance = (TextView) convertView.findViewById(R.id.tv_spot_distance);
				holder.systime = (TextView) convertView.findViewById(R.id.systime);
				holder.footplacename = (TextView) convertView.findViewById(R.id.footplacename);
				holder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
				holder.ivUser_icon = (ImageView)convertView.findViewById(R.id.user_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView
						.getTag();
			}
			TraceLine line = dataSource.get(position); //获取trackline对象
			String picpath = line.getFrontCoverName();
			Bitmap bmp = null;
			// The cached bitmap is looked up by cover name first. Without one, the default picture
			// is shown, and for network rows setUrl also receives the URL, the name and that
			// default.
			if(picpath != null){
				bmp = ImageDownLoader.getShareImageDownLoader()
						.showCacheFromBigBitmap(picpath, width, height);
			}
			if (bmp != null) {

				holder.mimageView.setImageBitmap(bmp);
			} else {
				holder.mimageView.setImageDrawable(getResources().getDrawable(R.drawable.defaultpicture)); 
				if(dataType){
					holder.mimageView.setUrl(line.getFrontCoverUrl(), line.getFrontCoverName(), R.drawable.defaultpicture);
				}
			
			}
			holder.tvTitle.setText(line.getLineTitle());
			holder.ivUser_icon.setImageBitmap(autherBmp);
			String times = DateUtil.gettimetake(line.getTimer());
			holder.systime.setText(times);//获得时间
			String dis = FormatDistance(line.getSumDist());
			// getSumTimer is divided by 1000, so it is treated as milliseconds: 5400000 becomes
			// 5400 s, which gives 1 hour and 30 minutes, 30/6 = 5, so "1.5" with the hour unit.
			String hmm = FormatDuration_foot((int)(line.getSumTimer() / 1000));
			
			holder.alltime.setText(hmm);
			holder.alldistance.setText(dis);
			Log.e("test", "   "+line.getLineTitle()+" line.getSumDist() "+line.getSumDist()+" line.getSumTimer() "+line.getSumTimer());
			//设置地区名
			holder.footplacename.setText(DefinitionAdv.sScenicName);
			return convertView;
		}
	}
}
