/*
 * Runs an Alipay payment for one order. toPay sends a request for merchant credentials. When that
 * request succeeds, it stores the partner, seller and key values in the static fields, builds a
 * quoted key=value order string, signs it with the private key and passes it to the Alipay PayTask
 * on a new thread. The result string reaches the caller through the Handler in a message whose
 * what is RQF_PAY. The static credential fields are shared by every instance and are overwritten
 * on each successful fetch, so signing depends on them being set first.
 */
package com.mx.talbetia.sdk.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.PayPrivateDataTask;
import com.mx.weltatix.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Pay {

	private Context context;
	private Handler mHandler;
	/**
	 * Message code the Handler receives, with the pay result string in obj.
	 */
	private static final int RQF_PAY = 1;
	/**
	 * Set from the credential response in onSucceed, and static, so every Pay instance sees the
	 * latest values.
	 */
	public static String PARTNER = "";
	public static String SELLER = "";
	public static String RSA_PRIVATE = "";
	public static String RSA_PUBLIC = "";
	private LinkedHashTreeMap<String, String> PAY_PRIVATE_DATA = null;
	private String ordercode;
	private String amount;
	private String subject;
	private String body;
	private String notify_url;
	
	/**
	 * Only stores its arguments. context must be an Activity, because the pay runnable casts it to
	 * one.
	 */
	public Pay(Context context, Handler mHandler, String ordercode, String subject, String body,String amount,String notify_url) {
		this.context = context;
		this.mHandler=mHandler;
		this.ordercode = ordercode;
		this.amount = amount;
		this.subject = subject;
		this.body = body;
		this.notify_url=notify_url;
	}

	/**
	 * Wraps each value in double quotes and joins them with &, so outTradeNo A1 gives
	 * &out_trade_no="A1". Only notifyUrl is URL-encoded.
	 */
	private String getNewOrderInfo(String outTradeNo, String subject,
			String body, String totalFee, String notifyUrl) {

		// 签约合作者身份ID
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("partner=" + "\"" + PARTNER).append("\"");

		// 签约卖家支付宝账号
		orderInfo.append("&seller_id=" + "\"" + SELLER).append("\"");

		// 商户网站唯一订单号
		orderInfo.append("&out_trade_no=" + "\"" + outTradeNo).append("\"");

		// 商品名称
		orderInfo.append("&subject=" + "\"" + subject).append("\"");

		// 商品详情
		orderInfo.append("&body=" + "\"" + body).append("\"");

		// 商品金额
		orderInfo.append("&total_fee=" + "\"" + totalFee).append("\"");

		// 服务器异步通知页面路径
		orderInfo.append("&notify_url=" + "\"")
				.append(URLEncoder.encode(notifyUrl)).append("\"");

		// 服务接口名称， 固定值
		orderInfo.append("&service=\"mobile.securitypay.pay");

		// 支付类型， 固定值
		orderInfo.append("\"&payment_type=\"1");

		// 参数编码， 固定值
		orderInfo.append("\"&_input_charset=\"UTF-8");

		// 设置未付款交易的超时时间
		orderInfo.append("\"&it_b_pay=\"30m");

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo.append("\"&return_url=\"m.alipay.com");

		// Each fixed-value append begins by closing the previous value's quote, so this closes
		// return_url.
		orderInfo.append("\"");

		return new String(orderInfo);
	}
	
	/**
	 * Removes whitespace and the listed symbols, then cuts the result to at most length
	 * characters. For example, " Red (L) shirt!" with length 10 becomes "RedLshirt", which is 9
	 * characters and so is not cut.
	 */
	private String getStringRemoveSymbols(String str, int length) {
		String rt = str.trim();
		rt = rt.replaceAll("\\s", "");
		rt = rt.replaceAll("\n", "");
		rt = rt.replaceAll("\r", "");
		rt = rt.replaceAll("\t", "");
		rt = rt.replaceAll("\\/", "");
		rt = rt.replaceAll("\\@", "");
		rt = rt.replaceAll("\\&", "");
		rt = rt.replaceAll("\\%", "");
		rt = rt.replaceAll("\\*", "");
		rt = rt.replaceAll("\\^", "");
		rt = rt.replaceAll("\\$", "");
		rt = rt.replaceAll("\\#", "");
		rt = rt.replaceAll("\\!", "");
		rt = rt.replaceAll("\\(", "");
		rt = rt.replaceAll("\\)", "");
		// When the length equals the limit exactly, substring returns the same text.
		if (rt.length() >= length) {
			rt = rt.substring(0, length);
		}
		return rt;
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Signs with whatever RSA_PRIVATE holds now, which toPay sets before calling this.
	 */
	public String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * 付款
	 */
	public void toPay() {
		try {
			String userid = Constant.UID;
			Log.i("ExternalPartner", "onItemClick");
			
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", userid);
			param.put("versioncode", Constant.VERSIONCODE);
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("request", "PRIVATE");
			map.put("param", param);
			String requestJsonStr = JsonHelper.toJson(map);
			
			// The credentials are read back from the task's PAY_PRIVATE_DATA field inside
			// onSucceed.
			final PayPrivateDataTask payPrivateDataTask=new PayPrivateDataTask("",null,null,requestJsonStr);
			payPrivateDataTask.execute(new TaskCallback() {
				public void onSucceed() {
					PAY_PRIVATE_DATA = payPrivateDataTask.PAY_PRIVATE_DATA;
					// A key absent from the response makes get return null for that field.
					PARTNER = PAY_PRIVATE_DATA.get("partner");
					SELLER = PAY_PRIVATE_DATA.get("seller");
					RSA_PRIVATE = PAY_PRIVATE_DATA.get("privateKey");
					RSA_PUBLIC = PAY_PRIVATE_DATA.get("publicKey");
					
					// After symbol removal, subject is cut to 10 characters and body to 15.
					String orderInfo = getNewOrderInfo(ordercode, getStringRemoveSymbols(subject, 10),getStringRemoveSymbols(body, 15), amount,notify_url);
					String sign = sign(orderInfo);
					try {
						// Encoding happens after signing, so the signature covers the raw order
						// string. If encoding fails, the unencoded signature is kept.
						sign = URLEncoder.encode(sign, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Order info, then &sign="...", then &sign_type="RSA".
					final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + getSignType();
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// pay runs on payThread rather than the calling thread.
							PayTask alipay = new PayTask((Activity) context);
							String result = alipay.pay(payInfo,true); // 获取支付结果字符串
							Message msg = new Message();
							msg.what = RQF_PAY;
							msg.obj = result;
							// Delivers the result to the Handler's own thread.
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
					
				}
				
				// A failed credential request sends no message to the Handler.
				public void onFailed() {
					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, 
					context.getResources().getString(R.id.order_tracking_lay), Toast.LENGTH_SHORT).show();
		}			
		
	}

}
