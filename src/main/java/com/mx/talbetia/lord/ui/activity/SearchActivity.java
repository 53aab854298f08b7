package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.SearchAdapter;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.weltatix.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Goods search: a search box over the words searched before (newest first, kept in the
 * preferences). A search opens CommonGoodsListActivity with "from" 1 and the word in "wd".
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private static final String HISTORY = "search_history";
	private static final int HISTORY_SIZE = 10;

	private EditText search_word;
	private ArrayList<String> history = new ArrayList<String>();
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		findViewById(R.id.search_top).setBackgroundColor(HomeActivity.TITLE_COLOR);
		findViewById(R.id.search_back).setOnClickListener(this);
		findViewById(R.id.search_go).setOnClickListener(this);
		search_word = (EditText) findViewById(R.id.search_word);
		search_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					search(search_word.getText().toString());
				}
				return true;
			}
		});
		String saved = PreferenceHelper.getMyPreference().getSetting().getString(HISTORY, "");
		if (saved.length() != 0) {
			history.addAll(Arrays.asList(saved.split("\n")));
		}
		adapter = new SearchAdapter(history, 1);
		ListView listView = (ListView) findViewById(R.id.search_history);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(history.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_go:
			search(search_word.getText().toString());
			break;
		}
	}

	private void search(String word) {
		word = word.trim();
		if (word.length() == 0) {
			Toast.makeText(this, getString(R.string.media_search_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		history.remove(word);
		history.add(0, word);
		if (history.size() > HISTORY_SIZE) {
			history.remove(HISTORY_SIZE);
		}
		PreferenceHelper.getMyPreference().getEditor().putString(HISTORY, TextUtils.join("\n", history)).commit();
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this, CommonGoodsListActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("wd", word);
		startActivity(intent);
	}
}
