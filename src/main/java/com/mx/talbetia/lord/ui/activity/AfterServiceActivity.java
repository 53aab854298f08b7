/*
 * Shows the after-sales service page, with onCreate calling initview to fill the address, contact,
 * phone, service details and accessory price from Database.SERVICE_MAP. Each field is set only
 * when its map value is non-null and non-empty; otherwise the text from the layout stays. The back
 * button closes the page.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

/** 
 * @ClassName: AfterServiceActivity 
 * @Description:售后服务页
 */
public class AfterServiceActivity extends BaseActivity implements View.OnClickListener {

	private View top;// 头布局
	private RelativeLayout left_return_btn;// 退出按钮
	private TextView the_title;// 页标题
	private TextView title_name;// 页标题
	private TextView address;// 客服地址
	private TextView contact;// 联系人
	private TextView phone;// 客服电话
	private TextView detailed;// 明细
	private TextView accessories;// 配件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.after_service_layout);
		initview();
	}
	private void initview() {
		// 头布局
		top = findViewById(R.string.instapaper_email);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn=(RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		// The shared header shows the back button and the main title and hides the second title.
		left_return_btn.setVisibility(View.VISIBLE);
		the_title=(TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.weltatix.R.id.integral_details_lay));
		title_name=(TextView) findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.GONE);
		address=(TextView) findViewById(R.string.instapager_email_or_password_incorrect);
		contact=(TextView) findViewById(R.string.baidutieba);
		phone=(TextView) findViewById(R.string.laiwangmoments);
		detailed=(TextView) findViewById(R.string.share_to_baidutieba);
		accessories=(TextView) findViewById(R.string.share_to_qq);
			// Each value is read from the map twice, and an empty string is treated like a missing
			// key.
			if(Database.SERVICE_MAP.get("sale_address")!=null&&!Database.SERVICE_MAP.get("sale_address").equals("")){
				address.setText(Database.SERVICE_MAP.get("sale_address"));
			}
			if(Database.SERVICE_MAP.get("saleman")!=null&&!Database.SERVICE_MAP.get("saleman").equals("")){
				contact.setText(Database.SERVICE_MAP.get("saleman"));
			}
			if(Database.SERVICE_MAP.get("sale_phone")!=null&&!Database.SERVICE_MAP.get("sale_phone").equals("")){
				phone.setText(Database.SERVICE_MAP.get("sale_phone"));
				// Makes the phone text tappable; web and email addresses in the same text are
				// linked too.
				Linkify.addLinks(phone, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			}
			if(Database.SERVICE_MAP.get("sale_service")!=null&&!Database.SERVICE_MAP.get("sale_service").equals("")){
				detailed.setText(Database.SERVICE_MAP.get("sale_service"));
			}
			if(Database.SERVICE_MAP.get("sale_price")!=null&&!Database.SERVICE_MAP.get("sale_price").equals("")){
				accessories.setText(Database.SERVICE_MAP.get("sale_price"));
			}
		
		left_return_btn.setOnClickListener(this);
	}
	/**
	 * Adds nothing to the base class; the data is read only in onCreate, so changes to SERVICE_MAP
	 * made later appear only after the page is created again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.string.baidutieba_client_inavailable:// 退出页
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		default:
			break;
		}
	}

}
