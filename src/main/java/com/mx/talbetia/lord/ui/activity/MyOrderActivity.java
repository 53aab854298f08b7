/*
 * Shows the user's orders as a paged list with swipe menus, and lets the user open an order's
 * details or delete it. The shared static Database.ORDER_LIST holds the rows, and a MyOrderAdapter
 * is built over that same list object. onStart clears the list, the adapter and the paging flags,
 * then asks for the first page. Scrolling to the footer asks for the next page, keyed by the last
 * order's oid with action "DOWN". has_orders and orderStart control paging: has_orders stops
 * loading once the server reports no more data, and orderStart blocks a second request while one
 * is in flight. Menu and row clicks pick a delete or open action from the order's "mstatus" and
 * "oid" fields.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.MyOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenu;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuCreator;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuItem;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuListView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;

public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener {

	/** 返回键 */
	private RelativeLayout left_return_btn;
	/** 顶部标题 */
	private TextView the_title;
	/**
	 * top and myorder_layout are only recoloured here; they are never read again after initview.
	 */
	private View top, myorder_layout;
	private Button no_order;
	private TextView noGoods;
	/** 加载中提示 **/
	private LinearLayout loading_lay;

	/**
	 * A footer row inflated from loading_lay; it holds both the loading indicator and the
	 * no-more-orders text.
	 */
	private View view_loading;

	private SwipeMenuListView my_order_listview;
	private MyOrderAdapter adapter;

	/** 是否还有更多数据 */
	private boolean has_orders = true;
	/** 等待后台返回标示 */
	private boolean orderStart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_order_layout);
		// Binds the views only. The first page is requested from onStart, which runs after
		// onCreate, so loading_lay and noGoods are already set when onStart uses them.
		initview();

	}

	private void initview() {
		top = (View) findViewById(com.mx.mellevex.R.id.order_list_top);
		myorder_layout = (View) findViewById(com.mx.mellevex.R.id.my_order_layout);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(R.id.search_btn));
		no_order = (Button) findViewById(com.mx.mellevex.R.id.no_order);
		left_return_btn.setOnClickListener(this);

		// Inflated without a parent because it is attached below as a list footer, not added to
		// the activity layout.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.latest_announcement);

		noGoods = (TextView) view_loading
				.findViewById(R.string.select_recharge_amount);

		myorder_layout
				.setBackgroundColor(Database.colorvalue_background_main);

		my_order_listview = (SwipeMenuListView) findViewById(com.mx.mellevex.R.id.my_order_listview);
		// The footer is added here, before getOrderList's callback sets any adapter, so the footer
		// row is always the last position in the list.
		my_order_listview.addFooterView(view_loading);
		my_order_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部且未在加载时加载下一页
				if (scrollState == 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					// Scroll state 0 is SCROLL_STATE_IDLE, and the last visible position is the
					// footer row. Paging starts only after a first page has loaded (the list is
					// non-null), while the server may still have more data, and while no request
					// is pending.
					if (Database.ORDER_LIST != null&&has_orders&&!orderStart) {
						
						// Set before the request so that repeated idle events at the bottom don't
						// start duplicate page loads. Both task callbacks clear it again.
						orderStart = true;
						
						loading_lay.setVisibility(View.VISIBLE);
						// Treats the list as having no usable last order when it is empty, when
						// its last entry is null, or when that entry is an empty map.
						if (Database.ORDER_LIST.size() == 0
								|| Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1) == null
								|| Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1).size() == 0) {
							// No request starts without a last order, so the flag is cleared here.
							orderStart = false;
							loading_lay.setVisibility(View.GONE);
						}
						if (Database.ORDER_LIST.size() != 0
								&& Database.ORDER_LIST
										.get(Database.ORDER_LIST
												.size() - 1) != null
								&& Database.ORDER_LIST
										.get(Database.ORDER_LIST
												.size() - 1).size() != 0
								&& !Database.ORDER_LIST
										.get(Database.ORDER_LIST
												.size() - 1).equals("")


						) {
							// The last order must carry an "oid". For example, with 20 orders
							// loaded, the oid at index 19 is sent as id, with action "DOWN".
							getOrderList(
									Database.ORDER_LIST.get(
											Database.ORDER_LIST.size() - 1)
											.get("oid").toString(),
									Constant.UID, "DOWN");
									
									
						}
						
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Each row gets a menu chosen by the adapter's view type: 0 gets a red delete item and 1
		// gets a grey "Open" item. Any other type gets no item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
				case 0:
					createMenu2(menu);
					break;
				case 1:
					createMenu1(menu);
					break;
				}
			}

			// 打开 按钮
			private void createMenu1(SwipeMenu menu) {

				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// Converts 90 dp to pixels using the screen density; at density 2.0 this gives 180
				// px.
				item1.setWidth(dp2px(90));
				item1.setTitle("Open");
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
			}

			// 删除 按钮
			private void createMenu2(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		my_order_listview.setMenuCreator(creator);

		// The action depends on the order's "mstatus", not on which menu item was tapped, and
		// index is never read. "0" deletes; "1" or "2" opens; a missing or other status deletes.
		my_order_listview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						if (Database.ORDER_LIST != null
								&& Database.ORDER_LIST.size() != 0
								&& Database.ORDER_LIST.get(position).get(
										"mstatus") != null
								&& Database.ORDER_LIST.get(position)
										.get("mstatus").equals("0")) {
							delete(position);
						}

						else if (Database.ORDER_LIST != null
								&& Database.ORDER_LIST.size() != 0
								&& Database.ORDER_LIST.get(position).get(
										"mstatus") != null
								&& Database.ORDER_LIST.get(position)
										.get("mstatus").equals("1")) {
							open(position);
						}

						else if (Database.ORDER_LIST != null
								&& Database.ORDER_LIST.size() != 0
								&& Database.ORDER_LIST.get(position).get(
										"mstatus") != null
								&& Database.ORDER_LIST.get(position)
										.get("mstatus").equals("2")) {
							open(position);
						} else {
							delete(position);
						}
					}
				});

		// The position must be below the list size, which excludes the footer row at position
		// ORDER_LIST.size(). The order must also have a non-empty oid before the details screen
		// opens.
		my_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ServiceDialog.ButtonClickZoomInAnimation(arg1, 0.95f);
				if (Database.ORDER_LIST != null
						&& Database.ORDER_LIST.size() != 0
						&& position < Database.ORDER_LIST.size()
						&& Database.ORDER_LIST.get(position).get("oid") != null
						&& !Database.ORDER_LIST.get(position).get("oid")
								.equals("")) {
					open(position);
				}
			}
		});

	}

	private int dp2px(int dp) {
		// Used only for menu item widths, so they scale with screen density. The float result is
		// truncated to an int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// 删除订单
	private void delete(final int sq) {

		// Builds the "DELORD" request. If the order has no "ocode" or an empty one, an empty
		// order_code is sent instead.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("token", Database.USER_MAP.get("token"));
		hashMap.put("uid", Constant.UID);
		if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0
				&& Database.ORDER_LIST.get(sq).get("ocode") != null
				&& !Database.ORDER_LIST.get(sq).get("ocode").equals("")) {
			hashMap.put("order_code",
					Database.ORDER_LIST.get(sq).get("ocode").toString());
		} else {
			hashMap.put("order_code", "");
		}
		hashMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashmaps = new HashMap<String, Object>();
		hashmaps.put("request", "DELORD");
		hashmaps.put("param", hashMap);

		String json = JsonHelper.toJson(hashmaps);
		// The order is held by reference, not by index. While the request runs, onStart may
		// replace ORDER_LIST or a page may be appended, so sq could then point at a different row.
		// If the object is no longer in the list, remove returns false and the adapter is not
		// notified.
		final Object order = Database.ORDER_LIST != null && sq < Database.ORDER_LIST.size()
				? Database.ORDER_LIST.get(sq) : null;
		final CancelOrderTask deleteOrderTask = new CancelOrderTask(
				getResources()
						.getString(R.id.todays_recommendation_lay),
				MyOrderActivity.this, null, json, "3");

		deleteOrderTask.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onSucceed() {
				if (deleteOrderTask.code == 1000) {
					// Removes the order captured when the menu was clicked, then
					// refreshes the adapter.
					if (Database.ORDER_LIST != null && Database.ORDER_LIST.remove(order)
							&& adapter != null) {
						adapter.notifyDataSetChanged();
					}

					Toast.makeText(
							MyOrderActivity.this,
							getResources()
									.getString(R.id.home_search_edit),
							Toast.LENGTH_SHORT).show();
				} else {
					// Any code other than 1000 shows the same message as a network failure.
					Toast.makeText(
							MyOrderActivity.this,
							getResources()
									.getString(R.id.the_pay_lay),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(
						MyOrderActivity.this,
						getResources()
								.getString(R.id.the_pay_lay),
						Toast.LENGTH_SHORT).show();
			}
		} });

	}

	// 打开订单
	private void open(int sp) {

		Intent activity = new Intent(MyOrderActivity.this,
				MyOrderDetailActivity.class);
		// The detail screen receives the oid as a String extra. If the order has no "oid",
		// toString throws here.
		activity.putExtra("oid", Database.ORDER_LIST.get(sp).get("oid")
				.toString());
		startActivity(activity);
	}

	/**
	 * 获取订单列表, action 为 DOWN 时加载下一页
	 */

	public void getOrderList(String id, String uid, String action) {

		// With an empty id and action, the first page is requested. The scroll listener passes the
		// last oid and "DOWN" to get the next page.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("token", Database.USER_MAP.get("token"));
		hashMap.put("uid", Constant.UID);
		hashMap.put("id", id);
		hashMap.put("action", action);
		hashMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashmaps = new HashMap<String, Object>();
		hashmaps.put("request", "UOL");
		hashmaps.put("param", hashMap);
		String json = JsonHelper.toJson(hashmaps);
		// The callback reads the results from Database.ORDER_LIST rather than from the task, so
		// the task's output reaches the screen only through that shared list.
		final GetOrderListTask orderListTask = new GetOrderListTask("",
				MyOrderActivity.this, (ViewGroup) findViewById(com.mx.mellevex.R.id.my_order_layout), json);
		orderListTask.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onSucceed() {
				// Cleared before the result codes are checked, so every outcome allows the next
				// page request.
				orderStart = false;
				if (orderListTask.code == 1000) {
					// The first page after onStart builds the adapter over the shared list object.
					// Later pages only notify, which relies on the list having the same identity
					// as the one the adapter was built with.
					if (adapter == null) {
						adapter = new MyOrderAdapter(
								MyOrderActivity.this,
								Database.ORDER_LIST);
						my_order_listview
								.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (orderListTask.code == 1001) {
					// Code 1001 stops further paging until the next onStart, and shows the
					// no-more-orders text in the footer.
					has_orders = false;
					noGoods.setVisibility(View.VISIBLE);
				}

				// Checked after every success, whatever the code, so an empty result shows the
				// no-order button.
				if (Database.ORDER_LIST == null || Database.ORDER_LIST.size() == 0) {
					no_order.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A failure also stops paging. Only onStart resets has_orders, so no more pages
				// load until the screen restarts.
				has_orders = false;
				orderStart = false;
				noGoods.setVisibility(View.VISIBLE);
				loading_lay.setVisibility(View.GONE);
				new UnNetWork().setNetWorkParameter(null, com.mx.mellevex.R.id.my_order_layout,
						Database.ORDER_LIST, 1);
				Toast.makeText(
						MyOrderActivity.this,
						getResources()
								.getString(R.id.event_layout),
						Toast.LENGTH_SHORT).show();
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

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, for example after returning from the details
		// screen, so the list is always reloaded from the first page. Nulling the list first keeps
		// the scroll listener from paging until the new first page arrives.
		Database.ORDER_LIST = null;
		adapter = null;
		has_orders = true;
		orderStart = false;
		loading_lay.setVisibility(View.GONE);
		noGoods.setVisibility(View.GONE);
		getOrderList("", Constant.UID, "");
	}
}
