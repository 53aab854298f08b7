package com.mx.talbetia.lord.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Activity;

import com.google.gson.internal.LinkedHashTreeMap;

/**
 * Shared state of the app. Lists are kept as the same object while paging: tasks adopt the first
 * page and then clear or append in place.
 */
public class Database {

	public static LinkedHashTreeMap<String, String> USER_MAP;

	public static LinkedHashTreeMap<String, String> SERVICE_MAP;

	public static LinkedHashTreeMap<String, Object> GOODS_INFO;

	public static ArrayList<String> GOODS_PIC_LIST;

	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_LIST;

	public static List<LinkedHashTreeMap<String, String>> GOODS_OLD_LIST;

	public static List<LinkedHashTreeMap<String, String>> AROUND_STORE_GOODS_LIST;

	public static List<LinkedHashTreeMap<String, String>> SEARCH_LIST;

	public static List<LinkedHashTreeMap<String, String>> ATTR_LIST;

	public static List<LinkedHashTreeMap<String, String>> TYPE_GOODS_LIST;

	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_INTEGRAL_GIVE_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> GOODS_INTEGRAL_LIST;

	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_VIP_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> PB_GOODS_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> IR_GOODS_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> GameIntegral_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> GameRanking_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> GameRound_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> ORDER_LIST;

	public static ArrayList<LinkedHashTreeMap<String, String>> SHOPCAR_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> EVENT_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> AROUND_STORE_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> TYPE_LIST;

	public static LinkedHashTreeMap<String, Object> ICONALIASData_MAP;

	public static LinkedHashTreeMap<String, String> ADDRESS_MAP2;

	public static HashMap<String, Boolean> isCheckedMap;

	public static HashMap<String, String> isCheckedMapID;

	/** The activity in front, set by the base activities. */
	public static Activity currentActivity;

	public static String LANGUAGE;

	/** Set by GPSUtil. */
	public static String LATITUDE;

	public static String LONGITUDE;

	public static String MYLOG;

	public static int NEW_VERSION;

	public static int colorvalue_default_maintone = 0xffee7c60;

	public static int colorvalue_secondarycolor = 0xff9fcb51;

	public static int colorvalue_background_main = 0xfff6f6f5;

	public static int colorvalue_font_main = 0xff45454d;

	public static int colorvalue_font_auxiliary = 0xff999999;
}
