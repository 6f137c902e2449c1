/* Stand-in for the data server's client API (com.i2.explore.xdapi): the operation that an edit applies to a row. */
package com.i2.explore.xdapi;

public class XDEditOperationENC {
	public static final XDEditOperationENC INSERT = new XDEditOperationENC("INSERT");
	public static final XDEditOperationENC MODIFY = new XDEditOperationENC("MODIFY");
	public static final XDEditOperationENC DELETE = new XDEditOperationENC("DELETE");
	public static final XDEditOperationENC INSERTORMODIFY = new XDEditOperationENC("INSERTORMODIFY");
	public static final XDEditOperationENC MOVE = new XDEditOperationENC("MOVE");
	public static final XDEditOperationENC NOOP = new XDEditOperationENC("NOOP");

	private final String _name;

	private XDEditOperationENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
