package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.mx.talbetia.lord.constant.Database;

/**
 * Base of the app's screens. It keeps Database.currentActivity on the screen in front, which
 * adapters and HttpRequest use, and holds the screens in portrait.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.currentActivity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on return, so a screen shown after another one closes is current again.
		Database.currentActivity = this;
	}

	public void finishSelf() {
		finish();
	}
}
