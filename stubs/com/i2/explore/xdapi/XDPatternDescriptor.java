/* Stand-in for the data server's client API (com.i2.explore.xdapi): a named set of preset values for the forms of a class. */
package com.i2.explore.xdapi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class XDPatternDescriptor {
	private final String _name;
	private final String _label;
	final String _form;
	private final Map<String, String> _values = new LinkedHashMap<String, String>();

	XDPatternDescriptor(String name, String label, String form) {
		_name = name;
		_label = label;
		_form = form;
	}

	public String getName() {
		return _name;
	}

	public String getLabel() {
		return _label;
	}

	/** Property DB name -> preset value. */
	public Map<String, String> getValues() {
		return Collections.unmodifiableMap(_values);
	}

	void put(String property, String value) {
		_values.put(property, value);
	}
}
