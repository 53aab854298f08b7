/*
 * Shows the signed-in user's points history. onCreate binds the header views and then sends one
 * request. The request's JSON body holds the token from Database.USER_MAP, the uid and the version
 * code, under the request name "CJFD". GetIntegralDetailsListTask runs it and calls back. On
 * success, the task's INTEGRAL_DETAILS_LIST is copied into this activity and one inflated row per
 * entry is appended to a container; on failure, the no_integral placeholder is shown.
 */
package com.mx.talbetia.lord.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分余额详情
 */
public class IntegralDetailsActivity extends BaseActivity implements
		View.OnClickListener {


	/** 返回按钮 */
	private RelativeLayout left_return_btn;
	/** 标题 */
	private TextView the_title;
	private TextView title_name;
	/** 顶部 */
	private View top;

	/** 加载失败 */
	private RelativeLayout no_integral;
	/** 积分余额详情 */
	private  ArrayList<LinkedHashTreeMap<String, String>> INTEGRAL_DETAILS_LIST = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initview, because every findViewById there looks up
		// views inside it.
		setContentView(com.mx.weltatix.R.layout.integral_details_layout);
		initview();
		// Runs on every creation, so a recreated activity sends the request again and builds its
		// rows from scratch.
		getIntegralDetailsList();
	}

	/**
	 * 
	 * 初始化View
	 */
	private void initview() {
		top = (View) findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		
		the_title.setText(getResources().getString(
				com.mx.weltatix.R.id.game_integral_img));
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.GONE);

		no_integral = (RelativeLayout) findViewById(com.mx.weltatix.R.string.download);
		// Clicks go to onClick, which matches the view id against the same id used to find the
		// button here.
		left_return_btn.setOnClickListener(this);

	}
	/**
	 * 获取积分余额详情
	 */
	public void getIntegralDetailsList(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", Database.USER_MAP.get("token"));
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		// The param map is nested under "param" next to the request name, and the whole map
		// becomes the single JSON string handed to the task.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "CJFD");
		map.put("param", param);
		String JsonPay = JsonHelper.toJson(map);

		final GetIntegralDetailsListTask  getIntegralDetailsListTask= new  GetIntegralDetailsListTask  ("",
				IntegralDetailsActivity.this , (ViewGroup) findViewById(com.mx.weltatix.R.string.convenience_services),JsonPay);
		getIntegralDetailsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				no_integral.setVisibility(View. GONE);
				// The rows are read from the task's public list only after it reports success. The
				// loop below calls size() on it, so it must not be null here.
				INTEGRAL_DETAILS_LIST =  getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST;
				
				LayoutInflater inflater =   getLayoutInflater(); 
				LinearLayout  homepage=(LinearLayout)findViewById(com.mx.weltatix.R.string.homepage);
				homepage.setVisibility(View.VISIBLE);
				// This local no_integral is a LinearLayout looked up afresh, and it shadows the
				// field of the same name. The rows are appended to this local view, while the
				// field was hidden two lines above.
				LinearLayout no_integral=(LinearLayout)findViewById(com.mx.weltatix.R.string.no_integral);
				no_integral.setVisibility(View.VISIBLE);
				// Rows are appended in list order, so the list's first entry ends up as the top
				// row.
				for (int i = 0; i <  INTEGRAL_DETAILS_LIST.size(); i++) {
					View integral_details_item = inflater.inflate(com.mx.weltatix.R.layout.integral_details_item, null);
			
					TextView integral_details_item_state=(TextView) integral_details_item.findViewById(com.mx.weltatix.R.string.my_warranty_card);
					TextView integral_details_item_plus=(TextView) integral_details_item.findViewById(com.mx.weltatix.R.string.entertainment_remit);
					TextView integral_details_item_subtract=(TextView) integral_details_item.findViewById(com.mx.weltatix.R.string.about_us);
					TextView integral_details_item_total=(TextView) integral_details_item.findViewById(com.mx.weltatix.R.string.logout);
					
					integral_details_item_state.setText(INTEGRAL_DETAILS_LIST.get(i).get("addtime"));
					
					// Integer.valueOf throws NumberFormatException when "type" is missing or not
					// numeric. Type 1 puts "num" in the plus column and a dash in the subtract
					// column; for example, type "1" with num "50" shows 50 under plus.
					if(Integer.valueOf(INTEGRAL_DETAILS_LIST.get(i).get("type"))==1){
						integral_details_item_subtract.setText("—");
						integral_details_item_plus.setText(INTEGRAL_DETAILS_LIST.get(i).get("num"));
					}
					// Type 2 mirrors this into the subtract column. Any other type leaves both
					// columns as the item layout defines them.
					if(Integer.valueOf(INTEGRAL_DETAILS_LIST.get(i).get("type"))==2){
						integral_details_item_plus.setText("—");
						integral_details_item_subtract.setText(INTEGRAL_DETAILS_LIST.get(i).get("num"));
					}
					integral_details_item_total.setText(INTEGRAL_DETAILS_LIST.get(i).get("balance"));
					
					// Only the first row's balance is set to 16sp bold; every other row keeps the
					// item layout's style.
					if(i==0){
						integral_details_item_total.setTextSize(16);
						integral_details_item_total.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
					}
					
					no_integral.addView(integral_details_item);
				}
			}

			@Override
			public void onFailed() {
				// On failure only the placeholder is shown; the request is not retried.
				no_integral.setVisibility(View. VISIBLE);
			}
		});

	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:
			// The press animation is started first, and then the activity closes.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
