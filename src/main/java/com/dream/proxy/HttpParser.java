package com.dream.proxy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and rewrites the HTTP headers that pass between the player and the remote server.
 */
public class HttpParser {
	private static final String CRLF = "\r\n";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
	private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-\\d+/(\\d+)");

	/**
	 * Points the player's request at mediaUrl: the request line and Host name the remote file,
	 * the Range becomes "bytes=N-" and the server is asked to close the connection after the
	 * answer, which is how Proxy knows the stream has ended. A mediaUrl that is no URL (a local
	 * file) leaves the request line and Host as they are.
	 */
	public Config.ProxyRequest modifyProxyRequest(byte[] buf, int len, String mediaUrl) {
		String request = new String(buf, 0, len);
		int end = request.indexOf(CRLF + CRLF);
		String head = end < 0 ? request.trim() : request.substring(0, end);
		Config.ProxyRequest result = new Config.ProxyRequest();
		String range = getHeader(head, "Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.find()) {
			result._rangePosition = Long.parseLong(m.group(1));
			head = setHeader(head, "Range", "bytes=" + result._rangePosition + "-");
		}
		URL url = null;
		try {
			url = new URL(mediaUrl);
		} catch (MalformedURLException e) {
			// a local path
		}
		if (url != null) {
			int eol = head.indexOf(CRLF) < 0 ? head.length() : head.indexOf(CRLF);
			String[] first = head.substring(0, eol).split(" ");
			String file = url.getFile().length() == 0 ? "/" : url.getFile();
			head = first[0] + " " + file + " " + first[first.length - 1] + head.substring(eol);
			head = setHeader(head, "Host", url.getPort() < 0 ? url.getHost() : url.getHost() + ":" + url.getPort());
		}
		head = setHeader(head, "Connection", "close");
		result._body = head + CRLF + CRLF;
		return result;
	}

	/**
	 * Splits a server's answer at the end of its header. Null while the header is incomplete or
	 * when the status is no success, since then the body is no part of the media.
	 */
	public Config.ProxyResponse getProxyResponse(byte[] buf, int len) {
		int end = -1;
		for (int i = 0; i + 3 < len; i++) {
			if (buf[i] == '\r' && buf[i + 1] == '\n' && buf[i + 2] == '\r' && buf[i + 3] == '\n') {
				end = i + 4;
				break;
			}
		}
		if (end < 0) {
			return null;
		}
		String head = new String(buf, 0, end);
		String[] status = head.split(" ", 3);
		if (status.length < 2 || !(status[1].equals("200") || status[1].equals("206"))) {
			return null;
		}
		Config.ProxyResponse result = new Config.ProxyResponse();
		result._body = Arrays.copyOf(buf, end);
		result._other = Arrays.copyOfRange(buf, end, len);
		String range = getHeader(head, "Content-Range");
		Matcher m = range == null ? null : CONTENT_RANGE.matcher(range);
		if (m != null && m.find()) {
			result._currentPosition = Long.parseLong(m.group(1));
			result._duration = Long.parseLong(m.group(2));
		} else if (getHeader(head, "Content-Length") != null) {
			result._duration = Long.parseLong(getHeader(head, "Content-Length"));
		}
		return result;
	}

	/** The request with its Range set to bytes=start-end. */
	public String modifyRequestRange(String request, long start, long end) {
		int headEnd = request.indexOf(CRLF + CRLF);
		String head = headEnd < 0 ? request.trim() : request.substring(0, headEnd);
		return setHeader(head, "Range", "bytes=" + start + "-" + end) + CRLF + CRLF;
	}

	/** A response header rewritten for a resource of realSize bytes served from currentPosition. */
	public String modifyResponseRange(String responseHeader, long currentPosition, long realSize) {
		String head = responseHeader.trim();
		if (getHeader(head, "Content-Range") != null) {
			head = setHeader(head, "Content-Range", "bytes " + currentPosition + "-" + (realSize - 1) + "/" + realSize);
		}
		return setHeader(head, "Content-Length", String.valueOf(realSize - currentPosition)) + CRLF + CRLF;
	}

	/** The header the player gets for a local file of realSize bytes asked from rangePosition. */
	public Config.ProxyResponse makeProxyResponse(long rangePosition, long realSize) {
		String head = rangePosition > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK";
		head += CRLF + "Content-Type: video/mp4" + CRLF + "Accept-Ranges: bytes";
		if (rangePosition > 0) {
			head += CRLF + "Content-Range: bytes " + rangePosition + "-" + (realSize - 1) + "/" + realSize;
		}
		head += CRLF + "Content-Length: " + (realSize - rangePosition) + CRLF + "Connection: close";
		Config.ProxyResponse result = new Config.ProxyResponse();
		result._body = (head + CRLF + CRLF).getBytes();
		result._currentPosition = rangePosition;
		result._duration = realSize;
		return result;
	}

	private static String getHeader(String head, String name) {
		for (String line : head.split(CRLF)) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** head (without its closing blank line) with every line of that name replaced by one. */
	private static String setHeader(String head, String name, String value) {
		String[] lines = head.split(CRLF);
		StringBuilder sb = new StringBuilder(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon < 0 || !lines[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
				sb.append(CRLF).append(lines[i]);
			}
		}
		return sb.append(CRLF).append(name).append(": ").append(value).toString();
	}
}
