/*
 * Fetches the detail record of one item by POSTing json and, on reply code 1000, stores the record
 * in Database.GOODS_INFO and its picture entry in Database.GOODS_PIC_LIST. The shared fields are
 * written inside getData itself, and onStateFinish only reports success. The task keeps no reply
 * code, so callers learn of a reply other than 1000 only from the shared fields staying as they
 * were.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetGoodsDetailTask extends UtilityTask {

	public GetGoodsDetailTask(String taskName, Context context) {
		super(taskName, context);
	}
	
	public GetGoodsDetailTask(String taskName, Context context, String json) {
		super(taskName, context);
		this.json = json;
	}
	
	public GetGoodsDetailTask(String taskName, Context context, ViewGroup mengban, String json) {
		super(taskName, context, mengban);
		this.json = json;
	}

	public static final String TAG = "GetGoodsDetailTask";
	
	/**
	 * The target address for this task is HttpURL.HTTP_LOGIN10.
	 */
	public String URL = HttpURL.HTTP_LOGIN10;
	/**
	 * 上传的数据
	 */
	public String json;
	/**
	 * 返回的数据
	 * */
	public String resultString;
	
	public static int networkStatus = 404;
	
	/**
	 * 异常类型
	 * */
	private String exceptionType = "other";
	
	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpclient = new MyHttpclient();
		// A new client is made on each call and shut down in finally.
		HttpClient httpclient = myHttpclient.getHttpClient(15 * 1000,
				15 * 1000);
		HttpPost httppost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httppost.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String resultString = EntityUtils.toString(entity);
			Log.d(TAG, "resultString == " + resultString);

			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			}else {
				HashMap<String, Object> callbackhm = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The code value is converted with toString and Double.valueOf, so 1000.0 and
				// "1000" both pass the comparison with 1000.
				if(callbackhm!=null&&callbackhm.get("code")!=null&&!callbackhm.get("code").equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1000){//成功
					LinkedHashTreeMap<String, Object> linkedtreemap = (LinkedHashTreeMap<String, Object>) callbackhm.get("result");
					// An empty record leaves the previous GOODS_INFO and GOODS_PIC_LIST in place.
					if(linkedtreemap.size()>0){
						Database.GOODS_INFO = linkedtreemap;
						// The picture entry is taken as a list of strings; a record with no
						// picture entry sets GOODS_PIC_LIST to null.
						Database.GOODS_PIC_LIST =  (ArrayList<String>) linkedtreemap.get("picture");
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			// The connection manager is shut down on every path, including the rethrowing catch
			// blocks.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		// Success is reported for every reply that parsed, even one that stored nothing.
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}
	
	public String getExceptionType() {
		return exceptionType;
	}

}
