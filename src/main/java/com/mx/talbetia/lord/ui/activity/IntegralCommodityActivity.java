/*
 * Shows a paged list from the shared Database.GOODS_INTEGRAL_GIVE_LIST, loaded through
 * GetIntegralGiveListTask with a NEWJIFEN request of type "2" and a page number. onStart loads the
 * page held in page behind a dialog, scrolling to the bottom loads that page, and a pull-down
 * refresh loads page 1. The start flag lets only one request run at a time. page moves forward
 * only on a 1000 response, and has_goods stops paging after a non-1000 or failed one.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralGiveListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Map;

public class IntegralCommodityActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout no_data;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private NewPullToRefreshView list_PullToRefreshView;
	private View view_panicbuying;
	private ListView listview;
	private LinearLayout loading_lay;
	private View view_loading;
	private TextView noGoods;
	private DoubleGoodsAdapter adapter;
	private boolean start = false;
	private boolean has_goods = true;
	/**
	 * Next page to ask for. It starts at 1, is set back to 1 by a header refresh, and goes up
	 * after each 1000 response. For example, onStart loads 1 and page becomes 2, a scroll loads 2
	 * and page becomes 3, and a refresh loads 1 and page becomes 2 again.
	 */
	private int page = 1;

	@SuppressLint("InflateParams")
	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.latest_announcement);
		noGoods = (TextView) view_loading
				.findViewById(R.string.select_recharge_amount);
		view_panicbuying = findViewById(com.mx.mellevex.R.id.public_list);
		no_data = (RelativeLayout) findViewById(R.string.add_new_address);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(R.id.detail_layout));
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.mellevex.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.mellevex.R.id.list_view);
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the list rests at its last row
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& Database.GOODS_INTEGRAL_GIVE_LIST != null
						&& has_goods && start == false) {
					start = true;
					loading_lay.setVisibility(View.VISIBLE);
					// A null dialog message and view group mean no blocking dialog while paging.
					getIntegralGoodsList(page, null, null, false);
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
						if (start == false) {
							start = true;
							// Always asks for page 1, whatever page holds; page is set back once
							// the response arrives.
							getIntegralGoodsList(1, "", null, true);
						}
					}
				});
		left_return_btn.setOnClickListener(this);
	}

	/**
	 * Puts uid, type "2", p and versioncode under "param", next to request "NEWJIFEN", turns the
	 * map into JSON, and runs GetIntegralGiveListTask.
	 */
	public void getIntegralGoodsList(final int p, String DialogMsg,
			ViewGroup viewGroup, final boolean isHeaderRefresh) {
		Map<String, String> mapdata = new HashMap<String, String>();
		mapdata.put("uid", Constant.UID);
		mapdata.put("type", "2");
		mapdata.put("p", String.valueOf(p));
		mapdata.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "NEWJIFEN");
		map.put("param", mapdata);
		String jsonString = JsonHelper.toJson(map);
		final GetIntegralGiveListTask getGoodsListTask = new GetIntegralGiveListTask(
				DialogMsg, this, viewGroup, jsonString, isHeaderRefresh);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (isHeaderRefresh) {
					// Set back before the code check so that a 1000 refresh leaves page at 2.
					page = 1;
				}
				if (getGoodsListTask.code == 1000) {
					page++;
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					if(Database.GOODS_INTEGRAL_GIVE_LIST.size()==0){
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
				} else {
					// A non-1000 reply past page 1 keeps the loaded rows and shows the footer
					// text. On page 1 the empty view replaces the list.
					if(p>1){
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// This runs for either response code, so the adapter is bound to whatever list the
				// shared field holds at that point.
				if (adapter == null) {
					adapter = new DoubleGoodsAdapter(
							IntegralCommodityActivity.this,
							Database.GOODS_INTEGRAL_GIVE_LIST);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				Toast.makeText(
						IntegralCommodityActivity.this,
						IntegralCommodityActivity.this.getResources()
								.getString(R.id.event_layout),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// A failure on the first page swaps the list for the empty view; later pages keep
				// the rows already loaded.
				if(p<=1){
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				has_goods = false;
				start = false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout);
		// Clearing the shared list keeps scroll paging off until the first response arrives.
		Database.GOODS_INTEGRAL_GIVE_LIST = null;
		InitView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// page is not set back here, so a later onStart asks for the next page. After two 1000
		// loads, for example, it asks for page 3.
		getIntegralGoodsList(page, getResources().getString(
				R.id.start_early_hour), (ViewGroup) view_panicbuying, false);
	}
}
