package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The account jobs, each from the app's start through its own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void launchKeepsTheAdsLogsTheDeviceAndGoesHome() throws Exception {
		ShopServer s = AppRun.server();
		final List<JsonObject> devices = new ArrayList<JsonObject>();
		s.register("USELOG", p -> {
			devices.add(p);
			return ShopServer.code(1000);
		});
		Activity home = AppRun.launch();
		assertTrue(home instanceof HomeActivity);
		assertTrue(PreferenceHelper.getMyPreference().getSetting().getString("guang_gao", "").contains("/pic/ad1.png"));
		AppRun.waitFor(() -> devices.size() == 1, 5000);
		assertEquals("1", devices.get(0).get("uid").getAsString());
	}

	@Test
	public void upgradeDownloadsThePackageToTheInstallerOrGoesHomeLater() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.getAsJsonObject("version").addProperty("version", "2");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog dialog = upgradeDialog(null);
		dialog.findViewById(R.string.photo_picture).performClick();
		Intent[] install = new Intent[1];
		AppRun.waitFor(() -> (install[0] = shadowOf(welcome).getNextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(s.files.get("/files/update.apk").length, new File(install[0].getData().getPath()).length());
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.string.edittext_limit)).getProgress());

		// at the next start the user puts it off and goes on home
		Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		upgradeDialog(dialog).findViewById(R.string.vip).performClick();
		assertTrue(AppRun.follow(again, 5000) instanceof HomeActivity);
	}

	@Test
	public void logInIsRememberedAndLogsInAtTheNextStart() throws Exception {
		AppRun.server().shop.add("ads", new JsonArray());
		ActivityController<HomeActivity> home = start();
		Activity login = open(home, R.string.cannot_be_empty2);
		assertTrue(login instanceof LoginActivity);
		AppRun.logIn(login, AppRun.PHONE, AppRun.PASSWORD);
		AppRun.waitFor(login::isFinishing, 10000);
		back(home);
		assertEquals(AppRun.PHONE, ((TextView) home.get().findViewById(R.string.being_sent)).getText().toString());
		assertEquals(ShopServer.md5(AppRun.PASSWORD), storedPassword());

		// the next start: a new process has no session until the splash logs the remembered user in
		Database.USER_MAP = null;
		AppRun.launch();
		AppRun.waitFor(() -> Database.USER_MAP != null && !Database.USER_MAP.get("token").isEmpty(), 10000);
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserInAndClaimsTheBonus() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		ActivityController<HomeActivity> home = start();
		Activity register = registerScreen(home);
		AppRun.waitFor(() -> register.findViewById(R.string.set_up).getVisibility() == View.VISIBLE, 5000);
		((EditText) register.findViewById(R.string.settlement)).setText(NEW_PHONE);
		register.findViewById(R.string.event_goods).performClick();
		AppRun.waitFor(() -> s.smsCodes.containsKey(NEW_PHONE + "/1"), 5000);
		((EditText) register.findViewById(R.string.look_full_text)).setText(s.smsCodes.get(NEW_PHONE + "/1"));
		fillPasswords(register);
		register.findViewById(R.string.ten_yuan).performClick();
		AppRun.waitFor(register::isFinishing, 10000);
		assertEquals(ShopServer.md5("abc123"), s.users.get(NEW_PHONE).pwd);
		assertEquals(ShopServer.md5("abc123"), storedPassword());
		assertTrue(Database.USER_MAP.get("token").equals(s.users.get(NEW_PHONE).token));
		AppRun.waitFor(() -> "Y".equals(PreferenceHelper.getMyPreference().getSetting().getString("regjfnum", "")), 5000);
		assertEquals(100, s.users.get(NEW_PHONE).points);
	}

	@Test
	public void registerWithoutACodeWhenSmsIsOff() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		s.shop.addProperty("sms", false);
		Activity register = registerScreen(start());
		AppRun.waitFor(() -> register.findViewById(R.string.set_up).getVisibility() == View.GONE, 5000);
		((EditText) register.findViewById(R.string.settlement)).setText(NEW_PHONE);
		fillPasswords(register);
		register.findViewById(R.string.ten_yuan).performClick();
		AppRun.waitFor(register::isFinishing, 10000);
		assertTrue(Database.USER_MAP.get("token").equals(s.users.get(NEW_PHONE).token));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		Activity login = open(start(), R.string.cannot_be_empty2);
		View forgot = login.findViewById(R.string.decoration_upgrade);
		AppRun.waitFor(() -> forgot.getVisibility() == View.VISIBLE, 5000);
		forgot.performClick();
		Activity reset = AppRun.follow(login, 5000);
		((EditText) reset.findViewById(R.string.settlement)).setText(AppRun.PHONE);
		reset.findViewById(R.string.event_goods).performClick();
		AppRun.waitFor(() -> s.smsCodes.containsKey(AppRun.PHONE + "/4"), 5000);
		((EditText) reset.findViewById(R.string.look_full_text)).setText(s.smsCodes.get(AppRun.PHONE + "/4"));
		((EditText) reset.findViewById(R.string.integral_sum)).setText("654321");
		((EditText) reset.findViewById(R.string.tourists)).setText("654321");
		reset.findViewById(R.string.event_hasbeen_loaded).performClick();
		AppRun.waitFor(reset::isFinishing, 10000);
		AppRun.logIn(login, AppRun.PHONE, "654321");
		AppRun.waitFor(login::isFinishing, 10000);
	}

	@Test
	public void changedPasswordIsWhatTheNextStartLogsInWith() throws Exception {
		AppRun.server().shop.add("ads", new JsonArray());
		ActivityController<HomeActivity> home = loggedIn();
		Activity change = open(accountMenu(home), R.string.records_warranty2, home);
		((EditText) change.findViewById(R.string.home_discount_text)).setText(AppRun.PASSWORD);
		((EditText) change.findViewById(R.string.integral_sum)).setText("654321");
		((EditText) change.findViewById(R.string.tourists)).setText("654321");
		change.findViewById(R.string.event_hasbeen_loaded).performClick();
		AppRun.waitFor(change::isFinishing, 10000);
		assertEquals(ShopServer.md5("654321"), storedPassword());

		Database.USER_MAP = null;
		AppRun.launch();
		AppRun.waitFor(() -> Database.USER_MAP != null, 10000);
	}

	@Test
	public void logOutClearsTheSession() throws Exception {
		AppRun.server().shop.add("ads", new JsonArray());
		ActivityController<HomeActivity> home = loggedIn();
		accountMenu(home).findViewById(R.string.hide_the_record).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Database.USER_MAP);
		assertEquals(home.get().getString(R.id.affirm_new_password), ((TextView) home.get().findViewById(R.string.being_sent)).getText().toString());
		assertTrue(open(home, R.string.cannot_be_empty2) instanceof LoginActivity);
	}

	@Test
	public void newAvatarIsCroppedUploadedAndShownInThePersonalCentre() throws Exception {
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		ActivityController<HomeActivity> home = loggedIn();
		home.get().findViewById(R.string.cannot_be_empty2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity shear = opened(home);
		Intent pick = shadowOf(shear).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the user picks once the screen has its upload client (OSS request)
		AppRun.waitFor(() -> ReflectionHelpers.getField(shear, "oss") != null, 5000);
		shadowOf(shear).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(Color.RED)));
		shear.findViewById(R.id.save_btn).performClick();
		AppRun.waitFor(shear::isFinishing, 15000);

		String logo = s.users.get(AppRun.PHONE).logo;
		assertTrue(logo.endsWith("_logo.png") && s.files.containsKey(URI.create(logo).getPath()));
		assertEquals(logo, Database.USER_MAP.get("logo"));
		ImageView avatar = (ImageView) home.get().findViewById(R.string.cannot_be_empty2);
		Drawable before = avatar.getDrawable();
		back(home);
		AppRun.waitFor(() -> avatar.getDrawable() != before, 10000);
		int shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10);
		assertTrue(Color.red(shown) > 200 && Color.green(shown) < 50 && Color.blue(shown) < 50);
	}

	/** A picture the phone's gallery holds: the media store answers its path, as the gallery's pick result reads it. */
	static Uri galleryPicture(int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		row.addRow(new Object[] {file.getPath()});
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return row;
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return Uri.parse("content://media/external/images/media/1");
	}

	static final String NEW_PHONE = "13911112222";

	/** From the personal centre's avatar (logged out) to the login screen, and its "register". */
	static Activity registerScreen(ActivityController<HomeActivity> home) throws Exception {
		Activity login = open(home, R.string.cannot_be_empty2);
		login.findViewById(R.string.ten_yuan).performClick();
		return AppRun.follow(login, 5000);
	}

	static void fillPasswords(Activity register) {
		((EditText) register.findViewById(R.string.instant_recharge)).setText("abc123");
		((EditText) register.findViewById(com.mx.mellevex.R.id.affirm_password)).setText("abc123");
	}

	/** The home screen's personal centre, after the seeded user logged in from it. */
	static ActivityController<HomeActivity> loggedIn() throws Exception {
		ActivityController<HomeActivity> home = start();
		Activity login = open(home, R.string.cannot_be_empty2);
		AppRun.logIn(login, AppRun.PHONE, AppRun.PASSWORD);
		AppRun.waitFor(login::isFinishing, 10000);
		back(home);
		return home;
	}

	/** The account popup of the personal centre's header. */
	static View accountMenu(ActivityController<HomeActivity> home) {
		home.get().findViewById(R.string.edit_content_characters).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Launches the app to its home screen, keeping the home screen's controller, and opens the personal centre. */
	static ActivityController<HomeActivity> start() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null, 15000);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
		home.get().findViewById(R.string.not_received).performClick();
		AppRun.waitFor(() -> home.get().findViewById(R.string.being_sent) != null, 5000);
		return home;
	}

	/** Clicks a view of the home screen (or its popup) and brings up the screen it opens, the home screen going to the back. */
	static Activity open(ActivityController<HomeActivity> home, int id) throws Exception {
		home.get().findViewById(id).performClick();
		return opened(home);
	}

	static Activity open(View popup, int id, ActivityController<HomeActivity> home) throws Exception {
		popup.findViewById(id).performClick();
		return opened(home);
	}

	static Activity opened(ActivityController<HomeActivity> home) throws Exception {
		Activity next = AppRun.follow(home.get(), 5000);
		home.pause().stop();
		return next;
	}

	/** The user comes back to the home screen. */
	static void back(ActivityController<HomeActivity> home) {
		home.restart().start().resume();
	}

	/** The password the app keeps for the next start's login. */
	private static String storedPassword() {
		return PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
	}

	/** The upgrade dialog the splash shows (a new one, not the one before). */
	private static Dialog upgradeDialog(Dialog before) throws Exception {
		Dialog[] d = new Dialog[1];
		AppRun.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0] != before && d[0].isShowing(), 10000);
		return d[0];
	}
}
