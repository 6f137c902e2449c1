/* Stand-in for the data server's client API (com.i2.explore.xdapi): a property as one form shows it; a pointer holds the pointed class's keys as sub-properties. Values set on it filter the form's queries. */
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.List;

public class XDFormProperty extends XDProperty {
	final XDForm _form;
	final XDProperty _def;
	final XDFormProperty _pointer;
	final List<XDFormProperty> _keys = new ArrayList<XDFormProperty>();
	int _col;
	String _filter;
	boolean _literal;

	XDFormProperty(XDForm form, XDProperty def, XDFormProperty pointer) {
		super(def);
		_form = form;
		_def = def;
		_pointer = pointer;
		if (isPointer() && depth() < 4) {
			XDClass pointed = pointedClass();
			List<XDProperty> keys = pointed.keys();
			if (keys.isEmpty())
				keys = pointed.pseudoKeys();
			for (XDProperty k : keys)
				_keys.add(new XDFormProperty(form, k, this));
		}
	}

	private int depth() {
		return _pointer == null ? 0 : _pointer.depth() + 1;
	}

	/** The alias that edit pages post back as e_<alias> and u_<alias>: the DB names from the top pointer down, joined by dots. */
	public String getUniqueIdentificationString() {
		return _pointer == null ? _db : _pointer.getUniqueIdentificationString() + "." + _db;
	}

	public String getCustomLabel() {
		return _customLabel != null ? _customLabel : _label;
	}

	public String getDescription() {
		return _description;
	}

	public String getHelpURL() {
		return _help;
	}

	public int getSuggestedVisibleRows() {
		return _rows;
	}

	public XDDataTypeENC getDisplayType() {
		return _type;
	}

	/** The unit values of this property are given in; null when it has no units. */
	public XDUOM getDisplayXDUOM() {
		return _uoms.length == 0 ? null : _uoms[0];
	}

	public XDVVTypeENC getValidValueType() {
		return _vvType;
	}

	/** The catalog default, or null. */
	public String getDefaultValue() {
		return _default;
	}

	/** The enumerated values in catalog order; the flags are accepted and change nothing here. */
	public XDEnumeratedVVSet getEnumeratedValidValues(XDVVQueryTypeENC type, boolean useCache, boolean localized) {
		return new XDEnumeratedVVSet(_enum);
	}

	public XDClass getPointedAtXDClass() {
		return pointedClass();
	}

	/** The keys of the pointed class shown under this pointer (its pseudo keys when it has no keys). */
	public XDProperty[] getPointedPrimaryKeys() {
		return _keys.toArray(new XDProperty[_keys.size()]);
	}

	public XDProperty[] getPrimaryKeys() {
		return getPointedPrimaryKeys();
	}

	public XDProperty getPointedPrimaryKeyByDBName(String dbName) {
		for (XDFormProperty k : _keys)
			if (k._db.equals(dbName))
				return k;
		return null;
	}

	public boolean isUnderPointer() {
		return _pointer != null;
	}

	/** The pointer this key is shown under. */
	public XDProperty getPointerXDProperty() {
		return _pointer;
	}

	/** The topmost pointer this key is shown under. */
	public XDProperty getTopPointerXDProperty() {
		XDFormProperty p = this;
		while (p._pointer != null)
			p = p._pointer;
		return p;
	}

	public boolean isMandatory() {
		return flag("mandatory");
	}

	public boolean isRequired() {
		return flag("required");
	}

	public boolean isRecommended() {
		return flag("recommended");
	}

	public boolean isPrimaryKey() {
		return flag("key");
	}

	public boolean isPseudoPrimaryKey() {
		return flag("pseudokey");
	}

	public boolean isPointedPseudoPrimaryKey() {
		return _pointer != null && flag("pseudokey");
	}

	public boolean isSystem() {
		return flag("system");
	}

	public boolean isHidden() {
		return flag("hidden");
	}

	public boolean isHiddenFromDisplay() {
		return flag("nodisplay");
	}

	public boolean isDerivedExternally() {
		return flag("derived");
	}

	public boolean isEditable() {
		return !flag("readonly");
	}

	public boolean isPrefilled() {
		return flag("prefilled");
	}

	/** Filters the form's queries on this value: a pointed object id on a pointer, a key value under a pointer. A value in double quotes is taken literally; otherwise * matches any text. Null removes the filter. */
	public void setStringValue(String value) {
		_filter = value;
		_literal = false;
	}

	/** Filters the form's queries on exactly this value. */
	public void setLiteralStringValue(String value) {
		_filter = value;
		_literal = true;
	}
}
