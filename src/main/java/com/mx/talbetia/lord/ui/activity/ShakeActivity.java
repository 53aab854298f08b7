/*
 * Runs a shake-to-win screen: a detected shake plays a sound, slides the two image halves apart
 * and back, and one second later either shows a no-winning popup (no login token) or sends an
 * ADDSHAKE request through GetShakeTask. The response code and prize map choose the popup mode.
 * The shake_bool flag gates shakes: it turns false once a result is shown and true again when the
 * popup is dismissed, either by the user or by handler message 1 after time ms. The listener is
 * stopped in onPause and onDestroy and restarted in onStart.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.ShakeListener;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetShakeTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The suppression covers soundPoolMap, which uses Integer keys in a HashMap rather than a sparse
 * array.
 */
@SuppressLint("UseSparseArrays")
public class ShakeActivity extends BaseActivity {
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private ShakeListener mShakeListener = null;
	private Vibrator mVibrator;
	private SoundPool sndPool; // 声音池
	/**
	 * Key 0 holds the SoundPool id of the shake sound and key 1 the match sound. It is filled on a
	 * background thread, so it can still be empty at the first shake; the size checks then skip
	 * playback.
	 */
	private  HashMap<Integer, Integer> soundPoolMap=new HashMap<Integer, Integer>();//声明一个哈希表用来管理声音文件
	/**
	 * Shakes are only acted on while true. It is set false when a result appears and set true by
	 * any popup dismissal.
	 */
	private Boolean shake_bool = true;
	private TextView cancel;
	private View shake_layout;
	/**
	 * Delay in milliseconds before a non-winning or no-chance popup is closed automatically by
	 * handler message 1.
	 */
	private int time = 2000;
	/**
	 * Most recent popup; message 1 dismisses whichever popup this holds.
	 */
	private PopupWindow pop;

	/**
	 * 装载声音文件
	 */
	private void loadSound() {
		// Up to 2 simultaneous streams on the system audio stream.
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		// Opening asset descriptors is I/O, so loading happens off the UI thread.
		new Thread(){
			@Override
			public void run() {
				try {
					soundPoolMap.put(0,sndPool.load(ShakeActivity.this.getAssets().openFd("sound/shake_sound_male.mp3"), 1));//装载声音文件并放入哈希表中
					soundPoolMap.put(1,sndPool.load(ShakeActivity.this.getAssets().openFd("sound/shake_match.mp3"), 1));//装载声音文件并放入哈希表中
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	
	@SuppressLint({ "NewApi", "InflateParams" })
	private PopupWindow showPopWindows(View v, String mode, LinkedHashTreeMap<String, String> shakeMap) {
		View popvlayout = getLayoutInflater().inflate(R.layout.shake_winning_lay, null);
		ImageView log = (ImageView) popvlayout.findViewById(R.id.shake_winning_log);
		LinearLayout btnlay = (LinearLayout) popvlayout.findViewById(R.id.winning_layout);
		ImageView photo = (ImageView) popvlayout.findViewById(R.id.the_consignee);
		TextView goods = (TextView) popvlayout.findViewById(R.id.online_payment);
		if (mode.equals("winning")) {
			log.setBackgroundResource(R.drawable.winning_log);
			btnlay.setVisibility(View.VISIBLE);
			popvlayout.findViewById(R.id.photo_picture).setVisibility(View.VISIBLE);
			// When the name is missing or empty, the layout's own text is left in place.
			if (shakeMap != null && !shakeMap.equals("") && shakeMap.get("name") != null && !shakeMap.get("name").equals("")) {
				goods.setText(shakeMap.get("name"));
			}
			// An empty URL is passed to setPicture when the map has no picture.
			String pictureurl = "";
			if (shakeMap != null && !shakeMap.equals("") && shakeMap.get("picture") != null && !shakeMap.get("picture").equals("")) {
				pictureurl = shakeMap.get("picture");
			}
			ServiceDialog.setPicture(pictureurl, photo, ScaleType.FIT_CENTER);
		} else if (mode.equals("nochance")) {
			log.setBackgroundResource(R.drawable.nochance_log);
			btnlay.setVisibility(View.GONE);
			popvlayout.findViewById(R.id.photo_picture).setVisibility(View.GONE);
		} else {
			log.setBackgroundResource(R.drawable.no_winning_log);
			btnlay.setVisibility(View.GONE);
			popvlayout.findViewById(R.id.photo_picture).setVisibility(View.GONE);
		}
		android.graphics.drawable.ColorDrawable dw = new android.graphics.drawable.ColorDrawable(0xff000000);
		getWindow().setBackgroundDrawable(dw);
		pop = new PopupWindow(popvlayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(color);
		// An outside-touchable, focusable popup can be closed by tapping outside or pressing back.
		// That path goes through the dismiss listener below.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
		popvlayout.findViewById(R.id.btn_ikow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before starting ShakeRecordListActivity re-enables shaking when the
				// user returns.
				ServiceDialog.ButtonClickZoomInAnimation(v, .95f);
				pop.dismiss();
				shake_bool = true;
				Intent i = new Intent(ShakeActivity.this,ShakeRecordListActivity.class);
				startActivity(i);
			}
		});
		popvlayout.findViewById(R.id.photo_picture).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				shake_bool = true;
			}
		});
		// This covers every dismissal path, including the handler's automatic one, so shake_bool
		// cannot stay false after the popup closes.
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				shake_bool = true;
			}
		});
		return pop;
	}

	/**
	 * Sends {"request":"ADDSHAKE","param":{uid, token, versioncode}} as JSON. The callback runs
	 * once the task finishes.
	 */
	public void getShakeData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ADDSHAKE");
		map.put("param", param);
		String jsonStr = JsonHelper.toJson(map);
		final GetShakeTask shakeTask = new GetShakeTask("", this, (ViewGroup) shake_layout, jsonStr);
		shakeTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				shake_bool = false;
				// Code 1000 with a prize map gives a winning popup with no auto-dismiss, so it
				// stays until the user closes it. Code 1000 without a map, or any code other than
				// 1003, gives a no-winning popup closed after time ms. Code 1003 gives the
				// no-chance popup.
				if (shakeTask.code == 1000) {
					if (shakeTask.shakeMap != null && !shakeTask.shakeMap.equals("")) {
						showPopWindows(shake_layout, "winning", shakeTask.shakeMap);
					} else {
						showPopWindows(shake_layout, "", null);
						handler.sendEmptyMessageDelayed(1, time);
					}
				} else if (shakeTask.code == 1003) {
					showPopWindows(shake_layout, "nochance", null);
					handler.sendEmptyMessageDelayed(1, time);
				} else {
					showPopWindows(shake_layout, "", null);
					handler.sendEmptyMessageDelayed(1, time);
				}
			}

			@Override
			public void onFailed() {
				// A failed request is shown to the user the same way as a loss.
				shake_bool = false;
				showPopWindows(shake_layout, "", null);
				handler.sendEmptyMessageDelayed(1, time);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shake_activity);

		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		loadSound();

		shake_layout = findViewById(R.id.shake_layout);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		cancel = (TextView) findViewById(R.string.laiwang_client_inavailable);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				if (shake_bool) {
					// The listener is stopped so that continued shaking during the one-second
					// animation does not start another round.
					mShakeListener.stop();
					if(soundPoolMap != null && soundPoolMap.size() > 0 && !soundPoolMap.equals("")){
						sndPool.stop(soundPoolMap.get(1));
					}
					startAnim();
					if(soundPoolMap != null && soundPoolMap.size() > 0 && !soundPoolMap.equals("")){
						// A rate of 1.2f plays the shake sound faster than normal.
						sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
					}
					// Fires 1000 ms after the shake, while the halves are still sliding back (the
					// return runs from 600 to 1100 ms).
					handler.postDelayed(new Runnable() {
						public void run() {
							shake_bool = false;
							// Without a usable token, no request is sent and the loss popup is
							// shown directly.
							if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").length() == 0) {
								showPopWindows(shake_layout, "", null);
								handler.sendEmptyMessageDelayed(1, time);
							} else {
								getShakeData();
							}
							if(soundPoolMap != null && soundPoolMap.size() > 0 && !soundPoolMap.equals("")){
								sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1f);
							}
							mVibrator.cancel();
							// The listener restarts here, but further shakes are ignored until
							// shake_bool becomes true again.
							mShakeListener.start();
						}
					}, 1000);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(v, .75f);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pending delayed dismiss and any queued one-second runnable so neither runs
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (mShakeListener != null) {
			mShakeListener.stop();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	public void shake_activity_back(View v) {
		finish();
	}

	// 动画效果函数
	public void startAnim() {
		// For each half, the first step moves it half its own height apart over 400 ms. The second
		// step, starting at 600 ms, moves it back by the same amount over 500 ms. The two
		// translations add up to zero, so each half ends where it began.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(400);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(500);
		mytranslateanimup1.setStartOffset(600);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(400);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(500);
		mytranslateanimdn1.setStartOffset(600);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() {
		// Total pattern length is 500+200+500+200 = 1400 ms.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
																	// 第二个参数是重复起始下标，-1为不重复，非-1则从pattern的指定下标开始重复
	}

	/**
	 * Takes a View so it can be used as a click handler; it runs the same animation without a
	 * shake.
	 */
	public void linshi(View v) {
		startAnim();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (pop != null) {
					pop.dismiss();
					shake_bool = true;
				}
				break;
			}
			}
		}
	};
}
