package com.mx.talbetia.lord.interfaces;

public interface TaskCallback {

	void onSucceed();

	void onFailed();
}
