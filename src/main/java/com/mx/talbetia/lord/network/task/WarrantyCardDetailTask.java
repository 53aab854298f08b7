/*
 * Posts a JSON body to a fixed endpoint. When the reply's code is 1000 and "result" is a non-empty
 * list, it keeps that list in WARRANTY_CARD and sets code to 1000. A reply code of 1001 sets code
 * to 1001; anything else, including 1000 with an empty list, leaves code at 0. getData runs on
 * UtilityTask's worker thread and rethrows failures so onStateError is called, while parsed
 * replies lead to onSucceed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class WarrantyCardDetailTask extends UtilityTask {
	public static final String TAG = "WarrantyCardDetailTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN4;
	public String json;
	public int code = 0;
	/**
	 * Null until a reply with code 1000 and at least one item arrives.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> WARRANTY_CARD = null;
	private String exceptionType = "other";
	

	public WarrantyCardDetailTask(String message, Context context) {
		super(message, context);
	}

	public WarrantyCardDetailTask(String message, Context context, String json) {
		super(message, context);
		this.json = json;
	}

	public WarrantyCardDetailTask(String message, Context context, ViewGroup view, String json) {
		super(message, context, view);
		this.json = json;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// Runs for every parsed reply, so the caller checks code and WARRANTY_CARD to learn the
		// outcome.
		taskCallback.onSucceed();
	}

	@Override
	public void onPreStart() {
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpclient = new MyHttpclient();
		HttpClient client = myHttpclient.getHttpClient(15000, 15 * 1000);
		HttpPost post = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		// json must be set before execute; the one-argument constructor leaves it null.
		post.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				TypeToken<HashMap<String, Object>> listType = new TypeToken<HashMap<String, Object>>() {
				};
				HashMap<String, Object> defaults = JsonHelper
						.fromJson(resultString, listType);
				// The code value goes through toString and Double.valueOf, so a parsed 1001 or
				// 1001.0 both end up as 1001.
				if (defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1000) {
					ArrayList<LinkedHashTreeMap<String, Object>> ary = (ArrayList<LinkedHashTreeMap<String, Object>>) defaults
							.get("result");
					// Example: a "result" of [] has size 0, so neither field changes and the
					// caller sees code 0 rather than 1000.
					if (ary.size() > 0) {
						WARRANTY_CARD = ary;
						code = 1000;
					}
				} else if (defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1001) {
					code = 1001;
				}
			} else {
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			}
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			// Shuts down the per-call client's connections after any outcome.
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
