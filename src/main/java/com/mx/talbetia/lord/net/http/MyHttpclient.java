package com.mx.talbetia.lord.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/** Makes a new HTTP client for each request; the caller shuts it down. */
public class MyHttpclient {

	public HttpClient getHttpClient(int connectionTimeout, int soTimeout) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		return new DefaultHttpClient(params);
	}
}
