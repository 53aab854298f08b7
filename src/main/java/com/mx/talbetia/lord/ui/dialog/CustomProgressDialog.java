package com.mx.talbetia.lord.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.weltatix.R;

/** The modal loading indicator a task shows while it works, with its message. */
public class CustomProgressDialog extends Dialog {

	private TextView messageView;

	private CustomProgressDialog(Context context) {
		super(context, R.style.Dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		layout.addView(messageView);
		setContentView(layout);
		setCancelable(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}
}
