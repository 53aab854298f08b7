/*
 * Shows the user's message list and lets a signed-in user send a new question. onCreate builds the
 * views and the handler in initview, then getMessageList sends an MLIST request. Its callback
 * fills the ListView and saves the loaded message ids and their count to preferences. The editor
 * button opens a dialog that sends a UASK request, or opens LoginActivity when Database.USER_MAP
 * holds no token. Once a question is accepted, the dialog's callback posts message 0 to the
 * handler, which clears the current list and loads it again.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.MyMessageListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetMessageListTask;
import com.mx.talbetia.lord.network.task.MessageConsultingTask;
import com.mx.talbetia.lord.ui.view.CustomDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageBoxActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private RelativeLayout editor_btn;
	private TextView editor_btn_text;
	private View top;
	private ListView list_message;
	private MyMessageListAdapter adapter;
	private GetMessageListTask getMessageListTask;
	private Handler handler;
	/**
	 * Ids of the latest code-1000 load, in list order.
	 */
	private ArrayList<String> old_mesId = new ArrayList<String>();
	/**
	 * Null until the first load returns. After that it is the same reference as
	 * getMessageListTask.message_list, so clearing it in the handler also empties the task's list.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> message_list = null;

	@SuppressLint("HandlerLeak")
	private void initview() {
		top = (View) findViewById(R.string.pinterest_client_inavailable);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(R.string.baidutieba_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		editor_btn = (RelativeLayout) findViewById(com.mx.mellevex.R.id.editor_btn);
		editor_btn.setVisibility(View.VISIBLE);
		editor_btn_text = (TextView) findViewById(com.mx.mellevex.R.id.editor_btn_text);
		editor_btn_text.setText(getResources().getString(com.mx.weltatix.R.id.home_personal_center_img));
		the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.weltatix.R.id.ranking));
		title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
		title_name.setVisibility(View.GONE);
		list_message = (ListView) findViewById(com.mx.weltatix.R.string.the_pictures);
		left_return_btn.setOnClickListener(this);
		editor_btn.setOnClickListener(this);
		// Only what 0 is handled: it drops the loaded messages and requests the list again. Other
		// codes are ignored. The handler is also passed to MyMessageListAdapter.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if(message_list!=null){
						message_list.clear();
					}
					getMessageList();
					break;
				default:
					break;
				}
			};
		};
	}

	// 获取信息列表
	public void getMessageList() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		// The token is added only when present and non-empty, so a signed-out user still requests
		// the list with uid and versioncode alone.
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
			param.put("token", Database.USER_MAP.get("token"));
		}
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "MLIST");
		map.put("param", param);
		// The request body nests the param map under "param", beside the request name MLIST.
		String params = JsonHelper.toJson(map);

		getMessageListTask = new GetMessageListTask("", this, (ViewGroup) findViewById(com.mx.weltatix.R.string.all_pictures), params);
		getMessageListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// This is taken before the code check, so message_list is replaced even when the
				// server answers 1001 or another code.
				message_list = getMessageListTask.message_list;
				if (getMessageListTask.code == 1000) {
					list_message.setVisibility(View.VISIBLE);
					// With code 1000 but no messages, the list is hidden again and any adapter set
					// by an earlier load stays attached.
					if(message_list!= null && message_list.size() != 0){
						adapter = new MyMessageListAdapter(MessageBoxActivity.this, message_list,handler);
						list_message.setAdapter(adapter);
					}else{
						list_message.setVisibility(View.GONE);
					}
					// old_mesId is cleared here, so each load stores only the ids of this load.
					old_mesId.clear();
					for (int i = 0; message_list != null && i < message_list.size(); i++) {
						old_mesId.add(message_list.get(i).get("id"));
					}
					// ArrayList.toString stores the ids as text such as "[3, 7]". OMESID below
					// then stores the count as "2".
					PreferenceHelper.getMyPreference().getEditor().putString("OLD_MESID", old_mesId.toString()).commit();
					
					PreferenceHelper.getMyPreference().getEditor().putString("OMESID", String.valueOf(old_mesId.size())).commit();
				} else if (getMessageListTask.code == 1001) {
					list_message.setVisibility(View.GONE);
				}
			}

			public void onFailed() {
				// A failed request only reveals this view and leaves the list and preferences
				// untouched.
				findViewById(com.mx.weltatix.R.string.the_zhang).setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.string.baidutieba_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case com.mx.mellevex.R.id.editor_btn:
			ServiceDialog.ButtonClickZoomInAnimation(editor_btn, 0.75f);
			// This is the same token test as in getMessageList. The dialog is shown only when a
			// token exists, and showAlertDialog reads the token without checking it again.
			if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
				// 弹出对话框 提出咨询
				showAlertDialog();
			} else {
				Intent intent = new Intent();
				// Tells LoginActivity it was opened with the value "home".
				intent.putExtra("from", "home");
				intent.setClass(MessageBoxActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.message_box_layout);

		// initview must run first, because the load callback uses list_message and handler, which
		// it creates.
		initview();
		getMessageList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void showAlertDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getResources().getString(com.mx.weltatix.R.id.home_personal_center));
		builder.setPositiveButton(getResources().getString(com.mx.weltatix.R.id.id_content), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				final String content = builder.getMessage().toString();
				// Empty text sends nothing, and this click does not dismiss the dialog.
				if (content != null && !content.equals("")) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("uid", Constant.UID);
					param.put("token", Database.USER_MAP.get("token"));
					param.put("ask", content);
					param.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("request", "UASK");
					map.put("param", param);
					String params = JsonHelper.toJson(map);
					// The first argument is a string resource passed to the task. No view group is
					// given, unlike the list request.
					final MessageConsultingTask detailTask = new MessageConsultingTask(getResources().getString(com.mx.weltatix.R.id.btn_skip_ad),
							MessageBoxActivity.this, null, params);
					detailTask.execute(new TaskCallback() {
						@Override
						public void onSucceed() {
							if (detailTask.code == 1000) {
								Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.weltatix.R.id.btn_hint), Toast.LENGTH_LONG).show();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								// Posting 0 clears message_list and reloads it from the server, so
								// the new question can show up. The notify above runs before that
								// reload.
								handler.sendEmptyMessage(0);
								dialog.dismiss();
							} else {
								// dismiss is not called on a non-1000 code or on failure, so the
								// typed question is not sent again unless the user presses the
								// button once more.
								Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.weltatix.R.id.tv_hint), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailed() {
							Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.weltatix.R.id.tv_hint), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});

		// Cancelling only closes the dialog and sends no request.
		builder.setNegativeButton(getResources().getString(com.mx.weltatix.R.id.selected_view), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
