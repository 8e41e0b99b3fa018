package com.dream.proxy;

import android.content.Context;

import java.io.File;

public class MovieFile {

	/**
	 * The cache folder of one video, named by its md5, under the app's external cache. It ends
	 * with a separator, because Proxy joins file names to it directly. Empty when there is no
	 * external storage.
	 */
	public static String getExternalCachePath(Context context, String md5) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			return "";
		}
		File dir = new File(root, md5);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return "";
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
