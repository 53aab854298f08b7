package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one SharedPreferences file; MyApplication gives it its context. */
public class PreferenceHelper {

	private static PreferenceHelper myPreference;

	private SharedPreferences setting;

	private PreferenceHelper(Context context) {
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		myPreference = new PreferenceHelper(context);
	}

	public static PreferenceHelper getMyPreference() {
		return myPreference;
	}

	public SharedPreferences getSetting() {
		return setting;
	}

	public SharedPreferences.Editor getEditor() {
		return setting.edit();
	}
}
