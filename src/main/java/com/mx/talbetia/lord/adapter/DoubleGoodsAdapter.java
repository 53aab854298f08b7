package com.mx.talbetia.lord.adapter;

import android.content.Context;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.List;

/**
 * Goods two to a row: SingleDoubleGoodsAdapter fixed to its grid mode. It reads the caller's list
 * itself, so rows follow the list after notifyDataSetChanged.
 */
public class DoubleGoodsAdapter extends SingleDoubleGoodsAdapter {

	public DoubleGoodsAdapter(Context context, List<LinkedHashTreeMap<String, String>> list) {
		super(context, list);
		setShowType(SHOW_GIRD);
	}
}
