/*
 * Shows a list of strings, one per row, with the text passed through TextViewUtil.StringFilter and
 * given a 45dp height and a 10px left margin. The inflater and the display metrics both come from
 * Database.currentActivity, so that static must be set when the adapter is built and when rows
 * bind. The from value fixed at construction decides the row image: 0 shows it, 1 removes it from
 * layout, and any other value leaves the layout's default.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater mInflater = null;

	private int biaoshi;
	private int from;
 
	/**
	 * The inflater is taken from the current activity at construction; no Context is passed in.
	 */
	public SearchAdapter(List<String> list, int from) {
		this.list = list;
		mInflater = (LayoutInflater) Database.currentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Image visibility is set only when a row is inflated, which is enough because from never
		// changes after construction.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.type_list_item, null);
			holder.type_name = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.type_name);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.string.the_zambia);
			holder.imageView = (ImageView) convertView
					.findViewById(R.string.download_progress);
			switch (from) {
				case 0:
					holder.imageView.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.imageView.setVisibility(View.GONE);
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("adapter", "" + position);
		
		// New params are built on every bind, and setMargins takes pixels. The height is converted
		// from 45dp, e.g. 90px at density 2, and the params are applied again so the view picks up
		// the height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 0, 0);
		holder.type_name.setLayoutParams(params);
		params.height = Math.round(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0f,
						Database.currentActivity.getResources()
								.getDisplayMetrics()));
		holder.type_name.setLayoutParams(params);
		holder.type_name
				.setText(TextViewUtil.StringFilter(list.get(position)));

		return convertView;
	}

	public void setbiaoshi(int biaoshi) {
		this.biaoshi = biaoshi;
	}

	/**
	 * Static, so holders carry no reference to the adapter; each one is stored as the row view's
	 * tag.
	 */
	public static class ViewHolder { // 自定义控件集合

		public RelativeLayout layout;
		public TextView type_name;
		public ImageView imageView;
	}
}
