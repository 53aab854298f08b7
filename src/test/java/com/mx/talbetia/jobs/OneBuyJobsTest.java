package com.mx.talbetia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonArray;
import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HtmlGraphicDetailsActivity;
import com.mx.talbetia.lord.ui.activity.ImagePagerActivity;
import com.mx.talbetia.lord.ui.activity.IndianaRecordsListActivity;
import com.mx.talbetia.lord.ui.activity.MyPBCheckOrderActivity;
import com.mx.talbetia.lord.ui.activity.PanicBuyingActivity;
import com.mx.talbetia.lord.ui.activity.PanicBuyingActivtiyOne;
import com.mx.talbetia.lord.ui.view.AutoTextView;
import com.mx.talbetia.sdk.photoselector.activity.SelectorActivity;
import com.mx.talbetia.sdk.videorecord.VideoActivity;
import com.mx.talbetia.sdk.videorecord.VideoNewActivity;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import shopserver.ShopServer;

/** The one-yuan buying jobs, each from the app's start through its own screens. */
@RunWith(RobolectricTestRunner.class)
public class OneBuyJobsTest {

	/** The one-yuan homes a test opened: closed after it, which ends their banner threads. */
	static final List<Activity> OPENED = new ArrayList<Activity>();

	@After
	public void closeOneBuyHomes() {
		closeAll();
	}

	static void closeAll() {
		for (Activity a : OPENED) {
			a.finish();
		}
		OPENED.clear();
		// pictures still loading would otherwise lay out the feed during the next test's start
		ImageLoader.getInstance().stop();
		ShadowLooper.idleMainLooper();
	}

	/** One-yuan home: winners' ticker, banner and intro page, rounds paged, share. */
	@Test
	public void homeShowsTickerBannerIntroRoundsPagedAndShares() throws Exception {
		Activity one = oneBuyHome(AppRun.home());
		ListView list = (ListView) one.findViewById(R.string.mobile_phone_number);
		assertEquals(10, Database.PB_GOODS_LIST.size());
		assertTrue(AppRun.texts(list).contains("Maple Bath Towel"));
		scrollToEnd(list);
		AppRun.waitFor(() -> Database.PB_GOODS_LIST.size() == 12, 10000);
		assertEquals("Maple Smartphone X", Database.PB_GOODS_LIST.get(11).get("name"));

		AutoTextView ticker = (AutoTextView) one.findViewById(com.mx.mellevex.R.id.the_headlines);
		AppRun.waitFor(() -> ((TextView) ticker.getCurrentView()).getText().toString().contains(" won issue "), 10000);
		ViewPager banner = (ViewPager) one.findViewById(com.mx.mellevex.R.id.viewpager_imag);
		AppRun.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3, 10000);
		AppRun.waitFor(() -> banner.getCurrentItem() == 1, 10000);

		one.findViewById(com.mx.mellevex.R.id.play_introduction).performClick();
		Activity intro = AppRun.follow(one, 5000);
		assertTrue(intro instanceof HtmlGraphicDetailsActivity);
		assertTrue(intro.getIntent().getStringExtra("strUrl").endsWith("/onebuy/rules.html"));

		cell(list, "Maple Bath Towel", R.string.confirm_password, R.string.change_password).performClick();
		assertTrue(OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1).get("url").endsWith("/onebuy/512.html"));
	}

	/** The 5-yuan and 10-yuan zones list only their own rounds. */
	@Test
	public void zonesListTheirOwnRounds() throws Exception {
		Activity one = oneBuyHome(AppRun.home());
		one.findViewById(com.mx.mellevex.R.id.five_yuan).performClick();
		Activity five = AppRun.follow(one, 5000);
		assertTrue(five instanceof PanicBuyingActivity);
		ListView list = (ListView) five.findViewById(R.id.listview);
		AppRun.waitFor(() -> AppRun.texts(list).contains("Maple Desk Lamp"), 10000);
		assertTrue(AppRun.texts(list).contains("Maple Charger"));
		assertEquals(2, Database.PB_GOODS_LIST.size());

		one.findViewById(com.mx.mellevex.R.id.ten_yuan).performClick();
		Activity ten = AppRun.follow(one, 5000);
		ListView list10 = (ListView) ten.findViewById(R.id.listview);
		AppRun.waitFor(() -> AppRun.texts(list10).contains("Maple Floor Lamp"), 10000);
		assertTrue(AppRun.texts(list10).contains("Maple Wool Scarf"));
		assertEquals(2, Database.PB_GOODS_LIST.size());
	}

	/** Joining a round: three shares paid with coins; the server takes 3.00 and hands out three numbers. */
	@Test
	public void joinRoundPaysWithCoins() throws Exception {
		ShopServer s = AppRun.server();
		Activity one = oneBuyHome(loggedInHome(s));
		Activity order = order(one, "Maple Rice Cooker");
		assertEquals("30", text(order, com.mx.mellevex.R.id.remaining_number));
		order.findViewById(com.mx.mellevex.R.id.goods_add).performClick();
		order.findViewById(com.mx.mellevex.R.id.goods_add).performClick();
		pay(order);
		assertEquals(new BigDecimal("97.00"), s.users.get(AppRun.PHONE).money);
		assertEquals("27", text(order(one, "Maple Rice Cooker"), com.mx.mellevex.R.id.remaining_number));
	}

	/** Joining a round paid by Alipay or WeChat: their stand-ins answer unpaid, so no coins go and no shares come. */
	@Test
	public void joinRoundByAlipayOrWechatStaysUnpaid() throws Exception {
		ShopServer s = AppRun.server();
		Activity one = oneBuyHome(loggedInHome(s));
		Activity alipay = order(one, "Maple Rice Cooker");
		alipay.findViewById(R.string.no_goods).performClick();
		pay(alipay);
		Activity wechat = order(one, "Maple Rice Cooker");
		wechat.findViewById(R.string.classification).performClick();
		pay(wechat);
		assertEquals(new BigDecimal("100.00"), s.users.get(AppRun.PHONE).money);
		assertEquals("30", text(order(one, "Maple Rice Cooker"), com.mx.mellevex.R.id.remaining_number));
	}

	/** The draw: buying a round's last shares draws the winner; at the next visit the winner sees the gold drop, which opens the records. */
	@Test
	public void winnerSeesGoldDropAtNextVisitAndItOpensRecords() throws Exception {
		Activity home = loggedInHome(AppRun.server());
		win(oneBuyHome(home), "Maple Tea Cup");
		Activity again = oneBuyHome(home);
		AppRun.waitFor(() -> latestPopup().findViewById(com.mx.mellevex.R.id.btn_ikow) != null, 10000);
		latestPopup().findViewById(com.mx.mellevex.R.id.btn_ikow).performClick();
		Activity records = AppRun.follow(again, 5000);
		assertTrue(records instanceof IndianaRecordsListActivity);
		AppRun.waitFor(() -> Database.IR_GOODS_LIST != null && !Database.IR_GOODS_LIST.isEmpty(), 10000);
		assertEquals("Maple Tea Cup", Database.IR_GOODS_LIST.get(0).get("name"));
		assertEquals("2", Database.IR_GOODS_LIST.get(0).get("status"));
	}

	/** My records: the three tabs, my numbers and the winner's, submitting the prize address and viewing it. */
	@Test
	public void recordsTabsNumbersAndPrizeAddress() throws Exception {
		Activity home = loggedInHome(AppRun.server());
		PointsJobsTest.addAddress();
		Activity one = oneBuyHome(home);
		win(one, "Maple Tea Cup");
		Activity order = order(one, "Maple Rice Cooker");
		order.findViewById(com.mx.mellevex.R.id.goods_add).performClick();
		pay(order);

		ActivityController<Activity> records = records(home);
		Activity r = records.get();
		ListView list = (ListView) r.findViewById(com.mx.mellevex.R.id.list_view);
		AppRun.waitFor(() -> Database.IR_GOODS_LIST != null && Database.IR_GOODS_LIST.size() == 2, 10000);
		r.findViewById(com.mx.mellevex.R.id.the_hasin_lay).performClick();
		AppRun.waitFor(() -> Database.IR_GOODS_LIST != null && Database.IR_GOODS_LIST.size() == 1, 10000);
		assertEquals("Maple Rice Cooker", Database.IR_GOODS_LIST.get(0).get("name"));
		row(list, Database.IR_GOODS_LIST, "Maple Rice Cooker").findViewById(R.string.the_hasin_text2).performClick();
		assertTrue(AppRun.texts(dialog()).containsAll(List.of("10000001", "10000002")));

		r.findViewById(com.mx.mellevex.R.id.the_has_announced_lay).performClick();
		AppRun.waitFor(() -> Database.IR_GOODS_LIST != null && Database.IR_GOODS_LIST.size() == 1
				&& "Maple Tea Cup".equals(Database.IR_GOODS_LIST.get(0).get("name")), 10000);
		View won = row(list, Database.IR_GOODS_LIST, "Maple Tea Cup");
		won.findViewById(R.string.the_start_time).performClick();
		assertTrue(AppRun.texts(dialog()).containsAll(List.of("10000001", "10000005")));

		won.findViewById(R.string.the_check_address).performClick();
		Activity prize = AppRun.follow(r, 5000);
		AppRun.waitFor(() -> text(prize, cn.sharesdk.R.string.tumblr).equals("3 Maple Road"), 10000);
		prize.findViewById(com.mx.mellevex.R.id.submit_address).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		AppRun.waitFor(prize::isFinishing, 10000);

		returnTo(records);
		AppRun.waitFor(() -> Database.IR_GOODS_LIST != null && Database.IR_GOODS_LIST.size() == 1
				&& Database.IR_GOODS_LIST.get(0).get("address") instanceof Map, 10000);
		row(list, Database.IR_GOODS_LIST, "Maple Tea Cup").findViewById(R.string.gold2).performClick();
		assertTrue(AppRun.texts(dialog()).contains("Li Lei\n" + AppRun.PHONE + "\n3 Maple Road"));
	}

	/** Latest announcements: a card per drawn round, the winner's numbers, and no duplicate cards on return. */
	@Test
	public void announcementsShowDrawnRoundsOnce() throws Exception {
		Activity one = oneBuyHome(AppRun.home());
		one.findViewById(com.mx.mellevex.R.id.latest_announcement).performClick();
		ActivityController<Activity> controller = next(one);
		ViewPager cards = (ViewPager) controller.get().findViewById(com.mx.mellevex.R.id.flip_view);
		AppRun.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3, 10000);
		View giftBox = null;
		for (int i = 0; i < cards.getChildCount(); i++) {
			giftBox = AppRun.texts(cards.getChildAt(i)).contains("Maple Gift Box") ? cards.getChildAt(i) : giftBox;
		}
		// each field in its own view: the name where the name goes
		assertTrue(((TextView) giftBox.findViewById(R.string.toast_reminder_colourful17)).getText().toString().contains("Maple Gift Box"));
		giftBox.findViewById(R.string.the_start_time).performClick();
		assertTrue(AppRun.texts(dialog()).containsAll(List.of("10000001", "10000004")));

		PagerAdapter shown = cards.getAdapter();
		returnTo(controller);
		AppRun.waitFor(() -> cards.getAdapter() != shown, 10000);
		assertEquals(3, cards.getAdapter().getCount());
	}

	/** The show-off feed: posts with their pictures, which open the picture viewer, and videos. */
	@Test
	public void showOffFeedShowsPicturesAndVideos() throws Exception {
		Activity one = oneBuyHome(AppRun.home());
		one.findViewById(R.string.goto_recharge).performClick();
		Activity feed = AppRun.follow(one, 5000);
		ListView list = (ListView) feed.findViewById(R.id.listview);
		AppRun.waitFor(() -> AppRun.texts(list).contains("My new kettle, thanks Maple."), 10000);
		View video = list.getChildAt(0), pictures = list.getChildAt(1);
		assertEquals(View.VISIBLE, video.findViewById(R.id.icon_layout).getVisibility());
		assertEquals(View.GONE, pictures.findViewById(R.id.icon_layout).getVisibility());
		pictures.findViewById(R.id.child_lay).performClick();
		Activity viewer = AppRun.follow(feed, 5000);
		assertTrue(viewer instanceof ImagePagerActivity);
		assertEquals(3, viewer.getIntent().getStringArrayListExtra("pictureList").size());
	}

	/** Posting a show-off for a won round, with pictures or with a video; each post then heads the feed. */
	@Test
	public void winnerPostsShowOffWithPicturesOrVideo() throws Exception {
		ShopServer s = AppRun.server();
		Activity home = loggedInHome(s);
		Activity one = oneBuyHome(home);
		win(one, "Maple Tea Cup");
		win(one, "Maple Bath Towel");

		Activity selector = showOff(home, "Maple Tea Cup", DialogInterface.BUTTON_POSITIVE);
		assertTrue(selector instanceof SelectorActivity);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cup.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
		shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		((EditText) selector.findViewById(R.id.selector_text)).setText("My tea cup came!");
		send(selector, R.id.selector_send);

		Activity videoNew = showOff(home, "Maple Bath Towel", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(videoNew instanceof VideoNewActivity);
		File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "towel.mp4");
		Files.write(mp4.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		videoNew.findViewById(R.id.video_new_record).performClick();
		Intent record = shadowOf(videoNew).getNextStartedActivityForResult().intent;
		shadowOf(videoNew).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
		Activity video = AppRun.follow(videoNew, 5000);
		assertTrue(video instanceof VideoActivity);
		((EditText) video.findViewById(cn.sharesdk.R.string.tencentweibo)).setText("Soft towel");
		send(video, cn.sharesdk.R.string.sinaweibo);

		Activity again = oneBuyHome(home);
		again.findViewById(R.string.goto_recharge).performClick();
		ListView feed = (ListView) AppRun.follow(again, 5000).findViewById(R.id.listview);
		AppRun.waitFor(() -> AppRun.texts(feed).containsAll(List.of("Soft towel", "My tea cup came!")), 10000);
		assertEquals("Soft towel", Database.PB_GOODS_LIST.get(0).get("content"));
		assertTrue(s.files.containsKey(path(Database.PB_GOODS_LIST.get(0).get("video"))));
		List<?> pictures = (List<?>) Database.PB_GOODS_LIST.get(1).get("picture");
		assertTrue(s.files.containsKey(path(pictures.get(0))));
	}

	// ---- helpers ----

	/** The home screen with the seeded user logged in, no start-up ad. */
	static Activity loggedInHome(ShopServer s) throws Exception {
		s.shop.add("ads", new JsonArray());
		Activity home = AppRun.launch();
		AppRun.login();
		return home;
	}

	/** The one-yuan home as a user opens it: the home screen's middle button, then MoreWindow's one-yuan entry. */
	static Activity oneBuyHome(Activity home) throws Exception {
		home.findViewById(R.string.please_name).performClick();
		latestPopup().findViewById(R.id.more_one_buy).performClick();
		Activity one = AppRun.follow(home, 5000);
		assertTrue(one instanceof PanicBuyingActivtiyOne);
		OPENED.add(one);
		AppRun.waitFor(() -> Database.PB_GOODS_LIST != null && !Database.PB_GOODS_LIST.isEmpty(), 10000);
		return one;
	}

	static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** What the latest dialog shows. */
	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end and lets it come to rest there. */
	static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		AppRun.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The row of the list that shows the entry named so (one entry a row), scrolled into view. */
	static View row(ListView list, List<? extends Map<String, ?>> data, String name) throws Exception {
		int i = 0;
		while (!name.equals(data.get(i).get("name"))) {
			i++;
		}
		return rowAt(list, i + list.getHeaderViewsCount());
	}

	static View rowAt(ListView list, int row) throws Exception {
		list.setSelection(row);
		AppRun.waitFor(() -> list.getFirstVisiblePosition() <= row && list.getLastVisiblePosition() >= row, 5000);
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	/** The button (left or right id) of the round's cell in the two-a-row rounds list, scrolled into view (paging on to it). */
	static View cell(ListView list, String name, int leftId, int rightId) throws Exception {
		int i = 0;
		while (!name.equals(Database.PB_GOODS_LIST.get(i).get("name"))) {
			if (++i == Database.PB_GOODS_LIST.size()) {
				final int loaded = i;
				scrollToEnd(list);
				AppRun.waitFor(() -> Database.PB_GOODS_LIST.size() > loaded, 10000);
			}
		}
		return rowAt(list, i / 2 + list.getHeaderViewsCount()).findViewById(i % 2 == 0 ? leftId : rightId);
	}

	/** Taps "join" on the round and brings up its order screen, loaded. */
	static Activity order(Activity from, String name) throws Exception {
		ListView list = (ListView) from.findViewById(from instanceof PanicBuyingActivtiyOne ? R.string.mobile_phone_number : R.id.listview);
		cell(list, name, R.string.the_order_amount, R.string.modify_failure).performClick();
		Activity order = AppRun.follow(from, 5000);
		assertTrue(order instanceof MyPBCheckOrderActivity);
		AppRun.waitFor(() -> text(order, com.mx.mellevex.R.id.goods_describe).equals(name), 10000);
		return order;
	}

	/** Submits the order screen, confirms, and waits for the payment to end the screen. */
	static void pay(Activity order) throws Exception {
		order.findViewById(com.mx.mellevex.R.id.submit_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		AppRun.waitFor(order::isFinishing, 10000);
	}

	/** Buys all the shares left of the round with coins, so the user holds every number and wins its draw. */
	static void win(Activity one, String name) throws Exception {
		Activity order = order(one, name);
		order.findViewById(com.mx.mellevex.R.id.the_packet_tail).performClick();
		pay(order);
	}

	/** My records from the personal centre tab of the home screen. */
	static ActivityController<Activity> records(Activity home) throws Exception {
		home.findViewById(R.string.not_received).performClick();
		AppRun.waitFor(() -> home.findViewById(R.string.shake_to_shake_record) != null, 5000);
		home.findViewById(R.string.shake_to_shake_record).performClick();
		ActivityController<Activity> records = next(home);
		assertTrue(records.get() instanceof IndianaRecordsListActivity);
		return records;
	}

	/** In my records' announced tab, "the sun" on the won round, then the dialog's button (pictures or video). */
	static Activity showOff(Activity home, String name, int button) throws Exception {
		Activity records = records(home).get();
		ListView list = (ListView) records.findViewById(com.mx.mellevex.R.id.list_view);
		records.findViewById(com.mx.mellevex.R.id.the_has_announced_lay).performClick();
		AppRun.waitFor(() -> Database.IR_GOODS_LIST != null && !Database.IR_GOODS_LIST.isEmpty()
				&& "2".equals(Database.IR_GOODS_LIST.get(0).get("status")), 10000);
		row(list, Database.IR_GOODS_LIST, name).findViewById(R.string.goto_recharge).performClick();
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		return AppRun.follow(records, 5000);
	}

	/** Taps send until the screen, once it has its upload credentials, shows its upload progress; waits for the post to end it. */
	static void send(Activity a, int sendId) throws Exception {
		AppRun.waitFor(() -> {
			a.findViewById(sendId).performClick();
			return a.isFinishing() || ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
		}, 10000);
		AppRun.waitFor(a::isFinishing, 20000);
	}

	static String path(Object url) {
		return java.net.URI.create(url.toString()).getPath();
	}

	/** Brings up the screen that `from` started next, and keeps its controller (to bring it back later). */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000);
		Class<Activity> c = (Class<Activity>) Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(c, next[0]).setup();
	}

	/** The user leaves the screen for another one and comes back to it. */
	static void returnTo(ActivityController<Activity> c) {
		c.pause().stop().restart().resume();
	}
}
