/*
 * Pages through a list of image names, and the adapter builds an ImageView for each page only when
 * that page is needed. A page loads its local file (imgDir + name) when the file exists.
 * Otherwise, with a non-empty imgRoot, a background thread downloads imgRoot + name to that file
 * and the UI thread then shows it. Failing both, the page shows the default picture. The counter
 * text follows the selected page.
 */
package com.alnora.tiananmen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.image.ImageDownLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen album: the images named in cur_list, one page each, opened at cur_index. A name is
 * a file below the folder cur_imgdir; one missing there is fetched from cur_imgroot + name (when
 * cur_imgroot is not empty) and kept in the folder.
 */
public class AlbumView extends Activity {

	/**
	 * Starts empty so that the adapter and the counter work when the extras carry no list.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	private String imgDir = "";
	private String imgRoot = "";

	private ViewPager pager;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_view);
		Bundle extras = getIntent().getExtras();
		int index = 0;
		if (extras != null) {
			index = extras.getInt("cur_index", 0);
			imgDir = extras.getString("cur_imgdir", "");
			imgRoot = extras.getString("cur_imgroot", "");
			if (extras.getStringArrayList("cur_list") != null) {
				imageList = extras.getStringArrayList("cur_list");
			}
		}
		indexText = (TextView) findViewById(R.id.album_index);
		pager = (ViewPager) findViewById(R.id.album_pager);
		pager.setAdapter(new AlbumAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An out-of-range start index falls back to the first page; for example, index 5 with 3
		// images opens at 1/3.
		if (index < 0 || index >= imageList.size()) {
			index = 0;
		}
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// Shows a 1-based position, so page 0 of 4 reads 1/4; it is blank when there are no
		// images.
		indexText.setText(imageList.isEmpty() ? "" : (position + 1) + "/" + imageList.size());
	}

	private String localPath(int position) {
		// Plain string concatenation, so imgDir must end with a separator.
		return imgDir + imageList.get(position);
	}

	private void show(ImageView view, String path) {
		Bitmap bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
		// A file that cannot be decoded still gets the default picture.
		if (bmp != null) {
			view.setImageBitmap(bmp);
		} else {
			view.setImageResource(R.drawable.defaultpicture);
		}
	}

	// fetches the image into its local file on another thread, then shows it
	private void fetch(final ImageView view, final String url, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download runs off the UI thread; only its success flag is handed on.
				final boolean ok = FileUtil.downloadFile(url, path);
				// Views are touched only on the UI thread, so the result is posted back there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							show(view, path);
						} else {
							view.setImageResource(R.drawable.defaultpicture);
						}
					}
				});
			}
		}).start();
	}
	private class AlbumAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returned.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(AlbumView.this);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String path = localPath(position);
			if (new File(path).isFile()) {
				show(view, path);
			} else if (imgRoot.length() > 0) {
				// The remote address is imgRoot plus the bare name, while the local copy goes
				// under imgDir.
				fetch(view, imgRoot + imageList.get(position), path);
			} else {
				view.setImageResource(R.drawable.defaultpicture);
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
