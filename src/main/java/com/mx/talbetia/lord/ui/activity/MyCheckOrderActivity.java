/*
 * Builds and submits an order confirmation screen for either the checked shopping-cart rows or a
 * single product, then hands the new order to a payment path. onCreate turns the launch extras and
 * shared Database state into a goods list and sends it to checkOrderTask, whose response fills in
 * the address, item rows, freight, totals, points and the allowed payment choices. Quantity
 * changes come back through the handler given to CheckOrderAdapter and trigger a fresh check.
 * Submitting calls submitOrdersTask, which routes by payway to Pay, WXPay, changePaymentTask or
 * immediate completion, and the Pay result is reported back through mHandler and payWayTask.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.CheckOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.AddOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.network.task.orderTask.CheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.weltatix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车-确认订单
 */
public class MyCheckOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView the_title;
	private TextView name, phone, address, order_price, freight, total_sum,
			cost_total_integral;
	private TextView total_integral, the_distribution, free_shipping;
	private ListView listView;
	private EditText editText;
	private Button submit_order;
	private RelativeLayout left_return_btn, edit_btn, total_sum_check_lay;
	/**
	 * Current delivery address as a map read by key ("receiver", "phone", "address", "aid"). It is
	 * replaced by a non-empty "address" object in the check response or by Database.ADDRESS_MAP2
	 * in onStart, and its "aid" is passed to the address screen.
	 */
	private LinkedHashTreeMap<String, String> hashTreeMap;
	private RelativeLayout free_shipping_title;
	private RadioGroup radioGroup;
	private RadioButton radioGroupButton0, radioGroupButton1, radioGroupButton2,
			radioGroupButton3;

	/**
	 * Formats every money value with exactly two decimals, for example 12.5 becomes "12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Launch source read from the "from" extra. "2" builds the goods list from the cart,
	 * "exchange" sends a blank pid, and "1" together with a foreign duid limits payment to
	 * radioGroupButton2. submitOrdersTask also compares it to "2" to reset the cart counter
	 * preference.
	 */
	private String from;
	private View top;
	private CheckOrderAdapter adapter;
	/**
	 * Item rows from the response's "good" value. The adapter displays them, the quantity handler
	 * edits and rereads them, and submitOrdersTask takes the subject and body of the payment from
	 * the first row.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> CHECK_ORDER_LIST = null;// 订单商品参数
	private String aid;// 地址id
	private String gid;// 商品id
	/**
	 * Copied from the "uid" of the check response (blank when absent), sent as "duid" with the
	 * order, and compared with Constant.UID to decide which payment buttons appear.
	 */
	private String duid;
	private String input;// 备注
	/**
	 * Total from the response's "sum". It includes freight, because the goods price shown is
	 * sumPrice minus yf. It is also sent as "sum" when the order is submitted.
	 */
	private float sumPrice = 0;
	private float yf = 0;// 运费
	private int giveIntegral = 0;// 赠送积分
	private int balanceConsumption = 0;// 使用积分
	/**
	 * Payment code sent with the order and with the payment report. The radio listener and the
	 * check response set it, and its value picks the payment path in submitOrdersTask.
	 */
	private String payway;
	/**
	 * Created in onCreate before the first checkOrderTask call, so each CheckOrderAdapter built
	 * from a response gets a non-null handler.
	 */
	private Handler handler;
	private String oid = "0";// 生成订单后返回的订单id
	private String ordercode = "0";// 生成订单后返回的订单编号
	/**
	 * Raw "paytype" text from the check response. Each digit it contains turns one payment button
	 * on.
	 */
	private String pay_type = "";
	/**
	 * Goods sent to the server, one map per item with "gid", "count" and "pid" strings. The
	 * quantity handler replaces it, so a later submit sends the updated counts.
	 */
	private List<HashMap<String, String>> list;

	private KeyboardListenRelativeLayout relativeLayout;
	/**
	 * 微信支付调用的handler
	 */
	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		// Only message 1 closes the screen. Any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyCheckOrderActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 支付宝调用的handler
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// The payment result text arrives in msg.obj. It must be stored in data before payWayTask
		// runs, because that request reads the field.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				data = (String) msg.obj;
				PayResult payResult = new PayResult(data);
				payWayTask();

				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”表示支付成功，“8000”表示支付结果确认中
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.video), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(MyCheckOrderActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.category_btn_lay), Toast.LENGTH_SHORT)
							.show();
				}
				// The screen closes after any result code, including failure.
				finish();
			default:
				break;
			}
		}
	};

	/**
	 * 控件初始化
	 */

	private void initview() {
		// Must run after setContentView, since every lookup below searches the inflated
		// my_order_check layout.
		relativeLayout = ((KeyboardListenRelativeLayout)findViewById( R.id.check_order_lay));
		top = (View) findViewById(R.id.check_order_top);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		the_title.setText(getResources().getString(R.id.the_detailed_lay));

		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		edit_btn = (RelativeLayout) findViewById(R.id.edit_btn);

		listView = (ListView) findViewById(R.id.order_ceck_listview);
		order_price = (TextView) findViewById(R.id.order_price_check);
		freight = (TextView) findViewById(R.id.freight_check);
		cost_total_integral = (TextView) findViewById(R.id.cost_total_integral);
		total_integral = (TextView) findViewById(R.id.total_integral);
		the_distribution = (TextView) findViewById(R.id.the_distribution);
		editText = (EditText) findViewById(R.id.editText);
		total_sum = (TextView) findViewById(R.id.total_sum_check);
		total_sum_check_lay = (RelativeLayout) findViewById(R.id.total_sum_check_lay);
		submit_order = (Button) findViewById(R.id.submit_order);
		free_shipping_title = (RelativeLayout) findViewById(R.id.free_shipping_title);
		free_shipping = (TextView) findViewById(R.id.free_shipping);
		radioGroup = (RadioGroup) findViewById(R.id.edit_state);
		radioGroupButton0 = (RadioButton) findViewById(R.id.radioGroupButton0);
		radioGroupButton1 = (RadioButton) findViewById(R.id.radioGroupButton1);
		radioGroupButton2 = (RadioButton) findViewById(R.id.radioGroupButton2);
		radioGroupButton3 = (RadioButton) findViewById(R.id.radioGroupButton3);

		// Sets a 180-pixel height below gouwu_price_lay until the check response arrives. The
		// response then replaces it with the measured height of all rows.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 180);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.gouwu_price_lay);
		listView.setLayoutParams(layoutParams);
		order_price.setTextColor(Database.colorvalue_default_maintone);
		freight.setTextColor(Database.colorvalue_default_maintone);
		cost_total_integral.setTextColor(Database.colorvalue_default_maintone);
		total_integral.setTextColor(Database.colorvalue_default_maintone);
		the_distribution.setTextColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(submit_order,
				"gg_an_2.png", MyCheckOrderActivity.this);
		ServiceDialog.setSDCardBitmap(total_sum_check_lay,
				"gg_an_1.png", MyCheckOrderActivity.this);
		// Maps each radio button to a payment code: button 0 → "2", 1 → "4", 2 → "1", 3 → "5".
		// Calling setChecked in checkOrderTask also passes through here and stores the same code.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioGroupButton0) {
					payway = "2";
				} else if (checkedId == R.id.radioGroupButton1) {
					payway = "4";
				} else if (checkedId == R.id.radioGroupButton2) {
					payway = "1";
				} else if (checkedId == R.id.radioGroupButton3) {
					payway = "5";
				}
			}
		});
		
		// State -3 hides the bottom bar and -2 shows it again. Every other state leaves its
		// visibility unchanged.
		relativeLayout.setOnKeyboardStateChangedListener( new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3:
					findViewById( R.id.bottom_bar ).setVisibility( View.GONE );
					break;
				case -2:
					findViewById( R.id.bottom_bar ).setVisibility( View.VISIBLE );
					break;
				default:
					break;
				}
			}
		} );
		
		

		edit_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		submit_order.setOnClickListener(this);
	}

	/**
	 * MPAY 支付接口
	 */
	public void changePaymentTask(String ordercode) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", Constant.UID);
		paramMap.put("token", Database.USER_MAP.get("token"));
		paramMap.put("ordercode", ordercode);
		paramMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "MPAY");
		hashMap.put("param", paramMap);

		String jsonStr = JsonHelper.toJson(hashMap);
		final ChangePaymentTask payWayTask = new ChangePaymentTask(
				"", this, null, jsonStr,
				HttpURL.HTTP_LOGIN13);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.video), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.the_time), Toast.LENGTH_SHORT).show();
				}

				MyCheckOrderActivity.this.finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(
						MyCheckOrderActivity.this,
						MyCheckOrderActivity.this.getResources().getString(
								R.id.the_time), Toast.LENGTH_SHORT).show();
				MyCheckOrderActivity.this.finish();
			}
		});
	}

	/**
	 * 检验订单接口
	 * 
	 * CHECK_ORDER_LIST
	 */
	public void checkOrderTask(List<HashMap<String, String>> list) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", Constant.UID);
		paramMap.put("token", Database.USER_MAP.get("token"));
		paramMap.put("goods", list);
		paramMap.put("filter", "1");
		paramMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UOC");
		hashMap.put("param", paramMap);

		String jsonStr = JsonHelper.toJson(hashMap);
		final CheckOrderTask checkOrderTask = new CheckOrderTask(
				"", this,
				(ViewGroup) findViewById(R.id.check_order_lay), jsonStr);
		checkOrderTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (checkOrderTask.CHECK_ORDER_MAP != null
						&& !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
					if (checkOrderTask.CHECK_ORDER_MAP.get("uid") != null
							&& !checkOrderTask.CHECK_ORDER_MAP.get(
									"uid").equals("")) {
						duid = checkOrderTask.CHECK_ORDER_MAP.get(
								"uid").toString();
					} else {
						duid = "";
					}

					// The address is replaced only when the response carries one. Otherwise an
					// address already chosen through onStart stays in place.
					if (checkOrderTask.CHECK_ORDER_MAP
							.get("address") != null
							&& !checkOrderTask.CHECK_ORDER_MAP.get(
									"address").equals("")) {
						hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP
								.get("address");
					}
					if (hashTreeMap != null && !hashTreeMap.equals("")) {
						name.setText("\t"
								+ hashTreeMap.get("receiver"));
						phone.setText("\t" + hashTreeMap.get("phone"));
						address.setText(hashTreeMap.get("address"));

						aid = hashTreeMap.get("aid");
					}

					if (checkOrderTask.CHECK_ORDER_MAP.get("good") != null
							&& !checkOrderTask.CHECK_ORDER_MAP.get(
									"good").equals("")) {
						CHECK_ORDER_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) checkOrderTask.CHECK_ORDER_MAP
								.get("good");
						// The adapter gets the activity handler, and through it quantity edits
						// reach the message-1 branch in onCreate.
						adapter = new CheckOrderAdapter(
								MyCheckOrderActivity.this, CHECK_ORDER_LIST,
								handler);
						listView.setAdapter(adapter);
						// Adds up the measured height of each row (measure with 0, 0 means
						// unspecified size) so the list is sized to show every row at once. For
						// example, three rows of 120 pixels give a height of 360.
						int totalHeight = 0;
						for (int i = 0; i < adapter.getCount(); i++) {
							View listItem = adapter.getView(i, null, listView);
							listItem.measure(0, 0);
							totalHeight += listItem.getMeasuredHeight();
						}
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
						layoutParams.addRule(RelativeLayout.BELOW,
								R.id.gouwu_price_lay);
						listView.setLayoutParams(layoutParams);
					}
					if (checkOrderTask.CHECK_ORDER_MAP.get("kd") != null
							&& !checkOrderTask.CHECK_ORDER_MAP.get(
									"kd").equals("")) {
						yf = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP
								.get("kd").toString());
					} else {
						yf = 0;
					}
					freight.setText(getResources().getString(R.id.imgRichpushBtnBack)
							+ decimalFormat.format(yf));
					if (checkOrderTask.CHECK_ORDER_MAP.get("full") != null
							&& !checkOrderTask.CHECK_ORDER_MAP.get(
									"full").equals("")) {
						free_shipping_title.setVisibility(View.VISIBLE);
						free_shipping.setText(checkOrderTask.CHECK_ORDER_MAP
								.get("full").toString());
					} else {
						free_shipping_title.setVisibility(View.GONE);
					}

					// The goods price line is sumPrice minus yf. For a sum of 105.5 and freight of
					// 5, the total shows "105.50" and the goods price shows "100.50".
					if (checkOrderTask.CHECK_ORDER_MAP.get("sum") != null && !checkOrderTask.CHECK_ORDER_MAP.get("sum").equals("")) {
						sumPrice = Float.parseFloat( checkOrderTask.CHECK_ORDER_MAP.get("sum").toString());
					} else {
						sumPrice = 0;
					}
					
					total_sum.setText(getResources().getString(R.id.imgRichpushBtnBack) + decimalFormat.format(sumPrice));
					order_price.setText(getResources().getString(R.id.imgRichpushBtnBack) + decimalFormat.format(sumPrice - yf));
					
					// Points are parsed as float and then cast, which truncates, so "12.8" becomes
					// 12.
					if (checkOrderTask.CHECK_ORDER_MAP.get("getjf") != null && !checkOrderTask.CHECK_ORDER_MAP.get( "getjf").equals("")) {
						giveIntegral = (int) Float.parseFloat( checkOrderTask.CHECK_ORDER_MAP.get( "getjf" ).toString());
					} else {
						giveIntegral = 0;
					}
					total_integral.setText(giveIntegral + "");
					
					if (checkOrderTask.CHECK_ORDER_MAP.get( "usejf" ) != null && !checkOrderTask.CHECK_ORDER_MAP.get( "usejf" ).equals( "" )) {
						balanceConsumption = (int) Float.parseFloat( checkOrderTask.CHECK_ORDER_MAP.get( "usejf" ).toString());
					} else {
						balanceConsumption = 0;
					}
					
					cost_total_integral.setText( balanceConsumption + "" );
					
					// Payment buttons are recomputed only when "paytype" is non-empty. Otherwise
					// their visibility and payway keep their previous values.
					if (checkOrderTask.CHECK_ORDER_MAP.get("paytype") != null && !checkOrderTask.CHECK_ORDER_MAP.get("paytype").equals("")) {
						pay_type = checkOrderTask.CHECK_ORDER_MAP.get("paytype").toString();
						// Three cases allow only radioGroupButton2 with code "1": arriving with
						// from "1" when the response uid differs from the current user, a
						// non-positive total paid fully with points, or an empty type string.
						if (from != null && from.equals("1")&& duid != null && !duid.equals(Constant.UID)) {
							radioGroupButton0.setVisibility(View.GONE);
							radioGroupButton1.setVisibility(View.GONE);
							radioGroupButton3.setVisibility(View.GONE);
							radioGroupButton2.setVisibility(View.VISIBLE);
							radioGroupButton2.setChecked(true);
							payway = "1";
						} else if (sumPrice <= 0 && balanceConsumption > 0) {
							radioGroupButton0.setVisibility(View.GONE);
							radioGroupButton1.setVisibility(View.GONE);
							radioGroupButton3.setVisibility(View.GONE);
							radioGroupButton2.setVisibility(View.VISIBLE);
							radioGroupButton2.setChecked(true);
							payway = "1";
						} else if (pay_type == null || pay_type.equals("")
								|| pay_type.length() == 0) {
							radioGroupButton0.setVisibility(View.GONE);
							radioGroupButton1.setVisibility(View.GONE);
							radioGroupButton3.setVisibility(View.GONE);
							radioGroupButton2.setVisibility(View.VISIBLE);
							radioGroupButton2.setChecked(true);
							payway = "1";
						} else {
							// Each test looks for a single character in the text, so "3" also
							// shows button 0. Later matches overwrite payway, which means the last
							// method present wins. For example, "1,2,4" shows buttons 2, 0 and 1,
							// and ends with button 1 checked and payway "4".
							if (pay_type.indexOf("1") != -1) {
								radioGroupButton2.setVisibility(View.VISIBLE);
								radioGroupButton2.setChecked(true);
								payway = "1";
							} else {
								radioGroupButton2.setVisibility(View.GONE);
							}
							if (pay_type.indexOf("2") != -1
									|| pay_type.indexOf("3") != -1) {
								radioGroupButton0.setVisibility(View.VISIBLE);
								radioGroupButton0.setChecked(true);
								payway = "2";
							} else {
								radioGroupButton0.setVisibility(View.GONE);
							}
							if (pay_type.indexOf("4") != -1) {
								radioGroupButton1.setVisibility(View.VISIBLE);
								radioGroupButton1.setChecked(true);
								payway = "4";
							} else {
								radioGroupButton1.setVisibility(View.GONE);
							}
							if (pay_type.indexOf("5") != -1) {
								radioGroupButton3.setVisibility(View.VISIBLE);
								radioGroupButton3.setChecked(true);
								payway = "5";
							} else {
								radioGroupButton3.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * The back button asks for confirmation, the edit button opens the address list, and the
	 * submit button checks the address and then asks for confirmation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,
					0.75F);
			showAlertDialog();
			break;
		case R.id.edit_btn:
			ServiceDialog.ButtonClickZoomInAnimation(edit_btn,
					0.75F);
			Intent intent = new Intent(MyCheckOrderActivity.this,
					AddressActivity.class);
			// The "id" extra passes the current address id. When no address is loaded it passes
			// "hascheckbox" instead.
			intent.putExtra("from", "0");
			if (hashTreeMap != null) {
				intent.putExtra("id", hashTreeMap.get("aid"));
			} else {
				intent.putExtra("id", "hascheckbox");
			}
			startActivity(intent);
			break;
		case R.id.submit_order:
			ServiceDialog.ButtonClickZoomInAnimation(submit_order,
					0.95F);
			// The note text is read when the button is pressed, so edits made while the dialog is
			// open are not sent.
			input = editText.getText().toString();
			if (aid == null || aid.equals("")) {
				Toast.makeText(
						MyCheckOrderActivity.this,
						MyCheckOrderActivity.this.getResources().getString(
								R.id.integral_title), Toast.LENGTH_SHORT)
						.show();
			} else {
				CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
						MyCheckOrderActivity.this);
				builder.setMessage(getResources().getString(
						R.id.Immediately_change));
				// The positive button only closes the dialog. The order is placed through the
				// negative button, using the field values current at that moment.
				builder.setPositiveButton(
						getResources().getString(R.id.selected_view),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.id.the_line),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								submitOrdersTask(duid, input, list, aid,
										sumPrice, balanceConsumption, payway);
							}
						});

				builder.create().show();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_check);
		// Clears any address left over from an earlier screen, so onStart applies only an address
		// set after this activity opened.
		Database.ADDRESS_MAP2 = null;
		if (getIntent().getExtras().get("from") != null
				&& !getIntent().getExtras().get("from").equals("")) {
			from = getIntent().getExtras().get("from").toString();
		}
		if (getIntent().getStringExtra("id") != null
				&& !getIntent().getStringExtra("id").equals("")) {
			gid = getIntent().getStringExtra("id");
		}

		initview();
		CHECK_ORDER_LIST = new ArrayList<LinkedHashTreeMap<String, Object>>();
		list = new ArrayList<HashMap<String, String>>();

		// In the cart case, row i is sent only when isCheckedMapID holds the string form of i as a
		// value. For example, a value "3" selects SHOPCAR_LIST row 3. Blank gid, count or pid
		// values are sent as empty strings.
		if (from.equals("2")) {// 从购物车进入
			for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
				if (Database.isCheckedMapID.containsValue(i + "")) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					if (Database.SHOPCAR_LIST != null
							&& Database.SHOPCAR_LIST.get(i) != null
							&& !Database.SHOPCAR_LIST.get(i)
									.get("gid").equals("")) {
						hashMap.put("gid",
								Database.SHOPCAR_LIST.get(i).get("gid"));
					} else {
						hashMap.put("gid", "");
					}
					if (Database.SHOPCAR_LIST != null
							&& Database.SHOPCAR_LIST.get(i) != null
							&& !Database.SHOPCAR_LIST.get(i).get("count")
									.equals("")) {
						hashMap.put("count",
								Database.SHOPCAR_LIST.get(i).get("count"));
					} else {
						hashMap.put("count", "");
					}
					if (Database.SHOPCAR_LIST != null
							&& Database.SHOPCAR_LIST.get(i) != null
							&& Database.SHOPCAR_LIST.get(i).get("pid") != null
							&& !Database.SHOPCAR_LIST.get(i).get("pid")
									.equals("")) {
						hashMap.put("pid",
								Database.SHOPCAR_LIST.get(i).get("pid"));
					} else {
						hashMap.put("pid", "");
					}
					list.add(hashMap);
				}
			}
		} else {
			// Any other source sends one item with count "1". Its pid is blank for "exchange" and
			// otherwise is taken from the "id" of GOODS_INFO's "proM" map when present.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("gid", gid);
			hashMap.put("count", "1");
			if (from.equals("exchange")) {
				hashMap.put("pid", "");
			} else if (Database.GOODS_INFO != null
					&& Database.GOODS_INFO.get("proM") != null
					&& !Database.GOODS_INFO.get("proM").equals("")) {

				LinkedHashTreeMap<String, String> hashTreeMap = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO
						.get("proM");
				if (hashTreeMap.get("id") != null
						&& !hashTreeMap.get("id").equals("")) {
					hashMap.put("pid", hashTreeMap.get("id"));
				} else {
					hashMap.put("pid", "");
				}
			} else {
				hashMap.put("pid", "");
			}
			list.add(hashMap);
		}

		// Message 1 carries "count" and "position" strings. It writes the new count into that row,
		// rebuilds list from every row, and asks the server for a new check so that totals,
		// freight and points are recalculated. Bad numbers or positions end up in the catch block
		// and leave the screen unchanged.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 1:
						Bundle bundle = msg.getData();
						int count = Integer.valueOf(bundle
								.getString("count"));
						int position = Integer.valueOf(bundle
								.getString("position"));
						CHECK_ORDER_LIST.get(position).put("count", count);
						list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < CHECK_ORDER_LIST.size(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							if (CHECK_ORDER_LIST != null
									&& CHECK_ORDER_LIST.get(i) != null
									&& !CHECK_ORDER_LIST.get(i).get("gid")
											.equals("")) {
								hashMap.put("gid", CHECK_ORDER_LIST
										.get(i).get("gid").toString());
							} else {
								hashMap.put("gid", "");
							}
							if (CHECK_ORDER_LIST != null
									&& CHECK_ORDER_LIST.get(i) != null
									&& !CHECK_ORDER_LIST.get(i)
											.get("count").equals("")) {
								hashMap.put("count", CHECK_ORDER_LIST
										.get(i).get("count").toString());
							} else {
								hashMap.put("count", "");
							}
							if (CHECK_ORDER_LIST != null
									&& CHECK_ORDER_LIST.get(i) != null
									&& CHECK_ORDER_LIST.get(i).get("pid") != null
									&& !CHECK_ORDER_LIST.get(i).get("pid")
											.equals("")) {
								hashMap.put("pid", CHECK_ORDER_LIST
										.get(i).get("pid").toString());
							} else {
								hashMap.put("pid", "");
							}

							list.add(hashMap);
						}
						checkOrderTask(list);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The first check runs only after handler exists, because the response builds an adapter
		// that holds that reference.
		checkOrderTask(list);
	}

	@Override
	protected void onStart() {
		// Runs after onCreate and every time the screen becomes visible again. It applies whatever
		// address Database.ADDRESS_MAP2 holds at that moment, replacing both the displayed fields
		// and aid.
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
	 * Latest payment result text written by mHandler, and sent as "data" by payWayTask.
	 */
	private String data;

	/**
	 * 提交支付宝支付结果接口
	 */
	public void payWayTask() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", Constant.UID);
		paramMap.put("token", Database.USER_MAP.get("token"));
		paramMap.put("oid", oid);
		paramMap.put("ordercode", ordercode);
		paramMap.put("data", data);
		paramMap.put("paytype", payway);
		paramMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ALIPAY");
		hashMap.put("param", paramMap);

		String jsonStr = JsonHelper.toJson(hashMap);
		final PayWayTask payWayTask = new PayWayTask("",
				this, null, jsonStr, HttpURL.HTTP_LOGIN3);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * 是否离开此页面
	 */
	public void showAlertDialog() {

		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.id.order_tracking_img));
		builder.setPositiveButton(
				getResources().getString(R.id.my_collection_lay),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MyCheckOrderActivity.this.finish();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.id.order_tracking),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * 提交订单接口
	 */
	public void submitOrdersTask(String duid, String description,
			List<HashMap<String, String>> list, String aid, float sum,
			int usejf, final String paytype) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", Constant.UID);
		paramMap.put("token", Database.USER_MAP.get("token"));
		paramMap.put("duid", duid);
		paramMap.put("description", description);
		paramMap.put("goods", list);
		paramMap.put("aid", aid);
		paramMap.put("sum", sum);
		paramMap.put("usejf", usejf);
		paramMap.put("paytype", paytype);
		paramMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UOA");
		hashMap.put("param", paramMap);

		final String jsonStr = JsonHelper.toJson(hashMap);
		final AddOrderTask addOrderTask = new AddOrderTask(
				getResources().getString(R.id.home_headlan_lay), this, null,
				jsonStr);
		addOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (addOrderTask.code == 1000) {
					// For orders from the cart, sets to 0 the int preference whose key is the
					// stored "phone_account" string.
					if (from.equals("2")) {
						SharedPreferences preferences = PreferenceHelper
								.getMyPreference().getSetting();
						String phoneaccount = preferences.getString(
								"phone_account", "");
						PreferenceHelper.getMyPreference().getEditor()
								.putInt(phoneaccount, 0).commit();// 从购物车进入-提交订单后-清空购物车数量
					}
					// A blank oid or ordercode in the reply keeps the previous value, which starts
					// as "0".
					if (addOrderTask.oid != null && !addOrderTask.oid.equals("")) {
						oid = addOrderTask.oid;
					}
					if (addOrderTask.ordercode != null
							&& !addOrderTask.ordercode.equals("")) {
						ordercode = addOrderTask.ordercode;
					}

					String subject = "商品标题";
					String body = "商品标题";
					// The payment subject and body come from the first item row. When it has no
					// description, the body repeats the subject.
					if (CHECK_ORDER_LIST != null
							&& CHECK_ORDER_LIST.get(0).get("name") != null
							&& !CHECK_ORDER_LIST.get(0).get("name").toString()
									.equals("")) {
						subject = CHECK_ORDER_LIST.get(0).get("name")
								.toString();
					}
					if (CHECK_ORDER_LIST != null
							&& CHECK_ORDER_LIST.get(0).get("description") != null
							&& !CHECK_ORDER_LIST.get(0).get("description")
									.toString().equals("")) {
						body = CHECK_ORDER_LIST.get(0)
								.get("description").toString();
					} else {
						body = subject;
					}

					// Only a positive server amount starts payment. For example, a sum of "0" with
					// usejf "200" takes the else branch, which shows the success text and closes
					// the screen.
					if (addOrderTask.sum != null && !addOrderTask.sum.equals("")
							&& Float.parseFloat(addOrderTask.sum) > 0) {
						String amount = addOrderTask.sum;// 本次支付金额 amount

						// Code "2" starts Pay, whose result comes back through mHandler. Code "4"
						// starts WXPay, which reports through wxHandler. Code "1" completes at
						// once, and code "5" hands over to changePaymentTask.
						if (paytype.equals("2")) {// 支付宝

							Pay pay = new Pay(MyCheckOrderActivity.this,
									mHandler, ordercode, subject, body, amount,
									HttpURL.HTTP_LOGIN18);
							pay.toPay();
						} else if (paytype.equals("4")) {// 微信支付
							WXPay wxPay = new WXPay(
									MyCheckOrderActivity.this, oid, wxHandler,
									"WXPAY", HttpURL.HTTP_LOGIN15);
							wxPay.toPay();
						} else if (paytype.equals("1")) {
							Toast.makeText(
									MyCheckOrderActivity.this,
									MyCheckOrderActivity.this.getResources()
											.getString(R.id.video),
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (paytype.equals("5")) {
							changePaymentTask(ordercode);
						}
					} else {

						if (addOrderTask.usejf != null
								&& !addOrderTask.usejf.equals("")
								&& Float.parseFloat(addOrderTask.usejf) > 0) {
							Toast.makeText(
									MyCheckOrderActivity.this,
									MyCheckOrderActivity.this.getResources()
											.getString(R.id.video),
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(
									MyCheckOrderActivity.this,
									MyCheckOrderActivity.this.getResources()
											.getString(R.id.home_headlan_lay1),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (addOrderTask.code == 1002) {
					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.video_playBtn), Toast.LENGTH_LONG)
							.show();
				} else if (addOrderTask.code == 1001) {
					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.home_headlan_quick_lay),
							Toast.LENGTH_SHORT).show();
				} else if (addOrderTask.code == 1005) {

					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.fullWebView), Toast.LENGTH_LONG)
							.show();
				} else if (addOrderTask.code == 1007) {

					Toast.makeText(
							MyCheckOrderActivity.this,
							MyCheckOrderActivity.this.getResources().getString(
									R.id.home_header_imag), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(
						MyCheckOrderActivity.this,
						MyCheckOrderActivity.this.getResources().getString(
								R.id.home_headlan_quick_lay),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
