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

@SuppressWarnings("unchecked")
public class AroundStoreListTask extends UtilityTask {

	public static final String TAG = "AroundStoreListTask";

	public String URL = HttpURL.HTTP_LOGIN10;

	public static int networkStatus = 404;

	private String exceptionType = "other";

	public String resultString;

	public String json;

	public int code;
	
	private boolean isrefresh = false;
	
	public LinkedHashTreeMap<String, String> AROUND_STORE_HEAD_LIST = null;
	
	private List<LinkedHashTreeMap<String, String>> AROUND_STORE_GOODS;

	public AroundStoreListTask(String pid, Context context, ViewGroup viewRoot,
			String json) {
		super(pid, context, viewRoot);
		this.json = json;
	}
	
	public AroundStoreListTask(String pid, Context context, ViewGroup viewRoot,
			String json,boolean isrefresh) {
		super(pid, context, viewRoot);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	public AroundStoreListTask(String pid, Context context, String json) {
		super(pid, context);
		this.json = json;
	}

	public AroundStoreListTask(String pid, Context context) {
		super(pid, context);
	}

	@Override
	public void getData() throws Exception {

		MyHttpclient httpClient = new MyHttpclient();
		HttpClient client = httpClient.getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);

		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);

		post.setEntity(new StringEntity(json, HTTP.UTF_8));

		try {

			HttpResponse response = client.execute(post);

			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "resultString == " + resultString);

			if (resultString == null || resultString.equals("")) {
				throw new Exception(
						context.getResources().getString(R.id.rlRichpushTitleBar));
			}
		
			Map<String, Object> result = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});
			
			if (result != null && result.get("code") != null && !result.get("code").equals("")
					&& Double.valueOf(result.get("code").toString()).intValue() == 1000) {
				AROUND_STORE_GOODS = (List<LinkedHashTreeMap<String, String>>) result.get("result");
				code = 1000;
				AROUND_STORE_HEAD_LIST = (LinkedHashTreeMap<String, String>) result.get("app");
			} else if (result.get("code") != null && !result.get("code").toString().equals("") && 
					Double.valueOf(result.get("code").toString()).intValue() == 1001) {
				code = 1001;
			}

		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback back) {
		// The page is merged here, on the main thread, because the lists on screen show
		// Database.AROUND_STORE_GOODS_LIST itself.
		if (code == 1000) {
			mergePage();
		}
		back.onSucceed();
	}

	// A method of its own, so that the return below ends only the merge.
	private void mergePage() {
		if (Database.AROUND_STORE_GOODS_LIST == null) {
			Database.AROUND_STORE_GOODS_LIST = AROUND_STORE_GOODS;
		} else {
			if(isrefresh && Database.AROUND_STORE_GOODS_LIST != null){
				Database.AROUND_STORE_GOODS_LIST.removeAll(Database.AROUND_STORE_GOODS_LIST);
			}
			// The page is already loaded when its last id matches the current last item
			if (Database.AROUND_STORE_GOODS_LIST.size() != 0 && AROUND_STORE_GOODS.size() != 0 && AROUND_STORE_GOODS.get(AROUND_STORE_GOODS.size()-1).get("id")
					.equals(Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size()-1).get("id"))) {
				// Such a page leaves no header, as it did when the merge ran in getData.
				AROUND_STORE_HEAD_LIST = null;
				return;
			}
			for (int i = 0; i < AROUND_STORE_GOODS.size(); i++) {
				Database.AROUND_STORE_GOODS_LIST.add(AROUND_STORE_GOODS.get(i));
			}
		}
	}

	@Override
	public void onStateError(TaskCallback back) {
		back.onFailed();
	}

	public String getExceptionType() {
		return exceptionType;
	}

}
