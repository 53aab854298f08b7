package com.mx.talbetia.lord.network.task.addressTask;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 删除收货地址: UAD with the address id and token. It is answered and handled as AddAddresstTask is:
 * 1000 is success; 1001 fails the task.
 */
public class DeleteAddresstTask extends AddAddresstTask {

	public DeleteAddresstTask(String uuid, Context context, ViewGroup main_view, String json) {
		super(uuid, context, main_view, json);
	}
}
