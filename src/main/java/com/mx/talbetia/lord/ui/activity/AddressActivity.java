/*
 * Lists the user's shipping addresses and opens AddressEditActivity to add one. onCreate builds
 * the views and reads the "from" and "id" extras. onStart then sends a UAL request with the token,
 * uid and version code each time the screen comes to the front, so the list reloads after
 * returning from the editor. A reply code of 1000 shows the addresses through a new
 * AddressAdapter, 1001 shows the empty-state layout, and a failure hands the task's list to
 * UnNetWork.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.AddressAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.addressTask.GetAddressListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

/**
 * 选择收货地址
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener
{
	private TextView the_title;
	private RelativeLayout left_return_btn, right_add_btn;
	private ListView adress_listview;
	private LinearLayout noaddress_lay;
	private Button add2;
	private View top;
	private AddressAdapter adapter;
	/**
	 * String extras from the launching intent; when from equals "0", id is also passed to the
	 * adapter.
	 */
	private String from,id;
	
	private void initview()
	{
		top = findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		right_add_btn = (RelativeLayout) findViewById(com.mx.mellevex.R.id.right_add_btn);
		right_add_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(com.mx.weltatix.R.id.list_PullToRefreshView));
		add2 = (Button) findViewById(R.string.mingdao);
		adress_listview = (ListView) findViewById(R.string.yixin);
		adress_listview.setVisibility(View.VISIBLE);
		noaddress_lay = (LinearLayout) findViewById(R.string.yixinmoments);
		left_return_btn.setOnClickListener(this);
		right_add_btn.setOnClickListener(this);
		add2.setOnClickListener(this);
	}

	public void getAddressList()
	{
		HashMap<String, Object> ParamMap = new HashMap<String, Object>();
		// Database.USER_MAP must already hold the logged-in user, since get is called on it
		// directly.
		ParamMap.put("token", Database.USER_MAP.get("token"));
		ParamMap.put("uid", Constant.UID);
		ParamMap.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "UAL");
		map.put("param", ParamMap);
		
		String json = JsonHelper.toJson(map);
		
		final GetAddressListTask addressListTask = new GetAddressListTask("", AddressActivity.this, (ViewGroup) findViewById(R.string.instagram),json);
		addressListTask.execute(new TaskCallback()
		{

			@Override
			public void onSucceed()
			{
				if(addressListTask.code == 1000)
				{
					noaddress_lay.setVisibility(View.GONE);
					adress_listview.setVisibility(View.VISIBLE);
					// Launched with from "0", the adapter also receives id; any other value, or no
					// extra, uses the two-argument constructor. A new adapter is built on each
					// successful load.
					if(from != null && from.equals("0")){
						adapter = new AddressAdapter(AddressActivity.this, addressListTask.ADDRESS_LIST,id);
						adress_listview.setAdapter(adapter);
					}else{
						adapter = new AddressAdapter(AddressActivity.this, addressListTask.ADDRESS_LIST);
						adress_listview.setAdapter(adapter);
					}
				}
				else if(addressListTask.code == 1001)
				{
					noaddress_lay.setVisibility(View.VISIBLE);
					adress_listview.setVisibility(View.GONE);
					if(addressListTask.ADDRESS_LIST != null){
						addressListTask.ADDRESS_LIST.removeAll(addressListTask.ADDRESS_LIST);
					}
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailed()
			{
				// On failure, null, the container id, the task's list (null unless the task set
				// it) and 1 are passed to UnNetWork.setNetWorkParameter.
				new UnNetWork().setNetWorkParameter(null, R.string.instagram, addressListTask.ADDRESS_LIST, 1);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		// Both add buttons open the editor in the same way, with the int extra "from" set to 0,
		// and differ only in the press-animation scale.
		case R.string.mingdao:
			ServiceDialog.ButtonClickZoomInAnimation(add2,0.9f);
			Intent intent3 = new Intent(AddressActivity.this,AddressEditActivity.class);
			intent3.putExtra("from", 0);
			startActivity(intent3);
			break;
		case com.mx.mellevex.R.id.right_add_btn:
			ServiceDialog.ButtonClickZoomInAnimation(right_add_btn,0.75f);
			Intent intent = new Intent(AddressActivity.this,AddressEditActivity.class);
			intent.putExtra("from", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.adress_layout);
		initview();
		// The extras are read in onCreate, before onStart starts the load, so the adapter choice
		// in onSucceed sees them.
		from = getIntent().getStringExtra("from");
		id = getIntent().getStringExtra("id");
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Loading here rather than in onCreate refreshes the list each time the activity becomes
		// visible again, such as after an address is added.
		getAddressList();
	}
}
