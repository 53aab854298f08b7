/*
 * Fetches one page of the item list by POSTing json to HttpURL.HTTP_LOGIN and merges it into the
 * shared list Database.GOODS_LIST. getData sets code to 1000 with the page kept in result, or to
 * 1001 when the reply reports no data. onStateFinish calls mergePage only for 1000, then reports
 * success. mergePage may downgrade code to 1001 when an existing list receives an empty page.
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

public class GetGoodsListTask extends UtilityTask {

	public GetGoodsListTask(String taskName, Context context) {
		super(taskName, context);
	}
	
	public GetGoodsListTask(String taskName, Context context, String json) {
		super(taskName, context);
		this.json = json;
	}
	
	public GetGoodsListTask(String taskName, Context context, ViewGroup mengban, String json) {
		super(taskName, context, mengban);
		this.json = json;
	}
	
	/**
	 * The isrefresh flag makes mergePage drop the old rows before adding this page.
	 */
	public GetGoodsListTask(String taskName, Context context, ViewGroup mengban, String json, boolean isrefresh) {
		super(taskName, context, mengban);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	public static final String TAG = "GetGoodsListTask";
	
	public String URL = HttpURL.HTTP_LOGIN;
	/**
	 * 上传的数据
	 */
	public String json;
	/**
	 * 返回的数据
	 * */
	public String resultString;
	
	private boolean isrefresh = false;
	
	/**
	 * On a 1000 reply this is whatever the result entry held, which may be null; mergePage deals
	 * with both null and empty pages.
	 */
	private ArrayList<LinkedHashTreeMap<String,String>> result;
	
	public int code;
	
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
		// A new client is built for every request and released in finally.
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
				// The code is converted through toString and Double.valueOf, so both 1000.0 and
				// "1000" count as 1000.
				if(callbackhm.get("code")!=null&&!callbackhm.get("code").equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1000){//成功
					result = (ArrayList<LinkedHashTreeMap<String,String>>) callbackhm.get("result");
					
					code=1000;
				}else if(callbackhm.get("code")!=null&&!callbackhm.get("code").toString().equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1001){//无数据
					code=1001;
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
			// The exception is rethrown after logging, so the failure still leaves getData.
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.GOODS_LIST itself.
		if (code == 1000) {
			mergePage();
		}
		// This is reached whatever the value of code, so callers read code to tell a filled page
		// from an empty one.
		callback.onSucceed();
	}

	// A method of its own, so that the return below ends only the merge.
	private void mergePage() {
		// With no list yet, the page becomes GOODS_LIST itself, whether null or empty, and none of
		// the checks below run.
		if (Database.GOODS_LIST == null) {
			Database.GOODS_LIST = result;
		} else {
			// Once a list exists, an empty or missing page sets code to 1001 and returns before
			// the refresh clear, so the rows already shown stay.
			if(result==null||result.size()==0){
				code=1001;
				return;
			}
			if (isrefresh) {						// 如果是刷新就删除旧数据
				Database.GOODS_LIST.removeAll(Database.GOODS_LIST);
			}
			// The page is appended unless its last id matches the list's last id. For example, a
			// list ending in id 15 that receives a page ending in id 15 is left as it is, which
			// keeps a repeated page out.
			if (Database.GOODS_LIST.size() == 0
					|| !result.get(result.size() - 1).get("id")
							.equals(Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1).get("id"))) {
				for (int i = 0; i < result.size(); i++) {
					Database.GOODS_LIST.add(result.get(i));
				}
			}
		}
	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}
	
	public String getExceptionType() {
		return exceptionType;
	}

}
