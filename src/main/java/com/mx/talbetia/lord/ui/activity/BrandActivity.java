/*
 * Shows a static information page: a title bar with a back button, a background switched to a
 * second image when Database.LANGUAGE is "TW", and title, info and time text taken from
 * Database.SERVICE_MAP. The back button only finishes the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

public class BrandActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout brand_layout_title,left_return_btn;
	private TextView title_name, the_title;// 标题
	private TextView title,info,time;// 标题、内容、时间
	private ScrollView home_after;// 背景

	private void initview() {

		brand_layout_title = (RelativeLayout) findViewById(R.string.home_page_text);
		brand_layout_title.setVisibility(View.VISIBLE);
		brand_layout_title.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);//左返回按钮
		left_return_btn.setVisibility(View.VISIBLE);

		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);// 标题
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.the_participate_in_title));
		
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);// 标题
		title_name.setVisibility(View.GONE);
		

		home_after = (ScrollView) findViewById(cn.sharesdk.R.string.instapaper);
		// Only "TW" changes the background; any other value, or none, keeps the layout's default.
		if (Database.LANGUAGE != null && !Database.LANGUAGE.equals("")) {
			if (Database.LANGUAGE.equals("TW")) {
				home_after.setBackgroundResource(R.drawable.pin_pai2);
			}
		}

		title = (TextView) findViewById(R.string.home_event_text);
		info = (TextView) findViewById(R.string.home_vip_discount_text);
		time = (TextView) findViewById(R.string.home_around_store_text);

		// Each field is written only when the map exists and its value is non-empty; otherwise the
		// layout's text stays.
		if (Database.SERVICE_MAP != null&&Database.SERVICE_MAP.get("title")!=null&&!Database.SERVICE_MAP.get("title").equals("")) {
			title.setText(Database.SERVICE_MAP.get("title"));
		}
		if (Database.SERVICE_MAP != null&&Database.SERVICE_MAP.get("info")!=null&&!Database.SERVICE_MAP.get("info").equals("")) {
			info.setText(Database.SERVICE_MAP.get("info"));
		}
		if (Database.SERVICE_MAP != null&&Database.SERVICE_MAP.get("addtime")!=null&&!Database.SERVICE_MAP.get("addtime").equals("")) {
			time.setText(Database.SERVICE_MAP.get("addtime"));
		}
		
		left_return_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the left return button is handled; clicks from other views are ignored.
		switch (v.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable://左返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);				
			this.finish();
			return;
		}
	}

	/**********************************************************************************页面生命周期*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_layout);
		// Runs after setContentView, because the findViewById calls in initview need the inflated
		// layout.
		initview();
	}
	
    @Override
    protected void onStart() {
        super.onStart();
    }
    

}
