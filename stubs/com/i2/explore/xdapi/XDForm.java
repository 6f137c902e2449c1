/* Stand-in for the data server's client API (com.i2.explore.xdapi): one instance of a form of a class, with its properties, its one item set, its related forms (compound forms) and its edit settings. */
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.List;

public class XDForm {
	final XDClass _base;
	final XDClass _owning;
	final String _name;
	final String _label;
	final boolean _compound;
	final List<XDProperty> _defs;
	final List<XDFormProperty> _top = new ArrayList<XDFormProperty>();
	final List<XDFormProperty> _all = new ArrayList<XDFormProperty>();
	final List<XDForm> _related = new ArrayList<XDForm>();
	final XDItemSet _set;
	XDRelationPath _path;
	String _tab;
	String _lastPattern;
	String _objectIdFilter;
	boolean _dataReturn;
	boolean _overrideAutoSequence;
	boolean _oca;
	XDEditFailureModeENC _failureMode;

	XDForm(XDClass base, XDClass owning, String name, String label, boolean compound, List<XDProperty> defs) {
		_base = base;
		_owning = owning;
		_name = name;
		_label = label;
		_compound = compound;
		_defs = defs;
		for (XDProperty d : defs) {
			XDFormProperty p = new XDFormProperty(this, d, null);
			_top.add(p);
			expand(p);
		}
		_set = new XDItemSet(this);
	}

	private void expand(XDFormProperty p) {
		p._col = _all.size();
		_all.add(p);
		for (XDFormProperty k : p._keys)
			expand(k);
	}

	/** A new instance of the same form, without related forms. */
	XDForm copy() {
		return new XDForm(_base, _owning, _name, _label, _compound, _defs);
	}

	/** Makes this a related form reached by path; its own related forms follow from there. */
	void relate(XDRelationPath path) {
		for (XDForm f : _related)
			f.relate(path.extend(f._path));
		_path = path;
	}

	public String getLabel() {
		return _label;
	}

	/** The class whose items the form shows. */
	public XDClass getBaseXDClass() {
		return _base;
	}

	/** The class that declares the form (an ancestor for an inherited form). */
	public XDClass getOwningXDClass() {
		return _owning;
	}

	public XDItemSet getXDItemSet() {
		return _set;
	}

	/** The form's properties without the subordinate ones. */
	public XDFormProperty[] getXDFormProperties() {
		return getXDFormProperties(false);
	}

	/** The form's properties, the subordinate ones too when asked. Keys under pointers are not among them. */
	public XDFormProperty[] getXDFormProperties(boolean subordinates) {
		List<XDFormProperty> l = new ArrayList<XDFormProperty>();
		for (XDFormProperty p : _top)
			if (subordinates || !p.flag("subordinate"))
				l.add(p);
		return l.toArray(new XDFormProperty[l.size()]);
	}

	/** The form's properties followed each by the keys under it, at any depth. */
	public XDFormProperty[] getExpandedXDFormProperties(boolean subordinates) {
		List<XDFormProperty> l = new ArrayList<XDFormProperty>();
		for (XDFormProperty p : _all)
			if (subordinates || !p.getTopPointerXDProperty().flag("subordinate"))
				l.add(p);
		return l.toArray(new XDFormProperty[l.size()]);
	}

	/** The form's own (top-level) property of that DB name, or null. */
	public XDFormProperty getXDFormPropertyByDBName(String dbName) {
		for (XDFormProperty p : _top)
			if (p._db.equals(dbName))
				return p;
		return null;
	}

	/** Filters the form's queries on this object id (null removes the filter). */
	public void setObjectIDProperty(String objectId) {
		_objectIdFilter = objectId;
	}

	/** With true, an edited row's values are read back from the server after the edit. */
	public void setDataReturnMode(boolean mode) {
		_dataReturn = mode;
	}

	/** With true, an insert gives auto-sequence properties the next number even when a value is set. */
	public void setOverrideAutoSequenceProperties(boolean override) {
		_overrideAutoSequence = override;
	}

	/** With true, modify, delete and move fail when the object changed since its values were read. */
	public void enableOCA(boolean enable) {
		_oca = enable;
	}

	/** CONTINUE tries every row of an edit; by default the edit stops at the first failed row. */
	public void setEditFailureMode(XDEditFailureModeENC mode) {
		_failureMode = mode;
	}

	public XDPatternDescriptor[] getXDPatternDescriptors() {
		return _base.patterns(_name);
	}

	public String getLastAppliedPattern() {
		return _lastPattern;
	}

	public void setLastAppliedPattern(String name) {
		_lastPattern = name;
	}

	public boolean isCompound() {
		return _compound;
	}

	/** For a related form, the path from the root form's class to this form's class; null otherwise. */
	public XDRelationPath getXDRelationPath() {
		return _path;
	}

	public String getCustomTabLabel() {
		return _tab;
	}

	public XDForm[] getRelatedXDForms() {
		return _related.toArray(new XDForm[_related.size()]);
	}

	/** The related form (at any depth) with that label and path, or null. */
	public XDForm getRelatedXDForm(String label, XDRelationPath path) {
		for (XDForm f : _related) {
			if (f._label.equals(label) && f._path.toString().equals(path.toString()))
				return f;
			XDForm g = f.getRelatedXDForm(label, path);
			if (g != null)
				return g;
		}
		return null;
	}

	public XDForm insertRelatedXDFormAt(int index, XDForm form, XDRelationPath path) {
		form.relate(path);
		_related.add(index, form);
		return form;
	}

	public void removeRelatedXDForm(XDForm form) {
		if (!_related.remove(form))
			for (XDForm f : _related)
				f.removeRelatedXDForm(form);
	}

	public String toString() {
		return _base.getDBName() + ":" + _name;
	}
}
