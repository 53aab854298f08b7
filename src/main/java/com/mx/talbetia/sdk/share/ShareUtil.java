package com.mx.talbetia.sdk.share;

import android.content.Context;

import com.mx.weltatix.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareUtil {

	/**
	 * 一键分享: shares text, picture and link through ShareSDK's one-key share list, under the
	 * app's name.
	 */
	public static void initOnekeyShare(Context context, String text, String imageUrl, String url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(context.getString(R.string.app_name));
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.show(context);
	}
}
