/*
 * Form-URL-encodes a string as UTF-8, rethrowing the checked encoding exception as an unchecked
 * one.
 */
package org.selmemex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Unicoder {
	private Unicoder() {
	}

	/**
	 * URL-encodes the string's UTF-8 bytes.
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
