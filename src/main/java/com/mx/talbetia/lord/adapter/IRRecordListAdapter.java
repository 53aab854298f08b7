/*
 * Shows one record per row from a list of string-keyed maps, reading the type, count and addtime
 * keys into three cached text views. A row is inflated once and then reused through its ViewHolder
 * tag.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.weltatix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IRRecordListAdapter extends BaseAdapter {

	private Context context;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;

	public IRRecordListAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
		super();
		this.context = context;
		this.list= list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list yields zero rows.
	 */
	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_rechargerecord_item,null);
			holder.the_type = (TextView) convertView.findViewById(R.string.the_winner_numb);
			holder.the_price = (TextView) convertView.findViewById(R.string.temporarily_no_data2);
			holder.the_time = (TextView) convertView.findViewById(R.string.havenot_gold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each text is set only when its field is present and non-empty. A recycled row whose new
		// record lacks a field keeps the old text in that view.
		if (list != null && !list.equals("") && list.get(position).get("type") != null && !list.get(position).get("type").equals("")) {
			String desc = list.get(position).get("type").toString();
			holder.the_type.setText(TextViewUtil.StringFilter(desc));
		}

		// Only a positive count is shown, formatted to two decimals after the resource prefix, so
		// "12.5" shows as "…12.50". A non-numeric count makes Float.parseFloat throw
		// NumberFormatException.
		if (list != null && !list.equals("") &&
				(list.get(position).get("count") != null && !list.get(position).get("count").equals(""))
				&& list.get(position).get("count").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("count").toString()) > 0) {
			float count = Float.parseFloat(list.get(position).get("count").toString());
			holder.the_price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(count));
		}

		if (list != null && !list.equals("") && (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals(""))) {
			holder.the_time.setText(list.get(position).get("addtime").toString());
		}

		return convertView;
	}

	/**
	 * Cached in the row's tag by getView, so findViewById runs only when a row is inflated.
	 */
	public class ViewHolder {
		public TextView the_price, the_type, the_time;
		
	}

}
