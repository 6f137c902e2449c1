// Stand-in for the web framework's navigator tree node: a folder, or a class reached from the
// tree's root class along a relation path.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDRelationPath;

import javax.swing.tree.DefaultMutableTreeNode;

public class NavigatorTreePad extends DefaultMutableTreeNode
{
	public enum Type { ROOT, CLASS, OUTFOLDER, INFOLDER, SUBCLASSFOLDER }

	private Type _type;
	private String _label;
	private XDClass _xdClass;
	private XDRelationPath _path;

	public NavigatorTreePad(Type type, String label, XDClass xdClass, XDRelationPath path)
	{
		_type = type;
		_label = label;
		_xdClass = xdClass;
		_path = path;
	}

	public Type getType()
	{
		return _type;
	}

	public String getLabel()
	{
		return _label;
	}

	/** The class of a ROOT or CLASS pad; null for a folder. */
	public XDClass getXDClass()
	{
		return _xdClass;
	}

	/** The path from the root class to this pad's class (the folder's class for a folder). */
	public XDRelationPath getXDRelationPath()
	{
		return _path;
	}

	/** The node's position from the root, e.g. "0.2.1" (the root is "0"). */
	public String getId()
	{
		return getParent() == null ? "0" : ((NavigatorTreePad) getParent()).getId() + "." + getParent().getIndex(this);
	}
}
