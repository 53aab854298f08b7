/*
 * Fetches warranty cards from the server and shows them in a list whose rows can expand to show
 * records. onCreate reads "from" before initview runs. When "from" is "myactivity" or "qrcode",
 * initview sends a UFIXS request through WarrantyCardDetailTask. Its callback uses detailTask.code
 * to choose between the list and the no-card button, and then reports to UnNetWork. MyAdapter
 * draws one row per card, or a single row in "qrcode" mode. Each row's record button builds the
 * record rows from "m_log" the first time it is opened, and the hide button collapses them.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.WarrantyCardDetailTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's warranty cards ("from" "myactivity"), or the card of a scanned code ("from"
 * "qrcode").
 */
public class WarrantyCardActivity extends BaseActivity implements View.OnClickListener{

	private ListView   listView;
	private Button     no_warranty_card;
	/**
	 * Set from the task's result on each success; the adapter is built with the list from the
	 * first successful response.
	 */
	private ArrayList<LinkedHashTreeMap<String,Object>> WARRANTY_CARD = null;
	
	private TextView   the_title;    //TOP名称
	private TextView   title_name;
	private View       top;
	private RelativeLayout left_return_btn;//返回按钮

	/**
	 * Created on the first request and reused for later ones.
	 */
	private UnNetWork netWork;
	private MyAdapter adapter;
	/**
	 * Read from the "from" extra in onCreate; initview and MyAdapter both call equals on it, so it
	 * must not be null.
	 */
	private String    FROM;
	
	private void initview(){
		top = (View)findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
		left_return_btn = (RelativeLayout)findViewById(R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		
		the_title       = (TextView)findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.weltatix.R.id.trading_time));
		
		title_name      = (TextView)findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.GONE);
		
		listView = (ListView)findViewById(com.mx.mellevex.R.id.result_bxk_listview);
		no_warranty_card = (Button)findViewById(com.mx.mellevex.R.id.no_warranty_card);
		
		// "qrcode" asks for the one card whose serial the scanned code ("result") gives.
		if(FROM.equals("myactivity") || FROM.equals("qrcode")){
			// The token stays "" when there is no user map or no non-empty token, and the request
			// is still sent.
			String user_token = "";
			if (Database.USER_MAP!=null) {
				if (Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length()!=0) {
					user_token = Database.USER_MAP.get("token");
				}
			}
			getWarrantyCardDetails(FROM.equals("qrcode") ? getIntent().getStringExtra("result") : "",Constant.UID, user_token,getResources().getString(com.mx.weltatix.R.id.start_early_hour), null);
		}
		
		left_return_btn.setOnClickListener(this);
		
	}
	
	/**
	 * Sends {"request":"UFIXS","param":{uid, token, code, versioncode}}: code is the scanned
	 * card serial ("" for the user's cards).
	 */
	public   void getWarrantyCardDetails(final String code,final String uid,
			 final String token,final String goods_status,final ViewGroup LinearLayoutGridView){
		
		
		   // Creates the UnNetWork helper lazily so repeated calls share one instance.
		   if(netWork==null){ netWork = new UnNetWork(); }
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("uid", uid);
			param.put("token", token);
			param.put("code", code);
			param.put("versioncode", Constant.VERSIONCODE);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("request", "UFIXS");
			map.put("param",param);
			final String json = JsonHelper.toJson(map);
			final WarrantyCardDetailTask detailTask = new WarrantyCardDetailTask("", this,(ViewGroup)findViewById(com.mx.mellevex.R.id.warranty_card), json);
			detailTask.execute(new TaskCallback() {
				@Override
				public void onSucceed() {
					// Copied before the code check so the UnNetWork call below gets the result in
					// every case.
					WARRANTY_CARD = detailTask.WARRANTY_CARD;
					
					//判断是否有数据；
					if(detailTask.code==1001){
						no_warranty_card.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						if(detailTask.code==1000){
							no_warranty_card.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							
							// The first success builds and attaches the adapter; later successes
							// only ask it to redraw.
							if(adapter==null){
								adapter = new MyAdapter(WarrantyCardActivity.this, WARRANTY_CARD, FROM);

								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}
					}
					// Runs after every success, whatever the code, passing the current list and 1.
					netWork.setNetWorkParameter(null,com.mx.mellevex.R.id.warranty_card,  WARRANTY_CARD, 1);
				}
				@Override
				public void onFailed() {
					// On failure the no-card button and a toast are shown, and UnNetWork gets
					// whatever list an earlier success left, or null if there was none.
					no_warranty_card.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					Toast.makeText(WarrantyCardActivity.this, getResources().getString(com.mx.weltatix.R.id.shopping_integral_img), Toast.LENGTH_SHORT).show();
					netWork.setNetWorkParameter(null,com.mx.mellevex.R.id.warranty_card,  WARRANTY_CARD, 1);
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.warranty_card);
		
		// Requires the starting intent to carry extras with a "from" value; getExtras() is
		// dereferenced directly.
		FROM = (String)getIntent().getExtras().get("from");
		
		initview();
	}

	/**
	 * Binds each card map to a warranty_card_children row, reusing inflated rows through
	 * ViewHolder.
	 */
	class   MyAdapter  extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private ArrayList<LinkedHashTreeMap<String,Object>> list = null;
		private String    from = null;
		public  MyAdapter(Context context,ArrayList<LinkedHashTreeMap<String,Object>> l,String from){
			mInflater = LayoutInflater.from(context);
			this.list = l;
			this.from = from;
		}
		
		public final class ViewHolder {  
	        public ImageView  image_view;
	        public TextView   product_name;
	        public TextView   product_labeling;
	        
	        public TextView   starting_time;
	        public TextView   warranty_time;
	        
	        public TextView   product_description;
	        public TextView   warranty_record;
	        public LinearLayout   warranty_record_lay;
	        public LinearLayout       have_record;
	        public Button   but_hidden;
	    } 
		
		@Override
		public int getCount() {
			int count = 0;
			// In "qrcode" mode only the first card is shown: any non-null list counts as 1.
			// Otherwise there is one row per card, and a null list gives 0.
			if(from.equals("qrcode")){
				if(list!=null){
					count = 1;
				}
			}else{
				if(list!=null){
					count = list.size();
				} 
			}
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Wires the expand and hide buttons of one row. Record rows are built only while
		 * have_record is empty; getView clears it on each bind, so a reused row rebuilds them for
		 * its new card.
		 */
		public void   addGoods(final ArrayList<LinkedHashTreeMap<String,Object>> record,final TextView warranty_record,final LinearLayout   warranty_record_lay,final LinearLayout have_record,Button but_hidden){
			
		    warranty_record.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view) {
		    		warranty_record.setText(getResources().getString(com.mx.weltatix.R.id.item_popupwindows_camera));
		    		warranty_record.setBackgroundColor(Color.LTGRAY);
		    		warranty_record.setTextColor(Color.WHITE);
		    		warranty_record_lay.setVisibility(View.VISIBLE);
		    		// A non-null list adds one warranty_card_record row per entry, showing
		    		// "addtime" and "info"; null adds a single row with the no-record text.
		    		if(record!=null && !record.equals("")){//有数据的显示；
		    			// This guard stops repeated taps on an already expanded row from adding
		    			// the rows again.
		    			if(have_record.getChildCount()<=0){
			    			LayoutInflater   inflater = getLayoutInflater();
			    			
							 for(int i=0 ; i<record.size(); i++){
				    			 View convertView = inflater.inflate(com.mx.weltatix.R.layout.warranty_card_record, null);//填充View
				    			 TextView   record_warranty_time = (TextView)convertView.findViewById(com.mx.mellevex.R.id.record_warranty_time);
				    			 TextView   record_warranty_describe = (TextView)convertView.findViewById(com.mx.mellevex.R.id.record_warranty_describe);
				    			 
				    			 record_warranty_time.setText(String.valueOf(record.get(i).get("addtime")));
				    			 record_warranty_describe.setText(String.valueOf(record.get(i).get("info")));
				    			 
				    			 have_record.addView(convertView);
							 }
		    			}
		    		}else{
		    			if(have_record.getChildCount()<=0){//没有数据的显示；
			    			LayoutInflater   inflater = getLayoutInflater();
			    			View convertView = inflater.inflate(com.mx.weltatix.R.layout.warranty_card_record, null);
			    			TextView   no_record_warranty = (TextView)convertView.findViewById(com.mx.mellevex.R.id.no_record_warranty);
			    			
			    			no_record_warranty.setVisibility(View.VISIBLE);
			    			no_record_warranty.setText(getResources().getString(com.mx.weltatix.R.id.item_popupwindows_cancel));
			    			
			    			have_record.addView(convertView);
		    			}
		    		}
		    	}
		    });
			
		    // Hide restores the same text, background and colour that getView sets as the
		    // collapsed state.
		    but_hidden.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view) {
		    		warranty_record.setText(getResources().getString(com.mx.weltatix.R.id.ll_popup));
		    		warranty_record.setBackgroundResource(com.mx.weltatix.R.drawable.my_list_selector_orange);
		    		warranty_record.setTextColor(-8158591);
		    		warranty_record_lay.setVisibility(View.GONE);
		    	}
		    });
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
	        // A new row inflates its layout and caches its child views in the tag; a reused row
	        // takes them back from the tag.
	        if (convertView == null) {  
								   
	            holder=new ViewHolder();    
	            convertView = mInflater.inflate(com.mx.weltatix.R.layout.warranty_card_children, null);
	            
	            holder.image_view = (ImageView)convertView.findViewById(com.mx.mellevex.R.id.image_view);
	            holder.product_name = (TextView)convertView.findViewById(com.mx.mellevex.R.id.product_name);
	            holder.product_labeling = (TextView)convertView.findViewById(com.mx.mellevex.R.id.product_labeling);
	            holder.starting_time = (TextView)convertView.findViewById(com.mx.mellevex.R.id.starting_time);
	            holder.warranty_time = (TextView)convertView.findViewById(com.mx.mellevex.R.id.warranty_time);
	            holder.product_description = (TextView)convertView.findViewById(com.mx.mellevex.R.id.product_description);
	            holder.warranty_record = (TextView)convertView.findViewById(com.mx.mellevex.R.id.warranty_record);
	            
	            holder.warranty_record_lay = (LinearLayout)convertView.findViewById(com.mx.mellevex.R.id.warranty_record_lay);
	            holder.have_record = (LinearLayout)convertView.findViewById(com.mx.mellevex.R.id.have_record);
	            holder.but_hidden = (Button)convertView.findViewById(com.mx.mellevex.R.id.but_hidden);
	            
	            
	            convertView.setTag(holder);  
	        } else {  
	        	  
	            holder = (ViewHolder)convertView.getTag();  
	        }
			
	        //初始化
	        holder.warranty_record.setText(getResources().getString(com.mx.weltatix.R.id.ll_popup));
	        // Resets the record area to collapsed, since a reused row may still be expanded from
	        // the card it showed before.
	        holder.warranty_record.setBackgroundResource(com.mx.weltatix.R.drawable.my_list_selector_orange);
    		holder.warranty_record.setTextColor(-8158591);
    		holder.warranty_record_lay.setVisibility(View.GONE);
	        
	        // Each field is written only when its key is present in the card map.
	        if(list.get(position).get("goods_name")!=null){
	        	holder.product_name.setText(String.valueOf(list.get(position).get("goods_name")));
	        }
	        if(list.get(position).get("good_unique")!=null){
	        	holder.product_labeling.setText(String.valueOf(list.get(position).get("good_unique")));
	        }
	        if(list.get(position).get("addtime")!=null){
	        	holder.starting_time.setText(String.valueOf(list.get(position).get("addtime")));
	        }
	        if(list.get(position).get("warrant")!=null){
	        	String wtime = String.valueOf(list.get(position).get("warrant"));
	        	// "warrant" is parsed as a float and cut to an int, e.g. "12.0" becomes 12, then
	        	// shown with a tab and the unit text.
	        	int    time = (int) Float.parseFloat(wtime);
	        	
	        	holder.warranty_time.setText(time +"\t" + getResources().getString(com.mx.weltatix.R.id.warranty_date_title));
	        }
	        if(list.get(position).get("description")!=null){
	        	holder.product_description.setText(String.valueOf(list.get(position).get("description")));
	        }
	        // Clears the image before the icon for this card is chosen.
	        holder.image_view.setImageResource(0);
	        if(list.get(position).get("gid")!=null){
	        	// A "gid" of 0 shows the offline icon; any other number, or a missing "gid", shows
	        	// the online icon.
	        	int offon = Integer.valueOf(String.valueOf(list.get(position).get("gid"))).intValue();
	        	if(offon==0){
	        		holder.image_view.setImageResource(com.mx.weltatix.R.drawable.offline);
	        	}else{
	        		holder.image_view.setImageResource(com.mx.weltatix.R.drawable.online);
	        	}
	        }else{
	        	holder.image_view.setImageResource(com.mx.weltatix.R.drawable.online);
	        }
	        
	        ArrayList<LinkedHashTreeMap<String, Object>> m_log = null;
	        LinkedHashTreeMap<String, Object> map;
	        // An "m_log" list is passed on only when it has entries; an empty list becomes null,
	        // e.g. [] gives the no-record row.
	        if( list.get(position).get("m_log")!=null && !list.get(position).get("m_log").equals("")){
	        	map = list.get(position);
	        	if(map!=null&&!map.equals("")){
	        		m_log = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("m_log");
	        		if(m_log.size()<=0){
	        			m_log = null;
	        		}
	        	}
	        }
	        
	        // Clears record rows left over from the card this view showed before, so addGoods
	        // builds this card's records.
	        holder.have_record.removeAllViews();
	        addGoods(m_log,holder.warranty_record,holder.warranty_record_lay,holder.have_record,holder.but_hidden);
	        

			return convertView;
		}
	}
}
