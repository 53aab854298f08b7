/*
 * Posts a JSON string to the HTTP_LOGIN14 endpoint and keeps the string map in the "result" of a
 * code 1000 reply as OSS_PRIVATE_DATA. getData sets code to 1000 or 1001, and throws for an empty
 * body, any other code, or a network error. onStateFinish and onStateError just forward the
 * outcome to the TaskCallback, leaving code and the data on the task.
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

public class OSSPrivateDataTask extends UtilityTask {

	public static final String TAG = "OSSPrivateDataTask";
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN14;
	public String json;
	public String resultString;
	private String exceptionType = "other";
	
	/**
	 * Stays null unless a 1000 reply carries a non-empty "result"; a 1000 reply without one still
	 * sets code to 1000.
	 */
	public LinkedHashTreeMap<String, String> OSS_PRIVATE_DATA = null;
    /**
     * Left at 0 unless a reply says 1000 or 1001; every other code throws instead.
     */
    public int code;

	public String getExceptionType() {
		return exceptionType;
	}

	public OSSPrivateDataTask(String taskName, Context context) {
		super(taskName, context);
	}

	public OSSPrivateDataTask(String taskName, Context context, String json_) {
		super(taskName, context);
		json = json_;
	}

	public OSSPrivateDataTask(String taskName, Context context,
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
				// Gson gives the code as a Double, so 1000 arrives as 1000.0 and
				// Double.valueOf(...).intValue() maps it back to 1000. A non-numeric code throws
				// NumberFormatException.
				if (map != null && map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1000) {
                    code = 1000;
                    // The empty-string check keeps a "result" sent as "" from reaching the map
                    // cast, which would fail with ClassCastException.
                    if (map.get("result") != null && !map.get("result").equals("")) {
                        OSS_PRIVATE_DATA = (LinkedHashTreeMap<java.lang.String, java.lang.String>) (map
                                .get("result"));
                    }
				} else if (map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                    // Unlike the order detail tasks, 1001 is not an error here: getData returns
                    // normally with code set to 1001.
                    code = 1001;
                } else {
                    // Any code other than 1000 and 1001, including a missing one, fails the task.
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
			// This runs on every outcome, releasing the client made for this call.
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
