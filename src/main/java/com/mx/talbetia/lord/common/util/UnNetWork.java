package com.mx.talbetia.lord.common.util;

import java.util.Collection;
import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;

/**
 * Shows an offline notice over a screen's container when there is no network and nothing to
 * show, and takes it away otherwise.
 */
public class UnNetWork {

	private static final String TAG = "UnNetWork";

	/**
	 * root: the view holding the container, or null for the activity in front; data: what the
	 * screen shows (a list or a map, may be null); mode 1 is the only one used.
	 */
	public void setNetWorkParameter(View root, int containerId, Object data, int mode) {
		ViewGroup container = (ViewGroup) (root != null ? root.findViewById(containerId)
				: Database.currentActivity.findViewById(containerId));
		View notice = container.findViewWithTag(TAG);
		if (!isConnected() && isEmpty(data)) {
			if (notice == null) {
				TextView text = new TextView(container.getContext());
				text.setTag(TAG);
				text.setText(R.string.core_no_network);
				text.setGravity(Gravity.CENTER);
				text.setBackgroundColor(Database.colorvalue_background_main);
				text.setClickable(true);
				container.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		} else if (notice != null) {
			container.removeView(notice);
		}
	}

	private boolean isConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private boolean isEmpty(Object data) {
		return data == null || (data instanceof Collection && ((Collection<?>) data).isEmpty())
				|| (data instanceof Map && ((Map<?, ?>) data).isEmpty());
	}
}
