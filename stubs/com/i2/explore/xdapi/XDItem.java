/* Stand-in for the data server's client API (com.i2.explore.xdapi): one row of an item set: its values, the object it is bound to, its edit operation and the outcome of its last edit. */
package com.i2.explore.xdapi;

import java.util.HashMap;
import java.util.Map;

public class XDItem extends XDObject {
	final XDItemSet _set;
	String[] _vals;
	boolean[] _mod;
	final Map<Integer, XDVirtualPointer> _vpv = new HashMap<Integer, XDVirtualPointer>();
	XDVirtualPointer _vp;
	XDEditOperationENC _op = XDEditOperationENC.NOOP;
	XDEditStatusENC _status;
	XDException _exc;
	XDClass _target;
	XDItem _moveTarget;
	int _version = -1;
	XDVirtualPointer[] _cascade = new XDVirtualPointer[0];

	XDItem(XDItemSet set, String[] vals) {
		super(set == null ? null : set._form._base._con, null);
		_set = set;
		_vals = vals;
		_mod = new boolean[vals.length];
	}

	public XDForm getXDForm() {
		return _set == null ? null : _set._form;
	}

	/** Binds the row to the object (values are read by fetchValues). */
	public void setXDObject(XDObject object) {
		_id = object == null ? null : object.getObjectID();
		_version = -1;
	}

	public String getStringValue(XDFormProperty property) throws XDException {
		return _vals[_set.col(property)];
	}

	/** The value of the column (see XDItemSet.getColumnID). */
	public String getStringValue(int column) {
		return _vals[column];
	}

	public void setStringValue(XDFormProperty property, String value) throws XDException {
		_set.set(this, property, value);
	}

	/** Values are kept as given in the property's display unit, so the canonical text is the value itself. */
	public String getCanonicalStringValue(XDFormProperty property) throws XDException {
		return getStringValue(property);
	}

	public void setCanonicalStringValue(XDFormProperty property, String value) throws XDException {
		setStringValue(property, value);
	}

	/** The value, or null when there is none. */
	public XDValue getXDValue(XDFormProperty property) throws XDException {
		String v = getStringValue(property);
		return v == null ? null : new XDValue(v);
	}

	public void setXDValue(XDFormProperty property, XDValue value) throws XDException {
		setStringValue(property, value == null ? null : value.toString());
	}

	/** Copies every value of this row into the target row (of the same form) and marks the changed ones modified. */
	public void copyValues(XDItem target) throws XDException {
		for (XDFormProperty p : _set._form._all)
			target._set.put(target, target._set.col(p), _vals[p._col]);
	}

	public XDEditOperationENC getEditOperation() {
		return _op;
	}

	public void setEditOperation(XDEditOperationENC op) {
		_op = op;
	}

	/** Runs this row's edit; see XDItemSet.executeEdit(int). */
	public boolean executeEdit() throws XDException {
		return _set.edit(this);
	}

	/** INSERTED, MODIFIED, DELETED, FAILED or CANCELLED after an edit; null before. */
	public XDEditStatusENC getEditStatus() {
		return _status;
	}

	public XDException getEditXDException() {
		return _exc;
	}

	/** The failure message of the last edit, or null when it did not fail. */
	public String getEditMessage() {
		return _status == XDEditStatusENC.FAILED && _exc != null ? _exc.getMessage() : null;
	}

	/** The row whose values a MOVE writes into the moved object. */
	public void setTargetXDItemForMove(XDItem target) {
		_moveTarget = target;
	}

	public XDItem getTargetXDItemForMove() {
		return _moveTarget;
	}

	/** A pointer to this row that resolves to its object id once it is saved. */
	public XDVirtualPointer getXDVirtualPointer() {
		if (_vp == null)
			_vp = new XDVirtualPointer(this);
		return _vp;
	}

	/** The pointer takes the object id of the pointed row when this row is saved. */
	public void setVirtualPointerValue(XDFormProperty pointer, XDVirtualPointer value) throws XDException {
		_vpv.put(Integer.valueOf(_set.col(pointer)), value);
	}
}
