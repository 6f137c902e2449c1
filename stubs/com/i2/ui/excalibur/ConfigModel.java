// Stand-in for the web framework's configuration page model: the form being configured and the
// form and pattern chosen on the configuration page.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;

public class ConfigModel extends ExcaliburComponentModel
{
	private XDForm _form;
	private String _componentName;
	private String _applyURL;
	private String _cancelURL;
	private boolean _showCompoundForms = true;
	private XDForm _selectedForm;
	private String _selectedPattern;

	public ConfigModel(XDConnection connection, String state, String page, XDForm form, String componentName,
		String applyURL, String cancelURL)
	{
		super(connection, state, page);
		_form = form;
		_selectedForm = form;
		_componentName = componentName;
		_applyURL = applyURL;
		_cancelURL = cancelURL;
	}

	public XDForm getXDForm()
	{
		return _form;
	}

	public String getComponentName()
	{
		return _componentName;
	}

	public String getApplyURL()
	{
		return _applyURL;
	}

	public String getCancelURL()
	{
		return _cancelURL;
	}

	public boolean isShowCompoundForms()
	{
		return _showCompoundForms;
	}

	public void setShowCompoundForms(boolean show)
	{
		_showCompoundForms = show;
	}

	/** The chosen form; the configured form until another is chosen. */
	public XDForm getSelectedForm()
	{
		return _selectedForm;
	}

	public void setSelectedForm(XDForm form)
	{
		_selectedForm = form;
	}

	public String getSelectedPattern()
	{
		return _selectedPattern;
	}

	public void setSelectedPattern(String pattern)
	{
		_selectedPattern = pattern;
	}
}
