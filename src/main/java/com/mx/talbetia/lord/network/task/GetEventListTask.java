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
import java.util.ArrayList;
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
 * 获取活动列表: ACTIVITY, paged by the last event's "id".
 */
@SuppressWarnings("unchecked")
public class GetEventListTask extends UtilityTask
{
	public static final String TAG = "GetEventListTask";

	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN7;
	public String resultString;
	private String exceptionType = "other";
	public String json;
	public int code = 0;
	private boolean isrefresh;
	private ArrayList<LinkedHashTreeMap<String, Object>> result;

	public GetEventListTask(String name, Context context, ViewGroup viewGroup, String json, boolean isrefresh)
	{
		super(name, context, viewGroup);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	/**
	 * On code 1000 the page is adopted as Database.EVENT_LIST, or (after clearing it in place
	 * on a refresh) appended when its last "id" differs from the stored last "id".
	 */
	@Override
	public void getData() throws Exception
	{
		MyHttpclient myHttpclient = new MyHttpclient();
		HttpClient httpClient = myHttpclient.getHttpClient(15000, 15000);

		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == "+URL);
		Log.d(TAG, "json == "+json);
		httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));

		try
		{
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == "+resultString);
			if(resultString != null && !resultString.equals("")){
				HashMap<String, Object> re = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>(){});
				if(re.get("code") != null && !re.get("code").equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1000){
					code = 1000;
					result = (ArrayList<LinkedHashTreeMap<String, Object>>)re.get("result");
				}else if(re.get("code") != null && !re.get("code").toString().equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1001){
					code = 1001;
				}
			}else{
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		}catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage()+"");
			throw e;
		}catch (SocketException e){
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage()+"");
			throw e;
		}catch (Exception e){
			Log.d(TAG, e.getMessage()+"");
			throw e;
		}finally{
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
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.EVENT_LIST itself.
		if(code == 1000){
			if(Database.EVENT_LIST == null){
				Database.EVENT_LIST = result;
			}else{
				if(isrefresh){
					Database.EVENT_LIST.removeAll(Database.EVENT_LIST);
				}
				if(Database.EVENT_LIST.size() == 0 || result.isEmpty() || !result.get(result.size()-1).get("id").equals(Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id"))){
					for(int i=0;i<result.size();i++){
						Database.EVENT_LIST.add(result.get(i));
					}
				}
			}
		}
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
