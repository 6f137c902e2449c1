/* Stand-in for the data server's client API (com.i2.explore.xdapi): the name, label and kind of an edit form of a class. */
package com.i2.explore.xdapi;

public class XDFormDescriptor {
	private final String _name;
	private final String _label;
	private final boolean _compound;

	XDFormDescriptor(String name, String label, boolean compound) {
		_name = name;
		_label = label;
		_compound = compound;
	}

	public String getName() {
		return _name;
	}

	public String getLabel() {
		return _label;
	}

	public boolean isCompound() {
		return _compound;
	}
}
