/*
 * Binds a list of goods maps to a list view in one of two modes chosen by showType: one item per
 * row, or two items side by side per row. getCount turns the list size into a row count for the
 * current mode. getView builds or reuses a ViewHolder for that mode, sizes the image area once
 * with a pre-draw listener, then calls addGoods for each item in the row. addGoods fills the name
 * and prices or points from the map's keys, sets a click that opens GoodsDetailActivity with the
 * item id, and loads the picture through setPicture. The pre-draw callbacks store the measured
 * width in the shared width and sum_width fields.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class SingleDoubleGoodsAdapter extends BaseAdapter {

	/** 列表显示 */
	public static final int SHOW_LIST = 1;

	/** 网格显示 */
	public static final int SHOW_GIRD = 2;

	/**
	 * Read by getCount and getView on every call; a recycled row built for the other mode is
	 * detected in getView and inflated again.
	 */
	private int showType = SHOW_LIST;

	/**
	 * Always gives two decimal places; for example 12.5 formats as "12.50" and 8 as "8.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Each map is one goods item held as strings and read by the keys name, price, dprice,
	 * balance, jifen, id and picture; the adapter only reads it.
	 */
	private List<LinkedHashTreeMap<String, String>> list;

	private LayoutInflater mInflater = null;

	private Context context;

	/**
	 * Written by whichever row's pre-draw callback ran last, so all rows share one value rather
	 * than one per row.
	 */
	private int width;
	private int sum_width;

	public SingleDoubleGoodsAdapter(Context context, final List<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
		// 渲染布局
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * List mode fills only the single_* fields. Grid mode fills the rest, where the unsuffixed
	 * fields are the left cell and the fields ending in _2 or 2 are the right cell.
	 */
	public class ViewHolder {
		public RelativeLayout single_onclick, single_lay;
		public TextView single_goods_content, single_price, single_old_price, single_integral_price;
		public ImageView single_goods_image, single_integral_image;

		public LinearLayout home_goodsitem_lay;
		public RelativeLayout lay, lay_2;
		public RelativeLayout layout, layout_2;
		public TextView content, content_2;
		public ImageView icon, icon_2;

		public TextView price, price2, integral_price;
		public TextView price_2, price2_2, integral_price_2;
		public ImageView integral_image, integral_image2;
	}

	@Override
	public int getCount() {
		// In grid mode the row count is the size divided by two, rounded up: 5 items gives 5 / 2 =
		// 2 plus 1 for the remainder, so 3 rows; 4 items gives 2 rows. A null list gives 0.
		return list != null ? (showType == SHOW_LIST ? list.size() : (list.size() % 2 == 0 ? list.size() / 2
				: (list.size() / 2 + 1))) : 0;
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
		ViewHolder holder = null;
		// A recycled view is reused only if its holder has the container for the current mode. A
		// holder built in the other mode has that field null, so the row is inflated again. Every
		// convertView carries a ViewHolder tag because this method sets one on each view it
		// creates.
		if (convertView == null || (showType == SHOW_LIST ? ((ViewHolder) convertView.getTag()).single_lay
				: ((ViewHolder) convertView.getTag()).lay) == null) {
			holder = new ViewHolder();
			if (showType == SHOW_LIST) {
				convertView = mInflater.inflate(R.layout.home_single_item, null);

				holder.single_onclick = (RelativeLayout) convertView.findViewById(R.string.contact_address);
				holder.single_lay = (RelativeLayout) convertView.findViewById(R.string.in_the_login);

				holder.single_goods_image = (ImageView) convertView.findViewById(R.string.zip_code);
				holder.single_integral_image = (ImageView) convertView.findViewById(R.string.add_anew_address);

				holder.single_goods_content = (TextView) convertView.findViewById(R.string.set_default_address);

				holder.single_price = (TextView) convertView.findViewById(R.string.save);
				holder.single_old_price = (TextView) convertView.findViewById(R.string.submit_goods_information);

				holder.single_integral_price = (TextView) convertView.findViewById(R.string.failed_get_address);

				final RelativeLayout lay_one = holder.single_lay;
				// The height can only be set after layout has measured the width. This one-shot
				// listener removes itself, then sets the height equal to the width, making the
				// image area square.
				lay_one.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
						// 获取宽度
						width = lay_one.getMeasuredWidth();
						// width is already an int, so adding 0.5 and casting back gives the same
						// number: 320 becomes 320.5 and then 320.
						sum_width = (int) (width + 0.5f);
						RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lay_one.getLayoutParams();
						params1.height = sum_width;// 设置高度
						lay_one.setLayoutParams(params1);
						// Returning true lets this frame go on to draw.
						return true;
					}
				});
			} else {
				convertView = mInflater.inflate(R.layout.home_goods_item3, null);

				holder.home_goodsitem_lay = (LinearLayout) convertView.findViewById(R.string.online_payment2);

				holder.layout = (RelativeLayout) convertView.findViewById(R.string.method_of_payment);
				holder.lay = (RelativeLayout) convertView.findViewById(cn.sharesdk.R.string.share_to_mingdao);
				holder.icon = (ImageView) convertView.findViewById(R.string.the_consignee);
				holder.content = (TextView) convertView.findViewById(R.string.online_payment);
				holder.price = (TextView) convertView.findViewById(cn.sharesdk.R.string.use_login_button);
				holder.price2 = (TextView) convertView.findViewById(R.string.gold);
				holder.integral_price = (TextView) convertView.findViewById(R.string.to_buy);
				holder.integral_image = (ImageView) convertView.findViewById(R.string.cash_on_delivery);

				holder.layout_2 = (RelativeLayout) convertView.findViewById(R.string.in_distribution);
				holder.lay_2 = (RelativeLayout) convertView.findViewById(R.string.express_mail_free);
				holder.icon_2 = (ImageView) convertView.findViewById(R.string.the_carrier);
				holder.content_2 = (TextView) convertView.findViewById(R.string.logistics_single_number);
				holder.price_2 = (TextView) convertView.findViewById(R.string.leave_message2);
				holder.price2_2 = (TextView) convertView.findViewById(R.string.please_leave_message_input);
				holder.integral_price_2 = (TextView) convertView.findViewById(R.string.submit_orders);
				holder.integral_image2 = (ImageView) convertView.findViewById(R.string.the_number_of);

				final RelativeLayout lay_one = holder.lay, lay_two = holder.lay_2;
				lay_one.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						lay_one.getViewTreeObserver().removeOnPreDrawListener(this);
						// 获取宽度
						width = lay_one.getMeasuredWidth();
						sum_width = (int) (width + 0.5f);
						// 145 dp converted to pixels for this screen's density; at a density of
						// 2.0 this is 290 px. It is the smallest height a cell may take.
						int height_px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145,
								context.getResources().getDisplayMetrics()));

						RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lay_one.getLayoutParams();
						// The height is the larger of the width and 145 dp. With 290 px for 145
						// dp, a width of 260 gives 290 and a width of 400 gives 400.
						if (sum_width < height_px) {
							params1.height = height_px;// 设置高度
						} else {
							params1.height = sum_width;// 设置高度
						}
						lay_one.setLayoutParams(params1);

						// The right cell gets the same height, taken from the left cell's
						// measurement, so both cells in the row line up.
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) lay_two.getLayoutParams();
						if (sum_width < height_px) {
							params2.height = height_px;// 设置高度
						} else {
							params2.height = sum_width;// 设置高度
						}
						lay_two.setLayoutParams(params2);
						return true;
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (showType == SHOW_LIST) {
			// The badge image is set on every bind but starts hidden. The check below makes it
			// visible only for qualifying items.
			ServiceDialog.setSDCardBitmap(holder.single_integral_image, "gg_vip.png",
					ImageView.ScaleType.FIT_CENTER, context);

			holder.single_integral_image.setVisibility(View.INVISIBLE);

			// The badge shows only when jifen parses to 0 and balance is non-empty and non-zero.
			// For example, jifen "0" with balance "50" shows it, and jifen "1" hides it. Text that
			// is not numeric in either field makes parseFloat throw NumberFormatException.
			if (list != null && list.get(position).get("jifen") != null
					&& list.get(position).get("jifen").length() != 0
					&& Float.parseFloat(list.get(position).get("jifen")) == 0
					&& list.get(position).get("balance") != null && list.get(position).get("balance").length() != 0
					&& Float.parseFloat(list.get(position).get("balance")) != 0) {
				holder.single_integral_image.setVisibility(View.VISIBLE);
			}

			addGoods(position, holder.single_onclick, holder.single_goods_content, holder.single_price,
					holder.single_old_price, holder.single_integral_price, holder.single_goods_image);

		} else {
			ServiceDialog.setSDCardBitmap(holder.integral_image, "gg_vip.png",
					ImageView.ScaleType.FIT_CENTER, context);

			ServiceDialog.setSDCardBitmap(holder.integral_image2, "gg_vip.png",
					ImageView.ScaleType.FIT_CENTER, context);

			// Pass 0 binds the left cell at index 2 × position and pass 1 binds the right cell at
			// 2 × position + 1. For example, row 2 shows items 4 and 5.
			for (int i = 0; i < 2; i++) {
				int n;
				if (i == 0) {
					n = position * 2;
					// Each cell and its badge start hidden and are shown only after binding, so a
					// recycled row never shows stale content for an index with no item.
					holder.layout.setVisibility(View.INVISIBLE);
					holder.integral_image.setVisibility(View.INVISIBLE);
				} else {
					n = position * 2 + 1;
					holder.layout_2.setVisibility(View.INVISIBLE);
					holder.integral_image2.setVisibility(View.INVISIBLE);
				}

				// With an odd count, the last row's right index runs past the end. For 5 items,
				// row 2 gives n = 5 > 4, so the right cell stays hidden and the view is returned
				// at once.
				if (n > list.size() - 1) {
					holder.layout_2.setVisibility(View.INVISIBLE);
					return convertView;
				}

				if (i == 0) {
					addGoods(n, holder.layout, holder.content, holder.price, holder.price2, holder.integral_price,
							holder.icon);
					holder.layout.setVisibility(View.VISIBLE);

					if (list != null && list.get(n).get("jifen") != null
							&& list.get(n).get("jifen").length() != 0
							&& Float.parseFloat(list.get(n).get("jifen")) == 0
							&& list.get(n).get("balance") != null && list.get(n).get("balance").length() != 0
							&& Float.parseFloat(list.get(n).get("balance")) != 0) {
						holder.integral_image.setVisibility(View.VISIBLE);
					}
				} else {
					addGoods(n, holder.layout_2, holder.content_2, holder.price_2, holder.price2_2,
							holder.integral_price_2, holder.icon_2);
					holder.layout_2.setVisibility(View.VISIBLE);

					if (list != null && list.get(n).get("jifen") != null
							&& list.get(n).get("jifen").length() != 0
							&& Float.parseFloat(list.get(n).get("jifen")) == 0
							&& list.get(n).get("balance") != null && list.get(n).get("balance").length() != 0
							&& Float.parseFloat(list.get(n).get("balance")) != 0) {
						holder.integral_image2.setVisibility(View.VISIBLE);
					}
				}

			}
		}
		return convertView;
	}

	/**
	 * ImageLoader加载图片
	 * */
	private void setPicture(String uri, final ImageView mPicture, final ImageView.ScaleType scaleType) {
		// The loader and its display options come from the application singleton. Each callback
		// reapplies the requested scale type. Adjusting view bounds is turned on only when the
		// image finishes loading and turned off if the load is cancelled.
		MyApplication.getInstance().imageLoader.displayImage(uri, mPicture, MyApplication.getInstance().options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(scaleType);
						}
					}
				});
	};

	/**
	 * Fills one cell from the map at position. Which pricing branch runs depends on jifen: the
	 * value 0 shows cash prices, and the value 1 shows points with an optional cash part.
	 */
	public void addGoods(final int position, final RelativeLayout layout, TextView content, TextView price,
			TextView price2, TextView integral_price, ImageView icon) {

		// The colours come from static Database fields and are reapplied on every bind.
		price.setTextColor(Database.colorvalue_default_maintone);
		content.setTextColor(Database.colorvalue_font_main);
		price2.setTextColor(Database.colorvalue_font_main);
		integral_price.setTextColor(Database.colorvalue_font_main);

		// The secondary price and the extra cash line start hidden; only the branches below reveal
		// them.
		price2.setVisibility(View.INVISIBLE);
		integral_price.setVisibility(View.INVISIBLE);

		if (list != null && list.get(position).get("name") != null && !list.get(position).get("name").equals("")
				&& list.get(position).get("name").length() != 0) {
			content.setText(TextViewUtil.StringFilter(list.get(position).get("name")));
		} else {
			content.setText("");
		}
		// Each value is taken only when it parses above zero; a missing, zero or negative value
		// stays 0, which the branches below treat as absent. Balance is truncated to an int, so
		// "12.9" becomes 12.
		float dprice = 0, sprice = 0;
		int score = 0;
		if (list != null && list.get(position).get("dprice") != null && list.get(position).get("dprice").length() != 0
				&& Float.parseFloat(list.get(position).get("dprice")) > 0) {
			dprice = Float.parseFloat(list.get(position).get("dprice"));
		}

		if (list != null && list.get(position).get("price") != null && list.get(position).get("price").length() != 0
				&& Float.parseFloat(list.get(position).get("price")) > 0) {
			sprice = Float.parseFloat(list.get(position).get("price"));
		}
		if (list != null && list.get(position).get("balance") != null && list.get(position).get("balance").length() != 0
				&& Float.parseFloat(list.get(position).get("balance")) > 0) {
			score = (int) Float.parseFloat(list.get(position).get("balance"));
		}

		if (list != null && list.get(position).get("jifen") != null
				&& list.get(position).get("jifen").length() != 0
				&& Float.parseFloat(list.get(position).get("jifen")) == 0) {
			integral_price.setVisibility(View.INVISIBLE);

			// When both prices are positive, price shows dprice and price2 shows sprice struck
			// through. For example, dprice 8 and sprice 10 give the same resource string followed
			// by "8.00" and "10.00".
			if (dprice != 0 && sprice != 0) {// 有折扣
				price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)
						+ decimalFormat.format(dprice));
				price2.setVisibility(View.VISIBLE);
				price2.setText(context.getResources().getString(R.id.imgRichpushBtnBack)
						+ decimalFormat.format(sprice));

				// The strike-through flag is OR'd into the flags the view already has.
				price2.setPaintFlags(price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			} else {
				price2.setVisibility(View.INVISIBLE);

				// With only sprice positive, a single price is shown; with neither positive, the
				// price text is blank.
				if (sprice != 0) {
					price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)
							+ decimalFormat.format(sprice));
				} else {
					price.setText("");
				}
			}
		} else if (list != null && list.get(position).get("jifen") != null
				&& list.get(position).get("jifen").length() != 0
				&& Float.parseFloat(list.get(position).get("jifen")) == 1) {
			price2.setVisibility(View.INVISIBLE);

			// The price shows a resource label, a colon and the integer score, so a score of 200
			// gives the label followed by ":200".
			if (score != 0) {
				price.setText(context.getResources().getString(R.id.minute_title) + ":" + score);
			} else {
				price.setText("");
			}

			// The cash addition appears only when both are positive; for example, balance 200 and
			// price 9.9 give "+ " followed by the resource string and "9.90".
			if (score != 0 && sprice != 0) {
				integral_price.setVisibility(View.VISIBLE);
				integral_price.setText("+ "
						+ context.getResources().getString(R.id.imgRichpushBtnBack)
						+ decimalFormat.format(sprice));
			} else {
				integral_price.setVisibility(View.INVISIBLE);
			}
		}

		// The listener is replaced on every bind and captures position, so a recycled view opens
		// the item it shows now.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an item with a non-empty id opens. The tap plays a 0.97 scale animation and
				// passes the id, an empty pid and Constant.UID to the detail screen.
				if (list != null && !list.equals("") && list.get(position) != null
						&& list.get(position).get("id") != null && !list.get(position).get("id").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(layout, 0.97f);
					Intent intent = new Intent();
					intent.setClass(context, GoodsDetailActivity.class);
					intent.putExtra("id", list.get(position).get("id"));
					intent.putExtra("pid", "");
					intent.putExtra("uid", Constant.UID);
					context.startActivity(intent);
				}
			}
		});

		// A missing or empty picture leaves url empty, and it is still passed to setPicture.
		String url = "";
		if (!(list == null || list.get(position).get("picture") == null || list.get(position).get("picture").equals(""))) {
			url = list.get(position).get("picture");
		}

		setPicture(url, icon, ImageView.ScaleType.CENTER_CROP);
	}

	public int getShowType() {
		return showType;
	}

	/**
	 * The new mode takes effect on the next getCount and getView calls.
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}
}
