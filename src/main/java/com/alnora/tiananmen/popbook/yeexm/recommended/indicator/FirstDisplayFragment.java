/*
 * Shows a page of image tiles from a layout resource plus a set of local image paths and titles
 * handed in through its arguments. After the view is created, findImageView walks the view tree
 * depth-first and binds the entries in order, giving each UrlImageView a click listener for its
 * overall position. When judgeformain is set, a click follows the TopDataTag at that position,
 * either to a web page or to an activity named by the tag. Otherwise it opens the brief image
 * album, sometimes first through a dialog whose check box stores a wifiremind preference.
 * onSaveInstanceState writes back the argument keys so the page can be rebuilt from saved state.
 */
package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alnora.tiananmen.AlbumView;
import com.alnora.tiananmen.AlbumViewSmart;
import com.alnora.tiananmen.BriefActivity;
import com.alnora.tiananmen.ForJson.MainResourceInfo;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.ForJson.TopDataTag;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.dialog.CustomAlterDialogforcheck;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;

import java.util.ArrayList;

public class FirstDisplayFragment extends Fragment {
	
  /**
   * Argument and saved-state keys; getDataFromBundle only loads when both KEY_LAYOUT_RES and
   * KEY_LOCAL_PATHS are present.
   */
  public static final String KEY_LAYOUT_RES = "layout_res";
  
  public static final String KEY_LOCAL_PATHS = "key_local_paths";
  
  public static final String KEY_TITLE = "key_title";
  
  public static final String KEY_CLASS_NAME = "key_class_name";
  
  public static final String KEY_START_INDEX = "key_start_index";
  
  public static final String KEY_BOOLEAN="key_boolean";
  
  private int mLayoutRes;
  
  private String[] localPaths;
  
  private String[] titleArray;
  
  private String class_name;
  
  /**
   * Added to the per-page image index to give the overall position passed to each click listener.
   */
  private int startIndex;
  
  /**
   * Chooses the click behaviour: true follows TopDataTag entries from MainResourceInfo, false
   * opens the brief image album.
   */
  private boolean judgeformain=false;
  
  private View mParent;
  public Context con;
  public ArrayList<String> list;//装真正图片名称列表
  Activity mactivity;//此为activity本身，有别于 con，此为context类型
  private String TAG = "FirstDisplayFragment";
  private String strCurRootPath;   //当前文件路径
 
  public FirstDisplayFragment() {
  }
  
  private DownloadManager mgr = null;
  private long lastDownload = -1L;
  
  
  
  @Override
  public void onAttach(Activity activity) {
	super.onAttach(activity);
	mactivity=activity;// 此为activity本身，有别于 con，此为context类型
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without arguments, restore the values saved by onSaveInstanceState().
    if (!getDataFromBundle(getArguments())) {
      getDataFromBundle(savedInstanceState);
    }
    mParent = inflater.inflate(mLayoutRes, container, false);
    return mParent;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    dataIndex = 0;
    findImageView(mParent);
  }
  
  /**
   * Reset before each walk, so a recreated view is bound from the first entry again.
   */
  private int dataIndex = 0;
  /**
   * Children are visited in layout order, so the n-th bound image gets entry n. A UrlImageView
   * takes an entry only while dataIndex is below localPaths.length, so extra images stay unbound
   * and without a listener. The walk recurses only into views that are not UrlImageView.
   */
  private void findImageView(View view) {
    if (view instanceof UrlImageViewStyle) {
    	System.out.println("yyyyyyyyyyyyyyyyy1");
      UrlImageViewStyle img = (UrlImageViewStyle)view;
       img.setlocal(localPaths[dataIndex], titleArray[dataIndex]);
        dataIndex++;
    }
    if (view instanceof UrlImageView) {
    	System.out.println("yyyyyyyyyyyyyyyyy2");
      if (dataIndex<localPaths.length){
    	  UrlImageView img = (UrlImageView)view;
        // Position is page offset plus index: with startIndex 4, the third bound image (dataIndex
        // 2) reports position 6.
        img.setOnClickListener(new OnSmartImageClickListener(startIndex + dataIndex));
        img.setlocal(localPaths[dataIndex], titleArray[dataIndex]);
        dataIndex++;
    	  }
      }
     else if (view instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup)view;
      int size = vg.getChildCount();
      for (int i = 0; i < size; i++) {
        findImageView(vg.getChildAt(i));
      }
    }
  }
  public class OnSmartImageClickListener implements View.OnClickListener {
    private final int pos;

    public OnSmartImageClickListener(int pos) {
      this.pos = pos;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) 
             
    {
     if(judgeformain){	
         MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance(); 	
     	 TopDataTag mTopDataTag = mMainResourceInfo.getTopDataTag(pos);
     	 ArrayList<SpotPlace> listSpot = new ArrayList<SpotPlace>();


 		if (mTopDataTag.getUrltype().equals("web")) {

 				// 网址跳转
 				Uri uri = Uri.parse("http://" + mTopDataTag.getUrl());

 				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
 				startActivity(mIntent);
 				mactivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
 			
		}

		else if (mTopDataTag.getUrltype().equals("activity")) {
			int iIndex = 0;
			Intent mintent = new Intent();
			Bundle mbuBundle = new Bundle();
			if (mTopDataTag.isIntentdata()) {
				listSpot.clear();
				SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();

				listSpot = GlobalParam.getInstance().getSpotPlaces(GlobalParam.REGULAR_SPOTS);

				// There is no break, so the last spot whose name ends with the tag's parameter
				// wins; with no match iIndex stays 0 and the first regular spot is used.
				for (int i = 0; i < listSpot.size(); i++) {
					SpotPlace mSpotPlace = listSpot.get(i);
					if (mSpotPlace.getName().endsWith(mTopDataTag.getPara()))
						iIndex = i;

				}
						// The bundle describes the chosen regular spot, with forguid and forsearch
						// both false.
						mbuBundle.putInt("spinnerindex", GlobalParam.REGULAR_SPOTS);
						mbuBundle.putInt("listposi", iIndex);
						mbuBundle.putString("id", listSpot.get(iIndex).getFoldername());
						mbuBundle.putString("name", listSpot.get(iIndex).getName());
						mbuBundle.putInt("type", listSpot.get(iIndex).getType());
						mbuBundle.putBoolean("forguid", false);
						mbuBundle.putBoolean("forsearch", false);

						mintent.putExtras(mbuBundle);
					}
						
					// The tag's URL is a class name relative to the com.alnora.tiananmen package.
					mintent.setClassName(getActivity(), "com.alnora.tiananmen."
							+ mTopDataTag.getUrl());
					
					startActivity(mintent);
					// overridePendingTransition takes effect only when called right after
					// startActivity, so this order matters.
					mactivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
			
			
		
	}
   }
		
    else{
	    	SharedPreferences preferencedata = getActivity().getSharedPreferences(
	    			"first_pref", Context.MODE_PRIVATE);
	 	 
	 	    
            
        	// The dialog appears only when checkNetworkStatus returns 2 and the user has not set
        	// wifiremind; otherwise the album opens straight away.
        	if( MyApp.checkNetworkStatus(MyApp.getInstance())==2 
        			&&                 preferencedata.getBoolean("wifiremind", false)==false               ) {
				   
	         	wifidialog(pos);
	         	
	         }
         else{
	         forintent(pos);
            }
	   
    	}
	 }
    
  }


//按此按钮进入wifi dialog
 private CustomAlterDialogforcheck mInfoDialog; 
 private void wifidialog(final int poi){	
        // Any previous dialog is dismissed first, since mInfoDialog only keeps the latest one.
        dismissInfoDialog();
		mInfoDialog = new CustomAlterDialogforcheck(getActivity());
		String t1, t2;
		t1 = getResources().getString(R.string.wifi_disconnect_online_warning);
		t2 = getResources().getString(R.string.title_wifi_disconnect);//标题
		mInfoDialog.setTitle(t2);
		GenUtil.print(TAG, "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		
		mInfoDialog.setPositiveName(R.string.btn_ok);//确认
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);//取消
	
	    
	     // Each toggle of the check box commits wifiremind at once, so later clicks skip the
	     // dialog as soon as it is checked, and the cancel button is disabled while it stays
	     // checked.
	     mInfoDialog.setCheckClickListener(new View.OnClickListener() {

	     @Override
		 //时时动态改变SharedPreferences文件中的字段值     
	     public void onClick(View v) 
	    	{
			SharedPreferences preferencedata = MyApp.getInstance()
					.getSharedPreferences("first_pref", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = preferencedata.edit();

					// 选中时
			if (mInfoDialog.ischeck())// 提醒勾选时
			{    mInfoDialog.cancelclickable(false);
				editor.putBoolean("wifiremind", true);
			}

					// 不选时
			else {    mInfoDialog.cancelclickable(true);
					  editor.putBoolean("wifiremind", false);
			      }
		
			editor.commit();
	    	}
			
	      });
	     //wifi模式点击确定键;
	     
	     mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

		   @Override
		   public void onClick(View v) {
			// Confirming opens the album for the clicked position before the dialog closes.
			forintent(poi);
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
	
    private void dismissInfoDialog(){
    	if( mInfoDialog != null) {
    		mInfoDialog.dismiss();
    	}
    }


    
 	 /**
 	  * Uses local copies when every image listed in the brief plist exists on disk; otherwise it
 	  * hands the bare names plus the remote root to AlbumView for loading.
 	  */
 	 private void forintent(int pos) {
 		   Intent intent;
 		   Bundle localBundle = new Bundle();
		   localBundle.putInt("cur_index", pos);
		   //【重要】获取图片文件夹特定格式plist文件
 		   list=FileHandler.parseImages(DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE,DefinitionAdv.SUMMERPALACE_BRIEF_PATH + DefinitionAdv.THUMB_PATH);
		   if(BriefActivity.isFilesExist(DefinitionAdv.SUMMERPALACE_BRIEF_PATH,list)){
			   ArrayList<String> pathList=new ArrayList<String>();
			   
 			   for (int i=0;i<list.size();i++){
 				 // Names from the plist become full paths: an entry a.jpg becomes
 				 // SUMMERPALACE_BRIEF_PATH followed by a.jpg.
 				 pathList.add(DefinitionAdv.SUMMERPALACE_BRIEF_PATH+list.get(i));
 			   }
 			   localBundle.putStringArrayList("cur_list", pathList);
             intent = new Intent(getActivity(), AlbumViewSmart.class);
		   }
		   else{
			   // With no local copies and checkNetworkStatus returning 0, only a toast is shown
			   // and nothing is started.
			   if(MyApp.checkNetworkStatus()==0){
				   Toast.makeText(getActivity(), R.string.data_disconnect, Toast.LENGTH_LONG).show();
				   return ;
			   }
			localBundle.putString("cur_imgdir",DefinitionAdv.SUMMERPALACE_BRIEF_PATH);
			localBundle.putString("cur_imgroot",DefinitionAdv.BASE_URL+DefinitionAdv.SUMMERPALACE_BRIEF_NAME);
			localBundle.putStringArrayList("cur_list", list);
            intent = new Intent(getActivity(), AlbumView.class);
		   }
		   intent.putExtras(localBundle);
	       startActivity(intent);
	       mactivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
	} 
  
  /**
   * Returns false and leaves every field as it was unless both required keys are present; the
   * other keys are optional and read as null, 0 or false when missing.
   */
  private boolean getDataFromBundle(Bundle args) {
    boolean loaded = false;
    if (args != null && args.containsKey(KEY_LAYOUT_RES) && args.containsKey(KEY_LOCAL_PATHS)) {
      mLayoutRes = args.getInt(KEY_LAYOUT_RES, R.layout.fragment_list_item);
      localPaths=args.getStringArray(KEY_LOCAL_PATHS);
      titleArray=args.getStringArray(KEY_TITLE);
      class_name = args.getString(KEY_CLASS_NAME);
      startIndex = args.getInt(KEY_START_INDEX);
      judgeformain=args.getBoolean(KEY_BOOLEAN);
      loaded =true;
    }
    return loaded;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Writes the same keys getDataFromBundle reads, so a fragment recreated without arguments
    // restores them in onCreateView.
    outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
    outState.putStringArray(KEY_LOCAL_PATHS, localPaths);
    outState.putStringArray(KEY_TITLE,titleArray);
    outState.putString(KEY_CLASS_NAME, class_name);
    outState.putInt(KEY_START_INDEX, startIndex);
    outState.putBoolean(KEY_BOOLEAN, judgeformain);
    super.onSaveInstanceState(outState);  
}  
  
 

}
