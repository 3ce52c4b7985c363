/*
 * Supplies the tour line spinner's rows from a list of route names plus one trailing row for no
 * tour line, using the platform's stock spinner layouts for both the closed view and the
 * drop-down.
 */
package com.alnora.tiananmen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The guide map's tour line spinner: one row per route name, then a last row for no tour line
 * (the position equal to the number of routes, which the spinner saves as -1).
 */
public class ItemAdapter extends BaseAdapter {

	private Context context;
	private List<String> names;

	public ItemAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		// One extra row: with 3 routes the count is 4, and position 3 is the no-tour-line row.
		return names.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == names.size()) {
			return context.getString(R.string.no_tab_tour_line_item);
		}
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so the trailing row's id equals names.size().
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View row(int layout, int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both stock layouts carry android.R.id.text1, which
		// the next line fills.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getItem(position));
		return convertView;
	}
}
