/*
 * Shows the user's collection list, loaded once when the screen is created. onCreate binds the
 * views and then sends a "UFL" request holding the user id, token and version code. The success
 * callback binds a CollectionAdapter over the task's COLLECTION_LIST on code 1000, or shows the
 * empty-collection button on code 1001. On failure, the layout id and that list go to UnNetWork
 * and a toast is shown. The back button is the only click this screen handles.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.CollectionAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.GetCollectionListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener{

	/** 返回按钮 */
	private RelativeLayout left_return_btn;
	/** 界面标题 */
	private TextView the_title;
	/** 底部标题 */
	private TextView title_name;
	
	private ListView collection_listview;
	/**
	 * Set only by the first code-1000 response; while it is non-null, later responses leave the
	 * list view's adapter as it is.
	 */
	private CollectionAdapter adapter;
	
	/** 没有收藏 */
	private Button no_book_goods;
	private View colleciton_layout;
	private View top;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(com.mx.weltatix.R.layout.my_collection_layout);
		
		// Must run before getCollection, because the task callbacks write to collection_listview
		// and no_book_goods, which are bound here.
		initview();
		
		getCollection();
		
	}
	@Override
	protected void onStart()
	{
		
		// Only delegates to the superclass, so the collection list is not reloaded when the user
		// comes back to this screen.
		super.onStart();
	}
	
	
	/**
	 * 获取收藏列表
	 */
	public void getCollection(){
		
		// Inner parameter map; the envelope below wraps it with the request name before it is
		// turned into JSON.
		HashMap<String ,Object> hashmap = new HashMap<String, Object>();
		hashmap.put("uid", Constant.UID);
		hashmap.put("token", Database.USER_MAP.get("token"));
		hashmap.put("versioncode", Constant.VERSIONCODE);
		
		
		HashMap<String ,Object> hashmaps = new HashMap<String, Object>();
		hashmaps.put("request", "UFL");
		hashmaps.put("param", hashmap);
		
		String json = JsonHelper.toJson(hashmaps);
		// The task is final so the anonymous callback can read its code and COLLECTION_LIST once
		// the request completes.
		final GetCollectionListTask collectionListTask = new GetCollectionListTask("", MyCollectionActivity.this, (ViewGroup)findViewById(com.mx.mellevex.R.id.colleciton_layout), json);
		collectionListTask.execute(new TaskCallback[] { new TaskCallback() {
			
			@Override
			public void onSucceed() {
				// Only 1000 and 1001 change the screen; any other code leaves the list and the
				// empty button as they are.
				if(collectionListTask.code ==1000)
				{
					if (adapter == null)
					{
						adapter = new CollectionAdapter(MyCollectionActivity.this, collectionListTask.COLLECTION_LIST);
						collection_listview.setAdapter(adapter);
					}
					
				}else if (collectionListTask.code==1001)
				{
					no_book_goods.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailed() {
				// The last argument, 1, is passed through unchanged to UnNetWork together with the
				// collection layout id.
				new UnNetWork().setNetWorkParameter(null, com.mx.mellevex.R.id.colleciton_layout, collectionListTask.COLLECTION_LIST, 1);
				Toast.makeText(MyCollectionActivity.this, getResources().getString(com.mx.weltatix.R.id.event_layout), Toast.LENGTH_SHORT).show();
			}
		} });
	}
	
	
	private void initview() {
		top = (View) findViewById(R.string.pinterest_client_inavailable);
		// The top bar takes its colour from a static value on HomeActivity, so it follows whatever
		// that field holds at this moment.
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		colleciton_layout = (View) findViewById(com.mx.mellevex.R.id.colleciton_layout);
		left_return_btn = (RelativeLayout)findViewById(R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		
		the_title = (TextView)findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		
		the_title.setText(getResources().getString(com.mx.weltatix.R.id.the_integral));
		
		title_name = (TextView)findViewById(com.mx.mellevex.R.id.title_name);
		// Only the top title is shown on this screen; the bottom title is hidden with GONE, so it
		// takes no space.
		title_name.setVisibility(View.GONE);
		
		left_return_btn.setOnClickListener(this);
		
		collection_listview = (ListView) findViewById(com.mx.mellevex.R.id.colleciton_listview);
		
		no_book_goods = (Button) findViewById(com.mx.mellevex.R.id.no_book_goods);
		colleciton_layout.setBackgroundColor(Database.colorvalue_background_main);
	}
	@Override
	public void onClick(View v) {
		// Only the back button id is matched; any other click falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:
			// Plays the shrink animation on the back button and then closes the screen.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;

		default:
			break;
		}
	}
	
	
	

}
