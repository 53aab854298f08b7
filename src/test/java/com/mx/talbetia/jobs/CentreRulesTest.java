package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonArray;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The personal centre's rules: a logged-out user is sent to login, an empty question is not sent. */
@RunWith(RobolectricTestRunner.class)
public class CentreRulesTest {

	@Test
	public void loggedOutUserIsSentToLogin() throws Exception {
		Activity home = AppRun.home();
		View c = CentreJobsTest.centre(home);
		assertEquals("0", ((TextView) c.findViewById(R.string.the_day_time)).getText().toString());
		int[] gated = {R.string.cannot_be_empty2, R.string.edit_content_characters, R.string.send_success, R.string.the_video,
				R.string.single_must_least_three, R.string.shake_to_shake_record, R.string.ranking, R.string.has_ended,
				R.string.order_dialog_btn2, R.string.the_fraction, com.mx.mellevex.R.id.my_warranty_card_lay};
		for (int id : gated) {
			c.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// the message box opens, but asking a question needs login
		Activity box = CentreJobsTest.open(home, c.findViewById(R.string.must_least_five));
		box.findViewById(com.mx.mellevex.R.id.editor_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyQuestionIsNotSent() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		// a server that takes any question: only the app's own check can keep an empty one back
		s.register("UASK", p -> ShopServer.code(1000));
		Activity home = AppRun.launch();
		AppRun.login();
		Activity box = CentreJobsTest.open(home, home.findViewById(R.string.to_pay_for));
		ListView list = box.findViewById(R.string.the_pictures);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
		box.findViewById(com.mx.mellevex.R.id.editor_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_positive).performClick();
		// a message's "ask again" dialog too
		list.getAdapter().getView(0, null, list).findViewById(R.string.the_thought).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.dialog_positive).performClick();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(ask.isShowing() && again.isShowing() && ask != again);
	}
}
