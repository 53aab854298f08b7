/*
 * Fetches messages by POSTing the caller's JSON to HttpURL.HTTP_LOGIN and combines the public
 * entries ("all") with the user's own entries ("my") into message_list. The personal part is read
 * only when Database.USER_MAP holds a non-empty token, and its status is kept separately in mine,
 * while code holds the status of the public part. onStateFinish only reports success, so the
 * caller reads message_list, code and mine itself. An empty body or a network error makes getData
 * throw.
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
 * 获取短消息列表
 * 
 */

@SuppressWarnings("unchecked")
public class GetMessageListTask extends UtilityTask
{
	public static final String TAG ="GetGoodsListTask"; 

	public static int networkStatus = HttpStatus.SC_NOT_FOUND;
	public String URL = HttpURL.HTTP_LOGIN;
	public String resultString;
	private String exceptionType = "other";
	public String json;
	/**
	 * Status of the "all" part: 1000 when message_list was built, 1001 when the server answered
	 * 1001, and otherwise 0.
	 */
	public int code = 0;
	/**
	 * Status of the "my" part: 1000 when it was read, 1001 on a 1001 answer, and 0 when there is
	 * no token or any other value.
	 */
	public int mine = 0;
	
	/**
	 * my_list and list are working lists for one getData call; message_list is the result the
	 * caller reads.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> my_list = null;
	private ArrayList<LinkedHashTreeMap<String, String>> list = null;
	
	public ArrayList<LinkedHashTreeMap<String, String>> message_list = null;

	public GetMessageListTask(String name, Context context)
	{
		super(name, context);
	}

	public GetMessageListTask(String name, Context context, String json)
	{
		super(name, context);
		this.json = json;
	}
	
	public GetMessageListTask(String name, Context context,ViewGroup viewGroup,String json)
	{
		super(name, context, viewGroup);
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
		         // The logged-in test requires USER_MAP to be present with a non-empty token; the
		         // same test is repeated before the merge below, and both must stay in step.
		         if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
			        // The status is parsed via its string form, so "1000" and "1000.0" both count
			        // as 1000.
			        if(re.get("mine") !=null && !re.get("mine").equals("") && Double.valueOf(re.get("mine").toString()).intValue() == 1000){
                        my_list = (ArrayList<LinkedHashTreeMap<String, String>>)re.get("my");
                        mine = 1000;
		            }else if(re.get("mine") !=null && !re.get("mine").toString().equals("") && Double.valueOf(re.get("mine").toString()).intValue() == 1001){
		                mine = 1001;
	                }
		        }
			    // message_list is built only when code is 1000, so a personal list read above is
			    // dropped for any other code.
			    if(re.get("code") !=null && !re.get("code").equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1000){
                    list = (ArrayList<LinkedHashTreeMap<String, String>>)re.get("all");
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
                        if(my_list != null && !my_list.equals("")){
                            // If "all" is missing, the personal list stands alone; otherwise it is
                            // appended after the public entries, so 3 public and 2 personal
                            // messages give 5, with the public ones first.
                            if (list == null){
                                list = my_list;
                            }else{
                                // addAll changes the list parsed from "all" in place rather than a
                                // copy.
                                list.addAll(my_list);
                            }
                            message_list = list;
                        }else{
                            message_list = list;
                        }
                    }else{
                        message_list = list;
                    }
                    code = 1000;
			    }else if(re.get("code") !=null && !re.get("code").toString().equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1001){
			        // 1001 returns normally, with message_list left null.
			        code = 1001;
                }
			}else{
				// An empty body is reported by throwing rather than through code.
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
			// Shuts down the client created for this call, on success or failure.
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
		// Success is reported for every code, so the caller must check code and message_list.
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
