/*
 * Fills nearby-store rows from a list of maps with a name, a distance, an address and up to five
 * picture URLs, which load through MyApplication's shared imageLoader. Rows alternate colours and
 * dot images by position, reading their colours from Database fields on each bind. The dot image
 * comes from an SD card file, with a bundled drawable used when setSDCardBitmap returns true.
 * Every field and picture slot is either set or cleared on each bind, because convertView rows are
 * reused. Tapping a row with a non-empty uid and app_name opens AroundStoreListActivity with both
 * values as extras.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.AroundStoreListActivity;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AroundStoreAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Each map is read by key: "app_name", "address" and "uid" are shown or passed as strings,
	 * "length" is parsed as a float distance, and "picture" is cast to an ArrayList of URL
	 * strings.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	public AroundStoreAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches child views in the row's tag, and the five picture fields are fixed slots filled in
	 * order.
	 */
	public static class ViewHolder {
		public ImageView dot_image; // 抬头的小点
		public RelativeLayout layout; // 每个item的布局
		public TextView around_store_name; // 门店名
		public TextView around_store_distance; // 门店距离
		public TextView around_store_address; // 门店地址
		public RoundImageView around_store_picture; // 门店图片
		public RoundImageView around_store_picture2; // 门店图片2
		public RoundImageView around_store_picture3; // 门店图片3
		public RoundImageView around_store_picture4; // 门店图片4
		public RoundImageView around_store_picture5; // 门店图片5
		public TextView line3;
		public LinearLayout line_layout;
	}

	/**
	 * Two-decimal formatter for distances above one; getView shadows it with a whole-number
	 * formatter for metres.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Throws on a null list; getCount returns 0 then, so no position is requested.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_around_store_item, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.string.successful_click_install);
			holder.line_layout = (LinearLayout) convertView
					.findViewById(R.string.the_return);
			holder.dot_image = (ImageView) convertView
					.findViewById(R.string.the_share);
			holder.around_store_name = (TextView) convertView
					.findViewById(R.string.the_problem);
			holder.around_store_distance = (TextView) convertView
					.findViewById(R.string.answer);
			holder.around_store_address = (TextView) convertView
					.findViewById(R.string.app_name);
			holder.line3 = (TextView) convertView.findViewById(R.string.the_flicking);
			holder.around_store_picture = (RoundImageView) convertView
					.findViewById(R.string.the_message);
			holder.around_store_picture2 = (RoundImageView) convertView
					.findViewById(R.string.scan_results);
			holder.around_store_picture3 = (RoundImageView) convertView
					.findViewById(R.string.android_version);
			holder.around_store_picture4 = (RoundImageView) convertView
					.findViewById(R.string.ios_version);
			holder.around_store_picture5 = (RoundImageView) convertView
					.findViewById(R.string.download_application);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text colours are read from Database on every bind, so a reused row takes the current
		// values.
		holder.around_store_name.setTextColor(Database.colorvalue_font_main);
		holder.around_store_distance
				.setTextColor(Database.colorvalue_font_auxiliary);
		holder.around_store_address
				.setTextColor(Database.colorvalue_font_auxiliary);
		// Odd positions get the main background and the secondary colour for line3, while even
		// positions get white and the default main tone; for example, positions 0, 1 and 2 give
		// white, main and white.
		if (position % 2 == 1) {
			holder.layout
					.setBackgroundColor(Database.colorvalue_background_main);
			holder.line_layout
					.setBackgroundColor(Database.colorvalue_background_main);
			holder.line3.setBackgroundColor(Database.colorvalue_secondarycolor);
			// When this returns true, the bundled drawable of the same name is set instead of the
			// SD card file.
			if (ServiceDialog.setSDCardBitmap(holder.dot_image, "zbd_ls.png",
					ImageView.ScaleType.FIT_CENTER, context)) {
				holder.dot_image.setImageResource(R.drawable.zbd_ls);
			}
		} else {
			holder.layout.setBackgroundResource(R.color.white);
			holder.line_layout.setBackgroundResource(R.color.white);
			holder.line3
					.setBackgroundColor(Database.colorvalue_default_maintone);
			if (ServiceDialog.setSDCardBitmap(holder.dot_image, "zbd_hs.png",
					ImageView.ScaleType.FIT_CENTER, context)) {
				holder.dot_image.setImageResource(R.drawable.zbd_hs);
			}
		}

		// Each field is written only when its value is non-null and non-empty. Otherwise it is
		// cleared, so a recycled row does not keep its earlier text.
		if ((list != null) && (list.size() != 0) && (list.get(position).get("app_name") != null)
				&& (!list.get(position).get("app_name").equals(""))) {
			holder.around_store_name.setText(TextViewUtil.StringFilter(list
					.get(position).get("app_name").toString()));
		} else {
			holder.around_store_name.setText("");
		}
		if ((list != null) && (list.size() != 0) && (list.get(position).get("length") != null)
				&& (!list.get(position).get("length").equals(""))) {
			// Float.parseFloat throws on a non-numeric value. The value is read as kilometres: 3.5
			// shows "3.50Km", while 0.4567 becomes 456.7 and shows "457m". Exactly 1 is not above
			// one, so it shows "1000m".
			float f = Float.parseFloat(list.get(position).get("length").toString());
			if (f > 1) {
				holder.around_store_distance.setText(decimalFormat.format(f)
						+ "Km");
			} else {
				// Local formatter with no decimals that shadows the field for the metre case.
				DecimalFormat decimalFormat = new DecimalFormat("0");
				String value = decimalFormat.format(f * 1000);
				holder.around_store_distance.setText(value + "m");
			}
		} else {
			holder.around_store_distance.setText("");
		}
		if ((list != null) && (list.size() != 0) && (list.get(position).get("address") != null)
				&& (!list.get(position).get("address").equals(""))) {
			holder.around_store_address.setText(TextViewUtil.StringFilter((list.get(position)
					.get("address").toString())));
		} else {
			holder.around_store_address.setText("");
		}

		ArrayList<String> picture = null;
		if ((list != null) && (list.size() != 0) && (list.get(position).get("picture") != null)
				&& (!list.get(position).get("picture").equals(""))) {
			// Unchecked cast, so a non-list value here throws ClassCastException.
			picture = (ArrayList<String>) list.get(position).get("picture");
		}
		// Number of entries in the picture list, which may exceed the five slots.
		int shown = (picture != null) ? picture.size() : 0;
		ImageView[] slots = {holder.around_store_picture, holder.around_store_picture2,
				holder.around_store_picture3, holder.around_store_picture4,
				holder.around_store_picture5};
		// Slots from index shown onward are cleared. With two pictures, slots 3 to 5 are cleared
		// and slots 1 and 2 load; with seven pictures, nothing is cleared and the loop below stops
		// after the fifth.
		for (int i = shown; i < slots.length; i++) {
			clearPicture(slots[i]);
		}
		if (picture != null && picture.size() != 0 && !picture.equals("")) {
			// At most five images are shown, one per fixed slot, and extra entries are ignored.
			// Slots past the list's end are cleared.
			for (int i = 0; i < picture.size(); i++) {
				if (i == 5) {
					break;
				}
				if (i == 0) {
					setPicture(picture.get(i), holder.around_store_picture,
							ImageView.ScaleType.CENTER_CROP);
				} else if (i == 1) {
					setPicture(picture.get(i), holder.around_store_picture2,
							ImageView.ScaleType.CENTER_CROP);
				} else if (i == 2) {
					setPicture(picture.get(i), holder.around_store_picture3,
							ImageView.ScaleType.CENTER_CROP);
				} else if (i == 3) {
					setPicture(picture.get(i), holder.around_store_picture4,
							ImageView.ScaleType.CENTER_CROP);
				} else if (i == 4) {
					setPicture(picture.get(i), holder.around_store_picture5,
							ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
		final RelativeLayout lay_view = holder.layout;
		// The listener checks the row again at tap time, and does nothing unless both uid and
		// app_name are non-null and non-empty.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((list != null) && !list.equals("")
						&& (list.get(position) != null)
						&& (list.get(position).get("uid") != null)
						&& (!list.get(position).get("uid").equals(""))
						&& (list.get(position).get("app_name") != null)
						&& !list.get(position).get("app_name").equals("")) {
					// Plays a shrink animation on the tapped row before the store list opens.
					ServiceDialog.ButtonClickZoomInAnimation(lay_view, 0.95f);
					Intent intentProduct = new Intent();
					intentProduct.setClass(context, AroundStoreListActivity.class);
					// Both extras are passed as toString of the stored objects.
					intentProduct.putExtra("uid", list.get(position).get("uid")
							.toString());
					intentProduct.putExtra("app_name", list.get(position)
							.get("app_name").toString());
					context.startActivity(intentProduct);
				}
			}
		});
		return convertView;
	}

	/** Cancels any pending load into the slot and empties it. */
	private void clearPicture(ImageView image) {
		// Cancelling is needed so that a load started for an earlier row cannot finish into this
		// reused view after it is emptied.
		MyApplication.getInstance().imageLoader.cancelDisplayTask(image);
		image.setImageDrawable(null);
	}

	/**
	 * Starts an asynchronous load with the shared display options. Each callback re-applies the
	 * given scale type, and view bounds adjust to the image only after a successful load.
	 */
	private void setPicture(String picture, ImageView image, final ImageView.ScaleType imageScaleType) {
		MyApplication.getInstance().imageLoader
				.displayImage(picture, image, MyApplication.getInstance().options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View image) {
								ImageView imageView = (ImageView) image;
								// The callback's view argument is checked for null before the
								// scale type is set.
								if (null != imageView) {
									imageView.setScaleType(imageScaleType);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View image) {
								ImageView imageView = (ImageView) image;
								if (null != imageView) {
									// A cancelled load turns bound adjustment back off, so a slot
									// reused after a success does not keep that setting.
									imageView.setAdjustViewBounds(false);
									imageView.setScaleType(imageScaleType);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View image,
									FailReason failReason) {
								ImageView imageView = (ImageView) image;
								if (null != imageView) {
									imageView.setScaleType(imageScaleType);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View image,
									Bitmap loadedImage) {
								ImageView imageView = (ImageView) image;
								if (null != imageView) {
									// Lets the slot resize to the loaded bitmap's aspect ratio.
									imageView.setAdjustViewBounds(true);
									imageView.setScaleType(imageScaleType);
								}
							}

						});
	}
}
