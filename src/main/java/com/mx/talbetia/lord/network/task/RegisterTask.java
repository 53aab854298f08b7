/*
 * Posts a JSON body to a caller-given URL and records the reply's status in code. When the status
 * is 1000 it also keeps the "result" map in JFNUM. Codes 1001, 1002 and 1054 are copied into code
 * as well, and other values leave it at 0. getData runs on UtilityTask's worker thread and
 * rethrows failures so UtilityTask picks onStateError. Any parsed reply goes to onSucceed, after
 * which the caller reads code and JFNUM.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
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

/**
 * @des 注册逻辑
 * 
 */
public class RegisterTask extends UtilityTask {
	public static final String TAG = "RegisterTask";
	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Null until a reply with code 1000 arrives; then it refers to the parser's "result" object,
	 * since the cast does not copy it.
	 */
	public LinkedHashTreeMap<String, String> JFNUM = null;
	public int code = 0;
	private String exceptionType = "other";
	public String URL;
	public String json;

	public RegisterTask(String message, Context context) {
		super(message, context);
	}

	public RegisterTask(String message, Context context, String json) {
		super(message, context);
		this.json = json;
	}

	public RegisterTask(String message, Context context, ViewGroup view,
			String json, String URL) {
		super(message, context, view);
		this.json = json;
		this.URL = URL;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// Called for every parsed reply, so a rejected request also arrives here, with a code
		// other than 1000.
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
		// Both json and URL must be set before execute; the one- and two-argument constructors
		// leave URL null.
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
				// Example: with a reply whose code is 1002, the code parses to 1002.0 if numbers
				// come back as doubles, then "1002.0" gives 1002. Only the third branch matches,
				// so code becomes 1002.
				if (defaults != null
						&& !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1000) {
					code = 1000;
					if (JFNUM == null) {
						// A "result" that is not a LinkedHashTreeMap throws ClassCastException,
						// which ends in onStateError.
						JFNUM = (LinkedHashTreeMap<String, String>) defaults
								.get("result");
					} else {
						// clear() empties the earlier map object in place before the field is
						// replaced, so any code still holding that old reference sees it empty.
						JFNUM.clear();
						JFNUM = (LinkedHashTreeMap<String, String>) defaults
								.get("result");
					}
				} else if (defaults != null
						&& !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1001) {
					code = 1001;
				} else if (defaults != null && !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1002) {
					code = 1002;
				} else if (defaults != null
						&& !defaults.equals("")
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1054) {
					code = 1054;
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
			// Runs after success and failure alike, releasing the per-call client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
