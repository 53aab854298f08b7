package com.mx.talbetia.sdk.qrcode.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mx.talbetia.lord.ui.activity.WarrantyCardActivity;
import com.mx.weltatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarCodeTestActivityTest {

	@Test
	public void codeInChosenPictureGoesToWarrantyCard() throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode("SN-20160101", BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				picture.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		File file = File.createTempFile("code", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		BarCodeTestActivity activity = Robolectric.buildActivity(BarCodeTestActivity.class).setup().get();
		activity.findViewById(R.id.scan_picture).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		Intent next = shadow.getNextStartedActivity();
		assertEquals(WarrantyCardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("qrcode", next.getStringExtra("from"));
		assertEquals("SN-20160101", next.getStringExtra("result"));
	}
}
