/*
 * Adapts the shared MainResourceInfo singleton to a CusGridView. The count, items and titles are
 * read from the singleton on every call, so a change to its list shows on the next redraw. The
 * grid is kept so its column width can make cells square.
 */
package com.alnora.tiananmen.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnora.tiananmen.ForJson.MainResourceInfo;
import com.alnora.tiananmen.R;

/**
 * The home grid: one cell with its title per entry of the main index (MainResourceInfo.mDataTag).
 */
public class ScenicMainAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final CusGridView mGrid;

	public ScenicMainAdapter(Context context, CusGridView grid) {
		mInflater = LayoutInflater.from(context);
		mGrid = grid;
	}

	@Override
	public int getCount() {
		return MainResourceInfo.getInstance().getmDataTagSize();
	}

	@Override
	public Object getItem(int position) {
		return MainResourceInfo.getInstance().mDataTag.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast to TextView, so the inflated layout's root must be a TextView.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = (TextView) mInflater.inflate(R.layout.scenic_main_item, parent, false);
		}
		cell.setText(MainResourceInfo.getInstance().mDataTag.get(position).getTitle());
		// square cells once the grid knows its column width
		int width = mGrid.getColumnWidth();
		// The column width is 0 before the first layout, so cells made then keep their natural
		// height.
		if (width > 0) {
			cell.setMinHeight(width);
		}
		return cell;
	}
}
