/*
 * Posts a JSON body and reports failure only by throwing, either when the reply's code is 1001 or
 * the body is empty, or when the request fails. getData uses a new client per call, reads the
 * whole reply before closing, and shuts the client down in finally. Network failures also set
 * exceptionType so callers can separate them from status errors through getExceptionType.
 * onStateFinish and onStateError forward to the callback.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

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

public class AddOrDecreaseGoodsTask extends UtilityTask{
	public static final String TAG = "ForgetPassWordTask";
	public String resultString;
	public String json;
	/**
	 * The default endpoint. None of the constructors changes it.
	 */
	public String URL = HttpURL.HTTP_LOGIN3;
	private String exceptionType = "other";
	public static int networkStatus = 404;

	public AddOrDecreaseGoodsTask(String taskId, Context context) {
		super(taskId, context);
	}

	/**
	 * json must be non-null before getData, because it becomes the request entity. The
	 * two-argument constructor it chains to leaves it null.
	 */
	public AddOrDecreaseGoodsTask(String taskId, Context context,String json){
		this(taskId, context);
		this.json = json;
	}
	public AddOrDecreaseGoodsTask(String taskId, Context context, ViewGroup vgGroup,String json) {
		super(taskId, context, vgGroup);
		this.json=json;
	}
	/**
	 * 提交请求，返回 1001 时抛出异常
	 */
	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpClient = new MyHttpclient();
		HttpClient httpClient = myHttpClient.getHttpClient(15 * 1000, 15 * 1000);
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);

		// Built before the try, so a failure here is rethrown without logging or the exceptionType
		// label.
		StringEntity strEntity = new StringEntity(json, HTTP.UTF_8);
		httpPost.setEntity(strEntity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			// The body is consumed fully here. This must happen before the finally block shuts the
			// connection manager down.
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);

			if (resultString != null && !resultString.equals("")) {
				Map<String, Object> data = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
				// Example: a code parsed to the Double 1000.0 prints as "1000.0", and
				// Double.valueOf(...).intValue() gives 1000, so this branch matches. A code like
				// "abc" throws NumberFormatException instead.
				if (data.get("code") != null && !data.get("code").equals("") && Double.valueOf(data.get("code").toString()).intValue()==1000) {
					// 成功，无需处理
				} else if (data.get("code") != null && !data.get("code").toString().equals("") && Double.valueOf(data.get("code").toString()).intValue()==1001){
					throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
				}
			} else {
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		} catch (ConnectTimeoutException socketException) {
			exceptionType = "socketException";
			Log.d(TAG, socketException.getMessage() + "");
			throw socketException; //异常后上层捕捉
		} catch (SocketException socketException) {
			exceptionType = "socketException";
			Log.d(TAG, socketException.getMessage() + "");
			throw socketException; //异常后上层捕捉
		}catch (Exception exception) {
			Log.d(TAG, exception.getMessage() + "");
			throw exception; //异常后上层捕捉
		}  finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reports "socketException" after any caught network failure on this instance, and "other"
	 * otherwise. The value is never reset.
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
