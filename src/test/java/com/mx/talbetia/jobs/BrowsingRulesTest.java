package com.mx.talbetia.jobs;

import static com.mx.talbetia.jobs.BrowsingJobsTest.drawable;
import static com.mx.talbetia.jobs.BrowsingJobsTest.layout;
import static com.mx.talbetia.jobs.BrowsingJobsTest.loaded;
import static com.mx.talbetia.jobs.BrowsingJobsTest.reload;
import static com.mx.talbetia.jobs.BrowsingJobsTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.CommonGoodsListActivity;
import com.mx.talbetia.lord.ui.activity.EventActivity;
import com.mx.talbetia.lord.ui.activity.SearchActivity;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The rules the browsing lists rest on: paging ends at 1001, refresh reloads, an empty search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsingRulesTest {

	@Test
	public void feedPagingStopsAtTheEnd() throws Exception {
		Activity home = AppRun.home();
		ListView feed = loaded(home, R.string.re_acquisition);
		scrollToEnd(feed);
		scrollToEnd(feed);
		assertEquals(26, Database.GOODS_LIST.size());
		// the next page answers 1001: "no more" shows, and scrolling asks for nothing further
		scrollToEnd(feed);
		assertEquals(View.VISIBLE, feed.findViewById(R.string.select_recharge_amount).getVisibility());
		View loading = feed.findViewById(R.string.latest_announcement);
		BrowsingJobsTest.scroll(feed, feed.getCount() - 1, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(26, Database.GOODS_LIST.size());
	}

	@Test
	public void pullToRefreshReloadsTheFeedAndTheMessageBadge() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		Activity home = AppRun.launch();
		ListView feed = loaded(home, R.string.re_acquisition);
		ImageView badge = (ImageView) home.findViewById(R.string.order_details);
		AppRun.waitFor(() -> drawable(badge) == R.drawable.home_xx_sel, 10000);
		// the message box read, the badge goes out
		home.findViewById(R.string.to_pay_for).performClick();
		assertEquals(R.drawable.home_xx_nor, drawable(badge));
		// new goods and a new message on the server: a pull shows both
		JsonObject teapot = s.shop.getAsJsonArray("goods").get(0).getAsJsonObject().deepCopy();
		teapot.addProperty("id", "115");
		teapot.addProperty("name", "Maple Teapot");
		JsonArray goods = new JsonArray();
		goods.add(teapot);
		goods.addAll(s.shop.getAsJsonArray("goods"));
		s.shop.add("goods", goods);
		JsonObject message = new JsonObject();
		message.addProperty("id", "m4");
		message.addProperty("content", "The teapot is here.");
		message.addProperty("addtime", "2016-04-01 09:00:00");
		s.shop.getAsJsonArray("messages").add(message);
		reload(feed, () -> pull(home.findViewById(R.string.verification_code_isno2)));
		assertTrue(AppRun.texts(feed).contains("Maple Teapot"));
		AppRun.waitFor(() -> drawable(badge) == R.drawable.home_xx_sel, 10000);
	}

	@Test
	public void emptySearchIsRefusedAndNoMatchShowsNone() throws Exception {
		AppRun.server();
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_word)).setText("   ");
		search.findViewById(R.id.search_go).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(search.getString(R.string.media_search_empty), ShadowToast.getTextOfLatestToast());
		// a word no goods name holds: the list says so
		((EditText) search.findViewById(R.id.search_word)).setText("piano");
		search.findViewById(R.id.search_go).performClick();
		Activity found = AppRun.follow(search, 1000);
		assertTrue(found instanceof CommonGoodsListActivity);
		View none = found.findViewById(R.string.download_complete);
		AppRun.waitFor(() -> none.getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void eventBannerOpensTheShopsEventUnlessTwoModules() throws Exception {
		// the seeded shop runs all three modules: the banner opens its one event
		Activity home = AppRun.home();
		View banner = home.findViewById(R.string.account_already_exists);
		AppRun.waitFor(() -> banner.isShown(), 20000);
		banner.performClick();
		Activity event = AppRun.follow(home, 1000);
		assertTrue(event instanceof EventActivity);
		assertEquals("12", event.getIntent().getStringExtra("id"));
		AppRun.waitFor(() -> BrowsingJobsTest.find(event.getWindow().getDecorView(), "Maple event 12") != null, 10000);
	}

	@Test
	public void pointsTabStartsAgainFromItsFirstPage() throws Exception {
		Activity home = AppRun.home();
		Activity page = BrowsingJobsTest.newArrivals(home);
		ListView list = loaded(page, com.mx.mellevex.R.id.list_view);
		// the points tab paged to its end
		page.findViewById(com.mx.mellevex.R.id.the_has_announced_lay).performClick();
		AppRun.waitFor(() -> shown(list) instanceof IntegralGoodsAdapter, 10000);
		layout(list);
		scrollToEnd(list);
		assertEquals(12, Database.GOODS_INTEGRAL_LIST.size());
		scrollToEnd(list);
		assertEquals(View.VISIBLE, list.findViewById(R.string.select_recharge_amount).getVisibility());
		// another tab, then the points tab again: its first page
		page.findViewById(com.mx.mellevex.R.id.the_whole_lay).performClick();
		AppRun.waitFor(() -> shown(list) instanceof DoubleGoodsAdapter, 10000);
		page.findViewById(com.mx.mellevex.R.id.the_has_announced_lay).performClick();
		AppRun.waitFor(() -> shown(list) instanceof IntegralGoodsAdapter, 10000);
		assertEquals(10, Database.GOODS_INTEGRAL_LIST.size());
	}

	static Object shown(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A finger pulling the page down from its top and letting go. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 900; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
	}
}
