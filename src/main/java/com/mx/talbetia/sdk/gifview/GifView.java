package com.mx.talbetia.sdk.gifview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The splash screen's animation view; WelcomeActivity only keeps a field of it. */
public class GifView extends View {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
