package com.mx.talbetia.lord.net.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.weltatix.R;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	
	// Posts the JSON body and returns the response text, or null on failure (a toast is shown on errors)
	private static String doPost(String url, String json) {
		String result = null;
		
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		HttpClient httpClient = new DefaultHttpClient(params);

		HttpPost httpPost = new HttpPost(url);
		try {
			StringEntity se = new StringEntity(json, HTTP.UTF_8);
			httpPost.setEntity(se);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				result = EntityUtils.toString(entity);
				Log.i("doPost", "result == " + result);
			}

		} catch (Exception e) {

			e.printStackTrace();
			Database.currentActivity.runOnUiThread( new Runnable () {
				@Override
				public void run() {
					Toast.makeText(Database.currentActivity,
							Database.currentActivity.getResources().getString(R.id.event_title),
							Toast.LENGTH_SHORT).show();
				}
			});
			Log.i("doPost", "e == " + e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	public static String getGuangGao() {
		String url = HttpURL.HTTP_LOGIN;

		HashMap<String, Object> param = new HashMap<String, Object>();
		
		
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> indexHashMap = new HashMap<String, Object>();
		indexHashMap.put("request", "UAD");
		indexHashMap.put("param", param);

		String json = JsonHelper.toJson(indexHashMap);

		String result = doPost(url, json);

		return result;
	}	
	public static String getIconAndAliasData() {
		String url = HttpURL.HTTP_LOGIN22;

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> indexHashMap = new HashMap<String, Object>();
		indexHashMap.put("request", "SKIN");
		indexHashMap.put("param", param);

		String json = JsonHelper.toJson(indexHashMap);

		String result = doPost(url, json);

		return result;
	}
	public static String getVersionInfo(){
		String url = HttpURL.HTTP_LOGIN;
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID );
		param.put("version", Constant.VERSIONCODE);

		HashMap<String, Object> indexHashMap = new HashMap<String, Object>();
		indexHashMap.put("request", "UPDATE");
		indexHashMap.put("param", param);
		
		String json = JsonHelper.toJson(indexHashMap);
		
		String result = doPost(url, json);
		
		return result;
	}
	
	public static String userInfo(){
		TelephonyManager telephonyManager = (TelephonyManager) MyApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String url = HttpURL.HTTP_LOGIN;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("imei", telephonyManager.getDeviceId());
		param.put("uid", Constant.UID);
		param.put("version", Constant.VERSIONCODE);
		param.put("ip", ActivityUtils.getIPAddress(true));
		if (telephonyManager.getLine1Number() != null && telephonyManager.getLine1Number() != "") {
			param.put("phone", telephonyManager.getLine1Number());
		} else {
			param.put("phone", "");
		}
		if (Database.LATITUDE != null) {
			param.put("GPS",	Database.LONGITUDE+"|"+Database.LATITUDE);
		} else  {
			param.put("GPS", "");
		}
		HashMap<String, Object> indexHashMap = new HashMap<String, Object>();
		indexHashMap.put("request", "USELOG");
		indexHashMap.put("param", param);

		String json = JsonHelper.toJson(indexHashMap);

		String result = doPost(url, json);

		return result;
	}
	
}
