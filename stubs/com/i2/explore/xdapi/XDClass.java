/* Stand-in for the data server's client API (com.i2.explore.xdapi): a class of the catalog with its properties, forms and patterns. Every form asked of it is a new instance with its own item set. */
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XDClass {
	final XDConnection _con;
	final String _db;
	final String _name;
	final String _label;
	final String _parentName;
	final boolean _folder;
	final String _perm;
	XDClass _parent;
	final List<XDClass> _subs = new ArrayList<XDClass>();
	final List<XDProperty> _props = new ArrayList<XDProperty>();
	final List<FormDef> _forms = new ArrayList<FormDef>();
	final List<XDPatternDescriptor> _patterns = new ArrayList<XDPatternDescriptor>();

	/** A form as the catalog declares it. */
	static class FormDef {
		XDClass owner;
		String name, label, kind, props, tab;
		boolean compound, preferred;
		final List<String[]> related = new ArrayList<String[]>(); // path, form, tab
	}

	XDClass(XDConnection con, String db, String name, String label, String parent, boolean folder, String perm) {
		_con = con;
		_db = db;
		_name = name;
		_label = label;
		_parentName = parent;
		_folder = folder;
		_perm = perm;
	}

	public String getDBName() {
		return _db;
	}

	public String getName() {
		return _name;
	}

	public String getLabel() {
		return _label;
	}

	public XDClass getParent() {
		return _parent;
	}

	public XDClass[] getSubclasses() {
		return _subs.toArray(new XDClass[_subs.size()]);
	}

	public XDClassTypeENC getType() {
		return _folder ? XDClassTypeENC.FOLDER : XDClassTypeENC.CLASS;
	}

	public boolean isBottomClass() {
		return _subs.isEmpty();
	}

	/** True when c is a strict ancestor of this class. */
	public boolean isSubclassOf(XDClass c) {
		for (XDClass p = _parent; p != null; p = p._parent)
			if (p == c)
				return true;
		return false;
	}

	boolean within(XDClass c) {
		return this == c || isSubclassOf(c);
	}

	public boolean hasCreatePermissions() {
		return _perm.indexOf('c') >= 0;
	}

	public boolean hasUpdatePermissions() {
		return _perm.indexOf('u') >= 0;
	}

	public boolean hasDeletePermissions() {
		return _perm.indexOf('d') >= 0;
	}

	/** The properties of the class, inherited ones first. */
	List<XDProperty> props() {
		List<XDProperty> all = _parent == null ? new ArrayList<XDProperty>() : _parent.props();
		all.addAll(_props);
		return all;
	}

	XDProperty prop(String db) {
		for (XDProperty p : props())
			if (p._db.equals(db))
				return p;
		return null;
	}

	List<XDProperty> keys() {
		return flagged("key");
	}

	List<XDProperty> pseudoKeys() {
		return flagged("pseudokey");
	}

	private List<XDProperty> flagged(String flag) {
		List<XDProperty> l = new ArrayList<XDProperty>();
		for (XDProperty p : props())
			if (p.flag(flag))
				l.add(p);
		return l;
	}

	/** The class within which the keys are unique: the topmost ancestor with the same keys. */
	XDClass keyScope() {
		XDClass c = this;
		while (c._parent != null && c._parent.keys().equals(keys()))
			c = c._parent;
		return c;
	}

	public XDForm getDefaultXDForm() throws XDException {
		List<FormDef> l = defs("default");
		return l.isEmpty() ? generated("Default", false) : make(l.get(0));
	}

	/** All shown properties. */
	public XDForm getDetailXDForm() throws XDException {
		return generated("Detail", false);
	}

	/** All shown properties, for editing. */
	public XDForm getDetailEditXDForm() throws XDException {
		return generated("Detail", false);
	}

	/** All properties, hidden ones too when the options expose them. */
	public XDForm getDetailEditXDForm(XDFormOptions options) throws XDException {
		return generated("Detail", options._exposeHidden);
	}

	private XDForm generated(String name, boolean hidden) {
		return new XDForm(this, this, name, name, false, select("*", hidden));
	}

	/** The edit form of that name or label; null when the class has none. */
	public XDForm getEditXDFormByName(String name) throws XDException {
		for (FormDef d : editDefs())
			if (d.name.equals(name) || d.label.equals(name))
				return d.owner == null ? getDetailEditXDForm() : make(d);
		return null;
	}

	/** The form of that name or label, of any kind; null when the class has none. */
	public XDForm getXDFormByName(String name) throws XDException {
		for (XDClass c = this; c != null; c = c._parent)
			for (FormDef d : c._forms)
				if (d.name.equals(name) || d.label.equals(name))
					return make(d);
		return null;
	}

	/** The edit form marked preferred, else the first edit form, else the detail edit form. */
	public XDForm getPreferredXDForm(XDPreferredFormTypeENC type) throws XDException {
		List<FormDef> l = editDefs();
		for (FormDef d : l)
			if (d.preferred)
				return make(d);
		return l.get(0).owner == null ? getDetailEditXDForm() : make(l.get(0));
	}

	/** The edit forms of the class (its own, then inherited ones it does not redefine). */
	public XDFormDescriptor[] getXDFormDescriptors() {
		List<FormDef> l = editDefs();
		XDFormDescriptor[] a = new XDFormDescriptor[l.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = new XDFormDescriptor(l.get(i).name, l.get(i).label, l.get(i).compound);
		return a;
	}

	private List<FormDef> editDefs() {
		List<FormDef> l = defs("edit");
		if (l.isEmpty()) {
			FormDef d = new FormDef();
			d.name = d.label = "Detail";
			l.add(d);
		}
		return l;
	}

	private List<FormDef> defs(String kind) {
		List<FormDef> l = new ArrayList<FormDef>();
		Set<String> names = new HashSet<String>();
		for (XDClass c = this; c != null; c = c._parent)
			for (FormDef d : c._forms)
				if (d.kind.equals(kind) && names.add(d.name))
					l.add(d);
		return l;
	}

	XDForm make(FormDef d) throws XDException {
		XDForm f = new XDForm(this, d.owner, d.name, d.label, d.compound, select(d.props, false));
		for (String[] r : d.related) {
			XDRelationPath path = XDRelationPath.parse(this, r[0]);
			XDClass c = path.terminalClass();
			XDForm rf = r[1].length() > 0 ? c.getXDFormByName(r[1]) : null;
			if (rf == null)
				rf = c.getDetailEditXDForm();
			rf.relate(path);
			rf._tab = r[2].length() > 0 ? r[2] : null;
			f._related.add(rf);
		}
		return f;
	}

	/** "*" is every property (hidden ones only when asked); otherwise the listed DB names. */
	List<XDProperty> select(String spec, boolean hidden) {
		List<XDProperty> l = new ArrayList<XDProperty>();
		if (spec.trim().equals("*")) {
			for (XDProperty p : props())
				if (hidden || !p.flag("hidden"))
					l.add(p);
		} else {
			for (String db : spec.trim().split("[\\s,]+")) {
				XDProperty p = prop(db);
				if (p != null)
					l.add(p);
			}
		}
		return l;
	}

	XDPatternDescriptor[] patterns(String formName) {
		List<XDPatternDescriptor> l = new ArrayList<XDPatternDescriptor>();
		for (XDClass c = this; c != null; c = c._parent)
			for (XDPatternDescriptor p : c._patterns)
				if (p._form == null || p._form.equals(formName))
					l.add(p);
		return l.toArray(new XDPatternDescriptor[l.size()]);
	}

	/** The path that starts and ends at this class. */
	public XDRelationPath getInitialXDRelationPath() {
		return new XDRelationPath(this, new ArrayList<XDRelationNode>());
	}

	public String toString() {
		return _db;
	}
}
