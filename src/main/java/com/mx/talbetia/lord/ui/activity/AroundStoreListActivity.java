/*
 * Shows one store's goods in a paged list under a header with the store's brand image, name,
 * address and phone. onCreate clears the shared Database.AROUND_STORE_GOODS_LIST, reads uid and
 * app_name from the intent, builds the views and makes the first request. getGoodsList sends a
 * "GOODL" JSON request through AroundStoreListTask, and its callback fills the header, switches
 * between the title bar and the header, and creates or refreshes the adapter on that shared list.
 * aroundStart is set before each request and cleared in both callbacks, so requests never overlap;
 * has_goods stops further paging after a failed or non-1000 reply.
 */
package com.mx.talbetia.lord.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.AroundStoreListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class AroundStoreListActivity extends BaseActivity implements
		View.OnClickListener {

	/**********************************************************************************UI*/
	private View layout;//背景布局
	private View top;//标题栏
	private RelativeLayout return_btn;//返回按钮
	private RelativeLayout left_return_btn;//左返回按钮
	private TextView title_name;//标题
	private ImageView header_imag;//头部图
	private ImageView around_store_telephone;//电话
	private TextView shop_name;//商店名
	private TextView around_store_address;//地址
	private View view_loading_more;//加载更多布局
	private LinearLayout loading_lay;//底部加载布局
	private ListView around_store_ListView;//附近门店列表
	private DoubleGoodsAdapter adapter;//门店商品列表adapter
	private TextView noGoods;//无商品
	private View headlan_view;//头部图
	private LinearLayout headlan_lay;//头部图布局
	/**********************************************************************************其他参数*/
	private String uid;//序列号
	private String app_name;//名称
	/**
	 * True while a request is in flight; set by onCreate and the scroll listener, cleared by both
	 * task callbacks.
	 */
	private boolean aroundStart = false;//加载开始标记
	private int screenWidth;//屏幕宽度
	/**
	 * Set false when a reply has a code other than 1000 or the task fails, which blocks the scroll
	 * listener until a later success sets it true again.
	 */
	private boolean has_goods = true;//有无商品
	/**
	 * Filled from the task on each successful reply and read by onClick for address and phone; it
	 * stays null until then, so those clicks do nothing before the first success.
	 */
	private LinkedHashTreeMap<String,String> headLIST = null;//附近门店头部数据

	/**********************************************************************************初始化控件*/
	private void initview() {
		layout = findViewById(R.string.select_one_plat_at_least);//背景布局
		top = findViewById(R.string.list_friends);//标题栏
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		return_btn = (RelativeLayout) findViewById(R.string.pull_to_refresh);//返回按钮
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);//左返回按钮
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);//标题
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(app_name);

        LayoutInflater inflater = getLayoutInflater();
        view_loading_more = inflater.inflate(R.layout.loading_lay, null);//加载布局
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.latest_announcement);//加载布局
		noGoods = (TextView) view_loading_more.findViewById(R.string.select_recharge_amount);//无商品
		
		headlan_view = inflater.inflate(R.layout.around_storelist_headlan_lay,null);
		headlan_lay = (LinearLayout) headlan_view.findViewById(R.string.refreshing);//头部图布局
		header_imag = (ImageView) headlan_view.findViewById(R.string.shake2share);//头部图
		around_store_telephone = (ImageView) headlan_view.findViewById(R.string.action_settings);//电话
		shop_name = (TextView) headlan_view.findViewById(R.string.select_a_friend);//商店名
		around_store_address = (TextView) headlan_view.findViewById(R.string.app_name);//地址
		
		ViewGroup.LayoutParams linearParams = header_imag.getLayoutParams(); //取头部图当前的布局参数
		// Multiplication happens before the integer division, e.g. a width of 1080 gives 1080*9 =
		// 9720, and 9720/16 = 607 pixels.
		linearParams.height = screenWidth * 9/16;// 高度设为屏幕宽度的 9/16
		header_imag.setLayoutParams(linearParams); //应用布局参数到头部图
	
		layout.setBackgroundColor(Database.colorvalue_background_main);
		ServiceDialog.setSDCardBitmap(around_store_telephone,"gg_dh.png",ImageView.ScaleType.FIT_CENTER,this);
		
		around_store_ListView = (ListView) findViewById(R.string.share_failed);//附近门店列表
		// Header and footer are added before any adapter is set, as ListView on older platform
		// versions requires; both count in getCount, so the footer is the last position checked by
		// the scroll listener.
		around_store_ListView.addHeaderView(headlan_view);
		around_store_ListView.addFooterView(view_loading_more);//加载更多显示的View，也就是ListView的Footer
		around_store_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//AbsListView.OnScrollListener.SCROLL_STATE_IDLE：空闲状态。
				//AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL：滚动状态。
				//AbsListView.OnScrollListener.SCROLL_STATE_FLING：滑行状态。
			  // (view.getLastVisiblePosition() == (view.getCount() - 1))是否滑动到最后一个Item的
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)
						&& Database.AROUND_STORE_GOODS_LIST != null && has_goods && !aroundStart) {
					aroundStart = true;
					loading_lay.setVisibility(View.VISIBLE);
					// The id of the last loaded item is the paging cursor, sent with action
					// "DOWN"; if the list is empty or that id is null or empty, no request is made
					// and the flag and spinner are reset so a later scroll can try again.
					if(Database.AROUND_STORE_GOODS_LIST.size()!=0&&Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size()-1).get("id")!=null&&!Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size()-1).get("id").equals("")){
						getGoodsList(Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size()-1).get("id"),"DOWN",null,null,false);
					}else{
						aroundStart = false;
						loading_lay.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		return_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		around_store_address.setOnClickListener(this);
		around_store_telephone.setOnClickListener(this);
	}

	/**********************************************************************************读取图片*/
	private void setPicture(String picture,final ImageView image,final ImageView.ScaleType scaletype){
		MyApplication.getInstance().imageLoader.displayImage(picture, image, MyApplication.getInstance().options,new ImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String arg0, View view) {
				ImageView ii = (ImageView) view;
				if (ii != null) {
					ii.setScaleType(scaletype);
				}
			}
			@Override
			public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
				ImageView ii = (ImageView) view;
				if (ii != null) {
					ii.setScaleType(scaletype);
				}
			}
			@Override
			public void onLoadingFailed(String arg0, View view, FailReason arg2) {
				ImageView ii = (ImageView) view;
				if (ii != null) {
					ii.setScaleType(scaletype);
				}
			}
			@Override
			public void onLoadingStarted(String arg0, View view) {
				ImageView ii = (ImageView) view;
				if (ii != null) {
					ii.setScaleType(scaletype);
				}
			}	
		});
	}
	
	/**********************************************************************************获取商品列表*/
	public void getGoodsList(String gid,String refresh,String MSG,ViewGroup view,boolean floats) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", gid);
		params.put("action", refresh);
		params.put("versioncode", Constant.VERSIONCODE);
		
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("request", "GOODL");
		query.put("param", params);
        final String data = JsonHelper.toJson(query);
        //执行任务==========================================================================
        final AroundStoreListTask aroundStoreListTask = new AroundStoreListTask(MSG,this,view,data,floats);
        //下面这段代码就是在执行完后要更新的UI代码，可以进行扩展
        aroundStoreListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
            	// Only code 1000 counts as success; any other code ends paging and shows the
            	// no-goods text.
            	if(aroundStoreListTask.code == 1000) {
            		headLIST = aroundStoreListTask.AROUND_STORE_HEAD_LIST;
					// With header data, the plain title bar is hidden and the header with its own
					// return button is shown; without it, the title bar returns and the header is
					// hidden.
					if (headLIST != null && !headLIST.equals("")) {
						top.setVisibility(View.GONE);
						return_btn.setVisibility(View.VISIBLE);
						headlan_lay.setVisibility(View.VISIBLE);
						// Each header field is set only when its value is non-null and non-empty;
						// otherwise the earlier image or text stays.
						if(headLIST.get("brand")!=null&&!headLIST.get("brand").equals("")){
							setPicture(headLIST.get("brand"),header_imag,ImageView.ScaleType.CENTER_CROP);
						}
						if(headLIST.get("app_name")!=null&&!headLIST.get("app_name").equals("")){
							shop_name.setText(headLIST.get("app_name"));
						}
						if(headLIST.get("address")!=null&&!headLIST.get("address").equals("")){
							around_store_address.setText(headLIST.get("address"));
						}
					}else{
						top.setVisibility(View.VISIBLE);
						return_btn.setVisibility(View.GONE);
						headlan_lay.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter is built once, on the first success, over the shared list; later
					// successes only notify it, and it keeps the list object it was created with.
					if(adapter == null){
						adapter = new DoubleGoodsAdapter(AroundStoreListActivity.this,Database.AROUND_STORE_GOODS_LIST);
						around_store_ListView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();// 通知绑定数据的adapter更新类容
					}
            	}else{
            		has_goods = false;
            		noGoods.setVisibility(View.VISIBLE);
            	}
            	// Cleared on both the success and the error branch so the next scroll to the end
            	// can send another request.
            	aroundStart = false;
				loading_lay.setVisibility(View.GONE);
            }
			@Override
			public void onFailed() {
				// A failed task also ends paging, but the flag is still cleared and the spinner
				// hidden.
				has_goods = false;
				aroundStart = false;
				loading_lay.setVisibility(View.GONE);
			}
        });
	}
	
	/**********************************************************************************按钮设置*/
	@Override
	public void onClick(View v) {
		// Every handled button plays the 0.75 zoom animation first; both return buttons finish the
		// activity, while address and phone open the map or dialler only when headLIST holds a
		// non-empty value.
		switch (v.getId()) {
		case R.string.pull_to_refresh://返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(return_btn, 0.75f);			
			AroundStoreListActivity.this.finish();
			return;
		case cn.sharesdk.R.string.baidutieba_client_inavailable://左返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);				
			AroundStoreListActivity.this.finish();
			return;
		case R.string.app_name:
			ServiceDialog.ButtonClickZoomInAnimation(around_store_address, 0.75f);				
			if(headLIST != null && !headLIST.equals("")){
				if(headLIST.get("address")!=null&&!headLIST.get("address").equals("")){
					ServiceDialog.CallMap(this,headLIST.get("address"));
				}
			}
			return;
		case R.string.action_settings:
			ServiceDialog.ButtonClickZoomInAnimation(around_store_telephone, 0.75f);				
			if(headLIST != null && !headLIST.equals("")){
				if(headLIST.get("phone")!=null&&!headLIST.get("phone").equals("")){
					ServiceDialog.CallPhone(this,headLIST.get("phone"));
				}
			}
			return;
		}
	}

	/**********************************************************************************生命周期*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_store_listview);
		// Since the list is set to null here and aroundStart starts false, the first load below
		// always runs for each new activity.
		Database.AROUND_STORE_GOODS_LIST = null;
		// Read before initview, which uses it for the header height.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		uid = getIntent().getStringExtra("uid");// 商店序列号
		app_name = getIntent().getStringExtra("app_name");// 商店名称
		// Must come after app_name and screenWidth are set, since initview uses both.
		initview();
		if(Database.AROUND_STORE_GOODS_LIST == null && !aroundStart){
			aroundStart = true;
			// The first request sends an empty id and action, and passes a loading message and the
			// background layout to the task.
			getGoodsList("","",getResources().getString(R.id.start_early_hour),(ViewGroup) layout,false);
		}
	}
	
    @Override
    protected void onStart() {
        super.onStart();
    }

}
