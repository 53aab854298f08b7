/*
 * Builds a home screen of goods. It inflates the page, a header and a footer, attaches the header
 * and footer to a ListView, and starts server requests for the three product strips, the goods
 * list and the store data; the message list request runs from onStart. Each request is a JSON map
 * run by a task object, whose success or failure callback updates views, clears a boolean guard
 * flag and shows a toast on error. Shared state sits in static Database fields: GOODS_LIST feeds
 * the list adapter, and USER_MAP, SERVICE_MAP and the colour values steer buttons and styling.
 * Scrolling fades the title bar in, loads the next page at the bottom and shows or hides a
 * return-to-top button. Header clicks are routed by an index in one listener class, and onAttach
 * must set context before onCreateView reads it.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAllKindsGoodsTask;
import com.mx.talbetia.lord.network.task.GetGoodsListTask;
import com.mx.talbetia.lord.network.task.GetMessageListTask;
import com.mx.talbetia.lord.network.task.GetStoreInformationTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelp;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.talbetia.sdk.qrcode.activity.BarCodeTestActivity;
import com.mx.weltatix.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment holding the home page; the views found in InitViewPager are reused by every callback
 * below, so they must exist before any request completes.
 */
@SuppressLint("InflateParams")
public class FragmentHome extends Fragment {

	/**
	 * Set in onAttach to the host activity and cast to Activity for window, orientation and
	 * startActivity calls; the fragment lifecycle guarantees onAttach runs before onCreateView.
	 */
	private Context context;
	private NewPullToRefreshView goods_PullToRefreshView;
	/**
	 * view_home_page is the root returned to the framework, home_headlan_lay becomes the list
	 * header and view_loading_more the list footer; all three are inflated without a parent.
	 */
	private View view_home_page, home_page_title, home_headlan_lay,
			view_loading_more;
	private Button return_to_top;
	/**
	 * screenWidth sizes the header image, video and event picture; screenHeight sets the scroll
	 * distance over which the title bar fades in.
	 */
	private int screenWidth, screenHeight, headerHeight;
	private ListView doublelistview;
	private DoubleGoodsAdapter doubleGoodsAdapter;
	private TextView noGoods;
	/**
	 * haveGoodsStart blocks a second bottom-of-list load while one is running; has_goods turns
	 * false after a failed or non-1000 goods load, which stops further paging until a later load
	 * succeeds.
	 */
	private boolean haveGoodsStart = false, has_goods = true;
	private ImageView home_header_imag, event_pic;
	private TextView search_edit_text, home_search_edit;
	private RelativeLayout event_pic_title;
	private LinearLayout loading_lay;
	private RelativeLayout right_qrcode_btn;
	private RelativeLayout left_search_btn;
	private LinearLayout category_btn_lay, order_tracking_lay,
			my_collection_lay, contact_customer_lay, the_message_box_lay;
	private ImageView qrcode_btn;
	private TextView qrcode_btn_text;
	private ImageView search_edit_btn, category_btn_img, order_tracking_img,
			my_collection_img, contact_customer_img, the_message_box_img;
	private TextView category_btn, order_tracking, my_collection,
			contact_customer, the_message_box;
	private RelativeLayout todays_recommendation_lay, hot_this_week_lay,
			guess_you_like_lay;
	private LinearLayout todays_recommendation_gallery,
			hot_this_week_gallery, guess_you_like_gallery;
	private TextView todays_recommendation_title, hot_this_week_title,
			guess_you_like_title, the_latest_goods_title, the_more_goods;
	private ImageView todays_more, hot_more, guess_more;
	/**
	 * Key/value store data from the last successful store request; null until then, and read by
	 * the event entry click.
	 */
	private LinkedHashTreeMap<String, String> store_infor_list = null;
	/**
	 * Scratch list used only by the return-to-top click to hold the first page while
	 * Database.GOODS_LIST is rebuilt.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> goods_list = new ArrayList<LinkedHashTreeMap<String, String>>();
	/**
	 * Guards for pull-to-refresh, so a refresh does not start a second strip or store request
	 * while one is in flight; each callback clears its own flag.
	 */
	private boolean haveStoreInformationStart = false,
			haveAllKindsGoodsStart = false;
	/**
	 * Ids from the latest message list load; the message box click writes them to preferences and
	 * getMessageList compares against that saved copy.
	 */
	private ArrayList<String> old_mesId = new ArrayList<String>();
	private boolean bool_mesId = false;
	private VideoSuperPlayer video_view;
	private ImageView video_playBtn;
	/**
	 * True while the header video has been started by playVideo; read by the store callback so
	 * that a reload without refresh does not restart a playing video.
	 */
	private boolean isPlaying = false;
	/**
	 * videoStr and urlCoverImage come from the store data; appModule is read once from preferences
	 * and chooses between the event list and a single event on click.
	 */
	private String videoStr = "", urlCoverImage = "", appModule = "";
	/**
	 * Label overrides taken from Database.ICONALIASData_MAP by setUpdataUI; resetBtn writes them
	 * onto the header texts.
	 */
	private LinkedHashTreeMap<String, Object> column = null;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Clearing the shared goods list and the adapter means the first successful goods load
		// builds a fresh adapter, and pull-to-refresh skips the goods request until that load has
		// filled the list.
		Database.GOODS_LIST = null;
		doubleGoodsAdapter = null;
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// Pixel size of the default display, read before InitViewPager because the header heights
		// are derived from the width.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		appModule = PreferenceHelper.getMyPreference().getSetting()
				.getString("appmodule", "");
		view_home_page = layoutInflater
				.inflate(R.layout.home_page_lay, null);
		home_headlan_lay = layoutInflater.inflate(
				R.layout.home_headlan_lay, null);
		view_loading_more = layoutInflater.inflate(
				R.layout.loading_lay, null);
		// Must run before the requests and the refresh listener below, since it looks up
		// goods_PullToRefreshView and every view the callbacks touch.
		InitViewPager();
		getAllKindsGoods(Constant.UID, null, false);
		// First page request: empty id and action, the loading tag from a resource and the page
		// root as the view group, with isrefresh false so the first-time adapter branch is taken.
		getGoodsList("", Constant.UID, "",
				getResources().getString(R.id.start_early_hour), (ViewGroup) view_home_page,
				false);
		getStoreInformation(Constant.UID, null, false);
		goods_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(
							NewPullToRefreshView view) {
						// Strip and store requests are only started when their flag shows no
						// request in flight; the flag is cleared in both callbacks.
						if (!haveAllKindsGoodsStart) {
							haveAllKindsGoodsStart = true;
							getAllKindsGoods(Constant.UID, null,
									true);
						}
						// The goods list is refreshed only once a first load has filled
						// Database.GOODS_LIST; with isrefresh true, success also reloads messages
						// and hides the top button.
						if (Database.GOODS_LIST != null) {
							getGoodsList("", Constant.UID, "", "",
									null, true);
						}
						if (!haveStoreInformationStart) {
							haveStoreInformationStart = true;
							getStoreInformation(Constant.UID, null,
									true);
						}
					}
				});
		// The root view carries the header and footer through the ListView inside it.
		return view_home_page;
	}

	/**
	 * Factory that stores the given index in the arguments bundle under "index".
	 */
	public static FragmentHome newInstance(int index) {
		FragmentHome homeFragment = new FragmentHome();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		homeFragment.setArguments(bundle);

		return homeFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	/**
	 * Finds every page, header and footer view, sizes the media views, applies styling, wires
	 * click listeners by index and installs the scroll listener that drives paging and the title
	 * fade.
	 */
	private void InitViewPager() {

		home_page_title = view_home_page
				.findViewById(R.string.re_acquisition2);
		right_qrcode_btn = (RelativeLayout) view_home_page
				.findViewById(R.string.modify_the_address);
		left_search_btn = (RelativeLayout) view_home_page
				.findViewById(R.string.address_cannot_empty);
		qrcode_btn = (ImageView) view_home_page
				.findViewById(R.string.phone_number_canot_empty);
		search_edit_btn = (ImageView) view_home_page
				.findViewById(R.string.sure_delete_address);
		qrcode_btn_text = (TextView) view_home_page
				.findViewById(R.string.contact_canot_empty);
		search_edit_text = (TextView) view_home_page
				.findViewById(R.string.save_success);
		home_search_edit = (TextView) view_home_page
				.findViewById(R.string.delete_success);

		// The title bar starts fully transparent white; onScroll raises its alpha as the header
		// scrolls away.
		home_page_title
				.setBackgroundColor(Color.argb(0, 255, 255, 255));
		goods_PullToRefreshView = (NewPullToRefreshView) view_home_page
				.findViewById(R.string.verification_code_isno2);
		doublelistview = (ListView) view_home_page
				.findViewById(R.string.re_acquisition);
		return_to_top = (Button) view_home_page
				.findViewById(R.string.re_acquisition3);
		home_header_imag = (ImageView) home_headlan_lay
				.findViewById(R.string.price_zero_submitted_invalid2);
		ViewGroup.LayoutParams video_params = home_header_imag
				.getLayoutParams();
		// 16:9 height from the width; for a width of 1080, 1080 * 9 / 16 = 607 after integer
		// division.
		video_params.height = screenWidth * 9 / 16;
		home_header_imag.setLayoutParams(video_params);
		category_btn_lay = (LinearLayout) home_headlan_lay
				.findViewById(R.string.payment_failure);
		order_tracking_lay = (LinearLayout) home_headlan_lay
				.findViewById(R.string.call_service_failure);
		my_collection_lay = (LinearLayout) home_headlan_lay
				.findViewById(R.string.order_dialog_btn2);
		contact_customer_lay = (LinearLayout) home_headlan_lay
				.findViewById(R.string.no_message);
		the_message_box_lay = (LinearLayout) home_headlan_lay
				.findViewById(R.string.to_pay_for);
		category_btn_img = (ImageView) home_headlan_lay
				.findViewById(R.string.send_the_goods);
		order_tracking_img = (ImageView) home_headlan_lay
				.findViewById(R.string.order_dialog_message);
		my_collection_img = (ImageView) home_headlan_lay
				.findViewById(R.string.wifi_not_open);
		contact_customer_img = (ImageView) home_headlan_lay
				.findViewById(R.string.logistics_tracking);
		the_message_box_img = (ImageView) home_headlan_lay
				.findViewById(R.string.order_details);
		category_btn = (TextView) home_headlan_lay
				.findViewById(R.string.waiting_for_payment);
		contact_customer = (TextView) home_headlan_lay
				.findViewById(R.string.cancel_the_order);
		order_tracking = (TextView) home_headlan_lay
				.findViewById(R.string.order_dialog_btn);
		my_collection = (TextView) home_headlan_lay
				.findViewById(R.string.courier_company);
		the_message_box = (TextView) home_headlan_lay
				.findViewById(R.string.sure_cancel_order);
		todays_recommendation_title = (TextView) home_headlan_lay
				.findViewById(R.string.cancel_success);
		todays_more = (ImageView) home_headlan_lay
				.findViewById(R.string.cancel_failure);
		hot_this_week_title = (TextView) home_headlan_lay
				.findViewById(R.string.the_account);
		hot_more = (ImageView) home_headlan_lay
				.findViewById(R.string.please_fill_phone);
		guess_you_like_title = (TextView) home_headlan_lay
				.findViewById(R.string.the_input_verification_code);
		guess_more = (ImageView) home_headlan_lay
				.findViewById(R.string.automatic_login);
		the_latest_goods_title = (TextView) home_headlan_lay
				.findViewById(R.string.toast_reminder_colourful13);
		the_more_goods = (TextView) home_headlan_lay
				.findViewById(R.string.toast_reminder_colourful14);
		video_view = (VideoSuperPlayer) home_headlan_lay.findViewById(R.string.order_submitted_successfully);
		// The video player gets the same 16:9 height as the image so the header does not change
		// size when one replaces the other.
		ViewGroup.LayoutParams videoView_params = video_view.getLayoutParams();
		videoView_params.height = screenWidth * 9 / 16;
		video_view.setLayoutParams(videoView_params);
		video_playBtn = (ImageView) home_headlan_lay.findViewById(R.string.not_enough_integral);
		// Image shown and video hidden by default; the store callback swaps them only when the
		// store data has a video address.
		video_view.setVisibility(View.GONE);
		home_header_imag.setVisibility(View.VISIBLE);
		todays_recommendation_lay = (RelativeLayout) home_headlan_lay
				.findViewById(R.string.the_delete_order);
		hot_this_week_lay = (RelativeLayout) home_headlan_lay
				.findViewById(R.string.to_confirm_receipt2);
		guess_you_like_lay = (RelativeLayout) home_headlan_lay
				.findViewById(R.string.verification_code);
		todays_recommendation_gallery = (LinearLayout) home_headlan_lay
				.findViewById(R.string.to_confirm_receipt);
		hot_this_week_gallery = (LinearLayout) home_headlan_lay
				.findViewById(R.string.please_enter_password);
		guess_you_like_gallery = (LinearLayout) home_headlan_lay
				.findViewById(R.string.registered);
		event_pic_title = (RelativeLayout) home_headlan_lay
				.findViewById(R.string.account_already_exists);
		event_pic = (ImageView) home_headlan_lay
				.findViewById(R.string.toast_reminder_colourful12);
		ViewGroup.LayoutParams params = event_pic
				.getLayoutParams();
		// Event picture is two fifths of the width tall, so 432 pixels for a width of 1080.
		params.height = screenWidth * 2 / 5;
		event_pic.setLayoutParams(params);
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(R.string.latest_announcement);
		noGoods = (TextView) view_loading_more
				.findViewById(R.string.select_recharge_amount);
		// Applies colours, icons and labels now that all the styled views are found.
		resetBtn();
		// Each listener carries an index that HomepageOnClickListener.onClick switches on; indexes
		// 2 (search bar and search button) are shared by two views.
		category_btn_lay
				.setOnClickListener(new HomepageOnClickListener(0));
		right_qrcode_btn
				.setOnClickListener(new HomepageOnClickListener(1));
		left_search_btn
				.setOnClickListener(new HomepageOnClickListener(2));
		home_search_edit
				.setOnClickListener(new HomepageOnClickListener(2));
		home_header_imag
				.setOnClickListener(new HomepageOnClickListener(3));
		contact_customer_lay
				.setOnClickListener(new HomepageOnClickListener(4));
		order_tracking_lay
				.setOnClickListener(new HomepageOnClickListener(5));
		my_collection_lay
				.setOnClickListener(new HomepageOnClickListener(6));
		the_message_box_lay
				.setOnClickListener(new HomepageOnClickListener(7));
		todays_more.setOnClickListener(new HomepageOnClickListener(8));
		hot_more.setOnClickListener(new HomepageOnClickListener(9));
		guess_more.setOnClickListener(new HomepageOnClickListener(10));
		return_to_top.setOnClickListener(new HomepageOnClickListener(11));
		event_pic_title.setOnClickListener(new HomepageOnClickListener(12));
		video_playBtn.setOnClickListener(new HomepageOnClickListener(13));
		the_more_goods.setOnClickListener(new HomepageOnClickListener(14));
		// Header and footer must be added before setAdapter, which happens in the first goods
		// callback.
		doublelistview.addHeaderView(home_headlan_lay);
		doublelistview.addFooterView(view_loading_more);
		doublelistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {
				// On settling, the bottom is reached when the last visible position equals count -
				// 1, which counts the header and footer rows.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// Paging needs a loaded list, no earlier empty or failed result, and no
						// load already running.
						if (Database.GOODS_LIST != null && has_goods
								&& !haveGoodsStart) {
							haveGoodsStart = true;
							loading_lay.setVisibility(View.VISIBLE);
							// The last entry's "id" is sent with action "DOWN" to ask for the
							// items after it; if that entry is missing or empty the guard and
							// spinner are reset without a request.
							if (Database.GOODS_LIST != null
									&& Database.GOODS_LIST.size() != 0
									&& Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1) != null
									&& Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1).size() != 0
									&& !Database.GOODS_LIST
									.get(Database.GOODS_LIST.size() - 1)
									.equals("")) {
								getGoodsList(
										Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1).get("id"),
										Constant.UID, "DOWN", null, null,
										false);
							} else {
								haveGoodsStart = false;
								loading_lay.setVisibility(View.GONE);
							}
						}
					}
				} else if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					// The return-to-top button is managed only while the list holds more than ten
					// goods.
					if (Database.GOODS_LIST != null
							&& Database.GOODS_LIST.size() > 10) {
						// Near the top (last visible position 5 or less) a visible button fades
						// out; further down a hidden button is made visible and fades in over 500
						// ms.
						if (view.getLastVisiblePosition() <= 5) {
							if (return_to_top.getVisibility() == View.VISIBLE)
								setAnimatorSet();
						} else if (return_to_top.getVisibility() == View.GONE) {
							return_to_top.setVisibility(View.VISIBLE);
							AnimatorSet animatorSets = new AnimatorSet();
							animatorSets
									.playTogether(ObjectAnimator
											.ofFloat(return_to_top,
													"alpha",
													new float[] {
															0.0F, 1.0F }));
							animatorSets.setDuration(500).start();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// While the header row is the first child, its negative top is the scrolled
				// distance y.
				if (firstVisibleItem == 0) {
					View firstView = doublelistview.getChildAt(0);
					if (null != firstView) {
						int y = -firstView.getTop();
						// Fade range is two fifths of the screen height; with a height of 1920
						// that is 768, and y = 384 gives alpha 255 * 0.5 = 127.5, cast to 127.
						headerHeight = screenHeight * 2 / 5;
						// Distances outside 0..headerHeight leave the last colour unchanged.
						if (!(y > headerHeight || y < 0)) {
							float alpha = 255 * ((float) y / (float) headerHeight);
							home_page_title.setBackgroundColor(Color.argb(
									(int) alpha, 255, 255, 255));
							home_page_title.invalidate();
						}
					}
				} else if (firstVisibleItem >= 1) {
					// Once the header has scrolled off, the bar is opaque white and the search and
					// scan controls get full alpha and dark text.
					home_page_title.setBackgroundColor(Color.argb(255, 255,
							255, 255));
					home_search_edit.getBackground().setAlpha(255);
					home_search_edit.setTextColor(Color.argb(255, 167, 169,
							172));
					qrcode_btn_text.setTextColor(Color.argb(255, 69, 69, 77));
					search_edit_text.setTextColor(Color.argb(255, 69, 69, 77));
					qrcode_btn.setAlpha(255);
					search_edit_btn.setAlpha(255);
				} else
					home_page_title.setBackgroundColor(Color.argb(0, 255,
							255, 255));
			}
		});
	}

	/**
	 * Re-applies styling each time the fragment starts, then picks the cart icon and reloads
	 * messages for the badge.
	 */
	@Override
	public void onStart() {
		super.onStart();
		resetBtn();
		String phone_account = PreferenceHelper.getMyPreference()
				.getSetting().getString("phone_account", "");
		// The int preference is looked up under the saved phone account value itself; a non-zero
		// value together with a login token selects the "sel" cart icon.
		int newversion = PreferenceHelper.getMyPreference().getSetting()
				.getInt(phone_account, 0);
		if (newversion != 0 && Database.USER_MAP != null
				&& Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			// When setSDCardBitmap returns true, the packaged drawable of the same name is set on
			// the view.
			if (ServiceDialog.setSDCardBitmap(my_collection_img,
					"home_gwc_sel.png", ScaleType.FIT_CENTER, context))
				my_collection_img.setImageResource(R.drawable.home_gwc_sel);
		} else {
			if (ServiceDialog.setSDCardBitmap(my_collection_img,
					"home_gwc_nor.png", ScaleType.FIT_CENTER, context))
				my_collection_img.setImageResource(R.drawable.home_gwc_nor);
		}
		// Refreshes the message badge each start, so it reflects ids saved when the message box
		// was opened.
		getMessageList();
	}

	/**
	 * 播放
	 *
	 * @param url
	 * @param urlCoverImage
	 */
	private void playVideo(String url, String urlCoverImage) {
		// Releases any previous player before loading, starts at position 0 and sets volume to
		// zero, so the header video plays muted.
		video_view.setProBarViewShowHide(urlCoverImage, true);
		MediaHelp.release();
		isPlaying = true;
		video_view.loadAndPlay(MediaHelp.getInstance(),
				url, 0,
				false);
		MediaHelp.getInstance().setVolume(0, 0);
		// Callback carries its own copies of the button, player and URLs so close and full-screen
		// events act on this playback.
		video_view.setVideoPlayCallback(new MyVideoPlayCallback(
				video_playBtn, video_view, url, urlCoverImage));
	}

	/**
	 * Reacts to player events: close and finish both reset the header to the play button, and the
	 * page-type switch opens a full-screen player.
	 */
	class MyVideoPlayCallback implements
			VideoSuperPlayer.VideoPlayCallbackImpl {
		ImageView mPlayBtnView;
		String videoStr;
		String imgURL;
		VideoSuperPlayer mSuperVideoPlayer;

		public MyVideoPlayCallback(ImageView mPlayBtnView,
								   VideoSuperPlayer mSuperVideoPlayer, String videoStr,
								   String imgURL) {
			this.mPlayBtnView = mPlayBtnView;
			this.videoStr = videoStr;
			this.imgURL = imgURL;
			this.mSuperVideoPlayer = mSuperVideoPlayer;
		}

		/**
		 * 关闭视频
		 */
		private void closeVideo() {
			// Clears the shared isPlaying so the next store load may autoplay again, then releases
			// the player and shows the play button.
			isPlaying = false;
			mSuperVideoPlayer.close();
			MediaHelp.release();
			mPlayBtnView.setVisibility(View.VISIBLE);
			mSuperVideoPlayer.setVisibility(View.GONE);
		}

		/**
		 * 关闭视频回调
		 */
		@Override
		public void onCloseVideo() {
			closeVideo();
		}

		/**
		 * 播放完成回调
		 */
		@Override
		public void onPlayFinish() {
			closeVideo();
		}

		/**
		 * 全屏播放
		 */
		@Override
		public void onSwitchPageType() {
			// Full screen opens only while the activity is locked to portrait and a video address
			// exists; playback here is paused, and the address and cover go to the new activity as
			// "video_url" and "img_url".
			if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				if (videoStr != null && !videoStr.equals("") && videoStr.length() != 0) {
					MediaHelp.pause();
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayerActivity.class);
					intent.putExtra("video_url", videoStr);
					intent.putExtra("img_url", imgURL);
					((Activity) context).startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Resumes the shared player and mutes it again, since playback in this header is always
		// silent.
		MediaHelp.resume();
		MediaHelp.getInstance().setVolume(0, 0);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pauses the shared player when the fragment leaves the foreground.
		MediaHelp.pause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Releases the player with the views so it does not hold media after the header is gone.
		MediaHelp.release();
		super.onDestroyView();
	}

	/**
	 * Applies the theme colours from Database to the page and labels, sets the icons through
	 * setSDCardBitmap, then overwrites labels from column where a key holds a non-empty value;
	 * missing keys keep the layout text.
	 */
	private void resetBtn() {
		view_home_page
				.setBackgroundColor(Database.colorvalue_background_main);
		category_btn.setTextColor(Database.colorvalue_font_main);
		order_tracking.setTextColor(Database.colorvalue_font_main);
		my_collection.setTextColor(Database.colorvalue_font_main);
		contact_customer.setTextColor(Database.colorvalue_font_main);
		the_message_box.setTextColor(Database.colorvalue_font_main);
		todays_recommendation_title
				.setTextColor(Database.colorvalue_font_main);
		hot_this_week_title.setTextColor(Database.colorvalue_font_main);
		guess_you_like_title.setTextColor(Database.colorvalue_font_main);
		the_latest_goods_title.setTextColor(Database.colorvalue_font_main);
		the_more_goods.setTextColor(Database.colorvalue_font_main);
		ServiceDialog.setSDCardBitmap(qrcode_btn, "home_sm.png",
				ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(search_edit_btn, "home_ss.png",
				ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(video_playBtn, "home_play.png",
				ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(category_btn_img,
				"home_fl_nor.png", ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(order_tracking_img,
				"home_dd.png", ScaleType.FIT_CENTER, context);
		// Cart icon is reset to "nor" here; onStart may switch it to "sel" right after.
		ServiceDialog.setSDCardBitmap(my_collection_img,
				"home_gwc_nor.png", ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(contact_customer_img,
				"home_kf_nor.png", ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(the_message_box_img,
				"home_xx_nor.png", ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(todays_more, "home_gd.png",
				ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(hot_more, "home_gd.png",
				ScaleType.FIT_CENTER, context);
		ServiceDialog.setSDCardBitmap(guess_more, "home_gd.png",
				ScaleType.FIT_CENTER, context);
		if (column != null && !column.equals("")) {
			if (column.get("fl") != null && !column.get("fl").equals(""))
				category_btn.setText(column.get("fl").toString());
			if (column.get("ddzz") != null && !column.get("ddzz").equals(""))
				order_tracking.setText(column.get("ddzz").toString());
			if (column.get("gwc") != null && !column.get("gwc").equals(""))
				my_collection.setText(column.get("gwc").toString());
			if (column.get("kf") != null && !column.get("kf").equals(""))
				contact_customer.setText(column.get("kf").toString());
			if (column.get("xx") != null && !column.get("xx").equals(""))
				the_message_box.setText(column.get("xx").toString());
			if (column.get("jrtj") != null && !column.get("jrtj").equals(""))
				todays_recommendation_title.setText(column.get("jrtj")
						.toString());
			if (column.get("bzrm") != null && !column.get("bzrm").equals(""))
				hot_this_week_title.setText(column.get("bzrm").toString());
			if (column.get("cnxh") != null && !column.get("cnxh").equals(""))
				guess_you_like_title.setText(column.get("cnxh").toString());
			if (column.get("zxsp") != null && !column.get("zxsp").equals(""))
				the_latest_goods_title
						.setText(column.get("zxsp").toString());
		}
	}

	/**
	 * Fades the return-to-top button out over 500 ms and hides it with GONE only when the fade
	 * ends, which lets the scroll listener's GONE check show it again later.
	 */
	private void setAnimatorSet() {
		AnimatorSet animatorSets = new AnimatorSet();
		animatorSets.playTogether(ObjectAnimator.ofFloat(return_to_top,
				"alpha", new float[] { 1.0F, 0.0F }));
		animatorSets.setDuration(500).start();
		animatorSets.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				return_to_top.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Entry point for callers outside the fragment: copies the "column" map when present and
	 * non-empty, then restyles; an absent column keeps the previous overrides.
	 */
	public void setUpdataUI() {
		if (Database.ICONALIASData_MAP != null
				&& !Database.ICONALIASData_MAP.equals("")
				&& Database.ICONALIASData_MAP.get("column") != null
				&& !Database.ICONALIASData_MAP.get("column").equals(""))
			column = (LinkedHashTreeMap<String, Object>) Database.ICONALIASData_MAP
					.get("column");
		resetBtn();
	}

	/**
	 * One listener class for all header and title controls; the index given at construction picks
	 * the action in onClick.
	 */
	@SuppressWarnings("rawtypes")
	private class HomepageOnClickListener implements
			View.OnClickListener {
		/**
		 * Default 100 matches no case; every shown constructor call replaces it with 0 to 14.
		 */
		private int index = 100;

		public HomepageOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
				case 0:// 跳转到分类
					// Category click does nothing unless the host registered a HomeClickListener,
					// which then receives index 0.
					if (homeClickListener != null){
						ServiceDialog.ButtonClickZoomInAnimation(category_btn_lay, 0.75f);
						homeClickListener.onHomeClick(0);
					}
					break;
				case 1:// 二维码扫描
					ServiceDialog.ButtonClickZoomInAnimation(
							right_qrcode_btn, 0.75f);
					startIntent(BarCodeTestActivity.class);
					break;
				case 2: // 搜索
					ServiceDialog.ButtonClickZoomInAnimation(home_search_edit, 0.95f);
					ServiceDialog.ButtonClickZoomInAnimation(left_search_btn, 0.95f);
					startIntent(SearchActivity.class);
					break;
				case 3:// 跳转到品牌
					ServiceDialog.ButtonClickZoomInAnimation(home_header_imag, 0.95f);
					// Brand page needs service data; otherwise a toast is shown.
					if (Database.SERVICE_MAP != null && !Database.SERVICE_MAP.equals("")) {
						startIntent(BrandActivity.class);
					} else {
						Toast.makeText(context,
								getResources().getString(R.id.game_name),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:// 联系客服
					ServiceDialog.ButtonClickZoomInAnimation(
							contact_customer_lay, 0.85f);
					// Phone number comes from preferences and the address from
					// Database.SERVICE_MAP.
					String phoneString = PreferenceHelper
							.getMyPreference().getSetting()
							.getString("phone", "");
					ServiceDialog.CustomerServiceDialog(context,
							phoneString, Database.SERVICE_MAP.get("address"));
					break;
				case 5:// 订单追踪
					ServiceDialog.ButtonClickZoomInAnimation(
							order_tracking_lay, 0.85f);
					// Orders and cart need a non-empty login token; without one the login screen
					// opens.
					if (Database.USER_MAP != null
							&& Database.USER_MAP.get("token") != null
							&& Database.USER_MAP.get("token").length() != 0) {
						startIntent(MyOrderActivity.class);
					} else {
						startIntent(LoginActivity.class);
					}
					break;
				case 6:// 购物车跳转页面
					ServiceDialog.ButtonClickZoomInAnimation(
							my_collection_lay, 0.85f);
					if (Database.USER_MAP != null
							&& Database.USER_MAP.get("token") != null
							&& Database.USER_MAP.get("token").length() != 0) {
						startIntent(ShoppingCartActivity.class);
					} else {
						startIntent(LoginActivity.class);
					}
					break;
				case 7:// 消息盒子跳转页面
					ServiceDialog.ButtonClickZoomInAnimation(
							the_message_box_lay, 0.85f);
					// Saves the current ids as ArrayList.toString, e.g. "[5, 7]", and their count
					// as a string, e.g. "2"; getMessageList parses both to decide the badge.
					PreferenceHelper.getMyPreference().getEditor()
							.putString("OLD_MESID", old_mesId.toString())
							.commit();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("OMESID", String.valueOf(old_mesId.size()))
							.commit();
					// Opening the box marks messages as seen, so the badge goes back to the "nor"
					// icon.
					if (ServiceDialog.setSDCardBitmap(
							the_message_box_img, "home_xx_nor.png",
							ScaleType.FIT_CENTER, context))
						the_message_box_img
								.setImageResource(R.drawable.home_xx_nor);
					startIntent(MessageBoxActivity.class);
					break;
				case 8:// 今日推荐跳转页面
					ServiceDialog.ButtonClickZoomInAnimation(todays_more, 0.75f);
					// Cases 8 to 10 open the same list activity with from = 2 and attr "1", "2" or
					// "3" for the strip, plus a title string.
					Intent intent10 = new Intent();
					intent10.putExtra("from", 2);
					intent10.putExtra("name",
							getResources().getString(R.id.start_time));
					intent10.putExtra("attr", "1");
					intent10.setClass(context, CommonGoodsListActivity.class);
					startActivity(intent10);
					break;
				case 9:// 本周热卖跳转页面
					ServiceDialog.ButtonClickZoomInAnimation(hot_more, 0.75f);
					Intent intent11 = new Intent();
					intent11.putExtra("from", 2);
					intent11.putExtra("name",
							getResources().getString(R.id.the_connect));
					intent11.putExtra("attr", "2");
					intent11.setClass(context, CommonGoodsListActivity.class);
					startActivity(intent11);
					break;
				case 10:// 猜你喜欢跳转页面
					ServiceDialog.ButtonClickZoomInAnimation(guess_more, 0.75f);
					Intent intent12 = new Intent();
					intent12.putExtra("from", 2);
					intent12.putExtra("attr", "3");
					intent12.putExtra("name",
							getResources().getString(R.id.end_time));
					intent12.setClass(context, CommonGoodsListActivity.class);
					startActivity(intent12);
					break;
				case 11:// 回到顶部
					// Keeps the first ten entries as the first page, puts them back into the
					// shared list and scrolls to the top, so paging restarts from item ten; it
					// relies on the list holding at least ten entries, and the scroll listener
					// shows this button only while there are more than ten.
					goods_list.removeAll(goods_list);
					setAnimatorSet();
					for(int i = 0;i < 10;i ++) {
						goods_list.add(Database.GOODS_LIST.get(i));
					}
					Database.GOODS_LIST.removeAll(Database.GOODS_LIST);
					Database.GOODS_LIST.addAll(goods_list);
					// has_goods is set again so bottom paging works after trimming.
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					doubleGoodsAdapter.notifyDataSetChanged();
					doublelistview.setSelection(0);
					break;
				case 12:// 活动入口
					ServiceDialog.ButtonClickZoomInAnimation(
							event_pic_title, 0.95f);
					// Event entry needs loaded store data.
					if (store_infor_list != null
							&& store_infor_list.size() != 0
							&& !store_infor_list.equals("")) {
						// Any two-item appModule of 1, 2 and 3 in either order opens the event
						// list; other values open one event only when the store data has a
						// non-empty "aid".
						if (appModule != null && appModule.length() != 0
								&& (appModule.equals("1,2") || appModule.equals("2,1")
								|| appModule.equals("2,3") || appModule.equals("3,2")
								|| appModule.equals("1,3") || appModule.equals("3,1"))) {
							startIntent(EventListActivity.class);
						} else if (store_infor_list.get("aid") != null
								&& store_infor_list.get("aid").length() != 0
								&& !store_infor_list.get("aid").equals("")) {
							Intent intent = new Intent();
							intent.setClass(context,
									EventActivity.class);
							intent.putExtra("id", store_infor_list.get("aid").toString());
							startActivity(intent);
						}
					}
					break;
				case 13:// 品牌视频播放
					ServiceDialog.ButtonClickZoomInAnimation(
							video_playBtn, 0.9f);
					if (videoStr != null
							&& !videoStr.equals("")
							&& videoStr.length() != 0) {
						// On Wi-Fi the video plays at once; otherwise a confirmation dialog is
						// shown.
						if (ActivityUtils.isOpenWifi()) {
							video_playBtn.setVisibility(View.GONE);
							playVideo(videoStr,
									urlCoverImage);
						} else {
							CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
									context);
							builder.setMessage(getResources().getString(R.id.my_collection_img));
							// Positive button only closes the dialog; the negative button hides
							// the play button, plays the video and then closes it.
							builder.setPositiveButton(
									getResources().getString(R.id.selected_view),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {

											dialog.dismiss();
										}
									});
							builder.setNegativeButton(
									getResources().getString(R.id.the_line),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											video_playBtn.setVisibility(View.GONE);
											playVideo(videoStr,
													urlCoverImage);
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}
					break;
				case 14:// 更多上新
					ServiceDialog.ButtonClickZoomInAnimation(the_more_goods, 0.9f);
					startIntent(MoreGoodsActivity.class);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Starts the given activity from this fragment with no extras.
	 */
	public void startIntent(Class clazz) {
		Intent at = new Intent(context, clazz);
		startActivity(at);
	}

	/**
	 * Sets a top compound drawable on the text view: the default resource when no bitmap is given,
	 * else the bitmap wrapped for the context resources.
	 */
	private void setDrawable(TextView textView, Context context,
							 int defaultImage, Bitmap isSelectedBitmap) {
		Drawable drawable = null;
		if (isSelectedBitmap == null || isSelectedBitmap.equals("")) {
			drawable = getResources().getDrawable(defaultImage);
		} else {
			drawable = new BitmapDrawable(context.getResources(),
					isSelectedBitmap);
		}
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Loads an image URL into the view through the application's shared image loader and options.
	 */
	private void setPicture(String url, final ImageView imageView,
							final ScaleType scaleType) {
		MyApplication.getInstance().imageLoader.displayImage(url, imageView,
				MyApplication.getInstance().options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						// The scale type is applied on start, failure, completion and cancel
						// alike, so whatever the loader shows uses the requested scaling.
						ImageView imageView = (ImageView) arg1;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {
						ImageView imageView = (ImageView) arg1;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
												  Bitmap arg2) {
						ImageView imageView = (ImageView) arg1;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						ImageView imageView = (ImageView) arg1;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}
				});
	}

	/**
	 * 获取首页推荐商品（今日推荐、本周热卖、猜你喜欢）
	 **/
	public void getAllKindsGoods(String mUID,
								 final ViewGroup containerViewGroup, final boolean isrefresh) {
		// Request body is {"request":"ATTR","param":{"uid":..,"versioncode":..}}, turned into a
		// JSON string for the task.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", mUID);
		paramsMap.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ATTR");
		map.put("param", paramsMap);
		String mRequestParams = JsonHelper.toJson(map);
		String tag = "";
		final GetAllKindsGoodsTask task = new GetAllKindsGoodsTask(tag,
				context, containerViewGroup, mRequestParams, isrefresh);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Code 1000 means success; each strip is shown and filled only when its list is
				// present, and hidden otherwise.
				if (task.code == 1000) {
					if (task.today_list != null && !task.today_list.equals("")) {
						todays_recommendation_lay.setVisibility(View.VISIBLE);
						horizontalScrollViewLayout(context, task.today_list,
								todays_recommendation_gallery);
					} else {
						todays_recommendation_lay.setVisibility(View.GONE);
					}

					if (task.week_list != null && !task.week_list.equals("")) {
						hot_this_week_lay.setVisibility(View.VISIBLE);
						horizontalScrollViewLayout(context, task.week_list,
								hot_this_week_gallery);
					} else {
						hot_this_week_lay.setVisibility(View.GONE);
					}

					if (task.ulike_list != null && !task.ulike_list.equals("")) {
						guess_you_like_lay.setVisibility(View.VISIBLE);
						horizontalScrollViewLayout(context, task.ulike_list,
								guess_you_like_gallery);
					} else {
						guess_you_like_lay.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.id.event_layout),
							Toast.LENGTH_SHORT).show();
				}
				// Cleared after success and error paths so the next pull-to-refresh can fetch the
				// strips again.
				haveAllKindsGoodsStart = false;
			}

			@Override
			public void onFailed() {
				haveAllKindsGoodsStart = false;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.id.event_layout),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取首页商品列表
	 **/
	public void getGoodsList(String id, String uid, String action,
							 String requestTag, ViewGroup viewGroup, final boolean isrefresh) {
		// Request "INDEX" with uid, the last item id and action; an empty id and action ask for
		// the first page, "DOWN" for the next.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("id", id);
		paramsMap.put("action", action);
		paramsMap.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "INDEX");
		map.put("param", paramsMap);
		String mRequestParams = JsonHelper.toJson(map);
		final GetGoodsListTask task = new GetGoodsListTask(requestTag, context,
				viewGroup, mRequestParams, isrefresh);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The pull header is released on every outcome so the refresh indicator never
				// stays open.
				goods_PullToRefreshView.onHeaderRefreshComplete();
				if (task.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// First success creates the adapter over Database.GOODS_LIST and sets it on
					// the list; later loads only call notifyDataSetChanged.
					if (doubleGoodsAdapter == null) {
						doubleGoodsAdapter = new DoubleGoodsAdapter(context,
								Database.GOODS_LIST);
						doublelistview.setAdapter(doubleGoodsAdapter);
					} else if (isrefresh) {
						// On refresh, messages reload too and a visible return-to-top button fades
						// out, since the list is back at its first page.
						getMessageList();
						if (return_to_top.getVisibility() == View.VISIBLE)
							setAnimatorSet();
						doubleGoodsAdapter.notifyDataSetChanged();
					} else {
						doubleGoodsAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-1000 code shows the no-goods text and stops paging until a later load
					// succeeds.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// Guard and spinner are reset in both branches so the next scroll to the bottom
				// can page again.
				haveGoodsStart = false;
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				goods_PullToRefreshView.onHeaderRefreshComplete();
				has_goods = false;
				haveGoodsStart = false;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.id.event_layout),
						Toast.LENGTH_SHORT).show();
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 获取消息列表
	 **/
	public void getMessageList() {
		// Request "MLIST"; the token is added only for a logged-in user, so anonymous users get
		// the list without it.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", Constant.UID);
		if (Database.USER_MAP != null
				&& Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			paramsMap.put("token", Database.USER_MAP.get("token"));
		}
		paramsMap.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "MLIST");
		map.put("param", paramsMap);
		String mRequestParams = JsonHelper.toJson(map);
		String tag = "";
		final GetMessageListTask task = new GetMessageListTask(tag, context,
				null, mRequestParams);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// With no messages the badge falls back to "nor".
				if (task.message_list != null && !task.message_list.equals("")
						&& task.message_list.size() != 0) {
					// Cleared first, so each load keeps only the ids of this load.
					old_mesId.clear();
					for (int i = 0; i < task.message_list.size(); i++) {
						old_mesId.add(task.message_list.get(i).get("id"));
					}
					// Reads what the message box click saved: the id list text and the id count.
					String osString = PreferenceHelper.getMyPreference()
							.getSetting().getString("OLD_MESID", "");
					String omesString = PreferenceHelper.getMyPreference()
							.getSetting().getString("OMESID", "");
					// Nothing saved yet means the box was never opened, so the badge shows "sel"
					// and the check ends.
					if(omesString == null || omesString.equals("")) {
						if (ServiceDialog.setSDCardBitmap(the_message_box_img,
								"home_xx_sel.png", ScaleType.FIT_CENTER, context))
							the_message_box_img
									.setImageResource(R.drawable.home_xx_sel);
						return;
					}
					// Array sized from the saved count; it is replaced below when a saved id text
					// exists.
					String[] osArrays = new String[Integer.valueOf(omesString)];
					if (osString != null && !osString.equals("")
							&& osString.length() != 0) {
						// 已读消息以 "[a, b, c]" 形式保存，去掉括号和空格后拆分
						osArrays = osString.substring(1, osString.length() - 1)
								.concat(",").replaceAll(" ", "").split(",");
					}
					// Every fetched id is checked against the ids saved when the message box was
					// last opened. The first id not found marks the badge as unread and stops.
					// When osArrays is empty the inner loop does not run, and the id counts as
					// not found.
					for (int i = old_mesId.size() - 1; i >= 0; i--) {
						// Reset to true for each id, so an empty saved list leaves the id marked
						// as unread.
						bool_mesId = true;
						for (int j = osArrays.length - 1; j >= 0; j--) {
							// A match means this id was already seen; the inner loop stops and the
							// outer loop moves to the next older index.
							if (old_mesId.get(i).equals(osArrays[j])) {
								bool_mesId = false;
								break;
							}
							bool_mesId = true;
						}
						// Example: saved "[5, 7]" becomes "5, 7" then "5,7," and splits to 5 and
						// 7; fetched ids 5, 7, 9 find 9 unsaved and show "sel", while 5 and 7
						// alone end with "nor".
						if (bool_mesId) {
							if (ServiceDialog.setSDCardBitmap(the_message_box_img,
									"home_xx_sel.png", ScaleType.FIT_CENTER, context))
								the_message_box_img
										.setImageResource(R.drawable.home_xx_sel);
							return;
						} else {
							if (ServiceDialog.setSDCardBitmap(the_message_box_img,
									"home_xx_nor.png", ScaleType.FIT_CENTER, context))
								the_message_box_img
										.setImageResource(R.drawable.home_xx_nor);
						}
					}
				} else {
					if (ServiceDialog.setSDCardBitmap(the_message_box_img,
							"home_xx_nor.png", ScaleType.FIT_CENTER, context))
						the_message_box_img
								.setImageResource(R.drawable.home_xx_nor);
				}
			}

			@Override
			public void onFailed() {
				// A failed request leaves no sign of new messages, so the badge shows "nor".
				if (ServiceDialog.setSDCardBitmap(the_message_box_img,
						"home_xx_nor.png", ScaleType.FIT_CENTER, context))
					the_message_box_img
							.setImageResource(R.drawable.home_xx_nor);
			}
		});
	}

	/**
	 * 获取店铺信息
	 **/
	public void getStoreInformation(String uid,
									final ViewGroup containerViewGroup, final boolean isrefresh) {
		// Request "SHOP" with uid and version code; the result drives the header media, the event
		// picture and some stored settings.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("versioncode", Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "SHOP");
		map.put("param", paramsMap);
		String mRequestParams = JsonHelper.toJson(map);
		String tag = "";
		final GetStoreInformationTask task = new GetStoreInformationTask(tag,
				context, containerViewGroup, mRequestParams, isrefresh);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					// Saved even when empty so the event click can check it.
					store_infor_list = task.store_information_list;
					if (store_infor_list != null
							&& store_infor_list.size() != 0) {
						// Non-empty "wechatshareid" and "wechatsharesecret" values are copied into
						// preferences under "wxappid" and "wxappsecret" for use outside this
						// fragment.
						if (store_infor_list.get("wechatshareid") != null
								&& !store_infor_list.get("wechatshareid")
								.equals("")
								&& store_infor_list.get("wechatshareid")
								.length() != 0) {
							PreferenceHelper
									.getMyPreference()
									.getEditor()
									.putString(
											"wxappid",
											store_infor_list
													.get("wechatshareid"))
									.commit();
						}
						if (store_infor_list.get("wechatsharesecret") != null
								&& !store_infor_list.get("wechatsharesecret")
								.equals("")
								&& store_infor_list.get("wechatsharesecret")
								.length() != 0) {
							PreferenceHelper
									.getMyPreference()
									.getEditor()
									.putString(
											"wxappsecret",
											store_infor_list
													.get("wechatsharesecret"))
									.commit();
						}
						// A "brand" URL loads into the header image, which stays visible only when
						// there is no video.
						if (store_infor_list.get("brand") != null
								&& store_infor_list.get("brand").length() != 0
								&& !store_infor_list.get("brand").equals(""))
							setPicture(store_infor_list.get("brand"),
									home_header_imag, ScaleType.CENTER_CROP);
						if (store_infor_list.get("pic") != null
								&& store_infor_list.get("pic").length() != 0
								&& !store_infor_list.get("pic").equals("")) {
							// "pic" is kept in the static Database.MYLOG for other screens.
							Database.MYLOG = store_infor_list.get("pic");
						}
						// The event row appears only when "indexpic" is non-empty.
						if (store_infor_list.get("indexpic") != null
								&& store_infor_list.get("indexpic").length() != 0
								&& !store_infor_list.get("indexpic").equals("")) {
							event_pic_title.setVisibility(View.VISIBLE);
							setPicture(
									store_infor_list.get("indexpic").toString(),
									event_pic, ScaleType.CENTER_CROP);
						} else {
							event_pic_title.setVisibility(View.GONE);
						}
						if (store_infor_list.get("videopic") != null
								&& store_infor_list.get("videopic").length() != 0
								&& !store_infor_list.get("videopic").equals("")) {
							urlCoverImage = store_infor_list.get("videopic");
						}
						// A refresh clears isPlaying so the video below may autoplay again.
						if (isrefresh)
							isPlaying = false;
						if (store_infor_list.get("video") != null
								&& !store_infor_list.get("video").equals("") && store_infor_list.get("video").length() != 0) {
							videoStr = store_infor_list.get("video");
							home_header_imag.setVisibility(View.GONE);
							video_view.setVisibility(View.VISIBLE);
							// Without Wi-Fi, or with a video already marked playing, the cover and
							// play button are shown and the player released; otherwise the video
							// starts at once.
							if (!ActivityUtils.isOpenWifi() || isPlaying) {
								video_playBtn.setVisibility(View.VISIBLE);
								video_view.setProBarViewShowHide(
										urlCoverImage, false);
								MediaHelp.release();
							} else {
								video_playBtn.setVisibility(View.GONE);
								playVideo(videoStr,
										urlCoverImage);
							}
						} else {
							// With no video address the header falls back to the brand image.
							video_view.setVisibility(View.GONE);
							video_playBtn.setVisibility(View.GONE);
							home_header_imag.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.id.event_layout),
							Toast.LENGTH_SHORT).show();
				}
				// Cleared in both result branches so the next refresh can request store data.
				haveStoreInformationStart = false;
			}

			@Override
			public void onFailed() {
				haveStoreInformationStart = false;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.id.event_layout),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 水平滚动多层布局
	 **/
	public void horizontalScrollViewLayout(final Context context,
										   final ArrayList<LinkedHashTreeMap<String, Object>> list,
										   final LinearLayout hsll) {
		// Clears the strip and inflates one item per entry, so a reload replaces rather than adds.
		hsll.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final View convertView = mInflater.inflate(
					R.layout.horizontal_scrollview_layout_item, hsll, false);
			RelativeLayout botton_psv = (RelativeLayout) convertView
					.findViewById(R.string.my_center);
			ImageView pictureone_item = (ImageView) convertView
					.findViewById(R.string.the_consignee);
			TextView nameone_item = (TextView) convertView
					.findViewById(R.string.online_payment);
			TextView priceone_item = (TextView) convertView
					.findViewById(cn.sharesdk.R.string.use_login_button);
			nameone_item.setTextColor(Database.colorvalue_font_main);
			priceone_item
					.setTextColor(Database.colorvalue_default_maintone);
			// Picture and name are set only when present and non-empty; otherwise the layout
			// defaults stay.
			if (list != null
					&& list.get(i).get("picture") != null
					&& list.get(i).get("picture").toString().length() != 0
					&& !list.get(i).get("picture").toString().equals("")) {
				setPicture(list.get(i).get("picture").toString(),
						pictureone_item, ScaleType.FIT_CENTER);
			}
			if (list != null
					&& list.get(i).get("name") != null
					&& list.get(i).get("name").toString().length() != 0
					&& !list.get(i).get("name").toString().equals("")) {
				nameone_item.setText(list.get(i).get("name").toString());
			}
			// "jifen" is compared as a number, so "0" and "0.0" both take this branch: "dprice" is
			// shown when non-zero, else "price", each after a prefix string.
			if (list != null
					&& list.get(i).get("jifen") != null
					&& list.get(i).get("jifen").toString().length() != 0
					&& Float.parseFloat(list.get(i).get("jifen").toString()) == (float) 0) {
				if (list != null
						&& list.get(i).get("dprice") != null
						&& list.get(i).get("dprice").toString().length() != 0
						&& Float.parseFloat(list.get(i).get("dprice").toString()) != (float) 0) {
					priceone_item.setText(context.getResources().getString(
							R.id.imgRichpushBtnBack)
							+ list.get(i).get("dprice").toString());
				} else if (list != null
						&& list.get(i).get("price") != null
						&& list.get(i).get("price").toString().length() != 0
						&& !list.get(i).get("price").toString().equals("")) {
					priceone_item.setText(context.getResources().getString(
							R.id.imgRichpushBtnBack)
							+ list.get(i).get("price").toString());
				}
			} else if (list != null
					&& list.get(i).get("jifen") != null
					&& list.get(i).get("jifen").toString().length() != 0
					&& Float.parseFloat(list.get(i).get("jifen").toString()) == (float) 1
					&& list != null && list.get(i).get("balance") != null
					&& list.get(i).get("balance").toString().length() != 0
					&& !list.get(i).get("balance").toString().equals("")) {
				priceone_item.setText(list.get(i).get("balance").toString()
						+ "\t"
						+ context.getResources().getString(R.id.minute_title));
			}
			// Copy of i for the click listener, which reads the entry at click time.
			final int position = i;
			botton_psv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the goods detail with the entry "id" and an empty "pid"; entries
					// without an id ignore clicks.
					if (list != null
							&& !list.equals("")
							&& list.get(position).get("id") != null
							&& !list.get(position).get("id")
							.equals("")) {
						ServiceDialog.ButtonClickZoomInAnimation(
								convertView, 0.9f);
						Intent intent = new Intent();
						intent.setClass(context, GoodsDetailActivity.class);
						intent.putExtra("id", list.get(position)
								.get("id").toString());
						intent.putExtra("pid", "");
						context.startActivity(intent);
					}
				}
			});
			// Added in list order, so the strip keeps the server order.
			hsll.addView(convertView);
		}
	}

	/**
	 * Host callback for the category button; it stays null until setHomeClickListener is called.
	 */
	private HomeClickListener homeClickListener;

	public void setHomeClickListener(HomeClickListener homeClickListener){
		this.homeClickListener = homeClickListener;
	}

	/**
	 * Implemented by the host to react to category clicks; onHomeClick receives 0 from that
	 * button.
	 */
	public interface HomeClickListener{
		void onHomeClick(int index);
	}
}
