/*
 * Fills each row of a panic-buying list from a list of string-keyed maps, one map per row, and
 * wires up the row's buttons. getView inflates the row layout only when no recycled view is
 * offered, caches its widgets in a ViewHolder, applies theme colours and button images, then
 * passes every widget to addGoods. addGoods reads the map at that position, sets texts, progress
 * and visibility, and attaches click listeners. Those listeners open number-list or address
 * dialogs, start the order or login activity, or post a message to the handler the caller
 * supplied. Login state is read from the token in Database.USER_MAP at each click rather than
 * being cached.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyPBCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogAddress;
import com.mx.talbetia.lord.ui.view.CustomDialogPBNumList;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Rows mirror the list by index. The list is kept by reference, not copied, so when the caller
 * changes it the caller must call notifyDataSetChanged for the rows to refresh.
 */
public class PBuyingListAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Row data. Each map is read by keys such as name, issue, type, price, surplus, status,
     * bnumber, number, pid and address. Values are compared as strings or parsed as floats. The
     * list may be null, and then getCount reports zero rows.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list = null;
    private LayoutInflater mInflater = null;
    /**
     * Receives the message built when the_sun is clicked by a logged-in user; the adapter does
     * nothing else with it.
     */
    private Handler handler;

    /**
     * The same context inflates rows, resolves string resources, builds dialogs and starts
     * activities from the click handlers.
     */
    public PBuyingListAdapter(Context context,
                              ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        // 根据context上下文加载布局
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 下载并设置图标
     *
     * @param url
     * @param imageView
     */
    private void setPicture(String url, final ImageView imageView, final ImageView.ScaleType scaleType) {
        // Loading goes through the app-wide image loader with its shared options. The listener
        // reapplies the requested scale type on every outcome. Completion also turns
        // adjustViewBounds on, and cancellation turns it off.
        MyApplication.getInstance().imageLoader
                .displayImage(url, imageView, MyApplication
                                .getInstance().options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                // The callback gets its target as a plain View, so it is cast and
                                // null-checked before use; this local shadows the outer imageView
                                // parameter.
                                ImageView imageView = (ImageView) view;
                                if (imageView != null) {
                                    imageView.setScaleType(scaleType);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                ImageView imageView = (ImageView) view;
                                if (imageView != null) {
                                    imageView.setScaleType(scaleType);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                ImageView imageView = (ImageView) view;
                                if (imageView != null) {
                                    // Only a successful load enables adjustViewBounds, so the view
                                    // may resize to keep the loaded bitmap's aspect ratio.
                                    imageView.setAdjustViewBounds(true);
                                    imageView.setScaleType(scaleType);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                ImageView imageView = (ImageView) view;
                                if (imageView != null) {
                                    imageView.setAdjustViewBounds(false);
                                    imageView.setScaleType(scaleType);
                                }
                            }
                        });
    }

    /**
     * Binds one row. Every widget is reset or rewritten for this position, because getView passes
     * in widgets from a recycled view that may still show another row's state. position must lie
     * inside the list, since list.get(position) is called many times. The listeners capture
     * position, goodsName and luckyNum as final values, so a tap acts on whichever row was bound
     * last.
     */
    public void addGoods(final int position, final ImageView goods_image,
                         final TextView goods_content, final TextView total_required,
                         final TextView each_number, final RelativeLayout number_lay, final ProgressBar progressBar,
                         final TextView has_involvedin, final TextView the_surplus, TextView the_winner,
                         TextView the_winner_numb, TextView lucky_number, final TextView the_end_time,
                         TextView the_start_time, TextView the_participate_in, final TextView my_numb,
                         TextView submit_address_title, final TextView check_address,
                         TextView the_winning_log, TextView the_type, final TextView the_sun) {

        // The four action widgets start hidden; only the winning-number loop further down can make
        // them visible again.
        submit_address_title.setVisibility(View.GONE);
        check_address.setVisibility(View.GONE);
        the_winning_log.setVisibility(View.GONE);
        the_sun.setVisibility(View.GONE);


        String goodsString = "";

        // The name is shown only when it is present and non-empty. TextViewUtil.StringFilter is
        // applied to the displayed text, while goodsString keeps the unfiltered value for the
        // number-list dialog.
        if (list != null && list.get(position).get("name") != null
                && !list.get(position).get("name").equals("")
                && list.get(position).get("name").toString().length() != 0) {
            goodsString = list.get(position).get("name").toString();
            goods_content.setText(TextViewUtil.StringFilter(list.get(position).get("name")
                    .toString()));
        } else {
            goods_content.setText("");
        }

        // Copied into a final local so the click listeners below can capture it.
        final String goodsName = goodsString;

        if (list != null && list.get(position).get("issue") != null
                && !list.get(position).get("issue").equals("")
                && list.get(position).get("issue").toString().length() != 0) {
            // The issue value is appended to a fixed resource prefix; a missing issue clears the
            // text instead of leaving a recycled value.
            each_number.setText(context.getResources().getString(
                    R.id.gotomap)
                    + list.get(position).get("issue").toString());
        } else {
            each_number.setText("");
        }


        // Type "10" and type "5" each pick their own label, and any other value, including null,
        // gets a third. equals on the stored Object matches only a String, so a numeric 10 would
        // take the fallback label.
        if (list != null && list.get(position).get("type") != null
                && list.get(position).get("type").equals("10")) {
            the_type.setText(context.getResources().getString(
                    R.id.menu_frame));
        } else if (list != null && list.get(position).get("type") != null
                && list.get(position).get("type").equals("5")) {
            the_type.setText(context.getResources().getString(
                    R.id.the_content));
        } else {
            the_type.setText(context.getResources().getString(
                    R.id.the_content_lay));
        }


        // Price as a whole number. Missing, zero or negative values become 0, and fractions are
        // truncated by the int cast, e.g. "99.9" gives 99. A non-empty value must be numeric text
        // for Float.parseFloat.
        int pirce = 0;

        if (list != null && list.get(position).get("price") != null
                && !list.get(position).get("price").equals("")
                && list.get(position).get("price").toString().length() != 0) {
            if (Float.parseFloat(list.get(position).get("price").toString()) <= 0) {
                pirce = 0;
            } else {
                pirce = (int) Float.parseFloat(list.get(position).get("price")
                        .toString());
            }
        }

        // The resource string is used as a format pattern that receives the integer price.
        total_required.setText(String.format(context.getResources().getString(
                R.id.kefu_phone), pirce));


        // Max is set before progress so the later setProgress is clamped against this row's total,
        // not the one left from a recycled row.
        progressBar.setMax(pirce);


        // Remaining quantity, truncated like price. Only negative values are clamped to 0. Zero is
        // a real value here, and together with status "2" it selects the drawn layout below.
        int surplus = 0;

        if (list != null && list.get(position).get("surplus") != null
                && !list.get(position).get("surplus").equals("")
                && list.get(position).get("surplus").toString().length() != 0) {
            if (Float.parseFloat(list.get(position).get("surplus").toString()) < 0) {
                surplus = 0;
            } else {
                surplus = (int) Float.parseFloat(list.get(position)
                        .get("surplus").toString());
            }
        }

        the_surplus.setText(surplus + "");


        // Evaluation runs left to right, so price minus surplus is computed first and then the
        // suffix is concatenated. Price 99 and surplus 30 show "69" plus the suffix and fill the
        // bar to 69 of 99.
        has_involvedin.setText(pirce - surplus
                + context.getResources().getString(R.id.kefu_map));

        progressBar.setProgress(pirce - surplus);


        // When starttime is missing, the text is cleared.
        if (list != null && list.get(position).get("starttime") != null
                && !list.get(position).get("starttime").equals("")
                && list.get(position).get("starttime").toString().length() != 0) {
            // starttime is inserted into a format resource as plain text, without parsing.
            the_start_time.setText(String.format(context.getResources().getString(
                    R.id.the_winner), list.get(position).get("starttime").toString()));
        } else {
            the_start_time.setText("");
        }


        // Assigned once, after both branches. It stays "0" unless the drawn branch parses a
        // positive bnumber.
        final String luckyNum;
        int number = 0;
        // A row counts as drawn only when status equals the string "2" and surplus is 0. In that
        // case the participation layout is hidden and the winner details are filled in. Otherwise
        // the winner texts are cleared and placeholders are shown.
        if (list != null && list.get(position).get("status") != null
                && list.get(position).get("status").equals("2") && surplus == 0) {
            number_lay.setVisibility(View.GONE);

            String bcidphone = "";

            if (list != null && list.get(position).get("bcidphone") != null
                    && !list.get(position).get("bcidphone").equals("")
                    && list.get(position).get("bcidphone").toString().length() != 0) {
                bcidphone = list.get(position).get("bcidphone").toString();
            }

            // The winner text is cut to five characters plus an ellipsis, e.g. "abcdefgh" shows
            // "abcde..."; values of five characters or fewer are shown whole.
            if (bcidphone.length() > 5) {
                bcidphone = bcidphone.substring(0, 5) + "...";
            }

            the_winner.setText(bcidphone);


            if (list != null && list.get(position).get("bcidnumber") != null
                    && !list.get(position).get("bcidnumber").equals("") && !list.get(position).get("bcidnumber").equals("")) {
                // bcidnumber is a comma-separated list and only its entry count is shown, e.g.
                // "3,7,9" shows 3. The full string is what a tap on the_winner sends to the
                // dialog.
                String bcidnumber[] = list.get(position).get("bcidnumber").toString().split(",");
                if (bcidnumber != null && !bcidnumber.equals("") && bcidnumber.length != 0) {
                    the_winner_numb.setText(String.format(context.getResources().getString(
                            R.id.the_type), bcidnumber.length));
                }
            }


            if (list != null && list.get(position).get("bnumber") != null
                    && !list.get(position).get("bnumber").equals("")
                    && list.get(position).get("bnumber").toString().length() != 0) {
                // bnumber is the drawn number, truncated to an int. Only a positive value is
                // written to lucky_number and carried into luckyNum.
                if (Float.parseFloat(list.get(position).get("bnumber").toString()) <= 0) {
                    number = 0;
                } else {
                    number = (int) Float.parseFloat(list.get(position)
                            .get("bnumber").toString());
                    lucky_number.setText(number + "");
                }
            }

            if (list != null && list.get(position).get("endtime") != null
                    && !list.get(position).get("endtime").equals("")
                    && list.get(position).get("endtime").toString().length() != 0) {
                // endtime is appended to the same prefix resource that the undrawn branch pairs
                // with its placeholder.
                the_end_time.setText(context.getResources().getString(
                        R.id.the_winner_title) + list.get(position).get("endtime").toString());
            }


        } else {
            // The participation layout is shown again here because a recycled view may have come
            // from a drawn row that hid it.
            number_lay.setVisibility(View.VISIBLE);
            the_winner.setText("");
            the_winner_numb.setText("");
            lucky_number.setText(context.getResources().getString(
                    R.id.my_numb));
            the_end_time.setText(context.getResources().getString(
                    R.id.the_winner_title) + context.getResources().getString(
                    R.id.my_numb));
        }

        // String.valueOf gives plain digits: bnumber "7.0" becomes 7 and luckyNum "7". That
        // matches a number entry "7" exactly, but not " 7" with a space.
        luckyNum = String.valueOf(number);

        // number holds the user's own comma-separated numbers, and its entry count is shown as
        // participation, e.g. "12,15" shows 2.
        if (list != null && list.get(position).get("number") != null
                && !list.get(position).get("number").equals("")) {

            String number_str[] = list.get(position).get("number").toString().split(",");
            if (number_str != null && !number_str.equals("") && number_str.length != 0) {
                the_participate_in.setText(number_str.length + "");
            }

            // 用户的号码中包含中奖号码时显示相应操作按钮
            for (int i = 0; i < number_str.length; i++) {

                // The loop stops at the first entry equal to luckyNum and shows the winning
                // widgets. Each non-matching entry before that hides them again, so the final
                // state depends only on whether any entry matched.
                if (number_str[i].equals(luckyNum)) {
                    the_winning_log.setVisibility(View.VISIBLE);

                    // the_sun appears only for a winning row whose suntype equals "2".
                    if (list != null && list.get(position).get("suntype") != null
                            && list.get(position).get("suntype").equals("2")) {

                        the_sun.setVisibility(View.VISIBLE);

                    } else {
                        the_sun.setVisibility(View.GONE);
                    }

                    // A non-empty pid hides the submit-address button, and check-address then
                    // depends on whether an address value exists. Without a pid, only
                    // submit-address is offered.
                    if (list != null && list.get(position).get("pid") != null
                            && !list.get(position).get("pid").equals("")) {
                        submit_address_title.setVisibility(View.GONE);

                        if (list != null && list.get(position).get("address") != null
                                && !list.get(position).get("address").equals("")) {
                            check_address.setVisibility(View.VISIBLE);
                        } else {
                            check_address.setVisibility(View.GONE);
                        }
                    } else {
                        submit_address_title.setVisibility(View.VISIBLE);
                        check_address.setVisibility(View.GONE);
                    }

                    break;
                } else {
                    the_winning_log.setVisibility(View.GONE);
                    submit_address_title.setVisibility(View.GONE);
                    check_address.setVisibility(View.GONE);
                    the_sun.setVisibility(View.GONE);
                }

            }

        }

        // Listeners are reassigned on every bind, replacing any left on a recycled row. Tapping
        // the winner opens the number-list dialog with the winner's bcidnumber list; with no
        // bcidnumber the tap does nothing.
        the_winner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list != null
                        && list.get(position).get("bcidnumber") != null
                        && !list.get(position).get("bcidnumber")
                        .equals("")) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.7F);
                    showAlertDialog(goodsName, luckyNum, list.get(position).get("bcidnumber").toString());
                }

            }
        });

        // Same dialog, but it lists the user's own number entries; with no number value the tap
        // does nothing.
        my_numb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list != null
                        && list.get(position).get("number") != null
                        && !list.get(position).get("number")
                        .equals("")) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.7F);
                    showAlertDialog(goodsName, luckyNum, list.get(position).get("number").toString());
                }

            }
        });

        // Submit-address needs a bid. A logged-in user, judged by a non-empty token in
        // Database.USER_MAP, opens MyPBCheckOrderActivity with the bid and a from value of
        // "PBCOrderAddress". Anyone else is sent to LoginActivity.
        submit_address_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list != null && !list.equals("")
                        && list.get(position) != null
                        && list.get(position).get("bid") != null
                        && !list.get(position).get("bid").equals("")) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.85F);
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(context, MyPBCheckOrderActivity.class);
                        intent.putExtra("bid", list.get(position).get("bid").toString());
                        intent.putExtra("from", "PBCOrderAddress");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }

            }
        });


        check_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String receiverVar = null, phoneVar = null, addressVar = null;
                if (list != null
                        && list.get(position).get("address") != null
                        && !list.get(position).get("address")
                        .equals("")) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.85F);
                    // The address value must be a LinkedHashTreeMap whose receiver, phone and
                    // address values are strings. Missing or empty entries reach the dialog as
                    // null.
                    LinkedHashTreeMap<String, String> map = (LinkedHashTreeMap<String, String>) list.get(position).get("address");
                    if (map != null && !map.equals("")) {
                        if (map.get("receiver") != null && !map.get("receiver").equals("")) {
                            receiverVar = map.get("receiver");
                        }
                        if (map.get("phone") != null && !map.get("phone").equals("")) {
                            phoneVar = map.get("phone");
                        }
                        if (map.get("address") != null && !map.get("address").equals("")) {
                            addressVar = map.get("address");
                        }
                    }
                    // The address dialog's single button is labelled from a resource and only
                    // dismisses the dialog.
                    CustomDialogAddress.Builder builder = new CustomDialogAddress.Builder(context);
                    builder.setAddressMap(receiverVar, phoneVar, addressVar);
                    builder.setPositiveButton(context.getResources().getString(
                            R.id.order_tracking),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                }

            }
        });

        // For a logged-in user this posts a message with what set to 1 to the caller's handler,
        // carrying cid, bid and token, so the screen that owns the handler performs the action. A
        // missing cid is sent as "0000". Without a token it opens LoginActivity instead.
        the_sun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list != null && !list.equals("")
                        && list.get(position) != null
                        && list.get(position).get("bid") != null
                        && !list.get(position).get("bid").equals("")) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.85F);
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        if (list.get(position).get("cid") != null
                                && !list.get(position).get("cid")
                                .equals("")) {
                            bundle.putString("cid", list.get(position).get("cid").toString());
                        } else {
                            bundle.putString("cid", "0000");
                        }
                        bundle.putString("bid", list.get(position).get("bid").toString());
                        bundle.putString("token", Database.USER_MAP.get("token"));
                        msg.setData(bundle);
                        // The receiving handler tells this request apart by what == 1.
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }

            }
        });

        // A missing picture still calls the loader, with an empty URL, rather than skipping the
        // recycled image view.
        String picString = "";
        if (list != null && list.get(position).get("picture") != null
                && !list.get(position).get("picture").equals("")) {
            picString = list.get(position).get("picture").toString();
        }

        // 下载商品图片
        setPicture(picString, goods_image, ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * A null list yields zero rows, so the list view requests no positions.
     */
    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Returns the row's map itself, not a copy.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Positions double as ids, so an id follows the position, not the data, when the list changes.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Widgets are inflated and looked up only when no recycled view is offered; otherwise the
     * ViewHolder stored in the tag is reused. Theme colours and button images are applied on every
     * call, and then addGoods rebinds all content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the list.
            convertView = mInflater.inflate(
                    R.layout.list_panicbuying_item, null);
            holder.goods_image = (ImageView) convertView
                    .findViewById(R.string.the_consignee);
            holder.goods_content = (TextView) convertView
                    .findViewById(R.string.online_payment);
            holder.each_number = (TextView) convertView
                    .findViewById(R.string.toast_reminder_colourful17);
            holder.the_type = (TextView) convertView
                    .findViewById(R.string.the_winner_numb);

            holder.total_required = (TextView) convertView
                    .findViewById(R.string.register_now);

            holder.number_lay = (RelativeLayout) convertView
                    .findViewById(R.string.please_sure_password);
            holder.progress_bar = (ProgressBar) convertView
                    .findViewById(R.string.password_isnot_consistent);
            holder.has_involvedin = (TextView) convertView
                    .findViewById(R.string.in_registered);
            holder.the_surplus = (TextView) convertView
                    .findViewById(R.string.registration_successful);

            holder.the_winner = (TextView) convertView
                    .findViewById(R.string.the_start_time);
            holder.the_winner_numb = (TextView) convertView
                    .findViewById(R.string.the_participate_in_title);
            holder.lucky_number = (TextView) convertView
                    .findViewById(R.string.the_total_required2);
            holder.the_end_time = (TextView) convertView
                    .findViewById(R.string.has_involved_in2);
            holder.the_start_time = (TextView) convertView
                    .findViewById(R.string.the_packet_tail);
            holder.the_participate_in = (TextView) convertView
                    .findViewById(R.string.integral);
            holder.my_numb = (TextView) convertView
                    .findViewById(R.string.the_hasin_text2);
            holder.submit_address_title = (TextView) convertView
                    .findViewById(R.string.the_check_address);
            holder.check_address = (TextView) convertView
                    .findViewById(R.string.gold2);
            holder.the_winning_log = (TextView) convertView
                    .findViewById(R.string.recharge_record);
            holder.the_sun = (TextView) convertView
                    .findViewById(R.string.goto_recharge);

            // The holder is stored in the tag so later calls for a recycled view skip
            // findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colours come from static values in Database and are read on each bind, so a change there
        // reaches rows as they are redrawn.
        holder.goods_content.setTextColor(Database.colorvalue_font_main);
        holder.lucky_number.setTextColor(Database.colorvalue_default_maintone);
        holder.the_participate_in.setTextColor(Database.colorvalue_default_maintone);
        holder.the_sun.setTextColor(Database.colorvalue_default_maintone);

        holder.the_winner.setTextColor(Database.colorvalue_secondarycolor);
        holder.my_numb.setTextColor(Database.colorvalue_secondarycolor);

        // Images for the three action buttons are set from named files through
        // ServiceDialog.setSDCardBitmap on every bind.
        ServiceDialog.setSDCardBitmap(holder.submit_address_title, "gg_an_1.png", context);
        ServiceDialog.setSDCardBitmap(holder.check_address, "gg_an_2.png", context);
        ServiceDialog.setSDCardBitmap(holder.the_winning_log, "gg_zjl.png", context);

        addGoods(position, holder.goods_image, holder.goods_content,
                holder.total_required, holder.each_number, holder.number_lay,
                holder.progress_bar, holder.has_involvedin, holder.the_surplus,
                holder.the_winner, holder.the_winner_numb, holder.lucky_number,
                holder.the_end_time, holder.the_start_time,
                holder.the_participate_in, holder.my_numb, holder.submit_address_title,
                holder.check_address, holder.the_winning_log, holder.the_type, holder.the_sun);

        return convertView;
    }

    /**
     * Caches one row's widgets; each field is passed to the addGoods parameter of the same name.
     */
    public class ViewHolder {
        public ImageView goods_image;
        public TextView goods_content, each_number, total_required,
                has_involvedin, the_surplus, the_winner, the_winner_numb,
                lucky_number, the_end_time, the_start_time,
                the_participate_in, my_numb, the_winning_log, the_type, submit_address_title, check_address, the_sun;
        public ProgressBar progress_bar;
        public RelativeLayout number_lay;
    }

    /**
     * Shows the number-list dialog. numObject is the goods name, luckyNumber the drawn number, and
     * myNumber the raw comma-separated numbers to list. Its single button only dismisses the
     * dialog.
     */
    public void showAlertDialog(String numObject, String luckyNumber, String myNumber) {
        CustomDialogPBNumList.Builder builder = new CustomDialogPBNumList.Builder(context);
        builder.setMessage(numObject);
        builder.setLuckyNum(luckyNumber);
        builder.setMyNumber(myNumber);
        builder.setPositiveButton(context.getResources().getString(
                R.id.order_tracking),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }
}
