/* Stand-in for the data server's client API (com.i2.explore.xdapi): a reference to a stored object by its object id. */
package com.i2.explore.xdapi;

public class XDObject {
	final XDConnection _con;
	String _id;

	XDObject(XDConnection con, String id) {
		_con = con;
		_id = id;
	}

	/** The object id, or null when there is none. */
	public String getObjectID() {
		return _id;
	}

	public boolean isNullID() {
		return _id == null || _id.length() == 0;
	}

	/** The class the stored object belongs to. */
	public XDClass getBottomXDClass() throws XDException {
		return _con.classOf(_id);
	}
}
