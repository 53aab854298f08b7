/*
 * Shows the user's gold balance and links to recharge and to the recharge history. Each time the
 * screen starts, it checks for a login token. With a token it sends a "MONEY" request through
 * PBCheckOrderTask; without one it opens LoginActivity. The response's "paytype" decides whether
 * the recharge button is visible and is passed on to GotoRechargeActivity. The response's "total"
 * is shown with two decimals after a prefix string. Both navigation buttons repeat the token check
 * before leaving the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class MySmallChangeActivity extends BaseActivity implements
		View.OnClickListener {

	private View view_panicbuying; // 底部壳
	private RelativeLayout left_return_btn; // 返回键
	private TextView the_title;
	private TextView title_name;

	/** 默认金币图标 */
	private ImageView gold;
	/** 我的金币文字 */
	private TextView my_gold;
	/** 我的金币数 */
	private TextView my_gold_num;
	/** 去充值，充值记录 */
	private TextView goto_recharge, recharge_record;
	/**
	 * Stays empty until a response with a non-empty "paytype" arrives. An empty value is what
	 * GotoRechargeActivity receives if the user taps recharge earlier.
	 */
	private String pay_type = "";
	
	
	/**
	 * For example, 12.5 is shown as "12.50" and 7 as "7.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_smallchange_lay);
		// Binds and styles the views only. The balance is requested in onStart, so it is refreshed
		// on every return to this screen.
		InitView();
	}

	/**
	 * 初始化界面
	 */
	private void InitView() {

		view_panicbuying = (View) findViewById(R.string.address_is_empty);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		
		gold = (ImageView) findViewById(com.mx.mellevex.R.id.gold);
		my_gold = (TextView) findViewById(com.mx.mellevex.R.id.my_gold);
		my_gold_num = (TextView) findViewById(com.mx.mellevex.R.id.my_gold_num);
		
		goto_recharge = (TextView) findViewById(com.mx.mellevex.R.id.goto_recharge);
		recharge_record = (TextView) findViewById(com.mx.mellevex.R.id.recharge_record);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.old_price));

		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);

		my_gold.setTextColor(Database.colorvalue_font_main);
		my_gold_num.setTextColor(Database.colorvalue_font_main);

		// The gold icon and the two button backgrounds are set from named image files through
		// ServiceDialog helpers, not from packaged drawables.
		ServiceDialog.setSDCardBitmap(gold, "yydb_gold.png",ImageView.ScaleType.FIT_CENTER,this);

		ServiceDialog.setSDCardBitmap(goto_recharge, "gg_an_1.png", this);
		ServiceDialog.setSDCardBitmap(recharge_record, "gg_an_2.png", this);

		left_return_btn.setOnClickListener(this);
		goto_recharge.setOnClickListener(this);
		recharge_record.setOnClickListener(this);

	}

	/**
	 * 获取 金币余额及支付方式
	 */

	public void getGoldRechargeList() {
		// The request carries the token, the user id, filter "1" and the version code. The
		// envelope names the request "MONEY".
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("token", Database.USER_MAP.get("token"));
		hashMap.put("uid", Constant.UID);
		hashMap.put("filter", "1");
		hashMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMaps = new HashMap<String, Object>();
		hashMaps.put("request", "MONEY");
		hashMaps.put("param", hashMap);

		String json = JsonHelper.toJson(hashMaps);

		// The order-check task is reused with the HTTP_LOGIN17 URL constant; its CHECK_ORDER_MAP
		// holds the parsed fields read below.
		final PBCheckOrderTask getGoldRecharge = new PBCheckOrderTask("",
				MySmallChangeActivity.this, null, json, HttpURL.HTTP_LOGIN17);

		getGoldRecharge.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getGoldRecharge.code == 1000) {

					if (getGoldRecharge.CHECK_ORDER_MAP != null
							&& !getGoldRecharge.CHECK_ORDER_MAP.equals("")) {

						// "paytype" and "total" are handled independently. A response that lacks
						// "paytype" leaves the button's visibility and pay_type unchanged.
						if (getGoldRecharge.CHECK_ORDER_MAP.get("paytype") != null
								&& !getGoldRecharge.CHECK_ORDER_MAP.get(
										"paytype").equals("")) {

							pay_type = getGoldRecharge.CHECK_ORDER_MAP.get(
									"paytype").toString();
							// Any non-empty paytype other than "1" shows the recharge button; "1"
							// hides it with INVISIBLE, which keeps its space in the layout. For
							// example, "2" shows it.
							if (pay_type != null && !pay_type.equals("")
									&& pay_type.length() != 0&&!pay_type.equals("1")) {
								goto_recharge.setVisibility(View.VISIBLE);
							} else {
								goto_recharge.setVisibility(View.INVISIBLE);
							}
						}

						// The total must be present, non-empty and parse as a non-negative float.
						// A negative total falls to the else branch and shows the prefix followed
						// by "0".
						if (getGoldRecharge.CHECK_ORDER_MAP.get("total") != null
								&& !getGoldRecharge.CHECK_ORDER_MAP.get("total")
										.equals("")
								&& Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP
										.get("total").toString()) >= 0) {
							float my_money = Float
									.parseFloat(getGoldRecharge.CHECK_ORDER_MAP
											.get("total").toString());
							// For example, a total of "25" is shown as the prefix followed by
							// "25.00".
							my_gold_num.setText(getResources().getString(
									R.id.imgRichpushBtnBack)
									+ decimalFormat.format(my_money));
						} else {
							my_gold_num.setText(getResources().getString(
									R.id.imgRichpushBtnBack)
									+ "0");
						}
					
					}
				} else {
					// A code other than 1000 shows a plain "0" rather than "0.00". A code-1000
					// response with a null map leaves the previous text in place.
					my_gold_num.setText(getResources().getString(
							R.id.imgRichpushBtnBack)
							+ "0");
				}

			}

			@Override
			public void onFailed() {

				my_gold_num.setText(getResources().getString(
						R.id.imgRichpushBtnBack)
						+ "0");
			}
		} });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;

		case com.mx.mellevex.R.id.goto_recharge:
			ServiceDialog.ButtonClickZoomInAnimation(goto_recharge, 0.95f);
			// Recharge needs a non-empty token; without one the user goes to LoginActivity
			// instead. pay_type is passed as it stands, so it may still be empty.
			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {

				Intent inten = new Intent(MySmallChangeActivity.this,
						GotoRechargeActivity.class);
				inten.putExtra("pay_type", pay_type);
				startActivity(inten);
			} else {
				Intent intent = new Intent();
				intent.setClass(MySmallChangeActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			break;

		case com.mx.mellevex.R.id.recharge_record:
			ServiceDialog.ButtonClickZoomInAnimation(recharge_record, 0.95f);
			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {

				Intent intent = new Intent(MySmallChangeActivity.this,
						IRechargeRecordListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(MySmallChangeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start. Without a token, LoginActivity opens but this screen stays
		// underneath, so returning here runs the token check again and loads the balance once a
		// token exists.
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			getGoldRechargeList();

		} else {
			Intent intent = new Intent();
			intent.setClass(MySmallChangeActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
}
