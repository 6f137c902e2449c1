// Stand-in for the web framework's edit model base: the edited item set and the page's settings.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUOM;

import java.util.Hashtable;
import java.util.Vector;

public class BaseEditModel extends ExcaliburComponentModel
{
	protected XDClass _xdClass;
	protected String _formName;
	protected String _currentPattern;
	/** The unique form descriptors offered by the form selector. */
	protected Vector _currentViewTypes;
	protected boolean _showSystemFields;

	private XDItemSet _itemSet;
	private String _returnHandler;
	private String _cancelURL;
	private boolean _pushpin;
	/** Set by one request and polled by another, so volatile. */
	private volatile boolean _disablePushPin;
	/** Display unit chosen per property, keyed by the property's alias. */
	private Hashtable _displayUOMs = new Hashtable();
	private ConfigModel _configModel;
	private String _selectedPointerAlias;

	public BaseEditModel(XDConnection connection, XDItemSet itemSet, String returnHandler, String cancelURL,
		String state, String page)
	{
		super(connection, state, page);
		_itemSet = itemSet;
		_returnHandler = returnHandler;
		_cancelURL = cancelURL;
	}

	public BaseEditModel(XDConnection connection, String state, String page)
	{
		super(connection, state, page);
	}

	public XDItemSet getXDItemSet()
	{
		return _itemSet;
	}

	public void setXDItemSet(XDItemSet itemSet)
	{
		_itemSet = itemSet;
	}

	public XDClass getXDClass()
	{
		return _xdClass;
	}

	public void setXDClass(XDClass xdClass)
	{
		_xdClass = xdClass;
	}

	public String getCurrentXDFormName()
	{
		return _formName;
	}

	public void setCurrentXDFormName(String formName)
	{
		_formName = formName;
	}

	public String getCurrentPattern()
	{
		return _currentPattern;
	}

	public void setCurrentPattern(String pattern)
	{
		_currentPattern = pattern;
	}

	public Vector getUniqueXDFormDescriptors()
	{
		return _currentViewTypes;
	}

	public void setUniqueXDFormDescriptors(Vector descriptors)
	{
		_currentViewTypes = descriptors;
	}

	public boolean getShowSystemFields()
	{
		return _showSystemFields;
	}

	public void setShowSystemFields(boolean show)
	{
		_showSystemFields = show;
	}

	public void toggleShowSystemFields()
	{
		_showSystemFields = !_showSystemFields;
	}

	public boolean isPushpin()
	{
		return _pushpin;
	}

	public void setPushpin(boolean pushpin)
	{
		_pushpin = pushpin;
	}

	public boolean isDisablePushPin()
	{
		return _disablePushPin;
	}

	public void setDisablePushPin(boolean disable)
	{
		_disablePushPin = disable;
	}

	/** The unit the user chose for the property, or null. */
	public XDUOM getDisplayUOM(XDFormProperty property)
	{
		return (XDUOM) _displayUOMs.get(property.getUniqueIdentificationString());
	}

	public void setDisplayUOM(XDFormProperty property, XDUOM uom)
	{
		if (uom == null)
			_displayUOMs.remove(property.getUniqueIdentificationString());
		else
			_displayUOMs.put(property.getUniqueIdentificationString(), uom);
	}

	public ConfigModel getConfigModel()
	{
		return _configModel;
	}

	public void setConfigModel(ConfigModel configModel)
	{
		_configModel = configModel;
	}

	public String getSelectedPointerAlias()
	{
		return _selectedPointerAlias;
	}

	public void setSelectedPointerAlias(String alias)
	{
		_selectedPointerAlias = alias;
	}

	/** The page id of the page this edit returns to. */
	public String getReturnHandler()
	{
		return _returnHandler;
	}

	public String getCancelURL()
	{
		return _cancelURL;
	}
}
