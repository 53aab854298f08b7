/*
 * Fetches one page of list items from a caller-given URL and merges it into the shared list
 * Database.PUBLIC_LIST. getData runs on the worker thread and parses the reply. With code 1000 it
 * keeps the page in PUBLIC_LIST; it sets code to 1001 when that page is empty or when the server
 * answered 1001. onStateFinish then runs on the main thread: depending on isrefresh and on the
 * last item ids, it replaces, clears or extends the shared list, then calls onSucceed. Failures
 * are rethrown so UtilityTask calls onStateError instead.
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

public class PublicGetListTask extends UtilityTask {
	public static final String TAG = "PublicGetListTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = "";
	public String json;
	public ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST = null;
	private String exceptionType = "other";
	public int code = 0;
	/**
	 * When true, a successful page replaces the shared list's contents instead of being appended
	 * to them.
	 */
	private boolean isrefresh = false;

	public PublicGetListTask(String message, Context context) {
		super(message, context);
	}

	public PublicGetListTask(String message, Context context, String json) {
		super(message, context);
		this.json = json;
	}

	public PublicGetListTask(String message, Context context, ViewGroup view,
			String json, boolean isrefresh, String URL) {
		super(message, context, view);
		this.json = json;
		this.isrefresh = isrefresh;
		this.URL = URL;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.PUBLIC_LIST itself.
		if (code == 1000) {
			ArrayList<LinkedHashTreeMap<String, Object>> temp_array = PUBLIC_LIST;
			if (Database.PUBLIC_LIST == null) {
				// The first page becomes the shared list object itself, so later appends to
				// Database.PUBLIC_LIST also change the list this task holds in PUBLIC_LIST.
				Database.PUBLIC_LIST = temp_array;
			} else {
				// 刷新，清空旧数据
				if (isrefresh && Database.PUBLIC_LIST != null) {
					// removeAll with the list as its own argument empties it, which makes the size
					// check below pass so the fresh page is appended.
					Database.PUBLIC_LIST
							.removeAll(Database.PUBLIC_LIST);
				}
				// Append only when the list is empty or the last id differs
				if (Database.PUBLIC_LIST.size() == 0
						|| !temp_array.isEmpty() && !temp_array
								.get(temp_array.size() - 1)
								.get("id")
								.equals(Database.PUBLIC_LIST
										.get(Database.PUBLIC_LIST
												.size() - 1)
										.get("id"))) {
					for (int i = 0; i < temp_array.size(); i++) {
						Database.PUBLIC_LIST.add(temp_array
								.get(i));
					}
				}
			}
		}
		// Reached for every code, so callers must read code; only 1000 changes the shared list.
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
		post.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				TypeToken<HashMap<String, Object>> listType = new TypeToken<HashMap<String, Object>>() {
				};
				HashMap<String, Object> defaults = null;
				defaults = JsonHelper.fromJson(resultString, listType);
				if (defaults != null
						&& !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1000) {
					code = 1000;
					// Code 1000 with a null or empty "result" is turned into 1001, so
					// onStateFinish leaves the shared list alone.
					if (defaults.get("result") != null
							&& !defaults.get("result").equals("")) {
						PUBLIC_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) defaults
								.get("result");
					} else {
						// 请求结果为空
						code = 1001;
					}
				} else {
					// Codes other than 1000 and 1001 leave code at 0, its starting value.
					if (defaults.get("code") != null
							&& !defaults.get("code").toString().equals("")
							&& Double.valueOf(defaults.get("code").toString())
									.intValue() == 1001) {
						code = 1001;
					}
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
			// Shuts down the per-call client whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
