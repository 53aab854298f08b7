/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, which can't be had here:
 * WeChat Pay is an outside billing service. Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
