/*
 * Drives an order confirmation screen that runs in one of three modes, chosen by the "from" extra.
 * In "PBCOrder" mode it loads the item and its allowed payment methods (CHECHORDER), lets the user
 * pick a quantity, submits ADDORDER, and then hands off to Alipay, WeChat Pay or a coin payment
 * (PAYBYM). In "ShakeCOrderAddress" mode and in the default mode it loads the delivery address
 * (CHECKADDRESS), submits ADDADDRESS, may open a share panel, and then finishes. Fields such as
 * bid, id, sid, aid, payway, nBuy, oid and ordercode carry state from the load responses to the
 * submit calls. Those responses must arrive before submitting, or the submit sends the intent
 * values or the "0" defaults. onStart reloads the address from Database.ADDRESS_MAP2 each time the
 * screen becomes visible, so an address chosen in AddressActivity appears on return.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.weltatix.R;

import java.util.HashMap;

/**
 * 描    述：我的拍拍确认订单
 */
public class MyPBCheckOrderActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 页面容器
     */
    private KeyboardListenRelativeLayout relativeLayout;
    /**
     * 返回按钮
     */
    private RelativeLayout left_return_btn;
    /**
     * 标题
     */
    private TextView the_title;
    /**
     * 地址
     */
    private RelativeLayout the_address_title;
    /**
     * 收货人
     */
    private TextView name;
    /**
     * 收货地址
     */
    private TextView address;
    /**
     * 联系方式
     */
    private TextView phone;
    /**
     * 收货地址--编辑
     */
    private RelativeLayout edit_btn;

    /**
     * 商品图
     */
    public ImageView goods_image;
    /**
     * 商品描述
     */
    public TextView goods_describe;
    /**
     * 总价
     */
    public TextView goods_price;
    /**
     * 剩余数量
     */
    public TextView remaining_number;
    /**
     * 剩余数量--标题
     */
    public TextView remaining_number_title;
    /**
     * 数量--标题
     */
    public LinearLayout num_title;
    /**
     * 减号
     */
    public TextView goods_decrease;
    /**
     * 数量
     */
    public TextView goods_num;
    /**
     * 加号
     */
    public TextView goods_add;
    /**
     * 补足尾数
     */
    public TextView the_packet_tail;
    /**
     * 支付布局
     */
    private RelativeLayout the_pay_lay;
    /**
     * 支付方式
     */
    private RadioGroup radioGroup;
    /**
     * Each button is shown only when the loaded "paytype" string contains its digits; the checked
     * button sets payway to "1", "2" or "3" through the listener in initview.
     */
    private RadioButton radioGroupButton0;
    private RadioButton radioGroupButton1;
    private RadioButton radioGroupButton2;

    /**
     * 配送布局
     */
    private RelativeLayout the_distribution_lay;
    /**
     * 配送费标题
     */
    private RelativeLayout free_shipping_title;
    /**
     * 购买信息
     */
    private EditText editText;
    /**
     * 配送费
     */
    private TextView free_shipping;
    /**
     * 总计
     */
    private TextView total_sum_check;
    /**
     * 确认下单
     */
    private Button submit_order;
    /**
     * 提交地址
     */
    private Button submit_address;
    /**
     * 底部栏2
     */
    private RelativeLayout bottom_bar2;
    /**
     * 底部栏
     */
    private RelativeLayout bottom_bar;

    /**
     * Mode selector copied from the intent only when non-empty; null falls through to the default
     * address mode in onCreate.
     */
    private String from;
    /**
     * Current address entries read by key ("receiver", "phone", "address", "aid"), filled either
     * from Database.ADDRESS_MAP2 in onStart or from the "address" object of a CHECKADDRESS
     * response.
     */
    private LinkedHashTreeMap<String, String> hashTreeMap;
    /**
     * Starts as the intent extra, but each load response that carries "bid" replaces it, so later
     * submits use the server's value.
     */
    private String bid;
    /**
     * Set from the "id" entry of a CHECKADDRESS response and sent unchanged with ADDADDRESS; it
     * stays null if the response had no id.
     */
    private String id;
    /**
     * Read from the intent only in "ShakeCOrderAddress" mode; the other modes leave it null.
     */
    private String sid;
    /**
     * Captured from editText when the address submit button is pressed, before the confirmation
     * dialog, and sent as "description".
     */
    private String input;
    /**
     * Raw Alipay result string; mHandler must store it before calling payWayTask, which sends it
     * as "data".
     */
    private String data;
    /**
     * Address id required by the address submit: an empty or null value shows a toast instead of
     * the dialog.
     */
    private String aid;
    /**
     * Integer part of the positive "money" response value (e.g. "12.8" gives 12); it is compared
     * with nBuy only when payway is "3".
     */
    private int money = 0;

    /**
     * Integer part of the positive "price" response value, shown formatted in goods_price; setNumb
     * does not use it.
     */
    private int nTotal = 0;
    /**
     * Remaining stock from "surplus"; it is the upper bound for nBuy in the add and tail buttons.
     */
    private int nStock = 0;
    /**
     * Chosen quantity, kept between 1 and nStock by the +/- buttons; it is 0 when the stock is 0.
     */
    private int nBuy = 0;
    /**
     * Per-unit multiplier for the total in setNumb; it stays 1 unless the response gives a
     * positive "type".
     */
    private int type = 1;


    /**
     * Both are "0" until a successful ADDORDER response sets them; WXPay reads oid, Pay and
     * GoldPay read ordercode, and payWayTask sends both.
     */
    private String oid = "0";
    private String ordercode = "0";

    /**
     * "0" means no method; the radio listener and checkOrderTask set "1" to "3", and the value is
     * sent as "paytype" in ADDORDER and ALIPAY.
     */
    private String payway = "0";
    /**
     * Raw "paytype" from CHECHORDER; its digits pick the visible radio buttons, and the bottom bar
     * shows only when it is non-empty and not exactly "1".
     */
    private String pay_type = "";
    /**
     * 指定分享的内容
     */
    private String mShareContent = "";
    /**
     * 分享使用-图片地址
     */
    private String pictureurl = "";
    /**
     * 分享使用-地址
     */
    private String shareurl = "";

    /**
     * 初始化
     */
    private void initview() {
        // Needs to run after setContentView in onCreate, since every lookup here reads the
        // inflated layout and a view looked up earlier would be null.
        relativeLayout = (KeyboardListenRelativeLayout) findViewById(com.mx.mellevex.R.id.check_order_lay);

        // The same id is matched in onClick as the back button case, so the two must stay in step.
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
        the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
        the_title.setText(getResources().getString(R.id.the_detailed_lay));
        the_address_title = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_address_title);
        name = (TextView) findViewById(cn.sharesdk.R.string.googleplus);
        phone = (TextView) findViewById(cn.sharesdk.R.string.bluetooth);
        address = (TextView) findViewById(cn.sharesdk.R.string.tumblr);
        edit_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.pocket);
        goods_image = (ImageView) findViewById(R.string.the_consignee);
        goods_describe = (TextView) findViewById(com.mx.mellevex.R.id.goods_describe);
        goods_price = (TextView) findViewById(com.mx.mellevex.R.id.goods_price);
        remaining_number = (TextView) findViewById(com.mx.mellevex.R.id.remaining_number);
        remaining_number_title = (TextView) findViewById(com.mx.mellevex.R.id.remaining_number_title);
        num_title = (LinearLayout) findViewById(com.mx.mellevex.R.id.num_title);
        goods_decrease = (TextView) findViewById(com.mx.mellevex.R.id.goods_decrease);
        goods_num = (TextView) findViewById(com.mx.mellevex.R.id.goods_num);
        goods_add = (TextView) findViewById(com.mx.mellevex.R.id.goods_add);
        the_packet_tail = (TextView) findViewById(com.mx.mellevex.R.id.the_packet_tail);
        // The ids used for the pay layout and radio views are the same constants tested in
        // onCheckedChanged, so changing one requires changing both.
        the_pay_lay = (RelativeLayout) findViewById(R.string.delete_failed);
        radioGroup = (RadioGroup) findViewById(R.string.edit_state);
        radioGroupButton0 = (RadioButton) findViewById(R.string.no_goods);
        radioGroupButton1 = (RadioButton) findViewById(R.string.classification);
        radioGroupButton2 = (RadioButton) findViewById(com.mx.mellevex.R.id.radioGroupButton2);
        the_distribution_lay = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_distribution_lay);
        free_shipping_title = (RelativeLayout) findViewById(com.mx.mellevex.R.id.free_shipping_title);
        free_shipping = (TextView) findViewById(com.mx.mellevex.R.id.free_shipping);
        editText = (EditText) findViewById(com.mx.mellevex.R.id.editText);
        total_sum_check = (TextView) findViewById(com.mx.mellevex.R.id.total_sum_check);
        submit_order = (Button) findViewById(com.mx.mellevex.R.id.submit_order);
        submit_address = (Button) findViewById(com.mx.mellevex.R.id.submit_address);
        bottom_bar2 = (RelativeLayout) findViewById(com.mx.mellevex.R.id.bottom_bar2);
        bottom_bar = (RelativeLayout) findViewById(com.mx.mellevex.R.id.bottom_bar);

        // The note field starts hidden; the address submit still reads its text into input.
        editText.setVisibility(View.GONE);
        /**
         * 单选按钮的监听事件
         */
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Also fires when checkOrderTask calls setChecked, so after loading, payway follows
            // the last button that was checked.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a payment code; an id that matches none leaves payway
                // unchanged.
                if (checkedId == R.string.no_goods) {
                    payway = "1";
                } else if (checkedId == R.string.classification) {
                    payway = "2";

                } else if (checkedId == com.mx.mellevex.R.id.radioGroupButton2) {
                    payway = "3";
                }
            }
        });
        /**
         * 键盘监听
         */
        relativeLayout
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

                    // Switches the bottom bar on the layout's reported state codes: -3 hides it
                    // and -2 restores it by the pay_type rule.
                    @Override
                    public void onKeyboardStateChanged(int state) {
                        switch (state) {
                            case -2:
                                // Same visibility rule as in checkOrderTask: e.g. pay_type "1"
                                // hides the bar, while "1,4" or "5" shows it.
                                if (pay_type != null && !pay_type.equals("") && pay_type.length() != 0 && !pay_type.equals("1")) {
                                    bottom_bar.setVisibility(View.VISIBLE);
                                } else {
                                    bottom_bar.setVisibility(View.GONE);
                                }
                                break;
                            case -3:
                                bottom_bar.setVisibility(View.GONE);
                                break;

                            default:
                                break;
                        }
                    }
                });

        // All clickable controls share onClick, which dispatches on the view id.
        goods_decrease.setOnClickListener(this);
        goods_add.setOnClickListener(this);
        the_packet_tail.setOnClickListener(this);
        left_return_btn.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
        submit_order.setOnClickListener(this);
        submit_address.setOnClickListener(this);

    }

    /**
     * Reads the extras, builds the views, then sets the visibility for the mode and starts that
     * mode's load request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypb_order_check);
        // Each extra is kept only when non-empty, so an empty "from" behaves like a missing one.
        if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("")) {
            from = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("bid") != null && !getIntent().getStringExtra("bid").equals("")) {
            bid = getIntent().getStringExtra("bid");
        }
        // Must come before the branches below, which change the visibility of views found here.
        initview();
        // Purchase mode: hides the address, shows price, stock, quantity and payment controls, and
        // uses the order submit button instead of the address one.
        if (from != null && from.length() != 0 && from.equals("PBCOrder")) {
            the_address_title.setVisibility(View.GONE);
            goods_price.setVisibility(View.VISIBLE);
            remaining_number.setVisibility(View.VISIBLE);
            remaining_number_title.setVisibility(View.VISIBLE);
            goods_decrease.setVisibility(View.VISIBLE);
            goods_add.setVisibility(View.VISIBLE);
            the_packet_tail.setVisibility(View.VISIBLE);
            the_pay_lay.setVisibility(View.VISIBLE);
            the_distribution_lay.setVisibility(View.GONE);
            bottom_bar2.setVisibility(View.VISIBLE);
            submit_address.setVisibility(View.GONE);
            checkOrderTask(bid);
        } else if (from != null && from.length() != 0 && from.equals("ShakeCOrderAddress")) {
            if (getIntent().getStringExtra("sid") != null && !getIntent().getStringExtra("sid").equals("")) {
                sid = getIntent().getStringExtra("sid");
            }
            the_address_title.setVisibility(View.VISIBLE);
            goods_price.setVisibility(View.GONE);
            remaining_number.setVisibility(View.GONE);
            remaining_number_title.setVisibility(View.GONE);
            num_title.setVisibility(View.GONE);
            the_pay_lay.setVisibility(View.GONE);
            the_distribution_lay.setVisibility(View.VISIBLE);
            bottom_bar2.setVisibility(View.GONE);
            submit_address.setVisibility(View.VISIBLE);
            // bid is passed as the first argument, which checkOrderAddressShakeTask sends as the
            // "id" parameter.
            checkOrderAddressShakeTask(bid, sid);
        } else {
            // Default address mode uses INVISIBLE for the purchase controls, so they keep their
            // layout space; shake mode uses GONE.
            the_address_title.setVisibility(View.VISIBLE);
            goods_price.setVisibility(View.INVISIBLE);
            remaining_number.setVisibility(View.INVISIBLE);
            remaining_number_title.setVisibility(View.INVISIBLE);
            goods_decrease.setVisibility(View.INVISIBLE);
            goods_add.setVisibility(View.INVISIBLE);
            the_packet_tail.setVisibility(View.INVISIBLE);
            the_pay_lay.setVisibility(View.GONE);
            the_distribution_lay.setVisibility(View.VISIBLE);
            bottom_bar2.setVisibility(View.GONE);
            submit_address.setVisibility(View.VISIBLE);
            checkOrderAddressTask(bid);
        }

    }

    @Override
    public void onClick(View v) {
        // Each case first plays a short zoom animation on the pressed view.
        switch (v.getId()) {
            // The back button asks for confirmation through showAlertDialog instead of finishing
            // at once.
            case cn.sharesdk.R.string.baidutieba_client_inavailable/* 返回按钮 */:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                showAlertDialog();
                break;

            case cn.sharesdk.R.string.pocket/* 地址--编辑 */:
                ServiceDialog.ButtonClickZoomInAnimation(edit_btn, 0.75f);
                // AddressActivity gets the current aid, or "hascheckbox" when no address map is
                // loaded yet; the chosen address comes back through onStart.
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("from", "0");
                if (hashTreeMap != null) {
                    intent.putExtra("id", hashTreeMap.get("aid"));
                } else {
                    intent.putExtra("id", "hascheckbox");
                }
                startActivity(intent);
                break;

            case com.mx.mellevex.R.id.goods_decrease:
                ServiceDialog.ButtonClickZoomInAnimation(goods_decrease, 0.75f);
                // Keeps the quantity at least 1: with nBuy 1, 1 - 1 = 0 is not greater than 0, so
                // nothing changes.
                if ((nBuy - 1) > 0) {
                    nBuy--;
                    setNumb(nBuy);
                }

                break;
            case com.mx.mellevex.R.id.goods_add:
                ServiceDialog.ButtonClickZoomInAnimation(goods_add, 0.75f);
                // Stops at the stock: with nStock 3 and nBuy 3, 4 <= 3 fails and the count stays
                // 3.
                if ((nBuy + 1) <= nStock) {
                    nBuy++;
                    setNumb(nBuy);
                }


                break;
            case com.mx.mellevex.R.id.the_packet_tail:
                ServiceDialog.ButtonClickZoomInAnimation(the_packet_tail, 0.75f);

                // Sets the count to all remaining stock, even when that is 0.
                nBuy = nStock;
                setNumb(nBuy);
                break;
            case com.mx.mellevex.R.id.submit_order:
                ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.95f);
                // Nothing happens without a bid.
                if (bid != null && !bid.equals("")) {
                    // For coin payment the count is checked against money: e.g. money 5 and nBuy 6
                    // gives -1, so a toast shows and no dialog opens.
                    if (payway.equals("3") && (money - nBuy) < 0) {
                        Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.the_time), Toast.LENGTH_SHORT).show();
                    } else {
                        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
                        builder.setMessage(getResources().getString(R.id.Immediately_change));

                        // The positive button only closes the dialog; the negative button is the
                        // one that submits.
                        builder.setPositiveButton(getResources().getString(R.id.selected_view), new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.id.the_line), new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // nBuy and payway are read when the dialog button is pressed, so
                                // changes made while the dialog is open are not possible to miss.
                                submitOrdersTask(bid, nBuy, payway);
                            }
                        });
                        builder.create().show();
                    }

                }
                break;

            case com.mx.mellevex.R.id.submit_address:
                ServiceDialog.ButtonClickZoomInAnimation(submit_address, 0.95f);
                // The note is read here, once, and the dialog callback uses this stored value.
                input = editText.getText().toString();
                // Submitting the address needs an aid, from onStart or from a load response.
                if (aid != null && !aid.equals("")) {
                    CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
                    builder.setMessage(getResources().getString(R.id.Immediately_change));

                    builder.setPositiveButton(getResources().getString(R.id.selected_view), new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.id.the_line), new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Shake mode submits with sid, and every other mode submits with bid.
                            if (from != null && from.length() != 0 && from.equals("ShakeCOrderAddress")) {
                                submitOrdersAddressShakeTask(input, sid, id, aid);
                            } else {
                                submitOrdersAddressTask(input, bid, id, aid);
                            }
                        }
                    });
                    builder.create().show();
                } else {
                    Toast.makeText(this, getResources().getString(R.id.integral_title), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 返回提示
     */
    public void showAlertDialog() {
        // Positive button closes the dialog and finishes the activity; negative button only closes
        // the dialog.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.id.order_tracking_img));

        builder.setPositiveButton(getResources().getString(R.id.my_collection_lay), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyPBCheckOrderActivity.this.finish();
            }
        });

        builder.setNegativeButton(getResources().getString(R.id.order_tracking), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 设置数量
     *
     * @param count
     */
    public void setNumb(int count) {
        // Total is type times count appended to a resource prefix: e.g. type 2 and count 3 give 6.
        goods_num.setText("" + count);
        total_sum_check.setText(getResources().getString(R.id.imgRichpushBtnBack) + (type * count));
    }

    /**
     * Runs on each return to the screen, so the address shown and aid follow Database.ADDRESS_MAP2
     * whenever it holds a map; the load callbacks also write hashTreeMap, and whichever runs last
     * wins.
     */
    @Override
    protected void onStart() {
        if (Database.ADDRESS_MAP2 != null && !Database.ADDRESS_MAP2.equals("")) {
            hashTreeMap = Database.ADDRESS_MAP2;
            name.setText("\t" + hashTreeMap.get("receiver"));
            phone.setText("\t" + hashTreeMap.get("phone"));
            address.setText(hashTreeMap.get("address"));
            aid = hashTreeMap.get("aid");
        }
        super.onStart();
    }
    /**
     * 我的拍拍确认订单
     */
    public void checkOrderTask(String bid) {
        // The request body is {"request": name, "param": map} serialized by JsonHelper; every task
        // below uses this shape with the user's uid, token and versioncode.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("bid", bid);
        param.put("filter", "1");
        param.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "CHECHORDER");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        // The task exposes the result through its code and CHECK_ORDER_MAP fields, which the
        // callback reads after execution.
        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.mellevex.R.id.check_order_lay), requestJson, HttpURL.HTTP_LOGIN17);

        checkOrderTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                // Code 1000 is the only success; any other code shows the same toast as a network
                // failure.
                if (checkOrderTask.code == 1000) {
                    if (checkOrderTask.CHECK_ORDER_MAP != null && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
                        // A non-empty paytype shows the bottom bar and enables one radio button
                        // per supported method.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("paytype") != null && !checkOrderTask.CHECK_ORDER_MAP.get("paytype").equals("")) {
                            bottom_bar.setVisibility(View.VISIBLE);
                            pay_type = checkOrderTask.CHECK_ORDER_MAP.get("paytype").toString();
                            // Checks run in order "2"/"3", then "4", then "5", and each match
                            // overwrites payway: e.g. "3,5" checks button0 then button2 and ends
                            // with payway "3".
                            if (pay_type.indexOf("2") != -1 || pay_type.indexOf("3") != -1) {
                                radioGroupButton0.setVisibility(View.VISIBLE);
                                radioGroupButton0.setChecked(true); //第一个选中
                                payway = "1";
                            } else {
                                radioGroupButton0.setVisibility(View.GONE);
                            }
                            if (pay_type.indexOf("4") != -1) {
                                radioGroupButton1.setVisibility(View.VISIBLE);
                                radioGroupButton1.setChecked(true);
                                payway = "2";
                            } else {
                                radioGroupButton1.setVisibility(View.GONE);
                            }

                            if (pay_type.indexOf("5") != -1) {
                                radioGroupButton2.setVisibility(View.VISIBLE);
                                radioGroupButton2.setChecked(true);
                                payway = "3";
                            } else {
                                radioGroupButton2.setVisibility(View.GONE);
                            }
                        } else {
                            // Without paytype all methods are hidden and payway is reset to "0",
                            // so a submit sends no payment method.
                            bottom_bar.setVisibility(View.GONE);
                            radioGroupButton1.setVisibility(View.GONE);
                            radioGroupButton0.setVisibility(View.GONE);

                            radioGroupButton2.setVisibility(View.GONE);
                            payway = "0";
                        }
                        // An empty string is passed when the response has no picture.
                        String pic = "";
                        if (checkOrderTask.CHECK_ORDER_MAP.get("picture") != null && !checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
                            pic = checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
                        }
                        ServiceDialog.setPicture(pic, goods_image, ImageView.ScaleType.FIT_CENTER);


                        if (checkOrderTask.CHECK_ORDER_MAP.get("name") != null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")) {
                            goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());
                        }

                        // Only a positive value replaces money; zero, negative or missing values
                        // leave the previous value (0 at first).
                        if (checkOrderTask.CHECK_ORDER_MAP.get("money") != null && !checkOrderTask.CHECK_ORDER_MAP.get("money").equals("") && checkOrderTask.CHECK_ORDER_MAP.get("money").toString().length() != 0 && Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("money").toString()) > 0) {
                            money = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("money").toString());
                        }

                        /** 拍豆总价*/
                        if (checkOrderTask.CHECK_ORDER_MAP.get("price") != null && !checkOrderTask.CHECK_ORDER_MAP.get("price").equals("") && checkOrderTask.CHECK_ORDER_MAP.get("price").toString().length() != 0 && Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("price").toString()) > 0) {
                            // Same positive-only rule; goods_price is set even when price was
                            // missing, showing the current nTotal.
                            nTotal = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("price").toString());
                        }
                        goods_price.setText(String.format(getResources().getString(R.id.lucky_number), nTotal));
                        /** 单位剩余库存数*/
                        if (checkOrderTask.CHECK_ORDER_MAP.get("surplus") != null && !checkOrderTask.CHECK_ORDER_MAP.get("surplus").equals("") && checkOrderTask.CHECK_ORDER_MAP.get("surplus").toString().length() != 0 && Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("surplus").toString()) > 0) {
                            // A missing or non-positive surplus leaves nStock at 0, which makes
                            // nBuy 0 below.
                            nStock = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("surplus").toString());
                        }
                        remaining_number.setText(nStock + "");

                        // Keeps the default multiplier 1 unless a positive type is given.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("type") != null && !checkOrderTask.CHECK_ORDER_MAP.get("type").equals("") && checkOrderTask.CHECK_ORDER_MAP.get("type").toString().length() != 0 && Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("type").toString()) > 0) {
                            type = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("type").toString());
                        }
                        // With stock the quantity starts at 1; with none it is 0 and the bottom
                        // bar is hidden, so no order can be submitted.
                        if (nStock > 0) {
                            nBuy = 1;
                            // Repeats the keyboard-listener rule so both places agree on when the
                            // bottom bar is visible.
                            if (pay_type != null && !pay_type.equals("") && pay_type.length() != 0 && !pay_type.equals("1")) {
                                bottom_bar.setVisibility(View.VISIBLE);
                            } else {
                                bottom_bar.setVisibility(View.GONE);
                            }
                        } else {
                            nBuy = 0;
                            bottom_bar.setVisibility(View.GONE);
                        }

                        // Refreshes both the count label and the total for the starting quantity.
                        setNumb(nBuy);

                        // Inside this anonymous class, the explicit MyPBCheckOrderActivity.this is
                        // needed because the bid parameter of this method hides the field.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("bid") != null && !checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")) {
                            MyPBCheckOrderActivity.this.bid = checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
                        }
                    }

                } else {
                    // Covers every code other than 1000.
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
            }
        }});
    }

    /**
     * 我的拍拍确认地址
     */
    public void checkOrderAddressTask(String bid) {

        // Loads the address and item details for the default mode using only bid, against the same
        // endpoint as the order request.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("bid", bid);
        param.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "CHECKADDRESS");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.mellevex.R.id.check_order_lay), requestJson, HttpURL.HTTP_LOGIN17);

        checkOrderTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                if (checkOrderTask.code == 1000) {
                    if (checkOrderTask.CHECK_ORDER_MAP != null && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
                        // The cast requires the parsed "address" value to be a LinkedHashTreeMap
                        // of strings; if it is absent, the map from onStart is kept.
                        if (checkOrderTask.CHECK_ORDER_MAP != null && checkOrderTask.CHECK_ORDER_MAP.get("address") != null && !checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")) {
                            hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");
                        }
                        // Fills the address labels and aid from whichever map is current, so an
                        // earlier onStart map is shown when the response has none.
                        if (hashTreeMap != null && !hashTreeMap.equals("")) {
                            name.setText("\t" + hashTreeMap.get("receiver"));
                            phone.setText("\t" + hashTreeMap.get("phone"));
                            address.setText(hashTreeMap.get("address"));
                            aid = hashTreeMap.get("aid");
                        }


                        // The picture is also kept as pictureurl, one of the three values the
                        // address submit needs before it shares.
                        String pic = "";
                        if (checkOrderTask.CHECK_ORDER_MAP.get("picture") != null && !checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
                            pic = checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
                            pictureurl = pic;
                        }
                        ServiceDialog.setPicture(pic, goods_image, ImageView.ScaleType.FIT_CENTER);


                        if (checkOrderTask.CHECK_ORDER_MAP.get("name") != null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")) {
                            // The item name doubles as the share text.
                            mShareContent = checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
                            goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());
                        }
                        if (checkOrderTask.CHECK_ORDER_MAP.get("shareurl") != null && !checkOrderTask.CHECK_ORDER_MAP.get("shareurl").equals("")) {

                            shareurl = checkOrderTask.CHECK_ORDER_MAP.get("shareurl").toString();
                        }
                        // A positive "time" is shown in the quantity label as a whole number;
                        // otherwise that label keeps its layout text.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("time") != null && !checkOrderTask.CHECK_ORDER_MAP.get("time").equals("") && checkOrderTask.CHECK_ORDER_MAP.get("time").toString().length() != 0 && Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("time").toString()) > 0) {
                            int time = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("time").toString());

                            goods_num.setText(time + "");
                        }
                        // bid and id are stored here for submitOrdersAddressTask.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("bid") != null && !checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")) {
                            MyPBCheckOrderActivity.this.bid = checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
                        }
                        if (checkOrderTask.CHECK_ORDER_MAP.get("id") != null && !checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")) {
                            id = checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
                        }

                    }

                } else {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
            }
        }});
    }

    /**
     * 我的摇豆夺宝确认地址
     */
    public void checkOrderAddressShakeTask(String id, String sid) {

        // Shake variant: it sends id and sid instead of bid, uses the HTTP_LOGIN23 endpoint, and
        // reads no "time" field.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("id", id);
        param.put("sid", sid);
        param.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "CHECKADDRESS");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.mellevex.R.id.check_order_lay), requestJson, HttpURL.HTTP_LOGIN23);

        checkOrderTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                if (checkOrderTask.code == 1000) {
                    if (checkOrderTask.CHECK_ORDER_MAP != null && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
                        if (checkOrderTask.CHECK_ORDER_MAP != null && checkOrderTask.CHECK_ORDER_MAP.get("address") != null && !checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")) {
                            hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");
                        }
                        if (hashTreeMap != null && !hashTreeMap.equals("")) {
                            name.setText("\t" + hashTreeMap.get("receiver"));
                            phone.setText("\t" + hashTreeMap.get("phone"));
                            address.setText(hashTreeMap.get("address"));
                            aid = hashTreeMap.get("aid");
                        }


                        String pic = "";
                        if (checkOrderTask.CHECK_ORDER_MAP.get("picture") != null && !checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
                            pic = checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
                            pictureurl = pic;
                        }
                        ServiceDialog.setPicture(pic, goods_image, ImageView.ScaleType.FIT_CENTER);


                        if (checkOrderTask.CHECK_ORDER_MAP.get("name") != null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")) {
                            mShareContent = checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
                            goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());
                        }
                        if (checkOrderTask.CHECK_ORDER_MAP.get("shareurl") != null && !checkOrderTask.CHECK_ORDER_MAP.get("shareurl").equals("")) {

                            shareurl = checkOrderTask.CHECK_ORDER_MAP.get("shareurl").toString();
                        }

                        // Plain bid reaches the activity field here, because this method's
                        // parameters are id and sid, not bid.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("bid") != null && !checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")) {
                            bid = checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
                        }
                        if (checkOrderTask.CHECK_ORDER_MAP.get("id") != null && !checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")) {
                            // The explicit outer reference is needed because the id parameter
                            // hides the field.
                            MyPBCheckOrderActivity.this.id = checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
                        }

                    }

                } else {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
            }
        }});
    }

    /**
     * 提交订单
     */
    public void submitOrdersTask(String bid, int count, String paytype) {
        // Creates the order with the chosen count and payment code; the reply carries the amount
        // and identifiers for the payment step.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("bid", bid);
        param.put("count", count);
        param.put("paytype", paytype);
        param.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "ADDORDER");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.mellevex.R.id.check_order_lay), requestJson, HttpURL.HTTP_LOGIN17);

        checkOrderTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                if (checkOrderTask.code == 1000) {
                    if (checkOrderTask.CHECK_ORDER_MAP != null && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
                        // The payment step runs only when the reply has a positive price;
                        // otherwise a toast shows and nothing is paid.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("price") != null && !checkOrderTask.CHECK_ORDER_MAP.get("price").equals("") && Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("price").toString()) > 0) {

                            String price = checkOrderTask.CHECK_ORDER_MAP.get("price").toString();
                            if (checkOrderTask.CHECK_ORDER_MAP.get("id") != null && !checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")) {
                                // oid and ordercode are stored in fields because the payment
                                // handlers and payWayTask read them later, after this callback.
                                oid = checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
                            }
                            if (checkOrderTask.CHECK_ORDER_MAP.get("order_code") != null && !checkOrderTask.CHECK_ORDER_MAP.get("order_code").equals("")) {
                                ordercode = checkOrderTask.CHECK_ORDER_MAP.get("order_code").toString();
                            }
                            // Fallback item title used for Alipay when the reply has no name.
                            String desc = "商品标题";
                            if (checkOrderTask.CHECK_ORDER_MAP.get("name") != null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")) {
                                desc = checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
                            }
                            // The paytype argument picks the channel: "1" Alipay reports to
                            // mHandler, "2" WeChat Pay reports to wxHandler, "3" charges coins;
                            // "0" starts no payment.
                            if (paytype.equals("1")) {
                                Pay pay = new Pay(MyPBCheckOrderActivity.this, mHandler, ordercode, desc, desc, price, HttpURL.HTTP_LOGIN19);
                                pay.toPay();
                            } else if (paytype.equals("2")) {
                                WXPay wxpay = new WXPay(MyPBCheckOrderActivity.this, oid, wxHandler, "ONEPAY", HttpURL.HTTP_LOGIN16);
                                wxpay.toPay();
                            } else if (paytype.equals("3")) {//爽币支付
                                GoldPay(ordercode);
                            }

                        } else {
                            Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.home_headlan_lay1), Toast.LENGTH_SHORT).show();
                        }

                    }

                } else if (checkOrderTask.code == 1001) {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
                } else if (checkOrderTask.code == 1002) {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.the_participate_in_lay), Toast.LENGTH_LONG).show();
                } else if (checkOrderTask.code == 1003) {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.fullWebView), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
            }
        }});
    }

    /**
     * 增加订单地址
     */
    public void submitOrdersAddressTask(String description, String bid, String id, String aid) {
        // Attaches the address and note to the order; on success it may share and then closes the
        // screen.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("bid", bid);
        param.put("id", id);
        param.put("aid", aid);
        param.put("description", description);
        param.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "ADDADDRESS");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.mellevex.R.id.check_order_lay), requestJson, HttpURL.HTTP_LOGIN17);

        checkOrderTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                if (checkOrderTask.code == 1000) {
                    // Sharing opens only when the share text, picture and link are all non-empty,
                    // all taken from the load response; finish follows either way.
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.video), Toast.LENGTH_SHORT).show();

                    if ((mShareContent != null && !mShareContent.equals("")) && (pictureurl != null && !pictureurl.equals("")) && (shareurl != null && !shareurl.equals(""))) {
                        ShareUtil.initOnekeyShare(MyPBCheckOrderActivity.this, mShareContent, pictureurl, shareurl);
                    }
                    finish();
                } else {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
            }
        }});
    }

    /**
     * 增加订单地址--摇豆夺宝
     */
    public void submitOrdersAddressShakeTask(String description, String sid, String id, String aid) {
        // Same as submitOrdersAddressTask but keyed by sid and sent to HTTP_LOGIN23.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("sid", sid);
        param.put("id", id);
        param.put("aid", aid);
        param.put("description", description);
        param.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "ADDADDRESS");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.mellevex.R.id.check_order_lay), requestJson, HttpURL.HTTP_LOGIN23);

        checkOrderTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                if (checkOrderTask.code == 1000) {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.video), Toast.LENGTH_SHORT).show();
                    if ((mShareContent != null && !mShareContent.equals("")) && (pictureurl != null && !pictureurl.equals("")) && (shareurl != null && !shareurl.equals(""))) {
                        ShareUtil.initOnekeyShare(MyPBCheckOrderActivity.this, mShareContent, pictureurl, shareurl);
                    }
                    finish();
                } else {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
            }
        }});
    }


    /**
     * Receives the Alipay result; message what 1 carries the result string in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 支付宝回调数据
                    data = (String) msg.obj;
                    // PayResult parses the stored string so its status can be checked below.
                    PayResult payResult = new PayResult(data);
                    // The server report runs before the status check, so the raw result is sent
                    // whatever the outcome; it needs data to be set first.
                    payWayTask();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.video), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // “8000”代表支付结果还在等待确认
                        Toast.makeText(MyPBCheckOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态码代表支付失败
                        Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.category_btn_lay), Toast.LENGTH_SHORT).show();

                    }
                    // The screen closes after any Alipay result.
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * WeChat Pay reports success with what 1, which closes the screen; other messages are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler wxHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//成功
                    finish();
                }
                break;
            }
        }
    };

    /**
     * 支付宝支付-服务器端确认付款
     */
    public void payWayTask() {
        // Sends the Alipay result with oid, ordercode and payway to the server; no container view
        // is given and both callbacks are empty, so the outcome is not shown.
        HashMap<String, Object> param = new HashMap<>();

        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("oid", oid);
        param.put("ordercode", ordercode);
        param.put("data", data);
        param.put("paytype", payway);
        param.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "ALIPAY");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        final PayWayTask payWayTask = new PayWayTask("", this, null, requestJson, HttpURL.HTTP_LOGIN17);

        payWayTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
            }

            @Override
            public void onFailed() {

            }
        }});
    }

    /**
     * 爽币计费
     *
     * @param trade_no
     */
    public void GoldPay(String trade_no) {

        // Pays an existing order in coins by its order code.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("token", Database.USER_MAP.get("token"));
        param.put("ordercode", trade_no);
        param.put("versioncode", Constant.VERSIONCODE);


        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("request", "PAYBYM");
        requestMap.put("param", param);

        String requestJson = JsonHelper.toJson(requestMap);

        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.mellevex.R.id.check_order_lay), requestJson, HttpURL.HTTP_LOGIN17);

        checkOrderTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {

                // On 1000 it shows the success toast and closes; any other code or a failure shows
                // the same toast as the coin balance check in onClick.
                if (checkOrderTask.code == 1000) {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.video), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.the_time), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.the_time), Toast.LENGTH_SHORT).show();
            }

        }});
    }
}
