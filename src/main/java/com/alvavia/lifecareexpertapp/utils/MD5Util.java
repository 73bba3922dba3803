/*
 * Hashes the text's UTF-8 bytes and prints each byte as two hex digits. The b & 0xff turns a
 * negative signed byte such as -1 into 255, so it prints as "ff". Null text throws a
 * NullPointerException.
 */
package com.alvavia.lifecareexpertapp.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
public class MD5Util {
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
