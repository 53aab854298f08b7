package com.mx.talbetia.lord.common.util.swipemenulistview;

/** Builds the menu of a row, once per row view, by the row's view type. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
