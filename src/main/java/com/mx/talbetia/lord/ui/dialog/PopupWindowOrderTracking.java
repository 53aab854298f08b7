/*
 * Shows a full-screen side panel with the shipping company, tracking number and a timeline of
 * logistics events for one order. The constructor inflates the layout, wires the close button and
 * outside-tap dismissal, and sizes the window to the screen minus the status bar. It then sends a
 * request with type "LOGIS" and the order id through GetOrderMessageTask. On success, the task's
 * ORDER_DETAIL_MAP fills the text fields, and its "logistics" list becomes one inflated row per
 * entry. On failure the panel shows only the payment label.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单跟踪
 *
 */
@SuppressLint("ViewConstructor")
public class PopupWindowOrderTracking extends PopupWindow {

	private View mMenuView;
	private RelativeLayout return_btn;
	private TextView pay_way;
	private TextView wayto_express;
	private TextView order_num;
	private LinearLayout logistics_lay;

	/**
	 * Holds the response map from the successful request. It is a field so the anonymous callback
	 * can assign it; list receives its "logistics" entries, each a map read for "context" and
	 * "time".
	 */
	private LinkedHashTreeMap<String, Object> Logistics_data = null;
	private ArrayList<LinkedHashTreeMap<String, String>> list = null;

	/**
	 * order_types chooses the payment label, and order_id is sent as the "id" request parameter.
	 */
	public PopupWindowOrderTracking(final Activity context, String order_types,
			final String order_id) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.order_tracking_dialog, null);
		// 返回
		return_btn = (RelativeLayout) mMenuView.findViewById(R.string.pull_to_refresh);

		pay_way = (TextView) mMenuView.findViewById(com.mx.mellevex.R.id.pay_way);
		wayto_express = (TextView) mMenuView.findViewById(com.mx.mellevex.R.id.wayto_express);
		order_num = (TextView) mMenuView.findViewById(com.mx.mellevex.R.id.order_num);
		logistics_lay = (LinearLayout) mMenuView
				.findViewById(com.mx.mellevex.R.id.logistics_lay);

		// Plays the shrink animation on the button, then closes the panel.
		return_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(return_btn,
						0.75F);

				dismiss();

			}
		});

		this.setContentView(mMenuView);

		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iWidth = dm.widthPixels;
		int iHeigth = dm.heightPixels;
		// The visible frame's top edge is the status bar height. For example, a 1920-pixel display
		// with frame.top 72 gives a window height of 1848.
		int iStatusBarHeigth = 0;
		Rect frame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		iStatusBarHeigth = frame.top;
		// 设置弹出窗体的宽
		this.setWidth(iWidth);
		// 设置弹出窗体的高（去掉状态栏高度）
		this.setHeight(iHeigth - iStatusBarHeigth);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.RighttoLeftAnimationWindow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// On ACTION_UP, a touch whose x lies left of the referenced child's left edge closes
			// the panel. Returning true consumes every touch on the root view.
			public boolean onTouch(View v, MotionEvent event) {
				int width = mMenuView.findViewById(cn.sharesdk.R.string.mingdao_share_content).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < width) {
						dismiss();
					}
				}
				return true;
			}
		});

		// A null order_types, or "1", selects one string; any other value selects the other.
		if ((order_types) != null && !(order_types).equals("1")) {
			pay_way.setText(context.getResources().getString(R.id.home_goodsitem_lay));
		} else {
			pay_way.setText(context.getResources().getString(R.id.integral_image));
		}

		// The request body serialises as a "request" key of "LOGIS" plus a "param" map holding the
		// order id.
		Map<String, String> params_liatmap = new HashMap<String, String>();
		// 添加参数
		params_liatmap.put("id", order_id);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "LOGIS");
		map.put("param", params_liatmap);
		String five_json = JsonHelper.toJson(map);
		// Declared final so the callback can read the task's ORDER_DETAIL_MAP once it completes.
		final GetOrderMessageTask logisticsDataTask = new GetOrderMessageTask(
				"", context, null, five_json, "2");
		logisticsDataTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				// With a missing or empty result, nothing is shown, and the views keep their
				// layout defaults.
				if (logisticsDataTask.ORDER_DETAIL_MAP == null
						|| logisticsDataTask.ORDER_DETAIL_MAP.size() == 0
						|| logisticsDataTask.ORDER_DETAIL_MAP.equals("")) {
					return;
				}
				Logistics_data = logisticsDataTask.ORDER_DETAIL_MAP;

				// Each field is written only when its value is present and non-empty, so an absent
				// "comname" or "typenu" leaves that view unchanged.
				if (Logistics_data != null && !Logistics_data.equals("")
						&& Logistics_data.get("comname") != null
						&& !Logistics_data.get("comname").equals("")
						&& (Logistics_data.get("comname").toString())
								.length() != 0) {
					wayto_express.setText((Logistics_data.get("comname")
							.toString()));
				}

				if (Logistics_data != null && !Logistics_data.equals("")
						&& Logistics_data.get("typenu") != null
						&& !Logistics_data.get("typenu").equals("")
						&& (Logistics_data.get("typenu").toString()).length() != 0) {
					order_num.setText((Logistics_data.get("typenu").toString()));
				}

				if (Logistics_data != null && !Logistics_data.equals("")
						&& Logistics_data.get("logistics") != null
						&& !Logistics_data.get("logistics").equals("")
						&& (Logistics_data.get("logistics").toString())
								.length() != 0) {
					// Unchecked cast, so the parsed "logistics" value must be a list of string
					// maps. If the key is absent, list stays null and the method returns below.
					list = (ArrayList<LinkedHashTreeMap<String, String>>) Logistics_data
							.get("logistics");
				}

				// An empty or missing event list renders no rows.
				if (list == null || list.equals("") || list.size() == 0) {
					return;
				}
				LayoutInflater inflater = context.getLayoutInflater();
				// Clears earlier rows so a repeated callback does not append a second copy of the
				// timeline.
				logistics_lay.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					View ListViewItemView = inflater.inflate(
							R.layout.logistics_listview_item_child, null);
					ImageView location_pic = (ImageView) ListViewItemView
							.findViewById(R.string.the_share);
					TextView logistics_line_top = (TextView) ListViewItemView
							.findViewById(cn.sharesdk.R.string.alipay_client_inavailable);
					TextView logistics_line_bottom = (TextView) ListViewItemView
							.findViewById(cn.sharesdk.R.string.youdao);
					TextView logistics_content = (TextView) ListViewItemView
							.findViewById(R.string.from_five_yuan);
					TextView logistics_time = (TextView) ListViewItemView
							.findViewById(R.string.havenot_gold);

					// The first row is styled apart from the rest: white background, hidden upper
					// connector, positioning icon and darker text.
					if (i == 0) {
						ListViewItemView
								.setBackgroundResource(R.color.white);
						logistics_line_top.setVisibility(View.INVISIBLE);
						Drawable drawable = context.getResources()
								.getDrawable(R.drawable.positioning_pic);
						location_pic.setImageDrawable(drawable);
						logistics_content.setTextColor(0xff201f1f);
						logistics_time.setTextColor(0xff201f1f);
					}

					// Hides the last row's lower connector so the line stops at the final entry. A
					// single-entry list hides both connectors on the same row.
					if (i == list.size() - 1) {
						logistics_line_bottom.setVisibility(View.INVISIBLE);

					}

					// A missing or empty "context" (or "time" below) shows as blank text rather
					// than leaving layout placeholder text.
					if (list.get(i) != null
							&& !list.get(i).equals("")
							&& list.get(i).get("context") != null
							&& !list.get(i).get("context")
									.equals("")
							&& (list.get(i).get("context")).length() != 0) {
						logistics_content.setText(list.get(i).get(
								"context"));
					} else {
						logistics_content.setText("");
					}
					if (list.get(i) != null
							&& !list.get(i).equals("")
							&& list.get(i).get("time") != null
							&& !list.get(i).get("time").equals("")
							&& (list.get(i).get("time")).length() != 0) {
						logistics_time.setText(list.get(i).get("time"));
					} else {
						logistics_time.setText("");
					}

					logistics_lay.addView(ListViewItemView);

				}

			}

			// Failure is ignored, leaving the panel with only the payment label set.
			@Override
			public void onFailed() {
			}

		});

	}

}
