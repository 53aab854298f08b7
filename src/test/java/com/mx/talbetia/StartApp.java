package com.mx.talbetia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.weltatix.R;

/** The start: WelcomeActivity to HomeActivity's home tab showing the server's goods; prints its texts and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void startsToHomeWithGoods() throws Exception {
		AppRun.server();
		final Activity home = AppRun.launch();
		assertTrue(home instanceof HomeActivity);
		AppRun.waitFor(() -> Database.GOODS_LIST != null && Database.GOODS_LIST.size() > 0
				&& AppRun.texts(home.getWindow().getDecorView()).contains(Database.GOODS_LIST.get(0).get("name")), 20000);
		// the start-up ad counts down and closes by itself
		final View ad = home.findViewById(R.string.cannot_be_empty);
		AppRun.waitFor(() -> ad.getVisibility() != View.VISIBLE, 20000);
		View root = home.getWindow().getDecorView();
		List<String> texts = AppRun.texts(root);
		System.out.println("Home screen shows: " + texts);
		System.out.println("Screenshot: " + AppRun.screenshot(home, "start-home"));
	}
}
