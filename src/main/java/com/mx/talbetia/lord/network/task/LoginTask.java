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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * @des 登录逻辑: ULOGIN. A code 1000 reply's "result" (token, logo) becomes Database.USER_MAP; any
 * other reply leaves the logged-in user as it was.
 */
public class LoginTask extends UtilityTask {
	public static final String TAG = "LoginTask";
	public static int networkStatus = 404;
	public String resultString;
	public int code = 0;
	private String exceptionType = "other";
	public String URL = HttpURL.HTTP_LOGIN2;
	public String json;

	public LoginTask(String message, Context context, ViewGroup view,
			String json) {
		super(message, context, view);
		this.json = json;
	}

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
		post.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				TypeToken<HashMap<String, Object>> listType = new TypeToken<HashMap<String, Object>>() {
				};
				HashMap<String, Object> defaults = JsonHelper.fromJson(resultString, listType);
				if (defaults != null
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1000) {
					code = 1000;
					Database.USER_MAP = (LinkedHashTreeMap<String, String>) defaults
							.get("result");
				} else if (defaults != null
						&& defaults.get("code") != null
						&& !defaults.get("code").equals("")
						&& Double.valueOf(defaults.get("code").toString())
								.intValue() == 1001) {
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
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
