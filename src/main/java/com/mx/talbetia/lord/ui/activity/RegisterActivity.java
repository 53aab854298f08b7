/*
 * Drives a phone-number registration screen: it checks the phone, password, confirmation and an
 * optional SMS code, sends a UREG or NEWREG request, and on success logs in with the same
 * credentials and closes. getSMSVerificationCode runs from onCreate and sets sms_toast_code, which
 * decides whether the code field is shown and required, and which request name and URL
 * registration uses. Tapping the send-code button requests an SMS. A success reply starts a
 * 60-second countdown in the Handler, which locks the button through sms_btn_bool and then re-runs
 * the SENDCODE check when it finishes. onDestroy stops the countdown.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequestGet;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
	private View top, register_lay;
	private EditText affirm_edit, password_edit, account_edit;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private Button register_btn;
	/**
	 * Validation flag for the register click. It is reset at the start of each click, and once any
	 * check sets it, the later checks are skipped, so at most one error toast appears.
	 */
	private boolean toast;
	private CheckBox show_password, show_password2;
	/**
	 * Copy of the map that RegisterTask returns on a successful registration. Its "jf" and "jfnum"
	 * entries are saved to preferences before the login call.
	 */
	private LinkedHashTreeMap<String, String> JFNUM = null;
	private Button sms_verification_btn;
	private EditText sms_verification;
	private RelativeLayout sms_verification_lay;
	/**
	 * sms_toast plays the same role as toast for the send-code click. sms_toast_code is true only
	 * after SENDCODE answers 1000, and it makes the code field visible and required.
	 */
	private boolean sms_toast = false, sms_toast_code = false;// 发送验证码

	// 倒计时
	private boolean stopThread = false;
	/**
	 * Countdown loop. What 1 makes one tick and re-posts itself one second later; what 2 ends the
	 * countdown. Starting from time = 60, the first tick shows 59 and the sixtieth shows 0. The
	 * next tick finds time == 0 and sends what 2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// While seconds remain, each tick keeps sms_btn_bool false so the send-code
					// button ignores taps.
					if (time > 0)
					{
						sms_btn_bool = false;
						time--;
						sms_verification_btn.setText(String.format(getResources().getString(R.id.home_page_title), time));
						// Once onDestroy sets stopThread, the tick does not re-post, which ends
						// the loop.
						if (!stopThread)
						{
							handler.sendEmptyMessageDelayed(1, 1000);
						}
					} else
					{
						handler.sendEmptyMessage(2);
					}
					break;
				case 2:
					sms_verification_btn.setText(getResources().getString(R.id.return_to_top));

					// When the countdown ends, the SENDCODE check is asked again, so the code
					// field can appear or hide for the next attempt.
					getSMSVerificationCode();

					sms_btn_bool = true;
					// Resets the counter so the next countdown again runs for 60 ticks.
					time = 60;
					break;
			}
		}
	};

	/**
	 * Finds the views, sets the title and the top bar colour, loads two images through
	 * ServiceDialog.setSDCardBitmap, and wires the click and checkbox listeners. It must run after
	 * setContentView, or findViewById has no layout to search.
	 */
	private void initview()
	{
		toast = false;
		top = (View) findViewById(cn.sharesdk.R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		register_lay = (View) findViewById(com.mx.mellevex.R.id.register_layout);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(R.id.guess_you_like_gallery));
		account_edit = (EditText) findViewById(R.string.settlement);
		password_edit = (EditText) findViewById(R.string.instant_recharge);
		affirm_edit = (EditText) findViewById(com.mx.mellevex.R.id.affirm_password);
		show_password = (CheckBox) findViewById(R.string.home_integral_text);
		show_password2 = (CheckBox) findViewById(R.string.log_out);
		register_btn = (Button) findViewById(R.string.ten_yuan);
		sms_verification_lay = (RelativeLayout) findViewById(R.string.set_up);// 验证码输入框
		sms_verification = (EditText) findViewById(R.string.look_full_text);
		sms_verification_btn = (Button) findViewById(R.string.event_goods);// 发送验证码按钮
		ServiceDialog.setSDCardBitmap(register_lay, "zc_dw.png", RegisterActivity.this);
		ServiceDialog.setSDCardBitmap(register_btn, "gg_an_2.png", RegisterActivity.this);
		left_return_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		sms_verification_btn.setOnClickListener(this);

		// When checked, the password is shown as plain text; when unchecked, it is masked again.
		show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean arg1)
			{
				if (arg1)
				{
					password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else
				{
					password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				password_edit.postInvalidate();
				// After the transformation changes, the selection is moved to the end of the text
				// so the caret stays after the last character.
				CharSequence text = password_edit.getText();
				if (text instanceof Spannable)
				{
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

		// Same show/hide behaviour for the confirmation field, controlled by the second checkbox.
		show_password2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean arg1)
			{
				if (arg1)
				{
					affirm_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else
				{
					affirm_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				affirm_edit.postInvalidate();
				CharSequence text = affirm_edit.getText();
				if (text instanceof Spannable)
				{
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
	}

	/**
	 * Logs in with the phone and password just registered. It sends a ULOGIN request whose param
	 * map carries the hashed password, the device info and the constant uid and version code.
	 */
	public void getLogin(final String phone, final String pwd1)
	{

		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("pwd", EncodeUtils.MD5(pwd1));
		map.put("uid", Constant.UID);
		map.put("phoneInfo", MobileParameterData.getMobileDataInfo(RegisterActivity.this).toString());
		map.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> ff = new HashMap<String, Object>();
		ff.put("request", "ULOGIN");
		ff.put("param", map);

		String f = JsonHelper.toJson(ff);
		final LoginTask loginTask = new LoginTask(getResources().getString(R.id.the_surplus), RegisterActivity.this, null, f);
		loginTask.execute(new TaskCallback()
		{
			@Override
			public void onSucceed()
			{
				// On a successful login, the phone and the hashed password are saved, never the
				// plain password.
				PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
				PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", EncodeUtils.MD5(pwd1)).commit();

				if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0)
				{
					String regjf = PreferenceHelper.getMyPreference().getSetting().getString("regjf", "");
					String regjfnum = PreferenceHelper.getMyPreference().getSetting().getString("regjfnum", "");

					// Award points are requested only when a token exists, regjf is exactly "Y"
					// and regjfnum is exactly "N". Either value missing or empty skips the
					// request.
					if (regjf != null && !regjf.equals("") && regjf.equals("Y") && regjfnum != null && !regjfnum.equals("") && regjfnum.equals("N"))
					{
						HttpRequestGet.getAwardPoints(RegisterActivity.this);// 注册返回成功的时候
					}
				}

				// The screen closes after every successful login, whether or not points were
				// requested.
				finish();
			}

			// A failed login leaves the screen open and gives no feedback here.
			@Override
			public void onFailed()
			{
			}
		});
	}

	/**
	 * Handles three buttons: back, send code and register. Any other id is ignored.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case cn.sharesdk.R.string.baidutieba_client_inavailable:// 返回
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				finish();
				break;
			case R.string.event_goods:// 发送手机验证码
				// sms_btn_bool is false while a request is in flight or a countdown runs, so taps
				// during that time do nothing.
				if (sms_btn_bool)
				{
					ServiceDialog.ButtonClickZoomInAnimation(sms_verification_btn, 0.85f);
					sms_toast = false;
					String phone = account_edit.getText().toString();
					// Phone rules, checked in order: it must not be empty, must have at least 11
					// characters (a 10-digit entry fails) and must pass ActivityUtils.hasKongge.
					// No upper length limit is checked.
					if (phone.length() == 0)
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.home_bottom_lay), Toast.LENGTH_SHORT).show();
						sms_toast = true;
					} else if (phone.length() < 11)
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.event_pic), Toast.LENGTH_SHORT).show();
						sms_toast = true;
					} else if (ActivityUtils.hasKongge(phone))
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.the_latest_goods_title), Toast.LENGTH_SHORT).show();
						sms_toast = true;
					}

					if (!sms_toast)
					{
						// Locks the button before the MSGCODE request, so a second tap cannot send
						// a duplicate.
						sms_btn_bool = false;
						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", Constant.UID);
						map.put("phone", phone);
						map.put("type", "1");
						map.put("versioncode", Constant.VERSIONCODE);

						Map<String, Object> ff = new HashMap<String, Object>();
						ff.put("request", "MSGCODE");
						ff.put("param", map);

						String f = JsonHelper.toJson(ff);

						final PublicGetTask pbRadioDataTask = new PublicGetTask("", RegisterActivity.this, null, f, HttpURL.HTTP_LOGIN24);
						pbRadioDataTask.execute(new TaskCallback()
						{
							@Override
							public void onSucceed()
							{
								// Only reply 1000 keeps the button locked, and it starts the
								// countdown. Reply 1055 and any other code unlock it right away,
								// each with its own toast.
								sms_btn_bool = pbRadioDataTask.code != 1000;
								if (pbRadioDataTask.code == 1000)
								{
									handler.sendEmptyMessage(1);
								} else if (pbRadioDataTask.code == 1055)
								{
									Toast.makeText(RegisterActivity.this, getResources().getString(R.id.main_pull_refresh_view), Toast.LENGTH_SHORT).show();
								} else
								{
									Toast.makeText(RegisterActivity.this, getResources().getString(R.id.home_goods_lay), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailed()
							{
								// A transport failure also unlocks the button, so the user can
								// retry.
								sms_btn_bool = true;
								Toast.makeText(RegisterActivity.this, getResources().getString(R.id.home_goods_lay), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

				break;
			case R.string.ten_yuan:// 注册
				ServiceDialog.ButtonClickZoomInAnimation(register_btn, 0.9f);
				toast = false;
				final String phone = account_edit.getText().toString();
				final String pwd1 = password_edit.getText().toString();
				String pwd2 = affirm_edit.getText().toString();
				final String ex = sms_verification.getText().toString();

				// The same phone rules as the send-code button apply here.
				if (phone.length() == 0)
				{
					Toast.makeText(RegisterActivity.this, getResources().getString(R.id.home_bottom_lay), Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (phone.length() < 11)
				{
					Toast.makeText(RegisterActivity.this, getResources().getString(R.id.event_pic), Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (ActivityUtils.hasKongge(phone))
				{
					Toast.makeText(RegisterActivity.this, getResources().getString(R.id.the_latest_goods_title), Toast.LENGTH_SHORT).show();
					toast = true;
				}

				if (!toast)
				{
					// Password rules: it must not be empty, must pass hasKongge and must be 6 to
					// 20 characters inclusive. A 5-character password fails; a 20-character one
					// passes.
					if (pwd1.length() == 0)
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.the_more_goods), Toast.LENGTH_SHORT).show();
						toast = true;
					} else if (ActivityUtils.hasKongge(pwd1))
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.home_integral_title), Toast.LENGTH_SHORT).show();
						toast = true;
					} else if (pwd1.length() < 6 || pwd1.length() > 20)
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.home_integral), Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				// The confirmation must not be empty and must equal the password exactly, case
				// included.
				if (!toast)
				{
					if (pwd2.length() == 0)
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.each_number), Toast.LENGTH_SHORT).show();
						toast = true;
					} else if (!pwd2.equals(pwd1))
					{
						Toast.makeText(RegisterActivity.this, getResources().getString(R.id.progress_bar), Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast)
				{
					// The SMS code is required only when the code field was shown. Otherwise an
					// empty code passes.
					if (sms_toast_code)// 如果已经获取到了验证码
					{
						if (ex.length() == 0)
						{
							Toast.makeText(RegisterActivity.this, getResources().getString(R.id.main_pull_refresh_view_integral), Toast.LENGTH_SHORT).show();
							toast = true;
						}
					}
				}
				if (!toast)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("phone", phone);
					map.put("pwd", EncodeUtils.MD5(pwd1));
					map.put("uid", Constant.UID);
					// The code is sent even when empty, as in the UREG path.
					map.put("code", ex);
					map.put("versioncode", Constant.VERSIONCODE);

					String code = HttpURL.HTTP_LOGIN2;

					Map<String, Object> ff = new HashMap<String, Object>();
					// With the code field shown, registration goes to HTTP_LOGIN24 as NEWREG.
					// Otherwise it goes to HTTP_LOGIN2 as UREG.
					if (sms_toast_code)
					{
						ff.put("request", "NEWREG");
						code = HttpURL.HTTP_LOGIN24;
					} else
					{
						ff.put("request", "UREG");
					}
					ff.put("param", map);

					String f = JsonHelper.toJson(ff);
					final RegisterTask registerTask = new RegisterTask(getResources().getString(R.id.has_involvedin), RegisterActivity.this, null, f, code);
					registerTask.execute(new TaskCallback()
					{
						@Override
						public void onSucceed()
						{
							// Only reply 1000 leads to login. Replies 1001 and 1002 show the same
							// toast, 1054 shows another, and any other code shows nothing.
							if (registerTask.code == 1000)
							{
								JFNUM = registerTask.JFNUM;
								PreferenceHelper.getMyPreference().getEditor().putString("regjf", JFNUM.get("jf")).commit();
								PreferenceHelper.getMyPreference().getEditor().putString("regjfnum", JFNUM.get("jfnum")).commit();
								// The plain password is passed on, because getLogin hashes it
								// again for its own request.
								getLogin(phone, pwd1);
							} else if (registerTask.code == 1001)
							{
								Toast.makeText(RegisterActivity.this, getResources().getString(R.id.event_pic_title), Toast.LENGTH_SHORT).show();
							} else if (registerTask.code == 1002)
							{
								Toast.makeText(RegisterActivity.this, getResources().getString(R.id.event_pic_title), Toast.LENGTH_SHORT).show();
							} else if (registerTask.code == 1054)
							{
								Toast.makeText(RegisterActivity.this, getResources().getString(R.id.integral_goods_listview), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailed()
						{
							// A transport failure shows a toast and leaves the entered fields
							// unchanged.
							Toast.makeText(RegisterActivity.this, getResources().getString(R.id.goods_state_2), Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获取短信验证码，判断是否显示验证码
	 */
	public void getSMSVerificationCode()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.UID);
		map.put("versioncode", Constant.VERSIONCODE);

		Map<String, Object> ff = new HashMap<String, Object>();
		ff.put("request", "SENDCODE");
		ff.put("param", map);

		String f = JsonHelper.toJson(ff);

		final PublicGetTask pbRadioDataTask = new PublicGetTask("", RegisterActivity.this, null, f, HttpURL.HTTP_LOGIN24);
		pbRadioDataTask.execute(new TaskCallback()
		{
			@Override
			public void onSucceed()
			{
				// Reply 1000 shows the code field and switches registration to NEWREG. Any other
				// reply or a failure hides the field and falls back to UREG.
				if (pbRadioDataTask.code == 1000)
				{
					sms_verification_lay.setVisibility(View.VISIBLE);
					sms_toast_code = true;
				} else
				{
					sms_verification_lay.setVisibility(View.GONE);
					sms_toast_code = false;
				}
			}

			@Override
			public void onFailed()
			{
				sms_verification_lay.setVisibility(View.GONE);
				sms_toast_code = false;
			}
		});
	}

	/**
	 * Gate for the send-code button, shared by onClick, the Handler and the MSGCODE callbacks.
	 */
	private boolean sms_btn_bool = true;
	/**
	 * Seconds left in the countdown. The Handler decrements it and sets it back to 60 when the
	 * countdown ends.
	 */
	private long time = 60;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initview();

		// The first SENDCODE check runs only after initview, because its callbacks use
		// sms_verification_lay.
		getSMSVerificationCode();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// The flag stops a tick that is already running from re-posting. Removing all callbacks
		// and messages drops any pending tick, so the Handler does not update views after the
		// Activity is destroyed.
		stopThread = true;
		handler.removeCallbacksAndMessages(null);
	}
}
