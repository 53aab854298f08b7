/*
 * Shows a web page whose address and optional title arrive as the intent extras "strUrl" and
 * "title". onCreate reads the extras, binds the views and picks between a titled top bar and a
 * standalone return button. onStart then loads the address into the WebView, so the page is
 * fetched again each time the screen becomes visible. onPause clears the WebView's history, form
 * data and cache, and onDestroy detaches and destroys it. The Back key and both return buttons
 * first step back through the WebView history and close the screen only when there is none.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.ui.view.ServiceDialog;

/**
 * <p>Title: HtmlGraphicDetailsActivity.java</p>
 * <p>Description: 详情</p>
 */
public class HtmlGraphicDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Found last in onCreate; openUrl, onClick and onKeyDown all expect it to be set by then.
	 */
	private WebView webview;
	private View top;
	private TextView the_title;  //标题
	private RelativeLayout left_return_btn;  //左返回键
	private RelativeLayout return_btn;  //返回键
	private RelativeLayout detail_layout;  //详情布局
	
	/**
	 * Stays null when the extra is missing or empty, and is passed to openUrl unchecked on every
	 * onStart.
	 */
	private String strUrl;   //链接
	private String title;   //标题 为null则去掉top

	/**
	 * 加载网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void openUrl(String Url) {
			// JavaScript is on for loaded pages, and pinch zoom is allowed while the on-screen
			// zoom buttons stay hidden.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(false);
			webview.getSettings().setSupportZoom(true);
			// The load starts before the client below is installed; that client then handles later
			// navigations.
			webview.loadUrl(Url);
		    webview.setWebViewClient(new WebViewClient() {					
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Each link followed inside the page loads in this same WebView, and returning
					// true marks the navigation as handled here instead of passing it on.
					view.loadUrl(url);
					return true;
				}
				
				// Both page callbacks only delegate to the default behaviour.
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
	        });		
	}

	@Override
	public void onClick(View v) {
		// Both return buttons behave alike: a shrink animation, then one step back in page
		// history, or closing the screen when there is no history.
		switch(v.getId()){
			case R.string.baidutieba_client_inavailable:   //左返回按钮
				//返回键缩小动画
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				if (webview.canGoBack()) {
	                webview.goBack();
	            }else{
	            	finish();
	            }
			break;
			case com.mx.weltatix.R.string.pull_to_refresh:  //返回按钮
				//返回键缩小动画
				ServiceDialog.ButtonClickZoomInAnimation(return_btn, 0.75f);
				if (webview.canGoBack()) {
	                webview.goBack();
	            }else{
	            	finish();
	            }
			break;
			}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		 setContentView(com.mx.weltatix.R.layout.html_graphic_details);	
		 
			// A missing or empty extra leaves the field null, which later selects the layout
			// without a top bar.
			if(getIntent().getStringExtra("title")!=null&&!getIntent().getStringExtra("title").equals("")){
				title = getIntent().getStringExtra("title");
			}
		
			if(getIntent().getStringExtra("strUrl")!=null&&!getIntent().getStringExtra("strUrl").equals("")){
				strUrl = getIntent().getStringExtra("strUrl");
			}
			
			top = (RelativeLayout) findViewById(com.mx.weltatix.R.string.periphery_integral);
			top.setBackgroundColor(HomeActivity.TITLE_COLOR);
			detail_layout = (RelativeLayout) findViewById(com.mx.weltatix.R.string.shopping_integral);
			left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
			return_btn = (RelativeLayout) findViewById(com.mx.weltatix.R.string.pull_to_refresh);
			the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);	
			left_return_btn.setVisibility(View.VISIBLE);
			the_title.setVisibility(View.VISIBLE);
			left_return_btn.setOnClickListener(this);
			return_btn.setOnClickListener(this);
			
			// With a title, the top bar shows it and the separate return button is hidden; without
			// one, the top bar is hidden and that return button is the visible way back.
			if(title!=null&&!title.equals("")){
				top.setVisibility(View.VISIBLE);
				return_btn.setVisibility(View.GONE);
				the_title.setText(title);
			}else{
				top.setVisibility(View.GONE);
				return_btn.setVisibility(View.VISIBLE);
			}
			
			// First used in onStart, which runs after onCreate, so finding it last is still in
			// time.
			webview = (WebView) findViewById(com.mx.weltatix.R.string.my_shipping_address);	
	}
	
    @Override
    protected void onDestroy()
    {
        if (webview != null)
        {
        	// Detached from its parent before destroy so the layout no longer holds a destroyed
        	// view.
        	detail_layout.removeView(webview);
            webview.destroy();
        }
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history while there is any, and then closes the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回键退回
			webview.goBack();

			return true;
		}
		// 返回键关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no history left, Back closes the screen; every other key falls through to the
			// default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
	
    @Override
    protected void onStart()
    {
    	// Called before super.onStart, so the URL loads again whenever the screen comes back into
    	// view.
    	openUrl(strUrl);
        super.onStart();
    }
    
    @Override
    protected void onPause()
    {
    	
        if (webview != null)
        {
        	// Run on every pause; clearCache(true) also removes cached files on disk, and clearing
        	// history means a Back after resuming finds no earlier page.
        	webview.clearHistory();
        	webview.clearFormData();
        	webview.clearCache(true);
        }
        super.onPause();
    }	
}
