/*
 * Null and zero-length strings count as empty; whitespace-only text does not.
 */
package com.selnedor.lib.util;

public class StringUtil {

	public static boolean isEmpty (String object) {
		if (object == null || object.length() == 0) 
			return true;
		return false;
	}
}
