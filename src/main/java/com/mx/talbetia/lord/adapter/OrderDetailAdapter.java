/*
 * Binds the goods lines of one order, each a map from string keys to strings, to rows built from a
 * single layout. getView keeps the row's views in a ViewHolder on its tag and hides the attribute,
 * price and points views on every bind. It then shows each of these only when its field is present
 * and non-zero. Prices are parsed as floats and formatted with a shared two-decimal DecimalFormat,
 * and a non-zero "dprice" becomes the shown price with "price" struck through beside it. Each bind
 * also passes the line's picture URL to the application's shared image loader.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The goods maps are held by reference; getCount reports zero rows for a null list.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Reset to empty on every bind so a line without a picture does not reuse the previous line's
	 * URL.
	 */
	private String picture_url = "";
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
	public OrderDetailAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list means no rows.
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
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
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_check_item, null);
			hodler.list_view = (RelativeLayout) convertView
					.findViewById(com.mx.mellevex.R.id.list_view);
			hodler.icon = (ImageView) convertView
					.findViewById(R.string.the_consignee);
			hodler.describe = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.goods_describe);
			hodler.attribute = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.attribute);
			hodler.old_price = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.goods_price_old);
			hodler.price = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.goods_price);
			hodler.integral_price_title = (RelativeLayout) convertView
					.findViewById(com.mx.mellevex.R.id.integral_price_title);
			hodler.integral_unit = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.integral_unit);
			hodler.integral_price = (TextView) convertView
					.findViewById(R.string.to_buy);
			hodler.goods_num = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.goods_num);
			hodler.goods_decrease = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.goods_decrease);
			hodler.goods_add = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.goods_add);
			// These views start hidden, and are hidden again on every bind below because rows are
			// recycled. The binding code only makes them visible when the matching field is non-zero.
			hodler.attribute.setVisibility(View.INVISIBLE);
			hodler.old_price.setVisibility(View.INVISIBLE);
			hodler.price.setVisibility(View.INVISIBLE);
			hodler.integral_price_title.setVisibility(View.INVISIBLE);
			// Unlike the views reset below, these two are set only when a row is inflated, and
			// nothing in this adapter shows them again.
			hodler.goods_decrease.setVisibility(View.GONE);
			hodler.goods_add.setVisibility(View.GONE);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		hodler.attribute.setVisibility(View.INVISIBLE);
		hodler.old_price.setVisibility(View.INVISIBLE);
		hodler.price.setVisibility(View.INVISIBLE);
		hodler.integral_price_title.setVisibility(View.INVISIBLE);

		// Colours are applied on every bind from the shared main-tone value.
		hodler.price.setTextColor(Database.colorvalue_default_maintone);
		hodler.integral_price.setTextColor(Database.colorvalue_default_maintone);
		hodler.goods_num.setTextColor(Database.colorvalue_default_maintone);
		
		// Setting a listener makes the container clickable, so taps on it are consumed here and
		// nothing happens.
		hodler.list_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		// The name is passed through TextViewUtil.StringFilter before display.
		if (list != null&&list.get(position).get("name")!=null&&!list.get(position).get("name").equals("")&&list.get(position).get("name").toString().length()!=0) {
			hodler.describe.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
		}
        // "value" becomes the attribute line, which stays hidden when the field is missing or
        // empty.
        if (list != null&&list.size()!=0&&list.get(position).get("value")!=null&&!list.get(position).get("value").equals("")&&list.get(position).get("value").length()!=0) {
        	hodler.attribute.setVisibility(View.VISIBLE);
        	hodler.attribute.setText(list.get(position).get("value"));
		}
        // Float.parseFloat throws NumberFormatException for a non-numeric price, dprice, balance
        // or jifen. A price of 0 leaves the price views hidden.
        if (list != null && list.get(position).get("price")!=null && !list.get(position).get("price").toString().equals("")&&list.get(position).get("price").toString().length()!=0&&Float.parseFloat(list.get(position).get("price").toString())!=0) {
        	// With price "20" and dprice "15.5", price shows the prefix plus "15.50" and old_price
        	// shows the prefix plus "20.00". With dprice missing or 0, only price shows "20.00".
        	if (list != null&&list.get(position).get("dprice")!=null&&!list.get(position).get("dprice").toString().equals("")&&list.get(position).get("dprice").toString().length()!=0&&Float.parseFloat(list.get(position).get("dprice").toString())!=0) {
        		hodler.price.setVisibility(View.VISIBLE);
        		hodler.price.setText(context.getResources()
        				.getString(R.id.imgRichpushBtnBack)
        				+ decimalFormat.format(Float.parseFloat(list.get(position).get("dprice").toString())));
        		hodler.old_price.setVisibility(View.VISIBLE);
        		hodler.old_price.setText(
        				context.getResources().getString(
        						R.id.imgRichpushBtnBack)
        						+ decimalFormat.format(Float.parseFloat(list.get(position).get("price").toString())));
        		// Strike-through is added to the paint's existing flags.
        		hodler.old_price.getPaint().setFlags(
        				hodler.old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        	} else {
        		// No discount applies, so price shows the formatted "price" and old_price stays
        		// hidden from the reset above.
        		hodler.price
        		.setText(context.getResources().getString(
        				R.id.imgRichpushBtnBack)
        				+ decimalFormat.format(Float.parseFloat(list.get(position)
        						.get("price").toString())));
        		hodler.price.setVisibility(View.VISIBLE);
        	}
		}
        // A non-zero balance shows the points block with the value truncated to a whole number, so
        // "120.7" shows as "120". jifen 0 or 1 picks the unit text, and any other value leaves
        // integral_unit as it was.
        if (list != null&&list.get(position).get("balance")!=null&&list.get(position).get("balance").toString().length()!=0&&Float.parseFloat(list.get(position).get("balance").toString())!=0) {
        	hodler.integral_price_title.setVisibility(View.VISIBLE);
        	hodler.integral_price
        	.setText((int) Float.parseFloat(list.get(position)
        			.get("balance").toString()) + "");
        	if (list != null&&list.get(position).get("jifen")!=null&&!list.get(position).get("jifen").toString().equals("")&&Float.parseFloat(list.get(position).get("jifen").toString())==0) {
        		hodler.integral_unit.setText(context.getResources().getString(R.id.shop_adress_lay));
        	}else if (list != null&&list.get(position).get("jifen")!=null&&!list.get(position).get("jifen").toString().equals("")&&Float.parseFloat(list.get(position).get("jifen").toString())==1) {
        		hodler.integral_unit.setText(context.getResources().getString(R.id.text5));
        	}
		}
		// The count is shown as given, with no parsing.
		if (list != null&&list.get(position).get("count")!=null&&!list.get(position).get("count").equals("")&&list.get(position).get("count").toString().length()!=0) {
			hodler.goods_num.setText(list.get(position).get("count").toString());
		}
		// The URL is cleared first so that only this line's own non-empty "picture" is used.
		picture_url = "";
		if (list != null&&list.get(position).get("picture")!=null&&!list.get(position).get("picture").equals("")&&list.get(position).get("picture").toString().length()!=0) {
			picture_url = list.get(position).get("picture").toString();
		}
		
		// The image is requested on every bind; a row without a picture gets an empty URL.
		MyApplication.getInstance().imageLoader.displayImage(picture_url,
				hodler.icon, MyApplication.getInstance().options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
		return convertView;
	}

	/**
	 * Holds each row's views after the first lookup, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout list_view;
		public ImageView icon;
		public TextView describe;
		public TextView attribute;
		public TextView old_price;
		public TextView price;
		public RelativeLayout integral_price_title;
		public TextView integral_unit;
		public TextView integral_price;
		public TextView goods_num;
		public TextView goods_decrease;
		public TextView goods_add;
	}

}
