/* Stand-in for the data server's client API (com.i2.explore.xdapi): when edits are kept: at once (AUTO) or on commit (MANUAL). */
package com.i2.explore.xdapi;

public class XDCommitModeENC {
	public static final XDCommitModeENC AUTO = new XDCommitModeENC("AUTO");
	public static final XDCommitModeENC MANUAL = new XDCommitModeENC("MANUAL");

	private final String _name;

	private XDCommitModeENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
