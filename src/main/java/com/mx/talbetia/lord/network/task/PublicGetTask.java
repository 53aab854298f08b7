/*
 * Posts a JSON body to a caller-given URL and reduces the reply to a numeric status in code,
 * without keeping any payload. getData runs on UtilityTask's worker thread. It copies the reply's
 * code into the field when it is 1000, 1001, 1055, 1056 or 1057; any other value leaves code at 0.
 * An empty reply, a network error or a parse error is rethrown so UtilityTask calls onStateError,
 * while every parsed reply leads to onSucceed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class PublicGetTask extends UtilityTask {
	public static final String TAG = "PublicGetListTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = "";
	public String json;
	private String exceptionType = "other";
	public int code = 0;

	public PublicGetTask(String message, Context context) {
		super(message, context);
	}

	public PublicGetTask(String message, Context context, String json) {
		super(message, context);
		this.json = json;
	}

	/**
	 * Only this constructor sets URL; with the other two, callers must assign the public URL field
	 * before execute.
	 */
	public PublicGetTask(String message, Context context, ViewGroup view,
			String json, String URL) {
		super(message, context, view);
		this.json = json;
		this.URL = URL;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// Called for every parsed reply, whatever code it held, so callers check code to tell
		// outcomes apart.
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
		// json must be non-null here; the one-argument constructor leaves it null, so it must be
		// assigned before execute.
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

				// Each branch parses the code the same way: a parsed 1055.0 becomes "1055.0", then
				// 1055 through Double.valueOf and intValue, and matches the fourth branch.
				if (defaults != null
						&& !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString()).intValue() == 1000) {
					code = 1000;
					if (defaults.get("result") != null) {
						if (!defaults.get("result").equals("")) {
						}
					}
				} else if (defaults != null && !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString()).intValue() == 1001) {
					code = 1001;
				} else if (defaults != null && !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString()).intValue() == 1055) {
					code = 1055;
				} else if (defaults != null && !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString()).intValue() == 1056) {
					code = 1056;
				} else if (defaults != null && !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString()).intValue() == 1057) {
					code = 1057;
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
			// The client is created per call, so its connection manager is shut down after success
			// and failure alike.
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
