/*
 * Posts a search request as JSON and collects the returned items in the shared static list
 * Database.SEARCH_LIST. getData stores the reply code and the result list in fields, and
 * onStateFinish, run after it, merges them on code 1000 and then always reports success. There is
 * no refresh flag, so pages are only ever added. Results from a new search land after whatever the
 * list already holds unless it is set to null or emptied first.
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
 * 搜索列表
 */
public class GetSearchListTask extends UtilityTask {
	public static final String TAG = "GetSearchListTask";
	public static int networkStatus = 404;

	/**
	 * Public and not final, so a caller can change the endpoint before getData runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN;
	/**
	 * Stays "other" unless a connect timeout or socket error occurs.
	 */
	private String exceptionType = "other";

	public String resultString;
	public String json;
	/**
	 * 0 until a reply with code 1000 or 1001 arrives; other codes leave it 0.
	 */
	public int code = 0;
	/**
	 * Filled only on code 1000, and read only under that same check.
	 */
	private List<LinkedHashTreeMap<String, String>> search_list;

	/**
	 * Every constructor leaves URL at its default; the one- and two-argument forms also leave json
	 * null, so json must be set before getData.
	 */
	public GetSearchListTask(String msg, Context ctx, ViewGroup view,
							 String mJson) {
		super(msg, ctx, view);
		this.json = mJson;
	}

	public GetSearchListTask(String msg, Context ctx) {
		super(msg, ctx);
	}

	public GetSearchListTask(String msg, Context ctx, String mJson) {
		super(msg, ctx);
		this.json = mJson;
	}

	@Override
	public void onStateFinish(TaskCallback successfulCallback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.SEARCH_LIST itself.
		if (code == 1000) {
			// First page: the reply's list object becomes the shared list itself.
			if (Database.SEARCH_LIST == null) {
				Database.SEARCH_LIST = search_list;
			} else {
				// Appends only a non-empty page whose last id differs from the shared list's last
				// id, or any non-empty page when the shared list is empty. For example, a list
				// ending in id 12 and a page ending in id 12 counts as a repeat and is skipped.
				if (!search_list.isEmpty() && (Database.SEARCH_LIST.isEmpty()
						|| !(search_list.get(search_list.size() - 1).get("id")
						.equals(Database.SEARCH_LIST.get(Database.SEARCH_LIST
								.size() - 1).get("id"))))) {
					for (int i = 0; i < search_list.size(); i++) {
						Database.SEARCH_LIST.add(search_list.get(i));
					}
				}
			}
		}
		// Reported for every code, so the caller reads code to tell 1000 from 1001 or 0.
		successfulCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback errorCallback) {
		errorCallback.onFailed();

	}

	@Override
	public void getData() throws Exception {
		// A new client each call, shut down in finally.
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

			// An empty reply is raised as an exception so the error path runs.
			if (resultString == null || resultString.equals(""))
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			else {
				Map<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The Double round-trip lets a code parsed as 1000.0 compare equal to 1000.
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					code = 1000;
					// Unchecked cast to a list of string maps, each needing an id key for the
					// merge check.
					search_list = (List<LinkedHashTreeMap<String, String>>) map
							.get("result");
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Socket-level failures are tagged; all exceptions are logged and rethrown.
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
