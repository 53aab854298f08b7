package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.HtmlActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.TypeActivity;
import com.mx.weltatix.R;

import shopserver.ShopServer;

/** The browsing jobs, each from the app's start through its own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsingJobsTest {

	@Test
	public void homePageShowsStripsFeedAndBadge() throws Exception {
		Activity home = AppRun.home();
		View root = home.getWindow().getDecorView();
		ListView feed = loaded(home, R.string.re_acquisition);
		AppRun.waitFor(() -> AppRun.texts(root).contains("You may like"), 20000);
		// the today / hot / guess strips, the store's event banner and the unread-message badge
		shows(home, "Today", "Hot this week", "Maple Smartphone X");
		assertTrue(root.findViewById(R.string.account_already_exists).isShown());
		assertEquals(R.drawable.home_xx_sel, drawable(home.findViewById(R.string.order_details)));
		// the feed pages as the user scrolls to its end
		assertEquals(10, Database.GOODS_LIST.size());
		scrollToEnd(feed);
		assertEquals(20, Database.GOODS_LIST.size());
		// a scroll down the long feed brings "return to top", which takes it back to its first page
		View top = root.findViewById(R.string.re_acquisition3);
		scroll(feed, 8, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertTrue(top.isShown());
		top.performClick();
		assertEquals(10, Database.GOODS_LIST.size());
		layout(feed);
		assertEquals(0, feed.getFirstVisiblePosition());
		// a goods tap opens its detail
		tapText(feed, "Maple Desk Lamp");
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("112", detail.getStringExtra("id"));
	}

	/** The server's skin zip, fetched and unpacked at the first start: its button picture shows on the next screen. */
	@Test
	public void skinPicturesShowFromTheFirstStart() throws Exception {
		AppRun.home();
		File served = new File("stubs/server/skin/style/gg_an_2.png");
		AppRun.waitFor(() -> new File(PreferenceHelper.getMyPreference().getSetting().getString("filePath", ""), "gg_an_2.png").length() == served.length(), 20000);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Bitmap button = ((BitmapDrawable) login.findViewById(R.string.the_sun).getBackground()).getBitmap();
		assertEquals(ImageIO.read(served).getRGB(0, 0), button.getPixel(0, 0));
	}

	@Test
	public void brandVideoPlaysInlineAndFullScreen() throws Exception {
		AppRun.server().shop.add("ads", new JsonArray());
		String video = System.getProperty("shop.server") + "/files/brand.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Activity home = AppRun.launch();
		View player = home.findViewById(R.string.order_submitted_successfully), play = home.findViewById(R.string.not_enough_integral);
		AppRun.waitFor(() -> player.isShown() && play.isShown(), 20000);
		// off Wi-Fi the app asks first; the dialog's second button plays it in the header
		play.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		View cover = player.findViewById(R.id.video_cover);
		AppRun.waitFor(() -> cover.getVisibility() == View.GONE, 5000);
		assertFalse(play.isShown());
		// full screen: the same video in the landscape player, which its close button shuts
		player.findViewById(R.id.video_expand).performClick();
		Intent full = shadowOf(home).getNextStartedActivity();
		assertEquals(video, full.getStringExtra("video_url"));
		Activity page = AppRun.open(full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		View fullCover = page.findViewById(R.id.video_cover);
		AppRun.waitFor(() -> fullCover.getVisibility() == View.GONE, 5000);
		page.findViewById(R.id.video_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void categoriesFromTheSlidingMenu() throws Exception {
		Activity home = AppRun.home();
		View categories = home.findViewById(R.string.payment_failure);
		AppRun.waitFor(() -> categories.isShown(), 20000);
		categories.performClick();
		ListView menu = loaded(home, R.string.recomm_prefecture_video_erro);
		// a category with children opens its tree; a third-level row its goods
		tapText(menu, "Phones");
		Activity type = AppRun.follow(home, 1000);
		assertTrue(type instanceof TypeActivity);
		ListView right = loaded(type, com.mx.mellevex.R.id.right_listview);
		shows(type, "Smartphones", "Accessories", "Android", "Feature phones");
		tapText(right, "Android");
		Activity android = AppRun.follow(type, 1000);
		loaded(android, R.string.installation_failed);
		shows(android, "Android", "Maple Smartphone X", "Maple Smartphone Lite");
		// a leaf opens its goods straight from the menu, paged as the user scrolls
		categories.performClick();
		layout(menu);
		tapText(menu, "Points mall");
		Intent leaf = shadowOf(home).getNextStartedActivity();
		assertEquals(0, leaf.getIntExtra("from", -1));
		assertEquals("4", leaf.getStringExtra("cid"));
		ListView points = loaded(AppRun.open(leaf), R.string.installation_failed);
		assertEquals(10, Database.TYPE_GOODS_LIST.size());
		scrollToEnd(points);
		assertEquals(12, Database.TYPE_GOODS_LIST.size());
	}

	@Test
	public void recommendationListsFromTheStripArrows() throws Exception {
		Activity home = AppRun.home();
		AppRun.waitFor(() -> AppRun.texts(home.getWindow().getDecorView()).contains("You may like"), 20000);
		// "today": its whole list, paged as the user scrolls
		home.findViewById(R.string.cancel_failure).performClick();
		Intent today = shadowOf(home).getNextStartedActivity();
		assertEquals("1", today.getStringExtra("attr"));
		ListView goods = loaded(AppRun.open(today), R.string.installation_failed);
		assertEquals(10, Database.ATTR_LIST.size());
		scrollToEnd(goods);
		assertEquals(14, Database.ATTR_LIST.size());
		// "hot this week" lists only its own goods; "guess you like" asks for its own
		home.findViewById(R.string.please_fill_phone).performClick();
		Activity hot = AppRun.follow(home, 1000);
		loaded(hot, R.string.installation_failed);
		shows(hot, "Maple Tea Cup");
		assertFalse(names(Database.ATTR_LIST).contains("Maple Phone Case"));
		home.findViewById(R.string.automatic_login).performClick();
		assertEquals("3", shadowOf(home).getNextStartedActivity().getStringExtra("attr"));
	}

	/** The "more new arrivals" page, opened from the home screen. */
	static Activity newArrivals(Activity home) throws Exception {
		View more = home.findViewById(R.string.toast_reminder_colourful14);
		AppRun.waitFor(() -> more.isShown(), 20000);
		more.performClick();
		return AppRun.follow(home, 1000);
	}

	@Test
	public void moreNewArrivalsInThreeTabs() throws Exception {
		Activity home = AppRun.home();
		Activity page = newArrivals(home);
		// all: the shop's newest goods
		ListView list = loaded(page, com.mx.mellevex.R.id.list_view);
		shows(page, "Maple Tea Cup", "Maple Rice Cooker");
		assertTrue(names(Database.AROUND_STORE_GOODS_LIST).contains("Maple Phone Case"));
		// discount: only goods with a discount price
		page.findViewById(com.mx.mellevex.R.id.the_hasin_lay).performClick();
		AppRun.waitFor(() -> Database.GOODS_OLD_LIST != null, 10000);
		assertFalse(names(Database.GOODS_OLD_LIST).contains("Maple Phone Case"));
		// points: the points goods
		page.findViewById(com.mx.mellevex.R.id.the_has_announced_lay).performClick();
		AppRun.waitFor(() -> {
			layout(list);
			return AppRun.texts(list).contains("Points Umbrella");
		}, 10000);
	}

	@Test
	public void searchFindsGoodsByNameAndKeepsTheWord() throws Exception {
		Activity home = AppRun.home();
		View search = home.findViewById(R.string.address_cannot_empty);
		AppRun.waitFor(() -> search.isShown(), 20000);
		search.performClick();
		Activity page = AppRun.follow(home, 1000);
		((EditText) page.findViewById(R.id.search_word)).setText("lamp");
		page.findViewById(R.id.search_go).performClick();
		Activity found = AppRun.follow(page, 1000);
		loaded(found, R.string.installation_failed);
		assertEquals(2, Database.SEARCH_LIST.size());
		shows(found, "Maple Desk Lamp", "Maple Floor Lamp");
		// the next search shows the word in its history, and a tap searches it again
		search.performClick();
		Activity again = AppRun.follow(home, 1000);
		ListView history = (ListView) again.findViewById(R.id.search_history);
		layout(history);
		tapText(history, "lamp");
		assertEquals("lamp", shadowOf(again).getNextStartedActivity().getStringExtra("wd"));
	}

	@Test
	public void scanReadsTheQrCodeAndShowsItsWarrantyCard() throws Exception {
		Activity home = AppRun.home();
		View scan = home.findViewById(R.string.modify_the_address);
		AppRun.waitFor(() -> scan.isShown(), 20000);
		scan.performClick();
		Activity scanner = AppRun.follow(home, 1000);
		scanner.findViewById(R.id.scan_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
		shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture("SN20160001"))));
		Activity card = AppRun.follow(scanner, 1000);
		loaded(card, com.mx.mellevex.R.id.result_bxk_listview);
		shows(card, "Maple Rice Cooker", "SN20160001");
		assertFalse(AppRun.texts(card.getWindow().getDecorView()).contains("Maple Radio"));
	}

	@Test
	public void eventsListAndAnEventWithItsGoods() throws Exception {
		// the shop runs two modules, so the home event banner opens the list of events
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		s.shop.getAsJsonObject("version").addProperty("app_module", "1,2");
		Activity home = AppRun.launch();
		View banner = home.findViewById(R.string.account_already_exists);
		AppRun.waitFor(() -> banner.isShown(), 20000);
		banner.performClick();
		Activity events = AppRun.follow(home, 1000);
		ListView list = loaded(events, R.string.the_order_details);
		assertEquals(10, Database.EVENT_LIST.size());
		scrollToEnd(list);
		assertEquals(12, Database.EVENT_LIST.size());
		// an event's page: its text and its goods, each opening its detail
		list.setSelection(0);
		layout(list);
		tapText(list, "Maple event 11");
		Activity event = AppRun.follow(events, 1000);
		ListView goods = loaded(event, R.string.toast_reminder_colourful2);
		shows(event, "Maple event 11", "2016-11-01", "Maple Desk Lamp", "Maple Rice Cooker");
		tapText(goods, "Maple Desk Lamp");
		assertEquals("112", shadowOf(event).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void brandStoryShowsTheShopsTexts() throws Exception {
		// a shop without a video shows its brand picture in the header, which opens the brand story
		ShopServer s = AppRun.server();
		s.shop.add("ads", new JsonArray());
		s.shop.getAsJsonObject("store").addProperty("video", "");
		Activity home = AppRun.launch();
		View header = home.findViewById(R.string.price_zero_submitted_invalid2);
		AppRun.waitFor(() -> header.isShown() && Database.SERVICE_MAP != null, 20000);
		header.performClick();
		Activity brand = AppRun.follow(home, 1000);
		shows(brand, "Maple", "Maple has sold good things for the home since 1998.", "1998-05-01");
	}

	@Test
	public void customerServiceCallsOrShowsTheMap() throws Exception {
		Activity home = AppRun.home();
		View service = home.findViewById(R.string.no_message);
		AppRun.waitFor(() -> service.isShown() && Database.SERVICE_MAP != null, 20000);
		// "call" hands the dialler the shop's number
		service.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.string.the_total_required)).getText().toString().contains("400-000-0000"));
		dialog.findViewById(R.string.dialog_message2).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
		assertFalse(dialog.isShowing());
		// "map": with no map app here, the web map of the shop's address
		service.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.string.each_number).performClick();
		Activity map = AppRun.follow(home, 1000);
		assertTrue(map instanceof HtmlActivity);
		WebView web = (WebView) map.findViewById(R.string.my_shipping_address);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("q=" + Uri.encode("1 Maple Road, Beijing") + "&"));
	}

	@Test
	public void nearbyStoresListSearchAndLocation() throws Exception {
		// the phone stands by the North Square store
		at(116.448, 39.936);
		Activity home = AppRun.home();
		View tab = home.findViewById(R.string.enter_goods);
		AppRun.waitFor(() -> tab.isShown(), 20000);
		tab.performClick();
		// nearest the shop first, paged as the user scrolls
		ListView stores = loaded(home, R.string.click_link_install);
		assertEquals("Maple Downtown", Database.AROUND_STORE_LIST.get(0).get("app_name"));
		assertEquals(10, Database.AROUND_STORE_LIST.size());
		scrollToEnd(stores);
		assertEquals(12, Database.AROUND_STORE_LIST.size());
		// search by name: the bar slides in, the search slides it out and lists what matches
		stores.setSelection(0);
		layout(stores);
		home.findViewById(com.mx.mellevex.R.id.search_title).performClick();
		View bar = home.findViewById(R.string.scan_qrcode_or_barcode);
		AppRun.waitFor(() -> bar.isShown(), 5000);
		((EditText) home.findViewById(R.string.dont_have_order)).setText("riverside");
		View title = home.findViewById(R.string.future_generations);
		reload(stores, () -> {
			home.findViewById(R.string.my_order).performClick();
			for (int frame = 0; frame < 100 && !title.getAnimation().hasEnded(); frame++) {
				ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			}
		});
		assertEquals(1, Database.AROUND_STORE_LIST.size());
		assertTrue(AppRun.texts(stores).contains("Maple Riverside"));
		// paging on from the search's end keeps to the search
		scrollToEnd(stores);
		assertEquals(1, Database.AROUND_STORE_LIST.size());
		// the location filter: all stores again, nearest the phone first
		reload(stores, () -> home.findViewById(com.mx.mellevex.R.id.left_single_location).performClick());
		assertEquals("Maple North Square", Database.AROUND_STORE_LIST.get(0).get("app_name"));
		assertTrue(AppRun.texts(stores).contains("Maple North Square"));
	}

	@Test
	public void storePageShowsItsGoodsCallAndMap() throws Exception {
		Activity home = AppRun.home();
		View tab = home.findViewById(R.string.enter_goods);
		AppRun.waitFor(() -> tab.isShown(), 20000);
		tab.performClick();
		tapText(loaded(home, R.string.click_link_install), "Maple Downtown");
		Activity store = AppRun.follow(home, 1000);
		loaded(store, R.string.share_failed);
		shows(store, "Maple Downtown", "10 Maple Road, district 1", "Maple Floor Lamp", "Maple Kettle");
		// the phone calls the store; the address opens the map
		store.findViewById(R.string.action_settings).performClick();
		Intent call = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-60000001", call.getDataString());
		store.findViewById(R.string.app_name).performClick();
		Intent map = shadowOf(store).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("addressUrl").contains(Uri.encode("10 Maple Road, district 1")));
		// with a map app on the phone, that app shows the address
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(store.getPackageManager()).installPackage(baidu);
		store.findViewById(R.string.app_name).performClick();
		assertEquals("com.baidu.BaiduMap", shadowOf(store).getNextStartedActivity().getPackage());
	}

	/** The list with that id once the screen has shown its first rows, laid out. */
	static ListView loaded(Activity a, int id) throws Exception {
		AppRun.waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null, 10000);
		ListView list = (ListView) a.findViewById(id);
		layout(list);
		return list;
	}

	/** Scrolls the list to its end, as a fling to the end would, and waits for the page it asks for. */
	static void scrollToEnd(ListView list) throws InterruptedException {
		View loading = list.findViewById(R.string.latest_announcement);
		scroll(list, list.getCount() - 1, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle(() -> loading.getVisibility() == View.GONE);
		layout(list);
	}

	/** Brings row `at` into view and tells the list's scroll listener the scroll's state. */
	static void scroll(ListView list, int at, int state) {
		list.setSelection(at);
		layout(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, state);
	}

	/** Does what makes the list load again, and waits until the list has been told of its new rows. */
	static void reload(ListView list, Runnable action) throws InterruptedException {
		boolean[] told = {false};
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		};
		list.getAdapter().registerDataSetObserver(observer);
		action.run();
		settle(() -> told[0]);
		list.getAdapter().unregisterDataSetObserver(observer);
		layout(list);
	}

	/**
	 * Waits for the app's worker threads with the main looper's clock held. The list tasks change their
	 * shared list on the worker and tell the list in their callback; on a phone the server answers long
	 * after the next frame, here at once, so no frame may run in between: only due messages (the
	 * callbacks) run until the wait is over.
	 */
	static void settle(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The drawable resource the picture shows. */
	static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** Taps the shown text: the nearest view around it that takes clicks, or its list row. */
	static void tapText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("not shown: " + text + " in " + AppRun.texts(root));
		}
		while (!v.hasOnClickListeners()) {
			ViewParent p = v.getParent();
			if (p instanceof ListView) {
				ListView list = (ListView) p;
				int at = list.getPositionForView(v);
				list.performItemClick(v, at, list.getItemIdAtPosition(at));
				return;
			}
			v = (View) p;
		}
		v.performClick();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Asserts that the screen shows these texts. */
	static void shows(Activity a, String... texts) {
		List<String> shown = AppRun.texts(a.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
	}

	static List<String> names(List<? extends Map<String, ?>> goods) {
		List<String> names = new ArrayList<String>();
		for (Map<String, ?> g : goods) {
			names.add(String.valueOf(g.get("name")));
		}
		return names;
	}

	/** Gives the phone a place, as its location service would. */
	static void at(double longitude, double latitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(longitude);
		here.setLatitude(latitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A picture of a QR code holding the text, as the gallery would hand it over. */
	static File qrPicture(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				picture.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		File file = File.createTempFile("code", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
