package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;

/**
 * The web page of extra "addressUrl" (the web map ServiceDialog falls back to). It is
 * HtmlGraphicDetailsActivity without a title: that page reads its address from "strUrl".
 */
public class HtmlActivity extends HtmlGraphicDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("strUrl", getIntent().getStringExtra("addressUrl"));
		super.onCreate(savedInstanceState);
	}
}
