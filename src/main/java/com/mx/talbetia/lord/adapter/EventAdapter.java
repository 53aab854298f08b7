package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.activity.EventActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.List;
import java.util.Map;

/**
 * The list of events: one row each with its picture, title and date. Tapping a row opens
 * EventActivity with the event's id.
 */
public class EventAdapter extends BaseAdapter {

	private Context context;
	private List<? extends Map<String, ?>> list;

	public EventAdapter(Context context, List<? extends Map<String, ?>> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
		}
		Map<String, ?> event = list.get(position);
		((TextView) convertView.findViewById(R.id.event_item_title)).setText(text(event, "title"));
		((TextView) convertView.findViewById(R.id.event_item_time)).setText(text(event, "addtime"));
		ServiceDialog.setPicture(text(event, "picture"), (ImageView) convertView.findViewById(R.id.event_item_picture),
				ImageView.ScaleType.CENTER_CROP);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EventActivity.class);
				intent.putExtra("id", text(list.get(position), "id"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static String text(Map<String, ?> event, String key) {
		return event.get(key) != null ? event.get(key).toString() : "";
	}
}
