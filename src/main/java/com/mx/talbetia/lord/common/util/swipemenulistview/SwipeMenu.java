package com.mx.talbetia.lord.common.util.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons a row of a SwipeMenuListView uncovers when swiped to the left. */
public class SwipeMenu {

	private final int mViewType;
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	/** The adapter's view type of the rows this menu is for. */
	public int getViewType() {
		return mViewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
