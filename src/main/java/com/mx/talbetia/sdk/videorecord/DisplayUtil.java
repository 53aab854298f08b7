package com.mx.talbetia.sdk.videorecord;

/** The one-buy round a show-off video is for: its ids and the user's token. */
public class DisplayUtil {

	public static String cid;

	public static String bid;

	public static String token;
}
