/*
 * Presents a bottom sheet for choosing one product specification from attributesLIST, showing the
 * chosen option's image, price, inventory and description. The constructor binds views, then calls
 * initData to build one checkbox per option inside a FlowLayout and preselect the option whose
 * "id" equals chk_ids. It then wires cancel, confirm and outside-tap dismissal. OnChkClickEvent
 * makes the checkboxes behave as a single-choice group through mSelectPosition and
 * notifyAllItemView, refreshes the detail views, and posts a message. The confirm button posts the
 * same kind of message and closes the sheet. Both send the caller's Handler a message with what =
 * 1 and the selected id under "gid".
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.ui.view.FlowLayout;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车规格型号
 * 
 */
@SuppressLint("ViewConstructor")
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	private Button btn_determine;
	private Button btn_cancel;
	private ImageView commodity_images;
	private TextView price;
	private TextView detail_amount;
	private TextView stye_describe;

	private FlowLayout mFlowLayout;
	/**
	 * Option maps read for the keys "id", "value", "img", "price" and "inventory"; list order
	 * matches the checkbox tags.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST;
	// 记录选择的位置
	private int mSelectPosition = -1;
	/**
	 * One inflated option view per entry, in list order, so notifyAllItemView can reach every
	 * checkbox.
	 */
	private List<View> mItemViews = new ArrayList<View>();
	private Context context;
	private Handler handler;

	/**
	 * chk_ids is the id to preselect; null or "" preselects nothing. attributesLIST must be
	 * non-null, because initData calls size() on it.
	 */
	public SelectPicPopupWindow(Activity context, Handler handler,
			ArrayList<LinkedHashTreeMap<String, String>> attributesLIST,
			String chk_ids) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.attributesLIST = attributesLIST;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		// 确定按钮
		btn_determine = (Button) mMenuView
				.findViewById(R.string.share_canceled);
		// 取消按钮
		btn_cancel = (Button) mMenuView
				.findViewById(R.string.sharing);

		commodity_images = (ImageView) mMenuView
				.findViewById(R.string.share_to);
		price = (TextView) mMenuView.findViewById(cn.sharesdk.R.string.use_login_button);
		detail_amount = (TextView) mMenuView.findViewById(R.string.finish);
		stye_describe = (TextView) mMenuView.findViewById(R.string.share);
		mFlowLayout = (FlowLayout) mMenuView
				.findViewById(R.string.share_completed);
		// Runs after context and all detail views are assigned, because preselection writes the
		// image, price, inventory and description straight into them.
		initData(attributesLIST, chk_ids);

		// 设置按钮监听
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(btn_cancel,
						0.75F);

				dismiss();
			}
		});
		// 设置按钮监听
		btn_determine.setOnClickListener(new View.OnClickListener() {
			// Confirm reports the current choice to the handler, then closes the sheet.
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(btn_determine,
						0.95F);

				Message msg = new Message();
				Bundle d = new Bundle();

				// With no option selected, a null entry or a missing or empty id, "gid" is sent
				// as "".
				if (attributesLIST != null && mSelectPosition >= 0
						&& mSelectPosition < attributesLIST.size()
						&& attributesLIST.get(mSelectPosition) != null
						&& attributesLIST.get(mSelectPosition).get("id") != null
						&& !attributesLIST.get(mSelectPosition).get("id")
								.equals("")) {
					d.putString("gid",
							attributesLIST.get(mSelectPosition).get("id"));
				} else {
					d.putString("gid", "");
				}

				// Uses the same what code as the checkbox path, so the receiver handles a confirm
				// exactly like a selection change.
				msg.setData(d);
				msg.what = 1;
				handler.sendMessage(msg);

				dismiss();
			}
		});
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationWindow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// On ACTION_UP, a touch whose y lies above the referenced child's top edge closes the
			// sheet. Returning true consumes every touch on the root view.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView
						.findViewById(cn.sharesdk.R.string.mingdao_share_content).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Shared click handler for every option checkbox. The tag set in initData tells it which list
	 * index was tapped.
	 */
	private class OnChkClickEvent implements View.OnClickListener {
		/**
		 * 点击事件
		 */
		public void onClick(View view) {
			CheckBox chkThis = (CheckBox) view;
			// isChecked already reflects the toggle. Tapping an unchecked box lands here and
			// selects it. Tapping the checked box unchecks it and goes to the else branch, which
			// re-checks it, so the choice can never be cleared.
			if (chkThis.isChecked()) {
				mSelectPosition = (Integer) chkThis.getTag();
				notifyAllItemView(mSelectPosition);

				// 图片
				if (attributesLIST != null
						&& attributesLIST.get(mSelectPosition) != null) {

					if (attributesLIST.get(mSelectPosition).get("img") != null
							&& !attributesLIST.get(mSelectPosition).get("img")
									.equals("")) {
						String images_url = attributesLIST.get(mSelectPosition)
								.get("img");
						setPicture(images_url, commodity_images,
								ImageView.ScaleType.FIT_CENTER);
					}

					if (attributesLIST.get(mSelectPosition).get("price") != null
							&& !attributesLIST.get(mSelectPosition)
									.get("price").equals("")) {
						String price_text = attributesLIST.get(mSelectPosition)
								.get("price");
						price.setText(context.getResources().getString(
								R.id.imgRichpushBtnBack)
								+ price_text);
					}

					if (attributesLIST.get(mSelectPosition).get("inventory") != null
							&& !attributesLIST.get(mSelectPosition)
									.get("inventory").equals("")) {
						String inventory_text = attributesLIST.get(
								mSelectPosition).get("inventory");
						detail_amount.setText(inventory_text);
					}

					// The description always shows the prefix string; the option's "value" is
					// appended only when present.
					if (attributesLIST.get(mSelectPosition).get("value") != null
							&& !attributesLIST.get(mSelectPosition).get("value")
									.equals("")) {
						String stye_describe_text = attributesLIST.get(
								mSelectPosition).get("value");
						stye_describe.setText(context.getResources().getString(
								R.id.message)
								+ stye_describe_text);
					} else {
						stye_describe.setText(""
								+ context.getResources().getString(
										R.id.message));
					}
				}

				// Every new selection is posted immediately without closing, so the caller learns
				// of the change before any confirm tap.
				Message msg = new Message();
				Bundle d = new Bundle();
				if (attributesLIST != null
						&& attributesLIST.get(mSelectPosition) != null
						&& attributesLIST.get(mSelectPosition).get("id") != null
						&& !attributesLIST.get(mSelectPosition).get("id")
								.equals("")) {
					d.putString("gid",
							attributesLIST.get(mSelectPosition).get("id"));
				} else {
					d.putString("gid", "");
				}
				msg.setData(d);
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				// Keeps the tapped box checked and its index as the selection.
				mSelectPosition = (Integer) chkThis.getTag();
				chkThis.setChecked(true);
			}
		}
	}

	/**
	 * 初始化
	 * 
	 * @param attributesLIST
	 * @param chk_ids
	 */
	public void initData(
			ArrayList<LinkedHashTreeMap<String, String>> attributesLIST,
			String chk_ids) {
		// Inflates each option with mFlowLayout as parent for layout params but without attaching,
		// then adds it explicitly below.
		LayoutInflater mInflater = LayoutInflater.from(context);
		// 添加单选框
		for (int i = 0; i < attributesLIST.size(); i++) {
			View view = mInflater.inflate(R.layout.item_single_select,
					mFlowLayout, false);
			CheckBox chk = (CheckBox) view
					.findViewById(R.string.after_the_phone);
			chk.setOnClickListener(new OnChkClickEvent());
			if (attributesLIST != null && attributesLIST.get(i) != null
					&& attributesLIST.get(i).get("value") != null
					&& !attributesLIST.get(i).get("value").equals("")) {
				chk.setText(attributesLIST.get(i).get("value"));
			} else {
				chk.setText("");
			}

			// 将position保存在tag里
			chk.setTag(i);
			// 设置checbox
			if (attributesLIST != null && attributesLIST.get(i) != null
					&& chk_ids != null && !chk_ids.equals("")
					&& attributesLIST.get(i).get("id") != null
					&& attributesLIST.get(i).get("id").equals(chk_ids)) {
				chk.setChecked(true);
				mSelectPosition = i;

				if (attributesLIST.get(i).get("img") != null
						&& !attributesLIST.get(i).get("img").equals("")) {
					String images_url = attributesLIST.get(i).get("img");
					setPicture(images_url, commodity_images,
							ImageView.ScaleType.FIT_CENTER);
				}
				if (attributesLIST.get(i).get("price") != null
						&& !attributesLIST.get(i).get("price").equals("")) {
					String price_text = attributesLIST.get(i).get("price");
					price.setText(context.getResources().getString(
							R.id.imgRichpushBtnBack)
							+ price_text);
				}
				if (attributesLIST.get(i).get("inventory") != null
						&& !attributesLIST.get(i).get("inventory").equals("")) {
					String inventory_text = attributesLIST.get(i).get(
							"inventory");
					detail_amount.setText(inventory_text);
				}

				if (attributesLIST.get(i).get("value") != null
						&& !attributesLIST.get(i).get("value").equals("")) {
					String stye_describe_text = attributesLIST.get(i)
							.get("value");
					stye_describe.setText(context.getResources().getString(
							R.id.message)
							+ stye_describe_text);
				} else {
					stye_describe.setText(""
							+ context.getResources().getString(R.id.message));
				}
			}
			// Recorded before adding so the view list stays in the same order as attributesLIST.
			mItemViews.add(view);
			mFlowLayout.addView(view);
		}
	}

	/**
	 * 判断是否选中并修改选中项
	 * 
	 */
	private void notifyAllItemView(int position) {
		// Compares against mSelectPosition rather than the parameter; the only caller passes that
		// same value. Every box except the selected one is unchecked.
		for (View view : mItemViews) {
			CheckBox currChkbox = (CheckBox) view
					.findViewById(R.string.after_the_phone);
			int selPosition = (Integer) currChkbox.getTag();
			if (selPosition != mSelectPosition) {
				currChkbox.setChecked(false);
			}
		}

	}

	/**
	 * 商品图片
	 * 
	 */
	private void setPicture(String picture_url, final ImageView imgView,
			final ImageView.ScaleType imageScaleType) {
		// Loads through the application-wide image loader and options. Every callback reapplies
		// the requested scale type; bounds adjustment is enabled only on completion, so the view
		// resizes to the loaded bitmap's aspect ratio.
		MyApplication.getInstance().imageLoader.displayImage(picture_url,
				imgView, MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						((ImageView) view).setAdjustViewBounds(false);
						((ImageView) view).setScaleType(imageScaleType);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view).setAdjustViewBounds(true);
						((ImageView) view).setScaleType(imageScaleType);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						((ImageView) view).setScaleType(imageScaleType);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view).setScaleType(imageScaleType);
					}
				});
	}
}
