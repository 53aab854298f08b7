/*
 * Shows a paged list of games read from Database.GameIntegral_LIST after each GetGameListTask
 * reply. When the server answers with code 1003, it shows a web page in an embedded WebView
 * instead. onCreate clears the list and asks for the first page. Scrolling to the footer asks for
 * the next page, keyed by the last item's id, and pulling down the header asks for page 1 again.
 * The start flag blocks a new scroll or refresh request while one is running, and the callback in
 * getList updates page and has_goods and picks which of the list, the empty view or the WebView is
 * visible.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGameListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameIntegralListActivity extends BaseActivity implements OnClickListener {
	private NewPullToRefreshView list_PullToRefreshView;
	/**
	 * True while a request is running. Callers set it before calling getList and both callback
	 * branches clear it, so scroll and refresh won't start a second request.
	 */
	private boolean start = false;
	private ListView listView;
	private View view_loading_more;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private View layout;
	private RelativeLayout no_data,left_return_btn;
	/**
	 * Set false after a failure or an unrecognised code, which stops load-more on scroll until a
	 * code 1000 reply sets it true again.
	 */
	private boolean has_goods = true;
	/**
	 * Page number sent with the next load-more request. It starts at 1 and becomes 2 after the
	 * first code 1000 reply; each later 1000 reply adds one.
	 */
	private int page = 1;
	private WebView webview;
	/**
	 * URL taken from a code 1003 reply; onStart reloads it while the WebView is visible.
	 */
	private String strUrl = "";
	private GameAdapter adapter;
	private TextView the_title;
	@SuppressLint("InflateParams")
	private void initview() {
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay,null);
		loading_lay = (LinearLayout)view_loading_more.findViewById(R.string.latest_announcement);
		noGoods = (TextView)view_loading_more.findViewById(R.string.select_recharge_amount);
		webview = (WebView)findViewById(R.string.my_shipping_address);
		layout = findViewById(com.mx.mellevex.R.id.public_list);
		no_data = (RelativeLayout)findViewById(R.string.add_new_address);
		left_return_btn = (RelativeLayout)this.findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		the_title = (TextView)findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(R.id.second_title));
		left_return_btn.setOnClickListener(this);
		layout.setBackgroundColor(Database.colorvalue_background_main);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.mellevex.R.id.refresh_view);
		listView = (ListView) findViewById(com.mx.mellevex.R.id.list_view);
		// The footer holds the loading indicator and the no-more text, so the list's count
		// includes one extra row after the data.
		listView.addFooterView(view_loading_more);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is idle, so this runs only when scrolling stops. Because getCount
				// includes the footer, 10 items give a count of 11, and the check passes when
				// position 10, the footer, is the last visible one.
				if (scrollState == 0) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Loads more only if the list exists and is non-empty, more data is
						// expected, no request is running, and the last item has a non-empty id to
						// page from.
						if (Database.GameIntegral_LIST != null && has_goods&& !start
								&& Database.GameIntegral_LIST.size() != 0 
								&&Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size()-1).get("id")!=null
								&&!Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size()-1).get("id").equals("")) { 
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							// The last item's id goes out with the current page number, no URL and
							// no container, as a non-refresh request.
							getList(Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size()-1).get("id").toString(), null, page, null, false);
						}
					}
				}
			}
			 @Override
		     public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		 
			 }
	     });
		list_PullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					// This requests page 1. On a code 1000 reply the callback
					// resets page to 1 and then increments it, so page ends at 2.
					getList("", "", 1, null,true);
				}
			}
		});
	}
	
	/**
	 * Enables JavaScript and loads the URL. The client loads every link in this same WebView and
	 * returns true, so navigation stays in the activity and builds the history that the return
	 * button and back key step through.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void openUrl(String strUrl) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(true);
		webview.loadUrl(strUrl);
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	/**
	 * Builds {"request":"GAMELIST","param":{id,uid,p,versioncode}} with action as the page number
	 * p, then runs GetGameListTask with the optional URL, container and refresh flag. The callback
	 * reads the task's code and strUrl once it finishes.
	 */
	public void getList(String id, String strUrl, int action, ViewGroup viewgroup_,final boolean isrefresh) {
		Map request = new HashMap();
        request.put("id", id);
        request.put("uid", Constant.UID);
        request.put("p", String.valueOf(action));
        request.put("versioncode", Constant.VERSIONCODE);
        Map param = new HashMap();
        param.put("request", "GAMELIST");
        param.put("param", request);
        final String content = JsonHelper.toJson(param);
        final GetGameListTask getListTask = new GetGameListTask(strUrl, this,viewgroup_, content,isrefresh);
        getListTask.execute(new TaskCallback[] {new TaskCallback() {
			@Override
			public void onSucceed() {
				// The header's refresh state ends on every reply, whether or not this request came
				// from a pull.
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(isrefresh){
					// The reset comes before the increment below, so a successful refresh leaves
					// page at 2 and the next load-more asks for page 2.
					page = 1;
				}
				if(getListTask.code == 1000){// 获取数据成功
					page++;
					webview.setVisibility(View.GONE);
					// An empty result shows the no-data view in place of the list.
					if (Database.GameIntegral_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter keeps the list object it was given, so later replies only notify
					// it of changes.
					if (adapter == null) {
						adapter = new GameAdapter(
								GameIntegralListActivity.this,
								Database.GameIntegral_LIST);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (getListTask.code == 1003) { // code=1003 跳转wap全页
					webview.setVisibility(View.VISIBLE);
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.GONE);
					GameIntegralListActivity.this.strUrl = getListTask.strUrl;
					openUrl(GameIntegralListActivity.this.strUrl);
				} else {
					webview.setVisibility(View.GONE);
					if(action>1){
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				// Every success branch clears the flag and hides the loading indicator, so
				// scrolling can trigger again.
				start = false;
				loading_lay.setVisibility(View.GONE);
			}
			@Override
			public void onFailed(){
				list_PullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(GameIntegralListActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				has_goods = false;
				start = false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				if(action>1){
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				webview.setVisibility(View.GONE);
			}
		}});
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case cn.sharesdk.R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			if(webview.canGoBack()){
				webview.goBack();
			}else{
				finish();
			}
			
			break;
		default:
			break;
			
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout);
		// Clearing the shared list first means the scroll check sees null until the first reply
		// arrives, so no load-more can start from older data.
		Database.GameIntegral_LIST = null;
		initview();
		// Setting start blocks scroll and refresh during the first request. Only this call passes
		// layout as the container to the task.
		start = true;
		getList("", null, page, (ViewGroup) layout, false);
	}
	
	/**
	 * 返回时判断后退网页，否则返回键失效
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	   // Back goes through WebView history first, consuming the key, on key-down only.
	   if ((keyCode == KeyEvent.KEYCODE_BACK)&& (webview.canGoBack()) && event.getAction() == KeyEvent.ACTION_DOWN) {  
	       webview.goBack();  
	       return true;  
	   }
	   // Only the back key finishes the activity.
	   if(keyCode != KeyEvent.KEYCODE_BACK){

      }else{
    	  finish();
      }
	   // Even after finish, the key is still passed to the superclass.
	   return super.onKeyDown(keyCode, event);  
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from layout before destroy so the hierarchy no longer holds a
		// destroyed view.
		if(webview != null){
			((ViewGroup)layout).removeView(webview);
			webview.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the saved URL only when the WebView is showing. Because onPause clears history
		// and cache, returning to the activity starts that page fresh.
		if(webview!= null&&strUrl!=null&&!strUrl.equals("")&&webview.getVisibility()==View.VISIBLE){
			openUrl(strUrl);
		}
	
	}
	
	@Override
	protected void onPause() {
		// Passing true to clearCache also removes disk-cached files, not just the in-memory cache.
		if(webview!= null){
			webview.clearHistory();
			webview.clearFormData();
			webview.clearCache(true);
		}
		super.onPause();
	}
	
	/**
	 * Binds each map in the list to a row showing its "name" and "img" values. The entry button
	 * and the whole row both open the game's round list.
	 */
	class GameAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private Context context;
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		public GameAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows rather than failing.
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
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
	   		ViewHolder holder;
	   		// A new row is inflated and its views are cached in a ViewHolder tag; recycled rows
	   		// reuse that holder.
	   		if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_integral_item,null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.string.successful_click_install);
				holder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.googleplus);
				holder.get_into = (TextView) convertView.findViewById(R.string.application_is_downloading);
				holder.image = (ImageView) convertView.findViewById(R.string.download_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	   		// A missing or empty name sets "" so a recycled row doesn't keep the previous item's
	   		// text.
	   		if(list!=null&&list.size()!=0&&
					list.get(position).get("name")!=null&&!list.get(position).get("name").equals("")){
	   			holder.name.setText(list.get(position).get("name").toString());
	   		  }else{
	   			holder.name.setText("");
	   		  }
	   		// A missing or empty image passes "" to setPicture instead of a stale or null value.
	   		ServiceDialog.setPicture((list!=null&&list.size()!=0&&
					list.get(position).get("img")!=null&&!list.get(position).get("img").equals("")) ? list.get(position).get("img").toString() : "", 
	   					holder.image, ScaleType.CENTER_CROP);
	   		// The listener is reassigned on every bind so it captures the row's current position,
	   		// not the one it was first inflated for.
	   		holder.get_into.setOnClickListener(new OnClickListener() {
	   			public void onClick(View v) {
	   				ServiceDialog.ButtonClickZoomInAnimation(v, 0.8f);
	   				// A non-empty token in USER_MAP is the logged-in test; without one the tap
	   				// opens LoginActivity.
	   				if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null
	            			&& Database.USER_MAP.get("token").length() != 0){
	   					// Opens the round list only when the item has both a non-empty id and
	   					// name, sent as the "id" and "title" extras; otherwise the tap does
	   					// nothing.
	   					if(list!=null&&list.size()!=0&&
		   						list.get(position).get("id")!=null&&!list.get(position).get("id").equals("")&&
	   							list.get(position).get("name")!=null&&!list.get(position).get("name").equals("")){
	   						
	   						Intent intent = new Intent();
	   						intent.setClass(context, GameRoundListActivity.class);
	   						intent.putExtra("id", list.get(position).get("id").toString());
	   						intent.putExtra("title", list.get(position).get("name").toString());
	   						startActivity(intent);
	   					}
	            	}else{
	                	Intent intent = new Intent(context, LoginActivity.class);
	                	startActivity(intent);
	                }
	   			}
	   		});
	   		// Same logic as the entry button, with a smaller zoom animation for the whole row.
	   		holder.layout.setOnClickListener(new OnClickListener() {
	   			public void onClick(View v) {
	   				ServiceDialog.ButtonClickZoomInAnimation(v, 0.97f);
	   				if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null
	            			&& Database.USER_MAP.get("token").length() != 0){
	   					if(list!=null&&list.size()!=0&&
		   						list.get(position).get("id")!=null&&!list.get(position).get("id").equals("")&&
	   							list.get(position).get("name")!=null&&!list.get(position).get("name").equals("")){
	   						
	   						Intent intent = new Intent();
	   						intent.setClass(context, GameRoundListActivity.class);
	   						intent.putExtra("id", list.get(position).get("id").toString());
	   						intent.putExtra("title", list.get(position).get("name").toString());
	   						startActivity(intent);
	   					}
	            	}else{
	                	Intent intent = new Intent(context, LoginActivity.class);
	                	startActivity(intent);
	                }
	   			}
	   		});
	   		
			return convertView;
		}
		
		/**
		 * Caches the row's four child views so binding skips repeated findViewById calls.
		 */
		class ViewHolder {
			public TextView get_into,name;
			public RelativeLayout layout;
			public ImageView image;
		}
	}

}
