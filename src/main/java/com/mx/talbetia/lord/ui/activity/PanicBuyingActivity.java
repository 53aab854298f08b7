/*
 * Shows a paged list of panic-buying goods held in the shared static list Database.PB_GOODS_LIST,
 * which GetPBGoodsListTask requests and PanicBuyingAdapter displays. onStart clears the list and
 * reloads it, a pull-down reloads the first page, and stopping the scroll on the footer row loads
 * the next page using the last item's bid with action "DOWN". The start flag lets only one list
 * request run at a time, and has_goods stops further paging once a load fails or returns a code
 * other than 1000. When a user token is present, a HINT request can also open a full-screen popup
 * with a falling-flake animation.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.PanicBuyingAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;

public class PanicBuyingActivity extends BaseActivity implements OnClickListener{

	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private PanicBuyingAdapter PBAdapter;
	private View view_loading_more,view_panicbuying;
	private LinearLayout loading_lay;
	private TextView noGoods,the_title,title_name;
	/**
	 * start is true while a list request is running; has_goods becomes false after a failed load
	 * or a code other than 1000, and then blocks scroll paging until onStart or a successful load
	 * sets it true again.
	 */
	private boolean start = false,has_goods = true;
	private RelativeLayout no_data;
	private RelativeLayout left_return_btn;
	/**
	 * Defaults to "5" and can be replaced by the "type" intent extra; it picks the title and is
	 * sent as the "type" request parameter.
	 */
	private String type = "5";
	private FlakeView flakeView;
	private PopupWindow pop;
	/**初始化**/
	private void InitVipGoodsPager() {
		view_loading_more = getLayoutInflater().inflate( R.layout.loading_lay, null );
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);
		view_panicbuying = findViewById(R.id.view_panicbuying);
		left_return_btn= (RelativeLayout)findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		title_name = (TextView) findViewById(R.id.title_name);
		left_return_btn.setVisibility(View.VISIBLE);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		// Only "5" and "10" set a title; any other type keeps whatever text the layout gives
		// the_title.
		if(type.equals("5")){ 
			the_title.setText(getResources().getString((R.string.home_buy_info)));
		}else if (type.equals("10")) {
			the_title.setText(getResources().getString(R.string.home_indiana_info));
		}
		left_return_btn.setOnClickListener(this);
		no_data = (RelativeLayout)findViewById(R.id.no_data);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.list_PullToRefreshView);
		listview = (ListView) findViewById( R.id.listview );
		// The footer is added here, before onSucceed first calls setAdapter, which older ListView
		// versions require for footers.
		listview.addFooterView( view_loading_more );
		listview.setOnScrollListener( new OnScrollListener() {// 滚动状态发生改变的时候调用

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {// 滚动状态
					 // getCount includes the footer, so with 10 goods the count is 11 and paging
					 // fires only when position 10, the footer, is visible after scrolling stops.
					 if(scrollState==SCROLL_STATE_IDLE && listview.getLastVisiblePosition() == listview.getCount() - 1){
						 if(Database.PB_GOODS_LIST != null && Database.PB_GOODS_LIST.size() != 0){
							 // The last item's bid is the cursor for the next page, so paging is
							 // skipped when that bid is null or empty.
							 if(has_goods && !start && (Database.PB_GOODS_LIST.size() != 0) && Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid") != null && !Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").equals("")){
								 start = true;
									loading_lay.setVisibility(View.VISIBLE);
									getGoodsList(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").toString(), Constant.UID, "DOWN", null, null, false);
							 }
						 }
					 }
				}

					@Override
					public void onScroll( AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {// 正在滚动

					}
				} );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.home_panicbuying_lay);
		// Both are cleared so the first successful load builds a new adapter over the new list.
		Database.PB_GOODS_LIST = null;
		PBAdapter = null;
	    // A missing or empty extra leaves type at "5".
	    if(getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")){
		type = getIntent().getStringExtra("type");
		}
		InitVipGoodsPager();
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {

				// Ignored while a request is running; a refresh sends an empty bid and action with
				// isRefresh true.
				if (!start) {
					start = true;
					getGoodsList("", Constant.UID, "", "", null, true);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
				noGoods.setVisibility(View.GONE);
				// start is set before the request so a scroll or pull cannot send a second one;
				// the list and adapter are reset so the reload starts from the first page.
				start = true;
				has_goods = true;
				Database.PB_GOODS_LIST = null;
				PBAdapter = null;
				getGoodsList("", Constant.UID, "", getResources().getString((R.string.start_early_hour)), (ViewGroup) view_panicbuying, false);
				// Closes a popup left open from an earlier visit.
				if(flakeView!= null && pop != null){
					flakeView.pause();
					pop.dismiss();
				}
				// When the flag is already true, the hint is requested only if USER_MAP holds a
				// non-empty token; when it is false, it is just set to true, so the first onStart
				// skips the hint and later ones may request it.
				if(PreferenceHelper.getMyPreference().getSetting().getBoolean("goto_indiana",false)){
					PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana",true).commit();
					if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
						getPayWayData(view_panicbuying);
					}
				}else{
					PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana",true).commit();
				}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**金币掉落效果弹窗*/
	@SuppressLint("NewApi")
	private PopupWindow showPopWindows(View view, boolean flag) {
		/*金币相关start*/
		flakeView = new FlakeView(this);
		View view1 = this.getLayoutInflater().inflate(R.layout.view_drop_gold_animation, null);
		final LinearLayout container = (LinearLayout)view1.findViewById(R.id.container);
		container.addView(flakeView);
		// Sets the activity window background to opaque black while the popup shows its half_color
		// background over it.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		/**金豆相关end*/
		pop = new PopupWindow(view1, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
		view1.findViewById(R.id.btn_ikow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				if(container != null){
					container.removeAllViews();
				}
				pop.dismiss();
				Intent intent = new Intent( PanicBuyingActivity.this,IndianaRecordsListActivity.class );
				startActivity(intent);
			}
		});
		
		view1.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(container != null){
					container.removeAllViews();
				}
				pop.dismiss();
			}
		});
		return pop;
	}
	
	/**
	 * 抢购获取分类商品列表
	 */
	@SuppressWarnings("unchecked")
	public void getGoodsList(String bid, String uid, final String action,
			String process_name, ViewGroup parent, boolean isRefresh) {

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("bid", bid);
		param.put("uid", uid);
		param.put("action", action);
		param.put("status", "1");
		param.put("type", type);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ONELIST");
		hashMap.put("param", param);
		String data = JsonHelper.toJson(hashMap);
		final GetPBGoodsListTask getListTask = new GetPBGoodsListTask(process_name,this, parent, data, isRefresh,HttpURL.HTTP_LOGIN17);
		getListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The refresh header is completed and start cleared first, whatever the result, so
				// the next scroll or pull can send a request.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (getListTask.code == 1000) {

					// A code of 1000 with an empty list shows the no_data panel in place of the
					// list.
					if (Database.PB_GOODS_LIST.size()==0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter is built once over the static list and later only notified, so
					// paged results must land in that same list object.
					if (PBAdapter == null) {
						PBAdapter = new PanicBuyingAdapter(PanicBuyingActivity.this, Database.PB_GOODS_LIST);
						listview.setAdapter(PBAdapter);
					} else {
						PBAdapter.notifyDataSetChanged();
					}
				} else {
					// For a "DOWN" page load the existing list stays visible and only the footer
					// text appears; for a first load or refresh the no_data panel replaces the
					// list.
					if(action.equals("DOWN")){
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// The footer spinner is hidden on both success paths.
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				Toast.makeText( PanicBuyingActivity.this, getResources().getString(R.string.no_interner), Toast.LENGTH_SHORT ).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Same visibility choice as a non-1000 reply, plus a no-network toast.
				if(action.equals("DOWN")){
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility( View.GONE );
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
		});
	}
	
	/**
	 *  获取中奖提示
	 */
	public void getPayWayData(final View view){
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token",  Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> HintMap = new HashMap<String, Object>();
		HintMap.put("request", "HINT");
		HintMap.put("param", param);
		String data = JsonHelper.toJson(HintMap);
		final PayWayTask payWayTask = new PayWayTask("",this, null, data, HttpURL.HTTP_LOGIN17);
		payWayTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					showPopWindows(view, true);
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Plays the button's zoom animation, then closes the activity.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Pauses the animation and closes the popup before the activity pauses, so the popup does
		// not stay open after leaving.
		if(flakeView!= null && pop != null){
			flakeView.pause();
			pop.dismiss();
		}
		super.onPause();
	}
}
