package com.mx.talbetia.lord.common.util;

public class StringToHexadecimal {

	/** The ARGB colour written as "0xAARRGGBB", or 0 when it can't be read. */
	public static int parse(String str) {
		try {
			return (int) Long.parseLong(str.substring(2), 16);
		} catch (Exception e) {
			return 0;
		}
	}
}
