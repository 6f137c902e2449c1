/* Stand-in for the data server's client API (com.i2.explore.xdapi): which valid values a valid-value query returns. */
package com.i2.explore.xdapi;

public class XDVVQueryTypeENC {
	public static final XDVVQueryTypeENC VALID = new XDVVQueryTypeENC("VALID");

	private final String _name;

	private XDVVQueryTypeENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
