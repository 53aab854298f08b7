package com.mx.talbetia.lord.common.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip, keeping its entries' paths. */
public class ZipUtil {

	private int bufferSize;

	public ZipUtil(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/** Unpacks zipPath under destDir. */
	public void unZip(String zipPath, String destDir) {
		try {
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
			byte[] buffer = new byte[bufferSize];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.close();
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
