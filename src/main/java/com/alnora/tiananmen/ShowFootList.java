/*
 * Lists the saved footprint traces held by the TraceCollection singleton and lets the user open,
 * delete or add one. onResume copies the collection into dataList and its titles into spinnerList.
 * Both lists share the same order, so a list position picks a trace in each. A tap opens
 * ShowFootPrint for that position. A long press asks for confirmation, removes the line from its
 * TraceDay and deletes its folder, then rebuilds both lists. FootListAdapter builds each row from
 * the same two lists.
 */
package com.alnora.tiananmen;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.tiananmen.dialog.CustomAlertDialog;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceDay;
import com.alnora.tiananmen.trace.TraceLine;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShowFootList extends BaseActivity{

	private String TAG = ShowFootList.class.getSimpleName();
	ImageButton menu_back;
	
	private FootListAdapter adapter;
	RelativeLayout ifempty;
	/**
	 * Snapshot of the collection's ContentValues, one per trace line; this class reads the keys
	 * DayTitleTag, LineIndexTag and TextTitleTag from each entry.
	 */
	private List<ContentValues> dataList = new ArrayList<ContentValues>();

	/**
	 * Row titles, kept in the same order as dataList by initDataList; the adapter's count comes
	 * from this list.
	 */
	ArrayList <String> spinnerList = new ArrayList<String>();

	ListView lv_guides;
	Button foenext;
	
	Button showsample;

	/**
	 * One confirmation dialog is kept at a time; any existing one is dismissed before a new one is
	 * built.
	 */
	private CustomAlertDialog mInfoDialog;
	Dialog gpsAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefinitionAdv.forinit();
		DefinitionAdv.forauthorandsecence();
		
		setContentView(R.layout.showfootlist);
		ifempty=(RelativeLayout) findViewById(R.id.ifempty);
		
		menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity finishes first, then the exit animation is started for the
				// transition away from this screen.
				ShowFootList.this.finish();
				exitActivityAnimation();
			}
		});
		
		
		lv_guides = (ListView) findViewById(R.id.lv_guides);

		lv_guides.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                                // set data segment
                                Intent intent = new Intent(ShowFootList.this,ShowFootPrint.class);
                                Bundle bundle = new Bundle();
                                // The position is valid for spinnerList because the adapter's rows
                                // are built from that same list.
                                bundle.putInt("poi",position);
                                bundle.putString("linename", spinnerList.get(position));
                                intent.putExtras(bundle);
                                
                                ShowFootList.this.startActivity(intent);
                                startActivityAnimation();
			}
		});

		lv_guides.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the normal item click does not also
				// fire for the same touch.
				deleteFiles(position);
				startActivityAnimation();
				return true;
			}
		});
		
		foenext = (Button) findViewById(R.id.foenext);
		
		showsample = (Button) findViewById(R.id.showsample);
		
		foenext.setOnClickListener(new View.OnClickListener() {	
		@Override
			public void onClick(View v){	
				Intent intent = new Intent(ShowFootList.this,NewGuidMapActivity.class);
				ShowFootList.this.startActivity(intent);
				// This list is finished after starting the new guide screen, so going back from
				// there does not return here.
				ShowFootList.this.finish();
				startActivityAnimation();
			}
		});
		
		showsample.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用浏览器打开简单足迹图的页面
				Uri uri = Uri.parse(DefinitionAdv.simplefootshare); 
				// ACTION_VIEW with an http-style URI hands the page to whatever app handles it,
				// normally a browser.
				Intent it = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(it);
			}
		});
	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();

	}
	
	/**
	 * dataList is reloaded from the collection before the dialog opens, so position is resolved
	 * against current data when OK is pressed.
	 */
	private void deleteFiles(final int position) {
		
		
		dataList.clear();
		dataList.addAll(TraceCollection.getInstance().getContentValues());
		System.out.println("dataList.size()127:"+dataList.size());
		
		
		
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootList.this);
		String t1 = this.getResources().getString(R.string.del_item);
		GenUtil.print(TAG, "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		
		

		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The day title finds the TraceDay, and LineIndexTag picks the line inside that
				// day.
				ContentValues cv = dataList.get(position);
				
				String day = cv.getAsString("DayTitleTag");
				TraceDay mTraceDay = TraceCollection.getInstance().getTraceInfoForDay(day);
				
				int index=cv.getAsInteger("LineIndexTag");
				
				System.out.println("删除的某一天的足迹："+index);
				
				//数据库中删除   && 文件删除
				
				String path=mTraceDay.deletedayline(index);  // 数据库中删除
				
				//文件删除
				try {
					// The path returned by deletedayline is appended to the footstep root to name
					// the folder; any exception is only printed, so the list still refreshes.
					FileUtil.delFolder(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH+
							path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Both lists are rebuilt before notifyDataSetChanged, so the adapter's count and
				// its rows agree.
				initDataList();
				adapter.notifyDataSetChanged();
				// When the last trace is removed, the list is hidden and the empty placeholder is
				// shown.
				if (dataList.size() == 0) {
					lv_guides.setVisibility(View.GONE);
					ifempty.setVisibility(View.VISIBLE);
				}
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
		
		// The check runs on every resume, so traces added or removed on other screens are picked
		// up. A new adapter is set only when the collection has entries.
		if (TraceCollection.getInstance().getContentValues().size() == 0) {
			lv_guides.setVisibility(View.GONE); // 刷新listview 是否有
			ifempty.setVisibility(View.VISIBLE);
		} else {
			lv_guides.setVisibility(View.VISIBLE);
			ifempty.setVisibility(View.GONE);
			initDataList();
			adapter = new FootListAdapter();
			lv_guides.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Clears both lists and refills them together, so spinnerList.get(i) is always the
	 * TextTitleTag of dataList.get(i).
	 */
	private void initDataList() {
		dataList.clear();
		spinnerList.clear();
		dataList.addAll(TraceCollection.getInstance().getContentValues());
		GenUtil.print(TAG, "dataList.size():" + dataList.size());
		for (int i = 0; i < dataList.size(); i++) {
			GenUtil.print(
					TAG,
					"getAsString(TraceCollection.TextTitleTag):"
							+ dataList.get(i).getAsString("TextTitleTag"));
			spinnerList.add(dataList.get(i).getAsString(
					"TextTitleTag"));
		}
	}

	
	// 将总的时间转为几时几分  ----> 轨迹具体信息
		public String FormatDuration_foot(int iDuration) {
			String strDuration;
			int iHour, iMinute, iSecond;
			iHour = iDuration / 3600;
			// The compound assignment leaves iDuration holding only the seconds within the current
			// hour, which the next line reduces to seconds within the minute.
			iMinute = (iDuration %= 3600) / 60;
			iSecond = iDuration % 60;

			// the digit after the dot is tenths of the unit: 1 h 5 min gives "1.0", 90 s "1.5"
			if (iHour > 0) {
				strDuration = iHour + "." + iMinute / 6
						+ this.getResources().getString(R.string.hour);
			} else {
				strDuration = iMinute + "." + iSecond / 6
						+ this.getResources().getString(R.string.minute);
			}
			return strDuration;
		}

		// 将长度（距离）转为米或公里
		public String FormatDistance(float fDistance) {
			String strDist;
			float fResult = fDistance;

			if (fResult >= 1000) {

				fResult /= 1000.0f;
				strDist = new DecimalFormat("0.##").format(fResult)
						+ this.getResources()
								.getString(R.string.spot_dist_km);
			} else {

				strDist = new DecimalFormat("0.##").format(fResult)
						+ this.getResources().getString(R.string.spot_dist_mi);
			}
			return strDist;
		}
		
		//利用系统gps设置界面
		 private void foropengps() {
		  
		  dismissInfoDialog();
		        mInfoDialog = new CustomAlertDialog(this);

		        String t1 = this.getResources().getString(
		                R.string.togetgps);
		        GenUtil.print(TAG, "t1 " + t1);
		        mInfoDialog.setIcon(R.drawable.icon);
		        mInfoDialog.setMessage(t1);
		        mInfoDialog.setPositiveName(R.string.btn_ok);
		        mInfoDialog.setNegativeName(R.string.btn_cancel);
		        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                new Thread(new Runnable() { // 开启一个线程
		                    @Override
		                    public void run() {
		                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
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
		        // The dialog is shown only while the activity is not finishing.
		        if (!isFinishing())
		            mInfoDialog.show();
		 }
		

	
	/**
	 * Row count and titles come from spinnerList; each row's details come from dataList at the
	 * same position.
	 */
	class FootListAdapter extends BaseAdapter {

		public FootListAdapter() {
		}

		@Override
		public int getCount() {
			return null == spinnerList ? 0 : spinnerList.size();
		}

		@Override
		public Object getItem(int position) {
			// A position outside the list gives null instead of throwing.
			return null == spinnerList || position < 0
					|| position >= spinnerList.size() ? null : spinnerList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// The row layout is inflated only when no recycled view is given. Its child views are
			// then cached in a ViewHolder stored as the tag, so recycled rows skip the lookups.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShowFootList.this).inflate(
						R.layout.showfootlistitem, null);

				holder.mimageView = (ImageView) convertView.findViewById(R.id.iv_ico);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_spot_tile);
				holder.alltime = (TextView) convertView
						.findViewById(R.id.tv_spot_time);
				holder.alldistance = (TextView) convertView
						.findViewById(R.id.tv_spot_distance);
				holder.systime = (TextView) convertView
						.findViewById(R.id.systime);
				holder.footplacename=(TextView) convertView
						.findViewById(R.id.footplacename);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText(spinnerList.get(position));
			
			
			// 加载该轨迹保存的地图截图作为缩略图
			ContentValues cv = dataList.get(position);
			
			String day = cv.getAsString("DayTitleTag");
			TraceDay mTraceDay = TraceCollection.getInstance().getTraceInfoForDay(day);
			
			int index=cv.getAsInteger("LineIndexTag");
			
			System.out.println("删除的某一天的足迹："+index);
			
			String path=mTraceDay.getpath(index);
			GenUtil.print(TAG, "path:"+path);
			// The thumbnail path is looked up inside the trace's folder. A null path, a missing
			// file or a null bitmap all fall back to the default picture.
			String picpath = FileHandler.getImagePathFromSD(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH+path+"/");

			ImageDownLoader mImageDownLoader = ImageDownLoader
					.getShareImageDownLoader();
			if (picpath != null) {
				
				File mfile = new File(picpath);
				if (mfile.exists()){
					// Loads the image at DefinitionAdv.iConSize; a null result leads to the
					// default picture.
					Bitmap bmp = mImageDownLoader.showCacheFromBigBitmap(
							picpath, DefinitionAdv.iConSize);
					if (bmp != null) {
						holder.mimageView.setImageBitmap(bmp);
					} else {
						holder.mimageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.defaultpicture));
					}
				}
				else{
					holder.mimageView.setImageDrawable(getResources().getDrawable(R.drawable.defaultpicture));
				}
				
			} else {
				holder.mimageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.defaultpicture));
			}
			
			TraceLine mTraceLine = mTraceDay.getTraceLine(index);
			// The date line is formatted by DateUtil from the trace line's stored day time.
			String times = DateUtil.gettimetake(mTraceLine.getdaytime());
			holder.systime.setText(times);

			
			String dis = FormatDistance(mTraceLine.getSumDist());
			// The total timer is divided by 1000 before formatting, so 5,400,000 becomes 5400
			// seconds and shows "1.5" hours.
			String hmm = FormatDuration_foot((int)(mTraceLine.getSumTimer()/1000));

			holder.alltime.setText(hmm);
			holder.alldistance.setText(dis);
			// Every row shows the same place name, taken from DefinitionAdv.sScenicName.
			holder.footplacename.setText(DefinitionAdv.sScenicName);
			
			
			return convertView;

		}
	}
	

	/**
	 * Cached child views of one row layout, kept in the row's tag so getView can reuse them.
	 */
	private class ViewHolder {
		private ImageView mimageView;
		private TextView conttitle;
		private TextView alldistance;
		private TextView tvTitle;
		private TextView alltime;
		private TextView systime;
		private TextView footplacename;
	}
	
	
}
