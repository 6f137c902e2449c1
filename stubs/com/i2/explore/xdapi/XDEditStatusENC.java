/* Stand-in for the data server's client API (com.i2.explore.xdapi): the outcome of an edit for one row. */
package com.i2.explore.xdapi;

public class XDEditStatusENC {
	public static final XDEditStatusENC INSERTED = new XDEditStatusENC("INSERTED");
	public static final XDEditStatusENC MODIFIED = new XDEditStatusENC("MODIFIED");
	public static final XDEditStatusENC DELETED = new XDEditStatusENC("DELETED");
	public static final XDEditStatusENC FAILED = new XDEditStatusENC("FAILED");
	public static final XDEditStatusENC CANCELLED = new XDEditStatusENC("CANCELLED");

	private final String _name;

	private XDEditStatusENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
