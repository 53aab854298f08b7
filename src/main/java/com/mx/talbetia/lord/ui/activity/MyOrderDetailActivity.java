/*
 * Shows one order fetched from the server by its oid and lets the user pay for it, cancel it,
 * confirm receipt or track it. onCreate binds the views, reads the "oid" extra and calls
 * getordermessagetask. Its success callback fills order_map, address_map and goods_list, fills the
 * labels, and decides which of the pay, cancel and confirm-receipt buttons to show, storing the
 * chosen payment code in payway. onClick reads that shared state: the pay button starts a payment
 * through Pay, WXPay or changePaymentTask according to payway, and a Pay result returns through
 * mHandler, which reports it to the server with payWayTask. Cancel and confirm-receipt each ask
 * for confirmation in a dialog before sending their request.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.OrderDetailAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.weltatix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单详情页
 */
@SuppressLint("RtlHardcoded")
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView the_title, order_num, status, name, phone, address;
	private TextView order_pay_way, wayto_express, order_price, freight;

	/**
	 * Raw result string carried by an mHandler message; payWayTask sends it to the server
	 * unchanged as the "data" parameter.
	 */
	private String data;
	private TextView Leave_msg_title, Leave_msg_text, no_text;
	private TextView cost_integral, total_integral_get;
	private PopupWindowOrderTracking menuWindow;
	private RelativeLayout left_return_btn, right_order_tracking;
	private ListView order_detail_listview;
	private ImageView result_payment;
	private TextView addtime, sum;
	/**
	 * oid comes from the launching Intent and is sent in every order request. payway holds "1",
	 * "2", "4" or "5" and is set only when mstatus is "1" or "2" and type is "0"; until then it
	 * stays null.
	 */
	private String oid, payway;
	private View top;

	/**
	 * The three order fields stay null until a successful detail response holds a non-empty entry
	 * for them, and a later response without that entry leaves the old value in place.
	 */
	private LinkedHashTreeMap<String, String> order_map = null;
	private LinkedHashTreeMap<String, String> address_map = null;
	private ArrayList<LinkedHashTreeMap<String, String>> goods_list = null;
	/**
	 * Formats money with exactly two decimals, so 12.5f becomes "12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Raw paytype from the order, passed to the tracking popup; it stays empty when the order has
	 * none.
	 */
	private String paytype = "";
	private Button cancel_order, confirm_receipt, submit_order;

	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyOrderDetailActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 拿到data数据
				data = (String) msg.obj;
				// payWayTask runs before the status is checked, so the server gets the raw result
				// for every outcome, failure included.
				PayResult payResult = new PayResult(data);
				// 进行发送给服务器的网络请求
				payWayTask();
				// 支付宝返回此次支付结果
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.video),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(MyOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 该笔订单支付失败
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.category_btn_lay),
							Toast.LENGTH_SHORT).show();
				}
				// The screen closes whatever the status was, so the user goes back to the previous
				// screen even after a failed payment.
				MyOrderDetailActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Looks up the views in the content set by onCreate, so it must run after setContentView; it
	 * also applies the theme colour and routes every clickable view to onClick.
	 */
	private void initview() {
		top = this.findViewById(R.id.order_detail_top);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);

		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.id.the_message_box_img));

		right_order_tracking = (RelativeLayout) this.findViewById(R.id.right_order_tracking);
		right_order_tracking.setVisibility(View.VISIBLE);

		order_num = (TextView) findViewById(R.id.order_num);
		status = (TextView) findViewById(R.id.order_status);
		name = (TextView) findViewById(R.id.receiver);
		phone = (TextView) findViewById(R.id.telephone);
		address = (TextView) findViewById(R.id.address);
		result_payment = (ImageView) findViewById(R.id.result_payment);
		order_detail_listview = (ListView) findViewById(R.id.order_detial_listview);
		order_pay_way = (TextView) findViewById(R.id.order_pay_way);
		wayto_express = (TextView) findViewById(R.id.wayto_express);
		order_price = (TextView) findViewById(R.id.order_price);
		freight = (TextView) findViewById(R.id.freight);
		cost_integral = (TextView) findViewById(R.id.cost_integral);
		total_integral_get = (TextView) findViewById(R.id.total_integral_get);
		sum = (TextView) findViewById(R.id.total_sum);
		addtime = (TextView) findViewById(R.id.order_time);
		Leave_msg_title = (TextView) findViewById(R.id.Leave_msg_title);
		Leave_msg_text = (TextView) findViewById(R.id.Leave_msg_text);
		no_text = (TextView) findViewById(R.id.no_text);
		// Default note state: the message text is hidden and the placeholder shown until the
		// loaded order carries a description.
		Leave_msg_text.setVisibility(View.GONE);
		no_text.setVisibility(View.VISIBLE);
		cancel_order = (Button) findViewById(R.id.cancel_order);
		confirm_receipt = (Button) findViewById(R.id.confirm_receipt);
		submit_order = (Button) findViewById(R.id.submit_order1);

		// 使用主色调设置文字和背景颜色
		order_pay_way.setTextColor(Database.colorvalue_default_maintone);
		wayto_express.setTextColor(Database.colorvalue_default_maintone);
		order_price.setTextColor(Database.colorvalue_default_maintone);
		freight.setTextColor(Database.colorvalue_default_maintone);
		cost_integral.setTextColor(Database.colorvalue_default_maintone);
		total_integral_get.setTextColor(Database.colorvalue_default_maintone);
		sum.setTextColor(Database.colorvalue_default_maintone);
		Leave_msg_title.setBackgroundColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(status, "gg_an_1.png", this);
		ServiceDialog.setSDCardBitmap(cancel_order, "gg_an_1.png", this);
		ServiceDialog.setSDCardBitmap(submit_order, "gg_an_2.png", this);
		ServiceDialog.setSDCardBitmap(confirm_receipt, "gg_an_1.png", this);

		// All five views share this activity as listener, and onClick tells them apart by view id.
		left_return_btn.setOnClickListener(this);
		right_order_tracking.setOnClickListener(this);
		cancel_order.setOnClickListener(this);
		confirm_receipt.setOnClickListener(this);
		submit_order.setOnClickListener(this);

	}

	/**
	 * 为Textview设置图标
	 * @param textView
	 */
	private void setDrawable(TextView textView, int drawable) {
		Drawable dr = getResources().getDrawable(drawable);
		// / 这一步必须要做,否则不会显示.
		dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
		// / 在左边设置图片.
		textView.setCompoundDrawables(dr, null, null, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_details);

		initview();
		Intent i = getIntent();
		oid = i.getStringExtra("oid");
		getordermessagetask();
	}

	/** 修改支付方式 
	 * 
	 *<p> 
	 * @param ordercode
	 */
	public void changePaymentTask(String ordercode) {
		// Builds the "MPAY" request for paying from the stored balance; the server gets the order
		// code, not the oid.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("ordercode", ordercode);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("request", "MPAY");
		parentParams.put("param", params);
		String json = JsonHelper.toJson(parentParams);
		final ChangePaymentTask paymentTask = new ChangePaymentTask("", this, null, json, HttpURL.HTTP_LOGIN13);
		paymentTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only result code 1000 counts as success; any other code gets the failure
				// message.
				if (paymentTask.code == 1000) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.video),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.the_time),
							Toast.LENGTH_SHORT).show();
				}
				// The screen closes on success and on failure alike, so the user has to reopen the
				// order to see its new state.
				MyOrderDetailActivity.this.finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.the_time), Toast.LENGTH_SHORT)
						.show();
				MyOrderDetailActivity.this.finish();
			}

		} });
	}

	/**
	 * 获取订单详情
	 */
	public void getordermessagetask() {
		// Requests the "UOI" detail for oid. The task gets the order_detail container, while the
		// other requests in this class pass null there.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", Database.USER_MAP.get("token"));
		params.put("uid", Constant.UID);
		params.put("oid", oid);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("request", "UOI");
		parentParams.put("param", params);
		String json = JsonHelper.toJson(parentParams);
		final GetOrderMessageTask orderMessageTask = new GetOrderMessageTask("", MyOrderDetailActivity.this,
				(ViewGroup) this.findViewById(R.id.order_detail), json, "1");
		orderMessageTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				// Each section is taken only when the response map is non-empty and the entry is
				// neither null nor an empty string; the casts are unchecked, so a section of
				// another shape fails only when it is read.
				if (orderMessageTask.ORDER_DETAIL_MAP != null && orderMessageTask.ORDER_DETAIL_MAP.size() != 0
						&& orderMessageTask.ORDER_DETAIL_MAP.get("order") != null
						&& !orderMessageTask.ORDER_DETAIL_MAP.get("order").equals("")) {
					order_map = (LinkedHashTreeMap<String, String>) orderMessageTask.ORDER_DETAIL_MAP.get("order");
				}
				if (orderMessageTask.ORDER_DETAIL_MAP != null && orderMessageTask.ORDER_DETAIL_MAP.size() != 0
						&& orderMessageTask.ORDER_DETAIL_MAP.get("address") != null
						&& !orderMessageTask.ORDER_DETAIL_MAP.get("address").equals("")) {
					address_map = (LinkedHashTreeMap<String, String>) orderMessageTask.ORDER_DETAIL_MAP.get("address");
				}
				if (orderMessageTask.ORDER_DETAIL_MAP != null && orderMessageTask.ORDER_DETAIL_MAP.size() != 0
						&& orderMessageTask.ORDER_DETAIL_MAP.get("goods") != null
						&& !orderMessageTask.ORDER_DETAIL_MAP.get("goods").equals("")) {
					goods_list = (ArrayList<LinkedHashTreeMap<String, String>>) orderMessageTask.ORDER_DETAIL_MAP
							.get("goods");
				}
				if (address_map != null && address_map.size() != 0 && address_map.get("receiver") != null
						&& address_map.get("receiver").length() != 0) {
					// The receiver and phone get a leading tab, the address does not; any empty
					// field keeps its layout text.
					name.setText("\t" + address_map.get("receiver"));
				}

				if (address_map != null && address_map.size() != 0 && address_map.get("phone") != null
						&& address_map.get("phone").length() != 0) {
					phone.setText("\t" + address_map.get("phone"));
				}
				if (address_map != null && address_map.size() != 0 && address_map.get("address") != null
						&& address_map.get("address").length() != 0) {
					address.setText("" + address_map.get("address"));
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("ocode") != null
						&& order_map.get("ocode").length() != 0) {
					order_num.setText("" + order_map.get("ocode"));
				}

				// A type of "1" or "2" shows the paid image; "0" and every other value show the
				// unpaid one.
				if (order_map != null && order_map.size() != 0 && order_map.get("type") != null
						&& order_map.get("type").length() != 0) {
					if (order_map.get("type").equals("0")) {
						result_payment.setBackgroundResource(R.drawable.not_paying);
					} else if (order_map.get("type").equals("1") || order_map.get("type").equals("2")) {
						result_payment.setBackgroundResource(R.drawable.has_paying);
					} else {
						result_payment.setBackgroundResource(R.drawable.not_paying);
					}
				}
				// paytype "2" and "3" share one icon and label; a value outside 1 to 5 is still
				// stored in paytype but leaves the label unchanged.
				if (order_map != null && order_map.size() != 0 && order_map.get("paytype") != null
						&& order_map.get("paytype").length() != 0) {
					paytype = order_map.get("paytype");
					if (paytype.equals("1")) {
						setDrawable(order_pay_way, R.drawable.daopay);
						order_pay_way.setText(getResources().getString(R.id.integral_image));
					} else if (paytype.equals("2") || paytype.equals("3")) {
						setDrawable(order_pay_way, R.drawable.alipay);
						order_pay_way.setText(getResources().getString(R.id.goods_content));
					} else if (paytype.equals("4")) {
						setDrawable(order_pay_way, R.drawable.wechat_log);
						order_pay_way.setText(getResources().getString(R.id.name));
					} else if (paytype.equals("5")) {
						setDrawable(order_pay_way, R.drawable.gold_log); // 预存款
						order_pay_way.setText(getResources().getString(R.id.old_price));
					}
				}
				// mstatus "1" and "2" pick payway from paytype only when type is "0": "2" or "3"
				// maps to "2", while "4" and "5" keep their value, and these three cases show the
				// pay button. Any other paytype hides it and sets "1". Under "1" the status text
				// is replaced for the payable cases. For example, mstatus "1", type "0", paytype
				// "3" shows the pay button with payway "2". With a type other than "0", the button
				// and payway stay unchanged.
				if (order_map != null && order_map.size() != 0 && order_map.get("mstatus") != null
						&& order_map.get("mstatus").length() != 0) {
					if (order_map.get("mstatus").equals("1")) {
						status.setText(getResources().getString(R.id.category_btn_img));
						if (order_map.get("type") != null && order_map.get("type").length() != 0) {
							if (order_map.get("type").equals("0")) {
								if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0
										&& (order_map.get("paytype").equals("2") || order_map.get("paytype").equals("3"))) {
									submit_order.setVisibility(View.VISIBLE);
									payway = "2";
									status.setText(getResources().getString(R.id.category_btn));
								} else if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0
										&& order_map.get("paytype").equals("4")) {
									submit_order.setVisibility(View.VISIBLE);
									payway = "4";
									status.setText(getResources().getString(R.id.category_btn));
								} else if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0
										&& order_map.get("paytype").equals("5")) {
									submit_order.setVisibility(View.VISIBLE);
									payway = "5";
									status.setText(getResources().getString(R.id.category_btn));
								} else {
									submit_order.setVisibility(View.GONE);
									payway = "1";
								}
							}
						}
					} else if (order_map.get("mstatus").equals("2")) {
						status.setText(getResources().getString(R.id.search_line_title));
						if (order_map.get("type") != null && order_map.get("type").length() != 0) {
							if (order_map.get("type").equals("0")) {
								if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0
										&& (order_map.get("paytype").equals("2") || order_map.get("paytype").equals("3"))) {
									submit_order.setVisibility(View.VISIBLE);
									payway = "2";
								} else if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0
										&& order_map.get("paytype").equals("4")) {
									submit_order.setVisibility(View.VISIBLE);
									payway = "4";
								} else if (order_map.get("paytype") != null && order_map.get("paytype").length() != 0
										&& order_map.get("paytype").equals("5")) {
									submit_order.setVisibility(View.VISIBLE);
									payway = "5";
								} else {
									submit_order.setVisibility(View.GONE);
									payway = "1";
								}
							}
						}
					} else if (order_map.get("mstatus").equals("0")) {
						// mstatus "0" and any unknown status hide the pay button and leave payway
						// as it was.
						status.setText(getResources().getString(R.id.search_clean_word));
						submit_order.setVisibility(View.GONE);
					} else {
						status.setText(getResources().getString(R.id.home_discount));
						submit_order.setVisibility(View.GONE);
					}
					// Confirm-receipt is shown only for mstatus "2". There, paytype "1" or no
					// paytype always shows it, while other paytypes need type "1" or "2". For
					// example, paytype "4" with type "0" hides it, and paytype "1" with type "0"
					// shows it.
					if (order_map.get("mstatus").equals("2")) {
						if (order_map.get("paytype") != null && !order_map.get("paytype").equals("1")) {
							if (order_map.get("type") != null
									&& (order_map.get("type").equals("1") || order_map.get("type").equals("2"))) {
								confirm_receipt.setVisibility(View.VISIBLE);
							} else {
								confirm_receipt.setVisibility(View.GONE);
							}
						} else {
							confirm_receipt.setVisibility(View.VISIBLE);
						}
					} else {
						confirm_receipt.setVisibility(View.GONE);
					}
					// Cancel is shown only for mstatus "1" with a type present that is neither "1"
					// nor "2", so a null type hides it.
					if (order_map.get("mstatus").equals("1")) {
						if (order_map.get("type") != null && !order_map.get("type").equals("1")
								&& !order_map.get("type").equals("2")) {
							cancel_order.setVisibility(View.VISIBLE);
						} else {
							cancel_order.setVisibility(View.GONE);
						}
					} else {
						cancel_order.setVisibility(View.GONE);
					}
				}

				// "sum" already includes the freight "kd", so the goods price is their difference.
				// For example, sum "58" and kd "8" show goods 50.00, freight 8.00 and total 58.00.
				// Float.valueOf throws NumberFormatException on text that is not a number.
				float sumMoney = 0, Freight = 0;
				if (order_map != null && order_map.size() != 0) {
					if (order_map.get("sum") != null && order_map.get("sum").length() != 0) {
						sumMoney = Float.valueOf(order_map.get("sum"));
					}
					if (order_map.get("kd") != null && order_map.get("kd").length() != 0) {
						Freight = Float.valueOf(order_map.get("kd"));
					}
				}
				float goodsSum = sumMoney - Freight;
				freight.setText(getResources().getString(R.id.imgRichpushBtnBack) + decimalFormat.format(Freight));
				// When the difference is zero or negative, for example sum "8" and kd "8", goods
				// shows 0.00 and the total shows the freight, 8.00, instead of the sum.
				if (goodsSum > 0) {
					order_price
							.setText(getResources().getString(R.id.imgRichpushBtnBack) + decimalFormat.format(goodsSum));
					sum.setText(getResources().getString(R.id.imgRichpushBtnBack) + decimalFormat.format(sumMoney));
				} else {
					order_price.setText(getResources().getString(R.id.imgRichpushBtnBack) + "0.00");
					sum.setText(getResources().getString(R.id.imgRichpushBtnBack) + decimalFormat.format(Freight));
				}

				// Points used and points earned show the server text only when it parses to a
				// nonzero number; both "0" and "0.0" display as "0".
				if (order_map != null && order_map.size() != 0 && order_map.get("use") != null
						&& order_map.get("use").length() != 0 && Float.valueOf(order_map.get("use")) != 0) {
					cost_integral.setText("" + order_map.get("use"));
				} else {
					cost_integral.setText("0");
				}
				if (order_map != null && order_map.size() != 0 && order_map.get("get") != null
						&& order_map.get("get").length() != 0 && Float.parseFloat(order_map.get("get")) != 0) {
					total_integral_get.setText("" + order_map.get("get"));
				} else {
					total_integral_get.setText("0");
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("addtime") != null
						&& order_map.get("addtime").length() != 0) {
					addtime.setText("" + order_map.get("addtime"));
				}
				if (order_map != null && order_map.size() != 0 && order_map.get("description") != null
						&& order_map.get("description").length() != 0) {
					Leave_msg_text.setVisibility(View.VISIBLE);
					no_text.setVisibility(View.GONE);
					Leave_msg_text.setText("" + order_map.get("description"));
				} else {
					Leave_msg_text.setVisibility(View.GONE);
					no_text.setVisibility(View.VISIBLE);
				}
				// goods_list may still be null here when the response had no goods entry.
				OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(MyOrderDetailActivity.this, goods_list);
				order_detail_listview.setAdapter(orderDetailAdapter);

				// Measures every row and sets the ListView to their total height, so it shows all
				// rows without scrolling itself. measure(0, 0) passes UNSPECIFIED specs, letting
				// each row take its natural size; for example, three 120px rows give 360px.
				int totalHeight = 0;
				for (int i = 0; i < orderDetailAdapter.getCount(); i++) {
					View listItem = orderDetailAdapter.getView(i, null, order_detail_listview);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
				params.addRule(RelativeLayout.BELOW, R.id.order_detial_listview);
				order_detail_listview.setLayoutParams(params);
			}

			@Override
			public void onFailed() {
				// On failure only a message is shown, and the views keep the defaults set by
				// initview.
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.search_edit),
						Toast.LENGTH_SHORT).show();
			}

		} });

	}

	/** 
	 * 付款方式确认任务请求执行主方法
	 */
	public void payWayTask() {
		// Builds the "ALIPAY" request. It reads order_map, so it may run only after
		// getordermessagetask has loaded the order; in the shown code it is called only from
		// mHandler.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));
		params.put("oid", oid);
		params.put("ordercode", order_map.get("ocode"));
		params.put("data", data);
		params.put("paytype", payway);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("request", "ALIPAY");
		parentParams.put("param", params);
		String json = JsonHelper.toJson(parentParams);
		PayWayTask payWayTask = new PayWayTask("", MyOrderDetailActivity.this, null, json, HttpURL.HTTP_LOGIN3);
		payWayTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only payway "1" gets a message and closes the screen here. mHandler reaches this
				// method only after the Pay path, which runs with payway "2", and it closes the
				// screen itself.
				if (payway.equals("1")) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.id.video),
							Toast.LENGTH_SHORT).show();
					MyOrderDetailActivity.this.finish();
				}
			}

			// A failed report is ignored, with no message and no retry.
			@Override
			public void onFailed() {

			}
		} });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			// 实现按钮的缩放效果
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.id.right_order_tracking: // 订单跟踪
			// 实现按钮的缩放效果
			ServiceDialog.ButtonClickZoomInAnimation(right_order_tracking, 0.75f);
			// Tracking opens only after an order with a non-empty id has loaded; otherwise the
			// click just plays the animation.
			if (order_map != null && !order_map.equals("") && order_map.size() != 0 && order_map.get("id") != null
					&& !order_map.get("id").equals("")) {
				menuWindow = new PopupWindowOrderTracking(MyOrderDetailActivity.this, paytype, order_map.get("id"));
				menuWindow.showAtLocation((View) findViewById(R.id.order_detail), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			}
			break;
		case R.id.cancel_order: // 取消订单
			// 实现按钮的缩放效果
			ServiceDialog.ButtonClickZoomInAnimation(cancel_order, 0.9f);
			// The positive button only dismisses the dialog, and the negative button carries out
			// the cancellation.
			CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
			builder.setMessage(getResources().getString(R.id.the_message_box));
			builder.setPositiveButton(getResources().getString(R.id.selected_view),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			builder.setNegativeButton(getResources().getString(R.id.the_line),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Sends the "UOD" request for oid through CancelOrderTask with mode
							// "1"; confirm-receipt reuses the same task class with "2".
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("uid", Constant.UID);
							params.put("token", Database.USER_MAP.get("token"));
							params.put("oid", oid);
							params.put("versioncode", Constant.VERSIONCODE);
							HashMap<String, Object> parentParams = new HashMap<String, Object>();
							parentParams.put("request", "UOD");
							parentParams.put("param", params);
							String json = JsonHelper.toJson(parentParams);
							final CancelOrderTask cancelOrderTask = new CancelOrderTask(
									getResources().getString(R.id.quick_lay), MyOrderDetailActivity.this, null, json,
									"1");
							cancelOrderTask.execute(new TaskCallback[] { new TaskCallback() {
								@Override
								public void onSucceed() {

									// Code 1000 closes the screen and shows the success message;
									// any other code, or a failed request, leaves the screen open
									// with an error message.
									if (cancelOrderTask.code == 1000) {
										MyOrderDetailActivity.this.finish();
										Toast.makeText(MyOrderDetailActivity.this,
												getResources().getString(R.id.todays_recommendation_title),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(MyOrderDetailActivity.this,
												getResources().getString(R.id.todays_more), Toast.LENGTH_SHORT).show();
									}

								}

								@Override
								public void onFailed() {
									Toast.makeText(MyOrderDetailActivity.this,
											getResources().getString(R.id.todays_more), Toast.LENGTH_SHORT).show();
								}
							} });
						}
					});
			builder.create().show();

			break;
		case R.id.submit_order1:
			// 实现按钮的缩放效果
			ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.9f);
			// Payment starts only for an unpaid order (type "0") with a non-empty sum that is not
			// the exact string "0"; a text such as "0.00" still passes, since this is a string
			// comparison.
			if (order_map != null && order_map.size() != 0 && order_map.get("sum") != null
					&& !order_map.get("sum").equals("0") && order_map.get("sum").length() != 0
					&& order_map.get("type") != null && order_map.get("type").length() != 0
					&& order_map.get("type").equals("0")) {
				String subject = "商品标题", body, price;
				// Title and description come from the first goods item. The title falls back to
				// the fixed text, and the description falls back to the title.
				if (goods_list != null && goods_list.get(0).get("name") != null
						&& !goods_list.get(0).get("name").equals("")) {
					subject = goods_list.get(0).get("name");// 商品标题
				}
				if (goods_list != null && goods_list.get(0).get("description") != null
						&& !goods_list.get(0).get("description").equals("")) {
					body = goods_list.get(0).get("description");// 商品描述
				} else {
					body = subject;
				}
				String ordercode = order_map.get("ocode");// 订单编号
				price = order_map.get("sum");// 商品价钱
				// payway decides the channel: "2" uses Pay with mHandler, "4" uses WXPay with
				// wxHandler and the oid, and "5" pays from the stored balance; "1" starts no
				// payment.
				if (payway.equals("2")) {
					Pay pay = new Pay(MyOrderDetailActivity.this, mHandler, ordercode, subject, body, price,
							HttpURL.HTTP_LOGIN18);
					pay.toPay();
				} else if (payway.equals("4")) { // 微信支付
					new WXPay(this, oid, wxHandler, "WXPAY", HttpURL.HTTP_LOGIN15).toPay();
				} else if (payway.equals("5")) {// 预存款支付，即余额支付
					changePaymentTask(ordercode);
				}

			}
			break;
		case R.id.confirm_receipt:
			// 实现按钮的缩放效果
			ServiceDialog.ButtonClickZoomInAnimation(confirm_receipt, 0.9f);
			// Same confirmation pattern as cancel: the positive button dismisses, and the negative
			// button sends the request.
			CustomDialogNoTitle.Builder customBuilder = new CustomDialogNoTitle.Builder(this);
			customBuilder.setMessage(getResources().getString(R.id.hot_this_week_lay));
			customBuilder.setPositiveButton(getResources().getString(R.id.selected_view),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			customBuilder.setNegativeButton(getResources().getString(R.id.the_line),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Sends the "SRECEIPT" request for oid through CancelOrderTask with
							// mode "2".
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("uid", Constant.UID);
							params.put("token", Database.USER_MAP.get("token"));
							params.put("oid", oid);
							params.put("versioncode", Constant.VERSIONCODE);
							HashMap<String, Object> parentParams = new HashMap<String, Object>();
							parentParams.put("request", "SRECEIPT");
							parentParams.put("param", params);
							String json = JsonHelper.toJson(parentParams);
							final CancelOrderTask cancelOrderTask = new CancelOrderTask(
									getResources().getString(R.id.quick_lay), MyOrderDetailActivity.this, null, json,
									"2");
							cancelOrderTask.execute(new TaskCallback[] { new TaskCallback() {
								@Override
								public void onSucceed() {
									// Code 1000 closes the screen and shows the success message;
									// other codes and failures keep the screen open and show an
									// error message.
									if (cancelOrderTask.code == 1000) {
										MyOrderDetailActivity.this.finish();
										Toast.makeText(MyOrderDetailActivity.this,
												getResources().getString(R.id.bottom), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(MyOrderDetailActivity.this,
												getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailed() {
									Toast.makeText(MyOrderDetailActivity.this,
											getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
								}
							} });
						}
					});
			customBuilder.create().show();
			break;
		default:
			break;
		}
	}
}
