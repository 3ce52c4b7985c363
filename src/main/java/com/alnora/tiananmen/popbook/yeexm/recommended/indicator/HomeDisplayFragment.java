/*
 * Shows a page of image tiles for one spot, binding local paths, download URLs and titles from its
 * arguments to the image views in layout order. Each bound UrlImageView gets both a download path
 * and a local path. A click opens AlbumView with the spot's image list, looked up from GlobalParam
 * by foldername. foldername comes from the constructor or from saved state, not from the
 * arguments.
 */
package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.tiananmen.AlbumView;
import com.alnora.tiananmen.DetailAlbumView;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.service.GlobalParam;

import java.util.ArrayList;

public class HomeDisplayFragment extends Fragment {
	
  public static final String KEY_LAYOUT_RES = "layout_res";
  
  public static final String KEY_LOCAL_PATHS = "key_local_paths";
  
  public static final String KEY_DOWN_PATHS = "key_down_paths";
  
  public static final String KEY_TITLE = "key_title";
  
  public static final String KEY_CLASS_NAME = "key_class_name";
  
  public static final String KEY_START_INDEX = "key_start_index";
  
  public static final String KEY_FOLDER_NAME = "key_folder_name";
  
  
  private int mLayoutRes;
  
  private String[] localPaths;
  
  /**
   * Download URLs are matched by index to localPaths; the entry at the same index supplies both.
   */
  private String[] downPaths;
  
  private String[] titleArray;
  
  private String class_name;
  
  private int startIndex;
  
  private View mParent;
  
  public Context con;
  
  private String TAG = "HomeDisplayFragment";
  private String strCurRootPath;//当前文件路径
 
  public HomeDisplayFragment() {
  }
  
  /**
   * Identifies the spot whose image list a click opens, and is also the folder name passed as
   * cur_name.
   */
  String foldername;
  
  /**
   * foldername is set here and kept in onSaveInstanceState, so a fragment recreated through the
   * no-argument constructor gets it back from the saved state.
   */
  public HomeDisplayFragment(String folder) {
	  this.foldername = folder;
  }
  
  private DownloadManager mgr = null;
  private long lastDownload = -1L;
  

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without arguments, restore the values saved by onSaveInstanceState().
    if (!getDataFromBundle(getArguments())) {
      getDataFromBundle(savedInstanceState);
    }
    if (savedInstanceState != null) {
      // The saved folder name wins over the constructor's value, which stays the default when the
      // key is absent.
      foldername = savedInstanceState.getString(KEY_FOLDER_NAME, foldername);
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
   * The walk is depth-first in child order, so the n-th bound image takes entry n. A UrlImageView
   * past the end of localPaths gets no data and no listener, and views that are UrlImageView are
   * not descended into.
   */
  private void findImageView(View view) {
    if (view instanceof UrlImageViewStyle) {
      UrlImageViewStyle img = (UrlImageViewStyle)view;
       img.setlocal(localPaths[dataIndex], titleArray[dataIndex]);

       dataIndex++;
    }
    if (view instanceof UrlImageView) {
      if (dataIndex<localPaths.length){
    	  UrlImageView img = (UrlImageView)view;
        // Overall position is startIndex plus the index on this page; for example, startIndex 8
        // and dataIndex 1 give 9.
        img.setOnClickListener(new OnSmartImageClickListener(startIndex + dataIndex));
        img.setUrl(downPaths[dataIndex],localPaths[dataIndex]);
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
    public void onClick(View v) {
      Intent intent;
      Bundle localBundle = new Bundle();
      localBundle.putInt("cur_index", pos);
      //【重要】获取图片文件夹特定格式plist文件
	  intent = new Intent(getActivity(), DetailAlbumView.class);
	  strCurRootPath = DefinitionAdv.SUMMERPALACE_SPOT_PATH + foldername + "/";	  	  
		SpotPlace spot = GlobalParam.getInstance().getSpotPlaceForId(foldername);
		// Without a spot for this folder name, the click does nothing.
		if(spot == null) return;
		ArrayList<String> list = spot.getSpotImageList();
		// AlbumView gets the local image directory, the remote root for the same images, the
		// folder name and the spot's image list.
		localBundle.putString("cur_imgdir", DefinitionAdv.SUMMERPALACE_PATH+ DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
        localBundle.putString("cur_imgroot", DefinitionAdv.BASE_URL+ DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
        localBundle.putString("cur_name", foldername);
        localBundle.putStringArrayList("cur_list", list);
	  intent = new Intent(getActivity(), AlbumView.class);
      intent.putExtras(localBundle);
      startActivity(intent);
    }
  }
  
  /**
   * Loads only when the layout and local paths keys are present. downPaths, titles, class name and
   * start index are optional and read as null or 0 when missing, and foldername is not read here.
   */
  private boolean getDataFromBundle(Bundle args) {
    boolean loaded = false;
    if (args != null && args.containsKey(KEY_LAYOUT_RES) && args.containsKey(KEY_LOCAL_PATHS)) {
      mLayoutRes = args.getInt(KEY_LAYOUT_RES, R.layout.fragment_list_item);
      downPaths=args.getStringArray(KEY_DOWN_PATHS);
      localPaths=args.getStringArray(KEY_LOCAL_PATHS);
      titleArray=args.getStringArray(KEY_TITLE);
      class_name = args.getString(KEY_CLASS_NAME);
      startIndex = args.getInt(KEY_START_INDEX);
      loaded =true;
    }
    return loaded;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Mirrors the keys read by getDataFromBundle, plus foldername, read back in onCreateView.
    outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
    outState.putStringArray(KEY_LOCAL_PATHS, localPaths);
    outState.putStringArray(KEY_DOWN_PATHS, downPaths);
    outState.putStringArray(KEY_TITLE,titleArray);
    outState.putString(KEY_CLASS_NAME, class_name);
    outState.putInt(KEY_START_INDEX, startIndex);
    outState.putString(KEY_FOLDER_NAME, foldername);
    super.onSaveInstanceState(outState);
  }
}
