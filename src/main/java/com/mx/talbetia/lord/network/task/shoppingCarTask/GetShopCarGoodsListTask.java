/*
 * Posts a JSON body to the URL field, which starts as HttpURL.HTTP_LOGIN3, and reads back a
 * shopping-car goods list. getData sends the stored json, parses the reply into a map and records
 * its code in code, keeping the "result" list in UID_LIST when the code is 1000. onStateFinish
 * then copies that list into the shared Database.SHOPCAR_LIST and calls onSucceed, while
 * onStateError only calls onFailed. The url given to any constructor goes to UtilityTask; getData
 * itself posts to the URL field.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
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

public class GetShopCarGoodsListTask extends UtilityTask {
	public static final String TAG = "GetAddressListTask";
	public static int networkStatus = 404;
	/**
	 * Stays 0 unless getData reads a reply code of 1000 or 1001, so any other reply code skips the
	 * merge in onStateFinish.
	 */
	public int code = 0;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String resultString;
	/**
	 * Becomes "socketException" when the request fails with a connect timeout or socket error;
	 * read through getExceptionType.
	 */
	private String exceptionType = "other";// 异常标识
	public String json;
	/**
	 * Null until a reply with code 1000 is parsed; it holds that reply's "result" value, cast
	 * without checking its element types.
	 */
	private ArrayList<HashMap<String, String>> UID_LIST;
	
	public GetShopCarGoodsListTask(String url, Context context) {
		super(url, context);

	}

	/**
	 * json becomes the POST body in getData, so it must be set before the task runs.
	 */
	public GetShopCarGoodsListTask(String url, Context context, String json) {
		super(url, context);
		this.json = json;
	}

	public GetShopCarGoodsListTask(String url, Context context,
			ViewGroup viewGroup, String json) {
		super(url, context, viewGroup);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}

	@Override
	public void onStateFinish(TaskCallback callback) {

		// The page is merged here, on the main thread, because the lists on screen show
		// Database.SHOPCAR_LIST itself.
		if (code == 1000) {
			// With no list yet, the parsed list itself becomes the shared list; otherwise the
			// existing instance is emptied and refilled in place rather than replaced.
			if(Database.SHOPCAR_LIST == null){
				Database.SHOPCAR_LIST = (ArrayList) UID_LIST;
			}else{
				Database.SHOPCAR_LIST.removeAll(Database.SHOPCAR_LIST);
				Database.SHOPCAR_LIST.addAll((ArrayList) UID_LIST);
			}
		}
		// onSucceed is called after every finished request, including codes 1001 and 0, so callers
		// must check code themselves.
		callback.onSucceed();
	}

	@Override
	public void getData() throws Exception {

		MyHttpclient client = new MyHttpclient();
		HttpClient hc = client.getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		// The body is sent as UTF-8 encoded text.
		httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {

			HttpResponse execute = hc.execute(httppost);
			HttpEntity httpEntity = execute.getEntity();
			String resultString = EntityUtils.toString(httpEntity);
			Log.d(TAG, "resultString == " + resultString);
			// An empty reply is turned into an exception, which the generic catch below logs and
			// rethrows.
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			} else {

				HashMap<String, Object> jsonresult = JsonHelper.fromJson(
						resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The code arrives as an untyped object, so it is read through toString and
				// Double.valueOf; a value of 1000 or 1000.0 both give intValue 1000.
				if(jsonresult.get("code") != null && !jsonresult.get("code").equals("")
						&& (Double.valueOf(jsonresult.get("code").toString()).intValue() == 1000)){
					code = 1000;
					UID_LIST = (ArrayList<HashMap<String, String>>) jsonresult.get("result");
				}else if (jsonresult.get("code") != null && !jsonresult.get("code").toString().equals("")
						&& (Double.valueOf(jsonresult.get("code").toString())
						.intValue() == 1001)) {
					code = 1001;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Both network failures get the same tag before being rethrown, so getExceptionType
			// can set them apart from other errors.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		}catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;

		} finally {

			// A new client is built on each call, and shutting down its connection manager in
			// finally frees its connections whether the request succeeded or threw.
			hc.getConnectionManager().shutdown();
		}
	}
	public String getExceptionType() {

		return exceptionType;
	}

}
