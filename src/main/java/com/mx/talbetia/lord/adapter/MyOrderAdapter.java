/*
 * Binds a list of orders, each a map from string keys to values, to ListView rows. getView caches
 * the row's views in a ViewHolder kept in the row's tag and clears every text and the pay button
 * on each bind. It then fills the order code, the status text, the formatted sum and the add time
 * from the map. The "goods" entry is read as a list of maps and rebuilt on every bind as child
 * rows of up to three pictures, each loaded through the application's shared image loader in
 * addImage. getItemViewType sorts rows into two groups by "mstatus", and getViewTypeCount reports
 * that count.
 */
package com.mx.talbetia.lord.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The order maps are held by reference, so whoever built the list decides its contents;
	 * getCount reports zero rows for a null list.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Scratch value shared by the picture loop in getView; it is reset before each goods entry so
	 * an entry without a picture gets an empty path instead of the previous entry's.
	 */
	private String url = "";

	public MyOrderAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		// The inflater is fetched once here and reused for every row inflated in getView.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
		// The row id is simply the position, so ids are not stable if the list is reordered.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The status is compared as text, so its toString must be exactly "0", "1" or "2": "1" and
		// "2" give type 1, "0" and any other value give type 0, and a missing status or an empty
		// list gives type 1.
		if (list != null&&list.size()!=0&&list.get(position).get("mstatus")!=null) {
		if(list.get(position).get("mstatus").toString().equals("0")){
			return 0;
		}else if(list.get(position).get("mstatus").toString().equals("1")){
			return 1;
		}else if(list.get(position).get("mstatus").toString().equals("2")){
			return 1;
		}else{
			return 0;
		}
		}else{
			return 1;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored with setTag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_listview_item,
					null);
			hodler.layout = (RelativeLayout) convertView
					.findViewById(com.mx.mellevex.R.id.order_listview);
			hodler.order_num = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.order_num);
			hodler.order_status = (TextView) convertView
					.findViewById(com.mx.mellevex.R.id.order_status);
			hodler.layout2 = (LinearLayout) convertView
					.findViewById(R.string.multi_share);
			hodler.price = (TextView) convertView
					.findViewById(cn.sharesdk.R.string.use_login_button);
			hodler.order_time = (TextView) convertView.findViewById(com.mx.mellevex.R.id.time);
			hodler.to_pay = (TextView) convertView.findViewById(com.mx.mellevex.R.id.to_pay);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row still shows the previous order's values, so the colours, texts and pay
		// button are reset before the fields are bound; the pay button stays hidden unless a
		// status branch below shows it.
		hodler.order_status.setTextColor(Database.colorvalue_default_maintone);
		hodler.price.setTextColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(hodler.to_pay, "gg_an_1.png", context);
		hodler.to_pay.setVisibility(View.GONE);
		hodler.order_num.setText("");
		hodler.order_status.setText("");
		hodler.price.setText("");
		hodler.order_time.setText("");
		// equals("") compares the stored object itself, so only a String "" counts as empty here.
		if (list != null && list.size() != 0
				&& list.get(position).get("ocode") != null&&!list.get(position).get("ocode").equals("")) {
			hodler.order_num.setText(list.get(position).get("ocode").toString());
		}
		// 订单状态
		if (list != null && list.size() != 0
				&& list.get(position).get("mstatus") != null) {
			// Status "1" shows the pay button only when "type" is "0" and "paytype" is not the
			// String "1", and in that case it also swaps in a second status text.
			if (list.get(position).get("mstatus").toString().equals("1")) {
				hodler.order_status.setText(context.getResources().getString(
						R.id.category_btn_img));
				if(list.get(position).get("type")!=null&&list.get(position).get("type").toString().equals("0")){
					if(list.get(position).get("paytype")!=null&&!list.get(position).get("paytype").equals("1")){
						hodler.to_pay.setVisibility(View.VISIBLE);
						hodler.order_status.setText(context.getResources().getString(
								R.id.category_btn));
					}else{
						hodler.to_pay.setVisibility(View.GONE);
					}
				}
			} else if (list.get(position).get("mstatus").toString().equals("2")) {
				// Status "2" follows the same pay-button rule as status "1" but keeps its own
				// status text.
				hodler.order_status.setText(context.getResources().getString(
						R.id.search_line_title));
				if(list.get(position).get("type")!=null&&list.get(position).get("type").toString().equals("0")){
					if(list.get(position).get("paytype")!=null&&!list.get(position).get("paytype").equals("1")){
						hodler.to_pay.setVisibility(View.VISIBLE);
					}else{
						hodler.to_pay.setVisibility(View.GONE);
					}
				}
			} else if (list.get(position).get("mstatus").toString().equals("0")) {
				// Status "0" and every unrecognised status always hide the pay button.
				hodler.order_status.setText(context.getResources().getString(
						R.id.search_clean_word));
				hodler.to_pay.setVisibility(View.GONE);
			} else {
				hodler.order_status.setText(context.getResources().getString(
						R.id.home_discount));
				hodler.to_pay.setVisibility(View.GONE);
			}
		}
		if (list != null && list.size() != 0
				&& list.get(position).get("sum") != null&&!list.get(position).get("sum").equals("")) {
      		// The sum goes through BigDecimal and a "0.00" pattern with the default half-even
      		// rounding, so "12.5" shows as "12.50", "3" as "3.00" and "12.345" as "12.34". A
      		// non-numeric sum throws NumberFormatException.
      		String value = list.get(position).get("sum").toString();
      		BigDecimal big = new BigDecimal(value);
      		DecimalFormat df = new DecimalFormat("0.00");
      		String all_price=df.format(big);
      		hodler.price.setText(context.getResources().getString(
      				R.id.imgRichpushBtnBack)
      				+ all_price);
		}
		if (list != null && list.size() != 0
				&& list.get(position).get("addtime") != null&&!list.get(position).get("addtime").equals("")) {
			hodler.order_time.setText(list.get(position).get("addtime").toString());
		}
		// With no "goods" entry, list2 stays an empty list and no picture rows are built.
		// Otherwise the value must be an ArrayList, or the cast throws ClassCastException.
		ArrayList<LinkedHashTreeMap<String, String>> list2 = new ArrayList<LinkedHashTreeMap<String, String>>();
		if (list != null && list.size() != 0
				&& list.get(position).get("goods") != null && !list.get(position).get("goods").equals("")) {
			list2 = (ArrayList<LinkedHashTreeMap<String, String>>) list
					.get(position).get("goods");
		}

		// 每行显示3张商品图片
		int num = 0;
		if (list2 != null) {
			// The row count is the goods count divided by three, rounded up: 7 goods give 2 rows
			// plus 1 for the remainder, so 3; 6 give 2; 0 give none.
			num = list2.size() / 3;
			if (list2.size() % 3 != 0) {
				num = num + 1;
			}
		}
		// The cast requires the adapter's context to be an Activity.
		LayoutInflater inflaters = ((Activity) context).getLayoutInflater();
		// Child rows left from the previous order on a recycled row are removed before the new
		// ones are added.
		hodler.layout2.removeAllViews();
		for (int i = 0; i < num; i++) {
			View childView = inflaters.inflate(R.layout.my_order_listview_item_child, null);
			ImageView pic1= (ImageView) childView.findViewById(R.string.the_consignee);
			ImageView pic2= (ImageView) childView.findViewById(R.string.the_shipping_address);
			ImageView pic3 = (ImageView) childView.findViewById(R.string.cargo_shipping);
			TextView describe=(TextView) childView.findViewById(com.mx.mellevex.R.id.describe);
			LinearLayout pic2_lay=(LinearLayout)childView.findViewById(com.mx.mellevex.R.id.pic2);
			describe.setVisibility(View.INVISIBLE);
			pic2_lay.setVisibility(View.GONE);
			// Whether a child row shows the name or the second picture block depends on the
			// order's total goods count, not on how many pictures the row holds.
			if(list2!=null&&list2.size()==1){
				describe.setVisibility(View.VISIBLE);
				pic2_lay.setVisibility(View.GONE);
				if(list2!=null&&list2.size()!=0&&list2.get(0).get("name")!=null&&!list2.get(0).get("name").equals("")){
					describe.setText(list2.get(0).get("name"));
				}
			}else{
				describe.setVisibility(View.GONE);
				pic2_lay.setVisibility(View.VISIBLE);
			}
			// num2 is the goods index for slot j of row i. With 7 goods, row i=2 fills pic1 from
			// index 6, then index 7 passes the last index and the loop stops, leaving pic2 and
			// pic3 unset.
			for (int j = 0; j < 3; j++) {
				int num2 = i * 3 + j;
				if (num2 > (list2.size() - 1)) {
					break;
				}
				url="";
				if (list2!=null&&list2.size()!=0&&list2.get(num2).get("picture") != null&&!list2.get(num2).get("picture").equals("")) {
					url=list2.get(num2).get("picture");
				}
				if(j==0){
					addImage(url,pic1);
				}
				if(j==1){
					addImage(url,pic2);
				}
				if(j==2){
					addImage(url,pic3);
				}
			}
			hodler.layout2.addView(childView);
		}
		return convertView;
	}

	/**
	 * 设置图片
	 */
	public void addImage(String path, ImageView pic) {
		// Displays path in pic with the application's shared display options; the listener does
		// nothing on any loading event.
		MyApplication.getInstance().imageLoader.displayImage(path, pic,
				MyApplication.getInstance().options,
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
	}

	/**
	 * Holds each row's views after the first lookup so later binds skip findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		public TextView order_num;
		public TextView order_status;
		public LinearLayout layout2;
		public TextView order_time;
		public TextView price;
		public TextView to_pay;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns 0 or 1
		return 2;
	}

}
