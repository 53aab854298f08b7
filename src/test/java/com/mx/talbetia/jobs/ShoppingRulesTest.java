package com.mx.talbetia.jobs;

import static com.mx.talbetia.jobs.ShoppingJobsTest.buyNow;
import static com.mx.talbetia.jobs.ShoppingJobsTest.cartWith;
import static com.mx.talbetia.jobs.ShoppingJobsTest.chooseNewAddress;
import static com.mx.talbetia.jobs.ShoppingJobsTest.fillAddress;
import static com.mx.talbetia.jobs.ShoppingJobsTest.myOrders;
import static com.mx.talbetia.jobs.ShoppingJobsTest.next;
import static com.mx.talbetia.jobs.ShoppingJobsTest.openOrder;
import static com.mx.talbetia.jobs.ShoppingJobsTest.orderRow;
import static com.mx.talbetia.jobs.ShoppingJobsTest.personalClick;
import static com.mx.talbetia.jobs.ShoppingJobsTest.start;
import static com.mx.talbetia.jobs.ShoppingJobsTest.submit;
import static com.mx.talbetia.jobs.ShoppingJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;

/** The rules the shopping jobs rest on: checkout sums and points, the wallet, the checks on empty fields, reply codes. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingRulesTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The goods of that id in the server's catalogue. */
	static JsonObject goods(String id) {
		for (JsonElement g : ShoppingJobsTest.s.shop.getAsJsonArray("goods")) {
			if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
				return g.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}

	@Test
	public void checkoutPricesCashPointsAndFreight() throws Exception {
		Activity home = start("212");
		final Activity cart = cartWith(home, "Maple Tea Cup", "Points Umbrella").get();
		AppRun.waitFor(() -> Database.SHOPCAR_LIST.size() == 2 && text(cart, R.id.shopcar_sum_integral).equals("100"), 10000);
		assertEquals("29.90", text(cart, R.id.shopcar_sum_price));
		cart.findViewById(R.id.shopcar_buy).performClick();
		final ActivityController<Activity> check = next(cart);
		chooseNewAddress(check);
		final Activity c = check.get();
		AppRun.waitFor(() -> text(c, R.id.total_sum_check).equals("39.90"), 10000);
		// cash goods and freight below the free-delivery sum; the cash goods give points, the points goods cost them
		assertEquals("29.90", text(c, R.id.order_price_check));
		assertEquals("10.00", text(c, R.id.freight_check));
		assertEquals("Free delivery from 199.00", text(c, R.id.free_shipping));
		assertEquals("10", text(c, R.id.total_integral));
		assertEquals("100", text(c, R.id.cost_total_integral));
		// one more cup is priced again by the server
		ListView goods = (ListView) c.findViewById(R.id.order_ceck_listview);
		ShoppingJobsTest.row(goods, "Maple Tea Cup").findViewById(R.id.goods_add).performClick();
		AppRun.waitFor(() -> text(c, R.id.total_sum_check).equals("69.80") && text(c, R.id.total_integral).equals("20"), 10000);
		// the order spends the points at once
		submit(c, R.id.radioGroupButton2);
		AppRun.waitFor(() -> c.isFinishing(), 10000);
		assertEquals(400, user().points);
		assertEquals(new BigDecimal("100.00"), user().money);
	}

	@Test
	public void pointsOnlyOrderIsPaidByPoints() throws Exception {
		Activity home = start("212");
		ActivityController<Activity> check = buyNow(home, "Points Umbrella");
		chooseNewAddress(check);
		Activity c = check.get();
		assertEquals("0.00", text(c, R.id.total_sum_check));
		assertEquals("100", text(c, R.id.cost_total_integral));
		// only delivery is offered: there is nothing to pay
		assertEquals(View.GONE, c.findViewById(R.id.radioGroupButton0).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.radioGroupButton3).getVisibility());
		submit(c, R.id.radioGroupButton2);
		AppRun.waitFor(() -> c.isFinishing(), 10000);
		assertEquals(400, user().points);
		myOrders(home, 1);
		assertEquals("1", Database.ORDER_LIST.get(0).get("type"));
	}

	@Test
	public void walletTooSmallLeavesOrderUnpaidUntilItCovers() throws Exception {
		Activity home = start();
		user().money = new BigDecimal("20.00");
		ActivityController<Activity> check = buyNow(home, "Maple Tea Cup");
		chooseNewAddress(check);
		int toasts = ShadowToast.shownToastCount();
		submit(check.get(), R.id.radioGroupButton3);
		AppRun.waitFor(() -> check.get().isFinishing(), 10000);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(new BigDecimal("20.00"), user().money);
		ActivityController<Activity> orders = myOrders(home, 1);
		assertEquals("0", Database.ORDER_LIST.get(0).get("type"));
		assertEquals(View.VISIBLE, orderRow(orders.get(), 0).findViewById(R.id.to_pay).getVisibility());
		// once the balance covers it, paying later from the order takes it
		user().money = new BigDecimal("100.00");
		ActivityController<Activity> d = openOrder(orders.get(), 0);
		d.get().findViewById(R.id.submit_order1).performClick();
		AppRun.waitFor(() -> d.get().isFinishing(), 10000);
		assertEquals(new BigDecimal("60.10"), user().money);
		ShoppingJobsTest.backToOrders(orders, 1);
		assertEquals("1", Database.ORDER_LIST.get(0).get("type"));
	}

	@Test
	public void emptyFieldsAreCheckedBeforeSending() throws Exception {
		Activity home = start();
		// checkout without an address: a message, no order
		ActivityController<Activity> check = buyNow(home, "Maple Tea Cup");
		Dialog dialog = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		check.get().findViewById(R.id.submit_order).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
		// an address without a receiver, a phone, a whole phone number or the address itself is refused
		check.get().findViewById(R.id.edit_btn).performClick();
		ActivityController<Activity> book = next(check.get());
		book.get().findViewById(R.string.mingdao).performClick();
		Activity edit = next(book.get()).get();
		String[][] cases = {{"", "13900000009", "8 Oak Street"}, {"Wang Fang", "", "8 Oak Street"},
				{"Wang Fang", "1390000", "8 Oak Street"}, {"Wang Fang", "13900000009", ""}};
		for (String[] a : cases) {
			toasts = ShadowToast.shownToastCount();
			fillAddress(edit, a[0], a[1], a[2]);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertFalse(edit.isFinishing());
		}
		edit.finish();
		ShoppingJobsTest.back(book);
		AppRun.waitFor(() -> book.get().findViewById(R.string.yixinmoments).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void replyCodesTheCheckoutTellsApart() throws Exception {
		Activity home = start("212");
		// out of stock (1002) and too few points (1005): a long message, the checkout stays open
		ActivityController<Activity> cup = buyNow(home, "Maple Tea Cup");
		chooseNewAddress(cup);
		goods("114").addProperty("amount", "0");
		submitAndExpect(cup.get(), R.id.radioGroupButton2, Toast.LENGTH_LONG);
		user().points = 50;
		submitAndExpect(buyNow(home, "Points Umbrella").get(), R.id.radioGroupButton2, Toast.LENGTH_LONG);
		assertEquals(50, user().points);
		// goods no longer sold (1001): a short message
		ActivityController<Activity> cooker = buyNow(home, "Maple Rice Cooker");
		ShoppingJobsTest.s.shop.getAsJsonArray("goods").remove(goods("113"));
		submitAndExpect(cooker.get(), R.id.radioGroupButton2, Toast.LENGTH_SHORT);
		// no order was made
		ActivityController<Activity> orders = next(personalClick(home, R.string.send_success));
		AppRun.waitFor(() -> orders.get().findViewById(R.id.no_order).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void deletedCartRowLeavesNoTickBehind() throws Exception {
		Activity home = start();
		Activity cart = cartWith(home, "Maple Tea Cup", "Maple Phone Case", "Maple Rice Cooker").get();
		final ListView rows = (ListView) cart.findViewById(R.id.shop_car_listview);
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 10000);
		// the first row deleted in edit mode, edit mode left, both rows left unticked: a message, no checkout
		cart.findViewById(R.id.editor_btn).performClick();
		ShoppingJobsTest.rows(rows);
		rows.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		AppRun.waitFor(() -> rows.getAdapter().getCount() == 2, 10000);
		cart.findViewById(R.id.editor_btn).performClick();
		ShoppingJobsTest.rows(rows);
		rows.getChildAt(0).findViewById(R.id.choose).performClick();
		rows.getChildAt(1).findViewById(R.id.choose).performClick();
		int toasts = ShadowToast.shownToastCount();
		cart.findViewById(R.id.shopcar_buy).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNull(shadowOf(cart).getNextStartedActivity());
		// one row ticked again: the checkout holds exactly that row
		rows.getChildAt(1).findViewById(R.id.choose).performClick();
		cart.findViewById(R.id.shopcar_buy).performClick();
		Activity check = next(cart).get();
		AppRun.waitFor(() -> text(check, R.id.order_price_check).equals(ShoppingJobsTest.cartSum(cart)), 10000);
	}

	/** Submits the order and waits for the message the reply brings; the checkout stays open. */
	static void submitAndExpect(Activity check, int payButton, int duration) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		submit(check, payButton);
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
		assertEquals(duration, ShadowToast.getLatestToast().getDuration());
		assertFalse(check.isFinishing());
	}
}
