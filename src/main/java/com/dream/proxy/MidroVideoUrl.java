package com.dream.proxy;

import com.dralatro.utils.MD5Util;

public class MidroVideoUrl {

	/** The lower-case hex MD5 of url: the name of its cache. */
	public static String getMd5(String url) {
		return MD5Util.getMd5(url);
	}
}
