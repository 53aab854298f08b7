/*
 * Shows a paged list of records filtered by one of three tabs, loaded through GetIRListTask with
 * an ORDERLIST request and shown from the shared Database.IR_GOODS_LIST. A tab tap goes through
 * TextViewChanged to getData, which clears the list and adapter and asks for the first page.
 * Scrolling to the bottom asks for the rows after the last row's id with action "DOWN", and a
 * pull-down refresh asks for the first page again. The start flag lets only one request run at a
 * time, and reload holds back a tab change until it ends. Handler messages with what 1 open a
 * dialog that starts VideoNewActivity or SelectorActivity with cid, bid and token.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.PBuyingListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.photoselector.activity.SelectorActivity;
import com.mx.talbetia.sdk.videorecord.VideoNewActivity;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Map;

public class IndianaRecordsListActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView the_title, title_name;
	private RelativeLayout left_return_btn, no_data, the_whole_lay,
			the_hasin_lay, the_has_announced_lay;
	private TextView the_whole, the_hasin, the_has_announced;
	private TextView the_whole_line, the_hasin_line, the_has_announced_line;
	private NewPullToRefreshView list_PullToRefreshView;
	private View view_panicbuying;
	private ListView listview;
	private LinearLayout loading_lay;
	private View view_loading;
	private TextView noGoods;
	private PBuyingListAdapter PBLAdapter;
	/**
	 * True while a request is in flight; scroll paging, pull refresh and getData all check it, and
	 * both task callbacks clear it.
	 */
	private boolean start = false;
	/**
	 * Set when a tab reload is asked for while a request is in flight; the reload runs once that
	 * request completes.
	 */
	private boolean reload = false;
	/**
	 * Cleared after a non-1000 or failed response so scroll paging stops; set again by getData or
	 * the next 1000 response.
	 */
	private boolean has_goods = true;
	/**
	 * Filter of the current tab: "", "1" or "2". It is sent with every request and reused by the
	 * deferred reload in the callbacks.
	 */
	private String status = "";
	/**
	 * Stays null when USER_MAP has no non-empty token; that null is then put into the request map
	 * as is.
	 */
	private String token;

	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.latest_announcement);
		noGoods = (TextView) view_loading
				.findViewById(R.string.select_recharge_amount);
		view_panicbuying = findViewById(R.string.visit_the);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.image3));
		no_data = (RelativeLayout) findViewById(R.string.add_new_address);
		the_whole = (TextView) findViewById(com.mx.mellevex.R.id.the_whole);
		the_hasin = (TextView) findViewById(com.mx.mellevex.R.id.the_hasin);
		the_has_announced = (TextView) findViewById(com.mx.mellevex.R.id.the_has_announced);
		the_whole_lay = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_whole_lay);
		the_hasin_lay = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_hasin_lay);
		the_has_announced_lay = (RelativeLayout) findViewById(com.mx.mellevex.R.id.the_has_announced_lay);
		the_whole_line = (TextView) findViewById(com.mx.mellevex.R.id.the_whole_line);
		the_hasin_line = (TextView) findViewById(com.mx.mellevex.R.id.the_hasin_line);
		the_has_announced_line = (TextView) findViewById(com.mx.mellevex.R.id.the_has_announced_line);

		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		the_whole.setTextColor(Database.colorvalue_default_maintone);
		the_whole_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_hasin_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_has_announced_line
				.setBackgroundColor(Database.colorvalue_default_maintone);

		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.mellevex.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.mellevex.R.id.list_view);
		// The loading footer holds loading_lay and noGoods, so the paging spinner and the
		// end-of-list text show below the last row.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the list rests at its last row
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& Database.IR_GOODS_LIST != null && has_goods
						&& start == false && Database.IR_GOODS_LIST.size() != 0
						&& Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST
								.size() - 1).get("id") != null
						&& !Database.IR_GOODS_LIST
								.get(Database.IR_GOODS_LIST.size() - 1)
								.get("id").equals("")) {
					// Set before the request starts so a second idle event at the bottom cannot
					// send the same page twice.
					start = true;
					loading_lay.setVisibility(View.VISIBLE);
					// The last row's id is the paging cursor; a null dialog message and view group
					// mean no blocking dialog while paging. If the last row's id is null or "",
					// the condition above fails and paging never starts.
					getGoodsList(Database.IR_GOODS_LIST
							.get(Database.IR_GOODS_LIST.size() - 1).get("id")
							.toString(), Constant.UID, token, status, "DOWN",
							null, null, false);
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
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Asks for the first page of the current status but keeps the list and
						// adapter, so on success the existing adapter is only notified.
						if (start == false) {
							start = true;
							getGoodsList("", Constant.UID, token, status, "",
									"", null, true);
						}
					}
				});
	}

	/**
	 * All three tabs go grey (0xff777476) with hidden underlines before the chosen one is
	 * highlighted. A position outside 0 to 2 leaves all grey and sends no request.
	 */
	private void TextViewChanged(int position) {
		the_whole.setTextColor(0xff777476);
		the_hasin.setTextColor(0xff777476);
		the_has_announced.setTextColor(0xff777476);
		the_whole_line.setVisibility(View.INVISIBLE);
		the_hasin_line.setVisibility(View.INVISIBLE);
		the_has_announced_line.setVisibility(View.INVISIBLE);
		switch (position) {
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
		}
	}

	/**
	 * When a request is running, only reload is set, and the callback calls getData(status) once
	 * it finishes. So the last tab tapped wins: tap tab 1 and then tab 2 while a page loads, and
	 * status is "2", and one fresh request for "2" follows.
	 */
	private void getData(String sta) {
		if (start) {
			reload = true;
			return;
		}
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = true;
		has_goods = true;
		// Clearing the shared list and adapter makes the next 1000 response build a new adapter,
		// and it blocks scroll paging until that response.
		Database.IR_GOODS_LIST = null;
		PBLAdapter = null;
		getGoodsList("", Constant.UID, token, sta, "",
				getResources().getString(R.id.start_early_hour),
				(ViewGroup) view_panicbuying, false);
	}

	/**
	 * Puts id, uid, token, status, action and versioncode under "param", next to request
	 * "ORDERLIST", turns the map into JSON with JsonHelper, and runs GetIRListTask. The callbacks
	 * below update the views on the outcome.
	 */
	public void getGoodsList(String tid, String uid, String token,
			String statusId, String action, String DialogMsg,
			ViewGroup viewGroup, final boolean isHeaderRefresh) {
		Map<String, String> mapdata = new HashMap<String, String>();
		mapdata.put("id", tid);// 活动id
		mapdata.put("uid", uid);// 用户id
		mapdata.put("token", token);
		mapdata.put("status", statusId);
		mapdata.put("action", action);
		mapdata.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ORDERLIST");
		map.put("param", mapdata);
		String jsonString = JsonHelper.toJson(map);
		final GetIRListTask getIRListTask = new GetIRListTask(DialogMsg, this,
				viewGroup, jsonString, isHeaderRefresh);
		getIRListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Cleared before the reload check because getData returns early while start is
				// true.
				start = false;
				// A pending tab change drops this response: nothing is shown, and getData sends
				// the request for the new status.
				if (reload) {
					reload = false;
					getData(status);
					return;
				}
				// With code 1000 the list shows if it has rows and no_data shows if it is empty.
				// Paging is allowed again.
				if (getIRListTask.code == 1000) {
					if (Database.IR_GOODS_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// After getData the adapter is null, so a new one is bound to the current list
					// and given the handler for row actions. After a page or refresh it is only
					// notified.
					if (PBLAdapter == null) {
						PBLAdapter = new PBuyingListAdapter(
								IndianaRecordsListActivity.this, Database.IR_GOODS_LIST,handler);
						listview.setAdapter(PBLAdapter);
					} else {
						PBLAdapter.notifyDataSetChanged();
					}
				} else {
					// For a "DOWN" page the rows already loaded stay visible with the footer text.
					// For a first page or refresh the empty view replaces the list.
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

			@Override
			public void onFailed() {
				// The views then change just as for a non-1000 response, and only after that are
				// start and any pending reload dealt with.
				Toast.makeText(
						IndianaRecordsListActivity.this,
						IndianaRecordsListActivity.this.getResources()
								.getString(R.id.event_layout),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// As for a non-1000 response, the rows already shown stay while paging.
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
				// A pending reload runs here after the views are updated, unlike onSucceed, which
				// returns before touching them.
				start = false;
				if (reload) {
					reload = false;
					getData(status);
				}
			}
		});
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Bundle bundle = msg.getData();
				final String cid = bundle.getString("cid");
				final String bid = bundle.getString("bid");
				// The token from the message shadows the field and is what gets forwarded.
				final String token = bundle.getString("token");
				// The negative button opens VideoNewActivity and the positive one opens
				// SelectorActivity, each with the same cid, bid and token extras.
				new AlertDialog.Builder(IndianaRecordsListActivity.this)
						.setTitle(
								IndianaRecordsListActivity.this.getResources()
										.getString(R.id.qcontent) + "...")
						.setNegativeButton(
								IndianaRecordsListActivity.this.getResources()
										.getString(R.id.the_gold_lay),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										Intent intent = new Intent(
												IndianaRecordsListActivity.this,
												VideoNewActivity.class);
										intent.putExtra("cid", cid);
										intent.putExtra("bid", bid);
										intent.putExtra("token", token);
										startActivity(intent);
									}
								})
						.setPositiveButton(
								IndianaRecordsListActivity.this.getResources()
										.getString(R.id.positiveButton),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										Intent intent = new Intent(
												IndianaRecordsListActivity.this,
												SelectorActivity.class);
										intent.putExtra("cid", cid);
										intent.putExtra("bid", bid);
										intent.putExtra("token", token);
										startActivity(intent);
									}
								}).show();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		// The back button zooms at 0.75 and finishes. Each tab zooms at 0.95 and switches the
		// filter.
		switch (view.getId()) {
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
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout);
		// The token is taken only when USER_MAP holds a non-empty one.
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			token = Database.USER_MAP.get("token");
		}
		// Clears rows left from an earlier screen so paging cannot start from them before the
		// first load.
		Database.IR_GOODS_LIST = null;
		InitView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from the video or selector screen reloads the
		// current tab from its first page, or defers that if a request is still running.
		getData(status);
	}
}
