package com.mx.talbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.mx.talbetia.lord.constant.Code;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;
import com.mx.weltatix.R;
import com.google.gson.JsonArray;

import shopserver.ShopServer;

/** Runs the app as its host would: the server stand-in on this machine, then the app's screens from its start. */
public class AppRun {

	/** The running server is kept where every Robolectric sandbox of this JVM sees it. */
	private static final String RUNNING = "shop.server.running";

	/** A fresh server stand-in, always on the one port that shop.server names (HttpURL reads it once). */
	public static ShopServer server() throws Exception {
		stopServer();
		ShopServer s = new ShopServer();
		String at = System.getProperty("shop.server");
		int port = s.start(at == null ? 0 : URI.create(at).getPort());
		System.setProperty("shop.server", "http://127.0.0.1:" + port);
		System.getProperties().put(RUNNING, (AutoCloseable) s::stop);
		Database.USER_MAP = null;
		return s;
	}

	public static void stopServer() throws Exception {
		AutoCloseable running = (AutoCloseable) System.getProperties().remove(RUNNING);
		if (running != null) {
			running.close();
		}
	}

	/** The seeded user of the server stand-in's data. */
	public static final String PHONE = "13800000000", PASSWORD = "123456";

	/** A fresh server with no start-up ad, and the app launched to its home screen. */
	public static Activity home() throws Exception {
		server().shop.add("ads", new JsonArray());
		return launch();
	}

	/** Logs the seeded user in through the login screen. */
	public static void login() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, PHONE, PASSWORD);
		waitFor(() -> Database.USER_MAP != null, 10000);
	}

	/** Types the phone, the password and the code the picture shows on the login screen, and logs in. */
	public static void logIn(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.string.settlement)).setText(phone);
		((EditText) login.findViewById(R.string.instant_recharge)).setText(password);
		((EditText) login.findViewById(R.string.goto_recharge2)).setText(Code.getInstance().getCode());
		login.findViewById(R.string.the_sun).performClick();
	}

	/** Launches the manifest's launcher and follows it to the screen it opens next. */
	public static Activity launch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return follow(welcome, 15000);
	}

	/** Waits for the activity to start another one, and brings that one up. */
	public static Activity follow(Activity from, long ms) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		return open(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs the main looper, letting the app's threads and tasks work, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + ms + " ms");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** The texts the screen shows. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File f = new File("target", name + ".png").getAbsoluteFile();
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
