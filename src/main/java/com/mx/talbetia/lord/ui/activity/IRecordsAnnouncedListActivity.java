/*
 * Shows a horizontally swiped pager of announced-result cards, one card per goods record fetched
 * from the server, with later batches appended as the user swipes. onStart clears the cards and
 * the shared Database.IR_GOODS_LIST and calls getGoodsList for the first batch. The task callback
 * builds card views through initPageAdapter and addGoods, then either installs a new AdPageAdapter
 * or hands the grown list to the existing one. AdPageChangeListener reads the shared list and,
 * near the end of the loaded cards, requests the next batch with action "DOWN", keyed by the last
 * record's id. The start and has_goods flags are shared between the callback and the listener and
 * decide whether another batch may be requested.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.CustomDialogPBNumList;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IRecordsAnnouncedListActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager flipView;
	private AdPageAdapter adapter;
	/**
	 * Card views in display order; onStart replaces the list, and each batch appends to it in
	 * place.
	 */
	private List<View> pageViews=null;
	private RelativeLayout left_return_btn;
	private LayoutInflater inflater;
	private View view_panicbuying;
	/**
	 * True while a next-batch request started by the page listener is pending; both callbacks
	 * clear it, and the listener will not start another while it is set.
	 */
	private boolean start=false;
	/**
	 * Set false after an empty, non-1000 or failed response, which stops the page listener from
	 * asking for more.
	 */
	private boolean has_goods=true;
	private RelativeLayout no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout2);
		inflater = getLayoutInflater();
		pageViews=new ArrayList<View>();
		InitView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Each start loads page 1 again, so the cards and the shared list start again with it.
		pageViews = new ArrayList<View>();
		Database.IR_GOODS_LIST = null;
		getGoodsList("", Constant.UID, "", getResources().getString(R.id.start_early_hour),(ViewGroup)view_panicbuying,false,false);
	}
	/**
	 * Builds the JSON body {"request":"GETALL","param":{id,uid,action,versioncode}} and runs
	 * GetIRListTask against url. s_id is the last loaded record's id when paging and "" for the
	 * first page; is_need_request_next_data chooses between appending to the current adapter and
	 * creating a new one.
	 */
	public void getGoodsList(String s_id,String s_uid,String s_action,String url,ViewGroup listview,boolean is_show_progress,boolean is_need_request_next_data) {
		HashMap<String, Object> param= new HashMap<String, Object>();
		param.put("id", s_id);
		param.put("uid", s_uid);
		param.put("action", s_action);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> hashmap2 = new HashMap<String, Object>();
		hashmap2.put("request", "GETALL");
		hashmap2.put("param", param);
		String param2 = JsonHelper.toJson(hashmap2);
		final GetIRListTask getIRListTask = new GetIRListTask(url, this,listview,param2,is_show_progress);
		getIRListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Cleared before the result is examined, so every outcome of the response releases
				// the pending flag.
				start=false;
				// Only code 1000 counts as a usable response; any other code takes the same path
				// as an empty result below.
				if(getIRListTask.code==1000){
					if (getIRListTask.IR_GOODS_LIST==null
							||getIRListTask.IR_GOODS_LIST.size()==0) {
						// An empty result ends paging through has_goods; after a "DOWN" request the
						// pages already shown stay, otherwise the pager gives way to the empty view.
						has_goods=false;
						if(s_action.equals("DOWN")){
							no_data.setVisibility(View.GONE);
							flipView.setVisibility(View.VISIBLE);
						}else{
							no_data.setVisibility(View.VISIBLE);
							flipView.setVisibility(View.GONE);
						}
						return;
					}
					has_goods=true;
					no_data.setVisibility(View.GONE);
					flipView.setVisibility(View.VISIBLE);
					// Appends the new cards to pageViews, so after a "DOWN" batch the list holds
					// the earlier cards followed by the new ones.
					initPageAdapter(getIRListTask.IR_GOODS_LIST);
					// The first load sets a new adapter; a later batch keeps the existing adapter,
					// because setting a new one would send the pager back to its first page.
					if(!is_need_request_next_data){
						adapter = new AdPageAdapter(pageViews);
						flipView.setAdapter(adapter);
					}else{
						// Needed besides notifyDataSetChanged, since the adapter returns a cached
						// size from getCount and only refreshes it here or in its constructor.
						adapter.setListViews(pageViews);
						adapter.notifyDataSetChanged();
					}
				}else{
					has_goods=false;
					if(s_action.equals("DOWN")){
						no_data.setVisibility(View.GONE);
						flipView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						flipView.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFailed() {
				// A failed request shows a short toast and ends paging; on a "DOWN" request the
				// cards already loaded stay on screen.
				Toast.makeText(IRecordsAnnouncedListActivity.this, getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
				if(s_action.equals("DOWN")){
					no_data.setVisibility(View.GONE);
					flipView.setVisibility(View.VISIBLE);
				}else{
				no_data.setVisibility(View.VISIBLE);
				flipView.setVisibility(View.GONE);
				}
				has_goods=false;
				start=false;
			}
		});
	}
	private void InitView() {
		view_panicbuying=findViewById(R.string.visit_the);
		left_return_btn=(RelativeLayout)findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
		no_data=(RelativeLayout)findViewById(R.string.add_new_address);
		left_return_btn.setOnClickListener(this);
		flipView = (ViewPager) findViewById(com.mx.mellevex.R.id.flip_view);
		flipView.setOnPageChangeListener(new AdPageChangeListener());
		// Keeps three pages on each side of the current one attached, so nearby cards stay built
		// while swiping.
		flipView.setOffscreenPageLimit(3);
		flipView.setPageMargin(20);
		// Touches on the surrounding container are passed on to the pager so the side pages can be swiped too
		view_panicbuying.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The container reports the touch as handled only when the pager does.
				return flipView.dispatchTouchEvent(event);
			}
		});
	}
	/**
	 * Inflates one card per record, fills it through addGoods with the record's index, and appends
	 * it to pageViews; it is called only after the callback has checked that the list is
	 * non-empty.
	 */
	private void initPageAdapter(ArrayList<LinkedHashTreeMap<String,Object>> list) {
		for(int i=0;i<list.size();i++){
			View view=inflater.inflate(R.layout.list_panicbuying_item2, null);
			final ImageView imageView=(ImageView) view.findViewById(R.string.the_consignee);
			final TextView goodsname=(TextView)view.findViewById(R.string.toast_reminder_colourful17);
			final TextView issue=(TextView)view.findViewById(R.string.the_winner_numb);
			final TextView buytime=(TextView)view.findViewById(R.string.the_start_time);
			final TextView number=(TextView)view.findViewById(R.string.the_participate_in_title);
			TextView price=(TextView)view.findViewById(R.string.online_payment);
			TextView emptyscar_btn=(TextView)view.findViewById(R.string.register_now);
			TextView total_number=(TextView)view.findViewById(R.string.the_total_required2);
			TextView residue_number=(TextView)view.findViewById(R.string.has_involved_in2);
			TextView startTime=(TextView)view.findViewById(R.string.the_packet_tail);
			addGoods(i,imageView,goodsname,price,issue,emptyscar_btn,buytime,number,total_number,residue_number,startTime,list);
			pageViews.add(view);
		}

	}

	/**
	 * Each page is the card view itself, so the object returned by instantiateItem is that view
	 * and isViewFromObject compares by identity.
	 */
	private final class AdPageAdapter extends PagerAdapter {
		/**
		 * Cached count: views appended to the list afterwards are not counted until setListViews
		 * is called again.
		 */
		private int size;
		private List<View> views = null;
		public AdPageAdapter(List<View> views) {
			this.views = views;
			size = views == null ? 0 : views.size();
		}
		public void setListViews(List<View> views) {
			this.views = views;
			size = views == null ? 0 : views.size();
		}
		@Override
		public int getCount() {
			return size;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(views.get(position), 0);
				// The listener does nothing, but registering it makes the card clickable, so taps
				// stop at the card.
				views.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} catch (Exception e) {
				Log.e("zhou", "exception："+e.getMessage());
			}
			// Returns the view itself as the page key, which isViewFromObject relies on.
			return views.get(position);
		}
	}
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * Last scroll state reported by the pager; it is stored but not read elsewhere in this
		 * class.
		 */
		int state;
		
		@Override
		public void onPageScrollStateChanged(int state) {
			this.state = state;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		// Loads the next batch once the user gets close to the end of the loaded pages
		public void onPageSelected(int position) {

			// All conditions must hold: more than 12 shared records, paging not ended, no request
			// pending, and a non-empty id on the last record. The position must equal the count
			// exactly, e.g. with 20 cards loaded only selecting position 10 fires, so jumping past
			// it does not.
			if (Database.IR_GOODS_LIST!=null
					&&Database.IR_GOODS_LIST.size()>12
					&&has_goods
					&&!start
					&&(position==flipView.getAdapter().getCount()-10)
					&&Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id")!=null
					&& !Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").equals("")) {
				start=true;
				// The next batch is keyed by the last record's id, with action "DOWN", a null url
				// and container, no progress display, and appending enabled.
				getGoodsList(Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").toString(), Constant.UID,"DOWN",null,null,false,true);
			}
		}
	}
	/**
	 * Loads the picture through the application's shared image loader and options; every loading
	 * stage reapplies scale_type, and the view bounds adjust only once loading completes and are
	 * turned off if it is cancelled.
	 */
	private void setPicture(String picuture_url,ImageView img,final ImageView.ScaleType scale_type){
		MyApplication.getInstance().imageLoader.displayImage(picuture_url, img,MyApplication.getInstance().options,  new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				ImageView imageView = (ImageView) arg1;
				if (imageView != null) {
					imageView.setScaleType(scale_type);
				}
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2) {
				ImageView imageView = (ImageView) arg1;
				if (imageView != null) {
					imageView.setScaleType(scale_type);
				}
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				ImageView imageView = (ImageView) arg1;
				if (imageView != null) {
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(scale_type);
				}
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				ImageView imageView = (ImageView) arg1;
				if (imageView != null) {
					imageView.setAdjustViewBounds(false);
					imageView.setScaleType(scale_type);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the return button is handled: it runs ServiceDialog.ButtonClickZoomInAnimation with
		// 0.75 and then closes the activity.
		case cn.sharesdk.R.string.baidutieba_client_inavailable: {
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
		}
		break;
		default:break;
		}
	}
	/**
	 * Fills one card from list[position]. The views arrive shifted against their names in
	 * initPageAdapter: buytime is bound as bcidphone, total_number as residue_number and
	 * residue_number as endtime. A field that is missing or empty leaves its view as the layout
	 * set it.
	 */
	public void addGoods(int position,ImageView imageView,TextView goodsname,TextView price,TextView issue
			,TextView emptyscar_btn,TextView bcidphone,TextView number,TextView residue_number,TextView endtime,TextView startTime,final ArrayList<LinkedHashTreeMap<String,Object>> list) {

		String goodsname_temp="";
		// The raw name is kept in goodsname_temp for the dialog, while the label shows the
		// TextViewUtil.StringFilter result.
		if (list==null|| list.get(position).get("name")==null||list.get(position).get("name").equals("")||list.get(position).get("name").toString().length()==0) {
			goodsname.setText("");
		}else {
			goodsname_temp = list.get(position).get("name").toString();
			goodsname.setText(TextViewUtil.StringFilter((list.get(position).get("name").toString())));
		}
		if (list==null||list.get(position).get("issue")==null||list.get(position).get("issue").equals("")||list.get(position).get("issue").toString().length()==0) {
			issue.setText("");
		}else {
			issue.setText(getResources().getString(R.id.gotomap)+list.get(position).get("issue").toString());
		}
		// Type "10" and type "5" each pick their own button label; any other or missing type gets
		// a third.
		if (list!=null&&list.get(position).get("type")!=null&&list.get(position).get("type").equals("10")) {
			emptyscar_btn.setText(getResources().getString(R.id.menu_frame));
		}else if (list!=null&&list.get(position).get("type")!=null&&list.get(position).get("type").equals("5")) {
			emptyscar_btn.setText(getResources().getString(R.id.the_content));
		}else {
			emptyscar_btn.setText(getResources().getString(R.id.the_content_lay));
		}
		// The price is parsed as a float and cut to an int, so "12.8" shows as 12; missing or
		// non-positive values stay 0.
		int price_sum=0;
		if (list==null||list.get(position).get("price")==null||list.get(position).get("price").equals("")||list.get(position).get("price").toString().length()==0) {
			price_sum=0;
		}else {
			if (Float.parseFloat(list.get(position).get("price").toString())>0) {
				price_sum=(int)Float.parseFloat(list.get(position).get("price").toString());
			}
		}
		String string=getResources().getString(R.id.kefu_phone);
		price.setText(String.format(string, price_sum));
		if (list==null|| list.get(position).get("starttime")==null||list.get(position).get("starttime").equals("")||list.get(position).get("starttime").toString().length()==0) {

		}else {
			startTime.setText(String.format(getResources().getString(R.id.the_winner),list.get(position).get("starttime").toString()));
		}
		if (list==null|| list.get(position).get("endtime")==null||list.get(position).get("endtime").equals("")||list.get(position).get("endtime").toString().length()==0) {

		}else {
			endtime.setText(getResources().getString(R.id.the_winner_title)+list.get(position).get("endtime").toString());
		}
		String bcidnumber_temp="";
		if (list==null|| list.get(position).get("bcidphone")==null||list.get(position).get("bcidphone").equals("")||list.get(position).get("bcidphone").toString().length()==0) {

		}else {
			bcidnumber_temp=list.get(position).get("bcidphone").toString();
		}
		// Longer values are cut to their first five characters plus "...", e.g. "abcdefgh" becomes
		// "abcde...".
		if(bcidnumber_temp.length()>5){
			bcidnumber_temp=bcidnumber_temp.substring(0,5)+"...";
		}
		bcidphone.setText(bcidnumber_temp);

		if (list==null|| list.get(position).get("bcidnumber")==null||list.get(position).get("bcidnumber").equals("")) {

		}else {
			// bcidnumber is a comma-separated list, and the card shows only how many entries it
			// has, e.g. "101,205,307" gives 3.
			String[]str=list.get(position).get("bcidnumber").toString().split(",");
			if (str==null||str.equals("")||str.length==0) {

			}else {
				number.setText(String.format(getResources().getString(R.id.the_type),str.length) );
			}
		}
		int number_sum=0;
		// Parsed and cut to an int like the price; only a positive value is written to the view.
		if (list==null|| list.get(position).get("number")==null||list.get(position).get("number").equals("")||list.get(position).get("number").toString().length()==0) {

		}else {
			if (Float.parseFloat(list.get(position).get("number").toString())>0) {
				number_sum=(int)Float.parseFloat(list.get(position).get("number").toString());
				residue_number.setText(number_sum+"");
			}
		}
		// Final copies for the click listener; number_sum_final is "0" when the number is missing
		// or not positive.
		final String number_sum_final=number_sum+"";
		final String goodsname_temp_final=goodsname_temp;
		// Tapping the view passed in as bcidphone opens the numbers dialog; bcidnumber is checked
		// again at click time and read from the list in full.
		bcidphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list!=null&&list.get(position).get("bcidnumber")!=null&&!list.get(position).get("bcidnumber").equals("")) {
					ServiceDialog.ButtonClickZoomInAnimation(v,0.7f);
					showAlertDialog(goodsname_temp_final,number_sum_final,list.get(position).get("bcidnumber").toString());
				}
			}
		});
		String picture="";
		if (list==null||list.get(position).get("picture")==null||list.get(position).get("picture").equals("")) {

		}else {
			picture=list.get(position).get("picture").toString();
		}
		setPicture(picture, imageView, ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Shows the numbers dialog with s as the message, num as the lucky number and mynum as the
	 * user's numbers; the single button only dismisses it.
	 */
	public void showAlertDialog(String s,String num,String mynum) {
		CustomDialogPBNumList.Builder builder = new CustomDialogPBNumList.Builder(this);
		builder.setMessage(s);
		builder.setLuckyNum(num);
		builder.setMyNumber(mynum);
		builder.setPositiveButton(getResources().getString(R.id.order_tracking),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
