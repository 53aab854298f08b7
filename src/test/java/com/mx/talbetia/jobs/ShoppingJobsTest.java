package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HtmlGraphicDetailsActivity;
import com.mx.talbetia.lord.ui.activity.ImagePagerActivity;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The shopping jobs, each from the app's start through its own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {

	static ShopServer s;

	/** A fresh server without start-up ad, the app started to its home screen and the seeded user logged in. */
	static Activity start(String... today) throws Exception {
		s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		// goods named here head the home screen's "today" strip
		JsonArray goods = new JsonArray();
		for (JsonElement g : s.shop.getAsJsonArray("goods")) {
			if (Arrays.asList(today).contains(g.getAsJsonObject().get("id").getAsString())) {
				g.getAsJsonObject().addProperty("attr", "1");
				goods.add(g);
			}
		}
		for (JsonElement g : s.shop.getAsJsonArray("goods")) {
			if (!goods.contains(g)) {
				goods.add(g);
			}
		}
		s.shop.add("goods", goods);
		Activity home = AppRun.launch();
		AppRun.login();
		return home;
	}

	static ShopServer.User user() {
		return s.users.get(AppRun.PHONE);
	}

	/** Taps the goods of that name in the home screen's "today" strip and brings up its detail. */
	static Activity detail(Activity home, String name) throws Exception {
		final ViewGroup today = (ViewGroup) home.findViewById(R.string.to_confirm_receipt);
		AppRun.waitFor(() -> today.getChildCount() > 0, 20000);
		for (int i = 0; i < today.getChildCount(); i++) {
			View item = today.getChildAt(i);
			if (((TextView) item.findViewById(R.string.online_payment)).getText().toString().equals(name)) {
				item.findViewById(R.string.my_center).performClick();
			}
		}
		Activity d = AppRun.follow(home, 5000);
		final TextView shown = (TextView) d.findViewById(R.string.the_price);
		AppRun.waitFor(() -> shown.getText().toString().equals(name), 10000);
		return d;
	}

	/** Opens the personal centre tab and clicks one of its entries; returns home, which starts the screen. */
	static Activity personalClick(Activity home, int id) throws Exception {
		home.findViewById(R.string.not_received).performClick();
		final View[] entry = new View[1];
		AppRun.waitFor(() -> (entry[0] = shown(home.getWindow().getDecorView(), id)) != null, 5000);
		entry[0].performClick();
		return home;
	}

	/** The view with that id that is on screen (the home tabs' fragments reuse ids). */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Brings up the activity that from started next, keeping its controller to come back to it. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> next(Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		AppRun.waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 5000);
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
		return (ActivityController<Activity>) (ActivityController<?>) Robolectric.buildActivity(c, intent[0]).setup();
	}

	/** Comes back to the screen after the one in front of it closed. */
	static Activity back(ActivityController<Activity> c) {
		return c.pause().stop().restart().resume().get();
	}

	/** Clicks a button of the dialog shown last. */
	static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Clicks a view that sends a request, and waits until its toast or dialog shows. */
	static void clickAndWait(View v) throws InterruptedException {
		final int toasts = ShadowToast.shownToastCount();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		v.performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != dialog, 10000);
	}

	/** Adds the goods of those names to the cart from their details, then opens the cart from the personal centre. */
	static ActivityController<Activity> cartWith(Activity home, String... names) throws Exception {
		for (String name : names) {
			clickAndWait(detail(home, name).findViewById(R.string.join_collection_failure));
			dialogButton(R.id.dialog_positive);
		}
		return next(personalClick(home, R.string.single_must_least_three));
	}

	/** The texts of a list's rows. */
	static List<String> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4000);
		return AppRun.texts(list);
	}

	/** The row of a list that shows the text, laid out. */
	static View row(ListView list, String text) {
		rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + rows(list));
	}

	/** The cart's total as shown. */
	static String cartSum(Activity cart) {
		return ((TextView) cart.findViewById(R.id.shopcar_sum_price)).getText().toString();
	}

	/** The quantity a cart row shows, after laying the list out again. */
	static String count(ListView rows, String name) {
		return ((TextView) row(rows, name).findViewById(R.string.pull_to_refresh_refreshing_label)).getText().toString();
	}

	/** Types an address into the edit screen and saves it. */
	static void fillAddress(Activity edit, String receiver, String phone, String address) {
		((EditText) edit.findViewById(R.string.googleplus)).setText(receiver);
		((EditText) edit.findViewById(R.string.foursquare)).setText(phone);
		((EditText) edit.findViewById(R.string.tumblr)).setText(address);
		edit.findViewById(R.string.vkontakte).performClick();
	}

	/** On the checkout screen: adds a new address through the address book and ticks it for the order. */
	static void chooseNewAddress(ActivityController<Activity> checkout) throws Exception {
		checkout.get().findViewById(R.id.edit_btn).performClick();
		ActivityController<Activity> book = next(checkout.get());
		book.get().findViewById(com.mx.mellevex.R.id.right_add_btn).performClick();
		ActivityController<Activity> edit = next(book.get());
		fillAddress(edit.get(), "Wang Fang", "13900000009", "8 Oak Street");
		AppRun.waitFor(() -> edit.get().isFinishing(), 10000);
		Activity list = back(book);
		final ListView rows = (ListView) list.findViewById(R.string.yixin);
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
		row(rows, "8 Oak Street").findViewById(cn.sharesdk.R.string.whatsapp).performClick();
		assertTrue(list.isFinishing());
		back(checkout);
	}

	/** Checks out the goods of that name with "buy now" on its detail page. */
	static ActivityController<Activity> buyNow(Activity home, String name) throws Exception {
		Activity d = detail(home, name);
		d.findViewById(R.string.the_editor).performClick();
		final ActivityController<Activity> check = next(d);
		AppRun.waitFor(() -> ((TextView) check.get().findViewById(R.id.total_sum_check)).getText().length() > 0, 10000);
		return check;
	}

	/** Picks the pay method and submits the order, confirming in the dialog. */
	static void submit(Activity check, int payButton) throws InterruptedException {
		((RadioButton) check.findViewById(payButton)).setChecked(true);
		check.findViewById(R.id.submit_order).performClick();
		dialogButton(R.id.dialog_negative);
	}

	/** Places an order for the goods with "buy now", adding an address first when asked, and waits till it closes. */
	static void order(Activity home, String name, boolean newAddress, int payButton) throws Exception {
		ActivityController<Activity> check = buyNow(home, name);
		if (newAddress) {
			chooseNewAddress(check);
		}
		submit(check.get(), payButton);
		AppRun.waitFor(() -> check.get().isFinishing(), 10000);
	}

	/** My orders from the personal centre, once its list shows n orders. */
	static ActivityController<Activity> myOrders(Activity home, int n) throws Exception {
		ActivityController<Activity> orders = next(personalClick(home, R.string.send_success));
		final ListView list = (ListView) orders.get().findViewById(R.id.my_order_listview);
		AppRun.waitFor(() -> list.getAdapter() != null && Database.ORDER_LIST != null && Database.ORDER_LIST.size() == n, 10000);
		return orders;
	}

	/** Back on my orders, once it has loaded its list again and shows n orders. */
	static void backToOrders(ActivityController<Activity> orders, int n) throws Exception {
		final ListView list = (ListView) orders.get().findViewById(R.id.my_order_listview);
		final Object shown = list.getAdapter();
		back(orders);
		AppRun.waitFor(() -> list.getAdapter() != shown && Database.ORDER_LIST != null && Database.ORDER_LIST.size() == n, 10000);
	}

	/** The row of the orders list at that position, laid out. */
	static View orderRow(Activity orders, int position) {
		ListView list = (ListView) orders.findViewById(R.id.my_order_listview);
		rows(list);
		return list.getChildAt(position);
	}

	/** Swipes an order row open and clicks its menu button (Open or Delete, by the order's status). */
	static void swipeMenu(Activity orders, int position) {
		ViewGroup row = (ViewGroup) orderRow(orders, position);
		ViewGroup menu = (ViewGroup) row.getChildAt(0);
		menu.getChildAt(0).performClick();
	}

	/** Taps an order row and brings up its detail, once loaded. */
	static ActivityController<Activity> openOrder(Activity orders, int position) throws Exception {
		ListView list = (ListView) orders.findViewById(R.id.my_order_listview);
		list.performItemClick(orderRow(orders, position), position, position);
		final ActivityController<Activity> d = next(orders);
		AppRun.waitFor(() -> ((TextView) d.get().findViewById(R.id.order_num)).getText().length() > 0, 10000);
		return d;
	}

	@Test
	public void goodsDetailShowsPicturesAttributesAndWebPage() throws Exception {
		Activity home = start();
		Activity d = detail(home, "Maple Phone Case");
		assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains("Maple Phone Case"));
		WebView web = (WebView) d.findViewById(R.string.continue_tobuy);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/getdir/index/uid/1/id/111"));
		// a picture tap opens the picture pager with both pictures
		ViewGroup pager = (ViewGroup) d.findViewById(cn.sharesdk.R.string.kakaostory_client_inavailable);
		AppRun.waitFor(() -> pager.getChildCount() > 0, 5000);
		pager.getChildAt(0).performClick();
		Intent pictures = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(2, pictures.getStringArrayListExtra("pictureList").size());
		// choosing the second attribute reloads the goods with it
		d.findViewById(R.string.snapped_up).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup options = (ViewGroup) popup.getContentView().findViewById(R.string.share_completed);
		CheckBox white = (CheckBox) options.getChildAt(1).findViewById(R.string.after_the_phone);
		white.performClick();
		popup.getContentView().findViewById(R.string.share_canceled).performClick();
		final TextView stock = (TextView) d.findViewById(R.string.finish);
		final TextView attribute = (TextView) d.findViewById(R.string.snapped_up);
		AppRun.waitFor(() -> stock.getText().toString().equals("5") && attribute.getText().toString().equals("White"), 10000);
		// the web detail page
		d.findViewById(R.string.goto_shopping_settlement).performClick();
		Intent web2 = shadowOf(d).getNextStartedActivity();
		assertEquals(HtmlGraphicDetailsActivity.class.getName(), web2.getComponent().getClassName());
		assertTrue(web2.getStringExtra("strUrl").endsWith("/1/id/111"));
	}

	@Test
	public void shareGoods() throws Exception {
		Activity d = detail(start(), "Maple Tea Cup");
		int before = OnekeyShare.SHARED.size();
		d.findViewById(com.mx.mellevex.R.id.right_share_btn).performClick();
		assertEquals(before + 1, OnekeyShare.SHARED.size());
		Map<String, String> shared = OnekeyShare.SHARED.get(before);
		assertTrue(shared.get("text").contains("Maple Tea Cup"));
		assertTrue(shared.get("imageUrl").endsWith("/pic/g114a.png"));
	}

	@Test
	public void collectGoodsListDeleteAndAddToCart() throws Exception {
		Activity home = start();
		clickAndWait(detail(home, "Maple Tea Cup").findViewById(R.string.failed_addto_cart));
		clickAndWait(detail(home, "Maple Rice Cooker").findViewById(R.string.failed_addto_cart));
		Activity mine = AppRun.follow(personalClick(home, R.string.order_dialog_btn2), 5000);
		final ListView list = (ListView) mine.findViewById(R.id.colleciton_listview);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		// delete: slide the row open, then its delete button
		View cooker = row(list, "Maple Rice Cooker");
		cooker.findViewById(R.id.delete_btn).performClick();
		cooker.findViewById(R.id.pic_delete).performClick();
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1, 10000);
		assertFalse(rows(list).contains("Maple Rice Cooker"));
		// add to cart, and go to the cart from the dialog
		clickAndWait(row(list, "Maple Tea Cup").findViewById(R.id.add_btn));
		dialogButton(R.id.dialog_negative);
		Activity cart = AppRun.follow(mine, 5000);
		final ListView rows = (ListView) cart.findViewById(R.id.shop_car_listview);
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
		assertTrue(rows(rows).contains("Maple Tea Cup"));
	}

	@Test
	public void addToCartFromDetail() throws Exception {
		Activity d = detail(start(), "Maple Tea Cup");
		clickAndWait(d.findViewById(R.string.join_collection_failure));
		dialogButton(R.id.dialog_negative);
		Activity cart = AppRun.follow(d, 5000);
		final ListView rows = (ListView) cart.findViewById(R.id.shop_car_listview);
		AppRun.waitFor(() -> rows.getAdapter() != null && cartSum(cart).equals("29.90"), 10000);
		assertTrue(rows(rows).contains("Maple Tea Cup"));
	}

	@Test
	public void manageCart() throws Exception {
		Activity home = start();
		// an empty cart opens empty
		Activity empty = AppRun.follow(personalClick(home, R.string.single_must_least_three), 5000);
		AppRun.waitFor(() -> empty.findViewById(R.id.shopcar_noshoping).getVisibility() == View.VISIBLE, 10000);
		empty.finish();
		ActivityController<Activity> cartShown = cartWith(home, "Maple Tea Cup", "Maple Phone Case", "Maple Rice Cooker");
		Activity cart = cartShown.get();
		final ListView rows = (ListView) cart.findViewById(R.id.shop_car_listview);
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3 && cartSum(cart).equals("337.90"), 10000);
		assertTrue(row(rows, "Maple Tea Cup").findViewById(cn.sharesdk.R.string.googleplus).getWidth() > 0);
		// delete a row in edit mode
		cart.findViewById(R.id.editor_btn).performClick();
		row(rows, "Maple Rice Cooker").findViewById(R.id.delete_btn).performClick();
		AppRun.waitFor(() -> rows.getAdapter().getCount() == 2, 10000);
		cart.findViewById(R.id.editor_btn).performClick();
		AppRun.waitFor(() -> cartSum(cart).equals("78.90"), 2000);
		// +, -, and a typed quantity
		row(rows, "Maple Tea Cup").findViewById(R.id.add).performClick();
		AppRun.waitFor(() -> count(rows, "Maple Tea Cup").equals("2") && cartSum(cart).equals("108.80"), 10000);
		row(rows, "Maple Tea Cup").findViewById(R.id.decrease).performClick();
		AppRun.waitFor(() -> count(rows, "Maple Tea Cup").equals("1"), 10000);
		row(rows, "Maple Phone Case").findViewById(R.string.pull_to_refresh_refreshing_label).performClick();
		AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
		// an emptied field ignores the dialog's + and stays empty
		((EditText) typed.findViewById(R.id.numb_update)).setText("");
		typed.findViewById(R.id.uadd).performClick();
		assertEquals("", ((EditText) typed.findViewById(R.id.numb_update)).getText().toString());
		((EditText) typed.findViewById(R.id.numb_update)).setText("3");
		typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> count(rows, "Maple Phone Case").equals("3") && cartSum(cart).equals("176.90"), 10000);
		// unselect a row: the total and the settlement leave it out
		row(rows, "Maple Tea Cup").findViewById(R.id.choose).performClick();
		AppRun.waitFor(() -> cartSum(cart).equals("147.00"), 2000);
		cart.findViewById(R.id.shopcar_buy).performClick();
		ActivityController<Activity> check = next(cart);
		AppRun.waitFor(() -> ((TextView) check.get().findViewById(R.id.total_sum_check)).getText().toString().equals("157.00"), 10000);
		assertEquals("147.00", ((TextView) check.get().findViewById(R.id.order_price_check)).getText().toString());
		// once ordered, the settled row leaves the cart and the other stays
		chooseNewAddress(check);
		submit(check.get(), R.id.radioGroupButton2);
		AppRun.waitFor(() -> check.get().isFinishing(), 10000);
		back(cartShown);
		AppRun.waitFor(() -> rows.getAdapter().getCount() == 1 && cartSum(cart).equals("29.90"), 10000);
		assertTrue(rows(rows).contains("Maple Tea Cup"));
		// the reloaded cart keeps no tick of the settled rows: unticked, it settles nothing
		row(rows, "Maple Tea Cup").findViewById(R.id.choose).performClick();
		cart.findViewById(R.id.shopcar_buy).performClick();
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void buyNowWithNewAddressPaidFromWallet() throws Exception {
		ActivityController<Activity> check = buyNow(start(), "Maple Tea Cup");
		assertEquals("39.90", ((TextView) check.get().findViewById(R.id.total_sum_check)).getText().toString());
		chooseNewAddress(check);
		assertTrue(AppRun.texts(check.get().getWindow().getDecorView()).contains("8 Oak Street"));
		submit(check.get(), R.id.radioGroupButton3);
		AppRun.waitFor(() -> check.get().isFinishing(), 10000);
		assertEquals(new BigDecimal("60.10"), user().money);
		assertEquals("39.90", user().moneyLog.get(0).get("count").getAsString());
	}

	@Test
	public void addressesListAddEditDelete() throws Exception {
		Activity home = start();
		ActivityController<Activity> book = next(personalClick(home, R.string.has_ended));
		Activity list = book.get();
		AppRun.waitFor(() -> list.findViewById(R.string.yixinmoments).getVisibility() == View.VISIBLE, 10000);
		// add
		list.findViewById(R.string.mingdao).performClick();
		ActivityController<Activity> edit = next(list);
		fillAddress(edit.get(), "Wang Fang", "13900000009", "8 Oak Street");
		AppRun.waitFor(() -> edit.get().isFinishing(), 10000);
		back(book);
		final ListView rows = (ListView) list.findViewById(R.string.yixin);
		AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
		assertTrue(rows(rows).contains("8 Oak Street"));
		// edit: the form loads the address, the change is saved
		rows.getChildAt(0).findViewById(cn.sharesdk.R.string.pocket).performClick();
		ActivityController<Activity> change = next(list);
		final EditText phone = (EditText) change.get().findViewById(R.string.foursquare);
		AppRun.waitFor(() -> phone.getText().toString().equals("13900000009"), 10000);
		phone.setText("13900000008");
		change.get().findViewById(R.string.vkontakte).performClick();
		AppRun.waitFor(() -> change.get().isFinishing(), 10000);
		back(book);
		AppRun.waitFor(() -> rows(rows).contains("13900000008"), 10000);
		// delete
		rows.getChildAt(0).findViewById(cn.sharesdk.R.string.pocket).performClick();
		ActivityController<Activity> del = next(list);
		del.get().findViewById(com.mx.mellevex.R.id.right_delete_btn).performClick();
		dialogButton(R.id.dialog_positive);
		AppRun.waitFor(() -> del.get().isFinishing(), 10000);
		back(book);
		AppRun.waitFor(() -> list.findViewById(R.string.yixinmoments).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void cartCheckoutByAlipayStaysUnpaid() throws Exception {
		Activity home = start();
		Activity d = detail(home, "Maple Rice Cooker");
		clickAndWait(d.findViewById(R.string.join_collection_failure));
		dialogButton(R.id.dialog_negative);
		Activity cart = AppRun.follow(d, 5000);
		AppRun.waitFor(() -> cartSum(cart).equals("259.00"), 10000);
		cart.findViewById(R.id.shopcar_buy).performClick();
		ActivityController<Activity> check = next(cart);
		chooseNewAddress(check);
		int toasts = ShadowToast.shownToastCount();
		submit(check.get(), R.id.radioGroupButton0);
		AppRun.waitFor(() -> check.get().isFinishing(), 10000);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(new BigDecimal("100.00"), user().money);
	}

	@Test
	public void wechatPayStaysUnpaid() throws Exception {
		Activity home = start();
		order(home, "Maple Tea Cup", true, R.id.radioGroupButton1);
		assertEquals(new BigDecimal("100.00"), user().money);
		Activity orders = myOrders(home, 1).get();
		assertEquals("0", Database.ORDER_LIST.get(0).get("type"));
		assertEquals(View.VISIBLE, orderRow(orders, 0).findViewById(R.id.to_pay).getVisibility());
	}

	@Test
	public void myOrdersListOpenAndDelete() throws Exception {
		Activity home = start();
		order(home, "Maple Tea Cup", true, R.id.radioGroupButton2);
		order(home, "Maple Rice Cooker", false, R.id.radioGroupButton0);
		ActivityController<Activity> orders = myOrders(home, 2);
		assertTrue(AppRun.texts(orderRow(orders.get(), 0)).contains("Maple Rice Cooker"));
		// a tap on the list's footer, below the orders, opens nothing
		ListView list = (ListView) orders.get().findViewById(R.id.my_order_listview);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertNull(shadowOf(orders.get()).getNextStartedActivity());
		// the unpaid order opens from its swipe menu; cancelled there, it can be deleted from the list
		swipeMenu(orders.get(), 0);
		ActivityController<Activity> detail = next(orders.get());
		AppRun.waitFor(() -> detail.get().findViewById(R.id.cancel_order).getVisibility() == View.VISIBLE, 10000);
		detail.get().findViewById(R.id.cancel_order).performClick();
		dialogButton(R.id.dialog_negative);
		AppRun.waitFor(() -> detail.get().isFinishing(), 10000);
		backToOrders(orders, 2);
		assertEquals("3", Database.ORDER_LIST.get(0).get("mstatus"));
		swipeMenu(orders.get(), 0);
		AppRun.waitFor(() -> Database.ORDER_LIST.size() == 1, 10000);
		assertTrue(AppRun.texts(orderRow(orders.get(), 0)).contains("Maple Tea Cup"));
	}

	@Test
	public void orderDetailPayLaterTrackAndConfirmReceipt() throws Exception {
		Activity home = start();
		order(home, "Maple Rice Cooker", true, R.id.radioGroupButton0);
		order(home, "Maple Tea Cup", false, R.id.radioGroupButton2);
		ActivityController<Activity> orders = myOrders(home, 2);
		// pay later: Alipay is offered again, and the order stays unpaid
		ActivityController<Activity> unpaid = openOrder(orders.get(), 1);
		int toasts = ShadowToast.shownToastCount();
		unpaid.get().findViewById(R.id.submit_order1).performClick();
		AppRun.waitFor(() -> unpaid.get().isFinishing(), 10000);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		backToOrders(orders, 2);
		assertEquals("0", Database.ORDER_LIST.get(1).get("type"));
		// the cash-on-delivery order has shipped: track it, then confirm receipt
		ActivityController<Activity> shipped = openOrder(orders.get(), 0);
		shipped.get().findViewById(R.id.right_order_tracking).performClick();
		final PopupWindow tracking = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppRun.waitFor(() -> AppRun.texts(tracking.getContentView()).contains("Maple Express has picked up the parcel"), 10000);
		tracking.dismiss();
		shipped.get().findViewById(R.id.confirm_receipt).performClick();
		dialogButton(R.id.dialog_negative);
		AppRun.waitFor(() -> shipped.get().isFinishing(), 10000);
		assertEquals(510, user().points);
	}

	@Test
	public void walletBalanceTopUpAndRecords() throws Exception {
		Activity home = start();
		JsonObject log = new JsonObject();
		log.addProperty("id", "1");
		log.addProperty("type", "Top-up by the shop");
		log.addProperty("count", "100.00");
		log.addProperty("addtime", "2016-01-01 10:00:00");
		user().moneyLog.add(log);
		ActivityController<Activity> wallet = next(personalClick(home, R.string.the_video));
		final TextView balance = (TextView) wallet.get().findViewById(R.id.my_gold_num);
		AppRun.waitFor(() -> balance.getText().toString().equals("100.00"), 10000);
		// top up 50 with its bonus of 5, by Alipay then by WeChat: neither pays
		for (int pay : new int[] {R.string.no_goods, R.string.classification}) {
			wallet.get().findViewById(R.id.goto_recharge).performClick();
			final ActivityController<Activity> topUp = next(wallet.get());
			AppRun.waitFor(() -> ((TextView) topUp.get().findViewById(R.string.tosettle_accounts)).getText().toString().equals("10"), 10000);
			topUp.get().findViewById(R.string.hasnot_been).performClick();
			((RadioButton) topUp.get().findViewById(pay)).setChecked(true);
			topUp.get().findViewById(R.string.the_order_amount).performClick();
			dialogButton(R.id.dialog_negative);
			AppRun.waitFor(() -> topUp.get().isFinishing(), 10000);
			back(wallet);
			AppRun.waitFor(() -> balance.getText().toString().equals("100.00"), 10000);
		}
		// records
		wallet.get().findViewById(R.id.recharge_record).performClick();
		Activity records = AppRun.follow(wallet.get(), 5000);
		final ListView list = (ListView) records.findViewById(R.string.mobile_phone_number);
		AppRun.waitFor(() -> list.getAdapter() != null && rows(list).contains("Top-up by the shop"), 10000);
	}
}
