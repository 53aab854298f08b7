/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, which can't be had here:
 * WeChat Pay is an outside billing service. The API it makes reaches no WeChat app: sendReq sends
 * nothing and answers false, so a payment stays unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
