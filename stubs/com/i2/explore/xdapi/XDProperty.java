/* Stand-in for the data server's client API (com.i2.explore.xdapi): a property of a class as the catalog defines it. */
package com.i2.explore.xdapi;

import java.util.List;

public class XDProperty {
	XDClass _owner;
	String _db;
	String _label;
	String _customLabel;
	String _description;
	String _help;
	XDDataTypeENC _type;
	String _to;
	String _flags;
	XDUOM[] _uoms;
	XDVVTypeENC _vvType;
	List<String> _enum;
	double _min;
	double _max;
	String _default;
	int _rows;

	XDProperty() {
	}

	/** A copy of def, for the properties of a form. */
	XDProperty(XDProperty def) {
		_owner = def._owner;
		_db = def._db;
		_label = def._label;
		_customLabel = def._customLabel;
		_description = def._description;
		_help = def._help;
		_type = def._type;
		_to = def._to;
		_flags = def._flags;
		_uoms = def._uoms;
		_vvType = def._vvType;
		_enum = def._enum;
		_min = def._min;
		_max = def._max;
		_default = def._default;
		_rows = def._rows;
	}

	public String getDBName() {
		return _db;
	}

	public String getLabel() {
		return _label;
	}

	/** The id of the property definition: the declaring class and the DB name. */
	public String getObjectID() {
		return _owner.getDBName() + "." + _db;
	}

	public XDUOM[] getXDUOMs() {
		return _uoms;
	}

	public boolean isPointer() {
		return _type == XDDataTypeENC.POINTER;
	}

	/** Flags are the catalog's words: mandatory required recommended key pseudokey system hidden nodisplay derived readonly prefilled autoseq subordinate restrict. */
	boolean flag(String name) {
		return (" " + _flags + " ").indexOf(" " + name + " ") >= 0;
	}

	XDClass pointedClass() {
		return _to == null ? null : _owner._con.getXDClassByDBName(_to);
	}
}
