package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.mx.weltatix.R;

/**
 * An input dialog: a title, a text box and two buttons. getMessage() gives what is typed, read
 * inside the button listeners, which dismiss the dialog themselves (send keeps it open on failure).
 */
public class CustomDialog extends CustomDialogNoTitle {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialogNoTitle.Builder {
		private EditText edit;

		public Builder(Context context) {
			super(context);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** The text typed so far. */
		public String getMessage() {
			return edit.getText().toString();
		}

		@Override
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			edit = (EditText) bind(dialog).findViewById(R.id.dialog_edit);
			edit.setVisibility(View.VISIBLE);
			return dialog;
		}
	}
}
