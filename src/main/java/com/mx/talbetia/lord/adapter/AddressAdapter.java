/*
 * Binds a list of string maps, each holding receiver, phone, address and id, to address rows. The
 * adapter works in one of two modes. Without an id, each row shows an edit area that opens
 * AddressEditActivity for that row. With an id, each row shows a checkbox instead, and the row
 * whose "id" equals the given id is checked. The static Database.ADDRESS_MAP2 is shared and
 * rewritten in three places: with placeholder resource strings whenever getCount sees a null or
 * empty list, with the checked row's fields each time that row is bound, and with the tapped row's
 * fields when a checkbox changes.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.AddressEditActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Selection mode switch: null means edit mode, otherwise the row whose "id" entry equals this
	 * value is shown checked.
	 */
	private String id;
	
	public AddressAdapter(Context context,ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	/**
	 * Using this constructor with a non-null id puts every row into checkbox mode.
	 */
	public AddressAdapter(Context context,ArrayList<LinkedHashTreeMap<String, String>> list,String id) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.id = id;
	}
	
	/**
	 * Besides the count, this resets ADDRESS_MAP2 to placeholder texts with an empty aid whenever
	 * the list is null or empty, so readers of the map then see no address from an earlier list.
	 */
	@Override
	public int getCount() {
		if(list != null){
			if(list.size() == 0){
				Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
				Database.ADDRESS_MAP2.put("address", context.getResources().getString(R.id.goods_image2));
				Database.ADDRESS_MAP2.put("aid", "");
				Database.ADDRESS_MAP2.put("phone", context.getResources().getString(R.id.purchase_PullToRefreshView));
				Database.ADDRESS_MAP2.put("receiver", context.getResources().getString(R.id.home_purchase));
			}
			return list.size();
		}else{
			Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
			Database.ADDRESS_MAP2.put("address", context.getResources().getString(R.id.goods_image2));
			Database.ADDRESS_MAP2.put("aid", "");
			Database.ADDRESS_MAP2.put("phone", context.getResources().getString(R.id.purchase_PullToRefreshView));
			Database.ADDRESS_MAP2.put("receiver", context.getResources().getString(R.id.home_purchase));
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Throws on a null list, but getCount returns 0 then, so no position is requested.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adress_listview_item, null);
			holder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.googleplus);
			holder.phone = (TextView) convertView.findViewById(cn.sharesdk.R.string.bluetooth);
			holder.address = (TextView) convertView.findViewById(cn.sharesdk.R.string.tumblr);
			holder.edit_address = (RelativeLayout) convertView.findViewById(cn.sharesdk.R.string.pocket);
			holder.box = (CheckBox) convertView.findViewById(cn.sharesdk.R.string.whatsapp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so edit mode is restored first, and the old listener is removed
		// before setChecked so that setting the state of a reused row does not fire a previous
		// row's listener.
		holder.box.setVisibility(View.GONE);
		holder.edit_address.setVisibility(View.VISIBLE);
		holder.box.setOnCheckedChangeListener(null);
		if(id != null){
			holder.box.setVisibility(View.VISIBLE);
			holder.edit_address.setVisibility(View.GONE);
			// A row without an "id" entry never equals the selection, so it stays unchecked.
			if(list != null && id.equals(list.get(position).get("id"))){
				holder.box.setChecked(true);
			}else{
				holder.box.setChecked(false);
			}
		}
		// The checked row publishes its fields into ADDRESS_MAP2 every time it is bound, and
		// becomes unclickable so it cannot be unchecked by a tap.
		if(holder.box.isChecked()){
			if(list != null){
				holder.box.setClickable(false);
				Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
				Database.ADDRESS_MAP2.put("address", list.get(position).get("address"));
				Database.ADDRESS_MAP2.put("aid", list.get(position).get("id"));
				Database.ADDRESS_MAP2.put("phone", list.get(position).get("phone"));
				Database.ADDRESS_MAP2.put("receiver", list.get(position).get("receiver"));
			}
		}else{
			holder.box.setClickable(true);
		}
		// Fires on checking and unchecking alike: it asks Database.currentActivity to finish, then
		// stores the tapped row's fields as the selection, so any tap selects that row.
		holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Database.currentActivity.finish();
				if(list != null){
					Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
					Database.ADDRESS_MAP2.put("address", list.get(position).get("address"));
					Database.ADDRESS_MAP2.put("aid", list.get(position).get("id"));
					Database.ADDRESS_MAP2.put("phone", list.get(position).get("phone"));
					Database.ADDRESS_MAP2.put("receiver", list.get(position).get("receiver"));
				}
			}
		});
		if(list != null){
			// Receiver and phone pass through StringFilter, while the address is shown as stored.
			holder.name.setText(TextViewUtil.StringFilter(list.get(position).get("receiver")));
			holder.phone.setText(TextViewUtil.StringFilter(list.get(position).get("phone")));
			holder.address.setText(list.get(position).get("address"));
		}
		// Final copy of the view so the anonymous listener below can capture it.
		final RelativeLayout edit_address2 = holder.edit_address;
		holder.edit_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list != null){
					ServiceDialog.ButtonClickZoomInAnimation(edit_address2, 0.8f);
					Intent intent = new Intent(context,AddressEditActivity.class);
					intent.putExtra("from", 1);
					intent.putExtra("id", list.get(position).get("id"));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views in the row's tag so a reused row skips findViewById.
	 */
	public static class ViewHolder{
		public TextView name;		//收货人姓名
		public TextView phone;		//收货人手机号码
		public TextView address;		//收货人地址
		public RelativeLayout edit_address;		//修改地址
		public CheckBox box;
	}
}
