package com.mx.talbetia.lord.common.util.flake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/** Gold coins falling down the view, over and over, from addFlakes until pause(). */
public class FlakeView extends View {

	/** One coin: its place across the view (0 to 1), its height, speed and size. */
	private static class Flake {
		float x, y, speed, radius;
	}

	private final ArrayList<Flake> mFlakes = new ArrayList<Flake>();
	private final Random mRandom = new Random();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
	private long mLastFrame;

	public FlakeView(Context context) {
		super(context);
		mPaint.setColor(0xFFFFC928);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setDuration(1000);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				float seconds = (now - mLastFrame) / 1000f;
				mLastFrame = now;
				for (Flake flake : mFlakes) {
					flake.y += flake.speed * seconds;
					// A coin that left the bottom starts again above the top.
					if (flake.y - flake.radius > getHeight()) {
						flake.y = -flake.radius;
					}
				}
				invalidate();
			}
		});
	}

	/** Adds coins above the top of the view and starts the fall. */
	public void addFlakes(int quantity) {
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < quantity; i++) {
			Flake flake = new Flake();
			flake.radius = (8 + mRandom.nextInt(10)) * density;
			flake.x = mRandom.nextFloat();
			flake.y = -flake.radius - mRandom.nextInt(400) * density;
			flake.speed = (150 + mRandom.nextInt(250)) * density;
			mFlakes.add(flake);
		}
		if (!mAnimator.isStarted()) {
			mLastFrame = System.currentTimeMillis();
			mAnimator.start();
		}
	}

	/** Stops the fall. */
	public void pause() {
		mAnimator.cancel();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pause();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Flake flake : mFlakes) {
			canvas.drawCircle(flake.x * getWidth(), flake.y, flake.radius, mPaint);
		}
	}
}
