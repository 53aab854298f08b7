package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mx.weltatix.R;

/**
 * A message with up to two buttons, built through Builder. A button hands its listener the dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE and does not dismiss it: the listener does.
 */
public class CustomDialogNoTitle extends Dialog {

	public CustomDialogNoTitle(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected Context context;
		protected String title, message;
		private String positiveButtonText, negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialogNoTitle create() {
			CustomDialogNoTitle dialog = new CustomDialogNoTitle(context, R.style.Dialog);
			bind(dialog);
			return dialog;
		}

		/** Fills the dialog's layout with what was set and returns the layout. */
		protected View bind(Dialog dialog) {
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			showText((TextView) layout.findViewById(R.id.dialog_title), title);
			showText((TextView) layout.findViewById(R.id.dialog_message), message);
			showButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			showButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return layout;
		}

		private void showText(TextView view, String text) {
			if (text != null && text.length() != 0) {
				view.setText(text);
				view.setVisibility(View.VISIBLE);
			}
		}

		private void showButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text != null) {
				button.setText(text);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(dialog, which);
						}
					}
				});
			}
		}
	}
}
