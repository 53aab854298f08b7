/*
 * Posts the caller's JSON body to a fixed endpoint on UtilityTask's worker thread, reads the reply
 * as a JSON object and leaves the outcome in public fields for the callback to read. When the
 * reply's code is 1000, code is set to 1000 and PBData_LIST is taken from "result"; any other
 * reply that parses sets code to 1001. Network and parse failures are rethrown so UtilityTask
 * routes them to onStateError, and exceptionType records whether the failure was a socket problem.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class PanicBuyDataTask extends UtilityTask {
	public static final String TAG = "PayWayTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN17;
	public String json;
	/**
	 * Stays null unless the reply's code is 1000; then it is the parser's "result" value itself,
	 * or null when that key is absent.
	 */
	public ArrayList<Object> PBData_LIST = null;
	private String exceptionType = "other";
	public int code = 0;

	public PanicBuyDataTask(String message, Context context) {
		super(message, context);
	}

	public PanicBuyDataTask(String message, Context context, String json) {
		super(message, context);
		this.json = json;
	}

	public PanicBuyDataTask(String message, Context context, ViewGroup view,
			String json) {
		super(message, context, view);
		this.json = json;
	}

	/**
	 * Calls onSucceed for every reply that parsed, whatever code it carried, so the callback must
	 * read code to tell the cases apart.
	 */
	@Override
	public void onStateFinish(TaskCallback taskCallback) {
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
		// json must be non-null here; the one-argument constructor leaves it null, so callers
		// using it must assign json before execute.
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
				// The code may come back as a number or a string, and going through toString and
				// Double.valueOf accepts both: a parsed 1000.0 gives "1000.0", then 1000.0, then
				// intValue 1000.
				if (defaults != null && defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1000) {
					code = 1000;
					// A "result" that is not an ArrayList throws ClassCastException here, which
					// the last catch rethrows into the error path.
					PBData_LIST = (ArrayList<Object>) defaults.get("result");
				} else {
					code = 1001;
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
			// Each call builds its own client, so its connection manager is shut down after every
			// outcome to release the connection.
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
