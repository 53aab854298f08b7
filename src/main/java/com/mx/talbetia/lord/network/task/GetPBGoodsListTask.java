/*
 * Fetches a page of goods from a caller-chosen URL and merges it into the shared static list
 * Database.PB_GOODS_LIST, keyed on each item's bid. getData posts the JSON body and only stores
 * the reply code and page in fields. onStateFinish runs afterwards and, on code 1000, installs,
 * refills or extends the shared list, then always reports success. The shared list is treated as
 * an ArrayList throughout, so the page list from the reply must be one.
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
 * 获取商品列表
 */
public class GetPBGoodsListTask extends UtilityTask {
	public static final String TAG = "GetVipGoodsListTask";
	public static int networkStatus = 404;

	/**
	 * Default endpoint only; the six-argument constructor overwrites it with its Url argument.
	 */
	public String URL = HttpURL.HTTP_LOGIN17;
	private String exceptionType = "other";

	public String resultString;
	public String json;
	/**
	 * Stays 0 when the reply has no code, or a code other than 1000 or 1001, so the caller checks
	 * it after the success callback.
	 */
	public int code = 0;
	private boolean isrefresh;
	private List<LinkedHashTreeMap<String, String>> goods_list;

	/**
	 * Only constructor that sets isrefresh and the URL; the others keep HTTP_LOGIN17 and append
	 * pages.
	 */
	public GetPBGoodsListTask(String msg, Context ctx, ViewGroup view,
			String mJson, boolean isrefresh, String Url) {
		super(msg, ctx, view);
		this.json = mJson;
		this.isrefresh = isrefresh;
		this.URL = Url;
	}

	public GetPBGoodsListTask(String msg, Context ctx) {
		super(msg, ctx);
	}

	/**
	 * Leaves isrefresh false, so pages fetched through this form are always appended.
	 */
	public GetPBGoodsListTask(String msg, Context ctx, String mJson) {
		super(msg, ctx);
		this.json = mJson;
	}

	@Override
	public void onStateFinish(TaskCallback successfulCallback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.PB_GOODS_LIST itself.
		if (code == 1000) {
			if (Database.PB_GOODS_LIST == null) {
				// The cast assumes the parsed list is an ArrayList; any other List type throws
				// ClassCastException here.
				Database.PB_GOODS_LIST = (java.util.ArrayList) goods_list;
			} else {
				// Refresh empties the shared list in place, so screens holding the same reference
				// see the new page replace the old items.
				if (isrefresh) {
					if (Database.PB_GOODS_LIST != null) {
						Database.PB_GOODS_LIST
								.removeAll(Database.PB_GOODS_LIST);
					}
				}
				// Appends when the shared list is empty, or when the page is non-empty and its
				// last bid differs from the shared list's last bid. For example, an empty shared
				// list takes any page, even an empty one, while a page ending in bid 7 after a
				// list ending in bid 7 is dropped.
				if (( Database.PB_GOODS_LIST.size()==0  )||!goods_list.isEmpty() && !(goods_list
						.get(goods_list.size() - 1).get("bid")
						.equals(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST
								.size() - 1).get("bid")))) {
					for (int i = 0; i < goods_list.size(); i++) {
						((java.util.ArrayList) Database.PB_GOODS_LIST).add(goods_list.get(i));
					}
				}
			}
		}
		// Called for codes 0 and 1001 too.
		successfulCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback errorCallback) {
		errorCallback.onFailed();

	}

	@Override
	public void getData() throws Exception {
		// A fresh client per call, released in finally.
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

			// An empty body becomes an exception rather than a parse of nothing.
			if (resultString == null || resultString.equals(""))
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			else {
				Map<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The code goes through its text and Double, so a value parsed as 1000.0 still
				// matches: Double.valueOf("1000.0").intValue() is 1000.
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					code = 1000;
					// Unchecked cast; each item is expected to carry a bid key for the repeat
					// check.
					goods_list = (List<LinkedHashTreeMap<String, String>>) map
							.get("result");
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors set exceptionType; all failures are logged and rethrown.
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
			// Runs whether the request succeeded or threw.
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
