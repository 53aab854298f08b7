/*
 * Sends a JSON string as a POST body to a server endpoint and keeps the "result" object of a reply
 * with code 1000 in CHECK_ORDER_MAP. getData does the blocking exchange and either returns
 * normally or throws. onStateFinish and onStateError only hand the outcome to the TaskCallback.
 * exceptionType records whether a failure came from the connection.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class CheckOrderTask extends UtilityTask {

	public static final String TAG = "GetAddresstMessageTask";
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	public String resultString;
	/**
	 * Only the timeout and socket catches below change this, to "socketException", and nothing
	 * resets it, so otherwise it stays "other".
	 */
	private String exceptionType = "other";

	public LinkedHashTreeMap<String, Object> CHECK_ORDER_MAP = null;

	public String getExceptionType() {
		return exceptionType;
	}

	public CheckOrderTask(String taskName, Context context) {
		super(taskName, context);
	}

	public CheckOrderTask(String taskName, Context context, String json_) {
		super(taskName, context);
		json = json_;
	}

	public CheckOrderTask(String taskName, Context context,
			ViewGroup viewGroup, String json_) {
		super(taskName, context, viewGroup);
		json = json_;
	}

	@Override
	public void getData() throws Exception {
		MyHttpclient myClient = new MyHttpclient();
		HttpClient httpClient = myClient.getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httpPost.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String resultString = EntityUtils
					.toString(httpResponse.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// Gson reads JSON numbers in an Object map as Double, so the code is compared
				// through its text. For example, 1000 arrives as 1000.0, and
				// Double.valueOf("1000.0").intValue() is 1000. A non-numeric code throws
				// NumberFormatException, which the last catch logs and rethrows.
				if (map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
                    CHECK_ORDER_MAP = (LinkedHashTreeMap<java.lang.String, java.lang.Object>) (map
                            .get("result"));
				} else if (map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                    // Only 1001 fails here; any other code returns normally with CHECK_ORDER_MAP
                    // still null.
                    throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
				}
			} else {
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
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
			// Each call builds its own client, so its connections are released here on success and
			// on every failure.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}
}
