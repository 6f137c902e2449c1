// Stand-in for the web framework's navigator tree model: the relation paths of a class as a tree
// (outgoing and incoming folders, a class pad per path, a subclass folder under a class that has
// subclasses), two relations deep, and the pad chosen by the user.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;

public class NavigatorTreeModel extends ExcaliburComponentModel
{
	private static final int DEPTH = 2;

	private NavigatorTreePad _root;
	private NavigatorTreePad _current;

	public NavigatorTreeModel(XDConnection connection, XDClass rootClass, String state, String page) throws XDException
	{
		super(connection, state, page);
		_root = new NavigatorTreePad(NavigatorTreePad.Type.ROOT, rootClass.getLabel(), rootClass,
			rootClass.getInitialXDRelationPath());
		addRelations(_root, DEPTH);
	}

	private void addRelations(NavigatorTreePad pad, int depth) throws XDException
	{
		if (depth == 0)
			return;
		NavigatorTreePad out = new NavigatorTreePad(NavigatorTreePad.Type.OUTFOLDER, "Outgoing", null, pad.getXDRelationPath());
		NavigatorTreePad in = new NavigatorTreePad(NavigatorTreePad.Type.INFOLDER, "Incoming", null, pad.getXDRelationPath());
		XDRelationPath[] paths = pad.getXDRelationPath().getXDRelationPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			XDRelationNode node = paths[i].getTerminalXDRelationNode();
			boolean incoming = node.getRelationDirection() == XDRelationDirectionENC.INCOMING;
			addClass(incoming ? in : out, node.getXDProperty().getDBName() + ": ", node.getXDClass(), paths[i], depth - 1);
		}
		if (out.getChildCount() > 0)
			pad.add(out);
		if (in.getChildCount() > 0)
			pad.add(in);
	}

	/** A class pad; a bottom class gets its own relations, another class a folder of its subclasses. */
	private void addClass(NavigatorTreePad parent, String prefix, XDClass c, XDRelationPath path, int depth) throws XDException
	{
		NavigatorTreePad p = new NavigatorTreePad(NavigatorTreePad.Type.CLASS, prefix + c.getLabel(), c, path);
		parent.add(p);
		XDClass[] subs = c.getSubclasses();
		if (subs != null && subs.length > 0) {
			NavigatorTreePad folder = new NavigatorTreePad(NavigatorTreePad.Type.SUBCLASSFOLDER, "Subclasses", null, path);
			p.add(folder);
			for (int i = 0; i < subs.length; i++)
				addClass(folder, "", subs[i], path.getXDRelationPathAtSubclass(subs[i]), depth);
		}
		else
			addRelations(p, depth);
	}

	public NavigatorTreePad getRoot()
	{
		return _root;
	}

	/** The pad with this id (see NavigatorTreePad.getId), or null. */
	public NavigatorTreePad getPad(String id)
	{
		String[] steps = id.split("\\.");
		if (!steps[0].equals("0"))
			return null;
		NavigatorTreePad p = _root;
		for (int i = 1; i < steps.length; i++) {
			int k = Integer.parseInt(steps[i]);
			if (k < 0 || k >= p.getChildCount())
				return null;
			p = (NavigatorTreePad) p.getChildAt(k);
		}
		return p;
	}

	public NavigatorTreePad getCurrentNavigatorTreePad()
	{
		return _current;
	}

	public void setCurrentNavigatorTreePad(NavigatorTreePad pad)
	{
		_current = pad;
	}
}
