package com.dream.proxy;

import java.io.File;

public class Utils {

	/** Free bytes on the file system that holds path. */
	public static long getAvailableSize(String path) {
		return new File(path).getUsableSpace();
	}
}
