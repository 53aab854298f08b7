/*
 * Shows a list of category maps, one row per entry with its name, and highlights the row whose
 * index was last passed to setbiaoshi. getView paints that row with a solid colour and every other
 * row with a selector drawable. The inflater and colour resources come from
 * Database.currentActivity, so it must be set before construction and while rows are bound. The
 * from value given at construction decides whether new rows show their image.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private int from;

	/**
	 * Defaults to 0, so the first row is highlighted until setbiaoshi is called.
	 */
	private int selectedIndex;

	public TypeAdapter(ArrayList<LinkedHashTreeMap<String, Object>> list, int from) {
		this.list = list;
		mInflater = (LayoutInflater) Database.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.from = from;
	}

	@Override
	public int getCount() {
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

	public static class ViewHolder {
		public ImageView imageView;
		public RelativeLayout layout;
		public TextView type_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.type_list_item, null);
			holder.type_name = (TextView) convertView.findViewById(com.mx.mellevex.R.id.type_name);
			holder.layout = (RelativeLayout) convertView.findViewById(R.string.the_zambia);
			holder.imageView = (ImageView) convertView.findViewById(R.string.download_progress);

			// Checked only when a row is inflated: 0 makes the image visible, and any other value
			// leaves the layout's own visibility.
			if (from == 0) {
				holder.imageView.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set a background on every bind, so a recycled row never keeps an old
		// highlight.
		if (selectedIndex == position) {
			holder.layout.setBackgroundColor(Database.currentActivity.getResources().getColor(R.color.light_gray2));
		} else {
			holder.layout.setBackgroundResource(R.drawable.my_list_selector_orange);
		}
		Log.i("adapter", "" + position);

		// Every entry needs a non-null name, because toString on a missing value throws
		// NullPointerException.
		holder.type_name.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));

		return convertView;
	}

	/**
	 * Takes effect on the next getView calls; this method does not refresh the list itself.
	 */
	public void setbiaoshi(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
