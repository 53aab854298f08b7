/*
 * Shows one product's detail page and lets the user pick an attribute, collect it, add it to the
 * cart, buy it, call customer service or share it. onCreate clears the shared product globals in
 * Database, reads the product id and attribute id from the launching Intent, binds views in init,
 * then calls getGoodsDetail. That method posts an "INFO" request, and its success callback reads
 * Database.GOODS_INFO and Database.GOODS_PIC_LIST to fill the image pager, prices, stock, address,
 * warranty, description, attributes and share text. onClick then acts on fields that callback
 * wrote, such as shopping_cart_price, amount_num, selected_attributes and the share strings, so
 * those buttons rely on a detail load having finished. The attribute popup replies through the
 * Handler, which clears the globals and reloads the page with the new attribute id.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetGoodsDetailTask;
import com.mx.talbetia.lord.network.task.collectionTask.AddCollectionTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.ui.dialog.SelectPicPopupWindow;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lint suppression covers the anonymous Handler created in init, which is an inner class
 * holding a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class GoodsDetailActivity extends BaseActivity implements OnClickListener {

	private ViewPager adViewPager;
	/**
	 * Holds one ImageView per picture URL. initPageAdapter rebuilds it on every load, and its size
	 * sets how many indicator dots initCirclePoint creates.
	 */
	private List<View> pageViews=null;//广告页
	private AdPageAdapter adapter;
	private View top,detail_layout;
	private RelativeLayout left_return_btn,right_share_btn,send_integral_title,shop_adress_lay,warranty_in,the_integral_price,shop_attributes_lay;
	private ImageView right_share_title,sold_labels,kefu_img,collection_img;
	private TextView the_title,graphic_details,name,price,send_integral,integral_price,saled,amount,adress,warranty_date,info,shop_attributes,original_price,addto_cart,buy_btn;
	private LinearLayout kefuButton,collection;
	private ImageView imageView2;
	/**
	 * Page indicator dots, one per pager page. AdPageChangeListener uses the array length to
	 * detect the last page.
	 */
	private ImageView[] imageViews;
	/**
	 * fprice comes from "price", now_price from "dprice" and balance_price from "balance". Each is
	 * assigned only when its key is present and non-empty, so after an attribute reload a missing
	 * key leaves the value from the earlier load.
	 */
	private float fprice=0,now_price=0,balance_price=0;
	/**
	 * Formats prices with two decimals, for example 12.5 becomes "12.50" and 79 becomes "79.00".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");
	/**
	 * Filled from the response's "pro" value and handed to the attribute popup. It stays null
	 * until a load supplies that key.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST=null;
	/**
	 * id is the product id from the Intent and is used in every request. selected_attributes
	 * starts as the Intent's "pid" and is replaced by the "proM" id on load; it is sent as "pid"
	 * in the collect and cart requests. shopphone and shopaddress feed the customer service
	 * dialog.
	 */
	private String id,selected_attributes="",shopphone="",shopaddress="";
	private SelectPicPopupWindow menuWindow; //属性弹出框
	/**
	 * Receives the attribute popup's reply: what 1 with a "gid" string in its data Bundle.
	 */
	private Handler handler; //属性弹出框回调
	private WebView webview;
	//分享要用到的参数
	private String mShareContent = "",mSharePicurl = "",mShareUrl = "";
	/**
	 * The price that gates adding to the cart and buying. It is taken from now_price, fprice or
	 * balance_price depending on the "jifen" mode. A value of 0 blocks both actions and shows a
	 * label on the images.
	 */
	private float shopping_cart_price=0;
	/**
	 * Stock count. It is 0 whenever "amount" is missing or not greater than zero.
	 */
	private int amount_num=0;//记录库存数量
	
	/**
	 * Must run after setContentView and before getGoodsDetail, because the success callback writes
	 * into the views bound here.
	 */
	private void init() {
		detail_layout=findViewById(R.string.shopping_integral);
		top=findViewById(R.string.periphery_integral);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn=(RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		right_share_btn=(RelativeLayout) findViewById(com.mx.mellevex.R.id.right_share_btn);
		right_share_btn.setVisibility(View.VISIBLE);
		right_share_title=(ImageView) findViewById(com.mx.mellevex.R.id.right_share_title);
		the_title=(TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setText(getResources().getString(R.id.the_integral_price_title));
		adViewPager=(ViewPager) findViewById(cn.sharesdk.R.string.kakaostory_client_inavailable);
		name=(TextView) findViewById(R.string.the_price);
		price=(TextView) findViewById(R.string.event_details);
		send_integral_title=(RelativeLayout) findViewById(R.string.to_call);
		send_integral=(TextView) findViewById(R.string.the_guest_service);
		the_integral_price=(RelativeLayout) findViewById(R.string.the_collection_btn);
		integral_price=(TextView) findViewById(R.string.to_buy);
		original_price=(TextView) findViewById(R.string.goods_details2);
		saled=(TextView) findViewById(R.string.the_sale);
		amount=(TextView) findViewById(R.string.finish);
		shop_adress_lay=(RelativeLayout) findViewById(R.string.award_points);
		adress=(TextView) findViewById(R.string.the_price2);
		warranty_in=(RelativeLayout) findViewById(R.string.the_discount);
		warranty_date=(TextView) findViewById(R.string.canot_add_to_cart);
		info=(TextView) findViewById(R.string.hasbeen_add_cart);
		shop_attributes_lay=(RelativeLayout) findViewById(R.string.the_warranty_date);
		shop_attributes=(TextView) findViewById(R.string.snapped_up);
		graphic_details=(TextView) findViewById(R.string.goto_shopping_settlement);
		kefuButton=(LinearLayout) findViewById(R.string.nohave_goods);
		kefu_img=(ImageView) findViewById(R.string.stay_in_this);
		collection=(LinearLayout) findViewById(R.string.failed_addto_cart);
		collection_img=(ImageView) findViewById(R.string.has_joined_collection);
		addto_cart=(TextView) findViewById(R.string.join_collection_failure);
		buy_btn=(TextView) findViewById(R.string.the_editor);
		sold_labels=(ImageView) findViewById(R.string.cart_is_empty);
		// The collect and cart buttons start hidden. onSucceed shows them only when the product's
		// uid equals Constant.UID.
		collection.setVisibility(View.GONE);
		addto_cart.setVisibility(View.GONE);
		//判断什么时候显示收藏和加入购物车按钮根据返回值的uid==Constant.UID来判断
		
		//设置背景颜色
		detail_layout.setBackgroundColor(Database.colorvalue_background_main);
		name.setTextColor(Database.colorvalue_font_main);
		price.setTextColor(Database.colorvalue_default_maintone);
		integral_price.setTextColor(Database.colorvalue_default_maintone);
		saled.setTextColor(Database.colorvalue_default_maintone);
		amount.setTextColor(Database.colorvalue_default_maintone);
		
		//设置图片
		ServiceDialog.setSDCardBitmap(right_share_title,"wddd_fx_top.png",ScaleType.FIT_CENTER,GoodsDetailActivity.this);
		ServiceDialog.setSDCardBitmap(kefu_img,"wddd_kf.png",ScaleType.FIT_CENTER,GoodsDetailActivity.this);
		ServiceDialog.setSDCardBitmap(collection_img,"wddd_sc.png",ScaleType.FIT_CENTER,GoodsDetailActivity.this);
		ServiceDialog.setSDCardBitmap(addto_cart,"gg_an_1.png",GoodsDetailActivity.this);
		ServiceDialog.setSDCardBitmap(buy_btn,"gg_an_2.png",GoodsDetailActivity.this);
		
		//按钮点击事件
		left_return_btn.setOnClickListener(this);
		right_share_btn.setOnClickListener(this);
		graphic_details.setOnClickListener(this);
		kefuButton.setOnClickListener(this);
		collection.setOnClickListener(this);
		addto_cart.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
		shop_attributes.setOnClickListener(this);
		
		//属性弹出框回调
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					switch(msg.what){
					case 1://回调
						//点击确定按钮后的回调事件
						Bundle b = msg.getData();
						String gid = b.getString("gid");
						
						shop_attributes.setText(getResources().getString(R.id.message)+gid);
						
						if(gid!=null && !gid.equals("")){
							Database.GOODS_INFO.clear();
							Database.GOODS_PIC_LIST.clear();
							getGoodsDetail(id,Constant.UID,gid);
						}
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Rebuilds the dot row from scratch, one 10 by 10 pixel ImageView per page with 5 pixel side
	 * margins, with the first dot checked. For example, 3 pictures give 3 dots with dot 0 checked.
	 * It reads pageViews.size(), so initPageAdapter must run first.
	 */
	private void initCirclePoint(){
		ViewGroup group = (ViewGroup)findViewById(R.string.not_provide);
		if(group!=null){
			group.removeAllViews();
		}
		if(imageViews!=null){
			imageViews = null;
		}
		imageViews = new ImageView[pageViews.size()];
		for(int i=0; i<pageViews.size(); i++){
			imageView2 = new ImageView(GoodsDetailActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
			lp.setMargins(5, 0, 5, 0);
			imageView2.setLayoutParams(lp);
			imageViews[i] = imageView2;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
			}
		    group.addView(imageViews[i]);
		}
	}
	
	//初始化广告页的adapter
		private void initPageAdapter(){
			if(pageViews!=null){
				pageViews=null;
			}
			// A fresh list on each call means a reload after an attribute change replaces the
			// pages instead of appending to them.
			pageViews = new ArrayList<View>();
			for(int i=0;i<Database.GOODS_PIC_LIST.size();i++){
				ImageView image=new ImageView(GoodsDetailActivity.this);
				image.setScaleType(ScaleType.FIT_CENTER);
				// Each page starts an asynchronous image load, so a page can appear before its
				// picture arrives.
				setPicture(Database.GOODS_PIC_LIST.get(i),image,ScaleType.FIT_CENTER);
				pageViews.add(image);
			}
			// The adapter is only created here. The success callback attaches it to the ViewPager
			// after the dots are built.
			adapter = new AdPageAdapter(pageViews);
		}
		
		/**
		 * Loads HttpURL.HTTP_LOGIN8 + seller uid + "/id/" + goods id with JavaScript enabled. For
		 * example, uid "7" and goods "42" give HTTP_LOGIN8 + "7/id/42".
		 */
		@SuppressLint("SetJavaScriptEnabled") private void loadweb(String shareuid,String goodsid){
			webview=(WebView) findViewById(R.string.continue_tobuy);
			WebSettings setting=webview.getSettings();
	        setting.setJavaScriptEnabled(true);
			webview.loadUrl(HttpURL.HTTP_LOGIN8+shareuid+"/id/"+goodsid);
			webview.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				// Returning true after loading the URL into the same view keeps every followed
				// link inside this WebView. The start and finish overrides only call super.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}
		
		/**
		 * 加载图片
		 * */
		private void setPicture(String url, final ImageView image, final ScaleType type) {
			// Uses the application's shared image loader and display options. Every callback
			// reapplies the requested scale type. Only a completed load turns adjustViewBounds on,
			// so the view sizes to the loaded bitmap; a cancelled load turns it off.
			MyApplication.getInstance().imageLoader.displayImage(url, image, MyApplication.getInstance().options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					final ImageView img = (ImageView) view;
					if (img != null) {
						img.setScaleType(type);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					final ImageView img = (ImageView) view;
					if (img != null) {
						img.setScaleType(type);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					final ImageView img = (ImageView) view;
					if (img != null) {
						img.setAdjustViewBounds(true);
						img.setScaleType(type);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					final ImageView img = (ImageView) view;
					if (img != null) {
						img.setAdjustViewBounds(false);
						img.setScaleType(type);
					}
				}
			});
		}
	/**
	 * 请求初始化页面数据
	 * */
	public void getGoodsDetail(final String goodsid,String uid,String pid) {
		 // The body is {"request":"INFO","param":{uid,id,pid,imei,phone,versioncode}}, serialized
		 // by JsonHelper. It is called from onCreate and from the attribute Handler with the same
		 // goods id.
		 HashMap<String,String> data;
		 //获取用户手机号和IMEI号码
		 TelephonyManager  telephonyManager =(TelephonyManager)MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		 data = new HashMap<String, String>();
		 data.put("uid", uid);
		 data.put("id", goodsid);
		 data.put("pid", pid);
		 data.put("imei", telephonyManager.getDeviceId());
		 // When no line number is available, an empty phone value is sent, so the "phone" key is
		 // always present.
		 if(telephonyManager.getLine1Number()!=null && telephonyManager.getLine1Number()!=""){
			 data.put("phone", telephonyManager.getLine1Number());
		 }else{
			 data.put("phone", "");
		 }
		 data.put("versioncode", Constant.VERSIONCODE);
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 map.put("request", "INFO");
		 map.put("param", data);
		 String json = JsonHelper.toJson(map);
		 GetGoodsDetailTask mytask = new GetGoodsDetailTask("",GoodsDetailActivity.this,(ViewGroup)findViewById(R.string.shopping_integral),json);
		 // The success path reads Database.GOODS_INFO and Database.GOODS_PIC_LIST, so it depends
		 // on the task having filled them by then.
		 mytask.execute(new TaskCallback[]{new TaskCallback()
		 {
			 @Override
			 public void onSucceed()
			 {
				 //初始化广告页面
				 initPageAdapter();
				 initCirclePoint();
				 adViewPager.setAdapter(adapter);
				 adViewPager.setOnPageChangeListener(new AdPageChangeListener());
				 
				 
				 //判断显示收藏入口，显示为自己的商品则显示收藏相关入口
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("uid")!=null && Database.GOODS_INFO.get("uid").equals(Constant.UID)){
					 collection.setVisibility(View.VISIBLE);
					 addto_cart.setVisibility(View.VISIBLE);
				 }
				 
				 //加载网页详情
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("uid")!=null && !Database.GOODS_INFO.get("uid").equals("")){
					loadweb(Database.GOODS_INFO.get("uid").toString(),goodsid);
				 }
				 
				 
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("name")!=null && !Database.GOODS_INFO.get("name").equals("")){
					 name.setText(Database.GOODS_INFO.get("name").toString());
				 }
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("price")!=null && !Database.GOODS_INFO.get("price").equals("")){
					 // Prices go through Float.parseFloat, so a non-numeric value throws
					 // NumberFormatException out of this callback.
					 fprice=Float.parseFloat(Database.GOODS_INFO.get("price").toString());
				 }
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("dprice")!=null && !Database.GOODS_INFO.get("dprice").equals("")){
					 now_price=Float.parseFloat(Database.GOODS_INFO.get("dprice").toString());
				 }
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("balance")!=null && !Database.GOODS_INFO.get("balance").equals("")){
					 balance_price=Float.parseFloat(Database.GOODS_INFO.get("balance").toString());
				 }
				 
				 //0表示只能用现金方式兑换
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("jifen")!=null && !Database.GOODS_INFO.get("jifen").equals("") && Database.GOODS_INFO.get("jifen").toString().length()!=0 && Float.parseFloat(Database.GOODS_INFO.get("jifen").toString())==0) {
					 if(now_price!=0 && fprice!=0){
						 shopping_cart_price=now_price;
						 price.setText(getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(now_price));
						 original_price.setVisibility(View.VISIBLE);
						 original_price.setText(getResources().getString(R.id.detail_info_title)+getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(fprice));
						 //原价带删除线
						 original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  
					 }else{
						 shopping_cart_price=fprice;
						 original_price.setVisibility(View.GONE);
						 price.setText(getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(fprice));
					 }
					 the_integral_price.setVisibility(View.GONE);
					 send_integral_title.setVisibility(View.GONE);
					 //判断是否能抵一部分
					 if(balance_price!=0){
						send_integral_title.setVisibility(View.VISIBLE);
						send_integral.setText(""+((int)balance_price));
					 } 
					 
				 //1表示只能用积分方式兑换
				 }else if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("jifen")!=null && !Database.GOODS_INFO.get("jifen").equals("") && Database.GOODS_INFO.get("jifen").toString().length()!=0 && Float.parseFloat(Database.GOODS_INFO.get("jifen").toString())==1) {
					shopping_cart_price=balance_price;
					the_integral_price.setVisibility(View.VISIBLE);
					send_integral_title.setVisibility(View.GONE);
					if(balance_price!=0){
						integral_price.setText(""+((int)balance_price));
					}else{
						integral_price.setText("0");
					}
					if(fprice!=0){
						price.setText(getResources().getString(R.id.imgRichpushBtnBack)+decimalFormat.format(fprice));
					}else{
						price.setVisibility(View.GONE);
					}
				 }
				 
				 //价格为0时显示估价代购标识，库存为0时显示预售标识
				 if(shopping_cart_price==0){
					sold_labels.setVisibility(View.VISIBLE);
					boolean useDefaultImage= ServiceDialog.setSDCardBitmap(sold_labels, "gg_jgdd.png", ScaleType.FIT_XY, GoodsDetailActivity.this);
					if(useDefaultImage){
						sold_labels.setImageDrawable(getResources().getDrawable(R.drawable.gg_jgdd));
					}
				 }else{
					sold_labels.setVisibility(View.GONE); 
				 }
				 
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("samount")!=null && !Database.GOODS_INFO.get("samount").equals("") && Database.GOODS_INFO.get("samount").toString().length()!=0){
					 // The sold count is truncated to an integer, for example "12.0" shows "12". A
					 // missing value shows "0".
					 int soldAmount=(int)Float.parseFloat(Database.GOODS_INFO.get("samount").toString());
					 saled.setText(""+soldAmount);
				 }else{
					 saled.setText("0");
				 }
				 
				 
				 
				 // With stock above zero, the inner if/else leaves the label exactly as the price
				 // check set it. With no stock, the label is forced visible with the "gg_ysq.png"
				 // image, which replaces the zero-price image.
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("amount")!=null && !Database.GOODS_INFO.get("amount").equals("") && Database.GOODS_INFO.get("amount").toString().length()!=0 && Float.parseFloat(Database.GOODS_INFO.get("amount").toString())>0){
					 amount_num=(int)Float.parseFloat(Database.GOODS_INFO.get("amount").toString());
					 if(sold_labels.getVisibility()==View.VISIBLE){
						 sold_labels.setVisibility(View.VISIBLE);
					 }else{
						 sold_labels.setVisibility(View.GONE);
					 }
				 }else{
					amount_num=0;
					sold_labels.setVisibility(View.VISIBLE);
					boolean useDefaultImage= ServiceDialog.setSDCardBitmap(sold_labels, "gg_ysq.png", ScaleType.FIT_XY, GoodsDetailActivity.this);
					if(useDefaultImage){
						sold_labels.setImageDrawable(getResources().getDrawable(R.drawable.gg_ysq));
					}
				 }
				 amount.setText(amount_num+"");
				 
				 // The address comes from the product's shopaddress, else the service map's
				 // address, else the row is hidden. The shopaddress field is set only in the first
				 // case.
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("shopaddress")!=null && !Database.GOODS_INFO.get("shopaddress").equals("")){
					 shopaddress=Database.GOODS_INFO.get("shopaddress").toString();
					 shop_adress_lay.setVisibility(View.VISIBLE);
					 adress.setText(shopaddress);
				 }else if(Database.SERVICE_MAP != null && Database.SERVICE_MAP.size()!=0 && Database.SERVICE_MAP.get("address")!=null && !Database.SERVICE_MAP.get("address").equals("")){
					 shop_adress_lay.setVisibility(View.VISIBLE);
					 adress.setText(Database.SERVICE_MAP.get("address"));
				 }
				 else{
					 shop_adress_lay.setVisibility(View.GONE);
				 }
				 // shopphone is overwritten only when the response carries a value. Otherwise it
				 // keeps the previous load's value or the initial "".
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("shopphone")!=null && !Database.GOODS_INFO.get("shopphone").equals("")){
					 shopphone=Database.GOODS_INFO.get("shopphone").toString(); 
				 }
				 
				 // Values other than "" and "0" show as the value, a tab, then the localized
				 // suffix. This callback never hides the warranty row.
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("warrant")!=null && !Database.GOODS_INFO.get("warrant").equals("") && !Database.GOODS_INFO.get("warrant").equals("0")){
					 warranty_in.setVisibility(View.VISIBLE);
					 warranty_date.setText(Database.GOODS_INFO.get("warrant").toString()+"\t"+getResources().getString(R.id.warranty_date_title));
				 }
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("description")!=null && !Database.GOODS_INFO.get("description").equals("") && Database.GOODS_INFO.get("description").toString().length()!=0){
					 info.setText(TextViewUtil.StringFilter(Database.GOODS_INFO.get("description").toString()));
				 }
				 
				 // The "pro" value is cast unchecked. Anything other than a list of maps fails
				 // here, or later where the popup reads it.
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("pro")!=null && !Database.GOODS_INFO.get("pro").equals("") && Database.GOODS_INFO.get("pro").toString().length()!=0){
					 attributesLIST=(ArrayList<LinkedHashTreeMap<String, String>>) Database.GOODS_INFO.get("pro");
					 shop_attributes_lay.setVisibility(View.VISIBLE);
				 }else{
					 shop_attributes_lay.setVisibility(View.GONE);
				 }
				 
				 //获取属性名称
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("proM")!=null && !Database.GOODS_INFO.get("proM").equals("")){
					 // The proM map's "value" labels the current attribute, and its "id" becomes
					 // selected_attributes for later collect and cart requests.
					 LinkedHashTreeMap<String, String> goods_pro_m=(LinkedHashTreeMap<String, String>) Database.GOODS_INFO.get("proM");
					 if(goods_pro_m.get("value") != null && !goods_pro_m.get("value").equals("")){
						 shop_attributes.setText(getResources().getString(R.id.message)+goods_pro_m.get("value"));
					 }
					 if(goods_pro_m.get("id") != null && !goods_pro_m.get("id").equals("")){
						 selected_attributes=goods_pro_m.get("id");
					 }
				 }
				 
				//拼接分享内容
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("name")!=null && Database.GOODS_INFO.get("price")!=null && Database.GOODS_INFO.get("description")!=null){
					 // Share text needs name, price and description. The description is cut to its
					 // first 30 characters: a 45-character description keeps 30. "..." is appended
					 // in every case, including short descriptions.
					 String description="";
					 if(!Database.GOODS_INFO.get("description").equals("") && Database.GOODS_INFO.get("description").toString().length()>30){
						 description=Database.GOODS_INFO.get("description").toString().substring(0, 30);
					 }else{
						 description=Database.GOODS_INFO.get("description").toString();
					 }
					 mShareContent = getResources().getString(R.id.text100)+"："+Database.GOODS_INFO.get("name").toString()+"--"+getResources().getString(R.id.rightoff_involved_in)+Database.GOODS_INFO.get("price").toString()+"--"+getResources().getString(R.id.text200)+"："+description+"...";
				 }else{
					 mShareContent = "";
				 }
				 // The first picture is the share image, or Database.MYLOG when there are no
				 // pictures.
				 if(Database.GOODS_PIC_LIST!=null && Database.GOODS_PIC_LIST.size()!=0 && Database.GOODS_PIC_LIST.get(0)!=null){
					 mSharePicurl=Database.GOODS_PIC_LIST.get(0);
				 }else{
					 mSharePicurl=Database.MYLOG;
				 }
				 // The product's shareLink is used when present; otherwise the link is
				 // HttpURL.HTTP_LOGIN9 + Constant.UID.
				 if(Database.GOODS_INFO != null && Database.GOODS_INFO.get("shareLink")!=null && !Database.GOODS_INFO.get("shareLink").equals("")){
					 mShareUrl=Database.GOODS_INFO.get("shareLink").toString();
				 }else{
					 mShareUrl=HttpURL.HTTP_LOGIN9+Constant.UID;
				 }
			 }
			 
			 @Override
			 public void onFailed()
			 {
				 // On failure, control passes to UnNetWork with the same root view id the task
				 // used and the current GOODS_INFO.
				 UnNetWork net  = new UnNetWork();
				 net.setNetWorkParameter(null, R.string.shopping_integral, Database.GOODS_INFO, 1);
			 }
		 }
		 
		 });
	}
	
	
	/**
	 * Opens the graphic detail page when the user keeps dragging on the last image. The detail URL
	 * uses Constant.UID, while loadweb uses the seller uid.
	 */
	private final class AdPageChangeListener implements OnPageChangeListener{
		/**
		 * Last scroll state reported by the ViewPager. 1 is ViewPager.SCROLL_STATE_DRAGGING.
		 */
		int state;
		@Override
		public void onPageScrollStateChanged(int state) {
			this.state = state;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			// 在最后一页继续拖动时进入图文详情页
			if(position == (imageViews.length - 1) && position != 0){ 
				if(state == 1){
					// Resetting state to 0 makes one drag open the detail page only once, even
					// though onPageScrolled keeps firing during the drag.
					state = 0;
					Intent intent =new Intent();
					intent.setClass(GoodsDetailActivity.this, HtmlGraphicDetailsActivity.class); //设置图文详情页
					String title=GoodsDetailActivity.this.getResources().getString(R.id.detail_saled_title);
					String url=HttpURL.HTTP_LOGIN8+Constant.UID+"/id/"+id;
					intent.putExtra("title", title);
					intent.putExtra("strUrl", url);
					startActivity(intent);
				}
			}
		}
		@Override
		public void onPageSelected(int position) {
			// 设置底部小点选中状态
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.ad_radio_checked);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		} 
	}
	
	/**
	 * Pages are views built in advance. instantiateItem adds the view to the container and returns
	 * it as the page key, so isViewFromObject compares by identity.
	 */
	private final class AdPageAdapter extends PagerAdapter{
		private List<View> views = null;
		
		public AdPageAdapter(List<View> views){
			this.views = views;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Tapping any page opens ImagePagerActivity with the whole picture list, provided the
			// list is non-empty.
			views.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Database.GOODS_PIC_LIST!=null && Database.GOODS_PIC_LIST.size()!=0 && !Database.GOODS_PIC_LIST.equals("")) {
						ServiceDialog.ButtonClickZoomInAnimation(views.get(position), 0.96f);//点击图片变小、变大
						Intent intent =new Intent();
						intent.setClass(GoodsDetailActivity.this, ImagePagerActivity.class);
						intent.putExtra("from", "GoodsDetail");
						intent.putExtra("pictureList", Database.GOODS_PIC_LIST);
						startActivity(intent);
					}
				}
			});
			return views.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Each case first plays the press animation on its
		// button.
		switch(v.getId()){
		case cn.sharesdk.R.string.baidutieba_client_inavailable://返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);//点击图片变小、变大
			finish();
			break;
		case R.string.nohave_goods://客服按钮
			ServiceDialog.ButtonClickZoomInAnimation(kefuButton,0.75f);//点击图片变小、变大
			// The address prefers the product's shopaddress, then the service map's address, else
			// it stays empty. The phone prefers shopphone, else the stored "phone" preference.
			String address="";
			if(shopaddress!=null && !shopaddress.equals("")){
				address=shopaddress;
			}else if(Database.SERVICE_MAP != null && Database.SERVICE_MAP.size()!=0 && Database.SERVICE_MAP.get("address")!=null && !Database.SERVICE_MAP.get("address").equals("")){
				address=Database.SERVICE_MAP.get("address");
			}
			String phone="";
			if(shopphone!=null && !shopphone.equals("")){
				phone=shopphone;
			}else{
				phone=PreferenceHelper.getMyPreference().getSetting().getString("phone", "");
			}
			ServiceDialog.CustomerServiceDialog(GoodsDetailActivity.this,phone,address);
			break;
		case R.string.snapped_up: 
			ServiceDialog.ButtonClickZoomInAnimation(shop_attributes,0.95f);//点击图片变小、变大
			// The popup opens only when attributes exist. It gets the Handler and the current
			// attribute id, and its choice comes back through the Handler as message 1.
			if(attributesLIST != null && attributesLIST.size()!= 0 && !attributesLIST.equals("")){
				//实例化SelectPicPopupWindow并设置属性
				menuWindow = new SelectPicPopupWindow(GoodsDetailActivity.this,handler,attributesLIST,selected_attributes);//参数1为该类的引用,参数2为handler
				//显示窗口
				menuWindow.showAtLocation((View) GoodsDetailActivity.this.findViewById(R.string.shopping_integral), 
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			}
			break;
		// Builds the same detail URL as the pager's last-page drag, from Constant.UID and the
		// product id.
		case R.string.goto_shopping_settlement:
			ServiceDialog.ButtonClickZoomInAnimation(graphic_details,0.75f);//点击图片变小、变大
			Intent intent =new Intent();
			intent.setClass(GoodsDetailActivity.this, HtmlGraphicDetailsActivity.class); //设置图文详情页
			String title=GoodsDetailActivity.this.getResources().getString(R.id.detail_saled_title);
			String url=HttpURL.HTTP_LOGIN8+Constant.UID+"/id/"+id;
			intent.putExtra("title", title);
			intent.putExtra("strUrl", url);
			startActivity(intent);
			break;
		case R.string.failed_addto_cart: //点击收藏按钮
			ServiceDialog.ButtonClickZoomInAnimation(collection,0.75f);//点击图片变小、变大
			//判断是否已经登录
			if(Database.USER_MAP != null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
					HashMap<String,String> data;
					data = new HashMap<String, String>();
					data.put("uid", Constant.UID);
					data.put("gid", id);
					data.put("pid", selected_attributes);
					data.put("token",Database.USER_MAP.get("token"));
					data.put("versioncode", Constant.VERSIONCODE);
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The collect request is "UFA" and carries the product id, the selected
					// attribute id and the token.
					map.put("request", "UFA");
					map.put("param", data);
					String json = JsonHelper.toJson(map);
					AddCollectionTask mytask = new AddCollectionTask("",GoodsDetailActivity.this,(ViewGroup)findViewById(R.string.shopping_integral),json);
					mytask.execute(new TaskCallback[]{new TaskCallback()
					{
						@Override
						public void onSucceed()
						{
							Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.collection_img), Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailed()
						{
							Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.addto_cart), Toast.LENGTH_SHORT).show();
						}
					}
					});
			}else{
				Intent in_login=new Intent(GoodsDetailActivity.this,LoginActivity.class);
				startActivity(in_login);
			}
			
			break;
		case R.string.join_collection_failure: //点击加入购物车按钮
			ServiceDialog.ButtonClickZoomInAnimation(addto_cart,0.85f);//点击图片变小、变大
			//首先判断能否加入购物车
			if(shopping_cart_price<=0){//价格为0时不能加入购物车
				Toast.makeText(GoodsDetailActivity.this,getResources().getString(R.id.warranty_date), Toast.LENGTH_LONG).show();
				break;
			}
			if(amount_num<=0){
				Toast.makeText(GoodsDetailActivity.this,getResources().getString(R.id.fullWebView), Toast.LENGTH_LONG).show();
				break;
			}
			
			//判断是否已经登录
			if(Database.USER_MAP != null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
				HashMap<String,String> data;
				data = new HashMap<String, String>();
				data.put("uid", Constant.UID);
				data.put("gid", id);
				data.put("pid", selected_attributes);
				data.put("token",Database.USER_MAP.get("token"));
				data.put("versioncode", Constant.VERSIONCODE);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The cart request is "UCA", with the same parameters as the collect request.
				map.put("request", "UCA");
				map.put("param", data);
				String json = JsonHelper.toJson(map);
				AddGoodsTask mytask = new AddGoodsTask("",GoodsDetailActivity.this,(ViewGroup)findViewById(R.string.shopping_integral),json);
				mytask.execute(new TaskCallback[]{new TaskCallback()
				{
					@Override
					public void onSucceed()
					{
						// Counts cart additions per stored "phone_account" value. A missing key
						// reads as 0, so both branches store num+1; for example, 4 becomes 5.
						String phone=PreferenceHelper.getMyPreference().getSetting().getString("phone_account","");
						int num=PreferenceHelper.getMyPreference().getSetting().getInt(phone, 0);
						if(num!=0){//累加该账号的计数
							PreferenceHelper.getMyPreference().getEditor().putInt(phone, num+1).commit();
						}else{
							PreferenceHelper.getMyPreference().getEditor().putInt(phone, 1).commit();
						}
						// The positive button only dismisses the dialog. The negative button
						// closes this page and opens the shopping cart.
						CustomDialogNoTitle.Builder builder=new CustomDialogNoTitle.Builder(GoodsDetailActivity.this);
						builder.setMessage(getResources().getString(R.id.detail_info));
						builder.setPositiveButton(getResources().getString(R.id.gd_webView), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});							 
						builder.setNegativeButton(getResources().getString(R.id.graphic_details), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								GoodsDetailActivity.this.finish();
								Intent intent=new Intent(GoodsDetailActivity.this,ShoppingCartActivity.class);
								startActivity(intent);
							}
						});
						builder.create().show();
					}
					
					@Override
					public void onFailed()
					{
						Toast.makeText(GoodsDetailActivity.this, getResources().getString(R.id.collection), Toast.LENGTH_SHORT).show();
					}
				}
				});
			}else{
				// Unlike the collect path, this login Intent carries from "goodsDetail".
				Intent in_login=new Intent();
				in_login.putExtra("from", "goodsDetail");
				in_login.setClass(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(in_login);
			}
			break;
		case R.string.the_editor: //点击立即购买按钮
			ServiceDialog.ButtonClickZoomInAnimation(buy_btn,0.85f);//点击图片变小、变大
			// For buying, login and a non-null GOODS_INFO are checked first, then price, then
			// stock. On success MyCheckOrderActivity gets from "1" and the product id, and this
			// page finishes.
			if(Database.GOODS_INFO != null && Database.USER_MAP != null && Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0){
				if(shopping_cart_price<=0){//价格为0时不能购买
					Toast.makeText(GoodsDetailActivity.this,getResources().getString(R.id.viewGroup), Toast.LENGTH_LONG).show();
					break;
				}
				if(amount_num<=0){
					Toast.makeText(GoodsDetailActivity.this,getResources().getString(R.id.fullWebView), Toast.LENGTH_LONG).show();
					break;
				}
				Intent in=new Intent(GoodsDetailActivity.this,MyCheckOrderActivity.class);
				in.putExtra("from", "1");
				in.putExtra("id", id);
				startActivity(in);
				finish();
			}else{
				Intent in_login=new Intent();
				in_login.setClass(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(in_login);
			}
			break;
		case com.mx.mellevex.R.id.right_share_btn: //点击分享按钮
			ServiceDialog.ButtonClickZoomInAnimation(right_share_btn,0.75f);//点击图片变小、变大
			// Shares the three strings set by the last successful load. Before any load they are
			// all empty.
			ShareUtil.initOnekeyShare(GoodsDetailActivity.this,mShareContent,mSharePicurl,mShareUrl);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		// Clearing the globals before the request means nothing from a previously viewed product
		// remains in them when this page's callback runs.
		Database.GOODS_INFO=null;
		Database.GOODS_PIC_LIST=null;
		
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		// This may be null when the Intent has no "pid". It is then sent as the request's pid.
		selected_attributes=intent.getStringExtra("pid");
		init();
		getGoodsDetail(id,Constant.UID,selected_attributes);
	}
}
