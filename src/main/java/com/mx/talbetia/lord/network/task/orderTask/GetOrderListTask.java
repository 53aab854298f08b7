/*
 * Fetches one page of orders by POSTing a JSON string, then merges that page into the shared
 * Database.ORDER_LIST. getData runs the exchange and records the reply in code and result_list.
 * onStateFinish reads both, so it relies on a getData that completed. Only code 1000 changes the
 * shared list. 1001 and other codes report success with nothing merged, while an empty body or a
 * network error makes getData throw.
 */
package com.mx.talbetia.lord.network.task.orderTask;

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
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetOrderListTask extends UtilityTask {

	public static final String TAG = "GetAddressListTask";
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	public String resultString;
	private String exceptionType = "other";
	/**
	 * Becomes 1000 or 1001 after a reply carrying that code; it stays 0 for any other code, so
	 * onStateFinish merges nothing.
	 */
	public int code = 0;
	/**
	 * Holds the "result" array of a 1000 reply until onStateFinish hands it to the shared list.
	 */
	private ArrayList result_list;

	public String getExceptionType() {
		return exceptionType;
	}

	public GetOrderListTask(String taskName, Context context) {
		super(taskName, context);
	}

	public GetOrderListTask(String taskName, Context context, String json_) {
		super(taskName, context);
		json = json_;
	}

	public GetOrderListTask(String taskName, Context context,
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
			String resultString = EntityUtils.toString(httpResponse.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// Gson delivers the code as a Double such as 1000.0, hence the
				// Double.valueOf(...).intValue() read. 1001 only sets code and does not throw.
				if (map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					result_list = (ArrayList) map.get("result");
                    code = 1000;
				} else if (map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                    code = 1001;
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
			// The per-call client is shut down whether the reply was used or an exception left the
			// try.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.ORDER_LIST itself.
		if (code == 1000) {
			// The first page becomes ORDER_LIST itself, so later pages are appended to the
			// received list object. After that, if ORDER_LIST ends with oid 20, a page ending with
			// oid 20 is dropped, while a page 19, 20, 21 is added whole.
			if (Database.ORDER_LIST == null) {
				Database.ORDER_LIST = result_list;
			} else {
				// Append only when the last order of this page is not already the last stored one
				if (!result_list.isEmpty() && (Database.ORDER_LIST.size() == 0
						|| !((LinkedHashTreeMap<java.lang.String, java.lang.Object>) (result_list
								.get(result_list.size() - 1)))
								.get("oid")
								.equals(Database.ORDER_LIST
										.get(Database.ORDER_LIST.size() - 1)
										.get("oid")))) {
					// Only the last oid is compared, so an exact repeat of the newest page
					// is skipped while a partly overlapping page is appended whole. An
					// empty page appends nothing.
					for (int i = 0; i < result_list.size(); i++) {
						((ArrayList) Database.ORDER_LIST).add(result_list.get(i));
					}
				}
			}
		}
		// Success is reported for every code, including 1001 and replies that merged nothing.
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}
}
