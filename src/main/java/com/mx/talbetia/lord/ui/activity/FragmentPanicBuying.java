/*
 * Shows a goods list with pull-to-refresh and load-more paging, topped by a header holding an
 * auto-advancing banner pager, a rotating headline line and shortcut buttons. onCreateView
 * inflates three layouts, InitVipGoodsPager wires their views, and initViewPager starts the
 * banner-data request plus a background thread that posts page indexes to viewHandler once the ads
 * have loaded. onStart clears the shared Database.PB_GOODS_LIST and the adapter, then asks for the
 * first page and the headlines. The start flag keeps list requests from overlapping. A headline
 * Handler re-posts itself every 3 seconds until onStop, and a coin-drop popup shown after a
 * successful pay-way hint request is dismissed on pause or restart.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.PanicBuyingAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.PanicBuyDataRadioTask;
import com.mx.talbetia.lord.network.task.PanicBuyDataTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.AutoTextView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 商品Fragment
 */
public class FragmentPanicBuying extends Fragment implements OnClickListener {
	/**
	 * Root view inflated in onCreateView; it is also passed as a ViewGroup to the first-page
	 * request in onStart and used as the popup anchor.
	 */
	private View view_panicbuying;
	private Context context;
	private TextView title_name;
	private ListView listview;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	/**
	 * Header layout added to the list as its header view; it holds the banner pager, the dot row,
	 * the headline view and the shortcut buttons.
	 */
	private View headlan_lay;
	private ViewPager viewpager_imag;
	private ViewGroup group;
	private ImageView[] imageViews;
	private TextView play_introduction;
	private TextView the_sun;
	/**
	 * True while a goods request is pending; set before every request (onStart, pull-to-refresh,
	 * load-more) and cleared in both callbacks, so scroll or pull events during a request start
	 * nothing new.
	 */
	private boolean start = false;
	/**
	 * Cleared when a goods request fails or returns a code other than 1000, which stops load-more
	 * until onStart sets it again.
	 */
	private boolean has_goods = true;
	private NewPullToRefreshView list_PullToRefreshView; // 刷新类
	private View view_loading_more;
	private Handler handler;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
	private PanicBuyingAdapter PBAdapter;// 商品列表适配器
	/**
	 * Index of the headline on screen; it is advanced before each display, so with 3 headlines the
	 * order is 1, 2, 0, 1 and so on.
	 */
	private int sCount = 0;
	/**
	 * When true, the headline Handler shows its current message but schedules no next one; set in
	 * onStop and cleared when fresh headline data arrives outside a refresh.
	 */
	private boolean stopThread = false;
	private ArrayList<Object> Winning_LIST = null;// 公告数据列表
	private AutoTextView the_headlines;// 头条
	private FlakeView flakeView;
	private PopupWindow pop;
	private int screenWidth;
	private ImageView imageView2;
	private TextView five_yuan;
	private TextView ten_yuan;
	private TextView latest_announcement;
	/**
	 * Ad entries from the banner response, each read by its "picture" key; kept from the previous
	 * load if a new response has no "ad" value.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> radio_data = null;
	private AdPageAdapter adapter;// 定义pageview适配器
	/**
	 * Link opened by the introduction button; while it stays empty that button only shows a toast.
	 */
	private String messageURL = "";
	private List<View> pageViews = null;
	/**
	 * Shared by the banner thread, which advances it, and the UI thread, which resets it to a page
	 * the user swipes to, hence an atomic counter.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);// 当前广告图位置
	/**
	 * Set to true only after the ad pages, dots and adapter are installed; until then the banner
	 * thread posts nothing.
	 */
	private boolean isContinue = false;
	private Thread bannerThread;

	/**
	 * Looks up the views of the three inflated layouts, shows the plain title, sizes the banner,
	 * attaches header and footer, installs the load-more scroll listener and creates the headline
	 * Handler. It needs view_panicbuying, headlan_lay, view_loading_more and screenWidth to be set
	 * first, which onCreateView does before calling it.
	 */
	@SuppressLint("HandlerLeak")
	private void InitVipGoodsPager() {
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.latest_announcement);
		noGoods = (TextView) view_loading_more.findViewById(R.string.select_recharge_amount);
		left_return_btn = (RelativeLayout) view_panicbuying
				.findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) view_panicbuying.findViewById(com.mx.mellevex.R.id.the_title);
		title_name = (TextView) view_panicbuying.findViewById(com.mx.mellevex.R.id.title_name);
		left_return_btn.setVisibility(View.GONE);
		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.shake_shake_btn));

		// 初始化广告播放器
		viewpager_imag = (ViewPager) headlan_lay.findViewById(com.mx.mellevex.R.id.viewpager_imag);
		group = (ViewGroup) headlan_lay.findViewById(com.mx.mellevex.R.id.viewGroup_imag);
		play_introduction = (TextView) headlan_lay.findViewById(com.mx.mellevex.R.id.play_introduction);
		five_yuan = (TextView) headlan_lay.findViewById(com.mx.mellevex.R.id.five_yuan);
		ten_yuan = (TextView) headlan_lay.findViewById(com.mx.mellevex.R.id.ten_yuan);
		latest_announcement = (TextView) headlan_lay.findViewById(com.mx.mellevex.R.id.latest_announcement);
		the_sun = (TextView) headlan_lay.findViewById(R.string.goto_recharge);

		LayoutParams lp = viewpager_imag.getLayoutParams();
		// Integer math gives a 5:2 banner: a 1080 px wide screen yields a 432 px tall pager.
		lp.height = (screenWidth * 2 / 5);
		viewpager_imag.setLayoutParams(lp);

		the_headlines = (AutoTextView) headlan_lay.findViewById(com.mx.mellevex.R.id.the_headlines);

		list_PullToRefreshView = (NewPullToRefreshView) view_panicbuying.findViewById(R.string.address);
		listview = (ListView) view_panicbuying.findViewById(R.string.mobile_phone_number);

		play_introduction.setOnClickListener(this);
		five_yuan.setOnClickListener(this);
		ten_yuan.setOnClickListener(this);
		latest_announcement.setOnClickListener(this);
		the_sun.setOnClickListener(this);

		// Header and footer are added here, before any adapter is set; the adapter is only set
		// later in the goods-list callback, which keeps the order older ListView versions require.
		listview.addHeaderView(headlan_lay);// 在上方添加说明区。
		listview.addFooterView(view_loading_more);
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 加载更多功能的代码
						if (Database.PB_GOODS_LIST != null && has_goods && !start) {
							// With an empty list, or a last item whose "bid" is null or empty,
							// there is no key to page from and nothing is requested.
							if (Database.PB_GOODS_LIST.size() == 0) {
								// 不用加载
							} else if (Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid") == null
									|| Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid")
											.equals("")) {
								// 不用加载
							} else {
								// start is set before the request so that further idle events at
								// the bottom do nothing until the callback clears it; the last
								// item's bid is sent with action "DOWN" to fetch the following
								// page.
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								getGoodsList(
										Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid")
												.toString(),
										Constant.UID, "DOWN", null, null, false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Handles message 1 only: shows the next headline and, unless stopThread is set, posts
		// itself again after 3000 ms, forming one repeating chain.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // 展示头条

					if (Winning_LIST != null && !Winning_LIST.equals("") && !Winning_LIST.isEmpty()) {
						// If new data is shorter than the old, the bounds check still holds:
						// sCount 5 with 3 items becomes 6, which is at least 3, so it resets to 0.
						sCount++;
						if (sCount >= Winning_LIST.size()) {
							sCount = 0;
						}
						the_headlines.next();
						// For a 10-character headline the blue span covers characters 2 to 10; for
						// a 1-character one both ends become 1 and nothing is coloured.
						SpannableStringBuilder ss = new SpannableStringBuilder(
								Winning_LIST.get(sCount).toString());
						// This colours characters 2 to 13, limited to the length of shorter headlines.
						ss.setSpan(blueSpan, Math.min(2, ss.length()), Math.min(13, ss.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						the_headlines.setText(ss);
						ss.clear();
						if (!stopThread) {
							handler.sendEmptyMessageDelayed(1, 3000);
						}
					}
					break;
				}
			}
		};

	}

	// 利用线程定时执行动画轮播
	private synchronized void initViewPager() {

		// This thread does no work itself: it only hands the ad request back to the UI thread,
		// which needs context to be the hosting Activity.
		new Thread() {
			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 获取广告数据
						getPanicBuyRadioData(false);
					}
				});
			}
		}.start();

		// Loops until interrupted by onDestroyView; while isContinue is true it posts the current
		// index as the message code to viewHandler, then atomicOption advances it and waits 2 s.
		bannerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(atomicInteger.get());
						atomicOption();
					}
				}
			}
		});
		bannerThread.start();

	}

	/**
	 * Advances the banner index with wrap-around: with 3 images it goes 0, 1, 2, then 3 exceeds 2
	 * and subtracting 3 gives 0. imageViews must already exist, which holds because isContinue is
	 * only set after initCirclePoint.
	 */
	private void atomicOption() {
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imageViews.length - 1) {
			atomicInteger.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared, so the banner loop's isInterrupted
			// check ends the thread.
			Thread.currentThread().interrupt();
		}
	}

	// 初始化圆点区域
	private void initCirclePoint() {
		// Rebuilds one indicator dot per entry in pageViews, with the first marked as selected; it
		// must run after initPageAdapter, since pageViews sets the count.
		if (group != null) {
			group.removeAllViews();
		}
		if (imageViews != null) {
			imageViews = null;
		}
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageView2 = new ImageView(context);
			// Dot size and margins are raw pixels, not scaled by screen density.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new LayoutParams(10, 10));
			lp.setMargins(5, 0, 5, 0);
			imageView2.setLayoutParams(lp);
			imageViews[i] = imageView2;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
			}
			group.addView(imageViews[i]);
		}
	}

	// 初始化适配器
	private void initPageAdapter() {
		// Builds one ImageView per ad entry; with no ad data a single placeholder page is added,
		// so pageViews and the dot array hold at least one element.
		if (pageViews != null) {
			pageViews = null;
		}
		pageViews = new ArrayList<View>();
		if (radio_data != null && radio_data.size() != 0) {
			for (int i = 0; i < radio_data.size(); i++) {
				ImageView view = new ImageView(context);
				// 控制图片展示
				view.setScaleType(ScaleType.FIT_CENTER);

				// A non-empty picture URL is loaded asynchronously; otherwise the placeholder
				// drawable is shown.
				if (radio_data.get(i).get("picture") != null && !radio_data.get(i).get("picture").equals("")) {
					setPicture(radio_data.get(i).get("picture"), view, ScaleType.FIT_CENTER);
				} else {
					view.setBackgroundResource(R.drawable.pb_imag);
				}
				pageViews.add(view);
			}
		} else {
			ImageView view = new ImageView(context);
			// 控制图片展示
			view.setScaleType(ScaleType.FIT_CENTER);
			view.setBackgroundResource(R.drawable.pb_imag);
			pageViews.add(view);
		}
		adapter = new AdPageAdapter(pageViews);
	}

	// 刷新页面更新UI
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewpager_imag.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * 定义广告适配器
	 */
	private final class AdPageAdapter extends PagerAdapter {
		/**
		 * Pages come from a fixed list built by initPageAdapter; the item object for a position is
		 * its view, matching the identity check in isViewFromObject.
		 */
		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View pager, int position, Object object) {
			((ViewPager) pager).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View pager, final int position) {
			((ViewPager) pager).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
					case 0:
						break;
					}
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Records the pager's scroll state and keeps the dots and the shared banner index in step with
	 * the visible page.
	 */
	private final class AdPageChangeListener implements OnPageChangeListener {
		int state;

		@Override
		public void onPageScrollStateChanged(int state) {
			this.state = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position == imageViews.length - 1 && position != 0 && state == 1) {
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Moves the shared index to the selected page, so after a swipe the auto-advance goes
			// on from the page the user chose.
			atomicInteger.getAndSet(position);
			// Ends with the dot at position checked and every other dot normal.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.ad_radio_checked);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		}

	}

	/**
	 * 应用加载多张图片(只需要一种配置) 显示图片的配置
	 */
	private void setPicture(String url, ImageView mPhotoView, final ScaleType sType) {
		// Loads through the application-wide image loader and display options; every callback
		// reapplies the requested scale type, and bounds adjustment is turned on only when the
		// bitmap arrives, off if loading is cancelled.
		MyApplication.getInstance().imageLoader.displayImage(url, mPhotoView, MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView mPhotoView = (ImageView) view;
						if (mPhotoView != null)
							mPhotoView.setScaleType(sType);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ImageView mPhotoView = (ImageView) view;
						if (mPhotoView != null)
							mPhotoView.setScaleType(sType);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView mPhotoView = (ImageView) view;
						if (mPhotoView != null) {
							mPhotoView.setAdjustViewBounds(false);
							mPhotoView.setScaleType(sType);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView mPhotoView = (ImageView) view;
						if (mPhotoView != null) {
							mPhotoView.setAdjustViewBounds(true);
							mPhotoView.setScaleType(sType);
						}
					}
				});
	}

	public static FragmentPanicBuying newInstance(int num) {
		FragmentPanicBuying f = new FragmentPanicBuying();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		// The number is stored in the fragment arguments under "index".
		args.putInt("index", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context is the hosting Activity; later code casts it to Activity, so onAttach must run
		// before onCreateView.
		context = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears the shared list and the adapter so the first successful goods request creates a
		// new adapter for this view.
		Database.PB_GOODS_LIST = null;
		PBAdapter = null;
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
		view_panicbuying = inflater.inflate(R.layout.home_panicbuying_lay, null);

		headlan_lay = inflater.inflate(R.layout.panicbuy_headlan_lay, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		InitVipGoodsPager();
		// Runs after InitVipGoodsPager because the ad callback and the banner thread use
		// viewpager_imag and group found there.
		initViewPager();

		// 下拉刷新事件的监听
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Ignored while a request is pending; otherwise it reloads the first page with
				// empty bid and action and refreshes headlines with isrefresh true, which swaps
				// the data without starting a second rotation chain.
				if (!start) {
					start = true;
					getGoodsList("", Constant.UID, "", "", null, true);
					getPanicBuyData(true);
				}
			}
		});

		return view_panicbuying;
	}

	@Override
	public void onDestroyView() {
		// Ends the banner loop and drops queued page changes so they do not reach a destroyed
		// view.
		if (bannerThread != null) {
			bannerThread.interrupt();
		}
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Every start reloads from the first page: paging state and the shared list are reset, and
		// start stays true until the request's callback runs.
		noGoods.setVisibility(View.GONE);
		start = true;
		has_goods = true;
		Database.PB_GOODS_LIST = null;
		PBAdapter = null;

		getGoodsList("", Constant.UID, "", getResources().getString(R.id.start_early_hour),
				(ViewGroup) view_panicbuying, false);
		getPanicBuyData(false);

		// Closes a coin popup left open from an earlier start.
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		} // 关闭弹窗
		// 进入夺宝页面后如果有登录
		if (PreferenceHelper.getMyPreference().getSetting().getBoolean("goto_indiana", false)) {
			// Reached only when the flag was already stored, that is on any start after the first;
			// the pay-way hint is requested only for a logged-in user with a non-empty token.
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
			if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {
				getPayWayData(view_panicbuying);// 支付方式提示
			}
		} else {
			// The first start only records the flag, so no pay-way hint request is made then.
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
		}
	}

	/**
	 * 获取商品列表
	 */
	public void getGoodsList(final String bid, String uid, String action, final String toast,
			final ViewGroup view_panicbuying, final boolean isEdit) {
		// Sends a ONELIST request with status "1". The callback then reads the shared
		// Database.PB_GOODS_LIST, which must be non-null after a code 1000 response.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("bid", bid);
		param.put("uid", uid);
		param.put("action", action);
		param.put("status", "1");
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "ONELIST");
		request.put("param", param);
		String jsonObject = JsonHelper.toJson(request);

		final GetPBGoodsListTask getListTask = new GetPBGoodsListTask(toast, context, view_panicbuying, jsonObject,
				isEdit, HttpURL.HTTP_LOGIN17);
		getListTask.execute(new TaskCallback() {
			public void onSucceed() {
				// Both callbacks end the pull-to-refresh indicator and clear start, which
				// re-enables refresh and load-more.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Code 1000 keeps paging enabled and shows the empty notice only for an empty
				// list; any other code shows the notice and stops load-more.
				if (getListTask.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					if (Database.PB_GOODS_LIST.size() == 0) {
						noGoods.setVisibility(View.VISIBLE);
					} else {
						noGoods.setVisibility(View.GONE);
					}
				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// The adapter is built once after each reset with the shared list; later pages
				// only notify it.
				if (PBAdapter == null) {
					PBAdapter = new PanicBuyingAdapter(context, Database.PB_GOODS_LIST);
					listview.setAdapter(PBAdapter);
				} else {
					PBAdapter.notifyDataSetChanged();
				}
				loading_lay.setVisibility(View.GONE);
			}

			public void onFailed() {
				// On failure a toast is shown, the loading footer is hidden, the empty notice is
				// shown and load-more stays off until the next onStart.
				Toast.makeText(context, context.getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
		});
	}

	/**
	 * 获取头条数据
	 */
	public void getPanicBuyData(boolean isrefresh) {
		// Sends a TOPNEW request; on code 1000 with data the headline list is replaced.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "TOPNEW");
		request.put("param", param);
		final String jsonObject = JsonHelper.toJson(request);

		final PanicBuyDataTask pbDataTask = new PanicBuyDataTask("", context, null, jsonObject);
		final boolean refresh = isrefresh;
		pbDataTask.execute(new TaskCallback() {
			public void onFailed() {
			}

			public void onSucceed() {

				if (pbDataTask.code == 1000) {
					if (pbDataTask.PBData_LIST != null && !pbDataTask.PBData_LIST.equals("")) {// 成功
						Winning_LIST = pbDataTask.PBData_LIST;// 获取跑马灯数据
						// removeMessages before sending keeps a single headline chain. On refresh
						// the running chain picks up the new list, but if onStop ended the chain,
						// refresh does not restart it.
						if (!refresh) {// 刷新不开线程
							stopThread = false;
							handler.removeMessages(1);
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		});
	}

	/**
	 * 获取广告数据
	 */
	public void getPanicBuyRadioData(boolean refresh) {
		// Sends an ADURL request; on success it stores the link and ad entries, then builds pages,
		// dots, adapter and listener in that order before enabling the banner thread.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "ADURL");
		request.put("param", param);
		final String jsonObject = JsonHelper.toJson(request);

		final PanicBuyDataRadioTask pbRadioDataTask = new PanicBuyDataRadioTask("", context, null, jsonObject);
		pbRadioDataTask.execute(new TaskCallback() {
			public void onFailed() {
			}

			public void onSucceed() {
				if (pbRadioDataTask.code == 1000) {
					// 成功 获取广告层数据 和广告跳转链接
					if (pbRadioDataTask.RadioData_LIST != null && !pbRadioDataTask.RadioData_LIST.equals("")) {

						if (null != pbRadioDataTask.RadioData_LIST.get("url")
								&& !pbRadioDataTask.RadioData_LIST.get("url").equals("")) {
							messageURL = pbRadioDataTask.RadioData_LIST.get("url").toString();
						}

						if (null != pbRadioDataTask.RadioData_LIST.get("ad")
								&& !pbRadioDataTask.RadioData_LIST.get("ad").equals("")) {
							// Unchecked cast: the "ad" value must be a list of string maps, or
							// later reads of its entries fail.
							radio_data = (ArrayList<LinkedHashTreeMap<String, String>>) pbRadioDataTask.RadioData_LIST
									.get("ad");
						}
						// 获取好之后 初始化图片
						initPageAdapter();
						// 获取好之后 初始化圆点
						initCirclePoint();
						// 设置动画区
						viewpager_imag.setAdapter(adapter);
						viewpager_imag.setOnPageChangeListener(new AdPageChangeListener());
						// Set last, because the banner thread reads imageViews.length as soon as
						// this is true.
						isContinue = true;
					}
				}
			}
		});
	}

	/**
	 * 获取支付方式提示
	 */
	public void getPayWayData(final View view) {
		// Sends a HINT request with the user's token, which onStart checks for first; a code 1000
		// reply opens the coin popup anchored on the given view.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "HINT");
		request.put("param", param);
		final String jsonObject = JsonHelper.toJson(request);
		final PayWayTask payWayTask = new PayWayTask("", context, null, jsonObject, HttpURL.HTTP_LOGIN17);
		payWayTask.execute(new TaskCallback() {
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					showPopWindows(view, true); // 显示弹窗
				}
			}

			public void onFailed() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each shortcut plays a 0.95 zoom animation on its view, then opens its screen.
		switch (v.getId()) {
		case com.mx.mellevex.R.id.play_introduction:
			ServiceDialog.ButtonClickZoomInAnimation(play_introduction, 0.95f);
			// No link came with the ad response, so only a toast is shown.
			if (null == messageURL || messageURL.equals("")) {
				Toast.makeText(context, getResources().getString(R.id.forget_password), Toast.LENGTH_SHORT).show();
			} else {
				String noticeTitle = getResources().getString(R.id.check_login);
				Intent i = new Intent();
				i.setClass(context, HtmlGraphicDetailsActivity.class);
				i.putExtra("title", noticeTitle);
				i.putExtra("strUrl", messageURL);
				startActivity(i);
			}
			break;
		case R.string.goto_recharge:// 跳转太阳国际
			ServiceDialog.ButtonClickZoomInAnimation(the_sun, 0.95f);
			startActivity(new Intent(context, TheSunActivity.class));
			break;
		case com.mx.mellevex.R.id.five_yuan: {// 跳转5元购夺宝首页
			ServiceDialog.ButtonClickZoomInAnimation(five_yuan, 0.95f);
			Intent intent = new Intent(context, PanicBuyingActivity.class);
			// The two buy buttons open the same activity and differ only in the "type" extra, "5"
			// or "10".
			intent.putExtra("type", "5");// 5元购
			startActivity(intent);
		}
			break;
		case com.mx.mellevex.R.id.ten_yuan: {// 跳转10元购夺宝首页
			ServiceDialog.ButtonClickZoomInAnimation(ten_yuan, 0.95f);
			Intent intent = new Intent(context, PanicBuyingActivity.class);
			intent.putExtra("type", "10");// 10元购
			startActivity(intent);
		}
			break;
		case com.mx.mellevex.R.id.latest_announcement:// 跳转最新公告记录
			ServiceDialog.ButtonClickZoomInAnimation(latest_announcement, 0.95f);
			startActivity(new Intent(context, IRecordsAnnouncedListActivity.class));
			break;
		}
	}

	/**
	 * 展示掉金币动画弹窗
	 */
	@SuppressLint("NewApi")
	private PopupWindow showPopWindows(final View parent, boolean payWay) {
		// Builds a full-screen focusable popup with a 16-flake animation view inside the inflated
		// layout and sets the Activity window background to black; onPause and onStart use the
		// stored flakeView and pop to close it.
		flakeView = new FlakeView(context);
		View popupView = ((Activity) context)
				.getLayoutInflater()
				.inflate(R.layout.view_drop_gold_animation, null);
		final LinearLayout container = (LinearLayout) popupView.findViewById(com.mx.mellevex.R.id.container);
		container.addView(flakeView);
		// 显示背景不透明
		((Activity) context).getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);

		pop = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(dw);
		// With a background drawable set, outside touches can dismiss the popup.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true); // 获取焦点
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupView.findViewById(com.mx.mellevex.R.id.btn_ikow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the flake view from its container before dismissing; this button then
				// opens the records list, while the other one only closes.
				if (null != container)
					container.removeAllViews();
				pop.dismiss();
				Intent intent = new Intent(context, IndianaRecordsListActivity.class);
				startActivity(intent);
			}
		});
		popupView.findViewById(R.string.photo_picture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != container)
					container.removeAllViews();
				pop.dismiss();
			}
		});
		return pop;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pauses the animation and closes the popup so it does not stay up after the screen is
		// left.
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		} // 界面消失关闭弹窗
		super.onPause();
	}

	@Override
	public void onStop() {
		// The queued headline message still runs once but schedules no more; rotation resumes when
		// onStart's headline request succeeds and clears the flag.
		stopThread = true;
		super.onStop();
	}

}
