package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GameIntegralListActivity;
import com.mx.talbetia.lord.ui.activity.GameRankingListActivity;
import com.mx.talbetia.lord.ui.activity.GameRoundListActivity;
import com.mx.talbetia.lord.ui.activity.HtmlGraphicDetailsActivity;
import com.mx.talbetia.lord.ui.activity.IntegralCommodityActivity;
import com.mx.talbetia.lord.ui.activity.IntegralDetailsActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.activity.MyPBCheckOrderActivity;
import com.mx.talbetia.lord.ui.activity.ShakeActivity;
import com.mx.talbetia.lord.ui.activity.ShakeRecordListActivity;
import com.mx.weltatix.R;

import shopserver.OneBuy;
import shopserver.ShopServer;

/** The points, games and shake jobs, each from the app's start through its own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PointsJobsTest {

	/** The points tab: balance, points goods paged, and redeeming one with points. */
	@Test
	public void pointsTabShowsBalanceGoodsAndRedeems() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		Activity home = AppRun.launch();
		AppRun.login();
		addAddress();
		Activity tab = pointsTab(home);
		final ListView list = (ListView) tab.findViewById(com.mx.mellevex.R.id.list_view);
		final TextView balance = (TextView) tab.findViewById(R.string.spending);
		AppRun.waitFor(() -> "500".equals(balance.getText().toString()) && Database.GOODS_INTEGRAL_LIST != null, 10000);
		assertEquals(10, Database.GOODS_INTEGRAL_LIST.size());
		assertTrue(AppRun.texts(list).contains("Points Umbrella"));
		scrollToEnd(list);
		AppRun.waitFor(() -> Database.GOODS_INTEGRAL_LIST.size() == 12, 10000);
		// a pull from the top starts the list again from its first page
		list.setSelection(0);
		AppRun.waitFor(() -> list.getFirstVisiblePosition() == 0, 5000);
		BrowsingRulesTest.pull((View) list.getParent());
		AppRun.waitFor(() -> Database.GOODS_INTEGRAL_LIST.size() == 10, 10000);

		// "redeem" on the umbrella's row (100 points): checkout with points
		redeem(list, "Points Umbrella");
		final Activity check = AppRun.follow(home, 5000);
		assertTrue(check instanceof MyCheckOrderActivity);
		final TextView cost = (TextView) check.findViewById(R.id.cost_total_integral);
		AppRun.waitFor(() -> "100".equals(cost.getText().toString()), 10000);
		check.findViewById(R.id.submit_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		AppRun.waitFor(check::isFinishing, 10000);
		assertEquals(400, s.users.get(AppRun.PHONE).points);
	}

	/** From the points tab: the gift goods (paged), and the points details the server keeps. */
	@Test
	public void giftGoodsAndPointsDetails() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		Activity home = AppRun.launch();
		AppRun.login();
		s.users.get(AppRun.PHONE).addPoints(-100);
		pointsTab(home);

		home.findViewById(R.string.havenot_card).performClick();
		Activity gifts = AppRun.follow(home, 5000);
		assertTrue(gifts instanceof IntegralCommodityActivity);
		final ListView list = (ListView) gifts.findViewById(com.mx.mellevex.R.id.list_view);
		AppRun.waitFor(() -> AppRun.texts(list).contains("Maple Tea Cup"), 10000);
		assertEquals(10, Database.GOODS_INTEGRAL_GIVE_LIST.size());
		scrollToEnd(list);
		AppRun.waitFor(() -> Database.GOODS_INTEGRAL_GIVE_LIST.size() == 12, 10000);
		gifts.finish();

		home.findViewById(R.string.product_identification).performClick();
		Activity details = AppRun.follow(home, 5000);
		assertTrue(details instanceof IntegralDetailsActivity);
		final ViewGroup rows = (ViewGroup) details.findViewById(R.string.no_integral);
		AppRun.waitFor(() -> rows.getChildCount() == 2, 10000);
		// newest first: 100 spent (balance 400), then the 500 earned
		assertEquals(Arrays.asList("\u2014", "100", "400"), AppRun.texts(rows.getChildAt(0)).subList(1, 4));
		assertEquals(Arrays.asList("500", "\u2014", "500"), AppRun.texts(rows.getChildAt(1)).subList(1, 4));
	}

	/** Games from the points tab: the list, a game's rounds by state with countdowns, a round's ranking, "enter". */
	@Test
	public void gamesRoundsRankingAndEnter() throws Exception {
		Activity home = AppRun.home();
		AppRun.login();
		pointsTab(home).findViewById(R.string.the_balance).performClick();
		Activity games = AppRun.follow(home, 5000);
		assertTrue(games instanceof GameIntegralListActivity);
		final ListView gameList = (ListView) games.findViewById(com.mx.mellevex.R.id.list_view);
		AppRun.waitFor(() -> AppRun.texts(gameList).containsAll(Arrays.asList("Maple Jump", "Maple Memory")), 10000);
		row(gameList, "Maple Jump").findViewById(R.string.application_is_downloading).performClick();

		final Activity rounds = AppRun.follow(games, 5000);
		assertTrue(rounds instanceof GameRoundListActivity);
		final ListView roundList = (ListView) rounds.findViewById(com.mx.mellevex.R.id.list_view);
		AppRun.waitFor(() -> AppRun.texts(roundList).containsAll(Arrays.asList("Round 1", "Round 2", "Round 3")), 10000);
		// "in progress": round 2, ending in 46 hours, counts down by the second
		rounds.findViewById(com.mx.mellevex.R.id.the_hasin_lay).performClick();
		AppRun.waitFor(() -> AppRun.texts(roundList).contains("Round 2") && !AppRun.texts(roundList).contains("Round 1"), 10000);
		final TextView days = (TextView) row(roundList, "Round 2").findViewById(R.string.guess_you_like2);
		final TextView seconds = (TextView) row(roundList, "Round 2").findViewById(R.string.total_integral);
		assertEquals("1", days.getText().toString());
		final String before = seconds.getText().toString();
		AppRun.waitFor(() -> !seconds.getText().toString().equals(before), 5000);
		// "ended": round 1 and its ranking
		rounds.findViewById(com.mx.mellevex.R.id.the_has_announced_lay).performClick();
		AppRun.waitFor(() -> AppRun.texts(roundList).contains("Round 1") && !AppRun.texts(roundList).contains("Round 2"), 10000);
		row(roundList, "Round 1").findViewById(R.string.the_message_box).performClick();
		Activity ranking = AppRun.follow(rounds, 5000);
		assertTrue(ranking instanceof GameRankingListActivity);
		final ListView rankList = (ListView) ranking.findViewById(com.mx.mellevex.R.id.list_view);
		AppRun.waitFor(() -> rankList.getChildCount() > 4, 10000);
		assertEquals(Arrays.asList("139****0001", "1280", "100"), AppRun.texts(rankList.getChildAt(0)));
		assertEquals(Arrays.asList("139****0004", "410"), AppRun.texts(rankList.getChildAt(3)));

		// "all": "enter" on round 2 opens the game's page from the server
		rounds.findViewById(com.mx.mellevex.R.id.the_whole_lay).performClick();
		AppRun.waitFor(() -> AppRun.texts(roundList).contains("Round 3"), 10000);
		row(roundList, "Round 2").findViewById(R.string.application_is_downloading).performClick();
		Activity page = AppRun.follow(rounds, 5000);
		assertTrue(page instanceof HtmlGraphicDetailsActivity);
		String url = shadowOf((WebView) page.findViewById(R.string.my_shipping_address)).getLastLoadedUrl();
		assertTrue(get(url).contains("<h2>Maple Jump</h2><p>Round 2</p>"));
	}

	/** Shake from the "more" button: the server's win shows in the popup, then the prize records, then the prize's address. */
	@Test
	public void shakeWinsThenRecordsTakeTheAddress() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		prizeRates(s, 100, 0);
		Activity home = AppRun.launch();
		AppRun.login();
		addAddress();
		Activity shake = shakeScreen(home);
		shakePhone();
		View result = resultPopup();
		assertEquals(View.VISIBLE, result.findViewById(R.id.winning_layout).getVisibility());
		assertEquals("Maple Tea Cup", ((TextView) result.findViewById(R.id.online_payment)).getText().toString());

		result.findViewById(R.id.btn_ikow).performClick();
		ActivityController<ShakeRecordListActivity> back = Robolectric.buildActivity(ShakeRecordListActivity.class,
				shadowOf(shake).getNextStartedActivity()).setup();
		Activity records = back.get();
		final ListView list = (ListView) records.findViewById(com.mx.mellevex.R.id.list_view);
		AppRun.waitFor(() -> AppRun.texts(list).contains("Maple Tea Cup"), 10000);
		row(list, "Maple Tea Cup").findViewById(R.string.the_check_address).performClick();

		final Activity address = AppRun.follow(records, 5000);
		assertTrue(address instanceof MyPBCheckOrderActivity);
		final TextView where = (TextView) address.findViewById(R.string.tumblr);
		AppRun.waitFor(() -> "3 Maple Road".equals(where.getText().toString()), 10000);
		address.findViewById(com.mx.mellevex.R.id.submit_address).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		AppRun.waitFor(address::isFinishing, 10000);
		// back on the records, the prize now offers "view address"
		back.pause().stop().restart().resume();
		AppRun.waitFor(() -> list.getChildCount() > 1 && row(list, "Maple Tea Cup").findViewById(R.string.gold2).isShown(), 10000);
		row(list, "Maple Tea Cup").findViewById(R.string.gold2).performClick();
		assertEquals("Li Lei\n13800000000\n3 Maple Road",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	/** Sets the server's odds of the two shake prizes, in percent. */
	static void prizeRates(ShopServer s, int first, int second) {
		JsonArray prizes = OneBuy.data(s).getAsJsonObject("shake").getAsJsonArray("prizes");
		prizes.get(0).getAsJsonObject().addProperty("rate", first);
		prizes.get(1).getAsJsonObject().addProperty("rate", second);
	}

	/** The phone has an accelerometer; the "more" button's shake entry opens the shake screen. */
	static Activity shakeScreen(Activity home) throws Exception {
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		home.findViewById(R.string.please_name).performClick();
		final PopupWindow more = latestPopup();
		more.getContentView().findViewById(R.id.more_shake).performClick();
		Activity shake = AppRun.follow(home, 5000);
		assertTrue(shake instanceof ShakeActivity);
		return shake;
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Shakes the phone: three accelerometer readings 100 ms apart, swinging 40 m/s\u00b2 each way. */
	static void shakePhone() throws Exception {
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float x : new float[] {0, 40, -40}) {
			shadowOf(sensors()).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, x, 9.8f}).build());
			Thread.sleep(100);
		}
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the shake result popup and returns its content. */
	static View resultPopup() throws Exception {
		AppRun.waitFor(() -> latestPopup() != null && latestPopup().isShowing()
				&& latestPopup().getContentView().findViewById(R.id.shake_winning_log) != null, 10000);
		return latestPopup().getContentView();
	}

	/** The list row showing that text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not shown");
	}

	/** Brings up the points tab of the home screen (tab 3), as a tap on it does. */
	static Activity pointsTab(Activity home) throws Exception {
		home.findViewById(R.string.please_enter).performClick();
		AppRun.waitFor(() -> home.findViewById(R.string.spending) != null, 5000);
		return home;
	}

	/** Scrolls the points goods to the row of that goods and taps its "redeem". */
	static void redeem(ListView list, String name) throws Exception {
		int at = list.getHeaderViewsCount();
		while (!name.equals(Database.GOODS_INTEGRAL_LIST.get(at - list.getHeaderViewsCount()).get("name"))) {
			at++;
		}
		list.setSelection(at);
		final int position = at;
		AppRun.waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition(), 5000);
		row(list, name).findViewById(R.string.sure_to_submit).performClick();
	}

	/** Scrolls the list to its end and lets it come to rest there. */
	static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		AppRun.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Gives the logged-in user a delivery address in the server's address book (the address book is another job). */
	static void addAddress() throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("token", Database.USER_MAP.get("token"));
		p.addProperty("receiver", "Li Lei");
		p.addProperty("phone", AppRun.PHONE);
		p.addProperty("address", "3 Maple Road");
		p.addProperty("isdefault", "1");
		JsonObject req = new JsonObject();
		req.addProperty("request", "UAA");
		req.add("param", p);
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("shop.server") + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(req.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(get(c).contains("1000"));
	}

	/** What the server answers to a GET of that address. */
	static String get(String url) throws Exception {
		return get(new URL(url).openConnection());
	}

	static String get(URLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
