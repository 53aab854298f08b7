package com.mx.talbetia.lord.ui.dialog.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.weltatix.R;

/**
 * Shows titled confirm dialogs that close themselves: each button dismisses the dialog, then calls
 * the listener's yes() or no().
 */
public class CommonDialog {

	/** The dialog of the last onehasview, which buttons inside its view dismiss. */
	public static Dialog dialog2;

	/** A message with a yes and a no button. */
	public static void two(Context context, String message, String title, boolean cancelable,
			String yesText, String noText, DialoListener listener) {
		show(context, message, title, cancelable, yesText, noText, null, listener);
	}

	/** The caller's view with one button, which calls yes(). */
	public static void onehasview(Context context, String message, String title, boolean cancelable,
			String buttonText, View view, DialoListener listener) {
		dialog2 = show(context, message, title, cancelable, buttonText, null, view, listener);
	}

	private static Dialog show(Context context, String message, String title, boolean cancelable,
			String yesText, String noText, View view, final DialoListener listener) {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.yes();
			}
		});
		builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.no();
			}
		});
		Dialog dialog = builder.create();
		if (title != null && title.length() != 0) {
			TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		if (view != null) {
			((ViewGroup) dialog.findViewById(R.id.dialog_content)).addView(view);
		}
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
