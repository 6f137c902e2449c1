/* Stand-in for the data server's client API (com.i2.explore.xdapi): the rows of one form instance: queries filtered by the values set on the form's properties, values, and edits that change the stored objects. */
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDItemSet {
	final XDForm _form;
	final List<XDItem> _rows = new ArrayList<XDItem>();
	XDEditOperationENC _op = XDEditOperationENC.NOOP;
	int _batch = -1;
	int _total;

	XDItemSet(XDForm form) {
		_form = form;
	}

	private XDConnection con() {
		return _form._base._con;
	}

	private Map<String, XDManager.Rec> objects() {
		return con()._store.objects;
	}

	public XDForm getXDForm() {
		return _form;
	}

	public int getNumberOfRows() {
		return _rows.size();
	}

	public XDItem getXDItem(int row) {
		return _rows.get(row);
	}

	private XDItem newRow() {
		XDItem it = new XDItem(this, new String[_form._all.size()]);
		it._op = _op;
		return it;
	}

	/** Adds an empty row at index 0 and returns 0. */
	public int insertRowAtBeginning() {
		_rows.add(0, newRow());
		return 0;
	}

	/** Adds an empty row at the end and returns its index. */
	public int insertRowAtEnd() {
		_rows.add(newRow());
		return _rows.size() - 1;
	}

	public void removeRow(int row) {
		_rows.remove(row);
	}

	public void removeAllRows() {
		_rows.clear();
	}

	public void removeDeletedRows() {
		for (int i = _rows.size() - 1; i >= 0; i--)
			if (_rows.get(i)._status == XDEditStatusENC.DELETED)
				_rows.remove(i);
	}

	/** A copy of the rows on a new instance of the same form (without its related forms). */
	public XDItemSet cloneXDItemSet() {
		XDItemSet s = _form.copy()._set;
		for (XDItem it : _rows) {
			XDItem c = s.newRow();
			c._id = it._id;
			c._vals = it._vals.clone();
			c._mod = it._mod.clone();
			c._op = it._op;
			c._version = it._version;
			s._rows.add(c);
		}
		return s;
	}

	/** The most rows a query loads; -1 (the default) loads all. */
	public void setBatchSize(int size) {
		_batch = size;
	}

	/** The number of objects the last query matched. */
	public int getTotalItemCount() {
		return _total;
	}

	/** The column of the property (one of the form's expanded properties) in this set's rows. */
	public int getColumnID(XDFormProperty property) throws XDException {
		return col(property);
	}

	int col(XDFormProperty p) throws XDException {
		if (p._form == _form)
			return p._col;
		String alias = p.getUniqueIdentificationString();
		for (XDFormProperty q : _form._all)
			if (q.getUniqueIdentificationString().equals(alias))
				return q._col;
		throw new XDException(p.getLabel() + " is not a property of the form " + _form.getLabel());
	}

	public String getStringValue(int row, XDFormProperty property) throws XDException {
		return _rows.get(row).getStringValue(property);
	}

	/** Sets the value (a pointer takes an object id and shows that object's keys); throws when the value is not valid for the property. */
	public void setStringValue(int row, XDFormProperty property, String value) throws XDException {
		set(_rows.get(row), property, value);
	}

	public boolean isValueModified(int row, XDFormProperty property) throws XDException {
		return _rows.get(row)._mod[col(property)];
	}

	public void markValueAsModified(int row, XDFormProperty property, boolean modified) throws XDException {
		_rows.get(row)._mod[col(property)] = modified;
	}

	/** The object the pointer holds, or null. */
	public XDObject getPointerValue(int row, XDFormProperty pointer) throws XDException {
		String id = getStringValue(row, pointer);
		return id == null ? null : new XDObject(con(), id);
	}

	public void setPointerValue(int row, XDFormProperty pointer, XDObject object) throws XDException {
		setStringValue(row, pointer, object == null ? null : object.getObjectID());
	}

	/** The object the row is bound to (its id is null for a new row). */
	public XDObject getXDObject(int row) {
		return new XDObject(con(), _rows.get(row)._id);
	}

	public void setXDObject(int row, XDObject object) {
		_rows.get(row).setXDObject(object);
	}

	/** Reads the bound object's values into the row. */
	public void fetchValues(int row) throws XDException {
		synchronized (con()._store) {
			XDItem it = _rows.get(row);
			load(it, it._set.rec(it));
		}
	}

	public void setEditOperation(XDEditOperationENC op) {
		_op = op;
		for (XDItem it : _rows)
			it._op = op;
	}

	public void setEditOperation(int row, XDEditOperationENC op) {
		_rows.get(row)._op = op;
	}

	/** The class a MOVE of the row puts its object in. */
	public void setTargetXDClass(int row, XDClass target) {
		_rows.get(row)._target = target;
	}

	public XDEditStatusENC getEditStatus(int row) {
		return _rows.get(row)._status;
	}

	public XDException getEditXDException(int row) {
		return _rows.get(row)._exc;
	}

	/** The related rows saved by the last edit of the row, as virtual pointers to them. */
	public XDVirtualPointer[] getCascadeEditList(int row) {
		return _rows.get(row)._cascade;
	}

	/** Loads the objects of the form's class (and subclasses) that match the filters; returns the number of rows loaded. */
	public int executeQuery() throws XDException {
		synchronized (con()._store) {
			_rows.clear();
			List<XDManager.Rec> hits = new ArrayList<XDManager.Rec>();
			for (XDManager.Rec r : objects().values())
				if (matches(r))
					hits.add(r);
			_total = hits.size();
			for (XDManager.Rec r : hits) {
				if (_batch > 0 && _rows.size() >= _batch)
					break;
				XDItem it = newRow();
				it._id = r.id;
				load(it, r);
				_rows.add(it);
			}
		}
		return _rows.size();
	}

	private boolean matches(XDManager.Rec r) {
		if (!con()._classes.get(r.cls).within(_form._base))
			return false;
		if (_form._objectIdFilter != null && !_form._objectIdFilter.equals(r.id))
			return false;
		for (XDFormProperty p : _form._all)
			if (p._filter != null && !like(value(r, p), p._filter, p._literal))
				return false;
		return true;
	}

	/** The object's value for the property, following the pointers above a key. */
	private String value(XDManager.Rec r, XDFormProperty p) {
		if (p._pointer != null) {
			String id = value(r, p._pointer);
			r = id == null ? null : objects().get(id);
		}
		return r == null ? null : r.vals.get(p._db);
	}

	private static boolean like(String value, String filter, boolean literal) {
		if (!literal && filter.length() > 1 && filter.startsWith("\"") && filter.endsWith("\"")) {
			filter = filter.substring(1, filter.length() - 1);
			literal = true;
		}
		if (value == null)
			return false;
		if (literal || filter.indexOf('*') < 0)
			return value.equals(filter);
		return value.matches(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"));
	}

	/** Fills the row from the object; keys under pointers come from the pointed objects. */
	void load(XDItem it, XDManager.Rec r) {
		for (XDFormProperty p : _form._all) {
			XDManager.Rec src = r;
			if (p._pointer != null) {
				String id = it._vals[p._pointer._col];
				src = id == null ? null : objects().get(id);
			}
			it._vals[p._col] = src == null ? null : src.vals.get(p._db);
		}
		Arrays.fill(it._mod, false);
		it._vpv.clear();
		it._version = r.version;
	}

	void set(XDItem it, XDFormProperty p, String v) throws XDException {
		p = _form._all.get(col(p));
		if (v != null && v.length() == 0)
			v = null;
		validate(p, v);
		put(it, p._col, v);
		if (p.isPointer())
			fillKeys(it, p);
	}

	void put(XDItem it, int col, String v) {
		if (v == null ? it._vals[col] != null : !v.equals(it._vals[col])) {
			it._vals[col] = v;
			it._mod[col] = true;
		}
	}

	private void fillKeys(XDItem it, XDFormProperty p) {
		String id = it._vals[p._col];
		XDManager.Rec r = id == null ? null : objects().get(id);
		for (XDFormProperty k : p._keys) {
			put(it, k._col, r == null ? null : r.vals.get(k._db));
			if (k.isPointer())
				fillKeys(it, k);
		}
	}

	private void validate(XDFormProperty p, String v) throws XDException {
		if (v == null)
			return;
		String what = p.getLabel() + ": '" + v + "' ";
		if (p.isPointer()) {
			XDManager.Rec r = objects().get(v);
			XDClass pc = p.pointedClass();
			if (r == null || !con()._classes.get(r.cls).within(pc))
				throw new XDException(what + "is not the object id of a " + pc.getLabel());
			return;
		}
		double d = 0;
		if (p._type != XDDataTypeENC.STRING || p._vvType == XDVVTypeENC.RANGE) {
			try {
				d = p._type == XDDataTypeENC.INTEGER ? Long.parseLong(v.trim()) : Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				throw new XDException(what + (p._type == XDDataTypeENC.INTEGER ? "is not a whole number" : "is not a number"));
			}
		}
		if (p._vvType == XDVVTypeENC.ENUM && p.flag("restrict") && !p._enum.contains(v))
			throw new XDException(what + "is not one of its valid values " + p._enum);
		if (p._vvType == XDVVTypeENC.RANGE && (d < p._min || d > p._max))
			throw new XDException(what + "is outside its range " + XDUOM.format(p._min) + " to " + XDUOM.format(p._max));
	}

	/** Runs the edit operation of every row; with the form's failure mode CONTINUE all rows are tried, otherwise the edit stops at the first failed row. True when no row failed. */
	public boolean executeEdit() throws XDException {
		boolean ok = true;
		for (XDItem it : new ArrayList<XDItem>(_rows)) {
			if (!edit(it)) {
				ok = false;
				if (_form._failureMode != XDEditFailureModeENC.CONTINUE)
					break;
			}
		}
		return ok;
	}

	/** Runs the row's edit operation. On a compound form the rows of the related forms are saved too, each after the rows its virtual pointers point at; when one fails none is kept. */
	public boolean executeEdit(int row) throws XDException {
		return edit(_rows.get(row));
	}

	boolean edit(XDItem root) {
		XDConnection con = con();
		synchronized (con._store) {
			List<XDItem> items = new ArrayList<XDItem>();
			items.add(root);
			related(_form, items);
			Map<XDItem, String> ids = new HashMap<XDItem, String>();
			for (XDItem it : items)
				ids.put(it, it._id);
			List<Runnable> undo = new ArrayList<Runnable>();
			List<XDItem> todo = new ArrayList<XDItem>(items);
			XDItem failed = null;
			while (failed == null && !todo.isEmpty()) {
				XDItem next = null;
				for (XDItem it : todo)
					if (ready(it, todo))
						next = next == null ? it : next;
				if (next == null) {
					failed = root;
					root._status = XDEditStatusENC.FAILED;
					root._exc = new XDEditException("The related rows point at each other, so none can be saved first");
					break;
				}
				todo.remove(next);
				if (!next._set.apply(next, undo))
					failed = next;
			}
			if (failed != null && items.size() > 1) {
				for (int i = undo.size() - 1; i >= 0; i--)
					undo.get(i).run();
				for (XDItem it : items) {
					if (it == failed || it != root && it._op == XDEditOperationENC.NOOP)
						continue;
					it._id = ids.get(it);
					it._status = it == root ? XDEditStatusENC.FAILED : XDEditStatusENC.CANCELLED;
					it._exc = it == root ? new XDEditException(failed._exc.getMessage())
							: new XDEditException.EditCancelledException("Not saved because another row of the same edit failed");
				}
			}
			if (failed == null && con._mode == XDCommitModeENC.MANUAL)
				con._undo.addAll(undo);
			root._cascade = new XDVirtualPointer[items.size() - 1];
			for (int i = 1; i < items.size(); i++)
				root._cascade[i - 1] = items.get(i).getXDVirtualPointer();
			return failed == null;
		}
	}

	private static void related(XDForm form, List<XDItem> items) {
		for (XDForm f : form._related) {
			items.addAll(f._set._rows);
			related(f, items);
		}
	}

	private static boolean ready(XDItem it, List<XDItem> todo) {
		for (XDVirtualPointer vp : it._vpv.values())
			if (vp.getXDItem() != it && todo.contains(vp.getXDItem()))
				return false;
		return true;
	}

	private boolean apply(XDItem it, List<Runnable> undo) {
		XDEditOperationENC op = it._op;
		if (op == XDEditOperationENC.NOOP)
			return true;
		it._status = null;
		it._exc = null;
		try {
			if (op == XDEditOperationENC.INSERT) {
				insert(it, undo);
			} else if (op == XDEditOperationENC.MODIFY) {
				modify(it, rec(it), values(it, true), undo);
			} else if (op == XDEditOperationENC.DELETE) {
				delete(it, undo);
			} else if (op == XDEditOperationENC.INSERTORMODIFY) {
				List<XDProperty> keys = _form._base.keys();
				Map<String, String> v = values(it, false);
				XDManager.Rec r = keys.isEmpty() ? null : find(_form._base.keyScope(), keys, v, null);
				if (r == null) {
					insert(it, undo);
				} else {
					v.values().removeIf(x -> x == null);
					it._id = r.id;
					modify(it, r, v, undo);
				}
			} else if (op == XDEditOperationENC.MOVE) {
				move(it, undo);
			}
		} catch (XDException e) {
			it._status = XDEditStatusENC.FAILED;
			it._exc = e;
			return false;
		}
		if (it._status != XDEditStatusENC.DELETED) {
			XDManager.Rec r = objects().get(it._id);
			if (_form._dataReturn) {
				load(it, r);
			} else {
				Arrays.fill(it._mod, false);
				it._version = r.version;
			}
		}
		return true;
	}

	XDManager.Rec rec(XDItem it) throws XDException {
		if (it._id == null)
			throw new XDEditException("The row is not bound to an item");
		XDManager.Rec r = objects().get(it._id);
		if (r == null)
			throw new XDEditException("The item " + it._id + " no longer exists");
		return r;
	}

	/** Top-level values of the row (pointers resolved to object ids), all or only the modified ones. */
	private Map<String, String> values(XDItem it, boolean modifiedOnly) throws XDException {
		Map<String, String> m = new HashMap<String, String>();
		for (XDFormProperty p : _form._top)
			if (!modifiedOnly || modified(it, p))
				m.put(p._db, p.isPointer() ? resolve(it, p) : it._vals[p._col]);
		return m;
	}

	private boolean modified(XDItem it, XDFormProperty p) {
		if (it._mod[p._col] || it._vpv.containsKey(Integer.valueOf(p._col)))
			return true;
		for (XDFormProperty k : p._keys)
			if (modified(it, k))
				return true;
		return false;
	}

	/** The object id a pointer of the row stands for: its virtual pointer's row, else the object its keys name, else its own value. */
	private String resolve(XDItem it, XDFormProperty p) throws XDException {
		XDVirtualPointer vp = it._vpv.get(Integer.valueOf(p._col));
		if (vp != null) {
			if (vp.getXDItem()._id == null)
				throw new XDEditException(p.getLabel() + ": the related row it points at is not saved");
			return vp.getXDItem()._id;
		}
		String id = it._vals[p._col];
		Map<String, String> want = new HashMap<String, String>();
		StringBuffer text = new StringBuffer();
		for (XDFormProperty k : p._keys) {
			if (k.flag("pseudokey"))
				continue;
			String v = k.isPointer() ? resolve(it, k) : it._vals[k._col];
			want.put(k._db, v);
			if (v != null)
				text.append(text.length() > 0 ? ", " : "").append(k.getLabel()).append(" = ").append(v);
		}
		if (text.length() == 0) {
			if (id != null && objects().get(id) == null)
				throw new XDEditException(p.getLabel() + ": the item it points at no longer exists");
			return id;
		}
		XDClass pc = p.pointedClass();
		XDManager.Rec r = id == null ? null : objects().get(id);
		if (r != null && same(r, want))
			return id;
		for (XDManager.Rec o : objects().values())
			if (con()._classes.get(o.cls).within(pc) && same(o, want))
				return o.id;
		throw new XDEditException(p.getLabel() + ": no " + pc.getLabel() + " has " + text);
	}

	private static boolean same(XDManager.Rec r, Map<String, String> want) {
		for (Map.Entry<String, String> e : want.entrySet()) {
			String v = r.vals.get(e.getKey());
			if (v == null ? e.getValue() != null : !v.equals(e.getValue()))
				return false;
		}
		return true;
	}

	private XDManager.Rec find(XDClass scope, List<XDProperty> keys, Map<String, String> v, String self) {
		Map<String, String> want = new HashMap<String, String>();
		for (XDProperty k : keys)
			want.put(k._db, v.get(k._db));
		for (XDManager.Rec r : objects().values())
			if (!r.id.equals(self) && con()._classes.get(r.cls).within(scope) && same(r, want))
				return r;
		return null;
	}

	/** Mandatory values and keys present, keys unique within the key scope. */
	private void check(XDClass c, Map<String, String> v, String self) throws XDException {
		for (XDProperty p : c.props())
			if ((p.flag("mandatory") || p.flag("key")) && v.get(p._db) == null)
				throw new XDEditException("Mandatory value missing: " + p.getLabel());
		List<XDProperty> keys = c.keys();
		if (!keys.isEmpty() && find(c.keyScope(), keys, v, self) != null) {
			StringBuffer b = new StringBuffer();
			for (XDProperty k : keys)
				b.append(b.length() > 0 ? ", " : "").append(k.getLabel()).append(" = ").append(v.get(k._db));
			throw new XDEditException("Duplicate key: a " + c.keyScope().getLabel() + " with " + b + " already exists");
		}
	}

	private void oca(XDItem it, XDManager.Rec r) throws XDException {
		if (_form._oca && it._version >= 0 && it._version != r.version)
			throw new XDEditException("The item " + r.id + " was changed by someone else after it was read");
	}

	private void insert(XDItem it, List<Runnable> undo) throws XDException {
		XDClass c = _form._base;
		if (c._folder)
			throw new XDEditException(c.getLabel() + " is a folder and holds no items");
		if (!c.hasCreatePermissions())
			throw new XDEditException("No permission to create items of " + c.getLabel());
		Map<String, String> v = values(it, false);
		v.values().removeIf(x -> x == null);
		for (XDProperty p : c.props())
			if (p.flag("autoseq") && (v.get(p._db) == null || _form._overrideAutoSequence))
				v.put(p._db, nextNumber(p));
		check(c, v, null);
		final XDManager.Rec r = con()._store.add(c._db, v);
		undo.add(() -> objects().remove(r.id));
		it._id = r.id;
		it._status = XDEditStatusENC.INSERTED;
	}

	private String nextNumber(XDProperty p) {
		long max = 0;
		for (XDManager.Rec r : objects().values()) {
			String v = r.vals.get(p._db);
			if (v != null && con()._classes.get(r.cls).within(p._owner))
				max = Math.max(max, Long.parseLong(v));
		}
		return Long.toString(max + 1);
	}

	/** Writes the values (null clears) of the class's properties into the object. */
	private void modify(XDItem it, XDManager.Rec r, Map<String, String> v, List<Runnable> undo) throws XDException {
		XDClass c = con()._classes.get(r.cls);
		if (!c.hasUpdatePermissions())
			throw new XDEditException("No permission to change items of " + c.getLabel());
		oca(it, r);
		Map<String, String> nv = new HashMap<String, String>(r.vals);
		for (Map.Entry<String, String> e : v.entrySet()) {
			if (c.prop(e.getKey()) == null)
				continue;
			if (e.getValue() == null)
				nv.remove(e.getKey());
			else
				nv.put(e.getKey(), e.getValue());
		}
		check(c, nv, r.id);
		save(r, r.cls, nv, undo);
		it._status = XDEditStatusENC.MODIFIED;
	}

	private void delete(XDItem it, List<Runnable> undo) throws XDException {
		final XDManager.Rec r = rec(it);
		XDClass c = con()._classes.get(r.cls);
		if (!c.hasDeletePermissions())
			throw new XDEditException("No permission to delete items of " + c.getLabel());
		oca(it, r);
		objects().remove(r.id);
		undo.add(() -> objects().put(r.id, r));
		it._status = XDEditStatusENC.DELETED;
	}

	/** Puts the object in the target class: the values of properties common to both classes stay, the target row's values are written over them. */
	private void move(XDItem it, List<Runnable> undo) throws XDException {
		XDItem t = it._moveTarget;
		XDClass target = it._target != null ? it._target : t != null ? t._set._form._base : null;
		if (target == null)
			throw new XDEditException("No target class for the move");
		XDManager.Rec r = rec(it);
		if (target._folder)
			throw new XDEditException(target.getLabel() + " is a folder and holds no items");
		if (!target.hasUpdatePermissions())
			throw new XDEditException("No permission to change items of " + target.getLabel());
		oca(it, r);
		Map<String, String> nv = new HashMap<String, String>();
		for (XDProperty p : target.props())
			if (r.vals.containsKey(p._db))
				nv.put(p._db, r.vals.get(p._db));
		if (t != null) {
			for (XDFormProperty p : t._set._form._top) {
				if (!t._set.modified(t, p) && t._vals[p._col] == null)
					continue;
				String x = p.isPointer() ? t._set.resolve(t, p) : t._vals[p._col];
				if (x == null)
					nv.remove(p._db);
				else
					nv.put(p._db, x);
			}
		}
		check(target, nv, r.id);
		save(r, target._db, nv, undo);
		it._status = XDEditStatusENC.MODIFIED;
		if (t != null) {
			t._id = r.id;
			t._set.load(t, r);
		}
	}

	private static void save(final XDManager.Rec r, String cls, Map<String, String> nv, List<Runnable> undo) {
		final String oldCls = r.cls;
		final Map<String, String> oldVals = r.vals;
		final int oldVersion = r.version;
		undo.add(() -> {
			r.cls = oldCls;
			r.vals = oldVals;
			r.version = oldVersion;
		});
		r.cls = cls;
		r.vals = nv;
		r.version++;
	}
}
