/* Stand-in for the data server's client API (com.i2.explore.xdapi): a session with the data server: the catalog's classes, the commit mode and the edits not yet committed. */
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class XDConnection {
	final XDManager.Store _store;
	final Map<String, XDClass> _classes = new LinkedHashMap<String, XDClass>();
	XDClass _start;
	XDCommitModeENC _mode = XDCommitModeENC.AUTO;
	final List<Runnable> _undo = new ArrayList<Runnable>();
	private final XDLocaleInfo _locale = new XDLocaleInfo(Locale.getDefault());

	XDConnection(XDManager.Store store) {
		_store = store;
	}

	/** AUTO keeps every edit at once (and commits what is pending); MANUAL keeps edits until commit() or undoes them on rollback(). */
	public void setCommitMode(XDCommitModeENC mode) {
		if (mode == XDCommitModeENC.AUTO)
			commit();
		_mode = mode;
	}

	public void commit() {
		synchronized (_store) {
			_undo.clear();
		}
	}

	/** Undoes the edits made since the last commit, latest first. */
	public void rollback() {
		synchronized (_store) {
			for (int i = _undo.size() - 1; i >= 0; i--)
				_undo.get(i).run();
			_undo.clear();
		}
	}

	/** The class of that DB name (or, failing that, of that name); null when there is none. */
	public XDClass getXDClassByDBName(String dbName) {
		XDClass c = _classes.get(dbName);
		return c != null ? c : byName(dbName);
	}

	/** The class of that name (or, failing that, of that DB name); null when there is none. */
	public XDClass getXDClassByName(String name) {
		XDClass c = byName(name);
		return c != null ? c : _classes.get(name);
	}

	private XDClass byName(String name) {
		for (XDClass c : _classes.values())
			if (c.getName().equals(name))
				return c;
		return null;
	}

	/** The class the catalog names as the root to browse from. */
	public XDClass getStartingXDClass() {
		return _start;
	}

	public XDFormOptions getXDFormOptions() {
		return new XDFormOptions();
	}

	public XDLocaleInfo getXDLocaleInfo() {
		return _locale;
	}

	/** The stored object of that id; throws when there is none. */
	public XDObject getXDObject(String objectId) throws XDException {
		classOf(objectId);
		return new XDObject(this, objectId);
	}

	XDClass classOf(String objectId) throws XDException {
		XDManager.Rec r = objectId == null ? null : _store.objects.get(objectId);
		if (r == null)
			throw new XDException("No item has the object id '" + objectId + "'");
		return _classes.get(r.cls);
	}
}
