/* Stand-in for the data server's client API (com.i2.explore.xdapi): a path from a root class along pointers, out along a class's own pointers or in along other classes' pointers. */
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.List;

public class XDRelationPath {
	final XDClass _root;
	final List<XDRelationNode> _steps;

	XDRelationPath(XDClass root, List<XDRelationNode> steps) {
		_root = root;
		_steps = steps;
	}

	XDClass terminalClass() {
		return _steps.isEmpty() ? _root : _steps.get(_steps.size() - 1)._class;
	}

	private XDRelationPath plus(XDRelationNode node) {
		List<XDRelationNode> l = new ArrayList<XDRelationNode>(_steps);
		l.add(node);
		return new XDRelationPath(_root, l);
	}

	/** The first node is the root class; each further node is one step. */
	public XDRelationNode[] getAllNodes() {
		List<XDRelationNode> l = new ArrayList<XDRelationNode>();
		l.add(new XDRelationNode(_root, null, null));
		l.addAll(_steps);
		return l.toArray(new XDRelationNode[l.size()]);
	}

	public XDRelationNode getTerminalXDRelationNode() {
		XDRelationNode[] all = getAllNodes();
		return all[all.length - 1];
	}

	/** This path followed by the steps of path (which starts where this one ends). */
	public XDRelationPath extend(XDRelationPath path) {
		List<XDRelationNode> l = new ArrayList<XDRelationNode>(_steps);
		l.addAll(path._steps);
		return new XDRelationPath(_root, l);
	}

	/** The same path ending at the subclass of its terminal class. */
	public XDRelationPath getXDRelationPathAtSubclass(XDClass subclass) {
		if (_steps.isEmpty())
			return subclass.getInitialXDRelationPath();
		List<XDRelationNode> l = new ArrayList<XDRelationNode>(_steps);
		XDRelationNode last = l.remove(l.size() - 1);
		l.add(new XDRelationNode(subclass, last._property, last._direction));
		return new XDRelationPath(_root, l);
	}

	/** One step further out along the pointer, to its pointed class. */
	public XDRelationPath getXDRelationPathOut(XDProperty pointer) {
		XDProperty def = pointer instanceof XDFormProperty ? ((XDFormProperty) pointer)._def : pointer;
		return plus(new XDRelationNode(def.pointedClass(), def, XDRelationDirectionENC.OUTGOING));
	}

	/** Every path one step longer: out along each pointer of the terminal class, in along each pointer of a class that points at it or at one of its ancestors. */
	public XDRelationPath[] getXDRelationPaths() {
		XDClass t = terminalClass();
		List<XDRelationPath> l = new ArrayList<XDRelationPath>();
		for (XDProperty p : t.props())
			if (p.isPointer())
				l.add(getXDRelationPathOut(p));
		for (XDClass c : t._con._classes.values())
			for (XDProperty p : c._props)
				if (p.isPointer() && t.within(p.pointedClass()))
					l.add(plus(new XDRelationNode(c, p, XDRelationDirectionENC.INCOMING)));
		return l.toArray(new XDRelationPath[l.size()]);
	}

	/** Reads the catalog's path notation: steps joined by "/", each OUT:<pointer> or IN:<class>.<pointer>. */
	static XDRelationPath parse(XDClass root, String text) throws XDException {
		XDRelationPath path = root.getInitialXDRelationPath();
		for (String step : text.split("/")) {
			String[] s = step.trim().split("[:.]");
			XDProperty p = null;
			if (s[0].equals("OUT") && s.length == 2) {
				p = path.terminalClass().prop(s[1]);
				if (p != null && p.isPointer()) {
					path = path.getXDRelationPathOut(p);
					continue;
				}
			} else if (s[0].equals("IN") && s.length == 3) {
				XDClass c = root._con.getXDClassByDBName(s[1]);
				p = c == null ? null : c.prop(s[2]);
				if (p != null && p.isPointer()) {
					path = path.plus(new XDRelationNode(c, p, XDRelationDirectionENC.INCOMING));
					continue;
				}
			}
			throw new XDException("Bad relation path in the catalog: " + text);
		}
		return path;
	}

	/** Stable text: the root class, then each step as direction:pointer id:class. */
	public String toString() {
		StringBuffer b = new StringBuffer(_root.getDBName());
		for (XDRelationNode n : _steps)
			b.append('/').append(n);
		return b.toString();
	}
}
