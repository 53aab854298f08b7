package com.mx.talbetia.lord.common.util.photoViewUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that can be pinched and dragged under a square frame in the middle of the view. The
 * picture always covers the square; clip() returns what the square shows.
 */
public class ClipZoomImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener {

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private Paint framePaint = new Paint();
	private Paint shadePaint = new Paint();
	/** Space between the view's sides and the square, in pixels. */
	private int horizontalPadding;
	private float lastX, lastY;
	private int lastPointerCount;

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
		shadePaint.setColor(0x80000000);
	}

	/** The space in dp between the view's left and right sides and the square. */
	public void setHorizontalPadding(int padding) {
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
				getResources().getDisplayMetrics());
		fit();
	}

	private RectF square() {
		float side = getWidth() - 2 * horizontalPadding;
		float top = (getHeight() - side) / 2;
		return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the picture so it just covers the square, centred on it. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0) {
			return;
		}
		RectF sq = square();
		float scale = Math.max(sq.width() / d.getIntrinsicWidth(),
				sq.height() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(sq.centerX() - d.getIntrinsicWidth() * scale / 2,
				sq.centerY() - d.getIntrinsicHeight() * scale / 2);
		setImageMatrix(matrix);
	}

	/** Undoes any zoom or drag that would uncover part of the square. */
	private void keepCovered() {
		Drawable d = getDrawable();
		RectF sq = square();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float grow = Math.max(sq.width() / r.width(), sq.height() / r.height());
		if (grow > 1) {
			matrix.postScale(grow, grow, sq.centerX(), sq.centerY());
			r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
		}
		float dx = r.left > sq.left ? sq.left - r.left : r.right < sq.right ? sq.right - r.right : 0;
		float dy = r.top > sq.top ? sq.top - r.top : r.bottom < sq.bottom ? sq.bottom - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		// Drags follow the middle of all fingers; a finger more or less starts a new drag.
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != lastPointerCount) {
			lastPointerCount = count;
			lastX = x;
			lastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			matrix.postTranslate(x - lastX, y - lastY);
			keepCovered();
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
				detector.getFocusX(), detector.getFocusY());
		keepCovered();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF sq = square();
		canvas.drawRect(0, 0, getWidth(), sq.top, shadePaint);
		canvas.drawRect(0, sq.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, sq.top, sq.left, sq.bottom, shadePaint);
		canvas.drawRect(sq.right, sq.top, getWidth(), sq.bottom, shadePaint);
		canvas.drawRect(sq, framePaint);
	}

	/** The part of the picture inside the square, at screen size; null when there is no picture. */
	public Bitmap clip() {
		if (getDrawable() == null) {
			return null;
		}
		RectF sq = square();
		Bitmap bitmap = Bitmap.createBitmap((int) sq.width(), (int) sq.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-sq.left, -sq.top);
		canvas.concat(matrix);
		getDrawable().draw(canvas);
		return bitmap;
	}
}
