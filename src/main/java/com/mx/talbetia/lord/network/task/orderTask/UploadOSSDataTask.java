/*
 * Posts a JSON body and accepts only two server statuses, 1000 and 1001, which it stores in code;
 * every other outcome ends in an exception. getData builds its own client, sends json to URL,
 * parses the reply into a map and shuts the client down in finally whatever happens. Connect
 * timeouts and socket errors also set exceptionType to "socketException", so getExceptionType can
 * separate them from other failures. The state hooks forward straight to the callback's onSucceed
 * or onFailed.
 */
package com.mx.talbetia.lord.network.task.orderTask;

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
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UploadOSSDataTask extends UtilityTask{
	public static final String TAG = "UploadOSSDataTask";
	public String resultString;
	public String json;
	public String URL = HttpURL.HTTP_LOGIN12;
	private String exceptionType = "other";
	public static int networkStatus = 404;
	/**
	 * Holds 1000 or 1001 only after getData returns normally. It is 0 on a new instance and
	 * unchanged when getData throws.
	 */
	public int code;

	public UploadOSSDataTask(String taskId, Context context) {
		super(taskId, context);
	}

	public UploadOSSDataTask(String taskId, Context context,
			String json) {
		this(taskId, context);
		this.json = json;
	}

	/**
	 * Only this constructor passes vgGroup to the superclass. All three keep the default URL.
	 */
	public UploadOSSDataTask(String taskId, Context context,
			ViewGroup vgGroup, String json) {
		super(taskId, context, vgGroup);
		this.json = json;
	}

	/**
	 * 提交请求并解析返回的 code
	 */
	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpClient = new MyHttpclient();
		HttpClient httpClient = myHttpClient.getHttpClient(15 * 1000,
				15 * 1000);
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);

		// Created outside the try, so an exception here skips the logging and exceptionType
		// handling below.
		StringEntity strEntity = new StringEntity(json, HTTP.UTF_8);
		httpPost.setEntity(strEntity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);

			if (resultString != null && !resultString.equals("")) {
				Map<String, Object> data = JsonHelper.fromJson(
						resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// Example: {"code":1000} parsed to the Double 1000.0 prints "1000.0", and
				// Double.valueOf gives 1000, so code becomes 1000. A string code "1001" also
				// works, because Double.valueOf("1001") is 1001.0.
				if (data != null && data.get("code") != null
						&& !data.get("code").equals("")
						&& Double.valueOf(data.get("code").toString())
								.intValue() == 1000) {
					code = 1000;
				} else if(data != null && data.get("code") != null
						&& !data.get("code").equals("")
						&& Double.valueOf(data.get("code").toString())
						.intValue() == 1001){
					code = 1001;
				}else {
					throw new Exception(context.getResources()
							.getString(R.id.rlRichpushTitleBar));
				}
			} else {
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			}
		} catch (ConnectTimeoutException socketException) {
			// ConnectTimeoutException extends InterruptedIOException, not SocketException, so it
			// has its own catch. Both come before the generic catch so the network label is
			// recorded.
			exceptionType = "socketException";
			Log.d(TAG, socketException.getMessage() + "");
			throw socketException; // 异常后上层捕捉
		} catch (SocketException socketException) {
			exceptionType = "socketException";
			Log.d(TAG, socketException.getMessage() + "");
			throw socketException; // 异常后上层捕捉
		} catch (Exception exception) {
			// Also rethrows the status and empty-body exceptions raised in the try, which leave
			// exceptionType as it was.
			Log.d(TAG, exception.getMessage() + "");
			throw exception; // 异常后上层捕捉
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Stays "socketException" for the rest of this instance's life once a network failure has been
	 * caught.
	 */
	public String getExceptionType() {
		return exceptionType;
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
