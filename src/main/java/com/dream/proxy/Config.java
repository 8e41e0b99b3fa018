package com.dream.proxy;

/**
 * The request and response records that HttpParser hands to Proxy.
 */
public class Config {

	/** The player's request rewritten for the remote host, and the start of its Range. */
	public static class ProxyRequest {
		public String _body;
		public long _rangePosition;
	}

	/**
	 * A response header (_body), the bytes read after it (_other), the start of its range and the
	 * total length of the resource (_duration).
	 */
	public static class ProxyResponse {
		public byte[] _body;
		public byte[] _other;
		public long _currentPosition;
		public long _duration;
	}
}
