package com.mx.talbetia.lord.common.util;

public class TextViewUtil {

	/** The text with full-width brackets and marks made half-width and special characters dropped. */
	public static String StringFilter(String str) {
		if (str == null) {
			return "";
		}
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		return str.replaceAll("[『』]", "").trim();
	}
}
