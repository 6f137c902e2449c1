/* Stand-in for the data server's client API (com.i2.explore.xdapi): the kind of preferred form asked of a class. */
package com.i2.explore.xdapi;

public class XDPreferredFormTypeENC {
	public static final XDPreferredFormTypeENC EDIT = new XDPreferredFormTypeENC("EDIT");

	private final String _name;

	private XDPreferredFormTypeENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
