/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, which can't be had here: Alipay is an
 * outside billing service. This stand-in pays nothing: pay() answers as Alipay does when the user
 * cancels (resultStatus 6001), so the order stays unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
