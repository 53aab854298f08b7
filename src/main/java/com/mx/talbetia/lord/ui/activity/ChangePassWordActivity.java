/*
 * A screen that either changes the password using the old one or, when the launching intent's
 * "type" extra is "2", resets it with a phone number and an SMS code. onCreate reads the type
 * before initview, which uses it to pick the title and the input rows to show. Clicks go through
 * onClick. The code button checks the phone number, sends an MSGCODE request and, on result 1000,
 * starts a once-per-second countdown run by the handler. The confirm button checks the fields in a
 * fixed order and stops at the first error toast, then sends FORGETPWD or UPU with MD5-hashed
 * passwords. The countdown state (time, sms_btn_bool, stopThread) is shared by the click path, the
 * task callbacks and the handler, and onDestroy drops pending messages.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.ChangePassWordTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;

/** 
 * @ClassName: ChangePassWordActivity 
 * @Description: 用户-修改/找回密码界面Activity 
 *
 */
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener
{
	private View change_pass_word, top;
	private RelativeLayout left_return_btn;
	private TextView the_title, title_name;
	private EditText old_password_edit, new_password_edit, affirm_edit, account, sms_verification;
	private CheckBox show_password, show_password2, show_password3;
	/**
	 * Mode flag. onCreate replaces it with the intent extra, which may be null. That is why every
	 * check tests for null before comparing with "2"; any value other than "2" means
	 * change-with-old-password mode.
	 */
	private String type = "";
	private Button sure;
	/**
	 * Set when a confirm-button check fails. Each later group of checks runs only while it is
	 * false, so the user sees only the first error.
	 */
	private boolean toast;
	
	private RelativeLayout old_password_lay, account_lay, sms_verification_lay;
	
	private Button sms_verification_btn; //验证码
	/**
	 * Same first-error flag, used by the SMS-code button's phone checks.
	 */
	private boolean sms_toast = false;
	/**
	 * Set in onDestroy so that a tick already being handled does not post another delayed tick.
	 */
	private boolean stopThread = false;
	/**
	 * False from the moment a code request goes out until the request fails, is rejected, or the
	 * countdown ends. This blocks a second request while one is pending or counting down.
	 */
	private boolean sms_btn_bool = true; //判断短信验证码发送按钮是否能用
	/**
	 * Seconds left on the countdown. Message 2 sets it back to 60 so the next countdown starts
	 * from the top.
	 */
	private long time = 60;//短信验证码发放倒计时
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Message 1 is one countdown tick and message 2 ends the countdown.
			switch(msg.what)
			{
			case 1://计时
				// Example: starting at 60, the first tick shows 59. After 60 ticks about a second
				// apart, time reaches 0, and the next tick posts message 2 instead of
				// decrementing.
				if(time>0)
				{
					sms_btn_bool = false;
					time--;
					sms_verification_btn.setText(String.format(getResources().getString(R.id.home_page_title),time));
					if(!stopThread)
					{
						// Each tick re-posts itself one second later, which forms the chain.
						// Removing pending messages is enough to break it.
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				}
				else
				{
					handler.sendEmptyMessage(2);
				}
				break;
			case 2:
				// Restores the button text and re-enables the button. This is the only place the
				// button is re-enabled after a successful code request.
				sms_verification_btn.setText(getResources().getString(R.id.return_to_top));
				sms_btn_bool = true;
				time = 60;
				break;
			}
		};
	};

	
	/**初始化控件*/
	private void initview()
	{
		// These lookups depend on setContentView having already run in onCreate, so this method
		// must be called after it.
		top = (View)findViewById(cn.sharesdk.R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		change_pass_word = (View)findViewById(R.string.all_thegoods);
		left_return_btn = (RelativeLayout)findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView)findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		title_name = (TextView)findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.GONE);
		old_password_edit = (EditText)findViewById(R.string.home_discount_text);
		new_password_edit = (EditText)findViewById(R.string.integral_sum);
		affirm_edit = (EditText)findViewById(R.string.tourists);
		show_password = (CheckBox)findViewById(R.string.home_integral_text);
		show_password2 = (CheckBox)findViewById(R.string.log_out);
		show_password3 = (CheckBox)findViewById(R.string.members);
		sure = (Button)findViewById(R.string.event_hasbeen_loaded);
		
		
		//短信验证码
		old_password_lay = (RelativeLayout)findViewById(R.string.return_to_top);
		account_lay = (RelativeLayout)findViewById(R.string.also_didnt_like);
		account = (EditText)findViewById(R.string.settlement);
		sms_verification_lay = (RelativeLayout)findViewById(R.string.set_up);
		sms_verification = (EditText)findViewById(R.string.look_full_text);
		sms_verification_btn = (Button)findViewById(R.string.event_goods);
		//短信验证码
		if(type != null && type.equals("2"))
		{
			the_title.setText(getResources().getString(R.id.number_lay_2));
			old_password_lay.setVisibility(View.GONE);
			account_lay.setVisibility(View.VISIBLE);
			sms_verification_lay.setVisibility(View.VISIBLE);
		}
		else
		{
			the_title.setText(getResources().getString(R.id.share_btn_2));
			old_password_lay.setVisibility(View.VISIBLE);
			account_lay.setVisibility(View.GONE);
			sms_verification_lay.setVisibility(View.GONE);
		}
		change_pass_word.setBackgroundColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(sure, "gg_an_2.png", this);
		left_return_btn.setOnClickListener(this);
		sure.setOnClickListener(this);
		sms_verification_btn.setOnClickListener(this);
		// Each checkbox switches its own field between plain and masked display. The three
		// listeners differ only in the field they act on.
		show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (isChecked) 
		        {
					old_password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		        } 
				else 
		        {
		        	old_password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        }
		        old_password_edit.postInvalidate();
		        // After the display method is swapped, the cursor is put back at the end of the
		        // text so typing continues after the last character.
		        CharSequence text = old_password_edit.getText();
		        if (text instanceof Spannable) 
		        {
		            Spannable spanText = (Spannable)text;
		            Selection.setSelection(spanText, text.length());
		        }
			}
		});
		// Same show/hide toggle, for the new-password field.
		show_password2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (isChecked) 
		        {
					new_password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		        } 
				else 
		        {
		        	new_password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        }
		        new_password_edit.postInvalidate();
		        CharSequence text = new_password_edit.getText();
		        if (text instanceof Spannable) 
		        {
		            Spannable spanText = (Spannable)text;
		            Selection.setSelection(spanText, text.length());
		        }
			}
		});
		// Same show/hide toggle, for the confirm-password field.
		show_password3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (isChecked) 
		        {
					affirm_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		        } 
				else 
		        {
		        	affirm_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        }
				affirm_edit.postInvalidate();
		        CharSequence text = affirm_edit.getText();
		        if (text instanceof Spannable) 
		        {
		            Spannable spanText = (Spannable)text;
		            Selection.setSelection(spanText, text.length());
		        }
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches on the clicked view's id: the back button, the SMS-code button and the
		// confirm button.
		switch(v.getId())
		{
		case cn.sharesdk.R.string.baidutieba_client_inavailable: //返回键
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		case R.string.event_goods://验证码
			// Taps are ignored while a code request is pending or the countdown is running.
			if(sms_btn_bool)
			{
				ServiceDialog.ButtonClickZoomInAnimation(sms_verification_btn, 0.85f);
				sms_toast = false;
				String account_str = account.getText().toString();
				// The phone checks run in order: empty, shorter than 11 characters, then
				// ActivityUtils.hasKongge. Only the first failure shows a toast.
				if(account_str.length()==0)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.home_bottom_lay), Toast.LENGTH_SHORT).show();
					sms_toast = true;
				}
				else if(account_str.length()<11)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.event_pic), Toast.LENGTH_SHORT).show();
					sms_toast = true;
				}
				else if(ActivityUtils.hasKongge(account_str))
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.the_latest_goods_title), Toast.LENGTH_SHORT).show();
					sms_toast = true;
				}
				if(!sms_toast)
				{
					// The button is disabled before the request is sent, so repeated taps during
					// the network call do not send duplicates.
					sms_btn_bool = false;
					// The request body is a JSON object with a "request" name and a "param" map.
					// The confirm button builds the same shape.
					HashMap<String,Object> parmasMap = new HashMap<String, Object>();
					parmasMap.put("uid", Constant.UID);
					parmasMap.put("phone", account_str);
					parmasMap.put("type", "4");
					parmasMap.put("versioncode", Constant.VERSIONCODE);
					HashMap<String,Object> jsarray = new HashMap<String, Object>();
					jsarray.put("request", "MSGCODE");
					jsarray.put("param", parmasMap);
					String jsinfo = JsonHelper.toJson(jsarray);
					final PublicGetTask pbRadioDataTask = new PublicGetTask("",ChangePassWordActivity.this,null,jsinfo,HttpURL.HTTP_LOGIN24);
					pbRadioDataTask.execute(new TaskCallback()
					{
						@Override
						public void onSucceed() 
						{
							// The button stays disabled only on code 1000, where the countdown
							// takes over re-enabling it. Any other code re-enables it at once.
							// Code 1055 gets its own message and every other code gets the generic
							// one.
							sms_btn_bool = pbRadioDataTask.code != 1000;
							if(pbRadioDataTask.code == 1000)
							{
								handler.sendEmptyMessage(1);
							}
							else if(pbRadioDataTask.code == 1055)
							{
								Toast.makeText(ChangePassWordActivity.this,getResources().getString(R.id.main_pull_refresh_view), Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(ChangePassWordActivity.this,getResources().getString(R.id.home_goods_lay), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailed() 
						{
							// A network failure re-enables the button so the user can retry.
							sms_btn_bool = true;
							Toast.makeText(ChangePassWordActivity.this,getResources().getString(R.id.home_goods_lay), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			break;
		case R.string.event_hasbeen_loaded:
			ServiceDialog.ButtonClickZoomInAnimation(sure, 0.9f);
			// Cleared on every tap so an error from an earlier attempt does not block this one.
			toast = false;
			String old_password = old_password_edit.getText().toString();
			final String new_password = new_password_edit.getText().toString();
			String affirm_password = affirm_edit.getText().toString();
			String account_str = account.getText().toString();
			String sms_str = sms_verification.getText().toString();
			// Reset mode checks the phone number with the same rules as the code button. Change
			// mode checks the old password: not empty, passes hasKongge, and 6 to 20 characters
			// inclusive. For example, 5 or 21 characters fail and 6 or 20 pass.
			if(type != null && type.equals("2"))
			{
				if(account_str.length()==0)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.home_bottom_lay), Toast.LENGTH_SHORT).show();
					toast = true;
				}
				else if(account_str.length()<11)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.event_pic), Toast.LENGTH_SHORT).show();
					toast = true;
				}
				else if(ActivityUtils.hasKongge(account_str))
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.the_latest_goods_title), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			else
			{
				if(old_password.length()==0)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.has_involvedin_2), Toast.LENGTH_SHORT).show();
					toast = true;
				}
				else if(ActivityUtils.hasKongge(old_password))
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.home_integral_title), Toast.LENGTH_SHORT).show();
					toast = true;
				}
				else if(old_password.length()<6||old_password.length()>20)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.home_integral), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			// The new password must pass the same three rules as the old one, with its own
			// empty-field message.
			if(!toast)
			{
				if(new_password.length()==0)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.the_surplus_2), Toast.LENGTH_SHORT).show();
					toast = true;
				}
				else if(ActivityUtils.hasKongge(new_password))
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.home_integral_title), Toast.LENGTH_SHORT).show();
					toast = true;
				}
				else if(new_password.length()<6||new_password.length()>20)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.home_integral), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			// The confirmation must be non-empty and exactly equal to the new password, case
			// included.
			if(!toast)
			{
				if(affirm_password.length()==0)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.each_number), Toast.LENGTH_SHORT).show();
					toast = true;
				}
				else if(!affirm_password.equals(new_password))
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.progress_bar), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			
			// The SMS code is checked last, only in reset mode, and only for being empty.
			if(!toast&&(type != null && type.equals("2")))
			{
				if(sms_str.length()==0)
				{
					Toast.makeText(ChangePassWordActivity.this, getResources().getString(R.id.main_pull_refresh_view_integral), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			if(!toast)
			{
				//网络请求
				HashMap<String,Object> parmasMap = new HashMap<String, Object>();
				parmasMap.put("uid", Constant.UID);
				// Both passwords are sent as MD5 hashes. In reset mode old_password is read from
				// the hidden old-password row.
				parmasMap.put("opwd", EncodeUtils.MD5(old_password));
				parmasMap.put("npwd", EncodeUtils.MD5(new_password));
				if(type != null && type.equals("2"))
				{
					parmasMap.put("phone", account_str);
					parmasMap.put("code", sms_str);
				}
				else
				{
					// Change mode authenticates with the stored session token instead of a phone
					// number and code.
					parmasMap.put("token", Database.USER_MAP.get("token"));
				}
				parmasMap.put("versioncode", Constant.VERSIONCODE);
				String URL;
				// This default is overwritten in both branches below.
				URL = HttpURL.HTTP_LOGIN3;
				HashMap<String,Object> jsarray = new HashMap<String, Object>();
				if(type != null && type.equals("2"))
				{
					jsarray.put("request", "FORGETPWD");
					URL = HttpURL.HTTP_LOGIN25;
				}
				else
				{
					jsarray.put("request", "UPU");
					URL = HttpURL.HTTP_LOGIN3;
				}
				jsarray.put("param", parmasMap);
				String jsinfo = JsonHelper.toJson(jsarray);
				// The task receives the screen's root view group along with the JSON body and the
				// mode-specific URL.
				final ChangePassWordTask forgetPassWordTask = new ChangePassWordTask("",ChangePassWordActivity.this,(ViewGroup)findViewById(R.string.all_thegoods),jsinfo,URL);
				forgetPassWordTask.execute(new TaskCallback()
				{
					@Override
					public void onSucceed() 
					{
						// On 1000, the saved "pwd_account" preference is replaced with the MD5 of
						// the new password, matching what was sent, and the screen closes. Code
						// 1054 gets its own message and other codes the generic one.
						if(forgetPassWordTask.code == 1000)
						{
							//修改密码完成后，更新本地保存的密码
							PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", EncodeUtils.MD5(new_password)).commit();
							Toast.makeText(ChangePassWordActivity.this,getResources().getString(R.id.the_surplus_title_2), Toast.LENGTH_SHORT).show();
							finish();
						}
						else if(forgetPassWordTask.code == 1054)
						{
							Toast.makeText(ChangePassWordActivity.this,getResources().getString(R.id.integral_goods_listview), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ChangePassWordActivity.this,getResources().getString(R.id.rightoff_involved_in_2), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailed() 
					{
						// On failure the screen stays open with the input intact, so the user can
						// tap confirm again.
						Toast.makeText(ChangePassWordActivity.this,getResources().getString(R.id.rightoff_involved_in_2), Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// The type must be read before initview, because initview uses it to choose the title and
		// the visible rows.
		type = getIntent().getStringExtra("type");
		initview();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing all pending messages stops the countdown chain. stopThread covers a tick
		// already in handleMessage, which would otherwise post a new delayed tick after this
		// point.
		stopThread = true;
		handler.removeCallbacksAndMessages(null);
	}

}
