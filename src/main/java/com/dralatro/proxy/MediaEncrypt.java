package com.dralatro.proxy;

import java.nio.charset.Charset;

/**
 * The RMRB/MPRB media container: a header of 16 bytes plus the lengths it gives, then the
 * payload. Bytes 0-3 are the magic, 6-9 a little-endian length, 10 a flag; with the flag at 1,
 * a length at 16, that many bytes, and a second length follow. No cipher is named anywhere, so
 * the payload passes through unchanged; data without the magic is all payload.
 */
public class MediaEncrypt {
	private long mRealStartOffset = 0;
	private long mRealSize = 0;

	/** Reads the container header; false, and the whole of totalSize as payload, when it is none. */
	public boolean setHeader(byte[] header, long totalSize) {
		mRealStartOffset = 0;
		mRealSize = totalSize;
		if (header == null || header.length < 16 || !isMagic(header)) {
			return false;
		}
		long length = 16 + readInt(header, 6);
		if (header[10] == 1) {
			if (header.length < 20) {
				return false;
			}
			long pic1 = readInt(header, 16);
			if (20 + pic1 + 4 > header.length) {
				return false;
			}
			length += pic1 + readInt(header, (int) (20 + pic1));
		} else if (header[10] != 0) {
			return false;
		}
		if (length > totalSize) {
			return false;
		}
		mRealStartOffset = length;
		mRealSize = totalSize - length;
		return true;
	}

	public long getRealStartOffset() {
		return mRealStartOffset;
	}

	public long getRealSize() {
		return mRealSize;
	}

	/**
	 * buf[offset, offset + length) holds the file's bytes from filePosition on. The payload among
	 * them is moved to buf[0] and its length returned; header bytes are dropped.
	 */
	public long decrypt(byte[] buf, int offset, int length, long filePosition) {
		int skip = (int) Math.min(length, Math.max(0, mRealStartOffset - filePosition));
		System.arraycopy(buf, offset + skip, buf, 0, length - skip);
		return length - skip;
	}

	private static boolean isMagic(byte[] b) {
		String magic = new String(b, 0, 4, Charset.forName("US-ASCII"));
		return magic.equals("RMRB") || magic.equals("MPRB");
	}

	private static long readInt(byte[] b, int at) {
		return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
	}
}
