// Stand-in for the web framework's results model: a list of rows with its list names and the
// object the list belongs to.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDItemSet;

public class ResultsModel extends ExcaliburComponentModel
{
	private XDItemSet _itemSet;
	private String _refListName;
	private String _relLinkName;
	private String _baseObjectID;

	/** filter and selectable: accepted as callers pass them (null, false); this stand-in needs neither. */
	public ResultsModel(XDConnection connection, XDItemSet itemSet, String refListName, String relLinkName,
		String baseObjectID, String filter, boolean selectable)
	{
		super(connection, null, null);
		_itemSet = itemSet;
		_refListName = refListName;
		_relLinkName = relLinkName;
		_baseObjectID = baseObjectID;
	}

	public XDItemSet getXDItemSet()
	{
		return _itemSet;
	}

	public void setXDItemSet(XDItemSet itemSet)
	{
		_itemSet = itemSet;
	}

	public String getRefListName()
	{
		return _refListName;
	}

	public String getRelLinkName()
	{
		return _relLinkName;
	}

	public String getBaseObjectID()
	{
		return _baseObjectID;
	}
}
