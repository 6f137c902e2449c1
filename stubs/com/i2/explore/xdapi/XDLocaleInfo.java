/* Stand-in for the data server's client API (com.i2.explore.xdapi): the locale of a connection and its words for true and false. */
package com.i2.explore.xdapi;

import java.util.Locale;

public class XDLocaleInfo {
	private final Locale _locale;

	XDLocaleInfo(Locale locale) {
		_locale = locale;
	}

	public Locale getLocale() {
		return _locale;
	}

	public String getBooleanWord(boolean b) {
		return b ? "Yes" : "No";
	}
}
