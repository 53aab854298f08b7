/*
 * Fetches one page of game round rows and merges it into Database.GameRound_LIST. getData POSTs
 * json and sets code from the reply: 1000 keeps the page in result, 1003 is recorded with no data,
 * and anything else becomes 1001. onStateFinish merges the page only for 1000, then always reports
 * success. onStateError reports failure.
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

public class GetGameRoundListTask extends UtilityTask {

	public GetGameRoundListTask(String taskName, Context context) {
		super(taskName, context);
	}
	
	public GetGameRoundListTask(String taskName, Context context, String json) {
		super(taskName, context);
		this.json = json;
	}
	
	/**
	 * With isrefresh set, the merge replaces the shared round list with this page instead of
	 * appending to it.
	 */
	public GetGameRoundListTask(String taskName, Context context, ViewGroup mengban, String json,boolean isrefresh) {
		super(taskName, context, mengban);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	public static final String TAG = "GetGameRoundListTask";
	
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
	 * Holds the parsed page only after a 1000 reply with a non-empty result entry.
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
		// A fresh client per request; the finally block shuts it down once the reply has been
		// read.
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
				// Whether code arrives as 1000.0 or as "1000", converting through Double.valueOf
				// yields 1000.
				if(callbackhm!=null&&!callbackhm.equals("")&&callbackhm.get("code")!=null&&!callbackhm.get("code").equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1000){//成功
					code=1000;
					if(callbackhm.get("result")!=null&&!callbackhm.get("result").equals("")){
						result = (ArrayList<LinkedHashTreeMap<String,String>>) callbackhm.get("result");
					}
				}else if(callbackhm!=null&&!callbackhm.equals("")&&callbackhm.get("code")!=null&&!callbackhm.get("code").equals("")&&Double.valueOf(callbackhm.get("code").toString()).intValue()==1003){//1003
					// Only code is set here; result stays null, so onStateFinish changes nothing
					// in the shared list.
					code=1003;
				}else {
					// Missing, unparsed and any other codes all become 1001.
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
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.GameRound_LIST itself.
		if (code == 1000 && result != null) {
			if (Database.GameRound_LIST == null) {
				// With no list yet, the page object is installed as the shared list directly.
				Database.GameRound_LIST = (ArrayList) result;
			} else {
				if (isrefresh && Database.GameRound_LIST != null) {
					// A refresh empties the list in place, so views holding this same list object
					// see the rows go.
					Database.GameRound_LIST.removeAll(Database.GameRound_LIST);
				}
				// The rid of the page's last row is compared with the rid of the list's last row.
				// For example, a list ending in rid 7 followed by a page ending in rid 7 is left
				// unchanged. An empty list or an empty page skips the comparison.
				if (Database.GameRound_LIST.size() == 0 || result.isEmpty()
						|| !result.get(result.size() - 1).get("rid")
								.equals(Database.GameRound_LIST.get(Database.GameRound_LIST.size() - 1).get("rid"))) {
					for (int i = 0; i < result.size(); i++) {
						((ArrayList) Database.GameRound_LIST).add(result.get(i));
					}
				}
			}
		}
		// The callback signals success even for 1001 and 1003, so callers read code to see what
		// the reply meant.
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
