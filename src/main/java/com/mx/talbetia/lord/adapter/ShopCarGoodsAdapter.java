/*
 * Shows the shopping cart as a list, with one map of strings per cart row, and binds each row's
 * name, attribute, quantity, picture and price fields. The minus and plus buttons and a typed
 * value in a dialog change the quantity, and a delete button removes the row; each is sent to the
 * server as a JSON request through a task. Only when that request succeeds does the adapter change
 * the row's "count" or remove the item, redraw itself and send an empty message 0 to the handler.
 * Checkbox state is kept in the shared Database.isCheckedMap and isCheckedMapID, keyed by the row
 * position as a string, so it survives view recycling. Marker strings in but_List switch the rows
 * between selection mode and delete mode.
 */
package com.mx.talbetia.lord.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddOrDecreaseGoodsTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.DeleteGoodsTask;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopCarGoodsAdapter extends BaseAdapter{
	private LayoutInflater mInflater = null;
	/**
	 * Rows are read by key: "id", "gid", "pid", "name", "value", "count", "picture", "jifen",
	 * "price", "dprice" and "balance". The success callbacks change these maps in place.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list; //购物车商品数据  
    private Context context;  
    /**
     * getView and the layout click only ask whether this list contains "but_List", which means
     * delete mode, or "no_but_List", which means selection mode.
     */
    private ArrayList<String> but_List;  
    /**
     * Gets what 0 with no payload after each successful quantity change, each successful deletion
     * and each checkbox click.
     */
    private Handler handler;
    /**
     * Holds the input field of the dialog opened last; TextClickListener reads this field, so the
     * dialog's minus and plus buttons act on whichever dialog was built most recently.
     */
    private EditText editText;// 修改数量输入框
    
	//用来作为每个view的数据集合的封装   
    public static class ViewHolder{   
    	public CheckBox choose;//选中符
    	public ImageView delete_btn;
    	public RelativeLayout layout;
        public ImageView icon ;   //图片  
        public TextView name;  //商品名称      
        public TextView attribute; //属性
        public TextView price2;//原价 price
        public TextView price ;   //dprice
        public RelativeLayout integral_price_title;// 积分价格标题
        public TextView integral_unit;// 积分单位
        public TextView integral_price;// 积分价格
        public TextView decrease;//—
        public TextView add ;//+
        public TextView numb ;//number
    }  
    
    /**
     * Leaves but_List and handler unset, although getView reads but_List and the success callbacks
     * use handler.
     */
    public ShopCarGoodsAdapter(Context context,  
            ArrayList<LinkedHashTreeMap<String, String>> list) {  
			this.context = context;  
			this.list = list;  
			
	        //根据context获取布局加载器  
	        mInflater = (LayoutInflater)context 
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
    } 
    
    public ShopCarGoodsAdapter(Context context,  
            ArrayList<LinkedHashTreeMap<String, String>> list,ArrayList<String> but_List,Handler handler) {  
			this.context = context;  
			this.list = list;  
			
	        //根据context获取布局加载器  
	        mInflater = (LayoutInflater)context 
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	        this.but_List = but_List; 
	        this.handler = handler;
    } 
    
    
    /**
     * Loads the picture with the app-wide image loader and shared options. The listener sets the
     * given scale type again at each stage, and checks each time for a null view before casting
     * it.
     */
    private void setPicture(String picture,final ImageView image,final ImageView.ScaleType type){
    	// 设置图片
		MyApplication.getInstance().imageLoader.displayImage(picture, image, MyApplication
				.getInstance().options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				if (arg1 != null) {
					((ImageView)arg1).setScaleType(type);
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				if (arg1 != null) {
					((ImageView)arg1).setScaleType(type);
				}
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				if (arg1 != null) {
					((ImageView)arg1).setAdjustViewBounds(true);//固定宽高比，缩放，但宽高都在控件之内
					((ImageView)arg1).setScaleType(type);
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				if (arg1 != null) {
					((ImageView)arg1).setAdjustViewBounds(false);
					((ImageView)arg1).setScaleType(type);
				}
			}
		});
    }
    
    // 点击数量并弹出dialog
 	private void showDialog(final int count, final int textNum ) {
 		// Builds a quantity editor filled with count; textNum is the list index whose "count" is
 		// replaced once the server accepts the typed value.
 		View view = mInflater.inflate(R.layout.number_update, null);
 		TextView udecrease = (TextView) view.findViewById(com.mx.mellevex.R.id.udecrease);
 		TextView uadd = (TextView) view.findViewById(com.mx.mellevex.R.id.uadd);

 		// Kept in a field instead of a local so that the TextClickListener instances below can
 		// reach it.
 		editText = (EditText) view.findViewById(com.mx.mellevex.R.id.numb_update);
 		ServiceDialog.setSDCardBitmap(udecrease, "gwc_jssl.png", context);
 		ServiceDialog.setSDCardBitmap(uadd, "gwc_zjsl.png", context);
 		editText.setText(String.valueOf(count));
 		editText.setFocusableInTouchMode(true);
 		CharSequence text = editText.getText();
 		// Moves the cursor to the end of the prefilled number, so typing adds to it instead of
 		// going in front of it.
 		if (text instanceof Spannable) {
 			Spannable spanText = (Spannable) text;
 			Selection.setSelection(spanText, text.length());

 		}
 		udecrease.setOnClickListener(new TextClickListener());
 		uadd.setOnClickListener(new TextClickListener());
 		AlertDialog.Builder builder = new AlertDialog.Builder(context);
 		builder.setView(view)
 				.setPositiveButton(
 						context.getResources().getString(R.id.the_line),
 						new DialogInterface.OnClickListener() {
 							@Override
 							public void onClick(DialogInterface dialog,
 									int which) {
 								// 判断边界条件
 								final String number = editText.getText()
 										.toString();
 								// An empty value or one below 1 is refused with a toast and no
 								// request. Text that is not a decimal int, such as "abc" or a
 								// value past the int range, makes parseInt throw instead.
 								if (number == null||number.equals("")||Integer.parseInt(number)<1) {
 									Toast.makeText(context, context.getResources().getString(R.id.the_line2), Toast.LENGTH_SHORT).show();
 									return;
 								}
 								// 请求参数
 								Map<String, String> param = new HashMap<String, String>();
 								param.put("uid", Constant.UID);
 								param.put("id", list.get(textNum).get("id"));
 								// Here "mark" carries the typed quantity itself, while the row's
 								// minus and plus buttons send "-" or "+" in the same "UCC"
 								// request.
 								param.put("mark", number);
 								param.put("token", Database.USER_MAP.get("token"));

 								Map<String, Object> map = new HashMap<String, Object>();
 								map.put("request", "UCC");
 								map.put("param", param);

 								String request = JsonHelper.toJson(map);
 								// The task gets the cart layout of Database.currentActivity as a
 								// view group, plus the JSON request.
 								AddOrDecreaseGoodsTask task = new AddOrDecreaseGoodsTask(
 										"",
 										context,
 										(ViewGroup) Database.currentActivity
 												.findViewById(com.mx.mellevex.R.id.shop_car_layout),
 										request);
 								task.execute(new TaskCallback() {

 									@Override
 									public void onFailed() {
	 										// The failure toast is posted through runOnUiThread;
	 										// the success path below touches views directly.
	 										Database.currentActivity.runOnUiThread(new Runnable() {
	 			 										@Override
	 			 										public void run() {
	 			 											Toast.makeText(context,context.getResources().getString(R.id.the_line2),
	 							    										Toast.LENGTH_SHORT).show();
	 																							}
	 																						});
 												
 									}

 									@Override
 									public void onSucceed() {
 										
 										// Stores the text as typed, not parsed: "05" passes the
 										// check as 5 and is saved as "05", and the row then shows
 										// "05".
 										list.get(textNum).put("count", number);
 										notifyDataSetChanged();
 										handler.sendEmptyMessage(0);

 									}
 								});

 							}
 						})
 				.setNegativeButton(context.getResources().getString(R.id.selected_view),
 						null);
 		AlertDialog ad = builder.create();
 		ad.show();
 		// Dialogs start with these flags set, which keeps the keyboard from the EditText. Clearing
 		// them on the shown window and asking for SOFT_INPUT_STATE_VISIBLE opens the keyboard
 		// right away.
 		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
 		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
 	}

 	/**
 	 * Steps the dialog's number by one. Minus stops at 1 (3 becomes 2, 1 stays 1), and plus has no
 	 * upper check, so it wraps past Integer.MAX_VALUE to a negative value that the confirm check
 	 * then refuses.
 	 */
 	private final class TextClickListener implements View.OnClickListener {

 		@Override
 		public void onClick(View v) {
 			// An empty field is ignored; otherwise it must hold an integer, or parseInt throws.
 			String input = editText.getText().toString();
 			if (input.length() == 0) {
 				return;
 			}
 			int content = Integer.parseInt(input);
 			switch (v.getId()) {
 			case com.mx.mellevex.R.id.udecrease:
 				if (content > 1) {
 					content--;
 					editText.setText(String.valueOf(content));
 				}
 				break;
 			case com.mx.mellevex.R.id.uadd:
 				content++;
 				editText.setText(String.valueOf(content));
 				break;
 			}

 		}

 	}
	 	
    /**
     * A null list shows as an empty cart instead of failing.
     */
    @Override  
    public int getCount() {  
    	//列表为空时不显示  
        if(list!=null)   
            return list.size();  
        else   
            return 0;  
    }  
    @Override  
    public Object getItem(int position) {  
        return  list.get(position);  
    }  
    @Override  
    public long getItemId(int position) {  
        // The position is the id; rows carry no stable id here.
        return position;  
    }  
    
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	final ViewHolder holder;
		// A new row view is inflated and its children looked up only when no recycled view is
		// given; otherwise the stored holder is reused.
		if(convertView == null) {  	
			holder = new ViewHolder(); 
			//获得容器 
			convertView = mInflater.inflate(R.layout.shopping_car_listview_item, null);
			
			holder.choose = (CheckBox)convertView.findViewById(com.mx.mellevex.R.id.choose);  
			holder.delete_btn = (ImageView)convertView.findViewById(com.mx.mellevex.R.id.delete_btn);
			holder.layout = (RelativeLayout)convertView.findViewById(com.mx.mellevex.R.id.goods_image_lay);  
			holder.icon = (ImageView)convertView.findViewById(R.string.the_consignee);  
			holder.name = (TextView)convertView.findViewById(cn.sharesdk.R.string.googleplus); 
			holder.attribute = (TextView)convertView.findViewById(com.mx.mellevex.R.id.attribute); 
			holder.price2 = (TextView)convertView.findViewById(com.mx.mellevex.R.id.price2); 
			holder.price = (TextView)convertView.findViewById(cn.sharesdk.R.string.use_login_button); 
			holder.integral_price_title = (RelativeLayout)convertView.findViewById(com.mx.mellevex.R.id.integral_price_title); 
			holder.integral_unit = (TextView)convertView.findViewById(com.mx.mellevex.R.id.integral_unit); 
			holder.integral_price = (TextView)convertView.findViewById(R.string.to_buy); 
			holder.decrease = (TextView)convertView.findViewById(com.mx.mellevex.R.id.decrease);   
			holder.add = (TextView)convertView.findViewById(com.mx.mellevex.R.id.add);   
			holder.numb = (TextView)convertView.findViewById(R.string.pull_to_refresh_refreshing_label);   
			convertView.setTag(holder);
		}else {
			//列表项回收后重新赋值
			holder = (ViewHolder) convertView.getTag();
		}
		// Colors are applied again on every bind from the shared Database values, so they follow
		// whatever those values are at bind time.
		holder.name.setTextColor(Database.colorvalue_font_main);
		holder.attribute.setTextColor(Database.colorvalue_font_main);
		holder.price2.setTextColor(Database.colorvalue_font_main);
		holder.integral_unit.setTextColor(Database.colorvalue_font_main);
		
		holder.price.setTextColor(Database.colorvalue_default_maintone);
		holder.integral_price.setTextColor(Database.colorvalue_default_maintone);
		
		ServiceDialog.setSDCardBitmap(holder.decrease, "gwc_jssl.png", context);
		ServiceDialog.setSDCardBitmap(holder.add, "gwc_zjsl.png", context);
		
		// Every optional element is hidden first, so a recycled view never shows the previous
		// row's attribute, prices or points; the branches below show only what this row has.
		holder.attribute.setVisibility(View.INVISIBLE);
		holder.price2.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.INVISIBLE);
		holder.integral_price_title.setVisibility(View.INVISIBLE);
		
		//设置中划线
		holder.price2.setPaintFlags(holder.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The tag is the position, and both checked maps use String.valueOf of it as their key.
		holder.choose.setTag(position);//设置tag 
		
		//赋值
		holder.name.setText(TextViewUtil.StringFilter(list.get(position).get("name")));  
		
    	// The attribute line is shown only when "value" exists and is not empty.
    	if(list!=null && !list.equals("") && list.size()!=0 && list.get(position)!=null && list.get(position).get("value")!=null &&
    			list.get(position).get("value").length()!=0 && !list.get(position).get("value").equals("")){
    		holder.attribute.setVisibility(View.VISIBLE);
    		holder.attribute.setText(list.get(position).get("value"));
    	}
    	
		// The quantity text set here is what the quantity click parses and hands to the dialog.
		holder.numb.setText(list.get(position).get("count"));  
		setPicture(list.get(position).get("picture"), holder.icon,ImageView.ScaleType.FIT_CENTER);
		
		// Unchecked unless the map has an entry for this position, whose state is then restored.
		holder.choose.setChecked(false);
		if(Database.isCheckedMap!=null && Database.isCheckedMap.size()!=0){
			if(Database.isCheckedMap.containsKey(String.valueOf(holder.choose.getTag()))){
				holder.choose.setChecked(Database.isCheckedMap.get(String.valueOf(holder.choose.getTag())));
			}
		}
		
		// If the list holds neither marker, the checkbox and delete button keep whatever
		// visibility the view already had. If it holds both, the "no_but_List" branch runs last
		// and wins.
		if(but_List.contains("but_List")){
			holder.choose.setVisibility(View.INVISIBLE);
			holder.delete_btn.setVisibility(View.VISIBLE);
		}
		
		if(but_List.contains("no_but_List")){
			holder.choose.setVisibility(View.VISIBLE);
			holder.delete_btn.setVisibility(View.INVISIBLE);
		}
		
		//jifen = 0：原价 1：积分
		if(list.get(position).get("jifen")!=null && list.get(position).get("jifen").length()!=0 && Float.parseFloat(list.get(position).get("jifen"))==0){
			// Applies when "jifen" parses to 0: a cash item, with points shown only if it also has
			// a balance. Any non-numeric text in these fields makes parseFloat throw.
			holder.price.setVisibility(View.VISIBLE);
			
			// A sale price is shown only when both "dprice" and "price" are nonzero: with dprice
			// "80" and price "100", the main price shows the prefix and 80, and the second price
			// shows the prefix and 100 struck through. Otherwise the second price is removed from
			// the layout.
			if(list.get(position).get("dprice")!=null && list.get(position).get("dprice").length()!=0 &&
					Float.parseFloat(list.get(position).get("dprice"))!=0 && list.get(position).get("price")!=null
					&& list.get(position).get("price").length()!=0 && Float.parseFloat(list.get(position).get("price"))!=0){
				//显示特价
				holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack) +list.get(position).get("dprice"));
				holder.price2.setText(context.getResources().getString(R.id.imgRichpushBtnBack) +list.get(position).get("price"));
				//设置中划线
				holder.price2.setPaintFlags(holder.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.price2.setVisibility(View.VISIBLE);
			}else{
				//显示原价
				holder.price2.setVisibility(View.GONE);
				if(list.get(position).get("price")!=null && list.get(position).get("price").length()!=0 && Float.parseFloat(list.get(position).get("price"))!=0){
					holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack) +list.get(position).get("price"));	
				}else{
					holder.price.setText("");	
				}
			}
			
			// A nonzero "balance" shows the points row with its unit label; a zero or missing
			// balance keeps it hidden.
			if(list.get(position).get("balance")!=null && list.get(position).get("balance").length()!=0 && Float.parseFloat(list.get(position).get("balance"))!=0){
				//有积分时显示积分
				holder.integral_price_title.setVisibility(View.VISIBLE);
				holder.integral_unit.setText(context.getResources().getString(R.id.shop_adress_lay));
				holder.integral_price.setText(""+list.get(position).get("balance"));
			}else{
				//无积分时不显示积分
				holder.integral_price_title.setVisibility(View.INVISIBLE);
			}
		}
		
		// Applies when "jifen" parses to 1: a points item, whose points are always shown from
		// "balance" and whose cash price is shown only if nonzero. Any other jifen value leaves
		// both price views hidden from the reset above.
		if(list.get(position).get("jifen")!=null && list.get(position).get("jifen").length()!=0 && Float.parseFloat(list.get(position).get("jifen"))==1){
			//积分商品
			holder.price2.setVisibility(View.GONE);
			holder.integral_price_title.setVisibility(View.VISIBLE);
			holder.integral_unit.setText(context.getResources().getString(R.id.new_password));
			holder.integral_price.setText(""+list.get(position).get("balance"));
			
			//积分商品现金不为零时显示现金
			if(list.get(position).get("price")!=null && list.get(position).get("price").length()!=0 && Float.parseFloat(list.get(position).get("price"))!=0){
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack) + list.get(position).get("price"));
			}else{
				holder.price.setVisibility(View.INVISIBLE);
			}
		}
		
		// Captured so that the delete and checkbox callbacks read this row's position tag.
		final CheckBox cb = holder.choose;//抽取内部变量 
		
		// Sends a "UCD" request for the row's "id"; nothing changes locally until the server
		// answers with success.
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除该列表项
				Map<String,String> param = new HashMap<String, String>();
				param.put("uid", Constant.UID);
				param.put("token", Database.USER_MAP.get("token"));
				// The item is taken at click time, so the callback removes that same item.
				final LinkedHashTreeMap<String, String> item = list.get(position);
				param.put("id", item.get("id"));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("request", "UCD");
				map.put("param", param);

				String request = JsonHelper.toJson(map);
				DeleteGoodsTask task = new DeleteGoodsTask("",context,(ViewGroup) Database.currentActivity.findViewById(com.mx.mellevex.R.id.shop_car_layout),request);
				task.execute(new TaskCallback(){

					@Override
					public void onSucceed() {
						// The item is removed from Database.SHOPCAR_LIST, and both checked
						// maps drop this position's entry. The rows after it move up a position
						// while their entries stay; leaving edit mode or reloading the cart starts
						// the maps afresh.
						Database.SHOPCAR_LIST.remove(item);
						if(Database.isCheckedMap.containsKey(String.valueOf(cb.getTag()))){
							Database.isCheckedMap.remove(String.valueOf(cb.getTag()));
						}
						if(Database.isCheckedMapID.containsKey(String.valueOf(position))){
							Database.isCheckedMapID.remove(String.valueOf(position));
						}
						ShopCarGoodsAdapter.this.notifyDataSetChanged();	
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onFailed() {
						Toast.makeText(context, context.getResources().getString(R.id.the_pay_lay), Toast.LENGTH_SHORT).show();					
					}
					
				});
			}
		});
		
		// Captured only to run the press animation on the button.
		final TextView reduce = holder.decrease;
		holder.decrease.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v){
				ServiceDialog.ButtonClickZoomInAnimation(reduce, 0.92F);
				// The request is skipped when the count text is exactly "1", so the quantity can't
				// go below one through this button.
				if(!list.get(position).get("count").equals("1")){
					// The button stays disabled while the request is in flight, which stops a
					// second tap from sending a duplicate request; both callbacks enable it again.
					v.setClickable(false);
					// 请求参数
					Map<String, String> param = new HashMap<String, String>();
					param.put("uid", Constant.UID);
					param.put("id", list.get(position).get("id"));
					param.put("token", Database.USER_MAP.get("token"));
					param.put("mark", "-");

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("request", "UCC");
					map.put("param", param);

					String request = JsonHelper.toJson(map);
					AddOrDecreaseGoodsTask task = new AddOrDecreaseGoodsTask("",
							context, (ViewGroup)  Database.currentActivity
									.findViewById(com.mx.mellevex.R.id.shop_car_layout), request);
					task.execute(new TaskCallback() {

						@Override
						public void onFailed() {
							Database.currentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										v.setClickable(true);
										Toast.makeText(context,context.getResources().getString(R.id.the_pay_title),
				    										Toast.LENGTH_SHORT).show();
														}
													});
						}

						@Override
						public void onSucceed() {
							// The new count is worked out from the map's value when the server
							// answers, not when the button was tapped: "3" becomes "2".
							String number = String.valueOf(Integer
									.valueOf(list.get(position).get("count")) - 1);			
							
							list.get(position).put("count", number);
							notifyDataSetChanged();
							v.setClickable(true);
							handler.sendEmptyMessage(0);
						}
					});
				}
			}
		});
		
		// Opens the quantity dialog with the number shown in the row; text that isn't an int makes
		// Integer.valueOf throw here.
		holder.numb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				TextView num = (TextView) v;
				int count = Integer.valueOf(num.getText().toString());
				showDialog(count, position);
			}
		});
		
		final TextView increase = holder.add;
		// Works like the minus button but sends "+" and has no upper limit; a success turns "2"
		// into "3".
		holder.add.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v){
				ServiceDialog.ButtonClickZoomInAnimation(increase, 0.92F);
				v.setClickable(false);
				// 请求参数
				Map<String, String> param = new HashMap<String, String>();
				param.put("uid", Constant.UID);
				param.put("id", list.get(position).get("id"));
				param.put("token", Database.USER_MAP.get("token"));
				param.put("mark", "+");

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("request", "UCC");
				map.put("param", param);

				String request = JsonHelper.toJson(map);
				AddOrDecreaseGoodsTask task = new AddOrDecreaseGoodsTask("",
						context, (ViewGroup)  Database.currentActivity
								.findViewById(com.mx.mellevex.R.id.shop_car_layout), request);
				task.execute(new TaskCallback() {

					@Override
					public void onFailed() {
							Database.currentActivity.runOnUiThread(new Runnable() {
	 										@Override
	 										public void run() {
	 											v.setClickable(true);
	 											Toast.makeText(context,context.getResources().getString(R.id.the_line2),
					    										Toast.LENGTH_SHORT).show();
					    										}
					    									});
					}

					@Override
					public void onSucceed() {
						String number = String.valueOf(Integer
								.valueOf(list.get(position).get("count")) + 1);			
						
						list.get(position).put("count", number);
						notifyDataSetChanged();
						v.setClickable(true);
						handler.sendEmptyMessage(0);
					}
				});
			}
		});
		
		// Checking stores true in isCheckedMap and adds position to position in isCheckedMapID.
		// Unchecking stores false rather than removing the entry, but removes the ID entry, so
		// isCheckedMapID only ever holds checked rows.
		holder.choose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{ 
				if (((CheckBox)v).isChecked()) {
						Database.isCheckedMap.put(String.valueOf(cb.getTag()), true);
						Database.isCheckedMapID.put(String.valueOf(position), String.valueOf(cb.getTag()));
				} else {
					Database.isCheckedMap.put(String.valueOf(cb.getTag()), false);
					Database.isCheckedMapID.remove(String.valueOf(position));
				}
				handler.sendEmptyMessage(0);
			} 
		});
		
		final RelativeLayout lay_vieew = holder.layout;
		// In delete mode a tap only shows a toast. Otherwise it opens the goods details with "gid"
		// as "id" and with "pid", or an empty string when pid is missing; a row without a gid does
		// nothing.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(lay_vieew, 0.92F);
				//跳转到商品详情
				if(but_List.contains("but_List")){
					//管理状态时不跳转
					Toast.makeText(context, context.getResources().getString(R.id.radioGroup), Toast.LENGTH_SHORT).show();
				}else{
					if(list!=null && !list.equals("") && list.get(position).get("gid")!=null && !list.get(position).get("gid").equals("")){
						Intent intent = new Intent(context, GoodsDetailActivity.class);
						intent.putExtra("id", list.get(position).get("gid"));
						if(list.get(position).get("pid")!=null && list.get(position).get("pid").length()!=0 && !list.get(position).get("pid").equals("")){
							intent.putExtra("pid", list.get(position).get("pid"));
						}else{
							intent.putExtra("pid", "");
						}
						context.startActivity(intent);
					}
				}
			}
		});
    	 
		// The same view is handed back whether it was inflated or recycled, with all listeners set
		// again for this position.
		return convertView;
    }
   
	
	
}
