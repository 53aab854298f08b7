/*
 * Base for the network tasks: an AsyncTask whose subclasses supply getData for the worker thread
 * and onStateFinish and onStateError for the main thread. onPreExecute shows a loading indicator,
 * either inflated into a caller's ViewGroup or as a CustomProgressDialog. doInBackground runs
 * getData and packs the outcome and the caller's TaskCallback into a MsgResult. onPostExecute
 * removes the indicator and dispatches on success or failure. checkNetAvabile is a separate helper
 * that reports whether any network is connected.
 */
package com.mx.talbetia.lord.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.MsgResult;
import com.mx.talbetia.lord.ui.dialog.CustomProgressDialog;
import com.mx.weltatix.R;

/**
 * @description 工具 模式 : 继承即调用
 */
public abstract class UtilityTask extends AsyncTask<TaskCallback, Void, MsgResult> {

	protected Context context = null;
	protected static final String PROGRESS_DIALOG = null;
	private String preDialogMessage = null;
	private static ProgressDialog progressDialog = null;
	public static final byte NET_ERROR_MESSAGE = -1;
	private ViewGroup view = null;
	private View view2 = null;
	/**
	 * Set to false by the ViewGroup constructor and back to true once onPostExecute removes the
	 * indicator.
	 */
	public boolean startTask = true;

	public UtilityTask(String message, Context context) {
		this.preDialogMessage = message;
		this.context = context;
	}

	public UtilityTask(String message, Context context, ViewGroup view) {
		this.preDialogMessage = message;
		this.context = context;
		this.view = view;
		if (!startTask) {
			this.cancel(true);
		}
		startTask = false;
	}

	public abstract void getData() throws Exception;

	public abstract void onStateFinish(TaskCallback taskCallback);

	public abstract void onStateError(TaskCallback taskCallback);

	public abstract void onPreStart();

	CustomProgressDialog customProgressDialog = null;

	@Override
	protected void onPreExecute() {
		// A ViewGroup given to the constructor selects the inline indicator. Without one, a dialog
		// is shown only for a non-empty message, so a null or empty message runs the task with no
		// indicator.
		if (view != null) {
			final LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view2 = factory.inflate(R.layout.customprogressdialog2, null);
			if (preDialogMessage != null) {
				TextView tv = (TextView) view2.findViewById(R.string.modify_the_picture);
				tv.setText(preDialogMessage);
			}
			LinearLayout ll1 = (LinearLayout) view2.findViewById(R.string.download_failed);

			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp1.addRule(RelativeLayout.CENTER_IN_PARENT);
			ll1.setLayoutParams(rp1);
			view.addView(ll1);
		} else {
			if (preDialogMessage != null && preDialogMessage.length() != 0) {
				customProgressDialog = CustomProgressDialog.createDialog(context);
				customProgressDialog.setMessage(preDialogMessage).show();
			}
		}
		// Subclass hook, called after the indicator is up and still on the main thread.
		onPreStart();
	}

	@Override
	protected MsgResult doInBackground(TaskCallback... params) {
		// execute must be given at least one TaskCallback, since params[0] is read on both the
		// success and the failure path.
		MsgResult rs = new MsgResult();
		try {
			getData();
			rs.successed = true;
			rs.taskCallback = params[0];
		} catch (Exception e) {
			// Any exception from getData is caught and stored rather than thrown, so failures
			// reach onStateError on the main thread instead of escaping the worker.
			rs.successed = false;
			e.printStackTrace();
			rs.exception = e;
			rs.taskCallback = params[0];
		}

		return rs;
	}

	@Override
	protected void onPostExecute(MsgResult rs) {
		try {
			if (rs.successed) {
				if (view != null) {
					view2.setVisibility(View.GONE);
					view.removeView(view2);
					startTask = true;
				} else {
					// This is the same condition that created the dialog in onPreExecute, so
					// customProgressDialog is non-null whenever dismiss is called.
					if (preDialogMessage != null
							&& preDialogMessage.length() != 0) {
						customProgressDialog.dismiss();
						startTask = true;
					}
				}
				onStateFinish(rs.taskCallback);
			} else {
				if (view != null) {
					view2.setVisibility(View.GONE);
					view.removeView(view2);
					startTask = true;
				} else {
					if (preDialogMessage != null
							&& preDialogMessage.length() != 0) {
						customProgressDialog.dismiss();
						startTask = true;
					}
				}
				onStateError(rs.taskCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkNetAvabile(Context context) {
		boolean netState = false;
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = null;
		connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Falls back to the application context's service when the given context returns none.
		if (connectivity == null) {
			connectivity = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
		}
		if (connectivity == null) {
			netState = false;
		} else {
			// 获取网络连接信息
			NetworkInfo info[] = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Returns true at the first network in CONNECTED state; no manager or no network
				// info gives false.
				for (NetworkInfo network : info) {
					// 判断当前网络是否已经连接
					if (network.getState() == NetworkInfo.State.CONNECTED) {
						netState = true;
						break;
					}
				}
			}
		}

		return netState;
	}
}
