package com.mx.talbetia.lord.constant;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Build;

/** The phone's description sent at login ("phoneInfo"). */
public class MobileParameterData {

	public static JSONObject getMobileDataInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("brand", Build.BRAND);
			info.put("model", Build.MODEL);
			info.put("release", Build.VERSION.RELEASE);
			info.put("sdk", Build.VERSION.SDK_INT);
			info.put("package", context.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
