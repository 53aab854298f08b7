/*
 * Runs the main screen: four bottom tabs that swap fragments in one container, a middle button
 * that opens a MoreWindow, a sliding left category menu, a timed pull-up ad panel, and a popup
 * with falling flakes. onCreate builds the tab views first and then starts a worker thread. That
 * thread fetches remote skin settings, relabels the tabs, records colour values and fetches a skin
 * zip and an ad picture, passing file paths on through shared preferences. The static Database
 * maps and colour fields are shared state that onStart reloads from preferences on every start.
 * The ad countdown and the zip steps run as Handler messages on the main thread; the service, hint
 * and category lists come from asynchronous tasks that report through TaskCallback.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mx.talbetia.lord.adapter.TypeAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.update.UpdateUtilZIP;
import com.mx.talbetia.lord.common.update.ZipUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.StringToHexadecimal;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetServiceListTask;
import com.mx.talbetia.lord.network.task.GetTypeListTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.PullDoorView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.popupwindow.MoreWindow;
import com.mx.talbetia.sdk.jpush.ExampleUtil;
import com.mx.weltatix.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gets tab taps from its own MyOnClickListener objects. It gets menu and return-to-home requests
 * from FragmentHome and FragmentShoppingCart through the two listener interfaces, and the middle
 * button through onClick.
 */
public class HomeActivity extends BaseSlidingFragmentActivity implements View.OnClickListener,
		FragmentHome.HomeClickListener, FragmentShoppingCart.ShoppingCartClickListener {

	public static int TITLE_COLOR = 0xccf2f2f2;
	// 声明左侧菜单的listview
	private ListView left_menu_listview;

	/**
	 * Created on the first tap of the middle button and reused for every later tap.
	 */
	private MoreWindow mMoreWindow;
	/**
	 * Both are set by showPopWindows. onPause pauses the flakes and dismisses the popup only when
	 * both exist.
	 */
	private FlakeView flakeView;
	private PopupWindow pop;
	/**
	 * Time in milliseconds of the back press that last showed the exit toast. onCreate resets it
	 * to 0, so the first press after creation always shows the toast and never exits.
	 */
	private long ExitTime;
	private MessageReceiver mMessageReceiver;
	/**
	 * Remote tab labels. The worker thread writes this map; the UI runnable and resetBtn read it,
	 * so the remote labels are put back after every tab switch resets the bar.
	 */
	private LinkedHashTreeMap<String, Object> column = null;
	private ImageView home_page_img, home_event_img, home_shopping_cart_img,
			home_personal_center_img, home_middle_column;
	private TextView home_page, home_event, home_shopping_cart,
			home_personal_center;
	private LinearLayout home_page_lay, home_event_lay,
			home_shopping_cart_lay, home_personal_center_lay;
	/**
	 * Must be set before the first setTabSelection call, because every switch begins a transaction
	 * on it.
	 */
	private FragmentManager fragmentManager;
	private FragmentHome mHome;
	private FragmentEvent mEvent;
	private FragmentDiscount mDiscount;
	private FragmentAroundStore mAroundStore;
	private FragmentPurchase mPurchase;
	private FragmentShoppingCart mShoppingCart;
	private FragmentPersonalCenter mPersonalCenter;
	private FragmentPanicBuying mPanicBuying;
	private FragmentIntegralShopping mIntegralShopping;
	//负责升级和广告
	private TextView btn_hint, btn_skip_ad;
	private TextView tvHint;
	private PullDoorView pdView;
	//升级、广告
	private int mLastDownY = 0, mCurryY, mDelY;
	/**
	 * Measured in initAdverUpgrade. A quarter of it is the drag distance that opens the panel.
	 */
	private int mScreenHeigh = 0;
	/**
	 * Set in onDestroy so the countdown stops posting further ticks.
	 */
	private boolean stopThread = false;
	/**
	 * Seconds left on the ad countdown. handlerAD counts it down from 6, and -1 marks a stopped
	 * countdown.
	 */
	private long time = 6;
	/**
	 * True while the sliding menu is open. onKeyDown then leaves the back key to the superclass
	 * instead of running the exit logic.
	 */
	private Boolean open = false;
	private String appModule = "";
	/**
	 * True while a category request is in flight, so repeated menu openings do not start a second
	 * request.
	 */
	private boolean typeStart;
	//是否有广告 点击广告跳转的类别
	private int columnInt = 0;
	/**
	 * Zip and extract paths. downloadJudgment on the config thread sets them, and downloadHandler
	 * reads them on the main thread.
	 */
	File file = null;
	File file2 = null;

	/**
	 * 初始化加载fragment
	 */
	private void InitAddViewPager() {
		// Builds each fragment and points the home and cart fragments' click listeners at this
		// activity.
		mHome = new FragmentHome();
		mEvent = new FragmentEvent();
		mDiscount = new FragmentDiscount();
		mAroundStore = new FragmentAroundStore();
		mPurchase = new FragmentPurchase();
		mShoppingCart = new FragmentShoppingCart();
		mPersonalCenter = new FragmentPersonalCenter();
		mPanicBuying = new FragmentPanicBuying();
		mIntegralShopping = new FragmentIntegralShopping();

		mHome.setHomeClickListener(this);
		mShoppingCart.setShoppingCartClickListener(this);

	}

	/**
	 * 初始化加载textview
	 */
	private void InitTextView() {
		// Must run before setTabSelection(0) at the end of this method, which opens a transaction
		// on the manager.
		fragmentManager = getSupportFragmentManager();

		// 初始化页面菜单
		home_page_lay = (LinearLayout) findViewById(R.string.search2);
		home_event_lay = (LinearLayout) findViewById(R.string.enter_goods);
		home_shopping_cart_lay = (LinearLayout) findViewById(R.string.please_enter);
		home_personal_center_lay = (LinearLayout) findViewById(R.string.not_received);

		home_page_img = (ImageView) findViewById(R.string.total_sum);
		home_event_img = (ImageView) findViewById(R.string.enter_store);
		home_shopping_cart_img = (ImageView) findViewById(R.string.goods_collection);
		home_personal_center_img = (ImageView) findViewById(R.string.consulting);

		home_middle_column = (ImageView) findViewById(R.string.please_name);

		home_page = (TextView) findViewById(R.string.nomore_data);
		home_event = (TextView) findViewById(R.string.click_remove);
		home_shopping_cart = (TextView) findViewById(R.string.addto_cart);
		home_personal_center = (TextView) findViewById(R.string.input_consult_content);

		// 设置点击切换fragment
		home_page_lay.setFocusable(true);
		// The tabs pass indexes 0, 1, 3 and 4. setTabSelection has no case for 2; the centre slot
		// is home_middle_column, which onClick handles separately.
		home_page_lay.setOnClickListener(new MyOnClickListener(0));
		home_event_lay.setOnClickListener(new MyOnClickListener(1));
		home_shopping_cart_lay.setOnClickListener(new MyOnClickListener(3));
		home_personal_center_lay.setOnClickListener(new MyOnClickListener(4));
		home_middle_column.setOnClickListener(this);
		// 初始加载首页
		setTabSelection(0);
	}

	/**
	 * 切换fragment
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Tab index handed to setTabSelection on every click.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			setTabSelection(index);
		}
	}

	


	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++清空数据
	// 用于清空数据以及数据在传值空指针的时候避免，闪退
	private void databaseNull() {
		// Cleared on every create. onCreate refetches the service map only when it is null, and
		// the sliding menu loads categories only when TYPE_LIST is null.
		Database.SERVICE_MAP = null;
		Database.TYPE_LIST = null;
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++判断文件存不存在
	private void downloadJudgment(Context mcontext, String url, String zipname) {
		// Chooses whether the skin zip is downloaded, unpacked or only recorded, and stores the
		// result in the filePath preference. zipname must contain ".zip": file2 is the name up to
		// the last ".zip", so "skin.zip" gives a folder named "skin", and a name without it makes
		// substring(0, -1) throw. Runs on the config worker thread.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断SDcard是否存在
		if (sdCardExist) {
			File baseDir = Environment.getExternalStorageDirectory();
			file = new File(baseDir, zipname);
			file2 = new File(baseDir,
					zipname.substring(0, zipname.lastIndexOf(".zip")));
			// On external storage both paths must stay strictly below the storage root. A name
			// such as "../skin.zip" resolves outside it; both fields then become null and the
			// chain below ends in the empty-path branch.
			if (!isInsideDirectory(baseDir, file)
					|| !isInsideDirectory(baseDir, file2)) {
				file = null;
				file2 = null;
			}

		} else {
			// Without mounted external storage, both paths go to the app's private files directory
			// and no containment check is made.
			file = mcontext.getFileStreamPath(zipname); // 创建目录
			file2 = mcontext.getFileStreamPath(zipname.substring(0,
					zipname.lastIndexOf(".zip")));

		}
		// 先判定zip包存不存在
		if (file != null && !file.exists()) {
			// Zip absent: start the download and pass it downloadHandler, whose case 3 repeats the
			// unpack-or-record steps below on the main thread.
			UpdateUtilZIP.downLoadNewVesionApk(mcontext, url, zipname,
					downloadHandler, file, sdCardExist);
		}
		// zip存在 解压存不存在
		else if (file != null && file.exists() && file2 != null
				&& !file2.exists()) {
			// Zip present but not yet unpacked: extract it now, on this worker thread.
			doZipExtractorWork(file, file2);

		}
		// zip存在 解压存在
		else if (file2 != null && file2.exists()) {
			// Already unpacked: the recorded path is the folder plus its own last segment. For
			// example, the folder /storage/skin is recorded as /storage/skin/skin.
			String filepath = file2.toString().substring(
					file2.toString().lastIndexOf("/") + 1,
					file2.toString().length());
			PreferenceHelper.getMyPreference()
					.getEditor()
					.putString("filePath", file2.toString() + "/" + filepath)
					.commit();
		}
		// 其他情况都是无法显示图片的异常
		else {
			// Both paths are always set together, so this branch is reached only after the
			// containment check has set them to null. An empty filePath is then stored.
			PreferenceHelper.getMyPreference().getEditor()
					.putString("filePath", "").commit();
		}

	}

	/**
	 * Returns true only for a target strictly below baseDir once both paths are canonical. That
	 * rejects "..", symlinks resolving elsewhere and baseDir itself. The separator suffix stops a
	 * sibling such as /sdcard2 from matching /sdcard. Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there. Case 3 repeats the downloadJudgment
	 * checks on the file and file2 fields that downloadJudgment set, and stores an empty filePath
	 * when those fields are null. Other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 如果zip任务完成 就发送
				// 先判定zip存不存在
				if (file != null && file.exists() && file2 != null
						&& !file2.exists()) {
					doZipExtractorWork(file, file2);
				}
				// zip存在存在 解压存在
				else if (file2 != null && file2.exists()) {
					String filepath = file2.toString().substring(
							file2.toString().lastIndexOf("/") + 1,
							file2.toString().length());
					PreferenceHelper.getMyPreference()
							.getEditor()
							.putString("filePath",
									file2.toString() + "/" + filepath).commit();
				}
				// 其他情况都是无法显示图片的异常
				else {
					PreferenceHelper.getMyPreference().getEditor()
							.putString("filePath", "").commit();
				}
				break;

			}
		}
	};

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++解压返回activity
	public void doZipExtractorWork(File file, File file2) {
		// Writes the filePath preference first, using the same folder-plus-last-segment rule as
		// downloadJudgment, and then unpacks the zip at file into the folder file2.
		String filepath = file2.toString().substring(
				file2.toString().lastIndexOf("/") + 1, file2.toString()
						.length());
		PreferenceHelper.getMyPreference()
				.getEditor()
				.putString("filePath", file2.toString() + "/" + filepath)
				.commit();
		ZipUtil zipUtil = new ZipUtil(0x00000801);
		System.out.println("begin do zip");
		zipUtil.unZip(file.toString(), file2.toString());
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++一些基础判断的方法的结束

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: shared data is cleared, views are bound, config loading starts, then
		// services, the ad panel and the menu are set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ExitTime = 0;
		// Must come before the SERVICE_MAP check below and before the menu listener, since both
		// act only on null data.
		databaseNull();
		// Must run before the worker thread starts: the thread's UI runnables write to the tab
		// views, and setTabSelection(0) needs fragmentManager.
		InitTextView();
		// --------------------------------获取基本配色和参数
		// ---------------------------
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A blocking network call, which is why it runs on this thread. A null or empty
				// response skips all skin setup, and the colours and paths saved on earlier runs
				// stay in effect.
				String iconAndAliasData = HttpRequest.getIconAndAliasData();
				if (iconAndAliasData != null && !iconAndAliasData.equals("")
						&& iconAndAliasData.length() != 0) {
					// 基本配置json转map
					HashMap<String, Object> map = JsonHelper.fromJson(
							iconAndAliasData,
							new TypeToken<HashMap<String, Object>>() {
							});
					// Gson reads JSON numbers as Double, so the code goes through its string form:
					// "1000.0" becomes 1000. Only code 1000 is accepted.
					if (map != null
							&& map.get("code") != null
							&& !map.get("code").equals("")
							&& Double.valueOf(map.get("code").toString())
									.intValue() == 1000) {
						if (map.get("result") != null
								&& !map.get("result").equals("")) {
							// The cast assumes Gson returned nested JSON objects as
							// LinkedHashTreeMap. The map is also kept in
							// Database.ICONALIASData_MAP.
							LinkedHashTreeMap<String, Object> result = (LinkedHashTreeMap<String, Object>) map
									.get("result");
							Database.ICONALIASData_MAP = result;
							// column菜单配置
							if (result != null && !result.equals("")) {
								if (result.get("column") != null
										&& !result.get("column").equals("")) {
									// Written on this worker thread; the runnable below reads it
									// on the main thread.
									column = (LinkedHashTreeMap<String, Object>) result
											.get("column");
									if (column != null && !column.equals("")) {
										// The tab labels are views: they change on the UI thread.
										runOnUiThread(new Runnable() {
										// Each of the four labels is replaced only when its key
										// sy, zbd, jfg or w holds a non-empty value; otherwise the
										// resource label stays.
										public void run() {
										if (column.get("sy") != null
												&& !column.get("sy").equals("")) {
											home_page.setText(column.get("sy")
													.toString());

										}
										if (column.get("zbd") != null
												&& !column.get("zbd")
														.equals("")) {
											home_event.setText(column
													.get("zbd").toString());
										}
										if (column.get("jfg") != null
												&& !column.get("jfg")
														.equals("")) {
											home_shopping_cart.setText(column
													.get("jfg").toString());
										}
										if (column.get("w") != null
												&& !column.get("w").equals("")) {
											home_personal_center.setText(column
													.get("w").toString());
										}
										}
										});
										// Queued on the main looper after the label runnable, so
										// FragmentHome refreshes after the new labels are in
										// place.
										handlerSetUI
												.sendEmptyMessage(1);

									}
								}
								// 主界面背景样式包
								if (result.get("style") != null
										&& !result.get("style").equals("")) {
									LinkedHashTreeMap<String, Object> style = (LinkedHashTreeMap<String, Object>) result
											.get("style");
									// 下载样式包
									if (style != null
											&& !style.equals("")
											&& style.get("downurl") != null
											&& !style.get("downurl").equals("")
											&& style.get("zipname") != null
											&& !style.get("zipname").equals("")) {
										// The skin download runs only when downloadurl and zipname
										// are both present and non-empty.
										final String url = style.get("downurl")
												.toString();
										final String zipname = style
												.get("zipname").toString();
										// Runs synchronously on this worker thread, so any
										// extraction it triggers also happens here.
										downloadJudgment(HomeActivity.this,
												url, zipname);

										// 刷新底部布局
										runOnUiThread(new Runnable() {
										// Reapplies the skin icons once downloadJudgment returns.
										// Only the home icon uses its selected image, matching tab
										// 0, which is selected at start.
										public void run() {
										ServiceDialog.setSDCardBitmap(
												home_page_img,
												"home_1_sel.png",
												ImageView.ScaleType.FIT_CENTER,
												HomeActivity.this);
										ServiceDialog.setSDCardBitmap(home_event_img,
												"zbd_1_nor.png",
												ImageView.ScaleType.FIT_CENTER,
												HomeActivity.this);
										ServiceDialog.setSDCardBitmap(
												home_shopping_cart_img,
												"zk_1_nor.png",
												ImageView.ScaleType.FIT_CENTER,
												HomeActivity.this);
										ServiceDialog.setSDCardBitmap(
												home_personal_center_img,
												"person_1_nor.png",
												ImageView.ScaleType.FIT_CENTER,
												HomeActivity.this);
										ServiceDialog.setSDCardBitmap(home_middle_column,
												"add_1_sel.png",
												ImageView.ScaleType.FIT_CENTER,
												HomeActivity.this);
										}
										});
									}
									// 主色调
									if (style != null
											&& !style.equals("")
											&& style.get("maintone") != null
											&& !style.get("maintone").equals(
													"")) {
										// A colour is accepted only if it starts with "0x" and
										// parses to non-zero. Accepted values go to both the
										// preference and the Database field at once. Otherwise the
										// preference gets the same fallback onStart uses, and the
										// Database field keeps its current value until the next
										// onStart.
										final String maintone = style.get(
												"maintone").toString();
										if (maintone != null
												&& !maintone.equals("")
												&& maintone.startsWith("0x")
												&& StringToHexadecimal
														.parse(maintone) != 0) {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt(
															"maintone",
															StringToHexadecimal
																	.parse(maintone))
													.commit();
											Database.colorvalue_default_maintone = StringToHexadecimal
													.parse(maintone);

										} else {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt("maintone",
															0xffee7c60).commit();
										}
									}
									// 次要颜色
									if (style != null
											&& !style.equals("")
											&& style.get("secondarycolor") != null
											&& !style.get("secondarycolor")
													.equals("")) {
										// Same acceptance rule and fallback as maintone, for the
										// secondary colour.
										final String secondarycolor = style
												.get("secondarycolor")
												.toString();
										if (secondarycolor != null
												&& !secondarycolor.equals("")
												&& secondarycolor
														.startsWith("0x")
												&& StringToHexadecimal
														.parse(secondarycolor) != 0) {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt(
															"secondarycolor",
															StringToHexadecimal
																	.parse(secondarycolor))
													.commit();
											Database.colorvalue_secondarycolor = StringToHexadecimal
													.parse(secondarycolor);

										} else {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt("secondarycolor",
															0xff9fcb51).commit();
										}
									}
									// 主界面背景色
									if (style != null
											&& !style.equals("")
											&& style.get("background_main") != null
											&& !style.get("background_main")
													.equals("")) {
										// Same rule, for the main background colour.
										final String background_main = style
												.get("background_main")
												.toString();
										if (background_main != null
												&& !background_main.equals("")
												&& background_main
														.startsWith("0x")
												&& StringToHexadecimal
														.parse(background_main) != 0) {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt(
															"background_main",
															StringToHexadecimal
																	.parse(background_main))
													.commit();
											Database.colorvalue_background_main = StringToHexadecimal
													.parse(background_main);

										} else {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt("background_main",
															0xfff6f6f5).commit();
										}
									}
									// 字体颜色
									if (style != null
											&& !style.equals("")
											&& style.get("font") != null
											&& !style.get("font").equals("")) {
										// Same rule, for the main font colour that resetBtn
										// applies to unselected tabs.
										final String font = style.get("font")
												.toString();
										if (font != null
												&& !font.equals("")
												&& font.startsWith("0x")
												&& StringToHexadecimal
														.parse(font) != 0) {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt(
															"font",
															StringToHexadecimal
																	.parse(font))
													.commit();
											Database.colorvalue_font_main = StringToHexadecimal
													.parse(font);

										} else {
											PreferenceHelper
													.getMyPreference()
													.getEditor()
													.putInt("font", 0xff45454d)
													.commit();
										}
									}

								}

								// 广告图片
								if (result.get("indexad") != null
										&& !result.get("indexad").equals("")) {
									// indexad holds a URL whose last path segment becomes the
									// local file name; for example, a/b/ad.jpg gives ad.jpg.
									final String imgurl = result.get("indexad")
											.toString();
									String picfilepath = imgurl.substring(
											imgurl.lastIndexOf("/") + 1,
											imgurl.length());
									boolean sdCardExist = Environment
											.getExternalStorageState().equals(
													Environment.MEDIA_MOUNTED);

									// The ad picture's own file: the field stays the skin zip's,
									// which downloadHandler unpacks once its download ends.
									File file;
									// Same storage choice as the skin zip, but this name is not
									// checked against the storage root.
									if (sdCardExist) {
										file = new File(
												Environment
														.getExternalStorageDirectory(),
												picfilepath);

									} else {
										file = getFileStreamPath(picfilepath); // 创建目录

									}
									// 判定文件存不存在
									if (file != null && !file.exists()) {
										// The path is stored before the download starts. No
										// handler is passed, so nothing in this class reacts when
										// this download ends.
										PreferenceHelper
												.getMyPreference()
												.getEditor()
												.putString("picfilePath",
														file.toString())
												.commit();
										UpdateUtilZIP.downLoadNewVesionApk(
												HomeActivity.this, imgurl,
												picfilepath, null, file,
												sdCardExist);

									} else if (file != null && file.exists()) {
										PreferenceHelper
												.getMyPreference()
												.getEditor()
												.putString("picfilePath",
														file.toString())
												.commit();

									} else {
										PreferenceHelper.getMyPreference()
												.getEditor()
												.putString("picfilePath", "")
												.commit();
									}

								}
							}
						}
					}
				}

			}
		}).start();
		// --------------------------------------------获取广瓜门店type
		appModule = PreferenceHelper.getMyPreference().getSetting()
				.getString("appmodule", "");
		// goto_indiana is reset to false on every create, and again just before an exit through
		// the back key.
		PreferenceHelper.getMyPreference().getEditor()
				.putBoolean("goto_indiana", false).commit();

		// Registered here and unregistered in onDestroy, so it lives exactly as long as the
		// activity.
		registerMessageReceiver(); // used for receive msg
		startService(new Intent(this, com.mx.talbetia.lord.service.StartPushService.class)); // push polling

		// Always true right after databaseNull, so the service list is requested on each create.
		if (Database.SERVICE_MAP == null) {
			getServiceList(null, null);
		}
		// 升级和广告
		initAdverUpgrade();
		// 左侧分类
		leftClassifiedSection();

	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the one message action; every other action is ignored.
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				String messge = intent.getStringExtra("message");
				String extras = intent.getStringExtra("extras");
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras
							+ "\n");
				}
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 on the filter, with the single message action that MessageReceiver checks.
		filter.setPriority(1000);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onClick(View view) {
		// Only the middle column button comes here; the tab layouts use their own
		// MyOnClickListener.
		switch (view.getId()) {
		case R.string.please_name:
			ServiceDialog.ButtonClickZoomInAnimation(home_middle_column, 0.95f);
			showMoreWindow(home_middle_column);
			break;

		default:
			break;
		}
	}

	@Override
	public void onHomeClick(int flag) {
		switch (flag) {
		case 0: // sliding icon
			// Flag 0 from FragmentHome opens or closes the sliding category menu.
			toggle();
			break;

		default:
			break;
		}
	}

	@Override
	public void onShoppingCartClick(int flag) {
		switch (flag) {
		case 0:
			// Flag 0 from the cart fragment returns to the home tab.
			setTabSelection(0);
			break;

		default:
			break;
		}
	}

	private void showMoreWindow(View view) {
		// The MoreWindow is built and initialised once; later taps reuse it, and each show passes
		// 100 along with the anchor view.
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(this);
			mMoreWindow.init();
		}
		mMoreWindow.showMoreWindow(view, 100);

	}

	// 快捷菜单栏
	private void resetBtn() {
		// Puts every tab back to its unselected look in three layers: the bundled icon with the
		// font colour and resource label, then skin images through setSDCardBitmap, then the
		// remote labels from column. setTabSelection then highlights one tab.
		setDrawableString(home_page_img, home_page, R.drawable.home_1_nor,
				Database.colorvalue_font_main,
				getResources().getString(R.id.brand_layout_title));

		setDrawableString(home_event_img, home_event, R.drawable.zbd_1_nor,
				Database.colorvalue_font_main,
				getResources().getString(R.id.service_time));

		setDrawableString(home_shopping_cart_img, home_shopping_cart,
				R.drawable.zk_1_nor, Database.colorvalue_font_main,
				getResources().getString(R.id.viewfinder_view));

		setDrawableString(home_personal_center_img, home_personal_center,
				R.drawable.person_1_nor, Database.colorvalue_font_main,
				getResources().getString(R.id.center_music_window_close));

		home_middle_column.setImageResource(R.drawable.add_1_sel);

		ServiceDialog.setSDCardBitmap(home_page_img, "home_1_nor.png",
				ImageView.ScaleType.FIT_CENTER, HomeActivity.this);
		ServiceDialog.setSDCardBitmap(home_event_img, "zbd_1_nor.png",
				ImageView.ScaleType.FIT_CENTER, HomeActivity.this);
		ServiceDialog.setSDCardBitmap(home_shopping_cart_img, "zk_1_nor.png",
				ImageView.ScaleType.FIT_CENTER, HomeActivity.this);
		ServiceDialog.setSDCardBitmap(home_personal_center_img, "person_1_nor.png",
				ImageView.ScaleType.FIT_CENTER, HomeActivity.this);
		ServiceDialog.setSDCardBitmap(home_middle_column, "add_1_sel.png",
				ImageView.ScaleType.FIT_CENTER, HomeActivity.this);
		// Without a remote column map, the resource labels set above stay.
		if (column != null && !column.equals("")) {
			if (column.get("sy") != null && !column.get("sy").equals("")) {
				home_page.setText(column.get("sy").toString());

			}
			if (column.get("zbd") != null && !column.get("zbd").equals("")) {
				home_event.setText(column.get("zbd").toString());
			}
			if (column.get("jfg") != null && !column.get("jfg").equals("")) {
				home_shopping_cart.setText(column.get("jfg").toString());
			}
			if (column.get("w") != null && !column.get("w").equals("")) {
				home_personal_center.setText(column.get("w").toString());
			}
		}
	}

	// ----------------------------------页面图片网络----------------------------
	private void setUrlDrawableString(ImageView mImageView, TextView mTextView,
			String url_imagview, int color_font, int colorvalue_font_main) {
		// A non-zero colorvalue_font_main takes priority; a value of 0 falls back to color_font.
		ServiceDialog.setPicture(url_imagview, mImageView, ImageView.ScaleType.FIT_CENTER);
		if (colorvalue_font_main != 0) {
			mTextView.setTextColor(colorvalue_font_main);
		} else {
			mTextView.setTextColor(color_font);
		}
	}

	private void setDrawableString(ImageView mImageView, TextView mTextView,
			int res, int color, String text) {
		// Null or empty text leaves the current label unchanged. setTabSelection relies on this to
		// recolour a tab without overwriting its remote label.
		mImageView.setImageResource(res);
		if (text != null && !text.equals("")) {
			mTextView.setText(text);
		}
		mTextView.setTextColor(color);

	}

	@SuppressLint("CommitTransaction")
	private void setTabSelection(int index) {

		// Resets all tabs and hides every existing fragment in one transaction, then shows or
		// lazily adds the chosen one in the submit container. Tab 1 shows FragmentAroundStore and
		// tab 3 shows FragmentIntegralShopping. Index 2 or any other value leaves every fragment
		// hidden.
		resetBtn();
		FragmentTransaction FragmentTransaction = fragmentManager
				.beginTransaction();
		hideFragments(FragmentTransaction);
		switch (index) {
		case 0:
			// When setSDCardBitmap returns true, the bundled selected icon and the main tone
			// colour are applied. The empty text keeps the current label.
			if (ServiceDialog.setSDCardBitmap(home_page_img,
					"home_1_sel.png", ImageView.ScaleType.FIT_CENTER,
					HomeActivity.this)) {
				setDrawableString(home_page_img, home_page,
						R.drawable.home_1_sel,
						Database.colorvalue_default_maintone, "");
			}
			// A null field gets a new instance, which is wired to the listener and added; an
			// existing one is only shown.
			if (mHome == null) {
				mHome = new FragmentHome();
				mHome.setHomeClickListener(HomeActivity.this);

				FragmentTransaction.add(R.string.submit,
						mHome);
			} else {
				FragmentTransaction.show(mHome);
			}
			break;

		case 1:
			if (ServiceDialog.setSDCardBitmap(home_event_img,
					"zbd_1_sel.png", ImageView.ScaleType.FIT_CENTER,
					HomeActivity.this)) {
				setDrawableString(home_event_img, home_event,
						R.drawable.zbd_1_sel,
						Database.colorvalue_default_maintone, "");
			}
			// Tabs 1, 3 and 4 follow the same add-or-show rule without listener wiring.
			if (mAroundStore == null) {
				mAroundStore = new FragmentAroundStore();
				FragmentTransaction.add(R.string.submit,mAroundStore);
			} else {
				FragmentTransaction.show(mAroundStore);
			}
			break;

		case 3:

			if (ServiceDialog.setSDCardBitmap(home_shopping_cart_img, "zk_1_sel.png",
					ImageView.ScaleType.FIT_CENTER, HomeActivity.this)) {
				setDrawableString(home_shopping_cart_img, home_shopping_cart,
						R.drawable.zk_1_sel,
						Database.colorvalue_default_maintone, "");
			}

			if (mIntegralShopping == null) {
				mIntegralShopping = new FragmentIntegralShopping();
				FragmentTransaction.add(R.string.submit,
						mIntegralShopping);
			} else {
				FragmentTransaction.show(mIntegralShopping);
			}
			break;

		case 4:

			if (ServiceDialog.setSDCardBitmap(home_personal_center_img, "person_1_sel.png",
					ImageView.ScaleType.FIT_CENTER, HomeActivity.this)) {
				setDrawableString(home_personal_center_img,
						home_personal_center, R.drawable.person_1_sel,
						Database.colorvalue_default_maintone, "");
			}

			if (mPersonalCenter == null) {
				mPersonalCenter = new FragmentPersonalCenter();
				FragmentTransaction.add(R.string.submit,
						mPersonalCenter);
			} else {
				FragmentTransaction.show(mPersonalCenter);
			}
			break;

		default:
			break;
		}
		// A single commit per switch. Commit is scheduled, so the hide and show take effect after
		// this method returns.
		FragmentTransaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {

		// Hides every non-null fragment, including those that no tab case shows, so at most the
		// chosen one is visible.
		if (mHome != null) {
			transaction.hide(mHome);
		}
		if (mEvent != null) {
			transaction.hide(mEvent);
		}
		if (mDiscount != null) {
			transaction.hide(mDiscount);
		}
		if (mAroundStore != null) {
			transaction.hide(mAroundStore);
		}
		if (mPurchase != null) {
			transaction.hide(mPurchase);
		}
		if (mShoppingCart != null) {
			transaction.hide(mShoppingCart);
		}
		if (mPersonalCenter != null) {
			transaction.hide(mPersonalCenter);
		}
		if (mPanicBuying != null) {
			transaction.hide(mPanicBuying);
		}
		if (mIntegralShopping != null) {
			transaction.hide(mIntegralShopping);
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate. It also sets stopThread, so a pending
		// countdown tick does not post another.
		unregisterReceiver(mMessageReceiver);
		stopThread = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back only while the sliding menu is closed. Two presses within 2000 ms exit:
		// presses at t and t+1500 ms exit, while presses at t and t+2500 ms just show the toast
		// again and restart the window.
		if (!open && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - ExitTime) > 2000) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.id.hour_title)
								+ getResources().getString(
										R.id.around_store_address),
						Toast.LENGTH_SHORT).show();
				ExitTime = System.currentTimeMillis();
			} else {
				// Clears goto_indiana, then System.exit ends the whole process, not only this
				// activity.
				PreferenceHelper.getMyPreference().getEditor()
						.putBoolean("goto_indiana", false).commit();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Static foreground flag, false while paused and true from onResume on.
		Constant.isForeground = false;
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Constant.isForeground = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 读取保存的配色
		Database.colorvalue_default_maintone = PreferenceHelper
				.getMyPreference().getSetting()
				.getInt("maintone", 0xffee7c60);
		Database.colorvalue_secondarycolor = PreferenceHelper
				.getMyPreference().getSetting()
				.getInt("secondarycolor", 0xff9fcb51);
		Database.colorvalue_background_main = PreferenceHelper
				.getMyPreference().getSetting()
				.getInt("background_main", 0xfff6f6f5);
		Database.colorvalue_font_main = PreferenceHelper.getMyPreference()
				.getSetting().getInt("font", 0xff45454d);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void getServiceList(String res, final ViewGroup parent) {
		// Sends the SERVICE request with uid and versioncode. The task receives the parent view
		// and the res value unchanged.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "SERVICE");
		map.put("param", param);

		String request = JsonHelper.toJson(map);
		GetServiceListTask task = new GetServiceListTask(res, this, parent,
				request);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Assumes the task has filled Database.SERVICE_MAP. A missing url is stored as an
				// empty string, while phone and address are stored as found.
				if (Database.SERVICE_MAP.get("url") == null) {
					PreferenceHelper.getMyPreference().getEditor().putString("url", "").commit();
				} else {
					PreferenceHelper.getMyPreference().getEditor()
							.putString("url", Database.SERVICE_MAP.get("url"))
							.commit();
				}
				PreferenceHelper.getMyPreference().getEditor()
						.putString("phone", Database.SERVICE_MAP.get("phone"))
						.commit();
				PreferenceHelper.getMyPreference().getEditor()
						.putString("address", Database.SERVICE_MAP.get("address"))
						.commit();

			}

			@Override
			public void onFailed() {
				// Failure only shows a toast; SERVICE_MAP stays null until the next create asks
				// again.
				Toast.makeText(
						HomeActivity.this,
						HomeActivity.this.getResources().getString(
								R.id.event_layout), Toast.LENGTH_SHORT).show();
			}
		});

	}

	@SuppressLint({"NewApi", "InflateParams"})
	private PopupWindow showPopWindows(final View view,boolean cancelable) {
		// Builds a full-screen popup whose container runs 16 animated flakes, and first sets this
		// activity's window background to opaque black.
		flakeView = new FlakeView(this);
		View root = getLayoutInflater().inflate(
				R.layout.view_drop_gold_animation, null);

		final LinearLayout container = (LinearLayout) root
				.findViewById(com.mx.mellevex.R.id.container);
		container.addView(flakeView);
		// The black background is set on this activity's own window, not on the popup.
		getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
		// The popup itself gets the translucent half_color background, can be closed by an outside
		// touch, takes focus and is centred over view.
		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		pop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd = new ColorDrawable(this.getResources().getColor(
				R.color.half_color));
		pop.setBackgroundDrawable(cd);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
		// The first button clears the flakes, closes the popup and opens the records list.
		root.findViewById(com.mx.mellevex.R.id.btn_ikow).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (container != null) {
							container.removeAllViews();
						}
						pop.dismiss();
						Intent intent = new Intent(HomeActivity.this,IndianaRecordsListActivity.class);
						startActivity(intent);
					}
				});
		// This second button only clears the flakes and closes the popup.
		root.findViewById(R.string.photo_picture).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (container != null) {
							container.removeAllViews();
						}
						pop.dismiss();

					}
				});
		return pop;
	}

	// 往下可以关闭广告页
	@SuppressLint("ClickableViewAccessibility")
	private void initAdverUpgrade() {

		// Sets up the ad panel in three steps: the skip button, the cached ad JSON from the
		// guang_gao preference with its countdown and jump target, and the upward drag that opens
		// the panel.
		pdView = (PullDoorView) findViewById(R.string.cannot_be_empty);
		tvHint = (TextView) findViewById(R.string.submit_failure);
		btn_hint = (TextView) findViewById(R.string.toast_reminder_colourful9);
		btn_skip_ad = (TextView) findViewById(R.string.consulting_is_submitted);

		// Makes the hint text pulse, fading in over 1400 ms and back out again, without end.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(1400);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		tvHint.startAnimation(alphaAnimation);
		// 跳过广告
		btn_skip_ad.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Message 2 stops the countdown before the panel is hidden, so any queued tick
				// finds time at -1 and does nothing.
				ServiceDialog.ButtonClickZoomInAnimation(v, 0.85f);
				handlerAD
						.sendEmptyMessage(2);
				advertisementHide();
			}
		});

		// 广告与升级
		// -------------------------------------------------------------广告-----------------------------------------------------------------

		String guangGaoJson = PreferenceHelper.getMyPreference().getSetting()
				.getString("guang_gao", "");
		// Each failure in the cached chain calls advertisementHide at once: empty JSON, a code
		// other than 1000, an empty result or an empty list.
		if (guangGaoJson != null && !guangGaoJson.equals("")
				&& guangGaoJson.length() != 0) {// 得出的结果
			HashMap<String, Object> advertisementMap = JsonHelper.fromJson(
					guangGaoJson, new TypeToken<HashMap<String, Object>>() {
					});
			// Same Double-to-int code check as for the skin config.
			if (advertisementMap != null && !advertisementMap.equals("")
					&& advertisementMap.get("code") != null
					&& !advertisementMap.get("code").equals("")
					&& Double.valueOf(advertisementMap.get("code").toString()).intValue() == 1000) {
				if (advertisementMap.get("result") != null
						&& !advertisementMap.get("result").equals("")) {
					// 得到广告的图片
					final ArrayList<LinkedHashTreeMap<String, Object>> advertisementImgArray = (ArrayList<LinkedHashTreeMap<String, Object>>) advertisementMap
							.get("result");

					if (advertisementImgArray != null
							&& !advertisementImgArray.equals("")
							&& advertisementImgArray.size() != 0) {

						/**
						 * 开始广告倒计时，按保存的序号（从1开始）取出要显示的广告
						 */
						handlerAD.sendEmptyMessage(1);
						// The saved index counts from 1 and must be between 1 and the list size,
						// or get throws. The default of 1 picks the first ad. The countdown has
						// already started, whether or not the chosen ad has an iurl.
						final int advertisementImgArrayIndex = PreferenceHelper
								.getMyPreference()
								.getSetting()
								.getInt("guang_gao_random",
										1);
						if (advertisementImgArray.get(
								advertisementImgArrayIndex - 1).get("iurl") != null
								&& !advertisementImgArray.get(
										advertisementImgArrayIndex - 1)
										.get("iurl").equals("")) {

							// The panel shows only when the chosen ad has a picture URL.
							pdView.setVisibility(View.VISIBLE);

						} else {
							pdView.setVisibility(View.GONE);
						}

						// ----------------------------------------------------------------------------------
						/**
						 * 取得广告跳转的类型
						 */
						if (advertisementImgArray.get(
								advertisementImgArrayIndex - 1).get("column") != null
								&& !advertisementImgArray.get(
										advertisementImgArrayIndex - 1)
										.get("column").equals("")) {

							// column must be a JSON string holding an integer, such as "3". The
							// cast fails on a numeric JSON value, and Integer.valueOf fails on
							// non-digits.
							columnInt = Integer
									.valueOf((String) advertisementImgArray
											.get(
													advertisementImgArrayIndex - 1)
											.get("column"));
						}
						/**
						 * 页面下提示文字，利用广告得到的标识符决定是否显示
						 */
						/**
						 * column为0 的时候这层样式我们取消
						 */
						if (columnInt == 0) {
							// Column 0 means the ad has no jump target, so the hint stays hidden.
							btn_hint.setVisibility(View.GONE);

						}
						/**
						 * 类型为7的时候的外链我们做特殊处理
						 */
						else if (columnInt == 7) {
							// Column 7 shows the hint only when the ad has a link.
							if (advertisementImgArray.get(
									advertisementImgArrayIndex - 1).get("link") != null
									&& !advertisementImgArray.get(
											advertisementImgArrayIndex - 1)
											.get("link").equals("")) {
								btn_hint.setVisibility(View.VISIBLE);
							} else {
								btn_hint.setVisibility(View.GONE);
							}
						} else {
							// Any other column shows the hint. Values outside 1 to 7 show it, but
							// tapping it only hides the panel.
							btn_hint.setVisibility(View.VISIBLE);
						}
						btn_hint.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ServiceDialog.ButtonClickZoomInAnimation(v,
										0.85f);

								// Jump targets by column: 1 goes to tab 1, 2 goes to tab 3, 3
								// opens more goods, 4 opens panic buying, 5 and 6 open screens
								// that need login, and 7 opens the link in a web page.
								if (columnInt == 1) {
									setTabSelection(1);
								} else if (columnInt == 2) {
									setTabSelection(3);
								} else if (columnInt == 3) {
									Intent intent = new Intent(
											HomeActivity.this,
											MoreGoodsActivity.class);
									startActivity(intent);
								} else if (columnInt == 4) {
									Intent intent = new Intent(
											HomeActivity.this,
											PanicBuyingActivtiyOne.class);
									startActivity(intent);
								} else if (columnInt == 5) {
									// A user counts as logged in only with a non-empty token in
									// USER_MAP; otherwise the login screen opens.
									if (Database.USER_MAP != null
											&& Database.USER_MAP.get("token") != null
											&& Database.USER_MAP.get("token")
													.length() != 0) {
										Intent intent = new Intent(
												HomeActivity.this,
												ShakeActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClass(HomeActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								} else if (columnInt == 6) {
									if (Database.USER_MAP != null
											&& Database.USER_MAP.get("token") != null
											&& Database.USER_MAP.get("token")
													.length() != 0) {
										Intent intent = new Intent(
												HomeActivity.this,
												GameIntegralListActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												HomeActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								} else if (columnInt == 7) {
									if (advertisementImgArray.get(
											advertisementImgArrayIndex - 1)
											.get("link") != null
											&& !advertisementImgArray.get(
													advertisementImgArrayIndex - 1)
													.get("link").equals("")) {
										String link = (String) advertisementImgArray
												.get(
														advertisementImgArrayIndex - 1)
												.get("link");
										Intent intent = new Intent();
										intent.setClass(HomeActivity.this,
												HtmlGraphicDetailsActivity.class);
										intent.putExtra("title", "");
										intent.putExtra("strUrl", link);
										startActivity(intent);
									}
								}
								// Hides the panel after any jump but leaves the countdown running,
								// so advertisementHide still runs when the countdown ends.
								pdView.setVisibility(View.GONE);
							}
						});
					} else {
						advertisementHide();
					}

				} else {
					advertisementHide();
				}

			} else {
				advertisementHide();
			}

		} else {
			advertisementHide();
		}
		// --------------------------------------------------------结束广告-----------------------------------------------------------------
		// ------------------------------------------------------------升级-----------------------------------------------------------------

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen height in pixels, used for both the open threshold and the scroll distance.
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// 获取屏幕高度
		mScreenHeigh = dm.heightPixels;

		// The scroller uses a bounce interpolator, so its motion overshoots and settles.
		final BounceInterpolator bi = new BounceInterpolator();
		final Scroller mScroller = new Scroller(HomeActivity.this, bi);
		pdView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning true here claims the gesture, so the move and up events also reach
					// this listener.
					mLastDownY = (int) event.getY();
					return true;

				case MotionEvent.ACTION_MOVE:
					mCurryY = (int) event.getY();

					// Only upward drags, where mDelY is negative, move the panel. scrollTo with
					// -mDelY lifts its content by the drag distance.
					mDelY = mCurryY - mLastDownY;
					if (mDelY < 0) {
						pdView.scrollTo(0, -mDelY);
					}
					break;

				case MotionEvent.ACTION_UP:
					mCurryY = (int) event.getY();
					mDelY = mCurryY - mLastDownY;
					if (mDelY < 0) {
						// The threshold is a quarter of the screen height. On a 1920 px screen, an
						// upward drag of more than 480 px opens the panel, and 480 px or less
						// springs it back.
						if (Math.abs(mDelY) > mScreenHeigh / 4) {// 如果向上滑动距离大于屏幕高度的1/4，就开启动画，翻开大门
							mScroller.startScroll(0, pdView.getScrollY(), 0,
									mScreenHeigh, 450);
							// Once opened, the panel is hidden and the countdown stops. The hint
							// request is sent directly here rather than through advertisementHide.
							pdView.setVisibility(View.GONE);
							// 停止广告倒计时
							handlerAD
									.sendEmptyMessage(2);
							// Same logged-in test as advertisementHide before the HINT request.
							if (Database.USER_MAP != null
									&& Database.USER_MAP.get("token") != null
									&& Database.USER_MAP.get("token").length() != 0) {
								getPayWayData(pdView);
							}
						} else {// 否则，关闭动画（大家踢门，把门踢回去了）
							// Springs back over 2000 ms from the current scroll offset to 0.
							mScroller.startScroll(0, pdView.getScrollY(), 0,
									-pdView.getScrollY(), 2000);
							pdView.scrollTo(mScroller.getCurrX(),
									mScroller.getCurrY());
							pdView.postInvalidate();// 刷新界面
						}

					}
					Log.i("onTouchEvent", "ACTION_UP");
					break;

				}
				// Move and up events are also handed to the panel's own touch handling, and its
				// result is returned.
				return pdView.onTouchEvent(event);

			}
		});
	}

	/**
	 * 广告移除的方法
	 * 
	 */
	public void advertisementHide() {

		// Called by the skip button, the failed-JSON branches and the end of the countdown, so it
		// can run more than once. Each run with a logged-in user sends one HINT request.
		pdView.setVisibility(View.GONE);
		btn_hint.setVisibility(View.GONE);
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			getPayWayData(pdView);
		}
	}

	public void getPayWayData(final View view) {
		// Sends the HINT request with uid, token and versioncode. Database.USER_MAP must be
		// non-null; every caller shown checks it first. Only result code 1000 opens the popup over
		// view, and a failure does nothing.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "HINT");
		map.put("param", param);

		String request = JsonHelper.toJson(map);
		final PayWayTask payWayTask = new PayWayTask("", this, null, request,
				HttpURL.HTTP_LOGIN17);
		payWayTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// code is read from the task after it succeeds; any value other than 1000 leaves
				// the screen as it is.
				if (payWayTask.code == 1000) {
					showPopWindows(view, true);
				}

			}

			@Override
			public void onFailed() {

			}
		});

	}

	// 刷新首页界面
	@SuppressLint("HandlerLeak")
	private Handler handlerSetUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 asks an existing home fragment to refresh after the remote config has
				// applied.
				if (mHome != null) {
					mHome.setUpdataUI();
				}
				break;
			}
		}
	};

	// 控制广告倒计时
	@SuppressLint("HandlerLeak")
	private Handler handlerAD = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread. Message 2 sets time to -1, which turns later ticks into
			// no-ops. Message 1 is one tick: from 6, ticks show 5, 4, 3, 2 and 1 one second apart,
			// and the sixth tick reaches 0 and hides the ad.
			switch (msg.what) {
			case 2:
				time = -1;
				break;
			case 1:
				// 每秒倒计时一次

				if (time >= 0) {
					time = time - 1;
					if (time <= 0) {
						// 移除广告操作
						advertisementHide();

					} else {
						// After onDestroy no further tick is posted, so the countdown stops with
						// the activity.
						if (!stopThread) {
							// 一秒后继续倒计时并刷新剩余秒数
							handlerAD
									.sendEmptyMessageDelayed(
											1, 1000);
							// The resource format string receives the remaining seconds as a long.
							btn_skip_ad.setText(String.format(
									HomeActivity.this.getResources().getString(
											R.id.my_convenience_services_lay),
									time));
						}
					}
				}

				break;
			}
		}
	};

	private void leftClassifiedSection() {
		// Resets both flags and hooks the menu's open and close events; the category list loads
		// lazily on the first opening.
		open = false;
		typeStart = false;
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				open = true;
				// Allows one request at a time, and only while TYPE_LIST is null. After a success
				// fills the list, later openings reuse the adapter already set.
				if (!typeStart && Database.TYPE_LIST == null) {
					typeStart = true;
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("uid", Constant.UID);
					param.put("id", "0");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("request", "CLIST");
					map.put("param", param);

					String request = JsonHelper.toJson(map);
					// The task gets the application instance and the menu fragment's root view.
					GetTypeListTask task = new GetTypeListTask("",
							MyApplication.getInstance(),
							(ViewGroup) fragment.mView, request);
					task.execute(new TaskCallback() {

						@Override
						public void onSucceed() {
							// The flag is cleared on success and on failure, so a failed load is
							// retried on the next opening.
							typeStart = false;
							if (Database.TYPE_LIST != null) {

								// 把加载的数据放在adapter中
								TypeAdapter adapter = new TypeAdapter(
										Database.TYPE_LIST, 0);
								// The list view lives inside the menu fragment's view, not in this
								// activity's layout.
								left_menu_listview = (ListView) fragment.mView
										.findViewById(R.string.recomm_prefecture_video_erro);
								left_menu_listview.setAdapter(adapter);
								left_menu_listview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Closes the menu before starting the next screen.
												toggle();

												// An entry without a "children" list counts as
												// one without children.
												if (Database.TYPE_LIST.get(position).get("children") != null
														&& ((ArrayList) Database.TYPE_LIST
														.get(position)
														.get("children")).size() != 0) {
													// Categories with children open TypeActivity by
													// position. Categories without children open the
													// goods list with the name, from set to 0, and cid
													// taken from the entry's id.
													Intent intent = new Intent(
															HomeActivity.this,
															TypeActivity.class);
													intent.putExtra(
															"position",
															position);
													startActivity(intent);

												} else {
													Intent intent = new Intent(
															HomeActivity.this,
															CommonGoodsListActivity.class);
													intent.putExtra(
															"name",
															Database.TYPE_LIST
																	.get(position)
																	.get("name")
																	.toString());
													intent.putExtra(
															"from",
															0);
													intent.putExtra(
															"cid",
															Database.TYPE_LIST
																	.get(position)
																	.get("id")
																	.toString());
													startActivity(intent);

												}
											}

										});
							}

						}

						@Override
						public void onFailed() {

							// Only the in-flight flag is reset; nothing is shown to the user.
							typeStart = false;
						}

					});

				}
			}

		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				// Cleared here, so onKeyDown runs the exit logic again.
				open = false;

			}

		});

	}

}
