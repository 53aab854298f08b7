/*
 * Shows the signed-in user's shopping cart as a list with per-row checkboxes, a select-all box and
 * a checkout bar that totals the checked rows. onCreateView inflates the layout, and
 * InitShoppingCartPager binds the views and builds shopCar_handler. onStart clears the cart state
 * shared through Database and, when a token exists, loads the cart with GetShopCarGoodsListTask.
 * The adapter is given the handler; the select-all listener and the edit button post message 0 to
 * it, and it recomputes the totals from Database.SHOPCAR_LIST, isCheckedMap and isCheckedMapID.
 * Both maps are keyed by row position as a string, so they are rebuilt whenever the list is
 * reloaded.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.ShopCarGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.shoppingCarTask.GetShopCarGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车界面
 * 
 */
public class FragmentShoppingCart extends Fragment implements View.OnClickListener{
	private RelativeLayout left_return_btn_cart;
	private TextView title_name_cart, the_title_cart;
	private Context context;
	private RelativeLayout editor_btn;
	private TextView editor_btn_text;
	private RelativeLayout shopcar_noshoping;
	private TextView go_shopping;
	private ImageView shopcar_image;
	private ListView shopcar_listview;
	private RelativeLayout shopcar_bottom_lay;
	private CheckBox shopcar_select_all;
	private RelativeLayout shopcar_buy;
	private TextView shopcar_buy_num;
	private RelativeLayout shopcar_price_title;// 价格标题
	private TextView shopcar_sum_price_title;
	private TextView shopcar_sum_price;
	private RelativeLayout shopcar_integral_title;// 积分标题
	private TextView shopcar_sum_price_title2;
	private TextView shopcar_sum_integral;

	private View view_shopping_cart;
	private ShopCarGoodsAdapter carGoodsAdapter;
	/**
	 * Money total of the checked rows; message 0 resets it to zero and rebuilds it, and it is
	 * shown with two decimals.
	 */
	private float sum;// 总价格
	/**
	 * Sum of balance times count over checked rows whose jifen is 0, rebuilt on each message 0.
	 */
	private int sum_integral;
	/**
	 * Points total of checked rows whose jifen is 1, shown in shopcar_sum_integral.
	 */
	private int sum_balance;// 总积分
	/**
	 * Quantity of checked items only, shown on the buy button as "(n)".
	 */
	private int number;// 总数量
	private Handler shopCar_handler;
	/**
	 * Holds the marker "but_List" while edit mode is on and "no_but_List" after leaving it; the
	 * same list object is handed to the adapter, so both see mode changes.
	 */
	private ArrayList<String> but_List = new ArrayList<String>();
	/**
	 * Always two decimals, for example 12.5 is shown as "12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private ShoppingCartClickListener shoppingCartClickListener;
	
	
	/**
	 * 初始化控件
	 */
	@SuppressLint("HandlerLeak")
	private void InitShoppingCartPager(){
		// New empty maps are made here so row positions from an earlier view do not count as
		// checked.
		Database.SHOPCAR_LIST = null;
		Database.isCheckedMap = null;
		Database.isCheckedMapID = null;
		Database.isCheckedMap = new HashMap<String, Boolean>();
		Database.isCheckedMapID = new HashMap<String, String>();
		
		left_return_btn_cart = (RelativeLayout) view_shopping_cart.findViewById(R.string.baidutieba_client_inavailable);
		left_return_btn_cart.setVisibility(View.GONE);
		the_title_cart = (TextView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.the_title);
		the_title_cart.setVisibility(View.GONE);
		title_name_cart = (TextView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.title_name);
		title_name_cart.setVisibility(View.VISIBLE);
		title_name_cart.setText(getResources().getString(com.mx.weltatix.R.id.content));
		editor_btn = (RelativeLayout) view_shopping_cart.findViewById(com.mx.mellevex.R.id.editor_btn);
		editor_btn.setVisibility(View.VISIBLE);
		editor_btn_text = (TextView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.editor_btn_text);
		shopcar_noshoping = (RelativeLayout) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_noshoping);
		go_shopping=(TextView)view_shopping_cart.findViewById(com.mx.mellevex.R.id.go_shopping);
		shopcar_image=(ImageView)view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_image);
		shopcar_listview = (ListView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shop_car_listview);
		shopcar_bottom_lay = (RelativeLayout) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_bottom_lay);
		shopcar_select_all = (CheckBox) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_select_all);
		shopcar_buy = (RelativeLayout) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_buy);
		shopcar_buy_num=(TextView)view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_buy_num);
		shopcar_price_title = (RelativeLayout) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_price_title);
		shopcar_sum_price_title = (TextView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_sum_price_title);
		shopcar_sum_price = (TextView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_sum_price);
		shopcar_integral_title = (RelativeLayout) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_integral_title);
		shopcar_sum_price_title2 = (TextView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_sum_price_title2);
		shopcar_sum_integral = (TextView) view_shopping_cart.findViewById(com.mx.mellevex.R.id.shopcar_sum_integral);
			
		//设置皮肤
		view_shopping_cart.setBackgroundColor(Database.colorvalue_background_main);
		shopcar_sum_price_title.setTextColor(Database.colorvalue_font_main);
		shopcar_sum_price.setTextColor(Database.colorvalue_default_maintone);
		shopcar_sum_price_title2.setTextColor(Database.colorvalue_font_main);
		shopcar_sum_integral.setTextColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(shopcar_image, "gwc_mysj.png",ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(go_shopping, "gg_an_2.png", context);		
		// Select-all starts checked, matching the load path, which marks every row checked; the
		// listener is attached afterwards, so this call does not run it.
		shopcar_select_all.setChecked(true);
		
		go_shopping.setOnClickListener(this);
		shopcar_buy.setOnClickListener(this);
		editor_btn.setOnClickListener(this);
		shopcar_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Returns early until a successful load has built the adapter.
				if (Database.SHOPCAR_LIST == null || carGoodsAdapter == null) {
					return;
				}
				if (isChecked) {
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
					}
				} else {
					// Rows are cleared only when every row was checked. When the handler unchecks
					// this box because a single row was unchecked, this guard keeps the other rows
					// selected.
					if (!Database.isCheckedMap.containsValue(false)) {
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
							Database.isCheckedMap.put(String.valueOf(i), false);
						}
						Database.isCheckedMapID.clear();
					}
				}
				// Asks the handler to recompute the totals rather than doing it inline.
				shopCar_handler.sendEmptyMessage(0);
				carGoodsAdapter.notifyDataSetChanged();
			}
		});
		
		// Created on the UI thread in onCreateView, so messages run on the main thread and may
		// touch views; the listener above reaches it only after a load has set the adapter.
		shopCar_handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The select-all box mirrors the rows: checked only when no row is false,
					// unchecked when none is true or some are false; an empty map leaves it
					// unchecked.
					if (!Database.isCheckedMap.containsValue(true)) {
						shopcar_select_all.setChecked(false);
					} else {
						if (!Database.isCheckedMap.containsValue(false)) {
							shopcar_select_all.setChecked(true);
						} else if (Database.isCheckedMap.containsValue(false)) {
							shopcar_select_all.setChecked(false);
						}
					}
					// Totals start from zero on every message, so repeated messages never add up
					// twice.
					sum = 0;
					number = 0;
					sum_balance = 0;
					sum_integral = 0;
					float price = 0;
					int shopCar_number = 0;
					int integral = 0;
					int balance = 0;
					int goodsCount=0;
					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.size() != 0) {
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
							// 数量无效时沿用上一件商品的数量
							if (null != Database.SHOPCAR_LIST.get(i).get("count") && Database.SHOPCAR_LIST.get(i).get("count").length() != 0 && !Database.SHOPCAR_LIST.get(i).get("count").equals("")) {
								// goodsCount starts at 0, so an invalid count on the first row
								// counts as 0; a non-numeric string makes Integer.valueOf throw
								// NumberFormatException.
								goodsCount = Integer.valueOf(Database.SHOPCAR_LIST.get(i).get("count"));
							}
							// shopCar_number counts every row, checked or not, and is only used
							// for the saved preference.
							shopCar_number = shopCar_number+ goodsCount;
							// A row counts as checked when its position string is among the values
							// of isCheckedMapID.
							if (Database.isCheckedMapID.containsValue(String.valueOf(i))) {
								// 未参与积分兑换
								if (null != Database.SHOPCAR_LIST.get(i).get("jifen") && Database.SHOPCAR_LIST.get(i).get("jifen").length() != 0 && Float.parseFloat(Database.SHOPCAR_LIST.get(i).get("jifen")) == 0) {
									// A non-zero dprice is used before price; for example dprice
									// "8.5" and count 2 give 17.0, while dprice "0" falls back to
									// price.
									if (null != Database.SHOPCAR_LIST.get(i).get("dprice") && Float.valueOf(Database.SHOPCAR_LIST.get(i).get("dprice")) != 0) {
										price = Float.valueOf(Database.SHOPCAR_LIST.get(i).get("dprice"))*goodsCount;
									} else {
										price = Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price"))*goodsCount;
									}
									if (Database.SHOPCAR_LIST.get(i).get("balance") != null && !Database.SHOPCAR_LIST.get(i).get("balance").equals("") && !Database.SHOPCAR_LIST.get(i).get("balance").equals("0")) {
										integral = (int) (Float.valueOf(Database.SHOPCAR_LIST.get(i).get("balance"))* goodsCount);
									} else {
										integral = 0;
									}
									balance=0;
								}// 参与积分兑换
								// Points rows: for example balance "100" and count 3 give 300
								// points; a non-zero price is also charged.
								if (null != Database.SHOPCAR_LIST.get(i).get("jifen") && Database.SHOPCAR_LIST.get(i).get("jifen").length() != 0 && Float.parseFloat(Database.SHOPCAR_LIST.get(i).get("jifen")) == 1) {
									// 积分
									balance = (int) (Float.valueOf(Database.SHOPCAR_LIST.get(i).get("balance"))*goodsCount);
									// 价格
									if (null != Database.SHOPCAR_LIST.get(i).get("price") && Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price")) != 0) {
										price = Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price"))*goodsCount;
									} else {
										price = 0;
									}
									integral=0;
								}
								// Adds this row to the running totals.
								sum += price;
								sum_balance += balance;
								number += goodsCount;
								sum_integral += integral;
							}
						}
					}
					
					// Stores the quantity of all rows under a key equal to the stored phone
					// account, which is the empty string when none is saved.
					String phone_account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
					if (shopCar_number != 0) {
						PreferenceHelper.getMyPreference().getEditor().putInt(phone_account, shopCar_number).commit();
					} else {
						PreferenceHelper.getMyPreference().getEditor().putInt(phone_account, 0).commit();
					}
					// Shows only the checked quantity, not shopCar_number.
					shopcar_buy_num.setText("("+String.valueOf(number)+")");
					// With nothing payable, both total lines are hidden; when setSDCardBitmap
					// returns true, the bundled drawable is set as the background.
					if (sum == 0 && sum_balance == 0) {
						shopcar_price_title.setVisibility(View.GONE);
						shopcar_integral_title.setVisibility(View.GONE);
						if(ServiceDialog.setSDCardBitmap(shopcar_buy, "gg_an_1.png", context)){
							shopcar_buy.setBackgroundResource(com.mx.weltatix.R.drawable.gg_an_1);
						}	
					} else {
						if(ServiceDialog.setSDCardBitmap(shopcar_buy, "gg_an_2.png", context)){
							shopcar_buy.setBackgroundResource(com.mx.weltatix.R.drawable.gg_an_2);
						}
						shopcar_price_title.setVisibility(View.VISIBLE);
						shopcar_integral_title.setVisibility(View.VISIBLE);
						// Three cases: money only hides the points line, points only hides the
						// price line, and both show both. For example sum 25.0 with no points
						// shows the prefix string followed by "25.00".
						if (sum != 0 && sum_balance == 0) {
							shopcar_integral_title.setVisibility(View.GONE);
							shopcar_sum_price.setText(getResources().getString(com.mx.weltatix.R.id.imgRichpushBtnBack) + decimalFormat.format(sum));

						} else if (sum == 0 && sum_balance != 0) {
							shopcar_price_title.setVisibility(View.GONE);
							shopcar_sum_integral.setText(String.valueOf(sum_balance) + "");

						} else {
							shopcar_sum_price.setText(getResources().getString(com.mx.weltatix.R.id.imgRichpushBtnBack) + decimalFormat.format(sum));
							shopcar_sum_integral.setText(String.valueOf(sum_balance) + "");
						}
					}
					// When the list is empty, the edit button, the list and the bottom bar are
					// swapped for the empty-cart view.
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
	
	/**
	 * 创建购物车界面实例
	 */
	public static FragmentShoppingCart newInstance(int index) { 
		// Stores the index under "index" in the fragment arguments.
		FragmentShoppingCart f = new FragmentShoppingCart(); 
		Bundle args = new Bundle();
		args.putInt("index", index); 
		f.setArguments(args);
		return f; 
    }

	/**
	 * 获取购物车中的商品
	 */
	public void getShopCarGoods(String tag, ViewGroup object, boolean type) {
		// Builds the request JSON as {"request":"UCL","param":{uid, token, versioncode}}.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);
		params.put("token", Database.USER_MAP.get("token"));		
		params.put("versioncode", Constant.VERSIONCODE);	
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("request", "UCL");
		maps.put("param", params);	
		String dataString = JsonHelper.toJson(maps);
	
		// The task is given the cart layout as its ViewGroup, along with the JSON string.
		final GetShopCarGoodsListTask carGoodsListTask = new GetShopCarGoodsListTask(
				"", context, (ViewGroup) view_shopping_cart, dataString);
		carGoodsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Code 1000 shows the list; the bottom bar stays hidden while edit mode is on.
				if (carGoodsListTask.code == 1000) {
					editor_btn.setVisibility(View.VISIBLE);
					shopcar_bottom_lay.setVisibility(but_List.contains("but_List") ? View.GONE
							: View.VISIBLE);
					shopcar_listview.setVisibility(View.VISIBLE);
					shopcar_noshoping.setVisibility(View.GONE);
					// Every loaded row starts checked, keeping the maps in step with select-all,
					// which starts checked.
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
					}
					// A new adapter is built on each load and shares the list, the mode markers
					// and the handler.
					carGoodsAdapter = new ShopCarGoodsAdapter(context,Database.SHOPCAR_LIST, but_List, shopCar_handler);
					shopcar_listview.setAdapter(carGoodsAdapter);
					// Computes the first totals for the loaded rows.
					shopCar_handler.sendEmptyMessage(0);
				}else if (carGoodsListTask.code == 1001){
					editor_btn.setVisibility(View.GONE);
					shopcar_bottom_lay.setVisibility(View.GONE);
					shopcar_listview.setVisibility(View.GONE);
					shopcar_noshoping.setVisibility(View.VISIBLE);
					Database.SHOPCAR_LIST.removeAll(Database.SHOPCAR_LIST);
				}
			}

			@Override
			public void onFailed() {

				// Passes the cart layout id and the current list to UnNetWork, then shows the
				// empty-cart view.
				new UnNetWork().setNetWorkParameter(null,com.mx.mellevex.R.id.shop_car_layout, Database.SHOPCAR_LIST, 1);
				editor_btn.setVisibility(View.GONE);
				shopcar_bottom_lay.setVisibility(View.GONE);
				shopcar_listview.setVisibility(View.GONE);
				shopcar_noshoping.setVisibility(View.VISIBLE);
			}
		});

	}
	
	/**
	 * 得到上下文
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so context is already set when InitShoppingCartPager
		// passes it to the views and the task.
		context=getActivity();
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.mx.mellevex.R.id.shopcar_buy:
			ServiceDialog.ButtonClickZoomInAnimation(shopcar_buy, 0.9f);
			// Checkout opens only with at least one row checked, passing "from" = "2"; otherwise a
			// toast is shown.
			if (Database.isCheckedMapID != null&& Database.isCheckedMapID.size()!=0) {
				Intent checkIntent = new Intent(context,MyCheckOrderActivity.class);
				checkIntent.putExtra("from", "2");
				startActivity(checkIntent);
			} else {
				Toast.makeText(context,getResources().getString(com.mx.weltatix.R.id.text50),Toast.LENGTH_SHORT).show();
			}
			break;
		case com.mx.mellevex.R.id.go_shopping:
			// Lets the host react with type 0; without a listener the click does nothing.
			if (shoppingCartClickListener != null) {
				ServiceDialog.ButtonClickZoomInAnimation(go_shopping, 0.9f);
				shoppingCartClickListener.onShoppingCartClick(0);
			}
			break;
		case com.mx.mellevex.R.id.editor_btn:
			// Edit clicks are ignored until a load has built the adapter.
			if (carGoodsAdapter == null || Database.SHOPCAR_LIST == null) {
				break;
			}
			// Entering edit mode hides the checkout bar and swaps the mode markers. Leaving it
			// re-checks every row, checks select-all and recomputes the totals.
			if (!but_List.contains("but_List")) {
				editor_btn_text.setText(getResources().getString(com.mx.weltatix.R.id.text20));
				shopcar_bottom_lay.setVisibility(View.GONE);
				but_List.add("but_List");
				but_List.remove("no_but_List");
			} else {
				editor_btn_text.setText(getResources().getString(com.mx.weltatix.R.id.buy));
				shopcar_bottom_lay.setVisibility(View.VISIBLE);
				but_List.add("no_but_List");
				but_List.remove("but_List");
				for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
					Database.isCheckedMap.put(String.valueOf(i), true);
					Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
				}
				shopcar_select_all.setChecked(true);
				shopCar_handler.sendEmptyMessage(0);
			}
			// Redraws the rows so the adapter reflects the new mode or selection.
			carGoodsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 得到当前的View
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Clearing the adapter makes the select-all and edit handlers ignore input until the next
		// load.
		carGoodsAdapter=null;
		// Inflated without a parent; the fragment manager attaches the returned view.
		view_shopping_cart=inflater.inflate(com.mx.weltatix.R.layout.shopping_cart_layout, null);
		InitShoppingCartPager();		
		return view_shopping_cart;
	}
	
	/**
	 *  销毁当前的View
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * 开启当前的View
	 */
	@Override
	public void onStart() {
		super.onStart();
		// With a non-empty token, the cart state is reset and reloaded on every start; otherwise
		// the empty-cart view is shown.
		if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
			Database.SHOPCAR_LIST = null;
			Database.isCheckedMap = null;
			Database.isCheckedMapID = null;
			Database.isCheckedMap = new HashMap<String, Boolean>();
			Database.isCheckedMapID = new HashMap<String, String>();
			getShopCarGoods("", (ViewGroup) view_shopping_cart, false);
		}else {
			editor_btn.setVisibility(View.GONE);
			shopcar_bottom_lay.setVisibility(View.GONE);
			shopcar_listview.setVisibility(View.GONE);
			shopcar_noshoping.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置购物车界面监听
	 * @param shoppingCartClickListener
	 */
	public void setShoppingCartClickListener(ShoppingCartClickListener shoppingCartClickListener) {
		// Set by the host before the go-shopping button can forward clicks.
		this.shoppingCartClickListener = shoppingCartClickListener;
	}
	
	/**
	 * 购物车监听接口
	 */
	public interface ShoppingCartClickListener{
		/**
		 * type tells the host which action was taken; this fragment passes 0 from the go-shopping
		 * button.
		 */
		void onShoppingCartClick(int type);
	}
}
