/*
 * Fetches one page of game ranking rows and merges it into the shared list
 * Database.GameRanking_LIST. getData POSTs json, parses the reply, and sets code to 1000 with the
 * page kept in result, or to 1001 for anything else. onStateFinish, which must run after getData,
 * applies the page to the shared list and reports success. onStateError reports failure.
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

public class GetGameRankingListTask extends UtilityTask {

	public GetGameRankingListTask(String taskName, Context context) {
		super(taskName, context);
	}
	
	public GetGameRankingListTask(String taskName, Context context, String json) {
		super(taskName, context);
		this.json = json;
	}
	
	/**
	 * isrefresh makes the merge empty the shared ranking list first, so a refresh shows only the
	 * page just fetched.
	 */
	public GetGameRankingListTask(String taskName, Context context, ViewGroup mengban, String json,boolean isrefresh) {
		super(taskName, context, mengban);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	public static final String TAG = "GetGameRankingListTask";
	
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
	 * Stays null unless the reply code is 1000 and the result entry is present and not empty.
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
		// Each call builds its own client, and the finally block shuts its connection manager down
		// whether the request succeeds or fails.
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
				// toString followed by Double.valueOf accepts both a numeric 1000.0 and the text
				// "1000", giving the int 1000.
				if(callbackhm!=null&&!callbackhm.equals("")&&callbackhm.get("code")!=null&&!callbackhm.get("code").equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1000){//成功
					code=1000;
					if(callbackhm.get("result")!=null&&!callbackhm.get("result").equals("")){
						result = (ArrayList<LinkedHashTreeMap<String,String>>) callbackhm.get("result");
					}
				}else {
					// This branch covers a missing or unparsed code as well as every code other
					// than 1000.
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
			throw e;
		} finally {
			// Runs after the catch blocks have rethrown, so the connection is released on every
			// path.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.GameRanking_LIST itself.
		if (code == 1000 && result != null) {
			if (Database.GameRanking_LIST == null) {
				// The first page becomes the shared list by reference.
				Database.GameRanking_LIST = (ArrayList) result;
			} else {
				if (isrefresh && Database.GameRanking_LIST != null) {
					// On refresh, every row is removed before the new page is appended, so the
					// size test below sees 0 and the page is always added.
					Database.GameRanking_LIST.removeAll(Database.GameRanking_LIST);
				}
				// Rows are matched on sid. If the last sid of the page equals the last sid of the
				// list, the page counts as already held and is not added again. The isEmpty check
				// keeps an empty page from being indexed at -1.
				if (Database.GameRanking_LIST.size() == 0 || result.isEmpty()
						|| !result.get(result.size() - 1).get("sid")
								.equals(Database.GameRanking_LIST.get(Database.GameRanking_LIST.size() - 1).get("sid"))) {
					for (int i = 0; i < result.size(); i++) {
						((ArrayList) Database.GameRanking_LIST).add(result.get(i));
					}
				}
			}
		}
		// This is reached for code 1001 as well; only a thrown exception leads to onStateError
		// instead.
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
