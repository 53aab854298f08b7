/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which can't be had here: it is an
 * Android library project not served by any Maven repository. This keeps only what the app uses: a
 * menu lying behind the content, which toggle() uncovers by sliding the content to the right and
 * covers again, with the open and closed listeners. A touch on the uncovered content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** how much of the content stays in view while the menu is open */
	private final int mBehindOffset;
	private View mMenu, mContent;
	private boolean mOpen;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehindOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setMenu(View menu) {
		mMenu = menu;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		addView(menu, 0, params);
		menu.setVisibility(View.INVISIBLE);
	}

	public void setContent(View content) {
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mOpen = true;
		mMenu.setVisibility(View.VISIBLE);
		mContent.animate().translationX(getWidth() - mBehindOffset).setDuration(250);
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		mOpen = false;
		mContent.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			public void run() {
				if (!mOpen) {
					mMenu.setVisibility(View.INVISIBLE);
				}
			}
		});
		if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While open, a touch on the part of the content still in view closes the menu.
		if (mOpen && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= mContent.getTranslationX()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
