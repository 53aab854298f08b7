package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The account screens' refusals: what they check before asking the server, and what the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void logInRefusesEmptyFieldsAWrongPasswordAndAnUnknownPhone() throws Exception {
		AppRun.server().shop.add("ads", new JsonArray());
		Activity login = AccountJobsTest.open(AccountJobsTest.start(), R.string.cannot_be_empty2);
		refused(login, R.id.home_bottom_lay, () -> AppRun.logIn(login, "", AppRun.PASSWORD));
		refused(login, R.id.the_more_goods, () -> AppRun.logIn(login, AppRun.PHONE, ""));
		refused(login, R.id.goods_state, () -> AppRun.logIn(login, AppRun.PHONE, "wrong1"));
		refused(login, R.id.goods_state, () -> AppRun.logIn(login, "13977778888", AppRun.PASSWORD));
		// the right phone and password with a wrong picture code: refused before the server is asked
		((EditText) login.findViewById(R.string.settlement)).setText(AppRun.PHONE);
		((EditText) login.findViewById(R.string.goto_recharge2)).setText("0000");
		login.findViewById(R.string.the_sun).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Database.USER_MAP);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerRefusesMismatchedPasswordsAndAWrongSmsCode() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		Activity register = AccountJobsTest.registerScreen(AccountJobsTest.start());
		((EditText) register.findViewById(R.string.settlement)).setText(AccountJobsTest.NEW_PHONE);
		register.findViewById(R.string.event_goods).performClick();
		AppRun.waitFor(() -> s.smsCodes.containsKey(AccountJobsTest.NEW_PHONE + "/1"), 5000);
		((EditText) register.findViewById(R.string.instant_recharge)).setText("abc123");
		((EditText) register.findViewById(com.mx.mellevex.R.id.affirm_password)).setText("abc124");
		refused(register, R.id.progress_bar, () -> register.findViewById(R.string.ten_yuan).performClick());
		AccountJobsTest.fillPasswords(register);
		((EditText) register.findViewById(R.string.look_full_text)).setText(wrong(s.smsCodes.get(AccountJobsTest.NEW_PHONE + "/1")));
		refused(register, R.id.integral_goods_listview, () -> register.findViewById(R.string.ten_yuan).performClick());
		assertFalse(s.users.containsKey(AccountJobsTest.NEW_PHONE));
		assertNull(Database.USER_MAP);
	}

	@Test
	public void passwordChangesRefuseAWrongSmsCodeOrOldPassword() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		ActivityController<HomeActivity> home = AccountJobsTest.start();
		Activity login = AccountJobsTest.open(home, R.string.cannot_be_empty2);
		AppRun.waitFor(() -> login.findViewById(R.string.decoration_upgrade).getVisibility() == View.VISIBLE, 5000);
		login.findViewById(R.string.decoration_upgrade).performClick();
		Activity reset = AppRun.follow(login, 5000);
		((EditText) reset.findViewById(R.string.settlement)).setText(AppRun.PHONE);
		reset.findViewById(R.string.event_goods).performClick();
		AppRun.waitFor(() -> s.smsCodes.containsKey(AppRun.PHONE + "/4"), 5000);
		((EditText) reset.findViewById(R.string.look_full_text)).setText(wrong(s.smsCodes.get(AppRun.PHONE + "/4")));
		newPassword(reset);
		refused(reset, R.id.integral_goods_listview, () -> reset.findViewById(R.string.event_hasbeen_loaded).performClick());

		AppRun.logIn(login, AppRun.PHONE, AppRun.PASSWORD);
		AppRun.waitFor(login::isFinishing, 10000);
		AccountJobsTest.back(home);
		Activity change = AccountJobsTest.open(AccountJobsTest.accountMenu(home), R.string.records_warranty2, home);
		((EditText) change.findViewById(R.string.home_discount_text)).setText("wrong1");
		newPassword(change);
		int toasts = ShadowToast.shownToastCount();
		change.findViewById(R.string.event_hasbeen_loaded).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
		assertEquals(change.getString(R.id.integral_goods_listview), ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals(ShopServer.md5(AppRun.PASSWORD), s.users.get(AppRun.PHONE).pwd);
	}

	static void newPassword(Activity screen) {
		((EditText) screen.findViewById(R.string.integral_sum)).setText("654321");
		((EditText) screen.findViewById(R.string.tourists)).setText("654321");
	}

	/** A code other than the one the server made. */
	static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	@Test
	public void withoutRememberTheNextStartDoesNotLogIn() throws Exception {
		AppRun.server().shop.add("ads", new JsonArray());
		Activity login = AccountJobsTest.open(AccountJobsTest.start(), R.string.cannot_be_empty2);
		((CheckBox) login.findViewById(R.string.play_introduction)).setChecked(false);
		AppRun.logIn(login, AppRun.PHONE, AppRun.PASSWORD);
		AppRun.waitFor(login::isFinishing, 10000);

		Database.USER_MAP = null;
		AppRun.launch();
		long end = System.currentTimeMillis() + 1000;
		AppRun.waitFor(() -> System.currentTimeMillis() > end, 5000);
		assertNull(Database.USER_MAP);
	}

	/** The click shows the screen's own message, and nobody is logged in. */
	static void refused(Activity screen, int message, Runnable click) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		click.run();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
		assertNull(Database.USER_MAP);
	}
}
