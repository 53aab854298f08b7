/*
 * Fetches one page of second-hand goods by posting a JSON body to a URL and merges that page into
 * the shared static list Database.GOODS_OLD_LIST. getData does the network work and only records
 * the reply in the code and goods_list fields. onStateFinish reads those fields afterwards, so it
 * must run after getData. On code 1000 the page becomes the shared list, replaces its contents
 * when isrefresh is set, or is appended to it. The success callback fires whatever the code is, so
 * the caller checks code itself.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 获取二手商品
 */
public class GetOldGoodsListTask extends UtilityTask {
	public static final String TAG = "GetOldGoodsListTask";
	public static int networkStatus = 404;

	/**
	 * Public and not final, so a caller may point the task at another endpoint before getData
	 * runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN;
	/**
	 * Becomes socketException only on a connect timeout or socket error; any other failure leaves
	 * "other" for getExceptionType to report.
	 */
	private String exceptionType = "other";

	public String resultString;
	public String json;
	/**
	 * Stays 0 when the reply has no code, or a code other than 1000 or 1001.
	 */
	public int code = 0;
	private boolean isrefresh;
	/**
	 * Set only on code 1000 in getData; onStateFinish checks code before touching it.
	 */
	private List<LinkedHashTreeMap<String, String>> goods_list;

	/**
	 * Only constructor that sets isrefresh; the other two leave it false, so their pages are
	 * always appended.
	 */
	public GetOldGoodsListTask(String msg, Context ctx, ViewGroup view,
			String mJson, boolean isrefresh) {
		super(msg, ctx, view);
		this.json = mJson;
		this.isrefresh = isrefresh;
	}

	/**
	 * Leaves json null, and getData sends json as the request body, so callers of this form set
	 * the public json field first.
	 */
	public GetOldGoodsListTask(String msg, Context ctx) {
		super(msg, ctx);
	}

	public GetOldGoodsListTask(String msg, Context ctx, String mJson) {
		super(msg, ctx);
		this.json = mJson;
	}

	@Override
	public void onStateFinish(TaskCallback successfulCallback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.GOODS_OLD_LIST itself.
		if (code == 1000) {
			// On the first load the page list itself becomes the shared list, so later appends go
			// into the list taken from this reply.
			if (Database.GOODS_OLD_LIST == null) {
				Database.GOODS_OLD_LIST = goods_list;
			} else {
				// With isrefresh the shared list is emptied in place rather than replaced, so
				// every holder of that reference sees it emptied and then refilled.
				if (isrefresh) {
					if (Database.GOODS_OLD_LIST != null) {
						Database.GOODS_OLD_LIST
								.removeAll(Database.GOODS_OLD_LIST);
					}
				}
				// The page is appended only when it is non-empty and either the shared list is
				// empty or the last ids differ. For example, a shared list ending in id 40 and a
				// page ending in id 40 counts as a repeat and is dropped, while a page ending in
				// id 60 is added.
				if (!goods_list.isEmpty() && ((Database.GOODS_OLD_LIST.size()==0)||!(goods_list
						.get(goods_list.size() - 1).get("id")
						.equals(Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST
								.size() - 1).get("id"))))) {
					for (int i = 0; i < goods_list.size(); i++) {
						Database.GOODS_OLD_LIST.add(goods_list.get(i));
					}
				}
			}
		}
		// Reached for every code, including 0 and 1001.
		successfulCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback errorCallback) {
		errorCallback.onFailed();

	}

	@Override
	public void getData() throws Exception {
		// A new client is built on each call and shut down in finally, so no connection outlives
		// the task.
		HttpClient httpClient = new MyHttpclient().getHttpClient(15000,
				15000);
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {
			HttpResponse response = httpClient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "resultString == " + resultString);

			// An empty reply is turned into an exception, so the task fails instead of parsing
			// nothing.
			if (resultString == null || resultString.equals(""))
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			else {
				Map<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The code is compared through its text and Double because the parsed value may
				// print as 1000.0, and Double.valueOf("1000.0").intValue() gives 1000.
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					code = 1000;
					// Unchecked cast: each entry of result is taken as a string map, and
					// onStateFinish needs an id key in the last one.
					goods_list = (List<LinkedHashTreeMap<String, String>>) map
							.get("result");
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors are tagged so callers can tell them apart through
			// getExceptionType; every exception is logged and rethrown.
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
			httpClient.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onPreStart() {

	}
}
