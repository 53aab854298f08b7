/*
 * Posts a JSON body and records which of four server statuses came back, keeping the reply's
 * "result" list when the status is 1000. getData creates a client per call, sends json to URL,
 * parses the reply into a map and maps "code" values 1000 to 1003 onto the code field. The client
 * is always shut down in the finally block. Network failures set exceptionType before being
 * rethrown, and any other failure is rethrown unlabelled. Read code and RSend_MAP only after
 * getData returns normally.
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
import java.util.ArrayList;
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

public class RechargeSendMoneyTask extends UtilityTask{
	public static final String TAG = "PBCheckOrderTask";
	public String resultString;
	public String json;
	/**
	 * The endpoint is fixed here. None of the constructors takes a URL.
	 */
	public String URL = HttpURL.HTTP_LOGIN17;
	private String exceptionType = "other";
	/**
	 * Defaults to 0. A reply code outside 1000 to 1003 leaves it unchanged, so 0 on a new instance
	 * means no recognised status.
	 */
	public int code;
	/**
	 * Filled only for status 1000 with a non-empty "result". Otherwise it keeps its previous
	 * value, which is null on a new instance.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> RSend_MAP=null;
	public RechargeSendMoneyTask(String taskId, Context context) {
		super(taskId, context);
	}

	public RechargeSendMoneyTask(String taskId, Context context,String json){
		this(taskId, context);
		this.json = json;
	}
	public RechargeSendMoneyTask(String taskId, Context context, ViewGroup vgGroup,String json) {
		super(taskId, context, vgGroup);
		this.json=json;
	}
	/**
	 * 提交请求并解析返回的 code 与 result
	 */
	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpClient = new MyHttpclient();
		HttpClient httpClient = myHttpClient.getHttpClient(15 * 1000, 15 * 1000);
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);

		// Built before the try block, so a null json fails here without being logged or labelled.
		StringEntity strEntity = new StringEntity(json, HTTP.UTF_8);
		httpPost.setEntity(strEntity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			// The whole body is read into a string before the finally block shuts the connection
			// manager down, so no stream is read after shutdown.
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);

			if (resultString != null && !resultString.equals("")) {
				Map<String, Object> data = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
				// Example: a code parsed as the Double 1000.0 prints "1000.0", and
				// Double.valueOf(...).intValue() yields 1000. A fractional value such as 1000.7
				// also truncates to 1000 and counts as success.
				if (data != null && data.get("code") != null && !data.get("code").equals("") && Double.valueOf(data.get("code").toString()).intValue()==1000) {
					code = 1000;
					if (data.get("result") != null && !data.get("result").equals("")) {
						// The cast is unchecked. Only the ArrayList type is tested at run time, so
						// a non-list "result" throws ClassCastException here. Element types are
						// not checked until the entries are read.
						RSend_MAP =  (ArrayList<LinkedHashTreeMap<String, Object>>) data.get("result");
					} 
				} else if (data.get("code") != null && !data.get("code").toString().equals("") && Double.valueOf(data.get("code").toString()).intValue()==1001){
					code = 1001;					
				}else if (data.get("code") != null && !data.get("code").toString().equals("") && Double.valueOf(data.get("code").toString()).intValue()==1002) {
					code = 1002;
				}else if (data.get("code") != null && !data.get("code").toString().equals("") && Double.valueOf(data.get("code").toString()).intValue()==1003) {
					code = 1003;
				}
			} else {
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		} catch (ConnectTimeoutException socketException) {
			exceptionType = "socketException";
			Log.d(TAG, socketException.getMessage() + "");
			throw socketException; // 异常后上层捕捉
		} catch (SocketException socketException) {
			exceptionType = "socketException";
			Log.d(TAG, socketException.getMessage() + "");
			throw socketException; // 异常后上层捕捉
		} catch (Exception exception) {
			Log.d(TAG, exception.getMessage() + "");
			throw exception; // 异常后上层捕捉
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns "socketException" if any earlier getData call hit a network failure on this
	 * instance, and "other" otherwise.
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
