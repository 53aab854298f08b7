package com.mx.talbetia.sdk.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.WarrantyCardActivity;
import com.mx.weltatix.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code or bar code from a picture taken with the camera or chosen from the gallery,
 * and shows it on WarrantyCardActivity ("from" "qrcode", the text in "result").
 */
public class BarCodeTestActivity extends BaseActivity implements View.OnClickListener {

	private static final int CAMERA = 1, PICTURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_code_layout);
		findViewById(R.id.scan_top).setBackgroundColor(HomeActivity.TITLE_COLOR);
		findViewById(R.id.scan_back).setOnClickListener(this);
		findViewById(R.id.scan_camera).setOnClickListener(this);
		findViewById(R.id.scan_picture).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_back:
			finish();
			break;
		case R.id.scan_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			break;
		case R.id.scan_picture:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICTURE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// The camera hands back a small picture in "data"; the gallery the picture's address.
		Bitmap bitmap = requestCode == CAMERA ? (Bitmap) data.getParcelableExtra("data")
				: ImageUtil.load(this, data.getData(), 1024);
		String code = bitmap == null ? null : decode(bitmap);
		if (code == null) {
			Toast.makeText(this, getString(R.string.media_scan_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, WarrantyCardActivity.class);
		intent.putExtra("from", "qrcode");
		intent.putExtra("result", code);
		startActivity(intent);
		finish();
	}

	/** The text of the QR code or bar code in the picture, or null when none is found. */
	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(binary, hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
