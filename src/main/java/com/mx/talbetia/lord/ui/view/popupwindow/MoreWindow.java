package com.mx.talbetia.lord.ui.view.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GameIntegralListActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MoreGoodsActivity;
import com.mx.talbetia.lord.ui.activity.PanicBuyingActivtiyOne;
import com.mx.talbetia.lord.ui.activity.ShakeActivity;
import com.mx.weltatix.R;

/**
 * The popup of the tab bar's middle button: quick entries to the screens that have no tab, the
 * same ones the start-up advert leads to. Shake and games need a login, as in the advert's router;
 * without one they open LoginActivity.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

	private final Activity mActivity;

	public MoreWindow(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public void init() {
		View root = LayoutInflater.from(mActivity).inflate(R.layout.more_window, null);
		root.setOnClickListener(this);
		root.findViewById(R.id.more_new_goods).setOnClickListener(this);
		root.findViewById(R.id.more_one_buy).setOnClickListener(this);
		root.findViewById(R.id.more_shake).setOnClickListener(this);
		root.findViewById(R.id.more_games).setOnClickListener(this);
		root.findViewById(R.id.more_close).setOnClickListener(this);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setAnimationStyle(R.style.AnimationWindow);
	}

	/** Shows the entries bottomMargin pixels above the bottom of the screen, over the anchor's window. */
	public void showMoreWindow(View anchor, int bottomMargin) {
		View panel = getContentView().findViewById(R.id.more_panel);
		((FrameLayout.LayoutParams) panel.getLayoutParams()).bottomMargin = bottomMargin;
		panel.requestLayout();
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		Class<?> screen = null;
		int id = v.getId();
		if (id == R.id.more_new_goods) {
			screen = MoreGoodsActivity.class;
		} else if (id == R.id.more_one_buy) {
			screen = PanicBuyingActivtiyOne.class;
		} else if (id == R.id.more_shake) {
			screen = loggedIn() ? ShakeActivity.class : LoginActivity.class;
		} else if (id == R.id.more_games) {
			screen = loggedIn() ? GameIntegralListActivity.class : LoginActivity.class;
		}
		if (screen != null) {
			mActivity.startActivity(new Intent(mActivity, screen));
		}
	}

	private static boolean loggedIn() {
		return Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0;
	}
}
