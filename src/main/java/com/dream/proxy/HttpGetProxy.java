package com.dream.proxy;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dralatro.proxy.MediaEncrypt;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A local HTTP server on 127.0.0.1 for the player. Each player connection is served by a new
 * Proxy on its own thread: an online video from the remote server through the cache file, or a
 * local file with its container header taken off. Made off the UI thread, since it asks the
 * remote server once for its status and for the address behind any redirect.
 */
public class HttpGetProxy {
	private static final String TAG = "HttpGetProxy";

	private String mMediaUrl;
	private final String mCacheDir;
	private final String mCacheFileName;
	private final boolean mIsOnline;
	private SocketAddress mRemoteAddress;
	private ServerSocket mServerSocket;
	private final List<Proxy> mProxies = new ArrayList<Proxy>();

	public interface OnErrorHttpStatusCodeListener {
		void onErrorCode(int httpStatusCode);
	}

	/** Serves the local file at path. */
	public HttpGetProxy(Context context, String path, OnErrorHttpStatusCodeListener listener) {
		this(context, path, null, null, false, listener);
	}

	public HttpGetProxy(Context context, String url, String cacheDir, String cacheFileName,
			boolean isOnline, OnErrorHttpStatusCodeListener listener) {
		mMediaUrl = url;
		mCacheDir = cacheDir;
		mCacheFileName = cacheFileName;
		mIsOnline = isOnline;
		if (isOnline) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("Range", "bytes=0-0");
				int code = conn.getResponseCode();
				mMediaUrl = conn.getURL().toString();
				conn.disconnect();
				if (code >= 400 && listener != null) {
					listener.onErrorCode(code);
				}
				URL remote = new URL(mMediaUrl);
				mRemoteAddress = new InetSocketAddress(remote.getHost(),
						remote.getPort() < 0 ? remote.getDefaultPort() : remote.getPort());
			} catch (IOException e) {
				Log.e(TAG, "remote " + url, e);
			}
		}
		try {
			mServerSocket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			Log.e(TAG, "bind", e);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, TAG).start();
	}

	private void accept() {
		while (true) {
			final Socket socket;
			final Proxy proxy;
			try {
				socket = mServerSocket.accept();
			} catch (IOException e) {
				return; // stopProxy closed the server socket
			}
			synchronized (mProxies) {
				if (mServerSocket.isClosed()) {
					try {
						socket.close();
					} catch (IOException e) {
						Log.e(TAG, "close", e);
					}
					return;
				}
				proxy = new Proxy(socket, mMediaUrl, mCacheDir, mCacheFileName, new MediaEncrypt());
				mProxies.add(proxy);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mIsOnline) {
						proxy.playOnlineMediaNoEnc(mRemoteAddress);
					} else {
						proxy.playLocalMedia();
					}
					synchronized (mProxies) {
						mProxies.remove(proxy);
					}
				}
			}, "Proxy").start();
		}
	}

	/** The address the player opens; its path keeps the remote file's name. */
	public String getLocalURL() {
		if (mServerSocket == null) {
			return null;
		}
		String path = mIsOnline ? Uri.parse(mMediaUrl).getEncodedPath() : null;
		return "http://127.0.0.1:" + mServerSocket.getLocalPort()
				+ (path == null || path.length() == 0 ? "/" : path);
	}

	/** Closes the server socket and every connection still served. */
	public void stopProxy() {
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "stop", e);
		}
		synchronized (mProxies) {
			for (Proxy proxy : mProxies) {
				proxy.closeSocket();
			}
			mProxies.clear();
		}
	}
}

