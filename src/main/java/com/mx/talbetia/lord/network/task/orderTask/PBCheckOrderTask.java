/*
 * Posts a JSON string to a caller-chosen or default endpoint and turns the reply into a numeric
 * code, plus the "result" object in CHECK_ORDER_MAP for code 1000. getData accepts codes 1000 to
 * 1003 without throwing, so code must be inspected after success. Only an empty body, a
 * non-numeric code or a network error makes it throw. The state callbacks just forward success or
 * failure to the TaskCallback.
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

public class PBCheckOrderTask extends UtilityTask {

	public static final String TAG = "PBCheckOrderTask";
	/**
	 * This is the default endpoint; the five-argument constructor replaces it with the url it is
	 * given.
	 */
	public String URL = HttpURL.HTTP_LOGIN17;
	public String json;
	public String resultString;
	private String exceptionType = "other";

	public LinkedHashTreeMap<String, Object> CHECK_ORDER_MAP = null;

	/**
	 * Stays 0 until a reply sets it to 1000, 1001, 1002 or 1003; any other code, or none, leaves
	 * it unchanged and raises nothing.
	 */
	public int code;

	public String getExceptionType() {
		return exceptionType;
	}

	public PBCheckOrderTask(String taskName, Context context) {
		super(taskName, context);
	}

	public PBCheckOrderTask(String taskName, Context context, String json_) {
		super(taskName, context);
		json = json_;
	}

	public PBCheckOrderTask(String taskName, Context context,
			ViewGroup viewGroup, String json_, String url) {
		super(taskName, context, viewGroup);
		json = json_;
		URL = url;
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
			String resultString = EntityUtils.toString(httpResponse.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// Each branch reads the code through Double.valueOf(...).intValue() because Gson
				// returns numbers as Double. For example, "code":1002 becomes 1002.0 and then
				// 1002, selecting the third branch.
				if (map != null
						&& map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					code = 1000;
					// A "result" that is null or "" is skipped, so CHECK_ORDER_MAP can stay null
					// even when code is 1000.
					if (map.get("result") != null
							&& !map.get("result").equals("")) {
                        CHECK_ORDER_MAP = (LinkedHashTreeMap<java.lang.String, java.lang.Object>) (map
                                .get("result"));
					}
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1002) {
					code = 1002;
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1003) {
					code = 1003;
				}
			} else {
				// Only an empty or null body is turned into an exception here; the codes above all
				// return normally.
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
			// The client exists only for this call, so its connections are closed here whatever
			// happened.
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
