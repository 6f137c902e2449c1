// Stand-in for the web framework's valid-values page model: the property whose valid values are
// offered, and the value chosen.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;

public class ValidValuesModel extends ExcaliburComponentModel
{
	private XDProperty _property;
	private String _componentName;
	private String _textField;
	private String _destFormId;
	private String _selectedValue;
	private boolean _comingFromEdit;
	private XDUOM _currentUom;

	public ValidValuesModel(XDProperty property, XDConnection connection, String state, String page,
		String componentName, String textField, String destFormId)
	{
		super(connection, state, page);
		_property = property;
		_componentName = componentName;
		_textField = textField;
		_destFormId = destFormId;
	}

	public XDProperty getXDProperty()
	{
		return _property;
	}

	public String getComponentName()
	{
		return _componentName;
	}

	/** The edit page's field that receives the value. */
	public String getTextField()
	{
		return _textField;
	}

	public String getSelectedValue()
	{
		return _selectedValue;
	}

	public void setSelectedValue(String value)
	{
		_selectedValue = value;
	}

	public void setComingFromEdit(boolean b)
	{
		_comingFromEdit = b;
	}

	public void setCurrentXDUom(XDUOM uom)
	{
		_currentUom = uom;
	}
}
