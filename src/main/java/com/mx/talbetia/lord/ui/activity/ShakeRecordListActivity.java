/*
 * Shows a paged list of prize-winning records: requests go to the server, and the rows are read
 * back from the shared Database.PUBLIC_LIST, which the list adapter is bound to. onStart clears
 * that list and the adapter, then issues the first request. Pulling the header issues a refresh.
 * Scrolling to the bottom issues a "DOWN" request keyed by the last row's id. The start flag lets
 * only one request run at a time, and has_goods stops scroll paging after a non-1000 reply or a
 * failure until a later success sets it again.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;
import com.mx.talbetia.lord.ui.view.CustomDialogAddress;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 *	中奖列表
 */

@SuppressLint("InflateParams")
public class ShakeRecordListActivity extends BaseActivity implements View.OnClickListener{
	private TextView the_title,title_name,noGoods;
	private RelativeLayout left_return_btn,no_data;
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private ListAdapter adapter;
	private View view_panicbuying,view_loading;
	private LinearLayout loading_lay;
	
	/**
	 * start is set before each request and cleared in both callbacks; while it is true, scroll
	 * paging and header refresh do nothing. has_goods gates only scroll paging.
	 */
	private boolean has_goods = true,start=false;
	/**
	 * Stays empty unless onCreate finds a non-empty token in Database.USER_MAP; it is read once
	 * and not refreshed on later starts.
	 */
	private String token = "";
	
	/**
	 * 初始化
	 */
	private void InitView(){
		// Must run after setContentView, since every findViewById below looks in that layout; the
		// loading view becomes the list footer.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		// Inside the footer, loading_lay is shown while a page loads, and noGoods is shown once
		// paging has stopped.
		loading_lay = (LinearLayout) view_loading.findViewById(R.string.latest_announcement);
		noGoods = (TextView) view_loading.findViewById(R.string.select_recharge_amount);
		view_panicbuying = (View)findViewById(com.mx.mellevex.R.id.public_list);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.my_indiana_records_lay));
		
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		
		no_data = (RelativeLayout) findViewById(R.string.add_new_address);
		
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.mellevex.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.mellevex.R.id.list_view);
		// The footer is added here, before any adapter is set; the adapter is first set in the
		// success callback.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& Database.PUBLIC_LIST!=null&&has_goods && !start) {
					// The footer counts in getCount, so with 20 rows getCount is 21 and the bottom
					// is reached when position 20, the footer, is visible. Paging needs a
					// non-empty id on the last row, because that id is sent as the cursor.
					if(Database.PUBLIC_LIST.size()!=0&&Database.PUBLIC_LIST.get(Database.PUBLIC_LIST.size()-1).get("id")!=null&&!Database.PUBLIC_LIST.get(Database.PUBLIC_LIST.size()-1).get("id").equals("")) {
						start = true;
						loading_lay.setVisibility(View.VISIBLE);
						// Paging passes no bubble text and no overlay view, and isRefresh is
						// false; only the footer shows progress.
						getGoodsList(Database.PUBLIC_LIST.get(Database.PUBLIC_LIST.size()-1).get("id").toString(), Constant.UID,token, "DOWN",null, null, false);
					}
				}
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		left_return_btn.setOnClickListener(this);
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// While a request is running the refresh is skipped; the header spinner is closed
				// when that running request's callback calls onHeaderRefreshComplete.
				if (!start) {
					start = true;
					// A refresh sends an empty id and action, like the first load, but with
					// isRefresh true and an empty bubble string.
					getGoodsList("", Constant.UID,token, "",
							"", null, true);
				}
			}
		});
	}
	
	/**
	 * 加载图片并设置缩放方式
	 * 
	 * @param url
	 * @param the_imageview
	 * @param scaleType2 
	 */
	private void setPicture(String url,ImageView the_imageview,final ImageView.ScaleType scaleType2) {
		// Every callback applies the same scale type; on completion adjustViewBounds is turned on,
		// on cancel it is turned off, and on start or failure it is left as is.
		MyApplication.getInstance().imageLoader.displayImage(url, the_imageview, MyApplication.getInstance().options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				ImageView img = (ImageView) arg1;
				if(img!=null){
					img.setScaleType(scaleType2);
				}
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				ImageView img = (ImageView) arg1;
				if(img!=null){
					img.setScaleType(scaleType2);
				}
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				ImageView img = (ImageView) arg1;
				if(img!=null){
					img.setAdjustViewBounds(true);
					img.setScaleType(scaleType2);
				}
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				ImageView img = (ImageView) arg1;
				if(img!=null){
					img.setAdjustViewBounds(false);
					img.setScaleType(scaleType2);
				}
			}
		});
	}
	/**
	 * 	定义适配器
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context context;

		/**
		 * Keeps the list reference passed in, not a copy; in this activity that is
		 * Database.PUBLIC_LIST at the time of the first successful reply.
		 */
		private ArrayList<LinkedHashTreeMap<String, Object>> list;

		public ListAdapter(Context context,
				ArrayList<LinkedHashTreeMap<String, Object>> list) {
			super();
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup paramViewGroup) {

			ViewHolder holder;
			// Inflates and caches child views only for a new row view; a recycled view reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shake_list_item, null);
				
				holder.goods_image = (ImageView) convertView.findViewById(R.string.the_consignee);
				
				holder.goods_content = (TextView) convertView.findViewById(R.string.online_payment);
				holder.the_end_time = (TextView) convertView.findViewById(R.string.has_involved_in2);
				
				holder.submit_address_title = (TextView) convertView.findViewById(R.string.the_check_address);
				holder.check_address = (TextView) convertView.findViewById(R.string.gold2);
				holder.the_sun = (TextView) convertView.findViewById(R.string.goto_recharge);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Colours and button images are set again on every bind, so a recycled view takes the
			// current values from Database and the SD card.
			holder.goods_content.setTextColor(Database.colorvalue_font_main);
			holder.the_end_time.setTextColor(Database.colorvalue_font_main);
			holder.the_sun.setTextColor(Database.colorvalue_default_maintone);
			
			ServiceDialog.setSDCardBitmap(holder.submit_address_title, "gg_an_1.png",context);
			ServiceDialog.setSDCardBitmap(holder.check_address, "gg_an_2.png",context);
			addGoods(position,holder.goods_image,holder.goods_content,holder.the_end_time,holder.submit_address_title,holder.check_address,holder.the_sun);
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView goods_image;
			
			public TextView goods_content;
			public TextView the_end_time;
			
			public TextView submit_address_title;
			public TextView check_address;
			public TextView the_sun;
		}
		
		/**
		 * 抽奖中奖订单
		 * @param p
		 * @param goods_image
		 * @param goods_content
		 * @param the_end_time
		 * @param submit_address_title
		 * @param check_address
		 * @param the_sun
		 */
		public void addGoods(final int p, ImageView goods_image,TextView goods_content,TextView the_end_time,TextView submit_address_title,TextView check_address,TextView the_sun) {
			// All three actions start hidden; the_sun is never made visible again below, and only
			// one of the two address buttons is then shown.
			submit_address_title.setVisibility(View.GONE);
			check_address.setVisibility(View.GONE);
			the_sun.setVisibility(View.GONE);
			
			// A missing or empty name clears the text, so a recycled row does not keep the
			// previous row's name.
			if(list!=null&&list.get(p).get("name")!=null&&
					!list.get(p).get("name").equals("")&&list.get(p).get("name").toString().length()!=0){
				String name = list.get(p).get("name").toString();

				name = TextViewUtil.StringFilter(name);
				
				goods_content.setText(name);
			}else{
				goods_content.setText("");
			}
			
			if(list!=null&&list.get(p).get("addtime")!=null&&
					!list.get(p).get("addtime").equals("")&&list.get(p).get("addtime").toString().length()!=0){
				// The time is shown after a prefix taken from a resource string; a missing or
				// empty addtime clears the field.
				the_end_time.setText(context.getResources().getString(R.id.the_winner_title)+list.get(p).get("addtime").toString());
			}else{
				the_end_time.setText("");
			}
			
			// A row with an address offers to view it; a row without one offers to submit one.
			if(list!=null&&list.get(p).get("address")!=null&&
					!list.get(p).get("address").equals("")){
				submit_address_title.setVisibility(View.GONE);
				check_address.setVisibility(View.VISIBLE);
			}else{
				submit_address_title.setVisibility(View.VISIBLE);
				check_address.setVisibility(View.GONE);
			}
			
			// Listeners are set on every bind so the captured position p matches the row now
			// shown. Submitting needs both id and sid on the row. The login check reads the token
			// from Database.USER_MAP at click time, not the token field: with a token it opens the
			// order check screen with bid, sid and a from marker, otherwise the login screen.
			submit_address_title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					ServiceDialog.ButtonClickZoomInAnimation(arg0, 0.85f);
					if(list!=null&&!list.equals("")&&list.get(p)!=null&&list.get(p).get("id")!=null&&
							!list.get(p).get("id").equals("")&&list.get(p).get("sid")!=null&&
							!list.get(p).get("sid").equals("")){
						
						if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&
								!Database.USER_MAP.get("token").equals("")){
							Intent intent = new Intent();
						    intent.setClass(context, MyPBCheckOrderActivity.class);
						    intent.putExtra("bid", list.get(p).get("id").toString());
						    intent.putExtra("sid", list.get(p).get("sid").toString());
						    intent.putExtra("from", "ShakeCOrderAddress");
						    context.startActivity(intent);
						    
						}else{
							Intent intent = new Intent();
					        intent.setClass(context, LoginActivity.class);
					        context.startActivity(intent);
						}
					}
				}
			});
			
			check_address.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					ServiceDialog.ButtonClickZoomInAnimation(arg0, 0.85f);
					if(list!=null&&list.get(p).get("address")!=null&&
							!list.get(p).get("address").equals("")){
						
						@SuppressWarnings("unchecked")
						LinkedHashTreeMap<String,String> map = (LinkedHashTreeMap<String, String>) list.get(p).get("address");
						String name = null,phone = null,address=null;
						if(map!=null&&!map.equals("")){
							if(map.get("receiver")!=null&&!map.get("receiver").equals("")){
								name = map.get("receiver");
							}
							if(map.get("phone")!=null&&!map.get("phone").equals("")){
								phone = map.get("phone");
							}
							if(map.get("address")!=null&&!map.get("address").equals("")){
								address = map.get("address");
							}
						}
						CustomDialogAddress.Builder builder = new CustomDialogAddress.Builder(context);
				        builder.setAddressMap(name,phone,address);
				        // The only button closes the dialog.
				        builder.setPositiveButton(context.getResources().getString(R.id.order_tracking),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				        builder.create().show();
					}
				}
			});
			
			// A row without a picture passes an empty URL to the loader, so the image view is
			// still bound on every call.
			String picture = "";
			
			if(list!=null&&list.get(p).get("picture")!=null&&
					!list.get(p).get("picture").equals("")){
				picture = list.get(p).get("picture").toString();
			}
			
			setPicture(picture, goods_image, ImageView.ScaleType.FIT_CENTER);
		}
	}
	
	/**
	 * 	加载更多订单数据
	 * 	@param id  订单编号
	 * */
	public void getGoodsList(String id,String  uid,String token,String action,String bubble,ViewGroup loading,boolean isRefresh) {
		// The posted JSON has the shape
		// {"param":{"id","uid","token","action","versioncode"},"request":"CIDLIST"}; an empty id
		// with an empty action asks for the first page, and a row id with "DOWN" asks for the rows
		// after it.
		Map<String, Object> Parammap = new HashMap<String, Object>();
		Parammap.put("id", id);
		Parammap.put("uid", uid);
		Parammap.put("token", token);
		Parammap.put("action", action);
		Parammap.put("versioncode", Constant.VERSIONCODE);//版本
		
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("param", Parammap);
        map.put("request", "CIDLIST");
        
        final String post_data = JsonHelper.toJson(map);

		// bubble and loading are handed to the task as given; paging passes null for both, and
		// onStart passes a resource string and the list container.
		final PublicGetListTask getListTask = new PublicGetListTask(bubble, ShakeRecordListActivity.this, loading,post_data, isRefresh,HttpURL.HTTP_LOGIN23);
		getListTask	.execute(new TaskCallback() {	
					@Override
					public void onSucceed() {
						// The header spinner is closed and start is cleared before the code is
						// checked, so the next request can begin whatever the outcome.
						list_PullToRefreshView.onHeaderRefreshComplete();
						start = false;
						// Code 1000 counts as success; an empty shared list then shows the no-data
						// view. The first success creates the adapter over the shared list, and
						// later ones only notify it.
						if(getListTask.code == 1000){
							if(Database.PUBLIC_LIST.size()==0){
								no_data.setVisibility(View.VISIBLE);
								list_PullToRefreshView.setVisibility(View.GONE);
							}else{
								no_data.setVisibility(View.GONE);
								list_PullToRefreshView.setVisibility(View.VISIBLE);
							}
							has_goods = true;
							noGoods.setVisibility(View.GONE);
							
							if(adapter == null){
								adapter = new ListAdapter(ShakeRecordListActivity.this,Database.PUBLIC_LIST);
								listview.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}else{
							// A non-success reply to a page request keeps the rows already shown;
							// for a first load or refresh it shows the no-data view. Either way
							// paging stops until a later success.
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
						loading_lay.setVisibility(View.GONE);
					}

					@Override
					public void onFailed() {
						// After a failed paging request the rows already shown stay. Paging then
						// stays off until a refresh or onStart succeeds.
						Toast.makeText(ShakeRecordListActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
						
						list_PullToRefreshView.onHeaderRefreshComplete();
						// Same split as for a non-success reply: only a failed page request keeps
						// the list visible.
						if(action.equals("DOWN")){
							no_data.setVisibility(View.GONE);
							list_PullToRefreshView.setVisibility(View.VISIBLE);
						}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
						}
						loading_lay.setVisibility(View.GONE);
						noGoods.setVisibility(View.VISIBLE);
						has_goods = false;
						start = false;
					}
		});
	}
	

	/**
	 * 	实现onClick方法
	 * 	@param view 控件 
	 * */
	@Override
	public void onClick(View view) {
		// Only the back button is handled; it plays the press animation and then closes the
		// screen.
		switch (view.getId()) {
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 	初始化方法
	 * 	@param savedInstanceState
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout);
		// The token is taken only when it is non-null and non-empty; otherwise the empty default
		// is sent.
		if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&
				Database.USER_MAP.get("token").length()!=0){
			token = Database.USER_MAP.get("token");
		}
		InitView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each start resets paging: it scrolls to the top and sets start to true so scroll and
		// refresh wait for this reply.
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = true;
		has_goods = true;
		// Clearing the shared list and the adapter makes the next success build a fresh adapter
		// and call setAdapter, instead of notifying one bound to an old list.
		Database.PUBLIC_LIST = null;
		adapter = null;
		getGoodsList("", Constant.UID,token, "",getResources().getString(R.id.start_early_hour), (ViewGroup)view_panicbuying,false);
	}
}
