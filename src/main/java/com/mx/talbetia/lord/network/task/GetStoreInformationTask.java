/*
 * Posts a JSON request for store information and keeps the result map in the public field
 * store_information_list, with the reply code in code. Everything stays on the task object, and
 * onStateFinish only reports success, so the caller reads both fields in its callback after
 * getData. When a map is already held, an empty result downgrades the code to 1001. A refresh
 * replaces the held map, and without refresh the held map is kept and the new one dropped.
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 获取商家信息
 */
public class GetStoreInformationTask extends UtilityTask {
	public static final String TAG = "GetStoreInformationTask";

	public static int networkStatus = 404;

	/**
	 * Public and not final, so it can be redirected before getData.
	 */
	public String URL = HttpURL.HTTP_LOGIN6;
	private String exceptionType = "other";

	public String resultString;
	public String json;
	/**
	 * No initializer, so it reads 0 until a reply with code 1000 or 1001 arrives.
	 */
	public int code;
	/**
	 * Set only by the five-argument constructor; it matters only when store_information_list is
	 * already non-null.
	 */
	private boolean isrefresh = false;
	/**
	 * Public, so a caller may preset it; a fresh task starts with null and takes the first result
	 * as is.
	 */
	public LinkedHashTreeMap<String, String> store_information_list = null;

	/**
	 * The one- and two-argument forms leave json null, and getData sends json as the body, so set
	 * it before the request.
	 */
	public GetStoreInformationTask(String msg, Context ctx, ViewGroup view,
			String mJson) {
		super(msg, ctx, view);
		this.json = mJson;
	}

	public GetStoreInformationTask(String msg, Context ctx) {
		super(msg, ctx);
	}

	public GetStoreInformationTask(String msg, Context ctx, String mJson) {
		super(msg, ctx);
		this.json = mJson;
	}

	public GetStoreInformationTask(String msg, Context ctx, ViewGroup view,
			String mJson, boolean isrefresh) {
		super(msg, ctx, view);
		this.json = mJson;
		this.isrefresh = isrefresh;
	}

	@Override
	public void onStateFinish(TaskCallback successfulCallback) {
		// Succeeds for every code, so the caller checks code before using store_information_list.
		successfulCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback errorCallback) {
		errorCallback.onFailed();

	}

	@Override
	public void getData() throws Exception {
		// A fresh client per call, shut down in finally.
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

			// An empty reply is raised as an exception rather than parsed.
			if (resultString == null || resultString.equals(""))
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			else {
				Map<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				
				// The code goes through Double, so a value parsed as 1000.0 still equals 1000.
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					// 服务端返回状态值
					LinkedHashTreeMap<String, String> map_information = (LinkedHashTreeMap<String, String>) map
							.get("result");
					code = 1000;
					// First result: kept as is, even an empty map, with code left at 1000.
					if (store_information_list == null) {
						store_information_list = map_information;
					} else {
						// Reached only when a map was already held: an empty result turns code
						// 1000 into 1001.
						if (map_information.size() == 0) {
							code = 1001;
						}
						// With refresh, the old map is cleared in place before being replaced, so
						// any other holder of the old reference sees it emptied. Without refresh,
						// the new result is discarded.
						if (isrefresh) {
							// 刷新
							store_information_list.clear();
							store_information_list = map_information;
						}
					}
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;

				}
			}
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors set exceptionType; every exception is logged and
			// rethrown.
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
			// Runs on success and failure alike, releasing the client's connections.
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
