/* Stand-in for the data server's client API (com.i2.explore.xdapi): the exception of a failed or cancelled row of an edit. */
package com.i2.explore.xdapi;

public class XDEditException extends XDException {
	public XDEditException(String message) {
		super(message);
	}

	/** The row was not kept because another row of the same edit failed. */
	public static class EditCancelledException extends XDEditException {
		public EditCancelledException(String message) {
			super(message);
		}
	}
}
