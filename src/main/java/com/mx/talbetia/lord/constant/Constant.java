package com.mx.talbetia.lord.constant;

public class Constant {

	/** The shop's (app's) id, sent as "uid"; the user is told apart by the token. */
	public static final String UID = "1";

	/** This build's version, sent as "versioncode"; an integer, as the manifest's versionCode. */
	public static final String VERSIONCODE = "1";

	/** WeChat pay app id and key, given by the WXPAY reply. */
	public static String APP_ID;

	public static String API_KEY;

	public static boolean isForeground = false;
}
