/*
 * Shows a paged list of events with pull-down refresh and load-more on scroll. onCreateView clears
 * the static Database.EVENT_LIST and the adapter, binds the views through InitEventViewPager, then
 * starts the first load. Every load goes through getEventList, which sends an ACTIVITY request
 * through a task and updates the list, footer and UnNetWork state in its callbacks. eventStart is
 * set before each request and cleared in both callbacks, so one request runs at a time, and later
 * batches are keyed by the id of the list's last row.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.weltatix.R;

import java.util.HashMap;

public class FragmentEvent extends Fragment {

	private Context context;
	private ListView event_listView;
	private EventAdapter eventAdapter;
	private View view_event,view_event_loading_more;
	private NewPullToRefreshView home_event_refresh_view;
	private LinearLayout event_loading_lay;
	private TextView  event_noGoods;
	private UnNetWork netWork;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	
	private boolean eventStart=false;
	private boolean hasevent_goods=true;
	
	public static FragmentEvent newInstance(int index) {  
	     FragmentEvent f = new FragmentEvent();
	          
	     Bundle args = new Bundle();  
	     args.putInt("index", index);  
	     f.setArguments(args);  
	     return f; 
	}
	
	/**
	 * Needs view_event and view_event_loading_more already inflated. It sets up the title bar,
	 * footer and scroll listener; the pull-down listener is attached by onCreateView.
	 */
	private void InitEventViewPager(){
		event_loading_lay=(LinearLayout) view_event_loading_more.findViewById(R.string.latest_announcement);
		event_noGoods=(TextView) view_event_loading_more.findViewById(R.string.select_recharge_amount);
		event_noGoods.setText(getResources().getString(R.id.sure));
		left_return_btn=(RelativeLayout) view_event.findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.GONE);
		the_title=(TextView) view_event.findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name=(TextView) view_event.findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.dialog_editText));
		
		home_event_refresh_view=(NewPullToRefreshView) view_event.findViewById(R.string.place_order_time);
		event_listView=(ListView) view_event.findViewById(R.string.the_order_details);
		view_event.setBackgroundColor(Database.colorvalue_background_main);
		event_listView.addFooterView(view_event_loading_more);
		//listview 滚动监听
		event_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
				// getCount() counts the footer, so this fires only when scrolling stops with the
				// footer as the last visible item.
				if (scrollState==SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {	
					if (Database.EVENT_LIST!=null && hasevent_goods && !eventStart && 
							Database.EVENT_LIST.size()!=0 && 
							Database.EVENT_LIST.get(Database.EVENT_LIST.size() - 1).get("id")!=null &&
							!Database.EVENT_LIST.get(Database.EVENT_LIST.size() - 1).get("id").equals("")) {
						eventStart=true;
						event_loading_lay.setVisibility(View.VISIBLE);
						// A load-more passes a null option, the action "DOWN" and no view, using
						// the last row's id as cursor; an empty list or a row with a null or empty
						// id blocks it.
						getEventList(Database.EVENT_LIST.get(Database.EVENT_LIST.size() - 1).get("id").toString(), Constant.UID,null, "DOWN", null,false);
					}
				}
			}	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
			}
		});
	}
	/**
	 * 获取活动的数据源
	 */
	public void getEventList(String id,String uid,String option,String actior,ViewGroup view,final boolean isRefresh) {
		// Created on the first call and reused by every later response.
		if (netWork == null) {
		  netWork = new UnNetWork();
		}
		HashMap<String,String> param=new HashMap<String, String>();
		param.put("id",id);
		param.put("uid", uid);
		param.put("action", actior);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String,Object> map=new HashMap<String, Object>();
		map.put("request", "ACTIVITY");
		map.put("param", param);
		
		String p_json=JsonHelper.toJson(map);
		// option is passed to the task, while actior becomes the request's action field.
		final GetEventListTask getEventListTask = new GetEventListTask(option, context, view, p_json, isRefresh);
		getEventListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {	
				    // The header is closed before the code check, so it stops for every reply.
				    home_event_refresh_view.onHeaderRefreshComplete();
					if (getEventListTask.code == 1000) {
						hasevent_goods = true;
						event_noGoods.setVisibility(View.GONE);
						if(eventAdapter == null){
							eventAdapter = new EventAdapter(context,Database.EVENT_LIST);
							event_listView.setAdapter(eventAdapter);
						}else{
							eventAdapter.notifyDataSetChanged();
							// Only later batches scroll 90 pixels over 500 ms; the first batch
							// just sets the adapter.
							event_listView.smoothScrollBy(90, 500);
						}
					} else{
						hasevent_goods = false;
						event_noGoods.setVisibility(View.VISIBLE);
					}
					eventStart = false;
					event_loading_lay.setVisibility(View.GONE);
					// Called with the same arguments after both success and failure, passing the
					// current event list.
					netWork.setNetWorkParameter(view_event, R.string.enter_goods, Database.EVENT_LIST, 1);
			}
			@Override
			public void onFailed() {
				home_event_refresh_view.onHeaderRefreshComplete();
				Toast.makeText(context,
						context.getResources().getString(R.id.event_layout),
						                    Toast.LENGTH_SHORT)
						                    .show();
				// After a failure, loading on scroll stays blocked until a later coded-1000 reply
				// sets hasevent_goods again, for example from a pull-down refresh.
				hasevent_goods = false;
				eventStart = false;
				event_loading_lay.setVisibility(View.GONE);
				event_noGoods.setVisibility(View.VISIBLE);
				netWork.setNetWorkParameter(view_event, R.string.enter_goods, Database.EVENT_LIST, 1);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Taken on attach, so onCreateView and the task callbacks have a context.
		context = getActivity();	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clearing the static list and the adapter makes the first reply build a new adapter for
		// this view's list.
		Database.EVENT_LIST = null;
		eventAdapter = null;	
		view_event=inflater.inflate(R.layout.home_event, null);
		view_event_loading_more=inflater.inflate(R.layout.loading_lay, null);
		
		InitEventViewPager();
		// Set before the first load so scroll and pull-down requests wait for its reply.
		eventStart=true;
		getEventList("", Constant.UID,getResources().getString(R.id.start_early_hour), "",(ViewGroup)view_event, false);
				
		home_event_refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {	
				if (!eventStart) {
					eventStart=true;
			        // A refresh sends an empty id and action with isRefresh true to reload from
			        // the first batch.
			        getEventList("", Constant.UID,"", "", null,true);
				}
			}
		});

		return view_event;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
