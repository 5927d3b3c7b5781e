/*
 * Integer codes stored under the "systemLang" preference key to name the chosen language.
 */
package com.fensarix.qbscan;

public final class SystemLocaleCode {
	/**
	 * US English
	 */
	public static int en_US = 0;
	 
	/**
	 * Chinese
	 */
	public static int zh = 1;
}
