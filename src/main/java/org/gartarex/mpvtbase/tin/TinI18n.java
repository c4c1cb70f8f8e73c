/*
 * Looks up localized TIN messages by key in one bundle, which is loaded once when the class is
 * first used; the short overload puts a number into the message's {0}.
 */
package org.gartarex.mpvtbase.tin;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Localized messages of the TIN branch, from the ResourceBundle org.gartarex.mpvtbase.tin.tin.
 */
public class TinI18n {

	private static ResourceBundle _tinBranchResources = ResourceBundle
			.getBundle("org.gartarex.mpvtbase.tin.tin");

	/**
	 * Throws MissingResourceException when the key is not in the bundle.
	 */
	public static String getI18n(String key) {
		return _tinBranchResources.getString(key);
	}

	/**
	 * The message for key with {0} replaced by value.
	 */
	public static String getI18n(String key, short value) {
		// The short is passed as a string, so MessageFormat inserts plain digits: 1234 gives
		// "1234", not a locale-grouped form such as "1,234".
		return MessageFormat.format(getI18n(key), Short.toString(value));
	}
}
