/*
 * Fetches a list by POSTing the caller's JSON to HttpURL.HTTP_LOGIN3 and leaves it in the public
 * INTEGRAL_DETAILS_LIST, which the caller reads after onSucceed. Unlike the sibling list tasks, it
 * keeps no status field and merges into no shared Database list. A 1001 status, like an empty
 * body, makes getData throw.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 用户获取消费记录任务
 * 
 */

@SuppressWarnings("unchecked")
public class GetIntegralDetailsListTask extends UtilityTask
{
	public static final String TAG = "GetIntegralDetailsListTask";
	public static int networkStatus = HttpStatus.SC_NOT_FOUND;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String resultString;
	public String json;
	private String exceptionType = "other";

	/**
	 * Null until a response with code 1000 arrives; a code other than 1000 or 1001 also leaves it
	 * null, without an error.
	 */
	public ArrayList<LinkedHashTreeMap<String, String>> INTEGRAL_DETAILS_LIST = null;

	public GetIntegralDetailsListTask(String name, Context context)
	{
		super(name, context);
	}

	public GetIntegralDetailsListTask(String name, Context context, String json)
	{
		super(name, context);
		this.json = json;
	}
	
	/**
	 * Passes the view on to UtilityTask; json must be supplied here or set later, because it
	 * becomes the request body.
	 */
	public GetIntegralDetailsListTask(String name, Context context, ViewGroup view, String json)
	{
		super(name, context,view);
		this.json = json;
	}

	@Override
	public void getData() throws Exception
	{

		MyHttpclient myHttpclient = new MyHttpclient();
		HttpClient httpClient = myHttpclient.getHttpClient(15000, 15000);

		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == "+URL);
		Log.d(TAG, "json == "+json);
		StringEntity param = new StringEntity(json, HTTP.UTF_8);

		httpPost.setEntity(param);

		try
		{
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == "+resultString);
			if(resultString != null && !resultString.equals("")){
			    HashMap<String, Object> re = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>(){});
			    // Parsing via toString() and Double.valueOf accepts "1000" as well as "1000.0",
			    // both giving 1000.
			    if(re.get("code") !=null && !re.get("code").equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1000){
                    INTEGRAL_DETAILS_LIST = (ArrayList<LinkedHashTreeMap<String, String>>)re.get("result");
                }else if(re.get("code") !=null && !re.get("code").toString().equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1001){
                    // This is thrown inside the try, so the generic catch below logs and rethrows
                    // it, and exceptionType stays "other".
                    throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
                }
			}else{
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		}catch (ConnectTimeoutException e) {
		    // Only connect timeouts and socket errors mark the failure as "socketException" for
		    // getExceptionType.
		    exceptionType = "socketException";
		    Log.d(TAG, e.getMessage()+"");
		    throw e;
		}catch(SocketException e){
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage()+"");
			throw e;
		} catch (Exception e) {
		    Log.d(TAG, e.getMessage()+"");
			throw e;
		}finally{
			// Shuts down the client built for this call, after either success or failure.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart()
	{

	}

	@Override
	public void onStateFinish(TaskCallback taskCallback)
	{
		// Reports success unconditionally, so the caller must allow for INTEGRAL_DETAILS_LIST
		// being null.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback)
	{
		taskCallback.onFailed();
	}

	public String getExceptionType() {
		return exceptionType;
	}
}
