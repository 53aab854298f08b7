/*
 * Runs the change-recharge screen. On creation it reads the allowed payment types from the
 * launching intent, sets up the tier buttons and payment radio buttons, then asks the server for
 * the recharge and bonus amounts of up to six tiers. Tapping a tier restyles the buttons and
 * stores its amount and bonus in status and statusfree. The settle button later submits those
 * values with payway as an ADDREC order. When the server returns an order with a positive count,
 * the order id is kept in oid and the Alipay or WeChat flow starts, reporting back through
 * mHandler or wxHandler.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.network.task.orderTask.RechargeSendMoneyTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 零钱充值
 */
public class GotoRechargeActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Root layout; it gets the main background colour in InitView and is passed to the order task
     * as its view group.
     */
    private View view_panicbuying;          //界面
    private RelativeLayout left_return_btn; // titlebar返回箭头部分,点击响应事件所在的位置
    private TextView the_title,title_name;  // titlebar上面的标题
    private TextView text5,text10,text20,text50,text100,text200;//零钱充值选择
    /**
     * Amount of the selected tier. Every setDrawable call overwrites it, and the settle button
     * sends it as count. The settle dialog only opens while this is above 0.
     */
    private int status = 5; // 选中的充值金额
    /**
     * Bonus of the selected tier, sent as free; rechargeSendMoneyTask also sets it from the first
     * server tier.
     */
    private int statusfree = 0; // 选中的赠送金额
    private RadioGroup radioGroup;               //支付类型
    private RadioButton radioGroupButton0,radioGroupButton1; //支付类型按钮
    private TextView rightoff_involved_in;       // 右下角立即结算
    /**
     * Set from pay_type in InitView and afterwards by the radio listener; submitOrdersTask only
     * starts a payment for "1" or "2".
     */
    private String payway = "0"; // 支付方式(0表示没有支付方式,1是支付宝支付,2是微信支付)
    /**
     * Raw intent string; InitView only checks whether it contains the characters 2, 3 or 4.
     */
    private String pay_type = ""; // 支付类型
    /**
     * Replaced only when an order response carries a non-empty oid; payWayTask and both payment
     * calls read it.
     */
    private String oid = "0"; // 获取订单的ID
    /**
     * Per-slot recharge amounts; the 5 to 200 values stay until rechargeSendMoneyTask fills that
     * slot, while the slot key used by TextViewChanged stays 5 to 200 even after the amount
     * changes.
     */
    private int money5 = 5;      // 充值金额
    private int money10 = 10;   // 充值金额
    private int money20 = 20;   // 充值金额
    private int money50 = 50;    // 充值金额
    private int money100 = 100;  // 充值金额
    private int money200 = 200;  // 充值金额
    /**
     * Per-slot bonus amounts; each stays 0 until the server supplies a value for its slot.
     */
    private int free5 = 0;      // 赠送金额
    private int free10 = 0;     // 赠送金额
    private int free20 = 0;     // 赠送金额
    private int free50 = 0;     // 赠送金额
    private int free100 = 0;    // 赠送金额
    private int free200 = 0;    // 赠送金额
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goto_recharge_layout);
        // The extra is read afresh for each check; when it is missing or empty, pay_type keeps its
        // empty default, which hides the settle and payment buttons in InitView.
        if(getIntent().getStringExtra("pay_type") != null && ! getIntent().getStringExtra("pay_type").equals("")){
            pay_type = getIntent().getStringExtra("pay_type"); //支付类型
        }
        // InitView must run first because the tier request's callback writes into text5 to text200
        // and needs them looked up.
        InitView(); 
        rechargeSendMoneyTask();

    }
    
    /**
     * Looks up all views and applies the background and title. It wires click listeners and marks
     * the first tier as selected, then decides from pay_type which payment buttons and whether the
     * settle button appear.
     */
    private void InitView(){
        
        view_panicbuying = findViewById(R.string.visit_the);
        
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable); // titlebar返回箭头部分,点击所在的位置
        
        the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title); // 标题
        title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name); // 标题名称
        
        text5 = (TextView) findViewById(R.string.consumption_integral); // 零钱充值选择
        text10 = (TextView) findViewById(R.string.tosettle_accounts); // 零钱充值选择
        text20 = (TextView) findViewById(R.string.the_confirm); // 零钱充值选择
        text50 = (TextView) findViewById(R.string.hasnot_been); // 零钱充值选择
        text100 = (TextView) findViewById(R.string.trade_name); // 零钱充值选择
        text200 = (TextView) findViewById(R.string.commodity_description); // 零钱充值选择
        
        radioGroup = (RadioGroup) findViewById(R.string.edit_state); //支付类型
        radioGroupButton0 = (RadioButton) findViewById(R.string.no_goods); //支付类型按钮
        radioGroupButton1 = (RadioButton) findViewById(R.string.classification);
        rightoff_involved_in = (TextView) findViewById(R.string.the_order_amount); //右下角立即结算
        
        view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
       
        ServiceDialog.setSDCardBitmap(rightoff_involved_in, "gg_an_1.png",this);//右下角立即结算
        
     // 标题
        the_title.setVisibility(View.GONE);
        title_name.setVisibility(View.VISIBLE);
        title_name.setText(getResources().getString(R.id.input_vc_code));
        
     // 返回
        left_return_btn.setOnClickListener(this);
        text5.setOnClickListener(this);
        text10.setOnClickListener(this);
        text20.setOnClickListener(this);
        text50.setOnClickListener(this);
        text100.setOnClickListener(this);
        text200.setOnClickListener(this);
        rightoff_involved_in.setOnClickListener(this); //结算按钮
        
        // 默认选择
        setDrawable(text5, R.drawable.shape_corner_redwhite_background, -514734, status, statusfree); 
        
       
        // With a non-empty pay_type the settle button shows, and each payment button appears only
        // when its type code is present in the string.
        if(pay_type != null && !pay_type.equals("") && pay_type.length() != 0){
            rightoff_involved_in.setVisibility(View.VISIBLE);
            // 默认选择
            if(pay_type.indexOf("2") == -1 && pay_type.indexOf("3") == -1){ //没有对应支付类型时不显示
                radioGroupButton0.setVisibility(View.GONE);
            }else{
                radioGroupButton0.setVisibility(View.VISIBLE);
                radioGroupButton0.setChecked(true);
                payway = "1";
            }
            
            // Checked after the first button, so when both appear the second one wins: pay_type
            // "2,4" shows both, checks radioGroupButton1 and leaves payway at "2".
            if(pay_type.indexOf("4") != -1){
                radioGroupButton1.setVisibility(View.VISIBLE);
                radioGroupButton1.setChecked(true);
                payway = "2";
            }else{
                radioGroupButton1.setVisibility(View.GONE); 
            }
           
            
        }else{
            // With no pay types the settle button is hidden, so submitOrdersTask can't be reached
            // from this screen.
            rightoff_involved_in.setVisibility(View.GONE); //隐藏结算按钮
            radioGroupButton1.setVisibility(View.GONE); //隐藏支付类型按钮
            radioGroupButton0.setVisibility(View.GONE); //隐藏支付类型按钮
            payway = "0"; //支付方式（0为默认不选择，1为支付宝，2为微信）
        }
        
        
        // Registered after the setChecked calls above, so those calls don't pass through it; that
        // is why payway is assigned directly there. Later taps map the first button to 1 and the
        // second to 2.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                if(checkedId == R.string.no_goods){
                    payway = "1";
                }else if(checkedId == R.string.classification){
                    payway = "2";
                }
                
            } 
        });
    }
    
    /**
     * TextView状态选择
     * @param m 选中的金额档位
     * @param s 充值金额
     * @param sf 赠送金额
     */
    private void TextViewChanged(int m,int s,int sf){
        
        // Every slot is first reset to the unselected style, and each reset also writes 5 and 0
        // into status and statusfree. The switch below must therefore run last to leave the chosen
        // amount and bonus. An m outside 5 to 200 leaves all slots unselected with status 5 and
        // statusfree 0.
        setDrawable(text5, R.drawable.shape_corner_white_background, -8948618,5,0); 
        setDrawable(text10, R.drawable.shape_corner_white_background, -8948618,5,0); 
        setDrawable(text20, R.drawable.shape_corner_white_background, -8948618,5,0); 
        setDrawable(text50, R.drawable.shape_corner_white_background, -8948618,5,0); 
        setDrawable(text100, R.drawable.shape_corner_white_background, -8948618,5,0);
        setDrawable(text200, R.drawable.shape_corner_white_background, -8948618,5,0);
        // m is the slot key, not the amount: if the server set money10 to 30, tapping that slot
        // passes m=10 and s=30, so text10 is highlighted and status becomes 30.
        switch (m) {
        case 5:
            setDrawable(text5, R.drawable.shape_corner_redwhite_background, -514734,s,sf); 
            break;
        case 10:
            setDrawable(text10, R.drawable.shape_corner_redwhite_background, -514734,s,sf); 
            break;
        case 20:
            setDrawable(text20, R.drawable.shape_corner_redwhite_background, -514734,s,sf); 
            break;
        case 50:
            setDrawable(text50, R.drawable.shape_corner_redwhite_background, -514734,s,sf);
            break;
        case 100:
            setDrawable(text100, R.drawable.shape_corner_redwhite_background, -514734,s,sf);
            break;
        case 200:
            setDrawable(text200, R.drawable.shape_corner_redwhite_background, -514734,s,sf);
            break;
        default:
            break;
        }

    }
    /**
     * TextView状态设置
     * @param tv
     */
    private void setDrawable(TextView tv,int shape_corner,int colorvalue,int s,int sf){
        tv.setBackgroundResource(shape_corner);
        tv.setTextColor(colorvalue);
        // Besides restyling, it overwrites the shared selection fields, so the last call before
        // settling decides what is ordered.
        status = s;
        statusfree = sf;
    }
    
    @Override
    public void onClick(View view) {

        // Ids are matched against the same constants that InitView passed to findViewById.
        switch (view.getId()) {
        case cn.sharesdk.R.string.baidutieba_client_inavailable: // 返回箭头部分
            ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
            // The back arrow asks for confirmation instead of closing directly.
            showAlertDialog();
            break;
        case R.string.the_order_amount: //立即结算
            ServiceDialog.ButtonClickZoomInAnimation(rightoff_involved_in, 0.95f);
            // status holds the amount from the last setDrawable call; with the default 5 or any
            // positive server amount the confirmation dialog opens.
            if(status > 0){
                CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(GotoRechargeActivity.this);
                builder.setMessage(getResources().getString(R.id.Immediately_change));
                // The positive button only closes the dialog; the order is placed from the
                // negative button below.
                builder.setPositiveButton(getResources().getString(R.id.selected_view),
                        new android.content.DialogInterface.OnClickListener() {
                           @Override
                            public void onClick(DialogInterface dialog, int which) { 
                              dialog.dismiss();
                              
                           }
                       });
                builder.setNegativeButton(getResources().getString(R.id.the_line),
                        new android.content.DialogInterface.OnClickListener() {
                           @Override
                            public void onClick(DialogInterface dialog, int which) { 
                               dialog.dismiss();
                               // Sends the current selection and payment way, with
                               // view_panicbuying passed as the layout for the task.
                               submitOrdersTask(status, statusfree, payway, getResources().getString(R.id.start_early_hour),(ViewGroup) view_panicbuying);
                           }
                       });
                builder.create().show();
                
            }
            
            
            break;
        case R.string.consumption_integral: //零钱充值选择
            ServiceDialog.ButtonClickZoomInAnimation(text5, 0.95f);
            // Each tier passes its fixed slot key together with the amount and bonus currently
            // stored for that slot.
            TextViewChanged(5, money5,free5);
            break;
        case R.string.tosettle_accounts:
            ServiceDialog.ButtonClickZoomInAnimation(text10, 0.95f);
            TextViewChanged(10, money10,free10);
            break;
        
        case R.string.the_confirm:
            ServiceDialog.ButtonClickZoomInAnimation(text20, 0.95f);
            TextViewChanged(20, money20,free20);
            break;
        case R.string.hasnot_been:
            ServiceDialog.ButtonClickZoomInAnimation(text50, 0.95f);
            TextViewChanged(50, money50,free50);
            break;
        case R.string.trade_name:
            ServiceDialog.ButtonClickZoomInAnimation(text100, 0.95f);
            TextViewChanged(100, money100,free100);
            break;
        case R.string.commodity_description:
            ServiceDialog.ButtonClickZoomInAnimation(text200, 0.95f);
            TextViewChanged(200, money200,free200);
            break;
        default:
            break;

        }
        
    }
    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }   
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * 回传支付宝支付结果
     */
    public void payWayTask(){

        // Reports the Alipay result for the current order; oid and data must already be set, which
        // mHandler does just before calling this.
        Map<String, Object> urlParam = new HashMap<String, Object>();
        urlParam.put("uid", Constant.UID); // 用户ID：
        urlParam.put("token", Database.USER_MAP.get("token")); // token
        urlParam.put("id", oid); // 订单ID
        urlParam.put("data", data); // 支付结果
        urlParam.put("versioncode", Constant.VERSIONCODE);
        // 创建JSON对象
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("request", "RECALIPAY");
        map.put("param", urlParam);

        // The request name and its param map are serialized together into one JSON string for the
        // task.
        String url = JsonHelper.toJson(map);
        PayWayTask task = new PayWayTask("", this, null, url,HttpURL.HTTP_LOGIN17);
        // Both callbacks are empty, so the screen neither waits for nor reacts to the outcome of
        // this report.
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
            }

            @Override
            public void onFailed() {

            }
        });// end task

    }
    
    /**
     * Raw result string of the last Alipay callback, written by mHandler right before payWayTask
     * reads it.
     */
    private String data;
    /** 支付宝支付相关 **/
    @SuppressLint("HandlerLeak") 
    Handler mHandler = new Handler() {
        
        public void handleMessage(Message msg) {
            // Only what==1 is handled: it stores the result and reports it to the server, then
            // shows a toast for the status and closes the screen whatever the status was.
            switch (msg.what) {
            case 1: {
                data = (String) msg.obj;
                PayResult payResult = new PayResult(data);

                // Runs before the status check, so the server gets the raw result for success,
                // pending and failure alike.
                payWayTask();


                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.video),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 8000 gets a fixed pending message; any other status, including an empty one,
                    // falls through to the failure toast.
                    Toast.makeText(GotoRechargeActivity.this, "支付结果确认中",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.category_btn_lay),
                            Toast.LENGTH_SHORT).show();
                }
                // Runs for every status, so after any Alipay outcome the user returns to the
                // previous screen.
                finish();
            }
                break;
            default:
                break;
            }
        }; // end handlerMessage
    };
    /** 微信支付相关 **/

    @SuppressLint("HandlerLeak") 
    Handler wxHandler = new Handler() {

        public void handleMessage(Message msg) {
            // WeChat results are handled only for what==1 and just close the screen; this class
            // sends no payment result to the server for them.
            switch (msg.what) {
            case 1: {
                finish();

            }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 充值比例
     */
    public void rechargeSendMoneyTask() {
        // The tier request carries only uid and versioncode, no token.
        Map<String, Object> urlParam = new HashMap<String, Object>();
        urlParam.put("uid", Constant.UID); // 用户ID：
        urlParam.put("versioncode", Constant.VERSIONCODE);
        // 创建JSON对象
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("request", "FREE");
        map.put("param", urlParam);

        String url = JsonHelper.toJson(map);
        final RechargeSendMoneyTask task = new RechargeSendMoneyTask("", this, null, url);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Code 1000 fills the tiers, 1001 shows an error toast, and any other code changes
                // nothing.
                if (task.code == 1000) {
                    if (task.RSend_MAP != null && !task.RSend_MAP.equals("") && task.RSend_MAP.size() != 0) {
                        // List index i picks the slot: index 0 fills text5 and money5, index 5
                        // fills text200 and money200, and entries past index 5 are ignored.
                        for (int i = 0; i < task.RSend_MAP.size(); i++) {

                                    // An entry without recharge is skipped but still uses up its
                                    // index, so that slot keeps its default text and amount.
                                    if(task.RSend_MAP.get(i).get("recharge") == null || task.RSend_MAP.get(i).get("recharge").equals("")){
                                        continue;
                                    }
                      
                                    // Parsed as a float and then truncated, so a recharge of
                                    // "49.9" becomes 49.
                                    int recharge = (int) Float.parseFloat(task.RSend_MAP.get(i).get("recharge")
                                        .toString());
                                    
                                    int free = 0;
                                    // A missing or empty free means no bonus for that slot.
                                    if(task.RSend_MAP.get(i).get("free") == null || task.RSend_MAP.get(i).get("free").equals("")){
                                        free = 0;
                                    }else{
                                        free = (int) Float.parseFloat(task.RSend_MAP.get(i).get("free")
                                            .toString());
                                    }
                                    
                                    if(i == 0){
                                        money5 = recharge;
                                        free5 = free;
                                        // Only the first entry also updates statusfree, because
                                        // slot 5 is the default selection; status is left as it is
                                        // here.
                                        statusfree = free;
                                        if (free > 0) {
                                            // With a bonus the label uses the formatted resource
                                            // string with recharge first and free second;
                                            // otherwise it shows just the amount.
                                            text5.setText(String.format(getResources().getString(R.id.my_shopcar), recharge,
                                                    free));
                                        } else {
                                            text5.setText("" + recharge);
                                        }

                                    }else if(i == 1){
                                        money10 = recharge;
                                        free10 = free;
                                        if (free > 0) {
                                            text10.setText(String.format(
                                                    getResources().getString(R.id.my_shopcar), recharge, free));
                                        } else {
                                            text10.setText("" + recharge);
                                        }
                                    }else if(i == 2){
                                        money20 = recharge;
                                        free20 = free;
                                        if (free > 0) {
                                            text20.setText(String.format(
                                                    getResources().getString(R.id.my_shopcar), recharge, free));
                                        } else {
                                            text20.setText("" + recharge);
                                        }
                                    }else if(i == 3){
                                        money50 = recharge;
                                        free50 = free;
                                        if (free > 0) {
                                            text50.setText(String.format(
                                                    getResources().getString(R.id.my_shopcar), recharge, free));
                                        } else {
                                            text50.setText("" + recharge);
                                        }
                                    }else if(i == 4){
                                        money100 = recharge;
                                        free100 = free;
                                        if (free > 0) {
                                            text100.setText(String.format(
                                                    getResources().getString(R.id.my_shopcar), recharge, free));
                                        } else {
                                            text100.setText("" + recharge);
                                        }
                                    }else if(i == 5){
                                        money200 = recharge;
                                        free200 = free;
                                        if (free > 0) {
                                            text200.setText(String.format(
                                                    getResources().getString(R.id.my_shopcar), recharge, free));
                                        } else {
                                            text200.setText("" + recharge);
                                        }
                                    }

                        }
                    }
                } else if (task.code == 1001) {
                    // A 1001 response keeps the default tiers and only shows an error message.
                    Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT)
                    .show();

                }
            }

            // Network or server failure leaves every slot at its default text and amount.
            @Override
            public void onFailed() {
                // 断网或服务器异常：
                Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT)
                        .show();
            }
        });// end task
    }
    /**
     *  退出接口
     */
    public void showAlertDialog() {
        // The positive button closes the screen; the negative button only dismisses the dialog and
        // stays.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
                GotoRechargeActivity.this);
        builder.setMessage(getResources().getString(R.id.order_tracking_img));
        builder.setPositiveButton(getResources().getString(R.id.my_collection_lay),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        
                        finish();
                        
                    }
                });
        builder.setNegativeButton(getResources().getString(R.id.order_tracking),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }
    /**
     * 结算
     * @param count 充值金额
     * @param free 赠送金额
     * @param paytype 支付方式（1,支付宝，2,微信）
     * @param headline
     * @param viewlayout
     */
    public void submitOrdersTask(final int count, final int free, final String paytype, final String headline,
            final ViewGroup viewlayout) {
        // 创建urlParam
        Map<String, Object> urlParam = new HashMap<String, Object>();
        // From the settle button, count and free are status and statusfree and paytype is payway.
        urlParam.put("uid", Constant.UID); // 用户ID：
        urlParam.put("token", Database.USER_MAP.get("token")); // token
        urlParam.put("count", count); // 充值
        urlParam.put("free", free); //赠送
        urlParam.put("paytype", paytype); // 支付方式
        urlParam.put("versioncode", Constant.VERSIONCODE);
        // 创建JSON对象
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("request", "ADDREC");// 充值
        map.put("param", urlParam);

        String url = JsonHelper.toJson(map);
        // headline and viewlayout are handed to PBCheckOrderTask together with the JSON request.
        final PBCheckOrderTask task = new PBCheckOrderTask(headline, this, viewlayout, url, HttpURL.HTTP_LOGIN17);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (task.code == 1000) {

                    if (task.CHECK_ORDER_MAP != null && !task.CHECK_ORDER_MAP.equals("")) {
                        
                        // A 1000 response goes on only when the returned count is present and
                        // parses above 0; a non-numeric count makes Float.parseFloat throw.
                        if ((task.CHECK_ORDER_MAP.get("count") != null && !task.CHECK_ORDER_MAP.get("count").equals(""))&&Float.parseFloat(task.CHECK_ORDER_MAP.get("count").toString()) > 0) {
                            // The server's count string, not the local amount, becomes the price
                            // for the Alipay call.
                            String price = task.CHECK_ORDER_MAP.get("count").toString();
                            // Without an oid in the response, oid keeps its previous value, which
                            // starts as "0".
                            if (task.CHECK_ORDER_MAP.get("oid") != null
                                    && !task.CHECK_ORDER_MAP.get("oid").equals("")) {
                                oid = task.CHECK_ORDER_MAP.get("oid").toString();

                            }
                            // "1" starts Alipay with mHandler as callback and "2" starts WeChat
                            // with wxHandler; "0" places the order but starts no payment.
                            if (paytype.equals("1")) {
 
                                new Pay(GotoRechargeActivity.this, mHandler, oid,
                                        "零钱充值", "零钱充值", price,HttpURL.HTTP_LOGIN20).toPay();

                            } else if (paytype.equals("2")) {
                                new WXPay(GotoRechargeActivity.this, oid, wxHandler,"ONEREC",HttpURL.HTTP_LOGIN16).toPay();

                            }

                        } else {
                            // Shown when the returned count is zero, negative or missing.
                            Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.home_headlan_lay1),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (task.code == 1001) {
                    // Code 1001 only informs the user; no payment starts.
                    Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.home_headlan_quick_lay),
                            Toast.LENGTH_SHORT).show();

                }
            }

            // Network or server failure: no order id is stored and no payment starts.
            @Override
            public void onFailed() {
                // 断网或服务器异常：
                Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.id.event_layout),
                        Toast.LENGTH_SHORT).show();
            }
        });// end task
    }
}
