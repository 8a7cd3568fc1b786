/*
 * Small string helpers: null to empty, an unchecked generic cast, and MD5 hex.
 */
package com.ralsadex.sdk.bi.util;

import java.security.MessageDigest;

public class StringUtils {

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj) {
		return (T) obj;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str ("" for null).
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(nullToEmpty(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking makes each byte unsigned, e.g. byte -1 gives 255 and prints "ff", so
				// every byte is two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
