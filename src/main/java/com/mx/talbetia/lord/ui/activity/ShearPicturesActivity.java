/*
 * Lets the user pick a gallery image or take a camera photo, shows it in a clip-and-zoom view,
 * rotates it by quarter turns on request and uploads the clipped result to object storage as a
 * profile picture. onCreate starts the picker or camera and also calls getData, which fetches
 * storage credentials and builds the shared oss client. onActivityResult puts the returned bitmap
 * on screen. The save button clips it, and toSend uploads it on a worker thread and stores the
 * object URL in picpath. mHandler then reports that URL to the server with an UPHEAD request and,
 * on success, calls autoLogin, whose callbacks finish the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.photoViewUtil.ClipZoomImageView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.network.task.orderTask.UploadOSSDataTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 *
 * 图片裁剪
 *
 */
public class ShearPicturesActivity extends BaseActivity implements
		View.OnClickListener {

	private ClipZoomImageView imageView;
	private RelativeLayout left_return_btn, save_btn, rotating_btn;
	private TextView the_title;

	/**
	 * bm_degree holds the picture as first loaded; bm and bm2 take turns holding rotation results,
	 * and bm3 points at whichever one is currently shown.
	 */
	private Bitmap bm_degree = null, bm = null, bm2 = null, bm3 = null;
	private BitmapDrawable drawable_degree = null;
	/**
	 * Only ever 0 or 90; it tells the rotate button whether to rotate bm2 into bm or bm into bm2
	 * next.
	 */
	private int degree = 0;

	/**
	 * These four values are filled by getData's success callback; if any of them is still empty,
	 * the save button refetches instead of uploading.
	 */
	private String endpoint = "";
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	/**
	 * The upload thread sets this to false so later save presses do nothing while an upload is
	 * under way; only toSend's null-bitmap branch sets it back to true.
	 */
	private boolean btnbool = true;

	private ProgressDialog progressDialog = null;

	/**
	 * This is set only after a successful put, as endpoint/bucket/key; while it stays empty,
	 * mHandler takes the failure path.
	 */
	private String picpath = "";
	
	/**
	 * This stays null until getData receives a valid response.
	 */
	private OSS oss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置拍照界面
		setContentView(R.layout.shear_pictures_lay);
		// 获取数据
		getData();

		// The "type" extra picks the source: "Photo" opens the gallery with request code 1 and
		// "Camera" opens the camera with code 2; any other value launches nothing.
		if (getIntent().getExtras().get("type").equals("Photo")) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 1);
		} else if (getIntent().getExtras().get("type").equals("Camera")) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 2);
		}
		left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		save_btn = (RelativeLayout) findViewById(R.id.save_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.id.id_tv_loadingmsg));
		rotating_btn = (RelativeLayout) findViewById(R.id.rotating_btn);

		left_return_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		rotating_btn.setOnClickListener(this);

		imageView = (ClipZoomImageView) findViewById(R.id.id_clipImageLayout);

		imageView.setHorizontalPadding(55);

	}

	/**
	 * Decodes the file twice: the first pass reads only the bounds, and the second decodes with a
	 * sample size taken from the height, so the image comes out at roughly 320 pixels high or
	 * more.
	 */
	static public final Bitmap lessenUriImage(String pathName) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		options.inJustDecodeBounds = false;
		// The height divided by 320, truncated: a 1280-pixel-high photo gives 4, while a 300-pixel
		// one gives 0, which the next check raises to 1.
		options.inSampleSize = (int) (options.outHeight / (float) 320);
		if (options.inSampleSize <= 0) {
			options.inSampleSize = 1;
		}
		Bitmap bm = BitmapFactory.decodeFile(pathName, options);
		int newWidth = bm.getWidth();
		int newHeight = bm.getHeight();
		System.out.println(newWidth + " " + newHeight);

		return bm;
	}

	// 自动登录
	public void autoLogin() {

		// The login is sent only when both the stored phone and the stored password are non-empty;
		// otherwise nothing happens and the activity stays open.
		String phone = PreferenceHelper.getMyPreference().getSetting()
				.getString("phone_account", "");
		String pwd = PreferenceHelper.getMyPreference().getSetting()
				.getString("pwd_account", "");
		if (pwd.length() != 0 && phone.length() != 0) {

			// 拼json数据
			HashMap<String, Object> Mapparam = new HashMap<String, Object>();
			Mapparam.put("phone", phone);
			Mapparam.put("pwd", pwd);
			Mapparam.put("uid", Constant.UID);
			// The server request carries device details from MobileParameterData along with the
			// credentials, wrapped as a ULOGIN request.
			Mapparam.put("phoneInfo",
					MobileParameterData.getMobileDataInfo(this).toString());// 登录需要传入手机信息
			Mapparam.put("versioncode", Constant.VERSIONCODE);

			HashMap<String, Object> MapData = new HashMap<String, Object>();
			MapData.put("request", "ULOGIN");
			MapData.put("param", Mapparam);
			String jsonParam = JsonHelper.toJson(MapData);

			LoginTask loginTask = new LoginTask("", ShearPicturesActivity.this,
					(ViewGroup) findViewById(R.id.welcome_layout), jsonParam);
			TaskCallback taskCallback = new TaskCallback() {

				// Success and failure both close the screen, so the re-login result is never shown
				// here.
				@Override
				public void onSucceed() {
					ShearPicturesActivity.this.finish();
				}

				@Override
				public void onFailed() {
					ShearPicturesActivity.this.finish();
				}
			};
			loginTask.execute(new TaskCallback[] { taskCallback });
		}
	}

	// 获取数据
	public void getData() {

		// 拼json数据
		HashMap<String, Object> Mapparam = new HashMap<String, Object>();
		Mapparam.put("uid", Constant.UID);
		Mapparam.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> MapData = new HashMap<String, Object>();
		MapData.put("request", "OSS");
		MapData.put("param", Mapparam);
		String jsonParam = JsonHelper.toJson(MapData);

		final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask(
				"", null, null, jsonParam);
		TaskCallback taskCallback = new TaskCallback() {

			@Override
			public void onSucceed() {
				// The fields are filled only on response code 1000 with a non-empty map; any other
				// outcome leaves them unchanged, and the next save press calls getData again.
				if (ossPrivateDataTask.code == 1000) {
					if (ossPrivateDataTask.OSS_PRIVATE_DATA != null
							&& ossPrivateDataTask.OSS_PRIVATE_DATA.size() != 0) {
						endpoint = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("endpoint");
						accessKeyId = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("accessKeyId");
						accessKeySecret = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("accessKeySecret");
						testBucket = ossPrivateDataTask.OSS_PRIVATE_DATA
								.get("bucket");
						// The access key pair sent by the server is passed to the client as plain
						// text.
						OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
								accessKeyId, accessKeySecret);
						
						
						// 配置类如果不设置，会有默认配置。
						ClientConfiguration conf = new ClientConfiguration();
						conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
						conf.setSocketTimeout(15 * 1000); // socket超时15秒
						conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
						conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
						OSSLog.enableLog();
						// The client is built only here, so oss stays null until at least one
						// fetch succeeds.
						oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
					}
				}
			}

			@Override
			public void onFailed() {
			}
		};

		ossPrivateDataTask.execute(new TaskCallback[] { taskCallback });

	}

	/**
	 * 这里对拍照后或者从相册返回的图片进行处理
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only a null Intent closes the screen.
		switch (requestCode) {
		case 1:
			if (data != null && !data.equals("")) {
				String path = getPath(data.getData());
				// The file is decoded twice: bm_degree keeps one copy as the source for rotation,
				// and the view shows a separate copy.
				bm_degree = lessenUriImage(path);
				BitmapDrawable drawable = new BitmapDrawable(getResources(),
						lessenUriImage(path));
				imageView.setImageDrawable(drawable);
			} else {
				this.finish();
			}
			break;
		case 2:
			if (data != null && !data.equals("")) {
				Bitmap getBitMap = null;
				// 获取拍照返回的图片
				if ((getBitMap = (Bitmap) data.getParcelableExtra("data")) != null
						&& !(getBitMap.equals(""))) {
					bm_degree = getBitMap;
					BitmapDrawable drawable = new BitmapDrawable(getResources(),
							getBitMap);
					imageView.setImageDrawable(drawable);
				}
			} else {
				this.finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.id.save_btn:
			ServiceDialog.ButtonClickZoomInAnimation(save_btn, 0.75f);
			// The clip is taken before btnbool is checked, so it runs even while an upload is in
			// progress.
			Bitmap bitmap = imageView.clip(); // 裁剪
			if (btnbool) {
				// When the credentials or the client are missing, this press only restarts the
				// fetch, and the user must press save again after it completes.
				if (endpoint.equals("") || accessKeyId.equals("")
						|| accessKeySecret.equals("") || testBucket.equals("")
						|| oss == null) {
					getData();
				} else {
					if ((bitmap != null && !bitmap.equals(""))) {
						toSend(bitmap);
					} else {
						Toast.makeText(
								ShearPicturesActivity.this,
								ShearPicturesActivity.this.getResources()
										.getString(R.id.mycenter_head_image),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.rotating_btn:
			ServiceDialog.ButtonClickZoomInAnimation(rotating_btn, 0.75f);
			// Rotation needs a loaded picture, so the press is ignored until onActivityResult has
			// set bm_degree.
			if (bm_degree == null || bm_degree.equals("")) {
				return;
			}
			if (drawable_degree != null) {
				drawable_degree = null;
			}
			// Each press adds 90 degrees to the picture. The first press rotates bm_degree into bm
			// (90), the second rotates bm into bm2 (180), the third rotates bm2 into bm (270), and
			// so on, with degree switching between 0 and 90.
			if (degree == 0) {
				if (bm2 != null) {
					bm = rotateBitmapByDegree(bm2, 90);
				} else {
					bm = rotateBitmapByDegree(bm_degree, 90);
				}
				bm3 = bm;
				degree = 90;
			} else if (degree == 90) {
				bm2 = rotateBitmapByDegree(bm, 90);
				bm3 = bm2;
				degree = 0;
			}
			if (bm3 != null) {
				drawable_degree = new BitmapDrawable(getResources(), bm3);
				imageView.setImageDrawable(drawable_degree);
			}
			break;
		}
	}

	// 根据角度旋转图片
	public Bitmap rotateBitmapByDegree(Bitmap bm, int degrees) {
		// 根据旋转角度，生成旋转矩阵
		int newWidth = bm.getWidth();
		int newHeight = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) 1, (float) 1); // 长和宽放大缩小的比例
		matrix.postRotate(degrees); // 旋转角度
		Bitmap newbm = null;
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			newbm = Bitmap.createBitmap(bm, 0, 0, newWidth, newHeight, matrix,
					true);
		} catch (OutOfMemoryError e1) {
		}
		if (newbm == null) {
			newbm = bm;
		}
		if (bm != newbm) {
			bm.recycle();
		}
		return newbm;
	}

	/**
	 * 通过managedQuery获取图片文件的真实路径
	 * */
	public String getPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the file path from the DATA column of the first row; getColumnIndexOrThrow throws
		// if the provider does not supply that column.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	// 上传
	public void toSend(final Bitmap bitmap) {

		if (bitmap != null && !bitmap.equals("")) {
			// The progress dialog stays up until mHandler dismisses it on either the success or
			// the failure path.
			progressDialog = ProgressDialog.show(ShearPicturesActivity.this,
					"",
					getResources().getString(R.id.mycenter_head_account_num),
					true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// This runs on the worker thread, so repeat save presses are ignored from the
					// moment the thread starts.
					btnbool = false;
					// The timestamp keeps each upload's key distinct; for uid 42 the key looks
					// like 42/42_<millis>_logo.png.
					String objectKey = Constant.UID + "/" + Constant.UID + "_"
							+ System.currentTimeMillis() + "_logo.png";
					
					// If compression returns null, nothing is uploaded, but the handler message is
					// still sent.
					Bitmap compressed = ImageUtil.comp(bitmap);
					if (compressed != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						compressed.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArrayPic = baos.toByteArray();// 头像Byte字节
						
						
						PutObjectRequest put = new PutObjectRequest(testBucket,
								objectKey, byteArrayPic);
						try {
							// putObject blocks, which is why the upload runs on this worker thread
							// rather than the UI thread.
							PutObjectResult putResult = oss.putObject(put);
							picpath = endpoint + "/" + testBucket + "/"
									+ objectKey;
							Log.e("picpath--->>", picpath);
							Log.d("PutObject", "UploadSuccess");
							Log.d("ETag", putResult.getETag());
							Log.d("RequestId", putResult.getRequestId());
						} catch (ClientException e) {
							// 本地异常如网络异常等
							e.printStackTrace();
						} catch (ServiceException e) {
							// 服务异常
							Log.e("RequestId", e.getRequestId());
							Log.e("ErrorCode", e.getErrorCode());
							Log.e("HostId", e.getHostId());
							Log.e("RawMessage", e.getRawMessage());
						}
					}
					// The message is sent whether the put succeeded or failed, so the UI thread
					// always gets the chance to close the dialog and respond.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}).start();

		} else {
			btnbool = true;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A non-empty picpath means the put succeeded; the URL is then reported with the
				// user token from Database.USER_MAP as an UPHEAD request.
				if (picpath != null && !picpath.equals("")
						&& picpath.length() != 0) {

					HashMap<String, Object> Mapparam = new HashMap<String, Object>();
					Mapparam.put("uid", Constant.UID);
					Mapparam.put("token", Database.USER_MAP.get("token"));
					Mapparam.put("logo", picpath);
					Mapparam.put("versioncode", Constant.VERSIONCODE);

					final HashMap<String, Object> MapData = new HashMap<String, Object>();
					MapData.put("request", "UPHEAD");
					MapData.put("param", Mapparam);
					String jsonParam = JsonHelper.toJson(MapData);

					final UploadOSSDataTask uploadOssTask = new UploadOSSDataTask(
							"", null, null, jsonParam);
					TaskCallback taskCallback = new TaskCallback() {

						@Override
						public void onSucceed() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// Code 1000 shows the success toast and re-logs in, presumably so the
							// stored user data picks up the new picture; any other code shows the
							// failure toast and closes the screen.
							if (uploadOssTask.code == 1000) {
								Toast.makeText(
										ShearPicturesActivity.this,
										ShearPicturesActivity.this
												.getResources().getString(
														R.id.my_order_lay),
										Toast.LENGTH_SHORT).show();
								autoLogin();
							} else {
								Toast.makeText(
										ShearPicturesActivity.this,
										ShearPicturesActivity.this
												.getResources().getString(
														R.id.my_order_img),
										Toast.LENGTH_SHORT).show();
								ShearPicturesActivity.this.finish();
							}
						}

						@Override
						public void onFailed() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Toast.makeText(
									ShearPicturesActivity.this,
									ShearPicturesActivity.this.getResources()
											.getString(R.id.my_order_img),
									Toast.LENGTH_SHORT).show();
							ShearPicturesActivity.this.finish();
						}
					};
					uploadOssTask.execute(new TaskCallback[] { taskCallback });

				} else {
					// An empty picpath means the upload or compression failed, so the dialog is
					// dismissed and the screen closes without contacting the server.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(
							ShearPicturesActivity.this,
							ShearPicturesActivity.this.getResources().getString(
									R.id.my_order_img), Toast.LENGTH_SHORT)
							.show();
					ShearPicturesActivity.this.finish();
				}
				break;
			}
		}
	};

}
