package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.mx.talbetia.lord.ui.activity.WelcomeActivity;

/**
 * The start-up advert "door" over the main frame, showing the downloaded advert picture.
 * HomeActivity drags it up and hides it; released early, it bounces back down by itself.
 */
public class PullDoorView extends RelativeLayout {

	private final Scroller mScroller;

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new BounceInterpolator());
		// The advert picture HomeActivity saved (preference picfilePath), if it is on disk.
		WelcomeActivity.setSDCardBitmap(this, context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getScrollY() != 0) {
			mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 1000);
			invalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
