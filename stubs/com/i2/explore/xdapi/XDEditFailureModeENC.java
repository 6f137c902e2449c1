/* Stand-in for the data server's client API (com.i2.explore.xdapi): what an edit of several rows does after a failed row (the default is to stop). */
package com.i2.explore.xdapi;

public class XDEditFailureModeENC {
	public static final XDEditFailureModeENC CONTINUE = new XDEditFailureModeENC("CONTINUE");

	private final String _name;

	private XDEditFailureModeENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
