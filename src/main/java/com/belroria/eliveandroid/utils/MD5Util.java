/*
 * Hashes a string's UTF-8 bytes or a file's contents with MD5 and renders the digest through
 * toHex; each call gets a fresh digest from newDigest, so calls share no state.
 */
package com.belroria.eliveandroid.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class MD5Util {

	public static String getMD5String(String str) {
		MessageDigest md = newDigest();
		try {
			md.update(str.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return toHex(md.digest());
	}

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md = newDigest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read gives -1 at end of file, which ends the loop, and the stream is closed in
			// finally even when a read throws.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(md.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes exactly two hex digits, so a 16-byte digest gives 32 characters
			// and 0x0a prints as 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
