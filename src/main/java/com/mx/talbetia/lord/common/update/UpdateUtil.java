package com.mx.talbetia.lord.common.update;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mx.talbetia.lord.net.http.HttpRequest;

/** The app's upgrade: asks for the newest version and downloads its package. */
public class UpdateUtil {

	/** The raw reply of the "UPDATE" request. */
	public static String checkNewVersion() {
		return HttpRequest.getVersionInfo();
	}

	/**
	 * Downloads the package on its own thread, telling h: what 0 with the percent done (a String),
	 * what 3 with the finished File, what 2 on failure.
	 */
	public static void downLoadNewVesionApk(final Context context, final String url, final Handler h) {
		new Thread() {
			public void run() {
				File apk = new File(context.getExternalFilesDir(null), "update.apk");
				HttpURLConnection connection = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					int length = connection.getContentLength();
					in = connection.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int count, done = 0, percent = 0;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						done += count;
						if (length > 0 && done * 100L / length > percent) {
							percent = (int) (done * 100L / length);
							h.sendMessage(Message.obtain(h, 0, String.valueOf(percent)));
						}
					}
					out.close();
					in.close();
					connection.disconnect();
					h.sendMessage(Message.obtain(h, 3, apk));
				} catch (Exception e) {
					e.printStackTrace();
					h.sendMessage(Message.obtain(h, 2, e.getMessage()));
				} finally {
					closeQuietly(out);
					closeQuietly(in);
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
