/*
 * Signs a user in by phone number and password, with an image captcha from the Code singleton
 * checked locally before anything is sent. initview binds the views, draws the captcha and
 * restores the auto-login checkbox from preferences. onCreate then sends a "SENDCODE" request
 * whose result decides whether the forgot-password link is shown. Tapping login runs a chain of
 * checks that stops at the first failure, then sends a "ULOGIN" request carrying the MD5 of the
 * password. A response code of 1000 plus a non-empty token in Database.USER_MAP counts as success:
 * credentials are saved, a registration award may be requested and the screen closes. onStart also
 * closes the screen whenever a token is already present.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Code;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequestGet;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** 标题 */
	private TextView the_title;
	/** 返回按钮 */
	private RelativeLayout left_return_btn;
	/** 登录布局背景 */
	private View login_lay;
	/** 验证码内容 */
	private String getCode = null;

	/** 用户输入的手机号 */
	private EditText account_edit;
	/** 用户输入的密码 */
	private EditText password_edit;
	/** 验证码 */
	private EditText input_vc_code;
	/** 验证码 */
	private ImageView vc_image;

	/** 自动登录 */
	private CheckBox login_box;
	/** 显示密码 */
	private CheckBox show_password;

	/** 普通登录 */
	private Button login_btn;
	/** 注册按钮 */
	private TextView register_btn;
	/** 忘记密码 */
	private TextView forget_password;
	/** 自动登录状态 */
	private boolean isCheck;
	/** 有错误信息 */
	private boolean toast;
	/** 顶部 */
	private View top;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.login_layout);
		initview();
		// Runs on every creation. Until its callback arrives, forget_password keeps whatever
		// visibility the layout gives it.
		getSMSVerificationCode();
	}

	/**
	 * 
	 * 初始化View
	 */
	private void initview() {
		top = findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		login_lay = findViewById(com.mx.weltatix.R.string.select_payment_method);
		left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(com.mx.weltatix.R.id.guess_you_like_lay2));
		account_edit = (EditText) findViewById(com.mx.weltatix.R.string.settlement);
		password_edit = (EditText) findViewById(com.mx.weltatix.R.string.instant_recharge);
		input_vc_code = (EditText) findViewById(com.mx.weltatix.R.string.goto_recharge2);
		vc_image = (ImageView) findViewById(com.mx.weltatix.R.string.my_gold);
		login_box = (CheckBox) findViewById(com.mx.weltatix.R.string.play_introduction);
		show_password = (CheckBox) findViewById(com.mx.weltatix.R.string.home_integral_text);
		login_btn = (Button) findViewById(com.mx.weltatix.R.string.the_sun);
		register_btn = (TextView) findViewById(com.mx.weltatix.R.string.ten_yuan);
		forget_password = (TextView) findViewById(com.mx.weltatix.R.string.decoration_upgrade);

		login_lay.setBackgroundColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(login_btn, "gg_an_2.png",
				LoginActivity.this);
		// The bitmap and the expected text are read one after the other from the Code singleton.
		// getCode is refreshed right after each new bitmap so the check in onClick compares
		// against the image on screen.
		vc_image.setImageBitmap(Code.getInstance().getBitmap());
		getCode = Code.getInstance().getCode();

		vc_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the image draws a new captcha and replaces the expected text, so an
				// answer typed for the old image no longer passes.
				vc_image.setImageBitmap(Code.getInstance().getBitmap());
				getCode = Code.getInstance().getCode();
			}
		});

		// A missing key defaults to true, so auto-login starts checked on first launch. isCheck is
		// read only here; the checkbox listener below updates the preference but not this field,
		// so the login callback sees the state as it was at creation.
		isCheck = PreferenceHelper.getMyPreference().getSetting()
				.getBoolean("check_box_login", true);
		if (isCheck) {
			login_box.setChecked(true);
			// Writes true back, so the key exists after the first launch.
			PreferenceHelper.getMyPreference().getEditor()
					.putBoolean("check_box_login", true).commit();
		}

		login_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle is persisted at once with commit().
						PreferenceHelper.getMyPreference().getEditor()
								.putBoolean("check_box_login", isChecked)
								.commit();
					}
				});

		show_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as plain text; unchecked masks it again.
						if (isChecked) {
							password_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							password_edit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						password_edit.postInvalidate();
						// After the switch, the selection is placed at the end of the text, so the
						// cursor sits after the last character.
						CharSequence charSequence = password_edit.getText();
						if (charSequence instanceof Spannable) {
							Spannable spanText = (Spannable) charSequence;
							Selection.setSelection(spanText,
									charSequence.length());
						}
					}
				});

		// All four views share onClick, which tells them apart by view id.
		left_return_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}

	/**
	 * 决定是否显示忘记密码
	 */
	public void getSMSVerificationCode() {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);

		// Only the uid is sent here, with no token or version code.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "SENDCODE");
		map.put("param", param);
		String JsonPay = JsonHelper.toJson(map);
		final PublicGetTask pbRadioDataTask = new PublicGetTask("", LoginActivity.this, null, JsonPay,HttpURL.HTTP_LOGIN24);
		pbRadioDataTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Only response code 1000 shows the forgot-password link. Any other code, or a
				// failed request, hides it.
				if(pbRadioDataTask.code==1000){
					forget_password.setVisibility(View.VISIBLE);
				}else{
					forget_password.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailed() {
				forget_password.setVisibility(View.GONE);
				
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		/** 注册按钮 */
		case com.mx.weltatix.R.string.ten_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(register_btn, 0.85f);
			Intent intent1 = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent1);
			break;
		/** 登录按钮 */
		case com.mx.weltatix.R.string.the_sun:
			ServiceDialog.ButtonClickZoomInAnimation(login_btn, 0.85f);
			// toast is reset on each tap and set by the first failing check. Every later check is
			// guarded by !toast, so at most one message appears per tap.
			toast = false;
			// The phone and password are taken untrimmed; only the captcha input is trimmed before
			// it is compared.
			final String phone = account_edit.getText().toString();
			final String pwd = password_edit.getText().toString();
			final String vcCode = input_vc_code.getText().toString().trim();

			if (phone.length() == 0) {
				Toast.makeText(LoginActivity.this,
						getResources().getString(com.mx.weltatix.R.id.home_bottom_lay),
						Toast.LENGTH_SHORT).show();
				toast = true;
			} else if (phone.length() < 11) {
				// Only a lower bound is enforced: 11 characters pass, 10 fail, and longer input is
				// not rejected here.
				Toast.makeText(LoginActivity.this,
						getResources().getString(com.mx.weltatix.R.id.event_pic), Toast.LENGTH_SHORT)
						.show();
				toast = true;
			} else {
				if (ActivityUtils.hasKongge(phone)) {
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									com.mx.weltatix.R.id.the_latest_goods_title),
									Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			if (!toast) {
				if (pwd.length() == 0) {
					Toast.makeText(LoginActivity.this,
							getResources().getString(com.mx.weltatix.R.id.the_more_goods),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (pwd.length() < 6 || pwd.length() > 20) {
					Toast.makeText(LoginActivity.this,
							getResources().getString(com.mx.weltatix.R.id.home_integral),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else {
					if (ActivityUtils.hasKongge(pwd)) {
						Toast.makeText(
								LoginActivity.this,
								getResources().getString(
										com.mx.weltatix.R.id.home_integral_title),
										Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				// The captcha comparison ignores case, so "ab3d" matches an expected "AB3D". A
				// null expected code always fails.
				if (!toast && (getCode == null || !vcCode.equalsIgnoreCase(getCode))) {
					Toast.makeText(LoginActivity.this, "验证码错误",
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
				if (!toast) {

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("phone", phone);
					// The request carries the MD5 hash of the password, and the same hash is what
					// gets stored after success.
					param.put("pwd", EncodeUtils.MD5(pwd));
					param.put("uid", Constant.UID);
					param.put("phoneInfo", MobileParameterData
							.getMobileDataInfo(LoginActivity.this).toString());
					param.put("versioncode", Constant.VERSIONCODE);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("request", "ULOGIN");
					map.put("param", param);
					String JsonPay = JsonHelper.toJson(map);

					final LoginTask loginTask = new LoginTask(getResources()
							.getString(com.mx.weltatix.R.id.single_lay),LoginActivity.this, null, JsonPay);
					loginTask.execute(new TaskCallback() {

						@Override
						public void onSucceed() {
							// Success needs both response code 1000 and a non-empty token in
							// Database.USER_MAP. Each other outcome, including onFailed, shows the
							// same error string.
							if (loginTask.code == 1000) {
								if (Database.USER_MAP != null
										&& Database.USER_MAP.get("token") != null
										&& Database.USER_MAP.get("token")
										.length() != 0) {
									
									// The writes after this block run whether or not isCheck is
									// set, so phone_account and pwd_account are stored after every
									// successful login. The stored password is the hash, not the
									// plain text.
									if (isCheck) {
										PreferenceHelper.getMyPreference().getEditor()
										.putString("phone_account", phone)
										.commit();
										PreferenceHelper.getMyPreference().getEditor()
										.putString("pwd_account", EncodeUtils.MD5(pwd))
										.commit();
									}
									PreferenceHelper.getMyPreference()
											.getEditor()
											.putString("phone_account", phone)
											.commit();
									PreferenceHelper.getMyPreference()
											.getEditor()
											.putString("pwd_account", EncodeUtils.MD5(pwd))
											.commit();

									// Both flags fall back to empty strings when they are absent.
									String regjf = PreferenceHelper
											.getMyPreference()
											.getSetting()
											.getString(
													"regjf",
													"");
									String regJfNum = PreferenceHelper
											.getMyPreference()
											.getSetting()
											.getString(
													"regjfnum",
													"");

									// The award request fires only when regjf is exactly "Y" and
									// regjfnum is exactly "N".
									if (regjf != null && !regjf.equals("")
											&& regjf.equals("Y")) {

										if (regJfNum != null
												&& !regJfNum.equals("")
												&& regJfNum.equals("N")) {
											HttpRequestGet
											.getAwardPoints(LoginActivity.this);
										}
									}

									// The screen closes only on the full success path; every error
									// path leaves it open with a toast.
									LoginActivity.this.finish();
								} else {
									Toast.makeText(
											LoginActivity.this,
											getResources()
											.getString(
													com.mx.weltatix.R.id.goods_state),
													Toast.LENGTH_SHORT)
													.show();
								}
							} else {
								Toast.makeText(
										LoginActivity.this,
										getResources().getString(
												com.mx.weltatix.R.id.goods_state),
												Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailed() {
							Toast.makeText(
									LoginActivity.this,
									getResources()
									.getString(com.mx.weltatix.R.id.goods_state),
									Toast.LENGTH_SHORT).show();

						}
					});

				}
			}
			break;
		/** 忘记密码 */
		case com.mx.weltatix.R.string.decoration_upgrade:
			ServiceDialog.ButtonClickZoomInAnimation(forget_password, 0.85f);
			Intent intent = new Intent(LoginActivity.this,
					ChangePassWordActivity.class);
			// The string extra "type" is set to "2" for ChangePassWordActivity.
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, including on return from RegisterActivity or
		// ChangePassWordActivity. If a non-empty token is already present, the screen closes
		// itself.
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			finish();
		}
	}
}
