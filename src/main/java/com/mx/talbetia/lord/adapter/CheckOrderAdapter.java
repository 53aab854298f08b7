/*
 * Binds a list of string-keyed product rows to order-check list rows. Each row shows a name, an
 * attribute, a price with an optional struck-through original price, a point balance with its
 * unit, a quantity with minus and plus buttons, and a picture loaded through the application's
 * image loader. The adapter reads and changes the caller's own list in place. A quantity button
 * writes the new "count" back into the row map, refreshes the adapter and posts a Message with
 * what = 1 to the supplied Handler, carrying count, gid and position. Row views are reused through
 * the ViewHolder kept as the view's tag, so each bind sets the visibility of the attribute, price
 * and balance views again.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class CheckOrderAdapter extends BaseAdapter {
    
    /**
     * Row maps are read by the keys "name", "value", "price", "dprice", "balance", "jifen",
     * "count", "gid" and "picture". The list may be null, in which case getCount reports zero
     * rows.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    private LayoutInflater mInflater =  null;
    private String picture_url ="";
    private Context context;
    /**
     * Scratch value shared by every row's minus and plus listeners. Each click overwrites it from
     * that row's "count" before using it, so nothing carries over between clicks.
     */
    private int count_num;
    /**
     * Receives the quantity-change messages (what = 1) that this adapter only sends; acting on
     * them is up to the handler's owner.
     */
    private Handler handler;

    /**
     * Keeps the given list reference rather than a copy, so count edits made here are visible to
     * the caller, and the caller's changes show after notifyDataSetChanged.
     */
    public CheckOrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list,Handler handler){
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.handler = handler;
    }
    
    @Override
    public int getCount() {
        if (list!=null){
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the live row map, so changes to it affect what the next bind shows.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflation looks up child views; reused views get their holder back from the
        // tag set below.
        if (convertView == null) {
            holder = new ViewHolder();  
            convertView = mInflater.inflate(R.layout.my_order_check_item, null);
            holder.list_view = (RelativeLayout) convertView.findViewById(R.id.list_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.the_consignee);
            holder.describe = (TextView) convertView.findViewById(R.id.goods_describe);
            holder.attribute = (TextView) convertView.findViewById(R.id.attribute);
            holder.old_price = (TextView) convertView.findViewById(R.id.goods_price_old);
            holder.price = (TextView) convertView.findViewById(R.id.goods_price);
            holder.integral_price_title =  (RelativeLayout) convertView.findViewById(R.id.integral_price_title);
            holder.integral_unit =  (TextView) convertView.findViewById(R.id.integral_unit);
            holder.integral_price =  (TextView) convertView.findViewById(R.id.to_buy);
            holder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
            holder.goods_decrease = (TextView) convertView.findViewById(R.id.goods_decrease);
            holder.goods_add = (TextView) convertView.findViewById(R.id.goods_add);
            // A newly inflated row starts with attribute, prices and balance hidden. The binding
            // below shows them only when the row carries usable values.
            holder.attribute.setVisibility(View.INVISIBLE);
            holder.old_price.setVisibility(View.INVISIBLE);
            holder.price.setVisibility(View.INVISIBLE);
            holder.integral_price_title.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tone colour from Database is applied on every bind, not only at inflation, so reused
        // views pick up its current value.
        holder.price.setTextColor(Database.colorvalue_default_maintone);
        holder.integral_price.setTextColor(Database.colorvalue_default_maintone);
        holder.goods_num.setTextColor(Database.colorvalue_default_maintone);
        holder.list_view.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            }
        });
        if (list !=null && list.get(position).get("name") != null && !list.get(position).get("name").equals("") && 0 != list.get(position).get("name").toString().length()) {
            holder.describe.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
        }
        if (list !=null && list.size() != 0){
            if (list.get(position).get("value") != null && !list.get(position).get("value").equals("") && 0 != list.get(position).get("value").toString().length()) {
                holder.attribute.setVisibility(View.VISIBLE);
                holder.attribute.setText(list.get(position).get("value").toString());
             } else {
                holder.attribute.setVisibility(View.INVISIBLE);
             }
        }
        
        // Price and dprice must both parse as non-zero floats for the discounted layout. For
        // example, price "12.5" with dprice "9.9" shows title_4 followed by 9.9 as the price and
        // title_4 followed by 12.5 struck through. A non-numeric value throws
        // NumberFormatException out of getView.
        if (list !=null && list.get(position).get("price") != null && !list.get(position).get("price").toString().equals("") && 0 != list.get(position).get("price").toString().length() && Float.parseFloat(list.get(position).get("price").toString()) != 0) {
            if (list !=null && list.get(position).get("dprice")!=null&& !list.get(position).get("dprice").toString().equals("") && 0 != list.get(position).get("dprice").toString().length() && Float.parseFloat(list.get(position).get("dprice").toString()) != 0) {
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(context.getResources().getString(R.string.title_4) + list.get(position).get("dprice").toString());
                holder.old_price.setVisibility(View.VISIBLE);
                holder.old_price.setText(context.getResources().getString(R.string.title_4) + list.get(position).get("price").toString());
                holder.old_price.setPaintFlags(holder.old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // With no usable dprice, the plain price is shown and the old-price view is
                // hidden.
                holder.price.setText(context.getResources().getString(R.string.title_4) + list.get(position).get("price").toString());
                holder.price.setVisibility(View.VISIBLE);
                holder.old_price.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.price.setVisibility(View.INVISIBLE);
            holder.old_price.setVisibility(View.INVISIBLE);
        }
        
        // A non-zero balance is shown truncated to an int, so "30.7" displays as "30".
        if (list !=null && list.get(position).get("balance") != null && 0 != list.get(position).get("balance").toString().length() && Float.parseFloat(list.get(position).get("balance").toString()) != 0) {
            holder.integral_price_title.setVisibility(View.VISIBLE);
            holder.integral_price.setText(""+(int)Float.parseFloat(list.get(position).get("balance").toString()));
            // The unit label depends on jifen: 0 selects lable_jifenli and 1 selects title_5.
            if (list !=null&& list.get(position).get("jifen") != null && !list.get(position).get("jifen").toString().equals("")&& Float.parseFloat(list.get(position).get("jifen").toString()) == 0) {
                holder.integral_unit.setText(context.getResources().getString(R.string.lable_jifenli));
            } else if (list !=null&& list.get(position).get("jifen") != null && !list.get(position).get("jifen").toString().equals("")&& Float.parseFloat(list.get(position).get("jifen").toString()) == 1) {
                holder.integral_unit.setText(R.string.title_5);
            }
        } else {
            holder.integral_price_title.setVisibility(View.INVISIBLE);
        }
        
        // A missing or empty count displays as "1", the same default the minus and plus listeners
        // use.
        if (list !=null && list.get(position).get("count") != null && !list.get(position).get("count").equals("") && 0 != list.get(position).get("count").toString().length()) {
            holder.goods_num.setText(list.get(position).get("count").toString());
        }else{
            holder.goods_num.setText("1");
        }
        // Copied into a final local so the anonymous listener can animate this row's button.
        final TextView goods_decrease = holder.goods_decrease;
        holder.goods_decrease.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(goods_decrease, 0.75f);
                String textview_num = "1";
              //获得原数量 
                if (list != null && list.get(position).get("count") != null && !list.get(position).get("count").equals("") && 0 != list.get(position).get("count").toString().length()) {
                    textview_num = list.get(position).get("count").toString();
                }
                // Counts are parsed as float and then truncated, so "2.0" works as 2.
                count_num = (int)Float.parseFloat(textview_num);
                // The count never drops below 1. From "3" the new count is "2"; from "1" the check
                // is 0 > 0, so nothing is written or sent.
                if (count_num-1 > 0){
                    String newNum = String.valueOf(count_num-1);
                    
                    // The new count is stored in the row map before notifyDataSetChanged, so the
                    // refreshed row re-reads and displays it.
                    list.get(position).put("count", newNum);
                    // String.valueOf turns an absent gid into the text "null" instead of failing.
                    String shopId = String.valueOf(list.get(position).get("gid"));
                    //请求更新购物车数量
                    Message msg = new Message();;
                    Bundle bundle = new Bundle();
                    bundle.putString("count", newNum);
                    bundle.putString("gid", shopId);
                    // Position is sent as text alongside count and gid, so the handler can locate
                    // the row that changed.
                    bundle.putString("position", String.valueOf(position));
                    msg.setData(bundle);
                    msg.what = 1;
                    notifyDataSetChanged();
                    handler.sendMessage(msg);
                }
            }
        });
        final TextView goods_add = holder.goods_add;
        holder.goods_add.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(goods_add, 0.75f);
                String  textview_num = "1";
                //获得原数量 
                if (list != null && list.get(position).get("count") != null && !list.get(position).get("count").equals("") && 0 != list.get(position).get("count").toString().length()) {
                    textview_num = list.get(position).get("count").toString();
                }
               //改变数量
                count_num = (int)Float.parseFloat(textview_num);
                // There is no upper limit here; a missing count counts as 1 and becomes "2", and
                // "4" becomes "5".
                String newNum = String.valueOf(count_num+1);
                list.get(position).put("count", newNum);
                String shopId = String.valueOf(list.get(position).get("gid"));
                //请求更新购物车数量
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("count", newNum);
                bundle.putString("gid", shopId);
                bundle.putString("position", String.valueOf(position));
                msg.setData(bundle);
                msg.what = 1;
                // The row is refreshed before the handler is told, so the new number shows whether
                // or not the update request succeeds.
                notifyDataSetChanged();
                handler.sendMessage(msg);
            }
        });
        if (list!=null&&list.get(position).get("picture") != null && !list.get(position).get("picture").equals("") && 0 != list.get(position).get("picture").toString().length()) {
            // picture_url is a field, not a local. A row without "picture" loads an empty URL.
            picture_url = list.get(position).get("picture").toString();
        } else {
            picture_url = "";
        }
        // Loads asynchronously into this row's icon with the application's shared loader and
        // display options. All four listener callbacks are empty, so success, failure or
        // cancellation changes nothing else in the row.
        MyApplication.getInstance().imageLoader.displayImage(picture_url,holder.icon, MyApplication.getInstance().options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }
            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }
            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            }
            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views, set as the row view's tag in getView so findViewById runs only
     * on inflation.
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
