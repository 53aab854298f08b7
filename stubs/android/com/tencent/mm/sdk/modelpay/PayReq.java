/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq, which can't be had here:
 * WeChat Pay is an outside billing service. Only the fields the app fills.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String extData;
}
