/*
 * Fetches one page of goods by POSTing the caller's JSON to HttpURL.HTTP_LOGIN4 and merges it into
 * the shared Database.GOODS_INTEGRAL_LIST. getData records the page and the status in result and
 * code. onStateFinish, which must run after getData, merges the page and then reports success in
 * every case. isrefresh empties the shared list before the merge, and without it pages are
 * appended.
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
 * 获取积分商品列表
 * 
 */

@SuppressWarnings("unchecked")
public class GetIntegralGoodsListTask extends UtilityTask
{
	public static final String TAG ="GetIntegralGoodsListTask"; 

	public static int networkStatus = HttpStatus.SC_NOT_FOUND;
	public String URL = HttpURL.HTTP_LOGIN4;
	public String resultString;
	private String exceptionType = "other";
	public String json;
	/**
	 * 1000 with a page in result, 1001 without one, and 0 for any other code.
	 */
	public int code = 0;
	private boolean isrefresh;
	private ArrayList<LinkedHashTreeMap<String, String>> result;
	
 	public GetIntegralGoodsListTask(String name, Context context)
	{
		super(name, context);
	}

	public GetIntegralGoodsListTask(String name, Context context, String json)
	{
		super(name, context);
		this.json = json;
	}
	
	/**
	 * The only constructor that sets isrefresh; the others always append.
	 */
	public GetIntegralGoodsListTask(String name, Context context,ViewGroup viewGroup,String json,boolean isrefresh)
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
		StringEntity param = new StringEntity(json,HTTP.UTF_8);

		httpPost.setEntity(param);

		try
		{
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == "+resultString);
			if(resultString != null && !resultString.equals("")){
			    HashMap<String, Object> re = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>(){});
			    // Parsing the code through toString() accepts both "1000" and "1000.0".
			    if(re.get("code") !=null && !re.get("code").equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1000){
			        result = (ArrayList<LinkedHashTreeMap<String, String>>)re.get("result");
			        code = 1000;
			    }else if(re.get("code") !=null && !re.get("code").toString().equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1001){
			        // 1001 returns normally, so no merge happens but success is still reported.
			        code = 1001;
                }
			}else{
				// An empty body is treated as a failure and thrown.
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		}catch (ConnectTimeoutException e) {
		    // Connect timeouts and socket errors are tagged "socketException" for
		    // getExceptionType; anything else stays "other".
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
			// Releases the client built for this call, whether or not the request failed.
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
		// Database.GOODS_INTEGRAL_LIST itself.
		if(code == 1000){
			        if(Database.GOODS_INTEGRAL_LIST == null){
                        // The raw cast lets the page of string-valued maps be stored whatever
                        // element type the shared field declares; the page object itself becomes
                        // the shared list.
                        Database.GOODS_INTEGRAL_LIST = (ArrayList) result;
                    }else{
			            if(isrefresh && Database.GOODS_INTEGRAL_LIST != null){
			                // Emptying the list in place means a refresh replaces the old pages.
			                Database.GOODS_INTEGRAL_LIST.removeAll(Database.GOODS_INTEGRAL_LIST);
			            }
			            // A null or empty page is never appended. Otherwise the page is added when
			            // the stored list is empty or its last id differs from the page's last id;
			            // if both end in id 15, the page counts as already added.
			            if(result != null && !result.isEmpty() && (Database.GOODS_INTEGRAL_LIST.size() == 0 || !result.get((result.size()-1)).get("id").equals(Database.GOODS_INTEGRAL_LIST.get((Database.GOODS_INTEGRAL_LIST.size()-1)).get("id")))){
        			        // The add goes through a raw ArrayList cast, so the generic element
        			        // type of the shared list is not checked here.
        			        for(int i=0;i<result.size();i++){
        			            ((ArrayList) Database.GOODS_INTEGRAL_LIST).add(result.get(i));
        			        }
			            }
                    }
		}
		// Called whether or not a page was merged.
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
