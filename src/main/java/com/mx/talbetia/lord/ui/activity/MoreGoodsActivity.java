/*
 * Shows a goods list under three tabs and fetches each tab's items from the server. The tab is
 * chosen by status: empty requests GOODL, "1" requests DGLIST, and "2" requests NEWJIFEN by page
 * number. getData starts a tab from scratch. The scroll listener loads more when the list stops at
 * its end, and pull-to-refresh reloads the current tab. The start, has_goods, page and
 * loadGeneration fields gate these requests. The callbacks read the shared Database lists to bind
 * adapters and switch between the list and the no_data panel. onCreate builds the views, and
 * onStart then loads the current tab.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.AroundStoreListTask;
import com.mx.talbetia.lord.network.task.GetIntegralGoodsListTask;
import com.mx.talbetia.lord.network.task.GetOldGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多活动商品
 */
public class MoreGoodsActivity extends BaseActivity implements
		OnClickListener {

	// 布局引入
	private RelativeLayout left_return_btn, no_data;
	/**
	 * view_loading is the list footer; loading_lay and noGoods are found inside it, so paging
	 * progress and the end-of-list text show at the bottom of the list.
	 */
	private View view_loading, view_panicbuying;
	private TextView title_name, text_no_data, the_title, noGoods, the_whole,
			the_whole_line, the_hasin, the_hasin_line, the_has_announced,
			the_has_announced_line;
	private LinearLayout loading_lay;
	private NewPullToRefreshView list_PullToRefreshView;
	private RelativeLayout the_whole_lay, the_hasin_lay, the_has_announced_lay;
	/**
	 * Shared by the empty-status tab and the "1" tab, both of which bind a DoubleGoodsAdapter;
	 * getData nulls it so a tab switch binds a fresh one.
	 */
	private DoubleGoodsAdapter adapter;
	private IntegralGoodsAdapter integralGoodsAdapter;

	/**
	 * True while a request is in flight; scroll paging and pull-to-refresh do nothing while it is
	 * set, and a current-generation callback clears it.
	 */
	private boolean start = false;
	/**
	 * Cleared after a failure or a reply code other than 1000, which stops scroll paging until a
	 * later success or getData sets it again.
	 */
	private boolean has_goods = true;
	/**
	 * Selects the request for the first load, scroll paging and refresh: empty for GOODL, "1" for
	 * DGLIST, "2" for NEWJIFEN.
	 */
	private String status = "";
	private ListView listview;
	/**
	 * Next page number for the "2" tab only; getData sets it to 1 and each code-1000 reply adds
	 * one.
	 */
	private int page = 1;
	/**
	 * getData increments this, and each request captures the value it had when sent. A callback
	 * whose captured value differs returns without touching any view or flag. For example, a "1"
	 * tab request is sent at generation 3, then the user switches tabs and the value becomes 4.
	 * When the old reply arrives, 3 != 4, so it cannot overwrite the new tab.
	 */
	private int loadGeneration = 0;

	/**
	 * Must run after setContentView, since every lookup here searches the content layout.
	 */
	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.latest_announcement);
		noGoods = (TextView) view_loading
				.findViewById(R.string.select_recharge_amount);
		view_panicbuying = findViewById(R.string.visit_the);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);

		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.image2));
		view_panicbuying.setBackgroundResource(R.color.white);

		no_data = (RelativeLayout) findViewById(R.string.add_new_address);
		text_no_data = (TextView) findViewById(com.mx.mellevex.R.id.text_no_data);
		the_whole = (TextView) findViewById(com.mx.mellevex.R.id.the_whole);
		the_hasin = (TextView) findViewById(com.mx.mellevex.R.id.the_hasin);
		the_has_announced = (TextView) findViewById(com.mx.mellevex.R.id.the_has_announced);
		the_whole_lay = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_whole_lay);
		the_hasin_lay = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_hasin_lay);
		the_has_announced_lay = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_has_announced_lay);
		the_whole_line = (TextView) findViewById(com.mx.mellevex.R.id.the_whole_line);
		the_hasin_line = (TextView) findViewById(com.mx.mellevex.R.id.the_hasin_line);
		the_has_announced_line = (TextView) findViewById(com.mx.mellevex.R.id.the_has_announced_line);

		the_whole.setText(getResources()
				.getString(R.id.change_pass_word));
		the_hasin.setText(getResources().getString(R.id.old_password));
		the_has_announced.setText(getResources().getString(
				R.id.show_password));
		text_no_data.setText(getResources().getString(R.id.radioGroupButton0));
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		the_whole.setTextColor(Database.colorvalue_default_maintone);
		the_whole_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_hasin_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_has_announced_line
				.setBackgroundColor(Database.colorvalue_default_maintone);

		// 商品列表使用Adapter
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.mellevex.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.mellevex.R.id.list_view);
		// The footer is added before any adapter is set; older platform versions require
		// addFooterView to come before setAdapter.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging fires only once scrolling stops and the last position is visible;
				// getCount includes the footer, so that position is the footer row.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (status.equals("1")) {
							if (Database.GOODS_OLD_LIST != null && has_goods
									&& !start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								// The "1" tab pages by cursor, sending the id of the last loaded
								// item with action "DOWN". If the list is empty or that id is
								// missing or empty, there is nothing to page from, so the flag and
								// footer are reset at once.
								if (Database.GOODS_OLD_LIST.size() != 0
										&& Database.GOODS_OLD_LIST.get(
												Database.GOODS_OLD_LIST.size() - 1)
												.get("id") != null
										&& !Database.GOODS_OLD_LIST.get(
												Database.GOODS_OLD_LIST.size() - 1)
												.get("id").equals("")) {
									getOldGoodsList(
											Database.GOODS_OLD_LIST.get(
													Database.GOODS_OLD_LIST
															.size() - 1).get(
													"id"), "DOWN", null, null,
											false);
								} else {
									start = false;
									loading_lay.setVisibility(View.GONE);
								}
							}
						} else if (status.equals("2")) {
							if (Database.GOODS_INTEGRAL_LIST != null
									&& has_goods && !start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								// The "2" tab pages by number and needs no cursor; page already
								// holds the next page to ask for.
								getIntegralGoodsList(page, null, null, false);
							}
						} else {
							if (Database.AROUND_STORE_GOODS_LIST != null
									&& has_goods && !start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								// The same cursor rule as the "1" tab, applied to the store goods
								// list.
								if (Database.AROUND_STORE_GOODS_LIST.size() != 0
										&& Database.AROUND_STORE_GOODS_LIST.get(
												Database.AROUND_STORE_GOODS_LIST
														.size() - 1).get("id") != null
										&& !Database.AROUND_STORE_GOODS_LIST.get(
												Database.AROUND_STORE_GOODS_LIST
														.size() - 1).get("id").equals("")) {
									getGoodsList(
											Database.AROUND_STORE_GOODS_LIST
													.get(Database.AROUND_STORE_GOODS_LIST
															.size() - 1).get(
															"id"), "DOWN",
											null, null, false);
								} else {
									start = false;
									loading_lay.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		left_return_btn.setOnClickListener(this);
		the_whole_lay.setOnClickListener(this);
		the_hasin_lay.setOnClickListener(this);
		the_has_announced_lay.setOnClickListener(this);
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// A refresh is ignored while a load is running. Unlike getData, it does
						// not bump loadGeneration or clear the lists and adapters, so an existing
						// adapter is notified rather than replaced.
						if (!start) {
							start = true;
							if (status.equals("1")) {
								getOldGoodsList("", "", "", null, true);
							} else if (status.equals("2")) {
								getIntegralGoodsList(1, "", null, true);
							} else {
								getGoodsList("", "", "", null, true);
							}
						}
					}
				});
	}

	/**
	 * Resets all three tab labels to the unselected colour, then highlights the chosen one and
	 * reloads it through getData; a value outside 0 to 2 only clears the highlight.
	 */
	private void TextViewChanged(int i) {
		// 先把所有标签恢复为未选中的灰色
		the_whole.setTextColor(-8948618);
		the_hasin.setTextColor(-8948618);
		the_has_announced.setTextColor(-8948618);
		the_whole_line.setVisibility(View.INVISIBLE);
		the_hasin_line.setVisibility(View.INVISIBLE);
		the_has_announced_line.setVisibility(View.INVISIBLE);
		switch (i) {
		case 0:
			the_whole.setTextColor(Database.colorvalue_default_maintone);
			the_whole_line.setVisibility(View.VISIBLE);
			status = "";
			getData(status);
			break;
		case 1:
			the_hasin.setTextColor(Database.colorvalue_default_maintone);
			the_hasin_line.setVisibility(View.VISIBLE);
			status = "1";
			getData(status);
			break;
		case 2:
			the_has_announced
					.setTextColor(Database.colorvalue_default_maintone);
			the_has_announced_line.setVisibility(View.VISIBLE);
			status = "2";
			getData(status);
			break;
		default:
			break;
		}
	}

	/**
	 * The single entry point for loading a tab from scratch. It clears every shared list and both
	 * adapters, so a tab switch never shows or extends another tab's data. It marks a load as in
	 * flight and resets has_goods and page so paging can begin again once it completes.
	 */
	private void getData(String status) {
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = true;
		// Incremented before the request is built, so the new request captures the new value and
		// every earlier reply becomes stale.
		loadGeneration++;
		has_goods = true;
		page = 1;
		// With the lists null, the scroll listener's null checks block paging until the new reply
		// arrives.
		Database.AROUND_STORE_GOODS_LIST = null;
		Database.GOODS_OLD_LIST = null;
		Database.GOODS_INTEGRAL_LIST = null;
		// Nulling the adapters makes the next success create an adapter on the new list and call
		// setAdapter, rather than notifying one bound to the previous tab's list.
		adapter = null;
		integralGoodsAdapter = null;
		if (status.equals("1")) {
			getOldGoodsList("", "", getResources()
					.getString(R.id.start_early_hour),
					(ViewGroup) view_panicbuying, false);
		} else if (status.equals("2")) {
			getIntegralGoodsList(page, getResources().getString(
					R.id.start_early_hour), (ViewGroup) view_panicbuying, false);
		} else {
			getGoodsList("", "",
					getResources().getString(R.id.start_early_hour),
					(ViewGroup) view_panicbuying, false);
		}
	}

	/**
	 * 请求网络 获取商品列表 (GOODL)
	 */
	public void getGoodsList(final String id, final String action,
			final String text, final ViewGroup ll, boolean bool) {
		// Sends {"request":"GOODL","param":{uid,id,action,versioncode}}; id is the paging cursor,
		// and an empty id and action ask for the first page.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("id", id);
		param.put("action", action);
		param.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("request", "GOODL");
		dataMap.put("param", param);
		String requestJson = JsonHelper.toJson(dataMap);
		final AroundStoreListTask task = new AroundStoreListTask(text, this, ll,
				requestJson, bool);
		// Captured now so the callbacks can tell whether getData has started a newer load since
		// this request was sent.
		final int gen = loadGeneration;
		task.execute(new TaskCallback() {
			@Override
			public void onFailed() {
				if (gen != loadGeneration) {
					return;
				}
				Toast.makeText(
						MoreGoodsActivity.this,
						MoreGoodsActivity.this.getResources().getString(
								R.id.event_layout), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// A failed "DOWN" page keeps the already shown list visible; a failed first load
				// or refresh shows the no_data panel instead.
				if (action.equals("DOWN")) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				} else {
				no_data.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}

			@Override
			public void onSucceed() {
				if (gen != loadGeneration) {
					return;
				}
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Code 1000 counts as success; the size of the shared list then decides between
				// the no_data panel and the list.
				if (task.code == 1000) {
					if (Database.AROUND_STORE_GOODS_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// A non-null adapter already wraps this list from an earlier page of the same
					// tab, so notifying it is enough.
					if (adapter == null) {
						adapter = new DoubleGoodsAdapter(
								MoreGoodsActivity.this,
								Database.AROUND_STORE_GOODS_LIST);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any other code is handled like a failure for visibility, and has_goods is
					// cleared so no further pages are requested.
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

		});

	}

	/**
	 * 请求网络 获取积分商品列表 (NEWJIFEN)，按页加载
	 */
	public void getIntegralGoodsList(final int p, final String text,
			final ViewGroup ll, final boolean isrefresh) {
		// Sends NEWJIFEN with type "1" and p as the page number; p > 1 marks a paging request in
		// both callbacks.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("type", "1");
		param.put("p", String.valueOf(p));
		param.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("request", "NEWJIFEN");
		dataMap.put("param", param);
		String requestJson = JsonHelper.toJson(dataMap);
		final GetIntegralGoodsListTask task = new GetIntegralGoodsListTask(text,
				this, ll, requestJson, isrefresh);
		final int gen = loadGeneration;
		task.execute(new TaskCallback() {
			@Override
			public void onFailed() {
				if (gen != loadGeneration) {
					return;
				}
				Toast.makeText(
						MoreGoodsActivity.this,
						MoreGoodsActivity.this.getResources().getString(
								R.id.event_layout), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Past page 1, items are already shown, so the list stays visible instead of
				// switching to no_data.
				if (p > 1) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				} else {
				no_data.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}

			@Override
			public void onSucceed() {
				if (gen != loadGeneration) {
					return;
				}
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// A refresh asks for page 1 but page may already be higher; resetting it first
				// makes the increment below give 2. Example: after getData, page is 1; success
				// makes it 2, the next scroll asks for page 2, and that success makes it 3.
				if (isrefresh) {
					page = 1;
				}
				if (task.code == 1000) {
					page += 1;
					if (Database.GOODS_INTEGRAL_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// Created once per getData with the "5" argument and bound to the shared
					// integral list; later pages only notify it.
					if (integralGoodsAdapter == null) {
						integralGoodsAdapter = new IntegralGoodsAdapter(
								MoreGoodsActivity.this,
								Database.GOODS_INTEGRAL_LIST, "5");
						listview.setAdapter(integralGoodsAdapter);
					} else {
						integralGoodsAdapter.notifyDataSetChanged();
					}
				} else {
					if (p > 1) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

		});

	}

	/**
	 * 请求网络 获取往期商品列表 (DGLIST)
	 */
	public void getOldGoodsList(final String id, final String action,
			final String text, final ViewGroup ll, boolean bool) {
		// Same request shape and callback logic as getGoodsList, but it sends DGLIST and reads
		// GOODS_OLD_LIST.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("id", id);
		param.put("action", action);
		param.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("request", "DGLIST");
		dataMap.put("param", param);
		String requestJson = JsonHelper.toJson(dataMap);
		final GetOldGoodsListTask task = new GetOldGoodsListTask(text, this,
				ll, requestJson, bool);
		final int gen = loadGeneration;
		task.execute(new TaskCallback() {
			@Override
			public void onFailed() {
				if (gen != loadGeneration) {
					return;
				}
				Toast.makeText(
						MoreGoodsActivity.this,
						MoreGoodsActivity.this.getResources().getString(
								R.id.event_layout), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if (action.equals("DOWN")) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				} else {
				no_data.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}

			@Override
			public void onSucceed() {
				if (gen != loadGeneration) {
					return;
				}
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (task.code == 1000) {
					if (Database.GOODS_OLD_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// Shares the adapter field with the store tab; getData nulls it on every tab
					// switch, so it never wraps the other tab's list here.
					if (adapter == null) {
						adapter = new DoubleGoodsAdapter(
								MoreGoodsActivity.this,
								Database.GOODS_OLD_LIST);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case com.mx.mellevex.R.id.the_whole_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_whole_lay, 0.95f);
			TextViewChanged(0);
			break;
		case com.mx.mellevex.R.id.the_hasin_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_hasin_lay, 0.95f);
			TextViewChanged(1);
			break;
		case com.mx.mellevex.R.id.the_has_announced_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_has_announced_lay,
					0.95f);
			TextViewChanged(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.records_list_layout);
		// The lists are cleared before the views are built, so nothing loaded on another screen is
		// paged from or shown here.
		Database.AROUND_STORE_GOODS_LIST = null;
		Database.GOODS_OLD_LIST = null;
		Database.GOODS_INTEGRAL_LIST = null;
		// No request is sent here; the first load happens in onStart.
		InitView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the current tab every time the screen becomes visible, keeping the selected
		// status but discarding earlier pages.
		getData(status);
	}

}
