/*
 * Binds a list of goods records, each a string-keyed map, into a list view that shows two goods
 * per row. getCount halves the list size, rounding up. getView inflates a row or reuses one, then
 * for each of the row's two slots whose index (position*2 or position*2+1) exists in the list it
 * calls addGoods, which fills that slot's text, progress bar, image and click handlers from the
 * map. When a row is first inflated, a one-shot pre-draw listener sets both slot heights to the
 * first slot's measured width, but never below 145dp. The click handlers read the shared list when
 * tapped, not when bound.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyPBCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/***
 * 云购适配器
 */
public class PanicBuyingAdapter extends BaseAdapter {

	/**
	 * Obtained once in the constructor and used by getView to inflate each new row.
	 */
	private LayoutInflater mInflater = null;
	private Context context;
	/**
	 * Records read by the keys "status", "name", "price", "issue", "paytotal", "bid", "picture"
	 * and "shareurl"; values are turned into text with toString, so they need not be Strings.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Written by the pre-draw listener of whichever row is measured; the field is shared by every
	 * row of this adapter.
	 */
	private int width;
	/**
	 * Since width is already an int, adding 0.5f and truncating leaves it unchanged, e.g. 400
	 * stays 400.
	 */
	private int sum_width;

	/**
	 * The list is kept by reference, so changes to it show up once the view is refreshed (for
	 * example after notifyDataSetChanged).
	 */
	public PanicBuyingAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Fields without a suffix belong to the row's first slot and fields ending in _2 to the
	 * second; layout and layout_2 are shown or hidden per slot, and single_lay and single_lay_2
	 * get resized.
	 */
	public class ViewHolder { // 自定义控件集合

		public RelativeLayout layout;
		public RelativeLayout single_lay;

		// 图片
		public ImageView goods_image;
		// 进行状态
		public TextView goods_state;

		// 商品标题
		public TextView goods_content;
		// 总需
		public TextView total_required;
		// 参与次数
		public TextView each_number;
		// 进度条
		public ProgressBar progress_bar;
		// 已参与
		public TextView has_involvedin;
		// 剩余
		public TextView the_surplus;
		// 立即参与
		public TextView rightoff_involved_in;
		// 分享按钮
		public TextView share_btn;

		// 第二个
		// 图片
		public ImageView goods_image_2;
		// 商品标题
		public TextView goods_content_2;
		// 进行状态
		public TextView goods_state_2;

		// 总需
		public TextView total_required_2;
		// 参与次数
		public TextView each_number_2;
		// 进度条
		public ProgressBar progress_bar_2;
		// 已参与
		public TextView has_involvedin_2;
		// 剩余
		public TextView the_surplus_2;
		// 立即参与
		public TextView rightoff_involved_in_2;
		// 分享按钮
		public TextView share_btn_2;
		public RelativeLayout single_lay_2;
		public RelativeLayout layout_2;
	}

	/**
	 * Loads the image asynchronously through the application-wide image loader and its options.
	 * Every callback reapplies the requested scale type. A completed load enables
	 * adjustViewBounds, a cancelled load disables it, and a failed load leaves that setting as it
	 * was. Callbacks null-check the view before touching it.
	 */
	private void setPicture(String imgurl, final ImageView img,
			final ImageView.ScaleType type) {

		MyApplication.getInstance().imageLoader.displayImage(imgurl, img,
				MyApplication.getInstance().options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(type);
						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setScaleType(type);
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(type);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						if (imageView != null) {
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(type);
						}

					}
				});
	}

	/**
	 * Fills one slot from the record at list index position. A status equal to the String "2" gets
	 * the green style; a missing status or any other value, including a non-String 2, gets the red
	 * style.
	 */
	public void addGoods(final int position, TextView goods_state,
			TextView goods_content, TextView total_required,
			TextView each_number, ImageView image, ProgressBar progress_bar,
			TextView has_involvedin, TextView the_surplus,
			final TextView rightoff_involved_in, TextView share_btn) {

		// 判断状态
		if (list == null || list.get(position).get("status") == null
				|| !list.get(position).get("status").equals("2")) {
			goods_state
					.setText(context.getResources().getString(R.id.foldername));
			goods_state.setBackgroundResource(R.drawable.shape_corner_red2);
			goods_state.setTextColor(0xfff82552);
		} else {
			goods_state.setText(context.getResources().getString(R.id.filenum));
			goods_state
					.setBackgroundResource(R.drawable.ellipse_green_background_bg);
			goods_state.setTextColor(0xffffffff);
		}

		// 获取商品名称
		String goodsName = "";
		// The raw name is kept for sharing, while the displayed text goes through
		// TextViewUtil.StringFilter.
		if (list != null && list.get(position).get("name") != null
				&& !list.get(position).get("name").equals("")) {
			goodsName = list.get(position).get("name").toString();
			goods_content
					.setText(TextViewUtil.StringFilter(list.get(position)
							.get("name").toString()));

		} else {
			goods_content.setText("");
		}

		// The price is parsed as a float and truncated, e.g. "99.9" gives 99; a missing, empty or
		// non-positive price gives 0, and non-numeric text throws NumberFormatException from
		// Float.parseFloat.
		int cost_number = 0;
		if (list != null && list.get(position).get("price") != null
				&& !list.get(position).get("price").equals("")
				&& list.get(position).get("price").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("price").toString()) > 0.0F) {
			cost_number = (int) (Float.parseFloat(list.get(position).get(
					"price").toString()));

		}
		// 总需
		total_required.setText(String.format(
				context.getResources().getString(R.id.kefu_phone),
				cost_number));
		// The bar's maximum is the total needed and its progress is the paid amount set below, so
		// the bar shows paid out of total.
		progress_bar.setMax(cost_number);

		// 期号
		if (list != null && list.get(position).get("issue") != null
				&& !list.get(position).get("issue").equals("")) {
			each_number.setText(context.getResources().getString(R.id.gotomap)
					+ list.get(position).get("issue").toString());
		} else {
			each_number.setText("");
		}

		// 以参与金额
		int paid_number = 0;
		// Parsed the same way as price: truncated to an int, and 0 when missing, empty or not
		// positive.
		if (list != null && list.get(position).get("paytotal") != null
				&& !list.get(position).get("paytotal").equals("")
				&& list.get(position).get("paytotal").toString().length() != 0
				&& Float.parseFloat(list.get(position).get("paytotal")
						.toString()) > 0.0F) {
			paid_number = (int) Float.parseFloat(list.get(position)
					.get("paytotal").toString());
		}
		has_involvedin.setText(paid_number
				+ context.getResources().getString(R.id.kefu_map));
		progress_bar.setProgress(paid_number); // 设置进度

		// 剩余
		int surplus_number = cost_number - paid_number;

		// Remaining equals total minus paid, clamped at zero: price 100 and paytotal 30 show "70",
		// while paytotal 120 gives -20 and shows "0".
		if (surplus_number >= 0) {
			the_surplus.setText("" + surplus_number);

		} else {
			the_surplus.setText("0");
		}

		// 点击事件
		rightoff_involved_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because rows are recycled, the listener is replaced on every bind and captures
				// this slot's list index. The bid is checked at click time, and a tap does nothing
				// without it.
				if (list != null && !list.equals("")
						&& list.get(position) != null
						&& list.get(position).get("bid") != null
						&& !list.get(position).get("bid").equals("")) {
					ServiceDialog
							.ButtonClickZoomInAnimation(rightoff_involved_in,
									0.85f);
					// With no user map or an empty token the tap opens the login screen; otherwise
					// it opens the order screen with the bid and the marker "PBCOrder".
					if (Database.USER_MAP == null
							|| Database.USER_MAP.get("token") == null
							|| Database.USER_MAP.get("token").equals("")) {

						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);

						context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, MyPBCheckOrderActivity.class);
						intent.putExtra(
								"bid",
								list.get(position).get("bid").toString());

						intent.putExtra("from", "PBCOrder");

						context.startActivity(intent);
					}
				}
			}
		});

		// Stays empty when the record has no picture, and the empty string is still passed to the
		// loader.
		String imgurl = "";
		if (list != null && list.get(position).get("picture") != null
				&& !list.get(position).get("picture").equals("")) {
			imgurl = list.get(position).get("picture").toString();
		}
		// 延迟加载图片
		setPicture(imgurl, image, ImageView.ScaleType.FIT_CENTER);
		// The name and picture URL are fixed at bind time, while the share URL is read from the
		// list when the button is tapped.
		final String mShareContent = goodsName;
		final String pictureurl = imgurl;
		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing runs only when the record has a non-empty share URL.
				if (list != null && !list.equals("") && list.get(position) != null
						&& list.get(position).get("shareurl") != null
						&& !list.get(position).get("shareurl").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);

					ShareUtil.initOnekeyShare(
							context,
							mShareContent,
							pictureurl,
							list.get(position).get("shareurl")
									.toString());
				}
			}
		});

	}

	/**
	 * Two goods per row: 5 records give 2 + 1 = 3 rows, 4 records give 2 rows, and a null list
	 * gives 0.
	 */
	@Override
	public int getCount() { // 获取条数（每行两个商品）
		if (list != null) {
			return list.size() % 2 == 0 ?  list.size() / 2 :  list.size() / 2 + 1;
		} else {
			return 0;
		}

	}

	/**
	 * Indexes the list with position as given, whereas in getView a row position maps to list
	 * indices position*2 and position*2+1.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up and the sizing listener is attached only when a row is first
		// inflated; a reused row gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.home_panicbuying_item,
					null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.string.method_of_payment);
			holder.single_lay = (RelativeLayout) convertView
					.findViewById(R.string.in_the_login);
			// 图片
			holder.goods_image = (ImageView) convertView
					.findViewById(R.string.the_consignee);
			// 状态
			holder.goods_state = (TextView) convertView
					.findViewById(R.string.login_failed);
			// 商品标题
			holder.goods_content = (TextView) convertView
					.findViewById(R.string.online_payment);
			// 总需
			holder.total_required = (TextView) convertView
					.findViewById(R.string.register_now);
			// 参与次数
			holder.each_number = (TextView) convertView
					.findViewById(R.string.toast_reminder_colourful17);
			// 进度条
			holder.progress_bar = (ProgressBar) convertView
					.findViewById(R.string.password_isnot_consistent);
			// 已参与
			holder.has_involvedin = (TextView) convertView
					.findViewById(R.string.in_registered);
			// 剩余
			holder.the_surplus = (TextView) convertView
					.findViewById(R.string.registration_successful);
			// 立即参与
			holder.rightoff_involved_in = (TextView) convertView
					.findViewById(R.string.the_order_amount);

			// 分享
			holder.share_btn = (TextView) convertView
					.findViewById(R.string.confirm_password);

			// 第二节点
			holder.layout_2 = (RelativeLayout) convertView
					.findViewById(R.string.in_distribution);

			holder.single_lay_2 = (RelativeLayout) convertView
					.findViewById(R.string.user_already_exists);
			// 图片
			holder.goods_image_2 = (ImageView) convertView
					.findViewById(R.string.the_carrier);
			// 状态
			holder.goods_state_2 = (TextView) convertView
					.findViewById(R.string.registration_failed);
			// 商品标题
			holder.goods_content_2 = (TextView) convertView
					.findViewById(R.string.logistics_single_number);
			// 总需
			holder.total_required_2 = (TextView) convertView
					.findViewById(R.string.password_request);
			// 参与次数
			holder.each_number_2 = (TextView) convertView
					.findViewById(R.string.fill_old_password);
			// 进度条
			holder.progress_bar_2 = (ProgressBar) convertView
					.findViewById(R.string.fill_new_password);
			// 已参与
			holder.has_involvedin_2 = (TextView) convertView
					.findViewById(R.string.old_password_empty);
			// 剩余
			holder.the_surplus_2 = (TextView) convertView
					.findViewById(R.string.new_password_empty);
			// 立即参与
			holder.rightoff_involved_in_2 = (TextView) convertView
					.findViewById(R.string.modify_failure);

			// 分享
			holder.share_btn_2 = (TextView) convertView
					.findViewById(R.string.change_password);

			final RelativeLayout lay_one = holder.single_lay;
			final RelativeLayout lay_two = holder.single_lay_2;

			// The listener removes itself on its first call, so sizing runs once per inflated row.
			// For example, at density 2, 145dp is 290px: a measured width of 400px gives a height
			// of 400, and a width of 250px gives 290.
			ViewTreeObserver viewTreeObserver = lay_one.getViewTreeObserver();
			viewTreeObserver
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							lay_one.getViewTreeObserver()
									.removeOnPreDrawListener(this);// 移除监听器，防止一直执行

							width = lay_one.getMeasuredWidth();
							sum_width = (int)(width + 0.5f);

							// 最小尺寸 145
							int minHeight = Math.round(TypedValue
									.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
											145.0f, context.getResources()
													.getDisplayMetrics()));

							// 自定义布局高
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lay_one
									.getLayoutParams();
							if (sum_width < minHeight) {// 最小值
								params.height = minHeight;
							} else {
								params.height = sum_width;
							}
							lay_one.setLayoutParams(params);

							// 自定义布局高
							RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lay_two
									.getLayoutParams();
							if (sum_width < minHeight) {// 最小值
								params1.height = minHeight;
							} else {
								params1.height = sum_width;
							}
							lay_two.setLayoutParams(params1);

							// Returning true lets the pending draw go ahead with the new heights.
							return true;
						}
					});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each slot is hidden first and shown again only when its list index exists, so a recycled
		// row never keeps stale goods in a slot. Since getCount rounds up, only the second slot of
		// the last row can be past the end.
		for (int i = 0; i < 2; i++) {
			int count = position * 2;
			if (i == 0) {
				// 第一个子商品背景
				count = position * 2;
				holder.layout.setVisibility(View.INVISIBLE);
			} else {
				// 第二个子商品背景
				count = position * 2 + 1;
				holder.layout_2.setVisibility(View.INVISIBLE);
			}
			// With 5 records, row 2 fills its first slot from index 4; its second slot's index 5
			// is past the end, so layout_2 stays hidden and the loop stops.
			if (count > list.size() - 1) {
				holder.layout_2.setVisibility(View.INVISIBLE);
				break;
			} else {
				if (i == 0) {
					holder.layout.setVisibility(View.VISIBLE);
					addGoods(count, holder.goods_state, holder.goods_content,
							holder.total_required, holder.each_number,
							holder.goods_image, holder.progress_bar,
							holder.has_involvedin, holder.the_surplus,
							holder.rightoff_involved_in, holder.share_btn);
				} else {
					holder.layout_2.setVisibility(View.VISIBLE);
					addGoods(count, holder.goods_state_2,
							holder.goods_content_2, holder.total_required_2,
							holder.each_number_2, holder.goods_image_2,
							holder.progress_bar_2, holder.has_involvedin_2,
							holder.the_surplus_2, holder.rightoff_involved_in_2,
							holder.share_btn_2);
				}
			}
		}

		return convertView;

	}

}
