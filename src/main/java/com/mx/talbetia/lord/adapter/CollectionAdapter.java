/*
 * Binds a list of string maps, one per saved item, to rows of a list view, and handles the actions
 * on each row. Each row shows a name and an optional attribute. It shows prices or points
 * depending on the item's "jifen" value, and an image loaded through the application's image
 * loader. The row's delete button slides the row's content and delete icon sideways by the
 * measured icon width, and a shared list of open positions tracks which rows are slid. A separate
 * delete image sends a "UFD" request whose success removes the item and refreshes the list. The
 * add button checks price or balance, then sends a "UCA" request; on success it raises a
 * per-account cart count in preferences and offers a dialog that can open the cart, while tapping
 * the row opens the detail screen.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.DeleteCollectionTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.ShoppingCartActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter keeps the caller's list object itself, so items removed in the delete callback
 * disappear from the caller's list too.
 */
public class CollectionAdapter extends BaseAdapter{
	
	/**
	 * Obtained once in the constructor through the "layout_inflater" system service name.
	 */
	private LayoutInflater mInflater = null;
    private Context context;
    /**
     * Each map is read by the keys name, value, jifen, price, dprice, balance, id, gid, pid and
     * picture; missing keys come back as null and are handled by the null checks below.
     */
    private ArrayList<LinkedHashTreeMap<String,String>> list ;
    /**
     * Both are fields shared by every row: each bind and each delete click overwrites them, so the
     * pre-draw listener measures whichever row's icon was bound most recently.
     */
    private ImageView deletePic,deletePicMeasure;
    private RelativeLayout contentArea;
    /**
     * Positions, stored as strings, of rows that the delete button has slid open. getView removes
     * a row's position when binding it, so a freshly bound row starts closed.
     */
    private ArrayList<String> arrayList=new ArrayList<String>();
    /**
     * width is the measured delete icon width and sum is the slide distance. Because width is
     * already an int, (int)(width+0.5f) equals width, so 120 gives 120.5 and truncates back to
     * 120. Both stay 0 until the first pre-draw fires, so a slide before then moves nothing.
     */
    private int width,sum; 
    /**
     * Result of the add-button checks for the current click. It is reset to true on each click,
     * so if jifen is neither 0 nor 1, neither check runs and the request is sent.
     */
    private boolean bool=true;
    /**
     * Caches a row's child views. It is stored as the row view's tag, so a recycled view skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
    	
    	public RelativeLayout			click_lay;
		public TextView 				name;
		public TextView					attribute;
		public TextView					price;
		public TextView					price2;
		public TextView					cost_integral;
		public TextView         		cost_integral_unit;
		public TextView         		send_integral_unit;
		public TextView					send_integral;
		public RelativeLayout   		content_area;
		public ImageView    			icon;
		public Button 					add_btn;
		public ImageView    			delete_pic;
		public Button 					delete_btn;
		public ImageView 				pic_delete;
    }

    /**
     * The list may be null, in which case getCount reports zero rows.
     */
    public CollectionAdapter(Context _context,ArrayList<LinkedHashTreeMap<String, String>>  list) {
        context=_context;
        this.list=list;
        mInflater= (LayoutInflater)context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
    	// A null list yields zero rows; otherwise one row per map.
    	return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw map for the row; getItemId simply reuses the position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { 
    	
    	final ViewHolder holder;
    	final View view ;
		// No recycled view is available, so a new row is inflated and its views are looked up once
		// and cached in a new holder.
		if (convertView==null){
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.my_collection_listview_item, null);
			
			holder.click_lay=(RelativeLayout) view.findViewById(R.id.click_lay);
			holder.content_area=(RelativeLayout) view.findViewById(R.id.content_area);
			holder.name=(TextView) view.findViewById(R.id.name);
			holder.attribute=(TextView) view.findViewById(R.id.attribute);
			holder.price=(TextView) view.findViewById(R.id.price);
			holder.price2=(TextView) view.findViewById(R.id.price2);
			
			holder.cost_integral=(TextView) view.findViewById(R.id.cost_integral);
			holder.cost_integral_unit=(TextView) view.findViewById(R.id.cost_integral_unit);
			holder.send_integral_unit=(TextView) view.findViewById(R.id.send_integral_unit);
			holder.send_integral=(TextView) view.findViewById(R.id.send_integral);
			
			holder.add_btn=(Button) view.findViewById(R.id.add_btn);
			holder.delete_btn=(Button) view.findViewById(R.id.delete_btn);
			holder.delete_pic=(ImageView) view.findViewById(R.id.delete_pic);
			holder.pic_delete=(ImageView) view.findViewById(R.id.pic_delete);
			
			holder.icon=(ImageView) view.findViewById(R.id.the_consignee);
			view.setTag(holder);
		}else{
			// A recycled row reuses the holder set as its tag when it was first inflated.
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		// Colors and button images are applied on every bind, so recycled rows pick up the current
		// values from Database.
		holder.name.setTextColor(Database.colorvalue_font_main);
		holder.attribute.setTextColor(Database.colorvalue_font_main);
		holder.price2.setTextColor(Database.colorvalue_font_main);
		holder.price.setTextColor(Database.colorvalue_default_maintone);
		holder.cost_integral.setTextColor(Database.colorvalue_default_maintone);
		holder.send_integral.setTextColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(holder.add_btn,"gg_an_1.png", context);
		ServiceDialog.setSDCardBitmap(holder.delete_btn,"gg_an_2.png", context);
		
		// Every optional field is hidden first, because a recycled row may still show the previous
		// item's values; the branches below turn on only what applies to this item.
		holder.attribute.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.GONE);
		holder.price2.setVisibility(View.GONE);
		holder.cost_integral.setVisibility(View.GONE);
		holder.cost_integral_unit.setVisibility(View.GONE);
		holder.send_integral_unit.setVisibility(View.GONE);
		holder.send_integral.setVisibility(View.GONE);
		
		holder.name.setText(TextViewUtil.StringFilter(list.get(position).get("name")));
		// The attribute is shown only for a non-null, non-empty "value". The equals("") check and
		// the length check test the same condition.
		if (list!=null&&(list.size()!=0)) {
			if (list.get(position).get("value")!=null) {
				if (!list.get(position).get("value").equals("")) {
					if (list.get(position).get("value").length()!=0) {
						holder.attribute.setVisibility(View.VISIBLE);
						holder.attribute.setText(list.get(position).get("value"));
					}
				}
			}
		}
		
		// Measure the delete icon once so rows know how far to slide
		deletePicMeasure=(ImageView) view.findViewById(R.id.delete_pic);
		// The listener removes itself on its first call, so each registration measures once; a new
		// listener is added on every bind.
		ViewTreeObserver vto = deletePicMeasure.getViewTreeObserver();
        OnPreDrawListener preDrawListener = new OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                deletePicMeasure.getViewTreeObserver().removeOnPreDrawListener(this);
                width= deletePicMeasure.getMeasuredWidth();
                sum=(int) (width+0.5f);
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
        
        // Binding clears this position from the open set, and a zero-length animation sets both
        // translations to 0, so a recycled view that was slid open comes back closed.
        arrayList.remove(String.valueOf(position));
        AnimatorSet set14 = new AnimatorSet();
        set14.playTogether(
        	  ObjectAnimator.ofFloat(holder.delete_pic, "translationX", 0f,0f),
        	  ObjectAnimator.ofFloat(holder.content_area, "translationX",0f,0f));
        set14.setDuration(300).start();
		// jifen 0 is a cash item. A nonzero dprice shows as the price, with the original price
		// shown struck through beside it. Otherwise price shows alone if it is nonzero. A nonzero
		// balance is shown as the points the item gives. An empty jifen is skipped, and any other
		// value must parse as a number here.
		if (list.get(position).get("jifen")!=null) {
			if(list.get(position).get("jifen").length()!=0&&Float.parseFloat(list.get(position).get("jifen"))==0){
				if (list.get(position).get("dprice")!=null) {
					if (list.get(position).get("dprice").length()!=0) {
						// Example: jifen "0", dprice "80", price "100" gives price = prefix + "80"
						// and price2 = prefix + "100" drawn struck through, both visible.
						if(Float.parseFloat(list.get(position).get("dprice"))!=0){
							holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+list.get(position).get("dprice"));
							holder.price2.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+list.get(position).get("price"));
							holder.price2.setPaintFlags(holder.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							holder.price.setVisibility(View.VISIBLE);
							holder.price2.setVisibility(View.VISIBLE);
						}else{
							// A zero dprice falls back to the same price-alone logic as the
							// empty-dprice and missing-dprice branches below.
							holder.price2.setVisibility(View.GONE);
							if (list.get(position).get("price")!=null) {
								if (list.get(position).get("price").length()!=0) {
									if (Float.parseFloat(list.get(position).get("price"))!=0) {
										holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+list.get(position).get("price"));
										holder.price.setVisibility(View.VISIBLE);
									}else{
										holder.price.setText("");
										holder.price.setVisibility(View.GONE);
									}
								}else{
									holder.price.setText("");
									holder.price.setVisibility(View.GONE);
								}
							}else{
								holder.price.setText("");
								holder.price.setVisibility(View.GONE);
							}
						}
					}else{
						holder.price2.setVisibility(View.GONE);
						if (list.get(position).get("price")!=null) {
							if (list.get(position).get("price").length()!=0) {
								if (Float.parseFloat(list.get(position).get("price"))!=0) {
									holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+list.get(position).get("price"));
									holder.price.setVisibility(View.VISIBLE);
								}else{
									holder.price.setText("");
									holder.price.setVisibility(View.GONE);
								}
							}else{
								holder.price.setText("");
								holder.price.setVisibility(View.GONE);
							}
						}else{
							holder.price.setText("");
							holder.price.setVisibility(View.GONE);
						}
					}
				}else{
					holder.price2.setVisibility(View.GONE);
					if (list.get(position).get("price")!=null) {
						if (list.get(position).get("price").length()!=0) {
							if (Float.parseFloat(list.get(position).get("price"))!=0) {
								holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+list.get(position).get("price"));
								holder.price.setVisibility(View.VISIBLE);
							}else{
								holder.price.setText("");
								holder.price.setVisibility(View.GONE);
							}
						}else{
							holder.price.setText("");
							holder.price.setVisibility(View.GONE);
						}
					}else{
						holder.price.setText("");
						holder.price.setVisibility(View.GONE);
					}
				}
				// Only for jifen 0: a nonzero balance appears as the points the item gives,
				// together with its unit label.
				if (list.get(position).get("balance")!=null) {
					if (list.get(position).get("balance").length()!=0) {
						if (Float.parseFloat(list.get(position).get("balance"))!=0) {
							holder.send_integral.setText(""+list.get(position).get("balance"));
							holder.send_integral_unit.setVisibility(View.VISIBLE);
							holder.send_integral.setVisibility(View.VISIBLE);
						}else{
							holder.send_integral_unit.setVisibility(View.GONE);
							holder.send_integral.setVisibility(View.GONE);
						}
					}else{
						holder.send_integral_unit.setVisibility(View.GONE);
						holder.send_integral.setVisibility(View.GONE);
					}
				}else{
					holder.send_integral_unit.setVisibility(View.GONE);
					holder.send_integral.setVisibility(View.GONE);
				}
			}
		}
		// A jifen of 1 marks a points item: a nonzero balance is shown as the points cost, and a
		// nonzero price is shown beside it. price2 and send_integral stay hidden from the reset
		// above. Example: jifen "1", balance "500", price "0" shows cost_integral "500" with its
		// unit and hides price.
		if (list.get(position).get("jifen")!=null) {
			if (list.get(position).get("jifen").length()!=0) {
				if(Float.parseFloat(list.get(position).get("jifen"))==1){
					if (list.get(position).get("balance")!=null) {
						if (list.get(position).get("balance").length()!=0) {
							if (Float.parseFloat(list.get(position).get("balance"))!=0) {
								holder.cost_integral.setText(""+list.get(position).get("balance"));
								holder.cost_integral.setVisibility(View.VISIBLE);
								holder.cost_integral_unit.setVisibility(View.VISIBLE);
							}else{
								holder.cost_integral.setText("");
								holder.cost_integral.setVisibility(View.GONE);
								holder.cost_integral_unit.setVisibility(View.GONE);
							}
						}else{
							holder.cost_integral.setText("");
							holder.cost_integral.setVisibility(View.GONE);
							holder.cost_integral_unit.setVisibility(View.GONE);
						}
					}else{
						holder.cost_integral.setText("");
						holder.cost_integral.setVisibility(View.GONE);
						holder.cost_integral_unit.setVisibility(View.GONE);
					}
					if (list.get(position).get("price")!=null) {
						if (list.get(position).get("price").length()!=0) {
							if (Float.parseFloat(list.get(position).get("price"))!=0) {
								holder.price.setText(context.getResources().getString(R.id.imgRichpushBtnBack)+list.get(position).get("price"));
								holder.price.setVisibility(View.VISIBLE);
							}else{
								holder.price.setText("");
								holder.price.setVisibility(View.GONE);
							}
						}else{
							holder.price.setText("");
							holder.price.setVisibility(View.GONE);
						}
					}else{
						holder.price.setText("");
						holder.price.setVisibility(View.GONE);
					}
				}
			}
		}
		// Final copies of the buttons so the anonymous listeners can reach them.
		final Button deletebtn=holder.delete_btn;
		holder.delete_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(deletebtn, (float) 0.9);
				// These are fields, not locals.
				deletePic=(ImageView) view.findViewById(R.id.delete_pic);
				contentArea=(RelativeLayout) view.findViewById(R.id.content_area);
		        // Works as a toggle keyed on this row's position. If the row is closed, both views
		        // slide from 0 to sum and the position is recorded; otherwise they slide from sum
		        // back to 0 and the position is dropped. With sum 120, the first click shifts the
		        // row 120 pixels right and the second returns it.
		        if (!arrayList.contains(String.valueOf(position))) {
		        	arrayList.add(String.valueOf(position));
		        	 AnimatorSet set1 = new AnimatorSet();
		        	      set1.playTogether(
		        	    	  ObjectAnimator.ofFloat(deletePic, "translationX", 0f,sum),
		        	    	  ObjectAnimator.ofFloat(contentArea, "translationX",0f,sum));
		        	      set1.setDuration(300).start();
				} else{
					arrayList.remove(String.valueOf(position));
					 AnimatorSet set1 = new AnimatorSet();
		        	      set1.playTogether(
		        	    	  ObjectAnimator.ofFloat(deletePic, "translationX", sum,0f),
		        	    	  ObjectAnimator.ofFloat(contentArea, "translationX",sum,0f));
		        	      set1.setDuration(300).start();
				}
			}
		});
		
		// Slides this row from open to -sum. This does not delete anything by itself.
		holder.delete_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is set on every bind, and it animates through the holder, so it
				// moves whichever row the recycled view currently shows.
				AnimatorSet set2 = new AnimatorSet();
				set2.playTogether(
	        	    	  ObjectAnimator.ofFloat(holder.delete_pic, "translationX",sum,-sum),
	        	    	  ObjectAnimator.ofFloat(holder.content_area, "translationX",sum,-sum));
				set2.setDuration(300).start();
				// Dropping the position means the next delete-button click treats the row as
				// closed and slides it from 0 to sum again.
				arrayList.remove(String.valueOf(position));
			}
		});
		
		holder.pic_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row is removed from the open set before the request is sent, whatever the
				// request's outcome.
				arrayList.remove(String.valueOf(position));
				final HashMap<String, String> paramsMap = new HashMap<String, String>();
				// The request carries uid, token and the item's "id". It is wrapped under "param"
				// with request code "UFD" and serialized to JSON by JsonHelper.
				paramsMap.put("uid", Constant.UID);
				paramsMap.put("token", Database.USER_MAP.get("token"));
				// The item is taken at click time, so the callback removes that same item even if
				// the list changes before it runs.
				final LinkedHashTreeMap<String,String> item = list.get(position);
				paramsMap.put("id", item.get("id"));
				HashMap<String, Object> params = new HashMap<String, Object>();
		    	params.put("request", "UFD");
		    	params.put("param", paramsMap);
		    	String jsonParams = JsonHelper.toJson(params);
		    	// The task is given the current activity's layout, found by id and cast to
		    	// ViewGroup. Failure shows a toast; success runs the removal below.
		    	new DeleteCollectionTask("",context,(ViewGroup)Database.currentActivity.findViewById(R.id.colleciton_layout),jsonParams).execute(new TaskCallback(){												
					@Override
					public void onFailed() {
						Toast.makeText(context, context.getResources().getString(R.id.the_pay_lay), Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSucceed() {
						    list.remove(item);
						    // notifyDataSetChanged rebinds every row, so the rows after the
						    // removed item shift up one position and rebind with new listeners.
						    notifyDataSetChanged();
					}
		    	});
			}
		});
		
		final Button addbtn=holder.add_btn;
		holder.add_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(addbtn, (float) 0.9);
				// Reset on every click, so an earlier failed check does not block this one.
				bool=true;
				if (list.get(position).get("jifen")!=null) {
					// A cash item (jifen 0) needs a nonzero "price"; "dprice" is not checked here.
					// Example: jifen "0", price "0" shows a toast, sets bool to false, and no
					// request is sent.
					if(list.get(position).get("jifen").length()!=0&&Float.parseFloat(list.get(position).get("jifen"))==0){
						if (list.get(position).get("price")!=null) {
							if (list.get(position).get("price").length()!=0) {
								if (Float.parseFloat(list.get(position).get("price"))!=0) {
									bool=true;
								}else{
									Toast.makeText(context, context.getResources().getString(R.id.warranty_date), Toast.LENGTH_SHORT).show();
									bool=false;
								}
							}else{
								Toast.makeText(context, context.getResources().getString(R.id.warranty_date), Toast.LENGTH_SHORT).show();
								bool=false;
							}
						}else{
							Toast.makeText(context, context.getResources().getString(R.id.warranty_date), Toast.LENGTH_SHORT).show();
							bool=false;
						}
					}
				}
				if (list.get(position).get("jifen")!=null) {
					// A points item (jifen 1) needs a nonzero "balance"; a zero, empty or missing
					// balance shows the same toast and blocks the request.
					if(list.get(position).get("jifen").length()!=0&&Float.parseFloat(list.get(position).get("jifen"))==1){
						if (list.get(position).get("balance")!=null) {
							if (list.get(position).get("balance").length()!=0) {
								if (Float.parseFloat(list.get(position).get("balance"))!=0) {
									bool=true;
								}else{
									Toast.makeText(context, context.getResources().getString(R.id.warranty_date), Toast.LENGTH_SHORT).show();
									bool=false;
								}
							}else{
								Toast.makeText(context, context.getResources().getString(R.id.warranty_date), Toast.LENGTH_SHORT).show();
								bool=false;
							}
						}else{
							Toast.makeText(context, context.getResources().getString(R.id.warranty_date), Toast.LENGTH_SHORT).show();
							bool=false;
						}
					}
				}
				// Only when the checks passed: the request sends uid, gid, pid and token with
				// request code "UCA".
				if (bool) {
					final HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("uid", Constant.UID);
					paramsMap.put("gid", list.get(position).get("gid"));
					// pid is sent as an empty string when it is missing or empty, so the key is
					// present in every request.
					if (list!=null&&(list.size()!=0)) {
						if (list.get(position).get("pid")!=null) {
							if (!list.get(position).get("pid").equals("")) {
								if (list.get(position).get("pid").length()!=0) {
									paramsMap.put("pid", list.get(position).get("pid"));
								}else{
									paramsMap.put("pid", "");
								}
							}else{
								paramsMap.put("pid", "");
							}
						}else{
							paramsMap.put("pid", "");
						}
					}else{
						paramsMap.put("pid", "");
					}
					paramsMap.put("token", Database.USER_MAP.get("token"));
					HashMap<String, Object> params = new HashMap<String, Object>();
			    	params.put("request", "UCA");
			    	params.put("param", paramsMap);
			    	String jsonParams = JsonHelper.toJson(params);
			    	// Failure only shows a toast; the cart count and the dialog happen only on
			    	// success.
			    	new AddGoodsTask("",context,(ViewGroup)Database.currentActivity.findViewById(R.id.colleciton_layout),jsonParams).execute(new TaskCallback(){												
						@Override
						public void onFailed() {
							Toast.makeText(context, context.getResources().getString(R.id.collection), Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSucceed() {
							// The cart count is stored under the saved "phone_account" string as
							// its key, with a default of 0. Both branches store count + 1: 0
							// becomes 1, and 3 becomes 4.
							String phome_number = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
							int shopping_cart_number = PreferenceHelper.getMyPreference().getSetting().getInt(phome_number, 0);
							if (shopping_cart_number!=0) {
								PreferenceHelper.getMyPreference().getEditor().putInt(phome_number, shopping_cart_number+1).commit();
							}else{
								PreferenceHelper.getMyPreference().getEditor().putInt(phome_number, 1).commit();
							}
							// The positive button only closes the dialog. The negative button
							// closes it, finishes Database.currentActivity, and then starts the
							// shopping cart screen.
							CustomDialogNoTitle.Builder builder = new  CustomDialogNoTitle.Builder(context);
							builder.setMessage(context.getResources().getString(R.id.detail_info));
					        builder.setPositiveButton(context.getResources().getString(R.id.kefu_img), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					        builder.setNegativeButton(context.getResources().getString(R.id.graphic_details),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Database.currentActivity.finish();
									Intent intent = new Intent(context,ShoppingCartActivity.class);
									context.startActivity(intent);
								}
							});
				    	    builder.create().show();
						}
			    	});
				}
			}
		});
		final RelativeLayout clickLay=holder.click_lay;
		holder.click_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the row opens the detail screen. The item's "gid" is passed as the "id"
				// extra, and "pid" follows the same empty-string fallback as the add request.
				ServiceDialog.ButtonClickZoomInAnimation(clickLay, (float) 0.98);
				Intent intent = new Intent(context,GoodsDetailActivity.class);
				intent.putExtra("id",list.get(position).get("gid"));
				if (list!=null&&(list.size()!=0)) {
					if (list.get(position).get("pid")!=null) {
						if (!list.get(position).get("pid").equals("")) {
							if (list.get(position).get("pid").length()!=0) {
								intent.putExtra("pid",list.get(position).get("pid"));
							}else{
								intent.putExtra("pid","");
							}
						}else{
							intent.putExtra("pid","");
						}
					}else{
						intent.putExtra("pid","");
					}
				}else{
					intent.putExtra("pid","");
				}
				context.startActivity(intent);
			}
		});
		// The image is loaded from the item's "picture" value into the icon view, using the
		// application's shared loader and options; all four listener callbacks are empty.
		MyApplication.getInstance().imageLoader.displayImage(list.get(position).get("picture"), holder.icon, MyApplication.getInstance().options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		// Returns either the newly inflated view or the recycled one, now fully rebound.
		return view;
    }
}
