package com.dream.proxy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MidroVideoUrl {

	/** The lower-case hex MD5 of url: the name of its cache. */
	public static String getMd5(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
