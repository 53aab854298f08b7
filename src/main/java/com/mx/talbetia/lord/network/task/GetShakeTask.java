/*
 * Posts a shake request and keeps the reply in public fields for the caller: code records 1000,
 * 1001 or 1003, and shakeMap holds the result object. Nothing shared is written. onStateFinish
 * only reports success, so the caller reads code and shakeMap from the task in its callback, after
 * getData has finished. Network and empty-reply failures leave getData as exceptions, with
 * exceptionType marking timeouts and socket errors.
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
 * 摇一摇
 */

public class GetShakeTask extends UtilityTask {
	public static final String TAG = "GetShakeTask";

	public static int networkStatus = 404;

	/**
	 * Public and not final, so the endpoint can be changed before getData.
	 */
	public String URL = HttpURL.HTTP_LOGIN23;
	private String exceptionType = "other";

	public String resultString;
	public String json;
	/**
	 * Stays 0 when the parse yields null, the code is missing, or the code is not one of 1000,
	 * 1001 or 1003.
	 */
	public int code = 0;
	/**
	 * Stays null unless a code-1000 reply carries a non-empty result.
	 */
	public LinkedHashTreeMap<String, String> shakeMap = null;

	/**
	 * Every constructor keeps the default URL; only the two-argument form leaves json null.
	 */
	public GetShakeTask(String msg, Context ctx, ViewGroup view, String mJson) {
		super(msg, ctx, view);
		this.json = mJson;
	}

	public GetShakeTask(String msg, Context ctx) {
		super(msg, ctx);
	}

	public GetShakeTask(String msg, Context ctx, String mJson) {
		super(msg, ctx);
		this.json = mJson;
	}

	@Override
	public void onStateFinish(TaskCallback successfulCallback) {
		// Succeeds for any code, so code must be checked before shakeMap is used.
		successfulCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback errorCallback) {
		errorCallback.onFailed();

	}

	@Override
	public void getData() throws Exception {
		// A new client per call, closed in finally.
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

			// An empty body becomes an exception and reaches the error path.
			if (resultString == null || resultString.equals(""))
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			else {
				Map<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				
				// A null parse result skips every branch and leaves code at 0; a code parsed as
				// 1000.0 still matches, since Double.valueOf("1000.0").intValue() is 1000.
				if (map != null && !map.equals("") && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					// 服务端返回状态值
					code = 1000;
					
					// When result is missing or an empty string, code is 1000 but shakeMap stays
					// null, so code 1000 alone does not guarantee a map.
					if (map.get("result")!= null
							&& !map.get("result").equals("")) {
					
					// Unchecked cast; a non-object result throws ClassCastException, which is
					// logged and rethrown below.
					shakeMap=(LinkedHashTreeMap<String, String>)map.get("result");
						
					}
				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;

				} else if (map != null && !map.equals("")
						&& map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1003) {
					code = 1003;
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
