package com.fenbevel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL (percent) coding of the strings a gadget hands over, e.g. a scanned CS2 string whose fields
 * come back comma separated once decoded.
 */
public class URLStringEncDec {

	/**
	 * Decodes %XX escapes (UTF-8) and '+'; a string that is not well formed comes back as it is.
	 */
	public static String decode(String src) {
		if (src == null)
			return null;
		try {
			return URLDecoder.decode(src, "UTF-8");
		} catch (IllegalArgumentException e) {
			return src;
		} catch (UnsupportedEncodingException e) {
			return src;
		}
	}
}
