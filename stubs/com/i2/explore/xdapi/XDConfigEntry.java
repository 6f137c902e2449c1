/* Stand-in for the data server's client API (com.i2.explore.xdapi): one data server of the XDAPI config file (a label and its catalog). */
package com.i2.explore.xdapi;

public class XDConfigEntry {
	private final String _label;
	private final String _catalog;

	XDConfigEntry(String label, String catalog) {
		_label = label;
		_catalog = catalog;
	}

	public String getLabel() {
		return _label;
	}

	/** The catalog's resource path on the class path (or a file path). */
	public String getCatalog() {
		return _catalog;
	}
}
