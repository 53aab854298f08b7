package com.mx.talbetia.lord.network;

import com.mx.talbetia.lord.interfaces.TaskCallback;

/** What a UtilityTask's background work hands to onPostExecute. */
public class MsgResult {

	public boolean successed;

	public Exception exception;

	public TaskCallback taskCallback;
}
