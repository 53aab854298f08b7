package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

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

	/** The picture at uri, scaled down by whole steps to about maxSide pixels; null if unreadable. */
	public static Bitmap load(Context context, Uri uri, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / maxSide);
			options.inJustDecodeBounds = false;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e) {
			return null;
		}
	}
}
