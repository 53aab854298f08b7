/*
 * Shows a paged list of promotions and keeps one request to the server running at a time. onCreate
 * clears the shared Database.EVENT_LIST and asks for the first page with an empty id. Scrolling to
 * the footer asks for the next page, keyed by the last entry's "id" with action "DOWN", and
 * pulling down the header asks for the first page again. The eventStart flag is set before each
 * request and cleared in both callbacks. hasevent_goods records whether the last reply carried
 * code 1000, and paging stops while it is false.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.EventAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;

/**
 * 促销列表
 */
public class EventListActivity extends BaseActivity implements View.OnClickListener{
	
	private View home_event_lay;//促销页布局
	
	//-------------------加载更多布局
	private View view_event_loading_more;//更多页的布局
	private LinearLayout event_loading_lay;//正在加载提示布局
	private TextView event_noGoods;//暂无促销提示
	
	private NewPullToRefreshView home_event_refresh_view;//促销下拉刷新
	private ListView event_listView;//促销列表
	private EventAdapter eventAdapter;//促销列表商品适配类
	
	private TextView the_title;//标题
	private RelativeLayout left_return_btn;//退回键
	/**
	 * True while a request is in flight, so scroll and pull-down triggers are ignored until a
	 * callback clears it.
	 */
	private boolean eventStart = false;
	/**
	 * Set false after a reply with any code other than 1000, or after a failure, which blocks
	 * end-of-list paging until a later success.
	 */
	private boolean hasevent_goods = true;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the return button is handled, and initview registers this listener on it alone.
			case cn.sharesdk.R.string.baidutieba_client_inavailable://返回键
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				EventListActivity.this.finish();
				break;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_event);
		// Clears the shared list, so the scroll listener's null check blocks paging from leftover
		// entries before the first reply arrives.
		Database.EVENT_LIST = null;
		initview();
		// Set before the first request, so a pull-down or end scroll during it starts nothing.
		eventStart = true;
		// First page: empty id and action, a null url, the activity layout as root view, and
		// isRefresh false.
		getEventList("", Constant.UID, null, "", (ViewGroup) home_event_lay, false);
	}
	
	//初始化控件
	private void initview() {
		home_event_lay = (View)findViewById(R.string.enter_goods);
		left_return_btn = (RelativeLayout)findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title= (TextView)findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(R.id.dialog_editText));
		left_return_btn.setOnClickListener(this);
		
		// The footer is inflated with no parent and added to the list below. Its loading row shows
		// during page loads, and its no-goods text shows when a reply has no more data.
		view_event_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		event_loading_lay = (LinearLayout)view_event_loading_more.findViewById(R.string.latest_announcement);
		event_noGoods = (TextView)view_event_loading_more.findViewById(R.string.select_recharge_amount);
		event_noGoods.setText(getResources().getString(R.id.sure));
		
		home_event_lay.setBackgroundColor(Database.colorvalue_background_main);
		home_event_refresh_view = (NewPullToRefreshView)findViewById(R.string.place_order_time);
		event_listView = (ListView)findViewById(R.string.the_order_details);
		event_listView.addFooterView(view_event_loading_more);
		event_listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so with 10 promotions the count is 11 and the end
				// is reached when the last visible position is 10.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {//滑动到最后一个item
					if (Database.EVENT_LIST != null && hasevent_goods) {//判断下一页是否有商品
						if (!eventStart) {//正在加载下一页商品时，防止重复请求
							// A next page is requested only when the list is non-empty and its
							// last entry has a non-empty "id", which is sent as the paging cursor.
							if (Database.EVENT_LIST.size() != 0 && Database.EVENT_LIST.get(Database.EVENT_LIST.size() - 1).get("id") != null && !Database.EVENT_LIST.get(Database.EVENT_LIST.size() - 1).get("id").equals("")) {
								eventStart = true;
								event_loading_lay.setVisibility(View.VISIBLE);
								getEventList(Database.EVENT_LIST.get(Database.EVENT_LIST.size() - 1).get("id").toString(), Constant.UID, null, "DOWN", null, false);
							}
						}
					}
				}
				
			}
		});
		home_event_refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!eventStart) {
					eventStart = true;
					// A refresh passes "" as url rather than null, no root view, and isRefresh
					// true.
					getEventList("", Constant.UID, "", "", null, true);
				}
			}
		});
	}
	
	//获取促销列表
	public void getEventList(String id,String uid,String url,String action,ViewGroup rootview,boolean isRefresh) {
		// Builds {"request":"ACTIVITY","param":{id,uid,action,versioncode}} as JSON; an empty id
		// selects the first page, and the last id with "DOWN" the next one.
		HashMap<String, String> param_map = new HashMap<String, String>();
		param_map.put("id", id);
		param_map.put("uid", uid);
		param_map.put("action", action);
		param_map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> productlist_map = new HashMap<String, Object>();
		productlist_map.put("request", "ACTIVITY");
		productlist_map.put("param", param_map);
		String json = JsonHelper.toJson(productlist_map);
		final GetEventListTask getEventListTask = new GetEventListTask(url,this, rootview,json,isRefresh);
		getEventListTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				home_event_refresh_view.onHeaderRefreshComplete();//关闭下拉更新视图
				// Code 1000 means data arrived. The adapter is created once over
				// Database.EVENT_LIST, and later replies only notify it of changes.
				if(getEventListTask.code==1000){
					hasevent_goods = true;
					event_noGoods.setVisibility(View.GONE);
					if (eventAdapter == null) {
						eventAdapter = new EventAdapter(EventListActivity.this, Database.EVENT_LIST);
						event_listView.setAdapter(eventAdapter);
					}else {
						eventAdapter.notifyDataSetChanged();
					}
					
				}else{
					hasevent_goods = false;
					event_noGoods.setVisibility(View.VISIBLE);
				}
				// Cleared in both callbacks after the views are updated, so the next trigger can
				// start a request.
				eventStart = false;
				event_loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed() {
				home_event_refresh_view.onHeaderRefreshComplete();//关闭下拉更新视图
				Toast.makeText(EventListActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				// Unlike a non-1000 reply, a failure stops paging without showing the no-goods
				// text.
				hasevent_goods = false;
				eventStart = false;
				event_loading_lay.setVisibility(View.GONE);
			}
		});
	}
	protected void onStart() {
		super.onStart();
	}
}
