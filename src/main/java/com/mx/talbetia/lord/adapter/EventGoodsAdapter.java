/*
 * Lays out goods from a list of string-keyed maps as a grid of two tiles per list row. getCount
 * halves the item count, and getView maps row p to items 2p and 2p+1. For each filled tile,
 * getView calls addGoods, which resets the tile's texts, prices, click target and image from that
 * item's map. Inflation measures the first tile once and squares both tile frames. The width
 * fields and the list are shared across every row the adapter builds.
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
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the item list by reference, so changes made by the caller show up on the next bind.
 */
public class EventGoodsAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Formats every money value with exactly two decimals, so 9.9 becomes "9.90" and 12 becomes
	 * "12.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private Context context;
	private String from;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	public EventGoodsAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context=context;
		this.list= list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches both tiles' views in the row's tag, so recycled rows skip findViewById. Fields
	 * without a suffix belong to the left tile (even item), and fields ending in _2 or 2 belong to
	 * the right tile (odd item).
	 */
	public static class ViewHolder {
		public LinearLayout home_goodsitem_lay;
		public RelativeLayout layout,lay,layout_2,lay_2;
		public ImageView icon,integral_image,icon_2,integral_image2;
		public TextView content,price,price2,content_2,price_2,price2_2;
	}

	/**
	 * Starts an asynchronous load through the application's shared image loader and options. The
	 * given scale type is reapplied in each of the four listener callbacks. Bounds adjustment is
	 * switched on only when a bitmap arrives, and off on cancel.
	 */
	private void setPicture(String url, ImageView imageView,ImageView.ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(url,imageView,MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView imageView = (ImageView) view;
				if(imageView!=null){
					imageView.setAdjustViewBounds(false);
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				if(imageView!=null){
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				ImageView imageView = (ImageView) view;
				if(imageView!=null)
                    imageView.setScaleType(scaleType);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ImageView imageView = (ImageView) view;
				if(imageView!=null)
                    imageView.setScaleType(scaleType);
			}
		});		
	}

	/**
	 * Written only by the pre-draw listener in getView; the latest measured row overwrites them.
	 */
	private int width,sum_width;
	/**
	 * Fills one tile from list item position; position is an item index (already 2p or 2p+1), not
	 * a row index. Every colour, visibility, strike-through and text is reset first, because the
	 * views may still show a different item from a recycled row.
	 */
	public void addGoods(final int position,final RelativeLayout layout, TextView content, TextView price,
			TextView price2, ImageView icon) {

		// A missing, empty or zero field leaves its value at 0, and 0 later means "show nothing".
		// A non-numeric string makes Float.parseFloat throw NumberFormatException.
		float dprice = 0, price2value = 0; 
		int integral = 0; 

		price.setTextColor(Database.colorvalue_default_maintone);
		content.setTextColor(Database.colorvalue_font_main);

		price2.setTextColor(Database.colorvalue_font_main);
		// 4 is View.INVISIBLE, so the slot keeps its space in the layout.
		price2.setVisibility(4);
		price2.setPaintFlags(price2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		price.setText("");
		content.setText("");

		if (list != null && (list.get(position).get("name") != null && !list.get(position).get("name").equals(""))) {
			String name = list.get(position).get("name").toString();
			content.setText(TextViewUtil.StringFilter(name));
		}

		if (list != null && (list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals(""))) {
			if (Float.parseFloat(list.get(position).get("dprice").toString()) != 0)
				dprice = Float.parseFloat(list.get(position).get("dprice").toString());
		}
		if (list != null && (list.get(position).get("price") != null && !list.get(position).get("price").equals(""))) {
			if (Float.parseFloat(list.get(position).get("price").toString()) != 0)
				price2value = Float.parseFloat(list.get(position).get("price").toString());
		}
		
		// The balance is truncated toward zero, so "12.7" becomes 12.
		if (list != null && (list.get(position).get("balance") != null && !list.get(position).get("balance").equals(""))) {
			if (Float.parseFloat(list.get(position).get("balance").toString()) != 0)
				integral = (int) Float.parseFloat(list.get(position).get("balance").toString());
		}

		// With jifen 0 the tile shows money only. For example, dprice 8 and price 10 give price
		// "…8.00" and a visible, struck-through price2 "…10.00". With dprice 0 and price 10, only
		// price shows "…10.00" and price2 stays hidden.
		if (list != null && (list.get(position).get("jifen") != null && !list.get(position).get("jifen").equals(""))
				&& Float.parseFloat(list.get(position).get("jifen").toString()) == 0) {
			if (dprice != 0) {
				// Built from the resource prefix plus the two-decimal amount.
				price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(dprice));
				price2.setVisibility(0);
				if (price2value != 0) {
					price2.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(price2value));
				} else {
					price2.setVisibility(4);
					price2.setText("");
				}
				// Strike-through is set even when price2 has just been hidden because price is 0;
				// the reset at the top of the next bind clears it.
				price2.setPaintFlags(price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				price2.setVisibility(4);
				if (price2value != 0)
					price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(price2value));
				else
					price.setText("");
			}
		} else if (list != null && (list.get(position).get("jifen") != null && !list.get(position).get("jifen").equals(""))
				&& Float.parseFloat(list.get(position).get("jifen").toString()) == 1) {
			String format = "";
			if (price2value != 0) {
				if (integral != 0) {
					price.setText(context.getResources().getString(R.id.minute_title) + "："+integral);
					format = "+ ";
				} else {
					price.setText("");
				}
				price2.setVisibility(0);
				price2.setText(format + context.getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(price2value));
				price2.setTextColor(context.getResources().getColor(R.color.little_red_color));
			} else {
				price2.setVisibility(4);
				if (integral != 0)
					price.setText(context.getResources().getString(R.id.minute_title) + "："+integral);
				else
					price.setText("");
			}
		}
		
		// Replaced on every bind, so a recycled tile always opens the item it currently shows. It
		// starts GoodsDetailActivity from Database.currentActivity, passing the item's id and an
		// empty pid, and only when the item has a non-empty id.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list != null && !list.equals("") && list.get(position) != null && (list.get(position).get("id") != null && !list.get(position).get("id").equals(""))) {
					ServiceDialog.ButtonClickZoomInAnimation(layout, 0.95f);
					Intent intent = new Intent();
					intent.setClass(context, GoodsDetailActivity.class);
					intent.putExtra("id", list.get(position).get("id").toString());
					intent.putExtra("pid", "");
					Database.currentActivity.startActivity(intent);
				}
			}
		});

		// An empty url is still passed on, so the loader handles an item without a picture.
		String url = "";
		if (list != null
				&& (list.get(position).get("picture") != null && !list.get(position).get("picture")
						.equals(""))) {
			url = list.get(position).get("picture").toString();
		}
        setPicture(url, icon, ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Rounds up so an odd item gets its own row. For example, 5 items give 5/2+1 = 3 rows, and the
	 * last row fills only the left tile.
	 */
	@Override
	public int getCount() {	
		if (list != null) {
			if(list.size()%2==0){
				return list.size()/2;
			}else{
				return list.size()/2+1;
			}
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

	/**
	 * Builds or reuses a row, then fills the left tile with item 2·position and the right tile
	 * with item 2·position+1.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.home_goods_item3, null);
			
			holder.home_goodsitem_lay = (LinearLayout) convertView.findViewById(R.string.online_payment2);
			
			holder.layout = (RelativeLayout) convertView.findViewById(R.string.method_of_payment);
			holder.lay = (RelativeLayout) convertView.findViewById(cn.sharesdk.R.string.share_to_mingdao);
			holder.icon = (ImageView) convertView.findViewById(R.string.the_consignee);
			holder.content = (TextView) convertView.findViewById(R.string.online_payment);
			holder.price = (TextView) convertView.findViewById(cn.sharesdk.R.string.use_login_button);
			holder.price2 = (TextView) convertView.findViewById(R.string.gold);
			holder.integral_image = (ImageView) convertView.findViewById(R.string.cash_on_delivery);
			
			holder.layout_2 = (RelativeLayout) convertView.findViewById(R.string.in_distribution);
			holder.lay_2 = (RelativeLayout) convertView.findViewById(R.string.express_mail_free);
			holder.icon_2 = (ImageView) convertView.findViewById(R.string.the_carrier);
			holder.content_2 = (TextView) convertView.findViewById(R.string.logistics_single_number);
			holder.price_2 = (TextView) convertView.findViewById(R.string.leave_message2);
			holder.price2_2 = (TextView) convertView.findViewById(R.string.please_leave_message_input);
			holder.integral_image2 = (ImageView) convertView.findViewById(R.string.the_number_of);

			final RelativeLayout lay1 = holder.lay;
			final RelativeLayout lay2 = holder.lay_2;
			// Runs once per inflated row, because the listener removes itself before doing any
			// work. The measured width of the left tile frame, floored at 145dp, becomes the
			// height of both frames, so tiles stay square-ish and equal in a row. Returning true
			// lets the pending draw go ahead.
			lay1.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							lay1.getViewTreeObserver().removeOnPreDrawListener(this);
							width = lay1.getMeasuredWidth();
							sum_width = (int) (width + 0.5f);

							int defaultw = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,145f, context.getResources().getDisplayMetrics()));
										
				        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay1.getLayoutParams();
				        	if(sum_width<defaultw)
				        		params.height = defaultw;
				        	else
				        		params.height = sum_width;
				            lay1.setLayoutParams(params);

				        	params = (RelativeLayout.LayoutParams) lay2.getLayoutParams();
				        	if(sum_width<defaultw)
				        		params.height = defaultw;
				        	else
				        		params.height = sum_width;
				            lay2.setLayoutParams(params);
				            
							return true;
						}
					});
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Repeated on every bind for both badge views, whether or not the badges end up visible.
		ServiceDialog.setSDCardBitmap(holder.integral_image,"gg_vip.png",ImageView.ScaleType.FIT_CENTER,context);
		ServiceDialog.setSDCardBitmap(holder.integral_image2,"gg_vip.png",ImageView.ScaleType.FIT_CENTER,context);

		
		// Each slot is hidden before it is filled, so a recycled row never keeps a stale tile.
		for(int i=0;i<2;i++){
			
            int itemposition=0;	
			if(i==0){
				itemposition=position*2;
				holder.layout.setVisibility(View.INVISIBLE);
				holder.integral_image.setVisibility(View.INVISIBLE);
			}else{
				itemposition=position*2+1;
				holder.layout_2.setVisibility(View.INVISIBLE);
				holder.integral_image2.setVisibility(View.INVISIBLE);
			}
			
			// Past the end of the list, for example the right tile of the last row with 5 items,
			// the right tile stays hidden and the loop stops.
			if(itemposition>list.size()-1){

				holder.layout_2.setVisibility(View.INVISIBLE);
				break;
			}else{
				
				if(i==0){
					addGoods(itemposition,holder.layout, holder.content, holder.price,holder.price2,holder.icon);
					holder.layout.setVisibility(View.VISIBLE);
					
					// The badge appears only when jifen is 0 and balance is non-zero; otherwise it
					// keeps the INVISIBLE state set at the top of the loop.
					if (list != null && (list.get(itemposition).get("jifen") != null && !list.get(itemposition).get("jifen").equals(""))
							&& Float.parseFloat(list.get(itemposition).get("jifen").toString()) == 0) {
						if (list != null && (list.get(itemposition).get("balance") != null && !list.get(itemposition).get("balance").equals(""))) {
								if (Float.parseFloat(list.get(itemposition).get("balance").toString()) != 0) {
									holder.integral_image.setVisibility(View.VISIBLE);
								}
						}
					}		
					
				}else{
					addGoods(itemposition,holder.layout_2, holder.content_2, holder.price_2,holder.price2_2,holder.icon_2);
					holder.layout_2.setVisibility(View.VISIBLE);

					if (list != null && (list.get(itemposition).get("jifen") != null && !list.get(itemposition).get("jifen").equals(""))
							&& Float.parseFloat(list.get(itemposition).get("jifen").toString()) == 0) {
						if (list != null && (list.get(itemposition).get("balance") != null && !list.get(itemposition).get("balance").equals(""))) {
								if (Float.parseFloat(list.get(itemposition).get("balance").toString()) != 0) {
									holder.integral_image2.setVisibility(View.VISIBLE);
								}
						}
					}		
					
				}				
			}
		}


		return convertView;
	}

}
