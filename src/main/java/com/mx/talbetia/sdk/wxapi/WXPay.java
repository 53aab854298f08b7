/*
 * Starts an in-app payment for one order. toPay posts the order id, user id and version code as
 * JSON to the given URL through WXPayOidTask. On a 1000 reply code it stores the returned app id
 * and key in Constant, then calls sendPayReq. sendPayReq fills a PayReq from the returned fields
 * plus a fresh nonce and timestamp, signs it with genAppSign, hands it to the SDK and posts
 * RQF_PAY to the caller's handler. Failures at any step show a short toast instead.
 */
package com.mx.talbetia.sdk.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.weltatix.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPay 
{
	private Context context;
	private static final int RQF_PAY = 1;
	private String oid;
	private Handler wxHandler;
	private String request;
	private String httpurl;

	/**
	 * Filled from the task reply in toPay's success callback before sendPayReq reads it.
	 */
	private  LinkedHashTreeMap<String, String> result_map = null;
	public WXPay(Context context,String oid,Handler wxHandler, String request,String httpurl){
		this.context = context;
		this.oid = oid;
		this.wxHandler =wxHandler;
		this.request =request;
		this.httpurl = httpurl;
	}
	/**
	 * 生成签名
	 */
	private String genAppSign(List<NameValuePair> params) 
	{
		StringBuilder sb = new StringBuilder();
		
		// Joins the pairs in list order as name=value&, so the caller's order fixes the signed
		// text.
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		// The key is appended last, e.g. "appid=A&...&timestamp=T&key=K", then MD5 hashed and
		// uppercased.
		sb.append("key=");
		sb.append(Constant.API_KEY);
		
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion",appSign);
		return appSign;
	}
	/**
	 * 发送请求
	 */
	private void sendPayReq(LinkedHashTreeMap<String, String> result_map)
	{
		
		// Registration and the request depend on Constant.APP_ID, which toPay sets just before
		// this call.
		if(result_map!=null && !result_map.equals("") && Constant.APP_ID!=null && !Constant.APP_ID.equals("")){
			IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constant.APP_ID);
			msgApi.registerApp(Constant.APP_ID);
			PayReq req = new PayReq();
			req.appId =(String) result_map.get("appid");//公众id
			req.partnerId = (String) result_map.get("mch_id");
			req.prepayId = (String) result_map.get("prepay_id");
			// The package value is a fixed literal rather than a value from the reply.
			req.packageValue ="Sign=WXPay";
			req.nonceStr = MD5.genNonceStr();
			req.timeStamp = String.valueOf(MD5.genTimeStamp());
			
			// Pairs are added in ascending key order, appid through timestamp, which is the order
			// genAppSign signs them in.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
			
			req.sign = genAppSign(signParams);//签名
			req.extData	= "app data"; // optional
			msgApi.sendReq(req);
			// RQF_PAY is posted right after sendReq hands the request to the SDK.
			Message msg = new Message();
			msg.what = RQF_PAY;
			wxHandler.sendMessage(msg);
		}else{
			Toast.makeText(context, context.getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
		}
		
		
	}
	public void toPay(){
		/**
		 * 1.获取订单号，向后台请求支付参数，
		 */
		try{
			// The inner param map carries the order id, user id and version code, nested under
			// "param" beside the request name.
			HashMap<String, Object> map_param = new HashMap<String, Object>();
			map_param.put("oid", oid);
			map_param.put("uid", Constant.UID);
			map_param.put("versioncode", Constant.VERSIONCODE);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("request", request);
			map.put("param", map_param);
			String json = JsonHelper.toJson(map);
			
			// The empty tag and the httpurl passed in decide where the task posts the JSON.
			final WXPayOidTask commonTask = new WXPayOidTask("", context ,json,httpurl);
			commonTask.execute(new TaskCallback[] { new TaskCallback()
			{
				public void onSucceed() 
				{
					// The task reports success even for a 1001 reply, so the code is checked here.
					if (commonTask.code == 1000) 
					{
						
						result_map = commonTask.result_map;
						// The app id and key must be saved before sendPayReq, which reads both
						// from Constant.
						Constant.APP_ID = result_map.get("appid");
						Constant.API_KEY = result_map.get("key");
						sendPayReq(result_map);
						
					}else{
						Toast.makeText(context, context.getResources().getString(R.id.home_headlan_quick_lay), Toast.LENGTH_SHORT).show();
					}
				}
				public void onFailed() 
				{
					// Reached when the task reports an error state, such as a rethrown network
					// exception.
					Toast.makeText(context, context.getResources().getString(R.id.order_tracking_lay), Toast.LENGTH_SHORT).show();
				}
			}});
		
		}catch(Exception e){
			// Catches failures while building the JSON or starting the task, and shows the same
			// toast as onFailed.
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.id.order_tracking_lay), Toast.LENGTH_SHORT).show();
		}
		
		
		
		
	}
}
