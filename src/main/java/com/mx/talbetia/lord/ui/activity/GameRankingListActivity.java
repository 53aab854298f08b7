/*
 * Shows a paged ranking list for one game, whose id comes from the "rid" intent extra. onCreate
 * clears the shared Database.GameRanking_LIST, wires the views in initview and asks for the first
 * page. getList wraps the user and page data in a "GAMESCORE" JSON request and runs
 * GetGameRankingListTask, whose callback updates the empty-state views, the page counter and the
 * adapter over Database.GameRanking_LIST. The flags start, has_goods and page are shared by the
 * first load, pull-to-refresh and scroll-to-bottom loading. start keeps these from overlapping.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import com.mx.talbetia.lord.network.task.GetGameRankingListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏排名   --列表
 */
public class GameRankingListActivity extends BaseActivity implements android.view.View.OnClickListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds the request as {"request":"GAMESCORE","param":{rid, uid, token, p, versioncode}} with
	 * p sent as a string. The callback then resets start and hides the footer spinner, so another
	 * load can begin. Callers must set start to true before calling this.
	 */
	public void getList(String rid, int currentPage, String param,
			ViewGroup parent, final boolean isrefresh) {
		Map<String, Object> webParam = new HashMap<String, Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		webParam.put("rid", rid);
		webParam.put("uid", Constant.UID);
		webParam.put("token", Database.USER_MAP.get("token"));
		webParam.put("p", String.valueOf(currentPage));
		webParam.put("versioncode", Constant.VERSIONCODE);
		map.put("request", "GAMESCORE");
		map.put("param", webParam);

		String dataJson = JsonHelper.toJson(map);

		final GetGameRankingListTask getListTask = new GetGameRankingListTask(param, this, parent, dataJson, isrefresh);
		getListTask.execute(new TaskCallback() {
			@Override
			public void onFailed() {

				list_PullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(GameRankingListActivity.this, getResources().getString(R.id.event_layout),
						Toast.LENGTH_SHORT).show();
				has_goods = false;
				start = false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// On a failed first page the list is swapped for the no-data view. On a later page
				// the rows already shown stay visible, and only the footer text marks the end.
				if (currentPage > 1) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				// A refresh resets page to 1, so a successful code of 1000 moves it to 2. A
				// refresh with any other code leaves page at 1.
				if (isrefresh) {
					page = 1;
				}
				// Only code 1000 counts as data. Any other code is treated as the end of the list:
				// has_goods goes false and scroll loading stops until a pull-to-refresh sets it
				// again.
				if (getListTask.code == 1000) {
					page++;
					if (Database.GameRanking_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter keeps the list reference it was built with. Later pages only
					// notify it, so they are shown only if they land in that same list object.
					if (adapter == null) {
						adapter = new GameAdapter(GameRankingListActivity.this,Database.GameRanking_LIST);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {// 没有数据啦
					if (currentPage > 1) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				start = false;
				loading_lay.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled. It plays a shrink animation on left_return_btn and then
		// closes the activity.
		switch (v.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable:// 返回
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75F);
			finish();
			break;
		}
	}

	private LinearLayout loading_lay;

	/**
	 * Footer added under the list. It holds the loading spinner (loading_lay) and the end-of-list
	 * text (noGoods).
	 */
	private View view_loading_more;// 加载布局

	private RelativeLayout left_return_btn;// 返回

	private RelativeLayout no_data;

	private TextView the_title;// 标题

	private TextView title_name;// 二级标题

	private TextView noGoods;

	private View layout;

	private View top;

	private ListView listView;// 显示列表

	/**
	 * True while a request is in flight. Scroll and header-refresh check it, so only one getList
	 * runs at a time.
	 */
	private boolean start = false;// 是否开始

	private GameAdapter adapter;

	/**
	 * Cleared when a page fails or returns a code other than 1000, which stops scroll-to-bottom
	 * loading.
	 */
	private boolean has_goods = true;// 是否有商品

	/**
	 * Next page to ask for. Scroll loading sends it as-is, and a successful page increments it.
	 */
	private int page = 1;// 页数

	/**
	 * Stays empty when the intent has no "rid" extra or an empty one.
	 */
	private String rid = "";// 游戏的id

	private NewPullToRefreshView list_PullToRefreshView;

	@SuppressLint("InflateParams")
	private void initview() {
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);

		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.latest_announcement);

		noGoods = (TextView) view_loading_more.findViewById(R.string.select_recharge_amount);

		layout = this.findViewById(com.mx.mellevex.R.id.public_list);
		top = this.findViewById(R.string.future_generations);
		no_data = (RelativeLayout) findViewById(R.string.add_new_address);

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.mall_address_img));
		left_return_btn.setOnClickListener(this);

		// Header background and list text colours follow the shared main tone and white.
		top.setBackgroundColor(Database.colorvalue_default_maintone);
		title_name.setTextColor(Color.WHITE);
		noGoods.setTextColor(Color.WHITE);

		list_PullToRefreshView = (NewPullToRefreshView) this.findViewById(com.mx.mellevex.R.id.refresh_view);
		listView = (ListView) this.findViewById(com.mx.mellevex.R.id.list_view);
		// The footer counts toward getCount, so the last visible position check in the scroll
		// listener lands on it.
		listView.addFooterView(view_loading_more);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Fires only when scrolling stops with the last item in view. For example, 20 rows
				// plus the footer give a count of 21, so the check passes when position 20 is
				// visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// Database.GameRanking_LIST is null right after onCreate clears it, and
					// load-more stays blocked while it is.
					if (Database.GameRanking_LIST != null) {
						if (has_goods) {
							if (!start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								getList(rid, page, null, null, false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A refresh asks for page 1 with isrefresh true, so onSucceed resets page. No
				// parent view is passed, and the footer spinner is not shown.
				if (!start) {
							start = true;
							getList(rid, 1, "", null, true);
					
				}
			}
		});
	}

	/**
	 * Binds each ranking entry, a map with "logo", "phone", "score" and "jifen" keys, to a row
	 * that reuses its views through ViewHolder.
	 */
	class GameAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> list;// 排名数据

		public GameAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private Context context;// 上下文

		@Override
		public int getCount() {// 返回数组的长度

			// A null list yields zero rows. getItem has no such check and would fail on a null
			// list.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {// 根据位置返回对象
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {// 返回view对象所在的位置
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_ranking_item, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.string.successful_click_install);
				viewHolder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.googleplus);
				viewHolder.image = (ImageView) convertView.findViewById(R.string.download_progress);
				viewHolder.around_picture =  (RoundImageView)convertView.findViewById(R.string.how_can_missit);
				viewHolder.image2 = (ImageView) convertView.findViewById(R.string.more_and_more);
				viewHolder.the_fraction = (TextView) convertView.findViewById(R.string.contact_customer_service);
				viewHolder.the_integral_lay = (RelativeLayout) convertView.findViewById(R.string.order_tracking);
				viewHolder.image3 = (ImageView) convertView.findViewById(R.string.indiana_records);
				viewHolder.the_integral = (TextView) convertView.findViewById(R.string.my_collection);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled, so the rank badge and integral layout are hidden first. Each row
			// then shows only what its own data calls for.
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.the_integral_lay.setVisibility(View.GONE);

			ServiceDialog.setSDCardBitmap(viewHolder.image2, "phb_jjjp.png",ImageView.ScaleType.FIT_CENTER, context);
			ServiceDialog.setSDCardBitmap(viewHolder.image3, "phb_fs.png", ImageView.ScaleType.FIT_CENTER, context);
			viewHolder.the_fraction.setTextColor(Database.colorvalue_default_maintone);
			viewHolder.the_integral.setTextColor(Database.colorvalue_default_maintone);

			// A missing or empty "logo" passes "" to setPicture.
			ServiceDialog
					.setPicture(
							(list != null && list.size() != 0 && list.get(position).get("logo") != null && !list.get(
									position).get("logo").equals("")) ? list.get(position).get("logo").toString() : "",
							viewHolder.around_picture,ImageView.ScaleType.CENTER_CROP);

			// The first three positions get a badge image loaded by name. When setSDCardBitmap
			// returns true, the bundled drawable of the same name is set on the view.
			if (position == 0) {
				viewHolder.image.setVisibility(View.VISIBLE);
				if(ServiceDialog.setSDCardBitmap(viewHolder.image, "phb_gj.png", ImageView.ScaleType.FIT_CENTER, context)){
					viewHolder.image.setImageResource(R.drawable.phb_gj);
				}
			} else if (position == 1) {
				viewHolder.image.setVisibility(View.VISIBLE);
				if(ServiceDialog.setSDCardBitmap(viewHolder.image, "phb_yj.png", ImageView.ScaleType.FIT_CENTER, context)){
					viewHolder.image.setImageResource(R.drawable.phb_yj);
				}
			} else if (position == 2) {
				viewHolder.image.setVisibility(View.VISIBLE);
				if(ServiceDialog.setSDCardBitmap(viewHolder.image, "phb_jj.png", ImageView.ScaleType.FIT_CENTER, context)){
					viewHolder.image.setImageResource(R.drawable.phb_jj);
				}
			} else {
				viewHolder.image.setVisibility(View.GONE);
			}

			// 手机号
			if (list != null && list.size() != 0 && list.get(position).get("phone") != null
					&& !list.get(position).get("phone").equals("")) {
				viewHolder.name.setText(list.get(position).get("phone").toString());
			} else {
				viewHolder.name.setText("");
			}
			// 分数
			if (list != null && list.size() != 0 && list.get(position).get("score") != null
					&& !list.get(position).get("score").equals("")) {
				// The score is parsed as a float and cut to a whole number, so "95.7" shows as 95.
				// Text that is not a number throws NumberFormatException.
				long score = (long) Float.parseFloat(list.get(position).get("score").toString());
				viewHolder.the_fraction.setText(score+"");
			} else {
				viewHolder.the_fraction.setText("");
			}
			// 积分
			if (list != null && list.size() != 0 && list.get(position).get("jifen") != null
					&& !list.get(position).get("jifen").equals("")) {
				// The integral layout shows only for a value above zero. "12.5" shows 12, while
				// "0" or "-3" keep it hidden.
				if(Float.parseFloat(list.get(position).get("jifen").toString())>0){
					viewHolder.the_integral_lay.setVisibility(View.VISIBLE);
					long  jifen = (long) Float.parseFloat(list.get(position).get("jifen").toString()) ;
					viewHolder.the_integral.setText(jifen+"");			
				}else{
					viewHolder.the_integral_lay.setVisibility(View.GONE);
				}					
			}else {
				viewHolder.the_integral_lay.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			public RelativeLayout layout;

			public TextView name;

			public TextView the_fraction;// 分数

			public ImageView image;// 名次图片

			public RoundImageView around_picture;// 头像

			public ImageView image2;// 积分礼品图片

			public RelativeLayout the_integral_lay;// 积分可领取布局
			public ImageView image3;// 分数图片
			public TextView the_integral;// 积分
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_list_layout);
		// Clears the shared list before the first request, so data from an earlier screen is not
		// shown and scroll loading waits.
		Database.GameRanking_LIST=null;	
		if(getIntent().getStringExtra("rid")!=null&&!getIntent().getStringExtra("rid").equals("")){
			rid=getIntent().getStringExtra("rid");
		}
		initview();
		// Set before the first request so scrolling or pulling cannot start a second one until the
		// callback resets it.
		start = true;
		// The first load uses page 1 and passes the list's container as the parent and a resource
		// string as param. Later loads pass null for the parent.
		getList(rid, page, getResources().getString(R.id.start_early_hour),(ViewGroup) layout, false);
	}

}
