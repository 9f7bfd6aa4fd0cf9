/*
 * Adapts a list of accident maps to item_cksk rows, reusing the row view the list hands back when
 * there is one. Each row shows the code name and creation date on one line and the content on the
 * next.
 */
package com.torvinex.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * ckskActivity's list: one row per accident.
 */
class sgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> list;

	public sgAdapter(List<Map<String, String>> list, ckskActivity context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cksk, null);
		}
		Map<String, String> map = list.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.item_cksk_m);
		// A missing key prints as the text null, because map.get returns null and string
		// concatenation turns it into that word.
		tv.setText(map.get("accidentCodeName") + "  " + map.get("accidentCreatDate"));
		tv = (TextView) convertView.findViewById(R.id.item_cksk_content);
		tv.setText(map.get("content"));
		return convertView;
	}
}
