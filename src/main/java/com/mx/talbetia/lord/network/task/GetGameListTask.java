/*
 * Fetches one page of a game list from the server and merges it into the shared list
 * Database.GameIntegral_LIST. getData POSTs the JSON in json and parses the reply into a map. It
 * records the reply code in code, and keeps the page rows in result on 1000 or the result text in
 * strUrl on 1003. onStateFinish then clears or extends the shared list and reports success, while
 * onStateError reports failure. The merge relies on getData having filled code and result first.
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

public class GetGameListTask extends UtilityTask {

	public GetGameListTask(String taskName, Context context) {
		super(taskName, context);
	}
	
	public GetGameListTask(String taskName, Context context, String json) {
		super(taskName, context);
		this.json = json;
	}
	
	/**
	 * When isrefresh is true, onStateFinish empties the shared list before adding this page, so
	 * the list ends up holding only the new page.
	 */
	public GetGameListTask(String taskName, Context context, ViewGroup mengban, String json,boolean isrefresh) {
		super(taskName, context, mengban);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	public static final String TAG = "GetGameListTask";
	
	public String URL = HttpURL.HTTP_LOGIN26;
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
	 * Page rows taken from the reply's result entry; this stays null when that entry is missing or
	 * empty, and the merge is then skipped.
	 */
	private ArrayList<LinkedHashTreeMap<String,String>> result;
	
	/**
	 * Filled only when the reply code is 1003, and only if the reply carries a result entry;
	 * otherwise it keeps the empty string.
	 */
	public String strUrl = "";
	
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
		// A new client is built on every call and shut down in finally, so no connection is kept
		// between requests.
		MyHttpclient myHttpclient = new MyHttpclient();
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
				// The code is read through toString and Double.valueOf, so a number such as 1000.0
				// and a string such as "1000" both give 1000.
				if(callbackhm!=null&&!callbackhm.equals("")&&callbackhm.get("code")!=null&&!callbackhm.get("code").equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1000){//成功
					code=1000;
					if(callbackhm.get("result")!=null&&!callbackhm.get("result").equals("")){
						result = (ArrayList<LinkedHashTreeMap<String,String>>) callbackhm.get("result");
					}
				}else if(callbackhm!=null&&!callbackhm.equals("")&&callbackhm.get("code")!=null&&!callbackhm.get("code").equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1003){//1003
					code=1003;
					if(callbackhm.get("result")!=null&&!callbackhm.get("result").equals("")){
						strUrl = callbackhm.get("result").toString();
					}
				}else {
					// A reply with no code, an unparsed reply, or any code other than 1000 or 1003
					// all end here as 1001.
					code=1001;
				}
			}
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			// The exception is rethrown after its type is recorded, so the failure still leaves
			// getData.
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.GameIntegral_LIST itself.
		if (code == 1000 && result != null) {
			// When no list exists yet, the page list object itself becomes the shared list,
			// without any copy.
			if (Database.GameIntegral_LIST == null) {
				Database.GameIntegral_LIST = (ArrayList) result;
			} else {
				if (isrefresh && Database.GameIntegral_LIST != null) {
					Database.GameIntegral_LIST.removeAll(Database.GameIntegral_LIST);
				}
				// The page is appended unless its last id equals the last id already held, which
				// skips a page received twice. For example, a list ending in id 42 and a page
				// ending in id 42 add nothing. The isEmpty test stops the lookup on an empty page.
				if (Database.GameIntegral_LIST.size() == 0 || result.isEmpty()
						|| !result.get(result.size() - 1).get("id")
								.equals(Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size() - 1).get("id"))) {
					for (int i = 0; i < result.size(); i++) {
						((ArrayList) Database.GameIntegral_LIST).add(result.get(i));
					}
				}
			}
		}
		// Success is reported for every reply code; callers tell 1000, 1001 and 1003 apart through
		// code.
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
