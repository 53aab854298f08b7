/*
 * Lists nearby stores in pages, with a search bar that slides in above the list and a toggle that
 * adds the device location to requests. onCreateView clears Database.AROUND_STORE_LIST and the
 * adapter, inflates the page, search header and loading footer, wires the views, and requests the
 * first page. Each request goes through getAroundStoreList, which records the search name and
 * sends coordinates only while location_type is on; its callbacks build or refresh the adapter
 * over the shared list. The start flag lets one request run at a time: each trigger checks and
 * sets it, and both callbacks clear it. has_goods and hasaround_search both gate end-of-list
 * paging.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.AroundStoreAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAroundStoreListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 附近店铺布局
 */
public class FragmentAroundStore extends Fragment implements View.OnClickListener{
	
	private Context context;
	private View view_around_store;//附近店铺布局
	private View search_title_bar;//搜索布局
	
	private EditText search_edit;//搜索商家名称或入驻人名称
	private TextView search_text;//提示布局
	private RelativeLayout my_title;//附近店铺牌locales_language_lay布局
	private TextView the_title;//标题
	private RelativeLayout search_title;//主页搜索布局
	private ImageView search_clean_word;//清空搜索条件
	private RelativeLayout search_return_btn;//返回键
	private RelativeLayout left_return_btn;//返回键
	private RelativeLayout left_single_location;//左边定位切换
	private RelativeLayout search_title_lay;//搜索名字或入住人或商品名称布局
	private TextView search_btn;//搜索按钮
	private TextView line_title;
	private ImageView single_location;
	private NewPullToRefreshView aroundStore_PullToRefreshView;//附近店铺下拉更新
	private ListView listView;//附近店铺列表
	private AroundStoreAdapter aroundStoreAdapter;//附近店铺适配类
	private InputMethodManager imm;//键盘

	/**
	 * True while the search bar is open, which blocks end-of-list paging; return, search and
	 * pull-down clear it.
	 */
	private boolean hasaround_search = false;
	/**
	 * Flipped by the location button; while true, every request adds "longi" and "lati" from
	 * Database.
	 */
	private boolean location_type = false;
	/**
	 * Height of search_title read at click time and used as the slide distance of the search
	 * animations.
	 */
	private float height_search;
	
	private View view_loading_more;//更多页的布局
	private LinearLayout loading_lay;//正在加载提示布局
	
	private TextView noGoods;//暂无商品提示
	
	private ProgressDialog around_dialog = null;//提示定位
	/**
	 * Closes around_dialog 2000 ms after it is shown; it is cancelled on pause, on view
	 * destruction, and when a new dialog replaces the old one.
	 */
	private Timer around_dialog_timer = null;//关闭定位提示
	/**
	 * True while a request runs. It is checked by every trigger and cleared only in the request
	 * callbacks.
	 */
	private boolean start = false;
	
	/**
	 * False after a non-1000 reply or a failure, which stops paging until a later success.
	 */
	private boolean has_goods = true;
	/**
	 * Set on every request, including the first page and refreshes with "", so paging repeats the
	 * term of the last request.
	 */
	private String around_search_name = "";//当前列表的搜索名称
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for onCreateView, which needs it for the input manager before any view exists.
		context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// With both cleared, a recreated view builds a new adapter on its first successful reply
		// instead of notifying the old one.
		Database.AROUND_STORE_LIST = null;
		aroundStoreAdapter = null;
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		view_around_store = inflater.inflate(R.layout.home_aroundstore_lay, null);
		search_title_bar = inflater.inflate(R.layout.search_title_bar, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		// Must run after imm and the three inflations, since it hides the keyboard and looks up
		// views inside them, and before the listeners below use the fields it assigns.
		InitAroundStorePager();
		start = true;
		// First page: empty length and name, a url from a string resource, the page as root view,
		// and isRefresh false.
		getAroundStoreList("", "", Constant.UID, getResources().getString(R.id.start_early_hour), "", (ViewGroup)view_around_store, false);
		aroundStore_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					hasaround_search = false;			
					// A pull-down also closes search paging and sends an empty name, so the list
					// returns to unfiltered stores.
					getAroundStoreList("", "", Constant.UID, "", "", null, true);
				}
			}
		});
		search_title.setOnClickListener(this);
		search_return_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		search_clean_word.setOnClickListener(this);
		left_single_location.setOnClickListener(this);
		return view_around_store;
	}
	@Override
	public void onClick(View v) {
		String search_wrod;//获取输入的关键字
		
		switch (v.getId()) {
			case com.mx.mellevex.R.id.search_title://搜索按钮点击，隐藏my_title布局 ，显示搜索布局
				height_search = search_title.getHeight();
				// Slides my_title and the list up by the search bar's height, and setFillAfter
				// keeps them there. When the slide ends, the search row is shown, the edit field
				// takes focus, and the keyboard is toggled on.
				TranslateAnimation animation_1 = new TranslateAnimation(0, 0, 0, -height_search);
				animation_1.setDuration(150);
				animation_1.setFillAfter(true);
				animation_1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						search_title_lay.setVisibility(View.VISIBLE);
						search_edit.setFocusable(true);
						search_edit.setFocusableInTouchMode(true);
						search_edit.requestFocus();
						search_edit.findFocus();
						imm.showSoftInputFromInputMethod(search_edit.getWindowToken(), 0);
						imm.toggleSoftInputFromWindow(search_edit.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				my_title.startAnimation(animation_1);
				aroundStore_PullToRefreshView.startAnimation(animation_1);
				// Set at once rather than at the animation's end, so paging is blocked as soon as
				// the search bar starts opening.
				hasaround_search = true;
				break;
			case R.string.cancel_the_scan://搜索栏的返回键点击，显示my_title布局 ，隐藏搜索布局
				ServiceDialog.ButtonClickZoomInAnimation(search_return_btn, 0.95f);
				height_search = search_title.getHeight();
				// The reverse slide runs from -height back to 0. The search row hides when it
				// starts; when it ends, focus is removed, the keyboard is hidden, and the
				// unfiltered first page is reloaded unless a request is running.
				TranslateAnimation animation_2 = new TranslateAnimation(0, 0, -height_search, 0);
				animation_2.setDuration(150);
				animation_2.setFillAfter(true);
				animation_2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						search_title_lay.setVisibility(View.GONE);		
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						search_edit.setFocusable(false);
						search_edit.setFocusableInTouchMode(false);
						imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
						if (!start) {//防止重复点击请求
							start = true;						
							getAroundStoreList("", "", Constant.UID, "", "", null, true);
						}
					}
				});
				my_title.startAnimation(animation_2);
				aroundStore_PullToRefreshView.startAnimation(animation_2);
				hasaround_search = false;
				
				break;
			case R.string.my_order://搜索栏的搜索键点击
				ServiceDialog.ButtonClickZoomInAnimation(search_btn, 0.9f);
				// The text is trimmed, so input of only spaces counts as empty and shows a toast
				// with no animation or request.
				search_wrod = search_edit.getText().toString().trim();
				if (search_wrod.length() == 0) {
					Toast.makeText(context, getResources().getString(R.id.home_shopping_cart_lay), Toast.LENGTH_SHORT).show();
				} else {
					height_search = search_title.getHeight();
					TranslateAnimation animation_3 = new TranslateAnimation(0, 0, -height_search,0);
					animation_3.setDuration(150);
					animation_3.setFillAfter(true);
					animation_3.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							search_title_lay.setVisibility(View.GONE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							search_edit.setFocusable(false);
							search_edit.setFocusableInTouchMode(false);
							imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
							if (!start) {//防止重复点击请求
								start = true;								
								// Searched first page: the term goes in "name", isRefresh is true
								// and the page is the root view; it starts only after the 150 ms
								// slide ends.
								getAroundStoreList("", search_wrod, Constant.UID, getResources().getString(R.id.start_early_hour), "", (ViewGroup)view_around_store, true);
							}
						}
					});
					my_title.startAnimation(animation_3);
					aroundStore_PullToRefreshView.startAnimation(animation_3);
					// Cleared right away, although the search request itself begins only when the
					// animation ends.
					hasaround_search = false;
				}				
				break;
				
			case com.mx.mellevex.R.id.left_single_location://左边单个布局定位点击
				ServiceDialog.ButtonClickZoomInAnimation(left_single_location, 0.85f);
				// Turning location on shows message "1" and turning it off shows "2". Whenever
				// ServiceDialog.setSDCardBitmap returns true, the bundled drawable of the same
				// name is set instead.
				if(!location_type) {//定位切换，点击为开状态，则提示状态，切换图标为开状态，设置定位状态为true
					aroundDialogMessage("1");
					location_type = true;
					if (ServiceDialog.setSDCardBitmap(single_location, "zbd_1_top.png", ImageView.ScaleType.FIT_CENTER, context)) {
						single_location.setImageResource(R.drawable.zbd_1_top);
					}
				} else {//定位切换，点击为关状态，则提示状态，切换图标为关状态，设置定位状态为false
					aroundDialogMessage("2");
					location_type = false;
					if (ServiceDialog.setSDCardBitmap(single_location, "zbd_2_top.png", ImageView.ScaleType.FIT_CENTER, context)) {
						single_location.setImageResource(R.drawable.zbd_2_top);
					}
				}
				// Reloads the first page so coordinates are added or dropped. If a request is
				// already running, the new state applies only from the next request.
				if (!start) {//防止重复点击请求
					start = true;						
					getAroundStoreList("", "", Constant.UID, "", "", null, true);
				}
				break;
			case R.string.become_invalid://清除键点击
				ServiceDialog.ButtonClickZoomInAnimation(search_clean_word, 0.95f);
				// Only empties the field; the list is not reloaded.
				search_edit.setText("");
				break;
		}
	}
	//初始化控件
	@SuppressLint("NewApi")
	private void InitAroundStorePager() {
		// Footer views are looked up in the loading layout, search views in the header bar, and
		// the rest in the page view.
		loading_lay = (LinearLayout)view_loading_more.findViewById(R.string.latest_announcement);
		noGoods = (TextView)view_loading_more.findViewById(R.string.select_recharge_amount);
		
		search_title = (RelativeLayout)search_title_bar.findViewById(com.mx.mellevex.R.id.search_title);
		search_text = (TextView)search_title_bar.findViewById(com.mx.mellevex.R.id.search_text);
		my_title = (RelativeLayout)view_around_store.findViewById(R.string.future_generations);
		search_title_lay = (RelativeLayout)view_around_store.findViewById(R.string.scan_qrcode_or_barcode);
		search_title_lay.setVisibility(View.GONE);
		search_btn = (TextView)view_around_store.findViewById(R.string.my_order);
		search_edit = (EditText)view_around_store.findViewById(R.string.dont_have_order);
		// The field starts unfocusable, so the keyboard appears only after the search bar has slid
		// open.
		search_edit.setFocusable(false);
		search_edit.setFocusableInTouchMode(false);
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
		search_clean_word = (ImageView)view_around_store.findViewById(R.string.become_invalid);
		search_return_btn = (RelativeLayout)view_around_store.findViewById(R.string.cancel_the_scan);
		left_return_btn = (RelativeLayout)view_around_store.findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.INVISIBLE);
		the_title= (TextView)view_around_store.findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.service_time));
		line_title = (TextView)view_around_store.findViewById(R.string.goods_loading_in);
		line_title.setVisibility(View.GONE);
		left_single_location = (RelativeLayout)view_around_store.findViewById(com.mx.mellevex.R.id.left_single_location);
		left_single_location.setVisibility(View.VISIBLE);
		single_location = (ImageView)view_around_store.findViewById(com.mx.mellevex.R.id.single_location);
		aroundStore_PullToRefreshView = (NewPullToRefreshView)view_around_store.findViewById(R.string.apk_installation);
		listView = (ListView)view_around_store.findViewById(R.string.click_link_install);
		
		view_around_store.setBackgroundColor(Database.colorvalue_background_main);
		search_btn.setTextColor(Database.colorvalue_default_maintone);
		// The initial icon is the "2" (off) image, which matches location_type starting false.
		ServiceDialog.setSDCardBitmap(single_location, "zbd_2_top.png", ImageView.ScaleType.FIT_CENTER, context);
		// The header and footer are both counted by getCount, so with 10 stores the count is 12
		// and the end is reached when the last visible position is 11.
		listView.addHeaderView(search_title_bar);
		listView.addFooterView(view_loading_more);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {//滑动到最后一个item
					if (Database.AROUND_STORE_LIST != null && has_goods) {//判断下一页是否有商品
						if (!start && !hasaround_search) {//正在加载下一页商品时，防止重复请求
							// The paging cursor is the last entry's "length" value. Paging stops
							// when that value is missing or empty, and the current search name is
							// sent again with "DOWN".
							if (Database.AROUND_STORE_LIST.size() != 0 && Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size() - 1).get("length") != null && !Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size() - 1).get("length").equals("")) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								getAroundStoreList(Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size() - 1).get("length").toString(), around_search_name, Constant.UID, null, "DOWN",  null, false);
							}
						}
					}
				}				
			}
		});
	}
	
	
	//定位定时提示
	private void aroundDialogMessage(String msgshow){
		// Only the latest dialog stays: any earlier dialog is dismissed and its timer cancelled.
		// Message "2" shows one string and any other value another.
		if(around_dialog !=null) {//若有显示提示，则取消提示
			around_dialog.dismiss();
			around_dialog = null;
		}		
		around_dialog = new ProgressDialog(context);//初始化加载等待提示
		if (msgshow.equals("2")) {
			around_dialog.setMessage(""+ getResources().getString(R.id.boda));//设置提示消息
		} else {
			around_dialog.setMessage(""+ getResources().getString(R.id.kefu_lay));//设置提示消息
		} 		
		around_dialog.show();//显示提示
		if (around_dialog_timer != null) {//若存在定时提示框，取消当前的则取消提示计时
			around_dialog_timer.cancel();
			around_dialog_timer = null;
		}
		around_dialog_timer = new Timer();
		// The timer thread dismisses the dialog stored in the field once 2000 ms have passed.
		around_dialog_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				around_dialog.dismiss();
			}
		}, 2000);
	}
	@Override
	public void onPause() {
		// Only the pending timer is cancelled here, so a dialog still showing stays open until
		// onDestroyView dismisses it.
		if (around_dialog_timer != null) {
			around_dialog_timer.cancel();
			around_dialog_timer = null;
		}
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		// The same cancel runs when the view is destroyed, and the location dialog is closed.
		if (around_dialog_timer != null) {
			around_dialog_timer.cancel();
			around_dialog_timer = null;
		}
		if (around_dialog != null) {
			around_dialog.dismiss();
			around_dialog = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Stores the position under the key "index" in the fragment's argument bundle.
	 */
	public static FragmentAroundStore newInstance(int position) {
		FragmentAroundStore aroundStore = new FragmentAroundStore();
		Bundle args = new Bundle();
		args.putInt("index", position);
		aroundStore.setArguments(args);
		return aroundStore;
	}
	
	//获取附近店铺列表
	public void getAroundStoreList(String length,String name,String uid,String url,String action,ViewGroup rootview,boolean isRefresh) {
		// Builds {"request":"AROUND","param":{uid,action,length,name,[longi,lati],versioncode}} as
		// JSON. An empty length gives the first page, and the last entry's length with "DOWN" the
		// next one.
		HashMap<String, String> param_map = new HashMap<String, String>();
		param_map.put("uid", uid);
		param_map.put("action", action);
		param_map.put("length", length);
		param_map.put("name", name);
		around_search_name = name;
		if (location_type) {
			param_map.put("longi", Database.LONGITUDE);
			param_map.put("lati", Database.LATITUDE);
		}
		param_map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> around_hashMap = new HashMap<String, Object>();
		around_hashMap.put("request", "AROUND");
		around_hashMap.put("param", param_map);
		GetAroundStoreListTask getAroundStoreListTask;
		String jsonstring = JsonHelper.toJson(around_hashMap);
		getAroundStoreListTask = new GetAroundStoreListTask(url,context, rootview,jsonstring,isRefresh);
		// A final alias lets the callbacks read the task's reply code.
		final GetAroundStoreListTask getAroundStoreListTask2 = getAroundStoreListTask;
		getAroundStoreListTask.execute(new TaskCallback(){

			@Override
			public void onSucceed() {
				aroundStore_PullToRefreshView.onHeaderRefreshComplete();//关闭下拉更新视图  aroundStore_PullToRefreshView
				// Code 1000 means data arrived. The adapter is created once over
				// Database.AROUND_STORE_LIST, and later replies only notify it of changes.
				if(getAroundStoreListTask2.code==1000){
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					if (aroundStoreAdapter == null) {
						aroundStoreAdapter = new AroundStoreAdapter(context, Database.AROUND_STORE_LIST);
						listView.setAdapter(aroundStoreAdapter);
					}else {
						aroundStoreAdapter.notifyDataSetChanged();
					}
					
				}else{
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// Cleared after the views are updated, so the next trigger can start a request.
				start = false;
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A failure shows a toast, stops paging and shows the no-goods text, as a non-1000
				// reply does.
				Toast.makeText(context, context.getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				aroundStore_PullToRefreshView.onHeaderRefreshComplete();//关闭下拉更新视图
				has_goods = false;
				start = false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
			}
			
		});
	}
}
