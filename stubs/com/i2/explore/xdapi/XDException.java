/* Stand-in for the data server's client API (com.i2.explore.xdapi): the exception of every failed call. */
package com.i2.explore.xdapi;

import java.util.Locale;

public class XDException extends Exception {
	public XDException(String message) {
		super(message);
	}

	/** The server keeps its messages in one language, so every locale gets the same text. */
	public String getLocalizedMessage(Locale locale) {
		return getMessage();
	}
}
