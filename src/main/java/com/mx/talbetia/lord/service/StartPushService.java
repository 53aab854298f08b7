/*
 * Runs a daemon Timer while started, sending a message every 15 minutes to a Handler that reads
 * the local time. Only between minutes 20 and 35 of hours 10 and 20 does the handler call
 * getPushMessage, which builds an ORDER request holding the user id and the hour. onStart creates
 * and schedules the timer once. onDestroy cancels the task and the timer and removes notification
 * 1. Bound clients get the service instance through LocalBinder, and showNotification posts a
 * notification that opens WelcomeActivity on top of its parent stack.
 */
package com.mx.talbetia.lord.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;
import com.mx.weltatix.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StartPushService extends Service {

	private static final String TAG = "StartPushService";
	private final IBinder mBinder = new LocalBinder();
	private Timer timer;
	private Context context;
	private String title = "";
	private String message = "";
	/**
	 * The loop in handleMessage repeats only while this is -2; it starts at 2.
	 */
	private int have_message = 2;
	private NotificationManager notificationManager;

	/**
	 * The Handler is created with the service, so handleMessage runs on the service's main thread
	 * and not on the timer thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			int hour = 0;
			int minutes = 0;
			
			// Hour and minute come from the current time in the device's default time zone.
			Calendar cd = Calendar.getInstance();
			hour = cd.get(Calendar.HOUR_OF_DAY);
			minutes = cd.get(Calendar.MINUTE);
			//分时段
			if((hour == 10 || hour == 20) && (20 <= minutes && minutes <= 35))
			{
				do {
					getPushMessage(String.valueOf(hour));
				} while (have_message == -2 && (hour == 10 || hour == 20) && (20 <= minutes && minutes <= 35));
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The task sends only a message, so the time check and the request both happen in the handler.
	 */
	TimerTask task  = new TimerTask() {
		
		@Override
		public void run() 
		{
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Uses the ticker, title and content given; the notification plays the default notification
	 * sound and is cancelled when tapped.
	 */
	private void showNotification(String ticker, String title, String content) {

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setTicker(ticker);//ticker  当你收到通知时的提醒文本
		builder.setSmallIcon(R.drawable.log_5);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setWhen(System.currentTimeMillis());

		builder.setDefaults(Notification.DEFAULT_SOUND);// 默认声音
		builder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setOngoing(false); // 不设置为常驻通知(ongoing)
		builder.setAutoCancel(true); // 点击后消失
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		
		Intent intent = new Intent(this, WelcomeActivity.class); // targetIntent
		
		// With the parent stack added, pressing back from the opened WelcomeActivity goes to its
		// declared parent rather than leaving the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// 添加该PendingIntent的返回栈
		stackBuilder.addParentStack(WelcomeActivity.class);
		// 添加该PendingIntent的对应的intent
		stackBuilder.addNextIntent(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each notification reuse the same
		// PendingIntent and update its extras.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		builder.setContentIntent(pendingIntent);
		// The fixed id 1 makes each new notification replace the last one, and onDestroy cancels
		// it by the same id.
		notificationManager.notify(1, builder.build());
	}

	/**
	 * Builds {"request":"ORDER","param":{"uid":...,"time":hour}}, where hour is the string from
	 * handleMessage, such as "10".
	 */
	public void getPushMessage(String hour)
	{
		HashMap<String, Object> ParamMap = new HashMap<String, Object>();
		ParamMap.put("uid", Constant.UID);
		ParamMap.put("time", hour);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ORDER");
		map.put("param", ParamMap);
		
		String json = JsonHelper.toJson(map);
	}

	/**
	 * Clients in the same process that bind get this binder from onBind and call getService to
	 * reach the running service.
	 */
	public class LocalBinder extends Binder
	{
		StartPushService getService() {
			return StartPushService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "============> StartService.onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "============> StartService.onCreate");
		context = getApplicationContext();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "============> StartService.onDestroy");
		if (notificationManager != null) {
			notificationManager.cancel(1);
		}

		// Cancelling both and clearing the references stops any further ticks from reaching the
		// handler once the service is gone.
		task.cancel();
		if (timer != null) {
			timer.cancel();
		}
		task = null;
		timer = null;
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "============> StartService.onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "============> StartService.onStart");
		// 1000 * 60 * 15 = 900000 ms, the 15-minute period.
		int time = 1000 * 60 * 15;
		
		// onStart runs on every start request, and scheduling the same TimerTask twice throws
		// IllegalStateException, so only the first call schedules; the delay of 0 makes the first
		// check run at once.
		if(timer == null)
		{
			timer = new Timer(true);
			timer.schedule(task, 0, time);
		}
		
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "============> StartService.onUnbind");
		return super.onUnbind(intent);
	}
	
}
