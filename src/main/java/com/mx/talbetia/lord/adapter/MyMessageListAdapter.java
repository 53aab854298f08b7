/*
 * Binds a list of private messages, each a string map, to rows that show the user's message, any
 * reply, and a button to continue the conversation. getView treats a record with exactly three
 * entries as an unanswered message and any other record as answered, and shows different text
 * depending on whether Database.USER_MAP holds a non-empty token. The button opens a dialog whose
 * confirm action sends the typed text with Constant.UID and the token as a "UASK" JSON request
 * through MessageConsultingTask. On result code 1000 it redraws the list, sends empty message 0 to
 * the handler passed to the constructor, and closes the dialog.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.MessageConsultingTask;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.view.CustomDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *  私信
 *
 */
public class MyMessageListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<LinkedHashTreeMap<String, String>> message_list;

	/**
	 * Receives empty message 0 after a successful send, so the owner can reload the list.
	 */
	private Handler handler;

	public static class ViewHolder {

		public LinearLayout private_content;

		public TextView qcontent, reply_content;

		public Button button;
	}

	public MyMessageListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> message_list, Handler handler) {
		this.context = context;
		this.message_list = message_list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return message_list != null ? message_list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return message_list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;

		if (view == null) {
			viewHolder = new ViewHolder();

			view = mInflater.inflate(R.layout.message_item, null);

			viewHolder.private_content = (LinearLayout) view.findViewById(R.string.only_choose_num);

			viewHolder.qcontent = (TextView) view.findViewById(R.string.the_sun2);

			viewHolder.reply_content = (TextView) view.findViewById(R.string.selectimg_send);

			viewHolder.button = (Button) view.findViewById(R.string.the_thought);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		//聊天内容
		viewHolder.private_content.setVisibility(View.VISIBLE);
		//回话
		viewHolder.reply_content.setVisibility(View.GONE);


		// Visibilities are reset at the start of every bind because rows are recycled. The
		// branches below then hide whatever the record lacks.
		viewHolder.button.setVisibility(View.VISIBLE);

		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
			//已登陆

			if (message_list.get(position).size() == 3) {
				//只有留言

				viewHolder.reply_content.setVisibility(View.GONE);
				// Text is the content, a space, a tab and the add time in brackets. A missing key
				// concatenates as "null".
				viewHolder.qcontent.setText(message_list.get(position).get("content") + " \t(" + message_list.get(position).get("addtime") + ")");
			} else {
				//留言&&回话
				viewHolder.qcontent.setText(context.getResources().getString(R.id.around_store_name) + message_list.get(position).get("content") + " \t(" + message_list.get(position).get("addtime") + ")");

				// The reply row appears only when an_content is non-empty. It shows a resource
				// prefix, the reply and its time.
				if (message_list != null && message_list.get(position).get("an_content") != null && message_list.get(position).get("an_content").length() != 0 && !message_list.get(position).get("an_content").equals("")) {
					viewHolder.reply_content.setVisibility(View.VISIBLE);
					viewHolder.reply_content.setText(context.getResources().getString(R.id.around_store_distance) + message_list.get(position).get("an_content") + " \t(" + message_list.get(position).get("an_time") + ")");
				} else {
					viewHolder.reply_content.setVisibility(View.GONE);
				}
			}
		} else {
			//未登陆

			viewHolder.reply_content.setVisibility(View.GONE);

			//只有留言
			if (message_list.get(position).size() == 3) {
				// Logged out, a three-entry record with empty content hides the whole content
				// area. The reset above shows that area again when the row is reused.
				if (message_list.get(position).get("content") != null && !message_list.get(position).get("content").equals("")) {
					viewHolder.qcontent.setText(message_list.get(position).get("content") + " \t(" + message_list.get(position).get("addtime") + ")");
				} else {
					viewHolder.private_content.setVisibility(View.GONE);
				}

			} else {
				// Logged out, an answered record shows no text, and its reply stays hidden.
				viewHolder.qcontent.setText("");
			}
		}

		// A final copy lets the anonymous listener capture the button.
		final Button btn = viewHolder.button;

		//继续沟通
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//设置动画
				ServiceDialog.ButtonClickZoomInAnimation(btn, 0.75f);

				// Login state is checked again at tap time because it may have changed since the
				// row was bound.
				if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {

					//判断是否被回答（一条记录）
					String title = null;
					// For the title, an answered record uses the reply text and falls back to the
					// user's own message when the reply is empty.
					if (message_list.get(position).size() == 3) {
						title = message_list.get(position).get("content");
					} else {
						title = message_list.get(position).get("an_content");
						if (title == null || title.equals("") || title.length() == 0) {
							title = message_list.get(position).get("content");
						}
					}

					//private chat
					final CustomDialog.Builder builder = new CustomDialog.Builder(context);
					builder.setTitle(context.getResources().getString(R.id.around_store_picture) + title);

					builder.setPositiveButton(context.getResources().getString(R.id.id_content), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Reads the text typed into the dialog. An empty entry sends nothing
							// and does not call dismiss.
							String ask = builder.getMessage().toString();

							if (ask != null && !ask.equals("")) {

								// Builds {"request":"UASK","param":{"uid","token","ask"}} and
								// serialises it with JsonHelper.
								Map<String, String> param = new HashMap<String, String>();
								param.put("uid", Constant.UID);
								param.put("token", Database.USER_MAP.get("token"));
								param.put("ask", ask);

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("request", "UASK");
								map.put("param", param);

								String result = JsonHelper.toJson(map);

								//记录到服务器
								final MessageConsultingTask detailTask = new MessageConsultingTask(context.getResources().getString(R.id.btn_skip_ad), context, null, result);
								// Success is judged by the task's code field after it finishes,
								// not by which callback runs.
								detailTask.execute(new TaskCallback() {
									@Override
									public void onSucceed() {
										// Only code 1000 counts as success. Any other code shows
										// the error toast and leaves the dialog open so the text
										// can be sent again.
										if (detailTask != null && detailTask.code == 1000) {

											Toast.makeText(context, context.getResources().getString(R.id.btn_hint), Toast.LENGTH_LONG).show();

											// notifyDataSetChanged only redraws the current list.
											// The handler message lets the owner fetch the new
											// data.
											notifyDataSetChanged();
											//update View
											handler.sendEmptyMessage(0);

											dialog.dismiss();
										} else {
											Toast.makeText(context, context.getResources().getString(R.id.tv_hint), Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailed() {
										// A failed request shows the same toast as a non-1000
										// code.
										Toast.makeText(context, context.getResources().getString(R.id.tv_hint), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});

					// Cancel only closes the dialog and sends nothing.
					builder.setNegativeButton(context.getResources().getString(R.id.selected_view), new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.create().show();

				} else {
					//login activity
					Intent intent = new Intent();
					// Tells the login screen that it was opened from "home".
					intent.putExtra("from", "home");
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return view;
	}
}
