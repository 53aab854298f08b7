package com.mx.talbetia.sdk.videorecord;

import android.graphics.Bitmap;

/** One video on the phone as VideoNewSelectActivity lists it. */
public class ViewNewSelectBean {

	private long _id;
	private String name;
	private String path;
	private int width;
	private int height;
	/** Length in milliseconds. */
	private long duration;
	private Bitmap mediaPreview;

	public void set_id(long _id) {
		this._id = _id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	public void setMediaPreview(Bitmap mediaPreview) {
		this.mediaPreview = mediaPreview;
	}

	public Bitmap getMediaPreview() {
		return mediaPreview;
	}
}
