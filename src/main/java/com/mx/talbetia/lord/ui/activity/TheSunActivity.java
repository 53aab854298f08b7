/*
 * Shows a scrolling list of posts, each with an avatar, name, time, text, an optional muted video
 * and a grid of pictures, loaded page by page from the server. onCreate clears the shared
 * Database.PB_GOODS_LIST and the adapter, wires the listeners in initview and makes the first
 * request through getTheSunList. Reaching the footer asks for the next page, using the last
 * entry's id with action "DOWN", and a header pull asks for a fresh list. After each successful
 * request the adapter is created from, or refreshed against, Database.PB_GOODS_LIST. The flags
 * sunStart, has_goods, indexPostion and isPlaying are shared by the scroll listener, the request
 * callbacks, the adapter and the video callback, and the lifecycle methods forward pause, resume
 * and release to MediaHelpList.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelpList;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/** 晒单页面*/
@SuppressLint("InflateParams")
public class TheSunActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout left_return_btn;
	private TextView the_title;
	private NewPullToRefreshView refresh_view;
	private ListView listview;
	/**
	 * top is passed as the parent view to the first request only. view_loading_more is the list
	 * footer that holds the loading indicator and the no-data text.
	 */
	private View top, view_loading_more;
	private LinearLayout loading_lay;
	/**
	 * Created on the first successful response and only notified after that; onCreate sets it to
	 * null so each new screen builds a fresh adapter.
	 */
	private TheSunAdapter eventAdapter;
	/**
	 * sunStart is true while a list request is in flight, and both the load-more and
	 * pull-to-refresh paths skip requesting while it is set. isPlaying is true while some row's
	 * video is playing.
	 */
	private boolean sunStart = false, isPlaying;
	/**
	 * Cleared when a response code is not 1000 or the request fails, which stops further load-more
	 * at the bottom until a later successful request sets it again.
	 */
	private boolean has_goods = true;
	/**
	 * Adapter position of the row whose video is playing, or -1 when none; getView shows the video
	 * layout only for this position.
	 */
	private int indexPostion = -1;
	private TextView noGoods;

	/**
	 * Must run after setContentView, because it looks up views in the activity layout.
	 */
	private void initview() {
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay,
				null);
		loading_lay = (LinearLayout) view_loading_more
				.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.no_goods);
		top = (View) findViewById(R.id.the_sun_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);

		the_title.setText(getResources().getString(R.string.login));
		left_return_btn.setOnClickListener(this);
		refresh_view = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.listview);

		// The footer is added here, before onSucceed calls setAdapter, because on API levels below
		// 19 addFooterView must come before setAdapter.
		listview.addFooterView(view_loading_more);
		listview.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stops playback when the playing row scrolls out of view: with indexPostion 2 and
				// visible positions 5 to 12, 2 < 5, so the state resets, rows rebind to hide the
				// video and the player is released.
				if (indexPostion < listview.getFirstVisiblePosition()
						|| indexPostion > listview.getLastVisiblePosition()) {
					if (isPlaying) {
						indexPostion = -1;
						isPlaying = false;
						eventAdapter.notifyDataSetChanged();
						MediaHelpList.release();
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this fires once scrolling stops with the footer
				// visible, a list exists and more data is still expected.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& Database.PB_GOODS_LIST != null && has_goods) {
					if (!sunStart) {
						// The last entry's "id" serves as the cursor for the next page; if it is
						// missing or empty, no request is sent and sunStart stays false.
						if (Database.PB_GOODS_LIST.size() != 0
								&& Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST
										.size() - 1).get("id") != null
								&& !Database.PB_GOODS_LIST
										.get(Database.PB_GOODS_LIST.size() - 1)
										.get("id").equals("")) {
							sunStart = true;
							loading_lay.setVisibility(View.VISIBLE);

							// Uses null selectType and a null parent and passes false for the
							// clear flag, unlike the pull-to-refresh call, which passes true.
							getTheSunList(
									Database.PB_GOODS_LIST
											.get(Database.PB_GOODS_LIST.size() - 1)
											.get("id").toString(),
									Constant.UID, null, "DOWN", null, false);
						}
					}
				}
			}
		});

		refresh_view
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// A pull during a running request is ignored here; the header is closed by
						// that request's own callback instead.
						if (!sunStart) {
							sunStart = true;
							getTheSunList("", Constant.UID, "", "", null, true);
						}
					}
				});
	}

	/**
	 * 为各界面的ImageView,特别是LisView或GridView等的图片装载使用。
	 * 
	 * @param url
	 *            要下载的图片对应的URL
	 * @param imgView
	 *            要展示图片的ImageView对象
	 * @param type
	 *            图片的scaleType
	 */
	private void setPicture(String url, final ImageView imgView,
			final ImageView.ScaleType type) {
		// Every callback reapplies the requested scale type. A completed load also sets
		// adjustViewBounds to true, a cancelled one sets it to false, and a failed one leaves it
		// unchanged.
		MyApplication.getInstance().imageLoader.displayImage(url, imgView,
				MyApplication.getInstance().options,
				new ImageLoadingListener() {

					public void onLoadingStarted(String arg0, View arg1) {
						ImageView imgView = (ImageView) arg1;
						if (imgView != null) {
							imgView.setScaleType(type);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						ImageView imgView = (ImageView) arg1;
						if (imgView != null) {
							imgView.setScaleType(type);
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						ImageView imgView = (ImageView) arg1;
						if (imgView != null) {
							imgView.setAdjustViewBounds(true);
							imgView.setScaleType(type);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						ImageView imgView = (ImageView) arg1;
						if (imgView != null) {
							imgView.setAdjustViewBounds(false);
							imgView.setScaleType(type);
						}
					}
				});

	}

	/**
	 * Builds a JSON body {"request":"SUNLIST","param":{id, uid, action, versioncode}} and runs it
	 * against HttpURL.HTTP_LOGIN14. selectType, parent and isPullDataClear go to the task
	 * unchanged.
	 */
	public void getTheSunList(String PbGoodsId, String uid, String selectType,
			String selectSort, ViewGroup parent, boolean isPullDataClear) {

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", PbGoodsId);
		param.put("uid", uid);
		param.put("action", selectSort);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "SUNLIST");
		request.put("param", param);
		String data = JsonHelper.toJson(request);

		final GetPBGoodsListTask sunListTask = new GetPBGoodsListTask(
				selectType, TheSunActivity.this, parent, data, isPullDataClear,
				HttpURL.HTTP_LOGIN14);
		sunListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				refresh_view.onHeaderRefreshComplete();
				// Only code 1000 counts as data; any other code shows the no-data text and blocks
				// load-more.
				if (sunListTask.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter keeps the list reference it was given here, and later responses
					// only call notifyDataSetChanged. New rows therefore appear only if they land
					// in that same list object.
					if (eventAdapter == null) {
						eventAdapter = new TheSunAdapter(TheSunActivity.this,
								Database.PB_GOODS_LIST);
						listview.setAdapter(eventAdapter);
					} else {
						eventAdapter.notifyDataSetChanged();
					}

				} else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// Both outcomes clear sunStart and hide the footer spinner, so the next scroll or
				// pull can start a request.
				sunStart = false;
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				refresh_view.onHeaderRefreshComplete();
				Toast.makeText(TheSunActivity.this,
						getResources().getString(R.string.event_layout),
						Toast.LENGTH_SHORT).show();
				// A failure also blocks load-more at the bottom until a later request succeeds.
				has_goods = false;
				sunStart = false;
				loading_lay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 晒单的listview适配器
	 * 
	 */
	class TheSunAdapter extends BaseAdapter {
		/**
		 * url is a scratch field, reassigned for each picture cell in getView.
		 */
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private Context context;
		private LayoutInflater mInflater = null;
		private String url = "";

		public TheSunAdapter(Context context,
				ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so the list stays empty before the first response.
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

		@SuppressLint("HandlerLeak")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// View-holder pattern: views are looked up once per inflated row and reused through
			// the tag on recycled rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.the_sun_item, null);
				holder.around_head_picture = (RoundImageView) convertView
						.findViewById(R.id.around_head_picture);
				holder.the_name = (TextView) convertView
						.findViewById(R.id.the_name);
				holder.the_zambia = (TextView) convertView
						.findViewById(R.id.the_zambia);
				holder.the_time = (TextView) convertView
						.findViewById(R.id.the_time);
				holder.the_content = (TextView) convertView
						.findViewById(R.id.the_content);
				holder.imageview_lay = (LinearLayout) convertView
						.findViewById(R.id.imageview_lay);
				holder.icon_layout = (RelativeLayout) convertView
						.findViewById(R.id.icon_layout);
				holder.mVideoViewLayout = (VideoSuperPlayer) convertView
						.findViewById(R.id.video_view);
				holder.mPlayBtnView = (ImageView) convertView
						.findViewById(R.id.play_btn);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset on every bind because rows are recycled; the content and video
			// visibility are then set again below for this position.
			holder.the_content.setVisibility(View.VISIBLE);
			holder.mVideoViewLayout.setVisibility(View.GONE);
			// imgUrl stays empty when "logo" is missing, and setPicture is still called with it
			// for the avatar.
			String imgUrl = "";
			if (list == null || list.size() == 0
					|| list.get(position).get("logo") == null
					|| list.get(position).get("logo").equals("")) {

			} else {
				imgUrl = list.get(position).get("logo").toString();
			}
			setPicture(imgUrl, holder.around_head_picture,
					ImageView.ScaleType.CENTER_CROP);

			if (list == null || list.size() == 0
					|| list.get(position).get("name") == null
					|| list.get(position).get("name").equals("")) {

			} else {
				holder.the_name.setText(list.get(position).get("name")
						.toString());
			}
			if (list == null || list.size() == 0
					|| list.get(position).get("addtime") == null
					|| list.get(position).get("addtime").equals("")) {

			} else {
				holder.the_time.setText(list.get(position).get("addtime")
						.toString());
			}
			if (list == null || list.size() == 0
					|| list.get(position).get("content") == null
					|| list.get(position).get("content").equals("")) {
				holder.the_content.setVisibility(View.GONE);
			} else {
				holder.the_content.setText(list.get(position).get("content")
						.toString());
			}

			final VideoSuperPlayer mSuperVideoPlayer = holder.mVideoViewLayout;
			final ImageView mPlayBtnView = holder.mPlayBtnView;

			// 点击播放按钮
			final Handler videoHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						MediaHelpList.release();
						indexPostion = (Integer) msg.obj;
						isPlaying = true;
						mSuperVideoPlayer.setVisibility(View.VISIBLE);
						mSuperVideoPlayer.loadAndPlay(
								MediaHelpList.getInstance(),
								list.get(position).get("video").toString(), 0,
								false);
						MediaHelpList.getInstance().setVolume(0, 0);
						// 视频回调
						mSuperVideoPlayer
								.setVideoPlayCallback(new MyVideoPlayCallback(
										mPlayBtnView, mSuperVideoPlayer,

										list.get(position).get("video")
												.toString(), ""));
						// Rebinding every row hides the video layout on all rows except
						// indexPostion.
						notifyDataSetChanged();
						break;
					default:
						break;
					}
				}

			};

			// The thumbnail and play-button area appears only when the row has a video; the
			// thumbnail is loaded only when "videopic" is present.
			if (list == null || list.size() == 0
					|| list.get(position).get("video") == null
					|| list.get(position).get("video").equals("")) {
				holder.icon_layout.setVisibility(View.GONE);
			} else {
				holder.icon_layout.setVisibility(View.VISIBLE);

				if (list == null
						|| list.size() == 0
						|| list.get(position).get("videopic") == null
						|| list.get(position).get("videopic").equals("")) {

				} else {
					setPicture(list.get(position).get("videopic").toString(),
							holder.icon, ImageView.ScaleType.CENTER_CROP);
				}
			}
			holder.mPlayBtnView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list == null
							|| list.size() == 0
							|| list.get(position).get("video") == null
							|| list.get(position).get("video").equals("")) {
						return;
					}
					// The click sends message 1 from a new thread to videoHandler, so the playback
					// steps run in handleMessage on the handler's thread.
					new Thread() {
						@Override
						public void run() {
							super.run();
							Message msg = new Message();
							msg.obj = position;
							msg.what = 1;
							videoHandler.sendMessage(msg);
						}
					}.start();
				}
			});

			// This overrides the reset at the top of getView, so only the currently playing row
			// keeps its player visible.
			if (indexPostion == position) {
				holder.mVideoViewLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mVideoViewLayout.setVisibility(View.GONE);
			}

			ArrayList<String> pictureList = null;
			if (list == null || list.size() == 0
					|| list.get(position).get("picture") == null
					|| list.get(position).get("picture").equals("")) {

			} else {
				pictureList = (ArrayList<String>) list.get(position).get(
						"picture");
			}
			// row is the number of three-picture rows, rounded up: 7 pictures give 7 / 3 = 2,
			// remainder 1, so 3 rows.
			int row = 0;
			if (pictureList != null) {
				row = pictureList.size() / 3;
				if (pictureList.size() % 3 != 0) {
					row += 1;
				}
			}
			if (pictureList == null || pictureList.size() == 0
					|| pictureList.equals("")) {
				holder.imageview_lay.setVisibility(View.GONE);

			} else {
				holder.imageview_lay.setVisibility(View.VISIBLE);
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				// The recycled layout still holds the previous row's picture rows, so they are
				// removed before new ones are added.
				holder.imageview_lay.removeAllViews();

				for (int j = 0; j < row; j++) {
					View view = inflater.inflate(R.layout.the_sun_item_child,
							null);
					final RelativeLayout btn = (RelativeLayout) view
							.findViewById(R.id.child_lay);

					final RelativeLayout btn2 = (RelativeLayout) view
							.findViewById(R.id.child_lay2);

					final RelativeLayout btn3 = (RelativeLayout) view
							.findViewById(R.id.child_lay3);
					ImageView picture = (ImageView) view
							.findViewById(R.id.the_consignee);
					ImageView picture2 = (ImageView) view
							.findViewById(R.id.the_shipping_address);
					ImageView picture3 = (ImageView) view
							.findViewById(R.id.cargo_shipping);

					// All three cells start invisible and are shown only when their index exists.
					// With 7 pictures, row j = 2 shows index 6, then index 7 > 6 breaks, so cells
					// two and three stay invisible but keep their space.
					btn.setVisibility(View.INVISIBLE);
					btn2.setVisibility(View.INVISIBLE);
					btn3.setVisibility(View.INVISIBLE);
					for (int i = 0; i < 3; i++) {
						int index = j * 3 + i;
						if (index > pictureList.size() - 1) {
							break;

						}
						if (pictureList.get(index) == null
								|| pictureList.get(index).equals("")) {
							url = "";
						} else {
							url = pictureList.get(index);
						}
						if (i == 0) {
							btn.setVisibility(View.VISIBLE);
							setPicture(url, picture,
									ImageView.ScaleType.CENTER_CROP);
						}

						if (i == 1) {
							btn2.setVisibility(View.VISIBLE);
							setPicture(url, picture2,
									ImageView.ScaleType.CENTER_CROP);
						}
						if (i == 2) {
							btn3.setVisibility(View.VISIBLE);
							setPicture(url, picture3,
									ImageView.ScaleType.CENTER_CROP);
						}

					}
					// Every cell in every row opens ImagePagerActivity with the same full list and
					// from="TheSun"; no index of the tapped picture is passed.
					final ArrayList<String> arr = pictureList;
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ServiceDialog.ButtonClickZoomInAnimation(btn,
									0.95F);
							Intent intent = new Intent();
							intent.setClass(context, ImagePagerActivity.class);
							intent.putExtra("from", "TheSun");
							intent.putExtra("pictureList", arr);
							TheSunActivity.this.startActivity(intent);
						}
					});

					btn2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ServiceDialog.ButtonClickZoomInAnimation(btn2,
									0.95F);
							Intent intent = new Intent();
							intent.setClass(context, ImagePagerActivity.class);
							intent.putExtra("from", "TheSun");
							intent.putExtra("pictureList", arr);
							TheSunActivity.this.startActivity(intent);
						}
					});

					btn3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ServiceDialog.ButtonClickZoomInAnimation(btn3,
									0.95F);
							Intent intent = new Intent();
							intent.setClass(context, ImagePagerActivity.class);
							intent.putExtra("from", "TheSun");
							intent.putExtra("pictureList", arr);
							TheSunActivity.this.startActivity(intent);
						}
					});
					holder.imageview_lay.addView(view);
				}

			}
			return convertView;
		}

		/**
		 * Ends playback for one row when the player closes or finishes, and opens the full-screen
		 * player on a page switch. getView always passes "" as imgURL.
		 */
		class MyVideoPlayCallback implements
				VideoSuperPlayer.VideoPlayCallbackImpl {
			ImageView mPlayBtnView;
			VideoSuperPlayer mSuperVideoPlayer;
			String videoStr;
			String imgURL;

			/**
			 * @param mPlayBtnView
			 *            封面的播放按钮
			 * @param mSuperVideoPlayer
			 *            自定义的播放器VideoSuperPlayer
			 */
			public MyVideoPlayCallback(ImageView mPlayBtnView,
					VideoSuperPlayer mSuperVideoPlayer, String videoStr,
					String imgURL) {

				this.mPlayBtnView = mPlayBtnView;
				this.mSuperVideoPlayer = mSuperVideoPlayer;
				this.videoStr = videoStr;
				this.imgURL = imgURL;
			}

			@Override
			public void onCloseVideo() {
				closeVideo();
			}

			@Override
			public void onSwitchPageType() {
				// Opens VideoPlayerTwoActivity only if the requested orientation is exactly
				// portrait; any other requested value, including unspecified, does nothing.
				if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					if (videoStr != null && !videoStr.equals("")
							&& videoStr.length() != 0) {
						Intent intent = new Intent();
						intent.setClass(context, VideoPlayerTwoActivity.class);
						intent.putExtra("video_url", videoStr);
						intent.putExtra("img_url", imgURL);
						((Activity) context).startActivity(intent);
					}
				}
			}

			@Override
			public void onPlayFinish() {
				closeVideo();
			}

			/**
			 * Clears the shared playing state so the scroll listener and getView no longer treat
			 * any row as playing, then releases the player and shows the play button again.
			 */
			private void closeVideo() {
				isPlaying = false;
				indexPostion = -1;
				mSuperVideoPlayer.close();
				MediaHelpList.release();
				mPlayBtnView.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.setVisibility(View.GONE);
			}
		}

		class ViewHolder {
			public RoundImageView around_head_picture;
			public TextView the_name, the_zambia, the_content, the_time;
			public RelativeLayout icon_layout;
			public ImageView icon;
			public VideoSuperPlayer mVideoViewLayout;
			public ImageView mPlayBtnView;
			public LinearLayout imageview_lay;
		}
	}

	/**
	 * Only the back button is handled: it plays the press animation and closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75F);
			TheSunActivity.this.finish();
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_sun_layout);
		// The shared list and the adapter are reset before the first request, so data from an
		// earlier visit is not shown or paged from.
		Database.PB_GOODS_LIST = null;
		eventAdapter = null;
		initview();
		// The first load passes top as the parent and false for the clear flag, with an empty id
		// and action.
		getTheSunList("", Constant.UID, null, "", (ViewGroup) top, false);
	}

	protected void onDestroy() {
		// Releases the shared player before the activity is torn down so playback does not
		// continue after leaving.
		MediaHelpList.release();
		super.onDestroy();
	}

	// 播放暂停
	protected void onPause() {
		MediaHelpList.pause();
		super.onPause();
	}

	// 播放进来
	protected void onResume() {
		MediaHelpList.resume();
		// Volume is forced back to 0 on resume, matching the muted playback set when a video
		// starts.
		MediaHelpList.getInstance().setVolume(0, 0);
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}
}
