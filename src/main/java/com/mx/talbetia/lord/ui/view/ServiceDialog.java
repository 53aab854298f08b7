/*
 * Static helpers for a customer-service popup and related screen actions. CustomerServiceDialog
 * inflates a layout with two buttons: one dials the given number through CallPhone, the other
 * opens the address through CallMap. CallMap uses isInstallByread to choose between installed map
 * apps and an in-app web page. The remaining helpers handle tasks shared with other screens: a
 * press animation, cleaning and cutting strings, loading remote images, and loading pictures from
 * the folder stored under the "filePath" preference.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.ui.activity.HtmlActivity;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.weltatix.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

public class ServiceDialog {
	/**
	 * 设置动画
	 * 
	 * @param view  要放大或者缩小的控件
	 * @param value 要放大或者缩小的倍数
	 */
	public static void ButtonClickZoomInAnimation(View view, float value) {
		// 按钮点击动画
		AnimatorSet bouncer = new AnimatorSet(); // 组合动画
		// Both axes start at the given factor and return to 1.0, so 0.85 makes the view snap to
		// 85% size and grow back to normal.
		bouncer.playTogether(ObjectAnimator.ofFloat(view, "scaleX", value, 1.0f), ObjectAnimator.ofFloat(view, "scaleY",
				value, 1.0f));
		// The whole bounce lasts 200 ms and starts right away; the caller does not wait for it to
		// finish.
		bouncer.setDuration(200).start();
	}

	/**
	 * Tries Google Maps, then Baidu Map, then Amap, and opens the first one installed. If none is
	 * installed, it opens HtmlActivity on a web map URL.
	 */
	public static void CallMap(Context context, String address) {
		// A null or empty address does nothing at all, so no activity is started.
		if (address != null && !address.equals("")) {
			if (isInstallByread("com.google.android.apps.maps")) {
				// 谷歌
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
						+ Uri.encode(address)));
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// Pins the intent to the Maps activity by class name, so the browser never handles
				// it.
				mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				context.startActivity(mapIntent);
			} else if (isInstallByread("com.baidu.BaiduMap")) {
				// 百度
				Intent mapIntent = new Intent(Intent.ACTION_VIEW);
				// The geo URI leaves coordinates empty and passes the encoded address as the
				// query.
				mapIntent.setData(Uri.parse("geo:,," + Uri.encode(address)));
				mapIntent.setPackage("com.baidu.BaiduMap");
				context.startActivity(mapIntent);
			} else if (isInstallByread("com.autonavi.minimap")) {
				// 高德
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("androidamap://viewGeo?sourceApplication=softname&addr=" + Uri.encode(address)));
				mapIntent.setPackage("com.autonavi.minimap");
				context.startActivity(mapIntent);
			} else {
				StringBuffer url = null;
				// Only a LANGUAGE of exactly "CN" picks the Baidu web geocoder; null, empty or any
				// other value falls through to the Google web map.
				if (Database.LANGUAGE != null && !Database.LANGUAGE.equals("") && Database.LANGUAGE.equals("CN")) {
					// 百度网页版
					url = new StringBuffer();
					url.append("http://api.map.baidu.com/geocoder?address=");
					url.append(Uri.encode(address));
					url.append("&output=html");
				} else {
					// 谷歌
					url = new StringBuffer();
					url.append("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=");
					url.append(Uri.encode(address));
					url.append("&output=html");
				}
				
				// HtmlActivity receives the finished URL through the "addressUrl" extra.
				Intent intent = new Intent();
				intent.setClass(context, HtmlActivity.class);
				intent.putExtra("addressUrl", url.toString());
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 打电话
	 * 
	 * @param context
	 * @param message
	 */
	public static void CallPhone(final Context context, String message) {
		// A null or empty number is ignored; otherwise ACTION_CALL dials at once without showing
		// the dial pad.
		if (message != null && !message.equals("")) {
			// 使用系统本身打电话界面
			try {
				// Any exception from startActivity is printed and swallowed, so the caller never
				// learns that the call failed.
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));// 直接拨打电话
				context.startActivity(dialIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 客服中心对话框
	 * 
	 * @param context
	 * @param phoneNum
	 * @param address
	 */
	public static void CustomerServiceDialog(final Context context, final String phoneNum, final String address) {
		// 加载自定义布局
		View v = ((Activity) context).getLayoutInflater().inflate(R.layout.kefu_view, null);
		// The context must be an Activity, because the layout is inflated through its
		// LayoutInflater.
		Button dialog_message2 = (Button) v.findViewById(R.string.dialog_message2);
		Button each_number = (Button) v.findViewById(R.string.each_number);
		// 电话号码
		TextView the_total_required = (TextView) v.findViewById(R.string.the_total_required);
		the_total_required.setText(context.getResources().getString(R.id.download_icon) + "“" + phoneNum + "”"
				+ context.getResources().getString(R.id.download_textView));
		// After calling, both buttons dismiss the dialog held in CommonDialog.dialog2, which
		// onehasview is expected to have set.
		dialog_message2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CallPhone(context, phoneNum);
				CommonDialog.dialog2.dismiss();
			}
		});
		TextView relaxation_has_completed = (TextView) v.findViewById(R.string.has_involved_in);
		relaxation_has_completed.setText(context.getResources().getString(R.id.download_progressBar));
		each_number.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CallMap(context, address);
				CommonDialog.dialog2.dismiss();
			}
		});
		// The yes/no callbacks are empty, so the dialog's own buttons only close it; all real
		// actions come from the two buttons inside the view.
		CommonDialog.onehasview(context, "", context.getResources().getString(R.id.my_progress_text), true,
				context.getResources().getString(R.id.selected_view), v, new DialoListener() {
					@Override
					public void yes() {

					}

					@Override
					public void no() {

					}
				});
	}

	/**
	 * 过滤特殊字符
	 * 
	 * @param sourceStr
	 * @param num       条数
	 * @return
	 */
	public static String getStringRemoveSymbols(String sourceStr, int num) {
		// A null source throws here. Example: " a b/c@(d) " trims to "a b/c@(d)", loses the space
		// to give "ab/c@(d)", then loses / @ ( ) to give "abcd".
		sourceStr = sourceStr.trim().replaceAll("\\s", "").replaceAll("\n", "").replaceAll("\r", "")
				.replaceAll("\t", "").replaceAll("\\/", "").replaceAll("\\@", "").replaceAll("\\&", "")
				.replaceAll("\\%", "").replaceAll("\\*", "").replaceAll("\\^", "").replaceAll("\\$", "")
				.replaceAll("\\#", "").replaceAll("\\!", "").replaceAll("\\(", "").replaceAll("\\)", "");

		// Continuing the example with num 3, "abcd" becomes "abc"; num 0 gives "", and a negative
		// num throws from substring.
		return sourceStr.length() >= num ? sourceStr.substring(0, num) : sourceStr;
	}

	// 判断应用是否已安装
	public static boolean isInstallByread(String packageName) {
		// Asks the application's PackageManager for the package; only NameNotFoundException counts
		// as not installed.
		try {
			MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void setPicture(String url, final ImageView iv, final ImageView.ScaleType scaleType) {

		// Loads through the shared application image loader and its default options. Each callback
		// sets the requested scale type, so the view keeps it whatever the outcome.
		MyApplication.getInstance().imageLoader.displayImage(url, iv, MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(scaleType);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							// A cancelled load turns off adjustViewBounds, while a completed load
							// turns it on; the start and fail callbacks leave it unchanged.
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(scaleType);
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(scaleType);
						}
					}

				});
	}

	/**
	 * @param view
	 * @param pictureName
	 * @param mContext
	 * @return 是否成功
	 */
	public static boolean setSDCardBitmap(View view, String pictureName, Context mContext) {
		// Starts as true and becomes false only once the bitmap is set as the background, so true
		// means nothing was applied.
		boolean is = true;
		// The base folder comes from the "filePath" setting; if it is empty or the name is empty,
		// the method returns true without touching the disk.
		String name = PreferenceHelper.getMyPreference().getSetting().getString("filePath", "");

		if (pictureName != null && !pictureName.equals("") && name != null && !name.equals("")) {
			File f = new File(name, pictureName);
			if (f != null && f.exists()) {
				Bitmap img = BitmapFactory.decodeFile(f.toString());
				if (view != null && img != null) {
					// Requires the file to exist and to decode to a bitmap; an unreadable file
					// gives a null bitmap and the view is left unchanged.
					view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), img));
					is = false;
				}
			}
		}
		return is;
	}

	/**
	 * 从本地获取图片
	 *
	 * @param iv          view
	 * @param pictureName 图片名称
	 * @param scaleType   图片填充方式
	 * @param mContext    上下文
	 */
	public static boolean setSDCardBitmap(ImageView iv, String pictureName, ImageView.ScaleType scaleType, Context mContext) {
		// Same lookup and return rule as the View overload: false after success, true otherwise.
		boolean is = true;
		String name = PreferenceHelper.getMyPreference().getSetting().getString("filePath", "");

		if (pictureName != null && !pictureName.equals("") && name != null && !name.equals("")) {
			File f = new File(name, pictureName);
			if (f != null && f.exists()) {
				Bitmap img = BitmapFactory.decodeFile(f.toString());
				if (iv != null && img != null) {
					// Sets the picture as the image content rather than the background, then
					// applies the given scale type.
					iv.setImageBitmap(img);
					iv.setScaleType(scaleType);
					is = false;
				}
			}
		}
		return is;
	}
}
