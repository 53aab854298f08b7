package com.mx.talbetia.sdk.photoselector.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.weltatix.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A picture show-off for a won round (extras "cid", "bid", "token"): pictures chosen from the
 * gallery and some words, posted as VideoActivity posts a video. The pictures go to OSS with the
 * credentials of request OSS, then ADDSUN carries their addresses in "picture".
 */
public class SelectorActivity extends BaseActivity implements View.OnClickListener {

	private static final int PICK = 1;

	private String cid, bid, token;
	private EditText edittext;
	private LinearLayout pictureLay;
	private ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();
	private OSS oss;
	private String endpoint = "", testBucket = "";
	private boolean btnbool = true;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_layout);
		cid = getIntent().getStringExtra("cid");
		bid = getIntent().getStringExtra("bid");
		token = getIntent().getStringExtra("token");
		findViewById(R.id.selector_top).setBackgroundColor(HomeActivity.TITLE_COLOR);
		findViewById(R.id.selector_back).setOnClickListener(this);
		findViewById(R.id.selector_send).setOnClickListener(this);
		findViewById(R.id.selector_add).setOnClickListener(this);
		edittext = (EditText) findViewById(R.id.selector_text);
		pictureLay = (LinearLayout) findViewById(R.id.selector_pictures);
		getData();
		pick();
	}

	private void pick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Several pictures come as clip data, a single one as the data address.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				addPicture(clip.getItemAt(i).getUri());
			}
		} else {
			addPicture(data.getData());
		}
	}

	private void addPicture(Uri uri) {
		Bitmap bitmap = ImageUtil.comp(ImageUtil.load(this, uri, 800));
		if (bitmap == null) {
			return;
		}
		pictures.add(bitmap);
		int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				getResources().getDisplayMetrics());
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(bitmap);
		pictureLay.addView(image, new LinearLayout.LayoutParams(side, side));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selector_back:
			finish();
			break;
		case R.id.selector_add:
			pick();
			break;
		case R.id.selector_send:
			// As in VideoActivity: without OSS credentials yet, a tap asks for them again.
			if (btnbool) {
				String text = edittext.getText().toString();
				if (oss == null) {
					getData();
				} else if (text.length() == 0 && pictures.isEmpty()) {
					Toast.makeText(this, getString(R.string.media_post_empty), Toast.LENGTH_SHORT).show();
				} else if (text.length() > 500) {
					Toast.makeText(this, getString(R.string.media_post_too_long), Toast.LENGTH_SHORT).show();
				} else {
					toSend(text);
				}
			}
			break;
		}
	}

	/** Sends OSS and makes the OSS client from its endpoint, keys and bucket, as VideoActivity does. */
	public void getData() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "OSS");
		map.put("param", param);
		final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask("", null, null, JsonHelper.toJson(map));
		ossPrivateDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (ossPrivateDataTask.code == 1000 && ossPrivateDataTask.OSS_PRIVATE_DATA != null) {
					endpoint = ossPrivateDataTask.OSS_PRIVATE_DATA.get("endpoint");
					testBucket = ossPrivateDataTask.OSS_PRIVATE_DATA.get("bucket");
					OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
							ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeyId"),
							ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeySecret"));
					ClientConfiguration conf = new ClientConfiguration();
					conf.setConnectionTimeout(15 * 1000);
					conf.setSocketTimeout(15 * 1000);
					conf.setMaxConcurrentRequest(5);
					conf.setMaxErrorRetry(2);
					OSSLog.enableLog();
					oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/** Uploads the pictures on a worker thread, then posts the show-off. */
	private void toSend(final String text) {
		btnbool = false;
		progressDialog = ProgressDialog.show(this, "", getString(R.string.media_uploading), true);
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> urls = new ArrayList<String>();
				String picSign = Constant.UID + "/" + cid + "_" + System.currentTimeMillis();
				for (int i = 0; i < pictures.size(); i++) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					pictures.get(i).compress(Bitmap.CompressFormat.JPEG, 90, baos);
					String objectKey = picSign + "_" + i + ".jpg";
					try {
						oss.putObject(new PutObjectRequest(testBucket, objectKey, baos.toByteArray()));
						urls.add(endpoint + "/" + testBucket + "/" + objectKey);
					} catch (ClientException e) {
						e.printStackTrace();
					} catch (ServiceException e) {
						Log.e("RawMessage", e.getRawMessage());
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (urls.size() < pictures.size()) {
							done(false);
						} else {
							post(text, urls);
						}
					}
				});
			}
		}).start();
	}

	private void post(String text, ArrayList<String> urls) {
		if (urls.isEmpty() && text.length() == 0) {
			done(false);
			return;
		}
		HashMap<String, Object> eParam = new HashMap<String, Object>();
		eParam.put("uid", Constant.UID);
		eParam.put("token", token);
		eParam.put("bid", bid);
		eParam.put("content", text);
		eParam.put("link", "");
		eParam.put("video", "");
		eParam.put("videopic", "");
		eParam.put("picture", urls);
		eParam.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ADDSUN");
		map.put("param", eParam);
		final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask("", null, null, JsonHelper.toJson(map));
		ossPrivateDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				done(ossPrivateDataTask.code == 1000);
			}

			@Override
			public void onFailed() {
				done(false);
			}
		});
	}

	private void done(boolean posted) {
		progressDialog.dismiss();
		Toast.makeText(this, getString(posted ? R.string.media_post_done : R.string.media_post_failed),
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
