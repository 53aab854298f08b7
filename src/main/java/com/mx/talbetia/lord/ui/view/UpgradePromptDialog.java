/*
 * A themed Dialog built through its nested Builder. Callers store a title, a message, button texts
 * with listeners, a cancelable flag and a content view, then call create. create fills the
 * supplied content view: it sets the title, shows or hides the two buttons, and adds one message
 * row per "#"-separated part. Nothing appears unless a content view was set before create.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.weltatix.R;

public class UpgradePromptDialog extends Dialog {

	public UpgradePromptDialog(Context context) {
		super(context);
	}

	public UpgradePromptDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store values and return the builder for chaining; all view work happens in
	 * create.
	 */
	public static class Builder {
		private Context context;
		private String title, message, positiveButtonText, negativeButtonText;// 确定按钮//
																				// 与//取消按钮//
																				// 内容//
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		private TextView text_title;// 标题
		private LinearLayout dialog_message;// 显示消息内容
		private View contentView;
		/**
		 * Defaults to false, so the dialog cannot be cancelled unless setCancelable(true) is
		 * called.
		 */
		private boolean mCancelable;// false 触摸屏幕 不 可以取消

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Each call builds a new dialog and adds message rows to the content view again, so
		 * calling it twice on one view duplicates the rows.
		 */
		public UpgradePromptDialog create() {
			final UpgradePromptDialog dialog = new UpgradePromptDialog(context, R.style.Dialog);
			dialog.setCancelable(mCancelable);
			// With no content view, the dialog is returned empty, with only its theme and
			// cancelable flag set.
			if (contentView != null) {

				dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				text_title = (TextView) contentView.findViewById(R.string.goods);
				text_title.setText(title);
				dialog_message = (LinearLayout) contentView.findViewById(R.string.pull_to_refresh_footer_refreshing_label);

				// A null positive text hides the button. Text set without a listener shows the
				// button but gives it no click handler.
				if (positiveButtonText != null) {
					final Button btn = (Button) contentView.findViewById(R.string.photo_picture);
					((Button) contentView.findViewById(R.string.photo_picture)).setText(positiveButtonText);
					if (positiveButtonClickListener != null) {
						((Button) contentView.findViewById(R.string.photo_picture))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// The button plays its shrink-and-return animation while
										// the listener runs at once with BUTTON_POSITIVE. The
										// dialog is not dismissed here, so the listener must do
										// that.
										ServiceDialog.ButtonClickZoomInAnimation(btn, 0.85f);
										positiveButtonClickListener.onClick(dialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					contentView.findViewById(R.string.photo_picture).setVisibility(View.GONE);
				}
				if (negativeButtonText != null) {
					final Button btn = (Button) contentView.findViewById(R.string.vip);
					// Without a listener the negative button stays visible but does nothing when
					// tapped.
					if (negativeButtonClickListener != null) {
						((Button) contentView.findViewById(R.string.vip))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ServiceDialog.ButtonClickZoomInAnimation(btn, 0.85f);
										negativeButtonClickListener.onClick(dialog,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}

				} else {
					contentView.findViewById(R.string.vip).setVisibility(View.GONE);
				}
				// 列出消息
				if (this.message != null && !this.message.equals("")) {
					LayoutInflater inflater = LayoutInflater.from(context);
					// Splitting on "#" gives one row per part, so "Fix bugs#Faster start" makes
					// two rows. Trailing empty parts are dropped by split.
					String[] message1 = this.message.split("#");
					TextView dialog_item;
					for (int i = 0; i < message1.length; i++) {
						// At most 10 rows are added; an eleventh or later part is ignored.
						if (i == 10)
							break;
						// Each row is inflated with dialog_message as the layout parent for its
						// parameters but is not attached, so addView below attaches it exactly
						// once.
						View layout = inflater.inflate(R.layout.upgrade_dialog_message_item, dialog_message, false);
						dialog_item = (TextView) layout.findViewById(R.string.the_selected_attributes);
						if (message1 != null && message1.length != 0) {
							// An empty middle part, as in "a##b", still adds a row but leaves its
							// text unset.
							if (message1[i] != null && !message1[i].equals(""))
								dialog_item.setText(message1[i]);
						}
						dialog_message.addView(layout);
					}
				} else if (contentView != null) {
				}
				// 设置 对话框视图
				dialog.setContentView(contentView);
			}
			// Shown only when the caller calls show() on the returned dialog.
			return dialog;
		}

		public String getMessage() {
			return message;
		}

		public Builder setCancelable(boolean mCancelable) {
			this.mCancelable = mCancelable;
			return this;
		}

		/**
		 * 设置对话框内容
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 设置内容
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The resource text is cast to String, so a styled CharSequence would not fit this
			// cast.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置内容
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置“消极”按钮
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置“消极”按钮
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置“积极”按钮
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置“积极”按钮
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
	}

}
