/*
 * Shows a paged list of money records for Constant.UID, with pull-to-refresh at the top and
 * load-more when the list is scrolled down to its footer. Every request goes through getGoodsList,
 * which wraps the parameters into a MONEYLOG JSON request and runs GetIRListTask. The task
 * callback switches between the empty view and the list, sets the footer texts, and creates or
 * refreshes the adapter. Rows come from the shared Database.IR_GOODS_LIST, which onCreate resets
 * to null before the first request. The start flag stops a second refresh or load-more while one
 * is in flight, and has_goods stops load-more after a failure or a non-1000 response.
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

import com.mx.talbetia.lord.adapter.IRRecordListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: IRechargeRecordListActivity.java</p>
 * <p>Description: 充值记录</p>
 */
public class IRechargeRecordListActivity extends BaseActivity implements View.OnClickListener {

	private View view_panicbuying;
	private RelativeLayout left_return_btn;   //左返回键
	private NewPullToRefreshView list_PullToRefreshView;  //刷新控件
	/**
	 * Created on the first response with code 1000; later successes only call notifyDataSetChanged
	 * on it.
	 */
	private IRRecordListAdapter PBLAdapter;
	private ListView listview;
	private TextView title_name;  //topview标题
	private TextView the_title;   //标题
	private RelativeLayout no_data;   //暂无数据
	
	/**
	 * Footer under the list, holding both the loading indicator and the no-more-results text.
	 */
	private View view_loading_more;
	private LinearLayout loading_lay;//加载布局
	private TextView noGoods;     //无查询结果文字提示
	
	private boolean start = false; //判断是否有在上拉下拉请求数据 true 有 false 无
	/**
	 * Turns false after a failure or any code other than 1000, and true again after a 1000; while
	 * false, reaching the footer requests nothing.
	 */
	private boolean has_goods = true;

	/**
	 * 初始化界面控件
	 */
	private void InitView(){
		// 加载更多布局
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.string.latest_announcement);
		noGoods = (TextView) view_loading_more.findViewById(R.string.select_recharge_amount);
		
		view_panicbuying = findViewById(R.string.address_is_empty);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		no_data = (RelativeLayout) findViewById(R.string.add_new_address);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.string.address);
		listview = (ListView) findViewById(R.string.mobile_phone_number);
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.the_winning_log));
		
		//添加脚
		listview.addFooterView(view_loading_more);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling stops. The footer counts in getCount, so the test
				// passes only when the footer is on screen: with 10 records the count is 11, and
				// position 10 must be visible.
				if(scrollState == SCROLL_STATE_IDLE) 
				{
					// listview 滚动到底部时
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 有数据时
						if(Database.IR_GOODS_LIST != null){
							
							// 还有更多数据且未在请求时
							if(has_goods && !start){
								// 有数据时
								if(Database.IR_GOODS_LIST.size() != 0){
									// Load-more is keyed on the last record's id and sent with
									// action DOWN, a null tag and a null parent view. start is set
									// first, so a second stop at the footer sends no duplicate
									// request. A missing or empty id sends nothing.
									if (Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id")!=null&&!Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").equals("")) {
									start = true;
									loading_lay.setVisibility(View.VISIBLE);
									getGoodsList(Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").toString(), Constant.UID, "DOWN", null, null, false);
									}
								}
							}
							}

					}
				}
			}

			// Left empty; paging reacts only to scroll-state changes.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		left_return_btn.setOnClickListener(this);
		
		// 下拉刷新
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				//发送请求
				if(!start) {
					// Refresh sends an empty id and action with needRefresh true, and it is
					// skipped while another request is running.
					start = true;
					getGoodsList("", Constant.UID, "", "", null, true);
				}
			}
		});		
	}
	
	/**
	 * 获取充值记录
	 * @param id 最后一条记录的id
	 * @param uid
	 * @param action DOWN 加载更多，空为刷新
	 * @param tag
	 * @param parentView
	 * @param needRefresh 是否为下拉刷新
	 */
	@SuppressWarnings("unchecked")
	public void getGoodsList(String id, String uid,String action, String tag,ViewGroup parentView,boolean needRefresh)
	{
		// 发起一个http请求
		 Map<String,Object> param = new HashMap<String,Object>();
		 // The body becomes {"request":"MONEYLOG","param":{...}} holding these five values, with
		 // the token taken from Database.USER_MAP.
		 param.put("id", id);
		 param.put("uid", uid);
		 param.put("token", Database.USER_MAP.get("token"));
		 param.put("action", action);
		 param.put("versioncode", Constant.VERSIONCODE);
		 
		 Map<String,Object> request = new HashMap<String,Object>();
		 request.put("request", "MONEYLOG");
		 request.put("param", param);
		 String jsonString = JsonHelper.toJson(request);
		 
		 // tag and parentView pass to the task unchanged: the first load gives a text and the page
		 // root view, load-more gives null for both, and refresh gives an empty tag.
		 final GetIRListTask task = new GetIRListTask(tag,IRechargeRecordListActivity.this, parentView,jsonString,needRefresh);
		 task.execute(new TaskCallback(){

			@Override
			public void onSucceed() {
				// Ends the header animation and releases start whatever the code is, so the next
				// refresh or load-more can run.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// With code 1000 the empty view appears only when the shared list has no rows.
				if (task.code == 1000) {
					if(Database.IR_GOODS_LIST.size() == 0){
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
						has_goods = true;
						noGoods.setVisibility(View.GONE);
					if(PBLAdapter == null){
						PBLAdapter = new IRRecordListAdapter(IRechargeRecordListActivity.this,Database.IR_GOODS_LIST);
						listview.setAdapter(PBLAdapter);
					}else{
						PBLAdapter.notifyDataSetChanged();
					}
				}else{
					// Other codes keep the existing rows on screen after a load-more (DOWN), but
					// switch to the empty view after a first load or refresh.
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
				// The loading indicator in the footer is hidden on every success path.
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A failure shows a short toast, then resets the views the same way a non-1000
				// response does.
				Toast.makeText(IRechargeRecordListActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(action.equals("DOWN")){
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// Clearing start lets a pull-to-refresh retry after a failed load-more.
				has_goods = false;
				start = false;
			}			
		 });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The only handled click: a shrink animation on the back button, then the screen closes.
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			//返回键缩小动画
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);
		// 清空列表数据
		Database.IR_GOODS_LIST = null;
		// With the shared list just set to null, the footer handler sends no load-more until the
		// list is filled again. The first request that follows does not set start, passes a text
		// tag and the page root view, and is not a pull refresh.
		InitView();
		//获取数据
		getGoodsList("", Constant.UID, "",getResources().getString(R.id.start_early_hour), (ViewGroup)view_panicbuying, false);
	}
	
	@Override
	protected void onStart() {
		// Does nothing beyond the default; all setup happens in onCreate.
		super.onStart();
	}
}
