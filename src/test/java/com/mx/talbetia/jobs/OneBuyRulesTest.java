package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The rules of one-yuan buying: shares beyond what is left, too few coins, the draw when the last share sells. */
@RunWith(RobolectricTestRunner.class)
public class OneBuyRulesTest {

	@After
	public void closeOneBuyHomes() {
		OneBuyJobsTest.closeAll();
	}

	/** The count stays within the shares left; shares sold meanwhile by another screen are refused by the server. */
	@Test
	public void sharesBeyondWhatIsLeft() throws Exception {
		ShopServer s = AppRun.server();
		Activity one = OneBuyJobsTest.oneBuyHome(OneBuyJobsTest.loggedInHome(s));
		Activity stale = OneBuyJobsTest.order(one, "Maple Bath Towel");
		for (int i = 0; i < 10; i++) {
			stale.findViewById(com.mx.mellevex.R.id.goods_add).performClick();
		}
		assertEquals("8", OneBuyJobsTest.text(stale, com.mx.mellevex.R.id.goods_num));
		for (int i = 0; i < 10; i++) {
			stale.findViewById(com.mx.mellevex.R.id.goods_decrease).performClick();
		}
		assertEquals("1", OneBuyJobsTest.text(stale, com.mx.mellevex.R.id.goods_num));

		OneBuyJobsTest.win(one, "Maple Bath Towel");
		assertEquals(new BigDecimal("92.00"), s.users.get(AppRun.PHONE).money);
		int toasts = ShadowToast.shownToastCount();
		stale.findViewById(com.mx.mellevex.R.id.submit_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
		assertFalse(stale.isFinishing());
		assertEquals(new BigDecimal("92.00"), s.users.get(AppRun.PHONE).money);
	}

	/** Too few coins: the screen refuses more shares than coins, and the server refuses a price beyond them. */
	@Test
	public void tooFewCoins() throws Exception {
		ShopServer s = AppRun.server();
		Activity one = OneBuyJobsTest.oneBuyHome(OneBuyJobsTest.loggedInHome(s));
		s.users.get(AppRun.PHONE).money = new BigDecimal("3.00");
		Activity order = OneBuyJobsTest.order(one, "Maple Rice Cooker");
		for (int i = 0; i < 4; i++) {
			order.findViewById(com.mx.mellevex.R.id.goods_add).performClick();
		}
		int toasts = ShadowToast.shownToastCount();
		order.findViewById(com.mx.mellevex.R.id.submit_order).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		one.findViewById(com.mx.mellevex.R.id.ten_yuan).performClick();
		Activity ten = AppRun.follow(one, 5000);
		AppRun.waitFor(() -> Database.PB_GOODS_LIST != null && Database.PB_GOODS_LIST.size() == 2, 10000);
		Activity scarf = OneBuyJobsTest.order(ten, "Maple Wool Scarf");
		scarf.findViewById(com.mx.mellevex.R.id.submit_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1, 10000);
		assertFalse(order.isFinishing() || scarf.isFinishing());
		assertEquals(new BigDecimal("3.00"), s.users.get(AppRun.PHONE).money);
		assertEquals("3", OneBuyJobsTest.text(OneBuyJobsTest.order(ten, "Maple Wool Scarf"), com.mx.mellevex.R.id.remaining_number));
	}

	/** No draw while shares are left; the last share sold draws a sold number, announces the round and opens its next issue. */
	@Test
	public void drawWhenLastShareSells() throws Exception {
		Activity home = OneBuyJobsTest.loggedInHome(AppRun.server());
		Activity one = OneBuyJobsTest.oneBuyHome(home);
		Activity order = OneBuyJobsTest.order(one, "Maple Earphones");
		for (int i = 0; i < 11; i++) {
			order.findViewById(com.mx.mellevex.R.id.goods_add).performClick();
		}
		OneBuyJobsTest.pay(order);
		Activity last = OneBuyJobsTest.order(one, "Maple Earphones");
		assertEquals("1", OneBuyJobsTest.text(last, com.mx.mellevex.R.id.remaining_number));
		OneBuyJobsTest.pay(last);

		OneBuyJobsTest.oneBuyHome(home);
		Map<String, ?> next = null;
		for (Map<String, ?> r : Database.PB_GOODS_LIST) {
			next = "Maple Earphones".equals(r.get("name")) ? r : next;
		}
		assertEquals("6", next.get("issue"));
		assertEquals("0", next.get("paytotal"));

		Activity records = OneBuyJobsTest.records(home).get();
		records.findViewById(com.mx.mellevex.R.id.the_has_announced_lay).performClick();
		AppRun.waitFor(() -> Database.IR_GOODS_LIST != null && Database.IR_GOODS_LIST.size() == 1, 10000);
		Map<String, Object> drawn = Database.IR_GOODS_LIST.get(0);
		assertEquals("5", drawn.get("issue"));
		int lucky = Integer.parseInt(drawn.get("bnumber").toString());
		assertTrue(lucky >= 10000001 && lucky <= 10000020);
		boolean mine = lucky >= 10000008;
		assertEquals(mine, drawn.get("number").toString().contains(String.valueOf(lucky)));
		View row = OneBuyJobsTest.row((ListView) records.findViewById(com.mx.mellevex.R.id.list_view), Database.IR_GOODS_LIST, "Maple Earphones");
		assertEquals(mine ? View.VISIBLE : View.GONE, row.findViewById(R.string.recharge_record).getVisibility());
	}
}
