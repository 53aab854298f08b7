/*
 * Shows a list of buyable goods under a header that holds an ad carousel, a rotating winners
 * headline and navigation buttons, with a footer that shows while the next page loads. onCreate
 * inflates the header and footer, looks up views in InitVipGoodsPager and starts the carousel in
 * initViewPager; onStart clears the shared Database.PB_GOODS_LIST and requests the first goods
 * page and the headline data. Network tasks report back through TaskCallback, and the goods
 * callback reads the shared list that PanicBuyingAdapter displays. The start flag marks a goods
 * request in flight so that scrolling and pull-to-refresh don't begin another, and isContinue
 * holds the carousel thread back until the ad response has built its pages. A stored preference
 * flag decides whether onStart asks the server for a hint and shows the falling-coin popup.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PanicBuyingActivtiyOne extends BaseActivity implements OnClickListener {
	private TextView the_sun, play_introduction, five_yuan, ten_yuan, latest_announcement, noGoods, title_name;
	private TextView the_title;//标题
	private AutoTextView the_headlines;
	private RelativeLayout left_return_btn;
	private NewPullToRefreshView list_PullToRefreshView;
	private LinearLayout loading_lay;
	/**
	 * True while a goods request runs: onStart, the end-of-list scroll and pull-to-refresh set it,
	 * and both goods callbacks clear it.
	 */
	private boolean start = false;
	private PanicBuyingAdapter PBAdapter;
	private View loadongMore, lanyout, bgView;
	/**
	 * Cleared after a failed or non-1000 goods response, which stops the scroll listener from
	 * asking for more pages until onStart or a successful response sets it again.
	 */
	private boolean has_goods = true;
	private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
	private ListView listview;
	/**
	 * Index into Winning_LIST of the headline on screen; it wraps to 0 at the list size.
	 */
	private int sCount = 0;
	private Handler handler;
	/**
	 * Set in onStop so the headline handler stops rescheduling itself; a non-refresh
	 * getPanicBuyData response clears it and restarts the loop.
	 */
	private boolean stopThread = false;
	private ArrayList<Object> Winning_LIST = null;
	private ArrayList<LinkedHashTreeMap<String, String>> radio_data = null;
	private String messageURL = "";
	private ViewGroup group;
	private ViewPager viewpager_imag;
	private AdPageAdapter adapter;
	private List<View> pageViews = null;
	private ImageView imageViews[], imageView;
	/**
	 * Carousel page index, shared by the carousel thread (atomicOption) and the page listener on
	 * the main thread (onPageSelected).
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	/**
	 * Set only after the ad response has built the pages and set the adapter; until then the
	 * carousel thread only polls.
	 */
	private boolean isContinue = false;
	/**
	 * Display width in pixels, used to make the ad pager two fifths as tall as the screen is wide.
	 */
	private int screenWidth;
	private PopupWindow pop;
	private FlakeView flakeView;

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewpager_imag.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private void InitVipGoodsPager() {
		this.loading_lay = (LinearLayout) this.loadongMore.findViewById(R.string.latest_announcement);
		this.noGoods = (TextView) this.loadongMore.findViewById(R.string.select_recharge_amount);

		bgView = findViewById(R.string.address_is_empty);

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);

		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		left_return_btn.setVisibility(View.VISIBLE);

		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.shake_shake_btn));

		left_return_btn.setOnClickListener(this);

		// 热闹区域
		this.viewpager_imag = (ViewPager) this.lanyout.findViewById(com.mx.mellevex.R.id.viewpager_imag);
		this.group = (ViewGroup) this.lanyout.findViewById(com.mx.mellevex.R.id.viewGroup_imag);
		this.play_introduction = (TextView) this.lanyout.findViewById(com.mx.mellevex.R.id.play_introduction);
		this.five_yuan = (TextView) this.lanyout.findViewById(com.mx.mellevex.R.id.five_yuan);
		this.ten_yuan = (TextView) this.lanyout.findViewById(com.mx.mellevex.R.id.ten_yuan);
		this.latest_announcement = (TextView) this.lanyout.findViewById(com.mx.mellevex.R.id.latest_announcement);
		this.the_sun = (TextView) this.lanyout.findViewById(R.string.goto_recharge);
		this.the_headlines = (AutoTextView) this.lanyout.findViewById(com.mx.mellevex.R.id.the_headlines);
		ViewGroup.LayoutParams lParams = viewpager_imag.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives the pager a height of 432 pixels.
		lParams.height = screenWidth * 2 / 5;
		viewpager_imag.setLayoutParams(lParams);

		this.list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.string.address);
		this.listview = (ListView) findViewById(R.string.mobile_phone_number);

		this.play_introduction.setOnClickListener(this);
		this.five_yuan.setOnClickListener(this);
		this.ten_yuan.setOnClickListener(this);
		this.latest_announcement.setOnClickListener(this);
		this.the_sun.setOnClickListener(this);

		// Header and footer are attached here, before getGoodsList sets the adapter; older
		// platform versions only accept header views added before setAdapter.
		this.listview.addHeaderView(this.lanyout);
		this.listview.addFooterView(this.loadongMore);

		this.listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Loads the next page only once scrolling stops with the last row visible. The
				// count includes header and footer, so with 10 goods the count is 12 and the
				// footer is at index 11.
				if (arg1 == OnScrollListener.SCROLL_STATE_IDLE) {
					int lastVisibleIndex = arg0.getLastVisiblePosition();
					if (lastVisibleIndex == arg0.getCount() - 1 && Database.PB_GOODS_LIST != null) {
						if (PanicBuyingActivtiyOne.this.has_goods && !PanicBuyingActivtiyOne.this.start && Database.PB_GOODS_LIST.size() != 0) {
							// The bid of the last goods entry is the paging cursor sent with
							// action "DOWN"; when it is missing or empty, no further page is
							// requested.
							if (Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid") != null
									&& !Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").equals("")) {
								PanicBuyingActivtiyOne.this.start = true;
								PanicBuyingActivtiyOne.this.loading_lay.setVisibility(View.VISIBLE);
								PanicBuyingActivtiyOne.this.getGoodsList(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid")
										.toString(), Constant.UID, "DOWN", null, null, false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

		// Each message 1 moves the headline on by one entry and schedules the next in 3000 ms, so
		// the chain runs until stopThread is set or the list is empty.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (Winning_LIST != null && !Winning_LIST.equals("") && !Winning_LIST.isEmpty()) {
						// sCount is incremented before it is read, so from 0 the first message
						// shows entry 1; with 3 entries and sCount at 2 it goes to 3 and wraps to
						// 0.
						sCount++;
						if (sCount >= Winning_LIST.size()) {
							sCount = 0;
						}
						the_headlines.next();
						String headlineStr = Winning_LIST.get(sCount).toString();
						SpannableStringBuilder ssb = new SpannableStringBuilder(headlineStr);
						// Colours characters 2 through 12 blue (the end index 13 is exclusive),
						// limited to the length of shorter headline strings.
						ssb.setSpan(blueSpan, Math.min(2, headlineStr.length()), Math.min(13, headlineStr.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						the_headlines.setText(ssb);
						ssb.clear();
						if (!stopThread) {
							handler.sendEmptyMessageDelayed(1, 3000);
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Serves the ad page views built by initPageAdapter; each position's page object is the view
	 * itself, which isViewFromObject compares by identity.
	 */
	private final class AdPageAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
					default:
						break;
					}
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Builds one FIT_CENTER ImageView per ad entry, loading its "picture" URL or falling back to
	 * the pb_imag drawable when the URL is missing or empty. With no ad data there is a single
	 * placeholder page, so pageViews is never empty. It replaces the adapter; the caller must set
	 * it on the pager.
	 */
	private void initPageAdapter() {
		if (pageViews != null) {
			pageViews = null;
		}
		pageViews = new ArrayList<View>();
		if (radio_data != null && radio_data.size() != 0) {
			for (int i = 0; i < radio_data.size(); i++) {
				final ImageView image = new ImageView(this);
				image.setScaleType(ScaleType.FIT_CENTER);
				if (radio_data.get(i).get("picture") != null && !radio_data.get(i).get("picture").equals("")) {
					setPicture(radio_data.get(i).get("picture"), image, ScaleType.FIT_CENTER);
				} else {
					image.setBackgroundResource(R.drawable.pb_imag);
				}
				pageViews.add(image);
			}
		} else {
			final ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_CENTER);
			image.setBackgroundResource(R.drawable.pb_imag);
			pageViews.add(image);
		}
		adapter = new AdPageAdapter(pageViews);
	}

	/**
	 * Rebuilds the page indicator: one 10x10 dot with 5-pixel side margins per page, the first
	 * shown as checked. pageViews must already be built, since its size fixes the number of dots.
	 */
	private void initCirclePoint() {
		if (group != null) {
			group.removeAllViews();
		}
		if (imageViews != null) {
			imageViews = null;
		}
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(10, 10));
			layoutParams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * Records the scroll state and, on selection, writes the new page into atomicInteger, so
	 * automatic paging carries on from a page the user swiped to, and highlights the matching dot.
	 */
	private final class AdPageChangeListener implements OnPageChangeListener {
		int state;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			state = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (arg0 == imageViews.length - 1) {
				if (arg0 != 0 && state == 1) {
				}
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			atomicInteger.getAndSet(arg0);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.ad_radio_checked);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		}
	}

	/**
	 * Runs on the carousel thread: advances the page index, wraps it past the last page, then
	 * sleeps 2000 ms, which sets the time between page changes. With 3 pages, index 2 becomes 3
	 * and then 0.
	 */
	private void atomicOption() {
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imageViews.length - 1) {
			atomicInteger.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The first thread only posts the ad request back to the main thread, where
	 * getPanicBuyRadioData and its view work run; the second thread drives the automatic paging.
	 */
	private synchronized void initViewPager() {
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getPanicBuyRadioData(false);
					}
				});
			}
		}.start();
		// The loop sends page changes only once isContinue is set by a successful ad response,
		// waiting until then, and ends when the screen finishes. Each send goes through
		// viewHandler, because the ViewPager must be changed on the main thread.
		new Thread(new Runnable() {
			public void run() {
				while (!isFinishing()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(atomicInteger.get());
						atomicOption();
					} else {
						// Polls every 100 ms while the ad pages are not ready.
						SystemClock.sleep(100);
					}
				}
			}
		}).start();
	}

	/**
	 * Loads the URL into the view with the application's shared image loader and display options.
	 * The given scale type is applied at every stage, and view bounds follow the bitmap's aspect
	 * only once loading completes; a cancelled load turns that off.
	 */
	private void setPicture(final String url, final ImageView image, final ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(url, image, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				ImageView image = ((ImageView) arg1);
				if (image != null) {
					image.setAdjustViewBounds(false);
					image.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				ImageView image = ((ImageView) arg1);
				if (image != null) {
					image.setAdjustViewBounds(true);
					image.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				ImageView image = ((ImageView) arg1);
				if (image != null) {
					image.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				ImageView image = ((ImageView) arg1);
				if (image != null) {
					image.setScaleType(scaleType);
				}
			}
		});
	}

	/**
	 * Posts {"request":"ONELIST","param":{...}} with status "1". An empty bid and action fetch the
	 * first page; a bid with "DOWN" fetches the next one. The title, view group and refresh flag
	 * are passed to the task unchanged.
	 */
	public void getGoodsList(final String bid, final String uid, final String action, String head_title, ViewGroup vp, boolean is_refresh) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("bid", bid);
		param.put("uid", uid);
		param.put("action", action);
		param.put("status", "1");
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> post = new HashMap<String, Object>();
		post.put("request", "ONELIST");
		post.put("param", param);

		String jsonString = JsonHelper.toJson(post);
		final GetPBGoodsListTask getListTask = new GetPBGoodsListTask(head_title, this, vp, jsonString, is_refresh, HttpURL.HTTP_LOGIN17);
		getListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				PanicBuyingActivtiyOne.this.list_PullToRefreshView.onHeaderRefreshComplete();
				PanicBuyingActivtiyOne.this.start = false;
				// Code 1000 keeps paging enabled and shows the no-goods text only when the shared
				// list is empty; any other code disables paging and shows the text.
				if (getListTask.code == 1000) {
					PanicBuyingActivtiyOne.this.has_goods = true;
					PanicBuyingActivtiyOne.this.noGoods.setVisibility(View.GONE);
					if (Database.PB_GOODS_LIST.size() == 0) {
						PanicBuyingActivtiyOne.this.noGoods.setVisibility(View.VISIBLE);
					} else {
						PanicBuyingActivtiyOne.this.noGoods.setVisibility(View.GONE);
					}
				} else {
					PanicBuyingActivtiyOne.this.has_goods = false;
					PanicBuyingActivtiyOne.this.noGoods.setVisibility(View.VISIBLE);
				}
				// onCreate and onStart null the adapter along with the shared list, so the first
				// response after each start makes a new adapter over the new list, and later pages
				// only notify it.
				if (PanicBuyingActivtiyOne.this.PBAdapter == null) {
					PanicBuyingActivtiyOne.this.PBAdapter = new PanicBuyingAdapter(PanicBuyingActivtiyOne.this, Database.PB_GOODS_LIST);
					PanicBuyingActivtiyOne.this.listview.setAdapter(PanicBuyingActivtiyOne.this.PBAdapter);
				} else {
					PanicBuyingActivtiyOne.this.PBAdapter.notifyDataSetChanged();
				}
				PanicBuyingActivtiyOne.this.loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				Toast.makeText(PanicBuyingActivtiyOne.this, PanicBuyingActivtiyOne.this.getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT)
						.show();
				PanicBuyingActivtiyOne.this.list_PullToRefreshView.onHeaderRefreshComplete();
				PanicBuyingActivtiyOne.this.loading_lay.setVisibility(View.GONE);
				PanicBuyingActivtiyOne.this.noGoods.setVisibility(View.VISIBLE);
				PanicBuyingActivtiyOne.this.has_goods = false;
				PanicBuyingActivtiyOne.this.start = false;
			}
		});
	}

	/**
	 * Posts a "TOPNEW" request and, on code 1000, keeps the returned list as the headline source.
	 * Only a non-refresh call restarts the headline loop, clearing pending message 1 first so that
	 * one chain runs; a refresh only swaps the list, which a running loop picks up on its next
	 * message.
	 */
	public void getPanicBuyData(final boolean is_refresh) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> post = new HashMap<String, Object>();
		post.put("request", "TOPNEW");
		post.put("param", param);

		String jsonString = JsonHelper.toJson(post);
		final PanicBuyDataTask pbDataTask = new PanicBuyDataTask("", this, null, jsonString);
		pbDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (pbDataTask.code == 1000 && pbDataTask.PBData_LIST != null && !pbDataTask.PBData_LIST.equals("")) {
					PanicBuyingActivtiyOne.this.Winning_LIST = pbDataTask.PBData_LIST;
					if (!is_refresh) {
						PanicBuyingActivtiyOne.this.stopThread = false;
						PanicBuyingActivtiyOne.this.handler.removeMessages(1);
						PanicBuyingActivtiyOne.this.handler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Posts an "ADURL" request. On code 1000 it stores the introduction URL and the ad list, then
	 * builds pages, dots, adapter and listener in that order before setting isContinue.
	 * initCirclePoint needs the pages, and isContinue goes last so the carousel thread sends no
	 * page change before the pager has an adapter. A response without "ad" keeps the previous ad
	 * list, or the single placeholder page.
	 */
	public void getPanicBuyRadioData(boolean is_refresh) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> post = new HashMap<String, Object>();
		post.put("request", "ADURL");
		post.put("param", param);

		String jsonString = JsonHelper.toJson(post);
		final PanicBuyDataRadioTask pbRadioDataTask = new PanicBuyDataRadioTask("", this, null, jsonString);
		pbRadioDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (pbRadioDataTask.code == 1000 && pbRadioDataTask.RadioData_LIST != null && !pbRadioDataTask.RadioData_LIST.equals("")) {
					if (pbRadioDataTask.RadioData_LIST.get("url") != null && !pbRadioDataTask.RadioData_LIST.get("url").equals("")) {
						PanicBuyingActivtiyOne.this.messageURL = pbRadioDataTask.RadioData_LIST.get("url").toString();
					}
					if (pbRadioDataTask.RadioData_LIST.get("ad") != null && !pbRadioDataTask.RadioData_LIST.get("ad").equals("")) {
						PanicBuyingActivtiyOne.this.radio_data = (ArrayList<LinkedHashTreeMap<String, String>>) pbRadioDataTask.RadioData_LIST
								.get("ad");
					}
					PanicBuyingActivtiyOne.this.initPageAdapter();
					PanicBuyingActivtiyOne.this.initCirclePoint();
					PanicBuyingActivtiyOne.this.viewpager_imag.setAdapter(adapter);
					PanicBuyingActivtiyOne.this.viewpager_imag.setOnPageChangeListener(new AdPageChangeListener());
					PanicBuyingActivtiyOne.this.isContinue = true;
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private PopupWindow showPopWindows(View v, boolean isSetData) {
		flakeView = new FlakeView(this);
		View view = getLayoutInflater().inflate(R.layout.view_drop_gold_animation, null);
		final LinearLayout container = (LinearLayout) view.findViewById(com.mx.mellevex.R.id.container);
		container.addView(flakeView);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);

		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
		view.findViewById(com.mx.mellevex.R.id.btn_ikow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();
				
				Intent intent = new Intent(PanicBuyingActivtiyOne.this, IndianaRecordsListActivity.class);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.string.photo_picture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();
			}
		});

		return pop;
	}

	/**
	 * Posts a "HINT" request with the user's uid and token, and shows the falling-coin popup
	 * anchored at the given view only when the code is 1000; a failure is ignored.
	 */
	public void getPayWayData(final View anchorView) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> post = new HashMap<String, Object>();
		post.put("request", "HINT");
		post.put("param", param);

		String jsonString = JsonHelper.toJson(post);
		final PayWayTask payWayTask = new PayWayTask("", this, null, jsonString, HttpURL.HTTP_LOGIN17);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					showPopWindows(anchorView, true);
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);

		// Starts from an empty goods state and inflates the list header and footer, which
		// InitVipGoodsPager looks up views in.
		Database.PB_GOODS_LIST = null;
		this.PBAdapter = null;
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		LayoutInflater factory = getLayoutInflater();
		this.lanyout = factory.inflate(R.layout.panicbuy_headlan_lay, null);
		this.loadongMore = factory.inflate(R.layout.loading_lay, null);
		InitVipGoodsPager();
		initViewPager();

		// Pull-to-refresh works only when no goods request is running: it reloads the first page
		// with the refresh flag and updates the headline list without restarting its loop.
		this.list_PullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!PanicBuyingActivtiyOne.this.start) {
					PanicBuyingActivtiyOne.this.start = true;
					PanicBuyingActivtiyOne.this.getGoodsList("", Constant.UID, "", "", null, true);
					getPanicBuyData(true);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Stops the flake animation and closes the popup when the screen leaves the foreground.
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Ends the headline chain; the getPanicBuyData(false) call in onStart starts it again.
		this.stopThread = true;
		super.onStop();
	}

	@Override
	protected void onStart() {
		// Runs on every return to the screen: resets paging state and the shared list, reloads the
		// first goods page, restarts the headlines and closes any popup still open.
		super.onStart();
		this.noGoods.setVisibility(View.GONE);
		this.start = true;
		this.has_goods = true;
		Database.PB_GOODS_LIST = null;
		this.PBAdapter = null;
		getGoodsList("", Constant.UID, "", getResources().getString(R.id.start_early_hour), (ViewGroup) bgView, false);
		getPanicBuyData(false);
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		}
		
		// Both branches store the flag as true, so the first start only records it; later starts
		// ask for the hint and popup, and only when a non-empty token is stored.
		if (PreferenceHelper.getMyPreference().getSetting().getBoolean("goto_indiana", false)) {
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
			if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
				getPayWayData(bgView);
			}
		} else {
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.goto_recharge:
			ServiceDialog.ButtonClickZoomInAnimation(the_sun, 0.95f);
			intent = new Intent(this, TheSunActivity.class);
			startActivity(intent);
			break;
		case com.mx.mellevex.R.id.play_introduction:
			ServiceDialog.ButtonClickZoomInAnimation(play_introduction, 0.95f);
			// The introduction link exists only after the ad response supplied a non-empty URL;
			// before that a toast is shown instead.
			if (messageURL != null && !messageURL.equals("")) {
				String name = getResources().getString(R.id.check_login);
				intent = new Intent();
				intent.setClass(this, HtmlGraphicDetailsActivity.class);
				intent.putExtra("title", name);
				intent.putExtra("strUrl", messageURL);
				startActivity(intent);
			} else {
				Toast.makeText(this, getResources().getString(R.id.forget_password), Toast.LENGTH_SHORT).show();
			}
			break;
		case com.mx.mellevex.R.id.five_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(five_yuan, 0.95f);
			intent = new Intent(this, PanicBuyingActivity.class);
			intent.putExtra("type", "5");
			startActivity(intent);
			break;
		case com.mx.mellevex.R.id.ten_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(ten_yuan, 0.95f);
			intent = new Intent(this, PanicBuyingActivity.class);
			intent.putExtra("type", "10");
			startActivity(intent);
			break;
		case com.mx.mellevex.R.id.latest_announcement:
			ServiceDialog.ButtonClickZoomInAnimation(latest_announcement, 0.95f);
			intent = new Intent(this, IRecordsAnnouncedListActivity.class);
			startActivity(intent);
			break;
		}
	}
}
