/*
 * Shows the launch screen, optionally logs in with saved credentials, then on a background thread
 * fetches user info, an advertisement list and a version check before moving on to HomeActivity.
 * onCreate picks the background, reads saved preferences and inflates the upgrade dialog views,
 * then calls startLogoAnim, which starts the optional login task and always calls request. request
 * ends in one of two ways: it calls welcomeToHome, whose one-second timer posts to handler_lay to
 * open HomeActivity, or it shows an upgrade dialog whose download reports progress to handler. The
 * installer is started for result with request code 2, and its return becomes message 4 on that
 * same handler.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.update.UPVersion;
import com.mx.talbetia.lord.common.update.UpdateUtil;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.GPSUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.net.http.HttpRequestGet;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.ui.view.UpgradePromptDialog;
import com.mx.talbetia.sdk.gifview.GifView;
import com.mx.weltatix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
	private RelativeLayout welcome_layout;
	private boolean auto_login;
	public static int ADVERTISING_COLOR = -1;
	private String phone;
	private String pwd;
	/**
	 * Created only in request when a newer version is offered; the progress handler reuses it to
	 * refresh the dialog content.
	 */
	private UpgradePromptDialog.Builder builder;
	private Button update_btn;
	private ProgressBar my_progress;
	private TextView my_progress_text;
	private LinearLayout my_progress_lay;
	/**
	 * Receives message 1 from welcomeToHome's timer; it is created in onCreate on the main thread.
	 */
	private Handler handler_lay;
	private Timer timer;
	/**
	 * Inflated once in onCreate; the button, progress bar and text fields are looked up inside it,
	 * so the handler can update them before and after the dialog is built.
	 */
	private View dialog_lay;
	private GifView gif_welcome;
	
	/**
	 * 语言环境
	 */
	private String getLanguageEnv() {   
	    // Maps the locale country to Database.LANGUAGE, with GB becoming "UK"; any other country
	    // leaves the previous value in place, and onCreate reads the static field rather than the
	    // returned value.
	    if (getResources().getConfiguration().locale.getCountry().equals("CN")) {   
	        Database.LANGUAGE = "CN";   
	    } else if (getResources().getConfiguration().locale.getCountry().equals("TW")) {   
	    	Database.LANGUAGE = "TW";   
	    }else if (getResources().getConfiguration().locale.getCountry().equals("GB")) {   
	    	Database.LANGUAGE = "UK";   
	    }else if (getResources().getConfiguration().locale.getCountry().equals("US")) {   
	    	Database.LANGUAGE = "US";   
	    }
		return Database.LANGUAGE;   
	} 
	
	
	/**
	 * Returns false only when a stored picture path exists and decodes to a bitmap that is applied
	 * to the view; a missing path, missing file, null view or undecodable file returns true, so
	 * the caller falls back to the bundled image.
	 */
	public static boolean setSDCardBitmap(View view,Context ct){
		boolean sucess=true;
		String pathName=PreferenceHelper.getMyPreference().getSetting().getString("picfilePath", "");
		if(null!=pathName&&!pathName.equals("")){
    	File file=	new File(pathName);
   	if(null!=file&&file.exists()){
   		Bitmap bm=BitmapFactory.decodeFile(file.toString());
   		  if(null!=view&&null!=bm)
   		  {
   			  sucess=false;
   			  view.setBackgroundDrawable(new BitmapDrawable(ct.getResources(), bm));
   		  }
   	}}
		return sucess;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the installer started by handler case 3; on return the dialog text is
		// switched via message 4, whatever resultCode is.
		switch (requestCode) {
		case 2:
			Message msg21=new Message();
			msg21.what=4;
			handler.sendMessage(msg21);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Handles download status messages. Every message first hides the upgrade button and shows the
	 * progress area with the bar hidden, and only case 0 shows the bar again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			
			update_btn.setVisibility(View.GONE);
			my_progress_lay.setVisibility(View.VISIBLE);
			my_progress.setVisibility(View.INVISIBLE);
			
			switch (message.what) {
			case 0:
				my_progress.setVisibility(View.VISIBLE);
				// message.obj carries the percentage as text; "0" or an empty value leaves the bar
				// untouched.
				if(null!=message&&null!=message.obj&&!message.obj.equals("0")){
					String progress_val=message.obj.toString();
					if(null!=progress_val&&!progress_val.equals("")){
					int val_p=Integer.valueOf(progress_val);
					my_progress.setProgress(val_p);
					// Secondary progress is the value plus half of it, e.g. "40" gives progress 40
					// and secondary 60.
					val_p=val_p/2;
					my_progress.setSecondaryProgress(val_p+Integer.valueOf(progress_val));
					my_progress_text.setText(WelcomeActivity.this.getResources().getString(R.id.type_search_lay)+"\uff1a"+progress_val+"%");
					}
				}
				builder.setContentView(dialog_lay);
				break;
			case 1:
				my_progress_text.setText(WelcomeActivity.this.getResources().getString(R.id.no_goods));
				builder.setContentView(dialog_lay);
				break;
			case 2:
				my_progress_text.setText(getResources().getString(R.id.progress_lay)+" \uff01");
				builder.setContentView(dialog_lay);
				break;
			case 3:
				my_progress_text.setText(WelcomeActivity.this.getResources().getString(R.id.no_goods));
				builder.setContentView(dialog_lay);
				// Case 3 carries the downloaded File for the install intent; it is started for
				// result so onActivityResult sees code 2.
				if(null!=message&&null!=message.obj&&!message.obj.equals("")){
					Intent intent = ActivityUtils.getInstallIntent((File)message.obj);
					WelcomeActivity.this.startActivityForResult(intent, 2);
				}
				break;
			case 4:
				my_progress_text.setText(WelcomeActivity.this.getResources().getString(R.id.common_goods_listview)+" \uff01");
				builder.setContentView(dialog_lay);
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
		Database.ICONALIASData_MAP=null;
		welcome_layout = (RelativeLayout) findViewById(com.mx.mellevex.R.id.welcome_layout);
		
		// A true result means no stored picture was applied, so the bundled guide page is used.
		if(setSDCardBitmap(welcome_layout, WelcomeActivity.this)){
			welcome_layout.setBackgroundResource(R.drawable.guide_page);
		}
		
		handler_lay = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					timer.cancel();// 请除timer
					runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent();
							intent.setClass(WelcomeActivity.this, HomeActivity.class);
							startActivity(intent);
							finishSelf();
						}
					});
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		getLanguageEnv();
		// Runs after the picture choice, so a TW locale replaces even a stored picture with
		// guide_page2.
		if(null!=Database.LANGUAGE&&!Database.LANGUAGE.equals("")){
			if(Database.LANGUAGE.equals("TW")){
				welcome_layout.setBackgroundResource(R.drawable.guide_page2);
			}
		}
		auto_login = PreferenceHelper.getMyPreference().getSetting().getBoolean("check_box_login", false);
		phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		pwd = PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
		// Writes the read values back, so absent keys become stored empty strings.
		PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
		PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", pwd).commit();
		
		LayoutInflater lay=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog_lay = lay.inflate(R.layout.dialog_upgrade_layout, null);
		// Lookups target dialog_lay, not the activity layout, because the dialog has not been
		// shown yet.
		update_btn = (Button)dialog_lay.findViewById(R.string.photo_picture);
		my_progress_lay = (LinearLayout)dialog_lay.findViewById(R.string.title_activity_goods_detail);
		my_progress = (ProgressBar)dialog_lay.findViewById(R.string.edittext_limit);
		my_progress_text = (TextView)dialog_lay.findViewById(R.string.warm_prompt);
		// Must come last, since the login and request both rely on the credentials and dialog
		// views set above.
		startLogoAnim();
		
	}
	
	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash at once instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishSelf();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs all network work off the main thread in a fixed order: location with user info, then
	 * ads, then the version check, whose outcome decides between the upgrade dialog and
	 * welcomeToHome.
	 */
	public void request() {
		new Thread() {
			public void run() {
				// userInfo is called whether location succeeds or fails.
				new GPSUtil().initLocation(WelcomeActivity.this, new TaskCallback() {
					@Override
					public void onSucceed() {
						HttpRequest.userInfo();
					}

					@Override
					public void onFailed() {
						HttpRequest.userInfo();
					}
				});
				// 广告信息接口调取
				String str = HttpRequest.getGuangGao();
				if (null != str && !str.equals("") && str.length() != 0) {
					HashMap<String, Object> endJsonLay = JsonHelper.fromJson(str, new TypeToken<HashMap<String, Object>>() {
					});
					// Gson decodes JSON numbers in an Object map as Double, hence the Double
					// conversion; a code of 1000.0 becomes 1000.
					if (null != endJsonLay && !endJsonLay.equals("") && null != endJsonLay.get("code") && !endJsonLay.get("code").equals("") && Double.valueOf(endJsonLay.get("code").toString()).intValue() == 1000) {
						if (null != endJsonLay.get("result") && !endJsonLay.get("result").equals("")) {
							ArrayList<Object> ads = (ArrayList<Object>) endJsonLay.get("result");
							if (null != ads && !ads.equals("") && ads.size() != 0) {
								// Index ranges from 1 to ads.size(); with three ads, random values
								// in [0,1) scale to [1,4) and truncate to 1, 2 or 3.
								int adIndex = (int) (Math.random() * ads.size() + 1);
								// 广告取随机数
								PreferenceHelper.getMyPreference().getEditor().putInt("guang_gao_random", adIndex).commit();
								PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", str).commit();
							} else {
								PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", "").commit();
							}
						} else {
							PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", "").commit();
						}
					} else {
						// Only code 1001 clears the stored ads; any other non-1000 code keeps the
						// previous "guang_gao" value.
						if (null != endJsonLay && null != endJsonLay.get("code") && !endJsonLay.get("code").equals("") && Double.valueOf(endJsonLay.get("code").toString()).intValue() == 1001) {
							PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", "").commit();
						}
					}
				} else {
					PreferenceHelper.getMyPreference().getEditor().putString("guang_gao", "").commit();
				}
				// 判断升级
				String sts = UpdateUtil.checkNewVersion();
				// A reply containing "html" is treated as not JSON and goes straight home.
				if (null != sts && !sts.equals("") && sts.indexOf("html") == -1) {
					HashMap<String, Object> endJson = JsonHelper.fromJson(sts, new TypeToken<HashMap<String, Object>>() {
					});
					// "jf" is stored whatever the code is.
					if(null!=endJson&&null!=endJson.get("jf")){
						PreferenceHelper.getMyPreference().getEditor().putString("JF", endJson.get("jf").toString()).commit();
					}
					if (null != endJson && null != endJson.get("code") && !endJson.get("code").equals("") && Double.valueOf(endJson.get("code").toString()).intValue() == 1000) {
						// Gson's default map type for nested JSON objects is LinkedHashTreeMap,
						// which this cast relies on.
						LinkedHashTreeMap<Object, Object> lt = (LinkedHashTreeMap<Object, Object>) endJson.get("result");
						if(null!=lt&&null!=lt.get("app_module")&&!((String)lt.get("app_module")).equals("")){
							PreferenceHelper.getMyPreference().getEditor().putString("appmodule", (String)lt.get("app_module")).commit();
						}
						if (null != lt && null != lt.get("url") && !((String) lt.get("url")).equals("")) {
							PreferenceHelper.getMyPreference().getEditor().putString("APPURL", ((String) lt.get("url")).toString()).commit();
							UPVersion.versionName = (String) lt.get("version");
							UPVersion.url = (String) lt.get("url");
							UPVersion.info = (String) lt.get("info");
							Database.NEW_VERSION=1;
							// Both versions are compared as integers, e.g. server "12" against
							// local "11" offers the upgrade, while equal or lower goes home.
							if (Integer.valueOf(UPVersion.versionName).intValue() > Integer.valueOf(Constant.VERSIONCODE).intValue()) {
								builder = new UpgradePromptDialog.Builder(WelcomeActivity.this);
								builder.setContentView(dialog_lay);
								builder.setTitle(WelcomeActivity.this.getResources().getString(R.id.event_content));
								// The dialog cannot be cancelled, so the user must pick a button;
								// only the negative button continues to HomeActivity, while the
								// positive one stays on the dialog and follows download progress
								// through handler.
								builder.setCancelable(false);
								builder.setMessage(UPVersion.info);
								builder.setPositiveButton(getResources().getString(R.id.umeng_xp_loading), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UpdateUtil.downLoadNewVesionApk(WelcomeActivity.this, UPVersion.url, handler);
									}
								});
								builder.setNegativeButton(getResources().getString(R.id.selected_view), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										welcomeToHome();
									}
								});
								// The builder is created on the worker thread but shown on the UI
								// thread.
								runOnUiThread(new Runnable() {
									public void run() {
										builder.create().show();
									}
								});
							} else {
								welcomeToHome();
							}
						} else {
							welcomeToHome();
						}
					} else {
						welcomeToHome();
					}
				} else {
					welcomeToHome();
				}
			}
		}.start();
	}

	public void startLogoAnim() {
		// Auto-login runs only when the checkbox flag was saved and both phone and password are
		// non-empty; request runs in either case without waiting for the login result.
		if (auto_login && pwd.length() != 0 && phone.length() != 0) {
			HashMap<String, Object> uLoginData = new HashMap<String, Object>();
			uLoginData.put("phone", phone);
			uLoginData.put("pwd", pwd);
			uLoginData.put("uid", Constant.UID);
			uLoginData.put("phoneInfo", MobileParameterData.getMobileDataInfo(WelcomeActivity.this).toString());
			uLoginData.put("versioncode", Constant.VERSIONCODE);
			HashMap<String, Object> uLogin = new HashMap<String, Object>();
			uLogin.put("request", "ULOGIN");
			uLogin.put("param", uLoginData);
			// Payload shape: {"request":"ULOGIN","param":{phone, pwd, uid, phoneInfo,
			// versioncode}}.
			String uLogin_str = JsonHelper.toJson(uLogin);
			new LoginTask("",WelcomeActivity.this, (ViewGroup) findViewById(com.mx.mellevex.R.id.welcome_layout), uLogin_str).execute(new TaskCallback() {
				@Override
				public void onSucceed() {
					if (null != Database.USER_MAP && null != Database.USER_MAP.get("token") && Database.USER_MAP.get("token").length() != 0) {
						// 登录完成之后 判断当前账号是否领取过推荐激活奖励
						String regjf=PreferenceHelper.getMyPreference().getSetting().getString("regjf", "");
						String regjfnum=PreferenceHelper.getMyPreference().getSetting().getString("regjfnum", "");
						// Award points are requested only after a token exists, when regjf is "Y"
						// and regjfnum is "N".
						if(null!=regjf&&!regjf.equals("")&&regjf.equals("Y")){
							//参荣激活推荐奖励
							if(null!=regjfnum&&!regjfnum.equals("")&&regjfnum.equals("N")){
							HttpRequestGet.getAwardPoints(WelcomeActivity.this);
							}
						}
					}
				}
				@Override
				public void onFailed() {
				}
			});
		}
		request();
	}

	public void welcomeToHome() {
		// The task runs on the timer's thread, so it posts message 1 to handler_lay rather than
		// touching views.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler_lay.sendMessage(message);
			}
		};
		// A daemon timer with a single one-second delay; the field keeps it so handler_lay can
		// cancel it.
		timer = new Timer(true);
		timer.schedule(task, 1000); // 1秒
	}
}
