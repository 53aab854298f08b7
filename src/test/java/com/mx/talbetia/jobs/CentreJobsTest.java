package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.service.StartPushService;
import com.mx.talbetia.lord.ui.activity.*;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The personal centre jobs, each from the app's start through its own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CentreJobsTest {

	/** The personal centre tab of the home screen: its view, once shown. */
	static View centre(Activity home) throws Exception {
		home.findViewById(R.string.not_received).performClick();
		ViewGroup frame = home.findViewById(R.string.submit);
		View[] found = new View[1];
		AppRun.waitFor(() -> {
			for (int i = 0; i < frame.getChildCount(); i++) {
				if (frame.getChildAt(i).findViewById(R.string.the_exit_edit) != null) {
					found[0] = frame.getChildAt(i);
				}
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	/** Clicks the row and brings up the screen it starts. */
	static Activity open(Activity from, View row) throws Exception {
		row.performClick();
		return AppRun.follow(from, 5000);
	}

	/** The view a user taps to open what shows that text: its nearest clickable frame. */
	static View shown(View v, String text) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			while (!v.hasOnClickListeners()) {
				v = (View) v.getParent();
			}
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static int resId(ImageView v) {
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The page the web screen loads, fetched from the server as a browser would. */
	static String page(Activity web) throws Exception {
		String url = shadowOf((WebView) web.findViewById(R.string.my_shipping_address)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("shop.server")));
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void centreShowsAccountPointsCoinsAndOpensItsRows() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		s.users.get(AppRun.PHONE).logo = "{base}/pic/me.png";
		Activity home = AppRun.launch();
		AppRun.login();
		View c = centre(home);
		TextView points = c.findViewById(R.string.the_day_time), coins = c.findViewById(R.string.hold_down_pat);
		ImageView avatar = c.findViewById(R.string.cannot_be_empty2);
		AppRun.waitFor(() -> points.getText().toString().equals("500") && coins.getText().toString().endsWith("100.00")
				&& avatar.getDrawable() != null && resId(avatar) != R.drawable.grzx_tx, 10000);
		assertEquals(AppRun.PHONE, ((TextView) c.findViewById(R.string.being_sent)).getText().toString());
		Object[][] rows = {{R.string.send_success, MyOrderActivity.class}, {R.string.the_video, MySmallChangeActivity.class},
				{R.string.must_least_five, MessageBoxActivity.class}, {R.string.single_must_least_three, ShoppingCartActivity.class},
				{R.string.shake_to_shake_record, IndianaRecordsListActivity.class}, {R.string.ranking, ShakeRecordListActivity.class},
				{R.string.has_ended, AddressActivity.class}, {R.string.order_dialog_btn2, MyCollectionActivity.class},
				{R.string.the_fraction, IntegralDetailsActivity.class}, {R.string.the_hour_time, GameIntegralListActivity.class},
				{R.string.the_skip_ad, HtmlGraphicDetailsActivity.class},
				{com.mx.mellevex.R.id.my_warranty_card_lay, WarrantyCardActivity.class},
				{com.mx.mellevex.R.id.my_after_service_lay, AfterServiceActivity.class},
				{com.mx.mellevex.R.id.my_about_us_lay, AboutOurActivity.class}};
		for (Object[] row : rows) {
			c.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void messageBoxShowsMessagesAndAnswersMyQuestion() throws Exception {
		Activity home = AppRun.home();
		AppRun.login();
		Activity box = open(home, home.findViewById(R.string.to_pay_for));
		ListView list = box.findViewById(R.string.the_pictures);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
		box.findViewById(com.mx.mellevex.R.id.editor_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.dialog_edit)).setText("Do you deliver on Sundays?");
		ask.findViewById(R.id.dialog_positive).performClick();
		AppRun.waitFor(() -> !ask.isShowing() && list.getAdapter().getCount() == 4, 10000);
		List<String> texts = AppRun.texts(list.getAdapter().getView(3, null, list));
		assertTrue(texts.toString(), texts.get(0).contains("Do you deliver on Sundays?"));
		assertTrue(texts.toString(), texts.get(1).contains("we have received your question"));
		assertTrue(AppRun.texts(list.getAdapter().getView(0, null, list)).get(0).contains("New arrivals every Friday."));
	}

	@Test
	public void homeBadgeMarksUnreadMessages() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		Activity home = AppRun.launch();
		ImageView badge = home.findViewById(R.string.order_details);
		AppRun.waitFor(() -> resId(badge) == R.drawable.home_xx_sel, 10000);
		Activity box = open(home, home.findViewById(R.string.to_pay_for));
		assertEquals(R.drawable.home_xx_nor, resId(badge));
		AppRun.waitFor(() -> ((ListView) box.findViewById(R.string.the_pictures)).getAdapter() != null, 10000);
		// all read: the app opened again shows no badge
		ImageView again = AppRun.launch().findViewById(R.string.order_details);
		AppRun.waitFor(() -> again.getDrawable() != null, 10000);
		assertEquals(R.drawable.home_xx_nor, resId(again));
		// a new message from the shop
		JsonObject m = new JsonObject();
		m.addProperty("id", "m4");
		m.addProperty("content", "Sale on Sunday.");
		m.addProperty("addtime", "2016-04-01 09:00:00");
		s.shop.getAsJsonArray("messages").add(m);
		ImageView later = AppRun.launch().findViewById(R.string.order_details);
		AppRun.waitFor(() -> later.getDrawable() != null, 10000);
		assertEquals(R.drawable.home_xx_sel, resId(later));
	}

	@Test
	public void warrantyCardsShowTheirRepairRecords() throws Exception {
		Activity home = AppRun.home();
		AppRun.login();
		Activity cards = open(home, centre(home).findViewById(com.mx.mellevex.R.id.my_warranty_card_lay));
		ListView list = cards.findViewById(com.mx.mellevex.R.id.result_bxk_listview);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		first.findViewById(com.mx.mellevex.R.id.warranty_record).performClick();
		List<String> texts = AppRun.texts(first);
		assertTrue(texts.toString(), texts.containsAll(List.of("Maple Rice Cooker", "SN20160001", "2016-03-01", "Replaced the power board")));
		second.findViewById(com.mx.mellevex.R.id.warranty_record).performClick();
		assertEquals(View.VISIBLE, second.findViewById(com.mx.mellevex.R.id.no_record_warranty).getVisibility());
		assertTrue(AppRun.texts(second).contains("Maple Radio"));
	}

	@Test
	public void afterSalesAndAboutShowTheServersTexts() throws Exception {
		Activity home = AppRun.home();
		View c = centre(home);
		Activity after = open(home, c.findViewById(com.mx.mellevex.R.id.my_after_service_lay));
		List<String> texts = AppRun.texts(after.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("2 Maple Road, Beijing", "Li Ming", "010-60000000")));
		Activity about = open(home, c.findViewById(com.mx.mellevex.R.id.my_about_us_lay));
		TextView title = about.findViewById(R.string.instagram_client_inavailable);
		AppRun.waitFor(() -> title.getText().toString().equals("About Maple"), 10000);
		assertEquals("Maple sells good things for the home.\nTel: 400-000-0000\nwww.example.com",
				((TextView) about.findViewById(R.string.yixin_client_inavailable)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.string.line_client_inavailable)).getText().toString());
	}

	@Test
	public void webPagesOpenInTheAppsWebScreen() throws Exception {
		Activity home = AppRun.home();
		// the convenience services, from the personal centre
		Activity services = open(home, centre(home).findViewById(R.string.the_skip_ad));
		assertTrue(page(services).contains("Parcel pick-up"));
		// the goods graphic detail, from a goods of the home page
		home.findViewById(R.string.search2).performClick();
		View[] goods = new View[1];
		AppRun.waitFor(() -> (goods[0] = shown(home.getWindow().getDecorView(), "Maple Tea Cup")) != null, 10000);
		Activity detail = open(home, goods[0]);
		AppRun.waitFor(() -> detail.findViewById(R.string.goto_shopping_settlement).isShown(), 10000);
		Activity web = open(detail, detail.findViewById(R.string.goto_shopping_settlement));
		assertTrue(page(web).contains("Maple Tea Cup"));
	}

	@Test
	public void pushServiceIsStartedWithTheApp() throws Exception {
		AppRun.home();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(StartPushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(StartPushService.class, started).create().startCommand(0, 1).destroy();
	}
}
