package com.mx.talbetia.lord.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.MenuFragment;
import com.mx.weltatix.R;

/**
 * Base of the main frame: a FragmentActivity whose content lies over a sliding left menu holding
 * MenuFragment (the category list). toggle() opens and closes the menu; back closes it when open.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {

	protected SlidingMenu slidingMenu;
	protected MenuFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.currentActivity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		slidingMenu = new SlidingMenu(this);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.sliding_menu_frame);
		slidingMenu.setMenu(menuFrame);
		super.setContentView(slidingMenu);
		fragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, fragment).commit();
	}

	/** The screen's layout becomes the content that slides over the menu. */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Database.currentActivity = this;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
