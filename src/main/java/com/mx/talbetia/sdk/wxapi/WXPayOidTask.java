/*
 * Background task that posts a JSON body to a URL and turns the JSON reply into a result code and
 * a string map. getData does the network work. It sets code to 1000 and fills result_map, or sets
 * code to 1001 for any other reply code. Network errors are tagged in exceptionType and rethrown.
 * The callback hooks forward to the caller's onFailed or onSucceed, and the caller then reads code
 * and result_map from the public fields.
 */
package com.mx.talbetia.sdk.wxapi;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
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
import org.apache.http.util.EntityUtils;

public class WXPayOidTask extends UtilityTask 
{
	public static int networkStatus = 404;
	public LinkedHashTreeMap<String, String> result_map = null;
	/**
	 * 0 until a reply is parsed, then 1000 for success or 1001 for any other reply code.
	 */
	public int code = 0;
	public static final String TAG = "WXPayOidTask";
	public String resultString;
	public String json;
	/**
	 * Stays "other" unless a connect timeout or socket error sets it to "socketException".
	 */
	private String exceptionType = "other";
	public String URL;
	public WXPayOidTask(String tag, Context context) 
	{
		super(tag, context);
	}
	public WXPayOidTask(String tag, Context context, String json,String httpUrl) 
	{
		super(tag, context);
		this.json = json;
		this.URL = httpUrl;
		
	}
	public WXPayOidTask(String tag, Context context, ViewGroup parent, String json) 
	{
		super(tag, context, parent);
		this.json = json;
	}
	@Override
	public void getData() throws Exception 
	{
	
		
		MyHttpclient hp = new MyHttpclient();
		// Both timeout arguments are 15000 ms, so a stalled server fails within about 15 seconds
		// per stage.
		HttpClient client = hp.getHttpClient(15000,
				15000);
		HttpPost httppost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		StringEntity entity = new StringEntity(json, "UTF-8");
		httppost.setEntity(entity);
		try
		{
			HttpResponse response = client.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String resultString = EntityUtils.toString(resEntity);
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) 
			{
				HashMap<String, Object> map_result = JsonHelper.fromJson(
						resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// Gson reads untyped JSON numbers as Double, so 1000 arrives as 1000.0; parsing
				// its text and taking intValue gives 1000.
				if (map_result.get("code") != null
						&& !map_result.get("code").equals("")
						&& (Double.valueOf(map_result.get("code").toString())).intValue() == 1000) 
				{
					
					code = 1000;
					// Unchecked cast of the nested "result" object to a string map.
					result_map = ((LinkedHashTreeMap<String, String>) map_result.get("result"));
					
					
				}else
				{
					code = 1001;
				}
			}else 
			{
				// An empty or null body is treated as an error rather than as code 1001.
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		} catch (ConnectTimeoutException e) 
		{
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			// Rethrown after tagging, so the failure reaches the task's error path.
			throw e;

		} catch (SocketException e) 
		{
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;

		} catch (Exception e) 
		{
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally 
		{
			// Runs on every path, so the client's connections are closed after each call.
			client.getConnectionManager().shutdown();
		}
		
		
	}
	public String getExceptionType() 
	{
		return exceptionType;
	}

	@Override
	public void onStateError(TaskCallback mTaskCallback) {
		mTaskCallback.onFailed();

	}

	@Override
	public void onPreStart() {// 传入数据之前数据的处理

	}

	@Override
	public void onStateFinish(TaskCallback mTaskCallback) {
		// Reports success whatever code holds, so the callback must check code itself.
		mTaskCallback.onSucceed();

	}
	

}
