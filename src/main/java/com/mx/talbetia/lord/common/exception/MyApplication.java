package com.mx.talbetia.lord.common.exception;

import android.app.Application;

import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app's Application: sets up the image loader and the preferences. */
public class MyApplication extends Application {

	private static MyApplication instance;

	public ImageLoader imageLoader;

	public DisplayImageOptions options;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PreferenceHelper.init(this);
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton: a new Application starts it afresh.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}
}
