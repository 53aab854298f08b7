/*
 * Shows an about screen: a title bar with a back button, the app's version name, and a title and
 * body fetched from the server. onCreate sets the layout, wires the views and shows the version in
 * initview, then sends an ABOUT request through GetAboutOurTask. When the reply code is 1000, the
 * first returned string becomes the title, and the remaining strings are joined with line breaks
 * into the body, which then gets clickable links. onFailed does nothing, so a failed request
 * leaves the texts as they were.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAboutOurTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;
import java.util.List;

public class AboutOurActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView the_title, title_name;
	//返回按钮
	private RelativeLayout left_return_btn;
	private View top;
	private TextView about_our_title,about_our_content,about_our_version;
	/**
	 * Assigned from the task in onSucceed; it holds the title first and then the body lines.
	 */
	private List<String> baout_our_list = null;

	private void initview(){
		top = findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
		left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.weltatix.R.id.spending));
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.GONE);
		
		about_our_title = (TextView) findViewById(R.string.instagram_client_inavailable);
		about_our_content = (TextView) findViewById(R.string.yixin_client_inavailable);
		about_our_version = (TextView) findViewById(R.string.line_client_inavailable);
		
		//获取版本号  
		try {    
			// Flags 0 read only the basic package data; if the lookup throws, the version text
			// stays empty.
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);  
			about_our_version.setText(pi.versionName);
		} catch (Exception e) {  
		    e.printStackTrace();  
		} 
		
		left_return_btn.setOnClickListener(this);
	}
	
	/**
	 * Sends {"request":"ABOUT","param":{"uid":...,"versioncode":...}}; the reply is handled in the
	 * callback below.
	 */
	public void getCollection(){
		HashMap<String, Object> ParamMap = new HashMap<String, Object>();
		ParamMap.put("uid", Constant.UID);
		ParamMap.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ABOUT");
		map.put("param", ParamMap);
		
		String json = JsonHelper.toJson(map);
		
		final GetAboutOurTask getAboutOurTask = new GetAboutOurTask("", AboutOurActivity.this,
				(ViewGroup) findViewById(R.string.qq_client_inavailable), json);
		getAboutOurTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				baout_our_list = getAboutOurTask.baout_our_list;
				if (getAboutOurTask.code == 1000) {
					// A null or empty list, or any code other than 1000, leaves both text views
					// untouched.
					if(baout_our_list != null && baout_our_list.size() != 0){
						about_our_title.setText(baout_our_list.get(0));
						// A single-item list sets only the title.
						if(baout_our_list.size() >= 2){
							StringBuffer sb = new StringBuffer();
							String fenge = "\n";
							// For ["About","a","b","c"], the title is "About" and the body is
							// "a\nb\nc"; the separator is cleared before the last item so no
							// newline trails.
							for (int i = 1; i < baout_our_list.size(); i++) {
								if(i == baout_our_list.size()-1){
									fenge = "";
								}
								sb.append(baout_our_list.get(i)+fenge);
							}
							about_our_content.setText(sb);
							// Linkify runs after setText because it scans the text already set and
							// turns web addresses, email addresses and phone numbers into
							// clickable spans.
							Linkify.addLinks(about_our_content,
									Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
						}
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:
			// Plays the press animation at scale 0.75 and then closes the screen.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.about_our_layout);
		
		initview();
		getCollection();
		// Clears the field after the request is started; onSucceed assigns it again from the task
		// when the reply is handled.
		baout_our_list = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
