/* Stand-in for the data server's client API (com.i2.explore.xdapi): options of a form asked of a class. */
package com.i2.explore.xdapi;

public class XDFormOptions {
	boolean _exposeHidden;

	XDFormOptions() {
	}

	/** With true, the form also holds the class's hidden properties. */
	public void setExposeHiddenProperties(boolean expose) {
		_exposeHidden = expose;
	}
}
