// Stand-in for the web framework's property information page model.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDProperty;

public class PropertyInformationModel extends ExcaliburComponentModel
{
	private XDProperty _property;
	private String _componentName;

	public PropertyInformationModel(XDProperty property, XDConnection connection, String state, String page,
		String componentName)
	{
		super(connection, state, page);
		_property = property;
		_componentName = componentName;
	}

	public XDProperty getXDProperty()
	{
		return _property;
	}

	public String getComponentName()
	{
		return _componentName;
	}
}
