/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare), which can't be had
 * here: ShareSDK is an outside sharing service with its own SDK and servers. This stand-in sends
 * nothing; show() records what would be shared (in SHARED and the log).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

	/** Every share shown, oldest first: title, titleUrl, text, imageUrl, url. */
	public static final List<HashMap<String, String>> SHARED = new ArrayList<HashMap<String, String>>();

	private final HashMap<String, String> params = new HashMap<String, String>();

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void show(Context context) {
		SHARED.add(params);
		Log.i("OnekeyShare", "would share " + params);
	}
}
