package com.mx.talbetia.lord.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenu;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuCreator;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuItem;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuListView;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.weltatix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rules of the shared widgets that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ArrayAdapter<String> rows(Activity activity) {
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" });
	}

	/** A drag from (x0, y0) to (x1, y1) in steps, then release. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingTheHeaderDownRefreshesOnceUntilComplete() {
		NewPullToRefreshView refresh = new NewPullToRefreshView(activity, null);
		ListView list = new ListView(activity);
		list.setAdapter(rows(activity));
		refresh.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(refresh);
		shadowOf(Looper.getMainLooper()).idle();
		final int[] refreshes = { 0 };
		refresh.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(NewPullToRefreshView view) {
				refreshes[0]++;
			}
		});
		View header = refresh.getChildAt(0);
		int hidden = header.getTop();
		assertTrue(hidden < 0);

		drag(refresh, 50, 20, 50, 60); // too short: springs back
		assertEquals(0, refreshes[0]);
		assertEquals(hidden, header.getTop());

		drag(refresh, 50, 20, 50, 600);
		assertEquals(1, refreshes[0]);
		assertEquals(0, header.getTop());
		drag(refresh, 50, 20, 50, 600); // ignored while refreshing
		assertEquals(1, refreshes[0]);

		refresh.onHeaderRefreshComplete();
		refresh.onHeaderRefreshComplete();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hidden, header.getTop());
		drag(refresh, 50, 20, 50, 600);
		assertEquals(2, refreshes[0]);
	}

	@Test
	public void commonDialogButtonClosesItAndCallsBack() {
		final List<String> calls = new ArrayList<String>();
		CommonDialog.two(activity, "delete?", "title", true, "yes", "no", new DialoListener() {
			public void yes() {
				calls.add("yes");
			}

			public void no() {
				calls.add("no");
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[yes]", calls.toString());
	}

	@Test
	public void swipedRowMenuButtonReachesListener() {
		SwipeMenuListView list = new SwipeMenuListView(activity, null);
		list.setMenuCreator(new SwipeMenuCreator() {
			public void create(SwipeMenu menu) {
				SwipeMenuItem delete = new SwipeMenuItem(activity);
				delete.setBackground(new ColorDrawable(0xFFF93F25));
				delete.setWidth(180);
				delete.setTitle("Delete");
				delete.setTitleSize(18);
				menu.addMenuItem(delete);
			}
		});
		final List<String> calls = new ArrayList<String>();
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				calls.add(position + "/" + index);
			}
		});
		list.setAdapter(rows(activity));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup row = (ViewGroup) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		drag(list, row.getWidth() - 10, y, 10, y);
		View menu = row.getChildAt(0);
		assertEquals(0f, menu.getTranslationX(), 0f); // fully uncovered

		// The button is where the swipe uncovered it: a tap there clicks it.
		float x = row.getWidth() - 90;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1/0]", calls.toString());
		assertEquals(180f, menu.getTranslationX(), 0f); // closed again
	}
}
