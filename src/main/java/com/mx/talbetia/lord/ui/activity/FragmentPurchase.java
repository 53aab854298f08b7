/*
 * Shows VIP purchase goods either in a ListView or in a GridView, each inside its own
 * pull-to-refresh container, switched by a button in the title bar. Both views share one
 * SingleDoubleGoodsAdapter over Database.GOODS_VIP_LIST, which GetVipGoodsListTask fills for
 * PEOBUY requests. Paging is keyed by the last item's id: a bottom scroll sends that id with
 * action "DOWN", while the first load and pull-refresh send an empty id and action. start blocks
 * overlapping requests, and has_goods stops paging after a non-1000 or failed response.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.SingleDoubleGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetVipGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;

/**
 * 首页抢购展示界面
 */
public class FragmentPurchase extends Fragment implements View.OnClickListener {

	/**
	 * Root layout returned by onCreateView; the first load also passes it to the task as the
	 * parent view.
	 */
	private View view_purchase;
	/**
	 * Footer with loading_lay and the noGoods text; it is attached only to the ListView, so in
	 * grid mode neither is shown.
	 */
	private View view_loading_more;

	private Context context;

	private LinearLayout loading_lay;// 加载view
	private NewPullToRefreshView list_PullToRefreshView;// 下拉/上滑 上拉加载 View
	/**
	 * Refresh container around mGridView; onClick shows it or the list container, never both.
	 */
	private NewPullToRefreshView mGrid_PullToRefreshView;// 下拉/上滑 上拉加载 View

	private ListView purchase_listview;

	private GridView mGridView;

	/**
	 * One adapter set on both the ListView and the GridView; it is created on the first code 1000
	 * response.
	 */
	private SingleDoubleGoodsAdapter SDGoodsAdapter;

	private TextView noGoods;

	/**
	 * True from the moment a request is issued until either callback runs.
	 */
	private boolean start = false;
	private boolean has_goods = true;
	/**
	 * False while the ListView container is shown, true while the grid container is shown.
	 */
	private boolean single_double = false;

	/** 替换标题 */
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private RelativeLayout right_single_double_row;
	private ImageView single_double_row;

	/**
	 * Builds the fragment with the given index stored under the "index" argument key.
	 */
	public static FragmentPurchase newInstance(int index) {
		FragmentPurchase f = new FragmentPurchase();
		Bundle b = new Bundle();
		b.putInt("index", index);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Clears the shared list and the adapter so the first successful load of a new view
		// creates a fresh adapter for the new ListView and GridView.
		Database.GOODS_VIP_LIST = null;
		SDGoodsAdapter = null;

		view_purchase = inflater.inflate(R.layout.home_purchase_lay, null);

		view_loading_more = inflater.inflate(R.layout.loading_lay, null);

		// Must run first: the load callbacks and the refresh listeners below use the fields it
		// binds.
		InitVipGoodsPager();

		// First load sends an empty id and action and passes the root as the parent, with
		// IsRefresh false.
		getVipGoodsList("", Constant.UID, "",
				getResources().getString(R.id.start_early_hour),
				(ViewGroup) view_purchase, false);

		// Both containers get the same handler, so pulling whichever one is visible reloads from
		// the start with an empty id.
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {

						if (!start) {
							start = true;
							getVipGoodsList("", Constant.UID, "", "", null,
									true);
						}
					}
				});

		mGrid_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {

						if (!start) {
							start = true;
							getVipGoodsList("", Constant.UID, "", "", null,
									true);
						}
					}
				});

		right_single_double_row.setOnClickListener(this);

		return view_purchase;
	}

	/** 初始化VIP商品页面  */
	private void InitVipGoodsPager() {
		// Binds the footer, title-bar and content views, hides the return button and the_title,
		// and shows title_name and the layout toggle.
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(R.string.latest_announcement);

		noGoods = (TextView) view_loading_more
				.findViewById(R.string.select_recharge_amount);

		left_return_btn = (RelativeLayout) view_purchase
				.findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);

		left_return_btn.setVisibility(View.GONE);

		the_title = (TextView) view_purchase
				.findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.GONE);

		title_name = (TextView) view_purchase
				.findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.preview_view));

		right_single_double_row = (RelativeLayout) view_purchase
				.findViewById(com.mx.mellevex.R.id.right_single_double_row);
		right_single_double_row.setVisibility(View.VISIBLE);
		single_double_row = (ImageView) view_purchase
				.findViewById(com.mx.mellevex.R.id.single_double_row);

		view_purchase.setBackgroundColor(Database.colorvalue_background_main);

		// Starts with the qmg_qh_2 icon, the one onClick sets when switching back to the list.
		ServiceDialog.setSDCardBitmap(single_double_row, "qmg_qh_2.png",
				ImageView.ScaleType.FIT_CENTER, context);

		list_PullToRefreshView = (NewPullToRefreshView) view_purchase
				.findViewById(R.string.contact_phone_number);
		purchase_listview = (ListView) view_purchase
				.findViewById(R.string.mobile_phone);
		mGrid_PullToRefreshView = (NewPullToRefreshView) view_purchase
				.findViewById(R.string.choose_contact_address);
		mGridView = (GridView) view_purchase
				.findViewById(R.string.detailed_address);

		// Because of the footer, the ListView's last position is the footer row, not the last
		// goods item.
		purchase_listview.addFooterView(view_loading_more);

		purchase_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {

					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

						// Pages only when idle at the last position, the list is non-empty, more
						// goods remain, nothing is running, and the last item has a non-empty id.
						// For example, if that id is "57", the request sends id "57" with action
						// "DOWN".
						if (Database.GOODS_VIP_LIST != null && has_goods
								&& !start
								&& Database.GOODS_VIP_LIST.size() != 0
								&& Database.GOODS_VIP_LIST
										.get(Database.GOODS_VIP_LIST.size() - 1)
										.get("id") != null
								&& !Database.GOODS_VIP_LIST
										.get(Database.GOODS_VIP_LIST.size() - 1)
										.get("id").equals("")) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);

							getVipGoodsList(
									Database.GOODS_VIP_LIST.get(
											Database.GOODS_VIP_LIST.size() - 1)
											.get("id"), Constant.UID, "DOWN",
									null, null, false);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The grid has no footer, so its last position is the last goods item itself; the paging
		// rule is otherwise the same as for the list.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {

					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

						if (Database.GOODS_VIP_LIST != null && has_goods
								&& !start
								&& Database.GOODS_VIP_LIST.size() != 0
								&& Database.GOODS_VIP_LIST
										.get(Database.GOODS_VIP_LIST.size() - 1)
										.get("id") != null
								&& !Database.GOODS_VIP_LIST
										.get(Database.GOODS_VIP_LIST.size() - 1)
										.get("id").equals("")) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);

							getVipGoodsList(
									Database.GOODS_VIP_LIST.get(
											Database.GOODS_VIP_LIST.size() - 1)
											.get("id"), Constant.UID, "DOWN",
									null, null, false);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Runs before onCreateView, so the context is set when InitVipGoodsPager loads the toggle
		// icon.
		context = getActivity();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * 获取抢购信息
	 */
	public void getVipGoodsList(String tid, String uid, String act,
			String info, ViewGroup parent, boolean IsRefresh) {
		// Sends {"request":"PEOBUY","param":{id,uid,action,versioncode}}; info, parent and
		// IsRefresh go to the task unchanged.
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("id", tid);
		paramsMap.put("uid", uid);
		paramsMap.put("action", act);
		paramsMap.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("request", "PEOBUY");
		requestMap.put("param", paramsMap);

		String requestJson = JsonHelper
				.toJson(requestMap);

		final GetVipGoodsListTask getVipListTask = new GetVipGoodsListTask(
				info, context, parent, requestJson, IsRefresh);

		getVipListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Both containers are completed because the handler cannot tell which one started
				// the refresh.
				list_PullToRefreshView.onHeaderRefreshComplete();
				mGrid_PullToRefreshView.onHeaderRefreshComplete();

				start = false;

				// Only code 1000 creates or refreshes the adapter. Until a first code 1000
				// arrives, neither view has an adapter.
				if (getVipListTask.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);

					if (SDGoodsAdapter == null) {

						// The same adapter instance on both views means a single
						// notifyDataSetChanged updates the list and the grid together.
						SDGoodsAdapter = new SingleDoubleGoodsAdapter(context,
								Database.GOODS_VIP_LIST);

						purchase_listview.setAdapter(SDGoodsAdapter);

						mGridView.setAdapter(SDGoodsAdapter);

					} else {
						SDGoodsAdapter.notifyDataSetChanged();
					}

				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}

				loading_lay.setVisibility(View.GONE);

			}

			@Override
			public void onFailed() {
				// On failure it shows a toast, ends both refresh states and the footer loader, and
				// blocks paging until a later load returns code 1000.
				Toast.makeText(
						context,
						context.getResources().getString(
								R.id.event_layout), Toast.LENGTH_SHORT).show();

				list_PullToRefreshView.onHeaderRefreshComplete();
				mGrid_PullToRefreshView.onHeaderRefreshComplete();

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
		switch (v.getId()) {
		// Each tap flips single_double and the icon. Show type and container visibility change
		// only once an adapter exists: the first tap sets type 2 and shows the grid, and the next
		// sets type 1 and shows the list.
		case com.mx.mellevex.R.id.right_single_double_row:// 切换单双行
			ServiceDialog
					.ButtonClickZoomInAnimation(right_single_double_row, 0.85f);

			if (!single_double) {
				single_double = true;

				if (ServiceDialog.setSDCardBitmap(single_double_row,
						"qmg_qh_1.png", ImageView.ScaleType.FIT_CENTER, context)) {
					single_double_row
							.setImageResource(R.drawable.qmg_qh_1);
				}

				if (SDGoodsAdapter != null) {
					SDGoodsAdapter.setShowType(2);

					list_PullToRefreshView.setVisibility(View.GONE);
					mGrid_PullToRefreshView.setVisibility(View.VISIBLE);
				}

			} else {
				single_double = false;

				if (ServiceDialog.setSDCardBitmap(single_double_row,
						"qmg_qh_2.png", ImageView.ScaleType.FIT_CENTER, context)) {
					single_double_row
							.setImageResource(R.drawable.qmg_qh_2);
				}

				if (SDGoodsAdapter != null) {
					SDGoodsAdapter.setShowType(1);

					list_PullToRefreshView.setVisibility(View.VISIBLE);
					mGrid_PullToRefreshView.setVisibility(View.GONE);
				}
			}

			// Redraws so the adapter's rows follow the show type just set.
			if (SDGoodsAdapter != null) {
				SDGoodsAdapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}
	}
}
