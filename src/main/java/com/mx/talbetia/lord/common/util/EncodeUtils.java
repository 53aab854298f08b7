package com.mx.talbetia.lord.common.util;

import java.nio.charset.StandardCharsets;

import com.mx.talbetia.sdk.wxapi.MD5;

public class EncodeUtils {

	/** 32 lower-case hex digits of the text's MD5, as the server stores passwords. */
	public static String MD5(String str) {
		return MD5.getMessageDigest(str.getBytes(StandardCharsets.UTF_8));
	}
}
