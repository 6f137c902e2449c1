/*
 * Plugs the custom edit classes into the base edit component. Config data is created once and
 * cached, each getEventHandler call builds a new handler, and XML data is built around a
 * CustomEditModel.
 */
package com.i2.srm.ui.csm.module.edit.customedit;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.BaseEditComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class CustomEditComponent extends BaseEditComponent
{
	public ExcaliburComponentModel createModel(XDConnection xdc, String returnHandler, String cancelURL)
	   throws ExcaliburException
	{
		return (null);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		// Created on the first call and reused by every later one.
		if ( _configData == null )
			_configData = new CustomEditConfigData( this );
		
		return (_configData);
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return (new CustomEditEventHandler( this ));
	}

	public ExcaliburXMLData getXMLDataSource( XMLData xmld, ExcaliburConfigData configData, 
	   ExcaliburComponentModel ecm, String state, PageRequest pr )
	   throws ExcaliburException
	{
		try 
		{
			// The cast fails for any model that is not a CustomEditModel; that ClassCastException,
			// like any failure in the constructor, is rethrown wrapped in an ExcaliburException.
			return (new CustomEditXMLData( xmld, (CustomEditModel)ecm, state, this, pr ));
		}
		catch ( Exception e )
		{
			throw new ExcaliburException( e );
		}
	}

	public void invoke( PageRequest pr )
	   throws ExcaliburException
	{
		super.invoke( pr );
	}
}
