/*
 * Binds a list of SpotPlace entries to rows that show a spot's name and its icon in a
 * RoundedImageView. getView inflates view_topspot for each non-null entry. When the icon file
 * exists on disk, it reads the bitmap through the shared ImageDownLoader; otherwise it shows a
 * bundled default picture sized from DefinitionAdv. Every bind also scrolls the given ScrollView,
 * when one was passed, back to its top.
 */
package com.alnora.tiananmen.newmainactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.image.RoundedImageView;

import java.io.File;
import java.util.List;

public class SpotAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is stored, so getCount and getView see any later changes to it, and
	 * getSpotPlaces hands back that same list.
	 */
	private List<SpotPlace> topPlaces;
	private ImageDownLoader mImageDownLoader;
	/**
	 * May be null; getView then skips the scroll reset.
	 */
	private ScrollView scrollView;
	
	public SpotAdapter(List<SpotPlace> topPlaces, ScrollView scrollView) {
		super();
		this.topPlaces = topPlaces;
		this.mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		this.scrollView = scrollView;
	}

	public List<SpotPlace> getSpotPlaces() {
		return this.topPlaces;
	}

	@Override
	public int getCount() {
		return topPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return topPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow positions rather than entries.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		SpotPlace spotPlace = topPlaces.get(position);
		ViewHolder holder = null;
		// rows are always inflated anew rather than recycled
		if (spotPlace != null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_topspot, null);
			holder.roundedImageView = (RoundedImageView)convertView.findViewById(R.id.roundedImageView);
			holder.textView = (TextView)convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.textView.setText(spotPlace.getName());  
		String path = spotPlace.getSpotIconPath();
		// The image view's tag records the icon path it was last bound to.
		holder.roundedImageView.setTag(path);
		
        File f = new File(path);
            
        
        // Only an existing file goes through the downloader's showCacheBitmap; a missing file
        // falls to the default picture below.
        if(f.exists()){
        	Bitmap bitmap = null;
            try{
	        	bitmap = mImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
	            if(bitmap != null){
	            	
	        		int iImgWidth = bitmap.getWidth();
	        		int iImgHeight = bitmap.getHeight();
	        		
	        		
	        		holder.roundedImageView.setImageWidth(DefinitionAdv.spotshowimgwidth);	
	        		// The height keeps the bitmap's aspect ratio at the fixed display width, using
	        		// integer division: if spotshowimgwidth were 200, a 400x300 bitmap gives 300 *
	        		// 200 / 400 = 150.
	        		holder.roundedImageView.setImageHeight((iImgHeight * DefinitionAdv.spotshowimgwidth)/(iImgWidth));         	            	
	        		holder.roundedImageView.setImageBitmap(bitmap) ;            
	            }
            }catch (OutOfMemoryError e) {
            	String log = "StaggeredAdapter 190 内存溢出 " + e.getMessage();
                MyApp.appendLogContext(log);
                e.printStackTrace();
            	// After an OutOfMemoryError the error is logged, a collection is requested, and
            	// the load is tried once more with the same sizing; a second failure is only
            	// logged and leaves the image unchanged.
            	System.gc();
                try {
					bitmap = mImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
                
	                if(bitmap != null){            	
	            		int iImgWidth = bitmap.getWidth();
	            		int iImgHeight = bitmap.getHeight();
	            		
	            		holder.roundedImageView.setImageWidth(DefinitionAdv.spotshowimgwidth);	
	            		holder.roundedImageView.setImageHeight((iImgHeight * DefinitionAdv.spotshowimgwidth)/(iImgWidth));         	            	
	            		holder.roundedImageView.setImageBitmap(bitmap);              
		            } 
                }catch (OutOfMemoryError outOfMemoryError) {
                	MyApp.appendLogContext("StaggeredAdapter " + "连续内存溢出 " + e.getMessage());              	
	            	System.gc();
                }
            } 
            
        }
        else{
             

     		holder.roundedImageView.setImageWidth(DefinitionAdv.spotshowimgwidth);	
     		holder.roundedImageView.setImageHeight(DefinitionAdv.spotshowimgHeight);         	            	
     		
     		Bitmap bitmap =BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.defaultpicture);
            // The decoded default picture is put into the downloader's memory cache under this
            // row's icon path.
            mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
     		holder.roundedImageView.setImageBitmap(bitmap) ;            
        }
     
     
        
		if (scrollView != null) {
			// Runs on every getView call, so each bound row sends the enclosing ScrollView back to
			// the top.
			scrollView.scrollTo(0, 0);
		}
		return convertView;
	}
	
	public class ViewHolder {
		public RoundedImageView roundedImageView;
		public TextView textView;
	}

}
