package com.mx.talbetia.lord.common.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Handler;

/** Downloads a skin zip or an ad picture into the file the caller names. */
public class UpdateUtilZIP {

	/**
	 * Downloads url into target on its own thread; the file appears only when complete. Then
	 * sends what 3 to h, when there is one.
	 */
	public static void downLoadNewVesionApk(Context context, final String url, String name, final Handler h,
			final File target, boolean sdCardExist) {
		new Thread() {
			public void run() {
				File part = new File(target.getPath() + ".part");
				HttpURLConnection connection = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					in = connection.getInputStream();
					out = new FileOutputStream(part);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
					connection.disconnect();
					if (part.renameTo(target) && h != null) {
						h.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception ignored) {
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception ignored) {
					}
					if (connection != null) {
						connection.disconnect();
					}
					part.delete();
				}
			}
		}.start();
	}
}
