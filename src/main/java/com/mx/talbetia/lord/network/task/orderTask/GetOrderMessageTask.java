/*
 * Requests the details of one order by POSTing a JSON string and keeps the "result" object of a
 * code 1000 reply in ORDER_DETAIL_MAP. getData first picks the URL from type, then does the
 * blocking exchange. It throws for an empty body, code 1001 or a network error. The state
 * callbacks only forward success or failure to the TaskCallback.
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

public class GetOrderMessageTask extends UtilityTask {

	public static final String TAG = "GetAddresstMessageTask";
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	public String resultString;
	/**
	 * Only the five-argument constructor sets this; with the other constructors it is null and
	 * getData keeps the default URL.
	 */
	public String type;
	private String exceptionType = "other";
	
	public LinkedHashTreeMap<String, Object> ORDER_DETAIL_MAP = null;

	public String getExceptionType() {
		return exceptionType;
	}

	public GetOrderMessageTask(String taskName, Context context) {
		super(taskName, context);
	}

	public GetOrderMessageTask(String taskName, Context context, String json_) {
		super(taskName, context);
		json = json_;
	}

	public GetOrderMessageTask(String taskName, Context context,
			ViewGroup viewGroup, String json_, String type_) {
		super(taskName, context, viewGroup);
		json = json_;
		type = type_;
	}

	@Override
	public void getData() throws Exception {
		// Both "1" and "2" choose HTTP_LOGIN3, the same as the field's default, and any other or
		// null type leaves URL as it is. So each type posts to the same endpoint unless URL was
		// reassigned on the task.
		if ("1".equals(type)) {
			URL = HttpURL.HTTP_LOGIN3;
		} else if ("2".equals(type)) {
			URL = HttpURL.HTTP_LOGIN3;
		}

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
				// For example, a reply {"code":1000,"result":{...}} yields 1000.0 from Gson, which
				// the Double round trip turns into 1000. The nested object is then cast on the
				// assumption that JsonHelper returns nested objects as LinkedHashTreeMap.
				if (map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					ORDER_DETAIL_MAP = (LinkedHashTreeMap<java.lang.String, java.lang.Object>) (map
							.get("result"));
				} else if (map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                    // Code 1001 becomes an exception with the resource text. Codes other than 1000
                    // and 1001 return normally and leave ORDER_DETAIL_MAP null.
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
			// The client is built per call, so shutting its connection manager here frees it on
			// both outcomes.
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
