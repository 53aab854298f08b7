package com.mx.talbetia.lord.network.task.addressTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 删除收货地址: UAD with the address id and token. 1000 is success; 1001 fails the task.
 */
public class DeleteAddresstTask extends UtilityTask {

	public String URL = HttpURL.HTTP_LOGIN3;
	public String resultString;
	public static final String TAG = "DeleteAddresstTask";
	public static int networkStatus = 404;

	public String json;

	private String exceptionType = "other";

	public DeleteAddresstTask(String uuid, Context context, ViewGroup main_view, String json) {
		super(uuid, context, main_view);
		this.json = json;
	}

	@Override
	public void onStateFinish(final TaskCallback Callback) {
		Callback.onSucceed();
	}

	@Override
	public void onStateError(final TaskCallback Callback) {
		Callback.onFailed();
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {
		HttpClient httpClient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));

		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			String resultString = EntityUtils.toString(httpEntity);
			Log.d(TAG, "resultString == " + resultString);

			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			}
			HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
			});

			if (map.get("code") != null && !map.get("code").equals("")
					&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
				return;
			} else if (map.get("code") != null
					&& !map.get("code").toString().equals("")
					&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			}
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException sExc) {
			exceptionType = "socketException";
			Log.d(TAG, "" + sExc.getMessage());
			throw sExc;
		} catch (Exception exc) {
			Log.d(TAG, "" + exc.getMessage());
			throw exc;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
