/* Stand-in for the data server's client API (com.i2.explore.xdapi): the data type of a property. */
package com.i2.explore.xdapi;

public class XDDataTypeENC {
	public static final XDDataTypeENC STRING = new XDDataTypeENC("STRING");
	public static final XDDataTypeENC INTEGER = new XDDataTypeENC("INTEGER");
	public static final XDDataTypeENC DOUBLE = new XDDataTypeENC("DOUBLE");
	public static final XDDataTypeENC POINTER = new XDDataTypeENC("POINTER");

	private final String _name;

	private XDDataTypeENC(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}

	/** The type named in the catalog; STRING when the name is empty. */
	static XDDataTypeENC get(String name) throws XDException {
		if (name == null || name.length() == 0 || name.equals("STRING"))
			return STRING;
		if (name.equals("INTEGER"))
			return INTEGER;
		if (name.equals("DOUBLE"))
			return DOUBLE;
		if (name.equals("POINTER"))
			return POINTER;
		throw new XDException("Unknown data type in the catalog: " + name);
	}
}
