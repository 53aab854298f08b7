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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 首页推荐商品列表 (今日推荐/本周热卖/猜你喜欢, by attr)
 */
public class GetAttrListTask extends UtilityTask {
	public static final String TAG = "GetAttrListTask";
	public static int networkStatus = 404;

	public String URL = HttpURL.HTTP_LOGIN;
	private String exceptionType = "other";

	public String resultString;
	public String json;
	public int code = 0;
	private List<LinkedHashTreeMap<String, String>> goods_list;

	public GetAttrListTask(String msg, Context ctx, ViewGroup view,
			String mJson) {
		super(msg, ctx, view);
		this.json = mJson;
	}

	@Override
	public void onStateFinish(TaskCallback successfulCallback) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.ATTR_LIST itself.
		if (code == 1000) {
			if (Database.ATTR_LIST == null) {
				Database.ATTR_LIST = goods_list;
			} else {
				if (!goods_list.isEmpty() && !(goods_list.get(goods_list.size() - 1).get("id")
						.equals(Database.ATTR_LIST.get(Database.ATTR_LIST
								.size() - 1).get("id")))) {
					for (int i = 0; i < goods_list.size(); i++) {
						Database.ATTR_LIST.add(goods_list.get(i));
					}
				}
			}
		}
		successfulCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback errorCallback) {
		errorCallback.onFailed();
	}

	/**
	 * A code 1000 page (GATTR) is adopted as Database.ATTR_LIST or appended to it when its last "id"
	 * differs from the stored last "id"; 1001 means no (more) goods.
	 */
	@Override
	public void getData() throws Exception {
		HttpClient httpClient = new MyHttpclient().getHttpClient(15000,
				15000);
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {
			HttpResponse response = httpClient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "resultString == " + resultString);

			if (resultString == null || resultString.equals(""))
				throw new Exception(context.getResources().getString(
						R.id.rlRichpushTitleBar));
			else {
				Map<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					code = 1000;
					goods_list = (List<LinkedHashTreeMap<String, String>>) map
							.get("result");
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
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
			httpClient.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onPreStart() {

	}
}
