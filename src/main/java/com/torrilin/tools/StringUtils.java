/*
 * Returns the lowercase hex MD5 of the string's UTF-8 bytes, or null on failure. %032x restores
 * the leading zeros that BigInteger drops.
 */
package com.torrilin.tools;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringUtils {
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return null;
		}
	}
}
