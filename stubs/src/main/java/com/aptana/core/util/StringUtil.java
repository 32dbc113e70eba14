// Stand-in for Aptana's StringUtil: the string helpers the plug-ins call.
package com.aptana.core.util;

public class StringUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	public static String stripUTF8BOM(String text) {
		if (text != null && text.startsWith("\uFEFF")) {
			return text.substring(1);
		}
		return text;
	}
}
