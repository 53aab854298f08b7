/*
 * Binds a list of goods records, each a map of string keys to objects, to list rows that show a
 * name, a picture, a stock count and a formatted price, with a button to exchange the item.
 * getView inflates or reuses a row through a ViewHolder, applies colours from Database, and calls
 * addGoods to fill the row and make a tap on it open the goods detail screen. getView then wires
 * the exchange button. With no non-empty token in Database.USER_MAP the button opens the login
 * screen; otherwise it opens the order screen when the record's balance is nonzero, or shows a
 * toast. The adapter keeps the caller's list reference, so later changes to that list appear on
 * the next bind.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IntegralGoodsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private String from;

	/**
	 * Always two decimal places, e.g. 12.5 is shown as "12.50" and 3 as "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Stored in each row's tag so a recycled row reuses its child views without new findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		public ImageView icon;
		public TextView content, integral_title, price, price2;
		public Button Immediately_change;
	}

	/**
	 * list may be null; getCount then reports zero rows, so no bind runs.
	 */
	public IntegralGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, String from) {
		this.context = context;
		this.list = list;
		this.from = from;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * set picture
	 * @param url
	 * @param imageView
	 * @param scaleType
	 */
	private void setPicture(String url, ImageView imageView, final ImageView.ScaleType scaleType){
		// Uses the application's shared loader and display options. Every outcome reapplies
		// scaleType, so a recycled ImageView never keeps another row's setting. Only completion
		// turns adjustViewBounds on and only cancellation turns it off.
		MyApplication.getInstance().imageLoader.displayImage(url, imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ImageView imageView = (ImageView) view;
				if(imageView != null){
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView imageView = (ImageView) view;
				if(imageView != null){
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				if(imageView != null){
					// 需要的图片拉伸类型要在图片下载完成后设置auto
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView imageView = (ImageView) view;
				if(imageView != null){
					imageView.setAdjustViewBounds(false);
					imageView.setScaleType(scaleType);
				}
			}
		});
	}

	/**
	 * add goods
	 * 
	 * @param position
	 * @param layout
	 * @param content
	 * @param price
	 * @param price2
	 * @param icon
	 * @param Immediately_change
	 */
	public void addGoods(final int position, RelativeLayout layout, TextView content, TextView price, TextView price2, ImageView icon, final Button Immediately_change) {

		// Both views start hidden on every bind. Only the in-stock branch shows them again, so a
		// recycled row never keeps them visible by mistake.
		price2.setVisibility(View.GONE);
		Immediately_change.setVisibility(View.GONE);

		float integral = 0f;
		int amount = 0;

		//价格 price
		//库存 balance
		//名称 name

		if (list != null && list.get(position).get("price") != null && list.get(position).get("price").toString().length() != 0 && Float.parseFloat(list.get(position).get("price").toString()) != 0) {
			// Read only when the value is present, non-empty and nonzero. Any other case leaves
			// integral at 0, which later hides the price.
			integral = Float.parseFloat(list.get(position).get("price").toString());
		} else {
			integral = 0;
		}

		if (list != null && list.get(position).get("balance") != null && list.get(position).get("balance").toString().length() != 0 && Float.parseFloat(list.get(position).get("balance").toString()) != 0) {
			// Parsed as a float and then truncated toward zero, e.g. "3.7" gives 3 and "0.5" gives
			// 0, so stock below one counts as none.
			amount = (int) Float.parseFloat(list.get(position).get("balance").toString());
		} else {
			amount = 0;
		}

		//库存（有没有货）
		if (amount > 0) {

			Immediately_change.setVisibility(View.VISIBLE);

			// This view shows the stock count, not a price, e.g. balance "5" shows "5".
			price.setText(amount + "");

			//积分（标价）
			if (integral > 0) {
				price2.setVisibility(View.VISIBLE);
				// A resource prefix followed by the two-decimal price, e.g. integral 12.5 gives
				// prefix + "12.50".
				price2.setText(context.getResources().getString(R.id.imgRichpushBtnBack) + decimalFormat.format(integral));
			} else {
				price2.setVisibility(View.GONE);
				// The text is still set while the view is hidden, so it never holds a value left
				// from another row.
				price2.setText(context.getResources().getString(R.id.imgRichpushBtnBack) + "0");
			}

		} else {
			// With no stock the exchange button stays hidden and the count reads "0".
			Immediately_change.setVisibility(View.GONE);
			price.setText("0");
		}

		//product details
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener replaces the old one on every bind and captures this position, so
				// a recycled row opens the item it shows now.
				if (list != null && !list.equals("") && list.get(position) != null) {
					if (list.get(position).get("id") != null && !list.get(position).get("id").equals("")) {

						// The press animation runs before the detail screen opens; a row with no
						// id does neither.
						ServiceDialog.ButtonClickZoomInAnimation(layout, 0.95f);
						Intent intent = new Intent();
						//product details activity
						intent.setClass(context, GoodsDetailActivity.class);
						intent.putExtra("id", list.get(position).get("id").toString());
						intent.putExtra("pid", "");//GoodsDetailActivity中用到pid
						context.startActivity(intent);
					}
				}
			}
		});

		//商品名称 name
		if (list != null && list.get(position).get("name") != null && !list.get(position).get("name").equals("") && list.get(position).get("name").toString().length() != 0) {
			// A missing or empty name clears the text, so a recycled row does not show what it
			// last held.
			content.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
		} else {
			content.setText("");
		}

		//商品图片 picture
		String picture = "";
		// setPicture runs for every row, with or without a picture key, so each bind issues a
		// fresh load for this icon.
		if(list != null && list.get(position).get("picture") != null && !list.get(position).get("picture").equals("")){
			picture = list.get(position).get("picture").toString();
		}
		setPicture(picture, icon, ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the raw record map. The list view asks only for positions below getCount.
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the ID, so IDs change when items are inserted or removed.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();

			//item-xml
			view = mInflater.inflate(R.layout.home_goods_item4, null);

			viewHolder.layout = (RelativeLayout) view.findViewById(R.string.successful_click_install);

			viewHolder.icon = (ImageView) view.findViewById(R.string.the_consignee);

			viewHolder.content = (TextView) view.findViewById(R.string.online_payment);

			viewHolder.integral_title = (TextView) view.findViewById(R.string.address_cant_be_empty);

			viewHolder.price = (TextView) view.findViewById(cn.sharesdk.R.string.use_login_button);

			viewHolder.price2 = (TextView) view.findViewById(R.string.gold);

			viewHolder.Immediately_change = (Button) view.findViewById(R.string.sure_to_submit);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Colours are reapplied on every bind, so each redrawn row picks up the current values in
		// Database.
		viewHolder.content.setTextColor(Database.colorvalue_font_main);//商品名称

		viewHolder.integral_title.setTextColor(Database.colorvalue_font_main);//积分标题（黑色）

		viewHolder.price.setTextColor(Database.colorvalue_default_maintone);

		viewHolder.price2.setTextColor(Database.colorvalue_secondarycolor);

		// A final copy lets the anonymous listener below capture the button.
		final Button Immediately_change = viewHolder.Immediately_change;

		//设置背景图片
		ServiceDialog.setSDCardBitmap(viewHolder.Immediately_change, "gg_an_1.png", context);

		//item
		addGoods(position, viewHolder.layout, viewHolder.content, viewHolder.price, viewHolder.price2, viewHolder.icon, viewHolder.Immediately_change);

		//即时兑换
		viewHolder.Immediately_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The press animation plays on every tap, even when the record has no id and
				// nothing else happens.
				ServiceDialog.ButtonClickZoomInAnimation(Immediately_change, 0.8f);

				if (list != null && !list.equals("") && list.get(position) != null) {
					if (list.get(position).get("id") != null && !list.get(position).get("id").equals("")) {

						Intent intent = new Intent();

						//判断token，用于判断登陆状态，list判断商家数据
						if (list != null && Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {


							// Stock is checked again from the record at tap time and must be
							// nonzero. The position is passed as a string, e.g. 4 becomes "4".
							if (list.get(position).get("balance") != null && !list.get(position).get("balance").equals("") && Float.parseFloat(list.get(position).get("balance").toString()) != 0) {

								intent.setClass(context, MyCheckOrderActivity.class);
								intent.putExtra("from", "exchange");
								intent.putExtra("id", list.get(position).get("id").toString());
								intent.putExtra("position", position + "");

								Log.i("aaaa", position + "");

								context.startActivity(intent);
							} else {
								// Stock is zero, so no order screen opens and only the resource
								// message is shown.
								Toast.makeText(context, context.getResources().getString(R.id.viewGroup), Toast.LENGTH_SHORT).show();
							}
						} else {
							//登陆
							intent.setClass(context, LoginActivity.class);
							// With no token the login screen opens and no item data is passed.
							context.startActivity(intent);
						}

					}
				}
			}
		});
		return view;
	}

}
