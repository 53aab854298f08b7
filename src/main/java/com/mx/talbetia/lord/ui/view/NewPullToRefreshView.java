package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.weltatix.R;

/**
 * Wraps a list (found by the caller itself) and puts a header above it. Pulling down while the
 * list is at its top draws the header in; releasing once it is fully in view calls
 * onHeaderRefresh once and keeps it showing until onHeaderRefreshComplete(). Other touches go to
 * the list unchanged.
 */
public class NewPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(NewPullToRefreshView view);
	}

	private final View mHeader;
	private final TextView mLabel;
	private final ProgressBar mProgress;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private boolean mRefreshing;
	private int mLastY;

	public NewPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mLabel = (TextView) mHeader.findViewById(R.id.ptr_label);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.ptr_progress);
		mHeaderHeight = mHeader.getLayoutParams().height;
		// The header is the first child, pushed up out of sight by a negative top margin.
		addView(mHeader);
		setHeaderTopMargin(-mHeaderHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/** Hides the header; safe when no refresh is running. */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mProgress.setVisibility(View.GONE);
		mLabel.setText(R.string.ptr_pull);
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return !mRefreshing && y - mLastY > mTouchSlop && listAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The header follows the finger at half its speed.
			int margin = Math.max(-mHeaderHeight, headerTopMargin() + (y - mLastY) / 2);
			mLastY += (y - mLastY) / 2 * 2;
			setHeaderTopMargin(margin);
			mLabel.setText(margin >= 0 ? R.string.ptr_release : R.string.ptr_pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (headerTopMargin() >= 0) {
				mRefreshing = true;
				setHeaderTopMargin(0);
				mProgress.setVisibility(View.VISIBLE);
				mLabel.setText(R.string.ptr_refreshing);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		}
		return true;
	}

	private boolean listAtTop() {
		if (mAdapterView == null) {
			mAdapterView = findAdapterView(this);
		}
		if (mAdapterView == null) {
			return true;
		}
		View first = mAdapterView.getChildAt(0);
		return first == null
				|| (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop());
	}

	private static AdapterView<?> findAdapterView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AdapterView) {
				return (AdapterView<?>) child;
			}
			if (child instanceof ViewGroup) {
				AdapterView<?> found = findAdapterView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private int headerTopMargin() {
		return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
		params.topMargin = margin;
		mHeader.setLayoutParams(params);
	}
}
