/*
 * Nests a Sha holder whose only content is a lowercase hex digit table, indexed 0 to 15.
 */
package com.xiaomi.miui.kefu.utils;

public class KefuUtils {

	public static class Sha {

		final static char[] hexDigits = "0123456789abcdef".toCharArray();
	}

}
