package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.ui.activity.ShakeActivity;
import com.mx.weltatix.R;

import shopserver.OneBuy;
import shopserver.ShopServer;

/** The rules of the points, games and shake jobs: too few points, no shakes left, a game page the server names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PointsRulesTest {

	/** 550 points asked of a user with 500: the server refuses, the app says so and stays on the checkout. */
	@Test
	public void tooFewPointsToRedeem() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		Activity home = AppRun.launch();
		AppRun.login();
		PointsJobsTest.addAddress();
		final ListView list = (ListView) PointsJobsTest.pointsTab(home).findViewById(com.mx.mellevex.R.id.list_view);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() == 12, 10000);
		PointsJobsTest.redeem(list, "Points Towel");
		final Activity check = AppRun.follow(home, 5000);
		final TextView cost = (TextView) check.findViewById(R.id.cost_total_integral);
		AppRun.waitFor(() -> "550".equals(cost.getText().toString()), 10000);
		final int toasts = ShadowToast.shownToastCount();
		check.findViewById(R.id.submit_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
		assertFalse(check.isFinishing());
		assertEquals(500, s.users.get(AppRun.PHONE).points);
	}

	/** Three shakes a day: with no prize to win, three "no win" results that close by themselves, then "no chances". */
	@Test
	public void noShakesLeftAfterThree() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		PointsJobsTest.prizeRates(s, 0, 0);
		Activity home = AppRun.launch();
		AppRun.login();
		PointsJobsTest.shakeScreen(home);
		for (int i = 0; i < 3; i++) {
			PointsJobsTest.shakePhone();
			View result = PointsJobsTest.resultPopup();
			assertEquals(R.drawable.no_winning_log, shadowOf(result.findViewById(R.id.shake_winning_log).getBackground()).getCreatedFromResId());
			AppRun.waitFor(() -> !PointsJobsTest.latestPopup().isShowing(), 5000);
		}
		PointsJobsTest.shakePhone();
		View result = PointsJobsTest.resultPopup();
		assertEquals(R.drawable.nochance_log, shadowOf(result.findViewById(R.id.shake_winning_log).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, result.findViewById(R.id.winning_layout).getVisibility());
	}

	/** Leaving within the second after a shake: the closed screen's wait is dropped, so it listens for no more shakes. */
	@Test
	public void leavingRightAfterAShakeStopsListening() throws Exception {
		AppRun.launch();
		shadowOf(PointsJobsTest.sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<ShakeActivity> shake = Robolectric.buildActivity(ShakeActivity.class).setup();
		PointsJobsTest.shakePhone();
		shake.get().findViewById(R.string.laiwang_client_inavailable).performClick();
		shake.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(shadowOf(PointsJobsTest.sensors()).getListeners().isEmpty());
	}

	/** When the server names a game page (code 1003), the games screen shows that page instead of the list. */
	@Test
	public void gamesShowThePageTheServerNames() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		OneBuy.data(s).addProperty("gamepage", "{base}/game/12.html");
		Activity home = AppRun.launch();
		AppRun.login();
		PointsJobsTest.pointsTab(home).findViewById(R.string.the_balance).performClick();
		Activity games = AppRun.follow(home, 5000);
		final WebView page = (WebView) games.findViewById(R.string.my_shipping_address);
		AppRun.waitFor(() -> page.getVisibility() == View.VISIBLE, 10000);
		String url = shadowOf(page).getLastLoadedUrl();
		assertNotNull(url);
		assertTrue(PointsJobsTest.get(url).contains("<p>Round 2</p>"));
		assertEquals(View.GONE, games.findViewById(com.mx.mellevex.R.id.refresh_view).getVisibility());
	}
}
