/*
 * Shows the user's shopping cart, lets the user pick rows for checkout and displays the totals for
 * the selected rows. onCreate resets the shared static selection maps in Database and then calls
 * initview, which binds the views and creates shopCar_handler. Each onStart reloads the list over
 * the network, and a successful load selects every row. isCheckedMap maps each row index to its
 * tick, and isCheckedMapID holds an entry only for selected rows. Message 0 on shopCar_handler
 * recalculates the totals from those maps and redraws the bottom bar, and the edit button, the
 * select-all box and the list load all send it.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.ShopCarGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.shoppingCarTask.GetShopCarGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.mellevex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车页面
 * 
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
	/** 页面头部 */
	private View top;
	/**
	 * title左边返回键
	 */
	private RelativeLayout left_return_btn_cart;
	/**
	 * Title名字
	 */
	private TextView title_name_cart, the_title_cart;
	/** 编辑按钮 */
	private RelativeLayout editor_btn;
	/** 商品编辑按钮名字 */
	private TextView editor_btn_text;
	/** 购物车 */
	private View shop_car_layout;
	/** 没有购物车 */
	private RelativeLayout shopcar_noshoping;
	/** 去购物 */
	private TextView go_shopping;
	/** 购物车图片 */
	private ImageView shopcar_image;
	/** 商品 */
	private ListView shopcar_listview;
	/** 底部布局 */
	private RelativeLayout shopcar_bottom_lay;
	/** 全选 CheckBox */
	private CheckBox shopcar_select_all;
	/** 结算 */
	private RelativeLayout shopcar_buy;
	/** 结算下面的数 */
	private TextView shopcar_buy_num;
	/** 合计 */
	private TextView shopcar_sum_price;
	/** 合计3个字 */
	private TextView shopcar_sum_price_title;
	/** 合计1 */
	private RelativeLayout shopcar_price_title;
	/** 积分3个字 */
	private TextView shopcar_sum_price_title2;
	/** 合计2 */
	private RelativeLayout shopcar_integral_title;
	/** 积分 */
	private TextView shopcar_sum_integral;
	/** 按钮点击状态集合 */
	private ArrayList<String> but_List = new ArrayList<String>();
	/** 购物车GoodsAdapter */
	private ShopCarGoodsAdapter carGoodsAdapter;
	/** 价格格式 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/** 合计 */
	private float sum;
	/** 合计2(积分) */
	private int sum_balance;
	/** 积分 */
	private int sum_integral;
	/** 商品个数 */
	private int number;
	/** 重新计算合计并刷新底部布局 */
	private Handler shopCar_handler;
	/** 网络请求后的判断 */
	private boolean bool = false;

	/**
	 * Binds the views, applies the theme colours and images, and registers the listeners. It must
	 * run after onCreate has created the selection maps, because the listeners and the handler
	 * read them. The handler is created last, but the listeners only use it once they fire, which
	 * happens after this method has returned.
	 */
	@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
	private void initview() {

		top = findViewById(R.id.shopcar_title);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);

		shop_car_layout = (View) findViewById(R.id.shop_car_layout);
		left_return_btn_cart = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title_cart = (TextView) findViewById(R.id.the_title);
		the_title_cart.setVisibility(View.GONE);
		title_name_cart = (TextView) findViewById(R.id.title_name);
		title_name_cart.setVisibility(View.VISIBLE);
		title_name_cart.setText(getResources().getString(com.mx.weltatix.R.id.content));
		editor_btn = (RelativeLayout) findViewById(R.id.editor_btn);
		editor_btn.setVisibility(View.VISIBLE);
		editor_btn_text = (TextView) findViewById(R.id.editor_btn_text);

		shopcar_noshoping = (RelativeLayout) findViewById(R.id.shopcar_noshoping);
		go_shopping = (TextView) findViewById(R.id.go_shopping);
		shopcar_image = (ImageView) findViewById(R.id.shopcar_image);
		shopcar_listview = (ListView) findViewById(R.id.shop_car_listview);

		shopcar_bottom_lay = (RelativeLayout) findViewById(R.id.shopcar_bottom_lay);
		shopcar_select_all = (CheckBox) findViewById(R.id.shopcar_select_all);
		shopcar_buy = (RelativeLayout) findViewById(R.id.shopcar_buy);
		shopcar_buy_num = (TextView) findViewById(R.id.shopcar_buy_num);

		shopcar_price_title = (RelativeLayout) findViewById(R.id.shopcar_price_title);
		shopcar_sum_price_title = (TextView) findViewById(R.id.shopcar_sum_price_title);
		shopcar_sum_price = (TextView) findViewById(R.id.shopcar_sum_price);
		shopcar_integral_title = (RelativeLayout) findViewById(R.id.shopcar_integral_title);
		shopcar_sum_price_title2 = (TextView) findViewById(R.id.shopcar_sum_price_title2);
		shopcar_sum_integral = (TextView) findViewById(R.id.shopcar_sum_integral);

		shop_car_layout.setBackgroundColor(Database.colorvalue_background_main);
		shopcar_sum_price_title.setTextColor(Database.colorvalue_font_main);
		shopcar_sum_price.setTextColor(Database.colorvalue_default_maintone);
		shopcar_sum_price_title2.setTextColor(Database.colorvalue_font_main);
		shopcar_sum_integral.setTextColor(Database.colorvalue_default_maintone);

		ServiceDialog.setSDCardBitmap(shopcar_image, "gwc_mysj.png",
				ImageView.ScaleType.FIT_CENTER, this);
		ServiceDialog.setSDCardBitmap(go_shopping, "gg_an_2.png", this);
		// The select-all box is ticked before its listener is registered, so this call triggers no
		// selection change and sends no message.
		shopcar_select_all.setChecked(true);
		left_return_btn_cart.setOnClickListener(this);
		go_shopping.setOnClickListener(this);
		shopcar_buy.setOnClickListener(this);
		editor_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// but_List records the mode for this screen and is handed to the adapter: it holds
				// "but_List" while editing and "no_but_List" after editing ends. Entering edit
				// mode hides the bottom bar, so checkout is unavailable while rows are being
				// edited.
				if (!but_List.contains("but_List")) {
					editor_btn_text.setText(getResources().getString(
							com.mx.weltatix.R.id.text20));
					shopcar_bottom_lay.setVisibility(View.GONE);
					but_List.add("but_List");
					but_List.remove("no_but_List");
				} else {
					editor_btn_text.setText(getResources().getString(
							com.mx.weltatix.R.id.buy));
					shopcar_bottom_lay.setVisibility(View.VISIBLE);
					but_List.add("no_but_List");
					but_List.remove("but_List");

					// Leaving edit mode starts the selection afresh, so no tick outlives a deleted
					// row, selects every row again and recalculates the totals.
					Database.isCheckedMap.clear();
					Database.isCheckedMapID.clear();
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i),
								String.valueOf(i));
					}
					shopcar_select_all.setChecked(true);
					shopCar_handler.sendEmptyMessage(0);
				}
				if (carGoodsAdapter != null) {
					carGoodsAdapter.notifyDataSetChanged();
				}
			}
		});

		shopcar_select_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ticking the box selects every row. Each row's index string becomes both
						// its key and its value in isCheckedMapID.
						if (isChecked) {
							for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
								Database.isCheckedMap.put(String.valueOf(i),
										true);
								Database.isCheckedMapID.put(String.valueOf(i),
										String.valueOf(i));
							}
						} else {
							// The rows are cleared only when none was already unticked. The
							// handler also unticks this box when a single row is deselected, and
							// that fires this listener. Without the guard, deselecting one of
							// three rows would untick the other two as well.
							if (!Database.isCheckedMap.containsValue(false)) {
								for (int i = 0; i < Database.SHOPCAR_LIST
										.size(); i++) {
									Database.isCheckedMap.put(
											String.valueOf(i), false);
								}
								Database.isCheckedMapID.clear();
							}
						}
						shopCar_handler.sendEmptyMessage(0);
						if (carGoodsAdapter != null) {
							carGoodsAdapter.notifyDataSetChanged();
						}
					}
				});

		shopCar_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message 0 is handled. It first syncs the select-all box: unticked if no row
				// is selected or any row is unselected, and ticked only when every row is
				// selected.
				switch (msg.what) {
				case 0:
					int order_number = 0;
					if (!Database.isCheckedMap.containsValue(true)) {
						shopcar_select_all.setChecked(false);
					} else {
						if (!Database.isCheckedMap.containsValue(false)) {
							shopcar_select_all.setChecked(true);
						} else if (Database.isCheckedMap.containsValue(false)) {
							shopcar_select_all.setChecked(false);
						}
					}
					// The totals are rebuilt from zero on every message, so sending message 0
					// repeatedly is harmless.
					sum = 0;
					number = 0;
					sum_balance = 0;
					sum_integral = 0;
					if (Database.SHOPCAR_LIST != null
							&& Database.SHOPCAR_LIST.size() != 0) {
						float ds = 0;
						int ss = 0;
						int jf = 0;
						int order_number_int = 0;
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
							// order_number adds up the count of every row, selected or not, while
							// number only counts selected rows. A row with an empty count reuses
							// order_number_int from the previous row.
							if (Database.SHOPCAR_LIST.get(i).get("count") != null
									&& Database.SHOPCAR_LIST.get(i).get("count")
											.length() != 0
									&& !Database.SHOPCAR_LIST.get(i)
											.get("count").equals("")) {
								order_number_int = Integer
										.valueOf(Database.SHOPCAR_LIST.get(i)
												.get("count"));
							}
							order_number = order_number + order_number_int;
							if (Database.isCheckedMapID.containsValue(String
									.valueOf(i))) {
								// 普通商品：按价格计，balance 计入积分
								if (null != Database.SHOPCAR_LIST.get(i).get(
										"jifen")
										&& Database.SHOPCAR_LIST.get(i)
												.get("jifen").length() != 0
										&& Float.parseFloat(Database.SHOPCAR_LIST
												.get(i).get("jifen")) == 0) {
									if (Database.SHOPCAR_LIST.get(i).get(
											"dprice") != null
											&& Float.valueOf(Database.SHOPCAR_LIST
													.get(i).get("dprice")) != 0) {
										ds = order_number_int
												* Float.valueOf(Database.SHOPCAR_LIST
														.get(i).get("dprice"));
									} else {
										ds = order_number_int
												* Float.valueOf(Database.SHOPCAR_LIST
														.get(i).get("price"));
									}
									jf = (int) ((Database.SHOPCAR_LIST.get(i)
											.get("balance") != null
											&& !Database.SHOPCAR_LIST.get(i)
													.get("balance").equals("") && !Database.SHOPCAR_LIST
											.get(i).get("balance").equals("0")) ? order_number_int
											* Float.valueOf(Database.SHOPCAR_LIST
													.get(i).get("balance"))
											: 0);
									ss = 0;
								}
								// 积分商品：balance 计入积分合计
								if (null != Database.SHOPCAR_LIST.get(i).get(
										"jifen")
										&& Database.SHOPCAR_LIST.get(i)
												.get("jifen").length() != 0
										&& Float.parseFloat(Database.SHOPCAR_LIST
												.get(i).get("jifen")) == 1) {
									ss = (int) (order_number_int * Float
											.valueOf(Database.SHOPCAR_LIST
													.get(i).get("balance")));
									ds = (Database.SHOPCAR_LIST.get(i).get(
											"price") != null && Float
											.valueOf(Database.SHOPCAR_LIST
													.get(i).get("price")) != 0) ? order_number_int
											* Float.valueOf(Database.SHOPCAR_LIST
													.get(i).get("price"))
											: 0;
									jf = 0;
								}
								sum = sum + ds;
								sum_balance = sum_balance + ss;
								number = number + order_number_int;
								sum_integral = sum_integral + jf;
							}
						}
					}
					// The total item count of the cart is stored in preferences under the
					// logged-in phone account, with 0 when the cart is empty.
					String phone_account = PreferenceHelper.getMyPreference()
							.getSetting().getString("phone_account", "");
					if (order_number != 0) {
						PreferenceHelper.getMyPreference().getEditor()
								.putInt(phone_account, order_number).commit();
					} else {
						PreferenceHelper.getMyPreference().getEditor()
								.putInt(phone_account, 0).commit();
					}

					shopcar_buy_num.setText("(" + number + ")");
					// Four display cases follow. With nothing selected, both total rows are hidden
					// and the checkout button gets the gg_an_1 look. Otherwise the button gets the
					// gg_an_2 look, and only the price row, only the points row, or both are
					// shown, depending on which of sum and sum_balance is non-zero. The bundled
					// drawable is applied only when setSDCardBitmap returns true.
					if (sum == 0 && sum_balance == 0) {
						shopcar_price_title.setVisibility(View.GONE);
						shopcar_integral_title.setVisibility(View.GONE);
						if (ServiceDialog.setSDCardBitmap(shopcar_buy,
								"gg_an_1.png", ShoppingCartActivity.this)) {
							shopcar_buy.setBackgroundResource(com.mx.weltatix.R.drawable.gg_an_1);
						}
					} else {
						if (ServiceDialog.setSDCardBitmap(shopcar_buy,
								"gg_an_2.png", ShoppingCartActivity.this)) {
							shopcar_buy.setBackgroundResource(com.mx.weltatix.R.drawable.gg_an_2);
						}
						if (sum != 0 && sum_balance == 0) {
							shopcar_price_title.setVisibility(View.VISIBLE);
							shopcar_integral_title.setVisibility(View.GONE);
							// decimalFormat "0.00" always shows two decimals, so a sum of 25 is
							// shown as the prefix string followed by "25.00".
							shopcar_sum_price.setText(getResources().getString(
									com.mx.weltatix.R.id.imgRichpushBtnBack)
									+ decimalFormat.format(sum));
						} else if (sum == 0 && sum_balance != 0) {
							shopcar_price_title.setVisibility(View.GONE);
							shopcar_integral_title.setVisibility(View.VISIBLE);
							shopcar_sum_integral.setText(""
									+ String.valueOf(sum_balance));
						} else {
							shopcar_price_title.setVisibility(View.VISIBLE);
							shopcar_integral_title.setVisibility(View.VISIBLE);
							shopcar_sum_price.setText(getResources().getString(
									com.mx.weltatix.R.id.imgRichpushBtnBack)
									+ decimalFormat.format(sum));
							shopcar_sum_integral.setText(""
									+ String.valueOf(sum_balance));
						}

					}
					// An empty list hides the edit button, the list and the bottom bar, and shows
					// the empty-cart view instead.
					if (Database.SHOPCAR_LIST.size() == 0) {
						editor_btn.setVisibility(View.GONE);
						shopcar_listview.setVisibility(View.GONE);
						shopcar_bottom_lay.setVisibility(View.GONE);
						shopcar_noshoping.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.shopping_cart_layout);
		// Resets the shared static selection state so selections from an earlier visit do not
		// carry over. The maps must exist before initview, because the listeners and handler read
		// them. SHOPCAR_LIST starts empty: the list request fills it, or clears it for an empty cart.
		Database.SHOPCAR_LIST = new ArrayList<>();
		Database.isCheckedMap = null;
		Database.isCheckedMapID = null;
		Database.isCheckedMap = new HashMap<String, Boolean>();
		Database.isCheckedMapID = new HashMap<String, String>();
		initview();
	}

	@Override
	protected void onStart() {
		// The cart is reloaded each time the screen becomes visible, so it is fresh again after
		// returning from checkout or another screen.
		super.onStart();
		getShopCarGoods("", (ViewGroup) findViewById(R.id.shop_car_layout),
				false);
	}

	/** 获取购物车列表 */
	public void getShopCarGoods(String key, ViewGroup l, boolean b) {
		// The request body is JSON with request "UCL" and param holding uid, token and
		// versioncode. The token comes from Database.USER_MAP.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("uid", Constant.UID);
		p.put("token", Database.USER_MAP.get("token"));
		p.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("request", "UCL");
		hashmap.put("param", p);
		final String json = JsonHelper.toJson(hashmap);
		final GetShopCarGoodsListTask carGoodsListTask = new GetShopCarGoodsListTask(
				"", ShoppingCartActivity.this,
				(ViewGroup) findViewById(R.id.shop_car_layout), json);
		carGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// On code 1000, the selection starts afresh and every row starts selected. Keys and
				// values are row indexes as strings.
				if (carGoodsListTask.code == 1000) {
					bool = true;
					editor_btn.setVisibility(View.VISIBLE);
					// After a reload the bottom bar stays hidden if the screen is still in edit
					// mode.
					shopcar_bottom_lay.setVisibility(but_List.contains("but_List") ? View.GONE
							: View.VISIBLE);
					shopcar_listview.setVisibility(View.VISIBLE);
					shopcar_noshoping.setVisibility(View.GONE);
					Database.isCheckedMap.clear();
					Database.isCheckedMapID.clear();
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i),
								String.valueOf(i));
					}

					// The adapter is created once and shares SHOPCAR_LIST, but_List and
					// shopCar_handler with this activity. Later loads only notify it, because the
					// task refills the same list object.
					if (null == carGoodsAdapter) {
						carGoodsAdapter = new ShopCarGoodsAdapter(
								ShoppingCartActivity.this,
								Database.SHOPCAR_LIST, but_List, shopCar_handler);
						shopcar_listview.setAdapter(carGoodsAdapter);
					} else {
						carGoodsAdapter.notifyDataSetChanged();
					}
					shopCar_handler.sendEmptyMessage(0);
				} else if (carGoodsListTask.code == 1001) {
					bool = false;
					editor_btn.setVisibility(View.GONE);
					shopcar_bottom_lay.setVisibility(View.GONE);
					shopcar_listview.setVisibility(View.GONE);
					shopcar_noshoping.setVisibility(View.VISIBLE);
					Database.SHOPCAR_LIST.removeAll(Database.SHOPCAR_LIST);
				}
			}

			@Override
			public void onFailed() {
				// A failed request leaves bool false, which stops the back button from
				// recalculating, and shows the empty-cart view in place of the list.
				bool = false;
				new UnNetWork().setNetWorkParameter(null, R.id.shop_car_layout,
						Database.SHOPCAR_LIST, 1);
				editor_btn.setVisibility(View.GONE);
				shopcar_bottom_lay.setVisibility(View.GONE);
				shopcar_listview.setVisibility(View.GONE);
				shopcar_noshoping.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onClick(View view) {
		// The back button queues message 0 before finishing, but only after a load that returned
		// code 1000. The message still runs on the main looper after finish, so the stored item
		// count is refreshed.
		Intent intent = null;
		switch (view.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			if (bool) {
				shopCar_handler.sendEmptyMessage(0);
			}
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn_cart, 0.75f);
			ShoppingCartActivity.this.finish();
			break;
		case R.id.go_shopping:
			ServiceDialog.ButtonClickZoomInAnimation(go_shopping, 0.9f);
			ShoppingCartActivity.this.finish();
			break;
		case R.id.shopcar_buy:
			ServiceDialog.ButtonClickZoomInAnimation(shopcar_buy, 0.9f);
			// Checkout needs at least one selected row in isCheckedMapID. It opens
			// MyCheckOrderActivity with extra "from" set to "2"; otherwise only a toast is shown.
			if (Database.isCheckedMapID != null
					&& Database.isCheckedMapID.size() != 0) {
				intent = new Intent(ShoppingCartActivity.this,
						MyCheckOrderActivity.class);
				intent.putExtra("from", "2");
				startActivity(intent);
			} else {
				Toast.makeText(ShoppingCartActivity.this,
						getResources().getString(com.mx.weltatix.R.id.text50),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
