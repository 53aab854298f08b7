/*
 * Shows goods in a TabHost with a discount list that always appears and an integral list whose tab
 * exists only when the stored "JF" setting parses to 1000. Each list loads a first batch in
 * onCreateView, reloads on pull-down, and loads more when scrolled to its footer. All of these
 * paths call getOldGoodsList or getIntegralGoodsList, which send a JSON request through a task and
 * update the list and footer in its callbacks. The discount list pages by the id of its last row,
 * and the integral list pages by the page counter. The oldStart and integralStart flags are set
 * before every request and cleared in both callbacks, so each list has at most one request
 * running.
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
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.adapter.IntegralGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralGoodsListTask;
import com.mx.talbetia.lord.network.task.GetOldGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.weltatix.R;

import java.util.HashMap;

public class FragmentDiscount extends Fragment {

	private Context context;
	private View view_vip,view_loading,discount_Tab,view_vip_discount,integral_Tab,view_vip_integral,home_integral_title;
	private ListView old_doublelistview,integrallistview;
	private LinearLayout old_loading_lay;
	private TextView old_noGoods;
	private View view_integral_loading;
	private LinearLayout integral_loading_lay;
	private TextView integral_noGoods;
	private DoubleGoodsAdapter doubleGoodsAdapter;
	private boolean integral=false;  //积分商品开关
	private NewPullToRefreshView vip_PullToRefreshView,integral_PullToRefreshView;
	private boolean has_old_goods=true; //底部是否需要加载数据
	private boolean oldStart=false; //当前线程是否在加载数据
	
	/**
	 * Cleared when an integral response has a code other than 1000, which stops scroll-triggered
	 * loads until a later coded-1000 response sets it again.
	 */
	private boolean has_integral_goods=true;
	/**
	 * Busy flag for the integral list; it follows the same rule as oldStart.
	 */
	private boolean integralStart=false;
	private IntegralGoodsAdapter integralGoodsAdapter;
	/**
	 * Next integral page to request. For a new instance the first load asks for page 1 and a
	 * coded-1000 reply moves it to 2, so the next scroll asks for page 2.
	 */
	private int page=1;
	
	public static FragmentDiscount newInstance(int index) {  
	     FragmentDiscount f = new FragmentDiscount();
	          
	     Bundle args = new Bundle();  
	     args.putInt("index", index);  
	     f.setArguments(args);  
	     return f; 
	}
	
	
	/**
	 * Builds a NEWJIFEN request from uid, type 1, page p and the version code, serialises it with
	 * JsonHelper, and passes it to GetIntegralGoodsListTask with id, view and isrefresh; callers
	 * set integralStart first and both callbacks clear it.
	 */
	public void getIntegralGoodsList(int p,String id,final ViewGroup view,final boolean isrefresh){
		HashMap<String,String> param=new HashMap<String,String>();
		param.put("uid", Constant.UID);
		param.put("type","1");
		param.put("p", String.valueOf(p));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("request", "NEWJIFEN");
		map.put("param", param);
		String p_json=JsonHelper.toJson(map);
		
		final GetIntegralGoodsListTask getGoodsListTask= new GetIntegralGoodsListTask(id, context, view, p_json,isrefresh);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				integralStart=false;
				// A refresh resets numbering before the increment below: a coded-1000 refresh
				// leaves page at 2, and any other code leaves it at 1.
				if (isrefresh) {
					page=1;
				}
				if (getGoodsListTask.code == 1000) {
					page++;
					has_integral_goods=true;
					
					integral_noGoods.setVisibility(View.GONE);
					
					// The adapter is built on the first coded-1000 response after onCreateView
					// nulls it, using the list in Database.GOODS_INTEGRAL_LIST at that moment;
					// later responses only notify it.
					if (integralGoodsAdapter==null) {
						integralGoodsAdapter=new IntegralGoodsAdapter(context, Database.GOODS_INTEGRAL_LIST,"5");
						integrallistview.setAdapter(integralGoodsAdapter);
					} else {
						integralGoodsAdapter.notifyDataSetChanged();
					}
				} else {
					// Any other code ends paging, because the scroll listener checks this flag,
					// and the footer shows its no-goods text.
					has_integral_goods=false;
					
					integral_noGoods.setVisibility(View.VISIBLE);
				}
				// The integral list has its own footer, so this hides only its loading row.
				integral_PullToRefreshView.onHeaderRefreshComplete();
				integral_loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A failure leaves page and has_integral_goods as they were, so if more goods were
				// expected, the next scroll asks for the same page again.
				Toast.makeText(context, context.getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				integral_PullToRefreshView.onHeaderRefreshComplete();
				integral_loading_lay.setVisibility(View.GONE);
				integral_noGoods.setVisibility(View.VISIBLE);
				integralStart=false;
			}
		});
	}
	/**
	 * 获取老早折扣商品列表
	 */
	public void getOldGoodsList(String id,String uid,String action,String url,final ViewGroup view,final boolean isRefresh){
		// Builds a DGLIST request from the id cursor, uid, action and version code. The first load
		// and refresh send an empty id and action, while the scroll listener sends the last row's
		// id with "DOWN".
		HashMap<String,String> param=new HashMap<String,String>();
		param.put("id", id);
		param.put("uid", uid);
		param.put("action", action);
		param.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("request", "DGLIST");
		map.put("param", param);
		
		String p_json=JsonHelper.toJson(map);
		
		final GetOldGoodsListTask getGoodsListTask=new GetOldGoodsListTask(url, context, view, p_json, isRefresh);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				oldStart=false;
				if (getGoodsListTask.code == 1000) {
					has_old_goods=true;
					
					old_noGoods.setVisibility(View.GONE);
					
					if (doubleGoodsAdapter==null) {
						doubleGoodsAdapter=new DoubleGoodsAdapter(context,Database.GOODS_OLD_LIST);
						old_doublelistview.setAdapter(doubleGoodsAdapter);
					} else {
						doubleGoodsAdapter.notifyDataSetChanged();
					}
				} else {
					// No page counter is kept for this list; the cursor for each further batch is
					// read from the list's last row.
					has_old_goods=false;
					
					old_noGoods.setVisibility(View.VISIBLE);
				}
				vip_PullToRefreshView.onHeaderRefreshComplete();
				old_loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// has_old_goods is not changed here, so if it was true, scrolling to the footer
				// can retry the same cursor.
				Toast.makeText(context, context.getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				vip_PullToRefreshView.onHeaderRefreshComplete();
				old_loading_lay.setVisibility(View.GONE);
				old_noGoods.setVisibility(View.VISIBLE);
				oldStart=false;
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The context is taken once the fragment is attached, so onCreateView and the task
		// callbacks can use it.
		context = getActivity();	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The static lists and both adapters are cleared on every view build. The first response
		// then creates new adapters for the new list views instead of notifying adapters bound to
		// earlier ones.
		Database.GOODS_OLD_LIST=null;
		Database.GOODS_INTEGRAL_LIST=null;
		doubleGoodsAdapter=null;
		integralGoodsAdapter=null;
		
		String value=PreferenceHelper.getMyPreference().getSetting().getString("JF", "");
		// The integral tab is enabled only for a non-empty JF value that truncates to 1000, such
		// as "1000" or "1000.5". A non-numeric value makes Double.valueOf throw
		// NumberFormatException.
		if (value!=null&&!value.equals("")&&Double.valueOf(value).intValue()==1000) {
			integral=true;
		}
		//老早折扣商品底部布局
		view_loading=inflater.inflate(R.layout.loading_lay, null);
		// Footer for the discount list: a loading row and a no-goods text, both found inside the
		// inflated footer.
		old_loading_lay=(LinearLayout) view_loading.findViewById(R.string.latest_announcement);
		old_noGoods=(TextView) view_loading.findViewById(R.string.select_recharge_amount);
		
		view_vip=inflater.inflate(R.layout.home_discount_lay, null);
		
		TabHost my_vip_tabhost=(TabHost) view_vip.findViewById(R.string.the_total_amount);
		// setup() must run before addTab when a TabHost is found by id rather than hosted by a
		// TabActivity.
		my_vip_tabhost.setup();
		//老早折扣
		discount_Tab=LayoutInflater.from(context).inflate(R.layout.tabhost_title, null);
		TextView tab_label1=(TextView) discount_Tab.findViewById(com.mx.mellevex.R.id.tab_label);
		tab_label1.setText(getResources().getString(R.id.old_password));
		//老早积分
		integral_Tab=LayoutInflater.from(context).inflate(R.layout.tabhost_title, null);
		TextView tab_label2=(TextView) integral_Tab.findViewById(com.mx.mellevex.R.id.tab_label);
		tab_label2.setText(getResources().getString(R.id.show_password));
		
		
		// Inflating into the tab content view attaches the page there, so the id given to
		// setContent can be found.
		view_vip_discount=inflater.inflate(R.layout.home_discount2, my_vip_tabhost.getTabContentView());
		my_vip_tabhost.addTab(my_vip_tabhost.newTabSpec("tab1").setIndicator(discount_Tab)
				  .setContent(R.string.the_deal));
		
		if (integral) {
		view_vip_integral=inflater.inflate(R.layout.home_integral, my_vip_tabhost.getTabContentView());
		my_vip_tabhost.addTab(my_vip_tabhost.newTabSpec("tab2").setIndicator(integral_Tab)  
				  .setContent(R.string.toast_reminder_colourful15));
		} else {
			// With a single tab, that tab's label is given the font_color colour.
			tab_label1.setTextColor(getResources().getColor(R.color.font_color));
		}
		old_doublelistview=(ListView) view_vip_discount.findViewById(R.string.item_information);
		vip_PullToRefreshView=(NewPullToRefreshView) view_vip_discount.findViewById(R.string.the_order_nom);
		
		if (integral) {
			home_integral_title=(RelativeLayout) view_vip_integral.findViewById(R.string.toast_reminder_colourful16);
			// The integral page's own title bar is hidden inside this tab.
			home_integral_title.setVisibility(View.GONE);
			integral_PullToRefreshView=(NewPullToRefreshView) view_vip_integral.findViewById(R.string.verification_code_isno);
			integrallistview=(ListView) view_vip_integral.findViewById(R.string.verification_code_iswrong);
			//底部加载布局
			view_integral_loading=inflater.inflate(R.layout.loading_lay, null);
			integral_loading_lay=(LinearLayout) view_integral_loading.findViewById(R.string.latest_announcement);
			integral_noGoods=(TextView) view_integral_loading.findViewById(R.string.select_recharge_amount);
			integrallistview.addFooterView(view_integral_loading);
			integrallistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // getCount() includes the footer row, so this fires only when scrolling stops
				 // with the footer as the last visible item.
				 if (scrollState==SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {
					 // Integral paging needs no cursor row, only a loaded list, more goods
					 // expected and no request running.
					 if (Database.GOODS_INTEGRAL_LIST!=null && has_integral_goods && !integralStart) {
					   integralStart=true;
					   integral_loading_lay.setVisibility(View.VISIBLE);
					   // Scrolls 90 pixels over 500 ms so the loading row just made visible comes
					   // into view.
					   integrallistview.smoothScrollBy(90, 500);
					   getIntegralGoodsList(page, null,null,false);
					 }
				 }
			  }
			  @Override
			  public void onScroll(AbsListView view, int firstVisibleItem,
			   int visibleItemCount, int totalItemCount) {
			  }
			 });
		}
		//底部加载布局
		old_doublelistview.addFooterView(view_loading);
		
		//listview 滚动监听
		old_doublelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 if (scrollState==SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {
					 // The last row's id is the cursor for the next batch, so an empty list or a
					 // last row with a null or empty id blocks loading.
					 if (Database.GOODS_OLD_LIST!=null && has_old_goods && !oldStart &&
							 Database.GOODS_OLD_LIST.size()!=0 &&
							 Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size() - 1).get("id")!=null &&
							 !Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size() - 1).get("id").equals("")) {
					   oldStart=true;
					   old_loading_lay.setVisibility(View.VISIBLE);
					   old_doublelistview.smoothScrollBy(90, 500);
					   getOldGoodsList(Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size() - 1).get("id"), Constant.UID, "DOWN",null,null,false);
					 }
				 }
			  }
			  @Override
			  public void onScroll(AbsListView view, int firstVisibleItem,
			   int visibleItemCount, int totalItemCount) {
			  }
			 });
		
		//老早折扣商品初始数据
		oldStart=true;
		// oldStart is set just above, so scroll and pull-down requests are ignored until this
		// first load answers. Only this call passes a view and the resource string as url.
		getOldGoodsList("", Constant.UID, "",getResources().getString(R.id.start_early_hour), (ViewGroup) view_vip_discount,false);
		vip_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!oldStart) {
					oldStart=true;
					// A refresh sends an empty id to restart from the first batch, with isRefresh
					// true and no view.
					getOldGoodsList("", Constant.UID, "","",null,true);
				}
			}
		});
		//老早折扣积分初始数据
		if (integral) {
		integralStart=true;
		// Asks for the current page value, which is 1 for a new instance, and passes the integral
		// page as the view.
		getIntegralGoodsList(page, getResources().getString(R.id.start_early_hour), (ViewGroup) view_vip_integral,false);
		integral_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
					// A pull-down is ignored while any integral load is running.
					if (!integralStart) {
						integralStart=true;
						getIntegralGoodsList(1, "",null,true);
					}
			}
		});
		}
		
		// The TabHost layout is the root view; both tab pages are attached inside it.
		return view_vip;
	}
	
	@Override
	public void onDestroyView() {
		// Nothing is released here; the static lists are cleared when onCreateView next runs.
		super.onDestroyView();
	}
	
}
