package com.mx.talbetia.lord.common.util;

import android.graphics.Bitmap;

public class ImageUtil {

	private static final int MAX_SIDE = 800;

	/** The picture scaled down so its longer side is at most 800 pixels; null for null. */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int side = Math.max(image.getWidth(), image.getHeight());
		if (side <= MAX_SIDE) {
			return image;
		}
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
				Math.round(image.getHeight() * scale), true);
	}
}
