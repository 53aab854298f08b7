/*
 * Shows a pull-to-refresh list of points goods, with a header that shows the user's point balance
 * and three tappable entries. Goods load page by page through GetIntegralGoodsListTask, which gets
 * a NEWJIFEN request with type "1". The adapter reads the shared Database.GOODS_INTEGRAL_LIST, and
 * the fragment itself tracks only the next page number, whether more goods remain, and a start
 * flag that stops a second request while one is running. The balance comes from a CJFD request in
 * onStart and on pull-to-refresh when a login token exists, and shows "0" otherwise.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.talbetia.lord.network.task.GetIntegralGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分商城展示界面
 */
public class FragmentIntegralShopping extends Fragment implements
		View.OnClickListener {

	/**
	 * Root layout returned as the fragment's view; the first goods load also passes it to the task
	 * as the parent view.
	 */
	private View view_panicbuying;
	/**
	 * Footer row holding loading_lay and the noGoods text; it is added after the goods rows, so it
	 * is always the last list position.
	 */
	private View view_loading;
	/**
	 * Header row with the balance and the three entry layouts, placed above the goods rows.
	 */
	private View headlan_view;

	/**
	 * Set in onAttach, before onCreateView, so InitView's image loads and the first task already
	 * get a non-null context.
	 */
	private Context context;
	private ListView listview;
	private View my_title;

	private LinearLayout loading_lay;

	private NewPullToRefreshView list_PullToRefreshView;// 下拉/上滑 加载 View

	private IntegralGoodsAdapter integralGoodsAdapter;// 积分商品适配器

	private TextView noGoods;

	/**
	 * True while a goods request is in flight; the scroll and pull-refresh handlers check it to
	 * avoid overlapping requests, and both task callbacks clear it.
	 */
	private boolean start = false;
	/**
	 * Set false after a response code other than 1000 or after a failure, which stops
	 * bottom-scroll paging until a later load returns 1000.
	 */
	private boolean has_goods = true;
	/**
	 * Next page to request. It starts at 1 and rises by one after each code 1000 response; a
	 * refresh first resets it to 1, so after a successful refresh it is 2.
	 */
	private int page = 1;

	// 积分商城 积分标题
	private RelativeLayout headlan_title;
	private TextView total_integral_num;

	private TextView game_integral;
	private TextView shopping_integral;
	private TextView periphery_integral;
	private LinearLayout headlan_lay1;

	private LinearLayout game_integral_lay;
	private LinearLayout shopping_integral_lay;
	private LinearLayout periphery_integral_lay;
	private ImageView game_integral_img;
	private ImageView shopping_integral_img;
	private ImageView periphery_integral_img;

	/**
	 * Builds the fragment with the given index stored under the "index" argument key.
	 */
	public static FragmentIntegralShopping newInstance(int index) {
		FragmentIntegralShopping f = new FragmentIntegralShopping();
		Bundle b = new Bundle();
		b.putInt("index", index);
		f.setArguments(b);
		return f;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Clears the shared list, the page and the adapter so a recreated view starts again from
		// page 1 and gets a new adapter set on the new ListView.
		Database.GOODS_INTEGRAL_LIST = null;
		page = 1;
		integralGoodsAdapter = null;

		view_panicbuying = inflater.inflate(R.layout.public_list_layout, null);
		headlan_view = inflater.inflate(R.layout.integralshopping_headlan_lay,
				null);

		view_loading = inflater.inflate(R.layout.loading_lay, null);

		// Must run before the first load, since the task callbacks use the views bound here.
		InitView();

		// Marks a request as in flight before the first load, so scrolling or pulling cannot start
		// a second one meanwhile.
		start = true;
		getIntegralGoodsList(page,
				getResources().getString(R.id.start_early_hour),
				(ViewGroup) view_panicbuying, false);

		return view_panicbuying;
	}

	/** 初始化控件 */
	private void InitView() {
		// Binds views from the three inflated layouts: loading footer, header and root list
		// layout.
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.latest_announcement);

		noGoods = (TextView) view_loading
				.findViewById(R.string.select_recharge_amount);

		headlan_title = (RelativeLayout) headlan_view
				.findViewById(R.string.transaction_records);
		total_integral_num = (TextView) headlan_view
				.findViewById(R.string.spending);
		game_integral = (TextView) headlan_view
				.findViewById(R.string.warranty_card_has);
		shopping_integral = (TextView) headlan_view
				.findViewById(R.string.product_name);
		periphery_integral = (TextView) headlan_view
				.findViewById(R.string.length_warranty);

		headlan_lay1 = (LinearLayout) headlan_view
				.findViewById(R.string.refreshing);
		game_integral_lay = (LinearLayout) headlan_view
				.findViewById(R.string.the_balance);
		shopping_integral_lay = (LinearLayout) headlan_view
				.findViewById(R.string.havenot_card);
		periphery_integral_lay = (LinearLayout) headlan_view
				.findViewById(R.string.product_identification);
		game_integral_img = (ImageView) headlan_view
				.findViewById(R.string.integral_details2);
		shopping_integral_img = (ImageView) headlan_view
				.findViewById(R.string.for_failure);
		periphery_integral_img = (ImageView) headlan_view
				.findViewById(R.string.starting_time);

		list_PullToRefreshView = (NewPullToRefreshView) view_panicbuying
				.findViewById(com.mx.mellevex.R.id.refresh_view);

		listview = (ListView) view_panicbuying
				.findViewById(com.mx.mellevex.R.id.list_view);

		my_title = view_panicbuying.findViewById(R.string.future_generations);
		my_title.setVisibility(View.GONE);

		// Colours come from shared values in Database, not from the layouts.
		view_panicbuying
				.setBackgroundColor(Database.colorvalue_background_main);
		headlan_lay1.setBackgroundColor(Database.colorvalue_background_main);

		game_integral.setTextColor(Database.colorvalue_font_main);
		shopping_integral.setTextColor(Database.colorvalue_font_main);
		periphery_integral.setTextColor(Database.colorvalue_font_main);

		// Header images are loaded by file name through ServiceDialog.setSDCardBitmap using the
		// context stored in onAttach.
		ServiceDialog.setSDCardBitmap(headlan_title, "jf_top_dw.png", context);
		ServiceDialog.setSDCardBitmap(game_integral_img, "jf_yxjf.png",
				ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(shopping_integral_img, "jf_gwjf.png",
				ImageView.ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(periphery_integral_img, "jf_zbjf.png",
				ImageView.ScaleType.FIT_CENTER, context);

		// getCount includes these two rows, which the bottom check in the scroll listener depends
		// on.
		listview.addHeaderView(headlan_view);
		listview.addFooterView(view_loading);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// With the footer as the last row, being idle at position getCount()-1 means
					// the bottom is reached. For example, 1 header + 10 goods + 1 footer gives a
					// count of 12, so the load fires at position 11.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (Database.GOODS_INTEGRAL_LIST != null && has_goods
								&& !start) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							// Requests the current page with no info or parent and no refresh;
							// start stays true until a callback runs.
							getIntegralGoodsList(page, null, null, false);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {

						if (!start) {
							start = true;
							// Refresh always asks for page 1 with empty info; IsRefresh true makes
							// the success callback reset page before advancing it.
							getIntegralGoodsList(1, "", null, true);

							// Counts as logged in only when USER_MAP exists and its token is
							// non-null and non-empty; the same check appears in onStart and
							// onClick.
							if (Database.USER_MAP != null
									&& Database.USER_MAP.get("token") != null
									&& Database.USER_MAP.get("token").length() != 0) {// 登录状态下显示积分数据，否则显示积分为0

								getIntegralDetailsList();
							} else {
								total_integral_num.setText("0");
							}
						}

					}
				});

		game_integral_lay.setOnClickListener(this);
		shopping_integral_lay.setOnClickListener(this);
		periphery_integral_lay.setOnClickListener(this);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		context = getActivity();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/** 
	 * 重新显示到最前面时，重新加载积分
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Reloads the balance each time the fragment starts; total_integral_num is already bound
		// because onCreateView runs before onStart.
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {// 登录状态下显示积分数据，否则显示积分为0

			getIntegralDetailsList();
		} else {
			total_integral_num.setText("0");
		}

	}

	/**
	 * 获取积分明细数据
	 */
	public void getIntegralDetailsList() {
		// Builds {"request":"CJFD","param":{token,uid,versioncode}} as JSON. It reads USER_MAP
		// directly, so callers check the login token first.
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("token", Database.USER_MAP.get("token"));
		paramsMap.put("uid", Constant.UID);
		paramsMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> getIntegralDetailsListMap = new HashMap<String, Object>();
		getIntegralDetailsListMap.put("request", "CJFD");
		getIntegralDetailsListMap.put("param", paramsMap);

		String getIntegralDetailsListInfo = JsonHelper
				.toJson(getIntegralDetailsListMap);

		final GetIntegralDetailsListTask getIntegralDetailsListTask = new GetIntegralDetailsListTask(
				"", context, getIntegralDetailsListInfo);

		getIntegralDetailsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				// Shows the balance field of the first entry; a null or empty list, or onFailed,
				// shows "0" instead.
				if (getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST != null
						&& getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST
								.size() != 0) {

					Map<String, String> detailsMap = getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST
							.get(0);

					String balance = detailsMap.get("balance");

					total_integral_num.setText(balance);

				} else {
					total_integral_num.setText("0");
				}

			}

			@Override
			public void onFailed() {

				total_integral_num.setText("0");

			}
		});

	}

	/**
	 * 获取积分商品数据
	 * 
	 * @param i
	 *            页码
	 * @param parent
	 *            父视图
	 * @param IsRefresh
	 *            是否刷新
	 */
	public void getIntegralGoodsList(int i, String info, ViewGroup parent,
			final boolean IsRefresh) {
		// Sends {"request":"NEWJIFEN","param":{uid,type,p,versioncode}}; info and parent go to the
		// task unchanged.
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("uid", Constant.UID);
		paramsMap.put("type", "1");// 积分商品
		paramsMap.put("p", String.valueOf(i));
		paramsMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> getGoodsListMap = new HashMap<String, Object>();
		getGoodsListMap.put("request", "NEWJIFEN");
		getGoodsListMap.put("param", paramsMap);

		String getGoodsListInfo = JsonHelper.toJson(getGoodsListMap);

		final GetIntegralGoodsListTask getGoodsListTask = new GetIntegralGoodsListTask(
				info, context, parent, getGoodsListInfo, IsRefresh);

		getGoodsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Ends the pull-refresh state on every success, including loads started by
				// scrolling.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;

				if (IsRefresh) {
					page = 1;
				}

				// Only code 1000 advances the page and keeps paging enabled; any other code shows
				// the noGoods text and stops further bottom loads.
				if (getGoodsListTask.code == 1000) {

					page++;
					has_goods = true;
					noGoods.setVisibility(View.GONE);
				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}

				// The adapter is created once, on the first success, over
				// Database.GOODS_INTEGRAL_LIST with type "5"; later loads only call
				// notifyDataSetChanged.
				if (integralGoodsAdapter == null) {

					integralGoodsAdapter = new IntegralGoodsAdapter(context,
							Database.GOODS_INTEGRAL_LIST, "5");

					listview.setAdapter(integralGoodsAdapter);

				} else {
					integralGoodsAdapter.notifyDataSetChanged();
				}

				loading_lay.setVisibility(View.GONE);

			}

			@Override
			public void onFailed() {

				// On failure it shows a toast, ends refresh and loading, and shows noGoods.
				// has_goods false blocks scroll paging until a pull refresh returns code 1000.
				Toast.makeText(
						context,
						context.getResources().getString(
								R.id.event_layout), Toast.LENGTH_SHORT).show();

				list_PullToRefreshView.onHeaderRefreshComplete();

				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);

				has_goods = false;
				start = false;
			}
		});
	}

	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Matches the ids of the three entry layouts bound in InitView. The game-points and
		// details entries need a login token and open LoginActivity without one; the goods entry
		// opens without a login check.
		switch (v.getId()) {
		case R.string.the_balance://游戏积分
			ServiceDialog.ButtonClickZoomInAnimation(game_integral_lay, 0.9f);

			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {

				Intent intent1 = new Intent(context,
						GameIntegralListActivity.class);
				startActivity(intent1);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.string.havenot_card://所有积分商品界面
			ServiceDialog.ButtonClickZoomInAnimation(shopping_integral_lay,
					0.9f);

			Intent intent2 = new Intent(context,
					IntegralCommodityActivity.class);
			startActivity(intent2);

			break;

		case R.string.product_identification://积分明细
			ServiceDialog.ButtonClickZoomInAnimation(periphery_integral_lay,
					0.9f);

			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {

				Intent intent3 = new Intent(context,
						IntegralDetailsActivity.class);
				startActivity(intent3);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}
}
