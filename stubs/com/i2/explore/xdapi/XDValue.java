/* Stand-in for the data server's client API (com.i2.explore.xdapi): one value of an item, as read and written by getXDValue/setXDValue. */
package com.i2.explore.xdapi;

public class XDValue {
	private final String _value;

	XDValue(String value) {
		_value = value;
	}

	public String toString() {
		return _value;
	}
}
