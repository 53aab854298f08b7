/*
 * Shows a paged list of game rounds for the id passed in the Intent, with three tabs that pick the
 * request type "1", "2" or "3". A tab switch, onStart, pull-to-refresh or scrolling to the footer
 * calls getGoodsList, which posts a GAMEROUND JSON request through GetGameRoundListTask. Its
 * callbacks update the shared Database.GameRound_LIST view, the paging state and the empty prompt.
 * The start flag allows one request at a time, and reload queues a tab change that arrives
 * meanwhile. A Handler tick raises time once a second and redraws rows, so each row's countdown is
 * its server value minus time.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGameRoundListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for clicks on the back button and the three tab layouts; the round rows have their own
 * listeners inside the adapter.
 */
public class GameRoundListActivity extends BaseActivity implements View.OnClickListener {
	private NewPullToRefreshView list_PullToRefreshView; // 刷新View
	private ListView listview; // 列表
	private LinearLayout loading_lay; // 上拉加载布局
	private View view_loading; // 加载布局
	private TextView noGoods; // 没有商品
	private GameRoundAdapter adapter; // 适配器
	private View view_panicbuying; // 排队页面
	private RelativeLayout left_return_btn; // 头部返回按钮
	private TextView the_title; // 头部标题
	private RelativeLayout no_data; // 无数据提示
	private TextView text_no_data;
	private RelativeLayout the_whole_lay , the_hasin_lay , the_has_announced_lay;
	private TextView the_whole , the_hasin , the_has_announced ;
	private TextView the_whole_line , the_hasin_line , the_has_announced_line;
	private String id, title; // ID 标题
	/**
	 * True while a request is in flight. The scroll, refresh and getData paths check it before
	 * sending, and both task callbacks clear it.
	 */
	private boolean start = false;
	/**
	 * Set when a tab reload is asked for while a request is in flight; the reload runs once that
	 * request completes.
	 */
	private boolean reload = false;
	/**
	 * Cleared when a first page fails or a page returns a code other than 1000; while false,
	 * scrolling to the footer loads nothing more.
	 */
	private boolean has_goods = true; // 是否加载更多
	/**
	 * The current tab's request type. It is also read by the adapter at draw time to choose which
	 * row controls show.
	 */
	private String type = "1";
	/**
	 * The next page to request. It is reset to 1 by getData and by a successful refresh, and
	 * raised by one after each code-1000 response.
	 */
	private int page = 1; // 页数
	/**
	 * Set in onDestroy so the next Handler tick does not post another one, which ends the
	 * once-a-second loop.
	 */
	private boolean stopThread = false;
	/**
	 * Seconds ticked since the last reset. getData and pull-to-refresh zero it, and it is
	 * subtracted from each row's remaining time.
	 */
	private long time = 0;
	/**
	 * Set by onStart so that the first successful load, which builds a fresh adapter, starts the
	 * tick loop; both callbacks clear it afterwards.
	 */
	private boolean starttime = false;
	/**
	 * Finds the header, tab, empty-prompt and list views and applies the theme colours from
	 * Database. It also wires the scroll, refresh and click listeners. It must run after
	 * setContentView and before the first getData, because getData and the callbacks use these
	 * fields.
	 */
	@SuppressLint("InflateParams")
	private void InitView() {
		view_loading = this.getLayoutInflater()
				.inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.latest_announcement); // 上啦加载更多
		noGoods = (TextView) view_loading.findViewById(R.string.select_recharge_amount);
		view_panicbuying = this.findViewById(R.string.visit_the); // 秒杀排队view
		left_return_btn = (RelativeLayout) this
				.findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);

		the_title = (TextView) this.findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		// title may still be null here if the Intent had no non-empty "title" extra.
		the_title.setText(title);
		
		
		no_data = (RelativeLayout) this.findViewById(R.string.add_new_address); // 无数据提示
		text_no_data = (TextView) this
				.findViewById(com.mx.mellevex.R.id.text_no_data);

		the_whole = (TextView) this.findViewById(com.mx.mellevex.R.id.the_whole);
		the_hasin = (TextView) this.findViewById(com.mx.mellevex.R.id.the_hasin);
		the_has_announced = (TextView) this.findViewById(com.mx.mellevex.R.id.the_has_announced);
		the_whole_lay = (RelativeLayout) this.findViewById(com.mx.mellevex.R.id.the_whole_lay);
		the_hasin_lay = (RelativeLayout) this.findViewById(com.mx.mellevex.R.id.the_hasin_lay);
		the_has_announced_lay = (RelativeLayout) this.findViewById(com.mx.mellevex.R.id.the_has_announced_lay);
		
		the_whole_line = (TextView)this.findViewById(com.mx.mellevex.R.id.the_whole_line);
		the_hasin_line = (TextView)this.findViewById(com.mx.mellevex.R.id.the_hasin_line);
		the_has_announced_line = (TextView)this.findViewById(com.mx.mellevex.R.id.the_has_announced_line);
		
		the_whole.setText(getResources().getString(R.id.foldername));
		the_hasin.setText(getResources().getString(R.id.my_shake_records));
		the_has_announced.setText(getResources().getString(R.id.mall_address_lay));
		text_no_data.setText(getResources().getString(R.id.actionbarLayoutId));

		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main); // 秒杀页面背景颜色
		the_whole.setTextColor(Database.colorvalue_default_maintone); 
		the_whole_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_hasin_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_has_announced_line.setBackgroundColor(Database.colorvalue_default_maintone);
		
		list_PullToRefreshView = (NewPullToRefreshView) this
				.findViewById(com.mx.mellevex.R.id.refresh_view);
		listview = (ListView) this.findViewById(com.mx.mellevex.R.id.list_view);
		// The loading view sits as the list footer, so getCount includes it, and the last visible
		// position equals getCount()-1 exactly when the footer is on screen.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// When scrolling stops with the footer visible, this loads the next page. It
					// only does so if a first page has set the shared list, more pages are
					// expected and no request is running.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (Database.GameRound_LIST != null && has_goods
								&& !start) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getGoodsList(type, page, null, null, false);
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
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						if (!start) {
							start = true;
							time = 0;
							getGoodsList(type, 1, "", null, true);
						}
					}
				});
	}

	/*
	 * 修改TextView
	 */
	private void TextViewChanged(int position) {
		// Every tab is first reset to grey text with a hidden underline, then the chosen one is
		// highlighted. This way exactly one tab looks selected after any click.
		the_whole.setTextColor(0xff777476); 
		the_hasin.setTextColor(0xff777476); 
		the_has_announced.setTextColor(0xff777476); 
		the_whole_line.setVisibility(View.INVISIBLE);
		the_hasin_line.setVisibility(View.INVISIBLE);
		the_has_announced_line.setVisibility(View.INVISIBLE);
		// Positions 0, 1 and 2 map to types "1", "2" and "3"; any other position changes nothing
		// and sends no request.
		switch (position) {
		case 0:
			the_whole.setTextColor(Database.colorvalue_default_maintone);
			the_whole_line.setVisibility(View.VISIBLE);
			type = "1";
			getData(type);
			break;
		case 1:
			the_hasin.setTextColor(Database.colorvalue_default_maintone);
			the_hasin_line.setVisibility(View.VISIBLE);
			type = "2";
			getData(type);
			break;
		case 2:
			the_has_announced.setTextColor(Database.colorvalue_default_maintone);
			the_has_announced_line.setVisibility(View.VISIBLE);
			type = "3";
			getData(type);
			break;
		default:
			break;
		}
	}
	
	private void getData(String type){
		// If a request is running, the tab change is only remembered. Whichever callback ends that
		// request then calls getData again with the field type, so the latest tab wins.
		if (start) {
			reload = true;
			return;
		}
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = true;
		has_goods = true;
		// Clearing the shared list and the adapter makes the next code-1000 success build a fresh
		// adapter instead of adding to the old tab's rows.
		Database.GameRound_LIST = null;
		adapter = null;
		page = 1;
		time = 0;
		// Unlike paging and refresh, a first load passes a loading text and the main container
		// view to the task.
		getGoodsList(type, page, getResources().getString(R.id.start_early_hour), (ViewGroup)view_panicbuying, false);
	}
	
	/*
	 * 获取场次列表
	 * @param isRefresh 是否为下拉刷新
	 */
	public void getGoodsList(final String type , final int page , String content, ViewGroup view ,
			final boolean isRefresh) {
		// The request body is {"request":"GAMEROUND","param":{id, uid, token, type, p,
		// versioncode}}, with p as a decimal string of the page argument. Both callbacks run later
		// and share state with the scroll and refresh handlers.
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("uid", Constant.UID);		
		map.put("token", Database.USER_MAP.get("token"));		
		map.put("type", type);
		map.put("p", String.valueOf(page));
		map.put("versioncode", Constant.VERSIONCODE);
		
		final HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("request", "GAMEROUND");
		param.put("param", map);
		final String json = JsonHelper.toJson(param);
		
		final GetGameRoundListTask getListTask = new GetGameRoundListTask(content , this, view, json , isRefresh);
		getListTask.execute(new TaskCallback() {

			@Override
			public void onFailed() {
				Toast.makeText(GameRoundListActivity.this,
						getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// This page is the final parameter of the call, not the field. A failed load of
				// page 2 or later keeps the list on screen, while a failed first page shows the
				// empty prompt.
				if (page > 1) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.VISIBLE); // 显示无数据提示
					list_PullToRefreshView.setVisibility(View.GONE);
					noGoods.setVisibility(View.VISIBLE);
					// After a first-page failure no more pages are fetched until a tab switch,
					// onStart or refresh resets has_goods through getData.
					has_goods = false;
				}
				loading_lay.setVisibility(View.GONE);
				start = false;
				starttime = false;
				// The deferred tab change runs only after start is cleared, otherwise getData
				// would defer it again.
				if (reload) {
					reload = false;
					getData(GameRoundListActivity.this.type);
				}
			}

			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// A result that arrives after a tab change belongs to the old tab, so the method
				// reloads and returns before touching the list or the page counter.
				if (reload) {
					reload = false;
					getData(GameRoundListActivity.this.type);
					return;
				}
				// On refresh the field page is set back to 1, and the code-1000 branch below
				// raises it to 2, the next page to fetch.
				if (isRefresh) {
					GameRoundListActivity.this.page = 1;
				}

				// 1000 means the page had data. Example: after a first load the field page becomes
				// 2, so the next footer scroll asks for p=2. Any other code stops paging.
				if (getListTask.code == 1000) { // 返回1000 说明当前页面有数据
					GameRoundListActivity.this.page++;
					if (Database.GameRound_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE); // 显示无数据提示
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true; // 当前页面有数据
					noGoods.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new GameRoundAdapter(
								GameRoundListActivity.this,
								Database.GameRound_LIST);
						listview.setAdapter(adapter);
						// The tick loop starts only when a new adapter comes with a pending
						// starttime. removeMessages(1) ensures a second loop is never queued
						// beside one already running.
						if(starttime){
							if( handler != null){
								handler.removeMessages(1);
								handler.sendEmptyMessage(1);
							}
						}
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// As in onFailed, a parameter page above 1 means an empty later page, so the
					// rows already loaded stay visible.
					if(page > 1){
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false; // 当前页面无数据
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				starttime = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button plays a zoom animation first; the back button then closes the activity, and
		// each tab layout calls TextViewChanged with its index.
		case cn.sharesdk.R.string.baidutieba_client_inavailable: // 头部返回
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			this.finish();
			break;
		case com.mx.mellevex.R.id.the_whole_lay: // 所有
			ServiceDialog.ButtonClickZoomInAnimation(the_whole_lay , 0.95f);
			TextViewChanged(0);
			break;
		case com.mx.mellevex.R.id.the_hasin_lay: // 进行中
			ServiceDialog.ButtonClickZoomInAnimation(the_hasin_lay , 0.95f);
			TextViewChanged(1);
			break;
		case com.mx.mellevex.R.id.the_has_announced_lay: // 已公布
			ServiceDialog.ButtonClickZoomInAnimation(the_has_announced_lay , 0.95f);
			TextViewChanged(2);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout);
		// id and title are taken only when the extra is present and non-empty; otherwise they stay
		// null, and a null id is still put into the request.
		if ((getIntent().getStringExtra("id") != null)
				&& (!getIntent().getStringExtra("id").equals(""))) {
			id = getIntent().getStringExtra("id"); // ID
		}
		if ((getIntent().getStringExtra("title") != null)
				&& (!getIntent().getStringExtra("title").equals(""))) {
			title = getIntent().getStringExtra("title"); // 标题
		}
		InitView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop stops at the next tick, which still raises time once but posts no further
		// message.
		stopThread = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on the first show and on each return to this screen, so the current tab
		// always reloads from page 1 with a zeroed timer.
		starttime = true;
		getData(type);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				time++;
				if(!stopThread){
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			case 2:
				time = 0;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Adapts a list of key-value maps, one per round, to game_round_item rows. It reads the
	 * activity's type, time and title fields directly, so a tab switch or a tick changes how
	 * existing rows are drawn.
	 */
	class GameRoundAdapter extends BaseAdapter {

		private ArrayList<LinkedHashTreeMap<String, Object>> list = new ArrayList<LinkedHashTreeMap<String, Object>>();

		private Context context;

		private LayoutInflater mInflater = null;

		
		/**
		 * Caches each row's child views in the row's tag, so a recycled row skips the findViewById
		 * calls.
		 */
		class ViewHolder {
			public RelativeLayout layout; // 整体
			public TextView name; // 名字
			public TextView start_time; // 开始时间
			public TextView end_time; // 结束时间
			public TextView the_connect; // 联系方式
			public TextView get_into , ranking;
			public ImageView image;
			public LinearLayout lay3 , start_early_time;
			@SuppressWarnings("unused")
			private  TextView time_title , day_title , hour_title , minute_title , second_title;
			@SuppressWarnings("unused")
			private  TextView start_early_day ,start_early_hour ,start_early_minute ,start_early_second;		
		}

		public GameRoundAdapter(Context context,
				ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			// The list is kept by reference, not copied; notifyDataSetChanged shows changes made
			// to that same list object.
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows only the footer.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the views come
			// from the holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_round_item, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.string.successful_click_install);
				holder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.googleplus); // 名称
				holder.start_time = (TextView) convertView.findViewById(R.string.todays_recommendation);
				holder.end_time = (TextView) convertView.findViewById(R.string.guess_you_like);
				holder.the_connect = (TextView) convertView.findViewById(R.string.hot_this_week);
				holder.get_into = (TextView) convertView.findViewById(R.string.application_is_downloading); // 参与
				holder.ranking = (TextView) convertView.findViewById(R.string.the_message_box); // 排行
				holder.image = (ImageView) convertView.findViewById(R.string.download_progress);
				holder.lay3 =  (LinearLayout) convertView.findViewById(R.string.my_qr_code);
				holder.start_early_time = (LinearLayout) convertView.findViewById(R.string.todays_recommendation2);
				holder.start_early_day = (TextView) convertView.findViewById(R.string.guess_you_like2);
				holder.start_early_hour = (TextView) convertView.findViewById(R.string.please_later);
				holder.start_early_minute = (TextView) convertView.findViewById(R.string.to_redeem);
				holder.start_early_second = (TextView) convertView.findViewById(R.string.total_integral);
				holder.time_title = (TextView)convertView.findViewById(R.string.hot_this_week2);
				holder.day_title = (TextView)convertView.findViewById(R.string.click_tosee_more);
				holder.hour_title = (TextView)convertView.findViewById(R.string.again_according_the_exit);
				holder.minute_title = (TextView)convertView.findViewById(R.string.the_integral);
				holder.second_title = (TextView)convertView.findViewById(R.string.game_integral);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ServiceDialog.setSDCardBitmap(holder.get_into, "gg_an_1.png" , context);
			ServiceDialog.setSDCardBitmap(holder.ranking, "gg_an_2.png" , context);
			
			// Visibility is reset for every row because recycled rows carry the previous row's
			// state. Type "2" shows only the countdown, type "3" the ranking button and lay3, and
			// any other type the join button, ranking and countdown.
			holder.get_into.setVisibility(View.GONE);
			holder.ranking.setVisibility(View.GONE);
			holder.lay3.setVisibility(View.GONE);
			holder.start_early_time.setVisibility(View.GONE);
			if(type.equals("2")){
				holder.get_into.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.GONE);
				holder.start_early_time.setVisibility(View.VISIBLE);
				holder.lay3.setVisibility(View.GONE);
			} else if(type.equals("3")){
				holder.get_into.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.start_early_time.setVisibility(View.GONE);
				holder.lay3.setVisibility(View.VISIBLE);
			} else {
				holder.get_into.setVisibility(View.VISIBLE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.start_early_time.setVisibility(View.VISIBLE);
				holder.lay3.setVisibility(View.GONE);
			}
			
			// Each field is written only when present and non-empty, and cleared otherwise, so a
			// recycled row does not keep its previous text.
			if (list != null && list.size() != 0 && list.get(position).get("id") != null
					&& !list.get(position).get("id").equals("")) {
				holder.name.setText(list.get(position).get("id")
						.toString());
			} else {
				holder.name.setText("");
			}
			if (list != null && list.size() != 0 && list.get(position).get("stime") != null
					&& !list.get(position).get("stime").equals("")) {
				holder.start_time.setText(list.get(position).get("stime")
						.toString());
			} else {
				holder.start_time.setText("");
			}
			if (list != null && list.size() != 0 && list.get(position).get("etime") != null
					&& !list.get(position).get("etime").equals("")) {
				holder.end_time.setText(list.get(position).get("etime")
						.toString());
			} else {
				holder.end_time.setText("");
			}
			
			// The countdown shows only for a "time" value above zero. The live remaining value is
			// the server seconds minus the activity's ticked time, so it shrinks by one per
			// Handler tick.
			if (list != null && list.size() != 0 && list.get(position).get("time") != null
					&& !list.get(position).get("time").equals("") && Float.parseFloat(list.get(position).get("time").toString()) > 0) {
				holder.day_title.setVisibility(View.VISIBLE);
				holder.start_early_day.setVisibility(View.VISIBLE);
				holder.hour_title.setVisibility(View.VISIBLE);
				holder.start_early_hour.setVisibility(View.VISIBLE);
				holder.minute_title.setVisibility(View.VISIBLE);
				holder.start_early_minute.setVisibility(View.VISIBLE);
				holder.second_title.setVisibility(View.VISIBLE);
				holder.start_early_second.setVisibility(View.VISIBLE);
				// 剩余秒数拆分为天、时、分、秒
				long l = Long.parseLong(list.get(position).get("time").toString().replace(" ", "")) - time;
				// The remaining seconds are split into days, hours, minutes and seconds. Example:
				// l=90061 gives a=25 total hours, a1=1 day, b=1, c=61/60=1, d=1, shown as 1 day
				// 01:01:01.
				long a = l / 3600;
				long a1 = (a/24);
				long b = a - (a1 * 24);
				long c = (l % 3600) / 60;
				long d = l % 60L;
				
				
				// Each unit with a value of 0 or less is hidden together with its label. Once time
				// reaches or passes the server value, every part is 0 or less, so the whole
				// countdown is hidden.
				if(a1 > 0){
					holder.start_early_day.setText(Long.toString(a1));
				} else {
					holder.day_title.setVisibility(View.GONE);
					holder.start_early_day.setVisibility(View.GONE);
				}
				
				if(b > 0){
					// Hours, minutes and seconds below 10 get a leading "0" so they always show
					// two digits.
					if(b < 10){
						holder.start_early_hour.setText("0" + Long.toString(b));
					} else {
						holder.start_early_hour.setText(Long.toString(b));
					}
				} else {
					holder.hour_title.setVisibility(View.GONE);
					holder.start_early_hour.setVisibility(View.GONE);
				}
				
				if(c > 0){
					if(c < 10){
						holder.start_early_minute.setText("0" + Long.toString(c));
					} else {
						holder.start_early_minute.setText(Long.toString(c));
					}
				} else {
					holder.minute_title.setVisibility(View.GONE);
					holder.start_early_minute.setVisibility(View.GONE);
				}
				
				if(d > 0){
					if(d < 10){
						holder.start_early_second.setText("0" + Long.toString(d));
					} else {
						holder.start_early_second.setText(Long.toString(d));
					}
				} else {
					holder.second_title.setVisibility(View.GONE);
					holder.start_early_second.setVisibility(View.GONE);
				}
				
			} else {
				// Without a positive time, the countdown title is set to a type-specific string
				// for types "2" and "1", and all unit fields are hidden; type "3" keeps its
				// current title.
				if(type.equals("2")){
					holder.time_title.setText(getResources().getString(R.id.foldername));
				} else if(type.equals("1")){
					holder.time_title.setText(getResources().getString(R.id.mall_address_lay));
				}
				holder.day_title.setVisibility(View.GONE);
				holder.start_early_day.setVisibility(View.GONE);
				holder.hour_title.setVisibility(View.GONE);
				holder.start_early_hour.setVisibility(View.GONE);
				holder.minute_title.setVisibility(View.GONE);
				holder.start_early_minute.setVisibility(View.GONE);
				holder.second_title.setVisibility(View.GONE);
				holder.start_early_second.setVisibility(View.GONE);
			}
			// A new listener is attached on every getView, so the click always uses this row's
			// position. A non-empty login token is required, or Login opens. Details open only
			// when the row has non-empty rid and link values, with link passed as strUrl.
			holder.get_into.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.8f);
					if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
						if (list != null && list.size() != 0 && list.get(position).get("rid") != null
								&& !list.get(position).get("rid").equals("") 
								&& list.get(position).get("link") != null
								&& !list.get(position).get("link").equals("")) {
							
							String url = list.get(position).get("link").toString();
							Intent intent = new Intent();
							intent.setClass(context, HtmlGraphicDetailsActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("strUrl", url);				
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(context , LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			
			// Opens the ranking screen with this row's rid under the same login check. Without a
			// non-empty rid the click does nothing apart from the animation.
			holder.ranking.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.8f);
					if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
						if (list != null && list.size() != 0 && list.get(position).get("rid") != null
								&& !list.get(position).get("rid").equals("") ) {
							
							Intent intent = new Intent();
							intent.setClass(context, GameRankingListActivity.class);
							intent.putExtra("rid", list.get(position).get("rid").toString());			
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(context , LoginActivity.class);
						startActivity(intent);
					}
					
				}
			});
			// The row is returned to the ListView; the holder in its tag lets the next recycle
			// reuse the cached child views.
			return convertView;
		}
	}
}
