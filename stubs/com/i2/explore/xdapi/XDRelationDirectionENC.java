/* Stand-in for the data server's client API (com.i2.explore.xdapi): the direction of a step of a relation path: OUTGOING along a pointer of the class, INCOMING along a pointer of another class. */
package com.i2.explore.xdapi;

public class XDRelationDirectionENC {
	public static final XDRelationDirectionENC INCOMING = new XDRelationDirectionENC("INCOMING");
	public static final XDRelationDirectionENC OUTGOING = new XDRelationDirectionENC("OUTGOING");

	private final String _name;

	private XDRelationDirectionENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
