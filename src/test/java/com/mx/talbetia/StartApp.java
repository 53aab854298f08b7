package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;
import com.mx.weltatix.R;

/** The start: WelcomeActivity to HomeActivity's home tab showing the server's goods; prints its texts and a screenshot. Then a returning user's start. */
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

	/** A returning user's start: the splash shows the start-up ad picture cached by the first start. */
	@Test
	public void secondStartShowsCachedAdPicture() throws Exception {
		AppRun.server();
		AppRun.launch();
		AppRun.waitFor(() -> new File(PreferenceHelper.getMyPreference().getSetting().getString("picfilePath", "")).length() > 0, 20000);
		File ad = new File(PreferenceHelper.getMyPreference().getSetting().getString("picfilePath", ""));
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Drawable splash = welcome.findViewById(com.mx.mellevex.R.id.welcome_layout).getBackground();
		assertEquals(ImageIO.read(ad).getRGB(0, 0), ((BitmapDrawable) splash).getBitmap().getPixel(0, 0));
		assertTrue(AppRun.follow(welcome, 15000) instanceof HomeActivity);
	}
}
