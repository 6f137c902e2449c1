// Stand-in for the web framework's edit component base.
package com.i2.ui.excalibur;

public abstract class BaseEditComponent extends ExcaliburComponent
{
	/** Subclass provides its own BaseEditConfigData subclass; this one reads the same settings. */
	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new BaseEditConfigData(this);
		return _configData;
	}
}
