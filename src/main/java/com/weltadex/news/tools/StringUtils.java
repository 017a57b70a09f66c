package com.weltadex.news.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	
	private static final String UTF_8 = "UTF-8";
	
	public static String urlEncode(String value) {
		try {
			// Form encoding: a space becomes "+", as in "zone=Sport+News" of the ad requests.
			return URLEncoder.encode(value, UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Percent-encodes the characters that may not stand in a url (spaces, umlauts, quotes, ...)
	 * and keeps the rest, so that an image url can be requested as it is.
	 */
	public static String urlReplaceSpecialChar(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			// Works on UTF-8 bytes, so "ü" becomes %C3%BC, and an existing "%" is kept rather than
			// encoded again.
			for (byte b : url.getBytes(UTF_8)) {
				int c = b & 0xFF;
				if (c > ' ' && c < 0x7F && "\"<>\\^`{|}".indexOf(c) < 0) {
					sb.append((char) c);
				} else {
					sb.append(String.format("%%%02X", c));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
