/* Stand-in for the data server's client API (com.i2.explore.xdapi): the kind of valid values of a property. */
package com.i2.explore.xdapi;

public class XDVVTypeENC {
	public static final XDVVTypeENC NONE = new XDVVTypeENC("NONE");
	public static final XDVVTypeENC ENUM = new XDVVTypeENC("ENUM");
	public static final XDVVTypeENC RANGE = new XDVVTypeENC("RANGE");

	private final String _name;

	private XDVVTypeENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
