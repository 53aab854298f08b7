/*
 * Fetches one page of a goods list by POSTing the caller's JSON to HttpURL.HTTP_LOGIN17, then
 * merges that page into the shared Database.IR_GOODS_LIST. getData does the network work and
 * leaves its outcome in code and IR_GOODS_LIST. onStateFinish reads those fields, so it must run
 * after getData. A status of 1000 carries a page and 1001 is recorded with no data, while an empty
 * body or a network error makes getData throw. isrefresh decides whether the merge replaces the
 * shared list or appends to it.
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
 * 获取积分兑换商品列表
 * 
 */

@SuppressWarnings("unchecked")
public class GetIRListTask extends UtilityTask
{
	public static final String TAG ="GetIRListTask"; 

	public static int networkStatus = HttpStatus.SC_NOT_FOUND;
	public String URL = HttpURL.HTTP_LOGIN17;
	public String resultString;
	/**
	 * Stays "other" unless getData catches a connect timeout or socket error, which set it to
	 * "socketException"; getExceptionType lets the caller tell these apart.
	 */
	private String exceptionType = "other";
	public String json;
	/**
	 * Status of the last getData: 1000 with a page in IR_GOODS_LIST, 1001 without data, and still
	 * 0 when the body held any other code.
	 */
	public int code = 0;
	private boolean isrefresh;
	
	public ArrayList<LinkedHashTreeMap<String, Object>> IR_GOODS_LIST = null;

	public GetIRListTask(String name, Context context)
	{
		super(name, context);
	}

	public GetIRListTask(String name, Context context, String json)
	{
		super(name, context);
		this.json = json;
	}
	
	/**
	 * Only this constructor sets isrefresh; the others leave it false, so their pages are always
	 * appended.
	 */
	public GetIRListTask(String name, Context context,ViewGroup viewGroup,String json,boolean isrefresh)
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
		// json becomes the UTF-8 request body, so it must be set before getData runs; the
		// two-argument constructor leaves it null.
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
			    // The code is parsed through its string form, so both "1000" and a number printed
			    // as "1000.0" give 1000, since Double.valueOf("1000.0").intValue() is 1000.
			    if(re.get("code") !=null && !re.get("code").equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1000){
			        code = 1000;
			        IR_GOODS_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>)re.get("result");
			    }else if(re.get("code") !=null && !re.get("code").toString().equals("") && Double.valueOf(re.get("code").toString()).intValue() == 1001){
			        code = 1001;
                }
			}else{
				// An empty body is reported by throwing, whereas an unknown code returns normally
				// with code left at 0.
				throw new Exception(context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		}catch (ConnectTimeoutException e) {
		    // Connect timeouts and socket errors are tagged "socketException" before being
		    // rethrown; any other exception keeps "other".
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
			// Each call builds its own client, so its connection manager is shut down here whether
			// the request succeeded or threw.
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
		// Database.IR_GOODS_LIST itself.
		if(code == 1000){
			        ArrayList<LinkedHashTreeMap<String, Object>> result = IR_GOODS_LIST;
			        // On the first page the parsed list object itself becomes the shared list,
			        // with nothing copied.
			        if(Database.IR_GOODS_LIST == null){
			            Database.IR_GOODS_LIST = result;
			        }else{
        			    if(isrefresh && Database.IR_GOODS_LIST != null){
        			        // removeAll on itself empties the shared list, so a refresh replaces
        			        // the earlier pages instead of adding to them.
        			        Database.IR_GOODS_LIST.removeAll(Database.IR_GOODS_LIST);
        			    }
			            // Appends only a non-empty page, and only when the stored list is empty or
			            // ends with a different id; a stored list ending in id 42 and a page
			            // ending in id 42 count as the same page, which is skipped.
			            if(!result.isEmpty() && (Database.IR_GOODS_LIST.size() == 0 || !result.get((result.size()-1)).get("id").equals(Database.IR_GOODS_LIST.get((Database.IR_GOODS_LIST.size()-1)).get("id")))){
			                for(int i=0;i<result.size();i++){
			                    Database.IR_GOODS_LIST.add(result.get(i));
			                }
			            }
			        }
		}
		// Success is reported for codes 1001 and 0 too, with the shared list left as it was.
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
