package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("unchecked")
public class ChangePassWordTask extends UtilityTask {

	public static final String TAG = "ForgetPassWordTask";

	public String URL;

	public static int networkStatus = 404;

	private String exceptionType = "other";

	public String resultString;

	public String json;

	public int code = 0;

	public ChangePassWordTask(String pid, Context context, ViewGroup viewRoot,
			String json, String url) {
		super(pid, context, viewRoot);
		this.json = json;
		this.URL = url;
	}

	public ChangePassWordTask(String pid, Context context, String json) {
		super(pid, context);
		this.json = json;
	}

	public ChangePassWordTask(String pid, Context context) {
		super(pid, context);
	}

	@Override
	public void getData() throws Exception {

		MyHttpclient httpClient = new MyHttpclient();
		HttpClient client = httpClient.getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);

		post.setEntity(new StringEntity(json, HTTP.UTF_8));

		try {

			HttpResponse response = client.execute(post);

			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "resultString == " + resultString);

			if (resultString == null || resultString.equals("")) {
				throw new Exception(
						context.getResources().getString(R.id.rlRichpushTitleBar));
			}

			Map<String, Object> result = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});

			if (result != null && !result.equals("") && result.get("code") != null && !result.get("code")
					.equals("") && Double.valueOf(result.get("code").toString()).intValue() == 1000) {
				code = 1000;
			} else if (result != null && !result.equals("") && result.get("code") != null && !result.get("code").equals("")
					&& Double.valueOf(result.get("code").toString()).intValue() == 1054) {
				code = 1054;
			} else if (result.get("code") != null && !result.get("code").toString().equals("")
					&& Double.valueOf(result.get("code").toString()).intValue() == 1001) {
				code = 1001;
			}

		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback back) {
		back.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback back) {
		back.onFailed();
	}

	public String getExceptionType() {
		return exceptionType;
	}

}
