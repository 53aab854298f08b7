/*
 * Posts a JSON request and caches the returned service map in the static Database.SERVICE_MAP.
 * Unlike the list tasks it keeps no code field. getData writes the shared map directly on code
 * 1000 and ignores any other code, and onStateFinish only reports success. Failures leave getData
 * as exceptions, with exceptionType marking timeout and socket errors.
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
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 获取服务信息
 */
public class GetServiceListTask extends UtilityTask {
	public static final String TAG = "SERVICE";
	public static int networkStatus = 404;

	/**
	 * Public and not final; a caller may change the endpoint before getData.
	 */
	public String URL = HttpURL.HTTP_LOGIN;
	/**
	 * Only connect timeouts and socket errors change this from "other".
	 */
	private String exceptionType = "other";

	public String resultString;
	public String json;

	
	/**
	 * Every constructor keeps the default URL; the two-argument form leaves json null, and getData
	 * sends json as the body.
	 */
	public GetServiceListTask(String msg, Context ctx, ViewGroup view,String mJson) {
		super(msg, ctx, view);
		this.json=mJson;
	}

	public GetServiceListTask(String msg, Context ctx) {
		super(msg, ctx);
	}
	
	public GetServiceListTask(String msg, Context ctx,String mJson) {
		super(msg, ctx);
		this.json=mJson;
	}

	@Override
	public void onStateFinish(TaskCallback successfulCallback) {
		// Always reports success, even when the reply's code was not 1000 and nothing was cached.
		successfulCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback errorCallback) {
		errorCallback.onFailed();

	}

	@Override
	public void getData() throws Exception {
		// A fresh client per request; finally shuts it down.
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

			// An empty reply is raised as an exception instead of being parsed.
			if (resultString == null || resultString.equals(""))
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			else {
				Map<String, Object> map= JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
				// 服务端返回状态值
				if (map.get("code") != null && !map.get("code").equals("")&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					// The result is cast to a string map; a non-object result throws
					// ClassCastException, which the last catch logs and rethrows.
					LinkedHashTreeMap<String, String> mServiceMap=(LinkedHashTreeMap<String, String>) map.get("result");
					// Only the first code-1000 reply is kept; later replies leave an existing
					// Database.SERVICE_MAP unchanged, so fresh data needs the field reset to null
					// first.
					if(Database.SERVICE_MAP==null){					
						Database.SERVICE_MAP = mServiceMap;
					}		
				} 
			}
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors are tagged for getExceptionType; every exception is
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
			// Runs on both paths, so the connections are released even when parsing fails.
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
