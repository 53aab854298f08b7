package com.mx.talbetia.lord.ui.view;

import android.content.Context;

import com.mx.weltatix.R;

/**
 * Shows a delivery address (receiver, phone, address, one to a line) with one button, whose
 * listener dismisses the dialog.
 */
public class CustomDialogAddress extends CustomDialogNoTitle {

	public CustomDialogAddress(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialogNoTitle.Builder {

		public Builder(Context context) {
			super(context);
		}

		/** Any part may be null; only the parts given are shown. */
		public Builder setAddressMap(String receiver, String phone, String address) {
			StringBuilder lines = new StringBuilder();
			for (String part : new String[] { receiver, phone, address }) {
				if (part != null && part.length() != 0) {
					lines.append(lines.length() == 0 ? "" : "\n").append(part);
				}
			}
			this.message = lines.toString();
			return this;
		}

		@Override
		public CustomDialogAddress create() {
			CustomDialogAddress dialog = new CustomDialogAddress(context, R.style.Dialog);
			bind(dialog);
			return dialog;
		}
	}
}
