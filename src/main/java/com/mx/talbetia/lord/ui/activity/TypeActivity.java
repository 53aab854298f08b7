/*
 * Shows a two-level category picker for one top-level entry of Database.TYPE_LIST, picked by the
 * intent extra "position". That entry's "children" fill the left list, and the first left entry's
 * children fill the right list at start. Tapping a left entry marks it in adapter1 and refills the
 * right list from that entry's children. If the entry has no children, the tap opens
 * CommonGoodsListActivity for it. Tapping a right entry opens the same goods screen for that
 * entry.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.TypeAdapter;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;

public class TypeActivity extends BaseActivity implements View.OnClickListener{
	private ListView  left_listView;
	private ListView  right_listView;
	
	private ArrayList<LinkedHashTreeMap<String,Object>> two;//第2列 
	private ArrayList<LinkedHashTreeMap<String,Object>> three;//第3列 
	
	private TypeAdapter adapter1;
	private TypeAdapter adapter2;
	/**
	 * Index into Database.TYPE_LIST; onCreate must set it before initview, which reads it.
	 */
	private int  postion;
	private TextView	the_title;
	private TextView	title_name;
	private View        top;
	private RelativeLayout left_return_btn;//返回按钮
	
	
	private void initview(){
		top = (View)findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
		left_return_btn = (RelativeLayout)findViewById(R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		
		the_title       = (TextView)findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.GONE);
		
		title_name      = (TextView)findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(com.mx.weltatix.R.id.radioGroupButton1));
		
		left_return_btn.setOnClickListener(this);
		
		left_listView   = (ListView)findViewById(com.mx.mellevex.R.id.left_listview);
		right_listView  = (ListView)findViewById(com.mx.mellevex.R.id.right_listview);

		// `three` is created once and only changed in place, because adapter2 keeps this same list
		// and notifyDataSetChanged only redraws what it holds.
		three           = new ArrayList<LinkedHashTreeMap<String,Object>>();
		// The entry's "children" may be absent, so `two` can be null; the check below handles that
		// before filling the right list.
		two             = (ArrayList<LinkedHashTreeMap<String,Object>>) Database.TYPE_LIST.get(postion).get("children");
		adapter1        = new TypeAdapter(two,1);
		left_listView.setAdapter(adapter1);
		
//		三级分类列表
		if(two!=null && two.size()!=0 && two.get(0).get("children")!=null && ((ArrayList<LinkedHashTreeMap<String, Object>>) two.get(0).get("children")).size()!=0){
			// Copies the first left entry's children in order, e.g. three children end up at
			// indexes 0, 1 and 2; the right list gets no adapter if that entry has none.
			for(int i=0;i<((ArrayList<LinkedHashTreeMap<String, Object>>) two.get(0).get("children")).size();i++){
				three.add(i, ((ArrayList<LinkedHashTreeMap<String, Object>>) two.get(0).get("children")).get(i));
			}
			
			// initview runs only from onCreate and the click handlers are not yet registered, so
			// adapter2 is still null here and this branch creates it.
			if(adapter2==null){
				adapter2 = new TypeAdapter(three,2);
				right_listView.setAdapter(adapter2);
			}else{
				adapter2.notifyDataSetChanged();
			}
		}
		
		left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Passes the tapped row to adapter1 before redrawing the left list.
				adapter1.setbiaoshi(position);
				adapter1.notifyDataSetChanged();
				
				ArrayList<LinkedHashTreeMap<String, Object>> list = (ArrayList<LinkedHashTreeMap<String, Object>>) two.get(position).get("children");
				// A missing "children" value is treated as an empty list, so the right list is
				// cleared and the leaf case below runs.
				if(list==null){
					list = new ArrayList<LinkedHashTreeMap<String, Object>>();
				}
				// Empties the list in place so adapter2 keeps its reference to it.
				three.removeAll(three);
				for(int i=0;i<list.size();i++){
					three.add(i, list.get(i));
				}
				// adapter2 is still null on the first tap if the first left entry had no children,
				// so it is created here.
				if(adapter2==null){
					adapter2 = new TypeAdapter(three,2);
					right_listView.setAdapter(adapter2);
				}else{
					adapter2.notifyDataSetChanged();
				}
				
				// A leaf entry opens the goods list with its name and id as strings and "from" 0;
				// the right list has already been emptied.
				if(list.size()==0){
					Intent intent = new Intent(TypeActivity.this,CommonGoodsListActivity.class);
	    			intent.putExtra("name",two.get(position).get("name").toString());
					intent.putExtra("from", 0);
					intent.putExtra("cid",two.get(position).get("id").toString());
		        	startActivity(intent);
				}
			}
		});
		
		right_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions match `three`, because adapter2 wraps that same list.
				Intent intent = new Intent(TypeActivity.this,CommonGoodsListActivity.class);
    			intent.putExtra("name",three.get(position).get("name").toString());
				intent.putExtra("from", 0);
				intent.putExtra("cid",three.get(position).get("id").toString());
	        	startActivity(intent);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back button: plays the 0.75 zoom animation, then closes the screen.
		case R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.type_layout);
		 
		// Defaults to 0, the first top-level category, when the extra is missing.
		postion = getIntent().getIntExtra("position",0);
		 
		initview();
	}
}
