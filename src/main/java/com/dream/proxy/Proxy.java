/*
 * Relays a media stream from a remote server, or from a local file at mMediaUrl, to a player
 * connected on mPlayerSocket, optionally decrypting it through MediaEncrypt and caching downloaded
 * bytes in numbered segment files. Each play method reads one request from the player, rewrites it
 * with HttpParser and sends a response header back. It then walks the cache segments: a complete
 * segment file is streamed from disk, otherwise that segment's byte range is requested over a new
 * server socket and copied both to the player and to the cache file. The fields interrupt,
 * mResponse, cacheSize, fis and fos carry state between a play method and the stream helpers it
 * calls. Every play method ends in closeSocket, after which the instance has no player socket.
 */
package com.dream.proxy;

import android.util.Log;

import com.dralatro.proxy.MediaEncrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class Proxy {
	public static final String TAG = "Proxy";
	/**
	 * Number of segments a resource is split into; with 1, every position up to _duration falls in
	 * segment 0, so each segment loop runs at most once.
	 */
	private static final int CACHENUM = 1;

	/**
	 * Result of the last setHeader in playOnlineMediaEnc; the Enc stream helpers call decrypt only
	 * while it is true and otherwise pass bytes through unchanged.
	 */
	private boolean mIsEncrypt = false;
	private boolean mCacheEnable = false;
	/**
	 * Run flag for every read loop: the play methods clear it at start, closeSocket sets it, and
	 * the server stream helpers set it at a segment's end and clear it again before returning.
	 */
	private boolean interrupt = true;// 中断本地socket连接的线程
	/**
	 * Stays true for the rest of the object's life once set, and playOnlineMediaEnc then skips
	 * setting the header again.
	 */
	private boolean bSetEncryptHeader = false;

	private String mMediaUrl;
	/**
	 * Bytes per segment, set by the online play methods to _duration / CACHENUM + 1;
	 * playLocalMedia sets it to the file length.
	 */
	private long cacheSize = 0;
	/**
	 * Expected length of the last segment; with one segment it equals _duration, e.g. 1000 when
	 * cacheSize is 1001.
	 */
	private long lastCacheSize = 0;
	/**
	 * Joined directly to the segment file name with no separator added, so it must end with a
	 * separator for the files to land inside the directory.
	 */
	private String mCacheDirPath = null;
	private String mCacheFileName = null;

	/**
	 * Parsed response whose _currentPosition the play loops advance as bytes are forwarded.
	 */
	private Config.ProxyResponse mResponse = null;
	private Socket mPlayerSocket = null;
	private Socket mRemoteSocket = null;
	private HttpParser mHttpParser = new HttpParser();
	/**
	 * Current segment or local file reader and segment writer; each open helper closes the
	 * previous stream first.
	 */
	private FileInputStream fis = null;
	private FileOutputStream fos = null;
	private MediaEncrypt mEncrypt = null;

	/**
	 * path or filename may be null, which only turns caching off in checkCacheEnable.
	 */
	public Proxy(Socket socket, String url, String path, String filename,
			MediaEncrypt encrypt) {
		mPlayerSocket = socket;
		mEncrypt = encrypt;
		mMediaUrl = url;
		mCacheDirPath = path;
		mCacheFileName = filename;
	}

	/**
	 * Assembles the bytes little-endian, byte i going to bits 8i to 8i+7, so {0x10, 0x01, 0, 0}
	 * gives 16 + 256 = 272. A fourth byte of 0x80 or more makes the result negative, which
	 * playLocalMedia rejects.
	 */
	public static int bytes2int(byte[] b) {
		int tmp = 0;
		for (int i = 0; i < b.length; i++) {
			tmp |= (b[i] & 0xff) << (i * 8);
		}
		return tmp;
	}

	public void playOnlineMediaNoEnc(SocketAddress server2serverAddr) {
		byte[] buffer = new byte[1024];
		interrupt = false;

		int bytes_read;
		try {
			Log.i(TAG, "<------------------NoEnc----------------->");
			// The whole player request has to arrive in this one read of at most 1024 bytes; a -1
			// result makes the String constructor below throw, and the outer catch closes both
			// sockets.
			bytes_read = mPlayerSocket.getInputStream().read(buffer);
			Log.i(TAG, "-----000------");
			Log.i(TAG, "bytes_read=" + bytes_read);
			Log.i(TAG, new String(buffer, 0, bytes_read));

			// The rewritten request text in result._body is reused later as the template for the
			// segment range requests.
			Config.ProxyRequest result = mHttpParser.modifyProxyRequest(
					buffer, bytes_read, mMediaUrl);
			Log.i(TAG, "-----111------");
			Log.i(TAG, result._body);
			// Opens a fresh connection to the server for this request; a connect failure reaches
			// the outer catch.
			sentToServer(result._body, server2serverAddr);
			Log.i(TAG, "-----111------" + interrupt + "," + mRemoteSocket);
			if (mRemoteSocket != null) {
				// Only this first read is parsed as the response header, so the header has to fit
				// within it.
				bytes_read = mRemoteSocket.getInputStream().read(buffer);
				if (bytes_read != -1) {
					Log.i(TAG, "-----222------");
					Log.e(TAG, "bytes_read=" + bytes_read);
					Log.e(TAG, new String(buffer, 0, bytes_read));
					mResponse = mHttpParser.getProxyResponse(buffer,
							bytes_read);
					if (mResponse == null) {
						Log.e(TAG, "no response, error!");
						closeSocket();
						return;
					}

					Log.e(TAG, "mResponse._duration=" + mResponse._duration);
					Log.e(TAG, "mResponse._currentPosition="
							+ mResponse._currentPosition);
					Log.e(TAG, "mResponse._body=" + new String(mResponse._body));

					// With _duration 1000 and CACHENUM 1, cacheSize is 1001 and lastCacheSize is
					// 1000 - 1001 * 0 = 1000.
					cacheSize = mResponse._duration / CACHENUM + 1;
					lastCacheSize = mResponse._duration - cacheSize
							* (CACHENUM - 1);
					// Decides once per play whether segments are written to disk;
					// getFileOutputStream and the writes in the server helper both depend on the
					// resulting mCacheEnable.
					checkCacheEnable(cacheSize);

					// The server's header goes to the player unchanged before any body bytes.
					sendToMP(mResponse._body);

					boolean delta_done = false;
					// 1、获取delta大小：当前位置在缓存分片内的偏移
					long delta_size = mResponse._currentPosition % cacheSize;
					// 2、根据_currentPosition和分的文件数判断目前在哪个文件位置
					int index = (int) (mResponse._currentPosition / cacheSize);
					Log.e(TAG, "delta_size=" + delta_size);
					Log.e(TAG, "index=" + index);
					// For each segment from the one holding _currentPosition, a complete cache
					// file is replayed, otherwise the segment is downloaded again while being
					// forwarded.
					while (index < CACHENUM) {
						long bytes = 0;
						if (mResponse._currentPosition > mResponse._duration) {
							break;
						}
						try {
							Log.e(TAG, "111index=" + index);
							// Only index 0 is accepted, and only when its file length equals
							// lastCacheSize, so a partly written file is downloaded again.
							if (checkIsCacheExist(index)) {
								Log.e(TAG, "cache file is exist!");
								getFileInputStream(index);
								if (!delta_done) {
									bytes = getStreamFromCacheNoEnc(delta_size);
								} else {
									bytes = getStreamFromCacheNoEnc(0);
								}
							} else {
								Log.e(TAG, "cache file isn't exist!");
								// Opens the segment file for overwrite, or leaves fos null when
								// caching is off, before the range request is sent.
								getFileOutputStream(index);
								// For index 0 and cacheSize 1001, the requested range is 0-1000,
								// which covers the whole resource.
								String getRange = mHttpParser
										.modifyRequestRange(result._body,
												index * cacheSize, (index + 1)
														* cacheSize - 1);
								// The range reply starts at the segment start, so the position is
								// moved there.
								mResponse._currentPosition = index * cacheSize;
								sentToServer(getRange, server2serverAddr);
								if (!delta_done) {
									bytes = getStreamFromServerNoEnc(delta_size);
								} else {
									bytes = getStreamFromServerNoEnc(0);
								}
							}
						} catch (IOException e) {
							Log.e(TAG, "OH YEAH, exception!!!!");
							e.printStackTrace();
							break;
						}

						Log.e(TAG, "index=" + index);
						Log.e(TAG, "bytes=" + bytes);
						Log.e(TAG,
								"_currentPosition=" + mResponse._currentPosition
										+ ", _duration="
										+ mResponse._duration);
						// bytes includes the first delta_size bytes that were read but not sent,
						// so on the first pass only the forwarded part is added.
						if (!delta_done) {
							mResponse._currentPosition += bytes - delta_size;
						} else {
							mResponse._currentPosition += bytes;
						}
						Log.e(TAG,
								"_currentPosition=" + mResponse._currentPosition
										+ ", _duration="
										+ mResponse._duration);

						index++;
						delta_done = true;
					}
					closeSocket();
					return;
				}
			}
			Log.e(TAG, "read response fail!");
			closeSocket();
		} catch (Exception e) {
			Log.i(TAG, "-----333------");
			e.printStackTrace();
			closeSocket();
		}

		return;
	}

	/**
	 * Streams the open cache file in 1024-byte chunks, dropping the first delta_size bytes, and
	 * returns every byte read, skipped ones included. With delta_size 1500, chunk 0-1023 is
	 * dropped, the next is sent from offset 476 for 548 bytes, and later chunks go whole.
	 */
	private long getStreamFromCacheNoEnc(long delta_size) throws IOException {
		long bytes_total = 0;
		byte[] remote_reply = new byte[1024];
		// With no file open, nothing is streamed and 0 is counted.
		if (fis == null) {
			return 0;
		}

		while (false == interrupt) {
			int bytes_read = fis.read(remote_reply);
			if (bytes_read == -1) {
				break;
			} else if (delta_size >= bytes_total) {
				if (bytes_read + bytes_total > delta_size) {
					sendToMP(remote_reply, (int) (delta_size - bytes_total),
							bytes_read - (int) (delta_size - bytes_total));
				}
			} else {
				sendToMP(remote_reply, bytes_read);
			}
			bytes_total += bytes_read;
		}
		return bytes_total;
	}

	/**
	 * Reads the server's reply to the last range request, drops its header, forwards body bytes
	 * from delta_size on and writes every body byte to fos, stopping at cacheSize bytes or at end
	 * of stream.
	 */
	private long getStreamFromServerNoEnc(long delta_size) throws IOException {
		// 1.获取服务器返回流的头部,搜索delta大小
		boolean bSendHeader = false;
		boolean bReadHeader = false;
		long bytes_total = 0;
		byte[] remote_reply = new byte[1024];
		Config.ProxyResponse result = null;
		while (false == interrupt) {
			if (mRemoteSocket == null) {
				break;
			}

			int bytes_read = mRemoteSocket.getInputStream().read(remote_reply);

			if (bytes_read == -1) {
				break;
			} else if (false == bSendHeader) {
				// 服务器返回的头部，ignore socket header
				result = mHttpParser.getProxyResponse(remote_reply, bytes_read);
				// A read that does not yield a parsed header is dropped whole, and the next read
				// is tried.
				if (result == null || result._body == null) {
					continue;
				}
				bReadHeader = true;
				bSendHeader = true;

				Log.e(TAG, "ignore socket header!!!");
			}
			byte[] temp_reply;
			// The body bytes that arrived in the same read as the header come from result._other;
			// after that, raw reads are used.
			if (bReadHeader) {
				temp_reply = result._other;
				bytes_read = result._other == null ? 0 : result._other.length;
				bReadHeader = false;
			} else {
				temp_reply = remote_reply;
			}

			// 服务器返回流刚好最后一个字节
			if (bytes_read + bytes_total >= cacheSize) {
				// Trims the chunk so a segment never passes cacheSize: with cacheSize 1001,
				// bytes_total 900 and a 1024-byte read, only 101 bytes count and the loop ends.
				bytes_read = (int) (cacheSize - bytes_total);
				// 下载完缓存的文件就断开连接
				interrupt = true;
			}
			// 跳过delta之前的数据
			if (delta_size >= bytes_total) {
				// Same delta skipping as the cache reader, applied after the trim so the skip
				// never goes past cacheSize.
				if (bytes_read + bytes_total > delta_size) {
					sendToMP(
							temp_reply,
							(int) (delta_size - bytes_total),
							bytes_read - (int) (delta_size - bytes_total));
				}
			} else {
				sendToMP(temp_reply, bytes_read);
			}

			bytes_total += bytes_read;
			// Only body bytes reach the file, so a finished segment holds exactly bytes_total
			// bytes.
			if (true == mCacheEnable && null != fos && bytes_read > 0) {
				fos.write(temp_reply, 0, bytes_read);
			}
		}
		Log.e(TAG, "write over!");
		// Closing finishes the segment file; checkIsCacheExist only accepts it later when its
		// length is complete.
		if (fos != null) {
			fos.flush();
			fos.close();
		}
		// The trim above set interrupt only to end this segment, so it is cleared before control
		// returns to the segment loop.
		interrupt = false;
		return bytes_total;
	}

	/**
	 * Works like playOnlineMediaNoEnc, but first collects the start of the body as the encryption
	 * header for setHeader. It then answers the player with a header rewritten to the decrypted
	 * size and streams decrypted segments.
	 */
	public void playOnlineMediaEnc(SocketAddress server2serverAddr) {
		byte[] buffer = new byte[2048];
		// Holds header bytes gathered over two reads: under 1024 from the first plus at most 2048
		// from the second, 3071 at most, which fits in 4096.
		byte[] header_buffer = new byte[4 * 1024];
		int header_len = 0;
		interrupt = false;
		// null means the next server read is the response header; non-null means that read
		// continues a short encryption header.
		mResponse = null;
		try {
			Log.i(TAG, "<------------------Enc----------------->");
			int bytes_read = mPlayerSocket.getInputStream().read(buffer);
			Log.i(TAG, "-----000------");
			Log.i(TAG, "bytes_read=" + bytes_read);
			Log.i(TAG, new String(buffer, 0, bytes_read));

			Config.ProxyRequest result = mHttpParser.modifyProxyRequest(
					buffer, bytes_read, mMediaUrl);
			Log.i(TAG, "-----111------");
			Log.i(TAG, result._body);
			sentToServer(result._body, server2serverAddr);
			Log.i(TAG, "-----111------" + interrupt + "," + mRemoteSocket);

			while (mRemoteSocket != null) {
				bytes_read = mRemoteSocket.getInputStream().read(buffer);
				if (bytes_read == -1) {
					break;
				}
				Log.i(TAG, "-----222------");
				Log.e(TAG, "bytes_read: " + bytes_read);
				Log.e(TAG, new String(buffer, 0, bytes_read));
				// Second read: appends it to the bytes kept from the first and passes the combined
				// array to setHeader along with the total length.
				if (mResponse != null) {
					System.arraycopy(buffer, 0, header_buffer, header_len,
							bytes_read);
					header_len += bytes_read;
					Log.e(TAG, "111send encrypt header, bytes_read="
							+ header_len);

					byte[] result_header = Arrays.copyOf(header_buffer, header_len);
					// The resource's length is passed as the total size.
					boolean b = mEncrypt.setHeader(result_header, mResponse._duration);
					// A false result leaves the stream helpers forwarding bytes without
					// decryption.
					mIsEncrypt = b;
					Log.e(TAG, "b=" + b);

					Log.d(TAG, "encrypt,mResponse =null mEncrypt.getRealStartOffset(): " + mEncrypt.getRealStartOffset()
							+ ", mEncrypt.getRealSize(): " + mEncrypt.getRealSize());
					bSetEncryptHeader = true;
					break;
				}
				Log.e(TAG, "buffer: " + new String(buffer));
				// The response header is parsed from this single read, as in the unencrypted path.
				mResponse = mHttpParser.getProxyResponse(buffer, bytes_read);
				if (mResponse == null) {
					Log.e(TAG, "no response, error!");
					closeSocket();
					return;
				}

				Log.e(TAG, "mResponse._duration=" + mResponse._duration);
				Log.e(TAG, "mResponse._currentPosition=" + mResponse._currentPosition);
				Log.e(TAG, "mResponse._body=" + new String(mResponse._body));

				cacheSize = mResponse._duration / CACHENUM + 1;
				lastCacheSize = mResponse._duration - cacheSize * (CACHENUM - 1);
				checkCacheEnable(cacheSize);

				// A header already set by an earlier call on this object ends the loop without
				// reading more.
				if (bSetEncryptHeader) {
					break;
				}

				// No body bytes yet: the next read becomes the header, appended to an empty
				// header_buffer.
				if (mResponse._other == null || mResponse._other.length == 0) {
					continue;
				}
				// 加密头不完整时先缓存，等待后续数据
				if (mResponse._other.length < 1024) {
					// Fewer than 1024 body bytes are not passed to setHeader alone; they are kept
					// and completed with the next read.
					header_len = mResponse._other.length;
					System.arraycopy(mResponse._other, 0, header_buffer, 0,
							mResponse._other.length);
					continue;
				}
				Log.e(TAG, "send encrypt header, bytes_read=" + bytes_read);
				// 1024 or more body bytes are passed to setHeader as they are.
				byte[] result_header = mResponse._other;
				boolean b = mEncrypt.setHeader(result_header, mResponse._duration);
				mIsEncrypt = b;
				Log.e(TAG, "b=" + b);
				Log.d(TAG, "encrypt, mEncrypt.getRealStartOffset(): " + mEncrypt.getRealStartOffset()
						+ ", mEncrypt.getRealSize(): " + mEncrypt.getRealSize());
				bSetEncryptHeader = true;
				break;
			}
			Log.e(TAG, "mEncrypt.getRealSize()=" + mEncrypt.getRealSize());
			// The player gets this rewritten header with mEncrypt.getRealSize() in place of the
			// server's original. If the loop ended before any response was parsed, mResponse is
			// null here and the outer catch closes the sockets.
			String getRange = mHttpParser.modifyResponseRange(
					new String(mResponse._body), mResponse._currentPosition,
					mEncrypt.getRealSize());
			Log.e(TAG, "real response=" + getRange);
			sendToMP(getRange.getBytes());

			boolean delta_done = false;
			// 1、获取delta大小：当前位置在缓存分片内的偏移
			long delta_size = mResponse._currentPosition % cacheSize;
			// 2、根据_currentPosition和分的文件数判断目前在哪个文件位置
			int index = (int) (mResponse._currentPosition / cacheSize);
			Log.e(TAG, "delta_size=" + delta_size);
			Log.e(TAG, "index=" + index);
			// Header bytes read above are not forwarded; on a cache miss the range request fetches
			// the segment again from its start.
			while (index < CACHENUM) {
				long bytes = 0;
				if (mResponse._currentPosition > mResponse._duration) { // 已经播完则退
					break;
				}
				try {
					Log.e(TAG, "111index=" + index);
					if (checkIsCacheExist(index)) {
						Log.e(TAG, "cache file is exist!");
						getFileInputStream(index);
						if (!delta_done) {
							bytes = getStreamFromCacheEnc(delta_size);
						} else {
							bytes = getStreamFromCacheEnc(0);
						}
					} else {
						Log.e(TAG, "cache file isn't exist!");
						getFileOutputStream(index);
						getRange = mHttpParser.modifyRequestRange(
								result._body, index * cacheSize, (index + 1)
										* cacheSize - 1);
						mResponse._currentPosition = index * cacheSize;
						sentToServer(getRange, server2serverAddr);
						if (!delta_done) {
							bytes = getStreamFromServerEnc(delta_size);
						} else {
							bytes = getStreamFromServerEnc(0);
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "OH YEAH, exception!!!!");
					e.printStackTrace();
					break;
				}

				Log.e(TAG, "index=" + index);
				Log.e(TAG, "bytes=" + bytes);
				Log.e(TAG, "_currentPosition=" + mResponse._currentPosition + ", _duration=" + mResponse._duration);
				if (!delta_done) {
					mResponse._currentPosition += bytes - delta_size;
				} else {
					mResponse._currentPosition += bytes;
				}
				Log.e(TAG, "_currentPosition=" + mResponse._currentPosition + ", _duration=" + mResponse._duration);

				index++;
				delta_done = true;

			}
			closeSocket();
			return;
		} catch (Exception e) {
			Log.i(TAG, "-----333------");
			e.printStackTrace();
			closeSocket();
		}

		return;
	}

	/**
	 * Same chunk and delta handling as getStreamFromCacheNoEnc, but each forwarded part goes
	 * through decrypt. The position passed is offset + bytes_total; for example 476 + 1024 = 1500
	 * is delta_size itself for the chunk that crosses it.
	 */
	private long getStreamFromCacheEnc(long delta_size) throws IOException {
		long bytes_total = 0;
		byte[] remote_reply = new byte[1024];
		int bytes_read;
		if (fis == null) {
			return 0;
		}

		while (false == interrupt) {
			bytes_read = fis.read(remote_reply);
			if (bytes_read == -1) {
				break;
			} else if (delta_size >= bytes_total) {
				if (bytes_read + bytes_total > delta_size) {
					int offset = (int) (delta_size - bytes_total);
					int length = bytes_read - (int) (delta_size - bytes_total);
					if (mIsEncrypt) {
						// The return value is sent as a byte count from index 0 of the buffer, so
						// the plain bytes have to start there.
						long size = mEncrypt.decrypt(remote_reply, offset, length, offset + bytes_total);
						sendToMP(remote_reply, (int) size);
					} else {
						sendToMP(remote_reply, offset, length);
					}
				}
			} else {
				int offset = 0;
				int length = bytes_read;
				if (mIsEncrypt) {
					long size = mEncrypt.decrypt(remote_reply, offset, length, offset + bytes_total);
					sendToMP(remote_reply, (int) size);
				} else {
					sendToMP(remote_reply, bytes_read);
				}
			}
			bytes_total += bytes_read;
		}
		return bytes_total;
	}

	/**
	 * Same header stripping, trimming and delta skipping as getStreamFromServerNoEnc, with
	 * decryption applied to the forwarded part of each chunk.
	 */
	private long getStreamFromServerEnc(long delta_size) throws IOException {
		// 1.获取服务器返回流的头部,搜索delta大小
		boolean bSendHeader = false;
		boolean bReadHeader = false;
		long bytes_total = 0;
		byte[] remote_reply = new byte[1024];
		Config.ProxyResponse result = null;
		while (false == interrupt) {
			if (mRemoteSocket == null) {
				break;
			}

			int bytes_read = mRemoteSocket.getInputStream().read(remote_reply);

			if (bytes_read == -1) {
				break;
			} else if (false == bSendHeader) {
				// 服务器返回的头部，ignore socket header
				result = mHttpParser.getProxyResponse(remote_reply, bytes_read);
				if (result == null || result._body == null) {
					continue;
				}
				bReadHeader = true;
				bSendHeader = true;
				Log.e(TAG, "ignore socket header!!!");
			}
			byte[] temp_reply;
			if (bReadHeader) {
				temp_reply = result._other;
				bytes_read = result._other == null ? 0 : result._other.length;
				bReadHeader = false;
			} else {
				temp_reply = remote_reply;
			}

			// 服务器返回流刚好最后一个字节
			if (bytes_read + bytes_total >= cacheSize) {
				bytes_read = (int) (cacheSize - bytes_total);
				// 下载完缓存的文件就断开连接
				interrupt = true;
			}
			// Written before decrypt moves the payload within temp_reply, so the cache file keeps
			// the server's bytes.
			if (true == mCacheEnable && null != fos && bytes_read > 0) {
				fos.write(temp_reply, 0, bytes_read);
			}
			// 跳过delta之前的数据
			if (delta_size >= bytes_total) {
				if (bytes_read + bytes_total > delta_size) {
					int offset = (int) (delta_size - bytes_total);
					int length = bytes_read - (int) (delta_size - bytes_total);
					if (mIsEncrypt) {
						long size = mEncrypt.decrypt(temp_reply, offset, length, offset + bytes_total);
						// A non-positive result sends nothing for the chunk, but its bytes still
						// count in bytes_total, so later chunks keep their true stream positions.
						if (size > 0) {
							sendToMP(temp_reply, (int)size);
						} else {
							Log.e(TAG, "decrypt size=" + size + ", bytes_total=" + bytes_total);
						}
					} else {
						sendToMP(temp_reply, (int) (delta_size - bytes_total),
								bytes_read - (int) (delta_size - bytes_total));
					}
				}
			} else {
				int offset = 0;
				int length = bytes_read;
				if (mIsEncrypt) {
					long size = mEncrypt.decrypt(temp_reply, offset, length, offset + bytes_total);
					if (size > 0) {
						sendToMP(temp_reply, (int)size);
					} else {
						Log.e(TAG, "decrypt size=" + size + ", bytes_total=" + bytes_total);
					}
				} else {
					sendToMP(temp_reply, bytes_read);
				}
			}
			bytes_total += bytes_read;
		}
		Log.e(TAG, "write over!");
		if (fos != null) {
			fos.flush();
			fos.close();
		}
		interrupt = false;
		return bytes_total;
	}
	
	/**
	 * Serves the local file at mMediaUrl. It works out the header length from the file's leading
	 * fields, passes that header to setHeader, answers the player with a header built for the real
	 * size, then streams the file decrypted from the requested position.
	 */
	public void playLocalMedia() {
		// 处理本地格式
		// 1、检查是否为支持的本地媒体文件，并获取header length
		byte[] buffer = new byte[2048];
		interrupt = false;
		mResponse = null;
		try {	
			Log.i(TAG, "<------------------Local Enc----------------->");
			int bytes_read = mPlayerSocket.getInputStream().read(buffer);
			Log.i(TAG, "-----000------");
			Log.i(TAG, "bytes_read=" + bytes_read);
			Log.i(TAG, new String(buffer, 0, bytes_read));

			Config.ProxyRequest httpRequest = mHttpParser.modifyProxyRequest(
					buffer, bytes_read, mMediaUrl);
			Log.i(TAG, "-----111------");
			Log.i(TAG, httpRequest._body);
	
			// 2、get media total size
			long total_size = getLocalFileInputStream();
			Log.e(TAG, "encryptSize=" + total_size);
			// total_size is 0 when no file exists at mMediaUrl, so a missing file is rejected
			// here, as is any file shorter than the 1024-byte default header.
			if(total_size < 1024){
				closeSocket();
				return;
			}
			// 3、check is encrypt file
			fis.mark(0);
			// Used unchanged when the file starts with neither signature below.
			int header_length = 1024;
			byte[] tempbuff = new byte[4];
			if (fis.read(tempbuff) < tempbuff.length) {
				closeSocket();
				return;
			}
	
			// Either four-byte signature means the header length is taken from the fields read
			// next, not from the default.
			if((tempbuff[0] == 0x52 && tempbuff[1] == 0x4D && tempbuff[2] == 0x52 && tempbuff[3] == 0x42)
					||(tempbuff[0] == 0x4D && tempbuff[1] == 0x50 && tempbuff[2] == 0x52 && tempbuff[3] == 0x42)){
				// 加密文件
				int pic_count = 0;
				int pic_length = 0;
				long externalLen = 0;
				fis.skip(2);
				tempbuff = new byte[4];
				fis.read(tempbuff);
				// Little-endian 32-bit length; a top byte of 0x80 or more makes it negative, and
				// the file is refused.
				externalLen = bytes2int(tempbuff);
				Log.e(TAG, "externalLen000=" + externalLen);
				if (externalLen < 0) {
					closeSocket();
					return;
				}
				tempbuff = new byte[1];
				fis.read(tempbuff);
				// A one-byte flag that must be 0 or 1; any other value ends the session.
				if (bytes2int(tempbuff) == 1) {
					pic_count = 1;
				} else if (bytes2int(tempbuff) == 0) {
					pic_count = 0;
				} else {
					closeSocket();
					return;
				}
				// 略过5个字节
				fis.skip(5);
				if (pic_count == 1) {
					// 读取图片长度并跳过图片内容
					tempbuff = new byte[4];
					fis.read(tempbuff);
					pic_length = bytes2int(tempbuff);
					Log.e(TAG, "pic_length1=" + pic_length);
					if (pic_length < 0) {
						closeSocket();
						return;
					}
					// Both picture lengths are added to externalLen; the first picture's bytes are
					// also skipped so the second length can be read.
					externalLen += pic_length;
					fis.skip(pic_length);
	
					// 读取第二个长度
					fis.read(tempbuff);
					pic_length = bytes2int(tempbuff);
					Log.e(TAG, "pic_length2=" + pic_length);
					if (pic_length < 0) {
						closeSocket();
						return;
					}
					externalLen += pic_length;
				}
				// The fixed fields stepped over above take 4 + 2 + 4 + 1 + 5 = 16 bytes, the
				// constant added here. For example, externalLen 100 with pictures of 200 and 50
				// gives a header_length of 366, which must not exceed the file size.
				if (externalLen + 16 > total_size) {
					closeSocket();
					return;
				}
				header_length = (int) (externalLen + 16);
				Log.e(TAG, "externalLen111=" + externalLen);
			}
			
			// 4、获取head header,根据header计算本地文件分割策略
			Log.e(TAG, "header_length=" + header_length);
			buffer = new byte[header_length];
			// Reopening restarts at byte 0, because the mark call above has no effect on a
			// FileInputStream and the reads have moved past the header start.
			getLocalFileInputStream();
			// This single read has to fill the whole header, or the session ends.
			int bytes_read2 = fis.read(buffer);
			
			Log.e(TAG, "bytes_read=" + bytes_read2);
			if (bytes_read2 < buffer.length) {
				closeSocket();
				return;
			}
			
			// Passes the whole file length as the total size; the real size and start offset are
			// then read back from mEncrypt.
			mEncrypt.setHeader(buffer, total_size);
			long realSize = mEncrypt.getRealSize();
			long encryptOffset = mEncrypt.getRealStartOffset();
			Log.e(TAG, "realSize=" + realSize);
			Log.e(TAG, "encryptOffset=" + encryptOffset);
			
			// 5、发送header
			mResponse = mHttpParser.makeProxyResponse(httpRequest._rangePosition, realSize);
			Log.e(TAG, "<-----\n" + new String(mResponse._body));
			// The header comes from makeProxyResponse for the request's range start and realSize,
			// and its _currentPosition drives the loop below.
			sendToMP(mResponse._body);
			cacheSize = total_size;
			
			boolean delta_done = false;
			// Maps the player's position to a file offset by adding encryptOffset. Position 5000
			// with an offset of 366 starts at byte 5366, and position 0 starts at byte 0 with the
			// header included.
			long delta_size = (mResponse._currentPosition == 0 ? 0 : mResponse._currentPosition + encryptOffset);	
			// 6、从本地文件读取、解密并发送给播放器
			Log.e(TAG, "000delta_size=" + delta_size);
			Log.e(TAG, "000cacheSize=" + cacheSize);
			// Each pass reopens the file and streams it to the end, and only the first pass
			// honours delta_size. Passes repeat while the counted bytes stay below realSize and
			// nothing has set interrupt.
			while (mResponse._currentPosition < realSize && false == interrupt) {
				long bytes = 0;
				try {
					Log.e(TAG, "cache file is exist!");
					getLocalFileInputStream();
					if (!delta_done) {
						bytes = getStreamFromLocal(delta_size);
					} else {
						bytes = getStreamFromLocal(0);
					}
				} catch (IOException e) {
					Log.e(TAG, "OH YEAH, exception!!!!");
					e.printStackTrace();
					break;
				}
	
				// getStreamFromLocal excludes the skipped bytes, so only the bytes read after the
				// skip are added.
				mResponse._currentPosition += bytes;
				Log.e(TAG, "_currentPosition=" + mResponse._currentPosition + ", realSize=" + realSize + ", total=" + (realSize + encryptOffset));
	
				delta_done = true;
			}
			closeSocket();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeSocket();
	}

	/**
	 * All three overloads write nothing when data is null or empty or the player socket has been
	 * nulled by closeSocket, and each write is flushed immediately.
	 */
	public void sendToMP(byte[] data) throws IOException {
		if (data != null && data.length != 0 && mPlayerSocket != null
				&& mPlayerSocket.getOutputStream() != null) {
			mPlayerSocket.getOutputStream().write(data);
			mPlayerSocket.getOutputStream().flush();
		}
		return;
	}

	public void sendToMP(byte[] data, int length) throws IOException {
		if (data != null && data.length != 0 && mPlayerSocket != null
				&& mPlayerSocket.getOutputStream() != null) {
			mPlayerSocket.getOutputStream().write(data, 0, length);
			mPlayerSocket.getOutputStream().flush();
		}
		return;
	}

	public void sendToMP(byte[] data, int offset, int length)
			throws IOException {
		if (data != null && data.length != 0 && mPlayerSocket != null
				&& mPlayerSocket.getOutputStream() != null) {
			mPlayerSocket.getOutputStream().write(data, offset, length);
			mPlayerSocket.getOutputStream().flush();
		}
		return;
	}

	/**
	 * Each request gets a new connection: any open server socket is closed first, so mRemoteSocket
	 * afterwards carries only the reply to this content. connect is called with no timeout.
	 */
	public void sentToServer(String content, SocketAddress server2serverAddr)
			throws IOException {
		if (mRemoteSocket != null && mRemoteSocket.isClosed() == false) {
			mRemoteSocket.close();
		}
		mRemoteSocket = new Socket();
		mRemoteSocket.connect(server2serverAddr);
		mRemoteSocket.getOutputStream().write(content.getBytes());
		mRemoteSocket.getOutputStream().flush();
	}

	/**
	 * Setting interrupt makes every read loop stop at its next check. Both sockets are nulled, so
	 * later sends to the player do nothing, and the file streams are closed.
	 */
	public void closeSocket() {
		interrupt = true;
		try {
			if (mRemoteSocket != null) {
				mRemoteSocket.close();
				mRemoteSocket = null;
			}
			if (mPlayerSocket != null) {
				mPlayerSocket.close();
				mPlayerSocket = null;
			}
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Segment files are named mCacheFileName + "_" + index + ".dat" under mCacheDirPath; returns
	 * the file length, or 0 when the file is absent.
	 */
	private long getFileInputStream(int index) throws IOException {
		long file_length = 0;
		if (fis != null) {
			fis.close();
		}

		String cacheFileName = mCacheFileName + "_" + index + ".dat";
		File file = new File(mCacheDirPath + cacheFileName);
		if (null != file && file.exists()) {
			file_length = file.length();
			fis = new FileInputStream(file);
		}
		return file_length;
	}

	/**
	 * With caching off, fos becomes null and the server helpers skip writing; otherwise the
	 * previous stream is closed and the segment file is opened for overwrite, discarding earlier
	 * contents.
	 */
	private long getFileOutputStream(int index) throws IOException {
		long file_length = 0;
		if (!mCacheEnable) {
			fos = null;
			return 0;
		}
		if (fos != null) {
			fos.flush();
			fos.close();
		}
		String cacheFileName = mCacheFileName + "_" + index + ".dat";
		File file = new File(mCacheDirPath + cacheFileName);
		if (null != file) {
			fos = new FileOutputStream(mCacheDirPath + cacheFileName, false);
		}
		file_length = file.length();
		return file_length;
	}
	
	/**
	 * Skips delta_size bytes, then decrypts and forwards the rest of the file in 1024-byte chunks.
	 * bytes_total starts at delta_size, so each decrypt call gets the chunk's absolute file
	 * offset, e.g. 5366 for the first chunk after a 5366-byte skip. The return value excludes the
	 * skipped bytes.
	 */
	private long getStreamFromLocal(long delta_size) throws IOException {
		long bytes_total = 0;
		byte[] remote_reply = new byte[1024];
		if (fis == null) {
			return 0;
		}
		
		fis.skip(delta_size);
		bytes_total += delta_size;
		
		while (false == interrupt) {
			int bytes_read = fis.read(remote_reply);
			if (bytes_read == -1) {
				break;
			} else {
				int offset = 0;
				int length = bytes_read;
				long size = mEncrypt.decrypt(remote_reply, offset, length, offset + bytes_total);
				if (size > 0) {
					sendToMP(remote_reply, (int)size);
				} else {
					Log.e(TAG, "decrypt size=" + size + ", bytes_total=" + bytes_total);
				}
			}
			bytes_total += bytes_read;
		}
		return bytes_total - delta_size;
	}

	/**
	 * mMediaUrl is treated here as a file path; returns the file length, or 0 when no such file
	 * exists.
	 */
	private long getLocalFileInputStream() throws IOException {
		long file_length = 0;
		if (fis != null) {
			fis.close();
		}

		File file = new File(mMediaUrl);
		if (null != file && file.exists()) {
			file_length = file.length();
			fis = new FileInputStream(file);
		}
		return file_length;
	}

	/**
	 * A segment file counts only when its length matches the expected size, lastCacheSize for
	 * index 0, so a file cut short by an interrupted download is fetched and written again.
	 */
	private boolean checkIsCacheExist(int index) {
		String cacheFileName = mCacheFileName + "_" + index + ".dat";
		File file = new File(mCacheDirPath + cacheFileName);
		if (null != file && file.exists()) {
			if ((index < 0 && file.length() == cacheSize)
					|| (index == 0 && file.length() == lastCacheSize)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Caching needs a path and a name, an existing directory, and more free space than one segment
	 * as reported by Utils.getAvailableSize.
	 */
	private boolean checkCacheEnable(long cacheSize) {
		if (mCacheDirPath == null || mCacheFileName == null) {
			mCacheEnable = false;
			return mCacheEnable;
		}
		File file = new File(mCacheDirPath);
		mCacheEnable = file.exists();
		if (!mCacheEnable) {
			return mCacheEnable;
		}
		long size = Utils.getAvailableSize(mCacheDirPath);
		mCacheEnable = size > cacheSize ? true : false;
		return mCacheEnable;
	}

}
