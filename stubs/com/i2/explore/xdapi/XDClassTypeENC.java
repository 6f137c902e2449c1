/* Stand-in for the data server's client API (com.i2.explore.xdapi): the type of a class: FOLDER holds no items. */
package com.i2.explore.xdapi;

public class XDClassTypeENC {
	public static final XDClassTypeENC FOLDER = new XDClassTypeENC("FOLDER");
	public static final XDClassTypeENC CLASS = new XDClassTypeENC("CLASS");

	private final String _name;

	private XDClassTypeENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
