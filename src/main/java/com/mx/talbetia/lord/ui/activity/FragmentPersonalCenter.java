/*
 * Builds the account page: onCreateView inflates the layout, and InitPersonalCenterPager finds
 * every row, builds the profile popup, applies theme colours and icons through resetBtn, and sends
 * all row clicks to onClick. Whenever the fragment starts, onStart checks Database.USER_MAP for a
 * non-empty token. With a token it shows the stored phone account and avatar and fires two server
 * requests whose callbacks later fill the points and gold totals; without one it shows signed-out
 * defaults. The popup's logout button clears USER_MAP and posts message 0 to handler_window, which
 * repeats the onStart refresh, so the page drops back to its signed-out state.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人界面
 */
public class FragmentPersonalCenter extends Fragment implements
        OnClickListener {

    /**
     * Root view inflated in onCreateView; every lookup in InitPersonalCenterPager and the popup
     * anchor in onClick go through it, so it must be assigned before those run.
     */
    private View view_personal_center;
    /**
     * Set in onAttach to the hosting activity; setPopupWindow casts it to Activity to reach a
     * LayoutInflater, and intents, dialogs and task callbacks all use it.
     */
    private Context context;

    /**
     * Created once per view in setPopupWindow; shown from the head-data click and dismissed by the
     * overlay and each popup button.
     */
    private PopupWindow pop = null;
    /**
     * Content panel of the popup; its slide-in animation is started before each show and cleared
     * on every dismiss path so the next show starts fresh.
     */
    private LinearLayout ll_popup;
    // 个人中心头部
    private RelativeLayout mycenter_head, mycenter_head_data;
    private RoundImageView mImageView;
    private TextView mycenter_head_account_num;
    //金币 线性布局
    private LinearLayout the_gold_lay;
    private TextView the_gold_title, the_gold;
    private ImageView the_gold_img;
    //我的订单 线性布局
    private LinearLayout my_order_lay;
    private TextView my_order;
    private ImageView my_order_img;
    // 消息 线性布局
    private LinearLayout my_message_box_lay;
    private TextView my_message_box;
    private ImageView my_message_box_img;
    // 购物车 线性布局
    private LinearLayout my_shopcar_lay;
    private TextView my_shopcar;
    private ImageView my_shopcar_img;
    // 夺宝记录 线性布局
    private LinearLayout my_indiana_records_lay;
    private TextView my_indiana_records;
    private ImageView my_indiana_records_img;
    // 摇一摇 记录 线性布局
    private LinearLayout my_shake_records_lay;
    private TextView my_shake_records;
    private ImageView my_shake_records_img;
    // 收货地址 线性布局
    private LinearLayout mall_address_lay;
    private TextView mall_address;
    private ImageView mall_address_img;
    // 我的收藏 线性布局
    private LinearLayout my_collection_lay;
    private TextView my_collection;
    private ImageView my_collection_img;
    // 积分 线性布局
    private LinearLayout Integral_details_lay;
    private TextView Integral_details, Integral_all;
    private ImageView Integral_details_img;
    // 娱乐中心 线性布局
    private LinearLayout my_game_center_lay;
    private TextView my_game_center;
    private ImageView my_game_center_img;
    // 便民服务 线性布局
    private LinearLayout my_convenience_services_lay;
    private TextView my_convenience_services;
    private ImageView my_convenience_services_img;
    // 保修卡 线性布局
    private LinearLayout my_warranty_card_lay;
    private TextView my_warranty_card;
    private ImageView my_warranty_card_img;
    // 售后服务 线性布局
    private LinearLayout my_after_service_lay;
    private TextView my_after_service;
    private ImageView my_after_service_img;
    // 关于我们 线性布局
    private LinearLayout my_about_us_lay;
    private TextView my_about_us;
    private ImageView my_about_us_img;

    /**
     * Gives the gold total two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Last points balance from the server; starts as "0" and is replaced only when the points
     * request returns a non-empty list.
     */
    private String yu_integral = "0";

    /**
     * Captures the context as soon as the fragment is attached, before onCreateView needs it for
     * setPopupWindow and resetBtn.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    /**
     * Looks up the arguments bundle only when one was supplied, so a fragment built without
     * newInstance skips the lookup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            args.getString("index");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Factory that stores index in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static FragmentPersonalCenter newInstance(int index) {
        FragmentPersonalCenter f = new FragmentPersonalCenter();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    /**
     * Inflates the page with no parent; the fragment manager attaches the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view_personal_center = inflater.inflate(
                R.layout.my_center_page, null);
        // Must run after the inflate above, because it looks up every control inside
        // view_personal_center.
        InitPersonalCenterPager();


        return view_personal_center;
    }


    /**
     * Finds the header, then the label, icon and row container of each menu row. It then builds
     * the popup, applies colours and icons, and registers this fragment as the click listener for
     * the avatar, the header data area and every row. All lookups must come before resetBtn and
     * the listener calls, which would otherwise act on null fields.
     */
    @SuppressLint("HandlerLeak")
    private void InitPersonalCenterPager() {
        // 初始化控件

        // 个人中心头部
        mycenter_head = (RelativeLayout) view_personal_center.findViewById(R.string.the_exit_edit);
        mImageView = (RoundImageView) view_personal_center.findViewById(R.string.cannot_be_empty2);
        mycenter_head_data = (RelativeLayout) view_personal_center.findViewById(R.string.edit_content_characters);
        mycenter_head_account_num = (TextView) view_personal_center.findViewById(R.string.being_sent);
        //我的订单
        my_order_lay = (LinearLayout) view_personal_center.findViewById(R.string.send_success);
        my_order = (TextView) view_personal_center.findViewById(R.string.shake_to_shake);
        my_order_img = (ImageView) view_personal_center.findViewById(R.string.send_fail);
        // 消息
        my_message_box_lay = (LinearLayout) view_personal_center.findViewById(R.string.must_least_five);
        my_message_box = (TextView) view_personal_center.findViewById(R.string.the_error);
        my_message_box_img = (ImageView) view_personal_center.findViewById(R.string.video_recording_not_supported);
        //购物车
        my_shopcar_lay = (LinearLayout) view_personal_center.findViewById(R.string.single_must_least_three);
        my_shopcar = (TextView) view_personal_center.findViewById(R.string.the_recharge);
        my_shopcar_img = (ImageView) view_personal_center.findViewById(R.string.abandon_video);
        //夺宝记录
        my_indiana_records_lay = (LinearLayout) view_personal_center.findViewById(R.string.shake_to_shake_record);
        my_indiana_records = (TextView) view_personal_center.findViewById(R.string.get_into);
        my_indiana_records_img = (ImageView) view_personal_center.findViewById(R.string.advertisement);
        //摇一摇记录
        my_shake_records_lay = (LinearLayout) view_personal_center.findViewById(R.string.ranking);
        my_shake_records = (TextView) view_personal_center.findViewById(R.string.not_start);
        my_shake_records_img = (ImageView) view_personal_center.findViewById(R.string.togo);
        //收货地址
        mall_address_lay = (LinearLayout) view_personal_center.findViewById(R.string.has_ended);
        mall_address = (TextView) view_personal_center.findViewById(R.string.the_user);
        mall_address_img = (ImageView) view_personal_center.findViewById(R.string.ranking_list);
        //我的收藏
        my_collection_lay = (LinearLayout) view_personal_center.findViewById(R.string.order_dialog_btn2);
        my_collection = (TextView) view_personal_center.findViewById(R.string.courier_company);
        my_collection_img = (ImageView) view_personal_center.findViewById(R.string.wifi_not_open);
        //积分
        Integral_details_lay = (LinearLayout) view_personal_center.findViewById(R.string.the_fraction);
        Integral_details = (TextView) view_personal_center.findViewById(R.string.the_remaining_time);
        Integral_all = (TextView) view_personal_center.findViewById(R.string.the_day_time);
        Integral_details_img = (ImageView) view_personal_center.findViewById(R.string.get_points);
        //娱乐中心
        my_game_center_lay = (LinearLayout) view_personal_center.findViewById(R.string.the_hour_time);
        my_game_center = (TextView) view_personal_center.findViewById(R.string.the_second_time);
        my_game_center_img = (ImageView) view_personal_center.findViewById(R.string.the_minute_time);
        // 便民服务
        my_convenience_services_lay = (LinearLayout) view_personal_center.findViewById(R.string.the_skip_ad);
        my_convenience_services = (TextView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_convenience_services);
        my_convenience_services_img = (ImageView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_convenience_services_img);
        //保修卡
        my_warranty_card_lay = (LinearLayout) view_personal_center.findViewById(com.mx.mellevex.R.id.my_warranty_card_lay);
        my_warranty_card = (TextView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_warranty_card);
        my_warranty_card_img = (ImageView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_warranty_card_img);
        // 售后
        my_after_service_lay = (LinearLayout) view_personal_center.findViewById(com.mx.mellevex.R.id.my_after_service_lay);
        my_after_service = (TextView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_after_service);
        my_after_service_img = (ImageView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_after_service_img);
        //关于我们
        my_about_us_lay = (LinearLayout) view_personal_center.findViewById(com.mx.mellevex.R.id.my_about_us_lay);
        my_about_us = (TextView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_about_us);
        my_about_us_img = (ImageView) view_personal_center.findViewById(com.mx.mellevex.R.id.my_about_us_img);
        // 金币
        the_gold_lay = (LinearLayout) view_personal_center.findViewById(R.string.the_video);
        the_gold_title = (TextView) view_personal_center.findViewById(R.string.when_long);
        the_gold = (TextView) view_personal_center.findViewById(R.string.hold_down_pat);
        the_gold_img = (ImageView) view_personal_center.findViewById(R.string.the_record_video);
        // Builds pop and ll_popup now, so both exist before the header-data click that shows them
        // can fire.
        setPopupWindow();
        // 设置颜色和图标
        resetBtn();
        // 设置监听
        //头像
        mImageView.setOnClickListener(this);
        //个人资料修改
        mycenter_head_data.setOnClickListener(this);
        //金币
        the_gold_lay.setOnClickListener(this);
        //我的订单
        my_order_lay.setOnClickListener(this);
        //消息
        my_message_box_lay.setOnClickListener(this);
        //购物车
        my_shopcar_lay.setOnClickListener(this);
        //夺宝记录
        my_indiana_records_lay.setOnClickListener(this);
        //摇一摇记录
        my_shake_records_lay.setOnClickListener(this);
        //收货地址
        mall_address_lay.setOnClickListener(this);
        //我的收藏
        my_collection_lay.setOnClickListener(this);
        //积分
        Integral_details_lay.setOnClickListener(this);
        //娱乐中心
        my_game_center_lay.setOnClickListener(this);
        // 生活服务
        my_convenience_services_lay.setOnClickListener(this);
        //保修卡
        my_warranty_card_lay.setOnClickListener(this);
        // 售后
        my_after_service_lay.setOnClickListener(this);
        //关于我们
        my_about_us_lay.setOnClickListener(this);
    }

    /**
     * Themes the page from the colour values held in Database: the two header figures use the main
     * tone and the row labels use the font colour. It then loads the header background and each
     * row icon from image files through ServiceDialog.setSDCardBitmap, fitting icons with
     * FIT_CENTER.
     */
    private void resetBtn() {
        view_personal_center.setBackgroundColor(Database.colorvalue_background_main);
        //头部文字
        the_gold.setTextColor(Database.colorvalue_default_maintone);
        Integral_all.setTextColor(Database.colorvalue_default_maintone);
        //中部文字
        my_order.setTextColor(Database.colorvalue_font_main);
        the_gold_title.setTextColor(Database.colorvalue_font_main);
        my_message_box.setTextColor(Database.colorvalue_font_main);
        my_shopcar.setTextColor(Database.colorvalue_font_main);
        my_indiana_records.setTextColor(Database.colorvalue_font_main);
        my_shake_records.setTextColor(Database.colorvalue_font_main);
        mall_address.setTextColor(Database.colorvalue_font_main);
        my_collection.setTextColor(Database.colorvalue_font_main);
        Integral_details.setTextColor(Database.colorvalue_font_main);
        my_game_center.setTextColor(Database.colorvalue_font_main);
        //尾部文字
        my_convenience_services.setTextColor(Database.colorvalue_font_main);
        my_warranty_card.setTextColor(Database.colorvalue_font_main);
        my_after_service.setTextColor(Database.colorvalue_font_main);
        my_about_us.setTextColor(Database.colorvalue_font_main);
        //背景底bitmap图片
        ServiceDialog.setSDCardBitmap(mycenter_head, "grzx_zt.png", context);
        //Imageview Icon
        ServiceDialog.setSDCardBitmap(my_order_img, "grzx_wddd.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(the_gold_img, "grzx_lq.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_message_box_img, "grzx_xx.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_shopcar_img, "grzx_gwc.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_indiana_records_img, "grzx_dbjl.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_shake_records_img, "grzx_yyy.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(mall_address_img, "grzx_shdz.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_collection_img, "grzx_sc.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(Integral_details_img, "grzx_jf.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_game_center_img, "grzx_ylh.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_convenience_services_img, "grzx_bmfw.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_warranty_card_img, "grzx_bxk.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_after_service_img, "grzx_shfw.png", ScaleType.FIT_CENTER, context);
        ServiceDialog.setSDCardBitmap(my_about_us_img, "grzx_gywm.png", ScaleType.FIT_CENTER, context);
    }

    /**
     * Dispatches on the clicked view's id. Each case first plays a press animation with its own
     * scale factor (0.95 for the avatar, 0.8 for the header data, 0.9 for rows). It then navigates
     * in one of three ways: an inline token check with a fallback to LoginActivity, startIntent
     * (token-checked), or startIntent2 (no check).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.string.cannot_be_empty2:
                // 点击头像
                ServiceDialog.ButtonClickZoomInAnimation(mImageView, 0.95f);
                // Signed in means USER_MAP exists and holds a non-null, non-empty token; this same
                // three-part test guards every sign-in-only action in the fragment.
                if (Database.USER_MAP != null
                        && Database.USER_MAP.get("token") != null
                        && Database.USER_MAP.get("token").length() != 0) {
                    // Offers two choices, and both open ShearPicturesActivity; only the type extra
                    // differs, "Camera" for the negative button and "Photo" for the positive one.
                    new AlertDialog.Builder(context)
                            .setTitle(
                                    getResources()
                                            .getString(
                                                    R.id.id_tv_loadingmsg) + "...")
                            .setNegativeButton(
                                    getResources().getString(
                                            R.id.bomb_screen_image),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // 启动照相机activity返回一张照片
                                            Intent intent = new Intent(
                                                    context,
                                                    ShearPicturesActivity.class);
                                            intent.putExtra("type", "Camera");
                                            startActivity(intent);
                                        }
                                    })
                            .setPositiveButton(
                                    getResources().getString(
                                            R.id.positiveButton),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // 启动相册Activity返回一张图片
                                            Intent intent = new Intent(
                                                    context,
                                                    ShearPicturesActivity.class);
                                            intent.putExtra("type", "Photo");
                                            startActivity(intent);
                                        }
                                    }).show();
                } else {
                    // A signed-out avatar tap goes straight to login instead of the picture
                    // dialog.
                    startIntent2(LoginActivity.class);
                }
                break;

            // The header data area opens the profile popup for signed-in users only; signed-out
            // users are sent to login.
            case R.string.edit_content_characters:
                // 会员资料修改
                ServiceDialog.ButtonClickZoomInAnimation(mycenter_head_data, 0.8f);
                if (Database.USER_MAP != null
                        && Database.USER_MAP.get("token") != null
                        && Database.USER_MAP.get("token").length() != 0) {
                    // Starts the slide-in animation on the panel just before the popup is shown at
                    // the bottom of the page root.
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                    pop.showAtLocation(view_personal_center, Gravity.BOTTOM, 0, 0);
                } else {
                    startIntent2(LoginActivity.class);
                }
                break;

            case R.string.send_success:
                // 我的订单
                ServiceDialog.ButtonClickZoomInAnimation(my_order_lay, 0.9f);
                // startIntent sends signed-out users to LoginActivity instead of the order list.
                startIntent(MyOrderActivity.class);
                break;

            case R.string.the_video:
                // 我的钱包
                ServiceDialog.ButtonClickZoomInAnimation(the_gold_lay, 0.9f);
                startIntent(MySmallChangeActivity.class);
                break;

            case R.string.must_least_five:
                // 消息
                ServiceDialog.ButtonClickZoomInAnimation(my_message_box_lay, 0.9f);
                // startIntent2 opens the message box whether or not the user is signed in.
                startIntent2(MessageBoxActivity.class);
                break;

            case R.string.single_must_least_three:
                // 购物车
                ServiceDialog.ButtonClickZoomInAnimation(my_shopcar_lay, 0.9f);
                startIntent(ShoppingCartActivity.class);
                break;

            case R.string.shake_to_shake_record:
                // 夺宝记录
                ServiceDialog.ButtonClickZoomInAnimation(my_indiana_records_lay, 0.9f);
                startIntent(IndianaRecordsListActivity.class);
                break;

            case R.string.ranking:
                // 摇一摇 中签记录
                ServiceDialog.ButtonClickZoomInAnimation(my_shake_records_lay, 0.9f);
                startIntent(ShakeRecordListActivity.class);
                break;

            case R.string.has_ended:
                // 收货地址
                ServiceDialog.ButtonClickZoomInAnimation(mall_address_lay, 0.9f);
                startIntent(AddressActivity.class);
                break;

            case R.string.order_dialog_btn2:
                // 我的收藏
                ServiceDialog.ButtonClickZoomInAnimation(my_collection_lay, 0.9f);
                startIntent(MyCollectionActivity.class);
                break;

            case R.string.the_fraction:
                // 积分
                ServiceDialog.ButtonClickZoomInAnimation(Integral_details_lay, 0.9f);
                startIntent(IntegralDetailsActivity.class);
                break;

            case R.string.the_hour_time:
                // 娱乐中心
                ServiceDialog.ButtonClickZoomInAnimation(my_game_center_lay, 0.9f);
                // Opened without a sign-in check, like messages, after-sales and about-us.
                startIntent2(GameIntegralListActivity.class);
                break;

            // Opens a web page in HtmlGraphicDetailsActivity, passing a title from resources and
            // the HttpURL.HTTP_LOGIN21 address as extras; no sign-in check is made.
            case R.string.the_skip_ad:
                // 便民服务
                ServiceDialog.ButtonClickZoomInAnimation(my_convenience_services_lay, 0.9f);
                String title = getResources().getString(
                        R.id.integral_details_layout);
                String strUrl = HttpURL.HTTP_LOGIN21;
                Intent intent = new Intent();
                intent.setClass(context, HtmlGraphicDetailsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("strUrl", strUrl);
                startActivity(intent);
                break;

            // The token check is written inline here because this screen needs a "from" extra,
            // which startIntent cannot add.
            case com.mx.mellevex.R.id.my_warranty_card_lay:
                // 保修卡
                ServiceDialog.ButtonClickZoomInAnimation(my_warranty_card_lay, 0.9f);
                if (Database.USER_MAP != null
                        && Database.USER_MAP.get("token") != null
                        && Database.USER_MAP.get("token").length() != 0) {
                    Intent intent2 = new Intent(context, WarrantyCardActivity.class);
                    intent2.putExtra("from", "myactivity");
                    startActivity(intent2);
                } else {
                    startIntent2(LoginActivity.class);
                }
                break;

            case com.mx.mellevex.R.id.my_after_service_lay:
                // 售后服务
                ServiceDialog.ButtonClickZoomInAnimation(my_after_service_lay, 0.9f);
                startIntent2(AfterServiceActivity.class);
                break;

            case com.mx.mellevex.R.id.my_about_us_lay:
                // 关于我们
                ServiceDialog.ButtonClickZoomInAnimation(my_about_us_lay, 0.9f);
                startIntent2(AboutOurActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Runs each time the fragment becomes visible, so returning from login, the picture screen or
     * any other page redraws the header, points and gold from the current USER_MAP.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Database.USER_MAP != null
                && Database.USER_MAP.get("token") != null
                && Database.USER_MAP.get("token").length() != 0) {
            // Account number comes from the saved "phone_account" preference, defaulting to an
            // empty string when none was stored.
            String phone_account = PreferenceHelper.getMyPreference()
                    .getSetting().getString("phone_account", "");
            mycenter_head_account_num.setText(phone_account);

            // 设置头像
            if (Database.USER_MAP.get("logo") != null
                    && !Database.USER_MAP.get("logo").equals("")) {

                ServiceDialog.setPicture(Database.USER_MAP.get("logo"), mImageView, ScaleType.CENTER_CROP);
            }
            // Both requests run asynchronously, so the two totals keep their previous text until
            // the callbacks set them.
            getIntegralDetailsList(); // 积分
            getGoldRechargeList(); // 金币
        } else {
            // Signed-out defaults: the bundled avatar, a placeholder account line, and zero points
            // and gold.
            mImageView
                    .setImageDrawable(getResources().getDrawable(
                            R.drawable.grzx_tx));
            mycenter_head_account_num.setText(getResources().getString(
                    R.id.affirm_new_password));
            Integral_all.setText("0");
            // The gold label is always a resource prefix followed by the amount, the same form
            // getGoldRechargeList writes.
            the_gold.setText(context.getResources().getString(
                    R.id.imgRichpushBtnBack)
                    + "0");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Repeats the onStart refresh on request. Only message 0 is handled; the logout confirmation
     * sends it after clearing USER_MAP, so the signed-out branch runs. As a field initialiser, the
     * Handler binds to the thread that builds the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_window = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (Database.USER_MAP != null
                            && Database.USER_MAP.get("token") != null
                            && Database.USER_MAP.get("token").length() != 0) {
                        String phone_account = PreferenceHelper
                                .getMyPreference().getSetting()
                                .getString("phone_account", "");
                        mycenter_head_account_num.setText(phone_account);

                        // 设置头像
                        if (Database.USER_MAP.get("logo") != null
                                && !Database.USER_MAP.get("logo").equals("")) {
                            ServiceDialog.setPicture(Database.USER_MAP.get("logo"), mImageView, ScaleType.CENTER_CROP);

                        }
                        getIntegralDetailsList(); // 积分
                        getGoldRechargeList(); // 金币
                    } else {
                        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.grzx_tx));
                        mycenter_head_account_num.setText(getResources().getString(R.id.affirm_new_password));
                        Integral_all.setText("0");
                        the_gold.setText(context.getResources().getString(R.id.imgRichpushBtnBack) + "0");
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取积分列表
     */
    public void getIntegralDetailsList() {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", Database.USER_MAP.get("token"));
        parameterMap.put("uid", Constant.UID);
        parameterMap.put("versioncode", Constant.VERSIONCODE);
        Map<String, Object> request_map = new HashMap<String, Object>();
        request_map.put("request", "CJFD");
        request_map.put("param", parameterMap);

        // Serialises the nested map into the JSON text handed to the task.
        String request = JsonHelper.toJson(request_map);
        final GetIntegralDetailsListTask getitegralDetailsListTask = new GetIntegralDetailsListTask(
                "", context, request);
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only the first list entry is read: if it holds balance "120", the label shows
                // "120". A null or empty list, or a failed request, shows "0".
                if (getitegralDetailsListTask.INTEGRAL_DETAILS_LIST != null
                        && getitegralDetailsListTask.INTEGRAL_DETAILS_LIST
                        .size() != 0) {
                    yu_integral = getitegralDetailsListTask.INTEGRAL_DETAILS_LIST
                            .get(0).get("balance");
                    Integral_all.setText(yu_integral);
                } else {
                    Integral_all.setText("0");
                }
            }

            @Override
            public void onFailed() {
                Integral_all.setText("0");
            }
        };
        // The callback fires once the task finishes, and only then do the label and yu_integral
        // change.
        getitegralDetailsListTask.execute(callback);

    }

    /**
     * 获取 充值列表
     */
    public void getGoldRechargeList() {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", Database.USER_MAP.get("token"));
        parameterMap.put("uid", Constant.UID);
        parameterMap.put("filter", "1");
        parameterMap.put("versioncode", Constant.VERSIONCODE);
        Map<String, Object> request_map = new HashMap<String, Object>();
        request_map.put("request", "MONEY");
        request_map.put("param", parameterMap);

        String request = JsonHelper.toJson(request_map);
        final PBCheckOrderTask getGoldRecharge = new PBCheckOrderTask("",
                context, null, request, HttpURL.HTTP_LOGIN17);
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only response code 1000 counts as success; any other code, or a failed request,
                // shows a zero amount.
                if (getGoldRecharge.code == 1000) {
                    // When the result map is missing, this branch sets nothing and the label keeps
                    // its previous text.
                    if (getGoldRecharge.CHECK_ORDER_MAP != null
                            && !getGoldRecharge.CHECK_ORDER_MAP.equals("")) {
                        // The total must be present, non-empty and at least zero: "12.5" shows
                        // prefix plus "12.50", while "-3" takes the else branch and shows prefix
                        // plus "0".
                        if (getGoldRecharge.CHECK_ORDER_MAP.get("total") != null
                                && !getGoldRecharge.CHECK_ORDER_MAP
                                .get("total").equals("")
                                && Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP
                                .get("total").toString()) >= 0) {
                            float total = Float
                                    .parseFloat(getGoldRecharge.CHECK_ORDER_MAP
                                            .get("total").toString());
                            the_gold.setText(context.getResources().getString(
                                    R.id.imgRichpushBtnBack) + decimalFormat.format(total));
                        } else {
                            the_gold.setText(context.getResources().getString(
                                    R.id.imgRichpushBtnBack) + "0");
                        }
                    }
                } else {
                    the_gold.setText(context.getResources().getString(
                            R.id.imgRichpushBtnBack) + "0");
                }
            }

            @Override
            public void onFailed() {
                the_gold.setText(context.getResources().getString(
                        R.id.imgRichpushBtnBack) + "0");
            }
        };
        getGoldRecharge.execute(callback);
    }

    /**
     * 设置会员资料弹出窗口：修改密码、退出登录
     */
    public void setPopupWindow() {
        pop = new PopupWindow(context);
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.string.records_warranty);
        RelativeLayout overlay = (RelativeLayout) view.findViewById(R.string.product_description);
        final Button records_warranty = (Button) view.findViewById(R.string.records_warranty2);
        final Button hide_the_record = (Button) view.findViewById(R.string.hide_the_record);
        Button nomaintenance_record = (Button) view.findViewById(R.string.nomaintenance_record);

        records_warranty.setText(getResources()
                .getString(R.id.share_btn_2));
        hide_the_record.setText(getResources().getString(
                R.id.show_password2));
        // 设置颜色和图标
        records_warranty.setTextColor(Database.colorvalue_default_maintone);
        hide_the_record.setTextColor(Database.colorvalue_default_maintone);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background set together with setOutsideTouchable lets outside touches dismiss
        // the popup on older platform versions.
        pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // The inflated view becomes the popup content, so the overlay and panel looked up above
        // are what the user sees.
        pop.setContentView(view);

        // Tapping the dimmed overlay dismisses the popup and clears the panel animation, so the
        // next show replays it from the start.
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // 修改密码
        records_warranty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(records_warranty,0.75f);
                Intent intent1 = new Intent(context,
                        ChangePassWordActivity.class);
                intent1.putExtra("type", "1");
                startActivity(intent1);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // 退出登录
        hide_the_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(hide_the_record,0.75f);
                pop.dismiss();
                ll_popup.clearAnimation();
                CommonDialog
                        .two(context,
                                context.getResources().getString(
                                        R.id.total_balance),
                                context.getResources()
                                        .getString(R.id.my_progress_text),
                                true,
                                context.getResources().getString(
                                        R.id.the_line),
                                context.getResources().getString(
                                        R.id.selected_view),
                                new DialoListener() {
                                    @Override
                                    public void yes() {
                                        // After this every token check in the fragment fails, so
                                        // guarded rows now lead to LoginActivity, and
                                        // getIntegralDetailsList and getGoldRechargeList must not
                                        // be called until USER_MAP is set again.
                                        Database.USER_MAP = null;
                                        // Routes the refresh through handler_window, which shows
                                        // the signed-out defaults without waiting for the next
                                        // onStart.
                                        handler_window.sendEmptyMessage(0);
                                    }

                                    @Override
                                    public void no() {
                                    }
                                });
            }
        });
        // 关闭弹窗
        nomaintenance_record.setOnClickListener(new OnClickListener() {
            // Closes the popup without any other action, clearing the panel animation like the
            // other dismiss paths.
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });
    }

    /**
     * Opens aclass only for a signed-in user, using the same token test as onClick; otherwise it
     * opens LoginActivity. No result is awaited, because onStart refreshes the page when the user
     * comes back.
     */
    public void startIntent(Class aclass) {
        if (Database.USER_MAP != null
                && Database.USER_MAP.get("token") != null
                && Database.USER_MAP.get("token").length() != 0) {
            Intent intent = new Intent(context, aclass);
            startActivity(intent);
        } else {
            Intent intent2 = new Intent(context, LoginActivity.class);
            startActivity(intent2);
        }
    }

    /**
     * Opens aclass with no sign-in check; it is used for LoginActivity itself and for screens open
     * to everyone.
     */
    public void startIntent2(Class aclass) {
        Intent intent = new Intent(context, aclass);
        startActivity(intent);
    }

}
