/*
 * Helpers for paths under the external storage root; every dir argument is relative to that root.
 * getFile creates the directory if needed and returns a File without creating the file itself.
 * Also takes a file name from a path and reads a stream fully into bytes.
 */
package com.dallevan.dc.base.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtils {

	public static File getFile(String dir, String filename) {
		if (dir.equalsIgnoreCase("") || filename.equalsIgnoreCase("")) {
			return null;
		}

		if (!directoryExists(dir)) {
			createDirectory(dir);
		}

		return new File(getExternalStorageDir() + File.separator + dir, filename);
	}

	public static String getFileName(String path) {
		// With no separator the whole path comes back: "a/b.jpg" gives "b.jpg", and "b.jpg" stays
		// "b.jpg".
		return path.substring(path.lastIndexOf(File.separator) + 1, path.length());
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static byte[] readStream(InputStream in) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		byte[] data = bos.toByteArray();
		bos.close();
		// The input stream is closed here too, so callers must not use it afterwards.
		in.close();
		return data;
	}

	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean createDirectory(String dir) {
		boolean success = false;

		if (!dir.equalsIgnoreCase("")) {
			if (isExternalStorageMounted()) {
				// mkdir creates one level only, and true is returned whenever storage is mounted,
				// whatever mkdir returned.
				new File(getExternalStorageDir() + File.separator + dir).mkdir();
				success = true;
			}
		}

		return success;
	}

	public static boolean directoryExists(String dir) {
		boolean exists = false;

		if (!dir.equalsIgnoreCase("")) {
			if (isExternalStorageMounted()) {
				File file = new File(getExternalStorageDir() + File.separator + dir);
				if (file.exists() && file.isDirectory()) {
					exists = true;
				}
			}
		}

		return exists;
	}
}
