/*
 * Shows local image files full-screen, one ViewPager page each, with a "position / count" counter.
 * The adapter decodes each page's bitmap through the shared ImageDownLoader when the page is
 * created. The pager removes a page's view when the page is destroyed. The counter is set once
 * after the first jump and then on every page change.
 */
package com.alnora.tiananmen;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.tiananmen.image.ImageDownLoader;

import java.util.ArrayList;

/**
 * Full-screen images from local files: extras "cur_list" (absolute paths) and "cur_index" (the
 * one shown first), with the number of the image shown.
 */
public class AlbumViewSmart extends BaseActivity {

	private ArrayList<String> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumviewsmart);
		mList = getIntent().getStringArrayListExtra("cur_list");
		// A missing list becomes an empty one, so the pager has no pages and the counter stays
		// blank.
		if (mList == null) {
			mList = new ArrayList<String>();
		}
		final TextView index = (TextView) findViewById(R.id.tv_album_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_album);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(AlbumViewSmart.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A null bitmap leaves the page empty rather than showing a placeholder.
				image.setImageBitmap(ImageDownLoader.getShareImageDownLoader().showCacheBitmap(mList.get(position)));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index.setText((position + 1) + " / " + mList.size());
			}
		});
		int current = getIntent().getIntExtra("cur_index", 0);
		// Jumps without animation. ViewPager clamps an out-of-range index, so reading
		// getCurrentItem back gives the page actually shown.
		pager.setCurrentItem(current, false);
		index.setText(mList.isEmpty() ? "" : (pager.getCurrentItem() + 1) + " / " + mList.size());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so that the exit transition replaces the default one.
		exitActivityAnimation();
	}
}
