/*
 * Lets the user add a new shipping address or edit or delete an existing one. The mode comes from
 * the "from" intent extra, which onCreate reads before initview runs. initview binds the views and
 * sets the title, the save-button text and whether the delete button shows. In edit mode, onStart
 * fetches the stored address with a UAI request and fills the inputs. Saving checks the inputs in
 * order and sends a UAA (add) or UAU (update) request, while deleting asks for confirmation and
 * then sends UAD. Each request is a JSON object holding a request code and a param map with uid,
 * token and versioncode, and a save or delete that succeeds closes the page.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.addressTask.AddAddresstTask;
import com.mx.talbetia.lord.network.task.addressTask.DeleteAddresstTask;
import com.mx.talbetia.lord.network.task.addressTask.GetAddresstMessageTask;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

/** 
 * @ClassName: AddressEditActivity 
 * @Description:收货地址编辑页
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {

	private View top;// 头布局
	private TextView the_title;// 页标题
	private RelativeLayout left_return_btn;// 左上角退出页按钮
	private RelativeLayout right_delete_btn;// 右上角删除按钮
	private RelativeLayout choose_address_btn;// 选择地址按钮
	private EditText name_editext;// 联系人姓名输入框
	private EditText mobile_editext;// 手机号输入框
	private EditText choose_address;// 选择的省份、市、县地址
	private EditText address_editext;// 详细地址输入框
	private CheckBox default_address;// 是否设为默认复选框
	/**
	 * Copies the checkbox state through its listener and starts false in onCreate; on save it is
	 * sent as isdefault "1" or "0".
	 */
	private boolean default_address_box;// 标记是否需要设置默认收货地址
	private Button save;// 保存按钮
	
	/**
	 * A value other than 0 or 1 matches neither branch in initview, and neither branch when the
	 * save request code is chosen.
	 */
	private int from;// 页面模式 0表示新增收货地址 1表示编辑已有收货地址
	/**
	 * Read from the intent, so it is null when the extra is absent, as in add mode; it is sent
	 * only with update, delete and query requests.
	 */
	private String id;// 标记收货地址id
	/**
	 * Reset on each save click; once one check fails and shows its toast, the later checks are
	 * skipped, so at most one message appears per click.
	 */
	private boolean toast;// 标记是否闪现错误提示
	/**
	 * Must run after from is set in onCreate, because the mode branch below reads it.
	 */
	private void initview() {
		// 头布局
		top = findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		// 页标题
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		// 左上角退出页按钮
		left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		// 右上角删除按钮
		right_delete_btn = (RelativeLayout) findViewById(com.mx.mellevex.R.id.right_delete_btn);
		// 选择地址按钮
		choose_address_btn = (RelativeLayout) findViewById(R.string.pinterest);
		// 是否设为默认复选框
		default_address = (CheckBox) findViewById(R.string.dropbox);
		// 保存按钮
		save = (Button) findViewById(R.string.vkontakte);
		// 联系人姓名输入框
		name_editext = (EditText) findViewById(R.string.googleplus);
		// 手机号输入框
		mobile_editext = (EditText) findViewById(R.string.foursquare);
		// 选择的省份、市、县地址
		choose_address = (EditText) findViewById(R.string.flickr);
		// 详细地址输入框
		address_editext = (EditText) findViewById(R.string.tumblr);
		
		if(from==0){// 新增收货地址
			the_title.setText(getResources().getString(com.mx.weltatix.R.id.single_integral_image));
			save.setText(getResources().getString(com.mx.weltatix.R.id.single_old_price));
			right_delete_btn.setVisibility(View.GONE);
		}else if(from==1){// 编辑已有收货地址
			the_title.setText(getResources().getString(com.mx.weltatix.R.id.right_qrcode_btn));
			save.setText(getResources().getString(com.mx.weltatix.R.id.single_price));
			right_delete_btn.setVisibility(View.VISIBLE);
		}
		
		ServiceDialog.setSDCardBitmap(save, "gg_an_1.png", this);
		left_return_btn.setOnClickListener(this);
		right_delete_btn.setOnClickListener(this);
		choose_address_btn.setOnClickListener(this);
		save.setOnClickListener(this);
		// The listener only updates the flag; the setChecked(true) in onStart also fires it, so a
		// loaded default address sets the flag to true.
		default_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				default_address_box=isChecked;
			}
		});
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:// 退出页
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.pinterest:// 选择地址
			ServiceDialog.ButtonClickZoomInAnimation(choose_address_btn, 0.75f);
			
			break;
		case R.string.vkontakte:// 保存/更新数据
			ServiceDialog.ButtonClickZoomInAnimation(save, 0.9f);
			// Checks run in the order name, phone, address; for example, an empty name with a
			// 5-digit phone shows only the name message, because toast is then true.
			toast=false;
			String name=name_editext.getText().toString();
			String phone=mobile_editext.getText().toString();
			String address_editext_=address_editext.getText().toString();
			
			if(!toast&&name.length()==0){
				Toast.makeText(AddressEditActivity.this, getResources().getString(com.mx.weltatix.R.id.qrcode_btn_text), Toast.LENGTH_SHORT).show();
				toast=true;
			}
			if(!toast){
				if(phone.length()==0){
					Toast.makeText(AddressEditActivity.this, getResources().getString(com.mx.weltatix.R.id.qrcode_btn), Toast.LENGTH_SHORT).show();
					toast=true;
				}else if(phone.length()<11){
					Toast.makeText(AddressEditActivity.this, getResources().getString(com.mx.weltatix.R.id.event_pic), Toast.LENGTH_SHORT).show();
					toast=true;
				}
			}
			
			if(!toast&&address_editext_.length()==0){
				Toast.makeText(AddressEditActivity.this, getResources().getString(com.mx.weltatix.R.id.left_search_btn), Toast.LENGTH_SHORT).show();
				toast=true;
			}
			if(!toast){
				HashMap<String, String> param=new HashMap<>();
				param.put("uid", Constant.UID);
				param.put("token", Database.USER_MAP.get("token"));
				param.put("phone", phone);
				param.put("address", address_editext_);
				param.put("receiver", name);
				// In update mode the id names the address to change; add mode sends none.
				if(from==1){
					param.put("id", id);
				}
				if(default_address_box){
					param.put("isdefault", "1");
				}else{
					param.put("isdefault", "0");
				}
				param.put("versioncode", Constant.VERSIONCODE);
				HashMap<String, Object> request_param=new HashMap<>();
				if(from==0){
					request_param.put("request", "UAA");// 添加收货地址
				}else if(from==1){
					request_param.put("request", "UAU");// 更新收货地址
				}
				request_param.put("param", param);
				// Serialized as one JSON object, for example {"request":"UAA","param":{...}}, and
				// handed to the task together with a view group found in the layout.
				String request=JsonHelper.toJson(request_param);
				AddAddresstTask task=new AddAddresstTask("", AddressEditActivity.this, (ViewGroup) findViewById(R.string.linkedin), request);
				task.execute(new TaskCallback[] { new TaskCallback() {
					
					@Override
					public void onSucceed() {
						Toast.makeText(AddressEditActivity.this, AddressEditActivity.this.getResources().getString(com.mx.weltatix.R.id.search_edit_text), Toast.LENGTH_SHORT).show();
						// The page closes only on success; on failure the typed inputs stay so the
						// user can try again.
						finish();
					}
					
					@Override
					public void onFailed() {
						Toast.makeText(AddressEditActivity.this, AddressEditActivity.this.getResources().getString(com.mx.weltatix.R.id.event_layout), Toast.LENGTH_SHORT).show();
					}
				}});
			}
			
			break;
		case com.mx.mellevex.R.id.right_delete_btn:// 是否删除收货地址提示框
			ServiceDialog.ButtonClickZoomInAnimation(right_delete_btn, 0.75f);
			// Shows a two-button confirmation; only yes() sends the delete, and no() does nothing.
			CommonDialog.two(AddressEditActivity.this, getResources().getString(com.mx.weltatix.R.id.search_edit_btn),getResources().getString(com.mx.weltatix.R.id.my_progress_text), true, getResources().getString(com.mx.weltatix.R.id.the_line), getResources().getString(com.mx.weltatix.R.id.selected_view), new DialoListener() {
				
				@Override
				public void yes() {
					// 进入删除收货地址逻辑
					HashMap<String, String> param=new HashMap<>();
					// Uses the id taken from the intent; this button is visible only in edit mode.
					param.put("id", id);
					param.put("token", Database.USER_MAP.get("token"));
					param.put("uid", Constant.UID);
					param.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> request_param=new HashMap<>();
					request_param.put("request", "UAD");// 删除收货地址
					request_param.put("param", param);
					String request=JsonHelper.toJson(request_param);
					DeleteAddresstTask task=new DeleteAddresstTask("", AddressEditActivity.this, (ViewGroup) findViewById(R.string.linkedin), request);
					task.execute(new TaskCallback[] { new TaskCallback() {
						
						@Override
						public void onSucceed() {
							Toast.makeText(AddressEditActivity.this, AddressEditActivity.this.getResources().getString(com.mx.weltatix.R.id.home_search_edit), Toast.LENGTH_SHORT).show();
							finish();
						}
						
						@Override
						public void onFailed() {
							Toast.makeText(AddressEditActivity.this, AddressEditActivity.this.getResources().getString(com.mx.weltatix.R.id.the_pay_lay), Toast.LENGTH_SHORT).show();
						}
					}});
				}
				
				@Override
				public void no() {
				}
			});
			break;

		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.adress_edit_layout);
		// Defaults to 0, add mode, when the extra is absent.
		from=getIntent().getIntExtra("from", 0);
		id=getIntent().getStringExtra("id");
		default_address_box=false;
		toast=false;
		initview();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the page reloads the server data into the inputs
		// and replaces any unsaved typing.
		if(from==1){// 对页面数据进行初始化
				HashMap<String, String> param=new HashMap<>();
				param.put("id", id);
				param.put("token", Database.USER_MAP.get("token"));
				param.put("uid", Constant.UID);
				param.put("versioncode", Constant.VERSIONCODE);
				HashMap<String, Object> request_param=new HashMap<>();
				request_param.put("request", "UAI");// 查询收货地址
				request_param.put("param", param);
				String request=JsonHelper.toJson(request_param);
				final GetAddresstMessageTask task=new GetAddresstMessageTask("", AddressEditActivity.this, (ViewGroup) findViewById(R.string.linkedin), request);
				task.execute(new TaskCallback[] { new TaskCallback() {
					
					@Override
					public void onSucceed() {
							// The inputs are filled only when the task produced a map; if it is
							// null they keep their current text.
							if(task.ADDRESS_MAP!=null){
								name_editext.setText((String)task.ADDRESS_MAP.get("receiver"));
								mobile_editext.setText((String)task.ADDRESS_MAP.get("phone"));
								address_editext.setText((String)task.ADDRESS_MAP.get("address"));
								// Only "1" checks the box; for other values an existing check is
								// left as it is.
								if(task.ADDRESS_MAP.get("isdefault").equals("1")){
									default_address.setChecked(true);
								}
							}
					}
					
					@Override
					public void onFailed() {
						Toast.makeText(AddressEditActivity.this, AddressEditActivity.this.getResources().getString(com.mx.weltatix.R.id.single_integral_price), Toast.LENGTH_SHORT).show();
					}
				}});
		}
	}
	
	
	

}
