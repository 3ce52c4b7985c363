/*
 * Feeds a ListView from a list of IconIndex entries, with one inflated row per entry showing its
 * icon resource and its name.
 */
package com.alnora.tiananmen.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.utils.IconIndex;

import java.util.ArrayList;

/**
 * Rows of the guide map's "more" menu: each entry's icon and title, in list order.
 */
public class ListViewAdapter_iconlist extends BaseAdapter {

	private Context context;
	private ArrayList<IconIndex> list;

	public ListViewAdapter_iconlist(Context context, ArrayList<IconIndex> list) {
		this.context = context;
		// The list is kept by reference, so later changes to it show once the list view redraws.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled row is offered, with attachToRoot false
			// because the ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.iconlist_item, parent, false);
		}
		IconIndex item = list.get(position);
		((ImageView) convertView.findViewById(R.id.iconlist_icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.iconlist_text)).setText(item.getName());
		return convertView;
	}
}
