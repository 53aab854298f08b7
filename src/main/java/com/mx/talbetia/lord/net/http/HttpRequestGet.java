package com.mx.talbetia.lord.net.http;

import java.util.HashMap;

import android.content.Context;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.AwardPointsTask;

public class HttpRequestGet {

	/** Claims the logged-in user's registration points; AwardPointsTask stores the answer in "regjfnum". */
	public static void getAwardPoints(Context context) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "REGJF");
		request.put("param", param);
		new AwardPointsTask("", context, JsonHelper.toJson(request)).execute(new TaskCallback() {
			@Override
			public void onSucceed() {
			}

			@Override
			public void onFailed() {
			}
		});
	}
}
