/* Stand-in for the data server's client API (com.i2.explore.xdapi): a pointer to a row that may not be saved yet; it resolves to the row's object id when the row is saved. */
package com.i2.explore.xdapi;

public class XDVirtualPointer {
	private final XDItem _item;

	XDVirtualPointer(XDItem item) {
		_item = item;
	}

	public XDItem getXDItem() {
		return _item;
	}
}
