/*
 * Fetches one page of records by POSTing the caller's JSON to HttpURL.HTTP_LOGIN4, then merges the
 * page into the shared Database.GOODS_INTEGRAL_GIVE_LIST. getData stores the page in the private
 * result field and the status in code. onStateFinish must run after it: it does the merge and then
 * reports success, whatever the status. With isrefresh the shared list is emptied before the
 * merge; otherwise pages are appended.
 */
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 获取回馈用户积分记录
 * 
 */

@SuppressWarnings("unchecked")
public class GetIntegralGiveListTask extends UtilityTask
{
	public static final String TAG = "GetIntegralGiveListTask";
	public static int networkStatus = HttpStatus.SC_NOT_FOUND;
	public String URL = HttpURL.HTTP_LOGIN4;
	public String resultString;
	public String json;
	private String exceptionType = "other";
	/**
	 * 1000 when result holds a page, 1001 when the server answered 1001, and 0 for any other code.
	 */
	public int code = 0;
	private boolean isrefresh;
	/**
	 * Carries the page from getData to onStateFinish and is set only on status 1000.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> result;

	public GetIntegralGiveListTask(String name, Context context)
	{
		super(name, context);
	}

	public GetIntegralGiveListTask(String name, Context context, String json)
	{
		super(name, context);
		this.json = json;
	}
	
	/**
	 * Only this constructor sets isrefresh; with the other two the merge always appends.
	 */
	public GetIntegralGiveListTask(String name, Context context,ViewGroup viewGroup,String json,boolean isrefresh)
	{
		super(name, context, viewGroup);
		this.json = json;
		this.isrefresh = isrefresh;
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
			    // The code is compared via its string form, so "1000" and "1000.0" both match
			    // 1000.
			    if(re.get("code") !=null && !re.get("code").equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1000){
                    result = (ArrayList<LinkedHashTreeMap<String, String>>)re.get("result");
                    code = 1000;
                }else if(re.get("code") !=null && !re.get("code").toString().equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1001){
			        // 1001 returns normally, so onStateFinish still reports success with nothing
			        // merged.
			        code = 1001;
                }
			}else{
				// An empty body is a failure and is thrown, unlike an unrecognised code.
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		}catch (ConnectTimeoutException e) {
		    // Connect timeouts and socket errors become "socketException"; other exceptions keep
		    // "other".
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
			// Closes this call's own client on every path.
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
		// Database.GOODS_INTEGRAL_GIVE_LIST itself.
		if(code == 1000){
                    if(Database.GOODS_INTEGRAL_GIVE_LIST == null){
                        // The first page's list object becomes the shared list directly.
                        Database.GOODS_INTEGRAL_GIVE_LIST = result;
                    }else{
        			    if(isrefresh && Database.GOODS_INTEGRAL_GIVE_LIST != null){
        			        // removeAll on the list itself empties it, so a refresh starts from
        			        // nothing.
        			        Database.GOODS_INTEGRAL_GIVE_LIST.removeAll(Database.GOODS_INTEGRAL_GIVE_LIST);
        			    }
                        // An empty stored list takes the page unconditionally, and an empty page
                        // then adds nothing. Otherwise the page is appended only if it is
                        // non-empty and its last id differs from the stored list's last id: a
                        // stored list ending in id 7 with a page ending in id 7 is skipped, while
                        // a page ending in id 9 is appended.
                        if(Database.GOODS_INTEGRAL_GIVE_LIST.size() == 0 || (result.size() > 0 && !result.get((result.size()-1)).get("id").equals(Database.GOODS_INTEGRAL_GIVE_LIST.get((Database.GOODS_INTEGRAL_GIVE_LIST.size()-1)).get("id")))){
    					    for(int i=0;i<result.size();i++){
                                Database.GOODS_INTEGRAL_GIVE_LIST.add(result.get(i));
    					    }
                        }
                    }
		}
		// Called after the merge and also when code is 1001 or 0.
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
