package com.mx.talbetia.sdk.alipay;

/**
 * 支付宝支付结果: reads the status out of PayTask.pay()'s answer,
 * e.g. "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}

	/** "9000" paid, "8000" being confirmed, anything else not paid. */
	public String getResultStatus() {
		return resultStatus;
	}
}
