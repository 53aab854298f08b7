/*
 * Posts a JSON string and keeps the string map in the "result" of the reply as PAY_PRIVATE_DATA.
 * Only code 1000 counts as success. Any other code, a missing code or an empty body makes getData
 * throw, and network errors also set exceptionType. onStateFinish and onStateError forward the
 * result to the TaskCallback without reading the data.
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

public class PayPrivateDataTask extends UtilityTask {

	public static final String TAG = "PayPrivateDataTask";
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	public String resultString;
	private String exceptionType = "other";
	
	/**
	 * Stays null until a code 1000 reply arrives; then it holds whatever the "result" entry was,
	 * including null if the reply had none.
	 */
	public LinkedHashTreeMap<String, String> PAY_PRIVATE_DATA = null;

	public String getExceptionType() {
		return exceptionType;
	}

	public PayPrivateDataTask(String taskName, Context context) {
		super(taskName, context);
	}

	public PayPrivateDataTask(String taskName, Context context, String json_) {
		super(taskName, context);
		json = json_;
	}

	public PayPrivateDataTask(String taskName, Context context,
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
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(
						resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The code is compared as Double.valueOf(code.toString()).intValue() because Gson
				// returns JSON numbers as Double. So 1000 arrives as 1000.0 and passes, while
				// 1001.0 gives 1001 and goes to the throwing branch.
				if (map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					PAY_PRIVATE_DATA = (LinkedHashTreeMap<java.lang.String, java.lang.String>) (map
							.get("result"));
				} else {
                    // Every code other than 1000, including 1001 and a missing code, ends the task
                    // with the resource message.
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
			// The per-call client is shut down on every outcome, so its connections are released
			// after each request.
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
