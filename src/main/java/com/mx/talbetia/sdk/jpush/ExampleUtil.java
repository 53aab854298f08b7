package com.mx.talbetia.sdk.jpush;

public class ExampleUtil {

	/** True for null or a text of blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
